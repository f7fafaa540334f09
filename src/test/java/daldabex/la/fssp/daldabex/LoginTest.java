/*
 * Drives the Login screen against the local Parse Server for a right password, for empty or wrong
 * input, and for the forgotten-password dialog. Each test signs up a fresh user and then logs out,
 * so the screen starts with only the automatic user.
 */
package daldabex.la.fssp.daldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.parse.ParseUser;

import org.junit.Test;

public class LoginTest extends AppTest {

    /**
     * A new Login screen is opened for every attempt, so a second call in one test starts from
     * fresh fields.
     */
    private Login typeAndLogin(String username, String password) {
        Login login = open(Login.class, null);
        ((EditText) login.findViewById(R.id.usernameTxt)).setText(username);
        ((EditText) login.findViewById(R.id.passwordTxt)).setText(password);
        login.findViewById(R.id.loginButt).performClick();
        return login;
    }

    @Test
    public void rightPasswordOpensHomeAsNewTask() throws Exception {
        String name = newUser("login").getUsername();
        ParseUser.logOut();

        Login login = typeAndLogin(name, "pw-" + name);
        Intent home = waitForStart(login, Home.class);
        // Only these two flags are compared, and any other flags on the intent are masked out;
        // together they make Home the only screen of a new task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                home.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertEquals(name, ParseUser.getCurrentUser().getUsername());
    }

    @Test
    public void emptyFieldOrWrongPasswordShowsAnAlert() throws Exception {
        String name = newUser("login").getUsername();
        ParseUser.logOut();

        typeAndLogin(name, "");
        waitForDialog("You must fill all the fields to Login!");

        typeAndLogin(name, "wrong");
        waitForDialog("Invalid username/password.");
        // A failed login leaves the automatic user from the logout in place, still with no
        // username.
        assertEquals(null, ParseUser.getCurrentUser().getUsername());
    }

    @Test
    public void forgotPasswordMakesTheServerSendTheResetMail() throws Exception {
        String email = newUser("forgot").getEmail();
        ParseUser.logOut();

        Login login = open(Login.class, null);
        login.findViewById(R.id.forgotPassButt).performClick();
        AlertDialog dialog = (AlertDialog) waitForDialog("Type the email address you signed up with to reset your password.");
        find(dialog.getWindow().getDecorView(), EditText.class).setText(email);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitForDialog("You will receive an email shortly with a link to reset your password.");
        // The reset mail shows up in the server's log as a [mail] line whose JSON begins with the
        // to address; while the log is missing or unreadable, the wait keeps trying.
        waitFor("the reset mail in the server's log", () -> {
            try {
                return serverLog().contains("[mail] {\"to\":\"" + email + "\"");
            } catch (java.io.IOException e) {
                return false;
            }
        });
        assertTrue(serverLog().contains(email));
    }
}
