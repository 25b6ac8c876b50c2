/*
 * Callback that receives a picked color as an Android color int.
 */
package com.syvinia.fotokam;

public interface ColorSelectListener {
    void onColorSelected(int color);
}
