/*
 * Builds survey-area polygons from a folder of LAS files and saves them as a shapefile, with
 * optional per-mesh KML. Each .las file's name yields a mesh code, its points mark nodes of that
 * mesh's grid, and the grid's periphery is traced into outline polygons. Each polygon becomes one
 * record in a single SHPData shared by all files, and that SHPData is written once after the loop.
 * A dialog is set up by processDialog or processDialogForBatch, then process00 through process05
 * run in chain. All steps share the dialog field, hasLicense, and the inherited landReport.
 */
package ixdefen.main.edem;

import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.awt.Color;
import java.io.File;
import java.nio.charset.StandardCharsets;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.edem.EDEMDataUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.shp.CPGWriter;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.BLMeshCode;
import ixdefen.geometry.BLMeshCodeUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetWork;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * 整備範囲ポリゴンをLASファイルから作成する
 */
public class EDEMConvertToShp2Action extends WelraTroAction {
    /** serialVersionUID */
    private static final long serialVersionUID = 1L;

    /** メニュー名：LASファイルから整備範囲ポリゴンを作成する  */
    private static final String MENU_NAME 
    			= "LASから整備範囲ポリゴン作成";
	/** 標高データの初期値 */
	private static final double ELEVATION_ZERO = 0.0;
	
	/** SHPファイルのフィールド名称：地域 */
	private static final String FIELD_NAME_CHIIKI 		= "CHIIKI";
	/** SHPファイルのフィールド名称：メッシュ番号 */
	private static final String FIELD_NAME_MESHNO 		= "MESHNO";
	/** SHPファイルのフィールド名称：計測開始日 */
	private static final String FIELD_NAME_KEISOKU_F 	= "KEISOKU_F";
	/** SHPファイルのフィールド名称：計測終了日 */
	private static final String FIELD_NAME_KEISOKU_T 	= "KEISOKU_T";

	/** ダイアログ　*/
	private EDEMConvertToShp2Dialog edemConvertToShp2Dialog;

	/**
	 * Registers the action under MENU_NAME; the dialog itself is created later, on first use.
	 */
	public EDEMConvertToShp2Action( 
			boolean checkActionTentative, 
			AppMediator appMediator) {
		super(
				MENU_NAME, 
				checkActionTentative, 
				appMediator
				);
	}

	/** ライセンス確認 */
	private void processCheckLicense() {
		// Only ever sets hasLicense to true; when the license check fails, the field keeps
		// whatever value it already had.
		if( AppOpt.isLicenseOK() ) {
			hasLicense = true;
		}
	}

	/** 
	 * メインのダイアログ表示
	 *  @return 処理を継続する場合はtrue
	 */
	@Override
	public boolean processDialog() {
		// ライセンス確認
    	processCheckLicense();
    	// ライセンスを持っていない場合は出力データを変える
    	if(!hasLicense){
			// Unlicensed use is only warned about here; the run still continues, and the trial
			// flag is applied when the SHP file is written.
			String title = MENU_NAME;
    		String ms = "ライセンスが設定されていないので、一部のデータを改変します";
    		appMediator.showWarningDialog(title,ms);
    	}

    	String className = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        
        // The dialog is built once and then reused, so pack and centering happen only on the first
        // call; later calls just re-initialize its contents.
        if (edemConvertToShp2Dialog == null) {
        	edemConvertToShp2Dialog = new EDEMConvertToShp2Dialog(
        			MENU_NAME, 
        			className,
        			null,
        			appMediator);
        	edemConvertToShp2Dialog.initialize();
            edemConvertToShp2Dialog.pack();
            edemConvertToShp2Dialog.setLocationToCenter(landFrame);
        } else {
        	edemConvertToShp2Dialog.initialize();
        }
        
        // isOK is read after the dialog has been shown, so the outcome depends on how the user
        // closed it.
        edemConvertToShp2Dialog.setVisible(true);
        
        // タスク実行しない場合はダイアログだけで終了（タスク終了/キャンセル 等）
        if (!edemConvertToShp2Dialog.isOK()) {
            // Returning false stops the action without running process00.
            return false;
        }
        return true;
	}

