// Stands in for the HTTP server library's response; handed on to NanoHTTPD as its Response.
package response;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public final class HttpResponse {
    public Status status;
    public final String mimeType;
    public final InputStream data;
    /** -1 when unknown: the body is then sent chunked. */
    public final long length;
    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public HttpResponse(Status status, String mimeType, InputStream data, long length) {
        this.status = status;
        this.mimeType = mimeType;
        this.data = data;
        this.length = length;
    }

    public static HttpResponse ofStream(Status status, String mimeType, InputStream data, long length) {
        return new HttpResponse(status, mimeType, data, length);
    }

    public static HttpResponse ofText(Status status, String mimeType, String text) {
        byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        return new HttpResponse(status, mimeType, new ByteArrayInputStream(bytes), bytes.length);
    }

    /** A header without a value is not sent; a Content-Type header replaces the mime type. */
    public void addHeader(String name, String value) {
        if (value != null) {
            headers.put(name, value);
        }
    }

    public String getHeader(String name) {
        return headers.get(name);
    }

    public NanoHTTPD.Response toResponse() {
        // A Content-Type header, matched ignoring case through the TreeMap, wins over mimeType and
        // is skipped in the copy below so the type is set once.
        String type = headers.getOrDefault("Content-Type", mimeType);
        NanoHTTPD.Response response = length < 0
                ? NanoHTTPD.newChunkedResponse(status, type, data)
                : NanoHTTPD.newFixedLengthResponse(status, type, data, length);
        headers.forEach((name, value) -> {
            if (!name.equalsIgnoreCase("Content-Type")) {
                response.addHeader(name, value);
            }
        });
        return response;
    }
}
