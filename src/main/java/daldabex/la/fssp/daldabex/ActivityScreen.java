/*
 * Lists the notifications addressed to the current user, newest first. onCreate finds the list
 * view and calls queryActivity, which shows the shared progress dialog and asks Parse for Activity
 * rows whose currentUser is the current user, sorted by creation date descending. On success the
 * rows go into activityArray and a new ListAdapter is attached; on failure the error message is
 * shown in an alert. Each row shows its text and age at once, then fetches the acting user in the
 * background and loads that user's avatar into the row.
 */
package daldabex.la.fssp.daldabex;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.List;

/**
 * The current user's notifications, newest first: who liked or replied to what, and when.
 */
public class ActivityScreen extends AppCompatActivity {
    /**
     * Null until the query callback assigns it, so the adapter, which reads this list directly, is
     * only attached inside that callback.
     */
    List<ParseObject> activityArray;
    ListView actListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();

        actListView = (ListView) findViewById(R.id.actListView);
        queryActivity();
    }

    void queryActivity() {
        // The dialog is a single static in Configs, and the callback hides it before either
        // branch, so it closes whether the query succeeds or fails.
        Configs.showPD("Please wait...", this);
        ParseQuery<ParseObject> query = ParseQuery.getQuery(Configs.ACTIVITY_CLASS_NAME);
        query.whereEqualTo(Configs.ACTIVITY_CURRENT_USER, ParseUser.getCurrentUser());
        // createdAt descending puts the latest notification at position 0: a row saved a minute
        // ago comes before one saved an hour ago.
        query.orderByDescending(Configs.ACTIVITY_CREATED_AT);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                Configs.hidePD();
                if (e == null) {
                    activityArray = objects;
                    // The adapter holds no copy of the rows; count, items and views all come from
                    // activityArray as it stands.
                    actListView.setAdapter(new ListAdapter(ActivityScreen.this));
                } else {
                    Configs.simpleAlert(e.getMessage(), ActivityScreen.this);
                }
            }
        });
    }

    /**
     * Inner, not static, so it can reach the enclosing screen's activityArray; getCount would
     * throw if the adapter were attached before the list arrived.
     */
    class ListAdapter extends BaseAdapter {
        private Context context;

        ListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return activityArray.size();
        }

        @Override
        public Object getItem(int position) {
            return activityArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position itself serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View cell, ViewGroup parent) {
            // A recycled cell is reused as it is; only a null cell is inflated from the layout,
            // with no parent.
            if (cell == null) {
                cell = LayoutInflater.from(context).inflate(R.layout.cell_activity, null);
            }
            final ParseObject aObj = activityArray.get(position);
            ((TextView) cell.findViewById(R.id.actTextTxt)).setText(aObj.getString(Configs.ACTIVITY_TEXT));
            ((TextView) cell.findViewById(R.id.actDateTxt)).setText(Configs.timeAgoSinceDate(aObj.getCreatedAt()));
            final ImageView avatarImg = (ImageView) cell.findViewById(R.id.actAvatarImage);
            // Resets the image first so a reused cell does not show the previous row's avatar
            // while this row's user is still being fetched.
            avatarImg.setImageResource(R.drawable.logo);
            // The cell's tag names the row it shows now: a reused cell takes no late avatar.
            cell.setTag(aObj);
            final View finalCell = cell;
            // fetchIfNeededInBackground loads the pointed-to user only when its data is not
            // already present, then calls back on completion.
            aObj.getParseUser(Configs.ACTIVITY_OTHER_USER).fetchIfNeededInBackground(new GetCallback<ParseUser>() {
                @Override
                public void done(ParseUser otherUser, ParseException e) {
                    // If the cell was rebound to another row in the meantime, its tag is a
                    // different object and the avatar is skipped; getParseImage then tags the
                    // image view with the file, so a late download is checked a second time.
                    if (e == null && finalCell.getTag() == aObj) {
                        Configs.getParseImage(avatarImg, otherUser, Configs.USER_AVATAR);
                    }
                }
            });
            return cell;
        }
    }
}
