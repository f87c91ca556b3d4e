package androidx.activity.result;

/** Stand-in for androidx's ActivityResultRegistryOwner: the mark of an activity that hands out result launchers. */
public interface ActivityResultRegistryOwner {
}
