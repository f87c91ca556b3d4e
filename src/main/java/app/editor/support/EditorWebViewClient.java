package app.editor.support;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.talnetor.editor.EditorActivity;

/**
 * The editor page's WebViewClient: pages of the editor's own server stay in the editor, any other
 * link opens where the user chose (setDefaultBrowser), and a finished load marks the page ready.
 */
public final class EditorWebViewClient extends WebViewClient {
    public final EditorActivity activity;

    public EditorWebViewClient(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (activity.baseUrl != null && url.startsWith(activity.baseUrl)) {
            return false;
        }
        activity.openLink(url, activity.externalLinkTarget);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        EditorActivity.pageReady = true;
    }
}
