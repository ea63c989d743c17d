/*
 * Robolectric shadow for WallpaperManager that replaces getInstance and getDrawable, so that code
 * reading the device wallpaper gets a 16 by 32 bitmap filled with dark grey.
 */
package belsara.bkm.fullscreennavigationgestures;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Test-side host stand-in: the device's wallpaper, which Robolectric's host has none of.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {

    @Implementation
    protected static WallpaperManager getInstance(Context context) {
        // Each call returns a new instance created through Robolectric, not a shared one.
        return Shadow.newInstanceOf(WallpaperManager.class);
    }

    @Implementation
    protected Drawable getDrawable() {
        Bitmap wallpaper = Bitmap.createBitmap(16, 32, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(Color.DKGRAY);
        return new BitmapDrawable(wallpaper);
    }
}
