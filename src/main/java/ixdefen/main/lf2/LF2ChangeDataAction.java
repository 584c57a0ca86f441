/*
 * Loads a CSV of batch-change values into the batch-change panel and applies those values to every
 * loaded Chiseki format 2000 data set. The menu action shows a file chooser and hands the chosen
 * file to a background thread. process0 wraps readCsv with a wait cursor and memory and timing
 * reports. readCsv checks the rows and stores an AttrInfo on the panel. The static changeData
 * methods later read that AttrInfo back row by row and write the values into header, map, point,
 * attribute and und records, saving their prior state for undo. A CSV must therefore be read
 * before changeData has anything to apply.
 */
package ixdefen.main.lf2;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVFileFilter;
import ixdefen.file.lf2.LF2AtrRec;
import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2HedElem;
import ixdefen.file.lf2.LF2MapRec;
import ixdefen.file.lf2.LF2PntRec;
import ixdefen.file.lf2.LF2UndRec;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.helmert.HelmertOperatePanel;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.SwingUtil;
import ixdefen.util.AttrInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Lang;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Vector3d;

/**
 * メインメニュー 参照 一括変更。
 */
public class LF2ChangeDataAction extends AbstractAction {
	/** メインメニュー 参照 一括変更CSV。 */
	public static final String MENU_NAME_J = "参照 一括変更CSV";
	public static final String MENU_NAME_E = "Ref BatchChange(csv)";

	/**
	 * Title for warning dialogs; stored without the "..." that the constructor adds to the action
	 * label.
	 */
	private String	  menuName;
	private AppMediator appMediator;
	/**
	 * Created on the first action and reused afterwards, so later opens keep its directory and CSV
	 * filter.
	 */
	private JFileChooser   fileChooser;

	/**
	 * コンストラクタ。
	 */
	public LF2ChangeDataAction(String menuName, AppMediator appMediator) {
		super(menuName + "...");
		this.menuName		= menuName;
		this.appMediator	= appMediator;
	}

	/**
	 * アクション 実行。
	 */
	public void actionPerformed(ActionEvent e) {
		// readCsv stores its result on this panel, so without it the action only logs and stops.
		if (appMediator.getLF2ChangeDataPanel() == null) {
			// CSV一括変更 パネルは未オープン
			ErrorLog.println("LF2ChangeDataAction::actionPerformed null lf2ChangeDataPanel");
			return;
		}

		if (fileChooser == null) {
			// 第一回 : ファイル選択メニュー作成
			fileChooser = new JFileChooser();
			SwingUtil.increaseFileChooserHeight(fileChooser);
			// カレントディレクトリを設定
			appMediator.updateCurrentDirectory(fileChooser, 312);

			// ファイルフィルタをセット
			fileChooser.addChoosableFileFilter(new CSVFileFilter());
		}

		// ファイル選択ダイアログ表示
		LandFrame landFrame = appMediator.getLandFrame();
		// Modal dialog owned by the main frame; any answer other than approve ends the action.
		int ret = fileChooser.showOpenDialog(landFrame);
		if (ret != JFileChooser.APPROVE_OPTION) {
			// CANCELの場合
			return;
		}
		// 選択したファイル
		File file = fileChooser.getSelectedFile();
		if (file == null) {
			//−ファイル無し
			return;
		}
		appMediator.setDirectory(file, 312, "csv");

		// Reading runs on a separate thread, so actionPerformed returns right after starting it.
		spawn(file);
	}

	/**
	 * 一括変更を別スレッドで実行。
	 */
	private void spawn(final File selectedFile) {
		Runnable r = new Runnable() {
			public void run() {
				process0(selectedFile);
			}
		};

		// Plain thread that is started and not joined; process0 does all the work and reporting on
		// it.
		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * ファイルから一括変更。
	 */
	public void process0(File file) {
		// Created before the work so the elapsed time and memory reported in finally cover the
		// whole read.
		Performance performance = new Performance();

		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));

