/*
 * Supplies a grid or list with circular colour swatches, one for each string in a colour array
 * resource. getView parses the entry at the given position with Color.parseColor. It applies that
 * colour both as a colour filter and as an image tint on a recycled or newly inflated item view.
 */
package com.gardatix.birthdayphotoframes;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ColorAdapter extends BaseAdapter {
    private Context context;
    public String[] colors;

    public ColorAdapter(Context context) {
        this.context = context;
        // Each entry must be a string that Color.parseColor accepts, such as "#RRGGBB"; any other
        // value makes getView throw IllegalArgumentException.
        colors = context.getResources().getStringArray(AttrIds.colors);
    }

    public final int getCount() {
        return colors.length;
    }

    /**
     * Returns the position itself, not the colour; the colour string is available through the
     * public colors array.
     */
    public final Object getItem(int i) {
        return Integer.valueOf(i);
    }

    public final long getItemId(int i) {
        return (long) i;
    }

    public final View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflated with no parent, so layout parameters declared on the root of item_color are
            // not applied.
            view = LayoutInflater.from(this.context).inflate(LayoutRes.item_color, null);
        }
        CircleImageView imageView = view.findViewById(ViewIdRes.colorImageId);
        imageView.setColorFilter(Color.parseColor(colors[i]));
        imageView.setImageTintList(ColorStateList.valueOf(Color.parseColor(colors[i])));
        return view;
    }
}
