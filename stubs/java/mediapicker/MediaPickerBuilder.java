package mediapicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Replacement written for this project, because the media-picker library is not served. Only the members
 * the editors call. startForResult opens MediaPickerActivity over the device's images; it answers
 * RESULT_OK with an ArrayList<Uri> under "SELECTED_PHOTOS". The theme, the title, the toolbar colour and
 * the photo grid's span count are used; a tap picks one photo, so the other settings (mode, earlier picks,
 * counts, sizes, camera, folders, media kinds, multi-select) change nothing and are only accepted.
 */
public class MediaPickerBuilder {
    private final Intent intent = new Intent();

    public static MediaPickerBuilder newInstance() {
        return new MediaPickerBuilder();
    }

    public MediaPickerBuilder setMode(int mode) {
        return this;
    }

    public MediaPickerBuilder setSelectedUris(ArrayList<Uri> uris) {
        return this;
    }

    public MediaPickerBuilder setTheme(int theme) {
        intent.putExtra(MediaPickerActivity.EXTRA_THEME, theme);
        return this;
    }

    public MediaPickerBuilder setTitle(String title) {
        intent.putExtra(MediaPickerActivity.EXTRA_TITLE, title);
        return this;
    }

    public MediaPickerBuilder setMaxCount(int count) {
        return this;
    }

    public MediaPickerBuilder setMaxSize(int size) {
        return this;
    }

    public MediaPickerBuilder setSpanCount(PickerSpan span, int count) {
        if (span == PickerSpan.DETAIL_SPAN) {
            intent.putExtra(MediaPickerActivity.EXTRA_SPAN, count);
        }
        return this;
    }

    public MediaPickerBuilder setCameraEnabled(boolean enabled) {
        return this;
    }

    public MediaPickerBuilder setFolderEnabled(boolean enabled) {
        return this;
    }

    public MediaPickerBuilder setVideoEnabled(boolean enabled) {
        return this;
    }

    public MediaPickerBuilder setGifEnabled(boolean enabled) {
        return this;
    }

    public MediaPickerBuilder setImageEnabled(boolean enabled) {
        return this;
    }

    public MediaPickerBuilder setMultiSelect(boolean multiSelect) {
        return this;
    }

    public MediaPickerBuilder setToolbarColor(int color) {
        intent.putExtra(MediaPickerActivity.EXTRA_TOOLBAR_COLOR, color);
        return this;
    }

    public void startForResult(Activity activity, int requestCode) {
        intent.setClass(activity, MediaPickerActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
}
