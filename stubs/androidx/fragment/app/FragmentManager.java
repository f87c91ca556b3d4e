package androidx.fragment.app;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Stand-in for androidx's FragmentManager: runs a committed transaction's operations at once. */
public class FragmentManager {
    public final Activity host;

    public FragmentManager(Activity host) {
        this.host = host;
    }

    void execute(BackStackRecord record) {
        for (BackStackRecord.Op op : record.ops) {
            ViewGroup container = host.findViewById(op.containerId);
            // op 2 (replace) drops what the container shows.
            if (op.cmd == 2) {
                // This clears every view in the container; a real replace removes only the
                // fragments added to that container.
                container.removeAllViews();
            }
            Fragment fragment = op.fragment;
            fragment.host = host;
            fragment.onCreate(null);
            View view = fragment.onCreateView(LayoutInflater.from(host), container, null);
            if (view != null) {
                container.addView(view);
                fragment.onViewCreated(view, null);
            }
        }
    }
}
