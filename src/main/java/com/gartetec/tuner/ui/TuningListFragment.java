/*
 * Builds a DefaultTuningListPresenter from the fragment arguments in onCreate, then wires the
 * switch, the add button and the list adapter to it in onCreateView. User actions flow into the
 * presenter, which answers through the TuningListView methods here by updating the adapter, the
 * switch or the host activity. The presenter sees the view only between attachView in onCreateView
 * and detachView in onDestroyView, the span in which the switch and adapter exist. Editor results
 * return through the registered launcher and end in a refresh.
 */
package com.gartetec.tuner.ui;

import adapter.MergeAdapter;

import app.services.AppServices;

import tuner.ui.DefaultTuningListPresenter;
import tuner.ui.TuningItem;
import tuner.ui.TuningListPresenter;
import tuner.ui.TuningListView;

import tuner2.Tuning;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartetec.tuner.R;

import java.util.List;

/**
 * The tuning selector: recently used tunings above all tunings, a switch that turns the target
 * notes on and off, and the actions New, Copy, Edit and Delete. The arguments "selected" (a
 * serialized tuning) and "enabled" give the current choice; each choice goes to the host.
 */
public class TuningListFragment extends Fragment
        implements TuningListView, NoteListAdapter.NoteActionListener {

    /**
     * The screen that shows the selector.
     */
    public interface TuningListHost {
        /**
         * The tuning's strings become the targets; enabled false turns the targets off.
         */
        void onTuningSelected(Tuning tuning, boolean enabled);

        void closeTuningSelector();
    }

    /**
     * Created in onCreate, so it is non-null before any view callback or click listener can use
     * it.
     */
    private TuningListPresenter presenter;
    private NoteListAdapter adapter;
    /**
     * Exists only while the view does; setEnabled relies on the presenter calling it between
     * attach and detach.
     */
    private SwitchCompat enabledSwitch;
    private TuningNames names;

    /**
     * A saved tuning comes back from the editor and becomes the choice.
     */
    private final ActivityResultLauncher<Intent> editor = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), this::onEditorClosed);

    /**
     * The tuning is stored as a string so the arguments survive activity recreation; onCreate
     * parses it back.
     */
    public static TuningListFragment newInstance(Tuning tuning, boolean enabled) {
        Bundle args = new Bundle();
        args.putString("selected", Tuning.serialize(tuning));
        args.putBoolean("enabled", enabled);
        TuningListFragment fragment = new TuningListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A host activity that does not implement TuningListHost fails here with ClassCastException on
     * the first selection or close.
     */
    private TuningListHost host() {
        return (TuningListHost) requireActivity();
    }

    public void refresh() {
        presenter.refresh();
    }

    public void handleBackPressed() {
        host().closeTuningSelector();
    }

    /**
     * The extra is read whatever the result, and the list is refreshed even on cancel; only
     * RESULT_OK with a tuning present changes the choice.
     */
    private void onEditorClosed(ActivityResult result) {
        Tuning tuning = CreateEditTuningActivity.getTuningExtra(result.getData());
        if (result.getResultCode() == Activity.RESULT_OK && tuning != null) {
            presenter.selectTuning(tuning);
        }
        presenter.refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, Bundle.EMPTY yields a null "selected" string and enabled false.
        Bundle args = getArguments() != null ? getArguments() : Bundle.EMPTY;
        presenter = new DefaultTuningListPresenter(AppServices.getTuningRepository(requireContext()),
                Tuning.parse(args.getString("selected")), args.getBoolean("enabled"));
        // Strings are resolved once here, so the names follow the locale the fragment was created
        // in.
        names = new TuningNames(requireContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tuning_list, container, false);
        enabledSwitch = view.findViewById(R.id.tuning_enabled);
        // The listener is set before attachView, so a presenter setEnabled that changes the
        // checked state also fires it and reports back to presenter.setEnabled.
        enabledSwitch.setOnCheckedChangeListener((button, checked) -> presenter.setEnabled(checked));
        view.findViewById(R.id.add_button).setOnClickListener(v -> presenter.newTuning());

        // The adapter reports row clicks and edit, copy and delete requests back to this fragment.
        adapter = new NoteListAdapter(names, this);
        RecyclerView list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(new MergeAdapter(false).addAdapter(adapter));

        // Attached last, once the switch and adapter exist, because the presenter can call
        // showList or setEnabled at once.
        presenter.attachView(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Detached before super tears the view down, so the presenter stops calling into views
        // that are going away.
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void showEdit(TuningItem tuningItem) {
        // A null item puts a null tuning into the editor intent; the result comes back through
        // onEditorClosed.
        editor.launch(CreateEditTuningActivity.createIntent(requireContext(),
                tuningItem == null ? null : tuningItem.getTuning()));
    }

    @Override
    public void showList(List items, List topItems) {
        adapter.setNotes(items, topItems);
    }

    /**
     * The list is read again, so the recent tunings and the marks follow the choice.
     */
    @Override
    public void refreshView() {
        // Goes back to the presenter, which reloads the data and delivers it again through
        // showList.
        presenter.refresh();
    }

    @Override
    public void showTuning(Tuning t, boolean enabled) {
        // Only reports the choice; closing the selector is left to the host.
        host().onTuningSelected(t, enabled);
    }

    @Override
    public void setEnabled(boolean enabled) {
        enabledSwitch.setChecked(enabled);
    }

    @Override
    public void showEmpty() {
        // Only a toast is shown; the adapter keeps whatever rows it had.
        Toast.makeText(requireContext(), R.string.message_tuning_empty, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called once the tuning is deleted: its rows go.
     */
    @Override
    public void removeItem(TuningItem item) {
        adapter.removeNote(item);
    }

    @Override
    public void onRowClick(TuningItem tuningItem) {
        presenter.selectItem(tuningItem);
    }

    @Override
    public void onEditRequested(TuningItem item) {
        presenter.editItem(item);
    }

    @Override
    public void onCopyRequested(TuningItem item) {
        // The prompt starts from the display name, detail included, and copyItem gets whatever
        // name the user confirms.
        InputDialogs.showInputDialog(requireContext(), getString(R.string.prompt_copy_tuning), null,
                names.getDisplayName(item.getTuning()), InputType.TYPE_CLASS_TEXT, null,
                name -> presenter.copyItem(item, name));
    }

    @Override
    public void onDeleteRequested(TuningItem item) {
        // The prompt shows the same display name; deleteItem runs only from the positive button.
        ConfirmDialog.showConfirmDialog(requireContext(), () -> presenter.deleteItem(item),
                names.getDisplayName(item.getTuning()));
    }
}
