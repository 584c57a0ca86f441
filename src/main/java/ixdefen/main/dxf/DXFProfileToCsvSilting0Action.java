/*
 * Reads a profile DXF chosen in the dialog, takes one silting line and the ground lines from two
 * named layers, and lowers a copy of the silting line step by step until it no longer meets the
 * ground. processDialog must run first because it creates the dialog that every later step reads
 * its settings from; process00 then runs the chain process01 to process06. For each step a CSV row
 * is written, the cut line may be added to layer "0" of an optional output DXF, and the line and
 * intersection are recorded in the two CheckInfo objects. The inherited counters
 * consecutiveChecked and consecutiveConfirm number those records, and hasLicense decides how much
 * of the DXF is written.
 */
package ixdefen.main.dxf;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFLayerUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline2dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 * DXF形式の縦断図から堆砂位置を計算してCSVファイルとDXFファイルに出力する処理
 */
public class DXFProfileToCsvSilting0Action extends WelraTroAction {
	
	private static final long serialVersionUID = 1L;

	// メニュー名
	private static final String MENU_NAME = "縦断図から堆砂位置を計算";
	
	// 堆砂線を下げていきながら計算する時に追加する長さ
	private static final double SILTING_EXPAND_LENGTH = 0.01;

	// DXFファイル保存小数点位置
	private static final int DECIMAL_PLACE_DXF = 6;

	// 座標値として設定するZの値
	private static final double COORD_Z_ZERO = 0.0;
	
	// ダイアログ
	private DXFProfileToCsvSilting0Dialog dxfProfileToCsvSilting0Dialog;

	/**
	 * このGeoCoachActionを作成する
	 *
	 * @param aMediator       AppMediator
	 */
	public DXFProfileToCsvSilting0Action(AppMediator aMediator) {
		super(MENU_NAME, aMediator);
	}

	/**
	 * 必要ならユーザーと対話、ダイアログを出す<br>
	 * Actionの中でダイアログが出て続行できない場合はfalseを返す
	 *
	 * @return true:処理を続ける<br>
	 *         false:何もしないで終了
	 */
	public boolean processDialog() {
		
		// hasLicense is read later in process02, where a missing license turns on the partial
		// write of the output DXF.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		} else {
			appMediator
					.showWarningDialog(menuName, "ライセンスがないので、一部のデータしか保存しません");
			hasLicense = false;
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only once; on later runs the same instance is
		// reused and only initialize is called again.
		if (dxfProfileToCsvSilting0Dialog == null) {
			dxfProfileToCsvSilting0Dialog = new DXFProfileToCsvSilting0Dialog(
					MENU_NAME, appMediator);
			dxfProfileToCsvSilting0Dialog.initialize();
			dxfProfileToCsvSilting0Dialog.pack();
			dxfProfileToCsvSilting0Dialog.setLocationToCenter(landFrame);
		} else {
			dxfProfileToCsvSilting0Dialog.initialize();
		}

		// ダイアログを出して項目を入力させる
		dxfProfileToCsvSilting0Dialog.setVisible(true);

		// ユーザーが決定ボタンを押した時だけ実行
		if (!dxfProfileToCsvSilting0Dialog.isOK()) {
			return false;
		}

		String openDxf = dxfProfileToCsvSilting0Dialog.getOpenDxf();
		// The file is checked here before the report panel opens, and process01 checks it again
		// because process00 can be called on its own.
		if (!new File(openDxf).exists()) {
			appMediator.showWarningDialog(MENU_NAME, openDxf + "がありません");
			return false;
		}

		// レポートパネルを出す
		appMediator.popReportPanel();

		return true;
	}

