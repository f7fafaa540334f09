/*
 * Shows one story record from the Parse backend and the paragraph records that point at it, and
 * lets the user like, report and share the story and like, report or delete paragraphs. onCreate
 * turns the "objectID" extra into the storyObj pointer and fetches it. On success it queries
 * paragraphs and, after the author also loads, fills the header views and wires the like and
 * report buttons. queryParagraphs stores results in paragraphsArray, and reloadListView builds an
 * adapter that reads that field directly. Rows fetch their authors one by one, and several
 * handlers set the static Configs.mustRefresh flag that onStart checks to requery.
 */
package daldabex.la.fssp.daldabex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class StoryDetails extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Built at field initialisation with this activity; only the share handler uses it, to check
     * and request write-storage permission.
     */
    MarshMallowPermission mmp = new MarshMallowPermission(this);
    /**
     * Set once in onCreate to a pointer holding only the object id; its fields become readable
     * after the fetch callback succeeds, and every handler in this class reads and saves through
     * this one instance.
     */
    ParseObject storyObj;
    Button writeButt;
    /**
     * Stays null until the first successful paragraph query; the adapter's count and rows come
     * from this field, so removing items from it and invalidating the list view changes what is
     * shown.
     */
    List<ParseObject> paragraphsArray;
    ListView paragraphsListView;

    /**
     * Its pull gesture calls onRefresh, which reruns the paragraph query.
     */
    SwipeRefreshLayout refreshControl;

    /**
     * Runs after onCreate and again whenever the activity returns to the foreground, for example
     * after WriteParagraph closes; the paragraphs are reloaded only if the shared flag was set,
     * and the flag is cleared right after the query is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //try to load data again
        if (Configs.mustRefresh == true) {
            this.queryParagraphs();
            Configs.mustRefresh = false;
        }
    }

    /**
     * Wires every view and starts the chain: fetch the story, then query its paragraphs and fetch
     * its author, then fill the header and attach handlers that need those objects.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any findViewById call, since all view lookups below search this layout.
        setContentView(R.layout.story_details);

        //hide ActionBar
        getSupportActionBar().hide();

        //get UI elements
        writeButt = (Button) findViewById(R.id.sdWriteParagraphButt);
        // Rows are supplied later by reloadListView, once queryParagraphs returns.
        paragraphsListView = (ListView) findViewById(R.id.sdParagraphsListView);

        //listen for refresh events
        refreshControl = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        // This activity implements the listener, so a pull gesture calls onRefresh.
        refreshControl.setOnRefreshListener(this);

        //retrieve Bundle params
        Bundle receivingbundle = this.getIntent().getExtras();
        // The caller must pass the story's id under "objectID"; the same key is passed on to
        // WriteParagraph from the write button.
        final String objectID = receivingbundle.getString("objectID");


        //create pointer to current prayer request to display
        storyObj = ParseObject.createWithoutData(Configs.PRQ_CLASS_NAME, objectID);

        //fetch Story object from server in the background; a failed fetch shows its error
        storyObj.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e != null) {
                    // On failure nothing is filled in and no like, report or share handler is
                    // attached, because all of them are set up later in this callback.
                    Configs.simpleAlert(e.getMessage(), StoryDetails.this);
                    return;
                }

                // Paragraphs are requested only after the story fetch has succeeded, in parallel
                // with the author fetch below.
                queryParagraphs();

                // Captured once here and used by the like and report handlers set up inside the
                // author callback.
                final ParseUser currUser = ParseUser.getCurrentUser();

                //get the Story's author
                ParseObject mainAuthorPointer = storyObj.getParseObject(Configs.PRQ_USER_POINTER);

                //populate UI elements
                mainAuthorPointer.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                    // Header fields are filled only inside this second callback, so story text and
                    // author name appear together; if the author fetch fails, the like and report
                    // buttons stay without handlers.
                    @Override
                    public void done(final ParseObject userPointer, ParseException e) {
                        if (e != null) {
                            Configs.simpleAlert(e.getMessage(), StoryDetails.this);
                            return;
                        }

                        //prayer request title
                        TextView titleTxt = (TextView) findViewById(R.id.sdTitleTxt);
                        // Configs.osBold and the other Configs typefaces are shared static fields
                        // set outside this class.
                        titleTxt.setTypeface(Configs.osBold);
                        titleTxt.setText(storyObj.getString(Configs.PRQ_TITLE));

                        //prayer request author & created date
                        Button createdByButt = (Button) findViewById(R.id.sdCreatedByDateButt);
                        createdByButt.setTypeface(Configs.osSemibold);
                        // getCreatedAt is available because the story was fetched from the server
                        // first.
                        Date createdDate = storyObj.getCreatedAt();
                        // Pattern gives an abbreviated month name, two-digit day and four-digit
                        // year, formatted in the device's default locale.
                        DateFormat long_df = new SimpleDateFormat("MMM dd yyyy");
                        String prettyDate = long_df.format(createdDate);


                        //if prayer request was created by logged user
                        if (userPointer.getObjectId().matches(currUser.getObjectId())) {
                            createdByButt.setText("created by YOU | " + prettyDate);
                        }
                        else{
                            // Other authors are shown by username read from the fetched author
                            // object.
                            createdByButt.setText("created by @ "+ userPointer.getString(Configs.USER_USERNAME)+" | "+ prettyDate);
                        }

                        //first paragraph
                        TextView firstParagraphTxt = (TextView) findViewById(R.id.sdFirstParagraphTxt);
                        firstParagraphTxt.setTypeface(Configs.osRegular);
                        firstParagraphTxt.setText(storyObj.getString(Configs.PRQ_PARAGRAPH));

                        //featured image
                        ImageView featuredImv = (ImageView) findViewById(R.id.sdFeaturedImage);
                        // Only a true value shows the featured badge; any other value keeps its
                        // layout space but hides it.
                        if (storyObj.getBoolean(Configs.PRQ_IS_FEATURED) ==true){
                            featuredImv.setVisibility(View.VISIBLE);
                        }
                        else{
                            featuredImv.setVisibility(View.INVISIBLE);
                        }

                        //prayer request likes & 'other paragraphs' count
                        int storyLikes= storyObj.getInt(Configs.PRQ_LIKES);
                        // Declared final so the like handler below can update the shown count
                        // after each tap.
                        final TextView likesTxt = (TextView) findViewById(R.id.sdLikesTxt);
                        likesTxt.setTypeface(Configs.osRegular);
                        // The count comes from the story's stored likes field, not from the length
                        // of the likedBy list.
                        likesTxt.setText(Configs.roundThousandsIntoK(storyLikes));

                        //prayers
                        int paragraphs= storyObj.getInt(Configs.PRQ_PRAYERS);
                        TextView paragraphsTxt = (TextView) findViewById(R.id.sdParagraphsTxt);
                        paragraphsTxt.setTypeface(Configs.osRegular);
                        paragraphsTxt.setText(Configs.roundThousandsIntoK(paragraphs));

                        //display like button depending on user preferences (already liked prq or not)
                        final Button likeButt = (Button) findViewById(R.id.sdLikeStoryButt);
                        // This list instance is captured by the like handler, which edits it and
                        // puts it back, so repeated taps in this screen toggle against the updated
                        // list rather than the value first loaded.
                        final List likedBy = storyObj.getList(Configs.PRQ_LIKED_BY);
                        // Picks the icon from whether the current user's id is already in the
                        // story's likedBy list.
                        if (likedBy.contains(currUser.getObjectId())){
                            likeButt.setBackgroundResource(R.drawable.liked_butt_white);
                        }
                        else{
                            likeButt.setBackgroundResource(R.drawable.like_butt_white);
                        }

                        //like butt tap
                        likeButt.setOnClickListener(new View.OnClickListener() {
                            // Toggles the like: the list and counter change locally first, then a
                            // background save runs with no callback, so the icon and count update
                            // at once and a failed save is not reported.
                            @Override
                            public void onClick(View v) {

                                //if user has already liked prayer reqeust - unlike story
                                if (likedBy.contains(currUser.getObjectId())){

                                    //remove user-objectID from ParseArray field
                                    likedBy.remove(currUser.getObjectId());
                                    // put replaces the whole array field with the edited list
                                    // before saving.
                                    storyObj.put(Configs.PRQ_LIKED_BY, likedBy);

                                    //decrease likes in the prq pointer
                                    storyObj.increment(Configs.PRQ_LIKES,-1);

                                    //save Parse objects
                                    storyObj.saveInBackground();

                                    //set thumbnail image
                                    likeButt.setBackgroundResource(R.drawable.like_butt_white);
                                    // Tells screens that check this shared flag, including this
                                    // activity's onStart, to reload their data.
                                    Configs.mustRefresh = true;

                                    //update likes in UI
                                    int storyLikes =storyObj.getInt(Configs.PRQ_LIKES);
                                    likesTxt.setText(Configs.roundThousandsIntoK(storyLikes));


                                }
                                //user has not liked it yet
                                else{

                                    //add user-objectID to ParseArray in prq pointer
                                    likedBy.add(currUser.getObjectId());
                                    // Adds the id to the same captured list, so the next tap sees
                                    // it and takes the unlike branch.
                                    storyObj.put(Configs.PRQ_LIKED_BY, likedBy);

                                    //increase likes in the prq pointer
                                    storyObj.increment(Configs.PRQ_LIKES,1);

                                    //save Parse objects
                                    storyObj.saveInBackground();

                                    //set thumbnail image
                                    likeButt.setBackgroundResource(R.drawable.liked_butt_white);
                                    Configs.mustRefresh = true;

                                    //update likes in UI
                                    int storyLikes =storyObj.getInt(Configs.PRQ_LIKES);
                                    likesTxt.setText(Configs.roundThousandsIntoK(storyLikes));

                                    //send Push notification to Author
                                    final String pushMesg = currUser.getString(Configs.USER_USERNAME) + " is praying for your Prayer Request: " +storyObj.getString(Configs.PRQ_TITLE);

                                    // The "pushAndroid" cloud function receives the author's
                                    // object id under "someKey" and the text under "data"; its
                                    // result is only logged on success and failures are ignored.
                                    HashMap<String, String> push_params = new HashMap<>();
                                    push_params.put("someKey", userPointer.getObjectId());
                                    push_params.put("data", pushMesg);
                                    ParseCloud.callFunctionInBackground("pushAndroid", push_params, new FunctionCallback<String>() {
                                        @Override
                                        public void done(String object, ParseException e) {
                                            if (e == null) {
                                                Log.i("log-", "PUSH SENT TO: " + userPointer.getString(Configs.USER_USERNAME)+"\n"+ "MESSAGE: " + pushMesg);
                                            }
                                        }
                                    });

                                }
                            }
                        });

                        //report story butt tap
                        Button reportStoryButt = (Button) findViewById(R.id.sdReportStoryButt);
                        reportStoryButt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The dialog offers report or cancel; Cancel passes a null
                                // listener, which just closes it.
                                AlertDialog.Builder builder = new AlertDialog.Builder(StoryDetails.this);

                                // Add the buttons
                                builder.setMessage("Are you sure you want to report this Prayer Request to the Admin?")
                                        .setTitle(R.string.app_name)
                                        .setPositiveButton("Report Prayer Request", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                //add current user-objectId to report list to ParseObject field
                                                List reportedByArray = storyObj.getList(Configs.PRQ_REPORTED_BY);
                                                reportedByArray.add(currUser.getObjectId());
                                                storyObj.put(Configs.PRQ_REPORTED_BY, reportedByArray);
                                                storyObj.saveInBackground(new SaveCallback() {
                                                    @Override
                                                    public void done(ParseException e) {
                                                        if (e == null){

                                                            // The thank-you alert and the refresh flag happen
                                                            // only after the save succeeds; a failed save shows
                                                            // nothing.
                                                            Configs.simpleAlert("Thanks for reporting this Prayer Request.", StoryDetails.this);

                                                            Configs.mustRefresh = true;
                                                        }
                                                    }
                                                });
                                            }
                                        })
                                        .setIcon(R.drawable.logo)
                                        .setNegativeButton("Cancel", null);

                                // Create the AlertDialog
                                AlertDialog dialog = builder.create();
                                dialog.show();


                            }
                        });

                    }
                });

                //share story
                Button shareButt = (Button) findViewById(R.id.sdShareButt);
                // Set up in the story callback but outside the author fetch, so sharing still
                // works if only the author fetch fails.
                shareButt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //check permissions for WRITE_EXTERNAL_STORAGE
                        if (!mmp.checkPermissionForWriteExternalStorage()){

                            //ask for permission
                            mmp.requestPermissionForWriteExternalStorage();

                        }
                        else{

                            //share
                            Bitmap icon = BitmapFactory.decodeResource(getResources(),R.drawable.logo);
                            Uri bmpUri = Configs.getImageUri(StoryDetails.this, icon);


                            // ACTION_SEND with an image type lets the chooser list apps that
                            // accept an image stream plus text.
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("image/jpeg");
                            share.putExtra(Intent.EXTRA_STREAM, bmpUri);
                            share.putExtra(Intent.EXTRA_TEXT, "Check out '"+storyObj.getString(Configs.PRQ_TITLE) + "' on #" + getString(R.string.app_name));
                            // The chooser shows every app that can handle the intent, even when
                            // one is set as a default.
                            startActivity(Intent.createChooser(share, "Share on..."));

                        }

                    }
                });

            }
        });

        //write butt thumbnail
        writeButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the paragraph editor for this story; when that screen finishes, onStart
                // runs again here.
                Intent paragraphIntent = new Intent(StoryDetails.this, WriteParagraph.class);

                //send parse data to process
                Bundle bundle = new Bundle();
                // Uses the same "objectID" key this activity reads in onCreate.
                bundle.putString("objectID", storyObj.getObjectId());

                //add the bundle to the intent
                paragraphIntent.putExtras(bundle);

                startActivity(paragraphIntent);

            }
        });

        //back butt thumbnail
        Button backButt = (Button) findViewById(R.id.sdBackButt);
        backButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closes this screen and returns to whatever activity launched it.
                finish();

            }
        });
    }

    //MARK: Helpers

    void queryParagraphs(){

        //show progress dialog
        Configs.showPD("Please wait...", StoryDetails.this);

        // queryParagraphs reads the logged-in user without checking it, so a user must be logged
        // in before it runs.
        ParseUser currUser = ParseUser.getCurrentUser();

        //find prayers that the current user has not reported
        List permittedRequestUsers = new ArrayList();
        // A one-item list, because whereNotContainedIn takes a collection of values to exclude.
        permittedRequestUsers.add(currUser.getObjectId());

        //construct the query
        ParseQuery<ParseObject> findParagraphs = ParseQuery.getQuery(Configs.PRAYERS_CLASS_NAME);
        // Matches paragraphs whose story pointer equals this story; only the pointer's id is
        // needed, so this works before the story fetch completes, as on the first onStart.
        findParagraphs.whereEqualTo(Configs.PRAYERS_STORY_POINTER, storyObj);
        findParagraphs.whereNotContainedIn(Configs.PRAYERS_REPORTED_BY, permittedRequestUsers);
        // Oldest paragraphs come first, so the list reads in writing order.
        findParagraphs.orderByAscending(Configs.PRAYERS_CREATED_AT);

        //start the query
        findParagraphs.findInBackground(new FindCallback<ParseObject>() {
            // The progress dialog is hidden on both branches so it cannot stay on screen after a
            // failure.
            public void done(List<ParseObject> paragraphs, ParseException e) {
                if (e == null) {

                    //hide PD
                    Configs.hidePD();

                    // Replaces the whole list; reloadListView then builds a new adapter over it.
                    paragraphsArray = paragraphs;

                    //reload listView
                    reloadListView();

                } else {

                    //hide PD
                    Configs.hidePD();

                    // On failure paragraphsArray keeps its previous contents and the list is not
                    // rebuilt.
                    Configs.simpleAlert(e.getMessage(), StoryDetails.this);

                }
            }
        });

    }


    /**
     * Defines a local adapter class and attaches a fresh instance each time it is called, so the
     * list restarts from the current paragraphsArray.
     */
    void reloadListView(){

        // Keeps only the context from its constructor; count and items are always read from the
        // activity's paragraphsArray field at the moment the list asks.
        class ListAdapter extends BaseAdapter {

            private Context context;

            public ListAdapter(Context context, List<ParseObject> paragraphs) {

                this.context = context;

            }

            @Override
            public int getCount() {

                // The list calls this again after invalidateViews, so removals from
                // paragraphsArray shrink the visible rows.
                return paragraphsArray.size();
            }

            @Override
            public Object getItem(int position) {

                // Returns the ParseObject at that index of the current list.
                return paragraphsArray.get(position);
            }

            @Override
            public long getItemId(int position) {

                // Row ids are positions, so they shift when an earlier paragraph is removed.
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                // Reuses a recycled row view when one is given and inflates a new one only when
                // needed.
                if (convertView==null){
                    LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = layoutInflater.inflate(R.layout.cell_paragraph, null);
                }

                // Final copy so the asynchronous callbacks below can reach this row view.
                final View finalCell = convertView;

                //get a copy
                final ParseObject pObj = paragraphsArray.get(position);

                // Current user is read once per row and used for icons, ownership checks, likes
                // and reports.
                final ParseUser currUser = ParseUser.getCurrentUser();

                ParseObject userPointer = pObj.getParseObject(Configs.PRAYERS_USER_POINTER);

                //the cell's tag names the prayer it shows now,
                //so a late callback for an earlier prayer does nothing
                finalCell.setTag(pObj);
                // Row contents are filled only when the author fetch returns; fetchIfNeeded skips
                // the network when the author object already has data.
                userPointer.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(final ParseObject userPointer, ParseException e) {
                        // The check uses object identity, so a recycled view now tagged with
                        // another paragraph object, even one for the same row after a requery, is
                        // left alone.
                        if (finalCell.getTag() != pObj) return;

                        if (e == null){

                            //paragraph
                            TextView paragraphTxt = (TextView) finalCell.findViewById(R.id.cpParagraphTxt);
                            paragraphTxt.setTypeface(Configs.osRegular);
                            // Paragraph text is set only on success; a failed author fetch leaves
                            // the row as inflated or as last recycled.
                            paragraphTxt.setText(pObj.getString(Configs.PRAYERS_PARAGRAPH));

                            //paragraph createdDate & author
                            Button createdByButt = (Button) finalCell.findViewById(R.id.cpCreatedByDateButt);
                            createdByButt.setTypeface(Configs.osItalic);
                            Date createdDate = pObj.getCreatedAt();
                            DateFormat long_df = new SimpleDateFormat("MMM dd yyyy");
                            String prettyDate = long_df.format(createdDate);
                            // Shows the author's username and the paragraph's creation date in the
                            // same pattern as the story header.
                            createdByButt.setText("@ "+ userPointer.getString(Configs.USER_USERNAME)+" | "+ prettyDate);

                            //paragraph likes count
                            int likes= pObj.getInt(Configs.PRAYERS_LIKES);
                            final TextView likesTxt = (TextView) finalCell.findViewById(R.id.cpParagraphLikesTxt);
                            likesTxt.setTypeface(Configs.osRegular);
                            // The count comes from the paragraph's stored likes field.
                            likesTxt.setText(Configs.roundThousandsIntoK(likes));

                            //thumbnail image
                            final Button likeButt = (Button) finalCell.findViewById(R.id.cpLikeButt);
                            // Read only to pick the starting icon; the click handler reads the
                            // list again from the object so it sees earlier toggles.
                            List likedBy = pObj.getList(Configs.PRAYERS_LIKED_BY);
                            if (likedBy.contains(currUser.getObjectId())){
                                likeButt.setBackgroundResource(R.drawable.liked_butt);
                            }
                            else{
                                likeButt.setBackgroundResource(R.drawable.like_butt);
                            }

                            //hide write paragraph butt, if user has already written paragraph in prq
                            if (userPointer.getObjectId().matches(currUser.getObjectId())){
                                // Runs as each row's author arrives, so only rows that get drawn
                                // can hide the button; it is shown again only by a successful
                                // delete below.
                                writeButt.setVisibility(View.INVISIBLE);
                            }

                            //view paragraph user profile
                            createdByButt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Opens the author's profile, passing the author's object id
                                    // under "userID".
                                    Intent userIntent = new Intent(StoryDetails.this, OtherUserProfile.class);

                                    //send parse data to process
                                    Bundle bundle = new Bundle();
                                    bundle.putString("userID", userPointer.getObjectId());

                                    //add the bundle to the intent
                                    userIntent.putExtras(bundle);

                                    startActivity(userIntent);

                                }
                            });

                            //like paragraph
                            likeButt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Read fresh on each tap, so the branch follows the latest
                                    // local state of this paragraph.
                                    List likedBy = pObj.getList(Configs.PRAYERS_LIKED_BY);

                                    //current user has already liked paragraph
                                    if (likedBy.contains(currUser.getObjectId())){

                                        //remove user-objectID from ParseArray field
                                        likedBy.remove(currUser.getObjectId());
                                        // put writes the edited list back into the paragraph
                                        // before the background save.
                                        pObj.put(Configs.PRAYERS_LIKED_BY, likedBy);

                                        //decrease likes in the pragraph pointer
                                        pObj.increment(Configs.PRAYERS_LIKES,-1);

                                        //save Parse objects
                                        pObj.saveInBackground();

                                        //set thumbnail image
                                        likeButt.setBackgroundResource(R.drawable.like_butt);
                                        // As with story likes, the local count and icon change at
                                        // once and the save runs without a callback.
                                        Configs.mustRefresh = true;

                                        //update likes in UI
                                        int storyLikes =pObj.getInt(Configs.PRAYERS_LIKES);
                                        likesTxt.setText(Configs.roundThousandsIntoK(storyLikes));

                                    }
                                    //user has not liked it yet
                                    else{

                                        //add user-objectID to ParseArray in peragraph pointer
                                        likedBy.add(currUser.getObjectId());
                                        pObj.put(Configs.PRAYERS_LIKED_BY, likedBy);

                                        //increase likes in the pragraph pointer
                                        pObj.increment(Configs.PRAYERS_LIKES,1);

                                        //save Parse objects
                                        pObj.saveInBackground();

                                        //set thumbnail image
                                        likeButt.setBackgroundResource(R.drawable.liked_butt);
                                        Configs.mustRefresh = true;

                                        //update likes in UI
                                        int storyLikes =pObj.getInt(Configs.PRAYERS_LIKES);
                                        likesTxt.setText(Configs.roundThousandsIntoK(storyLikes));

                                        //send Push notification to Author of paragraph
                                        final String pushMesg = currUser.getString(Configs.USER_USERNAME) + " is grateful for your prayers: " +pObj.getString(Configs.PRAYERS_PARAGRAPH);

                                        HashMap<String, String> push_params = new HashMap<>();
                                        push_params.put("someKey", userPointer.getObjectId());
                                        push_params.put("data", pushMesg);
                                        // Same "pushAndroid" cloud call as for story likes, here
                                        // addressed to the paragraph's author; only success is
                                        // logged.
                                        ParseCloud.callFunctionInBackground("pushAndroid", push_params, new FunctionCallback<String>() {
                                            @Override
                                            public void done(String object, ParseException e) {
                                                if (e == null) {
                                                    Log.i("log-", "PUSH SENT TO: " + userPointer.getString(Configs.USER_USERNAME)+"\n"+ "MESSAGE: " + pushMesg);
                                                }
                                            }
                                        });

                                    }

                                }
                            });

                            //paragraph options (report/delete)
                            Button paragraphOptionsButt = (Button) finalCell.findViewById(R.id.cpParagraphOptionsButt);
                            paragraphOptionsButt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    //options to show in the dialog
                                    final CharSequence[] options;

                                    //if paragraph pointer is not from current user present the pop up menu with only the option of reporting.
                                    if (currUser.getObjectId().matches(userPointer.getObjectId())) {
                                        // Three items only when the current user wrote the
                                        // paragraph; the third item, index 2, is the delete
                                        // option.
                                        options = new CharSequence[]{"Report Prayers","Report @"+ userPointer.getString(Configs.USER_USERNAME),"Delete Prayer"};
                                    }
                                    else{
                                        options = new CharSequence[]{"Report Prayers","Report @"+ userPointer.getString(Configs.USER_USERNAME)};

                                    }

                                    // Item indexes in the handler below match the order of the
                                    // options array.
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(StoryDetails.this);
                                    builder1.setTitle("Select option")
                                            .setIcon(R.drawable.logo)
                                            .setItems(options, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int item) {

                                                    // Index 0 reports the paragraph, 1 reports its
                                                    // author, 2 deletes it and exists only for the
                                                    // author.
                                                    switch (item){

                                                        case 0:{

                                                            // Appends the current user's id to the paragraph's
                                                            // reported-by list; the save runs with no callback.
                                                            List reportedEpArray = pObj.getList(Configs.PRAYERS_REPORTED_BY);
                                                            reportedEpArray.add(currUser.getObjectId());
                                                            pObj.put(Configs.PRAYERS_REPORTED_BY, reportedEpArray);
                                                            pObj.saveInBackground();

                                                            Configs.simpleAlert("Thanks for reporting this prayer. ", StoryDetails.this);

                                                            // The row is removed from the local list at once,
                                                            // without waiting for the save, and invalidateViews
                                                            // redraws the remaining rows from paragraphsArray.
                                                            paragraphsArray.remove(position);
                                                            paragraphsListView.invalidateViews();
                                                            paragraphsListView.refreshDrawableState();

                                                        }
                                                        break;

                                                        case 1:{

                                                            //show progress dialog
                                                            Configs.showPD("Reporting...", StoryDetails.this);

                                                            // The "reportUser" cloud function receives the
                                                            // author's id and a fixed reason text.
                                                            HashMap<String, String> params = new HashMap<String, String>();
                                                            params.put("userId", userPointer.getObjectId());
                                                            params.put("reportMessage", "Offensive/inappropriate User");
                                                            ParseCloud.callFunctionInBackground("reportUser", params, new FunctionCallback<ParseUser>() {
                                                                public void done(ParseUser userRep, ParseException e) {
                                                                    // Follow-up work runs only when the cloud call
                                                                    // succeeds; a failure just hides the progress dialog
                                                                    // with no message.
                                                                    if (e == null) {

                                                                        //hide PD
                                                                        Configs.hidePD();

                                                                        //tell user to refresh User Profile
                                                                        Configs.mustRefresh = true;

                                                                        Configs.simpleAlert("Thanks for reporting this user.", StoryDetails.this);

                                                                        //mark the reported user's prayer requests as reported by current user
                                                                        ParseQuery<ParseObject> noSpamUP = ParseQuery.getQuery(Configs.PRQ_CLASS_NAME);
                                                                        // Finds every story whose user pointer is the
                                                                        // reported author, not only the one on this screen.
                                                                        noSpamUP.whereEqualTo(Configs.PRQ_USER_POINTER, userPointer);
                                                                        noSpamUP.findInBackground(new FindCallback<ParseObject>() {
                                                                            @Override
                                                                            public void done(List<ParseObject> prqsArray, ParseException e) {
                                                                                if (e == null) {
                                                                                    // Each story gets the current user's id appended to
                                                                                    // its reported-by list and is saved on its own with
                                                                                    // no callback.
                                                                                    for (int i = 0; i < prqsArray.size(); i++) {
                                                                                        ParseObject pObjInner = prqsArray.get(i);

                                                                                        List reportedByArray = pObjInner.getList(Configs.PRQ_REPORTED_BY);
                                                                                        reportedByArray.add(currUser.getObjectId());
                                                                                        pObjInner.put(Configs.PRQ_REPORTED_BY, reportedByArray);
                                                                                        pObjInner.saveInBackground();

                                                                                    }

                                                                                    //paragraphs
                                                                                    ParseQuery<ParseObject> fParagraphsQuery = ParseQuery.getQuery(Configs.PRAYERS_CLASS_NAME);
                                                                                    // Runs only after the story query succeeds, and
                                                                                    // marks every paragraph by the same author as
                                                                                    // reported by the current user.
                                                                                    fParagraphsQuery.whereEqualTo(Configs.PRAYERS_USER_POINTER, userPointer);
                                                                                    fParagraphsQuery.findInBackground(new FindCallback<ParseObject>() {
                                                                                        @Override
                                                                                        public void done(List<ParseObject> objects, ParseException e) {
                                                                                            if (e == null){
                                                                                                for (int i = 0; i < objects.size(); i++) {
                                                                                                    ParseObject prayerObj = objects.get(i);

                                                                                                    List reportedByArray = prayerObj.getList(Configs.PRAYERS_REPORTED_BY);
                                                                                                    reportedByArray.add(currUser.getObjectId());
                                                                                                    prayerObj.put(Configs.PRAYERS_REPORTED_BY, reportedByArray);
                                                                                                    // These paragraphs are not removed from the current
                                                                                                    // list; the PRAYERS_REPORTED_BY filter leaves them
                                                                                                    // out on the next queryParagraphs call.
                                                                                                    prayerObj.saveInBackground();

                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    });

                                                                                }
                                                                            }
                                                                        });
                                                                    }
                                                                    else{

                                                                        //hide PD
                                                                        Configs.hidePD();

                                                                        }
                                                                }
                                                            });


                                                        }
                                                        break;

                                                        case 2: {

                                                            //delete Paragraph from Prayer Request
                                                            pObj.deleteInBackground(new DeleteCallback() {
                                                                @Override
                                                                public void done(ParseException e) {
                                                                    // The local list changes only after the server
                                                                    // confirms the delete; on failure nothing happens.
                                                                    if (e == null){

                                                                        // Removes by object rather than by index, so it
                                                                        // finds the right entry even if earlier rows were
                                                                        // removed.
                                                                        paragraphsArray.remove(pObj);
                                                                        paragraphsListView.invalidateViews();
                                                                        paragraphsListView.refreshDrawableState();

                                                                        //the user may write a prayer again
                                                                        writeButt.setVisibility(View.VISIBLE);
                                                                    }
                                                                }
                                                            });
                                                        }

                                                        break;

                                                    }
                                                }
                                            })
                                            .setNegativeButton("Cancel", null);
                                    // Cancel passes a null listener, so it just closes the dialog.
                                    AlertDialog dialog = builder1.create();
                                    dialog.show();

                                }
                            });


                        }
                        else{
                            // Shows the author-fetch error for this row; the row keeps whatever
                            // text its view already had.
                            Configs.simpleAlert(e.getMessage(), StoryDetails.this);
                        }

                    }
                });

                // Returned at once, before the author fetch finishes, so the row is drawn first
                // and filled in later by the callback.
                return convertView;

            }

        }

        // The list argument is not kept; rows are still read from paragraphsArray.
        ListAdapter adapter = new ListAdapter(this, paragraphsArray);
        paragraphsListView.setAdapter(adapter);

    }

    //MARK: Delegate Helpers

    @Override
    public void onRefresh() {

        // queryParagraphs shows its own progress dialog while loading.
        queryParagraphs();

        //Stop refresh animation
        refreshControl.setRefreshing(false);
    }
}
