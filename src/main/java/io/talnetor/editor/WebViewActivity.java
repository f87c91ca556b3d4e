/*
 * Shows the edited page in a WebView, optionally beside a built-in console in a split pane.
 * Whether that console layout exists is fixed by the static consoleAvailable flag read in
 * onCreate; without it the console fields stay null and every method that touches them checks for
 * null first. User choices from the options menu (console, orientation, desktop mode, zoom) are
 * saved to the "webview" preferences. onCreate and onPrepareOptionsMenu read them back, and some
 * are also mirrored into EditorActivity.sharedState. Results from the file chooser and permission
 * prompts are passed back to callbacks stored in fields.
 */
package io.talnetor.editor;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import io.talnetor.editor.node.R;

import app.editor.support.EditorWebChromeClient;
import app.editor.support.HttpServer;
import app.editor.support.IndexFileList;
import app.editor.support.JsInputListener;
import app.editor.support.PreviewWebViewClient;

/**
 * An {@link Activity} showing a web preview of the currently edited
 * application.
 */
public class WebViewActivity extends Activity {

    /**
     * Whether the layout with the built-in console is used.
     */
    public static boolean consoleAvailable;

    public WebView webView;
    public ScrollView consoleScroll;
    public TextView consoleOutput;
    public EditText consoleInput;
    public SplitPaneLayout splitPane;
    public Dialog dialog;
    public SharedPreferences prefs;
    public PermissionRequest permissionRequest;
    /**
     * Pending file-chooser callback; onActivityResult answers it once and then clears it.
     */
    public ValueCallback filePathCallback;
    /**
     * Enabling also switches on built-in zoom, but disabling leaves the zoom setting as it is. The
     * toast shows only for a reload, which is the menu toggle and not the start-up call from
     * onCreate.
     */
    public boolean firstRun = true;

    public final void setDesktopMode(boolean enable, boolean shouldReload) {
        EditorActivity.sharedState.desktopMode = enable;
        webView.getSettings().setUseWideViewPort(enable);

        if (shouldReload) {
            webView.reload();
        }

        if (enable) {
            webView.getSettings().setBuiltInZoomControls(true);
        }

        if (enable && shouldReload) {
            Toast.makeText(this, R.string.pinch_zoom_out, Toast.LENGTH_LONG).show();
        }
    }

    public final void hideConsole() {
        // Does nothing when the console is already hidden or absent. Otherwise it collapses the
        // splitter to size 0 at 0%, so the web view takes the whole pane.
        if (consoleScroll != null && splitPane != null && consoleScroll.getVisibility() == View.VISIBLE) {
            splitPane.setSplitterMovable(false);
            splitPane.setSplitterSize(0);
            splitPane.setSplitterPositionPercent(0.0f);
            consoleScroll.setVisibility(View.GONE);
        }
    }

    /**
     * The inspectable flag is passed on to PreviewWebViewClient; onCreate passes the saved
     * "console" preference.
     */
    public final void configureWebView(boolean inspectable) {
        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.setTitle("");
        }

        webView.setWebViewClient(new PreviewWebViewClient(this, inspectable, actionBar));
        webView.setWebChromeClient(new EditorWebChromeClient(this, 1));

        WebSettings webSettings = webView.getSettings();

        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        // With caching off, every load fetches the page again rather than serving a stored copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadWithOverviewMode(true);

        // Zoom starts from the saved preference, which the zooming menu item updates.
        webSettings.setBuiltInZoomControls(prefs.getBoolean("allowZoom", false));
        webSettings.setDisplayZoomControls(false);

        webSettings.setAllowFileAccess(true);

