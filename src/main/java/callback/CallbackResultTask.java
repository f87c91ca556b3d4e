/*
 * Posted as a Runnable because evaluateJavascript must run on the WebView's UI thread. It looks up
 * the page view each time it runs.
 */
package callback;

import android.app.Activity;
import android.webkit.WebView;

import io.talnetor.editor.node.R;

import org.json.JSONObject;

/** Answers a page callback: posts its id with the result or the error to the editor page. */
public final class CallbackResultTask implements Runnable {
    public final Activity activity;
    public final String callbackId;
    public final String result;
    public final String error;
    public final int kind;

    public CallbackResultTask(Activity activity, String callbackId, String result, String error, int kind) {
        this.activity = activity;
        this.callbackId = callbackId;
        this.result = result;
        this.error = error;
        this.kind = kind;
    }

    @Override
    public void run() {
        WebView page = activity.findViewById(R.id.webView);
        // JSONObject.quote makes each string a quoted, escaped JavaScript literal, so quotes in
        // ids or messages cannot break the call. The window.ACI guard skips the call on a page
        // without the bridge.
        page.evaluateJavascript("window.ACI && window.ACI.resolveCallback(" + JSONObject.quote(callbackId) + ", "
                + JSONObject.quote(result) + ", " + JSONObject.quote(error) + ")", null);
    }
}