	/**
	 * バッチ対応のダイアログ表示
	 * @param iniFile INIファイル
	 * @param landReport レポート出力インターフェイス
	 */
	public void processDialogForBatch(File iniFile, Reportable landReport) {
		// ライセンス確認
    	processCheckLicense();

    	String className = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        
        // In batch mode the INI file goes to the constructor on first creation. On reuse,
        // updateIni loads it before initialize, so the fields reflect that file; the dialog is
        // never shown here.
        if (edemConvertToShp2Dialog == null) {
        	edemConvertToShp2Dialog = new EDEMConvertToShp2Dialog(
        			MENU_NAME, 
        			className,
        			iniFile,
        			appMediator);
        	edemConvertToShp2Dialog.initialize();
            edemConvertToShp2Dialog.pack();
            edemConvertToShp2Dialog.setLocationToCenter(landFrame);
        } else {
        	// ini更新
        	edemConvertToShp2Dialog.updateIni(true, iniFile);
        	edemConvertToShp2Dialog.initialize();
        }
	}

	/**
	 * Always returns true; warnings and skipped files inside the chain do not change the result.
	 */
	@Override
	public boolean process00(CheckInfo ci_outline, CheckInfo ci_outlinePoint, Rect3d queryRect3d) {
		// メインの処理
		process01(ci_outline, ci_outlinePoint, queryRect3d);
		return true;
	}

	/**
	 * A missing license only adds a warning to the report; processing continues regardless.
	 */
	public void process01(CheckInfo ci_outline, CheckInfo ci_outlinePoint, Rect3d queryRect3d) {
		// ライセンスを持っていない場合はメッセージ出力
		if(!hasLicense){
    		String ms = menuName + " - ライセンスが設定されていません";
    		landReport.report(Reportable.WARNING,ms);
    	}
		
    	// メインの処理
		process02(ci_outline, ci_outlinePoint, queryRect3d);
	}

	/**
	 * 前処理：レポート出力、ダイアログの状態保存
	 */
	public void process02(CheckInfo ci_outline, CheckInfo ci_outlinePoint, Rect3d queryRect3d) {
		// ダイアログの状態保存
		edemConvertToShp2Dialog.reportDialog(landReport);
		
    	// レポート出力
		appMediator.showReportLastRow();

		// メインの処理
		process03(ci_outline, ci_outlinePoint, queryRect3d);
	}

	/** 入力チェック */
	public void process03(CheckInfo ci_outline, CheckInfo ci_outlinePoint, Rect3d queryRect3d) {
		// 入力フォルダの指定
		String openFolderLas = edemConvertToShp2Dialog.getOpenLas();
		// Every input check below reports a warning and returns before anything is written, so an
		// invalid setting produces no output at all.
		if( (openFolderLas == null) || (openFolderLas.length()==0) ) {
			landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
			return;
		}
		File folderLas = new File(openFolderLas);
		if( !folderLas.exists() ) {
			landReport.report(Reportable.WARNING, openFolderLas + " 入力フォルダがありません");
			return;
		}
		if( !folderLas.isDirectory() ) {
			landReport.report(Reportable.WARNING, openFolderLas + " フォルダではありません");
			return;
		}
		// A null listing ends the run here; no SHP file is created.
		File[] files = LASFileUtil.listupLasFiles(folderLas, landReport);
		if( files == null ) return;
		
		// 出力ファイルの指定
		String saveFileShp = edemConvertToShp2Dialog.getSaveShp();
        if( (saveFileShp == null) || (saveFileShp.length()==0) ) {
			landReport.report(Reportable.WARNING, "出力ファイルが指定されていません");
        	return;
        }
		// The .shp suffix is appended whenever the extension differs, so "out" becomes "out.shp"
		// and "out.txt" becomes "out.txt.shp".
		if( !StringUtil.isSameExtension(saveFileShp,"shp") ) {
			saveFileShp += ".shp";
		}
		File shpFile = new File(saveFileShp);

		// KMLファイルフォルダの指定
		File saveFolderKml = null;
		// KML output is skipped when the option is off or the folder is blank, but a folder that
		// does not exist aborts the whole run, SHP included.
		if(edemConvertToShp2Dialog.isSaveKml()){
			String saveFolderString = edemConvertToShp2Dialog.getSaveKml();
			if( (saveFolderString == null) || (saveFolderString.length()==0) ) {
				saveFolderKml = null;
			}else{
				saveFolderKml = new File(saveFolderString);
				if( !saveFolderKml.exists() ) {
					landReport.report(Reportable.WARNING, saveFolderKml + " フォルダがありません");
					return;
				}
			}
		}
		
		// 処理
		process04(files,shpFile,saveFolderKml,ci_outline, ci_outlinePoint, queryRect3d);
	}

