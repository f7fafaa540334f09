package daldabex.la.fssp.daldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseTestSupport;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Base of the screen tests: the app's own Application (Configs) against the local Parse Server.
 * Parse answers on the main looper, which the tests idle until what they wait for holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestConfigs.class)
public abstract class AppTest {

    @After
    public void resetParse() throws InterruptedException {
        // an answer still on its way lands in this test's main looper, which Robolectric clears,
        // and not in the next test's before Parse is set up there
        Thread.sleep(500);
        Configs.hidePD();
        Configs.mustRefresh = false;
        ParseTestSupport.reset();
    }

    /** Idles the main looper until the condition holds; fails after 20 seconds. */
    static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                Dialog last = ShadowDialog.getLatestDialog();
                fail("timed out waiting for " + what + (last == null ? "" : "; last dialog: " + dialogMessage(last)));
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs up a fresh user, who is then the current user; the password is "pw-" + username. */
    static ParseUser newUser(String prefix) throws ParseException {
        ParseUser user = new ParseUser();
        String name = prefix + "_" + UUID.randomUUID().toString().substring(0, 8);
        user.setUsername(name);
        user.setPassword("pw-" + name);
        user.setEmail(name + "@example.com");
        user.put(Configs.USER_IS_REPORTED, false);
        user.signUp();
        return user;
    }

    static void logIn(ParseUser user) throws ParseException {
        ParseUser.logIn(user.getUsername(), "pw-" + user.getUsername());
    }

