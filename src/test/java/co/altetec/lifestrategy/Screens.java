package co.altetec.lifestrategy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import co.altetec.lifestrategy.helpers.StoragePaths;

/** Test helpers that start screens the way Android does and follow the intents they start. */
public final class Screens {

    /**
     * Static helpers only.
     */
    private Screens() {
    }

    /** Starts the app from DefaultLauncher with default_section = section (null keeps the default) and returns the section it opens. */
    public static Activity launch(String section) {
        Application app = RuntimeEnvironment.getApplication();
        // With null, whatever default_section is already stored stays in effect.
        if (section != null) {
            // commit writes synchronously, so the launcher reads the new value.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("default_section", section).commit();
        }
        // Robolectric records the section the launcher starts but does not create it; follow does
        // that.
        Robolectric.buildActivity(DefaultLauncher.class).setup();
        // If the launcher started nothing, the intent is null and follow throws
        // NullPointerException.
        return follow(shadowOf(app).getNextStartedActivity());
    }

    /** Starts the activity that from started last, or null when it started none. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : follow(intent);
    }

    /** Builds, starts and shows the activity that intent names. */
    public static Activity follow(Intent intent) {
        try {
            // The intent needs an explicit component. The class must be on the test classpath, or
            // the lookup fails with IllegalArgumentException.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Runs work posted during creation, so the returned screen is settled.
            ShadowLooper.idleMainLooper();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Mounts the shared storage, at the folder that StoragePaths fixed when it was first loaded
     * (Robolectric gives each test a new folder), as both the public and the external storage.
     */
    public static File mountStorage() {
        // Two folders up from IMAGE_DIR is taken as the storage root.
        File storage = new File(StoragePaths.IMAGE_DIR).getParentFile().getParentFile();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Both lookups resolve to the same folder, so files written through either are found under
        // the returned folder.
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        return storage;
    }

    /** Lets time pass for frames (animations such as the drawer's advance as the window is drawn). */
    public static void frames(Activity activity, int count) {
        // The bitmap is only something to draw into; drawing the window is what advances
        // animations.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < count; frame++) {
            // Each frame is 20 ms: 50 frames let 1 s pass.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }
}
