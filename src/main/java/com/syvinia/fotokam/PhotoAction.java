/*
 * Photo events; ApplyClickListener sends ADD_MORE to grid and frame screens.
 */
package com.syvinia.fotokam;

public enum PhotoAction {
	FIRST_ADD,
	ADD_MORE,
	CHANGE_FRAME,
	DELETE
}
