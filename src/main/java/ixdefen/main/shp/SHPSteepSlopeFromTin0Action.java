/*
 * Builds warning-zone polygons for steep slopes. It reads TIN triangles from the .txt files in one
 * folder, then takes either one polyline shapefile or every shapefile in a folder. For each record
 * with exactly two live polylines, it drapes both lines on the TIN and ranks them by average
 * elevation. It then offsets each line outward and closes the result into a 3D ring. Control runs
 * processDialog, then process00 to process02 (input checks), then process03 for each file and
 * process04 for each record. process04 leaves a DataSet on each record it finishes, and only those
 * records reach processSaveShp and processSaveKml. The dialog field and the consecutiveChecked and
 * consecutiveConfirm counters are shared across these steps.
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
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.BaryCenter;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline2dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 急傾斜地の警戒区域ポリゴン作成<br>
 *
 */
public class SHPSteepSlopeFromTin0Action extends WelraTroAction {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** 機能名 */
	private static final String MENU_NAME = "急傾斜地の警戒区域ポリゴン作成";

	/** シェープファイルのフィールド幅 write 用 */
	private static final int FIELD_LENGTH_8 = 8;

	/** シェープファイルの小数点以下の桁数 write 用 */
	private static final int DECIMAL_PLACE_3 = 3;

	/**
	 * 急傾斜地の警戒区域ポリゴン作成ダイアログ<br>
	 */
	private SHPSteepSlopeFromTin0Dialog shpSteepSlopeFromTin0Dialog;

	/**
	 * 機能名を指定して初期化する。<br>
	 * ライセンスファイルが正しければ、ダイアログ表示時に
	 * 変数hasLicense を true にする。<br>
	 * hasLicenseがfalse なら実行前に警告メッセージを表示し、
	 * 結果のシェープファイルのデータが改変されることを説明する。<br>
	 */
	public SHPSteepSlopeFromTin0Action(boolean clsein, AppMediator aim){
		// Only forwards to the superclass; the dialog field stays null until the first
		// processDialog call creates it.
		super(MENU_NAME, clsein, aim);
	}

	/**
	 * ダイアログを表示し、入力値を取得する<br>
	 */
	@Override
	public boolean processDialog(){

		//　ライセンスファイルの確認
		if(AppOpt.isLicenseOK()){
			// hasLicense is only ever set to true in this class, so once a license check passes it
			// stays true for later runs of this instance.
			hasLicense = true;
		}

		//　無料だと一部変更と警告する
		if(!hasLicense){
			// The warning is shown before the dialog opens; hasLicense is later passed to the
			// shapefile writer as its isNG flag.
			appMediator.showWarningDialog( menuName,
			  "ライセンスがないので、一部のデータが改変されます");
		}

		LandFrame landFrame = appMediator.getLandFrame();

		//　ダイアログの表示
		if(shpSteepSlopeFromTin0Dialog == null){
			// The dialog is built, packed and centred only once; later runs reuse it and just call
			// initialize again, keeping its position.
			shpSteepSlopeFromTin0Dialog = new SHPSteepSlopeFromTin0Dialog(MENU_NAME, appMediator);
			shpSteepSlopeFromTin0Dialog.initialize();
			shpSteepSlopeFromTin0Dialog.pack();
			shpSteepSlopeFromTin0Dialog.setLocationToCenter(landFrame);
		} else {
			shpSteepSlopeFromTin0Dialog.initialize();
		}
		// Every later step reads its paths, distances and field names from this same dialog
		// instance, so it must have been shown and confirmed before process00 runs.
		shpSteepSlopeFromTin0Dialog.setVisible(true);

		if(!shpSteepSlopeFromTin0Dialog.isOK()){
			return false;
		}
		return true;
	}

	/**
	 * 処理　process01() に委譲する。<br>
	 *
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo,
			Rect3d extent ){
		// Always returns true, even when process02 stops early after reporting a warning.
		process01( checkInfo, confirmInfo, extent );
		return true;
	}

	/**
	 * 処理　process02() に委譲する。<br>
	 *
	 */
	private void process01(CheckInfo checkInfo, CheckInfo confirmInfo,
			Rect3d extent ){
		process02( checkInfo, confirmInfo, extent );
	}

