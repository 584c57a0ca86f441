/*
 * Checks each CityGML Polygon for vertices that do not lie on one plane, flagging polygons whose
 * vertices stand off a fitted plane by at least a distance threshold taken from the dialog.
 * processDialog or processDialogForBatch prepares the dialog. process00 then passes control
 * through runWithLicenseReport, processInputFiles, processFiles and processGmlFile down to
 * processPolygon. processPolygon first flags repeated neighbouring vertices, then fits a plane
 * through three points and, if any vertex reaches the threshold, fits again by least squares.
 * Findings go to two CheckInfo tables. For each input file, the flagged polygons can also be
 * written as a shapefile plus projection file. The hasLicense flag decides whether gml:id values
 * are masked and whether the shapefile is written masked.
 */
package ixdefen.main.gml.city;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.welratro.algorithm.PlaneEquation;

import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.gml.city.CityGmlDecode;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Plane3d;
import ixdefen.geometry.Plane3dUtil;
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

//
//========================================================================
///
/**
* CityGMLのPolygonのチェック(平均平面に対して、立ち上がり判定)のAction
*
*/
//========================================================================
public class CityGmlCheckPolygon0Action extends WelraTroAction {

private static final long serialVersionUID = 1L;


/**
* コンストラクタ<br>
*
*/
//========================================================================
public CityGmlCheckPolygon0Action(boolean enablePlugin, AppMediator appMediator) {

	super(MENU_NAME, enablePlugin, appMediator);
	
}





///////////////////////////////////////////////////////////////////////////
//定数
///////////////////////////////////////////////////////////////////////////

/** メニュー名 */
private static final String MENU_NAME = "CityGMLのPolygonチェック(同じ平面上)";

/** フィールド名 ID */
private static final String FIELD_NAME_ID = "ID";

/** フィールド名 DISTANCE */
private static final String FIELD_NAME_DISTANCE = "DISTANCE";

/** 小数点桁数 3 */
private static final int DECIMAL_PLACE_3 = 3;





///////////////////////////////////////////////////////////////////////////
//メンバ変数
///////////////////////////////////////////////////////////////////////////

/** ダイアログ */
private CityGmlCheckPolygon0Dialog cityGmlCheckPolygon0Dialog = null;





///////////////////////////////////////////////////////////////////////////
//メンバメソッド
///////////////////////////////////////////////////////////////////////////

/**
* ライセンスの設定をチェック<br>
*
*/
//========================================================================
private void processCheckLicense()
{
	//アプリの正式ライセンス
	if (OptOpt.option_kk_grp_jp_20201018()) hasLicense = true;
	// Both checks can only raise hasLicense to true; nothing in this class sets it back to false.
	if (AppOpt.isLicenseOK()) hasLicense = true;
	
}


/**
* Processボタンが押された<br>
*
* @return 処理継続ならtrue
*/
//========================================================================
@Override
public boolean processDialog()
{
	//ライセンスの設定をチェック
	processCheckLicense();
	// Without a license the user must accept altered output; declining returns false before the
	// dialog is opened.
	if (!hasLicense){
		if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、出力の一部を改変します")) return false;
	}
	
	String className = Util.getClassName();
	LandFrame landFrame = appMediator.getLandFrame();
	
	// The dialog is created, packed and centred on the land frame only once; later calls reuse it
	// and only run initialize again.
	if (cityGmlCheckPolygon0Dialog == null){
		cityGmlCheckPolygon0Dialog = new CityGmlCheckPolygon0Dialog(menuName, className, null, appMediator);
		cityGmlCheckPolygon0Dialog.initialize();
		cityGmlCheckPolygon0Dialog.pack();
		cityGmlCheckPolygon0Dialog.setLocationToCenter(landFrame);
	}else{
		cityGmlCheckPolygon0Dialog.initialize();
	}
	cityGmlCheckPolygon0Dialog.setVisible(true);
	// A dialog closed without OK returns false, telling the caller not to run process00.
	if (!cityGmlCheckPolygon0Dialog.isOK()) return false;
	
	return true;
}


/**
* Processボタンが押された(バッチ処理で開く)<br>
*
* @param iniFile 個別設定ファイル
*/
//========================================================================
public void processDialogForBatch(File iniFile, Reportable batchReport)
{
	//ライセンスの設定をチェック
	processCheckLicense();
	
	String className = Util.getClassName();
	LandFrame landFrame = appMediator.getLandFrame();
	
	if (cityGmlCheckPolygon0Dialog == null){
		// In batch mode the dialog is built with the given settings file and is not shown here. On
		// reuse, updateIni loads the new file before initialize runs, so initialize works from the
		// new settings.
		cityGmlCheckPolygon0Dialog = new CityGmlCheckPolygon0Dialog(MENU_NAME, className, iniFile, appMediator);
		cityGmlCheckPolygon0Dialog.initialize();
		cityGmlCheckPolygon0Dialog.pack();
		cityGmlCheckPolygon0Dialog.setLocationToCenter(landFrame);
	}else{
		cityGmlCheckPolygon0Dialog.updateIni(true, iniFile);
		cityGmlCheckPolygon0Dialog.initialize();
	}
	
}


/**
* 処理<br>
*
* @return 処理継続ならtrue
*/
//========================================================================
@Override
public boolean process00(CheckInfo checkInfoConsecutive, CheckInfo checkInfoConfirm, Rect3d rectCheckArea)
{
	
	// The result is always true, so problems with individual files are only reported and never
	// stop the caller.
	runWithLicenseReport(checkInfoConsecutive, checkInfoConfirm, rectCheckArea);
	
	return true;
}


/**
* 処理<br>
*
*/
//========================================================================
private void runWithLicenseReport(CheckInfo checkInfoConsecutive, CheckInfo checkInfoConfirm, Rect3d rectCheckArea)
{
	
	if (!hasLicense){
		landReport.report(Reportable.WARNING, menuName + " - " + "ライセンスが設定されていません");
	}
	
	processInputFiles(checkInfoConsecutive, checkInfoConfirm, rectCheckArea);
	
}


/**
* ファイルの処理<br>
*
*/
//========================================================================
private void processInputFiles(CheckInfo checkInfoConsecutive, CheckInfo checkInfoConfirm, Rect3d rectCheckArea)
{
	
	// The dialog writes its report to landReport before any input is read.
	cityGmlCheckPolygon0Dialog.processReport(landReport);
	
	//シェープ保存
	File fileSaveShp = null;
	String saveShp = cityGmlCheckPolygon0Dialog.getSaveShp();
	// An empty path or a missing save folder leaves fileSaveShp null. The check still runs, but no
	// shapefile is written.
	if (saveShp != null && saveShp.length() > 0){
		fileSaveShp = new File(saveShp); 
		if (!fileSaveShp.exists()){
			landReport.report(Reportable.WARNING, fileSaveShp.getAbsolutePath() + " シェープファイル保存のフォルダがありません");
			fileSaveShp = null;
		}
	}
	
	
	//GMLファイルのリスト
	File[] gmlFiles = null;
	
	//DataSet
	ArrayList arraylistDataSet = new ArrayList();

	// Single-file mode needs an existing regular file, and any problem shows a warning dialog and
	// aborts. Folder mode returns quietly on an empty path and only adds a report warning when the
	// folder is missing.
	if (cityGmlCheckPolygon0Dialog.isFileOrFolderFile()){
		String openGml = cityGmlCheckPolygon0Dialog.getOpenGml();
		if (openGml == null || openGml.length() == 0){
			appMediator.showWarningDialog("入力のファイルが指定されていません");
			return;
		}
		File fileOpenGml = new File(openGml);
		if (!fileOpenGml.exists()){
			appMediator.showWarningDialog("ファイル[" + openGml + "]がありません");
			return;
		}
		if (!fileOpenGml.isFile()){
			appMediator.showWarningDialog("ファイル[" + openGml + "]はファイルではありません");
			return;
		}
		measureString0 = fileOpenGml.getName();
		gmlFiles = new File[1];
		gmlFiles[0] = fileOpenGml;
		processFiles(gmlFiles, fileSaveShp, arraylistDataSet, checkInfoConsecutive, checkInfoConfirm, rectCheckArea);
	}else{
		String openGml = cityGmlCheckPolygon0Dialog.getOpenGml();
		if (openGml == null || openGml.length() == 0){
			//フォルダが指定されていなければ何もしない
			return;
		}
		File fileFolder = new File(openGml);
		if (!fileFolder.exists()){
			landReport.report(Reportable.WARNING, fileFolder.getAbsolutePath() + "がありません");
			return;
		}
		
		// A null list from listupGmlFiles ends processing with nothing checked.
		gmlFiles = GMLFileUtil.listupGmlFiles(fileFolder, landReport);
		if (gmlFiles == null) return;
		
		processFiles(gmlFiles, fileSaveShp, arraylistDataSet, checkInfoConsecutive, checkInfoConfirm, rectCheckArea);
	}
	
	// The DataSets gathered from every file are copied into an array and sorted by descending
	// distance using DataSet.compareTo.
	if (!arraylistDataSet.isEmpty()){
	
		//ソート
		Object[] oo = arraylistDataSet.toArray();
		DataSet[] ss = new DataSet[oo.length];
		System.arraycopy(oo, 0, ss, 0, oo.length);
		
		//ソート
		Arrays.sort(ss);
		
	}
	
}


/**
* ファイルの処理<br>
*
*/
//========================================================================
private void processFiles(File[] gmlFiles, File fileSaveShp, ArrayList arraylistDataSet, CheckInfo checkInfoConsecutive, CheckInfo checkInfoConfirm, Rect3d rectCheckArea)
{
	
	//全体の処理の確認用
	measureCountAll = gmlFiles.length;
	
	// The progress fields are updated before each file; for example, the second of five files
	// named a.gml gives measureCountCurrent 1 and measureString0 "2 / 5 a.gml".
	for (int ii=0; ii<gmlFiles.length; ii++){
		
		//全体の処理の確認用
		measureCountCurrent = ii;
		
		measureString0 = (ii+1) + " / " + gmlFiles.length + " " + gmlFiles[ii].getName();
		
		processGmlFile(gmlFiles[ii], fileSaveShp, arraylistDataSet, checkInfoConsecutive, checkInfoConfirm, rectCheckArea);
	}
	
}


/**
* GMLファイルの処理<br>
*
*/
//========================================================================
private void processGmlFile(File fileOpenGml, File fileSaveShp, ArrayList arraylistDataSet, CheckInfo checkInfoConsecutive, CheckInfo checkInfoConfirm, Rect3d rectCheckArea)
{
	
	// An XML file that cannot be read is skipped with a debug line, and the loop in processFiles
	// moves on to the next file.
	Document document = XMLUtil.readXmlFile(fileOpenGml, landReport);
	if (document == null){
		Chk.wrt("CityGmlCheckPolygon0Action::process04 fail read " + fileOpenGml.getAbsolutePath());
		return;
	}
	
	Element elementRoot = document.getDocumentElement();
	Element[] elementPolygon = XMLUtil.getElementByLocalName(elementRoot, "Polygon");
	// A file without any Polygon element is reported and skipped, so it adds no DataSet.
	if (elementPolygon == null){
		landReport.report(Reportable.REPORT,
			fileOpenGml.getAbsolutePath() + " 要素「Polygon」がありません");
		return;
	}
	Chk.wrt("CityGmlCheckPolygon0Action::process04 elementPolygon.length = " + Fmt.insertComma(elementPolygon.length));
	
	//現在のファイルのDataSet
	ArrayList arraylist1File = new ArrayList();
	
	// The coordinate system number is read once per file and used for every polygon decode in it.
	int coordSystemNumber = cityGmlCheckPolygon0Dialog.getCoordSystemNumber();
	
	PolygonOutside polygonOutside = null;
	// Polygons that cannot be decoded are skipped, but ii still counts every element, so
	// indexPolygon in the logs matches the element's position in the document.
	for (int ii=0; ii<elementPolygon.length; ii++){
		
		//Polygonをデコード
		polygonOutside = CityGmlDecode.processPolygon(elementPolygon[ii], true, coordSystemNumber);
		if (polygonOutside == null){
			Chk.wrt("CityGmlCheckPolygon0Action::process04 polygonOutside is null for ii="+ii);
			continue;
		}
		
		//1つのelementPolygonの処理
		DataSet dataSet = processPolygon(fileOpenGml, ii, elementPolygon[ii], polygonOutside, checkInfoConsecutive, checkInfoConfirm);
		// A flagged polygon goes into both the list for all files and the list for this file; only
		// the list for this file feeds the shapefile.
		if (dataSet != null){
			arraylistDataSet.add(dataSet);
			arraylist1File.add(dataSet);
		}
		
	}
	
	if (!arraylist1File.isEmpty()){
	
		//ソート
		Object[] oo = arraylist1File.toArray();
		DataSet[] ss = new DataSet[oo.length];
		System.arraycopy(oo, 0, ss, 0, oo.length);
		
		//ソート
		Arrays.sort(ss);
		
		// A shapefile is written only when a save folder is set and at least one polygon in this
		// file was flagged.
		if (fileSaveShp != null){
			processSaveShp(fileOpenGml, ss, fileSaveShp);
		}
		
	}
		
	
}


/**
* Polygonの処理<br>
*
*@return 該当ポリゴンが平均平面で、立ち上がり判定ある場合(平均平面からの距離最大値をの戻り値に設定)、該当ポリゴンがそれ以外はnull
*/
//========================================================================
private DataSet processPolygon(File fileOpenGml, int indexPolygon, Element elementPolygon, PolygonOutside polygonOutside, CheckInfo checkInfoConsecutive, CheckInfo checkInfoConfirm)
{
	// A ring of exactly four positions is not checked, and fewer than four is only logged. Both
	// cases return null, so they never reach the tables or the shapefile.
	int coordN = polygonOutside.size();
	if (coordN == 4){
		//頂点数4はチェック不要
		return null;
	}else if (coordN < 4){
		//頂点数4未満はログ出力のみとする
		Chk.wrt("CityGmlCheckPolygon0Action::process05 coordN=" + coordN);
		return null;
	}
	
	double[] x = polygonOutside.getX();
	double[] y = polygonOutside.getY();
	double[] z = polygonOutside.getZ();
	
	//連続チェック(同じXYZ座標の連続)
	int ii1=0;
	// ii1 always trails ii by one, so each pair of neighbouring vertices is compared by exact
	// double equality. If the vertices at indices 2 and 3 are equal, the message names vertex 3
	// (ii1+1) and the next one.
	for (int ii=1; ii<coordN; ii++){
		
		//同じXYZ座標の連続
		if (x[ii1] == x[ii] && y[ii1] == y[ii] && z[ii1] == z[ii]){
			Polyline3d polylineSame = new Polyline3d(coordN, x, y, z);
			Point3d pointSame = new Point3d(x[ii], y[ii], z[ii]);
			if (polylineSame != null && pointSame != null){
				String message = fileOpenGml.getName() + " 同じXYZ座標の連続";
				String stringID = elementPolygon.getAttribute("gml:id");
				if (stringID != null && stringID.length() > 0){
					message += " gml:id=" + (hasLicense?stringID:"***");
				}
				message += " " + (ii1+1) + "番目の頂点と次の頂点";
				// consecutiveChecked numbers the rows of checkInfoConsecutive across all polygons
				// and files. It is shared by the repeated-vertex rows and the plane rows.
				++consecutiveChecked;
				checkInfoConsecutive.addInfo(consecutiveChecked, message, polylineSame, pointSame, polylineSame, hasLicense);
			}
		}
		
		++ii1;
	}
	
	//3点から平面を求める
	Plane3d plane3d = Plane3dUtil.createPlane3dFromThreePoint(coordN, x, y, z);
	if (plane3d == null){
		ErrorLog.println("CityGmlCheckPolygon0Action::process05 plane3d0 is null");
		return null;
	}
	
	double distanceThreshold = cityGmlCheckPolygon0Dialog.getDifferenceDistance();
	
	//離れの最大値
	int indexMax = -1;
	// Starting from negative infinity makes the first vertex at or over the threshold the maximum.
	// Because the comparison is strict, ties keep the earliest index: with distances 0.1, 0.5, 0.5
	// and threshold 0.2, indexMax is 1 and distanceMax is 0.5.
	double distanceMax = Double.NEGATIVE_INFINITY;
	for (int ii=0; ii<coordN; ii++){
		
		double distanceTmp = plane3d.getDistanceFromPlane(x[ii], y[ii], z[ii]);
		
		if (distanceTmp >= distanceThreshold){
			Chk.wrt("CityGmlCheckPolygon0Action::process05 indexPolygon=" + indexPolygon + " ii=" + ii + " distanceTmp=" + distanceTmp);
			if (distanceTmp > distanceMax){
				indexMax = ii;
				distanceMax = distanceTmp;
			}
		}
		
	}
	
	// If no vertex reaches the threshold against the three-point plane, the polygon passes without
	// a least-squares fit.
	if (indexMax < 0){
		//許容範囲内の場合
		return null;
	}
	
	//最小二乗法で求める
	Plane3d plane3d1 = null;
	// When least-squares parameters a, b, c, d are available, the maximum search is repeated
	// against that plane and its result replaces the three-point result. A polygon flagged by the
	// three-point plane can therefore still pass here. If the parameters are null, the three-point
	// result stands.
	double[] parameter = PlaneEquation.getParameter4(coordN, x, y, z);
	if (parameter != null){
		Chk.wrt("CityGmlCheckPolygon0Action::process05 parameter[0]=" + parameter[0]);
		Chk.wrt("CityGmlCheckPolygon0Action::process05 parameter[1]=" + parameter[1]);
		Chk.wrt("CityGmlCheckPolygon0Action::process05 parameter[2]=" + parameter[2]);
		Chk.wrt("CityGmlCheckPolygon0Action::process05 parameter[3]=" + parameter[3]);
		plane3d1 = new Plane3d(parameter[0], parameter[1], parameter[2], parameter[3]);
		
		//離れの最大値
		indexMax = -1;
		distanceMax = Double.NEGATIVE_INFINITY;
		for (int ii=0; ii<coordN; ii++){
			
			double distanceTmp = plane3d1.getDistanceFromPlane(x[ii], y[ii], z[ii]);
			
			if (distanceTmp >= distanceThreshold){
				Chk.wrt("CityGmlCheckPolygon0Action::process05 indexPolygon=" + indexPolygon + " ii=" + ii + " distanceTmp=" + distanceTmp);
				if (distanceTmp > distanceMax){
					indexMax = ii;
					distanceMax = distanceTmp;
				}
			}
			
		}
		
		if (indexMax < 0){
			//許容範囲内の場合
			return null;
		}
	}
	
	
	//離れがある場合、離れの最大の頂点を強調
	if (indexMax >= 0){
		
		// When plane3d1 exists, the least-squares plane made the decision. Its projection of the
		// ring and of the farthest vertex, together with the coefficients at 10 decimals, become
		// one consecutive-table row.
		if (plane3d1 != null){
	
			//平面の方程式より計算
			Polyline3d footPolyline = plane3d1.createFootPolyline(coordN, x, y, z);
			Point3d footPoint = plane3d1.createFootPoint(x[indexMax], y[indexMax], z[indexMax]);
			if (footPolyline != null && footPoint != null){
				
				String message = fileOpenGml.getName() + " 平均平面(最小二乗法)";
				
				message += " 平面の方程式(ax+by+cz+d=0)のパラメータ";
				message += " a=" + Fmt.fmt(plane3d1.getParemeterA(), 10);
				message += " b=" + Fmt.fmt(plane3d1.getParemeterB(), 10);
				message += " c=" + Fmt.fmt(plane3d1.getParemeterC(), 10);
				message += " d=" + Fmt.fmt(plane3d1.getParemeterD(), 10);
				
				++consecutiveChecked;
				checkInfoConsecutive.addInfo(consecutiveChecked, message, footPolyline, footPoint, footPolyline, hasLicense);
			}
			
			
			
			
		}else{
	
			//3点の面を使って計算
			Polyline3d footPolyline = plane3d.createFootPolyline(coordN, x, y, z);
			Point3d footPoint = plane3d.createFootPoint(x[indexMax], y[indexMax], z[indexMax]);
			if (footPolyline != null && footPoint != null){
				
				String message = fileOpenGml.getName() + " 平均平面(3点で計算)";
				
				message += " 平面の方程式(ax+by+cz+d=0)のパラメータ";
				message += " a=" + Fmt.fmt(plane3d.getParemeterA(), 10);
				message += " b=" + Fmt.fmt(plane3d.getParemeterB(), 10);
				message += " c=" + Fmt.fmt(plane3d.getParemeterC(), 10);
				message += " d=" + Fmt.fmt(plane3d.getParemeterD(), 10);
				
				++consecutiveChecked;
				checkInfoConsecutive.addInfo(consecutiveChecked, message, footPolyline, footPoint, footPolyline, hasLicense);
			}
		
		}
		
		// The confirm table gets the original ring, the farthest vertex and the distance at 5
		// decimals, numbered by consecutiveConfirm across all files.
		Polyline3d polylinePolygon = new Polyline3d(coordN, x, y, z);
		Point3d pointHeadMax = new Point3d(x[indexMax], y[indexMax], z[indexMax]);
		if (polylinePolygon != null && pointHeadMax != null){
			String message = fileOpenGml.getName() + " 平均平面からの離れの最大値=" + Fmt.fmt(distanceMax, 5);
			String stringID = elementPolygon.getAttribute("gml:id");
			if (stringID != null && stringID.length() > 0){
				message += " gml:id=" + (hasLicense?stringID:"***");
			}
			++consecutiveConfirm;
			checkInfoConfirm.addInfo(consecutiveConfirm, message, polylinePolygon, pointHeadMax, polylinePolygon, hasLicense);
		}
	}
	
	//離れの最大値があったからこそ、ここに到達しているはずだから、この戻り値
	return new DataSet(fileOpenGml, elementPolygon, polygonOutside, distanceMax);
	
}


/**
* 確認事項テーブルの処理<br>
*
*/
//========================================================================
private void processConfirmInfo(DataSet[] dataSets, CheckInfo checkInfoConfirm)
{
	//追加
	for (int ii=0; ii<dataSets.length; ii++){
		
		// Builds one confirm row per DataSet, numbered from 1. The highlighted point is the ring's
		// first vertex rather than the farthest vertex.
		PolygonOutside polygonOutside = dataSets[ii].getPolygonOutside();
		
		int polyN = polygonOutside.size();
		double[] xx = polygonOutside.getX();
		double[] yy = polygonOutside.getY();
		double[] zz = polygonOutside.getZ();
		
		Polyline3d polylineEdge = new Polyline3d(polyN, xx, yy, zz);
		Point3d pointShirt = new Point3d(xx[0], yy[0], zz[0]);
		
		String message = dataSets[ii].getFileOpenGml().getName() + " 平均平面からの離れ=" + Fmt.fmt(dataSets[ii].getDistanceMax(), 5);
		String stringID = dataSets[ii].getStringID();
		if (stringID != null && stringID.length() > 0){
			message += " gml:id=" + (hasLicense?stringID:"***");
		}
		
		checkInfoConfirm.addInfo(ii+1, message, polylineEdge, pointShirt, polylineEdge, hasLicense);
	}

}


/**
* シェープファイルの保存<br>
*
*/
//========================================================================
private void processSaveShp(File fileOpenGml, DataSet[] dataSets, File fileSaveShp)
{
	
	//保存ファイル(GMLファイルと同じ名前で保存フォルダに作成)
	String bodyName = StringUtil.getBodyName(fileOpenGml.getName());
	// The shapefile takes the GML file's body name, placed in the save folder; for example, a.gml
	// gives a.shp.
	File fileShp = new File(fileSaveShp, bodyName + ".shp");
	
	//フィールド名
	String[] fieldName = new String[2];
	int iiField = 0;
	fieldName[iiField++] = FIELD_NAME_ID;
	fieldName[iiField++] = FIELD_NAME_DISTANCE;
	
	//フィールド型
	char[] fieldType = new char[2];
	iiField = 0;
	fieldType[iiField++] = 'C';	//ID
	fieldType[iiField++] = 'N';	//DISTANCE
	
	//フィールド長さ
	int[] fieldLength = new int[2];
	iiField = 0;
	
	// The ID field width is the longest gml:id, with a minimum of 1; ids of 12 and 20 characters
	// give a width of 20.
	int idBodyMax = 1;
	for (int ii=0; ii<dataSets.length; ii++){
		String stringID = dataSets[ii].getStringID();
		if (stringID != null){
			if (stringID.length() > idBodyMax) idBodyMax = stringID.length();
		}
	}
	fieldLength[iiField++] = idBodyMax;	//ID
	// DISTANCE is numeric, 13 characters wide with DECIMAL_PLACE_3 decimals.
	fieldLength[iiField++] = 13;	//DISTANCE
	
	//小数点桁数
	int[] decimal = new int[2];
	iiField = 0;
	decimal[iiField++] = 0;		//ID
	decimal[iiField++] = DECIMAL_PLACE_3;	//DISTANCE
	
	//その他の情報
	int[] valueInts = null;
	int[] valueDoubles = null;
	
	//レイヤー
	int layerType;
	boolean isLayer2D = cityGmlCheckPolygon0Dialog.isSave2DOr3D_2D();
	cityGmlCheckPolygon0Dialog.isSave2DOr3D_3D();
	// Choosing 2D in the dialog selects layer type 3; otherwise layer type 13 is used.
	if ( isLayer2D ){
		layerType = 3;
	}else{
		layerType = 13;
	}
	
	//座標系変換
	boolean isSaveXyOrBl_bl = cityGmlCheckPolygon0Dialog.isSaveXyOrBl_bl();
	boolean isSaveXyOrBl_xy = cityGmlCheckPolygon0Dialog.isSaveXyOrBl_xy();
	int coordSystemNumber = cityGmlCheckPolygon0Dialog.getCoordSystemNumber();
	
	//新規シェープファイル構造の作成
	SHPData shp = new SHPData(layerType, fileShp.getName(), fileShp.getAbsolutePath(), fieldName, fieldType, fieldLength, decimal, valueInts, valueDoubles, landReport);

	//編集可能とする
	shp.setEditable();
	
	//レコード作成
	for (int ii=0; ii<dataSets.length; ii++){
		// レコードの作成
		SHPRecord rec = shp.createNewRecord();

		// 属性情報の設定
		iiField = 0;
		// A null id leaves ID unset, but iiField still advances, so the distance always lands in
		// the DISTANCE field.
		String stringID = dataSets[ii].getStringID();
		if (stringID != null){
			rec.setAttributeString(fieldName[iiField], stringID);
		}
		++iiField;
		rec.setAttributeDouble(fieldName[iiField], dataSets[ii].getDistanceMax());
		++iiField;

		//Polygon
		PolygonOutside polygonOutside = dataSets[ii].getPolygonOutside();
		Polyline3d polylineOutside = polygonOutside.createPolyline3d();
		// When the bl output is chosen, each ring is transformed with coordSystemNumber before it
		// is stored.
		if (isSaveXyOrBl_bl) polylineOutside.transformToBL(coordSystemNumber);
		// The outer ring is added first, followed by each inner ring, all as elements of the same
		// record.
		rec.addElement(new SHPPolyline(polylineOutside, true, true, rec));
		
		//内側
		int insideN = polygonOutside.getInsideSize();
		for (int iiInside=0; iiInside<insideN; ++iiInside){
			Polyline3d polylineInside = polygonOutside.createInsidePolyline3d(iiInside);
			if (isSaveXyOrBl_bl) polylineInside.transformToBL(coordSystemNumber);
			rec.addElement(new SHPPolyline(polylineInside, true, true, rec));
		}
		
		shp.addRecord(rec);
	}
	
	// Nothing is written when the shapefile holds no live records.
	int recnoSave = shp.getRecordCountAlive();	//保存レコード数
	if (recnoSave > 0){
		//シェープファイルの書き込み
		String remarks = "レコード数=" + Fmt.insertComma(recnoSave);
		// Without a license the shapefile is written in masked form.
		boolean saveMask = !hasLicense;
		if (SHPWriteUtil.writeShpFile(shp, fileShp, landReport, remarks, saveMask)){
			//prjファイルの書き込み
			if (isSaveXyOrBl_xy){
				PRJWriter.writePrjFile(fileShp.getAbsolutePath(), coordSystemNumber, landReport);
			}else{
				PRJWriter.writePrjFileJgd2011(fileShp.getAbsolutePath(), landReport);
			}
		}
		
	}
	
}





///////////////////////////////////////////////////////////////////////////
//内部クラス
///////////////////////////////////////////////////////////////////////////

/**
* データ保管用クラス
*
*/
//========================================================================
private class DataSet implements Comparable
{

