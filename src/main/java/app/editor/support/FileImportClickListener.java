/*
 * Dialog button handler that copies content from a URI into a local file path, then posts a reload
 * of the current file to the web view. Any exception from opening, copying or closing is printed
 * and shown as a write-error toast.
 */
package app.editor.support;

import android.content.DialogInterface;
import android.net.Uri;
import android.widget.Toast;

import io.talnetor.editor.EditorActivity;
import io.talnetor.editor.node.R;

import java.io.FileOutputStream;
import java.io.InputStream;

import app.background.FileStreams;

public final class FileImportClickListener implements DialogInterface.OnClickListener {
    public final EditorActivity activity;

    public final Uri uri;

    public final String path;

    public FileImportClickListener(EditorActivity activity, Uri uri, String path) {
        this.activity = activity;
        this.uri = uri;
        this.path = path;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Uri uri = this.uri;
        String path = this.path;
        String string = EditorActivity.activeMode;

        try (InputStream inputStream = this.activity.getContentResolver().openInputStream(uri)) {
            // The output file is created or truncated before the input is checked, so a null input
            // stream leaves an empty file.
            FileOutputStream outputStream = new FileOutputStream(path);
            if (inputStream != null) {
                try {
                    FileStreams.copy(inputStream, outputStream);
                    this.activity.webView.post(new EditorJsTask(this.activity, 5));
                } catch (Throwable throwable) {
                    // On a copy failure the output is closed, any close error is added as
                    // suppressed, and the original goes to the outer catch.
                    try {
                        outputStream.close();
                    } catch (Throwable suppressed) {
                        throwable.addSuppressed(suppressed);
                    }
                    throw throwable;
                }
            }
            outputStream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
            Toast.makeText(this.activity, R.string.write_file_error, Toast.LENGTH_LONG).show();
        }
    }
}
