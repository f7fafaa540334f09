/*
 * Lets the current user change their full name and email. onCreate captures the current ParseUser
 * once, fills both fields from it and wires two buttons. Update copies the field texts onto that
 * same user object and saves it in the background, with the progress dialog shown until the save
 * answers with a success or error alert. Back closes the screen without saving.
 */
package daldabex.la.fssp.daldabex;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

/**
 * Shows and saves the current user's full name and email.
 */
public class EditProfile extends AppCompatActivity {
    EditText fullNameTxt;
    EditText emailTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();

        // Captured once and final so the click listener writes to the same object whose values
        // filled the fields.
        final ParseUser currUser = ParseUser.getCurrentUser();
        fullNameTxt = (EditText) findViewById(R.id.epFullNameTxt);
        emailTxt = (EditText) findViewById(R.id.epEmailTxt);
        fullNameTxt.setText(currUser.getString(Configs.USER_FULLNAME));
        emailTxt.setText(currUser.getEmail());

        Button updateButt = (Button) findViewById(R.id.epUpdateButt);
        updateButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Configs.showPD("Updating Profile...", EditProfile.this);
                // Nothing is checked here: an empty name is stored as an empty string, and whether
                // the email is accepted is left to the save, whose error goes to the else branch.
                currUser.put(Configs.USER_FULLNAME, fullNameTxt.getText().toString());
                currUser.setEmail(emailTxt.getText().toString());
                currUser.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        // Hidden before either alert so the progress dialog never stays on screen
                        // under the result.
                        Configs.hidePD();
                        if (e == null) {
                            Configs.simpleAlert("Your Profile has been updated!", EditProfile.this);
                        } else {
                            Configs.simpleAlert(e.getMessage(), EditProfile.this);
                        }
                    }
                });
            }
        });

        Button backButt = (Button) findViewById(R.id.epBackButt);
        backButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edits not yet saved are dropped.
                finish();
            }
        });
    }
}
