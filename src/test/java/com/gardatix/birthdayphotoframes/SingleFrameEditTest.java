/*
 * Drives the single-frame editor the way a user reaches it, from Home through the frame list, then
 * checks photo picking and touch moves, changing the frame, overlays, filters, stickers, saving,
 * the rating prompt, the exit dialog and a pick that spans a rotation. openEditor, choosePhoto and
 * pickPhoto build on each other and store the controller and editor in fields the tests then use.
 * Started activities are read with getNextStartedActivity and their results fed back by hand, so
 * each test controls when a result arrives.
 */
package com.gardatix.birthdayphotoframes;

import static com.gardatix.birthdayphotoframes.Helpers.assertDragPinchMovesZoomsTurns;
import static com.gardatix.birthdayphotoframes.Helpers.assertFailedSaveOpensNoViewer;
import static com.gardatix.birthdayphotoframes.Helpers.insertPhoto;
import static com.gardatix.birthdayphotoframes.Helpers.nextStarted;
import static com.gardatix.birthdayphotoframes.Helpers.pickerGrid;
import static com.gardatix.birthdayphotoframes.Helpers.row;
import static com.gardatix.birthdayphotoframes.Helpers.turn;
import static com.gardatix.birthdayphotoframes.Helpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaopo.flying.sticker.StickerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import filterengine.FilterManager;
import filterengine.FilterRegistry;
import mediapicker.MediaPickerActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SingleFrameEditTest {
    /**
     * Solid colour of the inserted photo; the tests read it back from pixels to tell the photo
     * from the frame and to compute the inverted colour.
     */
    private static final int PHOTO = 0xFF43A047;
    @Rule
    public final Helpers.StandIns standIns = new Helpers.StandIns();
    private ActivityController<SingleFrameEdit> controller;
    private SingleFrameEdit editor;

    /**
     * Gives the image's bitmap, or null while it shows nothing or a drawable that is not a
     * BitmapDrawable.
     */
    private static Bitmap shown(ImageView image) {
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    /** Home -> SingleFrames -> the first frame opens the editor, which shows the frame. */
    private ImageView openEditor() throws InterruptedException {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.singleFramesButton).performClick();
        SingleFrames frames = Robolectric.buildActivity(SingleFrames.class, shadowOf(home).getNextStartedActivity()).setup().get();
        row(frames.findViewById(R.id.framesListId), 0).itemView.performClick();
        // The controller is kept so the rotation test can turn the editor through it.
        controller = Robolectric.buildActivity(SingleFrameEdit.class, shadowOf(frames).getNextStartedActivity()).setup();
        editor = controller.get();
        ImageView frame = editor.findViewById(R.id.imageTarget);
        // The frame loads asynchronously; waiting here means every test starts with the frame on
        // screen.
        waitFor(() -> frame.getDrawable() != null);
        // Dropping it now means the next getNextStartedActivity in a test returns what that test
        // triggered.
        shadowOf(editor).clearNextStartedActivities(); // the permission request
        return editor.findViewById(R.id.photoView);
    }

    /** A wide solid photo in the media store, chosen in the picker the editor opens: {picker intent, its result}. */
    private Intent[] choosePhoto() throws Exception {
        // The inserted photo is the only one in the media store, which is why the picker grid must
        // hold exactly one item.
        insertPhoto(editor, "photo1", 600, 400, PHOTO);
        editor.findViewById(R.id.pickMediaLayout).performClick();
        Intent open = shadowOf(editor).getNextStartedActivity();
        assertEquals(MediaPickerActivity.class.getName(), open.getComponent().getClassName());
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, open).setup().get();
        GridView grid = pickerGrid(picker);
        assertEquals(1, grid.getAdapter().getCount());
        // A click on position 0 picks that photo; the picker must then finish with RESULT_OK and
        // hold a result intent for the editor.
        grid.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return new Intent[]{open, shadowOf(picker).getResultIntent()};
    }

    private void pickPhoto() throws Exception {
        Intent[] pick = choosePhoto();
        shadowOf(editor).receiveResult(pick[0], Activity.RESULT_OK, pick[1]);
    }

    @Test
    public void pickedPhotoIsShownAndMovedZoomedRotated() throws Exception {
        ImageView photo = openEditor();
        pickPhoto();
        assertEquals(View.GONE, editor.findViewById(R.id.pickMediaLayout).getVisibility());
        // Pixel (10, 10) must carry the photo's own colour, showing the picked bitmap itself is on
        // the photo view.
        assertEquals(PHOTO, shown(photo).getPixel(10, 10));

        // Touches reach the photo through the frame, the overlay and the sticker layer.
        assertDragPinchMovesZoomsTurns(editor.findViewById(R.id.canvasFrame), photo);
    }

    @Test
    public void frameIsChangedThroughSingleFrames() throws Exception {
        openEditor();
        ImageView frame = editor.findViewById(R.id.imageTarget);
        Bitmap first = shown(frame);
        // This tab starts SingleFrames with key "1", which makes a tap on a frame finish the list
        // with a result instead of opening a new editor as in browse mode.
        editor.findViewById(R.id.tabCamera).performClick();
        Intent open = shadowOf(editor).getNextStartedActivity();
        assertEquals(SingleFrames.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("key"));
        SingleFrames frames = Robolectric.buildActivity(SingleFrames.class, open).setup().get();
        row(frames.findViewById(R.id.framesListId), 1).itemView.performClick();
        assertTrue(frames.isFinishing());
        shadowOf(editor).receiveResult(open, shadowOf(frames).getResultCode(), shadowOf(frames).getResultIntent());
        // The new frame arrives asynchronously; waiting for a different bitmap object and then
        // comparing a corner pixel shows that row 1 holds a different frame.
        waitFor(() -> shown(frame) != null && shown(frame) != first);
        assertNotEquals(first.getPixel(2, 2), shown(frame).getPixel(2, 2));
    }

    /** The whole path: picked, overlays tried, filtered, a sticker added, saved under the frame. */
    @Test
    public void pickedPhotoIsFilteredDecoratedAndSavedUnderTheFrame() throws Exception {
        ImageView photo = openEditor();
        pickPhoto();

        editor.findViewById(R.id.tabFilters).performClick();
        RecyclerView overlays = editor.findViewById(R.id.filterList);
        waitFor(() -> overlays.getChildCount() > 0);
        // The overlay list must hold seven entries; tapping the first sets an overlay and the
        // clear button removes it again.
        assertEquals(7, overlays.getAdapter().getItemCount());
        ImageView overlay = editor.findViewById(R.id.frameOverlay);
        overlays.getChildAt(0).findViewById(R.id.filterImage).performClick();
        waitFor(() -> overlay.getDrawable() != null);
        editor.findViewById(R.id.clearButton).performClick();
        assertNull(overlay.getDrawable());

        // Despite its id, tabSave shows the filter gallery here, with one entry per registered
        // filter.
        editor.findViewById(R.id.tabSave).performClick();
        Gallery gallery = editor.findViewById(R.id.filterGallery);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        assertEquals(FilterRegistry.filters.size(), gallery.getAdapter().getCount());
        Bitmap source = shown(photo);
        // Position 3 in the gallery must be a filter that inverts each colour channel, as the
        // expected pixel below assumes.
        int invert = 3;
        gallery.performItemClick(null, invert, invert);
        waitFor(() -> shown(photo) != source);
        // The view must show the very bitmap FilterManager keeps as its first filtered result, not
        // a copy of it.
        assertSame(FilterManager.getInstance().getFirstFiltered(), shown(photo));
        // Inverts only the RGB bits and keeps alpha opaque: 0xFF43A047 masks to 0x43A047, 0xFFFFFF
        // minus that is 0xBC5FB8, so the expected pixel is 0xFFBC5FB8.
        int filtered = 0xFF000000 | (0xFFFFFF - (PHOTO & 0xFFFFFF));
        assertEquals(filtered, shown(photo).getPixel(10, 10));

        editor.findViewById(R.id.tabStickers).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView categories = dialog.findViewById(R.id.categoryList);
        RecyclerView stickers = dialog.findViewById(R.id.stickerList);
        // The sticker dialog loads its categories and the first category's stickers
        // asynchronously; three of each must be laid out before anything is tapped.
        waitFor(() -> categories.getChildCount() == 3 && stickers.getChildCount() == 3);
        RecyclerView.Adapter circles = stickers.getAdapter();
        categories.getChildAt(1).findViewById(R.id.categoryContainer).performClick();
        // The wait compares against the first adapter instance rather than just the count, because
        // both categories show three stickers.
        waitFor(() -> stickers.getAdapter() != circles && stickers.getChildCount() == 3);
        assertEquals("Squares", ((TextView) categories.getChildAt(1).findViewById(R.id.titleView)).getText().toString());
        stickers.getChildAt(0).findViewById(R.id.itemImage).performClick();
        // Picking a sticker closes the dialog, and exactly one sticker appears on the sticker view
        // once it has loaded.
        assertFalse(dialog.isShowing());
        StickerView stickerView = editor.findViewById(R.id.stickerView);
        waitFor(() -> stickerView.getStickerCount() == 1);

        // tabEffects saves the composed picture and opens it in FullScreenActivity with key "1"
        // and the file path in "image".
        editor.findViewById(R.id.tabEffects).performClick();
        Intent view = nextStarted(editor);
        assertEquals(FullScreenActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("1", view.getStringExtra("key"));
        String path = view.getStringExtra("image");
        assertTrue(path, path.contains("/Pictures/Birthday Single Frames/") && path.endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The saved file is as wide as the canvas frame view, so pixel positions in it follow the
        // view's layout.
        assertEquals(editor.findViewById(R.id.canvasFrame).getWidth(), saved.getWidth());
        // All probes use the middle row; the frame bitmap's own middle row gives the border colour
        // expected at the same x in the saved image.
        int y = saved.getHeight() / 2;
        Bitmap frame = shown((ImageView) editor.findViewById(R.id.imageTarget));
        assertEquals(frame.getPixel(2, frame.getHeight() / 2), saved.getPixel(2, y));   // the frame's border
        assertEquals(filtered, saved.getPixel(saved.getWidth() * 15 / 100, y));         // the photo inside it
        assertNotEquals(filtered, saved.getPixel(saved.getWidth() / 2, y));             // the sticker on top
    }

    @Test
    public void saveNeedsAPhotoAndTheThirdSaveAsksForARating() throws Exception {
        openEditor();
        editor.findViewById(R.id.tabEffects).performClick();
        // With no photo picked, saving shows the selectPhoto toast.
        assertEquals(editor.getString(R.string.selectPhoto), ShadowToast.getTextOfLatestToast());

        SharedPreferences rate = editor.getSharedPreferences("Rate_Preferences1", 0);
        // Priming the counter at 2 makes the next save the third; that save must raise it to 3 and
        // show the rating dialog in place of the viewer.
        rate.edit().putInt("saved_frequency", 2).commit();
        pickPhoto();
        editor.findViewById(R.id.tabEffects).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.rateButton) != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, rate.getInt("saved_frequency", 0));
        assertNull(shadowOf(editor).getNextStartedActivity());

        // Past the sixth save the viewer opens; DoubleFrameEdit's rating state is left alone.
        rate.edit().putInt("saved_frequency", 6).commit();
        editor.findViewById(R.id.tabEffects).performClick();
        waitFor(() -> shadowOf(editor).getNextStartedActivity() != null);
        // Rate_Preferences, without the trailing 1, is a separate store; saving here must not
        // write rate_status into it.
        assertFalse(editor.getSharedPreferences("Rate_Preferences", 0).contains("rate_status"));
    }

    @Test
    public void failedSaveOpensNoViewer() throws Exception {
        openEditor();
        pickPhoto();
        // The helper is given the folder name this editor saves into.
        assertFailedSaveOpensNoViewer(editor, editor.findViewById(R.id.tabEffects), "Birthday Single Frames");
    }

    @Test
    public void backAsksInTheExitDialogWithItsAdContainer() throws Exception {
        openEditor();
        // Back does not finish at once: it shows the exit dialog, whose Cancel keeps the editor
        // and whose Exit finishes it.
        editor.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertTrue(exit.findViewById(R.id.dialogAdContainer) instanceof FrameLayout);
        assertEquals(editor.getString(R.string.exitTitle), ((TextView) exit.findViewById(R.id.titleView)).getText().toString());
        exit.findViewById(R.id.cancelView).performClick();
        assertFalse(exit.isShowing());
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exitView).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void photoPickedAcrossARotationIsShown() throws Exception {
        ImageView photo = openEditor();
        Intent[] pick = choosePhoto();
        // The picker's result is delivered after turn, with the request code passed directly
        // rather than looked up from the started intent.
        turn(controller);
        shadowOf(editor).callOnActivityResult(532, Activity.RESULT_OK, pick[1]);
        assertEquals(PHOTO, shown(photo).getPixel(10, 10));
    }
}
