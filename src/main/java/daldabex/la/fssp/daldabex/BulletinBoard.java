/*
 * Lists bulletin-board posts from the Parse class Configs.BBA_CLASS_NAME in a RecyclerView. The
 * flag isLatest chooses between two sorts: the 20 newest posts, or the 10 with the highest read
 * count. The two sort buttons set the flag and re-query, and swipe-to-refresh re-queries with
 * whatever sort is current. Every successful query replaces newsArray and attaches a new
 * NewsAdapter. On API 23 and above the screen also checks the notification permission, and bottom
 * tab buttons open the other screens.
 */
package daldabex.la.fssp.daldabex;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

public class BulletinBoard extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener  {
    Button latestButt, mostReadButt;
    /**
     * Starts as true, so the first load in onCreate fetches the latest posts; queryNews reads it
     * on every call.
     */
    boolean isLatest = true;
    SwipeRefreshLayout refreshControl;
    /**
     * Replaced as a whole by each successful query and passed to the adapter in setAdapter.
     */
    List<ParseObject> newsArray;
    private RecyclerView news_rv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bulletinboard);
        super.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();

        getWindow().setStatusBarColor(Color.parseColor(Configs.MAIN_COLOR));

        //Conditional permission
        if(android.os.Build.VERSION.SDK_INT>=23) {
            // checkSelfPermission and shouldShowRequestPermissionRationale need API 23, but the
            // actual request is made only from API 33 inside the method.
            askPermissionForNotification();
        }

        refreshControl = (SwipeRefreshLayout)findViewById(R.id.swiperefresh);
        refreshControl.setOnRefreshListener(this);
        // The refresh spinner cycles through the colours it is given, so passing the same colour
        // four times makes it a single colour.
        refreshControl.setColorSchemeColors(Color.parseColor(Configs.MAIN_COLOR), Color.parseColor(Configs.MAIN_COLOR),
                Color.parseColor(Configs.MAIN_COLOR),Color.parseColor(Configs.MAIN_COLOR));


        ((TextView) findViewById(R.id.hTitleTxt)).setTypeface(Configs.titSemibold);
        latestButt = (Button)findViewById(R.id.hLatestButt);
        mostReadButt = (Button)findViewById(R.id.hMostReadButt);
        latestButt.setTypeface(Configs.titSemibold);
        mostReadButt.setTypeface(Configs.titSemibold);

        news_rv = (RecyclerView) findViewById(R.id.news_rv);
        if(news_rv!=null){
            // The layout manager is set before queryNews runs, so the adapter attached later in
            // setAdapter has a layout to draw with.
            news_rv.setLayoutManager(new LinearLayoutManager(this));
            news_rv.setItemAnimator(new DefaultItemAnimator());
        }

        // First load, using the default isLatest of true.
        queryNews();

        Button homeButt = (Button)findViewById(R.id.tab_home);
        Button accButt = (Button)findViewById(R.id.tab_account);
        Button searchButt = (Button)findViewById(R.id.tab_search);
        Button prqButt = (Button)findViewById(R.id.tab_prq);

        searchButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BulletinBoard.this, Search.class));

            }
        });

        homeButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BulletinBoard.this, Home.class));

            }
        });

        accButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BulletinBoard.this, Account.class));
            }
        });

        prqButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BulletinBoard.this, PrayerWall.class));
            }
        });


        latestButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the flag before querying so queryNews uses it, and marks this button as the
                // active one by giving it the main colour while the other turns grey.
                isLatest = true;
                latestButt.setTextColor(Color.parseColor(Configs.MAIN_COLOR));
                mostReadButt.setTextColor(Color.parseColor("#999999"));
                queryNews();
            }
        });

        mostReadButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isLatest = false;
                latestButt.setTextColor(Color.parseColor("#999999"));
                mostReadButt.setTextColor(Color.parseColor(Configs.MAIN_COLOR));
                queryNews();
            }
        });

        }


/**
 * Shows a progress dialog and builds a query whose limit and sort depend on isLatest. For example,
 * true fetches up to 20 rows ordered by Configs.BBA_CREATED_AT descending, while false fetches up
 * to 10 rows ordered by Configs.BBA_READ descending. On success the callback stores the list,
 * hides the dialog, stops the refresh spinner and rebuilds the adapter. On error it hides the
 * dialog, shows the error message in an alert and stops the spinner. Both branches call
 * setRefreshing(false), since a spinner started by a swipe would otherwise keep spinning.
 */
void queryNews() {
    Configs.showPD("Please wait..", this);
    ParseQuery<ParseObject> query = ParseQuery.getQuery(Configs.BBA_CLASS_NAME);
    if (isLatest) {
        query.setLimit(20);
        query.orderByDescending(Configs.BBA_CREATED_AT);
    } else {
        query.orderByDescending(Configs.BBA_READ);
        query.setLimit(10);
    }
    query.findInBackground(new FindCallback<ParseObject>() {
        @Override
        public void done(List<ParseObject> objects, ParseException e) {
            if (e == null) {
                newsArray = objects;
                Configs.hidePD();
                refreshControl.setRefreshing(false);
                setAdapter();
            } else {
                Configs.hidePD();
                Configs.simpleAlert(e.getMessage(), BulletinBoard.this);
                refreshControl.setRefreshing(false);
            }
        }
    });
}
    /**
     * Creates a new adapter for each result set instead of updating the old one, so the
     * RecyclerView discards its previous adapter and binds from scratch.
     */
    private void setAdapter() {
        NewsAdapter newsAdapter = new NewsAdapter(this, newsArray);
        news_rv.setAdapter(newsAdapter);

    }
    /**
     * Called by SwipeRefreshLayout when the user pulls down; it reuses the current isLatest, so a
     * refresh keeps the selected sort.
     */
    @Override
    public void onRefresh() {
        queryNews();
    }

    /**
     * Registered in a field initializer, which runs during construction and so before the activity
     * starts, as registerForActivityResult requires.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {

                } else {


                }
            });

    // Conditional permission request
    private void askPermissionForNotification() {
        // Three branches: if the permission is already granted, nothing happens; if a rationale
        // should be shown, nothing happens; otherwise, from API 33, the request is made with code
        // 23.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED) {
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
        }else if (android.os.Build.VERSION.SDK_INT >= 33) {

            int MY_PERMISSIONS_REQUEST_ = 23;
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, MY_PERMISSIONS_REQUEST_);
        }
    }

    /**
     * Matches the request code 23 used in askPermissionForNotification. The length check comes
     * before grantResults[0] because Android delivers an empty array when the request is
     * interrupted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 23: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {

                }
                return;
            }
        }
    }


}
