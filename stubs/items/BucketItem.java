package items;

/** Stand-in for a library item that sits in a bucket and can be switched off. */
public final class BucketItem {
    public final int bucket;
    public final boolean enabled;

    public BucketItem(int bucket, boolean enabled) {
        this.bucket = bucket;
        this.enabled = enabled;
    }
}
