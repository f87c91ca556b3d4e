package terminal;

import io.talnetor.editor.androidterm.Term;

/** Posted to the Term screen once its environment is set. Kind 1: read the settings new sessions take. */
public final class TermUpdater implements Runnable {
    public final Term term;
    public final int kind;

    public TermUpdater(Term term, int kind) {
        this.term = term;
        this.kind = kind;
    }

    @Override
    public void run() {
        term.updatePrefs();
    }
}
