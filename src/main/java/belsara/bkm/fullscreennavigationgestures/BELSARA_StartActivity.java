package belsara.bkm.fullscreennavigationgestures;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import belsara.bkm.fullscreennavigationgestures.utils.BELSARA_NavigationBarService;

/**
 * The app's start. It notes whether the Play store installed the app, which decides whether the
 * main screen loads an interstitial, starts the bar's service so that it listens before the
 * switch is used, then opens BELSARA_MainActivity and finishes.
 */
public class BELSARA_StartActivity extends Activity {

    public static boolean isfromplay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isfromplay = "com.android.vending".equals(getPackageManager().getInstallerPackageName(getPackageName()));
        startService(new Intent(this, BELSARA_NavigationBarService.class));
        startActivity(new Intent(this, BELSARA_MainActivity.class));
        finish();
    }
}
