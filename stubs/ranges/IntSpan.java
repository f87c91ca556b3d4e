package ranges;

/** Stand-in for the Kotlin runtime's IntRange: first to last, both included. */
public final class IntSpan {
    public final int first;
    public final int last;

    public IntSpan(int first, int last) {
        this.first = first;
        this.last = last;
    }
}
