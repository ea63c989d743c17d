/*
 * Holds the string keys for actions and events, and the integer IDs of the nine gestures.
 * BELSARA_PickActionDialog turns a stored key into a row index, 1 for ACTION_HOME through 9 for
 * ACTION_LAUNCH_APP in the order it lists them, and sends ACTION_NO_ACTION for row 0. Each gesture
 * ID picks that dialog's title.
 */
package belsara.bkm.fullscreennavigationgestures.utils;

/**
 * Action keys, compared by string value. They are also case labels in BELSARA_PickActionDialog's
 * switch, where two constants with the same value would not compile.
 */
public class BELSARA_ActionUtils {
    /**
     * Row 0 of the picker. Any stored key the picker does not list also lands on row 0, not just
     * this one.
     */
    public static final String ACTION_NO_ACTION = "com.action.ACTION_NO_ACTION";
    public static final String ACTION_HOME = "com.action.ACTION_HOME";
    public static final String ACTION_RECENT = "com.action.ACTION_RECENT";
    public static final String ACTION_BACK = "com.action.ACTION_BACK";
    public static final String ACTION_POWER = "com.action.ACTION_POWER";
    public static final String ACTION_NOTI = "com.action.ACTION_NOTI";
    public static final String ACTION_SETTING = "com.action.ACTION_SETTING";
    public static final String ACTION_SPLIT_SCREEN = "com.action.ACTION_SPLIT_SCREEN";
    /**
     * The picker highlights this key when it is stored, but never builds an action object with it.
     * Choosing that row calls onTurnOffScreenPicked instead.
     */
    public static final String ACTION_TURN_OFF = "com.action.ACTION_TURN_OFF";
    /**
     * Works like ACTION_TURN_OFF: choosing this row calls onLauncheAppPicked with only the gesture
     * ID, so this key does not carry the app to launch.
     */
    public static final String ACTION_LAUNCH_APP = "com.action.ACTION_LAUNCH_APP";
    public static final String ACTION_ADMIN_DISABLED = "com.action.ACTION_ADMIN_DISABLED";
    public static final String ACTION_FINISH_APP = "com.action.ACTION_FINISH_APP";
    public static final String ACTION_HIDE_NAVIGATION_BAR = "com.action.ACTION_HIDE_NAVIGATION_BAR";
    public static final String ACTION_SHOW_NAVIGATION_BAR = "com.action.ACTION_SHOW_NAVIGATION_BAR";
    public static final String ACTION_UPDATE_NAVIGATION_COLOR = "com.action.ACTION_UPDATE_NAVIGATION_COLOR";
    public static final String ACTION_UPDATE_NAVIGATION_SIZE = "com.action.ACTION_UPDATE_NAVIGATION_SIZE";
    public static final String ACTION_UPDATE_MAIN_ACTIVITY = "com.action.ACTION_UPDATE_MAIN_ACTIVITY";
    public static final String ACTION_SINGLE_TAP = "com.action.ACTION_SINGLE_TAP";
    public static final String ACTION_DOUBLE_TAP = "com.action.ACTION_DOUBLE_TAP";
    public static final String ACTION_LONG_TAP = "com.action.ACTION_LONG_TAP";
    public static final String ACTION_SWIPE_UP = "com.action.ACTION_SWIPE_UP";
    public static final String ACTION_SWIPE_UP_HOLD = "com.action.ACTION_SWIPE_UP_HOLD";
    public static final String ACTION_SWIPE_LEFT = "com.action.ACTION_SWIPE_LEFT";
    public static final String ACTION_SWIPE_LEFT_HOLD = "com.action.ACTION_SWIPE_LEFT_HOLD";
    public static final String ACTION_SWIPE_RIGHT = "com.action.ACTION_SWIPE_RIGHT";
    public static final String ACTION_SWIPE_RIGHT_HOLD = "com.action.ACTION_SWIPE_RIGHT_HOLD";

    /**
     * Gesture IDs 0 to 8. They are also the slots of the stored action table.
     */
    public static final int GESTURE_ID_SINGLE = 0;
    /**
     * IDs run from 0 without gaps. A new gesture takes the next number, 9, and needs its own title
     * case in the picker, or it keeps the layout's default title.
     */
    public static final int GESTURE_ID_DOUBLE = 1;
    public static final int GESTURE_ID_LONG_TAP = 2;
    public static final int GESTURE_ID_SWIPE_UP = 3;
    public static final int GESTURE_ID_SWIPE_UP_HOLD = 4;
    public static final int GESTURE_ID_SWIPE_LEFT = 5;
    public static final int GESTURE_ID_SWIPE_LEFT_HOLD = 6;
    public static final int GESTURE_ID_SWIPE_RIGHT = 7;
    public static final int GESTURE_ID_SWIPE_RIGHT_HOLD = 8;
}
