/*
 * Marks ground (DEM) points in the open laser point cloud by rolling circles of up to five
 * dialog-chosen diameters under the points, along overlapping strips in four directions.
 * actionPerformed checks the data and shows the dialog, then spawn runs process0 on a new thread,
 * which chains process1 through process7. Each strip's points are sorted by distance along the
 * strip, and process7 finds the next point that a circle resting under the current point can touch
 * without enclosing another point, marking both. validLayerElevation then turns these marks into
 * DEM flags, narrowed by closed polylines on FILTER layers of an optional DXF, and
 * processSharpCone repeatedly drops spike points using a TIN of the DEM points. Progress and
 * cancellation run through the inherited measure fields, and the region tiles are shared fields
 * that setupTriPointTile must build before process3 runs.
 */
package ixdefen.main.laser;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.PolygonChecker;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.laser.LaserData;
import ixdefen.laser.LaserPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.dxf.DXFReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CanceledException;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

//=================================================================================
/**
 * 開いている点群をローラー法でフィルタリングするアクション
 */
//=================================================================================
public class LaserFilterRoller1Action extends MeasurableAction
{
//---------------------------------------------------------------------------------
// 定数
//---------------------------------------------------------------------------------
	private static final String MENU_NAME =
		"開いているファイルのフィルタリング";

	private static final int POLYGON_PER_TILE = 100;

	/**
	 * Closed polylines on these DXF layers mark regions. Inside a FILTERnn region a point becomes
	 * DEM only if the roller of diameter nn touched it, and inside FILTER00 every point becomes
	 * DEM; layer names are matched ignoring case.
	 */
	private static final String LAYER_FILTER_00 = "FILTER00";
	private static final String LAYER_FILTER_01 = "FILTER01";
	private static final String LAYER_FILTER_02 = "FILTER02";
	private static final String LAYER_FILTER_04 = "FILTER04";
	private static final String LAYER_FILTER_08 = "FILTER08";
	private static final String LAYER_FILTER_16 = "FILTER16";
	private static final String LAYER_FILTER_32 = "FILTER32";
	private static final String LAYER_FILTER_64 = "FILTER64";

	/**
	 * Closed polylines on this layer limit spike removal to their area; when the layer yields no
	 * tile, spike removal applies to every DEM point.
	 */
	private static final String LAYER_SHARP = "SHARP";

	/**
	 * Upper bound on strip width: a strip is min(diameter, 2.0) wide, so a 1 m roller uses 1 m
	 * strips, while rollers of 2 m and above all use 2 m strips.
	 */
	private static final double ROLLER_WIDTH = 2.0;

//---------------------------------------------------------------------------------
// メンバ変数
//---------------------------------------------------------------------------------
	private AppMediator appMediator;
	/**
	 * Created on first use and kept for later runs; every stage reads its settings from it
	 * (diameters, DEM-and-DSM mode, DXF path, display and spike options).
	 */
	private LaserFilterRoller1Dialog laserFilterRoller1Dialog;
	/**
	 * Reset together with consecutiveConfirm at the start of each run in process1.
	 */
	private int consecutiveChecked;
	/**
	 * Grows, after each diameter's sweep in process5, by the number of points then flagged as
	 * elevation layer; process1 reports it as the number of DEM points added.
	 */
	private int consecutiveConfirm;
	/**
	 * Region DXF, set only after every layer tile has been attempted; process2 uses it to set
	 * elevations on the result TIN.
	 */
	private DXFData dxfDataRegion;
	/**
	 * Merged region tiles, one per FILTER layer plus the SHARP tile; each is null when no DXF was
	 * given or its layer gave no usable closed polyline.
	 */
	private TriPointTile triPointTile00;
	private TriPointTile triPointTile01;
	private TriPointTile triPointTile02;
	private TriPointTile triPointTile04;
	private TriPointTile triPointTile08;
	private TriPointTile triPointTile16;
	private TriPointTile triPointTile32;
	private TriPointTile triPointTile64;
	private TriPointTile triPointTileSharp;

//---------------------------------------------------------------------------------
/**
 * 開いているファイルのフィルタリングアクションを構築する
 * @param	appMediator				アプリケーション全体と通信するためのオブジェクト
 */
//---------------------------------------------------------------------------------
	public LaserFilterRoller1Action(AppMediator appMediator)
	{
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

//---------------------------------------------------------------------------------
/**
 * ダイアログの生成と初期化と登録
 * @param	reportable				レポーダブルオブジェクト
 */
//---------------------------------------------------------------------------------
	void initializeDialog(Reportable reportable)
	{
		// Resets the inherited measurement state, builds the dialog once, reports its settings and
		// then builds the region tiles, so that a caller can go straight to process3, which reads
		// those tiles but does not build them.
		super.measureInitialize();
		if (laserFilterRoller1Dialog == null)
		{
			LandFrame landFrame = appMediator.getLandFrame();
			laserFilterRoller1Dialog = new LaserFilterRoller1Dialog(MENU_NAME);
			laserFilterRoller1Dialog.initialize();
			laserFilterRoller1Dialog.pack();
			laserFilterRoller1Dialog.setLocationToCenter(landFrame);
		}
		laserFilterRoller1Dialog.report(reportable);
		setupTriPointTile();
	}

//---------------------------------------------------------------------------------
/**
 * プライベートデータの消去
 */
//---------------------------------------------------------------------------------
	void clearPrivatedata()
	{
		// Drops the DXF and the tiles so they are not kept after a run; setupTriPointTile builds
		// them again for the next run.
		dxfDataRegion = null;
		triPointTile00 = null;
		triPointTile01 = null;
		triPointTile02 = null;
		triPointTile04 = null;
		triPointTile08 = null;
		triPointTile16 = null;
		triPointTile32 = null;
		triPointTile64 = null;
		triPointTileSharp = null;
	}

//---------------------------------------------------------------------------------
/**
 * アクション処理
 * @param	actionEvent			アクションイベント
 */
//---------------------------------------------------------------------------------
	public void actionPerformed(ActionEvent actionEvent)
	{
		super.measureInitialize();
		appMediator.popReportPanel();

		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT,
			MENU_NAME + "...");
		landReport.report(Reportable.REPORT,
			"ローラーによるフィルタリングでDEM点を追加します");
		// The action stops with a warning, before the dialog appears, if there is no point data or
		// the data holds no points.
		LaserData laserData = LaserMediator.getLaserData(appMediator);
		if (laserData == null)
		{
			appMediator.showWarningDialog(MENU_NAME,
				"レーザ計測点データがありません");
			return;
		}
		if (laserData.size() == 0)
		{
			appMediator.showWarningDialog(MENU_NAME,
				"レーザ計測点の数がゼロです");
			return;
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog; later calls only re-run initialize
		// to refresh its fields.
		if (laserFilterRoller1Dialog == null)
		{
			laserFilterRoller1Dialog = new LaserFilterRoller1Dialog(MENU_NAME);
			laserFilterRoller1Dialog.initialize();
			laserFilterRoller1Dialog.pack();
			laserFilterRoller1Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			laserFilterRoller1Dialog.initialize();
		}
		// isOK is read once show returns; any result other than OK abandons the action with
		// nothing changed.
		laserFilterRoller1Dialog.show();
		if (!laserFilterRoller1Dialog.isOK()) return;

		appMediator.messageToStatusbar(null);
		// The filtering runs off the event thread, so the window and the progress monitor stay
		// responsive.
		spawn(laserData);
	}

//---------------------------------------------------------------------------------
/**
 * 処理の起動
 * @param	laserData			点群データ
 */
//---------------------------------------------------------------------------------
	private void spawn(final LaserData laserData)
	{
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				process0(laserData);
			}
		};
		// The thread is not joined; the end of the run is signalled only by measureProcessDone in
		// process0.
		Thread thread = new Thread(runnable);
		thread.start();
	}

