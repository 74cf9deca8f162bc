/*
 * Serves a single exported text file from an exports folder in the app cache to other apps that
 * hold a content URI for it. writeExportFile empties that folder and writes the new file as UTF-8,
 * so at most the latest export remains. getExportFile turns a URI that matches the authority
 * registered in onCreate into a file, but only if its canonical path lies inside the folder.
 * openFile, query and getType all rely on that check, and insert, update and delete change
 * nothing.
 */
package com.gartetec.tuner.sharing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gartetec.tuner.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class ExportFileProvider extends ContentProvider {

    /**
     * Built in onCreate; code 1 marks a URI under this provider's authority with a single path
     * segment.
     */
    private UriMatcher uriMatcher;

    /**
     * Read from a string resource, so onCreate's registration and the code that builds export URIs
     * use the same value.
     */
    public static String getAuthority(Context context) {
        return context.getString(R.string.export_file_authority);
    }

    public static void writeExportFile(Context context, String name, String content)
            throws IOException {
        File dir = getExportDir(context);
        // Only the latest export is kept
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) f.delete();
        }
        File file = new File(dir, name);
        try (FileOutputStream output = new FileOutputStream(file)) {
            output.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * mkdirs runs on every call so the folder exists after the cache is cleared; the directory is
     * returned even if creation fails.
     */
    private static File getExportDir(Context context) {
        File base = context.getCacheDir();
        File dir = new File(base, "exports");
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        return dir;
    }

    private File getExportFile(Uri uri) {

        // Any URI that does not match yields null, which openFile turns into FileNotFoundException
        // and query and getType turn into null.
        if (uriMatcher.match(uri) == 1) {
            File parent = getExportDir(getContext());

            File file = new File(parent, uri.getLastPathSegment());
            try {
                // Only serve files that resolve inside the export directory
                if (file.getCanonicalPath().startsWith(parent.getCanonicalPath() + File.separator)) {
                    return file;
                }
            } catch (IOException e) {
                // If the path cannot be resolved, the URI is treated as unknown.
                return null;
            }
        }
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {

        if (getExportFile(uri) != null) {
            // Every matched export has the same MIME type, whether or not the file exists yet.
            return "application/vnd.tunerdata";
        }

        return null;
    }

    @Override
    public boolean onCreate() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(getAuthority(getContext()), "*", 1);

        return true;
    }

    @NonNull
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode)
            throws FileNotFoundException {
        File file = getExportFile(uri);
        if (file == null) {
            throw new FileNotFoundException("Unsupported uri: " + uri.toString());
        } else {
            // The file is opened read-only whatever mode the caller asks for.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {

        File file = getExportFile(uri);
        // The projection and selection are ignored. An existing file yields one row with the URI's
        // last segment as display name and the file length in bytes as size.
        if (file != null && file.exists()) {
            MatrixCursor c = new MatrixCursor(
                    new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            c.addRow(new Object[]{uri.getLastPathSegment(), file.length()});
            return c;
        }
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // Writes are not supported: insert returns no URI, and delete and update report zero rows.
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        return 0;
    }
}
