/*
 * Receives picks from BELSARA_PickActionDialog. Turn-off-screen and launch-app choices come
 * through separate methods, without action objects.
 */
package belsara.bkm.fullscreennavigationgestures.utils;

import belsara.bkm.fullscreennavigationgestures.objects.BELSARA_ActionObject;

public interface BELSARA_PickActionListener {
    void onActionPicked(int gestureID, BELSARA_ActionObject action);

    void onTurnOffScreenPicked(int gestureID);

    void onLauncheAppPicked(int gestureID);
}
