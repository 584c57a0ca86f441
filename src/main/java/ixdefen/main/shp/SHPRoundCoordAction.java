/*
 * Rounds the X and Y coordinates of the points and polyline or polygon vertices in every loaded
 * shapefile to a chosen number of decimal places, and records the changes as one undoable edit.
 * actionPerformed shows the options dialog and, on OK, starts a worker thread. process0 sets the
 * wait cursor and the progress monitor, and process1 prepares the result lists and the undo edit.
 * process2 then hands each SHPData to process3Point or process3Poly. The worker reads the decimal
 * count from the dialog kept in shpRoundCoordDialog, updates the inherited progress fields as it
 * loops and reads measureCanceled to stop early.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Geom1d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

//
// XY座標を丸める -- Round coordinate value
//
public class SHPRoundCoordAction	extends		MeasurableAction
{
	private static final long serialVersionUID	= 1L;

	public static final String	MENU_NAME		= "XY座標を丸める";

	/**
	 * Caps the confirm-list entries per file at 100, while modifiedCount keeps counting, so a file
	 * with 150 changed coordinates gets 100 entries and a report total of 150.
	 */
	private static final int	CONFIMRM_SIZE	= 100;	// 確認リストに出力する上限数

	private AppMediator					appMediator;
	private SHPRoundCoordDialog			shpRoundCoordDialog;


	public SHPRoundCoordAction(AppMediator appMediator)
	{
		super(MENU_NAME + "...");
		this.appMediator	= appMediator;
		return;
	}


	public void actionPerformed(ActionEvent e)
	{
		super.measureInitialize();
		LandReport	landReport	= appMediator.getLandReport();

		// With no shapefile list or an empty one, a help dialog explains that only opened,
		// displayed shapefiles are processed, and nothing else runs.
		ArrayList shpMediatorList	= appMediator.getShpMediatorList();
		if (shpMediatorList == null  ||  shpMediatorList.size() <= 0)
		{
			OkHelpDialog.showDialog(MENU_NAME, "開いて表示されているシェープファイルについて処理します", "SHPRoundCoordDialog" ,
																				appMediator.getLandFrame());
			return;
		}

		appMediator.popReportPanel();
		LandFrame	landFrame	= appMediator.getLandFrame();
		// The dialog is built, packed and centred only on first use and is reused afterwards, with
		// initialize called before every display.
		if (shpRoundCoordDialog == null)
		{
			shpRoundCoordDialog	= new SHPRoundCoordDialog(MENU_NAME, appMediator);
			shpRoundCoordDialog.initialize();
			shpRoundCoordDialog.pack();
			shpRoundCoordDialog.setLocationToCenter(landFrame);
		}
		else
			shpRoundCoordDialog.initialize();
		shpRoundCoordDialog.setVisible(true);
		// Processing goes on only when the dialog reports OK.
		if (! shpRoundCoordDialog.isOK())
			return;

		appMediator.messageToStatusbar(null);
		spawn();
		return;
	}


	/**
	 * Runs process0 on a new thread so that actionPerformed returns at once instead of doing the
	 * work itself.
	 */
	private void spawn()
	{
		Runnable	runnable	= new Runnable()
								{
									public void run()
									{
										process0();
									}
								};
		Thread	thread	= new Thread(runnable);
		thread.start();
		return;
	}


	private void process0()
	{
		LandFrame	landFrame	= appMediator.getLandFrame();
		Cursor		oldCursor	= landFrame.getCursor();
		landFrame.setCursor( new Cursor(Cursor.WAIT_CURSOR) );
		try
		{
			new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
			process1();
		}
		catch (OutOfMemoryError e)
		{
			System.gc();
			LandReport	landReport	= appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);

			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		finally
		{
			landFrame.setCursor(oldCursor);
			appMediator.showReportLastRow();
			measureProcessDone	= true;
		}
		return;
	}


	private void process1()
	{
		LandReport	landReport	= appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		CheckInfo	checkedInfo			= new CheckInfo(1000);
		CheckInfo	modifiedInfo		= new CheckInfo(1000);
		Vector3d		offsetVector	= appMediator.getOffsetVector();
		// The edit collects each shape's prior state through getPreState, so an undo can restore
		// the coordinates as they were before rounding.
		GeoStateInfo	geoStateInfo	= new GeoStateInfo(offsetVector);
		GeoStateEdit	geoStateEdit	= new GeoStateEdit(geoStateInfo, MENU_NAME + "による修正");

		process2(checkedInfo, modifiedInfo, geoStateEdit);
		if (measureCanceled)
		{
			appMediator.showWarningDialog(MENU_NAME, "処理を途中でキャンセルしました");
			landReport.report(Reportable.WARNING, "処理を途中でキャンセルしました");
		}

		// The result lists are replaced even after a cancel, so changes already made on a partial
		// run still appear in the confirm list.
		appMediator.setCheckInfoChecked2(null);
		appMediator.setCheckInfoChecked1(checkedInfo, MENU_NAME);
		appMediator.setCheckInfoConfirm(modifiedInfo);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, null);
		appMediator.messageToStatusbar(MENU_NAME + "終了");

		// The edit is ended and registered for undo only when at least one coordinate changed, and
		// in that case the display is redrawn.
		if (modifiedInfo.size() > 0)
		{
			appMediator.popCoordListPanelConfirm();
			appMediator.updateDraw();
			geoStateEdit.end();
			appMediator.addUndoableEdit(geoStateEdit, false);
			appMediator.getSelectManager().updateInfo();
		}
		else
		if (checkedInfo.size() > 0)
			appMediator.popCoordListPanelChecked();

		appMediator.showReportLastRow();
		return;
	}


	private void process2(CheckInfo checkedInfo, CheckInfo modifiedInfo, GeoStateEdit geoStateEdit)
	{
		SHPData[]	shpDataArray	= appMediator.getShpDataArray();
		if (shpDataArray == null)
			return;

		// Each file is routed by its isPoint flag, and cancellation is checked only after a whole
		// file has been processed.
		for (int i = 0; i < shpDataArray.length; i++)
		{
			if (shpDataArray[i].isPoint())
				process3Point(shpDataArray[i], checkedInfo, modifiedInfo, geoStateEdit);
			else
				process3Poly( shpDataArray[i], checkedInfo, modifiedInfo, geoStateEdit);
			if (measureCanceled)
				break;
		}
		return;
	}


	private void process3Point(SHPData shpData, CheckInfo checkedInfo, CheckInfo modifiedInfo, GeoStateEdit geoStateEdit)
	{
		LandReport	landReport	= appMediator.getLandReport();

		SHPPoint[]	shpPointArray	= shpData.getPointArray();
		if (shpPointArray == null)
			return;

		int	modifiedCount	= 0;
		// Decimal places chosen in the dialog, read afresh for every file.
		int decimal			= shpRoundCoordDialog.getDecimal();

		// Progress fields for the monitor: the file name, the total shape count, and in the loop
		// the index of the current shape.
		measureString0		= shpData.getFileName();
		measureCountAll		= shpPointArray.length;
		for (int j = 0; j < shpPointArray.length; j++)
		{
			measureCountCurrent = j;
			double	coordX		= shpPointArray[j].getCoordX();
			double	coordY		= shpPointArray[j].getCoordY();
			double	coordXR		= Geom1d.roundDecimal(coordX, decimal);
			double	coordYR		= Geom1d.roundDecimal(coordY, decimal);

			// Exact comparison: a point is touched only when rounding alters X or Y, and its Z
			// value is never rounded.
			if (coordXR != coordX  ||  coordYR != coordY)
			{
				// The state is stored before setXY so that the undo edit keeps the values from
				// before the change.
				shpPointArray[j].storeState(geoStateEdit.getPreState());
				shpPointArray[j].setXY(coordXR, coordYR, true);
				if (++modifiedCount <= CONFIMRM_SIZE)
				{
					String	infoStr	= shpData.getFileName()
										+ " 点の座標を丸める"
										+ (coordYR != coordY
											?  " X : " + coordY + " -> " + Fmt.fmt(coordYR, decimal)
											:  ""  )
										+ (coordXR != coordX
											?  " Y : " + coordX + " -> " + Fmt.fmt(coordXR, decimal)
											:  ""  );
					// Each entry is keyed by the running change count and holds the rounded
					// position with the original Z.
					modifiedInfo.addInfo(modifiedCount, infoStr,
											shpPointArray[j], new Point3d( coordXR, coordYR,
											shpPointArray[j].getCoordZ()));
				}
			}
		}
		// Every processed file gets a report line with its changed count, comma formatted, even
		// when the count is zero.
		landReport.report(Reportable.REPORT, shpData.getFileName() + " 座標を変更した点数=" + Fmt.insertComma(modifiedCount));
		return;
	}


	private void process3Poly(SHPData shpData, CheckInfo checkedInfo, CheckInfo modifiedInfo, GeoStateEdit geoStateEdit)
	{
		LandReport	landReport	= appMediator.getLandReport();

		SHPPolyline[]	shpPolylineArray	= shpData.getPolylineArray();
		if (shpPolylineArray == null)
			return;

		int	modifiedCount	= 0;
		int decimal			= shpRoundCoordDialog.getDecimal();

		measureString0		= shpData.getFileName();
		measureCountAll		= shpPolylineArray.length;
		for (int j = 0; j < shpPolylineArray.length; j++)
		{
			measureCountCurrent = j;
			// Shapes for which isPolyline is false are labelled as polygons in the messages.
			String	kindStr		= shpPolylineArray[j].isPolyline()  ?  "ポリライン"  :  "ポリゴン";
			// getCount limits the vertex loop over the X, Y and Z arrays read from the same shape.
			int		numPoint	= shpPolylineArray[j].getCount();
			double	coordXP[]	= shpPolylineArray[j].getX();
			double	coordYP[]	= shpPolylineArray[j].getY();
			double	coordZP[]	= shpPolylineArray[j].getZ();

			for (int k = 0; k < numPoint; k++)
			{
				double	coordX	= coordXP[k];
				double	coordY	= coordYP[k];
				double	coordZ	= coordZP[k];
				double	coordXR	= Geom1d.roundDecimal(coordX, decimal);
				double	coordYR	= Geom1d.roundDecimal(coordY, decimal);

				if (coordXR != coordX  ||  coordYR != coordY)
				{
					// The state is stored before vertex k changes, so a shape with several rounded
					// vertices calls storeState once for each of them.
					shpPolylineArray[j].storeState(geoStateEdit.getPreState());
					shpPolylineArray[j].setXY(k, coordXR, coordYR);
					if (++modifiedCount <= CONFIMRM_SIZE)
					{
						// Adding one to k gives 1-based vertex numbers in the message.
						String	infoStr	= shpData.getFileName() + " " + kindStr + "の" + (k + 1) + "番目の座標を丸める"
									+ (coordYR != coordY
										?  " X : " + coordY + " -> " + Fmt.fmt(coordYR, decimal)
										:  ""  )
									+ (coordXR != coordX
										?  " Y : " + coordX + " -> " + Fmt.fmt(coordXR, decimal)
										:  ""  );
						modifiedInfo.addInfo(modifiedCount, infoStr, shpPolylineArray[j], new Point3d(coordXR, coordYR, coordZ));
					}
				}
			}
		}
		// As for points, the count covers every changed vertex in the file, not only the first 100
		// that were listed.
		landReport.report(Reportable.REPORT, shpData.getFileName() + " 座標を変更した点数=" + Fmt.insertComma(modifiedCount));
		return;
	}


}
