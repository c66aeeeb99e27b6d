/*
 * Loads image files at reduced size, writes bitmaps as PNG files and encodes them as Base64 JPEG
 * text. decodeFile reads only the image size first, picks a power-of-two sample size from it and
 * then decodes again with that size. The other two methods compress once and report failure
 * through their return value.
 */
package com.ralrevio.common.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap file helpers.
 */
public class BitmapHelper {

    private static final String TAG = "BitmapHelper";

    /**
     * Decodes an image file, subsampled by the largest power of two that keeps it at least
     * reqWidth x reqHeight, to save memory.
     *
     * @return the bitmap, or null when the file can't be decoded
     */
    @Nullable
    public static Bitmap decodeFile(@NonNull String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // A bounds-only decode of a missing or non-image file leaves no positive size, so no
        // second decode is tried.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            Log.e(TAG, "decodeFile not an image", path);
            return null;
        }
        int sampleSize = 1;
        // The size doubles while a further halving still meets both limits. Example: a 4000 x 3000
        // image asked for at 1000 x 1000 stops at 2, because 3000 / 4 = 750 is too small; the
        // result is 2000 x 1500.
        while (bounds.outWidth / (sampleSize * 2) >= reqWidth && bounds.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes bitmap as a PNG file (replacing it, making its folder).
     *
     * @return true on success
     */
    public static boolean saveToPng(@NonNull Bitmap bitmap, @NonNull String path) {
        File file = new File(path);
        FileHelper.mkdirsForFile(file);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect. A false from compress is
            // returned as failure, and the stream is closed either way.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "saveToPng IOException", path, e);
            return false;
        }
    }

    /**
     * @return bitmap as a JPEG in Base64 (no line breaks), or valueOnError when it can't be
     *         compressed
     */
    public static String toBase64Str(@NonNull Bitmap bitmap, String valueOnError) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos)) {
            Log.e(TAG, "toBase64Str compress FAILED");
            return valueOnError;
        }
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }
}
