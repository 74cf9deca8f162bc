/*
 * Wraps FileInputStream construction for the org.acra package: it logs the call and path, opens
 * the stream, passes it to CreativeInfoManager, then returns it to the caller.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class AcraFilesBridge {

    public static FileInputStream fileInputStreamCtor(String filePath) throws FileNotFoundException {
        Logger.d("AcraFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/AcraFilesBridge;->fileInputStreamCtor(Ljava/lang/String;)Ljava/io/FileInputStream;");
        Logger.d("SafeDKFiles", "fileInputStreamCtor started, path = " + filePath);
        // If the file can't be opened, FileNotFoundException propagates from here and nothing is
        // passed on.
        FileInputStream fileInputStream = new FileInputStream(filePath);
        // The stream is handed over together with the package name and path before the caller
        // receives it.
        CreativeInfoManager.a("org.acra", fileInputStream, filePath);
        return fileInputStream;
    }
}
