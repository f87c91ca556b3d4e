package app.terminal;

import android.app.Activity;

import io.talnetor.editor.androidterm.Term;

/** Kind 20: a row chosen in the window list; Term screens show that session, and the list closes. */
public final class SessionItemListener {
    public final Activity target;
    public final int kind;

    public SessionItemListener(Activity target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    public void onItemClick(int position) {
        Term.currentSessionIndex = position;
        target.finish();
    }
}
