/*
 * Sets the Z of polyline vertices, in every loaded DM data set, to the elevation of the TIN in
 * group 0. processDialog stops when there is no DM data or no TIN; otherwise it counts the 3D
 * polylines of each class code so the dialog can offer those codes. process01 reads the chosen
 * class codes and Z range, gathers the matching face and line elements, and hands each one to
 * process02. That method looks up the TIN elevation for each vertex in range: vertices with no TIN
 * value go to checkInfo and changed vertices go to confirmInfo. The polyline's state is stored
 * once, before its first change.
 */
package ixdefen.main.dm;

import java.util.ArrayList;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;


public class DMTo3DVertexOnTinAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "３次元化(一括：面・線の頂点)";
   /**
    * The same group is used for the check in processDialog and for fetching the TIN in process01.
    */
   private static final int TIN_GROUP_ID = 0;
	private DMTo3DVertexOnTinDialog dmTo3DVertexOnTinDialog;

	public DMTo3DVertexOnTinAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	public boolean processDialog() {

		ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
		if(dmMediatorList == null || dmMediatorList.size() == 0) {
			OkHelpDialog.showDialog(menuName, "DMデータがありません", "DMTo3DVertexOnTinDialog", appMediator.getLandFrame());
			return false;
		}
		
   	if(!appMediator.hasMapTin(TIN_GROUP_ID)) {
   		OkHelpDialog.showDialog(menuName, "TINデータがありません", "DMTo3DVertexOnTinDialog", appMediator.getLandFrame());
   		return false;
   	}

		// Indexed directly by class code; codes outside 0 to 9999 are not counted.
		int[] classCount = new int[10000];
		countClassCode(classCount);
		boolean extendDm = appMediator.isExtendDm();
		LandFrame landFrame = appMediator.getLandFrame();
		
		if (dmTo3DVertexOnTinDialog == null) {
			dmTo3DVertexOnTinDialog = new DMTo3DVertexOnTinDialog(MENU_NAME, classCount, extendDm, appMediator);
			dmTo3DVertexOnTinDialog.initialize(classCount, extendDm);
			
			dmTo3DVertexOnTinDialog.pack();
			dmTo3DVertexOnTinDialog.setLocationToCenter(landFrame);
		}
		else {
			dmTo3DVertexOnTinDialog.initialize(classCount, extendDm);
		}
		dmTo3DVertexOnTinDialog.show();

		if(!dmTo3DVertexOnTinDialog.isOK()) {
			return false;
		}
		

		return true;
	}

	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
		process01(checkInfo, confirmInfo, geoStateEdit);
		return true;
	}

	private void process01(CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
		DMData[] dmDataArray = appMediator.getDmDataArray();
		if(dmDataArray == null) {
			return;
		}

		// The dialog marks the selected codes in classFlag and returns how many it marked; zero or
		// fewer stops the action with a warning.
		boolean[] classFlag = new boolean[10000];
		int totalCount = dmTo3DVertexOnTinDialog.getClassCode(classFlag);
		if (totalCount <= 0) {
			appMediator.showWarningDialog(MENU_NAME, "分類コードが指定されていません");
			return;
		}

		landReport.report(Reportable.REPORT, "分類コード");
		// The extended setting of the first data set is used to look up the name of every code.
		boolean extend2 = dmDataArray[0].isFromExtendDm();
		for (int iClassCode = 0; iClassCode < classFlag.length; iClassCode++) {
			if (classFlag[iClassCode]) {
				landReport.report(Reportable.REPORT, " " + iClassCode + " " + DMInfo.getCodeName(iClassCode, true, extend2));
			}
		}

		// Holds the lower bound at index 0 and the upper bound at index 1; vertices whose current
		// Z is outside this range are left alone.
		double[] zRange = dmTo3DVertexOnTinDialog.getElevation();
		double zMin = zRange[0];
		double zMax = zRange[1];
		landReport.report(Reportable.REPORT, " 対象とするZ値の範囲(メートル) 下限 " + zMin);
		landReport.report(Reportable.REPORT, " 対象とするZ値の範囲(メートル) 上限 " + zMax);

		DMPolyline[] checkedPolylineArray = DMDataUtil.gatherDmPolyline(classFlag, dmDataArray);
		if(checkedPolylineArray == null || checkedPolylineArray.length == 0) {
			landReport.report(Reportable.WARNING, "指定された分類コードの面(E1)線(E2)がありません"); 
			return;
		}

		TriPointTile tptile = appMediator.getTriPointTile(TIN_GROUP_ID);
		if (tptile == null) {
			landReport.report(Reportable.WARNING, "TINがありません"); 
			return;
		}

		// Reset so that both lists number their entries from 1 in each run.
		this.consecutiveChecked = 0;
		this.consecutiveConfirm = 0;

		for (int i = 0; i < checkedPolylineArray.length; i++) {
			process02(zMin, zMax, checkedPolylineArray[i], tptile, checkInfo, confirmInfo, geoStateEdit);
		}
	}

	private void process02(double zMin, double zMax, DMPolyline polyline, TriPointTile tptile, CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
		if (polyline.isDeleted()) {
			return;
		}

		int coordN = polyline.getCount();
		
		double ax[] = polyline.getX();
		double ay[] = polyline.getY();
		double az[] = polyline.getZ();
		
		// Makes sure the state before the edit is stored only once per polyline, just before its
		// first vertex changes.
		boolean isStore = false;

		for (int ixy = 0; ixy < coordN; ixy++) {
			// Both bounds are inclusive: with a range of 0 to 100, a vertex at 100 is processed
			// and one at 100.1 is skipped.
			if (zMin <= az[ixy] && az[ixy] <= zMax) {
				Point3d elevationPoint = new Point3d(ax[ixy], ay[ixy], az[ixy]);

				// A false result means the TIN gave no Z at this x and y, so the vertex is
				// recorded as a check item and stays unchanged.
				if (!tptile.getElevationOnTin(elevationPoint)) {
					// The counter is passed to hide before it is increased, and the increased
					// value numbers the entry; when hide returns true the entry carries no
					// geometry.
					boolean showActiveLayer3D = AppOpt.hide(this.consecutiveChecked++);
					checkInfo.addInfo(
							this.consecutiveChecked, "TINからZ値が取得できません  分類コード=" + polyline.getClassCode(),
							showActiveLayer3D ? null : polyline,
								showActiveLayer3D ? null : elevationPoint
							);
				}
				else {
					if (!isStore) {
						polyline.storeState(geoStateEdit.getPreState());
						isStore = true;
					}
					
					double zOld = az[ixy];
					// The TIN value is rounded before it is set, and the message shows both the
					// old and new values to 3 decimals.
					double zNew = Geom3d.roundMapPlace(elevationPoint.z);
					polyline.setZ(ixy, zNew);

					// A vertical segment from the old Z to the new Z at the same x and y shows the
					// change in the view.
					Polyline3d polyline3d = new Polyline3d(2);
					polyline3d.add(elevationPoint.x, elevationPoint.y, zOld);
					polyline3d.add(elevationPoint.x, elevationPoint.y, zNew);

					boolean showActiveLayer3D = AppOpt.hide(this.consecutiveConfirm++);
					confirmInfo.addInfo(consecutiveConfirm, 
						"TIN上のZ値をセット  分類コード=" + polyline.getClassCode() + " " + DMInfo.getCodeName(polyline, true) + " " + (ixy + 1)
							+ "番目の頂点 " + Fmt.fmt(zOld, 3) + " -> " + Fmt.fmt(zNew, 3),
						showActiveLayer3D ? null : polyline,
						showActiveLayer3D ? null : elevationPoint, 
						showActiveLayer3D ? null : polyline3d
					);
				}
			}
		}
	}

	/**
	 * Counts only polylines that are not deleted and are already 3D, so the dialog lists just the
	 * codes of lines that have Z values.
	 */
	private void countClassCode(int[] classCount) {
		ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
		if(dmMediatorList == null) {
			return;
		}

		for (int iDmMediator = 0, dmMediatorN = dmMediatorList.size(); iDmMediator < dmMediatorN; iDmMediator++) {
			DMMediator dmMediator = (DMMediator)dmMediatorList.get(iDmMediator);

			DMElem[] dmElemArray = dmMediator.getDmData().getDmElemArray();
			if (dmElemArray == null) {
				continue;
			}

			for (int iDmElem = 0; iDmElem < dmElemArray.length; iDmElem++) {
				if (dmElemArray[iDmElem] instanceof DMPolyline) {
					DMPolyline polyline = (DMPolyline) dmElemArray[iDmElem];
					if (polyline.isDeleted()) {
						continue;
					}
					if (!polyline.is3D()) {
						continue;
					}

					int classCode = polyline.getClassCode();
					if (classCode >= 0 && classCode < classCount.length) {
						classCount[classCode]++;
					}
				}
			}
		}
	}
}
