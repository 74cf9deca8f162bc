/*
 * Binds the tone player layout and action bar to a TunerControls presenter. User input flows out:
 * the play button toggles playback, the note picker sends picks to setAutoTune, and menus set the
 * instrument and volume. The chord label writes the chord type to TuningPreferences, which
 * SoundNoteService observes and feeds back to the presenter. State flows in through the
 * SoundNoteView setters, and saveSettings stores the picked note, octave and instrument for the
 * next controller to read.
 */
package com.gartetec.tuner.soundnote;

import tuner.NoteMode;
import tuner.TunerControls;

import ui.TuningSettingsPanel;

import screen.ScreenWake;

import music.audio.Note;
import music.audio.Pitch;

import tuner2.Temperament;

import app.services.AppServices;
import app.services.TuningPreferences;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;
import com.gartetec.tuner.R;
import com.gartetec.tuner.widget.NotePickerController;
import com.gartetec.tuner.widget.ToggleFloatingButton;

/**
 * SoundNoteView over the fragment's layout. User actions go to the TunerControls, and the presenter
 * pushes state back through these setters.
 */
class SoundNoteMenu implements SoundNoteView {

    private final TextView noteLabel;
    private final ToggleFloatingButton playButton;
    private final FragmentActivity host;
    private final TunerControls controller;

    private final VolumeMenuController volumeMenu;

    private final TuningSettingsPanel noteDisplay;
    private final int[] instrumentIcons;
    private final int[] menuIcons;
    private final View instrumentHint;
    private final NotePickerController notePicker;
    private final View panel;
    /**
     * Index 0 to 3 of the selected instrument, kept to pick the action bar icon and to save; 0 is
     * the piano.
     */
    private int instrument;

    SoundNoteMenu(int[] instrumentIcons,
                         int[] menuIcons,
                         FragmentActivity host,
                         View rootView,
                         TunerControls controller) {
        this.instrumentIcons = instrumentIcons;
        this.menuIcons = menuIcons;
        this.host = host;
        this.controller = controller;

        // Volume popup helper. The same class supplies the saved volume that SoundNoteService
        // starts with.
        this.volumeMenu = new VolumeMenuController(host);
        playButton = rootView.findViewById(R.id.play_btn);
        playButton.setListener(this::onPlayClicked);

        panel = rootView.findViewById(R.id.panel);
        // Picks from the note picker go straight to the presenter's setAutoTune.
        this.notePicker = new NotePickerController(rootView, controller::setAutoTune);

        TuningPreferences tuningPreferences = AppServices.getTuningPreferences(host);

        FragmentManager fm = this.host.getSupportFragmentManager();

        this.noteDisplay = new TuningSettingsPanel(null, fm, rootView,
                tuningPreferences);

        this.noteLabel = rootView.findViewById(R.id.instrument_label);
        this.instrumentHint = rootView.findViewById(R.id.note_hint);

        noteLabel.setOnClickListener(v -> {
            Context menuCtx = new ContextThemeWrapper(v.getContext(), R.style.SoundNotePopupMenu);
            PopupMenu menu = new PopupMenu(menuCtx, v, 0,
                    R.attr.popupMenuStyle, R.style.SoundNotePopupMenu);
            Menu menuRes = menu.getMenu();
            // Item ids are NoteMode ordinals, so the click handler maps an id straight back to its
            // mode through values().
            menuRes.add(0, NoteMode.singleNote.ordinal(), 0, R.string.chord_single_note);
            menuRes.add(0, NoteMode.major.ordinal(), 0, R.string.chord_major);
            menuRes.add(0, NoteMode.minor.ordinal(), 0, R.string.chord_minor);
            menuRes.add(0, NoteMode.diminished.ordinal(), 0, R.string.chord_diminished);
            menu.setOnMenuItemClickListener(item -> {
                NoteMode mode = NoteMode.values()[item.getItemId()];
                // The choice is not sent to the presenter here. SoundNoteService observes the
                // chord type preference and calls setMode, which then updates this label through
                // setNoteMode.
                tuningPreferences.setChordType(mode);
                return true;
            });
            menu.show();
        });
    }

    private void onPlayClicked(View view) {
        togglePlay();
    }

