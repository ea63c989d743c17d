/*
 * Lets the user assign an action to each of nine gestures: single, double and long taps, plus
 * swipes up, left and right, each with a hold variant. Each row's label comes from the action
 * stored for that gesture in BELSARA_DBManager. Tapping a row opens a pick-action dialog, whose
 * choice is written back before declareUI redraws every label. Turning the screen off needs this
 * app's device admin; when it is inactive the user is sent to the system's enable-admin screen,
 * and onActivityResult finishes the assignment for the gesture remembered in currentGestureID.
 * Views must be found in initUI before any other view setup runs.
 */
package belsara.bkm.fullscreennavigationgestures.Fragment;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import belsara.bkm.fullscreennavigationgestures.R;
import belsara.bkm.fullscreennavigationgestures.databases.BELSARA_DBManager;
import belsara.bkm.fullscreennavigationgestures.objects.BELSARA_ActionObject;
import belsara.bkm.fullscreennavigationgestures.receivers.BELSARA_MyAdmin;
import belsara.bkm.fullscreennavigationgestures.utils.BELSARA_ActionUtils;
import belsara.bkm.fullscreennavigationgestures.utils.BELSARA_DeviceAdminEnableDialog;
import belsara.bkm.fullscreennavigationgestures.utils.BELSARA_DeviceAdminEnableListener;
import belsara.bkm.fullscreennavigationgestures.utils.BELSARA_PickActionDialog;
import belsara.bkm.fullscreennavigationgestures.utils.BELSARA_PickActionListener;
import belsara.bkm.fullscreennavigationgestures.utils.BELSARA_PickAppDialog;
import belsara.bkm.fullscreennavigationgestures.utils.BELSARA_PickAppListener;
import belsara.bkm.fullscreennavigationgestures.utils.BELSARA_Utils;

import java.util.Objects;

public class BELSARA_GestureFragment extends Fragment implements View.OnClickListener {

    /**
     * Application context taken in onCreate and used for string lookup, app labels and the update
     * broadcast.
     */
    public Context context;

    private LinearLayout layoutSingle, layoutDouble, layoutLongPress,
            layoutSwipeUp, layoutSwipeUpHold,
            layoutSwipeLeft, layoutSwipeLeftHold,
            layoutSwipeRight, layoutSwipeRightHold;

    private TextView tvActionSingle, tvActionDouble, tvActionLongPress,
            tvActionSwipeUp, tvActionSwipeUpHold,
            tvActionSwipeLeft, tvActionSwipeLeftHold,
            tvActionSwipeRight, tvActionSwipeRightHold;

    /**
     * Both are set in onCreate and used to check whether the BELSARA_MyAdmin component is active
     * before the turn-off action may be stored.
     */
    public DevicePolicyManager deviceManager;
    public ComponentName adminComponent;

    /**
     * Gesture whose dialog was opened last, and -1 until a row is tapped. onActivityResult relies
     * on it to know which gesture receives the turn-off action after the admin screen returns.
     */
    private int currentGestureID = -1;

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireNonNull throws at once if the fragment has no activity; the application context
        // is kept rather than the activity itself.
        context = Objects.requireNonNull(getActivity()).getApplicationContext();
        deviceManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

        adminComponent = new ComponentName(context, BELSARA_MyAdmin.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.belsara_fragment_gesture, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUI must run first, because declareUI, initAction and Resize all use the view fields
        // it fills and would meet nulls otherwise.
        initUI(view);
        declareUI();
        initAction();
        Resize();
    }

    ImageView ic_up_hold, ic_up, ic_right, ic_right_hold, ic_left, ic_left_hold, ic_single, ic_long;
    ImageView tap_line, tap_line2;

    // Scales the lines and icons relative to a 1080x1920 reference layout.
    private void Resize() {
        int width = getResources().getDisplayMetrics().widthPixels;
        int heigh = getResources().getDisplayMetrics().heightPixels;

        // Products are taken before dividing so integer division loses little. On a 720x1280
        // screen the lines become 897*720/1080 = 598 px wide and 6*1280/1920 = 4 px tall.
        LinearLayout.LayoutParams LL = new LinearLayout.LayoutParams(897*width/1080, 6*heigh/1920);
        tap_line.setLayoutParams(LL);
        tap_line2.setLayoutParams(LL);

        // Icons use the width ratio for both sides so they stay square, for example 96*720/1080 =
        // 64 px on a 720-wide screen. One params object is shared by all eight icons.
        LL = new LinearLayout.LayoutParams(96*width/1080, 96*width/1080);
        ic_long.setLayoutParams(LL);
        ic_single.setLayoutParams(LL);
        ic_left.setLayoutParams(LL);
        ic_left_hold.setLayoutParams(LL);
        ic_right.setLayoutParams(LL);
        ic_right_hold.setLayoutParams(LL);
        ic_up.setLayoutParams(LL);
        ic_up_hold.setLayoutParams(LL);

    }

