/*
 * Finds points in an "original" LAS point cloud that lie near break lines read from a file but are
 * not matched by the ground cloud's point checker, and writes them out. They can go alone into an
 * original output, appended to the ground points into a ground output, or both. processDialog or
 * processDialogForBatch must run first to create the dialog, because every later step reads its
 * settings from that dialog. The call chain is process00 → process01 → process02 → process03 →
 * process04 → processSaveLas. process02 checks the settings, builds one segment tile from the
 * break lines and picks single-file or folder mode. In folder mode it pairs files by name, and
 * each pair goes through the later steps on its own.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.CheckSegmentTileUtil;
import ixdefen.check.PointChecker;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * hasLicense, landReport, appMediator, menuName, consecutiveConfirm and measureString0 are not
 * declared here, so they come from WelraTroAction and are state shared with it.
 */
public class LASOriginalGroundOther1Action extends WelraTroAction{
	private static final long serialVersionUID = 1L;
	
	private static final String MENU_NAME = "LASのオリジナルからグラウンドに一部戻す";
	
	/**
	 * Created on the first dialog call and reused afterwards. process02, process04 and
	 * processSaveLas read from it without a null check, so one of the dialog methods must have run
	 * before process00.
	 */
	private LASOriginalGroundOther1Dialog lasOriginalGroundOther1Dialog;
	
	public LASOriginalGroundOther1Action(boolean enabled,
			AppMediator appMediator) {
		super(MENU_NAME, enabled, appMediator);
	}