	/**
	 * 必要ならユーザーと対話、ダイアログを出すプロセスをしないActionの中処理を行う<br>
	 *
	 * @param sectionInfo 堆砂線を下げた線の情報
	 * @param pointInfo 交点の情報
	 * @param rectZ 座標値範囲 Fileを保存するとき全体の範囲を表す値
	 *
	 * @return true    正常終了
	 */
	public boolean process00(CheckInfo sectionInfo, CheckInfo pointInfo, Rect3d rectZ) {
		
		// All geometry is 2D and written at Z = 0, so the Z range is pinned to zero; the X/Y range
		// grows later through the expand calls in process02.
		rectZ.minZ = COORD_Z_ZERO;
		rectZ.maxZ = COORD_Z_ZERO;
		
		// process01 reports problems by dialog or report and returns nothing, so process00 returns
		// true even when nothing was written.
		process01(sectionInfo, pointInfo, rectZ);

		return true;
	}

	/**
	 * メイン処理を行う
	 */
	private void process01(CheckInfo sectionInfo, CheckInfo pointInfo, Rect3d rectZ) {
		
		// ダイアログで選択したDXFファイル
		String openDxf = dxfProfileToCsvSilting0Dialog.getOpenDxf();
		File dxfFile = new File(openDxf);
		if (!dxfFile.exists()) {
			appMediator.showWarningDialog(MENU_NAME, openDxf + "がありません");
			return;
		}

		// 縦断図DXF読み込み
		landReport.report(Reportable.REPORT, "縦断図のDXF " + dxfFile.getAbsolutePath());
		DXFData dxfData = openDxfFile(dxfFile);

		// 堆砂線のレイヤ名
		String layerNameSilting = dxfProfileToCsvSilting0Dialog.getLayerNameSilting();
		landReport.report(Reportable.REPORT, "堆砂線のレイヤ名 = 「" + layerNameSilting + "」");

		// 地形のレイヤ名
		String layerNameGround = dxfProfileToCsvSilting0Dialog.getLayerNameGround();
		landReport.report(Reportable.REPORT, "地形のレイヤ名 = 「" + layerNameGround + "」");

		// 堆砂線をさげていくピッチ
		double settingPitch = dxfProfileToCsvSilting0Dialog.getSettingPitch();
		landReport.report(Reportable.REPORT, "堆砂線を下げていくピッチ(メートル) = " + settingPitch);

		// 測点間の距離
		landReport.report(Reportable.REPORT, "測点間の距離(メートル) = " + dxfProfileToCsvSilting0Dialog.getStationPitch());

		process02(dxfData, sectionInfo, pointInfo, rectZ);
	}

