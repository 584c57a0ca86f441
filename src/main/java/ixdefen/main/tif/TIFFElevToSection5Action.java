/*
 * Reads one or more polyline shapefiles of section lines, a folder of deepest-riverbed CSV points
 * and a folder of elevation TIFFs, then samples each polyline's longitudinal profile from the
 * elevation grid and, at every pitch distance along it, casts left and right perpendicular
 * cross-sections. Each side is cut where the terrain reaches the matching CSV riverbed height plus
 * the dialog's relative elevation. Control runs process00 → process01 → process02 (reports
 * settings) → process03 (reads inputs) → process04 for each shapefile → process05 to process09
 * (builds DataSetStream results) → the save methods, which write DXF, SIM, KML, a polygon
 * shapefile and a point shapefile. The dialog field holds every setting, so processDialog or
 * processDialogForBatch must run before process00. Each DataSetStream holds one longitudinal
 * profile and its DataSetCross list, and hasLicense decides the trial flag passed to the writers.
 */
package ixdefen.main.tif;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.csv.CSVFileUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMPoint;
import ixdefen.file.sim.SIMWriter;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Area2Util;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline2dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYProfile;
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

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
*  TIFF(標高)から横断と比高5m範囲2<br>
*  {@link TIFFElevToSection5Dialog}
*/
public class TIFFElevToSection5Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	/** TIFF(標高)から横断と比高5m範囲2 */
	public static final String MENU_NAME = "TIFF(標高)から横断と比高5m範囲2";

	/** ダイアログ */
	private TIFFElevToSection5Dialog tiffElevToSection5Dialog;


/**
* {@link TIFFElevToSection5Action コンストラクタ}
*/
public TIFFElevToSection5Action(boolean loggingFlag, AppMediator appMediator)
{
	// MENU_NAME becomes the inherited menuName, which later serves as the dialog title and the
	// caption of the license warning.
	super(MENU_NAME, loggingFlag, appMediator);
}


/**
* ライセンスチェックの処理を行う
*/
@SuppressWarnings("nls")
private void processCheckLicense()
{
	// 開発環境を考慮
	if (OptOpt.option_aratani_co_jp_20231106())
	{
		// Either of the two checks can grant the license, and nothing in this method sets
		// hasLicense back to false, so a true value from an earlier call stays true.
		hasLicense = true;
	}

	if (AppOpt.isLicenseOK())
	{
		hasLicense = true;
	}
}


/**
* 初回に一度だけ呼ばれる<br>
* <br>
* 流れは<br>
* <tr>1. ダイアログを開いて値を受け取る<br>
* <tr>2. ダイアログからの値を取得して、再利用変数に代入する<br>
*/
@Override
@SuppressWarnings("nls")
public boolean processDialog()
{
	// The license is checked before anything else so that the warning below and the trial flag
	// used by every writer see the current state.
	processCheckLicense();

	if (!hasLicense)
	{
		// Processing still goes on without a license; the writers later receive trialFlag = true
		// instead of false.
		appMediator.showWarningDialog(menuName, "ライセンスが設定されていないので、一部の情報を改変します");
	}

	// 測定開始
	super.measureInitialize();

	// ダイアログ
	String className = Util.getClassName();
	// The frame is used only to center the dialog the first time it is built.
	LandFrame landFrame = appMediator.getLandFrame();
	// The dialog is built, packed and centered only once and then kept in the field; later runs
	// only call initialize, so its size and position come from the first run.
	if (tiffElevToSection5Dialog == null)
	{
		tiffElevToSection5Dialog = new TIFFElevToSection5Dialog(menuName, className, null, appMediator);
		tiffElevToSection5Dialog.initialize();

		//JDialogは空パネルなので、pack()する
		tiffElevToSection5Dialog.pack();
		// 親フレームの中心位置に表示する
		tiffElevToSection5Dialog.setLocationToCenter(landFrame);
	}
	else
	{
		tiffElevToSection5Dialog.initialize();
	}
	// Whatever isOK reports right after the dialog is shown decides whether the action goes on;
	// all later steps read their settings from this same dialog object.
	tiffElevToSection5Dialog.setVisible(true);

	if (!tiffElevToSection5Dialog.isOK())
	{
		// Returning false cancels the action, so none of the process methods run.
		return false;
	}

	return true;

}


/**
* バッチ時に初回に一度だけ呼ばれる<br>
* 流れは<br>
* 1. ダイアログを開かずに値をセットする<br>
* 2 変数に代入する<br>
* @param batFile バッチファイル
* @param reportable レポート
*/
public void processDialogForBatch(File batFile, Reportable reportable)
{
	// In batch mode the license state is refreshed but no warning is shown and the dialog is never
	// made visible; only its settings are used.
	processCheckLicense();

	// ダイアログ
	String className = Util.getClassName();

	LandFrame landFrame = appMediator.getLandFrame();
	if (tiffElevToSection5Dialog == null)
	{
		// On the first batch run the batch file goes into the constructor, while the interactive
		// path passes null.
		tiffElevToSection5Dialog = new TIFFElevToSection5Dialog(menuName, className, batFile, appMediator);
		tiffElevToSection5Dialog.initialize();

		//JDialogは空パネルなので、pack()する
		tiffElevToSection5Dialog.pack();
		// 親フレームの中心位置に表示する
		tiffElevToSection5Dialog.setLocationToCenter(landFrame);
	}
	else
	{
		// A reused dialog is handed the batch file through updateIni before initialize, which
		// matches the first-run path where the file arrives in the constructor.
		tiffElevToSection5Dialog.updateIni(true, batFile);
		tiffElevToSection5Dialog.initialize();
	}
}


/**
* バッチ時の処理<br>
* 基本の、２個の浮動ファイルを処理する場合
* @param infoA 配列で処理
* @param infoB 配列で処理
* @param box3dAll 全体の箱を求める
*/
@Override
public boolean process00(CheckInfo infoA, CheckInfo infoB,
	Rect3d box3dAll
	)
{
	// Always reports success; every failure further down is only reported and ends the work early,
	// so the caller cannot tell a partial run from a full one.
	process01(infoA, infoB, box3dAll);
	return true;
}


/**
* バッチの場合
* @param infoA 配列で処理
* @param infoB 配列で処理
* @param box3dAll 全体の箱を求める
*/
public void process01(CheckInfo infoA, CheckInfo infoB,
	Rect3d box3dAll)
{
	// A plain pass-through; all work starts in process02.
	process02(infoA, infoB, box3dAll);
}


/**
* ダイアログの設定値を報告して処理する
* @param infoA 浮動確認1
* @param infoB 浮動確認2
* @param box3dAll 全体の箱
*/
@SuppressWarnings("nls")
public void process02(CheckInfo infoA, CheckInfo infoB,
	Rect3d box3dAll)
{

	// The shapefile field name gates the whole run: it names the attribute used as each section's
	// ID and file name, and without it nothing is read.
	String fieldNameOpen = tiffElevToSection5Dialog.getFieldNameOpen();
	if (fieldNameOpen != null && fieldNameOpen.length() != 0)
	{
		landReport.report(Reportable.REPORT, "入力のシェープファイルのフィールド名 = " + fieldNameOpen);
		// Only reported here; process08 reads the same three flags again and tests them in the
		// order upward, downward, file order.
		boolean polylineOrderDefault = tiffElevToSection5Dialog.isPolylineOrderDefault();
		boolean polylineOrderUpward = tiffElevToSection5Dialog.isPolylineOrderUpward();
		boolean polylineOrderDownward = tiffElevToSection5Dialog.isPolylineOrderDownward();
		landReport.report(Reportable.REPORT, "ファイルに記録されている順 = " + polylineOrderDefault);
		landReport.report(Reportable.REPORT, "低いほうから高い方の順 = " + polylineOrderUpward);
		landReport.report(Reportable.REPORT, "高い方から低い方への順" + polylineOrderDownward);

		// The two center options decide in process09 whether each cross-section starts on the
		// section line or at the CSV riverbed point.
		boolean crossSectionCenter0 = tiffElevToSection5Dialog.isCrossSectionCenter0();
		boolean crossSectionCenter1 = tiffElevToSection5Dialog.isCrossSectionCenter1();
		landReport.report(Reportable.REPORT, "横断の中心位置（左右を分ける位置） 断面取得線上 = " + crossSectionCenter0);
		landReport.report(Reportable.REPORT, "横断の中心位置（左右を分ける位置） TIFF(標高)からの最深位置 = " + crossSectionCenter1);

		// Pitch, width and relative elevation are read again in process09; they are read here only
		// so they appear in the report.
		double crossSectionPitch = tiffElevToSection5Dialog.getCrossSectionPitch();
		landReport.report(Reportable.REPORT, "横断面の取得間隔（メートル） = " + crossSectionPitch);

		double crossSectionWidth = tiffElevToSection5Dialog.getCrossSectionWidth();
		landReport.report(Reportable.REPORT, "横断の取得幅（片側）（メートル）） = " + crossSectionWidth);

		double relativeElevation = tiffElevToSection5Dialog.getRelativeElevation();
		landReport.report(Reportable.REPORT, "比高 = " + relativeElevation);

		process03(infoA, infoB, box3dAll);
	}
	else
	{
		// The early return leaves process00 still returning true.
		landReport.report(Reportable.WARNING, "入力のシェープファイルのフィールド名が指定されていません");
		return;
	}
}


