/*
 * Hosts a WebView whose keyboard input setup depends on a string mode that callers set through
 * setImeMode before the input connection is created. When the view asks for an input connection,
 * the mode picks a raw inputType value and also decides whether the platform connection or an
 * EditorInputConnection is returned.
 */
package io.talnetor.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

import app.editor.support.EditorInputConnection;

public class CustomWebView extends WebView {

    /**
     * A null or unrecognised value takes the default branch in onCreateInputConnection.
     */
    public String imeMode;

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getImeMode() {
        return imeMode;
    }

    @Override
    public final boolean onKeyPreIme(int keyCode, KeyEvent event) {
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public final InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The mode is read each time a connection is created, so a change takes effect only the
        // next time the keyboard connects.
        if ("code".equals(imeMode)) {
            outAttrs.inputType = 33554432;
            return super.onCreateInputConnection(outAttrs);
        } else if ("basic".equals(imeMode)) {
            outAttrs.inputType = 34078720;
            // Only the "basic" mode bypasses the WebView's own connection and uses the custom one
            // bound to this view.
            return new EditorInputConnection(this);
        } else {
            outAttrs.inputType = 33554433;
            return super.onCreateInputConnection(outAttrs);
        }
    }

    public void setImeMode(String imeMode) {
        this.imeMode = imeMode;
    }

}
