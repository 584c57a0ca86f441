/*
 * Writes polygon areas from a chosen shapefile into the cell at index 18 of a forest-register CSV,
 * as a menu action. actionPerformed checks the loaded shape data and shows a reusable dialog that
 * picks the reference shapefile and the CSV paths. spawn then runs process0, process1 and process2
 * on a new thread. process2 keys each live polygon by its map-link attribute and matches it to
 * each target row through column index 91. It rewrites the area cell only when the formatted text
 * differs, records each change in a CheckInfo list, applies quotation flags built from a
 * definition CSV, and saves the result.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.HashMap;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * 「森林簿のポリゴン面積を更新」アクション。
 */
public class ForestKouchiUpdateCsvAreaAction extends MeasurableAction {

	private final static String MENU_NAME = "森林簿のポリゴン面積を更新";
	/**
	 * Attribute whose value links a polygon to a CSV row; the same key is read from column index
	 * 91 of each target row.
	 */
	private final static String NAME_MAP_LINK = "地図リンク";

	private AppMediator appMediator;
	/**
	 * Built on first use and kept afterwards, so later runs reuse it and only pass it the current
	 * file names.
	 */
	private ForestKouchiUpdateCsvAreaDialog forestKouchiUpdateCsvAreaDialog;

	/**
	 * コンストラクタ。
	 * 
	 * @param appMediator アプリケーション関係者
	 */
	public ForestKouchiUpdateCsvAreaAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {

		super.measureInitialize();

		SHPData[] shpDataArray = appMediator.getShpDataArray(false);
		if (shpDataArray == null) {
			appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
			return;
		}
		// An empty array gets its own warning, because the dialog needs at least one file to
		// choose from.
		if (shpDataArray.length < 1) {
			appMediator.showWarningDialog(MENU_NAME, "新施業のシェープファイルが必要です");
			return;
		}
		String[] fileNames = new String[shpDataArray.length];
		for (int i = 0; i < shpDataArray.length; i++) {
			fileNames[i] = shpDataArray[i].getFileName();
		}

		LandFrame landFrame = appMediator.getLandFrame();
		// Only the first run packs and centers the dialog; later runs keep its size and position
		// and just refresh the list.
		if (forestKouchiUpdateCsvAreaDialog == null) {
			forestKouchiUpdateCsvAreaDialog = new ForestKouchiUpdateCsvAreaDialog(MENU_NAME, appMediator);
			forestKouchiUpdateCsvAreaDialog.initialize(fileNames);
			forestKouchiUpdateCsvAreaDialog.pack();
			forestKouchiUpdateCsvAreaDialog.setLocationToCenter(landFrame);
		} else {
			forestKouchiUpdateCsvAreaDialog.initialize(fileNames);
		}
		forestKouchiUpdateCsvAreaDialog.show();
		// Cancelling returns before any thread is started.
		if (forestKouchiUpdateCsvAreaDialog.isOK() == false) {
			return;
		}

		// getIndexRefer indexes the same order as fileNames, so it selects the matching SHPData.
		SHPData shpDataRefer = shpDataArray[forestKouchiUpdateCsvAreaDialog.getIndexRefer()];
		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();

		spawn(shpDataRefer);
	}

	/**
	 * 親スレッド。
	 *
	 * @param shpDataRefer 参考
	 */
	private void spawn(final SHPData shpDataRefer) {

		Runnable runner = new Runnable() {
			public void run() {
				process0(shpDataRefer);
			}
		};
		// The work runs on its own thread, so actionPerformed returns at once while processing
		// continues.
		new Thread(runner).start();
	}

	/**
	 * 子スレッド0。
	 *
	 * @param shpDataRefer 参考
	 */
	private void process0(SHPData shpDataRefer) {

		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursorOrg = landFrame.getCursor();
		// The wait cursor is shown during processing; the finally block restores the saved cursor
		// on every exit path.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());

			process1(shpDataRefer);

		} catch (OutOfMemoryError err) {
			// Out-of-memory is reported in both the report panel and a dialog instead of ending
			// the thread silently.
			System.gc();

			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);

