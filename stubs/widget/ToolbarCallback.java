package widget;

/** Stand-in for the toolbar's item-click listener type; CallbackHolder handles the click for it. */
public interface ToolbarCallback {
}
