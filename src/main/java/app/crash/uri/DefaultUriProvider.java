/*
 * Turns the attachment URI strings from an ACRA configuration into Uri objects. It logs and skips
 * any string whose parsing throws, so one bad entry does not drop the rest.
 */
package app.crash.uri;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;
import org.acra.config.CoreConfiguration;

public class DefaultUriProvider implements UriProvider {

    @Override
    public List<Uri> getUris(Context context, CoreConfiguration configuration) {
        // The result keeps the configuration order, and an empty configuration gives an empty
        // list.
        List<Uri> uris = new ArrayList<>();
        final Iterable<String> uriStrings = configuration.attachmentUris();
        for (final String uriString : uriStrings) {
            try {
                final Uri uri = Uri.parse(uriString);
                uris.add(uri);
            } catch (final Exception e) {
                ACRA.log.e(ACRA.LOG_TAG, "Failed to parse Uri " + uriString, e);
            }
        }
        return uris;
    }

}
