/*
 * Renders a scrolling graph of tuning readings on a canvas supplied by a RenderTextureView.
 * Callers feed readings through addNote and setSignalDetected into a DetectedNoteHistory. Each
 * draw first closes the pending sample, then lets GraphLayout derive the visible time window and
 * pixel mapping from the history, then drops readings older than that window. It then paints the
 * grid, the deviation curve, the note-change markers with labels and the newest-reading dot, in
 * that order, all placed through GraphLayout's timeToX and valueToY. resize rebuilds the fading
 * gradients whenever the layout's edges change.
 */
package com.gartetec.tuner.widget;

import music.audio.Note;
import music.audio.Pitch;
import music.theory.NoteNames;
import tuner.TuningDirection;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.gartetec.tuner.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Draws a scrolling pitch graph: the deviation (cents) runs on the vertical axis and time on the
 * horizontal one. It adds a grid, an in-tune band, note-change markers and a dot for the newest
 * reading.
 */
class PitchGraphRenderer implements RenderTextureView.Renderer {

    /**
     * MIDI number of A4, the reference from which drawHistoryPoint counts note label slots.
     */
    private static final int referenceNoteIndex = Pitch.parse("A4").getNote().getMidiNumber();

    /**
     * Candidate grid spacings in cents, which pickGridStep tries smallest first; the last entry is
     * the fallback when even the widest spacing is tighter than minLabelSpacing.
     */
    private static final int[] gridSteps = {5, 10, 25, 50, 100, 200, 500, 1000};

    private final DetectedNoteHistory history =
            new DetectedNoteHistory();

    /**
     * Colour for the curve, the sharp/flat dot and the out-of-tune ring, taken from colorPrimary
     * or a fixed value depending on the brightness attribute. linePaint and gridPaint instead use
     * the constructor's same-named local, which holds colorOnSurface.
     */
    private final int lineColor;
    private final Paint linePaint;
    private final Paint gridPaint;
    private final Paint inTuneZonePaint;
    private final Paint historyStrokePaint;
    private final Paint historyPaint;

    private final int historyColor;
    private final Paint labelPaint;
    private final TextPaint labelTextPaint;

    private final Paint inTunePaint;
    private final Paint sharpFlatPaint;
    private final Paint outOfTunePaint;

    /**
     * One label per pitch class, indexed by semitone distance from A4 modulo 12 and filled by
     * loadNoteLabels in NoteNames order.
     */
    private final SpanRunLayout[] noteLabels = new SpanRunLayout[12];

    /**
     * Smallest vertical gap between grid labels: 25 dp in pixels, so 50 px at density 2.
     */
    private final int minLabelSpacing;

    /**
     * Maps timestamps and cent values to pixels and holds the visible time window; every drawing
     * method goes through it.
     */
    private final GraphLayout scale;

