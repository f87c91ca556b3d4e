/*
 * Pairs a view-map key string with a weak reference to a View, so the key does not keep the view
 * alive, and getView returns null once the view is collected.
 */
package app.indexing;

import android.view.View;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

/**
 * A key that wraps a WeakReference to a View and related metadata.
 */
public final class ViewKey {
  public final String viewMapKey;
  public final WeakReference viewRef;

  public ViewKey(View view, String viewMapKey) {
    Intrinsics.checkNotNullParameter(view, "view");
    Intrinsics.checkNotNullParameter(viewMapKey, "viewMapKey");
    this.viewRef = new WeakReference(view);
    this.viewMapKey = viewMapKey;
  }

  public final View getView() {
    Reference reference = this.viewRef;
    if (reference == null) {
      return null;
    }
    return (View) reference.get();
  }
}
