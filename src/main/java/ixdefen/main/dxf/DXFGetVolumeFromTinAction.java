/*
 * Computes, for each closed polygon read from a DXF, SHP, KML or KMZ file, how many points of a 1
 * m sampling grid inside it fall into each elevation band, taking each point's height from a TIN
 * read from a folder of .txt files. processDialog must run first: it creates the dialog that
 * process01, process03 and saveShpFile later read their paths and parameters from, and it sets the
 * inherited hasLicense flag that decides trial mode when the shapefile is written. process01
 * checks inputs and loads the TIN. process03 gathers polygons and calls process04 for each to fill
 * per-band counts. The results are written as a CSV of cumulative counts and, if a path is given,
 * as a polygon shapefile with the same cumulative values.
 */
package ixdefen.main.dxf;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.kml.KMLOpenUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.GeoStateEdit;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 標高TIN（.txt）を用いてＤＸＦ／ＳＨＰ／ＫＭＬの閉じたポリゴン内の標高別の体積を求める。
 * 結果はＣＳＶファイル（指定時はＳＨＰファイルにも）に保存する。
 */
public class DXFGetVolumeFromTinAction extends WelraTroAction {
	// ================================= メンバー変数

	/** serialVersionUID */
	private static final long serialVersionUID = 1;

	/** ダイアログを開くメニュー名 */
	private static final String MENU_NAME = "TIN(.txt)から体積計算";

	// ====== 指定してもよいパラメーター
	/** サンプリングピッチ（1m） */
	private static final double PITCH_XY = 1.0;

	/** 保存するＳＨＰファイルの属性データフィールド名 */
	private static final String SHP_FIELD_NAME_ID = "ID";

	/** 標高幅クラス（ダイアログ） */
	private DXFGetVolumeFromTinDialog dxfGetVolumeFromTinDialog;

	// ================================= コンストラクター

	/**
	 * コンストラクター
	 * 
	 * @param enabled true のときメニュー選択可能
	 * @param inMediator AppMediatorオブジェクト
	 */
	public DXFGetVolumeFromTinAction(boolean enabled, AppMediator inMediator) {
		// The menu name also serves as the dialog title and as the heading of confirmation
		// messages.
		super(MENU_NAME, enabled, inMediator);
	}

	// ================================= publicメソッド

	/**
	 * 事前ダイアログ処理(処理０）
	 * 
	 * @return true:ダイアログでOKが押された、false:中止
	 */
	public boolean processDialog() {
		// This method only ever sets hasLicense to true, so a license found on an earlier call
		// stays in effect for later runs.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}

		// Without a license the user must confirm a reduced save; declining cancels the whole
		// action before the dialog is shown.
		if (hasLicense == false) {
			if (appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部のデータしか保存しません") == false) {
				return false;
			}
		}

		final LandFrame landFrame = appMediator.getLandFrame();

		// ====== ダイアログ生成
		if (dxfGetVolumeFromTinDialog == null) {
			// The dialog is built and centred on the main frame only on the first call; later
			// calls reuse it and only re-initialize it, so its size and position carry over.
			dxfGetVolumeFromTinDialog = new DXFGetVolumeFromTinDialog(MENU_NAME, appMediator);
			dxfGetVolumeFromTinDialog.initialize();
			dxfGetVolumeFromTinDialog.pack();

			// ダイアログを表示する場所を調整。
			dxfGetVolumeFromTinDialog.setLocationToCenter(landFrame);
		} else {
			dxfGetVolumeFromTinDialog.initialize();
		}

		dxfGetVolumeFromTinDialog.setVisible(true);

		// The OK state is read once setVisible returns; anything else counts as a cancel.
		if (dxfGetVolumeFromTinDialog.isOK() == false) {

			return false;
		}

		return true;

	}

	/**
	 * 実処理（処理１）
	 * 
	 * @param inCheckInfo 入力ファイル情報
	 * @param outCheckInfo 未使用
	 * @param edit Undoクラス
	 * @return 常に true
	 */
	public boolean process00(CheckInfo inCheckInfo, CheckInfo outCheckInfo, GeoStateEdit edit) {

		// Any early stop inside process01 is reported to landReport, but the result here is still
		// true; outCheckInfo and edit are not used.
		process01(inCheckInfo);

		return true;
	}

