/*
 * Checks the attribute columns of shapefile records against fixed column rules and a conversion
 * table read from a CSV file, and, depending on dialog options, rewrites some values: the first
 * column's type code, the start and end connection flags, and the decimal text of 属性01.
 * actionPerformed checks the license, shows a reused settings dialog and, on OK, starts a worker
 * thread that runs process0 down to the per-check methods, so every dialog getter is read from
 * that thread after the dialog closes. Records come either from up to two input folders, each
 * written back to its paired output folder, or from the shapefiles already loaded in the
 * application, whose changes are collected into one GeoStateEdit for undo. Findings go into two
 * CheckInfo lists, errors and applied changes, numbered by two counters that restart for each
 * file. The connection-flag check needs PointChecker grids to be filled first with every line
 * endpoint, one grid per graphic code divided by 100.
 */
package ixdefen.main.nti;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReader;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * Runs as a menu action whose label is MENU_NAME plus an ellipsis. The methods share the dialog
 * and the two sequence counters, so only one run at a time should use them.
 */
public class NTICheck0Action extends MeasurableAction {

	public final static String MENU_NAME = "シェープファイルの検査と修正";

	/**
	 * Passed as the third argument of every PointChecker built in
	 * createPointCheckerForConectFlag0.
	 */
	private final static int POINT_PER_TILE = 30;
		
	/**
	 * DBF field name that createPointCheckerForConectFlag1 uses to find the graphic-code column.
	 * The other checks read the graphic code by the fixed index 12 instead.
	 */
	private static String FIELD_NAME_図式コード = "図式コード";
	

	
	private final static int VALUE_0 = 0;
	private final static int VALUE_1 = 1;


	//検査フィールド列の定数
	private final static int COLUMN_DATE = 2;
	/**
	 * Zero-based index 12, reported to the user as column 13. The date and precision checks use it
	 * to exempt boundary records (code 1501), and the poly type-code check uses it to look up the
	 * graphic type.
	 */
	private final static int COLUMN_GRAPHIC_CODE = 12;
	
	
	//特殊図式コード
	//区画境界線の図式コード

	private final static int CODE_BOUNDARY_BOX = 1501;					//区画境界線


	/** 通し番号(エラーリスト用) */
	private int consecutiveChecked;
	/** 通し番号(「確認情報」用) */
	private int consecutiveConfirm;

	
	
	/**
	 * Created on the first run and reused afterwards, with initialize() called again each time.
	 * The worker thread reads every option and folder path from it, so it must not be
	 * re-initialized while a run is in progress.
	 */
	private NTICheck0Dialog ntiCheck0Dialog;
	private AppMediator appMediator;
	
	
	
	/**
	 * Keeps the mediator, which supplies the frame, report, dialogs, loaded shapefile data and
	 * undo queue to every step.
	 */
	public NTICheck0Action(AppMediator appMediator) {
		super(MENU_NAME + "...");

		this.appMediator = appMediator;
		
		return;
	}

	
	/**
	 * Runs the full sequence on the calling thread up to the dialog: reset measurement, check the
	 * license, show the dialog, bring up the report panel, then hand off to spawn. It returns
	 * early without work if the user declines the license prompt or does not confirm the dialog.
	 */
	public void actionPerformed(ActionEvent e) {

		super.measureInitialize();

		
		// When no license is set and the user agrees to continue, partialSave becomes true and is
		// passed down to the shapefile writers.
		boolean partialSave = false;
		
		if (!AppOpt.isLicenseOK()) {
			//ライセンス未設定なら
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
				return;
			}

			partialSave = true;
		}

		
		
        
        LandFrame landFrame = appMediator.getLandFrame();
        
		// The first call builds, packs and centers the dialog. Later calls only re-initialize it,
		// so the dialog keeps the window position the user left it at.
		if (ntiCheck0Dialog == null) {
			ntiCheck0Dialog = new NTICheck0Dialog(MENU_NAME, appMediator);
			ntiCheck0Dialog.initialize();
			ntiCheck0Dialog.pack();
			ntiCheck0Dialog.setLocationToCenter(landFrame);

		} else {
			ntiCheck0Dialog.initialize();
		}
        	    
		
        ntiCheck0Dialog.show();
        // isOK() is only meaningful after show() returns. A cancelled dialog leaves the report
        // panel and status bar untouched.
        if (!ntiCheck0Dialog.isOK()) {
        	return;
        }
        
        //点検結果のパネルを選択する
        appMediator.popReportPanel();

