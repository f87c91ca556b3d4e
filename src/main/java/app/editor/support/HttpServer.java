package app.editor.support;

import app.background.FileStreams;
import io.talnetor.editor.EditorActivity;
import markup.MarkupElement;
import response.HttpResponse;
import response.HttpStatus;
import response.Status;
import server.HttpRequest;
import server.HttpServerBase;

import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Element;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The preview dev server: serves the files of its root folders on localhost, a folder through its
 * index files, and HTML pages as the editor's shared preview settings direct.
 */
public class HttpServer extends HttpServerBase {
    /** The names a folder is served through, in this order. */
    public static final IndexFileList indexFiles = new IndexFileList(0, 0);

    public List<File> rootDirs;

    public HttpServer(int port, List<File> roots) {
        super("localhost", port);
        this.rootDirs = new ArrayList<>(roots);
    }

    /**
     * Makes the console script that pages get in their head: by default with the console button
     * hidden, or shown when the console is visible. Non-ASCII characters are escaped so that the
     * script survives any page charset.
     */
    public static void setConsole(ConsoleParams params) {
        StringBuilder code = new StringBuilder();
        for (char c : ((String) params.get("consoleCode")).toCharArray()) {
            code.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        EditorActivity.sharedState.defaultBaseUri = script(code + "\n;eruda.init();eruda.get('entryBtn').hide();");
        EditorActivity.sharedState.overrideBaseUri = script(code + "\n;eruda.init();");
    }

    private static MarkupElement script(String code) {
        return new MarkupElement(new Element("script").appendChild(new DataNode(code)));
    }

    public static HttpResponse textResponse(Status status, String mimeType, String text) {
        return HttpResponse.ofText(status, mimeType, text);
    }

    public final boolean startServer() {
        try {
            start();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public final void stopServer() {
        stop();
    }

    public final boolean isRunning() {
        return isAlive();
    }

    @Override
    public HttpResponse serve(HttpRequest request) {
        String uri = request.uri;
        String plain = mimeTypes.get("txt");
        for (File root : rootDirs) {
            File file = new File(root, uri);
            if (file.isDirectory()) {
                if (!uri.endsWith("/")) {
                    // Relative links in the folder's index page need the trailing slash
                    HttpResponse response = textResponse(HttpStatus.REDIRECT, plain, "");
                    response.addHeader("Location", uri + "/");
                    return response;
                }
                for (Object name : indexFiles) {
                    if (new File(file, (String) name).isFile()) {
                        return serveFile(new File(file, (String) name));
                    }
                }
            } else if (file.isFile()) {
                return serveFile(file);
            }
        }
        return textResponse(HttpStatus.NOT_FOUND, plain, "ERROR: " + uri + " not found");
    }

    private HttpResponse serveFile(File file) {
        String mimeType = mimeTypeOf(file.getName());
        try {
            if ("text/html".equals(mimeType)) {
                byte[] page = EditorActivity.sharedState.readDocument(file);
                return HttpResponse.ofStream(HttpStatus.OK, mimeType, new ByteArrayInputStream(page), page.length);
            }
            return HttpResponse.ofStream(HttpStatus.OK, mimeType, FileStreams.openStream(file), file.length());
        } catch (IOException | RuntimeException e) {
            return textResponse(HttpStatus.INTERNAL_ERROR, mimeTypes.get("txt"), "ERROR: " + e);
        }
    }
}
