package app.crash.uri;

import app.crash.config.CrashConfiguration;

import android.content.Context;
import android.net.Uri;

import java.util.List;

public interface UriProvider {

    /**
     * Returns the URIs for the given configuration. Each implementation decides how they are
     * built.
     */
    List<Uri> getUris(Context context, CrashConfiguration configuration);

}
