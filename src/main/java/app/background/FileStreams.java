package app.background;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Stream helpers for files and assets.
 */
public final class FileStreams {
    private FileStreams() {
    }

    /** Opens a file for reading; a folder or a missing file throws. */
    public static InputStream openStream(File file) throws IOException {
        if (file.isDirectory()) {
            throw new IOException(file + " is a directory");
        }
        return new FileInputStream(file);
    }

    /** Reads the stream to its end as text in the charset, and closes it. */
    public static String readText(InputStream in, Charset charset) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(input, out);
            return new String(out.toByteArray(), charset);
        }
    }

    /** Copies the rest of in to out; neither is closed. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