	/**
	 * Creates one SHPData and feeds every LAS file into it, then writes it a single time, so the
	 * shapefile holds the records of all meshes together.
	 */
	private void process04(
			File[] files, 
			File shpFile, 
			File saveFolderKml,
			CheckInfo ci_outline, 
			CheckInfo ci_outlinePoint, 
			Rect3d queryRect3d
			) {
		
		// レコードに属性値をセットする
		SHPData shpData = processCreateShpData(shpFile);
		// A file that process05 skips adds no records, but the remaining files are still
		// processed.
		for( int i=0; i<files.length; i++ ) {
	        process05(files[i],shpFile,shpData,saveFolderKml,ci_outline,ci_outlinePoint);
		}
		
		// SHPファイル保存
		// 保存ファイル名は拡張子「.shp」が付いている前提
		// 存在するレコード数を記述する（削除マークのレコードをカウントしない）
		int nRecord = shpData.getRecordCountAlive();
		// Without a license the writer is given trial=true.
		boolean trial = !hasLicense;
		// The .prj and .cpg companions are written only when the SHP write reports success; the
		// cpg states UTF-8 to match this encoding.
		if( SHPWriteUtil.writeShpFile(shpData, shpFile, "UTF-8", landReport,
				"レコード数=" + Fmt.insertComma(nRecord),
				trial
				)) {
			// prjを出力する
			PRJWriter.writePrjFileJgd2011(shpFile.getAbsolutePath(),landReport);

			// cpgファイルを出力する
			CPGWriter.writeCpgFile(shpFile, "UTF-8", landReport);
		}
	}