	// ================================== privateメソッド

	/**
	 * ダイアログの指定を取得し、TINを読み込んで計算する
	 * 
	 * @param inCheckInfo 入力ファイル情報
	 */
	private void process01(CheckInfo inCheckInfo) {

		// ====== ＤＸＦファイルを取得 ======
		final String openDxf = dxfGetVolumeFromTinDialog.getOpenDxf();
		// Each missing input ends the run with a warning and writes nothing.
		final File dxfFile = new File(openDxf);
		if (dxfFile.exists() == false) {
			landReport.report(Reportable.WARNING, "DXFあるいはシェープファイル「" + openDxf + "」がありません");
			return;
		}

		// ====== TIN（.txt）を取得 ======
		final String openTin = dxfGetVolumeFromTinDialog.getOpenTin();
		final File tinFile = new File(openTin);
		if (tinFile.exists() == false) {
			landReport.report(Reportable.WARNING, "TIN(.txt)のフォルダ「" + openTin + "」がありません");
			return;
		}

		// ======= txtファイルを取得
		final File[] files = TXTFileUtil.listupTxtFiles(tinFile, landReport);
		// A null file list means the folder gave no usable text files; the listing helper is left
		// to report why.
		if (files == null) {// 終了
			return;
		}

		// ======= 保存ＣＳＶファイル
		final File saveFile = new File(dxfGetVolumeFromTinDialog.getSaveCsv());

		final double elevMax = dxfGetVolumeFromTinDialog.getElevationMax(); // 最高標高
		final double elevMin = dxfGetVolumeFromTinDialog.getElevationMin(); // 最低標高
		final double elevPitch = dxfGetVolumeFromTinDialog.getElevationPitch();// 標高別の計算ピッチ

		landReport.report(Reportable.REPORT, "ダイアログでの指定");
		landReport.report(Reportable.REPORT, " 最高標高(m) " + elevMax);
		landReport.report(Reportable.REPORT, " 最低標高(m) " + elevMin);
		landReport.report(Reportable.REPORT, " 標高別の計算ピッチ(m) " + elevPitch);

		landReport.report(Reportable.REPORT, "TIN(.txt)ファイルリード中・・・");
		// The whole folder is read into a single TriPointTile; a null result stops the run.
		final TriPointTile triPointTile = TriPointTileUtil.readTinTxt(tinFile, this, landReport);

		if (triPointTile == null) { // 終了
			return;
		}

		landReport.report(Reportable.REPORT, " TINの三角ポリゴンの総数=" + triPointTile.size());
		// ===============================
		process03(dxfFile, triPointTile, elevMax, elevMin, elevPitch, saveFile, inCheckInfo);

	}

