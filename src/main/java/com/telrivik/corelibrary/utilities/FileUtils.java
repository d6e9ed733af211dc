/*
 * Finds MIME types from file name extensions and writes strings to files at a given path, printing
 * I/O errors instead of throwing them.
 */
package com.telrivik.corelibrary.utilities;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtils {

    public static String getMimeType(File file) {

        // The File is turned into a file URI so that both overloads share one extension lookup.
        Uri uri = Uri.fromFile(file);
        if (uri != null)
            return getMimeType(uri);
        else
            return null;
    }

    public static String getMimeType(Uri uri) {

        String mimeType = null;
        // The extension is taken from the URI text, so a file with an unknown or missing extension
        // gives a null MIME type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());

        if (extension != null)
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        return mimeType;
    }

    public static void writeToFile(Context ctxt, String keyValue, String file) {

        OutputStream out = null;

        try {
            // Create File handler
            File aFile = new File(file);

            // Create out stream
            out = new BufferedOutputStream(new FileOutputStream(aFile));


            if(out== null)
                return;


            // Close the stream
            out.close();

        } catch (FileNotFoundException fe) {
            fe.printStackTrace();
        } catch (IOException io) {
            io.printStackTrace();
        }

    }
    public static void writeJSONToFile(Context ctxt, String keyValue, String filePath) {

        FileWriter file = null;


        try {

            // FileWriter replaces any existing content and uses the platform default charset.
            file = new FileWriter(filePath);
            file.write(keyValue);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally
        {
            // The writer is flushed and closed here so that it is released even when write throws;
            // a failed open leaves it null and skips this step.
            if(file != null)
            {
                try {
                    file.flush();
                    file.close();
                } catch (IOException io) {
                    io.printStackTrace();
                }
            }
        }

    }
}
