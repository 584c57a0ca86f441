/*
 * Sets up the shared DXF-save panel from SIMSaveDxfPanel with twelve items: parcels, lot-number
 * text, frames and areas, small and big districts with their names, and boundary and control
 * points with their names.
 */
package ixdefen.file.lf2;

import ixdefen.file.sim.SIMSaveDxfPanel;

/**
 * 地籍フォーマット2000配置図のDXF保存でファイル選択ダイアログに付けるパネル。
 * 筆・長狭物、小字、大字、筆界点、図根点の項目とレイヤ名、大きさを指定する
 */
public class LF2SaveDxfPanel extends SIMSaveDxfPanel {

	private static final long serialVersionUID = 1L;

	public LF2SaveDxfPanel() {
		// Each item constant is paired with the label at the same position, so the two arrays must
		// keep the same length and order.
		super(new int[] {FIELD_POLYLINE, FIELD_TEXT, FIELD_RECT, FIELD_AREA, SMALL_POLYLINE, SMALL_TEXT,
				BIG_POLYLINE, BIG_TEXT, SURVEY_CIRCLE, SURVEY_TEXT, BASE_CIRCLE, BASE_TEXT},
				new String[] {"筆・長狭物", "地番", "地番枠", "面積", "小字", "小字名",
				"大字", "大字名", "筆界点", "筆界点名", "図根点", "図根点名"});
	}

	/**
	 * 地番の配置の有無と地番配置の設定でパネルを初期化する。文字の項目は配置済みのときだけ選べる
	 * @param hasPlaced 地番を配置済みの筆がある
	 * @param mapScale 地番配置の縮尺
	 * @param textWidth 地番配置の文字幅(mm)
	 * @param textHeight 地番配置の文字高さ(mm)
	 */
	public void initialize(boolean hasPlaced, int mapScale, double textWidth, double textHeight) {
		// Lot-number text, frame and area, and both district-name items can be chosen only when a
		// lot number has been placed; the polyline and point items are not touched here.
		setItemEnabled(FIELD_TEXT, hasPlaced);
		setItemEnabled(FIELD_RECT, hasPlaced);
		setItemEnabled(FIELD_AREA, hasPlaced);
		setItemEnabled(SMALL_TEXT, hasPlaced);
		setItemEnabled(BIG_TEXT, hasPlaced);
		setSize(mapScale, textWidth, textHeight);
	}
}
