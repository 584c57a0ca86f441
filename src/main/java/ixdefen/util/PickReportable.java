package ixdefen.util;

import java.awt.event.MouseEvent;

import ixdefen.geometry.Rect3d;

/**
 * ピック結果を受け取るインターフェース
 */
public interface PickReportable {
	/**
	 * ピックに失敗した
	 * @param event マウスイベント
	 */
	public void processPickFailed(MouseEvent event);

	/**
	 * ピックした点を処理する
	 * @param event マウスイベント
	 * @param x0 ピック点X
	 * @param y0 ピック点Y
	 * @param z0 ピック点Z
	 * @param operation 操作
	 * @param index 表示パネルのインデックス
	 * @param baseX 基準点X
	 * @param baseY 基準点Y
	 * @param baseZ 基準点Z
	 * @param rect3d ピック点近辺の範囲
	 * @param view3D trueなら3次元距離で比較する
	 * @param filter 抽出オブジェクト
	 * @param showMode 表示モード
	 */
	public void processPickPoint(MouseEvent event, double x0, double y0, double z0, int operation, int index,
			double baseX, double baseY, double baseZ, Rect3d rect3d, boolean view3D, Object filter, int showMode);
}
