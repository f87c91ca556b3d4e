package app.background;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Collection;

/**
 * Stream and file helpers for files and assets, and for the editor's file bridge.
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
            return readStream(input, charset);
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

    /** Reads the rest of the stream as text; the stream stays open. */
    public static String readStream(InputStream in, Charset charset) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        copy(in, bytes);
        return bytes.toString(charset.name());
    }

    public static byte[] readBytes(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream((int) Math.max(0, file.length()));
            copy(in, bytes);
            return bytes.toByteArray();
        }
    }

    public static String readString(File file, Charset charset) throws IOException {
        return new String(readBytes(file), charset);
    }

    /** Opens the file for writing from its start, creating the folders above it. */
    public static FileOutputStream openOutputStream(File file) throws IOException {
        return openOutputStream(file, false);
    }

    public static FileOutputStream openOutputStream(File file, boolean append) throws IOException {
        if (file.isDirectory()) {
            throw new IOException("File '" + file + "' exists but is a directory");
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs() && !parent.isDirectory()) {
            throw new IOException("Directory '" + parent + "' could not be created");
        }
        return new FileOutputStream(file, append);
    }

    public static void writeString(File file, String text, Charset charset, boolean append) throws IOException {
        try (OutputStream out = openOutputStream(file, append)) {
            out.write(text.getBytes(charset));
        }
    }

    /**
     * Writes the text to an open stream. With append set, a stream on a file is moved to the
     * file's end first, so the text follows what the file already holds.
     */
    public static void writeText(OutputStream out, String text, Charset charset, boolean append) throws IOException {
        if (append && out instanceof FileOutputStream) {
            java.nio.channels.FileChannel channel = ((FileOutputStream) out).getChannel();
            channel.position(channel.size());
        }
        out.write(text.getBytes(charset));
        out.flush();
    }

    /** The part of the file name after its last dot, "" without one, null for null. */
    public static String getExtension(String fileName) {
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        return dot > fileName.lastIndexOf('/') ? fileName.substring(dot + 1) : "";
    }

    public static void copyFile(File src, File dest) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = openOutputStream(dest)) {
            copy(in, out);
        }
        dest.setLastModified(src.lastModified());
    }

    public static void copyDirectory(File src, File dest) throws IOException {
        File[] children = src.listFiles();
        if (children == null) {
            throw new IOException("Failed to list contents of " + src);
        }
        if (!dest.isDirectory() && !dest.mkdirs()) {
            throw new IOException("Destination '" + dest + "' directory cannot be created");
        }
        for (File child : children) {
            File target = new File(dest, child.getName());
            if (child.isDirectory()) {
                copyDirectory(child, target);
            } else {
                copyFile(child, target);
            }
        }
    }

    /**
     * Adds every entry below the folder that the filter accepts, walking into accepted folders;
     * a folder reached through a symbolic link is walked only when followSymlinks is set.
     */
    public static void collectFiles(Collection<File> files, File dir, FileFilter filter, boolean followSymlinks) {
        File[] found = dir.listFiles(filter);
        if (found == null) {
            return;
        }
        for (File file : found) {
            files.add(file);
            if (file.isDirectory() && (followSymlinks || !isSymlink(file))) {
                collectFiles(files, file, filter, followSymlinks);
            }
        }
    }

    /** Whether the file is a symbolic link (its canonical path leaves its canonical folder). */
    public static boolean isSymlink(File file) {
        try {
            File inCanonicalParent = new File(file.getAbsoluteFile().getParentFile().getCanonicalFile(), file.getName());
            return !inCanonicalParent.getCanonicalFile().equals(inCanonicalParent.getAbsoluteFile());
        } catch (IOException e) {
            return false;
        }
    }

    /** The exception that a failed Google sign-in result carries. */
    public static ApiException toApiException(Status status) {
        return new ApiException(status);
    }
}
