package style;

/** Stand-in for a library's bucket lookup: which bucket an item is in and whether it is on. */
public interface BucketProvider {
    int getBucket(Object item);

    boolean isEnabled(Object item);
}
