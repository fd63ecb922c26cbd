package com.jalsalio.navneet.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks an image file into another file.
 */
public class ImageCompressor {

    /**
     * Scales the image at sourcePath down to fit within maxWidth x maxHeight (keeping its aspect
     * ratio; a smaller image keeps its size) and writes it to destinationPath as JPEG at the given
     * quality.
     */
    public static void compressImage(String sourcePath, String destinationPath, int maxWidth, int maxHeight,
                                     int quality) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, bounds);

        // Decode at the largest power-of-two reduction that still leaves at least the target size.
        int sampleSize = 1;
        while (bounds.outWidth / (sampleSize * 2) >= maxWidth && bounds.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(sourcePath, options);
        if (bitmap == null) {
            throw new IOException("Could not decode image " + sourcePath);
        }

        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            bitmap.recycle();
            bitmap = scaled;
        }

        FileOutputStream out = new FileOutputStream(destinationPath);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
    }
}
