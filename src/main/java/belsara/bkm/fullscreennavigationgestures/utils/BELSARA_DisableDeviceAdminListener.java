/*
 * Receives OK clicks from BELSARA_DisableDeviceAdminDialog after it dismisses.
 */
package belsara.bkm.fullscreennavigationgestures.utils;

public interface BELSARA_DisableDeviceAdminListener {
    void onOkClicked();
}
