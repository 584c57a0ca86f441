/*
 * Builds dialog layout data from a CSV table whose first cell must be the layout header, turning
 * later rows into text fields, buttons, combo boxes or groups of radio buttons on a new DLGData of
 * the given bitmap size. Reading goes file, then CSVData, then a row loop that dispatches on the
 * first cell. Bad rows are reported as warnings through the Reportable and skipped, while a
 * missing file, an unreadable table or a wrong header yields null. Radio button rows are read by
 * their own reader, which tells the loop how many rows to skip.
 */
package ixdefen.file.dlg;

import java.io.File;

import ixdefen.file.csv.CSVData;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * ダイアログのレイアウトデータを作成します。
 */
public class DLGDataLayout {
	/** ヘッダーIDです。 */
	private static final String HEADER_ID = "DLGDataLayout";
	/** コメント行を示します。 */
	private static final char COMMENT_ROW = '#';
	/** テキストフィールドの行を示します。 */
	private static final String HEADER_TEXT_FIELD = "TextField";
	/** ボタンの行を示します。 */
	private static final String HEADER_BUTTON_BUTTON = "ButtonButton";

	/**
	 * ダイアログのレイアウトデータを作成します。
	 * @param csvFile	ファイル。
	 * @param width		ビットマップの幅。
	 * @param height	ビットマップの高さ。
	 * @param reportable	報告先。
	 * @return 作成されたダイアログ。
	 */
	public static DLGData createDlgData(File csvFile, int width, int height, Reportable reportable) {
		// The reporter is checked first because every later failure is reported through it;
		// without one only the error log gets a line.
		if (reportable == null) {
			ErrorLog.println("DLGDataLayout::createDlgData null reportable");
			return null;
		}
		if (!csvFile.exists()) {
			reportable.report(Reportable.WARNING, csvFile.getAbsolutePath() + "がありません");
			return null;
		}
		CSVData csvData = CSVData.readCsvFile(csvFile, reportable);
		if (csvData == null) {
			reportable.report(Reportable.WARNING, csvFile.getAbsolutePath() + "からCSVDataが構成できません");
			return null;
		}
		return createDlgData(csvData, width, height, reportable);
	}

	/**
	 * ＤＬＧデータを作成します。
	 * @param csvData	ＣＳＶデータ。
	 * @param width		ビットマップの幅。
	 * @param height	ビットマップの高さ。
	 * @param reportable	報告先。
	 * @return 作成されたＤＬＧデータ。
	 */
	private static DLGData createDlgData(CSVData csvData, int width, int height, Reportable reportable) {
		int rowMax = csvData.getRowCount();
		if (rowMax < 1) {
			reportable.report(Reportable.WARNING, csvData.getFullName() + " " + rowMax + "しかありません");
			return null;
		}
		String csvId = csvData.getString(0, 0);
		// The header match ignores case, so "dlgdatalayout" in the first cell is accepted.
		if (csvId == null || csvId.compareToIgnoreCase(HEADER_ID) != 0) {
			reportable.report(Reportable.WARNING, csvData.getFullName() + " 1行1列目の識別子が異なります");
			return null;
		}

		DLGData dlgData = new DLGData(width, height);
		for (int row=1; row<rowMax; row++) {
			String id = csvData.getString(row, 0);
			// Row 0 is the header, so element rows start at 1; rows whose first cell is empty or
			// starts with '#' are skipped without a warning.
			if (id == null || id.length() == 0) {
				continue;
			}
			if (id.charAt(0) == COMMENT_ROW) {
				continue;
			}
			if (id.compareToIgnoreCase(HEADER_TEXT_FIELD) == 0) {
				createTextField(csvData, row, dlgData, reportable);
				continue;
			}
			if (id.compareToIgnoreCase(HEADER_BUTTON_BUTTON) == 0) {
				createButtonButton(csvData, row, dlgData, reportable);
				continue;
			}
			if (id.compareToIgnoreCase("ComboBox") == 0) {
				createComboBox(csvData, row, dlgData, reportable);
				continue;
			}
			if (id.compareToIgnoreCase("RadioButton") == 0) {
				// ラジオボタンの各行は読み込み済みなので飛ばします。
				int a = createRadioButton(csvData, row, dlgData, reportable);
				// Adds the number of button rows consumed, so the loop increment lands on the
				// first row that was not a radio button: a header at row 5 with three button rows
				// returns 3, row becomes 8 and the next row read is 9.
				row += a;
				continue;
			}
			// Warnings use 1-based row numbers, hence row+1.
			reportable.report(Reportable.WARNING, csvData.getFullName() + " " + (row+1) + "行の「" + id + "」は定義外です");
		}

		return dlgData;
	}

