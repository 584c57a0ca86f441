/*
 * Converts every CSV file in a chosen input folder from plane rectangular coordinates to UTM zone
 * 53 coordinates, writing a CSV file of the same name into a chosen output folder. actionPerformed
 * shows the dialog, checks both folders on the event thread, switches to the report panel and
 * starts a worker thread. On that thread process0 sets the wait cursor, starts the monitor and
 * handles errors, then process1 through process4 go folder → file → row. The one dialog instance
 * is shared state: the worker thread reads the folder paths and the zone number from it again.
 * Conversion results come from static fields of the converter classes, read right after each call.
 */
package ixdefen.main.dem;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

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
 * メニュー：平面直角座標系のCSVをUTMのCSVに変換
 * 
 */
public class DEMTsunamiCsv2CsvAction extends MeasurableAction
{
	/** serialVersionUID */
	private static final long	serialVersionUID	= 1L;

	/** メニュー名 */
	private static final String			MENU_NAME			= "平面直角座標系のCSVをUTMのCSVに変換";

	/** ダイアログ */
	private DEMTsunamiCsv2CsvDialog		demTsunamiCsv2CsvDialog;

	/** メディエータ */
	private AppMediator			appMediator;

	/**
	 * コンストラクタ
	 * 
	 * @param appMediator メディエータ
	 */
	public DEMTsunamiCsv2CsvAction(AppMediator appMediator)
	{
		// The superclass gets the menu label with a trailing ellipsis, while MENU_NAME, which has
		// no ellipsis, titles the dialog and the monitor.
		super("平面直角座標系のCSVをUTMのCSVに変換...");
		this.appMediator = appMediator;
	}

	/**
	 * アクションイベント
	 * 
	 * @param event アクションイベント
	 */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		super.measureInitialize();
		LandFrame demFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on the first call; later calls reuse the
		// same instance and only re-run initialize.
		if(demTsunamiCsv2CsvDialog == null)
		{
			demTsunamiCsv2CsvDialog = new DEMTsunamiCsv2CsvDialog(MENU_NAME, appMediator);
			demTsunamiCsv2CsvDialog.initialize();
			demTsunamiCsv2CsvDialog.pack();
			demTsunamiCsv2CsvDialog.setLocationToCenter(demFrame);
		}
		else
		{
			demTsunamiCsv2CsvDialog.initialize();
		}
		// isOK is read straight after this call, so the result reflects the dialog's state at the
		// moment setVisible returns.
		demTsunamiCsv2CsvDialog.setVisible(true);

		// ＯＫ？Ｃａｎｃｅｌ？
		if(demTsunamiCsv2CsvDialog.isOK() == false)
			return;

		// 入力フォルダが指定されていないときは終了
		String fileNameOpen = demTsunamiCsv2CsvDialog.getFileOpen();
		// Each failed check shows a warning and returns, so the worker starts only when both
		// folders exist, both are directories and the input folder lists at least one entry, which
		// need not be a CSV file.
		if(fileNameOpen == null || fileNameOpen.length() == 0)
		{
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}

		// 入力フォルダが無いときは終了
		File folder = new File(fileNameOpen);
		if(folder.exists() == false)
		{
			appMediator.showWarningDialog("入力フォルダ[" + fileNameOpen + "]がありません");
			return;
		}

		// 入力フォルダがフォルダではないときは終了
		if(folder.isDirectory() == false)
		{
			appMediator.showWarningDialog("入力フォルダ[" + fileNameOpen + "]はフォルダではありません");
			return;
		}

		// 入力フォルダ内にファイルが無いときは終了
		File[] files = folder.listFiles();
		// listFiles yields null when the folder cannot be read, and that case is treated like an
		// empty folder.
		if(files == null || files.length == 0)
		{
			appMediator.showWarningDialog("入力フォルダ[" + fileNameOpen + "]にファイルがありません");
			return;
		}

