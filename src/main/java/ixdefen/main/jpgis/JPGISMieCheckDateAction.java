/*
 * Compares file dates across up to six kinds of map and drawing files (dm, shp, xml, dxf, sxf,
 * pdf), each read from its own folder chosen in a dialog. Once the dialog is confirmed, the work
 * moves to a background thread and runs through process2 to process5 in order. For each kind it
 * lists the matching files and finds the earliest and latest last-modified times. It merges all of
 * these times into one sorted timeline with no duplicates, then writes one row per kind, placing
 * that kind's dates in the matching timeline columns. Each row goes to the report panel and, if a
 * CSV path was given, to that file.
 */
package ixdefen.main.jpgis;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.JFrame;

import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.image.ImageFileUtil;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.xml.XMLUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.Chk;
import ixdefen.util.LastFolder;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * ファイルの日付を比較する処理
 */
public class JPGISMieCheckDateAction extends MeasurableAction {
	/** Serial Version ID */
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	private static final String MENU_NAME
		= "ファイルの日付を比較";

	/** 対象ファイルの拡張子 */
	private String[] EXTENSION = {"dm", "shp", "xml", "dxf", "sxf", "pdf"};

	/** ファイルの日付を比較するダイアログボックス */
	private JPGISMieCheckDateDialog jpgisMieCheckDateDialog;

	/** 土地台帳チェッカ仲介者 */
	private AppMediator appMediator;

	/** ルートペイン */
	private JFrame jFrame;

	/** メッセージを報告するオブジェクト */
	private LandReport landReport;

	/** メタデータ情報を置き換えるかのフラグ */
	private boolean exchangeMetadata;

