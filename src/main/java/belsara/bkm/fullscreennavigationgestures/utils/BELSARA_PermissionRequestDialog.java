package belsara.bkm.fullscreennavigationgestures.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import belsara.bkm.fullscreennavigationgestures.R;

/**
 * Shown when the storage permissions were refused for good. Both buttons dismiss it before calling
 * the listener: one opens the app's settings, the other closes the app.
 */
public class BELSARA_PermissionRequestDialog extends AlertDialog {
    public BELSARA_PermissionRequestListener listener;

    public BELSARA_PermissionRequestDialog(Context context, BELSARA_PermissionRequestListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.belsara_dialog_permission_request);

        findViewById(R.id.tv_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BELSARA_PermissionRequestDialog.this.dismiss();
                listener.goToInfo();
            }
        });
        findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BELSARA_PermissionRequestDialog.this.dismiss();
                listener.sureClicked();
            }
        });
    }
}
