/*
 * Plain data holder; callers set and read its public fields directly.
 */
package com.gardatix.birthdayphotoframes;

/**
 * A sticker category from the content server, as the editors' sticker dialogs list it.
 */
public class Category {
    public int id;
    public String title;
    public String image;
}
