package menu;

/** Stand-in for appcompat's menu callback: told when the menu changes mode. */
public interface MenuUpdateListener {
    void dispatchMenuUpdate(MenuModel menu);
}
