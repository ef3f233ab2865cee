package com.gardatix.birthdayphotoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaopo.flying.sticker.StickerView;

import contentserver.ContentServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import X1.FilterManager;
import X1.FilterRegistry;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GreetingEditActivityTest {
    private ContentServer server;
    private GreetingEditActivity activity;

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start(new File("stubs/content-data"), 0);
        System.setProperty("content.server", server.baseUrl());
        Robolectric.setupContentProvider(mediastore.MediaStoreProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.CAMERA");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("content.server");
    }

    private String greeting(int n) {
        return server.baseUrl() + "/files/greetings/greeting_" + n + ".png";
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the editor as GreetingsActivity does and waits until the greeting shows. */
    private ImageView openEditor() throws InterruptedException {
        Intent intent = new Intent().putExtra("image", greeting(1));
        activity = Robolectric.buildActivity(GreetingEditActivity.class, intent).setup().get();
        ImageView image = activity.findViewById(ViewIdRes.mainImageId);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        return image;
    }

    private static Bitmap shown(ImageView image) {
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void greetingLoadsMovesZoomsRotatesAndIsChanged() throws Exception {
        ImageView image = openEditor();
        assertEquals(300, shown(image).getWidth());
        assertEquals(View.GONE, activity.findViewById(ViewIdRes.progressBarId).getVisibility());

        // Touches reach the greeting through the locked sticker layer of the captured container.
        View canvas = activity.findViewById(ViewIdRes.canvasLayoutId);
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 80, 90));
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 80, 90));
        float[] m = new float[9];
        image.getImageMatrix().getValues(m);
        assertEquals(30f, m[Matrix.MTRANS_X], 0.01f);
        assertEquals(40f, m[Matrix.MTRANS_Y], 0.01f);
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 100, 300)); // twice apart, turned 90 degrees
        image.getImageMatrix().getValues(m);
        float scale = (float) Math.hypot(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y]);
        assertEquals(2f, scale, 0.01f);
        assertEquals(90f, (float) Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])), 0.5f);

        // Change it through GreetingsActivity in pick mode.
        Bitmap first = shown(image);
        activity.findViewById(ViewIdRes.greetingsTabId).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(GreetingsActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("1", pick.getStringExtra("key"));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("image", greeting(2)));
        waitFor(() -> shown(image) != first);
        assertNotEquals(first.getPixel(150, 200), shown(image).getPixel(150, 200));
    }

    @Test
    public void filterGalleryShowsEachFilterAndAppliesTheChosenOne() throws Exception {
        ImageView image = openEditor();
        Bitmap source = shown(image);
        activity.findViewById(ViewIdRes.filterTabId).performClick();
        Gallery gallery = activity.findViewById(ViewIdRes.filterGalleryId);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        assertEquals(FilterRegistry.filters.size(), gallery.getAdapter().getCount());

        int invert = 3;
        gallery.performItemClick(null, invert, invert);
        waitFor(() -> shown(image) != source);
        assertSame(FilterManager.getInstance().getFirstFiltered(), shown(image));
        int before = source.getPixel(150, 200), after = shown(image).getPixel(150, 200);
        assertEquals(0xFFFFFF - (before & 0xFFFFFF), after & 0xFFFFFF);
    }

    @Test
    public void stickerFromTheServerIsAdded() throws Exception {
        openEditor();
        activity.findViewById(ViewIdRes.stickerTabId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView categories = dialog.findViewById(ViewIdRes.categoryRecyclerId);
        RecyclerView stickers = dialog.findViewById(ViewIdRes.stickerRecyclerId);
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 3
                && categories.getChildCount() == 3);
        waitFor(() -> stickers.getAdapter() != null && stickers.getChildCount() > 0);
        RecyclerView.Adapter firstList = stickers.getAdapter();

        categories.getChildAt(1).findViewById(ViewIdRes.itemLayoutId).performClick();
        waitFor(() -> stickers.getAdapter() != firstList && stickers.getChildCount() > 0);
        TextView title = categories.getChildAt(1).findViewById(ViewIdRes.titleId);
        assertEquals("Squares", title.getText().toString());

        stickers.getChildAt(0).findViewById(ViewIdRes.imageViewId).performClick();
        assertFalse(dialog.isShowing());
        StickerView stickerView = activity.findViewById(ViewIdRes.stickerViewId);
        waitFor(() -> stickerView.getStickerCount() == 1);
    }

    @Test
    public void backAsksBeforeSavingAndSaveWritesThePngAndLeavesFreely() throws Exception {
        ImageView image = openEditor();
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(ViewIdRes.stayButtonId).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        activity.findViewById(ViewIdRes.saveTabId).performClick();
        Intent[] view = new Intent[1];
        waitFor(() -> (view[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(FullScreenActivity.class.getName(), view[0].getComponent().getClassName());
        assertEquals("1", view[0].getStringExtra("key"));
        String path = view[0].getStringExtra("image");
        assertTrue(path, path.contains("Pictures/Birthday Greetings/") && path.endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertNotNull(saved);
        View canvas = activity.findViewById(ViewIdRes.canvasLayoutId);
        assertEquals(canvas.getWidth(), saved.getWidth());
        assertEquals(shown(image).getPixel(150, 200), saved.getPixel(canvas.getWidth() / 2, canvas.getHeight() / 2));
        try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(path, c.getString(0));
        }

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
