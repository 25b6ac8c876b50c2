/*
 * Stateless planar helpers: angle tests and measurements built on dot products and acos in
 * degrees, a scale-then-rotate about a pivot, a random point and a banded offset.
 */
package com.syvinia.graphics;

import java.util.Random;

public class GeometryUtils {

  public boolean isAcuteAngle(float px, float ox, float oy, float ax, float ay, float bx, float by) {
    // (px, yInt) lies on the line through (ox, oy) perpendicular to (ax, ay) - (ox, oy)
    float yInt = oy - (px - ox) * (ax - ox) / (ay - oy);
    float dot = (yInt - oy) * (by - oy) + (px - ox) * (bx - ox);
    float ac = (float) Math.sqrt(Math.pow((px - ox), 2) + Math.pow((yInt - oy), 2));
    float bc = (float) Math.sqrt(Math.pow((bx - ox), 2) + Math.pow((by - oy), 2));
    // acos of the normalized dot product gives 0 to pi radians, which are converted to degrees
    // before the test against 90.
    double b = Math.acos(dot / (ac * bc));
    return ((b / Math.PI) * 180) < 90;
  }
  
  public float[] createRandomPoint(float minX, float minY) {
    float[] point = new float[2];
    Random random = new Random();
    float x = minX;
    float y = 0;
    
    try {
      // x is an integer from 0 to 299 and y from 0 to 399, both stored as floats.
      x = random.nextInt(300);
      y = random.nextInt(400);
    } catch (Exception e) {
      x += random.nextInt(100);
      y = minY + random.nextInt(90);
      
      if (x < 50) {
        x = 50 + x;
      }
      
      if (y < 70) {
        y = 70 + y;
      }
    }
    
    point[0] = x;
    point[1] = y;
    
    return point;
  }
  
  public float[] rotatePoint(float degree, float scale, float x, float y, float rotx, float roty) {
    float[] point = new float[2];
    double radians = Math.PI * degree / 180.0f;
    // The point is first scaled about the pivot and then rotated about it; e.g. degree 90 and
    // scale 1 turn (1, 0) around (0, 0) into about (0, 1).
    x = (x - rotx) * scale + rotx;
    y = (y - roty) * scale + roty;
    float rotatedX = (float) ((x - rotx) * Math.cos(radians) - (y - roty) * Math.sin(radians) + rotx);
    float rotatedY = (float) ((x - rotx) * Math.sin(radians) + (y - roty) * Math.cos(radians) + roty);
    point[0] = rotatedX;
    point[1] = rotatedY;
    return point;
  }
  
  public int[] adjustForZone(int x, int y, int zone) {
    // Zones below 160 return x and y unchanged, and each higher band adds a larger fixed pair;
    // e.g. zone 250 adds 40 and 43.
    if (160 <= zone && zone < 240) {
      x += 10;
      y += 11;
    } else if (240 <= zone && zone < 320) {
      x += 40;
      y += 43;
    } else if (320 <= zone) {
      x += 50;
      y += 56;
    }

    return new int[] { x, y };
  }
  
  public float distanceRatio(float cx, float cy, float dx, float dy, float ax, float ay) {
    float d = (float) Math.sqrt(Math.pow(dx - cx, 2) + Math.pow(dy - cy, 2));
    
    // |CD| is floored at 0.01 to keep the division finite; e.g. C (0,0), D (3,4) and A (6,8) give
    // 10 / 5 = 2.
    if (d <= 0.01f) {
      d = 0.01f;
    }
    
    float a = (float) Math.sqrt(Math.pow(ax - cx, 2) + Math.pow(ay - cy, 2));
    
    return a / d;
  }
  
  public float angleBetween(float cx, float cy, float bx, float by, float dx, float dy) {
    float ac = (float) Math.sqrt(Math.pow(bx - cx, 2) + Math.pow(by - cy, 2));
    
    if (ac <= 0.01f) {
      ac = 0.01f;
    }
    
    float bc = (float) Math.sqrt(Math.pow(dx - cx, 2) + Math.pow(dy - cy, 2));
    
    float num = (bx - cx) * (dx - cx) + (by - cy) * (dy - cy);
    float den = ac * bc;
    // This is the angle at C between CB and CD, in degrees from 0 to 180; e.g. B (1,0) and D (0,1)
    // around C (0,0) give 90.
    double angle = Math.acos(num / den) / Math.PI * 180;
    
    return (float) angle;
  }
  
}
