/*
 * Shows ten action rows for one gesture, each with a ring icon, and reports the row the user taps.
 * onCreate binds the views, sets the title from the gesture ID and rings the row of the action
 * loaded in the constructor. It then attaches one click handler to every row and resizes the popup
 * and icons from the screen. Three places share the row indexes 0 to 9 and must stay in step: the
 * switch on the stored action, the view array in setImageViewState and the numbers in onClick. A
 * tap rings its row, dismisses the dialog and calls the listener.
 */
package belsara.bkm.fullscreennavigationgestures.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import belsara.bkm.fullscreennavigationgestures.R;
import belsara.bkm.fullscreennavigationgestures.databases.BELSARA_DBManager;
import belsara.bkm.fullscreennavigationgestures.objects.BELSARA_ActionObject;

/**
 * Picks the action for one gesture. The current action is read from BELSARA_DBManager in the
 * constructor. The new choice goes only to the listener; this class stores nothing.
 */
public class BELSARA_PickActionDialog extends AlertDialog implements View.OnClickListener {
    private Context context;
    /**
     * Read only to ring the starting row. Later changes to the stored action are not seen while
     * this dialog exists.
     */
    private BELSARA_ActionObject actionObject;
    /**
     * Sets the title and is passed back unchanged in every listener call.
     */
    private int gestureID;
    private BELSARA_PickActionListener listener;

    private TextView tvTitle;
    private LinearLayout layoutNoAction;
    private LinearLayout layoutHome;
    private LinearLayout layoutBack;
    private LinearLayout layoutRecentApp;
    private LinearLayout layoutPowerMenu;
    private LinearLayout layoutNotification;
    private LinearLayout layoutQuickSettings;
    private LinearLayout layoutSplitScreen;
    private LinearLayout layoutTurnOffScreen;
    private LinearLayout layoutLaunchApp;

    private ImageView rbNoAction;
    private ImageView rbHome;
    private ImageView rbBack;
    private ImageView rbRecentApp;
    private ImageView rbPowerMenu;
    private ImageView rbNotification;
    private ImageView rbQuickSettings;
    private ImageView rbSplitScreen;
    private ImageView rbTurnOffScreen;
    private ImageView rbLaunchApp;
    LinearLayout popup_action;

    public BELSARA_PickActionDialog(Context context, int gestureID, BELSARA_PickActionListener listener) {
        super(context);
        this.context = context;
        this.gestureID = gestureID;
        // Reads the gesture's current action from the database manager's single instance before
        // any view exists. The value must be non-null, because declareUI calls getAction on it.
        this.actionObject = BELSARA_DBManager.INSTANCE.getActionObject(gestureID);
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belsara_dialog_pick_action);

