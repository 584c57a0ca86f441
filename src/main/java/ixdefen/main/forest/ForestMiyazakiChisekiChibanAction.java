/*
 * Adds a normalised lot-number field to the cadastral shape files the user selects. On the event
 * thread, actionPerformed collects the open shape files, lets the user pick some in a reused
 * dialog, and hands the chosen ones to a new thread. There, process0 shows a progress monitor,
 * runs addChibanOne on each file until the run is cancelled, then refreshes the views and the
 * report. addChibanOne creates the field and fills it record by record through getChibanOne, which
 * rewrites one source value. Both are static and need no instance state.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 地籍に地番1を付加(宮崎県)<br>
 * 地籍の[地番]を半角にそろえ、枝番の区切りを「-」にした値をフィールド[地番1]に入れる
 * (例 「１２３番４」「123番地4」は「123-4」、「123番」は「123」)。
 * [地番1]は林班・小班・枝番設定、めがね線の再構成などが読む。
 */
public class ForestMiyazakiChisekiChibanAction extends MeasurableAction {
	private static final String MENU_NAME = "地籍に地番1を付加";

	private static final String NAME_CHIBAN = "地番";

	/**
	 * Package-visible so that other classes in this package can refer to the field by the same
	 * name.
	 */
	static final String NAME_CHIBAN_ONE = "地番1";

	private AppMediator appMediator;

	private ForestMiyazakiChisekiChibanDialog forestMiyazakiChisekiChibanDialog;

