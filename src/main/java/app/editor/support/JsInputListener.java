/*
 * Runs the text typed in the console field as JavaScript in the activity's WebView when the
 * keyboard's Go action fires, then empties the field.
 */
package app.editor.support;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import io.talnetor.editor.WebViewActivity;

public final class JsInputListener implements EditText.OnEditorActionListener {
    public final WebViewActivity activity;
    
    public JsInputListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		final WebViewActivity activity = this.activity;
        
		// Only the Go action is handled; returning false for other actions lets the default editor
		// behaviour go ahead.
		if (actionId == EditorInfo.IME_ACTION_GO) {

			WebView wv = activity.webView;
			// The text is read here, before the field is cleared below, so the script sent is
			// exactly what was typed.
			wv.evaluateJavascript(
				activity.consoleInput.getText().toString(),
				new ScriptResultCallback(activity, 1));

			EditText d = activity.consoleInput;
			if (d != null) {
				d.getText().clear();
			}

			return true;
		}

		return false;
    }   
}
