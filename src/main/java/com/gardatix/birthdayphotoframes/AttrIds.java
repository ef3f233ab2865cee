/*
 * Attribute resource ids held as static ints; colors and fonts are aliases of the two numbered
 * entries.
 */
package com.gardatix.birthdayphotoframes;

public abstract class AttrIds {
    public static int attr7f030000 = 2130903040;
    public static int attr7f030001 = 2130903041;
    public static int colors = attr7f030000;
    public static int fonts = attr7f030001;
}