	/**
	 * 
	 * ポリゴンごとに標高別の集計を行い保存する（ポリゴン／ＴＩＮ）
	 * 
	 * @param file_in 対象ファイル
	 * @param triPointTile ＴＩＮクラス
	 * @param elevMax 標高の最大値
	 * @param elevMin 標高の最小値
	 * @param elevPitch 標高別の計算ピッチ
	 * @param saveFile 保存するＣＳＶファイル
	 * @param inCheckInfo 入力ファイルの情報
	 */
	private void process03(File file_in, TriPointTile triPointTile, double elevMax,
			double elevMin, double elevPitch, File saveFile, CheckInfo inCheckInfo) {

		// KML and KMZ are given TYPE_SHP, so only DXF input later names the first shapefile field
		// "layer" instead of "ID".
		final int TYPE_DXF = 0;
		final int TYPE_SHP = 1;

		int type = -1;

		// ======================================
		if (StringUtil.isSameExtension(file_in.getName(), "dxf") == true) {// DXF
			type = TYPE_DXF;
		} else if (StringUtil.isSameExtension(file_in.getName(), "shp") == true) {// ＳＨＰ
			type = TYPE_SHP;
		} else if (StringUtil.isSameExtension(file_in.getName(), "kml") == true) {// ＫＭＬ
			type = TYPE_SHP;
		} else if (StringUtil.isSameExtension(file_in.getName(), "kmz") == true) {// KMZ
			type = TYPE_SHP;
		} else {
			landReport.report(Reportable.WARNING,
					file_in.getAbsolutePath() + "は対象外です");
			return;
		}
		// =====================================

		DXFData dxfData = null;
		SHPData shpData = null;

		/**
		 * データセットリスト
		 */
		final ArrayList<DataSetPoly> dataSetPolyList = new ArrayList<DataSetPoly>(1000);

		if (StringUtil.isSameExtension(file_in.getName(), "dxf")
				|| StringUtil.isSameExtension(file_in.getName(), "kml")
				|| StringUtil.isSameExtension(file_in.getName(), "kmz")) {

			// =================== DXFファイル
			if (StringUtil.isSameExtension(file_in.getName(), "dxf")) {
				dxfData = DXFReadUtil.readDxfFileWithoutDisplay(file_in, appMediator);
				if (dxfData == null) {
					return;
				}
			} else {
				// KML and KMZ are turned into DXFData so that they follow the same polyline path
				// as DXF; the dialog's coordinate system number and elevMax are passed to the
				// conversion.
				dxfData = KMLOpenUtil.createDxfFromKml0(file_in,
						dxfGetVolumeFromTinDialog.getCoordSystemNumber(),
						elevMax, landReport);
			
				if (dxfData == null) {
					landReport.report(Reportable.WARNING,
							file_in.getAbsolutePath() + "から範囲が取得できません");
					return;
				}

			}

			final DXFPolyline[] dxfPolylineArray = dxfData.getPolylineArray();// ポリライン

			if (dxfPolylineArray == null) {
				landReport.report(Reportable.WARNING,
						file_in.getAbsolutePath() + "にはポリラインがありません");

				return; // 終了
			}

			// =================
			for (int i = 0; i < dxfPolylineArray.length; i++) {

				// Only polylines closed in plan view are measured; open ones are skipped without a
				// message.
				final Polyline3d polyline3d = dxfPolylineArray[i].createPolyline3d();

				if (polyline3d.isClosed2D() == false) { // 閉じていない

					continue;
				}

				final DataSetElev[] dataSetElev = process04(dxfPolylineArray[i].getLayerName(), polyline3d,
						triPointTile, elevMax, elevMin, elevPitch);

				if (dataSetElev == null) {
					continue;
				}

				// For DXF and KML input the layer name identifies the polygon, so several polygons
				// on one layer give several columns with the same heading.
				dataSetPolyList.add(new DataSetPoly(dxfPolylineArray[i].getLayerName(), polyline3d,
						dataSetElev));
			}

		} else if (StringUtil.isSameExtension(file_in.getName(), "shp")) {
			shpData = SHPReadAction.readShpFile(file_in, appMediator);

			if (shpData == null) {// 読み込めないシェープファイル
				return;
			}

			if (shpData.isPolygon() == false) {
				landReport.report(Reportable.WARNING,
						file_in.getAbsolutePath() + "はポリゴンのシェープファイルではありません");
				return;
			}

			// The ID attribute is required because its text becomes the polygon's name in both
			// outputs.
			if (shpData.getDbfData().hasFieldName(SHP_FIELD_NAME_ID) == false) {
				landReport.report(Reportable.WARNING,
						file_in.getAbsolutePath() + "はフィールド「" + SHP_FIELD_NAME_ID + "」がありません");// ＩＤ
				return;
			}

			// ==================
			final SHPPolyline[] shpPolylineArray = shpData.getPolylineArray();
			if (shpPolylineArray == null) {
				landReport.report(Reportable.WARNING,
						file_in.getAbsolutePath() + "にはポリゴンがありません");
				return; // 終了
			}

			for (int i = 0; i < shpPolylineArray.length; i++) {

				final double area = shpPolylineArray[i].getArea2D();

				// Only records with negative signed area are measured, and each one is reversed
				// before sampling, so records of the other orientation never appear in the
				// outputs.
				if (area >= 0.0) { // 面積が負のものだけを対象とする
					continue;
				}

				final Polyline3d polyline3d = shpPolylineArray[i].createPolyline3d();

				polyline3d.reverse();// 反転

				final DataSetElev[] dataSetElev = process04(shpPolylineArray[i].getAttributeString(SHP_FIELD_NAME_ID),
						polyline3d, triPointTile, elevMax, elevMin, elevPitch);

				if (dataSetElev == null) {
					continue;
				}

				dataSetPolyList.add(new DataSetPoly(shpPolylineArray[i].getAttributeString(SHP_FIELD_NAME_ID),
						polyline3d, dataSetElev));
			}

		} else {
			ErrorLog.println("DXFGetVolumeFromTinAction::process03 unknown extension " + file_in.getName());

			return; // 終了

		}

		// When no polygon produced results, neither the CSV nor the shapefile is written.
		if (dataSetPolyList.isEmpty() == true) {
			return; // 終了
		}

		// ==================================
		final Object[] objectArray = dataSetPolyList.toArray();
		final DataSetPoly[] dataSetPoly = new DataSetPoly[objectArray.length];
		System.arraycopy(objectArray, 0, dataSetPoly, 0, objectArray.length); // 配列コピー

		saveCsvFile0(dataSetPoly, saveFile);

		// The shapefile path is read from the dialog inside saveShpFile; saveFile is passed in,
		// but only the dialog path is used.
		saveShpFile(type == TYPE_DXF, dataSetPoly, saveFile);

	}

