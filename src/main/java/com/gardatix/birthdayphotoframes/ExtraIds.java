/*
 * Holds two integer resource ids as plain statics, with two named aliases that copy them.
 */
package com.gardatix.birthdayphotoframes;

public abstract class ExtraIds {
    public static int res_7f1100ed = 2131820781;
    public static int res_7f1100ee = 2131820782;
    /**
     * The alias copies the value when the class initializes; the fields are not final, so a later
     * assignment to either side leaves the other unchanged.
     */
    public static int fullScreenDialogTheme = res_7f1100ed;
    public static int pickerTheme = res_7f1100ee;
}
