/*
 * Finds places along the lines of polyline shapefiles where the terrain slope falls inside a
 * chosen angle range. The slope is measured over a fixed horizontal distance from sample points
 * spaced evenly along each line. Terrain comes from a folder of TIN text files or from a folder of
 * elevation TIFF tiles. Each line is draped onto that terrain, turned so it starts at its lower
 * end, and sampled at the set pitch. A chain of process methods reports the settings, loads the
 * inputs, and handles each file, record and part, reading every setting from the dialog. Hits are
 * kept as DataSet lists in each record's temporary slot, then written as point and polyline
 * shapefiles and a KML.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Point2dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYProfile;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 * Works as a menu action: processDialog collects the settings and process00 then drives the
 * extraction and the saving.
 */
public class SHPSlopePointFromTin0Action extends WelraTroAction{
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "TINとポリラインから任意勾配地点を抽出";
	/**
	 * Created by processDialog and read throughout processing and saving, so processDialog must
	 * run before process00.
	 */
	private SHPSlopePointFromTin0Dialog shpSlopePointFromTin0Dialog;
	/**
	 * Width and decimal places of the numeric fields for slope angle, 2D length and elevation
	 * difference; width 8 with 3 decimals fits a value such as 1234.567.
	 */
	private static final int FIELD_LENGTH_8 = 8;
	private static final int DECIMAL_PLACE_3 = 3;

	public SHPSlopePointFromTin0Action(final boolean enabled, final AppMediator mediator){
		super(MENU_NAME, enabled, mediator);
	}

	/**
	 * Sets hasLicense when the license check passes and shows a warning otherwise. The dialog is
	 * built, packed and centred on the first call and only re-initialised on later calls. Returns
	 * false when the user does not confirm, which stops the action.
	 */
	@Override
	public boolean processDialog(){
		if(AppOpt.isLicenseOK()){
			hasLicense = true;
		}
		if(!hasLicense){
			appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータが改変されます");
		}
		final LandFrame landFrame = appMediator.getLandFrame();
		if(shpSlopePointFromTin0Dialog == null){
			shpSlopePointFromTin0Dialog = new SHPSlopePointFromTin0Dialog(MENU_NAME, appMediator);
			shpSlopePointFromTin0Dialog.initialize();
			shpSlopePointFromTin0Dialog.pack();
			shpSlopePointFromTin0Dialog.setLocationToCenter(landFrame);
		} else{
			shpSlopePointFromTin0Dialog.initialize();
		}
		shpSlopePointFromTin0Dialog.setVisible(true);
		if(!shpSlopePointFromTin0Dialog.isOK()){
			return false;
		}
		return true;
	}

	/**
	 * Always returns true, even when a later step stops early after a warning.
	 */
	@Override
	public boolean process00(final CheckInfo checkedInfo,
			final CheckInfo confirmInfo,
			final Rect3d rect){
		//リポート書き出し
		process01(checkedInfo, confirmInfo, rect);

		return true;
	}

	/**
	 * Passes the call straight on to process02, which reports the settings and then starts
	 * loading.
	 */
	private void process01(final CheckInfo checkedInfo,
			final CheckInfo confirmInfo,
			final Rect3d rect){
		//リポート書き出し
		process02(checkedInfo, confirmInfo, rect);
	}

