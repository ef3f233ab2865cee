/*
 * Shows the splash screen while user consent is gathered, then starts ads and moves on. onCreate
 * asks the consent platform for an update. On success the consent form is loaded and shown if
 * needed, and its result leads to initializeAds, which starts MobileAds and calls navigateNext. If
 * the update fails, navigateNext runs without starting ads. navigateNext opens SelectLanguage
 * until the LangPrefs selected flag has been set, otherwise Home, and finishes the splash.
 */
package com.gardatix.birthdayphotoframes;

import consent.ConsentFormError;
import consent.ConsentInfo;
import consent.ConsentPlatform;
import consent.ConsentRequestParams;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.view.ViewCompat;

import com.google.android.gms.ads.MobileAds;

import java.util.concurrent.atomic.AtomicBoolean;

public class Splash extends Activity {
    FrameLayout adContainer;
    /**
     * Guards initializeAds so MobileAds.initialize and the move to the next screen happen once,
     * even if the consent callback arrives more than once.
     */
    private final AtomicBoolean adsInitialized = new AtomicBoolean(false);
    private ConsentInfo consentInformation;

    private void initializeAds() {
        // getAndSet returns the previous value, so only the first caller sees false and continues.
        if (adsInitialized.getAndSet(true)) {
            return;
        }

        MobileAds.initialize(Splash.this);
        navigateNext();
    }

    private static androidx.core.view.WindowInsetsCompat applyPadding(View v, androidx.core.view.WindowInsetsCompat insets) {
        androidx.core.graphics.Insets systemBars = insets.getInsets(androidx.core.view.WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    /**
     * An error from the form does not stop the flow: ads are initialized either way, and the
     * consent gathered stays stored.
     */
    private void onConsentResult(ConsentFormError consentError) {

        if (consentError != null) {
            String errorDetails =
                    String.format("%s: %s", consentError.getErrorCode(), consentError.getMessage());
        }

        initializeAds();
    }




    private void requestConsent() {
        // The callback passes a possibly null error to onConsentResult, which proceeds whether or
        // not one is given.
        ConsentPlatform.loadAndShowConsentFormIfRequired(Splash.this,
                consentError -> onConsentResult(consentError));
    }


    /**
     * When the consent update fails, MobileAds.initialize is skipped and the flow goes straight to
     * the next screen.
     */
    private void onConsentFailed(ConsentFormError consentError) {
        String errorDetails =
                String.format("%s: %s", consentError.getErrorCode(), consentError.getMessage());
        navigateNext();
    }

    private void navigateNext() {
        Intent intent;
        SharedPreferences pref2 = getSharedPreferences("LangPrefs", Context.MODE_PRIVATE);
        // SelectLanguage writes true here after a pick. The language list therefore appears only
        // until a language has been chosen, and defaults to showing when the key is absent.
        boolean langSelected = pref2.getBoolean("isSelected", false);
        if (!langSelected) {
            intent = new Intent(Splash.this, SelectLanguage.class);
        } else {
            intent = new Intent(Splash.this, Home.class);
        }

        startActivity(intent);
        // finish removes the splash, so Back from the next screen does not return to it.
        finish();

    }

    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature and the fullscreen flag are set before super.onCreate and
        // setContentView, because window features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_container), Splash::applyPadding);

        Global global = ((Global) getApplication());

        // Sets showOnStart on the app-open manager held statically by Global, before the consent
        // flow begins.
        Global.appOpenManager.showOnStart = true;

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.splashProgressBarId);
        // Tints the spinner's indeterminate drawable white by multiplying its colors.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "G"); // Only ads suitable for general audiences
        adContainer = findViewById(R.id.splash_ad_container);
        ConsentRequestParams params = new ConsentRequestParams.Builder().build();
        consentInformation = ConsentPlatform.getConsentInformation(this);
        // The success callback starts the form step, and the failure callback goes to
        // onConsentFailed. Each path ends in navigateNext.
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> requestConsent(),
                this::onConsentFailed);
    }


}
