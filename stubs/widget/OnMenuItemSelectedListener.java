package widget;

import android.view.MenuItem;

import menu.MenuModel;

/** Stand-in for appcompat's menu callback: told when an item is chosen. */
public interface OnMenuItemSelectedListener {
    boolean onMenuItemSelected(MenuModel menu, MenuItem item);
}
