package com.syvinia.fotokam;

/**
 * The four edges are set independently; nothing enforces left <= right or top <= bottom.
 */
public class Bounds{
	/**
	 * left coordinate
	 */
	public int left;
	
	/**
	 * top coordinate
	 */
	public int top;
	
	/**
	 * right coordinate
	 */
	public int right;
	
	/**
	 * bottom coordinate
	 */
	public int bottom;
}
