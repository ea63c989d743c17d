/*
 * Shows and edits the settings of an on-screen gesture navigation bar: its colour, alpha, width
 * and height, an on/off switch, device-admin removal, and a fragment for assigning gestures. Each
 * edit is written to BELSARA_PreferenceUtils, mirrored on a preview image, and announced by a
 * broadcast so that the component drawing the bar can pick up the new values. Turning the bar on
 * is a chain of system permission screens, overlay first and then accessibility, whose results
 * come back through onActivityResult and re-enter onCheckedChanged. onCreate must find the views
 * in init before declareUI, initAction and Resize use them. It also registers a receiver that is
 * paired with the unregister in onDestroy.
 */
package belsara.bkm.fullscreennavigationgestures;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import belsara.bkm.fullscreennavigationgestures.Fragment.BELSARA_GestureFragment;
import belsara.bkm.fullscreennavigationgestures.databases.BELSARA_DBManager;
import belsara.bkm.fullscreennavigationgestures.receivers.BELSARA_MyAdmin;
import belsara.bkm.fullscreennavigationgestures.utils.BELSARA_PermissionRequestDialog;
import belsara.bkm.fullscreennavigationgestures.utils.BELSARA_PermissionRequestListener;
import belsara.bkm.fullscreennavigationgestures.utils.BELSARA_PreferenceUtils;
import belsara.bkm.fullscreennavigationgestures.utils.BELSARA_Utils;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Main settings screen for the gesture navigation bar: colour, alpha and size of the bar, the
 * on/off switch, device-admin removal and the entry to the gesture fragment. Changes are saved to
 * BELSARA_PreferenceUtils and announced by broadcast so the bar drawn elsewhere can redraw.
 */
public class BELSARA_MainActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {


    /**
     * Storage permissions checked and requested together under request code 2;
     * onRequestPermissionsResult and the request-4 branch of onActivityResult check the same array
     * again.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Loaded in loadInterstitial during onCreate and consulted each time the assign row is tapped.
     */
    InterstitialAd interstitialAd;
    /**
     * Last colour chosen in the picker. It is seeded from getBarColorWithAlpha at the end of
     * onCreate and passed back to the picker as its starting colour.
     */
    public int my_color;
    /**
     * Receiver component checked with isAdminActive on create, on resume and before removal in the
     * disable-admin dialog.
     */
    public ComponentName adminComponent;
    Context mContext;
    CardView bg_card;
    public DevicePolicyManager deviceManager;
    LinearLayout top_bar;
    ImageView back;
    TextView admin_tv;
    TextView gesture_tv;
    LinearLayout seek_lay;
    RelativeLayout white_box;
    ImageView im_0;
    ImageView im_1;
    FrameLayout color_frame;
    public LinearLayout layoutTitleGesture;
    public TextView tvTitle;
    public ImageView imColor;
    private LinearLayout layoutRoot;
    private LinearLayout layoutColor;
    private RelativeLayout layoutServiceActivate;
    private LinearLayout layoutAssign;
    private RelativeLayout layoutDisableDeviceAdmin;
    private ToggleButton swService;
    private ImageView imBackground;
    private ImageView imNavigation;
    private SeekBar sbAlpha;
    private SeekBar sbWidth;
    private SeekBar sbHeight;
    /**
     * One fragment instance, created once in onCreate and reused by every replace transaction from
     * the assign row and by request code 5 in onActivityResult.
     */
    private BELSARA_GestureFragment gestureFragment;
    private FragmentManager fragmentManager;
    /**
     * Registered at the end of onCreate and unregistered in onDestroy, so it only receives
     * broadcasts while the activity exists.
     */
    private BroadcastReceiver mReceiver;


