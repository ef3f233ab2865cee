/*
 * Robolectric tests of FullScreenActivity, the viewer, which is opened with an intent carrying the
 * "image" file path and a "key". Before each test, the setup saves one solid 40 by 60 bitmap as
 * wall1 in Birthday Wallpapers and keeps its path. open() starts the viewer on that path and runs
 * the main looper. confirm() taps the confirm button of the newest dialog, which both delete and
 * set-as-wallpaper show before acting. WallpaperShadow stands in for WallpaperManager.setBitmap in
 * the wallpaper test only, keeping the bitmap handed to it.
 */
package com.gardatix.birthdayphotoframes;

import static com.gardatix.birthdayphotoframes.Helpers.picturesInExternalStorageWithMediaStore;
import static com.gardatix.birthdayphotoframes.Helpers.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The viewer of a saved image: share, delete and set as wallpaper, each after the code's own steps. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenActivityTest {
    /**
     * Set anew in each test's setup; the unindexed test swaps path before calling open, which
     * reads it.
     */
    private Application app;
    private String path;

    /** Keeps the last bitmap set: Robolectric's own WallpaperManager shadow does not load at SDK 35. */
    @Implements(WallpaperManager.class)
    public static class WallpaperShadow {
        /**
         * Static so the test can read it without reaching the shadow instance the framework
         * creates.
         */
        static Bitmap wallpaper;

        /**
         * Replaces only this four-argument overload; returning normally, it keeps the very bitmap
         * object for the assertSame check.
         */
        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
            wallpaper = bitmap;
            return 1;
        }
    }

    @Before
    public void saveImage() throws Exception {
        app = RuntimeEnvironment.getApplication();
        picturesInExternalStorageWithMediaStore();
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        // A single fill colour makes the saved PNG a plain, solid image.
        bitmap.eraseColor(0xFF2196F3);
        // saveImage returns the path it wrote, which becomes the viewer's "image" extra.
        path = BitmapSaver.saveImage(app, bitmap, "wall1", "Birthday Wallpapers");
    }

    /**
     * The key decides the viewer's buttons: with "0" the wallpaper button is GONE, while with "2"
     * it can be clicked.
     */
    private FullScreenActivity open(String key) {
        Intent intent = new Intent(app, FullScreenActivity.class).putExtra("image", path).putExtra("key", key);
        FullScreenActivity viewer = Robolectric.buildActivity(FullScreenActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    private void confirm() {
        // Takes the most recently shown dialog, so it must be called right after the click that
        // opens the confirmation.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_confirm).performClick();
    }

    @Test
    public void sharesToTheChooserOrAnAppAndGoesHome() {
        // Sharing starts a chooser that wraps an ACTION_SEND. Its stream is a content URI under
        // the app's provider authority, built from the file path with the space encoded as %20.
        FullScreenActivity viewer = open("0");
        viewer.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.gardatix.birthdayphotoframes.provider/external_files/Pictures/Birthday%20Wallpapers/wall1.png", stream.toString());

        // With activity checking on, starting an intent that no installed app resolves fails. The
        // Facebook button's launch therefore fails and the viewer shows its not-installed toast.
        shadowOf(app).checkActivities(true);
        viewer.findViewById(R.id.facebook_button).performClick();
        assertEquals("Application is not installed", ShadowToast.getTextOfLatestToast());

        // Back starts Home with exactly the new-task and clear-task flags, so it replaces the
        // whole task stack.
        viewer.findViewById(R.id.back_button).performClick();
        Intent home = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }

    @Test
    public void deleteRemovesTheFileAfterItsConfirm() {
        // With key "0" there is no wallpaper button; the delete, once confirmed, removes the file
        // and closes the viewer.
        FullScreenActivity viewer = open("0");
        assertEquals(View.GONE, viewer.findViewById(R.id.wallpaper_button).getVisibility());
        viewer.findViewById(R.id.delete_button).performClick();
        confirm();
        assertFalse(new File(path).exists());
        assertTrue(viewer.isFinishing());
    }

    /** A picture with no media store row: the delete removes nothing, so the screen stays and says so. */
    @Test
    public void deleteOfAPictureWithNoMediaRowKeepsTheScreen() throws Exception {
        // A byte copy beside the saved file has no media store row, and path is swapped before
        // open so the viewer shows the copy. After the confirm, the file remains, the viewer stays
        // open and the error toast shows.
        File unindexed = new File(new File(path).getParentFile(), "unindexed.png");
        Files.copy(new File(path).toPath(), unindexed.toPath());
        path = unindexed.getPath();
        FullScreenActivity viewer = open("0");
        viewer.findViewById(R.id.delete_button).performClick();
        confirm();
        assertTrue(unindexed.exists());
        assertFalse(viewer.isFinishing());
        assertEquals("There is something wrong , try again later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = WallpaperShadow.class)
    public void setsTheImageAsWallpaperAfterItsConfirm() throws Exception {
        // Polls up to 100 times at 50 ms, about five seconds, until the image view holds a
        // drawable, because the picture loads off the main thread and the wallpaper action needs
        // it.
        FullScreenActivity viewer = open("2");
        ImageView image = viewer.findViewById(R.id.image_view);
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        viewer.findViewById(R.id.wallpaper_button).performClick();
        confirm();
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
        // The bitmap passed to setBitmap is the same object the image view shows.
        assertSame(shown(image), WallpaperShadow.wallpaper);
    }
}
