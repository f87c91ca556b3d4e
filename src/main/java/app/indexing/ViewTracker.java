/*
 * Tracks activities in a weakly keyed set. On snapshotViews it builds a ViewObserver for each live
 * activity's root view and queues it in pendingViews. Every observer gets the activity's simple
 * class name and shares the main-thread handler and viewSet.
 */
package app.indexing;

import app.common.Marker;
import app.support.ViewUtils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.WeakHashMap;

import kotlin.jvm.internal.Intrinsics;

public final class ViewTracker {
  public final LinkedHashSet pendingViews;
  public final HashMap viewMap;
  public HashSet viewSet;
  public final Handler handler;
  public final Set activities;

  public static final Marker config = new Marker(15, 0);
  public static ViewTracker instance;

  public ViewTracker() {
    handler = new Handler(Looper.getMainLooper());
    // Entries disappear once an activity is garbage collected, so the tracker never keeps an
    // activity alive.
    activities = Collections.newSetFromMap(new WeakHashMap());
    Intrinsics.checkNotNullExpressionValue(activities, "newSetFromMap(WeakHashMap())");
    // Insertion-ordered, so observers stay in the order the snapshots created them.
    pendingViews = new LinkedHashSet<>();
    viewSet = new HashSet<>();
    viewMap = new HashMap<>();
  }

  public final void snapshotViews() {
    String name;
    View view;
    Iterator it = this.activities.iterator();
    while (true) {
      boolean hasNext = it.hasNext();
      if (!hasNext)
        return;
      Activity activity = (Activity) it.next();
      // Null entries are skipped.
      if (activity != null) {
        view = ViewUtils.getRootView(activity);
        name = activity.getClass().getSimpleName();
        ViewObserver observer = new ViewObserver(view, handler, viewSet, name);
        pendingViews.add(observer);
      }
    }
  }


}