	/**
	 * テキストフィールドを作成します。
	 * @param csvData	ＣＳＶデータ。
	 * @param row	行。
	 * @param dlgData		ＤＬＧデータ。
	 * @param reportable	報告先。
	 */
	private static void createTextField(CSVData csvData, int row, DLGData dlgData, Reportable reportable) {
		// Columns are id, x, y, width, height, title and initial text.
		String[] strings = csvData.getString(row);
		if (strings == null || strings.length < 7) {
			Chk.wrt("DLGDataLayout::createTextField strings.length=" + strings.length);
			reportable.report(Reportable.WARNING, csvData.getFullName() + " " + (row+1) + "行は7列必要です");
			return;
		}
		int sx = StringUtil.parseInt(strings[1]);
		int sy = StringUtil.parseInt(strings[2]);
		// The end corner is built as x+width and y-height; DLGData turns it back into a size of
		// |width|+1 by |height|+1 and flips y against the bitmap height, so x=10, y=200, width=80,
		// height=20 gives ex=90, ey=180 and an 81 by 21 field at y=imageH-200.
		int ex = sx + StringUtil.parseInt(strings[3]);
		int ey = sy - StringUtil.parseInt(strings[4]);
		String title = strings[5];
		String text = strings[6];
		dlgData.addTextFieldByPaint(sx, sy, ex, ey, title, text);
	}

	/**
	 * ボタンを作成します。
	 * @param csvData	ＣＳＶデータ。
	 * @param row	行。
	 * @param dlgData		ＤＬＧデータ。
	 * @param reportable	報告先。
	 */
	private static void createButtonButton(CSVData csvData, int row, DLGData dlgData, Reportable reportable) {
		String[] strings = csvData.getString(row);
		if (strings == null || strings.length < 7) {
			Chk.wrt("DLGDataLayout::createButtonButton strings.length=" + strings.length);
			reportable.report(Reportable.WARNING, csvData.getFullName() + " " + (row+1) + "行は7列必要です");
			return;
		}
		int sx = StringUtil.parseInt(strings[1]);
		int sy = StringUtil.parseInt(strings[2]);
		int ex = sx + StringUtil.parseInt(strings[3]);
		int ey = sy - StringUtil.parseInt(strings[4]);
		String title = strings[5];
		String process = strings[6];
		// The seventh column names the action, matched without case to one of four process codes;
		// an empty or unknown name reports a warning and adds no button.
		if (process == null || process.length() == 0) {
			reportable.report(Reportable.WARNING, csvData.getFullName() + " " + (row+1) + "行7列が空白です");
			return;
		}
		int processCode;
		if (process.compareToIgnoreCase("process_ok") == 0) {
			processCode = DLGButtonButton.PROCESS_CODE_OK;
		} else if (process.compareToIgnoreCase("process_cancel") == 0) {
			processCode = DLGButtonButton.PROCESS_CODE_CANCEL;
		} else if (process.compareToIgnoreCase("process_bl") == 0) {
			processCode = DLGButtonButton.PROCESS_CODE_BL;
		} else if (process.compareToIgnoreCase("process_help") == 0) {
			processCode = DLGButtonButton.PROCESS_CODE_HELP;
		} else {
			Chk.wrt("DLGDataLayout::createButtonButton not yet [" + process + "]");
			reportable.report(Reportable.WARNING, csvData.getFullName() + " " + (row+1) + "行7列の「" + process + "」は未対応です");
			return;
		}
		DLGButtonButton buttonButton = dlgData.addButtonButtonByPaint(sx, sy, ex, ey, title, processCode);
		// Only help buttons read the optional eighth and ninth columns as folder names 0 and 1;
		// empty or absent cells leave the name unset.
		if (processCode == DLGButtonButton.PROCESS_CODE_HELP) {
			if (strings.length > 7 && strings[7] != null && strings[7].length() > 0) {
				buttonButton.setFolderName(0, strings[7]);
			}
			if (strings.length > 8 && strings[8] != null && strings[8].length() > 0) {
				buttonButton.setFolderName(1, strings[8]);
			}
		}
	}

