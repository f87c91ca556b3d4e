// Stands in for the HTTP server library's request; built from a NanoHTTPD session.
package server;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public final class HttpRequest {
    public final String uri;
    /** Header names in lower case. */
    public final Map<String, String> headers;
    public final NanoHTTPD.Method method;
    /** The request body, read whole (Content-Length bytes). */
    public final InputStream inputStream;

    HttpRequest(NanoHTTPD.IHTTPSession session) {
        this.uri = session.getUri();
        this.headers = session.getHeaders();
        this.method = session.getMethod();
        String length = headers.get("content-length");
        byte[] body;
        try {
            body = new byte[length == null ? 0 : Integer.parseInt(length.trim())];
            new DataInputStream(session.getInputStream()).readFully(body);
        } catch (IOException | NumberFormatException e) {
            throw new RequestException("request body cannot be read", e);
        }
        this.inputStream = new ByteArrayInputStream(body);
    }
}
