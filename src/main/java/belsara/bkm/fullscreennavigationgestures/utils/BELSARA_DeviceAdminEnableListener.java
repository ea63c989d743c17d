package belsara.bkm.fullscreennavigationgestures.utils;

/**
 * Called by BELSARA_DeviceAdminEnableDialog after it has dismissed itself.
 */
public interface BELSARA_DeviceAdminEnableListener {
    void onCancelClicked();

    void onOkClicked();
}
