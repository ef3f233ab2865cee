/*
 * Checks the four content lists against a local stub server. Each list is loaded and its second
 * row is tapped in browse mode and in pick mode, and the launched editor or the returned result
 * must carry that row's image URL. Further tests point the lists at an empty data folder and at a
 * server that refuses requests, and check the empty text and the spinner. Keeping the server in a
 * field lets tearDown stop it even after a failed assertion.
 */
package com.gardatix.birthdayphotoframes;

import static com.gardatix.birthdayphotoframes.Helpers.startRefusingServer;
import static com.gardatix.birthdayphotoframes.Helpers.startServer;
import static com.gardatix.birthdayphotoframes.Helpers.stopServer;
import static com.gardatix.birthdayphotoframes.Helpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The four server lists, fed by the content server stand-in: tap opens the editor, or returns the image in pick mode ("key" "1"). */
@RunWith(RobolectricTestRunner.class)
public class ContentListsTest {
    /**
     * Set by the tests that start the stub server and null otherwise, which tearDown checks.
     */
    private ContentServer server;

    @After
    public void tearDown() {
        if (server != null) {
            stopServer(server);
        }
    }

    /** Waits for Volley's answer to fill the list, then lays it out so its rows exist. */
    private RecyclerView loadedList(Activity activity, int listId) throws InterruptedException {
        RecyclerView list = activity.findViewById(listId);
        // Polls up to 200 times, 50 ms apart (about ten seconds), until an adapter is attached;
        // idling the main looper lets the posted response run.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // An exact 1080 by 1920 measure and layout create view holders for the visible rows;
        // without them findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Browse mode starts the editor with the second item's image; pick mode returns it and finishes. */
    private void checkList(Class<? extends Activity> screen, int listId, Class<?> editor, String secondFile) throws Exception {
        server = startServer(new File("stubs/content-data"));
        // The expected URL is the server base, then /files/, then the file path; it must equal the
        // image extra the list sends.
        String secondImage = server.baseUrl() + "/files/" + secondFile;

        Activity browse = Robolectric.buildActivity(screen).setup().get();
        RecyclerView list = loadedList(browse, listId);
        // At least two items are needed because position 1 is tapped.
        assertTrue(list.getAdapter().getItemCount() >= 2);
        // Tapping position 1 rather than 0 shows that the tapped row's own item is used, not just
        // the first one.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = shadowOf(browse).getNextStartedActivity();
        assertEquals(editor.getName(), started.getComponent().getClassName());
        assertEquals(secondImage, started.getStringExtra("image"));

        // A fresh activity with key "1" selects pick mode, so nothing from the browse run carries
        // over.
        Activity pick = Robolectric.buildActivity(screen, new Intent().putExtra("key", "1")).setup().get();
        loadedList(pick, listId).findViewHolderForAdapterPosition(1).itemView.performClick();
        // Pick mode must finish with RESULT_OK and the same URL instead of starting the editor.
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals(secondImage, shadowOf(pick).getResultIntent().getStringExtra("image"));
    }

    @Test
    public void singleFrames() throws Exception {
        // Expects the second portrait frame the server lists to be frame_2.png.
        checkList(SingleFrames.class, R.id.framesListId, SingleFrameEdit.class, "portrait_frames/frame_2.png");
    }

    @Test
    public void doubleFrames() throws Exception {
        checkList(DoubleFrameActivity.class, R.id.recyclerview, DoubleFrameEdit.class, "landscape_frames/frame_2.png");
    }

    @Test
    public void greetings() throws Exception {
        checkList(GreetingsActivity.class, ViewIdRes.recyclerViewId, GreetingEditActivity.class, "greetings/greeting_2.png");
    }

    @Test
    public void wallpapers() throws Exception {
        checkList(Wallpaper.class, ViewIdRes.recyclerViewId, WallpaperEdit.class, "wallpapers/wallpaper_2.png");
    }

    /** An empty list from the server: the grid stays empty, the spinner stops and the empty text shows. */
    @Test
    public void emptyWallpaperListShowsEmptyText() throws Exception {
        // A data folder holding only an empty wallpapers directory gives the server no wallpapers
        // to list.
        File data = Files.createTempDirectory("content").toFile();
        new File(data, "wallpapers").mkdir();
        server = startServer(data);

        Activity wallpaper = Robolectric.buildActivity(Wallpaper.class).setup().get();
        // loadedList returns as soon as an adapter is set, so an empty result must still attach an
        // adapter with zero items.
        assertEquals(0, loadedList(wallpaper, ViewIdRes.recyclerViewId).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, wallpaper.findViewById(ViewIdRes.emptyTextId).getVisibility());
        assertEquals(View.GONE, wallpaper.findViewById(ViewIdRes.progressBarId).getVisibility());
    }

    /** A refused request: each list's retry policy gives up after its retries, and the spinner stops. */
    @Test
    public void refusedListRequestStopsTheSpinner() throws Exception {
        // The refusing server stays up for all four screens and is stopped even if one check
        // fails.
        HttpServer refusing = startRefusingServer();
        try {
            assertSpinnerStops(SingleFrames.class, R.id.progressBarId);
            assertSpinnerStops(DoubleFrameActivity.class, R.id.progressbar);
            assertSpinnerStops(GreetingsActivity.class, ViewIdRes.progressBarId);
            assertSpinnerStops(Wallpaper.class, ViewIdRes.progressBarId);
        } finally {
            stopServer(refusing);
        }
    }

    private static void assertSpinnerStops(Class<? extends Activity> screen, int spinnerId) throws InterruptedException {
        // The spinner must show right after setup, before any answer, and be hidden once the
        // request has failed.
        View spinner = Robolectric.buildActivity(screen).setup().get().findViewById(spinnerId);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        waitFor(() -> spinner.getVisibility() == View.GONE);
    }
}
