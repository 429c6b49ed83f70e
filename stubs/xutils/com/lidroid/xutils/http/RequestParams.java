// Stand-in for xUtils 2 (com.lidroid.xutils): only the members this app calls.
package com.lidroid.xutils.http;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Body parameters of a request: text fields, and files (which make it multipart). */
public class RequestParams {
    /**
     * This boundary is fixed in this stub, whereas xUtils 2 builds its multipart body with a
     * randomly generated boundary.
     */
    private static final String BOUNDARY = "----xutilsStandInBoundary7MA4YWxk";
    private final List<String[]> fields = new ArrayList<>();
    private final Map<String, File> files = new LinkedHashMap<>();

    public void addBodyParameter(String name, String value) {
        fields.add(new String[] {name, value == null ? "" : value});
    }

    public void addBodyParameter(String name, File file) {
        files.put(name, file);
    }

    public String getContentType() {
        return files.isEmpty() ? "application/x-www-form-urlencoded; charset=UTF-8"
                : "multipart/form-data; boundary=" + BOUNDARY;
    }

    /** The encoded body, in order, as byte[] chunks and Files to stream. */
    public List<Object> getBodyParts() throws java.io.UnsupportedEncodingException {
        List<Object> parts = new ArrayList<>();
        if (files.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (String[] f : fields) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(f[0], "UTF-8")).append('=').append(URLEncoder.encode(f[1], "UTF-8"));
            }
            parts.add(bytes(sb.toString()));
            return parts;
        }
        for (String[] f : fields) {
            parts.add(bytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + f[0]
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + f[1] + "\r\n"));
        }
        for (Map.Entry<String, File> e : files.entrySet()) {
            parts.add(bytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"; filename=\"" + e.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n"));
            parts.add(e.getValue());
            parts.add(bytes("\r\n"));
        }
        parts.add(bytes("--" + BOUNDARY + "--\r\n"));
        return parts;
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
