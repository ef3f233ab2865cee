/*
 * Shows saved pictures in a grid and opens a tapped one full screen. A fresh ImagesAdapter is
 * built each time the fragment is created or resumed. Its constructor scans the folder, replaces
 * the static images list with absolute paths and sets the empty text, and the grid then reads from
 * that list. Picasso loads each cell from its file, and a click launches FullScreenActivity with
 * the path.
 */
package com.gardatix.birthdayphotoframes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * The third tab of FilesScreen, like its siblings: grid of every file in Pictures/Birthday Wallpapers
 * (where WallpaperEdit saves). A tap opens FullScreenActivity with that file's path and key "0".
 */
public class ImagesFragment extends Fragment {
    GridView gridView;
    ImagesAdapter adapter;
    TextView emptyView;

    /**
     * Static, and replaced by each ImagesAdapter constructor.
     */
    public static ArrayList images;

    /**
     * Builds a new adapter, which rescans the folder, so files saved since the last scan appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        adapter = new ImagesAdapter();
        adapter.notifyDataSetChanged();
        gridView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(LayoutRes.fragment_saved, container, false);

        gridView = rootView.findViewById(ViewIdRes.gridViewId);
        emptyView = rootView.findViewById(ViewIdRes.noImagesTextId);

        // The constructor reads emptyView, so this has to come after the findViewById calls above
        // or it would throw a NullPointerException.
        adapter = new ImagesAdapter();
        adapter.notifyDataSetChanged();
        gridView.setAdapter(adapter);

        // Reads the static list the constructor has just filled; the constructor has already made
        // the same visibility choice and, when the list is empty, set the text.
        if (images.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        return rootView;
    }

    class ImagesAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        ImagesAdapter() {
            // getActivity must return non-null here, so an adapter can only be built while the
            // fragment is attached.
            inflater = (LayoutInflater) ImagesFragment.this.getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A new list on every construction; getCount and getView read the static field, so any
            // older adapter also sees the new contents.
            images = new ArrayList();

            // Path is the external storage root, then the Pictures directory name, then the folder
            // name.
            File dir = new File(Environment.getExternalStorageDirectory()
                    + File.separator + Environment.DIRECTORY_PICTURES
                    + File.separator + "Birthday Wallpapers");

            // A missing folder, or listFiles returning null, leaves the list empty. Otherwise
            // every entry, subfolders included, is added in the order listFiles gives.
            if (dir.isDirectory()) {
                File[] listFile = dir.listFiles();
                if (listFile != null) {
                    for (File file : listFile) {
                        images.add(file.getAbsolutePath());
                    }
                }
            }

            if (images.size() == 0) {
                emptyView.setText(ImagesFragment.this.getResources().getString(StringIds.noImages));
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }

        public int getCount() {
            return images.size();
        }

        public Object getItem(int position) {
            // Returns the position itself, not the path; the path is read from images directly.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A holder is created on every call but kept only when a row is newly inflated;
            // recycled rows use the holder stored in their tag.
            ViewHolder holder = new ViewHolder();

            if (convertView == null) {
                convertView = inflater.inflate(LayoutRes.item_image, parent, false);
                holder.image = convertView.findViewById(ViewIdRes.imageViewId);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            File imgFile = new File((String) images.get(position));
            // Picasso loads the file into the row's image view, recycled or new.
            Picasso.with(ImagesFragment.this.getActivity()).load(imgFile).into(holder.image);

            // The listener is set again on each bind, so a recycled row opens the file for its
            // current position.
            convertView.setOnClickListener(view -> openFullScreen(position, view));

            return convertView;
        }

        private void openFullScreen(int position, View view) {
            // Passes the absolute path from the list together with key "0".
            startActivity(new Intent(ImagesFragment.this
                    .getActivity(), FullScreenActivity.class)
                    .putExtra("image", (String) images.get(position)).putExtra("key", "0"));
        }

        class ViewHolder {
            RoundedImageView image;
        }
    }
}
