/*
 * Compares line features from shapefiles against road-edge (道路縁) and waterline (水涯線) reference
 * curves read from XML files, and flags each shapefile segment whose midpoint lies farther than a
 * minimum and no farther than a maximum distance from the nearest reference segment.
 * actionPerformed checks the license, shows the settings dialog and starts a worker thread.
 * process0 to process5 then narrow the work step by step: the whole run, each category, each
 * shapefile, each matching polyline, and finally each segment. For each category,
 * createCheckSegmentTileFromXml loads the matching XML files, converts them to plane XY and
 * indexes their alive curves in a tile grid that process5 queries. Results are collected in
 * CheckInfo lists and handed to AppMediator, followed by a report, a redraw and an undo entry when
 * the edit is not empty.
 */
package ixdefen.main.nti;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.jpgis.JPGISAttribute;
import ixdefen.file.jpgis.JPGISCurve;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Segment3p;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.jpgis.JPGISReadAction;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/***********************************************************************

地籍調査から提出されるSHPに対しXMLで基盤地図情報と比較チェック

***********************************************************************/

public class NTICheckFromFgdXmlAction extends MeasurableAction {



/***********************************************************************

定数1

***********************************************************************/

public static final String MENU_NAME = "基盤地図情報XMLとのチェック";

/**
 * Passed to CheckSegmentTile as its per-tile segment limit; the tile index itself is sized at ten
 * times the number of curves.
 */
private static final int SEGMENT_PER_TILE = 30;//タイル当たりの最大セグメント数



/***********************************************************************

変数1

***********************************************************************/

//個別チェック結果累計
private int consecutiveChecked;
private int consecutiveConfirm;

/**
 * Built on the first action and kept afterwards, so later runs only reinitialize it; the worker
 * thread reads the folder, coordinate and distance settings from it after it closes.
 */
private NTICheckFromFgdXmlDialog ntiCheckFromFgdXmlDialog;
private AppMediator appMediator;



/***********************************************************************

コンストラクタ

***********************************************************************/

public NTICheckFromFgdXmlAction(AppMediator appMediator) {
	super(MENU_NAME + "...");
	this.appMediator = appMediator;
}



/***********************************************************************

処理

***********************************************************************/

@Override
public void actionPerformed(ActionEvent arg0) {
	super.measureInitialize();
	boolean partialData = false; //true:全データのうち一部

	// Without a license the user may go on with partial data; declining ends the action before the
	// dialog is shown.
	if (AppOpt.isLicenseOK() == false) {
		if (!appMediator.showConfirmDialog(
			MENU_NAME,
			"ライセンスが設定されていないので、一部のデータのみ対象とします")) {
			return;
		}
		else {
			partialData = true;
		}
	}

	//ダイアログ出力の準備
	LandFrame landFrame = appMediator.getLandFrame();
	// Only the first use sizes and centers the dialog; later uses call initialize alone, so it
	// keeps its placement.
	if (ntiCheckFromFgdXmlDialog == null) {
		ntiCheckFromFgdXmlDialog = new NTICheckFromFgdXmlDialog(MENU_NAME,appMediator);
		ntiCheckFromFgdXmlDialog.initialize();
		ntiCheckFromFgdXmlDialog.pack();
		ntiCheckFromFgdXmlDialog.setLocationToCenter(landFrame);
	}
	else {
		ntiCheckFromFgdXmlDialog.initialize();
	}
	ntiCheckFromFgdXmlDialog.show();

	//ダイアログキャンセルならば処理中止
	if (ntiCheckFromFgdXmlDialog.isOK() == false) {
		// Cancelling returns before the report panel is shown or any thread is started.
		return;
	}

	//レポートを表示
	appMediator.popReportPanel();//レポートパネルを表示
	appMediator.messageToStatusbar(null);

	//解析処理
	spawn(partialData);
}



/***********************************************************************

実行はメインスレッドから分離

***********************************************************************/

private void spawn(boolean partialData) {
	// The check runs on a new thread so the UI thread stays free for the progress monitor and
	// repaints; everything from process0 down calls appMediator from this worker thread.
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			process0(partialData);
		}
	};
	Thread thread = new Thread(runnable);
	thread.start();
}



/***********************************************************************

基盤地図情報XMLとのチェック

***********************************************************************/