	/**
	 * 縦断図の堆砂線のレイヤを処理する
	 */
	private void process02(DXFData dxfData, CheckInfo sectionInfo, CheckInfo pointInfo, Rect3d rectZ) {
		
		// 堆砂線のレイヤ名
		String layerNameSilting = dxfProfileToCsvSilting0Dialog.getLayerNameSilting();
		// Returning here skips both the CSV and the DXF output.
		if (!dxfData.hasDxfLayer(layerNameSilting)) {
			appMediator.showWarningDialog(dxfData.getFileName() + "には堆砂線のレイヤ「" + layerNameSilting + "」がありません");
			return;
		}

		// 堆砂線セグメント
		Polyline2d polyline2dSilting[] = DXFLayerUtil
				.createPolyline2d(dxfData.getDxfLayer(layerNameSilting));
		if (polyline2dSilting == null) {
			appMediator.showWarningDialog(dxfData.getFileName() + "には堆砂線のレイヤ「" + layerNameSilting
					+ "」にはライン・ポリラインがありません");
			return;
		}

		// まずは1本のラインを取り出す
		Polyline2d polyline2dSilting0;
		// With several lines only the longest drives the calculation, but every line of the layer
		// is still copied to the output DXF below.
		if (polyline2dSilting.length == 1) {
			polyline2dSilting0 = polyline2dSilting[0];
		} else {
			// 複数の線から最も長い線を選択する
			landReport.report(Reportable.WARNING, dxfData.getFileName() + "の堆砂線のレイヤ「"
					+ layerNameSilting + "」には線が" + polyline2dSilting.length + "本で、最も長い線を採ります");
			polyline2dSilting0 = Polyline2dUtil.selectLongest(polyline2dSilting);
		}

		// 堆砂線の始点と終点を取得する
		Point2d stP2d = polyline2dSilting0.getFirstPoint();
		Point2d endP2d = polyline2dSilting0.getLastPoint();

		// 小さいX座標から大きいX座標へ並び替える
		if (stP2d.x > endP2d.x) {
			// The lowering loop and process05 expect the first point to be the leftmost one, which
			// process05 tests against the ground.
			polyline2dSilting0.reverse();
		}

		// 座標値範囲
		rectZ.expand(polyline2dSilting0);

		// 地形線のレイヤ名
		String layerNameGround = dxfProfileToCsvSilting0Dialog.getLayerNameGround();
		if (!dxfData.hasDxfLayer(layerNameGround)) {
			appMediator.showWarningDialog(dxfData.getFileName() + "には地形線のレイヤ「" + layerNameGround + "」がありません");
			return;
		}

		// 地形セグメント
		Polyline2d polyline2dGround[] = DXFLayerUtil
				.createPolyline2d(dxfData.getDxfLayer(layerNameGround));
		if (polyline2dGround == null) {
			appMediator.showWarningDialog(dxfData.getFileName() + "には地形線のレイヤ「" + layerNameGround
					+ "」にはライン・ポリラインがありません");
			return;
		}

		// 小さいX座標から大きいX座標へ並び替える
		for (int ii = 0; ii < polyline2dGround.length; ii++) {
			Point2d startP2d = polyline2dGround[ii].getFirstPoint();
			Point2d endSP2d = polyline2dGround[ii].getLastPoint();

			if (startP2d.x > endSP2d.x) {
				// 複製してから反転する
				polyline2dGround[ii] = (Polyline2d) polyline2dGround[ii].clone();
				polyline2dGround[ii].reverse();
			}
		}

		// 座標値範囲
		rectZ.expand(polyline2dGround);

		// 交差しない場合は地形線を延長する
		insertIntersection(polyline2dGround, polyline2dSilting0, sectionInfo);

		// Both stay null when no save DXF path is given; process04 and the save step below then
		// skip all DXF output. The ground lines were already extended by insertIntersection above,
		// so any appended end point is also in the saved ground layer.
		File fileDxf = null;
		DXFData dxfDataSave = null;

		// 保存のためのDXFデータを用意する
		String saveDxf = dxfProfileToCsvSilting0Dialog.getSaveDxf();
		if ((saveDxf != null) && (saveDxf.length() > 0)) {

			fileDxf = new File(saveDxf);
			dxfDataSave = new DXFData(null, fileDxf.getName(), fileDxf
					.getAbsolutePath());

			// Every layer of the input is recreated with its name, colour and flag so that the
			// added polylines land in matching layers.
			DXFLayer dxfLayer[] = dxfData.getDxfLayer();
			for (int ii = 0; ii < dxfLayer.length; ii++) {
				dxfDataSave.addLayer(dxfLayer[ii].getLayerName(),
						dxfLayer[ii].getColorNumber(), dxfLayer[ii].getStandardFlag70());
			}

			// 小数点の位置
			dxfDataSave.setDecimals(DECIMAL_PLACE_DXF, DECIMAL_PLACE_DXF, DECIMAL_PLACE_DXF);

			// 堆砂線のレイヤに堆砂線をためる
			for (int ii = 0; ii < polyline2dSilting.length; ii++) {
				// 3D位置にする
				dxfDataSave.addPolyline(polyline2dSilting[ii].createPolyline3d(COORD_Z_ZERO), layerNameSilting);
			}

			// 地形線のレイヤに地形線をためる
			for (int ii = 0; ii < polyline2dGround.length; ii++) {
				// ３D位置にする
				dxfDataSave.addPolyline(polyline2dGround[ii].createPolyline3d(COORD_Z_ZERO), layerNameGround);
			}
		}

		// process03 adds the lowered lines to dxfDataSave, so the DXF can only be saved after it
		// returns; if the CSV path is empty the DXF is still saved with just the copied input
		// lines.
		process03(polyline2dSilting0,
				polyline2dGround, dxfDataSave,
				sectionInfo, pointInfo);

		// DXFファイルを保存する
		if (dxfDataSave != null) {
			// データ範囲を更新
			dxfDataSave.updateDataRect();

			// ライセンスがない場合は一部のデータしか保存しない
			boolean isNoRegist = !hasLicense;
			// A success report appears only when writeToFile returns true.
			if (dxfDataSave.writeToFile(fileDxf.getAbsolutePath(), null, isNoRegist, landReport)) {
				landReport.report(Reportable.REPORT, fileDxf.getAbsolutePath() + " 保存しました");
			}
		}
	}

