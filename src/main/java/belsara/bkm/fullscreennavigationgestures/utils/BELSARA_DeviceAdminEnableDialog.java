/*
 * Shows a two-button confirmation dialog whose box and buttons are sized from the screen as
 * fractions of a 1080 by 1920 design. Either button dismisses the dialog first and then calls the
 * listener, onCancelClicked or onOkClicked. The listener must therefore be non-null by the first
 * click.
 */
package belsara.bkm.fullscreennavigationgestures.utils;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import belsara.bkm.fullscreennavigationgestures.R;

public class BELSARA_DeviceAdminEnableDialog extends AlertDialog {
    Context context;
    LinearLayout popup_req;
    ImageView tv_cancel, tv_ok;
    public BELSARA_DeviceAdminEnableListener listener;

    public BELSARA_DeviceAdminEnableDialog(Context context,
                                            BELSARA_DeviceAdminEnableListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belsara_dialog_device_admin);

        popup_req = findViewById(R.id.popup_req);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_ok = findViewById(R.id.tv_ok);
        // Each size multiplies before dividing to keep integer precision. On a 720 by 1280 screen
        // the box is 897*720/1080 = 598 wide and 628*1280/1920 = 418 tall.
        int WIDTH = context.getResources().getDisplayMetrics().widthPixels;
        int HEIGHT = context.getResources().getDisplayMetrics().heightPixels;

        // Only API 24 exactly gets the taller 700-unit box; every other level uses 628.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N){
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(897 * WIDTH / 1080, 700*HEIGHT/1920);
            popup_req.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(897 * WIDTH / 1080, 628*HEIGHT/1920);
            popup_req.setLayoutParams(layoutParams);
        }
        LinearLayout.LayoutParams layout_button = new LinearLayout.LayoutParams(174*WIDTH/1080, 75*HEIGHT/1920);
        tv_cancel.setLayoutParams(layout_button);
        tv_ok.setLayoutParams(layout_button);

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BELSARA_DeviceAdminEnableDialog.this.dismiss();
                // Runs after dismiss, so the dialog is already closing when the listener acts.
                listener.onCancelClicked();
            }
        });
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BELSARA_DeviceAdminEnableDialog.this.dismiss();
                listener.onOkClicked();
            }
        });
    }
}
