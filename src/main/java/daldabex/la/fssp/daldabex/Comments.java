/*
 * Shows the comments for one item and lets the user post, report or delete them. onCreate reads
 * the item's objectID from the intent extras and fetches the item; on success it loads the
 * comments, sets the title and wires the send and refresh buttons, while the back button is wired
 * at once. queryComments fetches unreported comments newest first into commentsArray. That list is
 * shared by the inner ListAdapter, the send handler and the report and delete handlers, which edit
 * it in place and then redraw the list. Tapping a row opens a dialog to report the comment or,
 * when the current user wrote it, delete it.
 */
package daldabex.la.fssp.daldabex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.List;

public class Comments extends AppCompatActivity {

    /**
     * Built from the id alone and filled by the fetch in onCreate; it also serves as the pointer
     * value in the comment query and in every new comment.
     */
    ParseObject newsObj;
    EditText commTxt;
    ListView commentsListView;
    /**
     * Null until the first query succeeds, then replaced by each query result and edited in place
     * by send, report and delete.
     */
    List<ParseObject> commentsArray;
    boolean isLatest=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.comments);

        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        this.getSupportActionBar().hide();
        getWindow().setStatusBarColor(Color.parseColor(Configs.MAIN_COLOR));

        commTxt=(EditText)findViewById(R.id.cCommentTxt);
        commTxt.setTypeface(Configs.titRegular);

        commentsListView=(ListView)findViewById(R.id.cCommentsListView);

        Intent receivedIntent = getIntent();
        Bundle extras = receivedIntent.getExtras();
        // getExtras is used without a null check, so this activity must be started with an
        // objectID extra.
        String objectID=extras.getString("objectID");
        // createWithoutData makes a pointer-only object with the given id, so fields such as the
        // title are read only after the fetch below completes.
        newsObj = ParseObject.createWithoutData(Configs.BBA_CLASS_NAME, objectID);

        // The item loads in the background, and the title is read once it has. If the fetch
        // fails, its error is shown and only the back button is wired.
        newsObj.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e != null) {
                    Configs.simpleAlert(e.getMessage(), Comments.this);
                    return;
                }
                // queryComments shows its own progress dialog and returns at once, so the title
                // and buttons are set up while the query runs.
                queryComments();

                final TextView titleTxt=(TextView)findViewById(R.id.cNewsTitleTxt);
                titleTxt.setTypeface(Configs.titLight);
                titleTxt.setText(newsObj.getString(Configs.BBA_TITLE));

                Button sendButt=(Button)findViewById(R.id.cSendCommButt);
                sendButt.setTypeface(Configs.titSemibold);
                sendButt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // matches("") is true only for an empty string, so a comment of only
                        // spaces passes this check and is saved.
                        if (commTxt.getText().toString().matches("")){
                            Configs.simpleAlert("You must type something!", Comments.this);
                        }else{
                            Configs.showPD("Please wait..", Comments.this);

                            final ParseObject commObj = new ParseObject(Configs.COMMENTS_CLASS_NAME);
                            ParseUser currentUser = ParseUser.getCurrentUser();
                            // The comment points at both the current user and the item, and starts
                            // unreported so the query's reported-false filter returns it.
                            commObj.put(Configs.COMMENTS_USER_POINTER, currentUser);
                            commObj.put(Configs.COMMENTS_BBA_POINTER, newsObj);
                            commObj.put(Configs.COMMENTS_COMMENT, commTxt.getText().toString());
                            commObj.put(Configs.COMMENTS_IS_REPORTED, false);
                            commObj.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e == null) {
                                        Configs.hidePD();
                                        dismissKeyboard();
                                        // The saved comment goes to index 0 to keep the
                                        // newest-first order without querying again; this relies
                                        // on a query having already filled commentsArray.
                                        commentsArray.add(0, commObj);
                                        // invalidateViews redraws the visible rows from
                                        // commentsArray, which the adapter reads directly.
                                        commentsListView.invalidateViews();
                                        commentsListView.refreshDrawableState();
                                    } else {
                                        Configs.simpleAlert(e.getMessage(), Comments.this);
                                        Configs.hidePD();
                                    }
                                }
                            });

                        }
                    }
                });

                Button reloadButt=(Button)findViewById(R.id.cRefreshButt);
                reloadButt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissKeyboard();
                        // dismissKeyboard also clears the text field, so a refresh discards any
                        // unsent comment text.
                        queryComments();
                    }
                });

            }
        });

        final Button backButt=(Button)findViewById(R.id.cBackButt);
        backButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Each call replaces commentsArray and installs a new adapter and item listener; the progress
     * dialog is hidden on success and on failure.
     */
    void queryComments(){
        Configs.showPD("Please wait..", Comments.this);
        ParseQuery commentsQuery = ParseQuery.getQuery(Configs.COMMENTS_CLASS_NAME);
        // Only comments that point at this item and are not reported are returned, newest first by
        // creation time.
        commentsQuery.whereEqualTo(Configs.COMMENTS_BBA_POINTER, newsObj);
        commentsQuery.whereEqualTo(Configs.COMMENTS_IS_REPORTED, false);
        commentsQuery.orderByDescending(Configs.COMMENTS_CREATED_AT);
        commentsQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> comments, ParseException e) {
                if (e==null){
                    commentsArray = comments;
                    Configs.hidePD();
                    // A new adapter is set on every load, which also returns the list to its first
                    // row.
                    commentsListView.setAdapter(new ListAdapter(Comments.this, commentsArray));

                    commentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                            // The comment is taken when the dialog opens and later removed from
                            // commentsArray by identity, so rows added or reloaded meanwhile don't
                            // shift it.
                            final ParseObject commObj=commentsArray.get(position);
                            AlertDialog.Builder builder = new AlertDialog.Builder(Comments.this);
                            // Add the buttons
                            builder.setMessage("Select option")
                                    .setTitle(R.string.app_name)
                                    .setPositiveButton("Report offensive comment", new DialogInterface.OnClickListener() {
                                // The report saves the flag first; only after a successful save is
                                // the row dropped locally, matching what the reported-false query
                                // would now return.
                                public void onClick(DialogInterface dialog, int id) {
                                    Comments.this.dismissKeyboard();
                                    Configs.showPD("Please wait..", Comments.this);
                                    commObj.put(Configs.COMMENTS_IS_REPORTED, true);
                                    commObj.saveInBackground(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            Configs.hidePD();
                                            if (e != null) {
                                                Configs.simpleAlert(e.getMessage(), Comments.this);
                                                return;
                                            }
                                            Configs.simpleAlert("Thanks for reporting this comment.", Comments.this);
                                            commentsArray.remove(commObj);
                                            commentsListView.invalidateViews();
                                            commentsListView.refreshDrawableState();
                                        }
                                    });
                                }
                            }).setNegativeButton("Delete comment", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Comments.this.dismissKeyboard();
                                    final ParseUser currUser = ParseUser.getCurrentUser();
                                    // The author is fetched before deleting because ownership is
                                    // decided from the author's object id.
                                    commObj.getParseObject(Configs.COMMENTS_USER_POINTER).fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                                        @Override
                                        public void done(ParseObject object, ParseException e) {
                                            if (e != null) {
                                                Configs.simpleAlert(e.getMessage(), Comments.this);
                                                return;
                                            }
                                            // matches treats the current user's id as a pattern;
                                            // an id of only letters and digits matches only
                                            // itself, so this is an exact-id comparison.
                                            if (!object.getObjectId().matches(currUser.getObjectId())){
                                                Configs.simpleAlert("You can only delete your own comments!", Comments.this);
                                            }else{
                                                commObj.deleteInBackground(new DeleteCallback() {
                                                    @Override
                                                    public void done(ParseException e) {
                                                        if (e==null){
                                                            Configs.simpleAlert("Your comment has been removed!", Comments.this);
                                                            // The row is removed locally only when the delete
                                                            // succeeds; on failure the list is left unchanged
                                                            // and the error is shown.
                                                            commentsArray.remove(commObj);
                                                            commentsListView.invalidateViews();
                                                            commentsListView.refreshDrawableState();
                                                        } else {
                                                            Configs.simpleAlert(e.getMessage(), Comments.this);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }).setNeutralButton("Cancel", null).setIcon(R.drawable.logo);

                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    });
                }else{
                    Configs.hidePD();
                    Configs.simpleAlert(e.getMessage(), Comments.this);
                }
            }
        });
    }

    /**
     * Hides the soft keyboard for the comment field and also empties that field, so every caller
     * gets both effects.
     */
    void dismissKeyboard(){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commTxt.getWindowToken(), 0);
        commTxt.setText("");
    }

    // Reads the activity's commentsArray directly; the list argument is not kept
    class ListAdapter extends BaseAdapter {
        private Context context;

        public ListAdapter(Context mContext, List<ParseObject> postsArray) {
            context = mContext;
        }

        @Override
        public int getCount() {
            // commentsArray is non-null here because this adapter is only set after a successful
            // query.
            return commentsArray.size();
        }

        @Override
        public Object getItem(int i) {
            return commentsArray.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids shift when a row is inserted at 0 or removed.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null){
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, so the layout's root params are not applied; recycled
                // views skip inflation and are rebound below.
                view = inflater.inflate(R.layout.cell_comment, null);
            }

            final ParseObject cObj=commentsArray.get(i);
            final View finalCell=view;
            // The cell's text is set only after the author has been fetched, so a recycled cell
            // shows its previous comment until then. The cell's tag names the comment it shows
            // now, so a late callback for an earlier comment does nothing, and an author that
            // can't be fetched leaves the name and avatar out.
            finalCell.setTag(cObj);
            cObj.getParseObject(Configs.COMMENTS_USER_POINTER).fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (finalCell.getTag() != cObj) return;
                    TextView usernameTxt=(TextView)finalCell.findViewById(R.id.ccUsernameTxt);
                    usernameTxt.setTypeface(Configs.titSemibold);
                    // A missing author gives null text, which the TextView shows as empty.
                    usernameTxt.setText(object != null ? object.getString(Configs.USER_USERNAME) : null);

                    TextView dateTxt=(TextView)finalCell.findViewById(R.id.ccDateTxt);
                    dateTxt.setTypeface(Configs.titLight);
                    dateTxt.setText(Configs.timeAgoSinceDate(cObj.getCreatedAt()));

                    TextView commTxt=(TextView)finalCell.findViewById(R.id.ccCommTxt);
                    commTxt.setTypeface(Configs.titRegular);
                    commTxt.setText(cObj.getString(Configs.COMMENTS_COMMENT));

                    final ImageView anImage = (ImageView)finalCell.findViewById(R.id.ccAvatarImg);
                    // The logo shows until the author's avatar has downloaded, and stays when the
                    // author has none.
                    anImage.setImageResource(R.drawable.logo);
                    ParseFile avFile = object != null ? object.getParseFile(Configs.USER_AVATAR) : null;
                    if(avFile != null) {
                        avFile.getDataInBackground(new GetDataCallback() {
                            public void done(byte[] data, ParseException e) {
                                if (e == null && finalCell.getTag() == cObj) {
                                    Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                                    if (bmp!=null) {
                                        anImage.setImageBitmap(bmp);
                                    }
                                }
                            }
                        });
                    }
                }
            });

            // Returned at once, before the author fetch completes and fills the cell.
            return view;
        }
    }
}
