package com.gardatix.birthdayphotoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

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
public class WallpaperEditTest {
    private ContentServer server;
    private WallpaperEdit activity;

    @Before
    public void setUp() throws Exception {
        server = ContentServer.start(new File("stubs/content-data"), 0);
        System.setProperty("content.server", server.baseUrl());
        Robolectric.setupContentProvider(mediastore.MediaStoreProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("content.server");
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the editor as Wallpaper does and waits until the wallpaper shows. */
    private ImageView openEditor() throws InterruptedException {
        Intent intent = new Intent().putExtra("image", server.baseUrl() + "/files/wallpapers/wallpaper_1.png");
        activity = Robolectric.buildActivity(WallpaperEdit.class, intent).setup().get();
        ImageView image = activity.findViewById(R.id.mainImage);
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
    public void wallpaperLoadsMovesZoomsRotatesIsChangedAndExitAsks() throws Exception {
        ImageView image = openEditor();
        assertEquals(270, shown(image).getWidth());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingBar).getVisibility());

        // Touches reach the wallpaper through the locked sticker layer of the captured container.
        View canvas = activity.findViewById(R.id.canvasContainer);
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
        assertEquals(2f, (float) Math.hypot(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y]), 0.01f);
        assertEquals(90f, (float) Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])), 0.5f);

        // Change it through Wallpaper opened with key "1": its list hands the tapped wallpaper back.
        Bitmap first = shown(image);
        activity.findViewById(R.id.tabWallpaper).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Wallpaper.class.getName(), pick.getComponent().getClassName());
        assertEquals("1", pick.getStringExtra("key"));
        Wallpaper list = Robolectric.buildActivity(Wallpaper.class, pick).setup().get();
        RecyclerView items = list.findViewById(ViewIdRes.recyclerViewId);
        waitFor(() -> items.getChildCount() == 3);
        items.getChildAt(1).findViewById(ViewIdRes.itemLayoutId).performClick();
        assertTrue(list.isFinishing());
        shadowOf(activity).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        waitFor(() -> shown(image) != first);
        assertNotEquals(first.getPixel(135, 240), shown(image).getPixel(135, 240));

        // Back with unsaved work asks first; Exit leaves.
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.exitButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void filterGalleryShowsEachFilterAndAppliesTheChosenOne() throws Exception {
        ImageView image = openEditor();
        Bitmap source = shown(image);
        activity.findViewById(R.id.filterTab).performClick();
        Gallery gallery = activity.findViewById(R.id.filterGallery);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        assertEquals(FilterRegistry.filters.size(), gallery.getAdapter().getCount());

        int invert = 3;
        gallery.performItemClick(null, invert, invert);
        waitFor(() -> shown(image) != source);
        assertSame(FilterManager.getInstance().getFirstFiltered(), shown(image));
        int before = source.getPixel(135, 240), after = shown(image).getPixel(135, 240);
        assertEquals(0xFFFFFF - (before & 0xFFFFFF), after & 0xFFFFFF);
    }

    @Test
    public void stickerFromTheServerIsAdded() throws Exception {
        openEditor();
        activity.findViewById(R.id.frameTab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView categories = dialog.findViewById(R.id.stickerCategoryList);
        RecyclerView stickers = dialog.findViewById(R.id.stickerRecycler);
        waitFor(() -> categories.getChildCount() == 3 && stickers.getChildCount() > 0);
        RecyclerView.Adapter firstList = stickers.getAdapter();

        categories.getChildAt(2).findViewById(R.id.clickArea).performClick();
        waitFor(() -> stickers.getAdapter() != firstList && stickers.getChildCount() == 3);

        stickers.getChildAt(0).findViewById(R.id.thumbnail).performClick();
        assertFalse(dialog.isShowing());
        StickerView stickerView = activity.findViewById(R.id.stickerView);
        waitFor(() -> stickerView.getStickerCount() == 1);
    }

    @Test
    public void backAsksUntilSavedThenSaveWritesThePngAndLeavesFreely() throws Exception {
        openEditor();
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.cancelButton).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.tabSave).performClick();
        Intent[] view = new Intent[1];
        waitFor(() -> (view[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(FullScreenActivity.class.getName(), view[0].getComponent().getClassName());
        assertEquals("2", view[0].getStringExtra("key"));
        String path = view[0].getStringExtra("image");
        assertTrue(path, path.contains("Pictures/Birthday Wallpapers/") && path.endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertNotNull(saved);
        assertEquals(activity.findViewById(R.id.canvasContainer).getWidth(), saved.getWidth());
        FullScreenActivity viewer = Robolectric.buildActivity(FullScreenActivity.class, view[0]).setup().get();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.wallpaper_button).getVisibility());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
