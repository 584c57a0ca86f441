/*
 * Runs a dialog-driven job that writes one polyline shapefile of TIN edges. Each edge that two
 * triangles share in the TIN text files becomes a line carrying the plane-to-plane angle, the mid
 * height and a colour band. Control passes actionPerformed, process1 (new thread), process2
 * (cursor, monitor, errors), process3 (check info), process4 (inputs, sheets, shapefile), process5
 * (per sheet), process6 (per tile) and addRecord. createShpData runs before the sheet loop and
 * saveShpFile after it. The progress monitor reads the inherited measure fields, and the
 * consecutive field numbers the check frames of one run.
 */
package ixdefen.main.laser;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.net.NetLink;
import ixdefen.net.NetNode;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetWork;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 「TINからシェープ保存」アクション
 *
 */
public class LaserTinShpSaveAction extends MeasurableAction {
	
	/* メニューアイテム名 */
	private static final String MENU_NAME = "TINからシェープ保存";
	
	/**
	 * Passed as the third argument of the NetWork constructor in process6, after the bounding
	 * rectangle and the point count.
	 */
	private static final int POINT_PER_TILE = 30;
	
	/**
	 * Name of the third attribute field, which addRecord fills with a colour word chosen from the
	 * angle.
	 */
	private static final String NAME_COLOR = "COLOR";
	
	/**
	 * Decimal places of the numeric ANGLE and ALTI fields, each 10 characters wide.
	 */
	private static final int DECIMAL_PLACE = 3;
	
	
	/* このアクションを作成したメディエータ */
	private AppMediator appMediator;
	
	/* 処理条件を入力するダイアログ */
	private LaserTinShpSaveDialog laserTinShpSaveDialog;
	
	/* 枝番 */
	private int consecutive;
	
	/* テンポラリリスト */
	private ArrayList arrayListWork = new ArrayList(100);
	
	/**
	 * コンストラクタ
	 * @param mediator
	 */
	public LaserTinShpSaveAction(AppMediator mediator) {
		// The "..." in the label marks that choosing the item opens a dialog first.
		super(MENU_NAME + "...");
		appMediator = mediator;
	}
	
	/**
	 * アクションの処理
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		super.measureInitialize();
		
		/* 対話ダイアログを準備する */
		LandFrame frame = appMediator.getLandFrame();
		// The dialog is built, packed and centred once, then reused. Later calls only re-run
		// initialize, so the window keeps wherever the user left it.
		if(laserTinShpSaveDialog == null) {
			laserTinShpSaveDialog = new LaserTinShpSaveDialog(MENU_NAME);
			laserTinShpSaveDialog.initialize();
			laserTinShpSaveDialog.pack();
			laserTinShpSaveDialog.setLocationToCenter(frame);
		} else {
			laserTinShpSaveDialog.initialize();
		}
		
		/* 対話ダイアログで処理の条件を入力させる */
		laserTinShpSaveDialog.show();
		// On cancel nothing is started. measureInitialize has already run, but no thread or
		// monitor exists.
		if(!laserTinShpSaveDialog.isOK()) {
			return;
		}
		
