/*
 * Checks TileLayout's collage geometry in three ways: the fixed layouts for one to five photos in
 * each style, layouts parsed from a spec string, and drawing a RectArray either as a thumbnail or
 * as a frame with holes. Tiles sit in rects by photo index, and the slot after the last photo is
 * null, which the tests use to check how many tiles there are.
 */
package com.syvinia.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.syvinia.graphics.collage.TileRect;
import com.syvinia.lib.graphics.RectArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the app class is not needed here
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TileLayoutTest {

  /**
   * Chooses the layout method by photo count; any count other than 1 to 4 goes to layoutFives.
   */
  private static RectArray layout(int photos, int style, int margin, int width) {
    TileLayout t = new TileLayout(style, margin, width);
    switch (photos) {
      case 1: return t.layoutSingle();
      case 2: return t.layoutHalves();
      case 3: return t.layoutThirds();
      case 4: return t.layoutFours();
      default: return t.layoutFives();
    }
  }

  /**
   * Every style of every count: one tile per photo, inside the cell square (width less two
   * margins) less the margin, no overlaps.
   */
  @Test
  public void layoutsGiveOneTilePerPhotoInsideTheSquare() {
    // With width 500 and margin 10 the cell is 480, so every tile must lie within 10..470 on both
    // axes.
    int margin = 10, width = 500, cell = width - 2 * margin;
    for (int photos = 1; photos <= 5; photos++) {
      // Styles 0 through 36 are tried for every count, 185 layouts in all.
      for (int style = 0; style <= 36; style++) {
        RectArray tiles = layout(photos, style, margin, width);
        String at = photos + " photos, style " + style;
        for (int i = 0; i < photos; i++) {
          TileRect r = tiles.rects.get(i);
          assertNotNull(at + ", tile " + i, r);
          // The 0.01 slack absorbs float rounding at the bounds.
          assertTrue(at + ": " + r, r.left >= margin - 0.01f && r.top >= margin - 0.01f);
          assertTrue(at + ": " + r, r.right <= cell - margin + 0.01f && r.bottom <= cell - margin + 0.01f);
          assertTrue(at + ": " + r, r.width() > 0 && r.height() > 0);
          // Each tile is compared with every earlier tile, so each pair is tested once;
          // RectF.intersects uses strict comparisons, so tiles that only share an edge pass.
          for (int j = 0; j < i; j++) {
            assertFalse(at + ": tiles " + j + " and " + i + " overlap",
                RectF.intersects(r, tiles.rects.get(j)));
          }
        }
        // The slot just after the last tile must be empty.
        assertNull(at, tiles.rects.get(photos));
      }
    }
  }

  @Test
  public void specPartsBecomeTilesWithTheMargin() {
    // Each part reads as left x top x right x bottom and is inset by the margin 5: 60x0x100x100
    // becomes 65,5 to 95,95.
    RectArray tiles = new TileLayout("frame_1_2_0x0x100x50_60x0x100x100_end", 5).parseSpec();
    // The tile is copied into a plain RectF because RectF.equals also compares classes.
    assertEquals(new RectF(5, 5, 95, 45), new RectF(tiles.rects.get(0)));
    assertEquals(new RectF(65, 5, 95, 95), new RectF(tiles.rects.get(1)));
    assertNull(tiles.rects.get(2));
    // A spec with no tile parts gives null instead of an empty layout.
    assertNull(new TileLayout("a_b", 5).parseSpec());
  }

  /** The thumbnail shows each tile on white; the frame gets a transparent hole for each photo. */
  @Test
  public void drawFillsTilesForThumbnailsAndClearsThemForTheFrame() {
    // Margin 2: the halves run 2..46 and 50..94 across, 2..94 down.
    RectArray tiles = new TileLayout(0, 2, 100).layoutHalves();

    Bitmap thumb = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(thumb);
    // A white background lets pixels in the gap between tiles be told apart from filled ones.
    canvas.drawColor(Color.WHITE);
    tiles.draw(canvas, true);
    // (25, 50) lies inside the left half, and (48, 50) lies in the 4-pixel gap between the halves.
    assertTrue(thumb.getPixel(25, 50) != Color.WHITE);
    assertEquals(Color.WHITE, thumb.getPixel(48, 50));

    Bitmap frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
    canvas = new Canvas(frame);
    canvas.drawColor(Color.WHITE);
    tiles.draw(canvas, false);
    // In frame mode the tiles are cleared to transparent, while the gap and the outer margin keep
    // their white.
    assertEquals(0, Color.alpha(frame.getPixel(25, 50)));
    assertEquals(0, Color.alpha(frame.getPixel(75, 50)));
    assertEquals(Color.WHITE, frame.getPixel(48, 50));
    assertEquals(Color.WHITE, frame.getPixel(1, 1));
  }

}