	//リポート書き出し
	private void process02(final CheckInfo checkedInfo,
			final CheckInfo confirmInfo,
			final Rect3d rect){
		//TINまたは地形タイルを開く
		final boolean openTxt = shpSlopePointFromTin0Dialog.isOpenTxt();
		// Both flags are reported here; process03 reads them again to choose the terrain source.
		final boolean openTif = shpSlopePointFromTin0Dialog.isOpenTif();
		landReport.report(Reportable.REPORT, "地形 TIN(.txt) = " + openTxt);
		landReport.report(Reportable.REPORT, "地形 TIFF(標高) = " + openTif);

		//サンプリングピッチ（メートル）
		final double samplingPitch = shpSlopePointFromTin0Dialog.getSamplingPitch();
		final double distanceFromSaplingPoint = shpSlopePointFromTin0Dialog.getDistanceFromSaplingPoint();
		final double slopeAngleMin = shpSlopePointFromTin0Dialog.getSlopeAngleMin();
		final double slopeAngleMax = shpSlopePointFromTin0Dialog.getSlopeAngleMax();

		//サンプリングピッチ（メートル）
		landReport.report(Reportable.REPORT, "サンプリングピッチメートル）" + " = " + samplingPitch);
		landReport.report(Reportable.REPORT, "サンプリング点から上流への距離（メートル）" + " = " + distanceFromSaplingPoint);
		landReport.report(Reportable.REPORT, "勾配の範囲（最低の角度）" + " = " + slopeAngleMin);
		landReport.report(Reportable.REPORT, "勾配の範囲（最高の角度）" + " = " + slopeAngleMax);

		final double minRadians = Math.toRadians(slopeAngleMin);
		final double maxRadians = Math.toRadians(slopeAngleMax);
		// Turns the angle limits into elevation differences over the measuring distance, for the
		// report only, because selection later compares angles. Example: a distance of 100 m with
		// limits of 10 and 30 degrees gives 100 × tan 10° ≈ 17.6 m and 100 × tan 30° ≈ 57.7 m.
		final double minDifference = distanceFromSaplingPoint * Math.tan(minRadians);
		final double maxDifference = distanceFromSaplingPoint * Math.tan(maxRadians);

		landReport.report(Reportable.REPORT, " 距離" + distanceFromSaplingPoint + "mでの最低標高差" + " = " + Fmt.fmt(minDifference, 1));
		landReport.report(Reportable.REPORT, " 距離" + distanceFromSaplingPoint + "mでの最高標高差" + " = " + Fmt.fmt(maxDifference, 1));

		//属性フィールドを追加するのかしないのかを取得（レコード番号）
		if(shpSlopePointFromTin0Dialog.isFieldNameRecordNumber()){
			// A field name is reported only when its checkbox is on; the same five flags decide
			// which fields processSaveShp adds.
			final String fieldNameRecordNumberMem = shpSlopePointFromTin0Dialog.getFieldNameRecordNumber();
			landReport.report(Reportable.REPORT, "追加のフィールド名 = " + "「" + fieldNameRecordNumberMem + "」");
		}
		//属性フィールドを追加するのかしないのかを取得（サンプリング番号）
		if(shpSlopePointFromTin0Dialog.isFieldNameSamplingNumber()){
			final String fieldNameSamplingNumberMem = shpSlopePointFromTin0Dialog.getFieldNameSamplingNumber();
			landReport.report(Reportable.REPORT, "追加のフィールド名 = " + "「" + fieldNameSamplingNumberMem + "」");
		}
		//属性フィールドを追加するのかしないのかを取得（勾配の角度）
		if(shpSlopePointFromTin0Dialog.isFieldNameSlopeAngle()){
			final String fieldNameSlopeAngleMem = shpSlopePointFromTin0Dialog.getFieldNameSlopeAngle();
			landReport.report(Reportable.REPORT, "追加のフィールド名 = " + "「" + fieldNameSlopeAngleMem + "」");
		}
		//属性フィールドを追加するのかしないのかを取得（２次元長さ）
		if(shpSlopePointFromTin0Dialog.isFieldNameLength2D()){
			final String fieldNameLength2DMem = shpSlopePointFromTin0Dialog.getFieldNameLength2D();
			landReport.report(Reportable.REPORT, "追加のフィールド名 = " + "「" + fieldNameLength2DMem + "」");
		}
		//属性フィールドを追加するのかしないのかを取得（標高差（目線高を加味しない）
		if(shpSlopePointFromTin0Dialog.isFieldNameDifferenceInElevation()){
			final String fieldNameDifferenceInElevationMem = shpSlopePointFromTin0Dialog.getFieldNameDifferenceInElevation();
			landReport.report(Reportable.REPORT, "追加のフィールド名 = " + "「" + fieldNameDifferenceInElevationMem + "」");
		}

		// Scrolls the report to its last row so the settings are visible before loading begins.
		appMediator.showReportLastRow();

		// Loading and extraction start from inside the report step, so the chain from process00 to
		// process03 runs strictly in sequence.
		process03(checkedInfo, confirmInfo, rect);

	}


