/*
 * Builds lists of collage tile rectangles inside a square drawing area whose side is held in cell.
 * Each layout method picks one fixed arrangement for its tile count by switching on style, and
 * passes every region through newRect, which turns region edges into inset TileRect values. A
 * layout with a spec string instead reads its regions from that string in parseSpec. The two
 * constructors fill different fields, so an instance suits either the style-driven methods or
 * parseSpec. The list order follows the order in which each branch adds rectangles.
 */
package com.syvinia.graphics;

import com.syvinia.graphics.collage.TileRect;
import com.syvinia.lib.graphics.RectArray;

public class TileLayout {
	/**
	 * Picks the arrangement inside each layout method. A value with no matching case falls to the
	 * default branch, which in every method repeats the case 0 rectangles.
	 */
	int style;
	/**
	 * Inset in the same units as the coordinates. It is added to the leading edges and subtracted
	 * from the trailing edges of every region.
	 */
	int margin;
	/**
	 * Set only by the string constructor; parseSpec returns null while it is null or empty.
	 */
	String spec;
	/**
	 * Side of the square that all layout fractions are taken from. It stays 0 when the string
	 * constructor is used.
	 */
	float cell;

	public TileLayout(int style, int margin, int width) {
		this.style = style;
		this.margin = margin;
		// Example: width 300 with margin 10 gives cell 280. A width below twice the margin makes
		// cell negative, and no check here stops that.
		cell = width - (this.margin * 2);
	}

	/**
	 * Leaves style and cell at their default 0; parseSpec reads only spec and margin.
	 */
	public TileLayout(String spec, int margin) {
		this.spec = spec;
		this.margin = margin;
	}

	/**
	 * Pulls the left and top edges in by margin and the right and bottom edges back by margin, and
	 * hands margin on as a fifth value. With cell 280 and margin 10, layoutHalves style 0 turns
	 * (0,0,140,280) into TileRect(10,10,130,270,10) and (140,0,280,280) into
	 * TileRect(150,10,270,270,10). Two regions that share an edge therefore end up 2 * margin
	 * apart, here 130 to 150.
	 */
	private TileRect newRect(float x1, float y1, float x2, float y2) {
		return new TileRect(margin + x1, margin + y1, x2 - margin, y2 - margin, margin);
	}

	// Spec parts are joined by '_'; parts from index 3 up to the one before the last
	// each hold a region as four numbers joined by 'x'.
	public RectArray parseSpec() {
		// Stays null unless the spec has at least three parts. Callers must therefore handle null
		// for a null, empty or short spec, and an empty list for a spec of exactly three or four
		// parts, where the loop adds nothing.
		RectArray list = null;
		RectArray parsed = new RectArray();
		if (spec != null && !spec.equals("")) {
			// String.split drops trailing empty strings. So "a_b_c_0x0x1x1_" yields four parts,
			// and its one region is read as the final part and skipped.
			String[] specs = spec.split("_");
			int size = specs.length;
			if (size >= 3) {
				// The last part is never read as a region. "a_b_c_0x0x100x50_end" gives exactly
				// one rectangle, and "a_b_c_0x0x100x50" gives none.
				for (int s = 3; s < size - 1; s++) {
					// A part with fewer than four numbers throws ArrayIndexOutOfBoundsException,
					// and a non-numeric piece throws NumberFormatException. Numbers after the
					// fourth are ignored.
					String[] numbers = specs[s].split("x");
					// The four numbers are x1, y1, x2, y2 in the same frame as the layout methods,
					// and they still pass through newRect, so the margin applies to them too. With
					// margin 5, the part "0x0x100x50" becomes TileRect(5, 5, 95, 45, 5).
					parsed.add(newRect(Float.parseFloat(numbers[0]), Float.parseFloat(numbers[1]), Float.parseFloat(numbers[2]), Float.parseFloat(numbers[3])));
				}
				list = parsed;
			}
		}
		return list;
	}

	/**
	 * Returns a single rectangle spanning the whole square. Both branches add the same region, so
	 * style has no effect here.
	 */
	public RectArray layoutSingle() {
		RectArray list = new RectArray();
		switch (style) {
		case 0:
			list.add(newRect(0, 0, cell, cell));
			break;
		default:
			list.add(newRect(0, 0, cell, cell));
			break;
		}
		return list;
	}