		String fileNameSave = demTsunamiCsv2CsvDialog.getFileSave();
		if(fileNameSave == null || fileNameSave.length() == 0)
		{
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}

		// 出力フォルダが無いときは終了
		File save = new File(fileNameSave);
		if(save.exists() == false)
		{
			appMediator.showWarningDialog("出力フォルダ[" + fileNameSave + "]がありません");
			return;
		}

		// 出力フォルダがフォルダではないときは終了
		if(save.isDirectory() == false)
		{
			appMediator.showWarningDialog("出力フォルダ[" + fileNameSave + "]はフォルダではありません");
			return;
		}

		// パネルの切り替え
		appMediator.popReportPanel();

		// 処理開始
		spawn();
	}

	/**
	 * スレッド起動
	 */
	private void spawn()
	{
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				process0();
			}
		};
		// The thread is neither kept nor joined, so actionPerformed returns at once while the
		// conversion runs in the background.
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * 処理
	 */
	private void process0()
	{
		// 所要時間とメモリ容量を測定
		Performance performance = new Performance();

		// レポートパネル
		LandReport report = appMediator.getLandReport();

		// メモリ容量を測定する
		report.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));

		String message = "平面直角座標系のCSVをUTMのCSVに変換開始…";
		report.report(Reportable.REPORT, message);

		// ステータスバー
		LandStatusBar statusBar = appMediator.getLandStatusBar();
		statusBar.message("平面直角座標系のCSVをUTMのCSVに変換開始...");

		// Waitカーソルを保存しWaitカーソルを表示する
		LandFrame landFrame = appMediator.getLandFrame();

		// メインウインドウからカーソルを取得する
		Cursor cursorOrg = landFrame.getCursor();

		// メインウインドウをWaitカーソル(砂時計)にする
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		// The finally block restores the cursor and sets measureProcessDone on success, on cancel
		// and on every caught error.
		try
		{
			// 測定監視スレッド
			MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
			monitor.spawn(appMediator.getLandFrame());

			// 処理開始
			process1(monitor);
		}
		catch(OutOfMemoryError oome)
		{
			// ガベージ・コレクション
			System.gc();

			// The return in this catch still runs the finally block, so the timing report and the
			// end message follow the warning.
			message = "メモリ不足で処理を中断しました";
			report.report(Reportable.WARNING, message);
			report.report(Reportable.SEPARATOR, null);

			// メモリ不足
			appMediator.showWarningDialog(message);

			// 終了
			return;
		}
		catch(Exception e)
		{
			// Other exceptions stop all remaining files; the stack trace goes to standard error
			// and the exception text goes to the report.
			e.printStackTrace();
			report.report(Reportable.WARNING, "エラーが発生したため処理を中断しました " + e);
			appMediator.showWarningDialog("エラーが発生したため処理を中断しました");
		}
		finally
		{
			// カーソルをデフォルトに戻す
			landFrame.setCursor(cursorOrg);

			// 所要時間とメモリ容量を測定
			performance.report(report);

			// ステータスバー
			message = "平面直角座標系のCSVをUTMのCSVに変換終了";
			report.report(Reportable.REPORT, message);

			// メモリ容量を測定する
			report.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));

			// ステータスバー
			statusBar.message(message);

			// レポートパネル
			appMediator.showReportLastRow();

			// 処理完了
			super.measureProcessDone = true;
		}
	}

	/**
	 * 処理
	 * 
	 * @param monitor 測定監視スレッド
	 */
	private void process1(MonitorMulti monitor)
	{
		// レポートパネル
		LandReport report = appMediator.getLandReport();

		// 照査一覧データ
		final int INITIAL_SIZE = 1000;
		// The panel chosen after processing depends on these lists' sizes, and every row
		// conversion receives both lists.
		CheckInfo checkInfoChecked = new CheckInfo(INITIAL_SIZE);
		CheckInfo checkInfoConfirm = new CheckInfo(INITIAL_SIZE);

		// 範囲
		Rect3d rect = new Rect3d();
		// Only the Z range is set, to -999.0 at both ends; the X and Y bounds keep the Rect3d
		// defaults.
		rect.minZ = -999.0;
		rect.maxZ = -999.0;

		// 処理
		process2(checkInfoChecked, checkInfoConfirm, rect);

		// メッセージパネル
		if(measureCanceled)
		{
			String message = "処理が途中でキャンセルされました";
			report.report(Reportable.REPORT, message);
		}
		else
		{
			// The scene gets this rectangle and a new reference point only when the mediator has
			// no total data box yet.
			if(appMediator.getTotalDataBox() == null)
			{
				// ２次メッシュ
				TrunkScene trunkScene = appMediator.getTrunkScene();
				if(trunkScene != null)
				{
					trunkScene.addMapRectangle(rect, false);
					Point3d center = trunkScene.getCenter();
					if(center != null)
					{
						appMediator.updateRefCoord(center, 0, 0);
					}
				}
			}

			// 一覧表
			appMediator.setCheckInfoChecked(checkInfoChecked, "平面直角座標系のCSVをUTMのCSVに変換");
			appMediator.setCheckInfoConfirm(checkInfoConfirm);
			// The checked list takes priority: the confirm panel opens only when the checked list
			// is empty, and neither opens when both are empty.
			if(checkInfoChecked.size() > 0)
			{
				appMediator.popCoordListPanelChecked();
			}
			else if(checkInfoConfirm.size() > 0)
			{
				appMediator.popCoordListPanelConfirm();
			}
		}

		// ２次メッシュ
		TrunkScene trunkScene = appMediator.getTrunkScene();
		// This runs even after a cancel: if the scene has no centre, the total data box is added
		// to give it one before the reference point is updated.
		if(trunkScene != null)
		{
			Point3d center = trunkScene.getCenter();
			if(center == null)
			{
				Rect3d rectTmp = appMediator.getTotalDataBox();
				if(rectTmp != null)
				{
					trunkScene.addMapRectangle(rectTmp, false);
					center = trunkScene.getCenter();
				}
			}

			// 参照座標の設定
			if(center != null)
			{
				appMediator.updateRefCoord(center, 0, 0);
			}
		}
	}

	/**
	 * 処理
	 * 
	 * @param checkInfoChecked 照査一覧データ
	 * @param checkInfoConfirm 要確認一覧データ
	 * @param rect 範囲
	 */
	private void process2(CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, Rect3d rect)
	{
		// レポートパネル
		LandReport report = appMediator.getLandReport();

		// フォルダのCSVを選択
		String fileNameOpen = demTsunamiCsv2CsvDialog.getFileOpen();
		// The folder is listed again here on the worker thread, so the files converted are those
		// present now, not those seen during validation.
		File folder = new File(fileNameOpen);
		File[] fileTarget = folder.listFiles();

		// 入力フォルダ内にファイルが無いときは終了
		if(fileTarget == null || fileTarget.length == 0)
		{
			// This covers a folder that was emptied between validation and the start of the
			// thread.
			ErrorLog.println("DEMTsunamiCsv2CsvAction::process2 null fileTarget");
			return;
		}

		// 出力フォルダ
		String fileNameSave = demTsunamiCsv2CsvDialog.getFileSave();
		File folderSave = new File(fileNameSave);

		// ファイル毎
		for(int f = 0; f < fileTarget.length && !measureCanceled; f++)
		{
			// Only regular files whose names match the csv extension are converted. The loop
			// checks measureCanceled before each file, so a cancel takes effect between files, not
			// within one.
			if(fileTarget[f].isFile())
			{
				String ext = StringUtil.getFileExtension(fileTarget[f].getName());
				if(StringUtil.isSameExtension(fileTarget[f].getName(), "csv"))
				{
					process3(fileTarget[f], ext, folderSave, checkInfoChecked, checkInfoConfirm);
				}
			}
		}
	}

	/**
	 * ファイル毎の処理
	 * 
	 * @param fileTarget 処理対象のファイル
	 * @param ext 拡張子
	 * @param folderSave 出力フォルダ
	 * @param checkInfoChecked 照査一覧データ
	 * @param checkInfoConfirm 要確認一覧データ
	 */
	private void process3(File fileTarget, String ext, File folderSave, CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm)
	{
		// ログ
		LandReport report = appMediator.getLandReport();
		// measureString0 labels the current step for the monitor and switches from reading to
		// converting below.
		super.measureString0 = "リード " + fileTarget.getName();

		// リード
		CSVData csvData = new CSVData();
		// A failed read skips the file without a message here; any report comes from CSVData.
		if(csvData.readCsvFile(fileTarget.getAbsolutePath(), fileTarget.getName(), report) == false)
		{
			return;
		}

		// データ行数
		int rowCount = csvData.getRowCount();
		report.report(Reportable.REPORT, fileTarget.getAbsolutePath() + " 行数=" + rowCount);
		Chk.wrt("DEMTsunamiCsv2CsvAction::process3 rowCount=" + rowCount + " " + fileTarget.getAbsolutePath());

		// データ行数
		if(rowCount <= 1)
		{
			// Row 0 is treated as a header, so a file with 0 or 1 rows is skipped and no output
			// file is created for it.
			return;
		}

		// 平面直角座標系の系番号
		int coordNumber = demTsunamiCsv2CsvDialog.getCoordNumber();

		// CSVファイル
		int pointCount = 0;
		File fileSave = new File(folderSave, fileTarget.getName());

		// ファイル毎
		try
		{
			FileOutputStream fos = new FileOutputStream(fileSave);
			PrintStream printStream = new PrintStream(fos);

			// 変換
			super.measureString0 = "変換 " + fileTarget.getName();
			// Progress runs r from 1 to rowCount−1 against a total of rowCount; for example, 101
			// rows give 100 data rows and progress ends at 100 of 101.
			super.measureCountAll = rowCount;
			for(int r = 1; r < rowCount; r++)
			{
				// プログレスバー
				super.measureCountCurrent = r;

				// データ行毎
				if(process4(r, csvData, coordNumber, printStream, checkInfoChecked, checkInfoConfirm))
				{
					// pointCount counts only rows for which process4 returned true, and a row that
					// is written but fails the check conversion returns false, so the count can be
					// lower than the number of lines written.
					pointCount++;
				}
			}

			// The header row is not copied, so the output holds only converted data rows.
			printStream.close();

			// ログ
			report.report(Reportable.REPORT, "保存 " + fileSave.getAbsolutePath() + " 点数=" + pointCount);
			report.report(Reportable.SEPARATOR, "");

			// レポートパネル
			appMediator.showReportLastRow();
		}
		catch(IOException e)
		{
			// When the output file cannot be opened or written, only this file is reported and
			// process2 moves on to the next file.
			report.report(Reportable.WARNING, "保存できません " + fileSave.getAbsolutePath() + " " + e.getMessage());
			ErrorLog.println("DEMTsunamiCsv2CsvAction::process3 " + e.getMessage());
		}
	}

	/**
	 * データ行毎の処理
	 * 
	 * @param r 処理対象の行Index
	 * @param csvData CSVデータ
	 * @param coordNumber 平面直角座標系の系番号
	 * @param printStream 出力ストリーム
	 * @param checkInfoChecked 照査一覧データ
	 * @param checkInfoConfirm 要確認一覧データ
	 * @return 正常に処理が終了した場合はtrue
	 */
	private boolean process4(int r, CSVData csvData, int coordNumber, PrintStream printStream, CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm)
	{
		// レポートパネル
		LandReport report = appMediator.getLandReport();

		// ファイルから読み取った列数（ただし有効データとは限らない）
		int columnCount = csvData.getColumnCount(r);

		// Columns 0–3 are name, X, Y and code, and any extra columns are ignored; r + 1 gives a
		// 1-based row number for messages.
		if(columnCount < 4)
		{
			report.report(Reportable.WARNING, (r + 1) + "行は" + columnCount + "列で4列未満です");
			return false;
		}

		String name = csvData.getString(r, 0);
		String strX = csvData.getString(r, 1);
		String strY = csvData.getString(r, 2);
		String code = csvData.getString(r, 3);

		// 平面直角座標系のX、YはCSVのY列、X列
		double coordX = StringUtil.parseDouble(strY);
		double coordY = StringUtil.parseDouble(strX);

		// 平面直角座標->緯度経度
		if(BL2XY.calcBL(coordX, coordY, coordNumber) == false)
		{
			String mess = (r + 1) + "行のX=[" + strX + "],Y=[" + strY + "]を緯度経度に変換できません";
			report.report(Reportable.WARNING, mess);
			return false;
		}

		// 変換後の緯度経度
		double radB = BL2XY.radianB;
		double radL = BL2XY.radianL;

		// 世界測地系->日本測地系
		PointBLH blh = new PointBLH();
		// The radians are turned into degrees for the datum step, and blh receives the Tokyo-datum
		// latitude and longitude.
		if(TKY2JGD.ITRF94toTokyo97(Math.toDegrees(radB), Math.toDegrees(radL), blh) == false)
		{
			String mess = (r + 1) + "行のX=[" + strX + "],Y=[" + strY + "]の緯度経度を日本測地系に変換できません";
			report.report(Reportable.WARNING, mess);
			return false;
		}

		// 緯度経度->UTM座標（ゾーン53）
		if(BL2UTMTokyoDatum.bl2UtmDegree(blh.getDegreeB(), blh.getDegreeL(), 53) == false)
		{
			String mess = (r + 1) + "行のX=[" + strX + "],Y=[" + strY + "]の日本測地系の緯度経度からUTM53に変換できません";
			report.report(Reportable.WARNING, mess);
			return false;
		}

		double utmN = BL2UTMTokyoDatum.coordinateN;
		double utmE = BL2UTMTokyoDatum.coordinateE;

		// データ行（名前, N, E, コード）
		printStream.println(name + "," + Fmt.fmt(utmN, 3) + "," + Fmt.fmt(utmE, 3) + "," + code);

		// 以降は検算

		// UTM座標（ゾーン53）->緯度経度
		if(BL2UTMTokyoDatum.utm2BlRadian(utmE, utmN, 53) == false)
		{
			return false;
		}

		// 変換後の緯度経度
		double radB2 = BL2UTMTokyoDatum.radianB;
		double radL2 = BL2UTMTokyoDatum.radianL;

		// Tokyo97->ITRF94
		PointBLH blh2 = new PointBLH();
		if(TKY2JGD.Tokyo97toITRF94(Math.toDegrees(radB2), Math.toDegrees(radL2), blh2) == false)
		{
			return false;
		}

		// 緯度経度->平面直角座標系
		if(BL2XY.calcXYDegree(blh2.getDegreeL(), blh2.getDegreeB(), coordNumber) == false)
		{
			return false;
		}

		// 変換後の平面直角座標系
		double coordX2 = BL2XY.coordinateX;
		double coordY2 = BL2XY.coordinateY;

		// 差
		double deltaX = coordX2 - coordX;
		double deltaY = coordY2 - coordY;

		// 1mm
		if(Math.abs(deltaX) > 0.001 || Math.abs(deltaY) > 0.001)
		{
			Chk.wrt("DEMTsunamiCsv2CsvAction::process4 diffX=" + deltaX + " diffY=" + deltaY);
		}

		return true;
	}
}