		LandFrame landFrame = appMediator.getLandFrame();
		// The saved cursor is put back in finally on every path, including errors.
		Cursor savedCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			readCsv(file);
		} catch (OutOfMemoryError e) {
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			// カーソルを戻す
			landFrame.setCursor(savedCursor);

			landReport.report(Reportable.SEPARATOR, null);
			performance.report(landReport);
			landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));

			appMediator.showReportLastRow();
		}
	}

	/**
	 * CSVファイルを読み込む。
	 */
	private void readCsv(File file) {
		LandReport landReport = appMediator.getLandReport();

		CSVData csvData = new CSVData();
		// On a false result nothing is stored, and the panel keeps any AttrInfo loaded earlier.
		if (!csvData.readCsvFile(file.getAbsolutePath(), file.getName(), landReport)) {
			return;
		}

		int csvRowCount = csvData.getRowCount();
		// At least 27 rows are required; changeData later reads the first 25 by position.
		if (csvRowCount < 27) {
			String errorMessage = file.getName() + Lang.select(
				" 行数が２７行ありません", " row number is less than 27");
			appMediator.showWarningDialog(menuName, errorMessage);
			return;
		}

		// データ一覧の開始
		AttrInfo attrInfo = new AttrInfo(csvRowCount);

		// Column 0 is the item name, 1 the old value and 2 the new value; a missing column stays
		// null.
		for (int i = 0; i < csvRowCount; i++) {
			int colCount = csvData.getColumnCount(i);
			String itemName	 = null;
			String oldValue  = null;
			String newValue  = null;

			if (colCount > 0) itemName = csvData.getString(i, 0);
			if (colCount > 1) oldValue = csvData.getString(i, 1);
			if (colCount > 2) newValue = csvData.getString(i, 2);

			// Uses the 1-based row number; in rows 1, 3, 4, 8, 9, 11, 18 and 19 a non-empty new
			// value must be numeric. Example: "abc" in row 3 shows "3 row value must be number"
			// and stops, leaving the panel unchanged.
			switch(i+1) {
			case	1:
			case	3:
			case	4:
			case	8:
			case	9:
			case	11:
			case	18:
			case	19:
				if (newValue != null && newValue.length() > 0 &&
					!StringUtil.isNumber(newValue)) {
					// 数値項目に数値以外
					appMediator.showWarningDialog(menuName,
						file.getName() + " " + (i+1) +
						Lang.select(" 行の値が数値ではありません", " row value must be number"));
					return;
				}
				break;
			}

			// Every row is added in CSV order, rows past 25 included; changeData relies on this
			// order to map each row to a field.
			attrInfo.addAttribute(oldValue, newValue, itemName, true, true);
		}

		// CSV一括変更 パネルにデータを設定
		appMediator.getLF2ChangeDataPanel().setAttrInfo(attrInfo);

		// ヘルメルト操作パネルのボタンの有効無効調整
		HelmertOperatePanel helmertOperatePanel = appMediator.getHelmertOperatePanel();
		// When the Helmert operation panel is open, it re-evaluates its button states now that new
		// values are set.
		if (helmertOperatePanel != null) helmertOperatePanel.updateEnabled();

		appMediator.reportReport(file.getAbsolutePath() +
			Lang.select(" リードしました", " read"));
	}

	/**
	 * 地籍フォーマット2000データを変更。
	 */
	static final void changeData(String menuName, AppMediator appMediator) {
		// Static entry that applies the panel values to every loaded data set.
		LF2Data[] lf2DataArr = appMediator.getLf2DataArray();
		if (lf2DataArr == null) {
			// ＬＦ２データは未設定
			appMediator.showWarningDialog(menuName,
				Lang.select("地籍フォーマット2000データがありません",
				"No Chiseki format 2000 data"));
			return;
		}

		Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo spot2Spot = new GeoStateInfo(offsetVector);
		// One GeoStateEdit gathers the prior state of all data sets, so a single undo reverts the
		// whole batch.
		GeoStateEdit geoStateEdit = new GeoStateEdit(spot2Spot, menuName);

		for (int i = 0; i < lf2DataArr.length; i++) {
			// The boolean result is not used; each call does its own panel and row-count checks.
			changeData(lf2DataArr[i], menuName, geoStateEdit, appMediator);
		}

		// An edit is registered only when something was recorded; end() closes it before it goes
		// onto the undo list.
		if (geoStateEdit != null && !geoStateEdit.isEmpty()) {
			geoStateEdit.end();
			appMediator.addUndoableEdit(geoStateEdit, false);
		}

		// ２Ｄ描画 再描画
		appMediator.draw2D();

		LandReport landReport = appMediator.getLandReport();
		if (Lang.isJapanese())
			landReport.report(Reportable.REPORT,
				"地籍フォーマット2000データを変更値パネルの値で変更しました");
		else
			landReport.report(Reportable.REPORT,
				"Change CF2 data by [Change]panel value");
	}

	/**
	 * 地籍フォーマット2000データを変更。
	 */
	public static boolean changeData(LF2Data lf2Data, String menuName,
		GeoStateEdit geoStateEdit, AppMediator appMediator) {
		appMediator.getLandReport();

		// CSV一括変更 パネルの値を取り出し
		LF2ChangeDataPanel lf2ChangeDataPanel = appMediator.getLF2ChangeDataPanel();
		// Returns false without changes when the panel is absent, has no AttrInfo, or holds fewer
		// than 25 rows; otherwise applies all 25 rows and returns true.
		if (lf2ChangeDataPanel == null) return false;

		AttrInfo attrInfo = lf2ChangeDataPanel.getAttrInfo();
		if (attrInfo == null) {
			// CSV一括変更 パネルの値はない
			if (Lang.isJapanese())
				appMediator.showWarningDialog(menuName, "参照 一括変更CSV による設定が読み込まれていません");
			else
				appMediator.showWarningDialog(menuName, "No data from menu Ref BatchChange(csv)");
			return false;
		}

		if (attrInfo.size() < 25) {
			ErrorLog.println("LF2ChangeDataAction::changeData size " +
				attrInfo.size() + " is not over 23");
			return false;
		}

		LF2HedElem	 hedElem  = lf2Data.getHedElem();
		LF2MapRec[]	 mapArr	  = lf2Data.getMapArray();
		LF2PntRec[]	 pntArr	  = lf2Data.getPntArray();
		LF2AtrRec[]	 atrArr	  = lf2Data.getAtrArray();
		LF2UndRec[]	 undArr	  = lf2Data.getUndArray();

		// 編集内容を記憶
		if (geoStateEdit != null) {
			// Prior state is stored before any setter runs, so the edit's pre-state holds the old
			// values; null arrays are skipped.
			if (hedElem	 != null) hedElem.storeState(geoStateEdit.getPreState());
			if (mapArr	 != null) for (int i = 0; i < mapArr.length; i++)
				mapArr[i].storeState(geoStateEdit.getPreState());
			if (pntArr	 != null) for (int i = 0; i < pntArr.length; i++)
				pntArr[i].storeState(geoStateEdit.getPreState());
			if (atrArr	 != null) for (int i = 0; i < atrArr.length; i++)
				atrArr[i].storeState(geoStateEdit.getPreState());
			if (undArr	 != null) for (int i = 0; i < undArr.length; i++)
				undArr[i].storeState(geoStateEdit.getPreState());
		}

		// データ一覧の１行目から
		int row = 0;
		String val;
		int i, value;

		// １ 市区町村
		val = attrInfo.getAttributeValue(row++);
		// An empty value leaves the city code unchanged; a non-integer is only logged.
		if (val != null && val.length() > 0) {
			if (StringUtil.isIntegerNumber(val))
				hedElem.setCityCode(StringUtil.parseInt(val));
			else
				ErrorLog.println("LF2ChangeDataAction::changeData row " + row
					+ " is not integer");
		}
		val = attrInfo.getAttributeValue(row++);		//	 ２ 市区町村名
		// Text fields are passed as read, even null or empty.
		hedElem.setCityName(val);

		val = attrInfo.getAttributeValue(row++);		//	 ３ 座標系
		if (val != null && val.length() > 0) {
			if (StringUtil.isIntegerNumber(val))
				hedElem.setCoordSystem(StringUtil.parseInt(val));
			else
				ErrorLog.println("LF2ChangeDataAction::changeData row " + row
					+ " is not integer");
		}
		val = attrInfo.getAttributeValue(row++);		//	 ４ 変換した時の座標系
		if (val != null && val.length() > 0) {
			if (StringUtil.isIntegerNumber(val))
				hedElem.setTransInfo(StringUtil.parseInt(val));
			else
				ErrorLog.println("LF2ChangeDataAction::changeData row " + row
					+ " is not integer");
		}

		val = attrInfo.getAttributeValue(row++);		//	 ５ 作成者
		hedElem.setCreatorName(val);
		val = attrInfo.getAttributeValue(row++);		//	 ６ 作成年月日
		hedElem.setCreateDate(val);
		val = attrInfo.getAttributeValue(row++);		//	 ７ 地域名
		hedElem.setRegionName(val);
		val = attrInfo.getAttributeValue(row++);		//	 ８ 土地面積
		hedElem.setLandArea(val);
		val = attrInfo.getAttributeValue(row++);		//	 ９ 座標種別
		if (val != null && val.length() > 0) {
			if (StringUtil.isIntegerNumber(val))
				hedElem.setCoordKind(StringUtil.parseInt(val));
			else
				ErrorLog.println("LF2ChangeDataAction::changeData row " + row
					+ " is not integer");
		}
		val = attrInfo.getAttributeValue(row++);		// １０ 地図市区町村名
		// The same map city name is written to every map record.
		if (mapArr != null) for (int i2 = 0; i2 < mapArr.length; i2++)
			mapArr[i2].setCityName(val);
		val = attrInfo.getAttributeValue(row++);		// １１ 測地系区分
		// Parsed once and written to every map record; an empty value changes nothing.
		if (val != null && val.length() > 0 && mapArr != null) {
			if (StringUtil.isIntegerNumber(val)) {
				value = StringUtil.parseInt(val);
				for (int i2 = 0; i2 < mapArr.length; i2++)
					mapArr[i2].setDoKind(value);
			} else {
				ErrorLog.println("LF2ChangeDataAction::changeData row " + row
					+ " is not integer");
			}
		}
		val = attrInfo.getAttributeValue(row++);		// １２ 調査年月日
		if (mapArr != null) for (int i2 = 0; i2 < mapArr.length; i2++)
			mapArr[i2].setInvestDate(0, val);
		val = attrInfo.getAttributeValue(row++);		// １３ 測量年月日
		if (mapArr != null) for (int i2 = 0; i2 < mapArr.length; i2++)
			mapArr[i2].setSurveyDate(0, val);
		// １４、１５ 行は使用しない
		val = attrInfo.getAttributeValue(row++);
		val = attrInfo.getAttributeValue(row++);

		val = attrInfo.getAttributeValue(row++);		// １６ 座標設定方法区分
		if (pntArr != null) {
			int i2;
			// Unlike the header fields, an empty or non-integer value still overwrites every
			// point, with -1.
			if (val != null && val.length() > 0 && StringUtil.isIntegerNumber(val))
				i2 = StringUtil.parseInt(val);
			else
				i2 = -1;
			for (i = 0; i < pntArr.length; i++)
				pntArr[i].setSetupKind(i2);
		}
		val = attrInfo.getAttributeValue(row++);		// １７ 測量年月日
		if (pntArr != null) for (int i2 = 0; i2 < pntArr.length; i2++)
			pntArr[i2].setSurveyDate(val);

		val = attrInfo.getAttributeValue(row++);		// １８ 座標精度区分
		if (atrArr != null) {
			int i2;
			if (val != null && val.length() > 0 && StringUtil.isIntegerNumber(val))
				i2 = StringUtil.parseInt(val);
			else
				i2 = 0;
			for (i = 0; i < atrArr.length; i++)
				atrArr[i].setPreciseKind(i2);
		}
		val = attrInfo.getAttributeValue(row++);		// １９ 測量精度区分
		if (atrArr != null) {
			int i2;
			if (val != null && val.length() > 0 && StringUtil.isIntegerNumber(val))
				i2 = StringUtil.parseInt(val);
			else
				i2 = 0;
			for (i = 0; i < atrArr.length; i++)
				atrArr[i].setSurveyKind(i2);
		}
		val = attrInfo.getAttributeValue(row++);		// ２０ 調査年月日
		if (atrArr != null) for (int i2 = 0; i2 < atrArr.length; i2++)
			atrArr[i2].setInvestDate(val);
		val = attrInfo.getAttributeValue(row++);		// ２１ 測量年月日
		if (atrArr != null) for (int i2 = 0; i2 < atrArr.length; i2++)
			atrArr[i2].setSurveyDate(val);
		val = attrInfo.getAttributeValue(row++);		// ２２ 共有有無区分
		if (atrArr != null) {
			// i is reused here as the parsed value, and i2 counts the records.
			if (val != null && val.length() > 0 && StringUtil.isIntegerNumber(val))
				i = StringUtil.parseInt(val);
			else
				i = -1;
			for (int i2 = 0; i2 < atrArr.length; i2++)
				atrArr[i2].setCoOwner(i);
		}
		val = attrInfo.getAttributeValue(row++);		// ２３ 原典区分
		if (atrArr != null) {
			if (val != null && val.length() > 0 && StringUtil.isIntegerNumber(val))
				i = StringUtil.parseInt(val);
			else
				i = -1;
			for (int i2 = 0; i2 < atrArr.length; i2++)
				atrArr[i2].setOrgKind(i);
		}
		val = attrInfo.getAttributeValue(row++);		// ２４ 調査年月日
		if (undArr != null) for (int i2 = 0; i2 < undArr.length; i2++)
			undArr[i2].setInvestDate(val);

		// Same fallback of -1 as the attribute co-owner row, applied to every und record.
		val = attrInfo.getAttributeValue(row++);		// ２５ 共有有無区分
		if (undArr != null) {
			int i2;
			if (val != null && val.length() > 0 && StringUtil.isIntegerNumber(val))
				i2 = StringUtil.parseInt(val);
			else
				i2 = -1;
			for (i = 0; i < undArr.length; i++)
				undArr[i].setCoOwner(i2);
		}

		// Reached only after all 25 rows have been applied.
		return true;
	}
}
