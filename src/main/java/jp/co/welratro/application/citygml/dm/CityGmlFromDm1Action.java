/*
 * Converts a folder of DM files into CityGML files, using a CSV table that maps DM class codes to
 * a feature prefix and a feature element name. The entry point process00 runs a fixed chain of
 * steps: process01 warns when there is no license, and process02 logs the dialog options.
 * process04 checks the input and output paths and loads the table. process10 and process11 then
 * group every element by feature prefix and by sheet into DataSetFeature and DataSetSheet objects.
 * Finally process20 through process25_attribute write one file per feature and sheet. Every stage
 * reads its options from the shared cityGmlFromDm1Dialog, so processDialog or
 * processDialogForBatch must run before process00.
 */
package jp.co.welratro.application.citygml.dm;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import jp.co.welratro.application.citygml.CityGmlPrintId;
import jp.co.welratro.application.citygml.CityGmlPrintUtil;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMElemUtil;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dm.DMReadAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetSet;
import ixdefen.util.SheetSetUtil;
import ixdefen.util.Util;

/**
 * DMを変換してCityGMLを出力する。
 */

public class CityGmlFromDm1Action extends WelraTroAction {
    /** serialVersionUID */
	private final static long serialVersionUID = 1L;
    /**　変換アクションのタイトル */
	private final static String MENU_NAME = "DMからCityGML(変換)";
	/**
	 * The output stream is opened with this encoding, and it matches the encoding named in the XML
	 * declaration written by process23.
	 */
	private final static String ENCODING_UTF_8   = "UTF-8";
	
	/**
	 * One value serves two uses: it is the map level passed when building the sheet set from a
	 * file's center, and it is written as the uro:mapLevel attribute.
	 */
	private final static int MAP_LEVEL_2500    = 2500;	//◆文字列定数化する

	/**
	 * Used as the "not hidden" value when testing the hidden kind, and as the number of decimals
	 * when writing uro:angle.
	 */
	private final static int INTEGER_VALUE_ZERO = 0;//◆◆ 0 を表現するに再利用するので要に見直し
	
	private final static int DECIMAL_PLACE_0	= 0;	//小数点以下の桁数（0桁）
	/**
	 * The number of digits after the point used when writing uro:elevation.
	 */
	private final static int DECIMAL_PLACE_3	= 3;	//小数点以下の桁数（3桁）
	
	/** ダイアログ */
	private CityGmlFromDm1Dialog cityGmlFromDm1Dialog;
	
	/**
	 * @param bBatch               バッチフラグ
	 * @param oAppMediator         アプリメディエータ
	 */
	public CityGmlFromDm1Action( boolean bBatch, AppMediator oAppMediator ){
		// The menu title is used as the action name, and the later reports use it through
		// menuName.
		super( MENU_NAME, bBatch, oAppMediator );
	}
	
	// (1) 認証ノードおよびライセンス表示
	
	/**
	 * ライセンス確認する
	 */
	private void processCheckLicense(){
		// This step only raises hasLicense to true and never clears it, so a true value set by an
		// earlier call stays true.
		if( AppOpt.isLicenseOK() == true ){
			hasLicense = true;
		}
	}
	
	/**
	 * ダイアログの処理。
	 * @return ダイアログでOKを選択すればtrue
	 */
	public boolean processDialog(){
		processCheckLicense();
		
		// Without a license the user must confirm that part of the output will be altered;
		// declining ends the action before the dialog is shown.
		if( hasLicense == false ){
			String strTitle   = MENU_NAME;
			String strMessage = "ライセンスが設定されていないので、出力の一部を改変します";
			if( appMediator.showConfirmDialog( strTitle, strMessage ) == false ){
				return false;
			}
		}
		
		String    strClassName = Util.getClassName();
		LandFrame oLandFrame   = appMediator.getLandFrame();
				
		// The dialog is built, packed and centered once, then cached; later calls reuse the same
		// instance and only run initialize again.
		if( cityGmlFromDm1Dialog == null ){
			// 初回のみDialogインスタンス生成
			cityGmlFromDm1Dialog = new CityGmlFromDm1Dialog( menuName, strClassName, (File)null, appMediator );
			cityGmlFromDm1Dialog.initialize();
			cityGmlFromDm1Dialog.pack();
			cityGmlFromDm1Dialog.setLocationToCenter( oLandFrame );	// ダイアログの表示位置を画面の中央に設定
		}else{
			cityGmlFromDm1Dialog.initialize();
		}
		
		// ダイアログ表示
		cityGmlFromDm1Dialog.setVisible( true );
		// Returns false when the user cancels, and true only when OK was chosen.
		if ( cityGmlFromDm1Dialog.isOK() == false ) {
	        return false;
		}
		
		return true;
	}
	
	/**
	 * ダイアログバージョンのバッチ処理用ダイアログ処理
	 * @param file                 入力ファイル
	 * @param oReportable          報告クラス
	 */
	public void processDialogForBatch( File file, Reportable oReportable ){
		// The batch variant never shows the dialog; it only prepares it, so that the later stages
		// can read options from its getters.
		processCheckLicense();
		
		String    strClassName = Util.getClassName();
		LandFrame oLandFrame   = appMediator.getLandFrame();

		if( cityGmlFromDm1Dialog == null ){
			// 初回のみDialogインスタンス生成
			cityGmlFromDm1Dialog = new CityGmlFromDm1Dialog( MENU_NAME, strClassName, file, appMediator );
			cityGmlFromDm1Dialog.initialize();
			cityGmlFromDm1Dialog.pack();
			cityGmlFromDm1Dialog.setLocationToCenter( oLandFrame );	// ダイアログの表示位置を画面の中央に設定
		}else{
			// 2回目からiniファイルの再読み込み
			boolean bBatch = true;
			// On reuse, the ini settings are reloaded from the given file in batch mode before
			// initialize, so each batch file applies its own settings.
			cityGmlFromDm1Dialog.updateIni( bBatch, file );
			cityGmlFromDm1Dialog.initialize();
		}
	}

	

	// (2) ファイル処理
	
	/**
	 * バッチ処理
	 * @param checkInfoLeft 左側のチェック情報
	 * @param checkInfoRight 右側のチェック情報
	 * @param rect3dClip クリップ範囲
	 *
	 * @return  常にtrue
	 */
	public boolean process00( CheckInfo checkInfoLeft, CheckInfo checkInfoRight, Rect3d rect3dClip ){
		// The result is true even when process04 returns early and nothing is written, so callers
		// cannot use it to detect success.
		process01( checkInfoLeft, checkInfoRight, rect3dClip );
		
		return true;
	}
	
