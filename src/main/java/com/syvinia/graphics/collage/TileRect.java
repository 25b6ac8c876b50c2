package com.syvinia.graphics.collage;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * One tile of a collage layout. The edges already include the margin (see TileLayout.newRect).
 */
public class TileRect extends RectF {

  public int margin;

  public TileRect(float left, float top, float right, float bottom, int margin) {
    super(left, top, right, bottom);
    this.margin = margin;
  }

  public float getWidth() {
    return width();
  }

  public float getHeight() {
    return height();
  }

  /**
   * A closed outline of the tile moved in by inset on every side; rounded uses margin as the
   * corner radius.
   */
  public Path getPath(int inset, boolean rounded) {
    Path path = new Path();
    RectF r = new RectF(left + inset, top + inset, right - inset, bottom - inset);
    if (rounded) {
      path.addRoundRect(r, margin, margin, Path.Direction.CW);
    } else {
      path.addRect(r, Path.Direction.CW);
    }
    path.close();
    return path;
  }

}
