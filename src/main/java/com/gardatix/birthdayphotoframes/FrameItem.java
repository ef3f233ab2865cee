/*
 * Data holder built once through its constructor; the getters return the image and thumbnail
 * strings unchanged, and the public fields also allow direct access.
 */
package com.gardatix.birthdayphotoframes;

/**
 * A frame from the content server, as SingleFrames and DoubleFrameActivity list it.
 */
public class FrameItem {
    public int id;
    public String image;
    public String thumbnail;

    public FrameItem(int id, String image, String thumbnail) {
        this.id = id;
        this.image = image;
        this.thumbnail = thumbnail;
    }

    public String getImage() {
        return image;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
