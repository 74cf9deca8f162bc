/*
 * Mutable set of conditions for running background work: a network type, charging, storage,
 * battery, device idle, and content URI triggers with two delays. An instance can come from a
 * Builder, from the copy constructor, or from the setters. equals and hashCode cover every field.
 * The three trigger fields are taken from a Builder only on API 24 and above; otherwise they keep
 * their initial values.
 */
package work;

import android.os.Build;

public final class Constraints {
    /**
     * Built from a default Builder, so it requires no network, sets no flags, has empty triggers
     * and holds delays of -1.
     */
    public static final Constraints NONE = new Builder().build();
    private NetworkType requiredNetworkType = NetworkType.NOT_REQUIRED;
    /**
     * -1 marks an unset delay; equals and hashCode treat it like any other value.
     */
    private long triggerContentUpdateDelay = -1;
    private long triggerMaxContentDelay = -1;
    private ContentUriTriggers contentUriTriggers = new ContentUriTriggers();
    private boolean requiresCharging;
    private boolean requiresStorageNotLow;
    private boolean requiresBatteryNotLow;
    private boolean requiresDeviceIdle;

    public Constraints() {

    }

    public ContentUriTriggers getContentUriTriggers() {
        return this.contentUriTriggers;
    }

    public NetworkType getRequiredNetworkType() {
        return this.requiredNetworkType;
    }

    public long getTriggerContentUpdateDelay() {
        return this.triggerContentUpdateDelay;
    }

    public long getTriggerMaxContentDelay() {
        return this.triggerMaxContentDelay;
    }

    public boolean hasContentUriTriggers() {
        // True only after at least one trigger is present, since a fresh instance starts with an
        // empty trigger set.
        return this.contentUriTriggers.size() > 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Constraints constraints = (Constraints) obj;
        if (
            this.requiresBatteryNotLow != constraints.requiresBatteryNotLow
            || this.requiresStorageNotLow != constraints.requiresStorageNotLow
            || this.requiresDeviceIdle != constraints.requiresDeviceIdle
            || this.requiresCharging != constraints.requiresCharging
            || this.triggerContentUpdateDelay != constraints.triggerContentUpdateDelay
            || this.triggerMaxContentDelay != constraints.triggerMaxContentDelay
            || this.requiredNetworkType != constraints.requiredNetworkType
        ) {
            return false;
        }
        // The trigger collection is compared with its own equals only after every scalar field
        // matches.
        return this.contentUriTriggers.equals(constraints.contentUriTriggers);
    }

    public boolean requiresDeviceIdle() {
        return this.requiresDeviceIdle;
    }

    public boolean requiresBatteryNotLow() {
        return this.requiresBatteryNotLow;
    }

    public boolean requiresStorageNotLow() {
        return this.requiresStorageNotLow;
    }

    @Override
    public int hashCode() {
        // Uses the 31-multiplier scheme over the same fields that equals reads, so equal instances
        // produce equal hashes.
        int result = this.requiredNetworkType.hashCode() * 31 + (this.requiresBatteryNotLow ? 1 : 0);
        result = result * 31 + (this.requiresStorageNotLow ? 1 : 0);
        result = result * 31 + (this.requiresDeviceIdle ? 1 : 0);
        result = result * 31 + (this.requiresCharging ? 1 : 0);
        long updateDelay = this.triggerContentUpdateDelay;
        long maxDelay = this.triggerMaxContentDelay;
        // Each long is folded to an int by XORing its high and low halves; -1 folds to 0.
        result = result * 31 + (int) (updateDelay ^ (updateDelay >>> 32));
        result = result * 31 + (int) (maxDelay ^ (maxDelay >>> 32));
        return result * 31 + this.contentUriTriggers.hashCode();
    }
    
    public boolean requiresCharging() {
        return this.requiresCharging;
    }

    public void setContentUriTriggers(ContentUriTriggers contentUriTriggers) {
        this.contentUriTriggers = contentUriTriggers;
    }

    public void setRequiredNetworkType(NetworkType networkType) {
        this.requiredNetworkType = networkType;
    }

    public void setRequiresDeviceIdle(boolean requiresDeviceIdle) {
        this.requiresDeviceIdle = requiresDeviceIdle;
    }

    public void setRequiresBatteryNotLow(boolean requiresBatteryNotLow) {
        this.requiresBatteryNotLow = requiresBatteryNotLow;
    }

    public void setRequiresStorageNotLow(boolean requiresStorageNotLow) {
        this.requiresStorageNotLow = requiresStorageNotLow;
    }

    public void setRequiresCharging(boolean requiresCharging) {
        this.requiresCharging = requiresCharging;
    }

    public void setTriggerContentUpdateDelay(long delay) {
        this.triggerContentUpdateDelay = delay;
    }

    public void setTriggerMaxContentDelay(long delay) {
        this.triggerMaxContentDelay = delay;
    }

    Constraints(Builder builder) {
        this.requiresBatteryNotLow = builder.requiresBatteryNotLow;
        this.requiresStorageNotLow = builder.requiresStorageNotLow;
        this.requiredNetworkType = builder.requiredNetworkType;
        this.requiresDeviceIdle = builder.requiresDeviceIdle;
        this.requiresCharging = builder.requiresCharging;
        // Below API 24 the Builder's trigger and delay values are ignored, leaving the empty
        // triggers and -1 delays from the field initializers.
        if (Build.VERSION.SDK_INT >= 24) {
            this.contentUriTriggers = builder.contentUriTriggers;
            this.triggerContentUpdateDelay = builder.triggerContentUpdateDelay;
            this.triggerMaxContentDelay = builder.triggerMaxContentDelay;
        }
    }

    public Constraints(Constraints constraints) {
        this.requiresBatteryNotLow = constraints.requiresBatteryNotLow;
        this.requiresStorageNotLow = constraints.requiresStorageNotLow;
        this.requiredNetworkType = constraints.requiredNetworkType;
        this.requiresDeviceIdle = constraints.requiresDeviceIdle;
        this.requiresCharging = constraints.requiresCharging;
        // The triggers object is shared by reference, so changes to it show in both instances.
        this.contentUriTriggers = constraints.contentUriTriggers;
    }

    /**
     * Gathers settings for build; only the network type has a public setter, so the other fields
     * keep their defaults unless code in this package sets them.
     */
    public static final class Builder {
        
        NetworkType requiredNetworkType = NetworkType.NOT_REQUIRED;
        long triggerContentUpdateDelay = -1;
        ContentUriTriggers contentUriTriggers = new ContentUriTriggers();
        boolean requiresCharging;
        boolean requiresStorageNotLow;
        boolean requiresBatteryNotLow = false;
        boolean requiresDeviceIdle = false;
        long triggerMaxContentDelay = -1;

        public Builder setRequiredNetworkType(NetworkType networkType) {
            this.requiredNetworkType = networkType;
            return this;
        }

        /**
         * Each call returns a new instance, so one Builder can produce several.
         */
        public Constraints build() {
            return new Constraints(this);
        }
    }
}
