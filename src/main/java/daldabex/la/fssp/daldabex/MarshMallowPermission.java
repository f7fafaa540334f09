/*
 * Wraps the support-library calls for three runtime permissions of one activity: camera, reading
 * storage and writing storage. Each check method reports whether that permission is granted right
 * now. Each request method asks the system for that one permission with its own request code; the
 * answer arrives later in the activity's permission-result callback, where the code tells which
 * request it answers. Checking and requesting are separate calls, so the caller decides when to
 * ask.
 */
package daldabex.la.fssp.daldabex;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks and requests of a screen: camera, reading and writing external
 * storage. Made as a field of the activity, so the activity is used only at call time.
 */
public class MarshMallowPermission {

    /**
     * Each permission has its own code so the result callback can tell the requests apart; the
     * three values must stay distinct.
     */
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 1;
    public static final int READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 2;
    public static final int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 3;

    Activity activity;

    public MarshMallowPermission(Activity activity) {
        this.activity = activity;
    }

    public boolean checkPermissionForCamera() {
        return isGranted(Manifest.permission.CAMERA);
    }

    public boolean checkPermissionForReadExternalStorage() {
        return isGranted(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public boolean checkPermissionForWriteExternalStorage() {
        return isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void requestPermissionForCamera() {
        request(Manifest.permission.CAMERA, CAMERA_PERMISSION_REQUEST_CODE);
    }

    public void requestPermissionForReadExternalStorage() {
        request(Manifest.permission.READ_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
    }

    public void requestPermissionForWriteExternalStorage() {
        request(Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
    }

    private boolean isGranted(String permission) {
        // Any state other than granted, including denied, makes this false.
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void request(String permission, int requestCode) {
        // One permission per request, so each result carries a single entry under its code.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }
}
