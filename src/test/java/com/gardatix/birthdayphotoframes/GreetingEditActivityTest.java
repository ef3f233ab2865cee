/*
 * Robolectric tests of GreetingEditActivity, opened with an "image" URL on the content server that
 * the StandIns rule starts for each test. openEditor builds the editor and waits until the
 * downloaded greeting shows as a BitmapDrawable. Every test then drives one tab: the greetings tab
 * asks GreetingsActivity for another greeting, also across a turn(); the filter tab inverts; the
 * sticker tab opens a dialog fed from the server; save writes a PNG and opens the viewer. Back
 * asks before leaving until the work is saved. Checks shared with the other editors live in
 * Helpers.
 */
package com.gardatix.birthdayphotoframes;

import static com.gardatix.birthdayphotoframes.Helpers.assertDragPinchMovesZoomsTurns;
import static com.gardatix.birthdayphotoframes.Helpers.assertFailedSaveOpensNoViewer;
import static com.gardatix.birthdayphotoframes.Helpers.assertGalleryInverts;
import static com.gardatix.birthdayphotoframes.Helpers.grantPhotoPermissions;
import static com.gardatix.birthdayphotoframes.Helpers.nextStarted;
import static com.gardatix.birthdayphotoframes.Helpers.shown;
import static com.gardatix.birthdayphotoframes.Helpers.turn;
import static com.gardatix.birthdayphotoframes.Helpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaopo.flying.sticker.StickerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


