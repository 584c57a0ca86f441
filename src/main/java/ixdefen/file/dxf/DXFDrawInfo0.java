/*
 * Holds 2D drawing options for a whole drawing: a flag for color 7 and per-layer DXFDrawInfo1
 * settings looked up by layer name.
 */
package ixdefen.file.dxf;

import java.util.HashMap;

/**
 * DXFの2D描画の指定(全体)　レイヤごとの指定DXFDrawInfo1を持つ
 */
public class DXFDrawInfo0 {

	// 色番号7を黒で描くか
	private boolean colorSevenToBlace;

	// レイヤ名→レイヤごとの指定
	private HashMap<String, DXFDrawInfo1> drawInfo1Map = new HashMap<String, DXFDrawInfo1>();

	public boolean isColorSevenToBlace() {
		return colorSevenToBlace;
	}

	public void setColorSevenToBlace(boolean colorSevenToBlace) {
		this.colorSevenToBlace = colorSevenToBlace;
	}

	/**
	 * レイヤの指定を登録する　同じレイヤは置き換える
	 */
	public void addDxfDrawInfo1(String layerName, DXFDrawInfo1 dxfDrawInfo1) {
		drawInfo1Map.put(layerName, dxfDrawInfo1);
	}

	/**
	 * レイヤの指定　無ければnull
	 */
	public DXFDrawInfo1 getDxfDrawInfo1(String layerName) {
		// A layer that was never added gives null.
		return drawInfo1Map.get(layerName);
	}
}
