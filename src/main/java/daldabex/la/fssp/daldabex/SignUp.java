/*
 * Creates an account from username, password and email, then gives it the app logo as a JPEG
 * avatar and opens Home as a fresh task. All three fields must be non-empty before any network
 * call is made. A failed sign-up shows the server's error message and leaves the form as it was.
 * The up button closes the screen, and a separate button opens the terms of use.
 */
package daldabex.la.fssp.daldabex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import java.io.ByteArrayOutputStream;

public class SignUp extends AppCompatActivity {
    EditText usernameTxt;
    EditText passwordTxt;
    EditText emailtxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Enables the up arrow, which onOptionsItemSelected maps to finish.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Sign Up");

        usernameTxt = (EditText) findViewById(R.id.usernameTxt2);
        passwordTxt = (EditText) findViewById(R.id.passwordTxt2);
        emailtxt = (EditText) findViewById(R.id.emailTxt2);

        Button signUpButt = (Button) findViewById(R.id.signUpButt2);

        signUpButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // matches("") is true only for empty text, so a field holding only spaces counts
                // as filled here and is left for the server to accept or reject.
                if(usernameTxt.getText().toString().matches("") || passwordTxt.getText().toString().matches("") || emailtxt.getText().toString().matches(""))   {
                    String msg = "You must fill all the fields to Sign Up!";
                    Configs.simpleAlert(msg, SignUp.this);
                } else {
                    // The progress dialog is hidden on both the success and the failure branch of
                    // the callback.
                    Configs.showPD("Please wait..", SignUp.this);

                    dismisskeyboard();

                    final ParseUser user = new ParseUser();
                    user.setUsername(usernameTxt.getText().toString());
                    user.setPassword(passwordTxt.getText().toString());
                    user.setEmail(emailtxt.getText().toString());
                    // New accounts start unreported.
                    user.put(Configs.USER_IS_REPORTED, false);

                    user.signUpInBackground(new SignUpCallback() {
                        @Override
                        public void done(ParseException e) {
                            if(e == null)   {
                                // The avatar is added only after sign-up succeeds, because the
                                // user must exist before the second save can update it.
                                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // Quality 100 keeps the JPEG as close to the bitmap as the format
                                // allows.
                                bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                byte[] byteArrayImg = baos.toByteArray();
                                ParseFile imageFile = new ParseFile("avatar.jpg", byteArrayImg);

                                user.put(Configs.USER_AVATAR, imageFile);
                                // The avatar save runs in the background, and navigation below
                                // does not wait for it to finish.
                                user.saveInBackground();

                                Configs.hidePD();

                                // goto Home SCREEN
                                Intent intent = new Intent(SignUp.this, Home.class);
                                // NEW_TASK together with CLEAR_TASK empties the back stack, so
                                // Back from Home does not return to this form.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                Configs.hidePD();
                                Configs.simpleAlert(e.getMessage(), SignUp.this);
                            }
                        }
                    });
                }
            }
        });

        // TERMS OF USE
        Button touButt = (Button) findViewById(R.id.touButt);
        touButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignUp.this, TermsOfUse.class);
                startActivity(intent);
            }
        });
    } // onCreate

    /**
     * Hides the keyboard from the username and password fields, one window token each.
     */
    public void dismisskeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(usernameTxt.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(passwordTxt.getWindowToken(), 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The up arrow closes this screen and returns to the one below it.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
