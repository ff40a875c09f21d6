/*
 * A Robolectric test that launches YLWelcomeActivity with native graphics and lets the main looper
 * run for a while. It then draws the window's decor view into a bitmap and saves it as a PNG under
 * target.
 */
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import talnonix.com.controller.YLWelcomeActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: opens the welcome screen and writes it to target/welcome.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WelcomeStart {

    @Test
    public void start() throws Exception {
        View decor = Robolectric.buildActivity(YLWelcomeActivity.class).setup().get().getWindow().getDecorView();
        // Thirty rounds of 100 ms real sleep plus 100 ms of looper time give background threads
        // and posted messages about 3 s to finish.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/welcome.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
