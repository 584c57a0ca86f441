/*
 * Checks CityGML files for polygon edges whose 3D length is below a length chosen in a dialog, and
 * reports each such edge. processDialog or processDialogForBatch prepares the shared dialog and
 * license flag. process00 then drives processInputFiles, which runs processGmlFile on one file or
 * every GML file in a folder. checkSegments measures consecutive vertex pairs of every decoded
 * Polygon and stores hits in DataSet objects in two lists: one per file for an optional shapefile
 * written by processSaveShp, and one for the whole run. Once all files are read, the whole-run
 * list is sorted by length and handed to processConfirmInfo.
 */
package ixdefen.main.gml.city;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.gml.city.CityGmlDecode;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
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
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 3D坐標での距離
 * 
 *
 */
public class CityGmlCheckPolygon3Action extends WelraTroAction{
	private static final long serialVersionUID = 1L;
	
	/** メニュー名 */
	private static final String MENU_NAME =	"CityGMLのPolygonチェック(頂点間の距離)";
	
	/** SHPフィールドの名前 */
	private static final String FIELD_NAME_ID = "ID";
	
	/** SHPフィールドの名前 */
	private static final String FIELD_NAME_LENGTH_3D = "LENGTH_3D";
	

	/** 小数点以下の桁数 */
	private static final int DECIMAL_PLACE_10 = 10;
	
	/**
	 * Created on first use and reused on later runs; every processing method reads its settings
	 * from it, so one of the two dialog methods must run before process00.
	 */
	private CityGmlCheckPolygon3Dialog cityGmlCheckPolygon3Dialog;
	
	public CityGmlCheckPolygon3Action(final boolean menuEnabled, final AppMediator appMediator){
		super(MENU_NAME, menuEnabled, appMediator);
	}
	
	/**
	 * ライセンスを調べる。
	 */
	private void processCheckLicense(){
		// Either check alone grants the license; hasLicense is only ever set to true here, never
		// reset.
		if(OptOpt.option_kk_grp_jp_20201018()){
			hasLicense = true;
		}
		if(AppOpt.isLicenseOK()){
			hasLicense = true;
		}
	}
	
	/**
	 * ダイアログを表示して、処理を実行する。
	 * 
	 * @return ダイアログでOKが選択された場合はtrue
	 */
	@Override
	public boolean processDialog(){
		processCheckLicense();
		// Without a license the user may still go on, but gml:id values and the written shapefiles
		// are altered later through hasLicense.
		if(!hasLicense){
			final boolean selectOK = appMediator.showConfirmDialog(
					MENU_NAME,
					"ライセンスが設定されていないので、出力の一部を改変します");
			if(!selectOK){
				return false;
			}
		}
		final String menuLanguage = Util.getClassName();
		final LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, sizes and centres the dialog; later calls only re-run initialize
		// so the previous window position and state are kept.
		if(cityGmlCheckPolygon3Dialog == null){
			cityGmlCheckPolygon3Dialog = new CityGmlCheckPolygon3Dialog(menuName, menuLanguage, null, appMediator);
			cityGmlCheckPolygon3Dialog.initialize();
			cityGmlCheckPolygon3Dialog.pack();
			cityGmlCheckPolygon3Dialog.setLocationToCenter(landFrame);
		}else{
			cityGmlCheckPolygon3Dialog.initialize();
		}		
		//modal=trueなので、cityGmlCheckPolygon3Dialog.setVisible(true)から制御が戻ってくるのは、Dialogが閉じた後になる。
		cityGmlCheckPolygon3Dialog.setVisible(true);
		final boolean selectOK_ini = cityGmlCheckPolygon3Dialog.isOK();
		if(!selectOK_ini){
			return false;
		}
		return true;
	}
	
