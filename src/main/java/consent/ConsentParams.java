/*
 * Carries two consent request settings, a debug flag and a geography code, produced by
 * ParamsBuilder. build() works out the debug flag once and hands itself to the constructor, which
 * copies the builder's geography through a static accessor.
 */
package consent;

import android.content.Context;

import com.google.android.gms.internal.consent_sdk.zzcm;
import com.google.android.gms.internal.consent_sdk.zzcu;

import java.util.ArrayList;
import java.util.List;

public class ConsentParams {
    private final boolean debugDevice;
    private final int geography;

    ConsentParams(boolean debugDevice, ParamsBuilder paramsBuilder, ConstructorMarker marker) {
        this.debugDevice = debugDevice;
        this.geography = ParamsBuilder.getGeography(paramsBuilder);
    }

    public int getGeography() {
        return this.geography;
    }

    public boolean isDebugDevice() {
        return this.debugDevice;
    }

    public static class ParamsBuilder {
        private final List testDeviceHashes = new ArrayList();
        private int geography = 0;
        private final Context context;
        private boolean forceDebug;

        public ParamsBuilder(Context context) {
            // Keeps only the application-wide context, so a passed Activity is not held by the
            // builder.
            this.context = context.getApplicationContext();
        }

        static int getGeography(ParamsBuilder paramsBuilder) {
            return paramsBuilder.geography;
        }

        public ConsentParams build() {
            // The debug flag is true when this call returns true, when the builder's hash list
            // contains the value derived from the context, or when forceDebug is set.
            boolean isEmulator = zzcu.a(true);
            return new ConsentParams(isEmulator || this.testDeviceHashes.contains(zzcm.a(this.context)) || this.forceDebug, this, null);
        }
    }
}