	/**
	 * 縦断図の堆砂線のレイヤと地形線を処理して保存する
	 */
	private void process03(Polyline2d polyline2dSilting0,
			Polyline2d[] polyline2dGround, DXFData dxfDataSave,
			CheckInfo sectionInfo,
			CheckInfo pointInfo) {

		// 保存するCSVファイル
		String saveCsv = dxfProfileToCsvSilting0Dialog.getSaveCsv();
		// Without a CSV path no lowering is computed at all, since the loop is driven from inside
		// the CSV writing.
		if ((saveCsv == null) || (saveCsv.length() == 0)) {
			appMediator.showWarningDialog(MENU_NAME, "保存するCSVファイルが指定されていません");
			return;
		}

		File fileCsv = new File(saveCsv);
		try {
			FileOutputStream fouts = new FileOutputStream(fileCsv);
			BufferedOutputStream bouts = new BufferedOutputStream(fouts);

			// ここまで来たら保存じゃ
			PrintStream out = new PrintStream(bouts);

			// ヘッダ出力
			String space = ",";
			// The header begins with an empty column over the step number; each data row written
			// by process04 holds the step number, lowering, X, Y and station text.
			out.println(space + "下げ幅(m)" + space + "追加距離(m)" + space + "標高値(m)");

			// 行出力
			process04((Polyline2d)polyline2dSilting0.clone(), polyline2dGround, out,
					dxfDataSave, sectionInfo, pointInfo);

			// Closing the PrintStream flushes the buffered stream and closes the file.
			out.close();
			landReport.report(Reportable.REPORT, fileCsv.getAbsolutePath() + "を保存しました");

		} catch (FileNotFoundException fe) {
			landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "を保存のため開くことができません");
		} catch (IOException ee) {
			landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}

