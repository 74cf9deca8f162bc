/*
 * Hosts the tone player screen. onCreate connects a PlaybackViewModel to SoundNoteService with a
 * notification tap intent that leads back to the activity, and the controller it delivers is bound
 * to a SoundNoteMenu over the inflated layout. Options menu calls go to that menu when one exists.
 * onPause releases the tone player and saves the menu's settings, and onDestroyView detaches the
 * view so the presenter stops updating destroyed widgets.
 */
package com.gartetec.tuner.soundnote;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.gartetec.tuner.R;
import com.gartetec.tuner.ui.TunerActivity;

import java.util.Objects;

import app.playback.PlaybackViewModel;

/**
 * Screen for the tone player. The controller comes from PlaybackViewModel's player LiveData, and
 * a SoundNoteMenu is bound only once both a controller and a root view exist.
 */
public class SoundNoteFragment extends Fragment {

    private SoundNoteMenu menuHelper;

    private SoundNoteController controller;

    /**
     * Instrument icons taken from the current theme, in piano, sine, square, saw order. They
     * become SoundNoteMenu's popup icons and are indexed by instrument number 0 to 3.
     */
    private int[] attrIconIds;
    /**
     * Drawable icons in the same order, used for the action bar item of the selected instrument.
     */
    private int[] defaultIconIds;

    public SoundNoteFragment() {
        setHasOptionsMenu(true);
    }

    private void bindMenu(View rootView, SoundNoteController controller) {
        this.menuHelper = new SoundNoteMenu(attrIconIds, defaultIconIds, getActivity(), rootView, controller.getController());
        // Attaching pushes the presenter's whole state into the new menu at once.
        controller.attachView(this.menuHelper);
    }

    /**
     * The controller can arrive before or after the view is created. This method covers the later
     * case and onCreateView covers the earlier one. A null controller leaves any existing binding
     * in place.
     */
    private void setController(SoundNoteController controller) {
        this.controller = controller;
        if (this.controller != null) {
            View rootView = getView();
            if (rootView != null && this.controller != null) {
                bindMenu(rootView, this.controller);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A theme that leaves one of these attributes unset yields 0 for that icon, the default
        // passed to getResourceId.
        TypedArray array = context.getTheme().obtainStyledAttributes(new int[]{
                R.attr.instrumentIconPiano,
                R.attr.instrumentIconSine,
                R.attr.instrumentIconSquare,
                R.attr.instrumentIconSaw,
        });
        try {
            attrIconIds = new int[]{
                    array.getResourceId(0, 0),
                    array.getResourceId(1, 0),
                    array.getResourceId(2, 0),
                    array.getResourceId(3, 0),
            };
        } finally {
            // Recycling in finally returns the TypedArray even if reading it throws.
            array.recycle();
        }

        defaultIconIds = new int[]{
                R.drawable.ic_instrument_piano,
                R.drawable.ic_instrument_sine,
                R.drawable.ic_instrument_square,
                R.drawable.ic_instrument_saw,
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PlaybackViewModel<SoundNoteController> viewModel = new ViewModelProvider(this).get(PlaybackViewModel.class);
        Context context = Objects.requireNonNull(getActivity());
        Intent activityIntent = TunerActivity.soundNoteIntent(context);
        // These flags make a tap on the notification open the activity in a fresh task, clearing
        // whatever was on top.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for this request code and refreshes its
        // extras. FLAG_IMMUTABLE stops the receiver from filling it in.
        PendingIntent contentIntent = PendingIntent.getActivity(
                context.getApplicationContext(), 987, activityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        viewModel.connect(context, contentIntent, SoundNoteService.class,
                SoundNoteService::sendEndPlaybackBroadcast);
        // The observer is tied to the fragment's lifecycle, and each delivered controller goes to
        // setController.
        viewModel.getPlayerLiveData().observe(this, this::setController);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Before a menu helper exists no items are added. SoundNoteMenu.setInstrument invalidates
        // the options menu, so the items are built again with the current icon.
        if (menuHelper != null) {
            menuHelper.addMenuItems(menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sound_note, container, false);
        if (controller != null) {
            bindMenu(rootView, controller);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (controller != null) {
            controller.detachView();
        }
        // With the helper dropped, the options callbacks fall back to default handling until a new
        // view is bound.
        menuHelper = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return menuHelper != null ? menuHelper.handleMenuItem(item) : super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (controller != null) {
            // Only the tone player is released here; the engine is left to the service.
            controller.releaseTonePlayer();
        }

        if (menuHelper != null) {
            // Saves the picked note, octave and instrument so the controller constructor can
            // restore them next time.
            menuHelper.saveSettings();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (menuHelper != null) {
            menuHelper.prepareMenu(menu);
        }
    }

}
