/*
 * Static wrapper around the default shared preferences that stores the service switch, the bar's
 * colour, alpha and size, and two flags. initPreference must run before any other method, because
 * every getter and setter dereferences the static field it sets. Setters write with apply(), which
 * updates memory at once and saves to disk in the background. Getters return fixed defaults for
 * keys that were never written.
 */
package belsara.bkm.fullscreennavigationgestures.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

public class BELSARA_PreferenceUtils {

    private static final String SERVICE_ENABLED = "SERVICE_ENABLED";
    private static final String BAR_COLOR = "BAR_COLOR";
    private static final String BAR_ALPHA = "BAR_ALPHA";
    private static final String BAR_HEIGHT_DP = "BAR_HEIGHT_DP";
    private static final String BAR_WIDTH_DP = "BAR_WIDTH_DP";
    private static final String SHOW_RATE_DIALOG = "SHOW_RATE_DIALOG";
    private static final String FIRST_LAUNCH = "FIRST_LAUNCH";

    /**
     * Null until initPreference runs; it holds the app's default preferences from then on.
     */
    private static SharedPreferences sharedPreferences;

    public static void initPreference(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setServiceEnabled(boolean isEnabled) {
        sharedPreferences.edit().putBoolean(SERVICE_ENABLED, isEnabled).apply();
    }

    public static boolean isServiceEnabled() {
        return sharedPreferences.getBoolean(SERVICE_ENABLED, false);
    }

    public static void setBarColor(int color) {
        sharedPreferences.edit().putInt(BAR_COLOR, color).apply();
    }

    public static int getBarColor() {
        return sharedPreferences.getInt(BAR_COLOR, Color.WHITE);
    }

    public static void setBarAlpha(int alpha) {
        sharedPreferences.edit().putInt(BAR_ALPHA, alpha).apply();
    }

    public static int getBarAlpha() {
        return sharedPreferences.getInt(BAR_ALPHA, 255);
    }

    /**
     * Combines the stored colour's RGB with the separately stored alpha, dropping any alpha in the
     * colour itself. With the defaults, white and 255 give opaque 0xFFFFFFFF; an alpha of 128
     * gives 0x80FFFFFF.
     */
    public static int getBarColorWithAlpha() {
        int color = getBarColor();
        return Color.argb(getBarAlpha(), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static void setBarHeight(int height) {
        sharedPreferences.edit().putInt(BAR_HEIGHT_DP, height).apply();
    }

    public static int getBarHeight() {
        // Stored and returned as a plain int with no unit conversion; it defaults to 10, and width
        // to 100.
        return sharedPreferences.getInt(BAR_HEIGHT_DP, 10);
    }

    public static void setBarWidth(int width) {
        sharedPreferences.edit().putInt(BAR_WIDTH_DP, width).apply();

    }

    public static int getBarWidth() {
        return sharedPreferences.getInt(BAR_WIDTH_DP, 100);
    }

    public static void setShowRateDialog(boolean value) {
        sharedPreferences.edit().putBoolean(SHOW_RATE_DIALOG, value).apply();

    }

    public static boolean isShowRateDialog() {
        // Defaults to true, so this reports true until it is explicitly set to false;
        // isFirstLaunch works the same way.
        return sharedPreferences.getBoolean(SHOW_RATE_DIALOG, true);
    }

    public static void setFirstLaunch(boolean value) {
        sharedPreferences.edit().putBoolean(FIRST_LAUNCH, value).apply();

    }

    public static boolean isFirstLaunch() {
        return sharedPreferences.getBoolean(FIRST_LAUNCH, true);
    }

}
