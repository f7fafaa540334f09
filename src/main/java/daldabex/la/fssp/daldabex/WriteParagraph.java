/*
 * Lets the user write a prayer in answer to a prayer request whose id comes in the intent. The
 * request is fetched first, and the submit button gets its listener only after that fetch
 * succeeds, so a failed fetch leaves only Back working. Submitting saves a new prayer that points
 * to the current user and to the request, starting with no likes or reports, and a live counter
 * shows how many of 300 characters remain.
 */
package daldabex.la.fssp.daldabex;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;

public class WriteParagraph extends AppCompatActivity {

    EditText paragraphTxt;
    /**
     * Pointer to the prayer request, filled in by the fetch below; each new prayer points to it.
     */
    ParseObject sObj;
    TextView remainingCharactersTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_paragraph);
        getSupportActionBar().hide();
        paragraphTxt = (EditText) findViewById(R.id.wpParagraphTxt);
        paragraphTxt.setTypeface(Configs.osRegular);
        remainingCharactersTxt = findViewById(R.id.wpRemainingCharactersTxt);
        paragraphTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The count is not clamped: 12 typed characters show 288, and 305 show -5.
                int count = 300 - editable.toString().length();
                remainingCharactersTxt.setText(String.valueOf(count));
            }
        });
        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, and the next call would then
        // throw.
        String objectID = extras.getString("objectID");
        sObj = ParseObject.createWithoutData(Configs.PRQ_CLASS_NAME, objectID);
        // The request loads in the background. If the fetch fails, its error is shown, the
        // submit button gets no listener and only Back works.
        sObj.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e != null) {
                    Configs.simpleAlert(e.getMessage(), WriteParagraph.this);
                    return;
                }
                Button submitButt = (Button)findViewById(R.id.wpSubmitParagraphButt);
                submitButt.setTypeface(Configs.osBold);
                submitButt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty field is refused; text of only spaces passes this check.
                        if(paragraphTxt.getText().toString().matches("")){
                            Configs.simpleAlert("You must type something!", WriteParagraph.this);
                        }else{
                            Configs.showPD("Submitting...", WriteParagraph.this);
                            ParseObject pObj = new ParseObject(Configs.PRAYERS_CLASS_NAME);
                            ParseUser currUser = ParseUser.getCurrentUser();
                            dismissKeyboard();
                            // The same empty list object is put into both likedBy and reportedBy,
                            // so the prayer is saved with both fields empty.
                            ArrayList<String> likedBy = new ArrayList<>();
                            pObj.put(Configs.PRAYERS_USER_POINTER, currUser);
                            pObj.put(Configs.PRAYERS_STORY_POINTER, sObj);
                            pObj.put(Configs.PRAYERS_PARAGRAPH, paragraphTxt.getText().toString());
                            pObj.put(Configs.PRAYERS_LIKES, 0);
                            pObj.put(Configs.PRAYERS_LIKED_BY, likedBy);
                            pObj.put(Configs.PRAYERS_REPORTED_BY, likedBy);
                            pObj.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if(e == null){
                                        Configs.hidePD();
                                        // The shared Configs.mustRefresh flag is raised after a
                                        // successful save, for other screens that check it.
                                        Configs.mustRefresh = true;
                                        AlertDialog.Builder builder = new AlertDialog.Builder(WriteParagraph.this);
                                        builder.setMessage("Thank you for your prayer!")
                                                .setTitle(R.string.app_name)
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    // With setCancelable(false), OK is the only way to
                                                    // close the dialog, and it also ends the activity.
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
                                        Configs.simpleAlert(e.getMessage(), WriteParagraph.this);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
        Button backButt = findViewById(R.id.wpBackButt);
        backButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Hides the soft keyboard using the paragraph field's window token.
     */
    void dismissKeyboard(){
        InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(paragraphTxt.getWindowToken(), 0);
    }
}
