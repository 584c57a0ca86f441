/*
 * Builds a forest register CSV from the operation shape the user chooses, with one row per live
 * record. actionPerformed runs on the event thread: it lists the open shape files, refills and
 * shows the reused modal dialog, checks that the chosen shape has the map link attribute, then
 * starts a worker thread. On that thread, process0 reads the definition CSV, calls createBook and
 * saves the result, reporting progress and timing and restoring the cursor at the end. createBook
 * is static and reads no instance state.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 森林簿作成(高知県)<br>
 * 施業のシェープデータから森林簿CSVを作る。列は定義CSVの行の順(1列目がフィールド名、2列目が型で
 * 空白かCで始まれば文字列)。19列目はポリゴン面積(ha 小数2桁)、92列目は[地図リンク]
 * (森林簿のポリゴン面積を更新と同じ列)。
 */
public class ForestKouchiCreateForestAction extends MeasurableAction {
	private static final String MENU_NAME = "森林簿作成";

	private static final String NAME_MAP_LINK = "地図リンク";

	/** 面積の列(0から) */
	static final int COLUMN_AREA = 18;

	/** 地図リンクの列(0から) */
	static final int COLUMN_MAP_LINK = 91;

	private AppMediator appMediator;

	private ForestKouchiCreateForestDialog forestKouchiCreateForestDialog;

