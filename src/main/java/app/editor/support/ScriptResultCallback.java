/*
 * Value callback for web view script results, with behavior picked by action. Action 0 needs an
 * EditorActivity and, when the script result is the text false, shows a confirm-exit dialog. Any
 * other action needs a WebViewActivity and appends the result, parsed as HTML, to its console text
 * view, then scrolls the console scroller to the bottom.
 */
package app.editor.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ScrollView;
import android.widget.TextView;

import io.talnetor.editor.EditorActivity;
import io.talnetor.editor.WebViewActivity;
import io.talnetor.editor.node.R;

import compat.HtmlCompatImpl;
import dialogs.ActivityDialogListener;

public final class ScriptResultCallback implements ValueCallback {
    public final int action;

    public final Activity activity;

    public ScriptResultCallback(Activity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onReceiveValue(Object o) {
        switch (this.action) {
            case 0:
                EditorActivity editorActivity = (EditorActivity) this.activity;
                String value = (String) o;
                String activeMode = EditorActivity.activeMode;
                // Only the exact string false opens the dialog; any other result, or an activity
                // already finishing, returns without one.
                if (!"false".equals(value) || editorActivity.isFinishing())
                    return;

                AlertDialog.Builder builder = new AlertDialog.Builder(editorActivity);

                builder.setPositiveButton(R.string.exit_yes_button, new ActivityDialogListener(editorActivity, 2));
                builder.setNegativeButton(R.string.exit_no_button, new EditorDialogListener(2));

                builder.setTitle(R.string.exit_dialog_title);

                TextView messageView = new TextView(editorActivity);
                // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the message is 15sp; the padding values
                // are pixels.
                messageView.setTextSize(2, 15.0f);
                messageView.setText(R.string.exit_dialog_message);

                messageView.setPaddingRelative(35, 30, 35, 30);

                builder.setView(messageView);
                builder.create().show();
                break;
            default:
                WebViewActivity webViewActivity = (WebViewActivity) this.activity;
                String message = (String) o;
                // The first message is appended bare and each later one after a <br /> break; the
                // flag is cleared before the view checks, so it is spent even when the console
                // views are null.
                boolean firstRun = webViewActivity.firstRun;
                String prefix;
                if (firstRun) {
                    prefix = "";
                } else {
                    prefix = "<br />";
                }
                webViewActivity.firstRun = false;
                TextView outputView = webViewActivity.consoleOutput;
                if (outputView == null)
                    return;
                ScrollView consoleScroll = webViewActivity.consoleScroll;
                if (consoleScroll == null)
                    return;

                String consoleOutput = prefix + message;
                Spanned parsedText;
                // API 24 and up goes through the compat helper; older versions use the
                // one-argument Html.fromHtml.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    parsedText = HtmlCompatImpl.fromHtml(consoleOutput);
                } else {
                    parsedText = Html.fromHtml(consoleOutput);
                }

                outputView.append(parsedText);
                consoleScroll.fullScroll(View.FOCUS_DOWN);
                break;
        }
    }
}