//---------------------------------------------------------------------------------
/**
 * 処理
 * @param	laserData			点群データ
 */
//---------------------------------------------------------------------------------
	private void process0(LaserData laserData)
	{
		LandReport landReport = appMediator.getLandReport();
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		// The previous cursor is saved so that the finally block can restore it whatever happens.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try
		{
			// The monitor is given this action, whose measure fields process2 to process7 update
			// with stage text and counts.
			new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
			process1(laserData);
		}
		catch (OutOfMemoryError oome)
		{
			// Running out of memory is reported in the report panel and in a dialog; any other
			// exception is only printed as a stack trace.
			System.gc();
			landReport.report(Reportable.WARNING,
				"メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			landFrame.setCursor(cursor);
			appMediator.showReportLastRow();
			// Set in every outcome, including cancel and failure.
			measureProcessDone = true;
		}
	}

//---------------------------------------------------------------------------------
/**
 * 処理
 * @param	laserData			点群データ
 */
//---------------------------------------------------------------------------------
	private void process1(LaserData laserData)
	{
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT,
			MENU_NAME + " 開始");
		// Both lists are passed down through process2 and then handed to the mediator.
		CheckInfo checkedInfo = new CheckInfo(10000);
		CheckInfo confirmInfo = new CheckInfo(10000);
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		process2(laserData, checkedInfo, confirmInfo);
		// On cancel the run ends here, so no count, check list or redraw is published.
		if (measureCanceled)
		{
			landReport.report(Reportable.WARNING, "キャンセルされました");
			return;
		}
		landReport.report(Reportable.REPORT,
			consecutiveConfirm + "個のDEM点を追加しました");
		appMediator.setCheckInfoChecked(checkedInfo, MENU_NAME);
		appMediator.setCheckInfoConfirm(confirmInfo);
		// Only one coordinate list panel is raised: the confirm list when it has entries,
		// otherwise the checked list if that has entries.
		if (confirmInfo.size() > 0)
		{
			appMediator.popCoordListPanelConfirm();
		}
		else if (checkedInfo.size() > 0)
		{
			appMediator.popCoordListPanelChecked();
		}
		appMediator.updateDraw();
		landReport.report(Reportable.REPORT,
			MENU_NAME + " 終了");
	}

//---------------------------------------------------------------------------------
/**
 * 処理
 * @param	laserData			点群データ
 * @param	checkedInfo			フォーカスが充てられた計点点リスト
 * @param	confirmInfo			DEM点とするとした計測点のリスト
 */
//---------------------------------------------------------------------------------
	private void process2(LaserData laserData,
		CheckInfo checkedInfo, CheckInfo confirmInfo)
	{
		LandReport landReport = appMediator.getLandReport();
		// The region tiles must exist before process3, which reads them but does not build them.
		setupTriPointTile();
		process3(laserData, checkedInfo, confirmInfo, landReport, null);
		if (measureCanceled) return;

		// Displaying the DEM counts as a single step, so progress is set to 0 of 1.
		if (laserFilterRoller1Dialog.isShowDem())
		{
			// DEM点の表示
			measureString1 = "DEM点表示処理";
			measureCountAll = 1;
			measureCountCurrent = 0;
			LaserMediator.showLaserData(laserData, MENU_NAME, appMediator);
			if (measureCanceled) return;
		}
		if (laserFilterRoller1Dialog.isShowTin())
		{
			// A TIN is built from the DEM points and shown; when a region DXF was read, that DXF's
			// elevations are then set from this TIN.
			try
			{
				// TIN作成
				TriPointTile triPointTile = LaserMediator.createTin(laserData,
					false, true, false, MENU_NAME + " DEMのTIN作成", false,
					0.0, appMediator);
				LaserMediator.showTin(triPointTile, true, appMediator);
				if (dxfDataRegion != null)
				{
					dxfDataRegion.setElevationOnTin(triPointTile, 10.0);
				}
			}
			catch (CanceledException ce)
			{
				// Cancelling TIN creation is turned into the shared cancel flag.
				measureCanceled = true;
			}
		}
		// Reached only when no cancel stopped the earlier steps; the returns above skip it.
		clearPrivatedata();
	}

//---------------------------------------------------------------------------------
/**
 * 処理
 * @param	laserData			点群データ
 */
//---------------------------------------------------------------------------------
	void process3(LaserData laserData,
		CheckInfo checkedInfo, CheckInfo confirmInfo, LandReport landReport,
		String string0)
	{
		// Caller text for the progress monitor; process2 passes null.
		measureString0 = string0;
		LaserPoint[] laserPointArray = laserData.getPointArray();
		if (laserPointArray == null) return;
		// Order matters: the roller sweeps and region promotion settle the DEM set, which
		// processSharpCone then thins.
		process4(laserPointArray, laserData, checkedInfo, confirmInfo,
			landReport);
		processSharpCone(laserData);
	}

//---------------------------------------------------------------------------------
/**
 * 処理
 * @param	laserPointArray		レーザ計測点の配列
 * @param	laserData			レーザ計測点データ
 * @param	checkedInfo			フォーカスが充てられた計点点リスト
 * @param	confirmInfo			DEM点とするとした計測点のリスト
 * @param	landReport			レポーダブルオブジェクト
 */