	/**
	 * Style 0 splits the square into two columns at cell/2, and style 1 into two bands at cell/2.
	 */
	public RectArray layoutHalves() {
		RectArray list = new RectArray();
		switch (style) {
		case 0:
			list.add(newRect(0, 0, cell / 2f, cell));
			list.add(newRect(cell / 2f, 0, cell, cell));
			break;
		case 1:
			list.add(newRect(0, 0, cell, cell / 2f));
			list.add(newRect(0, cell / 2f, cell, cell));
			break;
		// Styles 2 and 3 place two quarter squares on one diagonal, so half of the square stays
		// uncovered. In style 2 the quarter at (cell/2, cell/2) is added first and ends up at
		// index 0.
		case 2:
			list.add(newRect(cell / 2f, cell / 2f, cell, cell));
			list.add(newRect(0, 0, cell / 2f, cell / 2f));
			break;
		case 3:
			list.add(newRect(cell / 2f, 0, cell, cell / 2f));
			list.add(newRect(0, cell / 2f, cell / 2f, cell));
			break;
		default:
			list.add(newRect(0, 0, cell / 2f, cell));
			list.add(newRect(cell / 2f, 0, cell, cell));
			break;
		}
		return list;
	}

	/**
	 * Each style returns three rectangles; most split at cell/2, while styles 3 and 5 use equal
	 * thirds.
	 */
	public RectArray layoutThirds() {
		RectArray list = new RectArray();
		switch (style) {
		// A full-width band over y 0 to cell/2, then two half-width squares beneath it.
		case 0:
			list.add(newRect(0, 0, cell, cell / 2f));
			list.add(newRect(0, cell / 2f, cell / 2f, cell));
			list.add(newRect(cell / 2f, cell / 2f, cell, cell));
			break;
		case 1:
			list.add(newRect(0, 0, cell / 2f, cell));
			list.add(newRect(cell / 2f, 0, cell, cell / 2f));
			list.add(newRect(cell / 2f, cell / 2f, cell, cell));
			break;
		case 2:
			list.add(newRect(0, 0, cell / 2f, cell / 2f));
			list.add(newRect(0, cell / 2f, cell / 2f, cell));
			list.add(newRect(cell / 2f, 0, cell, cell));
			break;
		case 3:
			// Three full-width bands. With cell 280 and margin 10, the first band (0,0,280,93.33)
			// becomes TileRect(10,10,270,83.33,10). Float division keeps the fraction, so band
			// edges need not be whole numbers.
			list.add(newRect(0, 0, cell, cell / 3f));
			list.add(newRect(0, cell / 3f, cell, cell * 2 / 3f));
			list.add(newRect(0, cell * 2 / 3f, cell, cell));
			break;
		case 4:
			list.add(newRect(0, 0, cell / 2f, cell / 2f));
			list.add(newRect(cell / 2f, 0, cell, cell / 2f));
			list.add(newRect(0, cell / 2f, cell, cell));
			break;
		case 5:
			// Style 5 is style 3 turned on its side: three full-height columns of width cell/3.
			list.add(newRect(0, 0, cell / 3f, cell));
			list.add(newRect(cell / 3f, 0, cell * 2 / 3f, cell));
			list.add(newRect(cell * 2 / 3f, 0, cell, cell));
			break;
		default:
			list.add(newRect(0, 0, cell, cell / 2f));
			list.add(newRect(0, cell / 2f, cell / 2f, cell));
			list.add(newRect(cell / 2f, cell / 2f, cell, cell));
			break;
		}
		return list;
	}

