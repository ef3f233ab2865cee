/*
 * Entry menu that wires five buttons to five screens; each click starts the matching activity with
 * a bare Intent, so no extras are passed. The base context is wrapped through LocaleHelper before
 * creation, so the stored language applies to the inflated strings.
 */
package com.gardatix.birthdayphotoframes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The task root, opened by Splash, SelectLanguage and FullScreenActivity. Each button opens one screen in
 * browse mode (no "key" extra).
 */
public class Home extends Activity {
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        open(R.id.singleFramesButton, SingleFrames.class);
        open(R.id.doubleFramesButton, DoubleFrameActivity.class);
        open(R.id.greetingsButton, GreetingsActivity.class);
        open(R.id.wallpapersButton, Wallpaper.class);
        open(R.id.myCreationsButton, FilesScreen.class);
    }

    /**
     * The listener captures the screen class; a click starts that screen from this activity.
     */
    private void open(int buttonId, Class<?> screen) {
        findViewById(buttonId).setOnClickListener(v -> startActivity(new Intent(this, screen)));
    }
}