//---------------------------------------------------------------------------------
	private void process4(LaserPoint[] laserPointArray, LaserData laserData,
		CheckInfo checkedInfo, CheckInfo confirmInfo, LandReport landReport)
	{
		// Five diameter slots are read from the dialog; a zero slot is unused, and each filled
		// slot runs a full four-direction sweep in turn.
		for (int ii = 0; ii <= 4; ++ii)
		{
			double diameter = laserFilterRoller1Dialog.getDiameterSide(ii);
			if (diameter == 0) continue;
			int diameterCode;
			// Only 1, 2, 4, 8, 16, 32 and 64 are accepted, each compared with Geom2d.isSame. The
			// matched value becomes the byte code stored on touched points and tested later by
			// validLayerElevation; any other diameter is reported and skipped.
			if (Geom2d.isSame(diameter, 1))
			{
				diameterCode = 1;
			}
			else if (Geom2d.isSame(diameter, 2))
			{
				diameterCode = 2;
			}
			else if (Geom2d.isSame(diameter, 4))
			{
				diameterCode = 4;
			}
			else if (Geom2d.isSame(diameter, 8))
			{
				diameterCode = 8;
			}
			else if (Geom2d.isSame(diameter, 16))
			{
				diameterCode = 16;
			}
			else if (Geom2d.isSame(diameter, 32))
			{
				diameterCode = 32;
			}
			else if (Geom2d.isSame(diameter, 64))
			{
				diameterCode = 64;
			}
			else
			{
				landReport.report(Reportable.WARNING,
					"ローラ法の直径" + diameter + "は未サポートです");
				continue;
			}
			process5(laserData, laserPointArray, diameter, (byte)diameterCode,
				checkedInfo, confirmInfo);
		}
		// Promotion to DEM happens only once, after all diameters have marked their points.
		validLayerElevation(laserPointArray);
	}

//---------------------------------------------------------------------------------
/**
 * 処理
 * @param	laserData			レーザ計測点データ
 * @param	laserPointArray		レーザ計測点の配列
 * @param	diameter			ローラーの直径
 * @param	diameterCode		ローラーの直径コード
 * @param	checkedInfo			フォーカスが充てられた計点点リスト
 * @param	confirmInfo			DEM点とするとした計測点のリスト
 */
//---------------------------------------------------------------------------------
	private void process5(LaserData laserData, LaserPoint[] laserPointArray,
		double diameter, byte diameterCode,
		CheckInfo checkedInfo, CheckInfo confirmInfo)
	{
		// Valid and roller state are reset on every point before each diameter's sweep.
		for (int ii = 0; ii < laserPointArray.length; ++ii)
		{
			laserPointArray[ii].resetValid();
			laserPointArray[ii].resetRoller();
		}
		// Sized for the worst case of every point falling in one strip; the list is cleared and
		// reused for each strip.
		ArrayList arrayList = new ArrayList(laserPointArray.length); // max
		Rect3d boundingBox = laserData.getBoundingBox();
		// Example: diameter 8 gives width 2.0 and step 0.5, and diameter 1 gives width 1.0 and
		// step 0.25. With the step a quarter of the width, neighbouring strips overlap by three
		// quarters, so away from the edges a point lies in about four strips per direction.
		double width = (diameter >= ROLLER_WIDTH) ? ROLLER_WIDTH : diameter;
		double step = width / 4.0;

// 縦
		Chk.wrt("LaserFilterRoller1Action::process4 diameter="
			+diameter);
		Chk.wrt("LaserFilterRoller1Action::process4 width="
			+width);
		Chk.wrt("LaserFilterRoller1Action::process4 step="
			+step);
		// Strip count chosen so the last strip reaches the far edge: an X extent of 100 with step
		// 0.5 gives 201 strips. The break below stops early if a strip would start at or past
		// maxX.
		int sizeX = (int)((boundingBox.maxX - boundingBox.minX) / step) + 1;
		Chk.wrt("LaserFilterRoller1Action::process4 sizeX="
			+sizeX);

		measureString1 = "ローラー法 縦 直径=" + diameter;
		measureCountAll = sizeX;
		for (int ii = 0; ii < sizeX; ++ii)
		{
			measureCountCurrent = ii;

			// Vertical strips span the full Y range, and the distance along the strip is the
			// point's Y.
			double minX = boundingBox.minX + step * ii;
			if (minX >= boundingBox.maxX) break;
			double maxX = minX + width;
			double minY = boundingBox.minY;
			double maxY = boundingBox.maxY;
			arrayList.clear();
			for (int jj = 0; jj < laserPointArray.length; ++jj)
			{
				double x = laserPointArray[jj].getCoordX();
				double y = laserPointArray[jj].getCoordY();
				if ((minX <= x) && (x <= maxX) &&
					(  minY <= y) && (y <= maxY))
				{
					arrayList.add(new DataSet(laserPointArray[jj], y));
				}
			}
			process6(arrayList, diameter, diameterCode);
			if (measureCanceled) return;
		}

// 横
		int sizeY = (int)((boundingBox.maxY - boundingBox.minY) / step) + 1;
		Chk.wrt("LaserFilterRoller1Action::process4 sizeY="
			+sizeY);

		measureString1 = "ローラー法 横 直径=" + diameter;
		measureCountAll = sizeY;
		for (int ii = 0; ii < sizeY; ++ii)
		{
			measureCountCurrent = ii;

			// Horizontal strips span the full X range, and the distance along the strip is the
			// point's X.
			double minY = boundingBox.minY + step * ii;
			if (minY >= boundingBox.maxY) break;
			double maxY = minY + width;
			double minX = boundingBox.minX;
			double maxX = boundingBox.maxX;
			arrayList.clear();
			for (int jj = 0; jj < laserPointArray.length; ++jj)
			{
				double x = laserPointArray[jj].getCoordX();
				double y = laserPointArray[jj].getCoordY();
				if ((minX <= x) && (x <= maxX) &&
					(minY <= y) && (y <= maxY))
				{
					arrayList.add(new DataSet(laserPointArray[jj], x));
				}
			}
			process6(arrayList, diameter, diameterCode);
			if (measureCanceled) return;
		}

// 傾き45
		double sqrt2 = Math.sqrt(2);
		// sizeA is only an upper bound on the diagonal strip count; the breaks below end each
		// diagonal loop once the strips leave the box.
		int sizeA = sizeX + sizeY;
		// a = y - x is constant along lines rising at 45 degrees. Over the box it runs from eA =
		// minY - maxX up to dA = maxY - minX, and the strips walk down from dA.
		double dA = boundingBox.maxY - boundingBox.minX;
		double eA = boundingBox.minY - boundingBox.maxX;
		// Origin for distances along the rising strips: the line x + y = minX + minY through the
		// lower-left corner.
		double dB = boundingBox.minX + boundingBox.minY;

// 右上がり
		measureString1 = "ローラー法 右上がり 直径=" + diameter;
		measureCountAll = sizeA;
		for (int ii = 0; ii < sizeA; ++ii)
		{
			measureCountCurrent = ii;

			// Stepping a by sqrt2 * step moves the strip by step measured at right angles, and a
			// band sqrt2 * width wide in a is width wide on the ground, matching the axis strips.
			double maxA = dA - sqrt2 * step * ii;
			if (maxA <= eA) break;
			double minA = maxA - width * sqrt2;
			arrayList.clear();

			for (int jj = 0; jj < laserPointArray.length; ++jj)
			{
				double x = laserPointArray[jj].getCoordX();
				double y = laserPointArray[jj].getCoordY();
				double a = y - x;
				double b = y + x - dB;
				if ((minA <= a) && (a <= maxA))
				{
					// 帯に沿った距離
					b *= b;
					b /= 2;
					b = Math.sqrt(b);
					arrayList.add(new DataSet(laserPointArray[jj], b));
				}
			}
			process6(arrayList, diameter, diameterCode);
			if (measureCanceled) return;
		}

		// For falling strips x + y is constant along each strip; the strips walk up from eB = minX
		// + minY until they pass fB = maxX + maxY.
		double eB = boundingBox.minX + boundingBox.minY;
		double fB = boundingBox.maxX + boundingBox.maxY;
		double dC = boundingBox.maxY - boundingBox.minX;

// 右下がり
		measureString1 = "ローラー法 右下がり 直径=" + diameter;
		measureCountAll = sizeA;
		for (int ii = 0; ii < sizeA; ++ii)
		{
			measureCountCurrent = ii;

			double minB = eB + sqrt2 * step * ii;
			if (minB >= fB) break;
			double maxB = minB + sqrt2 * width;
			arrayList.clear();

			for (int jj = 0; jj < laserPointArray.length; ++jj)
			{
				double x = laserPointArray[jj].getCoordX();
				double y = laserPointArray[jj].getCoordY();
				double a = y + x;
				if ((minB <= a) && (a <= maxB))
				{
					// 帯に沿った距離
					double b = y - x - dC;
					b *= b;
					b /= 2;
					b = Math.sqrt(b);
					arrayList.add(new DataSet(laserPointArray[jj], b));
				}
			}
			process6(arrayList, diameter, diameterCode);
			if (measureCanceled) return;
		}

		// These counts are only written through Chk.wrt, except that each elevation-layer point
		// also adds one to consecutiveConfirm.
		int demCount = 0;
		int dsmCount = 0;
		for (int ii = 0; ii < laserPointArray.length; ++ii)
		{
			if (laserPointArray[ii].isLayerElevation())
			{
				++demCount;
				++consecutiveConfirm;
			}
			if (laserPointArray[ii].isLayerSurface())
			{
				++dsmCount;
			}
		}
		Chk.wrt("LaserFilterRoller1Action::process4 DEM count="
			+demCount
			+" / "+laserPointArray.length
			+" "+Fmt.fmt(((double)demCount * 100) / laserPointArray.length, 1)
			+"%");
		Chk.wrt("LaserFilterRoller1Action::process4 DSM count="
			+dsmCount
			+" / "+laserPointArray.length
			+" "+Fmt.fmt(((double)dsmCount * 100) / laserPointArray.length, 1)
			+"%");
	}

