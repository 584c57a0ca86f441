/*
 * Tests whether a point lies strictly inside a polygon given as shapefile data, DXF data or both.
 * A TIN built from that polygon acts as a fast filter: a point outside every triangle returns
 * false before the exact test runs.
 */
package ixdefen.tin;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFDataInside;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataInside;

/**
 * ポリゴンのデータ(シェープか DXF)の内外判定。
 * ポリゴンから作った TIN の外の点はすぐに外とし、TIN 上の点だけを厳密に判定する。
 */
public class TriPointTileInside {

	private SHPData shpData;
	private DXFData dxfData;
	private TriPointTile triPointTile;

	/**
	 * @param shpData 判定するポリゴンのシェープ(null 可)
	 * @param dxfData 判定するポリゴンの DXF(null 可)
	 * @param triPointTile そのポリゴンから作った TIN(null なら厳密な判定だけ)
	 */
	public TriPointTileInside(SHPData shpData, DXFData dxfData, TriPointTile triPointTile) {
		this.shpData = shpData;
		this.dxfData = dxfData;
		this.triPointTile = triPointTile;
	}

	/**
	 * (x,y) がいずれかのポリゴンの厳密に内側にあるか
	 */
	public boolean isInsideStrictly(double x, double y) {
		// With no TIN, every point goes straight to the exact tests.
		if (triPointTile != null && !triPointTile.isInTriangle(x, y)) return false;
		// The shape is tested before the DXF, and inside either one is enough to return true.
		if (shpData != null && SHPDataInside.isInsideStrictly(shpData, x, y)) return true;
		if (dxfData != null && DXFDataInside.isInsideStrictly(dxfData, x, y)) return true;
		return false;
	}
}
