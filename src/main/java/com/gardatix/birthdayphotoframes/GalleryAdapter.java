/*
 * Feeds a Gallery with one TextView per registered filter, showing the filter's name above a small
 * preview picture. Previews are made on the first getView call. A hue-and-brightness swatch is
 * generated once, every filter is applied to it, and the results go into a static array. All
 * adapter instances share that array, so later adapters reuse the previews without computing them
 * again.
 */
package com.gardatix.birthdayphotoframes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import filterengine.FilterRegistry;

/**
 * Items of the editors' filter Gallery: item i previews filter i of FilterRegistry.filters (its name under
 * the filter applied to a colour sample), so a gallery position indexes that list.
 */
public final class GalleryAdapter extends BaseAdapter {
    /**
     * Built on first use and shared by every instance; its length is the filter count at the
     * moment it is built.
     */
    private static Bitmap[] previews;
    private final Context context;

    public GalleryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return FilterRegistry.filters.size();
    }

    @Override
    public Object getItem(int i) {
        return FilterRegistry.filters.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView itemView = (TextView) convertView;
        if (itemView == null) {
            // Width of 72 dp in pixels, e.g. 144 px at density 2.0; the height wraps the text and
            // the drawable above it.
            int size = (int) (72 * context.getResources().getDisplayMetrics().density);
            itemView = new TextView(context);
            itemView.setLayoutParams(new Gallery.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT));
            itemView.setGravity(Gravity.CENTER);
            itemView.setTextColor(Color.BLACK);
        }
        itemView.setText(FilterRegistry.filters.get(position).name);
        itemView.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(context.getResources(), preview(position)), null, null);
        return itemView;
    }

    /** The colour sample (hues across, light to dark down) under filter i, made once. */
    private Bitmap preview(int i) {
        if (previews == null) {
            // Swatch side of 56 dp in pixels, e.g. 112 px at density 2.0.
            int size = (int) (56 * context.getResources().getDisplayMetrics().density);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Hue runs from 0 to just under 360 left to right, and value falls from 1.0 to
                    // just above 0.3 top to bottom, at a fixed saturation of 0.8.
                    pixels[y * size + x] = Color.HSVToColor(new float[]{360f * x / size, 0.8f, 1f - 0.7f * y / size});
                }
            }
            Bitmap sample = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
            previews = new Bitmap[getCount()];
            for (int f = 0; f < previews.length; f++) {
                previews[f] = FilterRegistry.filters.get(f).apply(sample);
            }
        }
        return previews[i];
    }
}
