/*
 * Loads bitmaps from a URL or a file path and writes a bitmap to a file. The path-based loader
 * first checks that the file exists. It then either decodes the file at full size or uses a
 * two-pass decode: one pass reads only the image bounds, calculateSampleSize turns them into a
 * whole-number shrink factor, and a second pass decodes the reduced pixels. Failures are printed
 * or logged and end in a null result, not an exception.
 */
package com.telrivik.corelibrary.utilities;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class BitmapUtils {

    /**
     * Overwrites toFile (append is false) with the bitmap compressed at quality 100, a value that
     * lossless formats such as PNG ignore. Any exception is printed, and the same bitmap object is
     * returned whether or not the write succeeded.
     */
    public static Bitmap saveToFile(Context ctxt, Bitmap bitmapImage, File toFile, Bitmap.CompressFormat format) {

        ContextWrapper cw = new ContextWrapper(ctxt);

        try (BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(toFile, false))) {

            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(format, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmapImage;
    }

    /**
     * Returns null when opening or reading the connection throws IOException, or when the stream
     * does not decode to an image.
     */
    public static Bitmap getBitmap(Context ctxt, URL imageSource) {
        Bitmap returnVal = null;

        try {
            URLConnection conn = imageSource.openConnection();
            InputStream is = conn.getInputStream();

            returnVal = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (IOException io) {
            io.printStackTrace();
        }
        return returnVal;
    }


    public static Bitmap getBitmap(String file, Integer maxDimen) {

        Bitmap photo = null;
        File imgFile = new File(file);

        if(!imgFile.isFile())
        {
            Log.e("BitmapUtils", "File at path " + file + " does not exist");
        }
        else
        {
            // A null maxDimen decodes the file at full size; otherwise the one value bounds both
            // width and height.
            if (maxDimen == null)
                photo = BitmapFactory.decodeFile(file);
            else
                photo = getBitmap(file, maxDimen, maxDimen);
        }

        return photo;
    }


    public static Bitmap getBitmap(String pathName, int reqWidth, int reqHeight)
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        String height = options.outHeight+"";
        String width = options.outWidth+"";
        Log.d("BitmapUtils", "Original width:" + width + " height:" + height);
        BitmapFactory.decodeFile(pathName, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }


    /**
     * Divides each original dimension by the requested one with integer division and keeps the
     * larger ratio. For example, 4000x3000 against 1000x1000 gives 4 and 3, so 4. An image smaller
     * than requested gives 0, which BitmapFactory treats as 1. reqWidth and reqHeight must be
     * non-zero because they are divisors.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int widthRatio = options.outWidth / reqWidth;
        final int heightRatio = options.outHeight / reqHeight;
        return widthRatio > heightRatio ? widthRatio : heightRatio;
    }
}
