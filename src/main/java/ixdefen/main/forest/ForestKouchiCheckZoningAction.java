/*
 * Checks each live record of a compared shape file against the base record that has the same
 * integer 林班番号 and 小班番号. It tests the record's ゾーニング and TABLE065 against that base record's ゾーニング
 * using the fixed table in isAllowedZoning, and skips base records whose 長期保安F is anything but
 * blank, 0 or 2. actionPerformed, on the event thread, requires two open files, shows the reused
 * modal dialog, confirms the required fields, and hands off to a worker thread. process0 runs
 * check once and always publishes the result. check and isAllowedZoning are static and keep no
 * state.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * ゾーニングのチェック(高知県)<br>
 * 施業の[ゾーニング]と[TABLE065]が、林班番号・小班番号の同じ新小班の[ゾーニング]で許される値か調べる。
 * 許される値は新小班のゾーニングが1なら1と4、2なら1と2と4、3なら3と4、4なら4
 * (新施業のゾーニングを更新と同じ)。新小班の長期保安Fが空白か2のものだけが対象。
 */
public class ForestKouchiCheckZoningAction extends MeasurableAction {
	private static final String MENU_NAME = "ゾーニングのチェック";

	/**
	 * Fields the base file must have; hasFields checks them before the thread starts, and check
	 * reads exactly these.
	 */
	private static final String[] FIELD_SHOUHAN = { "林班番号", "小班番号", "ゾーニング", "長期保安F" };

	/**
	 * Fields the compared file must have, checked the same way.
	 */
	private static final String[] FIELD_SEGYOU = { "林班番号", "小班番号", "ゾーニング", "TABLE065" };

	private AppMediator appMediator;

	/**
	 * Built on first use and reused, so its position and entries persist between runs.
	 */
	private ForestKouchiCheckZoningDialog forestKouchiCheckZoningDialog;