	/**
	 * ライセンスを確認してエラーメッセージ
	 * @param checkInfoLeft 左側のチェック情報
	 * @param checkInfoRight 右側のチェック情報
	 * @param rect3dClip クリップ範囲
	 */
	private void process01( CheckInfo checkInfoLeft, CheckInfo checkInfoRight, Rect3d rect3dClip ){
		if( hasLicense != true ){
			// An unlicensed run only logs this warning; the conversion still continues.
			landReport.report( Reportable.WARNING, menuName + " - ライセンスが設定されていません" );
		}
		
		process02( checkInfoLeft, checkInfoRight, rect3dClip );
	}
	
	/**
	 * オプションを取得してコンソールに出力
	 * @param checkInfoLeft 左側のチェック情報
	 * @param checkInfoRight 右側のチェック情報
	 * @param rect3dClip クリップ範囲
	 */
	private void process02( CheckInfo checkInfoLeft, CheckInfo checkInfoRight, Rect3d rect3dClip ){
		//◆平面座標系番号
		int coordSystemNumber = cityGmlFromDm1Dialog.getCoordSystemNumber();
		// Only the coordinate system number and the two output options are logged here; process11,
		// process23 and process24 read them again from the dialog.
		landReport.report( Reportable.REPORT, "平面直角座標系番号 = " + coordSystemNumber );
		
		//◆要素の出力に関するオプション
		boolean isOutputOnly3D = cityGmlFromDm1Dialog.isOutputOnly3D();
		boolean isOutputBoth2D3D = cityGmlFromDm1Dialog.isOutputBoth2D3D();
		
		landReport.report( Reportable.REPORT, "三次元の要素のみ変換する = " + isOutputOnly3D );
		landReport.report( Reportable.REPORT, "三次元と二次元の要素を変換する（二次元の要素の標高値は0.0） = " + isOutputBoth2D3D );

		process04( checkInfoLeft, checkInfoRight, rect3dClip );
	}
	
	/**
	 *  フォルダを選択
	 * @param checkInfoLeft 左側のチェック情報
	 * @param checkInfoRight 右側のチェック情報
	 * @param rect3dClip クリップ範囲
	 */
	private void process04( CheckInfo checkInfoLeft, CheckInfo checkInfoRight, Rect3d rect3dClip ){
		
		// フォルダチェック
		//◆入力　DM
		String strOpenDm = cityGmlFromDm1Dialog.getOpenDm();
		// An empty path ends the run silently, while a path that does not exist is reported as a
		// warning; the CSV path and output path below follow the same pattern.
		if( strOpenDm == null || strOpenDm.length() == 0 ){
			return;
		}
		File dirOpenDm = new File( strOpenDm );
		
		if( dirOpenDm.exists() == false ){
			landReport.report( Reportable.WARNING, dirOpenDm.getAbsolutePath() + " がありません" );
			return;
		}
		// A null file list ends the run before the CSV table is read.
		File[] arrayDmFiles = DMFileUtil.listupDmFiles( dirOpenDm, landReport );
		if( arrayDmFiles == null ){
			return;
		}
		
		//◆入力　CSV
		String strOpenCsv = cityGmlFromDm1Dialog.getOpenCsv();
		if( strOpenCsv == null || strOpenCsv.length() == 0 ){
			return;
		}
		File fileOpenCsv = new File( strOpenCsv );
		if( fileOpenCsv.exists() == false ){
			landReport.report( Reportable.WARNING, fileOpenCsv.getAbsolutePath() + " がありません" );
			return;
		}
		CityGmlFromDm0TableCodeFeature cityGmlFromDm0TableCodefeature = new CityGmlFromDm0TableCodeFeature();
		// The table supplies the feature prefix (getFeatureLeft) and the element name
		// (getFeatureRight) for each class code; if it fails to read, the run stops before any
		// output.
		boolean  isOk = cityGmlFromDm0TableCodefeature.readCsvFile( fileOpenCsv, landReport );
		if( isOk == false ){
			return;
		}
		// These three calls write diagnostics about the loaded table to landReport before any
		// conversion starts.
		cityGmlFromDm0TableCodefeature.reportClassCode( fileOpenCsv, landReport );
		cityGmlFromDm0TableCodefeature.reportDuplicate( fileOpenCsv, landReport );
		cityGmlFromDm0TableCodefeature.reportFeatureOrig( fileOpenCsv, landReport );
		
		//◆出力　gml
		String strSaveGml = cityGmlFromDm1Dialog.getSaveGml();
		if( strSaveGml == null || strSaveGml.length() == 0 ){
			return;
		}
		File dirSaveGml   = new File( strSaveGml );
		// The output folder must already exist; only the per-feature subfolders are created later,
		// in process21.
		if( dirSaveGml.exists() == false ){
			landReport.report( Reportable.WARNING, dirSaveGml.getAbsolutePath() + "がありません" );
			return;
		}
		
		// This raw map links each feature prefix string to its DataSetFeature; process10 fills it
		// and process20 reads it.
		HashMap hashMapFeature = new HashMap();
		process10( arrayDmFiles, cityGmlFromDm0TableCodefeature, hashMapFeature, checkInfoLeft, checkInfoRight );
		// The map is empty when no DM file could be read or when every element lacked a feature
		// name; in that case only the error log is written.
		if( hashMapFeature.isEmpty() == true ){
			ErrorLog.println( "CityGmlFromDm1Action::process04 hashMapFeature is empty" );
			return;
		}
		
		process20( hashMapFeature, cityGmlFromDm0TableCodefeature, dirSaveGml, checkInfoLeft, checkInfoRight );
	}
	
	
	/**
	 * Dmを読んで、Featureのハッシュマップに入れる
	 * @param arrayDmFiles
	 * @param cityGmlFromDm0TableCodefeature
	 * @param hashMapFeature
	 */
	private void process10( File[] arrayDmFiles, CityGmlFromDm0TableCodeFeature cityGmlFromDm0TableCodefeature, HashMap hashMapFeature,
		CheckInfo checkInfoLeft, CheckInfo checkInfoRight ){
		
		// Files are read in array order, and any file for which createDmData returns null is
		// skipped without a report.
		for( int ii = 0; ii < arrayDmFiles.length; ii++ ){
			DMData dmData = DMReadAction.createDmData( arrayDmFiles[ii], appMediator );
			if( dmData != null ){
				landReport.reportOpen( arrayDmFiles[ii] );
				process11( dmData, cityGmlFromDm0TableCodefeature, hashMapFeature, checkInfoLeft, checkInfoRight );
			}
		}
	}
	
