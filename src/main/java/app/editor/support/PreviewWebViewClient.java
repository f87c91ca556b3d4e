/*
 * Handles page loads and renderer crashes for the preview WebView. After each load it sets the
 * action bar title from the page and shows or hides the eruda console according to the saved
 * "console" preference, unless WebViewActivity.consoleAvailable is set. When the renderer dies, it
 * puts a new WebView in the old one's container, configures it with the erudaVisible value fixed
 * at construction, and offers a dialog.
 */
package app.editor.support;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.talnetor.editor.EditorActivity;
import io.talnetor.editor.WebViewActivity;
import io.talnetor.editor.node.R;

public final class PreviewWebViewClient extends WebViewClient {

	public final boolean erudaVisible; 
	public final ActionBar actionBar;
	public final WebViewActivity activity;

	public PreviewWebViewClient(
			WebViewActivity activity,
			boolean erudaVisible, 
			ActionBar actionBar) {
		this.activity = activity;
		this.erudaVisible = erudaVisible;
		this.actionBar = actionBar;
		
	}

	@Override
    public void onPageFinished(WebView view, String url) {
		WebViewActivity activity = this.activity;
		ActionBar actionBar = this.actionBar;
		
		// With no action bar the title step is skipped; the page title is read from the activity's
		// current WebView.
		if (actionBar != null) {
			actionBar.setTitle(activity.webView.getTitle());
			actionBar.setSubtitle("Preview");
		}

		// The window.eruda guard keeps the script harmless when eruda is not loaded; sharedState
		// records the requested visibility, the console choice as saved now (the menu may change it).
		if (!WebViewActivity.consoleAvailable) {
			// The preference is read on every finished load, so a change applies from the next
			// page; a missing value counts as hidden.
			if (activity.prefs.getBoolean("console", false)) {
				activity.webView.evaluateJavascript(
					"window.eruda && eruda.show() " +
						"&& eruda.get('entryBtn').show();",
					null);
				EditorActivity.sharedState.consoleVisible = true;    
            } else {
				activity.webView.evaluateJavascript(
					"window.eruda && eruda.hide()" +
						" && eruda.get('entryBtn').hide();",
					null);
				EditorActivity.sharedState.consoleVisible = false;
            }
        }
    }

	@Override
	public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail detail) {

		android.util.Log.e("WebView", "Rendering process has crashed.");

		final WebViewActivity activity = this.activity;
		// Only a crash of the activity's current WebView triggers the reset; any other WebView
		// using this client is left alone.
		if (webView.equals(activity.webView)) {
			// Replace the crashed WebView with a fresh one in the same container
			android.util.Log.e("WebView", "Resetting WebView.");
			ViewGroup container = (ViewGroup) webView.getParent();
			container.removeView(webView);
			webView.removeAllViews();
			activity.webView = null;
			webView.destroy();
			activity.webView = new WebView(activity);
			activity.webView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
			container.addView(activity.webView);

			// A new WebView starts with default settings, so configureWebView is needed again; it
			// then loads about:blank rather than the previous URL.
			activity.configureWebView(erudaVisible);
			activity.webView.loadUrl("about:blank");

			// Showing a dialog on a finishing activity can fail, so the prompt is skipped in that
			// case.
			if (!activity.isFinishing()) {
				new AlertDialog.Builder(activity)
					.setMessage(R.string.crash_message)
					.setPositiveButton(R.string.yes, new EditorDialogListener(3))
					.create()
					.show();
			}
		}

		// Returning true reports the crash as handled, so the app process is not killed; the
		// crashed instance is unusable, which is why it was destroyed above.
		return true;
	}
}
