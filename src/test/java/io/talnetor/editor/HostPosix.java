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
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.util.Map;
import libcore.io.Linux;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

/**
 * The host's side of the POSIX calls that android.system.Os makes and Robolectric leaves empty:
 * rename, remove, symlink, readlink and lstat do on this machine's files what Linux does on a device.
 */
@Implements(value = Linux.class, minSdk = 26, isInAndroidSdk = false)
public class HostPosix extends ShadowLinux {
    private static ErrnoException errno(String call, IOException e) {
        int code = e instanceof NoSuchFileException ? OsConstants.ENOENT
                : e instanceof FileAlreadyExistsException ? OsConstants.EEXIST
                : e instanceof DirectoryNotEmptyException ? OsConstants.ENOTEMPTY
                : e instanceof AccessDeniedException ? OsConstants.EACCES
                : e instanceof NotLinkException ? OsConstants.EINVAL : OsConstants.EIO;
        return new ErrnoException(call, code);
    }

    @Implementation
    protected void rename(String oldPath, String newPath) throws ErrnoException {
        try {
            Files.move(Paths.get(oldPath), Paths.get(newPath), StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw errno("rename", e);
        }
    }

    @Implementation
    protected void remove(String path) throws ErrnoException {
        try {
            Files.delete(Paths.get(path));
        } catch (IOException e) {
            throw errno("remove", e);
        }
    }

    @Implementation
    protected void symlink(String oldPath, String newPath) throws ErrnoException {
        try {
            Files.createSymbolicLink(Paths.get(newPath), Paths.get(oldPath));
        } catch (IOException e) {
            throw errno("symlink", e);
        }
    }

    @Implementation
    protected String readlink(String path) throws ErrnoException {
        try {
            return Files.readSymbolicLink(Paths.get(path)).toString();
        } catch (IOException e) {
            throw errno("readlink", e);
        }
    }

    @Implementation
    @Override
    protected StructStat lstat(String path) throws ErrnoException {
        try {
            Path p = Paths.get(path);
            Map<String, Object> a = Files.readAttributes(p, "unix:*", LinkOption.NOFOLLOW_LINKS);
            return new StructStat((Long) a.get("dev"), (Long) a.get("ino"), (Integer) a.get("mode"),
                    (Integer) a.get("nlink"), (Integer) a.get("uid"), (Integer) a.get("gid"), (Long) a.get("rdev"),
                    (Long) a.get("size"), seconds(a.get("lastAccessTime")), seconds(a.get("lastModifiedTime")),
                    seconds(a.get("ctime")), 4096, ((Long) a.get("size") + 511) / 512);
        } catch (IOException e) {
            throw errno("lstat", e);
        }
    }

    private static long seconds(Object time) {
        return ((FileTime) time).toMillis() / 1000;
    }
}
