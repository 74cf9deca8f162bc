/*
 * Shows tunings in a RecyclerView group as one flat list. When the secondary list is non-empty,
 * its items come first under a favorites header, then an all-notes header and the primary items;
 * otherwise only the primary items appear, with no headers. itemAt, getItemViewType and
 * getItemCount share this position arithmetic, and removeNote uses it to report removed positions
 * to the GroupChangeListener. Row clicks and the per-row action button or popup menu are forwarded
 * to the NoteActionListener.
 */
package com.gartetec.tuner.ui;

import adapter.GroupAdapter;
import adapter.GroupChangeListener;

import app.theme.ColorUtils;

import tuner.ui.TuningItem;

import com.gartetec.tuner.R;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

public class NoteListAdapter implements GroupAdapter {

    /**
     * View type codes; onCreateViewHolder builds a note row for VIEW_TYPE_NOTE and a header for
     * any other value.
     */
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_NOTE = 0;
    private final NoteActionListener callback;
    private final TuningNames formatter;
    /**
     * Whether the secondary list is empty decides whether the two header rows exist at all.
     */
    private List primaryNotes;
    private List secondaryNotes;
    /**
     * Stays null until setChangeListener is called, and every notification is skipped while it is
     * null.
     */
    private GroupChangeListener listener;

    public interface NoteActionListener {
        void onRowClick(TuningItem tuningItem);

        void onEditRequested(TuningItem item);

        void onCopyRequested(TuningItem item);

