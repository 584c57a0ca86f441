/*
 * Forms the base Action for menu items: an optional dialog is followed by processing that runs on
 * a new thread or on the calling thread. actionPerformed takes a menu event, no argument or a
 * DragAndDropInfo, and each calls the matching processDialog and then processPrivate0.
 * processApply skips the dialog, and processBatch also skips the thread. processPrivate2 tries
 * four process00 overloads in a fixed order and stops at the first one that returns true. It then
 * may set a reference point from the bounds of the checked or confirm points, publishes the check
 * lists unless disabled and records an undo edit. monitorMulti holds a value only while
 * processPrivate1 runs, and the two consecutive counters are reset at the start of each run.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.event.ActionEvent;

import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/*
 * 各処理ボタンのメニューを実行するためのActionの基底クラス。
 */
public class WelraTroAction extends MeasurableAction
{
	private	static final long	serialVersionUID = 1L;
	protected String		menuName;
	protected AppMediator	appMediator;
	protected LandReport		landReport;
	/**
	 * This is assigned before processPrivate2 runs and set to null in the finally block, so a
	 * subclass sees a non-null monitor only inside its process00.
	 */
	protected MonitorMulti		monitorMulti;
	protected boolean		hasLicense	= false;
	
	/**
	 * Both counters are zeroed at the start of every processPrivate2 and are left for subclasses
	 * to update.
	 */
	protected int			consecutiveChecked;
	protected int			consecutiveConfirm;
	/**
	 * The image is handed to the monitor only when it is non-null.
	 */
	private	 Image	imageOfDialog	= null;	// MonitorMulti に渡すダイヤログのイメージ
	/**
	 * Nothing in this class sets this back to true, so once disabled it stays disabled for every
	 * later run of the same instance.
	 */
	private	 boolean reset_checked_list	= true;		// processPrivate2()で、checked_list をリセットする
	
	public WelraTroAction(String menuName, AppMediator appMediator)
	{
		super(menuName  + "...");	// 引数あり
		this.menuName		= menuName;
		this.appMediator	= appMediator;
		this.landReport		= appMediator.getLandReport();
	}
	/** ライセンスの有無を指定する場合 */
	public WelraTroAction(String menuName, boolean hasLicense, AppMediator appMediator)
	{
		super(menuName  + "...");	// 引数あり
		this.menuName		= menuName;
		// The other constructor leaves hasLicense at its default of false.
		this.hasLicense		= hasLicense;
		this.appMediator	= appMediator;
		this.landReport		= appMediator.getLandReport();
	}
	/** dialog が表示される場合、そのイメージを表示する */
	public void	setImageOfDialog(Image image)
	{
		this.imageOfDialog	= image;	
		Chk.wrt("WelraTroAction::setImageOfDialog imageOfDialog = " + this.imageOfDialog);
	}
	/** processPrivate2() で、checked_list をリセットしない */
	public void	setRestCheckedListToFalse()
	{	
		Chk.wrt("WelraTroAction::setRestCheckedListToFalse called");	
		// When false, the lists from a run are not published to appMediator, but the coordinate
		// list panel is still chosen from them.
		reset_checked_list	= false;	
	}

	/*
	 * メニューから実行する場合
	 */
	public void actionPerformed(ActionEvent e)
	{
		super.measureInitialize();	// common for all menu item

		appMediator.updateMemoryStatus();
		if (processDialog() == false)
		{
			return;	// Cancel
		}
		processPrivate0();
	}
	
	/**
	 * Here true means only that the dialog was accepted and the worker thread was started, not
	 * that processing has finished.
	 */
	public boolean actionPerformed()
	{
		super.measureInitialize();	// common for all menu item

		appMediator.updateMemoryStatus();
		if (processDialog() == false)
		{
			return false;	// Cancel
		}
		processPrivate0();
		return true;
	}
	