	/**
	 * 入力を確認し、シェープファイルを処理する<br>
	 *
	 * 1.Tinのフォルダにのファイルの数をレポートに出力し、読み込むファイル数が
	 *   意図通りかを確認する<br>
	 * 2.TINを読み込む<br>
	 * 3.複数のシェープファイルを順に読み込むか、単一のシェープファイルを読み込むか<br>
	 * 3a. 単一の時<br>
	 *　3a1. 入力シェープファイルの指定をチェックする<br>
	 *　3a2. 出力先のチェックを行う<br>
	 *     4. 処理を実行する<br>
	 * 3b. 複数の時<br>
	 *　3b1. 入力フォルダの存在をチェックする<br>
	 *　3b2. 入力フォルダのシェープファイルリストを取得する<br>
	 *　3b3. 出力先フォルダの存在をチェックする<br>
	 *　3b4. ファイルをループ<br>
	 *　5. 処理を実行する<br>
	 *
	 */
	private void process02(CheckInfo checkInfo, CheckInfo confirmInfo,
			Rect3d extent ){

		//	2.Tinのフォルダにのファイルをレポートに出力し、読み込むファイル数が
		//	  意図通りかを確認する
		String tinFolderPath = shpSteepSlopeFromTin0Dialog.getOpenTxt();

		//　TXTフォルダの存在をチェック
		File txtFolder = new File(tinFolderPath);
		// Each early return in process02 reports a warning, or nothing, and writes no output.
		if(!txtFolder.exists() ){
			landReport.report(Reportable.WARNING, txtFolder.getAbsolutePath() +
					"TIN(.txt)のフォルダがありません");
			return ;
		}

		//　フォルダ内の.txtファイルを探す
		File[] txtFiles = TXTFileUtil.listupTxtFiles(
				txtFolder, landReport);
		// A null or empty listing ends the run here without a further message from this method.
		if(txtFiles == null || txtFiles.length == 0){
			return ;
				}

		//　レポートに個数を出力
		landReport.report(Reportable.REPORT,
				txtFolder.getAbsolutePath() + " .txtファイル数=" +
				Fmt.insertComma(txtFiles.length));

		//　2.TINを読み込む
		TriPointTile triPointTile =
			TINTxtReader.createTriPointTile( txtFiles, landReport);
		// When no tile could be built from the text files, nothing else runs.
		if(triPointTile == null){
			return ;
				}

		//　レポートにTINのポリゴン数を出力する
		int num = triPointTile.size();
		landReport.report(Reportable.REPORT,
				txtFolder.getAbsolutePath() + "TIN(.txt)のポリゴン数=" + Fmt.insertComma(num));

		//　指定されたフィールド名をレポートに出力する
		if(shpSteepSlopeFromTin0Dialog.isFieldNameElevMax()){
		// These reports only echo the enabled field names; fields are created later in
		// processSaveShp.
		String attName = shpSteepSlopeFromTin0Dialog.getFieldNameElevMax();
			landReport.report(Reportable.REPORT, "追加のフィールド名 = " +
					"「" +	attName + "」");
		}
		if(shpSteepSlopeFromTin0Dialog.isFieldNameElevMin()){
			String attName = shpSteepSlopeFromTin0Dialog.getFieldNameElevMin();
			landReport.report(Reportable.REPORT, "追加のフィールド名 = " +
					"「" +	attName + "」");
					}
		if(shpSteepSlopeFromTin0Dialog.isFieldNameElevDiff()){
			String attName = shpSteepSlopeFromTin0Dialog.getFieldNameElevDiff();
			landReport.report(Reportable.REPORT, "追加のフィールド名 = " +
					"「" +	attName + "」");
					}
		if(shpSteepSlopeFromTin0Dialog.isFieldNameTiltAngle()){
			String attName = shpSteepSlopeFromTin0Dialog.getFieldNameTiltAngle();
			landReport.report(Reportable.REPORT, "追加のフィールド名 = " +
					"「" +	attName + "」");
					}
		if(shpSteepSlopeFromTin0Dialog.isFieldNameDistanceLower()){
			String attName = shpSteepSlopeFromTin0Dialog.getFieldNameDistanceLower();
			landReport.report(Reportable.REPORT, "追加のフィールド名 = " +
					"「" +	attName + "」");
					}

		//　レポートの最終行に出力されるようにスクロールする
		appMediator.showReportLastRow();

		//　3.複数のシェープファイルを読み込むか、単一のシェープファイルを読み込むか
		if(!shpSteepSlopeFromTin0Dialog.isFileOrFolderFile()){

			//　3b. 複数のシェープファイルを読み込む

			//　3b1. 入力フォルダの存在をチェックする
			String openFolder = shpSteepSlopeFromTin0Dialog.getOpenShp();
				// In folder mode, getOpenShp and getSaveShp hold folder paths; in the single-file
				// branch they hold file paths.
				File openFolderFile = new File(openFolder);
				if(!openFolderFile.exists() ){
					landReport.report(Reportable.WARNING,
					"フォルダ[" + openFolder +
					"]がありません");
					return ;
						}

			//　3b2. 入力フォルダのシェープファイルリストを取得する
			File[] shpFiles = SHPUtil.listupShpFiles(openFolderFile, landReport);
			// A null listing stops the run; an empty array only makes the loop below do nothing.
			if(shpFiles == null){
				return;
			}

			//　3b3. 出力先フォルダの存在をチェックする
				String saveFolder = shpSteepSlopeFromTin0Dialog.getSaveShp();
				// A save folder is required, while the KML folder below is optional.
				if(saveFolder == null || saveFolder.length() == 0){
					landReport.report(Reportable.WARNING,
							"保存するシェープファイルのフォルダが指定されていません");
					return ;
				}
				File saveFolderFile = new File(saveFolder);
				if(!saveFolderFile.exists()){
					landReport.report(Reportable.WARNING,
			"保存するシェープファイルのフォルダ "
				+ saveFolderFile.getAbsolutePath() + "　がありません");
					return ;
				}

				//　保存するKMLファイルのフォルダ
				File saveKmlFolderFile = null;
				String saveKmlPath = shpSteepSlopeFromTin0Dialog.getSaveKml();
				// A missing KML folder only warns and turns KML output off for every file;
				// shapefile output still goes ahead.
				if(saveKmlPath != null && saveKmlPath.length() > 0 ){
					saveKmlFolderFile = new File(saveKmlPath);
					if(!saveKmlFolderFile.exists()){
						landReport.report(Reportable.WARNING,
								saveKmlFolderFile.getAbsolutePath() + " フォルダがありません");
						saveKmlFolderFile = null;
					}
				}

			//　3b4. ファイルをループ
			for(int ii=0; ii<shpFiles.length; ii++){

				//　保存するshpファイル
				String saveFname = shpFiles[ii].getName();
				// Each output keeps the name returned by getBodyName for its input, with .shp or
				// .kml added, placed in the chosen output folder.
				saveFname = StringUtil.getBodyName( saveFname );
				File saveShpFile = new File( saveFolderFile, saveFname + ".shp");

				//　保存するKMLファイル
				File saveKmlFile = null;
				if(saveKmlFolderFile != null){
					saveKmlFile = new File( saveKmlFolderFile, saveFname + ".kml");
				}

				//　5. 処理を実行する
				consecutiveChecked = 0;
				consecutiveConfirm = 0;
				process03( shpFiles[ii], triPointTile,
						saveShpFile, saveKmlFile,
						checkInfo, confirmInfo, extent );
				// Cancellation is checked only between files, so the file just processed has
				// already been written when the loop stops.
				if(measureCanceled){
					break;
						}
					}
		} else {
			//　3a. 単一のシェープファイルを読み込む

				//　3a1. 入力シェープファイルの指定をチェックする
			String openFileName = shpSteepSlopeFromTin0Dialog.getOpenShp();
			// Single-file branch: one input shapefile and explicit output file names.
			File openFile = new File(openFileName);
			if(!openFile.exists()){
				landReport.report(Reportable.WARNING,
						"ファイル[" + openFileName + "]" + "がありません");
				return ;
					}

			//　3a2. 出力先のチェックを行う
				//　保存するシェープファイル
			String saveShpName = shpSteepSlopeFromTin0Dialog.getSaveShp();
				if(saveShpName == null || saveShpName.length() == 0){
					landReport.report(Reportable.WARNING,
							"保存するシェープファイルが指定されていません");
					return;
						}

				//　拡張子を確認　設定しなおす
				if(!StringUtil.isSameExtension(saveShpName, "shp")){
					saveShpName += ".shp";
						}

				File saveShpFile = new File( saveShpName );

				//　保存するKMLファイル
				File saveKmlFile = null;
				String saveKmlFileName = shpSteepSlopeFromTin0Dialog.getSaveKml();
				// KML is optional; names that already end in kml or kmz are kept as they are, and
				// any other name gets .kml.
				if(saveKmlFileName != null && saveKmlFileName.length() > 0) {
					// .kml拡張子を追加する
					if(!StringUtil.isSameExtension(saveKmlFileName, "kml") &&
						!StringUtil.isSameExtension(saveKmlFileName, "kmz")	){
						saveKmlFileName += ".kml";
					}
					saveKmlFile = new File( saveKmlFileName );
				}

				//　5. 処理を実行する
				consecutiveChecked = 0;
				consecutiveConfirm = 0;
				process03( openFile, triPointTile,
						saveShpFile, saveKmlFile,
						checkInfo, confirmInfo, extent );
		}
	}

