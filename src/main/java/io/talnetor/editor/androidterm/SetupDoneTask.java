package io.talnetor.editor.androidterm;

import android.view.View;

/** Run on the UI thread when the Term screen's set-up is done. Kind 4: its progress bar goes. */
public final class SetupDoneTask implements Runnable {
    private final Object progress;
    private final int kind;

    public SetupDoneTask(Object term, Object progress, Object context, int kind) {
        this.progress = progress;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 4 && progress != null) {
            ((View) progress).setVisibility(View.GONE);
        }
    }
}
