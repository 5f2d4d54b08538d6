package app.support;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap scaling for receipt and logo images.
 */
public class BitmapUtils {

    /**
     * Scales to the given width, keeping the aspect ratio: 1400x1000 at 700 gives 700x500.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float width, boolean filter) {
        float ratio = width / bitmap.getWidth();
        int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, Math.round(width), height, filter);
    }

    /**
     * Decodes the image at the largest power-of-two sample size that keeps both sides at least
     * reqWidth x reqHeight: 4000x3000 for 700x700 is decoded at a quarter, 1000x750.
     */
    public static Bitmap decodeSampledBitmap(ContentResolver resolver, Uri uri, int reqWidth, int reqHeight)
            throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