	/**
	 * シェープファイルを読み込み、処理する<br>
	 *
	 * 1.recordの数を出力する<br>
	 * 2.SHPRecordを順に処理する<br>
	 * 3.処理対象のレコードが無ければ終了する<br>
	 *
	 * 4.必要ならシェープファイル、KMLファイルに出力する<br>
	 *
	 */
	private void process03(File openFile, TriPointTile triPointTile,
			File saveShpFile, File saveKmlFile,
			CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d extent ){

		//　1.recordの数を出力する
		//　　シェープファイルを読み込む
		measureString0 = openFile.getName();
		// measureString0 is set to the file name before reading.
		SHPData shpData = SHPReadAction.readShpFile(openFile, appMediator);
		if(shpData == null){
			return ;
				}

		//　データ型がポリラインかを確認
		if(!shpData.isPolyline()){
			landReport.report(Reportable.WARNING,
			openFile.getAbsolutePath() + " ポリラインのシェープファイルではありません");
			return ;
				}

		//　アクティブレコードを抽出
		SHPRecord[] recordArray = shpData.getRecordArrayAlive();
		// Only live records are processed, so recordNum below counts positions in this array, not
		// record numbers in the file.
		if(recordArray == null){
			return ;
				}

		landReport.report(Reportable.REPORT,
					openFile.getName() + " レコード数=" + Fmt.insertComma(recordArray.length));
			appMediator.showReportLastRow();

		//　2.SHPRecordを順に処理する
			for(int ii=0; ii<recordArray.length; ii++){
				// recordNum is 1-based; the KML names in processSaveKml use the same numbering.
				process04( openFile, ii+1, recordArray[ii],
					triPointTile, checkInfo, confirmInfo);
			}

			//　3.もし、処理対象のレコードが無ければ、ファイルを出力せずに終了する
			boolean isTemp = false;
			// process04 marks a finished record with setTemporary, so a file where every record
			// was rejected writes neither a shapefile nor a KML file.
			for(int ii=0; ii<recordArray.length; ii++){

				//　変数temporaryが存在すれば処理済みと判断し、シェープファイルを作成
				if(recordArray[ii].getTemporary() != null){
					isTemp = true;
					break;
				}
			}
			if(!isTemp){
				return;
			}

			//　4.必要ならシェープファイル、KMLファイルに出力する
		//　4b.シェープファイルを出力する
		if(saveShpFile != null){
			processSaveShp(shpData, recordArray, saveShpFile);
					}
		//　4c.KMLファイルを出力する
		if(saveKmlFile != null){
			// Both outputs take the same record array, so they hold the same set of polygons.
			processSaveKml(shpData, recordArray, saveKmlFile);
				}
	}