	/**
	 * DMDataをハッシュマップ内のFeatureやSheetに追加する
	 * @param dmData
	 * @param cityGmlFromDm0TableCodefeature
	 * @param hashMapFeature
	 */
	private void process11( DMData dmData, CityGmlFromDm0TableCodeFeature cityGmlFromDm0TableCodefeature, HashMap hashMapFeature,
			CheckInfo checkInfoLeft, CheckInfo checkInfoRight ){
		
		DMElem[]  arrayDmElem = dmData.getDmElemArray();

		// A file with no element array adds nothing to the map.
		if( arrayDmElem == null ){
			return;
		}

		// The sheet is located from the center of the whole file's bounds, not from each element;
		// for example, X bounds 1000 to 2000 give center_x 1500, so every element of one file
		// falls into the same sheet.
		Rect2d rect2dFile     = dmData.getBounding2D();
		double      center_x      = (rect2dFile.minX +  rect2dFile.maxX ) / 2.0;
		double      center_y      = (rect2dFile.minY +  rect2dFile.maxY ) / 2.0;
		File   fileOpenCsv   = cityGmlFromDm0TableCodefeature.getFileOpenCsv();
		
		//◆平面直角座標系番号
		int      coordSystemNumber = cityGmlFromDm1Dialog.getCoordSystemNumber();

		Rect2d rect2dTmp = new Rect2d();
		// For each element the code first picks a feature prefix, then finds the sheet, and then
		// files the element under prefix and sheet name.
		for( int ii = 0; ii < arrayDmElem.length; ii++ ){
			int    classCode    = arrayDmElem[ii].getClassCode();
			String fratureName = null;
			
			//◆Featureの判断
			switch( classCode ){
			//　・地殻変動補正格子線は、BreaklineReliefとする
			case 7101: case 7102: case 7103: case 7104:
			case 7105: case 7106: case 7107: case 7108:
				if( arrayDmElem[ii] instanceof DMPolyline ){
					fratureName = "dem";
				}else{
					fratureName = "cons";
				}	
				break;

			//　・地殻変動補正格子点は、MassPointReliefとする
			case 7213: 
				//  ポリラインも２点成分もある
				if( arrayDmElem[ii] instanceof DMPolyline ){
					fratureName = "dem";
				}else{
					// Code 7213 is grouped under dem for both element types; process24 later
					// separates BreaklineRelief from MassPointRelief.
					fratureName = "dem";
				}
				break;
					
			//　・地名は、CityFurnitureとする
			case 7301: case 7302: case 7303: case 7304: case 7305: 
			case 7306: case 7307: case 7308: case 7309: 
				if( arrayDmElem[ii] instanceof DMAnnotation ){	//◆文字列の場合は、Annotation とする
					fratureName = "cons";
				}else{
					fratureName = "frn";
				}
				break;
				
			//　・ＵＴＭ行列文字列はＭassPointReliefとする
			case 7311:	//文字列の場合はAnnotationとし、２点成分の場合はMassPointReliefとする
				if( arrayDmElem[ii] instanceof DMAnnotation ){	//◆文字列の場合は、Annotation とする
					fratureName = "cons";
				}else{
					fratureName = "dem";
				}
				break;
				
			//　・その他は分類コードから地物を決定する			
			default:
				// For other codes the CSV prefix is used; when it is missing, a warning naming the
				// CSV file and the code is written and the element is dropped.
				fratureName = cityGmlFromDm0TableCodefeature.getFeatureLeft( classCode );
				if( fratureName != null && fratureName.length() != 0 ){
					
				}else{
					landReport.report( Reportable.WARNING, fileOpenCsv.getAbsolutePath() + " 分類コード = " + classCode + " に対応する地物名が定義されていません" );
					continue;
				}
			}

			//◆中心座標から、DMシートを作成
			SheetSet sheetSet = SheetSetUtil.createSheetSet( coordSystemNumber, MAP_LEVEL_2500, false, false, center_x, center_y, landReport );
			if( sheetSet == null ){	//念のため
				ErrorLog.println( "CityGmlFromDm1Action::process11 sheetSet is null" );
				continue;
			}
			String sheetName = sheetSet.getSheetName();	//◆メッシュ属性のmeshCode（メッシュコード）
			
			// uro は cons と同じファイルに出力するので、同じDataSetFeatureにまとめる
			if( fratureName.compareToIgnoreCase( "uro" ) == 0 ){
				fratureName = "cons";
			}
			//◆DataSetFeatureを取得/生成
			DataSetFeature dataSetFeature = (DataSetFeature)hashMapFeature.get( fratureName );
			if( dataSetFeature == null ){
				dataSetFeature = new DataSetFeature( fratureName ); 
				hashMapFeature.put( fratureName, dataSetFeature );
			}
			
			//◆DataSetFeatureにテーブルに従ってShapeを追加
			dataSetFeature.addDmElem( sheetSet, sheetName, arrayDmElem[ii] );
		}
	}
	
	/**
	 * Gmlに出力
	 * @param hashMapFeature
	 * @param cityGmlFromDm0TableCodefeature
	 * @param checkInfoLeft 左側のチェック情報
	 * @param checkInfoRight 右側のチェック情報
	 */
	private void process20( HashMap hashMapFeature, CityGmlFromDm0TableCodeFeature cityGmlFromDm0TableCodefeature, File dirSaveGml,
			CheckInfo checkInfoLeft, CheckInfo checkInfoRight ){

		CityGmlPrintId printId = new CityGmlPrintId();
		
		// The keys are copied into a String array and sorted, so features are written in
		// alphabetical order; for example, with cons, dem and frn, the second pass sets
		// measureString0 to "2 / 3 dem".
		Object[] arrayObject = hashMapFeature.keySet().toArray();
		String[] arrayKey    = new String[ arrayObject.length ];
		System.arraycopy( arrayObject, 0, arrayKey, 0, arrayObject.length );
		Arrays.sort( arrayKey );
		for( int ii = 0; ii < arrayKey.length; ii++ ){
			measureString0 = (ii + 1) + " / " + arrayKey.length + " " + arrayKey[ii];
			DataSetFeature dataSetFeature = (DataSetFeature)hashMapFeature.get( arrayKey[ii] );
			process21( dataSetFeature, cityGmlFromDm0TableCodefeature, printId, dirSaveGml, checkInfoLeft, checkInfoRight );
		}
	}
	
