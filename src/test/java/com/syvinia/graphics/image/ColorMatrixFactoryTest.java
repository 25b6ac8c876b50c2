/*
 * Checks ColorMatrixFactory's slider matrices and presets by applying each one to sample colours
 * with apply, which repeats Android's 4 by 5 colour-matrix arithmetic for an opaque pixel. Each
 * slider at its neutral value must give the identity matrix, and each slider or preset must push
 * the channels the expected way.
 */
package com.syvinia.graphics.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.ColorMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the app class is not needed here
public class ColorMatrixFactoryTest {

  /** Applies m to an opaque colour, returning clamped r, g, b. */
  private static int[] apply(ColorMatrix m, int r, int g, int b) {
    float[] a = m.getArray();
    int[] out = new int[3];
    for (int row = 0; row < 3; row++) {
      // The matrix is row-major, 5 floats per row: an output channel is the weighted sum of r, g,
      // b and alpha 255, plus the offset in the fifth column.
      float v = a[row * 5] * r + a[row * 5 + 1] * g + a[row * 5 + 2] * b + a[row * 5 + 3] * 255 + a[row * 5 + 4];
      // The value is clamped to 0..255 before rounding, as a drawn pixel would be.
      out[row] = Math.round(Math.max(0, Math.min(255, v)));
    }
    return out;
  }

  @Test
  public void slidersAtTheirNeutralValuesChangeNothing() {
    // A new ColorMatrix is the identity; the 1e-4 tolerance allows for float error.
    float[] identity = new ColorMatrix().getArray();
    assertArrayEquals(identity, ColorMatrixFactory.createBrightness(1f).getArray(), 1e-4f);
    assertArrayEquals(identity, ColorMatrixFactory.createContrast(0).getArray(), 1e-4f);
    assertArrayEquals(identity, ColorMatrixFactory.createSaturation(0).getArray(), 1e-4f);
  }

  @Test
  public void slidersMoveColoursTheRightWay() {
    // Brightness 1.5 scales each channel: 100, 50, 20 become 150, 75, 30.
    assertArrayEquals(new int[] {150, 75, 30}, apply(ColorMatrixFactory.createBrightness(1.5f), 100, 50, 20));
    // Contrast -125 collapses all channels to 128, while contrast 75 pushes 200 up and 50 down and
    // leaves 128 where it is.
    int[] low = apply(ColorMatrixFactory.createContrast(-125), 200, 50, 128);
    assertArrayEquals(new int[] {128, 128, 128}, low);
    int[] high = apply(ColorMatrixFactory.createContrast(75), 200, 50, 128);
    assertTrue(high[0] > 200 && high[1] < 50 && high[2] == 128);
    // Saturation -125 makes the three channels equal, which is a grey.
    int[] grey = apply(ColorMatrixFactory.createSaturation(-125), 200, 50, 20);
    assertTrue(grey[0] == grey[1] && grey[1] == grey[2]);
    int[] vivid = apply(ColorMatrixFactory.saturate(25), 200, 100, 100);
    assertTrue(vivid[0] > 200 && vivid[1] < 100);
  }

  @Test
  public void presetsShiftColoursTheRightWay() {
    int[] g = apply(ColorMatrixFactory.grayscale(), 200, 40, 90);
    assertTrue(g[0] == g[1] && g[1] == g[2]);

    int[] sepia = apply(ColorMatrixFactory.sepia(), 128, 128, 128);
    assertTrue(sepia[0] > sepia[1] && sepia[1] > sepia[2]);

    int[] warm = apply(ColorMatrixFactory.warm(), 128, 128, 128);
    assertTrue(warm[0] > 128 && warm[2] < 128);
    int[] cool = apply(ColorMatrixFactory.cool(), 128, 128, 128);
    assertTrue(cool[2] > 128 && cool[0] < 128);

    int[] contrast = apply(ColorMatrixFactory.contrast(), 200, 60, 128);
    assertTrue(contrast[0] > 200 && contrast[1] < 60);
    // 128 is the pivot of the contrast preset, so it stays exact.
    assertEquals(128, contrast[2]);

    // Black input shows only the vintage offsets: red is lifted above zero and blue stays below
    // red.
    int[] vintage = apply(ColorMatrixFactory.vintage(), 0, 0, 0);
    assertTrue(vintage[0] > 0 && vintage[2] < vintage[0]);
  }

}
