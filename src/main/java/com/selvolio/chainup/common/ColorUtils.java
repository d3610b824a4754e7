/*
 * Returns a copy of a color with its red, green and blue channels kept and its alpha replaced by 0
 * to 255.
 */
package com.selvolio.chainup.common;

import android.graphics.Color;

public class ColorUtils {
  public static int withAlpha(int color, int alpha) {
    if (alpha < 0 || alpha > 255) {
      throw new IllegalArgumentException("The alpha should be 0 - 255.");
    }

    int red = Color.red(color);
    int green = Color.green(color);
    int blue = Color.blue(color);
    return Color.argb(alpha, red, green, blue);
  }
}
