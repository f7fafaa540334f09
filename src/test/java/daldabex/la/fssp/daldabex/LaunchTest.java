/*
 * Checks that the app's launcher entry resolves to Home, and that Home, opened with nobody logged
 * in, starts Login.
 */
package daldabex.la.fssp.daldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTest {

    @Test
    public void launcherWithNobodyLoggedInOpensLogin() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        assertEquals(Home.class.getName(), info.activityInfo.name);
        // No username means nobody has logged in; Configs enables the automatic user, so
        // getCurrentUser() is not null here.
        assertNull(ParseUser.getCurrentUser().getUsername());

        Home home = open(Home.class, launch.setClassName(info.activityInfo.packageName, info.activityInfo.name));
        started(home, Login.class);
    }
}
