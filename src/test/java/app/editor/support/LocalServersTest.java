/*
 * Robolectric tests that launch the editor activity and talk to its two local HTTP servers over
 * real connections. The asset server serves the editor's own pages, reads files under the app's
 * files folder and proxies requests to a URL named in a header. The dev server, started through
 * the page's JavaScript bridge, serves a site folder and writes a console script into each HTML
 * head. setUp makes a fresh temporary site and resets the static shared flags, the helpers launch
 * the activity lazily and send requests, and tearDown takes the activity down and stops the dev
 * and upstream servers.
 */
package app.editor.support;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import app.background.FileStreams;
import io.talnetor.editor.EditorActivity;
import io.talnetor.editor.WebAppInterface;
import io.talnetor.editor.node.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LocalServersTest {
    /**
     * Built on first use by editor(); tearDown pauses, stops and destroys it, so each test must
     * have launched the activity.
     */
    private ActivityController<EditorActivity> controller;
    /**
     * JDK server standing in as the proxy's target; only the proxy test sets it, hence the null
     * check on teardown.
     */
    private com.sun.net.httpserver.HttpServer upstream;
    /**
     * Temporary folder the dev server serves; the restart test swaps in a new one before calling
     * devServer again.
     */
    private File site;

    /** An answer: status, Content-Type and body. */
    private static final class Answer {
        int code;
        String type;
        byte[] body;

        /**
         * Decoding is left to the caller because the dev server answers pages in their own
         * charset, not always UTF-8.
         */
        String text(Charset charset) {
            return new String(body, charset);
        }
    }

    @Before
    public void setUp() throws IOException {
        site = Files.createTempDirectory("site").toFile();
        // sharedState is static and outlives each activity, so every test starts with desktop,
        // legacy and console flags off, and tests that set them rely on this reset.
        EditorActivity.sharedState.desktopMode = false;
        EditorActivity.sharedState.legacyMode = false;
        EditorActivity.sharedState.consoleVisible = false;
    }

    @After
    public void tearDown() {
        // Walks the activity back down its lifecycle so the next test's setup builds a new one.
        controller.pause().stop().destroy();
        // debugConsole is a static field that is set once a page calls setServerDir, so a test
        // that used only the asset server can leave it null.
        if (EditorActivity.debugConsole != null) {
            EditorActivity.debugConsole.stopServer();
        }
        if (upstream != null) {
            upstream.stop(0);
        }
    }

    /** The editor as the launcher starts it; its page's bridge is what setServerDir and getUrlFor are called on. */
    private EditorActivity editor() {
        if (controller == null) {
            Context app = RuntimeEnvironment.getApplication();
            // The package manager's launch intent starts the activity the way the launcher would.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            controller = Robolectric.buildActivity(EditorActivity.class, launch).setup();
        }
        return controller.get();
    }

    /** The asset server that EditorActivity.startLocalServer built. */
    private AssetProxyServer assetServer() {
        return editor().localServer;
    }

    /** The dev server that the page's setServerDir starts (or points at the folder and restarts). */
    private HttpServer devServer() {
        // The bridge is the object the activity registered on its WebView under the name Android,
        // fetched through the Robolectric shadow as page script would reach it.
        WebAppInterface page = (WebAppInterface) Shadows.shadowOf(editor().webView).getJavascriptInterface("Android");
        page.setServerDir(site.getPath());
        // setServerDir leaves the server in the static debugConsole field rather than returning
        // it.
        HttpServer server = EditorActivity.debugConsole;
        assertTrue(server.isRunning());
        assertEquals("http://localhost:" + server.port + "/a/b.html", page.getUrlFor("a/b.html"));
        return server;
    }

    /**
     * Headers come as flat name, value pairs, so headers[i] is a name and headers[i + 1] its
     * value; an odd count would run past the array. AssetProxyServer is passed here as well, so it
     * is a kind of HttpServer.
     */
    private static Answer request(HttpServer server, String method, String path, String body, String... headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + server.hostname + ":" + server.port + path).openConnection();
        connection.setRequestMethod(method);
        for (int i = 0; i < headers.length; i += 2) {
            connection.setRequestProperty(headers[i], headers[i + 1]);
        }
        if (body != null) {
            // setDoOutput must precede getOutputStream; the body is sent as UTF-8.
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(UTF_8));
        }
        Answer answer = new Answer();
        answer.code = connection.getResponseCode();
        answer.type = connection.getContentType();
        // For a status of 400 or more HttpURLConnection throws from getInputStream, so the body is
        // read from the error stream instead.
        try (InputStream in = answer.code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileStreams.copy(in, out);
            answer.body = out.toByteArray();
        }
        return answer;
    }

    private static Answer get(HttpServer server, String path, String... headers) throws IOException {
        return request(server, "GET", path, null, headers);
    }

    private File write(String name, byte[] bytes) throws IOException {
        File file = new File(site, name);
        // Parent folders are created so nested names such as docs/index.htm can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void assetServerServesEditorAssetsAndAnswersMissingOnes() throws IOException {
        AssetProxyServer server = assetServer();
        // The query string does not change which asset is served: the editor page still comes back
        // as text/html.
        Answer page = get(server, "/?mode=code");
        assertEquals(200, page.code);
        assertEquals("text/html", page.type);
        assertTrue(page.text(UTF_8).contains("<title>Editor</title>"));

        // A missing asset answers 404 with a plain-text body that starts with ERROR: and names the
        // path asked for.
        Answer missing = get(server, "/missing.js");
        assertEquals(404, missing.code);
        assertTrue(missing.text(UTF_8).startsWith("ERROR: ") && missing.text(UTF_8).contains("missing.js"));
    }

    @Test
    public void readFileServesPathsUnderTheFilesFolderAndAnswersErrors() throws IOException {
        AssetProxyServer server = assetServer();
        // The byte 0xff checks that binary content comes back unchanged; Arrays.toString shows it
        // as -1 because Java bytes are signed.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.bin").toPath(), new byte[] {1, 2, (byte) 0xff});

        // A leading ~ stands for the app's files folder, so ~/notes.bin reads the file just
        // written there.
        Answer file = get(server, "/read-file", "X-File-Path", "~/notes.bin");
        assertEquals(200, file.code);
        assertEquals("application/octet-stream", file.type);
        assertEquals("[1, 2, -1]", java.util.Arrays.toString(file.body));

        // A missing header gives 404, while a header naming something unreadable gives 500.
        Answer noHeader = get(server, "/read-file");
        assertEquals(404, noHeader.code);
        assertEquals("ERROR: Filepath is null", noHeader.text(UTF_8));
        // The lower-case header name is still found, so the lookup ignores case; ~ alone names the
        // folder itself, which cannot be opened as a file.
        Answer folder = get(server, "/read-file", "x-file-path", "~");
        assertEquals(500, folder.code);
        assertEquals("ERROR: Filepath cannot be opened", folder.text(UTF_8));
        assertEquals(500, get(server, "/read-file", "X-File-Path", site + "/none").code);
        // Nothing outside the files folder
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir().getParentFile(), "private.txt").toPath(), new byte[] {1});
        assertEquals(500, get(server, "/read-file", "X-File-Path", "~/../private.txt").code);
    }

    @Test
    public void proxyForwardsTheRequestAndFollowsARedirect() throws IOException {
        // Port 0 lets the system pick a free port, read back later through getAddress.
        upstream = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // /old answers 307 with Location /new and no body, hence length -1.
        upstream.createContext("/old", exchange -> {
            exchange.getResponseHeaders().add("Location", "/new");
            exchange.sendResponseHeaders(307, -1);
            exchange.close();
        });
        upstream.createContext("/new", exchange -> {
            // /new echoes the method, Authorization, Content-Type and body joined by spaces, so
            // the test sees exactly what reached it after the redirect.
            byte[] echo = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Authorization") + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), UTF_8)).getBytes(UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/x-echo");
            exchange.sendResponseHeaders(200, echo.length);
            exchange.getResponseBody().write(echo);
            exchange.close();
        });
        upstream.start();
        AssetProxyServer server = assetServer();

        // A 307 keeps the method and body, so the expected echo shows the POST, both headers and
        // the JSON body carried across the redirect.
        Answer answer = request(server, "POST", "/proxy", "{\"a\":1}", "X-Proxy-To",
                "http://127.0.0.1:" + upstream.getAddress().getPort() + "/old",
                "Authorization", "Bearer t0k", "Content-Type", "application/json");
        assertEquals(200, answer.code);
        assertEquals("text/x-echo", answer.type);
        assertEquals("POST Bearer t0k application/json {\"a\":1}", answer.text(UTF_8));

        // A redirect to another host that the proxy follows itself (as one to another protocol) carries no credentials
        upstream.createContext("/away", exchange -> {
            exchange.getResponseHeaders().add("Location", "http://localhost:" + upstream.getAddress().getPort() + "/new");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        // setFollowRedirects is a static default for every HttpURLConnection in the JVM; it is
        // restored in finally so later requests follow redirects again.
        HttpURLConnection.setFollowRedirects(false);
        try {
            // The echo GET null null with an empty body shows the upstream saw neither the
            // Authorization header nor a Content-Type.
            assertEquals("GET null null ", request(server, "GET", "/proxy", null, "X-Proxy-To",
                    "http://127.0.0.1:" + upstream.getAddress().getPort() + "/away", "Authorization", "Bearer t0k").text(UTF_8));
        } finally {
            HttpURLConnection.setFollowRedirects(true);
        }

        // A target that is not a URL answers 404 with an ERROR: body.
        Answer nowhere = get(server, "/proxy", "X-Proxy-To", "nowhere");
        assertEquals(404, nowhere.code);
        assertTrue(nowhere.text(UTF_8).startsWith("ERROR: "));
    }

    @Test
    public void devServerServesFilesAndFolderIndexesWithTheConsoleInTheHead() throws IOException {
        // The page carries a viewport tag and a title so the test can check where the script lands
        // and that the tag survives outside desktop mode.
        write("index.html", "<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>Home</title></head><body>Hi</body></html>".getBytes(UTF_8));
        write("docs/index.htm", "<p>Docs</p>".getBytes(UTF_8));
        write("style.css", "p{}".getBytes(UTF_8));
        HttpServer server = devServer();

        Answer home = get(server, "/");
        assertEquals(200, home.code);
        String page = home.text(UTF_8);
        // With the console hidden, the script also hides the console's entry button; it must fall
        // after the title and before </head>.
        int script = page.indexOf("eruda.init();eruda.get('entryBtn').hide();</script>");
        assertTrue(page.indexOf("<title>Home</title>") < script && script < page.indexOf("</head>"));
        assertTrue(page.contains("<meta name=\"viewport\""));

        // The folder is redirected to its slash form, then served through index.htm
        Answer docs = get(server, "/docs");
        assertEquals(200, docs.code);
        assertTrue(docs.text(UTF_8).contains("<p>Docs</p>"));
        Answer css = get(server, "/style.css");
        // Content-Type follows the file extension.
        assertEquals("text/css", css.type);
        assertEquals("p{}", css.text(UTF_8));
        assertEquals(404, get(server, "/none.html").code);
    }

    @Test
    public void sharedSettingsDriveViewportAndConsole() throws IOException {
        write("index.html", "<head><meta name=\"viewport\" content=\"width=device-width\"><meta charset=\"utf-8\"></head>".getBytes(UTF_8));
        HttpServer server = devServer();

        // Desktop mode strips the viewport tag but keeps other meta tags; a visible console drops
        // the call that hides its entry button.
        EditorActivity.sharedState.desktopMode = true;
        EditorActivity.sharedState.consoleVisible = true;
        String desktop = get(server, "/index.html").text(UTF_8);
        assertFalse(desktop.contains("name=\"viewport\""));
        assertTrue(desktop.contains("<meta charset=\"utf-8\">"));
        assertTrue(desktop.contains("eruda.init();</script>"));

        // Legacy mode wins over the visible console: no script is written into the page at all.
        EditorActivity.sharedState.legacyMode = true;
        assertFalse(get(server, "/index.html").text(UTF_8).contains("<script>"));
    }

    @Test
    public void pagesComeBackInTheirOwnCharset() throws IOException {
        // Written in ISO-8859-1 and declaring it, so é is the single byte 0xE9.
        write("latin.html", "<html><head><meta charset=\"iso-8859-1\"></head><body>caf\u00e9</body></html>".getBytes(ISO_8859_1));
        Charset utf16 = Charset.forName("UTF-16");
        byte[] wide = "<html><head></head><body>na\u00efve \u2713</body></html>".getBytes(Charset.forName("UTF-16LE"));
        // The UTF-16LE bytes are prefixed with the little-endian byte-order mark FF FE; the page
        // declares no charset, so the mark is its only hint.
        byte[] bom = new byte[wide.length + 2];
        bom[0] = (byte) 0xff;
        bom[1] = (byte) 0xfe;
        System.arraycopy(wide, 0, bom, 2, wide.length);
        write("wide.html", bom);
        HttpServer server = devServer();

        // Decoding the answer as ISO-8859-1 recovers café, so the server kept the page's own
        // charset.
        String latin = get(server, "/latin.html").text(ISO_8859_1);
        assertTrue(latin.contains("<body>caf\u00e9</body>"));
        // the console's own non-Latin-1 characters (such as an ellipsis) travel escaped
        assertTrue(latin.contains("\\u2026") && !latin.contains("\u2026") && latin.contains("eruda.init()"));

        // The answer starts with 0xFE where the file starts with 0xFF, so the page is re-encoded
        // rather than echoed, with the big-endian mark; decoding as UTF-16 reads that mark to
        // choose byte order.
        Answer answer = get(server, "/wide.html");
        assertEquals((byte) 0xfe, answer.body[0]);
        String text = answer.text(utf16);
        assertTrue(text.contains("<body>na\u00efve \u2713</body>"));
        assertTrue(text.indexOf("eruda.init()") < text.indexOf("</head>"));
    }

    @Test
    public void stoppedServerRestartsOnANewFolder() throws IOException {
        HttpServer server = devServer();
        // Stopping leaves the object in place but not running.
        server.stopServer();
        assertFalse(server.isRunning());

        // setServerDir on the existing server points it at the new folder and restarts it as it stopped
        site = Files.createTempDirectory("other").toFile();
        Files.write(new File(site, "a.txt").toPath(), "new".getBytes(UTF_8));
        // Identity check: setServerDir reuses the stopped server instead of building another.
        assertTrue(devServer() == server);
        // The new folder's file is served, so the restart picked up the new path.
        assertEquals("new", get(server, "/a.txt").text(UTF_8));
    }
}
