/*
 * Samples elevations from the first TIN tile onto a grid with one-unit spacing and writes them as
 * an ASCII grid text file. Each grid cell centre is mapped through an affine transform built from
 * three point pairs, and the TIN is queried at the mapped point. actionPerformed validates the TIN
 * and asks for confirmation, then starts a worker thread that runs process0, which calls process1,
 * which calls process2. The worker shares rectCount, currentCount, isCanceled and isProcessDone
 * with a Monitor, which polls getProgress and getActivity and may call stopTask.
 */
package ixdefen.main.test;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.swing.AbstractAction;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Measurable;
import ixdefen.util.Monitor;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * UTMのDEMファイルを作成するテスト用のアクション
 */
public class Test00Action extends AbstractAction implements Measurable
{

	/**
	 * ファイルの出力桁(小数点以下桁）
	 */
	private final static int DIGIT_PLACE = 3;

	/**
	 * 本アクションのメニュー名
	 */
	public final static String MENU_NAME = "UTMのDEMファイル作成テスト";

	/**
	 * 出力ファイル名
	 */
	private final static String FILE_NAME = "D:\\temp\\test00.txt";

	/**
	 * アプリケーションへのアクセス媒介
	 */
	private AppMediator appMediator;

	/**
	 * 投影元データの範囲の全部格子の数
	 */
	private int rectCount;

	/**
	 * 処理済みの範囲数
	 */
	private int currentCount;

	/**
	 * stopTask sets isCanceled, and the loop checks it after each written row; isProcessDone makes
	 * getProgress return 100.
	 */
	private boolean isCanceled = false;
	private boolean isProcessDone = false;

	/**
	 * コンストラクター
	 */
	public Test00Action(AppMediator appMediator)
	{
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * アクション処理
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// ＴＩＮデータを取得する
		TriPointTile triPointTile = appMediator.getTriPointTile(0);
		// A null tile and an empty tile both stop here with the same warning, before any thread is
		// started.
		if (triPointTile == null)
		{
			appMediator.showWarningDialog(MENU_NAME, "TINデータがありません");
			return;
		}

		if (triPointTile.size() == 0)
		{
			appMediator.showWarningDialog(MENU_NAME, "TINデータがありません");
			return;
		}

		appMediator.popReportPanel();
		if (!appMediator.showConfirmDialog(MENU_NAME, "UTMのTIN作成テスト"))
			return;

		appMediator.messageToStatusbar(null);

		// The work runs on a new thread, so actionPerformed returns at once and does not block the
		// Swing event thread.
		Runnable task = new Runnable()
		{
			@Override
			public void run()
			{
				process0();
			}
		};
		new Thread(task).start();
	}

