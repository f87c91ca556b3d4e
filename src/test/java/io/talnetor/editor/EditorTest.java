/*
 * Exercises EditorActivity, launched from the package's launcher intent or from a VIEW intent
 * resolved through the manifest, by calling its "Android" bridge object as the page would. The
 * tests check files on disk, started intents, dialogs, toasts and the scripts sent to the WebView.
 * start() destroys any earlier activity before building a new one, so a test can restart the
 * editor to see saved settings or a new incoming intent. stop() destroys the last one and resets
 * the static WebView settings shadow. Page paths begin with "~/", which maps to the app's files
 * directory, the same place f() resolves.
 */
package io.talnetor.editor;

import static android.system.OsConstants.EINVAL;
import static android.system.OsConstants.ENOENT;
import static android.system.OsConstants.ENOTDIR;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import androidx.core.content.FileProvider;
import app.editor.support.HttpServer;
import authinternal.AuthUserImpl;
import com.google.firebase.auth.FirebaseAuth;
import io.talnetor.editor.androidterm.Term;
import io.talnetor.editor.node.R;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebSettings;
import org.robolectric.util.ReflectionHelpers;

/** The editor's jobs, from the activity that the launcher intent starts, called as the page calls the bridge. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    private ActivityController<EditorActivity> controller;
    private EditorActivity editor;
    private WebAppInterface page;

    private void start(Uri data) {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (data != null) {
            // As another app opens a file or a link: Android's resolver picks the activity from the manifest
            launch = new Intent(Intent.ACTION_VIEW).setDataAndType(data, "content".equals(data.getScheme()) ? "text/plain" : null);
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
            assertEquals(1, found.size());
            assertEquals(EditorActivity.class.getName(), found.get(0).activityInfo.name);
        }
        controller = Robolectric.buildActivity(EditorActivity.class, launch).setup();
        editor = controller.get();
        // This is null when the page's origin is not the app's own, as the port test checks.
        page = (WebAppInterface) shadowOf(editor.webView).getJavascriptInterface("Android");
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
        // The default user agent set by the tablet test is static, so it is reset here for later
        // tests.
        ShadowWebSettings.reset();
    }

    private String url() {
        return shadowOf(editor.webView).getLastLoadedUrl();
    }

    private String js() {
        // Idles the main looper first, so scripts posted from callbacks are evaluated. Only the
        // last one is returned, so each check follows one action.
        ShadowLooper.idleMainLooper();
        return shadowOf(editor.webView).getLastEvaluatedJavascript();
    }

    private File f(String path) {
        return new File(editor.getFilesDir(), path);
    }

    private File file(String path, String text) throws IOException {
        // Parent folders are made first. Files.write then replaces any earlier content.
        f(path).getParentFile().mkdirs();
        return Files.write(f(path).toPath(), text.getBytes(UTF_8)).toFile();
    }

    private String text(String path) throws IOException {
        return new String(Files.readAllBytes(f(path).toPath()), UTF_8);
    }

    private Uri uri(File file) {
        // Gives a content URI under the app's FileProvider authority, used as if another app were
        // sharing the file.
        return FileProvider.getUriForFile(editor, file);
    }

    private static Object contents(String json) throws JSONException {
        return new JSONObject(json).get("contents");
    }

    private static int status(String json) throws JSONException {
        return new JSONObject(json).getInt("status");
    }

    private static String repeat(char c, int n) {
        // new char[n] holds n NUL characters, each replaced by c. For example, repeat('a', 3)
        // gives "aaa".
        return new String(new char[n]).replace('\0', c);
    }

    /** Clicks a button of the dialog on screen and lets the click run. */
    private static void click(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startLoadsTheEditorPageFromTheAssetServerOnTheFirstFreePort() throws Exception {
        // This value is static, so it is cleared here and the final check sees the value set by
        // this start, not by an earlier test.
        EditorActivity.sharedState.defaultBaseUri = null;
        ServerSocket taken = null;
        try {
            // Holding the first candidate port makes the editor skip it. If another program
            // already holds it, it is busy either way.
            taken = new ServerSocket(EditorActivity.candidatePorts[0]);
        } catch (IOException busyAlready) {
            // held by another program, which serves as well
        }
        int port = 0;
        // The first candidate that can be bound now is the one the editor is expected to take.
        // Each probe closes at once so the editor can bind it.
        for (int i = 0; port == 0; i++) {
            try (ServerSocket probe = new ServerSocket(EditorActivity.candidatePorts[i])) {
                port = probe.getLocalPort();
            } catch (IOException busy) {
                // try the next
            }
        }
        start(null);
        // Closed only after start, so the editor saw the port as busy.
        if (taken != null) {
            taken.close();
        }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT, editor.getRequestedOrientation());
        assertEquals("http://localhost:" + port, url());
        try (InputStream in = new URL(url() + "/").openStream()) {
            assertTrue(new String(in.readAllBytes(), UTF_8).contains("<title>Editor</title>"));
        }
        // On a phone with the default user agent, the IME mode is "code". Compare the tablet test.
        assertEquals("code", page.getIMEMode());
        // The console script of the assets is what the preview server now puts in pages
        String script = new BufferedReader(new InputStreamReader(editor.getAssets().open("eruda.js"))).readLine();
        assertTrue(EditorActivity.sharedState.defaultBaseUri.outerHtml().contains(script));
    }

    @Test
    public void aPortThatIsNotTheAppsOwnGetsNoBridge() throws Exception {
        List<ServerSocket> held = new java.util.ArrayList<>();
        // Every candidate port plus 5050 is held. The editor then loads localhost:19992, which is
        // not the app's own origin, so no bridge is added and file access is off.
        int[] ports = Arrays.copyOf(EditorActivity.candidatePorts, EditorActivity.candidatePorts.length + 1);
        ports[ports.length - 1] = 5050;
        for (int port : ports) {
            try {
                held.add(new ServerSocket(port));
            } catch (IOException busy) {
                // held by another program, which is not the app's own either
            }
        }
        start(null);
        for (ServerSocket socket : held) {
            socket.close();
        }
        assertEquals("http://localhost:19992", url());
        assertNull(page);
        assertFalse(editor.webView.getSettings().getAllowFileAccess());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletsTurnFreelyAndOldChromeGetsTheBasicIme() {
        // A user agent naming Chrome 59 must lead to the "basic" IME mode.
        ShadowWebSettings.setDefaultUserAgent("Mozilla/5.0 (Linux; Android 8) Chrome/59.0.3071.125 Mobile Safari/537.36");
        start(null);
        // The sw600dp qualifier makes the device a tablet. Tablets get free rotation instead of
        // portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_USER, editor.getRequestedOrientation());
        assertEquals("basic", page.getIMEMode());
    }

    @Test
    public void sharedFilesAndLinksReachThePageAsItsQuery() throws Exception {
        // An editor must exist first, because uri() and file() use its context and files
        // directory.
        start(null);
        start(uri(file("in/my notes.txt", "hello")));
        // The file name is percent-encoded in the query. The content URI is encoded again as a
        // whole, so its own %20 becomes %2520.
        assertEquals(editor.baseUrl + "?fileName=my%20notes.txt&externalPath="
                + "content%3A%2F%2Fio.talnetor.editor.node.fileprovider%2Ffiles%2Fin%2Fmy%2520notes.txt", url());
        start(Uri.parse("https://example.com/open?project=demo&x=1"));
        // A link's query is passed to the page as it is. A link with no query loads the bare base
        // URL.
        assertEquals(editor.baseUrl + "?project=demo&x=1", url());
        start(Uri.parse("https://example.com/open"));
        assertEquals(editor.baseUrl, url());
        // Refused above 3 MB, and when no size can be read
        start(uri(file("in/big.txt", repeat('a', 3 * 1024 * 1024 + 1))));
        assertEquals(editor.baseUrl, url());
        assertTrue(ShadowToast.showedToast(editor.getString(R.string.file_too_large)));
        // No provider serves this authority, so no size can be read and the read error toast
        // shows.
        start(Uri.parse("content://nowhere/file.txt"));
        assertEquals(editor.baseUrl, url());
        assertTrue(ShadowToast.showedToast(editor.getString(R.string.read_file_error)));
    }

    @Test
    public void fileBridgeReadsAndWritesEachEncoding() throws Exception {
        start(null);
        // "~/" stands for the canonical files directory, which is returned with a trailing slash.
        assertEquals(editor.getFilesDir().getCanonicalPath() + "/", page.getDirectory());
        // Writes return "{}" on success. The last argument true appends instead of replacing.
        assertEquals("{}", page.write("~/w/t.txt", "h\u00e9", "utf8", false));
        page.write("~/w/t.txt", "!", "utf-8", true);
        assertEquals("h\u00e9!", contents(page.readFile("~/w/t.txt", "utf8", false)));
        page.write("~/w/t.txt", "\u00ff", "latin1", true);
        // Read as latin1, the UTF-8 bytes of é show as the two characters Ã and ©. The appended ÿ
        // is one latin1 byte.
        assertEquals("h\u00c3\u00a9!\u00ff", contents(page.readFile("~/w/t.txt", "latin1", false)));
        page.write("~/w/t.txt", "hi", "utf16le", false);
        page.write("~/w/t.txt", "!", "utf16le", true);
        // utf16le writes no byte order mark. "hi" and then an appended "!" give six bytes, two per
        // character.
        assertArrayEquals(new byte[]{'h', 0, 'i', 0, '!', 0}, Files.readAllBytes(f("w/t.txt").toPath()));
        page.write("~/w/t.txt", "hi", "utf16be", false);
        // "utf16be" and "utf-16be" are both accepted.
        assertEquals("hi", contents(page.readFile("~/w/t.txt", "utf-16be", false)));
        // Base64 past one 512000-character chunk; any other encoding reads back as Base64
        byte[] data = new byte[400_000];
        new Random(1).nextBytes(data);
        String base64 = Base64.getEncoder().encodeToString(data);
        assertEquals("{}", page.write("~/w/b.bin", base64, "base64", false));
        assertArrayEquals(data, Files.readAllBytes(f("w/b.bin").toPath()));
        // "binary" is not a text encoding here, so the contents come back as Base64.
        assertEquals(base64, contents(page.readFile("~/w/b.bin", "binary", false)));
        page.write("~/w/b.bin", "aGk=", "base64", true);
        // "aGk=" decodes to two bytes, so appending gives 400000 + 2 bytes.
        assertEquals(400_002, f("w/b.bin").length());
        // A single character is not valid Base64, so the write fails with EINVAL.
        assertEquals(EINVAL, status(page.write("~/w/c.bin", "a", "base64", false)));
        // The size limit unless told to ignore it, and a missing file
        file("w/big.txt", repeat('b', 2056001));
        // 2056001 characters is over the read size limit. Without the ignore flag, the read fails
        // with this JSON; with the flag, the whole text comes back.
        assertEquals("{\"status\":100314,\"message\":\"maxSize exceeded\"}", page.readFile("~/w/big.txt", "utf8", false));
        assertEquals(2056001, ((String) contents(page.readFile("~/w/big.txt", "utf8", true))).length());
        assertEquals(ENOENT, status(page.readFile("~/w/none.txt", "utf8", false)));
        file("h.txt", "hello\n");
        // The result must equal the fixed git blob id expected for the six bytes hello\n.
        assertEquals("ce013625030ba8dba906f756967f9e9ca394464a", contents(page.gitHashObject("blob", "~/h.txt")));
    }

    @Test
    public void fileBridgeListsCopiesMovesLinksAndRemoves() throws Exception {
        start(null);
        file("d/a.txt", "a");
        file("d/sub/b.txt", "b");
        file("d/node_modules/m/c.js", "c");
        // d holds a.txt, sub and node_modules. The two flags pick different subsets: the file
        // alone, or two of the three entries.
        assertEquals("[\"a.txt\"]", page.readdir("~/d", true, false));
        assertEquals(2, new JSONArray(page.readdir("~/d", false, true)).length());
        // Listing a file returns null, not an error status.
        assertNull(page.readdir("~/d/a.txt", true, true));
        // Removes brackets, quotes and backslashes from the JSON text before splitting. Sorting
        // makes the check independent of listing order. The colon-separated names are left out.
        String[] deep = page.readdirDeep("~/d", true, false, "node_modules:.git").replaceAll("[\\[\\]\"\\\\]", "").split(",");
        Arrays.sort(deep);
        assertEquals("[~/d/a.txt, ~/d/sub, ~/d/sub/b.txt]", Arrays.toString(deep));
        assertTrue(page.exists("~/d/sub/b.txt"));
        // mkdir reports true if it created the folder and false if it already existed. mkdirp also
        // creates missing parents.
        assertEquals(true, contents(page.mkdir("~/m")));
        assertEquals(false, contents(page.mkdir("~/m")));
        assertEquals(true, contents(page.mkdirp("~/m/x/y")));
        // A path that goes through a file fails with ENOTDIR.
        assertEquals(ENOTDIR, status(page.mkdirp("~/d/a.txt/z")));
        assertEquals("folder", contents(page.copy("~/d", "~/e")));
        assertEquals("file", contents(page.copy("~/d/a.txt", "~/e/a2.txt")));
        assertEquals(ENOENT, status(page.copy("~/none", "~/e/x")));
        // The move replaces a destination file that already exists.
        assertEquals("file", contents(page.mv("~/e/a2.txt", "~/e/sub/b.txt")));
        // A move from nowhere leaves the destination as it was
        assertEquals(ENOENT, status(page.mv("~/none", "~/e/sub/b.txt")));
        assertEquals("a", text("e/sub/b.txt"));
        // Creates a link at the absolute path of ln that points to d/a.txt. readlink returns the
        // absolute target, and fails with EINVAL on a regular file.
        assertEquals("{}", page.writelink("~/d/a.txt", f("ln").getPath()));
        assertEquals(f("d/a.txt").getPath(), contents(page.readlink("~/ln")));
        assertEquals(EINVAL, status(page.readlink("~/d/a.txt")));
        assertEquals(1, new JSONObject(page.lstat("~/d/a.txt")).getLong("size"));
        assertEquals(ENOENT, status(page.lstat("~/none")));
        // A folder holding node_modules goes through the fast remove, which leaves link targets alone
        File kept = file("keep/k.txt", "k");
        // A link under node_modules points to the keep folder, so a remove that followed links
        // would delete k.txt.
        Files.createSymbolicLink(f("d/node_modules/keep").toPath(), kept.getParentFile().toPath());
        assertEquals("{}", page.remove("~/d"));
        assertFalse(page.exists("~/d"));
        assertTrue(kept.exists());
        // From here on, remove takes the plain path instead of the fast one.
        page.setUseFastRemove(false);
        // So does the plain remove, for a link in the folder and for a link removed itself
        Files.createSymbolicLink(f("e/keep").toPath(), kept.getParentFile().toPath());
        Files.createSymbolicLink(f("lnk").toPath(), kept.getParentFile().toPath());
        assertEquals("{}", page.remove("~/e"));
        assertEquals("{}", page.remove("~/lnk"));
        assertFalse(page.exists("~/e") || page.exists("~/lnk"));
        assertTrue(kept.exists());
        assertEquals("{}", page.remove("~/keep/k.txt"));
        assertFalse(kept.exists());
        // Removing a missing file still returns "{}", unlike copy and mv, which report ENOENT.
        assertEquals("{}", page.remove("~/keep/k.txt"));
    }

    @Test
    public void documentsAreReadWrittenImportedAndShared() throws Exception {
        start(null);
        Uri doc = uri(file("docs/doc.txt", "old text"));
        assertEquals("old text", contents(page.readExternal(doc.toString())));
        // A URI for a file that does not exist fails with status 100.
        assertEquals(100, status(page.readExternal(uri(f("none")).toString())));
        assertEquals("{}", page.writeExternal(doc.toString(), "new", "utf8", false));
        assertEquals("new", text("docs/doc.txt"));
        // The Base64 write puts "hi" in the document. The appended "!" then gives "hi!".
        assertEquals("{}", page.writeExternal(doc.toString(), "aGk=", "base64", false));
        assertEquals("{}", page.writeExternal(doc.toString(), "!", "utf8", true));
        assertEquals("hi!", text("docs/doc.txt"));
        // Resets the document to "hi", so the import checks below know its content.
        page.writeExternal(doc.toString(), "hi", "utf8", false);
        // Import several picked files; then one whose name exists, which asks first
        Uri two = uri(file("docs/two.txt", "2"));
        // Starts a picker for a result. The destination folder must exist before the result
        // arrives.
        page.importMultipleFiles("~/dest");
        IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(150, pick.requestCode);
        f("dest").mkdir();
        // Two URIs in ClipData stand for a multiple pick. Both are copied under their own names,
        // and then the page is told to refresh its file list.
        ClipData picked = ClipData.newRawUri("", doc);
        picked.addItem(new ClipData.Item(two));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, result);
        assertEquals("hi2", text("dest/doc.txt") + text("dest/two.txt"));
        assertEquals("window.ACI && window.ACI.updateFileList()", js());
        file("docs/two.txt", "22");
        page.importMultipleFiles("~/dest");
        // A single pick arrives as the intent's data. The name already exists, so the file stays
        // as it was until the dialog is confirmed.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(two));
        assertEquals("2", text("dest/two.txt"));
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("22", text("dest/two.txt"));
        // Confirming overwrites the file and asks the page to reload the current file.
        assertEquals("window.ACI && window.ACI.reloadCurrentFile()", js());
        // Shared through the FileProvider with a chooser
        page.saveBase64("aGk=", "out.txt");
        // The chooser wraps an ACTION_SEND intent in EXTRA_INTENT. Its stream is a content URI
        // readable through the resolver.
        Intent send = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        try (InputStream in = editor.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertEquals("hi", new String(in.readAllBytes(), UTF_8));
        }
        // A name that climbs out of the folder is refused with the write error toast.
        page.saveBase64("aGk=", "../escape.txt");
        assertTrue(ShadowToast.showedToast(editor.getString(R.string.write_file_error)));
        // Saved to Downloads (the host's resolver numbers inserted rows from 1)
        ByteArrayOutputStream download = new ByteArrayOutputStream();
        // Registering the stream for the row the insert will return captures the bytes that
        // saveBase64AsDownload writes.
        shadowOf(editor.getContentResolver()).registerOutputStream(Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "1"), download);
        page.saveBase64AsDownload("aGk=", "d.png");
        assertEquals("hi", download.toString());
        // The MIME type comes from the .png name.
        assertEquals("image/png", shadowOf(editor.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().get(MediaStore.MediaColumns.MIME_TYPE));
    }

    @Test
    public void belowApi29AWriteWaitsForTheStoragePermission() throws Exception {
        start(null);
        Uri doc = uri(file("docs/doc.txt", "old"));
        // SDK_INT is forced below 29. It is restored in finally, because it is static and the
        // settings test reads it back through sdkVersion.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            // The call returns "{}" at once but writes nothing until the permission result
            // arrives.
            assertEquals("{}", page.writeExternal(doc.toString(), "new", "utf8", false));
            assertEquals("old", text("docs/doc.txt"));
            assertEquals(300, shadowOf(editor).getLastRequestedPermission().requestCode);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // A grant result of 0 (PERMISSION_GRANTED) for request 300 runs the pending write.
            editor.onRequestPermissionsResult(300, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
            assertEquals("new", text("docs/doc.txt"));
            page.saveBase64AsDownload("aGk=", "d.txt");
            // Saving to Downloads needs API 29, so below it only a toast shows.
            assertTrue(ShadowToast.showedToast(editor.getString(R.string.feature_requires_q)));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    private boolean press(int keyCode) {
        // Returns whether the activity consumed the key. false leaves it to the system.
        return editor.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void volumeKeysBackKeyAndEditorSettings() throws Exception {
        start(null);
        page.setActiveTextField("editor");
        // "v" makes volume up send 'up'. "h" makes volume down send 'right', and "rh" makes it
        // send 'left'. The "bot" field still gets the keys.
        page.setVolumeButtonDirection("v");
        assertTrue(press(KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals("window.ACI && window.ACI.dispatchKey('up')", js());
        page.setVolumeButtonDirection("h");
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals("window.ACI && window.ACI.dispatchKey('right')", js());
        page.setActiveTextField("bot");
        page.setVolumeButtonDirection("rh");
        press(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals("window.ACI && window.ACI.dispatchKey('left')", js());
        page.setVolumeButtonDirection("none");
        // With "none", or while the terminal field is active, volume keys are not consumed.
        assertFalse(press(KeyEvent.KEYCODE_VOLUME_UP));
        page.setVolumeButtonDirection("v");
        page.setActiveTextField("terminal");
        assertFalse(press(KeyEvent.KEYCODE_VOLUME_UP));
        // Back asks the page; its "false" asks whether to exit, and yes closes the editor
        assertTrue(press(KeyEvent.KEYCODE_BACK));
        assertEquals("window.ACI && window.ACI.virtualBack()", js());
        // This is the callback of the virtualBack script. "true" means the page handled back, so
        // no exit dialog appears.
        ValueCallback<String> answer = shadowOf(editor.webView).getLastEvaluatedJavascriptCallback();
        answer.onReceiveValue("true");
        assertNull(ShadowAlertDialog.getLatestDialog());
        answer.onReceiveValue("false");
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        page.showToast("saved", "long");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        // "long" maps to Toast.LENGTH_LONG, whose value is 1.
        assertEquals(1, ShadowToast.getLatestToast().getDuration());
        page.copyText("copied");
        assertEquals("copied", page.clipboardText());
        page.setConsole(true);
        assertTrue(page.getConsole());
        page.setIMEMode("basic");
        page.setOrientation("landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, editor.getRequestedOrientation());
        assertEquals("landscape", page.getOrientation());
        page.manageSoftKeyboard();
        // Opens the system's hard keyboard settings.
        assertEquals(Settings.ACTION_HARD_KEYBOARD_SETTINGS, shadowOf(editor).getNextStartedActivity().getAction());
        page.setDefaultBrowser("system");
        page.launchWebView("https://example.com/");
        // With the "system" browser setting, links open through an ACTION_VIEW intent instead of
        // inside the app.
        assertEquals(Intent.ACTION_VIEW, shadowOf(editor).getNextStartedActivity().getAction());
        // Succeeds against the running asset server. Port 1 is expected to refuse the connection.
        assertTrue(page.checkUrlOnline(editor.baseUrl + "/"));
        assertFalse(page.checkUrlOnline("http://localhost:1/"));
        assertTrue(new JSONArray(page.getAvailableExternalFilesDirs()).getJSONObject(0).has("availableSize"));
        editor.currentUid = "user-1";
        page.notifyAppInitialized();
        assertEquals("window.ACI && window.ACI.setFirebaseUserAsync({\"uid\":\"user-1\"})", js());
        // Six values are joined into one string, so one assertion covers them all.
        assertEquals("35 50 4.0.1.0 node true false", page.sdkVersion() + " " + page.appVersion() + " "
                + page.versionName() + " " + page.getAppCode() + " " + page.proxySupported() + " " + page.isTablet());
        // Saved settings hold at the next start
        start(null);
        // The IME mode and the orientation were saved, so a new activity reads them back.
        assertEquals("basic", page.getIMEMode());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, editor.getRequestedOrientation());
    }

    @Test
    public void terminalOpensForTheSignedInUserAndClosingItOpensItsUrl() {
        start(null);
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signOut();
        page.launchTerminal("~/proj", "npm start");
        // While signed out, launchTerminal starts nothing.
        assertNull(shadowOf(editor).getNextStartedActivity());
        auth.signInWith("google.com", "token");
        try {
            page.launchTerminal("~/proj", "npm start");
            Intent term = shadowOf(editor).getNextStartedActivity();
            assertEquals(Term.class.getName(), term.getComponent().getClassName());
            // The terminal gets the signed-in uid, the project folder resolved under the files
            // directory, and the first command.
            assertEquals(((AuthUserImpl) auth.currentUser).info.uid, term.getStringExtra("uid"));
            assertEquals(f("proj").getPath(), term.getStringExtra("homeDir"));
            assertEquals("npm start", term.getStringExtra("initialCommand"));
            page.launchTerminalWithUrl("~/proj", "node app.js", "http://localhost:3000/");
            IntentForResult run = shadowOf(editor).getNextStartedActivityForResult();
            // With a URL, the terminal is started for a result and asked to close when its task
            // finishes. Its return, even as RESULT_CANCELED, opens the URL in WebViewActivity.
            assertEquals(700, run.requestCode);
            assertTrue(run.intent.getBooleanExtra("closeOnFinishTask", false));
            shadowOf(editor).receiveResult(run.intent, Activity.RESULT_CANCELED, null);
            Intent preview = shadowOf(editor).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), preview.getComponent().getClassName());
            assertEquals("http://localhost:3000/", preview.getStringExtra("externalLink"));
        } finally {
            // FirebaseAuth's instance is shared, so the user is signed out even if an assertion
            // fails.
            auth.signOut();
        }
    }
}
