/*
 * Routes builder callbacks to two optional listener fields; without an item listener, selection
 * returns false.
 */
package menu;

import android.content.Context;
import android.view.MenuItem;

import com.android.internal.view.menu.MenuBuilder;

import widget.OnMenuItemSelectedListener;

/** Stand-in for appcompat's menu builder: the platform's builder, reporting to appcompat-style listeners. */
public class MenuModel extends MenuBuilder {
    public OnMenuItemSelectedListener listener;
    public MenuUpdateListener updateListener;

    public MenuModel(Context context) {
        super(context);
        setCallback(new Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                return listener != null && listener.onMenuItemSelected(MenuModel.this, item);
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {
                if (updateListener != null) {
                    updateListener.dispatchMenuUpdate(MenuModel.this);
                }
            }
        });
    }
}
