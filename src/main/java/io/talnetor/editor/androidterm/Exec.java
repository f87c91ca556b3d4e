/*
 * Binds native termexec calls that set a pty descriptor's UTF-8 mode and window size.
 */
package io.talnetor.editor.androidterm;

abstract class Exec {
  static {
    System.loadLibrary("termexec");
  }

  public static native void setPtyUTF8ModeInternal(int fd, boolean utf8Mode);

  public static native void setPtyWindowSizeInternal(
      int fd, int row, int col, int xpixel, int ypixel);
}
