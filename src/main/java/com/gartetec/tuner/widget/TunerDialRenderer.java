/*
 * Draws a tuning dial on a canvas: a scale arc with cents ticks and labels, a wedge-shaped needle
 * turned to the current cents value, a small arc at the needle's base, and the note and detail
 * text in a rounded box below the scale. resize must run before draw, because it sets the center,
 * radii and needle path that every drawing step reads. setNote and setRange pass values to the
 * meter model, and draw reads the scale and needle values from meterState after calling copyState
 * on that model. The text layouts are built lazily in draw and dropped whenever the text or the
 * size changes.
 */
package com.gartetec.tuner.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import com.gartetec.tuner.R;
import app.theme.ColorUtils;
import tuner.TuningDirection;

@SuppressWarnings("WeakerAccess")
class TunerDialRenderer implements RenderTextureView.Renderer {
    private final float textGap;
    private final TextPaint textPaint;
    private final Paint backgroundPaint;
    private final float arcInset;
    /**
     * Dial angles are in degrees, where 90 points straight up from the center, smaller angles lean
     * left and larger ones lean right; startAngle is the left end of the scale.
     */
    private final double startAngle;
    private final double endAngle;
    private final double sweepAngle;
    /**
     * Share of labelOffset that the zero tick reaches inward of arcRadius; the rest of labelOffset
     * extends it outward.
     */
    private final float labelFraction;
    private final float labelOffset;
    private final float majorTickLength;
    private final float minorTickLength;
    private final float density;
    private final Paint outOfTunePaint;
    private final Paint inTunePaint;
    private final Paint arcStrokePaint;
    private final Paint tickPaint;
    private final Paint labelPaint;
    private final Paint centerTickPaint;
    private final RectF arcBounds = new RectF();
    private final VUMeterModel meterModel = new VUMeterModel();
    private final SlideAnimation meterState = new SlideAnimation();
    private float centerX;
    private float centerY;
    /**
     * Built in resize along +y from the origin; draw translates and rotates the canvas to aim it.
     */
    private Path needlePath;
    /**
     * Radius at which tick labels are drawn, the outermost ring of the dial.
     */
    private float scaleRadius;
    private float arcRadius;
    /**
     * Radius of the arc at the needle's base, truncated to whole pixels.
     */
    private int needleRadius;
    /**
     * Dial-angle span of the base arc: 0 to 180 (a full half circle) unless the view's bottom edge
     * clips the needle.
     */
    private double arcStartAngle;
    private double arcEndAngle;
    /**
     * Cached for the current text and width; null tells draw to rebuild it.
     */
    private Layout noteLayout;
    private Layout detailLayout;
    private Spanned noteText;
    private Spanned detailText;

