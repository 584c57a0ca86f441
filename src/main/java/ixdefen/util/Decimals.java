/*
 * Holds three int values for X, Y and Z. They are set once in the constructor and then only read
 * through getters.
 */
package ixdefen.util;

/**
 * 常用変数オブジェクト
 */
public class Decimals {
	private int placeX;
	private int placeY;
	private int placeZ;
	public Decimals(int ppX, int ppY, int ppZ) {
		placeX = ppX;
		placeY = ppY;
		placeZ = ppZ;
	}
	public final int getPlaceX() {
		return placeX;
	}
	public final int getPlaceY() {
		return placeY;
	}
	public final int getPlaceZ() {
		return placeZ;
	}

}
