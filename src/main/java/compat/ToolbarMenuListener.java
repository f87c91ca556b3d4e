package compat;

import widget.ToolbarCallback;

/** The window list's toolbar listener; CallbackHolder.onMenuItemSelected acts on its target. */
public final class ToolbarMenuListener implements ToolbarCallback {
    public final Object target;

    public ToolbarMenuListener(Object target) {
        this.target = target;
    }
}
