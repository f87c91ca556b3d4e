/*
 * Handles a dialog button, where kind picks one of three actions and fixes what the payload and
 * host must be. Kind 0 opens the app's store page and then sets 'hideAway' through the given
 * SharedPreferences editor. Kind 1 asks a WebViewActivity for the String[] permissions. Any other
 * kind dismisses the dialog and posts the Runnable on a Term's handler.
 */
package app.editor.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.core.app.ActivityCompat;
import io.talnetor.editor.WebViewActivity;
import io.talnetor.editor.androidterm.Term;
import io.talnetor.editor.node.R;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Activity host;
    public final Object payload;

    public DialogActionListener(int kind, Activity host, Object payload) {
        this.kind = kind;
        this.host = host;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int i = this.kind;
        Object obj = this.payload;
        Activity act = this.host;
        switch (i) {
            case 0:
                SharedPreferences.Editor editor = (SharedPreferences.Editor) obj;
                try {
                    act.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + act.getResources().getString(R.string.app_id))));
                } catch (ActivityNotFoundException e) {
                }
                if (editor != null) {
                    editor.putBoolean("hideAway", true);
                    editor.commit();
                    return;
                }
                return;
            case 1:
                WebViewActivity activity = (WebViewActivity) act;
                String[] permissions = (String[]) obj;
                // Request code 101 is the code the activity's permission-result callback receives.
                ActivityCompat.requestPermissions(activity, permissions, 101);
                return;
            default:
                Term term = (Term) act;
                Runnable runnable = (Runnable) obj;
                dialog.dismiss();
                term.handler.post(runnable);
                return;
        }
    }
}
