/*
 * Fills each record's old-municipality code field (旧市町村) in the chosen shape files from a CSV
 * table keyed by current municipality, 大字 and 字. actionPerformed collects the target layers
 * through a dialog and starts a background thread. That thread runs process0 through process4,
 * which load the CSV into a three-level integer map, then walk every alive record of each layer.
 * Each change is captured in one GeoStateEdit for undo. Blank or unmatched records go to the
 * checked list and changed records to the confirm list.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.DBFData;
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
import ixdefen.util.CheckInfo;
import ixdefen.util.LayeredMapInt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Vector3d;

/**
 * 市町村・所在地大字・所在地字からCSVの対応表を引き、旧市町村コードを設定する.<br />
 */

public class ForestAkitaRecoverOldCityAction extends MeasurableAction {
	
	private static final String MENU_NAME = "旧市町村コード設定";
	
	private static final String FIELD_NAME_OLD_CITY = "旧市町村";
	private static final String FIELD_NAME_CURRENT_CITY = "市町村";
	private static final String FIELD_NAME_MAJOR = "所在地大字";
	private static final String FIELD_NAME_MINOR = "所在地字";
	
	private AppMediator appMediator;
	
	private ForestAkitaRecoverOldCityDialog forestAkitaRecoverOldCityDialog;
	
	/**
	 * Sequence numbers passed to addInfo for the checked and confirm lists; process3 resets both
	 * to zero for each file, so numbering restarts per layer.
	 */
	private int consecutiveChecked;
	private int consecutiveConfirm;
	
