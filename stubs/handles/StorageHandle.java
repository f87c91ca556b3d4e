package handles;

import java.io.File;

/** Stand-in for an analytics SDK's opened storage folder. */
public final class StorageHandle {
    public final File folder;

    public StorageHandle(File folder) {
        this.folder = folder;
    }
}
