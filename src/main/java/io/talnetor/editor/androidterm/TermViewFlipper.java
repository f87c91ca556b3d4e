package io.talnetor.editor.androidterm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

import app.session.SessionList;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** Holds one view per session and shows one of them; listeners hear when it changes. */
public class TermViewFlipper extends ViewFlipper {
    public final Set<SessionList.Callback> listeners = new CopyOnWriteArraySet<>();

    public TermViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showSession(int index) {
        setDisplayedChild(index);
        getCurrentView().requestFocus();
        for (SessionList.Callback listener : listeners) {
            listener.onUpdate();
        }
    }
}
