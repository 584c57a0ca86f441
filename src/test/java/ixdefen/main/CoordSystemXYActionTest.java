/*
 * Sets a coordinate system through the action and reads it back from Coordinate, whose type and
 * number are static state. That state is shared with all other tests, so it is reset after each
 * test.
 */
package ixdefen.main;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import ixdefen.util.Coordinate;

/**
 * 座標系(X/Y) で設定した座標系が、座標系を読む処理 (Coordinate) に渡ることを確かめる。
 */
public class CoordSystemXYActionTest {

	@After
	public void restore() {
		// Puts back XY system number 1 so that later tests never see system 9 or the BL type.
		CoordSystemXYAction.setCoordinate(Coordinate.SYSTEM_TYPE_XY, 1);
	}

	@Test
	public void setsSystemTypeAndNumber() {
		CoordSystemXYAction.setCoordinate(Coordinate.SYSTEM_TYPE_XY, 9);
		assertEquals(Coordinate.SYSTEM_TYPE_XY, Coordinate.getSystemType());
		assertEquals(9, Coordinate.getSystemNumber());
		assertEquals("平面直角座標系(X/Y) 系番号=9", CoordSystemXYAction.getMessage());

		// Number 20 is refused, so the number stays 9 while the type still switches to BL; the
		// message then carries no number.
		CoordSystemXYAction.setCoordinate(Coordinate.SYSTEM_TYPE_BL, 20);
		assertEquals(Coordinate.SYSTEM_TYPE_BL, Coordinate.getSystemType());
		// 範囲外の系番号は受け付けない
		assertEquals(9, Coordinate.getSystemNumber());
		assertEquals("緯度経度", CoordSystemXYAction.getMessage());
	}
}