private void process0(boolean partialData) {

	//カーソルを変更
	LandFrame landFrame = appMediator.getLandFrame();
	// The current cursor is saved so the finally block can restore it however the run ends.
	Cursor old = landFrame.getCursor();
	landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));//砂時計

	//処理
	try {
		//スレッドでモニタ
		new MonitorMulti(this,MENU_NAME).spawn( appMediator.getLandFrame());
		//処理
		process1(partialData);
	}
	catch (OutOfMemoryError e) {
		// Running out of memory ends the run with a warning and a dialog instead of ending the
		// thread silently; results gathered so far are never handed to the mediator because
		// process1 is cut short.
		e.printStackTrace();
		System.gc();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.WARNING,"メモリ不足のため基盤地図情報XMLとのチェックが実行できませんでした");
		landReport.report(Reportable.SEPARATOR,null);
		appMediator.showWarningDialog("メモリ不足で処理を中断しました");
	}
	finally {
		//カーソルを補足前に戻す
		landFrame.setCursor(old);
		// Setting the flag in finally lets the monitor started above stop whether process1 returns
		// normally or runs out of memory.
		measureProcessDone = true;//モニタスレッド終了
	}
}



/***********************************************************************

処理

***********************************************************************/

private void process1(boolean partialData) {

	Performance performance = new Performance();//計算時間取得
	LandReport landReport = appMediator.getLandReport();

	landReport.report(Reportable.REPORT,"基盤地図情報XMLとのチェック開始...");
	appMediator.messageToStatusbar("基盤地図情報XMLとのチェック開始...");

	// Only checked1 receives entries in the steps below; all three lists are passed to the
	// mediator once the run ends.
	CheckInfo checked1 = new CheckInfo(1000);
	CheckInfo checked2 = new CheckInfo(1000);
	CheckInfo confirm = new CheckInfo(1000);

	//offset修正のGeoState
	Vector3d offset = appMediator.getOffsetVector();
	// The undo edit is built on a GeoStateInfo holding the current offset vector, and it is stored
	// for undo only if it is not empty at the end.
	GeoStateInfo geoState = new GeoStateInfo(offset);
	String title = MENU_NAME;
	GeoStateEdit edit = new GeoStateEdit(geoState,title);

	//基盤地図情報XMLとのチェック
	process2(checked1,checked2,confirm,edit,partialData);

	//キャンセルについてはチェック後
	if (measureCanceled) {
		// Cancellation is reported only after process2 returns, and any entries found before the
		// cancel are still shown.
		landReport.report(Reportable.REPORT,"処理を途中でキャンセルしました");
	}

	//結果表示
	appMediator.setCheckInfoChecked2(checked2);
	appMediator.setCheckInfoChecked1(checked1,MENU_NAME);//チェック
	appMediator.setCheckInfoConfirm(confirm);//確認
	// Opens the checked list if it has entries, otherwise the confirm list if that has entries,
	// otherwise no list panel.
	if (checked1.size() > 0) {
		appMediator.popCoordListPanelChecked1();
	}
	else if (confirm.size() > 0) {
		appMediator.popCoordListPanelConfirm();
	}
	appMediator.updateDraw();
	appMediator.draw2D();

	//経過時間と残りメモリ量の表示
	performance.report(landReport);
	landReport.report(Reportable.REPORT,"基盤地図情報XMLとのチェック終了");
	landReport.report(Reportable.SEPARATOR,performance.getMemoryInformation(true));
	appMediator.messageToStatusbar("基盤地図情報XMLとのチェック終了");
	appMediator.showReportLastRow();
	//UNDOストックへ
	if (edit.isEmpty()) {
		//no op
	}
	else {
		edit.end();
		appMediator.addUndoableEdit(edit,false);
	}
}



/***********************************************************************

基盤地図情報XMLとのチェック

***********************************************************************/

