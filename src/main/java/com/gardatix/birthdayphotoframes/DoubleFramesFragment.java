/*
 * Shows saved double-frame images from a fixed folder under the shared Pictures directory in a
 * grid, with a text view shown when the folder is empty. Each FramesAdapter construction rescans
 * the folder into the static images list, so onCreateView and every onResume rebuild the list and
 * install a fresh adapter. Tapping a cell opens FullScreenActivity with that file's path and key
 * "0". emptyView must be bound before any adapter is built, because the adapter constructor writes
 * to it.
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

public class DoubleFramesFragment extends Fragment {
    GridView gridView;
    FramesAdapter adapter;
    TextView emptyView;

    /**
     * A raw list of absolute path strings. Every FramesAdapter constructor replaces it, and it is
     * shared by all instances of this fragment.
     */
    public static ArrayList images;

    @Override
    public void onResume() {
        super.onResume();
        // Rescanning on resume picks up images that were saved or deleted while the fragment was
        // in the background.
        adapter = new FramesAdapter();
        adapter.notifyDataSetChanged();
        gridView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(LayoutRes.fragment_mine, container, false);

        gridView = rootView.findViewById(ViewIdRes.gridViewId);
        emptyView = rootView.findViewById(ViewIdRes.noImagesTextId);

        // Must come after the findViewById calls, since the constructor sets the text and
        // visibility of emptyView.
        adapter = new FramesAdapter();
        adapter.notifyDataSetChanged();
        gridView.setAdapter(adapter);

        // images was just filled by the adapter constructor above, so this repeats that
        // constructor's visibility decision.
        if (images.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        return rootView;
    }

    class FramesAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        FramesAdapter() {
            inflater = (LayoutInflater) DoubleFramesFragment.this.getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Reset before scanning so that paths from a previous scan do not remain.
            images = new ArrayList();

            File dir = new File(Environment.getExternalStorageDirectory()
                    + File.separator + Environment.DIRECTORY_PICTURES
                    + File.separator + "Birthday Double Frames");

            // isDirectory is false when the folder does not exist, which leaves the list empty.
            // listFiles can still return null on an I/O error, hence the second check.
            if (dir.isDirectory()) {
                File[] listFile = dir.listFiles();
                if (listFile != null) {
                    // Every entry in the folder is added, with no filter on extension or on
                    // subfolders, in whatever order listFiles returns.
                    for (File file : listFile) {
                        images.add(file.getAbsolutePath());
                    }
                }
            }

            if (images.size() == 0) {
                emptyView.setText(DoubleFramesFragment.this.getResources().getString(StringIds.noImages));
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }

        public int getCount() {
            return images.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // This fresh holder is thrown away whenever a recycled view supplies its own tagged
            // holder.
            ViewHolder holder = new ViewHolder();

            if (convertView == null) {
                convertView = inflater.inflate(LayoutRes.item_image, parent, false);
                holder.image = convertView.findViewById(ViewIdRes.imageViewId);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Picasso loads the file asynchronously into the image view of this possibly recycled
            // cell.
            File imgFile = new File((String) images.get(position));
            Picasso.with(DoubleFramesFragment.this.getActivity()).load(imgFile).into(holder.image);

            // The listener is replaced on every bind, so a recycled cell opens the path of its
            // current position.
            convertView.setOnClickListener(view -> openFullScreen(position, view));

            return convertView;
        }

        private void openFullScreen(int position, View view) {
            startActivity(new Intent(DoubleFramesFragment.this
                    .getActivity(), FullScreenActivity.class)
                    .putExtra("image", (String) images.get(position)).putExtra("key", "0"));
        }

        class ViewHolder {
            RoundedImageView image;
        }
    }
}