	/**
	 * 一つの地物に対する処理
	 * @param dataSetFeature
	 * @param cityGmlFromDm0TableCodefeature
	 * @param printId
	 * @param dirSaveGml
	 * @param checkInfoLeft 左側のチェック情報
	 * @param checkInfoRight 右側のチェック情報
	 */
	private void process21( DataSetFeature dataSetFeature, CityGmlFromDm0TableCodeFeature cityGmlFromDm0TableCodefeature, CityGmlPrintId printId,
			File dirSaveGml, CheckInfo checkInfoLeft, CheckInfo checkInfoRight ){
		
		//◆地物単位でフォルダ作成
		// "uro" features were put under "cons" in process11, so they share its folder.
		String strFolder    = dataSetFeature.getFratureName();
		// The folder is named after the feature prefix and placed directly under the output
		// folder; an existing folder is reused, and a failed mkdir skips every sheet of that
		// feature.
		File dirFolder = new File( dirSaveGml, strFolder );	//◆
		if( dirFolder.exists() == false ){
			if( dirFolder.mkdir() == false ){
				landReport.report( Reportable.WARNING, "フォルダが作成できません " + dirFolder.getAbsolutePath() );
				ErrorLog.println( "\"CityGmlFromDm1Action::process21 faile mkdir " + dirFolder.getAbsolutePath() );
				return;
			}else{
				landReport.report( Reportable.REPORT, "フォルダ作成 " + dirFolder.getAbsolutePath() );
			}
		}
		
		//◆DataSetSheetを取得
		DataSetSheet[] arrayDataSetSheet = dataSetFeature.getDataSetSheet();
		// Progress is tracked per sheet: measureCountAll is the sheet count and
		// measureCountCurrent is zero-based, while measureString1 shows a one-based count with the
		// sheet name.
		this.measureCountAll = arrayDataSetSheet.length;
		for( int ii = 0; ii < arrayDataSetSheet.length; ii++ ){
			this.measureCountCurrent = ii;
			measureString1 = (ii + 1) + " / " + arrayDataSetSheet.length + " " + arrayDataSetSheet[ii].getSheetName();
			process22( dataSetFeature, arrayDataSetSheet[ii], cityGmlFromDm0TableCodefeature, printId, dirFolder, checkInfoLeft, checkInfoRight );
		}
	}
	
	
	private void process22( DataSetFeature dataSetFeature, DataSetSheet dataSetSheet, CityGmlFromDm0TableCodeFeature cityGmlFromDm0TableCodefeature,
			CityGmlPrintId printId, File dirFolder, CheckInfo checkInfoLeft, CheckInfo checkInfoRight ){
		
		String sheetName = dataSetSheet.getSheetName();
		String fractureName = dataSetFeature.getFratureName();
		// File names take the form "<sheet>_<feature>.gml".
		String fileName0 = sheetName + "_" + fractureName;
		File   fileGml = new File( dirFolder, fileName0 + ".gml" );
		int    count   = 0;
		PrintStream printStream = null;
		try {
			FileOutputStream     fosGml     = new FileOutputStream( fileGml );
			BufferedOutputStream bufferedGml = new BufferedOutputStream( fosGml );
			// The stream is opened with autoflush true and UTF-8; the finally block closes it on
			// every path once it has been created.
			printStream = new PrintStream( bufferedGml, true, ENCODING_UTF_8 );
				
			count   = process23( dataSetFeature, dataSetSheet, cityGmlFromDm0TableCodefeature, printId, fileGml, printStream, checkInfoLeft, checkInfoRight );
		} catch (FileNotFoundException fnfe) {
			// When the file cannot be opened, a warning is written and the method returns before
			// the count check.
			if (this.landReport != null) {
				this.landReport.report(Reportable.WARNING, "ファイル" + fileGml.getAbsolutePath() + "を開くことができません");
				return;
			}
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
			return;
		} finally {
			if (printStream != null) {
				printStream.close();
			}
		}
		
		// The header and the cityObjectMember wrapper are always written, so a file in which no
		// element passed process24 is deleted instead of being kept as an empty model.
		if( (count > 0) ){
			String strMessage = "地物の数=" + Fmt.insertComma( count );
			landReport.reportSave( fileGml, strMessage );
		}else{
			fileGml.delete();
		}
	}// end process22
	
