/*
 * Classifies the device as "tablet" or "phone" by its smallest screen width in dp and caches the
 * answer after the first success. When the configuration reports no width, a width is derived from
 * the display metrics. If neither source gives a positive width, null is returned and the next
 * call tries again.
 */
package app.trail;

import android.content.Context;

public final class DeviceCategoryProvider {

    private final Context context;
    /**
     * Set only after cachedCategory is assigned, so a reader that sees true also sees the
     * category.
     */
    private volatile boolean resolved;
    private volatile String cachedCategory;

    public DeviceCategoryProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getDeviceCategory() {
        if (resolved) {
            return this.cachedCategory;
        }
        synchronized (this) {
            if (resolved) {
                return this.cachedCategory;
            }
            int swdp = context.getResources().getConfiguration().smallestScreenWidthDp;
            if (swdp <= 0) {
                var dm = context.getResources().getDisplayMetrics();
                if (dm.density > 0) {
                    // For example, 1080x2400 pixels at density 2.625 gives 1080 / 2.625 = 411 dp.
                    swdp = (int) (Math.min(dm.widthPixels, dm.heightPixels) / dm.density);
                }
            }
            if (swdp <= 0) {
                return null;
            }
            // The boundary is inclusive: 600 dp is a tablet and 599 dp is a phone.
            cachedCategory = swdp >= 600 ? "tablet" : "phone";
            resolved = true;
            return this.cachedCategory;
        }
    }
}
