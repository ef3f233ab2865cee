/*
 * Shows a two-column grid of greeting images fetched as JSON over HTTP, with an adaptive banner ad
 * above or below it depending on the layout. onCreate binds the views, sizes and loads the banner,
 * then calls loadGreetings, which sends one Volley GET. When the reply has status 1, each element
 * of its "result" array becomes a PhotoItem in greetingList, and that same list is handed to the
 * inner PhotoAdapter. A tap on a tile returns the image URL to the caller when key is "1"; for any
 * other key it opens GreetingEditActivity with that URL. The key comes from the launching intent's
 * "key" extra and defaults to "0".
 */
package com.gardatix.birthdayphotoframes;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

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

public class GreetingsActivity extends AppCompatActivity {

    private AdView adView;
    private RecyclerView recyclerView;
    private ImageView backButton;

    /**
     * "1" puts the grid in picking mode, where a tap returns the image. Any other value, including
     * the default "0", opens the editor instead.
     */
    public String key = "0";
    private PhotoAdapter adapter;
    /**
     * A raw list of PhotoItem. The adapter keeps this same instance, not a copy, so anything added
     * here is what the grid counts and binds.
     */
    private ArrayList greetingList = new ArrayList();

    private TextView emptyView, titleView;
    private ProgressBar progressBar;
    /**
     * Lets the adapter's click listener set this activity's result and finish it.
     */
    public GreetingsActivity self;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so every resource lookup in this activity goes through the context
        // that LocaleHelper.wrap returns.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.greetingsLayoutId);
        // The root container gets padding equal to the system bar insets, so content is not drawn
        // under the status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener((RelativeLayout) findViewById(ViewIdRes.rootContainerId),
                (view, insets) -> applyEdgeToEdgePadding(view, insets));

        self = this;
        // The default "0" is kept when the extra is absent.
        if(getIntent().getStringExtra("key") != null){
            key = getIntent().getStringExtra("key");
        }
        backButton = findViewById(ViewIdRes.backButtonId);
        recyclerView = findViewById(ViewIdRes.recyclerViewId);
        titleView = findViewById(ViewIdRes.titleViewId);
        emptyView = findViewById(ViewIdRes.emptyViewId);
        progressBar = (ProgressBar) findViewById(ViewIdRes.progressBarId);
        LinearLayout adViewContainer = findViewById(ViewIdRes.adViewId);

        // The AdView is built in code and placed in the container. Its size is set in loadBannerAd
        // before loadAd, because the ads SDK needs a size before it can load.
        adView = new AdView(this);
        adView.setAdUnitId(getString(StringIds.adUnitId));
        adViewContainer.addView(adView);
        loadBannerAd();

        titleView.setText(getResources().getString(StringIds.greetingTitle));

        loadGreetings();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Returns the insets it was given without consuming them, so dispatch to child views carries
     * on.
     */
    private static WindowInsetsCompat applyEdgeToEdgePadding(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // The listener only delegates to super, so a failed load leaves the container empty and
        // does not retry.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
            }
        });
        adView.loadAd(adRequest);
    }
    /**
     * Converts the screen width from pixels to density-independent units, which is what the
     * adaptive banner API expects.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The cast truncates the width. For example, 1080 px at density 2.75 gives 392.7, so 392
        // is used.
        int adWidth = (int) (widthPixels / density);

        // The SDK picks the banner height for this width in the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadGreetings() {
        // The progress bar stays visible until one of the response, parse-error or network-error
        // paths hides it.
        progressBar.setVisibility(View.VISIBLE);
        // Each call builds its own queue on the HTTP stack from Global.httpStack().
        RequestQueue queue = Volley.newRequestQueue(this, Global.httpStack());
        String url = "https://greetings-api.example/api/app_new_year_greetings";
        Request stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object object) {
                        // The listener is a raw type, so the payload comes in as Object. A
                        // StringRequest delivers the body as a String.
                        String response = (String) object;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The outer try catches a body that is not a JSON object. This inner
                            // one catches missing or mistyped fields, and also hides the empty
                            // view.
                            try {
                                int status = jsonObject.getInt("status");

                                // Any status other than 1 only hides the progress bar. The grid
                                // and the empty view are left as they are.
                                if (status == 1) {

                                    progressBar.setVisibility(View.GONE);
                                    JSONArray inArray = jsonObject.getJSONArray("result");
                                    // Each element must have "id", "image" and "thumbnail_image".
                                    // If one is missing in, say, the third element, the first two
                                    // stay in greetingList, but the catch below runs and no
                                    // adapter is ever attached.
                                    for (int i = 0; i < inArray.length(); i++) {
                                        JSONObject greetingJson = inArray.getJSONObject(i);
                                        PhotoItem greeting = new PhotoItem();
                                        greeting.id = greetingJson.getInt("id");
                                        greeting.image = greetingJson.getString("image");
                                        greeting.thumbnailImage = greetingJson.getString("thumbnail_image");
                                        greetingList.add(greeting);
                                    }

                                    // An empty "result" array, such as [], is the only case that
                                    // shows the empty view.
                                    if (greetingList.size() == 0) {
                                        emptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        emptyView.setVisibility(View.GONE);
                                    }
                                    recyclerView.setHasFixedSize(true);
                                    recyclerView.setLayoutManager(new GridLayoutManager(GreetingsActivity.this, 2));
                                    // The adapter gets the shared list and the key that was
                                    // resolved in onCreate.
                                    adapter = new PhotoAdapter(GreetingsActivity.this, greetingList, key);
                                    recyclerView.setAdapter(adapter);


                                } else {
                                    progressBar.setVisibility(View.GONE);

                                }
                            } catch (Exception e) {
                                progressBar.setVisibility(View.GONE);
                                emptyView.setVisibility(View.GONE);
                                Toast.makeText(GreetingsActivity.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(GreetingsActivity.this, "There is something wrong , try again later", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs after retries run out or on a non-retryable error. It only hides the
                // progress bar, with no message.
                progressBar.setVisibility(View.GONE);
            }
        });
        // Long timeout with several retries.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            // Counts failed attempts for this one request.
            private int retries;

            @Override
            public int getCurrentTimeout() {
                // Every attempt waits up to 50 seconds, and the timeout never grows between
                // retries.
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return retries;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                // Pre-increment trace: after the first failure retries becomes 1, and retrying
                // continues up to 10. On the next failure it becomes 11, which exceeds 10 and
                // rethrows. That gives up to 11 attempts, about 550 seconds in the worst case.
                if (++retries > 10) {
                    throw error;
                }
            }
        });

        queue.add(stringRequest);
        queue.getCache().clear();
    }

    /**
     * A non-static inner class, so click handlers can reach the outer self and RESULT_OK. Its own
     * key field shadows the outer one but is given the same value.
     */
    public class PhotoAdapter extends RecyclerView.Adapter {
        private ArrayList items;
        Activity activity;
        private String key;

        public PhotoAdapter(Activity activity, ArrayList list, String key) {
            this.items = list;
            this.activity = activity;
            this.key = key;
        }

        @Override
        public PhotoAdapter.PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with attachToRoot false takes the layout params from the parent but leaves
            // attaching the view to RecyclerView.
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.photoItemLayoutId, parent, false);
            return new PhotoAdapter.PhotoViewHolder(view);
        }

        /**
         * Glide loads the full image URL rather than thumbnailImage, bound to the activity's
         * lifecycle. The listener is set again on every bind, so a recycled holder always acts on
         * its current item.
         */
        public void bindItem(PhotoAdapter.PhotoViewHolder holder, int position) {
            final PhotoItem item = (PhotoItem) items.get(position);
            Glide.with(activity)
                    .load(item.image)
                    .into(holder.photoView);

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opened for picking: hand the chosen image back to the caller.
                    if (key.equals("1")) {
                        Intent intent = new Intent();
                        intent.putExtra("image", item.image);
                        // The caller gets the image URL under "image" with RESULT_OK, and this
                        // activity then closes.
                        self.setResult(RESULT_OK, intent);
                        self.finish();
                    } else {
                        // Uses the adapter's activity as the context, and this screen stays on the
                        // back stack behind the editor.
                        Intent intent = new Intent(activity, GreetingEditActivity.class);
                        intent.putExtra("image", item.image);
                        activity.startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the shared greetingList, so the count reflects everything added before the
            // adapter was attached.
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates PhotoViewHolder.
            bindItem((PhotoAdapter.PhotoViewHolder) holder, position);
        }


        public class PhotoViewHolder extends RecyclerView.ViewHolder {
            private ImageView photoView;
            private RelativeLayout itemLayout;

            /**
             * Both child views are looked up once here, so binding does no further findViewById
             * calls.
             */
            public PhotoViewHolder(View itemView) {
                super(itemView);

                photoView = (ImageView) itemView.findViewById(ViewIdRes.photoViewId);
                itemLayout = (RelativeLayout) itemView.findViewById(ViewIdRes.itemLayoutId);
            }
        }
    }

}
