/*
 * Exposes the default rating dialog title and message string resource IDs as constants.
 */
package app.rate;

import com.gartetec.tuner.R;

public abstract class RateResources {
    public static final int rateTitleRes = R.string.default_rate_title;
    public static final int rateMessageRes = R.string.default_rate_message;
}
