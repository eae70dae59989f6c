/*
 * Opens the system settings screen where the user can let this app draw over other apps.
 */
package app.channel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class OverlayPermissionHelper {
    public final Activity activity;

    public OverlayPermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public final void requestOverlayPermission() {
        Activity activity = this.activity;
        // The settings action reads the target app from a URI of the form package: followed by the
        // package name.
        StringBuilder builder = new StringBuilder("package:");
        builder.append(activity.getPackageName());
        Uri uri = Uri.parse(builder.toString());
        // Request code 1001 comes back in the activity's onActivityResult; the result code does
        // not report the grant, so the permission is checked separately there.
        activity.startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", uri), 1001);
    }
}
