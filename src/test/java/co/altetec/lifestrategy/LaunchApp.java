package co.altetec.lifestrategy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: starts the app the way Android does (DefaultLauncher), follows
 * the intent it starts to the section it opens, prints that screen's class and title and saves
 * a screenshot to target/start-screen.png. `-Dsection=N` sets the default_section preference.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        // An unset or empty -Dsection is passed on as null rather than as an empty section value.
        String section = System.getProperty("section", "");
        Activity activity = Screens.launch(section.isEmpty() ? null : section);
        Class<? extends Activity> screen = activity.getClass();
        // The cast and the title lookup assume the opened screen is an AppCompatActivity with a
        // support action bar. Any other screen fails here, before the screenshot is taken.
        System.out.println("Opened " + screen.getName() + ": " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        View decor = activity.getWindow().getDecorView();
        // The decor view must already be laid out. Bitmap.createBitmap throws on a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory. FileOutputStream does not create a
        // missing target directory.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
