package com.syvinia.graphics;

import android.graphics.Paint;

/** A plain Paint for drawing bitmaps; callers set the flags they want. */
public class BitmapPaint extends Paint {
}
