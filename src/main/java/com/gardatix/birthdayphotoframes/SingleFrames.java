/*
 * Fetches a list of frames from a web service, shows their thumbnails in a two-column grid, and
 * hands the chosen frame's image on for editing. onCreate sets up the banner ad and the views,
 * then calls loadFrames. When the response status is 1, loadFrames fills frameList with FrameItem
 * objects and builds a FrameAdapter over that same list. Tapping a row starts SingleFrameEdit with
 * the image. When launchMode is "1", it instead returns the image as this screen's result and
 * closes. The adapter also holds an unlock dialog and a two-step select dialog that records a
 * frame in FramePrefs.
 */
package com.gardatix.birthdayphotoframes;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.RetryPolicy;

import prefs.FramePrefs;

import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleFrames extends AppCompatActivity {
    /**
     * Filled by loadFrames and read by the adapter through the same object. It is a raw list, so
     * each element is cast to FrameItem when read.
     */
    ArrayList frameList = new ArrayList();
    TextView titleText;
    ImageView backButton;
    RecyclerView framesRecycler;
    ProgressBar progressBar;
    FrameAdapter adapter;
    /**
     * Set from the "key" extra in onCreate. "1" means the screen was opened to return a frame to
     * its caller instead of opening the editor.
     */
    public String launchMode = "0";
    /**
     * Holds the most recently created SingleFrames. The adapter calls setResult and finish on it
     * in return mode.
     */
    public static SingleFrames instance;

    private AdView adBannerView;

    public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {
        Context context;
        private FramePrefs prefs;
        ArrayList frames;
        /**
         * Stores the list reference it is given. Later additions to frameList appear after a
         * notifyDataSetChanged.
         */
        public FrameAdapter(Context context,  ArrayList frames) {
            this.context = context;
            this.frames = frames;
            prefs = new FramePrefs(context);
        }

        public FrameAdapter.FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Here we define what kind of UIs we are going to inflate (display)
            LayoutInflater inflater = LayoutInflater.from(context);
            View itemView = inflater.inflate(R.layout.single_frame_list_item, parent, false);

            // Here we return a new FrameViewHolder for the inflated item view
            return new FrameViewHolder(itemView);
        }

        // In this method we define what should the UI component do with the data
        @Override
        public void onBindViewHolder(FrameAdapter.FrameViewHolder holder, int position) {
            // Declared final so the click listener below can capture it. A tap therefore acts on
            // the item bound at this position.
            final FrameItem item = (FrameItem) frames.get(position);

            // Load thumbnail with Glide
            Glide.with(context).load(item.getThumbnail()).into(holder.imageView);

            // Lock and check icons are always hidden
            holder.lockIcon.setVisibility(View.GONE);
            holder.checkIcon.setVisibility(View.GONE);

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The branch is chosen by the icons' visibility at tap time. Binding sets both
                    // icons to GONE, so a tap on a freshly bound row reaches the last branch and
                    // opens the frame at once.
                    if (holder.lockIcon.getVisibility() == View.VISIBLE) {
                        showUnlockDialog(holder.getAdapterPosition());
                    } else if (holder.checkIcon.getVisibility() == View.VISIBLE) {
                        showSelectDialog(holder.getAdapterPosition());
                    } else {
                        // Return mode: the image goes back as the result of the activity held in
                        // instance, and SingleFrameEdit is not started from here.
                        if (launchMode.equals("1")) {
                            Intent intent = new Intent(SingleFrames.this, SingleFrameEdit.class);
                            intent.putExtra("image", item.getImage());
                            SingleFrames.instance.setResult(RESULT_OK, intent);
                            SingleFrames.instance.finish();
                        } else {
                            // Normal mode keeps this screen on the back stack beneath the editor.
                            Intent i = new Intent(SingleFrames.this, SingleFrameEdit.class);
                            i.putExtra("image", item.getImage());
                            startActivity(i);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return frames.size();
        }

        public class FrameViewHolder extends RecyclerView.ViewHolder {
            RoundedImageView imageView;
            private ImageView lockIcon;
            private ImageView checkIcon;
            private RelativeLayout container;

            public FrameViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.frameImageId);
                container = itemView.findViewById(R.id.frameContainerId);
                lockIcon = itemView.findViewById(R.id.lockIconId);
                checkIcon = itemView.findViewById(R.id.checkIconId);

            }
        }

        /**
         * Builds a dialog from unlock_dialog. The transparent window background lets the layout's
         * own shape show instead of the default dialog frame.
         */
        private void showUnlockDialog(int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.unlock_dialog, null);
            AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.setView(view);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView actionButton = view.findViewById(R.id.watchAdButtonId);
            TextView titleText = view.findViewById(R.id.dialogTitleId);
            TextView messageText = view.findViewById(R.id.dialogMessageId);
            ImageView previewImage = view.findViewById(R.id.dialogImageId);
            ImageView cancelButton = view.findViewById(R.id.closeButtonId);

            // The preview is a fixed drawable, not the frame at position.
            Glide.with(context).load(R.drawable.unlock_preview).into(previewImage);

            titleText.setText(getResources().getString(R.string.Daily__Limit__Achieved));
            actionButton.setText(getResources().getString(R.string.Watch_Ad));
            messageText.setText(getResources().getString(R.string.More__coming__Soon___Stay__Tuned));

            // The watch-ad button refreshes the grid, opens the select dialog for the same
            // position, then closes itself. position is the value captured when the row was
            // tapped.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyDataSetChanged();
                    showSelectDialog(position);
                    dialog.dismiss();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

        /**
         * The action button works in two steps, told apart by its label. The first tap shows the
         * full image and records the frame, and the second opens it.
         */
        private void showSelectDialog(int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.select_dialog, null);
            AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.setView(view);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView actionButton = view.findViewById(R.id.actionButtonId);
            TextView titleText = view.findViewById(R.id.selectTitleId);
            ImageView previewImage = view.findViewById(R.id.previewImageId);
            ImageView cancelButton = view.findViewById(R.id.closeButtonId);

            titleText.setText(getResources().getString(R.string.N_Select_Your_Style));
            actionButton.setText(getResources().getString(R.string.M_Enjoy_With_Us));

            // The preview starts with the thumbnail and is swapped for the full image on the first
            // tap.
            Glide.with(context).load(((FrameItem) frames.get(position)).thumbnail).into(previewImage);

            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Compares the label with the localized Proceed string. That only matches
                    // after the else branch below has set the label, so a fresh dialog always
                    // takes the else branch first.
                    if (actionButton.getText().toString().equals(getResources().getString(R.string.Proceed))) {
                        dialog.dismiss();
                        if (launchMode.equals("1")) {
                            Intent intent = new Intent(SingleFrames.this, SingleFrameEdit.class);
                            // Same return path as the row click, but the image is read from the
                            // field at position instead of a captured item.
                            intent.putExtra("image", ((FrameItem) frames.get(position)).image);
                            SingleFrames.instance.setResult(RESULT_OK, intent);
                            SingleFrames.instance.finish();
                        } else {
                            Intent intent = new Intent(context, SingleFrameEdit.class);
                            intent.putExtra("image", ((FrameItem) frames.get(position)).image);
                            context.startActivity(intent);
                        }
                    } else {
                        Glide.with(context).load(((FrameItem) frames.get(position)).image).into(previewImage);
                        // Stores "1" under "s_" plus the frame id. Frame id 7, for example, gives
                        // the key "s_7".
                        prefs.save("s_" + ((FrameItem) frames.get(position)).id, "1");
                        actionButton.setText(getResources().getString(R.string.Proceed));
                        // Rebinds every row so the grid reflects the stored selection.
                        notifyDataSetChanged();
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }


    /**
     * Computes the window width in dp for an adaptive banner. A screen 1080 px wide at density
     * 2.75 gives (int)(1080 / 2.75) = 392 dp, and the ad SDK picks a height for that width in the
     * current orientation.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private static androidx.core.view.WindowInsetsCompat applyPadding(View v, androidx.core.view.WindowInsetsCompat insets) {
        androidx.core.graphics.Insets systemBars = insets.getInsets(androidx.core.view.WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        // The size must be set on the AdView before loadAd is called.
        adBannerView.setAdSize(adSize);

        adBannerView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }
        });

        adBannerView.loadAd(adRequest);
    }


    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * The order of setup matters: instance and launchMode first, then the banner, then the views,
     * and loadFrames last.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_frames_layout);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_layout), SingleFrames::applyPadding);

        // Set before any adapter exists, so the return path always has an activity to finish.
        instance = this;
        // Without the extra, launchMode stays "0" and taps open the editor.
        if (getIntent().getStringExtra("key") != null) {
            launchMode = getIntent().getStringExtra("key");
        }

        LinearLayout adViewContainer = findViewById(R.id.adViewId);

        // The AdView is created in code so its unit id and adaptive size can be set before
        // loading. The unit id is set here, ahead of loadBannerAd.
        adBannerView = new AdView(this);
        adBannerView.setAdUnitId(getString(R.string.ad_unit_id));

        // Add the new AdView to the container.
        adViewContainer.addView(adBannerView);

        // Start loading the ad.
        loadBannerAd();

        framesRecycler = findViewById(R.id.framesListId);
        backButton = findViewById(R.id.backButtonId);
        titleText = findViewById(R.id.titleId);
        progressBar = findViewById(R.id.progressBarId);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The on-screen back arrow behaves exactly like the system Back action.
                onBackPressed();
            }
        });
        titleText.setText(getResources().getString(R.string.O_Choose_Your_Metal_Choice));

        // Tells RecyclerView that its own size does not depend on adapter contents, so item
        // changes do not force a re-measure of the list view.
        framesRecycler.setHasFixedSize(true);
        // Two frames per row.
        framesRecycler.setLayoutManager(new GridLayoutManager(SingleFrames.this, 2));

        // Runs last because its callbacks use progressBar and framesRecycler, which are looked up
        // above.
        loadFrames();
    }

    /**
     * Fetches the frame list and builds the adapter. The list is cleared first so a repeated call
     * does not duplicate entries. The expected body is
     * {"status":1,"result":[{"id":..,"image":..,"thumbnail_image":..}]}. Any other status, a bad
     * body or a network failure stops the progress bar and sets no adapter.
     */
    public void loadFrames() {
        frameList.clear();
        // A new queue is created on each call, using the HTTP stack supplied by Global.
        RequestQueue queue = Volley.newRequestQueue(SingleFrames.this, Global.httpStack());
        String url = "https://appserver.example/birthdayframes/api/app_portrait_frames";
        Request loadFramesRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // The inner try covers missing or mistyped fields in a parsed body, and the
                    // outer try covers a body that is not a JSON object. Both hide the progress
                    // bar and show the same toast.
                    try {

                        int status = jsonObject.getInt("status");
                        // Any status other than 1 hides the progress bar and leaves the grid
                        // without an adapter, with no message to the user.
                        if (status == 1) {
                            progressBar.setVisibility(View.GONE);
                            JSONArray inArray = jsonObject.getJSONArray("result");
                            for (int i = 0; i < inArray.length(); i++) {
                                JSONObject item = inArray.getJSONObject(i);
                                // Each result entry becomes a FrameItem of id, full image and
                                // thumbnail. One bad entry jumps to the catch, so no adapter is
                                // set even for the entries already added.
                                frameList.add(new FrameItem(item.getInt("id"), item.getString("image"), item.getString("thumbnail_image")));
                            }
                            // The adapter is created only after the loop, so it starts with the
                            // complete list.
                            adapter = new FrameAdapter(SingleFrames.this, frameList);
                            framesRecycler.setAdapter(adapter);
                        } else {
                            progressBar.setVisibility(View.GONE);
                        }
                    } catch (Exception exception) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(SingleFrames.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                        exception.printStackTrace();
                    }
                } catch (Exception e) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(SingleFrames.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures, including the final one after retries run out, end here.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(SingleFrames.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
            }
        });
        // Each attempt may wait up to 50000 ms. Volley calls retry after a failed attempt, and
        // once the counter passes 10 the error is rethrown. A request therefore gets one attempt
        // plus at most 10 retries before onErrorResponse runs.
        loadFramesRequest.setRetryPolicy(new RetryPolicy() {
            private int retries;

            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return retries;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                if (++retries > 10) {
                    throw error;
                }
            }
        });

        queue.add(loadFramesRequest);
        // Clears the new queue's cache right after the request is queued.
        queue.getCache().clear();
    }
}