	/**
	 * 縦断図の堆砂線のレイヤと地形線を出力に出す
	 */
	private void process04(Polyline2d polyline2dSilting0,
			Polyline2d[] polyline2dGround, PrintStream out,
			DXFData dxfDataSave,
			CheckInfo sectionInfo,
			CheckInfo pointInfo) {

		// Debug trace only; the text names process03 although it runs in process04.
		Chk.wrt("DXFProfileToCsvSilting0Action::process03 polyline2dSilting.size = "
						+ polyline2dSilting0.size());

		// 小さいX座標から大きいX座標へ並び替える
		Point2d stP2d = polyline2dSilting0.getFirstPoint();
		Point2d endP2d = polyline2dSilting0.getLastPoint();
		// This method gets a clone from process03, so orienting and extending it here leaves the
		// caller's line unchanged.
		if (stP2d.x > endP2d.x) {
			polyline2dSilting0.reverse();
		}

		// 堆砂線を延長する
		polyline2dSilting0.extendBoth(SILTING_EXPAND_LENGTH);

		// 堆砂線をさげていくピッチ
		double settingPitch = dxfProfileToCsvSilting0Dialog.getSettingPitch();

		// 測点間の距離
		double stationPitch = dxfProfileToCsvSilting0Dialog.getStationPitch();

		// Resetting the counters makes the lowered-line and intersection records of this run start
		// at 1; insertIntersection may already have recorded an extension as entry 0.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;

		// 最大100000回でループ
		for (int ii = 0; ii < 100000; ii++) {

			// 堆砂線をコピーする
			Polyline2d polyline2dSilting = (Polyline2d)polyline2dSilting0.clone();

			// 基準を下へ下げる
			double basePitchY = settingPitch * ((double) ii);
			// Step ii lowers the line by ii times the pitch, so step 0 uses the line as drawn;
			// with a pitch of 0.5 step 3 is shifted down by 1.5.
			polyline2dSilting.shiftY(-basePitchY);

			// 交点を探す
			Point2d interPoint2d = process05(polyline2dSilting, polyline2dGround);
			// null means either the start point is no longer over the ground or no crossing was
			// found, and either case ends the lowering.
			if (interPoint2d == null) {
				// 交差しなければこれ以上探さない
				if (ii == 0) {
					// 一度も交差しないとき
					landReport.report(Reportable.WARNING, "堆砂線と地形が交差しません");
				}
				break;
			}
			// The row written after this trace prints step ii + 1, the lowering to 2 decimals, X
			// and Y to 4 decimals and the station text for X.
			Chk.wrt("DXFProfileToCsvSilting0Action::process03"
							+ " ii=" + ii + " x=" + interPoint2d.x
							+ " y=" + interPoint2d.y);

			// 交点を出力
			out.println((ii + 1) + "," + Fmt.fmt(basePitchY, 2)
							+ "," + Fmt.fmt(interPoint2d.x, 4)
							+ "," + Fmt.fmt(interPoint2d.y, 4)
							+ "," + getStationString(interPoint2d.x, stationPitch));

			// 下げた結果を交点で切断
			Polyline3d cutPolyline3d = null;
			
			// The lowered line is cut at the intersection's X value; when the cut yields null the
			// whole lowered line is stored instead.
			Polyline2d cutPolyline = Polyline2dUtil.createByCutY(
					polyline2dSilting.size(),
					polyline2dSilting.getX(),
					polyline2dSilting.getY(),
					interPoint2d.x);
			if (cutPolyline != null) {
				Polyline2d cutPolyline2d = cutPolyline;
				cutPolyline3d = new Polyline3d(cutPolyline2d.size(), cutPolyline2d.getX(), cutPolyline2d.getY());
				cutPolyline3d.setZ(COORD_Z_ZERO);
			} else {
				cutPolyline3d = polyline2dSilting.createPolyline3d(COORD_Z_ZERO);
			}

			// 0レイヤに堆砂線をためる
			if (dxfDataSave != null) {
				// A clone goes into the DXF so the DXF data and sectionInfo do not hold the same
				// polyline object.
				dxfDataSave.addPolyline((Polyline3d)cutPolyline3d.clone(), "0");
			}

			Point3d interPoint3d = new Point3d(interPoint2d.x, interPoint2d.y, COORD_Z_ZERO);

			// 下げ幅
			consecutiveChecked++;
			// The same cut polyline is passed as both shape arguments, with the intersection as
			// the point.
			sectionInfo
					.addInfo(consecutiveChecked, "堆砂線を下げた線", cutPolyline3d,	interPoint3d, cutPolyline3d);

			// 交点
			consecutiveConfirm++;
			pointInfo.addInfo(consecutiveConfirm, "交点", interPoint3d, interPoint3d);
		}
	}

	/**
	 * 堆砂線と地形線の交点を探しX値が最も小さいものを返す<br>
	 * 堆砂線の始点が地形線の上にない場合はnullを返す
	 *
	 * @param polyline2dSilting 堆砂線
	 * @param polyline2dGround 地形線
	 *
	 * @return 交点
	 */
	private Point2d process05(Polyline2d polyline2dSilting,
			Polyline2d[] polyline2dGround) {

		// 堆砂線の始点が地形線の上にない場合はnull
		Point2d startP2d = polyline2dSilting.getFirstPoint();

		// The start point is the leftmost point after extension; once the lowered line starts
		// below the ground this returns null and the loop in process04 stops.
		if (!Polyline2dUtil.isPointIsOver(startP2d.x, startP2d.y, polyline2dGround)) {
			return null;
		}

		// 交差しないとき
		Point2d interPoint2d = null;

		// 地形線で堆砂線と交差するものを探す
		for (int ii = 0; ii < polyline2dGround.length; ii++) {

			// Each ground line is searched separately, and the hit with the smallest X across all
			// ground lines is kept.
			Point2d intersectionPoint = process06(
					polyline2dSilting.size(), polyline2dSilting.getX(), polyline2dSilting.getY(),
					polyline2dGround[ii].size(), polyline2dGround[ii].getX(), polyline2dGround[ii].getY());

			if (intersectionPoint != null) {

				// はじめて
				if (interPoint2d == null) {
					interPoint2d = intersectionPoint;
				} else if (intersectionPoint.x < interPoint2d.x) {
					// X値が小さい方にする
					interPoint2d = intersectionPoint;
				}
			}
		}
		return interPoint2d;
	}