//---------------------------------------------------------------------------------
/**
 * 処理
 * @param	arrayList			データセットのArrayList, ソートされる
 * @param	diameter			ローラーの直径
 * @param	diameterCode		ローラーの直径コード
 */
//---------------------------------------------------------------------------------
	private void process6(ArrayList arrayList,
		double diameter, byte diameterCode)
	{
		// Strips with no points are skipped.
		if (arrayList.isEmpty()) return;
		Object[] objectArray = arrayList.toArray();
		// Sorted by distance along the strip and then by elevation, using DataSet.compareTo.
		Arrays.sort(objectArray);
		DataSet[] dataSet = new DataSet[objectArray.length];
		System.arraycopy(objectArray, 0, dataSet, 0, objectArray.length);

// 頭とお尻は除外
		double startValid = diameter / 2 + dataSet[0].distance;
		// Start points must lie more than a radius inside both ends of the strip, because the
		// strip holds no points beyond its ends to test a circle against. Example: distances 0 to
		// 10 with diameter 4 allow only starts with 2 < distance < 8.
		double endValid = dataSet[dataSet.length - 1].distance - diameter / 2;
		for (int ii = 0; ii < dataSet.length; ++ii)
		{
			if ((startValid < dataSet[ii].distance) &&
				(dataSet[ii].distance < endValid))
			{
				// When a partner is found, the loop jumps to it, so the roller continues from the
				// touched point; -1 moves on to the next start.
				int jj = process7(ii, dataSet, diameter, diameterCode, true);
				if (jj > ii) ii = jj - 1;
			}
			// Cancel is checked per start point only in the DEM pass; the DSM pass below has no
			// such check.
			if (measureCanceled) return;
		}
		// In DEM-and-DSM mode the same underside roll is repeated on negated elevations, which
		// rolls the circle over the top of the points. Touched points are then marked as surface
		// instead of receiving the diameter code, and only the DataSet copies are negated.
		if (laserFilterRoller1Dialog.isDemAndDsm())
		{
			for (int ii = 0; ii < dataSet.length; ++ii)
			{
				dataSet[ii].elevation = -dataSet[ii].elevation;
			}
			for (int ii = 0; ii < dataSet.length; ++ii)
			{
				if ((startValid < dataSet[ii].distance) &&
					(dataSet[ii].distance < endValid))
				{
					int jj = process7(ii, dataSet, diameter, diameterCode,
						false);
					if (jj > ii) ii = jj - 1;
				}
			}
		}
	}

//---------------------------------------------------------------------------------
/**
 * 処理
 * @param	index0				データ配列の最初のインデックス
 * @param	dataSet				ソート済みのデータセット配列
 * @param	diameter			ローラーの直径
 * @param	diameterCode		ローラーの直径コード
 * @param	isDem				ＤＥＭならtrue、ＤＳＭならfalse
 * @return						ローラーが接した相手のインデックス、なければ-1
 */
