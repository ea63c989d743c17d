/*
 * Drives the gesture-assignment screen of BELSARA_MainActivity through its views and checks what
 * the database stores for each gesture. Helpers open the screen with all nine slots reset, click a
 * row to open its action dialog through ShadowDialog, and read labels and stored actions back. The
 * tests cover leaving the screen with back, storing each simple action, and the device-admin step
 * that turn-off needs. They also cover the app picker with its sorting and search, and the package
 * it stores.
 */
package belsara.bkm.fullscreennavigationgestures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

import belsara.bkm.fullscreennavigationgestures.databases.BELSARA_DBManager;
import belsara.bkm.fullscreennavigationgestures.objects.BELSARA_ActionObject;
import belsara.bkm.fullscreennavigationgestures.objects.BELSARA_AppObject;
import belsara.bkm.fullscreennavigationgestures.receivers.BELSARA_MyAdmin;
import belsara.bkm.fullscreennavigationgestures.utils.BELSARA_ActionUtils;
import belsara.bkm.fullscreennavigationgestures.utils.BELSARA_DeviceAdminEnableDialog;
import belsara.bkm.fullscreennavigationgestures.utils.BELSARA_PickAppDialog;

@RunWith(RobolectricTestRunner.class)
public class GestureScreenTest {

    /**
     * Label ids in gesture-id order 0 to 8, single tap through swipe right held; the bar test
     * shows the service reading slots in the same order.
     */
    private static final int[] ROW_LABELS = {R.id.tv_action_single, R.id.tv_action_double, R.id.tv_action_long_press,
            R.id.tv_action_swipe_up, R.id.tv_action_swipe_up_hold, R.id.tv_action_swipe_left,
            R.id.tv_action_swipe_left_hold, R.id.tv_action_swipe_right, R.id.tv_action_swipe_right_hold};

