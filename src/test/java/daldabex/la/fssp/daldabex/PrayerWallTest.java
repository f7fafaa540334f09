/*
 * Exercises the prayer-request screens against the local Parse Server: the wall with its search,
 * featured sort and tabs, request and prayer cards, writing requests and prayers, the request
 * details with likes, reports, shares and deletes, another user's profile, and the liked list. The
 * helpers save rows straight through the SDK in the shape the screens write them, with whoever is
 * logged in as the author. Screens are then opened with open(), which also fails a screen that
 * blocks the main thread on the server. Results are checked both on screen and in fresh copies
 * fetched from the server.
 */
package daldabex.la.fssp.daldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PrayerWallTest extends AppTest {

    /** A prayer request by the current user, made as WriteStory makes it. */
    static ParseObject story(String title, boolean featured, ParseUser... reportedBy) throws ParseException {
        ParseObject story = new ParseObject(Configs.PRQ_CLASS_NAME);
        story.put(Configs.PRQ_TITLE, title);
        story.put(Configs.PRQ_PARAGRAPH, "Please pray for " + title);
        // The author is whoever is logged in when the helper runs, so the tests call logIn or
        // newUser before making rows for someone else.
        story.put(Configs.PRQ_USER_POINTER, ParseUser.getCurrentUser());
        story.put(Configs.PRQ_LIKES, 0);
        story.put(Configs.PRQ_LIKED_BY, new ArrayList<String>());
        story.put(Configs.PRQ_PRAYERS, 0);
        story.put(Configs.PRQ_IS_FEATURED, featured);
        // reportedBy holds the object ids of the given users; the first test shows that the wall
        // leaves out a request its viewer has reported.
        story.put(Configs.PRQ_REPORTED_BY, CoffeeRoomTest.ids(Arrays.asList(reportedBy)));
        story.put(Configs.PRQ_FAVORITED_BY, new ArrayList<String>());
        // Keywords are the lowercased words of the title, so a uniqueWord in the title makes a
        // search match only this test's requests.
        story.put(Configs.PRQ_KEYWORDS, Arrays.asList(title.toLowerCase().split(" ")));
        story.save();
        return story;
    }

    /** A prayer by the current user, made as WriteParagraph makes it. */
    static ParseObject prayer(ParseObject story, String text, ParseUser... reportedBy) throws ParseException {
        ParseObject prayer = new ParseObject(Configs.PRAYERS_CLASS_NAME);
        prayer.put(Configs.PRAYERS_USER_POINTER, ParseUser.getCurrentUser());
        prayer.put(Configs.PRAYERS_STORY_POINTER, story);
        prayer.put(Configs.PRAYERS_PARAGRAPH, text);
        prayer.put(Configs.PRAYERS_LIKES, 0);
        prayer.put(Configs.PRAYERS_LIKED_BY, new ArrayList<String>());
        // A prayer whose reportedBy holds the viewer's id is left out of that viewer's list, as
        // the hidden prayer further down shows.
        prayer.put(Configs.PRAYERS_REPORTED_BY, CoffeeRoomTest.ids(Arrays.asList(reportedBy)));
        prayer.save();
        return prayer;
    }

    /**
     * storiesArray is cleared first, so the wait can only end on the list that the action's reload
     * sets and not on the one already shown.
     */
    private static void reload(PrayerWall wall, Runnable action) {
        wall.storiesArray = null;
        action.run();
        waitFor("the prayer requests", () -> wall.storiesArray != null);
    }

    private static PrayerWall openWall() {
        PrayerWall wall = open(PrayerWall.class, null);
        waitFor("the prayer requests", () -> wall.storiesArray != null);
        return wall;
    }

    @Test
    public void wallListsSearchesSortsAndOpensScreens() throws Exception {
        ParseUser author = newUser("wall_author");
        ParseUser me = newUser("wall_me");
        // The author makes all four requests and then the viewer logs in; the request reported by
        // me must be missing from my wall.
        logIn(author);
        String word = uniqueWord();
        ParseObject older = story("older " + word, false);
        ParseObject featured = story("featured " + word, true);
        ParseObject newer = story("newer " + word, false);
        ParseObject reported = story("reported " + word, false, me);
        logIn(me);

        PrayerWall wall = openWall();
        // Only the first three rows are checked because the wall may also list requests from
        // earlier runs, and this test's rows are the newest. The featured request sits between
        // newer and older in date order; it is not moved ahead.
        assertEquals(Arrays.asList(newer.getObjectId(), featured.getObjectId(), older.getObjectId()),
                CoffeeRoomTest.ids(wall.storiesArray.subList(0, 3)));
        assertFalse(CoffeeRoomTest.ids(wall.storiesArray).contains(reported.getObjectId()));

        searchFor(wall.findViewById(R.id.hSearchTxt), "");
        waitForDialog("You need to type something!");
        // The search is typed in upper case with a comma and an extra word and still finds exactly
        // the three unreported requests. So case and the comma do not stop the match, and the
        // extra word does not narrow it.
        reload(wall, () -> searchFor(wall.findViewById(R.id.hSearchTxt), word.toUpperCase() + ", nothing"));
        assertEquals(Arrays.asList(newer.getObjectId(), featured.getObjectId(), older.getObjectId()),
                CoffeeRoomTest.ids(wall.storiesArray));

        // The first click keeps the search and puts the featured request first, with a size of
        // three, and gives the button the list_butt background. The second click goes back to
        // newest first with featured_butt.
        Button sort = wall.findViewById(R.id.hSortByFeaturedButt);
        reload(wall, sort::performClick);
        assertEquals(R.drawable.list_butt, shadowOf(sort.getBackground()).getCreatedFromResId());
        assertEquals(featured.getObjectId(), wall.storiesArray.get(0).getObjectId());
        assertEquals(3, wall.storiesArray.size());
        reload(wall, sort::performClick);
        assertEquals(R.drawable.featured_butt, shadowOf(sort.getBackground()).getCreatedFromResId());
        assertEquals(newer.getObjectId(), wall.storiesArray.get(0).getObjectId());

        // onRefresh empties the search field and reloads the unfiltered list, which holds more
        // than the three matches.
        reload(wall, wall::onRefresh);
        assertEquals("", ((EditText) wall.findViewById(R.id.hSearchTxt)).getText().toString());
        assertTrue(wall.storiesArray.size() > 3);

        RecyclerView cards = wall.findViewById(R.id.stories_rv);
        // Position 0 may not have a bound holder straight away, so the main looper is idled until
        // its title is the newest request's.
        waitFor("the first card", () -> {
            RecyclerView.ViewHolder card = cards.findViewHolderForAdapterPosition(0);
            return card != null && ("newer " + word).equals(CoffeeRoomTest.label(card.itemView, R.id.csTitleTxt));
        });
        View card = cards.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(CoffeeRoomTest.label(card, R.id.csCreatedByDateButt).startsWith("created by @ " + author.getUsername() + " | "));
        card.findViewById(R.id.card_view).performClick();
        // The card passes the request's object id to StoryDetails under the "objectID" extra.
        assertEquals(newer.getObjectId(), started(wall, StoryDetails.class).getStringExtra("objectID"));

        // Each tab and the write button are clicked in turn, and each must start its own screen.
        checkButtonsOpen(wall, R.id.hWriteButt, WriteStory.class, R.id.tab_home, Home.class,
                R.id.tab_bba, BulletinBoard.class, R.id.tab_search, Search.class,
                R.id.tab_account, Account.class);
    }

    /** Requests by a user who is gone, by a slow author and by me, newest first; liked by me. */
    private static List<ParseObject> requestsByGoneSlowAndMe(ParseUser me) throws ParseException {
        // Runs with me logged in. newUser logs the new user in, so each request below is by
        // whoever signed up or logged in last.
        ParseUser gone = newUser("gone");
        String word = uniqueWord();
        List<ParseObject> requests = new ArrayList<>();
        requests.add(story("orphan " + word, false));
        // The orphan was saved by gone, who is deleted next, so its user pointer leads to an
        // object the server no longer has.
        gone.delete();
        logIn(me);
        requests.add(0, story("mine " + word, false));
        // The slow user only authors the next request; nothing here fetches that user.
        newUser("slow");
        requests.add(0, story("late " + word, false));
        logIn(me);
        // Likes go into fresh server copies while me is logged in. The returned list keeps the
        // objects as first saved, in the order late, mine, orphan, which is newest first.
        for (ParseObject request : requests) {
            ParseObject liked = fresh(request);
            liked.add(Configs.PRQ_LIKED_BY, me.getObjectId());
            liked.save();
        }
        return requests;
    }

    @Test
    public void requestCardsShowTheRequestTheyAreBoundToAndSkipAGoneAuthor() throws Exception {
        ParseUser me = newUser("cards");
        List<ParseObject> requests = requestsByGoneSlowAndMe(me);
        PrayerWall wall = openWall();
        RecyclerView parent = wall.findViewById(R.id.stories_rv);
        // Rows 0 and 1 are late and mine. reusedHolder binds one holder to late, whose author is
        // not fetched yet, and then at once to mine; the card must still show mine's title after
        // late's author arrives.
        List<ParseObject> rows = Arrays.asList(requests.get(0), requests.get(1));
        View card = reusedHolder(new StoriesAdapter(wall, rows), rows, parent, Configs.PRQ_USER_POINTER);
        assertEquals(requests.get(1).getString(Configs.PRQ_TITLE), CoffeeRoomTest.label(card, R.id.csTitleTxt));

        // The orphan's card has nothing on screen to check; it only has to bind, and settle lets
        // the author fetch fail, without an exception.
        StoriesAdapter orphans = new StoriesAdapter(wall, Arrays.asList(fresh(requests.get(2))));
        orphans.onBindViewHolder(orphans.onCreateViewHolder(parent, 0), 0);
        settle();

        LikedStories liked = open(LikedStories.class, null);
        ListView list = waitForList(liked, R.id.lsStoriesListView);
        // LikedStories lists all three, the orphan included, newest first, in the same order as
        // requests.
        assertEquals(CoffeeRoomTest.ids(requests), CoffeeRoomTest.ids(liked.storiesArray));
        View row = reusedCell(list.getAdapter(), liked.storiesArray, list, Configs.PRQ_USER_POINTER);
        assertEquals(requests.get(1).getString(Configs.PRQ_TITLE), CoffeeRoomTest.label(row, R.id.csTitleTxt));
        // Row 2 is the orphan; building its view and settling must also pass without an exception.
        list.getAdapter().getView(2, null, list);
        settle();
    }

    @Test
    public void writeStorySavesTheRequestAndTheWallShowsIt() throws Exception {
        ParseUser me = newUser("Writer");
        // The wall is built through its own controller rather than open(), so the test can stop it
        // and later restart it.
        ActivityController<PrayerWall> wallScreen = Robolectric.buildActivity(PrayerWall.class).setup();
        PrayerWall wall = wallScreen.get();
        waitFor("the prayer requests", () -> wall.storiesArray != null);
        wall.findViewById(R.id.hWriteButt).performClick();
        WriteStory screen = open(WriteStory.class, started(wall, WriteStory.class));
        // The wall is paused and stopped, as it is under a new screen, so that restarting it at
        // the end has to set storiesArray again.
        wallScreen.pause().stop();
        screen.findViewById(R.id.wsSubmitButt).performClick();
        waitForDialog("Make sure you've typed a Title and Expounded a little!");

        String title = "Healing For " + uniqueWord();
        ((EditText) screen.findViewById(R.id.wsTitleTxt)).setText(title);
        ((EditText) screen.findViewById(R.id.wsParagraphTxt)).setText("My aunt is ill");
        // With 'My aunt is ill', 14 characters, typed, the counter reads 286, and 14 + 286 = 300.
        assertEquals("286", CoffeeRoomTest.label(screen.getWindow().getDecorView(), R.id.wsCharacterCount));
        screen.findViewById(R.id.wsSubmitButt).performClick();
        AlertDialog posted = (AlertDialog) waitForDialog("Your Prayer Request has been posted!");
        posted.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the screen to close", screen::isFinishing);

        // Restart, start and resume bring the wall back to the front, and reload waits for the
        // list that this loads.
        reload(wall, () -> wallScreen.restart().start().resume());
        ParseObject saved = wall.storiesArray.get(0);
        assertEquals(title, saved.getString(Configs.PRQ_TITLE));
        assertEquals("My aunt is ill", saved.getString(Configs.PRQ_PARAGRAPH));
        assertEquals(0, saved.getInt(Configs.PRQ_LIKES));
        assertEquals(0, saved.getInt(Configs.PRQ_PRAYERS));
        assertFalse(saved.getBoolean(Configs.PRQ_IS_FEATURED));
        assertTrue(saved.getList(Configs.PRQ_LIKED_BY).isEmpty());
        assertTrue(saved.getList(Configs.PRQ_REPORTED_BY).isEmpty());
        assertTrue(saved.getList(Configs.PRQ_FAVORITED_BY).isEmpty());
        // The saved keywords are the title's lowercased words followed by the author's lowercased
        // username.
        List<String> keywords = new ArrayList<>(Arrays.asList(title.toLowerCase().split(" ")));
        keywords.add(me.getUsername().toLowerCase());
        assertEquals(keywords, saved.getList(Configs.PRQ_KEYWORDS));
    }

    private static StoryDetails details(ParseObject story) {
        StoryDetails screen = open(StoryDetails.class, new Intent().putExtra("objectID", story.getObjectId()));
        waitFor("the prayers", () -> screen.paragraphsArray != null);
        return screen;
    }

    @Test
    public void storyDetailsShowsLikesReportsAndShares() throws Exception {
        ParseUser author = newUser("story_author");
        String title = "Story " + uniqueWord();
        ParseObject story = story(title, true);
        // me signs up after the story is saved, so me, not its author, likes it and reports it.
        ParseUser me = newUser("story_me");

        StoryDetails screen = details(story);
        View root = screen.getWindow().getDecorView();
        waitFor("the story", () -> title.equals(CoffeeRoomTest.label(root, R.id.sdTitleTxt)));
        assertTrue(CoffeeRoomTest.label(root, R.id.sdCreatedByDateButt).startsWith("created by @ " + author.getUsername() + " | "));
        assertEquals("Please pray for " + title, CoffeeRoomTest.label(root, R.id.sdFirstParagraphTxt));
        assertEquals(View.VISIBLE, root.findViewById(R.id.sdFeaturedImage).getVisibility());
        assertEquals("0", CoffeeRoomTest.label(root, R.id.sdLikesTxt));

        Button like = root.findViewById(R.id.sdLikeStoryButt);
        like.performClick();
        // The count and the button change on the click, before the server has the like;
        // waitForServer then checks the saved likes and likedBy.
        assertEquals("1", CoffeeRoomTest.label(root, R.id.sdLikesTxt));
        assertEquals(R.drawable.liked_butt_white, shadowOf(like.getBackground()).getCreatedFromResId());
        waitForServer(story, "my like", o -> o.getInt(Configs.PRQ_LIKES) == 1
                && o.getList(Configs.PRQ_LIKED_BY).contains(me.getObjectId()));
        // The like sends the author a push whose text names me and the title; pushedTo looks for
        // it in the server's push records.
        waitFor("the push to the author", () -> pushedTo(author,
                me.getUsername() + " is praying for your Prayer Request: " + title));
        // A second click takes the like back, both on screen and in the server's likes and
        // likedBy.
        like.performClick();
        assertEquals("0", CoffeeRoomTest.label(root, R.id.sdLikesTxt));
        waitForServer(story, "no like", o -> o.getInt(Configs.PRQ_LIKES) == 0 && o.getList(Configs.PRQ_LIKED_BY).isEmpty());

        root.findViewById(R.id.sdReportStoryButt).performClick();
        ((AlertDialog) waitForDialog("Are you sure you want to report this Prayer Request to the Admin?"))
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForDialog("Thanks for reporting this Prayer Request.");
        assertTrue(story.fetch().getList(Configs.PRQ_REPORTED_BY).contains(me.getObjectId()));

        // Write permission for storage is granted before sharing. The started intent carries the
        // share intent in EXTRA_INTENT, and that share intent holds the text.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        root.findViewById(R.id.sdShareButt).performClick();
        Intent share = started(screen, null).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Check out '" + title + "' on #Daldabex", share.getStringExtra(Intent.EXTRA_TEXT));

        root.findViewById(R.id.sdWriteParagraphButt).performClick();
        assertEquals(story.getObjectId(), started(screen, WriteParagraph.class).getStringExtra("objectID"));
        root.findViewById(R.id.sdBackButt).performClick();
        // The back button finishes the screen.
        assertTrue(screen.isFinishing());
    }

    /**
     * Builds a new row for the position and waits until it shows that prayer's text, since the
     * text may be filled in after the row is returned.
     */
    private static View cell(StoryDetails screen, int position) {
        ListView list = screen.findViewById(R.id.sdParagraphsListView);
        View cell = list.getAdapter().getView(position, null, list);
        String text = screen.paragraphsArray.get(position).getString(Configs.PRAYERS_PARAGRAPH);
        waitFor("the prayer", () -> text.equals(CoffeeRoomTest.label(cell, R.id.cpParagraphTxt)));
        return cell;
    }

    /**
     * Opens the row's list of options, a dialog with no message, and clicks an item by index. In
     * these tests 0 reports the prayer, 1 reports its author and 2 deletes it.
     */
    private static void option(View cell, int item) {
        cell.findViewById(R.id.cpParagraphOptionsButt).performClick();
        AlertDialog options = (AlertDialog) waitForDialog(null);
        options.getListView().performItemClick(null, item, item);
    }

    /**
     * Fails unless the query finds at least one row and every row's reportedBy holds my id;
     * callers retry it inside waitFor until it passes.
     */
    private static void reportedByMe(ParseQuery<ParseObject> query, ParseUser me) throws ParseException {
        List<ParseObject> rows = query.find();
        assertFalse(rows.isEmpty());
        for (ParseObject row : rows) {
            assertTrue(row.getList("reportedBy").contains(me.getObjectId()));
        }
    }

    @Test
    public void storyDetailsOfAGoneAuthorSaysSoAndPrayerRowsShowThePrayerTheyAreBoundTo() throws Exception {
        ParseUser gone = newUser("gone");
        ParseObject orphan = story("Orphan " + uniqueWord(), false);
        // The orphan's author is deleted, so StoryDetails opened on it ends in the Object not
        // found alert.
        gone.delete();
        ParseUser me = newUser("rows_me");
        ParseObject story = story("Rows " + uniqueWord(), false);
        newUser("slow");
        // The late prayer is by the slow user and is saved before mine, so it is row 0 in the
        // oldest-first list.
        prayer(story, "late prayer");
        logIn(me);
        prayer(story, "my prayer");

        open(StoryDetails.class, new Intent().putExtra("objectID", orphan.getObjectId()));
        waitForDialog("Object not found.");

        StoryDetails screen = details(story);
        ListView list = screen.findViewById(R.id.sdParagraphsListView);
        // Row 0's author is fetched only after the same cell has been reused for row 1, my prayer,
        // and the cell must still show my prayer's text.
        View cell = reusedCell(list.getAdapter(), screen.paragraphsArray, list, Configs.PRAYERS_USER_POINTER);
        assertEquals("my prayer", CoffeeRoomTest.label(cell, R.id.cpParagraphTxt));
    }

    @Test
    public void storyDetailsPrayersLikeReportDeleteAndReportTheirAuthor() throws Exception {
        ParseUser author = newUser("prayer_author");
        ParseUser other = newUser("prayer_other");
        ParseUser me = newUser("prayer_me");
        logIn(author);
        ParseObject story = story("Prayers " + uniqueWord(), false);
        ParseObject byAuthor = prayer(story, "first prayer");
        logIn(other);
        // The hidden prayer is reported by me, so my list shows three prayers, oldest first.
        prayer(story, "hidden prayer", me);
        ParseObject byOther = prayer(story, "second prayer");
        logIn(me);
        ParseObject mine = prayer(story, "my prayer");

        StoryDetails screen = details(story);
        assertEquals(Arrays.asList(byAuthor.getObjectId(), byOther.getObjectId(), mine.getObjectId()),
                CoffeeRoomTest.ids(screen.paragraphsArray));
        View write = screen.findViewById(R.id.sdWriteParagraphButt);
        // The write button is visible until the row of my own prayer is built, and then it turns
        // invisible.
        assertEquals(View.VISIBLE, write.getVisibility());
        cell(screen, 2);
        assertEquals(View.INVISIBLE, write.getVisibility());

        View first = cell(screen, 0);
        // A prayer row's label is "@ " + username + " | " followed by the date.
        assertTrue(CoffeeRoomTest.label(first, R.id.cpCreatedByDateButt).startsWith("@ " + author.getUsername() + " | "));
        first.findViewById(R.id.cpLikeButt).performClick();
        assertEquals("1", CoffeeRoomTest.label(first, R.id.cpParagraphLikesTxt));
        waitForServer(byAuthor, "the prayer's like", o -> o.getInt(Configs.PRAYERS_LIKES) == 1);
        // Liking a prayer pushes a thank-you to its author that names me and the prayer's text.
        waitFor("the push", () -> pushedTo(author, me.getUsername() + " is grateful for your prayers: first prayer"));
        first.findViewById(R.id.cpLikeButt).performClick();
        waitForServer(byAuthor, "no like", o -> o.getInt(Configs.PRAYERS_LIKES) == 0);
        // Tapping the author label opens their profile, with their object id under "userID".
        first.findViewById(R.id.cpCreatedByDateButt).performClick();
        assertEquals(author.getObjectId(), started(screen, OtherUserProfile.class).getStringExtra("userID"));

        // Reporting row 1, the other user's prayer, drops it from the list at once and leaves the
        // author's prayer and mine.
        option(cell(screen, 1), 0);
        waitForDialog("Thanks for reporting this prayer. ");
        assertEquals(Arrays.asList(byAuthor.getObjectId(), mine.getObjectId()), CoffeeRoomTest.ids(screen.paragraphsArray));
        waitForServer(byOther, "the report", o -> o.getList(Configs.PRAYERS_REPORTED_BY).contains(me.getObjectId()));

        // After that removal, row 1 is my prayer. Option 2 deletes it on screen and on the server,
        // where a count by its id falls to 0.
        option(cell(screen, 1), 2);
        waitFor("my prayer deleted", () -> screen.paragraphsArray.size() == 1);
        assertEquals(0, ParseQuery.getQuery(Configs.PRAYERS_CLASS_NAME).whereEqualTo("objectId", mine.getObjectId()).count());

        // Reporting the author of row 0 marks that user as reported and adds my id to reportedBy
        // of each of their requests and prayers; the server may take a while, so the check is
        // retried.
        option(cell(screen, 0), 1);
        waitForDialog("Thanks for reporting this user.");
        waitForServer(author, "the author reported", o -> o.getBoolean(Configs.USER_IS_REPORTED));
        waitFor("the author's requests and prayers reported", () -> {
            try {
                reportedByMe(ParseQuery.getQuery(Configs.PRQ_CLASS_NAME).whereEqualTo(Configs.PRQ_USER_POINTER, author), me);
                reportedByMe(ParseQuery.getQuery(Configs.PRAYERS_CLASS_NAME).whereEqualTo(Configs.PRAYERS_USER_POINTER, author), me);
                return true;
            } catch (ParseException | AssertionError e) {
                return false;
            }
        });
    }

    @Test
    public void writePrayerSavesItUnderTheRequest() throws Exception {
        newUser("pray_author");
        ParseObject story = story("Write " + uniqueWord(), false);
        ParseUser me = newUser("pray_me");

        // With a deleted request's id, the prayer screen ends in the Object not found alert.
        ParseObject deleted = story("Deleted " + uniqueWord(), false);
        deleted.delete();
        open(WriteParagraph.class, new Intent().putExtra("objectID", deleted.getObjectId()));
        waitForDialog("Object not found.");

        WriteParagraph screen = open(WriteParagraph.class, new Intent().putExtra("objectID", story.getObjectId()));
        // The submit button gets its listener only once the request has loaded, so the test waits
        // for it before clicking.
        waitFor("the request", () -> screen.findViewById(R.id.wpSubmitParagraphButt).hasOnClickListeners());
        screen.findViewById(R.id.wpSubmitParagraphButt).performClick();
        waitForDialog("You must type something!");
        ((EditText) screen.findViewById(R.id.wpParagraphTxt)).setText("Lord, hear us");
        // 'Lord, hear us' has 13 characters, and 13 + 287 = 300.
        assertEquals("287", CoffeeRoomTest.label(screen.getWindow().getDecorView(), R.id.wpRemainingCharactersTxt));
        screen.findViewById(R.id.wpSubmitParagraphButt).performClick();
        ((AlertDialog) waitForDialog("Thank you for your prayer!")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the screen to close", screen::isFinishing);
        // Saving the prayer raises the request's prayers count to 1; deleting it with option 2 at
        // the end brings it back to 0.
        waitForServer(story, "the request's prayers count", o -> o.getInt(Configs.PRQ_PRAYERS) == 1);

        StoryDetails details = details(story);
        waitFor("Prayers: 1", () -> "1".equals(CoffeeRoomTest.label(details.getWindow().getDecorView(), R.id.sdParagraphsTxt)));
        assertEquals(1, details.paragraphsArray.size());
        ParseObject saved = details.paragraphsArray.get(0);
        assertEquals("Lord, hear us", saved.getString(Configs.PRAYERS_PARAGRAPH));
        assertEquals(me.getObjectId(), saved.getParseUser(Configs.PRAYERS_USER_POINTER).getObjectId());
        assertEquals(0, saved.getInt(Configs.PRAYERS_LIKES));
        assertTrue(saved.getList(Configs.PRAYERS_LIKED_BY).isEmpty());
        assertTrue(saved.getList(Configs.PRAYERS_REPORTED_BY).isEmpty());

        option(cell(details, 0), 2);
        waitForServer(story, "the request's prayers count", o -> o.getInt(Configs.PRQ_PRAYERS) == 0);
    }

    @Test
    public void otherUserProfileListsTheirRequestsAndReportsThem() throws Exception {
        ParseUser them = newUser("profile_them");
        String word = uniqueWord();
        ParseObject older = story("older " + word, false);
        ParseObject newer = story("newer " + word, false);
        // A prayer by them under their older request must also end up reported when the profile's
        // report runs.
        prayer(older, "their prayer");
        ParseUser me = newUser("profile_me");

        OtherUserProfile profile = open(OtherUserProfile.class, new Intent().putExtra("userID", them.getObjectId()));
        waitFor("their name", () -> them.getUsername().equals(((TextView) profile.findViewById(R.id.oupUsernameTxt)).getText().toString()));
        ListView list = waitForList(profile, R.id.oupStoriesListView);
        // Their requests are listed newest first.
        assertEquals(Arrays.asList(newer.getObjectId(), older.getObjectId()), CoffeeRoomTest.ids(profile.storiesArray));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("newer " + word, CoffeeRoomTest.label(row, R.id.csTitleTxt));
        row.findViewById(R.id.csPreviewTxt).performClick();
        assertEquals(newer.getObjectId(), started(profile, StoryDetails.class).getStringExtra("objectID"));

        // Reporting the user sets isReported and the report message on them and adds my id to
        // reportedBy of every request and prayer of theirs.
        profile.findViewById(R.id.oupReportUserButt).performClick();
        ((AlertDialog) waitForDialog("Are you sure you want to report " + them.getUsername() + " to the Admin?"))
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForDialog("Thanks for reporting this user.");
        waitForServer(them, "them reported", o -> o.getBoolean(Configs.USER_IS_REPORTED)
                && "Offensive/inappropriate User".equals(o.getString("reportMessage")));
        waitForServer(newer, "their request reported", o -> o.getList(Configs.PRQ_REPORTED_BY).contains(me.getObjectId()));
        waitForServer(older, "their request reported", o -> o.getList(Configs.PRQ_REPORTED_BY).contains(me.getObjectId()));
        waitFor("their prayer reported", () -> {
            try {
                reportedByMe(ParseQuery.getQuery(Configs.PRAYERS_CLASS_NAME).whereEqualTo(Configs.PRAYERS_USER_POINTER, them), me);
                return true;
            } catch (ParseException | AssertionError e) {
                return false;
            }
        });
        PrayerWall wall = openWall();
        // After the report, the wall leaves out their request.
        assertFalse(CoffeeRoomTest.ids(wall.storiesArray).contains(newer.getObjectId()));

        // A refresh still lists both requests, so the reports hide them from the wall but not from
        // the profile.
        profile.storiesArray = null;
        profile.onRefresh();
        waitFor("the requests again", () -> profile.storiesArray != null);
        assertEquals(2, profile.storiesArray.size());
        profile.findViewById(R.id.oupBackButt).performClick();
        assertTrue(profile.isFinishing());
    }

    @Test
    public void likedStoriesListsWhatILikedNewestFirst() throws Exception {
        ParseUser author = newUser("liked_author");
        ParseObject first = story("first " + uniqueWord(), false);
        ParseObject second = story("second " + uniqueWord(), false);
        // A third request is left unliked and must not appear in the list.
        story("not liked " + uniqueWord(), false);
        ParseUser me = newUser("liked_me");
        for (ParseObject story : new ParseObject[]{first, second}) {
            // Only likedBy is changed and likes stays at 0, yet the liked list still picks up both
            // requests.
            story.add(Configs.PRQ_LIKED_BY, me.getObjectId());
            story.save();
        }

        LikedStories screen = open(LikedStories.class, null);
        ListView list = waitForList(screen, R.id.lsStoriesListView);
        // Listed newest first, so second comes before first.
        assertEquals(Arrays.asList(second.getObjectId(), first.getObjectId()), CoffeeRoomTest.ids(screen.storiesArray));
        View row = list.getAdapter().getView(0, null, list);
        waitFor("the row", () -> CoffeeRoomTest.label(row, R.id.csCreatedByDateButt).startsWith("created by @ " + author.getUsername()));
        row.findViewById(R.id.csCreatedByDateButt).performClick();
        assertEquals(author.getObjectId(), started(screen, OtherUserProfile.class).getStringExtra("userID"));
        row.findViewById(R.id.csPreviewTxt).performClick();
        assertEquals(second.getObjectId(), started(screen, StoryDetails.class).getStringExtra("objectID"));
        // The two tabs must open Home and Account.
        checkButtonsOpen(screen, R.id.tab_one, Home.class, R.id.tab_three, Account.class);
    }
}
