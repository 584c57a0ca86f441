/*
 * Menu action that corrects small coordinate mismatches between vertices of DM polylines.
 * actionPerformed counts points and lines per class code across every loaded DM data set, shows
 * the reused RoundReviseDialog and turns the user's answer into a class-code mask. process0 runs
 * process1 under a wait cursor, gathers the changed points into one CheckInfo, and pushes one
 * GeoStateEdit onto the undo stack. process1 applies the dialog's chosen steps in a fixed order:
 * same-vertex removal, vertex insertion, XY then Z vertex snapping through RoundChecker, deletion
 * of one-vertex elements, and a second insertion pass when any vertex moved.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.check.RoundChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.dm.DMNearCheckAction;
import ixdefen.main.dm.DMNodeCheck0Action;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 座標のずれ対応
 */
public class RoundReviseAction extends AbstractAction
{
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	public static final String menuName = "座標のずれ対応";

	private AppMediator appMediator;
	private RoundReviseDialog roundReviseDialog;

	public RoundReviseAction(AppMediator appMediator)
	{
		super(menuName + "...");

		this.appMediator = appMediator;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int size = dmMediatorList.size();
		
		// Only option key types 4 and 9 to 13 support this action; any other type is logged and
		// the action ends before a dialog appears.
		switch (AppOpt.getOptKeyType())
		{
		case 4:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
			// With no loaded DM data there is nothing to revise, so a help dialog says so and the
			// action ends.
			if (dmMediatorList == null || dmMediatorList.size() <= 0)
			{
				OkHelpDialog.showDialog(menuName, "DMデータがありません", "RoundReviseDialog", appMediator.getLandFrame());
				return;
			}
			break;

		default:
			ErrorLog.println("RoundReviseAction::actionPerformed unknown option");
			return;
		}
		
		appMediator.popReportPanel();
		
		// Both arrays are indexed directly by class code, so codes must lie in 0 to 9999. The same
		// arrays are passed to getClassCodeCountPolyline for each DM data set in turn and then
		// handed to the dialog.
		int[] pointCount = new int[10000];
		int[] lineCount = new int[10000];

		switch (AppOpt.getOptKeyType())
		{
		case 4:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
			{
				DMMediator dmMediator;
				for(int i=0; i<size; i++)
				{
					dmMediator = (DMMediator)dmMediatorList.get(i);
					DMData dmData = dmMediator.getDmData();
					
					dmData.getClassCodeCountPolyline(pointCount, lineCount, true, true);
				}
			}
			break;

		default:
			break;
		}

		boolean[] targetClassCode = new boolean[10000];
		
		LandFrame landFrame = appMediator.getLandFrame();

		switch (AppOpt.getOptKeyType())
		{
		case 4:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
			{
				boolean isExtend = appMediator.isExtendDm();
				// The dialog is built, packed and centred only on first use. Later calls only
				// refresh it with the new counts and the current extend-DM flag.
				if(roundReviseDialog == null)
				{
					roundReviseDialog = new RoundReviseDialog(menuName, pointCount, lineCount, isExtend, landFrame, appMediator);
					roundReviseDialog.initialize(pointCount, lineCount, isExtend);
					roundReviseDialog.pack();
					roundReviseDialog.setLocationToCenter(landFrame);
				}
				else
					roundReviseDialog.initialize(pointCount, lineCount, isExtend);

				roundReviseDialog.setVisible(true);
				// Cancelling the dialog returns before any cursor change or edit, so the data
				// stays untouched.
				if (roundReviseDialog.isOK() == false)
					return;
				
				// With all targets chosen, a class code is marked only if it has at least one
				// point or line. For example, pointCount[3101]=5 marks code 3101, while a code
				// whose counts are both 0 stays false.
				if(roundReviseDialog.isTargetAll())
				{
					for(int i=0; i<10000; i++)
						if(pointCount[i] > 0 || lineCount[i] > 0)
							targetClassCode[i] = true;
				}
				else
				{
			    	roundReviseDialog.getSelectedCode(targetClassCode);
				}
			}
			break;

		default:
			break;
		}
		
		appMediator.messageToStatusbar(null);
		// The previous cursor is saved so that the finally block restores it both after a normal
		// run and after an out-of-memory abort.
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try
		{
			process0(targetClassCode);
		}
		catch (OutOfMemoryError e)
		{
			// An OutOfMemoryError from process0 skips the rest of process0, including its undo
			// registration, and is reported here as a warning instead.
			System.gc();
			LandReport report = appMediator.getLandReport();
			report.report(Reportable.WARNING, "メモリ不足のため座標のずれ対応が実行できませんでした");
			report.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}
		finally
		{
			landFrame.setCursor(cursor);
		}
	}
	
