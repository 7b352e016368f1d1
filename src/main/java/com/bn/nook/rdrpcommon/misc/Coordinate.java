/*
 * Holds an x and y pair that is set once by the constructor and read through getters.
 */
package com.bn.nook.rdrpcommon.misc;

/**
 * A touch point in screen pixels.
 */
public class Coordinate {
	private final int x;
	private final int y;

	public Coordinate(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
