package com.galmebex.jinfm;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import com.galmebex.jinfm.ui.MainActivity;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stubserver.StubServer;

/**
 * The README's start: runs the program in its host, Robolectric, and does the host's part only. It starts the
 * stand-in server on the data folder -Dstart.data, starts the Application and the launcher activity from the
 * manifest as Android would (through the deep link -Dstart.uri when given), lets the main looper run for
 * -Dstart.seconds (default 10) and writes a PNG of the screen to -Dstart.png.
 * Run: mvn -B test -Dtest=StartProgram -Dstart.data=DIR -Dstart.png=OUT.png [-Dstart.uri=URI]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartProgram {
    @Test
    public void start() throws Exception {
        String data = System.getProperty("start.data", "");
        StubServer server = StubServer.start(data.isEmpty() ? null : Paths.get(data));
        try {
            String uri = System.getProperty("start.uri", "");
            Intent intent = uri.isEmpty()
                    ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 10);
            // As on a device, the main looper's clock moves with real time and the display draws the window about
            // 20 times a second, so timers and view animations (the splash's fade) run.
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            // A frame's drawing time is what ViewRootImpl.draw sets on the window before it draws.
            Field attachInfo = View.class.getDeclaredField("mAttachInfo");
            attachInfo.setAccessible(true);
            Object frame = attachInfo.get(screen);
            Field drawingTime = frame.getClass().getDeclaredField("mDrawingTime");
            drawingTime.setAccessible(true);
            while (System.currentTimeMillis() < end) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
                drawingTime.setLong(frame, SystemClock.uptimeMillis());
                screen.draw(new Canvas(bitmap));
                Thread.sleep(50);
            }
            bitmap.eraseColor(0);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(System.getProperty("start.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop();
        }
    }
}
