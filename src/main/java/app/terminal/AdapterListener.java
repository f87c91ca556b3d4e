package app.terminal;

import app.session.SessionList;

import io.talnetor.editor.androidterm.Term;

/** Told after the session rows change. Kind 1: the Term screen's title names its current session. */
public final class AdapterListener {
    public final Term term;
    public final int kind;

    public AdapterListener(Term term, int kind) {
        this.term = term;
        this.kind = kind;
    }

    public void onChanged() {
        SessionList list = term.sessionList;
        int index = Term.currentSessionIndex;
        if (kind == 1 && list != null && index >= 0 && index < list.size()) {
            term.setTitle(list.get(index).title());
        }
    }
}