private void process2(CheckInfo checked1,CheckInfo checked2,CheckInfo confirm,GeoStateEdit edit,boolean partialData) {

	LandReport landReport = appMediator.getLandReport();
	// A missing XML folder produces one warning and skips both categories.
	File xmlFolder = new File(ntiCheckFromFgdXmlDialog.getInputFolderXml());
	if (xmlFolder.exists() == false) {
		landReport.report(Reportable.WARNING, "xmlのフォルダ「" + xmlFolder.getAbsolutePath() + "」がありません");
		return;
	}

	//道路縁
	int[] constFlCode = new int[]{4101,4121,4501,4711,4741,7101};
	// Each category has its own set of 図式コード values; only shapefile polylines whose code is in the
	// set are compared with that category's XML curves.
	landReport.report(Reportable.REPORT,"道路縁…");
	// measureString0 is the progress label; createJpgisData replaces it with each XML path while
	// loading.
	measureString0 = "道路縁";
	CheckSegmentTile checkSegment = createCheckSegmentTileFromXml("道路縁",xmlFolder);
	// A null result means there was no usable XML for this category, which has already been
	// reported, so the category is skipped.
	if (checkSegment != null) {
		process3("道路縁",constFlCode,checkSegment,checked1,checked2,confirm,edit,partialData);
	}

	//水涯線
	constFlCode = new int[]{3101,3103,3211};
	landReport.report(Reportable.REPORT,"水涯線…");
	measureString0 = "水涯線";
	checkSegment = createCheckSegmentTileFromXml("水涯線",xmlFolder);
	if (checkSegment != null) {
		process3("水涯線",constFlCode,checkSegment,checked1,checked2,confirm,edit,partialData);
	}
}



/***********************************************************************

基盤地図情報XMLとのチェック

***********************************************************************/

private void process3(String check,int[] constFlCode,CheckSegmentTile checkSegment,CheckInfo checked1,CheckInfo checked2,CheckInfo confirm,GeoStateEdit edit,boolean partialData) {

	LandReport landReport = appMediator.getLandReport();
	// The running entry number restarts at zero for each category, so road-edge and waterline
	// entries in checked1 reuse the same numbers.
	this.consecutiveChecked = 0;
	int countFl = 0;
	// The target is either the shapefiles already open in the application or every shapefile
	// listed in the chosen folder.
	if (ntiCheckFromFgdXmlDialog.isTargetFileOpen()) {
		//処理対象がオープン済みshpファイル
		SHPData shpDataArray[] = appMediator.getShpDataArray();
		if (shpDataArray != null) {
			measureString1 = check + "についてチェック";
			// The progress total is the file count, and the current index is set before each file
			// is processed.
			measureCountAll = shpDataArray.length;
			for (int ii=0;ii<shpDataArray.length;++ii) {
				measureCountCurrent = ii;
				countFl += process4(check,constFlCode,shpDataArray[ii],checkSegment,checked1,checked2,confirm);
			}
		}
	}
	else {
		//処理対象がフォルダのshpファイル
		String strFile = ntiCheckFromFgdXmlDialog.getInputFolderShp();
		File folder = new File(strFile);
		if (folder.exists() == false) {
		}
		else {
			File[] file = SHPUtil.listupShpFiles(folder,landReport);
			if (file != null) {
				measureString1 = check + "についてチェック";
				measureCountAll = file.length;
				for (int ii=0;ii<file.length;++ii) {
					measureCountCurrent = ii;
					// Each file is read here; a null result adds nothing, because process4 returns
					// 0 for it.
					SHPData shpData = SHPReadAction.readShpFile(file[ii],false,appMediator);
					countFl += process4(check,constFlCode,shpData,checkSegment,checked1,checked2,confirm);
				}
			}
		}
	}
	// The count is of polylines whose code and date matched, not of segments that were flagged.
	landReport.report(Reportable.REPORT,check + " チェックした地物の数=" + countFl);
}



/***********************************************************************

基盤地図情報XMLとのチェック

***********************************************************************/