	/**
	 * public コンストラクタ
	 * @param appMediator アプリケーション仲介者
	 * @param jFrame ルートペイン
	 * @param landReport レポートパネル
	 */
	public JPGISMieCheckDateAction(AppMediator appMediator, JFrame jFrame, LandReport landReport) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
		this.jFrame = jFrame;
		this.landReport = landReport;
	}


	/* (非 Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// Measurement state is reset before the dialog opens, so a run that is cancelled still
		// starts from a fresh state.
		super.measureInitialize();
		// The dialog is built, packed and centred only on first use; later clicks reuse it and
		// only reinitialize its fields.
		if (jpgisMieCheckDateDialog == null) {
			jpgisMieCheckDateDialog =
				new JPGISMieCheckDateDialog(MENU_NAME, landReport);
			jpgisMieCheckDateDialog.initialize();
			jpgisMieCheckDateDialog.pack();
			jpgisMieCheckDateDialog.setLocationToCenter(jFrame);
		} else {
			jpgisMieCheckDateDialog.initialize();
		}

		jpgisMieCheckDateDialog.setVisible(true);

		// Cancelling the dialog ends the action here, before any thread is started.
		if (!jpgisMieCheckDateDialog.isOK()) {
			return;
		}

		if (appMediator != null) {
			appMediator.popReportPanel();
		}

		process1();	// 処理開始
	}

	/**
	 * 処理の開始(スレッド)
	 */
	private void process1() {
		Runnable runnable = new Runnable() {
			public void run() {
				process2();
			}
		};

		// The scan runs off the event thread so the dialog and monitor stay responsive while files
		// are listed.
		new Thread(runnable).start();
	}

	/**
	 * 処理の開始(2段目)
	 */
	private void process2() {
		Performance performanceMeasure = new Performance();
		landReport.report(Reportable.SEPARATOR, performanceMeasure.getMemoryInformation(false));
		landReport.report(Reportable.REPORT, MENU_NAME + "...");
		LandStatusBar statusBar = (appMediator != null) ? appMediator.getLandStatusBar() : null;
		if (statusBar != null) {
			statusBar.message(MENU_NAME + "開始...");
		}

		Cursor preCursor = jFrame.getCursor();
		// The previous cursor is saved so the finally block can put it back on every exit path.
		jFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
			// The progress monitor is started before process3 and shares this action's measurement
			// state.
			monitorMulti.spawn(jFrame);
			process3();
		} catch (OutOfMemoryError e) {
			// On running out of memory, garbage collection is asked for first so the warning
			// report and dialog have room to run.
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			if (appMediator != null) {
				appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			jFrame.setCursor(preCursor);
			performanceMeasure.report(landReport);
			landReport.report(Reportable.REPORT, MENU_NAME + "終了");
			landReport.report(Reportable.SEPARATOR,
					performanceMeasure.getMemoryInformation(true));
			if (statusBar != null) {
				statusBar.message(MENU_NAME + "終了");
			}
			landReport.showLastRow();
			// Because this is set in the finally block, the measured process counts as done even
			// after an error or an early return.
			measureProcessDone = true;
		}
	}

	/**
	 * 処理の開始(3段目)
	 */
	private void process3() {
		// filesの1次元目を拡張子種別[dm,shp,xml,...]、
		// 2次元目を該当ファイルとする
		File[][] files = new File[EXTENSION.length][];
		String strFolder;
		String alertMessage;
		File folder;
		// Kinds with no folder chosen leave their slot null and are skipped later; they still get
		// a row in process5, with both dates left at zero.
		for (int ii = 0; ii < EXTENSION.length; ++ii) {
			strFolder = null;
			switch (ii) {
			case 0:	// "dm"
				strFolder = jpgisMieCheckDateDialog.getOpenDm();
				break;
			case 1:	// "shp"
				strFolder = jpgisMieCheckDateDialog.getOpenShp();
				break;
			case 2:	// "xml"
				strFolder = jpgisMieCheckDateDialog.getOpenXml();
				break;
			case 3:	// "dxf"
				strFolder = jpgisMieCheckDateDialog.getOpenDxf();
				break;
			case 4:	// "sxf"
				strFolder = jpgisMieCheckDateDialog.getOpenSxf();
				break;
			case 5:	// "pdf"
				strFolder = jpgisMieCheckDateDialog.getOpenPdf();
				break;
			default:
				break;
			}

			if ((strFolder == null) || (strFolder.length() == 0)) {
				// 指定なしの場合は処理不要
				continue;
			}

			// フォルダの存在再チェック
			folder = new File(strFolder);
			// The folder is checked again because it may have changed since it was chosen; any
			// failure here stops the whole run, and nothing is written.
			if (!folder.exists()){
				alertMessage = "フォルダ[" + strFolder + "]がありません";
				if (appMediator != null) {
					appMediator.showWarningDialog(alertMessage);
				}
				landReport.report(Reportable.WARNING, alertMessage);
				return;
			} else if (!folder.isDirectory()) {
				alertMessage = "フォルダ[" + strFolder + "]はフォルダではありません";
				if (appMediator != null) {
					appMediator.showWarningDialog(alertMessage);
				}
				landReport.report(Reportable.WARNING, alertMessage);
				return;
			}

			// 存在するフォルダに対するフォルダ内ファイル列挙
			File[] innerFiles = folder.listFiles();
			if((innerFiles == null) || (innerFiles.length == 0)) {
				alertMessage = "フォルダ[" + strFolder + "]にファイルがありません";
				if (appMediator != null) {
					appMediator.showWarningDialog(alertMessage);
				}
				landReport.report(Reportable.WARNING, alertMessage);
				return;
			}
			switch (ii) {
			case 0:	// "dm"
				files[ii] = DMFileUtil.listupDmFiles(folder, landReport);
				break;
			case 1:	// "shp"
				files[ii] = SHPUtil.listupShpFiles(folder, landReport);
				break;
			case 2:	// "xml"
				files[ii] = XMLUtil.listXmlFiles(folder, landReport);
				break;
			case 3:	// "dxf"
				files[ii] = ImageFileUtil.listupImageFiles("dxf", folder, landReport);
				break;
			case 4:	// "sxf"
				files[ii] = ImageFileUtil.listupImageFiles("sxf", folder, landReport);
				break;
			case 5:	// "pdf"
				files[ii] = ImageFileUtil.listupImageFiles("pdf", folder, landReport);
				break;
			default:
				break;
			}

			// 該当列挙でエラーありの場合の処理
			if ((files[ii]) == null) {
				return;
			}
		}

		// 各拡張子ごとの最終更新日時の抽出
		long[] initFiles = new long[files.length];
		long[] termFiles = new long[files.length];
		for (int ii = 0; ii < files.length; ++ii) {
			if (files[ii] == null) continue;
			// 初期化
			initFiles[ii] = Long.MAX_VALUE;
			termFiles[ii] = Long.MIN_VALUE;

			for(int jj = 0; jj < files[ii].length; ++jj) {
				long updateFile = files[ii][jj].lastModified();
				if (updateFile < initFiles[ii]) {
					initFiles[ii] = updateFile;
				}
				if (updateFile > termFiles[ii]) {
					termFiles[ii] = updateFile;
				}
			}
		}

		// 各拡張子の最古・最新の日時を、日時が重複しないように列挙する
		java.util.List<Long> dateList =
			new ArrayList<Long>(2 * files.length);
		HashSet<String> dateMap =
			new HashSet<String>(2 * files.length);
		for (int ii = 0; ii < files.length; ++ii) {
			if (files[ii] == null) continue;
			Chk.wrt("JPGISMieCheckDateAction::process4 ii=" + ii
				+ " init="+ initFiles[ii]
				+ " term=" + termFiles[ii]);
			// Duplicates are found through string keys, so each distinct time enters dateList
			// once. For example, dm 100/300 and shp 200/300 give [100, 300, 200].
			String keyString = Long.toString(initFiles[ii]);
			if (!dateMap.contains(keyString)) {
				dateMap.add(keyString);
				dateList.add(new Long(initFiles[ii]));
			}
			keyString = Long.toString(termFiles[ii]);
			if (!dateMap.contains(keyString)) {
				dateMap.add(keyString);
				dateList.add(new Long(termFiles[ii]));
			}
		}
		// 各拡張子ごとの最終更新日時(最古・最新/重複なし/0:小→1:大)のソート実行
		Object[] dateObject = dateList.toArray();
		// Elements are Long, so natural ordering sorts them ascending; the example becomes [100,
		// 200, 300].
		Arrays.sort(dateObject);
		for (int jj = 0; jj < dateObject.length; ++jj) {
			Chk.wrt("JPGISMieCheckDateAction::process4 ii=" + jj 
				+ " object="+ dateObject[jj]);
		}

		// ソート済み日時をlong配列へ変換
		Long[] dateLong = new Long[dateObject.length];
		// The copy works only because every element is a Long; any other type would throw
		// ArrayStoreException.
		System.arraycopy(dateObject, 0, dateLong, 0, dateObject.length);
		long[] dateLong1 = new long[dateLong.length];
		for(int ii = 0; ii < dateLong.length; ++ii) {
			dateLong1[ii] = dateLong[ii].longValue();
		}

		process4(initFiles, termFiles, dateLong1);
	}

	/**
	 * 処理の開始(4段目)
	 *
	 * @param initFiles[] 各拡張子ごとの最終更新日時(最古) 格納配列
	 * @param termFiles[] 各拡張子ごとの最終更新日時(最新) 格納配列
	 * @param dateLong1[] 最古・最新の日時を重複しないように列挙したソート後の配列
	 */
	private void process4(long[] initFiles, long[] termFiles, long[] dateLong1) {
		String saveCsvName = jpgisMieCheckDateDialog.getSaveCsv();

		if ((saveCsvName != null) && (saveCsvName.length() != 0)) {
			try {
				// If the file cannot be opened, the exception is swallowed, so neither the CSV nor
				// the report rows are produced.
				FileOutputStream fos = new FileOutputStream(saveCsvName);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				PrintStream ps = new PrintStream(bos);
				process5(initFiles, termFiles, dateLong1, ps);
				ps.close();
				landReport.report(Reportable.REPORT,
					saveCsvName + "を保存しました");
				// The saved file's folder is remembered under a fixed key for the next CSV choice.
				LastFolder.setFolderName(new File(saveCsvName),
					289, "csv");
			} catch (FileNotFoundException e0) {
				// 保存先を開けない場合は何もしない
			}
		} else {
			// With no CSV path, rows go only to the report panel.
			process5(initFiles, termFiles, dateLong1, null);
		}
	}

	/**
	 * 処理の開始(5段目)
	 *
	 * @param initFiles[] 各拡張子ごとの最終更新日時(最古) 格納配列
	 * @param termFiles[] 各拡張子ごとの最終更新日時(最新) 格納配列
	 * @param dateLong1[] 最古・最新の日時を重複しないように列挙したソート後の配列
	 * @param ps CSV格納先の出力文字ストリーム
	 */
	private void process5(long[] initFiles, long[] termFiles, long[] dateLong1, PrintStream ps) {
		String message;
		for (int ii = 0; ii < initFiles.length; ++ii) {
			message = EXTENSION[ii];
			if (ps != null) {
				ps.print(EXTENSION[ii]);
			}
			// Column jj holds timeline entry jj-1, and each cell is preceded by a comma. With the
			// timeline [100, 200, 300], the dm row (100/300) gets a date, then a blank, then a
			// date. The shp row (200/300) gets a blank, then two dates.
			for (int jj = 1; jj <= dateLong1.length; ++jj) {
				message += ",";
				if (ps != null) {
					ps.print(",");
				}
				// The earliest date is tested first, so when earliest equals latest the single
				// shared cell shows it once.
				if (initFiles[ii] == dateLong1[jj-1]) {
					message += Util.getDateTimeSting(initFiles[ii], false);
					if (ps != null) {
						ps.print(Util.getDateTimeSting(initFiles[ii], false));
					}
				} else if (termFiles[ii] == dateLong1[jj-1]) {
					message += Util.getDateTimeSting(termFiles[ii], false);
					if (ps != null) {
						ps.print(Util.getDateTimeSting(termFiles[ii], false));
					}
				} else {
					// Sixteen spaces keep blank cells aligned in the report text only; the CSV
					// gets an empty field there.
					for (int kk = 0; kk < 16; kk++) {
						message += " ";
					}
				}
			}
			landReport.report(Reportable.REPORT, message);
			if (ps != null) {
				// Each row is ended only after all timeline columns are written, so every CSV line
				// has the same number of fields.
				ps.println();
			}
		}
	}

}
