/*
 * Checks a protected area file chosen in a dialog: on a background thread it skips a fixed-length
 * header, decrypts the rest with a key stored as a class resource, reads the result as DXF and
 * lists each polygon as a check entry. When the dialog asks for it, it also triangulates those
 * polygons and lists each triangle. The results go to the mediator, which opens the triangle list
 * if it has entries and otherwise the polygon list. Progress, cancel and completion pass through
 * the inherited measure fields, which a MonitorMulti watches.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import ixdefen.check.PolygonChecker;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.dxf.DXFReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.CryptoUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

///////////////////////////////////////////////////////////////////////////////
//
//林小班図作成エリアファイル確認実行
//
///////////////////////////////////////////////////////////////////////////////
public class ForestWorkAreaConfirmAction
	extends MeasurableAction
{
	private static final long serialVersionUID = 1L;

	///////////////////////////////////////////////////////////////////////////////
	//メニュー名
	///////////////////////////////////////////////////////////////////////////////
	private static final String MENU_NAME = "エリアファイル確認";

	///////////////////////////////////////////////////////////////////////////////
	//private data
	///////////////////////////////////////////////////////////////////////////////
	private AppMediator appMediator = null;
	/**
	 * Created on the first action and then reused, so the dialog keeps its place between runs;
	 * process2 reads the chosen path and the TIN option back from it.
	 */
	private ForestWorkAreaConfirmDialog forestWorkAreaConfirmDialog = null;


	///////////////////////////////////////////////////////////////////////////////
	//constructor
	///////////////////////////////////////////////////////////////////////////////
	public ForestWorkAreaConfirmAction(AppMediator appMediator)
	{
		// The ellipsis in the menu label marks an action that opens a dialog before doing any
		// work.
		super(MENU_NAME + "...");

		this.appMediator = appMediator;
	}

	///////////////////////////////////////////////////////////////////////////////
	//action
	///////////////////////////////////////////////////////////////////////////////
	public void actionPerformed(ActionEvent actionEvent)
	{
		// Resets the inherited measure state before a new run; process1 reads measureCanceled and
		// process0 sets measureProcessDone.
		super.measureInitialize();

		appMediator.popReportPanel();

		LandFrame landFrame = appMediator.getLandFrame();
		// The first use builds, sizes and centres the dialog; later uses only reinitialize it, so
		// it keeps its size and position.
		if(forestWorkAreaConfirmDialog == null){
			forestWorkAreaConfirmDialog
				 = new ForestWorkAreaConfirmDialog(MENU_NAME, appMediator, landFrame);
			forestWorkAreaConfirmDialog.initialize();
			forestWorkAreaConfirmDialog.pack();
			forestWorkAreaConfirmDialog.setLocationToCenter(landFrame);
		}
		else{
			forestWorkAreaConfirmDialog.initialize();
		}

		forestWorkAreaConfirmDialog.show();
		// isOK is read as soon as show returns; when it is false, nothing is checked and no thread
		// starts.
		if(!forestWorkAreaConfirmDialog.isOK()){
			return;
		}

		appMediator.messageToStatusbar(null);

		// The work runs on a new thread so the event thread stays free to repaint and to drive the
		// progress monitor.
		spawn();
	}

	///////////////////////////////////////////////////////////////////////////////
	//スレッド経由
	///////////////////////////////////////////////////////////////////////////////
	private void spawn()
	{
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				process0();
			}
		};

        (new Thread(runnable)).start();
	}

	///////////////////////////////////////////////////////////////////////////////
	//process0
	///////////////////////////////////////////////////////////////////////////////
	private void process0()
	{
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursorOld = landFrame.getCursor();
		// The wait cursor is put back in the finally block, whatever the outcome.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		// The monitor tracks this action through its measure fields until measureProcessDone is
		// set below.
		new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());

		try{
			process1();
		}
		catch(OutOfMemoryError error){
			error.printStackTrace();
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		finally{
			landFrame.setCursor(cursorOld);
			// Set in finally so the monitor learns the run has ended after an error or a cancel as
			// well.
			measureProcessDone = true;
		}
	}

	///////////////////////////////////////////////////////////////////////////////
	//process1
	///////////////////////////////////////////////////////////////////////////////
	private void process1()
	{
		Performance performance = new Performance();

		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		// Captured before the check; a null box (no data yet) makes update2DArea get true below.
		Rect3d dataBox = appMediator.getTotalDataBox();

		// The line list collects triangles and the polyline list collects polygons; process2 fills
		// both.
		CheckInfo checkInfoLine = new CheckInfo(1000);
		CheckInfo checkInfoPolyline = new CheckInfo(1000);

		process2(checkInfoLine, checkInfoPolyline);

		// After a cancel the new lists are dropped and the mediator's check lists stay as they
		// were.
		if(measureCanceled){
			landReport.report(Reportable.WARNING, "処理が途中でキャンセルされました");
		}
		else{
			// Triangles take priority when choosing a panel: the triangle list opens if it has
			// entries, otherwise the polygon list, otherwise neither.
			appMediator.setCheckInfoChecked2(null);
			appMediator.setCheckInfoChecked1(checkInfoLine, MENU_NAME);
			appMediator.setCheckInfoConfirm(checkInfoPolyline);

			if(checkInfoLine.size() > 0){
				appMediator.popCoordListPanelChecked1();
			}
			else if(checkInfoPolyline.size() > 0){
				appMediator.popCoordListPanelConfirm();
			}
		}

		appMediator.updateDraw();

		// update2DArea returns whether it redrew the view; when it did not, draw2D redraws it
		// directly.
		boolean is2DUpdated = appMediator.update2DArea(dataBox == null);
		if(!is2DUpdated){
			appMediator.draw2D();
		}

		performance.report(landReport);

		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));

		appMediator.messageToStatusbar(MENU_NAME + "終了");
		appMediator.showReportLastRow();
	}

	///////////////////////////////////////////////////////////////////////////////
	//process2
	///////////////////////////////////////////////////////////////////////////////
	private void process2(CheckInfo checkInfoLine, CheckInfo checkInfoPolyline)
	{
		LandReport landReport = appMediator.getLandReport();

		String inputArea = forestWorkAreaConfirmDialog.getInputArea();

		File inputAreaFile = new File(inputArea);
		// Each early return here leaves both lists empty, so process1 opens no panel.
		if(!inputAreaFile.exists()){
			landReport.report(Reportable.WARNING, "ファイル" + inputArea + "がありません");
			return;
		}

		DXFData dxfDataArea = createDxfData(inputAreaFile, appMediator);
		if(dxfDataArea == null){
			return;
		}

		DXFPolyline[] polylineList = dxfDataArea.getPolylineArray();
		// A null array means the file has no polylines; an empty array simply adds no entries.
		if(polylineList == null){
			landReport.report(Reportable.WARNING, "ファイル" + inputArea + "の中にポリゴンがありません");
			return;
		}


		// Entries are numbered from 1; each polygon serves as its own shape and highlight, with
		// its first point as the locating point. Three polylines give entries 1, 2 and 3.
		for(int ii = 0; ii < polylineList.length; ii++){
			Polyline3d polyline3d_tmp = polylineList[ii].getPolyline3d();

			checkInfoPolyline.addInfo(
				 ii + 1,
				 inputArea + "のポリゴン",
				 polyline3d_tmp,
				 polyline3d_tmp.getFirstPoint(),
				 polyline3d_tmp);
		}

		landReport.report(Reportable.REPORT, inputArea + "のポリゴン数=" + polylineList.length);

		// Without the TIN option, only polygon entries are produced.
		if(!forestWorkAreaConfirmDialog.isCheckTin()){
			return;
		}

		// createTriPointTile decrypts and parses the same file a second time rather than reusing
		// dxfDataArea.
		TriPointTile triPointTile = createTriPointTile(inputAreaFile, appMediator);
		if(triPointTile == null){
			return;
		}

		java.util.ArrayList<TriPoint> triPointList = triPointTile.getTriPointList();
		if(triPointList.isEmpty()){
			return;
		}

		Object[] triPointArray = triPointList.toArray();
		// Each triangle becomes an entry numbered from 1, located at its centre; getCenter fills
		// the point passed in.
		for(int ii = 0; ii < triPointArray.length; ii++){
			TriPoint triPoint = (TriPoint)triPointArray[ii];
			Polyline3d polyline3d = triPoint.createPolyline3d();

			org.jogamp.vecmath.Point3d point3d = new org.jogamp.vecmath.Point3d();
			triPoint.getCenter(point3d);

			checkInfoLine.addInfo(
				 ii + 1,
				 "三角形",
				 polyline3d,
				 point3d,
				 polyline3d);
		}
	}

	///////////////////////////////////////////////////////////////////////////////
	//一時ファイル作成
	///////////////////////////////////////////////////////////////////////////////
	private static File createTmpFile(File input, AppMediator appMediator_tmp)
	{
		// Returns a new temporary file that holds everything after the header, or null after
		// reporting the reason.
		LandReport landReport = appMediator_tmp.getLandReport();

		if(!input.exists()){
			landReport.report(Reportable.WARNING,
				 "エリアファイル[" + input.getAbsolutePath() + "]がありません");
			return null;
		}

		//先頭のヘッダを読み飛ばし、残りの本体だけを一時ファイルへ書き出す
		byte[] headerRead = "林小班図作成エリアファイル000000".getBytes();
		// The header length is the byte count of the marker string, taken with getBytes() in the
		// platform default charset.
		int headerLength = headerRead.length;
		// For example, a 1,000-byte file with a 40-byte header gives a 960-byte body.
		long bodyLength = input.length() - headerLength;
		// A file shorter than the header is rejected; a file exactly the header's length gives an
		// empty body.
		if(bodyLength < 0){
			ErrorLog.println("ForestWorkAreaConfirmAction::process2 length=" + bodyLength);
			landReport.report(Reportable.WARNING, "変換でサイズのミスマッチが発生しました");
			return null;
		}
		// The whole body is held in memory, so its length must fit in an int-sized array.
		byte[] bodyRead = new byte[(int)bodyLength];

		try{
			FileInputStream fileInputStream = new FileInputStream(input);
			// The header bytes are read into the marker array and then ignored; their contents are
			// not compared.
			fileInputStream.read(headerRead);
			int read = fileInputStream.read(bodyRead);
			fileInputStream.close();
			// A single read must return the whole body; any shorter count makes the method return
			// null.
			if(read != bodyLength){
				ErrorLog.println("ForestWorkAreaConfirmAction::process2 length=" + bodyLength + " size=" + read);
				landReport.report(Reportable.WARNING, "変換でサイズのミスマッチが発生しました");
				return null;
			}
		}
		catch(FileNotFoundException e) {
			ErrorLog.println("ForestWorkAreaConfirmAction::process2 input FileNotFoundException");
			landReport.report(Reportable.WARNING, "変換でinputのFileNotFoundExceptionが発生しました");
			return null;
		}
		catch(IOException e) {
			ErrorLog.println("ForestWorkAreaConfirmAction::process2 input IOException");
			landReport.report(Reportable.WARNING, "変換でinputのFIOExceptionが発生しました");
			return null;
		}

		File parent = input.getParentFile();

		File tmp = null;
		try{
			// Created in the input's own directory with the prefix "tmp" and the default suffix;
			// createDxfData deletes it.
			tmp = File.createTempFile("tmp", null, parent);
		}
		catch(IOException e){
			landReport.report(Reportable.WARNING, input.getAbsolutePath() +
				 "の解読で一時ファイルの作成に失敗しました");
			return null;
		}

		try{
			FileOutputStream fileOutputStream = new FileOutputStream(tmp);
			fileOutputStream.write(bodyRead);
			fileOutputStream.close();
		}
		catch(IOException e){
			ErrorLog.println("ForestWorkAreaConfirmAction::process2 input IOException");
			landReport.report(Reportable.WARNING, "変換でoutputのFIOExceptionが発生しました");
			return null;
		}

		return tmp;
	}

	///////////////////////////////////////////////////////////////////////////
	private static DXFData createDxfData(File input, AppMediator appMediator_tmp)
	{
		// Turns the protected file into parsed DXF data: strip the header, decrypt to a second
		// temporary file, then parse it. Returns null after reporting any failure.
		LandReport landReport = appMediator_tmp.getLandReport();

		File tmpFile = createTmpFile(input, appMediator_tmp);
		if(tmpFile == null){
			return null;
		}

		File parent = input.getParentFile();

		File output = null;
		try{
			// A second temporary file receives the decrypted output.
			output = File.createTempFile("tmp", null, parent);
		}
		catch(IOException e){
			landReport.report(Reportable.WARNING, input.getAbsolutePath() +
				 "の解読で一時ファイルの作成に失敗しました");
			return null;
		}

		if(output == null){
			landReport.report(Reportable.WARNING, input.getAbsolutePath() +
				 "の解読で一時ファイルの作成に失敗しました");
			return null;
		}

		DXFData dxfData = null;

		InputStream inputStreamKey = null;
		try{
			String fileNameKey = "/ixdefen/main/forest/ForestWorkArea.map";
			// The key is loaded as a classpath resource bundled with this class and passed as a
			// stream to the decryptor.
			inputStreamKey = ForestWorkAreaConfirmAction.class.getResourceAsStream(fileNameKey);
			if(inputStreamKey == null) {
				ErrorLog.println("ForestWorkAreaConfirmAction::createDxfData inputStreamKey is null");
				landReport.report(Reportable.WARNING, input.getAbsolutePath() +
					 "の解読でキー取得に失敗しました");
				return null;
			}

			// Decrypts the headerless body file into the output file; false means failure.
			boolean ret = CryptoUtil.decryptoFile(tmpFile.getAbsolutePath(), output.getAbsolutePath(), inputStreamKey);
			if(ret == false){
				landReport.report(Reportable.WARNING, input.getAbsolutePath() +
					 "の解読に失敗しました");
				return null;
			}

			// Parses the decrypted file with layer, obstacle and side checks all turned off.
			dxfData = DXFReadAction.process4(
				 output,
				 false,							//neighboringTINByTriangle
				 5.0,							//thresholdAngle
				 false,							//isSkip
				 false,							//isLayer
				 false,							//isLayerFitting
				 null,							//layerString
				 -9,							//obstacleRegister
				 false,							//obstacleUnite
				 false,							//isObstacleUsesZ
				 0.0,							//obstacleBoxHeight
				 false,							//isCheckLeft,
				 false,							//isCheckFarLeft,
				 false,							//isCheckRight,
				 false,							//isCheckFarRight,
				 MENU_NAME,
				 appMediator_tmp);
			if(dxfData == null){
				landReport.report(Reportable.WARNING, input.getAbsolutePath() +
					 "の解読で一時ファイルのリードに失敗しました");
				return null;
			}
		}
		finally{
			// Both temporary files are deleted on every exit from the try block, including the
			// early returns.
			tmpFile.delete();
			output.delete();
		}

		return dxfData;
	}

	///////////////////////////////////////////////////////////////////////////
	static TriPointTile createTriPointTile(File input, AppMediator appMediator_tmp)
	{
		// Builds one merged triangulation from every polygon in the file, or returns null after
		// reporting which step failed.
		LandReport landReport = appMediator_tmp.getLandReport();

		DXFData dxfData = createDxfData(input, appMediator_tmp);
		if(dxfData == null){
			return null;
		}

		DXFPolyline[] polylineList = dxfData.getPolylineArray();
		if(polylineList == null){
			landReport.report(Reportable.WARNING, "ファイル" + input.getAbsolutePath() +
				 "の中にポリゴンがありません");
			return null;
		}

		landReport.report(Reportable.REPORT, input.getAbsolutePath() +
			 "のポリゴン数=" + polylineList.length);

		ArrayList polyline2dList = new ArrayList(polylineList.length);

		for(int ii = 0; ii < polylineList.length; ii++){
			// The polyline is cloned so that setting z to 0 flattens a copy to 2D and leaves the
			// DXF data unchanged.
			Polyline3d polyline3d_tmp
				 = (Polyline3d)polylineList[ii].getPolyline3d().clone();
			polyline3d_tmp.setZ(0);
			polyline2dList.add(polyline3d_tmp);
		}

		PolygonChecker polygonChecker = PolygonCheckerUtil.createPolygonChecker(
			polyline2dList,
			false,
			true,
			null);

		if(polygonChecker == null){
			landReport.report(Reportable.WARNING, "ファイル" + input.getAbsolutePath() +
				 "のポリゴン構造作成に失敗しました");
			ErrorLog.println("ForestWorkAreaConfirmAction::createTriPointTile fail polygonChecker");
			return null;
		}

		// The checker groups the flattened polylines into outer polygons, and each outer polygon
		// is triangulated on its own.
		PolygonOutside[] polygonOutside = polygonChecker.referPolygonOutside();
		if(polygonOutside == null){
			landReport.report(Reportable.WARNING, "ファイル" + input.getAbsolutePath() +
				 "のポリゴン構造内にポリゴンがありません");
			ErrorLog.println("ForestWorkAreaConfirmAction::createTriPointTile null polygonOutside");
			return null;
		}

		TriPointTile[] triPointTile = new TriPointTile[polygonOutside.length];

		// If any one polygon fails to triangulate, the whole result is null and no partial tile is
		// returned.
		for(int ii = 0; ii < polygonOutside.length; ii++){
			triPointTile[ii] = polygonOutside[ii].createTriPointTile();
			if(triPointTile[ii] == null){
				landReport.report(Reportable.WARNING, "ファイル" + input.getAbsolutePath() +
					 "のTIN作成に失敗しました");
				ErrorLog.println("ForestWorkAreaConfirmAction::createTriPointTile fail polygonOutside[ii].createTriPointTile()");
				return null;
			}
		}

		// The per-polygon tiles are combined into the single tile whose triangle list process2
		// reads.
		TriPointTile triPointTileMerged = TriPointTile.createMerged(triPointTile);

		return triPointTileMerged;
	}
}