	private int process23( DataSetFeature dataSetFeature, DataSetSheet dataSetSheet, CityGmlFromDm0TableCodeFeature cityGmlFromDm0TableCodefeature,
			CityGmlPrintId printId, File fileGml, PrintStream printStream, CheckInfo checkInfoLeft, CheckInfo checkInfoRight){
		
		// ●　XMLヘッダー　==========================
		int indentBase = 0;
		// The XML declaration must come first and must name the same encoding the stream was
		// opened with.
		printStream.println( "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>" );
		
		// The root element declares every namespace prefix that process24 can put into a tag
		// (bldg, brid, dem, luse, tran, tun, uro, veg, wtr, frn and others) together with their
		// schema locations; a prefix added in process24 also needs a declaration here.
		printStream.println( "<core:CityModel\r\n\txmlns:xAL=\"urn:oasis:names:tc:ciq:xsdschema:xAL:2.0\"\r\n\txmlns:gml=\"http://www.opengis.net/gml\"\r\n\txmlns:wtr=\"http://www.opengis.net/citygml/waterbody/2.0\"\r\n\txmlns:app=\"http://www.opengis.net/citygml/appearance/2.0\"\r\n\txmlns:tex=\"http://www.opengis.net/citygml/texturedsurface/2.0\"\r\n\txmlns:core=\"http://www.opengis.net/citygml/2.0\"\r\n\txmlns:veg=\"http://www.opengis.net/citygml/vegetation/2.0\"\r\n\txmlns:dem=\"http://www.opengis.net/citygml/relief/2.0\"\r\n\txmlns:tran=\"http://www.opengis.net/citygml/transportation/2.0\"\r\n\txmlns:bldg=\"http://www.opengis.net/citygml/building/2.0\"\r\n\txmlns:grp=\"http://www.opengis.net/citygml/cityobjectgroup/2.0\"\r\n\txmlns:tun=\"http://www.opengis.net/citygml/tunnel/2.0\"\r\n\txmlns:frn=\"http://www.opengis.net/citygml/cityfurniture/2.0\"\r\n\txmlns:brid=\"http://www.opengis.net/citygml/bridge/2.0\"\r\n\txmlns:gen=\"http://www.opengis.net/citygml/generics/2.0\"\r\n\txmlns:xlink=\"http://www.w3.org/1999/xlink\"\r\n\txmlns:luse=\"http://www.opengis.net/citygml/landuse/2.0\"\r\n\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\r\n xmlns:uro=\"https://www.geospatial.jp/iur/uro/3.0\"\r\n\txsi:schemaLocation=\"http://www.opengis.net/gml\r\n\thttp://schemas.opengis.net/gml/3.1.1/base/gml.xsd\r\n\thttp://www.opengis.net/citygml/waterbody/2.0\r\n\thttp://schemas.opengis.net/citygml/waterbody/2.0/waterBody.xsd\r\n\thttp://www.opengis.net/citygml/appearance/2.0\r\n\thttp://schemas.opengis.net/citygml/appearance/2.0/appearance.xsd\r\n\thttp://www.opengis.net/citygml/texturedsurface/2.0\r\n\thttp://schemas.opengis.net/citygml/texturedsurface/2.0/texturedSurface.xsd\r\n\thttp://www.opengis.net/citygml/2.0\r\n\thttp://schemas.opengis.net/citygml/2.0/cityGMLBase.xsd\r\n\thttp://www.opengis.net/citygml/vegetation/2.0\r\n\thttp://schemas.opengis.net/citygml/vegetation/2.0/vegetation.xsd\r\n\thttp://www.opengis.net/citygml/relief/2.0\r\n\thttp://schemas.opengis.net/citygml/relief/2.0/relief.xsd\r\n\thttp://www.opengis.net/citygml/transportation/2.0\r\n\thttp://schemas.opengis.net/citygml/transportation/2.0/transportation.xsd\r\n\thttp://www.opengis.net/citygml/building/2.0\r\n\thttp://schemas.opengis.net/citygml/building/2.0/building.xsd\r\n\thttp://www.opengis.net/citygml/cityobjectgroup/2.0\r\n\thttp://schemas.opengis.net/citygml/cityobjectgroup/2.0/cityObjectGroup.xsd\r\n\thttp://www.opengis.net/citygml/tunnel/2.0\r\n\thttp://schemas.opengis.net/citygml/tunnel/2.0/tunnel.xsd\r\n\thttp://www.opengis.net/citygml/cityfurniture/2.0\r\n\thttp://schemas.opengis.net/citygml/cityfurniture/2.0/cityFurniture.xsd\r\n\thttp://www.opengis.net/citygml/bridge/2.0\r\n\thttp://schemas.opengis.net/citygml/bridge/2.0/bridge.xsd\r\n\thttp://www.opengis.net/citygml/generics/2.0\r\n\thttp://schemas.opengis.net/citygml/generics/2.0/generics.xsd\r\n\thttps://www.geospatial.jp/iur/urf/3.0\r\n\t../../schemas/iur/urf/3.0/urbanFunction.xsd\r\n\thttps://www.geospatial.jp/iur/urg/3.0\r\n\t../../schemas/iur/urg/3.0/statisticalGrid.xsd\r\n\thttps://www.geospatial.jp/iur/uro/3.0\r\n\t../../schemas/iur/uro/3.0/urbanObject.xsd\r\n\thttp://www.opengis.net/citygml/landuse/2.0\r\n\thttp://schemas.opengis.net/citygml/landuse/2.0/landUse.xsd\">" );

		//  <gml:boundedBy>
		CityGmlPrintUtil.printGmlBoundedBy( printStream, indentBase + 1,
				dataSetSheet.getRect3d(), 
				cityGmlFromDm1Dialog.getCoordSystemNumber()
			);
		
		//  <core:cityObjectMember>   
		CityGmlPrintUtil.printOneLine( printStream, indentBase + 1, "<core:cityObjectMember>" );

		// ==========================
		//◆要素の出力に関するオプション
		boolean isOutputOnly3D   = cityGmlFromDm1Dialog.isOutputOnly3D();
		// The options are read once per sheet file and then applied to each element in the loop.
		boolean isOutputBoth2D3D = cityGmlFromDm1Dialog.isOutputBoth2D3D();
		
		int    count     = 0;
		// Elements are written in the order they were added, which is the file order and then the
		// element order from process11.
		DMElem[]    arrayDmElem = dataSetSheet.getDmElem();
		for( int ii = 0; ii < arrayDmElem.length; ii++ ){
			//◆要素の出力に関するオプションの影響　1/2
			//　オプション3D:
			//　　3Dの要素のみ変換する:　そのまま変換する
			//　　3Dと2Dの要素を変換する：　そのまま変換する
			//　オプション2D:
			//　　3Dの要素のみ変換する:　3次元の要素だけに絞る
			//　　3Dと2Dの要素を変換する：　そのまま変換する
			if( isOutputOnly3D == true && arrayDmElem[ii].is3D() == false ){
				continue;
			}

			//◆
			if( process24( dataSetFeature, dataSetSheet, cityGmlFromDm0TableCodefeature, arrayDmElem[ii], printId, printStream, indentBase + 2
					, checkInfoLeft, checkInfoRight) ==  true ){
				// The count grows only for elements that process24 actually wrote.
				count++;
			}
		}
		
		//  </core:cityObjectMember>   
		CityGmlPrintUtil.printOneLine( printStream, indentBase + 1, "</core:cityObjectMember>" );
		
		// ●　終了タグ　==========================
		printStream.println( "</core:CityModel>" );
		// The caller uses this count to decide whether to keep the file and to report its feature
		// count.
		return count;
	}// end process23
	
