/*
 * A menu action that loads every not-yet-loaded SIMA file for the map sheets covering a square
 * centred on the reference point. actionPerformed checks the reference point, shows the cached
 * options dialog, and validates the folder. It then asks SheetUtil for the sheet names covering
 * the square at the chosen scale, matches .sim files whose base names end with those names, and
 * asks for confirmation. process1 hands the files to a new thread. On that thread, process2 sets a
 * wait cursor and reports status and memory around process3, which reads each file and redraws
 * once.
 */
package ixdefen.main.sim;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

//==============================================================================
public class SIMReadSheetAction extends AbstractAction
//==============================================================================
{
	/**
	 * Menu labels that callers can pass as menuName; this class itself only uses the menuName it
	 * is given.
	 */
	public static final String MENU_NAME_0					= "開く SIMA共通フォーマット(矩形範囲内の図郭)";
	public static final String MENU_NAME_1					= "開く SIMA共通フォーマット(矩形範囲内の図郭)1";
	public static final String MENU_NAME_2					= "開く SIMA共通フォーマット(矩形範囲内の図郭)2";
	private String					menuName;
	/**
	 * Created lazily on first use and reused by later invocations, so settings made in the dialog
	 * persist while this action lives.
	 */
	private SIMReadSheetDialog		simReadSheetDialog;
	private AppMediator				appMediator;
// コンストラクタ
//------------------------------------------------------------------------------
	public SIMReadSheetAction(String menuName, AppMediator appMediator)
//------------------------------------------------------------------------------
	{
		super(menuName + "...");
		this.menuName = menuName;
		this.appMediator = appMediator;
	}
//------------------------------------------------------------------------------
	public void actionPerformed(ActionEvent e)
//------------------------------------------------------------------------------
	{
		LandReport landReport = appMediator.getLandReport();
		int ipPanel = appMediator.getPanelIndex(-1);
		Point3d pt0 = appMediator.getReferencePoint(ipPanel);
		// Without a reference point there is no centre for the search square, so the action stops
		// here.
		if (pt0 == null)
		{
			appMediator.showWarningDialog(menuName, "参照点が設定されていません");
			return;
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
		// Only the first invocation packs and centres the dialog; later ones just reinitialize it.
		if (simReadSheetDialog == null)
		{
			simReadSheetDialog = new SIMReadSheetDialog(menuName, appMediator);
			simReadSheetDialog.initialize();
			simReadSheetDialog.pack();
			simReadSheetDialog.setLocationToCenter(landFrame);
		}
		else
		{
			simReadSheetDialog.initialize();
		}
		simReadSheetDialog.show();
		// The result is read as soon as show returns; if isOK is false, the action ends without
		// doing anything.
		if (simReadSheetDialog.isOK() == false)
		{
			return;
		}
		String folder = simReadSheetDialog.getFolder();
		if (folder == null || folder.length() == 0)
		{
			appMediator.showWarningDialog("SIMA共通フォーマットファイルのフォルダが指定されていません");
			return;
		}
		File dir = new File(folder);
		if (dir.exists() == false)
		{
			appMediator.showWarningDialog("フォルダ[" + folder + "]がありません");
			return;
		}
		if (dir.isDirectory() == false)
		{
			appMediator.showWarningDialog("フォルダ[" + folder + "]はフォルダではありません");
			return;
		}
		// listFiles returns null when the folder cannot be listed, and that case is treated the
		// same as an empty folder.
		File[] files = dir.listFiles();
		if (files == null || files.length == 0)
		{
			appMediator.showWarningDialog("フォルダ[" + folder + "]にファイルがありません");
			return;
		}
		
		int                     i;
		int                     scale;
		// The scale is 500 or 1000 when those options are chosen; any other choice falls back to
		// 2500.
		if (simReadSheetDialog.isScale500())
		{
			scale = 500;
		}
		else if (simReadSheetDialog.isScale1000())
		{
			scale = 1000;
		}
		else
		{
			scale = 2500;
		}
		// The rect size is the side length of the square. Example: reference point (100, 200) with
		// size 400 gives a half-length of 200 and a rectangle from (-100, 0) to (300, 400).
		double length = simReadSheetDialog.getRectSize() / 2.0;
		Rect2d rect2d = new Rect2d(
			pt0.x - length, pt0.y - length,
			pt0.x + length, pt0.y + length);
		ArrayList nameList = new ArrayList(10);
		ArrayList sheetList = new ArrayList(10);
		int count = SheetUtil.calcSheetRect(
			0, scale, false, false, rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, nameList, sheetList, landReport);
		Chk.wrt("SIMReadSheetAction::actionPerformed count=" + count);
		// An empty sheet list is only written to the error log; the user sees no dialog.
		if (count == 0)
		{
			ErrorLog.println("SIMReadSheetAction::actionPerformed fail nameList " + rect2d);
			return;
		}
		
		ArrayList fileList = new ArrayList(nameList.size());
		int sheetCount = 0;
		Object[] nameArray = nameList.toArray();
		// Every sheet name is assumed to be as long as the first one. Example: with 4-character
		// names, the file AB1234.sim has a body of length 6, so its last 4 characters, 1234, are
		// compared. Bodies shorter than the name length are skipped.
		int length2 = ((String)nameArray[0]).length();
		int l0, l1;
		for (i = 0; i < files.length; i++)
		{
			if (files[i].isFile() == false)
			{
				continue;
			}
			String filename = files[i].getName();
			if (StringUtil.isSameExtension(filename, ".sim") == false)
			{
				continue;
			}
			String body = StringUtil.getBodyName(filename);
			l0 = body.length();
			if (l0 < length2)
			{
				continue;
			}
			l1 = l0 - length2;
			String filename2 = body.substring(l1, l0);
			for (int j = 0; j < nameArray.length; j++)
			{
				// Matching ignores case, and the loop stops at the first matching sheet name so a
				// file is counted at most once.
				if (filename2.compareToIgnoreCase((String)nameArray[j]) == 0)
				{
					// sheetCount includes files that are already loaded while fileList does not,
					// which is how the two warnings below tell "no match" apart from "all already
					// read".
					sheetCount++;
					if (isDoneRead(files[i]) == false)
					{
						fileList.add(files[i]);
					}
					break;
				}
			}
		}
		if (sheetCount == 0)
		{
			appMediator.showWarningDialog("指定された範囲に該当するSIMA共通フォーマットファイルはありません");
			return;
		}
		int size = fileList.size();
		if (size == 0)
		{
			appMediator.showWarningDialog("指定された範囲に" + sheetCount + "個のSIMA共通フォーマットファイルが該当しますが、既に読み込まれています");
			return;
		}
		File[] files2 = new File[size];
		for (i = 0; i < size; i++)
		{
			files2[i] = (File)fileList.get(i);
		}
		String msg = "以下の" + size + "個のSIMA共通フォーマットファイルをリードします";
		for (i = 0; i < size; i++)
		{
			// A line break is inserted before the 1st, 6th, 11th, and so on name, so the message
			// lists five file names per line.
			if (i % 5 == 0)
			{
				msg += "\n";
			}
			msg += " " + files2[i].getName();
		}
		if (appMediator.showConfirmDialog(menuName, msg) == false)
		{
			return;
		}
		
		process1(files2);
	}
//------------------------------------------------------------------------------
	private void process1(final File[] files)
//------------------------------------------------------------------------------
	{
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				process2(files);
			}
		};
		// The thread is started and never joined, so actionPerformed returns while the files are
		// still being read.
		Thread t = new Thread(runnable);
		t.start();
	}
