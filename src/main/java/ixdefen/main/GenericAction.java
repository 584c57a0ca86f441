/*
 * Forms the base Action for menu items that shows an optional dialog and then runs the work on a
 * new thread. actionPerformed calls processDialog and, if it returns true, starts a thread that
 * runs processPrivate1. processPrivate1 sets the wait cursor, spawns a MonitorMulti and pops the
 * report panel before calling processPrivate2. processPrivate2 builds three CheckInfo collections
 * and a GeoStateEdit, lets the subclass hook process00 fill them, then publishes them to
 * appMediator, pops a coordinate list panel and registers an undo edit if one was recorded.
 * processPrivate1's finally block restores the cursor, reports memory and sets measureProcessDone
 * whether the work succeeded or failed.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Vector3d;

/*
 * 各処理ボタンのメニューを実行するためのActionの基底クラス。
 */
@SuppressWarnings("serial")
public class GenericAction extends MeasurableAction
{
	protected String		menuName;
	protected AppMediator	appMediator;
	protected LandReport	landReport;
	
	protected boolean		hasLicense	= false;
	
	public GenericAction(String menuName, AppMediator appMediator)
	{
		// The action's visible name is menuName with "..." appended, while menuName itself is used
		// in status and report messages.
		super(menuName	+ "...");	// 引数あり
		this.menuName		= menuName;
		this.appMediator	= appMediator;
		this.landReport		= appMediator.getLandReport();
	}

	public void actionPerformed(ActionEvent e)
	{
		super.measureInitialize();	// common for all menu item

		appMediator.updateMemoryStatus();
		// This base processDialog always returns false, so a subclass must override it to return
		// true, or the work never starts.
		if (processDialog() == false)
		{
			return;	// Cancel
		}
		processPrivate0();
	}

	public boolean processDialog()
	{
		return false;	// true=OK, false=Cancel,Error
	}
	
	private void processPrivate0()
	{
		Runnable runner = new Runnable()
		{
			public void run()
			{
				processPrivate1();
			}
		};
		// The thread is started and not joined, so actionPerformed returns immediately and the
		// processing runs in parallel with the caller.
		Thread thread = new Thread(runner);
		thread.start();
	}
	private void processPrivate1()
	{
		Performance performance = new Performance();
		LandReport	landReport = appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));

		LandStatusBar	landStatusBar = appMediator.getLandStatusBar();
		landStatusBar.message(menuName	+ "...");

		LandFrame	landFrame	= appMediator.getLandFrame();
		Cursor		oldCursor	= landFrame.getCursor();
		// The previous cursor is kept so the finally block can restore it on every exit path,
		// including the two catches.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		appMediator.updateMemoryStatus();
		
		try
		{
			// 経過時間とモニタを表示し、processPrivate2() を呼び出す
			MonitorMulti monitorMulti = new MonitorMulti(this, menuName);
			monitorMulti.spawn(appMediator.getLandFrame());
			
			// レポートパネルをポップアップ
			appMediator.popReportPanel();

			processPrivate2();
		}
		catch (OutOfMemoryError e)
		{
			// Garbage collection runs first so that the warning report and dialog have memory to
			// work with. The finally block still runs after this return.
			System.gc();
			landReport.report(Reportable.WARNING,   "メモリ不足でファイル読み込み処理を中断しました");
			landReport.report(Reportable.SEPARATOR,    null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}
		catch (Exception e)
		{
			// Other exceptions are only printed to standard error; nothing is reported to
			// landReport.
			e.printStackTrace();
			return;
		}
		finally
		{
			landFrame.setCursor(oldCursor);
			landStatusBar.message(menuName  + " 終了 (" + performance.getMemoryInformation(true) + ")");
			performance.report(landReport);
			landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
			appMediator.showReportLastRow();
			appMediator.updateMemoryStatus();
			// measureProcessDone becomes true whether the work finished, ran out of memory or
			// threw.
			measureProcessDone	= true;
		}		
	}
	
	private void processPrivate2()
	{
		Performance performance = new Performance();
		LandReport	landReport	= appMediator.getLandReport();
		landReport.report(Reportable.REPORT,     menuName + "開始...");
		appMediator.messageToStatusbar(menuName + "開始...");

		Vector3d offset = appMediator.getOffsetVector();		// Undo/Redo support
		GeoStateInfo	geoStateInfo	= new GeoStateInfo(offset);		// Undo/Redo support
		GeoStateEdit	geoStateEdit	= new GeoStateEdit(geoStateInfo, menuName);	// Undo/Redo support
		
		// チェック,確認ボタンで使用するためのデータを、ここで一括して作成
		int			iExpect		= 1000;
		CheckInfo	checked1	= new CheckInfo(iExpect);
		CheckInfo	checked2	= new CheckInfo(iExpect);
		CheckInfo	confirm		= new CheckInfo(iExpect);

		// Only checked1, confirm and geoStateEdit reach the hook; checked2 is published below
		// without being passed to it.
		process00(checked1, confirm, geoStateEdit);

		performance.report(landReport);
		landReport.report(Reportable.REPORT, menuName + "終了");
		landReport.report(Reportable.SEPARATOR,    performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(menuName + "終了");
		
		// 前記の割り当て，チェック ok を行ったものを CheckInfo に登録
		appMediator.setCheckInfoChecked2(checked2);
		appMediator.setCheckInfoChecked1(checked1, menuName);
		appMediator.setCheckInfoConfirm(confirm);
		
		// If both collections have entries, only the confirm panel is popped.
		if (confirm.size() > 0)
		{
			appMediator.popCoordListPanelConfirm();
		}
		else if (checked1.size() > 0)
		{
			appMediator.popCoordListPanelChecked1();
		}
		
		appMediator.updateDraw();
		// An edit is added to the undo history only if process00 recorded something into it, and
		// end() is called before it is added.
		if (geoStateEdit.isEmpty() == false)		// Undo/Redo
		{
			geoStateEdit.end();
			appMediator.addUndoableEdit(geoStateEdit, false);
			appMediator.getSelectManager().updateInfo();
		}
		appMediator.showReportLastRow();
	}

	// 継承先でオーバーライドする処理
	public void process00(CheckInfo checked1, CheckInfo confirm, GeoStateEdit geoStateEdit)
	{
	}
}
