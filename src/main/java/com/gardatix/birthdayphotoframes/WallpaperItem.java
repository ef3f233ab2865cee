package com.gardatix.birthdayphotoframes;

/**
 * A wallpaper from the content server, as Wallpaper lists it.
 */
public class WallpaperItem {
    public int id;
    public String image;
    public String thumbnailImage;
}
