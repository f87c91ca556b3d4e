/*
 * Runnable that calls one window.ACI method in the activity's web view with the stored argument,
 * chosen by action; the window.ACI && guard makes the call do nothing when the object is absent,
 * and results are ignored.
 */
package app.editor.support;

import io.talnetor.editor.EditorActivity;

public final class EditorJsCallTask implements Runnable {
    public final int action;

    public final EditorActivity activity;

    public final String argument;

    public EditorJsCallTask(EditorActivity activity, String argument, int action) {
        this.action = action;
        this.activity = activity;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                // Only here is the argument quoted as a string; the other actions splice it in as
                // a script expression.
                this.activity.webView.evaluateJavascript("window.ACI && window.ACI.dispatchKey('" + this.argument + "')", null);
                return;
            case 1:
                this.activity.webView.evaluateJavascript("window.ACI && window.ACI.updateAccountInfo(" + this.argument + ")", null);
                return;
            case 2:
                this.activity.webView.evaluateJavascript("window.ACI && window.ACI.setFirebaseUserAsync(" + this.argument + ")", null);
                return;
        }
        this.activity.webView.evaluateJavascript("window.ACI && window.ACI.setPackageList(" + this.argument + ")", null);
    }
}
