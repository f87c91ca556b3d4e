package androidx.appcompat.widget;

import android.content.Context;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.CallbackHolder;

import menu.MenuModel;
import menu.MenuUpdateListener;

import widget.OnMenuItemSelectedListener;

/** Stand-in for appcompat's ActionMenuView: one button per menu item; its menu reports through CallbackHolder. */
public class ActionMenuView extends LinearLayout {
    public OnMenuItemSelectedListener onMenuItemClickListener;
    public MenuUpdateListener menuBuilderCallback;
    public final MenuModel menu;

    public ActionMenuView(Context context) {
        super(context);
        menu = new MenuModel(context);
        CallbackHolder callback = new CallbackHolder(this, 0);
        menu.listener = callback;
        menu.updateListener = callback;
    }

    public void update() {
        removeAllViews();
        // Each item becomes a plain TextView whose click runs performItemAction with flags 0;
        // appcompat's real view lays out action buttons and an overflow menu.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            TextView button = new TextView(getContext());
            button.setText(item.getTitle());
            button.setOnClickListener(v -> menu.performItemAction(item, 0));
            addView(button);
        }
    }
}