	public void actionPerformed(DragAndDropInfo dragAndDropInfo)
	{
		super.measureInitialize();	// common for all menu item

		appMediator.updateMemoryStatus();
		// The base overload always returns false, so drag-and-drop starts work only in subclasses
		// that override it.
		if (processDialog(dragAndDropInfo) == false)
		{
			return;	// Cancel
		}
		processPrivate0();
	}
	public boolean processDialog()
	{
		Chk.wrt("WelraTroAction::processDialog arg is no, not override");	
		return false;	// true=OK, false=Cancel,Error
	}
	public boolean processDialog(DragAndDropInfo dragAndDropInfo)
	{
		Chk.wrt("WelraTroAction::processDialog arg is no, not override");	
		return false;	// true=OK, false=Cancel,Error
	}
	/**
	 * This skips both the dialog and measureInitialize and goes straight to the background thread.
	 */
	public void processApply()
	{
		processPrivate0();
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
		Thread thread = new Thread(runner);
		thread.start();
	}
	/** 別スレッドを使わず、そのまま呼び出す */
	public void	processBatch()
	{	
		// This runs on the caller's thread and returns only when processing, including the finally
		// cleanup, has finished. It does not call measureInitialize.
		processPrivate1();
	}
	private void processPrivate1()
	{
		Performance performance = new Performance();
		LandReport	landReport = appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));

		LandStatusBar	landStatusBar = appMediator.getLandStatusBar();
		landStatusBar.message(menuName  + "...");

		LandFrame	landFrame	= appMediator.getLandFrame();
		Cursor		oldCursor	= landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		appMediator.updateMemoryStatus();
		
		try
		{
			// 経過時間とモニタを表示し、processPrivate2() を呼び出す
			monitorMulti = new MonitorMulti(this, menuName);
			if (imageOfDialog != null)
			{
				monitorMulti.setImageOfDialog(imageOfDialog);	
			}
			monitorMulti.spawn(appMediator.getLandFrame());

			// レポートパネルをポップアップ
			appMediator.popReportPanel();

			processPrivate2();
		}
		catch (OutOfMemoryError e)
		{
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足でファイル読み込み処理を中断しました");
			landReport.report(Reportable.SEPARATOR,  null);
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
			monitorMulti		= null;
			landFrame.setCursor(oldCursor);
			landStatusBar.message(menuName  + " 終了");
			appMediator.showReportLastRow();
			// Unlike the error path, garbage collection runs here after every run before the
			// memory status is refreshed.
			System.gc();
			appMediator.updateMemoryStatus();	
			measureProcessDone	= true;
		}		
	}
	
	private void processPrivate2()
	{
		Performance performance = new Performance();
		LandReport	landReport	= appMediator.getLandReport();
		landReport.report(Reportable.REPORT, menuName +  " 開始...");
		appMediator.messageToStatusbar(menuName + " 開始...");
		
		Vector3d offset = appMediator.getOffsetVector();		// Undo/Redo support
		GeoStateInfo	geoStateInfo	= new GeoStateInfo(offset);		// Undo/Redo support
		GeoStateEdit	geoStateEdit	= new GeoStateEdit(geoStateInfo, menuName);	// Undo/Redo support
				
		// チェック,確認ボタンで使用するためのデータを、ここで一括して作成
		int			iExpect	= 1000;
		CheckInfo	checked1	= new CheckInfo(iExpect);
		CheckInfo	checked2	= new CheckInfo(iExpect);
		CheckInfo	confirm		= new CheckInfo(iExpect);
		// rect3d is filled only by overloads that take it. Its validity decides, further down,
		// which setCheckInfoChecked1 variant is used.
		Rect3d		rect3d		= new Rect3d();
		consecutiveChecked	= 0;
		consecutiveConfirm	= 0;
	
		// 継承先でオーバーライドされた process00 のうち、最初に true を返したもので処理する
		if      (process00(checked1, confirm, rect3d))				{;}
		else if (process00(checked1, confirm, geoStateEdit))		{;}
		else if (process00(checked1, confirm, rect3d, geoStateEdit)){;}
		else if (process00(checked1, checked2, confirm, rect3d, geoStateEdit)){;}
		else
		{
			// Even when no overload handled the work, the rest of the method still reports,
			// publishes the lists and redraws.
			ErrorLog.println("WelraTroAction::processPrivate2 not yet processed");
		}

		// コンソールログに中断を表示
		if (measureCanceled)
		{
			landReport.report(Reportable.WARNING, menuName +  " 処理が途中でキャンセルされました");
		}
		
		performance.report(landReport);
		landReport.report(Reportable.REPORT, menuName + " 終了");
		landReport.report(Reportable.SEPARATOR,    performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(menuName + " 終了");

		// 基準点が未設定の場合、登録点の範囲から矩形と中心点を登録する
		if (appMediator.getReferencePoint(0) == null)
		{
			TrunkScene trunkScene = appMediator.getTrunkScene();
			
			// 登録点がCheck,Confirmにあれば、それを基準に表示する．
			Rect3d	rect3d_work	= null;
			// The bounds of checked1 take priority, and the confirm bounds are used only when
			// checked1 is empty.
			if (checked1.size() > 0)
			{
				rect3d_work	= checked1.getRect3d();
			}
			if ((rect3d_work == null) && (confirm.size() > 0))
			{
				rect3d_work	= confirm.getRect3d();
			}
			if (rect3d_work != null && rect3d_work.isValidXY())	// 座標点がないと無効
			{
				if (rect3d_work.isValidZ() == false)
				{
					// Example: bounds x 10..30 and y 0..40 with no valid Z give both Z limits
					// -999, so the centre computed below is (20, 20, -999).
					rect3d_work.minZ = rect3d_work.maxZ = -999;	// 無効Zをセット
				}
				// Rectの四角を表示用に追加
				if (trunkScene != null)
				{
					trunkScene.addMapRectangle(rect3d_work, false);
				}
				// 矩形の中心を基準座標とする
				Point3d pnt_work = new Point3d((rect3d_work.minX + rect3d_work.maxX)/2.,
								  (rect3d_work.minY + rect3d_work.maxY)/2.,
								  (rect3d_work.minZ + rect3d_work.maxZ)/2.);
				appMediator.updateRefCoord(pnt_work, 0, 0);
			}
		}

		// 前記の割り当て，チェック ok を行ったものを CheckInfo に登録
		if (reset_checked_list)
		{
			appMediator.setCheckInfoChecked2(checked2);
			// A valid rect3d from the hook is passed along with checked1, otherwise the overload
			// without it is used.
			if (rect3d.isValid())
			{
				appMediator.setCheckInfoChecked1(checked1, rect3d, menuName);
			}
			else
			{
				appMediator.setCheckInfoChecked1(checked1, menuName);
			}
			appMediator.setCheckInfoConfirm(confirm);
		}		
		if (confirm.size() > 0)
		{
			appMediator.popCoordListPanelConfirm();
		}
		else if (checked1.size() > 0)
		{
			// Confirm entries take precedence, as in the publishing order above, and this branch
			// opens the checked panel only when confirm is empty.
			appMediator.popCoordListPanelChecked();
		}

		appMediator.updateDraw();
		// An undo edit is added only if the hook recorded changes, and end() closes it before it
		// is added.
		if (geoStateEdit.isEmpty() == false)		// Undo/Redo
		{
			geoStateEdit.end();
			appMediator.addUndoableEdit(geoStateEdit, false);
			appMediator.getSelectManager().updateInfo();
		}
		appMediator.showReportLastRow();
	}

	/*
	 * オーバーライド用のメソッド
	 */
	public boolean process00(CheckInfo checked1, CheckInfo confirm, Rect3d rect3d)
	{
		return false;
	}
	public boolean process00(CheckInfo checked1, CheckInfo confirm, GeoStateEdit geoStateEdit)
	{
		return false;
	}
	public boolean process00(CheckInfo checked1, CheckInfo confirm, Rect3d rect3d, GeoStateEdit geoStateEdit)
	{
		return false;
	}
	public boolean process00(CheckInfo checked1, CheckInfo checked2, CheckInfo confirm, Rect3d rect3d, GeoStateEdit geoStateEdit)
	{
		return false;
	}

	public	String	getMenuName()
	{
		return menuName;	
	}
}