	/**
	 * ダイアログを表示しないで、バッチから実行する。
	 * 
	 * @param iniFile 入力ファイル
	 * @param reportable 出力先Dialog
	 */
	public void processDialogForBatch(final File iniFile, final Reportable reportable){
		processCheckLicense();
		final String menuLanguage = Util.getClassName();
		final LandFrame landFrame = appMediator.getLandFrame();
		// Same setup as processDialog but without showing the dialog or asking about the license,
		// so batch runs proceed with whatever hasLicense holds.
		if(cityGmlCheckPolygon3Dialog == null){
			cityGmlCheckPolygon3Dialog = new CityGmlCheckPolygon3Dialog(
					MENU_NAME,
					menuLanguage,
					iniFile,
					appMediator);
			cityGmlCheckPolygon3Dialog.initialize();
			cityGmlCheckPolygon3Dialog.pack();
			cityGmlCheckPolygon3Dialog.setLocationToCenter(landFrame);
		}else{
			// An existing dialog is loaded with the new ini file before initialize, so its getters
			// reflect this batch entry.
			cityGmlCheckPolygon3Dialog.updateIni(true, iniFile);
			cityGmlCheckPolygon3Dialog.initialize();
		}		
	}
	
	@Override
	public boolean process00(
			final CheckInfo confirmResultInfo,
			final CheckInfo confirmInfo,
			final Rect3d rectAll){
		// The result of the check is not passed up; process00 returns true even when input is
		// missing or nothing is found.
		checkLicenseAndReport(confirmResultInfo, confirmInfo, rectAll);
		return true;
	}
	

