/*
 * Reads the orientation tag from the image file at the path and returns the bitmap turned
 * clockwise by 90, 180 or 270 degrees. When no turn applies it returns the same bitmap.
 */
package app.support;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Turns a decoded image upright by the EXIF orientation of its file.
 */
public class ImageRotator {

    public static Bitmap rotate(String path, Bitmap bitmap) throws IOException {
        // A file with no orientation tag reads as normal and so needs no turn.
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int degrees = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) degrees = 90;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) degrees = 180;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_270) degrees = 270;
        // Flipped and transposed orientations also leave degrees at 0, so the input comes back
        // unchanged.
        if (degrees == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A 4000x3000 image turned by 90 comes back as a new 3000x4000 bitmap, smoothed by the
        // filter flag.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