        // enable remote debugging
        WebView.setWebContentsDebuggingEnabled(true);
    }

    public final void showConsole() {
        if (consoleScroll != null && splitPane != null) {
            consoleScroll.setVisibility(View.VISIBLE);
            // scroll down the console output
            consoleScroll.fullScroll(View.FOCUS_DOWN);
            // show the split pane divider
            splitPane.setSplitterMovable(true);
            splitPane.setSplitterSize(12);
            // place the splitter at 30%
            splitPane.setSplitterPositionPercent(0.3f);
        }
    }

    // This is called after the file chooser closes
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Uri[] results = null;

        // Without a pending chooser there is nobody to answer
        if (null == filePathCallback) {
            return;
        }
        // The results stay null unless the chooser returned OK for request code 1 with a data URI.
        // The callback is still answered with null in that case, and clearing it afterwards lets
        // the next chooser set a new one.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (null != intent) {
                String dataString = intent.getDataString();

                if (null != dataString) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }

        filePathCallback.onReceiveValue(results);
        filePathCallback = null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout choice decides which console views exist; in the no-console layout the fields
        // are set to null so later null checks skip console work.
        if (WebViewActivity.consoleAvailable) {
            setContentView(R.layout.webview);
            consoleOutput = findViewById(R.id.textView);
            consoleInput = findViewById(R.id.consoleInput);
            splitPane = findViewById(R.id.splitView);
            consoleScroll = findViewById(R.id.scrollView);

            if (null != consoleInput) {
                consoleInput.setOnEditorActionListener(new JsInputListener(this));
            }
        } else {
            setContentView(R.layout.webview_no_console);
            consoleOutput = null;
            consoleInput = null;
            splitPane = null;
            consoleScroll = null;
        }

        webView = findViewById(R.id.pageWebview);
        // These are the same preferences the options menu writes, so the choices saved from the
        // menu are restored here on the next launch.
        prefs = getApplicationContext().getSharedPreferences("webview", MODE_PRIVATE);
        boolean showConsole = prefs.getBoolean("console", false);

        // The split is set up also for a console hidden now, which the menu may show later.
        if (consoleAvailable) {
            if (splitPane != null) {
                // tablets default to orientation 0, phones to 1
                boolean isTablet = getResources().getBoolean(R.bool.isTablet);
                // Same formula as in onPrepareOptionsMenu; the two must agree so the menu check
                // mark matches the split actually shown.
                int defaultOrientation = (isTablet ? 1 : 0) ^ 1;
                splitPane.setOrientation(prefs.getInt("consoleOrientation", defaultOrientation));
            }
        }

        if (consoleAvailable && showConsole) {
            showConsole();
        } else {
            hideConsole();
        }

        configureWebView(showConsole);

        // A page is loaded here only when the intent carries this extra. Desktop mode is applied
        // without reloading because nothing has been loaded yet.
        String externalLink = getIntent().getStringExtra("externalLink");

        if (null != externalLink) {
            setDesktopMode(prefs.getBoolean("desktopMode", false), false);
            webView.loadUrl(externalLink);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        // The WebView is detached from its parent and stripped of children before destroy() is
        // called.
        ViewGroup parent = (ViewGroup) webView.getParent();
        parent.removeAllViews();
        // cleanup
        if (null != splitPane) {
            splitPane.removeAllViews();
        }
        if (null != consoleScroll) {
            consoleScroll.removeAllViews();
        }
        webView.removeAllViews();
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Navigate back on pressing back hardware button if the WebView
        // supports this, otherwise close the activity.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
            // Back is always consumed: it walks the page history first and closes the activity
            // only when there is no history left.
            case KeyEvent.KEYCODE_BACK:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }

                return true;
            default:
                break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        int id = item.getItemId();

        switch (id) {
        case R.id.console_orientation:
            // A checked item means orientation 0 and an unchecked item means 1;
            // onPrepareOptionsMenu checks the item when the stored value is 0. Without a split
            // pane, the selection is still consumed but nothing changes.
            if (splitPane != null) {
                item.setChecked(!item.isChecked());
                int newOrientation = item.isChecked() ? 0 : 1;
                splitPane.setOrientation(newOrientation);
                // store new state on disk
                prefsEditor.putInt("consoleOrientation", newOrientation);
                prefsEditor.apply();
            }

            return true;
        case R.id.console:
            item.setChecked(!item.isChecked());

            // item.isChecked() now holds the new state. With the built-in console, turning it on
            // hides the in-page eruda panel and shows the split pane; without it, the eruda button
            // is shown instead and sharedState.consoleVisible records that.
            if (item.isChecked()) {
                if (WebViewActivity.consoleAvailable) {
                    // hide eruda and show the built-in console instead
                    webView.evaluateJavascript("window.eruda && eruda.hide() && eruda.get('entryBtn').hide();", null);
                    EditorActivity.sharedState.consoleVisible = false;
                    showConsole();
                } else {
                    hideConsole();
                    // show the eruda floating button
                    webView.evaluateJavascript("window.eruda && eruda.show() && eruda.get('entryBtn').show();", null);
                    EditorActivity.sharedState.consoleVisible = true;
                }
            } else {
                if (WebViewActivity.consoleAvailable) {
                    hideConsole();
                } else {
                    // hide the eruda floating button
                    webView.evaluateJavascript("window.eruda && eruda.hide() && eruda.get('entryBtn').hide();", null);
                    EditorActivity.sharedState.consoleVisible = false;
                }
            }

            // store current state on disk
            prefsEditor.putBoolean("console", item.isChecked());
            prefsEditor.apply();
            return true;

        case R.id.desktop_mode:
            boolean shouldEnable = !item.isChecked();
            item.setChecked(shouldEnable);
            setDesktopMode(shouldEnable, true);
            // The stored value is read again by onCreate and by onPrepareOptionsMenu, which locks
            // zooming on while desktop mode is active.
            prefsEditor.putBoolean("desktopMode", shouldEnable);
            prefsEditor.apply();
            return true;

        case R.id.zooming:
            boolean allowZoom = !item.isChecked();
            item.setChecked(allowZoom);
            webView.getSettings().setBuiltInZoomControls(allowZoom);
            prefsEditor.putBoolean("allowZoom", allowZoom);
            prefsEditor.apply();
            return true;

        case R.id.open_in_browser:
            try {
                // If the activity cannot be started, the exception is swallowed and the tap is
                // still reported as handled.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl())));
            } catch (SecurityException exception) {
                Toast.makeText(this, R.string.permission_error, Toast.LENGTH_LONG).show();
            } catch (ActivityNotFoundException exception) {
                // do nothing
            }

            return true;
        case R.id.back:
            if (webView.canGoBack()) {
                webView.goBack();
            }

            return true;
        case R.id.forward:
            if (webView.canGoForward()) {
                webView.goForward();
            }

            return true;
        case R.id.refresh:
            webView.reload();
            return true;
        case R.id.clear_cache:
            webView.clearCache(true);
            return true;
        case R.id.exit:
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem back = menu.findItem(R.id.back);
        MenuItem forward = menu.findItem(R.id.forward);
        MenuItem console = menu.findItem(R.id.console);
        MenuItem consoleOrientation = menu.findItem(R.id.console_orientation);
        MenuItem desktopMode = menu.findItem(R.id.desktop_mode);
        MenuItem zooming = menu.findItem(R.id.zooming);
        // The menu is rebuilt from saved preferences and the WebView's history each time it opens,
        // so the check marks follow the stored state and not just previous taps.
        back.setEnabled(webView.canGoBack());
        forward.setEnabled(webView.canGoForward());
        consoleOrientation.setVisible(WebViewActivity.consoleAvailable);

        if (WebViewActivity.consoleAvailable) {
            // tablets default to orientation 0, phones to 1
            boolean isTablet = getResources().getBoolean(R.bool.isTablet);
            int defaultOrientation = (isTablet ? 1 : 0) ^ 1;
            int actualOrientation = prefs.getInt("consoleOrientation", defaultOrientation);
            consoleOrientation.setChecked(actualOrientation == 0);
        }

        console.setChecked(prefs.getBoolean("console", false));

        boolean desktopModeChecked = prefs.getBoolean("desktopMode", false);
        desktopMode.setChecked(desktopModeChecked);

        // In desktop mode the zoom item is shown checked and disabled, matching setDesktopMode
        // turning zoom on; its own saved value applies only outside desktop mode.
        if (desktopModeChecked) {
            zooming.setChecked(true);
            zooming.setEnabled(false);
        } else {
            zooming.setEnabled(true);
            zooming.setChecked(prefs.getBoolean("allowZoom", false));
        }

        // the open in browser option is only offered for pages served by the local server
        String currentUrl = webView.getUrl();

        if (currentUrl != null) {
            int port = EditorActivity.defaultPort;
            IndexFileList indexFileList = HttpServer.indexFiles;

            if (currentUrl.startsWith("http://localhost:" + port)) {
                return true;
            }
        }

        menu.findItem(R.id.open_in_browser).setVisible(false);
        return true;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 101 with a granted first result counts. The pending WebView permission
        // request then gets every resource it asked for, and the page reloads so it can use them.
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionRequest.grant(permissionRequest.getResources());
            webView.reload();
        }
    }

}