/**<pre>
* 流れ
* 1. TIFF(標高)ファイルの読み込み
*</pre>
* @param infoA 浮動確認1
* @param infoB 浮動確認2
* @param box3dAll 全体の箱
*/
@SuppressWarnings("nls")
public void process03(CheckInfo infoA, CheckInfo infoB,
	Rect3d box3dAll)
{

	// The same file-or-folder flag selects how the shapefile path is read and, through
	// getFileNameForSave, how output files are named.
	boolean fileOrFolderFile = tiffElevToSection5Dialog.isFileOrFolderFile();

	// ポリライン 横断測線(断面取得線)
	String openShp = tiffElevToSection5Dialog.getOpenShp();
	// A null array means the read already failed and was reported; single null entries inside the
	// array are skipped in the loop below.
	SHPData[] shpData = SHPReadUtil.readShpFile(fileOrFolderFile, new File(openShp), landReport, appMediator.getLandFrame());
	if (shpData == null)
	{
		// 既にログ表示している
		return;
	}

	// The riverbed CSV points are loaded once and shared by every shapefile and every section;
	// they are read before the TIFF folder is checked, so CSV problems are reported first.
	Point3s point3s[] = processOpenCsv();
	if (point3s == null)
	{
		// 既にログ表示している
		return;
	}

	// TIFF(標高)フォルダ
	String openTif = tiffElevToSection5Dialog.getOpenTif();
	// An empty or missing TIFF folder stops the run before any shapefile is processed.
	if (openTif == null || openTif.length() == 0)
	{
		landReport.report(Reportable.WARNING, "TIFF(標高)ファイルのフォルダが指定されていません");
		return;
	}
	File folderOpenTif = new File(openTif);
	if (!folderOpenTif.exists())
	{
		landReport.report(Reportable.WARNING, openTif + " フォルダがありません");
		return;
	}

	// TIFF(標高)ファイル
	File tifFiles[] = TIFFileUtil.listupTifFiles(folderOpenTif, landReport);
	// The TIFF list is built once here and filtered per shapefile in process05 by the area its
	// polylines cover.
	if (tifFiles == null)
	{
		// 既にログ表示している
		return;
	}

	String fieldName = tiffElevToSection5Dialog.getFieldNameOpen();

	// Each shapefile is handled on its own; a wrong geometry type or a missing field only skips
	// that file with a warning.
	for (int ii = 0; ii < shpData.length; ii++)
	{
		if (shpData[ii] == null)
		{
			continue;
		}
		if (!shpData[ii].isPolyline())
		{
			landReport.report(Reportable.WARNING, shpData[ii].getFullName() + " ポリラインのシェープファイルではありません");
			continue;
		}
		if (!shpData[ii].hasFieldName(fieldName))
		{
			landReport.report(Reportable.WARNING, shpData[ii].getFullName() + " フィールド " + fieldName + " がありません");
			continue;
		}
		// All outputs for this shapefile are written inside process04 before the next shapefile
		// starts.
		process04(shpData[ii], point3s, tifFiles, infoA, infoB, box3dAll);
	}
}


/**<pre>
* ファイル処理
*</pre>
* @param shpData 基点ファイル1個です。
* @param point3s point3sBas
* @param tifFiles tifFilesBas
* @param infoA 浮動確認1
* @param infoB 浮動確認2
* @param box3dAll 全体の箱
*/
@SuppressWarnings("nls")
private void process04(SHPData shpData, Point3s point3s[],
	File tifFiles[],
	CheckInfo infoA, CheckInfo infoB,
	Rect3d box3dAll
	)
{
	// A null result means no overlapping TIFF, no valid polyline or no section, and the reason has
	// already been reported; in that case no file is written.
	DataSetStream dataSetStreamArray[] = process05(shpData, point3s, tifFiles, infoA, infoB, box3dAll);
	if (dataSetStreamArray == null)
	{
		// 既にログは表示している
		return;
	}

	// Each writer reads its own output folder from the dialog and returns quietly when that
	// setting is empty, so any subset of the five formats can be produced.
	processSaveDxf3D0(dataSetStreamArray);
	processSaveSimPoint0(dataSetStreamArray);
	processSaveKml0(dataSetStreamArray);
	processSaveShpPolygon0(dataSetStreamArray);
	processSaveShpPoint0(dataSetStreamArray);
}


/**<pre>
* データセット単位
*
* これ以降で選択範囲TIFFファイルを求めて、比高5m範囲1を求める
*</pre>
* @param shpBas 基点ファイル1個です。
* @param point3sBas point3sBas
* @param tifFilesBas tifFilesBas
* @param infoA 浮動確認1
* @param infoB 浮動確認2
* @param box3dAll 全体の箱
* @return 求めた結果
*/
public DataSetStream[] process05(SHPData shpBas, Point3s[] point3sBas,
	File[] tifFilesBas,
	CheckInfo infoA, CheckInfo infoB,
	Rect3d box3dAll)
{
	// 読み込み系のファイルの有効なデータを求める
	SHPRecord[] shpRecord0 = shpBas.getRecordArrayAlive();
	// Only records marked alive take part; a null array ends this shapefile.
	if (shpRecord0 == null)
	{
		ErrorLog.println("TIFFElevToSection5Action::process05 null shpRecord0");
		return null;
	}

	// 有効なポリラインを抽出する
	Rect2d rect0 = new Rect2d();
	// rect0 grows only from records that have alive elements, so it stays invalid when none
	// qualify, and listA keeps exactly those records.
	ArrayList listA = new ArrayList(shpRecord0.length);
	for (int ii = 0; ii < shpRecord0.length; ii++)
	{
		if (!shpRecord0[ii].hasAliveElem())
		{
			continue;
		}
		rect0.expand(shpRecord0[ii].getBoundingBox());
		listA.add(shpRecord0[ii]);
	}
	// An invalid rectangle means no record contributed a bounding box, so there is nothing to
	// section.
	if (!rect0.isValid())
	{
		// 有効なデータがない
		landReport.report(Reportable.WARNING, shpBas.getFullName() + "　有効なポリラインがありません");
		return null;
	}
	// The raw list is turned into a typed array for the later steps.
	SHPRecord[] shpRecord1 = SHPRecordUtil.systemArraycopy(listA);

	// 選択範囲TIFFファイルを求める
	int coordSystemNumber = tiffElevToSection5Dialog.getCoordSystemNumber();
	// TIFFs are chosen by overlap with the combined bounds of the kept polylines, using the
	// dialog's coordinate system number.
	File[] selectTifFileRect = TIFElevReadUtil.selectTifFileRect(tifFilesBas, rect0, coordSystemNumber, landReport, false);
	if (selectTifFileRect == null)
	{
		landReport.report(Reportable.WARNING, shpBas.getFullName() + "　シェープのポリラインに重なるTIFF(標高)がありません");
		return null;
	}

	// process06 receives only the kept records and only the overlapping TIFFs.
	DataSetStream[] dataSetStreamArray = process06(shpBas, shpRecord1, point3sBas, selectTifFileRect, infoA, infoB, box3dAll);

	return dataSetStreamArray;
}


/**<pre>
* データセット範囲単位
*
* 比高5m範囲1を求める
*</pre>
* @param shpBas 基点ファイル1個です。
* @param shpRecord0 shpRecord0
* @param point3sBas point3sBas
* @param selectTifFileRect tifFilesBas
* @param infoA 浮動確認1
* @param infoB 浮動確認2
* @param box3dAll 全体の箱
* @return 求めた結果
*/
public DataSetStream[] process06(SHPData shpBas, SHPRecord[] shpRecord0,
	Point3s[] point3sBas,
	File[] selectTifFileRect,
	CheckInfo infoA, CheckInfo infoB,
	Rect3d box3dAll)
{
	Chk.wrt("TIFFElevToSection5Action::process06 start");

	// 二次元格子に読み込む
	RectGridXY rectGridXyBas = TIFElevReadUtil.createRectGridXy(selectTifFileRect, infoA, landReport, false);
	if (rectGridXyBas == null)
	{
		ErrorLog.println("TIFFElevToSection5Action::process06 null rectGridXyBas");
		return null;
	}
	// Scrolls the report view to its last row.
	appMediator.showReportLastRow();

	// アラートのエリア
	{
		// The grid's 3D box becomes a closed outline in infoB, labeled with the shapefile name, so
		// the covered area can be checked.
		Rect3d boxW = rectGridXyBas.getRect3d();
		Polyline3d boxP3 = boxW.createPolyline3dBox1();
		Point3d point3d = boxW.createPoint3d();

		// consecutiveConfirm is a shared counter that process09 also advances, so alert numbers
		// keep rising across shapefiles and sections.
		consecutiveConfirm++;
		String label0 = "TIFF(標高)を囲む矩形範囲 : " + shpBas.getFileName();
		infoB.addInfo(consecutiveConfirm, label0, boxP3, point3d, boxP3);
	}

	// 全体を読み込んだエリアの箱を更新する
	box3dAll.expand(rectGridXyBas.getRect3d());

	// 二次元格子を処理する
	DataSetStream[] dataSetStreamArray = process07(shpBas, shpRecord0, point3sBas, rectGridXyBas, infoA, infoB);

	// The grid can only be attached after process07 has built the streams; createPolygonOutside
	// needs it later to give polygon vertices their Z values.
	if (dataSetStreamArray != null)
	{
		for (int ii = 0; ii < dataSetStreamArray.length; ii++)
		{
			dataSetStreamArray[ii].setRectGridXy(rectGridXyBas);
		}
	}

	return dataSetStreamArray;
}


/**<pre>
* データセット範囲単位
*
* これ以降で比高5m範囲1を求める
*
* 多角形ごとの処理
*</pre>
* @param shpBas 基点ファイル1個です。
* @param shpRecord0 shpRecord0
* @param point3sBas point3sBas
* @param rectGridXyBas rectGridXyBas
* @param infoA 浮動確認1
* @param infoB 浮動確認2
* @return 求めた結果
*/
public DataSetStream[] process07(SHPData shpBas, SHPRecord[] shpRecord0,
	Point3s[] point3sBas,
	RectGridXY rectGridXyBas, CheckInfo infoA, CheckInfo infoB)
{
	// 処理結果
	ArrayList listResult = new ArrayList();
	// process08 appends one DataSetStream for each polyline whose profile could be taken.
	process08(shpBas, shpRecord0, point3sBas, rectGridXyBas, listResult, infoA, infoB);

	// An empty list means no polyline produced a profile, which is reported as an attention
	// message and ends this shapefile.
	if (listResult.isEmpty())
	{
		landReport.report(Reportable.ATTENTION, shpBas.getFileName() + " 断面が取得できません");
		return null;
	}

	int iSize = listResult.size();

	// The untyped list goes into a DataSetStream array through System.arraycopy, which checks each
	// element's type at run time and would throw ArrayStoreException for any other kind of object.
	Object[] array = listResult.toArray();

	DataSetStream[] dataSetStreamArray = new DataSetStream[iSize];
	System.arraycopy(array, 0, dataSetStreamArray, 0, iSize);
	return dataSetStreamArray;
}


