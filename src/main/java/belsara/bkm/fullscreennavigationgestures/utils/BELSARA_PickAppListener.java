/*
 * Callback that receives the package name of the app the user picked.
 */
package belsara.bkm.fullscreennavigationgestures.utils;

public interface BELSARA_PickAppListener {
    void onAppPicked(String packageName);
}
