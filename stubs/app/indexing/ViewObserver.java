package app.indexing;

import android.os.Handler;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashSet;

/** Stand-in for the analytics SDK's observer of one activity's root view; the view is held weakly. */
public final class ViewObserver {
    public final WeakReference<View> rootView;
    public final Handler handler;
    public final HashSet viewSet;
    public final String activityName;

    public ViewObserver(View rootView, Handler handler, HashSet viewSet, String activityName) {
        this.rootView = new WeakReference<>(rootView);
        this.handler = handler;
        this.viewSet = viewSet;
        this.activityName = activityName;
    }
}
