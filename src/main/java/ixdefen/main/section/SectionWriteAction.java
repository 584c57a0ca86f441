/*
 * Saves the loaded section data to a CSV file chosen by the user. actionPerformed checks that data
 * exists, shows a save dialog from a file chooser kept between uses, and hands the chosen file to
 * a new thread. On that thread writeProcess0 wraps the real write in a wait cursor, status bar
 * messages and memory reports. writeProcess1 adds the csv extension, writes through
 * section.saveToFile and reports success or failure. The dialog runs on the calling thread, and
 * the writing and its UI updates run on the spawned thread.
 */
package ixdefen.main.section;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import ixdefen.file.csv.CSVFileFilter;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;

public class SectionWriteAction extends AbstractAction {
	/**
	 * This text names the action, with "..." added, and is also used as the title of its warning
	 * dialog.
	 */
	static final String MENU_NAME = "\u4fdd\u5b58 \u65ad\u9762\u60c5\u5831";

	private AppMediator appMediator;

	/**
	 * Created on first use and then kept, so its directory, filter and last selection carry over
	 * to later saves.
	 */
	private JFileChooser fileChooser;

	public SectionWriteAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	} // end constructor()

	public void actionPerformed(ActionEvent event) {
		SectionData section = SectionMediator.getSectionData();
		// With no section loaded, only a warning is shown and no dialog opens.
		if (section == null) {
			appMediator.showWarningDialog(
					MENU_NAME,
					"\u4fdd\u5b58\u3059\u308b\u5830\u5824\u7e26\u6a2a\u65ad\u60c5\u5831\u304c\u3042\u308a\u307e\u305b\u3093");
			return;
		} // end if

		// Setup happens once, so setting the filter and the current directory is not repeated on
		// later saves.
		if (fileChooser == null) {
			fileChooser = new JFileChooser();
			SwingUtil.increaseFileChooserHeight(fileChooser);
			appMediator.updateCurrentDirectory(fileChooser, 0);

			fileChooser.setFileFilter(new CSVFileFilter());
		} // end if

		// 開いているファイルを初期選択にする
		File openFile = SectionMediator.getOpenFile();
		// The file that is currently open becomes the default choice, so saving back to it needs
		// only a confirmation.
		if (openFile != null) {
			fileChooser.setSelectedFile(openFile);
		} // end if

		LandFrame appFrame = appMediator.getLandFrame();
		int dialogStatus = fileChooser.showSaveDialog(appFrame);

		if (dialogStatus == JFileChooser.APPROVE_OPTION) {
			final File selectedFile = fileChooser.getSelectedFile();
			if (selectedFile == null)
				return;
			// The chooser is no longer needed once the file is chosen, and the write continues on
			// another thread.
			spawn(selectedFile);
		} // end if
	} // end actionPerformed

	/**
	 * Each save starts its own plain thread and returns at once.
	 */
	private void spawn(final File selectedFile) {
		Runnable work = new Runnable() {
			public void run() {
				writeProcess0(selectedFile);
			} // end run
		}; // end Runnable
		new Thread(work).start();
	}

	/**
	 * 保存処理の前後でカーソル、ステータスバー、レポートを扱う。
	 */
	public void writeProcess0(File selectedFile) {
		// The memory figures are taken before and after the write, and both go into the report.
		Performance performance = new Performance();

		// メモリの情報をレポートに出力する
		LandReport report = appMediator.getLandReport();
		report.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));

		// 処理の名前をステータスバーに表します
		LandStatusBar appStatusBar = appMediator.getLandStatusBar();
		appStatusBar.message(
				"\u4fdd\u5b58 \u65ad\u9762\u60c5\u5831 " + selectedFile.getName() + "...");

		// ウェイトカーソルにします
		LandFrame appFrame = appMediator.getLandFrame();
		// The original cursor is kept so that the finally block can restore it.
		Cursor original = appFrame.getCursor();
		appFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		// The finally block runs even after the OutOfMemoryError branch returns, so the cursor and
		// status bar are always restored. Other exceptions are only printed.
		try {

			writeProcess1(selectedFile);

		} // end try
		catch (OutOfMemoryError e) {
			// メモリ不足のときは GC を要求する
			System.gc();
			report.report(Reportable.WARNING,
					"\u30e1\u30e2\u30ea\u4e0d\u8db3\u3067\u30d5\u30a1\u30a4\u30eb\u4fdd\u5b58\u51e6\u7406\u3092\u4e2d\u65ad\u3057\u307e\u3057\u305f");
			report.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog(
					"\u30e1\u30e2\u30ea\u4e0d\u8db3\u3067\u51e6\u7406\u3092\u4e2d\u65ad\u3057\u307e\u3057\u305f");
			return;
		} // end catch
		catch (Exception e) {
			e.printStackTrace();
		} finally {
			// ウェイトカーソルを解除します
			appFrame.setCursor(original);

			// ステータスバーに終了を表示します
			appStatusBar.message(
					"\u4fdd\u5b58 \u65ad\u9762\u60c5\u5831 " + selectedFile.getName()
							+ " \u7d42\u4e86 ("
							+ performance.getMemoryInformation(true) + ")");

			// メモリの状態をレポートします
			report.report(Reportable.SEPARATOR, null);
			performance.report(report);
			report.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
			appMediator.showReportLastRow();
		} // end try
	} // end writeProcess0()

	/**
	 * The section is read again from the mediator at write time. The extension helper gets the
	 * absolute path of the chosen file.
	 */
	private void writeProcess1(File selectedFile) {
		appMediator.popReportPanel();

		LandReport report = appMediator.getLandReport();

		String outPath = StringUtil.appendExtension(selectedFile.getAbsolutePath(), "csv", false);

		SectionData section = SectionMediator.getSectionData();
		try {
			// Closing the PrintStream also flushes and closes the buffered and file streams
			// beneath it.
			FileOutputStream out = new FileOutputStream(outPath);
			BufferedOutputStream bos = new BufferedOutputStream(out);
			PrintStream ps = new PrintStream(bos);
			section.saveToFile(ps);
			ps.close();

			report.report(Reportable.GOODNEWS,
					"\u30d5\u30a1\u30a4\u30eb[" + outPath + "]\u3092\u4fdd\u5b58\u3057\u307e\u3057\u305f");
			Util.reportFileInfo(selectedFile, report);
		} // end try
		catch (FileNotFoundException efn) {
			report.report(Reportable.WARNING,
					"\u30d5\u30a1\u30a4\u30eb[" + outPath
							+ "]\u306f\u5225\u30d7\u30ed\u30bb\u30b9\u304c\u4f7f\u7528\u3057\u3066\u3044\u3066\u4fdd\u5b58\u3067\u304d\u307e\u305b\u3093");
			return;
		} // end catch
		catch (IncorrectFormatException ei) {
			ei.printStackTrace();
			return;
		} // end catch
		catch (ParsingErrorException ep) {
			ep.printStackTrace();
			return;
		} // end catch
		catch (OutOfMemoryError e) {
			// メモリ不足のときは GC を要求する
			System.gc();
			report.report(Reportable.WARNING,
					"\u30e1\u30e2\u30ea\u4e0d\u8db3\u3067\u51e6\u7406\u3092\u4e2d\u65ad\u3057\u307e\u3057\u305f");
			report.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog(
					"\u30e1\u30e2\u30ea\u4e0d\u8db3\u3067\u51e6\u7406\u3092\u4e2d\u65ad\u3057\u307e\u3057\u305f");
			return;
		} // end catch
	} // end writeProcess1
} // end class SectionWriteAction
