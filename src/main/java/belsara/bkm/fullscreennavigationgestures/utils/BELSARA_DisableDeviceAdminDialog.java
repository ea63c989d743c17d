/*
 * Shows a confirmation dialog sized from the screen as fractions of a 1080 by 1920 design, like
 * the device-admin enable dialog but shorter. Only OK reaches the listener, after the dialog
 * dismisses; cancel just closes it.
 */
package belsara.bkm.fullscreennavigationgestures.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import belsara.bkm.fullscreennavigationgestures.R;

public class BELSARA_DisableDeviceAdminDialog extends AlertDialog {
    Context context;
    LinearLayout popupp;
    ImageView cancle, ok;
    public BELSARA_DisableDeviceAdminListener listener;

    public BELSARA_DisableDeviceAdminDialog(Context context, BELSARA_DisableDeviceAdminListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belsara_dialog_disable_device_admin);

        popupp = findViewById(R.id.popupp);

        cancle = findViewById(R.id.tv_cancel);
        ok = findViewById(R.id.tv_ok);
        int WIDTH = context.getResources().getDisplayMetrics().widthPixels;
        int HEIGHT = context.getResources().getDisplayMetrics().heightPixels;

        // On a 1080 by 2340 screen the box is 897 wide and 396*2340/1920 = 482 tall, with the
        // fraction truncated.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(897 * WIDTH / 1080, 396*HEIGHT/1920);
        popupp.setLayoutParams(layoutParams);
        // Both buttons share one params object, so they always have the same size.
        LinearLayout.LayoutParams layout_button = new LinearLayout.LayoutParams(174*WIDTH/1080,75*HEIGHT/1920);
        cancle.setLayoutParams(layout_button);
        ok.setLayoutParams(layout_button);

        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cancel is not reported to the listener.
                BELSARA_DisableDeviceAdminDialog.this.dismiss();
            }
        });
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BELSARA_DisableDeviceAdminDialog.this.dismiss();
                listener.onOkClicked();
            }
        });
    }
}