	/**
	 * 
	 * @param dataSetFeature
	 * @param dataSetSheet
	 * @param cityGmlFromDm0TableCodefeature
	 * @param dmElem
	 * @param printId
	 * @param printStream
	 * @param indentObject
	 * @param checkInfoLeft 左側のチェック情報
	 * @param checkInfoRight 右側のチェック情報
	 * @return 出力したらtrue
	 */
	private boolean process24( DataSetFeature dataSetFeature, DataSetSheet dataSetSheet,
			                   CityGmlFromDm0TableCodeFeature cityGmlFromDm0TableCodefeature,
			                   DMElem dmElem, CityGmlPrintId printId, PrintStream printStream,
			                   int indentObject, CheckInfo checkInfoLeft, CheckInfo checkInfoRight ){
		// The CSV values are looked up first, and the switch below overrides them for the fixed
		// codes.
		int    classCode    = dmElem.getClassCode();
		String featureLeft  = cityGmlFromDm0TableCodefeature.getFeatureLeft( classCode );
		String featureRight = cityGmlFromDm0TableCodefeature.getFeatureRight( classCode );

		//◆Featureの判断
		switch( classCode ){

		//　・地殻変動補正格子線は、BreaklineReliefとする
		case 7101: case 7102: case 7103: case 7104:
		case 7105: case 7106: case 7107: case 7108:
			// For codes 7101 to 7108, a polyline becomes dem:BreaklineRelief and any other element
			// becomes cons:Annotation; these prefixes match the grouping done in process11.
			if( dmElem instanceof DMPolyline ){
				featureLeft  = "dem";
				featureRight = "BreaklineRelief";
			}else{
				featureLeft  = "cons";
				featureRight = "Annotation";
			}
			break;

		//　・地殻変動補正格子点は、ポリラインはBreaklineRelief、それ以外はMassPointReliefとする
		case 7213: 
			//  ポリラインも２点成分もある
			if( dmElem instanceof DMPolyline ){
				featureLeft  = "dem";
				featureRight = "BreaklineRelief";
			}else{
				featureLeft  = "dem";
				featureRight = "MassPointRelief";
			}
			break;

		//　・地名は、CityFurnitureとする
		case 7301: case 7302: case 7303: case 7304: case 7305:
		case 7306: case 7307: case 7308: case 7309: 
			if( dmElem instanceof DMAnnotation ){	//◆文字列の場合は、Annotation とする
				featureLeft  = "cons";
				featureRight = "Annotation";
			}else{
				featureLeft  = "frn";
				featureRight = "CityFurniture";
			}
			break;
			
		//　・ＵＴＭ行列文字列は、MassPointReliefとする。
		case 7311:	//文字列の場合はAnnotationとし、２点成分の場合はMassPointReliefとする
			if( dmElem instanceof DMAnnotation ){	//◆文字列の場合は、Annotation とする
				featureLeft  = "cons";
				featureRight = "Annotation";
			}else{
				featureLeft  = "dem";
				featureRight = "MassPointRelief";
			}
			break;
			
		//　・その他は分類コードから地物を決定する			
			default:
				// In the default case a missing prefix writes a Chk trace and skips the element,
				// and nothing is printed for it.
				if( featureLeft == null || featureLeft.length() == 0 ){
					String strTitle   = "CityGmlFromDm1Action::process24 featureLeft is null for classCode = " + classCode;
					Chk.wrt( strTitle );
					return false;
				}
				break;
		}

		// Both names must be non-empty; a CSV code with a prefix but an empty element name returns
		// false here, so the element is not written or counted.
		if( featureLeft == null || featureLeft.length() == 0 ){
			String strTitle   = "CityGmlFromDm1Action::process24 featureLeft is null for classCode = " + classCode;
			Chk.wrt( strTitle );
			return false;
		}
		if( featureRight == null || featureRight.length() == 0 ){
			String strTitle   = "CityGmlFromDm1Action::process24 featureRight is null for classCode = " + classCode;
			Chk.wrt( strTitle );
			return false;
		}

		//	   <bldg:Building>     　　◆ XML 1
		String tagAndFeature = featureLeft + ":" + featureRight;

		//  ジオメトリのタグを決定
		String tagGeometry = null;
		// The prefix, compared without regard to case, selects the geometry property tag; an
		// unlisted prefix is logged and returns false before any tag is printed, so the file stays
		// well formed.
		if( featureLeft.compareToIgnoreCase( "bldg" ) == 0 ){
			tagGeometry = "bldg:lod0RoofEdge";
		}else if( featureLeft.compareToIgnoreCase( "brid" ) == 0 ){
			tagGeometry = "uro:lod0Geometry";
		}else if( featureLeft.compareToIgnoreCase( "cons" ) == 0 ){
			tagGeometry = "uro:lod0Geometry";
		}else if( featureLeft.compareToIgnoreCase( "dem" ) == 0 ){
			tagGeometry = "dem:ReliefFeature";
		}else if( featureLeft.compareToIgnoreCase( "luse" ) == 0 ){
			tagGeometry = "luse:lod1MultiSurface";
		}else if( featureLeft.compareToIgnoreCase( "tran" ) == 0 ){
			tagGeometry = "tran:lod0Network";
		}else if( featureLeft.compareToIgnoreCase( "tun" ) == 0 ){
			tagGeometry = "uro:lod0Geometry";
		}else if( featureLeft.compareToIgnoreCase( "uro" ) == 0 ){
			tagGeometry = "uro:lod0Geometry";
		}else if( featureLeft.compareToIgnoreCase( "veg" ) == 0 ){
			tagGeometry = "uro:lod0Geometry";
		}else if( featureLeft.compareToIgnoreCase( "wtr" ) == 0 ){
			tagGeometry = "wtr:lod0MultiCurve";
		}else{
			String strTitle   = "CityGmlFromDm1Action::process24 not yet implement for featureLeft = " + featureLeft;
			ErrorLog.println( strTitle );
			return false;
		}

		//*** 閉じていない建物線は出力しない
		if( featureRight.compareToIgnoreCase( "Building" ) == 0 && dmElem instanceof DMPolyline ){
			DMPolyline dmPolyline = (DMPolyline)dmElem;
			if( dmPolyline.isClosed() == false ){
	// 			構造線のなかで、建物線は閉じていなければ変換そのものをスキップ
				String strReport = dataSetSheet.getSheetName() + " 分類コード=" + dmPolyline.getClassCode();
				strReport += " E" + dmElem.getRecordType();
				strReport += " 閉じていません" ;
				strReport += " Buildingの出力をスキップします" ;
				landReport.report( Reportable.WARNING, strReport );
			
				//ジオメトリエラー =====================
				//　警告
				int checkId = 0;
				// The check entry (id 0) records the polyline and its last point for display; a
				// null checkInfoLeft only skips this entry, not the skip itself.
				if( checkInfoLeft != null ){
					Polyline3d polyline3d = dmPolyline.createPolyline3d();
					checkInfoLeft.addInfo( checkId, strReport, polyline3d,
							dmPolyline.getLastPoint3d(), polyline3d
					);
				}
				return false;
			}
		}
		

		// The opening tag joins prefix and name, for example "bldg:Building", and adds the id text
		// that printId builds for that prefix.
		CityGmlPrintUtil.printOneLine( printStream, indentObject, "<" + tagAndFeature + printId.createSpaceAndString( featureLeft ) + ">" );
		
		//     ジオメトリのタグを出力
		int indentGeometry = indentObject + 1;
		CityGmlPrintUtil.printOneLine( printStream, indentGeometry, "<" + tagGeometry + ">" );		 
		if( dmElem instanceof DMPolyline ){
			DMPolyline dmPolyline = (DMPolyline)dmElem;
			Polyline3d polyline3d = dmPolyline.createPolyline3d();
			int  recordType = dmPolyline.getRecordType();
			boolean isClosed = polyline3d.isClosed();
			// Only a polygon record that is closed becomes a MultiSurface; open polygons and all
			// other polylines are written as a MultiCurve.
			if( recordType == DMElem.RECORD_TYPE_POLYGON && isClosed == true ){
				// MultiSurface
				// 面積が負なら向きを反転する
				if( polyline3d.getArea2D() < 0 ){
					polyline3d.reverse();
				}
				CityGmlPrintUtil.printGmlMultiSurface( printStream, indentGeometry + 1, printId, polyline3d, checkInfoLeft );
			}else{
				// MultiCurve
				CityGmlPrintUtil.printGmlMultiCurve(   printStream, indentGeometry + 1, polyline3d, checkInfoLeft );
			}
		}else if( dmElem instanceof DMTuple ){
			DMTuple dmTuple = (DMTuple)dmElem;
			// A tuple is written as a MultiPoint; an element that is neither a polyline nor a
			// tuple gets an empty geometry element.
			CityGmlPrintUtil.printGmlMultiPoint(   printStream, indentGeometry + 1, printId, dmTuple.createPoint3d() );
		}
		//  ジオメトリの終了タグ
		CityGmlPrintUtil.printOneLine( printStream, indentGeometry, "</" + tagGeometry + ">" );

		// <uro:meshCode>533945403</uro:meshCode>
		process25_attribute( dataSetSheet.getSheetName(), dmElem, printStream, indentGeometry );
		
		//  </bldg:Building>
		CityGmlPrintUtil.printOneLine( printStream, indentObject, "</" + tagAndFeature + ">" );
		
		// Returning true here is the only path that counts the element in process23.
		return true;
	}//end process24
	