	/**
	 * コンボボックスを作成します。
	 * @param csvData	ＣＳＶデータ。
	 * @param row	行。
	 * @param dlgData		ＤＬＧデータ。
	 * @param reportable	報告先。
	 */
	private static void createComboBox(CSVData csvData, int row, DLGData dlgData, Reportable reportable) {
		String[] strings = csvData.getString(row);
		if (strings == null || strings.length < 7) {
			Chk.wrt("DLGDataLayout::createComboBox strings.length=" + strings.length);
			reportable.report(Reportable.WARNING, csvData.getFullName() + " " + (row+1) + "行は7列必要です");
			return;
		}
		int sx = StringUtil.parseInt(strings[1]);
		int sy = StringUtil.parseInt(strings[2]);
		int ex = StringUtil.parseInt(strings[3]);
		int ey = StringUtil.parseInt(strings[4]);
		ex = sx + ex;
		ey = sy - ey;
		String title = strings[5];
		String text  = strings[6];
		// 9列目以降が選択リストです。
		String[] stringList = new String[Math.max(strings.length - 1 - 8 + 1, 0)];
		for (int i=0,j=8; i<stringList.length; i++,j++) {
			stringList[i] = strings[j];
		}
		int indexSelected = 0;
		// The eighth column picks the initial choice: "first", "last" or a 1-based number, so "2"
		// selects index 1; an out-of-range number or any other text keeps index 0.
		if (strings.length > 7 && strings[7] != null) {
			String stringSelected = strings[7];
			if (stringSelected.compareToIgnoreCase("first") == 0) {
				indexSelected = 0;
			} else if (stringSelected.compareToIgnoreCase("last") == 0) {
				indexSelected = stringList.length-1;
			} else if (StringUtil.isIntegerNumber(stringSelected)) {
				int a = StringUtil.parseInt(stringSelected) - 1;
				if (a >= 0 && a < stringList.length) {
					indexSelected = a;
				}
			}
		}
		dlgData.addComboBoxByPaint(sx, sy, ex, ey, title, text, stringList, indexSelected);
	}

	/**
	 * ラジオボタンを作成します。
	 * 後続の行をラジオボタンとして読み込みます。
	 * @param csvData	ＣＳＶデータ。
	 * @param row	行。
	 * @param dlgData		ＤＬＧデータ。
	 * @param reportable	報告先。
	 * @return 読み込んだラジオボタンの数。
	 */
	private static int createRadioButton(CSVData csvData, int row, DLGData dlgData, Reportable reportable) {
		String[] strings = csvData.getString(row);
		if (strings == null || strings.length < 7) {
			Chk.wrt("DLGDataLayout::createRadioButton strings.length=" + strings.length);
			reportable.report(Reportable.WARNING, csvData.getFullName() + " " + (row+1) + "行は7列必要です");
			return 0;
		}
		// Title, initial text and selection come from the RadioButton row and are shared by every
		// button it introduces; its own coordinate columns are not read.
		String title = strings[5];
		String textString = strings[6];
		String stringSelected = strings.length > 7 ? strings[7] : null;
		int buttonCount = 0;
		DLGButtonGroup group = new DLGButtonGroup();
		// Each following row becomes one button of the same new group until the table ends or a
		// row has fewer than six cells, a non-integer coordinate, an empty label in the sixth
		// column, or any text in the first cell; that stopping row is left for the main loop.
		for (;;) {
			row++;
			if (row >= csvData.getRowCount()) {
				break;
			}
			String[] cells = csvData.getString(row);
			if (cells == null || cells.length < 6) {
				break;
			}
			if (cells[1] == null || cells[1].length() == 0 || !StringUtil.isIntegerNumber(cells[1])) {
				break;
			}
			if (cells[2] == null || cells[2].length() == 0 || !StringUtil.isIntegerNumber(cells[2])) {
				break;
			}
			if (cells[3] == null || cells[3].length() == 0 || !StringUtil.isIntegerNumber(cells[3])) {
				break;
			}
			if (cells[4] == null || cells[4].length() == 0 || !StringUtil.isIntegerNumber(cells[4])) {
				break;
			}
			if (cells[5] == null || cells[5].length() == 0) {
				break;
			}
			if (cells[0] != null && cells[0].length() > 0) {
				break;
			}
			int sx = StringUtil.parseInt(cells[1]);
			int sy = StringUtil.parseInt(cells[2]);
			int ex = StringUtil.parseInt(cells[3]);
			int ey = StringUtil.parseInt(cells[4]);
			ex = sx + ex;
			ey = sy - ey;
			String radioText = cells[5];
			// Buttons are created unselected so the group can select a single one afterwards.
			dlgData.addRadioButtonByPaint(group, sx, sy, ex, ey, title, textString, radioText, false);
			buttonCount++;
		}
		// The same rules as the combo box apply; if no buttons were read, every index is out of
		// range and the group selects none.
		int indexSelected = 0;
		if (stringSelected != null && stringSelected.length() > 0) {
			if (stringSelected.compareToIgnoreCase("first") == 0) {
				indexSelected = 0;
			} else if (stringSelected.compareToIgnoreCase("last") == 0) {
				indexSelected = buttonCount-1;
			} else if (StringUtil.isIntegerNumber(stringSelected)) {
				int a = StringUtil.parseInt(stringSelected) - 1;
				if (a >= 0 && a < buttonCount) {
					indexSelected = a;
				}
			}
		}
		group.selectRadioButton(indexSelected);
		return buttonCount;
	}
}
