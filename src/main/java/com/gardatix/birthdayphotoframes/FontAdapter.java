/*
 * Builds square "Aa" preview cells, one for each font asset path listed in a string array
 * resource. getView loads a Typeface from assets for the position and styles a plain TextView with
 * it, whether new or recycled. The last view and typeface it built are kept in public fields.
 */
package com.gardatix.birthdayphotoframes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public final class FontAdapter extends BaseAdapter {

    Context context;
    /**
     * Static, so each new FontAdapter replaces the array that every instance and any other reader
     * sees.
     */
    public static String[] fontPaths;

    /**
     * Both hold whatever the most recent getView call produced, not a chosen item.
     */
    public TextView previewView;
    public Typeface currentTypeface;

    public FontAdapter(Context context) {
        this.context = context;

        fontPaths = context.getResources().getStringArray(AttrIds.fonts);
    }

    @Override
    public final int getCount() {
        return fontPaths.length;
    }

    @Override
    public final Object getItem(int i) {
        return null;
    }

    @Override
    public final long getItemId(int i) {
        return 0L;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        // A recycled TextView is reused as it is; all the styling below is reapplied, so nothing
        // from its previous position carries over.
        if (convertView == null) {
            previewView = new TextView(this.context);
        } else {
            previewView = (TextView) convertView;
        }

        // The typeface is loaded from its asset path on every bind; a path that is not found in
        // assets makes createFromAsset throw.
        currentTypeface = Typeface.createFromAsset(context.getAssets(), fontPaths[position]);
        previewView.setTypeface(currentTypeface);
        previewView.setText("Aa");

        previewView.setPadding(3, 3, 3, 3);
        previewView.setTextColor(Color.BLACK);
        previewView.setBackgroundColor(Color.WHITE);
        previewView.setGravity(Gravity.CENTER);
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the text is 24sp, while the width and height
        // below are in pixels.
        previewView.setTextSize(2, 24.0f);
        previewView.setWidth(100);
        previewView.setHeight(100);

        return previewView;
    }
}
