/*
 * Writes the attribute table of one polygon shape layer to an SLK spreadsheet file as an
 * inspection list. actionPerformed keeps only polygon layers whose DBF has all seven FIELD_NAMES
 * and lets the user pick one in a dialog. It then hands the chosen layer to a new thread. On that
 * thread, process0 shows a wait cursor and catches OutOfMemoryError, process1 reports start and
 * end and redraws, process2 opens the file in Windows-31J, and process3 lays out the cells. The
 * dialog is created once and kept in a field; the worker thread reads its file name, title, city
 * name and city code after it closes.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.slk.SLKWriteUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/** 調査一覧表保存アクション */
public class ForestSaveInspectionAction extends AbstractAction {

	/** メニュー名 */
	private static final String MENU_NAME = "調査一覧表保存";
	
	/** 文字コード */
	private static final String ENCODING = "Windows-31J";

	/** SLK記載用プロパティ */
	private static final String APPLICATION_ID = "WelraTro3D-SHP-D";

	/** フィールド名配列 */
	private static final String[] FIELD_NAMES = {
		"林班", "小班", "枝番", "旧林班", "旧小班番号", "氏名", "地番"
	};

	/** 色 */
	private static final String FIELD_NAME_COLOR = "COLOR";

	/** コメント */
	private static final String FIELD_NAME_COMMENT = "COMMENT";
	
	/** アプリケーションメディエータ */
	private AppMediator appMediator;

	/** 調査一覧表保存ダイアログ */
	private ForestSaveInspectionDialog forestSaveInspectionDialog;
	
	
	/**
	 * コンストラクタ
	 * @param appMediator アプリケーションメディエータ
	 */
	public ForestSaveInspectionAction(AppMediator appMediator) {
		// The action's display name is the menu name followed by "...".
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}
	
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {

		SHPData[] shpDataArray = appMediator.getShpDataArray(false);
		// A null array means there is no shape data at all, so the action warns and stops before
		// building any list.
		if (shpDataArray == null) {
			appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
			return;
		}

		// 必須属性をすべてもつポリゴンデータを抽出
		List<SHPData> list = new ArrayList<SHPData>(shpDataArray.length);
		// A layer qualifies only if it is a polygon and its DBF has every required field; the
		// inner loop stops at the first missing field and skips that layer.
		for (int i = 0; i < shpDataArray.length; i++) {
			if (shpDataArray[i].isPolygon()) {
				DBFData dbfData = shpDataArray[i].getDbfData();
				boolean isExist = true;
				for (int j = 0; j < FIELD_NAMES.length; j++) {
					if (!dbfData.hasFieldName(FIELD_NAMES[j])) {
						isExist = false;
						break;
					}
				}
				if (isExist) {
					list.add(shpDataArray[i]);
				}
			}
		}

		int size = list.size();
		// If no layer qualifies, the warning lists every required field in brackets, such as
		// "[林班][小班]...[地番]", so the user can see what is needed.
		if (size == 0) {
			String message = "";
			for (int i = 0; i < FIELD_NAMES.length; i++) {
				message += "[" + FIELD_NAMES[i] + "]";
			}
			appMediator.showWarningDialog(MENU_NAME, "属性" + message + "をもつシェープデータがありません");
			return;
		}

		// The array and fileNames share one order, so the index the dialog returns picks the
		// matching layer directly.
		SHPData[] polygonData = new SHPData[size];
		for (int i = 0; i < size; i++) {
			polygonData[i] = list.get(i);
		}

		String[] fileNames = new String[polygonData.length];
		for (int i = 0; i < polygonData.length; i++) {
			fileNames[i] = polygonData[i].getFileName();
		}

		LandFrame landFrame = appMediator.getLandFrame();
		
		// The dialog is built, packed and centred over the frame only on first use; later calls
		// reuse it and refill its file list.
		if (forestSaveInspectionDialog == null) {
			forestSaveInspectionDialog = new ForestSaveInspectionDialog(MENU_NAME, appMediator);
			forestSaveInspectionDialog.initialize(fileNames);
			forestSaveInspectionDialog.pack();
			forestSaveInspectionDialog.setLocationToCenter(landFrame);
		} else {
			forestSaveInspectionDialog.initialize(fileNames);
		}

		forestSaveInspectionDialog.show();

		// A cancelled dialog ends the action without creating a file.
		if (!forestSaveInspectionDialog.isOK()) {
			return;
		}
		int fileIndex = forestSaveInspectionDialog.getShpIndex();
		final SHPData shpDataTarget = polygonData[fileIndex];
		
		// A layer with no alive shapes would give a list with headers only, so it is refused with
		// a warning.
		if (!shpDataTarget.hasAliveShape()) {
			appMediator.showWarningDialog(MENU_NAME, shpDataTarget.getFileName() + "にはデータがありません");
			return;
		}
		
		// The status bar is cleared and the report panel raised before the worker starts, so its
		// messages appear there.
		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();

		// actionPerformed returns as soon as the export thread is started; the remaining work
		// happens on that thread.
		spawn(shpDataTarget);
	}
	
