/*
 * Runs a menu action that, for each TIN text file in a chosen "whole" folder, writes a copy to a
 * save folder in which each triangle line is prefixed with code 2101 if its center lies inside the
 * same-named road TIN, otherwise with 7521. actionPerformed shows the settings dialog and, on OK,
 * starts a worker thread. On that thread process2 wraps the work with reporting, a wait cursor and
 * a progress monitor, while process3 to process5 check the folders, pair files by name and write
 * each output. Each whole file that reads successfully also adds its XY bounding frame as a
 * numbered entry to a CheckInfo, which is then shown as the checked-1 coordinate list.
 */
package ixdefen.main.tin;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * レイヤ別TIN保存のメニュー処理
 */
public class TINLayeredSaveAction extends MeasurableAction
{
	private final static String MENU_NAME	= "レイヤ別TIN保存";
	private final static int PLACE	= 3;

	/**
	 * Created on first use and kept, so later runs only call initialize before showing it again;
	 * process4 later reads the folder paths from it on the worker thread.
	 */
	private TINLayeredSaveDialog tinLayeredSaveDialog;
	private AppMediator appMediator;
	/**
	 * Reset to 0 by process4 at the start of each run and pre-incremented in process5, so entries
	 * are numbered 1, 2, 3 in the order the whole files read successfully.
	 */
	private int consecutive;					// チェック情報の通し番号

