/*
 * Places lot-number text for the open SIMA common-format (SIM) and Chiseki Format 2000 (LF2) data,
 * then reports problem lots. The action shows a reusable dialog for map scale and text size and
 * checks that some open dataset has placeable lots. It converts the millimetre text size to metres
 * on the ground and hands the work to a background thread. That thread runs SIMPlacing over every
 * dataset and, only if that succeeds, rebuilds each scene's text and outline nodes. In Japanese
 * mode it then lists tiny, elongated, overlapping and containing lots in the result panel, reading
 * positions and TextPlacing objects that the placing step left on each field.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;

import ixdefen.check.TextPlaceDialog;
import ixdefen.check.TextPlacing;
import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2Field;
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMField;
import ixdefen.file.sim.SIMPlacing;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.LF2Scene;
import ixdefen.j3d.loader.SIMScene;
import ixdefen.main.sim.SIMMediator;
import ixdefen.util.AppOpt;
import ixdefen.util.Fmt;
import ixdefen.util.Lang;
import ixdefen.util.Monitor;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * SIMA共通フォーマット、地籍フォーマット2000に地番テキストを配置
 */
public class SIMPlaceAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Area threshold in square metres: a placeable lot whose text-placing loop area is below it is
	 * reported as too small, and it is left out of the elongation check.
	 */
	private static final double MIN_AREA = 0.01;			// １０cm✕１０cm

	/**
	 * Perimeter divided by area must exceed this value, and the perimeter must exceed
	 * ROUTE_LENGTH, for a lot to count as elongated. Example: a 1 m × 30 m strip has perimeter 62
	 * and area 30, so the ratio is about 2.07 and it is reported; a 10 m square gives 40/100 = 0.4
	 * and is not.
	 */
	private static final double ROUTE_RATIO = 2.0;
	/**
	 * Keeps small compact lots out of the elongated list: a 1 m × 1 m lot has ratio 4 but a
	 * perimeter of only 4 m.
	 */
	private static final double ROUTE_LENGTH = 20.0;		// 細長判定の最小外周長（m）

	/**
	 * The Japanese name is also built into the "no problems found" line written by both result
	 * reports, whatever the language setting.
	 */
	public static final String MENU_NAME_J = "地番テキスト配置";
	public static final String MENU_NAME_E = "Lot Number Text Placing";

	public static final String MENU_NAME_LF2_TO_DXF = "地籍フォーマット2000からDXFへ変換";
	public static final String MENU_NAME_SIM_TO_DXF = "SIMA共通フォーマットからDXFへ変換";

	private String menuName;			// メニュー項目表示名
	/**
	 * Supplies the SIM and LF2 mediator lists, the frame, the report and the status bar, and
	 * receives the chosen placing parameters.
	 */
	private AppMediator appMediator;

	/**
	 * Created on the first action and kept afterwards; initialize() runs on every action, so each
	 * run starts from a reset dialog.
	 */
	private TextPlaceDialog textPlaceDialog;

	// コンストラクタ
	public SIMPlaceAction(String menuName, AppMediator appMediator) {
		// Only the button or menu label gets the "..." suffix; menuName stays plain for dialog
		// titles and report lines.
		super(menuName + "...");
		this.menuName = menuName;
		this.appMediator = appMediator;
	}

	// アクションの実行
	public void actionPerformed(ActionEvent e) {
		LandReport landReport = appMediator.getLandReport();
		LandFrame landFrame = appMediator.getLandFrame();

		// Packing and centring happen only on creation, so later runs keep whatever position the
		// dialog was given.
		if (textPlaceDialog == null) {
			textPlaceDialog = new TextPlaceDialog(menuName, landReport);
			textPlaceDialog.initialize();
			textPlaceDialog.pack();
			textPlaceDialog.setLocationToCenter(landFrame);
		}else{
			textPlaceDialog.initialize();
		}

		textPlaceDialog.setVisible(true);

		// [キャンセル]ボタン等で終了
		if (!textPlaceDialog.isOK()) {
			return;
		}

		// シーンデータが無ければリターンします。
		ArrayList simMediatorList = appMediator.getSimMediatorList();
		ArrayList lf2MediatorList = appMediator.getLf2MediatorList();
		int simCount = simMediatorList.size();
		int lf2Count = lf2MediatorList.size();
		// Returns when neither kind of data is open, so the placing thread is never started
		// without input.
		if (simCount <= 0 && lf2Count <= 0) {
			appMediator.showWarningDialog(
					menuName,
					Lang.select("SIMA共通フォーマット、地籍フォーマット2000ファイルが開かれていません",
							"No Chisek format 2000 data"));
			return;
		}

		// Sums the placeable-lot counts over all SIM and LF2 datasets; a total of zero means
		// nothing would be drawn or reported.
		int countPlacing = 0;	// 配置対象数カウント
		for (int ii = 0; ii < simCount; ii++) {
			SIMMediator simMediator = (SIMMediator) simMediatorList.get(ii);
			SIMData simData = simMediator.getSimData();
			countPlacing += simData.getCountCanPlacing();
		}
		for (int ii = 0; ii < lf2Count; ii++) {
			LF2Mediator lf2Mediator = (LF2Mediator) lf2MediatorList.get(ii);
			LF2Data lf2Data = lf2Mediator.getLf2Data();
			countPlacing += lf2Data.getCountCanPlacing();
		}
		if (countPlacing == 0) {
			// The message depends only on whether any SIM data is open, even when LF2 data is open
			// too; the SIM message has no English variant.
			if (simCount > 0) {
				appMediator
						.showWarningDialog(menuName,
								"SIMA共通フォーマットの地番を持つ閉合型の画地がありません");
			} else {
				appMediator
						.showWarningDialog(
								menuName,
								Lang
										.select(
												"地籍フォーマット2000の筆・長狭物図形がありません",
												"No POL data"));
			}
			return;
		}

		// *** ダイアログで選択された距離関係パラメータの取得 ***
		// 縮尺
		final int mapScale = textPlaceDialog.getMapScale();
		// テキスト高さ（mm)
		final double textHeight = textPlaceDialog.getTextHeight();
		// テキスト長さ（mm)
		final double textWidth = textPlaceDialog.getTextWidth();

		// AppMediatorに距離関係パラメータを登録
		appMediator.textPlacingMapScale = mapScale;
		// Stored as the dialog's millimetre and scale values, before the conversion to metres
		// below.
		appMediator.textPlacingTextHeight = textHeight;
		appMediator.textPlacingTextWidth = textWidth;

		// *** 各パラメータを実寸に換算 ***
		// テキスト高さ（m)
		final double realHeight = textHeight * mapScale / 1000;
		// テキスト長さ（m)
		final double realWidth = textWidth * mapScale / 1000;

		appMediator.messageToStatusbar(null);	// これまでのメッセージを消す。
		appMediator.popReportPanel();			// レポートパネルを最前面に

		// The work runs off the calling thread, so the dialog handler returns at once. Arguments
		// go in width first here, and createProcess passes them on height first; keep each call
		// matched to its signature.
		Runnable runnable = new Runnable() {
			public void run() {
				createProcess(realWidth, realHeight);
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * 処理作成実行
	 * 
	 * @param realWidth
	 * @param realHeight
	 */
	private void createProcess(double realWidth, double realHeight) {
		LandFrame landFrame = appMediator.getLandFrame();
		// The old cursor is saved so that the finally block can restore it however processing
		// ends.
		final Cursor oldCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			processMain(realHeight, realWidth);
		} catch (OutOfMemoryError e) {
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため"
					+ menuName + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		finally {
			landFrame.setCursor(oldCursor);
		}
	}

	/**
	 * 処理本体
	 * 
	 * @param realHeight
	 * @param realWidth
	 */
	private void processMain(double realHeight, double realWidth) {
		// Created first so that its timing and memory report covers the whole run.
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, menuName
				+ Lang.select("開始...", " start..."));
		appMediator.messageToStatusbar(menuName
				+ Lang.select("開始...", " start..."));

		new Rect3d();

		// SIMデータ一括処理
		ArrayList simMediatorList = appMediator.getSimMediatorList();
		int simCount = simMediatorList.size();
		// Snapshots of the data objects in mediator-list order, which are handed together to the
		// placing computation.
		SIMData[] simDatas = new SIMData[simCount];
		for (int ii = 0; ii < simCount; ii++) {
			SIMMediator simMediator = (SIMMediator) simMediatorList
					.get(ii);
			simDatas[ii] = simMediator.getSimData();
		}

		// LF2データ一括処理
		ArrayList lf2MediatorList = appMediator.getLf2MediatorList();
		int lf2Count = lf2MediatorList.size();
		LF2Data[] lf2Datas = new LF2Data[lf2Count];
		for (int ii = 0; ii < lf2Count; ii++) {
			LF2Mediator lf2Mediator = (LF2Mediator) lf2MediatorList
					.get(ii);
			lf2Datas[ii] = lf2Mediator.getLf2Data();
		}

		// ---------------------
		// 地番テキスト配置計算
		// ---------------------
		SIMPlacing simPlacing = new SIMPlacing();
		LandFrame landFrame = appMediator.getLandFrame();
		// The monitor is bound to the placing object and spawned on the frame before the
		// computation starts.
		Monitor monitor = new Monitor(simPlacing, menuName);
		monitor.spawn(landFrame);

		// On failure nothing else runs: no scene update, no result reports, no end message and no
		// redraw. The cursor is still restored by createProcess.
		if (!simPlacing.processPlacing(realHeight, realWidth, simDatas, lf2Datas, landReport)) {
			return;
		}

		// グローバルな処理、シーン描画関係
		setSceneMain(realHeight, realWidth);

		// 結果レポート（SIMデータ）
		if (Lang.isJapanese()){
			setResultReportSim(landReport);

			// 結果レポート（Lf2データ）
			setResultReportLf2(landReport);
		}

		// パフォーマンスレポート
		performance.report(landReport);

		// 処理他終了
		landReport.report(Reportable.REPORT, menuName
				+ Lang.select("終了", " end"));
		landReport.report(Reportable.SEPARATOR, performance
				.getMemoryInformation(true));

		appMediator.messageToStatusbar(menuName
				+ Lang.select("終了", " end"));

		// レポート最終行へスクロールさせる
		appMediator.showReportLastRow();

		// 再描画（シーングラフのノードデータが一部変更されている）
		appMediator.draw2D();
	}

	/**
	 * グローバルな処理、シーン描画関係
	 */
	private void setSceneMain(double narrowHeight, double narrowWidth) {
		// 自動移動ベクトルを取得
		Vector3d vector3d = appMediator.getOffsetVector();

		// SIMデータ一括処理
		ArrayList simMediatorList = appMediator.getSimMediatorList();
		int simCount = simMediatorList.size();
		for (int ii = 0; ii < simCount; ii++) {
			SIMMediator simMediator = (SIMMediator) simMediatorList
					.get(ii);
			SIMData simData = simMediator.getSimData();
			SIMScene simScene = simMediator.getSimScene();
			// Every dataset gets the same real-world text size and offset.
			setSceneSub(narrowHeight, narrowWidth, simData, simScene,
					vector3d);
		}
		// LF2データ一括処理
		ArrayList lf2MediatorList = appMediator.getLf2MediatorList();
		int lf2Count = lf2MediatorList.size();
		for (int ii = 0; ii < lf2Count; ii++) {
			LF2Mediator lf2Mediator = (LF2Mediator) lf2MediatorList
					.get(ii);
			LF2Data lf2Data = lf2Mediator.getLf2Data();
			LF2Scene lf2Scene = lf2Mediator.getLf2Scene();
			setSceneSub(narrowHeight, narrowWidth, lf2Data, lf2Scene,
					vector3d);
		}

	}

	/**
	 * ノードデータ変更
	 * 
	 * @param narrowHeight
	 * @param narrowWidth
	 * @param simData
	 * @param simScene
	 * @param vector3d
	 */
	private void setSceneSub(double narrowHeight, double narrowWidth,
			SIMData simData, SIMScene simScene, Vector3d vector3d) {

		// 配置対象画地が無ければリターン
		if (simData.getCountCanPlacing() == 0) {
			return;
		}

		// A single point is reused for all fields; getPlaceNamePosition fills it in and returns
		// the outline, and it returns null when there is nothing to draw.
		Point3d point3d = new Point3d();

		// 地番ひもの表示
		ArrayList fieldList = simData.getFieldList();
		int count = fieldList.size();
		if (count == 0) {
			return;
		}
		// Ｊ３Ｄ側にカウント変更をリセット
		simScene.attachText(false);
		// Old text is removed while the text is detached, so the new set replaces the previous
		// run's labels instead of adding to them.
		simScene.removeText();

		// 地番表示初期化
		boolean isShowString = textPlaceDialog.isShowString();

		for (int ii = 0; ii < count; ii++) {
			SIMField simField = (SIMField) fieldList.get(ii);
			// 配置対象地番かどうか
			if (!simField.canPlacing()) {
				continue;
			}
			// 重心点 or 地番点の座標
			// 画地の外周線 （ghost method）
			double[] outerLoop = simField.getPlaceNamePosition(
					narrowHeight, narrowWidth, point3d);
			// A null outline means no text and no rectangle for this field, but doneTextShow below
			// still runs for it.
			if (outerLoop != null) {
				// 地番
				if (isShowString) {
					// 地番文字列データ
					simScene.addText(simField.getPlaceName(), point3d.x,
							point3d.y, point3d.z, 0.0, narrowHeight,
							vector3d);
				}
				// 画地の外周線
				simScene.addRect(outerLoop, vector3d);
			}
			// Done Text show
			simField.doneTextShow(isShowString);
		}
		// Ｊ３Ｄ側へカウント変更を適応
		simScene.attachText(true);

	}

	/**
	 * ノードデータ変更
	 * 
	 * @param narrowHeight
	 * @param narrowWidth
	 * @param lf2Data
	 * @param lf2Scene
	 * @param vector3d
	 */
	private void setSceneSub(double narrowHeight, double narrowWidth,
			LF2Data lf2Data, LF2Scene lf2Scene, Vector3d vector3d) {

		// 配置対象画地が無ければリターン
		if (lf2Data.getCountCanPlacing() == 0) {
			return;
		}

		Point3d point3d = new Point3d();

		// 地番ひもの表示
		ArrayList fieldList = lf2Data.getFieldList();
		int count = fieldList.size();
		// This return also skips the small and big lists below, even when they hold entries.
		if (count == 0) {
			return;
		}
		// Ｊ３Ｄ側にカウント変更をリセット
		if (lf2Scene != null) {
			lf2Scene.attachText(false);
			lf2Scene.removeText();
		}

		// 地番表示初期化
		boolean isShowString = textPlaceDialog.isShowString();

		for (int ii = 0; ii < count; ii++) {
			LF2Field lf2Field = (LF2Field) fieldList.get(ii);
			// 削除地番でないこと
			if (lf2Field.isDeleted()) {
				continue;
			}
			// 配置対象地番かどうか
			if (!lf2Field.canPlacing()) {
				continue;
			}
			// 重心点 or 地番点の座標
			// 画地の外周線 （ghost method）
			double[] outerLoop = lf2Field.getPlaceNamePosition(
					narrowHeight, narrowWidth, point3d);
			// Both an outline and a scene are needed to add nodes; doneTextShow still runs either
			// way.
			if (outerLoop != null && lf2Scene != null) {
				// 地番
				if (isShowString) {
					// 地番文字列データ
					lf2Scene.addText(lf2Field.getPlaceName(), point3d.x,
							point3d.y, point3d.z, 0.0, narrowHeight,
							vector3d);
				}
				// 画地の外周線
				lf2Scene.addRect(outerLoop, vector3d);
			}

			// Done Text show
			lf2Field.doneTextShow(isShowString);
		}

		// 長狭物（小）の配置
		ArrayList list = lf2Data.getSmallList();
		count = list.size();
		for (int ii = 0; ii < count; ii++) {
			LF2Field lf2Field = (LF2Field) list.get(ii);
			// 削除地番でないこと
			if (lf2Field.isDeleted()) {
				continue;
			}
			// 配置対象地番かどうか
			if (!lf2Field.canPlacing()) {
				continue;
			}
			// 重心点 or 地番点の座標
			// 画地の外周線 （ghost method）
			double[] outerLoop = lf2Field.getPlaceNamePosition(
					narrowHeight, narrowWidth, point3d);
			if (outerLoop != null && lf2Scene != null) {
				// 地番
				if (isShowString) {
					// 地番文字列データ
					lf2Scene.addText(lf2Field.getPlaceName(), point3d.x,
							point3d.y, point3d.z, 0.0, narrowHeight,
							vector3d);
				}
				// 画地の外周線
				lf2Scene.addRect(outerLoop, vector3d);
			}
			// Done Text show
			lf2Field.doneTextShow(isShowString);
		}

		// 長狭物（大）の配置
		list = lf2Data.getBigList();
		count = list.size();
		for (int ii = 0; ii < count; ii++) {
			LF2Field lf2Field = (LF2Field) list.get(ii);
			// 削除地番でないこと
			if (lf2Field.isDeleted()) {
				continue;
			}
			// 配置対象地番かどうか
			if (!lf2Field.canPlacing()) {
				continue;
			}
			// 重心点 or 地番点の座標
			// 画地の外周線 （ghost method）
			double[] outerLoop = lf2Field.getPlaceNamePosition(
					narrowHeight, narrowWidth, point3d);
			if (outerLoop != null && lf2Scene != null) {
				// 地番
				if (isShowString) {
					// 地番文字列データ
					lf2Scene.addText(lf2Field.getPlaceName(), point3d.x,
							point3d.y, point3d.z, 0.0, narrowHeight,
							vector3d);
				}
				// 画地の外周線
				lf2Scene.addRect(outerLoop, vector3d);
			}
			// Done Text show
			lf2Field.doneTextShow(isShowString);
		}

		// Re-attached only when a scene exists, which matches the detach above.
		if (lf2Scene != null) {
			lf2Scene.attachText(true);
		}

	}

	/**
	 * ＳＩＭデータの結果レポート
	 * 
	 * @param landReport
	 */
	private void setResultReportSim(LandReport landReport) {
		// 検査データリスト
		ArrayList point3dList;
		ArrayList stringList;
		ArrayList simFieldList;
		ArrayList list;

		// SIMデータ検査
		ArrayList simMediatorList = appMediator.getSimMediatorList();
		int simCount = simMediatorList.size();
		if (simCount == 0) {
			return;
		}

		// お隠れのチェック　面積が小さい。
		point3dList = new ArrayList(100);
		stringList = new ArrayList(100);
		simFieldList = new ArrayList(100);
		// Counter for numbering the tiny-lot lines from 1; the elongated and inclusion lines keep
		// their own counters.
		int okiHide = 1;
		for (int ii = 0; ii < simCount; ii++) {
			SIMMediator simMediator = (SIMMediator) simMediatorList
					.get(ii);
			SIMData simData = simMediator.getSimData();
			ArrayList fieldList = simData.getFieldList();
			int count = fieldList.size();

			for (int jj = 0; jj < count; jj++) {
				SIMField f = (SIMField) fieldList.get(jj);
				if (!f.canPlacing()) {
					continue;
				}

				Point3d p = new Point3d();
				// A field without a text point is left out of every check, so it never appears in
				// the panel.
				if (!f.getTextPoint(p)) {
					continue;
				}

				TextPlacing t = f.getTextPlacing();
				double area = t.getLoopArea();
				if (area < MIN_AREA) {
					// お隠れが発生
					String s = "("
							+ okiHide++
							+ ")  面積が100平方cmより小さい画地 :"
							+ "  画地番号=" + f.getFieldNumber()
							+ "  地番=[" + f.getPlaceName() + "]"
							+ "  面積=" + Fmt.fmt(area, 4) + " 平方メートル";
					point3dList.add(p);
					stringList.add(s);
					simFieldList.add(f);
				}
			}
		}
		// 条件を満たす画地を列挙
		list = new ArrayList(1000);
		for (int ii = 0; ii < simCount; ii++) {
			SIMMediator simMediator = (SIMMediator) simMediatorList
					.get(ii);
			SIMData simData = simMediator.getSimData();
			ArrayList fieldList = simData.getFieldList();
			int count = fieldList.size();

			for (int jj = 0; jj < count; jj++) {
				SIMField f = (SIMField) fieldList.get(jj);
				if (!f.canPlacing()) {
					continue;
				}

				Point3d p = new Point3d();
				if (!f.getTextPoint(p)) {
					continue;
				}

				TextPlacing t = f.getTextPlacing();
				double area = t.getLoopArea();
				if (area < MIN_AREA) {
					// キャンセル
					continue;
				}

				// 境界線の長さ
				double length = t.getLoopLength();
				// Skips zero-length loops; the area here is already at least MIN_AREA, so the
				// division below cannot be by zero.
				if (length <= 0) {
					continue;
				}

				// 外周長を面積で割りそこそこの値なら縦長
				double ratio = length / area;

				t.getCount();
				if (ratio > ROUTE_RATIO && length > ROUTE_LENGTH) {
					// 細長画地発生
					String s = "細長い画地 :" + "  画地番号="
							+ f.getFieldNumber() + "  地番=["
							+ f.getPlaceName() + "]" + "  外周長"
							+ Fmt.fmt(length, 4) + "  面積="
							+ Fmt.fmt(area, 4) + "  外周長/面積="
							+ Fmt.fmt(ratio, 4);
					// 画地と文字列の組
					list.add(new DataSet(p, s, f, length));
				}
			}
		}

		// ソート
		int listCount = list.size();
		if (listCount > 0) {
			Object[] array = list.toArray();
			Arrays.sort(array);
			// 結果を報告する
			int ii = 1;
			// 画地一覧を逆順にのせる。
			for (int jj = listCount - 1; jj >= 0; jj--) {
				DataSet d = (DataSet) array[jj];
				point3dList.add(d.point3d);
				String s = "(" + ii++ + ")  " + d.string;
				stringList.add(s);
				simFieldList.add(d.simField);
			}
		}

		// 包含関係の報告
		setIncludeFieldSim(point3dList, stringList, simFieldList);

		// １件以上あれば
		// 情報パネルを一行追加して画地リストを選択させる
		appMediator.setResultGeneral(point3dList, stringList, simFieldList,
				null);
		if (point3dList.size() > 0) {
			appMediator.popCoordListPanelChecked();
		}else{
			landReport.report(Reportable.REPORT, "[" + MENU_NAME_J + "結果]" + "パネルに表示しなければならない問題箇所はありませんでした");
		}
		return;

	}

	/**
	 * LF2データの結果レポート
	 * 
	 * @param landReport
	 */
	private void setResultReportLf2(LandReport landReport) {
		// 検査データリスト
		ArrayList point3dList;
		ArrayList stringList;
		ArrayList lf2FieldList;
		ArrayList list;

		// LF2データ検査
		ArrayList lf2MediatorList = appMediator.getLf2MediatorList();
		int lf2Count = lf2MediatorList.size();
		if (lf2Count == 0) {
			return;
		}
		// お隠れのチェック　面積が小さい。
		point3dList = new ArrayList(100);
		stringList = new ArrayList(100);
		lf2FieldList = new ArrayList(100);
		int okiHide = 1;
		for (int ii = 0; ii < lf2Count; ii++) {
			LF2Mediator lf2Mediator = (LF2Mediator) lf2MediatorList
					.get(ii);
			LF2Data lf2Data = lf2Mediator.getLf2Data();
			ArrayList fieldList = lf2Data.getFieldList();
			int count = fieldList.size();

			for (int jj = 0; jj < count; jj++) {
				LF2Field f = (LF2Field) fieldList.get(jj);
				if (f.isDeleted()) {
					continue;
				}
				if (!f.canPlacing()) {
					continue;
				}

				Point3d p = new Point3d();
				if (!f.getTextPoint(p)) {
					continue;
				}

				TextPlacing t = f.getTextPlacing();
				double area = t.getLoopArea();
				if (area < MIN_AREA) {
					// お隠れが発生
					String s = "("
							+ okiHide++
							+ ")  面積が100平方cmより小さい筆 :"
							+ "  地番=[" + f.getPlaceName() + "]"
							+ "  面積=" + Fmt.fmt(area, 4) + " 平方メートル";
					point3dList.add(p);
					stringList.add(s);
					lf2FieldList.add(f);
				}
			}
		}
		// 条件を満たす画地を列挙
		list = new ArrayList(1000);
		for (int ii = 0; ii < lf2Count; ii++) {
			LF2Mediator lf2Mediator = (LF2Mediator) lf2MediatorList
					.get(ii);
			LF2Data lf2Data = lf2Mediator.getLf2Data();
			ArrayList fieldList = lf2Data.getFieldList();
			int count = fieldList.size();

			for (int jj = 0; jj < count; jj++) {
				LF2Field f = (LF2Field) fieldList.get(jj);
				if (f.isDeleted()) {
					continue;
				}
				if (!f.canPlacing()) {
					continue;
				}

				Point3d p = new Point3d();
				if (!f.getTextPoint(p)) {
					continue;
				}

				TextPlacing t = f.getTextPlacing();
				double area = t.getLoopArea();
				if (area < MIN_AREA) {
					// キャンセル
					continue;
				}

				// 境界線の長さ
				double length = t.getLoopLength();
				if (length <= 0) {
					continue;
				}

				// 外周長を面積で割りそこそこの値なら縦長
				double ratio = length / area;

				t.getCount();
				if (ratio > ROUTE_RATIO && length > ROUTE_LENGTH) {
					// 細長画地発生
					String s = "細長い図形 :" + "  地番=[" + f.getPlaceName()
							+ "]" + "  外周長" + Fmt.fmt(length, 4) + "  面積="
							+ Fmt.fmt(area, 4) + "  外周長/面積="
							+ Fmt.fmt(ratio, 4);
					// 画地と文字列の組
					list.add(new DataSet(p, s, f, length));
				}
			}
		}

		// ソート
		int listCount = list.size();
		if (listCount > 0) {
			Object[] array = list.toArray();
			Arrays.sort(array);
			// 結果を報告する
			int ii = 1;
			// 画地一覧を逆順にのせる。
			for (int jj = listCount - 1; jj >= 0; jj--) {
				DataSet d = (DataSet) array[jj];
				point3dList.add(d.point3d);
				String s = "(" + ii++ + ")  " + d.string;
				stringList.add(s);
				lf2FieldList.add(d.lf2Field);
			}
		}

		// 包含関係の報告
		setIncludeFieldLf2(point3dList, stringList, lf2FieldList);

		// １件以上あれば
		// 情報パネルを一行追加して画地リストを選択させる
		appMediator.setResultGeneral(point3dList, stringList, lf2FieldList,
				null);
		if (point3dList.size() > 0) {
			appMediator.popCoordListPanelChecked();
		}else{
			landReport.report(Reportable.REPORT, "[" + MENU_NAME_J + "結果]" + "パネルに表示しなければならない問題箇所はありませんでした");
		}
		return;
	}

	/**
	 * SIMデータの画地の包含関係をチェックする。
	 * 画地に地番テキストを配置している最中でないとできない。
	 * 
	 * @param point3dList
	 * @param stringList
	 * @param simFieldList
	 */
	private void setIncludeFieldSim(ArrayList point3dList,
			ArrayList stringList, ArrayList simFieldList) {

		Point3d p = new Point3d();

		// 結果オブジェクトに入っているデータを全て取り出す
		// 管理下データ
		ArrayList simMediatorList = appMediator.getSimMediatorList();
		int simCount = simMediatorList.size();
		// シーンデータ一括処理
		ArrayList list = new ArrayList(10000);
		for (int ii = 0; ii < simCount; ii++) {
			SIMMediator simMediator = (SIMMediator) simMediatorList
					.get(ii);
			SIMData simData = simMediator.getSimData();
			ArrayList fieldList = simData.getFieldList();
			int fieldCount = fieldList.size();

			for (int jj = 0; jj < fieldCount; jj++) {
				SIMField f = (SIMField) fieldList.get(jj);
				if (!f.canPlacing()) {
					continue;
				}
				// The shared point p is overwritten for each candidate; only the boolean result
				// matters during collection.
				if (!f.getTextPoint(p))
					continue;
				if (f.getTextPlacing() == null) {
					continue;
				}
				list.add(f);
			}
		}

		Object[] array = list.toArray();

		int count = array.length;
		for (int ii = 0; ii < count; ii++) {
			SIMField f = (SIMField) array[ii];
			// Must run before counting, or counts from an earlier run would be added to.
			f.getTextPlacing().clearInclude();
		}

		for (int ii = 0; ii < count; ii++) {
			SIMField f = (SIMField) array[ii];
			TextPlacing t1 = f.getTextPlacing();
			// Cannot fail here, because every collected field already returned true from
			// getTextPoint.
			f.getTextPoint(p);

			for (int jj = 0; jj < count; jj++) {
				if (ii == jj) {
					continue;
				}
				TextPlacing t2 = ((SIMField) array[jj]).getTextPlacing();
				// The cheap point-in-loop test runs first; the full containment test runs only for
				// loops that already hold field i's text point.
				if (t2.isInside(p.x, p.y, false)) {
					if (t2.isInside(t1)) {
						t2.incrementInclude();
					}
				}
			}
		}
		int hide = 0;
		for (int ii = 0; ii < count; ii++) {
			SIMField f = (SIMField) array[ii];
			// A count of exactly 1 is reported as overlapping; for example, lot A holding only lot
			// B gives A a count of 1. A count of 0 is not reported.
			if (f.getTextPlacing().getInclude() == 1) {
				// AppOpt.hide receives the 0-based index, while the displayed number is 1-based
				// after the increment; when it returns true, the field number and name are shown
				// as ###.
				boolean b = AppOpt.hide(hide++);
				Point3d p2 = new Point3d();
				f.getTextPoint(p2);
				String s = "(" + hide + ")  他の画地と重なっている画地 :"
						+ "  画地番号=" + (b ? "###" : (f.getFieldNumber() + ""))
						+ "  地番=[" + (b ? "###" : f.getPlaceName()) + "]";
				point3dList.add(p2);
				stringList.add(s);
				simFieldList.add(f);
			}
		}
		hide = 0;
		for (int ii = 0; ii < count; ii++) {
			SIMField f = (SIMField) array[ii];
			int inc = f.getTextPlacing().getInclude();
			// Counts above 1 are listed as containing other lots, with the count shown; lot A
			// holding both B and C shows 2.
			if (inc > 1) {
				boolean b = AppOpt.hide(hide++);
				Point3d p2 = new Point3d();
				f.getTextPoint(p2);
				String s = "(" + hide + ")  他の画地を含む画地 :"
						+ "  画地番号=" + (b ? "###" : (f.getFieldNumber() + ""))
						+ "  地番=[" + (b ? "###" : f.getPlaceName()) + "]"
						+ "  個数=" + inc;
				point3dList.add(p2);
				stringList.add(s);
				simFieldList.add(f);
			}
		}
	}

	/**
	 * LF2データの画地の包含関係をチェックする。
	 * 画地に地番テキストを配置している最中でないとできない。
	 * 
	 * @param point3dList
	 * @param stringList
	 * @param lf2FieldList
	 */
	private void setIncludeFieldLf2(ArrayList point3dList,
			ArrayList stringList, ArrayList lf2FieldList) {


		Point3d p = new Point3d();

		// 結果オブジェクトに入っているデータを全て取り出す
		// 管理下データ
		ArrayList lf2MediatorList = appMediator.getLf2MediatorList();
		int lf2Count = lf2MediatorList.size();
		// シーンデータ一括処理
		ArrayList list = new ArrayList(10000);
		for (int ii = 0; ii < lf2Count; ii++) {
			LF2Mediator lf2Mediator = (LF2Mediator) lf2MediatorList
					.get(ii);
			LF2Data lf2Data = lf2Mediator.getLf2Data();
			ArrayList fieldList = lf2Data.getFieldList();
			int fieldCount = fieldList.size();

			for (int jj = 0; jj < fieldCount; jj++) {
				LF2Field f = (LF2Field) fieldList.get(jj);
				if (f.isDeleted()) {
					continue;
				}
				if (!f.canPlacing()) {
					continue;
				}
				if (!f.getTextPoint(p))
					continue;
				if (f.getTextPlacing() == null) {
					continue;
				}
				list.add(f);
			}
		}

		Object[] array = list.toArray();

		int count = array.length;
		for (int ii = 0; ii < count; ii++) {
			LF2Field f = (LF2Field) array[ii];
			if (f.isDeleted()) {
				continue;
			}
			f.getTextPlacing().clearInclude();
		}

		for (int ii = 0; ii < count; ii++) {
			LF2Field f = (LF2Field) array[ii];
			if (f.isDeleted()) {
				continue;
			}
			TextPlacing t1 = f.getTextPlacing();
			f.getTextPoint(p);

			for (int jj = 0; jj < count; jj++) {
				if (ii == jj) {
					continue;
				}
				LF2Field f2 = (LF2Field) array[jj];
				if (f2.isDeleted()) {
					continue;
				}
				TextPlacing t2 = f2.getTextPlacing();
				if (t2.isInside(p.x, p.y, false)) {
					if (t2.isInside(t1)) {
						t2.incrementInclude();
					}
				}
			}
		}

		int hide = 0;
		for (int ii = 0; ii < count; ii++) {
			LF2Field f = (LF2Field) array[ii];
			if (f.isDeleted()) {
				continue;
			}
			if (f.getTextPlacing().getInclude() == 1) {
				boolean b = AppOpt.hide(hide++);
				Point3d p2 = new Point3d();
				f.getTextPoint(p2);
				String s = "(" + hide + ")  他の筆と重なっている筆 :" + "  地番=["
						+ (b ? "###" : f.getPlaceName()) + "]";
				point3dList.add(p2);
				stringList.add(s);
				lf2FieldList.add(f);
			}
		}
		hide = 0;
		for (int ii = 0; ii < count; ii++) {
			LF2Field f = (LF2Field) array[ii];
			if (f.isDeleted()) {
				continue;
			}
			int inc = f.getTextPlacing().getInclude();
			if (inc > 1) {
				boolean b = AppOpt.hide(hide++);
				Point3d p2 = new Point3d();
				f.getTextPoint(p2);
				String s = "(" + hide + ")  他の筆を含む筆 :" + "  地番=["
						+ (b ? "###" : f.getPlaceName()) + "]" + "  個数=" + inc;
				point3dList.add(p2);
				stringList.add(s);
				lf2FieldList.add(f);
			}
		}

	}

	/**
	 * インナークラス（比較用）
	 * <p>
	 */
	class DataSet implements Comparable {
		Point3d point3d;
		String string;
		SIMField simField;
		LF2Field lf2Field;
		/**
		 * Loop perimeter in metres, and the only sort key.
		 */
		double length;

		/**
		 * コンストラクタ（共通）
		 * <p>
		 * @param p
		 * @param s
		 * @param f
		 * @param length
		 */
		DataSet(Point3d p, String s, SIMField f, double length) {
			//SIMA共通フォーマット画地データ
			this.point3d = p;
			this.string = s;
			this.simField = f;
			this.length = length;
		}

		/**
		 * コンストラクタ（地籍２０００）
		 * <p>
		 * @param p
		 * @param s
		 * @param f
		 * @param length
		 */
		DataSet(Point3d p, String s, LF2Field f, double length) {
			//地籍フォーマット２０００筆データ
			this.point3d = p;
			this.string = s;
			this.lf2Field = f;
			this.length = length;
		}

		/**
		 * 比較判断
		 * <p>
		 * @param o
		 * @return　数値
		 */
		public int compareTo(Object o) {
			// 比較用のインナークラス
			// 外周長で比較しているくらい

			DataSet ds = (DataSet) o;

			// Orders by ascending perimeter and returns 0 on ties, so the stable sort keeps lots
			// with equal perimeters in scan order.
			if (length < ds.length) {

				return -1;
			} else if (length > ds.length) {
				return 1;
			} else {
				return 0;
			}
		}

	}// インナークラスの終り

}
