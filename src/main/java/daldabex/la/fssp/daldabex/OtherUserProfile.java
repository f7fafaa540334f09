/*
 * Shows another user's profile: their username, a pull-to-refresh list of the stories they
 * created, and a report action. onCreate fetches the user named by the userID extra; once that
 * succeeds, it sets the name, runs queryStories and wires the report button. queryStories loads
 * the user's stories newest first and hands them to reloadListView, which builds a fresh adapter
 * over the storiesArray field. The shared flag Configs.mustRefresh links screens: a report sets
 * it, and onStart reloads and then clears it.
 */
package daldabex.la.fssp.daldabex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class OtherUserProfile extends AppCompatActivity  implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * Built from the id alone in onCreate; the stories query and the report handler both match
     * records against it as a pointer.
     */
    ParseUser userObj;
    /**
     * Replaced wholesale by each successful query; the adapter reads this field directly.
     */
    List<ParseObject> storiesArray;
    ListView storiesListView;
    SwipeRefreshLayout refreshControl;

    @Override
    protected void onStart(){
        super.onStart();
        // Runs on every start, including the first one right after onCreate, so a raised flag
        // triggers a reload here as well as the one onCreate starts after the fetch; the flag is
        // cleared so later starts do not reload again.
        if(Configs.mustRefresh){
            queryStories();
            Configs.mustRefresh=false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_user_profile);

        getSupportActionBar().hide();

        storiesListView=(ListView)findViewById(R.id.oupStoriesListView);
        refreshControl=(SwipeRefreshLayout)findViewById(R.id.swiperefresh);
        refreshControl.setOnRefreshListener(this);

        // The userID extra is required; without it the lookup fails before any fetch starts.
        Bundle bundle = getIntent().getExtras();
        String objectID=bundle.getString("userID");

        // _User is Parse's built-in user class; createWithoutData gives an object carrying only
        // the id until the fetch fills it.
        userObj= (ParseUser)ParseUser.createWithoutData("_User", objectID);
        // The user's data loads in the background. If the fetch fails, its error is shown, the
        // name, stories and report handler are left unset and only back works.
        userObj.fetchIfNeededInBackground(new GetCallback<ParseUser>() {
            @Override
            public void done(ParseUser object, ParseException e) {
                if (e != null) {
                    Configs.simpleAlert(e.getMessage(), OtherUserProfile.this);
                    return;
                }
                TextView usernameTxt=(TextView)findViewById(R.id.oupUsernameTxt);
                usernameTxt.setTypeface(Configs.osSemibold);
                usernameTxt.setText(userObj.getString(Configs.USER_USERNAME));

                // The first stories load starts here, after the user data has arrived.
                queryStories();

                Button reportUserButt=(Button)findViewById(R.id.oupReportUserButt);
                reportUserButt.setOnClickListener( new View.OnClickListener(){
                    public void onClick(View v) {
                        // Reporting asks for confirmation first; Cancel closes the dialog with
                        // nothing sent.
                        AlertDialog.Builder builder = new AlertDialog.Builder(OtherUserProfile.this);
                        builder.setMessage("Are you sure you want to report "+userObj.getString(Configs.USER_USERNAME)+" to the Admin?").setTitle(R.string.app_name);
                        builder.setPositiveButton("Report User",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Configs.showPD("Reporting...",OtherUserProfile.this);
                                final ParseUser currUser= ParseUser.getCurrentUser();
                                // The server function reportUser is called with the reported
                                // user's id and a fixed report message.
                                HashMap<String, Object> params = new HashMap<String, Object>();
                                params.put("userId", userObj.getObjectId());
                                params.put("reportMessage", "Offensive/inappropriate User");
                                ParseCloud.callFunctionInBackground("reportUser", params, new FunctionCallback<ParseUser>() {
                                    public void done(ParseUser userReported, ParseException e) {
                                        if(e==null){
                                            Configs.hidePD();
                                            // Raising the flag makes the next onStart of any
                                            // screen that checks it reload its data, this one
                                            // included.
                                            Configs.mustRefresh=true;
                                            Configs.simpleAlert("Thanks for reporting this user.",OtherUserProfile.this);

                                            // After the report succeeds, each story of the
                                            // reported user gets the current user's id appended to
                                            // its reportedBy list and is saved in the background.
                                            // The id is appended as is, so reporting twice adds it
                                            // twice.
                                            ParseQuery<ParseObject> prqQuery=ParseQuery.getQuery(Configs.PRQ_CLASS_NAME);
                                            prqQuery.whereEqualTo(Configs.PRQ_USER_POINTER, userObj);
                                            prqQuery.findInBackground(new FindCallback<ParseObject>() {
                                                @Override
                                                public void done(List<ParseObject> objects, ParseException e) {
                                                    if(e==null){
                                                        for(int i=0;i<objects.size();i++){
                                                            ParseObject thePRQ=objects.get(i);
                                                            List<String> reportedByArray=thePRQ.getList(Configs.PRQ_REPORTED_BY);
                                                            reportedByArray.add(currUser.getObjectId());
                                                            thePRQ.put(Configs.PRQ_REPORTED_BY,reportedByArray);
                                                            thePRQ.saveInBackground();
                                                        }

                                                        // The prayers query starts only after the stories
                                                        // query succeeds, and it marks each of that user's
                                                        // prayers the same way. Errors in either follow-up
                                                        // query are not shown.
                                                        ParseQuery<ParseObject> prayerQuery=ParseQuery.getQuery(Configs.PRAYERS_CLASS_NAME);
                                                        prayerQuery.whereEqualTo(Configs.PRAYERS_USER_POINTER, userObj);
                                                        prayerQuery.findInBackground(new FindCallback<ParseObject>() {
                                                            @Override
                                                            public void done(List<ParseObject> objects, ParseException e) {
                                                                if(e==null){
                                                                    for(int i=0;i<objects.size();i++){
                                                                        ParseObject theP=objects.get(i);
                                                                        List<String> reportedByArray=theP.getList(Configs.PRAYERS_REPORTED_BY);
                                                                        reportedByArray.add(currUser.getObjectId());
                                                                        theP.put(Configs.PRAYERS_REPORTED_BY,reportedByArray);
                                                                        theP.saveInBackground();
                                                                    }
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        }else{
                                            // On failure, the progress dialog is closed and the
                                            // server's message is shown; no records are marked.
                                            Configs.hidePD();
                                            Configs.simpleAlert(e.getMessage(),OtherUserProfile.this);
                                        }
                                    }
                                });
                            }
                        });
                        builder.setNegativeButton("Cancel",null);
                        builder.setIcon(R.drawable.logo);
                        builder.create().show();
                    }
                });
            }
        });

        Button backButt=(Button)findViewById(R.id.oupBackButt);
        backButt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OtherUserProfile.this.finish();
            }
        });
    }

    void queryStories(){
        // Shows a blocking progress dialog; both branches of the callback hide it.
        Configs.showPD("Please wait...",this);
        ParseQuery<ParseObject> theQuery = ParseQuery.getQuery(Configs.PRQ_CLASS_NAME);
        theQuery.whereEqualTo(Configs.PRQ_USER_POINTER,userObj);
        // Newest first, ordered by the field named in Configs.PRQ_CREATED_AT.
        theQuery.orderByDescending(Configs.PRQ_CREATED_AT);
        theQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(final List<ParseObject> resitems, ParseException e) {
                if (e == null){
                    Configs.hidePD();
                    // A new adapter is set on every successful load, so the list is rebuilt from
                    // scratch each time.
                    storiesArray=resitems;
                    reloadListView();
                }else{
                    Configs.hidePD();
                    Configs.simpleAlert(e.getMessage(),OtherUserProfile.this);
                }
            }
        });
    }

    void reloadListView(){
        // Declared inside the method and rebuilt on every reload; the constructor stores only the
        // context, and the rows read the activity's storiesArray field.
        class ListAdapter extends BaseAdapter {
            private Context context;
            public ListAdapter(Context context, List<ParseObject> storiesArray){
                this.context = context;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // Rows are inflated once and then recycled; inflating with no parent means the
                    // root's layout parameters from the XML are not applied.
                    convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cell_story, null);
                }
                final ParseObject sObj=storiesArray.get(position);

                TextView titleTxt=(TextView)convertView.findViewById(R.id.csTitleTxt);
                titleTxt.setTypeface(Configs.osBold);
                titleTxt.setText(sObj.getString(Configs.PRQ_TITLE));

                Button createdDateButt=(Button)convertView.findViewById(R.id.csCreatedByDateButt);
                createdDateButt.setTypeface(Configs.osSemibold);
                Date theDate = sObj.getCreatedAt();
                DateFormat dateFormat=new SimpleDateFormat("MMM dd yyyy");
                String fDate=dateFormat.format(theDate);
                createdDateButt.setText("created on "+fDate);

                TextView previewTxt=(TextView)convertView.findViewById(R.id.csPreviewTxt);
                previewTxt.setTypeface(Configs.osRegular);
                previewTxt.setText(sObj.getString(Configs.PRQ_PARAGRAPH));

                ImageView featuredImage=(ImageView)convertView.findViewById(R.id.csFeaturedImage);
                // Visibility is set both ways because recycled rows keep the last value; INVISIBLE
                // keeps the badge's space so rows line up.
                if(sObj.getBoolean(Configs.PRQ_IS_FEATURED)){
                    featuredImage.setVisibility(View.VISIBLE);
                }else{
                    featuredImage.setVisibility(View.INVISIBLE);
                }

                // getInt returns 0 when the field is missing, so stories without likes or prayers
                // show the helper's text for 0.
                int theLikes=sObj.getInt(Configs.PRQ_LIKES);
                TextView likesNumTxt=(TextView)convertView.findViewById(R.id.csLikesTxt);
                likesNumTxt.setTypeface(Configs.osRegular);
                likesNumTxt.setText(Configs.roundThousandsIntoK(theLikes));

                int thePrayers=sObj.getInt(Configs.PRQ_PRAYERS);
                TextView prayersNumTxt=(TextView)convertView.findViewById(R.id.csParagraphsTxt);
                prayersNumTxt.setTypeface(Configs.osRegular);
                prayersNumTxt.setText(Configs.roundThousandsIntoK(thePrayers));

                // Only the preview text opens StoryDetails, passing the story id under objectID.
                // The listener is replaced on every bind, so a recycled row opens its current
                // story.
                previewTxt.setOnClickListener( new View.OnClickListener(){
                    public void onClick(View v) {
                        Intent intent=new Intent(OtherUserProfile.this, StoryDetails.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("objectID",sObj.getObjectId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });

                return convertView;
            }

            @Override
            public int getCount() {
                return storiesArray.size();
            }

            @Override
            public Object getItem(int pos) {
                return storiesArray.get(pos);
            }

            @Override
            public long getItemId(int pos) {
                // Positions serve as ids, so ids are not stable across reloads.
                return pos;
            }
        }
        ListAdapter adapter = new ListAdapter(this,storiesArray);
        storiesListView.setAdapter(adapter);
    }

    @Override
    public void onRefresh(){
        queryStories();
        refreshControl.setRefreshing(false);
    }
}
