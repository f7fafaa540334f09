/*
 * Shows one post's image full screen with pinch zoom. It turns the objectID extra into a post
 * reference, fetches that post, downloads the file stored under COFFEE_IMAGE, decodes it and puts
 * it into an ImageView wrapped by PhotoViewAttacher. A confirmed single tap closes the screen.
 */
package daldabex.la.fssp.daldabex;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;

import uk.co.senab.photoview.PhotoViewAttacher;

import static daldabex.la.fssp.daldabex.Configs.COFFEE_CLASS_NAME;
import static daldabex.la.fssp.daldabex.Configs.COFFEE_IMAGE;

public class ImagePreview extends AppCompatActivity {

    ParseObject qObj;
    ImageView prevImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_preview);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();

        prevImage = (ImageView) findViewById(R.id.ipImage);

        // RECEIVE DATA FROM PREVIOUS ACTIVITY
        Bundle extras = getIntent().getExtras();
        // Callers must start this screen with an objectID extra naming a post in
        // COFFEE_CLASS_NAME.
        String qID = extras.getString("objectID");

        // createWithoutData gives a reference that holds only the id; its fields stay empty until
        // the fetch below.
        qObj = ParseObject.createWithoutData(COFFEE_CLASS_NAME, qID);

        // Loads the post's fields in the background so COFFEE_IMAGE can be read. A failed fetch
        // shows its error, and the screen stays blank.
        qObj.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e != null) {
                    Configs.simpleAlert(e.getMessage(), ImagePreview.this);
                    return;
                }

                ParseFile imageFile = (ParseFile) qObj.get(COFFEE_IMAGE);

                // A post with no image file leaves the screen blank.
                if (imageFile != null) {

                    imageFile.getDataInBackground(new GetDataCallback() {
                        @Override
                        public void done(byte[] data, ParseException ex) {

                            if (ex == null) {

                                // decodeByteArray returns null for bytes that are not an image, in
                                // which case nothing is shown.
                                Bitmap resultBmp = BitmapFactory.decodeByteArray(data, 0, data.length);

                                if (resultBmp != null) {

                                    prevImage.setImageBitmap(resultBmp);
                                    // The attacher is created after the bitmap is set, and
                                    // update() makes it measure the new image.
                                    PhotoViewAttacher zoomAttacher = new PhotoViewAttacher(prevImage);
                                    zoomAttacher.update();
                                    // A confirmed single tap closes the viewer; the double-tap
                                    // callbacks do nothing and return false.
                                    zoomAttacher.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                                        @Override
                                        public boolean onSingleTapConfirmed(MotionEvent e) {
                                            finish();
                                            return false;
                                        }

                                        @Override
                                        public boolean onDoubleTap(MotionEvent e) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onDoubleTapEvent(MotionEvent e) {
                                            return false;
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }
        });
    }
}
