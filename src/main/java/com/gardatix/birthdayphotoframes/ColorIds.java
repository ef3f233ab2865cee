/*
 * Color resource ids held as static ints. The tab fields read R.color directly: default and
 * unselected tabs share tabNormal, and the selected tab uses tabSelected.
 */
package com.gardatix.birthdayphotoframes;

public abstract class ColorIds {
    public static int color7f060086 = 2131099782;
    public static int color7f06008d = 2131099789;
    public static int color7f0600e6 = 2131099878;
    public static int color7f0600e7 = 2131099879;
    public static int defaultTab = R.color.tabNormal;
    public static int unselectedTab = R.color.tabNormal;
    public static int selectedTab = R.color.tabSelected;
}
