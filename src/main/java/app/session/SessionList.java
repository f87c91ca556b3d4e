package app.session;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import session.TermSession;

/**
 * The terminal service's sessions. {@link #callbacks} hear when sessions come and go,
 * {@link #updateCallbacks} when a session's state changes.
 */
public final class SessionList extends ArrayList<TermSession> {
    public interface Callback {
        void onUpdate();
    }

    public final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    public final List<Callback> updateCallbacks = new CopyOnWriteArrayList<>();

    /** A session that could not be created (null) is left out. */
    public void addSession(TermSession session) {
        if (session == null) {
            return;
        }
        session.list = this;
        add(session);
        fire(callbacks);
    }

    @Override
    public boolean remove(Object session) {
        boolean removed = super.remove(session);
        if (removed) {
            fire(callbacks);
        }
        return removed;
    }

    public void fire(List<Callback> listeners) {
        for (Callback callback : listeners) {
            callback.onUpdate();
        }
    }
}
