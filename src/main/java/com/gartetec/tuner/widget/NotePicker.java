package com.gartetec.tuner.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import com.gartetec.tuner.R;

/**
 * Circular picker of twelve notes. A ring is split into 30 degree sectors, with sector 0 at the
 * top and numbering running clockwise. The selected sector is outlined, and the selected note and
 * octave appear in the centre. Taps, held presses and drags all select.
 */
public class NotePicker extends View implements View.OnTouchListener {
    public interface NoteSelectedListener {
        /**
         * sector is 0..11, clockwise from the top.
         */
        void onNoteSelected(int sector);
    }

    private static final float COS_30 = (float) Math.sqrt(3) / 2;
    private final Handler handler = new Handler();
    private final SpanRunLayout centerLabel;
    private final Paint fillPaint;
    private final Paint hubPaint;
    private final Paint ringPaint;
    private final Paint tickPaint;
    private final TextPaint labelPaint;
    private final TextPaint selectedLabelPaint;
    private final TextPaint centerLabelPaint;
    private final Path circlePath;
    private final Path sectorPath;
    private final float[] tickLines;
    private final int touchSlop;
    private final int tapTimeout;
    private final Vibrator vibrator;

    // distance (px) between the center of the control and the note labels
    private float noteRadius;
    // coordinate values the note labels are placed at
    private float[] hexX;
    private float[] hexY;
    // distance between center of the control and the outer circle
    private float outerRadius;

    // radius of the center circle
    private float hubRadius;

    // distance between the center of the control and the inner circle
    // the space between the inner and outer circles is the highlighted sector
    private float innerRadius;

    // the octave shown in the center label
    private int octave = 4;

    // whether the initial size has been defined
    private boolean sized;

    // whether the notes have been defined (used to
    // do delayed initialization when both sized and notes
    // have been defined)
    private boolean hasNotes;

    // center of the view
    private int centerX;
    private int centerY;

    // rotation (radians) of the selected sector
    private double rotation;

    // x position that the user initially pressed, used to work out when
    // they are 'dragging' and to select the note
    private float touchDownX;

    // y position that the user initially pressed, used to work out when
    // they are 'dragging' and to select the note
    private float touchDownY;

    // internal flag to indicate the user's activity on the control, i.e.
    // if they have clicked and it is snapping to a note or selecting directly
    private boolean selecting;

    // the position of the last value that was selected, so that when the selection
    // changes we can do stuff like, for instance, vibrate
    private int lastValue;

    // index in the array for the selected item
    private int selectedIndex;

    // angle (degrees) where the user pressed, or -1 when outside the ring
    private int pressedAngle;

    // the last time the view vibrated due to a change in note, used to
    // throttle the vibrations
    private long lastVibrateTime;

    // convenient reference to the note array
    private String[] noteNames;

    // the label for each note
    private SpanRunLayout[] noteLabels;

    // listener for note selection
    private NoteSelectedListener listener;

