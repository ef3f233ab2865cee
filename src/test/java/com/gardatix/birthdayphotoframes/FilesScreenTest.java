/*
 * Robolectric tests of FilesScreen, the screen that lists the saved pictures in four tabs. Before
 * each test, the setup points Pictures into external storage, registers the media store provider
 * and saves four bitmaps through BitmapSaver. The tab helper moves the ViewPager and runs the main
 * looper, so the page's fragment view exists before its GridView is read. The first test walks the
 * tabs, opens the viewer from a grid cell, deletes the image there, then replays this screen's
 * lifecycle to see the list shrink. The second test registers an app for text shares so that the
 * share submenu has an entry to fire.
 */
package com.gardatix.birthdayphotoframes;

import static com.gardatix.birthdayphotoframes.Helpers.picturesInExternalStorageWithMediaStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** My creations: four tabs over the saved folders, a tap opens the viewer, the menu shares the app. */
@RunWith(RobolectricTestRunner.class)
public class FilesScreenTest {

    /**
     * Runs before each test, so every test starts with exactly two images in each of two folders
     * and none elsewhere. The empty Double Frames tab relies on that.
     */
    @Before
    public void saveImages() throws Exception {
        // Must come before the saves, because the saved files are later listed and deleted through
        // the media store and under the relocated Pictures folder.
        picturesInExternalStorageWithMediaStore();
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        // Two rounds give the names single0, single1, wall0 and wall1.
        for (int i = 0; i < 2; i++) {
            BitmapSaver.saveImage(RuntimeEnvironment.getApplication(), bitmap, "single" + i, "Birthday Single Frames");
            BitmapSaver.saveImage(RuntimeEnvironment.getApplication(), bitmap, "wall" + i, "Birthday Wallpapers");
        }
    }

    /**
     * Returns the grid of page position, after making it the current page.
     */
    private GridView tab(FilesScreen screen, int position) {
        ViewPager pager = screen.findViewById(ViewIdRes.viewPagerId);
        // Passing false skips the scroll animation, so one idle of the main looper is enough for
        // the pager to attach the page.
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the grid from the fragment the adapter returns for that position; the fragment's
        // view must already exist, which the idle above ensures.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView().findViewById(ViewIdRes.gridViewId);
    }

    @Test
    public void tabsListTheSavedImagesAndATapOpensTheViewer() {
        // setup() runs create, start, resume and makes the screen visible; the controller is kept
        // to replay the lifecycle after the delete below.
        ActivityController<FilesScreen> controller = Robolectric.buildActivity(FilesScreen.class).setup();
        FilesScreen screen = controller.get();
        assertEquals("Birthday Photo Frames", ((TextView) screen.findViewById(ViewIdRes.titleViewId)).getText().toString());
        TabLayout tabs = screen.findViewById(ViewIdRes.tabLayoutId);
        String[] titles = {"Single Frames", "Double Frames", "Wallpapers", "Greetings"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }

        // Tab 0 lists single0 and single1; tab 1 gets no files, so its "No images yet" label,
        // found through the grid's parent, must be showing.
        assertEquals(2, tab(screen, 0).getCount());
        GridView doubles = tab(screen, 1);
        assertEquals(0, doubles.getCount());
        TextView empty = ((View) doubles.getParent()).findViewById(ViewIdRes.noImagesTextId);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No images yet", empty.getText().toString());
        GridView images = tab(screen, 2);
        assertEquals(2, images.getCount());

        // Builds the grid cell at position 1 and clicks it. The started intent names
        // FullScreenActivity and carries the file path under Birthday Wallpapers, plus key "0",
        // with which the viewer hides its wallpaper button.
        images.getAdapter().getView(1, null, images).performClick();
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringExtra("image").contains("/Pictures/Birthday Wallpapers/wall"));
        assertEquals("0", viewer.getStringExtra("key"));

        // Deleted in the viewer: the tab rescans on resume.
        FullScreenActivity opened = Robolectric.buildActivity(FullScreenActivity.class, viewer).setup().get();
        // The delete only happens after the dialog's confirm button, so both clicks are needed
        // before the file is gone.
        opened.findViewById(R.id.delete_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        assertFalse(new File(viewer.getStringExtra("image")).exists());
        // Takes the same FilesScreen instance from pause back through postResume, so its restart
        // and resume code runs. The idle lets any posted work finish, after which the wallpaper
        // tab counts one image instead of two.
        controller.pause().stop().restart().start().resume().postResume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tab(screen, 2).getCount());

        // The title bar's back button finishes the screen.
        screen.findViewById(ViewIdRes.backButtonId).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void shareItemSendsTheAppNameAndStoreLink() throws Exception {
        // Matches what a plain text share resolves against: ACTION_SEND, the DEFAULT category that
        // an implicit start adds, and a text type. Without this registered activity no app would
        // resolve, and the submenu would have nothing to trigger.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/*");
        ComponentName messenger = new ComponentName("com.example.messenger", "com.example.messenger.Send");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(messenger);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(messenger, filter);
        FilesScreen screen = Robolectric.buildActivity(FilesScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The support Toolbar is found in the window's decor view under appcompat's action_bar id,
        // which is where its menu lives.
        Toolbar bar = screen.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_bar);
        MenuItem share = bar.getMenu().findItem(ViewIdRes.shareMenuItemId);
        // Triggering the share item fills its submenu; the test then fires submenu id 0, taken to
        // be the one resolved app.
        bar.getMenu().performIdentifierAction(ViewIdRes.shareMenuItemId, 0);
        share.getSubMenu().performIdentifierAction(0, 0);

        // The send is addressed straight to the chosen component rather than wrapped in a chooser.
        // Its text is the app name, a newline, and the store link for this package.
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(messenger, sent.getComponent());
        assertEquals("Birthday Photo Frames\nhttps://play.google.com/store/apps/details?id=com.gardatix.birthdayphotoframes",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
