/*
 * Robolectric tests of two BELSARA_Utils checks. One checks whether the app's accessibility
 * service is listed in the secure settings string. The other checks whether a set of permissions
 * counts as granted.
 */
package belsara.bkm.fullscreennavigationgestures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import belsara.bkm.fullscreennavigationgestures.utils.BELSARA_Utils;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * Overwrites the secure list of enabled accessibility services with the given string, then
     * asks BELSARA_Utils whether the app's service is on.
     */
    private static boolean enabledWith(String services) {
        Context app = TestApp.app();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, services);
        return BELSARA_Utils.isAccessibilityServiceEnabled(app);
    }

    @Test
    public void accessibilityServiceIsFoundOnlyUnderItsOwnComponent() {
        String own = "belsara.bkm.fullscreennavigationgestures/belsara.bkm.fullscreennavigationgestures.utils.BELSARA_CustomAccessibilityService";
        // A colon-separated list counts as enabled when the own component is one of its entries,
        // even when it is not the first.
        assertTrue(enabledWith("com.other/.Reader:" + own));
        // The same class name under another package does not count: both the package and the class
        // must match.
        assertFalse(enabledWith("com.other/belsara.bkm.fullscreennavigationgestures.utils.BELSARA_CustomAccessibilityService"));
        // An empty list counts as not enabled.
        assertFalse(enabledWith(""));
    }

    @Test
    public void permissionsCountAsGrantedOnlyWhenAllAre() {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Only read access is granted, so the pair as a whole still reports denied.
        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals(PackageManager.PERMISSION_DENIED, BELSARA_Utils.checkPermission(storage, TestApp.app()));
        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once write access is granted too, the pair reports granted.
        assertEquals(PackageManager.PERMISSION_GRANTED, BELSARA_Utils.checkPermission(storage, TestApp.app()));
    }
}
