package filterengine;

import filtertypes.FilterItem;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement written for this project, because the photo-filter library is not served. One app-wide
 * engine with one or two source pictures: applyFilter computes the filter from the unfiltered sources on
 * a worker thread and hands the results to the callback on the main thread.
 */
public class FilterManager {
    private static FilterManager instance;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Handler mainHandler;
    private Bitmap firstSource, secondSource, firstFiltered, secondFiltered;
    private FilterCallback callback;

    public static synchronized FilterManager getInstance() {
        if (instance == null) {
            instance = new FilterManager();
        }
        return instance;
    }

    /** Made ready once, by the Application: results are handed over on the main thread of its process. */
    public void init(Context context) {
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public void setFirstSource(Bitmap bitmap) {
        firstSource = bitmap;
        firstFiltered = bitmap;
    }

    public void setSecondSource(Bitmap bitmap) {
        secondSource = bitmap;
        secondFiltered = bitmap;
    }

    public Bitmap getFirstSource() {
        return firstSource;
    }

    public Bitmap getSecondSource() {
        return secondSource;
    }

    /** The last result for the first source (the source itself before any filter). */
    public Bitmap getFirstFiltered() {
        return firstFiltered;
    }

    public Bitmap getSecondFiltered() {
        return secondFiltered;
    }

    /** The callback that hears the next results; the last one set wins. */
    public void setCallback(FilterCallback callback) {
        this.callback = callback;
    }

    public void applyFilter(final FilterItem item) {
        final Bitmap first = firstSource, second = secondSource;
        if (callback != null) {
            callback.onFilterStarted();
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap firstResult = item.apply(first);
                final Bitmap secondResult = item.apply(second);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A result for a source replaced meanwhile is dropped.
                        if (first != firstSource || second != secondSource) {
                            return;
                        }
                        firstFiltered = firstResult;
                        secondFiltered = secondResult;
                        if (callback != null) {
                            callback.onImagesChanged(firstResult, secondResult);
                        }
                    }
                });
            }
        });
    }
}