	/**
	 * The attributes are written at the geometry indent, as children of the feature element and
	 * after its geometry.
	 */
	private void process25_attribute( String strMeshCode, DMElem dmElem, PrintStream printStream, int indentGeometry ){
		// 共通属性　
			
		//		<uro:dmCode>3202</uro:dmCode>
		CityGmlPrintUtil.printTagAndValue( printStream, indentGeometry, "uro:dmCode", dmElem.getClassCode() );

		// 		<uro:meshCode>533945403</uro:meshCode>
		if( strMeshCode != null && strMeshCode.length() > 0 ){
			// meshCode is the sheet name and is written only when that name is non-empty.
			CityGmlPrintUtil.printTagAndValue( printStream, indentGeometry, "uro:meshCode", strMeshCode );	//◆文字列定数化する
		}

		//		<uro:geometryType>E5</uro:geometryType>
		CityGmlPrintUtil.printTagAndValue( printStream, indentGeometry, "uro:geometryType", "E" + dmElem.getRecordType() );	//◆文字列定数化する
			
		//		<uro:mapLevel>2500</uro:mapLevel>
		CityGmlPrintUtil.printTagAndValue( printStream, indentGeometry, "uro:mapLevel", MAP_LEVEL_2500 );
			
		//		<uro:shapeType>2</uro:shapeType>
		CityGmlPrintUtil.printTagAndValue( printStream, indentGeometry, "uro:shapeType", dmElem.getFigureKind() );
			
		//		<uro:visibility>0</uro:visibility>　　　非表示区分が０以外のときのみ出力
		int hiddenKind = dmElem.getHiddenKind();
		// uro:visibility is written only when the hidden kind is not zero.
		if( hiddenKind != INTEGER_VALUE_ZERO ){
			CityGmlPrintUtil.printTagAndValue( printStream, indentGeometry, "uro:visibility", ( (hiddenKind == INTEGER_VALUE_ZERO) ? 1 : 0 ) );	//◆文字列定数化する
		}

		//　			  <uro:isFolding>1</uro:isFolding> 未対応
			
		if( dmElem.getClassCode() == 3001 ){
			// Code 3001 only writes a Chk trace message; it does not change the output.
			String strTitle;
			strTitle = "CityGmlFromDm1Action::process25_attribute check 3001";
			Chk.wrt( strTitle );
		}
		
		boolean is3D = dmElem.is3D();
		// uro:is3d is written only for 3D elements, so whenever it appears its value is 1.
		if( is3D == true ){
			CityGmlPrintUtil.printTagAndValue( printStream, indentGeometry, "uro:is3d",( is3D == true ? 1 : 0) );	//◆文字列定数化する
		}
	
		// <角度基準>・・・属性
		if( dmElem instanceof DMDirection ){
			DMDirection dmDirection = (DMDirection)dmElem;
			// The angle is measured from north toward east and written with INTEGER_VALUE_ZERO
			// decimal places.
			CityGmlPrintUtil.printTagAndValue( printStream, indentGeometry, "uro:angle", 
					dmDirection.getAngleDegreeFromNorthToEast(),
					INTEGER_VALUE_ZERO
			);
		}

		// 		<uro:elevation>3873.361</uro:elevation>
		//     標高値がない場合は、ＮｏＤａｔａを意味する-999.0 とする
		double  firstZ = -999.0;
		// -999.0 marks a missing height, and uro:elevation is written only above it; a polyline
		// uses the Z of its first vertex, for example 12.5 written with three decimals, and other
		// types keep the marker.
		if( dmElem instanceof DMPolyline ){
			DMPolyline dmPolyline = (DMPolyline)dmElem;
			firstZ = dmPolyline.getFirstZ();
		}else if( dmElem instanceof DMTuple ){
			DMTuple dmTuple = (DMTuple)dmElem;
			firstZ = dmTuple.getCoordZ();
		}
		
		if( firstZ > -999.0 ){
			CityGmlPrintUtil.printTagAndValue( printStream, indentGeometry, "uro:elevation", firstZ, DECIMAL_PLACE_3 );
		}
			
		if( dmElem instanceof DMAnnotation ){
			DMAnnotation dmAnnotation = (DMAnnotation)dmElem;
		
			//○文字列 uro:label	<uro:label>wtstreggrtt</uro:label>
			String title = dmAnnotation.getAnnotation();
			// The label is written only when the text is non-empty, but the remaining annotation
			// attributes are always written.
			if( title != null && title.length() > 0 ){
				CityGmlPrintUtil.printTagAndValue( printStream, indentGeometry, "uro:label", title );	//◆文字列定数化する
			}
			
			//○縦書・横書情報 uro:isVertical <uro:isVertical>1</uro:isVertical>
			CityGmlPrintUtil.printTagAndValue( printStream, indentGeometry, "uro:isVertical", dmAnnotation.isTategaki() == true ? 1 : 0 );			
			
			//○文字サイズ uro:size <uro:size>46</uro:size>
			CityGmlPrintUtil.printTagAndValue( printStream, indentGeometry, "uro:size", dmAnnotation.getTextHeight() );
			
			//○方向 uro:orientation <uro:orientation>0</uro:orientation>
			CityGmlPrintUtil.printTagAndValue( printStream, indentGeometry, "uro:orientation", dmAnnotation.getDirectionDegree() );			
		
			//○線幅 uro:linewidth <uro:linewidth>1</uro:linewidth>
			CityGmlPrintUtil.printTagAndValue( printStream, indentGeometry, "uro:linewidth", dmAnnotation.getLineSize() );			
		
			//○文字間隔 uro:spacing <uro:spacing>2</uro:spacing>		
			CityGmlPrintUtil.printTagAndValue( printStream, indentGeometry, "uro:spacing", dmAnnotation.getTextSpace() );			
		}		
	}// end process25_attribute

