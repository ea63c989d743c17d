/*
 * Robolectric tests that drive the main settings screen as a user would, by clicking views,
 * dragging sliders and feeding back activity results and permission callbacks, then checking
 * stored preferences, view text, dialogs, toasts and the actions the application broadcast. Each
 * test except the last reaches the screen through TestApp.start, which goes through the start
 * activity first. Broadcasts pile up on the application's shadow across the whole test. That is
 * why most tests call broadcasts() once right after start: it drops what startup sent, so later
 * calls see only what the step under test sent.
 */
package belsara.bkm.fullscreennavigationgestures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import belsara.bkm.fullscreennavigationgestures.receivers.BELSARA_MyAdmin;
import belsara.bkm.fullscreennavigationgestures.utils.BELSARA_PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The two storage permissions, in the same order as the two-element result array passed to
     * onRequestPermissionsResult, and granted together when the test returns from settings.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Reads the action of every intent broadcast through the application since the last clear,
     * then clears them. Two calls in a row therefore never return the same broadcast, and a call
     * whose result is ignored just resets the list.
     */
    private static List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(TestApp.app()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        shadowOf(TestApp.app()).clearBroadcastIntents();
        return actions;
    }

    /**
     * Casts the found view to TextView, so it is only meant for ids whose view is a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Moves a slider as a user's drag does, through the SeekBar's own listener call. */
    static void drag(SeekBar seekBar, int progress) {
        // Calls ProgressBar's hidden setProgressInternal with fromUser true and animate false. The
        // SeekBar's change listener is then told the user moved it, which the app's handlers may
        // require before they store or broadcast anything.
        ReflectionHelpers.callInstanceMethod(android.widget.ProgressBar.class, seekBar, "setProgressInternal",
                ClassParameter.from(int.class, progress), ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false));
        // Runs the work queued on the main looper, so posted view updates and broadcasts have
        // happened before the caller asserts.
        TestApp.idle();
    }

    @Test
    public void colourPickerStoresPickedColourAndTintsPreview() {
        // Sets up the preference store so the values below can be written before any activity has
        // run.
        BELSARA_PreferenceUtils.initPreference(TestApp.app());
        BELSARA_PreferenceUtils.setBarColor(0xFFFF0000);
        // The alpha is stored apart from the opaque colour; the preview assert below expects the
        // two to be combined.
        BELSARA_PreferenceUtils.setBarAlpha(0x80);
        BELSARA_MainActivity main = TestApp.start();
        // Drops the broadcasts sent while starting, so only the picker's own are checked.
        broadcasts();

        main.findViewById(R.id.layout_color).performClick();
        TestApp.idle();
        // The click opened the colour picker, which is the most recent alert dialog.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        View hue = picker.findViewById(R.id.ambilwarna_viewHue);
        // The touch below uses this time for both its down time and its event time, at x 1 and at
        // half the hue view's measured height.
        long now = SystemClock.uptimeMillis();
        // Half way down the hue bar is hue 180: red turns cyan.
        hue.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, hue.getMeasuredHeight() / 2f, 0));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();

        // The picked colour is stored fully opaque.
        assertEquals(0xFF00FFFF, BELSARA_PreferenceUtils.getBarColor());
        // The preview keeps the stored alpha 0x80 rather than the picked colour's own: 0xFF00FFFF
        // with its top byte replaced by 0x80 gives 0x8000FFFF.
        assertEquals(0x8000FFFF, ((ColorDrawable) ((ImageView) main.findViewById(R.id.im_color)).getDrawable()).getColor());
        assertTrue(broadcasts().contains("com.action.ACTION_UPDATE_NAVIGATION_COLOR"));
    }

    @Test
    public void slidersStoreAlphaWidthHeightAndShowThemOnNextStart() {
        BELSARA_MainActivity main = TestApp.start();
        broadcasts();

        // Each drag goes through the listener, which is what stores the value and sends the update
        // broadcasts.
        drag(main.findViewById(R.id.sb_alpha), 100);
        drag(main.findViewById(R.id.sb_width), 70);
        drag(main.findViewById(R.id.sb_height), 15);

        assertEquals(100, BELSARA_PreferenceUtils.getBarAlpha());
        // Stored values are offset from slider progress: width 70 is stored as 120 (plus 50) and
        // height 15 as 20 (plus 5). Alpha is stored unchanged.
        assertEquals(120, BELSARA_PreferenceUtils.getBarWidth());
        assertEquals(20, BELSARA_PreferenceUtils.getBarHeight());
        ImageView preview = main.findViewById(R.id.im_navigation);
        float density = main.getResources().getDisplayMetrics().density;
        // The preview is sized in dp: 120 dp times the display density, rounded to whole pixels.
        assertEquals(Math.round(120 * density), preview.getLayoutParams().width);
        assertEquals(Math.round(20 * density), preview.getLayoutParams().height);
        List<String> sent = broadcasts();
        assertTrue(sent.contains("com.action.ACTION_UPDATE_NAVIGATION_COLOR"));
        assertTrue(sent.contains("com.action.ACTION_UPDATE_NAVIGATION_SIZE"));

        // A fresh start sets each slider back from storage by undoing the offsets: 120 minus 50
        // gives 70, and 20 minus 5 gives 15.
        BELSARA_MainActivity again = TestApp.start();
        assertEquals(100, ((SeekBar) again.findViewById(R.id.sb_alpha)).getProgress());
        assertEquals(70, ((SeekBar) again.findViewById(R.id.sb_width)).getProgress());
        assertEquals(15, ((SeekBar) again.findViewById(R.id.sb_height)).getProgress());
    }

    @Test
    public void switchAsksForOverlayThenAccessibilityThenShowsBar() {
        // With the overlay permission withheld from the start, turning the service on must first
        // ask for it.
        ShadowSettings.setCanDrawOverlays(false);
        BELSARA_MainActivity main = TestApp.start();
        ToggleButton toggle = main.findViewById(R.id.sw_service);
        broadcasts();

        // No overlay permission: its screen opens, and coming back without it turns the switch off.
        main.findViewById(R.id.layout_service_activate).performClick();
        // The activate row started the overlay-permission screen for a result, and that same
        // intent is handed back below.
        Intent overlay = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // Cancelled while the permission is still missing, so the switch falls back to off.
        shadowOf(main).receiveResult(overlay, Activity.RESULT_CANCELED, null);
        assertFalse(toggle.isChecked());
        assertEquals("Gesture Navigation bar is disabled", text(main, R.id.gesture_tv));

        // Back with it granted, the accessibility settings open next; back without that is off.
        toggle.performClick();
        // Still without permission, the toggle opens the overlay screen once more.
        overlay = shadowOf(main).getNextStartedActivityForResult().intent;
        // The permission is granted before the result is delivered, because the result handler
        // checks it at that moment.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(overlay, Activity.RESULT_OK, null);
        // With overlay allowed, the next screen started for a result is the accessibility
        // settings.
        Intent accessibility = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, accessibility.getAction());
        shadowOf(main).receiveResult(accessibility, Activity.RESULT_CANCELED, null);
        assertFalse(toggle.isChecked());
        // Coming back without the service listed leaves the stored flag off.
        assertFalse(BELSARA_PreferenceUtils.isServiceEnabled());

        // Back from those settings with the service on: the bar is shown and the state stored.
        toggle.performClick();
        accessibility = shadowOf(main).getNextStartedActivityForResult().intent;
        // Lists the app's own service in short form, the package followed by a class name starting
        // with a dot. The enabled asserts below need the check to accept this form.
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                main.getPackageName() + "/.utils.BELSARA_CustomAccessibilityService");
        // Clears earlier broadcasts so the show action checked below can only come from handling
        // this result.
        broadcasts();
        shadowOf(main).receiveResult(accessibility, Activity.RESULT_OK, null);
        // The result handling posts work to the main looper, so it is run before the label is
        // read.
        TestApp.idle();
        assertEquals("Gesture Navigation bar is enabled", text(main, R.id.gesture_tv));
        assertTrue(BELSARA_PreferenceUtils.isServiceEnabled());
        assertTrue(broadcasts().contains("com.action.ACTION_SHOW_NAVIGATION_BAR"));

        // Clicking while the service is on turns it off, with a hide broadcast and no settings
        // screen.
        toggle.performClick();
        assertEquals("Gesture Navigation bar is disabled", text(main, R.id.gesture_tv));
        assertTrue(broadcasts().contains("com.action.ACTION_HIDE_NAVIGATION_BAR"));

        // Both granted: the switch shows the bar at once.
        toggle.performClick();
        // Both permissions are now in place, so the click shows the bar without opening any
        // screen.
        TestApp.idle();
        assertEquals("Gesture Navigation bar is enabled", text(main, R.id.gesture_tv));
        assertTrue(broadcasts().contains("com.action.ACTION_SHOW_NAVIGATION_BAR"));
    }

    @Test
    public void disableDeviceAdminConfirmsWhenActiveElseToasts() {
        Context app = TestApp.app();
        DevicePolicyManager deviceManager = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, BELSARA_MyAdmin.class);
        // Marks the app's admin receiver active on the shadow policy manager before start, so the
        // screen first shows admin as enabled.
        shadowOf(deviceManager).setActiveAdmin(admin);
        BELSARA_MainActivity main = TestApp.start();
        assertEquals("Device admin permission is enabled", text(main, R.id.admin_tv));

        main.findViewById(R.id.layout_disable_device_admin).performClick();
        // The click opened a confirmation dialog, taken as the most recent dialog.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_cancel).performClick();
        // Cancel leaves the admin active.
        assertTrue(deviceManager.isAdminActive(admin));

        main.findViewById(R.id.layout_disable_device_admin).performClick();
        // OK removes the admin, and the label changes with it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertFalse(deviceManager.isAdminActive(admin));
        assertEquals("Device admin permission is disabled", text(main, R.id.admin_tv));

        // With no admin active, the same row shows a toast instead of a dialog.
        main.findViewById(R.id.layout_disable_device_admin).performClick();
        assertEquals("Device Admin not grant\nPlease select the off screen function to grant permission", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storageRefusedForGoodOffersSettingsThenReloadsOrCloses() {
        BELSARA_MainActivity main = TestApp.start();
        // The screen asks for storage on start with request code 2, and the test answers with that
        // same code.
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode);

        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Both denied, so a dialog offering the app's settings is shown.
        main.onRequestPermissionsResult(2, STORAGE, denied);
        TestApp.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_settings).performClick();
        // The settings button opens this app's details page for a result, with a package URI as
        // its data.
        Intent details = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + main.getPackageName(), details.getDataString());

        // Back without the permissions: the dialog again, whose other button closes the app.
        shadowOf(main).receiveResult(details, Activity.RESULT_CANCELED, null);
        TestApp.idle();
        Dialog again = ShadowDialog.getLatestDialog();
        // Returning without the permissions shows the dialog again.
        assertTrue(again.isShowing());

        // Back with them: the controls reload from storage.
        shadowOf(TestApp.app()).grantPermissions(STORAGE);
        // The stored width changes after the controls were filled, so the assert proves that
        // returning with permission reloads them.
        BELSARA_PreferenceUtils.setBarWidth(200);
        shadowOf(main).receiveResult(details, Activity.RESULT_OK, null);
        // 200 stored minus the width offset of 50 gives progress 150.
        assertEquals(150, ((SeekBar) main.findViewById(R.id.sb_width)).getProgress());

        // The dialog kept from the cancelled return still works: its close button finishes the
        // screen.
        again.findViewById(R.id.tv_close).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void finishBroadcastClosesScreen() {
        BELSARA_MainActivity main = TestApp.start();
        // Sending the finish action to the running screen makes it finish itself.
        main.sendBroadcast(new Intent("com.action.ACTION_FINISH_APP"));
        TestApp.idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void closedScreenStopsListening() {
        // Built directly rather than through TestApp.start. setup takes the activity through
        // create, start and resume.
        ActivityController<BELSARA_MainActivity> screen = Robolectric.buildActivity(BELSARA_MainActivity.class).setup();
        Intent finish = new Intent("com.action.ACTION_FINISH_APP");
        // Exactly one receiver, the screen's, listens for the finish action while it is alive.
        assertEquals(1, shadowOf(TestApp.app()).getReceiversForIntent(finish).size());
        screen.destroy();
        // Destroying the screen unregisters that receiver.
        assertTrue(shadowOf(TestApp.app()).getReceiversForIntent(finish).isEmpty());
    }
}
