package filterengine;

import android.graphics.Bitmap;

/**
 * Replacement written for this project, because the photo-filter library is not served: what an editor
 * hears from FilterManager, on the main thread.
 */
public interface FilterCallback {
    /** A filter starts (called from applyFilter, before the work). */
    void onFilterStarted();

    /** The filtered first and second source (null where that source is not set). */
    void onImagesChanged(Bitmap firstBitmap, Bitmap secondBitmap);
}