	/**
	 * Publishes the results of process1. confirmInfo collects every changed point and feeds the
	 * confirm coordinate list. checkInfo is not passed to process1; it is only reported and handed
	 * to the mediator. A non-empty edit is closed and registered as a single undo step.
	 */
	private void process0(boolean[] targetClassCode)
	{
		LandReport report = appMediator.getLandReport();

		report.report(Reportable.REPORT, "座標のずれ対応開始...");
		appMediator.messageToStatusbar("座標のずれ対応開始...");

		Vector3d offsetVector = appMediator.getOffsetVector();
		// The edit is created around the current offset vector, and each step in process1 stores
		// pre-change element states into it.
		GeoStateInfo state = new GeoStateInfo(offsetVector);
		GeoStateEdit edit = new GeoStateEdit(state, menuName);

		// 初期化
		CheckInfo checkInfo = new CheckInfo(1000);
		CheckInfo confirmInfo  = new CheckInfo(1000);

		switch (AppOpt.getOptKeyType())
		{
		case 4:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
			{
				process1(targetClassCode, confirmInfo, edit);
			}
			break;

		default:
			break;
		}

		boolean isReport = roundReviseDialog.isReport();
		// isReport controls only the per-point detail lines; the summary count and end messages
		// are written either way.
		if(isReport)
		{
			confirmInfo.report(report);
			checkInfo.report(report);
		}
		
		if(confirmInfo.size() > 0)
		{
			report.report(Reportable.REPORT, confirmInfo.size() + "個の点について処理しました");
		}
		report.report(Reportable.REPORT, "座標のずれ対応終了");
		report.report(Reportable.SEPARATOR, null);
		appMediator.messageToStatusbar("座標のずれ対応終了");

		appMediator.setCheckInfoConfirm(confirmInfo);
		appMediator.setCheckInfoChecked(checkInfo, menuName);
		// The drawing and selection info are refreshed only when some point changed; otherwise the
		// checked list is shown if it has entries.
		if (confirmInfo.size() > 0)
		{
			appMediator.popCoordListPanelConfirm();
			appMediator.updateDraw();
			appMediator.getSelectManager().updateInfo();
		}
		else if (checkInfo.size() > 0)
			appMediator.popCoordListPanelChecked();

		// An empty edit is not registered, so undo gets no step that does nothing; end() is called
		// before the edit is handed over.
		if(edit != null && ! edit.isEmpty())
		{
			edit.end();
			appMediator.addUndoableEdit(edit, false);
		}
		appMediator.showReportLastRow();
	}

	
	/**
	 * Returns early, skipping every later step, when no polyline passes the filters or when a
	 * RoundChecker cannot be built because the DM data holds no vertices.
	 */
	private void process1(boolean[] targetClassCode, CheckInfo confirmInfo, GeoStateEdit edit)
	{
		LandReport report = appMediator.getLandReport();
	    
		DMPolyline[] polylineA = getTargetPolyline(targetClassCode);
		if(polylineA == null)
			return;

		// 同一頂点の削除
		if(roundReviseDialog.isRemoveSame())
			DMNearCheckAction.checkSameVertexDm(targetClassCode, true, true, roundReviseDialog.isIgnore2D(), roundReviseDialog.isIgnore999(), null, confirmInfo, edit, report,
					appMediator);

		// Insertion works on the same polyline array before any move. It runs a second time at the
		// end only when the XY or Z pass moved at least one vertex.
		if(roundReviseDialog.isInsertPoint())
		{
			confirmInfo.merge(insertPoint(polylineA, edit));
		}
		
		// 頂点移動XY
		int movedPointCount = 0;
		if(roundReviseDialog.isMovePointXY())
		{
			RoundChecker roundChecker = createRoundChecker(polylineA);
			if(roundChecker == null)
				return;

			CheckInfo checkInfoMX = new CheckInfo(1000);
			// The default tolerance comes from Geom2d. A user value is entered in millimetres and
			// divided by 1000; for example, 50 mm becomes 0.05.
			double tolerance = Geom2d.getMapTolerance101();
			if(roundReviseDialog.isToleranceSpecify())
				tolerance = roundReviseDialog.getToleranceMoveMM() / 1000.0;

			// The result is the number of vertices moved. Zero only produces a notice, while any
			// positive count later triggers the second insertion pass.
			int result = roundChecker.movePointXY(tolerance, checkInfoMX, edit, null, null);
			confirmInfo.merge(checkInfoMX);
			
			if(result == 0)
				report.report(Reportable.GOODNEWS, "XY方向に移動した点はありません");
			
			movedPointCount += result;
		}

		// 頂点移動Z
		if(roundReviseDialog.isMovePointZ())
		{
			RoundChecker roundChecker = createRoundChecker(polylineA);
			if(roundChecker == null)
				return;

			CheckInfo checkInfoMZ = new CheckInfo(1000);
			int result = roundChecker.movePointZ(checkInfoMZ, edit);
			confirmInfo.merge(checkInfoMZ);
			
			if(result == 0)
				report.report(Reportable.GOODNEWS, "Z方向に移動した点はありません");
			movedPointCount += result;
		}
		
		// Polylines marked deleted here stay in polylineA, so the later insertion pass still
		// receives them.
		if(roundReviseDialog.isDeleteOnePoint())
		{
			confirmInfo.merge(deleteOnePointElement(polylineA, edit));
		}
		
		if(movedPointCount > 0)
		{
			if(roundReviseDialog.isInsertPoint())
			{
				confirmInfo.merge(insertPoint(polylineA, edit));
			}
		}
	}
	
