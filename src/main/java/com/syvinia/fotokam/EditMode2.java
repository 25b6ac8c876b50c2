/*
 * Editing modes stored in AppState.editMode, which starts at EDIT.
 */
package com.syvinia.fotokam;

public enum EditMode2 {
	NONE,
	EDIT,
	TALLER,
	LARGER,
	FILTER
}