	/**
	 * Holds one flagged polygon: its source file, its element, its decoded ring and the largest
	 * distance found.
	 */
	private File fileOpenGml = null;
	private Element elementPolygon = null;
	private PolygonOutside polygonOutside = null;
	private double distanceMax = -1;
	

	/**
	* コンストラクタ
	*
	*/
	//===========================================================================
	DataSet (File fileOpenGml_, Element elementPolygon_, PolygonOutside polygonOutside_, double distanceMax_)
	{
		fileOpenGml = fileOpenGml_;
		elementPolygon = elementPolygon_;
		polygonOutside = polygonOutside_;
		distanceMax = distanceMax_;
	}
	
	
	/**
	* GMLファイル
	*
	*/
	//===========================================================================
	File getFileOpenGml ()
	{
		return fileOpenGml;
	}
	
	/**
	* PolygonOutside
	*
	*/
	//===========================================================================
	PolygonOutside getPolygonOutside ()
	{
		return polygonOutside;
	}
	
	/**
	* 平均平面からの距離最大値
	*
	*/
	//===========================================================================
	double getDistanceMax ()
	{
		return distanceMax;
	}
	
	/**
	* Polygonのgml:id
	*
	*/
	//===========================================================================
	String getStringID ()
	{
		// The id is read from the element on each call rather than stored in the DataSet.
		return elementPolygon.getAttribute("gml:id");
	}
	
	
	/**
	* ソート同士の比較(距離の降順)
	*
	*/
	//===========================================================================
	@Override
	public int compareTo (Object o)
	{
		DataSet dd = (DataSet)o;
		
		// Sorts by distance, largest first; for example, 0.8 comes before 0.3. Equal distances
		// return 0, and Arrays.sort on objects is stable, so such items keep their input order.
		if (distanceMax > dd.distanceMax){
			return -1;
		}else if (distanceMax < dd.distanceMax){
			return 1;
		}else{
			return 0;
		}
	}
	
}


}
