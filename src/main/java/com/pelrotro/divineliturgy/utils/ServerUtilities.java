/*
 * Sends one form-encoded POST and returns the reply body as text, blocking the caller until the
 * exchange ends or a timeout fires. The body is built and encoded before any connection opens, so
 * an encoding error leaves no connection behind; the connection is then configured, written,
 * checked for a 2xx status and read, and the outer finally disconnects it on every path.
 */
package com.pelrotro.divineliturgy.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Blocking HTTP helper. It must be called off the main thread.
 */
public class ServerUtilities {

    /**
     * Fifteen seconds to open the connection; after that each read may wait up to thirty seconds
     * for data, so a slow but steady reply can take longer than that in all.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    /**
     * Posts params as an application/x-www-form-urlencoded form, with keys and values URL-encoded
     * as UTF-8 (a null value is sent empty), and returns the response body read as UTF-8 ("" for an
     * empty body). A connection failure or a status outside 2xx throws IOException.
     */
    public static String postOnline(String endpoint, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // The separator goes only between pairs: {a=1, b=2} gives a=1&b=2, with no leading
                // or trailing &, in the map's own iteration order.
                if (form.length() > 0) {
                    form.append('&');
                }
                String value = param.getValue() != null ? param.getValue() : "";
                form.append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        // Encoded to bytes up front so the exact length is known for fixed-length streaming;
        // URL-encoded text is ASCII, so the byte count equals the character count.
        byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection conn = (HttpURLConnection) new URL(endpoint).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // Sends this length as Content-Length and streams the body without buffering it; the
            // bytes written below must match it exactly.
            conn.setFixedLengthStreamingMode(body.length);

            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }

            // Blocks until the status line arrives; anything below 200 or from 300 on, such as
            // 404, is thrown before the body is read, so getInputStream is only reached for 2xx.
            int status = conn.getResponseCode();
            if (status < 200 || status > 299) {
                throw new IOException("Post failed with error code " + status);
            }

            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                // Copies in 8 KB chunks until end of stream and decodes only once all bytes are
                // in, so a UTF-8 character split across two chunks still decodes whole.
                while ((read = in.read(buffer)) != -1) {
                    response.write(buffer, 0, read);
                }
                return new String(response.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } finally {
            // Runs after a return or any exception from the steps above, releasing the connection.
            conn.disconnect();
        }
    }
}