	//地形と入力シェープファイルを開いて処理する
	private void process03(final CheckInfo checkedInfo,
			final CheckInfo confirmInfo,
			final Rect3d rect){
		//TINまたは地形タイルを開く
		final boolean openTxt = shpSlopePointFromTin0Dialog.isOpenTxt();
		// TIN text input wins when both flags are set. At most one of triPointTile and
		// rectGridXyBas is non-null when it is passed down, and process06 picks the draping method
		// by which one is present.
		final boolean openTif = shpSlopePointFromTin0Dialog.isOpenTif();
		TriPointTile triPointTile = null;
		RectGridXY rectGridXyBas = null;
		if(openTxt){
			String s = null;
			//開くフォルダを取得
			s = shpSlopePointFromTin0Dialog.getOpenTxt();
			//フォルダ作成
			final File folder = new File(s);
			// A missing folder ends the whole run with a warning before any shapefile is opened.
			if(!folder.exists()){
				//フォルダ[ ]がありません。
				landReport.report(Reportable.WARNING, folder.getAbsolutePath() + "TIN(.txt)のフォルダがありません");
				return;
			}
			//テキストファイルのリストを取得する
			final File[] files = TXTFileUtil.listupTxtFiles(folder, landReport);
			// An empty or null file listing ends the run without a further message here.
			if(files == null || files.length == 0){
				return;
			}
			landReport.report(Reportable.REPORT, folder.getAbsolutePath() + " .txtファイル数"
					+ "=" + Fmt.insertComma(files.length));
			//三角TIN読み込み
			measureString0 = "リード" + " TIN(.txt)";
			// measureString0 labels the progress display while the TIN files are read, and it is
			// cleared once the tile is built.
			triPointTile = TINTxtReader.createTriPointTile(files, this, landReport);
			if(triPointTile == null){
				return;
			}
			measureString0 = null;
			final int sizeTriPointSet = triPointTile.size();
			landReport.report(Reportable.REPORT, folder.getAbsolutePath() + " TIN(.txt)のポリゴン数" + "=" + Fmt.insertComma(sizeTriPointSet));
		} else if(openTif){
			String s = null;
			//開くフォルダを取得
			s = shpSlopePointFromTin0Dialog.getOpenTif();
			// An unset TIFF folder path is reported and ends the run.
			if(s == null || s.length() == 0){
				//フォルダが指定されていません
				landReport.report(Reportable.WARNING, "TIFF(標高)ファイルのフォルダが指定されていません");
				return;
			}
			//フォルダ作成
			final File folder = new File(s);
			if(!folder.exists()){
				//フォルダ[ ]がありません。
				landReport.report(Reportable.WARNING, s + " フォルダがありません");
				return;
			}
			//標高ファイルのリストを取得する
			final File[] tiffFiles = TIFFileUtil.listupTifFiles(folder, landReport);
			// Only a null listing stops here; createRectGridXy handles the rest, and a null grid
			// from it is logged and ends the run.
			if(tiffFiles == null){
				return;
			}

			rectGridXyBas = TIFElevReadUtil.createRectGridXy(tiffFiles, checkedInfo, landReport, false);
			if(rectGridXyBas == null){
				ErrorLog.println("SHPSlopePointFromTin0Action::process03 null rectGridXyBas");
				return;
			}

		} else{
			// Reached when neither terrain source is chosen; the run stops with only an error-log
			// line.
			ErrorLog.println("SHPSlopePointFromTin0Action::process03 txt and tif both not");
			return;
		}

		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();

		// The dialog offers either a folder of polyline shapefiles, processed one after another,
		// or a single shapefile. The outputs are folders in the first case and file paths in the
		// second.
		if(!shpSlopePointFromTin0Dialog.isFileOrFolderFile()){
			//シェープファイルを開く
			//フォルダ作成
			String s = null;
			//開くフォルダを取得
			s = shpSlopePointFromTin0Dialog.getOpenShp();

			final File folder = new File(s);
			if(!folder.exists()){
				//フォルダ[ ]がありません。
				landReport.report(Reportable.WARNING, "フォルダ[" + s + "]" + "がありません");
				return;
			}
			//シェープファイルのリストを取得する
			final File[] files = SHPUtil.listupShpFiles(folder, landReport);
			if(files == null){
				return;
			}
			//保存するシェープファイルのフォルダを取得
			File pointFolder = null;
			String s2 = null;
			//保存フォルダを取得
			s2 = shpSlopePointFromTin0Dialog.getSaveShpPoint();
			// Each output is optional. An empty path leaves its folder null, and a folder that
			// does not exist is warned about and also set to null. That output type is then
			// skipped for every file while the others still run.
			if(s2 != null && s2.length() > 0){
				//フォルダ作成
				pointFolder = new File(s2);
				if(!pointFolder.exists()){
					//フォルダ[ ]がありません。
					landReport.report(Reportable.WARNING, "保存するシェープファイルのフォルダ " + pointFolder.getAbsolutePath() + "　がありません");
					pointFolder = null;
				}
			}
			File polylineFolder = null;
			//保存フォルダを取得
			s2 = shpSlopePointFromTin0Dialog.getSaveShpPolyline();
			if(s2 != null && s2.length() > 0){
				//フォルダ作成
				polylineFolder = new File(s2);
				if(!polylineFolder.exists()){
					//フォルダ[ ]がありません。
					landReport.report(Reportable.WARNING, "保存するシェープファイルのフォルダ " + polylineFolder.getAbsolutePath() + "　がありません");
					polylineFolder = null;
				}
			}
			File kmlFolder = null;
			//保存フォルダを取得
			s2 = shpSlopePointFromTin0Dialog.getSaveKml();
			if(s2 != null && s2.length() > 0){
				//フォルダ作成
				kmlFolder = new File(s2);
				if(!kmlFolder.exists()){
					//フォルダ[ ]がありません。
					landReport.report(Reportable.WARNING, kmlFolder.getAbsolutePath() + " フォルダがありません");
					kmlFolder = null;
				}
			}
			//各シェープファイルを処理
			for(int fileID = 0; fileID < files.length; fileID++){
				// Output names reuse the source file's base name, so roads.shp yields roads.shp in
				// the point and polyline folders and roads.kml in the KML folder.
				final String bodyName = StringUtil.getBodyName(files[fileID].getName());
				File outputPointFile = null;
				File outputPolylineFile = null;
				File outputKmlFile = null;
				if(pointFolder != null){
					outputPointFile = new File(pointFolder, bodyName + ".shp");
				}
				if(polylineFolder != null){
					outputPolylineFile = new File(polylineFolder, bodyName + ".shp");
				}
				if(kmlFolder != null){
					outputKmlFile = new File(kmlFolder, bodyName + ".kml");
				}
				// The check and confirm counters restart for each source file, so the numbering in
				// checkedInfo and confirmInfo begins again at 1 for every file.
				consecutiveChecked = 0;
				consecutiveConfirm = 0;
				process04(files[fileID], triPointTile, rectGridXyBas, outputPointFile,
						outputPolylineFile, outputKmlFile, checkedInfo, confirmInfo, rect);
				// A cancel flag raised while a file is processed stops the loop before the next
				// file starts.
				if(measureCanceled){
					return;
				}
			}
		} else{
			String s = null;
			//開くフォルダを取得
			s = shpSlopePointFromTin0Dialog.getOpenShp();
			//ファイル作成
			final File shpFile = new File(s);
			if(!shpFile.exists()){
				//ファイル[ ]がありません。
				landReport.report(Reportable.WARNING, "ファイル[" + s + "]" + "がありません");
				return;
			}

			//保存ファイルを取得
			File pointSaveFile = null;
			String s2 = null;
			//保存するポイントシェープファイル
			s2 = shpSlopePointFromTin0Dialog.getSaveShpPoint();
			// A path without a .shp extension gets one appended, so out/points becomes
			// out/points.shp; the polyline output follows the same rule.
			if(s2 != null && s2.length() > 0){
				if(!StringUtil.isSameExtension(s2, "shp")){
					s2 = s2 + ".shp";
				}
				pointSaveFile = new File(s2);
			}
			File polylineSaveFile = null;
			//保存するラインシェープファイル
			s2 = shpSlopePointFromTin0Dialog.getSaveShpPolyline();
			if(s2 != null && s2.length() > 0){
				if(!StringUtil.isSameExtension(s2, "shp")){
					s2 = s2 + ".shp";
				}
				polylineSaveFile = new File(s2);
			}
			File kmlSaveFile = null;
			//保存するKMLファイル
			s2 = shpSlopePointFromTin0Dialog.getSaveKml();
			if(s2 != null && s2.length() > 0){
				// A KML path that already ends in .kml or .kmz is kept as given; any other path
				// gets .kml appended.
				if(!StringUtil.isSameExtension(s2, "kml")
						&& !StringUtil.isSameExtension(s2, "kmz")){
					s2 = s2 + ".kml";
				}
				kmlSaveFile = new File(s2);
			}
			consecutiveChecked = 0;
			consecutiveConfirm = 0;
			// Single-file mode makes one call, so it needs no cancel check between files.
			process04(shpFile, triPointTile, rectGridXyBas, pointSaveFile,
					polylineSaveFile, kmlSaveFile, checkedInfo, confirmInfo, rect);
		}

	}