		/* TINからシェープ保存処理を起動する */
		process1();
	}
	
	/**
	 * TINからシェープ保存処理を別スレッドで処理する
	 */
	private void process1() {
		
		/* 処理本体を生成する */
		Runnable runner = new Runnable() {
			
			@Override
			public void run() {
				process2();
			}
		};
		
		/* 別スレッド実行する */
		Thread thread = new Thread(runner);
		// The whole job runs off the calling thread, so actionPerformed returns at once after the
		// dialog closes.
		thread.start();
	}
	
	/**
	 * TINからシェープ保存処理
	 */
	private void process2() {
		Performance performance = new Performance();
		LandReport report = appMediator.getLandReport();
		// Memory figures are reported before the work so they can be compared with the figures
		// reported in finally.
		report.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));
		LandStatusBar landStatusBar = appMediator.getLandStatusBar();
		landStatusBar.message(MENU_NAME + "開始...");
		
		LandFrame frame = appMediator.getLandFrame();
		Cursor cursor = frame.getCursor();
		// The old cursor is kept so the finally block can restore it on every exit path.
		frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		/* 処理実行 */
		try {
			/* 処理状況監視モニタを起動する */
			MonitorMulti monitorSwing = new MonitorMulti(this, MENU_NAME);
			// The monitor is given this action so it can show the measureString and measureCount
			// fields while the work updates them.
			monitorSwing.spawn(appMediator.getLandFrame());
			/* 処理本体を実行する */
			process3();
		} catch(OutOfMemoryError error) {
			// Out-of-memory ends the job with a report line and a dialog. Other exceptions only
			// print a stack trace. In both cases the finally block still runs despite the return.
			System.gc();
			report.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			report.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			/* カーソルをもどす */
			frame.setCursor(cursor);
			performance.report(report);
			report.report(Reportable.REPORT, MENU_NAME + "終了");
			report.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
			landStatusBar.message(MENU_NAME + "終了");
			appMediator.showReportLastRow();
			// Set on every exit, including the returns in the catch blocks, because finally always
			// runs.
			measureProcessDone = true;
		}
	}
	
	/**
	 * 座標リストの準備とTINから段差シェープ保存処理
	 */
	private void process3() {
		
		LandReport report = appMediator.getLandReport();
		
		/* チェック情報 */
		CheckInfo checkInfo = new CheckInfo(1000);
		
		/* TINから段差シェープ保存本体 */
		process4(checkInfo);
		
		// Runs even when process4 returned early, so any frames already added, such as the overall
		// area, are still handed over.
		appMediator.setCheckInfoChecked(checkInfo, MENU_NAME);

		/* 座標表示モードを表示図面にする */
		appMediator.popCoordListPanelChecked();

	}

	/**
	 * TINから段差シェープ保存本体
	 * @param checkInfo
	 */
	private void process4(CheckInfo checkInfo) {
		LandReport report = appMediator.getLandReport();
		
		/* TINファイルのフォルダを準備する */
		String folderName = laserTinShpSaveDialog.getFolder1();
		// Each failed check shows a warning and returns before the shapefile is created, so
		// nothing is written.
		if(folderName == null || folderName.length() == 0) {
			appMediator.showWarningDialog("TINファイルのフォルダが指定されていません");
			return;
		}
		
		File folder = new File(folderName);
		if(!folder.exists()) {
			appMediator.showWarningDialog("フォルダ[" + folderName + "]がありません");
			return;
		}
		if(!folder.isDirectory()) {
			appMediator.showWarningDialog(
					"フォルダ[" + folderName + "]はフォルダではありません");
			return;
		}
		
		/* フォルダの中のファイルリストを取得する */
		File[] files = folder.listFiles();
		// listFiles gives null when the folder cannot be read, and that case is handled like an
		// empty folder.
		if(files == null || files.length == 0) {
			appMediator.showWarningDialog(
					"フォルダ[" + folderName + "]にファイルがありません");
			return;
		}
		
		/* 図面縮尺を準備する */
		boolean CHUMOKU = false;
		// Defaults to 2500. CHUMOKU is true only for the four-way 2500 option. An unknown option
		// is logged and processing continues with 2500 and CHUMOKU false.
		int scale = 2500;
		if(laserTinShpSaveDialog.isScale500()) {
			scale = 500;
		} else if(laserTinShpSaveDialog.isScale1000()) {
			scale = 1000;
		} else if(laserTinShpSaveDialog.isScale2500Four()) {
			scale = 2500;
			CHUMOKU = true;
		} else if(laserTinShpSaveDialog.isScale2500Whole()) {
			scale = 2500;
		} else {
			ErrorLog.println("LaserTinShpSaveAction::process4 unknown map level");
		}
		
		/* 処理範囲を準備する */
		Rect2d rect2dAll = null;
		// The area comes from the dialog rectangle, from a box centred on the reference point, or,
		// otherwise, from the box of all loaded data.
		if(laserTinShpSaveDialog.isAreaRect()) {
			rect2dAll = new Rect2d(
					laserTinShpSaveDialog.getMinX(),
					laserTinShpSaveDialog.getMinY(),
					laserTinShpSaveDialog.getMaxX(),
					laserTinShpSaveDialog.getMaxY());
		} else if(laserTinShpSaveDialog.isAreaRefer()) {
			int panelIndex = appMediator.getPanelIndex(-1);
			Point3d point3dRefer = appMediator.getReferencePoint(panelIndex);
			if(point3dRefer == null) {
				appMediator.showWarningDialog(MENU_NAME + "", "参照点が設定されていません");
				return;
			}
			double sizeW = laserTinShpSaveDialog.getSizeW();
			double sizeH = laserTinShpSaveDialog.getSizeH();
			// Example: reference point (1000, 2000) with W 300 and H 200 gives the box (850,
			// 1900)-(1150, 2100).
			rect2dAll = new Rect2d(
					point3dRefer.x - sizeW / 2,
					point3dRefer.y - sizeH / 2,
					point3dRefer.x + sizeW / 2,
					point3dRefer.y + sizeH / 2);
		} else {
			Rect3d rect3dTotal = appMediator.getTotalDataBox();
			if(rect3dTotal == null) {
				appMediator.showWarningDialog(MENU_NAME, "範囲を参照するデータがありません");
				return;
			}
			rect2dAll = new Rect2d(rect3dTotal.minX, rect3dTotal.minY, rect3dTotal.maxX, rect3dTotal.maxY);
		}
		
		/* チェック図形(枠)を保存する */
		Polyline3d polyline3d = new Polyline3d(5);
		// A closed ring of five points, the last repeating the first, with z fixed at -999.0.
		polyline3d.add(rect2dAll.minX, rect2dAll.minY, -999.0);
		polyline3d.add(rect2dAll.maxX, rect2dAll.minY, -999.0);
		polyline3d.add(rect2dAll.maxX, rect2dAll.maxY, -999.0);
		polyline3d.add(rect2dAll.minX, rect2dAll.maxY, -999.0);
		polyline3d.add(rect2dAll.minX, rect2dAll.minY, -999.0);
		checkInfo.addInfo("全体の範囲", polyline3d,
				new Point3d(rect2dAll.minX, rect2dAll.minY, -999.0), polyline3d);
		// The survey X label is printed with the y range and the survey Y label with the x range.
		report.report(Reportable.REPORT, "全体の範囲 測量X " + rect2dAll.minY + " " + rect2dAll.maxY);
		report.report(Reportable.REPORT, "全体の範囲 測量Y" + rect2dAll.minX + " " + rect2dAll.maxX);
		
		/* (シェープファイルの)図郭を計算する */
		ArrayList listName = new ArrayList(10);
		ArrayList listRect = new ArrayList(10);
		// listName and listRect are filled in parallel, so index j of one pairs with index j of
		// the other. A count of zero is logged and the run ends without a shapefile.
		int sheetSize = SheetUtil.calcSheetRect(
				0, scale, CHUMOKU, false,
				rect2dAll.minX, rect2dAll.minY, rect2dAll.maxX, rect2dAll.maxY,
				listName, listRect, report);
		Chk.wrt("LaserTinShpSaveAction::process4 count=" + sheetSize);
		if(sheetSize == 0) {
			ErrorLog.println("LaserTinShpSaveAction::process4 fail nameList " + rect2dAll);
			return;
		}
		
		/* (結果)シェープファイルを作成する */
		File fileShape = new File(laserTinShpSaveDialog.getSaveShp());
		// One shapefile collects the lines of all sheets. It is saved even when no file matched,
		// and then holds zero records.
		SHPData shpData = createShpData(fileShape);
		// Reset per run and pre-incremented in process5, so frame numbers start at 1 for each run.
		consecutive = 0;
		Object[] objNameList = listName.toArray();
		
		/* (シェープファイルの)図郭の単位でループ処理する */
		for(int j = 0; j < objNameList.length; j++) {
			// Progress text such as "NAME 3/12" for the third of twelve sheets.
			measureString0 = objNameList[j] + " " + (j + 1) + "/" + objNameList.length;
			int lengthFrom = ((String)objNameList[j]).length();
			File file = null;
			
			/* ファイル名(拡張子を除く)が図郭名で終わるファイルをさがす */
			for(int i = 0; i < files.length; i++) {
				if(!files[i].isFile()) {
					continue;
				}
				String filename = files[i].getName();
				if(!StringUtil.isSameExtension(filename, ".txt")) {
					continue;
				}
				String body = StringUtil.getBodyName(filename);
				int lengthBody = body.length();
				if(lengthBody < lengthFrom) {
					continue;
				}
				// Case-insensitive suffix match on the name without extension. Example: sheet
				// "ABC12" (5 chars) and file "tin_abc12.txt" give body "tin_abc12", whose last
				// five chars "abc12" match. The first match in listFiles order wins.
				if(body.substring(lengthBody - lengthFrom, lengthBody).compareToIgnoreCase(
						(String)objNameList[j]) == 0) {
					file = files[i];
					break;
				}
			}
			
			/* ファイル名がマッチしたTINファイルからのみ作図する */
			if(file != null) {
				// A sheet with no matching .txt file gets neither a frame nor any lines.
				process5(file,
						rect2dAll,
						(Rect2d)listRect.get(j),
						(String)objNameList[j],
						shpData, checkInfo);
			}
			
		}
		
		/* シェープファイルを保存する */
		saveShpFile(shpData, report);
	}
		
	/**
	 * TINファイル個別
	 */
	private void process5(
			File file,
			Rect2d rect2dAll,
			Rect2d rect2d, String sheetName,
			SHPData shpData,
			CheckInfo checkInfo) {
		/* 全体範囲とTINファイルデータ範囲の共有部分を収める */
		Rect2d rect2dInt = rect2dAll.getIntersection(rect2d);
		// With a null intersection the sheet is skipped before a frame number is used or the file
		// is read.
		if(rect2dInt == null) {
			Chk.wrt("LaserTinShpSaveAction::process5 null rect2dInt " + sheetName);
			return;
		}
		
		/* チェック図形(枠)を保存する */
		Polyline3d polyline3d = new Polyline3d(5);
		polyline3d.add(rect2dInt.minX, rect2dInt.minY, -999.0);
		polyline3d.add(rect2dInt.maxX, rect2dInt.minY, -999.0);
		polyline3d.add(rect2dInt.maxX, rect2dInt.maxY, -999.0);
		polyline3d.add(rect2dInt.minX, rect2dInt.maxY, -999.0);
		polyline3d.add(rect2dInt.minX, rect2dInt.minY, -999.0);
		Point3d point3dOrigin = new Point3d(rect2dInt.minX, rect2dInt.minY, -999.0);
		// The frame is the part of the sheet inside the overall area, not the whole sheet.
		checkInfo.addInfo(++consecutive, sheetName, polyline3d, point3dOrigin, polyline3d);
		
		/* TINファイルを読み込む */
		measureCountAll = 1;
		measureCountCurrent = 0;
		measureString1 = "read " + file.getAbsolutePath();
		// A read failure or an empty file yields null, and the sheet then adds no lines.
		TriPointTile tile = readTinTxt(file);
		if(tile == null) {
			return;
		}
		/* (結果シェープファイルに)段差線分を作成する */
		process6(tile, shpData, file.getName());
	}
	

	/**
	 * 段差を作成する
	 * @param tile 三角形タイルズ
	 * @param shpData 出力シェープファイル
	 * @param filename TINファイル名
	 */
	private void process6(TriPointTile tile, SHPData shpData, String filename) {
		
		int pointSize = tile.size();
		// With fewer than two points no network is built and nothing is added.
		if(pointSize < 2) {
			return;
		}
		/* タイル内の三角形リストを準備し、タイル内の全三角形に対してループ処理する */
		Rect3d rect3d = new Rect3d();
		tile.getRect3d(rect3d);
		Rect2d rect2d = new Rect2d(
				rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		Object[] objarrayTriPoint = tile.getTriPointList().toArray();

		// Reused for every triangle. Slot 3 repeats apex0 to close the ring, which is why 4 points
		// are passed to addPolygon.
		double[] x = new double[4];
		double[] y = new double[4];
		double[] z = new double[4];

		
		measureString1 = filename + " ネットワーク作成";
		measureCountAll = objarrayTriPoint.length;
		NetWork network = new NetWork(rect2d, pointSize, POINT_PER_TILE);
		for(int i = 0; i < objarrayTriPoint.length; i++) {
			measureCountCurrent = i;
			TriPoint triPointActive = (TriPoint)objarrayTriPoint[i];

			x[0] = triPointActive.apex0.x;
			y[0] = triPointActive.apex0.y;
			z[0] = triPointActive.apex0.z;

			x[1] = triPointActive.apex1.x;
			y[1] = triPointActive.apex1.y;
			z[1] = triPointActive.apex1.z;

			x[2] = triPointActive.apex2.x;
			y[2] = triPointActive.apex2.y;
			z[2] = triPointActive.apex2.z;

			x[3] = triPointActive.apex0.x;
			y[3] = triPointActive.apex0.y;
			z[3] = triPointActive.apex0.z;

			/* ネットワークに三角形を加える */
			network.addPolygon(4, x, y, z, triPointActive, true);
		}
		
		/* ネットワーク全体のリンクを処理する */
		Object[] objarrayNetLink = network.getLinkArray();
		// An empty network leaves this file with no lines.
		if(objarrayNetLink == null || objarrayNetLink.length == 0) {
			return;
		}
		int countSaved = 0;
		measureString1 = filename + " 角度チェック";
		measureCountAll = objarrayNetLink.length;
		for(int i = 0; i < objarrayNetLink.length; i++) {
			measureCountCurrent = i;
			/* 処理対象リンク */
			NetLink netLinkActive = (NetLink)objarrayNetLink[i];
			/* 開始ノードと終了ノード */
			NetNode netNodeInit = netLinkActive.getInitNode();
			NetNode netNodeTerm = netLinkActive.getTermNode();
			/* 開始ノードと終了ノードが同じ場合 */
			if(netNodeInit == netNodeTerm) {
				continue;
			}
			/* リンク左右の三角形を取得する */
			NetPolygon netPolygonL = netLinkActive.getPolygonL();
			// A link with a polygon on only one side is skipped, so only edges shared by two
			// triangles become lines.
			if(netPolygonL == null) {
				continue;
			}
			NetPolygon netPolygonR = netLinkActive.getPolygonR();
			if(netPolygonR == null) {
				continue;
			}
			
			TriPoint triPointL = (TriPoint)netPolygonL.getSource();
			TriPoint triPointR = (TriPoint)netPolygonR.getSource();
			if(triPointL == null || triPointR == null) {
				Chk.wrt("LaserTinShpSaveAction::process6 null triPoint L R");
				continue;
			}

			/* リンク左側三角形の平面パラメータを取得する */
			if(!Geom3d.getPlaneParameter(
					triPointL.apex0.x,
					triPointL.apex0.y,
					triPointL.apex0.z,
					triPointL.apex1.x,
					triPointL.apex1.y,
					triPointL.apex1.z,
					triPointL.apex2.x,
					triPointL.apex2.y,
					triPointL.apex2.z)) {
				continue;
			}
			// The plane result is read from static fields of Geom3d, so it must be copied here
			// before the next getPlaneParameter call overwrites it. A false return skips the link.
			double a0 = Geom3d.parameterA;
			double b0 = Geom3d.parameterB;
			double c0 = Geom3d.parameterC;

			/* リンク右側三角形の平面パラメータを取得する */
			if(!Geom3d.getPlaneParameter(
					triPointR.apex0.x,
					triPointR.apex0.y,
					triPointR.apex0.z,
					triPointR.apex1.x,
					triPointR.apex1.y,
					triPointR.apex1.z,
					triPointR.apex2.x,
					triPointR.apex2.y,
					triPointR.apex2.z)) {
				continue;
			}
			double a1 = Geom3d.parameterA;
			double b1 = Geom3d.parameterB;
			double c1 = Geom3d.parameterC;

			/* 角度をチェックする */
			double angle = Geom3d.getPlanePlaneAngle(a0, b0, c0, a1, b1, c1);
			// Mean height of the two ends, for example 10.0 and 12.0 give 11.0. It goes to the
			// ALTI field.
			double zCenter = (netNodeInit.z + netNodeTerm.z) / 2;
			addRecord(
					netNodeInit.x, netNodeInit.y, netNodeInit.z,
					netNodeTerm.x, netNodeTerm.y, netNodeTerm.z,
					zCenter, angle,
					shpData);
			countSaved++;
		}
		// The count of lines written for this file only goes to the debug output.
		Chk.wrt("LaserTinShpSaveAction::process6 count=" + countSaved);
	}
	
	/**
	 * 線分を追加する(結果のシェープファイルへ)
	 */
	private void addRecord(
			double x0, double y0, double z0,
			double x1, double y1, double z1,
			double z, double angle,
			SHPData shp) {
		
		LandReport report = appMediator.getLandReport();
		Polyline3d polyline3d = new Polyline3d(2);
		polyline3d.add(x0, y0, z0);
		polyline3d.add(x1, y1, z1);
		double angleDegre = Math.toDegrees(angle);
		/* 線分を作成する */
		SHPRecord shpRecord = shp.createNewRecord();
		// Attribute indexes follow the field order in createShpData: 0 ANGLE, 1 ALTI, 2 COLOR.
		shpRecord.setAttributeDouble(0, angleDegre);
		shpRecord.setAttributeDouble(1, z);
		
		/* 角度に応じて色を決める */
		if(angleDegre <= 120){
			shpRecord.setAttributeMisc(2, "red", report);
		}else if(angleDegre <= 130){
			shpRecord.setAttributeMisc(2, "magenta", report);
		}else if(angleDegre <= 140){
			shpRecord.setAttributeMisc(2, "yellow", report);
		}else if(angleDegre <= 150){
			shpRecord.setAttributeMisc(2, "green", report);
		}else if(angleDegre <= 160){
			shpRecord.setAttributeMisc(2, "cyan", report);
		}else {
			shpRecord.setAttributeMisc(2, "blue", report);
		}
		
		

		SHPPolyline shpPolyline = new SHPPolyline(polyline3d, true, false, shpRecord);
		// The polyline is attached to the record before the record is added to the data.
		shpRecord.addElement(shpPolyline);
		shp.addRecord(shpRecord);
	}
	
	/**
	 * TINファイルを読み込んで三角形を作成する(TINタイル単位)
	 * @param file TINファイル
	 * @return 三角形タイルズ
	 */
	private TriPointTile readTinTxt(File file) {
		TriPointTile triPointTile = null;
		LandReport report = appMediator.getLandReport();
		
		/* TINファイルを読み込む */
		TINTxtReader txtReader = new TINTxtReader();
		// A failed read or a point count of zero or less gives null. Both are only logged, and
		// process5 then skips the sheet.
		boolean ok = txtReader.readTxtFile(file.getAbsolutePath(), true, report);
		if(!ok) {
			Chk.wrt("LaserTinShpSaveAction::readTinTxt fail " + file.getAbsolutePath());
			return null;
		}
		/* 読み込んだ件数を判定する */
		int nPoint = txtReader.getCount();
		if(nPoint <= 0) {
			Chk.wrt("LaserTinShpSaveAction::readTinTxt empty " + file.getAbsolutePath());
			return null;
		}
		// The tile is built from what the reader has just loaded, so it must follow a successful
		// readTxtFile.
		triPointTile = txtReader.createTriPointTile();
		return triPointTile;
	}
	
	/**
	 * シェープファイルを準備する
	 * @param file シェープファイル
	 * @return (結果)シェープデータ
	 */
	private SHPData createShpData(File file) {
		LandReport report = appMediator.getLandReport();
		/* フィールドを生成する */
		String[] fieldname = new String[3];
		char[] fieldtype = new char[3];
		int[] fieldwidth = new int[3];
		int[] fielddecimal = new int[3];
		int[] usedsize = null;
		int[] usedindex = null;
		
		fieldname[0] = "ANGLE";
		fieldtype[0] = 'N';
		fieldwidth[0] = 10;
		fielddecimal[0] = DECIMAL_PLACE;

		fieldname[1] = "ALTI";
		fieldtype[1] = 'N';
		fieldwidth[1] = 10;
		fielddecimal[1] = DECIMAL_PLACE;
		
		fieldname[2] = NAME_COLOR;
		fieldtype[2] = 'C';
		fieldwidth[2] = 10;
		fielddecimal[2] = 0;
		
		SHPData shpData = new SHPData(
				13, file.getName(), file.getAbsolutePath(),
				fieldname, fieldtype, fieldwidth, fielddecimal, 
				usedsize, usedindex, report);
		// Marked editable before any record is added by addRecord.
		shpData.setEditable();
		
		return shpData;
	}
	
	/**
	 * 段差線分シェープファイルを保存する
	 * @param shpData 出力シェープデータ
	 * @param report レポートパネル
	 */
	private void saveShpFile(SHPData shpData, LandReport report) {
		// Saving is shown as one step. Clearing measureString1 drops the last per-file text from
		// the monitor.
		measureCountAll = 1;
		measureCountCurrent = 0;
		measureString0 = "シェープファイル保存";
		measureString1 = null;
		// The file is written to the full name held by shpData, and the record count is then
		// reported.
		SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData, 3, -1, false, report, false);
		report.report(Reportable.REPORT, shpData.getFullName()
				+ "を保存しました レコード数=" + shpData.getRecordSize());
	}
	
}