    @SuppressWarnings("ResourceType")
    @SuppressLint("DrawAllocation")
    TunerDialRenderer(Context context, AttributeSet attrs, int defStyleAttr) {

        // The TypedArray must be recycled once read, which the finally block below does even if a
        // lookup throws.
        final TypedArray styledAttributes = context.getTheme()
                                                   .obtainStyledAttributes(attrs,
                                                                           R.styleable.TunerDialView,
                                                                           defStyleAttr,
                                                                           R.style.TunerDial);

        final Resources res = context.getResources();

        final int defColorInTune = res.getColor(R.color.material_dark_primary);

        final DisplayMetrics displayMetrics = res.getDisplayMetrics();
        density = displayMetrics.density;

        int textColor;
        float textSize;
        int tickColor;
        int centerTickColor;
        int outOfTuneColor;
        int arcColor;
        try {
            // Each default applies only when neither the XML nor R.style.TunerDial sets the
            // attribute.
            textSize = styledAttributes.getDimension(R.styleable.TunerDialView_labelTextSize, 11f * density);
            minorTickLength = styledAttributes.getDimension(R.styleable.TunerDialView_minorTickLength, 8f * density);
            majorTickLength = styledAttributes.getDimension(R.styleable.TunerDialView_majorTickLength, 12f * density);
            labelOffset = styledAttributes.getDimension(R.styleable.TunerDialView_labelOffset, 24f * density);
            centerTickColor = styledAttributes.getColor(R.styleable.TunerDialView_centerTickColor, Color.RED);
            labelFraction = styledAttributes.getFloat(R.styleable.TunerDialView_labelFraction, 45f);
            sweepAngle = styledAttributes.getFloat(R.styleable.TunerDialView_sweepAngle, 45f);
            // Example: a sweep of 45 gives 67.5 to 112.5, centered on 90, so the scale is
            // symmetric about straight up.
            startAngle = 90f - sweepAngle / 2f;
            endAngle = 90f + sweepAngle / 2f;

            tickColor = styledAttributes.getColor(R.styleable.TunerDialView_tickColor, 0xFF5B5B5B);
            outOfTuneColor = styledAttributes.getColor(R.styleable.TunerDialView_outOfTuneColor, 0xFF009688);
            textColor = styledAttributes.getColor(R.styleable.TunerDialView_labelColor, 0xA0000000);
            arcColor = styledAttributes.getColor(R.styleable.TunerDialView_arcColor, 0xFFB2B2B2);
        } finally {
            styledAttributes.recycle();
        }

        arcInset = 5f * density;

        outOfTunePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outOfTunePaint.setColor(outOfTuneColor);
        outOfTunePaint.setStyle(Paint.Style.FILL);

        inTunePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Copies anti-aliasing and fill style first, so only the color differs from the
        // out-of-tune paint.
        inTunePaint.set(outOfTunePaint);
        inTunePaint.setColor(defColorInTune);

        arcStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcStrokePaint.setAntiAlias(true);
        arcStrokePaint.setStyle(Paint.Style.STROKE);
        arcStrokePaint.setColor(arcColor);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(textColor);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(textSize);

        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setColor(tickColor);

        centerTickPaint = new Paint();
        // The copy is taken before any stroke width is set, so both widths are set explicitly
        // below.
        centerTickPaint.set(tickPaint);
        centerTickPaint.setColor(centerTickColor);

        arcStrokePaint.setStrokeWidth(2.7f * density);
        tickPaint.setStrokeWidth(2f * density);
        centerTickPaint.setStrokeWidth(2f * density);

        int alpha = 0x40 << 24;
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final int windowBackground = ColorUtils.resolveColorOrDefault(context,
                                                                      android.R.attr.windowBackground,
                                                                      0x80000000);
        // Subtracting 0x40 << 24 lowers the alpha byte by 0x40, e.g. 0xFF... becomes 0xBF... and
        // the 0x80000000 default becomes 0x40000000.
        backgroundPaint.setColor(windowBackground - alpha);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        final TypedValue value = new TypedValue();
        // If the theme has no medium text appearance, textPaint keeps its default size and color.
        if (context.getTheme().resolveAttribute(android.R.attr.textAppearanceMedium, value, true)) {
            final TextAppearanceSpan textSpan = new TextAppearanceSpan(context, value.resourceId);

            textSpan.updateDrawState(textPaint);
        }
        textGap = 24f * density;
    }

    @SuppressWarnings("SameParameterValue")
    private void drawTick(double angle,
                          float innerRadius,
                          float outerRadius,
                          Canvas canvas,
                          Paint paint,
                          String label) {
        final double radian = angle * Math.PI / 180f;

        final double cos = Math.cos(radian);
        final double sin = Math.sin(radian);

        // Points lie at (-cos, -sin) times the radius from the center, so angle 90 is straight up
        // and angle 0 is to the left.
        canvas.drawLine(centerX - (float) (innerRadius * cos),
                        centerY - (float) (innerRadius * sin),
                        centerX - (float) (outerRadius * cos),
                        centerY - (float) (outerRadius * sin),
                        paint);
        if (label != null) {
            // labelPaint centers the text horizontally, and its baseline sits on the scaleRadius
            // ring.
            canvas.drawText(label,
                            centerX - (float) (scaleRadius * cos),
                            centerY - (float) (scaleRadius * sin),
                            labelPaint);
        }
    }

    private void drawArc(double arcStartAngle,
                         double arcEndAngle,
                         float radius,
                         Canvas canvas,
                         Paint paint) {
        // Move by 180 for unit circle angle
        arcBounds.left = centerX - radius;
        arcBounds.top = centerY - radius;
        arcBounds.right = centerX + radius;
        arcBounds.bottom = centerY + radius;
        // Canvas measures angles clockwise from +x with y pointing down; dial angle a points along
        // (-cos a, -sin a), which is Canvas angle a + 180, so subtracting 180 gives the same
        // direction.
        canvas.drawArc(arcBounds,
                       (float) arcStartAngle - 180f,
                       (float) (arcEndAngle - arcStartAngle),
                       false,
                       paint);
    }

    private void drawScaleArc(float radius, Canvas canvas, Paint paint) {
        drawArc(startAngle, endAngle, radius, canvas, paint);
    }

