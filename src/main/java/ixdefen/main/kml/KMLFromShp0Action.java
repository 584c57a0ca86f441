/*
 * Converts shapefiles into KML or KMZ files. processDialog shows a reusable dialog, and process00
 * hands off to process01, which picks folder or single-file mode from the dialog and calls
 * process02 for each shapefile. process02 reads the shapefile, builds one Kml with one Folder,
 * optionally groups records by the text of a chosen field, and writes the file. process03 turns
 * each group of records into point and polyline placemarks. Every step reads its settings from the
 * dialog field, so processDialog must run before process00.
 */
package ixdefen.main.kml;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 『シェープからKML・KMZ』のアクションです。
 *
 */
public class KMLFromShp0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * メニュー名 
	 */
	public static final String MENU_NAME = "シェープからKML・KMZ";
	
    /**
     * Created on the first processDialog call and kept for later calls; process01, process02 and
     * process03 all read their options from it.
     */
    private KMLFromShp0Dialog kmlFromShp0Dialog;

	/**
	 * コンストラクタ
	 * @param thread　スレッド処理かどうか
	 * @param appMediator メディエーターオブジェクト
	 */
	public KMLFromShp0Action(boolean thread, AppMediator appMediator){
		super(MENU_NAME, thread, appMediator);
	}
	
	//=====【ダイアログ】===========================================================

	/**
	 * ダイアログを設定する。
	 * <p>継承クラスでオーバライドして、ダイアログの初期化と表示をを行う。</p>
	 * @return ユーザOKか否か
	 */
	public boolean processDialog() {
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog over the main frame; later calls
		// only call initialize again, without re-packing or re-centring.
		if( kmlFromShp0Dialog == null ){
			kmlFromShp0Dialog = new KMLFromShp0Dialog(MENU_NAME, appMediator);
			kmlFromShp0Dialog.initialize();
			kmlFromShp0Dialog.pack();
			kmlFromShp0Dialog.setLocationToCenter(landFrame);
		}else{
			kmlFromShp0Dialog.initialize();
		}
		
		kmlFromShp0Dialog.setVisible(true);
		if(!kmlFromShp0Dialog.isOK()) return false;
		return true;
	}
	
	//====【処理】=================================================================

	/**
	 * 処理を行う。
	 * @param point チェックステータス 
	 * @param point0 チェックステータス 
	 * @param rect3d 処理範囲
	 */
	public boolean process00(CheckInfo point, CheckInfo point0, Rect3d rect3d){
		// point0 is not used; only point and rect3d are passed on, and the result is always true.
		process01(point, rect3d);
		return true;
	}
	
	private void process01(CheckInfo point, Rect3d rect3d){
		
		// True selects KMZ; it decides both the extension given to output names and which marshal
		// call process02 uses.
		boolean kmlOrkmz = kmlFromShp0Dialog.isKmlOrKmzKmz();
		if( !kmlFromShp0Dialog.isFileOrFolderFile() ){  // フォルダモードの時
			String shpFolderPath = kmlFromShp0Dialog.getOpenShp();
			if( shpFolderPath == null || shpFolderPath.length() == 0 ) return;
			File shpFolder = new File(shpFolderPath);
			if( !shpFolder.exists()){
				landReport.report(Reportable.WARNING, shpFolder.getAbsolutePath() + "がありません");
				return;
			}
			File[] shpFiles = SHPUtil.listupShpFiles(shpFolder, landReport);
			// A null list ends folder mode with no further message from this method.
			if( shpFiles == null ) return;
			
            // An empty save path leaves folderFile null; new File(null, name) then treats the name
            // as a path relative to the working directory.
            File folderFile = null;
			String kmlPath = kmlFromShp0Dialog.getSaveKml();
			if( kmlPath != null && kmlPath.length() > 0 ){
				folderFile = new File(kmlPath);
				if( !folderFile.exists() ){
					landReport.report(Reportable.WARNING, folderFile.getAbsolutePath() + "がありません");
					return;
				}
			}
			
			for( int i=0; i<shpFiles.length; i++ ){
				// For the second of five files named roads.shp this gives "2 / 5 roads.shp".
				measureString0 = ((i+1) + " / " + shpFiles.length + " " + shpFiles[i].getName());
				String fileBodyName = StringUtil.getBodyName(shpFiles[i].getName());
				String fileName = fileBodyName + (kmlOrkmz ? ".kmz" : ".kml");
				File saveFile = new File(folderFile, fileName);
				
				process02(shpFiles[i], kmlOrkmz, saveFile, point, rect3d);
			}
			
		}else{
			String shpFilePath = kmlFromShp0Dialog.getOpenShp();
			if( shpFilePath == null || shpFilePath.length() == 0 ){
				appMediator.showWarningDialog("入力のTIN(.txt)ファイルが指定されていません");
				return;
			}
			File txtFile = new File(shpFilePath);
			if( !txtFile.exists() ){
				appMediator.showWarningDialog("ファイル["+shpFilePath+"]がありません");
				return;
			}
			if( !txtFile.isFile() ){
				appMediator.showWarningDialog("ファイル["+shpFilePath+"]はファイルではありません");
				return;
			}

			File saveFile = null;
			String kmlPath = kmlFromShp0Dialog.getSaveKml();
			if( kmlPath != null && kmlPath.length() > 0 ){
				// The extension is compared ignoring case and appended only when it does not
				// match: with KMZ chosen, out/a.KMZ is kept as is, while out/a.kml becomes
				// out/a.kml.kmz.
				String extension = StringUtil.getExtension(kmlPath);
				if( kmlOrkmz ){
					if( extension == null || extension.compareToIgnoreCase("kmz") != 0 ){
						kmlPath += ".kmz";
					}
				}else{
					if( extension == null || extension.compareToIgnoreCase("kml") != 0 ){
						kmlPath += ".kml";
					}
				}
				saveFile = new File(kmlPath);
			}
			measureString0 = txtFile.getName();
			process02(txtFile, kmlOrkmz, saveFile, point, rect3d);
		}
		
	}
	
	/**
	 * 処理を実行する。
	 * @param shpFile シェープファイル
	 * @param kmlOrkmz KMZファイルで保存するか否か
	 * @param folderFile 保存KMLファイル
	 * @param point チェックステータス 
	 * @param rect3d 処理範囲 
	 */
	private void process02(File shpFile, boolean kmlOrkmz, File folderFile, CheckInfo point, Rect3d rect3d){
		// A null result from the reader skips this shapefile, and nothing is written for it.
		SHPData shpData = SHPReadAction.readShpFile(shpFile, appMediator);
		if( shpData == null ) return;
		
		Kml kml = new Kml();
		Folder folder = kml.createAndSetFolder();

		// フィールドと文字列のセット
		String fieldName = null;
		// A name that is empty or absent from this shapefile is reported and reset to null. The
		// records are then written without grouping, and the file is still processed.
		if( kmlFromShp0Dialog.isFieldName() ){
			fieldName = kmlFromShp0Dialog.getFieldName();
			if( fieldName == null || fieldName.length() == 0 ){
				landReport.report(Reportable.WARNING, "ダイアログでフィールド名が指定されていません");
				fieldName = null;
			}else{
				if( !shpData.hasFieldName(fieldName) ){
					landReport.report(Reportable.WARNING, shpData.getFileName() + "にはフィールド「" + fieldName + "」がありません");
					fieldName = null;
				}else{
					landReport.report(Reportable.REPORT, shpData.getFileName() + "のフィールド「" + fieldName + "」の文字列別のプレイスマーク設定");
				}
			}
		}
		
		// 該当レコードまとめ処理
		if( fieldName != null ){
			String[] fieldStrings = shpData.getFieldString(fieldName);
			if( fieldStrings != null ){
				// （２）文字列ありのデータを処理
				SHPRecord[] shpRecords = shpData.getRecordArray(fieldName, "");
			    process03("", shpRecords, folder);
			    
			    measureCountAll = fieldStrings.length;
				for( int j=0; j<fieldStrings.length; j++ ){
					// measureCountCurrent runs from 0 to length-1 against measureCountAll; for the
					// third of ten strings, measureString1 reads "3 / 10 " followed by the string.
					measureCountCurrent = j;
					measureString1 = ((j+1) + " / " + fieldStrings.length + " " + fieldStrings[j]);
					shpRecords = shpData.getRecordArray(fieldName, fieldStrings[j]);
					process03(fieldStrings[j], shpRecords, folder);
				}
			}else{
				// （１）文字列なしのデータのみ処理する場合
				SHPRecord[] shpRecords = shpData.getRecordArrayAlive();
				process03("", shpRecords, folder);
			}
		}else{
			SHPRecord[] shpRecords = shpData.getRecordArrayAlive();
			if( shpRecords != null && shpRecords.length > 0 ){
				process03("", shpRecords, folder);
			}
		}
		
		// A save failure is reported; reportSave is skipped and processing goes on with the
		// next file.
		try{
			// marshalAsKmz takes a path string, while marshal takes the File itself.
			if( kmlOrkmz ){
				kml.marshalAsKmz(folderFile.getAbsolutePath());
			}else{
				kml.marshal(folderFile);
			}
			landReport.reportSave(folderFile);
		}catch(Exception e){
			e.printStackTrace();
			landReport.report(Reportable.WARNING, folderFile.getAbsolutePath() + "の保存に失敗しました");
		}
	}
	
	/**
	 * レコード配列をまとめてＫＭＬで保存する。
	 * @param fieldString2 文字列のフィールド文字列
	 * @param shpRecords レコード配列
	 * @param folder 作成するKMLフォルダ
	 */
	private void process03(String fieldString2, SHPRecord[] shpRecords, Folder folder){
		// A null or empty group adds nothing. The first record supplies the SHPData whose shape
		// type decides whether points, polylines or both are collected.
		if( shpRecords == null || shpRecords.length == 0 ) return;
		SHPData shpData = shpRecords[0].getShpData();

		/*
		 * 点を作成
		 */
		Point3d[] points3d = null;
		if( shpData.isPoint() ){
			ArrayList list = new ArrayList(shpRecords.length);
			for( int i=0; i<shpRecords.length; i++ ){
				// Only alive points are taken; records without any are skipped, and each point
				// keeps its X, Y and Z.
				SHPPoint[] shpPoints = shpRecords[i].getShpPointAlive();
				if( shpPoints == null ) continue;
				for( int j=0; j<shpPoints.length; j++ ){
					Point3d pnt = new Point3d(shpPoints[j].getCoordX(), shpPoints[j].getCoordY(), shpPoints[j].getCoordZ());
					list.add(pnt);
				}
			}
			// The raw list is copied into a typed array for KMLSaveUtil; an empty list leaves
			// points3d null.
			if( !list.isEmpty() ){
				Object[] obj = list.toArray();
				points3d = new Point3d[obj.length];
				System.arraycopy(obj, 0, points3d, 0, obj.length);
			}
			
		}

		
		/*
		 * 折線を作成
		 */
		Polyline3d[] polylines3d = null;
		if( shpData.isPoly() ){
			ArrayList list = new ArrayList(shpRecords.length);
			for( int i=0; i<shpRecords.length; i++ ){
				SHPPolyline[] shpPolyines = shpRecords[i].getShpPolylineAlive();
				if( shpPolyines == null ) continue;
				for( int j=0; j<shpPolyines.length; j++ ){
					Polyline3d polyline3d = shpPolyines[j].createPolyline3d();
					// Polylines whose 2D length is zero or less are dropped, so a polyline whose
					// vertices all coincide adds nothing.
					if( polyline3d.getLength2D() <= 0.0 ) continue;
					list.add(polyline3d);
				}
			}
			if( !list.isEmpty() ){
				Object[] obj = list.toArray();
				polylines3d = new Polyline3d[obj.length];
				System.arraycopy(obj, 0, polylines3d, 0, obj.length);
			}
		}
		
		// The call is made only when at least one point or polyline remains. fieldString2 is
		// passed as the first argument, and the dialog's coordinate system number is passed only
		// when isXyOrBlXy is on; otherwise 0 is passed.
		if( points3d != null || polylines3d != null ){
			KMLSaveUtil.addPlacemarkPointPolylineToFolder(
					fieldString2, true, null, 
					points3d,
					null,  
					polylines3d, 
					shpData.is3DShapeFile(), 
					(kmlFromShp0Dialog.isXyOrBlXy() ? kmlFromShp0Dialog.getCoordSystemNumber() : 0),
					null,
					folder);
		}

	}
}
