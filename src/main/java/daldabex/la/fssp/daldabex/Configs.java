package daldabex.la.fssp.daldabex;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.parse.FunctionCallback;
import com.parse.GetDataCallback;
import com.parse.Parse;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.HashMap;

/**
 * The Application: sets Parse up, and holds the class and field names, the fonts, the main colour
 * and the helpers that the screens share.
 */
public class Configs extends Application {

    // Parse Server of this machine (server/index.js)
    public static final String PARSE_APP_ID = "daldabex";
    public static final String PARSE_CLIENT_KEY = "daldabex-client-key";
    public static final String PARSE_SERVER_URL = "http://127.0.0.1:1337/parse/";

    public static final String MAIN_COLOR = "#8E5E3C";

    /** Set when a screen changed data that another screen lists; that screen reloads once. */
    public static boolean mustRefresh = false;

    public static Typeface titSemibold, titRegular, titLight, osRegular, osBold, osSemibold, osItalic;

    // USER CLASS
    public static final String USER_USERNAME = "username";
    public static final String USER_FULLNAME = "fullName";
    public static final String USER_AVATAR = "avatar";
    public static final String USER_IS_REPORTED = "isReported";

    // COFFEE CLASS (posts)
    public static final String COFFEE_CLASS_NAME = "Coffee";
    public static final String COFFEE_TEXT = "text";
    public static final String COFFEE_USER_POINTER = "userPointer";
    public static final String COFFEE_KEYWORDS = "keywords";
    public static final String COFFEE_IMAGE = "image";
    public static final String COFFEE_HAS_IMAGE = "hasImage";
    public static final String COFFEE_LIKES = "likes";
    public static final String COFFEE_LIKED_BY = "likedBy";
    public static final String COFFEE_ANSWERS = "answers";
    public static final String COFFEE_IS_REPORTED = "isReported";
    public static final String COFFEE_REPORT_MESSAGE = "reportMessage";

    // TEA CLASS (replies to posts)
    public static final String TEA_CLASS_NAME = "Tea";
    public static final String TEA_TEXT = "text";
    public static final String TEA_USER_POINTER = "userPointer";
    public static final String TEA_QUESTION_POINTER = "questionPointer";
    public static final String TEA_IMAGE = "image";
    public static final String TEA_HAS_IMAGE = "hasImage";
    public static final String TEA_LIKES = "likes";
    public static final String TEA_LIKED_BY = "likedBy";
    public static final String TEA_IS_REPORTED = "isReported";
    public static final String TEA_REPORT_MESSAGE = "reportMessage";

    // BBA CLASS (bulletin board announcements)
    public static final String BBA_CLASS_NAME = "Announcements";
    public static final String BBA_TITLE = "title";
    public static final String BBA_TEXT = "text";
    public static final String BBA_IMAGE = "image";
    public static final String BBA_HAS_IMAGE = "hasImage";
    public static final String BBA_READ = "reads";
    public static final String BBA_LIKES = "likes";
    public static final String BBA_LIKED_BY = "likedBy";
    public static final String BBA_USER_POINTER = "userPointer";
    public static final String BBA_IS_REPORTED = "isReported";
    public static final String BBA_REPORT_MESSAGE = "reportMessage";
    public static final String BBA_CREATED_AT = "createdAt";

    // COMMENTS CLASS (comments on announcements)
    public static final String COMMENTS_CLASS_NAME = "Comments";
    public static final String COMMENTS_USER_POINTER = "userPointer";
    public static final String COMMENTS_BBA_POINTER = "bbaPointer";
    public static final String COMMENTS_COMMENT = "comment";
    public static final String COMMENTS_IS_REPORTED = "isReported";
    public static final String COMMENTS_CREATED_AT = "createdAt";

    // PRQ CLASS (prayer requests)
    public static final String PRQ_CLASS_NAME = "PrayerRequests";
    public static final String PRQ_TITLE = "title";
    public static final String PRQ_PARAGRAPH = "paragraph";
    public static final String PRQ_USER_POINTER = "userPointer";
    public static final String PRQ_COVER_IMAGE = "coverImage";
    public static final String PRQ_LIKES = "likes";
    public static final String PRQ_LIKED_BY = "likedBy";
    public static final String PRQ_PRAYERS = "prayers";
    public static final String PRQ_IS_FEATURED = "isFeatured";
    public static final String PRQ_REPORTED_BY = "reportedBy";
    public static final String PRQ_FAVORITED_BY = "favoritedBy";
    public static final String PRQ_KEYWORDS = "keywords";
    public static final String PRQ_CREATED_AT = "createdAt";

    // PRAYERS CLASS (prayers under a prayer request)
    public static final String PRAYERS_CLASS_NAME = "Prayers";
    public static final String PRAYERS_USER_POINTER = "userPointer";
    public static final String PRAYERS_STORY_POINTER = "storyPointer";
    public static final String PRAYERS_PARAGRAPH = "paragraph";
    public static final String PRAYERS_LIKES = "likes";
    public static final String PRAYERS_LIKED_BY = "likedBy";
    public static final String PRAYERS_REPORTED_BY = "reportedBy";
    public static final String PRAYERS_CREATED_AT = "createdAt";

