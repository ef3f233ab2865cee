/*
 * The Application class: it sets the app context's locale, and at startup it initialises the
 * filter manager, the mobile ads SDK and the app-open ad manager. It also holds app-wide state
 * that activities reach by casting getApplication(): image bytes, a text-cancelled flag, and the
 * one current native ad in a static field. loadNativeAd fetches a native ad for a given activity
 * and passes it to populateNativeAdView, which fills the native_ad_layout views. The filled view
 * is then placed into a container the caller supplies. httpStack builds the Volley HTTP stack,
 * with an optional rewrite of each request's host.
 */
package com.gardatix.birthdayphotoframes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.multidex.MultiDexApplication;

import com.android.volley.toolbox.HurlStack;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.Map;

public class Global extends MultiDexApplication {
    private int borderWidth = 0;
    private int accentColor = Color.RED;
    Global instance;
    public static AppOpenManager appOpenManager;
    /**
     * Holds at most one native ad at a time; loadNativeAd destroys the previous one before storing
     * its replacement.
     */
    public static NativeAd nativeAd;
    /**
     * setImageBytes stores the caller's array itself, so later writes to that array show through
     * getImageBytes.
     */
    private byte[] imageBytes;
    private boolean adLoaded;
    private boolean textCanceled;

    /**
     * Every asset id must exist in native_ad_layout with the type cast to here (TextView, Button,
     * ImageView, RatingBar, MediaView), or a cast fails. Missing text assets become INVISIBLE and
     * keep their space, while a missing icon becomes GONE and collapses.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // setNativeAd comes after every asset view is registered and filled, so the SDK binds the
        // ad to the complete view.
        adView.setNativeAd(nativeAd);
        VideoController vc = nativeAd.getMediaContent().getVideoController();
        // Video lifecycle callbacks are attached only when the media has video; onVideoEnd does
        // nothing beyond the superclass.
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }

    /**
     * The HTTP stack of every content request: to the hosts written in the code, or, where the setting
     * "content.server" (a base URL such as http://127.0.0.1:8080) is given, to that server instead.
     */
    public static HurlStack httpStack() {
        String server = System.getProperty("content.server");
        // The pattern strips the scheme and host from the front of each URL and puts the server
        // value in their place. A URL with path "/img/a.jpg" then becomes the server value
        // followed by "/img/a.jpg", and query strings pass through untouched.
        return server == null ? new HurlStack() : new HurlStack(url -> url.replaceFirst("^https?://[^/]+", server));
    }

    public byte[] getImageBytes() {
        return this.imageBytes;
    }

    public boolean isAdLoaded() {
        return this.adLoaded;
    }

    public boolean isTextCanceled() {
        return this.textCanceled;
    }

    /**
     * Each call builds a new AdLoader and loads one ad asynchronously. Failures are ignored, so
     * the container keeps whatever it held before.
     */
    public void loadNativeAd(Activity activity, FrameLayout dialogBlankspaceLayout) {
        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(this, activity.getResources().getString(R.string.nativeAdUnitId));
        adLoaderBuilder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                // The callback can arrive after the activity is gone; the new ad is then destroyed
                // at once, and neither the static field nor the container is touched.
                if (activity.isDestroyed()) {
                    unifiedNativeAd.destroy();
                    return;
                }
                // Reads the previous app-wide ad so it can be destroyed before being replaced.
                NativeAd nativeAd = Global.nativeAd;
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                Global.nativeAd = unifiedNativeAd;
                NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.native_ad_layout, null);
                Global.this.populateNativeAdView(unifiedNativeAd, adView);
                // Clearing the container first means repeated loads into the same dialog leave
                // exactly one ad view.
                dialogBlankspaceLayout.removeAllViews();
                dialogBlankspaceLayout.addView(adView);
            }
        });
        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        adLoaderBuilder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
        adLoaderBuilder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }

        }).build().loadAd(new AdRequest.Builder().build());
    }

    public void setTextCanceled(boolean textCanceled) {
        this.textCanceled = textCanceled;
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.setLocale(base, "en"));
    }

    /**
     * The AppOpenManager is created last, after the filter manager and the ads SDK have been told
     * to initialise, and it receives this application instance.
     */
    public void onCreate() {
        super.onCreate();
        filterengine.FilterManager.getInstance().init(getApplicationContext());
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
            }
        });
        // For each entry in the adapter status map, this listener formats the adapter's name,
        // description and latency.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    new StringBuilder()
                            .append("=======MyApp===============")
                            .append(
                                    String.format("Adapter name: %s, Description: %s, Latency: %d",
                                            adapterClass, status.getDescription(), status.getLatency()
                                    )
                            );
                }
            }
        });
        instance = this;
        appOpenManager = new AppOpenManager(this);
    }
}
