/*
 * Names five edit operations; the constants carry no data or behavior.
 */
package com.syvinia.fotokam;

public enum EditAction {
	APPLY_FILTER,
	ROTATE,
	FLIP,
	DELETE,
	HIGHTLIGHT
}
