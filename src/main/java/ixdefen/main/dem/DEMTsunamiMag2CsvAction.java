/*
 * Converts every .mag, .map and .dry grid file in a chosen folder into CSV point files, one per
 * part of each file, written to a chosen output folder. actionPerformed shows the dialog and
 * checks both folders on the calling thread, then spawn runs process0 on a new thread, which wraps
 * process1 with cursor, report and error handling. process2 loops over the files, process3 reads
 * one file with readMagFile and splits it into parts, and process4 decodes one part's grid and
 * writes its CSV. The dialog is the shared source of folders, transform, coordinate number and
 * digit filters, and the worker thread reads it again.
 */
package ixdefen.main.dem;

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

import ixdefen.file.csv.CSVData;
import ixdefen.geometry.BL2UTMTokyoDatum;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.PointBLH;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TKY2JGD;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 陸域海域格子データ(*.mag *.map *.dry)をCSVに編集したデータに変換するアクションです。
 */
public class DEMTsunamiMag2CsvAction extends MeasurableAction
{
	/** このアクションのメニュー名称 */
	private static final String MENU_NAME = "陸域海域格子データ(.mag)をCSVに変換";
	/** ダイアログ */
	private DEMTsunamiMag2CsvDialog demTsunamiMag2CsvDialog = null;
	// 本アプリケーションを特定づけるクラスです。
	private AppMediator appMediator = null;

