/*
 * Builds a multipart/form-data body in memory at construction and sends it as a POST through the
 * JSON-parsing Request base. The public constructor picks a random boundary and hands it to the
 * private one. The private constructor both writes the parts with that boundary and names it in
 * the content type, so the two always agree.
 */
package com.torderix.newsdk.qrcode.net;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * A multipart/form-data POST: text fields from {@code params} and {@code filename}, then the file parts.
 */
public class MultipartRequest<T> extends Request<T> {

    /**
     * One file part: the name sent as filename, the file's bytes and its Content-Type.
     */
    public static class FilePart {
        final String fileName;
        final byte[] data;
        final String mimeType;

        public FilePart(String fileName, byte[] data, String mimeType) {
            this.fileName = fileName;
            this.data = data;
            this.mimeType = mimeType;
        }
    }

    public MultipartRequest(String url, Class<T> responseClass, Map<String, String> params, Map<String, String> filename,
                            Map<String, FilePart> files, Response.ResponseListener<T> listener, Response.ErrorListener errorListener) {
        // The boundary is "----qrsdk" plus the 32 hex digits of a UUID, which makes a clash with
        // file data unlikely.
        this(url, responseClass, params, filename, files, "----qrsdk" + UUID.randomUUID().toString().replace("-", ""), listener, errorListener);
    }

    private MultipartRequest(String url, Class<T> responseClass, Map<String, String> params, Map<String, String> filename,
                             Map<String, FilePart> files, String boundary, Response.ResponseListener<T> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, responseClass, null, buildBody(boundary, params, filename, files),
                "multipart/form-data; boundary=" + boundary, listener, errorListener);
    }

    private static byte[] buildBody(String boundary, Map<String, String> params, Map<String, String> filename, Map<String, FilePart> files) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Fields of params come first, then those of filename. A null map is skipped, and a null
        // value is written as the text "null".
        for (Map<String, String> fields : new Map[]{params, filename}) {
            if (fields == null) continue;
            for (Map.Entry<String, String> e : fields.entrySet()) {
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                        + e.getValue() + "\r\n");
            }
        }
        if (files != null) {
            for (Map.Entry<String, FilePart> e : files.entrySet()) {
                FilePart part = e.getValue();
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
                        + part.fileName + "\"\r\nContent-Type: " + part.mimeType + "\r\n\r\n");
                // A null data array leaves an empty part rather than failing.
                if (part.data != null) out.write(part.data, 0, part.data.length);
                write(out, "\r\n");
            }
        }
        // The closing delimiter carries the trailing "--" that multipart/form-data requires.
        write(out, "--" + boundary + "--\r\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        // Keys and values are encoded as UTF-8 without escaping, so a quote or CRLF in a key or
        // value lands in the body as is.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }
}