/**
 * Native graphics give real pixels, which the getPixel comparisons, the saved-PNG check and the
 * inversion check depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GreetingEditActivityTest {
    /**
     * Starts the content server and registers the media store before each test, then stops the
     * server afterwards.
     */
    @Rule
    public final Helpers.StandIns standIns = new Helpers.StandIns();
    /**
     * Kept so turn() can replay this editor's lifecycle on the same instance.
     */
    private ActivityController<GreetingEditActivity> controller;
    private GreetingEditActivity activity;

    @Before
    public void setUp() {
        // Grants READ_MEDIA_IMAGES and CAMERA before any editor is built.
        grantPhotoPermissions();
    }

    private String greeting(int n) {
        // For example, greeting(2) is the server's base URL followed by
        // /files/greetings/greeting_2.png.
        return standIns.server.baseUrl() + "/files/greetings/greeting_" + n + ".png";
    }

    /** Opens the editor as GreetingsActivity does and waits until the greeting shows. */
    private ImageView openEditor() throws InterruptedException {
        Intent intent = new Intent().putExtra("image", greeting(1));
        controller = Robolectric.buildActivity(GreetingEditActivity.class, intent).setup();
        activity = controller.get();
        ImageView image = activity.findViewById(ViewIdRes.mainImageId);
        // The download finishes off the main thread; waiting on a BitmapDrawable also makes the
        // cast inside shown() hold.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        return image;
    }

    @Test
    public void greetingLoadsMovesZoomsRotatesAndIsChanged() throws Exception {
        ImageView image = openEditor();
        // A width of 300 shows the server's greeting arrived and is shown unscaled as a bitmap,
        // with the progress bar hidden afterwards.
        assertEquals(300, shown(image).getWidth());
        assertEquals(View.GONE, activity.findViewById(ViewIdRes.progressBarId).getVisibility());

        // Touches reach the greeting through the locked sticker layer of the captured container.
        assertDragPinchMovesZoomsTurns(activity.findViewById(ViewIdRes.canvasLayoutId), image);

        // Change it through GreetingsActivity in pick mode.
        Bitmap first = shown(image);
        // The greetings tab starts GreetingsActivity with key "1". Delivering greeting 2 as its
        // result must replace the bitmap object, and at (150, 200) the two greetings differ in
        // colour.
        activity.findViewById(ViewIdRes.greetingsTabId).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(GreetingsActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("1", pick.getStringExtra("key"));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("image", greeting(2)));
        waitFor(() -> shown(image) != first);
        assertNotEquals(first.getPixel(150, 200), shown(image).getPixel(150, 200));
    }

    @Test
    public void greetingPickedAcrossARotationIsShown() throws Exception {
        ImageView image = openEditor();
        Bitmap first = shown(image);
        activity.findViewById(ViewIdRes.greetingsTabId).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The result arrives after the editor has been turned and before it resumes, as on a
        // device; the wait also needs the progress bar hidden again.
        turn(controller);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("image", greeting(2)));
        waitFor(() -> shown(image) != first && activity.findViewById(ViewIdRes.progressBarId).getVisibility() == View.GONE);
    }

    @Test
    public void filterGalleryShowsEachFilterAndAppliesTheChosenOne() throws Exception {
        ImageView image = openEditor();
        // Pixel (150, 200) of the greeting is the point compared before and after the filter.
        assertGalleryInverts(activity, ViewIdRes.filterTabId, ViewIdRes.filterGalleryId, image, 150, 200);
    }

    @Test
    public void stickerFromTheServerIsAdded() throws Exception {
        openEditor();
        // The sticker tab opens a dialog whose two lists fill from the server. The category list
        // must reach three items, laid out as three rows, and the sticker list must show rows for
        // the first category.
        activity.findViewById(ViewIdRes.stickerTabId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView categories = dialog.findViewById(ViewIdRes.categoryRecyclerId);
        RecyclerView stickers = dialog.findViewById(ViewIdRes.stickerRecyclerId);
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 3
                && categories.getChildCount() == 3);
        waitFor(() -> stickers.getAdapter() != null && stickers.getChildCount() > 0);
        // Kept so the wait below can tell when choosing a category has installed a new sticker
        // adapter.
        RecyclerView.Adapter firstList = stickers.getAdapter();

        categories.getChildAt(1).findViewById(ViewIdRes.itemLayoutId).performClick();
        waitFor(() -> stickers.getAdapter() != firstList && stickers.getChildCount() > 0);
        TextView title = categories.getChildAt(1).findViewById(ViewIdRes.titleId);
        assertEquals("Squares", title.getText().toString());

        // Choosing a sticker closes the dialog; the sticker is added to the sticker view later, so
        // the count is awaited.
        stickers.getChildAt(0).findViewById(ViewIdRes.imageViewId).performClick();
        assertFalse(dialog.isShowing());
        StickerView stickerView = activity.findViewById(ViewIdRes.stickerViewId);
        waitFor(() -> stickerView.getStickerCount() == 1);
    }

    @Test
    public void backAsksBeforeSavingAndSaveWritesThePngAndLeavesFreely() throws Exception {
        ImageView image = openEditor();
        // Before any save, back shows the exit dialog; staying closes the dialog and keeps the
        // editor.
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(ViewIdRes.stayButtonId).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        activity.findViewById(ViewIdRes.saveTabId).performClick();
        // The save finishes off the main thread, so nextStarted waits for the viewer intent, which
        // carries key "1" and a PNG path under Pictures/Birthday Greetings.
        Intent view = nextStarted(activity);
        assertEquals(FullScreenActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("1", view.getStringExtra("key"));
        String path = view.getStringExtra("image");
        assertTrue(path, path.contains("Pictures/Birthday Greetings/") && path.endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertNotNull(saved);
        // The saved picture is as wide as the canvas, and its centre pixel matches the greeting's
        // pixel at (150, 200), the point the test expects at the canvas centre.
        View canvas = activity.findViewById(ViewIdRes.canvasLayoutId);
        assertEquals(canvas.getWidth(), saved.getWidth());
        assertEquals(shown(image).getPixel(150, 200), saved.getPixel(canvas.getWidth() / 2, canvas.getHeight() / 2));
        // The first media store row holds the saved path, so the save also indexed the file.
        try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(path, c.getString(0));
        }

        // Once saved, back finishes without the dialog.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedSaveOpensNoViewer() throws Exception {
        openEditor();
        assertFailedSaveOpensNoViewer(activity, activity.findViewById(ViewIdRes.saveTabId), "Birthday Greetings");
    }
}
