/*
 * Data holder; callers fill and read the public fields directly.
 */
package com.gardatix.birthdayphotoframes;

/**
 * A greeting from the content server, as GreetingsActivity lists it.
 */
public class PhotoItem {
    public int id;
    public String image;
    public String thumbnailImage;
}
