/*
 * Applies one-time preference defaults based on the version code recorded before this launch, then
 * continues to BaseTunerApplication.onCreate. The migrations run before any superclass setup in
 * this class.
 */
package com.gartetec.tuner;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import version.VersionReader;

abstract class MigratingApplication extends BaseTunerApplication {

    @Override
    public void onCreate() {

        final VersionReader versionReader = new VersionReader(MigratingApplication.this);
        // A value of zero or below skips every migration. For example, 50 gets both defaults, 51
        // only the volume meter default, and 52 neither.
        long prevVerCode = versionReader.getPreviousVersionCode();

        // configuration migrations

        if ((prevVerCode > 0) && (prevVerCode <= 50)) {
            final SharedPreferences defaultSharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(this);
            // Only a missing key is filled in, so a value already stored is kept.
            if (!defaultSharedPreferences.contains("pref_apptheme")) {
                defaultSharedPreferences.edit().putString("pref_apptheme", "Light").apply();
            }
        }

        if ((prevVerCode > 0) && (prevVerCode <= 51)) {
            final SharedPreferences defaultSharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(this);
            if (!defaultSharedPreferences.contains("pref_volume_meter_enabled")) {
                defaultSharedPreferences.edit().putBoolean("pref_volume_meter_enabled", true).apply();
            }
        }

        super.onCreate();
    }

}