	/**
	 * 別スレッドを生成
	 * @param shpDataTarget 対象シェープデータ
	 */
	private void spawn(final SHPData shpDataTarget) {
		Runnable runnable = new Runnable()
		{
			public void run() {
				process0(shpDataTarget);
			}
		};
		
		new Thread(runnable).start();
	}
	
	/**
	 * 調査一覧表保存を実行
	 * @param shpDataTarget 対象シェープデータ
	 */
	private void process0(SHPData shpDataTarget) {
		LandFrame lf = appMediator.getLandFrame();
		// The previous cursor is saved so the finally block restores it after success or after the
		// memory error is handled.
		Cursor oldCursor = lf.getCursor();
		lf.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			process1(shpDataTarget);
		}
		catch (OutOfMemoryError oome) {
			// The collector is asked to run before the warning is reported, which frees memory for
			// the report and dialog.
			System.gc();
			LandReport lr = appMediator.getLandReport();
			final String memInsufficient = "メモリ不足のため調査一覧表保存が実行できませんでした";
			lr.report(Reportable.WARNING, memInsufficient);
			lr.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		finally {
			lf.setCursor(oldCursor);
		}		
	}
	
	/**
	 * 調査一覧表保存を実行
	 * @param shpDataTarget 対象シェープデータ
	 */
	private void process1(SHPData shpDataTarget) {
		// Performance is created before the work, so its report covers both the save and the
		// redraw that follows.
		Performance perf = new Performance();
		LandReport lr = appMediator.getLandReport();
		final String processName = "調査一覧表保存";
		lr.report(Reportable.REPORT, processName + "開始...");
		appMediator.messageToStatusbar(processName + "開始...");
		
		process2(shpDataTarget);
		// The map is redrawn after the save, before the timing and memory figures are written to
		// the report.
		appMediator.draw2D();
		appMediator.updateDraw();
		
		// パフォーマンスレポート
		perf.report(lr);
		lr.report(Reportable.REPORT, processName + "終了");
		lr.report(Reportable.SEPARATOR, perf.getMemoryInformation(true));
		appMediator.messageToStatusbar(processName + "終了");
		appMediator.showReportLastRow();
		appMediator.getSelectManager();
	}
	
