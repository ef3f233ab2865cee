/*
 * Drives DoubleFrameEdit end to end under Robolectric with native graphics. Each test reaches the
 * editor from Home, picks solid-colour photos through the media picker, and checks pixels, image
 * matrices, started intents, toasts and dialogs. setUp opens the editor before every test, so each
 * test starts with a frame on screen and the started-activity queue cleared. Photos are told apart
 * by colour, read from the top-left pixel of what each slot shows.
 */
package com.gardatix.birthdayphotoframes;

import static com.gardatix.birthdayphotoframes.Helpers.assertFailedSaveOpensNoViewer;
import static com.gardatix.birthdayphotoframes.Helpers.insertPhoto;
import static com.gardatix.birthdayphotoframes.Helpers.pickerGrid;
import static com.gardatix.birthdayphotoframes.Helpers.row;
import static com.gardatix.birthdayphotoframes.Helpers.shown;
import static com.gardatix.birthdayphotoframes.Helpers.startRefusingServer;
import static com.gardatix.birthdayphotoframes.Helpers.stopServer;
import static com.gardatix.birthdayphotoframes.Helpers.turn;
import static com.gardatix.birthdayphotoframes.Helpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.xiaopo.flying.sticker.StickerView;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import filterengine.FilterRegistry;
import mediapicker.MediaPickerActivity;