//---------------------------------------------------------------------------------
	private int process7(int index0, DataSet[] dataSet,
		double diameter, byte diameterCode, boolean isDem)
	{
		double radius = diameter / 2;
		double radSq = radius * radius;
		// The start point is one contact of a circle of the given radius lying below the points;
		// the candidates are the following points less than one diameter further along.
		double distance0 = dataSet[index0].distance;
		double elevation0 = dataSet[index0].elevation;

		for (int ii = index0 + 1; ii < dataSet.length; ++ii)
		{
			double distance1 = dataSet[ii].distance;
			// Sorted order lets the scan stop at the first point a full diameter or more away.
			// This also keeps both acos arguments below within -1..1.
			if (distance1 >= distance0 + diameter) break;
			double elevation1 = dataSet[ii].elevation;
			// At the same distance (within Geom2d.isSame), a lower point means no circle can rest
			// under the start, so the start is abandoned; equal or higher points are just passed
			// over.
			if (Geom2d.isSame(distance0, distance1))
			{
				if (elevation1 < elevation0)
				{
					return -1;
				}
				continue;
			}
			// dis0 != dis1
			double tmpX = Double.NEGATIVE_INFINITY;
			// Negative infinity in tmpY means no circle has been found yet.
			double tmpY = Double.NEGATIVE_INFINITY;
			// First the circle of this radius through both points is tried, with its centre read
			// from Geom2d.centerX and centerY. That circle is rejected unless its centre is
			// strictly below both points.
			if (Geom2d.getCircleFrom2Point(distance0, elevation0,
					distance1, elevation1, radius, false))
			{
				tmpX = Geom2d.centerX;
				tmpY = Geom2d.centerY;
				if ((elevation0 <= tmpY) || (elevation1 <= tmpY)) continue;
			}
			// When no circle passes through both points, the code falls back to a circle that
			// meets one of the two points level with its centre.
			if (tmpY == Double.NEGATIVE_INFINITY)
			{
				if (elevation1 >= elevation0) // up
				{
					// Rising case: the centre sits one radius ahead of the start and is dropped to
					// pass through the partner. Example: radius 2, start (0, 0), partner (1, 10):
					// centre X is 2, theta = acos(-0.5), centre Y = 10 - 2 * 0.866 = 8.27, which
					// is accepted because it is not below 0.
					tmpX = distance0 + radius;
					double theta = Math.acos((distance1 - tmpX) / radius);
					tmpY = elevation1 - radius * Math.sin(theta);
					if (tmpY >= elevation0)
					{
						//OK
					}
					else
					{
						Chk.wrt("LaserFilterRoller1Action::process7 A tmpY="
							+tmpY+" < y0="+elevation0);
						tmpY = Double.NEGATIVE_INFINITY;
					}
				}
				else if (elevation1 <= elevation0 - radius) // down
				{
					// Falling case, used only for drops of at least one radius: the centre sits
					// one radius before the partner and passes through the start, and it is kept
					// only if it is not below the partner.
					tmpX = distance1 - radius;
					double theta = Math.acos((distance0 - tmpX) / radius);
					tmpY = elevation0 - radius * Math.sin(theta);
					if (tmpY >= elevation1)
					{
						//OK
					}
					else
					{
						Chk.wrt("LaserFilterRoller1Action::process7 B tmpY="
							+tmpY+" < y1="+elevation1);
						tmpY = Double.NEGATIVE_INFINITY;
					}
				}
				// A smaller drop with no circle through both points gives no circle, so the
				// partner is passed over.
				if (tmpY == Double.NEGATIVE_INFINITY) continue;
			}
			// Only points within one radius of the centre horizontally can touch the circle.
			double minX = tmpX - radius;
			double maxX = tmpX + radius;

			// チェック1 展開左側
			boolean flag1 = false;
			// Any other point at or below the centre height, or strictly inside the circle, blocks
			// this circle; points lying exactly on it do not.
			for (int jj = index0 - 1; jj >= 0; --jj)
			{
				double x = dataSet[jj].distance;
				if (x < minX) break;
				double y = dataSet[jj].elevation;
				if (y <= tmpY) // 重なっている
				{
					flag1 = true;
					break;
				}
				double diffX = x - tmpX;
				double diffY = y - tmpY;
				if (diffX * diffX + diffY * diffY < radSq) // 重なっている
				{
					flag1 = true;
					break;
				}
			} // for index0 -1

			// チェック2 展開右側
			for (int jj = index0 + 1; jj < dataSet.length; ++jj)
			{
				// The right-hand scan starts just after the start point, so points between the two
				// contacts are tested too; only the partner itself is skipped.
				if (jj == ii) continue;
				double x = dataSet[jj].distance;
				if (maxX < x) break;
				double y = dataSet[jj].elevation;
				if (y <= tmpY) // 重なっている
				{
					flag1 = true;
					break;
				}
				double diffX = x - tmpX;
				double diffY = y - tmpY;
				if (diffX * diffX + diffY * diffY < radSq) // 重なっている
				{
					flag1 = true;
					break;
				}
			} // for index0 +1

			// A blocked circle moves on to the next candidate partner.
			if (flag1) continue;

			// レイヤを変更
			if (isDem)
			{
				// Both contacts receive the diameter code, which validLayerElevation later turns
				// into DEM flags.
				dataSet[index0].laserPoint.setDiameter(diameterCode);
				dataSet[ii].laserPoint.setDiameter(diameterCode);
			}
			else
			{
				dataSet[index0].laserPoint.setLayerSurface(); // ＤＳＭ
				dataSet[ii].laserPoint.setLayerSurface();
			}
			// The partner's index becomes the next start in process6.
			return ii; // for ii
		}
		// No unblocked circle reaches any point within one diameter.
		return -1;
	}

//---------------------------------------------------------------------------------
/**
 * ＹＺを保持するデータ
 */
//---------------------------------------------------------------------------------
	private class DataSet implements Comparable
	{
		DataSet(LaserPoint laserPoint, double distance)
		{
			this.laserPoint = laserPoint;
			this.distance = distance;
			// Elevation is copied from Z so that process6 can negate it for the DSM pass without
			// changing the point.
			this.elevation = laserPoint.getCoordZ();
		}
		/**
		 * Orders by distance, then by elevation, so points at the same distance come lowest first;
		 * it returns 0 only when both values match.
		 */
		public int compareTo(Object object)
		{
			DataSet dataSet = (DataSet)object;
			if (distance < dataSet.distance) return -1;
			if (distance > dataSet.distance) return 1;
			if (elevation < dataSet.elevation) return -1;
			if (elevation > dataSet.elevation) return 1;
			return 0;
		}
		LaserPoint laserPoint;
		double elevation;
		/**
		 * Measured along the current strip, so its meaning differs with the strip direction.
		 */
		double distance;
	} // DataSet

//---------------------------------------------------------------------------------
/**
 * フィルタリング範囲指定DXFからＴＩＮタイルを作成する
 */
