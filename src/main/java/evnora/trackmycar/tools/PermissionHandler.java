package evnora.trackmycar.tools;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import evnora.trackmycar.fragments.dialogfragments.RetryPermission;

public final class PermissionHandler {
    /**
     * Returns true only when the permission is already granted. Otherwise it starts a dialog or a
     * system request and returns false at once, so callers must continue in the permission result
     * callback with the same requestCode.
     */
    public static boolean checkForPermission(AppCompatActivity context, String permission,
                                             String permissionRationale, int requestCode, boolean highPriority) {
        if (ContextCompat.checkSelfPermission(context, permission)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(context,
                    permission)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                RetryPermission messageBox = RetryPermission.createInstance("Permission Needed",
                        permissionRationale, permission, requestCode, highPriority);
                // The dialog gets the permission and requestCode, so it can repeat the request
                // after the user reads the rationale.
                messageBox.show(context.getSupportFragmentManager(), "Permission Request");
                return false;
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(context,
                        new String[]{permission},
                        requestCode);
                return false;
            }
        }
        return true;
    }
}