/** DoubleFrameEdit, reached from Home through DoubleFrameActivity, with the content server and media store stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoubleFrameEditTest {
    /**
     * Opaque solid colours that differ in every channel, so a filter or a swap shows up in a
     * single pixel.
     */
    private static final int RED = 0xFFE53935, BLUE = 0xFF1E88E5;
    /**
     * A new rule instance per test, since JUnit constructs the class again for each test method.
     */
    @Rule
    public final Helpers.StandIns standIns = new Helpers.StandIns();
    /**
     * Kept so a test can relaunch the editor through turn.
     */
    private ActivityController<DoubleFrameEdit> controller;
    private DoubleFrameEdit editor;
    private ImageView top, bottom;

    @Before
    public void setUp() throws Exception {
        openEditor();
    }

    private static int pixel(ImageView image) {
        // Top-left pixel of the bitmap returned by shown for the view; for a solid photo this is
        // the photo's colour.
        return shown(image).getPixel(0, 0);
    }

    /** Home -> DoubleFrameActivity -> the first frame opens the editor, which shows the frame. */
    private void openEditor() throws InterruptedException {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Clicks the real button so Home's wiring is exercised; the intent it starts is passed on
        // unchanged.
        home.findViewById(R.id.doubleFramesButton).performClick();
        // Built from Home's intent, so the list opens in browse mode with no key.
        Activity frames = Robolectric.buildActivity(DoubleFrameActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // In browse mode, row 0 starts the editor with that row's image.
        row(frames.findViewById(R.id.recyclerview), 0).itemView.performClick();
        controller = Robolectric.buildActivity(DoubleFrameEdit.class, shadowOf(frames).getNextStartedActivity()).setup();
        editor = controller.get();
        shadowOf(editor).clearNextStartedActivities(); // the permission request
        top = editor.findViewById(ViewIdRes.topImageId);
        bottom = editor.findViewById(ViewIdRes.bottomImageId);
        ImageView frame = editor.findViewById(ViewIdRes.previewImageId);
        // Tests must not begin before the frame has been loaded into the preview.
        waitFor(() -> frame.getDrawable() != null);
    }

    /** A solid photo put in the media store and chosen through the picker the slot's button opens. */
    private void pick(int slotButtonId, String name, int color) throws Exception {
        // Each call inserts a 120 by 80 photo in one solid colour under the given name.
        insertPhoto(editor, name, 120, 80, color);
        editor.findViewById(slotButtonId).performClick();
        // The slot button must start MediaPickerActivity; its intent is kept so the result can be
        // matched to the request.
        Intent open = shadowOf(editor).getNextStartedActivity();
        assertEquals(MediaPickerActivity.class.getName(), open.getComponent().getClassName());
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, open).setup().get();
        pickerGrid(picker).performItemClick(null, 0, 0); // newest first
        // Hands the picker's result back to the editor as if returning from it, using the original
        // intent so the request matches.
        shadowOf(editor).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private void pickBoth() throws Exception {
        // The top slot gets red and the bottom slot blue; the pixel checks in the tests rely on
        // this mapping.
        pick(ViewIdRes.pickMediaLayoutId, "photo1", RED);
        pick(ViewIdRes.pickSecondMediaLayoutId, "photo2", BLUE);
    }

    /**
     * Builds the event through Helpers.touch and dispatches it straight to the view, without hit
     * testing on a parent.
     */
    private static void touch(View view, int action, float... xy) {
        view.dispatchTouchEvent(Helpers.touch(action, xy));
    }

    private static void drag(View view, float dx, float dy) {
        // Down at (40, 40), one move, then up at the same moved point, so the expected translation
        // is exactly (dx, dy).
        touch(view, MotionEvent.ACTION_DOWN, 40, 40);
        touch(view, MotionEvent.ACTION_MOVE, 40 + dx, 40 + dy);
        touch(view, MotionEvent.ACTION_UP, 40 + dx, 40 + dy);
    }

    /** Jobs 1, 2, 4: a photo per slot, each moved by its own touches (the second one does not jump), zoomed and turned, then swapped. */
    @Test
    public void pickMoveAndSwapPhotos() throws Exception {
        pickBoth();
        // Each slot shows its own photo before any gesture.
        assertEquals(RED, pixel(top));
        assertEquals(BLUE, pixel(bottom));

        // A separate drag on each view; the bottom drag starts from its own down point, so it must
        // not pick up the top view's last position.
        drag(top, 30, -20);
        drag(bottom, 10, 10);
        Matrix moved = new Matrix();
        moved.setTranslate(30, -20);
        // Compared with a pure translation, so the drags must add no scale or rotation.
        assertEquals(moved, top.getImageMatrix());
        moved.setTranslate(10, 10);
        assertEquals(moved, bottom.getImageMatrix());

        // The fingers start 100 px apart along x and end 200 px apart along y, so the spread
        // doubles (scale 2) and the angle turns 90 degrees.
        touch(top, MotionEvent.ACTION_DOWN, 0, 0); // a pinch to twice the spread, turned a quarter
        touch(top, MotionEvent.ACTION_POINTER_DOWN, 0, 0, 100, 0);
        touch(top, MotionEvent.ACTION_MOVE, 0, 0, 0, 200);
        float[] m = new float[9];
        top.getImageMatrix().getValues(m);
        // For scale s and angle t, MSCALE_X is s·cos t and MSKEW_X is -s·sin t; with s 2 and t ±90
        // degrees these are 0 and ±2, so the absolute value accepts either direction.
        assertEquals(0, m[Matrix.MSCALE_X], 1e-3);
        assertEquals(2, Math.abs(m[Matrix.MSKEW_X]), 1e-3);

        // Swap exchanges the two pictures, so the pixel colours trade places.
        editor.findViewById(ViewIdRes.swapTabId).performClick();
        assertEquals(BLUE, pixel(top));
        assertEquals(RED, pixel(bottom));
    }

    /** Job 3: the frame tab opens DoubleFrameActivity with key "1"; the frame chosen there is shown. */
    @Test
    public void changeFrame() throws Exception {
        // The drawable before the change, compared by identity to detect a new one.
        ImageView frame = editor.findViewById(ViewIdRes.previewImageId);
        Object before = frame.getDrawable();
        editor.findViewById(ViewIdRes.frameTabId).performClick();
        Intent open = shadowOf(editor).getNextStartedActivity();
        // Key "1" asks for pick mode, so the list returns a frame instead of opening another
        // editor.
        assertEquals("1", open.getStringExtra("key"));
        Activity frames = Robolectric.buildActivity(DoubleFrameActivity.class, open).setup().get();
        // Row 1, so the result differs from the row 0 the editor was opened with.
        row(frames.findViewById(R.id.recyclerview), 1).itemView.performClick();
        shadowOf(editor).receiveResult(open, shadowOf(frames).getResultCode(), shadowOf(frames).getResultIntent());
        // Needs both a new drawable and a hidden loading bar, so the load has finished and not
        // just started.
        waitFor(() -> frame.getDrawable() != before && editor.findViewById(ViewIdRes.loadingBarId).getVisibility() == View.GONE);
    }

    /** Job 5: one preview per filter; choosing Gray shows both photos gray. */
    @Test
    public void filterPhotos() throws Exception {
        pickBoth();
        // The opacity tab is the one that shows the filter gallery.
        editor.findViewById(ViewIdRes.opacityTabId).performClick();
        Gallery gallery = editor.findViewById(ViewIdRes.galleryId);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        // One gallery item for each FilterRegistry entry.
        assertEquals(FilterRegistry.filters.size(), gallery.getAdapter().getCount());
        // Position and id 1 select index 1 of FilterRegistry.filters, the same index as the
        // gallery item.
        gallery.performItemClick(null, 1, 1);
        // Waits rather than asserting at once, since the pixels may change after the click
        // returns.
        waitFor(() -> pixel(top) != RED && pixel(bottom) != BLUE);
        int gray = pixel(top);
        // Gray means equal red, green and blue bytes: bits 0 to 7 hold blue, 8 to 15 green and 16
        // to 23 red.
        assertTrue((gray & 0xFF) == (gray >> 8 & 0xFF) && (gray & 0xFF) == (gray >> 16 & 0xFF));
    }

    /** Jobs 4 and 5: swapped, filtered (Invert), swapped back: each filtered photo is back in its own slot. */
    @Test
    public void swapAfterAFilterPutsEachFilteredPhotoBack() throws Exception {
        pickBoth();
        // After this swap the top slot holds the blue photo and the bottom slot the red one.
        editor.findViewById(ViewIdRes.swapTabId).performClick();
        editor.findViewById(ViewIdRes.opacityTabId).performClick();
        ((Gallery) editor.findViewById(ViewIdRes.galleryId)).performItemClick(null, 3, 3);
        // Inverting flips every bit, alpha included, and OR-ing 0xFF000000 restores full opacity;
        // ~RED is 0x001AC6CA, so inverted red is 0xFF1AC6CA.
        int red = 0xFF000000 | ~RED, blue = 0xFF000000 | ~BLUE;
        // While swapped, inverted blue is on top and inverted red below.
        waitFor(() -> pixel(top) == blue && pixel(bottom) == red);
        // Swapping back must move the filtered bitmaps, not the unfiltered originals, to their own
        // slots.
        editor.findViewById(ViewIdRes.swapTabId).performClick();
        assertEquals(red, pixel(top));
        assertEquals(blue, pixel(bottom));
    }

    /** Job 1 across a turn: a photo picked while the editor is relaunched with its retained instance is shown. */
    @Test
    public void photoPickedAcrossARotationIsShown() throws Exception {
        // The turn comes before the pick, so the picker's result has to be handled after the
        // relaunch.
        turn(controller);
        pick(ViewIdRes.pickSecondMediaLayoutId, "photo2", BLUE);
        assertEquals(BLUE, pixel(bottom));
    }

    /** Job 6: a toast without both photos; then a PNG in Pictures/Birthday Double Frames opened full screen; the rate dialog on the 3rd save. */
    @Test
    public void save() throws Exception {
        View saveTab = editor.findViewById(ViewIdRes.galleryTabId);
        // Before any photo is picked, the save tab only shows a toast.
        saveTab.performClick();
        assertEquals(editor.getString(StringIds.selectBothImagesMessage), ShadowToast.getTextOfLatestToast());

        pickBoth();
        saveTab.performClick();
        // The save completes after the click returns, so this waits for the viewer to be started.
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent shown = shadowOf(editor).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), shown.getComponent().getClassName());
        File png = new File(shown.getStringExtra("image"));
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Birthday Double Frames"), png.getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(png.getPath());
        View frame = editor.findViewById(ViewIdRes.frameContainerId);
        // The saved size equals the frame container's size, so the picture is the container drawn
        // at 1:1.
        assertEquals(frame.getWidth(), saved.getWidth());
        assertEquals(frame.getHeight(), saved.getHeight());

        // commit writes at once, so this save reads a count of 2 and becomes the third save, which
        // shows the rate dialog instead of starting the viewer.
        editor.getSharedPreferences("Rate_Preferences", 0).edit().putInt("saved_frequency", 2).commit();
        saveTab.performClick();
        // Waits for a dialog that has the rate button, not just any dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(ViewIdRes.rateButtonId) != null);
        assertEquals(null, shadowOf(editor).getNextStartedActivity());
    }

    /** Job 6 when the picture can't be written: no viewer on a path that was never saved. */
    @Test
    public void failedSave() throws Exception {
        pickBoth();
        // Both photos are picked first, so the save gets past the toast check and reaches the
        // write.
        assertFailedSaveOpensNoViewer(editor, editor.findViewById(ViewIdRes.galleryTabId), "Birthday Double Frames");
    }

    /** Job 7: Back opens the exit dialog with the native ad container; Exit leaves. */
    @Test
    public void exitDialogOnBack() {
        // Calls onBackPressed directly, so no key event is involved.
        editor.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The exit dialog is recognised by its ad container and its message text.
        assertNotNull(dialog.findViewById(ViewIdRes.adContainerId));
        assertEquals(editor.getString(StringIds.exitMessage), ((TextView) dialog.findViewById(ViewIdRes.messageTextId)).getText().toString());
        // Confirming finishes the editor.
        dialog.findViewById(ViewIdRes.confirmButtonId).performClick();
        assertTrue(editor.isFinishing());
    }

    /** Job 8: the sticker dialog lists the server's categories and a category's stickers; a tapped sticker is added. */
    @Test
    public void addSticker() throws Exception {
        // The sticker tab opens a dialog with a category list and a sticker list.
        editor.findViewById(ViewIdRes.stickerTabId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView categories = dialog.findViewById(ViewIdRes.categoryListId);
        RecyclerView stickers = dialog.findViewById(ViewIdRes.stickerListId);
        // Getting row 2 first makes sure the third category row exists before the count is
        // checked.
        row(categories, 2);
        assertEquals(3, categories.getAdapter().getItemCount());
        // Remembers the adapter that shows the first category's stickers, so its replacement can
        // be detected.
        RecyclerView.Adapter<?> first = row(stickers, 0).getBindingAdapter();
        // Tapping category 1 puts that category's stickers into a new adapter.
        categories.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> stickers.getAdapter() != first);
        // The image view inside the row takes the click, not the row itself.
        row(stickers, 0).itemView.findViewById(ViewIdRes.imageViewId).performClick();
        // Choosing a sticker closes the dialog.
        assertTrue(!dialog.isShowing());
        StickerView stickerView = editor.findViewById(ViewIdRes.stickerViewId);
        waitFor(() -> stickerView.getStickerCount() == 1);
        // sameAs compares size and pixels, so the added sticker must be exactly sticker_1 of the
        // Squares stub folder, the category tapped at position 1.
        assertTrue(BitmapFactory.decodeFile("stubs/content-data/stickers/Squares/sticker_1.png").sameAs(editor.loadedStickerBitmap));
    }

    /** Job 8 when the server refuses: the retry policy gives up and the dialog's spinner stops. */
    @Test
    public void refusedStickerRequestStopsTheSpinner() throws Exception {
        // The refusing server is used for the sticker request and is stopped even if an assertion
        // fails.
        HttpServer refusing = startRefusingServer();
        try {
            editor.findViewById(ViewIdRes.stickerTabId).performClick();
            View spinner = ShadowDialog.getLatestDialog().findViewById(ViewIdRes.progressBarId);
            // The spinner shows while the request is pending and is hidden once it has failed.
            assertEquals(View.VISIBLE, spinner.getVisibility());
            waitFor(() -> spinner.getVisibility() == View.GONE);
        } finally {
            stopServer(refusing);
        }
    }
}
