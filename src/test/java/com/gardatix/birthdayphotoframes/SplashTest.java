/*
 * Launches the splash screen and checks where it goes next: language selection when no language is
 * stored, Home once one has been chosen.
 */
package com.gardatix.birthdayphotoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private String launch() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Idling lets the posted work run, so the splash has finished and started its next screen
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle(); // consent update, consent form, ads initialisation
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void freshInstallOpensSelectLanguage() {
        assertEquals(SelectLanguage.class.getName(), launch());
    }

    @Test
    public void storedLanguageOpensHome() {
        // Marks French as chosen in the LangPrefs store before launch; both the code and the
        // isSelected flag are set.
        RuntimeEnvironment.getApplication().getSharedPreferences("LangPrefs", Context.MODE_PRIVATE)
                .edit().putString("code", "fr").putBoolean("isSelected", true).commit();
        assertEquals(Home.class.getName(), launch());
    }
}
