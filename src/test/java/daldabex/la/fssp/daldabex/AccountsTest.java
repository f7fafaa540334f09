/*
 * Drives the account screens through their real buttons against the Parse server, using AppTest
 * helpers to open screens, create users and wait for background callbacks. Sign-up is checked for
 * its created user, the server-side avatar, the reported flag and the cleared task; its refusals
 * for an empty field and a taken username; and its link to the terms page. Account is checked for
 * its username, avatar, tab buttons and logout; EditProfile for a round trip of name and email
 * read back from the server; and ActivityScreen for its ordering, row text, age and avatar.
 */
package daldabex.la.fssp.daldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AccountsTest extends AppTest {

    /**
     * Fills the three sign-up fields and clicks; the screen is returned so the caller can wait for
     * the started activity or the alert that follows.
     */
    private SignUp signUp(String username, String password, String email) {
        SignUp screen = open(SignUp.class, null);
        ((EditText) screen.findViewById(R.id.usernameTxt2)).setText(username);
        ((EditText) screen.findViewById(R.id.passwordTxt2)).setText(password);
        ((EditText) screen.findViewById(R.id.emailTxt2)).setText(email);
        screen.findViewById(R.id.signUpButt2).performClick();
        return screen;
    }

    @Test
    public void signUpCreatesTheUserWithAnAvatarAndOpensHome() throws Exception {
        String name = "signup_" + uniqueWord();
        SignUp screen = signUp(name, "secret", name + "@example.com");

        Intent home = waitForStart(screen, Home.class);
        // The flag bit must be set so Back from Home cannot reach the sign-up screens.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        String id = ParseUser.getCurrentUser().getObjectId();
        assertEquals(name, ParseUser.getCurrentUser().getUsername());
        // The avatar file appears on the server after Home has started, so the test polls; a
        // failing query counts as not yet.
        waitFor("the avatar on the server", () -> {
            try {
                return ParseUser.getQuery().get(id).getParseFile(Configs.USER_AVATAR) != null;
            } catch (Exception e) {
                return false;
            }
        });
        ParseUser saved = ParseUser.getQuery().get(id);
        assertFalse(saved.getBoolean(Configs.USER_IS_REPORTED));
        // getBoolean also returns false for a missing key, so has() is what proves the flag was
        // actually written as false.
        assertTrue(saved.has(Configs.USER_IS_REPORTED));
    }

    @Test
    public void signUpRefusesAnEmptyFieldAndATakenUsername() throws Exception {
        String taken = newUser("taken").getUsername();
        // Configs enables automatic users, so after logOut the current user has no username, which
        // the last assert relies on.
        ParseUser.logOut();

        // An empty password stops at the screen's own check before any server call.
        signUp("someone", "", "someone@example.com");
        waitForDialog("You must fill all the fields to Sign Up!");

        signUp(taken, "secret", "other_" + taken + "@example.com");
        waitForDialog("Account already exists for this username.");
        assertNull(ParseUser.getCurrentUser().getUsername());
    }

    @Test
    public void signUpOpensTheTermsAndItsUpArrowCloses() {
        SignUp screen = open(SignUp.class, null);
        screen.findViewById(R.id.touButt).performClick();
        started(screen, TermsOfUse.class);
        // A menu item with the home id stands in for the up arrow.
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void termsOfUseShowsThePageFromAssets() throws Exception {
        TermsOfUse screen = open(TermsOfUse.class, null);
        assertEquals("Terms of Use", screen.getSupportActionBar().getTitle());
        WebView web = screen.findViewById(R.id.webView);
        assertEquals("file:///android_asset/tou.html", shadowOf(web).getLastLoadedUrl());
        // Besides the loaded URL, the asset itself must exist and contain the title, or the page
        // would load as an error.
        try (InputStream page = screen.getAssets().open("tou.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Terms of Use"));
        }
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void accountShowsTheUserAndOpensEveryScreen() throws Exception {
        ParseUser me = newUser("account");
        // Gives Account an avatar file, so the wait below proves the image really loads from the
        // server.
        me.put(Configs.USER_AVATAR, smallImage());
        me.save();

        Account account = open(Account.class, null);
        assertEquals(me.getUsername(), ((TextView) account.findViewById(R.id.accUsernameTxt)).getText().toString());
        ImageView avatar = account.findViewById(R.id.accAvatarImg);
        waitFor("the avatar", () -> showsSmallImage(avatar));

        // Pairs of button id and the screen each button must start.
        checkButtonsOpen(account, R.id.tab_home, Home.class, R.id.tab_bba, BulletinBoard.class,
                R.id.tab_search, Search.class, R.id.tab_prq, PrayerWall.class,
                R.id.accEditProfileButt, EditProfile.class, R.id.accActivityButt, ActivityScreen.class);

        account.findViewById(R.id.acclogOutButt).performClick();
        waitForStart(account, Login.class);
        // A null username means an automatic user is current, that is, nobody is logged in.
        assertNull(ParseUser.getCurrentUser().getUsername());
    }

    @Test
    public void editProfileSavesFullNameAndEmail() throws Exception {
        ParseUser me = newUser("edit");
        me.put(Configs.USER_FULLNAME, "Old Name");
        me.save();

        EditProfile screen = open(EditProfile.class, null);
        EditText fullName = screen.findViewById(R.id.epFullNameTxt);
        EditText email = screen.findViewById(R.id.epEmailTxt);
        assertEquals("Old Name", fullName.getText().toString());
        assertEquals(me.getEmail(), email.getText().toString());

        fullName.setText("New Name");
        email.setText("new_" + me.getUsername() + "@example.com");
        screen.findViewById(R.id.epUpdateButt).performClick();
        waitForDialog("Your Profile has been updated!");

        // Reloaded from the server so the check covers the saved values, not the local object the
        // screen changed.
        ParseUser saved = ParseUser.getQuery().get(me.getObjectId());
        assertEquals("New Name", saved.getString(Configs.USER_FULLNAME));
        assertEquals("new_" + me.getUsername() + "@example.com", saved.getEmail());

        screen.findViewById(R.id.epBackButt).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void activityListsWhatOthersDidNewestFirst() throws Exception {
        ParseUser me = newUser("act_me");
        ParseUser other = newUser("act_other");
        other.put(Configs.USER_AVATAR, smallImage());
        other.save();
        // Saved in this order, so the reply is newer and must come first in the list.
        for (String text : new String[]{"liked your question", "replied to your post"}) {
            ParseObject row = new ParseObject(Configs.ACTIVITY_CLASS_NAME);
            row.put(Configs.ACTIVITY_CURRENT_USER, me);
            row.put(Configs.ACTIVITY_OTHER_USER, other);
            row.put(Configs.ACTIVITY_TEXT, other.getUsername() + " " + text);
            row.save();
        }
        // The screen queries for the current user, so me must be logged in before it opens.
        logIn(me);

        ActivityScreen screen = open(ActivityScreen.class, null);
        ListView list = screen.findViewById(R.id.actListView);
        waitFor("the activity list", () -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // A null cell makes the adapter inflate a fresh row for position 0, the newest entry.
        android.view.View cell = list.getAdapter().getView(0, null, list);
        assertEquals(other.getUsername() + " replied to your post",
                ((TextView) cell.findViewById(R.id.actTextTxt)).getText().toString());
        // The row was saved seconds ago, under the 60 seconds that timeAgoSinceDate reports as
        // just now.
        assertEquals("just now", ((TextView) cell.findViewById(R.id.actDateTxt)).getText().toString());
        // The avatar comes only after the user fetch and the file download, so it is awaited
        // rather than read at once.
        waitFor("the other user's avatar", () -> showsSmallImage(cell.findViewById(R.id.actAvatarImage)));
    }
}