	private void process05(
			File fileLas, 
			File shpFile, 
			SHPData shpData, 
			File saveFolderKml,
			CheckInfo ci_outline, 
			CheckInfo ci_outlinePoint
			) {
		// 読み込んだ .las ファイル名の先頭10桁をメッシュコードとして認識する
		String aFileName = StringUtil.getBodyName(fileLas.getName());
		// Names shorter than 10 characters cannot hold the mesh code, so the file is skipped with
		// a warning.
		if( aFileName.length() < 10 ) {
			landReport.report(Reportable.WARNING,fileLas.getAbsolutePath() + " ファイル名に三次メッシュコードがありません");
			return;
		}
		// For example, the body name "5339452311abc" gives the mesh code "5339452311".
		String meshCodeStr = aFileName.substring(0, 10);
	    BLMeshCode blMeshCode= BLMeshCodeUtil.createMesh(meshCodeStr);
		Chk.wrt("EDEMConvertToShp2Action::process05 blMeshCode.getMeshCodeString() = "
				+ blMeshCode.getMeshCodeString());
		Chk.wrt("EDEMConvertToShp2Action::process05 blMeshCode.getMeshCodeStringWithHyphen() = "
				+ blMeshCode.getMeshCodeStringWithHyphen());

		// 標高点位置を求める
	    RectGridBL rectGridBL= EDEMDataUtil.createRectGridBL(blMeshCode);
	    
		// LASファイルを読み込む
	    boolean LOCAL_JPRCS = false;
		LASPoint[] lasPoints = LASReaderUtil.readLasFile(
				fileLas,
				null,
				this.landReport, 
				LOCAL_JPRCS, 
				appMediator.getLandFrame()).getLasPoint();
		// Each point sets the Z value of its nearest grid node, found from Y as latitude and X as
		// longitude, to ELEVATION_ZERO. Several points landing on one node just set it again, so
		// only the presence of points matters, not their elevations.
		int nPoint = lasPoints.length;
		for( int i=0; i<nPoint; i++ ) {
			double latitude = lasPoints[i].getY();
			double longitude = lasPoints[i].getX();
			rectGridBL.setZ(rectGridBL.getNearIndexB(latitude),rectGridBL.getNearIndexL(longitude), ELEVATION_ZERO);
		}
		
		// ポリライン化して不要データをカットする
		final double AREA_PURATIO = 100000.0;
		// The periphery network is traced around nodes at ELEVATION_ZERO. A null result is logged
		// and skips this file only; records from other files are unaffected.
		NetWork netWork = rectGridBL.createNetWorkForPeriphery(AREA_PURATIO,ELEVATION_ZERO);
		if( netWork == null ) {
			String ms = "EDEMConvertToShp2Action::process05 null netWork for " + fileLas.getAbsolutePath();
			ErrorLog.println(ms);
			return;
		}
		
		// An empty outline list is treated like a null one: the error is logged and the file is
		// skipped.
		Polyline3d[] polyline3d = netWork.createOutlinePolyline3d();
		if( (polyline3d == null) || (polyline3d.length==0) ) {
			String ms = "LASToDensityShpAction::process05 null polyline3d";
			ErrorLog.println(ms);
			return;
		}
		// 個別領域ごとに抽出
		final boolean useHoleOutside = true;
		// useHoleOutside=true is passed to the polygon builder; a null result skips the file.
		PolygonOutside[] polygonOutside = PolygonCheckerUtil.createPolylgonOutside(polyline3d, useHoleOutside, null);
		if( polygonOutside == null ) {
			String ms = "LASToDensityShpAction::process05 null polygonOutside";
			ErrorLog.println(ms);
			return;
		}
		// XY座標を0.00001倍する
		for( int i=0; i<polygonOutside.length; i++ ) {
			polygonOutside[i].scaleXY(0.00001);
		}

		// .shpファイルを出力する
		if( shpData != null ) {
			String mesh_code = blMeshCode.getMeshCodeString();
			String chiiki = edemConvertToShp2Dialog.getString_CHIIKI();
			String keisoku_f = edemConvertToShp2Dialog.getString_KEISOKU_F();
			String keisoku_t = edemConvertToShp2Dialog.getString_KEISOKU_T();
			
			// One record is created per outline polygon, and every record of a mesh carries the
			// same four attribute values.
			int mesh_nClose = polygonOutside.length;
			for( int i=0; i<mesh_nClose; i++ ) {
				SHPRecord shpRecord = shpData.createNewRecord();

				// These literal names must match the field names defined in processCreateShpData,
				// or the attributes would not line up with the declared fields.
				shpRecord.setAttributeString("CHIIKI", chiiki);
				shpRecord.setAttributeString("MESHNO", mesh_code);
				shpRecord.setAttributeString("KEISOKU_F", keisoku_f);
				shpRecord.setAttributeString("KEISOKU_T", keisoku_t);

				SHPRecordUtil.addPolygonOutside(shpRecord, polygonOutside[i]);
				shpData.addRecord(shpRecord);
			}
		}
		
		// KMLを出力する
		if(saveFolderKml != null){
			// The KML is named after the hyphenated mesh code, so each mesh gets its own file, and
			// a rerun overwrites it.
			String pathKml = blMeshCode.getMeshCodeStringWithHyphen();
			File fileKml = new File( saveFolderKml, pathKml + ".kml" );
			
			// KMLファイル保存処理
			String name = pathKml;
			Color fillColor = Color.RED;
			Color lineColor = Color.CYAN;
			float fillOpacity = (float)0.8;
			boolean savePolyline = false;
			boolean saveHoleOutside = false;
		  
			// KMLデータの初期化（メッシュごとに初期化）
			Kml kml = new Kml();
			
			/** KMLファイル保存の補助 */
			KMLSaveUtil.addPlacemarkPolygonToFolder(
			        name,
			        polygonOutside,
			        savePolyline, 
			        0,
			        saveHoleOutside, 
			        fillColor, 
			        lineColor,
			        fillOpacity,
			        kml.createAndSetFolder());

			// The KMZ form is chosen only when the output name has the kmz extension.
			boolean isKMZ = false;
			if(StringUtil.isSameExtension(fileKml.getName(), "kmz")){
				isKMZ = true;
			}
			// A marshal failure prints the stack trace and skips reportSave; the SHP records for
			// this mesh have already been added.
			try {
				if(isKMZ){
					kml.marshalAsKmz(fileKml.getAbsolutePath());
				}else{
					kml.marshal(fileKml);
				}
				
				// レポート
				landReport.reportSave(fileKml);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 整備範囲ポリゴン出力用のSHPデータを作成する
	 * @param shpFile 出力するSHPファイル
	 * @return SHPData
	 */
	private SHPData processCreateShpData(File shpFile) {
		// アトリビュートの数
		int nAttribute = 4;
			
		// These are parallel arrays indexed by field number. fieldAddress and fileMode are left at
		// zero and passed through unchanged.
		String fieldName[] = new String[nAttribute];	// フィールド名称
		char fieldType[] = new char[nAttribute];		// フィールドタイプ D:日付型, F:浮動小数点, N:数値, C:文字列
		int length[] = new int[nAttribute];				// 領域長
		int decimal[] = new int[nAttribute];			// 少数部
		int fieldAddress[] = new int[nAttribute];		// 開始位置
		int fileMode[] = new int[nAttribute];			// ファイルモード

		String chiiki = edemConvertToShp2Dialog.getString_CHIIKI();
		String keisoku_f = edemConvertToShp2Dialog.getString_KEISOKU_F();
		String keisoku_t = edemConvertToShp2Dialog.getString_KEISOKU_T();
		
		int nField = 0;
		// 地域
		fieldName		[nField] = FIELD_NAME_CHIIKI;
		fieldType		[nField] = 'C';
		// The CHIIKI width is the UTF-8 byte length of the region text, with a minimum of 1. Two
		// Japanese characters of 3 bytes each give 6, and an empty string gives 1.
		length			[nField] = Math.max(1, chiiki.getBytes(StandardCharsets.UTF_8).length);
		decimal			[nField] = 0;
		nField++;
			
		// メッシュ番号
		fieldName		[nField] = FIELD_NAME_MESHNO;
		fieldType		[nField] = 'N';
		length			[nField] = 8;
		decimal			[nField] = 0;
		nField++;
		
		// 計測開始日
		fieldName		[nField] = FIELD_NAME_KEISOKU_F;
		fieldType		[nField] = 'N';
		// The date field widths are the character counts of the current dialog values, e.g.
		// "12345678" gives 8; records take the same values, so they fit.
		length			[nField] = keisoku_f.length();
		decimal			[nField] = 0;
		nField++;
			
		// 計測終了日
		fieldName		[nField] = FIELD_NAME_KEISOKU_T;
		fieldType		[nField] = 'N';
		length			[nField] = keisoku_t.length();
		decimal			[nField] = 0;

	    // Shape type 5 is the polygon type in the shapefile format, which matches the polygons
	    // added by SHPRecordUtil.addPolygonOutside.
	    return new SHPData(
	    		5, 
	    		shpFile.getName(), 
	    		shpFile.getAbsolutePath(), 
	    		fieldName, 
	    		fieldType, 
	    		length, 
	    		decimal, 
	    		fieldAddress,
	    		fileMode,
	    		landReport
	    		);
	}
}