	/**
	 * Each style returns four rectangles cut at halves, thirds or quarters of cell; styles 0 and
	 * the default give the 2 by 2 grid.
	 */
	public RectArray layoutFours() {
		RectArray list = new RectArray();
		switch (style) {
		case 0:
			list.add(newRect(0, 0, cell / 2f, cell / 2f));
			list.add(newRect(cell / 2f, 0, cell, cell / 2f));
			list.add(newRect(0, cell / 2f, cell / 2f, cell));
			list.add(newRect(cell / 2f, cell / 2f, cell, cell));
			break;
		case 1:
			// A left column of width cell/3, then the remaining two-thirds width stacked as three
			// bands of height cell/3.
			list.add(newRect(0, 0, cell / 3f, cell));
			list.add(newRect(cell / 3f, 0, cell, cell / 3f));
			list.add(newRect(cell / 3f, cell / 3f, cell, cell * 2 / 3f));
			list.add(newRect(cell / 3f, cell * 2 / 3f, cell, cell));
			break;
		case 2:
			// Three stacked bands over the left two-thirds width, with one full-height column to
			// their right.
			list.add(newRect(0, 0, cell * 2 / 3f, cell / 3f));
			list.add(newRect(0, cell / 3f, cell * 2 / 3f, cell * 2 / 3f));
			list.add(newRect(0, cell * 2 / 3f, cell * 2 / 3f, cell));
			list.add(newRect(cell * 2 / 3f, 0, cell, cell));
			break;
		case 3:
			list.add(newRect(0, 0, cell, cell / 3f));
			list.add(newRect(0, cell / 3f, cell / 3f, cell));
			list.add(newRect(cell / 3f, cell / 3f, cell * 2 / 3f, cell));
			list.add(newRect(cell * 2 / 3f, cell / 3f, cell, cell));
			break;
		case 4:
			list.add(newRect(0, 0, cell, cell / 3f));
			list.add(newRect(0, cell / 3f, cell / 2f, cell * 2 / 3f));
			list.add(newRect(cell / 2f, cell / 3f, cell, cell * 2 / 3f));
			list.add(newRect(0, cell * 2 / 3f, cell, cell));
			break;
		case 5:
			// Two rows split at cell/2; the top row divides at 2cell/3 and the bottom row at
			// cell/3, so the vertical cuts do not line up.
			list.add(newRect(0, 0, cell * 2 / 3f, cell / 2f));
			list.add(newRect(cell * 2 / 3f, 0, cell, cell / 2f));
			list.add(newRect(0, cell / 2f, cell / 3f, cell));
			list.add(newRect(cell / 3f, cell / 2f, cell, cell));
			break;
		case 6:
			// A staggered pair of columns: the left one cuts at 2cell/3 and the right one at
			// cell/3. All four pieces still cover the square without overlap.
			list.add(newRect(0, 0, cell / 2f, cell * 2 / 3f));
			list.add(newRect(cell / 2f, 0, cell, cell / 3f));
			list.add(newRect(0, cell * 2 / 3f, cell / 2f, cell));
			list.add(newRect(cell / 2f, cell / 3f, cell, cell));
			break;
		case 7:
			list.add(newRect(0, 0, cell / 3f, cell));
			list.add(newRect(cell / 3f, 0, cell * 2 / 3f, cell));
			list.add(newRect(cell * 2 / 3f, 0, cell, cell / 2f));
			list.add(newRect(cell * 2 / 3f, cell / 2f, cell, cell));
			break;
		case 8:
			list.add(newRect(0, 0, cell, cell / 3f));
			list.add(newRect(0, cell / 3f, cell, cell * 2 / 3f));
			list.add(newRect(0, cell * 2 / 3f, cell / 2f, cell));
			list.add(newRect(cell / 2f, cell * 2 / 3f, cell, cell));
			break;
		case 9:
			list.add(newRect(0, 0, cell / 3f, cell * 2 / 3f));
			list.add(newRect(cell / 3f, 0, cell * 2 / 3f, cell * 2 / 3f));
			list.add(newRect(cell * 2 / 3f, 0, cell, cell * 2 / 3f));
			list.add(newRect(0, cell * 2 / 3f, cell, cell));
			break;
		case 10:
			list.add(newRect(0, 0, cell / 2f, cell / 3f));
			list.add(newRect(cell / 2f, 0, cell, cell / 3f));
			list.add(newRect(0, cell / 3f, cell, cell * 2 / 3f));
			list.add(newRect(0, cell * 2 / 3f, cell, cell));
			break;
		case 11:
			list.add(newRect(0, 0, cell / 3f, cell / 2f));
			list.add(newRect(0, cell / 2f, cell / 3f, cell));
			list.add(newRect(cell / 3f, 0, cell * 2 / 3f, cell));
			list.add(newRect(cell * 2 / 3f, 0, cell, cell));
			break;
		case 12:
			// Four equal full-height columns, each cell/4 wide. Style 19 below gives the matching
			// four full-width bands.
			list.add(newRect(0, 0, cell / 4f, cell));
			list.add(newRect(cell / 4f, 0, cell / 2f, cell));
			list.add(newRect(cell / 2f, 0, cell * 3 / 4f, cell));
			list.add(newRect(cell * 3 / 4f, 0, cell, cell));
			break;
		case 13:
			// The factor in cell * 1 / 3f changes nothing; it equals cell / 3f.
			list.add(newRect(0, 0, cell, cell * 1 / 3f));
			list.add(newRect(0, cell * 1 / 3f, cell / 2f, cell));
			list.add(newRect(cell / 2f, cell * 1 / 3f, cell, cell * 2 / 3f));
			list.add(newRect(cell / 2f, cell * 2 / 3f, cell, cell));
			break;
		case 14:
			list.add(newRect(0, 0, cell, cell * 1 / 3f));
			list.add(newRect(0, cell * 1 / 3f, cell / 2f, cell * 2 / 3f));
			list.add(newRect(cell / 2f, cell * 1 / 3f, cell, cell));
			list.add(newRect(0, cell * 2 / 3f, cell / 2f, cell));
			break;
		case 15:
			list.add(newRect(0, 0, cell / 2f, cell * 1 / 3f));
			list.add(newRect(0, cell * 1 / 3f, cell / 2f, cell * 2 / 3f));
			list.add(newRect(cell / 2f, 0, cell, cell * 2 / 3f));
			list.add(newRect(0, cell * 2 / 3f, cell, cell));
			break;
		case 16:
			list.add(newRect(0, 0, cell / 2f, cell * 2 / 3f));
			list.add(newRect(0, cell * 2 / 3f, cell, cell));
			list.add(newRect(cell / 2f, 0, cell, cell * 1 / 3f));
			list.add(newRect(cell / 2f, cell * 1 / 3f, cell, cell * 2 / 3f));
			break;
		case 17:
			list.add(newRect(0, 0, cell / 2f, cell * 1 / 3f));
			list.add(newRect(cell / 2f, 0, cell, cell * 2 / 3f));
			list.add(newRect(0, cell * 1 / 3f, cell / 2f, cell));
			list.add(newRect(cell / 2f, cell * 2 / 3f, cell, cell));
			break;
		case 18:
			list.add(newRect(0, 0, cell * 1 / 3f, cell / 2f));
			list.add(newRect(cell * 1 / 3f, 0, cell, cell / 2f));
			list.add(newRect(0, cell / 2f, cell * 2 / 3f, cell));
			list.add(newRect(cell * 2 / 3f, cell / 2f, cell, cell));
			break;
		case 19:
			list.add(newRect(0, 0, cell, cell * 1 / 4f));
			list.add(newRect(0, cell * 1 / 4f, cell, cell / 2f));
			list.add(newRect(0, cell / 2f, cell, cell * 3 / 4f));
			list.add(newRect(0, cell * 3 / 4f, cell, cell));
			break;
		case 20:
			// A large band of height 2cell/3 across the top range, over a bottom row of three
			// equal thirds. Style 21 is its mirror, with three small squares first and the large
			// band last.
			list.add(newRect(0, 0, cell, cell * 2 / 3f));
			list.add(newRect(0, cell * 2 / 3f, cell * 1 / 3f, cell));
			list.add(newRect(cell * 1 / 3f, cell * 2 / 3f, cell * 2 / 3f, cell));
			list.add(newRect(cell * 2 / 3f, cell * 2 / 3f, cell, cell));
			break;
		case 21:
			list.add(newRect(0, 0, cell * 1 / 3f, cell * 1 / 3f));
			list.add(newRect(cell * 1 / 3f, 0, cell * 2 / 3f, cell * 1 / 3f));
			list.add(newRect(cell * 2 / 3f, 0, cell, cell * 1 / 3f));
			list.add(newRect(0, cell * 1 / 3f, cell, cell));
			break;
		default:
			list.add(newRect(0, 0, cell / 2f, cell / 2f));
			list.add(newRect(cell / 2f, 0, cell, cell / 2f));
			list.add(newRect(0, cell / 2f, cell / 2f, cell));
			list.add(newRect(cell / 2f, cell / 2f, cell, cell));
			break;
		}
		return list;
	}

