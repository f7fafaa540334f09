/*
 * Shows the terms page bundled in the app's assets in a WebView, locked to portrait, with an
 * action-bar up arrow that closes the screen.
 */
package daldabex.la.fssp.daldabex;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class TermsOfUse extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_of_use);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Terms of Use");
        WebView view = findViewById(R.id.webView);
        view.loadUrl("file:///android_asset/tou.html");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The up arrow arrives as android.R.id.home; handling it here ends the activity and
        // returns true, and every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
