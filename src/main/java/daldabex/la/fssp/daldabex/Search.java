/*
 * Searches for questions that are not marked as reported, by keyword, and lists the matches with
 * like, reply, report and image actions. onCreate wires four tab buttons to other screens and
 * hooks the keyboard's search action to queryQuestions. queryQuestions runs a Parse query in the
 * background, stores the results in questionsArray and installs a local BaseAdapter over that
 * list. Each row is filled only after its author object is fetched, and row buttons change the
 * question objects held in questionsArray and save them back. A successful report reruns the
 * search, and because the query excludes reported questions, the reported one drops out of the new
 * results.
 */
package daldabex.la.fssp.daldabex;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Search screen; the result list, the adapter and every row handler all read the same
 * questionsArray field.
 */
public class Search extends AppCompatActivity {
    /**
     * Source of the search terms: queryQuestions and the report flow both read its current text,
     * and any touch on it clears it.
     */
    EditText searchTxt;
    /**
     * Results of the latest successful query. getCount, getItem and the reply and report handlers
     * all index into it, so it is replaced as a whole on each search and never edited in place.
     */
    List<ParseObject> questionsArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        // Locks the screen to portrait, so the activity is not recreated on rotation and an
        // in-flight search is not cut off by a configuration change.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The tab buttons in the layout take the place of the action bar.
        getSupportActionBar().hide();

        // Color.parseColor throws IllegalArgumentException if Configs.MAIN_COLOR is not a color
        // string it recognizes.
        getWindow().setStatusBarColor(Color.parseColor(Configs.MAIN_COLOR));


        searchTxt = (EditText) findViewById(R.id.searchTxt);

        Button tab_home = (Button) findViewById(R.id.tab_home);
        Button tab_account = (Button) findViewById(R.id.tab_account);
        Button tab_prq = (Button) findViewById(R.id.tab_prq);
        Button tab_bba = (Button) findViewById(R.id.tab_bba);

