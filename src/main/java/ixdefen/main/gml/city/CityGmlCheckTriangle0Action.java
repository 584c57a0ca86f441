/*
 * Reads CityGML relief features from one GML file, or from the GML files listed under a folder,
 * and checks each TIN triangle for a start point that equals its end point. processDialog
 * (interactive) or processDialogForBatch (batch) must run first: they set hasLicense and build the
 * reused dialog that every later step reads its settings from. process00 then goes through
 * process01 to process02, which resolves the input and the optional shapefile folder, and
 * process03 runs process04 once per file. process04 registers each unclosed triangle as a confirm
 * item and registers the bounding box of the closed ones as one checked item. process05 builds
 * outline polygons from the closed triangles and processSaveShp writes them out. The
 * consecutiveChecked and consecutiveConfirm counters are shared across all files, so numbering
 * continues from one file to the next.
 */
package ixdefen.main.gml.city;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.gml.city.CityGmlFile;
import ixdefen.file.gml.city.CityGmlFileUtil;
import ixdefen.file.gml.city.CityGmlReliefFeature;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetWork;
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
 * CityGMLのTriangleをチェックするActionです。
 */
public class CityGmlCheckTriangle0Action extends WelraTroAction {
	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

	/**
	 * Passed to the superclass as the action name and used as the title of the license
	 * confirmation and the batch dialog.
	 */
	private static final String MENU_NAME = "CityGMLのTriangleチェック";

	/** SHPファイルの属性名 */
	private static final String FIELD_NAME_ID = "ID";

	/**
	 * 処理設定ダイアログ
	 * Dialogの再利用のため、フィールドとして持つ
	 */
	private CityGmlCheckTriangle0Dialog cityGmlCheckTriangle0Dialog;

	/**
	 * コンストラクタ
	 * @param isBatch バッチ処理かどうか
	 * @param appMediator アプリケーションMediator
	 */
	public CityGmlCheckTriangle0Action(boolean isBatch, AppMediator appMediator) {
		super(MENU_NAME, isBatch, appMediator);
	}

	/**
	 * ライセンスのチェック
	 */
	private void processCheckLicense() {
		// Either condition sets hasLicense; nothing in this method sets it back to false.
		if (OptOpt.option_kk_grp_jp_20201018()) {
			hasLicense = true; // ライセンスあり
		}
		// License
		if (AppOpt.isLicenseOK()) {
			hasLicense = true; // ライセンスあり
		}
	}

	/**
	 * ダイアログを実行します。
	 * @return true=OK false=Cancel
	 */
	@Override
	public boolean processDialog() {
		processCheckLicense();

		// ライセンスチェック
		if (!hasLicense) {
			// Without a license the user must confirm before continuing; declining returns false,
			// so the main processing never starts. Later output replaces gml:ID with "***" and
			// tells the shapefile writer that no license is set.
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、出力の一部を改変します")) {
				return false; // 中断
			}
		}
		String callerClassName = Util.getClassName();

		LandFrame parent = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog; later calls only re-initialize it,
		// so its position and previous entries are kept.
		if (cityGmlCheckTriangle0Dialog == null) {
			cityGmlCheckTriangle0Dialog = new CityGmlCheckTriangle0Dialog(menuName, callerClassName, null, appMediator);
			// 初期化処理はダイアログがVisibleになる前に処理する
			cityGmlCheckTriangle0Dialog.initialize();
			cityGmlCheckTriangle0Dialog.pack();
			cityGmlCheckTriangle0Dialog.setLocationToCenter(parent);
		} else {
			// 初期化処理はダイアログがVisibleになる前に処理する
			cityGmlCheckTriangle0Dialog.initialize();
		}

		cityGmlCheckTriangle0Dialog.setVisible(true);

