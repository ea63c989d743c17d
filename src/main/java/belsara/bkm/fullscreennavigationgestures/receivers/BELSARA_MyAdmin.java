package belsara.bkm.fullscreennavigationgestures.receivers;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import belsara.bkm.fullscreennavigationgestures.utils.BELSARA_ActionUtils;

/**
 * Device admin with the force-lock policy, which the turn-off-screen gesture needs. Its removal is
 * announced so the main screen can hear of it.
 */
public class BELSARA_MyAdmin extends DeviceAdminReceiver {

    @Override
    public void onDisabled(Context context, Intent intent) {
        super.onDisabled(context, intent);
        context.sendBroadcast(new Intent(BELSARA_ActionUtils.ACTION_ADMIN_DISABLED));
    }
}
