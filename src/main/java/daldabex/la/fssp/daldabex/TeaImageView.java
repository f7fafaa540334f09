/*
 * Shows the image stored on one Tea object full screen, in portrait and with pinch zoom. The
 * object id comes from the starting intent. The object is fetched, its image file is downloaded,
 * and the bitmap is decoded and handed to a PhotoViewAttacher. A single confirmed tap closes the
 * screen.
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

public class TeaImageView extends AppCompatActivity {

    /**
     * The full-screen image view from image_preview; it stays empty until a decoded bitmap
     * arrives.
     */
    ImageView prevImage;
    /**
     * Starts as an id-only pointer and is filled in place by the fetch, which is why the callback
     * reads the image from it.
     */
    ParseObject tObj;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_preview);
        // Locks the screen to portrait regardless of device rotation.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();

        prevImage = findViewById(R.id.ipImage);
        Bundle b = this.getIntent().getExtras();
        // The starting intent must carry extras with an objectID string.
        String objectId = b.getString("objectID");
        tObj = ParseObject.createWithoutData(Configs.TEA_CLASS_NAME, objectId);

        // The object loads in the background before the image download starts. A failed fetch
        // shows its error, and the screen stays without an image.
        tObj.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e != null) {
                    Configs.simpleAlert(e.getMessage(), TeaImageView.this);
                    return;
                }
                // A missing image field leaves the screen blank with no message; only a failed
                // fetch shows an alert.
                ParseFile imageFile = (ParseFile) tObj.get(Configs.TEA_IMAGE);
                if (imageFile != null) {
                    imageFile.getDataInBackground(new GetDataCallback() {
                        @Override
                        public void done(byte[] data, ParseException e) {
                            if (e == null) {
                                Bitmap imageBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                                if (imageBitmap != null) {
                                    prevImage.setImageBitmap(imageBitmap);
                                    // Attached only after the bitmap is set, and update makes it
                                    // recompute its scale for the new drawable.
                                    PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(prevImage);
                                    photoViewAttacher.update();
                                    photoViewAttacher.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                                        @Override
                                        public boolean onSingleTapConfirmed(MotionEvent e) {
                                            // A confirmed single tap closes the viewer; the
                                            // double-tap callbacks return false and do nothing
                                            // else.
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
