/*
 * Long-click listener that always returns true, so each long click on its view counts as consumed.
 */
package app.editor.support;

import android.view.View;

import io.talnetor.editor.EditorActivity;

public final class EditorLongClickListener implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View view) {
        String activeMode = EditorActivity.activeMode;
        return true;
    }
}