private int process4(String check,int[] constFlCode,SHPData shpData,CheckSegmentTile checkSegment,CheckInfo checked1,CheckInfo checked2,CheckInfo confirm) {

	LandReport landReport = appMediator.getLandReport();
	// Returns 0 for null data, for data that is not polyline, when the 図式コード or 日付 field is
	// missing, or when there are no polylines.
	if (shpData == null) {
		//no op
		return 0;
	}
	if (shpData.isPoly() == false) {
		return 0;
	}
	if (shpData.getDbfData().hasFieldName("図式コード") == false) {
		return 0;
	}
	if (shpData.getDbfData().hasFieldName("日付") == false) {
		return 0;
	}

	SHPPolyline[] polyline = shpData.getPolylineArray();
	if (polyline == null) {
		return 0;
	}

	String shpFileName = shpData.getFileName();
	ArrayList checkLine = new ArrayList(100);//Polyline3d
	ArrayList edgePts = new ArrayList(100);//EdgePoint

	//チェックパラメータ
	ntiCheckFromFgdXmlDialog.isCoordinateXY();
	boolean isBL = ntiCheckFromFgdXmlDialog.isCoordinateBL();
	int coordNum = ntiCheckFromFgdXmlDialog.getCoordNumber();
	// Dialog distances are in millimetres and are divided by 1000 to get coordinate units; for
	// example, 50 mm becomes 0.05.
	double minDistance = ntiCheckFromFgdXmlDialog.getDistanceMinMm() / 1000.;
	double maxDistance = ntiCheckFromFgdXmlDialog.getDistanceMaxMm() / 1000.;
	String inputDate = ntiCheckFromFgdXmlDialog.getDistanceDate();
	// An empty date string is treated the same as no date filter.
	if (inputDate != null) {
		if (inputDate.length() == 0) {
			inputDate = null;
		}
	}

	//側線に対しチェック
	int count = 0;
	// A polyline is checked when its 図式コード is in constFlCode and, if a date filter is set, its 日付
	// exactly equals that date; a missing 日付 excludes it.
	for (int ii=0;ii<polyline.length;++ii) {
		int flCode = polyline[ii].getAttributeInt("図式コード");
		boolean exist = false;
		for (int kk=0;kk<constFlCode.length;++kk) {
			if (constFlCode[kk] == flCode) {
				exist = true;
				break;
			}
		}
		if (exist) {
			//SHPでの日付指定のチェック
			if (inputDate != null) {
				String date = polyline[ii].getAttributeString("日付");
				if (date != null) {
					if (date.compareTo(inputDate) != 0) {
						exist = false;
					}
				}
				else {
					exist = false;
				}
			}
		}
		if (exist) {
			Polyline3d polyline3d = polyline[ii].createPolyline3d();

			//座標変換
			if (isBL) {
				// Only BL input is converted, into plane system coordNum; any other input is used
				// as XY unchanged.
				polyline3d.transformToXY(coordNum,landReport);
			}

			//セグメントごとに分解
			int coordSize = polyline3d.size();
			double[] x = polyline3d.getX();
			double[] y = polyline3d.getY();
			double[] z = polyline3d.getZ();
			// init trails jj by one, so points (0,1), (1,2) and so on form the segments; n points
			// give n-1 segments, and a polyline with fewer than two points gives none but is still
			// counted.
			int init = 0;
			for (int jj=1;jj<coordSize;++jj) {
				process5(flCode,x[init],y[init],z[init],x[jj],y[jj],z[jj],polyline3d,minDistance,maxDistance,checkSegment,shpFileName,polyline[ii],checked1,checked2,confirm,checkLine,edgePts);
				++init;
			}
			++count;
		}
	}
	return count;
}



/***********************************************************************

基盤地図情報XMLとのチェック

***********************************************************************/

