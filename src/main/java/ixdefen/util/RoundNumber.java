/*
 * Rounds X, Y and Z coordinates to per-axis decimal places fixed at construction, passing the
 * rounding to Geom1d.roundDecimal. An axis whose place is -1, or any value below 0, gets its input
 * back unchanged.
 */
package ixdefen.util;

import ixdefen.geometry.Geom1d;

/**
 * X座標,Y座標,Z座標を四捨五入します
 */
public class RoundNumber
{
	public static final int DECIMAL_PLACE_PLUS_THREE = 3; // 小数第3位
	/**
	 * This is the sentinel for no rounding; the round methods test strictly greater than it, so a
	 * place of 0 or more rounds and -1 or less passes through.
	 */
	private static final int DECIMAL_PLACE_MINUS_ONE = -1; // 四捨五入の省略
	
	private int decimalPlaceX = DECIMAL_PLACE_MINUS_ONE;
	private int decimalPlaceY = DECIMAL_PLACE_MINUS_ONE;
	private int decimalPlaceZ = DECIMAL_PLACE_MINUS_ONE;
	
	/**
	 * 新しいRoundNumberを作成します
	 * @param decPlaceX X座標
	 * @param decPlaceY Y座標
	 */
	public RoundNumber(
		final int decPlaceX,
		final int decPlaceY)
	{
		// The Z place keeps its -1 default here, so roundCoordZ returns its input unchanged for
		// objects built with this constructor.
		decimalPlaceX = decPlaceX;
		decimalPlaceY = decPlaceY;
		Chk.wrt("RoundNumber::RoundNumber decimalPlaceX = "+decPlaceX);
		Chk.wrt("RoundNumber::RoundNumber decimalPlaceY = "+decPlaceY);
	}
	/**
	 * 新しいRoundNumberを作成します
	 * @param decPlaceX X座標
	 * @param decPlaceY Y座標
	 * @param decPlaceZ Z座標
	 */
	public RoundNumber(
		final int decPlaceX,
		final int decPlaceY,
		final int decPlaceZ)
	{
		decimalPlaceX = decPlaceX;
		decimalPlaceY = decPlaceY;
		decimalPlaceZ = decPlaceZ;
	}
	
	public double roundCoordX(final double coordinatesX)
	{
		if(decimalPlaceX > DECIMAL_PLACE_MINUS_ONE)
		{
			return Geom1d.roundDecimal(coordinatesX, decimalPlaceX);
		}else
		{
			return coordinatesX;
		}
	}
	
	public double roundCoordY(final double coordinatesY)
	{
		if(decimalPlaceY > DECIMAL_PLACE_MINUS_ONE)
		{
			return Geom1d.roundDecimal(coordinatesY, decimalPlaceY);
		}else
		{
			return coordinatesY;
		}
	}
	public double roundCoordZ(final double coordinatesZ)
	{
		if(decimalPlaceZ > DECIMAL_PLACE_MINUS_ONE)
		{
			return Geom1d.roundDecimal(coordinatesZ, decimalPlaceZ);
		}else
		{
			return coordinatesZ;
		}
	}
}