	/**
	 * 急傾斜地の警戒区域のポリゴンを作成する<br>
	 *
	 */
	private void process04(File openFile, int recordNum, SHPRecord record,
		TriPointTile triPointTile, CheckInfo checkInfo, CheckInfo confirmInfo ){

		//　ポリラインのSHPレコードにはポリラインが２本必要
		SHPPolyline[] polylines = record.getShpPolylineAlive();
		// Every rejection in process04 reports the 1-based record position and returns without
		// setting a DataSet, so the record is left out of both outputs.
		if(polylines == null || polylines.length == 0){
			landReport.report(Reportable.WARNING,
					openFile.getName() + " レコード番号=" + recordNum +
					" ポリラインがありません");
			return ;
					}

		//　ポリラインが２本ないとエラー
		if(polylines.length != 2){
			landReport.report(Reportable.WARNING,
					openFile.getName() + " レコード番号=" + recordNum +
					" ポリライン数=" + polylines.length );
			return ;
						}
		Chk.wrt( "SHPSteepSlopeFromTin0Action::process04 shpPolylineOpen.length is two");

		// polyline3d keeps the record's own vertices; these copies are used below for the
		// barycentre, the side test and the offsets.
		Polyline3d[] polyline3d = new Polyline3d[2];
		polyline3d[0] = polylines[0].createPolyline3d();
		polyline3d[1] = polylines[1].createPolyline3d();
		//　ＴＩＮで3次元化する
		Polyline3d[] polyline3dOnTin =  new Polyline3d[2];
		for(int ii=0; ii<2; ii++){
			// Each draped line needs at least two points; if either line fails, the whole record
			// is rejected.
			polyline3dOnTin[ii] = triPointTile.processTo3DSingle(
				polyline3d[ii].size(), polyline3d[ii].getX(),
				polyline3d[ii].getY(), null, true );
			if(polyline3dOnTin[ii] == null ||
					polyline3dOnTin[ii].size() < 2 ){
				landReport.report(Reportable.WARNING,
						openFile.getName() + " レコード番号=" + recordNum +
						" の" + (ii+1) + "番目のポリラインが三次元化できません");
				return ;
					}
				}

		//　ポリライン平均ｚを求める
		double[] averageZ = new double[2];
		for(int ii=0; ii<2; ii++){
			// Elevations come from the draped lines, so they reflect the TIN surface and not any z
			// stored in the shapefile.
			averageZ[ii] = polyline3dOnTin[ii].getAverageElevation();
		    Chk.wrt( "SHPSteepSlopeFromTin0Action::process04 averageZ[" + ii + "] = " + averageZ[ii]);
		}
		//　上と下のラインを求める
		int idUpper, idLower;
		if(averageZ[0] >= averageZ[1]){
			idUpper = 0;
			idLower = 1;
		} else {
			idUpper = 1;
			idLower = 0;
		}

		//　Ｚの差を求める
		double elevationDiff = averageZ[idUpper] - averageZ[idLower];
		Chk.wrt( "SHPSteepSlopeFromTin0Action::process04 elevationDifference = " + elevationDiff);

		//　出力するシェープファイルのフィールドの値を保持する
		DataSet dataSet = new DataSet();
		// elevationMax and elevationMin are average elevations of the two lines, not peak or
		// lowest vertex values.
		dataSet.elevationMax = averageZ[idUpper];
		dataSet.elevationMin = averageZ[idLower];

		//　重心を求める
		BaryCenter baricenter = new BaryCenter();
		baricenter.addPolyline( polyline3d[0] );
		baricenter.addPolyline( polyline3d[1] );

		//　重心に対するポリラインの側を判定し、1 なら向きを反転する
		for(int ii=0; ii<2; ii++){
			// When getSidePolyline returns 1, both the original line and its draped copy are
			// reversed together, so their first and last points still match when the ring is
			// assembled.
			int leftRight = Geom2d.getSidePolyline(baricenter.getCoordX(),
					baricenter.getCoordY(), polyline3d[ii].size(),
					polyline3d[ii].getX(), polyline3d[ii].getY(), false);
			if(leftRight == 1){
				polyline3d[ii].reverse();
				polyline3dOnTin[ii].reverse();
			}
		}

		//　チェック　ポリラインのデータをcheckInfoに積む
		consecutiveChecked ++;
		for(int ii=0; ii<2; ii++){
			String parcelName = "レコード番号=" + (recordNum) + " ポリライン " +
			((ii==0)?"上端":"下端");
			// Clones are stored so the entries in checkInfo are separate objects from the lines
			// used later.
			Polyline3d ptemp = (Polyline3d)(polyline3dOnTin[ii].clone());
			Point3d pp = ptemp.getFirstPoint();
			checkInfo.addInfo(consecutiveChecked, parcelName, ptemp, pp, ptemp );
		}

		//　上側のラインをオフセットする
		Polyline3d polyline3dUpper = new Polyline3d( polyline3d[idUpper].size() );

			// The upper offset uses the dialog distance as given, with no limit.
			double distLimit = shpSteepSlopeFromTin0Dialog.getOffsetDistanceUpper();
			Polyline2d polyline2d0 = polyline3d[idUpper].createPolyline2d();

			//　オフセットさせる
			Polyline2d polyline2dOffset = polyline2d0.createOffsetPolyline(
					true, distLimit, false);
			int vertNum = polyline2dOffset.size();
			double[] coordX = polyline2dOffset.getX();
			double[] coordY = polyline2dOffset.getY();

			//　Ｚをとる
			Point3d pointIn3D = new Point3d();
			for(int ii=0; ii<vertNum; ii++){
				pointIn3D.x = coordX[ii];
				pointIn3D.y = coordY[ii];
				// getElevationOnTin fills pointIn3D.z and returns false off the TIN; such vertices
				// are logged and dropped, so the upper line can have fewer points than the offset.
				boolean isPolygon = triPointTile.getElevationOnTin(pointIn3D);
				if(isPolygon){
					//　あれば追加する
					polyline3dUpper.add( pointIn3D.x, pointIn3D.y, pointIn3D.z );
				} else {
					ErrorLog.println(
			"SHPSteepSlopeFromTin0Action::process04 upper cannot get z from tin for ii=" + ii );
				}
			}
			Chk.wrt( "SHPSteepSlopeFromTin0Action::process04 polyline3dUpper.size = " + (polyline3dUpper.size()));

		//　下側のラインをオフセットする
		Polyline3d polyline3dLower = new Polyline3d( polyline3d[idLower].size() );

			// The lower distance is capped at twice the elevation difference. For example, a
			// dialog value of 50 with a difference of 24.5 gives 49, while a difference of 30
			// gives 60, so 50 is kept.
			distLimit = shpSteepSlopeFromTin0Dialog.getOffsetDistanceLower();

			//　Ｚの差の２倍が閾値より小さい場合はそれを使う
			if(elevationDiff * 2.0 < distLimit){
				distLimit = elevationDiff * 2.0;
			}

			//	出力するシェープファイルに記録するフィールドの値
			dataSet.distanceLower = distLimit;

			polyline2d0 = polyline3d[idLower].createPolyline2d();

			//　オフセットさせる
			polyline2dOffset = polyline2d0.createOffsetPolyline(
					true, distLimit, false);
			vertNum = polyline2dOffset.size();
			coordX = polyline2dOffset.getX();
			coordY = polyline2dOffset.getY();

			//　Ｚをとる
			pointIn3D = new Point3d();
			for(int ii=0; ii<vertNum; ii++){
				pointIn3D.x = coordX[ii];
				pointIn3D.y = coordY[ii];
				boolean isPolygon = triPointTile.getElevationOnTin(pointIn3D);
				if(isPolygon){
					//　あれば追加する
					polyline3dLower.add( pointIn3D.x, pointIn3D.y, pointIn3D.z );
				} else {
					ErrorLog.println(
					"SHPSteepSlopeFromTin0Action::process04 upper cannot " +
					"get z from tin for ii=" + ii );
					}
			}
			Chk.wrt( "SHPSteepSlopeFromTin0Action::process04 polyline3dLower.size = " + (polyline3dLower.size()));

		//　ポリゴンを作成する
		Polyline3d polyline3dPolygon = new Polyline3d(100);

		//　下側のポリラインの末端を追加する
		polyline3dPolygon.add( polyline3dOnTin[idLower].getLastPoint() );
		//　上側のラインを処理順に追加する
		polyline3dPolygon.add( polyline3dOnTin[idUpper].getFirstPoint() );
		Polyline3dUtil.appendVertex( polyline3dPolygon, polyline3dUpper );
		polyline3dPolygon.add( polyline3dOnTin[idUpper].getLastPoint() );

		//　下側のポリラインの始点とオフセットしたラインの頂点を追加する
		polyline3dPolygon.add( polyline3dOnTin[idLower].getFirstPoint() );
		Polyline3dUtil.appendVertex( polyline3dPolygon, polyline3dLower );

		//　最後でしめる
		polyline3dPolygon.add(polyline3dOnTin[idLower].getLastPoint() );

//! ConfirmInfo
		//　確認
		consecutiveConfirm ++;
		String parcelName = "レコード番号=" + (recordNum) + " ポリゴン";
		parcelName += " 頂点数=" + polyline3dPolygon.size();
		// distLimit here holds the capped lower offset distance.
		parcelName += " 急傾斜地の下端側の幅=" + Fmt.fmt(distLimit, 1);
		Polyline3d ptemp = (Polyline3d)(polyline3dPolygon.clone() );
		Point3d pp = ptemp.getFirstPoint();

	    confirmInfo.addInfo( consecutiveConfirm, parcelName, ptemp, pp, ptemp );

//! シェープファイルの出力のための処理

		//　付加するシェープファイルに出力するレコードやフィールドの値を保持する
		dataSet.polyline3dPolygon = polyline3dPolygon;
		// Setting the DataSet is the only marker process03, processSaveShp and processSaveKml use
		// to decide which records were processed.
		record.setTemporary(dataSet);
	}