	/**
	 * 
	 * ポリゴン内を１ｍピッチでサンプリングし、標高別の個数を数える (ポリゴン／ＴＩＮ）
	 * 
	 * @param polygonName ポリゴン／ポリライン名
	 * @param polyline3d ポリゴン／ポリライン
	 * @param triPointTile ＴＩＮクラス
	 * @param elevMax 標高の最大値
	 * @param elevMin 標高の最小値
	 * @param elevPitch 標高別の計算ピッチ
	 * @return データセットのエレベーション
	 */

	private DataSetElev[] process04(String polygonName, Polyline3d polyline3d,
			TriPointTile triPointTile, double elevMax, double elevMin,
			double elevPitch) {

		// Each polygon gets fresh band objects, so counts never mix between polygons.
		final DataSetElev[] dataSetElev = createDataSet(elevMax, elevMin, elevPitch);

		// =================== サンプリング（１ｍ）

		final int divNum = (int) (1.0 / PITCH_XY);// １扱いとなる

		final Rect2d rect2d = new Rect2d();
		polyline3d.getRectangle(rect2d);
		// With PITCH_XY at 1.0, divNum is 1, so the bounding box is widened by 1.0 in X and Y and
		// the grid step is 1 m.
		rect2d.expandRound(1.0 / divNum, 1.0 / divNum); // 拡大して丸める

		// ===================== ポリゴンのループＴＩＮ

		// ループＴＩＮ
		final TriPointTile loopTIN = TINUtil.createLoopTIN(polyline3d.size(), polyline3d.getX(), polyline3d.getY(),
				null, null, 0.0);

		// ========================= サンプリングピッチ

		final double pitchX = PITCH_XY / divNum;
		final double pitchY = PITCH_XY / divNum;

		// =================================

		final double offsetXY = PITCH_XY / 2.0;// 中心
		final Point3d point3d = new Point3d(); // ｚ座標はTINから取得する

		// Sample points sit at the centres of 1 m cells; for minX 10 and maxX 13, ix runs from 0
		// to 3 and gives x values 10.5, 11.5, 12.5 and 13.5, and the last one exceeds maxX.
		for (int ix = 0; ix <= (rect2d.maxX - rect2d.minX) * divNum; ix++) {
			final double x = rect2d.minX + pitchX * ix + offsetXY;
			if (x > rect2d.maxX) { // 範囲外で終了
				// Since x only grows with ix, the first x past maxX means no column is left, so
				// the bands are returned at once.
				return dataSetElev;
			}

			for (int iy = 0; iy <= (rect2d.maxY - rect2d.minY) * divNum; iy++) {
				final double y = rect2d.minY + pitchY * iy + offsetXY;
				// Leaving the inner loop moves on to the next x column.
				if (y > rect2d.maxY) { // 範囲外で次の列へ
					break;
				}

				// The loop TIN built from the outline serves only as a point-in-polygon test:
				// points outside every one of its triangles are not counted.
				if (loopTIN.isInTriangle(x, y) == false) { // ポリゴンの範囲外
					continue;
				}

				// ==========================

				point3d.x = x;
				point3d.y = y;

				// When found is true, getElevationOnTin has written the TIN height into point3d.z.
				final boolean find = triPointTile.getElevationOnTin(point3d);

				if (find) { // 見つかった

					final double elev = point3d.z;

					// ======================
					for (int k = 0; k < dataSetElev.length; k++) {

						// Bands are half-open [elevInit, elevTerm), and neighbouring bands share
						// the same computed boundary, so a point increments at most one band;
						// heights below elevMin or at or above the last elevTerm are dropped.
						if (dataSetElev[k].elevInit <= elev && elev < dataSetElev[k].elevTerm) {

							dataSetElev[k].count++;
						}
					}

				} else { // 見つからないときもある
					// Points inside the polygon but off the TIN are only logged and not counted,
					// so gaps in the TIN lower the totals.
					Chk.wrt("DXFGetVolumeFromTinAction::process04 cannot get z from tin");

				}
			}
		}

		return dataSetElev;

	}

