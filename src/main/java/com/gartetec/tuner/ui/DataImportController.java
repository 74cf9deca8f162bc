/*
 * Runs a screen that imports temperaments and tunings from a file the user picks. The file comes
 * from saved state, the launching intent or a document picker. It is read and parsed on a single
 * background thread with a 5 MiB cap. Then, on the main thread, the stored temperaments and
 * tunings are loaded and a preview of new and changed entries is built. Once the user confirms,
 * each entry is stored, with progress counted until every store has reported back. The host
 * activity must forward picker results to onFilePicked, call saveState when saving instance state
 * and call release when done.
 */
package com.gartetec.tuner.ui;

import com.gartetec.tuner.R;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import storage.TuningRepository;
import json.ImportFormatException;
import app.services.AppServices;
import trail.TrailSdk;
import tuner2.Temperament;
import tuner2.Tuning;

class DataImportController {

    private final android.app.Activity activity;
    private final ActivityResultLauncher<Intent> launcher;
    /**
     * Posts parse results and errors from the background thread back to the main thread, where the
     * views are touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so parses run one at a time in the order startParsing submits them.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private Uri importUri;
    /**
     * Set once the picker has been launched and kept across recreation, so a restored screen does
     * not open the picker again.
     */
    private boolean importUriRequested = false;

    // Views
    private View importHintView;
    private View chooseButton;
    private View doneView;
    private View actionsView;
    private TextView messageText;
    private RecyclerView resultList;
    private View progressContainer;
    private ProgressBar progressBar;

    DataImportController(android.app.Activity activity,
                         ViewGroup container,
                         ActivityResultLauncher<Intent> launcher,
                         @Nullable Bundle savedInstanceState) {
        this.activity = activity;
        this.launcher = launcher;

        // Reads the keys that saveState writes; the key strings must match in both places.
        if (savedInstanceState != null) {
            String uriStr = savedInstanceState.getString("importDataUri");
            importUri = uriStr != null ? Uri.parse(uriStr) : null;
            importUriRequested = savedInstanceState.getBoolean("importUriRequested", false);
        }

        android.view.View contentView = android.view.LayoutInflater.from(activity)
                .inflate(R.layout.data_import_fragment, container, true);
        importHintView = contentView.findViewById(R.id.import_hint);
        chooseButton = contentView.findViewById(R.id.import_choose_btn);
        doneView = contentView.findViewById(R.id.import_done);
        actionsView = contentView.findViewById(R.id.import_actions);
        messageText = (TextView) contentView.findViewById(R.id.import_text);
        resultList = (RecyclerView) contentView.findViewById(R.id.import_content_list);
        resultList.setLayoutManager(new LinearLayoutManager(activity));
        progressContainer = contentView.findViewById(R.id.progress_container);
        // Progress stays hidden until an import starts.
        progressContainer.setVisibility(View.GONE);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progress_bar);

        contentView.findViewById(R.id.import_close_btn).setOnClickListener(v -> activity.finish());

