/*
 * Signs a user in, and offers sign-up and password reset. The login button checks that both fields
 * are non-empty, shows the progress dialog and calls Parse's background login. On success Home
 * starts as a new task that clears the current one; on failure the error message is shown. The
 * sign-up button opens SignUp above this screen. The forgot-password button opens a dialog holding
 * an email field built in code and sends its text to Parse's reset request, reporting the outcome
 * in an alert.
 */
package daldabex.la.fssp.daldabex;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

/**
 * Login screen: logs a user in and opens Home as a new task, opens SignUp, and asks the server
 * for a password-reset mail.
 */
public class Login extends AppCompatActivity {
    EditText usernameTxt;
    EditText passwordTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();

        usernameTxt = (EditText) findViewById(R.id.usernameTxt);
        passwordTxt = (EditText) findViewById(R.id.passwordTxt);

        Button loginButt = (Button) findViewById(R.id.loginButt);
        loginButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // matches("") is true only for an exactly empty string, so a field holding just a
                // space passes this check and is sent to the server as typed.
                if (usernameTxt.getText().toString().matches("") || passwordTxt.getText().toString().matches("")) {
                    Configs.simpleAlert("You must fill all the fields to Login!", Login.this);
                } else {
                    Configs.showPD("Please wait...", Login.this);
                    // Username and password are passed untrimmed; the callback runs after the
                    // server answers, so the dialog stays up until then.
                    ParseUser.logInInBackground(usernameTxt.getText().toString(), passwordTxt.getText().toString(),
                            new LogInCallback() {
                                @Override
                                public void done(ParseUser user, ParseException error) {
                                    Configs.hidePD();
                                    // Branches on the returned user, not on the error; the else
                                    // branch assumes a non-null error whenever no user came back.
                                    if (user != null) {
                                        Intent intent = new Intent(Login.this, Home.class);
                                        // NEW_TASK together with CLEAR_TASK removes Login and
                                        // anything below it, so Back from Home cannot return to
                                        // this screen.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    } else {
                                        Configs.simpleAlert(error.getMessage(), Login.this);
                                    }
                                }
                            });
                }
            }
        });

        Button signUpButt = (Button) findViewById(R.id.signUpButt);
        signUpButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without flags, so SignUp sits on top of Login and finishing it comes
                // back here.
                startActivity(new Intent(Login.this, SignUp.class));
            }
        });

        Button forgotPassButt = (Button) findViewById(R.id.forgotPassButt);
        forgotPassButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Created in code and made final so the positive-button listener can read the
                // address typed into it.
                final EditText emailTxt = new EditText(Login.this);
                emailTxt.setHint("Email");
                AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                builder.setMessage("Type the email address you signed up with to reset your password.")
                        .setTitle(R.string.app_name)
                        .setIcon(R.drawable.logo)
                        .setView(emailTxt)
                        .setNegativeButton("Cancel", null)
                        .setPositiveButton("Reset Password", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The address is not checked locally: an empty or unknown one
                                // still goes to the server, and its error message is shown in the
                                // alert.
                                ParseUser.requestPasswordResetInBackground(emailTxt.getText().toString(),
                                        new RequestPasswordResetCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                if (e == null) {
                                                    Configs.simpleAlert("You will receive an email shortly with a link to reset your password.", Login.this);
                                                } else {
                                                    Configs.simpleAlert(e.getMessage(), Login.this);
                                                }
                                            }
                                        });
                            }
                        });
                // Cancel has a null listener, so it only dismisses the dialog without any request.
                builder.create().show();
            }
        });
    }
}
