/*
 * Shows a session's screen text and turns key presses and input-method text into UTF-8 bytes for
 * TermSession.write, which echoes them, keeps the line and sends it to the process on a carriage
 * return. The view registers itself as the session's screen listener, so each change the session
 * posts on the main thread reloads the whole transcript through run.
 */
package io.talnetor.editor.androidterm;

import android.content.Context;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;

import session.TermSession;

/** Shows a session's screen text and sends what is typed to it; Enter sends a carriage return, Delete an erase (DEL). */
public final class TermView extends TextView implements Runnable {
    public final TermSession session;

    public TermView(Context context, TermSession session) {
        super(context);
        this.session = session;
        setTypeface(Typeface.MONOSPACE);
        setFocusableInTouchMode(true);
        // TermSession.changed runs this listener on the main thread after each output, so run
        // never touches the view off that thread.
        session.screenListener = this;
        run();
    }

    @Override
    public void run() {
        setText(session.getTranscriptText());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Enter becomes a carriage return, which the session turns into a newline that ends and
        // sends the line; Delete becomes 0x7f, which the session treats as an erase. Keys with no
        // character, such as arrows, give 0 and fall through to the default handling.
        int c = keyCode == KeyEvent.KEYCODE_ENTER ? '\r' : keyCode == KeyEvent.KEYCODE_DEL ? 0x7f : event.getUnicodeChar();
        if (c == 0) {
            return super.onKeyDown(keyCode, event);
        }
        send(String.valueOf((char) c));
        return true;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
        // Only a multiple-key event that carries text has characters; repeated plain keys give
        // null and take the default path.
        String text = event.getCharacters();
        if (text == null) {
            return super.onKeyMultiple(keyCode, count, event);
        }
        send(text);
        return true;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo info) {
        // Text from the input method bypasses key events, so it is committed here straight to the
        // session.
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                send(text.toString());
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Each character before the cursor becomes one erase byte; afterLength is not
                // used, because the session only ever drops the line's last character.
                for (int i = 0; i < beforeLength; i++) {
                    send("\u007f");
                }
                return true;
            }
        };
    }

    private void send(String text) {
        // UTF-8 matters for erasing, since the session drops a whole multi-byte character per
        // 0x7f.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        session.write(bytes, bytes.length);
    }
}
