/*
 * Shows a modal dialog for choosing an input and an output folder, then writes, for each .par file
 * in the input folder, a copy in the output folder with its two numeric fields negated on every
 * line after the header. Header lines, up to and including the first line that starts with
 * "MeshCode", are copied unchanged. processDialog must run before process00, because process03
 * reads both folder paths from the dialog it creates. process00 passes straight through process01
 * and process02 to process03, which checks the folders and then calls convertEachFile,
 * convertFile, convertLines and convertLine in turn. Progress and cancellation go through the
 * inherited fields measureString0, measureCountCurrent and measureCanceled.
 */
package ixdefen.main.par;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;

import ixdefen.file.par.PARFileFilter;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class ParToInversePar0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "国土地理院のPARファイルの符号を反転";

	/**
	 * Suffix that marks inverted output: it is appended to a plain name and stripped from a name
	 * that already has it, so inverting an output again gives back the original file name.
	 */
	private static final String UNDERBAR_INVERSE = "_inverse";

	/**
	 * Created on the first processDialog call and reused after that, so the text fields keep their
	 * values between runs.
	 */
	private ParToInversePar0Dialog parToInversePar0Dialog;

	public ParToInversePar0Action(boolean needLicense, AppMediator appMediator) {
		super(MENU_NAME, needLicense, appMediator);
	}

	@Override
	public boolean processDialog() {
		hasLicense = true;
		LandFrame landFrame = appMediator.getLandFrame();

		// On first use the dialog is built, sized and centred on the frame. Later calls only reset
		// its OK flag, so the last position and the paths stay as they were.
		if (parToInversePar0Dialog == null) {
			parToInversePar0Dialog = new ParToInversePar0Dialog(MENU_NAME, appMediator);
			parToInversePar0Dialog.initialize();
			parToInversePar0Dialog.pack();
			parToInversePar0Dialog.setLocationToCenter(landFrame);
		} else {
			parToInversePar0Dialog.initialize();
		}
		// The dialog is modal, so this call blocks until OK or Cancel disposes it.
		parToInversePar0Dialog.setVisible(true);
		if (!parToInversePar0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo prevCheckInfo, Rect3d maxXyzCheck) {
		// Returns true whatever happens; problems are reported only through landReport warnings.
		process01(checkInfo, prevCheckInfo, maxXyzCheck);
		return true;
	}

	public void process01(CheckInfo checkInfo, CheckInfo prevCheckInfo, Rect3d maxXyzCheck) {
		process02(checkInfo, prevCheckInfo, maxXyzCheck);
	}

	public void process02(CheckInfo checkInfo, CheckInfo prevCheckInfo, Rect3d maxXyzCheck) {
		process03(checkInfo, prevCheckInfo, maxXyzCheck);
	}

	public void process03(CheckInfo checkInfo, CheckInfo prevCheckInfo, Rect3d maxXyzCheck) {
		String oparPathname = parToInversePar0Dialog.getOpenPar();
		if (oparPathname == null || oparPathname.length() == 0) {
			landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
			return;
		}
		File ifolder = new File(oparPathname);
		if (!ifolder.exists()) {
			landReport.report(Reportable.WARNING, oparPathname + " フォルダがありません");
			return;
		} else if (!ifolder.isDirectory()) {
			landReport.report(Reportable.WARNING, oparPathname + " はフォルダではありません");
			return;
		}
		// A null list ends the run before the output folder is even looked at.
		File[] ifiles = PARFileFilter.listParFiles(ifolder, landReport);
		if (ifiles == null) {
			return;
		}

		String sparPathname = parToInversePar0Dialog.getSavePar();
		if (sparPathname == null || sparPathname.length() == 0) {
			landReport.report(Reportable.WARNING, "出力フォルダが指定されていません");
			return;
		}
		File ofolder = new File(sparPathname);
		if (!ofolder.exists()) {
			landReport.report(Reportable.WARNING, sparPathname + " フォルダがありません");
			return;
		} else if (!ofolder.isDirectory()) {
			landReport.report(Reportable.WARNING, sparPathname + " はフォルダではありません");
			return;
		}

		landReport.report(Reportable.REPORT, "入力フォルダ " + ifolder.getAbsolutePath());
		landReport.report(Reportable.REPORT, "出力フォルダ " + ofolder.getAbsolutePath());

		convertEachFile(ifiles, ofolder, checkInfo);
	}

	private void convertEachFile(File[] ifiles, File ofolder, CheckInfo checkInfo) {
		for (int i = 0; i < ifiles.length; ++i) {
			// Progress label such as "2 / 5 a.par".
			measureString0 = (i + 1) + " / " + ifiles.length + " " + ifiles[i].getName();
			String bodyName = StringUtil.getBodyName(ifiles[i].getName());
			// Example: body "area" gives "area_inverse.par", and body "area_inverse" (index 4)
			// gives "area.par". A body that starts with the suffix has index 0, so it takes the
			// else branch and gets the suffix appended again.
			int index = bodyName.indexOf(UNDERBAR_INVERSE);
			String studyArea;
			if (index > 0) {
				studyArea = bodyName.substring(0, index);
			} else {
				studyArea = bodyName + UNDERBAR_INVERSE;
			}
			File ofile = new File(ofolder, studyArea + ".par");

			// The boolean result is ignored. Only cancellation stops the loop, and convertLines
			// also sets it on a malformed line, so one bad line ends the whole batch.
			convertFile(ifiles[i], ofile, checkInfo);
			if (measureCanceled) {
				break;
			}
		}
	}

	private boolean convertFile(File ifile, File ofile, CheckInfo checkInfo) {
		landReport.reportOpen(ifile);
		try {
			FileOutputStream ostream = new FileOutputStream(ofile);
			PrintStream pstream = new PrintStream(ostream);
			int lines = convertLines(ifile, pstream, checkInfo);

			pstream.close();
			// An output that received no lines, for example because the input could not be read,
			// is deleted. Output that stopped partway after some lines were written is kept.
			if (lines == 0) {
				ofile.delete();
			} else {
				landReport.reportSave(ofile, "行数=" + Fmt.insertComma(lines));
			}
			return true;
		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, "ファイル" + ofile.getAbsolutePath() + " ファイルを開くことができません");
		} catch (IOException e) {
			landReport.report(Reportable.WARNING, ofile.getAbsolutePath() + " ファイルの保存で何らかの問題が発生しました");
		}
		return false;
	}

	private int convertLines(File ifile, PrintStream pstream, CheckInfo checkInfo) {
		// A one-element array serves as a mutable flag, so convertLine can record across calls
		// that the header has ended. It is created fresh for each file.
		boolean[] isParameter = new boolean[1];
		isParameter[0] = false;
		int lines = 0;
		try {
			FileReader fr = new FileReader(ifile);
			BufferedReader br = new BufferedReader(fr);

			String stringOrg = null;
			while ((stringOrg = br.readLine()) != null) {
				// Adds 2 for a line terminator that readLine strips, approximating the characters
				// consumed for the progress count.
				measureCountCurrent += stringOrg.length() + 2;
				String stringDsr = convertLine(ifile, isParameter, stringOrg);
				// A rejected line cancels the whole batch. Lines already printed stay in the
				// output.
				if (stringDsr == null) {
					landReport.report(Reportable.WARNING, ifile.getAbsolutePath() + " の変換でエラーが発生しました");
					measureCanceled = true;
					break;
				}
				pstream.println(stringDsr);
				++lines;
				if (measureCanceled) {
					break;
				}
			}
			// The reader is closed only on the normal path. An IOException simply ends the file
			// with the count reached so far.
			br.close();
		} catch (IOException e) {
			// ignore
		}
		return lines;
	}

	private String convertLine(File ifile, boolean[] isParameter, String stringOrg) {
		// header lines are copied as they are up to the "MeshCode" line
		if (!isParameter[0]) {
			// Only a line that begins with MeshCode switches to parameter mode, and that line
			// itself is still copied. If no such line exists, the whole file is copied unchanged.
			if (stringOrg.indexOf("MeshCode") == 0) {
				isParameter[0] = true;
			}
			return stringOrg;
		}

		String stringDsr; // 作成する文字列
		String stringB; // B の値の文字列
		String stringL; // L の値の文字列
		int length00; // 元の文字列数
		int length0 = stringOrg.length();
		int pad; // B の桁数
		int pad2; // L の桁数

		// Fixed-width layout: an 8-character prefix, then a 10-character B field, then an L field
		// of 9 characters (length 27) or 10 characters (length 28). Any other length, including an
		// empty line, rejects the line.
		switch (length0) {
		case 27:
			length00 = 27;
			stringDsr = stringOrg.substring(0, 8);
			stringB = stringOrg.substring(8, 18);
			stringL = stringOrg.substring(18, 27);
			pad = 10;
			pad2 = 9;
			break;
		case 28:
			length00 = 28;
			stringDsr = stringOrg.substring(0, 8);
			stringB = stringOrg.substring(8, 18);
			stringL = stringOrg.substring(18, 28);
			pad = 10;
			pad2 = 10;
			break;
		default:
			Chk.wrt("ParToInversePar0Action::process07 fileOpenPar = " + ifile.getName());
			ErrorLog.println("ParToInversePar0Action::process07 length0 = " + length0 + " for " + stringOrg);
			return null;
		}
		String parameterB = StringUtil.removeFirstSpace(stringB);
		String parameterL = StringUtil.removeFirstSpace(stringL);

		// These counts become the formatting precision below. A negative count rejects the line
		// before any parsing happens.
		int decimalPlaceB = StringUtil.getNumberDigit(parameterB);
		int decimalPlaceL = StringUtil.getNumberDigit(parameterL);
		if (decimalPlaceB < 0) {
			ErrorLog.println("ParToInversePar0Action::process07 decimalPlaceB = " + decimalPlaceB + " for " + stringOrg);
			return null;
		} else if (decimalPlaceL < 0) {
			ErrorLog.println("ParToInversePar0Action::process07 decimalPlaceL = " + decimalPlaceL + " for " + stringOrg);
			return null;
		}

		double valueB = StringUtil.parseDouble(stringB);
		double valueL = StringUtil.parseDouble(stringL);

		// Zero is left as it is, because negating 0.0 in Java gives -0.0, which could be formatted
		// with a minus sign.
		if (valueB != 0.0) {
			valueB = -valueB;
		}

		if (valueL != 0.0) {
			valueL = -valueL;
		}

		// Each value is formatted at its original precision and padded back to its original field
		// width.
		String nB = Fmt.fmt(valueB, decimalPlaceB);
		String nL = Fmt.fmt(valueL, decimalPlaceL);
		stringDsr += Fmt.pad(pad, nB);
		stringDsr += Fmt.pad(pad2, nL);

		// Any change in total width caused by formatting or padding, such as a value that gains a
		// minus sign while already filling its field, rejects the line rather than shifting later
		// columns.
		int length1 = stringDsr.length();
		if (length1 != length00) {
			ErrorLog.println("ParToInversePar0Action::process07 length0 = " + length00 + " length1 = " + length1);
			ErrorLog.println("ParToInversePar0Action::process07 stringOrg = [" + stringOrg + "]");
			ErrorLog.println("ParToInversePar0Action::process07 stringDsr = [" + stringDsr + "]");
			return null;
		}
		return stringDsr;
	}

}