    public NotePicker(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.notePickerStyle);
    }

    public NotePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Placeholder so centerLabel is never null; updateCenterLabel replaces its text once notes
        // are set.
        this.centerLabel = new SpanRunLayout(SharpFlatText.noteWithOctave(getContext(), "C\u266d", 4));

        this.fillPaint = new Paint();
        this.hubPaint = new Paint();
        this.ringPaint = new Paint();
        this.tickPaint = new Paint();
        this.labelPaint = new TextPaint();
        this.selectedLabelPaint = new TextPaint();
        this.centerLabelPaint = new TextPaint();
        this.circlePath = new Path();
        this.sectorPath = new Path();
        this.tickLines = new float[12 * 4];

        setWillNotDraw(false);

        TypedArray style = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NotePicker, defStyle, 0);
        int labelColor;
        float textSize;
        int fillColor;
        int hubColor;
        int tickColor;
        float tickSize;
        int primaryColor;
        int centerColor;
        float centerRingSize;
        float centerTextSize;
        try {
            labelColor = style.getColor(R.styleable.NotePicker_npLabelTextColor, Color.BLACK);
            textSize = style.getDimension(R.styleable.NotePicker_npTextSize, 20 * context.getResources().getDisplayMetrics().density);
            fillColor = style.getColor(R.styleable.NotePicker_npFillColor, 0xff808080);
            hubColor = style.getColor(R.styleable.NotePicker_npHubColor, Color.BLUE);
            tickColor = style.getColor(R.styleable.NotePicker_npTickColor, Color.rgb(96, 96, 96));
            tickSize = style.getDimension(R.styleable.NotePicker_npTickSize, 1);
            primaryColor = style.getColor(R.styleable.NotePicker_npPrimaryHighlightColor, Color.WHITE);
            centerColor = style.getColor(R.styleable.NotePicker_npCenterLabelColor, Color.WHITE);
            centerRingSize = style.getDimension(R.styleable.NotePicker_npRingSize, 1);
            centerTextSize = style.getDimension(R.styleable.NotePicker_npCenterTextSize, 30 * context.getResources().getDisplayMetrics().density);
        } finally {
            style.recycle();
        }

        setOnTouchListener(this);

        ViewConfiguration conf = ViewConfiguration.get(context);
        touchSlop = conf.getScaledTouchSlop();
        tapTimeout = ViewConfiguration.getTapTimeout();

        selecting = false;

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        lastVibrateTime = 0;

        lastValue = -1;

        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        hubPaint.setColor(hubColor);
        hubPaint.setStyle(Paint.Style.FILL);
        hubPaint.setAntiAlias(true);

        ringPaint.setColor(hubColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(centerRingSize);

        tickPaint.setColor(tickColor);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(tickSize);
        tickPaint.setAntiAlias(true);

        labelPaint.setColor(labelColor);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(textSize);
        labelPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        labelPaint.setAntiAlias(true);

        // set() copies every setting of labelPaint, so it must come before the colour, typeface
        // and size overrides that follow.
        selectedLabelPaint.set(labelPaint);
        selectedLabelPaint.setColor(primaryColor);
        selectedLabelPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

        centerLabelPaint.set(labelPaint);
        centerLabelPaint.setColor(centerColor);
        centerLabelPaint.setTextSize(centerTextSize);
    }

    /**
     * onDraw passes centerX as y and hexY as outX, and the reverse. The two swaps cancel, so hexX
     * is still centred on centerX. Changing only one of them mirrors the labels across the
     * diagonal.
     */
    private void computeNotePositions(float s, float y, float x, float[] outX, float[] outY) {
        // the seven coordinates at -1, -cos 30, -1/2, 0, 1/2, cos 30 and 1 times s from the center
        float delta = COS_30 * s;
        // Example: s = 150 gives offsets of 150, 129.9, 75 and 0.
        float half = s / 2f;
        outX[0] = x - s;
        outY[0] = y - s;

        outX[1] = x - delta;
        outY[1] = y - delta;

        outX[2] = x - half;
        outY[2] = y - half;

        outX[3] = x;
        outY[3] = y;

        outX[4] = x + half;
        outY[4] = y + half;

        outX[5] = x + delta;
        outY[5] = y + delta;

        outX[6] = x + s;
        outY[6] = y + s;

    }

    private void drawNoteLabel(Canvas canvas, final int noteIndex, float x, float y){
        final SpanRunLayout label = noteLabels[noteIndex];
        label.draw(canvas, x, y, noteIndex == selectedIndex ? selectedLabelPaint : labelPaint);
    }

    /**
     * Label k sits at angle 30k clockwise from the top. For example, label 1 is at x[4], y[1]: s/2
     * right and cos 30 times s up. Labels 0..11 are always read.
     */
    private void drawNoteLabels(Canvas canvas, float[] y, float[] x) {
        // twelve labels clockwise from the top, 30 degrees apart
        drawNoteLabel(canvas, 0, x[3], y[0]);
        drawNoteLabel(canvas, 1, x[4], y[1]);
        drawNoteLabel(canvas, 2, x[5], y[2]);
        drawNoteLabel(canvas, 3, x[6], y[3]);
        drawNoteLabel(canvas, 4, x[5], y[4]);
        drawNoteLabel(canvas, 5, x[4], y[5]);
        drawNoteLabel(canvas, 6, x[3], y[6]);

        drawNoteLabel(canvas, 7, x[2], y[5]);
        drawNoteLabel(canvas, 8, x[1], y[4]);
        drawNoteLabel(canvas, 9, x[0], y[3]);
        drawNoteLabel(canvas, 10, x[1], y[2]);
        drawNoteLabel(canvas, 11, x[2], y[1]);
    }

    /**
     * notes must hold at least 12 entries, because drawNoteLabels reads labels 0..11 and each
     * entry is given 30 degrees. Positions are recomputed on the next draw.
     */
    private void setNotes(String[] notes) {
        this.noteNames = notes;

        noteLabels = new SpanRunLayout[notes.length];
        for (int i = 0; i < notes.length; i++) {
            CharSequence note = SharpFlatText.applySharpFlatSpans(getContext(), notes[i]);
            noteLabels[i] = new SpanRunLayout(
                    note instanceof Spannable ? (Spannable) note : new SpannableString(note));
        }

        hexX = new float[7];
        hexY = new float[7];

        needsLayout = true;
        hasNotes = true;
        updateCenterLabel();
    }

    /**
     * Rounds an angle in degrees to the nearest multiple of 30, with ties rounding up, and returns
     * the sector 0..11. Examples: 44 → 30 → 1, 45 → 60 → 2, 350 → 360 → 0.
     */
    private int normalizeSector(int angle) {
        // decide which 30 degree section the currently dragged is in
        int sectorMin = (angle / 30) * 30;
        int sectorMax = sectorMin + 30;
        if (angle - sectorMin < sectorMax - angle) {
            angle = sectorMin;
        } else {
            angle = sectorMax;
        }

        // force into positive space
        while (angle < 0) {
            angle += 360;
        }

        // Angles that round to 360 wrap to sector 0.
        angle = angle % 360;
        return angle / 30;
    }

    private void updateCenterLabel() {
        if (noteNames == null) {
            return;
        }
        // selectedIndex starts at 0, and setSelection keeps it below the label count.
        centerLabel.setSpannable(SharpFlatText.noteWithOctave(getContext(), noteNames[selectedIndex], octave));
    }

    /**
     * Converts the point (x,y) into an angle in degrees, clockwise from the top,
     * or -1 if the view is not sized or the point is outside the ring.
     */
    public int pointToAngle(float x, float y, boolean allowOut) {
        if (!sized) {
            return -1;
        }
        // With allowOut, a touch exactly on the centre gives 0/0. The cast of NaN to int is 0, so
        // the result is 270.
        double length = Math.sqrt((y - centerY) * (y - centerY) + (x - centerX) * (x - centerX));

        // Without allowOut, only touches on the ring itself count; the hub and the corners return
        // -1.
        if (!allowOut && (length > outerRadius || length < innerRadius)) {
            return -1;
        }

        // theta is the angle from the horizontal, 0..90. Screen y grows downward, so y < centerY
        // is the upper half. Top gives 0 (or 360 straight above), right 90, bottom 180, left 270.
        // Example: 100 right and 173 up gives theta 59, so 31.
        int theta = (int) (Math.asin(Math.abs(y - centerY) / length) * 180 / Math.PI);
        if (x > centerX && y < centerY) {
            return 90 - theta;
        }
        else if (x > centerX) {
            return 90 + theta;
        }
        else if (y < centerY) {
            return 270 + theta;
        }
        else {
            return 270 - theta;
        }
    }

    public void setNoteNames(String[] notes) {
        setNotes(notes);
        invalidate();
        requestLayout();
    }

    /**
     * Buzzes 5 ms at most once per 125 ms, so a fast drag across sectors doesn't vibrate
     * continuously. Does nothing when no vibrator is returned.
     */
    public void vibrateTick() {
        if (vibrator != null) {
            long time = SystemClock.uptimeMillis();
            if (time - lastVibrateTime >= 125) {
                vibrator.vibrate(5);
                lastVibrateTime = time;
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // hexX and hexY don't exist before setNotes, and the radii don't exist before the first
        // size change.
        if (getWidth() == 0 || !hasNotes) {
            return;
        }

        // Both setNotes and onSizeChanged set needsLayout, so positions follow whichever happened
        // last.
        if(needsLayout) {
            computeNotePositions(noteRadius, centerX, centerY, hexY, hexX);
            needsLayout = false;
        }

        canvas.drawPath(circlePath, fillPaint);

        canvas.drawLines(tickLines, tickPaint);

        // rotation is selectedIndex times 30 degrees. For example, index 0 turns by -90 to point
        // up, and index 3 turns by 0 and stays pointing right.
        canvas.save();
        // the sector path lies along the x axis, so turn it to make sector 0 point up
        canvas.rotate((float) (rotation) * 180 / (float) Math.PI - 90, centerX, centerY);
        canvas.drawPath(sectorPath, ringPaint);
        canvas.restore();

        // draw circle
        canvas.drawCircle(centerX, centerY, hubRadius, hubPaint);

        drawNoteLabels(canvas, hexY, hexX);

        centerLabel.draw(canvas, centerX, centerY, centerLabelPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        // Square: both sides take the smaller offered size, and each keeps its own mode.
        int size = Math.min(widthSpecSize, heightSpecSize);
        super.onMeasure(MeasureSpec.makeMeasureSpec(size, widthSpecMode),
                MeasureSpec.makeMeasureSpec(size, heightSpecMode));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        centerX = w / 2;
        centerY = h / 2;

        // Half the ring stroke is subtracted so the sector outline stays inside the view.
        outerRadius = Math.min(centerX, centerY) - ringPaint.getStrokeWidth() / 2;

        needsLayout = true;
        sized = true;
        // Ratios to outerRadius: inner ring 0.4, hub 1/3 (inside the hole), labels 0.75 (on the
        // ring). Example: a 400 px view with a 2 px stroke gives 199, 79.6, 66.3 and 149.25.
        innerRadius = outerRadius * 0.4f;

        // This redefines the basic outer ring shape
        circlePath.reset();
        // EVEN_ODD makes the inner circle a hole, so only the ring is filled.
        circlePath.setFillType(Path.FillType.EVEN_ODD);
        circlePath.addCircle(centerX, centerY, outerRadius, Path.Direction.CCW);
        circlePath.addCircle(centerX, centerY, innerRadius, Path.Direction.CW);

        // this redefines the selection sector shape, centred on the x axis
        RectF outerBounds = new RectF(centerX - outerRadius, centerY - outerRadius, centerX + outerRadius, centerY + outerRadius);
        RectF innerBounds = new RectF(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius, centerY + innerRadius);

        sectorPath.reset();
        // Outer arc from -15 to +15 degrees, then back along the inner arc, closed into one 30
        // degree ring segment pointing right.
        sectorPath.arcTo(outerBounds, -15, 30);
        sectorPath.arcTo(innerBounds, 15, -30);
        sectorPath.close();

        // update the internal fields
        hubRadius = outerRadius / 3f;
        noteRadius = outerRadius * 0.75f;

        // draw ticks as lines
        for (int i = 0; i < 12; i++) {

            // start 15 degrees offset from normal
            final double angle = ((15 + i * 30) * Math.PI / 180);
            // Ticks at 15, 45, ... degrees fall on sector boundaries, because sectors are centred
            // on multiples of 30.
            float cosVal = (float) Math.cos(angle);
            float sinVal = (float) Math.sin(angle);

            // even (0 = x, 1 = y, 2 = x, 3 = y)
            tickLines[i * 4] = centerX + innerRadius * cosVal;
            tickLines[i * 4 + 1] = centerY + innerRadius * sinVal;
            tickLines[i * 4 + 2] = centerX + outerRadius * cosVal;
            tickLines[i * 4 + 3] = centerY + outerRadius * sinVal;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {

            // DOWN always returns true, so MOVE and UP still arrive even when the press missed the
            // ring.
            case MotionEvent.ACTION_DOWN:
                touchDownX = x;
                touchDownY = y;
                lastValue = -1;
                selecting = false;
                // -1 here makes every later MOVE of this gesture return false and UP select
                // nothing.
                pressedAngle = pointToAngle(x, y, false);
                if (pressedAngle != -1) {
                    vibrateTick();

                    // after tapTimeout ms without a drag, commit the pressed note
                    handler.postDelayed(this::commitPressedNote, tapTimeout);

                    // Stops ancestors from intercepting the rest of this gesture, so a scrolling
                    // parent can't take the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                float yDrift = Math.abs(y - touchDownY);
                float xDrift = Math.abs(x - touchDownX);
                // Once selecting is set, by a drag or by commitPressedNote, every move is tracked,
                // even within touch slop.
                if (selecting || xDrift > touchSlop || yDrift > touchSlop) {
                    if (pressedAngle == -1) {
                        return false;
                    }
                    selecting = true;
                    // removes pending taps if we have started to select or if the drift is large enough
                    handler.removeCallbacksAndMessages(null);
                    // allowOut lets the drag keep steering by angle alone after the finger leaves
                    // the ring.
                    int selection = pointToAngle(x, y, true);
                    if (selection != -1) {
                        // sets temporary preview of selection
                        int newSelection = snapToNote(selection);
                        // The listener fires only when the sector changes.
                        if (newSelection != lastValue) {
                            vibrateTick();
                            lastValue = newSelection;
                            if (listener != null) {
                                listener.onNoteSelected(newSelection);
                            }
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            case MotionEvent.ACTION_UP:
                // A release before tapTimeout cancels the pending commit and selects here instead.
                handler.removeCallbacksAndMessages(null);
                int selection;
                if (pressedAngle != -1) {
                    // Before any drag or commit, the release must land on the ring; after one, any
                    // position counts. Unlike MOVE, the listener fires even if the sector is
                    // unchanged.
                    selection = pointToAngle(x, y, selecting);
                    if (selection != -1) {
                        selection = snapToNote(selection);
                        if (listener != null) {
                            listener.onNoteSelected(selection);
                        }
                    }
                }
                selecting = false;
                return true;
            // Other actions, including cancel, return false.
            default:
        }

        return false;
    }

    /**
     * Runs tapTimeout ms after a press on the ring that wasn't dragged. Setting selecting makes
     * later moves track the finger and the release count anywhere.
     */
    private void commitPressedNote() {
        selecting = true;
        // place the temporary selection (the mouse down index) into a submitted temporary selection
        int newSelection = snapToNote(pressedAngle);
        lastValue = newSelection;
        if (listener != null) {
            listener.onNoteSelected(newSelection);
        }
    }

    /**
     * -1 passes through. Otherwise the angle becomes a sector, which is selected and redrawn.
     */
    private int snapToNote(int selection) {
        if (selection == -1) {
            return -1;
        }
        selection = normalizeSector(selection);
        setSelection(selection);
        invalidate();
        return selection;
    }

    /**
     * Changes only the centre label, not the selection.
     */
    public void setCurrentOctave(int octave) {
        this.octave = octave;
        updateCenterLabel();
        invalidate();
    }

    public void setOnValueSelectedListener(NoteSelectedListener listener) {
        this.listener = listener;
    }

    // whether the note label positions need to be recomputed before drawing
    private boolean needsLayout;

    /**
     * Wraps any index into 0..count-1 (for example -1 → 11 with 12 labels) and turns the sector to
     * index times 30 degrees. Ignored before notes are set.
     */
    void setSelection(int index) {
        if (noteLabels == null) {
            return;
        }
        while (index < 0) {
            index += noteLabels.length;
        }
        this.selectedIndex = index % noteLabels.length;
        this.rotation = (this.selectedIndex * 30 * Math.PI / 180);
        updateCenterLabel();
    }
}