//---------------------------------------------------------------------------------
	private void setupTriPointTile()
	{
		LandReport landReport = appMediator.getLandReport();
		// Everything is cleared first, so an empty path, a missing file or a failed read leaves no
		// tiles from an earlier run.
		dxfDataRegion = null;
		triPointTile00 = null;
		triPointTile01 = null;
		triPointTile02 = null;
		triPointTile04 = null;
		triPointTile08 = null;
		triPointTile16 = null;
		triPointTile32 = null;
		triPointTile64 = null;
		triPointTileSharp = null;
	//-----------------------------------------------------------------------------
	// DXF
	//-----------------------------------------------------------------------------
		String dxfOpen = laserFilterRoller1Dialog.getDxfOpen();
		// With no DXF path there are no regions: every roller-touched point is handled as lying
		// outside all regions, and spike removal is not limited.
		if ((dxfOpen == null) || (dxfOpen.length() == 0)) return;
		File file = new File(dxfOpen);
		if (!file.exists())
		{
			landReport.report(Reportable.WARNING,
				"フィルタリング範囲指定DXF "+dxfOpen+"がありません");
			return;
		}
		DXFData dxfData = DXFReadAction.process4(file, true, 5.0, false,
			false, false, null, -9, true, true, 0.0, true, false,
			true, true, MENU_NAME, appMediator);
		if (dxfData == null)
		{
			landReport.report(Reportable.WARNING,
				file.getAbsolutePath()+"のリードに失敗しました");
			return;
		}
		// Each layer is tried independently; a missing layer only leaves its tile null, and
		// createTriPointTile reports the warning.
		triPointTile00 = createTriPointTile(dxfData, LAYER_FILTER_00);
		if (triPointTile00 != null)
		{
			landReport.report(Reportable.REPORT,
				file.getAbsolutePath()+" フィルタリング範囲指定 レイヤ="+LAYER_FILTER_00);
		}
		triPointTile01 =
			createTriPointTile(dxfData, LAYER_FILTER_01);
		if (triPointTile01 != null)
		{
			landReport.report(Reportable.REPORT,
				file.getAbsolutePath()+" フィルタリング範囲指定 レイヤ="+LAYER_FILTER_01);
		}
		triPointTile02 =
			createTriPointTile(dxfData, LAYER_FILTER_02);
		if (triPointTile02 != null)
		{
			landReport.report(Reportable.REPORT,
				file.getAbsolutePath()+" フィルタリング範囲指定 レイヤ="+LAYER_FILTER_02);
		}
		triPointTile04 = createTriPointTile(dxfData, LAYER_FILTER_04);
		if (triPointTile04 != null)
		{
			landReport.report(Reportable.REPORT,
				file.getAbsolutePath()+" フィルタリング範囲指定 レイヤ="+LAYER_FILTER_04);
		}
		triPointTile08 = createTriPointTile(dxfData, LAYER_FILTER_08);
		if (triPointTile08 != null)
		{
			landReport.report(Reportable.REPORT,
				file.getAbsolutePath()+" フィルタリング範囲指定 レイヤ="+LAYER_FILTER_08);
		}
		triPointTile16 = createTriPointTile(dxfData, LAYER_FILTER_16);
		if (triPointTile16 != null)
		{
			landReport.report(Reportable.REPORT,
				file.getAbsolutePath()+" フィルタリング範囲指定 レイヤ="+LAYER_FILTER_16);
		}
		triPointTile32 = createTriPointTile(dxfData, LAYER_FILTER_32);
		if (triPointTile32 != null)
		{
			landReport.report(Reportable.REPORT,
				file.getAbsolutePath()+" フィルタリング範囲指定 レイヤ="+LAYER_FILTER_32);
		}
		triPointTile64 = createTriPointTile(dxfData, LAYER_FILTER_64);
		if (triPointTile64 != null)
		{
			landReport.report(Reportable.REPORT,
				file.getAbsolutePath()+" フィルタリング範囲指定 レイヤ="+LAYER_FILTER_64);
		}
		triPointTileSharp = createTriPointTile(dxfData, LAYER_SHARP);
		if (triPointTileSharp != null)
		{
			landReport.report(Reportable.REPORT,
				file.getAbsolutePath()+" フィルタリング範囲指定 レイヤ="+LAYER_SHARP);
		}
		// Set last, so it is non-null only when the file was read.
		dxfDataRegion = dxfData;
	}

//---------------------------------------------------------------------------------
/**
 * ＴＩＮタイル作成
 * @param	dxfData				DXFデータ
 * @param	layerName			レイヤ名
 * @return						ＴＩＮタイルまたはnull
 */
//---------------------------------------------------------------------------------
	private TriPointTile createTriPointTile(DXFData dxfData, String layerName)
	{
		LandReport landReport = appMediator.getLandReport();
		DXFPolyline[] dxfPolylineArray = dxfData.getPolylineArray();
		// When the DXF has no polylines at all, the same warning repeats once for each layer
		// tried.
		if (dxfPolylineArray == null)
		{
			landReport.report(Reportable.WARNING,
				dxfData.getFullName()+"にはポリラインがありません");
			return null;
		}
		ArrayList arrayList = new ArrayList(dxfPolylineArray.length);
		for (int ii = 0; ii < dxfPolylineArray.length; ++ii)
		{
			// Only closed polylines on the layer, compared ignoring case, are used; their 3D
			// polylines are cloned before being handed to the checker.
			if (!dxfPolylineArray[ii].isClosed()) continue;
			if (dxfPolylineArray[ii].getLayerName(
				).compareToIgnoreCase(layerName) == 0)
			{
				arrayList.add(dxfPolylineArray[ii].getPolyline3d().clone());
			}
		}
		int size = arrayList.size();
		if (size == 0)
		{
			landReport.report(Reportable.WARNING,
				dxfData.getFullName()+"にはレイヤ"+layerName
				+"の閉じたポリラインがありません");
			return null;
		}
		Chk.wrt("LaserFilterRoller1Action::createTriPointTile size="+size
			+"/"+dxfPolylineArray.length);
	//-----------------------------------------------------------------------------
		// PolygonChecker
	//-----------------------------------------------------------------------------
		PolygonChecker polygonChecker =
			PolygonCheckerUtil.createPolygonChecker(arrayList, false, true, null);
		// The closed polylines go through PolygonChecker, which yields outside polygons, and each
		// of these becomes a TIN tile. A failure at any step drops the whole layer by returning
		// null.
		if (polygonChecker == null)
		{
			ErrorLog.println(
				"LaserFilterRoller1Action::createTriPointTile fail polygonChecker");
			return null;
		}
		PolygonOutside[] polygonOutsideArray =
			polygonChecker.referPolygonOutside();
		if (polygonOutsideArray == null)
		{
			ErrorLog.println(
				"LaserFilterRoller1Action::createTriPointTile null polygonOutside");
			return null;
		}
		TriPointTile[] triPointTileArray =
			new TriPointTile[polygonOutsideArray.length];
		for (int ii = 0; ii < polygonOutsideArray.length; ++ii)
		{
			triPointTileArray[ii] = polygonOutsideArray[ii].createTriPointTile();
			if (triPointTileArray[ii] == null)
			{
				ErrorLog.println(
					"LaserFilterRoller1Action::createTriPointTile"
					+" fail polygonOutside[ii].createTriPointTile()");
				return null;
			}
		}
		// The per-polygon tiles are merged into one tile, whose isInTriangle serves as the region
		// test.
		return TriPointTile.createMerged(triPointTileArray);
	}

