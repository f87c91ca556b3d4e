package shared;

/** The review prompt's state in this process: the rate dialog is shown at most once. */
public final class RaterState {
    public static boolean dialogShown;

    private RaterState() {
    }
}
