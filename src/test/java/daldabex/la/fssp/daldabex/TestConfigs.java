package daldabex.la.fssp.daldabex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

/**
 * The app's Configs, with the network-state permission that a device grants at install and
 * Robolectric does not: Parse looks for it in initialize, and its reset fails without it.
 */
public class TestConfigs extends Configs {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        super.onCreate();
    }
}