	/**
	 * シェープファイルを出力する<br>
	 *
	 *　1.shpDataを作成する<br>
	 *　　設定値をコピーする<br>
	 * 2.対象とするrecordを作成する<br>
	 * 3.シェープファイルを出力する<br>
	 * 4.prjファイルを出力する<br>
	 *
	 */
	private void processSaveShp(SHPData shpDataOpen, SHPRecord[] recordArray,
		File saveShpFile){

//　1.shpDataを作成する
//　　設定値をコピーする
		SHPData shpData = SHPDataUtil.createShpData(shpDataOpen, saveShpFile, landReport);

		//　タイプを変える
		shpData.setShapeType(15);

		//　フィールドを作成する
		String fieldNameElevMax = null;
		String fieldNameElevMin = null;
		String fieldNameElevDiff = null;
		String fieldNameDistanceLower = null;

		// A field is added only when its option is on and its name is non-empty; a blank name is
		// reset to null, so the value-setting step below skips it.
		if(shpSteepSlopeFromTin0Dialog.isFieldNameElevMax()){
			fieldNameElevMax = shpSteepSlopeFromTin0Dialog.getFieldNameElevMax();
			if(fieldNameElevMax != null && fieldNameElevMax.length() > 0){
				// Numeric fields are 8 characters wide with 3 decimals, so a value such as
				// 1234.567 exactly fills the width.
				shpData.appendAttribute(fieldNameElevMax, 'N',
					FIELD_LENGTH_8, DECIMAL_PLACE_3, null);
			} else {
				fieldNameElevMax = null;
			}
		}
		if(shpSteepSlopeFromTin0Dialog.isFieldNameElevMin()){
			fieldNameElevMin = shpSteepSlopeFromTin0Dialog.getFieldNameElevMin();
			if(fieldNameElevMin != null && fieldNameElevMin.length() > 0){
				shpData.appendAttribute(fieldNameElevMin, 'N',
					FIELD_LENGTH_8, DECIMAL_PLACE_3, null);
			} else {
				fieldNameElevMin = null;
			}
		}
		if(shpSteepSlopeFromTin0Dialog.isFieldNameElevDiff()){
			fieldNameElevDiff = shpSteepSlopeFromTin0Dialog.getFieldNameElevDiff();
			if(fieldNameElevDiff != null && fieldNameElevDiff.length() > 0){
				shpData.appendAttribute( fieldNameElevDiff, 'N',
					FIELD_LENGTH_8, DECIMAL_PLACE_3, null);
			} else {
				fieldNameElevDiff = null;
			}
		}
		if(shpSteepSlopeFromTin0Dialog.isFieldNameDistanceLower()){
			fieldNameDistanceLower = shpSteepSlopeFromTin0Dialog.getFieldNameDistanceLower();
			if(fieldNameDistanceLower != null && fieldNameDistanceLower.length() > 0){
				shpData.appendAttribute( fieldNameDistanceLower, 'N',
					FIELD_LENGTH_8, DECIMAL_PLACE_3, null);
			} else {
				fieldNameDistanceLower = null;
			}
		}

//　2.レコードを作成する
//　フィールド値を設定
		int outRecordNum = 0;
		for(int ii=0; ii<recordArray.length; ii++){
			// Records without a DataSet were rejected in process04 and are left out of the output.
			DataSet dataset = (DataSet)(recordArray[ii].getTemporary());
			if(dataset == null){
				continue;
			}

				//　付け替える　新しいレコードを作成し、データをコピーする
				SHPRecord outRecord = shpData.createNewRecord();

				//　属性を元のシェープファイルのレコードからコピーする
				SHPRecordUtil.copyAttribute( recordArray[ii], outRecord);

				//　付加するフィールドに値を設定する
				if(fieldNameElevMax != null){
					outRecord.setAttributeDouble(fieldNameElevMax, dataset.elevationMax);
				}
				if(fieldNameElevMin != null){
					outRecord.setAttributeDouble(fieldNameElevMin, dataset.elevationMin);
				}
				if(fieldNameElevDiff != null){
					// This equals the elevationDiff that process04 used to cap the lower distance.
					outRecord.setAttributeDouble(fieldNameElevDiff,
						dataset.elevationMax - dataset.elevationMin );
				}
				if(fieldNameDistanceLower != null){
					outRecord.setAttributeDouble(fieldNameDistanceLower,
						dataset.distanceLower );
				}

				//　ジオメトリーを付け替える
				SHPRecordUtil.addPolyline3d(outRecord, dataset.polyline3dPolygon );
				outRecordNum ++;

				//　出力レコードにする
				shpData.addRecord(outRecord);
			}

		//　3.シェープファイルを出力する
		boolean isNG = !hasLicense;
		String message = "レコード数=" + Fmt.insertComma(outRecordNum);
		boolean isNormal = SHPWriteUtil.writeShpFile(
			shpData, saveShpFile, landReport, message, isNG);

		//　4.prjファイルを出力する
		if(isNormal){
			int coordSys = shpSteepSlopeFromTin0Dialog.getCoordSystemNumber();
			String fullName = shpData.getFullName();
			PRJWriter.writePrjFile(fullName, coordSys, landReport);
		}
	}

