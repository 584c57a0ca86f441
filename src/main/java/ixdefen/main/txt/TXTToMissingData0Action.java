/*
 * Finds the gaps in one or more point-cloud text files by laying a square grid over a range
 * polygon and marking each grid cell that receives no points. The dialog supplies the sampling
 * pitch, the range file (a shapefile or a DXF), the input file or folder, the coordinate columns
 * and the output paths. The run goes process00 → process01 → process02, which builds the range
 * TIN, fills a zero-count cell map for the whole run and then reads each file. While a file is
 * read, addPoint counts points into that file's cell map and into the whole-run map. Each map's
 * empty and non-empty cells are then traced into outlines with outer and inner rings, saved as SHP
 * and DXF, and written as a CSV row. The whole-run result is also saved as KML and added to the
 * CheckInfo lists.
 */
package ixdefen.main.txt;

import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFDataUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dxf.DXFReadUtil;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.net.NetWork;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * 点群から欠測範囲を抽出
 */
public class TXTToMissingData0Action
	extends
		WelraTroAction
	implements PointProcessable {

	//=====================================================================================================

	private static final long serialVersionUID = 1;
	/**画面に表示されるメニュー名*/
	public static final String MENU_NAME = "欠測範囲抽出(.txt)";
	/** 外周 レイヤー名 */
	private final static String LAYER_NAME_OUTER = "OUTER";
	/** 内周 レイヤー名 */
	private final static String LAYER_NAME_INNER = "INNER";

	/**ダイアログ*/
	private TXTToMissingData0Dialog txtToMissingData0Dialog;
	/**座標系変更? 全処理を通じて1回設定*/
	private boolean isTransformBlToXy = false;
	/**座標系番号 全処理を通じて1回設定*/
	private int coordSystemNumber = 0;

	/**hashMap 作業用データセット*/
	private HashMap hashMapDestinationOne;
	/**hashMap 作業用データセット トータルカウント*/
	private HashMap hashMapDestinationAll;
	/**点群の範囲*/
	private Rect3d rect3dWhole;
	/**三角網*/
	private TriPointTile triPointTilePrivate = null;

	/**欠測メッシュ*/
	private class DataSet implements Comparable {
		/**hashMapのキー*/
		String stringKey;
		/**メッシュ範囲*/
		Rect2d rect2d;
		/**点数 呼び出し側で設定*/
		int countPoint = 0;
		/**コンストラクタ*/
		DataSet(Rect2d rect2d, String stringKey) {
			// A grid cell: its square extent, its map key and a point count that addPoint
			// increments.
			this.rect2d = rect2d;
			this.stringKey = stringKey;
		}
		/**密度*/
		double getDensity() {
			// Density is points per unit of cell area; for example, 12 points in a cell whose area
			// is 100 gives 0.12.
			double d0 = rect2d.getArea();
			return countPoint / d0;
		}
		@Override
		public int compareTo(Object o) {
			// Orders cells by the text of their keys, not by number, so "10_2" sorts before "9_2".
			DataSet d = (DataSet) o;
			return stringKey.compareTo(d.stringKey);
		}
	}

	//=====================================================================================================

	public TXTToMissingData0Action(boolean hasLicense, AppMediator appMediator) {

		// Registers this action under MENU_NAME; the license flag can later be raised by
		// processCheckLicense.
		super(MENU_NAME, hasLicense, appMediator);
	}

	//=====================================================================================================

	/**ライセンスチェック*/
	private void processCheckLicense() {

		// Either the option check or the license check can set hasLicense to true; neither check
		// ever sets it back to false here.
		if (OptOpt.optionAerotech()) {

			this.hasLicense = true;
		}

		if (AppOpt.isLicenseOK()) {

			this.hasLicense = true;
		}

		return;
	}
	/**ダイアログを開く*/
	public boolean processDialog() {

		//ライセンス
		this.processCheckLicense();

		// Without a license the user must agree to a partial save first; refusing returns false
		// before the dialog is built or shown.
		if (hasLicense == false) {

			// The confirmation says that only part of the data is saved; the save methods later
			// pass isFree to the writers for this case.
			if (appMediator.showConfirmDialog(
					MENU_NAME
					, "ライセンスが設定されていないので、一部のデータしか保存しません"
					) == false) {

				return false;
			}
		}

		//お約束
		String menuName = Util.getClassName();

		//フレーム
		LandFrame frame = this.appMediator.getLandFrame();

		//ダイアログ
		if (this.txtToMissingData0Dialog == null) {

			// The dialog is built, packed and centred only on first use and is reused for later
			// runs, so its state persists between runs.
			this.txtToMissingData0Dialog = new TXTToMissingData0Dialog(
					MENU_NAME,
					menuName,
					null,
					this.appMediator);
			this.txtToMissingData0Dialog.initialize();
			this.txtToMissingData0Dialog.pack();
			this.txtToMissingData0Dialog.setLocationToCenter(frame);
		}

		else {

			// On reuse only initialize() runs again, refreshing the fields without another pack or
			// re-centring.
			this.txtToMissingData0Dialog.initialize();
		}

		//ダイアログ表示
		this.txtToMissingData0Dialog.setVisible(true);

		// Returns true only when the user confirms the dialog; any other close counts as cancel.
		if (this.txtToMissingData0Dialog.isOK() == false) {

			return false;
		}

		return true;
	}
	/**ダイアログを開く バッチ*/
	public void processDialogForBatch(File iniFile, Reportable reportable) {

		//ライセンス
		this.processCheckLicense();

		String menuName = Util.getClassName();

		//フレーム
		LandFrame frame = this.appMediator.getLandFrame();

		// Batch mode prepares the dialog from an ini file but never shows it, so no OK check
		// follows.
		if (this.txtToMissingData0Dialog == null) {

			// The ini file is passed at construction here, whereas the interactive path passes
			// null.
			this.txtToMissingData0Dialog = new TXTToMissingData0Dialog(
					MENU_NAME,
					menuName,
					iniFile,
					this.appMediator);
			this.txtToMissingData0Dialog.initialize();
			this.txtToMissingData0Dialog.pack();
			this.txtToMissingData0Dialog.setLocationToCenter(frame);
		}

		else {

			// When the dialog already exists, the new ini file is loaded with updateIni before
			// initialize, so its settings replace the previous run's.
			this.txtToMissingData0Dialog.updateIni(true, iniFile);
			this.txtToMissingData0Dialog.initialize();
		}

	}
	/**メイン処理*/
	public boolean process00(
			CheckInfo checkInfoGraphic,
			CheckInfo checkInfoText,
			Rect3d measureData3d) {


		// Always reports success to the caller; problems are reported through landReport instead.
		this.process01(
				checkInfoGraphic,
				checkInfoText,
				measureData3d);

		return true;
	}
	/**メイン処理*/
	public void process01(
			CheckInfo checkInfoBox,
			CheckInfo checkInfoPolygon,
			Rect3d measureData3d) {

		// The run still continues without a license; only a warning is logged.
		if (this.hasLicense == false) {

			this.landReport.report(Reportable.WARNING, this.menuName + " - ライセンスが設定されていません");
		}

		//実行
		try {

			// The finally block below clears the per-run maps and the TIN even if process02
			// throws, so a later run cannot see stale cells.
			this.process02(checkInfoBox, checkInfoPolygon, measureData3d);
		}

		finally {

			// rect3dWhole is not cleared here; process22 sets it up and clears it itself.
			this.hashMapDestinationOne = null;
			this.hashMapDestinationAll = null;
			this.triPointTilePrivate = null;
		}
	}
	/**メイン処理*/
	private void process02(
			CheckInfo checkInfoBox,
			CheckInfo checkInfoPolygon,
			Rect3d measureData3d) {

		//サンプリングピッチ(メートル)
		double samplingPitch = txtToMissingData0Dialog.getSamplingPitch();
		// The pitch is the side length of each square cell, in metres.
		landReport.report(Reportable.REPORT, "サンプリングピッチ（メートル) = " + samplingPitch);

		//三角網を作成する
		if (this.process10(checkInfoBox, checkInfoPolygon, measureData3d) == false) {

			return;
		}

		// Stops without an error report if process10 returned true but left no TIN, because
		// initializeDestination and addPoint both need it.
		if (this.triPointTilePrivate == null) {

			ErrorLog.println("TXTToMissingData0Action::process02 this.triPointTilePrivate is null");
			return;
		}

		//格子のHashMapを生成する
		this.hashMapDestinationAll = new HashMap();
		// The whole-run map is filled with every in-range cell at count zero before any file is
		// read, so cells that no file touches stay at zero and count as missing.
		this.initializeDestination(this.hashMapDestinationAll);

		//座標ファイルを走査し、格子グループを作成し、格子グループからデータを追加する
		this.process20(checkInfoBox, checkInfoPolygon, measureData3d);
	}
	/**三角網を作成する*/
	private boolean process10(
			CheckInfo checkInfoBox,
			CheckInfo checkInfoPolygon,
			Rect3d measureData3d) {

		//初期化
		this.triPointTilePrivate = null;

		//シェープファイル
		if (this.process11shp(checkInfoBox, checkInfoPolygon, measureData3d)) {

			// The shapefile takes priority: the DXF is tried only if no shapefile name is set or
			// the shapefile could not be used.
			return true;
		}

		//dxf
		if (this.process11dxf(checkInfoBox, checkInfoPolygon, measureData3d)) {

			return true;
		}

		// Reached when neither range source produced a TIN; the run then ends without reading any
		// points.
		this.landReport.report(Reportable.WARNING, "範囲指定のシェープファイルあるいはDXFファイルから範囲が取得できません");
		return false;
	}
	/**三角網を作成する*/
	private boolean process11shp(
			CheckInfo checkInfoBox,
			CheckInfo checkInfoPolygon,
			Rect3d measureData3d) {

		//範囲指定のシェープファイル名
		String fileName = this.txtToMissingData0Dialog.getOpenShp();

		// A blank shapefile name is not an error; it returns false quietly so process10 falls
		// through to the DXF.
		if (fileName == null || fileName.length() == 0) {

			return false;
		}

		//シェープファイル
		File shapeFile = new File(fileName);

		//ファイルが存在するか
		if (shapeFile.exists() == false) {

			// A named but missing file is reported, and the DXF is still tried afterwards.
			this.landReport.report(Reportable.WARNING, "範囲指定のシェープファイル「" + shapeFile.getAbsolutePath() + "」がありません");
			return false;
		}

		//Shapeデータ
		SHPData shpData = SHPReadAction.readShpFile(shapeFile, this.appMediator);

		// A null read result is reported with the same "missing" message as a file that does not
		// exist.
		if (shpData == null) {

			this.landReport.report(Reportable.WARNING, "範囲指定のシェープファイル「" + shapeFile.getAbsolutePath() + "」がありません");

			return false;
		}

		//ポリゴンか
		if (shpData.isPolygon() == false) {

			// Only polygon shapefiles can bound the range, because the TIN is built from polygon
			// areas.
			this.landReport.report(Reportable.WARNING, "範囲指定のシェープファイル「" + shapeFile.getAbsolutePath() + "」はポリゴンではありません");

			return false;
		}

		//ShapeデータからTINを作成する
		TriPointTile triPointTile = SHPTinUtil.createPolygonTin(
				shpData,
				this.landReport);

		// On success the TIN becomes the range test used by initializeDestination and addPoint.
		if (triPointTile == null) {

			this.landReport.report(Reportable.WARNING, "範囲指定のシェープファイル「" + shapeFile.getAbsolutePath() + "」からTINが作成できません");

			return false;
		}

		//三角網
		this.triPointTilePrivate = triPointTile;

		return true;
	}
	/**三角網を作成する*/
	private boolean process11dxf(
			CheckInfo checkInfoBox,
			CheckInfo checkInfoPolygon,
			Rect3d measureData3d) {

		//範囲指定DXF
		String fileName = this.txtToMissingData0Dialog.getOpenDxf();

		// As with the shapefile, a blank DXF name quietly returns false.
		if (fileName == null || fileName.length() == 0) {

			return false;
		}

		File fileDxf = new File(fileName);

		//ファイルが存在するか
		if (fileDxf.exists() == false) {

			this.landReport.report(Reportable.WARNING, "範囲指定のDXF「" + fileName + "」がありません");
			return false;
		}

		//DXFデータ
		DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(fileDxf, this.appMediator);

		// The DXF is read without being added to the display.
		if (dxfData == null) {

			this.landReport.report(Reportable.WARNING, "範囲指定のDXF「" + fileName + "」がリードできません");

			return false;
		}

		//外周・内周
		PolygonOutside[] polygonOutsides = DXFDataUtil.createPolygonOutside(dxfData, checkInfoBox);

		// Null means the DXF held no closed polylines from which to form outer and inner rings.
		if (polygonOutsides == null) {

			this.landReport.report(
					Reportable.WARNING,
					"範囲指定DXF「" + fileName + "」に閉じたポリライン"
							+ "がありません");

			return false;
		}

		//外周と内周をCheckInfoへ反映
		PolygonOutsideUtil.processToCheckInfo(
				polygonOutsides,
				fileDxf.getName() + "からの外周と内周",
				checkInfoBox);

		//範囲判定用の三角網
		this.triPointTilePrivate = PolygonOutsideUtil.createTriPointTile(
				polygonOutsides);

		return true;
	}
	/**格子のハッシュマップを生成*/
	private void initializeDestination(HashMap hashMap) {

		//格子の一辺の長さ
		double dSide = this.txtToMissingData0Dialog.getSamplingPitch();

		//格子の中心を求めるため
		double dHalfSide = dSide / 2;

		//境界で格子を作成する
		Rect3d r = this.triPointTilePrivate.getRect3d();

		// The grid is laid over the range TIN's XY bounds; Z is ignored.
		Rect2d r2 = new Rect2d(
				r.minX,
				r.minY,
				r.maxX,
				r.maxY);

		//丸める
		r2.expandRoundXy(
				dSide,
				dSide);

		//順に格子を作成する
		int count = 0;
		// i0 steps rows in Y and i1 steps columns in X; each cell centre is min + pitch*index +
		// pitch/2, so with minX 100 and pitch 10 the centres are 105, 115, 125 and so on.
		int i0 = 0;

		// The loops end once a centre passes the rounded maximum, so the last cell whose centre is
		// inside the bounds is still created.
		while (true) {

			//格子中心のY座標
			double y0 = r2.minY + dSide * i0 + dHalfSide;

			//Y座標数が外形から出たら終わる
			if (y0 > r2.maxY) {

				break;
			}

			int i1 = 0;

			// Only cells whose centre lies inside the TIN are registered; cells that merely touch
			// the range edge are left out here.
			while (true) {

				//格子中心のX座標
				double x0 = r2.minX + dSide * i1 + dHalfSide;

				//X座標数が外形から出たら終わる
				if (x0 > r2.maxX) {

					break;
				}

				//格子中心が範囲内
				if (this.triPointTilePrivate.isInTriangle(
						x0,
						y0)) {

					//格子名
					String destinationName = this.createKey(
							x0,
							y0,
							dSide);

					// The key is computed from the centre, so the centre falls well inside its own
					// cell and is not at risk of rounding into a neighbour.
					DataSet destination = (DataSet)
							hashMap.get(destinationName);

					// Normally each centre gives a new key; a key that is already present is only
					// logged and keeps its existing cell.
					if (destination == null) {

						destination = this.createDataSet(
								x0,
								y0,
								dSide,
								destinationName);

						//格子を登録
						hashMap.put(
								destinationName,
								destination);

						count++;
					}

					else {

						Chk.wrt("TXTToMissingData0Action::initializeDestination alredy");
					}
				}

				i1++;
			}

			i0++;
		}

		// The count is only written to the check log; nothing depends on it.
		Chk.wrt("TXTToMissingData0Action::initializeDestination count=" + count);

		return;
	}
	/**座標ファイルを走査し、格子グループを作成し、格子グループからデータを追加する*/
	private void process20(
			CheckInfo checkInfoBox,
			CheckInfo checkInfoPolygon,
			Rect3d measureData3d) {

		// In file mode one text file is processed; in folder mode every txt file listed from the
		// folder is processed, and each is reported on separately.
		if (this.txtToMissingData0Dialog.isFileOrFolderFile()) {

			//座標ファイル
			String fileName = this.txtToMissingData0Dialog.getOpenTxt();

			// In file mode a blank, missing or non-file path stops the run with a warning before
			// the CSV is opened.
			if (fileName == null || fileName.length() == 0) {

				this.landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
				return;
			}

			//座標ファイル
			File fileTxt = new File(fileName);

			if (fileTxt.exists() == false) {

				this.landReport.report(Reportable.WARNING, fileName + " ファイルがありません");
				return;
			}

			if (fileTxt.isFile() == false) {

				this.landReport.report(Reportable.WARNING, fileName + " はファイルではありません");
				return;
			}

			this.landReport.report(Reportable.REPORT, "入力ファイル " + fileTxt.getAbsolutePath());

			// The single file is wrapped in an array so both modes share process21.
			File[] fileTxts = {fileTxt};
			this.process21(fileTxts, checkInfoBox, checkInfoPolygon, measureData3d);
		}

		else {

			//座標ファイルフォルダ
			File folderTxt = new File(this.txtToMissingData0Dialog.getOpenTxt());

			//txtファイル群作成
			File[] fileTxts = TXTFileUtil.listupTxtFiles(folderTxt, "txt", this.landReport);

			// A null file list ends the run with no report from this method.
			if (fileTxts == null) {

				return;
			}

			this.landReport.report(Reportable.REPORT, "入力フォルダ= " + folderTxt.getAbsolutePath());

			this.process21(fileTxts, checkInfoBox, checkInfoPolygon, measureData3d);
		}
	}
	/**座標ファイルを走査し、格子グループを作成し、格子グループからデータを追加する*/
	private void process21(
			File[] fileTxts,
			CheckInfo checkInfoBox,
			CheckInfo checkInfoPolygon,
			Rect3d measureData3d) {

		//座標系変更? 全処理を通じて1回設定
		this.isTransformBlToXy = this.txtToMissingData0Dialog.isTransformBlToXy();

		//座標系番号 全処理を通じて1回設定
		if (this.isTransformBlToXy) {

			// These settings are read once here and then used by addPoint for every point of every
			// file.
			this.coordSystemNumber = this.txtToMissingData0Dialog.getCoordSystemNumber();
		}

		else {

			// When no transform is requested the zone number is kept at 0.
			this.coordSystemNumber = 0;
		}

		//報告
		if (this.isTransformBlToXy) {

			this.landReport.report(Reportable.REPORT, "平面直角座標系への変換 = ON");
			this.landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + this.coordSystemNumber);
		}

		else {

			this.landReport.report(Reportable.REPORT, "平面直角座標系への変換 = OFF");
		}

		//CSVファイル
		PrintStream printStream = null;
		File fileCsv = null;

		// The CSV is optional: a blank name leaves printStream null, and process30 then skips the
		// CSV rows.
		String fileName0 = this.txtToMissingData0Dialog.getSaveCsv();

		if (fileName0 != null && fileName0.length() > 0) {

			//CSVファイル
			fileCsv = new File(fileName0);

			// The stream is opened before any file is read so that all per-file rows and the final
			// whole-run row go into one CSV.
			try {

				//ファイル
				FileOutputStream fileOutputStream = new FileOutputStream(fileCsv);
				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);

				// The header names four columns: file name, target cell count, missing cell count
				// and missing rate in percent.
				printStream = new PrintStream(bufferedOutputStream);

				//ヘッダ
				printStream.println("ファイル名,対象メッシュ数,欠測メッシュ数,欠測率(%)");
			}

			catch (FileNotFoundException e) {

				// If the CSV cannot be opened the whole run stops, not just the CSV output.
				this.landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "を保存のため開くことができません");
				return;
			}
		}

		//実行
		this.process22(
				fileTxts,
				printStream,
				checkInfoBox,
				checkInfoPolygon,
				measureData3d);

		//CSVファイル
		if (printStream != null) {

			// The stream is closed only after process22 has written its final row, and only then
			// is the save reported.
			printStream.close();

			//報告
			this.landReport.reportSave(fileCsv);
		}
	}
	/**座標ファイルを走査し、格子グループを作成し、格子グループからデータを追加する*/
	private void process22(
			File[] fileTxts,
			PrintStream printStream,
			CheckInfo checkInfoBox,
			CheckInfo checkInfoPolygon,
			Rect3d measureData3d) {

		//座標ファイル内の座標位置
		int index0 = this.txtToMissingData0Dialog.getColumnIndexMathX();
		// The column positions for X, Y and Z come from the dialog and are used for every file.
		int index1 = this.txtToMissingData0Dialog.getColumnIndexMathY();
		int index2 = this.txtToMissingData0Dialog.getColumnIndexMathZ();

		//ファイル群の範囲
		this.rect3dWhole = new Rect3d();

		//座標ファイルを走査し、格子グループを作成し、格子グループからデータを追加する
		for (int i0 = 0; i0 < fileTxts.length; i0++) {

			//progressDialog状況表示
			this.measureString0 = (i0 + 1) + " / " + fileTxts.length + " " + fileTxts[i0].getName();

			//格子のHashMapを生成する
			this.hashMapDestinationOne = new HashMap();
			// Each file gets a fresh map with every in-range cell at zero, so each file's missing
			// cells are judged against the full range and not just where that file's points fall.
			this.initializeDestination(this.hashMapDestinationOne);

			//座標ファイルから 格子にデータを追加していく
			TXTReadPointUtil.readPointFileToPointProcessable(
					fileTxts[i0], //ファイル
					index0, //x座標の列位置
					index1, //y座標の列位置
					index2, //z座標の列位置
					true,
					0.0,
					0,
					this,
					this, //PointProcessableは自分自身（addPoint）
					this.landReport);

			//中止
			if (this.measureCanceled) { break; }

			//格子が1つ以上あったら
			if (this.hashMapDestinationOne.isEmpty() == false) {

				//リストに移す
				Object[] o1 = this.hashMapDestinationOne.values().toArray();

				//リストから 格子群
				DataSet[] dataSet = new DataSet[o1.length];
				// The map's values are copied into a typed array; the cell order follows the
				// HashMap's order.
				System.arraycopy(o1, 0, dataSet, 0, o1.length);

				//座標ファイルごとに出力、それとは別に全部の出力もある
				this.process30(
						fileTxts[i0],
						dataSet,
						printStream,
						checkInfoBox,
						checkInfoPolygon);

			}

			//解放
			this.hashMapDestinationOne = null;

			//最終行
			this.appMediator.showReportLastRow();
		}

		//中止
		if (this.measureCanceled) { return; }

		//全部ある場合
		if (this.hashMapDestinationAll.isEmpty() == false) {

			//リストに移す
			Object[] o1 = this.hashMapDestinationAll.values().toArray();

			//リストから 格子群
			DataSet[] dataSet = new DataSet[o1.length];
			// The whole-run map contains every cell created by any file, with counts summed across
			// all files.
			System.arraycopy(o1, 0, dataSet, 0, o1.length);

			//全部の出力
			this.process30(
					null,
					dataSet,
					printStream,
					checkInfoBox,
					checkInfoPolygon);

			//点数
			long n = 0;
			//メッシュ範囲
			double meshArea = 0.0;

			// Cells with zero points still add their area, so the density is taken over the whole
			// gridded range. For example, 5000 points over 2500 m² gives 2.000 points per m².
			for (int i0 = 0; i0 < dataSet.length; i0++) {

				n += (long) dataSet[i0].countPoint;
				meshArea += dataSet[i0].rect2d.getArea();
			}

			//全点数
			this.landReport.report(Reportable.REPORT,
					"全点数 = " + Fmt.insertComma(n));

			this.landReport.report(Reportable.REPORT,
					"全面積 " + Fmt.fmt(meshArea, 1) + "　平方メートル");

			//平均密度
			double density = n / meshArea;
			// Density is formatted to three decimals; the point total uses comma grouping.
			String string0 = Fmt.fmt(density, 3);

			this.landReport.report(Reportable.REPORT,
					"平均密度 = " + string0 + " 点/平方メートル");
		}

		//範囲
		measureData3d.expand(this.rect3dWhole);

		//解放
		this.rect3dWhole = null;
	}

	//=====================================================================================================

	/**座標ファイルからの点 高頻度処理*/
	public void addPoint(Point3d coord, Object attribute) {

		//入力座標
		double coordX0 = coord.x;
		// Called by TXTReadPointUtil for every point read. It needs rect3dWhole, both cell maps
		// and the TIN to be set up first, which process02 and process22 do.
		double coordY0 = coord.y;
		double coordZ0 = coord.z;

		//座標系変更ON
		if (this.isTransformBlToXy) {

			//緯度経度 -> 平面直角座標系
			if (BL2XY.calcXYDegree(
					coordX0,
					coordY0,
					this.coordSystemNumber) == false) {

				// If conversion fails the point is dropped, with a log entry for each failed
				// point.
				ErrorLog.println(
						"TXTToMissingData0Action::addPoint fail coordSystemNumber="
								+ this.coordSystemNumber
								+ " coordX=" + coordX0
								+ " coordY=" + coordY0);

				return;
			}

			//平面直角座標
			coordX0 = BL2XY.coordinateX;
			// The converted values are read from BL2XY's static fields right after calcXYDegree,
			// so the call and the reads must stay together.
			coordY0 = BL2XY.coordinateY;
		}

		//範囲
		this.rect3dWhole.expand(coordX0, coordY0, coordZ0);

		//囲っているときのみ
		if (this.triPointTilePrivate.isInTriangle(coordX0, coordY0) == false) {

			// The extent grows with every point that converts, even points outside the range, but
			// only points inside the TIN are counted into cells.
			return;
		}

		//サンプリングピッチ(メートル)
		double dSide = this.txtToMissingData0Dialog.getSamplingPitch();

		//格子名
		String destinationName = this.createKey(coordX0, coordY0, dSide);

		//特定のファイルでの格子
		DataSet destination1 = (DataSet)
				this.hashMapDestinationOne.get(destinationName);

		// A point inside the range can fall in a cell whose centre lies outside the TIN, a cell
		// that initializeDestination skipped; such a cell is created here with at least one point,
		// so it never counts as missing.
		if (destination1 == null) {

			//格子の作成
			destination1 = this.createDataSet(
					coordX0,
					coordY0,
					dSide,
					destinationName);

			//格子群へ登録
			this.hashMapDestinationOne.put(destinationName, destination1);
		}

		//点数
		destination1.countPoint++;

		//全体を通じての格子
		DataSet destination0 = (DataSet)
				this.hashMapDestinationAll.get(destinationName);

		// The same cell key is counted again in the whole-run map, so each accepted point adds one
		// to both maps.
		if (destination0 == null) {

			//格子の作成
			destination0 = this.createDataSet(
					coordX0,
					coordY0,
					dSide,
					destinationName);

			//格子群へ登録
			this.hashMapDestinationAll.put(destinationName, destination0);
		}

		//点数
		destination0.countPoint++;

		// The key uses the same index rule as createDataSet, so a cell's key and its rectangle
		// always agree.
		return;
	}
	/**格子名を生成
	 * 座標の一辺を丸めない*/
	private String createKey(double x, double y, double sideLen) {

		//負の座標
		double x0 = this.shiftCoordinate(x, sideLen);
		// Negative values are shifted before truncation; with pitch 10, x = 25 gives index 2, and
		// x = -1.2 becomes -11.2, giving index -1.
		double y0 = this.shiftCoordinate(y, sideLen);

		//格子のインデックス
		int i0 = (int) (x0 / sideLen);
		int i1 = (int) (y0 / sideLen);

		//名前
		String name0 = Integer.toString(i0);
		// The key is the X index and the Y index joined by "_", for example "2_-1".
		String name1 = Integer.toString(i1);

		//格子名
		String destinationName = name0 + "_" + name1;

		//返す
		return destinationName;
	}
	/**座標値の符号判定  負の座標は一辺分ずらす*/
	private final double shiftCoordinate(double coordinate, double sideLen) {

		//負の座標は インデックスを求めるときに0方向へ切り捨てられてしまう

		//座標値が正
		if (coordinate >= 0.0) {

			// Zero and positive values pass unchanged, because the int cast already floors them.
			return coordinate;
		}

		//座標値が負
		else {

			//1つ分引いておく
			//  一辺10の場合 -1.2 -> -11.2   -1.0 -> -11.0
			return coordinate - sideLen;
		}
	}
	/**格子を作成*/
	private DataSet createDataSet(
			double coordX,
			double coordY,
			double dSide,
			String destinationName) {

		//負の座標
		double x0 = this.shiftCoordinate(coordX, dSide);
		// The same shift and truncation as createKey, so the rectangle matches the key.
		double y0 = this.shiftCoordinate(coordY, dSide);

		//格子のインデックス
		int i0 = (int) (x0 / dSide);
		int i1 = (int) (y0 / dSide);

		//座標
		double x1 = i0 * dSide;
		// With pitch 10, index -1 gives the square from -10 to 0 and index 2 gives the square from
		// 20 to 30.
		double y1 = i1 * dSide;

		//格子
		Rect2d rect2d = new Rect2d(
				x1,
				y1,
				x1 + dSide,
				y1 + dSide);

		//名前
		DataSet destination = new DataSet(
				rect2d,
				destinationName);

		// The count starts at zero; callers increment it.
		return destination;
	}
	/**座標ファイルごとに出力する*/
	private void process30(
			File fileTxt, //座標ファイル 全結果の場合はnull
			DataSet[] dataSet, //格子群
			PrintStream printStream, //CSVファイル
			CheckInfo checkInfoBox,
			CheckInfo checkInfoPolygon) {

		// Guards against a null or empty array; callers only pass non-empty maps.
		if (dataSet == null || dataSet.length == 0) {

			ErrorLog.println("TXTToMissingData0Action::process30 null dataSet");
			return;
		}

		Chk.wrt("TXTToMissingData0Action::process30 dataSet.length = " + dataSet.length);

		//点数がゼロの格子
		ArrayList arrayList0 = new ArrayList(dataSet.length);
		//点数あり
		ArrayList arrayList1 = new ArrayList(dataSet.length);

		//分割
		for (int i0 = 0; i0 < dataSet.length; i0++) {

			// A cell with zero points is a missing cell; all other cells form the observed area.
			if (dataSet[i0].countPoint == 0) {

				arrayList0.add(dataSet[i0]);
			}

			else {

				arrayList1.add(dataSet[i0]);
			}
		}

		Chk.wrt("TXTToMissingData0Action::process30 arrayList0 " + arrayList0.size());
		Chk.wrt("TXTToMissingData0Action::process30 arrayList1 " + arrayList1.size());

		//欠測メッシュ数
		int countMissing = 0;
		//点数ありメッシュ数
		int countAll = 0;

		//点数がゼロの格子
		if (arrayList0.isEmpty() == false) {

			// The missing cells are traced and saved as a group; their number becomes the missing
			// count for the CSV.
			Object[] o1 = arrayList0.toArray();

			//リストから 格子群
			DataSet[] dataSet1 = new DataSet[o1.length];
			System.arraycopy(o1, 0, dataSet1, 0, o1.length);

			this.process31(
					true, //欠測メッシュ
					fileTxt,
					dataSet1,
					checkInfoBox,
					checkInfoPolygon);

			//欠測メッシュ数
			countMissing = dataSet1.length;
		}

		//点数あり
		if (arrayList1.isEmpty() == false) {

			// The observed cells are traced and saved in the same way, as outline output.
			Object[] o1 = arrayList1.toArray();

			//リストから 格子群
			DataSet[] dataSet1 = new DataSet[o1.length];
			System.arraycopy(o1, 0, dataSet1, 0, o1.length);

			this.process31(
					false, //点数ありメッシュ
					fileTxt,
					dataSet1,
					checkInfoBox,
					checkInfoPolygon);

			//点数ありメッシュ数
			countAll = dataSet1.length;
		}

		//CSVファイル
		if (printStream != null) {

			//総数
			int sum = countMissing + countAll;

			//欠測占有率
			double formsProportion = countMissing / (double) sum;

			//ファイル名
			if (fileTxt != null) {

				// The row label is the text file's name, or "全体" for the whole-run row that
				// process22 writes last.
				printStream.print(fileTxt.getName());
			}

			//全体
			else {

				// The total counts both groups together. For example, 40 missing cells out of 200
				// gives a rate of 20.0 percent.
				printStream.print("全体");
			}

			//総メッシュ数
			printStream.print("," + sum);
			//欠測メッシュ数
			printStream.print("," + countMissing);
			//欠測率
			printStream.print("," + Fmt.fmt(formsProportion * 100, 1));
			// One CSV row is written for each process30 call: one per file that has cells, then
			// one whole-run row.
			printStream.println();
		}
	}
	/**線を作成*/
	private void process31(
			boolean isMissingArea,
			File fileTxt,
			DataSet[] dataSet,
			CheckInfo checkInfoBox,
			CheckInfo checkInfoPolygon) {

		//メッシュ範囲
		Rect2d rect2d = new Rect2d();

		// The network's bounds enclose all the cell squares in this group.
		for (int i0 = 0; i0 < dataSet.length; i0++) {

			rect2d.expand(dataSet[i0].rect2d);
		}

		//ネットワーク
		NetWork network = new NetWork(
				rect2d,
				dataSet.length * 4);

		//メッシュ群を登録
		for (int i0 = 0; i0 < dataSet.length; i0++) {

			//ポリゴン
			Polyline3d polygon = dataSet[i0].rect2d.createPolyline3d();

			// Each cell is added as its closed square, which gives four vertices per cell and
			// matches the capacity of length × 4. createOutline then merges the squares into
			// outline polylines.
			network.addPolygonForOutline(
					polygon.size(),
					polygon.getX(),
					polygon.getY(),
					polygon.getZ(),
					polygon,
					true);
		}

		//外形線
		ArrayList arrayList = network.createOutline();

		// Returns with only a log entry if no outline came out; nothing is saved for this group.
		if (arrayList == null || arrayList.size() == 0) {

			ErrorLog.println("TXTToMissingData0Action::process20 null arrayList");
			return;
		}

		//リストに移す
		Object[] o1 = arrayList.toArray();

		//外形線
		Polyline3d[] polygons = new Polyline3d[o1.length];
		// The outlines are grouped into outer rings, each with any inner holes. Z is computed, and
		// no report is given.
		System.arraycopy(o1, 0, polygons, 0, o1.length);

		//外形線から外周と内周を作る
		PolygonOutside[] polygonOutside = PolygonCheckerUtil.createPolylgonOutside(
				polygons,
				true,//calcZ
				null);//landReport

		// SHP and DXF are saved for both the per-file and the whole-run results, each only if its
		// path is set.
		if (polygonOutside == null) {

			ErrorLog.println("TXTToMissingData0Action::process20 null polygonOutside");
			return;
		}

		//シェープファイル保存
		this.processSaveShp(
				isMissingArea,
				fileTxt,
				polygonOutside);

		//DXFファイル保存
		this.processSaveDxf(
				isMissingArea,
				fileTxt,
				polygonOutside);

		//全結果の場合
		if (fileTxt == null) {

			//KMLファイル保存
			this.processSaveKml(
					isMissingArea,
					polygonOutside);

			//CheckInfo
			this.processCheckInfo(
					isMissingArea,
					polygonOutside,
					checkInfoBox,
					checkInfoPolygon);
		}
	}
	/**シェープファイル保存*/
	private void processSaveShp(
			boolean isMissingArea,
			File fileTxt,
			PolygonOutside[] polygonOutsides) {

		// With a text file, output goes to a folder from the dialog, named after the text file;
		// without one, it goes to a single whole-run path.
		Chk.wrt("TXTToMissingData0Action::processSaveShp0 polygonOutside.length=" + polygonOutsides.length);

		//保存ファイル
		File saveFile;
		//保存ファイル名
		String filePathName;

		//座標ファイルごとの処理
		if (fileTxt != null) {

			//保存フォルダ名
			String folder;

			// Missing cells and observed outlines have separate per-file output folders.
			if (isMissingArea) {

				//欠測範囲
				folder = this.txtToMissingData0Dialog.getSaveShpMissingOne();
			}

			else {

				//外皮範囲
				folder = this.txtToMissingData0Dialog.getSaveShpOutlineOne();
			}

			//空
			if (folder == null || folder.isEmpty()) {

				// A blank folder means no shapefile is saved for this group.
				return;
			}

			//親パス
			File parentPathName = new File(folder);

			//ファイル名（拡張子無し）
			String name0 =
					StringUtil.getBodyName(fileTxt.getName());

			//出力ファイル
			saveFile = new File(
					parentPathName,
					name0 + ".shp");
		}

		//全座標ファイルを統合した最終結果
		else {

			//保存ファイル名
			if (isMissingArea) {

				//欠測範囲
				filePathName = this.txtToMissingData0Dialog.getSaveShpMissingAll();
			}

			else {

				//外皮範囲
				filePathName = this.txtToMissingData0Dialog.getSaveShpOutlineAll();
			}

			// A blank whole-run path likewise skips the save.
			if (filePathName == null || filePathName.isEmpty()) {

				return;
			}

			//拡張子
			if (StringUtil.isSameExtension(
					filePathName,
					"shp") == false) {

				// ".shp" is added only when the path does not already end with that extension.
				filePathName = filePathName + ".shp";
			}

			//ファイル変換
			saveFile = new File(filePathName);
		}

		//フィールド
		String[] fieldName = new String[1];
		// N:Numerical（数値）  F:Float（実数）  L:Logical（論理値）  C:CharaCter（文字列）  D:Date（年月日）
		char[] fieldType = new char[1];
		// The attribute table has one numeric field, ID, of width 8 with no decimals.
		int[] fieldLenght = new int[1];
		int[] fieldDecimal = new int[1];
		int[] fieldAttribute1 = new int[1];
		int[] fieldAttribute2 = new int[1];

		int i0 = 0;
		fieldName[i0] = "ID";
		fieldType[i0] = 'N';
		fieldLenght[i0] = 8;
		fieldDecimal[i0] = 0;
		fieldAttribute1[i0] = 0;
		fieldAttribute2[i0] = 0;

		// Shape type 5 is the polygon type in the shapefile format.
		SHPData shpData = new SHPData(
				5, //ポリゴン
				saveFile.getName(),
				saveFile.getAbsolutePath(),
				fieldName,
				fieldType,
				fieldLenght,
				fieldDecimal,
				fieldAttribute1,
				fieldAttribute2,
				this.landReport);

		//編集可能にする
		shpData.setEditable();

		int countRecord = 0;
		int countPolygon0 = 0;
		int countPolygon1 = 0;

		// Each PolygonOutside becomes one record with ID i1 + 1; a null ring set is skipped
		// without using up an ID.
		for (int i1 = 0; i1 < polygonOutsides.length; i1++) {

			//外周と内周
			Polyline3d[] polygon3ds = polygonOutsides[i1].getPolyline3dAll();

			if (polygon3ds == null) {

				continue;
			}

			//シェープレコード
			SHPRecord shpRecord = shpData.createNewRecord();

			//ID
			shpRecord.setAttributeInt(0, i1 + 1);

			//各要素(外周と内周)
			for (int i2 = 0; i2 < polygon3ds.length; i2++) {

				//面積
				double dArea = polygon3ds[i2].getArea2D();

				// Rings with positive area are counted as outer and rings with negative area as
				// inner; both are reversed before being added.
				if (dArea > 0) {

					//シェープ形式の向きに合わせて反転（外周）
					polygon3ds[i2].reverse();

					SHPPolyline line = new SHPPolyline(
							polygon3ds[i2],
							false,//singleTine
							false,//setErrAndWrn
							shpRecord);
					shpRecord.addElement(line);

					countPolygon0++;
				}

				else if (dArea < 0) {

					//シェープ形式の向きに合わせて反転（内周）
					polygon3ds[i2].reverse();

					SHPPolyline line = new SHPPolyline(
							polygon3ds[i2],
							false,
							false,
							shpRecord);
					shpRecord.addElement(line);

					countPolygon1++;
				}

				else {

					// Rings with zero area are only logged and left out of the record.
					Chk.wrt("TXTToMissingData0Action::processSaveShp area is zero");
				}
			}

			// The record is added even if every ring was skipped.
			shpData.addRecord(shpRecord);

			countRecord++;
		}

		//フリー版
		boolean isFree = (this.hasLicense == false);

		//シェープ型エリア保存
		String fullName = shpData.getFullName();

		// The counts of records, outer rings and inner rings go into the save report; isFree is
		// true when there is no license.
		SHPWriteUtil.writeShpPoly(
				fullName,
				shpData,
				0, //fittingRecord
				-1, //fittingPart
				false, //bWithNoGeometry
				this.landReport,
				"レコード数=" + countRecord
						+ " 外周の数=" + countPolygon0
						+ " 内周の数=" + countPolygon1,
				isFree);
	}
	/**DXFファイル保存*/
	private void processSaveDxf(
			boolean isMissingArea,
			File fileTxt,
			PolygonOutside[] polygonOutsides) {

		// The output path is chosen by the same rules as the shapefile, with ".dxf" in place of
		// ".shp".
		Chk.wrt("TXTToMissingData0Action::processSaveDxf0 polygonOutside.length=" + polygonOutsides.length);

		//保存ファイル
		File saveFile;
		//保存ファイル名
		String filePathName;

		//座標ファイルごとの処理
		if (fileTxt != null) {

			//保存フォルダ名
			String folder;

			//保存フォルダ名
			if (isMissingArea) {

				//欠測範囲
				folder = this.txtToMissingData0Dialog.getSaveDxfMissingOne();
			}

			else {

				//外皮範囲
				folder = this.txtToMissingData0Dialog.getSaveDxfOutlineOne();
			}

			//空
			if (folder == null || folder.isEmpty()) {

				return;
			}

			//親パス
			File parentPathName = new File(folder);

			//ファイル名（拡張子無し）
			String name0 =
					StringUtil.getBodyName(fileTxt.getName());

			//出力ファイル
			saveFile =
					new File(
							parentPathName,
							name0 + ".dxf");
		}

		//全座標ファイルを統合した最終結果
		else {

			//保存ファイル名
			if (isMissingArea) {

				//欠測範囲
				filePathName = this.txtToMissingData0Dialog.getSaveDxfMissingAll();
			}

			else {

				//外皮範囲
				filePathName = this.txtToMissingData0Dialog.getSaveDxfOutlineAll();
			}

			// A blank whole-run DXF path skips the save.
			if (filePathName == null || filePathName.isEmpty()) {

				return;
			}

			//拡張子
			if (StringUtil.isSameExtension(
					filePathName,
					"dxf") == false) {

				// ".dxf" is added only when the path does not already end with that extension.
				filePathName = filePathName + ".dxf";
			}

			//ファイル変換
			saveFile = new File(filePathName);
		}

		//範囲
		Rect3d rect3d = PolygonOutsideUtil.getRect3d(polygonOutsides);

		//DXFデータ
		DXFData dxfData = new DXFData(
				rect3d,
				saveFile.getName(),
				saveFile.getAbsolutePath());

		//DXF線のレイヤー作成 外周
		dxfData.addLayer(
				LAYER_NAME_OUTER,
				4, //colorNumber
				0 //lineType
				);

		//DXF線のレイヤー作成 内周
		dxfData.addLayer(
				LAYER_NAME_INNER,
				6, //colorNumber
				0 //lineType
				);

		// Outer rings go on layer OUTER (colour 4) and inner rings on layer INNER (colour 6). The
		// sign of the ring's area decides which, as in the shapefile.
		int countPolygon = 0;

		for (int i1 = 0; i1 < polygonOutsides.length; i1++) {

			//外周と内周
			Polyline3d[] polygon3ds = polygonOutsides[i1].getPolyline3dAll();

			if (polygon3ds == null) {

				continue;
			}

			//各要素(外周と内周)
			for (int i2 = 0; i2 < polygon3ds.length; i2++) {

				//面積
				double dArea = polygon3ds[i2].getArea2D();

				// Unlike the shapefile save, rings are added here without being reversed.
				if (dArea > 0) {

					//外周
					dxfData.addPolygon(polygon3ds[i2], LAYER_NAME_OUTER);

					countPolygon++;
				}

				else if (dArea < 0) {

					//内周
					dxfData.addPolygon(polygon3ds[i2], LAYER_NAME_INNER);

					countPolygon++;
				}

				else {

					Chk.wrt("TXTToMissingData0Action::processSaveDxf area is zero");
				}
			}
		}

		//再計算
		dxfData.updateDataRect();

		//面が無い
		ArrayList[][] surfaceVertexIndexes = null;

		//フリー版
		boolean isFree = (this.hasLicense == false);

		// Passing null surface indexes writes only the polylines, with no faces. The save is
		// reported only if the write succeeds.
		if (dxfData.writeToFile(
				saveFile.getAbsolutePath(),
				surfaceVertexIndexes,
				isFree,
				this.landReport)) {

			//保存場所を報告
			this.landReport.reportSave(
					saveFile,
					"閉じたポリラインの数=" + countPolygon);
		}
	}
	/**KMLファイル保存*/
	private void processSaveKml(
			boolean isMissingArea,
			PolygonOutside[] polygonOutside) {

		//ファイル名
		String filePathName;

		// KML is written only for the whole-run result, one file for the missing areas and one for
		// the observed outline.
		if (isMissingArea) {

			//欠測範囲
			filePathName = this.txtToMissingData0Dialog.getSaveKmlMissing();
		}

		else {

			//外皮範囲
			filePathName = this.txtToMissingData0Dialog.getSaveKmlOutline();
		}

		// A blank KML path skips the KML save.
		if (filePathName == null || filePathName.length() == 0) {

			return;
		}

		//拡張子
		if (StringUtil.isSameExtension(filePathName, "kml") == false) {

			// A path already ending in .kml or .kmz is kept; any other path gets ".kml" added.
			if (StringUtil.isSameExtension(filePathName, "kmz") == false) {

				filePathName = filePathName + ".kml";
			}
		}

		// The array size is one outer ring per PolygonOutside plus its inner rings. For example,
		// two outsides with 1 and 0 inner rings give 3.
		int count2 = 0;

		for (int i0 = 0; i0 < polygonOutside.length; i0++) {

			count2++;

			//内周
			count2 += polygonOutside[i0].getInsideSize();
		}

		Polyline2d[] polyline2ds = new Polyline2d[count2];
		int count3 = 0;

		// The array is filled in the same order: each outer ring followed by its own inner rings.
		for (int i0 = 0; i0 < polygonOutside.length; i0++) {

			//外周
			polyline2ds[count3] = polygonOutside[i0].createPolyline2d();

			count3++;

			//内周
			int nInside = polygonOutside[i0].getInsideSize();

			for (int i1 = 0; i1 < nInside; i1++) {

				polyline2ds[count3] = polygonOutside[i0].createInsidePolyline2d(i1);
				count3++;
			}
		}

		//保存ファイル
		File saveFile = new File(filePathName);

		//KMLファイル
		Kml kml = new Kml();

		kml.createAndSetFolder();

		// The label text marks missing or observed range. The dialog's zone number is passed as
		// well, even when no transform was requested.
		KMLSaveUtil.saveKmlFile(
				isMissingArea ? "欠測範囲" : "観測範囲",
				polyline2ds,
				this.txtToMissingData0Dialog.getCoordSystemNumber(),
				saveFile,
				this.landReport);
	}
	/**CheckInfo*/
	private void processCheckInfo(
			boolean isMissingArea,
			PolygonOutside[] polygonOutside,
			CheckInfo checkInfoBox,
			CheckInfo checkInfoPolygon) {

		//観測範囲のみ
		if (isMissingArea == false && checkInfoBox != null) {

			//点群を囲む直方体
			Polyline3d box1 = this.rect3dWhole.createPolyline3dBox1();

			//外皮範囲を追加
			checkInfoBox.addInfo(
					1,
					"LASのポイントを囲む直方体",
					box1,
					this.rect3dWhole.createPoint3d(),
					box1);
		}

		//処理分岐
		String moji1 = isMissingArea ? "欠測範囲" : "観測範囲";

		// The extent box is added only for the observed group. It uses rect3dWhole, which is still
		// set because process22 clears it only after the whole-run output.
		if (checkInfoPolygon != null) {

			//外皮範囲のZ値を求める
			double dZ = (this.rect3dWhole.minZ + this.rect3dWhole.maxZ) / 2.0;

			// The polygons are placed at the middle of the point cloud's Z range; for example,
			// minZ 10 and maxZ 30 give 20.
			for (int i0 = 0; i0 < polygonOutside.length; i0++) {

				//外周と内周で同じ番号
				consecutiveConfirm = i0 + 1;

				//外周 外皮範囲を追加
				Polyline3d polyline3d = polygonOutside[i0].createPolyline3d();

				// Every vertex gets the same Z, so the flat outlines lie at that middle height.
				polyline3d.setZ(dZ);

				// The south-west point is used as the reference point of the entry.
				Point3d center = polyline3d.createPoint3dSouthWest();

				// An outer ring and its inner rings share the number i0 + 1, so they can be
				// matched in the list.
				checkInfoPolygon.addInfo(
						consecutiveConfirm,
						moji1 + " 外周",
						polyline3d,
						center,
						polyline3d);

				//内周 外皮範囲を追加
				int nInside = polygonOutside[i0].getInsideSize();

				for (int i1 = 0; i1 < nInside; i1++) {

					Polyline3d polyinside = polygonOutside[i0].createInsidePolyline3d(i1);

					polyinside.setZ(dZ);

					Point3d center1 = polyinside.createPoint3dSouthWest();

					// Inner rings are labelled with their position, such as "内周 2/3".
					checkInfoPolygon.addInfo(
							consecutiveConfirm,
							moji1 + " 内周 " + (i1 + 1) + "/" + nInside,
							polyinside,
							center1,
							polyinside);
				}
			}
		}

		// The missing group gets only polygon entries; the box is added only for the observed
		// group.
		return;
	}

	//=====================================================================================================

}//TXTToMissingData0Action