/**<pre>
* データセット範囲単位
*
* これ以降で比高5m範囲1を求める
*
* 多角形ごとの処理
*</pre>
* @param shpA shpA
* @param shpRecord0 shpRecord0
* @param point3sBas point3sBas
* @param rectGridXy rectGridXy
* @param listResult 求めた結果の配列
* @param infoA 浮動確認1
* @param infoB 浮動確認2
*/
public void process08(SHPData shpA, SHPRecord[] shpRecord0,
	Point3s[] point3sBas, RectGridXY rectGridXy, ArrayList listResult, CheckInfo infoA, CheckInfo infoB)
{
	// The field name is read again here to pick each record's ID attribute.
	String fieldName = tiffElevToSection5Dialog.getFieldNameOpen();

	boolean crossSectionPolylineOrderDefault = tiffElevToSection5Dialog.isPolylineOrderDefault();
	boolean crossSectionPolylineOrderUpward = tiffElevToSection5Dialog.isPolylineOrderUpward();
	boolean crossSectionPolylineOrderDownward = tiffElevToSection5Dialog.isPolylineOrderDownward();

	for (int ii = 0; ii < shpRecord0.length; ii++)
	{
		// Only single-part polylines are used; a record with no part or with several parts is
		// skipped with only an error-log line.
		Polyline2d polyline2dArray[] = shpRecord0[ii].createPolyline2dAlive();
		if (polyline2dArray == null)
		{
			ErrorLog.println("TIFFElevToSection5Action::process08 null polyline2d");
			continue;
		}
		if (polyline2dArray.length != 1)
		{
			ErrorLog.println("TIFFElevToSection5Action::process08 polyline2d length is not one");
			continue;
		}

		// z値をつける
		Point2d point0 = polyline2dArray[0].getFirstPoint();
		Point2d pointN = polyline2dArray[0].getLastPoint();
		// Each end starts with z = -999.0, and getAltitude writes the grid height into the point
		// when it can find one, returning false otherwise.
		Point3d point3d0 = new Point3d(point0.x, point0.y, -999.0);
		Point3d point3dN = new Point3d(pointN.x, pointN.y, -999.0);

		// 高さを設定する
		boolean altitude0 = rectGridXy.getAltitude(point3d0);
		boolean altitudeN = rectGridXy.getAltitude(point3dN);
		// Both ends need a height to decide the direction. A failure here skips only this record.
		if (!altitude0 || !altitudeN)
		{
			String message = shpA.getFileName() + " レコード番号=" + (ii + 1) + " TIFF(標高)からZ値が取得できず、低い方と高い方が判定できません";
			landReport.report(Reportable.WARNING, message);
			continue;
		}

		// 配列の向きを判断する
		boolean profileOrientationReverse = false;
		// Upward order makes the line run from low to high; for example ends at 12.0 and 8.0 cause
		// a reverse so the walk starts at 8.0, and the orientation flag stays false.
		if (crossSectionPolylineOrderUpward) // 低いほうから高い方
		{
			if (point3d0.z > point3dN.z)
			{
				// 反転する
				polyline2dArray[0].reverse();
			}
			// With upward order the line always starts at the lower end, so cross-section widths
			// use the non-reversed sign rule.
			profileOrientationReverse = false;
		}
		else if (crossSectionPolylineOrderDownward) // 高いほうから低い方
		{
			// Downward order reverses the line when its start is lower, so it always begins at the
			// higher end, and the orientation flag is true.
			if (point3d0.z < point3dN.z)
			{
				// 反転する
				polyline2dArray[0].reverse();
			}
			profileOrientationReverse = true;
		}
		else if (crossSectionPolylineOrderDefault) // 入力ポリラインのまま
		{
			// The file order is kept, and only the reverse flag follows which end is higher. Equal
			// end heights give no direction and skip only this record.
			if (point3d0.z > point3dN.z) // 高い位置から
			{
				// The file order is kept here, so the flag records that the walk runs from high to
				// low; ends at 8.0 and 12.0 give false, and 12.0 and 8.0 give true.
				profileOrientationReverse = true;
			}
			else if (point3d0.z < point3dN.z)
			{
				profileOrientationReverse = false;
			}
			else
			{
				String message = shpA.getFileName() + " レコード番号=" + (ii + 1) + " TIFF(標高)からZ値が同じで、低い方と高い方が判定できません";
				landReport.report(Reportable.WARNING, message);
				continue;
			}
		}
		else
		{
			// With no order option set the method returns, which drops every remaining record, not
			// only this one.
			ErrorLog.println("TIFFElevToSection5Action::process08 unknown polyline order");
			return;
		}

		// 断面を求める
		Polyline3d calcProfile = RectGridXYProfile.getProfile0(rectGridXy, polyline2dArray[0]);
		// The longitudinal profile is sampled from the grid along the line after any reverse, so
		// its vertex order matches the direction process09 walks; a null profile skips the record
		// without a message.
		if (calcProfile != null)
		{
			// 算出した横断
			Object id0 = shpRecord0[ii].getAttributeString(fieldName);
			// The ID attribute is cast to String; it names the stream, its output files and the
			// CSV rows it matches.
			DataSetStream dataSetStreamA = new DataSetStream(shpA.getFileName(), (String) id0, calcProfile);
			listResult.add(dataSetStreamA);

			// アラートを表示する
			{
				// infoB receives a clone rather than the profile stored in the stream.
				Polyline3d calcProfileW = (Polyline3d) calcProfile.clone();
				Point3d centeZ = calcProfileW.getFirstPoint();

				String label0 = "断面" + shpA.getFileName() + " フィールド値=「" + id0 + "」" + " 頂点数=" + Fmt.insertComma(calcProfileW.size());

				// Profile alerts are numbered by record position, starting at 1.
				infoB.addInfo(ii + 1, label0, calcProfileW, centeZ, calcProfileW);
			}

			// The same possibly reversed 2D line drives the stations in process09, so station
			// distances are measured from the start chosen above.
			process09(polyline2dArray[0], profileOrientationReverse, point3sBas, rectGridXy, dataSetStreamA, infoA, infoB);
		}
	}
}


