/*
 * Handles a dialog click by reading one static field picked by selector. Selectors 1 and 2 read
 * EditorActivity.activeMode, selector 3 and every negative or larger value read
 * WebViewActivity.consoleAvailable, and 0 reads nothing. The values go into locals only, so no
 * state changes whatever the selector.
 */
package app.editor.support;

import android.content.DialogInterface;

import io.talnetor.editor.EditorActivity;
import io.talnetor.editor.WebViewActivity;

public final class EditorDialogListener implements DialogInterface.OnClickListener {
    public final int selector;

    public EditorDialogListener(int selector) {
        this.selector = selector;
    }

    // No action besides reading the owning activity's static state.
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.selector) {
            case 0:
                break;
            case 1:
                String mode1 = EditorActivity.activeMode;
                break;
            case 2:
                String mode2 = EditorActivity.activeMode;
                return;
            case 3:
                boolean console3 = WebViewActivity.consoleAvailable;
                return;
            default:
                boolean console4 = WebViewActivity.consoleAvailable;
                return;
        }
    }
}
