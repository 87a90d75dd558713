/*
 * Fetches a URL over HttpURLConnection and returns the whole response body as UTF-8 text. It does
 * no JSON parsing itself; callers strip the wrapper and parse the text.
 */
package com.jalrovex.sandeep.saupins;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JsonParser {
    public String getJSON(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4096-byte chunks until read returns -1 at the end of the stream, writing
            // only the n bytes actually read each time.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // disconnect runs whether reading succeeds or throws. An IOException, including one
            // raised by getInputStream for an error status, still reaches the caller.
            connection.disconnect();
        }
    }
}