/**<pre>
* 断面の範囲内ループ
*</pre>
* @param profileLine0 節点座標のポリライン 標高の算出には、Z値の異常が存在しないこと
* @param profileOrientationReverse 断面の方角が反転かどうか
* @param point3sBas point3sBas
* @param rectGridXy rectGridXy
* @param dataSetStreamA dataSetStreamA
* @param infoA 浮動確認1
* @param infoB 浮動確認2
*/
@SuppressWarnings("nls")
private void process09(Polyline2d profileLine0, boolean profileOrientationReverse,
	Point3s[] point3sBas, RectGridXY rectGridXy,
	DataSetStream dataSetStreamA,
	CheckInfo infoA, CheckInfo infoB)
{
	// Pitch is the station spacing, width is the one-sided cross-section length, and relative
	// elevation is the height above the riverbed where each side is cut.
	double crossSectionPitch = tiffElevToSection5Dialog.getCrossSectionPitch();
	double crossSectionWidth = tiffElevToSection5Dialog.getCrossSectionWidth();
	double relativeElevation = tiffElevToSection5Dialog.getRelativeElevation();
	// The stream's save name is used in labels and is also the name the CSV rows must carry.
	String fileName = dataSetStreamA.getFileNameForSave();

	// 次の標高差の地点の表示番号
	int nextPointCount = 0;

	// ループを回す
	measureCountAll = (int) (profileLine0.getLength() / crossSectionPitch);
	// The loop has no bound; besides the returns, its only exit is getPointDistance returning
	// false for dist0. A pitch above zero is needed for dist0 to move forward. With a length of
	// 105.3 and a pitch of 20, measureCountAll is (int)(5.265) = 5, and the stations are 0, 20,
	// 40, 60, 80 and 100.
	for (int ii = 0;; ii++)
	{
		// 基準線からの距離を求める
		double dist0 = ii * crossSectionPitch;

		// Geom2d leaves its answer in the static fields intersectionX and intersectionY, so they
		// must be read right after this call and before any other Geom2d call replaces them.
		boolean boolPt0 = Geom2d.getPointDistance(profileLine0.size(), profileLine0.getX(), profileLine0.getY(), dist0);
		if (!boolPt0)
		{
			break;
		}

		// measureCountCurrent and measureString1 are progress values for the inherited measurement
		// display.
		measureCountCurrent = ii + 1;
		measureString1 = "追加距離=" + dist0;

		double centeX = Geom2d.intersectionX;
		double centeY = Geom2d.intersectionY;
		Point3d centeZ = new Point3d(centeX, centeY, -999.0);

		Polyline3d calcProfileL = null; // 左方向 頭からは左
		Polyline3d calcProfileR = null; // 右方向
		Point3s point3s1 = null; // 最深河床

		// A station with no grid height ends the whole profile through return, not just this
		// station.
		boolean altitude = rectGridXy.getAltitude(centeZ);
		if (!altitude)
		{
			ErrorLog.println("TIFFElevToSection5Action::process09 cannot get centeZ for ii = " + ii);

			infoA.addInfo(0, "TIFF(標高)からZ値が取得できません", centeZ, centeZ);
			return;
		}

		{
			// 最深河床の処理
			{
				// 最深河床
				point3s1 = processSearchPoint3s(point3sBas, dataSetStreamA, dist0);
				// The riverbed point must match this stream by name and lie within 1.0 of dist0; a
				// miss ends the rest of the profile.
				if (point3s1 == null)
				{
					ErrorLog.println("TIFFElevToSection5Action::process09 cannot get point3s1 for ii = " + ii);

					infoA.addInfo(0, "最深河床のCSVからZ値が取得できません", centeZ, centeZ);
					return;
				}

				String label1 = "最深河床" + " " + fileName;
				label1 += " " + (ii + 1);
				label1 += " Z = " + Fmt.fmt(point3s1.z, DECIMAL_PLACE_3);

				Point3d point3d1 = new Point3d(point3s1.x, point3s1.y, point3s1.z);

				// Riverbed alerts in infoA are numbered by station, from 1.
				infoA.addInfo(ii + 1, label1, point3d1, point3d1);

				// 中心位置を最深河床位置にする
				boolean crossSectionCenter0 = tiffElevToSection5Dialog.isCrossSectionCenter0();
				boolean crossSectionCenter1 = tiffElevToSection5Dialog.isCrossSectionCenter1();
				// centeZ keeps the on-line position and its grid height; only centeX and centeY
				// move, and only when the center is the riverbed point.
				if (crossSectionCenter0)
				{
					// 何もしなくてよい
				}
				else if (crossSectionCenter1)
				{
					// The cross-sections then start at the CSV riverbed position, while their
					// direction still comes from the perpendicular to the section line at dist0.
					centeX = point3s1.x;
					centeY = point3s1.y;
				}
				else
				{
					// With neither center option set the profile ends here.
					ErrorLog.println("TIFFElevToSection5Actionprocess09 isCrossSectionCenter unknown");
					return;
				}
			}

			// 左端の処理
			{
				// true asks for the left perpendicular end at crossSectionWidth from the station
				// on the line; the result is again read from Geom2d's static fields.
				boolean boolL0 = Geom2d.getPerpendicularPoint(profileLine0.size(), profileLine0.getX(), profileLine0.getY(), dist0, true, crossSectionWidth);
				if (boolL0)
				{
					double leftTermX = Geom2d.intersectionX;
					double leftTermY = Geom2d.intersectionY;

					// A two-point line from the center to the left end is sampled through the grid
					// into a 3D section whose first point is the center.
					Polyline2d left000 = new Polyline2d(2);
					left000.add(centeX, centeY);
					left000.add(leftTermX, leftTermY);
					Polyline3d polyline3d0 = RectGridXYProfile.getProfile0(rectGridXy, left000);
					if (polyline3d0 == null)
					{
						ErrorLog.println("TIFFElevToSection5Action::process09 polyline3dL0 is null for ii = " + ii);
						// continue skips the station before anything is added, so that distance
						// leaves no entry in the stream.
						continue;
					}
					else
					{
						calcProfileL = polyline3d0;
					}
				}
				else
				{
					ErrorLog.println("TIFFElevToSection5Action::process09 cannot get left terminal ii = " + ii);
					return;
				}
			}

			// 右端の処理
			{
				// false asks for the right side; the rest mirrors the left side.
				boolean boolR0 = Geom2d.getPerpendicularPoint(profileLine0.size(), profileLine0.getX(), profileLine0.getY(), dist0, false, crossSectionWidth);
				if (boolR0)
				{
					double rightTermX = Geom2d.intersectionX;
					double rightTermY = Geom2d.intersectionY;

					Polyline2d right000 = new Polyline2d(2);
					right000.add(centeX, centeY);
					right000.add(rightTermX, rightTermY);

					Polyline3d polyline3d0 = RectGridXYProfile.getProfile0(rectGridXy, right000);
					if (polyline3d0 != null)
					{
						calcProfileR = polyline3d0;
					}
					else
					{
						ErrorLog.println("TIFFElevToSection5Action::process09 polyline3dR0 is null for ii = " + ii);
						// As on the left, a null section skips the station with nothing stored.
						continue;
					}
				}
				else
				{
					ErrorLog.println("TIFFElevToSection5Action::process09 cannot get left terminal ii = " + ii);
					return;
				}
			}
		}

		// 最深河床の標高から、比高の位置を求める
		{
			// 比高5m範囲線1の左 標高を求める
			Polyline3d leftSection5 = null;
			Polyline3d rightSection5 = null;

			// The cut height is riverbed z plus relative elevation, so a riverbed at 10.25 with
			// 5.0 gives 15.25; when the section never reaches it, the whole side section is kept
			// instead.
			leftSection5 = calcProfileL.createPolyline3dAtElevation(point3s1.z + relativeElevation);
			if (leftSection5 == null)
			{
				leftSection5 = calcProfileL;
			}

			rightSection5 = calcProfileR.createPolyline3dAtElevation(point3s1.z + relativeElevation);
			if (rightSection5 == null)
			{
				rightSection5 = calcProfileR;
			}

			// Left and right alerts of one station share one consecutiveConfirm number.
			consecutiveConfirm++;

			{
				Polyline3d polyline0 = (Polyline3d) leftSection5.clone();
				Point3d point3d0 = polyline0.getFirstPoint();
				double length2d0 = polyline0.getLength2D();
				String label0 = "左側 幅=" + Fmt.fmt(length2d0, DECIMAL_PLACE_3);
				infoB.addInfo(consecutiveConfirm, label0, polyline0, point3d0, polyline0);
			}

			{
				Polyline3d polyline0 = (Polyline3d) rightSection5.clone();
				Point3d point3d0 = polyline0.getFirstPoint();
				double length2d0 = polyline0.getLength2D();
				String label0 = "右側 幅=" + Fmt.fmt(length2d0, DECIMAL_PLACE_3);
				infoB.addInfo(consecutiveConfirm, label0, polyline0, point3d0, polyline0);
			}

			// 断面抽出線を追加する
			DataSetCross addPolyline3dCross = dataSetStreamA.addPolyline3dCross(leftSection5, rightSection5);

			// 追加の2D距離を設定する
			addPolyline3dCross.setDistance2D(dist0);

			// 始点の標高を求める
			{
				// The scan goes forward from the first longitudinal vertex and backward from the
				// last, keeping the first height the grid returns; a side stays at -999.0 when no
				// vertex has one.
				Polyline2d polyline2dLone = dataSetStreamA.getPolyline3dLongitudinal().createPolyline2d();

				double startLeft = -999.0;
				double startRight = -999.0;
				int numbPoint = polyline2dLone.size();
				double[] xArray = polyline2dLone.getX();
				double[] yArray = polyline2dLone.getY();

				// 左側
				for (int ll = 0; ll < numbPoint; ll++)
				{
					Point3d point0 = new Point3d(xArray[ll], yArray[ll], -999.0);
					boolean altitude1 = rectGridXy.getAltitude(point0);
					if (altitude1)
					{
						startLeft = point0.z;
						break;
					}
				}

				// 右側
				for (int ll = numbPoint - 1; ll >= 0; ll--)
				{
					Point3d point0 = new Point3d(xArray[ll], yArray[ll], -999.0);
					boolean altitude1 = rectGridXy.getAltitude(point0);
					if (altitude1)
					{
						startRight = point0.z;
						break;
					}
				}
			}

			// 断面抽出線ごとの始まりを抽出する
			{
				// The part of the longitudinal line within half a pitch of the station is taken;
				// for dist0 = 40 and a pitch of 20 that is 30 to 50, and at dist0 = 0 the range
				// starts at -10.
				Polyline2d polyline2dLone = dataSetStreamA.getPolyline3dLongitudinal().createPolyline2d();

				// 断面間隔の半分の範囲
				Polyline2d polyline2dPart0 = Polyline2dUtil.getPartPolyline(polyline2dLone, dist0 - crossSectionPitch / 2, dist0 + crossSectionPitch / 2);
				if (polyline2dPart0 == null)
				{
					ErrorLog.println("TIFFElevToSection5Action::process09 cannot get polyline2dPart");
					// This continue comes after the cross was already added, so the station stays
					// in the stream with zero widths and no cut points.
					continue;
				}

				// The cut is repeated with DECIMAL_PLACE_3; here a null result is kept, so a side
				// that never reaches the height leaves its width at 0 and its cut point null.
				leftSection5 = calcProfileL.createPolyline3dAtElevation(point3s1.z + relativeElevation, DECIMAL_PLACE_3);
				rightSection5 = calcProfileR.createPolyline3dAtElevation(point3s1.z + relativeElevation, DECIMAL_PLACE_3);

				if (leftSection5 != null)
				{
					// 比高5m範囲線1に対しての、比高5m範囲2の位置を求める
					Point3d lastPoint = leftSection5.getLastPoint();
					double len0 = leftSection5.getLength2D();
					// The sign of the width follows the walk direction: when not reversed the left
					// width is +length and the right is -length, and when reversed both flip, so a
					// left length of 12.5 is stored as -12.5.
					if (profileOrientationReverse)
					{
						addPolyline3dCross.setWidthL(-len0);
					}
					else
					{
						addPolyline3dCross.setWidthL(len0);
					}

					// 比高5m範囲線1に対しての、比高5m範囲2の位置を設定する
					addPolyline3dCross.setPoint3dNextL(lastPoint);


					{
						Polyline3d polyline0 = (Polyline3d) leftSection5.clone();
						Point3d point3d0 = polyline0.getLastPoint();
						// Each side found advances the shared counter, so a station with both
						// sides uses two numbers.
						nextPointCount++;
						infoA.addInfo(nextPointCount, "次の標高差5mの地点 左側", polyline0, point3d0, polyline0);
					}
				}
				if (rightSection5 != null)
				{
					// 比高5m範囲線1に対しての、比高5m範囲2の位置を求める
					Point3d lastPoint = rightSection5.getLastPoint();
					// Same rule as the left, with the opposite sign.
					double len0 = rightSection5.getLength2D();

					if (profileOrientationReverse)
					{
						addPolyline3dCross.setWidthR(len0);
					}
					else
					{
						addPolyline3dCross.setWidthR(-len0);
					}
					addPolyline3dCross.setPoint3dNextR(lastPoint);

					{
						Polyline3d polyline0 = (Polyline3d) rightSection5.clone();
						Point3d point3d0 = polyline0.getLastPoint();
						nextPointCount++;
						infoA.addInfo(nextPointCount, "次の標高差5mの地点 右側", polyline0, point3d0, polyline0);
					}
				}
			}

		}
	}
}


