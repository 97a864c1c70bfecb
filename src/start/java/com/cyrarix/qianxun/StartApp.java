/*
 * Runs as a Robolectric test, so the app starts on the JVM without a device. The server runs for
 * the whole test and stops in finally. The launcher activity is resolved from the manifest, then
 * built and resumed. The main looper is pumped for about two seconds so asynchronous loading can
 * finish. The window is then drawn with native graphics into a bitmap and saved as a PNG.
 */
package com.cyrarix.qianxun;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

import apicloud.ApiCloudServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host: the APICloud stand-in on the loopback address that Urls.HOST's
 * setting (qianxun.host) names, then the activity the manifest marks MAIN/LAUNCHER through
 * MyApplication; saves a screenshot of its window and prints the path.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiCloudServer server = new ApiCloudServer("YOUR_APP_ID", "YOUR_APP_KEY");
        // Only the port of qianxun.host is used; without the property, URI.create gets null and
        // throws.
        server.start(URI.create(System.getProperty("qianxun.host")).getPort());
        try {
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            // Looked up from the manifest, so changing the launcher needs no edit here. launch is
            // null if the package has no launcher activity.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher =
                    (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            // setup runs create, start, postCreate, resume and visible, so the window is attached
            // and laid out before drawing.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // 100 rounds of idle plus a 20 ms sleep take about 2 seconds. Idle runs queued
            // main-thread work, and the sleep lets background threads post their results.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            View window = activity.getWindow().getDecorView();
            // The qualifiers give a 360 by 640 dp screen at xhdpi, twice the base density, which
            // is 720 by 1280 pixels; the window's size follows that screen.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            // The start.screenshot property overrides the output path, and mkdirs creates any
            // missing folders.
            File png = new File(System.getProperty("start.screenshot", "target/start/screen.png")).getAbsoluteFile();
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot of " + launcher.getSimpleName() + ": " + png);
        } finally {
            // Stopping in finally frees the port even if the launch or the screenshot throws.
            server.stop();
        }
    }
}
