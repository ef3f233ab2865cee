/*
 * Data holder with public fields set and read directly by callers.
 */
package com.gardatix.birthdayphotoframes;

/**
 * A sticker of one category from the content server.
 */
public class Sticker {
    public int id;
    public String title;
    public String image;
}
