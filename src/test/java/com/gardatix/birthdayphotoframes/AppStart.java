package com.gardatix.birthdayphotoframes;

import static com.gardatix.birthdayphotoframes.Helpers.registerMediaStore;
import static com.gardatix.birthdayphotoframes.Helpers.startServer;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the test suite): runs the app in its host the way Android does.
 * Robolectric creates Global and starts the manifest's launcher activity; each activity the app starts by
 * itself is started in turn; the screen it ends on is written to target/screenshot.png. The content server
 * stand-in and the media store stand-in run beside it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        ContentServer server = startServer(new File("stubs/content-data"));
        registerMediaStore();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Resolved from the manifest, so changing the launcher activity changes where the walk
        // begins.
        Intent next = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Activity activity = null;
        while (next != null) {
            // setup drives create, start and resume with the started intent, so its extras reach
            // the next screen.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            // Twenty rounds of idling plus 50 ms each, about one second in all, give background
            // work and posted callbacks time to finish before the next started activity is read.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // Only the next started activity is followed; a screen that starts none ends the loop.
            next = shadowOf(activity).getNextStartedActivity();
        }
        View root = activity.getWindow().getDecorView();
        // Needs the decor view to be laid out already; a zero width or height would make
        // createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Ended on " + activity.getClass().getSimpleName() + "; screenshot: target/screenshot.png");
        server.stop();
    }
}