        void onDeleteRequested(TuningItem item);
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        final TextView labelView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.note_header);
        }

        void setLabel(int titleRes) {
            labelView.setText(titleRes);
        }
    }

    public static class NoteViewHolder extends RecyclerView.ViewHolder {

        final TextView titleView;
        final TextView subtitleView;
        final AppCompatRadioButton checkBox;
        final MaterialButton actionButton;

        NoteViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.note_title);
            subtitleView = view.findViewById(R.id.note_subtitle);
            checkBox = view.findViewById(R.id.note_check);
            actionButton = view.findViewById(R.id.note_menu_button);
        }
    }

    public NoteListAdapter(TuningNames tuningNames, NoteActionListener callback) {
        this.callback = callback;
        this.primaryNotes = new ArrayList<>();
        this.secondaryNotes = new ArrayList<>();
        this.formatter = tuningNames;
    }

    /**
     * Empty lists yield true, so callers check for emptiness first.
     */
    private static boolean allMatch(List list, TuningItem item) {
        for (TuningItem i : (List<TuningItem>) list) if (!isSameNote(i, item)) return false;
        return true;
    }

    /**
     * Every listener is reassigned on each bind because holders are recycled across rows. Editable
     * rows get the overflow menu; all other rows get a direct copy action.
     */
    private void bindNote(NoteViewHolder holder, TuningItem item) {
        holder.checkBox.setChecked(item.isSelected());
        holder.titleView.setText(formatter.getDisplayName(item.getTuning()));
        holder.subtitleView.setText(item.getNoteNames());
        holder.itemView.setOnClickListener(v -> onRowClick(item, v));

        if (item.isEditable()) {
            holder.actionButton.setIconResource(R.drawable.ic_more_vert);
            holder.actionButton.setOnClickListener(v -> onMenuClick(item, v));
        } else {
            holder.actionButton.setIconResource(R.drawable.ic_copy);
            holder.actionButton.setOnClickListener(v -> onToggleClick(item, v));
        }
    }

    private boolean hasSecondaryNotes() {
        return !secondaryNotes.isEmpty();
    }

    private void onRowClick(TuningItem item, View v) {
        callback.onRowClick(item);
    }

    private void onMenuClick(TuningItem item, View v) {
        showPopupMenu(v, item);
    }

    private void onToggleClick(TuningItem item, View v) {
        if (callback != null) callback.onCopyRequested(item);
    }

    /**
     * Maps the ids added in showPopupMenu to the matching callback, and returns true for any id,
     * unknown ones included.
     */
    private boolean onMenuItemSelected(TuningItem item, MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.note_item_add) {
            if (callback != null) callback.onCopyRequested(item);
        } else if (id == R.id.note_item_edit) {
            if (callback != null) callback.onEditRequested(item);
        } else if (id == R.id.note_item_delete) {
            if (callback != null) callback.onDeleteRequested(item);
        }
        return true;
    }

    /**
     * Rows are matched by tuning id via equals, so distinct TuningItem instances for the same
     * tuning count as the same note.
     */
    private static boolean isSameNote(TuningItem a, TuningItem b) {
        return a.getTuning().getId().equals(b.getTuning().getId());
    }

    /**
     * Walks from the end so a removal never shifts indices still to be visited; no listener is
     * told.
     */
    private static void removeAllMatching(TuningItem item, List list) {
        for (int i = list.size() - 1; i >= 0; i--) if (isSameNote((TuningItem) list.get(i), item)) list.remove(i);
    }

    /**
     * Iterates backwards and reports each removal at index plus offset. Later rows go first, so
     * earlier positions are still valid when reported: matches at 1 and 3 with offset 4 are
     * reported as 7, then 5.
     */
    private void removeMatchingAndNotify(TuningItem item, List list, int offset) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (isSameNote((TuningItem) list.get(i), item)) {
                list.remove(i);
                if (listener != null) listener.onItemRangeRemoved(i + offset);
            }
        }
    }

    /**
     * A theme overlay wraps the anchor's context so the popup gets its own styling.
     */
    private void showPopupMenu(View v, TuningItem item) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(v.getContext(),
                R.style.ThemeOverlay_Tuner_PopupMenu);
        PopupMenu popup = new PopupMenu(wrapper, v,
                0, R.attr.actionOverflowMenuStyle, R.style.ThemeOverlay_Tuner_PopupMenu);
        popup.setForceShowIcon(true);

        Menu menu = popup.getMenu();
        menu.add(0, R.id.note_item_add, 0, android.R.string.copy).setIcon(R.drawable.ic_copy);
        menu.add(0, R.id.note_item_edit, 0, R.string.action_edit).setIcon(R.drawable.ic_edit);
        menu.add(0, R.id.note_item_delete, 0, R.string.action_delete).setIcon(R.drawable.ic_delete);

        // SRC_IN keeps each icon's shape but replaces its color with the theme's colorOnSurface.
        int textColor = ColorUtils.getColor(v, R.attr.colorOnSurface);
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                icon.setColorFilter(new PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_IN));
            }
        }

        popup.setOnMenuItemClickListener(menuItem -> onMenuItemSelected(item, menuItem));
        popup.show();
    }

    /**
     * With secondary size s, positions 0 and s+1 are headers (null), 1 to s map to
     * secondary[position-1], and from s+2 on to primary[position-s-2]. For example, s = 2 makes
     * position 3 a header and position 4 primary[0]. Without secondary items, position indexes
     * primary directly.
     */
    private TuningItem itemAt(int position) {
        if (!hasSecondaryNotes()) return (TuningItem) primaryNotes.get(position);

        if (position == 0 || position == secondaryNotes.size() + 1) return null;

        if (position < secondaryNotes.size() + 2)
            return (TuningItem) secondaryNotes.get(position - 1);

        return (TuningItem) primaryNotes.get(position - secondaryNotes.size() - 2);
    }

    @Override
    public Object getItemId(int position) {
        return null;
    }

    /**
     * Must agree with itemAt, which returns null at exactly the positions reported as headers
     * here.
     */
    @Override
    public int getItemViewType(int position) {
        if (!hasSecondaryNotes() || (position != 0 && position != secondaryNotes.size() + 1))
            return VIEW_TYPE_NOTE;
        return VIEW_TYPE_HEADER;
    }

    @Override
    public int getItemCount() {
        // The extra 2 counts the two headers; 3 primary and 2 secondary items give 7 rows.
        return primaryNotes.size() + (hasSecondaryNotes() ? secondaryNotes.size() + 2 : 0);
    }

    /**
     * The header at position 0 is labeled favorites; the only other header, at s+1, is labeled all
     * notes.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        if (vh instanceof NoteViewHolder) {
            TuningItem item = itemAt(position);
            bindNote((NoteViewHolder) vh, item);
        } else {
            ((HeaderViewHolder) vh).setLabel(position == 0 ? R.string.title_favorites : R.string.title_all_notes);
        }
    }

    @Override
    public void setChangeListener(GroupChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_NOTE)
            return new NoteViewHolder(inflater.inflate(R.layout.note_list_item, parent, false));
        else
            return new HeaderViewHolder(inflater.inflate(R.layout.note_list_header_item, parent, false));
    }

    /**
     * If every secondary item matches, removal empties that list and also drops both headers,
     * shifting every position. That case removes from both lists and signals a full change instead
     * of per-row removals.
     */
    public void removeNote(TuningItem item) {
        if (hasSecondaryNotes() && allMatch(secondaryNotes, item)) {
            removeAllMatching(item, primaryNotes);
            removeAllMatching(item, secondaryNotes);
            if (listener != null) listener.onChanged();
        } else {
            // Primary goes first while secondary still has its old size, so the offset s+2 is
            // right. Removing primary rows does not move secondary positions, which are offset by
            // 1 for the favorites header.
            removeMatchingAndNotify(item, primaryNotes, hasSecondaryNotes() ? secondaryNotes.size() + 2 : 0);
            removeMatchingAndNotify(item, secondaryNotes, 1);
        }
    }

    /**
     * Stores copies, so later changes to the caller's lists do not reach the adapter.
     */
    public void setNotes(List primary, List secondary) {
        primaryNotes = new ArrayList<>(primary);
        secondaryNotes = new ArrayList<>(secondary);
        if (listener != null) listener.onChanged();
    }
}
