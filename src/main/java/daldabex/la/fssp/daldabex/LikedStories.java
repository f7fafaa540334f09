/*
 * Lists the stories the current user has liked: PRQ_CLASS_NAME objects whose PRQ_LIKED_BY array
 * holds the user's objectId, newest first. onCreate loads the list once, and onStart loads it
 * again whenever Configs.mustRefresh is true, then clears that flag. Each load stores its results
 * in storiesArray and builds a new adapter, which reads that field directly. Every row fetches its
 * author before filling in its fields, and taps on a row open the author's profile or the story's
 * details.
 */
package daldabex.la.fssp.daldabex;

import android.content.Context;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static daldabex.la.fssp.daldabex.Configs.*;

public class LikedStories extends AppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener {

    List<ParseObject> storiesArray;
    ListView storiesListView;
    SwipeRefreshLayout refreshControl;

    @Override
    protected void onStart() {
        super.onStart();

        // onStart also runs right after onCreate, so if the flag is already true on first launch,
        // two queries run.
        if (Configs.mustRefresh) {

            queryLikedStories();
            // The flag is cleared as soon as the query starts, not when it finishes.
            Configs.mustRefresh = false;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liked_stories);
        getSupportActionBar().hide();

        storiesListView = (ListView) findViewById(R.id.lsStoriesListView);

        // PULL-TO-REFRESH
        refreshControl = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        refreshControl.setOnRefreshListener(this);

        Button tabOne = (Button) findViewById(R.id.tab_one);
        Button tabThree = (Button) findViewById(R.id.tab_three);

        tabOne.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                startActivity(new Intent(LikedStories.this, Home.class));

            }
        });

        tabThree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                startActivity(new Intent(LikedStories.this, Account.class));

            }
        });

        queryLikedStories();

    }

    // GET LIKED STORIES METHOD
    void queryLikedStories() {

        Configs.showPD("Please wait...", LikedStories.this);

        ParseUser currUser = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> likedStoriesQuery =
                ParseQuery.getQuery(PRQ_CLASS_NAME);
        // Passing a one-item list to whereContainedIn on an array field matches stories whose
        // PRQ_LIKED_BY contains this user's objectId.
        List<String> values = new ArrayList<String>();
        values.add(currUser.getObjectId());
        likedStoriesQuery.whereContainedIn(PRQ_LIKED_BY, values);
        likedStoriesQuery.orderByDescending(PRQ_CREATED_AT);
        likedStoriesQuery.findInBackground(new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> likedStoriesObjects,
                             ParseException ex) {

                if (ex == null) {

                    Configs.hidePD();

                    // The new results replace storiesArray before the adapter is rebuilt, because
                    // the adapter reads that field.
                    storiesArray = likedStoriesObjects;

                    reloadListView();

                } else {

                    Configs.hidePD();
                    Configs.simpleAlert(ex.getMessage(), LikedStories.this);

                }
            }
        });
    }

    // RELOAD LIST-VIEW
    void reloadListView() {

        // Declared inside the method as a local class. getCount, getItem and getView read
        // storiesArray directly on every call rather than any list passed in.
        class ListAdapter extends BaseAdapter {

            private Context context;

            public ListAdapter(Context context, List<ParseObject> list) {
                this.context = context;
            }

            @Override
            public int getCount() {
                return storiesArray.size();
            }

            @Override
            public Object getItem(int position) {
                return storiesArray.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            public View getView(final int position, View convertView, ViewGroup parent) {

                // Recycled rows are reused as they are; a new row is inflated only when none is
                // handed in.
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.cell_story, null);
                }

                // Captured in final locals so the fetch callback can use them after getView has
                // returned.
                final ParseObject sObj = storiesArray.get(position);
                final ParseUser currUser = ParseUser.getCurrentUser();
                final View finalView = convertView;

                // The author pointer is fetched first because the date line shows the author's
                // username. All fields of the row are filled inside this callback, unless the
                // fetch fails or the row's tag names another story by then.
                finalView.setTag(sObj);
                // Until this callback runs, a recycled row still shows the previous story's
                // fields.
                sObj.getParseObject(PRQ_USER_POINTER)
                        .fetchIfNeededInBackground(new GetCallback<ParseObject>() {

                            @Override
                            public void done(final ParseObject userPointer, ParseException e) {
                                if (e != null || finalView.getTag() != sObj) return;

                                TextView titleTxt = (TextView) finalView.findViewById(R.id.csTitleTxt);
                                titleTxt.setTypeface(Configs.osBold);
                                titleTxt.setText(sObj.getString(PRQ_TITLE));

                                Button csCreatedByDateButt = (Button) finalView.findViewById(R.id.csCreatedByDateButt);
                                csCreatedByDateButt.setTypeface(Configs.osSemibold);
                                Date date = sObj.getCreatedAt();
                                // The date shows a three-letter month, a two-digit day and a
                                // four-digit year, using the device's default locale.
                                String dateString = new SimpleDateFormat("MMM dd yyyy").format(date);
                                // If the author is the current user the line reads "created by
                                // YOU"; otherwise it shows the author's username after "@".
                                if (userPointer.getObjectId().matches(currUser.getObjectId())) {
                                    csCreatedByDateButt.setText("created by YOU | " + dateString);
                                } else {
                                    csCreatedByDateButt.setText(
                                            "created by @ " +
                                                    userPointer.getString(USER_USERNAME) + " | " + dateString);
                                }

                                TextView previewTxt = (TextView) finalView.findViewById(R.id.csPreviewTxt);
                                previewTxt.setTypeface(Configs.osRegular);
                                previewTxt.setText(sObj.getString(PRQ_PARAGRAPH));

                                ImageView coverImg = (ImageView) finalView.findViewById(R.id.csCoverImg);
                                // The cover image is loaded by Configs.getParseImage from the
                                // story's PRQ_COVER_IMAGE field.
                                Configs.getParseImage(coverImg, sObj, PRQ_COVER_IMAGE);

                                ImageView featuredImage = (ImageView) finalView.findViewById(R.id.csFeaturedImage);
                                // INVISIBLE hides the featured badge but keeps its space, so rows
                                // with and without the badge keep the same layout.
                                if(sObj.getBoolean(PRQ_IS_FEATURED)){
                                    featuredImage.setVisibility(View.VISIBLE);
                                }else{
                                    featuredImage.setVisibility(View.INVISIBLE);
                                }

                                int likesInt = sObj.getInt(PRQ_LIKES);
                                TextView likesTxt = (TextView) finalView.findViewById(R.id.csLikesTxt);
                                likesTxt.setTypeface(Configs.osRegular);
                                likesTxt.setText(Configs.roundThousandsIntoK(likesInt));

                                // The PRQ_PRAYERS count is shown in the csParagraphsTxt view,
                                // formatted by the same helper as likes.
                                int paragraphsInt = sObj.getInt(PRQ_PRAYERS);
                                TextView paragraphsTxt = (TextView) finalView.findViewById(R.id.csParagraphsTxt);
                                paragraphsTxt.setTypeface(Configs.osRegular);
                                paragraphsTxt.setText(Configs.roundThousandsIntoK(paragraphsInt));

                                // TAP ON OP's User-Name BUTTON LISTENER
                                csCreatedByDateButt.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                            Intent intent = new Intent(LikedStories.this, OtherUserProfile.class);
                                            Bundle extras = new Bundle();
                                            extras.putString("userID", userPointer.getObjectId());
                                            intent.putExtras(extras);
                                            startActivity(intent);

                                    }
                                });
                                previewTxt.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        Intent intent =
                                                new Intent(LikedStories.this, StoryDetails.class);
                                        Bundle extras = new Bundle();
                                        extras.putString("objectID", sObj.getObjectId());
                                        intent.putExtras(extras);
                                        startActivity(intent);
                                    }
                                });
                            }
                        });
                return convertView;
            }

        }

        // A new adapter is set on each reload, which redraws the whole list.
        storiesListView.setAdapter(new ListAdapter(this, storiesArray));

    }

    @Override
    public void onRefresh() {

        // The spinner is stopped as soon as the query starts; the progress dialog from
        // queryLikedStories covers the wait for results.
        queryLikedStories();
        refreshControl.setRefreshing(false);
    }
}
