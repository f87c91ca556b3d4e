/*
 * Runs a handful of Linux file calls on the host's own file system through java.nio.file, so code
 * that uses them works under Robolectric. Each implemented call passes its nio work to posix as a
 * lambda; posix runs it and turns any IOException into an ErrnoException carrying the call's name
 * and the closest errno. lstat also reads the unix attribute view and repacks it into a
 * StructStat.
 */
package io.talnetor.editor;

import android.system.ErrnoException;
import android.system.OsConstants;
import android.system.StructStat;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.NotLinkException;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.util.Map;
import libcore.io.Linux;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

/**
 * The host's side of the POSIX calls behind android.system.Os that Robolectric leaves empty: rename,
 * remove, symlink, readlink and lstat do on this machine's files what Linux does on a device. Set for
 * every test in robolectric.properties, so that the one Linux object keeps one kind of shadow.
 */
@Implements(value = Linux.class, minSdk = 26, isInAndroidSdk = false)
public class HostPosix extends ShadowLinux {
    private interface Call<T> {
        T run() throws IOException;
    }

    /**
     * The exception type picks the errno, checked in order, and any other IOException becomes EIO;
     * deleting a missing file, for example, throws NoSuchFileException and so reports ENOENT.
     */
    private static <T> T posix(String name, Call<T> call) throws ErrnoException {
        try {
            return call.run();
        } catch (IOException e) {
            throw new ErrnoException(name, e instanceof NoSuchFileException ? OsConstants.ENOENT
                    : e instanceof FileAlreadyExistsException ? OsConstants.EEXIST
                    : e instanceof DirectoryNotEmptyException ? OsConstants.ENOTEMPTY
                    : e instanceof AccessDeniedException ? OsConstants.EACCES
                    : e instanceof NotLinkException ? OsConstants.EINVAL : OsConstants.EIO);
        }
    }

    @Implementation
    protected void rename(String oldPath, String newPath) throws ErrnoException {
        // ATOMIC_MOVE makes the rename all-or-nothing; where the host cannot move atomically, such
        // as across file systems, nio throws AtomicMoveNotSupportedException, which posix reports
        // as EIO.
        posix("rename", () -> Files.move(Paths.get(oldPath), Paths.get(newPath), StandardCopyOption.ATOMIC_MOVE));
    }

    @Implementation
    protected void remove(String path) throws ErrnoException {
        // Call must return a value, so this lambda returns null; a non-empty directory makes
        // Files.delete throw DirectoryNotEmptyException, reported as ENOTEMPTY.
        posix("remove", () -> {
            Files.delete(Paths.get(path));
            return null;
        });
    }

    @Implementation
    protected void symlink(String oldPath, String newPath) throws ErrnoException {
        // The two calls order their arguments differently: symlink takes the target first,
        // createSymbolicLink takes the link's own path first.
        posix("symlink", () -> Files.createSymbolicLink(Paths.get(newPath), Paths.get(oldPath)));
    }

    @Implementation
    protected String readlink(String path) throws ErrnoException {
        // A path that is not a symbolic link makes nio throw NotLinkException, reported as EINVAL
        // as on Linux.
        return posix("readlink", () -> Files.readSymbolicLink(Paths.get(path)).toString());
    }

    @Implementation
    @Override
    protected StructStat lstat(String path) throws ErrnoException {
        // NOFOLLOW_LINKS stats the link itself, not its target; the unix view exists only on
        // Unix-like hosts, and elsewhere readAttributes throws UnsupportedOperationException,
        // which posix does not catch.
        Map<String, Object> a = posix("lstat", () -> Files.readAttributes(Paths.get(path), "unix:*", LinkOption.NOFOLLOW_LINKS));
        long size = (Long) a.get("size");
        // The block size is fixed at 4096, and blocks are counted in 512-byte units rounded up: a
        // 1000-byte file gives (1000 + 511) / 512 = 2.
        return new StructStat((Long) a.get("dev"), (Long) a.get("ino"), (Integer) a.get("mode"), (Integer) a.get("nlink"),
                (Integer) a.get("uid"), (Integer) a.get("gid"), (Long) a.get("rdev"), size, seconds(a.get("lastAccessTime")),
                seconds(a.get("lastModifiedTime")), seconds(a.get("ctime")), 4096, (size + 511) / 512);
    }

    private static long seconds(Object time) {
        // Integer division drops the sub-second part, so 1500 ms becomes 1 second.
        return ((FileTime) time).toMillis() / 1000;
    }
}
