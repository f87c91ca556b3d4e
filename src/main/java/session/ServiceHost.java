package session;

/** Told when the task of a close-on-finish session has ended. */
public interface ServiceHost {
    void onTaskFinished(TermSession session);
}