	/**
	 * Reads one shapefile and rejects any type other than polyline. It runs process05 on every
	 * alive record to fill the records' temporary lists, then saves only if at least one record
	 * received a hit. The point shapefile, polyline shapefile and KML are each written only when
	 * their output file is non-null.
	 */
	private void process04(final File sourceFile,
			final TriPointTile triPointTile,
			final RectGridXY rectGridXyBas,
			final File outputPointFile, final File outputPolylineFile,
			final File outputKmlFile, final CheckInfo checkedInfo,
			final CheckInfo confirmInfo,
			final Rect3d rect){
		//処理中
		measureString0 = sourceFile.getName();
		//読み込む
		//レコード数を取得
		final SHPData oriShpData = SHPReadAction.readShpFile(sourceFile, appMediator);
		if(oriShpData == null){
			return;
		}
		if(!oriShpData.isPolyline()){
			//ポリライン
			landReport.report(Reportable.WARNING, sourceFile.getAbsolutePath() + " ポリラインのシェープファイルではありません");
			return;
		}

		// Only alive records are used, and each one's index plus one becomes the record number
		// written to labels and output fields.
		final SHPRecord[] recordArray = oriShpData.getRecordArrayAlive();
		if(recordArray == null){
			return;
		}
		landReport.report(Reportable.REPORT, sourceFile.getName() + " レコード数" + "=" + Fmt.insertComma(recordArray.length));
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();
		//カウント
		measureCountAll = recordArray.length;
		//各レコードを処理する
		for(int recordID = 0; recordID < recordArray.length; recordID++){
			// measureCountCurrent and measureString0 drive the progress display, which shows 3 /
			// 10 while the third of ten records is handled.
			measureCountCurrent = recordID;
			measureString0 = "処理" + " " + (recordID + 1) + " / " + recordArray.length;
			//レコードの座標点を解析する
			process05(sourceFile, recordID + 1, recordArray[recordID], triPointTile,
					rectGridXyBas, checkedInfo, confirmInfo);
		}
		appMediator.updateMemoryStatus();

		//すべてのレコードの処理がnullだったらなにもしない
		boolean hasData = false;
		// process06 sets a record's temporary slot only when it keeps at least one sample, so a
		// null slot in every record means nothing matched and no file is written.
		for(int recordID = 0; recordID < recordArray.length; recordID++){
			if(recordArray[recordID].getTemporary() != null){
				hasData = true;
				break;
			}
		}
		if(hasData == false){
			return;
		}
		//ポイントファイルを保存
		if(outputPointFile != null){
			//シェープファイルに保存
			processSaveShp(oriShpData, recordArray, true, outputPointFile);
		}
		//ラインファイルを保存
		if(outputPolylineFile != null){
			//シェープファイルに保存
			processSaveShp(oriShpData, recordArray, false, outputPolylineFile);
		}
		//KML ファイルを保存
		if(outputKmlFile != null){
			// The KML holds only the sample start points, not the cut windows.
			processSaveKml(oriShpData, recordArray, outputKmlFile);
		}

	}

	//レコードの座標点を解析する
	private void process05(final File sourceFile,
			final int recordID,
			final SHPRecord record,
			final TriPointTile triPointTile,
			final RectGridXY rectGridXyBas,
			final CheckInfo checkedInfo,
			final CheckInfo confirmInfo){
		//ポリラインを取得する
		final SHPPolyline[] polyline3dArray = record.getShpPolylineAlive();
		// A record with no parts gets a warning and is skipped. Otherwise each part of a
		// multi-part record is examined separately, and hits from all parts accumulate in the same
		// record's list.
		if(polyline3dArray == null || polyline3dArray.length == 0){
			//　レコード番号=" + recordID + " ポリラインがありません
			landReport.report(Reportable.WARNING, sourceFile.getName()
					+ " " + "レコード番号" + "=" + recordID + " " + "ポリラインがありません");
			return;
		}
		for(int index = 0; index < polyline3dArray.length; index++){
			process06(sourceFile, recordID, record, polyline3dArray[index],
					triPointTile, rectGridXyBas, checkedInfo, confirmInfo);
		}
	}

