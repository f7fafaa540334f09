/*
 * Shows one news object in full, chosen by the objectID extra that NewsAdapter puts in the intent.
 * onCreate builds an unfetched reference from that id. Once the background fetch succeeds,
 * showNewsDetails fills the screen, counts the view as a read, and wires like, comment and share.
 * Liking and commenting require a current user with a username; otherwise showLoginAlert offers
 * the Login screen. Sharing writes the shown picture into the media store through getImageUri and
 * hands its URI to a chooser.
 */
package daldabex.la.fssp.daldabex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsDetails extends AppCompatActivity {
    /**
     * Holds the news object for the whole screen; the like, comment and share handlers read and
     * change it after the fetch has filled it.
     */
    ParseObject newsObj;
    Button likeButt, playButt;
    /**
     * Built at field initialisation with this activity, and used only by the share handler to
     * check and request the storage permission.
     */
    MarshMallowPermission mmp=new MarshMallowPermission(this);

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_details);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getSupportActionBar().hide();
        getWindow().setStatusBarColor(Color.parseColor(Configs.MAIN_COLOR));

        likeButt=(Button)findViewById(R.id.ndLikeButt);

        // The extras and the objectID key are required; an intent without them fails here before
        // any fetch starts.
        Bundle bundle = getIntent().getExtras();
        String objectID=bundle.getString("objectID");

        newsObj= ParseObject.createWithoutData(Configs.BBA_CLASS_NAME, objectID);
        // The object's data loads in the background before the screen is filled. If the fetch
        // fails, its error is shown, but the back button below still works.
        newsObj.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e != null) {
                    Configs.simpleAlert(e.getMessage(), NewsDetails.this);
                    return;
                }
                showNewsDetails();
            }
        });

        Button backButt=(Button)findViewById(R.id.ndBackButt);
        backButt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NewsDetails.this.finish();
            }
        });
    }

    void showNewsDetails(){
        // Final so the background image callback and the share handler can both reach the same
        // view.
        final ImageView newsImage=(ImageView)findViewById(R.id.ndNewsImg);
        ParseFile imageFile=newsObj.getParseFile(Configs.BBA_IMAGE);
        if(imageFile!=null){
            imageFile.getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] data, ParseException e) {
                    // On a download error or undecodable bytes, the image view is left as the
                    // layout defines it.
                    if (e == null){
                        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                        if (bmp != null){
                            newsImage.setImageBitmap(bmp);
                        }
                    }
                }
            });
        }

        TextView titleTxt=(TextView)findViewById(R.id.ndNewsTitleTxt);
        titleTxt.setTypeface(Configs.titSemibold);
        titleTxt.setText(newsObj.getString(Configs.BBA_TITLE));

        TextView detailsTxt=(TextView)findViewById(R.id.ndNewsDetailsTxt);
        detailsTxt.setTypeface(Configs.osRegular);
        detailsTxt.setText(newsObj.getString(Configs.BBA_TEXT));

        TextView readsTxt=(TextView)findViewById(R.id.ndReadsTxt);
        // Each opening counts as one read. An existing counter is incremented locally and saved,
        // and the raised value is shown, so a stored 41 is displayed from 42. With no counter yet,
        // the field is set to 1. Both saves run in the background, and the display does not wait
        // for them.
        if(newsObj.getNumber(Configs.BBA_READ)!=null){
            newsObj.increment(Configs.BBA_READ, 1);
            newsObj.saveInBackground();
            readsTxt.setText(Configs.roundThousandsIntoK(newsObj.getInt(Configs.BBA_READ)));
        }else{
            newsObj.put(Configs.BBA_READ, 1);
            newsObj.saveInBackground();
            readsTxt.setText("1");
        }

        TextView dateTxt=(TextView)findViewById(R.id.ndDateTxt);
        Date theDate = newsObj.getCreatedAt();
        // Same pattern as the list cells: month abbreviation, day and year, then a 12-hour time
        // with AM/PM, in the default locale.
        DateFormat dateFormat=new SimpleDateFormat("MMM dd yyyy | hh:mm a");
        dateTxt.setText(dateFormat.format(theDate));

        // The button is marked as liked only when a list exists, the current user has a username
        // and that user's objectId is in the list; otherwise the layout's default background
        // stays.
        List likedBy = newsObj.getList(Configs.BBA_LIKED_BY);
        if(likedBy!=null){
            if(ParseUser.getCurrentUser().getUsername()!=null){
                if(newsObj.getList(Configs.BBA_LIKED_BY).contains(ParseUser.getCurrentUser().getObjectId())){
                    likeButt.setBackgroundResource(R.drawable.liked_butt);
                }
            }
        }

        likeButt.setOnClickListener( new View.OnClickListener(){
            public void onClick(View v) {
                // A current user with a username counts as logged in for liking; anyone else gets
                // the login prompt.
                if(ParseUser.getCurrentUser().getUsername()!=null){
                    List<String> likedByArray = new ArrayList<String>();
                    final ParseUser currUser=ParseUser.getCurrentUser();
                    if(newsObj.getList(Configs.BBA_LIKED_BY)!=null){
                        likedByArray=newsObj.getList(Configs.BBA_LIKED_BY);
                        // A tap toggles whether the user's objectId is in the likedBy list. The
                        // button image changes only after the save succeeds, so a failed save
                        // leaves it showing the old state.
                        if(likedByArray.contains(currUser.getObjectId())){
                            likedByArray.remove(currUser.getObjectId());
                            newsObj.put(Configs.BBA_LIKED_BY, likedByArray);
                            newsObj.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if(e==null){
                                        likeButt.setBackgroundResource(R.drawable.like_butt);
                                    }
                                }
                            });
                        }else{
                            likedByArray.add(currUser.getObjectId());
                            newsObj.put(Configs.BBA_LIKED_BY, likedByArray);
                            newsObj.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if(e==null){
                                        likeButt.setBackgroundResource(R.drawable.liked_butt);
                                    }
                                }
                            });
                        }
                    }else{
                        // With no list stored yet, a fresh list holding only this user's id is
                        // written, so the first like creates the field.
                        likedByArray.add(currUser.getObjectId());
                        newsObj.put(Configs.BBA_LIKED_BY, likedByArray);
                        newsObj.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if(e==null){
                                    likeButt.setBackgroundResource(R.drawable.liked_butt);
                                }
                            }
                        });
                    }
                }else{
                    showLoginAlert("You need to be logged in to Like this announcement. Want to login now?");
                }

            }
        });

        Button commentButt=(Button)findViewById(R.id.ndCommentButt);
        commentButt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(ParseUser.getCurrentUser().getUsername()!=null){
                    Intent intent=new Intent(NewsDetails.this, Comments.class);
                    Bundle bundle = new Bundle();
                    // Passes this object's id under the objectID key, the same way NewsAdapter
                    // opens this screen.
                    bundle.putString("objectID",newsObj.getObjectId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else{
                    showLoginAlert("You need to be logged in to Comment. Want to login now?");
                }
            }
        });

        Button shareButt=(Button)findViewById(R.id.ndShareButt);
        shareButt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The shared text is the title followed by " on #" and the app's name.
                String titleNewsDetails=newsObj.getString(Configs.BBA_TITLE)+" on #"+NewsDetails.this.getString(R.string.app_name);
                // Without the storage permission, the tap only requests it and shares nothing; the
                // user must tap again once it is granted.
                if(!mmp.checkPermissionForWriteExternalStorage()){
                    mmp.requestPermissionForWriteExternalStorage();
                }else{
                    // Takes the bitmap currently shown in the header image, which the background
                    // download in this method set.
                    Bitmap image = ((BitmapDrawable)newsImage.getDrawable()).getBitmap();
                    Uri imageUri = getImageUri(NewsDetails.this,image);
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/jpeg");
                    share.putExtra(Intent.EXTRA_STREAM, imageUri);
                    share.putExtra(Intent.EXTRA_TEXT, titleNewsDetails);
                    startActivity(Intent.createChooser(share, "Share on..."));
                }
            }
        });
    }

    /**
     * Login opens the Login screen on top of this one; Cancel only dismisses the dialog.
     */
    void showLoginAlert(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setTitle(R.string.app_name);
        builder.setPositiveButton("Login",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                startActivity(new Intent(NewsDetails.this, Login.class));
            }
        });
        builder.setNegativeButton("Cancel",null);
        builder.setIcon(R.drawable.logo);
        builder.create().show();
    }

    /**
     * Saves the bitmap into the device's media store under the title image and returns a URI
     * parsed from the path string that insertImage gives back, for use in the share intent.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "image", null);
        return Uri.parse(path);
    }
}
