/*
 * Paints soft shadows onto a canvas under a given matrix: a vertical linear gradient for a
 * rectangle edge, and a radial gradient for a pie-shaped arc. One shadow color yields three alpha
 * levels, strong, medium and faint, which both gradients use as stops. Both draw methods change
 * the RectF they are given. The gradient color and position arrays are static, so they are shared
 * by every instance and refilled before each draw.
 */
package ui.shadow;

import androidx.core.graphics.ColorUtils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

/** Draws gradient shadows for rectangles and arcs. */
public class ShadowRenderer {

    private static final float[] linearPositions = new float[] {0f, .5f, 1f};
    private static final int[] linearColors = new int[3];
    /**
     * Stops 1 and 2 are rewritten for each arc from the elevation; stops 0 and 3 stay at the
     * center and the rim.
     */
    private static final float[] radialPositions = new float[] {0f, 0f, .5f, 1f};
    private static final int[] radialColors = new int[4];
    private final Path path = new Path();
    private final Paint clipPaint = new Paint();
    private final Paint solidPaint = new Paint();
    private final Paint radialPaint;
    private final Paint linearPaint;
    private int strongColor, mediumColor, faintColor;

    public ShadowRenderer() {
        this(0xFF000000);
    }

    public ShadowRenderer(int shadowColor) {
        setShadowColor(shadowColor);

        clipPaint.setColor(Color.TRANSPARENT);

        radialPaint = new Paint(Paint.DITHER_FLAG);
        radialPaint.setStyle(Paint.Style.FILL);
        // The copy constructor carries over the dither flag and fill style.
        linearPaint = new Paint(radialPaint);
    }

    public void setShadowColor(int shadowColor) {
        // An alpha of 68 out of 255 is about 27% opacity and 20 is about 8%; the faint level is
        // fully transparent.
        strongColor = ColorUtils.setAlphaComponent(shadowColor, 68);
        mediumColor = ColorUtils.setAlphaComponent(shadowColor, 20);
        faintColor = ColorUtils.setAlphaComponent(shadowColor, 0);
        solidPaint.setColor(strongColor);
    }

    public void drawRectShadow(Canvas canvas, Matrix matrix, RectF rect, int elevation) {
        // Grows the caller's rect upward by the elevation: top 10, bottom 20 and elevation 4 end
        // as top 6, bottom 20.
        rect.bottom += elevation;
        rect.offset(0, -elevation);
        linearColors[0] = faintColor;
        linearColors[1] = mediumColor;
        linearColors[2] = strongColor;
        // Faint at the top, medium halfway down, strong at the bottom edge.
        linearPaint.setShader(
                new LinearGradient(
                        rect.left,
                        rect.top,
                        rect.left,
                        rect.bottom,
                        linearColors,
                        linearPositions,
                        Shader.TileMode.CLAMP));
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(rect, linearPaint);
        canvas.restore();
    }

    public void drawArcShadow(Canvas canvas, Matrix matrix, RectF curvedRect, int elevation, float startAngle, float sweepAngle) {
        Path clipPath = path;
        // A negative sweep draws the outset variant: no clip, the rect left as passed, and shading
        // darkest at the rim.
        boolean outset = sweepAngle < 0;
        if (outset) {
            radialColors[0] = 0;
            radialColors[1] = faintColor;
            radialColors[2] = mediumColor;
            radialColors[3] = strongColor;
        } else {
            // Builds the pie wedge of the original arc before the rect is grown, so the clip
            // covers only the shape itself.
            clipPath.rewind();
            clipPath.moveTo(curvedRect.centerX(), curvedRect.centerY());
            clipPath.arcTo(curvedRect, startAngle, sweepAngle);
            clipPath.close();

            // Grows the caller's rect by the elevation on every side. The colors then fade outward
            // from strong at the original edge.
            curvedRect.inset(-elevation, -elevation);
            radialColors[0] = 0;
            radialColors[1] = strongColor;
            radialColors[2] = mediumColor;
            radialColors[3] = faintColor;
        }
        float radius = curvedRect.width() / 2f;
        // Guards the division below and keeps a zero or negative radius out of the gradient.
        if (radius <= 0) return;
        // In the inset case p0 is the original edge as a fraction of the radius, and p1 lies
        // halfway to the rim. Example: original width 80 and elevation 10 give radius 50, p0 0.8
        // and p1 0.9.
        float p0 = 1f - elevation / radius;
        float p1 = p0 + (1f - p0) / 2;

        radialPositions[1] = p0;
        radialPositions[2] = p1;

        RadialGradient gradient =
                new RadialGradient(
                        curvedRect.centerX(),
                        curvedRect.centerY(),
                        radius,
                        radialColors,
                        radialPositions,
                        Shader.TileMode.CLAMP);
        radialPaint.setShader(gradient);
        canvas.save();
        canvas.concat(matrix);
        // The radius comes from the width alone. This vertical scale by height over width applies
        // to the clip and the arc drawn after it.
        canvas.scale(1, curvedRect.height() / curvedRect.width());
        if (!outset) {
            // Excludes the wedge, so only the ring outside the original arc is shaded.
            canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
            canvas.drawPath(clipPath, clipPaint);
        }
        canvas.drawArc(curvedRect, startAngle, sweepAngle, true, radialPaint);
        canvas.restore();
    }

    /**
     * A shared instance whose color is reset by every setShadowColor call.
     */
    public Paint getSolidPaint() {
        return solidPaint;
    }
}
