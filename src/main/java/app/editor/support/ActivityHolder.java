package app.editor.support;

import io.talnetor.editor.EditorActivity;

public final class ActivityHolder {
    public final EditorActivity activity;

    public ActivityHolder(EditorActivity activity) {
        this.activity = activity;
    }
}
