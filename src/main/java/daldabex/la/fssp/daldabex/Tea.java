/*
 * Shows the replies to one post, fetched by the id passed in the intent, and lets the current user
 * add a reply, like or unlike a reply, and report one. onCreate fetches the post first, and only
 * after that fetch succeeds does it load the replies and wire the send and refresh buttons.
 * queryAnswers is the single loader: it stores the result in answersArray and builds a new adapter
 * whose cells read that list. Sending or reporting a reply adjusts the post's answer counter and
 * reloads through queryAnswers once the user dismisses the confirmation dialog. Likes and replies
 * also create an activity record for the other user and send a push notification.
 */
package daldabex.la.fssp.daldabex;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Tea extends AppCompatActivity {

    /**
     * Read once, when the activity object is created; the send handler and the like handler both
     * use this value for the acting user.
     */
    ParseUser currUser = ParseUser.getCurrentUser();
    Button answerButt;
    EditText answerTxt;
    /**
     * Replaced wholesale on every successful query; the adapter's count, items and cell contents,
     * and the report button, all index into it by position.
     */
    List<ParseObject> answersArray;
    /**
     * Pointer to the post being answered. Each new reply points to it, and queryAnswers filters on
     * it.
     */
    ParseObject questObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.answers);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();
        answerTxt = findViewById(R.id.answerTxt);
        answerButt = findViewById(R.id.answerButt);
        // If the extra is absent this is null, and the pointer below is built with a null id.
        String objectId = getIntent().getStringExtra("objectID");
        // createWithoutData makes a pointer carrying only the id. The fetch below loads its
        // fields.
        questObj = ParseObject.createWithoutData(Configs.COFFEE_CLASS_NAME, objectId);
        // The post's text and author pointer are read later, so they are loaded first, in the
        // background. If the fetch fails, its error is shown: no replies are queried, and the send
        // and refresh buttons get no listener. Only Back still works.
        questObj.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e != null) {
                    Configs.simpleAlert(e.getMessage(), Tea.this);
                    return;
                }
                queryAnswers();
                answerButt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // matches("") is true only for an empty field, so text made only of spaces
                        // is still sent.
                        if(answerTxt.getText().toString().matches("")){
                            Configs.simpleAlert("You kinda need to type something!", Tea.this);
                        }else{
                            Configs.showPD("Sending reply...", Tea.this);
                            dismisskeyboard();
                            // A new reply starts unreported, without an image, with an empty
                            // likedBy list and a likes count of 0, so the like toggling in the
                            // list always finds a list to read.
                            ParseObject aObj = new ParseObject(Configs.TEA_CLASS_NAME);
                            aObj.put(Configs.TEA_TEXT, answerTxt.getText().toString());
                            aObj.put(Configs.TEA_IS_REPORTED, false);
                            aObj.put(Configs.TEA_USER_POINTER, currUser);
                            aObj.put(Configs.TEA_QUESTION_POINTER, questObj);
                            aObj.put(Configs.TEA_HAS_IMAGE, false);
                            ArrayList<String> likedBy = new ArrayList<>();
                            aObj.put(Configs.TEA_LIKED_BY, likedBy);
                            aObj.put(Configs.TEA_LIKES, 0);
                            aObj.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if(e == null){
                                        Configs.hidePD();
                                        answerTxt.setText("");
                                        // The post's reply counter is raised only after the reply
                                        // itself saved. Its save runs without a callback, so a
                                        // failure there is not shown.
                                        questObj.increment(Configs.COFFEE_ANSWERS, 1);
                                        questObj.saveInBackground();
                                        // Notify the author of the post about the new reply
                                        questObj.getParseUser(Configs.COFFEE_USER_POINTER).fetchIfNeededInBackground(new GetCallback<ParseUser>() {
                                            @Override
                                            public void done(ParseUser object, ParseException e) {
                                                if (e != null) return;
                                                // The message is built from the replier's username
                                                // and the post text, and is both pushed and stored
                                                // as the activity text.
                                                String txt = currUser.getString(Configs.USER_USERNAME)+" replied to your post: "+questObj.getString(Configs.COFFEE_TEXT);
                                                Configs.sendPushNotification(txt, object, Tea.this);
                                                ParseObject aObj = new ParseObject(Configs.ACTIVITY_CLASS_NAME);
                                                // ACTIVITY_CURRENT_USER holds the recipient, the
                                                // post's author, and ACTIVITY_OTHER_USER holds the
                                                // user who acted.
                                                aObj.put(Configs.ACTIVITY_CURRENT_USER, object);
                                                aObj.put(Configs.ACTIVITY_OTHER_USER, currUser);
                                                aObj.put(Configs.ACTIVITY_TEXT, txt);
                                                aObj.saveInBackground();
                                            }
                                        });
                                        // The dialog is shown right away and does not wait for the
                                        // notification work above. Only its OK button reloads the
                                        // list, so the new reply appears after the user taps it.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(Tea.this);
                                        builder.setMessage("Your reply has been sent!")
                                                .setTitle(R.string.app_name)
                                                .setIcon(R.drawable.logo)
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        queryAnswers();
                                                    }
                                                });
                                        AlertDialog dialog = builder.create();
                                        dialog.show();
                                    }else{
                                        Configs.hidePD();
                                        Configs.simpleAlert(e.getMessage(), Tea.this);
                                    }
                                }
                            });
                        }
                    }
                });
                Button refreshButt = findViewById(R.id.anRefreshButt);
                refreshButt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        queryAnswers();
                    }
                });
            }
        });
        Button backButt = findViewById(R.id.anBackButt);
        backButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Loads the replies that point to this post and are not reported, newest first, then installs
     * a fresh adapter. While it runs a progress dialog is shown, and it is hidden on both success
     * and failure. On failure the previous list and answersArray stay as they were.
     */
    void queryAnswers(){
        Configs.showPD("Searching posts...", Tea.this);
        ParseQuery<ParseObject> query = ParseQuery.getQuery(Configs.TEA_CLASS_NAME);
        query.whereEqualTo(Configs.TEA_QUESTION_POINTER, questObj);
        query.whereEqualTo(Configs.TEA_IS_REPORTED, false);
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if(e == null){
                    answersArray = objects;
                    Configs.hidePD();
                    ListView aListView = findViewById(R.id.aListView);
                    // Declared inside the callback, so every query creates a new adapter class
                    // instance bound to the answersArray set just above.
                    class ListAdapter extends BaseAdapter {
                        private Context context;

                        /**
                         * Only the context is kept; the list argument is not stored, and the cells
                         * read answersArray instead.
                         */
                        public ListAdapter(Context contxt, List<ParseObject>objects){
                            context = contxt;
                        }

                        @Override
                        public View getView(final int position, final View convertView, ViewGroup parent) {
                            // Recycles convertView. Everything in the cell is set inside the
                            // author fetch callback below, so until that returns a recycled cell
                            // keeps its previous content. The cell's tag names the reply it shows
                            // now, so a late callback for an earlier reply does nothing, and an
                            // author that can't be fetched leaves the name and avatar out.
                            View cell = convertView;
                            if (cell == null) {
                                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                // Inflated with a null parent, so the cell is not attached here;
                                // the ListView adds the returned view itself.
                                cell = layoutInflater.inflate(R.layout.answers_cell, null);
                            }
                            final ParseObject answObj = answersArray.get(position);
                            final View finalCell = cell;
                            finalCell.setTag(answObj);
                            answObj.getParseObject(Configs.TEA_USER_POINTER).fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                                @Override
                                public void done(final ParseObject object, ParseException e) {
                                    if (finalCell.getTag() != answObj) return;
                                    TextView nameTxt = finalCell.findViewById(R.id.aFullNameTxt);
                                    nameTxt.setText(object != null ? object.getString(Configs.USER_USERNAME) : null);
                                    TextView dateTxt = finalCell.findViewById(R.id.aDateTxt);
                                    Date date = answObj.getCreatedAt();
                                    // The pattern gives the abbreviated month, the day, the year,
                                    // a bar, and then a 12-hour time with AM/PM.
                                    SimpleDateFormat df = new SimpleDateFormat("MMM dd yyyy | hh:mm a");
                                    String reportDate = df.format(date);
                                    // A reply with no likes field shows "0 Likes"; otherwise the
                                    // count goes through roundThousandsIntoK before display.
                                    if(answObj.getNumber(Configs.TEA_LIKES) != null){
                                        String finalLikes = Configs.roundThousandsIntoK(answObj.getInt(Configs.TEA_LIKES));
                                        dateTxt.setText(reportDate+" \u2022 "+finalLikes+" Likes");
                                    }else{
                                        dateTxt.setText(reportDate+" \u2022 0 Likes");
                                    }
                                    ParseUser currUser = ParseUser.getCurrentUser();
                                    final Button likeButt = finalCell.findViewById(R.id.acLikeButt);
                                    // The filled or empty like button depends on whether the
                                    // current user's objectId is in the reply's likedBy list.
                                    if(answObj.getList(Configs.TEA_LIKED_BY).contains(currUser.getObjectId())){
                                        likeButt.setBackgroundResource(R.drawable.liked_butt);
                                    }else{
                                        likeButt.setBackgroundResource(R.drawable.like_butt);
                                    }
                                    TextView replyTxt = finalCell.findViewById(R.id.aAnswerTxt);
                                    replyTxt.setText(answObj.getString(Configs.TEA_TEXT));
                                    final ImageView avatarImage = finalCell.findViewById(R.id.aAvatarImg);
                                    // The logo is set first so that a recycled cell does not show
                                    // the previous reply's avatar while the new image downloads.
                                    avatarImage.setImageResource(R.drawable.logo);
                                    ParseFile imageFile = object != null ? (ParseFile) object.get(Configs.USER_AVATAR) : null;
                                    if(imageFile != null){
                                        imageFile.getDataInBackground(new GetDataCallback() {
                                            @Override
                                            public void done(byte[] data, ParseException e) {
                                                // The tag is checked again because the image
                                                // download finishes later than the author fetch, and
                                                // the cell may have been reused for another reply in
                                                // between.
                                                if(e == null && finalCell.getTag() == answObj){
                                                    Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                                                    // decodeByteArray returns null for bytes it cannot
                                                    // decode; in that case the logo set above stays.
                                                    if (bmp != null) {
                                                        avatarImage.setImageBitmap(bmp);
                                                    }
                                                }
                                            }
                                        });
                                    }else{
                                        avatarImage.setImageResource(R.drawable.logo);
                                    }
                                    // Toggles the like on the device first: it flips the button
                                    // image, edits likedBy and moves the likes counter by one,
                                    // then saves in the background. For example, a reply with 4
                                    // likes that the user already liked goes to 3 likes, and its
                                    // likedBy list loses the user's id. Only a like, not an
                                    // unlike, notifies the reply's author.
                                    likeButt.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // LIKE AND UNLIKE LOGIC
                                            List<String> likedBy = answObj.getList(Configs.TEA_LIKED_BY);
                                            if(likedBy.contains(currUser.getObjectId())){
                                                likeButt.setBackgroundResource(R.drawable.like_butt);
                                                likedBy.remove(currUser.getObjectId());
                                                answObj.increment(Configs.TEA_LIKES, -1);
                                                // The edited list is put back so the object records
                                                // likedBy as changed and the save sends it.
                                                answObj.put(Configs.TEA_LIKED_BY, likedBy);
                                                answObj.saveInBackground();
                                            }else{
                                                likeButt.setBackgroundResource(R.drawable.liked_butt);
                                                likedBy.add(currUser.getObjectId());
                                                answObj.increment(Configs.TEA_LIKES, 1);
                                                answObj.put(Configs.TEA_LIKED_BY, likedBy);
                                                answObj.saveInBackground();
                                                answObj.getParseUser(Configs.TEA_USER_POINTER).fetchIfNeededInBackground(new GetCallback<ParseUser>() {
                                                    @Override
                                                    public void done(ParseUser object, ParseException e) {
                                                        if (e != null) return;
                                                        String txt = currUser.getString(Configs.USER_USERNAME)+" liked your reply: "+answObj.getString(Configs.TEA_TEXT);
                                                        Configs.sendPushNotification(txt, object, Tea.this);
                                                        ParseObject aObj = new ParseObject(Configs.ACTIVITY_CLASS_NAME);
                                                        aObj.put(Configs.ACTIVITY_CURRENT_USER, object);
                                                        aObj.put(Configs.ACTIVITY_OTHER_USER, currUser);
                                                        aObj.put(Configs.ACTIVITY_TEXT, txt);
                                                        aObj.saveInBackground();
                                                    }
                                                });
                                            }
                                        }
                                    });
                                    final Button repButt = finalCell.findViewById(R.id.aReportButt);
                                    // The position is stored on the button, and the OK handler
                                    // reads it back to pick the reply from answersArray at the
                                    // time of the tap.
                                    repButt.setTag(position);
                                    repButt.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(Tea.this);
                                            final EditText editText = new EditText(Tea.this);
                                            editText.setHint("");
                                            builder.setMessage("Briefly tell us the reason why you're reporting this reply.")
                                                    .setView(editText)
                                                    .setTitle(R.string.app_name)
                                                    .setIcon(R.drawable.logo)
                                                    .setNegativeButton("Cancel", null)
                                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            int index = (int) repButt.getTag();
                                                            ParseObject rObj = answersArray.get(index);
                                                            // A reported reply matches no later query, because
                                                            // queryAnswers asks for isReported false. That is
                                                            // why the post's answer counter is lowered once the
                                                            // save succeeds.
                                                            rObj.put(Configs.TEA_IS_REPORTED, true);
                                                            rObj.put(Configs.TEA_REPORT_MESSAGE, editText.getText().toString());
                                                            rObj.saveInBackground(new SaveCallback() {
                                                                @Override
                                                                public void done(ParseException e) {
                                                                    // The keyboard is hidden whether or not the save
                                                                    // failed.
                                                                    dismisskeyboard();
                                                                    if (e != null) {
                                                                        Configs.simpleAlert(e.getMessage(), Tea.this);
                                                                        return;
                                                                    }
                                                                    questObj.increment(Configs.COFFEE_ANSWERS, -1);
                                                                    questObj.saveInBackground();
                                                                    AlertDialog.Builder builder = new AlertDialog.Builder(Tea.this);
                                                                    builder.setMessage("Thanks for reporting this reply.")
                                                                            .setTitle(R.string.app_name)
                                                                            .setIcon(R.drawable.logo)
                                                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                                public void onClick(DialogInterface dialog, int which) {
                                                                                    queryAnswers();
                                                                                }
                                                                            });
                                                                    AlertDialog dialog = builder.create();
                                                                    dialog.show();
                                                                }
                                                            });
                                                        }
                                                    });
                                            AlertDialog dialog = builder.create();
                                            dialog.show();
                                        }
                                    });
                                }
                            });
                            return cell;
                        }

                        @Override
                        public int getCount() {
                            return answersArray.size();
                        }

                        @Override
                        public Object getItem(int i) {
                            return answersArray.get(i);
                        }

                        @Override
                        public long getItemId(int i) {
                            // The position serves as the id; replies have no numeric id of their
                            // own here.
                            return i;
                        }
                    }

                    aListView.setAdapter(new ListAdapter(Tea.this, answersArray));
                }else{
                    Configs.hidePD();
                    Configs.simpleAlert(e.getMessage(), Tea.this);
                }
            }
        });
    }

    /**
     * Hides the soft keyboard using the reply field's window token, with flag 0 for no special
     * hide options.
     */
    public void dismisskeyboard()
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(answerTxt.getWindowToken(), 0);
    }
}