/**
* csvファイル
* @return point3s
*/
@SuppressWarnings("nls")
private Point3s[] processOpenCsv()
{
	// 入力ポイントCSVファイル
	String stringOpenCsv = tiffElevToSection5Dialog.getOpenCsv();
	// Unlike the TIFF setting, this path must be an existing folder that holds CSV files; each
	// failure is both logged and reported, and the run ends.
	if (stringOpenCsv == null || stringOpenCsv.length() == 0)
	{
		ErrorLog.println("TIFFElevToSection5Action::processOpenCsv stringOpenCsv is null");
		landReport.report(Reportable.WARNING, "最深河床のCSVファイルのフォルダが指定されていません");
		return null;
	}
	File folderOpenCsv = new File(stringOpenCsv);
	if (!folderOpenCsv.exists())
	{
		ErrorLog.println("TIFFElevToSection5Action::processOpenCsv folderOpenCsv is not exist");
		landReport.report(Reportable.WARNING, folderOpenCsv.getAbsolutePath() + "最深河床のCSVファイルのフォルダがありません");
		return null;
	}
	if (!folderOpenCsv.isDirectory())
	{
		ErrorLog.println("TIFFElevToSection5Action::processOpenCsv folderOpenCsv is not folder");
		landReport.report(Reportable.WARNING, folderOpenCsv.getAbsolutePath() + "最深河床のCSVファイルのフォルダには、フォルダではありません");
		return null;
	}
	File fileOpenCsv[] = CSVFileUtil.listupCsvFiles(folderOpenCsv, landReport);
	// A folder with no CSV files counts as failure, the same as a null list.
	if (fileOpenCsv == null || fileOpenCsv.length == 0)
	{
		ErrorLog.println("TIFFElevToSection5Action::processOpenCsv folderOpenCsv fileOpenCsv is null");
		landReport.report(Reportable.WARNING, folderOpenCsv.getAbsolutePath() + "最深河床のCSVファイルのフォルダには、csvフォルダではありません");
		return null;
	}

	// CSV
	final int csvColumnX0 = 3;
	// X, Y and Z come from columns 3, 4 and 5. processSearchPoint3s then re-splits each point's
	// source row and expects at least 7 fields, with the section name in field 0 and the distance
	// in field 1.
	final int csvColumnY0 = 4;
	final int csvColumnZ0 = 5;
	final boolean leadingZeroLess = true;
	final double addX0 = 0.0;
	final int prefOffset = 1;

	// All CSV files are merged into one point array; the action and mediator are passed to the
	// reader along with the report.
	Point3s point3s[]
		= TXTReadPointUtil.readPointFile0(fileOpenCsv, csvColumnX0, csvColumnY0, csvColumnZ0,
				leadingZeroLess, addX0, prefOffset,
				this, appMediator, landReport);

	// 測量開始
	super.measureInitialize();

	if (point3s == null)
	{
		return null;
	}

	Chk.wrt("TIFFElevToSection5Action::processOpenCsv point3s.length = " + point3s.length);

	return point3s;
}


/**
* 検索
* @param point3s point3s
* @param dataSetStreamA dataSetStreamA
* @param twoDimensionsDistance twoDimensionsDistance
* @return point3s
*/
private Point3s processSearchPoint3s(Point3s point3s[],
	DataSetStream dataSetStreamA,
	double twoDimensionsDistance)
{
	// A CSV row belongs to this stream only when field 0 equals the stream's save name, ignoring
	// case, so output naming and CSV naming must agree.
	String label = dataSetStreamA.getFileNameForSave();
	// A linear scan that returns the first row meeting both tests; with duplicate rows, the
	// earliest in array order wins.
	for (int ii = 0; ii < point3s.length; ii++)
	{
		Object document0 = point3s[ii].getSource();
		if (document0 == null)
		{
			Chk.wrt("TIFFElevToSection5Action::processSearchPoint3s string0 is null for ii = " + ii);
			continue;
		}
		// The point's source text is split again at commas to reach the name and distance fields.
		String[] string1 = StringUtil.parseCommaToString((String) document0);
		if (string1 == null)
		{
			Chk.wrt("TIFFElevToSection5Action::processSearchPoint3s string1 is null for ii = " + ii);
			continue;
		}
		// Rows with fewer than seven fields are skipped instead of failing the search.
		if (string1.length < 7)
		{
			Chk.wrt("TIFFElevToSection5Action::processSearchPoint3s string1.length = " + string1.length);
			continue;
		}

		// 名前での選別
		if (string1[0].compareToIgnoreCase(label) != 0)
		{
			continue;
		}
		double double0 = StringUtil.parseDouble(string1[1]);
		// The tolerance is 1.0 on either side, so station 40 matches distances 39.2 or 40.9 but
		// not 41.2; with a pitch of 2 or less, neighboring stations can match the same row.
		if (Math.abs(double0 - twoDimensionsDistance) > 1.0)
		{
			continue;
		}

		return point3s[ii];
	}
	// null tells process09 to stop the profile.
	ErrorLog.println("TIFFElevToSection5Action::processSearchPoint3s not match fileNameForSave = " + label + " distance2D = " + twoDimensionsDistance);
	return null;
}


/**
* 保存shpポリゴン
* @param dataSetStreamArray dataSetStreamArray
*/
private void processSaveShpPolygon0(DataSetStream[] dataSetStreamArray)
{
	String saveShpPolygon = tiffElevToSection5Dialog.getSaveShpPolygon();
	// An empty setting means no polygon output, and nothing is reported.
	if (saveShpPolygon == null || saveShpPolygon.length() == 0)
	{
		return;
	}

	File folderShpPointWrite1 = new File(saveShpPolygon);
	if (!folderShpPointWrite1.exists())
	{
		landReport.report(Reportable.WARNING, folderShpPointWrite1.getAbsolutePath() + "　ポリゴンのシェープファイル保存のフォルがありませ");
		return;
	}

	// One polygon shapefile is written for each stream, named by its save name.
	for (int ii = 0; ii < dataSetStreamArray.length; ii++)
	{
		processSaveShpPolygon1(dataSetStreamArray[ii], folderShpPointWrite1);
	}
}


/**
* 保存shpポリゴンファイル
* @param dataSetStreamA dataSetStreamA
* @param folderShpPolygonWrite2 folderShpPolygonWrite2
*/
@SuppressWarnings("nls")
private void processSaveShpPolygon1(DataSetStream dataSetStreamA, File folderShpPolygonWrite2)
{
	// 測量開始
	super.measureInitialize();

	landReport.report(Reportable.REPORT, "比高5mの範囲のポリゴン作成開始...");
	appMediator.showReportLastRow();

	// No alert target is given; the result is null when the stream has fewer than two crosses or
	// when any merge step fails.
	PolygonOutside[] polygonOutside = dataSetStreamA.createPolygonOutside(null);
	landReport.report(Reportable.REPORT, "比高5mの範囲のポリゴン作成終了");
	appMediator.showReportLastRow();

	if (polygonOutside == null)
	{
		return;
	}

	String label = dataSetStreamA.getFileNameForSave();

	// 比高5m範囲2

	File fileWriteShpWrite = new File(folderShpPolygonWrite2, label + ".shp");

	// フィールドの配列
	final int removeR9CommandNumb = 1;
	// A single numeric ID field of width 9; the decimals stay 0, the arrays' default value.
	final String attributeNameArray[] = new String[removeR9CommandNumb];
	final char attributeWriteTypeArray[] = new char[removeR9CommandNumb];
	final int attributeLengthArray[] = new int[removeR9CommandNumb];
	final int attributeDecimalArray[] = new int[removeR9CommandNumb];
	final int attributePolygonIndexArray[] = new int[removeR9CommandNumb];
	final int attributePolygonPartIndexArray[] = new int[removeR9CommandNumb];

	attributeNameArray[0] = FIELD_NAME_0_ID;
	attributeWriteTypeArray[0] = 'N';
	attributeLengthArray[0] = 9;

	// データのスタブを作って、編集可能にする
	final int shpTypeA = 15;
	// Type 15 is PolygonZ in the shapefile format; the stub is made editable before records are
	// added.
	SHPData shpDataP = new SHPData(shpTypeA, fileWriteShpWrite.getName(), fileWriteShpWrite.getAbsolutePath(), attributeNameArray, attributeWriteTypeArray, attributeLengthArray, attributeDecimalArray, attributePolygonIndexArray, attributePolygonPartIndexArray, landReport);
	shpDataP.setEditable();
	for (int ii = 0; ii < polygonOutside.length; ii++)
	{
		// Polygons get IDs 1 to n in the order createPolygonOutside returned them.
		SHPRecord shpRecord1 = shpDataP.createNewRecord(); // ここでレコード保持数の増加
		shpRecord1.setAttributeInt(FIELD_NAME_0_ID, ii + 1);
		SHPRecordUtil.addPolygonOutside(shpRecord1, polygonOutside[ii]);
		shpDataP.addRecord(shpRecord1);
	}

	// Nothing is written when no record is alive, so an empty polygon set leaves no file.
	int recordCountAlive = shpDataP.getRecordCountAlive();
	if (recordCountAlive > 0)
	{
		// The trial flag is true unless the license check passed; all three writers with a trial
		// flag use this same rule.
		boolean trialFlag = true;
		if (hasLicense)
		{
			trialFlag = false;
		}
		boolean writeShpFile = SHPWriteUtil.writeShpFile(shpDataP, fileWriteShpWrite, landReport, "レコード数=" + recordCountAlive, trialFlag);
		if (writeShpFile)
		{
			int coordSystemNumber = tiffElevToSection5Dialog.getCoordSystemNumber();
			// The .prj file is written only after the shapefile was saved, using the dialog's
			// coordinate system number.
			PRJWriter.writePrjFile(shpDataP.getFullName(), coordSystemNumber, landReport);
		}
	}
}

	/**
	 * Field names shared by both shapefile writers; ID is numeric in the polygon file and text in
	 * the point file.
	 */
	private static final String FIELD_NAME_0_ID = "ID";
	private static final String FIELD_NAME_1_DISTACE = "DISTANCE";
	private static final String FIELD_NAME_2_WIDTH = "WIDTH";
	private static final String FIELD_NAME_3_X = "X";
	private static final String FIELD_NAME_4_Y = "Y";
	private static final String FIELD_NAME_5_Z = "Z";

	/**
	 * Used both for rounding the cut heights and for formatting numbers in labels, SIM text and
	 * numeric fields.
	 */
	private static final int DECIMAL_PLACE_3 = 3;