	/**
	 * UTMのDEMファイル作成テスト処理
	 */
	private void process0()
	{
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor curCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// These are reset on each run, so a second invocation starts its progress from zero.
		isProcessDone = false;
		isCanceled = false;
		rectCount = 0;
		currentCount = 0;
		try
		{
			process1();
		} catch (OutOfMemoryError ex)
		{
			// Only OutOfMemoryError is handled here; the finally block still restores the cursor
			// for any other throwable.
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のためUTMのDEMファイル作成テストが実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally
		{
        	// This runs on success and on failure alike, so the previous cursor always comes back
        	// and the monitor can reach 100.
        	landFrame.setCursor(curCursor);
        	isProcessDone = true;
		}
	}

	/**
	 * UTMのDEMファイル作成テスト処理
	 */
	private void process1()
	{
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, "UTMのDEMファイル作成テスト開始...");
		appMediator.messageToStatusbar("UTMのDEMファイル作成テスト開始...");

		// 以下の作業用変数でエラー情報などをtrapする
		CheckInfo checkInfo = new CheckInfo(100000);
		// 処理を行う
		process2();

		performance.report(landReport);
		landReport.report(Reportable.REPORT, "UTMのDEMファイル作成テスト終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar("UTMのDEMファイル作成テスト終了");
		if (checkInfo != null)
		{
			appMediator.setCheckInfoChecked(checkInfo, "UTMのDEMファイル作成テスト");
			if (checkInfo.size() > 0)
				appMediator.popCoordListPanelChecked();
		}
		appMediator.updateDraw();

		appMediator.showReportLastRow();
	}

	/**
	 * 処理全体
	 */
	private boolean process2()
	{
		LandReport landReport = appMediator.getLandReport();

		// ＴＩＮデータを取得する
		TriPointTile triPointTile = appMediator.getTriPointTile(0);

		// TINの最小、最大点座標を求める
		Rect3d rect3d = new Rect3d();
		triPointTile.getRect3d(rect3d);
		double minX = rect3d.minX;
		double minY = rect3d.minY;
		double maxX = rect3d.maxX;
		double maxY = rect3d.maxY;
		// Grid points start half a unit inside the minimum corner and step by 1.
		double baseX = minX + 0.5;
		double baseY = minY + 0.5;

		// X軸方向の点数
		int nx = 0;
		// nx counts each k with baseX + k <= maxX. For example, minX 0 and maxX 3 give 0.5, 1.5
		// and 2.5, so nx is 3. A width under 0.5 gives nx 0 and rectCount 0.
		for (int k = 0;; k++)
		{
			if (baseX + k * 1 > maxX)
				break;
			nx++;
		}

		// Y軸方向の点数
		int ny = 0;
		for (int k = 0;; k++)
		{
			if (baseY + k * 1 > maxY)
				break;
			ny++;
		}

		// 点数=nx*ny;
		rectCount = nx * ny;

		landReport.report(Reportable.REPORT, "Xの範囲" + baseY + " , " + (baseY + 1 * nx));
		landReport.report(Reportable.REPORT, "Yの範囲" + baseX + " , " + (baseX + 1 * ny));
		landReport.report(Reportable.REPORT, "X軸方向の点数=" + ny);
		landReport.report(Reportable.REPORT, "Y軸方向の点数=" + nx);
		landReport.report(Reportable.REPORT, "点数=" + rectCount);

		// アフィン変換の変換元3点と変換先3点
		double x0 = 359413.234;
		double y0 = 3908213.136;
		double x1 = 365412.184;
		double y1 = 3908172.689;
		double x2 = 359443.575;
		double y2 = 3912712.315;
		// The source points (x0,y0), (x1,y1) and (x2,y2) map in order to (x3,y3), (x4,y4) and
		// (x5,y5), and Geom2d derives the transform from those pairs.
		double x3 = -80000;
		double y3 = -76500;
		double x4 = -74000;
		double y4 = -76500;
		double x5 = -80000;
		double y5 = -72000;
		// アフィン変換の係数を求める
		AffineTransform affineTransform = Geom2d.getAffineTransform(x0, y0, x1, y1, x2, y2, x3, y3, x4, y4, x5, y5);

		// These point objects are reused for every cell instead of being allocated per cell.
		Point2D.Double dPoint = new Point2D.Double();
		Point2D.Double dPoint2 = new Point2D.Double();

		Point3d dPoint3 = new Point3d();

		int cnt = 0;
		// The Monitor polls this object's Measurable methods while the loop below runs.
		new Monitor(this, "TINから標高値取得").spawn(appMediator.getLandFrame());
		try
		{
			// 1.ファイル出力ストリームを作成
			FileOutputStream dosOut = new FileOutputStream(FILE_NAME);
			// 2.バッファード出力ストリームを作成
			BufferedOutputStream dosOutBuffer = new BufferedOutputStream(dosOut);
			// 3.プリント出力ストリームを作成
			PrintStream out = new PrintStream(dosOutBuffer);

			// The header places the grid origin at (x0, y0) with cell size 1. Its NODATA value
			// matches the -9999 written for cells that fall off the TIN.
			out.println("ncols         " + nx);
			out.println("nrows         " + ny);
			out.println("xllcorner     " + Fmt.fmt(x0, DIGIT_PLACE));
			out.println("yllcorner     " + Fmt.fmt(y0, DIGIT_PLACE));
			out.println("cellsize      " + 1);
			out.println("NODATA_value  " + -9999);

			// 上の行から順に出力する
			for (int j = ny - 1; j >= 0; j--)
			{
				// Rows run from j = ny-1 down to 0, so the top row is written first. Cell (i=0,
				// j=0) has its centre at (x0+0.5, y0+0.5) before the transform.
				dPoint.y = y0 + 1 * j + 0.5;
				for (int i = 0; i < nx; i++)
				{
					currentCount++;
					dPoint.x = x0 + 1 * i + 0.5;

					affineTransform.transform(dPoint, dPoint2);

					dPoint3.x = dPoint2.x;
					dPoint3.y = dPoint2.y;
					// When this returns true, the z of dPoint3 is written as the elevation.
					if (triPointTile.getElevationOnTin(dPoint3))
						out.print(Fmt.fmt(dPoint3.z, DIGIT_PLACE) + " ");
					else
						out.print("-9999" + " ");
					// cnt grows for every visited cell, including -9999 cells, so it is zero only
					// when the grid is empty.
					cnt++;
				}
				out.println();
				// Cancellation is checked once per row, so the current row always finishes first;
				// the partial file is closed and left in place.
				if (isCanceled)
				{
					landReport.report(Reportable.REPORT, "キャンセルされました");
					out.close();
					return false;
				}
			}
			out.close();
			@SuppressWarnings("unused")
			File file = new File(FILE_NAME);
			appMediator.setDirectory(new File(FILE_NAME), 280, null);
			landReport.report(Reportable.GOODNEWS, "ファイル[" + FILE_NAME + "]を保存しました");

			// When nx or ny is 0, the file holds only the header and this warning follows.
			if (cnt == 0)
			{
				appMediator.showWarningDialog(MENU_NAME, "標高値が１点も取得できませんでした");
				return false;
			}

			landReport.report(Reportable.REPORT, cnt + "個の点の標高値を取得しました");

			return true;
		} catch (FileNotFoundException ex)
		{
			// Failing to open the output stream ends the run before any cell is sampled.
			landReport.report(Reportable.WARNING, "ファイル[" + FILE_NAME + "]は別プロセスが使用していて保存できません");
			return false;
		} finally
		{
			// This is set after a normal finish, a cancel or a failed open, so progress reads 100
			// afterwards.
			isProcessDone = true;
		}
	}

	/** Measurable.getProgressの実装 */
	@Override
	public int getProgress()
	{
		// For example, currentCount 50 of rectCount 200 gives 25. The value is held at 99 until
		// isProcessDone is set after the file is closed.
		if (isProcessDone)
			return 100;
		if (rectCount == 0)
			return 0;
		long v = (currentCount * 100) / rectCount;
		if (v >= 100)
			v = 99;
		return (int) v;
	}

	/** Measurable.getActivityの実装 */
	@Override
	public String getActivity()
	{
		if (rectCount == 0)
			return "0%";
		long v = (currentCount * 100) / rectCount;

		// Once every cell is counted but the run has not finished, the text switches to a
		// file-saving message.
		if (v >= 100)
			return "標高値取得終了　ファイル保存中...";
		return v + "%";
	}

	/** Measurable.stopTaskの実装 */
	@Override
	public void stopTask()
	{
		// This only sets the flag; the worker stops after completing its current row.
		isCanceled = true;
	}

}