	//ポリラインの各サンプリング点の勾配を調べる
	private void process06(final File sourceFile,
			final int recordID,
			final SHPRecord record,
			final SHPPolyline polyline,
			final TriPointTile triPointTile,
			final RectGridXY rectGridXyBas,
			final CheckInfo checkedInfo,
			final CheckInfo confirmInfo){
		//座標を取得
		final Polyline3d polyline3dOri = polyline.createPolyline3d();
		// polyline3dOri keeps the original XY vertices, and polyline3dZ becomes its terrain
		// profile from the TIN or the elevation grid; the profile needs at least two points.
		Polyline3d polyline3dZ = null;
		//地形の標高とポリラインXYから三次元座標　を生成する
		if(triPointTile != null){
			//TINの場合
			polyline3dZ = triPointTile.processTo3DSingle(polyline3dOri.size(),
					polyline3dOri.getX(), polyline3dOri.getY(), null, true);

		} else if(rectGridXyBas != null){
			//　標高タイルの場合
			polyline3dZ = RectGridXYProfile.getProfile0(rectGridXyBas, polyline3dOri.createPolyline2d());
		} else{
			ErrorLog.println("SHPSlopePointFromTin0Action::process06 triPointTile and rectGridXy both null");
			return;
		}
		if(polyline3dZ == null || polyline3dZ.size() < 2){
			//　レコード番号=" + recordID + " のポリラインが三次元化できません
			landReport.report(Reportable.WARNING,
					sourceFile.getName() + " " + "レコード番号" + "=" + recordID + " "
							+ "のポリラインが三次元化できません");
			return;
		}
		// When the start is higher than the end, both lines are reversed together so they keep the
		// same direction. Every sample then measures onward from the lower end, and the check
		// label notes the reversal.
		boolean reverse = false;
		//始点が終点よりも高いときは点列の順序を入れ替える
		if(polyline3dZ.getFirstZ() > polyline3dZ.getLastZ()){
			polyline3dOri.reverse();
			polyline3dZ.reverse();
			reverse = true;
		}

		//２D長さ
		final double length_2D = polyline3dOri.getLength2D();
		//全体の線の断面の三次元ポリライン
		final Polyline3d profilePolyline3dAll = (Polyline3d) polyline3dZ.clone();
		//チェック情報
		final Point3d startPoint = profilePolyline3dAll.getFirstPoint();
		String labelString = "レコード番号" + "=" + recordID;
		labelString = labelString + " " + "長さ(2D)" + "=" + Fmt.fmt(length_2D, 3);
		if(reverse){
			//点列の順序を反転
			labelString = labelString + " " + "点列の順序を反転";
		}
		consecutiveChecked++;
		checkedInfo.addInfo(consecutiveChecked, labelString, profilePolyline3dAll, startPoint, profilePolyline3dAll);

		//サンプリングピッチ（メートル）
		final double distancePitch = shpSlopePointFromTin0Dialog.getSamplingPitch();
		final double slopeAngleMin = shpSlopePointFromTin0Dialog.getSlopeAngleMin();
		final double slopeAngleMax = shpSlopePointFromTin0Dialog.getSlopeAngleMax();
		final double distanceFromSaplingPoint = shpSlopePointFromTin0Dialog.getDistanceFromSaplingPoint();

		//サンプリン点を最大で 1,000,000　のループ処理
		for(int sampleID = 0; sampleID < 1000000; sampleID++){
			// Sample positions are sampleID × pitch from the start, with at most one million
			// samples. Example: a length of 250 m, a pitch of 50 m and a distance of 100 m give
			// samples at 0, 50, 100, 150 and 200 m, and 250 m ends the loop. A pitch of zero keeps
			// every sample at 0 m, so the loop then runs to the cap.
			final double sampleDistance = sampleID * distancePitch;
			if(sampleDistance >= length_2D){
				//ループ抜け
				break;
			}
			//サンプリング点の座標
			Point3d startPoint3d = polyline3dZ.getPointDistance2D(sampleDistance);
			// A null sample point ends sampling for this part.
			if(startPoint3d == null){
				//ループ抜け
				break;
			}

			DataSet dataSet0 = null;
			// The window ends distanceFromSaplingPoint further along. While that end lies inside
			// the line the full distance is the run, so in the example the samples at 0, 50 and
			// 100 m end at 100, 150 and 200 m. A null end point returns from the method, which
			// drops all later samples of this part.
			final double distance02 = sampleDistance + distanceFromSaplingPoint;
			if(distance02 < length_2D){
				DataSet dataSet = null;
				//終点を使う
				final Point3d endPoint3d = polyline3dZ.getPointDistance2D(distance02);
				if(endPoint3d == null){
					return;
				}
				//標高差
				final double differenceInElevation = Math.abs(endPoint3d.z - startPoint3d.z);
				//選定条件 勾配角度範囲内
				//勾配角度（単位　度）
				final double slopeDegree = Math.toDegrees(Math.atan2(differenceInElevation, distanceFromSaplingPoint));
				// The rise is taken as an absolute value, so windows going down count the same as
				// windows going up, and the angle is atan2(rise, run). Example: a rise of 20 m
				// over 100 m gives atan(0.2) ≈ 11.31 degrees, which is kept for a range of 10 to
				// 30 degrees. Both limits are inclusive.
				if(slopeAngleMin <= slopeDegree && slopeDegree <= slopeAngleMax){
					//勾配の範囲内なら新しいポリライン
					Polyline3d polyline3dPart = null;
					//距離を指定してパーツを切り出す
					if(sampleID == 0){
						// Sample 0 starts at the line's start, so the whole profile is copied.
						// Later samples cut the profile at sampleDistance, and the first
						// distanceFromSaplingPoint of that piece is kept as the window.
						polyline3dPart = (Polyline3d) polyline3dZ.clone();
					} else{
						polyline3dPart = Polyline3dUtil.getPartPolylineLatter(polyline3dZ, sampleDistance);
					}
					//最初のn m のポリラインパーツを取ってくる
					polyline3dPart = Polyline3dUtil.getPartPolylineFirst(polyline3dPart, distanceFromSaplingPoint);
					// The DataSet stores the sample start point, the zero-based sample index, the
					// horizontal run and the angle. The check point is a separate clone added to
					// confirmInfo and numbered across the file by consecutiveConfirm.
					dataSet = new DataSet(polyline3dPart, differenceInElevation);
					//初期座標
					dataSet.point3dInit = (Point3d) startPoint3d.clone();
					//サンプリング番号
					dataSet.samplingID = sampleID;
					//長さ
					dataSet.length2D = distanceFromSaplingPoint;
					//勾配角度
					dataSet.slopeDegree = slopeDegree;

					final Point3d point3dCheck = (Point3d) startPoint3d.clone();
					labelString = "レコード番号" + "=" + recordID;
					labelString = labelString + " " + "サンプリング番号" + "=" + (sampleID + 1);
					labelString = labelString + " " + "勾配" + "=" + Fmt.fmt(slopeDegree, 3);
					consecutiveConfirm++;
					confirmInfo.addInfo(consecutiveConfirm, labelString, point3dCheck, point3dCheck);

					// dataSet0 stays null when the angle is out of range, so nothing is added for
					// that sample.
					dataSet0 = dataSet;
				}
			} else{
				//終点はない 残りの部分を使う
				final Point3d endPoint3d = polyline3dZ.getLastPoint();
				//パーツの長さ
				final double length_Part = length_2D - sampleDistance;
				// Here the window runs from the sample to the line's end, so its run is shorter
				// than the full distance. In the example the 150 m sample has a run of 250 − 150 =
				// 100 m and the 200 m sample a run of 50 m. A run of zero or less, or one above
				// distanceFromSaplingPoint, is logged and ends the method.
				if(length_Part <= 0.0){
					ErrorLog.println("SHPSlopePointFromTin0Action::process06 length02 = " + length_Part);
					return;
				}
				if(length_Part > distanceFromSaplingPoint){
					ErrorLog.println("SHPSlopePointFromTin0Action::process06 length02 = " + length_Part);
					return;
				}
				//標高差
				final double differenceInElevation = Math.abs(endPoint3d.z - startPoint3d.z);
				//選定条件 勾配角度範囲内
				//勾配角度（単位　度）
				final double slopeDegree = Math.toDegrees(Math.atan2(differenceInElevation, length_Part));
				// The same angle test is applied over the shorter run, so a smaller rise can reach
				// the range: 10 m over 50 m also gives about 11.31 degrees.
				if(slopeAngleMin <= slopeDegree && slopeDegree <= slopeAngleMax){
					Polyline3d polyline3dPart = null;
					//距離を指定してパーツを切り出す
					if(sampleID == 0){
						// The remaining piece is already no longer than the window, so it is kept
						// without a second cut, and the confirm label also shows the run.
						polyline3dPart = (Polyline3d) polyline3dZ.clone();
					} else{
						polyline3dPart = Polyline3dUtil.getPartPolylineLatter(polyline3dZ, sampleDistance);
					}
					final DataSet dataSet = new DataSet(polyline3dPart, differenceInElevation);
					//初期座標
					dataSet.point3dInit = (Point3d) startPoint3d.clone();
					//サンプリング番号
					dataSet.samplingID = sampleID;
					//長さ
					dataSet.length2D = length_Part;
					//勾配角度
					dataSet.slopeDegree = slopeDegree;

					final Point3d point3dCheck = (Point3d) startPoint3d.clone();
					labelString = "レコード番号" + "=" + recordID;
					labelString = labelString + " " + "サンプリング番号" + "=" + (sampleID + 1);
					labelString = labelString + " " + "勾配" + "=" + Fmt.fmt(slopeDegree, 3);
					labelString = labelString + " " + "距離" + "=" + Fmt.fmt(length_Part);
					consecutiveConfirm++;
					confirmInfo.addInfo(consecutiveConfirm, labelString, point3dCheck, point3dCheck);

					dataSet0 = dataSet;
				}
			}

			//ポイントを追加する
			if(dataSet0 != null){
				// The record's temporary slot holds an ArrayList of DataSet, created on the first
				// hit; both save methods read it back with the same cast.
				ArrayList<DataSet> arrayList = (ArrayList<DataSet>) record.getTemporary();
				if(arrayList == null){
					arrayList = new ArrayList<DataSet>();
					//temporaryオブジェクトに追加
					record.setTemporary(arrayList);
				}
				arrayList.add(dataSet0);
			}

		}
	}