	/**
	 * Only ever sets hasLicense to true and never clears it, so once the license passes it stays
	 * set for this action instance.
	 */
	private void processCheckLicense() {
		//ライセンスチェック
		if(AppOpt.isLicenseOK()){
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {
		processCheckLicense();
		if(!hasLicense){
			//ライセンスが設定されていない場合は警告を出す
			String title = LASOriginalGroundOther1Action.MENU_NAME;
			String text = "ライセンスが設定されていないので、一部のデータが保存されません";
			
			// A false answer from the confirmation stops here before the dialog is built or shown.
			if(!appMediator.showConfirmDialog(title, text)){ 
				return false;
			}
		}
		
		
		String headerLabel = Util.getClassName();
		
		LandFrame owner = appMediator.getLandFrame();

		if(lasOriginalGroundOther1Dialog == null){
			//ダイアログが未生成なので生成
			lasOriginalGroundOther1Dialog = new LASOriginalGroundOther1Dialog(MENU_NAME, headerLabel, null, appMediator);
			
			//ダイアログの初期化
			lasOriginalGroundOther1Dialog.initialize(); 


			lasOriginalGroundOther1Dialog.pack();
			
			//位置を画面の中心にする
			lasOriginalGroundOther1Dialog.setLocationToCenter(owner);
		}else{
			//ダイアログの初期化
			lasOriginalGroundOther1Dialog.initialize();
		}

		//ダイアログの表示
		lasOriginalGroundOther1Dialog.setVisible(true);



		//キャンセルが押された時
		if(!lasOriginalGroundOther1Dialog.isOK()){
			return false;
		}

		return true;
	}

	/**
	 * Batch variant: it shows no license confirmation and never makes the dialog visible, so there
	 * is no OK check and nothing is returned. An existing dialog gets updateIni(true, file) before
	 * initialize, while a new one receives the file through its constructor.
	 */
	public void processDialogForBatch(File file, Reportable report) { 
		processCheckLicense();
		
		String headerLabel = Util.getClassName(); 
		
		LandFrame owner = appMediator.getLandFrame();
		
		if(lasOriginalGroundOther1Dialog == null){
			//ダイアログが未生成なので生成
			lasOriginalGroundOther1Dialog = new LASOriginalGroundOther1Dialog(MENU_NAME, headerLabel, file, appMediator);
			
			//ダイアログの初期化
			lasOriginalGroundOther1Dialog.initialize();

			lasOriginalGroundOther1Dialog.pack();
			
			//位置を画面の中心にする
			lasOriginalGroundOther1Dialog.setLocationToCenter(owner);
		}else{
			lasOriginalGroundOther1Dialog.updateIni(true, file);

			//ダイアログの初期化
			lasOriginalGroundOther1Dialog.initialize();
		}

	}

	@Override
	public boolean process00(CheckInfo checkInfoStart,
			CheckInfo checkInfoFinish, Rect3d rect3dCoord) { 
		process01(checkInfoStart, checkInfoFinish, rect3dCoord);

		return true;
	}

	public void process01(CheckInfo checkInfoStart, CheckInfo checkInfoFinish,
			Rect3d rect3dCoord) { 
		// A missing license only produces a warning here; processing carries on, and hasLicense is
		// later handed to the writer.
		if (!hasLicense){
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		process02(checkInfoStart, checkInfoFinish, rect3dCoord);
	}
	
	/**
	 * Each failed check below reports a WARNING and returns before any LAS file is read or
	 * written. The checks run in this order: distance, ground path, original path, break-line
	 * path, then the file or folder checks.
	 */
	public void process02(CheckInfo checkInfoStart, CheckInfo checkInfoFinish,
			Rect3d rect3dCoord) {
		//平面直角座標系
		final int code = lasOriginalGroundOther1Dialog.getCoordSystemNumber();
		final String header = "平面直角座標系 = ";
		landReport.report(Reportable.REPORT, header + code);
		
		//ブレークラインとの距離の計算方法 = 二次元
		final boolean bDimension2D = lasOriginalGroundOther1Dialog.isDimension2D();
		{
			final String header2 = "ブレークラインとの距離の計算方法 = ";
			landReport.report(Reportable.REPORT, header2 + (bDimension2D ? "二次元" : "三次元"));
		}
		
		//ブレークラインとLASのポイントの距離
		final double distance =  lasOriginalGroundOther1Dialog.getSphereRadius();
		// Zero or negative radii stop the run; for example 0.5 continues, while 0 or -1 ends here.
		if(distance <= 0){
			final String header2 = "ブレークラインとLASのポイントの距離が ";
			final String tail = " と、ゼロ以下です";
			landReport.report(Reportable.WARNING, header2 + distance + tail);
			return;
		}
		{
			final String header2 = "ブレークラインとLASのポイントの距離 = ";
			landReport.report(Reportable.REPORT, header2 + distance);
		}
		
		//LASグラウンド
		final String openLasGround = lasOriginalGroundOther1Dialog.getOpenLasGround();
		if(openLasGround == null || openLasGround.length() == 0){
			final String text = "参照のLASファイルが指定されていません";
			landReport.report(Reportable.WARNING, text);
			return;
		}

		//LASオリジナル
		String openLasOriginal = lasOriginalGroundOther1Dialog.getOpenLasOriginal();
		if(openLasOriginal == null || openLasOriginal.length() == 0){
			final String text = "対象のLASファイルが指定されていません";
			landReport.report(Reportable.WARNING, text);
			return;
		}

		//Kml
		String openKml = lasOriginalGroundOther1Dialog.getOpenKml();
		if(openKml == null || openKml.length() == 0){
			final String text = "ブレークラインのファイルが指定されていません";
			landReport.report(Reportable.WARNING, text);
			return;
		}
		
		//ブレークラインからのベクタ線分の読込み
		//=========================================================================================================
		final Polyline3d[] lines = DifferentExtensions.createPolyline3d(new File(openKml), code, checkInfoStart, landReport);
		if(lines == null){
			//処理終了
			return;
		}
		
		//線分のタイルの生成
		final CheckSegmentTile tile = CheckSegmentTileUtil.createCheckSegmentTile(lines);
		
		appMediator.showReportLastRow();
		
		if(lasOriginalGroundOther1Dialog.isFileOrFolderFile()){
			//==============================
			//個別のLASファイル
			//----------------------------------
			//グラウンド
			//----------------------------------
			File fileOpenLasGround = new File(openLasGround); 
			if(!fileOpenLasGround.exists() ){
				landReport.report(Reportable.WARNING, fileOpenLasGround.getAbsolutePath() + "がありません");
				return;
			}
			// A second check after exists(); FileFileUtil reports through landReport itself, so
			// only a return is needed here.
			if(!FileFileUtil.isExistFile(fileOpenLasGround, landReport)){
				return;
			}
			
			//----------------------------------
			//オリジナル
			//----------------------------------
			File fileOpenLasOriginal = new File(openLasOriginal); 
			if(!fileOpenLasOriginal.exists() ){
				landReport.report(Reportable.WARNING, fileOpenLasOriginal.getAbsolutePath() + "がありません");
				return;
			}
			if(!FileFileUtil.isExistFile(fileOpenLasOriginal, landReport)){
				return;
			}

			landReport.report(Reportable.REPORT, "グラウンド " + fileOpenLasGround.getAbsolutePath());
			landReport.report(Reportable.REPORT, "オリジナル "  + fileOpenLasOriginal.getAbsolutePath());
			
			//----------------------------------
			//保存LAS
			//----------------------------------
			//グラウンド
			File fileSaveLasGround = null;
			// Save paths are optional. An empty or null path leaves the File null, and process04
			// then skips that output. A path such as "out" becomes "out.las" when isSameExtension
			// does not match "las".
			String saveLasGround = lasOriginalGroundOther1Dialog.getSaveLasGround();
			if(saveLasGround != null && saveLasGround.length() > 0){ 
				//拡張子がlasでない場合は付加する
				if(!StringUtil.isSameExtension(saveLasGround, "las")){
					saveLasGround += ".las";
				}
				fileSaveLasGround = new File(saveLasGround);
			} 
			
			//オリジナル
			File fileSaveLasOriginal = null;
			String saveLasOriginal = lasOriginalGroundOther1Dialog.getSaveLasOriginal();
			if(saveLasOriginal != null && saveLasOriginal.length() > 0){ 
				//拡張子がlasでない場合は付加する
				if(!StringUtil.isSameExtension(saveLasOriginal, "las")){ 
					saveLasOriginal += ".las";
				}
				
				fileSaveLasOriginal = new File(saveLasOriginal);
			} 
			
			//==============================
			//ファイルオープンLASとの比較
			//------------------------------------------------------------------------------------------------------------------
			process03(fileOpenLasGround, fileOpenLasOriginal, tile, fileSaveLasGround, fileSaveLasOriginal, checkInfoStart, checkInfoFinish);
		}else{
			//==============================
			//フォルダーのLAS
			//----------------------------------
			//LASグラウンド
			//----------------------------------
			File directoryGround = new File(openLasGround); 
			if(!directoryGround.exists() ){
				landReport.report(Reportable.WARNING, directoryGround.getAbsolutePath() + "がありません");
				return;
			}
			//LASのグラウンドファイル一覧を取得
			final File[] fileArrayLasGround = LASFileUtil.listupLasFiles(directoryGround, landReport);
			// A null list ends the run; reporting is left to listupLasFiles, which receives
			// landReport.
			if(fileArrayLasGround == null){
				return;
			} 
			
			//----------------------------------
			//LASオリジナル
			//----------------------------------
			File directoryOriginal = new File(openLasOriginal); 
			if(!directoryOriginal.exists() ){
				landReport.report(Reportable.WARNING, directoryOriginal.getAbsolutePath() + "がありません");
				return;
			} 
			//LASのオリジナルファイル一覧を取得
			final File[] fileArrayLasOriginal = LASFileUtil.listupLasFiles(directoryOriginal, landReport);
			if(fileArrayLasOriginal == null){
				return;
			} 

			landReport.report(Reportable.REPORT, "グラウンド " + directoryGround.getAbsolutePath());
			landReport.report(Reportable.REPORT, "オリジナル "  + directoryOriginal.getAbsolutePath());
			
			//保存フォルダーの検査
			//----------------------------------
			//保存LASグラウンド
			//----------------------------------
			File directorySaveLasGround = null;
			// In folder mode the save paths must be existing folders. No extension is appended to
			// them, because file names are built per pair below.
			String saveLasGround = lasOriginalGroundOther1Dialog.getSaveLasGround(); 
			if(saveLasGround != null && saveLasGround.length() > 0){
				directorySaveLasGround = new File(saveLasGround); 
				if(!directorySaveLasGround.exists() ){
					landReport.report(Reportable.WARNING, directorySaveLasGround.getAbsolutePath() + " 出力フォルがありまえん");
					return;
				} 
			}
			
			//----------------------------------
			//保存LASオリジナル
			//----------------------------------
			File directorySaveLasOriginal = null;
			String saveLasOriginal = lasOriginalGroundOther1Dialog.getSaveLasOriginal(); 
			if(saveLasOriginal != null && saveLasOriginal.length() > 0){
				directorySaveLasOriginal = new File(saveLasOriginal); 
				if(!directorySaveLasOriginal.exists() ){
					landReport.report(Reportable.WARNING, directorySaveLasOriginal.getAbsolutePath() + " 出力フォルがありまえん");
					return;
				} 
			} 

			// For each ground file, the inner loop takes the first original file whose
			// getBodyNameBeforeUnderBar value matches ignoring case, then breaks. Later matches
			// are never used, and ground files without a match are skipped without a message. If
			// the two values were "A01" and "a01", those files would pair.
			for(int i = 0; i < fileArrayLasGround.length; i++){
				final String bodyNameGround = StringUtil.getBodyName(fileArrayLasGround[i].getName());
				final String bodyNameBeforeUnderBarGround = StringUtil.getBodyNameBeforeUnderBar(bodyNameGround);

				File fileOpenLasGround = fileArrayLasGround[i];

				for(int j = 0; j < fileArrayLasOriginal.length; j++){
					File fileOpenLasOriginal = fileArrayLasOriginal[j];

					final String bodyNameOriginal = StringUtil.getBodyName(fileArrayLasOriginal[j].getName());
					final String bodyNameBeforeUnderBarOriginal = StringUtil.getBodyNameBeforeUnderBar(bodyNameOriginal);

					final int compareValue = bodyNameBeforeUnderBarOriginal.compareToIgnoreCase(bodyNameBeforeUnderBarGround);
					if(compareValue == 0){
						//同じファイル名であったので
						File fileSaveLasGroundSub = null;
						File fileSaveLasOriginalSub = null;

						if(directorySaveLasGround != null){ //対象グランドに点群を追加して保存する
							// Each output is named after its own input's body name plus ".las" and
							// placed in the matching save folder.
							final String saveNameLasGround = bodyNameGround + ".las";
							fileSaveLasGroundSub = new File(directorySaveLasGround, saveNameLasGround);
						}

						if(directorySaveLasOriginal != null){ 
							final String saveNameLasOriginal = bodyNameOriginal + ".las";
							fileSaveLasOriginalSub = new File(directorySaveLasOriginal, saveNameLasOriginal);
						} 

						//==============================
						//ファイルオープンLASとの比較
						process03(fileOpenLasGround, fileOpenLasOriginal, tile, fileSaveLasGroundSub, fileSaveLasOriginalSub, checkInfoStart, checkInfoFinish);

						break;
					}else{
						continue;
					}
				}//for オリジナルのループ
			}//for グラウンドのループ
		}//フォルダーオープンLAS
	}

	/**
	 * Reads the ground file, builds a PointChecker from its points and records the ground bounds
	 * under id 1 in checkInfoStart before handing off to process04. A null read or checker ends
	 * only this pair, so in folder mode the loop moves on to the next ground file.
	 */
	@SuppressWarnings("unchecked")
	public void process03(File fileOpenLasGround, File fileOpenLasOriginal, CheckSegmentTile tile, File fileSaveLasGround, File fileSaveLasOriginal, CheckInfo checkInfoStart, 
			CheckInfo checkInfoFinish){
		Chk.wrt("LASMergeLasToLasAction::process03 fileOpenLasGround = " + fileOpenLasGround.getAbsolutePath());
		Chk.wrt("LASMergeLasToLasAction::process03 fileOpenLasOriginal = " + fileOpenLasOriginal.getAbsolutePath());
		
		//グラウンドのLasファイルの読込み
		//=========================================================================================================
		final LASData lasDataGround = LASReaderUtil.readLasFile(fileOpenLasGround, null, landReport, false, appMediator.getLandFrame());
		if(lasDataGround == null){
			Chk.wrt("LASMergeLasToLasAction::process03 for " + fileOpenLasOriginal.getAbsolutePath());
			//処理終了
			return;
		}
		
		//グランドチェック用のクラスを生成
		final PointChecker pointChecker = LASPointUtil.createPointChecker(lasDataGround.getLasPoint());
		if(pointChecker == null){
			//処理終了
			return;
		}
		
		//LAS全体の範囲
		final Rect3d rect3dGround = pointChecker.getRect3d();
		// When the checker has no bounds the box is simply not recorded, and processing still
		// continues.
		if(rect3dGround != null){  
			final Polyline3d polyline3d = rect3dGround.createPolyline3dBox1();
			final Point3d point3d = rect3dGround.createPoint3d();
			final String description = "グラウンドのLAS全体の範囲　" + fileOpenLasGround.getName();
			checkInfoStart.addInfo(1, description, polyline3d, point3d, polyline3d);
		}
		
		// The save files are passed with the original first and the ground second, matching
		// process04's parameter order, which is the reverse of process03's.
		process04(
				fileOpenLasGround, lasDataGround, pointChecker, 
				fileOpenLasOriginal, tile, fileSaveLasOriginal, fileSaveLasGround, 
				checkInfoStart, checkInfoFinish);
	}	
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void process04(
			File fileOpenLasGround, LASData lasDataGround, PointChecker pointChecker, 
			File fileOpenLasOriginal, CheckSegmentTile tile, File fileSaveLasOriginal, File fileSaveLasGround, 
			CheckInfo checkInfoStart, CheckInfo checkInfoFinish){

		//オリジナルのLasファイルの読込み
		//=========================================================================================================
		final LASData lasDataOriginal = LASReaderUtil.readLasFile(fileOpenLasOriginal, null, landReport, false, appMediator.getLandFrame());
		if(lasDataOriginal == null){
			Chk.wrt("LASMergeLasToLasAction::process04 for " + fileOpenLasOriginal.getAbsolutePath());
			//処理終了
			return;
		}
		
		// Radius and mode are read again from the dialog instead of being passed down; they equal
		// process02's values as long as the dialog is not changed during the run.
		final double distance = lasOriginalGroundOther1Dialog.getSphereRadius();
		
		//二次元
		final boolean bDimension2D = lasOriginalGroundOther1Dialog.isDimension2D();
		
		//検索したセグメントのリスト
		final ArrayList arrayListSearchedSegment = new ArrayList();
		
		//========================================================================
		//オリジナルのLASの点群で、グラウンドのLASに含まれる点を取り込まないリスト
		//----------------------------------
		//オリジナル ---- グラウンド ----> リスト
		//----------------------------------
		//オリジナル
		final LASPoint[] lasPointsOriginal = lasDataOriginal.getLasPoint();
		//オリジナルからリスト1へのリスト
		final ArrayList<LASPoint> arrayListOriginal1 = new ArrayList<LASPoint>(lasPointsOriginal.length);
		
		// Grows only with kept points, so the box recorded later covers just the selected original
		// points.
		Rect3d rect3dOriginal1 = new Rect3d();
		
		// A point is kept only when the tile reports at least one nearby segment (nResult > 0) and
		// the ground checker's searchPoint returns null. In 2D mode z is not passed, so a point
		// 0.5 from a segment horizontally but 30 above it can still be picked. In 3D mode z goes
		// into the sphere test.
		for(int i = 0; i < lasPointsOriginal.length; i++){
			final int nResult;
			if(bDimension2D){
				nResult = tile.pickSegmentByCircle(
						lasPointsOriginal[i].x, 
						lasPointsOriginal[i].y, 
						distance, 
						arrayListSearchedSegment);
			}else{
				nResult = tile.pickSegmentBySphere(
						lasPointsOriginal[i].x, 
						lasPointsOriginal[i].y, 
						lasPointsOriginal[i].z, 
						distance, 
						arrayListSearchedSegment);
			}

			if(nResult > 0){
				//参照LASファイル内の点群
				final Point3s lasPointGround = pointChecker.searchPoint(
						lasPointsOriginal[i].x, lasPointsOriginal[i].y, lasPointsOriginal[i].z);

				if(lasPointGround == null){
					arrayListOriginal1.add(lasPointsOriginal[i]);
					
					//リスト1の範囲の拡大
					rect3dOriginal1.expand(lasPointsOriginal[i]);
				}
			}
		}
		Chk.wrt("LASMergeLasToLasAction::process04 arrayListOriginal1.size = " + Fmt.insertComma(arrayListOriginal1.size()));
		
		// With no kept points an ATTENTION is reported and neither output is written for this
		// pair.
		if(arrayListOriginal1.isEmpty()){
			//エラー・ログ
			landReport.report(Reportable.ATTENTION, fileOpenLasOriginal.getAbsolutePath() + " 該当するオリジナルのポイントがありません");
			return;
		}
		
		LASPoint[] lasPointOriginal1 = LASPointUtil.systemArraycopy(arrayListOriginal1);
		
		//オリジナルの追加点群の表示
		//==============================
		if(lasDataOriginal.getRect3d() != null){ 
			final Polyline3d polyline3d = rect3dOriginal1.createPolyline3dBox1();
			final Point3d point3d = rect3dOriginal1.createPoint3d();
			consecutiveConfirm++;
			final String description = "オリジナルのLASで該当するポイントの範囲 " + fileOpenLasOriginal.getName();
			checkInfoFinish.addInfo(consecutiveConfirm, description, polyline3d, point3d, polyline3d);
		}
		
		
		//========================================================================
		//----------------------------------
		//LASのオリジナルを保存する場合は、リスト1のポイントのみを保存する
		//----------------------------------
		if(fileSaveLasOriginal != null){ 
			LASPoint[] lasPointGround = null;
			final String text = "オリジナルの点=" + Fmt.insertComma(lasPointOriginal1.length);
			//該当するオリジナルの点を保存
			processSaveLas(lasPointGround,
					lasPointOriginal1, lasDataOriginal.getLasHeader(), 
					fileSaveLasOriginal, text);
		}//LAS保存処理
		
		//----------------------------------
		//LASのグラウンドを保存する場合は、グラウンドにリスト1のポイントを追加する
		//----------------------------------
		if(fileSaveLasGround != null){ 
			LASPoint[] lasPointGround = lasDataGround.getLasPoint();
			
			final String text = "点数=" + Fmt.insertComma(lasPointGround.length  + lasPointOriginal1.length);
			
			//オリジナルとグラウンドに追加したものを保存
			processSaveLas(lasPointGround, 
					lasPointOriginal1, lasDataGround.getLasHeader(), 
					fileSaveLasGround, text);
		}//LAS保存処理
	}
	
	/**
	 * LAS保存処理
	 * @param lasPointArray
	 * @param lasPointGroundAdditional
	 * @param writingLasHeader
	 * @param fileSaveLas
	 * @param header
	 */ 
	private void processSaveLas(LASPoint[] lasPointArray, 
			LASPoint[] lasPointGroundAdditional, 
			LASHeader writingLasHeader,
			File fileSaveLas, String header) {
		 
		byte[] generationSoftware0 = null;
		// The generation software bytes are taken from the header only when the dialog option is
		// on; otherwise null is passed to the writer.
		if(lasOriginalGroundOther1Dialog.isGenerationSoftwareOpen()){
			generationSoftware0 = writingLasHeader.getGenerationSoftware0();
		}
		
		@SuppressWarnings("unused")
		final long lasSignature = 0;
		@SuppressWarnings("unused")
		final Object lasPadding0 = null;

		//--------------------------------------------------------------------
		// Variable Length Record
		//--------------------------------------------------------------------
		//全体のサイズ
		final long nNumberOfVariableLengthRecord = writingLasHeader.getNumberOfVariableLengthRecords();
		//データ
		final byte[] lasVariableLengthRecords = writingLasHeader.getValiableLengthRecord();

		//==============================
		//書き込み時のPoint Data Format ID
		final int pointDataFormatWrite = writingLasHeader.getPointDataFormatID1();

		//==============================
		//保存時の .las ファイルのポイントデータ
		//==============================
		ArrayList<LASPoint> saveArrayList = new ArrayList<LASPoint>();

		//==============================
		//lasPointArray
		//==============================
		if(lasPointArray != null){
			for (int i = 0; i < lasPointArray.length; i++) {
				saveArrayList.add(lasPointArray[i]);
			}
		}

		//==============================
		//lasPointGroundAdditional
		//==============================
		if(lasPointGroundAdditional != null){
			for (int i = 0; i < lasPointGroundAdditional.length; i++) {
				saveArrayList.add(lasPointGroundAdditional[i]);
			}
		}
		
		LASPoint[] allPointArray = LASPointUtil.systemArraycopy(saveArrayList); 
		
		//==============================
		//LASの点を保存する .las ファイル
		//==============================
		//保存
		measureString0 = "保存 " + fileSaveLas.getAbsolutePath();
		final LASWriter lasWriter = new LASWriter();
		
		final long nTime = lasWriter.saveLasFile1(
				writingLasHeader,
				allPointArray,
				generationSoftware0,
				nNumberOfVariableLengthRecord,
				pointDataFormatWrite,
				lasVariableLengthRecords,
				fileSaveLas,
				hasLicense,
				this);

		// The save is reported only for a positive result from the writer. The report view is
		// refreshed below in either case.
		if(nTime > 0){
			//保存先＋ファイル名＋点数を報告
			landReport.reportSave(fileSaveLas, header);
		}

		appMediator.showReportLastRow();
	}//LAS保存処理
}
