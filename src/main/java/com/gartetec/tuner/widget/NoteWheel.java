/*
 * Shows a horizontally scrolling strip of note labels centred on the current note, and each label
 * grows and changes colour as it nears the middle. WheelModel holds the names and octaves: either
 * 121 chromatic entries indexed by MIDI number, or one entry per note of a Tuning. It also holds
 * the current note and its index. The model reports back through WheelCallback. A reloaded list
 * makes the view rebuild its text layouts, and a new index starts a Scroller animation. onDraw
 * reads that animation frame by frame until it ends, then pins the offset to index times item
 * width.
 */
package com.gartetec.tuner.widget;

import music.audio.Note;
import music.audio.Pitch;
import music.theory.NoteNames;
import tuner2.NoteOffset;
import tuner2.Tuning;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Scroller;

import androidx.core.view.ViewCompat;

import com.gartetec.tuner.R;

public class NoteWheel extends View {

    /**
     * Horizontal distance in px from the first item to the one drawn at the centre; item i is
     * centred when this equals i * itemWidth.
     */
    private float scrollOffset = 0;
    private int defaultItemWidth;
    private int itemWidth;
    private final ColorTable colors;
    private float textSize;
    private float selectedTextSize;
    private Scroller scroller;
    /**
     * Built during field initialisation, before the constructor body runs; its callbacks fire only
     * from refreshNotes and setMidiNote, and by then textSize and scroller are set.
     */
    private WheelModel model = new WheelModel(new WheelCallback() {
        @Override
        public void onLayoutChanged() {
            rebuildLayouts();
        }

        @Override
        public void onItemSelected(int index) {
            setCurrentItem(index);
        }
    });

    /**
     * Indexed like the model's note list and read by onDraw, so it is rebuilt whenever that list
     * reloads.
     */
    private Layout[] layouts;

