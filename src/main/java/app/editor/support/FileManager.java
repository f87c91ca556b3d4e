package app.editor.support;

import android.content.Context;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructStat;

import io.talnetor.editor.androidterm.jni.JNI;

import app.background.FileStreams;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * File helpers that report their results as JSON strings. Paths starting with "~" are
 * resolved against the app's files directory.
 */
public final class FileManager {

    public final String homePath;
    public final int homePathLength;
    public boolean useFastRemove = true;

    public FileManager(final Context context) {
        final var f = context.getFilesDir().getAbsolutePath();
        homePath = f.endsWith("/") ? f : f.concat("/");
        homePathLength = homePath.length();
    }

    public static String wrapStringContents(final String s) {
        final var r = new JSONObject();
        try { r.put("contents", s); } catch (final JSONException e) {}
        return r.toString();
    }

    public static String wrapBooleanContents(final boolean s) {
        final var r = new JSONObject();
        try { r.put("contents", s); } catch (final JSONException e) {}
        return r.toString();
    }

    public static boolean deleteContents(final File dir) {
    final var files = dir.listFiles();
    if (files != null) {
        for (final var file : files) {
            // A symbolic link is removed itself; what it points to is left alone
            final boolean link = FileStreams.isSymlink(file);
            if (file.isDirectory() && !link) if (!deleteRecursively(file)) return false;
            if (file.isFile() || link) if (!file.delete()) return false;
        }
    }
    return true;
}

    public static boolean deleteRecursively(final File dir) {
    return deleteContents(dir) ? dir.delete() : false;
}

    public static void ensureDirectory(final File dir) throws IOException {
    if (dir.exists()) {
        if (!dir.isDirectory()) throw new IOException("File " + dir + " exists and is not a directory. Unable to create directory.");
    } else {
        if (!dir.mkdirs()) {
            if (!dir.isDirectory()) throw new IOException("Unable to create directory " + dir);
        }
    }
}

    public String resolvePath(final String path) {
        return path.equals("~") ? homePath
                : ((path.startsWith("~/")) ? homePath + path.substring(2) : path);
    }

    public String listFilesJson(final File[] files, final boolean absolute) {
        if (files == null) return "[]";
        final var array = new JSONArray();
        for (final var f : files) {
            String path;
            if (absolute) {
                path = f.getAbsolutePath();
                if (path.startsWith(homePath)) path = "~/" + path.substring(homePathLength);
            } else {
                path = f.getName();
            }
            array.put(path);
        }
        return array.toString();
    }

    // Prefixes the bytes with a "<header> <length>\0" line.
    public static byte[] withHeader(final String header, final byte[] bytes) {
    final var headerBytes = (header + " " + bytes.length + "\u0000").getBytes(StandardCharsets.UTF_8);
    final var combined = new byte[bytes.length + headerBytes.length];
    System.arraycopy(headerBytes, 0, combined, 0, headerBytes.length);
    System.arraycopy(bytes, 0, combined, headerBytes.length, bytes.length);
    return combined;
}

    public String deletePath(String path) {
    path = resolvePath(path);
    final var target = new File(path);
    if (target.isDirectory() && !FileStreams.isSymlink(target)) {
        final var pkgFile = new File(target.getAbsolutePath() + File.separator + "node_modules");
        if (useFastRemove && pkgFile.exists() && JNI.fastRemove(target.getAbsolutePath()) == 0) {
            return "{}";
        } else if (!deleteRecursively(target)) {
            return statusJson(1, "Could not delete directory.");
        }
    } else {
        try {
            Os.remove(path);
        } catch (final ErrnoException e) {
            if (e.errno == OsConstants.ENOENT) {
                return "{}";
            }
            return statusJson(e.errno, e.getMessage());
        }
    }
    return "{}";
}

    public static String statusJson(final int status, final String message) {
        final var json = new JSONObject();
        try {
            json.put("status", status);
            json.put("message", message);
        } catch (JSONException e) {}
        return json.toString();
    }

    public static String statJson(final StructStat stat) {
        final var object = new JSONObject();
        try {
            object.put("ino", stat.st_ino);
            object.put("st_ctime", stat.st_ctime);
            object.put("st_mtime", stat.st_mtime);
            object.put("st_atime", stat.st_atime);
            object.put("mode", stat.st_mode);
            object.put("size", stat.st_size);
        } catch (JSONException e) {}
        return object.toString();
    }
}