    /**
     * Preferences and the database are initialised before init and declareUI run, because
     * declareUI reads the stored bar colour, alpha and size straight into the views. The admin
     * label is set here and set again in onResume, so it stays current after a return from system
     * settings.
     */
    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.belsara_activity_main);
        this.mContext = this;

        loadInterstitial();


        deviceManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, BELSARA_MyAdmin.class);
        fragmentManager = getSupportFragmentManager();
        gestureFragment = new BELSARA_GestureFragment();

        BELSARA_PreferenceUtils.initPreference(mContext);
        setContentView(R.layout.belsara_activity_main);
        BELSARA_DBManager.init(mContext);
        BELSARA_DBManager.INSTANCE.createNoneDatabase();
        init();
        declareUI();
        initAction();
        Resize();

        if (deviceManager.isAdminActive(adminComponent)) {
            admin_tv.setTextColor(getResources().getColor(R.color.bluetext));
            admin_tv.setText("Device admin permission is enabled");
        } else {
            admin_tv.setTextColor(getResources().getColor(R.color.greytext));
            admin_tv.setText("Device admin permission is disabled");
        }
        IntentFilter intentFilter = new IntentFilter("com.action.ACTION_ADMIN_DISABLED");
        intentFilter.addAction("com.action.ACTION_UPDATE_MAIN_ACTIVITY");
        intentFilter.addAction("com.action.ACTION_FINISH_APP");
        // The raw action string is matched by its hash first and then by equals, which guards
        // against another string with the same hash; only a full match changes which.
        mReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Only the finish action currently triggers a reaction
                byte which = -1;
                switch (action.hashCode()) {
                    case -1202526179:
                        if (action.equals("com.action.ACTION_UPDATE_MAIN_ACTIVITY")) {
                        }
                        break;
                    case -1163623862:
                        if (action.equals("com.action.ACTION_ADMIN_DISABLED")) {
                        }
                        break;
                    case -260093933:
                        if (action.equals("com.action.ACTION_FINISH_APP")) {
                            which = 2;
                            break;
                        }
                        break;
                }
                // Leaving which at -1 takes the default branch and returns without acting.
                switch (which) {
                    case 1:
                        declareUI();
                        return;
                    case 2:
                        finish();
                        return;
                    default:
                        return;
                }
            }
        };
        // Any app that broadcasts one of these three actions can reach this receiver, since it is
        // registered without a permission.
        registerReceiver(this.mReceiver, intentFilter);


        // Read after declareUI, so the colour picker starts from the stored colour rather than
        // from zero.
        my_color = BELSARA_PreferenceUtils.getBarColorWithAlpha();
        // Below API 23 permissions are granted at install, so the runtime request only runs on M
        // and later. Its result arrives in onRequestPermissionsResult with code 2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && BELSARA_Utils.checkPermission(PERMISSIONS, mContext) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(PERMISSIONS, 2);
        }
    }

    // Scales views relative to a 1080x1920 reference layout
    private void Resize() {
        // Each size is screen dimension times a reference pixel value over 1080 for width or 1920
        // for height, using integer division. On a 1440x2560 screen the top bar is 2560*160/1920 =
        // 213 px tall.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (height * 160) / 1920);
        top_bar.setLayoutParams(layoutParams);

        // Square icons are scaled by width on both sides so they stay square on any aspect ratio;
        // on a 720 px wide screen this gives 720*65/1080 = 43 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((width * 65) / 1080, (width * 65) / 1080);
        back.setLayoutParams(params);

        // The switch width follows screen width but its height follows screen height, so its
        // proportions change with aspect ratio.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((width * 140) / 1080, (height * 65) / 1920);
        params1.addRule(RelativeLayout.ALIGN_PARENT_END);
        params1.setMargins(0, (height * 65) / 1920, 0, 0);
        swService.setLayoutParams(params1);


        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams((width * 967) / 1080, (height * 428) / 1920);
        params3.setMargins(0, (height * 55) / 1920, 0, 0);
        white_box.setLayoutParams(params3);


        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams((width * 861) / 1080, (height * 207) / 1920);
        params4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params4.setMargins(0, (height * 50) / 1920, 0, 0);
        bg_card.setLayoutParams(params4);


        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (height * 390) / 1920);
        seek_lay.setLayoutParams(params5);

        LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams((width * 180) / 1080, (width * 180) / 1080);
        params6.gravity = Gravity.CENTER;
        params6.setMargins(0, (height * 10) / 1920, 0, 0);
        color_frame.setLayoutParams(params6);

        FrameLayout.LayoutParams params7 = new FrameLayout.LayoutParams((width * 150) / 1080, (width * 150) / 1080);
        params7.gravity = Gravity.CENTER;
        imColor.setLayoutParams(params7);

        LinearLayout.LayoutParams params8 = new LinearLayout.LayoutParams((width * 65) / 1080, (width * 65) / 1080);
        im_0.setLayoutParams(params8);

        RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams((width * 65) / 1080, (width * 65) / 1080);
        params9.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params9.addRule(RelativeLayout.CENTER_VERTICAL);
        // The right margin is scaled from screen height, not width.
        params9.setMargins(0, 0, (height * 40) / 1920, 0);
        im_1.setLayoutParams(params9);

    }


    private void init() {
        admin_tv = findViewById(R.id.admin_tv);
        im_0 = findViewById(R.id.im_0);
        layoutTitleGesture = findViewById(R.id.layout_title_gesture);
        im_1 = findViewById(R.id.im_1);
        color_frame = findViewById(R.id.color_frame);
        seek_lay = findViewById(R.id.seek_lay);
        white_box = findViewById(R.id.white_box);
        bg_card = findViewById(R.id.bg_card);
        gesture_tv = findViewById(R.id.gesture_tv);
        back = findViewById(R.id.back);
        top_bar = findViewById(R.id.top_bar);
        layoutRoot = findViewById(R.id.layout_root);
        layoutColor = findViewById(R.id.layout_color);
        layoutServiceActivate = findViewById(R.id.layout_service_activate);
        layoutAssign = findViewById(R.id.layout_assign);
        layoutDisableDeviceAdmin = findViewById(R.id.layout_disable_device_admin);
        imBackground = findViewById(R.id.im_background);
        tvTitle = findViewById(R.id.title_tv);
        swService = findViewById(R.id.sw_service);
        imNavigation = findViewById(R.id.im_navigation);
        imColor = findViewById(R.id.im_color);
        sbAlpha = findViewById(R.id.sb_alpha);
        sbWidth = findViewById(R.id.sb_width);
        sbHeight = findViewById(R.id.sb_height);
        // The current wallpaper becomes the preview background, turned 180 degrees by rotateImage.
        // drawableToBitmap covers wallpapers that are not bitmap drawables.
        Bitmap bitmapFromDrawable = drawableToBitmap(WallpaperManager.getInstance(this).getDrawable());
        imBackground.setImageBitmap(rotateImage(bitmapFromDrawable, 180.0f));
    }

    /**
     * Loads the stored values into the seek bars and the colour swatch, then redraws and
     * rebroadcasts size and colour. It is run from onCreate and from request code 4 after storage
     * access is granted. It always ends with the service marked off and the switch unchecked.
     * After initAction, unchecking a checked switch here runs the disable branch of
     * onCheckedChanged.
     */
    public void declareUI() {

        imColor.setImageDrawable(new ColorDrawable(BELSARA_PreferenceUtils.getBarColorWithAlpha()));
        // The max is set before the progress so the new progress is not clamped to an older max.
        sbAlpha.setMax(255);
        sbAlpha.setProgress(BELSARA_PreferenceUtils.getBarAlpha());
        sbWidth.setMax(190);
        // The width bar works in offsets from 50. A stored width of 120 sets progress 70, and the
        // range 0..190 covers widths 50..240; onProgressChanged adds the 50 back.
        sbWidth.setProgress(BELSARA_PreferenceUtils.getBarWidth() - 50);
        sbHeight.setMax(20);
        // The height bar works in offsets from 5, so progress 0..20 stands for heights 5..25.
        sbHeight.setProgress(BELSARA_PreferenceUtils.getBarHeight() - 5);
        updateNavigationBarSize(mContext);
        updateNavigationBarColor();
        BELSARA_PreferenceUtils.setServiceEnabled(false);
        swService.setChecked(false);
    }

    /**
     * Runs after declareUI in onCreate, so the progress values set there do not reach the
     * listeners.
     */
    private void initAction() {
        swService.setOnCheckedChangeListener(this);
        sbAlpha.setOnSeekBarChangeListener(this);
        sbWidth.setOnSeekBarChangeListener(this);
        sbHeight.setOnSeekBarChangeListener(this);
        layoutColor.setOnClickListener(this);
        layoutServiceActivate.setOnClickListener(this);
        layoutAssign.setOnClickListener(this);
        layoutDisableDeviceAdmin.setOnClickListener(this);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Rows are told apart by view id. Each branch returns at its end, so no two actions run on one
     * tap.
     */
    @Override
    @SuppressLint("WrongConstant")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_assign:
                // With a loaded interstitial, the title animation and fragment transaction wait
                // for onAdClosed, so the fragment appears only after the ad is dismissed. Without
                // one, they run at once. Both paths add the transaction to the back stack under
                // "Gesture", which is the single entry that onBackPressed counts.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        public void onAdClosed() {
                            animateEnterGestureTitle();
                            fragmentManager.beginTransaction()
                                    .setCustomAnimations(R.anim.anim_enter_ltr, R.anim.anim_exit_ltr, R.anim.anim_enter_rtl, R.anim.anim_exit_rtl)
                                    .replace(R.id.layout_content, gestureFragment, "Gesture").addToBackStack("Gesture").commit();
                        }
                    });
                    interstitialAd.show();
                } else {
                    animateEnterGestureTitle();
                    fragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.anim_enter_ltr, R.anim.anim_exit_ltr, R.anim.anim_enter_rtl, R.anim.anim_exit_rtl)
                            .replace(R.id.layout_content, gestureFragment, "Gesture").addToBackStack("Gesture").commit();
                }
                return;
            case R.id.layout_color:
                // The third argument turns off the picker's alpha control, so only the colour is
                // picked here; alpha stays under sbAlpha. On OK the colour is stored and the
                // swatch and preview are redrawn from the stored value. Cancel changes nothing.
                AmbilWarnaDialog ambilWarnaDialog = new AmbilWarnaDialog(mContext, my_color, false, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    public void onOk(AmbilWarnaDialog ambilWarnaDialog, int color) {
                        my_color = color;
                        BELSARA_PreferenceUtils.setBarColor(my_color);
                        imColor.setImageDrawable(new ColorDrawable(BELSARA_PreferenceUtils.getBarColorWithAlpha()));
                        updateNavigationBarColor();
                    }

                    public void onCancel(AmbilWarnaDialog ambilWarnaDialog) {
                    }
                });
                ambilWarnaDialog.show();
                return;
            case R.id.layout_disable_device_admin:
                // The confirm dialog is shown only while the admin is active. Otherwise a toast
                // points the user to the off-screen function that grants it.
                if (deviceManager.isAdminActive(adminComponent)) {
                    final Dialog dialog = new Dialog(mContext);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.belsara_dialog_disable_device_admin);
                    LinearLayout popupp = dialog.findViewById(R.id.popupp);
                    ImageView tv_cancel = dialog.findViewById(R.id.tv_cancel);
                    ImageView tv_ok = dialog.findViewById(R.id.tv_ok);

                    int width = getResources().getDisplayMetrics().widthPixels;

                    int height = getResources().getDisplayMetrics().heightPixels;

                    // Dialog parts are sized with the same 1080x1920 reference scaling as Resize.
                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((width * 897) / 1080, (height * 396) / 1920);
                    popupp.setLayoutParams(params2);

                    tv_cancel.setLayoutParams(new LinearLayout.LayoutParams((width * 174) / 1080, (height * 75) / 1920));

                    LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams((width * 174) / 1080, (height * 75) / 1920);
                    params5.setMargins((width * 30) / 1080, 0, 0, 0);
                    tv_ok.setLayoutParams(params5);


                    tv_cancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    // The label is switched to disabled before removal is requested. Activity is
                    // checked again because the state may have changed while the dialog was open.
                    tv_ok.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            dialog.dismiss();
                            admin_tv.setTextColor(getResources().getColor(R.color.greytext));
                            admin_tv.setText("Device admin permission is disabled");
                            if (deviceManager.isAdminActive(adminComponent)) {
                                deviceManager.removeActiveAdmin(adminComponent);
                            }
                        }
                    });
                    dialog.show();
                    return;
                }
                Toast.makeText(mContext, "Device Admin not grant\nPlease select the off screen function to grant permission", Toast.LENGTH_SHORT).show();
                return;
            case R.id.layout_service_activate:
                // Tapping the row flips the switch, and the switch change runs onCheckedChanged,
                // so the row behaves exactly like the switch.
                if (swService.isChecked()) {
                    swService.setChecked(false);
                    return;
                }
                swService.setChecked(true);
                return;
            default:
                return;
        }
    }

    /**
     * Turning off stores false and broadcasts hide. Turning on stores true and broadcasts show
     * only when every permission is already held. On API 23 and up the overlay permission is
     * checked first and opens its settings screen with request 1. A missing accessibility service
     * opens accessibility settings with request 3. In those cases the switch stays checked while
     * onActivityResult finishes the flow.
     */
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (compoundButton.getId() == R.id.sw_service) {
            if (!isChecked) {
                gesture_tv.setText("Gesture Navigation bar is disabled");
                gesture_tv.setTextColor(getResources().getColor(R.color.greytext));
                BELSARA_PreferenceUtils.setServiceEnabled(false);
                sendBroadcast(new Intent("com.action.ACTION_HIDE_NAVIGATION_BAR"));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(mContext)) {
                    startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + getPackageName())), 1);
                } else if (BELSARA_Utils.isAccessibilityServiceEnabled(mContext)) {
                    gesture_tv.setText("Gesture Navigation bar is enabled");
                    gesture_tv.setTextColor(getResources().getColor(R.color.bluetext));
                    BELSARA_PreferenceUtils.setServiceEnabled(true);
                    sendBroadcast(new Intent("com.action.ACTION_SHOW_NAVIGATION_BAR"));
                } else {
                    startActivityForResult(new Intent("android.settings.ACCESSIBILITY_SETTINGS"), 3);
                }
            } else if (BELSARA_Utils.isAccessibilityServiceEnabled(mContext)) {
                gesture_tv.setText("Gesture Navigation bar is enabled");
                gesture_tv.setTextColor(getResources().getColor(R.color.bluetext));
                BELSARA_PreferenceUtils.setServiceEnabled(true);
                sendBroadcast(new Intent("com.action.ACTION_SHOW_NAVIGATION_BAR"));
            } else {
                startActivityForResult(new Intent("android.settings.ACCESSIBILITY_SETTINGS"), 3);
            }
        }
    }

    /**
     * Only user drags are handled, so progress set in code, as in declareUI, does not write back
     * to preferences. Alpha is stored as raw progress 0..255. Height and width get their 5 and 50
     * offsets added back, so dragging height to 10 stores 15.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            int id = seekBar.getId();
            if (id == R.id.sb_alpha) {
                BELSARA_PreferenceUtils.setBarAlpha(sbAlpha.getProgress());
                imColor.setImageDrawable(new ColorDrawable(BELSARA_PreferenceUtils.getBarColorWithAlpha()));
                updateNavigationBarColor();
            } else if (id == R.id.sb_height) {
                BELSARA_PreferenceUtils.setBarHeight(sbHeight.getProgress() + 5);
                updateNavigationBarSize(mContext);
            } else if (id == R.id.sb_width) {
                BELSARA_PreferenceUtils.setBarWidth(sbWidth.getProgress() + 50);
                updateNavigationBarSize(mContext);
            }
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Rotates about the origin with filtering on. createBitmap takes the rotation into account, so
     * a 180 degree turn keeps the original width and height.
     */
    private Bitmap rotateImage(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A BitmapDrawable with a bitmap is returned as is, with no copy made here. Any other drawable
     * is drawn onto a new ARGB_8888 canvas of its intrinsic size. When either intrinsic dimension
     * is zero or less, as with a plain colour drawable that reports -1, a 1x1 bitmap is used
     * instead.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap = (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) ? Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) : Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns a full-width strip from the bottom of the bitmap, as tall as the _60sdp dimension
     * after BELSARA_Utils.convertDpToPixel. The bitmap must be at least that tall, or createBitmap
     * throws.
     */
    private Bitmap cropBitmap(Bitmap bitmap) {
        return Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() -
                BELSARA_Utils
                        .convertDpToPixel((int) mContext.getResources().getDimension(R.dimen._60sdp), mContext), bitmap.getWidth(), BELSARA_Utils.convertDpToPixel((int) mContext.getResources()
                .getDimension(R.dimen._60sdp), mContext));
    }

    /**
     * The title stays visible while it slides out and is set INVISIBLE only in onAnimationEnd.
     * INVISIBLE rather than GONE keeps its space in the layout.
     */
    private void animateExitGestureTitle() {
        runOnUiThread(new Runnable() {
            public void run() {
                Animation loadAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_exit_ltr);
                loadAnimation.setDuration(300);
                loadAnimation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationEnd(Animation animation) {
                        layoutTitleGesture.setVisibility(View.INVISIBLE);
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationStart(Animation animation) {
                    }
                });
                tvTitle.setText("Navigation Bar");
                layoutTitleGesture.startAnimation(loadAnimation);
            }
        });
    }

    /**
     * Visibility is set in onAnimationStart, so the title appears as the slide-in begins, not
     * before the animation is ready.
     */
    private void animateEnterGestureTitle() {
        runOnUiThread(new Runnable() {
            public void run() {
                Animation loadAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_enter_rtl);
                loadAnimation.setDuration(300);
                loadAnimation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                        layoutTitleGesture.setVisibility(View.VISIBLE);
                    }

                    public void onAnimationEnd(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                tvTitle.setText("Gestures");
                layoutTitleGesture.startAnimation(loadAnimation);
            }
        });
    }

    /**
     * SRC_IN keeps the preview image's shape and replaces its pixel colours with the stored bar
     * colour, so transparent areas stay transparent.
     */
    public void updateNavigationBarColor() {
        imNavigation.setColorFilter(BELSARA_PreferenceUtils.getBarColorWithAlpha(), PorterDuff.Mode.SRC_IN);
        sendBroadcast(new Intent("com.action.ACTION_UPDATE_NAVIGATION_COLOR"));
    }

    /**
     * Width and height are stored in dp and converted to pixels here, so the preview matches the
     * bar on any screen density.
     */
    private void updateNavigationBarSize(Context context) {
        int widthPx = BELSARA_Utils.convertDpToPixel(BELSARA_PreferenceUtils.getBarWidth(), context);
        int heightPx = BELSARA_Utils.convertDpToPixel(BELSARA_PreferenceUtils.getBarHeight(), context);
        // The existing layout params are changed in place. That alone does not re-measure the
        // view, which is why requestLayout follows.
        imNavigation.getLayoutParams().width = widthPx;
        imNavigation.getLayoutParams().height = heightPx;
        imNavigation.requestLayout();
        sendBroadcast(new Intent("com.action.ACTION_UPDATE_NAVIGATION_SIZE"));
    }

    /**
     * A back-stack count of exactly 1 means the gesture fragment added from the assign row is
     * showing. The title slides out and the default handling pops the fragment back to the
     * settings. With no entries, or any other count, the activity finishes.
     */
    public void onBackPressed() {
        if (fragmentManager.getBackStackEntryCount() == 1) {
            animateExitGestureTitle();
            super.onBackPressed();
            return;
        }
        finish();
    }

    /**
     * WRITE_EXTERNAL_STORAGE stands for the pair when asking whether a rationale should be shown.
     */
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 2, the storage permissions, is handled here. Any result from
        // checkPermission but PERMISSION_GRANTED counts as not all granted.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (BELSARA_Utils.checkPermission(PERMISSIONS, mContext) != PackageManager.PERMISSION_GRANTED) {
            // When the system reports that no rationale should be shown, which happens once the
            // user has chosen not to be asked again, requesting again would return at once. A
            // non-cancelable dialog then offers either the app details screen, whose return comes
            // back as request 4, or finishing the activity.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                BELSARA_PermissionRequestDialog dialog = new BELSARA_PermissionRequestDialog(mContext, new BELSARA_PermissionRequestListener() {
                    public void goToInfo() {
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivityForResult(intent, 4);
                    }

                    public void sureClicked() {
                        finish();
                    }
                });
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setWindowAnimations(R.style.DialogAnim);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else if (BELSARA_Utils.checkPermission(PERMISSIONS, mContext) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS, 2);
            }
        }
    }

    /**
     * Request 3 returns from accessibility settings, request 4 from the app details screen, and
     * request 5 belongs to the gesture fragment. Other codes go to the default handling.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the overlay permission screen. If the permission is still missing, the
        // switch is turned off, which runs the disable branch of onCheckedChanged. Otherwise the
        // enable flow goes on to the accessibility step.
        if (requestCode != 1) {
            switch (requestCode) {
                case 3:
                    // If the service is now enabled, the enable steps from onCheckedChanged are
                    // repeated here, since the switch is already checked and setting it again
                    // would fire nothing. Otherwise the service is stored as off and the switch is
                    // unchecked.
                    if (BELSARA_Utils.isAccessibilityServiceEnabled(mContext)) {
                        gesture_tv.setText("Gesture Navigation bar is enabled");
                        gesture_tv.setTextColor(getResources().getColor(R.color.bluetext));
                        BELSARA_PreferenceUtils.setServiceEnabled(true);
                        sendBroadcast(new Intent("com.action.ACTION_SHOW_NAVIGATION_BAR"));
                        return;
                    }
                    BELSARA_PreferenceUtils.setServiceEnabled(false);
                    swService.setChecked(false);
                    return;
                case 4:
                    // Once storage is granted, declareUI reloads the stored settings. If it is
                    // still missing, the same dialog is shown again, so the user loops between it
                    // and the settings screen until granting or choosing to finish.
                    if (BELSARA_Utils.checkPermission(PERMISSIONS, mContext) == PackageManager.PERMISSION_GRANTED) {
                        declareUI();
                        return;
                    }
                    BELSARA_PermissionRequestDialog dialog = new BELSARA_PermissionRequestDialog(mContext, new BELSARA_PermissionRequestListener() {
                        public void goToInfo() {
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivityForResult(intent, 4);
                        }

                        public void sureClicked() {
                            finish();
                        }
                    });
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setWindowAnimations(R.style.DialogAnim);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    return;
                // The result is passed straight to the fragment, and any exception it throws is
                // printed instead of ending the activity.
                case 5:
                    try {
                        gestureFragment.onActivityResult(requestCode, resultCode, data);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(mContext)) {
            swService.setChecked(false);
        } else {
            onCheckedChanged(swService, true);
        }
    }

    /**
     * Runs after every return to the screen, including from system settings, so the admin label
     * follows whatever the user changed there.
     */
    protected void onResume() {
        super.onResume();
        if (deviceManager.isAdminActive(adminComponent)) {
            admin_tv.setTextColor(getResources().getColor(R.color.bluetext));
            admin_tv.setText("Device admin permission is enabled");
            return;
        }
        admin_tv.setTextColor(getResources().getColor(R.color.greytext));
        admin_tv.setText("Device admin permission is disabled");
    }

    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * A new ad object is created on every onCreate, but loadAd is called only when
     * BELSARA_StartActivity.isfromplay is true. Otherwise isLoaded stays false and the assign row
     * opens the fragment at once. The request comes from ConsentSDK so that it reflects the user's
     * consent choice.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_id));
        if (BELSARA_StartActivity.isfromplay) {
            interstitialAd.loadAd(ConsentSDK.getAdRequest(BELSARA_MainActivity.this));
        }
    }

}
