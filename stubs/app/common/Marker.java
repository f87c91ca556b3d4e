package app.common;

/** Stand-in for the analytics SDK's small value pair (a kind and its flags) that tags a tracker. */
public final class Marker {
    public final int kind;
    public final int flags;

    public Marker(int kind, int flags) {
        this.kind = kind;
        this.flags = flags;
    }
}
