package compat;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

/** Stand-in for androidx's content info on API 25+: the platform's InputContentInfo. */
public final class UriEntry {
    public final InputContentInfo info;

    public UriEntry(Uri contentUri, ClipDescription description, Uri linkUri) {
        this.info = new InputContentInfo(contentUri, description, linkUri);
    }
}