//------------------------------------------------------------------------------
	private void process2(File[] files)
//------------------------------------------------------------------------------
	{
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));
		LandStatusBar landStatusBar = appMediator.getLandStatusBar();
		landStatusBar.message(menuName + "開始...");
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursorBack = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try
		{
			process3(files);
		}
		catch (OutOfMemoryError e)
		{
			// After an out-of-memory error, a garbage collection is requested before warning; the
			// finally block below still runs after the return.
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
			// The cursor, performance report and status message are restored and written on
			// success and on every failure path.
			landFrame.setCursor(cursorBack);
			performance.report(landReport);
			landReport.report(Reportable.REPORT, menuName + "終了");
			landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
			landStatusBar.message(menuName + "終了");
			appMediator.showReportLastRow();
		}
	}
//------------------------------------------------------------------------------
	private void process3(File[] files)
//------------------------------------------------------------------------------
	{
		// The count of files read is the growth of the mediator list, so a file that process06
		// does not add is not counted.
		int size0 = appMediator.getSimMediatorList().size();
		int i;
		for (i = 0; i < files.length; i++)
		{
			SIMReadAction.process06(
				files[i],
				false,
				0,
				false, false, false,
				appMediator.getLandFrame(),
				appMediator);
		}
		// The view is redrawn once after all files, not after each one.
		appMediator.draw2D();
		int size1 = appMediator.getSimMediatorList().size();
		appMediator.getLandReport().report(Reportable.REPORT, "" + (size1 - size0) + "個のSIMA共通フォーマットファイルをリードしました");
	}
//------------------------------------------------------------------------------
	private boolean isDoneRead(File newFile)							// 前に読込み済みならtrue
//------------------------------------------------------------------------------
	{
		// Absolute paths are compared exactly and with case, unlike the case-insensitive
		// sheet-name match above.
		String newName = newFile.getAbsolutePath();
		ArrayList smList = appMediator.getSimMediatorList();
		int size = smList.size();
		for (int i = 0; i < size; i++)
		{
			SIMMediator sm = (SIMMediator)smList.get(i);
			String oldName = sm.getSimData().getFullName();
			if (oldName.compareTo(newName) == 0)
			{
				return true;
			}
		}
		return false;
	}
}