	/**
	 * 一覧表を保存
	 * @param shpDataTarget 対象シェープデータ
	 */
	private void process2(SHPData shpDataTarget) {

		LandReport lr = appMediator.getLandReport();

		// The file name comes from the dialog, with the "slk" extension applied through
		// StringUtil.appendExtension.
		String name = StringUtil.appendExtension(forestSaveInspectionDialog.getSlkName(), "slk", true);

		try {		

			FileOutputStream os = new FileOutputStream(name);
			OutputStreamWriter ow = new OutputStreamWriter(os, ENCODING);
			PrintWriter writer = new PrintWriter(ow);

			process3(shpDataTarget, writer);			
			// PrintWriter does not throw on write errors, so checkError after close is the only
			// way to detect them; a failure becomes an IOException and is reported as a warning.
			writer.close();
			if (writer.checkError()) {
				throw new IOException();
			}
			
			lr.report(Reportable.REPORT, shpDataTarget.getFileName() + "から" + name + "を保存しました");
		}
		catch (FileNotFoundException fnfe) {
			appMediator.showWarningDialog(MENU_NAME, name + "を保存のために開くことができません");
		}
		catch (IOException ioe) {
			lr.report(Reportable.WARNING, "ファイル" + name + "の保存で何らかの問題が発生しました");
		}
	}
	
	/**
	 * 一覧表をCSV形式で出力
	 * @param shpDataTarget 対象シェープデータ
	 * @param ps 出力先
	 */
	private void process3Tmp(SHPData shpDataTarget, PrintStream ps) {

		DBFData dd = shpDataTarget.getDbfData();
		
		int[] idxFields = new int[FIELD_NAMES.length];
		for (int i = 0; i < FIELD_NAMES.length; i++) {
			idxFields[i] = dd.getColumnIndex(FIELD_NAMES[i]);
		}

		// 色情報
		int idxColor = dd.getColumnIndex(FIELD_NAME_COLOR);

		// コメント
		int idxComment = dd.getColumnIndex(FIELD_NAME_COMMENT);

		for (int i = 0; i < FIELD_NAMES.length; i++) {
			ps.print(FIELD_NAMES[i] + ",");
		}

		if (idxComment > 0) {
			ps.print("調査内容" + ",");
		}

		if (idxColor > 0) {
			ps.print("色" + ",");
		}
		ps.println();


		SHPRecord[] shpRecords = shpDataTarget.getRecordArrayAlive();

		for (int i = 0; i < shpRecords.length; i++) {
			for (int j = 0; j < idxFields.length; j++) {
				String value = shpRecords[i].getAttributeString(idxFields[j]);
				if (value != null) {
					if (FIELD_NAMES[j].compareTo("地番") == 0) {
						ps.print("\"" + value + "\"");
					} else {
						ps.print(value);
					}
				}
				ps.print(",");
			}
			if (idxComment > 0) {
				String comment = shpRecords[i].getAttributeString(idxComment);
				if (comment != null) {
					ps.print("\"" + comment + "\"");
				}
				ps.print(",");
			}
			if (idxColor > 0) {
				String color = shpRecords[i].getAttributeString(idxColor);
				if (color != null) {
					ps.print(getColorName(color));
				}
				ps.print(",");
			}
			ps.println();
		}
	}