	/**
	 * コンストラクタ
	 *
	 * @param appMediator アプリ仲介クラス
	 */
	public ForestKouchiCreateForestAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}
	/**
	 * アクション実行
	 *
	 * @param e <code>ActionEvent</code>
	 */
	public void actionPerformed(ActionEvent e) {
		super.measureInitialize();
		SHPData[] shpDataArray = appMediator.getShpDataArray(false);
		// Null means no shape data is open, and the dialog is not shown at all.
		if (shpDataArray == null) {
			appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
			return;
		}
		String[] fileNames = new String[shpDataArray.length];
		for (int i = 0; i < shpDataArray.length; i++) {
			fileNames[i] = shpDataArray[i].getFileName();
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built and centred only once; later runs reuse it and only refill its list,
		// so its position carries over.
		if (forestKouchiCreateForestDialog == null) {
			forestKouchiCreateForestDialog = new ForestKouchiCreateForestDialog(MENU_NAME, appMediator);
			forestKouchiCreateForestDialog.initialize(fileNames);
			forestKouchiCreateForestDialog.pack();
			forestKouchiCreateForestDialog.setLocationToCenter(landFrame);
		} else {
			forestKouchiCreateForestDialog.initialize(fileNames);
		}
		forestKouchiCreateForestDialog.show();
		if (!forestKouchiCreateForestDialog.isOK()) {
			return;
		}
		// The dialog list was filled from shpDataArray in the same order and OK requires a
		// selection, so this index is in range.
		final SHPData shpDataSegyou = shpDataArray[forestKouchiCreateForestDialog.getIndexSegyou()];
		// Checked before any work starts, because createBook reads this attribute from every
		// record.
		if (!shpDataSegyou.getDbfData().hasFieldName(NAME_MAP_LINK)) {
			appMediator.showWarningDialog(MENU_NAME, shpDataSegyou.getFileName() + "には属性[" + NAME_MAP_LINK + "]がありません");
			return;
		}
		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();
		// The build runs off the event thread, and the dialog and warnings above all finish before
		// it starts.
		new Thread(new Runnable() {
			public void run() {
				process0(shpDataSegyou);
			}
		}).start();
	}
	/**
	 * マウスカーソルを変更して処理
	 *
	 * @param shpDataSegyou 施業のシェープデータ
	 */
	private void process0(SHPData shpDataSegyou) {
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
			Performance performance = new Performance();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
			appMediator.messageToStatusbar(MENU_NAME + "開始...");
			measureString0 = "森林簿の作成";
			File defineFile = new File(forestKouchiCreateForestDialog.getDefineCsv());
			CSVData csvDataDefine = new CSVData();
			// If the definition CSV cannot be read, nothing is built or saved and the run goes
			// straight to the closing report.
			if (csvDataDefine.readCsvFile(defineFile.getAbsolutePath(), defineFile.getName(), landReport)) {
				File saveFile = new File(StringUtil.appendExtension(forestKouchiCreateForestDialog.getOutputCsv(), "csv", true));
				CSVData csvDataBook = createBook(shpDataSegyou, csvDataDefine, saveFile, landReport);
				// Null means createBook has already reported why no register was built.
				if (csvDataBook != null) {
					if (csvDataBook.saveCsvFile(saveFile, landReport)) {
						landReport.reportSave(saveFile, "行数=" + csvDataBook.getRowCount());
					} else {
						appMediator.showWarningDialog(MENU_NAME, saveFile.getAbsolutePath() + "の保存に問題が発生しました");
					}
				}
			}
			performance.report(landReport);
			landReport.report(Reportable.REPORT, MENU_NAME + "終了");
			landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
			appMediator.messageToStatusbar(MENU_NAME + "終了");
			appMediator.showReportLastRow();
		} catch (OutOfMemoryError ex) {
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(cursor);
			// Set in finally so it is raised whether the run ends normally or by an error.
			measureProcessDone = true;
		}
	}
	/**
	 * 施業のレコードごとに1行の森林簿を作る
	 *
	 * @param shpDataSegyou 施業のシェープデータ
	 * @param csvDataDefine 定義CSV
	 * @param saveFile 保存先
	 * @param reportable 報告先
	 * @return 森林簿。作れなければnull
	 */
	static CSVData createBook(SHPData shpDataSegyou, CSVData csvDataDefine, File saveFile, Reportable reportable) {
		SHPRecord[] records = shpDataSegyou.getRecordArrayAlive();
		int columnCount = csvDataDefine.getRowCount();
		// An empty record array is not rejected here and yields a register with no rows.
		if (records == null || columnCount == 0) {
			reportable.report(Reportable.WARNING, "施業のレコードあるいは定義CSVの行がありません");
			return null;
		}
		// The row is at least 92 wide so the map link column always exists. A 50-row definition
		// gives width 92, with entries 50 to 90 left null. A 100-row definition keeps 100 columns.
		int width = Math.max(columnCount, COLUMN_MAP_LINK + 1);
		boolean[] isString = new boolean[width];
		for (int c = 0; c < columnCount; c++) {
			String type = csvDataDefine.getString(c, 1);
			// A type that is null, empty or starts with C or c marks a text column; for example
			// "C20" or "" is text and "N" is not.
			isString[c] = type == null || type.length() == 0 || Character.toUpperCase(type.charAt(0)) == 'C';
		}
		// Forced to text whatever the definition says, since this column always holds the link
		// string.
		isString[COLUMN_MAP_LINK] = true;
		ArrayList<String[]> rows = new ArrayList<String[]>(records.length);
		for (int i = 0; i < records.length; i++) {
			String[] row = new String[width];
			for (int c = 0; c < columnCount; c++) {
				String name = csvDataDefine.getString(c, 0);
				// A null name, or a name the record lacks, gives an empty cell rather than an
				// error.
				if (name != null && records[i].hasFieldName(name)) {
					String value = records[i].getAttributeString(name);
					row[c] = (value == null) ? "" : value.trim();
				} else {
					row[c] = "";
				}
			}
			// Written after the defined fields, so with more than 18 definition rows this
			// overwrites the field mapped to column 18; the map link below does the same to column
			// 91.
			row[COLUMN_AREA] = Fmt.fmt(ForestUtil.calcHectare(records[i].getArea2D()), 2);
			String link = records[i].getAttributeString(NAME_MAP_LINK);
			row[COLUMN_MAP_LINK] = (link == null) ? "" : link.trim();
			// A blank link is only warned about; the row is still added.
			if (row[COLUMN_MAP_LINK].length() == 0) {
				reportable.report(Reportable.WARNING, shpDataSegyou.getFileName() + "のレコード番号=" + records[i].getRecordNumber()
					+ "の[" + NAME_MAP_LINK + "]が空白です");
			}
			rows.add(row);
		}
		CSVData csvDataBook = new CSVData(saveFile, rows);
		// The text flags built above decide which columns are quoted.
		csvDataBook.addQuotation(isString);
		return csvDataBook;
	}
}
