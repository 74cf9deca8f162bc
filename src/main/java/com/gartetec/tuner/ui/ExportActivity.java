/*
 * Lets the user pick which editable temperaments and tunings to export, and then shares them as
 * one JSON file. Loading runs through chained repository callbacks: temperaments first, then
 * tunings, and then buildItems builds a flat list of section headers and selectable entries. The
 * adapter holds that list directly and changes each entry's selected flag in place. It reports
 * single-row toggles back to the activity so the export button can be re-enabled or disabled.
 * Export reads the same list, serializes the selected entries, writes a file through the export
 * provider and opens a share chooser with a readable content URI.
 */
package com.gartetec.tuner.ui;

import ui.LayoutUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.services.AppServices;

import com.gartetec.tuner.R;
import com.gartetec.tuner.sharing.ExportFileProvider;

import storage.TuningRepository;

import json.ImportFormatException;

import trail.TrailSdk;

import tuner2.Temperament;
import tuner2.Tuning;
import tuner2.TuningFileParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ExportActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TextView emptyView;
    private View exportButton;
    private View toggleAllButton;
    /**
     * Stays null until buildItems finds at least one editable entry, and toggleAll and exportData
     * do nothing while it is null.
     */
    private ExportAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme and edge-to-edge setup run before super.onCreate, so they are in place when the
        // window and views are created.
        LayoutUtils.applyTheme(this);
        LayoutUtils.setupEdgeToEdge(getWindow());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export);

        Toolbar toolbar = findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        emptyView = findViewById(R.id.empty);
        exportButton = findViewById(R.id.export_button);
        toggleAllButton = findViewById(R.id.toggle_all_button);

        findViewById(R.id.back_button).setOnClickListener(this::onBackClick);
        exportButton.setOnClickListener(this::onExportClick);
        toggleAllButton.setOnClickListener(this::onToggleAllClick);

        // Loading is asynchronous, and the list and button states are only set once both
        // repository callbacks have run.
        loadExportData();
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ExportActivity.class));
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onExportClick(View v) {
        exportData();
    }

    private void onToggleAllClick(View v) {
        toggleAll();
    }

    private void loadExportData() {
        TuningRepository repository = AppServices.getTuningRepository(this);
        // The temperament list is carried into the tunings callback, so buildItems receives both
        // lists at once.
        repository.listTemperaments(r -> fetchItems(repository, r));
    }

    private void fetchItems(TuningRepository repository,
                            List<TuningRepository.StoredTemperament> primaryEntries) {
        repository.listTunings(r -> onItemsLoaded(primaryEntries, r));
    }

    private void onItemsLoaded(List<TuningRepository.StoredTemperament> primaryEntries,
                               List<TuningRepository.StoredTuning> existingSecondary) {
        buildItems(primaryEntries, existingSecondary);
    }

    private void buildItems(List<TuningRepository.StoredTemperament> primaryEntries,
                            List<TuningRepository.StoredTuning> existingSecondary) {
        List<ExportItem> items = new ArrayList<>();

        List<ExportItem> primaryItems = new ArrayList<>();
        // Only editable entries are offered, and the ExportItem constructor marks each one
        // selected from the start.
        for (TuningRepository.StoredTemperament entry : primaryEntries) {
            if (entry.isEditable()) {
                primaryItems.add(new ExportItem(entry.getTemperament().getName(),
                        entry.getTemperament(), null));
            }
        }

        List<ExportItem> secondaryItems = new ArrayList<>();
        for (TuningRepository.StoredTuning entry : existingSecondary) {
            if (entry.isEditable()) {
                secondaryItems.add(new ExportItem(entry.getTuning().getName(),
                        null, entry.getTuning()));
            }
        }

        // A header is added only when its section has entries. For example, two editable tunings
        // and no editable temperaments give [tunings header, tuning, tuning].
        if (!primaryItems.isEmpty()) {
            items.add(ExportItem.header(getString(R.string.section_primary_tunings)));
            items.addAll(primaryItems);
        }
        if (!secondaryItems.isEmpty()) {
            items.add(ExportItem.header(getString(R.string.section_secondary_tunings)));
            items.addAll(secondaryItems);
        }

        // When nothing is editable the empty message replaces the list, both buttons are disabled
        // and adapter stays null.
        if (items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            exportButton.setEnabled(false);
            toggleAllButton.setEnabled(false);
            return;
        }

        adapter = new ExportAdapter(items, this::updateExportEnabled);
        recyclerView.setAdapter(adapter);
        // Every entry starts selected, so this enables the button whenever at least one entry
        // exists.
        exportButton.setEnabled(adapter.hasSelection());
    }

    private void updateExportEnabled() {
        exportButton.setEnabled(adapter.hasSelection());
    }

    private void toggleAll() {
        if (adapter == null) {
            return;
        }
        // If every entry is selected, all are cleared; otherwise all are selected. For example, 3
        // of 4 selected becomes 4 of 4.
        boolean allSelected = adapter.isAllSelected();
        adapter.setAllSelected(!allSelected);
        // setAllSelected does not call the selection listener, so the button state is refreshed
        // here.
        exportButton.setEnabled(adapter.hasSelection());
    }

    private void exportData() {
        if (adapter == null) {
            return;
        }

        List<Temperament> primary = new ArrayList<>();
        List<Tuning> secondary = new ArrayList<>();
        // Headers and unselected rows are skipped, and each selected entry goes to one list
        // according to which of its two fields is non-null.
        for (Object obj : adapter.items) {
            ExportItem item = (ExportItem) obj;
            if (!item.header && item.selected) {
                if (item.temperament != null) {
                    primary.add(item.temperament);
                }
                if (item.tuning != null) {
                    secondary.add(item.tuning);
                }
            }
        }

        try {
            String json = TuningFileParser.toJson(primary, secondary);
            String filename = "tuner_data.tunerdata";
            ExportFileProvider.writeExportFile(this, filename, json);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            String authority = ExportFileProvider.getAuthority(this);
            // The URI is built from the provider authority and the same file name passed to
            // writeExportFile, so the two have to match for the receiving app to find the file.
            shareIntent.putExtra(Intent.EXTRA_STREAM,
                    Uri.parse("content://" + authority + "/" + filename));
            shareIntent.setType("application/vnd.tunerdata");
            // The read grant lets the app chosen in the chooser open the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, null));

            TrailSdk.get().trackEvent("data_exported");
            // The total number of exported entries is sent as the timing value. For example, 2
            // temperaments and 3 tunings send 5.
            TrailSdk.get().trackTiming("data_exported_items", primary.size() + secondary.size());
        } catch (ImportFormatException | IOException e) {
            Log.e("ExportActivity", "Export failed", e);
            Toast.makeText(this, R.string.export_failed, Toast.LENGTH_LONG).show();
            TrailSdk.get().trackEvent("data_export_failed");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by the adapter after a single row is toggled, so the activity can re-check whether
     * anything is still selected.
     */
    interface SelectionListener {
        void onChanged();
    }

    /**
     * An entry row sets exactly one of temperament or tuning, and the other stays null. Header rows set
     * neither and are never selectable.
     */
    static class ExportItem {
        final String title;
        final Temperament temperament;
        final Tuning tuning;
        final boolean header;
        /**
         * The only mutable field, changed by row clicks and by setAllSelected, and read by
         * exportData.
         */
        boolean selected;

        ExportItem(String title, Temperament temperament, Tuning tuning) {
            this.title = title;
            this.temperament = temperament;
            this.tuning = tuning;
            this.header = false;
            this.selected = true;
        }

        /**
         * Header rows start unselected, and every selection check skips them through the header
         * flag.
         */
        private ExportItem(String title, boolean header) {
            this.title = title;
            this.temperament = null;
            this.tuning = null;
            this.header = header;
            this.selected = false;
        }

        static ExportItem header(String title) {
            return new ExportItem(title, true);
        }
    }

    /**
     * Uses a raw List and casts each element to ExportItem. The list is the activity's own, so
     * selection changes made here are exactly what exportData reads.
     */
    static class ExportAdapter extends RecyclerView.Adapter {

        final List items;
        private final SelectionListener listener;

        ExportAdapter(List items, SelectionListener listener) {
            this.items = items;
            this.listener = listener;
        }

        // View type 0 is a section header, 1 a selectable entry
        @Override
        public int getItemViewType(int position) {
            return ((ExportItem) items.get(position)).header ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == 0) {
                View view = inflater.inflate(R.layout.item_section_header, parent, false);
                // onBindViewHolder tells the two row kinds apart by holder class, which matches
                // the view type chosen here.
                return new TextViewHolder(view);
            } else {
                View view = inflater.inflate(
                        android.R.layout.simple_list_item_multiple_choice, parent, false);
                return new CheckableViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ExportItem item = (ExportItem) items.get(position);
            if (holder instanceof TextViewHolder) {
                ((TextViewHolder) holder).text.setText(item.title);
            } else {
                CheckableViewHolder checkable = (CheckableViewHolder) holder;
                checkable.checkedText.setText(item.title);
                checkable.checkedText.setChecked(item.selected);
                // The listener is set again on each bind, and the position is read at click time,
                // so a recycled holder always acts on the item it currently shows.
                checkable.checkedText.setOnClickListener(v -> onItemClicked(checkable, v));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private void onItemClicked(CheckableViewHolder holder, View v) {
            int pos = holder.getBindingAdapterPosition();
            // A holder that no longer has an adapter position ignores the click.
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            boolean checked = ((ExportItem) items.get(pos)).selected;
            ((ExportItem) items.get(pos)).selected = !checked;
            // Only this row's checkbox is updated, with no adapter notification, before the
            // activity is told to re-check the export button.
            holder.checkedText.setChecked(!checked);
            listener.onChanged();
        }

        /**
         * Headers are ignored, so the check is decided by entry rows alone.
         */
        boolean isAllSelected() {
            for (Object obj : items) {
                ExportItem item = (ExportItem) obj;
                if (!item.header && !item.selected) {
                    return false;
                }
            }
            return true;
        }

        boolean hasSelection() {
            for (Object obj : items) {
                ExportItem item = (ExportItem) obj;
                if (!item.header && item.selected) {
                    return true;
                }
            }
            return false;
        }

        void setAllSelected(boolean selected) {
            for (Object obj : items) {
                ExportItem item = (ExportItem) obj;
                if (!item.header) {
                    item.selected = selected;
                }
            }
            // Rebinds every row so each checkbox shows the new state. No listener call is made
            // here.
            notifyDataSetChanged();
        }
    }


    /**
     * Both holder kinds look up android.R.id.text1, so the section header layout must contain a
     * TextView with that id.
     */
    static class TextViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        TextViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(android.R.id.text1);
        }
    }

    static class CheckableViewHolder extends RecyclerView.ViewHolder {
        final CheckedTextView checkedText;

        CheckableViewHolder(View itemView) {
            super(itemView);
            checkedText = itemView.findViewById(android.R.id.text1);
        }
    }

}
