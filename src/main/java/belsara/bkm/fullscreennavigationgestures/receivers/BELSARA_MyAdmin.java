package belsara.bkm.fullscreennavigationgestures.receivers;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin with the force-lock policy, which the turn-off-screen gesture needs.
 */
public class BELSARA_MyAdmin extends DeviceAdminReceiver {
}
