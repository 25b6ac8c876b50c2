package com.syvinia.graphics;

/**
 * An elliptical light (positive strength) or shade (negative strength) placed on an image by the
 * ImageEffects factories. Weight is 1 at the centre and falls to 0 at the ellipse edge.
 */
public class GlowRegion {

  public float centerX, centerY;
  public float radiusX, radiusY;
  /** Signed value given to the factory: its size is the ellipse's tilt in degrees, its sign light or shade. */
  public int strength;
  /** When false the radii stay at their base size instead of growing with the value. */
  public boolean scalable = true;
  /** When false the ellipse is not tilted. */
  public boolean rotatable = true;

  /**
   * 0 outside the ellipse, rising to 1 at its centre.
   */
  public float weight(float x, float y) {
    float dx = x - centerX;
    float dy = y - centerY;
    if (rotatable) {
      double a = Math.toRadians(strength);
      float rx = (float) (dx * Math.cos(a) + dy * Math.sin(a));
      dy = (float) (-dx * Math.sin(a) + dy * Math.cos(a));
      dx = rx;
    }
    float grow = scalable ? Math.abs(strength) / 200f : 1f;
    float nx = dx / (radiusX * grow);
    float ny = dy / (radiusY * grow);
    float d = nx * nx + ny * ny;
    return d >= 1f ? 0f : 1f - d;
  }

}
