/*
 * Manages files under a "trail" directory: active.json holds the current session, and queue/ holds
 * finished sessions named by session id. Sessions move from active to queue by rename, with
 * Files.move as a fallback. Archiving deletes near-empty sessions instead of queuing them. Queued
 * files are listed oldest first by modification time, so age-based and count-based trimming remove
 * the oldest. Failures go to the error handler, except in writeActiveSession, which throws
 * IOException.
 */
package app.trail;

import trail.ErrorHandler;

import android.content.Context;


import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class TrailStore {

    private final File trailDir;
    private final File queueDir;
    private final ErrorHandler errorHandler;

    public TrailStore(Context context, ErrorHandler errorHandler) {
        // The default location is a "trail" folder inside the app's files directory.
        this(new File(context.getFilesDir(), "trail"), errorHandler);
    }

    public TrailStore(File trailDir, ErrorHandler errorHandler) {
        this.trailDir = trailDir;
        this.queueDir = new File(trailDir, "queue");
        this.errorHandler = errorHandler;
        //noinspection ResultOfMethodCallIgnored
        trailDir.mkdirs();
        //noinspection ResultOfMethodCallIgnored
        queueDir.mkdirs();
    }

    public File getActiveFile() {
        return new File(trailDir, "active.json");
    }

    public void writeActiveSession(json.JsonObject session) throws IOException {
        var bytes = session.toString().getBytes(StandardCharsets.UTF_8);
        AtomicFileWriter.writeAtomically(getActiveFile(), bytes);
    }

    public json.JsonObject readActiveSession() {
        var file = getActiveFile();
        if (!file.exists()) {
            return null;
        }
        try {
            var dataInString = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            var element = new json.JsonParser(dataInString).nextValue();
            // Content that parses to something other than an object, such as an array, gives null
            // just like a missing file.
            if (element instanceof json.JsonObject json) {
                return json;
            }
        } catch (IOException | json.ImportFormatException e) {
            errorHandler.onError(e);
        } catch (RuntimeException e) {
            errorHandler.onError(e);
        }
        return null;
    }

    public void deleteActiveFile() {
        deleteFile(getActiveFile());
    }

    private static void deleteFile(File file) {
        file.delete();
    }

    public void moveActiveToQueue(String sessionId) {
        var activeFile = getActiveFile();
        if (activeFile.exists()) {
            // The file is named by session id. An empty id produces a file named ".json", which
            // still matches the queue listing filter.
            var queued = new File(queueDir, sessionId + ".json");
            // If renameTo fails, Files.move is tried. Files.move throws
            // FileAlreadyExistsException, an IOException, when a file with that id is already
            // queued, and that case is reported.
            if (!activeFile.renameTo(queued)) {
                try {
                    Files.move(activeFile.toPath(), queued.toPath());
                } catch (IOException e) {
                    errorHandler.onError(e);
                }
            }
        }
    }

    /**
     * Archives the active.json session: discards it if it has no session id or is empty
     * (at most one event and no counters), moves it to the queue otherwise.
     */
    public void archiveActiveSession() {
        var session = readActiveSession();
        if (session == null) {
            return;
        }
        var sessionId = session.optString("session_id", "");
        if (sessionId.isEmpty()) {
            deleteActiveFile();
            return;
        }
        if (isEmptySession(session)) {
            deleteActiveFile();
        } else {
            moveActiveToQueue(sessionId);
        }
    }

    /**
     * Lengths count keys and elements, not values, so a counter stored as 0 still makes the
     * session non-empty.
     */
    private static boolean isEmptySession(json.JsonObject session) {
        var events = session.optJsonArray("events");
        int count = events == null ? 0 : events.length();
        var counters = session.optJsonObject("counters");
        int counterCount = counters == null ? 0 : counters.length();
        return count <= 1 && counterCount == 0;
    }

    public List<File> listQueuedFiles() {
        // listFiles returns null when the directory is missing or unreadable, and that case is
        // handled the same as an empty queue.
        var files = queueDir.listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null || files.length == 0) {
            return Collections.emptyList();
        }
        var list = new ArrayList<File>(files.length);
        Collections.addAll(list, files);
        // The sort is stable, so files with equal timestamps keep the order listFiles returned,
        // which is unspecified.
        Collections.sort(list, Comparator.comparingLong(File::lastModified));
        return list;
    }

    public void removeFile(File file) {
        // A file that is already gone is not treated as an error; only a failed delete of an
        // existing file is reported.
        if (file.exists() && !file.delete()) {
            errorHandler.onError(new IOException("Trail: failed to delete " + file.getAbsolutePath()));
        }
    }

    public void purgeOlderThan(long maxAgeMillis) {
        // For example, with maxAgeMillis of seven days, any queued file last modified more than
        // seven days ago is removed.
        long cutoff = System.currentTimeMillis() - maxAgeMillis;
        var files = queueDir.listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null) {
            return;
        }
        for (var file : files) {
            if (file.lastModified() < cutoff) {
                removeFile(file);
            }
        }
    }

    public void trimQueue(int maxFiles) {
        var files = listQueuedFiles();
        if (files.size() <= maxFiles) {
            return;
        }
        // For example, 12 queued files with maxFiles 10 removes the two oldest, because the list
        // is sorted oldest first.
        int toDelete = files.size() - maxFiles;
        for (int i = 0; i < toDelete; i++) {
            removeFile(files.get(i));
        }
    }

    /**
     * Deletes active.json and every queue entry whatever its extension. Delete failures are
     * ignored here, unlike in removeFile.
     */
    public void clearAll() {
        deleteFile(getActiveFile());
        var files = queueDir.listFiles();
        if (files != null) {
            for (var file : files) {
                deleteFile(file);
            }
        }
    }
}
