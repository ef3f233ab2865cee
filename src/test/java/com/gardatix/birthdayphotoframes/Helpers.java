/*
 * Static helpers shared by the tests. The content server and the refusing HTTP server both publish
 * their base URL through the "content.server" system property the app's requests go to, and each
 * stop clears it. MediaStoreProvider is registered under the media store's authority, so resolver
 * calls on MediaStore URIs reach it. waitFor is the common wait: it runs the main looper every 50
 * ms until a condition holds, so results posted from background threads get delivered. The rest
 * builds touches, places photos in the media store, and holds checks that several editors repeat.
 */
package com.gardatix.birthdayphotoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import mediastore.MediaStoreProvider;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import mediapicker.MediaPickerActivity;

import filterengine.FilterManager;
import filterengine.FilterRegistry;

/** What several tests do alike: the stand-ins, waiting on the main looper, touches, photos in the media store. */
final class Helpers {
    private Helpers() {
    }

    /** Around each test: the content server stand-in on stubs/content-data and the media store stand-in. */
    static class StandIns extends ExternalResource {
        /**
         * Set in before() and read by tests for its base URL.
         */
        ContentServer server;

        @Override
        protected void before() throws Exception {
            // Port 0 lets the system choose a free port; baseUrl() carries the chosen one.
            server = startServer(new File("stubs/content-data"));
            registerMediaStore();
        }

        @Override
        protected void after() {
            // Stopping through stopServer also clears the property, so no later test sends
            // requests to a stopped server.
            stopServer(server);
        }
    }

    /** Starts the content server stand-in on data and points the app's requests at it. */
    static ContentServer startServer(File data) throws Exception {
        ContentServer server = ContentServer.start(data, 0);
        // Set after start, so the URL holds the bound port.
        System.setProperty("content.server", server.baseUrl());
        return server;
    }

    static void stopServer(ContentServer server) {
        server.stop();
        System.clearProperty("content.server");
    }