    public PitchGraphRenderer(Context context) {

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        float density = metrics.density;

        minLabelSpacing = (int) (density * 25);

        int lineColor = readColorAttr(context, R.attr.colorOnSurface);

        // When the brightness attribute is set, the curve and dot colours follow the theme's
        // colorPrimary; otherwise a fixed colour is used.
        boolean customColors = readBooleanAttr(context, R.attr.brightness);
        if (customColors) {
            this.lineColor = readColorAttr(context, R.attr.colorPrimary);
        } else {
            this.lineColor = 0xFF93B4C0;
        }
 
        linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(density);
        linePaint.setAntiAlias(true);

        gridPaint = new Paint();
        gridPaint.setColor(lineColor);
        // Alpha 51 of 255 gives grid lines about 20 percent opacity.
        gridPaint.setAlpha(51);
        gridPaint.setStrokeWidth(1 * density);
        gridPaint.setAntiAlias(true);

        inTuneZonePaint = new Paint();
        inTuneZonePaint.setColor(0xFF4CAF50);
        inTuneZonePaint.setAlpha(51);
        inTuneZonePaint.setAntiAlias(true);

        historyStrokePaint = new Paint();
        historyStrokePaint.setStyle(Paint.Style.STROKE);
        historyStrokePaint.setAntiAlias(true);
        historyStrokePaint.setColor(this.lineColor);
        historyStrokePaint.setStrokeWidth(2 * density);

        historyColor = 0xFF757575;
        historyPaint = new Paint();
        historyPaint.setStyle(Paint.Style.STROKE);
        historyPaint.setColor(historyColor);
        historyPaint.setStrokeWidth(density);
        historyPaint.setAntiAlias(true);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(readColorAttr(context, R.attr.colorOnSurface));
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        labelPaint.setTextSize(14 * density);

        labelTextPaint = new TextPaint();
        labelTextPaint.setAntiAlias(true);
        labelTextPaint.setStyle(Paint.Style.FILL);
        labelTextPaint.setColor(readColorAttr(context, R.attr.colorOnSurface));
        labelTextPaint.setTextAlign(Paint.Align.LEFT);
        labelTextPaint.setTextSize(24 * density);

        inTunePaint = new Paint();
        inTunePaint.setStyle(Paint.Style.FILL);
        inTunePaint.setColor(0xFF4CAF50);
        inTunePaint.setAntiAlias(true);

        sharpFlatPaint = new Paint();
        sharpFlatPaint.setStyle(Paint.Style.FILL);
        sharpFlatPaint.setColor(this.lineColor);
        sharpFlatPaint.setAntiAlias(true);

        outOfTunePaint = new Paint();
        outOfTunePaint.setStyle(Paint.Style.STROKE);
        outOfTunePaint.setColor(this.lineColor);
        outOfTunePaint.setStrokeWidth(density);
        outOfTunePaint.setAntiAlias(true);

        Rect bounds = new Rect();

        // The width of "-1000" is measured with the small label paint and its height with the
        // larger note-label paint; both are passed to GraphLayout to reserve room for text.
        labelPaint.getTextBounds("-1000", 0, 5, bounds);
        float maxTextWidth = bounds.right - bounds.left;

        labelTextPaint.getTextBounds("-1000", 0, 5, bounds);
        float maxTextHeight = bounds.bottom - bounds.top;

        scale = new GraphLayout(density, maxTextWidth, maxTextHeight);

        loadNoteLabels(context);
    }


    /**
     * Builds the deviation curve from readings in time order, skipping readings that have no
     * direction or are not active. A point joins the previous one only when that reading was
     * drawable, was for the same MIDI note and lies at most 100 timestamp units earlier; otherwise
     * a new subpath starts, so the path always opens with moveTo. Example: same-note readings at
     * 0, 50 and 200 give a segment from 0 to 50 and a fresh start at 200.
     */
    private Path buildPath(List<PitchReading> history) {
        Path path = new Path();

        PitchReading previous = null;
        for (PitchReading reading : history) {

            // A skipped reading is still kept as previous, so the next reading sees the gap and
            // starts a new subpath.
            if (reading.direction == TuningDirection.none || !reading.active) {
                previous = reading;
                continue;
            }

            float x = scale.timeToX(reading.timestamp);
            float y = scale.valueToY(reading.cents);

            if (previous != null && previous.active && previous.direction != TuningDirection.none
                    && previous.note.getMidiNumber() == reading.note.getMidiNumber()
                    && reading.timestamp - previous.timestamp <= 100)
                path.lineTo(x, y);
            else
                path.moveTo(x, y);

            previous = reading;
        }
        return path;
    }

    /**
     * Returns the smallest gridSteps entry whose step covers at least minLabelSpacing pixels. If
     * none does, the loop stops on the last index and 1000 is returned.
     */
    private int pickGridStep() {
        int step = 0;
        while (step < gridSteps.length - 1) {
            // Pixel distance the step covers, measured from the zero line. Example at density 1 (a
            // 25 px minimum): if 5 cents spans 12 px and 10 spans 24 px, 25 is the first step that
            // can qualify.
            float heightPx = scale.valueToY(0) - scale.valueToY(gridSteps[step]);
            if (heightPx >= minLabelSpacing)
                break;
            ++step;
        }
        return gridSteps[step];
    }


