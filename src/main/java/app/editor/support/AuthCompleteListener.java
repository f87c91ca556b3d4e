/*
 * Completion handler for a sign-in Task, bound to an EditorActivity and an action code. On success
 * every action syncs the user's purchases, and on failure every action posts to the web view.
 * Action 0 also tells the stored sign-in callback, when one is set, whether the attempt succeeded,
 * and on failure shows an error dialog only when the task carries an exception. Any other action
 * reports to no callback, and on failure always shows a sign-in error dialog, using a fixed
 * fallback message when the exception is missing.
 */
package app.editor.support;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import io.talnetor.editor.EditorActivity;
import io.talnetor.editor.node.R;

public final class AuthCompleteListener implements OnCompleteListener {
    public final int action;
    public final EditorActivity activity;

    public AuthCompleteListener(EditorActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onComplete(Task task) {
        // Only action 0 is handled separately; every other value takes the default branch.
        switch (this.action) {
            case 0: {
                String activeMode = EditorActivity.activeMode;
                if (task.isSuccessful()) {
                    this.activity.syncPurchasesUser();
                    if (this.activity.signInCallbackId != null)
                        this.activity.sendCallbackResult(this.activity.signInCallbackId, "success", "");
                } else {
                    this.activity.postToWebView();
                    if (task.getException() != null)
                        this.activity.showErrorDialog(this.activity.getString(R.string.login_error_dialog_title), task.getException().getLocalizedMessage());
                    if (this.activity.signInCallbackId != null)
                        this.activity.sendCallbackResult(this.activity.signInCallbackId, "", "login fail");
                }
                break;
            }
            default: {
                String activeMode = EditorActivity.activeMode;
                if (task.isSuccessful()) {
                    this.activity.syncPurchasesUser();
                    break;
                }
                this.activity.postToWebView();
                Exception exception = task.getException();
                if (exception != null) {
                    this.activity.showErrorDialog(this.activity.getString(R.string.login_error_dialog_title), exception.getLocalizedMessage());
                    break;
                }
                // Reached only when the task failed without an exception.
                this.activity.showErrorDialog(this.activity.getString(R.string.login_error_dialog_title), "Unknown error has occurred with signing in with Facebook.");
                break;
            }
        }
    }
}
