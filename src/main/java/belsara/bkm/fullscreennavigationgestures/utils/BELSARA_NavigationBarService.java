/*
 * Draws a thin overlay window at the bottom of the screen and turns touches on it into one of nine
 * gestures, each of which runs the action stored for that gesture. The broadcast receiver owns the
 * overlay. A show broadcast adds it once, a hide removes it and nulls the field, and either update
 * rebuilds its colour and layout from the stored preferences. onTouch hands every event to the
 * GestureDetector, which handles taps and the long press, and classifies swipes itself at release.
 * Both paths end in performGesture, which reads the binding from the database and dispatches it.
 */
package belsara.bkm.fullscreennavigationgestures.utils;

import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import belsara.bkm.fullscreennavigationgestures.databases.BELSARA_DBManager;
import belsara.bkm.fullscreennavigationgestures.objects.BELSARA_ActionObject;
import belsara.bkm.fullscreennavigationgestures.receivers.BELSARA_MyAdmin;

/**
 * The gesture bar: an overlay at the bottom of the screen in the stored colour, alpha and size.
 * BELSARA_MainActivity's broadcasts show, hide and redraw it. Each of the nine gestures on it
 * performs the action that BELSARA_DBManager holds for that gesture.
 */
public class BELSARA_NavigationBarService extends Service implements View.OnTouchListener {

    // A swipe shorter than this, in dp, is no swipe.
    private static final int SWIPE_DISTANCE = 20;
    // A swipe held still this long, in ms, before release is the _HOLD variant of that swipe.
    private static final long HOLD_TIME = 500;

