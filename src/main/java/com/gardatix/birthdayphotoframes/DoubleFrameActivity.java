/*
 * Lists double frames fetched from a backend and opens the chosen one in DoubleFrameEdit. onCreate
 * lays out the views, attaches an adaptive banner ad and calls loadFrames, which GETs a JSON list
 * with Volley, fills frames with FrameItem entries and binds a one-column FrameAdapter. The
 * adapter shows each thumbnail; a tap on a row either opens the editor or, when a lock or unlock
 * icon is visible, goes through premium and unlock dialogs that record the unlock in FramePrefs.
 * The mode extra decides how a frame is opened: with "1" the image is returned through setResult
 * and the screen finishes, and with any other value the editor is started as a new screen.
 */
package com.gardatix.birthdayphotoframes;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.bumptech.glide.Glide;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import prefs.FramePrefs;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoubleFrameActivity extends AppCompatActivity {
    /**
     * Static reference to the most recently created instance; the adapter's click handlers call
     * setResult and finish through it, so they act on whichever instance last ran onCreate.
     */
    public static DoubleFrameActivity instance;
    private AdView adView;
    private FramePrefs prefs;
    private ImageView backButton;
    private ProgressBar progressBar;
    private TextView titleText;
    private TextView emptyText;
    private RecyclerView recyclerView;
    private FrameAdapter adapter;
    /**
     * Untyped list of FrameItem. The adapter is given this same reference, so the list that
     * loadFrames clears and refills is the one the adapter reads.
     */
    public ArrayList frames = new ArrayList();
    /**
     * Stays "0" unless the launching intent carries a "key" extra; only the value "1" changes how
     * a chosen frame is opened.
     */
    public String mode = "0";

    private AdSize buildAdSize() {
        Display display = DoubleFrameActivity.this.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The adaptive banner takes its width in dp, so pixels are divided by density; for
        // example, 1080 px at density 2.75 gives 392.7, which the cast truncates to 392.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Pads the view by the system bar insets so its content keeps clear of the status and
     * navigation bars, and returns the insets unchanged.
     */
    private static WindowInsetsCompat applyWindowInsets(final View view, WindowInsetsCompat insets) {
            Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());

            view.setPadding(systemBarInsets.left, systemBarInsets.top, systemBarInsets.right, systemBarInsets.bottom);

        return insets;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping happens before the activity uses the context, so resources such as the title
        // strings are looked up through the wrapped context.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_double_frame);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.login), (v, insets) -> {
            return applyWindowInsets(v, insets);
        });
        // Set before any adapter exists, because the adapter's click handlers reach the activity
        // through instance.
        instance = this;
        prefs = new FramePrefs(DoubleFrameActivity.this);

        if (getIntent().getStringExtra("key") != null) {
            mode = getIntent().getStringExtra("key");
        }

        backButton = (ImageView) findViewById(R.id.backButtonId);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        titleText = (TextView) findViewById(R.id.titleText);
        emptyText = (TextView) findViewById(R.id.emptyText);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        titleText.setText(getResources().getString(R.string.title_double_frames));


        LinearLayout adContainerView = findViewById(R.id.adViewId);

        // The banner is built in code and placed in the adViewId container; its size is set in
        // loadBannerAd before loadAd, which the AdView requires.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));

        adContainerView.addView(adView);
        loadBannerAd();


        loadFrames();


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = buildAdSize();

        adView.setAdSize(adSize);

        // A load failure is only passed to the superclass, so the container stays empty without
        // any message.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }
        });

        adView.loadAd(adRequest);
    }

    public void loadFrames() {
        // The spinner is shown here; the success path, the two error catches and the error
        // listener each hide it again.
        progressBar.setVisibility(View.VISIBLE);
        // A new request queue is built on each call, using the HTTP stack from Global.
        RequestQueue queue = Volley.newRequestQueue(this, Global.httpStack());
        // Cleared before the request goes out, so a reload does not append to earlier results.
        frames.clear();

        String url = "https://backend.example/birthdayframes/api/app_landscape_frames".replace(" ", "%20");


        Request request = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            try {

                                // Only status 1 counts as success; any other value shows the empty
                                // text. A missing status key throws and lands in the inner catch.
                                if (jsonObject.getInt("status") == 1) {

                                    progressBar.setVisibility(View.GONE);

                                    JSONArray inArray = jsonObject.getJSONArray("result");

                                    for (int i = 0; i < inArray.length(); i++) {
                                        JSONObject item = inArray.getJSONObject(i);

                                        // Each result element must have id, image and
                                        // thumbnail_image. A missing key throws into the inner
                                        // catch, which leaves the entries added so far in frames
                                        // but binds no adapter.
                                        frames.add(new FrameItem(item.getInt("id"), item.getString("image"), item.getString("thumbnail_image")));
                                    }

                                    if (frames.size() == 0) {
                                        emptyText.setVisibility(View.VISIBLE);
                                    } else {
                                        emptyText.setVisibility(View.GONE);
                                    }

                                    recyclerView.setHasFixedSize(true);
                                    // A span count of 1 puts one frame in each row.
                                    GridLayoutManager manager = new GridLayoutManager(DoubleFrameActivity.this, 1);
                                    recyclerView.setLayoutManager(manager);

                                    adapter = new DoubleFrameActivity.FrameAdapter(DoubleFrameActivity.this, frames);
                                    recyclerView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();


                                } else {
                                    emptyText.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                // Field-level JSON errors hide both the spinner and the empty text
                                // and show a toast instead.
                                progressBar.setVisibility(View.GONE);
                                emptyText.setVisibility(View.GONE);
                                Toast.makeText(DoubleFrameActivity.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }


                        } catch (Exception e) {
                            // Reached when the response body is not a JSON object at all.
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(DoubleFrameActivity.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // After the retries run out, a network failure only hides the spinner;
                        // neither the empty text nor a message is shown.
                        progressBar.setVisibility(View.GONE);
                    }
                }
        );

        // 50 s timeout, 10 retries
        request.setRetryPolicy(new RetryPolicy() {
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
                // The pre-increment lets retries 1 to 10 through and throws on the 11th call, so
                // there are at most 11 attempts, each with the same 50000 ms timeout and no growth
                // between them.
                if (++retries > 10) {
                    throw error;
                }
            }
        });
        // Queue the request, then clear the queue's cache.
        queue.add(request);
        queue.getCache().clear();


    }

    /**
     * Binds FrameItem thumbnails to item_frame rows and owns the premium and unlock dialogs.
     * context is the activity that created the adapter, and the adapter keeps its own FramePrefs
     * for writing unlock flags.
     */
    public class FrameAdapter extends RecyclerView.Adapter {
        private ArrayList frames;
        private FramePrefs prefs;
        Context context;


        public class FrameViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView, lockIcon, unlockIcon;
            private RelativeLayout container;


            public FrameViewHolder(View itemView) {
                super(itemView);

                imageView = (ImageView) itemView.findViewById(R.id.imageview);
                container = (RelativeLayout) itemView.findViewById(R.id.container);
                lockIcon = (ImageView) itemView.findViewById(R.id.lock);
                unlockIcon = (ImageView) itemView.findViewById(R.id.unlock);


            }
        }

        /**
         * The button has two states told apart by its text. The first tap loads the full image
         * into the thumbnail, stores "double_<id>" with the value "1" (for example "double_12" for
         * id 12) and relabels the button to apply_frame; the next tap matches that label and opens
         * the frame.
         */
        private void showUnlockDialog(int position) {
            View dialogView = LayoutInflater.from(context).inflate(LayoutRes.dialog_unlock, null);
            AlertDialog checkDialog = new AlertDialog.Builder(context).create();
            checkDialog.setView(dialogView);
            checkDialog.setCancelable(true);
            checkDialog.setCanceledOnTouchOutside(true);
            checkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));



            // These views come from the dialog layout, so this titleText is local and not the
            // activity's title field.
            TextView watchAdButton = (TextView) dialogView.findViewById(R.id.watchAdButton);
            TextView titleText = (TextView) dialogView.findViewById(R.id.unlockTitleText);
            ImageView thumbnail = (ImageView) dialogView.findViewById(R.id.thumbnail);
            ImageView closeIcon = (ImageView) dialogView.findViewById(R.id.closeIcon);


            titleText.setText(getResources().getString(R.string.unlock_title));
            watchAdButton.setText(getResources().getString(R.string.unlock_button));
            // The dialog first previews the small thumbnail; the full image replaces it only after
            // the first button tap.
            Glide.with(context).load(((FrameItem) frames.get(position)).thumbnail).into(thumbnail);



            watchAdButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Once unlocked, the button opens the frame in the editor.
                    if (watchAdButton.getText().toString().equals(getResources().getString(R.string.apply_frame))) {
                        checkDialog.dismiss();
                        // mode "1" returns the image to the caller and finishes; any other mode
                        // starts the editor from the adapter's context.
                        if (mode.equals("1")) {
                            Intent intent = new Intent(DoubleFrameActivity.this, DoubleFrameEdit.class);
                            intent.putExtra("image", ((FrameItem) frames.get(position)).image);
                            // The caller receives the full image path in "image".
                            instance.setResult(RESULT_OK, intent);
                            instance.finish();
                        } else {
                            Intent i = new Intent(context, DoubleFrameEdit.class);
                            i.putExtra("image", ((FrameItem) frames.get(position)).image);
                            context.startActivity(i);
                        }
                    } else {
                        Glide.with(context).load(((FrameItem) frames.get(position)).image).into(thumbnail);

                        prefs.save("double_" + ((FrameItem) frames.get(position)).id, "1");
                        watchAdButton.setText(getResources().getString(R.string.apply_frame));
                        // Redraws every row after the unlock has been saved.
                        notifyDataSetChanged();
                    }

                }
            });

            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkDialog.dismiss();
                }
            });
            checkDialog.show();
        }

        /**
         * Leads only to the unlock dialog for the same position: the button refreshes the list,
         * opens showUnlockDialog and then dismisses this dialog; the close icon just dismisses it.
         */
        private void showPremiumDialog(int position) {
            View dialogView = LayoutInflater.from(context).inflate(LayoutRes.dialog_premium, null);
            AlertDialog checkDialog = new AlertDialog.Builder(context).create();
            checkDialog.setView(dialogView);
            checkDialog.setCancelable(true);
            checkDialog.setCanceledOnTouchOutside(true);
            checkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView premiumButton = (TextView) dialogView.findViewById(R.id.premiumButton);
            TextView titleText = (TextView) dialogView.findViewById(R.id.premiumTitleText);
            TextView contentText = (TextView) dialogView.findViewById(R.id.contentText);
            ImageView closeIcon = (ImageView) dialogView.findViewById(R.id.closeIcon);
            ImageView img = (ImageView) dialogView.findViewById(R.id.img);

            // Glide is given a drawable resource id here instead of a URL.
            Glide.with(context).load(DrawableIds.premiumImage).into(img);

            titleText.setText(getResources().getString(R.string.premium_title));
            premiumButton.setText(getResources().getString(R.string.premium_button));
            contentText.setText(getResources().getString(R.string.premium_message));



            premiumButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyDataSetChanged();
                    showUnlockDialog(position);
                    checkDialog.dismiss();
                }
            });

            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkDialog.dismiss();
                }
            });
            checkDialog.show();
        }

        @Override
        public int getItemCount() {
            // The row count follows the shared frames list, so it changes as soon as loadFrames
            // clears or refills it.
            return frames.size();
        }


        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row view itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutRes.item_frame, parent, false);
            return new FrameViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindFrame((FrameViewHolder) holder, position);
        }

        /**
         * position is fixed at bind time. The click handlers re-read holder.getAdapterPosition() for the dialogs
         * instead.
         */
        public void bindFrame(final FrameViewHolder holder, final int position) {
            // item is captured at bind time, and the direct-open branch below uses it, not the
            // row's current position.
            final FrameItem item = (FrameItem) frames.get(position);

            Glide.with(context).load(item.thumbnail).into(holder.imageView);

            // Both icons are hidden on every bind and nothing in this method shows them again, so
            // a tap on a freshly bound row takes the direct-open branch.
            holder.lockIcon.setVisibility(View.GONE);
            holder.unlockIcon.setVisibility(View.GONE);


            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //For clicking the item
                    if (holder.lockIcon.getVisibility() == View.VISIBLE) {
                        showPremiumDialog(holder.getAdapterPosition());
                    } else if (holder.unlockIcon.getVisibility() == View.VISIBLE) {
                        showUnlockDialog(holder.getAdapterPosition());
                    } else {
                        if (mode.equals("1")) {
                            Intent intent = new Intent(DoubleFrameActivity.this, DoubleFrameEdit.class);
                            intent.putExtra("image", item.image);
                            instance.setResult(RESULT_OK, intent);
                            instance.finish();
                        } else {
                            startActivity(new Intent(DoubleFrameActivity.this, DoubleFrameEdit.class).putExtra("image", item.image));
                        }
                    }


                }
            });


        }

        /**
         * Keeps the caller's list reference rather than a copy, so later changes to the activity's
         * frames are seen by getItemCount and bindFrame.
         */
        public FrameAdapter(Context context, ArrayList frames) {
            this.frames = frames;
            this.context = context;
            prefs = new FramePrefs(context);
        }
    }
}
