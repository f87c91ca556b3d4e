/*
 * Runnable that runs one fixed window.ACI script in the activity's web view, chosen by action;
 * handlers build and post it, as FileImportClickListener does with action 5 to reload the current
 * file.
 */
package app.editor.support;

import io.talnetor.editor.EditorActivity;

public final class EditorJsTask implements Runnable {
    public final int action;

    public final EditorActivity activity;

    public EditorJsTask(EditorActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    private static String jsString(String value) {
        StringBuilder builder = new StringBuilder("\"");
        for (char c : String.valueOf(value).toCharArray()) {
            if (c < 0x20 || c == '"' || c == '\\' || c == '\'' || c == '<' || c == '>' || c == 0x2028 || c == 0x2029)
                builder.append(String.format("\\u%04x", (int) c));
            else
                builder.append(c);
        }
        return builder.append('"').toString();
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.activity.webView.evaluateJavascript(String.format("window.ACI && window.ACI.initAsync({fileName:%s, externalPath:%s})", jsString(this.activity.getFileName(this.activity.launchUri)), jsString(this.activity.launchUri.toString())), null);
                break;
            case 1:
                // The result goes to ScriptResultCallback action 0, which offers an exit dialog
                // when the page returns false.
                this.activity.webView.evaluateJavascript("window.ACI && window.ACI.virtualBack()", new ScriptResultCallback(this.activity, 0));
                break;
            case 2:
                this.activity.webView.evaluateJavascript("window.ACI && window.ACI.closeSignInPopup()", null);
                break;
            case 3:
                this.activity.webView.evaluateJavascript("window.ACI && window.ACI.setFirebaseUserAsync(null)", null);
                break;
            case 4:
                this.activity.webView.evaluateJavascript("window.ACI && window.ACI.updateFileList()", null);
                break;
            // Action 5 and any other value reload the current file.
            default:
                this.activity.webView.evaluateJavascript("window.ACI && window.ACI.reloadCurrentFile()", null);
                break;
        }
    }
}
