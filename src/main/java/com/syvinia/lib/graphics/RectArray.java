package com.syvinia.lib.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.syvinia.graphics.collage.TileRect;

import java.util.HashMap;

/**
 * The tiles of one collage layout, keyed by the order they were added. rects.get(i) gives null
 * past the last tile.
 */
public class RectArray {

  public final HashMap<Integer, TileRect> rects = new HashMap<Integer, TileRect>();

  public void add(TileRect rect) {
    rects.put(rects.size(), rect);
  }

  /**
   * thumbnail true fills each tile in a visible grey (layout previews); false clears each tile to
   * transparent so the photos drawn beneath the frame show through.
   */
  public void draw(Canvas canvas, boolean thumbnail) {
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    if (thumbnail) {
      paint.setColor(Color.rgb(0x90, 0x90, 0x90));
    } else {
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }
    for (TileRect rect : rects.values()) {
      canvas.drawRect(rect, paint);
    }
  }

}
