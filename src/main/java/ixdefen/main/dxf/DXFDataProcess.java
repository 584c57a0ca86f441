/*
 * Aggregates over every DXF file held open by the AppMediator: the union of their bounding boxes
 * and the total of their vertex counts, recomputed on each call.
 */
package ixdefen.main.dxf;

import java.util.ArrayList;

import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;

/**
 * 開いている全ての DXF データについての共通処理
 */
class DXFDataProcess {

	private DXFDataProcess() {
	}

	/**
	 * 開いている全ての DXF データの範囲
	 * @param appMediator 調停者
	 * @return 範囲（DXF データが無い場合は無効な範囲）
	 */
	static Rect3d getWholeRectangle(AppMediator appMediator) {
		// Starts from a default Rect3d that each union only grows; with no open files this default
		// is returned unchanged.
		Rect3d rect3d = new Rect3d();
		// The list is raw, so every element must be a DXFMediator or the cast below throws
		// ClassCastException.
		ArrayList dxfMediatorList = appMediator.getDxfMediatorList();
		for (int i = 0; i < dxfMediatorList.size(); i++) {
			rect3d.union(((DXFMediator) dxfMediatorList.get(i)).getBoundingBox());
		}
		return rect3d;
	}

	/**
	 * 開いている全ての DXF データの頂点数の合計
	 * @param appMediator 調停者
	 * @return 頂点数
	 */
	static int getVertexCount(AppMediator appMediator) {
		// Stays 0 when no DXF files are open.
		int count = 0;
		ArrayList dxfMediatorList = appMediator.getDxfMediatorList();
		for (int i = 0; i < dxfMediatorList.size(); i++) {
			count += ((DXFMediator) dxfMediatorList.get(i)).getDxfData().getVertexCount();
		}
		return count;
	}
}
