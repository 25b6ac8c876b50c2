/*
 * Two-value button state, NORMAL or ACTIVE, with no data attached.
 */
package com.syvinia.fotokam;

public enum ButtonState {
	NORMAL,
	ACTIVE
}