	/**
	 * 座標配列の交点を一つ求める
	 *
	 * @param sizePolyline1 堆砂線の点数
	 * @param x1 堆砂線のX座標
	 * @param y1 堆砂線のY座標
	 * @param sizePolyline2 地形線の点数
	 * @param x2 地形線のX座標
	 * @param y2 地形線のY座標
	 *
	 * @return 交点
	 */
	private Point2d process06(int sizePolyline1,
			double x1[], double y1[],
			int sizePolyline2,
			double x2[], double y2[]) {

		// 交差しないとき
		Point2d interPoint2d = null;

		// jj trails ii by one, so (jj, ii) walks every segment of the silting line from left to
		// right.
		int jj = 0;

		// 堆砂線の座標配列
		for (int ii = 1; ii < sizePolyline1; ii++) {

			// 交差したことを表すフラグ
			boolean flIntersection = false;
			// パラメータ
			double tmpMin = 10.0;
			// jj0 trails ii2 in the same way for the ground line segments.
			int jj0 = 0;

			// 地形線の座標配列
			for (int ii2 = 1; ii2 < sizePolyline2; ii2++) {

				// 長さが0の線と下り勾配の線は除く
				double dd = Math.sqrt((x2[ii2] - x2[jj0]) * (x2[ii2] - x2[jj0])
						+ (y2[ii2] - y2[jj0]) * (y2[ii2] - y2[jj0]));
				// Segments of zero length and segments whose Y falls from start to end are
				// skipped, e.g. (0,5) to (1,3) has a rise of -2 and is ignored.
				if ((dd != 0.0) && !(y2[ii2] - y2[jj0] < 0.0)) {

					// 堆砂線の jj 座標から ii 座標までの線と
					// 地形線の jj0 座標から ii2 座標までの線が交差していれば
					boolean blInter = Geom2d.getIntersection(x1[jj], y1[jj], x1[ii], y1[ii],
							x2[jj0], y2[jj0], x2[ii2], y2[ii2]);

					// Geom2d.getIntersection reports its result through the static fields
					// intersectionX, intersectionY and parameterS, which must be read right after
					// the call.
					if (blInter) {
						// パラメータが小さい時だけ更新
						if ((!flIntersection) || (Geom2d.parameterS < tmpMin)) {
							if (interPoint2d == null) {
								interPoint2d = new Point2d(Geom2d.intersectionX, Geom2d.intersectionY);
							} else {
								interPoint2d.x = Geom2d.intersectionX;
								interPoint2d.y = Geom2d.intersectionY;
							}
							tmpMin = Geom2d.parameterS;
							flIntersection = true;
						}
					}
				}
				jj0++;
			}
			// The search stops at the first silting segment that has any crossing, so the result
			// belongs to the leftmost segment that meets this ground line.
			if (interPoint2d != null) {
				break;
			}
			jj++;
		}
		return interPoint2d;
	}

