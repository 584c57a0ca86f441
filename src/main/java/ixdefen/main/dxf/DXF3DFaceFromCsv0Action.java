/*
 * Reads a CSV of points, groups them by its layer column and writes each group as DXF 3D faces to
 * a chosen file. actionPerformed shows the dialog, checks the two paths and starts a worker thread
 * that runs process0, then process1, process2 and process3 in turn. process0 shows the wait
 * cursor, the progress monitor and the memory reports around the work, and it sets
 * measureProcessDone when done. process2 builds the per-layer point lists and the DXF. process3
 * turns each list into faces, and process1 afterwards centres the 3D scene on the data's bounding
 * box.
 */
package ixdefen.main.dxf;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dxf.DXFColorTable;
import ixdefen.file.dxf.DXFData;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * CSVから3DFACEのDXFへ変換
 */
public class DXF3DFaceFromCsv0Action extends MeasurableAction {
	 
	 //  メニューの名称
	private static final String MENU_NAME = "CSVから3DFACEのDXFへ変換";	
	//  縮尺既定値 
	private static final int MAP_LEVEL = 2500;	
	private static final int SHEET_WIDTH  = 2000;	//  用紙横幅
	private static final int SHEET_HEIGHT = 1500;	//  用紙縦幅
	//  変換処理ダイアログ
	private DXF3DFaceFromCsv0Dialog dxf3DFaceFromCsv0Dialog;
	//  アプリメディエータ
	private AppMediator appMediator;
	private int consecutiveChecked = 0;
	private int consecutiveConfirm = 0;
	/**
	 * コンストラクタ
	 * @param appMediator アプリメディエータ
	 */
	public DXF3DFaceFromCsv0Action(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}	
	/**
	 * メニューが選択された
	 * @param e 選択イベント
	 */
	public void actionPerformed(ActionEvent e) {
		// Called before the dialog opens so that each menu selection starts a new measured run;
		// process0 sets measureProcessDone at the end.
		super.measureInitialize();
		LandFrame landFrame = appMediator.getLandFrame();	//  ウインドウ
		// The dialog is built, packed and centred only once; later runs reuse it and call
		// initialize again to reset its fields.
		if(dxf3DFaceFromCsv0Dialog == null) {
			//  変換処理ダイアログ
			dxf3DFaceFromCsv0Dialog = new DXF3DFaceFromCsv0Dialog(
					MENU_NAME, appMediator);
			dxf3DFaceFromCsv0Dialog.initialize();
			//  幅・高さをダイアログのコントロールに合わせる
			dxf3DFaceFromCsv0Dialog.pack();
			//  画面中央にする
			dxf3DFaceFromCsv0Dialog.setLocationToCenter(landFrame);
		} else {
			dxf3DFaceFromCsv0Dialog.initialize();
		}
		dxf3DFaceFromCsv0Dialog.show();
		// isOK is read straight after show, so show must block until the user closes the dialog.
		if( ! dxf3DFaceFromCsv0Dialog.isOK() ) return;
		//  入力CSVファイル・チェック
		String openCsv = dxf3DFaceFromCsv0Dialog.getOpenCsv();
		if(openCsv == null || openCsv.length() == 0) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return;
		}
		File fileOpen = new File(openCsv);
		// The input file must already exist, but the output only needs a non-empty name because
		// the DXF writer creates it.
		if(! fileOpen.exists()) {
			appMediator.showWarningDialog("jTextFieldFolderSaveDxf[" + openCsv + "]が"
			+ "ありません");
			return;
		}
		//  出力DXFファイル・チェック
		String saveDxf = dxf3DFaceFromCsv0Dialog.getSaveDxf();
		if(saveDxf == null || saveDxf.length() == 0) {
			appMediator.showWarningDialog("出力ファイルが指定されていません");
			return;
		}
		File fileSave = new File(saveDxf);
		// The report panel is brought forward before the work starts, so progress messages are
		// visible while the thread runs.
		appMediator.popReportPanel();
		spawn(fileOpen, fileSave);
	}
		
	/**
	 * メニュー選択時処理を別スレッドで行う
	 * @param fileOpen	入力CSVファイル
	 * @param fileSave	出力DXFファイル
	 */
	private void spawn(final File fileOpen, final File fileSave) {
		final Runnable runnable = new Runnable() {
			public void run() {
				process0(fileOpen, fileSave);
			}
			
		};
		// The conversion runs off the event thread, so actionPerformed returns at once and the
		// window stays responsive.
		Thread thread = new Thread(runnable); 
		thread.start();
	}
	
	/**
	 * 読み込み・処理・書き込み
	 * @param fileOpen	入力CSVファイル
	 * @param fileSave	出力DXFファイル
 	 */
	private void process0(File fileOpen, File fileSave) {	
		Performance perform = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR, perform.getMemoryInformation(false));
		LandStatusBar landStatusBar = appMediator.getLandStatusBar();
		landStatusBar.message(MENU_NAME + "開始...");
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		// The previous cursor is kept so the finally block can restore it whatever way processing
		// ends.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR)); 	
		try {
			MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
			monitorMulti.spawn(appMediator.getLandFrame());
			process1(fileOpen, fileSave, monitorMulti);
		} catch (OutOfMemoryError outOfMemoryError) {
			// Out of memory is handled on its own path with a warning dialog; the return still
			// runs the finally block.
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		} catch (Exception exception) {
			// Any other exception is only printed; the finally block still writes the end-of-run
			// report.
			exception.printStackTrace();
		} finally {
			landFrame.setCursor(cursor);	//  元に戻す
			perform.report(landReport);
			landReport.report(Reportable.REPORT, MENU_NAME + "終了");
			landReport.report(Reportable.SEPARATOR, perform.getMemoryInformation(true));
			landStatusBar.message(MENU_NAME + "終了");
			appMediator.showReportLastRow();
			// Set in finally, so it is reached on success, on failure and after running out of
			// memory.
			measureProcessDone = true;
		}
	}
	
	/**
	 * 読み込み・処理・書き込み
	 * @param fileOpen	入力CSVファイル
	 * @param fileSave	出力DXFファイル
	 * @param monitorMulti モニター
	 */
	private void process1(File fileOpen, File fileSave, MonitorMulti monitorMulti) {	
		LandReport landReport = appMediator.getLandReport();
		//  重なり・リスト初期化 
		CheckInfo checked = new CheckInfo(1000);
		//  結線エラー・リスト初期化 
		CheckInfo confirm = new CheckInfo(1000);
		Rect3d totalDataBox = new Rect3d();
 
		// The Z bounds start at -999.0 before process2 expands the box with every point read.
		totalDataBox.minZ = -999.0;
		totalDataBox.maxZ = -999.0;
 		process2(fileOpen, fileSave, checked, confirm, totalDataBox);
		if(measureCanceled) {
			landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました"); 
		} else {
			// The new box is added to the scene only when the mediator holds no total box yet, so
			// existing data keeps its reference point.
			Rect3d totalDataBox0 = appMediator.getTotalDataBox();
			if(totalDataBox0 == null) {
				TrunkScene trunkScene = appMediator.getTrunkScene();
				if(trunkScene != null) {
					trunkScene.addMapRectangle(totalDataBox, false);
					Point3d center = trunkScene.getCenter();
					if(center != null) {
						appMediator.updateRefCoord(center, 0, 0);
					}
				}
			}

			//  重なり・リストを表示
			appMediator.setCheckInfoChecked(checked, MENU_NAME);
			appMediator.setCheckInfoConfirm(confirm);
			// The overlap list takes priority; the connection-error panel is shown only when no
			// overlaps were recorded.
			if(checked.size() > 0) {
				appMediator.popCoordListPanelChecked();
			} else if(confirm.size() > 0) {
				appMediator.popCoordListPanelConfirm();
			}
		}
		// This runs even after a cancel: if the scene has no centre yet, the mediator's existing
		// total box is used to give it one.
		TrunkScene trunkScene = appMediator.getTrunkScene();
		if(trunkScene != null) {
			Point3d center = trunkScene.getCenter();
			if(center == null) {
				Rect3d totalDataBox0 = appMediator.getTotalDataBox();
				if(totalDataBox0 != null) {
					trunkScene.addMapRectangle(totalDataBox0, false);
					center = trunkScene.getCenter();
				}
			}
			if(center != null) {
				appMediator.updateRefCoord(center, 0, 0);
			}
		}		
	}
	
	/**
	 * CSVを読み込み、レイヤーごとの点を3DFACEにしてDXFに保存
	 * @param fileOpen	入力CSVファイル
	 * @param fileOut	出力DXFファイル
	 * @param checked 重なりチェックリスト（戻り値）
	 * @param confirm 結線エラーリスト（戻り値）
	 * @param totalDataBox 範囲
	 */	
	private void process2(File fileOpen, File fileOut, CheckInfo checked, 
			CheckInfo confirm, Rect3d totalDataBox) {
		LandReport landReport = appMediator.getLandReport();
		CSVData csvData = new CSVData();
		// If the CSV cannot be read, nothing further happens and no DXF is written.
		if( ! csvData.readCsvFile(fileOpen.getAbsolutePath(), fileOpen.getName(), landReport) )
			return;
		
		HashMap<String, ArrayList<Point3d> > layerMap = new HashMap<String, ArrayList<Point3d> >();
		Rect3d outer = new Rect3d();
		int rowCount = csvData.getRowCount();
		//  先頭行を除いて１から
		for(int row = 1; row < rowCount; row++) {
			if(csvData.getColumnCount(row) >= 5) {
				String strX  = csvData.getString(row, 1);
				String strY  = csvData.getString(row, 2);
				String strZ  = csvData.getString(row, 3);
				String layer = csvData.getString(row, 4);
				// Commas are removed from X and Y only, for example "12,345.6" becomes "12345.6";
				// Z is parsed as it stands.
				strX = StringUtil.removeComma(strX);
				strY = StringUtil.removeComma(strY);
				double x = StringUtil.parseDouble(strX);
				double y = StringUtil.parseDouble(strY);
				double z = StringUtil.parseDouble(strZ);
				// outer bounds only this file and sizes the DXF, while totalDataBox is the
				// caller's box used later for the scene.
				outer.expand(x, y, z, true);
				totalDataBox.expand(x, y, z, true);
				// Points are appended in CSV row order, and that order becomes the vertex order of
				// the faces in process3.
				ArrayList<Point3d> list = layerMap.get(layer);
				if(list == null) {
					list = new ArrayList<Point3d>(4);
					layerMap.put(layer, list);
				}
				list.add( new Point3d(x,y,z));
			}
		}
		
		// With no usable rows, no DXF file is created.
		if(layerMap.isEmpty()) return;
		final DXFData dxfOut = new DXFData(outer, fileOut.getName(), fileOut.getAbsolutePath());
		// Layer names come from a HashMap key set, so the order of the layers in the DXF does not
		// follow the CSV.
		Object[] objects = layerMap.keySet().toArray();
		//  レイヤーを確定 
		for(int i = 0; i < objects.length; i++)
			//  新しいレイヤーを追加
			dxfOut.addLayer((String)objects[i], 9, 0);
		
		//  レイヤーごとに 
		for(int i = 0; i < objects.length; i++) {
			//  レイヤーマップから取り出す
			String layerName = (String)objects[i];
			ArrayList<Point3d> list = layerMap.get(layerName);
			Object[] objects2 = list.toArray();
			Point3d[] point3d = new Point3d[objects2.length];
			// The array holds the same Point3d objects as the list, in the same order.
			System.arraycopy(objects2, 0, point3d, 0, objects2.length);
			process3(point3d, layerName, dxfOut);
			
		}
		// The success line is reported only when writeToFile returns true.
		if(dxfOut.writeToFile(dxfOut.getFullName(), null, false, landReport)) {	 
			landReport.report(Reportable.REPORT, dxfOut.getFullName() + "を保存しました");
		}	
	}
	
	/**
	 * ポイントを3DFACEにしてDXFデータに登録
	 * @param point3d ３Dポイント配列
	 * @param layerName DXFレイヤー名
	 * @param dxfOut DXFデータ
	 */
	private void process3(Point3d[] point3d, String layerName, DXFData dxfOut) {
		// A layer with fewer than three points cannot form a face, so it is logged and skipped.
		if(point3d.length < 3) {
			ErrorLog.println("DXF3DFaceFromCsv0Action::process3 point3d.length=" + point3d.length);
			return;
		}
		DXFColorTable dxfColorTable = null;
		if(point3d.length < 3) {
			ErrorLog.println("DXF3DFaceFromCsv0Action::process3 point3d.length=" + point3d.length);
			return;
		}
		// Three points give a triangle: the fourth corner repeats the first, and a second face is
		// added with the order 0,2,1 so both windings are present. Colour 256 is the DXF BYLAYER
		// number.
		if(point3d.length == 3) {
			dxfOut.add3DFace(
					point3d[0].x, point3d[0].y, point3d[0].z,
					point3d[1].x, point3d[1].y, point3d[1].z,
					point3d[2].x, point3d[2].y, point3d[2].z,
					point3d[0].x, point3d[0].y, point3d[0].z,
					layerName, 256, dxfColorTable);
			dxfOut.add3DFace(
					point3d[0].x, point3d[0].y, point3d[0].z,
					point3d[2].x, point3d[2].y, point3d[2].z,
					point3d[1].x, point3d[1].y, point3d[1].z,
					point3d[0].x, point3d[0].y, point3d[0].z,
					layerName, 256, dxfColorTable);
		} else if(point3d.length == 4) {
			// Four points give the quad 0,1,2,3 and its reverse 0,3,2,1. A layer with more than
			// four points matches neither branch and adds no face.
			dxfOut.add3DFace(
					point3d[0].x, point3d[0].y, point3d[0].z,
					point3d[1].x, point3d[1].y, point3d[1].z,
					point3d[2].x, point3d[2].y, point3d[2].z,
					point3d[3].x, point3d[3].y, point3d[3].z,
					layerName, 256, dxfColorTable);
			dxfOut.add3DFace(
					point3d[0].x, point3d[0].y, point3d[0].z,
					point3d[3].x, point3d[3].y, point3d[3].z,
					point3d[2].x, point3d[2].y, point3d[2].z,
					point3d[1].x, point3d[1].y, point3d[1].z,
					layerName, 256, dxfColorTable);
		}
		
	}
}
