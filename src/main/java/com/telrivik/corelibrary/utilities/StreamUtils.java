package com.telrivik.corelibrary.utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamUtils {

    /**
     * Reads the stream to its end as UTF-8 text. The stream is left open for the caller to close.
     * A null stream throws an IOException, which callers already catch.
     */
    public static String readIt(InputStream stream) throws IOException {
        if (stream == null)
            throw new IOException("No stream to read");

        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[1024];
        int read;
        while ((read = reader.read(buffer)) != -1) {
            builder.append(buffer, 0, read);
        }
        return builder.toString();
    }
}
