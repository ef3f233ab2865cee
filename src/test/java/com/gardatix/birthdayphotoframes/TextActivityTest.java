/*
 * Adds texts in both frame editors through their text screens and checks that only real, confirmed
 * texts become stickers. Each text screen runs while its editor is paused and stopped, as when a
 * real screen covers it, and no activity result is handed back to the editor.
 */
package com.gardatix.birthdayphotoframes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.xiaopo.flying.sticker.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {

    /** Taps the editor's text tab, types text in the screen it opens and taps Done (or Cancel when text is null). */
    private static void addText(ActivityController<? extends Activity> editor, int textTabId, String text) throws Exception {
        editor.get().findViewById(textTabId).performClick();
        Intent started = shadowOf(editor.get()).getNextStartedActivity();
        editor.pause().stop();
        // The screen class is taken from the started intent, so the helper works for whichever
        // text screen each editor opens.
        Class<? extends Activity> screenClass = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(screenClass, started).setup().get();
        if (text == null) {
            screen.findViewById(R.id.textCancel).performClick();
        } else {
            ((EditText) screen.findViewById(R.id.textInput)).setText(text);
            screen.findViewById(R.id.textDone).performClick();
        }
        editor.restart().resume();
    }

    private static void twoTextsThenCancel(ActivityController<? extends Activity> editor, int textTabId, int stickerViewId) throws Exception {
        StickerView stickers = editor.get().findViewById(stickerViewId);
        addText(editor, textTabId, "Happy");
        addText(editor, textTabId, "Birthday");
        assertEquals(2, stickers.getStickerCount());
        // A cancelled entry and a blank one must both leave the count at two; the pause and resume
        // after them checks that resuming again does not add the last text a second time.
        addText(editor, textTabId, null);
        addText(editor, textTabId, " ");
        editor.pause().resume();
        assertEquals(2, stickers.getStickerCount());
    }

    @Test
    public void textsBecomeStickersInBothFrameEditors() throws Exception {
        Intent intent = new Intent().putExtra("image", "http://127.0.0.1:9/none.png");
        twoTextsThenCancel(Robolectric.buildActivity(SingleFrameEdit.class, intent).setup(), R.id.tabText, R.id.stickerView);
        twoTextsThenCancel(Robolectric.buildActivity(DoubleFrameEdit.class, intent).setup(), ViewIdRes.textTabId, ViewIdRes.stickerViewId);
    }
}