    /**
     * Draws one horizontal grid line across the plot and right-aligns its cent label just left of
     * leftX. Subtracting half of descent plus ascent from the baseline centres the text vertically
     * on the line.
     */
    private void drawGridLine(Canvas canvas, float value) {
        float y = scale.valueToY(value);

        canvas.drawLine(scale.leftX, y, scale.nowX, y, gridPaint);

        String label = String.format(Locale.getDefault(), "%d", Math.round(value));

        canvas.drawText(label, scale.leftX - scale.innerPadding,
                y - (labelPaint.descent() + labelPaint.ascent()) / 2.0f, labelPaint);
    }

    private void drawGrid(Canvas canvas) {

        float y0 = scale.valueToY(0);
        canvas.drawLine(scale.leftX, y0, scale.nowX, y0, linePaint);

        int gridStep = pickGridStep();

        // Lines go out symmetrically from zero in gridStep steps up to zeroOffset; at y = 0 both
        // calls draw the same line with the label 0.
        for (float y = 0.0f; y <= scale.zeroOffset; y += gridStep) {
            drawGridLine(canvas,-y);
            drawGridLine(canvas, y);
        }

        // Rounds now down to a multiple of 1000 and walks back to startTime, drawing one vertical
        // line per 1000 timestamp units; now 12345 gives lines at 12000, 11000 and so on.
        long nextVertical = (scale.now / 1000) * 1000;

        while (nextVertical >= scale.startTime) {

            float x = scale.timeToX(nextVertical);
            canvas.drawLine(x, scale.lowerY, x, scale.upperY, gridPaint);

            nextVertical -= 1000;
        }

        // The band from -5 to +5 cents marks in-tune readings with two edge lines and a
        // translucent fill.
        float inTuneUpper = scale.valueToY(-5);
        float inTuneLower = scale.valueToY(5);

        canvas.drawLine(scale.leftX, inTuneUpper, scale.nowX, inTuneUpper, gridPaint);
        canvas.drawLine(scale.leftX, inTuneLower, scale.nowX, inTuneLower, gridPaint);
        canvas.drawRect(scale.leftX, inTuneUpper, scale.nowX, inTuneLower, inTuneZonePaint);
    }

    /**
     * Dot for the newest reading, with radius outerPadding: a filled in-tune colour, a filled line
     * colour for flat or sharp, and an outlined ring for any other direction.
     */
    private void drawCurrentDot(Canvas canvas, PitchReading reading) {
        Paint paint;

        switch (reading.direction) {
            case inTune:
                paint = inTunePaint;
                break;

            case flat:
            case sharp:
                paint = sharpFlatPaint;
                break;

            default:
                paint = outOfTunePaint;
                break;
        }

        // Readings with no direction put the dot on the zero line instead of at cents.
        float y = reading.direction == TuningDirection.none ? 0 : reading.cents;

        canvas.drawCircle(scale.timeToX(reading.timestamp),
                scale.valueToY(y), scale.outerPadding, paint);
    }

    /**
     * Draws a vertical marker for each reading in the filtered history and a note label only where
     * the timestamp equals the newest one. When a single entry remains and it is older than the
     * window, it is pinned to the left edge with its label, so the current note stays named after
     * its change has scrolled out of view.
     */
    private void drawHistory(Canvas canvas) {
        LinkedList<PitchReading> history = this.history.getFilteredHistory();

        if (history.size() == 1 && history.getFirst().timestamp < scale.startTime) {

            drawHistoryPoint(canvas, history.getFirst().note,
                    scale.startTime, historyPaint, true);
            return;
        }

        if (history.size() > 0) {

            long last = history.getLast().timestamp;

            for (PitchReading reading : history) {

                drawHistoryPoint(canvas, reading.note,
                        reading.timestamp, historyPaint,reading.timestamp == last);

            }
        }
    }

    private void drawHistoryPoint(Canvas canvas, Note note, long timestamp,
                                  Paint paint, boolean showLabel) {

        float x = scale.timeToX(timestamp);

        canvas.drawLine(x, scale.lowerY, x, scale.upperY, paint);

        if (showLabel) {
            // Adding 96 semitones (8 octaves) keeps the index non-negative down to 8 octaves below
            // A4 before the modulo in drawHistoryPointLabel. A4 gives 96, which is slot 0; one
            // semitone higher gives 97, which is slot 1.
            int noteSlot = note.getMidiNumber() - referenceNoteIndex + 12 * 8;
            drawHistoryPointLabel(canvas, noteSlot, x);
        }
    }

