/*
 * Compares XML files with the same name in two folders, line by line, and writes each difference
 * to the application report. actionPerformed shows a modal dialog for the folders and options,
 * then process1 starts a worker thread, and process2 through process6 run on it in sequence:
 * progress monitor setup, pairing of the files, opening each pair, reading both files together,
 * and comparing one line at a time. The worker publishes progress and reads cancellation through
 * the inherited measure fields that MonitorMulti polls. The exchangeMetadata field carries state
 * from one line to the next within a single file pair.
 */
package ixdefen.main.fgd;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;

import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 参照フォルダと対象フォルダにある同じ名前のXMLファイルを、リーダーを２つ用意して
 * 並行して１行ずつ読み込んで比較する。空白・コメント行は除外する。
 */
public class FGDDiffXmlAction extends MeasurableAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Used both as the dialog and monitor title and, with an ellipsis appended, as the action's
	 * menu label.
	 */
	private final static String MENU_NAME = "XML-XML\u6bd4\u8f03";

	/**
	 * Created lazily on the first invocation and reused afterwards, so earlier folder and option
	 * choices stay in the same dialog object.
	 */
	private FGDDiffXmlDialog fgdDiffXmlDialog;

	private AppMediator appMediator;

	/**
	 * Per-file flag, set true by process5 before each pair and cleared by process6 once the
	 * reference line containing "</exchangeMetadata>" has been compared.
	 */
	private boolean exchangeMetadata;

	public FGDDiffXmlAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	public void actionPerformed(ActionEvent ev) {
		// アクション１：MeasurableAction基底クラスのメソッド
		// マルチスレッドによる処理開始の準備
		super.measureInitialize();

		// アクション２：メインフレームの取得
		LandFrame landFrame = appMediator.getLandFrame();

		// アクション３：ダイアログの表示とパラメータを取得する。
		if (fgdDiffXmlDialog == null) {
			fgdDiffXmlDialog = new FGDDiffXmlDialog(MENU_NAME, appMediator);
			// initialize runs before pack so the dialog is sized to its initialized contents;
			// later invocations only re-initialize and keep the earlier size and position.
			fgdDiffXmlDialog.initialize();
			fgdDiffXmlDialog.pack(); // ダイアログをまずresizeする
			fgdDiffXmlDialog.setLocationToCenter(landFrame); // ダイアログの中央
		}
		else {
			fgdDiffXmlDialog.initialize();
		}
		// ダイアログの表示（モーダル）
		fgdDiffXmlDialog.setVisible(true); // modal
		// setVisible blocks until the modal dialog closes, so isOK reflects the user's choice, and
		// cancelling the dialog starts no work.
		if (!fgdDiffXmlDialog.isOK()) {
			return;
		}

		// アクション４：一旦レポートパネルを最前面へ
		appMediator.popReportPanel();

		// アクション５：処理部分1
		process1();
	}

	/**
	 * 別スレッドで処理を開始する。
	 */
	private void process1() {
		Runnable task = new Runnable() {
			public void run() {
				process2();
			}
		};
		// Runs the comparison off the event dispatch thread so the progress monitor and report can
		// repaint while files are read.
		new Thread(task).start();
	}

	/**
	 * 進捗モニタを表示して比較し、終了時にメモリ情報などを出力する。
	 */
	private void process2() {

		Performance perfo = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR, perfo.getMemoryInformation(false));
		landReport.report(Reportable.REPORT, "XML-XML\u6bd4\u8f03...");

		LandStatusBar statuBar = appMediator.getLandStatusBar();
		statuBar.message("XML-XML\u6bd4\u8f03\u958b\u59cb...");

		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		// The previous cursor is saved and restored in the finally block, which also runs when
		// either catch block returns.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
			// The monitor is spawned before process3 so it can show measureString0 and the byte
			// counts and set measureCanceled while the comparison runs.
			monitorMulti.spawn(appMediator.getLandFrame());
			process3();
		} catch (OutOfMemoryError err) {
			System.gc();
			landReport.report(Reportable.WARNING, "\u30e1\u30e2\u30ea\u4e0d\u8db3\u3067\u51e6\u7406\u3092\u4e2d\u65ad\u3057\u307e\u3057\u305f");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("\u30e1\u30e2\u30ea\u4e0d\u8db3\u3067\u51e6\u7406\u3092\u4e2d\u65ad\u3057\u307e\u3057\u305f");
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			landFrame.setCursor(cursor);
			perfo.report(landReport);
			landReport.report(Reportable.REPORT, "XML-XML\u6bd4\u8f03\u7d42\u4e86");
			landReport.report(Reportable.SEPARATOR, perfo.getMemoryInformation(true));
			statuBar.message("XML-XML\u6bd4\u8f03\u7d42\u4e86");
			appMediator.showReportLastRow();
			// Set last, in every outcome, so the monitor knows the worker has finished and can
			// close.
			measureProcessDone = true; // 「MonitorMulti」のフラグ
		}

	}

	/**
	 * 参照フォルダと対象フォルダを調べ、同じ名前のXMLファイルをそれぞれ比較する。
	 */
	private void process3() {
		LandReport landReport = appMediator.getLandReport();

		String folder0 = fgdDiffXmlDialog.getFolder0();
		if (folder0 == null || folder0.length() == 0) {
			appMediator.showWarningDialog("\u53c2\u7167\u30d5\u30a9\u30eb\u30c0\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			return;
		}

		File file0 = new File(folder0);
		if (!file0.exists()) {
			appMediator.showWarningDialog("\u30d5\u30a9\u30eb\u30c0[" + folder0 + "]\u304c\u3042\u308a\u307e\u305b\u3093");
			return;
		} else if (!file0.isDirectory()) {
			appMediator.showWarningDialog("\u30d5\u30a9\u30eb\u30c0[" + folder0
					+ "]\u306f\u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
			return;
		} else {
		}

		// listFiles returns null when the directory cannot be read, so null is handled the same
		// way as an empty folder.
		File[] children0 = file0.listFiles();
		if (children0 == null || children0.length == 0) {
			appMediator.showWarningDialog("\u30d5\u30a9\u30eb\u30c0[" + folder0
					+ "]\u306b\u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093");
			return;
		}

		String folder1 = fgdDiffXmlDialog.getFolder1();
		if (folder1 == null || folder1.length() == 0) {
			appMediator.showWarningDialog("\u5bfe\u8c61\u30d5\u30a9\u30eb\u30c0\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			return;
		}

		File file1 = new File(folder1);
		if (!file1.exists()) {
			appMediator.showWarningDialog("\u30d5\u30a9\u30eb\u30c0[" + folder1 + "]\u304c\u3042\u308a\u307e\u305b\u3093");
			return;
		} else if (!file1.isDirectory()) {
			appMediator.showWarningDialog("\u30d5\u30a9\u30eb\u30c0[" + folder1
					+ "]\u306f\u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
			return;
		} else {
		}

		File[] children1 = file1.listFiles();
		if (children1 == null || children1.length == 0) {
			appMediator.showWarningDialog("\u30d5\u30a9\u30eb\u30c0[" + folder1
					+ "]\u306b\u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093");
			return;
		}

		// child0とchild1で同じ名前のものを対象とする
		ArrayList xmlXmlList0 = new ArrayList(children0.length);
		ArrayList xmlXmlList1 = new ArrayList(children0.length);
		for (int ii = 0; ii < children0.length; ii++) {
			String name0 = children0[ii].getName();
			if (!StringUtil.isSameExtension(name0, "xml")) {
				continue;
			} else {
			}
			for (int jj = 0; jj < children1.length; jj++) {
				if (name0.compareToIgnoreCase(children1[jj].getName()) == 0) {
					xmlXmlList0.add(children0[ii]);
					xmlXmlList1.add(children1[jj]);
					break;
				}
			}
		}
		int size = xmlXmlList0.size();
		if (size == 0) {
			landReport.report(Reportable.WARNING, folder0 + "\u3068" + folder1
					+ "\u306b\u540c\u3058\u540d\u524d\u306eXML\u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093");
			return;
		} else {
		}

		for (int ii = 0; ii < size; ii++) {
			File myFile0 = (File) xmlXmlList0.get(ii);
			File myFile1 = (File) xmlXmlList1.get(ii);
			// Progress label for the monitor, for example "2/5 roads.xml" for the second of five
			// pairs.
			measureString0 =
					(ii + 1) + "/" + size + " " + myFile0.getName();
			process4(ii + 1, myFile0, myFile1);
			// Cancellation is checked after each pair, and process5 also checks it before reading
			// each line, so a cancel stops partway through a file.
			if (measureCanceled) {
				break; // 「MonitorMulti」によるcanceledの場合
			} else {
			}
		}

		landReport.report(Reportable.SEPARATOR, null);
		if (measureCanceled
				) {
			landReport.report(Reportable.WARNING, "\u51e6\u7406\u306e\u9014\u4e2d\u3067[\u4e2d\u6b62]\u30dc\u30bf\u30f3\u304c\u62bc\u3055\u308c\u307e\u3057\u305f");
		} else {
		}
	}

	/**
	 * 参照ファイルと対象ファイルを開いて比較する。
	 */
	private void process4(int xmlXmlNo, File file0, File file1) {
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR, null);
		landReport.report(Reportable.REPORT, xmlXmlNo + " \u53c2\u7167 " + file0.getAbsolutePath());
		landReport.report(Reportable.REPORT, xmlXmlNo + " \u5bfe\u8c61 " + file1.getAbsolutePath());

		try {
			// InputStreamReader without a charset decodes both files with the platform default
			// encoding.
			FileInputStream fileStream0 = new FileInputStream(file0);
			InputStreamReader inReader0 = new InputStreamReader(fileStream0);
			LineNumberReader lineReader0 = new LineNumberReader(inReader0);

			FileInputStream fileStream1 = new FileInputStream(file1);
			InputStreamReader inReader1 = new InputStreamReader(fileStream1);
			LineNumberReader lineReader1 = new LineNumberReader(inReader1);

			// process5 reports its results directly and returns nothing; an IOException while
			// reading is caught below and reported as a warning.
			process5(lineReader0, lineReader1, file0, file1);
			// 戻り値なし。行数の説明ログを出力。
			lineReader0.close();
			lineReader1.close();
		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + file0.getName()
					+ "\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093");
		} catch (IOException e) {
			landReport.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + file0.getName()
					+ "\u306e\u30ea\u30fc\u30c9\u3067\u4f55\u3089\u304b\u306e\u554f\u984c\u304c\u767a\u751f\u3057\u307e\u3057\u305f");
		}
		appMediator.showReportLastRow();
	}

	/**
	 * 実際にそれぞれのXMLファイルから調べる。
	 */
	private void process5(LineNumberReader lineReader0, LineNumberReader lineReader1, File file0,
			File file1) throws IOException {
		LandReport landReport = appMediator.getLandReport();
		boolean timeStamp = fgdDiffXmlDialog.isTimeStamp();
		boolean idIdref = fgdDiffXmlDialog.isIdIdref();
		boolean coordinate = fgdDiffXmlDialog.isCoordinate();
		int lineCount0 = 0;
		int lineCount1 = 0;
		boolean differentFound = false;
		String string0 = "";
		String string1 = "";

		// Reset for every pair, because process6 clears it partway through the previous file.
		exchangeMetadata = true;

		// Progress is measured in bytes of the reference file. measureCountCurrent only adds lines
		// returned by getNextLine, encoded with getBytes and without line terminators, so it may
		// end below measureCountAll.
		measureCountAll = file0.length();
		measureCountCurrent = 0;
		while (true) {
			if (measureCanceled) {
				return;
			} else {
			}
			// When a reader returns null it is not read again. The longer file keeps being read,
			// and its lines are counted until both files are exhausted.
			if (string0 != null) {
				string0 = getNextLine(lineReader0);
				if (string0 != null) {
					lineCount0++;
				} else {
				}
			} else {
			}
			if (string1 != null) {
				string1 = getNextLine(lineReader1);
				if (string1 != null) {
					lineCount1++;
				} else {
				}
			} else {
			}
			if (string0 == null && string1 == null) {
				break;
			} else {
			}
			if (string0 != null) {
				byte[] buff0 = string0.getBytes();
				measureCountCurrent += buff0.length;
			} else {
			}
			// After the first difference, comparison stops, but both files are still read to the
			// end so that the line counts cover the whole file.
			if (!differentFound && string0 != null && string1 != null) {
				differentFound = !process6(string0, string1, timeStamp, idIdref, coordinate,
						lineReader0, lineReader1, file0, file1);
				// 比較メソッド
			} else {
			}
		}
		if (!differentFound) {
			landReport.report(Reportable.GOODNEWS, "\u540c\u3058\u5185\u5bb9\u3067\u3059");
		} else {
		}
		landReport.report(Reportable.REPORT, "\u53c2\u7167 \u7a7a\u767d\u30fb\u30b3\u30e1\u30f3\u30c8\u3067\u306a\u3044\u884c\u306e\u6570=" +
				lineCount0);
		landReport.report(Reportable.REPORT, "\u5bfe\u8c61 \u7a7a\u767d\u30fb\u30b3\u30e1\u30f3\u30c8\u3067\u306a\u3044\u884c\u306e\u6570=" +
				lineCount1);
	}

	/**
	 * １行ずつ比較する。同じとみなせる場合はtrue、
	 * 違う場合は両方の行を出力してfalseを返す。
	 */
	private boolean process6(String str0, String str1, boolean timeStamp, boolean idIdref,
			boolean coordinate, LineNumberReader lineReader0, LineNumberReader lineReader1,
			File file0, File file1) throws IOException {
		LandReport landReport = appMediator.getLandReport();

		String myLine0 = str0;
		String myLine1 = str1;
		// Until the closing exchangeMetadata tag, both lines go through getHalfString before
		// comparison. Only the reference line is checked for the closing tag, and the flag is
		// cleared after that line has itself been converted.
		if (exchangeMetadata) {
			// exchangeMetadataの終わりまでは半角に変換して比較する
			myLine0 = StringUtil.getHalfString(myLine0);
			myLine1 = StringUtil.getHalfString(myLine1);
			if (str0.indexOf("</exchangeMetadata>") >= 0) {
				exchangeMetadata = false;
			} else {
			}
		} else {
		}

		myLine0 = StringUtil.removeSpace(myLine0);
		myLine1 = StringUtil.removeSpace(myLine1);
		// Lines that become empty after space removal on both sides count as equal.
		if ((myLine0 == null || myLine0.length() == 0) && (myLine1 == null || myLine1.length() == 0)) {

			// 両方が空白の場合
		} else {
			myLine0 = removeComment(myLine0);
			myLine1 = removeComment(myLine1);
			if (idIdref) {
				myLine0 = removeIdValue(myLine0);
				myLine1 = removeIdValue(myLine1);
				// id属性値カット。
			} else {
			}

			if (myLine0.compareTo(myLine1) == 0) {
				// 同じ行
			} else {
				// With the timeStamp option, any two differing lines that both contain "timeStamp"
				// are accepted as equal, whatever their values.
				if (timeStamp
						&& (myLine0.indexOf("timeStamp") >= 0 && myLine1.indexOf("timeStamp") >= 0)) {
					// timeStamp行で読み飛ばしの場合はここに入る
				} else {
					if (coordinate) {
						// Coordinates are parsed from the raw lines, not the normalized ones. If
						// they match within tolerance, the lines count as equal; otherwise the
						// lines are reported as different below.
						if (isSameCoordinate(str0, str1)) {
							return true;
						}
					} else {
					}
					String tabToString0 = StringUtil.removeFirstSpace(str0);
					String tabToString1 = StringUtil.removeFirstSpace(str1);
					// LineNumberReader counts every line it has read, including blank and comment
					// lines skipped by getNextLine, so the reported numbers are physical line
					// numbers in each file.
					landReport.report(Reportable.REPORT,
							"\u53c2\u7167 " + lineReader0.getLineNumber() + "\u884c [" +
							tabToString0 + "]");
					landReport.report(Reportable.REPORT,
							"\u5bfe\u8c61 " + lineReader1.getLineNumber() + "\u884c [" +
							tabToString1 + "]");
					if (myLine0.indexOf("</dataset>") >= 0) {
						landReport.report(Reportable.REPORT, "\u53c2\u7167XML\u30d5\u30a1\u30a4\u30eb\u306e\u6700\u5f8c\u306e\u5730\u7269\u307e\u3067\u540c\u3058\u3067\u3059");
					} else {
					}
					if (myLine1.indexOf("</dataset>") >= 0) {
						landReport.report(Reportable.REPORT, "\u5bfe\u8c61XML\u30d5\u30a1\u30a4\u30eb\u306e\u6700\u5f8c\u306e\u5730\u7269\u307e\u3067\u540c\u3058\u3067\u3059");
					} else {
					}
					// Returning false makes process5 stop comparing this pair, so only the first
					// difference per file is reported.
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * id="..."、idref="..." の属性を削除して再帰する。直前が"uu"のものは除く。
	 */
	private String removeIdValue(String str) {
		// The check for two 'u' characters before the match keeps "uuid" attributes, and the
		// search then moves to the next "id=\"" after it.
		int index0 = str.indexOf("id=\"");
		if (index0 >= 2 && str.charAt(index0 - 1) == 'u' && str.charAt(index0 - 2) == 'u') {
			index0 = str.indexOf("id=\"", index0 + 1);
		} else {
		}

		int index1 = str.indexOf("idref=\"");
		if (index1 >= 2 && str.charAt(index1 - 1) == 'u' && str.charAt(index1 - 2) == 'u') {
			index1 = str.indexOf("id=\"", index1 + 1);
		} else {
		}

		if (index0 < 0 && index1 < 0) {
			return str;
		} else {
			int length = str.length();
			int index2;
			int index3;
			// When both attributes are present, the id match is removed first. The value ends at
			// the next quote; for example, in `<a id="x1" b="2">` index0 is 3, index3 is 9, and
			// the result is `<a  b="2">`.
			if (index0 >= 0) {
				index2 = index0;
				index3 = str.indexOf("\"", index0 + 5);
			} else {
				index2 = index1;
				index3 = str.indexOf("\"", index1 + 8);
			}

			if (index2 >= length) {
				ErrorLog.println( "FGDDiffXmlAction::removeIdValue index2="
						+ index2 + " length=" + length );
				return str;
			} else if (index3 < 0) {
				ErrorLog.println( "FGDDiffXmlAction::removeIdValue index3=" + index3 );
				return str;
			} else {
				String str2 =
						str.substring(0, index2)
								+ str.substring(index3 + 1);
				// Each removal shortens the string, so the recursion ends once no further id or
				// idref attribute is found.
				return removeIdValue(str2);
			}
		}
	}

	private String removeComment(String str) {
		int index = str.indexOf("<!--");
		// A comment at position 0 is left in place. Only text after some content is cut, so
		// `<a/><!-- x -->` becomes `<a/>`.
		if (index > 0) {
			return str.substring(0, index);
		} else {
			return str;
		}
	}

	/**
	 * 順次、空白・コメント行を除外して読み込む。
	 */
	private String getNextLine(LineNumberReader lineReader) throws IOException {
		while (true) {
			String str = lineReader.readLine();
			if (str == null) {
				return null;
			}
			// Only zero-length lines are skipped here; lines made only of spaces are returned and
			// counted.
			if (str.length() == 0) {
				continue;
			} else {
			}
			if (str.indexOf("<!--") < 0) {
				return str;
			} else {
			}
			String compareString = StringUtil.removeSpace(str);
			// A line is skipped only when it starts with "<!--" after space removal. Lines with
			// content before a comment are returned, and process6 strips the comment later.
			if (compareString.indexOf("<!--") != 0) {
				return str;
			} else {
			}
		}
	}

	/**
	 * ２行の座標がすべて誤差の範囲で同じならtrue。
	 */
	private boolean isSameCoordinate(String str0, String str1) {
		double[] array0 = getCoordinate(str0);
		if (array0 == null) {
			return false;
		} else {
		}
		double[] array1 = getCoordinate(str1);
		if (array1 == null) {
			return false;
		} else {
		}

		if (array0.length != array1.length) {
			Chk.wrt( "FGDDiffXmlAction::getCoordinate diff length valueRef="
					+ array0.length + " valueTar="
					+ array1.length );
			return false;
		} else {
		}
		for (int ii = 0; ii < array0.length; ii++) {
			// Absolute tolerance per value: 35.1 against 35.1000000001 differs by 1e-10 and
			// matches, but any difference above 1e-9 fails.
			if (Math.abs(array0[ii] - array1[ii]) > 1.0e-9) {
				return false;
			} else {
			}
		}
		return true;
	}

	/**
	 * coordinateを含む行のタグの中身を、空白区切りの数値の配列として返す。
	 * 座標タグでなければnull。
	 * 数値として解析できない値があればnull。
	 */
	private double[] getCoordinate(String str) {
		// Any line containing "coordinate" qualifies, including tags such as "coordinates". Other
		// lines return null, which makes isSameCoordinate report a difference.
		if (str.indexOf("coordinate") < 0) {
			return null;
		} else {
		}
		int myIndexAt0 = str.indexOf('>');
		if (myIndexAt0 < 0) {
			return null;
		} else {
		}
		// Takes the text between the first '>' and the following '<'; for example,
		// `<gml:coordinates>1.0 2.0</gml:coordinates>` gives {1.0, 2.0}. A line without a closing
		// tag returns null.
		int myIndexAt1 = str.indexOf("<", myIndexAt0);
		if (myIndexAt1 < 0) {
			return null;
		} else {
		}
		ArrayList arrayList = StringUtil.parseSpace(str.substring(myIndexAt0 + 1, myIndexAt1));
		if (arrayList == null) {
			Chk.wrt( "FGDDiffXmlAction::getCoordinate null arrayList" );
			return null;
		} else {
		}
		int size = arrayList.size();
		if (size == 0) {
			Chk.wrt( "FGDDiffXmlAction::getCoordinate zero size" );
			return null;
		} else {
		}
		double[] array = new double[size];
		for (int ii = 0; ii < size; ii++) {
			String string1 = (String) arrayList.get(ii);
			// A single unparsable token makes the whole line unusable as coordinates, so the lines
			// are treated as different rather than partly compared.
			if (string1 == null || string1.length() == 0) {
				Chk.wrt( "FGDDiffXmlAction::getCoordinate null string2 ii=" + ii );
				return null;
			} else if (!StringUtil.isNumber(string1)) {
				Chk.wrt( "FGDDiffXmlAction::getCoordinate not number ii=" + ii );
				return null;
			} else {
				array[ii] = StringUtil.parseDouble(string1);
			}
		}
		return array;
	}

}
