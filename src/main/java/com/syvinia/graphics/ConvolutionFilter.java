/*
 * Applies a 3x3 convolution kernel to packed ARGB pixels and returns a new array. Each interior
 * pixel's red, green and blue become the kernel-weighted sum of its neighbourhood, divided by
 * intensity, shifted by offset and clamped to 0–255. Alpha and the one-pixel border are copied
 * unchanged.
 */
package com.syvinia.graphics;

import android.graphics.Color;

public class ConvolutionFilter {
  
  private static int clamp(int color) {
    if (color > 255) {
      color = 255;
    } else if (color < 0) {
      color = 0;
    }
    return color;
  }

  public static int[] convolve(int[] pixels, int w, int h, float[] kernel, 
      float intensity, int offset) {
    final int[] result = pixels.clone();
    
    // An image narrower or shorter than 3 pixels skips both loops and comes back as a plain copy.
    for (int x = 0; x < w - 2; x++) {
      for (int y = 0; y < h - 2; y++) {
        int index = (x + 1) + (y + 1) * w;
        
        float sumr = 0;
        float sumg = 0;
        float sumb = 0;
        
        for (int k1 = 0; k1 < 3; k1++) {
          for (int k2 = 0; k2 < 3; k2++) {
            // k1 walks columns and k2 rows, so kernel is row-major; e.g. all nine weights 1 with
            // intensity 9 and offset 0 averages the 3x3 block.
            int rgb = pixels[(x + k1) + (y + k2) * w];
            float op = kernel[k1 + k2 * 3];
            sumr += Color.red(rgb) * op;
            sumg += Color.green(rgb) * op;
            sumb += Color.blue(rgb) * op;            
          }
        }
        
        int r = clamp((int) (sumr / intensity + offset));
        int g = clamp((int) (sumg / intensity + offset));
        int b = clamp((int) (sumb / intensity + offset));
        int a = Color.alpha(pixels[index]);
        
        result[index] = Color.argb(a, r, g, b);
      }
    }
    
    return result;
  }
  
}
