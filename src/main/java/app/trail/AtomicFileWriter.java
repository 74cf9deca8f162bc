package app.trail;

import j$.io.FileRetargetClass;
import j$.nio.file.Files;

import java.io.File;
import java.io.IOException;

abstract class AtomicFileWriter {

    /**
     * Writes name.tmp, then renames it over file. If the rename fails, file is written directly,
     * and that write is not atomic.
     */
    static void writeAtomically(File file, byte[] data) throws IOException {
        var parent = file.getParentFile();
        var tmp = new File(parent, file.getName() + ".tmp");
        Files.write(FileRetargetClass.toPath(tmp), data);

        if (!tmp.renameTo(file)) {
            Files.write(FileRetargetClass.toPath(file), data);
            //noinspection ResultOfMethodCallIgnored
            tmp.delete();
        }
    }
}