	//シェープファイルに保存する
	private void processSaveShp(final SHPData oriShpData, final SHPRecord[] recordArray,
			final boolean point, final File savefile){
		// The output data is created from the source data, and its type is set to 11 (PointZ) or
		// 13 (PolyLineZ), the shapefile codes for point and polyline shapes with Z values.
		final SHPData saveShpData = SHPDataUtil.createShpData(oriShpData, savefile, landReport);

		//ShapeType=13 ポリライン　Z含む
		if(point){
			//ShapeType=11 ポイント　Z含む
			saveShpData.setShapeType(11);
		} else{
			saveShpData.setShapeType(13);
		}
		//属性フィールドを追加するのかしないのかを取得（レコード番号）
		//  属性フィールド添加　　　String fieldName, char valueType
		// int valueLength, int valueDecimalPlace, int[] length
		String fieldNameRecordNumberMem = null;
		// Each of the five optional fields is added only when its box is on and its name is not
		// empty; otherwise its name stays null and no value is set for it later. Record and sample
		// numbers are 9-digit integers, and the other three fields use width 8 with 3 decimals.
		if(shpSlopePointFromTin0Dialog.isFieldNameRecordNumber()){
			fieldNameRecordNumberMem = shpSlopePointFromTin0Dialog.getFieldNameRecordNumber();
			if(fieldNameRecordNumberMem == null || fieldNameRecordNumberMem.length() == 0){
				fieldNameRecordNumberMem = null;
			} else{
				saveShpData.appendAttribute(fieldNameRecordNumberMem, 'N',
						9, 0, null);
			}
		}
		//属性フィールドを追加するのかしないのかを取得（サンプリング番号）
		//  属性フィールド添加　　　String fieldName, char valueType
		// int valueLength, int valueDecimalPlace, int[] length
		String fieldNameSamplingNumberMem = null;
		if(shpSlopePointFromTin0Dialog.isFieldNameSamplingNumber()){
			fieldNameSamplingNumberMem = shpSlopePointFromTin0Dialog.getFieldNameSamplingNumber();
			if(fieldNameSamplingNumberMem == null || fieldNameSamplingNumberMem.length() == 0){
				fieldNameSamplingNumberMem = null;
			} else{
				saveShpData.appendAttribute(fieldNameSamplingNumberMem, 'N',
						9, 0, null);
			}
		}
		//属性フィールドを追加するのかしないのかを取得（勾配の角度）
		//  属性フィールド添加　　　String fieldName, char valueType
		// int valueLength, int valueDecimalPlace, int[] length
		String fieldNameSlopeAngleMem = null;
		if(shpSlopePointFromTin0Dialog.isFieldNameSlopeAngle()){
			fieldNameSlopeAngleMem = shpSlopePointFromTin0Dialog.getFieldNameSlopeAngle();
			if(fieldNameSlopeAngleMem == null || fieldNameSlopeAngleMem.length() == 0){
				fieldNameSlopeAngleMem = null;
			} else{
				saveShpData.appendAttribute(fieldNameSlopeAngleMem, 'N',
						FIELD_LENGTH_8, DECIMAL_PLACE_3, null);
			}
		}
		//属性フィールドを追加するのかしないのかを取得（２次元長さ）
		//  属性フィールド添加　　　String fieldName, char valueType
		// int valueLength, int valueDecimalPlace, int[] length
		String fieldNameLength2DMem = null;
		if(shpSlopePointFromTin0Dialog.isFieldNameLength2D()){
			fieldNameLength2DMem = shpSlopePointFromTin0Dialog.getFieldNameLength2D();
			if(fieldNameLength2DMem == null || fieldNameLength2DMem.length() == 0){
				fieldNameLength2DMem = null;
			} else{
				saveShpData.appendAttribute(fieldNameLength2DMem, 'N',
						FIELD_LENGTH_8, DECIMAL_PLACE_3, null);
			}
		}
		//属性フィールドを追加するのかしないのかを取得（標高差（目線高を加味しない）
		//  属性フィールド添加　　　String fieldName, char valueType
		// int valueLength, int valueDecimalPlace, int[] length
		String fieldNameDifferenceInElevationMem = null;
		if(shpSlopePointFromTin0Dialog.isFieldNameDifferenceInElevation()){
			fieldNameDifferenceInElevationMem = shpSlopePointFromTin0Dialog.getFieldNameDifferenceInElevation();
			if(fieldNameDifferenceInElevationMem == null || fieldNameDifferenceInElevationMem.length() == 0){
				fieldNameDifferenceInElevationMem = null;
			} else{
				saveShpData.appendAttribute(fieldNameDifferenceInElevationMem, 'N',
						FIELD_LENGTH_8, DECIMAL_PLACE_3, null);
			}
		}

		// Each kept sample becomes its own output record, carrying the source record's attributes
		// plus the enabled fields. A source record with three hits therefore yields three output
		// records with the same copied attributes.
		int recordCount = 0;
		for(int recordID = 0; recordID < recordArray.length; recordID++){
			//レコード
			final ArrayList<DataSet> arrayList
					= (ArrayList<DataSet>) recordArray[recordID].getTemporary();
			if(arrayList == null){
				continue;
			}
			//temporaryオブジェクトから取り出し
			final Object[] objectArray = arrayList.toArray();
			// The list is copied into a typed array before the records are built.
			final DataSet[] dataSetArray = new DataSet[objectArray.length];
			System.arraycopy(objectArray, 0, dataSetArray, 0, objectArray.length);
			for(int index = 0; index < dataSetArray.length; index++){
				final SHPRecord saveShpRecord = saveShpData.createNewRecord();
				//追加されたシェープデータに属性値(SHPAttVal)の再生成
				SHPRecordUtil.copyAttribute(recordArray[recordID], saveShpRecord);
				//  属性値設定 String fieldName, int attributeValue
				if(fieldNameRecordNumberMem != null){
					// The record number is the one-based index among alive records and the
					// sampling number is sampleID + 1, so the first sample of the second record
					// writes 2 and 1.
					saveShpRecord.setAttributeInt(fieldNameRecordNumberMem, (recordID + 1));
				}
				if(fieldNameSamplingNumberMem != null){
					saveShpRecord.setAttributeInt(fieldNameSamplingNumberMem, dataSetArray[index].getSamplingNumber());
				}
				if(fieldNameSlopeAngleMem != null){
					saveShpRecord.setAttributeDouble(fieldNameSlopeAngleMem, dataSetArray[index].slopeDegree);
				}
				if(fieldNameLength2DMem != null){
					saveShpRecord.setAttributeDouble(fieldNameLength2DMem, dataSetArray[index].length2D);
				}
				if(fieldNameDifferenceInElevationMem != null){
					saveShpRecord.setAttributeDouble(fieldNameDifferenceInElevationMem, dataSetArray[index].getDifferenceOfElevation());
				}
				//シェープファイルにポイントかポリラインかを追加する
				if(point){
					//ポイントを設定する
					SHPRecordUtil.addPoint3d(saveShpRecord, dataSetArray[index].point3dInit);
				} else{
					//ポリラインを設定する
					SHPRecordUtil.addPolyline3d(saveShpRecord, dataSetArray[index].polyline3dPart);
				}
				// The record now carries either the sample start point or the cut window and is
				// appended; recordCount feeds the report text passed to the writer.
				saveShpData.addRecord(saveShpRecord);
				//カウント
				recordCount++;
			}

		}

		//保存する
		final boolean betaCopy = !hasLicense;
		// Without a license the writer gets the beta-copy flag, in line with the warning shown in
		// processDialog. The projection file uses the dialog's EPSG number and is written only
		// after a successful save.
		final boolean completed = SHPWriteUtil.writeShpFile(saveShpData, savefile, landReport,
				"レコード数" + "=" + Fmt.insertComma(recordCount), betaCopy);

		if(completed){
			final int epsgNumber = shpSlopePointFromTin0Dialog.getCoordSystemNumber();
			//prjファイルを作成する
			PRJWriter.writePrjFile(saveShpData.getFullName(), epsgNumber, landReport);
		}

	}

