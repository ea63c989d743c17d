/*
 * Callback interface with two no-argument methods, sureClicked and goToInfo.
 */
package belsara.bkm.fullscreennavigationgestures.utils;

public interface BELSARA_PermissionRequestListener {
    void sureClicked();
    void goToInfo();
}