	/**
	 * 測点番号を文字列にする
	 * 
	 * @param value	X座標値
	 * @param stationPitch 測点間の距離
	 *
	 * @return 測点を表す文字列
	 */
	private String getStationString(double value, double stationPitch) {

		// Positive example: value 125.3 with pitch 20 gives kk = 6 and a remainder of 5.3, so
		// "NO.6+" followed by 5.3 to 3 decimals.
		String stationStr = "";

		if (value >= 0.0) {

			int kk = (int)(value / stationPitch);
			double aa = value - ((double) kk) * stationPitch;
			stationStr = "NO." + kk;
			// Remainders up to 0.0009 are treated as exact, so 40.0005 with pitch 20 gives "NO.2".
			if (aa > 0.0009) {
				stationStr += "+" + Fmt.fmt(aa, 3);
			}

		} else {

			// Negative X uses its absolute value for the count and the prefix "NO.-"; e.g. -25
			// with pitch 20 gives kk = 1 and aa = 20 - 25 = -5, so the text is "NO.-1".
			double value2 = -value;
			int kk = (int)(value2 / stationPitch);
			double aa = ((double) kk) * stationPitch - value2;
			stationStr = "NO.-" + kk;
			if (aa > 0.0009) {
				stationStr += "+" + Fmt.fmt(aa, 3);
			}
		}
		return stationStr;
	}

	/**
	 * 縦断図のDXFファイルを開いてDXFデータを返す
	 *
	 * @param dxfFile 開くDXFファイル
	 *
	 * @return DXFData
	 */
	private DXFData openDxfFile(File dxfFile) {

		boolean blLayer = false;
		java.awt.Color dividHole = null;
		boolean blPoint = false;
		boolean blLine = false;
		boolean blPolyline = false;
		boolean blCircle = false;

		// The flags set to false above are passed with the other literal read options to the
		// shared DXF reader.
		return DXFReadAction.process4(dxfFile, blLayer, 5.0,
				false, false,
				false,
				dividHole, -9, blPoint, blLine, 0.0,
				blPolyline, blCircle, false,
				false,
				MENU_NAME, appMediator);
	}

	/**
	 * 交差しない場合の余長<br>
	 * 交差しなければ地形線を堆砂線の終点まで伸ばし、交差すれば何もしない
	 */
	private void insertIntersection(Polyline2d[] polyline2dGround,
			Polyline2d polyline2dSilting, CheckInfo sectionInfo) {

		// 伸ばさなくても交差すれば終わり
		for (int ii = 0; ii < polyline2dGround.length; ii++) {
			// If any ground line already crosses the unlowered silting line, no ground line is
			// changed.
			boolean blInter = Geom2d.isIntersect(
					polyline2dGround[ii].size(), polyline2dGround[ii].getX(), polyline2dGround[ii].getY(),
					polyline2dSilting.size(), polyline2dSilting.getX(), polyline2dSilting.getY());
			if (blInter) {
				return;
			}
		}

		// 交差しないときは、終点のX座標が同じ地形線に堆砂線の終点を追加する
		Point2d endPoint = polyline2dSilting.getLastPoint();
		for (int ii = 0; ii < polyline2dGround.length; ii++) {
			Point2d gEndPoint = polyline2dGround[ii].getLastPoint();
			// Only a ground line whose last X matches the silting line's last X is extended, in
			// place, by appending the silting end point.
			if (Geom2d.isSame(gEndPoint.x, endPoint.x)) {
				polyline2dGround[ii].addLast(endPoint.x, endPoint.y);

				// 延長した部分を情報に追加
				consecutiveChecked = 0;
				Point3d endPoint3d = new Point3d(endPoint.x, endPoint.y, COORD_Z_ZERO);
				Polyline3d addPolyline3d = new Polyline3d(2);
				addPolyline3d.add(gEndPoint.x, gEndPoint.y, COORD_Z_ZERO);
				addPolyline3d.add(endPoint.x, endPoint.y, COORD_Z_ZERO);
				sectionInfo
						.addInfo(consecutiveChecked, "堆砂線と地形線が交差しないので、地形線の延長", 
								addPolyline3d, endPoint3d, addPolyline3d);
				// Only the first matching ground line is extended.
				return;
			}
		}
		// Reached when no ground line crosses the silting line and none ends at its X; the ground
		// lines stay unchanged.
		Chk.wrt("DXFProfileToCsvSilting0Action::insertIntersection"
						+ " cannot append point");
	}
}
