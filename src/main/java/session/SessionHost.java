package session;

/** Told when a session has finished, so that it can leave the session list. */
public interface SessionHost {
    void onSessionFinish(TermSession session);
}
