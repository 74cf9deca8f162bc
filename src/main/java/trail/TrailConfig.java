/*
 * Holds the analytics SDK settings in final public fields copied once from a builder. Callers take
 * a TrailConfigBuilder from builder(), set credentials, appId and appVersion, then call build(),
 * which rejects missing values before the private constructor copies each builder field. Settings
 * with no setter keep the builder defaults, and a null error handler is swapped for a shared one
 * that does nothing.
 */
package trail;

import static java.util.concurrent.TimeUnit.DAYS;
import static java.util.concurrent.TimeUnit.MINUTES;
import static java.util.concurrent.TimeUnit.SECONDS;

/**
 * Immutable SDK configuration, created with {@link #builder()}.
 */
public final class TrailConfig {

    /**
     * Drops every error, so code holding a config can call errorHandler.onError without first
     * checking for null.
     */
    private static final ErrorHandler noOpErrorHandler = error -> {
    };

    /**
     * Read from the trail.endpoint system property when the builder is created, falling back to
     * the built-in default.
     */
    public final String endpoint;
    public final String key;
    public final String secret;
    public final String appId;
    public final String appVersion;
    public final long sessionTimeoutMillis;
    public final int batchSize;
    public final long retentionMillis;
    public final int queueLimit;
    public final long flushIntervalMillis;
    public final long uploadTimeoutMillis;
    public final long retryDelayMillis;
    public final ErrorHandler errorHandler;

    public static TrailConfigBuilder builder() {
        return new TrailConfigBuilder();
    }

    private TrailConfig(TrailConfigBuilder builder) {
        this.endpoint = builder.endpoint;
        this.key = builder.key;
        this.secret = builder.secret;
        this.appId = builder.appId;
        this.appVersion = builder.appVersion;
        this.sessionTimeoutMillis = builder.sessionTimeoutMillis;
        this.batchSize = builder.batchSize;
        this.retentionMillis = builder.retentionMillis;
        this.queueLimit = builder.queueLimit;
        this.flushIntervalMillis = builder.flushIntervalMillis;
        this.uploadTimeoutMillis = builder.uploadTimeoutMillis;
        this.retryDelayMillis = builder.retryDelayMillis;
        this.errorHandler = builder.errorHandler == null ? noOpErrorHandler : builder.errorHandler;
    }

    /**
     * Builds a {@link TrailConfig}.
     *
     * <p>Use {@code credentials} to set {@link #key} and {@link #secret}; {@code appId} and
     * {@code appVersion} are required as well.
     */
    public static final class TrailConfigBuilder {

        // The system property trail.endpoint points a run at another server, e.g. one on this machine.
        private String endpoint = System.getProperty("trail.endpoint", "https://analytics.example/ingest");
        private String key;
        private String secret;
        private String appId;
        private String appVersion;
        /**
         * 30 minutes gives 1,800,000 ms.
         */
        private long sessionTimeoutMillis = MINUTES.toMillis(30);
        private int batchSize = 200;
        /**
         * 14 days gives 1,209,600,000 ms.
         */
        private long retentionMillis = DAYS.toMillis(14);
        private int queueLimit = 500;
        /**
         * One minute gives 60,000 ms; 30 seconds on the next line gives 30,000 ms.
         */
        private long flushIntervalMillis = MINUTES.toMillis(1);
        private long uploadTimeoutMillis = SECONDS.toMillis(30);
        private long retryDelayMillis = 500L;
        private ErrorHandler errorHandler;

        /**
         * Sets the key and secret used for uploads. Required.
         */
        public TrailConfigBuilder credentials(String key, String secret) {
            // Stored as given; build() rejects a null in either but, unlike the app fields,
            // accepts empty strings.
            this.key = key;
            this.secret = secret;
            return this;
        }

        /**
         * Identifier of the app. Required.
         */
        public TrailConfigBuilder appId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * Version of the app. Required.
         */
        public TrailConfigBuilder appVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public TrailConfig build() {
            // Only null is checked here, so credentials("", "") passes.
            if (key == null || secret == null) {
                throw new IllegalStateException("TrailConfig requires credentials(...)");
            }
            // Both null and empty identifiers fail, e.g. appId("") throws IllegalStateException.
            if (appId == null || appId.isEmpty()) {
                throw new IllegalStateException("TrailConfig requires appId(...)");
            }
            if (appVersion == null || appVersion.isEmpty()) {
                throw new IllegalStateException("TrailConfig requires appVersion(...)");
            }
            // The checks run first so no TrailConfig exists with missing credentials or app
            // fields.
            return new TrailConfig(this);
        }
    }
}
