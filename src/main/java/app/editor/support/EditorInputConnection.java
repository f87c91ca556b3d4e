/*
 * Input connection that forwards text, key and batch-edit calls to BaseInputConnection with two
 * changes: completions always report success, and a one-character backspace is sent as DEL key
 * events.
 */
package app.editor.support;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;

public final class EditorInputConnection extends BaseInputConnection {

    public EditorInputConnection(View view) {
        // false marks the connection as not a full editor.
        super(view, false);
    }

    @Override
    public final boolean commitCompletion(CompletionInfo text) {
        super.commitCompletion(text);
        return true;
    }

    @Override
    public final boolean commitText(CharSequence text, int newCursorPosition) {
        return super.commitText(text, newCursorPosition);
    }

    @Override
    public final boolean deleteSurroundingText(int leftLength, int rightLength) {
        // One character before the cursor and none after becomes a DEL down and up pair; the
        // result is true only if both sends succeed.
        if (leftLength == 1 && rightLength == 0)
            return super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) &&
                    super.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        return super.deleteSurroundingText(leftLength, rightLength);
    }

    @Override
    public final boolean endBatchEdit() {
        return super.endBatchEdit();
    }

    @Override
    public final boolean sendKeyEvent(KeyEvent event) {
        return super.sendKeyEvent(event);
    }
}
