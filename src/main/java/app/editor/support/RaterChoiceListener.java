/*
 * Stores the refusal in shared preferences under "hideAway", so the flag lasts across app starts.
 */
package app.editor.support;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/** The rate dialog's "no": stops asking for a review. */
public final class RaterChoiceListener implements DialogInterface.OnClickListener {
    public final SharedPreferences.Editor editor;
    public final int kind;

    public RaterChoiceListener(SharedPreferences.Editor editor, int kind) {
        this.editor = editor;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (editor != null) {
            editor.putBoolean("hideAway", true);
            // commit writes to storage before it returns, so the flag is saved even if the app
            // closes right after the tap.
            editor.commit();
        }
    }
}