    /**
     * Looks up every view this fragment touches by its ID in belsara_fragment_gesture and stores
     * them in fields for the later setup steps.
     */
    private void initUI(View view) {
        ic_up_hold = view.findViewById(R.id.ic_up_hold);
        ic_up = view.findViewById(R.id.ic_up);
        ic_right = view.findViewById(R.id.ic_right);
        ic_right_hold = view.findViewById(R.id.ic_right_hold);
        ic_left = view.findViewById(R.id.ic_left);
        ic_left_hold = view.findViewById(R.id.ic_left_hold);
        ic_single = view.findViewById(R.id.ic_single);
        ic_long = view.findViewById(R.id.ic_long);

        tap_line = view.findViewById(R.id.tap_line);
        tap_line2 = view.findViewById(R.id.tap_line2);

        layoutSingle = view.findViewById(R.id.layout_single);
        layoutDouble = view.findViewById(R.id.layout_double);
        layoutLongPress = view.findViewById(R.id.layout_long_press);
        layoutSwipeUp = view.findViewById(R.id.layout_swipe_up);
        layoutSwipeUpHold = view.findViewById(R.id.layout_swipe_up_hold);
        layoutSwipeLeft = view.findViewById(R.id.layout_swipe_left);
        layoutSwipeLeftHold = view.findViewById(R.id.layout_swipe_left_hold);
        layoutSwipeRight = view.findViewById(R.id.layout_swipe_right);
        layoutSwipeRightHold = view.findViewById(R.id.layout_swipe_right_hold);

        tvActionSingle = view.findViewById(R.id.tv_action_single);
        tvActionDouble = view.findViewById(R.id.tv_action_double);
        tvActionLongPress = view.findViewById(R.id.tv_action_long_press);
        tvActionSwipeUp = view.findViewById(R.id.tv_action_swipe_up);
        tvActionSwipeUpHold = view.findViewById(R.id.tv_action_swipe_up_hold);
        tvActionSwipeLeft = view.findViewById(R.id.tv_action_swipe_left);
        tvActionSwipeLeftHold = view.findViewById(R.id.tv_action_swipe_left_hold);
        tvActionSwipeRight = view.findViewById(R.id.tv_action_swipe_right);
        tvActionSwipeRightHold = view.findViewById(R.id.tv_action_swipe_right_hold);
    }

    /**
     * Redraws all nine labels from the stored actions; it is called again after every change so
     * the labels match the database.
     */
    public void declareUI() {
        tvActionSingle.setText(getActionTitleFromID(context, BELSARA_ActionUtils.GESTURE_ID_SINGLE));

        tvActionDouble.setText(getActionTitleFromID(context, BELSARA_ActionUtils.GESTURE_ID_DOUBLE));

        tvActionLongPress.setText(getActionTitleFromID(context, BELSARA_ActionUtils.GESTURE_ID_LONG_TAP));

        tvActionSwipeUp.setText(getActionTitleFromID(context, BELSARA_ActionUtils.GESTURE_ID_SWIPE_UP));

        tvActionSwipeUpHold.setText(getActionTitleFromID(context, BELSARA_ActionUtils.GESTURE_ID_SWIPE_UP_HOLD));

        tvActionSwipeLeft.setText(getActionTitleFromID(context, BELSARA_ActionUtils.GESTURE_ID_SWIPE_LEFT));

        tvActionSwipeLeftHold.setText(getActionTitleFromID(context, BELSARA_ActionUtils.GESTURE_ID_SWIPE_LEFT_HOLD));

        tvActionSwipeRight.setText(getActionTitleFromID(context, BELSARA_ActionUtils.GESTURE_ID_SWIPE_RIGHT));

        tvActionSwipeRightHold.setText(getActionTitleFromID(context, BELSARA_ActionUtils.GESTURE_ID_SWIPE_RIGHT_HOLD));

        // When the device admin is not active, stored data is passed through removeDeviceAdmin and
        // the nine labels are drawn again so they show whatever that call changed. When admin is
        // active, the first pass stands.
        if(!deviceManager.isAdminActive(adminComponent)){
            BELSARA_DBManager.INSTANCE.removeDeviceAdmin();
            tvActionSingle.setText(getActionTitleFromID(context, BELSARA_ActionUtils.GESTURE_ID_SINGLE));

            tvActionDouble.setText(getActionTitleFromID(context, BELSARA_ActionUtils.GESTURE_ID_DOUBLE));

            tvActionLongPress.setText(getActionTitleFromID(context, BELSARA_ActionUtils.GESTURE_ID_LONG_TAP));

            tvActionSwipeUp.setText(getActionTitleFromID(context, BELSARA_ActionUtils.GESTURE_ID_SWIPE_UP));

            tvActionSwipeUpHold.setText(getActionTitleFromID(context, BELSARA_ActionUtils.GESTURE_ID_SWIPE_UP_HOLD));

            tvActionSwipeLeft.setText(getActionTitleFromID(context, BELSARA_ActionUtils.GESTURE_ID_SWIPE_LEFT));

            tvActionSwipeLeftHold.setText(getActionTitleFromID(context, BELSARA_ActionUtils.GESTURE_ID_SWIPE_LEFT_HOLD));

            tvActionSwipeRight.setText(getActionTitleFromID(context, BELSARA_ActionUtils.GESTURE_ID_SWIPE_RIGHT));

            tvActionSwipeRightHold.setText(getActionTitleFromID(context, BELSARA_ActionUtils.GESTURE_ID_SWIPE_RIGHT_HOLD));
        }
    }