	/**
	 * コンストラクタ
	 * @param appMediator 本アプリケーションを特定づけるクラスです。
	 */
	public DEMTsunamiMag2CsvAction(AppMediator appMediator)
	{
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * ボタンが押された時に呼び出されます。
	 * @param event イベント
	 */
	public void actionPerformed(ActionEvent event)
	{
		// Runs first on every call, including calls that end at one of the validation returns
		// below.
		super.measureInitialize();
		// 親フレームです。
		LandFrame landFrame = appMediator.getLandFrame();
		// ダイアログを初めて起動時は生成します。
		if (demTsunamiMag2CsvDialog == null)
		{
			// The dialog is built, sized and centred on the frame only the first time; later calls
			// reuse the same instance and only run initialize again.
			demTsunamiMag2CsvDialog = new DEMTsunamiMag2CsvDialog(MENU_NAME, appMediator);
			demTsunamiMag2CsvDialog.initialize();
			demTsunamiMag2CsvDialog.pack();
			demTsunamiMag2CsvDialog.setLocationToCenter(landFrame);
		}
		else
			// 初期化します。
			demTsunamiMag2CsvDialog.initialize();
		// ダイアログを表示します。
		demTsunamiMag2CsvDialog.show();
		// ＯＫボタンが押されたかどうかを確認します。
		if (!demTsunamiMag2CsvDialog.isOK())
			return;
		// ダイアログで指定されたフォルダ
		String folderTarget = demTsunamiMag2CsvDialog.getFolderTarget();
		// Each failed check shows a warning and returns before popReportPanel and spawn, so no
		// report panel or worker thread is started.
		if (folderTarget == null || folderTarget.length() == 0)
		{
			appMediator.showWarningDialog("対象フォルダが指定されていません");
			return;
		}
		File folder = new File(folderTarget);
		if (!folder.exists())
		{
			appMediator.showWarningDialog("対象フォルダ[" + folderTarget + "]がありません");
			return;
		}
		if (!folder.isDirectory())
		{
			appMediator.showWarningDialog("対象フォルダ[" + folderTarget + "]はフォルダではありません");
			return;
		}
		// listFiles also returns null when the folder cannot be read, which is handled like an
		// empty folder; subfolders count as entries here and are skipped later in process2.
		File[] listFiles = folder.listFiles();
		if (listFiles == null || listFiles.length == 0)
		{
			appMediator.showWarningDialog("対象フォルダ[" + folderTarget + "]にファイルがありません");
			return;
		}
		// ダイアログで指定された出力フォルダ
		String folderOutput = demTsunamiMag2CsvDialog.getFolderOutput();
		if (folderOutput == null || folderOutput.length() == 0)
		{
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}
		File folderOutput2 = new File(folderOutput);
		if (!folderOutput2.exists())
		{
			appMediator.showWarningDialog("出力フォルダ[" + folderOutput + "]がありません");
			return;
		}
		if (!folderOutput2.isDirectory())
		{
			appMediator.showWarningDialog("出力フォルダ[" + folderOutput + "]はフォルダではありません");
			return;
		}
		// 要素処理が開始されて処理が終了するまでレポートビューを表示します。
		appMediator.popReportPanel();
		// スレッドで実行します。
		spawn();
	}

	/**
	 * スレッドで処理します。
	 */
	private void spawn()
	{
		Runnable runnable = new Runnable() {
			public void run()
			{
				process0();
			}
		};
		// The conversion runs on a new thread so actionPerformed returns at once; process0 then
		// drives the cursor, report and status bar from that thread.
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * モニター付きでダイアログのイベント処理をします。
	 */
	private void process0()
	{
		// 処理時間の測定を開始します。
		Performance performance = new Performance();
		// レポートするオブジェクトを取得します。
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));
		landReport.report(Reportable.REPORT, "陸域海域格子データ(.mag)をCSVに変換開始…");
		// 処理の開始をステータスバーに通知します。
		LandStatusBar landStatusBar = appMediator.getLandStatusBar();
		landStatusBar.message("陸域海域格子データ(.mag)をCSVに変換開始...");
		// カーソルを砂時計にします。
		LandFrame landFrame = appMediator.getLandFrame();
		// The previous cursor is kept so the finally block can put it back whether the run ends
		// normally, by cancel or by an error.
		Cursor cursorPrev = landFrame.getCursor();
		Cursor cursor = new Cursor(Cursor.WAIT_CURSOR);
		landFrame.setCursor(cursor);
		try
		{
			// 進捗モニターを設定します。
			MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
			monitorMulti.spawn(appMediator.getLandFrame());
			process1(monitorMulti);
		}
		catch (OutOfMemoryError error)
		{
			// A collection is requested before reporting so the warning and the dialog have a
			// better chance of getting memory after the error.
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			landReport.report(Reportable.WARNING, "処理中にエラーが発生しました " + exception);
			appMediator.showWarningDialog("処理中にエラーが発生しました");
			return;
		}
		finally
		{
			// This block also runs after the return in each catch block, so the cursor is
			// restored, timing is reported and measureProcessDone is set on every path.
			landFrame.setCursor(cursorPrev);
			performance.report(landReport);
			landReport.report(Reportable.REPORT, "陸域海域格子データ(.mag)をCSVに変換終了");
			landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
			landStatusBar.message("陸域海域格子データ(.mag)をCSVに変換終了");
			appMediator.showReportLastRow();
			measureProcessDone = true;
		}
	}