        // initViews must run first, because declareUI, initAction and Resize all use the fields it
        // fills; they would throw on null views otherwise.
        initViews();
        declareUI();
        initAction();
        // Runs last, so the new size params replace whatever the layout gave these views.
        Resize();
    }

    private void Resize() {

        int WIDTH = context.getResources().getDisplayMetrics().widthPixels;
        int HEIGHT = context.getResources().getDisplayMetrics().heightPixels;
        // The box is 897 by 1077 on the 1080 by 1920 design. On a 720 by 1280 screen that gives
        // 598 by 1077*1280/1920 = 718.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(897*WIDTH/1080, 1077*HEIGHT/1920);
        popup_action.setLayoutParams(layoutParams);
        // Both sides come from the width, so icons stay square at any aspect ratio: 70 on a
        // 1080-wide screen, 93 on a 1440-wide one.
        LinearLayout.LayoutParams layout_imageview = new LinearLayout.LayoutParams(70*WIDTH/1080, 70*WIDTH/1080);
        // These params have no margins or weight, so any margins or weight set for the icons in
        // the layout no longer apply.
        rbNoAction.setLayoutParams(layout_imageview);
        rbHome.setLayoutParams(layout_imageview);
        rbBack.setLayoutParams(layout_imageview);
        rbRecentApp.setLayoutParams(layout_imageview);
        rbPowerMenu.setLayoutParams(layout_imageview);
        rbNotification.setLayoutParams(layout_imageview);
        rbQuickSettings.setLayoutParams(layout_imageview);
        rbSplitScreen.setLayoutParams(layout_imageview);
        rbTurnOffScreen.setLayoutParams(layout_imageview);
        rbLaunchApp.setLayoutParams(layout_imageview);
    }

    private void initViews() {
        popup_action = findViewById(R.id.popup_action);

        tvTitle = findViewById(R.id.tv_title);
        layoutNoAction = findViewById(R.id.layout_no_action);
        layoutHome = findViewById(R.id.layout_home);
        layoutBack = findViewById(R.id.layout_back);
        layoutRecentApp = findViewById(R.id.layout_recent_app);
        layoutPowerMenu = findViewById(R.id.layout_power_menu);
        layoutNotification = findViewById(R.id.layout_notification);
        layoutQuickSettings = findViewById(R.id.layout_quick_settings);
        // The split-screen row uses the layout_switch_keyboard id. onClick must match the same id
        // to send ACTION_SPLIT_SCREEN.
        layoutSplitScreen = findViewById(R.id.layout_switch_keyboard);
        layoutTurnOffScreen = findViewById(R.id.layout_turn_off_screen);
        layoutLaunchApp = findViewById(R.id.layout_launch_app);

        rbNoAction = findViewById(R.id.rb_no_action);
        rbHome = findViewById(R.id.rb_home);
        rbBack = findViewById(R.id.rb_back);
        rbRecentApp = findViewById(R.id.rb_recent_app);
        rbPowerMenu = findViewById(R.id.rb_power_menu);
        rbNotification = findViewById(R.id.rb_notification);
        rbQuickSettings = findViewById(R.id.rb_quick_settings);
        rbSplitScreen = findViewById(R.id.rb_switch_keyboard);
        rbTurnOffScreen = findViewById(R.id.rb_turn_off_screen);
        rbLaunchApp = findViewById(R.id.rb_launch_app);
    }

    private void declareUI() {
        // Any other gesture ID keeps the layout's default title.
        switch (gestureID) {
            case BELSARA_ActionUtils.GESTURE_ID_SINGLE:
                tvTitle.setText(context.getString(R.string.single_tap));
                break;
            case BELSARA_ActionUtils.GESTURE_ID_DOUBLE:
                tvTitle.setText(context.getString(R.string.double_tap));
                break;
            case BELSARA_ActionUtils.GESTURE_ID_LONG_TAP:
                tvTitle.setText(context.getString(R.string.long_press));
                break;
            case BELSARA_ActionUtils.GESTURE_ID_SWIPE_UP:
                tvTitle.setText(context.getString(R.string.swipe_up));
                break;
            case BELSARA_ActionUtils.GESTURE_ID_SWIPE_UP_HOLD:
                tvTitle.setText(context.getString(R.string.swipe_up_and_hold));
                break;
            case BELSARA_ActionUtils.GESTURE_ID_SWIPE_LEFT:
                tvTitle.setText(context.getString(R.string.swipe_left));
                break;
            case BELSARA_ActionUtils.GESTURE_ID_SWIPE_LEFT_HOLD:
                tvTitle.setText(context.getString(R.string.swipe_left_and_hold));
                break;
            case BELSARA_ActionUtils.GESTURE_ID_SWIPE_RIGHT:
                tvTitle.setText(context.getString(R.string.swipe_right));
                break;
            case BELSARA_ActionUtils.GESTURE_ID_SWIPE_RIGHT_HOLD:
                tvTitle.setText(context.getString(R.string.swipe_right_and_hold));
                break;
            default:
                break;
        }

        // Maps the stored key to a row, from home as 1 through launch app as 9. ACTION_NO_ACTION
        // and any key not listed fall to row 0. A null key throws, because a string switch cannot
        // take null.
        switch (actionObject.getAction()) {
            case BELSARA_ActionUtils.ACTION_HOME:
                setImageViewState(1);
                break;
            case BELSARA_ActionUtils.ACTION_BACK:
                setImageViewState(2);
                break;
            case BELSARA_ActionUtils.ACTION_RECENT:
                setImageViewState(3);
                break;
            case BELSARA_ActionUtils.ACTION_POWER:
                setImageViewState(4);
                break;
            case BELSARA_ActionUtils.ACTION_NOTI:
                setImageViewState(5);
                break;
            case BELSARA_ActionUtils.ACTION_SETTING:
                setImageViewState(6);
                break;
            case BELSARA_ActionUtils.ACTION_SPLIT_SCREEN:
                setImageViewState(7);
                break;
            case BELSARA_ActionUtils.ACTION_TURN_OFF:
                setImageViewState(8);
                break;
            case BELSARA_ActionUtils.ACTION_LAUNCH_APP:
                setImageViewState(9);
                break;
            default:
                setImageViewState(0);
                break;
        }
    }

    /**
     * Rings only the row at index action and clears the other nine. An index outside 0 to 9, such
     * as 10, leaves every row cleared.
     */
    private void setImageViewState(int action) {
        // Array order is the row index, so reordering it shifts which row each number in declareUI
        // and onClick selects.
        ImageView[] dataImage = new ImageView[]{rbNoAction, rbHome, rbBack, rbRecentApp, rbPowerMenu, rbNotification, rbQuickSettings, rbSplitScreen, rbTurnOffScreen, rbLaunchApp};
        try {
            for (int i = 0; i < dataImage.length; i++) {
                if (i == action) {
                    dataImage[i].setImageResource(R.drawable.ring_selected);
                } else {
                    dataImage[i].setImageResource(R.drawable.ring);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initAction() {
        // This dialog is the single handler for all rows; onClick tells them apart by view id.
        layoutNoAction.setOnClickListener(this);
        layoutHome.setOnClickListener(this);
        layoutBack.setOnClickListener(this);
        layoutRecentApp.setOnClickListener(this);
        layoutPowerMenu.setOnClickListener(this);
        layoutNotification.setOnClickListener(this);
        layoutQuickSettings.setOnClickListener(this);
        layoutSplitScreen.setOnClickListener(this);
        layoutTurnOffScreen.setOnClickListener(this);
        layoutLaunchApp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case rings its row, dismisses, then calls the listener, so the listener runs while
        // the dialog is already closing. Rows 0 to 7 send a new action object with an empty second
        // value.
        switch (v.getId()) {
            case R.id.layout_no_action:
                setImageViewState(0);
                dismiss();
                listener.onActionPicked(gestureID, new BELSARA_ActionObject(BELSARA_ActionUtils.ACTION_NO_ACTION, ""));
                break;
            case R.id.layout_home:
                setImageViewState(1);
                dismiss();
                listener.onActionPicked(gestureID, new BELSARA_ActionObject(BELSARA_ActionUtils.ACTION_HOME, ""));
                break;
            case R.id.layout_back:
                setImageViewState(2);
                dismiss();
                listener.onActionPicked(gestureID, new BELSARA_ActionObject(BELSARA_ActionUtils.ACTION_BACK, ""));
                break;
            case R.id.layout_recent_app:
                setImageViewState(3);
                dismiss();
                listener.onActionPicked(gestureID, new BELSARA_ActionObject(BELSARA_ActionUtils.ACTION_RECENT, ""));
                break;
            case R.id.layout_power_menu:
                setImageViewState(4);
                dismiss();
                listener.onActionPicked(gestureID, new BELSARA_ActionObject(BELSARA_ActionUtils.ACTION_POWER, ""));
                break;
            case R.id.layout_notification:
                setImageViewState(5);
                dismiss();
                listener.onActionPicked(gestureID, new BELSARA_ActionObject(BELSARA_ActionUtils.ACTION_NOTI, ""));
                break;
            case R.id.layout_quick_settings:
                setImageViewState(6);
                dismiss();
                listener.onActionPicked(gestureID, new BELSARA_ActionObject(BELSARA_ActionUtils.ACTION_SETTING, ""));
                break;
            case R.id.layout_switch_keyboard:
                setImageViewState(7);
                dismiss();
                listener.onActionPicked(gestureID, new BELSARA_ActionObject(BELSARA_ActionUtils.ACTION_SPLIT_SCREEN, ""));
                break;
            case R.id.layout_turn_off_screen:
                setImageViewState(8);
                dismiss();
                // No action object is sent for this row or for launch app, so the listener must
                // record those choices itself.
                listener.onTurnOffScreenPicked(gestureID);
                break;
            case R.id.layout_launch_app:
                setImageViewState(9);
                dismiss();
                listener.onLauncheAppPicked(gestureID);
                break;
            // A click from any other view is ignored and the dialog stays open.
            default:
                break;
        }
    }
}
