/*
 * Converts scattered point files (CSV, whitespace text or SIM records) into LEM grid files, one
 * per level-2500 map sheet. actionPerformed checks the dialog's input and output folders and
 * filters files by extension, then spawn runs process00 on a separate thread. process02 picks one
 * of three modes: sheets derived from the extent of all the data (process10), sheets named by file
 * name and gridded from a TIN (process20), or sheets named by file name and gridded from the
 * nearest point (process30). The inherited measure fields carry progress and cancellation between
 * the worker thread and the monitor window.
 */
package ixdefen.main.lem;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.RectChecker;
import ixdefen.file.lem.LEMSaveUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Monitor;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/*******************************************************************************
*	<PRE>
*
*	クラス LEMConvertFromCsvRandomAction
*
*	</PRE>
*******************************************************************************/
public class LEMConvertFromCsvRandomAction extends MeasurableAction {
	/**
	* シリアルバージョンＩＤ
	*/
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the action label, the dialog title and the prefix of every report and status
	 * message.
	 */
	private static final String MENU_NAME = "CSVをLEMへ変換(ランダム)";
	/**
	 * Created on first use in actionPerformed and reused afterwards; the worker methods read the
	 * chosen options from it, so it must not be re-shown while a conversion runs.
	 */
	private LEMConvertFromCsvRandomDialog lemConvertFromCsvRandomDialog=null;
	/**
	* 変換対象図郭の地図情報レベル
	*/
	private static final int MAP_LEVEL_2500=2500;
	/**
	* 図郭を広げる割合
	*/
	private static final double EXPAND_RATIO=10.;
	/**
	* TINのタイル当たりの三角形の数
	*/
	private static final int TRIANGLE_PER_TILE = 30;
	/**
	 * Elevations must be strictly greater than this to be used, so a value of -999 itself counts
	 * as undefined.
	 */
	private static final double UNDEF_ELEVATION =-999.;
	/**
	* タイル当たりの矩形の数
	*/
	private static final int RECTANGLE_PER_TILE=1;