	/**
	 * モニター付きで要素のイベント処理をします。
	 */
	private void process1(MonitorMulti monitorMulti)
	{
		LandReport landReport = appMediator.getLandReport();
		// 確認用の点群情報です。
		CheckInfo checkInfoAll = new CheckInfo(1000);
		// Both lists go down through process2 to each part and are then handed to appMediator,
		// whose sizes decide which coordinate list panel, if any, pops up.
		CheckInfo checkInfoConf = new CheckInfo(1000);
		// 範囲を記録します。
		Rect3d rect = new Rect3d();
		// Both Z bounds are set to -999.0; this rectangle becomes the scene's map rectangle below
		// when the application has no total data box yet.
		rect.minZ = -999.0;
		rect.maxZ = -999.0;
		process2(checkInfoAll, checkInfoConf, rect);
		// A cancelled run skips the scene rectangle and the check lists but still reaches the
		// reference coordinate block at the end.
		if (measureCanceled)
			// 途中でキャンセルされました。
			landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
		else
		{
			TrunkScene trunkScene = null;
			// totalDataBoxが存在しない場合は最初のデータです。
			if (appMediator.getTotalDataBox() == null)
			{
				trunkScene = appMediator.getTrunkScene();
				if (trunkScene != null)
				{
					trunkScene.addMapRectangle(rect, false);
					// 基準座標を更新します。
					Point3d refCoord = trunkScene.getCenter();
					if (refCoord != null)
						appMediator.updateRefCoord(refCoord, 0, 0);
				}
			}
			// 点群の確認が必要なら表示します。
			appMediator.setCheckInfoChecked(checkInfoAll, MENU_NAME);
			// 点群の確認が必要なら表示します。
			appMediator.setCheckInfoConfirm(checkInfoConf);
			// 確認が必要な点群があれば一覧を表示します。
			if (checkInfoAll.size() > 0)
				appMediator.popCoordListPanelChecked();
			else if (checkInfoConf.size() > 0)
				appMediator.popCoordListPanelConfirm();
		}
		// 基準座標がない場合は設定します。
		TrunkScene trunkScene = appMediator.getTrunkScene();
		// Runs for finished and cancelled runs alike: if the scene still has no centre, the total
		// data box, when present, is added to give it one before the reference coordinate is
		// updated.
		if (trunkScene != null)
		{
			Point3d refCoord = trunkScene.getCenter();
			if (refCoord == null)
			{
				Rect3d rectAll = appMediator.getTotalDataBox();
				if (rectAll != null)
				{
					trunkScene.addMapRectangle(rectAll, false);
					refCoord = trunkScene.getCenter();
				}
			}
			// 基準座標を更新します。
			if (refCoord != null)
				appMediator.updateRefCoord(refCoord, 0, 0);
		}
	}

	/**
	 * 要素の処理をします。
	 */
	private void process2(CheckInfo checkInfoAll, CheckInfo checkInfoConf, Rect3d rectAll)
	{
		appMediator.getLandReport();
		// 対象フォルダ
		String folderTarget = demTsunamiMag2CsvDialog.getFolderTarget();
		File folderTarget2 = new File(folderTarget);
		// The folder is listed again on this thread; an empty or null result here only logs and
		// returns, with no warning dialog.
		File[] fileTargets = folderTarget2.listFiles();
		if (fileTargets == null || fileTargets.length == 0)
		{
			ErrorLog.println("DEMTsunamiMag2CsvAction::process2 null fileTarget");
			return;
		}
		// 出力フォルダ
		String folderOutput = demTsunamiMag2CsvDialog.getFolderOutput();
		File folderOutput2 = new File(folderOutput);
		// 対象フォルダのデータファイルで処理をします。
		for (int cnt = 0; cnt < fileTargets.length; cnt++)
		{
			// 途中でキャンセルされたら終了します。
			if (measureCanceled)
				break;
			// Only regular files are converted, in the order File.listFiles returns them, which is
			// not guaranteed to be sorted.
			if (!fileTargets[cnt].isFile())
				continue;
			// 拡張子を確認します。
			String ext = StringUtil.getFileExtension(fileTargets[cnt].getName());
			// The test ignores case, so AREA.MAG and area.mag both match; ext is passed on as
			// written and appears in the output names.
			if (ext.compareToIgnoreCase("mag") == 0 || ext.compareToIgnoreCase("map") == 0
					|| ext.compareToIgnoreCase("dry") == 0)
			{
				Chk.wrt("DEMTsunamiMag2CsvAction::process2 match file [" + fileTargets[cnt].getName() + "]");
				// 1ファイルで処理をします。
				process3(fileTargets[cnt], ext, folderOutput2, checkInfoAll, checkInfoConf);
			}
		}
	}

