/*
 * Produces the in-between color for a color animation by splitting both packed ints into channels,
 * mixing them by fraction and repacking them. Alpha is mixed directly, while red, green and blue
 * are raised to 2.2 before mixing and to 1/2.2 after.
 */
package ui.motion;

import android.animation.TypeEvaluator;

// Blends two ARGB colors; the RGB channels are interpolated in linear (gamma 2.2) space.
public final class ArgbEvaluator implements TypeEvaluator {
   public static final ArgbEvaluator instance = new ArgbEvaluator();

   @Override
   public final Object evaluate(float fraction, Object startValue, Object endValue) {
      int startColor = (Integer)startValue;
      int endColor = (Integer)endValue;
      float startAlpha = (startColor >> 24 & 255) / 255.0F;
      float startRed = (float)Math.pow((startColor >> 16 & 255) / 255.0F, 2.2D);
      float startGreen = (float)Math.pow((startColor >> 8 & 255) / 255.0F, 2.2D);
      float startBlue = (float)Math.pow((startColor & 255) / 255.0F, 2.2D);
      float endRed = (float)Math.pow((endColor >> 16 & 255) / 255.0F, 2.2D);
      float endGreen = (float)Math.pow((endColor >> 8 & 255) / 255.0F, 2.2D);
      float endBlue = (float)Math.pow((endColor & 255) / 255.0F, 2.2D);
      // Mixing in linear space keeps midpoints bright: for black to white at fraction 0.5, the
      // linear red is 0.5, 0.5^(1/2.2) ≈ 0.73, and times 255 that gives about 186 rather than 128.
      float red = (float)Math.pow((endRed - startRed) * fraction + startRed, 0.45454545454545453D) * 255.0F;
      float green = (float)Math.pow((endGreen - startGreen) * fraction + startGreen, 0.45454545454545453D) * 255.0F;
      float blue = (float)Math.pow((endBlue - startBlue) * fraction + startBlue, 0.45454545454545453D) * 255.0F;
      // Alpha is mixed in plain 0..1 units, rounded and moved to the top byte; while fraction
      // stays within 0 to 1, each channel fits its own byte, so the OR below joins them without
      // overlap.
      int alpha = Math.round((((endColor >> 24 & 255) / 255.0F - startAlpha) * fraction + startAlpha) * 255.0F) << 24;
      return Math.round(red) << 16 | alpha | Math.round(green) << 8 | Math.round(blue);
   }
}