	// ========================================================
	// ========================================================
	// ========================================================
	
	/**
	 * Featureに含まれるデータを、シートごとに分ける
	 *
	 */
	private class DataSetFeature {
		/**
		 * Collects the elements of one feature prefix, grouped by sheet; the prefix also serves as
		 * the folder name and the file-name suffix.
		 */
		private final String  featureName;		// Featureのクラス
		/**
		 * Maps each sheet name to its DataSetSheet, filled through addDmElem.
		 */
		private HashMap       hashMapSheet = new HashMap();		// シート名ごとのDataSetSheet
		
		/**
		 * @param featureName Featureクラス名
		 */
		DataSetFeature( String featureName ){
			this.featureName = featureName;
		}
		
		/**
		 * @return Featureクラス名
		 */
		String   getFratureName(){
			return featureName;
		}
		
		/**
		 * 要素を、対応するシートに追加する
		 * @param sheetSet 図郭セット
		 * @param  sheetName     シート名
		 * @param  dmElem     追加する要素
		 */
		void addDmElem( SheetSet sheetSet, String sheetName, DMElem dmElem ){
			// The first element for a sheet name creates its DataSetSheet with the sheet set
			// passed at that time; sheet sets given later for the same name are not stored.
			DataSetSheet datasetSheet = (DataSetSheet)hashMapSheet.get( sheetName );
			if( datasetSheet == null ){
				datasetSheet = new DataSetSheet( sheetSet, sheetName );
				hashMapSheet.put( sheetName, datasetSheet );
			}
			datasetSheet.addDmElem( dmElem );
		}
		
		/**
		 * @return シート名順に並べたシート別のデータ
		 */
		DataSetSheet[]   getDataSetSheet(){
			// The values are copied into a typed array and sorted with DataSetSheet.compareTo,
			// which gives sheet-name order.
			Object[]       arrayObject  = hashMapSheet.values().toArray();
			DataSetSheet[] arrayDataSet = new DataSetSheet[ arrayObject.length ];
			System.arraycopy( arrayObject, 0, arrayDataSet, 0, arrayObject.length );
			Arrays.sort( arrayDataSet );
			return arrayDataSet;
		}
		
		/**
		 * @param  obj   比較対象
		 * @return  0=同じfeatureName  負=対象より小さい   正=対象より大きい
		 */
		public int compareTo( Object obj ){
			// Orders features by prefix using String order; it casts obj, so any other type throws
			// ClassCastException.
			DataSetFeature otherFeature = (DataSetFeature)obj;
			return this.featureName.compareTo( otherFeature.featureName );
		}
	}

	/**
	 * メッシュ名ごとにDMを分ける
	 *
	 */
	private class DataSetSheet implements Comparable {
		/**
		 * The sheet set supplies the XY extent that getRect3d reports and that process23 writes in
		 * boundedBy.
		 */
		private final SheetSet sheetSet;	//図郭
		private final String sheeName;		//◆メッシュコード
		/**
		 * Holds the elements in the order they were added, which is the order in which they are
		 * written.
		 */
		private ArrayList arrayListDmElem = new ArrayList();
		
		/**
		 * @param sheetSet 図郭セット
		 * @param sheeName シート名はシートコードのこと
		 */
		DataSetSheet( SheetSet sheetSet, String sheeName ){
			this.sheetSet = sheetSet;
			this.sheeName  = sheeName;
		}
		
		/**
		 * @return シート名
		 */
		String  getSheetName(){
			return sheeName;
		}

		/**
		 * @param  dmElem     DMの要素
		 */
		void addDmElem( DMElem dmElem ){
			arrayListDmElem.add( dmElem );
		}

		/**
		 * @return 要素の配列
		 */
		DMElem[]   getDmElem(){
			arrayListDmElem.toArray();
			// Builds the array through DMElemUtil; process23 and getRect3d each call this method
			// separately.
			return DMElemUtil.systemArraycopy( arrayListDmElem);
		}

		/**
		 * @return 図郭の範囲と要素の標高範囲（標高がなければ-999.0）
		 */
		Rect3d getRect3d(){
			Rect2d rect2DSheet = sheetSet.getRect2dSheet();
			// Z starts at +infinity for the minimum and -infinity for the maximum, so the first 3D
			// value found replaces both.
			Rect3d rect3d = new Rect3d( rect2DSheet.minX, rect2DSheet.minY, Double.POSITIVE_INFINITY,
					rect2DSheet.maxX,rect2DSheet.maxY, Double.NEGATIVE_INFINITY );
			boolean  isFirst = false;
			DMElem[] arrayDmElem = getDmElem();
			for( int ii = 0; ii < arrayDmElem.length; ii++ ){
				if( arrayDmElem[ii] instanceof DMPolyline ){
					DMPolyline dmPolyline = (DMPolyline)arrayDmElem[ii];
					if( dmPolyline.is3D() ){
						double  minZ = dmPolyline.getMinZ();
						double  maxZ = dmPolyline.getMaxZ();
						if( minZ < rect3d.minZ )		{ rect3d.minZ = minZ;	}
						if( maxZ > rect3d.maxZ )		{ rect3d.maxZ = maxZ;	}
						// The isFirst flag records that at least one 3D element was found; for
						// example, a polyline with Z from 3.2 to 10.5 and a tuple at Z 7 give a
						// range of 3.2 to 10.5.
						isFirst = true;
					}
				}else if( arrayDmElem[ii] instanceof DMTuple ){
					DMTuple dmTuple = (DMTuple)arrayDmElem[ii];
					if( dmTuple.is3D() ){
						double  z = dmTuple.getCoordZ();
						if( z < rect3d.minZ )		{ rect3d.minZ = z;	}
						if( z > rect3d.maxZ )		{ rect3d.maxZ = z;	}
						isFirst = true;
					}
				}
			}
			// When no element is 3D, both bounds become -999.0, the same no-data marker used for
			// uro:elevation.
			if( isFirst == false ){
				rect3d.minZ = -999.0;
				rect3d.maxZ = -999.0;
			}
			
			return rect3d;
		}
		
		/**
		 * @param  obj   比較対象
		 * @return  0=同じsheeName  負=対象より小さい   正=対象より大きい
		 */
		public int compareTo( Object obj ){
			DataSetSheet otherSheet = (DataSetSheet)obj;
			// Plain String order is used, so "A10" sorts before "A2".
			return this.sheeName.compareTo( otherSheet.sheeName );
		}
	}
	
}