	/**
	 * Run totals reset once in process2 and summed across all files, then reported at the end.
	 */
	private int countFail;
	private int countSame;
	private int countChange;
	
	
	public ForestAkitaRecoverOldCityAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		
		this.appMediator = appMediator;
	}
	/**
	 * Runs on the UI thread and only gathers input. Indices returned by the dialog refer to
	 * positions in shpDataArray, which is why the names array is built in the same order.
	 */
	public void actionPerformed(ActionEvent event) {
		super.measureInitialize();
		
		SHPData[] shpDataArray = appMediator.getShpDataArray(false);
		if (shpDataArray == null) {
			appMediator.showWarningDialog(MENU_NAME , "シェープデータがありません");
			return;
		}
		
		String[] fileNames = new String[shpDataArray.length];
		for (int i = 0; i < shpDataArray.length; i++) {
			fileNames[i] = shpDataArray[i].getFileName();
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
		
		// The dialog is created, packed and centred only on first use; later runs only
		// re-initialize it with the current file list.
		if (forestAkitaRecoverOldCityDialog == null) {
			forestAkitaRecoverOldCityDialog = new ForestAkitaRecoverOldCityDialog(MENU_NAME , appMediator);
			forestAkitaRecoverOldCityDialog.initialize(fileNames);
			forestAkitaRecoverOldCityDialog.pack();
			forestAkitaRecoverOldCityDialog.setLocationToCenter(landFrame);
		} else {
			forestAkitaRecoverOldCityDialog.initialize(fileNames);
		}
		forestAkitaRecoverOldCityDialog.show();
		// Cancelling the dialog, or choosing no layer, ends the action before anything is reported
		// or started.
		if (forestAkitaRecoverOldCityDialog.isOK() == false) {
			return;
		}
		
		int[] indexShouhan = forestAkitaRecoverOldCityDialog.getIndexShouhan();
		if (indexShouhan == null || indexShouhan.length == 0) {
			return;
		}
		
		SHPData[] datas = new SHPData[indexShouhan.length];
		for (int i = 0; i < indexShouhan.length; i++) {
			datas[i] = shpDataArray[indexShouhan[i]];
		}
		
		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();
		
		// The heavy work runs on a new thread so the frame stays responsive while MonitorMulti
		// shows progress.
		spawn(datas);
	}
	private void spawn(final SHPData[] shpDataShouhan) {
		Runnable task = new Runnable() {
			public void run() {
				process0(shpDataShouhan);
			}
			
		};
		new Thread(task).start();
	}
	/**
	 * The finally block restores the cursor and sets measureProcessDone even after an
	 * OutOfMemoryError, which the catch turns into a report line and a warning dialog.
	 */
	private void process0(SHPData[] datas) {
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			
			new MonitorMulti(this , MENU_NAME).spawn(appMediator.getLandFrame());
			
			process1(datas);
			
		} catch (OutOfMemoryError e) {
			System.gc();
			
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING , "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR , null);
			
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			
		} finally {
			landFrame.setCursor(cursor);
			
			measureProcessDone = true;
		}
	}
	/**
	 * Builds the shared check lists and the undo edit, runs the matching, then refreshes the
	 * views.
	 */
	private void process1(SHPData[] datas) {
		
		Performance performance = new Performance();
		
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT , "旧市町村コード設定開始...");
		appMediator.messageToStatusbar("旧市町村コード設定開始...");
		
		CheckInfo checkedInfo = new CheckInfo(1000);
		CheckInfo confirmInfo = new CheckInfo(1000);
		
		Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo geoInfo = new GeoStateInfo(offsetVector);
		GeoStateEdit edit = new GeoStateEdit(geoInfo , MENU_NAME);
		
		process2(datas , checkedInfo , confirmInfo , edit);
		
		if (measureCanceled) {
			landReport.report(Reportable.REPORT , "処理を途中でキャンセルしました");
		}
		
		appMediator.updateShpFileTablePanel();
		appMediator.updateEditStatus();
		appMediator.draw2D();
		appMediator.updateDraw();
		
		performance.report(landReport);
		landReport.report(Reportable.REPORT , "旧市町村コード設定終了");
		landReport.report(Reportable.SEPARATOR , performance.getMemoryInformation(true));
		
		appMediator.messageToStatusbar("旧市町村コード設定終了");
		
		// After a cancel, the check lists are not installed in the mediator. Otherwise the checked
		// list is popped first, and the confirm list is popped only when nothing failed.
		if (measureCanceled == false) {
			appMediator.setCheckInfoChecked2(null);
			appMediator.setCheckInfoChecked1(checkedInfo , MENU_NAME);
			appMediator.setCheckInfoConfirm(confirmInfo);
			
			if (checkedInfo.size() > 0) {
				appMediator.popCoordListPanelChecked1();
			} else if (confirmInfo.size() > 0) {
				appMediator.popCoordListPanelConfirm();
			}
		}
		
		// The edit is closed and registered for undo only if at least one record stored its
		// pre-state; a cancelled run still keeps the changes already made, so they stay undoable.
		edit.end();
		if (edit.isEmpty() == false) {
			appMediator.addUndoableEdit(edit , false);
			appMediator.getSelectManager().updateInfo();
			appMediator.draw2D();
			appMediator.updateDraw();
		}
		
		appMediator.showReportLastRow();
	}
	/**
	 * A missing, unreadable or empty CSV returns here before the counters are reset or reported.
	 */
	private void process2(SHPData[] datas , CheckInfo checkedInfo , CheckInfo confirmInfo , GeoStateEdit edit) {
		LandReport landReport = appMediator.getLandReport();
		
		LayeredMapInt lmi = readCsvCityOld();
		if (lmi == null) {
			return;
		}
		
		countFail = 0;
		countSame = 0;
		countChange = 0;
		
		for (int i = 0; i < datas.length; i++) {
			if (measureCanceled) {
				break;
			}
			process3(datas[i] , lmi , checkedInfo , confirmInfo , edit);
		}
		
		// The same count line is written at REPORT level when no record failed and at WARNING
		// level otherwise.
		if (countFail == 0) {
			landReport.report(Reportable.REPORT , "マッチングが取れなかったレコード数=" + countFail);
		} else {
			landReport.report(Reportable.WARNING , "マッチングが取れなかったレコード数=" + countFail);
		}
		
		landReport.report(Reportable.REPORT , "旧市町村を変更したレコード数=" + countChange);
		landReport.report(Reportable.REPORT , "旧市町村の変更が必要なかったレコード数=" + countSame);
	}
	/**
	 * A layer missing any of the four fields is skipped whole with one warning, before any record
	 * is touched. The measure fields drive the progress monitor for this file.
	 */
	private void process3(SHPData data , LayeredMapInt lmi , CheckInfo checkedInfo , CheckInfo confirmInfo , GeoStateEdit edit) {
		
		LandReport landReport = appMediator.getLandReport();
		
		DBFData dbfData = data.getDbfData();
		if (dbfData.hasFieldName(FIELD_NAME_OLD_CITY) == false) {
			landReport.report(Reportable.WARNING , data.getFileName() + "にはフィールド[" + FIELD_NAME_OLD_CITY + "]がありません");
			return;
		}
		if (dbfData.hasFieldName(FIELD_NAME_CURRENT_CITY) == false) {
			landReport.report(Reportable.WARNING , data.getFileName() + "にはフィールド[" + FIELD_NAME_CURRENT_CITY + "]がありません");
			return;
		}
		if (dbfData.hasFieldName(FIELD_NAME_MAJOR) == false) {
			landReport.report(Reportable.WARNING , data.getFileName() + "にはフィールド[" + FIELD_NAME_MAJOR + "]がありません");
			return;
		}
		if (dbfData.hasFieldName(FIELD_NAME_MINOR) == false) {
			landReport.report(Reportable.WARNING , data.getFileName() + "にはフィールド[" + FIELD_NAME_MINOR + "]がありません");
			return;
		}
		
		SHPRecord[] recordArrayAlive = data.getRecordArrayAlive();
		if (recordArrayAlive == null) {
			landReport.report(Reportable.WARNING , data.getFileName() + "にはレコードがありません");
			return;
		}
		
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		measureString0 = data.getFileName();
		measureCountAll = recordArrayAlive.length;
		
		for (int i = 0; i < recordArrayAlive.length; i++) {
			if (measureCanceled) {
				break;
			}
			measureCountCurrent = i;
			process4(recordArrayAlive[i] , lmi , checkedInfo , confirmInfo , edit);
		}
	}
	/**
	 * Each blank check fails the record on the first blank field only, so a record with several
	 * blanks counts once in countFail.
	 */
	private void process4(SHPRecord record , LayeredMapInt lmi , CheckInfo checkedInfo , CheckInfo confirmInfo , GeoStateEdit edit) {
		LandReport landReport = appMediator.getLandReport();
		
		//
		// エラーチェック
		//
		if (record.hasAttributeValue(FIELD_NAME_CURRENT_CITY) == false) {//市町村の属性値が空白
			checkedInfo.addInfo(++consecutiveChecked , record.getFileName() + " フィールド[" + FIELD_NAME_CURRENT_CITY + "]が空白です" + SHPApplicationUtil.getInfoString(record , false) , record.getFirstAliveElem() , record.getInsidePoint());
			countFail++;
			return;
		}
		if (record.hasAttributeValue(FIELD_NAME_MAJOR) == false) {//所在地大字の属性値が空白
			checkedInfo.addInfo(++consecutiveChecked , record.getFileName() + " フィールド[" + FIELD_NAME_MAJOR + "]が空白です" + SHPApplicationUtil.getInfoString(record , false) , record.getFirstAliveElem() , record.getInsidePoint());
			countFail++;
			return;
		}
		if (record.hasAttributeValue(FIELD_NAME_MINOR) == false) {//所在地字の属性値が空白
			checkedInfo.addInfo(++consecutiveChecked , record.getFileName() + " フィールド[" + FIELD_NAME_MINOR + "]が空白です" + SHPApplicationUtil.getInfoString(record , false) , record.getFirstAliveElem() , record.getInsidePoint());
			countFail++;
			return;
		}
		
		int cityCurrent = record.getAttributeInt(FIELD_NAME_CURRENT_CITY);
		int major = record.getAttributeInt(FIELD_NAME_MAJOR);
		int minor = record.getAttributeInt(FIELD_NAME_MINOR);
		
		//
		// 旧市町村コードを特定
		//
		Integer cityOld = (Integer) lmi.get(cityCurrent , major , minor);
		if (cityOld == null) {
			checkedInfo.addInfo(++consecutiveChecked , record.getFileName() + " " + FIELD_NAME_CURRENT_CITY + "=" + cityCurrent + " " + FIELD_NAME_MAJOR + "=" + major + " " + FIELD_NAME_MINOR + "=" + minor + "から" + FIELD_NAME_OLD_CITY + "コードが特定できません" + SHPApplicationUtil.getInfoString(record , false) , record.getFirstAliveElem() , record.getInsidePoint());
			countFail++;
			return;
		}
		int cityOldRecovered = cityOld.intValue();
		
		//
		// 属性編集
		//
		if (record.hasAttributeValue(FIELD_NAME_OLD_CITY)) {
			
			int cityOldCurrent = record.getAttributeInt(FIELD_NAME_OLD_CITY);
			if (cityOldCurrent != cityOldRecovered) {
				
				// The pre-state must be stored before setAttributeInt so the undo edit holds the
				// old value.
				record.storeState(edit.getPreState());
				record.setAttributeInt(FIELD_NAME_OLD_CITY , cityOldRecovered);
				
				confirmInfo.addInfo(++consecutiveConfirm , record.getFileName() + " " + FIELD_NAME_OLD_CITY + " " + cityOldCurrent + "->" + cityOldRecovered + SHPApplicationUtil.getInfoString(record , false) , record.getFirstAliveElem() , record.getInsidePoint());
				countChange++;
			} else {
				countSame++;
			}
		} else {
			
			record.storeState(edit.getPreState());
			record.setAttributeInt(FIELD_NAME_OLD_CITY , cityOldRecovered);
			
			confirmInfo.addInfo(++consecutiveConfirm , record.getFileName() + " " + FIELD_NAME_OLD_CITY + " 空白->" + cityOldRecovered+ SHPApplicationUtil.getInfoString(record , false) , record.getFirstAliveElem() , record.getInsidePoint());
			countChange++;
		}
	}
	
	/**
	 * Returns null when the file is absent, fails to read, or yields no usable row; process2 then
	 * stops without touching any record.
	 */
	private LayeredMapInt readCsvCityOld() {
		
		LandReport landReport = appMediator.getLandReport();
		
		//
		// csv読み込み
		//
		String csvCityOld = forestAkitaRecoverOldCityDialog.getCsvCityOld();
		File file = new File(csvCityOld);
		if (file.exists() == false) {
			landReport.report(Reportable.WARNING , csvCityOld + "がありません");
			return null;
		}
		CSVData data = new CSVData();
		if (!data.readCsvFile(file.getAbsolutePath() , file.getName() , landReport)) {
			return null;
		}
		
		LayeredMapInt lmi = new LayeredMapInt();
		int rowCount = data.getRowCount();
		int count = 0;
		
		// Row 0 is skipped as a header.
		for (int row = 1; row < rowCount; row++) {
			int columnNumber = 0;
			
			int columnCount = data.getColumnCount(row);
			// Rows with fewer than six columns are skipped because the minor code is read from the
			// sixth column.
			if (columnCount < 6) {
				continue;
			}
			// Column layout: 0 current city, 1 old city, 2 大字, columns 3 and 4 are ignored, 5 字.
			// For a row "5203,5201,12,x,y,3", the key (5203,12,3) maps to 5201.
			String stringCityCurrent = data.getString(row , columnNumber++);
			String stringCityOld = data.getString(row , columnNumber++);
			String stringMajor = data.getString(row , columnNumber++);
			columnNumber += 2;
			String stringMinor = data.getString(row , columnNumber++);
			
			// A row is dropped silently if any of the four values is blank or not an integer; only
			// the final count shows how many survived.
			if (stringCityCurrent == null || stringCityCurrent.length() <= 0) {
				continue;
			}
			if (stringCityOld == null || stringCityOld.length() <= 0) {
				continue;
			}
			if (stringMajor == null || stringMajor.length() <= 0) {
				continue;
			}
			if (stringMinor == null || stringMinor.length() <= 0) {
				continue;
			}
			
			if (StringUtil.isIntegerNumber(stringCityCurrent) == false) {
				continue;
			}
			if (StringUtil.isIntegerNumber(stringCityOld) == false) {
				continue;
			}
			if (StringUtil.isIntegerNumber(stringMajor) == false) {
				continue;
			}
			if (StringUtil.isIntegerNumber(stringMinor) == false) {
				continue;
			}
			
			int cityCurrent = StringUtil.parseInt(stringCityCurrent);
			int cityOld = StringUtil.parseInt(stringCityOld);
			int major = StringUtil.parseInt(stringMajor);
			int minor = StringUtil.parseInt(stringMinor);
			
			lmi.put(cityCurrent , major , minor , new Integer(cityOld));
			// count rises once per accepted row, so a repeated key triple is still counted each
			// time.
			count++;
		}
		
		landReport.report(Reportable.REPORT , csvCityOld + "をリードしました");
		landReport.report(Reportable.REPORT , " " + FIELD_NAME_CURRENT_CITY + "コードと" + FIELD_NAME_OLD_CITY + "コードの組数=" + count);
		
		if (count == 0) {
			return null;
		}
		return lmi;
	}
}
