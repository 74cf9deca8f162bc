/*
 * Tints surface-colored backgrounds according to elevation. Its settings come either from theme
 * attributes or from direct arguments. applyOverlay acts only when the overlay is enabled and the
 * color is the surface color; it then calls blendOverlay, which uses overlayFraction to mix in the
 * overlay color and a faint accent, keeping the caller's original alpha.
 */
package app.overlay;

import static androidx.core.graphics.ColorUtils.setAlphaComponent;

import android.content.Context;
import android.graphics.Color;

import app.theme.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.resources.MaterialAttributes;

public class ElevationOverlay {
   /**
    * Math.round(5.1) gives 5, the alpha out of 255 used for the accent layer.
    */
   private static final int accentAlpha = (int)Math.round(5.1000000000000005D);
   private final boolean enabled;
   private final int overlayColor;
   private final int accentColor;
   private final int surfaceColor;
   private final float density;

   public ElevationOverlay(Context context) {
      // If a theme attribute is missing, the overlay falls back to disabled and the colors to 0;
      // density is read from the display metrics.
      this(MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false),
              ColorUtils.resolveColorOrDefault(context, R.attr.elevationOverlayColor, 0),
              ColorUtils.resolveColorOrDefault(context, R.attr.elevationOverlayAccentColor, 0),
              ColorUtils.resolveColorOrDefault(context, R.attr.colorSurface, 0),
              context.getResources().getDisplayMetrics().density);
   }

   public ElevationOverlay(boolean enabled, int overlayColor, int accentColor, int surfaceColor, float density) {
      this.enabled = enabled;
      this.overlayColor = overlayColor;
      this.accentColor = accentColor;
      this.surfaceColor = surfaceColor;
      this.density = density;
   }

   // True when the color, made fully opaque, equals the surface color.
   private boolean isSurfaceColor(int color) {
      return setAlphaComponent(color, 255) == this.surfaceColor;
   }

   // Logarithmic overlay strength for the given elevation, capped at 1.
   public float overlayFraction(float elevation) {
      // Example with density 2 and elevation 8: log1p(4) is about 1.609, times 4.5 gives 7.24,
      // plus 2 gives 9.24, divided by 100 gives 0.0924. A density or elevation of zero or below
      // yields 0.
      return this.density <= 0.0F || elevation <= 0.0F ? 0.0F : Math.min(((float)Math.log1p(elevation / this.density) * 4.5F + 2.0F) / 100.0F, 1.0F);
   }

   public int blendOverlay(int color, float elevation) {
      elevation = this.overlayFraction(elevation);
      int alpha = Color.alpha(color);
      // The mix is done on an opaque copy of the color; the original alpha saved above is put back
      // at the end.
      int blended = setAlphaComponent(color, 255);
      blended = ColorUtils.overlayWithAlpha(blended, this.overlayColor, elevation);
      color = blended;
      // With a zero fraction, or an accent color of 0, the accent layer is skipped.
      if (elevation > 0.0F) {
         if (this.accentColor != 0) {
            color = ColorUtils.compositeColors(blended, setAlphaComponent(this.accentColor, accentAlpha));
         }
      }

      return setAlphaComponent(color, alpha);
   }

   public int applyOverlay(int color, float elevation) {
      // Any other color is returned unchanged, and so is every color while the overlay is
      // disabled.
      return this.enabled && this.isSurfaceColor(color) ? this.blendOverlay(color, elevation) : color;
   }

   public boolean isEnabled() {
      return this.enabled;
   }
}