    private void drawTicks(Canvas canvas,
                           float minCents,
                           float range,
                           int majorTickStep,
                           int minorTickStep) {
        drawScaleArc(arcRadius, canvas, tickPaint);

        // Steps through every whole cent in range. Both step values must be nonzero or the modulo
        // throws. Example: minCents -50, range 100, major 10, minor 2 draws labelled ticks at -50,
        // -40 and so on, and short ticks at other even values.
        for (int tick = (int) minCents; tick <= minCents + range; ++tick) {
            // Zero is checked first, so it always gets the longer center tick, drawn in its own
            // color and reaching both inward and outward, even though it is also a multiple of
            // each step.
            if (tick == 0) {
                drawTick(angleForValue(tick, minCents, range),
                         arcRadius - labelOffset * labelFraction,
                         arcRadius + labelOffset * (1f - labelFraction),
                         canvas,
                         centerTickPaint,
                         String.valueOf(tick));
            } else if (tick % majorTickStep == 0) {
                // Java's remainder keeps the sign, so negative multiples like -20 also match here.
                drawTick(angleForValue(tick, minCents, range),
                         arcRadius,
                         arcRadius + majorTickLength,
                         canvas,
                         tickPaint,
                         String.valueOf(tick));
            } else if (tick % minorTickStep == 0) {
                drawTick(angleForValue(tick, minCents, range),
                         arcRadius,
                         arcRadius + minorTickLength,
                         canvas,
                         tickPaint,
                         null);
            }
        }
    }

    /**
     * Maps a value linearly onto the sweep, clamped to its ends. Example: min -50, range 100,
     * sweep 45: value 0 gives 90, and value 80 clamps to 112.5.
     */
    private double angleForValue(double value, float minValue, float range) {
        return startAngle + (endAngle - startAngle) * Math.min(1,
                                                               Math.max(0, (value - minValue) / range));
    }

    @Override
    public void draw(Canvas canvas) {

        meterModel.copyState(meterState);

        // Draw markings
        drawTicks(canvas,
                  meterState.minCents,
                  meterState.range,
                  meterState.majorTickStep,
                  meterState.minorTickStep);

        // draw the needle
        canvas.save();

        // Moves the origin to the dial center so the needle path, built around the origin, pivots
        // there.
        canvas.translate(centerX, centerY);

        final double tickAngle = angleForValue(meterState.cents,
                                               meterState.minCents,
                                               meterState.range);
        // The +90 lines the path's +y axis up with the dial angle. Example: tickAngle 90 rotates
        // by 180, so the tip at (0, arcRadius) lands straight above the center.
        canvas.rotate((float) (tickAngle + 90.0));

        // Any direction other than inTune uses the out-of-tune color.
        final Paint needlePaint = (meterState.direction == TuningDirection.inTune) ? inTunePaint :
                                  outOfTunePaint;
        canvas.drawPath(needlePath, needlePaint);

        canvas.restore();

        drawArc(arcStartAngle, arcEndAngle, needleRadius, canvas, arcStrokePaint);

        Layout nextNoteLayout = noteLayout;

        // Built only for non-empty text, with width twice centerX so lines center across the view.
        if (nextNoteLayout == null && noteText != null && noteText.length() > 0) {
            nextNoteLayout = noteLayout = new DynamicLayout(noteText,
                                                            textPaint,
                                                            (int) (centerX * 2f),
                                                            Layout.Alignment.ALIGN_CENTER,
                                                            1f,
                                                            0f,
                                                            false);
        }

        Layout nextDetailLayout = detailLayout;
        if (nextDetailLayout == null && detailText != null && detailText.length() > 0) {
            nextDetailLayout = detailLayout = new DynamicLayout(detailText,
                                                                textPaint,
                                                                (int) (centerX * 2f),
                                                                Layout.Alignment.ALIGN_CENTER,
                                                                1f,
                                                                0f,
                                                                false);
        }

        // The text box is drawn only when both layouts exist; if either text is null or empty, no
        // text is shown.
        if (nextDetailLayout != null && nextNoteLayout != null) {
            final float left = Math.min(nextNoteLayout.getLineLeft(0),
                                        nextDetailLayout.getLineLeft(0));

            final float right = Math.max(nextNoteLayout.getLineRight(0),
                                         nextDetailLayout.getLineRight(0));

            // Starts textGap below the point at the zero tick's inner radius straight above the
            // center.
            final float textTop = getTextTop() + textGap;

            // Spans the widest first line of the two layouts and their combined height, so the box
            // covers both blocks.
            final RectF rect = new RectF(left, textTop,
                                         right,
                                         textTop + nextNoteLayout.getHeight() +
                                         nextDetailLayout.getHeight());
            canvas.drawRoundRect(rect, 16f, 16f, backgroundPaint);
            canvas.translate(0f, textTop);
            // The detail text is drawn first, on top, and the note follows directly below it.
            nextDetailLayout.draw(canvas);
            canvas.translate(0f, nextDetailLayout.getHeight());
            nextNoteLayout.draw(canvas);
        }
    }