			appMediator.showWarningDialog("メモリ不足で処理を中断しました");

		} finally {
			landFrame.setCursor(cursorOrg);
			// Set in finally so completion is flagged whether process1 finishes, returns early or
			// runs out of memory.
			measureProcessDone = true;
		}
	}

	/**
	 * 処理の本体1。
	 *
	 * @param shpDataRefer 参考施業
	 */
	private void process1(SHPData shpDataRefer) {

		Performance performance = new Performance();

		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		CheckInfo checkInfo = new CheckInfo(10000);
		process2(shpDataRefer, checkInfo);

		appMediator.draw2D();
		appMediator.updateDraw();

		performance.report(landReport);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");

		// The first check list receives this run's updates, and the coordinate panel opens only
		// when at least one area changed.
		appMediator.setCheckInfoChecked2(null);
		appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
		if (checkInfo.size() > 0) {
			appMediator.popCoordListPanelChecked1();
		}
		appMediator.showReportLastRow();
	}

	/**
	 * ★★処理の本体2。
	 *
	 * @param shpDataRefer 参考施業
	 * @param checkInfo    座標リスト
	 */
	private void process2(SHPData shpDataRefer, CheckInfo checkInfo) {

		LandReport landReport = appMediator.getLandReport();

		SHPRecord[] shpRecordArrayRefer = shpDataRefer.getRecordArrayAlive();
		if (shpRecordArrayRefer == null) {
			appMediator.showWarningDialog(MENU_NAME, "施業のポリゴンがありません");
			return;
		}

		if (shpDataRefer.getDbfData().hasFieldName(NAME_MAP_LINK) == false) {
			appMediator.showWarningDialog(MENU_NAME, "施業シェープファイルに属性[" + NAME_MAP_LINK + "]がありません");
			return;
		}

		// Records with a null or empty link are skipped. If two records share a link, the later
		// record in array order wins.
		HashMap<String, SHPRecord> map = new HashMap<String, SHPRecord>(shpRecordArrayRefer.length);
		for (int i = 0; i < shpRecordArrayRefer.length; i++) {
			String linkageName = shpRecordArrayRefer[i].getAttributeString(NAME_MAP_LINK);
			if (linkageName != null) {
				if (linkageName.length() > 0) {
					map.put(linkageName, shpRecordArrayRefer[i]);
				}
			}
		}

		File defineFile = new File(forestKouchiUpdateCsvAreaDialog.getOpenDefineCsv());
		CSVData csvDataDefine = new CSVData();
		// On a read failure of the definition CSV this returns without a dialog, leaving any
		// messages to readCsvFile and landReport.
		if (csvDataDefine.readCsvFile(defineFile.getAbsolutePath(), defineFile.getName(), landReport) == false) {
			return;
		}

		String fileTargetCsv = forestKouchiUpdateCsvAreaDialog.getOpenTargetCsv();
		File targetCsvFile = new File(fileTargetCsv);
		if (targetCsvFile.exists() == false) {
			appMediator.showWarningDialog(MENU_NAME, targetCsvFile.getAbsolutePath() + "がありません");
			return;
		}

		CSVData csvDataTarget = new CSVData();
		if (csvDataTarget.readCsvFile(targetCsvFile.getAbsolutePath(), targetCsvFile.getName(), landReport) == false) {
			appMediator.showWarningDialog(MENU_NAME, targetCsvFile.getAbsolutePath() + "のリードでエラーが発生しました");
			return;
		}

		// Counts updated rows and numbers the CheckInfo entries, starting at 1.
		int countAttr = 0;
		for (int i = 0; i < csvDataTarget.getRowCount(); i++) {
			String[] rows = csvDataTarget.getString(i);
			if (rows != null) {
				// A row needs at least 92 cells so that index 91 exists. Shorter or null rows are
				// only reported and left unchanged.
				if (rows.length > 91) {
					String linkageName = rows[91];
					if (linkageName != null) {
						if (linkageName.length() != 0) {

							SHPRecord shpRecord = map.get(linkageName);
							if (shpRecord == null) {
								// An unmatched link only adds a warning; the row is still saved
								// unchanged.
								landReport.report(Reportable.WARNING, targetCsvFile.getAbsolutePath() + "の" + (i + 1) + "行の92列の「" + linkageName + "」に対応するレコードがありません");
							} else {
								double area2D = shpRecord.getArea2D();
								area2D = ForestUtil.calcHectare(area2D);

								String areaString = Fmt.fmt(area2D, 2);
								// Index 18 is in range here because the row already has more than
								// 91 cells.
								String stringCol18 = rows[18];
								boolean doUpdate = true;
								if (stringCol18 != null) {
									// The comparison is on text, not value. If the formatted area
									// is "1.50" and the cell holds "1.5", the cell is rewritten. A
									// null cell is always written.
									int compareTo = areaString.compareTo(stringCol18);
									if (compareTo == 0) {
										doUpdate = false;
									}
								}
								if (doUpdate) {
									csvDataTarget.setString(i, 18, areaString);

									countAttr++;
									SHPElem shpElem = shpRecord.getFirstAliveElem();
									Point3d referPoint = shpRecord.getReferPoint();
									// Each entry points at the polygon's first live element and
									// refer point, so it can be located in the coordinate list.
									checkInfo.addInfo(countAttr,
											"面積を更新しました CSVの" + (i + 1) + "列 " + (stringCol18 != null ? stringCol18 : "")
													+ "->" + areaString, shpElem, referPoint);
								}
							}
						} else {
							landReport.report(Reportable.WARNING, targetCsvFile.getAbsolutePath() + "の" + (i + 1)
									+ "行の92列は空白");
						}
					} else {
						landReport.report(Reportable.WARNING, targetCsvFile.getAbsolutePath() + "の" + (i + 1)
								+ "行の92列は空白");
					}
				} else {
					landReport.report(Reportable.WARNING, targetCsvFile.getAbsolutePath() + "の" + (i + 1) + "行は92列未満です");
				}
			} else {
				landReport.report(Reportable.WARNING, targetCsvFile.getAbsolutePath() + "の" + (i + 1) + "行は92列未満です");
			}
		}

		// There is one flag per definition row, in row order. A definition CSV with no rows yields
		// null, and no quotation is applied.
		boolean[] arrayQuotation = makeStringList(csvDataDefine);
		if (arrayQuotation != null) {
			csvDataTarget.addQuotation(arrayQuotation);
		}

		String fileSaveCsv = forestKouchiUpdateCsvAreaDialog.getSaveTargetCsv();
		File saveFile = new File(fileSaveCsv);
		// Saving happens only after every row is processed; the early returns above leave the save
		// file unwritten.
		if (csvDataTarget.saveCsvFile(saveFile, landReport) == false) {
			appMediator.showWarningDialog(MENU_NAME, saveFile.getAbsolutePath() + "の保存に問題が発生しました");
			return;
		}
	}

	/**
	 * 各列が文字列かどうかの配列を返す。
	 * 
	 * @param csvData CSVデータ
	 * @return 各列が文字列かどうかの配列
	 */
	private boolean[] makeStringList(CSVData csvData) {

		final int row = csvData.getRowCount();
		if (row <= 0) {
			// An empty definition is logged, and the null return tells the caller to skip
			// quotation.
			ErrorLog.println("ForestKouchiUpdateCsvAreaAction::makeStringList row=" + row);
			return null;
		}
		boolean[] arrayQuotation = new boolean[row];
		for (int i = 0; i < arrayQuotation.length; i++) {
			arrayQuotation[i] = isCellString(i, csvData);
		}

		return arrayQuotation;
	}

	/**
	 * CSVデータのセルが文字列の場合trueを返す。<br>
	 * 判定基準:2列目が空、または先頭が'C'/'c'の場合文字扱い。
	 * 
	 * @param rowIndex 行目
	 * @param csvData CSVデータ
	 * @return CSVデータのセルが文字列の場合true
	 */
	private boolean isCellString(int rowIndex, CSVData csvData) {

		// A row past the end is treated as a string. makeStringList never passes such an index,
		// because it loops only up to the row count.
		if (rowIndex >= csvData.getRowCount()) {
			Chk.wrt("ForestKouchiUpdateCsvAreaAction::isCellString columnIndex=" + rowIndex + " >= "
					+ csvData.getRowCount());
			return true;
		}

		// Column index 1 decides the flag. Null, empty, or text starting with 'C' or 'c' gives
		// true, so "C10" is true and "N5" is false.
		String c = csvData.getString(rowIndex, 1);
		if (c == null) {
			return true;
		}
		if (c.length() == 0) {
			return true;
		}

		char cTop = c.charAt(0);
		if (cTop == 'C' || cTop == 'c') {
			return true;
		}
		return false;
	}

}