		// Clears the status bar before the worker thread starts writing its own start and end
		// messages.
		appMediator.messageToStatusbar(null);


		
		// All checking and writing happens off the calling thread. This method returns as soon as
		// the thread has started.
		this.spawn(partialSave);
	}


	/**
	 * Starts a new plain thread for process0 on each call, with no join. Results reach the user
	 * only through the mediator's report, lists and redraw calls made in process1.
	 */
	private void spawn(final boolean partialSave) {


		Runnable r = new Runnable() {
			public void run() {

				process0(partialSave);

			}
		};
		(new Thread(r)).start();

		return;
	}

	/**
	 * Shows a wait cursor and a progress monitor around process1 and always restores the cursor in
	 * finally. The monitor is spawned with this action, so it presumably observes the inherited
	 * measurement flags.
	 */
	private void process0(final boolean partialSave) {

		
		LandFrame landFrame = appMediator.getLandFrame();
		//カーソルを砂時計に
		Cursor cursBackup = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
			monitorMulti.spawn(appMediator.getLandFrame());

			process1(partialSave);

		} catch (OutOfMemoryError err) {
			// After running out of memory, it requests garbage collection, writes a warning and
			// separator to the report and shows a dialog. Any partly built CheckInfo lists and
			// undo edit from process1 are not published in this case.
			err.printStackTrace();
			Runtime.getRuntime().gc();
			LandReport landReport = appMediator.getLandReport();

			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			//マウスポインタ回復
			landFrame.setCursor(cursBackup);
			// Set in finally so the completion flag is raised on normal exit, cancellation and the
			// memory-error path alike.
			measureProcessDone = true;
		}

		return;
	}

	/**
	 * Sets up the two result lists and the undo edit, runs process2, then publishes both lists,
	 * picks which coordinate list to show, redraws and reports timing and memory. Publishing
	 * happens even if process2 returned early, for example when the CSV table could not be read.
	 */
	private void process1(boolean partialSave) {

		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();

		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");


		// Both lists are constructed with this capacity argument. Entries are added one by one by
		// the check methods, whatever the count.
		int checkN = 1000;
		CheckInfo checkedInfo = new CheckInfo(checkN);
		CheckInfo confirmInfo = new CheckInfo(checkN);

		
		
		
		
		// The undo state is anchored to the current coordinate offset, so undoing restores records
		// in the same offset frame they were edited in.
		Vector3d offsetVector = appMediator.getOffsetVector();
		
		
		//Undoのための初期位置を記憶するクラス
		GeoStateInfo geoInfo = new GeoStateInfo(offsetVector);
		//多段Undo編集クラス
		GeoStateEdit edit = new GeoStateEdit(geoInfo, MENU_NAME);

		
		
		// Folder mode passes a null edit to process3, so only loaded-data mode records anything
		// into this edit.
		process2(checkedInfo, confirmInfo, edit, partialSave);

		// measureCanceled is the inherited flag. When it is set, the run still publishes what was
		// collected up to that point.
		if (measureCanceled) {

			landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		}
		

		
		// The second checked list is cleared so that only this run's errors appear. The confirm
		// list ("変更・修正リスト") takes priority over the error list when choosing which panel to show.
		appMediator.setCheckInfoChecked2(null);
		appMediator.setCheckInfoChecked1(checkedInfo, MENU_NAME);
		appMediator.setCheckInfoConfirm(confirmInfo);

		//座標リストパネル表示
		if (confirmInfo.size() > 0) {
			//「変更・修正リスト」
			appMediator.popCoordListPanelConfirm();
		} else if (checkedInfo.size() > 0) {
			//「エラーリスト」
			appMediator.popCoordListPanelChecked1();
		}
		
		
		//中央ビューの更新
		appMediator.updateDraw();
		//平面図更新
		appMediator.draw2D();



		
		//処理時間の計測
		performance.report(landReport);

		landReport.report(Reportable.REPORT, MENU_NAME + "終了");

		//メモリをレポート
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		
		//レポートの最終行を表示する
		appMediator.showReportLastRow();
		
		// An edit with no stored states is discarded. Otherwise it is closed with end() before
		// being queued, so it can be undone as one step.
		if (!edit.isEmpty()) {
			//undo queueに入れる
			edit.end();
			appMediator.addUndoableEdit(edit, false);
		}
		return;
	}

	/**
	 * Reads the conversion table first, because every type, name and point-checker decision
	 * depends on it. It then works in one of two modes: folder mode reads, checks and writes each
	 * .shp file, or loaded mode checks the application's in-memory shapefiles with undo support.
	 */
	private void process2(CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit edit, boolean partialSave) {

		LandReport landReport = appMediator.getLandReport();

		
		// A null table ends the run here. process1 still reports completion and publishes the
		// empty lists.
		NTIToShpTable table = NTIToShpTable.readCsvFile(ntiCheck0Dialog.getInputCsv(), landReport);
		if (table == null) {
			return;
		}
		

		
		// Checkers are built only when a line connection option is on. With only the polygon
		// option set, they stay null.
		PointChecker[] checkers = null;

		// Building the checkers scans all inputs before any file is checked. This is needed
		// because an endpoint can connect to a line in another file or in the other input folder.
		if (ntiCheck0Dialog.isConnectFlagPolylineOne() || ntiCheck0Dialog.isConnectFlagPolylineZero()) {
			checkers = createPointCheckerForConectFlag0(table);
		}
		
		
		// Folder mode: inputs are read from disk and outputs written to disk, with no undo edit.
		if (!ntiCheck0Dialog.isTargetFileOpen()) {

			// Pass 0 uses the first input/output folder pair and pass 1 the second. A pair is
			// skipped when either path is empty or either folder does not exist, so nothing is
			// created on disk.
			for (int inputDir = 0; inputDir < 2; inputDir++) {
				
				String inputFolder;
				String outputFolder;

				if (inputDir == 0) {
					inputFolder = ntiCheck0Dialog.getInputFolderShp1();
					outputFolder = ntiCheck0Dialog.getOutputFolderShp1();

				} else {
					inputFolder = ntiCheck0Dialog.getInputFolderShp2();
					outputFolder = ntiCheck0Dialog.getOutputFolderShp2();
				}

				
				if (inputFolder == null || inputFolder.length() <= 0) {
					continue;
				}
				if (outputFolder == null || outputFolder.length() <= 0) {
					continue;
				}
				
				File folderInput = new File(inputFolder);
				File folderOutput = new File(outputFolder);

				if (!folderInput.exists()) {
					continue;
				}
				if (!folderOutput.exists()) {
					continue;
				}


				
				// A null listing skips the folder. Files are handled one at a time, so only one
				// SHPData is held in memory at once.
				File fileInputs[] = SHPUtil.listupShpFiles(folderInput, landReport);
				if (fileInputs == null) {
					continue;
				}

				
				for (int i = 0; i < fileInputs.length; i++) {

					// Each file is read again here even if createPointCheckerForConectFlag0
					// already read it to collect endpoints.
					SHPData data = SHPReadAction.readShpFile(fileInputs[i], false, appMediator);
					if (data == null) {
						//読み込めなければスキップ
						continue;
					}

					//データを処理する
					process3(data, table, checkers, checkedInfo, confirmInfo, null);


					// The output keeps the input file name, so choosing the same folder for input
					// and output would overwrite the source file.
					File fileOutput = new File(folderOutput, fileInputs[i].getName());
					
					// Point data and poly data go to different writers. The projection file is
					// copied only when the write returned true, so a failed write leaves no .prj
					// beside the missing output.
					if (data.isPoint()) {
						if (SHPWriteUtil.writeShpPoint(fileOutput.getAbsolutePath(), data, 0, -1, false, landReport, partialSave)) {
							PRJWriter.copyPrjFile(fileInputs[i], fileOutput, landReport);
						}
					} else if(SHPWriteUtil.writeShpPoly(fileOutput.getAbsolutePath(), data, 0, -1, false, landReport, partialSave)) {
						PRJWriter.copyPrjFile(fileInputs[i], fileOutput, landReport);
					}

				}
			}
			return;
		}




		
		
		//読み込んだファイルに対しての処理

		SHPData[] shpsData = appMediator.getShpDataArray();
		// Loaded mode: edits go into the shared undo edit, and the report view scrolls to the
		// latest row after each file.
		if (shpsData == null) {
			return;
		}

		for (int i = 0; i < shpsData.length; i++) {

			process3(shpsData[i], table, checkers, checkedInfo, confirmInfo, edit);

			appMediator.showReportLastRow();
			
		}

		
		return;
	}





	/**
	 * Resets both sequence counters so that numbering restarts at 1 for each file, then dispatches
	 * on shape type. Types that are neither point nor poly get a warning and no checks.
	 */
	private void process3(SHPData data, NTIToShpTable table, PointChecker[] checkers, CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit edit) {
		
		LandReport landReport = appMediator.getLandReport();
		
		landReport.report(Reportable.REPORT, "check … " + data.getFileName());
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		
		if (data.isPoint()) {
			//点の場合の処理
			
			process4Point(data, table, checkedInfo, confirmInfo, edit);
			
		} else if (data.isPoly()) {
			//線、面の場合の処理
			
			process4Poly(data, table,  checkers, checkedInfo, confirmInfo, edit);
			
		} else {
			landReport.report(Reportable.WARNING, data.getFullName() + "のタイプ=" + data.getShapeTypeName(true) + "は対象外です");
		}
		
		return;
	}
	
	

	/**
	 * Runs the checks that apply to point files in a fixed order, after the field-name check
	 * passes. A file whose field names do not match is skipped entirely, though in folder mode it
	 * is still written out unchanged by process2.
	 */
	private void process4Point(SHPData data, NTIToShpTable table, CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit edit) {
		
		//フィールド名
		if (!processFeildName(data, checkedInfo, confirmInfo, edit)) {
			return;
		}

		
		// Only alive records are checked. The row numbers in the messages are positions in this
		// array plus one, which may differ from the file's record numbers if any records are not
		// alive.
		SHPRecord[] records = data.getRecordArrayAlive();
		if (records == null) {
			return;
		}

		// Column index 0, reported as column 1, holds the type code, which must be "PT" for
		// points.
		int column = VALUE_0;

		// With the set option on, a non-"PT" value, including null or empty, is replaced and
		// logged as a change. With it off, the value is only logged as an error. The message shows
		// "空白" for a null or empty value.
		if (ntiCheck0Dialog.isColumn01Check()) {
			//検査する
			
			for (int iRecord = VALUE_0; iRecord < records.length; iRecord++) {

				String attabute = records[iRecord].getAttributeString(column);
				if (attabute != null && attabute.compareTo("PT") == 0) {
					//図形の種類が「PT」なので正常値
				} else {
					//図形の種類が「PT」以外の場合
					
					if (ntiCheck0Dialog.isColumn01SetPT()) {
						//「PT」にセットする場合
						

						if (edit != null) {
							//undo保存する
							records[iRecord].storeState(edit.getPreState());
						}
						//レコード長変更なし
						records[iRecord].setAttributeString(column, "PT");

						
						// Applied changes are numbered with the confirm counter and errors with
						// the checked counter, so the two lists have independent numbering. The
						// element argument is non-null only when editing loaded data, while the
						// reference point is always passed.
						consecutiveConfirm++;
						confirmInfo.addInfo(consecutiveConfirm, data.getFileName() + "の"
								+ (column + 1)
								+ "列目の[区分コード]について"
								+ (attabute == null || attabute.length() == 0 ? "空白" : "[" + attabute + "]")
								+ "から[PT]に変更しました"
								,
								edit != null ? records[iRecord].getFirstAliveElem() : null,
								records[iRecord].getReferPoint());


						
					} else {
						//「PTにセットできない」

						consecutiveChecked++;
						checkedInfo.addInfo(consecutiveChecked, data.getFileName() + "の"
								+ (column + 1)
								+ "列目の[区分コード]が"
								+ (attabute == null || attabute.length() == 0 ? "空白" : "[" + attabute + "]")
								+ "で、[PT]ではありません"
								,
								edit != null ? records[iRecord].getFirstAliveElem() : null,
								records[iRecord].getReferPoint());

						
					}
				}  
			}
		}

		
		// The remaining checks run only when their option is set. Column 12 (draw order) is
		// checked only for poly files.
		if (ntiCheck0Dialog.isColumn03Date()) {
			processColumn03Date(data, records, checkedInfo, edit);
		}

		if (ntiCheck0Dialog.isColumn11PreciseLevel()) {
			processColumn11PreciseLevel(data, records, checkedInfo, edit);
		}
		
		if (ntiCheck0Dialog.isColumn13GraphicCode()) {
			processColumn13GraphicCode(data, records, table, checkedInfo, edit);
		}
		// The annotation check for code 100 runs under the same option as the column 13
		// graphic-code check, not under an option of its own.
		if (ntiCheck0Dialog.isColumn13GraphicCode()) {
			processCode0100Annotation(data, records, table, checkedInfo, edit);
		}
		// The same method serves several code families. The first argument chooses which group of
		// codes, for example 2101 to 2106 for 2100, is checked for a numeric elevation in index
		// 16.
		if (ntiCheck0Dialog.isCode210xElevPoint()) {
			processCodexxxxElevPoint(2100, data, records, table, checkedInfo, edit);
		}
		if (ntiCheck0Dialog.isCode2201ElevPoint()) {
			processCodexxxxElevPoint(2200, data, records, table, checkedInfo, edit);
		}
		if (ntiCheck0Dialog.isCode4401RoadNumber()) {
			processCode4401RoadNumber(data, records, table, checkedInfo, edit);
		}
		if (ntiCheck0Dialog.isCode810xBaseElev()) {
			processCodexxxxElevPoint(8100, data, records, table, checkedInfo, edit);
		}
		if (ntiCheck0Dialog.isCode910xDepthPoint()) {
			processCodexxxxElevPoint(9100, data, records, table, checkedInfo, edit);
		}
		
		// These two steps can rewrite 属性01 and are applied to point files and poly files alike.
		if (ntiCheck0Dialog.isAttribute8103()) {
			processAttribute01DatumPoint(data, records, table, checkedInfo, confirmInfo, edit);
		}

		if (ntiCheck0Dialog.isAttribute820x()) {
			processAttribute01Contour(data, records, table, checkedInfo, confirmInfo, edit);
		}

		
		return;
	}



	
	/**
	 * Same order as process4Point, but for lines and polygons. The type code must be "LA" or "NA",
	 * and poly files add the draw-order, boundary, virtual-line, contour and connection-flag
	 * checks.
	 */
	private void process4Poly(SHPData data, NTIToShpTable table, PointChecker[] checkers, CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit edit) {
		
		//フィールド名
		if (!processFeildName(data, checkedInfo, confirmInfo, edit)) {
			return;
		}


		// A null alive-record array skips all value checks for this file.
		SHPRecord[] records = data.getRecordArrayAlive();
		if (records == null) {
			return;
		}

		int column = VALUE_0;

		
		if (ntiCheck0Dialog.isColumn01Check()) {
			//検査する
			
			boolean columnSetLangNa = ntiCheck0Dialog.isColumn01SetLANA();
			
			for (int iRecord = VALUE_0; iRecord < records.length; iRecord++) {

				String attabute = records[iRecord].getAttributeString(column);
				if (attabute != null && (attabute.compareTo("LA") == 0 || attabute.compareTo("NA") == 0)) {
					//図形の種類が「LA」「NA」なので正常値
				} else {
					//図形の種類が「LA」「NA」以外の場合
					
					if (columnSetLangNa) {
						//図式コードを調べる
						int graphicCode = records[iRecord].getAttributeInt(COLUMN_GRAPHIC_CODE);
						// The table maps a graphic code to 1 (point), 2 (line) or 3 (polygon). Any
						// other value means the code is not defined there. For example, a line
						// code turns a blank type into "LA".
						int graphicType = table.getGraphicTypeInt(graphicCode);
						// A point graphic code in a poly file cannot be repaired by choosing LA or
						// NA, so it is reported as an error even with the set option on.
						if (graphicType == 1) {
							//点
							
							consecutiveChecked++;
							checkedInfo.addInfo(consecutiveChecked, data.getFileName() + "の"
									+ (column + 1)
									+ "列目の[区分コード]が"
									+ (attabute == null || attabute.length() == 0 ? "空白" : "[" + attabute + "]")
									+ "で[LA]か[NA]ではありません"
									+ " 図式コード=" + graphicCode
									+ " に対応するのは[点]です"
									,
									edit != null ? records[iRecord].getFirstAliveElem() : null,
									records[iRecord].getReferPoint());

							 
						} else if (graphicType == 2) {
							//線
							if (edit != null) {
								//undo保存する
								records[iRecord].storeState(edit.getPreState());
							}

							// The previous state was stored just above, before this write, so undo
							// returns the original value. In folder mode the change goes only to
							// the output file.
							records[iRecord].setAttributeString(column, "LA");
							
							consecutiveConfirm++;
							confirmInfo.addInfo(consecutiveConfirm, data.getFileName() + "の"
									+ (column + 1)
									+ "列目の[区分コード]について"
									+ (attabute == null || attabute.length() == 0 ? "空白" : "[" + attabute + "]")
									+ "から[LA]に変更しました"
									+ " 図式コード=" + graphicCode
									,
									edit != null ? records[iRecord].getFirstAliveElem() : null,
									records[iRecord].getReferPoint());

							

						} else if (graphicType == 3) {
							//面
							if (edit != null) {
								//undo保存する
								records[iRecord].storeState(edit.getPreState());
							}

							// Polygon graphic codes become "NA", and this is logged as a change
							// together with the graphic code.
							records[iRecord].setAttributeString(column, "NA");
							
							consecutiveConfirm++;
							confirmInfo.addInfo(consecutiveConfirm, data.getFileName() + "の"
									+ (column + 1)
									+ "列目の[区分コード]について"
									+ (attabute == null || attabute.length() == 0 ? "空白" : "[" + attabute + "]")
									+ "から[NA]に変更しました"
									+ " 図式コード=" + graphicCode
									,
									edit != null ? records[iRecord].getFirstAliveElem() : null,
									records[iRecord].getReferPoint());


							
						} else {
							//変換設定ファイルに定義がない
							

							consecutiveChecked++;
							checkedInfo.addInfo(consecutiveChecked, data.getFileName() + "の"
									+ (column + 1)
									+ "列目の[区分コード]が"
									+ (attabute == null || attabute.length() == 0 ? "空白" : "[" + attabute + "]")
									+ "で[LA]か[NA]ではありません"
									+ " 図式コード=" + graphicCode
									+ " から[面][線]が特定できません"
									,
									edit != null ? records[iRecord].getFirstAliveElem() : null,
									records[iRecord].getReferPoint());

							
						}
						
					} else {
						//「LA」「NA」にセットできない

						consecutiveChecked++;
						checkedInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (column + 1) + "列目の[区分コード]が"
								+ (attabute == null || attabute.length() == 0 ? "空白" : "[" + attabute + "]")
								+ "で[LA]か[NA]ではありません"
								,
								edit != null ? records[iRecord].getFirstAliveElem() : null,
								records[iRecord].getReferPoint());

						
					}
					   
				}  

			}

		}
		
		// Each check loops over all records itself, so a record with several problems gets one
		// entry per problem.
		if (ntiCheck0Dialog.isColumn03Date()) {

			processColumn03Date(data, records, checkedInfo, edit);
		}
		if (ntiCheck0Dialog.isColumn11PreciseLevel()) {

			processColumn11PreciseLevel(data, records, checkedInfo, edit);
		}
		if (ntiCheck0Dialog.isColumn12DrawOrder()) {

			processColumn12DrawOrder(data, records, checkedInfo, edit);
		}
		if (ntiCheck0Dialog.isColumn13GraphicCode()) {

			processColumn13GraphicCode(data, records, table, checkedInfo, edit);
		}

		if (ntiCheck0Dialog.isCode102xBoundary()) {
			processCode120xBoundary(data, records, table, checkedInfo, edit);
		}
		if (ntiCheck0Dialog.isCode1501Boundary()) {
			processCode1501Boundary(data, records, table, checkedInfo, edit);
		}
		if (ntiCheck0Dialog.isCode1601Virtual()) {
			processCode1601Virtual(data, records, table, checkedInfo, edit);
		}
		if (ntiCheck0Dialog.isCode820xContour()) {
			processCodexxxxElevPoly(8200, data, records, table, checkedInfo, edit);
		}
		if (ntiCheck0Dialog.isCode920xDepthPoly()) {
			processCodexxxxElevPoly(9200, data, records, table, checkedInfo, edit);
		}


		// Any of the three connection options triggers the step. processConnectFlag then reads
		// each option again to decide which parts run.
		if (ntiCheck0Dialog.isConnectFlagPolygonOne()
				|| ntiCheck0Dialog.isConnectFlagPolylineOne()
				|| ntiCheck0Dialog.isConnectFlagPolylineZero()) {
			processConnectFlag(data, records, table, checkers, checkedInfo, confirmInfo, edit);
		}

		if (ntiCheck0Dialog.isAttribute8103()) {
			processAttribute01DatumPoint(data, records, table, checkedInfo, confirmInfo, edit);
		}

		if (ntiCheck0Dialog.isAttribute820x()) {
			processAttribute01Contour(data, records, table, checkedInfo, confirmInfo, edit);
		}


		
		return;
	}

	
	/**
	 * Returns false when the DBF has fewer fields than the expected list, or when any expected
	 * position holds a different name, and warns for each mismatch. Fields beyond the expected
	 * count are allowed and not checked.
	 */
	private boolean processFeildName(SHPData data, CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit edit) {
		
		LandReport landReport = appMediator.getLandReport();

		// The expected field list differs for point and poly files, so the same DBF layout can
		// pass in one and fail in the other.
		String[] masters = data.isPoint() ? NTIUtil.getFieldNamePoint(data) : NTIUtil.getFieldNamePoly(data);
		String[] displays = data.getDbfData().getFieldNames();

		// Checked first so that the position-by-position comparison below never indexes past the
		// end of the DBF name array.
		if (displays.length < masters.length) {
			landReport.report(Reportable.WARNING, data.getFullName() + "のフィールドの数=" + displays.length + "は必要な数=" + masters.length + "より少ないです");

			return false;
		}


		boolean ret = true;

		
		//チェックする
		//フィールド数は大きいものはOKとする
		for (int checkField = VALUE_0; checkField < masters.length; checkField++) {
			// The comparison is exact and case-sensitive, and it is made at the same position. A
			// field with the right name in the wrong place counts as a mismatch.
			if (displays[checkField] == null || displays[checkField].compareTo(masters[checkField]) != 0) {

				landReport.report(Reportable.WARNING, data.getFullName() + "の" + (checkField + 1) + "のフィールド[" + displays[checkField] + "]は[" + masters[checkField] + "]と異なります");

				ret = false;
			}
		}

		return ret;
	}

	/**
	 * Checks column index 2 (reported as column 3). A null or empty value is an error; a single
	 * "0" is allowed only for boundary records (code 1501); any other value must be exactly 8
	 * characters long. The characters themselves are not checked, so any 8-character string
	 * passes.
	 */
	private void processColumn03Date(SHPData data, SHPRecord[] records, CheckInfo checkInfo, GeoStateEdit edit) {
		
		for (int iRecord = VALUE_0; iRecord < records.length; iRecord++) {

			String attabute = records[iRecord].getAttributeString(COLUMN_DATE);
			if (attabute == null || attabute.length() == VALUE_0) {
				//空白
				
				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
						+ "行" + (COLUMN_DATE + 1)
						+ "列目の[日付]が空白です",
						edit != null ? records[iRecord].getFirstAliveElem() : null,
						records[iRecord].getReferPoint());

				continue;
			}

			// The graphic code is read as an int here, so this exemption applies only when the
			// date is "0" and the code equals 1501. A "0" on any other record falls through to the
			// length check and is reported.
			if (attabute.length() == 1 && attabute.charAt(VALUE_0) == '0' && records[iRecord].getAttributeInt(COLUMN_GRAPHIC_CODE) == CODE_BOUNDARY_BOX) {
				//区画境界線の「0」はOKとする
				continue;
			}
				
			// For example, a 7-character value is reported with its text.
			if (attabute.length() != 8) {
				//8文字ではない
				
				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
						+ "行" + (COLUMN_DATE + 1)
						+ "列目の[日付]が[" + attabute + "]で8文字ではありません",
						edit != null ? records[iRecord].getFirstAliveElem() : null,
								records[iRecord].getReferPoint());

				continue;
			}
			
			
		}
		
		return;
	}


	/**
	 * Checks column index 10 (reported as column 11) against seven accepted strings, with the same
	 * blank error and the same "0" exemption for boundary records as the date check.
	 */
	private void processColumn11PreciseLevel(SHPData data, SHPRecord[] records, CheckInfo checkInfo, GeoStateEdit edit) {
		
		for (int iRecord = VALUE_0; iRecord < records.length; iRecord++) {

			// Reported as column 11 because the message adds nothing to this literal index; all
			// the other checks report index plus one.
			String attabute = records[iRecord].getAttributeString(10);
			if (attabute == null || attabute.length() == VALUE_0) {
				//空白
				
				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
						+ "行" + 11
						+ "列目の[精度レベル]が空白です",
						edit != null ? records[iRecord].getFirstAliveElem() : null,
								records[iRecord].getReferPoint());

				continue;
			}

			if (attabute.length() == 1 && attabute.charAt(VALUE_0) == '0' && records[iRecord].getAttributeInt(COLUMN_GRAPHIC_CODE) == CODE_BOUNDARY_BOX) {
				//区画境界線の「0」はOKとする
				continue;
			}
				
			// The match is exact string equality, so "0500" or "500.0" is reported even though its
			// numeric value is in the set.
			if (attabute.compareTo("500") != 0
					&& attabute.compareTo("1000") != 0
					&& attabute.compareTo("2500") != 0
					&& attabute.compareTo("5000") != 0
					&& attabute.compareTo("10000") != 0
					&& attabute.compareTo("25000") != 0
					&& attabute.compareTo("50000") != 0) {
				
				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
						+ "行" + 11
						+ "列目の[精度レベル]が[" + attabute + "]です"
						,
						edit != null ? records[iRecord].getFirstAliveElem() : null,
						records[iRecord].getReferPoint());
			}
			
			
		}
		
		return;
	}
	/**
	 * Checks that column index 11 (reported as column 12) is non-blank and parses as an integer
	 * according to StringUtil.isIntegerNumber. No range is enforced.
	 */
	private void processColumn12DrawOrder(SHPData data, SHPRecord[] records, CheckInfo checkInfo, GeoStateEdit edit) {
		
		
		for (int iRecord = VALUE_0; iRecord < records.length; iRecord++) {

			String attabute = records[iRecord].getAttributeString(11);
			if (attabute == null || attabute.length() == VALUE_0) {
				//空白
				
				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
						+ "行" + 12
						+ "列目の[描画順]が空白です",
						edit != null ? records[iRecord].getFirstAliveElem() : null,
								records[iRecord].getReferPoint());

				continue;
			}

			// A non-integer is reported once, and the loop moves to the next record with no
			// further test.
			if (!StringUtil.isIntegerNumber(attabute)) {

				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
						+ "行" + 12
						+ "列目の[描画順]が[" + attabute + "]で整数ではありません"
						,
						edit != null ? records[iRecord].getFirstAliveElem() : null,
						records[iRecord].getReferPoint());

			}
		}
		
		return;
	}
	/**
	 * Checks column index 12 (reported as column 13) in three steps: blank, not an integer, and
	 * not named in the conversion table. Each failing step stops the checks for that record, so
	 * only one message is added per record.
	 */
	private void processColumn13GraphicCode(SHPData data, SHPRecord[] records, NTIToShpTable table, CheckInfo checkInfo, GeoStateEdit edit) {
		
		
		for (int iRecord = VALUE_0; iRecord < records.length; iRecord++) {

			String attabute = records[iRecord].getAttributeString(12);
			if (attabute == null || attabute.length() == VALUE_0) {
				//空白
				
				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
						+ "行" + 13
						+ "列目の[図式コード]が空白です",
						edit != null ? records[iRecord].getFirstAliveElem() : null,
								records[iRecord].getReferPoint());

				continue;
			}

			if (!StringUtil.isIntegerNumber(attabute)) {

				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
						+ "行" + 13
						+ "列目の[図式コード]が[" + attabute + "]で整数ではありません"
						,
						edit != null ? records[iRecord].getFirstAliveElem() : null,
						records[iRecord].getReferPoint());

				continue;
			}
			
			
			// A null or empty name means the code is absent from the table. The message names the
			// file NTI2SHP.csv.
			String name = table.getGraphicName(StringUtil.parseInt(attabute), null);
			if (name == null || name.length() == 0) {
				//変換設定ファイルに定義がない
				
				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
						+ "行" + 13
						+ "列目の[図式コード]が[" + attabute + "]は変換設定ファイル(NTI2SHP.csv)に定義されていません"
						,
						edit != null ? records[iRecord].getFirstAliveElem() : null,
						records[iRecord].getReferPoint());
			}
		}
		
		return;
	}
	

	/**
	 * Applies only to records with graphic code 100 (注記). It checks indices 16 to 20: the class
	 * code must be an integer from 0 to 999, the kanji and reading must be non-blank, the line
	 * direction must be 1 (horizontal) or 2 (vertical), and the angle must be an integer from -360
	 * to 360.
	 */
	private void processCode0100Annotation(SHPData data, SHPRecord[] records, NTIToShpTable table, CheckInfo checkInfo, GeoStateEdit edit) {
		
		
		for (int iRecord = VALUE_0; iRecord < records.length; iRecord++) {

			int graphic = StringUtil.parseInt(records[iRecord].getAttributeString(12));

			// Records with any other code skip all of these checks through continue.
			switch (graphic) {
			case 100:
				//0100:注記
				break;
			default:
				continue;
			}
			String checkName = "注記";


			// Each field is checked separately, so one annotation record can add up to five
			// errors.
			String valueBunrui = records[iRecord].getAttributeString(16);
			String valueKanji = records[iRecord].getAttributeString(17);
			String valueYomi = records[iRecord].getAttributeString(18);
			String valueTigi = records[iRecord].getAttributeString(19);
			String valueKakudo = records[iRecord].getAttributeString(20);

			

			
			//分類コード
			if (valueBunrui == null || valueBunrui.length() == 0) {
				//空白

				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
						+ "行" + (16 + 1)
						+ "列目の" + checkName + "の[分類コード]が空白です",
						edit != null ? records[iRecord].getFirstAliveElem() : null,
						records[iRecord].getReferPoint());
			} else {
				if (!StringUtil.isIntegerNumber(valueBunrui)) {
					//整数ではない
					
					consecutiveChecked++;
					checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
							+ "行" + (16 + 1)
							+ "列目の" + checkName + "の[分類コード]が[" + valueBunrui + "]で整数ではありません",
							edit != null ? records[iRecord].getFirstAliveElem() : null,
							records[iRecord].getReferPoint());

				} else {
					//整数である
					
					int value = StringUtil.parseInt(valueBunrui);
					// For example, 1000 and -1 are reported, while 0 and 999 pass.
					if (value < 0 || 999 < value) {
						//range over
						
						consecutiveChecked++;
						checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
								+ "行" + (16 + 1)
								+ "列目の" + checkName + "の[分類コード]が[" + valueBunrui + "]が正値の3桁ではありません",
								edit != null ? records[iRecord].getFirstAliveElem() : null,
								records[iRecord].getReferPoint());

					}
				}
			}

			
			
			//漢字
			if (valueKanji == null || valueKanji.length() == 0) {
				//空白

				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
						+ "行" + (17 + 1)
						+ "列目の" + checkName + "の[漢字]が空白です",
						edit != null ? records[iRecord].getFirstAliveElem() : null,
						records[iRecord].getReferPoint());
			}

			
			//読み
			if (valueYomi == null || valueYomi.length() == 0) {
				//空白

				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
						+ "行" + (18 + 1)
						+ "列目の" + checkName + "の[読み]が空白です",
						edit != null ? records[iRecord].getFirstAliveElem() : null,
						records[iRecord].getReferPoint());
			}

			
			//字列
			if (valueTigi == null || valueTigi.length() == 0) {
				//空白

				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
						+ "行" + (19 + 1)
						+ "列目の" + checkName + "の[字列]が空白です",
						edit != null ? records[iRecord].getFirstAliveElem() : null,
						records[iRecord].getReferPoint());
			} else {
				//整数であるか
				if (!StringUtil.isIntegerNumber(valueTigi)) {
					//整数ではない
					
					consecutiveChecked++;
					checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
							+ "行" + (19 + 1)
							+ "列目の" + checkName + "の[字列]が[" + valueTigi + "]で整数ではありません",
							edit != null ? records[iRecord].getFirstAliveElem() : null,
							records[iRecord].getReferPoint());

				} else {
					//整数である
					
					int value = StringUtil.parseInt(valueTigi);
					// Only exactly 1 or 2 passes. For example, 0 or 3 is reported.
					if (value != 1 && value != 2) {
						//range over
						
						consecutiveChecked++;
						checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
								+ "行" + (19 + 1)
								+ "列目の" + checkName + "の[字列]が[" + valueTigi + "]が1(水平)あるいは2(垂直)ではありません",
								edit != null ? records[iRecord].getFirstAliveElem() : null,
								records[iRecord].getReferPoint());

					}
				}
			}

			
			//角度
			if (valueKakudo == null || valueKakudo.length() == 0) {
				//空白

				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
						+ "行" + (20 + 1)
						+ "列目の" + checkName + "の[角度]が空白です",
						edit != null ? records[iRecord].getFirstAliveElem() : null,
						records[iRecord].getReferPoint());

			} else {
				//整数であるか
				if (!StringUtil.isIntegerNumber(valueKakudo)) {
					//整数ではない
					
					consecutiveChecked++;
					checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
							+ "行" + (20 + 1)
							+ "列目の" + checkName + "の[角度]が[" + valueKakudo + "]で整数ではありません",
							edit != null ? records[iRecord].getFirstAliveElem() : null,
							records[iRecord].getReferPoint());

				} else {
					//整数である
					
					int value = StringUtil.parseInt(valueKakudo);
					// The bounds are inclusive, so 360 and -360 pass and 361 is reported.
					if (value < -360 || 360 < value) {
						//range over
						
						consecutiveChecked++;
						checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
								+ "行" + (20 + 1)
								+ "列目の" + checkName + "の[角度]が[" + valueKakudo + "]が大きすぎます",
								edit != null ? records[iRecord].getFirstAliveElem() : null,
								records[iRecord].getReferPoint());

					}
				}
			}

			
		}
		
		return;
	}
	
	/**
	 * Applies to graphic codes 1201 (町字界) and 1202 (街区). It reads indices 20, 21 and 22: the
	 * representative X and Y must each be exactly 10 characters long and integers, and the name
	 * must be non-blank.
	 */
	private void processCode120xBoundary(SHPData data, SHPRecord[] records, NTIToShpTable table, CheckInfo checkInfo, GeoStateEdit edit) {
		
		
		for (int iRecord = VALUE_0; iRecord < records.length; iRecord++) {

			int graphic = StringUtil.parseInt(records[iRecord].getAttributeString(12));

			String checkName;
			switch (graphic) {
			case 1201:
				checkName = "町字界";
				break;
			case 1202:
				checkName = "街区";
				break;
			default:
				continue;
			}
			// The length test comes first, so a value of the wrong length gets only the length
			// message, even when it is also not an integer.
			String valueX = records[iRecord].getAttributeString(20);
			String valueY = records[iRecord].getAttributeString(21);
			String valueName = records[iRecord].getAttributeString(22);
			
			//X
			if (valueX == null || valueX.length() == 0) {
				//空白

				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
						+ "行" + (16 + 1)
						+ "列目の" + checkName + "の[代表点座標X(属性01)]が空白です",
						edit != null ? records[iRecord].getFirstAliveElem() : null,
						records[iRecord].getReferPoint());
			} else {
				
				//文字数
				if (valueX.length() != 10) {
					//range over
					
					consecutiveChecked++;
					checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
							+ "行" + (16 + 1)
							+ "列目の" + checkName + "の[代表点座標X(属性01)]が[" + valueX + "]で10文字ではありません",
							edit != null ? records[iRecord].getFirstAliveElem() : null,
							records[iRecord].getReferPoint());

				} else if (!StringUtil.isIntegerNumber(valueX)) {
					//整数ではない
					
					consecutiveChecked++;
					checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
							+ "行" + (16 + 1)
							+ "列目の" + checkName + "の[代表点座標X(属性01)]が[" + valueX + "]で整数ではありません",
							edit != null ? records[iRecord].getFirstAliveElem() : null,
							records[iRecord].getReferPoint());

				}
			}

			
			//Y
			if (valueY == null || valueY.length() == 0) {
				//空白

				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
						+ "行" + (16 + 2)
						+ "列目の" + checkName + "の[代表点座標Y(属性02)]が空白です",
						edit != null ? records[iRecord].getFirstAliveElem() : null,
						records[iRecord].getReferPoint());
			} else {
				
				//文字数
				if (valueY.length() != 10) {
					//range over
					
					consecutiveChecked++;
					checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
							+ "行" + (16 + 2)
							+ "列目の" + checkName + "の[代表点座標Y(属性02)]が[" + valueY + "]で10文字ではありません",
							edit != null ? records[iRecord].getFirstAliveElem() : null,
							records[iRecord].getReferPoint());

				} else if (!StringUtil.isIntegerNumber(valueY)) {
					//整数ではない
					
					consecutiveChecked++;
					checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
							+ "行" + (16 + 2)
							+ "列目の" + checkName + "の[代表点座標Y(属性02)]が[" + valueY + "]で整数ではありません",
							edit != null ? records[iRecord].getFirstAliveElem() : null,
							records[iRecord].getReferPoint());

				}
			}

			
			//名称
			if (valueName == null || valueName.length() == 0) {
				//空白

				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
						+ "行" + (16 + 3)
						+ "列目の" + checkName + "の[名称(属性03)]が空白です",
						edit != null ? records[iRecord].getFirstAliveElem() : null,
						records[iRecord].getReferPoint());
			}
		}
		
		return;
	}
	
	/**
	 * Applies only to records with graphic code 1501. The identification number and registration
	 * date must be non-blank, and the precision level must be one of the same seven strings
	 * accepted for column 11.
	 */
	private void processCode1501Boundary(SHPData data, SHPRecord[] records, NTIToShpTable table, CheckInfo checkInfo, GeoStateEdit edit) {
		
		
		for (int iRecord = VALUE_0; iRecord < records.length; iRecord++) {

			int graphic = StringUtil.parseInt(records[iRecord].getAttributeString(12));

			if (graphic != CODE_BOUNDARY_BOX) {
				
				continue;
			}
			
			String checkName = "区画境界線";

			
			String valuebunrui = records[iRecord].getAttributeString(20);
			String valuePrecise = records[iRecord].getAttributeString(21);
			String valueInput = records[iRecord].getAttributeString(22);
			
			//区画境界線の識別番号
			if (valuebunrui == null || valuebunrui.length() == 0) {
				//空白

				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
						+ "行" + (16 + 1)
						+ "列目の" + checkName + "の[識別番号(属性01)]が空白です",
						edit != null ? records[iRecord].getFirstAliveElem() : null,
						records[iRecord].getReferPoint());
			}

			//精度レベル
			if (valuePrecise == null || valuePrecise.length() == 0) {
				//空白

				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
						+ "行" + (16 + 2)
						+ "列目の" + checkName + "の[精度レベル(属性02)]が空白です",
						edit != null ? records[iRecord].getFirstAliveElem() : null,
						records[iRecord].getReferPoint());
			} else {

				// These are the same exact-string rules as processColumn11PreciseLevel, so leading
				// zeros or decimals are reported here too.
				if (valuePrecise.compareTo("500") != 0
						&& valuePrecise.compareTo("1000") != 0
						&& valuePrecise.compareTo("2500") != 0
						&& valuePrecise.compareTo("5000") != 0
						&& valuePrecise.compareTo("10000") != 0
						&& valuePrecise.compareTo("25000") != 0
						&& valuePrecise.compareTo("50000") != 0) {
					
					consecutiveChecked++;
					checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
							+ "行" + (16 + 2)
							+ "列目の" + checkName + "の[精度レベル(属性02)]が[" + valuePrecise + "]です"
							,
							edit != null ? records[iRecord].getFirstAliveElem() : null,
							records[iRecord].getReferPoint());
				}
			}
			
			//登録日
			if (valueInput == null || valueInput.length() == 0) {
				//空白

				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
						+ "行" + (16 + 3)
						+ "列目の" + checkName + "の[登録日(属性03)]が空白です",
						edit != null ? records[iRecord].getFirstAliveElem() : null,
						records[iRecord].getReferPoint());
			}

			
			
			
		}
		
		return;
	}

	/**
	 * Applies only to records with graphic code 1601 (仮想線). The target code in index 20 must be a
	 * non-blank integer with either 2 or 4 digits.
	 */
	private void processCode1601Virtual(SHPData data, SHPRecord[] records, NTIToShpTable table, CheckInfo checkInfo, GeoStateEdit edit) {
		
		
		for (int iRecord = VALUE_0; iRecord < records.length; iRecord++) {

			int graphic = StringUtil.parseInt(records[iRecord].getAttributeString(12));
			if (graphic != 1601) {
				//1601:仮想線
				continue;
			}
			String checkName = "仮想線";

			
			String value = records[iRecord].getAttributeString(20);
			
			//対象図式
			if (value == null || value.length() == 0) {
				//空白

				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
						+ "行" + (16 + 1)
						+ "列目の" + checkName + "の[対象図式(属性01)]が空白です",
						edit != null ? records[iRecord].getFirstAliveElem() : null,
						records[iRecord].getReferPoint());
			} else {
				//整数であるか
				if (!StringUtil.isIntegerNumber(value)) {
					//整数ではない
					
					consecutiveChecked++;
					checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
							+ "行" + (16 + 1)
							+ "列目の" + checkName + "の[対象図式(属性01)]が[" + value + "]で整数ではありません",
							edit != null ? records[iRecord].getFirstAliveElem() : null,
							records[iRecord].getReferPoint());

				} else {
					//整数である
					int v = StringUtil.parseInt(value);
					
					// Accepted ranges are 10 to 99 and 1000 to 9999. For example, 5 and 150 are
					// reported, while 42 and 4401 pass.
					if (10 <= v && v <= 99) {
						//OK
					} else if (1000 <= v && v <= 9999) {
						//OK
					} else {
						//range over
						
						consecutiveChecked++;
						checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
								+ "行" + (16 + 1)
								+ "列目の" + checkName + "の[対象図式(属性01)]が[" + value + "]で2桁あるいは4桁ではありません",
								edit != null ? records[iRecord].getFirstAliveElem() : null,
								records[iRecord].getReferPoint());

					}
				}
			}
		}
		
		return;
	}

	
	
	/**
	 * Applies only to records with graphic code 4401. The number in index 16 must be a non-blank
	 * integer from 1 to 999.
	 */
	private void processCode4401RoadNumber(SHPData data, SHPRecord[] records, NTIToShpTable table, CheckInfo checkInfo, GeoStateEdit edit) {
		
		
		for (int iRecord = VALUE_0; iRecord < records.length; iRecord++) {

			int graphic = StringUtil.parseInt(records[iRecord].getAttributeString(12));

			switch (graphic) {
			case 4401:
				break;
			default:
				continue;
			}
			// The record's label in the messages comes from the conversion table, not from a fixed
			// string.
			String checkName = table.getGraphicName(graphic, null);


			//国道番号
			String value = records[iRecord].getAttributeString(16);

			if (value == null || value.length() == 0) {
				//空白

				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
						+ "行" + (16 + 1)
						+ "列目の" + checkName + "の[国道番号(属性01)]が空白です",
						edit != null ? records[iRecord].getFirstAliveElem() : null,
						records[iRecord].getReferPoint());
			} else {
				if (!StringUtil.isIntegerNumber(value)) {
					//整数ではない
					
					consecutiveChecked++;
					checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
							+ "行" + (16 + 1)
							+ "列目の" + checkName + "の[国道番号(属性01)]が[" + value + "]で整数ではありません",
							edit != null ? records[iRecord].getFirstAliveElem() : null,
							records[iRecord].getReferPoint());

				} else {
					//整数である
					
					int v = StringUtil.parseInt(value);
					// For example, 0 and 1000 are reported, while 1 and 999 pass.
					if (1 <= v && v <= 999) {
						//OK
					} else {
						//range over
						
						consecutiveChecked++;
						checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
								+ "行" + (16 + 1)
								+ "列目の" + checkName + "の[国道番号(属性01)]が[" + value + "]で1から999の範囲外です",
								edit != null ? records[iRecord].getFirstAliveElem() : null,
								records[iRecord].getReferPoint());

					}
				}
			}
			
			
		}
		
		return;
	}

	
	/**
	 * elevCode selects a code family: 2100 covers 2101 to 2106, 2200 covers 2201, 8100 covers 8101
	 * to 8103, and 9100 covers 9101 to 9103. Each matching record must have a non-blank real
	 * number in index 16.
	 */
	private void processCodexxxxElevPoint(int elevCode, SHPData data, SHPRecord[] records, NTIToShpTable table, CheckInfo checkInfo, GeoStateEdit edit) {
		
		
		for (int iRecord = VALUE_0; iRecord < records.length; iRecord++) {

			int graphic = StringUtil.parseInt(records[iRecord].getAttributeString(12));
			// The inner switch skips any record outside the chosen family. The outer switch
			// decides which inner list applies.
			switch (elevCode) {
			case 2100:
				switch (graphic) {
				case 2101:
				case 2102:
				case 2103:
				case 2104:
				case 2105:
				case 2106:
					break;
				default:
					continue;
				}
				break;
			case 2200:
				switch (graphic) {
				case 2201:
					break;
				default:
					continue;
				}
				break;
			case 8100:
				switch (graphic) {
				case 8101:
				case 8102:
				case 8103:
					break;
				default:
					continue;
				}
				break;
			case 9100:
				switch (graphic) {
				case 9101:
				case 9102:
				case 9103:
					break;
				default:
					continue;
				}
				break;
			default:
				
				// An unsupported family value is logged, and the whole method returns at the first
				// record, so no record is checked.
				ErrorLog.println("NTICheck0Action::processCodexxxxElevPoint type=" + elevCode);
				return;
			}

			// The label combines the major and minor names that the table gives for the code.
			String checkName = table.getGraphicBigSmallName(graphic, null);

			
			String value = records[iRecord].getAttributeString(16);

			if (value == null || value.length() == 0) {
				//空白

				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
						+ "行" + (16 + 1)
						+ "列目の" + checkName + "の[標高(属性01)]が空白です",
						edit != null ? records[iRecord].getFirstAliveElem() : null,
						records[iRecord].getReferPoint());
			} else {
				// Unlike the integer checks, this uses StringUtil.isNumber, so decimal elevations
				// are accepted.
				if (!StringUtil.isNumber(value)) {
					//実数ではない
					
					consecutiveChecked++;
					checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
							+ "行" + (16 + 1)
							+ "列目の" + checkName + "の[標高(属性01)]が[" + value + "]で実数ではありません",
							edit != null ? records[iRecord].getFirstAliveElem() : null,
							records[iRecord].getReferPoint());

				}
			}
				
			
		}
		
		return;
	}
	/**
	 * Poly counterpart of processCodexxxxElevPoint: 8200 covers 8201 to 8203 and 9200 covers 9201
	 * to 9203. The elevation is read from index 20 instead of 16 and is reported as column 21.
	 */
	private void processCodexxxxElevPoly(int elevCode, SHPData data, SHPRecord[] records, NTIToShpTable table, CheckInfo checkInfo, GeoStateEdit edit) {
		
		
		for (int iRecord = VALUE_0; iRecord < records.length; iRecord++) {

			int graphic = StringUtil.parseInt(records[iRecord].getAttributeString(12));

			switch (elevCode) {
			case 8200:
				switch (graphic) {
				case 8201:
				case 8202:
				case 8203:
					break;
				default:
					continue;
				}
				break;
			case 9200:
				switch (graphic) {
				case 9201:
				case 9202:
				case 9203:
					break;
				default:
					continue;
				}
				break;
			default:
				
				ErrorLog.println("NTICheck0Action::processCodexxxxElevPoly type=" + elevCode);
				return;
			}
			
			String checkName = table.getGraphicBigSmallName(graphic, null);

			
		
			// A blank value and a non-number produce different messages. There is no range check.
			String value = records[iRecord].getAttributeString(20);

			if (value == null || value.length() == 0) {
				//空白

				consecutiveChecked++;
				checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
						+ "行" + (20 + 1)
						+ "列目の" + checkName + "の[標高(属性01)]が空白です",
						edit != null ? records[iRecord].getFirstAliveElem() : null,
						records[iRecord].getReferPoint());
			} else {
				if (!StringUtil.isNumber(value)) {
					//実数ではない
					
					consecutiveChecked++;
					checkInfo.addInfo(consecutiveChecked, data.getFileName() + "の" + (iRecord + 1)
							+ "行" + (20 + 1)
							+ "列目の" + checkName + "の[標高(属性01)]が[" + value + "]で実数ではありません",
							edit != null ? records[iRecord].getFirstAliveElem() : null,
							records[iRecord].getReferPoint());

				}
			}
				
			
		}
		
		return;
	}

	
	/**
	 * Builds one PointChecker per major code (0 to 99) over a shared bounding box and fills them
	 * with line endpoints. The result is null only when no valid extent is found; otherwise an
	 * array of 100 checkers is returned, possibly empty.
	 */
	private PointChecker[] createPointCheckerForConectFlag0(NTIToShpTable table) {
		
		LandReport landReport = appMediator.getLandReport();

		
		//全ポイントの範囲を計算する
		Rect2d rect2d = new Rect2d();
		// In folder mode the extent covers both input folders, read through
		// SHPUtil.getBoundingBox. In loaded mode it covers the bounding box of every loaded
		// shapefile.
		if (!ntiCheck0Dialog.isTargetFileOpen()) {
			for (int inputDir = 0; inputDir < 2; inputDir++) {
				
				String inputFolder;

				if (inputDir == 0) {
					inputFolder = ntiCheck0Dialog.getInputFolderShp1();

				} else {
					inputFolder = ntiCheck0Dialog.getInputFolderShp2();
				}
				
				if (inputFolder == null || inputFolder.length() <= 0) {
					continue;
				}
				
				File folderInput = new File(inputFolder);

				if (!folderInput.exists()) {
					continue;
				}

				Rect2d rect2dTmp = SHPUtil.getBoundingBox(folderInput, landReport);
				if (rect2dTmp != null) {
					rect2d.expand(rect2dTmp);
				}
				
			}
			
			
		} else {
			
			SHPData[] shpsData = appMediator.getShpDataArray();
			if (shpsData != null) {
				for (int i = 0; i < shpsData.length; i++) {
					rect2d.expand(shpsData[i].getBoundingBox());
				}
			}
		}

		// An invalid extent returns null before any checker is built. processConnectFlag then
		// receives a null array.
		if (!rect2d.isValid()) {
			//点データが無い
			return null;
		}
		//ポイントチェッカーを準備する
		PointChecker[] checkers = new PointChecker[100];
		// Every grid spans the same full extent. The major code decides which grid an endpoint
		// goes into.
		for (int i = 0; i < checkers.length; i++) {
			checkers[i] = new PointChecker(rect2d, 10000, POINT_PER_TILE);
		}

		
		// The second folder pass reads the files fully; the first pass only needed their extents.
		if (!ntiCheck0Dialog.isTargetFileOpen()) {
			for (int inputDir = 0; inputDir < 2; inputDir++) {
				
				String inputFolder;

				if (inputDir == 0) {
					inputFolder = ntiCheck0Dialog.getInputFolderShp1();

				} else {
					inputFolder = ntiCheck0Dialog.getInputFolderShp2();
				}
				
				if (inputFolder == null || inputFolder.length() <= 0) {
					continue;
				}
				
				File folderInput = new File(inputFolder);

				if (!folderInput.exists()) {
					continue;
				}

				
				File fileInputs[] = SHPUtil.listupShpFiles(folderInput, landReport);
				if (fileInputs == null) {
					continue;
				}

				
				// The shape type is read from the file header before the full read, so point files
				// are never loaded. Types 3, 13 and 23 are PolyLine variants and 5, 15 and 25 are
				// Polygon variants in the shapefile format.
				for (int i = 0; i < fileInputs.length; i++) {

					//線・面のシェープタイプだけを対象とする
					switch (SHPReader.readShpType(fileInputs[i])) {
					case 3:
					case 23:
					case 13:
					case 5:
					case 25:
					case 15:
						break;
					default:
						continue;
					}
					
					// A file that cannot be read contributes no endpoints. Its lines will later
					// find no partners in the connection check.
					SHPData data = SHPReadAction.readShpFile(fileInputs[i], false, appMediator);
					if (data == null) {
						//読み込めなければスキップ
						continue;
					}
					
					createPointCheckerForConectFlag1(data, table, checkers);
				}

			}

			return checkers;
		}

		
		
		//読み込んだデータの処理

		SHPData[] shpsData = appMediator.getShpDataArray();
		// With nothing loaded, the empty but valid checkers are still returned.
		if (shpsData == null) {
			return checkers;
		}



		// Only poly data is added, which matches the check inside
		// createPointCheckerForConectFlag1.
		for (int i = 0; i < shpsData.length; i++) {
			
			if (shpsData[i].isPoly()) {

				createPointCheckerForConectFlag1(shpsData[i], table, checkers);
			}
		}

		return checkers;
	}

	
	/**
	 * Registers the first and last vertex of each line record whose table type is 2 into the
	 * checker for that record's major code. Polygons and records of any other type add nothing.
	 */
	private void createPointCheckerForConectFlag1(SHPData data, NTIToShpTable table, PointChecker[] checkers) {
		LandReport landReport = appMediator.getLandReport();

		
		if (!data.isPoly()) {
			Chk.wrt("NTICheck0Action::createPointCheckerForConectFlag1 not poly");
			return;
		}
		SHPPolyline[] shpLines = data.getPolylineArray();
		if (shpLines == null) {
			Chk.wrt("NTICheck0Action::createPointCheckerForConectFlag1 null shpPolyline");
			return;
		}

		// A file without the named graphic-code field is warned about and contributes no
		// endpoints.
		if (!data.getDbfData().hasFieldName(FIELD_NAME_図式コード)) {
			
			landReport.report(Reportable.WARNING, data.getFileName() + "にはフィールド「" + FIELD_NAME_図式コード + "」がありません");
			return;
		}

		int iColumnHrcCode = data.getDbfData().getColumnIndex(FIELD_NAME_図式コード);
	
		//線の始点と終点を図式コードの大分類ごとに登録する
		for (int i = 0; i < shpLines.length; i++) {

			
			//線の図式コードだけを対象とする
			int code = shpLines[i].getShpRecord().getAttributeInt(iColumnHrcCode);
			// The code is found by field name here. processConnectFlag later parses index 12, so
			// both rely on that field being at index 12 for the grids to line up.
			int graphicType = table.getGraphicTypeInt(code);
			if (graphicType != 2) {
				continue;
			}
			
			int coordN = shpLines[i].getCount();
			// A line needs at least two vertices to have distinct ends. A shorter one is logged
			// and skipped.
			if (coordN < 2) {
				//シェープファイルの「線・面」では座標点数が１は有り得ない
				Chk.wrt("NTICheck0Action::createPointCheckerForConectFlag1 coordN=" + coordN);
				continue;
			}
			double[] xs = shpLines[i].getX();
			double[] ys = shpLines[i].getY();
			double[] zs = shpLines[i].getZ();

			// Integer division picks the grid. For example, code 2101 gives 21 and code 8201 gives
			// 82.
			int graphicMain = code / 100;

			// Codes of 10000 or more, or negative codes, would index outside the 100 grids, so
			// they are logged and skipped.
			if (graphicMain < 0 || graphicMain >= checkers.length) {
				//チェッカーには無い図式コード
				Chk.wrt("NTICheck0Action::createPointCheckerForConectFlag1 graphicsMain=" + graphicMain);
				continue;
			}

			// No owner object is attached, so a checker lookup can count matching endpoints but
			// cannot tell which line they came from.
			Object boss = null;
			
			// Both ends of every line are added, so each endpoint is already present once when it
			// is later searched for; the count therefore includes the record itself.
			int coordLast = coordN - 1;
			checkers[graphicMain].addPoint(xs[0], ys[0], zs[0], boss, true);
			checkers[graphicMain].addPoint(xs[coordLast], ys[coordLast], zs[coordLast], boss, true);
		}
		
		return;
	}

	
	/**
	 * Sets the start and end connection flags. Polygons get both flags set to 1. For lines, an
	 * endpoint shared with another registered endpoint gets 1 when the "one" option is on, and an
	 * endpoint found alone gets 0 when the "zero" option is on.
	 */
	private void processConnectFlag(SHPData data, SHPRecord[] records, NTIToShpTable table, PointChecker[] checkers, CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit edit) {
		
		boolean isPoligonOne = ntiCheck0Dialog.isConnectFlagPolygonOne();
		boolean isPolylineOne = ntiCheck0Dialog.isConnectFlagPolylineOne();
		boolean isPolylineZero = ntiCheck0Dialog.isConnectFlagPolylineZero();
		
		

		//接続検索用リスト
		ArrayList list = new ArrayList(10);

		
		// The list is passed to every rectangle query as the result buffer. Only the returned
		// count is used below.
		for (int iRecord = VALUE_0; iRecord < records.length; iRecord++) {

			
			int iGraphic = StringUtil.parseInt(records[iRecord].getAttributeString(12));

			// Graphic codes outside 0 to 9999 are logged and skipped, which also keeps the grid
			// index below within 0 to 99.
			if (iGraphic < 0 || 10000 <= iGraphic) {
				ErrorLog.println("NTICheck0Action::processConnectFlag graphicCode=" + iGraphic);
				continue;
			}

			// Types 3 and 2 are handled. Any other type, including codes missing from the table,
			// is only logged.
			int graphicType = table.getGraphicTypeInt(iGraphic);

			// 接続フラグは面と線に書き込む
			if (graphicType == 3) {
				//面

				
				if (isPoligonOne) {

					int valueStart = records[iRecord].getAttributeInt("始点接続");
					int valueEnd = records[iRecord].getAttributeInt("終点接続");

					// Each flag is changed only when it is not already 1, so running the step
					// again adds no new confirm entries.
					if (valueStart != 1) {
						
						String titleAttribute = records[iRecord].getAttributeString("始点接続");
						
						//確認情報リスト
						consecutiveConfirm++;
						confirmInfo.addInfo(consecutiveConfirm,
								data.getFileName() + "の[始点接続]を" + (titleAttribute == null || titleAttribute.length() == 0 ? "空白" : titleAttribute) + "から1に変更しました"
								,
								edit != null ? records[iRecord].getFirstAliveElem() : null,
								records[iRecord].getReferPoint());
						
						// The state is stored before the write. When both flags change, the
						// record's state is stored twice into the same edit.
						if (edit != null) {
							records[iRecord].storeState(edit.getPreState());
						}
						
						records[iRecord].setAttributeInt("始点接続", 1);
					}
					if (valueEnd != 1) {

						String titleAttribute = records[iRecord].getAttributeString("終点接続");
						
						//確認情報リスト
						consecutiveConfirm++;
						confirmInfo.addInfo(consecutiveConfirm,
								data.getFileName() + "の[終点接続]を" + (titleAttribute == null || titleAttribute.length() == 0 ? "空白" : titleAttribute) + "から1に変更しました"
								,
								edit != null ? records[iRecord].getFirstAliveElem() : null,
								records[iRecord].getReferPoint());
						
						if (edit != null) {
							records[iRecord].storeState(edit.getPreState());
						}

						records[iRecord].setAttributeInt("終点接続", 1);
					}
				}
			} else if (graphicType == 2) {
				//線
				
				int iSubList = iGraphic / 100;
				// Line records whose grid is null are left alone. The search box is the endpoint
				// plus or minus 0.00001 in x and y.
				if (isPolylineOne && checkers[iSubList] != null) {

						// フラグの値
						int valueStart = records[iRecord].getAttributeInt("始点接続");
						int valueEnd = records[iRecord].getAttributeInt("終点接続");

						// 始点
						if (valueStart != 1) {
							
							// getFirstPoint is taken from the record itself. It is expected to
							// match the first vertex registered for the same line, so a lone
							// endpoint gives a count of 1.
							Point3d point3d = records[iRecord].getFirstPoint();
							if (point3d != null) {
								//同じ位置の端点を検索する
								int find = checkers[iSubList].listInRectangle(point3d.x - 0.00001D, point3d.y - 0.00001D, point3d.x + 0.00001D, point3d.y + 0.00001D, list);
								// A count of 1 is the line's own endpoint. Zero means the endpoint
								// was never registered (for example a non-line code or a record
								// outside the grids) and is only logged. A count of 2 or more
								// means another endpoint lies at the same spot, so the start flag
								// becomes 1.
								if (find == 1) {
									//自分自身だけなのでOK
								} else {
									if (find == 0) {
										//異常
										Chk.wrt("NTICheck0Action::processConnectFlag pick point size zero");
									} else {
										//他の線と接続している => 始点接続を1にする
										
										String titleAttribute = records[iRecord].getAttributeString("始点接続");
										
										//確認情報リスト
										consecutiveConfirm++;
										confirmInfo.addInfo(consecutiveConfirm,
												data.getFileName() + "の[始点接続]を" + (titleAttribute == null || titleAttribute.length() == 0 ? "空白" : titleAttribute) + "から1に変更しました"
												,
												edit != null ? records[iRecord].getFirstAliveElem() : null,
												point3d);

										
										if (edit != null) {
											records[iRecord].storeState(edit.getPreState());
										}
										
										records[iRecord].setAttributeInt("始点接続", 1);
									}
								}
							}
						}

						
						// 終点
						if (valueEnd != 1) {
							
							Point3d point3d = records[iRecord].getLastPoint();
							if (point3d != null) {
								//同じ位置の端点を検索する
								int find = checkers[iSubList].listInRectangle(point3d.x - 0.00001D, point3d.y - 0.00001D, point3d.x + 0.00001D, point3d.y + 0.00001D, list);
								if (find == 1) {
									//自分自身だけなのでOK
								} else {
									if (find == 0) {
										//異常
										Chk.wrt("NTICheck0Action::processConnectFlag pick point size zero");
									} else {
										//他の線と接続している => 終点接続を1にする
										
										String titleAttribute = records[iRecord].getAttributeString("終点接続");
										
										//確認情報リスト
										consecutiveConfirm++;
										confirmInfo.addInfo(consecutiveConfirm,
												data.getFileName() + "の[終点接続]を" + (titleAttribute == null || titleAttribute.length() == 0 ? "空白" : titleAttribute) + "から1に変更しました"
												,
												edit != null ? records[iRecord].getFirstAliveElem() : null,
												point3d);
										
										if (edit != null) {
											records[iRecord].storeState(edit.getPreState());
										}
										
										records[iRecord].setAttributeInt("終点接続", 1);
									}
								}
							}
						}
				}
				
				
				// The opposite rule: a flag that is not already 0 is cleared when the endpoint's
				// search finds only itself.
				if (isPolylineZero && checkers[iSubList] != null) {

						// フラグの値
						int valueStart = records[iRecord].getAttributeInt("始点接続");
						int valueEnd = records[iRecord].getAttributeInt("終点接続");

						// 始点
						if (valueStart != 0) {
							
							Point3d point3d = records[iRecord].getFirstPoint();
							if (point3d != null) {
								//同じ位置の端点を検索する
								int find = checkers[iSubList].listInRectangle(point3d.x - 0.00001D, point3d.y - 0.00001D, point3d.x + 0.00001D, point3d.y + 0.00001D, list);
								// For example, with a start flag of 1 and a count of 1, the flag
								// is set to 0 and the change is logged. With a count of 3 the flag
								// stays as it is.
								if (find == 1) {
									//接続点がない => 始点接続をゼロにする
									
									String titleAttribute = records[iRecord].getAttributeString("始点接続");
									
									//確認情報リスト
									consecutiveConfirm++;
									confirmInfo.addInfo(consecutiveConfirm,
											data.getFileName() + "の[始点接続]を" + (titleAttribute == null || titleAttribute.length() == 0 ? "空白" : titleAttribute) + "から0に変更しました"
											,
											edit != null ? records[iRecord].getFirstAliveElem() : null,
											point3d);
									
									if (edit != null) {
										records[iRecord].storeState(edit.getPreState());
									}
									
									records[iRecord].setAttributeInt("始点接続", 0);
								} else {
									if (find == 0) {
										//異常
										Chk.wrt("NTICheck0Action::processConnectFlag pick point size zero");
									} else {
										//OK
									}
								}
							}
						}

						
						// 終点
						if (valueEnd != 0) {
							
							Point3d point3d = records[iRecord].getLastPoint();
							if (point3d != null) {
								//同じ位置の端点を検索する
								int find = checkers[iSubList].listInRectangle(point3d.x - 0.00001D, point3d.y - 0.00001D, point3d.x + 0.00001D, point3d.y + 0.00001D, list);
								if (find == 1) {
									//接続点がない => 終点接続をゼロにする
									
									String titleAttribute = records[iRecord].getAttributeString("終点接続");
									
									//確認情報リスト
									consecutiveConfirm++;
									confirmInfo.addInfo(consecutiveConfirm,
											data.getFileName() + "の[終点接続]を" + (titleAttribute == null || titleAttribute.length() == 0 ? "空白" : titleAttribute) + "から0に変更しました"
											,
											edit != null ? records[iRecord].getFirstAliveElem() : null,
											point3d);
									
									if (edit != null) {
										records[iRecord].storeState(edit.getPreState());
									}
									
									records[iRecord].setAttributeInt("終点接続", 0);
								} else {
									if (find == 0) {
										//異常
										Chk.wrt("NTICheck0Action::processConnectFlag pick point size zero");
									} else {
										//OK
									}
								}
							}
						}
				}
			} else {
				// This covers point-type codes and codes the table does not define.
				Chk.wrt("NTICheck0Action::processConnectFlag graphicType=" + graphicType);
			}
			
		}

		

		
		return;
	}

	
	/**
	 * For records with graphic code 8103, rewrites 属性01 as its value rounded to a whole number
	 * when the text contains a dot that is not the first character. Non-numeric text only produces
	 * a report warning, and blank values are left alone.
	 */
	private void processAttribute01DatumPoint(SHPData data, SHPRecord[] records, NTIToShpTable table, CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit edit) {

		LandReport landReport = appMediator.getLandReport();
		
		for (int iRecord = VALUE_0; iRecord < records.length; iRecord++) {

			int iGraphic = StringUtil.parseInt(records[iRecord].getAttributeString(12));

			if (iGraphic < 0 || 10000 <= iGraphic) {
				ErrorLog.println("NTICheck0Action::processAttribute01DatumPoint graphicCode=" + iGraphic);
				continue;
			}


			// Only code 8103 is handled here. Every other in-range code passes through without a
			// check.
			if (iGraphic == 8103) {

				String attribute01 = records[iRecord].getAttributeString("属性01");
				
				if (attribute01 == null || attribute01.length() == 0) {
					continue;
				}

				// A dot at position 0, such as ".5", or text without a dot is left unchanged.
				int iDot = attribute01.indexOf(".");
				if (iDot >= 0 && iDot != 0) {
					//文字列の先頭以外に.がある

					//文字列が数値か
					if (!StringUtil.isFloatNumberWithDot(attribute01)) {

						landReport.report(Reportable.WARNING, data.getFileName() + "の標高点の「属性01」は「" + attribute01 + "」は数値ではありません");
						
					} else {
						// Math.round rounds halves up, so "12.5" becomes "13", "12.4" becomes "12"
						// and "-2.5" becomes "-2". The result is turned back into text for the
						// comparison.
						String attributeDouble = "" + Math.round(StringUtil.parseDouble(attribute01));

						// The rounded text always differs from an input that contains a dot, so
						// every valid dotted value is rewritten. For example, "12.0" becomes "12"
						// and is logged.
						if (attribute01.compareTo(attributeDouble) != 0) {
							//同じではない

							//確認情報リスト
							consecutiveConfirm++;
							confirmInfo.addInfo(consecutiveConfirm,
									data.getFileName() + "の基準点の「属性01」を「" + attribute01 + "」から「" + attributeDouble + "」に変更"
									,
									edit != null ? records[iRecord].getFirstAliveElem() : null,
									records[iRecord].getReferPoint());

							if (edit != null) {
								records[iRecord].storeState(edit.getPreState());
							}
							
							//属性を入れ替える
							records[iRecord].setAttributeString("属性01", attributeDouble);
						}
					}
				}
			
			} 
			
		}
		

		return;
	}
	

	/**
	 * For contour codes 8201 to 8203, strips trailing zeros after the decimal point of 属性01, then
	 * a trailing dot, and writes the result back when it differs. Blank values and values without
	 * a dot past position 0 are skipped.
	 */
	private void processAttribute01Contour(SHPData data, SHPRecord[] records, NTIToShpTable table, CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit edit) {
		

		for (int iRecord = VALUE_0; iRecord < records.length; iRecord++) {

			int iGraphic = StringUtil.parseInt(records[iRecord].getAttributeString(12));

			if (iGraphic < 0 || 10000 <= iGraphic) {
				ErrorLog.println("NTICheck0Action::processAttribute01Contour graphicCode=" + iGraphic);
				continue;
			}

			// Other in-range codes are ignored.
			if (iGraphic == 8201 || iGraphic == 8202 || iGraphic == 8203) {
				String attribute01 = records[iRecord].getAttributeString("属性01");
				
				if (attribute01 == null || attribute01.length() == 0) {
					continue;
				}

				int iDot = attribute01.indexOf(".");
				if (iDot >= 0 && iDot != 0) {
					//文字列の先頭以外に.がある

					//末尾の0を削除する
					int strSize = attribute01.length();
	
					
					// The loop removes at most length minus 2 trailing '0' characters and stops at
					// the first non-zero one. For example, "120.50" becomes "120.5", and "100.00"
					// passes through "100.0" to "100.", which the dot step below turns into "100".
					String attributeD2 = attribute01;
					
					for (int i = 0; i < strSize - 2; i++){
						
						int n = attributeD2.length();

						if (attributeD2.charAt(n - 1) == '0') {

							//末端の0は削除する
							attributeD2 = attributeD2.substring(0, n - 1);
						} else {
							
							break;
						}
					}
					
					// Only a dot left at the end is removed. For example, "10.0" becomes "10." in
					// the loop and "10" here, while "10.5" stays unchanged.
					int strSize2 = attributeD2.length();
					if (attributeD2.charAt(strSize2 - 1) == '.') {
						attributeD2 = attributeD2.substring(0, strSize2 - 1);
					}
					
					// A value with no trailing zeros, such as "10.25", is unchanged and not
					// logged.
					if (attribute01.compareTo(attributeD2) != 0) {
	
						//確認情報リスト
						consecutiveConfirm++;
						confirmInfo.addInfo(consecutiveConfirm,
								data.getFileName() + "の等高線の「属性01」を「" + attribute01 + "」から「" + attributeD2 + "」に変更"
								,
								edit != null ? records[iRecord].getFirstAliveElem() : null,
								records[iRecord].getReferPoint());
	
						if (edit != null) {
							records[iRecord].storeState(edit.getPreState());
						}
						
						//属性を入れ替える
						records[iRecord].setAttributeString("属性01", attributeD2);
					}
				}
				
			} 

		}
		

		return;
	}


}
