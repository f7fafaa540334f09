/*
 * Shows the signed-in Parse user's avatar and username, and acts as a hub of buttons that open
 * other screens or log the user out. onCreate builds the static screen once: it sets the layout,
 * locks portrait orientation, hides the action bar, colours the status bar and attaches click
 * listeners. onStart fills the header from the current user. Logging out shows a progress dialog,
 * runs the Parse logout in the background and opens Login from its callback.
 */
package daldabex.la.fssp.daldabex;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

public class Account extends AppCompatActivity {


    @Override
    protected void onStart() {
        super.onStart();
        // The user is read in onStart rather than onCreate, so the avatar and name are reloaded
        // from the current user each time the screen becomes visible, including when returning
        // from another screen.
        ParseUser myCurrentUser = ParseUser.getCurrentUser();
        // Loads the image kept in the user's Configs.USER_AVATAR field into the avatar view.
        Configs.getParseImage((ImageView) findViewById(R.id.accAvatarImg),  myCurrentUser, Configs.USER_AVATAR);
        ((TextView) findViewById(R.id.accUsernameTxt)).setText(myCurrentUser.getUsername());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account);
        // Portrait is forced through setRequestedOrientation, so rotating the device does not
        // recreate this activity for landscape.
        super.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();
        getWindow().setStatusBarColor(Color.parseColor(Configs.MAIN_COLOR));



        // Only four tab buttons are looked up here (home, bulletin board, search, prayer wall); no
        // tab_account button is wired on this screen.
        Button homeButt = (Button) findViewById(R.id.tab_home);
        Button bbaActivityButt = (Button) findViewById(R.id.tab_bba);
        Button searchButt = (Button) findViewById(R.id.tab_search);
        Button prqButt = (Button) findViewById(R.id.tab_prq);
        Button editProfileButt = (Button) findViewById(R.id.accEditProfileButt);
        Button accActButt = (Button) findViewById(R.id.accActivityButt);
        Button logoutButt = (Button)findViewById(R.id.acclogOutButt);


        // Each listener starts a new activity with a plain Intent and no flags, so every tap
        // pushes another screen onto the back stack.
        bbaActivityButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Account.this, BulletinBoard.class));
            }
        });




        homeButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Account.this, Home.class));
            }
        });

        searchButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Account.this, Search.class));

            }
        });

        prqButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Account.this, PrayerWall.class));

            }
        });

        editProfileButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Account.this, EditProfile.class));
            }
        });

        accActButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Account.this, ActivityScreen.class));
            }
        });

        logoutButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is shown before the background logout starts, and hidePD in the
                // callback closes it.
                Configs.showPD("Logging out...", Account.this);
                ParseUser.logOutInBackground(new LogOutCallback() {
                    @Override
                    public void done(ParseException e) {
                        Configs.hidePD();
                        // Login is started from the logout callback, so it opens only after the
                        // background logout has returned.
                        startActivity(new Intent(Account.this, Login.class));
                    }
                });

            }
        });

    }

}
