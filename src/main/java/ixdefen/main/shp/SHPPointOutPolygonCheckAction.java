/*
 * Runs a menu check that reports each vertex or point of one shapefile that lies outside every
 * polygon of another. actionPerformed checks that at least two shape data sets are loaded and lets
 * the user pick a target and a polygon reference in a modal dialog. It then starts a worker thread
 * in which process1 logs and publishes the results. process2 builds a bounding-box grid over the
 * reference records and picks process3Poly or process3Point by target shape type; these test each
 * coordinate against polygon triangulations built on demand and cached on the reference records.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

public class SHPPointOutPolygonCheckAction extends MeasurableAction
{
	private static final long serialVersionUID = 1L;

	static  final String MENU_NAME = "ポリゴンの外側の点";

	/**
	 * Passed to RectChecker together with the reference record count to size its grid.
	 */
	private static final int RECTANGLE_PER_TILE = 30;

	private AppMediator appMediator;
	/**
	 * Created on first use and kept, so later invocations reuse the same dialog.
	 */
	private SHPPointOutPolygonCheckDialog shpPointOutPolygonCheckDialog;

	public SHPPointOutPolygonCheckAction(AppMediator appMediator0)
	{
		super(MENU_NAME+"...");
		appMediator = appMediator0;
	}

	@Override
	public void  actionPerformed(ActionEvent ae)
	{
		measureInitialize();

		LandFrame frame = appMediator.getLandFrame();

		// 対象と参照で最低2つのシェープデータが必要
		int shpMax = 2;

		SHPData[] shpDataArray = appMediator.getShpDataArray(false);
		// A null array and one with fewer than shpMax entries both show the same message and
		// abort.
		if ((shpDataArray == null))
		{
			OkHelpDialog.showDialog(
				MENU_NAME,
				"複数のシェープデータ(対象と参照)が必要です",
				"SHPPointOutPolygonCheckDialog",
				frame
			);
			return;
		}
		if ((shpDataArray.length < shpMax))
		{
			OkHelpDialog.showDialog(
				MENU_NAME,
				"複数のシェープデータ(対象と参照)が必要です",
				"SHPPointOutPolygonCheckDialog",
				frame
			);
			return;
		}

		String[] fileNames = new String[shpDataArray.length];
		for (int i = 0;  i < shpDataArray.length;  i++)
		{
			fileNames[i] = shpDataArray[i].getFileName();
		}

		// Packing and centring happen only when the dialog is first created; later calls just run
		// initialize again with the file names loaded now.
		if (shpPointOutPolygonCheckDialog == null)
		{
			shpPointOutPolygonCheckDialog = new SHPPointOutPolygonCheckDialog(MENU_NAME, appMediator);
			shpPointOutPolygonCheckDialog.initialize(fileNames);

			shpPointOutPolygonCheckDialog.pack();
			shpPointOutPolygonCheckDialog.setLocationToCenter(frame);
		}
		else
		{
			shpPointOutPolygonCheckDialog.initialize(fileNames);
		}

		// モーダルダイアログ
		shpPointOutPolygonCheckDialog.show();
		// show blocks because the dialog is modal; if it was not confirmed, nothing runs.
		if (! shpPointOutPolygonCheckDialog.isOK())
		{
			return;
		}

		SHPData shpDataTarget = shpDataArray[shpPointOutPolygonCheckDialog.getIndexTarget()];
		SHPData shpDataRefer = shpDataArray[shpPointOutPolygonCheckDialog.getIndexRefer()];

		// Only the reference type is checked here; the target type is handled in process2.
		if (! shpDataRefer.isPolygon())
		{
			appMediator.showWarningDialog(MENU_NAME, "参照のシェープファイルはポリゴンではありません");
			return;
		}


		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();

		// 処理本体
		spawn(
			shpDataTarget,
			shpDataRefer
		);
	}

	private void  spawn(
		final SHPData shpDataTarget,
		final SHPData shpDataRefer
	)
	{
		Runnable r = new Runnable()
		{
			public void  run()
			{
				process0(
					shpDataTarget,
					shpDataRefer
				);
			}
		};

		// The work runs on its own thread, so actionPerformed returns at once.
		new Thread(r).start();
	}

	private void  process0(
		final SHPData shpDataTarget,
		final SHPData shpDataRefer
	)
	{
		LandFrame frame = appMediator.getLandFrame();
		// The previous cursor is kept so the finally block can restore it.
		Cursor cursor = frame.getCursor();
		frame.setCursor( new Cursor(Cursor.WAIT_CURSOR) );

		try
		{
			(new MonitorMulti(this, MENU_NAME)).spawn(appMediator.getLandFrame());

			process1(
				shpDataTarget,
				shpDataRefer
			);
		}
		catch (OutOfMemoryError ex)
		{
			// On memory exhaustion the check is abandoned with a report line and a warning dialog;
			// the finally block still restores the cursor and sets measureProcessDone.
			System.gc();

			LandReport report = appMediator.getLandReport();
			report.report(Reportable.WARNING, "メモリ不足のため"+MENU_NAME+"が実行できませんでした");
			report.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		finally
		{
			frame.setCursor(cursor);
			measureProcessDone = true;
		}
	}

	private void  process1(
		final SHPData shpDataTarget,
		final SHPData shpDataRefer
	)
	{
		Performance fps = new Performance();

		LandReport report = appMediator.getLandReport();
		report.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");


		CheckInfo checkInfo = new CheckInfo(1000);

		process2(
			shpDataTarget,
			shpDataRefer,
			checkInfo
		);

		// After cancellation the findings gathered so far stay in checkInfo, but the block below
		// skips handing them to the mediator.
		if (measureCanceled)
		{
			report.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		}

		appMediator.updateEditStatus();
		appMediator.draw2D();
		appMediator.updateDraw();

		fps.report(report);
		report.report(Reportable.REPORT, MENU_NAME + "終了");
		report.report(Reportable.SEPARATOR, fps.getMemoryInformation(true));

		appMediator.messageToStatusbar(MENU_NAME + "終了");


		// appendStatusOK fills checkInfo2 from the findings and the dialog's OK list CSV, and both
		// lists go to the mediator; the coordinate list panel opens only when at least one point
		// was found.
		if (! measureCanceled)
		{
			CheckInfo checkInfo2 = new CheckInfo(1000);
			CheckedReadAction.appendStatusOK(
				checkInfo, shpPointOutPolygonCheckDialog.getOkListCsv(), checkInfo2, appMediator
			);
			appMediator.setCheckInfoChecked2(checkInfo2);
			appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
			if (checkInfo.size() > 0)
			{
				appMediator.popCoordListPanelChecked1();
			}
		}

		appMediator.showReportLastRow();
	}

	private void  process2(
		final SHPData shpDataTarget,
		final SHPData shpDataRefer,
		final CheckInfo checkInfo
	)
	{
		// Null means the reference had no alive records; the warning was already shown, so the
		// scan is skipped and process1 still reports the end.
		RectChecker rectChecker = this.createRectChecker(shpDataRefer);
		if (rectChecker == null)
		{
			return;
		}

		// Called before the scan, so the tiles read back through getTemporary below are ones this
		// run builds, and again afterwards to drop them.
		shpDataRefer.clearTemporary();

		if (shpDataTarget.isPoly())
		{
			process3Poly(
				shpDataTarget,
				shpDataRefer,
				rectChecker,
				checkInfo
			);
		}
		else if (shpDataTarget.isPoint())
		{
			process3Point(
				shpDataTarget,
				shpDataRefer,
				rectChecker,
				checkInfo
			);
		}
		else
		{
			// Targets that are neither poly nor point types are only logged, so no findings are
			// produced.
			ErrorLog.println("SHPPointOutPolygonCheckAction::process2 unknown shape type");
		}

		// 参照シェープのテンポラリを削除
		shpDataRefer.clearTemporary();
	}

	private void process3Poly(
		final SHPData shpDataTarget,
		final SHPData shpDataRefer,
		final RectChecker rectChecker,
		final CheckInfo checkInfo
	)
	{
		LandReport report = appMediator.getLandReport();
		final SHPPolyline[] shpPolylineArrayTarget = shpDataTarget.getPolylineArray();
		if (shpPolylineArrayTarget == null)
		{
			return;
		}
		// countAll counts findings; it also numbers them from 1 and appears in the final summary.
		int countAll = 0;
		ArrayList rectList = new ArrayList();
		measureCountAll = shpPolylineArrayTarget.length;

		for (int ii = 0; ii < shpPolylineArrayTarget.length; ii++)
		{
			measureCountCurrent = ii;

			// 図形に含まれる点数分繰り返し
			int nCoord = shpPolylineArrayTarget[ii].getCount();
			double[] x = shpPolylineArrayTarget[ii].getX();
			double[] y = shpPolylineArrayTarget[ii].getY();
			double[] z = shpPolylineArrayTarget[ii].getZ();

			// Every vertex of each target shape is tested on its own; a finding records the vertex
			// as the 1-based point number j + 1.
			for (int j = 0;  j < nCoord;  j++)
			{
				int count = 0;
				// Fills the reused rectList with reference records whose bounding boxes are
				// candidates for this point; only the first nRect entries are read.
				int nRect = rectChecker.getRectByPoint(x[j], y[j], rectList);
				for (int k = 0; k < nRect; k++)
				{
					SHPRecord record = (SHPRecord)((Rect2s)rectList.get(k)).getSource();

					// The triangulation of each reference polygon is built the first time a point
					// needs it and then cached on the record.
					TriPointTile triPointTile = (TriPointTile)record.getTemporary();
					if (triPointTile == null)
					{
						triPointTile = SHPTinUtil.createPolygonTin(record, false);
						if (triPointTile == null)
						{
							Chk.wrt("SHPPointOutPolygonCheckAction::process3 null triPointTile");
							// A failed triangulation is not cached, so it is attempted again for
							// every later point that hits this record.
							continue;
						}
						record.setTemporary(triPointTile);
					}

					// One containing polygon is enough, so count ends as 0 or 1 and 0 means the
					// point is outside all candidates.
					if (triPointTile.isInTriangle(x[j], y[j]))
					{
						count++;
						break;
					}
				}

				if (count == 0)
				{
					// Post-increment: the first finding calls hide(0) and is added with number 1.
					boolean hide = AppOpt.hide(countAll++);

					Point3d p = new Point3d(x[j], y[j], z[j]);
					checkInfo.addInfo(
						countAll,
						shpDataRefer.getFileName()+"のポリゴン内にない"+shpDataTarget.getFileName()+"の点"
							+SHPApplicationUtil.getInfoString(shpPolylineArrayTarget[ii].getShpRecord(), hide)
							+" レコード番号="+ (hide? "###" : Integer.toString(shpPolylineArrayTarget[ii].getRecordNumber()))
							+" 点番号=" + (j + 1)
							+" " + Fmt.getCoord(p, hide)
						,
						hide ? null : shpPolylineArrayTarget[ii],
						hide ? null : p
					);
				}

				// Cancellation is checked after each vertex and returns before the summary line is
				// written.
				if (measureCanceled)
				{
					return;
				}
			}
		}

		report.report(Reportable.REPORT, shpDataRefer.getFileName()+"のポリゴン内にない"+shpDataTarget.getFileName()+"の点数="+countAll);
	}

	private void process3Point(
		final SHPData shpDataTarget,
		final SHPData shpDataRefer,
		final RectChecker rectChecker,
		final CheckInfo checkInfo
	)
	{
		LandReport report = appMediator.getLandReport();
		final SHPPoint[] shpPointArrayTarget = shpDataTarget.getPointArray();
		if (shpPointArrayTarget == null)
		{
			return;
		}
		int countAll = 0;
		ArrayList rectList = new ArrayList();
		// Progress here is measured per point, while process3Poly measures it per shape.
		measureCountAll = shpPointArrayTarget.length;

		for (int ii = 0; ii < shpPointArrayTarget.length; ii++)
		{
			measureCountCurrent = ii;

			double x = shpPointArrayTarget[ii].getCoordX();
			double y = shpPointArrayTarget[ii].getCoordY();
			double z = shpPointArrayTarget[ii].getCoordZ();


			int count = 0;
			// Same candidate lookup and containment test as process3Poly, applied once per target
			// point.
			int nRect = rectChecker.getRectByPoint(x, y, rectList);
			for (int k = 0; k < nRect; k++)
			{
				SHPRecord record = (SHPRecord)((Rect2s)rectList.get(k)).getSource();

				TriPointTile triPointTile = (TriPointTile)record.getTemporary();
				if (triPointTile == null)
				{
					triPointTile = SHPTinUtil.createPolygonTin(record, false);
					if (triPointTile == null)
					{
						Chk.wrt("SHPPointOutPolygonCheckAction::process3 null triPointTile");
						// Skipped without caching, as in process3Poly.
						continue;
					}
					record.setTemporary(triPointTile);
				}

				if (triPointTile.isInTriangle(x, y))
				{
					count++;
					break;
				}
			}

			if (count == 0)
			{
				// Same numbering as process3Poly: hide(0) for the first finding, which is added as
				// number 1.
				boolean hide = AppOpt.hide(countAll++);

				Point3d p = new Point3d(x, y, z);
				checkInfo.addInfo(
					countAll,
					shpDataRefer.getFileName()+"のポリゴン内にない"+shpDataTarget.getFileName()+"の点"
						+SHPApplicationUtil.getInfoString(shpPointArrayTarget[ii].getShpRecord(), hide)
						+" レコード番号="+ (hide? "###" : Integer.toString(shpPointArrayTarget[ii].getRecordNumber()))
						+" " + Fmt.getCoord(p, hide)
					,
					hide ? null : shpPointArrayTarget[ii],
					hide ? null : p
				);
			}

			if (measureCanceled)
			{
				return;
			}
		}

		report.report(Reportable.REPORT, shpDataRefer.getFileName()+"のポリゴン内にない"+shpDataTarget.getFileName()+"の点数="+countAll);
	}

	private RectChecker createRectChecker(SHPData shpDataRefer)
	{
		// Only alive records are indexed; a null array aborts the check with a warning.
		SHPRecord[] recordArrayRefer = shpDataRefer.getRecordArrayAlive();
		if (recordArrayRefer == null)
		{
			appMediator.showWarningDialog(MENU_NAME, shpDataRefer.getFileName()+"にレコードがありません");
			return null;
		}

		RectChecker rectChecker = null;
		// 格子状セットの全体領域の取得
		Rect2d rect2d = (Rect2d)shpDataRefer.getFileRect().clone();

		// 参照シェープのレコード数
		int nRecs = recordArrayRefer.length;

		// 格子状セットのインスタンス生成
		rectChecker = new RectChecker(rect2d, nRecs, RECTANGLE_PER_TILE);

		// 格子状セットに登録（各レコード）
		for (int kk=0; kk<recordArrayRefer.length; kk++)
		{
			Rect2d rr = recordArrayRefer[kk].getBoundingBox();
			// Each record is registered with its bounding box and itself as source, which the
			// process3 methods read back through getSource.
			rectChecker.addRect(rr.minX, rr.minY, rr.maxX, rr.maxY, recordArrayRefer[kk]);
		}

		return rectChecker;
	}
}
