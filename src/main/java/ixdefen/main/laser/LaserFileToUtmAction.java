/*
 * Converts each file in a chosen folder from latitude, longitude and height rows into text files
 * of UTM easting, northing and height. actionPerformed shows the settings dialog, checks both
 * folders and starts a worker thread. On that thread, process0 wraps the run in a wait cursor, a
 * monitor and report messages; process1 walks the files; process2 opens one output per input;
 * process3 picks a column layout by extension and parses each line; process4 converts one point.
 * The dialog field is shared, and the worker thread reads its settings after the dialog closes.
 */
package ixdefen.main.laser;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.geometry.BL2UTM;
import ixdefen.geometry.BL2XY;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * レーザファイルをUTM座標ファイルに変換
 */
public class LaserFileToUtmAction
					extends MeasurableAction {
	private static final String MENU_NAME = "UTMファイルへ変換";
	/**
	 * Digits after the decimal point for every value that process4 writes.
	 */
	private static final int DECIMAL_PLACE = 2;

	private AppMediator appMediator;
	/**
	 * Created on the first action and reused afterwards, so the folder settings are read from the
	 * same instance by the worker thread.
	 */
	private LaserFileToUtmDialog laserFileToUtmDialog;


	public LaserFileToUtmAction(AppMediator appMediator) {
		super(MENU_NAME + "...");

		this.appMediator = appMediator;
	}


	public void actionPerformed(ActionEvent e) {
		super.measureInitialize();

		LandFrame landFrame = appMediator.getLandFrame();

		// Only the first use packs and centres the dialog; later uses just reset it through
		// initialize before showing it again.
		if (laserFileToUtmDialog == null) {
			laserFileToUtmDialog	= new LaserFileToUtmDialog(
											MENU_NAME, appMediator);

			laserFileToUtmDialog.initialize();
			laserFileToUtmDialog.pack();
			laserFileToUtmDialog.setLocationToCenter(landFrame);
		}
		else {
			laserFileToUtmDialog.initialize();
		}
		laserFileToUtmDialog.show();
		// If the user does not confirm the dialog, nothing is reported or converted.
		if (!laserFileToUtmDialog.isOK())		return;

		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);

		String folderOpen = laserFileToUtmDialog.getFolderOpen();
		if (folderOpen == null || folderOpen.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}

		File fdir = new File(folderOpen);
		if (!fdir.exists()) {
			appMediator.showWarningDialog("フォルダ[" + folderOpen
														+ "]がありません");
			return;
		}

		if (!fdir.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + folderOpen
														+ "]はフォルダではありません");
			return;
		}

		// Every entry returned is passed on, subdirectories included; a null result from listFiles
		// is treated the same as an empty folder.
		File[] files = fdir.listFiles();
		if (files == null || files.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + folderOpen
														+ "]にファイルがありません");
			return;
		}

		String folderSave = laserFileToUtmDialog.getFolderSave();
		if (folderSave == null || folderSave.length() == 0) {
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}

		File fdir2 = new File(folderSave);
		if (!fdir2.exists()) {
			appMediator.showWarningDialog("フォルダ[" + folderSave
														+ "]がありません");
			return;
		}

		if (!fdir2.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + folderSave
														+ "]はフォルダではありません");
			return;
		}

		// All checks run on the calling thread, and the conversion itself runs on a new thread.
		spawn(files);
	}


	private void spawn(final File[] files) {


		Runnable runnable = new Runnable() {
									public void run() {
										process0(files);
									}
								};
		Thread thread = new Thread(runnable);
		// The thread is not joined, so actionPerformed returns while the conversion is still
		// running.
		thread.start();
	}


	private void process0(File[] files) {
		LandReport landReport = appMediator.getLandReport();

		landReport.report(Reportable.REPORT, "UTMファイルへ変換開始...");

		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursorOld = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			MonitorMulti mm = new MonitorMulti(
								this,
								MENU_NAME);

			// The monitor is started before any file is read; the measure fields set in process3
			// describe the progress of the current file.
			mm.spawn(appMediator.getLandFrame());

			process1(files);
		}
		catch (OutOfMemoryError oome) {
			System.gc();
			landReport.report(Reportable.WARNING,
					"メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);

			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		catch (Exception ex) {
			// Other exceptions are only printed and are not added to the report.
			ex.printStackTrace();
		}
		finally {
			// The finally block runs on success, on failure and on cancel, so the cursor is always
			// restored and measureProcessDone is always set.
			landFrame.setCursor(cursorOld);

			landReport.report(Reportable.REPORT, "UTMファイルへ変換終了");
			appMediator.showReportLastRow();

			measureProcessDone = true;
		}
	}


	private void process1(File[] files) {
		LandReport landReport = appMediator.getLandReport();

		// The save folder is read again from the dialog rather than passed in from
		// actionPerformed.
		String folderSave = laserFileToUtmDialog.getFolderSave();
		File file_dir = new File(folderSave);

		for (int i = 0; i < files.length; i++) {
			process2(files[i], file_dir);

			// Cancel is checked after each file, and a file that was cut short keeps any rows
			// already written.
			if (measureCanceled)	break;
		}

		if (measureCanceled) {
			landReport.report(Reportable.WARNING,
					"処理を中断したので、全てのデータがファイルに保存されていません");
		}
	}


	private void process2(File file_input, File file_dir) {
		LandReport landReport = appMediator.getLandReport();

		String body_name = StringUtil.getBodyName(file_input.getName());
		// The output file takes the input's name with the extension changed to .txt and goes into
		// the save folder; an existing file of that name is replaced unless it is the input file.
		File file_output = new File(file_dir, body_name + ".txt");
		Chk.wrt("LaserFileToUtmAction::process2 " + file_output.getAbsolutePath());

		try {
			// The paths are compared in canonical form, so an input named a.txt inside the save
			// folder is caught even when the two folders were given by different paths.
			if (file_output.getCanonicalFile().equals(file_input.getCanonicalFile())) {
				landReport.report(Reportable.WARNING,
						file_input.getAbsolutePath() + "は出力ファイルと同じため変換できません");
				return;
			}

			FileOutputStream fos = new FileOutputStream(file_output);
			PrintStream ps = new PrintStream(fos);

			// process3 returns the number of points written, which decides below whether the
			// output is kept.
			int data_num = process3(file_input, ps);

			ps.close();
			// PrintStream does not throw on write failures, so its error flag is checked after
			// closing and turned into the IOException handled below.
			if (ps.checkError()) {
				throw new IOException("write error");
			}

			// An output with no points is deleted, which covers unsupported extensions and files
			// where every row was skipped.
			if (data_num > 0)
				landReport.report(Reportable.REPORT,
							file_output.getAbsolutePath() + "を保存しました");
			else
				file_output.delete();
		}
		catch (FileNotFoundException fnfe) {
			landReport.report(Reportable.WARNING,
					"ファイル" + file_output.getAbsolutePath()
										+ "を開くことができません");
		}
		catch (IOException ioe) {
			landReport.report(Reportable.WARNING,
					"ファイル" + file_output.getAbsolutePath()
										+ "の書き出しで何らかの問題が発生しました");
		}
	}


	private int process3(File file_input, PrintStream ps) {
		appMediator.getLandFrame();
		LandReport landReport = appMediator.getLandReport();

		String extension = StringUtil.getFileExtension(file_input.getName());

		boolean is_sim		= false;
		boolean is_asc		= false;
		boolean is_txt1234	= false;
		boolean is_txt5		= false;

		if (extension != null) {
			// Only sim is matched case-sensitively, so a .SIM file falls through to the
			// unsupported warning; a name with no extension sets no flag and reaches the unknown
			// branch.
			if (extension.compareTo("sim") == 0) {
				is_sim = true;
			}
			else if (extension.compareToIgnoreCase("asc") == 0) {
				is_asc = true;
			}
			else if (extension.compareToIgnoreCase("txt") == 0) {
				// txt and csv are handled alike: the dialog option picks the layout with latitude
				// in column 1 or the one with latitude in column 2.
				if (laserFileToUtmDialog.isTxtType234())
					is_txt1234 = true;
				else
					is_txt5		= true;
			}
			else if (extension.compareToIgnoreCase("csv") == 0) {
				if (laserFileToUtmDialog.isTxtType234())
					is_txt1234 = true;
				else
					is_txt5		= true;
			}
			else {
				landReport.report(Reportable.WARNING,
						file_input.getAbsolutePath() + "は変換の対象外です");
				return 0;
			}
		}

		int coord_num	= laserFileToUtmDialog.getCoordNumber();

		int zone_num	= 0;
		// When the dialog's zone option is off, zone 0 is passed on to BL2UTM.
		if (laserFileToUtmDialog.isZoneNumber())
			zone_num = laserFileToUtmDialog.getZoneNumber();

		Point3d point_base = new Point3d();

		int count = 0;

		measureString0	= file_input.getName();
		measureString1	= null;
		// Progress for each file is measured in characters against the file length; each line adds
		// its length plus 2.
		measureCountAll	= file_input.length();
		measureCountCurrent	= 0;

		try {
			FileReader fr = new FileReader(file_input);
			BufferedReader br = new BufferedReader(fr);

			String input_buf = null;

			if (is_sim) {
				int input_length;
				while ((input_buf = br.readLine()) != null) {
					input_length	= input_buf.length();
					measureCountCurrent	+= (input_length + 2);

					// Only lines starting with A01 are used, and they need at least six
					// comma-separated fields so that index 5 exists.
					if (input_buf.regionMatches(0, "A01", 0, 3)) {
						ArrayList arrayList = StringUtil.parseComma(input_buf);

						if (arrayList.size() > 5) {
							// sim順序は4=B 3=L 5=h

							String B = (String) arrayList.get(4);
							String L = (String) arrayList.get(3);
							String h = (String) arrayList.get(5);

							// The latitude value becomes yy and the longitude value becomes xx,
							// which is the argument order that process4 and BL2XY.calcBL take.
							double yy = StringUtil.parseDouble(B);
							double xx = StringUtil.parseDouble(L);
							double zz = StringUtil.parseDouble(h);
							// A height at or below -999 drops the row before any conversion, so it
							// is never counted.
							if (zz > -999) {	// ダミー邪魔
								if (process4(yy, xx, zz, coord_num, zone_num, ps))
									count++;
							}
						}
					}

					if (measureCanceled)	break;
				}
			}
			else if (is_asc) {
				int input_length;
				while ((input_buf = br.readLine()) != null) {
					input_length	= input_buf.length();
					measureCountCurrent	+= (input_length + 2);

					// asc rows are split on spaces, and any line with three or more fields is
					// treated as a point.
					ArrayList arrayList = StringUtil.parseSpace(input_buf);

					if (arrayList.size() >= 3) {
						// asc順序は1=B 0=L 2=h

						String B = (String) arrayList.get(1);
						String L = (String) arrayList.get(0);
						String h = (String) arrayList.get(2);

						double yy = StringUtil.parseDouble(B);
						double xx = StringUtil.parseDouble(L);
						double zz = StringUtil.parseDouble(h);
						if (zz > -999) {	// ダミー邪魔
							if (process4(yy, xx, zz, coord_num, zone_num, ps))
								count++;
						}
					}

					if (measureCanceled)	break;
				}
			}
			else if (is_txt1234) {
				int input_length;
				while ((input_buf = br.readLine()) != null) {
					input_length	= input_buf.length();
					measureCountCurrent	+= (input_length + 2);

					ArrayList arrayList = StringUtil.parseComma(input_buf);

					// At least four fields are needed so that index 3 exists; field 0 is not used.
					if (arrayList.size() >= 4) {

						// txt順序は1=B 2=L 3=h

						String B = (String) arrayList.get(1);
						String L = (String) arrayList.get(2);
						String h = (String) arrayList.get(3);

						double yy = StringUtil.parseDouble(B);
						double xx = StringUtil.parseDouble(L);
						double zz = StringUtil.parseDouble(h);
						if (zz > -999) {	// ダミー邪魔
							if (process4(yy, xx, zz, coord_num, zone_num, ps))
								count++;
						}
					}

					if (measureCanceled)	break;
				}
			}
			else if (is_txt5) {
				int input_length;
				while ((input_buf = br.readLine()) != null) {
					input_length	= input_buf.length();
					measureCountCurrent	+= (input_length + 2);

					ArrayList arrayList = StringUtil.parseComma(input_buf);

					// At least five fields are needed so that index 4 exists; fields 0 and 1 are
					// not used.
					if (arrayList.size() >= 5) {
						// txt順序は2=B 3=L 4=h

						String B = (String) arrayList.get(2);
						String L = (String) arrayList.get(3);
						String h = (String) arrayList.get(4);

						double yy = StringUtil.parseDouble(B);
						double xx = StringUtil.parseDouble(L);
						double zz = StringUtil.parseDouble(h);
						if (zz > -999) {	// ダミー邪魔
							if (process4(yy, xx, zz, coord_num, zone_num, ps))
								count++;
						}
					}

					if (measureCanceled)	break;
				}
			}
			else {
				ErrorLog.println("LaserFileToUtmAction::process3 unknown");
			}

			br.close();

		}
		catch (IOException e) {
			// A read error is only logged, and the count so far is returned, so rows written
			// before the error are kept.
			ErrorLog.println("LaserFileToUtmAction::process3 IOException");
		}

		return count;
	}


	private boolean process4(double yy, double xx, double zz,
								int coord_num, int zone_num,
								PrintStream ps) {

		appMediator.getLandReport();

		// BL2XY and BL2UTM return their results through static fields, so each step must run just
		// before its results are read; either failure writes nothing and leaves the row uncounted.
		if (!BL2XY.calcBL(yy, xx, coord_num)) {
			Chk.wrt("LaserFileToUtmAction::proess4 fail BL");

			return false;
		}

		if (!BL2UTM.bl2UtmRadian(
						BL2XY.radianB, BL2XY.radianL, zone_num)) {
			Chk.wrt("LaserFileToUtmAction::proess4 fail NE");

			return false;
		}

		double northing	= BL2UTM.coordinateN;
		double easting	= BL2UTM.coordinateE;

		// Each output line is easting, northing and height, separated by single spaces, in that
		// order.
		ps.println(
				Fmt.fmt(easting,	DECIMAL_PLACE)
			+ " " + Fmt.fmt(northing,	DECIMAL_PLACE)
			+ " " + Fmt.fmt(zz, 		DECIMAL_PLACE));

		return true;
	}
}
