package j1;

/** Stand-in for the Facebook SDK's profile manager: the current profile, in memory. */
public final class o0_2 {
    public static final Companion d = new Companion();
    private static final o0_2 INSTANCE = new o0_2();

    public m0_2 current;

    /** Sets the current profile; nothing is kept past the process, so {@code save} changes nothing. */
    public void a(m0_2 profile, boolean save) {
        current = profile;
    }

    public static final class Companion {
        public o0_2 o() {
            return INSTANCE;
        }
    }
}