    private WindowManager windowManager;
    /**
     * Non-null only while the overlay is attached; the receiver and onDestroy test it so a bar is
     * never added twice or removed when not shown.
     */
    private View navigationBar;
    private GestureDetector gestureDetector;
    private BroadcastReceiver mReceiver;
    /**
     * Where the touch went down, and the last point that moved farther than the touch slop; set on
     * ACTION_DOWN, read on ACTION_UP.
     */
    private float downX, downY, lastX, lastY;
    /**
     * Event time of the last move past the slop, so the gap to release measures how long the
     * finger rested.
     */
    private long lastMoveTime;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only ever started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Preferences and the database are set up before the receiver or any gesture can read
        // them.
        BELSARA_PreferenceUtils.initPreference(this);
        BELSARA_DBManager.init(this);
        // Seeds the gesture table; the database test shows that seeding again does not overwrite
        // existing bindings, so it can run on every create.
        BELSARA_DBManager.INSTANCE.createNoneDatabase();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                performGesture(BELSARA_ActionUtils.GESTURE_ID_SINGLE);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                performGesture(BELSARA_ActionUtils.GESTURE_ID_DOUBLE);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Fires while the finger is still down, once the detector's long-press timeout has
                // passed.
                performGesture(BELSARA_ActionUtils.GESTURE_ID_LONG_TAP);
            }
        });
        IntentFilter intentFilter = new IntentFilter(BELSARA_ActionUtils.ACTION_SHOW_NAVIGATION_BAR);
        intentFilter.addAction(BELSARA_ActionUtils.ACTION_HIDE_NAVIGATION_BAR);
        intentFilter.addAction(BELSARA_ActionUtils.ACTION_UPDATE_NAVIGATION_COLOR);
        intentFilter.addAction(BELSARA_ActionUtils.ACTION_UPDATE_NAVIGATION_SIZE);
        mReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (BELSARA_ActionUtils.ACTION_SHOW_NAVIGATION_BAR.equals(intent.getAction())) {
                    // A repeated show broadcast adds nothing while a bar is already attached.
                    if (navigationBar == null) {
                        navigationBar = new View(BELSARA_NavigationBarService.this);
                        navigationBar.setBackgroundColor(BELSARA_PreferenceUtils.getBarColorWithAlpha());
                        navigationBar.setOnTouchListener(BELSARA_NavigationBarService.this);
                        windowManager.addView(navigationBar, getLayoutParams());
                    }
                } else if (navigationBar == null) {
                    // Hide and update broadcasts are ignored with no bar shown, so removeView and
                    // updateViewLayout only ever see an attached view.
                    return;
                } else if (BELSARA_ActionUtils.ACTION_HIDE_NAVIGATION_BAR.equals(intent.getAction())) {
                    windowManager.removeView(navigationBar);
                    navigationBar = null;
                } else {
                    // Both updates redraw the whole bar from the stored colour and size.
                    navigationBar.setBackgroundColor(BELSARA_PreferenceUtils.getBarColorWithAlpha());
                    windowManager.updateViewLayout(navigationBar, getLayoutParams());
                }
            }
        };
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // The receiver goes first so no broadcast reaches the destroyed service; the overlay is
        // then removed so the window does not outlive it.
        unregisterReceiver(mReceiver);
        if (navigationBar != null) {
            windowManager.removeView(navigationBar);
        }
        super.onDestroy();
    }

    private WindowManager.LayoutParams getLayoutParams() {
        // Width and height are stored in dp and converted for the current density. From Android O
        // on an overlay must use TYPE_APPLICATION_OVERLAY, and TYPE_PHONE is used below it.
        // FLAG_NOT_FOCUSABLE leaves key input to the window behind.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                BELSARA_Utils.convertDpToPixel(BELSARA_PreferenceUtils.getBarWidth(), this),
                BELSARA_Utils.convertDpToPixel(BELSARA_PreferenceUtils.getBarHeight(), this),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        return params;
    }

    /**
     * Taps and the long press come from the GestureDetector. A swipe is read at release from where
     * the touch went down, and whether it rested for HOLD_TIME since it last moved.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every event, swipes included, goes to the detector first so it can time taps and long
        // presses.
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                lastMoveTime = event.getEventTime();
                break;
            case MotionEvent.ACTION_MOVE:
                // Jitter within the touch slop does not reset the rest point, so a finger held
                // nearly still still counts as a hold.
                if (Math.hypot(event.getX() - lastX, event.getY() - lastY) > ViewConfiguration.get(this).getScaledTouchSlop()) {
                    lastX = event.getX();
                    lastY = event.getY();
                    lastMoveTime = event.getEventTime();
                }
                break;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // For example, down at 0 ms, last large move at 50 ms and release at 800 ms gives
                // 750 ≥ 500, a hold; release at 100 ms gives 50 ms, no hold.
                boolean hold = event.getEventTime() - lastMoveTime >= HOLD_TIME;
                // The larger axis must reach 20 dp, which is 40 px at density 2; shorter moves are
                // left to the detector as taps or a long press.
                if (Math.max(Math.abs(dx), Math.abs(dy)) < BELSARA_Utils.convertDpToPixel(SWIPE_DISTANCE, this)) {
                    break;
                }
                // The dominant axis decides direction: dx 0, dy -200 is up; dx -200, dy 0 is left.
                // A downward swipe, or a diagonal with |dx| equal to |dy|, matches no branch and
                // does nothing.
                if (-dy > Math.abs(dx)) {
                    performGesture(hold ? BELSARA_ActionUtils.GESTURE_ID_SWIPE_UP_HOLD : BELSARA_ActionUtils.GESTURE_ID_SWIPE_UP);
                } else if (dx < -Math.abs(dy)) {
                    performGesture(hold ? BELSARA_ActionUtils.GESTURE_ID_SWIPE_LEFT_HOLD : BELSARA_ActionUtils.GESTURE_ID_SWIPE_LEFT);
                } else if (dx > Math.abs(dy)) {
                    performGesture(hold ? BELSARA_ActionUtils.GESTURE_ID_SWIPE_RIGHT_HOLD : BELSARA_ActionUtils.GESTURE_ID_SWIPE_RIGHT);
                }
                break;
        }
        // Returning true keeps this view receiving the rest of the touch stream.
        return true;
    }

    /**
     * Global actions go to BELSARA_CustomAccessibilityService as its com.sample.navigation_ACTION_*
     * intents. No action, or a cleared one, does nothing.
     */
    private void performGesture(int gestureID) {
        BELSARA_ActionObject actionObject = BELSARA_DBManager.INSTANCE.getActionObject(gestureID);
        switch (actionObject.getAction()) {
            case BELSARA_ActionUtils.ACTION_HOME:
                // Started from a service rather than an activity, so FLAG_ACTIVITY_NEW_TASK is
                // needed.
                startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case BELSARA_ActionUtils.ACTION_BACK:
                performGlobalAction("com.sample.navigation_ACTION_BACK");
                break;
            case BELSARA_ActionUtils.ACTION_RECENT:
                performGlobalAction("com.sample.navigation_ACTION_RECENT");
                break;
            case BELSARA_ActionUtils.ACTION_POWER:
                performGlobalAction("com.sample.navigation_ACTION_POWER");
                break;
            case BELSARA_ActionUtils.ACTION_NOTI:
                performGlobalAction("com.sample.navigation_ACTION_NOTIFICATION");
                break;
            case BELSARA_ActionUtils.ACTION_SETTING:
                performGlobalAction("com.sample.navigation_ACTION_QUICK_SETTING");
                break;
            case BELSARA_ActionUtils.ACTION_SPLIT_SCREEN:
                performGlobalAction("com.sample.navigation_ACTION_SPLIT_SCREEN");
                break;
            case BELSARA_ActionUtils.ACTION_TURN_OFF:
                DevicePolicyManager deviceManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
                // lockNow needs an active admin holding the force-lock policy; without one the
                // gesture does nothing.
                if (deviceManager.isAdminActive(new ComponentName(this, BELSARA_MyAdmin.class))) {
                    deviceManager.lockNow();
                }
                break;
            case BELSARA_ActionUtils.ACTION_LAUNCH_APP:
                // Null when the stored package has no launch activity, for example after it was
                // uninstalled; the gesture then does nothing.
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(actionObject.getData());
                if (launchIntent != null) {
                    startActivity(launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
            default:
                break;
        }
    }

    private void performGlobalAction(String action) {
        // The action string travels as the intent action; the accessibility service maps each one
        // to a global action, as the bar test checks.
        startService(new Intent(this, BELSARA_CustomAccessibilityService.class).setAction(action));
    }
}