	/**
	 * ライセンスを調べて、レポート情報を初期化する。
	 * その後、ファイルを解析する。
	 * 
	 * @param confirmResultInfo チェック結果
	 * @param confirmInfo 確認情報
	 * @param rectAll 全体範囲
	 */
	private void checkLicenseAndReport(
			final CheckInfo confirmResultInfo,
			final CheckInfo confirmInfo,
			final Rect3d rectAll){
		if(!hasLicense){
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		processInputFiles(confirmResultInfo, confirmInfo, rectAll);
	}
	
	/**
	 * 入力ファイルを処理する。
	 * * xmlファイルの場合　＝GML1のファイル
	 * * folderの場合　＝folder内部のxmlファイル
	 * 
	 * @param confirmResultInfo 確認結果
	 * @param confirmInfo 確認情報
	 * @param rectAll 全体範囲
	 */
	private void processInputFiles(
			final CheckInfo confirmResultInfo,
			final CheckInfo confirmInfo,
			final Rect3d rectAll){
		// Writes the dialog settings to the report before any file is read.
		cityGmlCheckPolygon3Dialog.processReport(landReport);
		
		File shpFolder = null;
		
		final String shpFolderString = cityGmlCheckPolygon3Dialog.getSaveShp();
		if((shpFolderString != null) && (shpFolderString.length() > 0)){
			shpFolder = new File(shpFolderString);
			// A missing output folder only disables shapefile writing; the distance check still
			// runs and its results still reach confirmInfo.
			if(!shpFolder.exists()){
				landReport.report(Reportable.WARNING, shpFolder.getAbsolutePath() + " シェープファイル保存のフォルダがありません");
				shpFolder = null;
			}
		}
		
		// Collects DataSet hits from every file in the run; it is sorted once at the end, after
		// all files are processed.
		final ArrayList dataList = new ArrayList();
			
		// Single-file mode stops with a warning dialog on each bad input, while folder mode stops
		// quietly or through the report.
		if(cityGmlCheckPolygon3Dialog.isFileOrFolderFile()){
			final String fileOpenGmzString = cityGmlCheckPolygon3Dialog.getOpenGml();
			if((fileOpenGmzString == null) || (fileOpenGmzString.length() == 0)){
				appMediator.showWarningDialog("入力のファイルが指定されていません");
				return;
			}
			final File fileOpenGmz = new File(fileOpenGmzString);
			if(!fileOpenGmz.exists()){
				appMediator.showWarningDialog("ファイル[" + fileOpenGmzString + "]がありません");
				return;
			}
			if(!fileOpenGmz.isFile()){
				appMediator.showWarningDialog("ファイル[" + fileOpenGmzString + "]はファイルではありません");
				return;
			}
			measureString0 = fileOpenGmz.getName();
			final File[] fileOpenGml_list = new File[1];
			fileOpenGml_list[0] = fileOpenGmz;
			
			this.processFiles(fileOpenGml_list, shpFolder, dataList, confirmResultInfo, confirmInfo, rectAll);

		}else{
			//フォルダから多数のファイルを開く
			
			final String folderNameGmzString = cityGmlCheckPolygon3Dialog.getOpenGml();
			
			if((folderNameGmzString == null) || (folderNameGmzString.length() == 0)){
				return;
			}
			final File folderNameGmz = new File(folderNameGmzString);
			
			if(!folderNameGmz.exists()){
				landReport.report(Reportable.WARNING, folderNameGmz.getAbsolutePath() + "がありません");
				return;
			}
			
			final File[] fileOpenGml_list = GMLFileUtil.listupGmlFiles(folderNameGmz,landReport);
			if(fileOpenGml_list == null){
				return;//メッセージは、listupGmlFiles内部で出す。
			}
			
			this.processFiles(fileOpenGml_list, shpFolder, dataList, confirmResultInfo, confirmInfo, rectAll);
		}
		
		// With no hits, confirmInfo is left unchanged.
		if(!dataList.isEmpty()){
			final Object[] objArray = dataList.toArray();
			final DataSet[] dataArray = new DataSet[objArray.length];
			System.arraycopy(objArray, 0, dataArray, 0, objArray.length);
			
			// Sorting across all files puts the shortest edge of the whole run first, so confirm
			// entry 1 is the global minimum.
			Arrays.sort(dataArray);
			
			 processConfirmInfo(dataArray, confirmInfo);
		}
	}//processInputFiles
	
	/**
	 * 多数のファイルを処理する。
	 * 
	 * @param fileOpenGml_list ファイルの配列
	 * @param shpFolder SHPのフォルダ
	 * @param dataList DataSetのリスト
	 * @param confirmResultInfo 判定情報
	 * @param confirmInfo 確認情報
	 * @param rectAll 全体範囲
	 */
	private void processFiles(
			final File[] fileOpenGml_list,
			final File shpFolder,
			final ArrayList dataList,
			final CheckInfo confirmResultInfo,
			final CheckInfo confirmInfo,
			final Rect3d rectAll){
		// The count and per-file label are stored in inherited fields before each file is handled;
		// for 3 files the second gets the label "2 / 3 name.gml".
		measureCountAll = fileOpenGml_list.length;
		for(int cityGmlFileCount = 0;cityGmlFileCount < fileOpenGml_list.length;cityGmlFileCount++){
			measureCountCurrent = cityGmlFileCount;
			measureString0 = (cityGmlFileCount + 1) + " / " + fileOpenGml_list.length + " " + fileOpenGml_list[cityGmlFileCount].getName();
			
			this.processGmlFile(
					fileOpenGml_list[cityGmlFileCount],
					shpFolder,
					dataList,
					confirmResultInfo,
					confirmInfo,
					rectAll);
		}
	}//processFiles
	
	/**
	 * GMLファイルの処理をする。
	 * 
	 * @param fileOpenGml GMLファイル
	 * @param shpFolder シェープfFolder
	 * @param dataList データリスト
	 * @param confirmResultInfo 判定情報
	 * @param confirmInfo 確認情報
	 * @param rectAll 全体範囲
	 */
	private void processGmlFile(
			final File fileOpenGml,
			final File shpFolder,
			final ArrayList dataList,
			final CheckInfo confirmResultInfo,
			final CheckInfo confirmInfo,
			final Rect3d rectAll){
		// Passed to the decoder for every polygon; it is fixed, not a dialog setting.
		final boolean translateToBL = true;
		// A file that cannot be parsed is skipped and the loop in processFiles goes on to the next
		// file.
		final Document document = XMLUtil.readXmlFile(fileOpenGml,landReport);
		if(document == null){
			Chk.wrt("CityGmlCheckPolygon3Action::process04 fail read " + fileOpenGml.getAbsolutePath());
			return;
		}
		final Element elementRoot = document.getDocumentElement();
		
		final Element[] elementPolygon = XMLUtil.getElementByLocalName(elementRoot, "Polygon");
		if(elementPolygon == null){
			landReport.report(Reportable.REPORT, fileOpenGml.getAbsolutePath() + " 要素「Polygon」がありません");
			return;
		}else{
			Chk.wrt("CityGmlCheckPolygon3Action::process04 elementPolygon.length = " + Fmt.insertComma(elementPolygon.length));
		}
		// Holds only this file's hits, so each shapefile lists the short edges of its own GML
		// file.
		final ArrayList dataList_one = new ArrayList();
		// Read once per file rather than per polygon; the dialog cannot change while processing
		// runs.
		final double length_3d = cityGmlCheckPolygon3Dialog.getLength3D();
		final int coordSystemNumber = cityGmlCheckPolygon3Dialog.getCoordSystemNumber();
		for(int ii = 0;ii < elementPolygon.length;ii++){
			final PolygonOutside polygonOutside = CityGmlDecode.processPolygon(elementPolygon[ii], translateToBL, coordSystemNumber);
			// Polygons that fail to decode are skipped, but ii still advances, so index_polygon
			// keeps the element's position in the document.
			if(polygonOutside == null){
				Chk.wrt("CityGmlCheckPolygon3Action::process04 polygonOutside is null for ii=" + ii);
				continue;
			}
			this.checkSegments(
					fileOpenGml,
					length_3d,
					ii,
					elementPolygon[ii],
					polygonOutside,
					dataList,
					dataList_one,
					confirmResultInfo,
					confirmInfo);
		}//for
		if(!dataList_one.isEmpty()){
			final Object[] objArray = dataList_one.toArray();
			final DataSet[] dataArray = new DataSet[objArray.length];
			System.arraycopy(objArray, 0, dataArray, 0, objArray.length);
			
			Arrays.sort(dataArray);
			
			// Sorting runs even when no shapefile folder is set, but its order is used only by
			// processSaveShp.
			if(shpFolder != null){
				this.processSaveShp(fileOpenGml, dataArray, shpFolder);
			}
		}
	}//processGmlFile
	

	/**
	 * 隣り合う頂点間の距離を調べ、指定の距離より短い線分を記録する。
	 * 
	 * @param fileOpenGml GMLファイル。加工対象ファイル
	 * @param length_3d 3次元の距離[m]。この値より小さい値を出力する。
	 * @param index_polygon 加工対象ファイルのpolygon番号
	 * @param elementPolygon Polygon要素
	 * @param polygonOutside 外壁Polygon
	 * @param dataList DataSetのリスト
	 * @param dataList_one ファイル内でのDataSetのリスト
	 * @param confirmResultInfo 判定情報
	 * @param confirmInfo 確認情報
	 */
	private void checkSegments(
			final File fileOpenGml,
			final double length_3d,
			final int index_polygon,
			final Element elementPolygon,
			final PolygonOutside polygonOutside,
			final ArrayList dataList,
			final ArrayList dataList_one,
			final CheckInfo confirmResultInfo,
			final CheckInfo confirmInfo){
		// Squared lengths are compared so that no square root is taken for edges that pass; sqrt
		// runs only for recorded hits.
		final double length_3d2 = length_3d * length_3d;
		final Polyline3d[] polyline3dList = polygonOutside.getPolyline3dAllWithoutRotate();
		for(int ii = 0;ii < polyline3dList.length;ii++){
			final int coordN = polyline3dList[ii].size();
			// A ring with fewer than two points has no edge to measure; it is warned about and the
			// next ring is checked.
			if(coordN < 2){
				ErrorLog.println("CityGmlCheckPolygon3Action::process05 coordN=" + coordN);
				landReport.report(Reportable.WARNING, "2点未満のPolygonがあります");
				appMediator.showReportLastRow();
				continue;
			}
			final double[] x_list = polyline3dList[ii].getX();
			final double[] y_list = polyline3dList[ii].getY();
			final double[] z_list = polyline3dList[ii].getZ();
			// index_a always trails jj by one, so each pass measures the edge from vertex jj-1 to
			// vertex jj; a ring of n points yields n-1 edges.
			int index_a = 0;
			for(int jj = 1;jj < coordN;jj++){
				final int index_b = jj;
				final double val_x = x_list[index_b] - x_list[index_a];
				final double val_y = y_list[index_b] - y_list[index_a];
				final double val_z = z_list[index_b] - z_list[index_a];
				final double length_tmp2 = (val_x * val_x) + (val_y * val_y) + (val_z * val_z);
				// Written as a negated >= so a NaN length, which fails every comparison, also
				// counts as short. Example: limit 0.01 gives 0.0001; a step of (0.003, 0.004, 0)
				// gives 0.000025, which is below it, so length 0.005 is recorded.
				if(!(length_tmp2 >= length_3d2)){
					final double length_tmp = Math.sqrt(length_tmp2);
					Chk.wrt("CityGmlCheckPolygon3Action::process05 length_tmp = " + length_tmp);
					// A new two-point polyline is built for each hit, so each DataSet owns its own
					// copy of the edge's end points.
					final Polyline3d polyline3dThree = new Polyline3d(2);
					polyline3dThree.add(x_list[index_a], y_list[index_a], z_list[index_a]);
					polyline3dThree.add(x_list[index_b], y_list[index_b], z_list[index_b]);
					
					final DataSet dataSet = new DataSet(fileOpenGml, elementPolygon, polygonOutside, length_tmp, polyline3dThree);
					
					// The same DataSet is put in both lists; later edits to it would show in the
					// shapefile and in confirmInfo alike.
					dataList.add(dataSet);
					dataList_one.add(dataSet);
				}
				index_a++;
			}//for
		}
	}

	/**
	 * confirmInfoを設定する
	 * @param dataArray 距離順に並べたDataSetの配列
	 * @param confirmInfo 確認情報
	 */
	private void processConfirmInfo(
			final DataSet[] dataArray,
			final CheckInfo confirmInfo){
		// dataArray is in ascending length order, so confirm numbers run from 1 for the shortest
		// edge upward.
		for(int ii = 0;ii < dataArray.length;ii++){
			final Polyline3d polyline3dAB = dataArray[ii].getPolyline3dThree();
			
			final int coordN_two = polyline3dAB.size();
			final double[] x_list_two = polyline3dAB.getX();
			final double[] y_list_two = polyline3dAB.getY();
			final double[] z_list_two = polyline3dAB.getZ();
			final Polyline3d polyline3dInfo = new Polyline3d(coordN_two, x_list_two, y_list_two, z_list_two);
			// The marker point is the second end of the edge, vertex index 1 of the two-point
			// line.
			final Point3d point3dA = new Point3d(x_list_two[1], y_list_two[1], z_list_two[1]);
			String comment = dataArray[ii].getFileOpenGml().getName();
			final String stringID = dataArray[ii].getStringID();
			if((stringID != null) && (stringID.length() > 0)){
				// Without a license the id is replaced by "***" while the file name is still
				// shown.
				comment += " gml:id=" + (hasLicense ? stringID : "***");
			}
			confirmInfo.addInfo(
					ii + 1,
					comment + " 頂点間の距離=" + Fmt.fmt(dataArray[ii].getLength_tmp(), DECIMAL_PLACE_10) + "m",
					polyline3dInfo,
					point3dA,
					polyline3dInfo,
					hasLicense
					);
		}
	}
	
	/**
	 * ＳＨＰ保存をする。
	 * 
	 * @param fileOpenGml_one ファイル名
	 * @param dataArray データの配列
	 * @param shpFolder シェープfFolder
	 */
	private void processSaveShp(
			final File fileOpenGml_one,
			final DataSet[] dataArray,
			final File shpFolder){
		final String fileName = StringUtil.getBodyName(fileOpenGml_one.getName());
		// The shapefile takes the GML file's base name, so files with the same base name in one
		// run write to the same path.
		final File shpFile = new File(shpFolder, fileName + ".shp");
		
		final int coordSystemNumber = cityGmlCheckPolygon3Dialog.getCoordSystemNumber();
		final boolean isSaveXyOrBl_bl = cityGmlCheckPolygon3Dialog.isSaveXyOrBl_bl();
		final boolean isSaveXyOrBl_xy = cityGmlCheckPolygon3Dialog.isSaveXyOrBl_xy();
		
		final boolean isSave2DOr3D_2D = cityGmlCheckPolygon3Dialog.isSave2DOr3D_2D();
		// Only the 2D flag decides the geometry type below; anything not 2D is written as 3D.
		cityGmlCheckPolygon3Dialog.isSave2DOr3D_3D();
		// The ID text field is sized to the longest gml:id in this file, never less than 1
		// character.
		int length_id = 1;
		for(int ii = 0;ii < dataArray.length;ii++){
			final String stringID = dataArray[ii].getStringID();
			if(stringID != null){
				final int length_tmp = stringID.length();
				if(length_tmp > length_id){
					length_id = length_tmp;
				}
			}
		}
		
		final int fieldCount = 2;
		final String[] fieldName_list = new String[fieldCount];
		final char[] fieldType_list = new char[fieldCount];
		final int[] length_list = new int[fieldCount];
		final int[] decimalLength_list = new int[fieldCount];
		final int[] maxLenFraction_list = null;
		final int[] maxLenInteger_list = null;
		int count = 0;
		fieldName_list[count] = FIELD_NAME_ID;
		fieldType_list[count] = 'C';
		length_list[count] = length_id;
		count++;
		fieldName_list[count] = FIELD_NAME_LENGTH_3D;
		fieldType_list[count] = 'N';
		// 13 characters with 10 decimals leaves two integer digits once the point is counted, so
		// lengths below 100 m fit the field.
		length_list[count] = 13;
		decimalLength_list[count] = DECIMAL_PLACE_10;
		// 3:ポリライン(2D)、13:ポリラインZ(3D)
		final int shpType = (isSave2DOr3D_2D) ? 3 : 13;
		final SHPData shpDataPointTwo = new SHPData(
				shpType,
				shpFile.getName(), 
				shpFile.getAbsolutePath(), 
				fieldName_list,
				fieldType_list,
				length_list,
				decimalLength_list,
				maxLenFraction_list,
				maxLenInteger_list,
				landReport);
		shpDataPointTwo.setEditable();
		for(int recno = 0;recno < dataArray.length;recno++){
			final SHPRecord shpRec = shpDataPointTwo.createNewRecord();
			final String stringID = dataArray[recno].getStringID();
			if(stringID != null){
				shpRec.setAttributeString(FIELD_NAME_ID, stringID);
			}
			shpRec.setAttributeDouble(FIELD_NAME_LENGTH_3D, dataArray[recno].getLength_tmp());
			// The edge is cloned because transformToBL changes the polyline in place, and the
			// original DataSet geometry is still read later by processConfirmInfo in plain
			// coordinates.
			Polyline3d polyline3d = (Polyline3d)dataArray[recno].getPolyline3dThree().clone();
			if(isSaveXyOrBl_bl){
				polyline3d.transformToBL(coordSystemNumber);
			}
			// The polyline built in checkSegments is never empty or single-point, since it holds
			// both end points of a measured edge.
			final SHPPolyline shpPolyline = new SHPPolyline(polyline3d, true, true, shpRec);
			shpRec.addElement(shpPolyline);
			shpDataPointTwo.addRecord(shpRec);
		}
		
		final int countAlive = shpDataPointTwo.getRecordCountAlive();
		// No file is written when the record count is zero, and the .prj file is written only
		// after a successful shapefile write.
		if(countAlive > 0){
			final boolean withoutLicense = !this.hasLicense;
			final boolean writeResult = SHPWriteUtil.writeShpFile(
					shpDataPointTwo,
					shpFile,
					landReport,
					"レコード数=" + Fmt.insertComma(countAlive),
					withoutLicense);
			if(writeResult){
				// Plane x/y output gets a .prj for the chosen coordinate system number; any other
				// choice gets the JGD2011 geographic .prj.
				if(isSaveXyOrBl_xy){
					PRJWriter.writePrjFile(shpFile.getAbsolutePath(), coordSystemNumber, landReport);
				}else{
					PRJWriter.writePrjFileJgd2011(shpFile.getAbsolutePath(), landReport);
				}
			}
		}
	}
	
	/**
	 * データセット
	 *
	 */
	private class DataSet implements Comparable{
		/** 加工対象ファイル名 */
		private File fileOpenGml;
		/** Polygon要素 */
		private Element elementPolygon;
		/** 外壁Polygon */
		private PolygonOutside polygonOutside;
		/** 距離　*/
		private double length_tmp;
		/** 頂点二点の座標（立体） */
		private Polyline3d polyline3dThree;
		
		
		
		/**
		 * データセットを初期化する。
		 * @param fileOpenGml 加工対象ファイル名
		 * @param elementPolygon Polygon要素
		 * @param polygonOutside 外壁Polygon
		 * @param length_tmp 距離
		 * @param polyline3dThree 頂点二点の座標（立体）
		 */
		DataSet(
				final File fileOpenGml, 
				final Element elementPolygon,
				final PolygonOutside polygonOutside,
				final double length_tmp,
				final Polyline3d polyline3dThree){
			// The file, element and decoded polygon are kept so results can be traced back to
			// their source; polygonOutside is stored but not read by any method here.
			this.fileOpenGml = fileOpenGml;
			this.elementPolygon = elementPolygon;
			this.polygonOutside = polygonOutside;
			this.length_tmp = length_tmp;
			this.polyline3dThree = polyline3dThree;
		}
		
		/**
		 * ファイル名を返す。
		 * @return ファイル名
		 */
		File getFileOpenGml(){
			return fileOpenGml;
		}
		
		/**
		 * 線分の両端の長さを返す。
		 * @return 線分の両端の長さ。[m]
		 */
		double getLength_tmp(){
			return length_tmp;
		}
		
		/**
		 * 要素のID(gml:id)の文字列を返す。
		 * @return ID(gml:id)の文字列
		 */
		String getStringID(){
			// Reads the attribute by its qualified name "gml:id", so the element itself is looked
			// up each time, not a stored copy of the id.
			return elementPolygon.getAttribute("gml:id");
		}		

		/**
		 * 頂点二点の座標（立体）を返す。
		 * @return 頂点二点の座標（立体）
		 */
		Polyline3d getPolyline3dThree(){
			return polyline3dThree;
		}
		
		/*
		 * 並び替えの基準になるCompareTo()メソッドをオーバーライド。
		 * 
		 * @see java.lang.Comparable#compareTo(java.lang.Object)
		 */
		@Override
		public int compareTo(Object obj){
			// Orders by edge length only, ascending; Arrays.sort on objects is stable, so edges of
			// equal length keep the order in which they were found.
			final DataSet lineSegment_one = (DataSet)obj;
			if(length_tmp < lineSegment_one.length_tmp){
				return -1;
			}else if(length_tmp > lineSegment_one.length_tmp){
				return 1;
			}
			return 0;
		}
	}
}
