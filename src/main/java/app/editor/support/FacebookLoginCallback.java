/*
 * Each login outcome ends in exactly one sendCallbackResult for the page. Success starts the
 * Firebase sign-in and reports at once. Cancel and error first call postToWebView and then send an
 * empty result with a short error word.
 */
package app.editor.support;


import com.facebook.FacebookCallback;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import fbcore.AccessTokenInfo;
import fbcore.FacebookError;

import io.talnetor.editor.EditorActivity;
import io.talnetor.editor.node.R;

/**
 * The Facebook login callback that the editor registers: a token signs the user in to
 * Firebase (completed by AuthCompleteListener kind 1), and the page's callback gets the outcome.
 */
public final class FacebookLoginCallback implements FacebookCallback {
    public final EditorActivity activity;
    public final String callbackId;
    public final int kind;

    public FacebookLoginCallback(EditorActivity activity, String callbackId, int kind) {
        this.activity = activity;
        this.callbackId = callbackId;
        this.kind = kind;
    }

    @Override
    public void onSuccess(AccessTokenInfo token) {
        // The page hears "success" as soon as the sign-in is handed to the task API, before it is
        // known whether Firebase accepted it. That outcome goes to AuthCompleteListener kind 1,
        // which is bound to the activity.
        Tasks.forResult(FirebaseAuth.getInstance().signInWith("facebook.com", token.token))
                .addOnCompleteListener(activity, new AuthCompleteListener(activity, 1));
        activity.sendCallbackResult(callbackId, "success", "");
    }

    @Override
    public void onCancel() {
        activity.postToWebView();
        activity.sendCallbackResult(callbackId, "", "cancelled");
    }

    @Override
    public void onError(FacebookError error) {
        activity.postToWebView();
        activity.sendCallbackResult(callbackId, "", "error");
        // The dialog comes after the page already has its "error" result, and its body is the
        // error's localized message.
        activity.showErrorDialog(activity.getString(R.string.login_error_dialog_title), error.getLocalizedMessage());
    }
}
