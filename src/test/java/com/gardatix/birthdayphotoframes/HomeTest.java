/*
 * Clicks each of the home screen's five entry buttons in turn and checks that each starts its own
 * screen with no "key" extra. The buttons and screens arrays are paired by index, so their order
 * must match.
 */
package com.gardatix.birthdayphotoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Test
    public void eachEntryOpensItsScreenInBrowseMode() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        int[] buttons = {R.id.singleFramesButton, R.id.doubleFramesButton, R.id.greetingsButton,
                R.id.wallpapersButton, R.id.myCreationsButton};
        Class<?>[] screens = {SingleFrames.class, DoubleFrameActivity.class, GreetingsActivity.class,
                Wallpaper.class, FilesScreen.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen its own click started.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertFalse(started.hasExtra("key"));
        }
    }
}
