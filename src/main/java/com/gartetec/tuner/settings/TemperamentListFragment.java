/*
 * Shows the stored temperaments as a full-screen list where the user picks one, or copies, edits,
 * views or deletes it. The repository delivers entries through onTemperamentsLoaded into
 * TemperamentAdapter, which marks the row whose id matches currentTemperament. Every selection,
 * whether tapped, created in the editor activity or copied, goes through applyTemperament, which
 * saves it in the tuning preferences, records the time of use in the repository, updates
 * currentTemperament and tells the target fragment. currentTemperament must be set before rows are
 * bound, an item is deleted or state is saved.
 */
package com.gartetec.tuner.settings;

import storage.TuningRepository.StoredTemperament;
import app.services.AppServices;
import tuner2.Temperament;
import ui.GoProFragment;
import ui.PresetNames;
import app.theme.ColorUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.gartetec.tuner.R;
import com.gartetec.tuner.ui.ConfirmDialog;
import com.gartetec.tuner.ui.CreateEditTemperamentActivity;
import com.gartetec.tuner.ui.InputDialogs;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TemperamentListFragment extends DialogFragment {

    /**
     * Only an unlocked player gets this list; anyone else gets the fragment from GoProFragment, so
     * callers must not assume the result is a TemperamentListFragment. The initial temperament
     * must be non-null, since it is serialized under "initial" for onCreate to rebuild.
     */
    public static DialogFragment newInstance(TemperamentSelectedListener listener, Temperament initialTemperament) {
        if (AppServices.getPlayer().isUnlocked()) {
            TemperamentListFragment f = new TemperamentListFragment();
            Bundle args = new Bundle();
            args.putString("initial", initialTemperament.serialize());
            f.setArguments(args);
            // A listener that is not a Fragment is not stored anywhere, so
            // notifyTemperamentSelected will not reach it.
            if (listener instanceof Fragment) {
                //noinspection deprecation
                f.setTargetFragment((Fragment) listener, 0);
            }
            return f;
        }
        return GoProFragment.newInstance("temperament");
    }

    /**
     * Created in onCreateView and used for row labels, the delete confirmation and the default
     * copy name.
     */
    private PresetNames nameFormatter;
    /**
     * Stays null until onCreateView runs, so onTemperamentsLoaded must not be called before then.
     */
    @Nullable
    private TemperamentAdapter adapter;
    /**
     * Holds the selected temperament; bind compares each row's id against it to check the radio
     * button.
     */
    private Temperament currentTemperament;


    /**
     * Rather than showing a dialog window, this adds the fragment over the activity's content view
     * with a back-stack entry, so back navigation or popBackStack removes it. The tag argument is
     * ignored.
     */
    @Override
    public void show(FragmentManager supportFragmentManager, String tag) {
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.add(android.R.id.content, this).addToBackStack(null).commit();
    }

    /**
     * Only CREATE_REQUEST is handled, and resultCode is not checked: the temperament extra alone
     * decides. If the editor returns no temperament, the selection stays unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case CREATE_REQUEST: {

                Temperament addedOrUpdated = CreateEditTemperamentActivity.getTemperamentExtra(data);
                if (addedOrUpdated != null) {
                    applyTemperament(addedOrUpdated);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Persists the choice, stamps its last-use time and then notifies the listener.
     * notifyTemperamentSelected writes the same preference a second time.
     */
    private void applyTemperament(Temperament temperament) {
        AppServices.getTuningPreferences(requireContext()).setTemperament(temperament);
        AppServices.getTuningRepository(requireContext()).touchTemperament(temperament, System.currentTimeMillis());
        currentTemperament = temperament;
        notifyTemperamentSelected(temperament);
    }

    /**
     * Passed by startEditor and matched in onActivityResult, so both must use this constant.
     */
    private static final int CREATE_REQUEST = 432;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // First creation reads the temperament from the arguments and recreation reads it from
        // saved state, both under "initial". With no arguments, currentTemperament is left unset,
        // and bind and onSaveInstanceState both rely on it.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            if (args != null) {
                String serialized = args.getString("initial");
                currentTemperament = Temperament.parse(serialized);
            }
        } else {
            String serialized = savedInstanceState.getString("initial");
            currentTemperament = Temperament.parse(serialized);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_list_template, container, false);
        // Built here rather than in onCreate because it needs a context, which requireContext only
        // provides once the fragment is attached.
        nameFormatter = new PresetNames(requireContext());
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        final SwitchCompat onOffSwitch = rootView.findViewById(R.id.switch_bar);
        onOffSwitch.setChecked(AppServices.getTuningPreferences(requireContext()).getTemperamentAlwaysShow().getValue());
        onOffSwitch.setOnCheckedChangeListener(this::onSwitchChanged);

        View switchBar = rootView.findViewById(R.id.switch_bar_container_padded);
        // The padding is captured once, so each insets pass adds the system bar widths to the
        // layout's own padding instead of stacking onto the previous result.
        int paddingStart = switchBar.getPaddingLeft();
        int paddingEnd = switchBar.getPaddingRight();
        // Keep clear of the system bars and display cutout on the sides
        ViewCompat.setOnApplyWindowInsetsListener(switchBar, (v, insets) -> {
            Insets rel = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(paddingStart + rel.left, v.getPaddingTop(), paddingEnd + rel.right, v.getPaddingBottom());
            return insets;
        });


        RecyclerView recyclerView = rootView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ViewCompat.setOnApplyWindowInsetsListener(recyclerView, (v, insets) -> {
            Insets rel = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            // Only the bottom inset is applied vertically, so the last row can scroll clear of the
            // navigation bar while the top stays flush under the toolbar.
            v.setPadding(rel.left, 0, rel.right, rel.bottom);
            return insets;
        });
        // The adapter must exist before loadTemperaments, because onTemperamentsLoaded calls
        // requireNonNull on it.
        adapter = new TemperamentAdapter();
        recyclerView.setAdapter(adapter);
        loadTemperaments();

        View addButton = rootView.findViewById(R.id.add_button);
        addButton.setOnClickListener(this::onAddClicked);
        // Same scheme as the switch bar: the add button's own side padding plus the left and right
        // insets.
        int addPaddingStart = addButton.getPaddingLeft();
        int addPaddingEnd = addButton.getPaddingRight();
        ViewCompat.setOnApplyWindowInsetsListener(addButton, (v, insets) -> {
            Insets rel = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(addPaddingStart + rel.left, v.getPaddingTop(), addPaddingEnd + rel.right, v.getPaddingBottom());
            return insets;
        });

        return rootView;
    }

    @SuppressWarnings("unused")
    private void onAddClicked(View ignored) {
        // A null entry tells the editor activity to create a new temperament instead of opening an
        // existing one.
        startEditor(null);
    }

    /**
     * The target fragment is only reached if it implements TemperamentSelectedListener; otherwise
     * only the preference is written.
     */
    protected void notifyTemperamentSelected(Temperament temperament) {
        AppServices.getTuningPreferences(getContext()).setTemperament(temperament);

        Fragment target = getTargetFragment();
        if (target instanceof TemperamentSelectedListener) {
            ((TemperamentSelectedListener) target).onTemperamentChosen(temperament);
        }
    }

    @SuppressWarnings("unused")
    private void onSwitchChanged(CompoundButton compoundButton, boolean on) {
        AppServices.getTuningPreferences(requireContext()).setTemperamentAlwaysShow(on);
    }

    @SuppressWarnings("unused")
    private void onNavigationClick(View ignored) {
        // Pops the back-stack entry added in show, which closes this list.
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    private void loadTemperaments() {
        // The stored entries come back through onTemperamentsLoaded, which replaces the adapter's
        // rows.
        AppServices.getTuningRepository(requireContext()).listTemperaments(this::onTemperamentsLoaded);
    }

    private void onTemperamentsLoaded(List<StoredTemperament> existingEntries) {
        Objects.requireNonNull(adapter).setItems(existingEntries);
    }


    @SuppressWarnings("unused")
    private void onDeleteDone(Void ignored) {
        loadTemperaments();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here, as well as after delete and copy, keeps the list in line with the store
        // each time onResume runs.
        loadTemperaments();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same "initial" key that onCreate reads, so the current selection survives
        // recreation.
        outState.putString("initial", currentTemperament.serialize());
    }

    private void startEditor(StoredTemperament existing) {
        startActivityForResult(
                CreateEditTemperamentActivity.createIntent(getActivity(), existing), CREATE_REQUEST);
    }

    public interface TemperamentSelectedListener {
        void onTemperamentChosen(Temperament temperament);
    }

    /**
     * Keeps the rows as a plain list that setItems replaces completely; notifyDataSetChanged then
     * rebinds every visible row.
     */
    private class TemperamentAdapter extends RecyclerView.Adapter<TemperamentViewHolder> {

        private List<StoredTemperament> items = new ArrayList<>();

        public void setItems(List<StoredTemperament> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public TemperamentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TemperamentViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_temperament, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull TemperamentViewHolder holder, int position) {
            bind(holder, position);
        }

        /**
         * Sets the label and radio state and wires both click targets to this entry. For example,
         * with currentTemperament equal temperament, only the row whose stored temperament has the
         * same id gets a checked radio. A null currentTemperament would throw here.
         */
        public void bind(TemperamentViewHolder holder, int position) {
            StoredTemperament entry = items.get(position);
            holder.name.setText(nameFormatter.nameOf(entry.getTemperament()));
            holder.selectedRadio.setChecked(
                    currentTemperament.getId().equals(entry.getTemperament().getId()));
            holder.itemView.setOnClickListener(v -> onItemClicked(entry, v));
            holder.moreButton.setOnClickListener(v -> onMoreClicked(entry, v));
        }

        /**
         * Selects the entry and then triggers back navigation, so a tap both chooses the
         * temperament and leaves the list.
         */
        private void onItemClicked(StoredTemperament item, @SuppressWarnings("unused") View view) {
            applyTemperament(item.getTemperament());
            requireActivity().getOnBackPressedDispatcher().onBackPressed();
        }

        private void onMoreClicked(StoredTemperament item, View view) {
            showItemMenu(view, item);
        }

        private void deleteTemperament(StoredTemperament entry, Context context) {
            // Fall back to equal temperament when the selected one is removed
            if (entry.getTemperament().getId().equals(currentTemperament.getId())) {
                // Applied before the repository delete starts, so the preference never points at
                // the removed temperament.
                applyTemperament(Temperament.equalTempered);
            }
            AppServices.getTuningRepository(context).deleteTemperament(entry, TemperamentListFragment.this::onDeleteDone);
        }

        @SuppressLint("NonConstantResourceId")
        private boolean handleMenuItem(Context context, StoredTemperament entry, MenuItem item) {
            if (item.getItemId() == R.id.menu_copy) {
                promptCopyName(context, entry);
            } else if (item.getItemId() == R.id.menu_edit) {
                startEditor(entry);
            } else if (item.getItemId() == R.id.menu_delete) {

                ConfirmDialog.showConfirmDialog(getActivity(), () -> {
                    deleteTemperament(entry, context);
                }, nameFormatter.nameOf(entry.getTemperament()));

            }
            return true;
        }

        private void showItemMenu(View anchor, StoredTemperament entry) {

            // The popup is built on a context wrapped in the app theme so that its colors and
            // overflow style match the rest of the app.
            Context context = new ContextThemeWrapper(
                    TemperamentListFragment.this.getActivity(), R.style.Theme_Tuner);

            final PopupMenu popup = new PopupMenu(context, anchor, 0,
                    R.attr.actionOverflowMenuStyle, R.style.Theme_Tuner);

            popup.setForceShowIcon(true);

            final Menu menu = popup.getMenu();

            // Editable entries offer copy, edit and delete. Other entries offer copy and a view
            // item that reuses the menu_edit id, so handleMenuItem opens the same editor for both.
            if (entry.isEditable()) {
                menu.add(Menu.NONE, R.id.menu_copy, Menu.NONE, android.R.string.copy)
                        .setIcon(R.drawable.ic_file_copy_white_24dp);
                menu.add(Menu.NONE, R.id.menu_edit, Menu.NONE, R.string.menu_edit)
                        .setIcon(R.drawable.ic_edit_white_24dp);
                menu.add(Menu.NONE, R.id.menu_delete, Menu.NONE, R.string.menu_delete)
                        .setIcon(R.drawable.ic_delete_white_24dp);
            } else {
                menu.add(Menu.NONE, R.id.menu_copy, Menu.NONE, android.R.string.copy)
                        .setIcon(R.drawable.ic_file_copy_white_24dp);
                menu.add(Menu.NONE, R.id.menu_edit, Menu.NONE, R.string.menu_view)
                        .setIcon(R.drawable.ic_reorder_white_24dp);
            }

            // The icons are tinted to colorOnSurface with SRC_IN, which keeps each icon's shape
            // but replaces its white fill. forceShowIcon makes the icons show in the popup.
            int color = ColorUtils.getColor(anchor, R.attr.colorOnSurface);

            for (int i = 0; i < menu.size(); i++) {
                Drawable icon = menu.getItem(i).getIcon();
                if (icon != null) icon.setColorFilter(
                        new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }

            popup.setOnMenuItemClickListener(item -> handleMenuItem(context, entry, item));
            popup.show();

        }

    }

    /**
     * Looks up the row's label, radio button and overflow button once when the view is inflated,
     * so bind can reuse them.
     */
    private static class TemperamentViewHolder extends RecyclerView.ViewHolder {

        final TextView name;
        final RadioButton selectedRadio;
        final MaterialButton moreButton;

        public TemperamentViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(android.R.id.text1);
            selectedRadio = itemView.findViewById(R.id.radio_button);
            moreButton = itemView.findViewById(R.id.more_button);
        }

    }

    private void promptCopyName(Context context, StoredTemperament entry) {
        // The input is prefilled with the entry's display name; confirming passes the typed text
        // to copyTemperament.
        InputDialogs.showInputDialog(context, context.getString(R.string.prompt_copy_temperament), null,
                nameFormatter.nameOf(entry.getTemperament()), InputType.TYPE_CLASS_TEXT, null, name -> {
                    copyTemperament(context, entry, name);
                });
    }

    private void copyTemperament(Context context, StoredTemperament entry, String name) {
        // The copy callback delivers the new Temperament, which is then selected
        // as well as listed.
        AppServices.getTuningRepository(context).copyTemperament(entry, name, copy -> {
            onTemperamentCopied(copy);
        });
    }

    /**
     * Reloads the list so the copy appears, then selects it, which also checks its radio button on
     * the next bind.
     */
    private void onTemperamentCopied(Temperament temperament) {
        loadTemperaments();
        applyTemperament(temperament);
    }
}