	/**
	 * コンストラクタ
	 *
	 * @param appMediator アプリ仲介クラス
	 */
	public ForestMiyazakiChisekiChibanAction(AppMediator appMediator) {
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
		// Null means no shape data is loaded, and the dialog is not shown in that case.
		if (shpDataArray == null) {
			appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
			return;
		}
		// Names are built in shpDataArray order. List row i is therefore shpDataArray[i], and the
		// returned indices can index the array directly.
		String[] fileNames = new String[shpDataArray.length];
		for (int i = 0; i < shpDataArray.length; i++) {
			fileNames[i] = shpDataArray[i].getFileName();
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is created once and kept. Only the first showing packs and centres it; later
		// showings just receive the current file names.
		if (forestMiyazakiChisekiChibanDialog == null) {
			forestMiyazakiChisekiChibanDialog = new ForestMiyazakiChisekiChibanDialog(MENU_NAME, appMediator);
			forestMiyazakiChisekiChibanDialog.initialize(fileNames);
			forestMiyazakiChisekiChibanDialog.pack();
			forestMiyazakiChisekiChibanDialog.setLocationToCenter(landFrame);
		} else {
			forestMiyazakiChisekiChibanDialog.initialize(fileNames);
		}
		forestMiyazakiChisekiChibanDialog.show();
		// Reading isOK right after show() relies on show() returning only once the dialog has
		// closed.
		if (!forestMiyazakiChisekiChibanDialog.isOK()) {
			return;
		}
		int[] indexChiseki = forestMiyazakiChisekiChibanDialog.getIndexChiseki();
		final SHPData[] shpDataChiseki = new SHPData[indexChiseki.length];
		for (int i = 0; i < indexChiseki.length; i++) {
			shpDataChiseki[i] = shpDataArray[indexChiseki[i]];
		}
		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();
		// The work runs on its own thread so the event thread stays free for the progress monitor
		// and the report panel.
		new Thread(new Runnable() {
			public void run() {
				process0(shpDataChiseki);
			}
		}).start();
	}
	/**
	 * マウスカーソルを変更して処理
	 *
	 * @param shpDataChiseki 地籍のシェープデータ
	 */
	private void process0(SHPData[] shpDataChiseki) {
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		// The previous cursor is captured first and restored in finally, so it comes back even
		// when an error escapes.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
			Performance performance = new Performance();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
			appMediator.messageToStatusbar(MENU_NAME + "開始...");
			measureString0 = "地番1の付加";
			// measureCanceled is checked only between files. A cancel lets the current file finish
			// and skips the rest, and the refresh below still runs.
			for (int i = 0; i < shpDataChiseki.length && !measureCanceled; i++) {
				measureString1 = shpDataChiseki[i].getFileName();
				addChibanOne(shpDataChiseki[i], landReport);
			}
			appMediator.updateShpFileTablePanel();
			appMediator.updateEditStatus();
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
			// Set in finally so that it becomes true on every exit path: completed, cancelled or
			// failed.
			measureProcessDone = true;
		}
	}
	/**
	 * 地籍にフィールド[地番1]を加え、[地番]からの値を入れる
	 *
	 * @param shpData 地籍のシェープデータ
	 * @param reportable 報告先
	 * @return 値を入れたレコードの数。フィールドを加えなければ-1
	 */
	static int addChibanOne(SHPData shpData, Reportable reportable) {
		DBFData dbfData = shpData.getDbfData();
		// 2回実行しても、フィールドを重ねて加えない
		if (dbfData.hasFieldName(NAME_CHIBAN_ONE)) {
			reportable.report(Reportable.WARNING, shpData.getFileName() + "には、すでにフィールド[" + NAME_CHIBAN_ONE + "]があります");
			return -1;
		}
		// Without the source field nothing changes and -1 is returned. This is the same value as
		// the duplicate-field case, so the result alone does not tell them apart.
		if (!dbfData.hasFieldName(NAME_CHIBAN)) {
			reportable.report(Reportable.WARNING, shpData.getFileName() + "にはフィールド[" + NAME_CHIBAN + "]がありません");
			return -1;
		}
		// The field is appended once, before the loop, as type 'C' with width 20.
		shpData.appendAttribute(NAME_CHIBAN_ONE, 'C', 20, 0, null);
		// Only records returned by getRecordArrayAlive are filled. The loop condition treats a
		// null array like an empty one.
		SHPRecord[] records = shpData.getRecordArrayAlive();
		int count = 0;
		for (int i = 0; records != null && i < records.length; i++) {
			String chiban = getChibanOne(records[i].getAttributeString(NAME_CHIBAN));
			// Records whose lot number is missing or reduces to empty text are left unset and not
			// counted, for example a value made only of spaces.
			if (chiban.length() == 0) {
				continue;
			}
			records[i].setAttributeMisc(NAME_CHIBAN_ONE, chiban, reportable);
			count++;
		}
		// The edit count rises even when count is 0, because the field itself was added.
		shpData.incrementEditCount();
		reportable.report(Reportable.REPORT, shpData.getFileName() + "の" + count + "個のレコードに" + NAME_CHIBAN_ONE + "をセットしました");
		return count;
	}
	/**
	 * 地番を半角にそろえ、枝番の区切りを「-」にする
	 *
	 * @param chiban 地番 (null可)
	 * @return 地番1 (空白は空文字列)
	 */
	static String getChibanOne(String chiban) {
		if (chiban == null) {
			return "";
		}
		// All ASCII spaces are removed after getHalfString. For example, "12 3番" becomes "123番".
		String value = StringUtil.getHalfString(chiban).replace(" ", "");
		// "番地" must become "番" before the trailing check below, so "123番地" ends as "123". "の" and
		// the dash-like characters become "-", so "123の4" gives "123-4".
		value = value.replace("番地", "番").replace("‐", "-").replace("ー", "-").replace("の", "-");
		// Only one trailing 番 is stripped, so "123番" gives "123". Without this step, the replace
		// below would turn it into "123-".
		if (value.endsWith("番")) {
			value = value.substring(0, value.length() - 1);
		}
		// Any remaining 番 becomes the separator, so "123番4" gives "123-4". A value with several 番
		// gets several hyphens.
		return value.replace("番", "-");
	}
}