//---------------------------------------------------------------------------------
/**
 * フィルタリング範囲を基にレイヤをＤＥＭにする
 * @param	laserPointArray		レーザ計測点の配列
 * @return						ＤＥＭにした点の数
 */
//---------------------------------------------------------------------------------
	private int validLayerElevation(LaserPoint[] laserPointArray)
	{
		LandReport landReport = appMediator.getLandReport();
		// DEM-and-DSM mode adds a condition: a touched point is promoted only if the DSM pass also
		// marked it as surface.
		boolean demAndDsm = laserFilterRoller1Dialog.isDemAndDsm();
		int demCount00 = 0;
		int demCount01 = 0;;
		int demCount02 = 0;;
		int demCount04 = 0;;
		int demCount08 = 0;;
		int demCount16 = 0;;
		int demCount32 = 0;;
		int demCount64 = 0;;
		int demCountMap = 0; //	範囲外

		for (int ii = 0; ii < laserPointArray.length; ++ii)
		{
			// Regions are tested from 64 down to 00, and the first one containing the point
			// decides, so where regions overlap the largest diameter wins.
			if ((triPointTile64 != null) &&
				triPointTile64.isInTriangle(laserPointArray[ii].x,
					laserPointArray[ii].y))
			{
				// Inside a FILTERnn region only a point carrying diameter code nn is promoted, so
				// a point in a FILTER08 region touched only by the 2 m roller stays as it is. No
				// point is demoted here.
				if (laserPointArray[ii].isDiameter((byte)64))
				{
					if (demAndDsm)
					{
						if (laserPointArray[ii].isLayerSurface())
						{
							laserPointArray[ii].setLayerElevation(true);
							++demCount64;
						}
					}
					else
					{
						laserPointArray[ii].setLayerElevation(true);
						++demCount64;
					}
				}
			}
			else if ((triPointTile32 != null) &&
				triPointTile32.isInTriangle(laserPointArray[ii].x,
					laserPointArray[ii].y))
			{
				if (laserPointArray[ii].isDiameter((byte)32))
				{
					if (demAndDsm)
					{
						if (laserPointArray[ii].isLayerSurface())
						{
							laserPointArray[ii].setLayerElevation(true);
							++demCount32;
						}
					}
					else
					{
						laserPointArray[ii].setLayerElevation(true);
						++demCount32;
					}
				}
			}
			else if ((triPointTile16 != null) &&
				triPointTile16.isInTriangle(laserPointArray[ii].x,
					laserPointArray[ii].y))
			{
				if (laserPointArray[ii].isDiameter((byte)16))
				{
					if (demAndDsm)
					{
						if (laserPointArray[ii].isLayerSurface())
						{
							laserPointArray[ii].setLayerElevation(true);
							++demCount16;
						}
					}
					else
					{
						laserPointArray[ii].setLayerElevation(true);
						++demCount16;
					}
				}
			}
			else if ((triPointTile08 != null) &&
				triPointTile08.isInTriangle(laserPointArray[ii].x,
					laserPointArray[ii].y))
			{
				if (laserPointArray[ii].isDiameter((byte)8))
				{
					if (demAndDsm)
					{
						if (laserPointArray[ii].isLayerSurface())
						{
							laserPointArray[ii].setLayerElevation(true);
							++demCount08;
						}
					}
					else
					{
						laserPointArray[ii].setLayerElevation(true);
						++demCount08;
					}
				}
			}
			else if ((triPointTile04 != null) &&
				triPointTile04.isInTriangle(laserPointArray[ii].x,
					laserPointArray[ii].y))
			{
				if (laserPointArray[ii].isDiameter((byte)4))
				{
					if (demAndDsm)
					{
						if (laserPointArray[ii].isLayerSurface())
						{
							laserPointArray[ii].setLayerElevation(true);
							++demCount04;
						}
					}
					else
					{
						laserPointArray[ii].setLayerElevation(true);
						++demCount04;
					}
				}
			}
			else if ((triPointTile02 != null) &&
				triPointTile02.isInTriangle(laserPointArray[ii].x,
					laserPointArray[ii].y))
			{
				if (laserPointArray[ii].isDiameter((byte)2))
				{
					if (demAndDsm)
					{
						if (laserPointArray[ii].isLayerSurface())
						{
							laserPointArray[ii].setLayerElevation(true);
							++demCount02;
						}
					}
					else
					{
						laserPointArray[ii].setLayerElevation(true);
						++demCount02;
					}
				}
			}
			else if ((triPointTile01 != null) &&
				triPointTile01.isInTriangle(laserPointArray[ii].x,
					laserPointArray[ii].y))
			{
				if (laserPointArray[ii].isDiameter((byte)1))
				{
					if (demAndDsm)
					{
						if (laserPointArray[ii].isLayerSurface())
						{
							laserPointArray[ii].setLayerElevation(true);
							++demCount01;
						}
					}
					else
					{
						laserPointArray[ii].setLayerElevation(true);
						++demCount01;
					}
				}
			}
			else if ((triPointTile00 != null) &&
				triPointTile00.isInTriangle(laserPointArray[ii].x,
					laserPointArray[ii].y))
			{
				// Inside FILTER00 every point becomes DEM, touched or not, and the DSM condition
				// does not apply.
				laserPointArray[ii].setLayerElevation(true);
				++demCount00;
			}
			else // 範囲外
			{
				// １ｍ２ｍ４ｍ８ｍ１６ｍ３２ｍ６４ｍのいずれかのローラーが接したレーザ点
				if (laserPointArray[ii].isDiameter((byte)1) ||
					laserPointArray[ii].isDiameter((byte)2) ||
					laserPointArray[ii].isDiameter((byte)4) ||
					laserPointArray[ii].isDiameter((byte)8) ||
					laserPointArray[ii].isDiameter((byte)16) ||
					laserPointArray[ii].isDiameter((byte)32) ||
					laserPointArray[ii].isDiameter((byte)64))
				{
					// Outside every region, the DEM-and-DSM surface condition applies just as it
					// does inside the diameter regions.
					if (demAndDsm)
					{
						if (laserPointArray[ii].isLayerSurface())
						{
							laserPointArray[ii].setLayerElevation(true);
							++demCountMap;
						}
					}
					else
					{
						laserPointArray[ii].setLayerElevation(true);
						++demCountMap;
					}
				}
			}
		} // for laserPointArray
		landReport.report(Reportable.REPORT,
			"範囲内でFILTER64でDEM点になった点数="+demCount64);
		landReport.report(Reportable.REPORT,
			"範囲内でFILTER32でDEM点になった点数="+demCount32);
		landReport.report(Reportable.REPORT,
			"範囲内でFILTER16でDEM点になった点数="+demCount16);
		landReport.report(Reportable.REPORT,
			"範囲内でFILTER08でDEM点になった点数="+demCount08);
		landReport.report(Reportable.REPORT,
			"範囲内でFILTER00でDEM点になった点数="+demCount00);
		landReport.report(Reportable.REPORT,
			"範囲内でFILTER04でDEM点になった点数="+demCount04);
		landReport.report(Reportable.REPORT,
			"範囲内でFILTER02でDEM点になった点数="+demCount02);
		landReport.report(Reportable.REPORT,
			"範囲内でFILTER01でDEM点になった点数="+demCount01);
		landReport.report(Reportable.REPORT,
			"範囲外でDEM点になった点数="+demCountMap);
		// The total covers every region plus the points outside them.
		return demCount00 + demCount01 + demCount02
			+ demCount04 + demCount08 + demCount16 + demCount32 + demCount64
			+ demCountMap;
	}

