/*
 * Drives the announcement screens (the board, an announcement's details and its comments) against
 * the server. Rows are made through the SDK with blocking saves on the test thread, and screens
 * are opened with open, which also fails if the main thread waited for the server. Where a test
 * waits for a reload, it first nulls the screen's array (newsArray, commentsArray) and then waits
 * for it to be set again. Unique words, and read counts taken from the clock, keep rows of earlier
 * runs from matching. Two tests bind cells to fresh, unfetched rows to check that late answers
 * don't land in a cell rebound to another row.
 */
package daldabex.la.fssp.daldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BulletinBoardTest extends AppTest {

    /** Announcements are written outside the app; these have every field that the app reads. */
    static ParseObject announcement(String title, int reads, ParseFile image) throws ParseException {
        ParseObject news = new ParseObject(Configs.BBA_CLASS_NAME);
        news.put(Configs.BBA_TITLE, title);
        // The details test compares the shown text with exactly this "Text of " form.
        news.put(Configs.BBA_TEXT, "Text of " + title);
        news.put(Configs.BBA_READ, reads);
        news.put(Configs.BBA_LIKED_BY, new ArrayList<String>());
        if (image != null) {
            news.put(Configs.BBA_IMAGE, image);
        }
        // The save blocks on the test thread, so the object has its objectId by the time a screen
        // is opened with it.
        news.save();
        return news;
    }

    /** A comment by the current user, made as Comments makes it. */
    static ParseObject comment(ParseObject news, String text) throws ParseException {
        ParseObject comment = new ParseObject(Configs.COMMENTS_CLASS_NAME);
        // The author is whoever is the current user at the call, so tests pick the author with
        // newUser or logIn before calling.
        comment.put(Configs.COMMENTS_USER_POINTER, ParseUser.getCurrentUser());
        comment.put(Configs.COMMENTS_BBA_POINTER, news);
        comment.put(Configs.COMMENTS_COMMENT, text);
        comment.put(Configs.COMMENTS_IS_REPORTED, false);
        comment.save();
        return comment;
    }

    private static void reload(BulletinBoard board, Runnable action) {
        // Clearing first makes the wait mean a new answer: with the old list still set, the
        // condition would hold at once.
        board.newsArray = null;
        action.run();
        waitFor("the announcements", () -> board.newsArray != null);
    }

    @Test
    public void boardListsLatestAndMostReadAndOpensDetails() throws Exception {
        newUser("reader");
        // more reads than any earlier run's rows, so that these lead the most-read list
        int reads = (int) (System.currentTimeMillis() / 1000);
        String title = "News " + uniqueWord();
        // Popular is saved first with one more read, and latest second. The latest list puts
        // latest first and the most-read list puts popular first, so the two orders tell the lists
        // apart.
        ParseObject popular = announcement(title + " popular", reads + 2, smallImage());
        ParseObject latest = announcement(title + " latest", reads + 1, smallImage());

        BulletinBoard board = open(BulletinBoard.class, null);
        waitFor("the latest", () -> board.newsArray != null);
        // The latest list holds at most 20 rows; the most-read list, checked below, holds at most
        // 10.
        assertTrue(board.newsArray.size() <= 20);
        assertEquals(Arrays.asList(latest.getObjectId(), popular.getObjectId()),
                CoffeeRoomTest.ids(board.newsArray.subList(0, 2)));

        Button mostRead = board.findViewById(R.id.hMostReadButt);
        reload(board, mostRead::performClick);
        // The chosen tab's text takes MAIN_COLOR while the other tab's turns grey.
        assertEquals(Color.parseColor(Configs.MAIN_COLOR), mostRead.getCurrentTextColor());
        assertEquals(Color.parseColor("#999999"), ((Button) board.findViewById(R.id.hLatestButt)).getCurrentTextColor());
        assertTrue(board.newsArray.size() <= 10);
        assertEquals(Arrays.asList(popular.getObjectId(), latest.getObjectId()),
                CoffeeRoomTest.ids(board.newsArray.subList(0, 2)));

        ParseObject top = announcement(title + " top", reads + 3, smallImage());
        // Top has the most reads and is also the newest, so it must come first whichever list
        // onRefresh reloads.
        reload(board, board::onRefresh);
        assertEquals(top.getObjectId(), board.newsArray.get(0).getObjectId());

        RecyclerView list = board.findViewById(R.id.news_rv);
        // Rows are laid out on the main looper, so the holder at position 0 can be absent until
        // waitFor idles it.
        waitFor("the first row", () -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(title + " top", CoffeeRoomTest.label(row, R.id.cnTitletxt));
        // Both the title and the image of a row open NewsDetails with the row's objectId as the
        // "objectID" extra.
        row.findViewById(R.id.cnTitletxt).performClick();
        assertEquals(top.getObjectId(), started(board, NewsDetails.class).getStringExtra("objectID"));
        row.findViewById(R.id.cnNewsImg).performClick();
        assertEquals(top.getObjectId(), started(board, NewsDetails.class).getStringExtra("objectID"));

        checkButtonsOpen(board, R.id.tab_home, Home.class, R.id.tab_account, Account.class,
                R.id.tab_search, Search.class, R.id.tab_prq, PrayerWall.class);
    }

    private static NewsDetails details(ParseObject news) {
        // NewsDetails gets only the objectId and loads the row itself; a title label matching the
        // announcement shows that the load has landed.
        NewsDetails screen = open(NewsDetails.class, new Intent().putExtra("objectID", news.getObjectId()));
        waitFor("the announcement", () -> news.getString(Configs.BBA_TITLE).equals(
                CoffeeRoomTest.label(screen.getWindow().getDecorView(), R.id.ndNewsTitleTxt)));
        return screen;
    }

    private static int background(View view) {
        // Robolectric records which drawable resource a background was made from; the like test
        // compares it with liked_butt and like_butt.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void newsDetailsCountsReadsLikesSharesAndOpensComments() throws Exception {
        ParseUser me = newUser("details");
        String title = "Details " + uniqueWord();
        // Created with 4 reads: the first open shows and saves 5, and the second open at the end
        // shows and saves 6.
        ParseObject news = announcement(title, 4, smallImage());

        NewsDetails screen = details(news);
        assertEquals(title, ((TextView) screen.findViewById(R.id.ndNewsTitleTxt)).getText().toString());
        assertEquals("Text of " + title, ((TextView) screen.findViewById(R.id.ndNewsDetailsTxt)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.ndDateTxt)).getText().toString().contains(" | "));
        assertEquals("5", ((TextView) screen.findViewById(R.id.ndReadsTxt)).getText().toString());
        waitForServer(news, "5 reads", o -> o.getInt(Configs.BBA_READ) == 5);
        waitFor("the image", () -> showsSmallImage(screen.findViewById(R.id.ndNewsImg)));

        Button like = screen.findViewById(R.id.ndLikeButt);
        like.performClick();
        waitFor("the liked button", () -> background(like) == R.drawable.liked_butt);
        // The like is stored as the user's objectId in the likedBy list; the second click takes it
        // out again, leaving the list empty.
        waitForServer(news, "my like", o -> o.getList(Configs.BBA_LIKED_BY).contains(me.getObjectId()));
        like.performClick();
        waitFor("the like button", () -> background(like) == R.drawable.like_butt);
        waitForServer(news, "no like", o -> o.getList(Configs.BBA_LIKED_BY).isEmpty());

        // The permission is granted before sharing. The screen then starts an intent carrying, as
        // EXTRA_INTENT, the ACTION_SEND with the title text and an image Uri.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.ndShareButt).performClick();
        Intent share = started(screen, null).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(title + " on #Daldabex", share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);

        screen.findViewById(R.id.ndCommentButt).performClick();
        assertEquals(news.getObjectId(), started(screen, Comments.class).getStringExtra("objectID"));

        NewsDetails again = details(news);
        assertEquals("6", ((TextView) again.findViewById(R.id.ndReadsTxt)).getText().toString());
        waitForServer(news, "6 reads", o -> o.getInt(Configs.BBA_READ) == 6);
    }

    @Test
    public void newsDetailsOffersLoginToSomeoneLoggedOut() throws Exception {
        // No user is signed up here, so the screen runs for someone logged out; both Like and
        // Comment must offer a login.
        ParseObject news = announcement("Open to all", 0, smallImage());

        NewsDetails screen = details(news);
        screen.findViewById(R.id.ndLikeButt).performClick();
        AlertDialog offer = (AlertDialog) waitForDialog("You need to be logged in to Like this announcement. Want to login now?");
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForStart(screen, Login.class);

        screen.findViewById(R.id.ndCommentButt).performClick();
        waitForDialog("You need to be logged in to Comment. Want to login now?");
        // Starting from 0, one read on the server shows that an open by someone logged out still
        // counts.
        waitForServer(news, "a read", o -> o.getInt(Configs.BBA_READ) == 1);
        assertTrue(news.getList(Configs.BBA_LIKED_BY).isEmpty());
    }

    /**
     * A row click opens the "Select option" dialog; in these tests the positive button reports the
     * comment and the negative button deletes it.
     */
    private static void choose(Comments screen, int position, int button) {
        ListView list = screen.findViewById(R.id.cCommentsListView);
        list.performItemClick(null, position, position);
        ((AlertDialog) waitForDialog("Select option")).getButton(button).performClick();
    }

    @Test
    public void commentsListSendReportAndDeleteOwnOnly() throws Exception {
        ParseUser other = newUser("commenter");
        ParseObject news = announcement("Comments " + uniqueWord(), 0, null);
        ParseObject toReport = comment(news, "rude");
        ParseObject notMine = comment(news, "kind");
        // The other user writes both comments and then "me" becomes current, so neither comment is
        // mine. Newest first, the list is "kind", then "rude".
        newUser("me");

        Comments screen = open(Comments.class, new Intent().putExtra("objectID", news.getObjectId()));
        waitFor("the comments", () -> screen.commentsArray != null);
        assertEquals(Arrays.asList(notMine.getObjectId(), toReport.getObjectId()), CoffeeRoomTest.ids(screen.commentsArray));
        ListView list = screen.findViewById(R.id.cCommentsListView);
        View cell = list.getAdapter().getView(0, null, list);
        waitFor("the author", () -> other.getUsername().equals(CoffeeRoomTest.label(cell, R.id.ccUsernameTxt)));
        assertEquals("kind", CoffeeRoomTest.label(cell, R.id.ccCommTxt));

        screen.findViewById(R.id.cSendCommButt).performClick();
        waitForDialog("You must type something!");
        ((EditText) screen.findViewById(R.id.cCommentTxt)).setText("mine");
        screen.findViewById(R.id.cSendCommButt).performClick();
        waitFor("my comment on top", () -> screen.commentsArray.size() == 3);
        ParseObject mine = screen.commentsArray.get(0);
        assertEquals("mine", mine.getString(Configs.COMMENTS_COMMENT));

        // After the new comment the list reads mine, kind, rude, so row 2 is "rude". The report
        // drops it from the list and flags it on the server.
        choose(screen, 2, AlertDialog.BUTTON_POSITIVE);
        waitForDialog("Thanks for reporting this comment.");
        assertFalse(CoffeeRoomTest.ids(screen.commentsArray).contains(toReport.getObjectId()));
        waitForServer(toReport, "the report", o -> o.getBoolean(Configs.COMMENTS_IS_REPORTED));

        // Row 1, "kind", belongs to the other user, so deletion is refused. Row 0 is mine and is
        // deleted, leaving only "kind".
        choose(screen, 1, AlertDialog.BUTTON_NEGATIVE);
        waitForDialog("You can only delete your own comments!");
        choose(screen, 0, AlertDialog.BUTTON_NEGATIVE);
        waitForDialog("Your comment has been removed!");
        assertEquals(Arrays.asList(notMine.getObjectId()), CoffeeRoomTest.ids(screen.commentsArray));

        // A reload from the server gives the same single row. The reported comment stays out, and
        // mine is gone from the server, as the count of 0 confirms.
        screen.commentsArray = null;
        screen.findViewById(R.id.cRefreshButt).performClick();
        waitFor("the comments again", () -> screen.commentsArray != null);
        assertEquals(Arrays.asList(notMine.getObjectId()), CoffeeRoomTest.ids(screen.commentsArray));
        assertEquals(0, ParseQuery.getQuery(Configs.COMMENTS_CLASS_NAME).whereEqualTo("objectId", mine.getObjectId()).count());
        screen.findViewById(R.id.cBackButt).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void commentRowsShowTheRowTheyAreBoundToAndCommentsOfAGoneAuthor() throws Exception {
        ParseObject news = announcement("Rows " + uniqueWord(), 0, null);
        ParseUser gone = newUser("gone");
        comment(news, "orphan");
        gone.delete();
        ParseUser me = newUser("me");
        comment(news, "mine");
        ParseUser slow = newUser("slow");
        slow.put(Configs.USER_AVATAR, smallImage());
        slow.save();
        comment(news, "late");
        // Newest first, the list is "late" by slow, who has an avatar, then "mine", then "orphan",
        // whose author is deleted. logIn makes me current again after the other sign-ups.
        logIn(me);

        Comments screen = open(Comments.class, new Intent().putExtra("objectID", news.getObjectId()));
        ListView list = waitForList(screen, R.id.cCommentsListView);
        // reusedCell binds one cell to "late", whose author is not fetched yet, and then at once
        // to "mine". Once the late author has come, the cell must still show "mine" and not slow's
        // avatar.
        View cell = reusedCell(list.getAdapter(), screen.commentsArray, list, Configs.COMMENTS_USER_POINTER);
        assertEquals("mine", CoffeeRoomTest.label(cell, R.id.ccCommTxt));
        ImageView avatar = cell.findViewById(R.id.ccAvatarImg);
        assertFalse(showsSmallImage(avatar));
        // Rebinding to row 0 shows slow's avatar. Rebinding to row 1, whose author has none, must
        // then clear it instead of keeping the previous row's picture.
        list.getAdapter().getView(0, cell, list);
        waitFor("the late avatar", () -> showsSmallImage(avatar));
        list.getAdapter().getView(1, cell, list);
        settle();
        assertFalse("the avatar of a comment whose author has none", showsSmallImage(avatar));

        View orphan = list.getAdapter().getView(2, null, list);
        // The comment of a deleted author still shows its text, and choosing delete on it ends in
        // the "Object not found." dialog.
        waitFor("the orphan comment", () -> "orphan".equals(CoffeeRoomTest.label(orphan, R.id.ccCommTxt)));
        choose(screen, 2, AlertDialog.BUTTON_NEGATIVE);
        waitForDialog("Object not found.");
    }

    @Test
    public void newsRowsDropThePictureAndTapsOfTheRowTheyShowedBefore() throws Exception {
        newUser("news_scroller");
        ParseObject pictured = announcement("Pictured " + uniqueWord(), 0, smallImage());
        ParseObject plain = announcement("Plain " + uniqueWord(), 0, null);
        BulletinBoard board = open(BulletinBoard.class, null);
        waitFor("the latest", () -> board.newsArray != null);

        // Fresh copies hold unfetched image files, so row 0's picture is still downloading when
        // the cell is rebound.
        List<ParseObject> rows = Arrays.asList(fresh(pictured), fresh(plain));
        NewsAdapter adapter = new NewsAdapter(board, rows);
        NewsAdapter.NewsVH holder = adapter.onCreateViewHolder(board.findViewById(R.id.news_rv), 0);
        ImageView picture = holder.itemView.findViewById(R.id.cnNewsImg);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        waitFor("the picture's download", rows.get(0).getParseFile(Configs.BBA_IMAGE)::isDataAvailable);
        settle();
        // Row 0's picture arrived while the cell showed the plain row, so it must not have been
        // set; rebinding to the plain row below clears a picture at once.
        assertNull("a late picture", picture.getDrawable());

        adapter.onBindViewHolder(holder, 0);
        waitFor("the picture", () -> showsSmallImage(picture));
        adapter.onBindViewHolder(holder, 1);
        assertNull(picture.getDrawable());
        shadowOf(board).clearNextStartedActivities();
        picture.performClick();
        holder.itemView.findViewById(R.id.cnTitletxt).performClick();
        // With earlier starts cleared, the absence of any start here shows that the taps set for
        // row 0 no longer act on the rebound cell.
        assertNull(shadowOf(board).getNextStartedActivity());
    }
}
