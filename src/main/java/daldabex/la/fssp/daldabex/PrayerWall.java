package daldabex.la.fssp.daldabex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen that lists prayer request stories, filtered by search keywords and sorted by date or by
 * the featured flag, with a bottom tab bar to the other screens.
 */
public class PrayerWall extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener{

    MarshMallowPermission mmp = new MarshMallowPermission(this);

    SwipeRefreshLayout refreshControl;

    // Declare variables
    List<ParseObject> storiesArray;
    EditText searchTxt;
    List<String> keywords = new ArrayList<String>();
    boolean sortByFeatured = false;


    RecyclerView stories_rv;

    @Override
    protected void onStart() {
        super.onStart();
        // determine if we must query: onStart runs again on each return to the wall. The flag is
        // reset after one query, so a later return only queries for this reason if something
        // sets it again.
        if(Configs.mustRefresh){
            queryStories();
            Configs.mustRefresh = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prayer_wall);
        // The screen is locked to portrait, so rotation never recreates this activity.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide(); // hide actionBar
        getWindow().setStatusBarColor(Color.parseColor(Configs.MAIN_COLOR));


        stories_rv = (RecyclerView) findViewById(R.id.stories_rv);
        if (stories_rv != null) {
            stories_rv.setLayoutManager(new LinearLayoutManager(PrayerWall.this));
            stories_rv.setItemAnimator(new DefaultItemAnimator());
        }





        // search Txt
        searchTxt = (EditText)findViewById(R.id.hSearchTxt); searchTxt.setTypeface(Configs.osRegular);


        refreshControl = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        refreshControl.setOnRefreshListener(PrayerWall.this);



        // Request external storage permission
        if (!mmp.checkPermissionForReadExternalStorage()) {
            mmp.requestPermissionForReadExternalStorage();
        }



        // tab items
        Button home_butt = (Button)findViewById(R.id.tab_home);
        Button search_butt = (Button)findViewById(R.id.tab_search);
        Button account_butt = (Button)findViewById(R.id.tab_account);


        Button bba_butt = (Button)findViewById(R.id.tab_bba);
        bba_butt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PrayerWall.this, BulletinBoard.class));
            }
        });



        // button events
        home_butt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PrayerWall.this, Home.class));
            }
        });
        search_butt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PrayerWall.this, Search.class));
            }
        });
        account_butt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PrayerWall.this, Account.class));
            }
        });




        // query stories
        if(ParseUser.getCurrentUser().getObjectId() != null){

            // if user is logged in
            queryStories();
        }



        // create keywords for fast and flexible search
        searchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                // The keyCode argument carries the editor action id; only the search action is
                // handled here.
                if (keyCode == EditorInfo.IME_ACTION_SEARCH) {
                    // if search field is empty
                    if (searchTxt.getText().toString().matches("")) {
                        Configs.simpleAlert("You need to type something!", PrayerWall.this);
                    }
                    // if there are chars in search field
                    else {
                        dismissKeyboard();
                        // clear keywords list to update with the new list
                        keywords.clear();

                        // split string by space (for each new word create an index in the array for further query)
                        String[] keywordsArray = searchTxt.getText().toString().replace(",", " ").toLowerCase().split(" ");
                        for (String s : keywordsArray) {
                            // Example: "Pray, healing" becomes "pray  healing" and splits into
                            // ["pray", "", "healing"]. Consecutive spaces give empty entries, and
                            // these are added too.
                            keywords.add(s);
                        }
                        // handle operation
                        Log.i("log-", "KEYWORDS: " + keywords);
                        queryStories();
                    }
                    // Returning true consumes the search action. Other actions return false and
                    // keep their default handling.
                    return true;
                }
                return false;
            }
        });




        // sort by featured button
        Button sortButt = (Button)findViewById(R.id.hSortByFeaturedButt);
        sortButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // invert sortByFeatured
                sortByFeatured = !sortByFeatured;

                // if sortByFeatured
                if(sortByFeatured){
                    // The button image swaps on each tap: list_butt while featured sort is on,
                    // featured_butt while date sort is on.
                    sortButt.setBackgroundResource(R.drawable.list_butt);
                }
                // if not sortByFeatured
                else{
                    sortButt.setBackgroundResource(R.drawable.featured_butt);
                }

                // The query reuses the current keywords, so an active search stays applied when
                // the sort changes.
                queryStories();
            }
        });


        // write button
        Button writeButt = (Button)findViewById(R.id.hWriteButt);
        writeButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PrayerWall.this, WriteStory.class));
            }
        });

    }




    /**
     * Builds and runs the story query from the current keywords and sort mode, then replaces the
     * list when the results arrive.
     */
    void queryStories(){

        // show loading
        Configs.showPD("Please wait...", PrayerWall.this);

        // initialize parse user
        final ParseUser currentUser = ParseUser.getCurrentUser();

        // Locate the prayer requests class
        ParseQuery<ParseObject> query = ParseQuery.getQuery(Configs.PRQ_CLASS_NAME);

        // DON'T QUERY STORIES REPORTED BY USER
        List<String> userIDList = new ArrayList<String>();
        // Stories whose reported-by list contains the current user's id are excluded, so each user
        // stops seeing what they reported.
        userIDList.add(currentUser.getObjectId());
        query.whereNotContainedIn(Configs.PRQ_REPORTED_BY, userIDList);

        // if keywords isn't empty, get [searchKeyword]
        if (keywords.size() != 0)
            query.whereContainedIn(Configs.PRQ_KEYWORDS, keywords);

        // If sortByFeatured = true, sort by isFeatured
        if (sortByFeatured){
            // Sorting is by the featured flag alone, descending, so featured stories come first.
            query.orderByDescending(Configs.PRQ_IS_FEATURED);
        }
        // else, sort by date
        else {
            query.orderByDescending(Configs.PRQ_CREATED_AT);
        }


        // call background
        query.findInBackground(new FindCallback<ParseObject>() {
            // Runs when the background query finishes. The loading dialog is hidden in both the
            // success and the error branch.
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                // if no error
                if (e == null) {

                    // hide loading
                    Configs.hidePD();

                    // initialize the storiesArray from retrieved value
                    storiesArray = list;

                    // refresh the adapter
                    setAdapter();
                }
                // if error
                else {

                    // hide loading
                    Configs.hidePD();

                    // show simple alert
                    Configs.simpleAlert(e.getMessage(), PrayerWall.this);
                }
            }
        });
    }




    private void setAdapter() {
        // A new adapter replaces the whole list on every query instead of updating the existing
        // one.
        stories_rv.setAdapter(new StoriesAdapter(PrayerWall.this, storiesArray));

    }





    /**
     * Pull to refresh drops any search, so the reload shows the unfiltered list in the current
     * sort mode.
     */
    @Override
    public void onRefresh() {
        dismissKeyboard();
        searchTxt.setText("");
        keywords.clear();
        queryStories();

        // The spinner stops at once because the query runs in the background and shows its own
        // loading dialog.
        refreshControl.setRefreshing(false);
    }




    void dismissKeyboard() {
        InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard however it was opened.
        imm.hideSoftInputFromWindow(searchTxt.getWindowToken(), 0);
    }


}
