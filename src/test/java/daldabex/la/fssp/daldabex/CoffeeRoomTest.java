/*
 * Tests the posts feed (Home), replies (Tea), keyword search, posting with an image and the two
 * image viewers against the server. Posts and replies are saved, blocking, in the shape Home and
 * Tea give them, by whoever is the current user, so tests pick authors with newUser and logIn.
 * Home keeps its list in the static questionsArray, which openFeed and reloadFeed null and then
 * wait to be set again. Reloads in Tea and Search are detected instead by nulling the ListView's
 * adapter. The like and report helpers serve feed, search and reply rows, and three tests check
 * rebound cells and rows whose author was deleted.
 */
package daldabex.la.fssp.daldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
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
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CoffeeRoomTest extends AppTest {

    static String unique(String text) {
        return text + " " + uniqueWord();
    }

    /** A post by the current user, made as Home makes it. */
    static ParseObject post(String text, boolean reported, ParseFile image) throws ParseException {
        ParseObject post = new ParseObject(Configs.COFFEE_CLASS_NAME);
        post.put(Configs.COFFEE_TEXT, text);
        // Keywords are the lowercased text split on single spaces, so a double space leaves an
        // empty word: "Pray For  Peace kwx" gives pray, for, "", peace, kwx. The posting test
        // expects the app to store the same list.
        post.put(Configs.COFFEE_KEYWORDS, Arrays.asList(text.toLowerCase().split(" ")));
        post.put(Configs.COFFEE_IS_REPORTED, reported);
        post.put(Configs.COFFEE_USER_POINTER, ParseUser.getCurrentUser());
        post.put(Configs.COFFEE_LIKES, 0);
        // Zero likes and an empty likedBy list are what checkLikeToggle counts from.
        post.put(Configs.COFFEE_LIKED_BY, new ArrayList<String>());
        // hasImage mirrors whether a file is attached; a row without a file carries no image key.
        post.put(Configs.COFFEE_HAS_IMAGE, image != null);
        if (image != null) {
            post.put(Configs.COFFEE_IMAGE, image);
        }
        post.save();
        return post;
    }

    /** A reply by the current user, made as Tea makes it. */
    static ParseObject reply(ParseObject post, String text, ParseFile image) throws ParseException {
        ParseObject reply = new ParseObject(Configs.TEA_CLASS_NAME);
        reply.put(Configs.TEA_TEXT, text);
        reply.put(Configs.TEA_IS_REPORTED, false);
        reply.put(Configs.TEA_USER_POINTER, ParseUser.getCurrentUser());
        // The question pointer ties the reply to its post, whose replies Tea lists.
        reply.put(Configs.TEA_QUESTION_POINTER, post);
        reply.put(Configs.TEA_HAS_IMAGE, image != null);
        if (image != null) {
            reply.put(Configs.TEA_IMAGE, image);
        }
        reply.put(Configs.TEA_LIKED_BY, new ArrayList<String>());
        reply.put(Configs.TEA_LIKES, 0);
        reply.save();
        return reply;
    }

    static List<String> ids(List<ParseObject> objects) {
        List<String> ids = new ArrayList<>();
        for (ParseObject object : objects) {
            ids.add(object.getObjectId());
        }
        return ids;
    }

    private static Home openFeed() {
        // questionsArray is static and outlives a screen, so it is cleared before opening;
        // otherwise a list left by an earlier test would end the wait at once.
        Home.questionsArray = null;
        Home home = open(Home.class, null);
        waitFor("the feed", () -> Home.questionsArray != null);
        return home;
    }

    private static void reloadFeed(Runnable action) {
        Home.questionsArray = null;
        action.run();
        waitFor("the feed", () -> Home.questionsArray != null);
    }

    private static View firstRow(Home home, String text) {
        RecyclerView list = home.findViewById(R.id.ques_rv);
        // The list binds rows on the main looper after the data arrives, so both the holder and
        // its text are waited for.
        waitFor("the first row", () -> {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
            return row != null && text.equals(((TextView) row.itemView.findViewById(R.id.qQuestionTxt)).getText().toString());
        });
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    static String label(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Checks a row's like toggle on the server, and that a like reaches the author. */
    static void checkLikeToggle(View row, ParseObject object, String likesKey, String likedByKey,
                                ParseUser author, String alert, boolean labelled) {
        String me = ParseUser.getCurrentUser().getObjectId();
        // Labelled rows (feed and search) use qLikeButt, whose text flips between LIKE and LIKED;
        // reply rows use acLikeButt, whose text is not checked.
        Button like = row.findViewById(labelled ? R.id.qLikeButt : R.id.acLikeButt);
        like.performClick();
        if (labelled) {
            assertEquals("LIKED", like.getText().toString());
        }
        // The like must raise likes to 1 and add the current user's objectId to likedBy, so the
        // object must start unliked.
        waitForServer(object, "a like", o -> o.getInt(likesKey) == 1 && o.getList(likedByKey).contains(me));
        waitFor("the push to the author", () -> pushedTo(author, alert));
        // Exactly one activity row for the author is expected. The alert holds a unique word or a
        // fresh username, so rows of other runs can't match.
        waitFor("the activity row of the author", () -> {
            try {
                return ParseQuery.getQuery(Configs.ACTIVITY_CLASS_NAME)
                        .whereEqualTo(Configs.ACTIVITY_CURRENT_USER, author)
                        .whereEqualTo(Configs.ACTIVITY_TEXT, alert).count() == 1;
            } catch (ParseException e) {
                return false;
            }
        });
        like.performClick();
        if (labelled) {
            assertEquals("LIKE", like.getText().toString());
        }
        // The unlike restores 0 likes and an empty likedBy; no push or activity row is checked for
        // it.
        waitForServer(object, "an unlike", o -> o.getInt(likesKey) == 0 && o.getList(likedByKey).isEmpty());
    }

    /** Reports a row with a reason and confirms the thanks dialog. */
    static void report(View row, int button, String question, String thanks) {
        row.findViewById(button).performClick();
        AlertDialog dialog = (AlertDialog) waitForDialog(question);
        // The reason field is found by type, as the first EditText in the dialog's views; the
        // server later holds "spam" as the report message.
        find(dialog.getWindow().getDecorView(), EditText.class).setText("spam");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((AlertDialog) waitForDialog(thanks)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static final String REPORT_POST = "Briefly tell us the reason why you're reporting this post.";

    @Test
    public void feedListsUnreportedPostsNewestFirstAndRefreshes() throws Exception {
        ParseUser me = newUser("feed");
        ParseObject older = post(unique("older"), false, null);
        String newerText = unique("newer");
        ParseObject newer = post(newerText, false, null);
        ParseObject reported = post(unique("reported"), true, null);

        Home home = openFeed();
        List<String> feed = ids(Home.questionsArray);
        // The feed holds at most 50 posts, newest first, and leaves out the post saved as
        // reported.
        assertTrue(feed.size() <= 50);
        assertEquals(newer.getObjectId(), feed.get(0));
        assertEquals(older.getObjectId(), feed.get(1));
        assertFalse(feed.contains(reported.getObjectId()));

        View row = firstRow(home, newerText);
        waitFor("the author", () -> me.getUsername().equals(label(row, R.id.qFullNameTxt)));
        // Two spaces between the counts; a new post has 0 likes and 0 replies.
        assertEquals("0 Likes  0 Replies", label(row, R.id.qInfoTxt));
        assertTrue(label(row, R.id.qDateTxt).contains(" | "));

        ParseObject fresh = post(unique("fresh"), false, null);
        // fresh is the newest post, so after onRefresh it must lead the list.
        reloadFeed(home::onRefresh);
        assertEquals(fresh.getObjectId(), Home.questionsArray.get(0).getObjectId());

        checkButtonsOpen(home, R.id.tab_bba, BulletinBoard.class, R.id.tab_search, Search.class,
                R.id.tab_account, Account.class, R.id.tab_prq, PrayerWall.class);
    }

    /** An announcement with an author and likes, the rows that QuestionsAdapter shows. */
    private static ParseObject announcementBy(String text) throws ParseException {
        ParseObject news = BulletinBoardTest.announcement(text, 0, null);
        // Adds the author, likes and hasImage that the question cell reads; the second save
        // updates the announcement already saved.
        news.put(Configs.BBA_TEXT, text);
        news.put(Configs.BBA_USER_POINTER, ParseUser.getCurrentUser());
        news.put(Configs.BBA_LIKES, 0);
        news.put(Configs.BBA_HAS_IMAGE, false);
        news.save();
        return news;
    }

    /** The three adapters of question_cell: the feed's, and two that nothing uses yet. */
    @SuppressWarnings("rawtypes")
    private static RecyclerView.Adapter questionCells(int kind, Home home, List<ParseObject> rows) {
        return kind == 0 ? new CoffeeRoom(home, rows) : kind == 1 ? new CoffeeAdapter(home, rows) : new QuestionsAdapter(home, rows);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void feedRowsShowTheRowTheyAreBoundToAndLikePostsOfAGoneAuthor() throws Exception {
        newUser("slow");
        String late = unique("late");
        ParseObject[] lateRows = {post(late, false, null), announcementBy(late)};
        ParseUser gone = newUser("gone");
        // There are two orphan posts so that kinds 0 and 1 each like their own: each like count
        // goes from 0 to 1, where a shared post would reach 2 on the second kind. The third orphan
        // is an announcement for kind 2, and gone is deleted after all three are saved.
        ParseObject[] orphans = {post(unique("orphan"), false, null), post(unique("orphan"), false, null), announcementBy("orphan")};
        gone.delete();
        // scroller is current from here on, so the "mine" rows and the likes below are theirs.
        newUser("scroller");
        String mine = unique("mine");
        ParseObject[] myRows = {post(mine, false, null), announcementBy(mine)};

        Home home = openFeed();
        RecyclerView parent = home.findViewById(R.id.ques_rv);
        for (int kind = 0; kind < 3; kind++) {
            // Table 1, the announcements, is used only for kind 2 (QuestionsAdapter); kinds 0 and
            // 1 get posts.
            int table = kind == 2 ? 1 : 0;
            List<ParseObject> rows = Arrays.asList(lateRows[table], myRows[table]);
            // One holder is bound to the late row, whose author is unfetched, and then at once to
            // mine. After slow's data arrives, it must still show mine.
            View row = reusedHolder(questionCells(kind, home, rows), rows, parent, Configs.COFFEE_USER_POINTER);
            assertEquals(mine, label(row, R.id.qQuestionTxt));

            // A fresh copy leaves the deleted author as an unfetched pointer, as a reload from the
            // server gives it.
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = questionCells(kind, home, Arrays.asList(fresh(orphans[kind])));
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, 0);
            waitFor("the orphan row", () -> label(holder.itemView, R.id.qQuestionTxt).startsWith("orphan"));
            holder.itemView.findViewById(R.id.qLikeButt).performClick();
            // The like reaches the server although the author is gone.
            waitForServer(orphans[kind], "the like", o -> o.getInt(Configs.COFFEE_LIKES) == 1);
            // Lets answers still on their way land before the next kind's adapter is built.
            settle();
        }
    }

    @Test
    public void postingSavesTheTextWithKeywordsAndShowsItInTheFeed() throws Exception {
        ParseUser me = newUser("poster");
        Home home = openFeed();
        EditText ask = home.findViewById(R.id.askTxt);

        // Posting with no text is refused with a dialog.
        home.findViewById(R.id.askButt).performClick();
        ((AlertDialog) waitForDialog("You need to type something!")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The double space makes an empty keyword at index 2, which is checked below.
        String text = unique("Pray For  Peace");
        ask.setText(text);
        home.findViewById(R.id.askButt).performClick();
        AlertDialog made = (AlertDialog) waitForDialog("You've made a Post!");
        // The field is cleared by the time the confirmation shows.
        assertEquals("", ask.getText().toString());
        // Confirming the dialog reloads the feed, with the new post first.
        reloadFeed(() -> made.getButton(AlertDialog.BUTTON_POSITIVE).performClick());

        ParseObject saved = Home.questionsArray.get(0);
        assertEquals(text, saved.getString(Configs.COFFEE_TEXT));
        assertEquals(Arrays.asList(text.toLowerCase().split(" ")), saved.getList(Configs.COFFEE_KEYWORDS));
        assertEquals("", saved.getList(Configs.COFFEE_KEYWORDS).get(2));
        assertEquals(0, saved.getInt(Configs.COFFEE_LIKES));
        assertTrue(saved.getList(Configs.COFFEE_LIKED_BY).isEmpty());
        assertFalse(saved.getBoolean(Configs.COFFEE_HAS_IMAGE));
        assertFalse(saved.getBoolean(Configs.COFFEE_IS_REPORTED));
        assertEquals(me.getObjectId(), saved.getParseUser(Configs.COFFEE_USER_POINTER).getObjectId());
    }

    /**
     * A blank bitmap encoded as a JPEG; only its width and height matter here.
     */
    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static ShadowActivity.IntentForResult pickSource(Home home, int item) {
        home.findViewById(R.id.hAddAttachmentButt).performClick();
        // The source choice is a list dialog with no message. Item 0 starts the camera and item 1
        // a gallery chooser, as the tests below assert.
        AlertDialog sources = (AlertDialog) waitForDialog(null);
        sources.getListView().performItemClick(null, item, item);
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull("no picker started", request);
        return request;
    }

    private static Bitmap attachment(Home home) {
        return ((BitmapDrawable) ((ImageView) home.findViewById(R.id.hAttachmentImage)).getDrawable()).getBitmap();
    }

    @Test
    public void postingWithAnImageFromTheGalleryOrTheCamera() throws Exception {
        newUser("imager");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        Home home = openFeed();

        ShadowActivity.IntentForResult gallery = pickSource(home, 1);
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        Uri picked = Uri.parse("content://media/picked/1");
        // The shadow content resolver serves the picked Uri with a 1200 x 800 JPEG.
        shadowOf(home.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg(1200, 800)));
        // Returning the Uri as the picker's result makes the app load and scale it, with the
        // longer side coming out at 600.
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // Robolectric's MediaStore decodes through its own ImageDecoder, which keeps no size
        assertEquals(600, Math.max(attachment(home).getWidth(), attachment(home).getHeight()));

        ShadowActivity.IntentForResult camera = pickSource(home, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is asked to write image.jpg through a content Uri. The test then writes an
        // 800 x 1200 JPEG as image.jpg in external storage.
        assertEquals("content://la.fssp.Daldabex.provider/external_files/image.jpg",
                camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        try (FileOutputStream photo = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "image.jpg"))) {
            photo.write(jpeg(800, 1200));
        }
        // An OK result with no data makes the app read that file. Scaled to a longer side of 600,
        // it becomes 800 x 600/1200 = 400 wide and 600 high.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(400, attachment(home).getWidth());
        assertEquals(600, attachment(home).getHeight());

        String text = unique("with a photo");
        ((EditText) home.findViewById(R.id.askTxt)).setText(text);
        home.findViewById(R.id.askButt).performClick();
        AlertDialog made = (AlertDialog) waitForDialog("You've made a Post!");
        reloadFeed(() -> made.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        ParseObject saved = Home.questionsArray.get(0);
        assertEquals(text, saved.getString(Configs.COFFEE_TEXT));
        assertTrue(saved.getBoolean(Configs.COFFEE_HAS_IMAGE));
        // The first row after the reload is the new post, with hasImage set and image data that
        // downloads.
        assertNotNull(saved.getParseFile(Configs.COFFEE_IMAGE).getData());
    }

    @Test
    public void feedRowLikesOpensImageAndRepliesAndReports() throws Exception {
        ParseUser author = newUser("author");
        String text = unique("look at this");
        ParseObject post = post(text, false, smallImage());
        ParseUser me = newUser("liker");

        Home home = openFeed();
        View row = firstRow(home, text);
        checkLikeToggle(row, post, Configs.COFFEE_LIKES, Configs.COFFEE_LIKED_BY, author,
                me.getUsername() + " liked your question: " + text, true);

        ImageView image = row.findViewById(R.id.qcAttachmentImg);
        // The post has an image, so the row shows it, and a click opens ImagePreview for the post.
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        assertEquals(post.getObjectId(), started(home, ImagePreview.class).getStringExtra("objectID"));
        row.findViewById(R.id.qAnwerButt).performClick();
        assertEquals(post.getObjectId(), started(home, Tea.class).getStringExtra("objectID"));

        // Reporting brings a feed reload, which reloadFeed waits for; the reported post is then
        // out of the list.
        reloadFeed(() -> report(row, R.id.qReportButt, REPORT_POST, "Thanks for reporting this post."));
        assertFalse(ids(Home.questionsArray).contains(post.getObjectId()));
        ParseObject saved = waitForServer(post, "the report", o -> o.getBoolean(Configs.COFFEE_IS_REPORTED));
        // The reason typed by report is stored as the report message.
        assertEquals("spam", saved.getString(Configs.COFFEE_REPORT_MESSAGE));
    }

    @Test
    public void imagePreviewShowsThePostImageAndATapCloses() throws Exception {
        newUser("preview");
        ParseObject post = post(unique("image"), false, smallImage());

        ImagePreview screen = open(ImagePreview.class, new Intent().putExtra("objectID", post.getObjectId()));
        ImageView image = screen.findViewById(R.id.ipImage);
        waitFor("the image", () -> showsSmallImage(image));
        // tap waits past the double-tap timeout, so one tap counts and must close the screen.
        tap(image);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void teaImageViewShowsTheReplyImageAndATapCloses() throws Exception {
        newUser("teaimage");
        ParseObject reply = reply(post(unique("question"), false, null), "look", smallImage());

        // TeaImageView loads a reply, not a post, by the objectId it is given.
        TeaImageView screen = open(TeaImageView.class, new Intent().putExtra("objectID", reply.getObjectId()));
        ImageView image = screen.findViewById(R.id.ipImage);
        waitFor("the image", () -> showsSmallImage(image));
        tap(image);
        assertTrue(screen.isFinishing());
    }

    private static View row(ListView list, int position, int textId, String text) {
        // A new cell for the position fills in from server answers, so its label is waited for.
        View row = list.getAdapter().getView(position, null, list);
        waitFor("the row", () -> text.equals(label(row, textId)));
        return row;
    }

    @Test
    public void teaSendsLikesAndReportsReplies() throws Exception {
        ParseUser author = newUser("asker");
        String text = unique("question");
        ParseObject post = post(text, false, null);
        ParseUser me = newUser("replier");

        Tea tea = open(Tea.class, new Intent().putExtra("objectID", post.getObjectId()));
        // A new post has no replies, so the list starts empty.
        assertEquals(0, waitForList(tea, R.id.aListView).getAdapter().getCount());
        tea.findViewById(R.id.answerButt).performClick();
        waitForDialog("You kinda need to type something!");

        ((EditText) tea.findViewById(R.id.answerTxt)).setText("Amen");
        tea.findViewById(R.id.answerButt).performClick();
        AlertDialog sent = (AlertDialog) waitForDialog("Your reply has been sent!");
        ListView list = tea.findViewById(R.id.aListView);
        // The adapter is cleared before confirming, so the wait below sees the adapter set by the
        // reload after sending.
        list.setAdapter(null);
        sent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the replies", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        ParseObject reply = (ParseObject) list.getAdapter().getItem(0);
        assertEquals(0, reply.getInt(Configs.TEA_LIKES));
        assertFalse(reply.getBoolean(Configs.TEA_IS_REPORTED));
        String alert = me.getUsername() + " replied to your post: " + text;
        // Sending raises the post's answer count to 1 and pushes the alert to the asker.
        waitForServer(post, "one answer", o -> o.getInt(Configs.COFFEE_ANSWERS) == 1);
        waitFor("the push to the author", () -> pushedTo(author, alert));

        View row = row(list, 0, R.id.aAnswerTxt, "Amen");
        waitFor("the reply's author", () -> me.getUsername().equals(label(row, R.id.aFullNameTxt)));
        // The replier likes their own reply, so the like's push and activity row go to the
        // replier; reply rows have an unlabelled button.
        checkLikeToggle(row, reply, Configs.TEA_LIKES, Configs.TEA_LIKED_BY, me,
                me.getUsername() + " liked your reply: Amen", false);

        // The adapter is cleared again so that the reload after the report is seen. The report
        // empties the list, brings the answer count back to 0 and flags the reply with a message.
        list.setAdapter(null);
        report(row, R.id.aReportButt, "Briefly tell us the reason why you're reporting this reply.",
                "Thanks for reporting this reply.");
        waitFor("the replies", () -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getCount());
        waitForServer(post, "no answer", o -> o.getInt(Configs.COFFEE_ANSWERS) == 0);
        assertTrue(waitForServer(reply, "the report", o -> o.getBoolean(Configs.TEA_IS_REPORTED)).has(Configs.TEA_REPORT_MESSAGE));

        // A new reply by the replier, then a refresh, gives one row, since the reported reply
        // stays out.
        reply(post, "later", null);
        list.setAdapter(null);
        tea.findViewById(R.id.anRefreshButt).performClick();
        waitFor("the refreshed replies", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        tea.findViewById(R.id.anBackButt).performClick();
        assertTrue(tea.isFinishing());
    }

    private static void search(Search screen, String words) {
        ListView list = screen.findViewById(R.id.sListView);
        // Cleared before searching so that waitForList sees only the adapter the new result sets.
        list.setAdapter(null);
        searchFor(screen.findViewById(R.id.searchTxt), words);
    }

    @Test
    public void searchFindsPostsByKeywordAndActsOnRows() throws Exception {
        ParseUser author = newUser("searched");
        String keyword = uniqueWord();
        ParseObject older = post("first " + keyword, false, null);
        ParseObject newer = post("second " + keyword, false, null);
        post("reported " + keyword, true, null);
        ParseUser me = newUser("searcher");

        Search screen = open(Search.class, null);
        // An empty search is refused, and a word no post holds gives the no-results dialog.
        search(screen, "");
        waitForDialog("You must type something!");
        search(screen, "nothing" + keyword);
        waitForDialog("Your search has no results. Try a new search with different keywords");

        // The keyword in capitals still matches the lowercase keywords. Results come newest first,
        // without the reported post.
        search(screen, keyword.toUpperCase());
        ListView list = waitForList(screen, R.id.sListView);
        assertEquals(Arrays.asList(newer.getObjectId(), older.getObjectId()), ids(screen.questionsArray));

        View row = row(list, 0, R.id.qQuestionTxt, "second " + keyword);
        checkLikeToggle(row, newer, Configs.COFFEE_LIKES, Configs.COFFEE_LIKED_BY, author,
                me.getUsername() + " liked your question: second " + keyword, true);
        row.findViewById(R.id.qAnwerButt).performClick();
        assertEquals(newer.getObjectId(), started(screen, Tea.class).getStringExtra("objectID"));

        list.setAdapter(null);
        // A report reruns the search, and only the older post remains.
        report(row, R.id.qReportButt, REPORT_POST, "Thanks for reporting this post.");
        waitFor("the search again", () -> list.getAdapter() != null);
        assertEquals(Arrays.asList(older.getObjectId()), ids(screen.questionsArray));

        checkButtonsOpen(screen, R.id.tab_home, Home.class, R.id.tab_bba, BulletinBoard.class,
                R.id.tab_account, Account.class, R.id.tab_prq, PrayerWall.class);
    }

    @Test
    public void searchRowsShowTheRowTheyAreBoundToAndPostsOfAGoneAuthor() throws Exception {
        String keyword = uniqueWord();
        ParseUser gone = newUser("gone");
        ParseObject orphan = post("orphan " + keyword, false, null);
        gone.delete();
        ParseUser me = newUser("searcher");
        post("mine " + keyword, false, null);
        newUser("slow");
        post("late " + keyword, false, null);
        // Newest first, the results are late by slow, then mine, then orphan by the deleted user.
        // logIn makes me current again.
        logIn(me);

        Search screen = open(Search.class, null);
        search(screen, keyword);
        ListView list = waitForList(screen, R.id.sListView);
        // The cell is bound to late and then at once to mine, and it must still show mine after
        // slow's data comes.
        assertEquals("mine " + keyword, label(reusedCell(list.getAdapter(), screen.questionsArray, list, Configs.COFFEE_USER_POINTER), R.id.qQuestionTxt));

        View row = row(list, 2, R.id.qQuestionTxt, "orphan " + keyword);
        // A post whose author was deleted still shows and takes a like on the server.
        row.findViewById(R.id.qLikeButt).performClick();
        waitForServer(orphan, "the like", o -> o.getInt(Configs.COFFEE_LIKES) == 1);
        settle();
    }

    @Test
    public void teaRowsShowTheRowTheyAreBoundToAndRepliesOfAGoneAuthor() throws Exception {
        ParseUser me = newUser("asker");
        ParseObject post = post(unique("question"), false, null);
        ParseUser gone = newUser("gone");
        reply(post, "orphan", null);
        gone.delete();
        // After gone is deleted, logIn makes me current again so that "mine" is by me; after
        // slow's reply, it does so once more.
        logIn(me);
        reply(post, "mine", null);
        newUser("slow");
        reply(post, "late", null);
        logIn(me);

        Tea tea = open(Tea.class, new Intent().putExtra("objectID", post.getObjectId()));
        ListView list = waitForList(tea, R.id.aListView);
        // Replies come newest first: late, mine, orphan. The reused cell must end on mine, and the
        // orphan reply still shows its text.
        assertEquals("mine", label(reusedCell(list.getAdapter(), tea.answersArray, list, Configs.TEA_USER_POINTER), R.id.aAnswerTxt));
        row(list, 2, R.id.aAnswerTxt, "orphan");
    }
}
