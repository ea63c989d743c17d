/*
 * One Robolectric test of a launcher start. It stores bar colour, alpha, width and height, then
 * starts through TestApp.start and checks that the preview is sized in dp and tinted with the
 * stored colour, that the background has an image, that admin shows as disabled and that storage
 * permission was requested.
 */
package belsara.bkm.fullscreennavigationgestures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import belsara.bkm.fullscreennavigationgestures.utils.BELSARA_PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainScreenWithStoredBarAndAsksForStorage() {
        // Sets up the preference store so the values can be written before any activity runs.
        BELSARA_PreferenceUtils.initPreference(TestApp.app());
        BELSARA_PreferenceUtils.setBarColor(0xFF336699);
        BELSARA_PreferenceUtils.setBarAlpha(128);
        BELSARA_PreferenceUtils.setBarWidth(150);
        BELSARA_PreferenceUtils.setBarHeight(20);

        BELSARA_MainActivity main = TestApp.start();

        ImageView preview = main.findViewById(R.id.im_navigation);
        float density = main.getResources().getDisplayMetrics().density;
        // Stored width 150 is in dp, so the expected pixels are 150 times the density, rounded.
        assertEquals(Math.round(150 * density), preview.getLayoutParams().width);
        assertEquals(Math.round(20 * density), preview.getLayoutParams().height);
        // The tint joins alpha 128, which is 0x80, with the colour 0x336699 to give 0x80336699,
        // applied in SRC_IN mode so only the preview's drawn pixels take it.
        assertEquals(new PorterDuffColorFilter(0x80336699, PorterDuff.Mode.SRC_IN), preview.getColorFilter());
        assertNotNull(((ImageView) main.findViewById(R.id.im_background)).getDrawable());
        // No admin was made active, so the label reads disabled.
        assertEquals("Device admin permission is disabled", ((TextView) main.findViewById(R.id.admin_tv)).getText().toString());
        // Request code 2 is the storage request made on start.
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode);
    }
}