	/**
	 * 1ファイルで処理をします。
	 * @param fileTarget 対象ファイル
	 * @param ext 拡張子
	 * @param folderOutput2 出力フォルダ
	 * @param checkInfoAll 点群の確認が必要なら表示します。
	 * @param checkInfoConf 点群の確認が必要なら表示します。
	 */
	private void process3(File fileTarget, String ext, File folderOutput2, CheckInfo checkInfoAll, CheckInfo checkInfoConf)
	{
		appMediator.getLandReport();
		// 進捗表示の文字列
		measureString0 = "リード " + fileTarget.getName();
		// 陸域海域格子データを読みとります。
		CSVData csvData = readMagFile(fileTarget);
		// A file with no lines, or one that fails to open or read, yields null and produces no
		// output; readMagFile reports the failure.
		if (csvData == null)
			return;
		int rowCount = csvData.getRowCount();
		Chk.wrt("DEMTsunamiMag2CsvAction::process3 rowCount=" + rowCount + " " + fileTarget.getAbsolutePath());
		// 読みとったデータを処理します。
		int rowInput0 = 0;
		// 最大100パートまで分割して出力します。
		for (int cnt = 0; cnt < 100; cnt++)
		{
			// Each part gets its own file built from the input's body name, the extension and the
			// part number cnt+1 through Fmt.fmtZero with two places, so part 1 of a .mag file ends
			// in _mag_01.csv.
			String fileNameOutput = StringUtil.getBodyName(fileTarget.getName()) + "_" + ext + "_"
					+ Fmt.fmtZero(cnt + 1, 2) + ".csv";
			File fileOutput = new File(folderOutput2, fileNameOutput);
			measureString0 = "保存 " + fileOutput.getAbsolutePath();
			// process4 returns how many table rows its part used, which sets the start of the next
			// part; a part always uses at least its two header rows, so the loop advances every
			// pass and stops once all rows are used or after 100 parts.
			rowInput0 += process4(csvData, cnt + 1, rowInput0, fileOutput, checkInfoAll, checkInfoConf);
			// 全部終わっていたら終了します。
			if (rowInput0 >= rowCount)
				break;
		}
	}

