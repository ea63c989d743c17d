/*
 * Static helpers for the other classes. They check that the app's accessibility service is enabled
 * and check a set of runtime permissions at once. They also convert dp to pixels and look up an
 * app's display label.
 */
package belsara.bkm.fullscreennavigationgestures.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

public class BELSARA_Utils {

    /**
     * True when BELSARA_CustomAccessibilityService is among the enabled accessibility services.
     */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        String enabledServices = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabledServices == null) {
            return false;
        }
        ComponentName service = new ComponentName(context, BELSARA_CustomAccessibilityService.class);
        // The secure setting is a colon-separated list of flattened component names.
        // unflattenFromString also accepts the short "package/.Class" form. It returns null for a
        // malformed entry, which never equals the service.
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(enabledServices);
        for (String name : splitter) {
            if (service.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }

    /**
     * PERMISSION_GRANTED (0) when every permission is granted, else PERMISSION_DENIED.
     */
    public static int checkPermission(String[] permissions, Context context) {
        // Stops at the first denied permission; an empty array counts as granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return PackageManager.PERMISSION_DENIED;
            }
        }
        return PackageManager.PERMISSION_GRANTED;
    }

    public static int convertDpToPixel(int dp, Context context) {
        // Rounded to the nearest pixel: at density 2.75, 10 dp is 27.5 and becomes 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The label the package manager gives the app, or the package name when it is not installed.
     */
    public static String getApplicationLabel(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }
}
