package com.syvinia.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Random;

/**
 * Per-pixel effects on ARGB pixel arrays (row stride = width) and the glow regions they use.
 */
public class ImageEffects {

  private static GlowRegion region(float cx, float cy, float rx, float ry, int value) {
    GlowRegion r = new GlowRegion();
    r.centerX = cx;
    r.centerY = cy;
    r.radiusX = Math.max(rx, 1f);
    r.radiusY = Math.max(ry, 1f);
    r.strength = value;
    return r;
  }

  public GlowRegion createCenteredRegion(int width, int height, int value) {
    return region(width / 2f, height / 2f, width / 2f, height / 2f, value);
  }

  public GlowRegion createRightHalfRegion(int width, int height, int value) {
    return region(width * 3 / 4f, height / 2f, width / 3f, height / 2f, value);
  }

  public GlowRegion createLeftHalfRegion(int width, int height, int value) {
    return region(width / 4f, height / 2f, width / 3f, height / 2f, value);
  }

  public GlowRegion createBottomRightRegion(int width, int height, int value) {
    return region(width, height, width / 2f, height / 2f, value);
  }

  public GlowRegion createBottomLeftRegion(int width, int height, int value) {
    return region(0, height, width / 2f, height / 2f, value);
  }

  public GlowRegion createTopLeftRegion(int width, int height, int value) {
    return region(0, 0, width / 2f, height / 2f, value);
  }

  private static int mix(int c, int target, float t) {
    return (int) (c + (target - c) * t);
  }

  /**
   * Light regions blend pixels towards a warm white, shade regions towards black, by up to 60%
   * at the region's centre.
   */
  public void filterWithRegions(int[] pixels, GlowRegion[] regions, int width, int height) {
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        int i = y * width + x;
        int c = pixels[i];
        int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
        for (GlowRegion region : regions) {
          float t = region.weight(x, y) * 0.6f;
          if (t <= 0f) continue;
          if (region.strength > 0) {
            r = mix(r, 255, t);
            g = mix(g, 235, t);
            b = mix(b, 200, t);
          } else {
            r = mix(r, 0, t);
            g = mix(g, 0, t);
            b = mix(b, 0, t);
          }
        }
        pixels[i] = Color.argb(Color.alpha(c), r, g, b);
      }
    }
  }

  /**
   * Focus: pixels keep their colour inside the regions and fade to a dark grey of their own
   * brightness outside them.
   */
  public void blendWithRegions(int[] pixels, GlowRegion[] regions, int width, int height) {
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        float keep = 0f;
        for (GlowRegion region : regions) {
          keep = Math.max(keep, Math.min(1f, region.weight(x, y) * 2f));
        }
        int i = y * width + x;
        int c = pixels[i];
        int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
        int dark = (r * 30 + g * 59 + b * 11) / 250;
        pixels[i] = Color.argb(Color.alpha(c), mix(dark, r, keep), mix(dark, g, keep), mix(dark, b, keep));
      }
    }
  }

  /**
   * Snow: whitens the picture slightly and scatters white flakes over about one pixel in 60.
   */
  public void snow(int[] pixels, int width, int height) {
    Random random = new Random(width * 31L + height);
    for (int i = 0; i < width * height; i++) {
      int c = pixels[i];
      if (random.nextInt(60) == 0) {
        pixels[i] = Color.argb(Color.alpha(c), 255, 255, 255);
      } else {
        pixels[i] = Color.argb(Color.alpha(c), mix(Color.red(c), 255, 0.15f),
            mix(Color.green(c), 255, 0.15f), mix(Color.blue(c), 255, 0.15f));
      }
    }
  }

  /**
   * Oil paint: each pixel takes the mean colour of the most common brightness level (of 20) in
   * its 5x5 neighbourhood.
   */
  public void oilPaint(int[] pixels, int width, int height) {
    final int radius = 2, levels = 20;
    int[] source = pixels.clone();
    int[] count = new int[levels];
    int[] sumR = new int[levels], sumG = new int[levels], sumB = new int[levels];
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        java.util.Arrays.fill(count, 0);
        java.util.Arrays.fill(sumR, 0);
        java.util.Arrays.fill(sumG, 0);
        java.util.Arrays.fill(sumB, 0);
        for (int ny = Math.max(0, y - radius); ny <= Math.min(height - 1, y + radius); ny++) {
          for (int nx = Math.max(0, x - radius); nx <= Math.min(width - 1, x + radius); nx++) {
            int c = source[ny * width + nx];
            int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
            int level = (r + g + b) * (levels - 1) / 765;
            count[level]++;
            sumR[level] += r;
            sumG[level] += g;
            sumB[level] += b;
          }
        }
        int best = 0;
        for (int l = 1; l < levels; l++) {
          if (count[l] > count[best]) best = l;
        }
        int i = y * width + x;
        pixels[i] = Color.argb(Color.alpha(source[i]), sumR[best] / count[best],
            sumG[best] / count[best], sumB[best] / count[best]);
      }
    }
  }

  /**
   * Returns a new ARGB_8888 bitmap of src's size, blurred by two box passes (horizontal, then
   * vertical) of the given radius. src is left as it is.
   */
  public Bitmap stackBlur(Bitmap src, int radius) {
    int w = src.getWidth(), h = src.getHeight();
    int[] pixels = new int[w * h];
    src.getPixels(pixels, 0, w, 0, 0, w, h);
    int[] tmp = new int[w * h];
    boxPass(pixels, tmp, w, h, 1, w, radius);
    boxPass(tmp, pixels, h, w, w, 1, radius);
    Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    out.setPixels(pixels, 0, w, 0, 0, w, h);
    return out;
  }

  /**
   * Averages each line of length len over a window of 2 * radius + 1 clamped at the ends. step
   * moves along a line, lineStep from one line to the next.
   */
  private static void boxPass(int[] in, int[] out, int len, int lines, int step, int lineStep, int radius) {
    for (int line = 0; line < lines; line++) {
      int base = line * lineStep;
      int a = 0, r = 0, g = 0, b = 0;
      for (int k = -radius; k <= radius; k++) {
        int c = in[base + Math.min(Math.max(k, 0), len - 1) * step];
        a += Color.alpha(c); r += Color.red(c); g += Color.green(c); b += Color.blue(c);
      }
      int n = 2 * radius + 1;
      for (int p = 0; p < len; p++) {
        out[base + p * step] = Color.argb(a / n, r / n, g / n, b / n);
        int add = in[base + Math.min(p + radius + 1, len - 1) * step];
        int sub = in[base + Math.max(p - radius, 0) * step];
        a += Color.alpha(add) - Color.alpha(sub);
        r += Color.red(add) - Color.red(sub);
        g += Color.green(add) - Color.green(sub);
        b += Color.blue(add) - Color.blue(sub);
      }
    }
  }

}