	/**
	 * 1パートの処理をします。
	 * @param csvData CSVデータ
	 * @param count パート番号
	 * @param rowInput 読み始める行
	 * @param fileOutput 出力ファイル
	 * @param checkInfoAll 点群の確認が必要なら表示します。
	 * @param checkInfoConf 点群の確認が必要なら表示します。
	 * @return 使用した行数です。
	 */
	private int process4(CSVData csvData, int count, int rowInput, File fileOutput, CheckInfo checkInfoAll, CheckInfo checkInfoConf)
	{
		LandReport landReport = appMediator.getLandReport();
		Chk.wrt("DEMTsunamiMag2CsvAction::process4 rowInit=" + rowInput);
		// 座標変換の種類
		boolean trnNone = demTsunamiMag2CsvDialog.isTransformNone();
		// When neither trnNone nor trnBL is set, points go through the plane rectangular branch
		// using coordinateNum.
		boolean trnBL = demTsunamiMag2CsvDialog.isTransformBl();
		demTsunamiMag2CsvDialog.isTransformXy();
		// 座標系
		int coordinateNum = demTsunamiMag2CsvDialog.getCoordNumber();
		// 値の除外
		boolean framType01_0_0 = demTsunamiMag2CsvDialog.isType01_0_0();
		// For each digit, the first true flag in the order 0_0, 0_8, 0_9, 1_8 picks the filter;
		// with none set, every value passes.
		boolean framType01_0_8 = demTsunamiMag2CsvDialog.isType01_0_8();
		boolean framType01_0_9 = demTsunamiMag2CsvDialog.isType01_0_9();
		boolean framType01_1_8 = demTsunamiMag2CsvDialog.isType01_1_8();
		boolean framType10_0_0 = demTsunamiMag2CsvDialog.isType10_0_0();
		boolean framType10_0_8 = demTsunamiMag2CsvDialog.isType10_0_8();
		boolean framType10_0_9 = demTsunamiMag2CsvDialog.isType10_0_9();
		boolean framType10_1_8 = demTsunamiMag2CsvDialog.isType10_1_8();
		// レポート用パート文字列
		String partString = "パート" + count;
		// 1行目が東西・南北の点数、2行目が基準座標と点の間隔、3行目以降が値です。
		// 格子数
		String string00 = csvData.getString(rowInput, 0);
		String string01 = csvData.getString(rowInput, 1);
		// Row rowInput is the 20-character header that readMagFile cut into two ten-character
		// fields: sizeA points east-west and sizeB points north-south.
		int sizeA = StringUtil.parseInt(string00);
		int sizeB = StringUtil.parseInt(string01);
		Chk.wrt("DEMTsunamiMag2CsvAction::process4 sizeX=" + sizeA + " sizeY=" + sizeB);
		landReport.report(Reportable.REPORT, partString + " 東西方向の点数=" + sizeA + " 南北方向の点数="
				+ sizeB);
		// 値の総数
		int sizeTotal = sizeA * sizeB;
		int sizeTotal10 = sizeTotal / 10;
		// 使用した行数
		int rowEnd = 1;
		Chk.wrt("DEMTsunamiMag2CsvAction::process4 sizeA=" + sizeTotal + " sizeB=" + sizeTotal10);
		// 基準座標
		String string10 = csvData.getString(rowInput + 1, 0);
		String string11 = csvData.getString(rowInput + 1, 1);
		Chk.wrt("DEMTsunamiMag2CsvAction::process4 string10=[" + string10 + "] string11=[" + string11 + "]");
		double radianB1 = StringUtil.parseDouble(string10);
		double radianL1 = StringUtil.parseDouble(string11);
		// 点の間隔
		String stringPitch = csvData.getString(rowInput + 1, 2);
		double pitch0 = StringUtil.parseDouble(stringPitch);
		rowEnd++;
		Chk.wrt("DEMTsunamiMag2CsvAction::process4 pitch0=" + pitch0 + " stringPitch=" + stringPitch);
		landReport.report(Reportable.REPORT, partString + " 基準の座標 x=" + radianB1 + " Y=" + radianL1);
		landReport.report(Reportable.REPORT, partString + " 点の間隔=" + pitch0);
		// 値データ
		int[][] value = new int[sizeA][];
		boolean[][] cellFlag = new boolean[sizeA][];
		for (int bb = 0; bb < sizeA; bb++)
		{
			value[bb] = new int[sizeB];
			cellFlag[bb] = new boolean[sizeB];
		}
		// 値は40列ごとに次のブロックへ続きます。
		int rowHeight = 40;
		// Values come in blocks of sizeB rows, each row holding up to 40 two-character values for
		// 40 consecutive east-west positions; cnt0 counts columns in the current block.
		int cnt0 = 0;
		// 3行目以降が値です。
		int rowInput00 = rowInput + 2;
		// Example with sizeA=100 and sizeB=50: columns 0-39 read rows rowInput+2 to rowInput+51,
		// columns 40-79 the next 50 rows, 80-99 a third block, and rowEnd becomes 2+50+50+50=152.
		for (int xx = 0; xx < sizeA; xx++)
		{
			// 列数
			int index = xx % rowHeight;
			for (int yy = 0; yy < sizeB; yy++)
			{
				// The field is column xx modulo 40 of the block's row yy, so each block row lists
				// one north-south position across that block's columns.
				String string = csvData.getString(rowInput00 + yy, index);
				if (!StringUtil.isIntegerNumberWithSpace(string))
					Chk.wrt("DEMTsunamiMag2CsvAction::process4 not integer [" + string + "]");
				value[xx][yy] = StringUtil.parseInt(string);
				cellFlag[xx][yy] = true;
			}
			// 東の最後に到達しました。
			if (xx == sizeA - 1)
			{
				// The last column closes the final block, which may be shorter than 40; with
				// sizeA=80 and sizeB=50 this gives 2+50+50=102, and the break keeps the block
				// counter from adding the same rows twice.
				rowEnd += sizeB;
				break;
			}
			// 40列まで行ったら次のブロックへ進みます。
			cnt0++;
			// A full block of 40 columns moves both the read position and the used-row count on by
			// sizeB.
			if (cnt0 >= rowHeight)
			{
				cnt0 = 0;
				rowInput00 += sizeB;
				rowEnd += sizeB;
			}
		}
		// 北端の座標を決定します。
		double mapMaxY = radianL1 + pitch0 * sizeB;
		// 以上、読みとりが終わったので今度は保存します。
		// 1の位と10の位の度数表を用意します。
		int[] table0 = new int[10];
		// The digit tables are filled for every cell before the filters, so they describe the
		// whole part, not only the points written.
		int[] table1 = new int[10];
		// 出力点数
		int pointCount = 0;
		try
		{
			// Opening the file throws FileNotFoundException, an IOException, on failure; the catch
			// below reports it and rowEnd is still returned so process3 moves past this part.
			FileOutputStream outputStream = new FileOutputStream(fileOutput);
			PrintStream printStream = new PrintStream(outputStream);
			// 進捗率の計算の元となる行数です。
			measureCountAll = sizeB;
			// とにかく保存します。
			for (int yy = 0; yy < sizeB; yy++)
			{
				// 進捗率を計算します。
				measureCountCurrent = yy;
				// 北端からの距離
				double mapY = pitch0 * yy;
				// 東西でループ
				for (int xx = 0; xx < sizeA; xx++)
				{
					if (!cellFlag[xx][yy])
					{
						// 全セルに値がある前提です。この処理到達は内部エラーです。
						Chk.wrt("DEMTsunamiMag2CsvAction process4 cellFlag is false xx=" + xx + " yy=" + yy);
						continue;
					}
					// Values are expected to lie in 0-99 so that both digits index the ten-entry
					// tables; for example 37 gives a0=7 and a1=3.
					int value0 = value[xx][yy];
					// 1の位
					int a0 = value0 % 10;
					// 10の位
					int a1 = value0 / 10;
					// 各位の度数を数えます。
					table0[a0]++;
					table1[a1]++;
					// 表示判断
					boolean useDef = false;
					// Ones-digit filter: 0_0 keeps only 0, 0_8 drops 9, 0_9 keeps all, 1_8 drops 0
					// and 9; with 1_8 set, 37 passes since a0=7.
					if (framType01_0_0)
					{
						if (a0 == 0)
							useDef = true;
					}
					else if (framType01_0_8)
					{
						if (a0 != 9)
							useDef = true;
					}
					else if (framType01_0_9)
						useDef = true;
					else if (framType01_1_8)
					{
						// 1の位が1～8の範囲に入る値のみです。
						if (a0 != 0 && a0 != 9)
							useDef = true;
					}
					else
						useDef = true;
					// The tens-digit filter works the same way on a1, and a cell is written only
					// when both pass; with 10_0_0 set, 37 is dropped because a1=3.
					boolean useUpp = false;
					if (framType10_0_0)
					{
						// 10の位がゼロのみです。
						if (a1 == 0)
							useUpp = true;
					}
					else if (framType10_0_8)
					{
						// 10の位が9の値を除きます。
						if (a1 != 9)
							useUpp = true;
					}
					else if (framType10_0_9)
						useUpp = true;
					else if (framType10_1_8)
					{
						// 1～8の範囲に入る値のみを選択します。
						if (a1 != 0 && a1 != 9)
							useUpp = true;
					}
					else
						useUpp = true;
					// 表示可否判断です。
					if (!useDef || !useUpp)
						continue;
					// 東西方向の座標です。
					double valueX = radianB1 + pitch0 * xx + 500000;
					// x is base x plus spacing times column, plus 500000; y counts down from
					// mapMaxY, base y plus spacing times sizeB, so base y 1000, spacing 10 and
					// sizeB 50 give 1500 at yy=0 and 1010 at yy=49.
					double valueY = mapMaxY - mapY;
					// Without a transform, y is written before x in default double text, and x
					// keeps the 500000 shift.
					if (trnNone)
					{
						// 座標変換なしです。
						// 座標値と10の位、1の位を保存します。
						printStream.println(valueY + "," + valueX + "," + a1 + "," + a0);
						pointCount++;
					}
					else
					{
						// まず下準備です。
						// UTM座標系 ⇒ Tokyo97座標系
						if (!BL2UTMTokyoDatum.utm2BlRadian(valueX, valueY, 53))
						{
							// A point whose conversion fails is logged, left out of the file and
							// not counted in pointCount.
							Chk.wrt("DEMTsunamiMag2CsvAction process4 fail "
									+ "BL2UTMTokyoDatum.utm2BlRadian");
							continue;
						}
						// utm2BlRadian, here in zone 53, leaves its result in static fields of
						// BL2UTMTokyoDatum, so they are read straight after the call that set
						// them.
						double radianB = BL2UTMTokyoDatum.radianB;
						double radianL = BL2UTMTokyoDatum.radianL;
						// ラジアンから度数へ
						double degreeB = Math.toDegrees(radianB);
						double degreeL = Math.toDegrees(radianL);
						// Tokyo97座標系 ⇒ 世界測地系
						PointBLH pointBLH = new PointBLH();
						// The Tokyo datum degrees are converted into pointBLH, whose degrees
						// replace them for both remaining branches.
						if (!TKY2JGD.Tokyo97toITRF94(degreeB, degreeL, pointBLH))
						{
							Chk.wrt("DEMTsunamiMag2CsvAction process4 fail " + "Tokyo97toITRF94 BL");
							continue;
						}
						degreeB = pointBLH.getDegreeB();
						degreeL = pointBLH.getDegreeL();
						// 次に本番の座標変換です。
						if (trnBL)
						{
							// 世界測地系の地理座標系です。
							String stringB = Fmt.fmt(degreeB, 9);
							// Geographic output is latitude then longitude, each formatted by
							// Fmt.fmt to nine places.
							String stringL = Fmt.fmt(degreeL, 9);
							printStream.println(stringB + "," + stringL + "," + a1 + "," + a0);
							pointCount++;
						}
						else
						{
							// 世界測地系の平面直角座標系です。
							if (!BL2XY.calcXYDegree(degreeL, degreeB, coordinateNum))
							{
								Chk.wrt("DEMTsunamiMag2CsvAction process4 fail " + "BL2XY.calcXYDegree BL");
								continue;
							}
							// calcXYDegree takes longitude first and leaves its result in static
							// fields; the line is written y first, then x, both to three places.
							valueX = BL2XY.coordinateX;
							valueY = BL2XY.coordinateY;
							// 座標値と10の位、1の位を保存します。
							String stringValueX = Fmt.fmt(valueX, 3);
							String stringValueY = Fmt.fmt(valueY, 3);
							printStream.println(stringValueY + "," + stringValueX + "," + a1 + "," + a0);
							pointCount++;
						}
					}
				}
			}
			// Closing flushes the stream before this part's digit counts and point total are
			// reported.
			printStream.close();
			// 各表について、個別に報告します。
			for (int cnt = 0; cnt < table0.length; cnt++)
			{
				if (table0[cnt] <= 0)
					continue;
				landReport.report(Reportable.REPORT, partString + " 1の位の値が「" + cnt + "」の点数=" + table0[cnt]);
			}
			for (int cnt = 0; cnt < table1.length; cnt++)
			{
				if (table1[cnt] <= 0)
					continue;
				landReport.report(Reportable.REPORT, partString + " 10の位の値が「" + cnt + "」の点数=" + table1[cnt]);
			}
			// pointCount counts written lines only, so it can be below sizeA times sizeB when
			// filters or failed conversions drop cells.
			landReport.report(Reportable.REPORT, partString + " 保存 " + fileOutput.getAbsolutePath()
					+ " 点数=" + pointCount);
			landReport.report(Reportable.SEPARATOR, "");
			appMediator.showReportLastRow();
		}
		catch (IOException exception)
		{
			// レポートを表示します。
			landReport.report(Reportable.WARNING, "ファイル[" + fileOutput.getAbsolutePath() + "]の保存でエラーが発生しました");
		}
		// 使用した行数を返却します。
		return rowEnd;
	}

