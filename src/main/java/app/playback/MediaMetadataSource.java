package app.playback;

import android.graphics.Bitmap;

/**
 * Supplies what each rebuild of the playback notification shows.
 */
public interface MediaMetadataSource {
    int getPlaybackState();
    int getSmallIcon();
    Bitmap getLargeIcon();
    CharSequence getTitle();
    CharSequence getSubtitle();
}