		// A cancelled dialog returns false, which stops the action before process00.
		if (!cityGmlCheckTriangle0Dialog.isOK()) {
			// キャンセルされたら終了する
			return false;
		}
		return true;
	}

	/**
	 * バッチ設定ダイアログを設定します。
	 * @param batchFile バッチファイル
	 * @param reportable バッチ処理ログ出力オブジェクト
	 */
	public void processDialogForBatch(File batchFile, Reportable reportable) {
		// In batch mode no license confirmation is shown and the dialog is never made visible; it
		// only loads its settings from the batch file.
		processCheckLicense();

		String callerClassName = Util.getClassName();

		LandFrame parent = appMediator.getLandFrame();
		// A new dialog takes the batch file in its constructor, while an existing one is refreshed
		// through updateIni before initialize.
		if (cityGmlCheckTriangle0Dialog == null) {
			cityGmlCheckTriangle0Dialog = new CityGmlCheckTriangle0Dialog(MENU_NAME, callerClassName, batchFile,
					appMediator);
			cityGmlCheckTriangle0Dialog.initialize();
			cityGmlCheckTriangle0Dialog.pack();
			cityGmlCheckTriangle0Dialog.setLocationToCenter(parent);
		} else {
			// ダイアログは再生成せず、バッチファイルの内容を画面に読み込むだけ
			cityGmlCheckTriangle0Dialog.updateIni(true, batchFile);
			// 初期化処理はダイアログがVisibleになる前に処理する
			cityGmlCheckTriangle0Dialog.initialize();
			// ダイアログは再生成されないので位置の調整なし
		}
	}

	/**
	 * メインの処理を実行します。
	 * @param checkInfo CheckInfo 検査済みグループインスタンス
	 * @param confirmInfo CheckInfo 要確認データのグループインスタンス
	 * @param inputExtent 入力データの範囲
	 * @return 常にtrue
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d inputExtent) {
		// Always returns true, even when the input is missing or a file cannot be read; problems
		// surface only as warning dialogs or report lines.
		process01(checkInfo, confirmInfo, inputExtent);
		return true;
	}

	/**
	 * ライセンスが無い場合は報告してから処理を続けます。
	 * @param checkInfo CheckInfo 検査済みグループインスタンス
	 * @param confirmInfo CheckInfo 要確認データのグループインスタンス
	 * @param inputExtent 入力のデータ範囲
	 */
	private void process01(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d inputExtent) {
		// ライセンスチェック
		if (!hasLicense) {
			// Only a warning is reported here; the check still runs, with masked output.
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		process02(checkInfo, confirmInfo, inputExtent);
	}

	/**
	 * @param checkInfo CheckInfo 検査済みグループインスタンス
	 * @param confirmInfo CheckInfo 要確認データのグループインスタンス
	 * @param inputExtent 入力のデータ範囲
	 */
	private void process02(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d inputExtent) {
		// CityGmlCheckTriangle0Dialogから出力先を設定する
		cityGmlCheckTriangle0Dialog.processReport(landReport);

		///////////////////////////////////////////
		// 処理設定ダイアログの値
		boolean checkOutline = cityGmlCheckTriangle0Dialog.isCheckOutline();

		// 輪郭線を作成する場合のシェープファイル保存フォルダ
		File savePoly = null;
		// savePoly stays null when the outline check is off, the path is empty, or the folder does
		// not exist; null later means the outline polygons are still registered but no shapefile
		// is written.
		if (checkOutline) {
			String saveShp = cityGmlCheckTriangle0Dialog.getSaveShp();
			if (saveShp != null && saveShp.length() > 0) {
				savePoly = new File(saveShp);
				if (!savePoly.exists()) {
					landReport.report(Reportable.WARNING,
							savePoly.getAbsolutePath() + " シェープファイル保存のフォルダがありません");
					savePoly = null;
				}
			}
		}

		// In file mode an input problem opens a warning dialog; in folder mode an empty path
		// returns silently and a missing folder goes only to the report.
		if (cityGmlCheckTriangle0Dialog.isFileOrFolderFile()) {
			// GMLファイル指定の場合
			String openGml = cityGmlCheckTriangle0Dialog.getOpenGml();
			if (openGml == null || openGml.length() == 0) {
				appMediator.showWarningDialog("入力のファイルが指定されていません");
				return;
			}
			File gmlFileParent = new File(openGml);
			if (!gmlFileParent.exists()) {
				appMediator.showWarningDialog("ファイル[" + openGml + "]がありません");
				return;
			}
			if (!gmlFileParent.isFile()) {
				appMediator.showWarningDialog("ファイル[" + openGml + "]はファイルではありません");
				return;
			}
			// Shown until process03 replaces it with the "1 / 1 name" progress text.
			measureString0 = gmlFileParent.getName();
			// Wrapping the single file in a one-element array lets both modes share process03.
			File[] gmlFiles = new File[1];
			gmlFiles[0] = gmlFileParent;

			process03(gmlFiles, savePoly, checkInfo, confirmInfo);
		} else {
			// フォルダ指定の場合
			String openGml = cityGmlCheckTriangle0Dialog.getOpenGml();
			if (openGml == null || openGml.length() == 0) {
				return;
			}

			File gmlFolder = new File(openGml);
			if (!gmlFolder.exists()) {
				landReport.report(Reportable.WARNING, gmlFolder.getAbsolutePath() + "がありません");
				return;
			}

			// フォルダ以下のGMLファイルを探す
			File[] gmlFiles = GMLFileUtil.listupGmlFiles(gmlFolder, landReport);
			// A null listing ends the run without processing any file.
			if (gmlFiles == null) {
				return;
			}

			process03(gmlFiles, savePoly, checkInfo, confirmInfo);
		}
	}

	/**
	 * 複数のGMLファイルを処理します。
	 * @param gmlFiles GMLファイルの配列
	 * @param savePoly シェープファイルの保存先
	 * @param checkInfo CheckInfo 検査済みグループインスタンス
	 * @param confirmInfo CheckInfo 要確認データのグループインスタンス
	 */
	private void process03(File[] gmlFiles, File savePoly, CheckInfo checkInfo, CheckInfo confirmInfo) {
		// 処理中表示
		appMediator.showReportLastRow();

		// measureCountCurrent is the zero-based index, while the text is 1-based; for the third of
		// five files the index is 2 and the text is "3 / 5 name".
		measureCountAll = gmlFiles.length;
		for (int indexGml = 0; indexGml < gmlFiles.length; indexGml++) {
			measureCountCurrent = indexGml;
			measureString0 = (indexGml + 1) + " / " + gmlFiles.length + " " + gmlFiles[indexGml].getName();

			// Each file is handled independently, and its triangle lists go out of scope before
			// the next file, so the memory status is refreshed after every file.
			process04(gmlFiles[indexGml], savePoly, checkInfo, confirmInfo);

			appMediator.updateMemoryStatus();

			// 処理中表示
			appMediator.showReportLastRow();
		}

	}

	/**
	 * GMLファイル１ファイルを処理します。
	 * @param gmlFile GMLファイル
	 * @param saveDir シェープファイルの保存フォルダ
	 * @param checkInfo CheckInfo 検査済みグループインスタンス
	 * @param confirmInfo CheckInfo 要確認データのグループインスタンス
	 */
	private void process04(File gmlFile, File saveDir, CheckInfo checkInfo, CheckInfo confirmInfo) {
		///////////////////////////////////////////
		// GMLを読み込む
		CityGmlFile cityGmlFile = CityGmlFileUtil.createCityGmlFile(gmlFile,
				cityGmlCheckTriangle0Dialog.getCoordSystemNumber(), landReport);
		// A file that cannot be read, or that has no relief features, is skipped with no summary
		// line.
		if (cityGmlFile == null) {
			return;
		}

		CityGmlReliefFeature[] cityGmlReliefFeatures = cityGmlFile.getCityGmlReliefFeature();
		if (cityGmlReliefFeatures == null) {
			return;
		}

		boolean checkClosed = cityGmlCheckTriangle0Dialog.isCheckClosed();
		boolean checkOutline = cityGmlCheckTriangle0Dialog.isCheckOutline();

		// Collects the closed triangles of every feature in this file; the initial capacity
		// reserves room for one million references.
		ArrayList<Polyline3d> polyline3dCloseList = new ArrayList<>(1000000);
		// Counts unclosed triangles across all features of this file, whether or not checkClosed
		// is set.
		int countNotClose = 0; // 始点と終点が一致しないTriangleの数
		for (int indexFeature = 0; indexFeature < cityGmlReliefFeatures.length; indexFeature++) {
			Polyline3d[] polyline3d = cityGmlFile.getTrianglePolyline(cityGmlReliefFeatures[indexFeature]);
			if (polyline3d == null) {
				continue;
			}
			Chk.wrt("CityGmlCheckTriangle0Action::process04 polyline3d.length = "
					+ Fmt.insertComma(polyline3d.length));

			//////////////////////////////////////////////////
			// 始点と終点をチェックする
			for (int indexPolyline3d = 0; indexPolyline3d < polyline3d.length; indexPolyline3d++) {
				// Closed triangles feed the bounding box and the outline; unclosed ones are only
				// counted and, when checkClosed is set, registered for confirmation.
				if (polyline3d[indexPolyline3d].isClosedStrict()) {
					polyline3dCloseList.add(polyline3d[indexPolyline3d]);
				} else {
					countNotClose++;

					// 始点と終点が一致しないTriangleはチェックする
					if (checkClosed) {
						//////////////////////////
						// gml:IDも出力する
						String gmlId = cityGmlReliefFeatures[indexFeature].getGmlId();
						String name = gmlFile.getName();
						if (gmlId != null && gmlId.length() > 0) {
							// The ID belongs to the relief feature, not to the triangle. The
							// triangle number is 1-based within that feature, so the triangle at
							// index 4 is reported as the 5th.
							name += " gml:ID=" + (hasLicense ? gmlId : "***");
						}
						String info = name + " " + (indexPolyline3d + 1) + "番目のTriangleの始点と終点の座標が異なります";

						// 始点と終点が一致しないTriangleは始点を示す
						Polyline3d polyline3dConfirm = (Polyline3d) polyline3d[indexPolyline3d].clone();
						Point3d pointConfirm = polyline3dConfirm.getFirstPoint();

						// Incremented before each add, so each unclosed triangle gets the next
						// free number after any earlier file's entries.
						consecutiveConfirm++;
						confirmInfo.addInfo(consecutiveConfirm, info, polyline3dConfirm, pointConfirm,
								polyline3dConfirm, hasLicense);
					}
				}
			}
		}
		// GML読み込み成功時のみ表示する
		if (countNotClose == 0) {
			// Reported for every file that was read with relief features, including a zero count,
			// which is reported as good news.
			landReport.report(Reportable.GOODNEWS,
					"始点と終点が一致しないTriangleの数 = " + Fmt.insertComma(countNotClose));
		} else {
			landReport.report(Reportable.WARNING,
					"始点と終点が一致しないTriangleの数 = " + Fmt.insertComma(countNotClose));
		}
		// Without closed triangles the file gets neither a checked entry nor an outline.
		if (polyline3dCloseList.isEmpty()) {
			return;
		}

		Polyline3d[] polyline3d = Polyline3dUtil.systemArraycopy(polyline3dCloseList);

		// The box covers only closed triangles, and the whole file becomes a single checked entry
		// with that box as its geometry.
		Rect3d boundingBox = new Rect3d();
		boundingBox.expand(polyline3d);
		// 3次元の箱
		Polyline3d polyline3dBox = boundingBox.createPolyline3dBox1();
		Point3d pointFirst = boundingBox.createPoint3d();

		String info = gmlFile.getName() + "　Triangleの数=" + Fmt.insertComma(polyline3d.length);
		consecutiveChecked++;
		checkInfo.addInfo(consecutiveChecked, info, polyline3dBox, pointFirst, polyline3dBox, hasLicense);

		if (checkOutline) {
			// ポリゴンのエクスポートファイル名はGMLファイル名を使う
			process05(gmlFile, polyline3d, saveDir, checkInfo, confirmInfo);
		}
	}

	/**
	 * Triangleの範囲ポリゴンを作成して表示します。
	 * @param gmlFile GMLファイル
	 * @param polyline3d ファイルごとのTriangle
	 * @param saveDir シェープファイルの保存フォルダ
	 * @param checkInfo CheckInfo 検査済みグループインスタンス
	 * @param confirmInfo CheckInfo 要確認データのグループインスタンス
	 */
	private void process05(File gmlFile, Polyline3d[] polyline3d, File saveDir, CheckInfo checkInfo,
			CheckInfo confirmInfo) {
		// The 2D extent of all triangles bounds the network, and three vertices per triangle are
		// given as its size hint.
		Rect2d xyDouble = new Rect2d();
		xyDouble.expand(polyline3d);

		NetWork network = new NetWork(xyDouble, polyline3d.length * 3);

		for (int indexPolyline3d = 0; indexPolyline3d < polyline3d.length; indexPolyline3d++) {
			// Only vertices 0 to 2 are passed, so each coordinate array must hold at least three
			// entries.
			double[] x = polyline3d[indexPolyline3d].getX();
			double[] y = polyline3d[indexPolyline3d].getY();
			double[] z = polyline3d[indexPolyline3d].getZ();

			// 三角形の3頂点を網に追加する
			network.addTriangle(x[0], y[0], z[0], x[1], y[1], z[1], x[2], y[2], z[2]);
		}

		// Without an outline, nothing is registered and no shapefile is written for this file.
		Polyline3d[] polyline3dPoly = network.createOutlinePolyline3d();
		if (polyline3dPoly == null) {
			landReport.report(Reportable.WARNING, gmlFile.getName() + " Triangle全体の輪郭線が作成できませんでした");
			return;
		}
		Chk.wrt("CityGmlCheckTriangle0Action::process05 polyline3dPoly.length = "
				+ Fmt.insertComma(polyline3dPoly.length));

		// Groups the outline rings into outer polygons with their holes; a null result goes only
		// to the error log, not to the report.
		PolygonOutside[] polygonOutside = PolygonCheckerUtil.createPolylgonOutside(polyline3dPoly);
		if (polygonOutside == null) {
			ErrorLog.println("CityGmlCheckTriangle0Action::process05 polygonOutside is null");
			return;
		}

		for (int indexPolygon = 0; indexPolygon < polygonOutside.length; indexPolygon++) {
			// Labels entries per polygon, for example "tile.gml 2/3" for the second of three
			// polygons.
			String info = gmlFile.getName() + " " + (indexPolygon + 1) + "/" + polygonOutside.length;

			Polyline3d polyline3dOut = polygonOutside[indexPolygon].createPolyline3d();

			Point3d pointFirst = polyline3dOut.getFirstPoint();

			consecutiveConfirm++;
			// Each hole below reuses this number, so a polygon with two holes gives three entries
			// under one number.
			confirmInfo.addInfo(consecutiveConfirm, info + " 外周", polyline3dOut, pointFirst, polyline3dOut, hasLicense);

			int holeNumber = polygonOutside[indexPolygon].getInsideSize();
			for (int indexHole = 0; indexHole < holeNumber; indexHole++) {
				Polyline3d polyline3dIn = polygonOutside[indexPolygon].createInsidePolyline3d(indexHole);

				Point3d pointFirstIn = polyline3dIn.getFirstPoint();

				// 外周と同じconsecutiveConfirmで内周を登録する
				confirmInfo.addInfo(consecutiveConfirm, info + " 内周 " + (indexHole + 1) + "/" + holeNumber,
						polyline3dIn, pointFirstIn, polyline3dIn, hasLicense);
			}
		}

		// Reached only when the save folder was resolved in process02.
		if (saveDir != null) {
			////////////////////////////
			// シェープファイルの保存
			processSaveShp(gmlFile, polygonOutside, saveDir);
		}
	}

	/**
	 * 外周と内周のリングをすべて含むポリゴンを組み立てる場合の
	 * SHPファイルの出力
	 * @param gmlFile GMLファイル
	 * @param polygonOutside 外周内周を含めたポリゴン
	 * @param saveDir シェープファイルの保存先
	 */
	private void processSaveShp(File gmlFile, PolygonOutside[] polygonOutside, File saveDir) {

		// The layer name is the GML name without its extension, so "tile.gml" is written as
		// "tile.shp" in the save folder.
		String lyrName = StringUtil.getBodyName(gmlFile.getName());
		File polyExpSHP = new File(saveDir, lyrName + ".shp");

		int coordSystemNumber = cityGmlCheckTriangle0Dialog.getCoordSystemNumber();
		boolean isSaveBL = cityGmlCheckTriangle0Dialog.isSaveXyOrBl_bl();
		boolean isSaveXY = cityGmlCheckTriangle0Dialog.isSaveXyOrBl_xy();

		boolean isSave2D = cityGmlCheckTriangle0Dialog.isSave2DOr3D_2D();
		// The result is not used; any choice other than 2D keeps shape type 15.
		cityGmlCheckTriangle0Dialog.isSave2DOr3D_3D();

		// Shapefile type 15 is PolygonZ and type 5 is Polygon.
		int shapeType = 15;
		if (isSave2D)
			shapeType = 5;

		// 属性の作成
		int fieldNumber = 1;
		String[] fieldNames = new String[fieldNumber];
		char[] typeNames = new char[fieldNumber];
		int[] intLengths = new int[fieldNumber];
		int[] intDecimals = new int[fieldNumber];
		int[] childFieldOrRecordIndexes = null;
		int[] childRecordOrFieldIndexes = null;
		fieldNames[0] = FIELD_NAME_ID;
		typeNames[0] = 'C';
		// One character column of width 9; its decimal count keeps the array default of 0.
		intLengths[0] = 9;

		// 実際の属性値の代入
		SHPData shpData;
		shpData = new SHPData(shapeType, polyExpSHP.getName(), polyExpSHP.getAbsolutePath(), fieldNames, typeNames,
				intLengths, intDecimals, childFieldOrRecordIndexes, childRecordOrFieldIndexes, landReport);

		// Append前はEditableをセットし忘れないこと
		shpData.setEditable();

		int countHole = 0;
		for (int indexPolygon = 0; indexPolygon < polygonOutside.length; indexPolygon++) {
			// One record per outer polygon; its holes are added to the same record as extra parts.
			SHPRecord ashpRecord = shpData.createNewRecord();

			////////////////////////////////////////
			//// 属性
			ashpRecord.setAttributeInt(FIELD_NAME_ID, indexPolygon + 1);

			// ひとつのRecordにpolygonの外周を登録する
			// 外周ポリゴンなので時計回りを正順とする
			Polyline3d polyline3d = polygonOutside[indexPolygon].createPolyline3d();
			// A positive 2D area is reversed so outer rings end with non-positive area; holes get
			// the opposite test. The area is taken before any BL transform, so the sign comes from
			// the plane coordinates.
			if (polyline3d.getArea2D() > 0) {
				polyline3d.reverse();
			}
			if (isSaveBL) {
				polyline3d.transformToBL(coordSystemNumber);
			}

			SHPPolyline shpPoly = new SHPPolyline(polyline3d, true, true, ashpRecord);
			ashpRecord.addElement(shpPoly);

			// ひとつのRecordにpolygonの内周を登録する
			// 内周ポリゴンなので反時計回りを正順とする
			int holeNumber = polygonOutside[indexPolygon].getInsideSize();
			for (int holeIndex = 0; holeIndex < holeNumber; holeIndex++) {
				Polyline3d polyline3dHole = polygonOutside[indexPolygon].createInsidePolyline3d(holeIndex);
				if (polyline3dHole.getArea2D() < 0) {
					polyline3dHole.reverse();
				}
				if (isSaveBL) {
					polyline3dHole.transformToBL(coordSystemNumber);
				}

				SHPPolyline shpPolyHole = new SHPPolyline(polyline3dHole, true, true, ashpRecord);
				ashpRecord.addElement(shpPolyHole);

				// Totals the holes of all records for the summary string passed to the writer.
				countHole++;
			}

			//// Recordの登録
			shpData.addRecord(ashpRecord);
		}

		//////////////////////////////////
		// shapefileの書出し
		int countRec = shpData.getRecordCountAlive();
		// Nothing is written, not even a .prj, when no live record exists.
		if (countRec > 0) {

			String optString = "レコード数=" + Fmt.insertComma(countRec);
			optString = optString + " 内周の数=" + Fmt.insertComma(countHole);
			// Passes true to the writer exactly when no license is set.
			boolean validLicense = !hasLicense;
			if (SHPWriteUtil.writeShpFile(shpData, polyExpSHP, landReport, optString, validLicense)) {
				// prjファイルの書き出し
				if (isSaveXY) {
					PRJWriter.writePrjFile(polyExpSHP.getAbsolutePath(), coordSystemNumber, landReport);
				} else {
					// 経緯度の場合はJGD2011の測地座標系で書き出す
					PRJWriter.writePrjFileJgd2011(polyExpSHP.getAbsolutePath(), landReport);
				}
			}
		}
	}
}
