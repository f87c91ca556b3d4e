package app.terminal;

import android.os.Binder;

import io.talnetor.editor.androidterm.TermService;

/** The in-process binder that hands a bound activity the terminal service itself. */
public final class TermBinder extends Binder {
    public final TermService service;

    public TermBinder(TermService service) {
        this.service = service;
    }
}
