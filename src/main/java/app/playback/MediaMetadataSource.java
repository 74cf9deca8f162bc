/*
 * Supplies the color, icons and text read on each notification build.
 */
package app.playback;

import android.graphics.Bitmap;

public interface MediaMetadataSource {
    int getColor();
    int getSmallIcon();
    Bitmap getLargeIcon();
    CharSequence getTitle();
    CharSequence getSubtitle();
}
