/*
 * Corrects a name attribute and a count attribute in chosen shape files from a CSV table, run as a
 * menu action. actionPerformed collects the loaded shape data, lets the dialog pick files and a
 * CSV path, checks both fields exist, then starts a worker thread. process0 to process4 nest
 * inward: thread and cursor handling, reporting and publishing results, then per-file and
 * per-record work. readCsvFile builds two maps keyed by the old name, which process4 looks up for
 * each live record. Each change first stores the record's prior state in one shared GeoStateEdit
 * and is listed in the confirm list.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.HashMap;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPApplicationUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/** 熊本版氏名と共有者数修正 */
public class ForestKumamotoRecoverName2Action extends MeasurableAction {
	/**
	 * Used with "..." as the action label and as the title of every warning dialog and report
	 * line.
	 */
	static final String MENU_NAME = "氏名と共有者数修正";

	private final static int RECTANGLE_PER_TILE = 30; // 1タイルあたりの最大矩形個数
	private final static String NAME_CHISEKI_SIMEI = "\u6c0f\u540d";
	private final static String NAME_SHOUHAN_CHIBAN = "\u5730\u756a";
	private final static String VALUE_ASTERISK = "\uff0a";
	private final static int COUNT_PLAN = 97;
	private final static int COUNT_MASTER = 106;
	
    static final int COLUMN_FIELD_LENGTH = 2;
	
	private AppMediator appMediator;
	/**
	 * Created on first use and kept; readCsvFile reads the CSV path from it, so actionPerformed
	 * must have shown it before the worker runs.
	 */
	private ForestKumamotoRecoverName2Dialog forestKumamotoRecoverName2Dialog;
	private int consecutiveChecked; // 不備を一連の座標点に付与するためのカウンタ(要チェック)
	/**
	 * Reset to 0 per file in process3 and raised once per changed record in process4, so numbering
	 * restarts in each file.
	 */
	private int consecutiveConfirm; // 不備を一連の座標点に付与するためのカウンタ(確認のみ)

