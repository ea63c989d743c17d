package belsara.bkm.fullscreennavigationgestures;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does and runs the main looper.
 */
public class TestApp {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The main screen that BELSARA_StartActivity opens from the launcher intent, resumed.
     */
    static BELSARA_MainActivity start() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        BELSARA_StartActivity start = Robolectric.buildActivity(BELSARA_StartActivity.class, launcher).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(BELSARA_MainActivity.class.getName(), next.getComponent().getClassName());
        BELSARA_MainActivity main = Robolectric.buildActivity(BELSARA_MainActivity.class, next).setup().get();
        idle();
        return main;
    }
}
