/*
 * Wraps the private "FramePrefs" preferences file with one string setter; this class has no
 * getter.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The frame lists' SharedPreferences wrapper: the unlock dialogs store "s_<id>" (SingleFrames) and
 * "double_<id>" (DoubleFrameActivity) = "1" here.
 */
public class FramePrefs {
    private final SharedPreferences preferences;

    public FramePrefs(Context context) {
        preferences = context.getSharedPreferences("FramePrefs", Context.MODE_PRIVATE);
    }

    public void save(String key, String value) {
        // apply writes to disk in the background, while the in-memory value is visible at once.
        preferences.edit().putString(key, value).apply();
    }
}
