/*
 * Item categories: shapes, backgrounds, filters, groups, stickers and text.
 */
package com.syvinia.fotokam;

public enum ItemType {
	SHAPE_TYPE, 
	BACKGROUND_TYPE,
	FILTER_TYPE, 
	GROUP_TYPE,
	STICKER_TYPE,
	TEXT_TYPE
}