private void process5(int flCode,double x1,double y1,double z1,double x2,double y2,double z2,Polyline3d source,double minThreshold,double maxThreshold,CheckSegmentTile checkSegment,String shpFileName,SHPPolyline sub,CheckInfo checked1,CheckInfo checked2,CheckInfo confirm,ArrayList checkLine,ArrayList edgePts) {
	//チェック
	double cx = (x1 + x2) / 2.;
	// Only the segment midpoint is measured, not the whole segment.
	double cy = (y1 + y2) / 2.;
	double cz = (z1 + z2) / 2.;
	Point3d nearest = new Point3d();
	// The search window is a square with half-width maxThreshold centred on the midpoint, and
	// nearest receives the point used for the distance below.
	Segment3p segment = checkSegment.pickNearest(cx - maxThreshold,cy - maxThreshold,cx + maxThreshold,cy + maxThreshold,nearest);
	if (segment == null) {
		//ひとつも存在しなかった
		return;
	}
	double dx = nearest.x - cx;
	double dy = nearest.y - cy;
	// The distance is planar, so z is ignored.
	double d2 = dx * dx + dy * dy;
	// A square window can return a point in one of its corners that is beyond maxThreshold; for
	// example, with a max of 0.1 and an offset of (0.08,0.08), d2=0.0128 is greater than 0.01, so
	// the point is rejected.
	if (d2 > maxThreshold * maxThreshold) {
		//maxThresholdより離れていれば対象外
		return;
	}
	// Only min < d ≤ max is flagged; with a min of 0.02 and a max of 0.1, d=0.05 is flagged while
	// d=0.02 is skipped.
	if (d2 <= minThreshold * minThreshold) {
		//minThreshold以内なら対象外
		return;
	}

	// The source is the 種別 text attached in createCheckSegmentTileFromXml, which may be null.
	String addMsg = (String)segment.getSource();
	double dist = Math.sqrt(d2);
	Chk.wrt("NTICheckFromFgdXmlAction::process5 findl " + Math.sqrt(d2));

	//SHP側のセグメント
	Polyline3d bbox = new Polyline3d(2);
	// The shapefile segment and the nearest XML segment are each stored as a two-point polyline,
	// giving the geometry for the list entry.
	bbox.add(x1,y1,z1);
	bbox.add(x2,y2,z2);

	//XML側の最近傍セグメント
	Polyline3d bboxRecord = new Polyline3d(2);
	bboxRecord.add(segment.getInit().x,segment.getInit().y,segment.getInit().z);
	bboxRecord.add(segment.getTerm().x,segment.getTerm().y,segment.getTerm().z);

	Point3d centerRecord = new Point3d(cx,cy,cz);

	//結果
	++consecutiveChecked;

	// Offsets are turned into absolute millimetres, so the east-west and north-south parts show
	// size only; for example, dx=-0.03 is shown as 30.00 mm.
	double dx2 = Math.abs(dx * 1000.);
	double dy2 = Math.abs(dy * 1000.);
	// The message holds the file name and code, the +大分類, +分類 and +名称 values only where those
	// fields exist, and the distances; the XML type is added only when it is non-empty.
	checked1.addInfo(consecutiveChecked,"XMLからのずれ " + shpFileName + "図式コード=" + flCode + "" + (sub.hasFieldName("+大分類") ? " +大分類=" + sub.getAttributeString("+大分類") : "") + (sub.hasFieldName("+分類") ? " +分類=" + sub.getAttributeString("+分類") : "") + (sub.hasFieldName("+名称") ? " +名称=" + sub.getAttributeString("+名称") : "") + " 距離=" + Fmt.fmt(dist * 1000., 2) + "mm(東西=" + Fmt.fmt(dx2,2) + "mm,南北=" + Fmt.fmt(dy2,2) + "mm)" + ((addMsg != null) && (addMsg.length() > 0) ? " XMLの種別=" + addMsg : ""),bbox,centerRecord,bboxRecord);
}



/***********************************************************************

基盤地図情報XMLとのチェック

***********************************************************************/

