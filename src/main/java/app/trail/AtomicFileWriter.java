/*
 * Writes bytes to a sibling ".tmp" file and renames it over the target. If the rename fails, it
 * writes the target directly and then deletes the temporary file.
 */
package app.trail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

abstract class AtomicFileWriter {

    static void writeAtomically(File file, byte[] data) throws IOException {
        var parent = file.getParentFile();
        var tmp = new File(parent, file.getName() + ".tmp");
        Files.write(tmp.toPath(), data);

        if (!tmp.renameTo(file)) {
            Files.write(file.toPath(), data);
            //noinspection ResultOfMethodCallIgnored
            tmp.delete();
        }
    }
}
