package com.syvinia.imaging.graphics;

import android.graphics.ColorMatrix;

/**
 * Lettered colour presets for the effects, and 3x3 kernels (row by row) for
 * ConvolutionFilter.convolve.
 */
public class ColorPresets {

  /** Sharpen: sums to 4, used with intensity 4. */
  public static final float[] sharpenKernel = { -1, -1, -1, -1, 12, -1, -1, -1, -1 };
  /** Engrave: sums to 0, the offset gives the base grey. */
  public static final float[] engraveKernel = { -2, 0, 0, 0, 1, 0, 0, 0, 1 };
  /** Emboss: sums to 0, the offset gives the base grey. */
  public static final float[] embossKernel = { -1, -1, 0, -1, 0, 1, 0, 1, 1 };

  private static ColorMatrix scale(float r, float g, float b, float lift) {
    return new ColorMatrix(new float[] {
        r, 0, 0, 0, lift,
        0, g, 0, 0, lift,
        0, 0, b, 0, lift,
        0, 0, 0, 1, 0 });
  }

  /** Brighter and slightly warm, to make up for the multiplied texture. */
  public static ColorMatrix matrixA() {
    return scale(1.2f, 1.15f, 1.05f, 10);
  }

  /** Cool and lifted. */
  public static ColorMatrix matrixB() {
    return scale(0.95f, 1.05f, 1.2f, 15);
  }

  /** Faded: less saturation, lifted blacks. */
  public static ColorMatrix matrixC() {
    ColorMatrix m = new ColorMatrix();
    m.setSaturation(0.6f);
    m.postConcat(scale(0.9f, 0.9f, 0.9f, 30));
    return m;
  }

  /** Golden. */
  public static ColorMatrix matrixD() {
    return scale(1.1f, 1.0f, 0.8f, 0);
  }

  /** Soft violet. */
  public static ColorMatrix matrixE() {
    return scale(1.05f, 0.95f, 1.1f, 5);
  }

  /** Sunny: bright and warm. */
  public static ColorMatrix matrixF() {
    return scale(1.2f, 1.1f, 0.9f, 10);
  }

}
