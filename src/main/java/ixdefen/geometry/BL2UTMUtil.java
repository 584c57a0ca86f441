/*
 * Finds the projected bounds of a latitude/longitude rectangle given in degrees. It converts the
 * four corners in turn with BL2UTM.bl2UtmDegree and passes each corner's BL2UTM.coordinateE and
 * coordinateN to Rect2d.expand. Those static results must be read right after each call, before
 * the next conversion replaces them. If any corner fails, null is returned and the partly built
 * rectangle is discarded.
 */
package ixdefen.geometry;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

////////////////////////////////////////////////////////////////////////////////
//
//  緯度経度を2次元座標点に変換
//
////////////////////////////////////////////////////////////////////////////////
public class BL2UTMUtil {
	// 引数の緯度経度（度）からUTM座標(m)の範囲を計算する
	public static Rect2d calcUtmDegree(
								Rect2d rectDegree,
								int zoneNumber
	) {
		Rect2d rectUtm = new Rect2d();

		// minY and maxY go in as latitude and minX and maxX as longitude, and all four corners get
		// the same zoneNumber argument.
		if( !BL2UTM.bl2UtmDegree(
					rectDegree.minY, rectDegree.minX, zoneNumber) ) {
			ErrorLog.println(
				"BL2UTMUtil::calcUtmDegree" +
				" minX=" + rectDegree.minX +
				" minY=" + rectDegree.minY);
			return null;
		}
		rectUtm.expand(BL2UTM.coordinateE, BL2UTM.coordinateN);

		if( !BL2UTM.bl2UtmDegree(
					rectDegree.minY, rectDegree.maxX, zoneNumber) ) {
			ErrorLog.println(
				"BL2UTMUtil::calcUtmDegree" +
				" maxX=" + rectDegree.maxX +
				" minY=" + rectDegree.minY);
			return null;
		}
		rectUtm.expand(BL2UTM.coordinateE, BL2UTM.coordinateN);

		if( !BL2UTM.bl2UtmDegree(
					rectDegree.maxY, rectDegree.maxX, zoneNumber) ) {
			ErrorLog.println(
				"BL2UTMUtil::calcUtmDegree" +
				" maxX=" + rectDegree.maxX +
				" maxY=" + rectDegree.maxY);
			return null;
		}
		rectUtm.expand(BL2UTM.coordinateE, BL2UTM.coordinateN);

		if( !BL2UTM.bl2UtmDegree(
					rectDegree.maxY, rectDegree.minX, zoneNumber) ) {
			ErrorLog.println(
				"BL2UTMUtil::calcUtmDegree" +
				" minX=" + rectDegree.minX +
				" maxY=" + rectDegree.maxY);
			return null;
		}
		rectUtm.expand(BL2UTM.coordinateE, BL2UTM.coordinateN);

		// The bounds are written twice, first raw and then cast to int and passed through
		// Fmt.insertComma.
		Chk.wrt(
			"BL2UTMUtil::calcUtmDegree" +
			" minX=" + rectUtm.minX +
			" maxX=" + rectUtm.maxX);
		Chk.wrt(
			"BL2UTMUtil::calcUtmDegree" +
			" minY=" + rectUtm.minY +
			" maxY=" + rectUtm.maxY);

		Chk.wrt(
			"BL2UTMUtil::calcUtmDegree" +
			" minX=" + Fmt.insertComma( (int)rectUtm.minX ) +
			" maxX=" + Fmt.insertComma( (int)rectUtm.maxX ));
		Chk.wrt(
			"BL2UTMUtil::calcUtmDegree" +
			" minY=" + Fmt.insertComma( (int)rectUtm.minY ) +
			" maxY=" + Fmt.insertComma( (int)rectUtm.maxY ));

		return rectUtm;
	}
}