    /**
     * The indices match the order of instrumentIcons and menuIcons. Unknown ids return false,
     * leaving them unhandled.
     */
    private boolean onInstrumentSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.instrument_piano) {
            controller.setInstrument(0);
            return true;
        }
        if (itemId == R.id.instrument_sine) {
            controller.setInstrument(1);
            return true;
        }
        if (itemId == R.id.instrument_square) {
            controller.setInstrument(2);
            return true;
        }
        if (itemId == R.id.instrument_saw) {
            controller.setInstrument(3);
            return true;
        }
        return false;
    }

    /**
     * Only API 33 and later need the runtime notification permission; below that nothing is asked.
     */
    private void requestNotificationPermission() {
        // Request notification permission if needed.
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(host, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(host, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 5);
        }
    }


    /**
     * The permission is requested only while the button is not selected. The toggle goes ahead
     * either way, without waiting for the user's answer.
     */
    private void togglePlay() {
        if (playButton != null && !playButton.isSelected()) {
            requestNotificationPermission();
        }
        if (controller != null) {
            controller.toggle();
        }
    }

    @Override
    public void showError() {
        if (playButton != null) {
            // A long snackbar on the play button reports the presenter's start and preview errors.
            Snackbar.make(playButton, R.string.sound_note_error, Snackbar.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public void setActive(boolean active) {
        if (playButton != null) {
            playButton.setActive(active);
        }
        // Also keeps the screen on for as long as playback is active.
        ScreenWake.setKeepScreenOn(host, active);
    }

    @Override
    public void setTransposition(Pitch transposition) {
        if (noteDisplay != null) {
            noteDisplay.setTransposition(transposition);
        }
    }

    @Override
    public void setTuningReference(Pitch referencePitch,
                                   Float referenceFrequency) {
        if (noteDisplay != null) {
            noteDisplay.setTuningReference(referencePitch, referenceFrequency);
        }
    }

    @Override
    public void setVolume(int volume) {
        volumeMenu.setVolume(volume);
    }

    @Override
    public void setNoteMode(NoteMode mode) {
        final int labelRes;
        switch (mode) {
            case singleNote:
                labelRes = R.string.chord_single_note;
                break;
            case major:
                labelRes = R.string.chord_major;
                break;
            case minor:
                labelRes = R.string.chord_minor;
                break;
            case diminished:
                labelRes = R.string.chord_diminished;
                break;
            default:
                labelRes = 0;
                break;
        }
        noteLabel.setText(labelRes);
    }

    @Override
    public void setNote(Note note) {
        if (notePicker != null) {
            notePicker.setNote(note);
        }
    }

    @Override
    public void setOctaveRange(int startOctave, int endOctave) {
        notePicker.setOctaveRange(startOctave, endOctave);
    }

    @Override
    public void setPanelVisible(boolean visible) {
        if (panel != null) {
            // GONE removes the panel from the layout rather than only hiding it.
            panel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setTemperament(Temperament temperament) {
        if (noteDisplay != null) {
            noteDisplay.setTemperament(temperament);
        }
    }

    @Override
    public void setInstrument(int index) {
        instrument = index;
        // The hint is hidden for instrument 0 and shown for all others. Invalidating the options
        // menu makes addMenuItems run again, so the instrument icon follows the change.
        if (instrument == 0) {
            instrumentHint.setVisibility(View.INVISIBLE);
        } else {
            instrumentHint.setVisibility(View.VISIBLE);
        }
        if (host != null) {
            host.invalidateOptionsMenu();
        }
    }

    void addMenuItems(Menu menu) {
        // menuIcons is indexed by instrument, so it needs an entry for each index from 0 to 3.
        menu.add(Menu.NONE, R.id.instrument_menu, Menu.NONE, R.string.instrument)
                .setIcon(menuIcons[instrument])
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, R.id.menu_sound_volume, Menu.NONE, R.string.volume)
                .setIcon(R.drawable.ic_volume_up_24)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Returns false when there is no controller or for other ids, so the fragment falls back to
     * its default handling.
     */
    public boolean handleMenuItem(MenuItem item) {
        if (controller != null) {
            int itemId = item.getItemId();
            if (itemId == R.id.instrument_menu) {
                return showInstrumentPopup();
            }
            if (itemId == R.id.menu_sound_volume) {
                // The volume picked in the popup goes to the presenter, which sets both audio
                // objects and then this view.
                volumeMenu.openVolumePopup(controller::setVolume);
                return true;
            }
        }
        return false;
    }

    private boolean showInstrumentPopup() {
        // Anchors the popup to the action bar view of the instrument item that addMenuItems
        // created.
        View itemView = host.findViewById(R.id.instrument_menu);
        Context menuCtx = new ContextThemeWrapper(host, R.style.SoundNotePopupMenu);
        PopupMenu menu = new PopupMenu(menuCtx, itemView, 0,
                R.attr.popupMenuStyle, R.style.SoundNotePopupMenu);
        // Forces the icons to show, which a popup menu otherwise hides.
        menu.setForceShowIcon(true);
        Menu rootMenu = menu.getMenu();
        rootMenu.add(Menu.NONE, R.id.instrument_piano, Menu.NONE,
                host.getString(R.string.piano)).setIcon(instrumentIcons[0]);
        rootMenu.add(Menu.NONE, R.id.instrument_sine, Menu.NONE,
                host.getString(R.string.sine)).setIcon(instrumentIcons[1]);
        rootMenu.add(Menu.NONE, R.id.instrument_square, Menu.NONE,
                host.getString(R.string.square)).setIcon(instrumentIcons[2]);
        rootMenu.add(Menu.NONE, R.id.instrument_saw, Menu.NONE,
                host.getString(R.string.saw)).setIcon(instrumentIcons[3]);
        menu.setOnMenuItemClickListener(this::onInstrumentSelected);
        menu.show();
        return true;
    }

    /**
     * Refreshes the volume item's icon each time the options menu is prepared.
     */
    void prepareMenu(Menu menu) {
        volumeMenu.updateMenuIcon(menu);
    }

    void saveSettings() {
        // Writes the keys that SoundNoteController's constructor reads. The note name and its
        // octave are later joined and parsed again, so a name A with octave 4 becomes A4.
        SharedPreferences.Editor preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(host).edit();
        Pitch note = notePicker.currentNote();
        preferences.putInt("currentoctave", note.getOctave());
        preferences.putString("currentnote", note.getNameWithAccidentals());
        preferences.putInt("currentinstrument", instrument);
        // apply writes asynchronously, so onPause does not block on disk.
        preferences.apply();
    }
}