    public NoteWheel(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.noteWheelStyle);
    }

    public NoteWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, context.getResources().getDisplayMetrics());
        // Only the ratio selectedTextSize / textSize is used later, to enlarge the centred label.
        selectedTextSize = textSize * 1.4166666f;
        defaultItemWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
        itemWidth = defaultItemWidth;
        TypedArray style = context.obtainStyledAttributes(attrs, R.styleable.NoteWheel, defStyle, 0);
        int foreground;
        int background;
        try {
            foreground = style.getColor(R.styleable.NoteWheel_nwForeground, 0xff104c9d);
            background = style.getColor(R.styleable.NoteWheel_nwBackground, 0xffa1a1a1);
            // getDimensionPixelSize rounds theme values to whole pixels, and the fallbacks are
            // truncated to int.
            textSize = style.getDimensionPixelSize(R.styleable.NoteWheel_nwTextSize, (int) textSize);
            selectedTextSize = style.getDimensionPixelSize(R.styleable.NoteWheel_nwSelectedTextSize, (int) selectedTextSize);
        } finally {
            style.recycle();
        }
        colors = new ColorTable(foreground, background);
        scroller = new Scroller(context);
        // Must follow the textSize setup: it loads the chromatic list and, through
        // onLayoutChanged, builds the layouts with that size.
        refresh();
    }

    private void rebuildLayouts() {
        layouts = new Layout[model.getNoteNames().length];
        TextPaint p = new TextPaint();
        // Labels are laid out at 2.25 times textSize and drawn at a scale of 0.5 to about 0.71
        // with the default sizes, so on screen they span roughly 1.1 to 1.6 times textSize.
        p.setTextSize((int) (textSize * 2.25));
        p.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        for (int i = 0; i < layouts.length; i++) {
            CharSequence text = SharpFlatText.noteWithOctave(getContext(), model.getNoteNames()[i], model.getOctaves()[i]);
            // Each layout is exactly as wide as its text, so the half-width shift in onDraw
            // centres it.
            int w = (int) Math.ceil(Layout.getDesiredWidth(text, p));
            layouts[i] = new StaticLayout(text, p, w, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        }
        invalidate();
    }

    private float itemCenterX(int i) {
        // getWidth() / 2 is integer division, and item i sits at the centre exactly when
        // scrollOffset equals i * itemWidth.
        return (getWidth() / 2) + (i * itemWidth) - scrollOffset;
    }

    private void setCurrentItem(int index) {
        // Starts from the offset last drawn, truncated to int, so a new selection during an
        // animation continues from the visible position.
        int s = (int) scrollOffset;
        float x = index * itemWidth;
        // Animates over 250 ms from the shown offset to the item's offset.
        scroller.startScroll(s, 0, (int) x - s, 0, 250);
        // The next onDraw reads the scroller and keeps requesting frames until it finishes.
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void resetItemWidth() {
        this.itemWidth = this.defaultItemWidth;
        // Clears the tuning, so the chromatic list is reloaded and the layouts are rebuilt.
        model.reset();
    }

    public void refresh() {
        model.refreshNotes();
    }

    public Note getCurrentNote() {
        return model.getMidiNote();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // While the scroller runs, its x is the offset and another frame is requested. Afterwards
        // the offset is pinned to the model index, so width changes apply without animation.
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrX();
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            scrollOffset = model.getIndex() * itemWidth;
        }

        // The item range reaches half the view width on either side of the centre, clamped to
        // 0..layouts.length. For example, width 270, itemWidth 90 and offset 5400 (index 60) give
        // 58.5 and 61.5, which round to 59 and 62.
        float minItem = (scrollOffset - getWidth() / 2) / (float) itemWidth;
        int startItem = Math.min(layouts.length, Math.max(0, Math.round(minItem)));
        float maxItem = (scrollOffset + getWidth() / 2) / (float) itemWidth;
        int endItem = Math.min(layouts.length, Math.max(0, Math.round(maxItem)));
        int centerX = getMeasuredWidth() / 2;
        int centerY = getMeasuredHeight() / 2;

        // endItem can equal layouts.length, hence the bounds check inside the loop.
        for (int i = startItem; i <= endItem; i++) {
            if (i >= 0 && i < layouts.length) {

                canvas.save();
                float scale;
                float x = itemCenterX(i);

                // This is 1 when the item is centred and falls linearly to 0 at one itemWidth
                // away; it drives both size and colour.
                float xInterpolation = Math.max(0, 1 - (Math.abs(x - centerX) / itemWidth));
                // Scale runs from 0.5 away from the centre up to (selectedTextSize / textSize + 1)
                // / 2 at the centre, e.g. 0.708 with the default 1.4166666 ratio.
                scale = (xInterpolation * (selectedTextSize / textSize - 1) + 1) / 2;

                // Moves to the item centre, scales about it, then shifts back by half the layout
                // size so the text is centred on that point.
                canvas.translate(x, centerY);
                canvas.scale(scale, scale);
                canvas.translate(-layouts[i].getWidth() / 2, -layouts[i].getHeight() / 2);

                // The colour is set just before each draw because it depends on this item's
                // position.
                layouts[i].getPaint().setColor(colors.colorAt(xInterpolation));
                layouts[i].draw(canvas);

                canvas.restore();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With a tuning, each item takes the full width, so one note shows at a time. Otherwise
        // items are at least defaultItemWidth and at most three fit; e.g. w 1080 with a 270 px
        // default gives 360.
        if (w > 0 && model.getTuning() != null) {
            itemWidth = w;
        } else {
            itemWidth = Math.max(defaultItemWidth, w / 3);
        }
    }

    public void setMidiNote(Note midiNote) {
        model.setMidiNote(midiNote);
    }

    public void setTuning(Tuning tuning) {
        final int width = getMeasuredWidth();
        // Before measurement the width is 0, and onSizeChanged then applies the full width because
        // the tuning is set by that point.
        if (width > 0) {
            this.itemWidth = width;
        }
        model.setTuning(tuning);
    }

    interface WheelCallback {
        void onLayoutChanged();

        void onItemSelected(int index);
    }

    static class WheelModel {
        // only null if no tuning is set
        private Tuning tuning;
        private String[] noteNames;
        private int[] octaves;

        private Note midiNote = Pitch.MIDDLE_C.getNote();
        /**
         * Declared after midiNote, so it starts as middle C's MIDI number; field order matters
         * here.
         */
        private int index = midiNote.getMidiNumber();

        private final WheelCallback callback;

        WheelModel(WheelCallback callback) {
            this.callback = callback;
        }

        private String[] getNoteNames() {
            return this.noteNames;
        }

        private int[] getOctaves() {
            return this.octaves;
        }

        Tuning getTuning() {
            return this.tuning;
        }

        int getIndex() {
            return this.index;
        }

        Note getMidiNote() {
            return this.midiNote;
        }

        private void loadChromaticNames() {
            final NoteNames names = NoteNames.getInstance();
            final String[] n = names.getNames();
            // 121 entries cover MIDI numbers 0 to 120, so in chromatic mode an entry's index is
            // its MIDI number.
            noteNames = new String[121];
            octaves = new int[noteNames.length];
            // Names start at position 3 of the name list with octave -1. The octave rises each
            // time the position wraps back to 3, which is once every n.length entries.
            int octave = -1;
            int nameIndex = 3;

            for (int i = 0; i <= 120; i++) {
                noteNames[i] = n[nameIndex];
                octaves[i] = octave;
                nameIndex++;
                nameIndex %= n.length;
                if (nameIndex == 3) {
                    octave++;
                }
            }
            index = midiNote.getMidiNumber();
        }

        private void loadFromTuning() {
            final NoteNames names = NoteNames.getInstance();
            final NoteOffset[] offsets = tuning.getNotes();
            noteNames = new String[offsets.length];
            octaves = new int[offsets.length];
            for (int i = 0; i < offsets.length; i++) {
                NoteNames.NoteName name = names.noteName(offsets[i].getNote());
                noteNames[i] = name.name;
                octaves[i] = name.octave;
            }
            // Snaps the current note to the nearest note the tuning contains, so midiNote and
            // index agree.
            index = tuning.nearestIndex(midiNote);
            midiNote = tuning.getNote(index).getNote().getNote();
        }

        void reset() {
            this.tuning = null;
            refreshNotes();
        }

        void refreshNotes() {
            if (tuning == null) {
                loadChromaticNames();
            } else {
                loadFromTuning();
            }

            // Fires on every reload, even when the names are unchanged, so the layouts are always
            // rebuilt.
            callback.onLayoutChanged();
        }

        void setMidiNote(Note note) {
            if (tuning == null) {
                // using chromatic, the index is the midi number
                final int i = note.getMidiNumber();
                // Nothing happens when the index is unchanged, and midiNote keeps its earlier
                // value in that case.
                if (i != index) {
                    this.midiNote = note;
                    this.index = i;
                    callback.onItemSelected(i);
                }
            } else {
                // using tuning
                final int i = tuning.nearestIndex(note);
                // Several input notes can map to one tuning index; only a move to a different
                // index stores the note and starts the animation.
                if (i != index) {
                    this.midiNote = note;
                    this.index = i;
                    callback.onItemSelected(i);
                }
            }
        }

        void setTuning(Tuning tuning) {
            this.tuning = tuning;
            refreshNotes();
        }
    }
}
