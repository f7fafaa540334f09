/*
 * Static helpers that pass a permission request, or a rationale check, straight through to
 * Activity.requestPermissions and shouldShowRequestPermissionRationale. There is one overload for
 * BulletinBoard and one for Home. Both framework calls need API 23 or newer.
 */
package daldabex.la.fssp.daldabex;

public final class PermissionHelper {

    public static void requestPermissions(
            final BulletinBoard activity, final String[] permissions, final int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static void requestPermissions(
            final Home activity, final String[] permissions, final int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRationale(BulletinBoard activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static boolean shouldShowRationale(Home activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
