/*
 * Runs the main feed screen, where the user reads recent posts and writes a new one with an
 * optional photo. On start it sends a user with no username to Login; otherwise it stores the
 * user's id and name on this device's push installation. onCreate wires the tab buttons, the
 * attachment picker and the post button, then loads the feed through the static queryQuestions,
 * which depends on the static context, refreshControl and questionRV that onCreate assigns. The
 * attachment travels from openCamera or openGallery through onActivityResult into imageAttachment
 * and the questionHasImage flag, which the post button reads and dismisskeyboard resets.
 */
package daldabex.la.fssp.daldabex;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static daldabex.la.fssp.daldabex.Configs.*;

public class Home extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Read once when the activity is created; onStart tests its username to decide between the
     * Login redirect and the push installation update, and new posts point to this user.
     */
    ParseUser currUser = ParseUser.getCurrentUser();
    /**
     * These static fields hold the views of the most recent Home to run onCreate, so the static
     * methods queryQuestions, setAdapter and dismisskeyboard act on that screen.
     */
    static Context context;
    static List<ParseObject> questionsArray;
    static EditText askTxt;
    Button askButt, addAttachmentButton;
    File file;
    static SwipeRefreshLayout refreshControl;
    MarshMallowPermission mmp = new MarshMallowPermission(this);
    static ImageView imageAttachment;
    /**
     * Set to true only after onActivityResult puts a picked image into imageAttachment, and set
     * back to false in dismisskeyboard; the post button uses it to decide whether to upload that
     * image.
     */
    static boolean questionHasImage;
    Uri imageURI;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
     * camera result from a gallery result.
     */
    int CAMERA = 0, GALLERY = 1;
    private static RecyclerView questionRV;
    private ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    isGranted -> isGranted.booleanValue());


    @Override
    protected void onStart() {
        super.onStart();

        // After the Login redirect this method goes on to the storage permission check below.
        if (currUser.getUsername() == null) {

            startActivity(new Intent(this, Login.class));

        } else {

            // Writes the current user's objectId and username onto this device's installation
            // record and saves it in the background.
            ParseInstallation installation = ParseInstallation.getCurrentInstallation();
            installation.put("GCMSenderId", "YOUR_GCM_SENDER_ID");
            installation.put("userID", ParseUser.getCurrentUser().getObjectId());
            installation.put("username", ParseUser.getCurrentUser().getUsername());
            installation.saveInBackground(new SaveCallback() {

                @Override
                public void done(ParseException ex) {

                    Log.i("log-", "REGISTERED FOR PUSH NOTIFICATIONS!");

                }
            });
        }

        // Checked on every start, so the request only appears while read-storage permission is
        // still missing.
        if (!mmp.checkPermissionForReadExternalStorage()) {

            mmp.requestPermissionForReadExternalStorage();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();

        // Must be assigned before queryQuestions at the end of onCreate, because that method shows
        // its progress dialog with this context.
        context = Home.this;
        // The notification permission is requested only on API 23 and above, where
        // Activity.requestPermissions exists.
        if (Build.VERSION.SDK_INT >= 23) {
            askPermissionForNotification();
        }
        askTxt = (EditText) findViewById(R.id.askTxt);
        askButt = (Button) findViewById(R.id.askButt);
        addAttachmentButton = (Button) findViewById(R.id.hAddAttachmentButt);
        imageAttachment = (ImageView) findViewById(R.id.hAttachmentImage);
        questionRV = (RecyclerView) findViewById(R.id.ques_rv);
        // The layout manager and animator are set only when the RecyclerView exists in the layout.
        if (questionRV != null) {
            questionRV.setLayoutManager(new LinearLayoutManager(this));
            questionRV.setItemAnimator(new DefaultItemAnimator());
        }
        // PULL-TO-REFRESH
        refreshControl = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        refreshControl.setOnRefreshListener(this);
        // Color.parseColor throws IllegalArgumentException if MAIN_COLOR is not a color string it
        // understands.
        getWindow().setStatusBarColor(Color.parseColor(Configs.MAIN_COLOR));
        Button tabSearch = (Button) findViewById(R.id.tab_search);
        Button tabAccount = (Button) findViewById(R.id.tab_account);
        Button tabPrq = (Button) findViewById(R.id.tab_prq);
        Button tabBBA = (Button) findViewById(R.id.tab_bba);

        tabBBA.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                startActivity(new Intent(Home.this, BulletinBoard.class));

            }
        });
        tabSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                startActivity(new Intent(Home.this, Search.class));

            }
        });

        tabAccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                startActivity(new Intent(Home.this, Account.class));

            }
        });
        tabPrq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Home.this, PrayerWall.class));
            }
        });

        addAttachmentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The position of each dialog item is the which value below: 0 is the camera and 1
                // is the gallery.
                AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
                builder.setTitle("SELECT SOURCE")
                        .setIcon(R.drawable.logo)
                        .setItems(new CharSequence[]
                                        {"Take a picture", "Pick from Gallery"},
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        switch (which) {
                                            case 0:
                                                // When the permission is missing, this tap only asks
                                                // for it, and the camera is not opened in this
                                                // branch.
                                                if (!mmp.checkPermissionForCamera()) {
                                                    mmp.requestPermissionForCamera();
                                                } else {
                                                    openCamera();
                                                }
                                                break;
                                            case 1:
                                                if (!mmp.checkPermissionForReadExternalStorage()) {
                                                    mmp.requestPermissionForReadExternalStorage();
                                                } else {
                                                    openGallery();
                                                }
                                                break;
                                        }

                                    }
                                })
                        .setNegativeButton("Cancel", null);
                builder.create().show();

            }
        });

        // ASK BUTTON
        askButt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String qText = askTxt.getText().toString();

                // matches("") is true only for an empty string, so text made only of spaces still
                // goes on to be posted.
                if (qText.matches("")) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
                    builder.setMessage("You need to type something!")
                            .setTitle(R.string.app_name)
                            .setPositiveButton("OK", null)
                            .setIcon(R.drawable.logo);
                    builder.create().show();

                } else {

                    // The progress dialog stays up until the save callback calls hidePD on either
                    // outcome.
                    Configs.showPD("Creating Post...", Home.this);

                    final ParseObject questionObject = new ParseObject(COFFEE_CLASS_NAME);
                    questionObject.put(COFFEE_TEXT, askTxt.getText().toString());
                    questionObject.put(COFFEE_IS_REPORTED, false);
                    questionObject.put(COFFEE_USER_POINTER, currUser);

                    // Keywords are the lowercased text split on single spaces; "Big  Day" becomes
                    // [big, , day], because two spaces give an empty entry.
                    List<String> keywordsArray = new ArrayList<String>();
                    keywordsArray.addAll(Arrays.asList(askTxt.getText().toString()
                            .toLowerCase().split(" ")));

                    Log.d("KEYWORDS", "\n" + keywordsArray + "\n");
                    questionObject.put(COFFEE_KEYWORDS, keywordsArray);

                    // The image is saved from whatever bitmap imageAttachment holds at this
                    // moment, and COFFEE_HAS_IMAGE is set to match.
                    if (questionHasImage) {

                        saveParseImage(imageAttachment, questionObject, COFFEE_IMAGE);
                        questionObject.put(COFFEE_HAS_IMAGE, true);

                    } else {

                        questionObject.put(COFFEE_HAS_IMAGE, false);

                    }

                    // A new post starts with an empty liked-by list and zero likes.
                    ArrayList<String> likedByArr = new ArrayList<String>();
                    questionObject.put(COFFEE_LIKED_BY, likedByArr);
                    questionObject.put(COFFEE_LIKES, 0);

                    // On success the form is cleared at once, but the feed reloads only when the
                    // user taps OK in the dialog.
                    questionObject.saveInBackground(new SaveCallback() {

                        @Override
                        public void done(ParseException ex) {

                            if (ex == null) {

                                Configs.hidePD();
                                dismisskeyboard();

                                AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
                                builder.setMessage("You've made a Post!")
                                        .setTitle(R.string.app_name)
                                        .setIcon(R.drawable.logo)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                queryQuestions();

                                            }
                                        });
                                builder.create().show();

                            } else {

                                // On failure the typed text and the attachment stay in place, so
                                // the user can try posting again.
                                Configs.hidePD();
                                Configs.simpleAlert(ex.getMessage(), Home.this);
                            }
                        }
                    });
                }
            }
        });

        // First load of the feed, done after every static view field above has been assigned.
        queryQuestions();

    }

    // QUERY QUESTIONS METHOD
    public static void queryQuestions() {

        // Needs context and refreshControl from onCreate; a call before onCreate has run would
        // find them unset.
        Configs.showPD("Loading Posts...", context);

        ParseQuery<ParseObject> query = ParseQuery.getQuery(COFFEE_CLASS_NAME);
        // Fetches at most 50 posts that are not reported, newest first by createdAt.
        query.whereEqualTo(COFFEE_IS_REPORTED, false);
        query.setLimit(50);
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> qArray, ParseException ex) {

                if (ex == null) {

                    questionsArray = qArray;
                    Configs.hidePD();
                    // The pull-to-refresh spinner is stopped on both success and failure, so a
                    // refresh never stays spinning once results or an error return.
                    refreshControl.setRefreshing(false);
                    setAdapter(qArray);

                } else {

                    Configs.hidePD();
                    refreshControl.setRefreshing(false);
                    Configs.simpleAlert(ex.getMessage(), context);
                }
            }
        });
    }


    private static void setAdapter(List<ParseObject> qArray) {

        // A new CoffeeRoom adapter is built on each load, replacing the whole list.
        questionRV.setAdapter(new CoffeeRoom(context, qArray));
    }

    public void openCamera() {

        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its full-size photo to image.jpg in the external storage root, shared
        // through the FileProvider authority packageName + ".provider"; the same path is used each
        // time, so a new photo overwrites the last. The file field is read again in
        // onActivityResult.
        file = new File(Environment.getExternalStorageDirectory(),
                "image.jpg");
        imageURI = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageURI);
        startActivityForResult(intentCamera, CAMERA);

    }

    public void openGallery() {

        Intent intentGallery = new Intent();
        intentGallery.setType("image/*");
        intentGallery.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intentGallery, "Select Image"), GALLERY);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed pick returns a code other than RESULT_OK and leaves the current
        // attachment untouched.
        if (resultCode == RESULT_OK) {

            Bitmap imageSelected = null;

            if (requestCode == CAMERA) {

                try {

                    // The EXIF orientation tag is turned into a rotation angle; for example, a
                    // 4000x3000 photo tagged ROTATE_90 is rotated 90 degrees and comes out
                    // 3000x4000.
                    ExifInterface exif = new ExifInterface(file.getPath());
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                    int rotation = 0;
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        rotation = 90;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        rotation = 180;
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        rotation = 270;
                    } else
                        rotation = 0;
                    Log.i("log-", "ORIENTATION: " + orientation);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    // The photo is decoded at full size; an OutOfMemoryError is caught below,
                    // leaving imageSelected null so no image is attached.
                    FileInputStream photoStream = new FileInputStream(file);
                    Bitmap photoBitmap =
                            BitmapFactory.decodeStream(photoStream, null, null);
                    photoStream.close();
                    // createBitmap applies the rotation matrix with filtering enabled, returning a
                    // new upright bitmap.
                    imageSelected =
                            Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(),
                                    photoBitmap.getHeight(), matrix, true);

                } catch (IOException e) {

                    Log.i("log-", e.getMessage());

                } catch (OutOfMemoryError e) {

                    Log.i("log-", e.getMessage());

                }

            } else if (requestCode == GALLERY) {

                try {
                    // A gallery pick is loaded from the content Uri that the chooser returns in
                    // data.
                    imageSelected = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The preview shows the scaled copy. At post time saveParseImage reads from
            // imageAttachment, so what this view holds is what gets uploaded. A photo that could
            // not be read attaches nothing.
            if (imageSelected == null) return;
            Bitmap scaledBitmap = Configs.scaleBitmapToMaxSize(600, imageSelected);
            imageAttachment.setImageBitmap(scaledBitmap);
            questionHasImage = true;
        }
    }

    @Override
    public void onRefresh() {

        Log.i("log-", "REFRESHING...");
        queryQuestions();

    }

    /**
     * Resets the compose area after a successful post: hides the keyboard, puts the attach
     * placeholder back, clears the text and drops the image flag, so the next post starts empty.
     */
    public static void dismisskeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(askTxt.getWindowToken(), 0);
        imageAttachment.setImageResource(R.drawable.attach);
        askTxt.setText("");
        questionHasImage = false;

    }

    /**
     * Requests POST_NOTIFICATIONS with request code 23 through PermissionHelper when the
     * permission is not yet granted and shouldShowRationale returns false.
     */
    private void askPermissionForNotification() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED) {
            if (!PermissionHelper.shouldShowRationale(Home.this, "Enable")) {
                PermissionHelper.requestPermissions(Home.this, new String[]{
                        Manifest.permission.POST_NOTIFICATIONS}, 23);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 23:
                if(grantResults.length>0){
                }
        }
    }
}
