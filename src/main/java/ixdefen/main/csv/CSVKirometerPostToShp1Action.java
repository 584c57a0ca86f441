/*
 * Converts kilometre-post CSV data into point shapefiles and KML/KMZ files. A dialog collects a
 * route CSV of kilometre posts, a point CSV, a coordinate system number and output targets, either
 * as single files or as whole folders. For each point row, the kilometre and metre columns are
 * turned into a distance along the route polyline, which gives plane coordinates and then
 * longitude/latitude. Located points are grouped by the up/down code column, and one output file
 * is written per code for each requested output. The dialog is a field shared by every step, so
 * processDialog must run and succeed before process00.
 */
package ixdefen.main.csv;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVFileUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;

/**
 * 「キロポストのCSVから変換 (Kirometer Post CSV To Shape File)」メニュー
 */
public class CSVKirometerPostToShp1Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME =
		"\u30AD\u30ED\u30DD\u30B9\u30C8\u306ECSV\u304B\u3089\u5909\u63DB(点)"; // キロポストのCSVから変換(点)

	/**
	 * Used both as the single DBF field name and as the key when each record's attribute is set,
	 * so the two uses must stay the same string.
	 */
	private static final String FIELD_NAME_REFERENCE_NUMBER =
		"\u6574\u7406\u756a\u53f7"; // 整理番号

	/**
	 * ダイアログ
	 */
	private CSVKirometerPostToShp1Dialog csvKirometerPostToShp1Dialog;

	/**
	 * コンストラクタ
	 */
	public CSVKirometerPostToShp1Action(boolean hasLicense, AppMediator appMediator){
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * 書式ダイアログ
	 */
	@Override
	public boolean processDialog(){

		// When this option check returns true, the licence flag is forced on, so the confirmation
		// below is skipped and all outputs are written in full.
		if(OptOpt.option_tgt_co_jp_20170501()){
			hasLicense = true;
		}

		if(!hasLicense){
			// Without a licence, the user must accept a reduced save or the whole action is
			// cancelled by returning false.
			if(!appMediator.showConfirmDialog(MENU_NAME,
				"\u30E9\u30A4\u30BB\u30F3\u30B9\u304C\u8A2D\u5B9A\u3055\u308C\u3066\u3044\u306A\u3044\u306E\u3067\u3001" +
				"\u4E00\u90E8\u306E\u30C7\u30FC\u30BF\u3057\u304B\u4FDD\u5B58\u3057\u307E\u305B\u3093" // ライセンスが設定されていないので、一部のデータしか保存しません
			)
			){
				return false;
			}
		}

		// ダイアログ
		LandFrame landFrame = appMediator.getLandFrame();
		// Built, packed and centred only once; on later runs the existing dialog is reinitialised,
		// so it keeps its position.
		if(csvKirometerPostToShp1Dialog == null){
			csvKirometerPostToShp1Dialog = new CSVKirometerPostToShp1Dialog(MENU_NAME, appMediator);
			csvKirometerPostToShp1Dialog.initialize();
			csvKirometerPostToShp1Dialog.pack();
			csvKirometerPostToShp1Dialog.setLocationToCenter(landFrame);
		}else{
			csvKirometerPostToShp1Dialog.initialize();
		}
		csvKirometerPostToShp1Dialog.setVisible(true);
		// The return value tells the caller whether to go on to process00; a cancelled dialog
		// stops the action here.
		if(!csvKirometerPostToShp1Dialog.isOK()) return false;
		return true;
	}

	/**
	 * 処理
	 */
	@Override
	public boolean process00(
		CheckInfo checkInfo0,
		CheckInfo checkInfo1,
		Rect3d rect3d
	){
		// The result of the work is reported through landReport, not the return value, so this
		// method always returns true, even when an input check inside fails.
		this.process01(checkInfo0, checkInfo1, rect3d);
		return true;
	}

	/**
	 * 計算
	 */
	private void process01(
		CheckInfo checkInfo0ViewBL,
		CheckInfo checkInfo1ViewXY,
		Rect3d rect3dBL
	){
		this.process02(checkInfo0ViewBL, checkInfo1ViewXY, rect3dBL);

		// Running the collector before updating the status lets the memory display show what the
		// conversion released.
		System.gc();
		appMediator.updateMemoryStatus();
	}

	/**
	 * 計算
	 */
	public void process02(
		CheckInfo checkInfo0ViewBL,
		CheckInfo checkInfo1ViewXY,
		Rect3d rect3dBL
	){

		// Folder mode pairs files by name. Each CSV in the post folder is matched with the point
		// CSV of the same file name in the point folder, and each pair is converted in turn.
		if(!csvKirometerPostToShp1Dialog.isFileOrFolderFile()){
			//----------------------------------------------------------------------
			// フォルダ
			//----------------------------------------------------------------------
			String inCsvPost = csvKirometerPostToShp1Dialog.getOpenCsvPost();
			if(inCsvPost == null || inCsvPost.length() == 0){
				appMediator.showWarningDialog(
					"\u30AD\u30ED\u6A19\u306E\u5165\u529B\u30D5\u30A9\u30EB\u30C0\u304C\u6307\u5B9A\u3055\u308C\u3066\u3044\u307E\u305B\u3093" // キロ標の入力フォルダが指定されていません
				);
				return;
			}
			File dirPost = new File(inCsvPost);
			if(!dirPost.exists()){
				appMediator.showWarningDialog(
					"\u30D5\u30A9\u30EB\u30C0[" + inCsvPost + "]\u304C\u3042\u308A\u307E\u305B\u3093" // フォルダ[   ]がありません
				);
				return;
			}
			if(!dirPost.isDirectory()){
				appMediator.showWarningDialog(
					"\u30D5\u30A9\u30EB\u30C0[" + inCsvPost + "]\u306F\u30D5\u30A9\u30EB\u30C0\u3067\u306F\u3042\u308A\u307E\u305B\u3093" // フォルダ[   ]はフォルダではありません
				);
				return;
			}

			// Only the post folder is listed. The point folder's contents are never checked here,
			// so a missing partner file only shows up later, when reading it in process10 yields
			// null.
			File [] posts = CSVFileUtil.listupCsvFiles(dirPost, landReport);
			if(posts == null) return;

			String inCsvPoint = csvKirometerPostToShp1Dialog.getOpenCsvPoint();
			if(inCsvPoint == null || inCsvPoint.length() == 0){
				appMediator.showWarningDialog(
					"\u8857\u706F\u3001\u6A19\u8B58\u306A\u3069\u306E\u5165\u529B\u30D5\u30A9\u30EB\u30C0\u304C\u6307\u5B9A\u3055\u308C\u3066\u3044\u307E\u305B\u3093" // 街灯、標識などの入力フォルダが指定されていません
				);
				return;
			}
			File dirPoint = new File(inCsvPoint);
			if(!dirPoint.exists()){
				appMediator.showWarningDialog(
					"\u30D5\u30A9\u30EB\u30C0[" + inCsvPoint + "]\u304C\u3042\u308A\u307E\u305B\u3093" // フォルダ[   ]がありません
				);
				return;
			}
			if(!dirPoint.isDirectory()){
				appMediator.showWarningDialog(
					"\u30D5\u30A9\u30EB\u30C0[" + inCsvPoint + "]\u306F\u30D5\u30A9\u30EB\u30C0\u3067\u306F\u3042\u308A\u307E\u305B\u3093" // フォルダ[   ]はフォルダではありません
				);
				return;
			}

			// Each output is optional. An empty path leaves its File null, and that output is
			// skipped for every pair; a path that is given must already exist as a folder.
			File sshpXyDir = null;
			File sshpBlDir = null;
			String saveShpXy = csvKirometerPostToShp1Dialog.getSaveShpXy();
			String saveShpBl = csvKirometerPostToShp1Dialog.getSaveShpBl();
			if(saveShpXy != null && saveShpXy.length() > 0){
				sshpXyDir = new File(saveShpXy);
				if(!sshpXyDir.exists()){
					landReport.report(Reportable.WARNING,
						"\u30B7\u30A7\u30FC\u30D7\u30D5\u30A1\u30A4\u30EB\u4FDD\u5B58\u30D5\u30A9\u30EB\u30C0" + // シェープファイル保存フォルダ
						sshpXyDir.getAbsolutePath() +
						"\u304C\u3042\u308A\u307E\u305B\u3093" // がありません
					);
					return;
				}
			}
			if(saveShpBl != null && saveShpBl.length() > 0){
				sshpBlDir = new File(saveShpBl);
				if(!sshpBlDir.exists()){
					landReport.report(Reportable.WARNING,
						"\u30B7\u30A7\u30FC\u30D7\u30D5\u30A1\u30A4\u30EB\u4FDD\u5B58\u30D5\u30A9\u30EB\u30C0" + // シェープファイル保存フォルダ
						sshpBlDir.getAbsolutePath() +
						"\u304C\u3042\u308A\u307E\u305B\u3093" // がありません
					);
					return;
				}
			}

			File kmlDir = null;
			String saveKml = csvKirometerPostToShp1Dialog.getSaveKml();
			if(saveKml != null && saveKml.length() > 0){
				kmlDir = new File(saveKml);
				if(!kmlDir.exists()){
					landReport.report(Reportable.WARNING,
						"KML\u30FBKMZ\u30D5\u30A1\u30A4\u30EB\u4FDD\u5B58\u30D5\u30A9\u30EB\u30C0" + // KML・KMZファイル保存フォルダ
						kmlDir.getAbsolutePath() +
						"\u304C\u3042\u308A\u307E\u305B\u3093" // がありません
					);
					return;
				}
			}

			for(int ii=0; ii<posts.length; ii++){

				// The output name comes from the post file's body name, so "A.csv" gives "A.shp"
				// and "A.kmz". processSave* later adds an "_" and the up/down code to each name.
				String name = StringUtil.getBodyName(posts[ii].getName());
				File file = new File(dirPoint, posts[ii].getName());

				File outXy1 = null;
				File outBl1 = null;
				if(sshpXyDir != null) outXy1 = new File(sshpXyDir, name + ".shp");
				if(sshpBlDir != null) outBl1 = new File(sshpBlDir, name + ".shp");
				File outKm1 = null;
				if(kmlDir != null)    outKm1 = new File(kmlDir   , name + ".kmz");

				this.process03(posts[ii], file, outXy1, outBl1, outKm1,
					checkInfo1ViewXY, rect3dBL);

				// Memory is released after each pair, so large folders do not build up memory
				// across files.
				System.gc();
				appMediator.updateMemoryStatus();
			}
			return;
		}

		//----------------------------------------------------------------------
		// ファイル
		//----------------------------------------------------------------------
		String inCsvPost = csvKirometerPostToShp1Dialog.getOpenCsvPost();
		if(inCsvPost == null || inCsvPost.length() == 0){
			appMediator.showWarningDialog(
				"\u5165\u529B\u30D5\u30A1\u30A4\u30EB\u304C\u6307\u5B9A\u3055\u308C\u3066\u3044\u307E\u305B\u3093" // 入力ファイルが指定されていません
			);
			return;
		}
		File csvPost = new File(inCsvPost);
		if(!csvPost.exists()){
			appMediator.showWarningDialog(
				"\u30D5\u30A1\u30A4\u30EB[" + inCsvPost + "]\u304C\u3042\u308A\u307E\u305B\u3093" // ファイル[   ]がありません
			);
			return;
		}
		if(!csvPost.isFile()){
			appMediator.showWarningDialog(
				"\u30D5\u30A1\u30A4\u30EB[" + inCsvPost + "]\u306F\u30D5\u30A1\u30A4\u30EB\u3067\u306F\u3042\u308A\u307E\u305B\u3093" // ファイル[   ]はファイルではありません
			);
			return;
		}

		landReport.report(Reportable.REPORT,
			"\u5165\u529B\u30D5\u30A1\u30A4\u30EB" + " " + csvPost.getAbsolutePath() // 入力ファイル
		);

		String inCsvPoint = csvKirometerPostToShp1Dialog.getOpenCsvPoint();
		if(inCsvPoint == null || inCsvPoint.length() == 0){
			appMediator.showWarningDialog(
				"\u5165\u529B\u30D5\u30A1\u30A4\u30EB\u304C\u6307\u5B9A\u3055\u308C\u3066\u3044\u307E\u305B\u3093" // 入力ファイルが指定されていません
			);
			return;
		}
		File csvPoint = new File(inCsvPoint);
		if(!csvPoint.exists()){
			appMediator.showWarningDialog(
				"\u30D5\u30A1\u30A4\u30EB[" + inCsvPoint + "]\u304C\u3042\u308A\u307E\u305B\u3093" // ファイル[   ]がありません
			);
			return;
		}
		if(!csvPoint.isFile()){
			appMediator.showWarningDialog(
				"\u30D5\u30A1\u30A4\u30EB[" + inCsvPoint + "]\u306F\u30D5\u30A1\u30A4\u30EB\u3067\u306F\u3042\u308A\u307E\u305B\u3093" // ファイル[   ]はファイルではありません
			);
			return;
		}

		landReport.report(Reportable.REPORT,
			"\u5165\u529B\u30D5\u30A1\u30A4\u30EB" + " " + csvPoint.getAbsolutePath() // 入力ファイル
		);

		File shpFileXY = null;
		File shpFileBL = null;
		String saveShpXy = csvKirometerPostToShp1Dialog.getSaveShpXy();
		String saveShpBl = csvKirometerPostToShp1Dialog.getSaveShpBl();
		if(saveShpXy != null && saveShpXy.length() > 0){
			// For example, "out" becomes "out.shp", while "out.SHP" is kept as it is, provided
			// isSameExtension ignores case.
			if(!StringUtil.isSameExtension(saveShpXy, "shp")){
				saveShpXy += ".shp";
			}
			shpFileXY = new File(saveShpXy);
			landReport.report(Reportable.REPORT,
				"\u51FA\u529B\u30D5\u30A1\u30A4\u30EB" + " " + shpFileXY.getAbsolutePath() // 出力ファイル
			);
		}
		if(saveShpBl != null && saveShpBl.length() > 0){
			if(!StringUtil.isSameExtension(saveShpBl, "shp")){
				saveShpBl += ".shp";
			}
			shpFileBL = new File(saveShpBl);
			landReport.report(Reportable.REPORT,
				"\u51FA\u529B\u30D5\u30A1\u30A4\u30EB" + " " + shpFileBL.getAbsolutePath() // 出力ファイル
			);
		}

		File kmlFile = null;
		String saveKml = csvKirometerPostToShp1Dialog.getSaveKml();
		if(saveKml != null && saveKml.length() > 0){
			// A name already ending in kml or kmz keeps its extension; any other name gets ".kml",
			// so "route" becomes "route.kml".
			if(
				!StringUtil.isSameExtension(saveKml, "kml") &&
				!StringUtil.isSameExtension(saveKml, "kmz")
			){
				saveKml += ".kml";
			}
			kmlFile = new File(saveKml);
			landReport.report(Reportable.REPORT,
				"\u51FA\u529B\u30D5\u30A1\u30A4\u30EB" + " " + kmlFile.getAbsolutePath() // 出力ファイル
			);
		}

		this.process03(csvPost, csvPoint, shpFileXY, shpFileBL, kmlFile, checkInfo1ViewXY, rect3dBL);
	}

	/**
	 * 変換計算
	 */
	private void process03(
		File csvPost,
		File csvPoint,
		File shpFileXY,
		File shpFileBL,
		File kmlFile,
		CheckInfo checkInfo1ViewXY,
		Rect3d rect3dBL
	){

		int coordSystemNumber = csvKirometerPostToShp1Dialog.getCoordSystemNumber();

		//----------------------------------------------------------------------
		// キロ標
		//----------------------------------------------------------------------
		CSVKirometerPostToShpKirometerPost [] kirometerPost =
			CSVKirometerPostToShpKirometerPostUtil.readCsvFile(csvPost,
				coordSystemNumber, landReport);
		// A null result means the route CSV could not be used. No point file is read and no output
		// is written.
		if(kirometerPost == null) return;

		//----------------------------------------------------------------------
		// 点
		//----------------------------------------------------------------------
		DataSet [] dataSet = process10(csvPoint);
		if(dataSet == null) return;

		//----------------------------------------------------------------------
		// 座標計算
		//----------------------------------------------------------------------
		for(int ii=0; ii<dataSet.length; ii++){

			// A one-element array used as an out-parameter; the post index it receives is not read
			// afterwards.
			int [] indexAfter = new int[1];
			Point2d par02 = CSVKirometerPostToShpKirometerPostUtil.getPointOnPolyline(
				dataSet[ii].distance, kirometerPost, indexAfter);
			// A distance beyond the route, or one that cannot otherwise be placed on it, returns
			// null. That row keeps null coordinates and is later left out of every output.
			if(par02 != null){
				dataSet[ii].point2dXy = par02;
				// calcBL leaves its result in the static fields radianL and radianB, so they must
				// be read right after a true return, before any other BL2XY call. The point stores
				// longitude as x and latitude as y, in degrees.
				if(BL2XY.calcBL(par02.x, par02.y, coordSystemNumber)){
					Point2d par03 = new Point2d(
						Math.toDegrees(BL2XY.radianL),
						Math.toDegrees(BL2XY.radianB)
					);
					dataSet[ii].point2dBl = par03;
				}else{
					// In this case point2dXy is set but point2dBl stays null.
					ErrorLog.println("CSVKirometerPostToShp1Action::process03 cannot get bl ii=" + ii);
				}
			}else{
				String msg = csvPoint.getName();
				msg += " " + "\u884C"  + "=" + dataSet[ii].rowNumber; // 行
				// The distance is shown in km with three decimals, so 12345.0 m is shown as
				// 12.345km.
				msg += " " + "\u30AD\u30ED\u6A19"  + "=" + Fmt.fmt(dataSet[ii].getDistance() / 1000.0, 3) + "km"; // キロ標
				msg += " " + "\u30AD\u30ED\u6A19\u304B\u3089\u5EA7\u6A19\u304C\u7279\u5B9A\u3067\u304D\u307E\u305B\u3093"; // キロ標から座標が特定できません
				landReport.report(Reportable.WARNING, msg);
			}
		}

		process20(dataSet, shpFileXY, shpFileBL, kmlFile);
	}

	/**
	 * 点ファイル
	 */
	private DataSet[] process10(
		File file
	){
		// The coordinate system number is passed into each DataSet, but the DataSet constructor
		// shown does not use it.
		int coordSystemNumber = csvKirometerPostToShp1Dialog.getCoordSystemNumber();

		//----------------------------------------------------------------------
		// ファイル
		//----------------------------------------------------------------------
		CSVData csvData = CSVData.readCsvFile(file, landReport);
		if(csvData == null){
			landReport.report(Reportable.WARNING,
				file.getAbsolutePath() + " " + "\u30EA\u30FC\u30C9\u3067\u304D\u307E\u305B\u3093" // リードできません
			);
			return null;
		}
		int countRow = csvData.getRowCount();
		Chk.wrt("CSVKirometerPostToShp1Action::process10 countRow = " + countRow);

		//----------------------------------------------------------------------
		// CSVレコード
		//----------------------------------------------------------------------
		ArrayList arrayList = new ArrayList(countRow);
		for(int rr=1; rr<countRow; rr++){
			String[] record = csvData.getString(rr);
			if(record == null || record.length == 0) continue;

			// Column 18 (the metre part) is the highest column the constructor reads, so any row
			// with fewer than 19 columns is skipped with a warning instead of causing an index
			// error.
			if(record.length < 19){
				landReport.report(Reportable.WARNING,
					file.getAbsolutePath() + " " + (rr+1) + "\u884C" + "\u304C" + "19\u5217\u672A\u6E80\u3067\u3059" // 行が19列未満です
				);
				continue;
			}

			DataSet dataSet = new DataSet(rr+1, record, coordSystemNumber);
			arrayList.add(dataSet);
		}
		if(arrayList.isEmpty()){
			landReport.report(Reportable.WARNING,
				file.getAbsolutePath() + " " + "\u6709\u52B9\u306A\u884C\u304C\u3042\u308A\u307E\u305B\u3093" // 有効な行がありません
			);
			return null;
		}
		Object [] object = arrayList.toArray();
		final DataSet [] dataSet = new DataSet[object.length];
		System.arraycopy(object, 0, dataSet, 0, object.length);
		// Sorts by distance from the start of the route. Arrays.sort on objects is stable, so rows
		// with the same distance keep their order from the file.
		Arrays.sort(dataSet);
		landReport.reportOpen(file,
			"\u30DD\u30A4\u30F3\u30C8\u306E\u6570" + "=" + Fmt.insertComma(dataSet.length) // ポイントの数
		);

		//----------------------------------------------------------------------
		// 返す
		//----------------------------------------------------------------------
		return dataSet;
	}

	/**
	 * 出力
	 */
	private void process20(
		DataSet [] dataSet,
		File shpFileXY,
		File shpFileBL,
		File kmlFile
	){
		// Collects each distinct non-empty up/down code among the rows that were placed on the
		// route. Rows with no code, including rows with 28 or fewer columns, take part in no
		// output.
		HashSet hashSet = new HashSet();
		for(int ii=0; ii<dataSet.length; ii++){
			if(dataSet[ii].point2dXy == null) continue;
			String upDownCode = dataSet[ii].getUpDownCode();
			if(upDownCode == null || upDownCode.length() == 0) continue;
			if(hashSet.contains(upDownCode)) continue;

			hashSet.add(upDownCode);
		}
		if(hashSet.isEmpty()){
			landReport.report(Reportable.WARNING,
				"\u300C\u4E0A\u308A\u4E0B\u308A\u533A\u5206\uFF23\u300D\u306E\u8A2D\u5B9A\u304C\u3042\u308A\u307E\u305B\u3093" // 「上り下り区分Ｃ」の設定がありません
			);
			return;
		}
		Object [] object = hashSet.toArray();
		String [] upDownCode = new String[object.length];
		System.arraycopy(object, 0, upDownCode, 0, object.length);
		// The codes are sorted so that the report and the order in which files are written do not
		// depend on HashSet iteration order.
		Arrays.sort(upDownCode);
		for(int ii=0; ii<upDownCode.length; ii++){
			landReport.report(Reportable.REPORT,
				"\u4E0A\u308A\u4E0B\u308A\u533A\u5206\uFF23" + " " + "=" + " " + upDownCode[ii] // 上り下り区分Ｃ
			);
		}

		//----------------------------------------------------------------------
		// 平面直角座標による出力
		//----------------------------------------------------------------------
		if(shpFileXY != null){
			// Each code gets its own file, so codes "1" and "2" with "out.shp" give "out_1.shp"
			// and "out_2.shp" in the same folder.
			for(int ii=0; ii<upDownCode.length; ii++){
				this.processSaveShpPoint(true, dataSet, upDownCode[ii], shpFileXY);
			}
		}

		//----------------------------------------------------------------------
		// 緯度・経度による出力
		//----------------------------------------------------------------------
		if(shpFileBL != null){
			for(int ii=0; ii<upDownCode.length; ii++){
				this.processSaveShpPoint(false, dataSet, upDownCode[ii], shpFileBL);
			}
		}

		//----------------------------------------------------------------------
		// KML
		//----------------------------------------------------------------------
		for(int ii=0; ii<upDownCode.length; ii++){
			this.processSaveKml(dataSet, upDownCode[ii], kmlFile);
		}
	}

	/**
	 * 点シェープファイル保存
	 */
	private void processSaveShpPoint(
		boolean useXY,
		DataSet [] dataSet,
		String upDownCode,
		File shpFile
	){
		if(shpFile == null) return;
		DataSet [] dataSet1 = processSelectDataSet(dataSet, upDownCode);
		if(dataSet1 == null) return;

		// The code is added to the body name, and the file is placed next to the given path,
		// whatever the name of the folder.
		String name = StringUtil.getBodyName(shpFile.getName()) + "_" + upDownCode + ".shp";
		File file1 = new File(shpFile.getParentFile(), name);
		
		//----------------------------------------------------------------------
		// 項目の整理
		//----------------------------------------------------------------------
		String [] fieldName = new String[1];
		char [] fieldType = new char[1];
		int [] fieldLength = new int[1];
		int [] fieldDecimalLength = new int[1];
		int [] kxxByteOffset = null;
		int [] additionalData = null;

		int xx = 0;
		fieldName[xx] = FIELD_NAME_REFERENCE_NUMBER;
		fieldType[xx] = 'C';
		// The field width is taken from all rows, not just those with this code, so files for
		// different codes share the same width.
		fieldLength[xx] = getByteCount(dataSet, 0);
		fieldDecimalLength[xx] = 0;

		//----------------------------------------------------------------------
		// データ
		//----------------------------------------------------------------------
		final SHPData shpData = new SHPData(
			1, // 点
			name,
			file1.getAbsolutePath(),
			fieldName,
			fieldType,
			fieldLength,
			fieldDecimalLength,
			kxxByteOffset,
			additionalData,
			landReport
		);
		shpData.setEditable();

		for(int ii=0; ii<dataSet1.length; ii++){
			SHPRecord shpRecord = shpData.createNewRecord();

			// Column 0 of the source row becomes the attribute value.
			shpRecord.setAttributeString(FIELD_NAME_REFERENCE_NUMBER, dataSet1[ii].getString1A());

			double x,y;
			if(useXY){
				x = dataSet1[ii].point2dXy.x;
				y = dataSet1[ii].point2dXy.y;
			}else{
				x = dataSet1[ii].point2dBl.x;
				y = dataSet1[ii].point2dBl.y;
			}
			shpRecord.addElement(new SHPPoint(
				x, y, -999.0, false, false, shpRecord));

			shpData.addRecord(shpRecord);
		}

		//----------------------------------------------------------------------
		// 保存する
		//----------------------------------------------------------------------
		String msg = "\u30EC\u30B3\u30FC\u30C9\u6570" + "=" + Fmt.insertComma(dataSet1.length); // レコード数
		// The last argument is true when there is no licence, which is when the reduced save
		// agreed to in processDialog applies.
		SHPWriteUtil.writeShpFile(shpData, file1, landReport, msg, !hasLicense);
	}

	/**
	 * KML保存
	 */
	private void processSaveKml(
		DataSet [] dataSet,
		String upDownCode,
		File kmlFile
	){
		if(kmlFile == null) return;
		DataSet [] dataSet1 = processSelectDataSet(dataSet, upDownCode);
		if(dataSet1 == null) return;

		// The original extension is kept, so "out.kmz" with code "2" gives "out_2.kmz".
		String name = StringUtil.getBodyName(kmlFile.getName()) + "_" + upDownCode;
		String extension = StringUtil.getExtension(kmlFile.getName());
		File file1 = new File(kmlFile.getParentFile(), name + "." + extension);

		String [] name2 = new String[dataSet1.length];
		Point2d [] point2d = new Point2d[dataSet1.length];

		for(int ii=0; ii<dataSet1.length; ii++){			
			name2[ii] = dataSet1[ii].getString1A();
			// Plane coordinates are sent, along with the coordinate system number passed below;
			// the copy means changes made while saving do not touch the DataSet.
			point2d[ii] = (Point2d)dataSet1[ii].point2dXy.clone();
		}

		KMLSaveUtil.saveKmlFile(
			name2, point2d, csvKirometerPostToShp1Dialog.getCoordSystemNumber(), file1, landReport, hasLicense);
	}

	private DataSet[] processSelectDataSet(
		DataSet [] dataSet,
		String upDownCode
	) {
		//----------------------------------------------------------------------
		// 選択
		//----------------------------------------------------------------------
		ArrayList arrayList = new ArrayList(dataSet.length);
		// Rows are kept only if they were placed on the route and their code matches exactly. The
		// input is sorted, so the result stays in distance order.
		for(int ii=0; ii<dataSet.length; ii++){
			if(dataSet[ii].point2dXy == null) continue;
			String upDownCode1 = dataSet[ii].getUpDownCode();
			if(upDownCode1 == null || upDownCode1.length() <= 0) continue;
			if(upDownCode1.compareTo(upDownCode) != 0) continue;

			arrayList.add(dataSet[ii]);
		}
		if(arrayList.isEmpty()){
			ErrorLog.println("CSVKirometerPostToShp1Action::processSelectDataSet "
				+ "empty arrayList for upDownCode=[" + upDownCode + "]");
			// Callers treat null as "nothing to write" and skip that file.
			return null;
		}

		//----------------------------------------------------------------------
		// 配列にする
		//----------------------------------------------------------------------
		Object [] object = arrayList.toArray();
		final DataSet [] dataSet1 = new DataSet[object.length];
		System.arraycopy(object, 0, dataSet1, 0, object.length);
		return dataSet1;
	}

	/**
	 * 項目長さ
	 */
	private int getByteCount(
		DataSet [] dataSet,
		int index
	){
		int length = 0;
		for(int ii=0; ii<dataSet.length; ii++){
			String field = dataSet[ii].string[index];
			if(field == null || field.length() == 0) continue;
			// Counts bytes in the platform's default charset rather than characters, so multi-byte
			// text gets a field wide enough to hold it.
			byte[] abyte = field.getBytes();
			if(abyte.length > length) length = abyte.length;
		}
		if(length > 0) return length;
		// Returns at least 1, so a column that is empty in every row still gives a valid field
		// width.
		return 1;
	}

	/**
	 * レコード
	 */
	private class DataSet implements Comparable{

		int rowNumber;
		String [] string;
		double distance;

		Point2d point2dXy; // 平面直角座標
		Point2d point2dBl; // 緯度・経度

		/**
		 * コンストラクタ
		 */
		DataSet(int rowNumber, String [] string, int coordSystemNumber){
			this.rowNumber = rowNumber;
			// The columns array is kept as passed in; column 0 is the reference number and column
			// 27 is the up/down code.
			this.string = string;
			double par01 = StringUtil.parseDouble(string[17]);
			double par02 = StringUtil.parseDouble(string[18]);
			// Column 17 holds kilometres and column 18 holds metres, so "12" and "345" give 12 *
			// 1000 + 345 = 12345.0 metres.
			distance = par01 * 1000.0 + par02;
			Chk.wrt("CSVKirometerPostToShp1Action::DataSet::DataSet distance = " + distance);
		}

		/**
		 * レコード１Ａ
		 */
		String getString1A(){
			return string[0];
		}

		/**
		 * 距離
		 */
		double getDistance(){
			return distance;
		}

		/**
		 * 上り下り区分Ｃ
		 */
		String getUpDownCode(){
			// The code lives in column 27, so any row with 28 or fewer columns has no code and
			// returns null.
			if(string == null || string.length <= 27){
				ErrorLog.println("CSVKirometerPostToShp1Action::DataSet::getUpDownCode return null");
				return null;
			}
			return string[27];
		}

		/**
		 * ソート
		 */
		@Override
		public int compareTo(Object o){
			DataSet obj = (DataSet)o;
			// Orders by distance only. Equal distances compare as 0, and other columns do not
			// break the tie.
			if(this.distance < obj.distance) return -1;
			if(this.distance > obj.distance) return 1;
			return 0;
		}
	}
}
