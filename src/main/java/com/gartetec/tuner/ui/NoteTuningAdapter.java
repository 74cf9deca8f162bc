/*
 * Drives the tuning editor list. Four fixed rows occupy adapter positions 0 to 3: equal
 * temperament, auto-tune, transposition and add-note. Each note offset follows at its list index
 * plus 4. Holders forward user actions to the TuningPresenter or open dialogs. The presenter
 * pushes state back through setters such as setAutoTune, setScale and replaceNote, each refreshing
 * only the affected rows. Note dialogs carry a request code that handleNoteAction maps to a root
 * change (-1), an added string (-2) or a note replacement (its index).
 */
package com.gartetec.tuner.ui;

import music.audio.Pitch;
import dragdrop.DraggableListAdapter;
import music.theory.ListShifter;
import music.theory.NoteNames;
import tuner2.NoteOffset;
import tuner.ui.TuningPresenter;

import com.gartetec.tuner.R;
import com.gartetec.tuner.settings.TranspositionDialogFragment;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NoteTuningAdapter extends DraggableListAdapter {
    /**
     * Holds note offsets only; adapter position p refers to notes[p - 4].
     */
    private ArrayList notes;
    private final TuningPresenter listener;
    private boolean equalTemperament;
    private boolean autoTune;
    private Pitch scale = Pitch.MIDDLE_C;
    private final AppCompatActivity host;
    /**
     * Publishes the note count, without the fixed rows; setValue must run on the main thread.
     */
    private final MutableLiveData<Integer> itemCountData = new MutableLiveData<>();
    /**
     * Index into notes of the highlighted row, or -1 for none.
     */
    private int selectedPosition = -1;
    private final int highlightColor;

    /**
     * Common bind entry used by onBindItem for every holder; fixed rows receive a null item and
     * false.
     */
    interface RowBinder {
        void bind(NoteOffset item, boolean isSelected);
    }

    public class TranspositionViewHolder extends RecyclerView.ViewHolder implements RowBinder {
        final TextView label;

        TranspositionViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.label);
            itemView.setOnClickListener(this::openTranspositionDialog);
        }

        /**
         * Request code -1 is the case handleNoteAction treats as a new root; the dialog starts
         * from the presenter's current root.
         */
        private void openTranspositionDialog(View v) {
            TranspositionDialogFragment.createBuilder(listener.getRoot())
                    .setRequestCode(-1)
                    .newFragment(null).show(host.getSupportFragmentManager(), "transposition");
        }

        @Override
        public void bind(NoteOffset item, boolean isSelected) {
            // Reads the adapter's scale field, since the item is null for this row.
            String rootNoteName = NoteNames.getInstance().noteName(scale).name;
            label.setText(String.format(label.getContext().getString(R.string.label_transpose), rootNoteName));
        }
    }

    public class AddNoteViewHolder extends RecyclerView.ViewHolder implements RowBinder {
        AddNoteViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this::onAddClicked);
        }

        private void onAddClicked(View v) {
            // Request code -2 is the add-string case in handleNoteAction; the picker starts at
            // middle C.
            showNoteDialog(Pitch.MIDDLE_C, -2);
        }

        @Override
        public void bind(NoteOffset item, boolean isSelected) {
        }
    }

    public class AutoTuneViewHolder extends RecyclerView.ViewHolder implements RowBinder {
        private final CheckBox checkBox;

        AutoTuneViewHolder(View itemView, TuningPresenter listener) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkbox_auto);
            checkBox.setOnCheckedChangeListener((b, checked) -> listener.setAutoTune(checked));
        }

        private void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
            listener.setAutoTune(isChecked);
        }

        @Override
        public void bind(NoteOffset item, boolean isSelected) {
            // Detaching before setChecked keeps the restored state from calling the presenter. The
            // listener is then reattached for user changes.
            this.checkBox.setOnCheckedChangeListener(null);
            this.checkBox.setChecked(autoTune);
            this.checkBox.setOnCheckedChangeListener(this::onCheckChanged);
        }
    }

    public class EqualTemperamentViewHolder extends RecyclerView.ViewHolder implements RowBinder {
        private final CheckBox checkBox;

        EqualTemperamentViewHolder(View itemView, TuningPresenter listener) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkbox_equal_temperament);
            checkBox.setOnCheckedChangeListener((b, checked) -> listener.setEqualTemperament(checked));
        }

        private void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
            listener.setEqualTemperament(isChecked);
        }

        @Override
        public void bind(NoteOffset item, boolean isSelected) {
            // Same detach, set, reattach order as the auto-tune row, so binding never calls
            // setEqualTemperament.
            this.checkBox.setOnCheckedChangeListener(null);
            this.checkBox.setChecked(equalTemperament);
            this.checkBox.setOnCheckedChangeListener(this::onCheckChanged);
        }
    }

    public class NoteItemViewHolder extends DraggableListAdapter.DragViewHolder implements RowBinder {
        private final TextView nameView;
        private final TextView centsView;
        private final int highlightColor;

        NoteItemViewHolder(View itemView, int highlightColor) {
            super(itemView);
            this.highlightColor = highlightColor;
            nameView = itemView.findViewById(R.id.name);
            centsView = itemView.findViewById(R.id.cents);
        }

        private void onNoteClicked(NoteOffset item, View v) {
            listener.playString(item);
        }

        private boolean onNoteLongClicked(Pitch item, int position, View v) {
            showNoteDialog(item, position);
            return true;
        }

        private void onCentsClicked(int position, int cents, View v) {
            showCentsDialog(position, cents);
        }

        @Override
        public void bind(NoteOffset item, boolean isSelected) {
            // Converts the adapter position to a note index. The click lambdas capture it, so they
            // keep this index until the row is bound again.
            int position = getAdapterPosition() - 4;
            Pitch pitch = item.getNote();
            nameView.setOnClickListener(v -> onNoteClicked(item, v));
            nameView.setOnLongClickListener(v -> onNoteLongClicked(pitch, position, v));

            NoteNames.NoteName noteName = NoteNames.getInstance().noteName(pitch);
            // A note named A in octave 4 is shown as "A 4".
            nameView.setText(String.format(Locale.getDefault(), "%s %d", noteName.name, noteName.octave));

            if (isSelected) {
                itemView.setBackgroundColor(highlightColor);
            } else {
                // A color of 0 is fully transparent, clearing a highlight left over from the
                // holder's previous row.
                itemView.setBackgroundColor(0);
            }

            // Cents are shown only while autoTune is set. A nonzero offset is shown signed (e.g.
            // "+5c", "-12c"); zero shows a dimmed prompt instead.
            if (autoTune) {
                int cents = item.getCentsOffset();
                if (cents != 0) {
                    centsView.setText(String.format(Locale.getDefault(), "%+dc", cents));
                    centsView.setAlpha(1f);
                } else {
                    centsView.setText(R.string.label_enter_cents_offset);
                    centsView.setAlpha(0.4f);
                }
                centsView.setVisibility(View.VISIBLE);
                centsView.setOnClickListener(v -> onCentsClicked(position, cents, v));
            } else {
                centsView.setVisibility(View.GONE);
                centsView.setOnClickListener(null);
            }
        }

    }


    /**
     * The drag callback works in adapter positions, so 4 is subtracted to get note indices;
     * dragging from 5 to 7 calls moveString(1, 3).
     */
    public NoteTuningAdapter(AppCompatActivity host, int highlightColor, TuningPresenter listener) {
        super(new DraggableListAdapter.DragCallback() {
            @Override
            public void onMove(int from, int to) {
                listener.moveString(from - 4, to - 4);
            }

            @Override
            public void onRemove(int index) {
                listener.removeStringAt(index - 4);
            }
        });
        this.host = host;
        this.listener = listener;
        initDragSupport();
        this.notes = new ArrayList();
        this.highlightColor = highlightColor;
    }

    /**
     * Returns null when the trimmed text is valid and the error message otherwise.
     */
    private String validateCents(String s) {
        if (NoteTuningAdapter.isValidCents(s.trim())) return null;
        else
            return host.getString(R.string.error_invalid_cents_range);
    }

    private void applyCents(int index, String value) {
        // Empty text means 0, clearing the offset; " -12 " becomes -12.
        String trimmed = value.trim();
        int cents = trimmed.isEmpty() ? 0 : Integer.parseInt(trimmed);
        listener.setStringCents(index, cents);
    }

    /**
     * An offset of 0 prefills an empty field, while -12 prefills "-12". The input type permits a
     * sign.
     */
    private void showCentsDialog(int index, int currentCents) {
        Context context = host;
        InputDialogs.showInputDialog(context,
                context.getString(R.string.label_enter_cents_offset),
                "0",
                currentCents == 0 ? "" : String.valueOf(currentCents),
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED,
                this::validateCents,
                s -> applyCents(index, s)
        );
    }

    /**
     * The request code is a note index, or -2 from the add row, matching handleNoteAction. Octaves
     * are limited to 1 through 7.
     */
    private void showNoteDialog(Pitch item, int position) {
        new TranspositionDialogFragment.Builder()
                .setOctaveRange(1, 7)
                .setInitial(item)
                .setRequestCode(position)
                .disableReset()
                .newFragment(null)
                .show(host.getSupportFragmentManager(),"new_note");
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, int position) {
        // The superclass bind runs first. A note row is marked selected when its index equals
        // selectedPosition.
        super.onBindItem(holder, position);
        if (position >= 4) {
            int p = position - 4;
            NoteOffset item = (NoteOffset) notes.get(p);
            ((RowBinder)holder).bind(item, p == selectedPosition);
        } else {
            ((RowBinder)holder).bind(null, false);
        }
    }

    @Override
    public boolean isFixedPosition(int position) {
        return position < 4;
    }

    @Override
    public boolean onItemMove(int from, int to) {
        // Refuses any move from or onto a fixed row, so the four settings rows stay on top.
        if (from < 4 || to < 4) return false;

        ListShifter.moveItem(notes, from - 4, to - 4);
        notifyItemMoved(from, to);

        itemCountData.setValue(notes.size());
        return true;
    }

    /**
     * position is a note index; inserting at 0 notifies adapter row 4.
     */
    public void insertNote(int position, NoteOffset item) {
        notes.add(position, item);
        notifyItemInserted(position + 4);
        itemCountData.setValue(notes.size());

    }

    /**
     * Empty input is accepted and later applied as 0. Otherwise the value must be an integer from
     * -1200 to 1200 inclusive, one octave each way. Non-integer or int-overflowing text throws and
     * is rejected.
     */
    private static boolean isValidCents(String input) {
        if (input.isEmpty()) return true;

        try {
            int cents = Integer.parseInt(input);
            if (cents < -1200 || cents > 1200) return false;

            return true;
        }
        catch (NumberFormatException ex) {
            return false;
        }
    }

    /**
     * Acts only on change. It refreshes row 1, then every note row, since the cents label's
     * visibility depends on autoTune.
     */
    void setAutoTune(boolean autoTune) {
        if (autoTune != this.autoTune) {
            this.autoTune = autoTune;
            notifyItemChanged(1);
            for (int i = 0; i < notes.size(); i++) notifyItemChanged(i + 4);
        }
    }

    @Override
    public int getItemCount() {
        return notes.size() + 4;
    }

    void setEqualTemperament(boolean equalTemperament) {
        if (equalTemperament != this.equalTemperament) {
            this.equalTemperament = equalTemperament;
            notifyItemChanged(0);
        }
    }

    /**
     * Compared by reference; a different value refreshes only the transposition row at position 2.
     */
    void setScale(Pitch scale) {
        if (scale != this.scale) {
            this.scale = scale;
            notifyItemChanged(2);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The layout resource id doubles as the view type, so onCreateViewHolder inflates it
        // directly.
        if (position == 0) return R.layout.note_tuning_equal_temperament_item;
        if (position == 1) return R.layout.note_tuning_auto_item;
        if (position == 2) return R.layout.note_tuning_transposition_item;
        if (position == 3) return R.layout.note_tuning_add_note_item;
        return R.layout.note_tuning_note_item;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == R.layout.note_tuning_equal_temperament_item) return new EqualTemperamentViewHolder(view, listener);
        else if (viewType == R.layout.note_tuning_auto_item) return new AutoTuneViewHolder(view, listener);
        else if (viewType == R.layout.note_tuning_transposition_item) return new TranspositionViewHolder((view));
        else if (viewType == R.layout.note_tuning_add_note_item) return new AddNoteViewHolder(view);
        return new NoteItemViewHolder(view, highlightColor);
    }

    boolean hasNotes() {
        return notes.size() > 0;
    }

    /**
     * Rebinds both the old and new rows so the old highlight clears; indices outside the list,
     * such as -1, are skipped. Moving the selection from 2 to 5 refreshes rows 6 and 9.
     */
    void setSelectedPosition(int selectedPosition) {
        int old = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        if (old >= 0 && old < notes.size()) notifyItemChanged(old + 4);
        if (this.selectedPosition >= 0 && this.selectedPosition < notes.size())
            notifyItemChanged(this.selectedPosition + 4);
    }

    LiveData<Integer> getItemCountData() {
        return itemCountData;
    }

    /**
     * Request codes below -2 do nothing.
     */
    void handleNoteAction(Pitch note, int position) {
        if (position == -1) listener.setRoot(note);
        else if (position == -2) listener.addString(note);
        else if (position >= 0) listener.setStringNote(position, note);
    }

    public void removeNote(int position) {
        notes.remove(position);
        notifyItemRemoved(position + 4);
        itemCountData.setValue(notes.size());
    }

    /**
     * Copies the list and rebinds every row, including the fixed ones.
     */
    public void setNotes(List notes) {
        this.notes = new ArrayList(notes);
        notifyDataSetChanged();
        itemCountData.setValue(notes.size());
    }

    /**
     * Keeps the existing cents offset and swaps only the pitch; out-of-range indices are ignored.
     */
    public void replaceNote(int position, Pitch note) {
        if (position < 0 || position >= notes.size()) return;
        NoteOffset current = (NoteOffset) notes.get(position);
        notes.set(position, new NoteOffset(note, current.getCentsOffset()));
        notifyItemChanged(position + 4);
        itemCountData.setValue(notes.size());
    }

    /**
     * Keeps the pitch and swaps only the offset. The count is unchanged, so no LiveData update is
     * sent.
     */
    public void updateCents(int position, int cents) {
        if (position < 0 || position >= notes.size()) return;
        NoteOffset current = (NoteOffset) notes.get(position);
        notes.set(position, new NoteOffset(current.getNote(), cents));
        notifyItemChanged(position + 4);
    }

    /**
     * Edits are handed to the presenter as each dialog closes, so none is ever pending.
     */
    void commitPendingEdits() {
    }
}