	// -------------------------------------------------------
	// コンストラクタ
	// -------------------------------------------------------
	public TINLayeredSaveAction(AppMediator appMediator)
	{
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * メニューが実行された時のコールバック関数
	 * @param	e	イベント
	 */
	public void actionPerformed(ActionEvent e)
	{
		super.measureInitialize();			// 計測のために開始時刻を保持

		LandFrame landFrame = appMediator.getLandFrame();
		if (tinLayeredSaveDialog == null)
		{
			tinLayeredSaveDialog = new TINLayeredSaveDialog(MENU_NAME, appMediator);
			tinLayeredSaveDialog.initialize();
			tinLayeredSaveDialog.pack();
			tinLayeredSaveDialog.setLocationToCenter(landFrame);
		}
		else
		{
			tinLayeredSaveDialog.initialize();
		}

		tinLayeredSaveDialog.show();		// ダイアログ表示
		// Anything other than OK ends the action here, before any thread is started or any folder
		// is checked.
		if (tinLayeredSaveDialog.isOK() == false) return;	// ユーザーが中断

		process1();
	}

	/**
	 * 処理1 別スレッドで処理
	 */
	private void process1()
	{
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				process2();
			}
		};
		// The work runs on a new thread, so the thread that delivered the menu event returns at
		// once; cursor changes and report output in process2 therefore happen on this worker
		// thread.
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * 処理2 本処理
	 */
	private void process2()
	{
		Performance performance = new Performance();		// 性能測定開始
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));

		landReport.report(PLACE, MENU_NAME + "開始...");
		LandStatusBar landStatusBar = appMediator.getLandStatusBar();
		landStatusBar.message(MENU_NAME + "開始...");

		LandFrame landFrame = appMediator.getLandFrame();
		// The previous cursor is kept so the finally block can restore it whether process3
		// finishes, runs out of memory or throws.
		Cursor cursor = landFrame.getCursor();		// カーソル保存
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));		// 時計カーソルに変更

		try
		{
			// 進捗状況像の生成
			new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());

			process3();						// 処理3
		}
		catch(OutOfMemoryError e)
		{
			// A memory shortage is reported as a warning and in a dialog, while other exceptions
			// are only printed to standard error; in both cases finally still runs the end-of-run
			// reporting.
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
		finally
		{
			landFrame.setCursor(cursor);		// カーソル復帰
			performance.report(landReport);

			landReport.report(PLACE, MENU_NAME + "終了");
			landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
			landStatusBar.message(MENU_NAME + "終了");

			appMediator.showReportLastRow();
			// Set in finally, so the flag is raised on every exit path, including the returns in
			// both catch blocks.
			measureProcessDone = true;
		}
	}

	/**
	 * 処理3 ユーザーの指定したフォルダにあるtxtファイルに対して処理
	 */
	private void process3()
	{
		LandReport landReport = appMediator.getLandReport();

		CheckInfo leftInfo = new CheckInfo(1000);
		process4(leftInfo);

		// The checked-2 info is cleared and leftInfo is installed even when it is empty, but the
		// coordinate list is popped up only when at least one whole file produced an entry.
		appMediator.setCheckInfoChecked2(null);					// ２点表示なし
		appMediator.setCheckInfoChecked1(leftInfo, MENU_NAME);
		if (leftInfo.size() > 0)
		{
			appMediator.popCoordListPanelChecked1();			// 座標リストを表示
		}
	}

	/**
	 * 処理4 ユーザーの指定したフォルダにあるtxtファイルに対して処理
	 * @param leftInfo  左側のcheckInfoBase
	 */
	private void process4(CheckInfo leftInfo)
	{
		LandReport landReport = appMediator.getLandReport();

		// Three folders are checked in order: open0 (whole TIN), open1 (road TIN) and save0
		// (output). The first failing check shows a warning and ends the run before any file is
		// read, and an empty input folder ends it the same way.
		String open0 = tinLayeredSaveDialog.getOpen0();
		if (open0 == null || open0.length() == 0)
		{
			appMediator.showWarningDialog("TINファイル(全体)のフォルダが指定されていません");
			return;
		}
		File open0Folder = new File(open0);
		if (open0Folder.exists() == false)
		{
			appMediator.showWarningDialog("フォルダ[" + open0 + "]があ" + "りません");
			return;
		}
		if (open0Folder.isDirectory() == false)
		{
			appMediator.showWarningDialog("フォルダ[" + open0 + "]" + "はフォルダではありません");
			return;
		}

		File[] allTxt = open0Folder.listFiles();			// 全txt
		if (allTxt == null || allTxt.length == 0)
		{
			appMediator.showWarningDialog("フォルダ[" + open0 + "]に" + "ファイルがありません");
			return;
		}

		String open1 = tinLayeredSaveDialog.getOpen1();
		if (open1 == null || open1.length() == 0)
		{
			appMediator.showWarningDialog("TINファイル(道路)のフォルダが指定されていません");
			return;
		}
		File open1Folder = new File(open1);
		if (open1Folder.exists() == false)
		{
			appMediator.showWarningDialog("フォルダ[" + open1 + "]があ" + "りません");
			return;
		}
		if (open1Folder.isDirectory() == false)
		{
			appMediator.showWarningDialog("フォルダ[" + open1 + "]" + "はフォルダではありません");
			return;
		}
		File[] roadTxt = open1Folder.listFiles();			// 道路txt
		if (roadTxt == null || roadTxt.length == 0)			// 道路に１つもない場合
		{
			appMediator.showWarningDialog("フォルダ[" + open1 + "]に" + "ファイルがありません");
			return;
		}

		String save0 = tinLayeredSaveDialog.getSave0();
		if (save0 == null || save0.length() == 0)
		{
			appMediator.showWarningDialog("TINファイル(全体)のフォルダが指定されていません");
			return;
		}
		File save0Folder = new File(save0);
		if (save0Folder.exists() == false)
		{
			appMediator.showWarningDialog("フォルダ[" + save0 + "]があ" + "りません");
			return;
		}
		if (save0Folder.isDirectory() == false)
		{
			appMediator.showWarningDialog("フォルダ[" + save0 + "]" + "はフォルダではありません");
			return;
		}

		consecutive = 0;									// チェック情報の通し番号
		for (int i=0; i<allTxt.length; i++)
		{
			String allName = allTxt[i].getName();			// 全体ファイル名
			// Only names passing the txt extension check are processed from the whole folder; road
			// folder entries are not filtered by extension, only matched by name.
			if (StringUtil.isSameExtension(allName, "txt") == false) continue;
			boolean byNear = false;
			for (int j=0; j<roadTxt.length; j++)			// 道路
			{
				// compareTo returning 0 means an exact, case-sensitive name match, so "a.txt"
				// pairs with "a.txt" but not with "A.txt". Road files with no partner in the whole
				// folder are never read.
				if (allName.compareTo(roadTxt[j].getName()) == 0)
				{
					process5(allTxt[i], roadTxt[j], save0Folder, leftInfo);
					byNear = true;
					break;
				}
			}
			// An unpaired whole file is still written, with a null road file, so every one of its
			// triangles gets code 7521.
			if (byNear == false)							// 同じ名前の道路ファイルがない
			{
				String text = allTxt[i].getAbsolutePath() + "と同じ名前の道路のTINファイルがありません";
				landReport.report(Reportable.WARNING, text);
				process5(allTxt[i], null, save0Folder, leftInfo);
			}
		}
	}

	/**
	 * 処理5 ユーザーの指定したフォルダにあるtxtファイルに対して処理
	 * @param allTxtFile  allTxtのファイル名
	 * @param roadTxtFile roadTxtのファイル名
	 * @param save0Folder save0のフォルダ名
	 * @param leftInfo    左側のcheckInfoBase
	 */
	private void process5(File allTxtFile, File roadTxtFile, File save0Folder, CheckInfo leftInfo)
	{
		LandReport landReport = appMediator.getLandReport();

		// During reading the count is 1 with current 0; once the triangles are listed,
		// measureCountAll becomes the triangle count and measureCountCurrent follows the write
		// loop index.
		measureString0 = allTxtFile.getName();
		measureCountAll = 1;
		measureCountCurrent = 0;
		measureString1 = "read " + allTxtFile.getAbsolutePath();

		TriPointTile allTxt = readTinTxt(allTxtFile);		// 全体TINファイル読込
		// null from readTinTxt means a read failure or zero triangles; the file is skipped with no
		// check entry and no output file.
		if (allTxt == null)
		{
			String text = allTxtFile.getAbsolutePath() + "には三角ポリゴンがありません";
			landReport.report(Reportable.WARNING, text);
			return;
		}

		TriPointTile roadTxt = null;						// 道路TINファイル読込
		if (roadTxtFile != null)
		{
			measureString1 = "read " + roadTxtFile.getAbsolutePath();
			roadTxt = readTinTxt(roadTxtFile);

			// A road file that fails to read only gives a warning; processing continues with
			// roadTxt null, producing the same all-7521 output as an unpaired file.
			if (roadTxt == null)
			{
				String text = roadTxtFile.getAbsolutePath() + "には三角ポリゴンがありません";
				landReport.report(Reportable.WARNING, text);
			}
		}

		Rect3d allRect3d = allTxt.getRect3d();				// 枠表示
		// The frame is the XY bounding rectangle drawn at minZ as five points, with the first
		// repeated to close it; bounds x 0..10 and y 0..5 give (0,0), (10,0), (10,5), (0,5),
		// (0,0).
		Polyline3d frame3d = new Polyline3d(5);
		frame3d.add(allRect3d.minX, allRect3d.minY, allRect3d.minZ);	// 1
		frame3d.add(allRect3d.maxX, allRect3d.minY, allRect3d.minZ);	// 2
		frame3d.add(allRect3d.maxX, allRect3d.maxY, allRect3d.minZ);	// 3
		frame3d.add(allRect3d.minX, allRect3d.maxY, allRect3d.minZ);	// 4
		frame3d.add(allRect3d.minX, allRect3d.minY, allRect3d.minZ);	// 1

		// The entry is added before the empty-list check below, so a tile whose triangle list is
		// empty still appears in the check list even though nothing is saved for it.
		Point3d anchor = new Point3d(allRect3d.minX, allRect3d.minY, allRect3d.minZ);
		leftInfo.addInfo(++consecutive,					// チェック情報の追加
			allTxtFile.getName(), frame3d, anchor, frame3d);

		ArrayList arrayList0 = allTxt.getTriPointList();	// 全体の三角ポリゴンのArrayList
		if (arrayList0.isEmpty())
		{
			ErrorLog.println("TINLayeredSaveAction::process5 empty arrayList0");
			return;
		}

		Object[] array0 = arrayList0.toArray();				// 全体の三角ポリゴンの配列
		measureString1 = null;
		measureCountAll = array0.length;

		// The output keeps the input file name, and FileOutputStream replaces any existing file of
		// that name in the save folder.
		String save0Path = allTxtFile.getName();			// 保存ファイル名
		File   save0File = new File(save0Folder, save0Path);
		try
		{
			FileOutputStream      fileOutput0        = new FileOutputStream(save0File);
			BufferedOutputStream  bufferedOutput0    = new BufferedOutputStream(fileOutput0);
			PrintStream           print0             = new PrintStream(bufferedOutput0);
			Point3d               center             = new Point3d();

			for (int j=0; j<array0.length; j++)
			{
				measureCountCurrent = j;
				TriPoint triPoint = (TriPoint)array0[j];

				triPoint.getCenter(center);
				// The classification uses only the x and y of the point that getCenter writes into
				// the reused center object; z plays no part.
				if (roadTxt != null && roadTxt.isInTriangle(center.x, center.y))
				{
					print0.print("2101");
				}
				else
				{
					print0.print("7521");
				}
				// Each line holds the code followed by x, y and z of apex0, apex1 and apex2 in
				// that order, each formatted by Fmt.fmt with argument 3 and separated by single
				// spaces.
				print0.println(" "
					+ Fmt.fmt(triPoint.apex0.x, 3) + " "
					+ Fmt.fmt(triPoint.apex0.y, 3) + " "
					+ Fmt.fmt(triPoint.apex0.z, 3) + " "
					+ Fmt.fmt(triPoint.apex1.x, 3) + " "
					+ Fmt.fmt(triPoint.apex1.y, 3) + " "
					+ Fmt.fmt(triPoint.apex1.z, 3) + " "
					+ Fmt.fmt(triPoint.apex2.x, 3) + " "
					+ Fmt.fmt(triPoint.apex2.y, 3) + " "
					+ Fmt.fmt(triPoint.apex2.z, 3) );
			}
			// Closing flushes the buffered output before the success message. Only the
			// FileNotFoundException from opening the file is caught here.
			print0.close();
			landReport.report(Reportable.GOODNEWS, save0File.getAbsolutePath() + "を保存しました");
		}
		catch (FileNotFoundException e)
		{
			landReport.report(Reportable.WARNING, save0File.getAbsolutePath() + "を保存できません");
		}
	}

	/**
	 * TINテキストファイルを読み込み三角ポリゴンタイルを生成する
	 * @param txtFile 読むテキストファイル
	 * @return 三角ポリゴンタイル。読めない場合や空の場合はnull
	 */
	private TriPointTile readTinTxt(File txtFile)
	{
		LandReport landReport = appMediator.getLandReport();
		TINTxtReader tinTxtReader = new TINTxtReader();
		// A failed readTxtFile and a count of zero or less both return null after a Chk.wrt line
		// with the path, so process5 cannot tell them apart and gives the same "no triangles"
		// warning.
		if (tinTxtReader.readTxtFile(txtFile.getAbsolutePath(), true, landReport) == false)
		{
			Chk.wrt("TINLayeredSaveAction::readTinTxt fail " + txtFile.getAbsolutePath());
			return null;
		}
		if (tinTxtReader.getCount() <= 0)
		{
			Chk.wrt("TINLayeredSaveAction::readTinTxt empty " + txtFile.getAbsolutePath());
			return null;
		}
		return tinTxtReader.createTriPointTile();
	}
}