/**
* 保存shpポイント
* @param dataSetStreamArray dataSetStreamArray
*/
private void processSaveShpPoint0(DataSetStream[] dataSetStreamArray)
{
	String saveShpPoint = tiffElevToSection5Dialog.getSaveShpPoint();
	// An empty setting means no point output.
	if (saveShpPoint == null || saveShpPoint.length() == 0)
	{
		return;
	}

	File folderShpPointWrite1 = new File(saveShpPoint);
	if (!folderShpPointWrite1.exists())
	{
		landReport.report(Reportable.WARNING, folderShpPointWrite1.getAbsolutePath() + "　比高5m地点2のポイントのシェープファイル保存のフォルがありませ");
		return;
	}

	// One point shapefile is written for each stream.
	for (int ii = 0; ii < dataSetStreamArray.length; ii++)
	{
		processSaveShpPoint1(dataSetStreamArray[ii], folderShpPointWrite1);
	}
}


/**
* シェープファイルを作成する
* @param dataSetStreamA dataSetStreamA
* @param folderShpPointWrite2 folderShpPointWrite2
*/
@SuppressWarnings("nls")
private void processSaveShpPoint1(DataSetStream dataSetStreamA, File folderShpPointWrite2)
{
	// 座標のないデータは除外する
	DataSetCross[] dataSetCross = dataSetStreamA.getDataSetCross();
	// getDataSetCross gives null for fewer than two crosses, so a stream with one station writes
	// no point file.
	if (dataSetCross == null || dataSetCross.length <= 0)
	{
		return;
	}
	// The file is only created when at least one cross has a left or right cut point.
	boolean found = false;
	for (int ii = 0; ii < dataSetCross.length; ii++)
	{
		Point3d point3dL = dataSetCross[ii].getPoint3dNextL();
		if (point3dL != null)
		{
			found = true;
			break;
		}
		Point3d point3dR = dataSetCross[ii].getPoint3dNextR();
		if (point3dR != null)
		{
			found = true;
			break;
		}
	}
	if (!found)
	{
		return;
	}

	String label = dataSetStreamA.getFileNameForSave();

	// 比高5m地点2

	File fileWriteShpWrite = new File(folderShpPointWrite2, label + ".shp");

	// フィールドの配列
	final int removeR9CommandNumb = 6;
	final String attributeNameArray[] = new String[removeR9CommandNumb];
	final char attributeWriteTypeArray[] = new char[removeR9CommandNumb];
	final int attributeLengthArray[] = new int[removeR9CommandNumb];
	final int attributeDecimalArray[] = new int[removeR9CommandNumb];
	final int attributePolygonIndexArray[] = new int[removeR9CommandNumb];
	final int attributePolygonPartIndexArray[] = new int[removeR9CommandNumb];

	// ii walks the six field slots in order: ID is text of length 254, and the other five are
	// numeric with width 13 and 3 decimals.
	int ii = 0;

	attributeNameArray[ii] = FIELD_NAME_0_ID;
	attributeWriteTypeArray[ii] = 'C';
	attributeLengthArray[ii] = 254;
	ii++;

	attributeNameArray[ii] = FIELD_NAME_1_DISTACE;
	attributeWriteTypeArray[ii] = 'N';
	attributeLengthArray[ii] = 13;
	attributeDecimalArray[ii] = DECIMAL_PLACE_3;
	ii++;

	attributeNameArray[ii] = FIELD_NAME_2_WIDTH;
	attributeWriteTypeArray[ii] = 'N';
	attributeLengthArray[ii] = 13;
	attributeDecimalArray[ii] = DECIMAL_PLACE_3;
	ii++;

	attributeNameArray[ii] = FIELD_NAME_3_X;
	attributeWriteTypeArray[ii] = 'N';
	attributeLengthArray[ii] = 13;
	attributeDecimalArray[ii] = DECIMAL_PLACE_3;
	ii++;

	attributeNameArray[ii] = FIELD_NAME_4_Y;
	attributeWriteTypeArray[ii] = 'N';
	attributeLengthArray[ii] = 13;
	attributeDecimalArray[ii] = DECIMAL_PLACE_3;
	ii++;

	attributeNameArray[ii] = FIELD_NAME_5_Z;
	attributeWriteTypeArray[ii] = 'N';
	attributeLengthArray[ii] = 13;
	attributeDecimalArray[ii] = DECIMAL_PLACE_3;
	ii++;

	// データのスタブを作って、編集可能にする
	final int shpTypeA = 11;
	// Type 11 is PointZ in the shapefile format.
	SHPData shpDataP = new SHPData(shpTypeA, fileWriteShpWrite.getName(), fileWriteShpWrite.getAbsolutePath(), attributeNameArray, attributeWriteTypeArray, attributeLengthArray, attributeDecimalArray, attributePolygonIndexArray, attributePolygonPartIndexArray, landReport);
	shpDataP.setEditable();

	for (int jj = 0; jj < dataSetCross.length; jj++)
	{
		Point3d point3dL = dataSetCross[jj].getPoint3dNextL();

		Point3d point3dR = dataSetCross[jj].getPoint3dNextR();

		double distance2D = dataSetCross[jj].getDistance2D();

		// One record per side that has a cut point, so 10 crosses with both sides cut give 20
		// records; WIDTH carries the signed width set in process09.
		if (point3dL != null)
		{
			double width = dataSetCross[jj].getWidthL();
			SHPRecord shpRecord1 = shpDataP.createNewRecord(); // ここでレコード保持数の増加
			shpRecord1.setAttributeString(FIELD_NAME_0_ID, label);
			shpRecord1.setAttributeDouble(FIELD_NAME_1_DISTACE, distance2D);
			shpRecord1.setAttributeDouble(FIELD_NAME_2_WIDTH, width);
			shpRecord1.setAttributeDouble(FIELD_NAME_3_X, point3dL.x);
			shpRecord1.setAttributeDouble(FIELD_NAME_4_Y, point3dL.y);
			shpRecord1.setAttributeDouble(FIELD_NAME_5_Z, point3dL.z);
			SHPRecordUtil.addPoint3d(shpRecord1, point3dL);
			shpDataP.addRecord(shpRecord1);
		}
		if (point3dR != null)
		{
			double width = dataSetCross[jj].getWidthR();
			SHPRecord shpRecord1 = shpDataP.createNewRecord(); // ここでレコード保持数の増加
			shpRecord1.setAttributeString(FIELD_NAME_0_ID, label);
			shpRecord1.setAttributeDouble(FIELD_NAME_1_DISTACE, distance2D);
			shpRecord1.setAttributeDouble(FIELD_NAME_2_WIDTH, width);
			shpRecord1.setAttributeDouble(FIELD_NAME_3_X, point3dR.x);
			shpRecord1.setAttributeDouble(FIELD_NAME_4_Y, point3dR.y);
			shpRecord1.setAttributeDouble(FIELD_NAME_5_Z, point3dR.z);
			SHPRecordUtil.addPoint3d(shpRecord1, point3dR);
			shpDataP.addRecord(shpRecord1);
		}
	}

	// As with polygons, nothing is written when there are no records.
	int recordCountAlive = shpDataP.getRecordCountAlive();
	if (recordCountAlive > 0)
	{
		boolean trialFlag = true;
		if (hasLicense)
		{
			trialFlag = false;
		}
		boolean writeShpFile = SHPWriteUtil.writeShpFile(shpDataP, fileWriteShpWrite, landReport, "レコード数=" + recordCountAlive, trialFlag);
		if (writeShpFile)
		{
			int coordSystemNumber = tiffElevToSection5Dialog.getCoordSystemNumber();
			PRJWriter.writePrjFile(shpDataP.getFullName(), coordSystemNumber, landReport);
		}
	}
}


/**
* 保存dxf
* @param dataSetStreamArray dataSetStreamAArray1
*/
@SuppressWarnings("nls")
private void processSaveDxf3D0(DataSetStream[] dataSetStreamArray)
{
	String saveDxf3D = tiffElevToSection5Dialog.getSaveDxf3D();
	// An empty setting means no DXF output.
	if (saveDxf3D == null || saveDxf3D.length() == 0)
	{
		return;
	}

	File folderDxfWriteFolder = new File(saveDxf3D);
	if (!folderDxfWriteFolder.exists())
	{
		landReport.report(Reportable.WARNING, "DXF(3D)保存のフォルダ「" + folderDxfWriteFolder.getAbsolutePath() + "」がありませ");
		return;
	}

	// One DXF file is written for each stream.
	for (int ii = 0; ii < dataSetStreamArray.length; ii++)
	{
		processSaveDxf3D1(dataSetStreamArray[ii], folderDxfWriteFolder);
	}
}