    /** Starts the app, binds all nine gestures to no action, and opens the gesture screen. */
    private static BELSARA_MainActivity openGestureScreen() {
        BELSARA_MainActivity main = TestApp.start();
        // Slots are overwritten rather than left to seeding, so every row starts as "No action"
        // whatever was stored before.
        for (int i = 0; i < 9; i++) {
            BELSARA_DBManager.INSTANCE.updateAction(i, new BELSARA_ActionObject(BELSARA_ActionUtils.ACTION_NO_ACTION, ""));
        }
        main.findViewById(R.id.layout_assign).performClick();
        // Runs the fragment transaction and other work posted to the main looper before the caller
        // reads views.
        TestApp.idle();
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String storedAction(int gestureID) {
        return BELSARA_DBManager.INSTANCE.getActionObject(gestureID).getAction();
    }

    private static Dialog pick(Activity activity, int row) {
        activity.findViewById(row).performClick();
        TestApp.idle();
        // The dialog that the row click opened is the latest one shown.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void assignShowsNineRowsAndBackReturnsThenCloses() {
        BELSARA_MainActivity main = openGestureScreen();

        assertEquals("Gestures", main.tvTitle.getText().toString());
        for (int id : ROW_LABELS) {
            assertEquals("No action", text(main, id));
        }

        // The first back only pops the gesture fragment and restores the main title; the second,
        // with no fragment left, finishes the activity.
        main.findViewById(R.id.back).performClick();
        TestApp.idle();
        assertEquals("Navigation Bar", main.tvTitle.getText().toString());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("Gesture"));
        assertFalse(main.isFinishing());

        main.findViewById(R.id.back).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void eachPickedActionIsStoredForItsGestureAndRinged() {
        BELSARA_MainActivity main = openGestureScreen();
        int[] rows = {R.id.layout_home, R.id.layout_back, R.id.layout_recent_app, R.id.layout_power_menu,
                R.id.layout_notification, R.id.layout_quick_settings, R.id.layout_switch_keyboard, R.id.layout_no_action};
        int[] rings = {R.id.rb_home, R.id.rb_back, R.id.rb_recent_app, R.id.rb_power_menu,
                R.id.rb_notification, R.id.rb_quick_settings, R.id.rb_switch_keyboard, R.id.rb_no_action};
        String[] actions = {BELSARA_ActionUtils.ACTION_HOME, BELSARA_ActionUtils.ACTION_BACK, BELSARA_ActionUtils.ACTION_RECENT,
                BELSARA_ActionUtils.ACTION_POWER, BELSARA_ActionUtils.ACTION_NOTI, BELSARA_ActionUtils.ACTION_SETTING,
                BELSARA_ActionUtils.ACTION_SPLIT_SCREEN, BELSARA_ActionUtils.ACTION_NO_ACTION};
        String[] labels = {"Home", "Back", "Recent apps", "Power menu", "Notifications", "Quick settings", "Split screen", "No action"};

        // The row stored by the previous pick, whose ring must show as selected when the dialog
        // reopens.
        int selected = R.id.rb_no_action;
        for (int i = 0; i < rows.length; i++) {
            Dialog dialog = pick(main, R.id.layout_swipe_left);
            assertEquals("Swipe left", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
            assertEquals(R.drawable.ring_selected, ringOf(dialog, selected));
            assertEquals(R.drawable.ring, ringOf(dialog, rings[i] == selected ? R.id.rb_home : rings[i]));

            // A click stores at once; the hold slots around swipe left must stay at no action, so
            // only the picked gesture changes.
            dialog.findViewById(rows[i]).performClick();
            assertEquals(actions[i], storedAction(BELSARA_ActionUtils.GESTURE_ID_SWIPE_LEFT));
            assertEquals(labels[i], text(main, R.id.tv_action_swipe_left));
            assertEquals(BELSARA_ActionUtils.ACTION_NO_ACTION, storedAction(BELSARA_ActionUtils.GESTURE_ID_SWIPE_UP_HOLD));
            assertEquals(BELSARA_ActionUtils.ACTION_NO_ACTION, storedAction(BELSARA_ActionUtils.GESTURE_ID_SWIPE_LEFT_HOLD));
            selected = rings[i];
        }
    }

    private static int ringOf(Dialog dialog, int id) {
        // The resource id the ring's drawable was created from tells the selected ring from a
        // plain one.
        return shadowOf(((ImageView) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void turnOffScreenNeedsDeviceAdmin() {
        Context app = TestApp.app();
        DevicePolicyManager deviceManager = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, BELSARA_MyAdmin.class);
        // The first start sets up the database so the turn-off binding can be stored; the second
        // start shows the screen with that binding present.
        TestApp.start();
        BELSARA_DBManager.INSTANCE.updateAction(BELSARA_ActionUtils.GESTURE_ID_SWIPE_UP, new BELSARA_ActionObject(BELSARA_ActionUtils.ACTION_TURN_OFF, ""));
        BELSARA_MainActivity main = TestApp.start();
        main.findViewById(R.id.layout_assign).performClick();
        TestApp.idle();
        // Without admin, a stored turn-off binding is cleared when the screen shows.
        assertEquals("", storedAction(BELSARA_ActionUtils.GESTURE_ID_SWIPE_UP));
        // The cleared "" slot still shows as "No action".
        assertEquals("No action", text(main, R.id.tv_action_swipe_up));

        // Kept so the test can show that cancelling the admin dialog leaves the slot unchanged.
        String before = storedAction(BELSARA_ActionUtils.GESTURE_ID_SINGLE);
        // Without admin, picking turn-off opens the enable dialog instead of storing.
        pick(main, R.id.layout_single).findViewById(R.id.layout_turn_off_screen).performClick();
        TestApp.idle();
        Dialog enable = ShadowDialog.getLatestDialog();
        assertTrue(enable instanceof BELSARA_DeviceAdminEnableDialog);
        enable.findViewById(R.id.tv_cancel).performClick();
        assertEquals(before, storedAction(BELSARA_ActionUtils.GESTURE_ID_SINGLE));

        pick(main, R.id.layout_single).findViewById(R.id.layout_turn_off_screen).performClick();
        TestApp.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // OK starts the add-device-admin screen for a result, naming BELSARA_MyAdmin as the admin.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // The admin is made active before the result arrives, so the result handler finds it
        // active and stores turn-off for the pending gesture.
        shadowOf(deviceManager).setActiveAdmin(admin);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(BELSARA_ActionUtils.ACTION_TURN_OFF, storedAction(BELSARA_ActionUtils.GESTURE_ID_SINGLE));
        assertEquals("Turn off screen", text(main, R.id.tv_action_single));

        // With admin active it is stored at once.
        pick(main, R.id.layout_double).findViewById(R.id.layout_turn_off_screen).performClick();
        assertEquals(BELSARA_ActionUtils.ACTION_TURN_OFF, storedAction(BELSARA_ActionUtils.GESTURE_ID_DOUBLE));
    }

    /** Installs a launcher app that the package manager lists. */
    static void installApp(String packageName, String label) {
        ShadowPackageManager packageManager = shadowOf(TestApp.app().getPackageManager());
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = packageName;
        applicationInfo.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = applicationInfo;
        packageManager.installPackage(packageInfo);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = packageName;
        resolveInfo.activityInfo.name = packageName + ".Main";
        resolveInfo.activityInfo.applicationInfo = applicationInfo;
        packageManager.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolveInfo);
    }

    private static List<String> labels(List<BELSARA_AppObject> apps) {
        List<String> labels = new ArrayList<>();
        for (BELSARA_AppObject app : apps) {
            labels.add(app.getAppLabel());
        }
        return labels;
    }

    @Test
    public void launchAnAppListsSortedAppsFiltersAndStoresThePick() throws InterruptedException {
        // Installed in reverse label order, so the test checks the sorted order and not the order
        // of installation.
        installApp("com.example.notes", "Zeta Notes");
        installApp("com.example.camera", "Beta Camera");
        BELSARA_MainActivity main = openGestureScreen();

        pick(main, R.id.layout_swipe_right).findViewById(R.id.layout_launch_app).performClick();
        TestApp.idle();
        BELSARA_PickAppDialog dialog = (BELSARA_PickAppDialog) ShadowDialog.getLatestDialog();
        // The list loads off the main thread. The loop polls up to 200 times at 10 ms, two seconds
        // in all, until the progress bar is gone. Each round idles the main looper so the finished
        // list can be posted.
        for (int i = 0; i < 200 && dialog.pbLoading.getVisibility() != View.GONE; i++) {
            Thread.sleep(10);
            TestApp.idle();
        }
        assertEquals(View.GONE, dialog.pbLoading.getVisibility());
        RecyclerView list = dialog.findViewById(R.id.rv_app);
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // Both apps must appear, with Beta Camera ahead of Zeta Notes.
        List<String> shown = labels(dialog.appAdapter.appList);
        assertTrue(shown.indexOf("Beta Camera") >= 0);
        assertTrue(shown.indexOf("Beta Camera") < shown.indexOf("Zeta Notes"));

        EditText search = dialog.findViewById(R.id.edt_search);
        // The query matches package names too, since "example.notes" is in neither label.
        search.setText("example.notes");
        assertEquals(List.of("Zeta Notes"), labels(dialog.appAdapter.appList));
        // The close control clears the query and brings back the full list.
        dialog.findViewById(R.id.search_close).performClick();
        assertEquals("", search.getText().toString());
        assertEquals(shown, labels(dialog.appAdapter.appList));

        search.setText("notes");
        // Lets the RecyclerView lay out the filtered rows so position 0 has a view holder.
        TestApp.idle();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("Zeta Notes", ((TextView) row.itemView.findViewById(R.id.tv_app_name)).getText().toString());
        // Clicking an app dismisses the picker and stores the launch action with the package as
        // its data. The row then shows "Launch an app:" with the app's label.
        row.itemView.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(BELSARA_ActionUtils.ACTION_LAUNCH_APP, storedAction(BELSARA_ActionUtils.GESTURE_ID_SWIPE_RIGHT));
        assertEquals("com.example.notes", BELSARA_DBManager.INSTANCE.getActionObject(BELSARA_ActionUtils.GESTURE_ID_SWIPE_RIGHT).getData());
        assertEquals("Launch an app: Zeta Notes", text(main, R.id.tv_action_swipe_right));
    }
}