    private void drawHistoryPointLabel(Canvas canvas, int noteSlot, float x) {
        SpanRunLayout layout = noteLabels[noteSlot % noteLabels.length];
        // Centres the label vertically on the padding line; SpanRunLayout centres it horizontally
        // on x.
        float y = scale.padding - (labelTextPaint.descent() + labelTextPaint.ascent()) / 2.0f;
        layout.draw(canvas, x, y, labelTextPaint);
    }

    /**
     * Horizontal gradient, clamped beyond its ends, running from the colour with its top alpha bit
     * flipped at centerX to the full colour at outerX. For an opaque 0xFF757575 the start colour
     * is 0x7F757575, about half transparent.
     */
    private Shader createGradient(float centerX, float outerX, int color) {
        return new LinearGradient(centerX, 0, outerX, 0,
                color - 0x80000000, color, Shader.TileMode.CLAMP);
    }


    /**
     * Reads a boolean theme attribute, false when unset; the TypedArray is recycled even if
     * reading throws.
     */
    private boolean readBooleanAttr(Context context, int attrId) {
        TypedArray style;

        boolean value;

        TypedValue tv = new TypedValue();

        style = context.obtainStyledAttributes(tv.data, new int[] { attrId });

        try {
            value = style.getBoolean(0, false);

        } finally {
            style.recycle();
        }

        return value;
    }

    /**
     * Works like readBooleanAttr for a colour, giving 0 when unset.
     */
    private int readColorAttr(Context context, int attrId) {
        TypedArray style;

        int value;

        TypedValue tv = new TypedValue();

        style = context.obtainStyledAttributes(tv.data, new int[] {attrId});
        try {
            value = style.getColor(0, 0);
        } finally {
            style.recycle();
        }

        return value;
    }

    /**
     * Order matters: endSample closes the pending reading, then updateFromHistory sets the window,
     * and only then can pruneBefore drop readings older than the new startTime. The curve, markers
     * and dot are skipped when no readings remain, and the dot uses the last, newest reading.
     */
    @Override
    public void draw(Canvas canvas) {

        history.endSample();
        scale.updateFromHistory(history);
        history.pruneBefore(scale.startTime);

        drawGrid(canvas);

        LinkedList<PitchReading> readings = history.getHistory();
        if (readings.size() > 0) {

            canvas.drawPath(buildPath(readings), historyStrokePaint);
            drawHistory(canvas);

            drawCurrentDot(canvas, readings.getLast());
        }
    }

    /**
     * The gradients span leftX to nowX, so they are rebuilt after every size change; the curve and
     * markers fade toward the oldest readings on the left.
     */
    @Override
    public void resize(int width, int height) {
        scale.setSize(width, height);
        historyStrokePaint.setShader(createGradient(scale.leftX, scale.nowX, lineColor));
        historyPaint.setShader(createGradient(scale.leftX, scale.nowX, historyColor));
    }

    /**
     * Builds one SpanRunLayout per note name with sharp and flat glyphs styled. A plain result is
     * wrapped in a SpannableString because SpanRunLayout takes a Spannable.
     */
    public void loadNoteLabels(Context context) {
        String[] symbols = NoteNames.getInstance().getNames();

        for (int i = 0; i < symbols.length; i++) {
            Spannable span;

            CharSequence s = SharpFlatText.applySharpFlatSpans(context, symbols[i]);

            if (s instanceof Spannable)
                span = (Spannable) s;
            else
                span = new SpannableString(s);

            noteLabels[i] = new SpanRunLayout(span);
        }
    }

    /**
     * Starts a sample in the history; the next draw closes it with endSample before laying out the
     * graph.
     */
    public void addNote(Note note, int cents, TuningDirection direction) {
        this.history.startSample(note, cents, direction);
    }

    public void setSignalDetected(boolean signalDetected) {
        history.markSilent(signalDetected);
    }
}