/**
* 保存dxfファイル
* @param dataSetStreamA dataSetStreamA
* @param folderDxfWriteFolder folderDxfWriteFolder
*/
@SuppressWarnings("nls")
private void processSaveDxf3D1(DataSetStream dataSetStreamA, File folderDxfWriteFolder)
{
	String label = dataSetStreamA.getFileNameForSave();
	File fileDxfWriteFolder = new File(folderDxfWriteFolder, label + ".dxf");

	// The longitudinal line is a clone returned by the stream.
	Polyline3d polyline2dLone = dataSetStreamA.getPolyline3dLongitudinal();

	DXFData dxfData = new DXFData(null, fileDxfWriteFolder.getName(), fileDxfWriteFolder.getAbsolutePath());
	final int layerNo0 = 0;
	// Two layers are defined: the longitudinal line goes on layer "0" and every cross-section side
	// on layer "1".
	dxfData.addLayer("0", 7, layerNo0);
	dxfData.addLayer("1", 5, 0);

	int numberOfPolyline = 0;

	{
		// 縦の線
		final String layerName0 = "0";
		dxfData.addPolyline(polyline2dLone, layerName0);

		numberOfPolyline++;
	}

	DataSetCross[] dataSetCross = dataSetStreamA.getDataSetCross();
	// With fewer than two crosses only the longitudinal line is written; otherwise the count is 1
	// + 2 × crosses, so 6 crosses give 13 polylines.
	if (dataSetCross != null)
	{
		for (int ii = 0; ii < dataSetCross.length; ii++)
		{
			// 左
			final String layerName1 = "1";
			dxfData.addPolyline(dataSetCross[ii].polyline3dL, layerName1);
			numberOfPolyline++;

			// 右
			dxfData.addPolyline(dataSetCross[ii].polyline3dR, layerName1);
			numberOfPolyline++;
		}
	}

	// The data bounds are refreshed after all polylines are added and before writing.
	dxfData.updateDataRect();

	// A failed write is logged only; nothing is added to the report.
	boolean boolPt = dxfData.writeToFile(dxfData.getFullName(), null, false, landReport);
	if (boolPt)
	{
		landReport.reportSave(fileDxfWriteFolder, "ポリライン数=" + Fmt.insertComma(numberOfPolyline));
	}
	else
	{
		ErrorLog.println("TIFFElevToSection5Action::processSaveDxf3D1 cannot save " + fileDxfWriteFolder.getAbsolutePath());
	}
}


/**
* 保存sim
* @param dataSetStreamArray dataSetStreamArray
*/
@SuppressWarnings("nls")
private void processSaveSimPoint0(DataSetStream[] dataSetStreamArray)
{
	String saveSimPoint = tiffElevToSection5Dialog.getSaveSimPoint();
	// An empty setting means no SIM output.
	if (saveSimPoint == null || saveSimPoint.length() == 0)
	{
		return;
	}

	File folderSimPointWrite = new File(saveSimPoint);
	if (!folderSimPointWrite.exists())
	{
		landReport.report(Reportable.WARNING, "SIM保存のフォルダ「" + folderSimPointWrite.getAbsolutePath() + "」がありませ");
		return;
	}

	for (int ii = 0; ii < dataSetStreamArray.length; ii++)
	{
		processSaveSimPoint1(dataSetStreamArray[ii], folderSimPointWrite);
	}
}


/**<pre>
* 保存simファイル
*
* 横断の左右の端点を保存する
*</pre>
* @param dataSetStreamA dataSetStreamA
* @param folderSimPointWrite folderSimPointWrite
*/
@SuppressWarnings("nls")
private void processSaveSimPoint1(DataSetStream dataSetStreamA, File folderSimPointWrite)
{
	String label = dataSetStreamA.getFileNameForSave();
	File fileSimWriteFolder = new File(folderSimPointWrite, label + ".sim");

	DataSetCross[] dataSetCross = dataSetStreamA.getDataSetCross();
	// Fewer than two crosses leave no SIM file for this stream.
	if (dataSetCross == null)
	{
		return;
	}

	// 保存用の点群
	SIMData simbas = new SIMData(fileSimWriteFolder.getName(), fileSimWriteFolder.getAbsolutePath());

	int pointNumb = 0;
	int numbPointCheck = 0;
	for (int ii = 0; ii < dataSetCross.length; ii++)
	{
		// Each side's last vertex is the cut point when the side reached the target height, and
		// otherwise the far end of the full-width section.
		Point3d point3d0 = dataSetCross[ii].polyline3dL.getLastPoint();
		Point3d point3d1 = dataSetCross[ii].polyline3dR.getLastPoint();

		if (point3d0 != null)
		{
			// Point numbers run across both sides in order, while the names use the cross index; 3
			// crosses with both sides give numbers 1 to 6 named L_1, R_1, L_2 and so on.
			pointNumb++;
			String pointName = "L_" + (ii + 1);
			String x2dStr = Fmt.fmt(point3d0.x, DECIMAL_PLACE_3);
			String y2dStr = Fmt.fmt(point3d0.y, DECIMAL_PLACE_3);
			String z2dStr = Fmt.fmt(point3d0.z, DECIMAL_PLACE_3);
			SIMPoint Ap3Lower0
				= new SIMPoint(pointNumb, pointName, x2dStr, y2dStr, z2dStr, point3d0.x, point3d0.y, point3d0.z, simbas, 0);
			simbas.addPoint(Ap3Lower0);

			numbPointCheck++;
		}
		if (point3d1 != null)
		{
			pointNumb++;
			String pointName = "R_" + (ii + 1);
			String x2dStr = Fmt.fmt(point3d1.x, DECIMAL_PLACE_3);
			String y2dStr = Fmt.fmt(point3d1.y, DECIMAL_PLACE_3);
			String z2dStr = Fmt.fmt(point3d1.z, DECIMAL_PLACE_3);
			SIMPoint Ap3Lower0
				= new SIMPoint(pointNumb, pointName, x2dStr, y2dStr, z2dStr, point3d1.x, point3d1.y, point3d1.z, simbas, 0);
			simbas.addPoint(Ap3Lower0);

			numbPointCheck++;
		}
	}
	SIMWriter simWriter = new SIMWriter();
	// Same license rule as the shapefile writers.
	boolean trialFlag = true;
	if (hasLicense)
	{
		trialFlag = false;
	}
	simWriter.writeSimFile(fileSimWriteFolder.getAbsolutePath(), simbas, landReport, trialFlag);
	// The reported count equals the number of points added.
	landReport.reportSave(fileSimWriteFolder, "A01の数=" + Fmt.insertComma(numbPointCheck));
}


/**
* 保存kml
* @param dataSetStreamArray dataSetStreamA
*/
@SuppressWarnings("nls")
private void processSaveKml0(DataSetStream[] dataSetStreamArray)
{
	// An empty setting means no KML output.
	String saveKml = tiffElevToSection5Dialog.getSaveKml();
	if (saveKml == null || saveKml.length() == 0)
	{
		return;
	}

	File folderKmlFileFolder = new File(saveKml);
	if (!folderKmlFileFolder.exists())
	{
		landReport.report(Reportable.WARNING, "kml保存のフォルダ「" + folderKmlFileFolder.getAbsolutePath() + "」がありませ");
		return;
	}

	for (int ii = 0; ii < dataSetStreamArray.length; ii++)
	{
		processSaveKml1(dataSetStreamArray[ii], folderKmlFileFolder);
	}
}


/**
* 保存kmlファイル
* @param dataSetStreamA dataSetStreamA
* @param folderKmlFileFolder folderKmlFileFolder
*/
private void processSaveKml1(DataSetStream dataSetStreamA, File folderKmlFileFolder)
{
	String label = dataSetStreamA.getFileNameForSave();
	File fileKmlWriteFolder = new File(folderKmlFileFolder, label + ".kml");

	// 線データ
	int dataNumber1M = 10000;
	// The list starts with room for 10000 lines; it holds the longitudinal line first, then a left
	// and right pair for each cross.
	ArrayList listLine = new ArrayList(dataNumber1M);

	// 縦断の線
	Polyline3d polyline3dLanXmlLife = dataSetStreamA.getPolyline3dLongitudinal();

	listLine.add(polyline3dLanXmlLife.clone());

	// 比高5m範囲線
	DataSetCross[] dataSetCross = dataSetStreamA.getDataSetCross();
	if (dataSetCross != null)
	{
		for (int ii = 0; ii < dataSetCross.length; ii++)
		{
			// Clones are added, so the stream's stored sections are not the objects passed on.
			listLine.add(dataSetCross[ii].polyline3dL.clone());
			listLine.add(dataSetCross[ii].polyline3dR.clone());
		}
	}

	Polyline3d[] systemArraycopyAA = Polyline3dUtil.systemArraycopy(listLine);

	// z値を捨てる
	Polyline2d[] polyline2dLineArray = Polyline3dUtil.createPolyline2d(systemArraycopyAA);

	// The lines go out with their Z values dropped, together with the dialog's coordinate system
	// number.
	KMLSaveUtil.saveKmlFile(label, polyline2dLineArray, tiffElevToSection5Dialog.getCoordSystemNumber(), fileKmlWriteFolder, landReport);
}


/////////////////////////////////////////////////////////////////////////


/**
* 断面の範囲内のデータ保持に使う
*/
private class DataSetStream
{
	/** 入力シェープファイルのファイル名 */
	String fileNameOpenShp;
	/** フィールド値 */
	String stringFieldValue;

	/** 縦断の線 */
	Polyline3d polyline3dLongitudinal;

	/**
	* データセットの配列
	* 縦断を基準に並んでいる
	* @see #addPolyline3dCross(Polyline3d, Polyline3d)
	* @see #getDataSetCross()
	*/
	private ArrayList arrayListDataSetCross = new ArrayList(1000);

	/** Z値の設定に使う二次元格子 */
	private RectGridXY rectGridXy;

	/**
	* 簡易構造体の生成
	*/
	DataSetStream(String unitNameA, String stringSectionNo0k, Polyline3d polyline3dLongitudinalA)
	{
		// The stream keeps the source shapefile name, the ID attribute value and the longitudinal
		// profile; its crosses are added later by process09 in station order.
		fileNameOpenShp = unitNameA;
		stringFieldValue = stringSectionNo0k;

		polyline3dLongitudinal = polyline3dLongitudinalA;
	}