    @Override
    public void resize(int width, int height) {
        // Integer division, so an odd width drops the half pixel.
        centerX = width / 2;

        final Rect bounds = new Rect();

        // Half the width of the widest expected label, used to keep end labels inside the view.
        labelPaint.getTextBounds("-10000", 0, 6, bounds);
        final float halfWidth = (bounds.right - bounds.left) / 2f;

        // The label at startAngle sits scaleRadius times cos(startAngle) left of center; solving
        // for that offset equal to centerX minus half a label keeps it on screen. Example:
        // startAngle 67.5 has cosine about 0.383.
        scaleRadius = (float) ((centerX - halfWidth) / Math.cos(startAngle * Math.PI / 180f));

        labelPaint.getTextBounds("12345667890", 0, 10, bounds);
        // Measures digit height over the first ten characters, so the top label clears the view's
        // top edge by that height plus 2 pixels.
        centerY = bounds.bottom - bounds.top + 2f + scaleRadius;

        // If the dial fits, the center moves down by half the spare height. Example: height 400,
        // centerY 300 gives 350.
        if (centerY < height) {
            centerY += (height - centerY) / 2f;
        }

        // Ticks run outward from arcRadius, so the longest one ends arcInset short of the labels.
        arcRadius = scaleRadius - arcInset - majorTickLength;

        final float needlePlatformWidth = arcRadius * 0.125f;
        final double theta = (sweepAngle * Math.PI / 180f) / 2f;

        // leftX/leftY and rightX/rightY are two points that define a line; slope is that line's
        // slope and is used only when the center lies below the view.
        final double leftX = Math.cos(theta) * needlePlatformWidth / 2f;
        final double leftY = -Math.sin(theta) * needlePlatformWidth / 2f;

        final double rightX = arcRadius * Math.sin(theta);
        final double rightY = arcRadius * Math.cos(theta);

        final double slope = (rightY - leftY) / (rightX - leftX);

        if (centerY > height) {
            // Find shortest needle length that cuts off rightish pointed part of needle
            // where the line above intersects with the bottom of the view
            final double cutoff = centerY - height;
            // Solves that line for y equal to cutoff, the distance from the center down to the
            // view's bottom edge.
            final double bx = (cutoff - leftY) / slope + leftX;
            needleRadius = (int) Math.sqrt(bx * bx + cutoff * cutoff);

            // Dial angles where the base arc meets the bottom edge, mirrored about 90 so the arc
            // is symmetric.
            arcStartAngle = Math.atan2(cutoff, bx) * 180d / Math.PI;
            arcEndAngle = 180d - arcStartAngle;
        } else {
            needleRadius = (int) (30f * density);
            arcStartAngle = 0d;
            arcEndAngle = 180d;
        }

        // Build the needle path vertically aligned at x = 0
        needlePath = new Path();
        needlePath.setFillType(Path.FillType.EVEN_ODD);

        // Half-angle of the base arc, from half the platform width scaled by (arcRadius -
        // needleRadius) / arcRadius against needleRadius.
        final float angle = (float) (Math.atan2((arcRadius - needleRadius) /
                                                arcRadius *
                                                needlePlatformWidth /
                                                2f,
                                                needleRadius) * 180.0 /
                                     Math.PI);

        // The tip sits at arcRadius on +y; arcTo adds a line from the tip to the arc around 90
        // (the +y direction), and close returns to the tip, forming a wedge.
        needlePath.moveTo(0f, arcRadius);
        needlePath.arcTo(new RectF(-needleRadius, -needleRadius, needleRadius, needleRadius),
                         90f - angle,
                         angle * 2f);
        needlePath.close();

        // Forces draw to rebuild the layouts for the new width.
        noteLayout = detailLayout = null;
    }

    int getTextTop() {
        // Y of the zero tick's inner end if that tick pointed straight up.
        return (int) (centerY - (arcRadius - labelOffset * labelFraction));
    }

    public void setNote(double cents,
                        TuningDirection direction,
                        Spanned note,
                        Spanned details) {
        // Both layouts are cleared so the next draw lays out the new text.
        meterModel.updateTarget(cents, direction);
        detailText = details;
        detailLayout = null;
        noteText = note;
        noteLayout = null;
    }

    public void setRange(float range) {
        // Only forwards the new range to the meter model; draw picks up the range from meterState.
        meterModel.animateRange(range);
    }
}