    /** A 7 x 5 PNG: an image that the app shows can be told from its placeholders by its width. */
    static ParseFile smallImage() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return new ParseFile("small.png", png.toByteArray());
    }

    static boolean showsSmallImage(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 7;
    }

    /** Waits until the latest dialog shows the message (null: none, as a list of choices shows). */
    static Dialog waitForDialog(String message) {
        waitFor("dialog \"" + message + "\"", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && Objects.equals(message, dialogMessage(ShadowDialog.getLatestDialog())));
        return ShadowDialog.getLatestDialog();
    }

    static String dialogMessage(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null || message.getVisibility() != View.VISIBLE ? null : message.getText().toString();
    }

    /** The next activity that the screen started, checked for its class unless that is null. */
    static Intent started(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        if (expected != null) {
            assertEquals(expected.getName(), intent.getComponent().getClassName());
        }
        return intent;
    }

    /** A word that no earlier run wrote: keyword searches then find only this test's rows. */
    static String uniqueWord() {
        return "kw" + UUID.randomUUID().toString().substring(0, 8);
    }

    /** Types the words and presses the keyboard's search action. */
    static void searchFor(EditText field, String words) {
        field.setText(words);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static ListView waitForList(Activity screen, int id) {
        ListView list = screen.findViewById(id);
        waitFor("the list", () -> list.getAdapter() != null);
        return list;
    }

    /** Clicks each button (id, screen class, id, screen class...) and checks the screen it starts. */
    static void checkButtonsOpen(Activity screen, Object... idsAndScreens) {
        for (int i = 0; i < idsAndScreens.length; i += 2) {
            screen.findViewById((Integer) idsAndScreens[i]).performClick();
            started(screen, (Class<?>) idsAndScreens[i + 1]);
        }
    }

    /** Waits until the screen has started an activity of the given class, and returns its intent. */
    static Intent waitForStart(Activity from, Class<?> expected) {
        waitFor(expected.getSimpleName() + " started", () -> shadowOf(from).peekNextStartedActivity() != null);
        return started(from, expected);
    }

    /** The server's log, where the push and mail stand-ins print (server/start.sh). */
    static String serverLog() throws IOException {
        String tmp = System.getenv().getOrDefault("TMPDIR", "/tmp");
        return new String(Files.readAllBytes(Paths.get(tmp, "daldabex-server", "parse.log")), StandardCharsets.UTF_8);
    }

    /** Whether the server recorded a push of the alert to the user's installations (master key). */
    static boolean pushedTo(ParseUser user, String alert) {
        try {
            String where = "{\"query\":\"{\\\"userID\\\":\\\"" + user.getObjectId() + "\\\"}\"}";
            HttpURLConnection c = (HttpURLConnection) new URL(Configs.PARSE_SERVER_URL + "classes/_PushStatus?where="
                    + URLEncoder.encode(where, "UTF-8")).openConnection();
            c.setRequestProperty("X-Parse-Application-Id", Configs.PARSE_APP_ID);
            c.setRequestProperty("X-Parse-Master-Key", "daldabex-master-key");
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(alert);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until a fresh copy of the object from the server satisfies the check. */
    static ParseObject waitForServer(ParseObject object, String what, Predicate<ParseObject> check) {
        ParseObject[] fresh = new ParseObject[1];
        waitFor(what, () -> {
            try {
                fresh[0] = ParseQuery.getQuery(object.getClassName()).get(object.getObjectId());
                return check.test(fresh[0]);
            } catch (ParseException e) {
                return false;
            }
        });
        return fresh[0];
    }

    /** A single tap, confirmed once the double-tap time has passed. */
    static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The Parse SDK's blocking calls: on the main thread, the screen freezes until the server answers. */
    private static final Set<String> WAITING_CALLS = new HashSet<>(Arrays.asList(
            "fetchIfNeeded", "fetch", "find", "getFirst", "count", "save", "delete", "getData", "callFunction"));

    /** Opens the screen while another thread checks that the main thread never waits for the server. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        Thread main = Thread.currentThread();
        AtomicReference<String> waited = new AtomicReference<>();
        AtomicBoolean opened = new AtomicBoolean();
        Thread watcher = new Thread(() -> {
            while (!opened.get()) {
                for (StackTraceElement frame : main.getStackTrace()) {
                    if (frame.getClassName().startsWith("com.parse.") && WAITING_CALLS.contains(frame.getMethodName())) {
                        waited.compareAndSet(null, frame.toString());
                    }
                }
            }
        });
        watcher.setDaemon(true);
        watcher.start();
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        opened.set(true);
        assertNull(screen.getSimpleName() + " waited for the server on the main thread", waited.get());
        return activity;
    }

    /** A copy of the object as a query gives it: its pointers are not fetched yet. */
    static ParseObject fresh(ParseObject object) throws ParseException {
        return ParseQuery.getQuery(object.getClassName()).get(object.getObjectId());
    }

    /** Lets answers that are on their way come in (such as a failed fetch, which leaves no trace). */
    static void settle() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Rows 0 and 1 of the adapter's list as a reload gives them, row 0's author still to come from
     * the server and row 1's here. Returns row 0's author.
     */
    private static ParseObject lateAuthorFirst(List<ParseObject> rows, String authorKey) throws ParseException {
        rows.set(0, fresh(rows.get(0)));
        rows.set(1, fresh(rows.get(1)));
        rows.get(1).getParseObject(authorKey).fetch();
        return rows.get(0).getParseObject(authorKey);
    }

    /** A fast scroll: one cell shows row 0, then at once row 1. Returns it once row 0's author has come. */
    static View reusedCell(Adapter adapter, List<ParseObject> rows, ViewGroup parent, String authorKey) throws ParseException {
        ParseObject late = lateAuthorFirst(rows, authorKey);
        View cell = adapter.getView(0, null, parent);
        adapter.getView(1, cell, parent);
        waitFor("row 0's author", late::isDataAvailable);
        settle();
        return cell;
    }

    /** reusedCell for a RecyclerView adapter. */
    static <VH extends RecyclerView.ViewHolder> View reusedHolder(RecyclerView.Adapter<VH> adapter, List<ParseObject> rows,
                                                                  ViewGroup parent, String authorKey) throws ParseException {
        ParseObject late = lateAuthorFirst(rows, authorKey);
        VH holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        waitFor("row 0's author", late::isDataAvailable);
        settle();
        return holder.itemView;
    }
}
