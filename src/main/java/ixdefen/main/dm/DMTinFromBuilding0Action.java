/*
 * Lets the user build a TIN from DM building outlines and adds it to the 3D view. processDialog
 * counts polylines per class code over all loaded DM data, shows the modal selection dialog and
 * checks that some codes were chosen. process00 then reads the same dialog again. It gathers the
 * polylines of the chosen codes and keeps those with figure kind 0. It joins them into network
 * polygons, records polylines that do not lie on any polygon outline, and triangulates each
 * polygon. Finally it tiles the triangles and installs them as the TIN at scene index 0, replacing
 * the one there.
 */
package ixdefen.main.dm;

import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.CheckSegmentTileUtil;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMPolylineUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPointUtil;
import ixdefen.j3d.loader.TINScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.DataManager;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.TINMediator;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetWork;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class DMTinFromBuilding0Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "TIN表示(建物)";

	private DMTinFromBuilding0Dialog dmTinFromBuilding0Dialog;

	public DMTinFromBuilding0Action(AppMediator appMediator)
	{
		super(MENU_NAME, appMediator);
	}

	public boolean processDialog()
	{
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		if(dmMediatorList == null || dmMediatorList.size() <= 0)
		{
			OkHelpDialog.showDialog(
					menuName,"DMデータがありません","DMTinFromBuilding0Dialog",appMediator.getLandFrame());
			return false;
		}

		// counts indexed by DM class code
		int[] count2D = new int[10000];
		// Both arrays are indexed directly by class code, so codes 0 to 9999 fit. The same pair is
		// passed to every mediator's data, so the dialog sees counts for all loaded DM data.
		int[] count3D = new int[10000];
		int size = dmMediatorList.size();
		for(int index = 0; index < size; index++)
		{
			DMMediator dmMediator = (DMMediator)dmMediatorList.get(index);
			dmMediator.getDmData().getClassCodeCountPolyline(count2D,count3D,true,false);
		}
		boolean isExtendDm = appMediator.isExtendDm();
		LandFrame mainFrame = appMediator.getLandFrame();
		// The dialog is built once and reused. Later calls only refresh the counts through
		// initialize, which also resets isOK so an earlier OK is not reused.
		if(dmTinFromBuilding0Dialog == null)
		{
			dmTinFromBuilding0Dialog = new DMTinFromBuilding0Dialog(
					menuName,count2D,count3D,isExtendDm,mainFrame,appMediator);
			dmTinFromBuilding0Dialog.initialize(count2D,count3D,isExtendDm);
			dmTinFromBuilding0Dialog.pack();
			dmTinFromBuilding0Dialog.setLocationToCenter(mainFrame);
		}
		else
		{
			dmTinFromBuilding0Dialog.initialize(count2D,count3D,isExtendDm);
		}
		// The dialog is modal, so this call blocks until OK, Cancel or a window close disposes it.
		dmTinFromBuilding0Dialog.setVisible(true);
		if(!dmTinFromBuilding0Dialog.isOK())
		{
			return false;
		}
		// Flags are indexed by class code. The default radio choice always means the fixed set
		// 3001 to 3004, whatever the element selector holds.
		boolean[] codeFlags = new boolean[10000];
		if(dmTinFromBuilding0Dialog.isClassCode3001())
		{
			codeFlags[3001] = true;
			codeFlags[3002] = true;
			codeFlags[3003] = true;
			codeFlags[3004] = true;
		}
		else if(dmTinFromBuilding0Dialog.getTargetCode(codeFlags) <= 0)
		{
			OkHelpDialog.showDialog(menuName,
					"[分類コード指定]で、ひとつ以上の要素を選択してください",
					"DMTinFromBuilding0Dialog",appMediator.getLandFrame());
			return false;
		}
		return true;
	}

	/**
	 * minPoint is not used and the result is always true. The dialog field must already exist, so
	 * processDialog has to run first.
	 */
	public boolean process00(CheckInfo checkInfo, CheckInfo msgInfo, Rect3d minPoint)
	{
		processSelected(checkInfo,msgInfo);
		return true;
	}

	private void processSelected(CheckInfo checkInfo, CheckInfo msgInfo)
	{
		processCodeFlags(checkInfo,msgInfo);
	}

	private void processCodeFlags(CheckInfo checkInfo, CheckInfo msgInfo)
	{
		// The flags are not kept from processDialog, so they are rebuilt here from the dialog's
		// current state by the same rule.
		boolean[] codeFlags = new boolean[10000];
		if(dmTinFromBuilding0Dialog.isClassCode3001())
		{
			codeFlags[3001] = true;
			codeFlags[3002] = true;
			codeFlags[3003] = true;
			codeFlags[3004] = true;
		}
		else if(dmTinFromBuilding0Dialog.getTargetCode(codeFlags) <= 0)
		{
			OkHelpDialog.showDialog(menuName,
					"[分類コード指定]で、ひとつ以上の要素を選択してください",
					"DMTinFromBuilding0Dialog",appMediator.getLandFrame());
			return;
		}
		createTinFromPolylines(codeFlags,checkInfo);
	}

	private void createTinFromPolylines(boolean[] codeFlags, CheckInfo checkInfo)
	{
		DMPolyline[] dmPolyline = DMDataUtil.gatherDmPolyline(codeFlags,appMediator.getDmDataArray());
		// A null result means no polylines of the chosen codes exist; nothing is changed in the
		// scene.
		if(dmPolyline == null)
		{
			landReport.report(Reportable.WARNING,"指定された分類コードの面(E1)線(E2)がありません");
			return;
		}

		Chk.wrt("DMTinFromBuilding0Action::process03 dmPolyline.length = " + Fmt.insertComma(dmPolyline.length));
		landReport.report(Reportable.REPORT,"要素数 = " + Fmt.insertComma(dmPolyline.length));
		ArrayList dmPolylineArrayList = new ArrayList(dmPolyline.length);
		for(int index = 0; index < dmPolyline.length; index++)
		{
			// Only figure kind 0 is kept and all others are dropped without a report. For example,
			// 10 gathered polylines with 3 of another kind leave 7.
			switch(dmPolyline[index].getFigureKind())
			{
				case 0:
					dmPolylineArrayList.add(dmPolyline[index]);
					break;
				default:
					break;
			}
		}

		if(dmPolylineArrayList.isEmpty())
		{
			landReport.report(Reportable.WARNING,"指定された分類コードの面(E1)線(E2)で、図形区分が非区分の要素がありません");
			return;
		}
		// The filtered list replaces the gathered array, so the network, the check and the
		// reported count all use only kind-0 polylines.
		dmPolyline = DMPolylineUtil.systemArraycopy(dmPolylineArrayList);
		landReport.report(Reportable.REPORT,"要素数(図形区分=0) = " + Fmt.insertComma(dmPolyline.length));

		NetWork netWork = DMPolylineUtil.createNetWork(dmPolyline);
		netWork.createPolygon(false,null,"");
		NetPolygon[] netPolygon = netWork.getNetPolygon();
		if(netPolygon == null)
		{
			landReport.report(Reportable.WARNING,"指定された分類コードの面(E1)線(E2)からポリゴンができません");
			return;
		}

		Chk.wrt("DMTinFromBuilding0Action::process03 netPolygon.length = " + Fmt.insertComma(netPolygon.length));
		landReport.report(Reportable.REPORT,"ポリゴン数 = " + Fmt.insertComma(netPolygon.length));

		// Runs before triangulation, on the same filtered polylines that built the network.
		processCheckInfo(dmPolyline,netPolygon,checkInfo);

		ArrayList triPointArrayList = new ArrayList();
		for(int index = 0; index < netPolygon.length; index++)
		{
			// Each polygon is triangulated first, then its triangles are appended to the shared
			// list, so the list holds the triangles of every polygon.
			netPolygon[index].makeTIN();
			netPolygon[index].referTriPoint(triPointArrayList);
		}

		int size = triPointArrayList.size();
		Chk.wrt("DMTinFromBuilding0Action::process03 triPoint size = " + Fmt.insertComma(size));
		// With no triangles the method returns before processSceneGraph, so the existing TIN at
		// index 0 is left in place.
		if(size == 0)
		{
			landReport.report(Reportable.WARNING,"指定された分類コードの面(E1)線(E2)からTINができません");
			return;
		}

		landReport.report(Reportable.REPORT,"TINの三角形の数 = " + Fmt.insertComma(size));

		TriPointTile triPointTile = TriPointTileUtil.createTriPointTile(
				TriPointUtil.systemArraycopy(triPointArrayList));

		processSceneGraph(triPointTile);
	}

	/**
	 * Builds a segment tile from every polygon outline. Each polyline is tested with its point
	 * count and coordinate arrays. Any polyline that is not on an outline is added to checkInfo
	 * with its first point as the marker position and its full shape.
	 */
	private void processCheckInfo(DMPolyline[] dmPolyline, NetPolygon[] netPolygon, CheckInfo checkInfo)
	{
		Polyline3d[] polyline3d = new Polyline3d[netPolygon.length];
		for(int index = 0; index < netPolygon.length; index++)
		{
			polyline3d[index] = netPolygon[index].createPolyline3d();
		}
		CheckSegmentTile checkSegmentTile = CheckSegmentTileUtil.createCheckSegmentTile(polyline3d);
		int checkIndex = 0;
		for(int index = 0; index < dmPolyline.length; index++)
		{
			if(!checkSegmentTile.isOnSegment(
					dmPolyline[index].getCount(),dmPolyline[index].getX(),dmPolyline[index].getY()))
			{
				Polyline3d errorPolyline3d = dmPolyline[index].createPolyline3d();
				Point3d errorPoint = errorPolyline3d.getFirstPoint();
				String message = "TIN作成に関与していない要素" + " " + DMInfo.getMessage(dmPolyline[index]);
				// Incremented before addInfo, so the entries are numbered from 1 in the order the
				// polylines appear.
				checkIndex++;
				checkInfo.addInfo(checkIndex,message,dmPolyline[index],errorPoint,errorPolyline3d);
			}
		}
	}

	/**
	 * Fixed to scene slot 0. The previous TIN there is deleted first, and the new mediator and
	 * tree node are registered under the same index. The value 8 is passed both to deleteTIN and
	 * to the TINMediator constructor.
	 */
	private void processSceneGraph(TriPointTile triPointTile)
	{
		int sceneIndex = 0;
		appMediator.deleteTIN(sceneIndex,null,8);

		Vector3d offsetVector = appMediator.getOffsetVector();
		TINScene tinScene = new TINScene();
		// 36 tiles of the triangle tile set
		for(int index = 0; index < 36; index++)
		{
			ArrayList triPointArrayList = triPointTile.getTriPointList(index);
			// Tiles with a null or empty list are skipped, so only tiles that hold triangles add
			// geometry to the scene.
			if(triPointArrayList != null && triPointArrayList.size() != 0)
			{
				tinScene.addTriPoint(triPointArrayList,index,0,offsetVector);
			}
		}
		tinScene.setVisible(true);
		tinScene.setPickable(true);
		// The group is compiled after visibility and picking are set and before it is attached to
		// the trunk scene.
		tinScene.getSceneGroup().compile();
		appMediator.getTrunkScene().addTinGroup(tinScene.getSceneGroup());

		// The offset code comes from the new scene's elevation offset and is passed to the
		// operation tree built below.
		int elevOffsetCode = TINMediator.getOffsetCode(tinScene.getElevOffset());
		TINMediator tinMediator = new TINMediator(
				triPointTile,tinScene,8,"建物",null,appMediator);
		appMediator.addTinMediator(sceneIndex,tinMediator);

		DataManager dataManager = appMediator.getDataManager();
		// The tree node is added only after the mediator is registered at the same scene index.
		dataManager.addTinNode(sceneIndex,
				tinMediator.createOperatoinTree(sceneIndex,dataManager.getDefaultTreeModel(),
						elevOffsetCode,false,true));
	}
}
