/*
 * Reads the "opted_out" flag from the private "trail" SharedPreferences file. The flag defaults to
 * false when it was never stored, and nothing in this class writes it.
 */
package app.trail;

import android.content.Context;
import android.content.SharedPreferences;

public final class OptOutPreferences {

    private final SharedPreferences prefs;

    public OptOutPreferences(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences("trail", Context.MODE_PRIVATE);
    }

    public boolean isOptedOut() {
        return prefs.getBoolean("opted_out", false);
    }
}