	/**
	 * コンストラクタ
	 *
	 * @param appMediator アプリ仲介クラス
	 */
	public ForestKouchiCheckZoningAction(AppMediator appMediator) {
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
		if (shpDataArray == null) {
			appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
			return;
		} else if (shpDataArray.length < 2) {
			appMediator.showWarningDialog(MENU_NAME, "新小班と施業のシェープファイルが必要です");
			return;
		}
		String[] fileNames = new String[shpDataArray.length];
		for (int i = 0; i < shpDataArray.length; i++) {
			fileNames[i] = shpDataArray[i].getFileName();
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The first time, the dialog is filled, packed and centred; afterwards it is only
		// refilled.
		if (forestKouchiCheckZoningDialog == null) {
			forestKouchiCheckZoningDialog = new ForestKouchiCheckZoningDialog(MENU_NAME, appMediator);
			forestKouchiCheckZoningDialog.initialize(fileNames);
			forestKouchiCheckZoningDialog.pack();
			forestKouchiCheckZoningDialog.setLocationToCenter(landFrame);
		} else {
			forestKouchiCheckZoningDialog.initialize(fileNames);
		}
		// Blocks because the dialog is modal, until OK or cancel disposes it.
		forestKouchiCheckZoningDialog.show();
		if (!forestKouchiCheckZoningDialog.isOK()) {
			return;
		}
		// Each index refers into shpDataArray, whose names went to the dialog in the same order.
		final SHPData shpDataShouhan = shpDataArray[forestKouchiCheckZoningDialog.getIndexShouhan()];
		final SHPData shpDataSegyou = shpDataArray[forestKouchiCheckZoningDialog.getIndexSegyou()];
		// Short-circuits: the compared file is examined only if the base file passed, so at most
		// one missing-field warning appears.
		if (!hasFields(shpDataShouhan, FIELD_SHOUHAN) || !hasFields(shpDataSegyou, FIELD_SEGYOU)) {
			return;
		}
		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();
		new Thread(new Runnable() {
			public void run() {
				process0(shpDataShouhan, shpDataSegyou);
			}
		}).start();
	}
	/**
	 * フィールドがすべてあるか (なければ警告する)
	 */
	private boolean hasFields(SHPData shpData, String[] fieldNames) {
		// Returns at the first missing name, so later names are not checked.
		DBFData dbfData = shpData.getDbfData();
		for (int i = 0; i < fieldNames.length; i++) {
			if (!dbfData.hasFieldName(fieldNames[i])) {
				appMediator.showWarningDialog(MENU_NAME, shpData.getFileName() + "にはフィールド[" + fieldNames[i] + "]がありません");
				return false;
			}
		}
		return true;
	}
	/**
	 * マウスカーソルを変更して処理
	 *
	 * @param shpDataShouhan 新小班のシェープデータ
	 * @param shpDataSegyou 施業のシェープデータ
	 */
	private void process0(SHPData shpDataShouhan, SHPData shpDataSegyou) {
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
			Performance performance = new Performance();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
			appMediator.messageToStatusbar(MENU_NAME + "開始...");
			measureString0 = "施業のゾーニング";
			CheckInfo checkInfo = new CheckInfo(1000);
			// No cancellation test here, so the whole file is always processed.
			int count = check(shpDataShouhan, shpDataSegyou, checkInfo, landReport);
			landReport.report(Reportable.REPORT, "ゾーニングに問題のある施業の数=" + count);
			// Clears the secondary list and publishes this run as the primary one, even when it is
			// empty; the panel pops up only when something was found.
			appMediator.setCheckInfoChecked2(null);
			appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
			if (checkInfo.size() > 0) {
				appMediator.popCoordListPanelChecked1();
			}
			appMediator.draw2D();
			appMediator.updateDraw();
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
			measureProcessDone = true;
		}
	}
	/**
	 * 施業のゾーニングを新小班のゾーニングと照合する
	 *
	 * @param shpDataShouhan 新小班のシェープデータ
	 * @param shpDataSegyou 施業のシェープデータ
	 * @param checkInfo 問題のある施業を加える座標リスト
	 * @param reportable 報告先
	 * @return 問題のある施業の数
	 */
	static int check(SHPData shpDataShouhan, SHPData shpDataSegyou, CheckInfo checkInfo, Reportable reportable) {
		SHPRecord[] recordsShouhan = shpDataShouhan.getRecordArrayAlive();
		SHPRecord[] recordsSegyou = shpDataSegyou.getRecordArrayAlive();
		// Either array being null gives a warning and a count of 0.
		if (recordsShouhan == null || recordsSegyou == null) {
			reportable.report(Reportable.WARNING, "新小班あるいは施業にレコードがありません");
			return 0;
		}
		// A later base record with the same key replaces an earlier one, so only the last record
		// for each key is compared against.
		HashMap<String, SHPRecord> mapShouhan = new HashMap<String, SHPRecord>(recordsShouhan.length);
		for (int i = 0; i < recordsShouhan.length; i++) {
			mapShouhan.put(getKey(recordsShouhan[i]), recordsShouhan[i]);
		}
		int count = 0;
		for (int i = 0; i < recordsSegyou.length; i++) {
			SHPRecord recordSegyou = recordsSegyou[i];
			SHPRecord recordShouhan = mapShouhan.get(getKey(recordSegyou));
			String message = null;
			// A missing base record is reported before any code is read.
			if (recordShouhan == null) {
				message = "林班番号・小班番号の同じ新小班がありません";
			} else {
				String flag = recordShouhan.getAttributeString("長期保安F");
				// A null or empty flag counts as 0. Any flag other than 0 or 2, such as 1, skips
				// the record without counting it, even if its codes are wrong.
				int longReserve = (flag == null || flag.length() == 0) ? 0 : StringUtil.parseInt(flag);
				if (longReserve != 0 && longReserve != 2) {
					continue;
				}
				int shoZone = recordShouhan.getAttributeInt("ゾーニング");
				int zoning = recordSegyou.getAttributeInt("ゾーニング");
				int table065 = recordSegyou.getAttributeInt("TABLE065");
				// A base code outside 1 to 4 is reported before either compared value is examined.
				if (shoZone < 1 || shoZone > 4) {
					message = "新小班のゾーニング[" + shoZone + "]が1から4ではありません";
				} else if (!isAllowedZoning(shoZone, zoning)) {
					message = "ゾーニング[" + zoning + "]が新小班のゾーニング[" + shoZone + "]と合いません";
				} else if (!isAllowedZoning(shoZone, table065)) {
					message = "TABLE065[" + table065 + "]が新小班のゾーニング[" + shoZone + "]と合いません";
				}
			}
			// A null message means every test passed.
			if (message == null) {
				continue;
			}
			count++;
			// Numbered size plus one, so numbers follow on from whatever the CheckInfo already
			// holds.
			checkInfo.addInfo(checkInfo.size() + 1, shpDataSegyou.getFileName() + " " + message + " 林班番号="
				+ recordSegyou.getAttributeInt("林班番号") + " 小班番号=" + recordSegyou.getAttributeInt("小班番号"),
				recordSegyou.getFirstAliveElem(), recordSegyou.getInsidePoint());
		}
		return count;
	}
	/**
	 * 新小班のゾーニングに対して施業の値が許されるか
	 *
	 * @param shoZone 新小班のゾーニング(1から4)
	 * @param value 施業のゾーニングあるいはTABLE065
	 * @return 許される場合true
	 */
	static boolean isAllowedZoning(int shoZone, int value) {
		// Value 4 is allowed for every base code; base 2 has the widest set {1, 2, 4} and base 4
		// the narrowest {4}. Codes outside 1 to 4 give false, but check reports those before
		// calling this.
		switch (shoZone) {
			case 1:
				return value == 1 || value == 4;
			case 2:
				return value == 1 || value == 2 || value == 4;
			case 3:
				return value == 3 || value == 4;
			case 4:
				return value == 4;
			default:
				return false;
		}
	}
	/**
	 * 林班番号と小班番号のキー
	 */
	private static String getKey(SHPRecord record) {
		// Integer values joined with a hyphen, for example 12-3; the separator keeps 1 and 23
		// apart from 12 and 3.
		return record.getAttributeInt("林班番号") + "-" + record.getAttributeInt("小班番号");
	}
}
