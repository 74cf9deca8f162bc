/*
 * A horizontally scrolling row of note buttons, one per note of a Tuning, with at most one
 * highlighted. setNotes and selectIndex post their work to the view's queue, so populating,
 * highlighting and scrolling run later on the UI thread in the order they were called. Rebuilding
 * the row clears the selection. Highlighting scrolls the chosen button into view, and other
 * buttons can optionally be greyed out.
 */
package com.gartetec.tuner.widget;

import music.audio.Pitch;
import music.theory.NoteNames;
import tuner2.NoteOffset;
import tuner2.Tuning;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.gartetec.tuner.R;

public class TargetNoteLayout extends HorizontalScrollView {

    private int selectedIndex = -1;
    private LinearLayout noteContainer;
    private boolean greyOutInactive;

    public TargetNoteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupContainer(context);
    }

    /**
     * Scrolls only by the overhang. If the child's right edge is 520 and the visible range is
     * 0..480, it scrolls right by 40. A child already visible, or a missing one, causes no scroll.
     */
    private void scrollToChild(int index) {
        View child = noteContainer.getChildAt(index);

        if (child != null) {
            int scrollStart = getScrollX();
            int scrollEnd = getScrollX() + getMeasuredWidth();
            if (child.getRight() > scrollEnd) {
                // Scroll right.
                scrollBy(child.getRight() - scrollEnd, 0);
            } else if (child.getLeft() < scrollStart) {
                // Scroll left.
                scrollBy(child.getLeft() - scrollStart, 0);
            }
        }
    }

    private void setupContainer(Context context) {
        noteContainer = new LinearLayout(context);
        noteContainer.setOrientation(LinearLayout.HORIZONTAL);
        noteContainer.setGravity(Gravity.CENTER_VERTICAL);

        int[] dividerAttrs = new int[] {R.attr.noteDivider};
        // With no attribute set given, the noteDivider value is read from the context's theme.
        TypedArray a = context.obtainStyledAttributes(dividerAttrs);
        Drawable divider = a.getDrawable(0);
        a.recycle();

        ViewCompat.setBackground(noteContainer, divider);
        addView(noteContainer);
    }

    private void highlightIndex(int index) {
        // Button states are rebuilt only on a change, but scrolling always runs, so reselecting
        // the same note still brings it into view.
        if (index != selectedIndex) {
            for (int i = 0; i < noteContainer.getChildCount(); i++) {
                // Every child must be a CircleHighlightButton, which the note_view layout must
                // therefore inflate.
                CircleHighlightButton child = (CircleHighlightButton) noteContainer.getChildAt(i);
                child.setActive(i ==  index);
                child.setGreyOut(i != index && greyOutInactive);
            }
            selectedIndex = index;
        }
        scrollToChild(index);
    }

    private void populateNotes(Tuning tuning, OnTargetNoteListener listener) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        noteContainer.removeAllViews();
        NoteOffset[] notes = tuning.getNotes();
        for (int i = 0; i < notes.length; i++) {
            Pitch pitch = notes[i].getNote();
            // Passing false gives the view layout params from the container without attaching it;
            // addView below attaches it.
            TextView child = (TextView)inflater.inflate(R.layout.note_view, noteContainer, false);
            child.setText(NoteNames.getInstance().noteName(pitch).name);
            // A per-iteration copy gives each click handler its own index.
            int index = i;
            child.setOnClickListener(
                    view -> listener.onNoteSelected(pitch, index));
            noteContainer.addView(child);
        }
        // Cleared so the next highlight rebuilds the states of the new buttons, even for the
        // previous index.
        selectedIndex = -1;
    }

    public void selectIndex(int index) {
        // Because this is posted, calling it right after setNotes still runs after the row is
        // rebuilt.
        post(() -> highlightIndex(index));
    }

    public void setNotes(Tuning tuning, OnTargetNoteListener listener) {
        post(() -> populateNotes(tuning, listener));
    }

    public void setGreyOutInactive(boolean greyOut) {
        greyOutInactive = greyOut;
        // Applied at once to the buttons present now, not posted like the other setters.
        for (int i = 0; i < noteContainer.getChildCount(); i++) {
            ((CircleHighlightButton)noteContainer.getChildAt(i)).setGreyOut(i != selectedIndex && greyOutInactive);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Click listeners go to the inner container instead of the scroll view itself.
        noteContainer.setOnClickListener(l);
    }

    public interface OnTargetNoteListener {

        void onNoteSelected(Pitch note, int index);
    }


}
