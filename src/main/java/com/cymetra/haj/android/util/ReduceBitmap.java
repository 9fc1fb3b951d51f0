/*
 * Decodes image bytes at a reduced size in two passes over the same bytes, and also exposes a
 * cipher transformation name built from strings.
 */
package com.cymetra.haj.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ReduceBitmap {
    public static String GetPattern() {
        return ("ae").toUpperCase() + "S";
    }
    /**
     * Yields "AES/CBC/PKCS5PADDING", a name in the algorithm/mode/padding form.
     */
    public static String inst = GetPattern() + "/CBC/PKCS5PADDING";

    /**
     * Doubles the factor while the halved dimensions, divided by it, still meet both targets. For
     * example, 4000x3000 with 1000x750 wanted steps 1, 2, 4 and stops at 4, because 2000/4 is
     * below 1000. An image already within bounds gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
    /**
     * Takes height before width, unlike calculateInSampleSize, and passes them back in that
     * method's width-then-height order.
     */
    public static Bitmap decodeSampledBitmapFromResource(byte[] bytes,
                                                         int reqHeight, int reqWidth) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels, so the sample
        // size can be chosen before the real decode.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }
}
