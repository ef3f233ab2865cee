/*
 * Picks French in the language list and checks that Home is started as a fresh task and comes up
 * with French resources.
 */
package com.gardatix.birthdayphotoframes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SelectLanguageTest {
    @Test
    public void choosingFrenchOpensHomeInFrench() {
        SelectLanguage screen = Robolectric.buildActivity(SelectLanguage.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.languageListId);
        int french = Arrays.asList(screen.codes).indexOf("fr");
        // Scrolling and then idling the main looper lays out the French row; until then
        // findViewHolderForAdapterPosition can return null for a row that was never bound.
        list.scrollToPosition(french);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(french).itemView.performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        // The locale check runs on a Home built from the started intent, so it tests what Home
        // itself applies, not just what was passed along.
        Home home = Robolectric.buildActivity(Home.class, next).setup().get();
        assertEquals("fr", home.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
