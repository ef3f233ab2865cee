/*
 * Shows a tabbed pager of four fragments with a back button, a share action and an adaptive banner
 * ad. attachBaseContext puts the context returned by LocaleHelper.wrap in place before onCreate
 * runs, so every later string and layout read goes through it. onCreate inflates the layout, pads
 * its root by the system-bar insets, builds and loads the banner, and links the tab strip only
 * after the pager has its adapter.
 */
package com.gardatix.birthdayphotoframes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * My creations. It holds a tab pager of four fragment lists, a back button, a share menu action and
 * a banner built in code. Its title is set from the app name string.
 */
public class FilesScreen extends AppCompatActivity {
    /**
     * Refers to the banner built in onCreate; loadBannerAd works on whatever this holds, so it
     * must be assigned before that call.
     */
    private AdView adView;
    private FrameLayout adContainer;
    private ImageView backButton;
    /**
     * Filled in onCreate; updateTitle dereferences titleView, so it must not run before onCreate.
     */
    TabLayout tabLayout;
    ViewPager viewPager;
    TextView titleView;

    /**
     * Converts the screen width from pixels to density-independent units for an anchored adaptive
     * banner in the current orientation; for example, 1080 px at density 2.75 gives 392.7, which
     * the int cast truncates to 392.
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private Intent createShareIntent() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/*");
        i.putExtra(Intent.EXTRA_TITLE, getResources().getString(StringIds.appName));
        i.putExtra(Intent.EXTRA_TEXT, getResources().getString(StringIds.appName) + "\n" + "https://play.google.com/store/apps/details?id=" +
                getPackageName());
        return i;
    }

    /**
     * Overwrites all four paddings, including any set in the layout, with the system-bar sizes;
     * for example, a 63 px status bar gives a top padding of 63. The insets go back unconsumed, so
     * child views still receive them.
     */
    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }

    /**
     * Size and ad unit id must both be on the view before loadAd. A failed load only reaches the
     * base listener and nothing here retries, so the container stays empty.
     */
    private void loadBannerAd() {
        // Create an ad request to load an ad.
        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = createAdSize();
        adView.setAdSize(adSize);

        // Set the ad listener.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }
        });

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * Index i of fragmentList pairs with index i of titleList; addFragment is the only method here
     * that adds, and it adds to both, so they keep the same length. A position outside 0 to
     * getCount() - 1 makes get throw IndexOutOfBoundsException.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List fragmentList = new ArrayList<>();
        private final List titleList = new ArrayList<>();


        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence)titleList.get(position);
        }


        @Override
        public Fragment getItem(int position) {
            return (Fragment)fragmentList.get(position);
        }

        /**
         * The order of calls sets the page and tab order; add everything before setAdapter, since
         * nothing here tells the pager of later changes.
         */
        public void addFragment(Fragment fragment, String title)
        {
            fragmentList.add(fragment);
            titleList.add(title);
        }

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }
    }

    /**
     * Positions 0 to 3 are single frames, double frames, images and greetings.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new SingleFramesFragment(), getResources().getString(StringIds.singleFramesTitle));
        adapter.addFragment(new DoubleFramesFragment(), getResources().getString(StringIds.doubleFramesTitle));
        adapter.addFragment(new ImagesFragment(), getResources().getString(StringIds.imagesTitle));
        adapter.addFragment(new GreetingsFragment(), getResources().getString(StringIds.greetingTitle));

        viewPager.setAdapter(adapter);

    }

    public void updateTitle() {
        titleView.setText(getResources().getString(StringIds.appName));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, which return null until a layout is set.
        setContentView(LayoutRes.mainLayoutId);

        View container = findViewById(ViewIdRes.rootContainerId);
        ViewCompat.setOnApplyWindowInsetsListener(container, (v, insets) -> {
            return applyWindowInsets(v, insets);
        });

        titleView = findViewById(ViewIdRes.titleViewId);

        backButton = (ImageView) findViewById(ViewIdRes.backButtonId);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        adView = findViewById(ViewIdRes.adViewId);
        adContainer = findViewById(ViewIdRes.adContainerId);

        // The banner shown is created in code and placed into the container.
        adView = new AdView(this);
        // The unit id goes on the new AdView before loadBannerAd calls loadAd.
        adView.setAdUnitId(getString(StringIds.adUnitId));
        adContainer.addView(adView);
        loadBannerAd();

        tabLayout =  findViewById(ViewIdRes.tabLayoutId);
        viewPager = findViewById(ViewIdRes.viewPagerId);
        setupViewPager(viewPager);

        // Runs after setupViewPager so the tab strip finds an adapter and builds one tab per page,
        // labelled by getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * The menu must hold an item with shareMenuItemId whose action provider is an androidx
     * ShareActionProvider, or the cast or the setShareIntent call throws; the intent is built
     * once, when the menu is created.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppResources.mainMenuId, menu);

        MenuItem shareMenuItem = menu.findItem(ViewIdRes.shareMenuItemId); //Get share menu item.
        ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareMenuItem); //Get share action provider.
        shareActionProvider.setShareIntent(createShareIntent());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the app name string anew on every resume.
        updateTitle();
    }

}