	/**
	 * 対象ポリラインを取得する
	 * @param targetClassCode 対象のクラスコード
	 * @return 対象ポリライン
	 */
	private DMPolyline[] getTargetPolyline(boolean[] targetClassCode)
	{
		boolean isIgnore2D = roundReviseDialog.isIgnore2D();
		boolean isIgnore999 = roundReviseDialog.isIgnore999();
		ArrayList targetList = new ArrayList(10000);
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int size = dmMediatorList.size();
		for(int i=0; i<size; i++)
		{
			DMMediator dmMediator = (DMMediator)dmMediatorList.get(i);
			DMData dmData = dmMediator.getDmData();

			ArrayList polylineList = dmData.getPolylineList();
			int count = polylineList.size();
			// Iterating over a toArray copy means the loop reads a fixed snapshot of the polyline
			// list.
			Object[] objPolyline = polylineList.toArray();

			for(int j=0; j<count; j++)
			{
				DMPolyline polyline = (DMPolyline)objPolyline[j];
				if(polyline.isDeleted())
					continue;
				
				// The class code indexes the 10000-entry mask directly.
				if(targetClassCode[polyline.getClassCode()] == false)
					continue;
				
				// A 3D polyline is dropped only when isIgnore999 is set and its elevation is
				// undefined. A 2D polyline is dropped whenever isIgnore2D is set.
				if(polyline.is3D())
				{
					if(isIgnore999)
						if(polyline.isUndefElevation())
							continue;
				}
				else
				{
					if(isIgnore2D)
						continue;
				}
				
				targetList.add(polyline);
			}
		}
		
		int count = targetList.size();
		// Returns null rather than an empty array; process1 stops on it.
		if(count == 0)
			return null;
		
		DMPolyline[] targetPolyline = new DMPolyline[count];
		for(int i=0; i<count; i++)
			targetPolyline[i] = (DMPolyline)targetList.get(i);
		
		return targetPolyline;
	}
	
	/**
	 * RoundCheckerを作成する
	 * @param polylineA ずれ対応の対象ポリライン
	 * @return RoundChecker
	 */
	private RoundChecker createRoundChecker(DMPolyline[] polylineA)
	{
		LandReport report = appMediator.getLandReport();
		
		// The bounding box and vertex total cover all DM data, not just the selected polylines, so
		// the checker's grid spans the whole data set while only polylineA is loaded into it.
		Rect3d boundingBox = new Rect3d();
		int vertexCount = 0;
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int size = dmMediatorList.size();
		for(int i=0; i<size; i++)
		{
			DMMediator dmMediator = (DMMediator)dmMediatorList.get(i);
			DMData dmData = dmMediator.getDmData();

			boundingBox.union(dmData.getBoundingBox());
			vertexCount += dmData.getVertexCount(false);
		}
		// With no vertices at all, a grid cannot be sized, so the warning is reported and null
		// makes process1 stop.
		if(vertexCount < 1)
		{
			report.report(Reportable.WARNING, "要素の点数が" + vertexCount + "なので、チェックすることができません");
			report.report(Reportable.SEPARATOR, null);
			return null;
		}

		// RoundCheckerパラメータ
		Rect2d b2d = new Rect2d(boundingBox.minX, boundingBox.minY, boundingBox.maxX, boundingBox.maxY);
		// Target of about 20 points per tile, which RoundChecker combines with vertexCount and the
		// 2D bounds.
		int area = 20;			// 1タイルあたりの点数

		// RoundCheckerに読込
		RoundChecker roundChecker = new RoundChecker(b2d, vertexCount, area);
		int length = polylineA.length;
		for(int i=0; i<length; i++)
		{
			roundChecker.addPolyline(polylineA[i].getCount(), polylineA[i].getX(), polylineA[i].getY(), polylineA[i].getZ(), polylineA[i], false);
		}
		// Each DM data set's sheet rectangle is passed to the checker in turn.
		for(int i=0; i<size; i++)
		{
			DMMediator dmMediator = (DMMediator)dmMediatorList.get(i);
			DMData dmData = dmMediator.getDmData();
			roundChecker.setSheetRect(dmData.getSheetRect());
		}
		return roundChecker;
	}
	
