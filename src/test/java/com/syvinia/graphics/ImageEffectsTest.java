/*
 * Runs ImageEffects' per-pixel filters on a flat grey ARGB array and its stack blur on a Bitmap,
 * checking where pixels get lighter, darker or stay the same. The arrays are row-major, so pixel
 * (x, y) is at index y * W + x. The filters write into the array they are given, so grey() builds
 * a fresh copy for each test.
 */
package com.syvinia.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the app class is not needed here
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEffectsTest {

  /**
   * On this 80 by 60 image, H / 2 * W + W / 2 is the centre (40, 30), at index 30 * 80 + 40 =
   * 2440.
   */
  private static final int W = 80, H = 60;

  /**
   * Every channel is 100, so a red value above 100 shows lightening and one below 100 shows
   * shading.
   */
  private static int[] grey() {
    int[] px = new int[W * H];
    Arrays.fill(px, Color.rgb(100, 100, 100));
    return px;
  }

  /** Corner set (NewMoon): light at the centre, shade in the bottom corners, untouched elsewhere. */
  @Test
  public void glowLightensAndShadesInsideItsRegionsOnly() {
    int[] px = grey();
    new ImageEffects().filterWithRegions(px, new ShapeFactory().createCornerSet(W, H), W, H);
    assertTrue(Color.red(px[H / 2 * W + W / 2]) > 100);
    // (H - 1) * W + W - 1 is the bottom-right pixel, index 4799; the next line's (H - 1) * W is
    // the bottom-left, index 4720.
    assertTrue(Color.red(px[(H - 1) * W + W - 1]) < 100);
    assertTrue(Color.red(px[(H - 1) * W]) < 100);
    // px[W - 1] is the top-right corner, which must keep its exact grey.
    assertEquals(Color.rgb(100, 100, 100), px[W - 1]);
  }

  /** Focus keeps the centre and darkens the edges. */
  @Test
  public void focusKeepsTheCentreAndDarkensTheRest() {
    int[] px = grey();
    new ImageEffects().blendWithRegions(px, new ShapeFactory().createCenteredSet(W, H), W, H);
    assertEquals(Color.rgb(100, 100, 100), px[H / 2 * W + W / 2]);
    // px[0] is the top-left corner, the point farthest from the centred region.
    assertTrue(Color.red(px[0]) < 100);
  }

  @Test
  public void snowAndOilPaintChangeThePicture() {
    ImageEffects ie = new ImageEffects();
    int[] snow = grey();
    ie.snow(snow, W, H);
    int white = 0;
    // Counts the pixels set to pure white: the snow must add some, but fewer than a tenth of the
    // 4800 pixels (480).
    for (int c : snow) if (c == Color.WHITE) white++;
    assertTrue(white > 0 && white < W * H / 10);

    int[] stripes = new int[W * H];
    // Even columns are black and odd columns dark grey, with one white pixel at (10, 10); oil
    // paint must change that lone outlier.
    for (int i = 0; i < stripes.length; i++) stripes[i] = (i % W) % 2 == 0 ? Color.BLACK : Color.rgb(90, 90, 90);
    stripes[10 * W + 10] = Color.WHITE;
    ie.oilPaint(stripes, W, H);
    assertFalse(stripes[10 * W + 10] == Color.WHITE);
  }

  @Test
  public void stackBlurKeepsSizeAndSource() {
    Bitmap src = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
    src.eraseColor(Color.BLACK);
    // A 20 by 20 white square covering x 30..49 and y 20..39 on black; (40, 30) lies inside it and
    // (55, 30) lies 6 pixels outside its right edge.
    for (int y = 20; y < 40; y++) for (int x = 30; x < 50; x++) src.setPixel(x, y, Color.WHITE);
    // With 16, the blur must spread white to (55, 30) and black into (40, 30), while the source
    // stays as drawn.
    Bitmap out = new ImageEffects().stackBlur(src, 16);
    assertNotSame(src, out);
    assertFalse(src.isRecycled());
    assertEquals(Color.WHITE, src.getPixel(40, 30));
    assertEquals(Color.BLACK, src.getPixel(55, 30));
    assertEquals(W, out.getWidth());
    assertEquals(H, out.getHeight());
    assertTrue(Color.red(out.getPixel(40, 30)) < 255);
    assertTrue(Color.red(out.getPixel(55, 30)) > 0);
  }

}
