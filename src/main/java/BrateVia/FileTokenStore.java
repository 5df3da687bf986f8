/*
 * Keeps a token as UTF-8 text in the file the identifier names, and guards it with a lock held
 * from acquireLock until releaseLock is called with the same identifier. acquireLock polls every
 * 50 ms until the identifier is free both in the in-process map and as an OS file lock on
 * "identifier.lock", or until the timeout passes. releaseLock drops the map entry and closes the
 * lock's channel, which frees the file lock.
 */
package BrateVia;

import cdata.jdbc.facebookads.ITokenStore;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

/**
 * The default token store: the token text in the file named by the identifier, locked through a
 * file lock on "identifier.lock" (between processes) and a map of held locks (between threads).
 */
public class FileTokenStore implements ITokenStore {

    /**
     * Locks held by this process, keyed by the identifier string as given rather than its absolute
     * path, and guarded by synchronizing on the map. Java file locks belong to the whole JVM, so
     * this map is what keeps two threads of one process apart.
     */
    private static final Map<String, FileLock> LOCKS = new HashMap<>();

    public String readToken(String identifier) throws Exception {
        Path p = Paths.get(identifier);
        // A missing file reads as the empty string, not as an error.
        return Files.exists(p) ? new String(Files.readAllBytes(p), StandardCharsets.UTF_8) : "";
    }

    public void writeToken(String identifier, String fileContents) throws Exception {
        // The path is made absolute so that getParent is not null for a bare file name.
        Path p = Paths.get(identifier).toAbsolutePath();
        Files.createDirectories(p.getParent());
        Files.write(p, fileContents.getBytes(StandardCharsets.UTF_8));
    }

    public void acquireLock(String identifier, int timeoutMillis) throws Exception {
        Path p = Paths.get(identifier + ".lock").toAbsolutePath();
        Files.createDirectories(p.getParent());
        // With a timeout of 0 or less, the loop still makes one try before it throws.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            synchronized (LOCKS) {
                if (!LOCKS.containsKey(identifier)) {
                    // CREATE makes the lock file on first use; the code here never writes anything
                    // into it.
                    FileChannel ch = FileChannel.open(p, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
                    // tryLock returns null while another process holds the lock. The channel must
                    // stay open while the lock is held, because closing it releases the lock.
                    FileLock lock = ch.tryLock();
                    if (lock != null) {
                        LOCKS.put(identifier, lock);
                        return;
                    }
                    // Closes the channel of a failed try, so that each retry does not leave a
                    // handle open.
                    ch.close();
                }
            }
            if (System.currentTimeMillis() >= end) {
                throw new IOException("Timed out waiting for the lock on " + identifier);
            }
            // The sleep is outside the synchronized block, so other threads can release their
            // locks in the meantime.
            Thread.sleep(50);
        }
    }

    public void releaseLock(String identifier) throws Exception {
        FileLock lock;
        synchronized (LOCKS) {
            lock = LOCKS.remove(identifier);
        }
        // Releasing an identifier that is not held does nothing.
        if (lock != null) {
            lock.channel().close();
        }
    }
}