	/**
	 * ＣＳＶファイルを保存する。
	 * 
	 * @param dataSetPoly データセット
	 * @param fileCSV 保存ＣＳＶファイルオブジェクト
	 */
	private void saveCsvFile0(DataSetPoly[] dataSetPoly, File fileCSV) {
		// Closing the PrintStream also flushes and closes the buffered and file streams beneath
		// it.
		try {
			// ================ 権限がない場合、エラーとなる
			final FileOutputStream fileOut = new FileOutputStream(fileCSV);
			final BufferedOutputStream bufOut = new BufferedOutputStream(fileOut);
			final PrintStream ps = new PrintStream(bufOut);

			saveCsvFile1(dataSetPoly, ps);

			ps.close();

			landReport.report(Reportable.GOODNEWS, fileCSV.getAbsolutePath() + "を保存しました");

		} catch (FileNotFoundException e) {// 保存失敗
			// Failures are reported as warnings and are not passed to the caller, and the
			// shapefile step still runs afterwards.
			landReport.report(Reportable.WARNING,
					fileCSV.getAbsolutePath() + "を保存のため開くことができません");
			return;
		} catch (IOException e) { // 保存失敗
			landReport.report(Reportable.WARNING,
					fileCSV.getAbsolutePath() + "保存でエラーが発生しました");
			return;
		}

	}

	/**
	 * ＣＳＶの内容を書き出す。
	 * 
	 * @param dataSetPoly データセット
	 * @param ps プリントストリーム
	 */

	private void saveCsvFile1(DataSetPoly[] dataSetPoly, PrintStream ps) {

		// ====================ヘダー
		for (int i = 0; i < dataSetPoly.length; i++) {
			// The header row starts with an empty cell above the band labels, then holds one
			// column per polygon name.
			ps.print("," + dataSetPoly[i].layerName);
		}
		ps.println();

		// ===============================
		final int[] countSumArray = new int[dataSetPoly.length];// 標高別で累積数

		// The band count is taken from the first polygon; every polygon's bands come from
		// createDataSet with the same arguments, so all have this length, and process03 guarantees
		// at least one polygon.
		final int length = dataSetPoly[0].dataSetElev.length;

		for (int i = 0; i < length; i++) {
			// The 0.001 is added before truncating to int so that a bound stored as, say,
			// 99.9999999 prints as 100; fractional bounds are cut off, so 100.5 prints as 100.
			final int elevInit = (int) (dataSetPoly[0].dataSetElev[i].elevInit + 0.001);
			final int elevTerm = (int) (dataSetPoly[0].dataSetElev[i].elevTerm + 0.001);

			ps.print(elevInit + "-" + elevTerm);

			for (int j = 0; j < dataSetPoly.length; j++) {
				// The counts are summed down the rows, so each cell holds the samples from elevMin
				// up to that row's upper bound: band counts 3, 5 and 2 print as 3, 8 and 10.
				countSumArray[j] += dataSetPoly[j].dataSetElev[i].count;

				ps.print("," + countSumArray[j]);
			}

			ps.println();

		}

	}

