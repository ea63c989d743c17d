/*
 * Runs the gesture bar service against Robolectric's window manager, package manager and device
 * policy shadows. startWithBarShown sets up the permissions and the accessibility setting, starts
 * the app, and creates the service that the start activity asked for. It then flips the switch so
 * the bar is added. The tests read the overlay's layout and colour, and replay synthetic touch
 * streams to hit each of the nine gestures. They check which activity or service each binding
 * started. A last test feeds the accessibility service its intents directly.
 */
package belsara.bkm.fullscreennavigationgestures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import belsara.bkm.fullscreennavigationgestures.databases.BELSARA_DBManager;
import belsara.bkm.fullscreennavigationgestures.objects.BELSARA_ActionObject;
import belsara.bkm.fullscreennavigationgestures.receivers.BELSARA_MyAdmin;
import belsara.bkm.fullscreennavigationgestures.utils.BELSARA_ActionUtils;
import belsara.bkm.fullscreennavigationgestures.utils.BELSARA_CustomAccessibilityService;
import belsara.bkm.fullscreennavigationgestures.utils.BELSARA_NavigationBarService;
import belsara.bkm.fullscreennavigationgestures.utils.BELSARA_PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class NavigationBarTest {

    /** Starts the app, the bar's service that its start asked for, and switches the bar on. */
    private static BELSARA_MainActivity startWithBarShown() {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The short "package/.Class" form is what BELSARA_Utils.isAccessibilityServiceEnabled
        // expands through unflattenFromString.
        Settings.Secure.putString(TestApp.app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                TestApp.app().getPackageName() + "/.utils.BELSARA_CustomAccessibilityService");
        BELSARA_MainActivity main = TestApp.start();
        // Robolectric records a started service without running it. The test therefore takes the
        // intent that the start activity sent and builds the service from it. create registers the
        // broadcast receiver before the switch is clicked.
        Intent service = shadowOf(TestApp.app()).getNextStartedService();
        assertEquals(BELSARA_NavigationBarService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(BELSARA_NavigationBarService.class, service).create().startCommand(0, 1);
        main.findViewById(R.id.sw_service).performClick();
        // After idling, the overlay is expected in the window manager.
        TestApp.idle();
        return main;
    }

    private static View bar() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(TestApp.app().getSystemService(Context.WINDOW_SERVICE));
        for (View view : windowManager.getViews()) {
            // The bar is the view added with the overlay type, which tells it apart from the
            // activity's own windows; null means the bar is hidden.
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                return view;
            }
        }
        return null;
    }

    private static int dp(int dp) {
        // Same rounding as BELSARA_Utils.convertDpToPixel.
        return Math.round(dp * TestApp.app().getResources().getDisplayMetrics().density);
    }

    @Test
    public void barShowsInStoredColourAndSizeFollowsUpdatesAndHides() {
        BELSARA_PreferenceUtils.initPreference(TestApp.app());
        BELSARA_PreferenceUtils.setBarColor(0xFF00FF00);
        // The stored alpha replaces the colour's own alpha byte. 200 is 0xC8, so 0xFF00FF00 is
        // drawn as 0xC800FF00. After alpha is dragged to 100, which is 0x64, it is drawn as
        // 0x6400FF00.
        BELSARA_PreferenceUtils.setBarAlpha(200);
        BELSARA_MainActivity main = startWithBarShown();

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) bar().getLayoutParams();
        // With no size stored, the bar is expected at 100 by 10 dp.
        assertEquals(dp(100), params.width);
        assertEquals(dp(10), params.height);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
        assertEquals(0xC800FF00, ((ColorDrawable) bar().getBackground()).getColor());

        SettingsTest.drag(main.findViewById(R.id.sb_alpha), 100);
        // Seek-bar progress is not the dp size: progress 150 is expected to give 200 dp wide, and
        // 20 to give 25 dp high.
        SettingsTest.drag(main.findViewById(R.id.sb_width), 150);
        SettingsTest.drag(main.findViewById(R.id.sb_height), 20);
        assertEquals(0x6400FF00, ((ColorDrawable) bar().getBackground()).getColor());
        assertEquals(dp(200), bar().getLayoutParams().width);
        assertEquals(dp(25), bar().getLayoutParams().height);

        // A second click on the switch removes the overlay.
        main.findViewById(R.id.sw_service).performClick();
        TestApp.idle();
        assertNull(bar());
    }

    private static void touch(View bar, long downTime, long at, int action, float x, float y) {
        // Coordinates are local to the bar view, with meta state 0.
        bar.dispatchTouchEvent(MotionEvent.obtain(downTime, at, action, x, y, 0));
    }

    /** Touches down at (100, 100) and releases at the offset (dx, dy), after releaseAt ms. */
    private static void swipe(View bar, int dx, int dy, long releaseAt) {
        long down = SystemClock.uptimeMillis();
        touch(bar, down, down, MotionEvent.ACTION_DOWN, 100, 100);
        // The one move is at 50 ms, so the rest time is releaseAt minus 50. A release at 800 gives
        // 750 ms and a hold; 100 gives 50 ms and none.
        touch(bar, down, down + 50, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
        touch(bar, down, down + releaseAt, MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
        // Idling a second lets the detector's double-tap timeout pass, so a tap is confirmed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static String startedServiceAction() {
        Intent intent = shadowOf(TestApp.app()).getNextStartedService();
        assertEquals(BELSARA_CustomAccessibilityService.class.getName(), intent.getComponent().getClassName());
        // Exactly one service must have started for the gesture.
        assertNull(shadowOf(TestApp.app()).getNextStartedService());
        return intent.getAction();
    }

    @Test
    public void eachGesturePerformsItsStoredAction() {
        Application app = TestApp.app();
        DevicePolicyManager deviceManager = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // An active admin lets the turn-off binding lock the screen.
        shadowOf(deviceManager).setActiveAdmin(new ComponentName(app, BELSARA_MyAdmin.class));
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Main";
        // The intent carries the package, in the form getLaunchIntentForPackage queries, so the
        // long-press slot can launch the camera.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.camera"), camera);
        startWithBarShown();
        String[] actions = {BELSARA_ActionUtils.ACTION_BACK, BELSARA_ActionUtils.ACTION_HOME, BELSARA_ActionUtils.ACTION_LAUNCH_APP,
                BELSARA_ActionUtils.ACTION_TURN_OFF, BELSARA_ActionUtils.ACTION_RECENT, BELSARA_ActionUtils.ACTION_POWER,
                BELSARA_ActionUtils.ACTION_NOTI, BELSARA_ActionUtils.ACTION_SETTING, BELSARA_ActionUtils.ACTION_SPLIT_SCREEN};
        // Slot i gets actions[i]: 0 tap back, 1 double tap home, 2 long press launch, 3 swipe up
        // turn-off, then up-hold, left, left-hold, right and right-hold. Every slot carries the
        // camera package, but only the launch action reads it.
        for (int i = 0; i < actions.length; i++) {
            BELSARA_DBManager.INSTANCE.updateAction(i, new BELSARA_ActionObject(actions[i], "com.example.camera"));
        }
        View bar = bar();

        // A tap goes to the accessibility service.
        swipe(bar, 0, 0, 50);
        assertEquals("com.sample.navigation_ACTION_BACK", startedServiceAction());

        // A double tap shows the home screen.
        long down = SystemClock.uptimeMillis();
        touch(bar, down, down, MotionEvent.ACTION_DOWN, 100, 100);
        touch(bar, down, down + 50, MotionEvent.ACTION_UP, 100, 100);
        // The second tap comes 150 ms in, within the double-tap timeout, so onDoubleTap fires and
        // no single-tap service start follows.
        touch(bar, down + 150, down + 150, MotionEvent.ACTION_DOWN, 100, 100);
        touch(bar, down + 150, down + 200, MotionEvent.ACTION_UP, 100, 100);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertNull(shadowOf(app).getNextStartedService());

        // A long press launches the stored app.
        down = SystemClock.uptimeMillis();
        touch(bar, down, down, MotionEvent.ACTION_DOWN, 100, 100);
        // Idling with the finger down lets the long-press timeout fire before the release at 1000
        // ms.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(bar, down, down + 1000, MotionEvent.ACTION_UP, 100, 100);
        assertEquals("com.example.camera", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // A swipe up locks the screen through device admin.
        swipe(bar, 0, -200, 100);
        assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());

        // Each swipe, released at once or held still, has its own gesture.
        swipe(bar, 0, -200, 800);
        assertEquals("com.sample.navigation_ACTION_RECENT", startedServiceAction());
        swipe(bar, -200, 0, 100);
        assertEquals("com.sample.navigation_ACTION_POWER", startedServiceAction());
        swipe(bar, -200, 0, 800);
        assertEquals("com.sample.navigation_ACTION_NOTIFICATION", startedServiceAction());
        swipe(bar, 200, 0, 100);
        assertEquals("com.sample.navigation_ACTION_QUICK_SETTING", startedServiceAction());
        swipe(bar, 200, 0, 800);
        assertEquals("com.sample.navigation_ACTION_SPLIT_SCREEN", startedServiceAction());

        // No action, or a cleared one, does nothing.
        BELSARA_DBManager.INSTANCE.updateAction(0, new BELSARA_ActionObject(BELSARA_ActionUtils.ACTION_NO_ACTION, ""));
        // A cleared slot reads "" and, like the no-action value, starts nothing.
        BELSARA_DBManager.INSTANCE.clearDataAtPosition(3);
        swipe(bar, 0, 0, 50);
        swipe(bar, 0, -200, 100);
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void accessibilityServicePerformsTheGlobalActionOfEachIntent() {
        BELSARA_CustomAccessibilityService service = Robolectric.setupService(BELSARA_CustomAccessibilityService.class);
        for (String action : new String[]{"BACK", "RECENT", "NOTIFICATION", "QUICK_SETTING", "POWER", "SPLIT_SCREEN"}) {
            // Calls onStartCommand directly. Each intent action must map to its global action, in
            // the same order as listed.
            service.onStartCommand(new Intent("com.sample.navigation_ACTION_" + action), 0, 1);
        }
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_RECENTS,
                AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS, AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS,
                AccessibilityService.GLOBAL_ACTION_POWER_DIALOG, AccessibilityService.GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN),
                shadowOf(service).getGlobalActionsPerformed());
    }
}