	/**
	* Z値の設定に使う二次元格子を設定する
	* @param rectGridXyA rectGridXyA
	*/
	void setRectGridXy(RectGridXY rectGridXyA)
	{
		// Set by process06 after the streams are built; createPolygonOutside uses it to give
		// polygon vertices their Z values.
		rectGridXy = rectGridXyA;
	}


	/**
	* 保存ファイルに使う、ファイル名の取得
	* @return ファイル名
	*/
	String getFileNameForSave()
	{
		// The dialog is read at each call, so names follow its current setting; file mode gives
		// the field value alone, for example "No5".
		boolean fileOrFolderFile = tiffElevToSection5Dialog.isFileOrFolderFile();
		if (fileOrFolderFile) // フィールド値だけ
		{
			return stringFieldValue;
		}

		// ファイル名 + _ + フィールド値
		String bodyString = StringUtil.getBodyName(fileNameOpenShp);

		// Otherwise the name is the shapefile's body name, an underscore and the field value, for
		// example "R1_No5" for body name "R1".
		return bodyString + "_" + stringFieldValue;
	}


	/**
	* 縦断の線の複製を取得する
	* @return 縦断の線
	*/
	Polyline3d getPolyline3dLongitudinal()
	{
		// Callers work on a clone rather than the stored line.
		return (Polyline3d) polyline3dLongitudinal.clone();
	}


	/**
	* 保存部品の横断面を設定する
	* @param polyline32dLeft 左
	* @param polyline3dRight 右
	* @return 追加した横断
	*/
	DataSetCross addPolyline3dCross(Polyline3d polyline32dLeft, Polyline3d polyline3dRight)
	{
		// Crosses are appended in station order, which createPolygonOutside relies on to pair
		// neighbors.
		DataSetCross dataSetCross = new DataSetCross(polyline32dLeft, polyline3dRight);
		arrayListDataSetCross.add(dataSetCross);
		return dataSetCross;
	}


	/**
	* 設定されている横断部品の配列をDataSetCross[]で取得する
	* @return 横断部品の配列 {@link #addPolyline3dCross(Polyline3d, Polyline3d)}
	*/
	DataSetCross[] getDataSetCross()
	{
		if (arrayListDataSetCross.isEmpty())
		{
			return null;
		}
		// Fewer than two crosses give null, the same as an empty list, so every writer treats a
		// single station as no data.
		if (arrayListDataSetCross.size() <= 1)
		{
			return null;
		}

		Object[] array = arrayListDataSetCross.toArray();
		DataSetCross[] dataSetCrosss = new DataSetCross[array.length];
		System.arraycopy(array, 0, dataSetCrosss, 0, array.length);

		return dataSetCrosss;
	}


	/**
	* ポリゴンを作成する
	* @param infoA 画面用
	* @return ポリゴン
	*/
	@SuppressWarnings("nls")
	PolygonOutside[] createPolygonOutside(CheckInfo infoA)
	{
		if (arrayListDataSetCross.isEmpty())
		{
			return null;
		}
		int iSize = arrayListDataSetCross.size();
		if (iSize <= 1)
		{
			return null;
		}

		Object[] array = arrayListDataSetCross.toArray();
		DataSetCross[] dataSetCrosssAll = new DataSetCross[array.length];
		System.arraycopy(array, 0, dataSetCrosssAll, 0, array.length);

		// 多角形に分割する
		ArrayList listPolygon = new ArrayList(iSize * 2);
		// Neighboring crosses ii and jj = ii + 1 form a closed five-point ring: left end ii → left
		// end jj → right end jj → right end ii → back to the start; 4 crosses give 3 rings.
		for (int ii = 0, jj = 1; jj < iSize; ii++, jj++)
		{
			Point3d point3dIiL = dataSetCrosssAll[ii].polyline3dL.getLastPoint();
			Point3d point3dJjL = dataSetCrosssAll[jj].polyline3dL.getLastPoint();

			Point3d point3dJjR = dataSetCrosssAll[jj].polyline3dR.getLastPoint();
			Point3d point3dIiR = dataSetCrosssAll[ii].polyline3dR.getLastPoint();

			Polyline3d polyline3d0 = new Polyline3d(5);
			polyline3d0.add(point3dIiL);
			polyline3d0.add(point3dJjL);
			polyline3d0.add(point3dJjR);
			polyline3d0.add(point3dIiR);
			polyline3d0.add(point3dIiL);

			// 自己交差で分割する
			Polyline3d[] polyline3dKai00 = Polyline3dUtil.divideAtSelfIntersection1(polyline3d0, null);

			for (int kk = 0; kk < polyline3dKai00.length; kk++)
			{
				double area2d = polyline3dKai00[kk].getArea2D();
				// Rings with an absolute 2D area under 1e-10 are dropped as having no area.
				if (Math.abs(area2d) < 1.0000000000000002e-10)
				{
					// 面積のないものは除外する
					Chk.wrt("TIFFElevToSection5Action::DataSetStream::createPolygonOutside ii = " + ii + " kk = " + kk + " + area2D = " + area2d);
					continue;
				}

				// 向きが逆の場合は反転する
				if (area2d < 0)
				{
					polyline3dKai00[kk].reverse();
				}

				listPolygon.add(polyline3dKai00[kk]);
			}
		}

		// null here means no ring was kept.
		Polyline3d[] polyline3d1 = Polyline3dUtil.systemArraycopy(listPolygon);
		if (polyline3d1 == null)
		{
			ErrorLog.println("TIFFElevToSection5Action::DataSetStream::createPolygonOutside polyline3d2 is null");
			return null;
		}

		// The rings are combined into the final outlines; a null result ends polygon creation.
		Polyline3d[] polyline3d2 = Area2Util.getAdd(polyline3d1);
		if (polyline3d2 == null)
		{
			ErrorLog.println("TIFFElevToSection5Action::DataSetStream::createPolygonOutside polyline3d3 is null");
			return null;
		}

		// The shown caller passes null, so these alerts only appear when a CheckInfo is supplied.
		if (infoA != null)
		{
			for (int ii = 0; ii < polyline3d2.length; ii++)
			{
				Polyline3d polyline3dT = (Polyline3d) polyline3d2[ii].clone();
				Point3d point3dT = polyline3dT.getFirstPoint();
				String label0 = (ii + 1) + "/" + (polyline3d2.length) + " 合成したポリゴン";
				infoA.addInfo(ii + 1, label0, polyline3dT, point3dT, polyline3dT);
			}
		}

		PolygonOutside[] polygonOutside = PolygonCheckerUtil.createPolylgonOutside(polyline3d2);
		if (polygonOutside == null)
		{
			ErrorLog.println("TIFFElevToSection5Action::DataSetStream::createPolygonOutside polygonOutside is null");
			return null;
		}

		// Z値の設定
		if (rectGridXy != null)
		{
			// Z values come from the grid attached by setRectGridXy; without it the vertices keep
			// whatever Z createPolylgonOutside gave them.
			PolygonOutsideUtil.setZ(polygonOutside, rectGridXy);
		}

		return polygonOutside;
	}
}


/**
* 横断の左右の線と属性
*/
private class DataSetCross
{
	/** 左側 */
	final Polyline3d polyline3dL;

	/** 右側 */
	final Polyline3d polyline3dR;

	/*
	* 縦断上の追加距離
	*/
	private double distance2D;

	/*
	* 左側の幅
	*/
	private double widthL;

	/*
	* 右側の幅
	*/
	private double widthR;

	/*
	* 比高5m範囲2の左側の最後の頂点
	*/
	private Point3d point3dNextL = null;

	/*
	* 比高5m範囲2の右側の最後の頂点
	*/
	private Point3d point3dNextR = null;

	/**
	* @param polyline32dLeft 片側
	* @param polyline3dRight 片側
	*/
	DataSetCross(Polyline3d polyline32dLeft, Polyline3d polyline3dRight)
	{
		// Both sides start at the station's center point; widths stay 0.0 and cut points stay null
		// until process09 sets them.
		polyline3dL = polyline32dLeft;
		polyline3dR = polyline3dRight;
	}


	/**
	* 追加距離を設定する
	* @param dist0 dist0
	*/
	void setDistance2D(double dist0)
	{
		// The distance along the longitudinal line from its start, as walked after any reverse in
		// process08.
		distance2D = dist0;
	}


	/**
	* 追加距離を取得する
	* @return 距離
	*/
	double getDistance2D()
	{
		return distance2D;
	}


	/**
	* 左側の幅を設定する
	* @param widthLA widthLA
	*/
	void setWidthL(double widthLA)
	{
		// Signed: positive or negative depending on the profile orientation, with the right side
		// always taking the opposite sign.
		widthL = widthLA;
	}


	/**
	* 左側の幅を取得する
	* @return widthL
	*/
	double getWidthL()
	{
		return widthL;
	}


	/**
	* 右側の幅を設定する
	* @param widthRA widthRA
	*/
	void setWidthR(double widthRA)
	{
		widthR = widthRA;
	}


	/**
	* 右側の幅を取得する
	* @return widthR
	*/
	double getWidthR()
	{
		return widthR;
	}


	/**
	* 比高5m範囲2の位置を設定する
	* @param point3dNextLA point3dNextLA
	*/
	void setPoint3dNextL(Point3d point3dNextLA)
	{
		// Stays null when the left side never reaches the target height, and the point shapefile
		// then writes no record for that side.
		point3dNextL = point3dNextLA;
	}


	/**
	* 比高5m範囲2の位置を設定する
	* @param point3dNextRA point3dNextRA
	*/
	void setPoint3dNextR(Point3d point3dNextRA)
	{
		point3dNextR = point3dNextRA;
	}


	/**
	* 比高5m範囲2のポイントを取得する
	* @return 位置
	*/
	Point3d getPoint3dNextL()
	{
		// null means no cut point on the left; the point writer checks this before creating a
		// record.
		return point3dNextL;
	}


	/**
	* 比高5m範囲2のポイントを取得する
	* @return 位置
	*/
	Point3d getPoint3dNextR()
	{
		return point3dNextR;
	}
}

}