        // Runs after all views are bound, since its outcome updates them.
        requestImportFile();
    }

    private void onImportClicked(ImportAdapter adapter, View v) {
        importSelectedItems(adapter);
    }

    private void onTuningImported(AtomicInteger importedCount, int total, Tuning result) {
        countImportedItem(importedCount, total);
    }

    private void onTemperamentImported(AtomicInteger importedCount, int total, Temperament result) {
        countImportedItem(importedCount, total);
    }

    private void requestImportFile() {
        // Sources in order: a URI restored from saved state, then the data of the launching
        // intent, then the picker.
        if (importUri == null) {
            importUri = activity.getIntent().getData();
        }
        if (importUri != null) {
            startParsing();
            return;
        }

        // Launches the picker at most once per screen; after recreation with the flag set and no
        // URI, the screen waits for onFilePicked instead.
        if (!importUriRequested) {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            // Uses ACTION_GET_CONTENT when some activity handles it, and otherwise falls back to
            // ACTION_OPEN_DOCUMENT with the same category and any MIME type.
            if (i.resolveActivity(activity.getPackageManager()) != null) {
                launcher.launch(i);
            } else {
                Intent chooser = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                chooser.addCategory(Intent.CATEGORY_OPENABLE);
                chooser.setType("*/*");
                launcher.launch(chooser);
            }
            importUriRequested = true;
        }
    }

    /**
     * Shows an error in place of the list and keeps the import button disabled.
     */
    private void showMessage(int messageId) {
        messageText.setText(messageId);
        messageText.setVisibility(View.VISIBLE);
        resultList.setVisibility(View.GONE);
        chooseButton.setEnabled(false);
    }

    private void showPreview(List<ImportItem> importItems) {
        // An empty preview gets a nothing-to-import message and a disabled button, so the import
        // path never runs with zero items.
        if (importItems.isEmpty()) {
            messageText.setText(R.string.import_nothing);
            messageText.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);
            chooseButton.setEnabled(false);
            return;
        }

        ImportAdapter mAdapter = new ImportAdapter(importItems);
        resultList.setAdapter(mAdapter);
        // Binds the button to this adapter, so the import uses the items of the latest preview.
        chooseButton.setOnClickListener(v -> onImportClicked(mAdapter, v));
        chooseButton.setEnabled(true);
    }

    private void setProgress(int percent) {
        progressBar.setProgress(percent);
    }

    private void importSelectedItems(ImportAdapter mAdapter) {
        // Disabled so a second tap cannot import the items again while this import runs.
        chooseButton.setEnabled(false);
        importHintView.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);

        List<ImportItem> importableTemperaments = mAdapter.getItems();
        // totalItems is the number of store calls, and each must report back once for the import
        // to finish.
        int totalItems = importableTemperaments.size();

        TrailSdk.get().trackEvent("data_import_started");
        TrailSdk.get().trackTiming("data_imported_items", totalItems);

        TuningRepository repository = AppServices.getTuningRepository(activity);
        // The counter is shared by all store callbacks, and atomic increments keep the count right
        // even if callbacks arrive on different threads.
        AtomicInteger importedCount = new AtomicInteger(0);
        for (int i = 0; i < importableTemperaments.size(); i++) {
            ImportItem item = importableTemperaments.get(i);
            // Each item holds either a Temperament or a Tuning; a non-null temperament selects the
            // temperament path.
            if (item.temperament != null) {
                repository.storeTemperament(item.temperament, result -> onTemperamentImported(importedCount, totalItems, result));
            } else {
                // Items flagged as not added are stored too, so an editable stored entry whose
                // content differs is handed to the repository with the imported version.
                repository.storeTuning(item.tuning, result -> onTuningImported(importedCount, totalItems, result));
            }
        }
    }

    // Items not yet present are marked as added; replaceable existing items whose content differs are listed too.
    private void buildImportList(tuner2.TuningFileParser.TuningFile importFile,
                                 List<TuningRepository.StoredTemperament> existingTemperaments,
                                 List<TuningRepository.StoredTuning> existingSecondaryTunings) {
        // seenIds is shared by both loops: the first entry with a given id wins, so later
        // duplicates in the file are dropped, as is any tuning whose id matches an earlier
        // temperament.
        List<ImportItem> importList = new ArrayList<>();
        Set<String> seenIds = new HashSet<>();
        for (Temperament temperament : importFile.getTemperaments()) {
            String exportId = temperament.getId().toString();
            if (seenIds.contains(exportId)) {
                continue;
            }
            seenIds.add(exportId);
            TuningRepository.StoredTemperament existing = findMatchingEntry(existingTemperaments, exportId);
            if (existing == null) {
                importList.add(new ImportItem(temperament.getName(), true, temperament, null));
                continue;
            }
            // Stored entries that are not editable, or that equal the imported one, are left out.
            // For temperaments A (new), B (stored, editable, different) and C (stored, equal), the
            // preview lists A as added, B as not added, and omits C.
            if (existing.isEditable() && !existing.getTemperament().equals(temperament)) {
                importList.add(new ImportItem(temperament.getName(), false, temperament, null));
            }
        }
        for (Tuning tuning : importFile.getTunings()) {
            String exportId = tuning.getId().toString();
            if (seenIds.contains(exportId)) {
                continue;
            }
            seenIds.add(exportId);
            TuningRepository.StoredTuning existing = findMatchingSecondaryEntry(existingSecondaryTunings, exportId);
            if (existing == null) {
                importList.add(new ImportItem(tuning.getName(), true, null, tuning));
                continue;
            }
            if (existing.isEditable() && !existing.getTuning().equals(tuning)) {
                importList.add(new ImportItem(tuning.getName(), false, null, tuning));
            }
        }
        showPreview(importList);
    }

    private void countImportedItem(AtomicInteger importedCount, int totalCount) {
        int itemsImported = importedCount.incrementAndGet();
        // With 3 items the bar moves to 33, 66 and then 100, and completion runs only when the
        // count equals the total.
        setProgress(itemsImported * 100 / totalCount);
        if (itemsImported == totalCount) {
            onImportFinished();
        }
    }

    // Import parsing

    private static final int MAX_IMPORT_FILE_SIZE = 5 * 1024 * 1024;

    /**
     * Reads the whole stream into memory in 4 KiB chunks and closes it through try-with-resources.
     * The running total is checked before each chunk is kept, so the read fails as soon as it
     * passes maxBytes (5,242,880 bytes for imports). UTF-8 decoding happens only after all bytes
     * are read, so a multibyte character split across chunks stays intact.
     */
    private static String readStreamToString(InputStream stream, int maxBytes) throws IOException {
        try (InputStream is = stream) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int total = 0;
            int n;
            while ((n = is.read(buffer)) != -1) {
                total += n;
                if (total > maxBytes) {
                    throw new IOException("File exceeds maximum import size");
                }
                baos.write(buffer, 0, n);
            }
            return baos.toString("UTF-8");
        }
    }

    private void loadExistingItems(tuner2.TuningFileParser.TuningFile importFile) {
        TuningRepository repository = AppServices.getTuningRepository(activity);
        // Lists stored temperaments first, then the tunings inside that callback, so
        // buildImportList has both lists before it builds the preview.
        repository.listTemperaments(res -> loadSecondaryItems(repository, importFile, res));
    }

    private void loadSecondaryItems(TuningRepository repository,
                                    tuner2.TuningFileParser.TuningFile importFile,
                                    List<TuningRepository.StoredTemperament> existingTemperaments) {
        repository.listTunings(res -> onExistingItemsLoaded(importFile, existingTemperaments, res));
    }

    private void onExistingItemsLoaded(tuner2.TuningFileParser.TuningFile importFile,
                                       List<TuningRepository.StoredTemperament> existingTemperaments,
                                       List<TuningRepository.StoredTuning> existingSecondary) {
        buildImportList(importFile, existingTemperaments, existingSecondary);
    }

    private TuningRepository.StoredTemperament findMatchingEntry(
            List<TuningRepository.StoredTemperament> existingTemperaments,
            String exportId) {
        for (TuningRepository.StoredTemperament existingItem : existingTemperaments) {
            // A linear scan comparing id strings; the first match wins, and null means the id is
            // not stored.
            if (existingItem.getTemperament().getId().toString().equals(exportId)) {
                return existingItem;
            }
        }
        return null;
    }

    private TuningRepository.StoredTuning findMatchingSecondaryEntry(
            List<TuningRepository.StoredTuning> list,
            String exportId) {
        for (TuningRepository.StoredTuning existingItem : list) {
            if (existingItem.getTuning().getId().toString().equals(exportId)) {
                return existingItem;
            }
        }
        return null;
    }

    private static class ItemHolder extends RecyclerView.ViewHolder {

        final TextView textView;

        ItemHolder(android.view.View v) {
            super(v);
            this.textView = (TextView) v.findViewById(android.R.id.text1);
        }
    }

    /**
     * One preview row: buildImportList fills exactly one of temperament or tuning, and added is
     * true for entries not stored yet.
     */
    static class ImportItem {
        private final String displayName;
        private final boolean added;
        final Temperament temperament;
        final Tuning tuning;

        ImportItem(String displayName, boolean added,
                   Temperament temperament, Tuning tuning) {
            this.displayName = displayName;
            this.added = added;
            this.temperament = temperament;
            this.tuning = tuning;
        }

        String getDisplayName() {
            return displayName;
        }

        boolean isAdded() {
            return added;
        }
    }

    private static class ImportAdapter extends RecyclerView.Adapter<ItemHolder> {

        private final List<ImportItem> items;

        ImportAdapter(List<ImportItem> items) {
            this.items = items;
        }

        List<ImportItem> getItems() {
            return items;
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            bindItem(holder, position);
        }

        public void bindItem(ItemHolder holder, int position) {
            ImportItem item = items.get(position);
            // Prefixes the display name with one of two label strings chosen by the added flag; no
            // separator is inserted, so any spacing must come from the strings.
            String name = item.isAdded()
                    ? holder.itemView.getContext().getString(R.string.import_item_added)
                    : holder.itemView.getContext().getString(R.string.import_item_skipped);
            holder.textView.setText(name + item.getDisplayName());
        }

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            android.view.View view = android.view.LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
            return new ItemHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private void startParsing() {
        // File reading and parsing stay off the main thread; every outcome is posted back through
        // mainHandler.
        executor.execute(this::parseImportFile);
    }

    private void parseImportFile() {
        try {
            android.content.ContentResolver cr = activity.getContentResolver();
            InputStream fileInputStream = cr.openInputStream(importUri);
            // A null stream shows the same read message as an IOException, while an
            // ImportFormatException shows the format message.
            if (fileInputStream == null) {
                mainHandler.post(this::showUnopenableError);
                return;
            }
            String xmlStr = readStreamToString(fileInputStream, MAX_IMPORT_FILE_SIZE);
            tuner2.TuningFileParser.TuningFile f = tuner2.TuningFileParser.parse(xmlStr);
            // Only the posted lambda reaches views, so the preview is built on the main thread.
            mainHandler.post(() -> onParsed(f));
        } catch (IOException e) {
            mainHandler.post(this::showReadError);
        } catch (ImportFormatException e) {
            mainHandler.post(this::showFormatError);
        }
    }

    private void showUnopenableError() {
        showMessage(R.string.import_error_read);
    }

    private void showReadError() {
        showMessage(R.string.import_error_read);
    }

    private void showFormatError() {
        showMessage(R.string.import_error_format);
    }

    private void onParsed(tuner2.TuningFileParser.TuningFile importFile) {
        loadExistingItems(importFile);
    }

    // Completion

    private void onImportFinished() {
        TrailSdk.get().trackEvent("data_imported");
        // Sets the bar to full on completion regardless of the last computed percentage.
        setProgress(100);
        doneView.setVisibility(View.VISIBLE);
        doneView.setOnClickListener(this::onDoneClicked);
        // Hides the action buttons so the import cannot be started again; the done view closes the
        // screen.
        actionsView.setVisibility(View.GONE);
    }

    private void onDoneClicked(View v) {
        activity.finish();
    }

    void onFilePicked(int resultCode, Intent data) {
        // A successful pick replaces any earlier URI and starts a new parse. A cancel with no URI
        // closes the screen, while a cancel after a URI is known leaves the screen open.
        if (resultCode == android.app.Activity.RESULT_OK && data != null && data.getData() != null) {
            importUri = data.getData();
            startParsing();
        } else if (importUri == null) {
            activity.finish();
        }
    }

    void saveState(Bundle outState) {
        // The URI is written only when known; the flag is always written so the constructor can
        // tell whether the picker was already launched.
        if (importUri != null) {
            outState.putString("importDataUri", importUri.toString());
        }
        outState.putBoolean("importUriRequested", importUriRequested);
    }

    void release() {
        // shutdownNow attempts to interrupt a running parse and drops any queued one; no parse can
        // be submitted afterwards.
        executor.shutdownNow();
    }
}
