/*
 * Holds one fixed array of eight integer constants, shared through a static field.
 */
package app.editor.support;

public abstract class ThemeAttrs {
    public static final int[] themeAttributes = {2130969035, 2130969042, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138};
}
