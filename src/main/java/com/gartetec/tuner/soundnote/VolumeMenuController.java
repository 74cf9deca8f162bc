/*
 * Tracks a sound-note volume, saves it under one preference key and shows a dark popup with a seek
 * bar and mute and max buttons, anchored at the volume menu item. The caller hands in the volume
 * through setVolume, which stores it, saves it and asks the activity to rebuild its menu so
 * updateMenuIcon can pick the muted or unmuted icon. getSavedVolume reads the stored value back.
 * openVolumePopup only works once a non-negative volume has been set, and each seek bar change
 * goes to the caller's listener.
 */
package com.gartetec.tuner.soundnote;

import com.gartetec.tuner.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

public class VolumeMenuController {
    public interface VolumeListener {
        void onVolumeChanged(int volume);
    }

    private final androidx.fragment.app.FragmentActivity activity;

    /**
     * -1 means no volume has been set yet; saveVolume skips it and openVolumePopup refuses to open
     * while it holds.
     */
    private int volume = -1;

    public VolumeMenuController(androidx.fragment.app.FragmentActivity activity) {
        this.activity = activity;
    }

    static int getSavedVolume(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 100 when nothing has been stored yet, for example on first launch.
        return prefs.getInt("soundnote_volume", 100);
    }

    private static void showVolumePopup(
            Context context, View anchorView, int currentVolume, VolumeListener volumeListener) {
        // Wraps the context in the dark theme overlay so the popup and its widgets are styled with
        // it.
        androidx.appcompat.view.ContextThemeWrapper wrapper = new androidx.appcompat.view.ContextThemeWrapper(
                context, com.google.android.material.R.style.ThemeOverlay_Material3_Dark);
        PopupWindow popup = new PopupWindow(
                wrapper,
                null,
                androidx.appcompat.R.attr.popupMenuStyle,
                com.google.android.material.R.style.ThemeOverlay_Material3_Dark);
        popup.setFocusable(true);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        View content = LayoutInflater.from(context).inflate(R.layout.volume_popup, null);
        popup.setContentView(content);

        SeekBar seekbar = (SeekBar) content.findViewById(R.id.volume_seekbar);
        // Without the seek bar the method returns before showAsDropDown, so no popup appears.
        if (seekbar == null) return;

        seekbar.setProgress(currentVolume);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so the mute and max buttons reach the listener just as
                // drags on the bar do.
                if (volumeListener != null) {
                    volumeListener.onVolumeChanged(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        content.findViewById(R.id.btn_mute).setOnClickListener(v -> seekbar.setProgress(0));
        content.findViewById(R.id.btn_max).setOnClickListener(v -> seekbar.setProgress(100));

        // showAsDropDown places the popup below the anchor; shifting it up by the anchor's height
        // moves it to the anchor's top edge, so a 48 px tall item gives an offset of -48.
        int yOffset = -anchorView.getHeight();
        popup.showAsDropDown(anchorView, 0, yOffset);
    }

    private void saveVolume() {
        if (this.volume >= 0) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("soundnote_volume", this.volume);
            editor.apply();
        }
    }

    public void openVolumePopup(VolumeListener listener) {
        // A null listener or an unset volume leaves the popup closed.
        if (listener == null || this.volume < 0) return;

        this.showVolumePopup(activity, activity.findViewById(R.id.menu_sound_volume), this.volume, listener);
    }

    public void updateMenuIcon(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.menu_sound_volume);
        if (menuItem != null) {
            // Only exactly 0 shows the muted icon; any other value, including the unset -1, shows
            // the unmuted one.
            if (volume == 0) {
                menuItem.setIcon(R.drawable.ic_volume_off_24);
            } else {
                menuItem.setIcon(R.drawable.ic_volume_up_24);
            }
        }
    }

    public void setVolume(int volume) {
        this.volume = volume;
        this.saveVolume();
        // Invalidating the options menu makes the activity prepare it again, which lets the icon
        // follow the new value.
        activity.invalidateOptionsMenu();
    }
}
