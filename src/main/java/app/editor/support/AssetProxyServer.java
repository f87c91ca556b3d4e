/*
 * Runs a local HTTP server for the editor, and serve sorts each request by URI. /proxy forwards
 * the call to the URL in the X-Proxy-To header through fetchWithRedirects. /read-file streams a
 * file named by the X-File-Path header from below the app's files folder. Any other URI is read
 * from the editor folder of the app's assets by serveAsset. Headers are looked up through
 * case-insensitive TreeMaps, and failures come back as plain-text ERROR responses rather than
 * exceptions.
 */
package app.editor.support;

import android.content.Context;
import android.content.res.AssetManager;

import app.background.FileStreams;
import response.HttpResponse;
import response.HttpStatus;
import response.Status;
import server.HttpRequest;
import server.HttpServerBase;
import server.RequestException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public final class AssetProxyServer extends HttpServer {
    public final Context context;
    /**
     * Files folder path, made to end with a slash so that a '~/' prefix can be replaced by plain
     * concatenation.
     */
    public final String filesRoot;

    public AssetProxyServer(int port, Context context) {
        super(port, Collections.emptyList());
        this.context = context;
        String filesDir = context.getFilesDir().getAbsolutePath();
        this.filesRoot = filesDir.endsWith("/") ? filesDir : filesDir + "/";
    }

    @Override
    public final HttpResponse serve(HttpRequest request) {
        InputStream in;
        String file = request.uri;
        if ("/proxy".equals(file)) {
            try {
                return proxyRequest(request);
            } catch (IOException | RequestException e) {
                // A failed proxy call answers 404 with the exception message, not a 5xx status.
                return HttpServer.textResponse(HttpStatus.NOT_FOUND, HttpServerBase.mimeTypes.get("txt"), "ERROR: " + e.getMessage());
            }
        } else if (!"/read-file".equals(file)) {
            return serveAsset(file);
        } else {
            // Copying the headers into a case-insensitive map lets 'x-file-path' or any other
            // casing match.
            Map<String, String> parameters = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            parameters.putAll(request.headers);
            String path = parameters.get("X-File-Path");
            if (path == null) {
                return HttpServer.textResponse(HttpStatus.NOT_FOUND, HttpServerBase.mimeTypes.get("txt"), "ERROR: Filepath is null");
            }
            // A leading '~' stands for the files folder: '~/notes/a.txt' becomes filesRoot +
            // 'notes/a.txt'. Other paths are used as given and must still pass the check below.
            if (path.equals("~")) {
                path = this.filesRoot;
            } else if (path.startsWith("~/")) {
                path = this.filesRoot + path.substring(2);
            }
            try {
                // Only files below the files folder are served
                File target = new File(path);
                // Canonical paths resolve '..' and symlinks before the prefix test. The added
                // separator keeps a sibling folder such as 'files2' from matching 'files'. The
                // folder is not below itself, so '~' alone ends in the 500 reply.
                if (!target.getCanonicalPath().startsWith(new File(this.filesRoot).getCanonicalPath() + File.separator)) {
                    throw new IOException("Outside the files folder: " + path);
                }
                in = FileStreams.openStream(target);
                return HttpResponse.ofStream(HttpStatus.OK, "application/octet-stream", in, in.available());
            } catch (IOException e2) {
                // A path outside the folder and an unreadable file both answer 500 with the same
                // message, so the client cannot tell the two causes apart.
                return HttpServer.textResponse(HttpStatus.INTERNAL_ERROR, HttpServerBase.mimeTypes.get("txt"), "ERROR: Filepath cannot be opened");
            }
        }
    }

    /**
     * Forwards one request and follows redirects by recursion, with depth counting hops from 0.
     * Only Authorization, Accept and Content-Type are passed on. headers is shared by every hop,
     * so a key removed for one redirect stays removed for the rest.
     */
    public static HttpResponse fetchWithRedirects(String urlString, String method, InputStream inputStream, TreeMap<String, String> headers, int depth) throws IOException {
        InputStream responseStream;
        HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
        String authorizationHeaderValue = headers.get("Authorization");
        if (authorizationHeaderValue != null) {
            connection.setRequestProperty("Authorization", authorizationHeaderValue);
        }
        String acceptHeaderValue = headers.get("Accept");
        if (acceptHeaderValue != null) {
            connection.setRequestProperty("Accept", acceptHeaderValue);
        }
        String contentTypeHeaderValue = headers.get("Content-Type");
        if (contentTypeHeaderValue != null) {
            connection.setRequestProperty("Content-Type", contentTypeHeaderValue);
        }
        connection.setRequestMethod(method);
        // A body is sent only when the stream has bytes ready. Its length comes from the
        // content-length header when present, otherwise from available().
        if (inputStream != null && inputStream.available() > 0) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            long length = inputStream.available();
            String contentLength = headers.get("content-length");
            if (contentLength != null) {
                length = Long.parseLong(contentLength);
            }
            byte[] buffer = new byte[8192];
            long read = 0;
            // Copies in 8192-byte chunks and stops at the length or when no more bytes are ready.
            // With content-length 10000, the first read asks for 8192 bytes and the second for
            // 1808.
            while (read < length && inputStream.available() > 0) {
                long readPer = length - read;
                long nBytes = readPer > ((long) 8192) ? inputStream.read(buffer, 0, 8192) : inputStream.read(buffer, 0, (int) readPer);
                read += nBytes;
                out.write(buffer, 0, (int) nBytes);
            }
            out.close();
        }
        connection.connect();
        int code = connection.getResponseCode();
        String contentType = connection.getHeaderField("Content-Type");
        HttpStatus httpStatus = null;
        // Scans the HttpStatus constants for the one whose code equals the upstream code;
        // httpStatus stays null when none matches.
        HttpStatus[] values = HttpStatus.values();
        int length2 = values.length;
        int i = 0;
        while (true) {
            if (i >= length2) {
                break;
            }
            HttpStatus status = values[i];
            if (status.code != code) {
                i++;
            } else {
                httpStatus = status;
                break;
            }
        }
        HttpResponse response = null;
        // Only a 200 reply streams the upstream body, with length -1 for unknown. Any other code
        // sends the upstream reason phrase as text and copies the upstream Content-Type.
        if (code == 200) {
            responseStream = connection.getInputStream();
            response = new HttpResponse(httpStatus, contentType, responseStream, -1L);
        } else {
            response = HttpResponse.ofText(HttpStatus.OK, "text/html", connection.getResponseMessage());
            response.status = httpStatus;
            response.addHeader("Content-Type", contentType);
        }
        // The upstream caching headers are passed through, and Connection: close tells the client
        // not to reuse the connection.
        response.addHeader("Connection", "close");
        response.addHeader("Expires", "-1");
        response.addHeader("Pragma", connection.getHeaderField("Pragma"));
        response.addHeader("Vary", connection.getHeaderField("Vary"));
        response.addHeader("Cache-Control", connection.getHeaderField("Cache-Control"));
        if (code == 301 || code == 302 || code == 307) {
            response.addHeader("Location", connection.getHeaderField("Location"));
        }
        Status responseStatus = response.status;
        // A redirect is followed only while depth is below 5 and a Location is present, so a chain
        // started at depth 0 makes at most five further requests. Past that, or with no Location,
        // the redirect reply is returned with status NOT_IMPLEMENTED.
        if (responseStatus == HttpStatus.REDIRECT || responseStatus == HttpStatus.TEMPORARY_REDIRECT || responseStatus == HttpStatus.FOUND) {
            String location = response.getHeader("Location");
            if (location != null && !location.isEmpty() && depth < 5) {
                // The credentials go only to the host that they were sent to
                if (!new URL(location).getHost().equalsIgnoreCase(new URL(urlString).getHost())) {
                    headers.remove("Authorization");
                }
                // The next hop reuses the same method and body stream.
                response = fetchWithRedirects(location, method, inputStream, headers, depth + 1);
            } else {
                response.status = HttpStatus.NOT_IMPLEMENTED;
            }
        }
        return response;
    }

    /**
     * Takes the target from X-Proxy-To through a case-insensitive copy of the headers. It starts
     * the redirect chain at depth 0 with the request's own method and body.
     */
    public static HttpResponse proxyRequest(HttpRequest request) throws IOException {
        TreeMap<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        headers.putAll(request.headers);
        String urlString = headers.get("X-Proxy-To");
        return fetchWithRedirects(urlString, request.method.name(), request.inputStream, headers, 0);
    }

    /**
     * Maps a request URI to a file under the assets' editor folder. The query string is cut, a
     * one-character path becomes index.html, one leading slash is dropped and a trailing slash
     * gets index.html. So '/' opens editor/index.html and '/docs/' opens editor/docs/index.html.
     */
    public final HttpResponse serveAsset(String uri) {
        HttpResponse response;
        // Platform separator characters are turned into '/', the separator asset paths use.
        String assetPath = uri.trim().replace(File.separatorChar, '/');
        if (assetPath.indexOf('?') >= 0) {
            assetPath = assetPath.substring(0, assetPath.indexOf('?'));
        }
        if (assetPath.length() == 1) {
            assetPath = "index.html";
        }
        if (assetPath.charAt(0) == '/') {
            assetPath = assetPath.substring(1);
        }
        AssetManager assetManager = this.context.getAssets();
        try {
            if (assetPath.endsWith("/")) {
                assetPath = assetPath + "index.html";
            }
            String mimeType = HttpServerBase.mimeTypeOf(assetPath);
            // A path that still starts with '/' after one slash was dropped, as from '//x', is
            // joined as 'editor' + '/x', which avoids a double slash.
            String editorDir = assetPath.startsWith("/") ? "editor" : "editor/";
            InputStream in = assetManager.open(editorDir + assetPath);
            response = HttpResponse.ofStream(HttpStatus.OK, mimeType, in, in.available());
        } catch (IOException e) {
            e.printStackTrace();
            // A missing asset answers 404 with the exception message.
            response = HttpServer.textResponse(HttpStatus.NOT_FOUND, HttpServerBase.mimeTypes.get("txt"), "ERROR: " + e.getMessage());
        }
        return response;
    }
}
