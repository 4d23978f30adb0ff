package co.altetec.lifestrategy.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files at a reduced size, so large photos fit small views.
 */
public class SampledBitmapLoader {

    /**
     * Decodes the image at path downsampled by a power of two, keeping both sides above sizePx.
     * Returns null when the file is missing or cannot be decoded.
     */
    public static Bitmap loadSampledBitmap(Context context, String path, int sizePx) {
        // Bounds-only pass: reads the image size without decoding the pixels; a missing or
        // undecodable file leaves the sizes at -1, so no sampling happens below
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Halve while both halved sides stay larger than sizePx
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) > sizePx
                && options.outHeight / (sampleSize * 2) > sizePx) {
            // E.g. 1000x800 with sizePx 150: 2 gives 500x400 and 4 gives 250x200. 8 is not
            // reached, since 125 is not above 150.
            sampleSize *= 2;
        }

        // Decode the pixels with the chosen sample size; null if the file is missing or invalid
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
