/*
 * Supplies the attachment Uris for a crash report, given the Android context and the ACRA
 * configuration.
 */
package app.crash.uri;

import android.content.Context;
import android.net.Uri;

import java.util.List;

import org.acra.config.CoreConfiguration;

public interface UriProvider {

    List<Uri> getUris(Context context, CoreConfiguration configuration);

}
