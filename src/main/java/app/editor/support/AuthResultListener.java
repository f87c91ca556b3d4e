/*
 * Success and failure listener for a sign-in task that reports its outcome to the page under
 * eventName. In each method the action branches run identical steps, so action does not change
 * behavior. Success syncs the user's purchases and sends a success result for eventName; failure
 * posts to the web view, sends an error result for eventName and shows a sign-in error dialog with
 * the exception's localized message.
 */
package app.editor.support;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import io.talnetor.editor.EditorActivity;
import io.talnetor.editor.node.R;

public final class AuthResultListener implements OnSuccessListener, OnFailureListener {
    public final int action;

    public final EditorActivity activity;

    public final String eventName;

    public AuthResultListener(EditorActivity activity, String eventName, int action) {
        this.action = action;
        this.activity = activity;
        this.eventName = eventName;
    }

    @Override
    public final void onFailure(Exception exception) {
        switch (this.action) {
            case 1: {
                String activeMode = EditorActivity.activeMode;
                this.activity.postToWebView();
                // The page hears of the failure before the dialog is shown.
                this.activity.sendCallbackResult(this.eventName, "", "error");
                this.activity.showErrorDialog(this.activity.getString(R.string.login_error_dialog_title), exception.getLocalizedMessage());
                break;
            }
            default: {
                String activeMode = EditorActivity.activeMode;
                this.activity.postToWebView();
                this.activity.sendCallbackResult(this.eventName, "", "error");
                this.activity.showErrorDialog(this.activity.getString(R.string.login_error_dialog_title), exception.getLocalizedMessage());
                break;
            }
        }
    }

    @Override
    public final void onSuccess(Object o) {
        switch (this.action) {
            case 0: {
                // The result is cast to shared.SignInResult before anything else, so a task with
                // another result type throws ClassCastException and nothing is synced or reported.
                shared.SignInResult result = (shared.SignInResult) o;
                String activeMode = EditorActivity.activeMode;
                this.activity.syncPurchasesUser();
                this.activity.sendCallbackResult(this.eventName, "success", "");
                break;
            }
            default: {
                shared.SignInResult result = (shared.SignInResult) o;
                String activeMode = EditorActivity.activeMode;
                this.activity.syncPurchasesUser();
                this.activity.sendCallbackResult(this.eventName, "success", "");
                break;
            }
        }
    }
}