	/**
	 * ポリゴンのシェープファイルを保存する。
	 * 
	 * 
	 * @param isDxf true のときＤＸＦファイルが対象
	 * @param dataSetPoly データセット
	 * @param file_in 保存ＣＳＶファイル
	 */
	private void saveShpFile(boolean isDxf, DataSetPoly[] dataSetPoly, File file_in) {

		// A null or empty shapefile path in the dialog means no shapefile is wanted.
		final String saveShp = dxfGetVolumeFromTinDialog.getSaveShp();

		if (saveShp == null || saveShp.length() == 0) { // 保存しない
			return;
		}

		// ========== 最大バイト数
		int recWidth1 = 1; // ＩＤ

		// The width of the name field is the longest name in bytes in the platform default
		// charset, and at least 1.
		for (int j = 0; j < dataSetPoly.length; j++) {
			final byte[] buf = dataSetPoly[j].layerName.getBytes();
			if (buf.length > recWidth1) {
				recWidth1 = buf.length;
			}
		}

		// ====== 保存
		final File saveShpFile = new File(saveShp);

		// ==================== フィールド数
		final int fieldNum = 1 + dataSetPoly[0].dataSetElev.length;// ＩＤ＋標高

		final String[] fieldNameArray = new String[fieldNum];
		final char[] fieldTypeArray = new char[fieldNum];
		final int[] recWidthArray = new int[fieldNum];
		final int[] decimalArray = new int[fieldNum];
		final int[] ownerIDArray = null;
		final int[] sortArray = null;

		int num = 0;
		// ==============================
		fieldNameArray[num] = isDxf ? "layer" : SHP_FIELD_NAME_ID;// ＤＸＦはlayer、それ以外はID
		// Field 0 holds the polygon name as text and the fields after it hold one band each.
		fieldTypeArray[num] = 'C'; // 文字列'C'
		recWidthArray[num] = recWidth1;
		decimalArray[num] = 0;

		for (int iii = 0; iii < dataSetPoly[0].dataSetElev.length; iii++) {
			final int elevInit = (int) (dataSetPoly[0].dataSetElev[iii].elevInit + 0.001);
			final int elevTerm = (int) (dataSetPoly[0].dataSetElev[iii].elevTerm + 0.001);

			num++;
			// Band field names use the same truncated labels as the CSV rows, such as "100-110".
			fieldNameArray[num] = elevInit + "-" + elevTerm;
			fieldTypeArray[num] = 'N'; // 数値
			// Each band field holds a whole number of up to 7 digits.
			recWidthArray[num] = 7;
			decimalArray[num] = 0;

		}

		// ======= ポリゴンSHPクラスを作成（シェープタイプ5：ポリゴン）

		final SHPData newShpData = new SHPData(5,
				saveShpFile.getName(), saveShpFile.getAbsolutePath(),
				fieldNameArray, fieldTypeArray, recWidthArray, decimalArray,
				ownerIDArray, sortArray, landReport);

		newShpData.setEditable(); // これは忘れやすい

		// ========================================

		for (int j = 0; j < dataSetPoly.length; j++) {
			// One record is written per polygon, in the same order as the CSV columns.
			final SHPRecord shpRecord = newShpData.createNewRecord();

			shpRecord.setAttributeString(fieldNameArray[0],
					dataSetPoly[j].layerName);// ＩＤ

			int sum = 0;
			for (int iii = 0; iii < dataSetPoly[j].dataSetElev.length; iii++) {

				sum += dataSetPoly[j].dataSetElev[iii].count;

				// Index iii + 1 skips the name field at index 0; the values are the same running
				// sums as in the CSV.
				shpRecord.setAttributeInt(iii + 1, sum);// IDが0
			}

			// 座標データ
			if (dataSetPoly[j].polyline3d.getArea2D() > 0.0) { // 反転
				// The stored polygon itself is reversed when its signed area is positive, so this
				// step changes dataSetPoly in place.
				dataSetPoly[j].polyline3d.reverse();
			}

			// =============================
			final Polyline3d shpPolyline3dCw = (Polyline3d) dataSetPoly[j].polyline3d.clone();

			// The orientation check is repeated on the clone that goes into the record.
			if (shpPolyline3dCw.getArea2D() > 0.0) {
				shpPolyline3dCw.reverse();
			}

			final SHPPolyline shpPolyline = new SHPPolyline(shpPolyline3dCw, false, false, shpRecord);

			shpRecord.addElement(shpPolyline);

			newShpData.addRecord(shpRecord);
		}

		// Without a license the writer runs in trial mode, which matches the earlier warning that
		// only part of the data would be saved.
		final boolean TRIAL_MODE = (!hasLicense);

		SHPWriteUtil.writeShpPoly(newShpData.getFullName(), newShpData, 0, -1, false,
				landReport, TRIAL_MODE);

	}

