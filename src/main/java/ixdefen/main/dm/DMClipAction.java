/*
 * Runs one of two editing commands on the loaded DM data sets, chosen by the menu name given at
 * construction. Polygon clipping joins the polylines of one class code into closed polygons, flags
 * every other element as outside, clears that flag for elements inside any polygon (cutting
 * polylines that cross a boundary), and then deletes either the inside or the outside set. Sheet
 * splitting copies elements from reference files into sheet files and trims each sheet file to its
 * sheet rectangle. actionPerformed gathers options on the calling thread and starts a new thread
 * that runs process0 and process1, which publish the findings and one undoable edit. The
 * per-element outside flag and the counter consecutiveNumberChecked carry state between the steps.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineClip;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.DMLoader;
import ixdefen.j3d.loader.DMScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class DMClipAction extends AbstractAction
{
	private static final long serialVersionUID = 1;

	public final static String MENU_NAME_POLYGON_CLIP = "ポリゴン内外削除";
	public final static String MENU_NAME_PART_SHEET = "図郭に分割配置";

	/**
	 * Length of the per-class-code histogram filled by countPolyline, whose index is the class
	 * code itself; also used as an initial list capacity.
	 */
	private final static int CLASS_CODE_COUNT = 10000;
	/**
	 * Point density per tile passed to NetWork when createPolygon indexes the boundary polylines.
	 */
	private final static int POINT_PER_TILE = 30;

	private AppMediator appMediator;
	private String menuName;
	/**
	 * Created on first use and reused by later invocations after initialize with fresh counts;
	 * process2Loop and process3Loop read the user's choices from it on the worker thread.
	 */
	private DMClipDialog dmClipDialog;
	
	/**
	 * Sequence number for entries added to the checked list; process2Loop resets it,
	 * createPolygon, checkSelfIntersection and checkOnSheet advance it, and checkOnSheet diffs it
	 * to count its own findings.
	 */
	private int consecutiveNumberChecked = 0;

	public DMClipAction(String menuName, AppMediator appMediator)
	{
		// The menu label is the name plus an ellipsis, while menuName keeps the bare name that is
		// compared with the two constants.
		super(menuName + "...");
		this.menuName = menuName;
		this.appMediator = appMediator;
	}

	public void actionPerformed(ActionEvent e)
	{
		// The only case stops the action when no DM data set is loaded.
		switch(appMediator.getDmMediatorList().size())
		{
		case 0:
			OkHelpDialog.showDialog(menuName, "DMデータがありません",
									"DMClipDialog", appMediator.getLandFrame());
			return;
		}

		if(menuName.compareTo(MENU_NAME_POLYGON_CLIP) == 0)
		{
			// After countPolyline, classCode[c] holds the number of polylines with class code c
			// over all data sets; these counts go to the dialog.
			int [] classCode = new int[CLASS_CODE_COUNT];
			if(!countPolyline(classCode))
			{
				OkHelpDialog.showDialog(menuName, "面(E1)線(E2)がありません",
										"DMClipDialog", appMediator.getLandFrame());
				return;
			}

			boolean extendDm = appMediator.isExtendDm();

			LandFrame landFrame = appMediator.getLandFrame();
			if(dmClipDialog == null)
			{
				dmClipDialog = new DMClipDialog(menuName, classCode, extendDm,
												appMediator);
				dmClipDialog.pack();
				dmClipDialog.setLocationToCenter(landFrame);
			}
			else
			{
				dmClipDialog.initialize(classCode, extendDm);
			}
			dmClipDialog.setVisible(true);

			// A cancelled dialog ends the action with nothing changed.
			if(!dmClipDialog.isOK())
			{
				return;
			}
		}
		else if(menuName.compareTo(MENU_NAME_PART_SHEET) == 0)
		{
			DMData [] dmDataTo, dmDataFrom;
			// Sheet files (name starts with a cased letter) receive copies and reference files
			// supply them; getDataArray returns null rather than an empty array, so the checks
			// below cover both.
			dmDataTo = getDataArray(true);
			dmDataFrom = getDataArray(false);
			if((dmDataTo == null || dmDataTo.length == 0))
			{
				OkHelpDialog.showDialog(menuName, "図郭用のファイル(ファイル名がアルファベットで始まる)がありません",
										"DMClipDialog", appMediator.getLandFrame());
				return;
			}
			if((dmDataFrom == null || dmDataFrom.length == 0))
			{
				OkHelpDialog.showDialog(menuName, "参照用のファイル(ファイル名がアルファベット以外で始まる)がありません",
										"DMClipDialog", appMediator.getLandFrame());
				return;
			}
			// The confirmation text lists every reference file, then every sheet file.
			StringBuffer buf = new StringBuffer();
			buf.append("次のファイルの要素を参照し、\n");
			for(int ii = 0; ii < dmDataFrom.length; ii++)
			{
				buf.append(" " + dmDataFrom[ii].getFileName() + "\n");
			}
			buf.append("複製した要素を図郭で分割し、次のファイルに追加します\n");
			for(int ii = 0; ii < dmDataTo.length; ii++)
			{
				buf.append(" " + dmDataTo[ii].getFileName() + "\n");
			}

			if(!appMediator.showConfirmDialog(menuName, buf.toString()))
			{
				return;
			}
		}
		else
		{
			ErrorLog.println("DMClipAction::actionPerformed menuName=[" + menuName + "]");
			return;
		}
		
		// Status line and report panel are prepared on the calling thread before the worker
		// starts, and actionPerformed returns at once.
		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				process0();
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}
	private void process0()
	{
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		// The wait cursor stays until finally restores the saved one, also when processing throws.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try
		{
			process1();
		}
		catch(OutOfMemoryError eMem)
		{
			System.gc();
			LandReport report = appMediator.getLandReport();
			report.report(Reportable.WARNING, "メモリ不足のため" + menuName + "が実行できませんでした");
			report.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		finally
		{
			landFrame.setCursor(cursor);
		}
	}

	private void process1()
	{
		Performance perf = new Performance();
		LandReport report = appMediator.getLandReport();
		report.report(Reportable.REPORT, menuName + "開始...");
		appMediator.messageToStatusbar(menuName + "開始...");

		// Two finding lists with initial capacity 1000; at the end both go to appMediator, and the
		// confirm panel is shown in preference to the checked one when both have entries.
		CheckInfo checked = new CheckInfo(1000);
		CheckInfo confirm = new CheckInfo(1000);
		
		Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo geoState = new GeoStateInfo(offsetVector);
		// Collects the pre-edit states that clipPolyline and deleteOne store, so the whole command
		// can be undone as one edit.
		GeoStateEdit geoStateEdit = new GeoStateEdit(geoState, menuName);

		if(menuName.compareTo(MENU_NAME_POLYGON_CLIP) == 0)
		{
			process2Loop(checked, confirm, geoStateEdit);

			// Findings are written to the report only in polygon mode and only when the dialog
			// asks for it.
			if(dmClipDialog.isReport())
			{
				checked.report(report);
				confirm.report(report);
			}
		}
		else if(menuName.compareTo(MENU_NAME_PART_SHEET) == 0)
		{
			process2Sheet(checked, confirm);
		}
		else
		{
			ErrorLog.println("DMClipAction::process1 menuName=[" + menuName + "]");
			return;
		}

		perf.report(report);
		report.report(Reportable.REPORT, menuName + "終了");
		report.report(Reportable.SEPARATOR, perf.getMemoryInformation(true));
		appMediator.messageToStatusbar(menuName + "終了");

		appMediator.setCheckInfoChecked(checked, menuName);
		appMediator.setCheckInfoConfirm(confirm);
		if(confirm.size() > 0)
		{
			appMediator.popCoordListPanelConfirm();
		}
		else if(checked.size() > 0)
		{
			appMediator.popCoordListPanelChecked();
		}
		appMediator.updateDraw();

		// An edit with nothing stored is not added to the undo history.
		if(!geoStateEdit.isEmpty())
		{
			geoStateEdit.end();
			appMediator.addUndoableEdit(geoStateEdit, false);
		}

		appMediator.showReportLastRow();
	}
	private void process2Loop(CheckInfo checked, CheckInfo confirm, GeoStateEdit geoStateEdit)
	{
		int selectedCode = dmClipDialog.getSelectedCode();
		// A negative code means no class was selected in the dialog.
		if(selectedCode < 0)
		{
			return;
		}

		consecutiveNumberChecked = 0;
		// Null when no usable polygon remains; the reasons are already recorded in checked.
		Polyline3d [] polyline3d = createPolygon(selectedCode, checked);
		if(polyline3d == null)
		{
			return;
		}
		// Check-only mode stops after the polygon list is recorded, before any element is flagged
		// or changed.
		if(dmClipDialog.isProcessCheck())
		{
			return;
		}
		// Every element not of the boundary class starts flagged outside; each polygon pass below
		// clears the flag for what lies inside it, so after the loop the flag stays set only on
		// elements outside all polygons.
		setOutsideAll(selectedCode);

		consecutiveNumberChecked = 0;
		for(int ii = 0; ii < polyline3d.length; ii++)
		{
			if(polyline3d[ii] == null)
			{
				continue;
			}
			// createPolygon already nulled open paths, so only closed rings reach the clipper.
			if(polyline3d[ii].isClosed())
			{
				process3Loop(selectedCode, new PolylineClip(
					polyline3d[ii].size(), polyline3d[ii].getX(),
					polyline3d[ii].getY(), false, null), checked, confirm,
					geoStateEdit);
			}
		}

		// Clip-out deletes elements still flagged outside; otherwise those flagged inside are
		// deleted. Elements of the boundary class are kept in both modes.
		if(dmClipDialog.isProcessClipOut())
		{
			deletePart(true, selectedCode, geoStateEdit);
		}
		else
		{
			deletePart(false, selectedCode, geoStateEdit);
		}
	}
	private void process3Loop(final int classCode, final PolylineClip polygon,
		CheckInfo checked, CheckInfo confirm, GeoStateEdit geoStateEdit)
	{
		// Dialog options are read once per polygon and passed down unchanged.
		boolean isClipOut = dmClipDialog.isProcessClipOut();
		boolean isKeepE1 = dmClipDialog.isKeepE1();
		boolean keepE7 = dmClipDialog.isKeepE7();
		// Always null here, so tuples in process4Loop are tested against the polygon loop; only
		// clipBySheetRect supplies a rectangle.
		Rect2d rectGeo = null;
		Vector3d offsetVector = appMediator.getOffsetVector();

		ArrayList pointListInside = new ArrayList();
		ArrayList listOutside = new ArrayList();
		
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int dataSize = dmMediatorList.size();
		// Every loaded data set is tested against the same polygon, with its own scene so new
		// pieces get scene geometry.
		for(int ii = 0; ii < dataSize; ii++)
		{
			DMMediator mediator = (DMMediator)dmMediatorList.get(ii);
			process4Loop(classCode, polygon, mediator.getDmData(),
				mediator.getDmScene(), offsetVector, isClipOut, isKeepE1, keepE7,
				rectGeo, checked, confirm, geoStateEdit);
		}
	}
	private static void process4Loop(int classCode, PolylineClip polygon,
		DMData dmData, DMScene dmScene, Vector3d offsetVector, boolean isClipOut,
		boolean isKeepE1, boolean keepE7, Rect2d rectGeo, CheckInfo checked,
		CheckInfo confirm, GeoStateEdit geoStateEdit)
	{
		// A rectangular polygon allows whole polylines to be accepted from their bounding box
		// alone.
		boolean isRect = polygon.isRectangle();

		Rect2d rect2d = new Rect2d();

		// These lists are reused for every clipPolyline call of this pass; only the contents left
		// by the latest processClip are read.
		ArrayList listInside = new ArrayList();
		ArrayList listOutside = new ArrayList();
		Object [] elem = dmData.getElementArray();
		int size = elem.length;
		
		for(int ii = 0; ii < size; ii++)
		{
			DMElem dmElem = (DMElem)elem[ii];
			// Elements of the boundary class are never clipped or reflagged.
			if(dmElem.getClassCode() == classCode)
			{
				continue;
			}
			// With keepE7, annotations other than code 8173 are exempt: clip-out flags them inside
			// and clip-in leaves them outside, so deleteOne removes them in neither mode.
			if(keepE7 && dmElem instanceof DMAnnotation &&
			   dmElem.getClassCode() != 8173)
			{
				if(isClipOut)
				{
					dmElem.setOutside(false);
				}
				continue;
			}
			
			// Already flagged inside by an earlier polygon, so it is not clipped a second time.
			if(!dmElem.isOutside())
			{
				continue;
			}

			if(dmElem instanceof DMPolyline)
			{
				DMPolyline polyline = (DMPolyline)dmElem;
				polyline.getRectangle(rect2d);
				// A bounding box inside a rectangular polygon means the whole line is inside; a
				// box wholly outside the polygon's extent leaves the element flagged outside with
				// no clip.
				if(isRect && polygon.isInsideRect(rect2d))
				{
					dmElem.setOutside(false);
				}
				else if(!polygon.isOutsideRect(rect2d))
				{
					clipPolyline(polyline, dmData, dmScene, offsetVector, polygon,
						listInside, listOutside, isKeepE1, checked, confirm, geoStateEdit);
				}
			}
			else if(dmElem instanceof DMTuple)
			{
				DMTuple tuple = (DMTuple)dmElem;
				// With a rectangle given, the point is tested with isInsideOnSpecial instead of
				// the polygon loop.
				if(rectGeo != null)
				{
					if(rectGeo.isInsideOnSpecial(tuple.getCoordX(), tuple.getCoordY()))
					{
						tuple.setOutside(false);
					}
				}
				else if(polygon.isInsideLoop(tuple.getCoordX(), tuple.getCoordY()))
				{
					tuple.setOutside(false);
				}
			}
			else
			{
				// Other element types keep their current flag and are only logged.
				ErrorLog.println("DMClipAction::process4 unknown dmElem");
			}
		}
	}
	private static void clipPolyline(DMPolyline orgPolyline, DMData dmData,
		DMScene dmScene, Vector3d offsetVector, PolylineClip polygon, ArrayList listInside,
		ArrayList listOutside, boolean isKeepE1, CheckInfo checked,
		CheckInfo confirm, GeoStateEdit geoStateEdit)
	{
		// processClip puts the Polyline3d pieces on each side into listInside and listOutside;
		// false means the line was not cut.
		boolean isClip = polygon.processClip(orgPolyline.getCount(),
			orgPolyline.getX(), orgPolyline.getY(), orgPolyline.getZ(),
			listInside, listOutside);
		int insideSize = listInside.size();
		int outsideSize = listOutside.size();

		if(!isClip)
		{
			// Uncut: a single inside piece marks the whole line inside, a single outside piece
			// leaves the outside flag, and any other count is logged.
			if(insideSize == 1)
			{
				orgPolyline.setOutside(false);
			}
			else if(outsideSize == 1)
			{
			}
			else
			{
				ErrorLog.println("DMClipAction::clipPolyline insideSize=" +
					insideSize + " outsideSize=" + outsideSize);
			}
			return;
		}

		// A cut with no piece on either side deletes the polyline, storing its state first so undo
		// can restore it.
		if(insideSize == 0 && outsideSize == 0)
		{
			if(geoStateEdit != null)
			{
				orgPolyline.storeState(geoStateEdit.getPreState());
			}
			orgPolyline.setDeleted(true);
			return;
		}

		// With isKeepE1, a straddling polyline of class 3001 to 3004 or of record type 1 is kept
		// whole and flagged inside, and the reference point of its first inside piece is logged in
		// checked.
		if(isKeepE1 && insideSize > 0 && outsideSize > 0)
		{
			int classCode = orgPolyline.getClassCode();
			if(classCode == 3001 ||
			   classCode == 3002 ||
			   classCode == 3003 ||
			   classCode == 3004 ||
			   orgPolyline.getRecordType() == 1)
			{
				orgPolyline.setOutside(false);
				if(checked != null)
				{
					Point3d point = ((Polyline3d)listInside.get(0)).getReferPoint(true);
					checked.addInfo(0,
						"切断しなかった建物あるいは面(E1) " +
						DMInfo.getMessage(orgPolyline, false) +
						" " + Fmt.getCoord(point, false), orgPolyline, point);
				}
				return;
			}
		}

		// The first inside piece reuses the original element, keeping its identity and attributes;
		// its state is stored before setPolyline replaces the coordinates.
		if(insideSize > 0)
		{
			Polyline3d polyline3d = (Polyline3d)listInside.get(0);
			polyline3d.roundMapPlace();

			if(geoStateEdit != null)
			{
				orgPolyline.storeState(geoStateEdit.getPreState());
			}

			orgPolyline.setPolyline(polyline3d);
			orgPolyline.setOutside(false);
			// A record of type 1 whose kept piece is not closed becomes type 2.
			if(orgPolyline.getRecordType() == 1 &&
			   !polyline3d.isClosed())
			{
				orgPolyline.setRecordType(2);
			}

			// Extra inside pieces become clones, e.g. one inside and two outside pieces give the
			// original the inside piece and two outside clones from the loop below.
			for(int ii = 1; ii < insideSize; ii++)
			{
				boolean isHatched = orgPolyline.getHiddenKind() != 0;
				DMPolyline newPolyline = (DMPolyline)orgPolyline.clone();
				Polyline3d newPolyline3d = (Polyline3d)listInside.get(ii);
				newPolyline3d.roundMapPlace();

				newPolyline.setPolyline(newPolyline3d);
				newPolyline.setOutside(false);
				// The clone is added to the data set with the original passed as second argument.
				dmData.addElement(newPolyline, orgPolyline);

				// Scene geometry is built only when both scene and offset are present; the static
				// callers pass null and skip it.
				if(dmScene != null && offsetVector != null)
				{
					int sceneType = newPolyline.getSceneType();
					DMColorTable dmColorTable = dmData.getDmColorTable();
					newPolyline.setLinesProxy(dmScene.addPolyline(newPolyline.getCount(),
						newPolyline.getX(), newPolyline.getY(), newPolyline.getZ(),
						0D, newPolyline.getClassCode(), newPolyline.is3D() ? 3 : 2,
						isHatched, dmColorTable, offsetVector));
					newPolyline.setDmScene(dmScene);
				}
				
				// The state is stored while the clone is marked deleted, so the pre-edit state
				// records it as absent; the flag is then cleared to keep it live.
				if(geoStateEdit != null)
				{
					newPolyline.setDeleted(true);
					newPolyline.storeState(geoStateEdit.getPreState());
					newPolyline.setDeleted(false);
				}
			}
		}

		if(outsideSize > 0)
		{
			// nn is the first outside piece to clone: with no inside pieces, piece 0 replaces the
			// original geometry and stays outside, so cloning starts at 1.
			int nn = 0;
			if(insideSize == 0)
			{
				Polyline3d polyline3d = (Polyline3d)listOutside.get(0);
				polyline3d.roundMapPlace();

				if(geoStateEdit != null)
				{
					orgPolyline.storeState(geoStateEdit.getPreState());
				}
				orgPolyline.setPolyline(polyline3d);
				orgPolyline.setOutside(true);
				nn = 1;
			}
			for(int ii = nn; ii < outsideSize; ii++)
			{
				boolean isHatched = orgPolyline.getHiddenKind() != 0;
				DMPolyline newPolyline = (DMPolyline)orgPolyline.clone();
				Polyline3d newPolyline3d = (Polyline3d)listOutside.get(ii);
				newPolyline3d.roundMapPlace();

				newPolyline.setPolyline(newPolyline3d);
				newPolyline.setOutside(true);

				dmData.addElement(newPolyline, orgPolyline);

				if(dmScene != null && offsetVector != null)
				{
					int sceneType = newPolyline.getSceneType();
					DMColorTable dmColorTable = dmData.getDmColorTable();
					newPolyline.setLinesProxy(dmScene.addPolyline(newPolyline.getCount(),
						newPolyline.getX(), newPolyline.getY(), newPolyline.getZ(),
						0D, newPolyline.getClassCode(), newPolyline.is3D() ? 3 : 2,
						isHatched, dmColorTable, offsetVector));
					newPolyline.setDmScene(dmScene);
				}

				if(geoStateEdit != null)
				{
					newPolyline.setDeleted(true);
					newPolyline.storeState(geoStateEdit.getPreState());
					newPolyline.setDeleted(false);
				}
			}
		}
	}

	/**
	 * Fills the histogram and returns true if any data set holds at least one polyline.
	 */
	private boolean countPolyline(int [] classCode)
	{
		boolean found = false;
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int size = dmMediatorList.size();
		for(int ii = 0; ii < size; ii++)
		{
			DMData dmData = ((DMMediator)dmMediatorList.get(ii)).getDmData();

			ArrayList list = dmData.getPolylineList();
			int polyCount = list.size();
			Object [] elem = list.toArray();
			for(int jj = 0; jj < polyCount; jj++)
			{
				DMPolyline polyline = (DMPolyline)elem[jj];
				classCode[polyline.getClassCode()]++;
				found = true;
			}
		}
		return found;
	}
	private void setOutsideAll(int classCode)
	{
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int size = dmMediatorList.size();
		for(int ii = 0; ii < size; ii++)
		{
			DMData dmData = ((DMMediator)dmMediatorList.get(ii)).getDmData();
			setOutsideOne(classCode, dmData);
		}
	}
	/**
	 * The static callers pass -1, which flags every element whose class code is not -1 as outside.
	 */
	private static void setOutsideOne(int classCode, DMData dmData)
	{
		Object [] elem = dmData.getElementArray();
		int size = elem.length;
		for(int ii = 0; ii < size; ii++)
		{
			DMElem dmElem = (DMElem)elem[ii];
			if(dmElem.getClassCode() == classCode)
			{
				dmElem.setOutside(false);
			}
			else
			{
				dmElem.setOutside(true);
			}
		}
	}
	/**
	 * Applies deleteOne to every loaded data set with the same mode and undo edit.
	 */
	private void deletePart(boolean isClipOut, int classCode, GeoStateEdit geoStateEdit)
	{
		ArrayList dmMediatorList = appMediator.getDmMediatorList();

		int size = dmMediatorList.size();
		for(int ii = 0; ii < size; ii++)
		{
			DMData dmData = ((DMMediator)dmMediatorList.get(ii)).getDmData();
			deleteOne(isClipOut, classCode, dmData, geoStateEdit);
		}

	}
	private static void deleteOne(boolean isClipOut, int classCode, DMData dmData,
		GeoStateEdit geoStateEdit)
	{
		Object [] elem = dmData.getElementArray();
		int size = elem.length;
		for(int ii = 0; ii < size; ii++)
		{
			DMElem dmElem = (DMElem)elem[ii];
			if(dmElem.getClassCode() == classCode)
			{
				continue;
			}

			// Deleted when the flag matches the mode: clip-out with outside set, or clip-in with
			// outside cleared.
			if((  isClipOut &&  dmElem.isOutside()) ||
			   ((!isClipOut && !dmElem.isOutside())))
			{
				if(geoStateEdit != null)
				{
					// State is stored before the deleted flag is set so undo can bring the element
					// back.
					dmElem.storeState(geoStateEdit.getPreState());
				}
				dmElem.setDeleted(true);
			}
		}
	}
	/**
	 * Returns true if any crossing was found; each crossing is added to checked with its own
	 * sequence number.
	 */
	private boolean checkSelfIntersection(Polyline3d polyline3d, CheckInfo checked)
	{
		boolean self = false;
		int size = polyline3d.size();
		double [] x = polyline3d.getX();
		double [] y = polyline3d.getY();
		double [] z = polyline3d.getZ();
		// Segment ii-i1 is compared with every segment from i1+1 onward, skipping the adjacent
		// segment that shares point i1.
		for(int ii = 0, i1 = 1; i1 < size; ii++, i1++)
		{
			for(int i2 = i1 + 1, i3 = i2 + 1; i3 < size; i2++, i3++)
			{
				if(Geom2d.getIntersection(x[ii], y[ii], x[i1], y[i1],
					x[i2], y[i2], x[i3], y[i3]))
				{
					// Geom2d returns the parameters and the point through static fields set by the
					// last getIntersection, so they are read straight after the call.
					double s = Geom2d.parameterS;
					double t = Geom2d.parameterT;
					// A hit counts unless both parameters lie on segment ends; for a closed ring,
					// segment 0-1 and the last segment meet at the shared start with s=0 and t=1,
					// so the closure is not reported.
					if((s != 0 && s != 1) || (t != 0 && t != 1))
					{
						// Elevation is interpolated along the first segment by s.
						Point3d point = new Point3d(Geom2d.intersectionX,
							Geom2d.intersectionY, Geom3d.calcElevation(z[ii], z[i1], s));

						consecutiveNumberChecked++;
						checked.addInfo(consecutiveNumberChecked,
							"ポリゴンの自己交差 " + Fmt.getCoord(point, false),
							polyline3d, point, polyline3d);
						self = true;
					}
				}
			}
		}
		return self;
	}
	
	/**
	 * Trims a data set to its sheet rectangle: crossing polylines are cut, everything outside is
	 * deleted and then physically removed; a non-null scalingRect decides whether tuples are kept.
	 */
	public static void clipBySheetRect(DMData dmData, Rect2d scalingRect)
	{
		Rect2d sheetRect = dmData.getSheetRect();

		// Five points with the last repeating the first, so the rectangle is a closed ring.
		double[] x = new double[5];
		double[] y = new double[5];
		x[0] = sheetRect.minX;  y[0] = sheetRect.minY;
		x[1] = sheetRect.maxX;  y[1] = sheetRect.minY;
		x[2] = sheetRect.maxX;  y[2] = sheetRect.maxY;
		x[3] = sheetRect.minX;  y[3] = sheetRect.maxY;
		x[4] = sheetRect.minX;  y[4] = sheetRect.minY;

		PolylineClip polygon = new PolylineClip(5, x, y, true, null);

		// Flags every element outside so process4Loop only has to clear the flag on what lies
		// inside.
		setOutsideOne(-1, dmData);

		DMScene dmScene = null;
		Vector3d offsetVector = null;
		CheckInfo checked = null, confirm = null;
		GeoStateEdit geoStateEdit = null;
		// Clip-out mode with no keep options, no scene and no undo edit.
		process4Loop(-1, polygon, dmData, dmScene, offsetVector, true, false, false,
					scalingRect, checked, confirm, geoStateEdit);

		deleteOne(true, -1, dmData, geoStateEdit);
		// removeDeleted drops the deleted elements from the data set.
		dmData.removeDeleted();
	}
	/**
	 * Keeps only elements inside at least one of the given polygons; an element found inside one
	 * polygon is skipped by later passes, and the rest are deleted and removed.
	 */
	public static void processClipOutiside(DMData dmData, Polyline3d [] polyline3d)
	{
		setOutsideOne(-1, dmData);
		GeoStateEdit geoStateEdit = null;
		for(int ii = 0; ii < polyline3d.length; ii++)
		{
Chk.wrt("DMClipAction::processClipOutiside ii=" + ii);
			process4Loop(-1, new PolylineClip(
				polyline3d[ii].size(), polyline3d[ii].getX(),
				polyline3d[ii].getY(), false, null), dmData, null, null, true,
				false, false, null, null, null, geoStateEdit);
		}

		deleteOne(true, -1, dmData, geoStateEdit);
		dmData.removeDeleted();
	}

	// Files whose names start with a letter are sheet files; the others are reference files
	private final DMData [] getDataArray(boolean alphabetStart)
	{
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int size = dmMediatorList.size();
		ArrayList list = new ArrayList(size);
		for(int ii = 0; ii < size; ii++)
		{
			DMData dmData = ((DMMediator)dmMediatorList.get(ii)).getDmData();
			String fileName = dmData.getFileName();
			// Files with a null or empty name belong to neither group.
			if(fileName != null && fileName.length() > 0)
			{
				char ch = fileName.charAt(0);
				// Only characters with case count; a first digit, symbol or caseless character
				// puts the file in the reference group.
				if(Character.isLowerCase(ch) || Character.isUpperCase(ch))
				{
					if(alphabetStart)
					{
						list.add(dmData);
					}
				}
				else
				{
					if(!alphabetStart)
					{
						list.add(dmData);
					}
				}
			}
		}
		DMData [] dmDataTo = null;
		size = list.size();
		// Null instead of an empty array when no file matches.
		if(size == 0)
		{
			return null;
		}
		
		dmDataTo = new DMData[size];
		for(int ii = 0; ii < size; ii++)
		{
			dmDataTo[ii] = (DMData)list.get(ii);
		}
		return dmDataTo;
	}

	private void process2Sheet(CheckInfo checked, CheckInfo confirm)
	{
		// All reference elements are gathered into one source array; each sheet file gets its own
		// clones, so the sources are not changed.
		ArrayList list = new ArrayList(CLASS_CODE_COUNT);
		DMData [] dmDataFrom = getDataArray(false);
		for(int ii = 0; ii < dmDataFrom.length; ii++)
		{
			dmDataFrom[ii].getElements(list);
		}

		int size = list.size();
		if(size == 0)
		{
			return;
		}

		Object [] elem = list.toArray();
		DMElem [] dmElem = new DMElem[size];
		System.arraycopy(elem, 0, dmElem, 0, size);

		DMData [] dmDataTo = getDataArray(true);
		for(int ii = 0; ii < dmDataTo.length; ii++)
		{
			process3Sheet(dmDataTo[ii], dmElem, checked, confirm);
		}

		// Border checks run only after every sheet file has been filled and clipped.
		for(int ii = 0; ii < dmDataTo.length; ii++)
		{
			checkOnSheet(dmDataTo[ii], checked);
		}

		Vector3d offsetVector = appMediator.getOffsetVector();
		double elevation2D = appMediator.getElevation2D();

		// Each sheet file's mediator is found by identity and its scene reloaded by
		// DMLoader.setData, since clipBySheetRect adds pieces without scene geometry.
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int dataSize = dmMediatorList.size();
		for(int ii = 0; ii < dmDataTo.length; ii++)
		{
			for(int jj = 0; jj < dataSize; jj++)
			{
				DMMediator mediator = (DMMediator)dmMediatorList.get(jj);
				if(mediator.getDmData() == dmDataTo[ii])
				{
					DMScene dmScene = mediator.getDmScene();
					DMLoader.setData(dmDataTo[ii], dmScene, offsetVector,
									 elevation2D, 0);
					break;
				}
			}
		}
	}
	private void process3Sheet(DMData dmDataTo, DMElem [] dmElem,
							   CheckInfo checked, CheckInfo confirm)
	{
Chk.wrt("DMClipAction::process3Sheet fileName=[" + dmDataTo.getFileName() + "]");
		ArrayList list = new ArrayList(CLASS_CODE_COUNT);
		dmDataTo.getElements(list);
		// Element count before copying, used for the report below.
		int oldSize = list.size();

		Rect2d rect2d = new Rect2d();
		Rect2d sheetRect = dmDataTo.getSheetRect();

		int size = dmElem.length;
		for(int ii = 0; ii < size; ii++)
		{
			// Polylines whose bounding box misses the sheet and tuples outside it are not copied;
			// other element types are skipped.
			if(dmElem[ii] instanceof DMPolyline)
			{
				((DMPolyline)dmElem[ii]).getRectangle(rect2d);
				if(!sheetRect.isIntersect(rect2d))
				{
					continue;
				}
			}
			else if(dmElem[ii] instanceof DMTuple)
			{
				DMTuple tuple = (DMTuple)dmElem[ii];
				if(sheetRect.isOutside(tuple.getCoordX(), tuple.getCoordY()))
				{
					continue;
				}
			}
			else
			{
Chk.wrt("DMClipAction::process3Sheet not support elem");
				continue;
			}


			// Each copy is added with the source's date and precision kind.
			String expectedDateTime = dmElem[ii].getDateGet();
			int expectedPrecise = dmElem[ii].getPreciseKind0();
			dmDataTo.addElement((DMElem)dmElem[ii].clone(),
				expectedDateTime, expectedPrecise);
		}
		
		// Clips the whole sheet file, old and new elements alike, to its rectangle; tuples use the
		// polygon test because scalingRect is null.
		clipBySheetRect(dmDataTo, null);


		LandReport report = appMediator.getLandReport();
		list.clear();
		dmDataTo.getElements(list);
		// The reported number is the net change in element count, so it includes extra pieces from
		// cuts and any elements the clip removed.
		int newSize = list.size();
		report.report(Reportable.GOODNEWS, dmDataTo.getFileName() + " : " +
			(newSize - oldSize) + " 個の要素を追加しました");
	}
	private void checkOnSheet(DMData dmDataTo, CheckInfo checked)
	{
		
		// Findings of this file are counted as the difference from this starting value.
		int countStart = consecutiveNumberChecked;
		String fileName = dmDataTo.getFileName();
		
		Rect2d sheetRect = dmDataTo.getSheetRect();

		ArrayList list = dmDataTo.getPolylineList();
		int size = list.size();
		Object [] elem = list.toArray();
		for(int ii = 0; ii < size; ii++)
		{
			DMPolyline polyline = (DMPolyline)elem[ii];
			// Polylines already attached to a scene are skipped.
			if(polyline.getDmScene() != null)
			{
				continue;
			}

			int polyCount = polyline.getCount();
			double [] x = polyline.getX();
			double [] y = polyline.getY();
			double [] z = polyline.getZ();
			// A segment is flagged when both ends lie exactly on the same border line with nonzero
			// length along it, e.g. (minX,10)-(minX,20); the comparison is exact double equality.
			for(int i1 = 0, i2 = 1; i2 < polyCount; i1++, i2++)
			{
				if(((x[i1] == sheetRect.minX && x[i2] == sheetRect.minX && y[i1] != y[i2]) ||
					(x[i1] == sheetRect.maxX && x[i2] == sheetRect.maxX && y[i1] != y[i2]) ||
					(y[i1] == sheetRect.minY && y[i2] == sheetRect.minY && x[i1] != x[i2]) ||
					(y[i1] == sheetRect.maxY && y[i2] == sheetRect.maxY && x[i1] != x[i2])))
				{
					// hide is decided from the number before the increment while the entry is
					// stored under the incremented one; hidden entries carry no polyline or point.
					// Coordinates print y before x.
					boolean hide = AppOpt.hide(consecutiveNumberChecked++);

					StringBuffer buff = new StringBuffer(fileName + " : 図郭上の載っている線");
					buff.append("(" + Fmt.fmtX(y[i1], hide) + ", " + Fmt.fmtX(x[i1], hide));
					if(polyline.is3D())
					{
						buff.append(", " + Fmt.fmtZ(z[i1], hide));
					}
					buff.append(")");
					buff.append("-(" + Fmt.fmtX(y[i2], hide) + ", " + Fmt.fmtX(x[i2], hide));
					if(polyline.is3D())
					{
						buff.append(", " + Fmt.fmtZ(z[i2], hide));
					}
					buff.append(")");

					// The segment midpoint is attached as the entry's location.
					Point3d pop = new Point3d((x[i1] + x[i2]) / 2,
											  (y[i1] + y[i2]) / 2,
											  (z[i1] + z[i2]) / 2);

					checked.addInfo(consecutiveNumberChecked, buff.toString(),
						hide ? null : polyline, hide ? null : pop);
				}
			}
		}

		LandReport report = appMediator.getLandReport();
		if(consecutiveNumberChecked == countStart)
		{
			report.report(Reportable.GOODNEWS, dmDataTo.getFileName() + " : 追加要素で図郭線上に重なっている線はありません");
		}
		else
		{
			report.report(Reportable.WARNING, dmDataTo.getFileName() + " : 追加要素で図郭線上に重なっている線が" +
						  (consecutiveNumberChecked - countStart) + "箇所あります");
		}
	}

	/**
	 * Joins polylines of the given class from all data sets into paths, closes paths whose ends
	 * meet a sheet border, and returns the usable closed polygons with rejected slots set to null,
	 * or null if none survive.
	 */
	private Polyline3d [] createPolygon(int classCode, CheckInfo checked)
	{
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int size = dmMediatorList.size();
		// Sheet rectangles are kept per data set so path ends can be tested against any of them.
		Rect2d [] sheetRect = new Rect2d[size];
		int count = 0;
		Rect3d bbox = new Rect3d();
		for(int ii = 0; ii < size; ii++)
		{
			DMData dmData = ((DMMediator)dmMediatorList.get(ii)).getDmData();
			sheetRect[ii] = dmData.getSheetRect();
			bbox.union(dmData.getBoundingBox());
			count += dmData.getVertexCount(false);
		}
		Rect2d rect2d = new Rect2d(bbox.minX, bbox.minY, bbox.maxX, bbox.maxY);

		// The network covers the union of all bounding boxes and is sized by the total vertex
		// count.
		NetWork network = new NetWork(rect2d, count, POINT_PER_TILE);
		for(int ii = 0; ii < size; ii++)
		{
			DMData dmData = ((DMMediator)dmMediatorList.get(ii)).getDmData();

			ArrayList list = dmData.getPolylineList();
			int polyCount = list.size();
			Object [] elem = list.toArray();
			for(int jj = 0; jj < polyCount; jj++)
			{
				DMPolyline polyline = (DMPolyline)elem[jj];
				if(polyline.getClassCode() == classCode)
				{
					// Only polylines of the selected class become links; getAllPath joins them
					// into paths.
					network.addLink(polyline.getCount(), polyline.getX(), polyline.getY(), polyline.getZ(), polyline);
				}
			}
		}

		Point3d pointA = new Point3d();
		Point3d pointZ = new Point3d();

		ArrayList pathList = new ArrayList(1000);
		int pathCount = network.getAllPath(pathList);

		if(pathCount == 0)
		{
			return null;
		}

		Polyline3d [] polyline3d = new Polyline3d[pathCount];
		boolean [] onSheetClosed = new boolean[pathCount];
		for(int ii = 0; ii < pathCount; ii++)
		{
			NetPath path = (NetPath)pathList.get(ii);
			polyline3d[ii] = path.createPolyline3d();
			if(!polyline3d[ii].isClosed())
			{
				polyline3d[ii].getFirst(pointA);
				polyline3d[ii].getLast(pointZ);
				// Close the path when both ends lie on a sheet border
				if(!(pointA.x != pointZ.x && pointA.y != pointZ.y))
				{
					// Reached when the ends share an x or a y, so the closing segment is parallel
					// to an axis, e.g. A=(100,50) and Z=(100,80); the start point is appended only
					// when both ends lie on some sheet border, possibly of different sheets.
					boolean initialClosed = false;
					for(int jj = 0; jj < sheetRect.length; jj++)
					{
						if(sheetRect[jj].isOn(pointA.x, pointA.y))
						{
							initialClosed = true;
							break;
						}
					}
					if(initialClosed)
					{
						initialClosed = false;
						for(int jj = 0; jj < sheetRect.length; jj++)
						{
							if(sheetRect[jj].isOn(pointZ.x, pointZ.y))
							{
								initialClosed = true;
								break;
							}
						}
						if(initialClosed)
						{
							polyline3d[ii].add(pointA.x, pointA.y, pointA.z);
							onSheetClosed[ii] = true;
						}
					}
				}
			}
		}

		// Zero-area rings are reported and dropped; negative area is reversed so every kept ring
		// has positive area; self-intersecting rings are dropped. Every slot is still non-null in
		// this loop.
		for(int ii = 0; ii < polyline3d.length; ii++)
		{
			if(polyline3d[ii].isClosed())
			{
				double area = polyline3d[ii].getArea2D();
				if(area == 0)
				{
					boolean hide = AppOpt.hide(consecutiveNumberChecked++);
					Point3d point = new Point3d();
					polyline3d[ii].getFirst(point);
					checked.addInfo(consecutiveNumberChecked,
						"面積が0 点数=" + polyline3d[ii].size() + " " +
						Fmt.getCoord(point, hide), hide ? null : polyline3d[ii],
						hide ? null : point, hide ? null : polyline3d[ii]);

					polyline3d[ii] = null;
				}
				else
				{
					if(area < 0)
					{
						polyline3d[ii].reverse();
					}
					
					if(checkSelfIntersection(polyline3d[ii], checked))
					{
						polyline3d[ii] = null;
					}
				}
			}
		}
		// Paths still open after the border closing are reported and dropped.
		for(int ii = 0; ii < polyline3d.length; ii++)
		{
			if(polyline3d[ii] != null && !polyline3d[ii].isClosed())
			{
				Point3d point = new Point3d();
				polyline3d[ii].getFirst(point);
				boolean hide = AppOpt.hide(consecutiveNumberChecked++);
				checked.addInfo(consecutiveNumberChecked, "ポリライン 点数=" +
					polyline3d[ii].size() + " " + Fmt.getCoord(point, hide),
					hide ? null : polyline3d[ii], hide ? null : point,
					hide ? null : polyline3d[ii]);
				polyline3d[ii] = null;
			}
		}
		// Each surviving polygon is listed in checked, marked when it was closed along a sheet
		// border.
		int polygonCount = 0;
		for(int ii = 0; ii < polyline3d.length; ii++)
		{
			if(polyline3d[ii] != null && polyline3d[ii].isClosed())
			{
				polygonCount++;
				Point3d point = new Point3d();
				polyline3d[ii].getFirst(point);
				boolean hide = AppOpt.hide(consecutiveNumberChecked++);
				checked.addInfo(consecutiveNumberChecked,
					"ポリゴン" + " 点数=" + polyline3d[ii].size() + " " +
					Fmt.getCoord(point, hide) +
					(onSheetClosed[ii] ? " 図郭線上で閉じる" : ""), hide ? null : polyline3d[ii],
					hide ? null : point, hide ? null : polyline3d[ii]);
			}
		}
		// Null when no polygon survives; otherwise the array may still contain null slots, which
		// process2Loop skips.
		if(polygonCount == 0)
		{
			return null;
		}

		return polyline3d;
	}
}