    /**
     * Routes all nine rows to this fragment's onClick, which tells them apart by view ID.
     */
    private void initAction() {
        layoutSingle.setOnClickListener(this);
        layoutDouble.setOnClickListener(this);
        layoutLongPress.setOnClickListener(this);
        layoutSwipeUp.setOnClickListener(this);
        layoutSwipeUpHold.setOnClickListener(this);
        layoutSwipeLeft.setOnClickListener(this);
        layoutSwipeLeftHold.setOnClickListener(this);
        layoutSwipeRight.setOnClickListener(this);
        layoutSwipeRightHold.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each row ID maps to exactly one gesture constant; a click from any other view does
        // nothing.
        switch (view.getId()) {
            case R.id.layout_single:
                showPickActionDialog(BELSARA_ActionUtils.GESTURE_ID_SINGLE);
                break;
            case R.id.layout_double:
                showPickActionDialog(BELSARA_ActionUtils.GESTURE_ID_DOUBLE);
                break;
            case R.id.layout_long_press:
                showPickActionDialog(BELSARA_ActionUtils.GESTURE_ID_LONG_TAP);
                break;
            case R.id.layout_swipe_up:
                showPickActionDialog(BELSARA_ActionUtils.GESTURE_ID_SWIPE_UP);
                break;
            case R.id.layout_swipe_up_hold:
                showPickActionDialog(BELSARA_ActionUtils.GESTURE_ID_SWIPE_UP_HOLD);
                break;
            case R.id.layout_swipe_left:
                showPickActionDialog(BELSARA_ActionUtils.GESTURE_ID_SWIPE_LEFT);
                break;
            case R.id.layout_swipe_left_hold:
                showPickActionDialog(BELSARA_ActionUtils.GESTURE_ID_SWIPE_LEFT_HOLD);
                break;
            case R.id.layout_swipe_right:
                showPickActionDialog(BELSARA_ActionUtils.GESTURE_ID_SWIPE_RIGHT);
                break;
            case R.id.layout_swipe_right_hold:
                showPickActionDialog(BELSARA_ActionUtils.GESTURE_ID_SWIPE_RIGHT_HOLD);
                break;
        }
    }

