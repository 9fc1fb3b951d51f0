/*
 * Starts the app as a device would, against a local test server, and records where the splash
 * screen leads. The server runs for the whole test and is stopped in the finally block even when a
 * step throws. The activity the splash starts first is built with its intent, then laid out and
 * drawn. The outcome is read from the written files rather than checked by assertions.
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cymetra.haj.android.activities.Activity_splashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import backend.ServerStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine (README): the server stand-in on port 8089 (or -Dport), the
 * settings pointed at it, the launcher activity, two seconds for the splash to route, then the
 * screen reached is named in target/start-screen.txt and drawn to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ServerStandIn server = new ServerStandIn();
        // The URL is built from the port that start() returns.
        String base = "http://127.0.0.1:" + server.start(Integer.getInteger("port", 8089)) + "/";
        // The settings are committed before the splash is built, so it reads these URLs; API calls
        // go under h2/.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
                .putString("baseApiUrl", base + "h2/").putString("baseDownloadUrl", base).putString("baseWebUrl", base).commit();
        try {
            Activity splash = Robolectric.buildActivity(Activity_splashScreen.class).setup().get();
            // Advances the main looper's clock by two seconds, so the splash's delayed routing
            // runs.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            // If the splash has started nothing by then, next is null and the run fails here.
            Intent next = shadowOf(splash).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // Built with the routing intent, so its extras reach the screen.
            Activity screen = Robolectric.buildActivity(type, next).setup().get();
            ShadowLooper.idleMainLooper();
            View root = screen.getWindow().getDecorView();
            // Drawn at the decor view's size after setup; GraphicsMode NATIVE makes the drawing
            // produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            new File("target").mkdirs();
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            String reached = "screen reached: " + type.getSimpleName() + "\n";
            Files.write(new File("target/start-screen.txt").toPath(), reached.getBytes(StandardCharsets.UTF_8));
            System.out.print(reached);
        } finally {
            server.stop();
        }
    }
}