        // Each tab starts its screen on top of this one without finishing it, so Back returns here
        // with the last results still shown.
        tab_bba.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Search.this, BulletinBoard.class);
                startActivity(intent);
            }
        });

        tab_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Search.this, Home.class);
                startActivity(intent);
            }
        });

        tab_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Search.this, Account.class);
                startActivity(intent);
            }
        });

        tab_prq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Search.this, PrayerWall.class);
                startActivity(intent);
            }
        });

        // Only the keyboard's search key starts a query; typing alone never does.
        searchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only IME_ACTION_SEARCH is consumed. Returning false for other actions lets the
                // EditText apply its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchKeyword = searchTxt.getText().toString();

                    // matches("") is true only for an empty string, so a field holding only spaces
                    // passes this check and is sent on as a query.
                    if (searchKeyword.matches("")) {
                        String msg = "You must type something!";
                        Configs.simpleAlert(msg, Search.this);
                    } else {

                        // The query is started before the keyboard is hidden. The results arrive
                        // later through the FindCallback.
                        queryQuestions(searchTxt.getText().toString());
                        dismisskeyboard();
                    }

                    // The search action is reported as handled even when the empty-field alert is
                    // shown, so the system does not also act on it.
                    handled = true;
                }
                return handled;
            }
        });

        // The text is cleared on every touch event, including moves and the final lift, not just
        // the first touch.
        searchTxt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchTxt.setText("");
                // Returning false leaves the event to the EditText, so it still takes focus and
                // places the cursor.
                return false;
            }
        });
    } // onCreate


    /**
     * Shows a progress dialog that both callback branches hide. The terms are taken from
     * searchTxt's current text, so the report flow can rerun the same search by reading that field
     * again.
     */
    void queryQuestions(String keyword)   {
        Configs.showPD("Searching questions...", this);
        ParseQuery<ParseObject> query = ParseQuery.getQuery(Configs.COFFEE_CLASS_NAME);
        // Reported questions are left out here. Setting the flag in the report dialog is therefore
        // enough to remove a question from later searches.
        query.whereEqualTo(Configs.COFFEE_IS_REPORTED, false);

        List<String> searchList = new ArrayList<>();
        // The text is lowercased and split on single spaces. For example, "Hello World" becomes
        // [hello, world], while "a  b" with two spaces becomes [a, , b], with an empty term in the
        // middle.
        searchList.addAll(Arrays.asList(searchTxt.getText().toString().toLowerCase().split(" ")));

        // A question matches if its keywords value is any one of these terms, so adding words
        // widens the result rather than narrowing it.
        query.whereContainedIn(Configs.COFFEE_KEYWORDS, searchList);
        Log.d("KEYWORDS", "\n" + searchList + "\n");

        // Newest questions come first, and row positions follow this order.
        query.orderByDescending("createdAt");

        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if(e == null)   {
                    // The adapter reads this field rather than its constructor argument, so
                    // assigning the field here is what the list shows.
                    questionsArray = objects;

                    Configs.hidePD();

                    // An empty result still reaches setAdapter below, so the rows from the
                    // previous search are cleared along with the alert.
                    if(questionsArray.size() == 0)   {
                        String msg = "Your search has no results. Try a new search with different keywords";
                        Configs.simpleAlert(msg, Search.this);
                    }

                    final ListView lv = (ListView) findViewById(R.id.sListView);
                    // Declared inside the callback, so each search builds a fresh adapter class
                    // instance bound to the current questionsArray.
                    class ListAdapter extends BaseAdapter {
                        private Context context;

                        ListAdapter(Context context, List<ParseObject> objects) {
                            this.context = context;
                        }

                        @Override
                        public View getView(final int position, View cellView, ViewGroup parent) {
                            View vi = cellView;
                            if (cellView == null) {
                                LayoutInflater mInflater = (LayoutInflater)this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                                vi = mInflater.inflate(R.layout.question_cell, null);
                            }

                            // position indexes questionsArray, matching getCount and getItem.
                            final ParseObject qObj = questionsArray.get(position);

                            ParseObject userObj = qObj.getParseObject(Configs.COFFEE_USER_POINTER);
                            final View finalCell = vi;
                            // The author pointer may hold only an id. All row content is filled in
                            // once the author is fetched; an author that can't be fetched leaves
                            // the name and avatar out. The cell's tag names the question it shows
                            // now, so a late callback for an earlier question does nothing.
                            finalCell.setTag(qObj);
                            userObj.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                                @Override
                                public void done(ParseObject author, ParseException e) {
                                    // The tag test is a reference comparison against the question
                                    // captured for this call. A callback for a cell that was
                                    // rebound since then stops here.
                                    if (finalCell.getTag() != qObj) return;
                                    TextView fullNameTxt = (TextView) finalCell.findViewById(R.id.qFullNameTxt);
                                    // An unfetchable author gives null, which the TextView shows
                                    // as empty text.
                                    fullNameTxt.setText(author != null ? author.getString(Configs.USER_USERNAME) : null);

                                    TextView dateTxt = (TextView) finalCell.findViewById(R.id.qDateTxt);
                                    Date createdDate = qObj.getCreatedAt();
                                    // Pattern gives month abbreviation, two-digit day, year, then
                                    // a 12-hour time with an AM or PM marker, all in the device's
                                    // default locale.
                                    SimpleDateFormat date = new SimpleDateFormat("MMM dd yyyy | hh:mm a");

                                    String stringDate = date.format(createdDate);
                                    dateTxt.setText(stringDate);

                                    TextView questionTxt = (TextView) finalCell.findViewById(R.id.qQuestionTxt);
                                    questionTxt.setText(qObj.getString(Configs.COFFEE_TEXT));

                                    TextView likesTxt = (TextView) finalCell.findViewById(R.id.qInfoTxt);
                                    // A missing likes field shows "0 Likes"; getNumber is checked
                                    // first because getInt would otherwise read a missing field as
                                    // 0 anyway.
                                    String likesStr = "0 Likes";
                                    if(qObj.getNumber(Configs.COFFEE_LIKES) != null)  {
                                        int likes = qObj.getInt(Configs.COFFEE_LIKES);
                                        likesStr = Configs.roundThousandsIntoK(likes)+" Likes";
                                    }

                                    // Same fallback for the answer count, shown with the "Tea"
                                    // label.
                                    String repliesStr = "0 Tea";
                                    if(qObj.getNumber(Configs.COFFEE_ANSWERS) != null)  {
                                        int replies = qObj.getInt(Configs.COFFEE_ANSWERS);
                                        repliesStr = Configs.roundThousandsIntoK(replies)+" Tea";
                                    }

                                    // Both counts share one TextView, joined by two spaces.
                                    likesTxt.setText(likesStr+"  "+repliesStr);

                                    final ImageView avatar = (ImageView) finalCell.findViewById(R.id.qAvatarImg);
                                    // The logo is set before any download starts, so a recycled
                                    // cell never keeps another author's picture while the new one
                                    // loads.
                                    avatar.setImageResource(R.drawable.logo);
                                    // Without a fetched author there is no avatar file and the
                                    // logo stays.
                                    ParseFile imageFile = author != null ? (ParseFile) author.get(Configs.USER_AVATAR) : null;
                                    if (imageFile != null) {
                                        imageFile.getDataInBackground(new GetDataCallback() {
                                            @Override
                                            public void done(byte[] bytes, ParseException e) {
                                                if (e == null && finalCell.getTag() == qObj) {
                                                    // If the download fails or the bytes don't decode,
                                                    // the logo placeholder stays; a cell that shows
                                                    // another question by then is left alone.
                                                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                                    if (bitmap != null) {
                                                        avatar.setImageBitmap(bitmap);
                                                    }
                                                }
                                            }
                                        });
                                    }

                                    final Button likeButt = (Button) finalCell.findViewById(R.id.qLikeButt);
                                    final ParseUser currUser = ParseUser.getCurrentUser();

                                    // The current user counts as having liked the question when
                                    // their object id is stored in the liked-by list; the button
                                    // text reflects that.
                                    List likedByList = qObj.getList(Configs.COFFEE_LIKED_BY);
                                    if(likedByList.contains(currUser.getObjectId()))   {
                                        likeButt.setText("LIKED");
                                    } else  {
                                        likeButt.setText("LIKE");
                                    }

                                    // CHECK IF QUESTION HAS AN IMAGE
                                    ImageView attachmentImg = (ImageView) finalCell.findViewById(R.id.qcAttachmentImg);
                                    // getBoolean gives false for a missing field, so questions
                                    // without the flag hide the attachment view.
                                    boolean hasImage = qObj.getBoolean(Configs.COFFEE_HAS_IMAGE);
                                    if(hasImage) {
                                        attachmentImg.setVisibility(View.VISIBLE);

                                        // Clips the image to its view's outline, so it follows the
                                        // shape of the view's background.
                                        attachmentImg.setClipToOutline(true);

                                        Configs.getParseImage(attachmentImg, qObj, Configs.COFFEE_IMAGE);

                                        // OPEN IMAGE DETAILS
                                        attachmentImg.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The preview screen receives only the question's
                                                // object id under "objectID".
                                                Intent i = new Intent(Search.this, ImagePreview.class);
                                                Bundle extras = new Bundle();
                                                extras.putString("objectID", qObj.getObjectId());
                                                i.putExtras(extras);
                                                startActivity(i);
                                            }
                                        });

                                    } else  {
                                        // GONE, unlike INVISIBLE, also removes the space the image
                                        // would take in the row.
                                        attachmentImg.setVisibility(View.GONE);
                                    }

                                    // Toggles the like. The list is read again at click time, so
                                    // repeated taps on the same row see the result of the previous
                                    // tap.
                                    likeButt.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            List likedByList = qObj.getList(Configs.COFFEE_LIKED_BY);
                                            if(likedByList.contains(currUser.getObjectId()))   {
                                                likeButt.setText("LIKE");
                                                // The argument is a String, so remove deletes the
                                                // matching id by value rather than by index.
                                                likedByList.remove(currUser.getObjectId());
                                                // The counter and the list change together, keeping
                                                // the like count equal to the number of ids in the
                                                // list as long as both saves go through.
                                                qObj.increment(Configs.COFFEE_LIKES, -1);
                                                qObj.put(Configs.COFFEE_LIKED_BY, likedByList);
                                                qObj.saveInBackground();
                                            } else  {
                                                likeButt.setText("LIKED");
                                                // Adds the current user's id. The else branch is
                                                // reached only when the id is absent, so the id is
                                                // never added twice from this handler.
                                                likedByList.add(currUser.getObjectId());
                                                qObj.increment(Configs.COFFEE_LIKES, 1);
                                                qObj.put(Configs.COFFEE_LIKED_BY, likedByList);
                                                qObj.saveInBackground();

                                                // Only a like notifies the author, not an unlike,
                                                // and only an author that can be fetched.
                                                // The activity record stores the author as
                                                // ACTIVITY_CURRENT_USER and the liker as
                                                // ACTIVITY_OTHER_USER.
                                                ParseUser toUser = qObj.getParseUser(Configs.COFFEE_USER_POINTER);

                                                toUser.fetchIfNeededInBackground(new GetCallback<ParseUser>() {
                                                    @Override
                                                    public void done(ParseUser user, ParseException e) {
                                                        if (e != null) return;
                                                        // The message is the liker's username followed by
                                                        // the full question text, for example "ana liked
                                                        // your question: Why?".
                                                        String alertMsg = currUser.getString(Configs.USER_USERNAME) + " liked your question: " + qObj.getString(Configs.COFFEE_TEXT);
                                                        Configs.sendPushNotification(alertMsg, user, Search.this);
                                                        ParseObject activityObj = new ParseObject(Configs.ACTIVITY_CLASS_NAME);
                                                        activityObj.put(Configs.ACTIVITY_CURRENT_USER, user);
                                                        activityObj.put(Configs.ACTIVITY_OTHER_USER, currUser);
                                                        activityObj.put(Configs.ACTIVITY_TEXT, alertMsg);
                                                        activityObj.saveInBackground();
                                                    }
                                                });
                                            }
                                        }
                                    });

                                    final Button answButt = (Button) finalCell.findViewById(R.id.qAnwerButt);
                                    // The row position is stored on the button so the handler
                                    // looks the question up in questionsArray when it is clicked.
                                    answButt.setTag(position);

                                    answButt.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The tag holds a boxed Integer; the cast unboxes it
                                            // to index questionsArray.
                                            ParseObject answerObj = questionsArray.get((int)answButt.getTag());
                                            Intent i = new Intent(Search.this, Tea.class);
                                            // Tea receives only the question's object id under
                                            // "objectID".
                                            i.putExtra("objectID", answerObj.getObjectId());
                                            startActivity(i);
                                        }
                                    });


                                    // REPORT POST
                                    final Button repButt = (Button) finalCell.findViewById(R.id.qReportButt);
                                    // Same position tag scheme as the reply button, read back in
                                    // the dialog's OK handler.
                                    repButt.setTag(position);

                                    repButt.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(Search.this);

                                            // The dialog's only input; its text becomes the report
                                            // message, and it may be left empty.
                                            final EditText editTxt = new EditText(Search.this);

                                            editTxt.setHint("");

                                            // A null listener on Cancel just dismisses the dialog
                                            // without changing anything.
                                            builder.setMessage("Briefly tell us the reason why you're reporting this post.")
                                                    .setView(editTxt)
                                                    .setTitle(R.string.app_name)
                                                    .setIcon(R.drawable.logo)
                                                    .setNegativeButton("Cancel", null)
                                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Update question object in Parse DB
                                                            ParseObject quesObj = questionsArray.get((int)repButt.getTag());
                                                            // Marking the question reported is what excludes it
                                                            // from every later run of queryQuestions.
                                                            quesObj.put(Configs.COFFEE_IS_REPORTED, true);
                                                            quesObj.put(Configs.COFFEE_REPORT_MESSAGE, editTxt.getText().toString());
                                                            quesObj.saveInBackground(new SaveCallback() {
                                                                @Override
                                                                public void done(ParseException e) {
                                                                    // On a failed save the error is shown and no
                                                                    // thank-you dialog follows, so the list keeps its
                                                                    // current results.
                                                                    if (e != null) {
                                                                        Configs.simpleAlert(e.getMessage(), Search.this);
                                                                        return;
                                                                    }
                                                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(Search.this);
                                                                    builder1.setMessage("Thanks for reporting this post.")
                                                                            .setTitle(R.string.app_name)
                                                                            .setIcon(R.drawable.logo)
                                                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(DialogInterface dialog, int which) {
                                                                                    // Reruns the search with whatever the field holds
                                                                                    // now, which drops the just-reported question from
                                                                                    // the list.
                                                                                    queryQuestions(searchTxt.getText().toString());
                                                                                }
                                                                            });
                                                                    AlertDialog dialog = builder1.create();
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

                            return vi;
                        }
                        @Override
                        public int getCount() { return questionsArray.size(); }
                        @Override
                        public Object getItem(int position) { return questionsArray.get(position); }
                        @Override
                        public long getItemId(int position) { return position; }
                    }

                    // A new adapter per search replaces the old one, and the ListView rebuilds all
                    // rows from the new questionsArray.
                    lv.setAdapter(new ListAdapter(Search.this,questionsArray));

                } else  {
                    // errorAlert
                    Configs.hidePD();
                    Configs.simpleAlert(e.getMessage(), Search.this);
                }
            }
        });

    } // queryQuestions

    /**
     * Hides the soft keyboard using the search field's window token.
     */
    public void dismisskeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchTxt.getWindowToken(), 0);
    }
}
