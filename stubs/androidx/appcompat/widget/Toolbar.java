package androidx.appcompat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.LinearLayout;

import androidx.core.view.MenuHostHelper;

import app.core.CallbackHolder;

import io.talnetor.editor.node.R;

import widget.ToolbarCallback;

/** Stand-in for appcompat's Toolbar: shows the menu named by app:menu; item clicks go through CallbackHolder. */
public class Toolbar extends LinearLayout {
    public final MenuHostHelper menuHostHelper = new MenuHostHelper();
    public ToolbarCallback onMenuItemClickListener;
    public final ActionMenuView menuView;

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        menuView = new ActionMenuView(context);
        menuView.onMenuItemClickListener = new CallbackHolder(this, 0);
        addView(menuView);
        // Only app:menu is read from the attributes here; the real Toolbar also applies title,
        // navigation icon and its other styled attributes.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Toolbar);
        int menuRes = a.getResourceId(R.styleable.Toolbar_menu, 0);
        a.recycle();
        if (menuRes != 0) {
            new MenuInflater(context).inflate(menuRes, menuView.menu);
            menuView.update();
        }
    }

    public Menu getMenu() {
        return menuView.menu;
    }

    public void setOnMenuItemClickListener(ToolbarCallback listener) {
        onMenuItemClickListener = listener;
    }
}