	/**
	 * Magファイルを読みとります。
	 * @param fileTarget 読みとり対象のファイルです。
	 * @return 読みとった表です。データがない場合はnullです。
	 */
	public CSVData readMagFile(File fileTarget)
	{
		LandReport landReport = appMediator.getLandReport();
		// 表のデータ
		ArrayList<String[]> table = new ArrayList<String[]>(100000);
		try
		{
			// 行データ
			ArrayList<String> arrayList = new ArrayList<String>(100000);
			// データを1行ずつ読みだします。
			FileReader fileReader = new FileReader(fileTarget);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			for (;;)
			{
				String line = bufferedReader.readLine();
				if (line == null)
					break;
				// 行を記録します。
				arrayList.add(line);
			}
			bufferedReader.close();
			// A file with no lines returns null, which process3 treats as nothing to convert.
			if (arrayList.isEmpty())
				return null;
			// Every line adds exactly one table row, a null row included, so table rows line up
			// with file lines; each line is classified only by its own length and its neighbours'
			// lengths.
			Object[] object = arrayList.toArray();
			for (int cnt = 0; cnt < object.length; cnt++)
			{
				// 現在の行
				String lineCurr = (String) object[cnt];
				int lengthCurr = lineCurr.length();
				// 20桁ありますか。
				if (lengthCurr == 20)
				{
					// 次の行が40桁なら確定です。
					int cnt2 = cnt + 1;
					// A 20-character line followed by a 40-character line is taken as the first
					// header row and cut into two ten-character fields.
					if (cnt2 < object.length)
					{
						String lineNext = (String) object[cnt2];
						int lengthNext = lineNext.length();
						if (lengthNext == 40)
						{
							// 表の1行です。
							String[] strings = new String[2];
							for (int cnt0 = 0; cnt0 < strings.length; cnt0++)
								strings[cnt0] = lineCurr.substring(cnt0 * 10, (cnt0 + 1) * 10);
							table.add(strings);
							continue;
						}
					}
				}
				// 40桁ありますか。
				if (lengthCurr == 40)
				{
					// 前の行が20桁の件です。
					int cnt2 = cnt - 1;
					if (cnt2 >= 0)
					{
						String linePrev = (String) object[cnt2];
						int lengthPrev = linePrev.length();
						// A 40-character line right after a 20-character line is taken as the
						// second header row and cut into four ten-character fields.
						if (lengthPrev == 20)
						{
							// 表の1行です。
							String[] strings = new String[4];
							for (int cnt0 = 0; cnt0 < strings.length; cnt0++)
								strings[cnt0] = lineCurr.substring(cnt0 * 10, (cnt0 + 1) * 10);
							table.add(strings);
							continue;
						}
					}
				}
				// 二桁毎に区切れます。
				if (lengthCurr % 2 == 0)
				{
					// Other even-length lines become two-character fields: an 80-character data
					// line gives 40 values, a 20-character line without a 40-character successor
					// gives 10, an empty line gives no fields.
					String[] strings = new String[lengthCurr / 2];
					for (int cnt0 = 0; cnt0 < strings.length; cnt0++)
						strings[cnt0] = lineCurr.substring(cnt0 * 2, cnt0 * 2 + 2);
					table.add(strings);
					continue;
				}
				Chk.wrt("DEMTsunamiMag2CsvAction::readMagFile unknown lengthCurr=" + lengthCurr);
				// Odd-length lines are split on spaces instead; a line that yields no fields
				// becomes a null row so later rows keep their positions.
				ArrayList<String> listSplit = StringUtil.parseSpace(lineCurr);
				if (listSplit != null && !listSplit.isEmpty())
				{
					Object[] objectSplit = listSplit.toArray();
					String[] strings = new String[objectSplit.length];
					System.arraycopy(objectSplit, 0, strings, 0, objectSplit.length);
					table.add(strings);
				}
				else
					// 分割できない行は空として追加します。
					table.add(null);
			}
		}
		catch (FileNotFoundException exception)
		{
			// レポートを表示します。
			landReport.report(Reportable.WARNING, "ファイル[" + fileTarget.getAbsolutePath() + "]が見つかりません");
			// Open or read failures are reported and return null, so this file is skipped while
			// the remaining files still run.
			return null;
		}
		catch (IOException exception1)
		{
			// レポートを表示します。
			landReport.report(Reportable.WARNING, "ファイル[" + fileTarget.getAbsolutePath()
					+ "]のリードでエラーが発生しました");
			return null;
		}
		if (table.isEmpty())
			return null;
		return new CSVData(fileTarget, table);
	}
}