	public ForestKumamotoRecoverName2Action(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	public void actionPerformed(ActionEvent ev) {
		super.measureInitialize(); // 開始メッセージ等は表示しない
		// Stops with a warning when there is no array or it is empty, before any dialog is shown.
		SHPData[] shpDataArray = this.appMediator.getShpDataArray(false);
		if (shpDataArray == null) {
			appMediator.showWarningDialog(MENU_NAME, "\u30B7\u30A7\u30FC\u30D7\u30C7\u30FC\u30BF\u304C\u3042\u308A\u307E\u305B\u3093");
			return;
		}
		if (shpDataArray.length < 1) {
			appMediator.showWarningDialog(MENU_NAME, "\u65B0\u5C0F\u73ED\u306E\u30B7\u30A7\u30FC\u30D7\u30D5\u30A1\u30A4\u30EB\u304C\u5FC5\u8981\u3067\u3059");
			return;
		}
		String[] shpFileNameArray = new String[shpDataArray.length];
		for (int i = 0; i < shpFileNameArray.length; i++) {
			shpFileNameArray[i] = shpDataArray[i].getFileName();
		}
		appMediator.popReportPanel();
		LandFrame frame = appMediator.getLandFrame();
		// Later calls reuse the dialog and only re-initialize it with the current file names,
		// keeping its size and position.
		if (forestKumamotoRecoverName2Dialog == null) {
			forestKumamotoRecoverName2Dialog = new ForestKumamotoRecoverName2Dialog(MENU_NAME,
					appMediator, frame);
			forestKumamotoRecoverName2Dialog.initialize(shpFileNameArray);
			forestKumamotoRecoverName2Dialog.pack();
			forestKumamotoRecoverName2Dialog.setLocationToCenter(frame);
		} else
			forestKumamotoRecoverName2Dialog.initialize(shpFileNameArray);
		forestKumamotoRecoverName2Dialog.show();
		// isOK is read after show returns; any other result ends the action with nothing changed.
		if (!forestKumamotoRecoverName2Dialog.isOK())
			return;
		// Indices refer to shpDataArray, whose order matches the name array given to initialize.
		int[] indexShouhan = forestKumamotoRecoverName2Dialog.getIndexShouhan();
		SHPData[] shpDataShouhan = new SHPData[indexShouhan.length];
		for (int i = 0; i < indexShouhan.length; i++)
			shpDataShouhan[i] = shpDataArray[indexShouhan[i]];
		// DBFに「氏名」「共有者数」フィールドがあるか調べる
		for (int i = 0; i < shpDataShouhan.length; i++) {
			// Every chosen file is checked before work starts, so a missing field in the last file
			// stops the run with no record changed.
			if (!shpDataShouhan[i].getDbfData().hasFieldName(NAME_CHISEKI_SIMEI)) {
				appMediator.showWarningDialog(MENU_NAME,
						shpDataShouhan[i].getFileName()
								+ "\u306B\u306F\u30D5\u30A3\u30FC\u30EB\u30C9["+NAME_CHISEKI_SIMEI+"]\u304C\u3042\u308A\u307E\u305B\u3093");
				return;
			} else if (!shpDataShouhan[i].getDbfData().hasFieldName("\u5171\u6709\u8005\u6570")) {
				appMediator.showWarningDialog(MENU_NAME,
						shpDataShouhan[i].getFileName()
								+ "\u306B\u306F\u30D5\u30A3\u30FC\u30EB\u30C9[\u5171\u6709\u8005\u6570]\u304C\u3042\u308A\u307E\u305B\u3093");
				return;
			}
		}

		appMediator.messageToStatusbar(null);
		// Runs the edit off the event thread; warnings above are shown before the thread starts.
		spawn(shpDataShouhan);
	}

	private void spawn(final SHPData[] shpDataShouhan) {
		Runnable runner = new Runnable() {
			public void run() {
				process0(shpDataShouhan);
			}
		};
		// The thread is not joined, so actionPerformed returns at once.
		Thread thread = new Thread(runner);
		thread.start();
	}

	private void process0(SHPData[] shpDataShouhan) {
		LandFrame landFrame = this.appMediator.getLandFrame();
		Cursor preCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
		monitor.spawn(this.appMediator.getLandFrame());
		// Only OutOfMemoryError is caught here; the finally block restores the cursor and sets the
		// done flag whatever happens.
		try {
			process1(shpDataShouhan);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			LandReport report = this.appMediator.getLandReport();
			report.report(Reportable.WARNING,
					"\u30E1\u30E2\u30EA\u4E0D\u8DB3\u306E\u305F\u3081" + MENU_NAME
							+ "\u304C\u5B9F\u884C\u3067\u304D\u307E\u305B\u3093\u3067\u3057\u305F");
			report.report(Reportable.SEPARATOR, null);
			this.appMediator.showWarningDialog("\u30E1\u30E2\u30EA\u4E0D\u8DB3\u3067\u51E6\u7406\u3092\u4E2D\u65AD\u3057\u307E\u3057\u305F");
		} finally { // 無条件に実行される
			landFrame.setCursor(preCursor);
			this.measureProcessDone = true;
		}
	}

	private void process1(SHPData[] shpDataShouhan) {
		Performance performance = new Performance();
		LandReport report = this.appMediator.getLandReport();

		report.report(Reportable.REPORT, MENU_NAME + "\u958B\u59CB...");
		this.appMediator.messageToStatusbar(MENU_NAME + "\u958B\u59CB...");

		// 1000 is only an initial capacity.
		CheckInfo coordListChecked = new CheckInfo(1000); // 要チェック座標リスト
		CheckInfo coordListConfirm = new CheckInfo(1000); 	// 確認のみ座標リスト
		
		Vector3d offsetVector = this.appMediator.getOffsetVector();
		GeoStateInfo beforeGeoStateInfo = new GeoStateInfo(offsetVector);
		GeoStateEdit geoStateEdit = new GeoStateEdit(beforeGeoStateInfo, MENU_NAME);
		
		process2(shpDataShouhan, coordListChecked, coordListConfirm, geoStateEdit);

		// On cancel the lists are not published, but edits already made are still ended and
		// registered below.
		if (this.measureCanceled)
			report.report(Reportable.WARNING, "\u51E6\u7406\u304C\u9014\u4E2D\u3067\u30AD\u30E3\u30F3\u30BB\u30EB\u3055\u308C\u307E\u3057\u305F");
		else {
			// Clears the second checked list and replaces the first and confirm lists; the checked
			// panel is popped in preference to the confirm panel.
			this.appMediator.setCheckInfoChecked2(null);
			this.appMediator.setCheckInfoChecked1(coordListChecked, MENU_NAME);
			this.appMediator.setCheckInfoConfirm(coordListConfirm);
			if ( coordListChecked.size() > 0 )
				this.appMediator.popCoordListPanelChecked1();
			else if ( coordListConfirm.size() > 0 )
				this.appMediator.popCoordListPanelConfirm();
		}
		// end must come before isEmpty; the edit is added for undo and the view redrawn only if
		// some record stored a prior state.
		geoStateEdit.end();
		if (!geoStateEdit.isEmpty()) {
			this.appMediator.addUndoableEdit(geoStateEdit, false);
			this.appMediator.getSelectManager().updateInfo();
			this.appMediator.draw2D();
			this.appMediator.updateDraw();
		}
		
		performance.report(report); // 処理時間
		report.report(Reportable.REPORT, MENU_NAME + "\u7D42\u4E86");
		report.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		this.appMediator.messageToStatusbar(MENU_NAME + "\u7D42\u4E86");
		this.appMediator.showReportLastRow();
	}

	private void process2(SHPData[] shpDataShouhan, CheckInfo coordListChecked,
			CheckInfo coordListConfirm, GeoStateEdit geoStateEdit) {
		LandReport report = this.appMediator.getLandReport();
		// Null means the CSV is missing, unreadable or has no usable rows; a warning has already
		// been reported.
		HashMap[] hashMapArray = readCsvFile();
		if (hashMapArray == null)
			return;
		for (int iShouhan = 0; iShouhan < shpDataShouhan.length; iShouhan++) {
			SHPData shpData = shpDataShouhan[iShouhan];
			process3(shpData, hashMapArray, coordListChecked, coordListConfirm, geoStateEdit);
			if (this.measureCanceled)
				break;
		}
	}

	private void process3(SHPData shpData, HashMap[] hashMapArray, CheckInfo coordListChecked,
			CheckInfo coordListConfirm, GeoStateEdit geoStateEdit) {
		LandReport report = this.appMediator.getLandReport();
		this.consecutiveChecked = 0;
		this.consecutiveConfirm = 0;
		// Only alive records are processed; null leaves this file untouched.
		SHPRecord[] shpRecords = shpData.getRecordArrayAlive();
		if (shpRecords == null)
			return;
		this.measureString0 = shpData.getFileName(); // ファイル名
		this.measureCountAll = shpRecords.length; // ポリゴン数
		for (int iRecord = 0; iRecord < shpRecords.length; iRecord++) {
			// Zero-based, so the last record shows as count-1 of measureCountAll.
			this.measureCountCurrent = iRecord;
			process4(shpRecords[iRecord], hashMapArray, coordListChecked, coordListConfirm, geoStateEdit);
			if (this.measureCanceled)
				break;
		}
	}

	private void process4(SHPRecord shpRecord, HashMap[] hashMapArray,
			CheckInfo coordListChecked, CheckInfo coordListConfirm, GeoStateEdit geoStateEdit) {
		String preSimei = shpRecord.getAttributeString(NAME_CHISEKI_SIMEI);
		// Records with an empty name, or a name not listed as a CSV key, are left as they are;
		// keys must match exactly.
		if ( preSimei==null || preSimei.length()==0) return;
		if (!hashMapArray[0].containsKey(preSimei)) return;
		String postSimei = (String) hashMapArray[0].get(preSimei); // 修正後の氏名
		String preKyousyusya = shpRecord.getAttributeString("\u5171\u6709\u8005\u6570");
		// A missing count in the record is treated as 0.
		int preKyousyuCount = preKyousyusya == null ? 0 : StringUtil.parseInt(preKyousyusya); // 修正前の共有者数
		Integer integer = (Integer) hashMapArray[1].get(preSimei);
		// Both an absent key and a null value (blank or non-numeric CSV count) give 0.
		int postKyousyuCount = integer == null ? 0 : integer.intValue(); // 修正後の共有者数
		String syuseiInfo = ""; // 修正情報．
		// A blank replacement clears the field; otherwise the field changes only if the new name
		// differs. storeState precedes each set so undo can restore the record.
		if ( postSimei==null || postSimei.length()==0 ) {
			shpRecord.storeState(geoStateEdit.getPreState());
			shpRecord.setAttributeString(NAME_CHISEKI_SIMEI, null);
			syuseiInfo += " ["+NAME_CHISEKI_SIMEI+"]\u3092\u7A7A\u767D\u306B\u5909\u66F4";
		} else if ( postSimei.compareTo(preSimei)!=0 ) {
				shpRecord.storeState(geoStateEdit.getPreState());
				shpRecord.setAttributeString(NAME_CHISEKI_SIMEI, postSimei);
				syuseiInfo += " ["+NAME_CHISEKI_SIMEI+"]\u3092["+postSimei+"]\u306B\u5909\u66F4";
		}
		// When the CSV count is positive the stored count must be one more: CSV 2 with record 3 is
		// left alone, CSV 2 with record 2 becomes 3. When it is 0, any nonzero record count is
		// cleared.
		if (postKyousyuCount > 0 ? postKyousyuCount + 1 != preKyousyuCount : postKyousyuCount != preKyousyuCount) {
			if (postKyousyuCount <= 0) {
				shpRecord.storeState(geoStateEdit.getPreState());
				shpRecord.setAttributeString("\u5171\u6709\u8005\u6570", null);
				syuseiInfo += " [\u5171\u6709\u8005\u6570]\u3092"+preKyousyusya+"\u304B\u3089\u7A7A\u767D\u306B\u5909\u66F4";
			} else {
				shpRecord.storeState(geoStateEdit.getPreState());
				shpRecord.setAttributeInt("\u5171\u6709\u8005\u6570", postKyousyuCount+1);
				syuseiInfo += " [\u5171\u6709\u8005\u6570]\u3092"+ (preKyousyusya == null ? "\u7A7A\u767D" : preKyousyusya)+ "\u304B\u3089" + (postKyousyuCount+1) + "\u306B\u5909\u66F4";
			}
		}
		// syuseiInfo is never null; a non-empty value means at least one field changed.
		if (syuseiInfo!=null && syuseiInfo.length()>0) {
			// Post-increment, so addInfo gets the raised value: the first changed record of a file
			// is numbered 1. Changes go only to the confirm list.
			boolean isConfirm = AppOpt.hide(this.consecutiveConfirm++);
			Point3d point = shpRecord.getReferPoint();
			coordListConfirm.addInfo(consecutiveConfirm, 
					shpRecord.getFileName()+" "+"\u65E7[\u6c0f\u540d]=[" + preSimei + "]\u306B\u3064\u3044\u3066"+syuseiInfo + SHPApplicationUtil.getInfoString(shpRecord, isConfirm),
					shpRecord.getFirstAliveElem(), point);
		}
	}

	/**
	 * Element 1 holds Integer values or null for keys whose count was blank or not an integer.
	 */
	private HashMap[] readCsvFile() {
		// CSVファイルを読み込みマップに格納する
		// 戻り値の要素0には修正前の氏名をキー、修正後の氏名をバリューとするマップ、
		// 戻り値の要素1には修正前の氏名をキー、共有者数をバリューとするマップが格納されている
		LandReport report = this.appMediator.getLandReport();
		String inputCsv = this.forestKumamotoRecoverName2Dialog.getInputCsv();
		File csvFile = new File(inputCsv);
		if (!csvFile.exists()) {
			report.report(Reportable.WARNING, inputCsv + "\u304C\u3042\u308A\u307E\u305B\u3093");
			return null;
		}
		CSVData csvData = new CSVData();
		// A false result from the read ends with null and no maps.
		if (!csvData.readCsvFile(csvFile.getAbsolutePath(), csvFile.getName(), report))
			return null;
		int row = csvData.getRowCount();
		HashMap[] hashMapInfo = { new HashMap<>(row), new HashMap<>(row) };
		// Row 0 is the header. Column 1 is the old name, 2 the new name, 3 the count; column 0 is
		// not read. A later row with the same key overwrites an earlier one.
		for (int i = 1; i < row; i++) { // 1行目はフィールド名なので2行目移行が対象
			if (csvData.getColumnCount(i) < 4)
				continue;
			String key = csvData.getString(i, 1); // 修正前の氏名
			if (key == null || key.length()<=0)
				continue;
			String simei = csvData.getString(i, 2); // 修正後の氏名
			String kyousyuCountStr = csvData.getString(i, 3);
			hashMapInfo[0].put(key, simei);
			if (kyousyuCountStr ==null || kyousyuCountStr.length()==0) {
				// The key is kept with a null value, which process4 reads as 0 and so clears a
				// nonzero count.
				hashMapInfo[1].put(key, null);
			} else if (StringUtil.isIntegerNumber(kyousyuCountStr)) {
				int kyousyuCount = StringUtil.parseInt(kyousyuCountStr);
				hashMapInfo[1].put(key, new Integer(kyousyuCount));
			} else {
				// i+1 gives the one-based row in the file: i=1 is reported as row 2.
				report.report(Reportable.WARNING, csvFile.getName()+ "\u306E"+(i+1)+"\u884C\u76EE\u306E\u5171\u6709\u8005\u6570=["+kyousyuCountStr+"]\u306F\u6570\u5024\u3067\u306F\u3042\u308A\u307E\u305B\u3093");
				hashMapInfo[1].put(key, null);
			}
		}
		// Both maps receive the same keys, so this is true only when no row passed the checks.
		if (hashMapInfo[0].isEmpty() && hashMapInfo[1].isEmpty()) {
			report.report(Reportable.WARNING, inputCsv + "\u306B\u6709\u52B9\u306A\u30C7\u30FC\u30BF\u304C\u3042\u308A\u307E\u305B\u3093");
			return null;
		}
		return hashMapInfo;
	}

}
