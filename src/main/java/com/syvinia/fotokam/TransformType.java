/*
 * Transform kinds: rotation, zoom, and movement along x or y.
 */
package com.syvinia.fotokam;

public enum TransformType {
	ROTATE,
	ZOOM,
	MOVEX, 
	MOVEY
}
