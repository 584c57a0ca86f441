/*
 * Converts the coordinates in delimited text point files using a PatchJGD-style correction grid
 * read from a .out file, and writes each converted file under the same name into an output folder.
 * processDialog collects the settings, and process00 then runs process01 through process07 in a
 * fixed chain: reset the change statistics, load and check the .out grid, pick the input files,
 * read each file's points, open the output, and rewrite each row. The dialog field and the six
 * move_* min/max fields are shared across these steps. The dialog must have been shown and
 * confirmed before process00 runs, because every later step reads its settings from that dialog.
 */
package ixdefen.main.csv;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.out.OUTFileData;
import ixdefen.file.out.OUTFileDataUtil;
import ixdefen.file.out.OUTFileUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 * 「CSVからCSV(PatchJGD)」
 * .outを使用してCSVを変換する
 */
public class CSVPatchJgdTransform0Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "CSVからCSV(PatchJGD)";
	private CSVPatchJgdTransform0Dialog csvPatchJgdTransform0Dialog;
	/**
	 * Elevation sentinel: a Z value at or below this is left unconverted in the Z correction
	 * branch of process07.
	 */
	private static final double ELEVATION_MINUS_9999 = -9999d;
	/**
	 * Number of decimal places used both for the rewritten coordinate fields and for the reported
	 * change statistics.
	 */
	private static final int DECIMAL_PLACE_4 = 4;

	/**
	 * Running extremes of the coordinate change (new minus old), gathered over every point of
	 * every file in one run. They start at the opposite infinities so that the first point sets
	 * both bounds. If no point is converted, the infinities themselves are reported.
	 */
	private double move_max_x = Double.NEGATIVE_INFINITY;
	private double move_min_x = Double.POSITIVE_INFINITY;
	private double move_max_y = Double.NEGATIVE_INFINITY;
	private double move_min_y = Double.POSITIVE_INFINITY;
	private double move_max_z = Double.NEGATIVE_INFINITY;
	private double move_min_z = Double.POSITIVE_INFINITY;

	/**
	 * コンストラクタ
	 * @param hasLicense_	ライセンスの有無
	 * @param appMediator_	アプリケーション情報
	 */
	public	CSVPatchJgdTransform0Action(boolean hasLicense_, AppMediator appMediator_)
	{
		super(MENU_NAME, hasLicense_, appMediator_);
	}

	/**
	 * ダイアログの入力処理
	 * @return		true: OK
	 * 				false: CANCEL
	 */
	@Override
	public boolean processDialog()
	{
		// Without a license the user must accept a reduced conversion; declining cancels before
		// the dialog opens.
		if (!hasLicense)
		{//ライセンスがない
			boolean ret = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します");
			if (!ret)
			{
				return false;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is created once and reused. Only the first showing packs and centres it;
		// later showings just call initialize again.
		if (csvPatchJgdTransform0Dialog == null)
		{
			csvPatchJgdTransform0Dialog = new CSVPatchJgdTransform0Dialog(MENU_NAME, appMediator);
			csvPatchJgdTransform0Dialog.initialize();
			csvPatchJgdTransform0Dialog.pack();
			csvPatchJgdTransform0Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			csvPatchJgdTransform0Dialog.initialize();
		}
		csvPatchJgdTransform0Dialog.setVisible(true);
		if (!csvPatchJgdTransform0Dialog.isOK())
		{
			return false;
		}
		return true;
	}

	/**
	 * 処理
	 * @param opeInfo			操作情報の表示先
	 * @param judgeInfo			確認情報
	 * @param rect				範囲
	 * @return					true: 処理を完了した
	 * 							false: 処理を中断した
	 */
	@Override
	public boolean process00
	(
		CheckInfo opeInfo,
		CheckInfo judgeInfo,
		Rect3d rect			//in/OUT? dat存在範囲
	)
	{
		// Always reports completion: process01 returns nothing, and any error inside it only
		// reaches the report log.
		process01(opeInfo, judgeInfo, rect);
		return true;
	}

	public void process01
	(
		CheckInfo opeInfo,
		CheckInfo judgeInfo,
		Rect3d rect			//in/OUT? dat存在範囲
	)
	{
		if (!hasLicense)
		{//ライセンスがない
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		// The statistics must be reset before each run; otherwise extremes from an earlier run
		// would carry into this report.
		move_max_x = Double.NEGATIVE_INFINITY;
		move_min_x = Double.POSITIVE_INFINITY;
		move_max_y = Double.NEGATIVE_INFINITY;
		move_min_y = Double.POSITIVE_INFINITY;
		move_max_z = Double.NEGATIVE_INFINITY;
		move_min_z = Double.POSITIVE_INFINITY;

		process02(opeInfo, judgeInfo, rect);
	}

	public void process02
	(
		CheckInfo opeInfo,
		CheckInfo judgeInfo,
		Rect3d rect			//in/OUT? dat存在範囲
	)
	{
		//補正区分
		boolean isCorrectionCategoryXy = csvPatchJgdTransform0Dialog.isCorrectionCategoryXy();
		boolean isCorrectionCategoryZz = csvPatchJgdTransform0Dialog.isCorrectionCategoryZz();
		landReport.report(Reportable.REPORT, "補正区分: 水平成分のみ = " + isCorrectionCategoryXy);
		landReport.report(Reportable.REPORT, "補正区分: 標高成分のみ = " + isCorrectionCategoryZz);

		// All conversion happens in process03; the extremes are reported afterwards for whichever
		// correction category was selected.
		process03(opeInfo, judgeInfo, rect);

		if (isCorrectionCategoryXy)
		{
			landReport.report(Reportable.REPORT, "東西の変化の最大値(m) = " + Fmt.fmt(move_max_x, DECIMAL_PLACE_4));
			landReport.report(Reportable.REPORT, "東西の変化の最小値(m) = " + Fmt.fmt(move_min_x, DECIMAL_PLACE_4));
			landReport.report(Reportable.REPORT, "南北の変化の最大値(m) = " + Fmt.fmt(move_max_y, DECIMAL_PLACE_4));
			landReport.report(Reportable.REPORT, "南北の変化の最小値(m) = " + Fmt.fmt(move_min_y, DECIMAL_PLACE_4));
		}
		if (isCorrectionCategoryZz)
		{
			landReport.report(Reportable.REPORT, "標高値の変化の最大値(m) = " + Fmt.fmt(move_max_z, DECIMAL_PLACE_4));
			landReport.report(Reportable.REPORT, "標高値の変化の最小値(m) = " + Fmt.fmt(move_min_z, DECIMAL_PLACE_4));
		}
	}

	/**
	 * 参照する.outを読み込む
	 * @param opeInfo			操作情報の表示先
	 * @param judgeInfo			確認情報
	 * @param rect				範囲
	 */
	public void process03
	(
		CheckInfo opeInfo,
		CheckInfo judgeInfo,
		Rect3d rect			//in/OUT? dat存在範囲
	)
	{
		//.outを読み込む
		String openOut = csvPatchJgdTransform0Dialog.getOpenOut();
		// Each failed check returns early after a warning, so no file is converted and the
		// statistics stay at their infinities.
		if ((openOut == null) || (openOut.length() == 0))
		{//指定されていなければ、エラー
			landReport.report(Reportable.WARNING, "参照する.outが指定されていません");
			return;
		}

		File outFile = new File(openOut);
		if (!outFile.exists())
		{
			landReport.report(Reportable.WARNING, outFile.getAbsolutePath() + " 参照する.outがありません");
			return;
		}
		if (!outFile.isFile())
		{
			landReport.report(Reportable.WARNING, outFile.getAbsolutePath() + " はファイルではありません");
			return;
		}

		OUTFileData outFileData = OUTFileDataUtil.readOutFile(outFile, landReport);
		if (outFileData == null)
		{
			ErrorLog.println("CSVPatchJgdTransform0Action::process04 null outFileData");
			return;
		}
		boolean isCorrectionCategoryXy = csvPatchJgdTransform0Dialog.isCorrectionCategoryXy();
		boolean isCorrectionCategoryZz = csvPatchJgdTransform0Dialog.isCorrectionCategoryZz();
		int correctionCategory = outFileData.getCorrectionCategory();
		// The .out file's category must match the dialog: 0 for horizontal, 1 for elevation.
		// Because of the else-if, the elevation check runs only when the horizontal option is off.
		if (isCorrectionCategoryXy && (correctionCategory != 0))
		{
			landReport.report(Reportable.WARNING, outFile.getAbsolutePath() + " 補正区分は水平成分ではありません");
			return;
		}
		else if (isCorrectionCategoryZz && (correctionCategory != 1))
		{
			landReport.report(Reportable.WARNING, outFile.getAbsolutePath() + " 補正区分は標高成分ではありません");
			return;
		}
		// The grid is built at the dialog's grid spacing. A null result is treated as a spacing
		// mismatch with the .out points.
		RectGridXY rectGridXy = OUTFileDataUtil.createRectGridXy(outFileData, csvPatchJgdTransform0Dialog.getGridSize(), landReport);
		if (rectGridXy == null)
		{
			landReport.report(Reportable.WARNING, "ダイアログで指定されたグリッドの間隔と、.outファイルの点の間隔が異なるかもしれません");
			ErrorLog.println("CSVPatchJgdTransform0Action::process04 null rectGridXy");
			return;
		}
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();

		// The point count returned by process04, including its -1 error value, is ignored here.
		process04(rectGridXy, opeInfo, judgeInfo, rect);
		return;
	}

	/**
	 * 変換をする
	 * @param rectGridXy		.out
	 * @param opeInfo			操作情報の表示先
	 * @param judgeInfo			確認情報
	 * @param rect				範囲
	 * @return					>=0: 処理した点数
	 * 							-1: エラー
	 */
	public int process04
	(
		RectGridXY rectGridXy,
		CheckInfo opeInfo,
		CheckInfo judgeInfo,
		Rect3d rect			//in/OUT? dat存在範囲
	)
	{
		// Each early return below reports zero points rather than an error.
		int changePointCount = 0;

		//入力フォルダ
		String openAny = csvPatchJgdTransform0Dialog.getOpenAny();
		if ((openAny == null) || (openAny.length() == 0))
		{//指定されていなければ、エラー
			landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
			return changePointCount;
		}

		//ダイアログ指定フォルダにあるファイルを処理対象として取得
		File inputDir = new File(openAny);
		if (!inputDir.exists())
		{
			landReport.report(Reportable.WARNING, inputDir.getAbsolutePath() + " がありません");
			return changePointCount;
		}
		if (!inputDir.isDirectory())
		{
			landReport.report(Reportable.WARNING, inputDir.getAbsolutePath() + " フォルダではありません");
			return changePointCount;
		}

		// Only the folder's direct entries are taken; subfolders are not searched.
		File[] files = inputDir.listFiles();
		if ((files == null) || (files.length == 0))
		{//ディレクトリの中にファイルがない
			landReport.report(Reportable.WARNING, inputDir.getAbsolutePath() + " 該当するファイルがありません");
			return changePointCount;
		}
		landReport.report(Reportable.REPORT, "入力フォルダ " + inputDir.getAbsolutePath());

		//拡張子フィルタ
		String extensionColonOXString = "csv";
		// The checks run in order csv, txt, dat, so the last selected option wins. If none is
		// selected, the default is csv.
		if (csvPatchJgdTransform0Dialog.isExtensionCsv())
		{
			extensionColonOXString = "csv";
		}
		if (csvPatchJgdTransform0Dialog.isExtensionTxt())
		{
			extensionColonOXString = "txt";
		}
		if (csvPatchJgdTransform0Dialog.isExtensionDat())
		{
			extensionColonOXString = "dat";
		}
		// Only files whose extension matches the chosen one are kept, for example a.csv for "csv".
		// Other entries are skipped silently.
		ArrayList<File> filesList = new ArrayList<File>(files.length);
		for (int ii = 0; ii < files.length; ii++)
		{
			if (StringUtil.isSameExtension(files[ii].getName(), extensionColonOXString))
			{//拡張子が一致
				filesList.add(files[ii]);
			}
		}

		if (filesList.isEmpty())
		{
			landReport.report(Reportable.WARNING, inputDir.getAbsolutePath() + " 拡張子" + extensionColonOXString + "のファイルがありません");
			return changePointCount;
		}

		//配列に乗せる
		Object[] objArray = filesList.toArray();
		File[] inFiles = new File[objArray.length];
		System.arraycopy(objArray, 0, inFiles, 0, objArray.length);

		//出力先フォルダ
		File txtTargetDir = null;
		// The output folder must already exist. Each input file is written there under its own
		// name, so choosing the input folder as output would overwrite the inputs.
		String saveAny = csvPatchJgdTransform0Dialog.getSaveAny();
		if ((saveAny != null) && (saveAny.length() > 0))
		{
			txtTargetDir = new File(saveAny);
			if (!txtTargetDir.exists())
			{
				landReport.report(Reportable.WARNING, saveAny + " がありません");
				return changePointCount;
			}
			if (!txtTargetDir.isDirectory())
			{
				landReport.report(Reportable.WARNING, saveAny + " はフォルダではありません");
				return changePointCount;
			}
			landReport.report(Reportable.REPORT, ".txtファイル出力フォルダ " + txtTargetDir.getAbsolutePath());
		}
		else
		{//指定されていなければ、エラー
			landReport.report(Reportable.WARNING, "出力先フォルダが指定されていません");
			return changePointCount;
		}

		//各ファイルの処理
		measureCountAll = inFiles.length;

		// A negative result from any file aborts the remaining files with -1. A cancel stops after
		// the current file but still returns the count so far.
		for (int ii = 0; ii < inFiles.length; ii++)
		{
			measureCountCurrent = ii;
			measureString0 = (ii + 1) + " / " + inFiles.length + " " + inFiles[ii].getName();
			String strProgress = (ii + 1) + " / " + inFiles.length + " " + inFiles[ii].getName() + " ";
			File outFile = null;
			if (txtTargetDir != null)
			{
				// The output file has the same base name as the input, inside the output folder.
				outFile = new File(txtTargetDir, inFiles[ii].getName());
			}
			int readCountTmp = process05(strProgress, inFiles[ii], rectGridXy, outFile, opeInfo, judgeInfo, rect);
			if (readCountTmp < 0)
			{//エラー
				return -1;
			}
			changePointCount += readCountTmp;

			//ファイルごとにガベージコレクションを促す
			System.gc();

			//途中キャンセルのチェック
			if (measureCanceled)
			{
				break;
			}
			appMediator.showReportLastRow();
		}
		return changePointCount;
	}

	/**
	 * 入力ファイルを処理する
	 * @param strProgress		ログに表示する進行状況文字列
	 * @param tFile				入力ファイル
	 * @param rectGridXy		.out
	 * @param txtFileOut		出力先ファイル
	 * @param opeInfo			操作情報の表示先
	 * @param judgeInfo			確認情報
	 * @param rect				範囲
	 * @return					>=0: 計測した点の数
	 * 							 <0: エラー
	 */
	private int process05
	(
		String strProgress,
		File tFile,
		RectGridXY rectGridXy,
		File txtFileOut,
		CheckInfo opeInfo,
		CheckInfo judgeInfo,
		Rect3d rect
	)
	{
		landReport.report(Reportable.REPORT, tFile.getAbsolutePath() + "...");

		//X
		int columnIndexX = (csvPatchJgdTransform0Dialog.getColumnIndexX());
		//Y
		int columnIndexY = (csvPatchJgdTransform0Dialog.getColumnIndexY());
		//Z
		int columnIndexZ = (csvPatchJgdTransform0Dialog.getColumnIndexZ());
		//読み飛ばす行数
		int skipLineNumber = (csvPatchJgdTransform0Dialog.getHeaderRow());

		// Rows are parsed using the dialog's column indices, after skipping skipLineNumber header
		// lines. Each Point3s keeps its source line, which process07 later splits again.
		Point3s[] txtPoints = TXTReadPointUtil.readPointFile0(
				tFile, columnIndexX, columnIndexY, columnIndexZ, true, 0d, skipLineNumber, this, landReport);
		// An unreadable file yields 0, so the loop in process04 moves on to the next file instead
		// of stopping.
		if (txtPoints == null)
		{//ファイルエラーで読み込めない
			return 0;
		}

		// The caller's range grows by every point read, before any license reduction or
		// conversion, so it reflects the input coordinates.
		rect.expand(txtPoints);

		if (measureCanceled)
		{//キャンセル
			return 0;
		}

		String[] headerString = null;
		// The skipped header lines are read back so that process06 can copy them unchanged to the
		// top of the output.
		if (0 < skipLineNumber)
		{//ヘッダーあり
			headerString = TXTFileUtil.readTxtFileHeader(tFile, skipLineNumber, landReport);
		}

		//区切り文字を取得
		String strDelimitor = TXTFileUtil.getDelimitorXyz(tFile, landReport);
		// The delimiter is detected from the file itself and reused when the converted rows are
		// joined again.
		if (strDelimitor == null)
		{//区切り文字を取得できない
				ErrorLog.println("CSVPatchJgdTransform0Action::process05 cannot get delimitor");
				return 0;
		}

		int readCountTmp = process06(tFile, txtPoints, headerString, strDelimitor, rectGridXy, txtFileOut, opeInfo);
		if (readCountTmp < 0)
		{
			return -1;
		}

		//===読み込んだ範囲と点の数を保存
		Rect3d fileRect = new Rect3d();

		// Each file's own bounding box becomes a confirmation entry, numbered by the shared
		// consecutiveConfirm counter, with its box outline and centre.
		fileRect.expand(txtPoints);

		Polyline3d polyRect = fileRect.createPolyline3dBox1();
		Point3d fileCenter = fileRect.createPoint3d();

		consecutiveConfirm ++;
		judgeInfo.addInfo(consecutiveConfirm,
			tFile.getName() + "点数=" + Fmt.insertComma(txtPoints.length),
			polyRect, fileCenter, polyRect);

		return readCountTmp;
	}

	/**
	 * 点群を処理する
	 * 　書き出し先ファイルを作成
	 * @param tFile		入力ファイル(参考用)
	 * @param txtPoints	点群
	 * @param headerString			ヘッダー行
	 * @param strDelimitor			区切り文字
	 * @param rectGridXy			.out
	 * @param txtFileOut			出力先ファイル
	 * @param opeInfo			操作情報の表示先
	 * @return					>=0: 計測した点の数
	 * 							 <0: エラー
	 */
	private int process06
	(
		File tFile,
		Point3s[] txtPoints,
		String[] headerString,
		String strDelimitor,
		RectGridXY rectGridXy,
		File txtFileOut,
		CheckInfo opeInfo
	)
	{
		// Stays 0 if the output cannot be opened; that case is only logged and does not stop the
		// other files.
		int readCount = 0;

		try
		{
			FileOutputStream fileOutputStream = new FileOutputStream(txtFileOut);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			PrintStream printStream = new PrintStream(bufferedOutputStream);

			if (headerString != null)
			{//ヘッダーあり
				for (int ii = 0; ii < headerString.length; ii++)
				{
					printStream.println(headerString[ii]);
				}
			}

			// Headers are written first, then one converted row per point. The stream is closed
			// before the error check, so any rows written before a failure remain in the file.
			readCount = process07(tFile, txtPoints, strDelimitor, rectGridXy, printStream, opeInfo);

			//===書き出し
			printStream.close();
			// An error from process07 is passed up so that process04 stops the whole run.
			if (readCount < 0)
			{//エラー
				return -1;
			}
			//===ログに表示
			landReport.reportSave(txtFileOut, "点数=" + Fmt.insertComma(txtPoints.length));
		}
		catch (FileNotFoundException exception)
		{
			landReport.report(Reportable.WARNING, txtFileOut.getAbsolutePath() + "を保存のため開くことができません");
		}
		catch (IOException exception)
		{
			landReport.report(Reportable.WARNING, txtFileOut.getAbsolutePath() + "保存でエラーが発生しました");
		}
		// On an I/O exception this returns whatever count was set before it, usually 0.
		return readCount;
	}

	/**
	 * 点群を処理する
	 * @param tFile		入力ファイル(参考用)
	 * @param txtPoints	点群
	 * @param stringDeliminator		区切り文字
	 * @param rectGridXy			.out
	 * @param fWriter				出力先
	 * @param opeInfo			操作情報の表示先
	 * @return					>=0: 計測した点の数
	 * 							 <0: エラー
	 */
	private int process07
	(
		File tFile,
		Point3s[] txtPoints,
		String stringDeliminator,
		RectGridXY rectGridXy,
		PrintStream fWriter,
		CheckInfo opeInfo
	)
	{
		//ライセンスチェック
		Point3s[] licenseCheckedTxtPoints = Point3sUtil.reduceForLicense(txtPoints, hasLicense);
		// An empty or null reduced point set counts as an error (-1), not as an empty file, so it
		// aborts the run in process04.
		if ((licenseCheckedTxtPoints == null) || (licenseCheckedTxtPoints.length == 0))
		{
			return -1;
		}

		// Only the horizontal flag steers this method. When it is off, the elevation branch is
		// taken even if the elevation option is also off.
		boolean isCorrectionCategoryXy = csvPatchJgdTransform0Dialog.isCorrectionCategoryXy();
		csvPatchJgdTransform0Dialog.isCorrectionCategoryZz();

		int columnIndexX = (csvPatchJgdTransform0Dialog.getColumnIndexX());
		int columnIndexY = (csvPatchJgdTransform0Dialog.getColumnIndexY());
		int columnIndexZ = (csvPatchJgdTransform0Dialog.getColumnIndexZ());

		int readCount = 0;
		//点群
		measureCountAll = licenseCheckedTxtPoints.length;
		// measureString1 tracks point progress within the file, alongside the per-file
		// measureString0 set in process04.
		for (int ii = 0; ii < licenseCheckedTxtPoints.length; ii++)
		{
			measureCountCurrent = ii;
			measureString1 = "点数 " + Fmt.insertComma(ii + 1) + " / " + Fmt.insertComma(licenseCheckedTxtPoints.length);

			Point3d txtXyz = new Point3d(licenseCheckedTxtPoints[ii].x, licenseCheckedTxtPoints[ii].y, licenseCheckedTxtPoints[ii].z);
			//変換
			if (isCorrectionCategoryXy)
			{
				// Uses the original coordinates of the point. A null result for any single point
				// aborts the whole file with -1.
				Point2d txtXy = OUTFileUtil.transoformByPatchJGD_xy(
						licenseCheckedTxtPoints[ii].x, licenseCheckedTxtPoints[ii].y, rectGridXy, true);
				if (txtXy == null)
				{//=nullになることもある
					ErrorLog.println("TINTxtPatchJgdTransform0Action::process07 point2d is null ii=" + ii);
					landReport.report(Reportable.WARNING, tFile.getAbsolutePath() + " 変換先のXY座標が計算できません");
					return -1;
				}
				// The change is the transformed value minus the input. For example, x 100.0000
				// moved to 100.0123 gives cX = 0.0123, which replaces move_max_x if that value is
				// still below 0.0123.
				double cX = txtXy.x - txtXyz.x;
				double cY = txtXy.y - txtXyz.y;
				if (cX > move_max_x)
				{
					move_max_x = cX;
				}
				if (cX < move_min_x)
				{
					move_min_x = cX;
				}
				if (cY > move_max_y)
				{
					move_max_y = cY;
				}
				if (cY < move_min_y)
				{
					move_min_y = cY;
				}
				// Only X and Y are replaced; Z passes through unchanged in this branch.
				txtXyz.x = txtXy.x;
				txtXyz.y = txtXy.y;
			}
			else if (txtXyz.z > ELEVATION_MINUS_9999)
			{//標高値→標高値
				// Reached only when Z is above -9999; the horizontal position is used to look up
				// the grid and is not changed.
				Point3d txtXyz1 = OUTFileUtil.transoformByPatchJGD_z(
						licenseCheckedTxtPoints[ii].x, licenseCheckedTxtPoints[ii].y, licenseCheckedTxtPoints[ii].z, rectGridXy, true);
				if (txtXyz1 == null)
				{//=nullになることもある
					ErrorLog.println("TINTxtPatchJgdTransform0Action::process07 point3d1 is null ii=" + ii);
					landReport.report(Reportable.WARNING, tFile.getAbsolutePath() + " 変換先のZ座標が計算できません");
					return -1;
				}
				// The elevation change is tracked the same way as the horizontal one, as the new Z
				// minus the old Z.
				double cZ = txtXyz1.z - txtXyz.z;
				if (cZ > move_max_z)
				{
					move_max_z = cZ;
				}
				if (cZ < move_min_z)
				{
					move_min_z = cZ;
				}
				// Only Z is updated; X and Y stay at their input values.
				txtXyz.z = txtXyz1.z;
			}
			//else 何もしない(標高値が-9999は変換しない)

			//各点の書き出し
			//区切り文字で分解
			String[] stringAry = StringUtil.parseAnyToString(
					(String)licenseCheckedTxtPoints[ii].getSource(), stringDeliminator);
			//XY
			if (isCorrectionCategoryXy)
			{//水平成分
				// Only the X and Y fields of the original row are overwritten; every other column
				// keeps its original text. The column indices must fall inside the split row.
				stringAry[columnIndexX] = Fmt.fmt(txtXyz.x, DECIMAL_PLACE_4);
				stringAry[columnIndexY] = Fmt.fmt(txtXyz.y, DECIMAL_PLACE_4);
			}
			//Z
			else
			{//標高値→標高値
				// The Z field is rewritten to four decimals even when it was the -9999 sentinel
				// and its value was not converted.
				stringAry[columnIndexZ] = Fmt.fmt(txtXyz.z, DECIMAL_PLACE_4);
			}

			//書き出し
			for (int jj = 0; jj < stringAry.length; jj++)
			{
				// The fields are rejoined with the delimiter detected from the input, so the
				// output keeps the input's layout.
				if (jj > 0)
				{
					fWriter.print(stringDeliminator);
				}
				fWriter.print(stringAry[jj]);
			}
			fWriter.println();

			readCount ++;
		}
		// Counts the rows written after license reduction, which can be fewer than the points read
		// from the file.
		return readCount;
	}
}
