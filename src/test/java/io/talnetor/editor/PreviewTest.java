/*
 * Tests the preview screen by opening it the way the editor page does. Each test starts the editor
 * activity, writes a one-page site through its "Android" JavaScript bridge and points the preview
 * server at it. It then builds WebViewActivity from the intent the editor started. Helpers read
 * results back through Robolectric shadows, such as the last loaded URL, the last evaluated script
 * and the menu's checked and visible states. serves fetches the page over HTTP to see what the
 * server puts into it. Menu choices are saved in the "webview" preferences, so a preview opened
 * later in the same test starts from what an earlier one saved.
 */
package io.talnetor.editor;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import io.talnetor.editor.node.R;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The preview screen, opened as the editor page opens it, on pages of the preview server. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    /**
     * The script the preview is expected to evaluate when the page console (eruda) should be
     * shown; HIDE is its counterpart.
     */
    private static final String SHOW = "window.eruda && eruda.show() && eruda.get('entryBtn').show();";
    private static final String HIDE = "window.eruda && eruda.hide() && eruda.get('entryBtn').hide();";
    private ActivityController<EditorActivity> editorController;
    private ActivityController<WebViewActivity> controller;
    private WebAppInterface page;
    private WebViewActivity preview;
    private RoboMenu menu;
    /**
     * The "webview" preferences, where the preview keeps its desktop-mode and console choices
     * between openings.
     */
    private SharedPreferences prefs;
    /**
     * Root URL of the preview server on this machine.
     */
    private String home;

    @Before
    public void startEditor() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        // Launched with the package's launch intent, as the home screen would start it; setup runs
        // it through create, start and resume.
        editorController = Robolectric.buildActivity(EditorActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        page = (WebAppInterface) shadowOf(editorController.get().webView).getJavascriptInterface("Android");
        page.mkdirp("~/site");
        // The viewport meta tag is there so tests can see whether the server removes it in desktop
        // mode.
        page.write("~/site/index.html", "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head></html>", "utf8", false);
        page.setServerDir("~/site");
        home = "http://localhost:" + EditorActivity.defaultPort + "/";
        prefs = app.getSharedPreferences("webview", 0);
    }

    @After
    public void stop() {
        // Every test calls open, so controller is set by the time this runs.
        controller.pause().stop().destroy();
        editorController.pause().stop().destroy();
    }

    /** Whether the page, as the preview server now makes it, holds the part. */
    private boolean serves(String part) throws IOException {
        // A real HTTP request to the preview server, so the check sees the page after whatever the
        // server adds or removes.
        try (InputStream in = new URL(home + "index.html").openStream()) {
            return new String(in.readAllBytes(), UTF_8).contains(part);
        }
    }

    /** Opens the preview as the editor page does, with its menu. */
    private void open(String consoleMode, String link) {
        // The previous preview is torn down first, so only one WebViewActivity is live at a time.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The console mode must be set before launchWebView, because the intent the editor starts
        // is built when launchWebView runs.
        page.setConsoleMode(consoleMode);
        page.launchWebView(link);
        // The editor only records the intent; the preview activity is built and set up from it
        // here.
        controller = Robolectric.buildActivity(WebViewActivity.class, shadowOf(editorController.get()).getNextStartedActivity()).setup();
        preview = controller.get();
        menu = new RoboMenu(preview);
        // Create and then prepare, in the order Android follows before showing a menu, so the
        // items' states reflect saved choices.
        preview.onCreateOptionsMenu(menu);
        preview.onPrepareOptionsMenu(menu);
    }

    private MenuItem item(int id) {
        return menu.findItem(id);
    }

    /** Clicks a menu item, then opens the menu again. */
    private void click(int id) {
        preview.onOptionsItemSelected(item(id));
        // Preparing again refreshes checked, visible and enabled states after the click, and
        // idling the looper runs any work the click posted.
        preview.onPrepareOptionsMenu(menu);
        ShadowLooper.idleMainLooper();
    }

    private WebView web() {
        return preview.webView;
    }

    /** The page has loaded, as WebView tells its client. */
    private void finished() {
        // Stands in for WebView reporting the end of a load, which is when the preview applies
        // page-level settings such as the console script.
        shadowOf(web()).getWebViewClient().onPageFinished(web(), home);
    }

    private String js() {
        return shadowOf(web()).getLastEvaluatedJavascript();
    }

    /** 0: console beside the page, 1: below it, -1: hidden. */
    private int split() {
        // Runs pending main-thread work first, so the console's visibility and position reflect
        // the last change.
        ShadowLooper.idleMainLooper();
        View console = preview.consoleScroll;
        // A console with a left edge past 0 sits beside the page, and one with a top past 0 sits
        // below it; 9 matches neither, so any assertion on it fails.
        return console.getVisibility() != View.VISIBLE ? -1 : console.getLeft() > 0 ? 0 : console.getTop() > 0 ? 1 : 9;
    }

    @Test
    public void previewOpensWithSavedDesktopModeAndConsoleLayout() throws IOException {
        // commit, not apply, so the values are written before the preview reads them.
        prefs.edit().putBoolean("desktopMode", true).putBoolean("console", true).commit();
        open("legacy", home);
        assertEquals(home, shadowOf(web()).getLastLoadedUrl());
        assertTrue(web().getSettings().getUseWideViewPort());
        // Saved desktop mode makes the server drop the page's viewport tag.
        assertFalse(serves("name=\"viewport\""));
        assertEquals(1, split());
        // A screen of at least 600dp smallest width puts the console beside the page instead of
        // below it.
        RuntimeEnvironment.setQualifiers("sw600dp");
        open("legacy", home);
        assertEquals(0, split());
        prefs.edit().putBoolean("console", false).commit();
        open("legacy", home);
        assertEquals(-1, split());
        // The page console: shown by the saved choice once the page has loaded
        page.setConsole(true);
        open("eruda", home);
        // In eruda mode the built-in console view is never created.
        assertNull(preview.consoleScroll);
        finished();
        assertEquals(SHOW, js());
        assertTrue(EditorActivity.sharedState.consoleVisible);
    }

    private static int colour(Spanned text, String part) {
        int at = text.toString().indexOf(part);
        // The alpha byte is masked off, so 0xffe6261f compares as 0xe6261f.
        return text.getSpans(at, at + 1, ForegroundColorSpan.class)[0].getForegroundColor() & 0xffffff;
    }

    @Test
    public void consoleRunsTypedScriptsAndShowsPageMessagesInTheirColour() {
        page.setConsole(true);
        open("legacy", home);
        preview.consoleInput.setText("1+1");
        // Only IME_ACTION_GO runs the typed script; DONE leaves it unevaluated and keeps the text.
        preview.consoleInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertNull(js());
        preview.consoleInput.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("1+1", js());
        assertEquals("", preview.consoleInput.getText().toString());
        // The evaluation result "2" is written to the console first, before any page messages.
        shadowOf(web()).getLastEvaluatedJavascriptCallback().onReceiveValue("2");
        WebChromeClient chrome = shadowOf(web()).getWebChromeClient();
        // Returning true means the built-in console has handled the message; the markup text is
        // shown literally, not parsed.
        assertTrue(chrome.onConsoleMessage(new ConsoleMessage("oops <b>&", "app.js", 7, ConsoleMessage.MessageLevel.ERROR)));
        chrome.onConsoleMessage(new ConsoleMessage("note", "app.js", 8, ConsoleMessage.MessageLevel.LOG));
        Spanned out = (Spanned) preview.consoleOutput.getText();
        assertEquals("2\n[app.js:7]\noops <b>&\n[app.js:8]\nnote", out.toString());
        assertEquals(0xe6261f, colour(out, "oops"));
        assertEquals(0x3f3f3f, colour(out, "note"));
        // Without the built-in console, WebView logs the message itself
        open("eruda", home);
        // false lets WebView log the message itself when eruda is the console.
        assertFalse(shadowOf(web()).getWebChromeClient().onConsoleMessage(new ConsoleMessage("x", "a.js", 1, ConsoleMessage.MessageLevel.LOG)));
    }

    @Test
    public void menuChoicesApplyAndShowAsSavedWhenTheMenuOpensAgain() {
        RuntimeEnvironment.setQualifiers("sw600dp");
        open("legacy", home);
        // Fresh preferences: the console starts hidden and the side-by-side layout is checked on a
        // wide screen.
        assertFalse(item(R.id.console).isChecked());
        assertTrue(item(R.id.console_orientation).isVisible() && item(R.id.console_orientation).isChecked());
        assertEquals(-1, split());
        click(R.id.console);
        // Turning the built-in console on also evaluates HIDE, as the last script run shows.
        assertEquals(HIDE, js());
        assertEquals(0, split());
        click(R.id.console_orientation);
        assertEquals(1, split());
        assertFalse(item(R.id.console_orientation).isChecked());
        click(R.id.desktop_mode);
        // Desktop mode reloads the page once so the new viewport setting takes effect.
        assertEquals(1, shadowOf(web()).getReloadInvocations());
        assertTrue(web().getSettings().getUseWideViewPort() && web().getSettings().getBuiltInZoomControls());
        // Desktop mode forces zoom on and locks the zoom item so it cannot be turned off.
        assertTrue(item(R.id.zooming).isChecked() && !item(R.id.zooming).isEnabled());
        click(R.id.desktop_mode);
        // Leaving desktop mode clears both wide viewport and the zoom forced by it.
        assertFalse(web().getSettings().getUseWideViewPort() || item(R.id.zooming).isChecked());
        click(R.id.zooming);
        // Zoom can then be turned on by itself, and its item stays enabled.
        assertTrue(item(R.id.zooming).isChecked() && item(R.id.zooming).isEnabled());
        // Saved: a new preview starts so, and its menu shows it
        open("legacy", home);
        assertEquals(1, split());
        assertTrue(item(R.id.console).isChecked() && item(R.id.zooming).isChecked() && web().getSettings().getBuiltInZoomControls());
        assertFalse(item(R.id.console_orientation).isChecked() || item(R.id.desktop_mode).isChecked());
        click(R.id.console);
        assertEquals(-1, split());
        assertTrue(item(R.id.open_in_browser).isVisible());
        click(R.id.open_in_browser);
        assertEquals(home, shadowOf(preview).getNextStartedActivity().getDataString());
        click(R.id.back);
        // With no history, back does nothing.
        assertEquals(0, shadowOf(web()).getGoBackInvocations());
        shadowOf(web()).pushEntryToHistory(home);
        shadowOf(web()).pushEntryToHistory(home + "b.html");
        click(R.id.back);
        assertEquals(1, shadowOf(web()).getGoBackInvocations());
        click(R.id.forward);
        assertEquals(1, shadowOf(web()).getGoForwardInvocations());
        click(R.id.refresh);
        // The reload count is 1 because the WebView was replaced when the preview was reopened,
        // not the earlier one counted again.
        assertEquals(1, shadowOf(web()).getReloadInvocations());
        click(R.id.clear_cache);
        assertTrue(shadowOf(web()).didClearCacheIncludeDiskFiles());
        click(R.id.exit);
        assertTrue(preview.isFinishing());
        // Only pages of the preview server go to the browser; no split without the built-in console
        open("eruda", "https://example.com/");
        assertFalse(item(R.id.open_in_browser).isVisible() || item(R.id.console_orientation).isVisible());
    }

    @Test
    public void menuAndConsoleModeReachThePreviewServer() throws IOException {
        // Eruda mode: the console menu item shows the page console instead of a built-in view.
        open("eruda", home);
        click(R.id.console);
        assertEquals(SHOW, js());
        // The server puts the eruda setup into the page, so a reload keeps the console.
        assertTrue(serves("eruda.init();</script>"));
        // The choice outlives the next page
        finished();
        assertEquals(SHOW, js());
        assertTrue(serves("eruda.init();</script>"));
        click(R.id.console);
        assertEquals(HIDE, js());
        // With the console off, the served page hides eruda's entry button.
        assertTrue(serves("eruda.get('entryBtn').hide();</script>"));
        assertTrue(serves("name=\"viewport\""));
        click(R.id.desktop_mode);
        assertFalse(serves("name=\"viewport\""));
        open("legacy", home);
        // In legacy mode the server adds no script at all.
        assertFalse(serves("<script>"));
    }

    /** A page's request for camera and microphone. */
    private static final class Capture extends PermissionRequest {
        /**
         * Stays null until grant is called, so a test can tell whether the request was granted.
         */
        String[] granted;

        @Override
        public Uri getOrigin() {
            return null;
        }

        @Override
        public String[] getResources() {
            return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE};
        }

        @Override
        public void grant(String[] resources) {
            granted = resources;
        }

        @Override
        public void deny() {
        }
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void pageRequestsForFilesDevicesAndACrashedRenderer() {
        open("eruda", home);
        WebChromeClient chrome = shadowOf(web()).getWebChromeClient();
        // A one-slot array lets the lambda below write the chooser's answer.
        Uri[][] answer = new Uri[1][];
        for (Uri picked : new Uri[]{Uri.parse("content://docs/a.txt"), null}) {
            // Reset to an empty array on each pass, so an answer not delivered fails the check
            // instead of reusing the last one.
            answer[0] = new Uri[0];
            assertTrue(chrome.onShowFileChooser(web(), uris -> answer[0] = uris, null));
            IntentForResult chooser = shadowOf(preview).getNextStartedActivityForResult();
            assertEquals(1, chooser.requestCode);
            // A picked file comes back as RESULT_OK with its Uri; null stands for a cancelled
            // chooser.
            shadowOf(preview).receiveResult(chooser.intent, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, new Intent().setData(picked));
            // A cancelled chooser answers null, not an empty array.
            assertArrayEquals(picked == null ? null : new Uri[]{picked}, answer[0]);
        }
        // A result with no chooser waiting
        preview.onActivityResult(1, Activity.RESULT_CANCELED, null);
        // Asks for what is missing; a withdrawn request closes its dialog
        String audio = Manifest.permission.RECORD_AUDIO;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Capture withdrawn = new Capture();
        chrome.onPermissionRequest(withdrawn);
        // Camera is already held, so the dialog names only RECORD_AUDIO.
        assertEquals(preview.getString(R.string.grant_permission, audio), shadowOf(dialog()).getMessage().toString());
        chrome.onPermissionRequestCanceled(withdrawn);
        assertFalse(dialog().isShowing());
        Capture request = new Capture();
        chrome.onPermissionRequest(request);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // 101 is the request code the preview uses when it asks Android for the missing
        // permissions.
        assertEquals(101, shadowOf(preview).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{audio}, shadowOf(preview).getLastRequestedPermission().requestedPermissions);
        // -1 and 0 are PackageManager's PERMISSION_DENIED and PERMISSION_GRANTED.
        preview.onRequestPermissionsResult(101, new String[]{audio}, new int[]{-1});
        assertNull(request.granted);
        preview.onRequestPermissionsResult(101, new String[]{audio}, new int[]{0});
        // Once granted, every resource the page asked for is passed on, and the page is reloaded
        // once.
        assertArrayEquals(request.getResources(), request.granted);
        assertEquals(1, shadowOf(web()).getReloadInvocations());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(audio);
        Capture held = new Capture();
        // With every needed permission already held, the request is granted at once and no dialog
        // is shown.
        chrome.onPermissionRequest(held);
        assertArrayEquals(held.getResources(), held.granted);
        // A crashed renderer: a fresh WebView set up in the same place, and a notice
        WebView crashed = web();
        View container = (View) crashed.getParent();
        // Returning true tells WebView the app has handled the crash, so the app is not killed
        // with the renderer.
        assertTrue(shadowOf(crashed).getWebViewClient().onRenderProcessGone(crashed, new RenderProcessGoneDetail() {
            @Override
            public boolean didCrash() {
                return true;
            }

            @Override
            public int rendererPriorityAtExit() {
                return 0;
            }
        }));
        // The crashed view is destroyed and a new one takes its place in the same container, with
        // JavaScript enabled and a blank page loaded.
        assertNotSame(crashed, web());
        assertTrue(shadowOf(crashed).wasDestroyCalled());
        assertSame(container, web().getParent());
        assertTrue(web().getSettings().getJavaScriptEnabled());
        assertEquals("about:blank", shadowOf(web()).getLastLoadedUrl());
        assertEquals(preview.getString(R.string.crash_message), shadowOf(dialog()).getMessage().toString());
    }
}
