package mediapicker;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement written for this project, because the media-picker library is not served: the picker's
 * screen (opened by MediaPickerBuilder). A title bar over a grid of the device's images (MediaStore,
 * newest first); a tap answers RESULT_OK with that image's Uri in an ArrayList under "SELECTED_PHOTOS".
 * Its plain layout is built here, as this code stands outside the app's resources.
 */
public class MediaPickerActivity extends Activity {
    static final String EXTRA_THEME = "picker.theme", EXTRA_TITLE = "picker.title", EXTRA_SPAN = "picker.span",
            EXTRA_TOOLBAR_COLOR = "picker.toolbarColor";

    private final ArrayList<Uri> photos = new ArrayList<>();
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        final int span = getIntent().getIntExtra(EXTRA_SPAN, 4);
        float density = getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra(EXTRA_TITLE));
        title.setTextSize(20);
        title.setTextColor(Color.BLACK);
        title.setBackgroundColor(getIntent().getIntExtra(EXTRA_TOOLBAR_COLOR, Color.WHITE));
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setPadding((int) (16 * density), 0, 0, 0);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (56 * density)));
        TextView empty = new TextView(this);
        empty.setText("No photos");
        empty.setGravity(Gravity.CENTER);
        root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        GridView grid = new GridView(this);
        grid.setNumColumns(span);
        grid.setEmptyView(empty);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media._ID + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                photos.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
            }
            cursor.close();
        }
        final int cellSize = getResources().getDisplayMetrics().widthPixels / span;
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public Object getItem(int position) {
                return photos.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView cell = (ImageView) convertView;
                if (cell == null) {
                    cell = new ImageView(MediaPickerActivity.this);
                    cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                    cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    cell.setPadding(2, 2, 2, 2);
                }
                cell.setImageDrawable(null);
                loadThumbnail(cell, photos.get(position), cellSize);
                return cell;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<Uri> picked = new ArrayList<>();
                picked.add(photos.get(position));
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("SELECTED_PHOTOS", picked));
                finish();
            }
        });
    }

    /** Decodes a small copy off the main thread; a recycled cell that shows another photo meanwhile keeps it. */
    private void loadThumbnail(final ImageView cell, final Uri uri, final int size) {
        cell.setTag(uri);
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(uri, size);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri.equals(cell.getTag())) {
                            cell.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap decode(Uri uri, int size) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inJustDecodeBounds = false;
            options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / Math.max(1, size));
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        decoder.shutdownNow();
    }
}
