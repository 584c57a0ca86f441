/*
 * Samples TIN text files on a regular grid and writes the sampled elevation points to a GeoTIFF, a
 * KML file, or both. processDialog or processDialogForBatch prepares one reusable dialog, and
 * process00 then runs process01. process01 reads an optional DXF mask and an optional shapefile
 * mask, chooses folder or single-file mode, and calls process02 for each TIN text. process02 loads
 * the TIN and process03 samples it and saves the outputs. All steps share the dialog field, the
 * license flag and the inherited progress counters, so a dialog must exist before process00 runs.
 */
package ixdefen.main.tin;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.file.csv.CSVSheetUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFDataUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dxf.DXFReadUtil;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/*
 * テキストTIN→TIFFファイル
 */
public class TINTxtToTifElev0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	public static final String MENU_NAME = "TIN(.txt)からTIFF(標高)";
	/**
	 * Created on first use and reused afterwards; process01 to process03 read all their settings
	 * from it.
	 */
	private TINTxtToTifElev0Dialog tinTxtToTifElev0Dialog;

	public TINTxtToTifElev0Action(boolean hasLicense,
			AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

/**
 * ライセンス関係のオプション確認
 */
	private void processCheckLicense() {
		// Each check can only turn hasLicense on and never clears it, so a license granted by the
		// constructor stays set.
		if (OptOpt.option_fukken_co_jp_20160723()) {
			hasLicense = true; //ライセンス無視
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true; //ライセンス無視
		}
	}

	@Override
	public boolean processDialog() {
		processCheckLicense();
		// Without a license the user must accept that some data will be altered; declining returns
		// false before any dialog is built.
		if (!hasLicense) { //ライセンスが設定されていない場合には
			if (!appMediator.showConfirmDialog(menuName, //(ライセンスナシ)
					"ライセンスが設定されていないので、一部のデータを改変します")) {
				return false;
			}
		}
		String title = Util.getClassName();
		LandFrame parentFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only once; later calls just re-run initialize on
		// the same instance.
		if (tinTxtToTifElev0Dialog == null) {
			tinTxtToTifElev0Dialog =
			new TINTxtToTifElev0Dialog(menuName, title, null, appMediator);
			tinTxtToTifElev0Dialog.initialize();
			tinTxtToTifElev0Dialog.pack();
			tinTxtToTifElev0Dialog.setLocationToCenter(parentFrame);
		}
		else {
			tinTxtToTifElev0Dialog.initialize();
		}
		tinTxtToTifElev0Dialog.setVisible(true);
		// isOK false means the user did not confirm the dialog, so nothing is processed.
		if (tinTxtToTifElev0Dialog.isOK() == false) {
			return false;
		}
		return true;
	}

/**
 * 制御ファイルから起動
 */
public void processDialogForBatch(File iniFile, Reportable reporter) {
	// No license confirmation is asked here, so a batch run goes on even when hasLicense stays
	// false; process01 then only logs a warning.
	processCheckLicense();
	String title = Util.getClassName();
	LandFrame parentFrame = appMediator.getLandFrame();
	// A new dialog receives the control file through its constructor, while an existing one gets
	// it through updateIni before initialize, so both paths hand the file to the dialog.
	if (tinTxtToTifElev0Dialog == null) {
		tinTxtToTifElev0Dialog =
		new TINTxtToTifElev0Dialog(menuName, title, iniFile, appMediator);
		tinTxtToTifElev0Dialog.initialize();
		tinTxtToTifElev0Dialog.pack();
		tinTxtToTifElev0Dialog.setLocationToCenter(parentFrame);
	}
	else {
		tinTxtToTifElev0Dialog.updateIni(true, iniFile); //書き込む
		tinTxtToTifElev0Dialog.initialize();
	}
}

  @Override
	public boolean process00(CheckInfo checkInfo, CheckInfo infoError,
			Rect3d rect) {
    // The outcome of process01 is not passed back; true is returned even when it stopped early on
    // a missing file.
    process01(checkInfo, infoError);
		return true;
	}

/**
 * TINからGeoTIFFファイルを作成
 * @param checkInfo
 * @param infoError
 */
  private void process01(CheckInfo checkInfo, CheckInfo infoError) {
		if (!hasLicense) { //ライセンスが設定されていない
			landReport.report(Reportable.WARNING,
					menuName + " - ライセンスが設定されていません");
		}
		// Both masks stay null when not selected or not readable, and process03 treats a null mask
		// as no limit on sampling.
		TriPointTile sampleTin = null, boxTin = null;
		String sSample = tinTxtToTifElev0Dialog.getOpenDxf();
  	if (sSample != null && sSample.length() > 0) { //選択されている
  		File fileSample = new File(sSample);
			DXFData dxfData =
					DXFReadUtil.readDxfFileWithoutDisplay(fileSample, appMediator);
  		if (dxfData != null) {
  			sampleTin = DXFDataUtil.createTriPointTile(
  					dxfData, "TIN作成", checkInfo);
  			if (sampleTin != null) {
        	landReport.report(Reportable.REPORT,
        			"範囲指定のポリゴンのDXF " + fileSample.getAbsolutePath());
  			}
  		}
  	}
		String sBox = tinTxtToTifElev0Dialog.getOpenShp(); //動的にポリゴン切りとり
		if (sBox != null && sBox.length() > 0) { //選択されている
			File fileBox = new File(sBox);
			SHPData shpData = SHPReadAction.readShpFile(fileBox, appMediator);
  		// Only polygon shapefiles become a mask; other shape types are ignored without a message.
  		if (shpData != null && shpData.isPolygon()) { //ポリゴンである
  			boxTin = SHPTinUtil.createPolygonTin(shpData, landReport);
  			if (boxTin != null) {
        	landReport.report(Reportable.REPORT,
        			"範囲指定のポリゴンのシェープファイル " + fileBox.getAbsolutePath());
  			}
  		}
  	}
		if (!tinTxtToTifElev0Dialog.isFileOrFolderFile()) { //フォルダの場合
  		HashSet<String> sheetNameHashSet = null;
			String sCsvSheet = tinTxtToTifElev0Dialog.getOpenCsvSheet();
	  	if (sCsvSheet != null && sCsvSheet.length() > 0) { //選択されている
	  		File fileCsvSheet = new File(sCsvSheet);
	  		// A sheet CSV that is named but missing aborts the whole run instead of converting
	  		// every file.
	  		if (!fileCsvSheet.exists()) {
	  			landReport.report(Reportable.WARNING, "処理する図郭を指定するファイル"
	  					+ "「" + fileCsvSheet.getAbsolutePath() + "」がありません");
	  			return;
	  		}
		  	sheetNameHashSet = CSVSheetUtil.createSheetNameHashMap(
		  			fileCsvSheet, landReport, true);
	  	}

			String sFolder = tinTxtToTifElev0Dialog.getOpenTxt(); //TINテキスト
			File outFolder = new File(sFolder);
			// A null list ends the run here; any message is left to listupTxtFiles.
			File[] files = TXTFileUtil.listupTxtFiles(outFolder, landReport);
			if (files == null) {
				return;
			}

			String sSaveTif = tinTxtToTifElev0Dialog.getSaveTif();
			File folderGeoTiff = null; //TINテキストをGeoTIFFに保存するフォルダ
			if (sSaveTif != null && sSaveTif.length() > 0) { //選択されている
				folderGeoTiff = new File(sSaveTif);
			}

			String sSaveKml = tinTxtToTifElev0Dialog.getSaveKml();
			File folderKml = null; //TINテキストをKMLに保存するフォルダ
			if (sSaveKml != null && sSaveKml.length() > 0) { //選択されている
				folderKml = new File(sSaveKml);
				if (!folderKml.exists()) {
					appMediator.showWarningDialog("フォルダ["
							+ folderKml.getAbsolutePath() + "]がありません");
					return;
				}
			}
			String fileNamePostFix = tinTxtToTifElev0Dialog.getSavePostfix();

	  	// measureCountCurrent is zero-based while measureString0 shows a one-based position, e.g.
	  	// the third of ten files shows "3 / 10 A03.txt".
	  	measureCountAll = files.length;
	  	for (int i = 0; i < files.length; i++) {
	  		measureCountCurrent = i;
	  		measureString0 = (i + 1) + " / " + files.length + " "
	  				+ files[i].getName();
	  		if (!StringUtil.isSameExtension(files[i].getName(), "txt")) {
	  			continue;
	  		}
				String fileBodyName = StringUtil.getBodyName(files[i].getName());
				// Files are matched by body name without extension, so A03.txt is processed only
				// when the CSV lists A03.
				if (sheetNameHashSet != null) { //図郭を指定するファイルがある
					if (!sheetNameHashSet.contains(fileBodyName)) { //指定されていない
		  			landReport.report(Reportable.REPORT,
		  					"図郭を指定するCSVで指定されていません " + files[i].getName());
	  				continue;
	  			}
				}

	  		File fileGeoTiff = null;
				if (folderGeoTiff != null) {
					// Output names are the body name plus the dialog postfix; A03 with postfix _e
					// becomes A03_e.tif, and the KML name follows the same rule.
					String fn = fileBodyName + fileNamePostFix + ".tif";
					fileGeoTiff = new File(folderGeoTiff, fn);
				}
				File fileKml = null;
	  		if (folderKml != null) {
					String fn = fileBodyName + fileNamePostFix + ".kml";
	  			fileKml = new File(folderKml, fn);
	  		}
	  		process02(files[i], sampleTin, boxTin, fileGeoTiff, fileKml,
	  				infoError);
				// Cancellation is checked only between files, so the file being sampled always
				// finishes first.
				if (measureCanceled) {
					break;
				}
	  	}
		}
		else { //単独のTINテキストファイル
			File fileTxt = new File(tinTxtToTifElev0Dialog.getOpenTxt());
			if (!fileTxt.exists()) {
				appMediator.showWarningDialog(fileTxt.getAbsolutePath()
					+ "がありません");
				return;
			}
			String sSaveTif = tinTxtToTifElev0Dialog.getSaveTif();
			File fileGeoTiff = null;
			if (sSaveTif != null && sSaveTif.length() > 0) { //選択されている
				fileGeoTiff = new File(sSaveTif);
			}
			File fileKml = null;
			String sKml = tinTxtToTifElev0Dialog.getSaveKml();
			if (sKml != null && sKml.length() > 0) { //選択されている
				// A path without a kml or kmz extension gets .kml appended, so out becomes
				// out.kml, while out.kmz is kept as given.
				if (!StringUtil.isSameExtension(sKml, "kml")
						&& !StringUtil.isSameExtension(sKml, "kmz")) {
					sKml = sKml + ".kml"; //なにもなし→kml
				}
				fileKml = new File(sKml);
			}
			process02(fileTxt, sampleTin, boxTin, fileGeoTiff, fileKml,
					infoError);
		}
  	if (measureCanceled) {
			landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
 		}
	}

/**
 * @param fileTxt
 * @param sampleTin
 * @param boxTin
 * @param fileGeoTiff
 * @param fileKml
 * @param checkInfo
 */
	private void process02(File fileTxt,
			TriPointTile sampleTin, TriPointTile boxTin,
			File fileGeoTiff, File fileKml, CheckInfo checkInfo) {
		// A null tile means the text held no triangles, and the file is skipped without further
		// output.
		TriPointTile tinTile = TINTxtReader.createTriPointTile(
				fileTxt, landReport);
  	if (tinTile == null) return; //三角を持っていない

  	int count = process03(fileTxt, tinTile, sampleTin, boxTin,
  			fileGeoTiff, fileKml, checkInfo);
  	// The report view is scrolled only when process03 returned a positive count.
  	if (count > 0) { //標高点が見つかった
    	appMediator.showReportLastRow(); //レポートの最終行を表示
  	}
	}

/**
 * TINから標高点を取り出し、TIFFとKMLに保存
 */
	private int process03(File fileTxt, TriPointTile tinTile,
			TriPointTile sampleTin, TriPointTile boxTin, //マスク範囲はサンプリングTINとBoxTINの共通部分
			File fileGeoTiff, File fileKml, CheckInfo checkInfo) {
		double pitch = tinTxtToTifElev0Dialog.getSamplingPitch();
		Rect3d rect3d = tinTile.getRect3d(); //xyの範囲

		// The TIN's xy extent, rounded to the pitch by expandRound as its comment says, bounds the
		// sampling grid.
		Rect2d rect = new Rect2d(rect3d.minX, rect3d.minY, //xy
				rect3d.maxX, rect3d.maxY);
		rect.expandRound(pitch, pitch); //ピッチで丸めた範囲にする
		// When sampling is not based at zero, the grid is widened by half a pitch on each side;
		// with pitch 1 and a rounded range of 0..10, x runs -0.5, 0.5 ... 10.5, giving 12 columns
		// instead of the 11 from 0 to 10.
		if (!tinTxtToTifElev0Dialog.isSamplingBaze0()) {
			double d = pitch / 2.;
			rect.minX -= d; //ピッチの中心とする
			rect.minY -= d;
			rect.maxX += d;
			rect.maxY += d;
		}

  	ArrayList<Point3d> arrayListPoint3d = null;
		if (fileGeoTiff != null || fileKml != null) {
			// Points are collected only when a TIFF or KML is requested. The large initial capacity
			// avoids repeated regrowth on big grids.
			arrayListPoint3d = new ArrayList<Point3d>(3000000);
		}

  	Point3d point3d = new Point3d();
  	int countPoint = 0;
		int countY = 0;
		while (true) {
			// Each coordinate is the start plus pitch times the index, not a running sum, so
			// rounding error does not build up along long rows; rows go from maxY downward and
			// stop once y drops below minY.
			double y = rect.maxY - pitch * countY; //上端を大きな値に
			if (y < rect.minY) {
				break;
			}

			int countX = 0;
			while (true) {
				double x = rect.minX + pitch * countX; //左端:小さな値
				if (x > rect.maxX) {
					break;
				}

				//サンプリング点が関係ない場合には補間しない
				boolean onX;
				// A grid node is kept only if it lies in the sample TIN, when one is given, and
				// also in the box TIN, when one is given, that is, in their common area.
				if (sampleTin == null) {
					onX = true;
				}
				else {
					onX = sampleTin.isInTriangle(x, y); //サンプリングTINに含まれている
				}
				if (onX && boxTin != null) { //マスク範囲が指定されている
					onX = boxTin.isInTriangle(x, y); //マスク範囲内である
				}

				if (onX) {
					//標高目標
					point3d.x = x;
					point3d.y = y;
					// getElevationOnTin returns whether an elevation was found at the node; nodes
					// outside every triangle add nothing.
					boolean onZ = tinTile.getElevationOnTin(point3d);
					if (onZ) {
						if (arrayListPoint3d != null) {
							// A new Point3d is stored because point3d is reused for every node and
							// would otherwise be overwritten.
							arrayListPoint3d.add(
									new Point3d(point3d.x, point3d.y, point3d.z));
						}
						countPoint++;
					} //標高が見つかった
				} //xyを含んでいる
				countX++;
			} //X方向ループ
			countY++;
		} //Y方向ループ

		// Returning 0 here also skips the check entry, so the caller does not scroll the report.
		if (arrayListPoint3d == null || arrayListPoint3d.isEmpty()) {
			Chk.wrt("TINTxtToTifElev0Action::process03 arrayListPoint3d is empty");
			return 0;
		}

	  int coordSystemNumber = tinTxtToTifElev0Dialog.getCoordSystemNumber();
  	// mapRectM is grown to cover the stored points, which are grid nodes, so its edges lie on
  	// pixel centres as its comment notes.
  	Point3d[] slopePoint3dArray =
  			Point3dUtil.systemArraycopy(arrayListPoint3d);
  	Rect2d mapRectM = new Rect2d(); //TIFFの範囲, 画素の中心
  	mapRectM.expand(slopePoint3dArray);

  	if (fileGeoTiff != null) {
	  	if (!arrayListPoint3d.isEmpty()) {
				Dimension size = new Dimension(
						((int)((mapRectM.maxX - mapRectM.minX) / pitch + 0.001)) + 1,
						((int)((mapRectM.maxY - mapRectM.minY) / pitch + 0.001)) + 1);
  			TIFElevSaveUtil.saveTifElev(
  					coordSystemNumber, pitch, pitch, slopePoint3dArray,
  					-3.4028230607370965E38,
  					fileGeoTiff, null, hasLicense, landReport);
	  	}
  	}

  	// Only mapRectM and the coordinate system number go to the KML writer; the elevation points
  	// themselves are not passed.
  	if (fileKml != null) { //KMLファイルを保存
  		String nodeName = StringUtil.getBodyName(fileTxt.getName());
    	KMLSaveUtil.saveKmlFile(nodeName, mapRectM, coordSystemNumber,
    			fileKml, landReport); //KML保存
  	}

  	if (countPoint > 0) { //標高が1つでもある
			// consecutiveConfirm runs on across files, so each TIN with points adds one numbered
			// entry whose outline is its bounding box and whose mark is the box centre.
			consecutiveConfirm++; //チェックパス番号
    	Polyline3d contourPline = rect3d.createPolyline3dBox1();
    	Point3d point3dMark = new Point3d(
    			(rect3d.minX + rect3d.maxX) / 2.,
    			(rect3d.minY + rect3d.maxY) / 2.,
    			(rect3d.minZ + rect3d.maxZ) / 2.);
    	checkInfo.addInfo(consecutiveConfirm,
    			StringUtil.getBodyName(fileTxt.getName()) + " 点数=" + countPoint,
    			contourPline, point3dMark, //テーブルに表示するための仮登録
    			contourPline);
  	}
    return countPoint;
	} //process03

}
