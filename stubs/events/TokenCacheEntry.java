package events;

import handles.StorageHandle;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for an analytics SDK's per-key event state: the events kept for one key. */
public final class TokenCacheEntry {
    public final StorageHandle handle;
    public final String installId;
    public final List<Object> events = new ArrayList<>();

    public TokenCacheEntry(StorageHandle handle, String installId) {
        this.handle = handle;
        this.installId = installId;
    }

    public int count() {
        return events.size();
    }
}