	/**
	 * Each style returns five rectangles. Style 0 and the default form a pinwheel: four pieces
	 * around a centre square from cell/3 to 2cell/3 on both axes.
	 */
	public RectArray layoutFives() {
		RectArray list = new RectArray();
		switch (style) {
		case 0:
			list.add(newRect(0, 0, cell * 2 / 3f, cell / 3f));
			list.add(newRect(0, cell / 3f, cell / 3f, cell));
			list.add(newRect(cell / 3f, cell / 3f, cell * 2 / 3f, cell * 2 / 3f));
			list.add(newRect(cell * 2 / 3f, 0, cell, cell * 2 / 3f));
			list.add(newRect(cell / 3f, cell * 2 / 3f, cell, cell));
			break;
		case 1:
			list.add(newRect(0, 0, cell / 2f, cell * 2 / 3f));
			list.add(newRect(0, cell * 2 / 3f, cell / 2f, cell));
			list.add(newRect(cell / 2f, 0, cell, cell / 3f));
			list.add(newRect(cell / 2f, cell / 3f, cell, cell * 2 / 3f));
			list.add(newRect(cell / 2f, cell * 2 / 3f, cell, cell));
			break;
		case 2:
			list.add(newRect(0, 0, cell / 2f, cell / 3f));
			list.add(newRect(cell / 2f, 0, cell, cell / 3f));
			list.add(newRect(0, cell / 3f, cell, cell * 2 / 3f));
			list.add(newRect(0, cell * 2 / 3f, cell / 2f, cell));
			list.add(newRect(cell / 2f, cell * 2 / 3f, cell, cell));
			break;
		case 3:
			// Three small squares in the first band, then two full-width bands of height cell/3.
			list.add(newRect(0, 0, cell / 3f, cell / 3f));
			list.add(newRect(cell / 3f, 0, cell * 2 / 3f, cell / 3f));
			list.add(newRect(cell * 2 / 3f, 0, cell, cell / 3f));
			list.add(newRect(0, cell / 3f, cell, cell * 2 / 3f));
			list.add(newRect(0, cell * 2 / 3f, cell, cell));
			break;
		case 4:
			list.add(newRect(0, 0, cell, cell / 3f));
			list.add(newRect(0, cell / 3f, cell / 3f, cell * 2 / 3f));
			list.add(newRect(cell / 3f, cell / 3f, cell * 2 / 3f, cell * 2 / 3f));
			list.add(newRect(cell * 2 / 3f, cell / 3f, cell, cell * 2 / 3f));
			list.add(newRect(0, cell * 2 / 3f, cell, cell));
			break;
		case 5:
			// Every style from here through 13 keeps all cuts on the thirds or halves grid, so
			// adjacent pieces line up with cell/3, cell/2 or 2cell/3.
			list.add(newRect(0, 0, cell / 3f, cell / 3f));
			list.add(newRect(0, cell / 3f, cell / 3f, cell));
			list.add(newRect(cell / 3f, 0, cell * 2 / 3f, cell * 2 / 3f));
			list.add(newRect(cell / 3f, cell * 2 / 3f, cell * 2 / 3f, cell));
			list.add(newRect(cell * 2 / 3f, 0, cell, cell));
			break;
		case 6:
			list.add(newRect(0, 0, cell / 3f, cell / 3f));
			list.add(newRect(0, cell / 3f, cell / 3f, cell * 2 / 3f));
			list.add(newRect(0, cell * 2 / 3f, cell / 3f, cell));
			list.add(newRect(cell / 3f, 0, cell * 2 / 3f, cell));
			list.add(newRect(cell * 2 / 3f, 0, cell, cell));
			break;
		case 7:
			list.add(newRect(0, 0, cell / 3f, cell));
			list.add(newRect(cell / 3f, 0, cell * 2 / 3f, cell / 3f));
			list.add(newRect(cell / 3f, cell / 3f, cell * 2 / 3f, cell * 2 / 3f));
			list.add(newRect(cell / 3f, cell * 2 / 3f, cell * 2 / 3f, cell));
			list.add(newRect(cell * 2 / 3f, 0, cell, cell));
			break;
		case 8:
			list.add(newRect(0, 0, cell / 3f, cell));
			list.add(newRect(cell / 3f, 0, cell * 2 / 3f, cell));
			list.add(newRect(cell * 2 / 3f, 0, cell, cell / 3f));
			list.add(newRect(cell * 2 / 3f, cell / 3f, cell, cell * 2 / 3f));
			list.add(newRect(cell * 2 / 3f, cell * 2 / 3f, cell, cell));
			break;
		case 9:
			list.add(newRect(0, 0, cell, cell / 3f));
			list.add(newRect(0, cell / 3f, cell / 2f, cell * 2 / 3f));
			list.add(newRect(cell / 2f, cell / 3f, cell, cell * 2 / 3f));
			list.add(newRect(0, cell * 2 / 3f, cell / 2f, cell));
			list.add(newRect(cell / 2f, cell * 2 / 3f, cell, cell));
			break;
		case 10:
			list.add(newRect(0, 0, cell / 3f, cell / 2f));
			list.add(newRect(0, cell / 2f, cell / 3f, cell));
			list.add(newRect(cell / 3f, 0, cell * 2 / 3f, cell));
			list.add(newRect(cell * 2 / 3f, 0, cell, cell / 2f));
			list.add(newRect(cell * 2 / 3f, cell / 2f, cell, cell));
			break;
		case 11:
			// Style 11 adds exactly the same five rectangles as style 2.
			list.add(newRect(0, 0, cell / 2f, cell / 3f));
			list.add(newRect(cell / 2f, 0, cell, cell / 3f));
			list.add(newRect(0, cell / 3f, cell, cell * 2 / 3f));
			list.add(newRect(0, cell * 2 / 3f, cell / 2f, cell));
			list.add(newRect(cell / 2f, cell * 2 / 3f, cell, cell));
			break;
		case 12:
			list.add(newRect(0, 0, cell / 3f, cell / 2f));
			list.add(newRect(cell / 3f, 0, cell * 2 / 3f, cell / 2f));
			list.add(newRect(cell * 2 / 3f, 0, cell, cell / 2f));
			list.add(newRect(0, cell / 2f, cell / 2f, cell));
			list.add(newRect(cell / 2f, cell / 2f, cell, cell));
			break;
		case 13:
			list.add(newRect(0, 0, cell / 2f, cell / 2f));
			list.add(newRect(0, cell / 2f, cell / 2f, cell));
			list.add(newRect(cell / 2f, 0, cell, cell / 3f));
			list.add(newRect(cell / 2f, cell / 3f, cell, cell * 2 / 3f));
			list.add(newRect(cell / 2f, cell * 2 / 3f, cell, cell));
			break;
		case 14:
			// Bands cut at sevenths: two rows of height 2cell/7 with two pieces each, then one
			// full-width band of height 3cell/7. With cell 280 the cuts fall at 80 and 160.
			list.add(newRect(0, 0, cell / 2f, cell * 2 / 7f));
			list.add(newRect(cell / 2f, 0, cell, cell * 2 / 7f));
			list.add(newRect(0, cell * 2 / 7f, cell / 2f, cell * 4 / 7f));
			list.add(newRect(cell / 2f, cell * 2 / 7f, cell, cell * 4 / 7f));
			list.add(newRect(0, cell * 4 / 7f, cell, cell));
			break;
		case 15:
			list.add(newRect(0, 0, cell / 2f, cell / 2f));
			list.add(newRect(cell / 2f, 0, cell, cell / 2f));
			list.add(newRect(0, cell / 2f, cell * 1 / 3f, cell));
			list.add(newRect(cell / 3f, cell / 2f, cell * 2 / 3f, cell));
			list.add(newRect(cell * 2 / 3f, cell / 2f, cell, cell));
			break;
		case 16:
			list.add(newRect(0, 0, cell / 3f, cell));
			list.add(newRect(cell / 3f, 0, cell * 2 / 3f, cell / 2f));
			list.add(newRect(cell * 2 / 3f, 0, cell, cell / 2f));
			list.add(newRect(cell / 3f, cell / 2f, cell * 2 / 3f, cell));
			list.add(newRect(cell * 2 / 3f, cell / 2f, cell, cell));
			break;
		case 17:
			list.add(newRect(0, 0, cell / 3f, cell / 2f));
			list.add(newRect(cell / 3f, 0, cell * 2 / 3f, cell / 2f));
			list.add(newRect(cell * 2 / 3f, 0, cell, cell));
			list.add(newRect(0, cell / 2f, cell * 1 / 3f, cell));
			list.add(newRect(cell * 1 / 3f, cell / 2f, cell * 2 / 3f, cell));
			break;
		case 18:
			// Four corner squares of side cell/4 and a centre square from cell/4 to 3cell/4. The
			// strips between the corners along each edge stay uncovered. With cell 280, the centre
			// region is (70,70,210,210) before the margin is applied.
			list.add(newRect(0, 0, cell / 4f, cell / 4f));
			list.add(newRect(cell * 3 / 4f, 0, cell, cell / 4f));
			list.add(newRect(0, cell * 3 / 4f, cell / 4f, cell));
			list.add(newRect(cell * 3 / 4f, cell * 3 / 4f, cell, cell));
			list.add(newRect(cell * 1 / 4f, cell * 1 / 4f, cell * 3 / 4f, cell * 3 / 4f));
			break;
		case 19:
			list.add(newRect(0, 0, cell / 2f, cell / 3f));
			list.add(newRect(cell / 2f, 0, cell, cell * 2 / 3f));
			list.add(newRect(0, cell * 1 / 3f, cell / 2f, cell * 2 / 3f));
			list.add(newRect(0, cell * 2 / 3f, cell / 2f, cell));
			list.add(newRect(cell / 2f, cell * 2 / 3f, cell, cell));
			break;
		case 20:
			list.add(newRect(0, 0, cell / 2f, cell / 3f));
			list.add(newRect(cell / 2f, 0, cell, cell / 3f));
			list.add(newRect(0, cell * 1 / 3f, cell / 2f, cell * 2 / 3f));
			list.add(newRect(0, cell * 2 / 3f, cell / 2f, cell));
			list.add(newRect(cell / 2f, cell * 1 / 3f, cell, cell));
			break;
		case 21:
			list.add(newRect(0, 0, cell / 2f, cell / 3f));
			list.add(newRect(cell / 2f, 0, cell, cell / 3f));
			list.add(newRect(0, cell * 1 / 3f, cell / 2f, cell));
			list.add(newRect(cell / 2f, cell * 1 / 3f, cell, cell * 2 / 3f));
			list.add(newRect(cell / 2f, cell * 2 / 3f, cell, cell));
			break;
		case 22:
			list.add(newRect(0, 0, cell / 2f, cell / 3f));
			list.add(newRect(cell / 2f, 0, cell, cell / 2f));
			list.add(newRect(0, cell * 1 / 3f, cell / 2f, cell * 2 / 3f));
			list.add(newRect(0, cell * 2 / 3f, cell / 2f, cell));
			list.add(newRect(cell / 2f, cell / 2f, cell, cell));
			break;
		case 23:
			list.add(newRect(0, 0, cell / 2f, cell * 2 / 3f));
			list.add(newRect(cell / 2f, 0, cell, cell * 2 / 3f));
			list.add(newRect(0, cell * 2 / 3f, cell * 1 / 3f, cell));
			list.add(newRect(cell * 1 / 3f, cell * 2 / 3f, cell * 2 / 3f, cell));
			list.add(newRect(cell * 2 / 3f, cell * 2 / 3f, cell, cell));
			break;
		case 24:
			// Styles 24 and 25 share their first three pieces: a square of side cell/3, a wide
			// piece to its right down to cell/2, and a short strip from cell/3 to cell/2 beneath
			// it. They differ only in where the bottom row is split, at 2cell/3 or at cell/3.
			list.add(newRect(0, 0, cell / 3f, cell / 3f));
			list.add(newRect(cell / 3f, 0, cell, cell / 2f));
			list.add(newRect(0, cell * 1 / 3f, cell * 1 / 3f, cell / 2f));
			list.add(newRect(0, cell / 2f, cell * 2 / 3f, cell));
			list.add(newRect(cell * 2 / 3f, cell / 2f, cell, cell));
			break;
		case 25:
			list.add(newRect(0, 0, cell / 3f, cell / 3f));
			list.add(newRect(cell / 3f, 0, cell, cell / 2f));
			list.add(newRect(0, cell * 1 / 3f, cell * 1 / 3f, cell / 2f));
			list.add(newRect(0, cell / 2f, cell * 1 / 3f, cell));
			list.add(newRect(cell * 1 / 3f, cell / 2f, cell, cell));
			break;
		case 26:
			list.add(newRect(0, 0, cell * 2 / 3f, cell / 2f));
			list.add(newRect(cell * 2 / 3f, 0, cell, cell / 3f));
			list.add(newRect(cell * 2 / 3f, cell * 1 / 3f, cell, cell / 2f));
			list.add(newRect(0, cell / 2f, cell * 1 / 3f, cell));
			list.add(newRect(cell * 1 / 3f, cell / 2f, cell, cell));
			break;
		case 27:
			// Styles 27 and 30 both end with two stacked pieces split at 3cell/4 in the right
			// third of the lower half. The top row splits at cell/3 here and at 2cell/3 in style
			// 30.
			list.add(newRect(0, 0, cell * 1 / 3f, cell / 2f));
			list.add(newRect(cell * 1 / 3f, 0, cell, cell / 2f));
			list.add(newRect(0, cell * 1 / 2f, cell * 2 / 3f, cell));
			list.add(newRect(cell * 2 / 3f, cell / 2f, cell, cell * 3 / 4f));
			list.add(newRect(cell * 2 / 3f, cell * 3 / 4f, cell, cell));
			break;
		case 28:
			list.add(newRect(0, 0, cell * 1 / 3f, cell / 2f));
			list.add(newRect(cell * 1 / 3f, 0, cell, cell / 2f));
			list.add(newRect(0, cell * 1 / 2f, cell * 1 / 3f, cell * 2 / 3f));
			list.add(newRect(0, cell * 2 / 3f, cell * 1 / 3f, cell));
			list.add(newRect(cell * 1 / 3f, cell / 2f, cell, cell));
			break;
		case 29:
			list.add(newRect(0, 0, cell * 2 / 3f, cell / 2f));
			list.add(newRect(cell * 2 / 3f, 0, cell, cell / 2f));
			list.add(newRect(0, cell * 1 / 2f, cell * 1 / 3f, cell * 2 / 3f));
			list.add(newRect(0, cell * 2 / 3f, cell * 1 / 3f, cell));
			list.add(newRect(cell * 1 / 3f, cell / 2f, cell, cell));
			break;
		case 30:
			list.add(newRect(0, 0, cell * 2 / 3f, cell / 2f));
			list.add(newRect(cell * 2 / 3f, 0, cell, cell / 2f));
			list.add(newRect(0, cell * 1 / 2f, cell * 2 / 3f, cell));
			list.add(newRect(cell * 2 / 3f, cell / 2f, cell, cell * 3 / 4f));
			list.add(newRect(cell * 2 / 3f, cell * 3 / 4f, cell, cell));
			break;
		case 31:
			// A large square of side 2cell/3 with a right column cut at cell/4, over a bottom row
			// split at cell/2.
			list.add(newRect(0, 0, cell * 2 / 3f, cell * 2 / 3f));
			list.add(newRect(cell * 2 / 3f, 0, cell, cell / 4f));
			list.add(newRect(cell * 2 / 3f, cell * 1 / 4f, cell, cell * 2 / 3f));
			list.add(newRect(0, cell * 2 / 3f, cell / 2f, cell));
			list.add(newRect(cell / 2f, cell * 2 / 3f, cell, cell));
			break;
		case 32:
			// A small square of side cell/4, a strip under it down to 2cell/3, a wide piece to
			// their right, and a bottom row split at cell/2.
			list.add(newRect(0, 0, cell * 1 / 4f, cell * 1 / 4f));
			list.add(newRect(cell * 1 / 4f, 0, cell, cell * 2 / 3f));
			list.add(newRect(0, cell * 1 / 4f, cell / 4f, cell * 2 / 3f));
			list.add(newRect(0, cell * 2 / 3f, cell / 2f, cell));
			list.add(newRect(cell / 2f, cell * 2 / 3f, cell, cell));
			break;
		case 33:
			// A top row split at cell/2 over a large left piece two-thirds wide, with the right
			// third cut into two stacked pieces at 2cell/3. Style 34 mirrors the lower part,
			// moving the stacked pieces to the left third.
			list.add(newRect(0, 0, cell * 1 / 2f, cell * 1 / 3f));
			list.add(newRect(cell * 1 / 2f, 0, cell, cell * 1 / 3f));
			list.add(newRect(0, cell * 1 / 3f, cell * 2 / 3f, cell));
			list.add(newRect(cell * 2 / 3f, cell * 1 / 3f, cell, cell * 2 / 3f));
			list.add(newRect(cell * 2 / 3f, cell * 2 / 3f, cell, cell));
			break;
		case 34:
			list.add(newRect(0, 0, cell * 1 / 2f, cell * 1 / 3f));
			list.add(newRect(cell * 1 / 2f, 0, cell, cell * 1 / 3f));
			list.add(newRect(0, cell * 1 / 3f, cell * 1 / 3f, cell * 2 / 3f));
			list.add(newRect(0, cell * 2 / 3f, cell * 1 / 3f, cell));
			list.add(newRect(cell * 1 / 3f, cell * 1 / 3f, cell, cell));
			break;
		default:
			list.add(newRect(0, 0, cell * 2 / 3f, cell / 3f));
			list.add(newRect(0, cell / 3f, cell / 3f, cell));
			list.add(newRect(cell / 3f, cell / 3f, cell * 2 / 3f, cell * 2 / 3f));
			list.add(newRect(cell * 2 / 3f, 0, cell, cell * 2 / 3f));
			list.add(newRect(cell / 3f, cell * 2 / 3f, cell, cell));
			break;
		}
		return list;
	}
}
