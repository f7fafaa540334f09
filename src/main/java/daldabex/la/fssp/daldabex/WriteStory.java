/*
 * Creates a new prayer request from a title and a paragraph, and saves it for the current user.
 * Submitting checks that both fields have text, then builds the request with zeroed counters,
 * empty user lists and search keywords, and saves it in the background. A successful save raises
 * Configs.mustRefresh and shows a dialog that can only be closed by OK, which also ends the
 * activity. A failed save shows the error, and the form stays open with its text.
 */
package daldabex.la.fssp.daldabex;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

public class WriteStory extends AppCompatActivity {

    private static final int IMAGE_SIZE = 800;
    EditText titleTxt, paragraphTxt;
    ImageView coverImg;
    private String currentPhotoPath;
    MarshMallowPermission mmp = new MarshMallowPermission(this);
    TextView remainingCharactersTxt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_story);
        getSupportActionBar().hide();
        titleTxt = findViewById(R.id.wsTitleTxt);
        titleTxt.setTypeface(Configs.osRegular);
        paragraphTxt = findViewById(R.id.wsParagraphTxt);
        paragraphTxt.setTypeface(Configs.osRegular);
        remainingCharactersTxt = findViewById(R.id.wsCharacterCount);
        paragraphTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Counts down from 300 as the paragraph grows; the value is not clamped, so text
                // longer than 300 characters shows a negative number.
                int count = 300 - editable.toString().length();
                remainingCharactersTxt.setText(String.valueOf(count));
            }
        });
        Button submitButt = findViewById(R.id.wsSubmitButt);
        submitButt.setTypeface(Configs.osBold);
        submitButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields must be non-empty; matches("") only rejects empty text, so text of
                // only spaces passes.
                if(titleTxt.getText().toString().matches("") || paragraphTxt.getText().toString().matches("")){
                    Configs.simpleAlert("Make sure you've typed a Title and Expounded a little!", WriteStory.this);
                }else{
                    Configs.showPD("Posting...", WriteStory.this);
                    // Each new request starts with 0 likes, 0 prayers and not featured.
                    ParseObject sObj = new ParseObject(Configs.PRQ_CLASS_NAME);
                    ParseUser currUser = ParseUser.getCurrentUser();
                    dismissKeyboard();
                    sObj.put(Configs.PRQ_TITLE, titleTxt.getText().toString());
                    sObj.put(Configs.PRQ_PARAGRAPH, paragraphTxt.getText().toString());
                    sObj.put(Configs.PRQ_USER_POINTER, currUser);
                    sObj.put(Configs.PRQ_LIKES, 0);
                    // One empty list object is put into likedBy, reportedBy and favoritedBy, so
                    // all three start empty.
                    ArrayList<String> likedBy = new ArrayList<>();
                    sObj.put(Configs.PRQ_LIKED_BY, likedBy);
                    sObj.put(Configs.PRQ_PRAYERS, 0);
                    sObj.put(Configs.PRQ_IS_FEATURED, false);
                    sObj.put(Configs.PRQ_REPORTED_BY, likedBy);
                    sObj.put(Configs.PRQ_FAVORITED_BY, likedBy);
                    // Search keywords: lowercase words of the title and of the username
                    ArrayList<String> keywordsArray = new ArrayList<>();
                    // Keywords are the title split on single spaces, followed by the author's
                    // username, all lowercased in the default locale. For example, the title
                    // "Healing For Family" by user "grace" gives [healing, for, family, grace].
                    // Two spaces in a row produce an empty entry.
                    String[] splittedStr = titleTxt.getText().toString().toLowerCase().split(" ");
                    // A missing username makes getString return null, and the toLowerCase call
                    // would throw.
                    String[] splittedName = currUser.getString(Configs.USER_USERNAME).toLowerCase().split(" ");
                    for(String word : splittedStr){
                        keywordsArray.add(word);
                    }
                    for(String word : splittedName){
                        keywordsArray.add(word);
                    }
                    // Logs the keyword list under the tag "KEYWORDS" on the debug channel.
                    Log.d("KEYWORDS", "\n" + keywordsArray + "\n");
                    sObj.put(Configs.PRQ_KEYWORDS, keywordsArray);
                    sObj.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if(e == null){
                                Configs.hidePD();
                                // Raised only after a successful save, for other screens that read
                                // Configs.mustRefresh.
                                Configs.mustRefresh = true;
                                AlertDialog.Builder builder = new AlertDialog.Builder(WriteStory.this);
                                builder.setMessage("Your Prayer Request has been posted!")
                                        .setTitle(R.string.app_name)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        })
                                        .setCancelable(false)
                                        .setIcon(R.drawable.logo);
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            }else{
                                Configs.hidePD();
                                Configs.simpleAlert(e.getMessage(), WriteStory.this);
                            }
                        }
                    });
                }
            }
        });
        Button backButt = findViewById(R.id.wsBackButt);
        backButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Hides the keyboard with the window token of each text field in turn, so it closes whichever
     * of the two had focus.
     */
    void dismissKeyboard(){
        InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleTxt.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(paragraphTxt.getWindowToken(), 0);
    }
}