    /** A server that refuses every request (403), which Volley hands to the request's retry policy; the app's requests go to it. */
    static HttpServer startRefusingServer() throws IOException {
        // Loopback only; port 0 picks a free port, and a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path gets a 403 with a short body; closing the exchange ends the response.
        server.createContext("/", exchange -> {
            byte[] body = "forbidden".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(403, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("content.server", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    static void stopServer(HttpServer server) {
        // A delay of 0 stops at once, without waiting for open exchanges.
        server.stop(0);
        System.clearProperty("content.server");
    }

    static void registerMediaStore() {
        // "media" is the authority of MediaStore URIs, so queries and inserts on
        // MediaStore.Images.Media.EXTERNAL_CONTENT_URI go to MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** Robolectric keeps Pictures apart from the external storage folder; on a device it lies in it. */
    static void picturesInExternalStorageWithMediaStore() {
        // Every public directory then lies under external storage, so Pictures becomes external
        // storage plus /Pictures. That is why the share URI's path runs through
        // external_files/Pictures.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        registerMediaStore();
    }

    static void grantPhotoPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Checks the condition first, so one already true returns without idling. Otherwise it
        // asserts the 10 s deadline, runs the main looper and sleeps 50 ms, about 200 rounds at
        // most.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Row n of a server list once Volley has filled it. */
    static RecyclerView.ViewHolder row(RecyclerView list, int n) throws InterruptedException {
        // More than n children means rows 0 through n are laid out, so the holder for adapter
        // position n can be found.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > n);
        return list.findViewHolderForAdapterPosition(n);
    }

    static Bitmap shown(ImageView image) {
        // Throws if the image holds no drawable or a drawable other than a BitmapDrawable, so
        // callers wait for an instanceof check first.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** A touch event with one pointer per x, y pair. */
    static MotionEvent touch(int action, float... xy) {
        // Pointers come from x, y pairs; a trailing odd value is ignored. For example, (100, 100,
        // 100, 300) gives pointer 0 at (100, 100) and pointer 1 at (100, 300), with ids equal to
        // their indexes.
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
        // Down time and event time are both now; meta state, buttons, device, edge flags, source
        // and flags are 0, and both precisions are 1.
        return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A finger tap on the middle of view, delivered to its window's root view as the screen delivers it. */
    static void tap(View view) {
        int[] at = new int[2];
        // The position in the window plus half the view's size is its centre in window
        // coordinates, which is what the root view receives.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        // Going through the root lets every parent intercept the touch, as on a screen; down then
        // up at one point makes a tap.
        view.getRootView().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        view.getRootView().dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
    }

    /** A drag on canvas moves image by (30, 40); a pinch to twice the spread turned 90 degrees zooms and turns it. */
    static void assertDragPinchMovesZoomsTurns(View canvas, ImageView image) {
        // Dragging from (50, 50) to (80, 90) should translate the image by exactly (30, 40).
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 80, 90));
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 80, 90));
        float[] m = new float[9];
        image.getImageMatrix().getValues(m);
        assertEquals(30f, m[Matrix.MTRANS_X], 0.01f);
        assertEquals(40f, m[Matrix.MTRANS_Y], 0.01f);
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The first finger rests at (100, 100); the second, its index shifted into the action,
        // lands at (200, 100), so the fingers are 100 apart horizontally.
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        // Now they are 200 apart vertically: twice the spread, turned 90 degrees.
        canvas.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 100, 300)); // twice apart, turned 90 degrees
        image.getImageMatrix().getValues(m);
        // For a matrix scaled by s and turned by angle a, MSCALE_X is s·cos a and MSKEW_Y is s·sin
        // a. Here they are 0 and 2, so their hypotenuse is 2 and their atan2 is 90 degrees.
        assertEquals(2f, (float) Math.hypot(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y]), 0.01f);
        assertEquals(90f, (float) Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])), 0.5f);
    }

    /** The filter tab shows one gallery item per filter; choosing Invert shows the inverted picture at (x, y). */
    static void assertGalleryInverts(Activity activity, int tabId, int galleryId, ImageView image, int x, int y) throws InterruptedException {
        // Kept to spot the new bitmap by identity and to read its pixel before the filter.
        Bitmap source = shown(image);
        activity.findViewById(tabId).performClick();
        Gallery gallery = activity.findViewById(galleryId);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        assertEquals(FilterRegistry.filters.size(), gallery.getAdapter().getCount());

        // Gallery position 3 is taken to be the Invert filter.
        int invert = 3;
        // setSelection only moves the selection; the tap below through the root view applies the
        // filter.
        gallery.setSelection(invert); // as a fling through the gallery leaves it
        shadowOf(Looper.getMainLooper()).idle();
        tap(gallery.getSelectedView());
        waitFor(() -> shown(image) != source);
        // The shown bitmap is the very object FilterManager reports as its first filtered result.
        assertSame(FilterManager.getInstance().getFirstFiltered(), shown(image));
        int before = source.getPixel(x, y), after = shown(image).getPixel(x, y);
        // Compares only RGB and ignores alpha. For example, a before colour of FF8040 gives 007FBF
        // after inversion.
        assertEquals(0xFFFFFF - (before & 0xFFFFFF), after & 0xFFFFFF);
    }

    /**
     * A file stands where the editor's folder under Pictures goes, so the picture can't be written: the save
     * ends with the error toast and opens no viewer.
     */
    static void assertFailedSaveOpensNoViewer(Activity editor, View saveTab, String folder) throws Exception {
        // Pictures lies under external storage here; mkdirs makes sure it exists.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A plain file with the folder's name blocks the folder from being created, so the editor
        // can't write the picture. assertTrue fails if anything already stands there.
        assertTrue(new File(pictures, folder).createNewFile());
        saveTab.performClick();
        // The newest dialog after the click is the save's progress dialog; once it hides, no
        // viewer may have started and the error toast must show.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals("There is something wrong , try again later", ShadowToast.getTextOfLatestToast());
    }

    /** Puts a solid PNG photo of the given size in the media store's Pictures/Camera. */
    static void insertPhoto(Context context, String name, int width, int height, int color) throws Exception {
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        v.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        v.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/Camera");
        // The resolver insert goes to MediaStoreProvider, which must be registered first; the
        // returned URI is where the PNG bytes are written.
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            // PNG is lossless, so the quality of 100 has no effect.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The picker's grid of media store photos. */
    static GridView pickerGrid(MediaPickerActivity picker) {
        // The content frame's first child is the picker's root, and the grid is its third child,
        // so this depends on that layout order.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        return (GridView) root.getChildAt(2);
    }

    /**
     * Turned while a picker is on top: Android relaunches the editor with the retained instance, starts it and
     * delivers the result before onResume (Robolectric's recreate() resumes first, so that state is set here).
     */
    static void turn(ActivityController<?> controller) {
        // Pausing and stopping, then storing the result of retainNonConfigurationInstances in
        // mLastNonConfigurationInstances, makes the same instance behave as one relaunched with
        // retained state.
        controller.pause().stop();
        Object retained = ReflectionHelpers.callInstanceMethod(controller.get(), "retainNonConfigurationInstances");
        ReflectionHelpers.setField(controller.get(), "mLastNonConfigurationInstances", retained);
        // Restarting brings the editor back without resuming it, so a result delivered next
        // arrives before onResume.
        controller.restart();
    }

    /** Waits until the activity starts another one and returns its intent. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        // A one-slot array lets the lambda keep the intent; getNextStartedActivity removes each
        // intent it returns, so the one that ends the wait must be stored then.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
