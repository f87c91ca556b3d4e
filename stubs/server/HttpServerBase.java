// Stands in for the HTTP server library's base server (with its mime type table); hands the serving on to NanoHTTPD.
package server;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.util.Map;

import response.HttpResponse;

public abstract class HttpServerBase {
    public static final Map<String, String> mimeTypes = NanoHTTPD.mimeTypes();

    public final String hostname;
    public final int port;
    private final NanoHTTPD server;

    protected HttpServerBase(String hostname, int port) {
        this.hostname = hostname;
        this.port = port;
        this.server = new NanoHTTPD(hostname, port) {
            @Override
            public Response serve(IHTTPSession session) {
                try {
                    return HttpServerBase.this.serve(new HttpRequest(session)).toResponse();
                } catch (RequestException e) {
                    return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "ERROR: " + e.getMessage());
                }
            }
        };
    }

    /** The mime type for a file name's extension, application/octet-stream when unknown. */
    public static String mimeTypeOf(String uri) {
        return NanoHTTPD.getMimeTypeForFile(uri);
    }

    public abstract HttpResponse serve(HttpRequest request);

    public void start() throws IOException {
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
    }

    public void stop() {
        server.stop();
    }

    public boolean isAlive() {
        return server.isAlive();
    }
}
