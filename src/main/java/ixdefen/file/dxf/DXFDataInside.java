/*
 * Tests whether point (x, y) lies strictly inside any visible layer, delegating each layer to
 * DXFLayerInside and returning true at the first hit.
 */
package ixdefen.file.dxf;

/**
 * DXFレイヤの領域内判定
 *
 */
public class DXFDataInside {

	/**
	 * 表示レイヤのいずれかの領域内か判定
	 * @param dxfData
	 * @param x
	 * @param y
	 * @return
	 */
	public static boolean isInsideStrictly(DXFData dxfData, double x, double y) {
		DXFLayer[] dxfLayers = dxfData.getDxfLayerVisible();
		if (dxfLayers == null) {
			return false;
		}
		for (int i = 0; i < dxfLayers.length; i++) {
			if (DXFLayerInside.isInsideStrictly(dxfLayers[i], x, y)) {
				return true;
			}
		}
		return false;
	}
}