	/**
	 * 一覧表をSLK形式で出力
	 * @param shpDataTarget 対象シェープデータ
	 * @param wr 出力先
	 */
	private void process3(SHPData shpDataTarget, PrintWriter wr) {

		DBFData dd = shpDataTarget.getDbfData();
		
		// Each required field's column index is looked up once; the layer was filtered to have all
		// of them.
		int[] idxFields = new int[FIELD_NAMES.length];
		for (int i = 0; i < FIELD_NAMES.length; i++) {
			idxFields[i] = dd.getColumnIndex(FIELD_NAMES[i]);
		}

		// 色情報
		int idxColor = dd.getColumnIndex(FIELD_NAME_COLOR);

		// コメント
		int idxComment = dd.getColumnIndex(FIELD_NAME_COMMENT);

		// The ID record comes first and writeEnd comes last, framing every cell written between
		// them.
		SLKWriteUtil.writeID(wr, APPLICATION_ID);

		// Layout trace: title at row 0, column 3; two rows are skipped, so the city name is at row
		// 2 and the city code at row 3; two more skips put the header at row 5 and the first
		// record at row 6.
		int r = 0;
		int c = 3;
		int column;
		SLKWriteUtil.writeCell(wr, r, c, forestSaveInspectionDialog.getSlkTitle());
		r++;
		r++;

		c = 3;
		// column = c++ uses the current column and then advances, so each label lands in column 3
		// and its value in column 4.
		column = c++;
		SLKWriteUtil.writeCell(wr, r, column, "市町村名");
		column = c++;
		SLKWriteUtil.writeCell(wr, r, column, forestSaveInspectionDialog.getCityName());
		r++;
		c = 3;
		column = c++;
		SLKWriteUtil.writeCell(wr, r, column, "市町村コード");
		column = c++;
		SLKWriteUtil.writeCell(wr, r, column, forestSaveInspectionDialog.getCityCode());
		r++;
		r++;

		// The header puts the seven field names in columns 0 to 6, then 調査内容 and 色 in the next
		// free columns when those fields were found.
		c = 0;
		for (int i = 0; i < FIELD_NAMES.length; i++) {
			column = c++;
			SLKWriteUtil.writeCell(wr, r, column, FIELD_NAMES[i]);
		}

		if (idxComment > 0) {
			column = c++;
			SLKWriteUtil.writeCell(wr, r, column, "調査内容");
		}

		if (idxColor > 0) {
			column = c++;
			SLKWriteUtil.writeCell(wr, r, column, "色");
		}
		r++;


		SHPRecord[] shpRecords = shpDataTarget.getRecordArrayAlive();

		for (int i = 0; i < shpRecords.length; i++) {
			// Each record row starts again at column 0.
			c = 0;
			for (int j = 0; j < idxFields.length; j++) {
				String value = shpRecords[i].getAttributeString(idxFields[j]);
				// The column advances even when a value is null, which leaves an empty cell and
				// keeps later values under their headers.
				column = c++;
				if (value != null) {
					SLKWriteUtil.writeCell(wr, r, column, value);
				}
			}
			if (idxComment > 0) {
				String comment = shpRecords[i].getAttributeString(idxComment);
				column = c++;
				if (comment != null) {
					SLKWriteUtil.writeCell(wr, r, column, comment);
				}
			}
			if (idxColor > 0) {
				String color = shpRecords[i].getAttributeString(idxColor);
				// The colour cell holds the Japanese name from getColorName rather than the stored
				// string.
				column = c++;
				if (color != null) {
					SLKWriteUtil.writeCell(wr, r, column, getColorName(color));
				}
			}
			// Each alive record takes exactly one row.
			r++;
		}
		SLKWriteUtil.writeEnd(wr);
	}
	
	/**
	 * 色指定文字列を色名へ変換
	 * @param color 色指定文字列
	 * @return　色名
	 */
	private String getColorName(String color) {
		// Matching is exact and case-sensitive; a value outside the thirteen names comes back
		// unchanged, so "Red" stays "Red" while "red" becomes 赤.
		if (color.compareTo("cyan") == 0) {
			return "シアン";
		} else if (color.compareTo("blue") == 0) {
			return "青";
		} else if (color.compareTo("brown") == 0) {
			return "茶色";
		} else if (color.compareTo("gray") == 0) {
			return "グレー";
		} else if (color.compareTo("green") == 0) {
			return "緑";
		} else if (color.compareTo("lightgray") == 0) {
			return "ライトグレー";
		} else if (color.compareTo("lime") == 0) {
			return "黄緑";
		} else if (color.compareTo("magenta") == 0) {
			return "マゼンタ";
		} else if (color.compareTo("orange") == 0) {
			return "橙";
		} else if (color.compareTo("red") == 0) {
			return "赤";
		} else if (color.compareTo("pink") == 0) {
			return "ピンク";
		} else if (color.compareTo("purple") == 0) {
			return "紫";
		} else if (color.compareTo("yellow") == 0) {
			return "黄色";
		} else {
			return color;
		}
	}
}