private CheckSegmentTile createCheckSegmentTileFromXml(String check,File xmlFolder) {
	LandReport landReport = appMediator.getLandReport();
	// listFiles returns null when the path is not a readable directory; that case and an empty
	// folder give the same warning.
	File[] file = xmlFolder.listFiles();
	if (file == null) {
		landReport.report(Reportable.WARNING, "xmlのフォルダ「" + xmlFolder.getAbsolutePath() + "」にはファイルあ" +
											"りません");
		return null;
	}
	if (file.length == 0) {
		landReport.report(Reportable.WARNING, "xmlのフォルダ「" + xmlFolder.getAbsolutePath() + "」にはファイルあ" +
											"りません");
		return null;
	}

	//フォルダ中の対象jpxmlを収集
	ArrayList jpxml = new ArrayList(1);
	// Collects regular files with an xml extension whose names contain the category name, such as
	// 道路縁.
	for (int ii=0;ii<file.length;++ii) {
		if (file[ii].isFile()) {
			String name = file[ii].getName();
			if (StringUtil.isSameExtension(name,"xml")) {
				if ((name.indexOf(check)) >= 0) {
					jpxml.add(file[ii]);
				}
			}
		}
	}
	if (jpxml.isEmpty()) {
		landReport.report(Reportable.REPORT, "xmlのフォルダ「" + xmlFolder.getAbsolutePath() + "」には「" + check + "」のXMLファイルがありません");
		return null;
	}
	Object[] array = jpxml.toArray();
	File[] xmlFile = new File[array.length];
	System.arraycopy(array,0,xmlFile,0,array.length);

	//xmlファイルをJPGISDataにして
	ArrayList jpgisDataList = new ArrayList(xmlFile.length);
	for (int ii=0;ii<xmlFile.length;++ii) {
		// Files that cannot be read are reported in createJpgisData and left out.
		JPGISData jpgisData = createJpgisData(xmlFile[ii]);
		if (jpgisData != null) {
			jpgisDataList.add(jpgisData);
		}
	}
	if (jpgisDataList.isEmpty()) {
		landReport.report(Reportable.REPORT,"xmlのフォルダ「" + xmlFolder.getAbsolutePath() + "」「" + check + "」には有効なXMLがありません");
		return null;
	}
	Object[] objArray = jpgisDataList.toArray();
	JPGISData[] jpgisData = new JPGISData[objArray.length];
	System.arraycopy(objArray,0,jpgisData,0,objArray.length);

	//xy系に変換
	int coordNumber = ntiCheckFromFgdXmlDialog.getCoordNumber();
	for (int ii=0;ii<jpgisData.length;++ii) {
		// The same coordinate number used for the shapefile BL conversion is used here, so both
		// sides end up in one plane system.
		jpgisData[ii].transformBL2XY(false,coordNumber);
	}

	//bbox + 地物数
	Rect2d bbox = new Rect2d();//XY
	int countFeature = 0;
	for (int ii=0;ii<jpgisData.length;++ii) {
		// The combined bounding box of all files becomes the extent of the tile grid.
		bbox.expand(jpgisData[ii].getBoundingBox());
		countFeature += jpgisData[ii].getFeatureSize();
	}
	if (countFeature == 0) {
		landReport.report(Reportable.REPORT,"xmlのフォルダ「" + xmlFolder.getAbsolutePath() + "」「" + check + "」には有効なXMLがありません");
		return null;
	}

	//生きているcurveを集めて
	JPGISCurve[] jpgisCurve = JPGISData.getCurveArrayAlive(jpgisData);
	if ((jpgisCurve == null) || (jpgisCurve.length == 0)) {
		landReport.report(Reportable.REPORT,"xmlのフォルダ「" + xmlFolder.getAbsolutePath() + "」「" + check + "」には有効なcurveがありません");
		return null;
	}

	//TILEを作成
	Chk.wrt("NTICheckFromFgdXmlAction::createCheckSegmentTileFromXml jpgisCurve.length=" + jpgisCurve.length);
	CheckSegmentTile checkSegment = new CheckSegmentTile(bbox,jpgisCurve.length * 10,SEGMENT_PER_TILE);
	for (int ii=0;ii<jpgisCurve.length;++ii) {
		String msg = null;
		JPGISFeature jpgisFeature = jpgisCurve[ii].getJpgisFeature();
		if (jpgisFeature != null) {
			// The 種別 attribute text tags each curve's segments and appears as the XML type in the
			// messages.
			JPGISAttribute attribute = jpgisFeature.getAttributeByLocalName("種別");
			if (attribute != null) {
				msg = attribute.getTextString();
			}
		}
		Polyline3d polyline3d = jpgisCurve[ii].createPolyline3d();
		checkSegment.addPolyline(polyline3d,msg);
	}
	return checkSegment;
}



/***********************************************************************

JP-GIS-XMLデータファイルをロード

***********************************************************************/

private JPGISData createJpgisData(File jpgisFile) {
	LandReport landReport = appMediator.getLandReport();
	String[] xmlAlias = null;
	// The progress label shows which XML file is being loaded.
	measureString0 = jpgisFile.getAbsolutePath();
	JPGISData jpgisData = JPGISReadAction.process4(jpgisFile,null,null,false,0,xmlAlias,true,false,false,appMediator);
	// A file that cannot be read is reported and returned as null, and the caller skips it.
	if (jpgisData == null) {
		landReport.report(Reportable.REPORT,jpgisFile + "がリードできません");
	}
	return jpgisData;
}



}
