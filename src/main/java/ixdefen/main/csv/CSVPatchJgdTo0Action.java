/*
 * Converts point text files into whitespace-separated text lines of Y, X, coordinate system
 * number, Z and a 1-based sequence number, and records each input's extent for the check list.
 * processDialog shows and reuses one dialog, then process00, process01 and process02 run in turn;
 * process02 opens an optional combined output, and process03 picks folder mode or single-file
 * mode. For each input, process04 reads points and widens the caller's bounds, process05 opens an
 * optional per-file output, and process06 writes every formatted line to whichever of the two
 * streams exist. The dialog instance, the progress fields and the consecutiveConfirm counter are
 * shared across these calls.
 */
package ixdefen.main.csv;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class CSVPatchJgdTo0Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	//メインメニューの文字列

	private static final String MENU_NAME = "CSVからPatchJGDの入力ファイル作成";

	//小数点以下の基本桁数

	private static final int DECIMAL_PLACE_5 = 5;

	//ダイアログのインスタンス

	private CSVPatchJgdTo0Dialog csvPatchJgdTo0Dialog;

	/**
	 * コンストラクタ。
	 */

	public CSVPatchJgdTo0Action(boolean isAvailable, AppMediator appMediator)
	{
		super(MENU_NAME, isAvailable, appMediator);
	}

	@Override
	public boolean processDialog()
	{
		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only on first use; later runs call initialize
		// again on the same instance.
		if (csvPatchJgdTo0Dialog == null)
		{
			csvPatchJgdTo0Dialog = new CSVPatchJgdTo0Dialog(MENU_NAME, appMediator);
			csvPatchJgdTo0Dialog.initialize();
			csvPatchJgdTo0Dialog.pack();
			csvPatchJgdTo0Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			csvPatchJgdTo0Dialog.initialize();
		}

		csvPatchJgdTo0Dialog.setVisible(true);

		// Returns false when the dialog was closed without OK.
		if (csvPatchJgdTo0Dialog.isOK() == false) return false;

		return true;
	}

	/**
	 * メインメニューから選択されたときに起動される。
	 * @param checkInfo0
	 * @param checkInfo1
	 */

	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d initCurrentBounds)
	{
		process01(checkInfo0, checkInfo1, initCurrentBounds);

		return true;
	}


	/**
	 * @param checkInfo0
	 * @param checkInfo1
	 */

	public void process01(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d initCurrentBounds)
	{
		process02(checkInfo0, checkInfo1, initCurrentBounds);
	}

	/**
	 * @param checkInfo0
	 * @param checkInfo1
	 */

	public void process02(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d initCurrentBounds)
	{
		// Restarts entry numbering for this run; process04 increments consecutiveConfirm before
		// each addInfo, so entries in checkInfo1 are numbered 1, 2, 3 in processing order.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;

		//ファイルを保存

		File fileSave = null;
		// An empty combined-output path means no combined file, and process03 then receives a null
		// stream.
		String path0 = csvPatchJgdTo0Dialog.getSaveTxt1();

		if (path0 != null && path0.length() > 0)
		{
			// The suffix is appended rather than replaced, so "out" becomes "out.txt" and
			// "pts.csv" becomes "pts.csv.txt".
			if (StringUtil.isSameExtension(path0, "txt") == false) //保存
			{
				path0 += ".txt";
			}
			fileSave = new File(path0);
		}

		if (fileSave != null)
		{
			try
			{
				FileOutputStream out = new FileOutputStream(fileSave);
				BufferedOutputStream bOut = new BufferedOutputStream(out);
				PrintStream pout = new PrintStream(bOut);

				pout.println("# 測量X(m) 測量Y(m) 座標系番号 標高(m) 連番");
				// The header goes out before any point lines, and then the lines of every input
				// are appended. Sequence numbers restart at 1 for each input file, because
				// process06 numbers from its own array index.
				int countPoint = process03(pout, checkInfo0, checkInfo1, initCurrentBounds);

				// Closing flushes the buffered stream before the save report; the reported count
				// is the total from all inputs.
				pout.close();
				landReport.reportSave(fileSave, "点数=" + Fmt.insertComma(countPoint));
			}
			catch (FileNotFoundException e)
			{
				landReport.report(Reportable.WARNING, fileSave.getAbsolutePath() + "を保存のため開くことができません");
			}
			catch (IOException e)
			{
				landReport.report(Reportable.WARNING, fileSave.getAbsolutePath() + "保存でエラーが発生しました");
			}
		}
		else
		{
			process03(null, checkInfo0, checkInfo1, initCurrentBounds);
		}
	}

	/**
	 * @param pout
	 * @param checkInfo0
	 * @param checkInfo1
	 * @param initCurrentBounds
	 */

	public int process03(PrintStream pout, CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d initCurrentBounds)
	{
		int countPoint = 0;

		// A false value selects folder mode.
		if (csvPatchJgdTo0Dialog.isFileOrFolderFile() == false)
		{
			//フォルダをクリック

			String filePathIn = csvPatchJgdTo0Dialog.getOpenAny();
			if (filePathIn == null || filePathIn.length() == 0)
			{
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return countPoint;
			}

			File fileDir = new File(filePathIn);

			if (fileDir.exists() == false)
			{
				appMediator.showWarningDialog("フォルダ[" + fileDir + "]がありません");
				return countPoint;
			}
			if (fileDir.isDirectory() == false)
			{
				appMediator.showWarningDialog("フォルダ[" + fileDir + "]はフォルダではありません");
				return countPoint;
			}

			// listFiles gives null on an I/O error, and that case is handled like an empty folder.
			File [] a_file = fileDir.listFiles();
			if (a_file == null || a_file.length == 0)
			{
				appMediator.showWarningDialog("フォルダ[" + fileDir + "]に.lasファイルがありません");
				return countPoint;
			}

			//報告する

			landReport.report(Reportable.REPORT, "入力フォルダ " + fileDir.getAbsolutePath());

			//拡張子のファイルを抜き出す

			String extension = "csv";

			// Later checks override earlier ones, and "csv" stays when none is selected.
			if (csvPatchJgdTo0Dialog.isExtensionCsv()) extension = "csv";
			if (csvPatchJgdTo0Dialog.isExtensionTxt()) extension = "txt";
			if (csvPatchJgdTo0Dialog.isExtensionDat()) extension = "dat";

			List<File> listFile = new ArrayList<File>(a_file.length);
			for (int ii = 0; ii < a_file.length; ii++)
			{
				// Only direct children of the folder are scanned; subfolders are not searched.
				if (StringUtil.isSameExtension(a_file[ii].getName(), extension)) listFile.add(a_file[ii]);
			}

			if (listFile.isEmpty())
			{
				appMediator.showWarningDialog("フォルダ[" + fileDir.getName() + "]には拡張子" + extension + "のファイルがありません");
				return countPoint;
			}

			Object [] a_fileObj = listFile.toArray();
			File [] fileCsv = new File [a_fileObj.length];
			System.arraycopy(a_fileObj, 0, fileCsv, 0, a_fileObj.length);

			//ファイルを保存

			File fileSave = null;
			// In folder mode this path names an existing output folder; if it is empty, no
			// per-file outputs are written and only the combined stream, if any, receives lines.
			String path0 = csvPatchJgdTo0Dialog.getSaveTxt0();

			if (path0 != null && path0.length() > 0)
			{
				fileSave = new File(path0);

				if (fileSave.exists() == false)
				{
					appMediator.showWarningDialog("フォルダ[" + path0 + "]がありません");
					return countPoint;
				}
				if (fileSave.isDirectory() == false)
				{
					appMediator.showWarningDialog("フォルダ[" + path0 + "]はフォルダではありません");
					return countPoint;
				}

				landReport.report(Reportable.REPORT, ".txtファイル出力フォルダ " + fileSave.getAbsolutePath());
			}

			// The progress fields give the total file count and the zero-based index of the file
			// being processed.
			measureCountAll = fileCsv.length;

			for (int ii = 0; ii < fileCsv.length; ii++)
			{
				measureCountCurrent = ii;
				measureString0 = (ii + 1) + " / " + fileCsv.length + " " + fileCsv[ii].getName();

				String prompt0 = (ii + 1) + " / " + fileCsv.length + " " + fileCsv[ii].getName() + " ";

				// Each per-file output is the input name body with ".txt", placed in the output
				// folder.
				String name = StringUtil.getBodyName(fileCsv[ii].getName());
				File fileTxt = null;
				if (fileSave != null)
				{
					fileTxt = new File(fileSave, name + ".txt");
				}

				countPoint += process04(prompt0, fileCsv[ii], fileTxt, pout, checkInfo0, 
						checkInfo1, initCurrentBounds);

				System.gc();

				// Cancellation is checked after each file; the remaining files are skipped and the
				// count so far is returned.
				if (measureCanceled) return countPoint;

				//最終行を見せる

				appMediator.showReportLastRow();
			}
		}
		else
		{
			//ファイルをクリック

			//入力ファイルを取得

			String filePathIn = csvPatchJgdTo0Dialog.getOpenAny();
			if (filePathIn == null || filePathIn.length() == 0)
			{
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return countPoint;
			}

			File fileA = new File(filePathIn);

			if (fileA.exists() == false)
			{
				appMediator.showWarningDialog(fileA.getAbsolutePath() + "がありません");
				return countPoint;
			}

			//出力ファイルを取得

			File fileSave = null;
			// In single-file mode the same getter supplies an output file path, which is required
			// here.
			String path0 = csvPatchJgdTo0Dialog.getSaveTxt0();

			if (path0 == null || path0.length() == 0)
			{
				appMediator.showWarningDialog("出力ファイルが指定されていません");
				return countPoint;
			}

			if (StringUtil.isSameExtension(path0, "txt") == false) //保存
			{
				path0 += ".txt";
			}

			fileSave = new File(path0);

			countPoint = process04(fileA.getName() + " ", fileA, fileSave, pout, checkInfo0, checkInfo1, initCurrentBounds);
		}

		return countPoint;
	}

	/**
	 * @param prompt0
	 * @param fileA
	 * @param fileSave
	 * @param pout
	 * @param checkInfo0
	 * @param checkInfo1
	 * @param initCurrentBounds
	 */

	private int process04(String prompt0, File fileA, File fileSave, PrintStream pout, 
		CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d initCurrentBounds)
	{
		landReport.report(Reportable.REPORT, fileA.getAbsolutePath() + "...");

		Point3s [] curvePoint0 = null;

		// The X, Y and Z column indices and the number of header rows come from the dialog.
		curvePoint0 = TXTReadPointUtil.readPointFile0(fileA, 
				csvPatchJgdTo0Dialog.getColumnIndexX(), 
				csvPatchJgdTo0Dialog.getColumnIndexY(), 
				csvPatchJgdTo0Dialog.getColumnIndexZ(), 
				true, 0.0, csvPatchJgdTo0Dialog.getHeaderRow(), this, landReport);

		// A null result means nothing is written, no check entry is added and no points are
		// counted.
		if (curvePoint0 == null) return 0;

		// The caller's bounds grow with this file's points even when a cancellation is seen on the
		// next line.
		initCurrentBounds.expand(curvePoint0);

		if (measureCanceled) return 0;

		//================
		//処置を実行する
		//================

		int countPoint = process05(curvePoint0, fileSave, pout);

		//矩形の範囲を確認する

		Rect3d rangeOfSampling0 = new Rect3d();				rangeOfSampling0.expand(curvePoint0);
		// The box outline and marker point come from this file's own extent, not from the
		// accumulated bounds.
		Polyline3d border = rangeOfSampling0.createPolyline3dBox1();
		Point3d markerPosition = rangeOfSampling0.createPoint3d();

		//チェックエリアの四角点を表示追加する

		consecutiveConfirm++;
		StringBuffer sb = new StringBuffer();
		// The label is the file name followed by the comma-grouped count, for example
		// "a.csv点数=12,345".
		sb.append(fileA.getName());							sb.append("点数=");
		sb.append(Fmt.insertComma(curvePoint0.length));
		checkInfo1.addInfo(consecutiveConfirm, sb.toString(), border, markerPosition, border);

		return countPoint;
	}

	/**
	 * @param a_p
	 * @param fileSave
	 * @param pout
	 */

	private int process05(Point3s [] a_p, File fileSave, PrintStream pout)
	{
		//ファイルを保存

		int countPoint = 0;

		// A null fileSave means only the combined stream, if present, gets lines.
		if (fileSave != null)
		{
			try
			{
				FileOutputStream out = new FileOutputStream(fileSave);
				BufferedOutputStream bOut = new BufferedOutputStream(out);
				PrintStream pout2 = new PrintStream(bOut);

				pout2.println("# 測量X(m) 測量Y(m) 座標系番号 標高(m) 連番");
				countPoint = process06(a_p, pout2, pout);

				pout2.close();
				// The report uses the array length, which equals the count returned by process06.
				landReport.reportSave(fileSave, "点数=" + Fmt.insertComma(a_p.length));
			}
			catch (FileNotFoundException e)
			{
				landReport.report(Reportable.WARNING, fileSave.getAbsolutePath() + "を保存のため開くことができません");
			}
			catch (IOException e)
			{
				landReport.report(Reportable.WARNING, fileSave.getAbsolutePath() + "保存でエラーが発生しました");
			}
		}
		else
		{
			countPoint = process06(a_p, null, pout);
		}

		return countPoint;
	}

	/**
	 * @param a_p
	 * @param pout2
	 * @param pout
	 * @return
	 */

	private int process06(Point3s [] a_p, PrintStream pout2, PrintStream pout)
	{
		// The coordinate system number is read once and written on every line of this file.
		int ordinateSystem = csvPatchJgdTo0Dialog.getCoordSystemNumber();

		for (int ii = 0; ii < a_p.length; ii++)
		{
			//システムを使ってフォーマットする

			String line = Fmt.fmt(a_p[ii].y, DECIMAL_PLACE_5) + " " + 
				Fmt.fmt(a_p[ii].x, DECIMAL_PLACE_5) + " " + 
				ordinateSystem + " " + 
				Fmt.fmt(a_p[ii].z, DECIMAL_PLACE_5) + " " + (ii + 1);

			if (pout2 != null) pout2.println(line);
			if (pout != null) pout.println(line);
		}

		// The array length is returned whether either stream was null or not.
		return a_p.length;
	}
}