	//kmlに保存する
	private void processSaveKml(final SHPData oriShpData, final SHPRecord[] recordArray,
			final File saveFile){
		// KML labels join the record number and the hit index, so 3-2 marks the second kept sample
		// of the third alive record. Only XY is written, and an empty list writes no file.
		final ArrayList<String> labelArrayList = new ArrayList<String>();
		final ArrayList<Point2d> point2dArrayList = new ArrayList<Point2d>();
		for(int recordID = 0; recordID < recordArray.length; recordID++){
			//レコード
			//temporaryオブジェクトから取り出し
			final ArrayList<DataSet> arrayList = (ArrayList<DataSet>) recordArray[recordID].getTemporary();
			if(arrayList == null){
				continue;
			}
			//temporaryオブジェクトから取り出し
			final Object[] objectArray = arrayList.toArray();
			final DataSet[] dataSetArray = new DataSet[objectArray.length];
			System.arraycopy(objectArray, 0, dataSetArray, 0, objectArray.length);
			for(int index = 0; index < dataSetArray.length; index++){
				final Point3d point3dMem = dataSetArray[index].point3dInit;
				//ラベル
				final String point2dLabel = (recordID + 1) + "-" + (index + 1);
				final Point2d point2d = new Point2d(point3dMem.x, point3dMem.y);
				labelArrayList.add(point2dLabel);
				point2dArrayList.add(point2d);
			}
		}
		if(point2dArrayList.isEmpty()){
			return;
		}
		//配列に変換
		final String[] labelArray = StringUtil.systemArraycopy(labelArrayList);
		final Point2d[] point2dArray = Point2dUtil.systemArraycopy(point2dArrayList);
		final int epsgNumber = shpSlopePointFromTin0Dialog.getCoordSystemNumber();

		//保存する
		KMLSaveUtil.saveKmlFile(labelArray, point2dArray, epsgNumber, saveFile, landReport);

	}