    // ACTIVITY CLASS (notifications: currentUser is the one notified, otherUser the one who acted)
    public static final String ACTIVITY_CLASS_NAME = "Activity";
    public static final String ACTIVITY_CURRENT_USER = "currentUser";
    public static final String ACTIVITY_OTHER_USER = "otherUser";
    public static final String ACTIVITY_TEXT = "text";
    public static final String ACTIVITY_CREATED_AT = "createdAt";

    static AlertDialog pd;

    @Override
    public void onCreate() {
        super.onCreate();

        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(PARSE_APP_ID)
                .clientKey(PARSE_CLIENT_KEY)
                .server(PARSE_SERVER_URL)
                .build());
        // Nobody logged in is an automatic user without a username, so getCurrentUser() is
        // never null.
        ParseUser.enableAutomaticUser();

        titSemibold = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        titRegular = Typeface.create("sans-serif", Typeface.NORMAL);
        titLight = Typeface.create("sans-serif-light", Typeface.NORMAL);
        osRegular = Typeface.create("serif", Typeface.NORMAL);
        osBold = Typeface.create("serif", Typeface.BOLD);
        osSemibold = Typeface.create("serif", Typeface.BOLD);
        osItalic = Typeface.create("serif", Typeface.ITALIC);
    }

    /** Shows a progress dialog with the message, replacing the one shown before. */
    public static void showPD(String mess, Context ctx) {
        hidePD();
        View view = LayoutInflater.from(ctx).inflate(R.layout.pd, null);
        ((TextView) view.findViewById(R.id.pdTitleTxt)).setText(R.string.app_name);
        ((TextView) view.findViewById(R.id.pdMessTxt)).setText(mess);
        pd = new AlertDialog.Builder(ctx).setView(view).setCancelable(false).create();
        pd.show();
    }

    public static void hidePD() {
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
    }

    public static void simpleAlert(String mess, Context ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(mess)
                .setTitle(R.string.app_name)
                .setPositiveButton("OK", null)
                .setIcon(R.drawable.logo);
        builder.create().show();
    }

    /** Downloads the image file under key and shows it; a missing file leaves the view as it is. */
    public static void getParseImage(final ImageView imgView, ParseObject parseObj, String key) {
        final ParseFile fileObject = parseObj.getParseFile(key);
        // The view's tag names the file it waits for: in a reused row, a late download of the
        // row's earlier image is dropped.
        imgView.setTag(fileObject);
        if (fileObject != null) {
            fileObject.getDataInBackground(new GetDataCallback() {
                public void done(byte[] data, ParseException error) {
                    if (error == null && imgView.getTag() == fileObject) {
                        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                        if (bmp != null) {
                            imgView.setImageBitmap(bmp);
                        }
                    }
                }
            });
        }
    }

    /** Puts the view's bitmap, as a JPEG file, under key; the object's save uploads it. */
    public static void saveParseImage(ImageView imgView, ParseObject parseObj, String key) {
        Bitmap bitmap = ((BitmapDrawable) imgView.getDrawable()).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        parseObj.put(key, new ParseFile("image.jpg", stream.toByteArray()));
    }

    /** Scales the bitmap so that its longer side is maxSize, keeping its aspect ratio. */
    public static Bitmap scaleBitmapToMaxSize(int maxSize, Bitmap bm) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        if (width > height) {
            height = Math.round((float) height * maxSize / width);
            width = maxSize;
        } else {
            width = Math.round((float) width * maxSize / height);
            height = maxSize;
        }
        return Bitmap.createScaledBitmap(bm, width, height, true);
    }

    /** 999 stays "999"; 1000 gives "1K", 1250 "1.2K": thousands with one decimal, cut, not rounded. */
    public static String roundThousandsIntoK(int number) {
        if (number < 1000) {
            return String.valueOf(number);
        }
        String thousands = String.valueOf(number / 100 / 10.0);
        if (thousands.endsWith(".0")) {
            thousands = thousands.substring(0, thousands.length() - 2);
        }
        return thousands + "K";
    }

    public static String timeAgoSinceDate(Date date) {
        long seconds = (new Date().getTime() - date.getTime()) / 1000;
        if (seconds < 60) {
            return "just now";
        } else if (seconds < 3600) {
            return seconds / 60 + " minutes ago";
        } else if (seconds < 86400) {
            return seconds / 3600 + " hours ago";
        }
        return seconds / 86400 + " days ago";
    }

    /** Asks the cloud function pushAndroid to push the text to the user's devices. */
    public static void sendPushNotification(final String text, ParseUser user, Context ctx) {
        HashMap<String, String> params = new HashMap<>();
        params.put("someKey", user.getObjectId());
        params.put("data", text);
        ParseCloud.callFunctionInBackground("pushAndroid", params, new FunctionCallback<String>() {
            @Override
            public void done(String object, ParseException e) {
                if (e == null) {
                    Log.i("log-", "PUSH SENT: " + text);
                }
            }
        });
    }

    /** Writes the bitmap into the shared pictures and returns its content URI, as NewsDetails does. */
    public static Uri getImageUri(Context inContext, Bitmap inImage) {
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "image", null);
        return Uri.parse(path);
    }
}
