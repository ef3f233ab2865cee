package com.gardatix.birthdayphotoframes;

/**
 * The text screen as DoubleFrameEdit starts it: the same screen and hand-over as TextActivity.
 */
public class LandscapeTextActivity extends TextActivity {
}