//---------------------------------------------------------------------------------
/**
 * 突起処理
 * @param	laserData			点群データ
 */
//---------------------------------------------------------------------------------
	private void processSharpCone(LaserData laserData)
	{
		// Runs only when spike removal is enabled; the dialog angle in degrees is converted to
		// radians for TINCreator.isSharpCone.
		if (!laserFilterRoller1Dialog.isSharpCone()) return;
		double thetaDeg = laserFilterRoller1Dialog.getElevationAngleDegree();
		double theta = Math.toRadians(thetaDeg);
		measureString1 = "突起処理のためのTIN作成";
		try
		{
			String string;
			// At most five rounds, each rebuilding the TIN from the remaining DEM points, so
			// spikes exposed by earlier removals can be caught. The loop stops as soon as a round
			// removes nothing or cannot build a TIN.
			for (int ii = 0; ii < 5; ++ii)
			{
				string = "突起処理のためのTIN作成 " + (ii + 1)
					+ "/5";
				int count = processSharpCone1(laserData, theta, string);
				if (count <= 0) break;
			} // for ii
		}
		catch (CanceledException ce)
		{
			// Cancelling TIN creation in any round sets the shared cancel flag; DEM flags removed
			// in earlier rounds stay removed.
			measureCanceled = true;
		}
	}

//---------------------------------------------------------------------------------
/**
 * 突起処理
 * @param	laserData			点群データ
 * @param	thetaRad			仰角
 * @param	string				モニタの表示文字列
 * @return						解除したＤＥＭ点の数
 */
//---------------------------------------------------------------------------------
	private int processSharpCone1(LaserData laserData, double thetaRad,
		String string) throws CanceledException
	{
		LandReport landReport = appMediator.getLandReport();
		TINCreateInfo tinCreateInfo =
			new TINCreateInfo(16);
		tinCreateInfo.setOption(1, true);
		int divide = 100;
		// Tile capacity is tied to the whole point count and doubled below, even though only DEM
		// points are added.
		int limitSizePerTile = laserData.size();
		Rect3d boundingBox3d = laserData.getBoundingBox();
		Rect2d boundingBox = new Rect2d(boundingBox3d.minX, boundingBox3d.minY,
			boundingBox3d.maxX, boundingBox3d.maxY);
		TINCreator tinCreator = new TINCreator(boundingBox, laserData.size(),
			tinCreateInfo);
		LaserPoint[] laserPointArray = laserData.getPointArray();
		// Only points currently flagged as elevation layer go into the TIN, each passed along with
		// its coordinates.
		for (int ii = 0; ii < laserPointArray.length; ++ii)
		{
			if (laserPointArray[ii].isLayerElevation())
			{
				tinCreator.addPoint(laserPointArray[ii].getCoordX(),
					laserPointArray[ii].getCoordY(),
					laserPointArray[ii].getCoordZ(),
					laserPointArray[ii]);
			}
		}
		// Fewer than three DEM points cannot form a triangle, so the round reports zero removals
		// and processSharpCone stops.
		if (tinCreator.getPointCount() < 3) return 0;
		tinCreator.setUp();
	// モニタ
		LandFrame landFrame = appMediator.getLandFrame();
		// A separate monitor follows TIN creation for this round.
		new Monitor(tinCreator, string).spawn(landFrame);
		TriPointTile triPointTile =
			new TriPointTile(boundingBox, limitSizePerTile * 2, divide);
	// ＴＩＮ作成
		if (!tinCreator.createTIN(triPointTile))
		{
			// A cancelled build raises CanceledException for processSharpCone; any other failure
			// is reported and counted as zero removals.
			if (tinCreator.isCanceled())
			{
				Chk.wrt("LaserMediator::createTin tinCreator canceled");
				throw new CanceledException("create TIN canceled");
			}
			landReport.report(Reportable.WARNING,
				"TIN作成に失敗しました");
			return 0;
		}
		// Called once the TIN has been written into the tile.
		triPointTile.endAdd();
	// 突起処理
		Point3d point3d = new Point3d();
		int count = 0;
		for (int ii = 0; ii < laserPointArray.length; ++ii)
		{
			if (laserPointArray[ii].isLayerElevation())
			{
				// Each DEM point is tested against the TIN built at the start of this round and
				// loses its DEM flag when isSharpCone reports a spike at the given angle. When a
				// SHARP region exists, only points inside it are removed.
				if (tinCreator.isSharpCone(laserPointArray[ii].getCoordX(),
					laserPointArray[ii].getCoordY(),
					laserPointArray[ii].getCoordZ(),
					thetaRad))
				{
					if (triPointTileSharp != null)
					{
						if (triPointTileSharp.isInTriangle(
								laserPointArray[ii].getCoordX(), 
								laserPointArray[ii].getCoordY()))
						{
							laserPointArray[ii].setLayerElevation(false);
							++count;
						}
					}
					else
					{
						laserPointArray[ii].setLayerElevation(false);
						++count;
					}
				}
			}
		}
		landReport.report(Reportable.REPORT,
			"突起処理により解除したDEM点の数="+count);
		// A zero count ends the rounds in processSharpCone.
		return count;
	}

} // LaserFilterRoller1Action