	/**
	 * Supplies the frame, report, status bar and dialogs that every step of the conversion writes
	 * to.
	 */
	private AppMediator appMediator;
	private ArrayList arrayListWork0;
//;;;―――――――――――――――――――――――――――――――――――――――――――――――――――
/**
* コンストラクタ
*/
//;;;―――――――――――――――――――――――――――――――――――――――――――――――――――
public LEMConvertFromCsvRandomAction(AppMediator appMediator) {
	// The trailing ellipsis marks the menu item as one that opens a dialog.
	super(MENU_NAME+"...");
	arrayListWork0= new ArrayList(10);
	this.appMediator=appMediator;
}
/*////////////////////////////////////////////////////////////////////////
	アクションの実行
／／／／／／／／／／／／／／／／／／／／／／／／／／／／／／／／／／／／／／／*/
public void actionPerformed(ActionEvent actionEvent) {
	// The warning is shown but processing continues when no license is set.
	if (AppOpt.isLicenseOK()==false) {
		appMediator.showWarningDialog(MENU_NAME,"ライセンスが設定されていないので、一部のデータを改変します");
	}
	// Resets the inherited progress and cancel state before a new run, so a cancel from an earlier
	// run does not stop this one.
	super.measureInitialize();
	
	LandFrame lframe=appMediator.getLandFrame();
	if (lemConvertFromCsvRandomDialog==null) {
		lemConvertFromCsvRandomDialog=
			new LEMConvertFromCsvRandomDialog(MENU_NAME,appMediator);
		lemConvertFromCsvRandomDialog.initialize();
		lemConvertFromCsvRandomDialog.pack();
		lemConvertFromCsvRandomDialog.setLocationToCenter(lframe);
	}
	else {
		// A reused dialog is only re-initialised; pack and centring happen just once.
		lemConvertFromCsvRandomDialog.initialize();
	}
	// The dialog blocks here until it is closed, after which isOK tells whether the user
	// confirmed.
	lemConvertFromCsvRandomDialog.setVisible(true);
	
	// [OK]
	if (lemConvertFromCsvRandomDialog.isOK() == false) {
		return;
	}

	appMediator.popReportPanel();
	appMediator.messageToStatusbar(null);
	//--------------------------------------------------------------------------
	// 入力フォルダの確認
	//--------------------------------------------------------------------------
	String folderPathOpen=lemConvertFromCsvRandomDialog.getFolderOpenPoint();
	// Each check below stops with a warning before any thread is started, so invalid input never
	// reaches the worker.
	if (folderPathOpen == null || folderPathOpen.length()==0) {
		appMediator.showWarningDialog("入力フォルダが指定されていません");
		return;
	}
	File folderOpen=new File(folderPathOpen);
	if (folderOpen.exists() == false) {
		appMediator.showWarningDialog("フォルダ["+folderPathOpen+"]がありません");
		return;
	}
	if (folderOpen.isDirectory() == false) {
		appMediator.showWarningDialog("フォルダ["+folderPathOpen+"]はフォルダではありません");
		return;
	}
	// listFiles returns null when the folder cannot be read, which the null test treats the same
	// as an empty folder.
	File[] fileArrayOpen=folderOpen.listFiles();
	if (fileArrayOpen==null || fileArrayOpen.length == 0) {
		appMediator.showWarningDialog("フォルダ["+folderPathOpen+"]にファイルがありません");
		return;
	}
	
	//--------------------------------------------------------------------------
	// 出力フォルダの確認
	//--------------------------------------------------------------------------
	String fpathLem=lemConvertFromCsvRandomDialog.getFolderSaveLem();
	if (fpathLem == null || fpathLem.length()==0) {
		appMediator.showWarningDialog("出力フォルダが指定されていません");
		return;
	}
	File folderSaveLem=new File(fpathLem);
	if (folderSaveLem.exists() == false) {
		appMediator.showWarningDialog("フォルダ["+fpathLem+"]がありません");
		return;
	}
	if (folderSaveLem.isDirectory() == false) {
		appMediator.showWarningDialog("フォルダ["+fpathLem+"]はフォルダではありません");
		return;
	}
	
	//--------------------------------------------------------------------------
	// 読み込む拡張子を設定
	//--------------------------------------------------------------------------
	String extension="csv";
	// The checks run in order, so if several format flags were set, the last true one (sim before
	// txt before csv) decides the extension.
	if (lemConvertFromCsvRandomDialog.isFormatCsv()) extension="csv";
	if (lemConvertFromCsvRandomDialog.isFormatTxt()) extension="txt";
	if (lemConvertFromCsvRandomDialog.isFormatSim()) extension="sim";
	
	// ファイル絞込み
	ArrayList arrayList=new ArrayList(fileArrayOpen.length);
	for (int ii=0;ii<fileArrayOpen.length;ii++) {
		String fname=fileArrayOpen[ii].getName();
		// Only names with the chosen extension are kept; other files in the folder are ignored.
		if (StringUtil.isSameExtension(fname,extension)) {
			arrayList.add(fileArrayOpen[ii]);
		}
	}

	// ファイルが一個もなかったとき
	if (arrayList.isEmpty()) {
		appMediator.showWarningDialog("フォルダ["+folderPathOpen+"]には拡張子"+extension+"のファイルがありません");
		return;
	}
	// The Object array from the raw list is copied element by element into a typed File array for
	// the worker methods.
	Object[] objarray=arrayList.toArray();
	File[] fileOpen=new File[objarray.length];
	System.arraycopy( objarray, 0, fileOpen, 0, objarray.length );
	spawn(fileOpen,folderSaveLem);
}
/**
 * Runs the conversion off the event thread so the dialogs and monitor stay responsive; the
 * anonymous Runnable needs its captured parameters to be final.
 */
private void spawn(final File[] fileOpen,final File folderSaveLem) {
	Runnable runner = new Runnable() {
		public void run() {
			process00(fileOpen,folderSaveLem);
		}
	};
	(new Thread(runner)).start();
}
private void process00(File[] fileOpen,File folderSaveLem) {
	// Created first so the elapsed time reported in the finally block covers the whole run.
	Performance performance=new Performance();
	LandReport landReport=appMediator.getLandReport();
	landReport.report(Reportable.REPORT,MENU_NAME+"開始...");
	appMediator.getLandStatusBar().message(MENU_NAME+"開始...");
	LandFrame lframe=appMediator.getLandFrame();
	Cursor formerCursor=lframe.getCursor();
	// The former cursor is saved so the finally block can restore it whether the run ends
	// normally, by error or by running out of memory.
	lframe.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	appMediator.updateMemoryStatus();
	try {
		// Opens the progress monitor for this action before any work starts, so the measure fields
		// updated below are watched from the beginning.
		new MonitorMulti(this,MENU_NAME).spawn(appMediator.getLandFrame());
		process01(fileOpen,folderSaveLem);
	}
	catch(OutOfMemoryError e) {
		// Frees memory before reporting, so the report and warning dialog have room to run after
		// an OutOfMemoryError.
		System.gc();
		landReport.report(Reportable.WARNING,"メモリ不足で処理を中断しました");
		landReport.report(Reportable.SEPARATOR,null);
		appMediator.showWarningDialog("メモリ不足で処理を中断しました");
	}
	catch(Exception e) {
		e.printStackTrace();
	}
	finally {
		lframe.setCursor(formerCursor);
		performance.report(landReport);// 処理時間報告
		landReport.report(Reportable.SEPARATOR,
			performance.getMemoryInformation(true));
		landReport.report(Reportable.REPORT,MENU_NAME+"終了");
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();
		appMediator.updateMemoryStatus();
		// Set in finally so the monitor is always told the run has ended, including after an
		// exception or a cancel.
		measureProcessDone=true;
	}
}
private void process01(
	File[] fileOpen,File folderSaveLem) {
	LandReport landReport=appMediator.getLandReport();
	// Collects check results; if any were recorded, the checked-coordinate panel is opened
	// afterwards.
	CheckInfo checkInfo = new CheckInfo(1000);
	boolean status=process02(fileOpen,folderSaveLem,checkInfo);
	// A false result means a mode failed early (for example, no usable points in process10), not
	// that individual sheets failed.
	if (status== false) {
		String emsg = "エラーが発生したので、全てのデータがファイルに保存されていません";
		landReport.report(Reportable.WARNING,emsg);
	}
	if (checkInfo.size() > 0) {
		appMediator.popCoordListPanelChecked1();
	}
	// A cancel is not an error, so the run only warns that the output is incomplete.
	if (measureCanceled) {
		String emsg = "処理を中断したので、全てのデータがファイルに保存されていません";
		landReport.report(Reportable.WARNING,emsg);
	}
}
/*////////////////////////////////////////////////////////////////////////
	LEM変換
／／／／／／／／／／／／／／／／／／／／／／／／／／／／／／／／／／／／／／*/
private boolean process02(
File[] fileOpen,File folderSaveLem, CheckInfo checkInfo) {
	LandReport landReport=appMediator.getLandReport();
	// Exactly one mode runs, chosen by the first dialog option that is set; if none is set the run
	// logs an error and returns false.
	if (lemConvertFromCsvRandomDialog.isOpenInfo1()) {
		return process10(fileOpen,folderSaveLem,checkInfo);
	}
	if (lemConvertFromCsvRandomDialog.isOpenInfo2()) {
		return process20(fileOpen,folderSaveLem,checkInfo);
	}
	if (lemConvertFromCsvRandomDialog.isOpenInfo3()) {
		return process30(fileOpen,folderSaveLem,checkInfo);
	}
	ErrorLog.println(
	"LEMConvertFromCsvRandomAction::process02 unknown process");
	return false;
}
/*******************************************************************************
	CSV→LEM変換(ランダム)　ランダムデータから図郭情報・地図情報２５００取得
*******************************************************************************/
private boolean process10(
File[] fileOpen,File folderSaveLem, CheckInfo checkInfo) {
	// Reads all input files once to find the sheets the data covers; null means no valid point or
	// no sheet was found.
	RectChecker rectChecker=createRectChecker(fileOpen);
	if (rectChecker==null) {
		return false;
	}
	Object[] objectArray=rectChecker.referAllSource();
	// 図郭順にソートする
	Arrays.sort(objectArray);
	for (int ii=0;ii<objectArray.length;ii++) {
		DataSet dataSheetNoUnique=(DataSet)objectArray[ii];
		// Progress text such as "3 / 12 name" is written before the cancel check, so the monitor
		// shows the sheet that was about to run.
		measureString0=(ii+1)+" / "+objectArray.length+" "+
		dataSheetNoUnique.nameSheet;
		if (measureCanceled) {
			break;
		}
		// Each sheet rescans every input file, so run time grows with the number of sheets times
		// the total file size.
		process11(fileOpen,dataSheetNoUnique,folderSaveLem,checkInfo);
	}
	return true;
}
/**
* 図郭ごとにLEM作成
*/
private void process11(
		File[] fileOpen,LEMConvertFromCsvRandomAction.DataSet dataSheetNoUnique,
		File folderSaveLem,
		CheckInfo checkInfo){
	LandReport landReport=appMediator.getLandReport();
	LandFrame lframe=appMediator.getLandFrame();
	// Reports the sheet name before its work starts, so a slow or failing sheet can be identified
	// in the report.
	landReport.report(Reportable.REPORT,dataSheetNoUnique.nameSheet+"…");
	appMediator.showReportLastRow();
	//--------------------------------------------------------------------------
	// 格子点間隔
	//--------------------------------------------------------------------------
	int outputGrid=lemConvertFromCsvRandomDialog.getGridSize();
	
	// TINを作成する矩形範囲は図郭よりも広げる
	Rect2d rect2dSheetExpand=(Rect2d)(dataSheetNoUnique.rect2dSheet.clone());
	// The TIN is built over the sheet grown by ten grid spacings on each side; with a grid of 5
	// the margin is 50, so triangles reach past the sheet edge and edge grid points still fall
	// inside the TIN.
	double expand=(double)outputGrid*EXPAND_RATIO;
	rect2dSheetExpand.minX-=expand;// 広げる
	rect2dSheetExpand.minY-=expand;// 広げる
	rect2dSheetExpand.maxX+=expand;// 広げる
	rect2dSheetExpand.maxY+=expand;// 広げる
	
	// TINCreateInfo is built with 16 and option 1 is switched on before the creator is made;
	// 3000000 is passed to the creator along with the expanded range.
	TINCreateInfo tinCreateInfo=
		new TINCreateInfo(16);
	tinCreateInfo.setOption(1,true);

	TINCreator tinCreator=new TINCreator(
		rect2dSheetExpand,3000000,tinCreateInfo);

	//--------------------------------------------------------------------------
	// TINを作成
	//--------------------------------------------------------------------------
	landReport.report(Reportable.REPORT,"図郭内の点を抽出…");
	appMediator.showReportLastRow();
	int count0=0;
	// Only points inside the expanded rectangle are kept from each file; count0 is their total and
	// goes only to the debug log.
	for (int ii=0;ii<fileOpen.length;ii++) {
		File fcsv=fileOpen[ii];
		count0+=addPointToTinCreator0(
			fcsv,dataSheetNoUnique.rect2dSheet,rect2dSheetExpand,
			tinCreator);
	}
	

	Chk.wrt("LEMConvertFromCsvRandomAction::process11 count0="+count0);

	landReport.report(Reportable.REPORT,"TIN作成…");
	appMediator.showReportLastRow();
	// A triangle needs at least three points, so a sheet with fewer is skipped without a report
	// line or output file.
	if (tinCreator.getPointCount() < 3) {
		return;
	}
	// setUp must follow all addPoint calls and come before createTIN; the monitor spawned next
	// follows the triangulation.
	tinCreator.setUp();
	Monitor monitor=new Monitor(tinCreator,"");
	monitor.spawn(lframe);

	TriPointTile triPointTile=
	new TriPointTile(rect2dSheetExpand,6000000,TRIANGLE_PER_TILE);
	// Triangles are written into triPointTile, which is spatially tiled by TRIANGLE_PER_TILE so
	// that later elevation lookups search only nearby triangles.
	boolean kstatus=tinCreator.createTIN(triPointTile);
	if (kstatus == false) {
		if (tinCreator.isCanceled()) {
			landReport.report(Reportable.WARNING,"TIN作成がキャンセルされました");
		}
		else {
			landReport.report(Reportable.WARNING,"TIN作成に失敗しました");
		}
		return;
	}
	// endAdd closes the adding phase of the tile before size and elevation queries are made.
	triPointTile.endAdd();
	Chk.wrt("LEMConvertFromCsvRandomAction::process11 TIN triangle size="+triPointTile.size());
	// An empty TIN produces no output file for this sheet.
	if (triPointTile.size() <= 0) {
		return;
	}
	
	//--------------------------------------------------------------------------
	// TINから標高値を取得
	//--------------------------------------------------------------------------
	landReport.report(Reportable.REPORT,"TINから標高値を取得…");
	appMediator.showReportLastRow();

	int inputGrid=lemConvertFromCsvRandomDialog.getGridSize();
	// Grid points sit at cell centres, half a spacing in from the sheet edge; for a sheet from 0
	// to 100 with spacing 5, x runs from 2.5 to 97.5.
	double halfSheet0=(double)inputGrid/2;
	RectGridXY gridXY=new RectGridXY(
		dataSheetNoUnique.rect2dSheet.minX+halfSheet0,
		dataSheetNoUnique.rect2dSheet.minY+halfSheet0,
		dataSheetNoUnique.rect2dSheet.maxX-halfSheet0,
		dataSheetNoUnique.rect2dSheet.maxY-halfSheet0,
		inputGrid,false);
	
	// 最初の格子点の座標
	double difX=dataSheetNoUnique.rect2dSheet.minX+halfSheet0;
	double difY=dataSheetNoUnique.rect2dSheet.minY+halfSheet0;

	double mapPntMaxX=dataSheetNoUnique.rect2dSheet.maxX;
	double mapPntMaxY=dataSheetNoUnique.rect2dSheet.maxY;
	
	int columnNumber=gridXY.getNumberX();
	int rowNumber=gridXY.getNumberY();
	
	int itemCount=0;
	Point3d point3d=new Point3d();
	// Walks columns then rows from the first centre, asking the TIN for each point's elevation by
	// linear steps of the grid spacing.
	for (int ii=0;ii<columnNumber;ii++) {
		double dX0=difX+(ii*inputGrid);

		for (int jj=0;jj<rowNumber;jj++) {
			double dY0=difY+(jj*inputGrid);
			
			point3d.x=dX0;
			point3d.y=dY0;
			// Fills point3d.z when the point lies on a triangle; points that miss the TIN are left
			// out of the grid instead of getting a default value.
			boolean sts=triPointTile.getElevationOnTin(point3d);
			if (sts) {
				gridXY.addPoint(dX0,dY0,
					point3d.z,null);
				itemCount++;
			}
		}
	}
	
	// Nothing is saved when no grid point got an elevation.
	if (itemCount == 0) {
		return;
	}
	
	//--------------------------------------------------------------------------
	// 出力ファイル保存
	//--------------------------------------------------------------------------
	LEMSaveUtil.saveLem0(
		Fmt.fmtZero(lemConvertFromCsvRandomDialog.getCoordNumber(),2)+
		dataSheetNoUnique.nameSheet,
		dataSheetNoUnique.rect2dSheet,
		outputGrid,
		lemConvertFromCsvRandomDialog.getSurveyDate(),
		lemConvertFromCsvRandomDialog.getModifyDate(),
		null,null,null,
		gridXY,false,
		null,
		null,
		0.,
		folderSaveLem,appMediator.getLandReport());
}
/**
 * Reads one file and adds to the TIN each point that lies inside the expanded rectangle, returning
 * how many were added; it also drives the byte-based progress fields.
 */
private int addPointToTinCreator0(
File fcsv,Rect2d rect2dMap,Rect2d rect2dExpand,
TINCreator tinCreator)
{
	LandFrame lframe=appMediator.getLandFrame();
	LandReport landReport=appMediator.getLandReport();

	// The csv and txt flag calls below have no effect on reading; only the sim flag chooses
	// between the two line formats.
	boolean sim=lemConvertFromCsvRandomDialog.isFormatSim();
	lemConvertFromCsvRandomDialog.isFormatCsv();
	lemConvertFromCsvRandomDialog.isFormatTxt();
	int xyxPos=lemConvertFromCsvRandomDialog.getColumnIndexXYX();
	int xyyPos=lemConvertFromCsvRandomDialog.getColumnIndexXYY();
	int xyzPos=lemConvertFromCsvRandomDialog.getColumnIndexXYZ();
	
	// 使用する列番号の最大値
	int maxColumn=Math.max(
	Math.max(xyxPos,xyyPos),
	Math.max(xyyPos,xyzPos));
	
	int count=0;
	
	// Progress is measured in characters against the file length; each line adds its length plus
	// two for an assumed two-character line end.
	measureCountAll=fcsv.length();
	measureCountCurrent=0L;
	try{
		FileReader fileReader = new FileReader(fcsv);
		BufferedReader bufferedReader = new BufferedReader(fileReader);
		if (sim) {
			do {
				String strDat = bufferedReader.readLine();
				if (strDat == null) {
					break;
				}
				measureCountCurrent+=(long)(strDat.length()+2);
				// In SIM mode only records starting with A01 hold points; for all other lines,
				// continue in this do-while jumps to the cancel test, so cancellation is still
				// checked.
				if (!strDat.regionMatches(0,"A01",0,3)) {
					continue;
				}
				ArrayList list = StringUtil.parseComma(strDat);
				String itemX = null;
				String itemY = null;
				String itemZ = null;
				// A SIM record needs at least six fields: field 4 is used as x, field 3 as y and
				// field 5 as the elevation.
				if (list.size() > 5) {
					itemX = (String)list.get(4);
					itemY = (String)list.get(3);
					itemZ = (String)list.get(5);
					double dX = StringUtil.parseDouble(itemX);
					double dY = StringUtil.parseDouble(itemY);
					double elevation = StringUtil.parseDouble(itemZ);
					if (elevation > UNDEF_ELEVATION) {
						boolean sts = addPointToTinCreator1(
							dX,dY,elevation,
							rect2dMap,rect2dExpand,
							tinCreator);
						if (sts) {
							count++;
						}
					}
				}
			} while (!measureCanceled);
		}
		else {
			// The header, when the dialog says there is one, is the first line only and is thrown
			// away unread.
			if (lemConvertFromCsvRandomDialog.hasHeader()) {
				bufferedReader.readLine();
			}
			do {
				String strDat = bufferedReader.readLine();
				if (strDat == null) {
					break;
				}
				measureCountCurrent+=(long)(strDat.length()+2);
				// カンマまたは空白で分割
				ArrayList list = StringUtil.parseAny(strDat,", ");
				String itemX = null;
				String itemY = null;
				String itemZ = null;
				if (list.size() > maxColumn) {
					// The column set as XY-Y supplies the plan x and the column set as XY-X
					// supplies the plan y, the same swap applied to SIM fields 3 and 4.
					itemX = (String)list.get(xyyPos);
					itemY = (String)list.get(xyxPos);
					itemZ = (String)list.get(xyzPos);
					double dX = StringUtil.parseDouble(itemX);
					double dY = StringUtil.parseDouble(itemY);
					double elevation = StringUtil.parseDouble(itemZ);
					// Undefined elevations are dropped before the rectangle test, so they neither
					// count nor reach the TIN.
					if (elevation > UNDEF_ELEVATION) {
						boolean sts = addPointToTinCreator1(
							dX,dY,elevation,
							rect2dMap,rect2dExpand,
							tinCreator);
						if (sts) {
							count++;
						}
					}
				}
			} while (!measureCanceled);
		}
		// On an IOException the method falls through with the points counted so far, and the count
		// is still reported.
		bufferedReader.close();
	}
	catch (IOException e) {
	}
	// Only files that added points get a report line, which keeps the report short when many files
	// lie outside the sheet.
	if (count > 0) {
		landReport.report(Reportable.REPORT,
				"入力 "+fcsv.getAbsolutePath()+" 点数="+count);
		appMediator.showReportLastRow();
	}
	return count;
}
/**
 * Adds the point only when it lies inside the expanded TIN range; the same Point3d object is
 * passed as both arguments to addPoint.
 */
private boolean addPointToTinCreator1(
double dX,double dY,double elevation,
Rect2d rect2dMap,Rect2d rect2dExpand,TINCreator tinCreator) {

	if (rect2dExpand.isInside(dX,dY)) {
		Point3d p0=new Point3d(dX,dY,elevation);
		tinCreator.addPoint(p0,p0);
		return true;
	}
	return false;
}
/**
 * Makes two passes: first the bounding rectangle of all valid points across every file, then the
 * level-2500 sheets covering that rectangle, registered in a RectChecker so that process10 can
 * list them.
 */
private RectChecker createRectChecker(
File[] fileOpen) {
	//---------------------------------------------------------------------
	// CSVデータ全体の範囲(dataRect)を特定する
	//---------------------------------------------------------------------
	LandFrame lframe=appMediator.getLandFrame();
	LandReport landReport=appMediator.getLandReport();

	boolean sim=lemConvertFromCsvRandomDialog.isFormatSim();
	lemConvertFromCsvRandomDialog.isFormatCsv();
	lemConvertFromCsvRandomDialog.isFormatTxt();
	int xyxPos=lemConvertFromCsvRandomDialog.getColumnIndexXYX();
	int xyyPos=lemConvertFromCsvRandomDialog.getColumnIndexXYY();
	int xyzPos=lemConvertFromCsvRandomDialog.getColumnIndexXYZ();
	// 使用する列番号の最大値
	int maxColumn=Math.max(
	Math.max(xyxPos,xyyPos),
	Math.max(xyyPos,xyzPos));
	Rect2d dataRect=new Rect2d();
	for (int j=0;j<fileOpen.length;j++) {
		// Progress text names the file being scanned, for example "全体の範囲特定 2/5 a.csv".
		measureString0="全体の範囲特定 "+(j+1)+"/"+fileOpen.length+" "+
		fileOpen[j].getName();
		//----------------------------------------------------
		// インプットファイルのオブジェクト
		//----------------------------------------------------
		File fcsv=fileOpen[j];
		//----------------------------------------------------
		// インプットファイルを開く
		//----------------------------------------------------
		measureCountAll=fcsv.length();
		measureCountCurrent=0L;
		try{
			FileReader fileReader = new FileReader(fcsv);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			if (sim) {
				do {
					String strDat = bufferedReader.readLine();
					if (strDat == null) {
						break;
					}
					measureCountCurrent+=(long)(strDat.length()+2);
					if (!strDat.regionMatches(0,"A01",0,3)) {
						continue;
					}
					ArrayList list = StringUtil.parseComma(strDat);
					String itemX = null;
					String itemY = null;
					String itemZ = null;
					if (list.size() > 5) {
						itemX = (String)list.get(4);
						itemY = (String)list.get(3);
						itemZ = (String)list.get(5);
						double dX = StringUtil.parseDouble(itemX);
						double dY = StringUtil.parseDouble(itemY);
						double z= StringUtil.parseDouble(itemZ);
						// The extent grows only from points with a defined elevation, the same
						// filter used when the TIN is filled later.
						if (z > UNDEF_ELEVATION) {
							dataRect.expand(dX,dY);
						}
					}
				} while (!measureCanceled);
			}
			else {
				// ヘッダースキップ
				if (lemConvertFromCsvRandomDialog.hasHeader()) {
					bufferedReader.readLine();
				}
				do {
					String strDat = bufferedReader.readLine();
					if (strDat == null) {
						break;
					}
					measureCountCurrent+=(long)(strDat.length()+2);
					// カンマまたは空白で分割
					ArrayList list = StringUtil.parseAny(strDat,", ");
					String itemX = null;
					String itemY = null;
					String itemZ = null;
					if (list.size() > maxColumn) {
						itemX = (String)list.get(xyyPos);
						itemY = (String)list.get(xyxPos);
						itemZ = (String)list.get(xyzPos);
						double dX = StringUtil.parseDouble(itemX);
						double dY = StringUtil.parseDouble(itemY);
						double z= StringUtil.parseDouble(itemZ);
						if (z > UNDEF_ELEVATION) {
							dataRect.expand(dX,dY);
						}
					}
				} while (!measureCanceled);
			}
			bufferedReader.close();
		}
		catch (IOException e) {
		}
	}
	// No point had a defined elevation, so there is no extent and process10 reports failure.
	if (dataRect.isValid() == false) {
		return null;
	}

	//---------------------------------------------------------------------
	// 地図情報レベル２５００の図郭情報を特定する
	//---------------------------------------------------------------------
	ArrayList arrayListSheetNoUnique=new ArrayList(1000);
	ArrayList arrayListSheetRectUnique=new ArrayList(1000);
	// Fills the two lists in step, sheet number at index i matching rectangle at index i, and
	// returns how many sheets cover the data extent.
	int numberSheet=SheetUtil.calcSheetRect(
	0,MAP_LEVEL_2500,false,false,
	dataRect.minX,dataRect.minY,
	dataRect.maxX,dataRect.maxY,
	arrayListSheetNoUnique,arrayListSheetRectUnique,landReport);
	if (numberSheet == 0) {
		return null;
	}
	// The union of all sheet rectangles sets the space of the RectChecker, so every registered
	// sheet lies inside it.
	Rect2d rect2dSpace=new Rect2d();
	for (int ii=0;ii<numberSheet;ii++) {
		Rect2d rect2dSheet=(Rect2d)arrayListSheetRectUnique.get(ii);
		rect2dSpace.expand(rect2dSheet);
	}
	
	RectChecker rectChecker=new RectChecker(
		rect2dSpace,numberSheet,RECTANGLE_PER_TILE);
	//---------------------------------------------------------------------
	// 図郭の矩形を登録
	//---------------------------------------------------------------------
	for (int i=0;i<numberSheet;i++) {
		String sheetNo=(String)arrayListSheetNoUnique.get(i);
		Rect2d rect2d=(Rect2d)arrayListSheetRectUnique.get(i);
		// Each DataSet pairs a sheet name with its rectangle and is stored as the source of its
		// rectangle, which is what referAllSource later returns.
		DataSet dataSheetNoUnique=new LEMConvertFromCsvRandomAction.
									DataSet(sheetNo,rect2d);
		rectChecker.addRect(
			rect2d.minX,rect2d.minY,rect2d.maxX,rect2d.maxY,
			dataSheetNoUnique);
	}
	
	landReport.report(Reportable.REPORT,"図郭の候補の数="+numberSheet);
	appMediator.showReportLastRow();

	return rectChecker;
}
/**
 * Treats each file as one sheet, taking the five characters after the first two of its name as the
 * sheet number; names shorter than seven characters are skipped without a warning.
 */
private boolean process20(
File[] fileOpen,File folderSaveLem, CheckInfo checkInfo) {
	LandReport landReport=appMediator.getLandReport();
	for (int ii=0;ii<fileOpen.length;ii++) {
		File file=fileOpen[ii];
		String fname=file.getName();
		if (fname.length() < 7) {
			continue;
		}
		String shBanhiAndNo5=fname.substring(0, 2);
		// For a name such as 01ABCDE.csv, no5 is ABCDE; the first two characters are taken but not
		// used further.
		String no5=fname.substring(2,7);
		// A null rectangle means the name does not give a level-2500 sheet; that file is reported
		// and skipped, and the rest still run.
		Rect2d rect2dSheet=SheetUtil.getSheetRect(no5,MAP_LEVEL_2500);
		if (rect2dSheet==null) {
			String emsg="ファイル名から地図情報レベル2500の図郭が特定できません "+fname;
			landReport.report(Reportable.WARNING,emsg);
			continue;
		}
		// The cancel check comes after the name checks, so invalid names are still reported on the
		// pass that is cancelled.
		measureString0=(ii+1)+" / "+fileOpen.length+" "+no5;
		if (measureCanceled) {
			break;
		}
		process21(file,no5,rect2dSheet,fileOpen,folderSaveLem,checkInfo);
	}
	return true;
}
/**
 * Like process11, but the sheet comes from the file name and points are read from every file whose
 * own sheet touches the expanded TIN range.
 */
private void process21(
		File target,String no5,Rect2d rect2dSheetBefore,File[] fileOpen,
		File folderSaveLem,
		CheckInfo checkInfo) {
	LandReport landReport=appMediator.getLandReport();
	LandFrame lframe=appMediator.getLandFrame();
	landReport.report(Reportable.REPORT,no5+"…");
	appMediator.showReportLastRow();
	//--------------------------------------------------------------------------
	// 格子点間隔
	//--------------------------------------------------------------------------
	int outputGrid=lemConvertFromCsvRandomDialog.getGridSize();
	
	// TINを作成する矩形範囲は図郭よりも広げる
	Rect2d rect2dTinSpace=(Rect2d)(rect2dSheetBefore.clone());
	
	// Same margin as in process11: ten grid spacings on each side of the sheet.
	double expand=(double)outputGrid*EXPAND_RATIO;
	rect2dTinSpace.minX-=expand;// 広げる
	rect2dTinSpace.minY-=expand;// 広げる
	rect2dTinSpace.maxX+=expand;// 広げる
	rect2dTinSpace.maxY+=expand;// 広げる
	
	TINCreateInfo tinCreateInfo=
		new TINCreateInfo(16);
	tinCreateInfo.setOption(1,true);

	TINCreator tinCreator=new TINCreator(
		rect2dTinSpace,3000000,tinCreateInfo);

	//--------------------------------------------------------------------------
	// TINを作成
	//--------------------------------------------------------------------------
	landReport.report(Reportable.REPORT,"図郭内の点を抽出…");
	appMediator.showReportLastRow();
	int count0=0;
	for (int ii=0;ii<fileOpen.length;ii++) {
		File fcsv=fileOpen[ii];
		String fname=fcsv.getName();
		// Neighbour files are found by the same name rule as in process20; files without a valid
		// sheet number are skipped silently here.
		if (fname.length() < 7) {
			continue;
		}
		String no5ii=fname.substring(2,7);
		Rect2d rect2dSheetii=SheetUtil.getSheetRect(no5ii,MAP_LEVEL_2500);
		if (rect2dSheetii==null) {
			continue;
		}
		
		// ファイルの図郭がTIN作成範囲に接している場合は処理する
		if (rect2dTinSpace.isIntersect(rect2dSheetii) == false) {
			continue;
		}
		count0+=addPointToTinCreator0(
			fcsv,rect2dSheetBefore,rect2dTinSpace,
			tinCreator);
	}
	Chk.wrt("LEMConvertFromCsvRandomAction::process21 count0="+count0);
	// Resets the progress fields left by the last file read, so the monitor does not keep showing
	// that file's progress during triangulation.
	measureString1="";
	measureCountAll=1L;
	measureCountCurrent=0L;
	landReport.report(Reportable.REPORT,"TIN作成…"+no5);
	appMediator.showReportLastRow();
	// As in process11, fewer than three points means no TIN and no output for this sheet.
	if (tinCreator.getPointCount() < 3) {
		return;
	}
	tinCreator.setUp();
	Monitor monitor=new Monitor(tinCreator,"TIN作成 ");
	monitor.spawn(lframe);

	TriPointTile triPointTile=
	new TriPointTile(rect2dTinSpace,6000000,TRIANGLE_PER_TILE);
	boolean kstatus=tinCreator.createTIN(triPointTile);
	if (kstatus == false) {
		if (tinCreator.isCanceled()) {
			landReport.report(Reportable.WARNING,"TIN作成がキャンセルされました");
		}
		else {
			landReport.report(Reportable.WARNING,"TIN作成に失敗しました");
		}
		return;
	}
	triPointTile.endAdd();
	Chk.wrt("LEMConvertFromCsvRandomAction::process21 TIN triangle size="+triPointTile.size());
	if (triPointTile.size() <= 0) {
		return;
	}
	
	//--------------------------------------------------------------------------
	// TINから標高値を取得
	//--------------------------------------------------------------------------
	landReport.report(Reportable.REPORT,"TINから標高値を取得…");
	appMediator.showReportLastRow();

	int inputGrid=lemConvertFromCsvRandomDialog.getGridSize();
	// Grid points are cell centres half a spacing in from the sheet edge, as in process11.
	double halfSheet0=(double)inputGrid/2;
	RectGridXY gridXY=new RectGridXY(
		rect2dSheetBefore.minX+halfSheet0,
		rect2dSheetBefore.minY+halfSheet0,
		rect2dSheetBefore.maxX-halfSheet0,
		rect2dSheetBefore.maxY-halfSheet0,
		inputGrid,false);
	
	// 最初の格子点の座標
	double difX=rect2dSheetBefore.minX+halfSheet0;
	double difY=rect2dSheetBefore.minY+halfSheet0;

	double mapPntMaxX=rect2dSheetBefore.maxX;
	double mapPntMaxY=rect2dSheetBefore.maxY;
	
	int columnNumber=gridXY.getNumberX();
	int rowNumber=gridXY.getNumberY();
	
	int itemCount=0;
	Point3d point3d=new Point3d();
	for (int ii=0;ii<columnNumber;ii++) {
		double dX0=difX+(ii*inputGrid);

		for (int jj=0;jj<rowNumber;jj++) {
			double dY0=difY+(jj*inputGrid);
			
			point3d.x=dX0;
			point3d.y=dY0;
			// Grid points outside the TIN are left unset rather than given a default elevation.
			boolean sts=triPointTile.getElevationOnTin(point3d);
			if (sts) {
				gridXY.addPoint(dX0,dY0,
					point3d.z,null);
				itemCount++;
			}
		}
	}
	
	// No file is written when no grid point got an elevation from the TIN.
	if (itemCount == 0) {
		return;
	}
	
	//--------------------------------------------------------------------------
	// 出力ファイル保存
	//--------------------------------------------------------------------------
	LEMSaveUtil.saveLem0(
		Fmt.fmtZero(lemConvertFromCsvRandomDialog.getCoordNumber(),2)+no5,
		rect2dSheetBefore,
		outputGrid,
		lemConvertFromCsvRandomDialog.getSurveyDate(),
		lemConvertFromCsvRandomDialog.getModifyDate(),
		null,null,null,
		gridXY,false,
		null,
		null,
		0.,
		folderSaveLem,appMediator.getLandReport());
}
/*******************************************************************************
	CSV→LEM変換(ランダム)　近傍の点による標高値作成
*******************************************************************************/
private boolean process30(
File[] fileOpen,File folderSaveLem, CheckInfo checkInfo) {
	LandReport landReport=appMediator.getLandReport();
	for (int ii=0;ii<fileOpen.length;ii++) {
		File file=fileOpen[ii];
		String fname=file.getName();
		// The same file-name rules as process20 give the sheet; a bad name is reported and
		// skipped.
		if (fname.length() < 7) {
			continue;
		}
		String shBanhiAndNo5=fname.substring(0, 2);
		String no5=fname.substring(2,7);
		Rect2d rect2dSheet=SheetUtil.getSheetRect(no5,MAP_LEVEL_2500);
		if (rect2dSheet==null) {
			String emsg="ファイル名から地図情報レベル2500の図郭が特定できません "+fname;
			landReport.report(Reportable.WARNING,emsg);
			continue;
		}
		measureString0=(ii+1)+" / "+fileOpen.length+" "+no5;
		if (measureCanceled) {
			break;
		}
		
		// Only the file itself is passed on, so points from adjacent sheets never reach this grid.
		process31(file,no5,rect2dSheet,folderSaveLem,checkInfo);
		// メモリのガベージコレクション
		System.gc();
	}
	return true;
}
/******************************************************************************
 * 近傍の点から値を取得して保存
 * @param target
 * @param no5
 * @param rect2dSheetBefore
 * @param folderSaveLem
 * @param checkInfo
 *****************************************************************************/
private void process31(
		File target,String no5,Rect2d rect2dSheetBefore,
		File folderSaveLem,
		CheckInfo checkInfo) {
	LandReport landReport=appMediator.getLandReport();
	LandFrame lframe=appMediator.getLandFrame();
	landReport.report(Reportable.REPORT,no5+"…");
	appMediator.showReportLastRow();

	landReport.report(Reportable.REPORT,"近傍の点から標高値を取得…");
	appMediator.showReportLastRow();

	//--------------------------------------------------------------------------
	// 格子点オブジェクトを作成
	//--------------------------------------------------------------------------
	int outputGrid=lemConvertFromCsvRandomDialog.getGridSize();
	// Grid points sit half a spacing in from the sheet edge, for example 2.5 to 97.5 for a sheet
	// from 0 to 100 with spacing 5.
	double halfSheet=(double)outputGrid/2;
	RectGridXY rectGridXY=new RectGridXY(
		rect2dSheetBefore.minX+halfSheet,
		rect2dSheetBefore.minY+halfSheet,
		rect2dSheetBefore.maxX-halfSheet,
		rect2dSheetBefore.maxY-halfSheet,
		outputGrid,true);

	//--------------------------------------------------------------------------
	// 対象ファイルの点から格子点の標高値を取得
	//--------------------------------------------------------------------------
	process32(target,rect2dSheetBefore,rectGridXY);

	//--------------------------------------------------------------------------
	// ファイル保存
	//--------------------------------------------------------------------------
	LEMSaveUtil.saveLem0(
		Fmt.fmtZero(lemConvertFromCsvRandomDialog.getCoordNumber(),2)+
		no5,
		rect2dSheetBefore,
		lemConvertFromCsvRandomDialog.getGridSize(),
		lemConvertFromCsvRandomDialog.getSurveyDate(),
		lemConvertFromCsvRandomDialog.getModifyDate(),
		null,null,null,
		rectGridXY,false,
		null,
		null,
		0.,
		folderSaveLem,appMediator.getLandReport());
}
/**
 * Uses the same line formats, column mapping and elevation filter as addPointToTinCreator0, but
 * hands each point to process33 and returns how many were placed on a grid point.
 */
private int process32(
File fcsv,Rect2d rect2dSheet,RectGridXY rectGridXY)
{
	LandFrame lframe=appMediator.getLandFrame();
	LandReport landReport=appMediator.getLandReport();

	boolean sim=lemConvertFromCsvRandomDialog.isFormatSim();
	lemConvertFromCsvRandomDialog.isFormatCsv();
	lemConvertFromCsvRandomDialog.isFormatTxt();
	int xyxPos=lemConvertFromCsvRandomDialog.getColumnIndexXYX();
	int xyyPos=lemConvertFromCsvRandomDialog.getColumnIndexXYY();
	int xyzPos=lemConvertFromCsvRandomDialog.getColumnIndexXYZ();
	// 使用する列番号の最大値
	int maxColumn=Math.max(
	Math.max(xyxPos,xyyPos),
	Math.max(xyyPos,xyzPos));
	
	int count=0;
	
	measureCountAll=fcsv.length();
	measureCountCurrent=0L;
	try{
		FileReader fileReader = new FileReader(fcsv);
		BufferedReader bufferedReader = new BufferedReader(fileReader);
		if (sim) {
			do {
				String strDat = bufferedReader.readLine();
				if (strDat == null) {
					break;
				}
				measureCountCurrent+=(long)(strDat.length()+2);
				if (!strDat.regionMatches(0,"A01",0,3)) {
					continue;
				}
				ArrayList list = StringUtil.parseComma(strDat);
				String itemX = null;
				String itemY = null;
				String itemZ = null;
				if (list.size() > 5) {
					itemX = (String)list.get(4);
					itemY = (String)list.get(3);
					itemZ = (String)list.get(5);
					double dX = StringUtil.parseDouble(itemX);
					double dY = StringUtil.parseDouble(itemY);
					double elevation = StringUtil.parseDouble(itemZ);
					if (elevation > UNDEF_ELEVATION) {
						boolean sts = process33(
							dX,dY,elevation,
							rect2dSheet,rectGridXY);
						if (sts) {
							count++;
						}
					}
				}
			} while (!measureCanceled);
		}
		else {
			if (lemConvertFromCsvRandomDialog.hasHeader()) {
				bufferedReader.readLine();
			}
			do {
				String strDat = bufferedReader.readLine();
				if (strDat == null) {
					break;
				}
				measureCountCurrent+=(long)(strDat.length()+2);
				// カンマまたは空白で分割
				ArrayList list = StringUtil.parseAny(strDat,", ");
				String itemX = null;
				String itemY = null;
				String itemZ = null;
				if (list.size() > maxColumn) {
					itemX = (String)list.get(xyyPos);
					itemY = (String)list.get(xyxPos);
					itemZ = (String)list.get(xyzPos);
					double dX = StringUtil.parseDouble(itemX);
					double dY = StringUtil.parseDouble(itemY);
					double elevation = StringUtil.parseDouble(itemZ);
					if (elevation > UNDEF_ELEVATION) {
						// A point counts only when process33 accepted it, meaning it lay inside
						// the sheet and matched a grid point.
						boolean sts = process33(
							dX,dY,elevation,
							rect2dSheet,rectGridXY);
						if (sts) {
							count++;
						}
					}
				}
			} while (!measureCanceled);
		}
		// As in addPointToTinCreator0, an IOException ends reading and returns the count so far.
		bufferedReader.close();
	}
	catch (IOException e) {
	}
	if (count > 0) {
		landReport.report(Reportable.REPORT,
				"入力 "+fcsv.getAbsolutePath()+" 点数="+count);
		appMediator.showReportLastRow();
	}
	return count;
}
/**
 * Assigns the point's elevation to its nearest grid point when it is the closest point seen so far
 * for that grid point; the squared distance is kept as that grid point's attribute string.
 */
private boolean process33(
	double dX,double dY,double elevation,Rect2d rect2dSheet,
	RectGridXY rectGridXY) {
	// The test includes the edges, so a point on the sheet boundary is still used.
	if (!rect2dSheet.isInsideOn(dX,dY)) {
		return false;
	}
	
	int columnIndex=rectGridXY.getNearIndexX(dX);
	int rowIndex=rectGridXY.getNearIndexY(dY);
	// A negative index from either lookup means the point does not map to a grid point and is
	// rejected.
	if (columnIndex >= 0 && rowIndex >= 0) {
	}
	else {
		return false;
	}
	double mapPntX=rectGridXY.getCoordX(columnIndex);
	double mapPntY=rectGridXY.getCoordY(rowIndex);
	
	double dX0=dX-mapPntX;
	double dY0=dY-mapPntY;
	// Squared distance avoids a square root and compares the same way; offsets of 1.5 and 2 give
	// 6.25.
	double length2=dX0*dX0+dY0*dY0;
	// 格子点の属性には登録済みの点との距離の二乗を保持し、より近い点で置き換える
	String distList=rectGridXY.getAttribute(columnIndex,rowIndex);
	String dist2=null;
	// The first point for a grid point is always stored with its squared distance as the
	// attribute.
	if (distList == null) {
		dist2=Double.toString(length2);
		rectGridXY.addPoint(
			mapPntX,mapPntY,
			elevation,
			dist2);
	}
	else {
		double dist2L=StringUtil.parseDouble(distList);
		// A later point replaces the stored one only when strictly closer, for example 4.0 against
		// 6.25; on a tie the earlier point stays.
		if (length2 < dist2L) {
			dist2=Double.toString(length2);
			rectGridXY.addPoint(
				mapPntX,mapPntY,
				elevation,
				dist2);
		}
	}
	// True means the point lay in the sheet and on the grid, even if it did not replace a closer
	// point.
	return true;
}
/*******************************************************************************
 * 図郭の名前と範囲を保持するクラス
 *******************************************************************************/
private class DataSet implements Comparable{
	/**
	 * Sheet name, used for output naming, progress text and sort order.
	 */
	String nameSheet;
	/**
	 * The sheet rectangle without the TIN margin; process11 clones it before expanding, so this
	 * copy stays unchanged.
	 */
	Rect2d rect2dSheet;
	DataSet(String nameSheet,Rect2d rect2dSheet) {
		this.nameSheet=nameSheet;
		this.rect2dSheet=rect2dSheet;
	}
	/**
	* 比較
	*/
	public int compareTo(Object object) {
		// Comparing with any object other than a DataSet throws ClassCastException; ordering is by
		// plain string comparison of the sheet names.
		DataSet dataSheetNoUnique=(DataSet)object;
		return this.nameSheet.compareTo(dataSheetNoUnique.nameSheet);
	}
}
}