	/**
	 * 急傾斜地の警戒区域をKMLファイルに出力する<br>
	 *
	 * 1.レコードを順にループする<br>
	 * 2.面ポリゴンの作成<br>
	 * 3.面ポリゴンをリストに追加する<br>
	 * 4.リストをＫＭＬに出力する<br>
	 *
	 */
	private void processSaveKml(SHPData shpDataOpen, SHPRecord[] recordArray,
		File saveKmlFile){

//　1.レコードを順にループする
ArrayList nameList = new ArrayList();
// The two lists stay aligned index by index: each name entry matches the ring added beside it.
ArrayList polylineList =
	new ArrayList();
for(int ii=0; ii<recordArray.length; ii++){
	DataSet dataset = (DataSet)(recordArray[ii].getTemporary());
	if(dataset == null){
		continue;
			}
		//　2.2次元に変換
		Polyline2d polyline2dPolygon = dataset.polyline3dPolygon.createPolyline2d();

		//　3.リストに追加　名前はレコード番号
		nameList.add(Integer.toString(	ii+1 ) );
		polylineList.add( polyline2dPolygon );
}

// When no record has a DataSet, no KML file is written.
if(polylineList.isEmpty()){
	return;
		}

//　4.KMLを出力する
KMLSaveUtil.saveKmlFile(
		StringUtil.systemArraycopy(nameList), Polyline2dUtil.systemArraycopy(polylineList),
		shpSteepSlopeFromTin0Dialog.getCoordSystemNumber(), saveKmlFile, landReport);
	}

	/** 処理のクラスインナークラス */
	private class DataSet{

		/** 警戒ポリゴン */
		Polyline3d polyline3dPolygon;

		/** 急傾斜地の上端のZ  */
		double elevationMax;

		/** 急傾斜地の下端のZ  */
		double elevationMin;

		/** 下端警戒ラインの下端からの距離  */
		double distanceLower;
		
	};

}
