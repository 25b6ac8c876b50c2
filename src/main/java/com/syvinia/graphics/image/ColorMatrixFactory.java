package com.syvinia.graphics.image;

import android.graphics.ColorMatrix;

/**
 * Colour matrices for the filters and the brightness/contrast/saturation sliders. Each call
 * returns a new matrix, so callers may postConcat onto it.
 */
public class ColorMatrixFactory {

  public static ColorMatrix sepia() {
    return new ColorMatrix(new float[] {
        0.393f, 0.769f, 0.189f, 0, 0,
        0.349f, 0.686f, 0.168f, 0, 0,
        0.272f, 0.534f, 0.131f, 0, 0,
        0, 0, 0, 1, 0 });
  }

  public static ColorMatrix grayscale() {
    ColorMatrix m = new ColorMatrix();
    m.setSaturation(0f);
    return m;
  }

  /** Blue up, red down. */
  public static ColorMatrix cool() {
    ColorMatrix m = new ColorMatrix();
    m.setScale(0.85f, 1f, 1.2f, 1f);
    return m;
  }

  /** A rose colour cast. */
  public static ColorMatrix tint() {
    return new ColorMatrix(new float[] {
        1, 0, 0, 0, 25,
        0, 0.95f, 0, 0, 0,
        0, 0, 1, 0, 15,
        0, 0, 0, 1, 0 });
  }

  /** Red and yellow up, blue down. */
  public static ColorMatrix warm() {
    ColorMatrix m = new ColorMatrix();
    m.setScale(1.15f, 1.05f, 0.85f, 1f);
    return m;
  }

  public static ColorMatrix contrast() {
    return scaleAroundGrey(1.3f);
  }

  /** Half saturation, yellowed, with lifted blacks. */
  public static ColorMatrix vintage() {
    ColorMatrix m = new ColorMatrix();
    m.setSaturation(0.5f);
    m.postConcat(new ColorMatrix(new float[] {
        0.9f, 0, 0, 0, 30,
        0, 0.85f, 0, 0, 25,
        0, 0, 0.7f, 0, 15,
        0, 0, 0, 1, 0 }));
    return m;
  }

  /** Same scale as createSaturation: 0 leaves the colours as they are. */
  public static ColorMatrix saturate(int value) {
    return createSaturation(value);
  }

  /** Scales R, G and B by brightness (1 = unchanged). */
  public static ColorMatrix createBrightness(float brightness) {
    ColorMatrix m = new ColorMatrix();
    m.setScale(brightness, brightness, brightness, 1f);
    return m;
  }

  /** contrast in -125..+75, 0 = unchanged. */
  public static ColorMatrix createContrast(int contrast) {
    return scaleAroundGrey(1f + contrast / 125f);
  }

  /** saturation in -125..+75, 0 = unchanged, -125 = grey. */
  public static ColorMatrix createSaturation(int saturation) {
    ColorMatrix m = new ColorMatrix();
    m.setSaturation(1f + saturation / 125f);
    return m;
  }

  private static ColorMatrix scaleAroundGrey(float s) {
    float t = (1f - s) * 128f;
    return new ColorMatrix(new float[] {
        s, 0, 0, 0, t,
        0, s, 0, 0, t,
        0, 0, s, 0, t,
        0, 0, 0, 1, 0 });
  }

}