	/**
	 * データセットの作成
	 * 
	 * @param elevMax 標高の最大値
	 * @param elevMin 標高の最小値
	 * @param elevPitch 標高別の計算ピッチ
	 * @return 標高区間ごとのデータセットの配列
	 */
	private DataSetElev[] createDataSet(double elevMax, double elevMin, double elevPitch) {

		// The band count is truncated: with elevMax 100, elevMin 0 and elevPitch 30 there are 3
		// bands, 0-30, 30-60 and 60-90, and heights from 90 to 100 are not counted. If elevMax is
		// below elevMin by a full pitch or more, the length is negative and array creation throws.
		final int length = (int) ((elevMax - elevMin) / elevPitch);
		final DataSetElev[] result = new DataSetElev[length];
		// j always equals i + 1, so band i spans elevMin + elevPitch × i up to elevMin + elevPitch
		// × (i + 1).
		for (int i = 0, j = 1; i < length; i++, j++) {
			result[i] = new DataSetElev(elevMin + elevPitch * i,
					elevMin + elevPitch * j);
		}
		return result;

	}

	// ====================== 内部クラス==================================

	/**
	 * データセットポリゴン クラス
	 */
	private class DataSetPoly {
		/**
		 * For SHP input this is the reversed copy used for sampling, and saveShpFile may reverse
		 * it again.
		 */
		Polyline3d polyline3d;// 元ポリゴン
		/**
		 * For SHP input this holds the ID attribute instead of a layer name.
		 */
		String layerName; // レイヤー名
		/** データセットのエレベーション */
		DataSetElev[] dataSetElev;

		/**
		 * コンストラクター データセットポリゴン
		 * 
		 * @param layerName レイヤー名
		 * @param polyline3d 元ポリゴン
		 * @param dataSetElev データセットのエレベーション
		 */
		DataSetPoly(String layerName, Polyline3d polyline3d, DataSetElev[] dataSetElev) {
			this.layerName = layerName;
			this.polyline3d = polyline3d;
			this.dataSetElev = dataSetElev;
		}
	}

	/**
	 * データセット高さ
	 */
	private class DataSetElev {

		/**
		 * elevInit is the inclusive lower bound and elevTerm the exclusive upper bound of the
		 * band.
		 */
		double elevInit; // 高さ
		double elevTerm; // 高さ
		/**
		 * Number of 1 m sample points of one polygon whose TIN height falls in this band.
		 */
		int count;// 個数

		/**
		 * コンストラクター データセットの高さ
		 * 
		 * @param elevInit 高さ
		 * @param elevTerm 高さ
		 */
		DataSetElev(double elevInit, double elevTerm) {
			this.elevInit = elevInit;
			this.elevTerm = elevTerm;
			this.count = 0;

		}
	}

}
