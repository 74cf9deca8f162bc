/*
 * Keeps a concurrent map of string settings, seeded with defaults and overlaid with values saved
 * in shared preferences, and refreshes it from a remote JSON URL when the last successful check is
 * older than twelve hours. Builder.put seeds defaults, then build restores saved values for those
 * keys. refreshIfStale decides whether to fetch, and fetchInBackground downloads and parses on a
 * new thread, merges the result, and saves the timestamp and every entry under Base64-encoded
 * keys. getValue reads the map from any thread.
 */
package app.rate;

import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class RemoteConfig {
    /* if the last check is older than this, a new config is fetched from the remote url */
    private long refreshIntervalMs = TimeUnit.HOURS.toMillis(12);
    public static final String lastCheckKey = base64Encode("s3lastcheck");

    private final SharedPreferences prefs;
    private final Map<String, String> values = new ConcurrentHashMap<>();

    private void fetchInBackground(final String remoteJsonUrl, final ErrorCallback errorCallback) {
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> newMap = fetchRemoteMap(remoteJsonUrl);
                    if (newMap != null)
                        values.putAll(newMap);
                    SharedPreferences.Editor editor = prefs.edit();
                    // The timestamp is written only if the download and parse did not throw, so a
                    // failed fetch is retried on the next refreshIfStale call; a null map still
                    // counts as a check.
                    editor.putLong(lastCheckKey, System.currentTimeMillis());
                    saveToPrefs(editor);
                    editor.apply();
                } catch (Exception e) {
                    // Runs on the background thread, not on the thread that called refreshIfStale.
                    errorCallback.onError(e);
                }
            }
        });
        task.start();
    }

    private static Map<String, String> fetchRemoteMap(String url) throws IOException {
        try (InputStream stream = new URL(url).openConnection().getInputStream()) {
            return new ConfigParser().parse(stream);
        }
    }

    private void loadFromPrefs() {
        // Only keys already seeded through the builder are restored, so saved keys that came only
        // from a fetch are ignored at startup. A saved value that is not a string throws and is
        // skipped, which keeps the default.
        for (String key : values.keySet()) {
            String prefKey = base64Encode(key);
            try {
                String currentValue = prefs.getString(prefKey, null);
                if (currentValue != null)
                    values.put(key, currentValue);
            } catch (ClassCastException ignored) {
            }
        }
    }

    private void saveToPrefs(SharedPreferences.Editor editor) {
        for (String key : values.keySet()) {
            String prefKey = base64Encode(key);
            editor.putString(prefKey, values.get(key));
        }
    }

    public void refreshIfStale(String remoteJsonUrl, ErrorCallback callback) {
        if (!prefs.contains(lastCheckKey)) {
            /* always load the first config on the user's first time use */
            fetchInBackground(remoteJsonUrl, callback);
            return;
        }

        long lastRefreshTime = prefs.getLong(lastCheckKey, 0L);
        // Example: a check 13 hours ago gives 46,800,000 ms elapsed, over the 43,200,000 ms limit,
        // so a fetch starts; a check 10 hours ago does not.
        if (System.currentTimeMillis() - lastRefreshTime > refreshIntervalMs) {
            fetchInBackground(remoteJsonUrl, callback);
        }
    }

    /**
     * Get the string value stored for a key
     *
     * @return the value or null if the key is unknown
     */
    public String getValue(String key) {
        return values.get(key);
    }

    private RemoteConfig(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static class Builder {
        private RemoteConfig config;

        public Builder(SharedPreferences prefs) {
            config = new RemoteConfig(prefs);
        }

        public RemoteConfig build() {
            config.loadFromPrefs();

            return config;
        }

        public Builder put(String key, String value) {
            config.values.put(key, value);
            return this;
        }
    }

    public interface ErrorCallback {
        void onError(Exception e);
    }

    public static String base64Encode(String input) {
        // Base64.DEFAULT ends its output with a newline, and trim removes it so the preference key
        // stays the same.
        return Base64.encodeToString(input.getBytes(), Base64.DEFAULT).trim();
    }
}
