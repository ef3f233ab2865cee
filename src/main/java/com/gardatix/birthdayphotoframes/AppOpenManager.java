/*
 * Shows a full-screen app-open ad when the app process returns to the foreground, using an ad
 * loaded less than four hours earlier. The constructor registers the instance for both
 * per-activity callbacks and process lifecycle events. The activity callbacks keep currentActivity
 * pointing at the latest started or resumed activity, which is where the ad is shown. onStart,
 * gated by showOnStart, calls showAdIfAvailable, which either shows the held ad or falls back to
 * loadAd. The ad's callbacks toggle isShowingAd, and after dismissal they clear the ad so loadAd
 * can run again.
 */
package com.gardatix.birthdayphotoframes;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * Static, so its value is shared by every instance; while it is true, showAdIfAvailable will
     * not show a second ad on top of one already on screen.
     */
    private static boolean isShowingAd = false;
    /**
     * The activity the ad is shown on; set to null whenever any activity is destroyed, even if
     * another activity is still visible.
     */
    private Activity currentActivity;
    private final Global application;
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    /**
     * Wall-clock milliseconds of the last successful load; it stays 0 until an ad arrives.
     */
    private long loadTime = 0;
    public boolean showOnStart = false;

    public boolean isAdAvailable() {
        // An ad counts as available only while a reference is held and it is younger than four
        // hours.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // 3600000 ms is one hour, so numHours 4 gives a limit of 14,400,000 ms; an ad loaded at
        // time t and checked at exactly t + 14,400,000 is already expired because the comparison
        // is strict.
        return (new Date().getTime() - this.loadTime) < numHours * 3600000;
    }

    /**
     * Both registrations happen here, so tracking of activities and foreground events starts as
     * soon as the object is built and lasts as long as the Global it holds.
     */
    public AppOpenManager(Global application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Runs when the whole process comes to the foreground. Nothing is shown until Splash sets
     * showOnStart.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if (this.showOnStart) showAdIfAvailable();
    }

    public void showAdIfAvailable() {
        if (!isShowingAd && isAdAvailable()) {
            // The callbacks keep isShowingAd in step with what is on screen: onAdShowedFullScreenContent
            // sets it and onAdDismissedFullScreenContent clears it.
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        // Ad closed: drop it and load the next one.
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Dropping the reference first makes isAdAvailable false, so the
                            // loadAd call below gets past its early return.
                            appOpenAd = null;
                            isShowingAd = false;

                            loadAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {

                        }

                        // Ad is on screen.
                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);
        } else {
            // Reached when an ad is already on screen or no fresh ad is held; in the first case
            // loadAd returns at once because the showing ad still counts as available.
            loadAd();
        }

    }

    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    public void loadAd() {
        // A still-fresh ad is kept rather than replaced.
        if (isAdAvailable()) {
            return;
        }
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }


                    @Override
                    public void onAdLoaded(AppOpenAd ad) {

                        super.onAdLoaded(ad);
                        appOpenAd = ad;
                        // Stamping the time restarts the four-hour window checked by
                        // isAdAvailable.
                        loadTime = (new Date()).getTime();
                    }
                };
        // The request is built, but no load is started here.
        AdRequest request = buildAdRequest();
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Started and resumed both record the activity, so the most recent one wins.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        currentActivity = null;
    }
}
