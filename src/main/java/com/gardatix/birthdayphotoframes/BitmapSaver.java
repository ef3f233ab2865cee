/*
 * Writes a bitmap as a lossless PNG into a named subfolder of the shared Pictures directory and
 * returns the path where that file is expected to sit. On Android 10 (API 29) and later it inserts
 * a MediaStore record and writes to the content URI it gets back. On older versions it writes a
 * plain file and then asks the media scanner to index it. The output stream is closed in a finally
 * block, and failures reach the caller as an IOException.
 */
package com.gardatix.birthdayphotoframes;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class BitmapSaver {
    /**
     * filename is given without an extension. ".png" is appended for the returned path and for the
     * pre-Q file, while the MediaStore record gets the bare name plus an image/png MIME type.
     */
    public static String saveImage(Context context, Bitmap bitmap, String filename, String foldername) throws IOException {

        // The path is built before either branch, so both branches return the same string; for
        // example, foldername "Frames" and filename "x" give ".../Pictures/Frames/x.png".
        String path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getAbsolutePath() +
                File.separator + foldername + File.separator + filename + ".png";

        File file = null;
        OutputStream outputStream = null;

        try {

            // RELATIVE_PATH and this write route exist only from API 29, which is why older
            // devices take the File branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                ContentResolver resolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();

                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES
                        + File.separator + foldername);

                Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                // insert returns null when no record can be created; throwing here stops compress
                // from running with a null stream.
                if (imageUri == null) {
                    throw new IOException("Failed to create new MediaStore record.");
                }

                outputStream = resolver.openOutputStream(imageUri);
            } else {

                File imagesDir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).toString() + File.separator + foldername);

                // mkdir creates only the final folder level, so the Pictures directory itself must
                // already exist.
                if (!imagesDir.exists())
                    imagesDir.mkdir();

                file = new File(imagesDir, filename + ".png");
                outputStream = new FileOutputStream(file);
            }

            // The quality value does not matter for PNG, which is lossless. compress returns false
            // when it cannot write, and that is turned into an IOException.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                throw new IOException("Failed to save bitmap.");
            }

            outputStream.flush();

        } finally {

            // The null check covers failures that happen before any stream was opened, such as a
            // null insert result.
            if (outputStream != null) {
                outputStream.close();
            }
        }

        // file is set only in the pre-Q branch, so only those files are handed to the media
        // scanner; on API 29 and later the MediaStore insert already registers the image.
        if (file != null) {
            MediaScannerConnection.scanFile(context,
                    new String[]{file.toString()},
                    null,
                    null);

            Uri.fromFile(file);
        }

        return path;
    }
}
