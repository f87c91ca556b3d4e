package storage;

import android.content.Context;

import handles.StorageHandle;

import java.io.File;

/** Stand-in for an analytics SDK's storage: a folder in the app's files; null when it cannot be had. */
public final class TokenStorage {
    private TokenStorage() {
    }

    public static StorageHandle open(Context context) {
        if (context == null) {
            return null;
        }
        File folder = new File(context.getFilesDir(), "token_cache");
        return folder.isDirectory() || folder.mkdirs() ? new StorageHandle(folder) : null;
    }
}