	//サンプリング点ごとの抽出結果
	private class DataSet{
		//サンプリング点の座標
		Point3d point3dInit;
		//サンプリング点から切り出したポリライン
		final Polyline3d polyline3dPart;
		/**
		 * Zero-based index of the sample along its part; getSamplingNumber adds one for output.
		 */
		int samplingID;
		/**
		 * Angle in degrees from atan2 of the rise over the run.
		 */
		double slopeDegree;
		/**
		 * Horizontal run of the window: distanceFromSaplingPoint for full windows, or the
		 * remaining length for the last windows of a part.
		 */
		double length2D;
		/**
		 * Absolute elevation difference between the sample start and the window end.
		 */
		final double differenceOfElevation;

		DataSet(
				final Polyline3d polyline3dPart,
				final double differenceOfElevation){
			// A null piece is only logged; the DataSet is still built and used.
			this.polyline3dPart = polyline3dPart;
			this.differenceOfElevation = differenceOfElevation;
			if(polyline3dPart == null){
				ErrorLog.println("SHPSlopePointFromTin0Action::DataSet::DataSet polyline3dPart is null");
			}
		}

		int getSamplingNumber(){
			return samplingID + 1;
		}

		double getDifferenceOfElevation(){
			return differenceOfElevation;
		}

	}

}
