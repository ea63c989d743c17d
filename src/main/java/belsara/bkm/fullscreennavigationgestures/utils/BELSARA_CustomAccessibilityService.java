/*
 * Performs one platform global action per start command: onStartCommand compares the intent action
 * with six fixed strings and calls performGlobalAction for the match. It skips the action when the
 * device's API level is below what that action needs. onServiceConnected sets the event
 * subscription at runtime, and the event and interrupt callbacks only log or do nothing. The
 * accepted strings use the com.sample.navigation_ prefix rather than the BELSARA_ActionUtils keys,
 * so callers must send these literal values.
 */
package belsara.bkm.fullscreennavigationgestures.utils;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

/**
 * Runs global system actions (back, power dialog, notifications, quick settings, recents, split
 * screen) when started with one of the matching intent actions below.
 */
public class BELSARA_CustomAccessibilityService extends AccessibilityService {
    protected void onServiceConnected() {
        Log.e("AAA", "onServiceConnected: ");
        AccessibilityServiceInfo config = new AccessibilityServiceInfo();
        config.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
        config.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        // Events of the same type are delivered at most once every 100 milliseconds.
        config.notificationTimeout = 100;

        // Applies these settings in place of the service's current info.
        this.setServiceInfo(config);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        Log.e("AAA", "onServiceConnected: ");
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky service that the system restarts can receive a null intent. It is passed to the
        // superclass and no action is taken.
        if (intent == null || intent.getAction() == null)
            return super.onStartCommand(intent, flags, startId);

        // At most one branch matches, since each compares the same action string. Below API 16 the
        // back action is skipped silently.
        if (intent.getAction().equals("com.sample.navigation_ACTION_BACK") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
            Log.e("AAA", "ACTION_BACK");
        }
        if (intent.getAction().equals("com.sample.navigation_ACTION_POWER")) {
            Log.e("AAA", "ACTION_POWER");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
            }
        }
        if (intent.getAction().equals("com.sample.navigation_ACTION_NOTIFICATION")) {
            Log.e("AAA", "ACTION_NOTIFICATION");
            performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
        }
        if (intent.getAction().equals("com.sample.navigation_ACTION_QUICK_SETTING")) {
            Log.e("AAA", "ACTION_QUICK_SETTING");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                performGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS);
            }
        }
        if (intent.getAction().equals("com.sample.navigation_ACTION_RECENT")) {
            Log.e("AAA", "ACTION_RECENT");
            performGlobalAction(GLOBAL_ACTION_RECENTS);
        }
        if (intent.getAction().equals("com.sample.navigation_ACTION_SPLIT_SCREEN")) {
            Log.e("AAA", "ACTION_SPLIT_SCREEN");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                performGlobalAction(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
            }
        }
        // Returned even when nothing matched or the API level was too low, and asks the system to
        // recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
