/*
 * Checks the wallpaper editor opened with a wallpaper from the rule's server: loading, touch
 * moves, swapping the wallpaper, a pick spanning a rotation, the filter gallery, server stickers,
 * saving and the exit prompt. openEditor stores the controller and activity in fields and waits
 * for the first bitmap, so every test starts from a shown wallpaper.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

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


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperEditTest {
    @Rule
    public final Helpers.StandIns standIns = new Helpers.StandIns();
    private ActivityController<WallpaperEdit> controller;
    private WallpaperEdit activity;

    /**
     * Photo permissions are granted before each test, so opening the editor needs no permission
     * step.
     */
    @Before
    public void setUp() {
        grantPhotoPermissions();
    }

    /** Opens the editor as Wallpaper does and waits until the wallpaper shows. */
    private ImageView openEditor() throws InterruptedException {
        // The image extra is a URL on the rule's server; the editor downloads it itself.
        Intent intent = new Intent().putExtra("image", standIns.server.baseUrl() + "/files/wallpapers/wallpaper_1.png");
        controller = Robolectric.buildActivity(WallpaperEdit.class, intent).setup();
        activity = controller.get();
        ImageView image = activity.findViewById(R.id.mainImage);
        // Any other drawable does not count as loaded here.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        return image;
    }

    @Test
    public void wallpaperLoadsMovesZoomsRotatesIsChangedAndExitAsks() throws Exception {
        ImageView image = openEditor();
        // The downloaded wallpaper must show 270 pixels wide, and the loading bar must be gone
        // once it does.
        assertEquals(270, shown(image).getWidth());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingBar).getVisibility());

        // Touches reach the wallpaper through the locked sticker layer of the captured container.
        assertDragPinchMovesZoomsTurns(activity.findViewById(R.id.canvasContainer), image);

        // Change it through Wallpaper opened with key "1": its list hands the tapped wallpaper back.
        Bitmap first = shown(image);
        activity.findViewById(R.id.tabWallpaper).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Wallpaper.class.getName(), pick.getComponent().getClassName());
        assertEquals("1", pick.getStringExtra("key"));
        Wallpaper list = Robolectric.buildActivity(Wallpaper.class, pick).setup().get();
        RecyclerView items = list.findViewById(ViewIdRes.recyclerViewId);
        // Wallpaper's list loads three rows before a row can be tapped.
        waitFor(() -> items.getChildCount() == 3);
        items.getChildAt(1).findViewById(ViewIdRes.itemLayoutId).performClick();
        assertTrue(list.isFinishing());
        // The list's result is fed back through receiveResult, which matches it to the intent the
        // editor started.
        shadowOf(activity).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        waitFor(() -> shown(image) != first);
        // x 135 is half the 270-pixel width, so the probe sits mid-width in both wallpapers.
        assertNotEquals(first.getPixel(135, 240), shown(image).getPixel(135, 240));

        // Back with unsaved work asks first; Exit leaves.
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.exitButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wallpaperPickedAcrossARotationIsShown() throws Exception {
        ImageView image = openEditor();
        Bitmap first = shown(image);
        activity.findViewById(R.id.tabWallpaper).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // The rotation comes between starting the list and its answer; the result is then built by
        // hand with wallpaper_2 instead of running Wallpaper.
        turn(controller);
        Intent result = new Intent().putExtra("image", standIns.server.baseUrl() + "/files/wallpapers/wallpaper_2.png");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, result);
        // Done only when a new bitmap shows and the loading bar is hidden again.
        waitFor(() -> shown(image) != first && activity.findViewById(R.id.loadingBar).getVisibility() == View.GONE);
    }

    @Test
    public void filterGalleryShowsEachFilterAndAppliesTheChosenOne() throws Exception {
        ImageView image = openEditor();
        assertGalleryInverts(activity, R.id.filterTab, R.id.filterGallery, image, 135, 240);
    }

    @Test
    public void stickerFromTheServerIsAdded() throws Exception {
        openEditor();
        // Despite its id, frameTab opens the sticker dialog; its categories and first stickers
        // come from the server.
        activity.findViewById(R.id.frameTab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView categories = dialog.findViewById(R.id.stickerCategoryList);
        RecyclerView stickers = dialog.findViewById(R.id.stickerRecycler);
        waitFor(() -> categories.getChildCount() == 3 && stickers.getChildCount() > 0);
        RecyclerView.Adapter firstList = stickers.getAdapter();

        // Two categories tapped before either answers: the grid shows one category's stickers, not both.
        categories.getChildAt(1).findViewById(R.id.clickArea).performClick();
        // Measuring and laying out by hand, instead of idling the main looper, keeps any pending
        // answer unhandled before the second tap.
        categories.measure(View.MeasureSpec.makeMeasureSpec(categories.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(categories.getHeight(), View.MeasureSpec.EXACTLY));
        categories.layout(categories.getLeft(), categories.getTop(), categories.getRight(), categories.getBottom());
        categories.getChildAt(2).findViewById(R.id.clickArea).performClick();
        // Waits for a new adapter with three rows, whichever category it belongs to.
        waitFor(() -> stickers.getAdapter() != firstList && stickers.getChildCount() == 3);
        // Ten rounds of a 50 ms sleep and a looper idle give the other category's answer about
        // half a second to arrive; the count must still be three, not a merged list.
        for (int i = 0; i < 10; i++) { // time for the other answer
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, stickers.getAdapter().getItemCount());

        stickers.getChildAt(0).findViewById(R.id.thumbnail).performClick();
        // Tapping a thumbnail closes the dialog; the sticker appears once its image has loaded.
        assertFalse(dialog.isShowing());
        StickerView stickerView = activity.findViewById(R.id.stickerView);
        waitFor(() -> stickerView.getStickerCount() == 1);
    }

    @Test
    public void backAsksUntilSavedThenSaveWritesThePngAndLeavesFreely() throws Exception {
        openEditor();
        // An unsaved editor asks on back; Cancel closes the dialog and the editor stays open.
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.cancelButton).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.tabSave).performClick();
        Intent view = nextStarted(activity);
        assertEquals(FullScreenActivity.class.getName(), view.getComponent().getClassName());
        // The viewer gets key "2" here, where the single-frame editor passes "1"; with it the
        // viewer shows its wallpaper button.
        assertEquals("2", view.getStringExtra("key"));
        String path = view.getStringExtra("image");
        assertTrue(path, path.contains("Pictures/Birthday Wallpapers/") && path.endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertNotNull(saved);
        // The file is as wide as the canvas container view, so the container is what gets
        // captured.
        assertEquals(activity.findViewById(R.id.canvasContainer).getWidth(), saved.getWidth());
        FullScreenActivity viewer = Robolectric.buildActivity(FullScreenActivity.class, view).setup().get();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.wallpaper_button).getVisibility());

        // After a save with nothing changed since, back finishes without asking.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stickerAddedAfterASaveAsksAgainOnBack() throws Exception {
        openEditor();
        activity.findViewById(R.id.tabSave).performClick();
        nextStarted(activity);
        activity.findViewById(R.id.frameTab).performClick();
        RecyclerView stickers = ShadowDialog.getLatestDialog().findViewById(R.id.stickerRecycler);
        waitFor(() -> stickers.getChildCount() > 0);
        stickers.getChildAt(0).findViewById(R.id.thumbnail).performClick();
        StickerView stickerView = activity.findViewById(R.id.stickerView);
        waitFor(() -> stickerView.getStickerCount() == 1);
        // A sticker added after the save counts as unsaved work again, so back must show the exit
        // dialog and keep the editor open.
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // Finding exitButton confirms the latest dialog is the exit dialog and not the sticker
        // dialog opened before it.
        assertNotNull(exit.findViewById(R.id.exitButton));
        assertTrue(exit.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failedSaveOpensNoViewer() throws Exception {
        openEditor();
        // The helper gets the folder name this editor saves into.
        assertFailedSaveOpensNoViewer(activity, activity.findViewById(R.id.tabSave), "Birthday Wallpapers");
    }
}
