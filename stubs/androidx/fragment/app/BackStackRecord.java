package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for androidx's fragment transaction: operations recorded, then run by the manager on commit. */
public class BackStackRecord {
    static final class Op {
        final int containerId;
        final Fragment fragment;
        final int cmd;

        Op(int containerId, Fragment fragment, int cmd) {
            this.containerId = containerId;
            this.fragment = fragment;
            this.cmd = cmd;
        }
    }

    final FragmentManager manager;
    final List<Op> ops = new ArrayList<>();

    public BackStackRecord(FragmentManager manager) {
        this.manager = manager;
    }

    public void doAddOp(int containerViewId, Fragment fragment, String tag, int opcmd) {
        ops.add(new Op(containerViewId, fragment, opcmd));
    }

    public int commitInternal(boolean allowStateLoss) {
        // The operations run during this call; real androidx schedules a commit to run later on
        // the main thread.
        manager.execute(this);
        return -1;
    }
}