	/**
	 * 頂点挿入する
	 * @param polylineA 対象ポリライン
	 * @param edit 編集情報
	 * @return チェック結果
	 */
	private CheckInfo insertPoint(DMPolyline[] polylineA, GeoStateEdit edit)
	{
		LandReport report = appMediator.getLandReport();
		
		Rect3d boundingBox = new Rect3d();
		int vertexCount = 0;
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int size = dmMediatorList.size();
		for(int i=0; i<size; i++)
		{
			DMMediator dmMediator = (DMMediator)dmMediatorList.get(i);
			DMData dmData = dmMediator.getDmData();

			boundingBox.union(dmData.getBoundingBox());
			vertexCount += dmData.getVertexCount(false);
		}
		if(vertexCount < 1)
		{
			report.report(Reportable.WARNING, "要素の点数が" + vertexCount + "なので、チェックすることができません");
			report.report(Reportable.SEPARATOR, null);
			return null;
		}

		// RoundCheckerパラメータ
		Rect2d b2d = new Rect2d(boundingBox.minX, boundingBox.minY, boundingBox.maxX, boundingBox.maxY);

		double tolerance = Geom2d.getMapTolerance101();
		if(roundReviseDialog.isToleranceSpecify())
			tolerance = roundReviseDialog.getToleranceInsertMM() / 1000.0;
		// tolerance2 is twice the squared tolerance; for example, 0.05 gives 2 × 0.0025 = 0.005.
		double tolerance2 = 2 * tolerance * tolerance;
		double elevTolerance = Geom3d.getElevTolerance101();

		// polylineA is passed as both arguments, so the target polylines are checked only against
		// each other.
		return DMNodeCheck0Action.processInSegment0(polylineA, polylineA, tolerance2, elevTolerance, b2d, vertexCount, edit, report);
	}
	
	/**
	 * 頂点１個の要素を削除する
	 * @param polylineA 対象ポリライン
	 * @param edit 編集情報
	 * @return チェック結果
	 */
	private CheckInfo deleteOnePointElement(DMPolyline[] polylineA, GeoStateEdit edit)
	{
		CheckInfo checkInfo = new CheckInfo(100);

		int count = 0;
		int length = polylineA.length;
		for(int i=0; i<length; i++)
		{
			if(polylineA[i].isDeleted())
				continue;

			polylineA[i].getClassCode();

			// Only elements left with exactly one vertex are removed, and their single coordinate
			// becomes the location of the report entry.
			if(polylineA[i].getCount() == 1)
			{
				double[] x = polylineA[i].getX();
				double[] y = polylineA[i].getY();
				double[] z = polylineA[i].getZ();
				double x0 = x[0];
				double y0 = y[0];
				double z0 = z[0];
				
				// count numbers the report entries from 1 and also decides whether the no-match
				// notice is shown.
				count++;
				String info = polylineA[i].getFileName() + " : ";
				info += "一点の要素を削除 : ";
				String jname = DMInfo.getCodeName(polylineA[i]);
				info += " "+jname;
				checkInfo.addInfo(count, info, polylineA[i], new Point3d(x0, y0, z0));
				
				// The pre-change state is stored in the edit before setDeleted, so undo can
				// restore the element.
				polylineA[i].storeState(edit.getPreState());
				polylineA[i].setDeleted(true);
			}
		}
		
		if(count == 0)
			appMediator.getLandReport().report(Reportable.GOODNEWS, "１点になった要素はありません");
		
		return checkInfo;
	}
}
