/*
 * Fetches a list of wallpapers as JSON from a remote endpoint with Volley, shows them in a
 * two-column grid loaded with Glide, and shows an adaptive banner ad. onCreate binds views, reads
 * the optional "key" extra, loads the ad and starts the request. The response handler fills the
 * wallpapers list and only then creates WallpaperAdapter. When the key is "1", a tapped item
 * returns its image URL as the activity result and finishes; any other key opens WallpaperEdit. A
 * window insets listener pads the main layout so content clears the system bars.
 */
package com.gardatix.birthdayphotoframes;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Wallpaper extends AppCompatActivity {

    /**
     * Stays "0" unless the launching intent carries a "key" extra; it is passed to the adapter as
     * its pick mode.
     */
    public String extraKey = "0";
    private ImageView backButton;
    private TextView titleView;
    private TextView emptyView;
    private AdView adView;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    public Wallpaper.WallpaperAdapter adapter;
    /**
     * Set to this in onCreate; the adapter uses it to set the result and finish.
     */
    public Wallpaper wallpaperActivity;
    /**
     * A raw list of WallpaperItem objects. Each successful response appends to it, and nothing in
     * this class clears it.
     */
    private ArrayList wallpapers = new ArrayList();

    /**
     * Converts the screen width from pixels to dp for the adaptive banner; for example, 1080 px at
     * density 2.625 gives 411 dp, and the ads SDK picks the banner height for that width in the
     * current orientation.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The cast truncates the fraction, so the width never exceeds the screen.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadWallpapers() {

        progressBar.setVisibility(View.VISIBLE);

        // A new queue is built on each call, using the HTTP stack returned by Global.httpStack().
        RequestQueue requestQueue = Volley.newRequestQueue(this, Global.httpStack());

        String url = "http://api.example/photoapp/api/app_new_year_wallpapers";

        Request request = new StringRequest(Request.Method.GET, url,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }

                    public void handleResponse(String response) {

                        try {

                            // The outer catch handles a body that is not valid JSON; the inner one
                            // handles a missing status, result or item field.
                            JSONObject jsonObject = new JSONObject(response);

                            try {

                                // Only status 1 fills the grid; any other status hides the
                                // progress bar and shows no message.
                                if (jsonObject.getInt("status") == 1) {

                                    progressBar.setVisibility(View.GONE);

                                    JSONArray inArray = jsonObject.getJSONArray("result");

                                    // Each element must have id, image and thumbnail_image. A
                                    // missing field throws JSONException, which keeps the items
                                    // already added but never sets an adapter.
                                    for (int i = 0; i < inArray.length(); i++) {

                                        JSONObject item = inArray.getJSONObject(i);
                                        WallpaperItem wallpaper = new WallpaperItem();

                                        wallpaper.id = item.getInt("id");
                                        wallpaper.image = item.getString("image");
                                        wallpaper.thumbnailImage = item.getString("thumbnail_image");

                                        wallpapers.add(wallpaper);
                                    }

                                    if (wallpapers.size() == 0) {
                                        emptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        emptyView.setVisibility(View.GONE);
                                    }

                                    // The adapter is created only after parsing, so the grid stays
                                    // blank until a successful response arrives.
                                    recyclerView.setHasFixedSize(true);
                                    recyclerView.setLayoutManager(new GridLayoutManager(Wallpaper.this, 2));
                                    adapter = new Wallpaper.WallpaperAdapter(wallpapers, Wallpaper.this, extraKey);
                                    recyclerView.setAdapter(adapter);

                                } else {
                                    progressBar.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {

                                // A parse failure hides both the spinner and the empty message and
                                // shows a toast instead.
                                progressBar.setVisibility(View.GONE);
                                emptyView.setVisibility(View.GONE);
                                Toast.makeText(Wallpaper.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();

                                e.printStackTrace();
                            }

                        } catch (Exception e) {

                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(Wallpaper.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();

                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Once retries are used up, a network or server error only hides the
                        // progress bar, with no message.
                        progressBar.setVisibility(View.GONE);

                    }
                }
        );

        // Each attempt times out after 50000 ms, with no backoff. retry lets 10 retries through,
        // and on the 11th call retries becomes 11 and the error is rethrown, so there are at most
        // 11 attempts in total.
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
            public void retry(VolleyError volleyError) throws VolleyError {
                if (++retries > 10) {
                    throw volleyError;
                }
            }
        });
        requestQueue.add(request);
        // The cache of this new queue is cleared right after the request is enqueued.
        requestQueue.getCache().clear();
    }

    /**
     * Pads the view by the system-bar insets on every side and returns the insets unconsumed, so
     * child views still receive them.
     */
    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBarInsets.left, systemBarInsets.top, systemBarInsets.right, systemBarInsets.bottom);
        return insets;
    }

    /**
     * The size is set on adView before the request is handed to adView.loadAd.
     */
    private void loadAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();

        adView.setAdSize(adSize);
        // The listener only forwards to the base class, so a failed load leaves an empty
        // container.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
            }
        });

        adView.loadAd(adRequest);
    }

    /**
     * The context from LocaleHelper.wrap is installed before super, so strings read later,
     * such as the title, resolve through it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Context context = LocaleHelper.wrap(newBase);
        super.attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_wallpaper);

        // The main layout is padded by the system-bar insets through applyWindowInsets whenever
        // insets are dispatched.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(ViewIdRes.mainLayoutId), (v, insets) -> applyWindowInsets(v, insets));
        wallpaperActivity = this;

        // getStringExtra returns null when the extra is absent, which keeps the default "0".
        if (getIntent().getStringExtra("key") != null) {
            extraKey = getIntent().getStringExtra("key");
        }

        backButton = findViewById(ViewIdRes.backButtonId);
        recyclerView = findViewById(ViewIdRes.recyclerViewId);
        titleView = findViewById(ViewIdRes.titleTextId);
        emptyView = findViewById(ViewIdRes.emptyTextId);
        progressBar = findViewById(ViewIdRes.progressBarId);
        titleView.setText(getResources().getString(StringIds.wallpaperTitle));

        // Setup Banner Ad
        LinearLayout adContainer = findViewById(ViewIdRes.adViewId);
        // The AdView is built in code and gets its ad unit id before loadAd sets its size and
        // issues the request.
        adView = new AdView(this);
        adView.setAdUnitId(getString(StringIds.adUnitId));
        adContainer.addView(adView);
        loadAd();

        // The request runs asynchronously; Volley delivers the response on the main thread, where
        // the views above are updated.
        loadWallpapers();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public class WallpaperAdapter extends RecyclerView.Adapter<Wallpaper.WallpaperViewHolder> {
        private ArrayList wallpapers;
        Activity activity;
        private String pickMode;

        /**
         * Keeps the same list instance the activity filled, not a copy.
         */
        public WallpaperAdapter(ArrayList wallpapers, Activity activity, String pickMode) {
            this.wallpapers = wallpapers;
            this.activity = activity;
            this.pickMode = pickMode;
        }

        @Override
        public Wallpaper.WallpaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_image, parent, false);
            return new Wallpaper.WallpaperViewHolder(v);
        }

        @Override
        public void onBindViewHolder(Wallpaper.WallpaperViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            return wallpapers.size();
        }

        public void bindItem(Wallpaper.WallpaperViewHolder holder, int i) {
            // The raw list is cast to WallpaperItem; an entry of any other type would throw
            // ClassCastException here.
            WallpaperItem item = (WallpaperItem) wallpapers.get(i);

            // Loads the full image URL into each cell, not thumbnailImage.
            Glide.with(activity).load(item.image).into(holder.image);

            holder.container.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // In pick mode "1" the URL goes back to the caller through setResult;
                    // otherwise it is forwarded to WallpaperEdit as the "image" extra.
                    if (pickMode.equals("1")) {

                        Intent intent = new Intent();
                        intent.putExtra("image", item.image);
                        wallpaperActivity.setResult(RESULT_OK, intent);
                        wallpaperActivity.finish();

                    } else {

                        startActivity(new Intent(Wallpaper.this, WallpaperEdit.class)
                                .putExtra("image", item.image));
                    }
                }
            });
        }
    }

    public class WallpaperViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView image;
        private RelativeLayout container;

        public WallpaperViewHolder(View view) {
            super(view);
            image = view.findViewById(ViewIdRes.imageViewId);
            // The click listener is attached to this item_layout view, which wraps the image.
            container = view.findViewById(ViewIdRes.itemLayoutId);
        }
    }
}