    private void showPickActionDialog(int gestureID) {
        // Recorded before the dialog opens because the device-admin path returns through
        // onActivityResult, which receives no gesture of its own.
        currentGestureID = gestureID;
        BELSARA_PickActionDialog pickActionDialog = new BELSARA_PickActionDialog(getActivity(), gestureID, new BELSARA_PickActionListener() {
            @Override
            public void onActionPicked(int gestureID, BELSARA_ActionObject actionObject) {
                // Stores the chosen action for this gesture, then refreshes every label.
                BELSARA_DBManager.INSTANCE.updateAction(gestureID, actionObject);
                declareUI();
            }

            @Override
            public void onTurnOffScreenPicked(int gestureID) {
                // Turn-off is stored only while admin is active; otherwise the user is first asked
                // to enable it, and nothing is stored yet.
                if(deviceManager.isAdminActive(adminComponent)){
                    BELSARA_DBManager.INSTANCE.updateAction(gestureID, new BELSARA_ActionObject("com.action.ACTION_TURN_OFF", ""));
                    declareUI();
                } else {
                    BELSARA_DeviceAdminEnableDialog deviceAdminEnableDialog = new BELSARA_DeviceAdminEnableDialog(getActivity(), new BELSARA_DeviceAdminEnableListener() {
                        @Override
                        public void onOkClicked() {
                            // Opens the system screen asking to activate BELSARA_MyAdmin. It is
                            // started on the host activity with request code 5, the value
                            // onActivityResult checks.
                            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                            getActivity().startActivityForResult(intent, 5);
                        }

                        @Override
                        public void onCancelClicked() {

                        }
                    });
                    // A fully transparent window background lets only the dialog layout's own
                    // background show.
                    deviceAdminEnableDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    deviceAdminEnableDialog.getWindow().setWindowAnimations(R.style.DialogAnim);
                    deviceAdminEnableDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    deviceAdminEnableDialog.show();
                }
            }

            @Override
            public void onLauncheAppPicked(int gestureID) {
                // Launching an app needs a package, so a second dialog collects it before anything
                // is stored.
                showPickAppDialog(gestureID);
            }
        });
        // Same window setup as the admin dialog: a transparent background, DialogAnim transitions
        // and no title bar, all applied before show().
        pickActionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pickActionDialog.getWindow().setWindowAnimations(R.style.DialogAnim);
        pickActionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pickActionDialog.show();
    }

    public void showPickAppDialog(int gestureID) {
        BELSARA_PickAppDialog pickAppDialog = new BELSARA_PickAppDialog(getActivity(), new BELSARA_PickAppListener() {
            @Override
            public void onAppPicked(String pkgName) {
                // The package name travels as the action's data, which getActionTitleFromID later
                // turns back into an app label.
                BELSARA_DBManager.INSTANCE.updateAction(gestureID, new BELSARA_ActionObject("com.action.ACTION_LAUNCH_APP", pkgName));
                declareUI();
            }
        });
        pickAppDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pickAppDialog.getWindow().setWindowAnimations(R.style.DialogAnim);
        pickAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pickAppDialog.show();
        // Set after show() so the shown window is full width and only as tall as its content.
        pickAppDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Maps the stored action string for a gesture to a display label; any string not listed below
     * gets the no_action text.
     */
    private String getActionTitleFromID(Context context, int gestureID) {
        switch (BELSARA_DBManager.INSTANCE.getActionObject(gestureID).getAction()) {
            case "com.action.ACTION_HOME":
                return context.getString(R.string.home);
            case "com.action.ACTION_BACK":
                return context.getString(R.string.back);
            case "com.action.ACTION_RECENT":
                return context.getString(R.string.recent_apps);
            case "com.action.ACTION_POWER":
                return context.getString(R.string.power_menu);
            case "com.action.ACTION_NOTI":
                return context.getString(R.string.notifications);
            case "com.action.ACTION_SPLIT_SCREEN":
                return context.getString(R.string.split_screen);
            case "com.action.ACTION_SETTING":
                return context.getString(R.string.quick_settings);
            case "com.action.ACTION_TURN_OFF":
                return context.getString(R.string.turn_off_screen);
            case "com.action.ACTION_LAUNCH_APP":
                // The app label is looked up from the package name stored as the action's data, so
                // the row reads as the launch-app text, a colon, then the app's name.
                return context.getString(R.string.launch_an_app) + ": " + BELSARA_Utils.getApplicationLabel(this.context, BELSARA_DBManager.INSTANCE.getActionObject(gestureID).getData());
            default:
                return context.getString(R.string.no_action);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request code 5 belongs to the admin screen started from the turn-off path; every other
        // code goes to the default handling.
        switch (requestCode){
            case 5:
                // Admin is checked again instead of reading resultCode, so the action is stored
                // only if admin is now active. If the user declined, nothing changes.
                if(deviceManager.isAdminActive(adminComponent)) {
                    BELSARA_DBManager.INSTANCE.updateAction(currentGestureID, new BELSARA_ActionObject("com.action.ACTION_TURN_OFF", ""));
                    declareUI();
                    // Announces the change with the com.action.ACTION_UPDATE_MAIN_ACTIVITY
                    // broadcast so any registered receiver can refresh.
                    context.sendBroadcast(new Intent("com.action.ACTION_UPDATE_MAIN_ACTIVITY"));
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

}
