/*
 * Keeps one resource id in two static fields; mainMenuId copies the value themeResId holds when
 * the class initialises, so later changes to themeResId do not reach it.
 */
package com.gardatix.birthdayphotoframes;

public abstract class AppResources {
    public static int themeResId = 2131558402;
    public static int mainMenuId = themeResId;
}
