/*
 * Sets TIN elevations on DM points that are 2D or whose elevation is undefined. processDialog
 * checks that DM data and a TIN of group TIN_GROUP_ID exist, then asks for confirmation. process00
 * walks every tuple of every DM data and passes each DMPoint to process01, which filters with
 * isTarget and calls setElevationOnTin. Successes and failures are numbered by the shared counters
 * consecutiveConfirm and consecutiveChecked, which also give the totals in the report at the end.
 */
package ixdefen.main;

import java.util.ArrayList;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.geometry.Geom3d;
import ixdefen.swing.GeoStateEdit;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * ３次元化(一括:点)
 * DMの２次元の点と標高値が未定義(-999以下)の点に、TIN上の標高をセットして３次元の点にする。
 */
public class To3DPointAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	static final String MENU_NAME = "３次元化(一括:点)";

	/** 標高を求めるTINのグループ */
	private static final int TIN_GROUP_ID = 0;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public To3DPointAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		if (dmMediatorList == null || dmMediatorList.size() == 0) {
			appMediator.showWarningDialog(MENU_NAME, "DMデータがありません");
			return false;
		}
		// Uses the same group id as process00, so the confirmation is only shown when process00
		// will find a tile.
		if (appMediator.getTriPointTile(TIN_GROUP_ID) == null) {
			appMediator.showWarningDialog(MENU_NAME, "TINデータがありません");
			return false;
		}
		return appMediator.showConfirmDialog(MENU_NAME,
				"DMの２次元の点と標高値が未定義の点に、TIN上の標高をセットして３次元化します");
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
		TriPointTile tile = appMediator.getTriPointTile(TIN_GROUP_ID);
		DMData[] dmDataArray = appMediator.getDmDataArray();
		if (tile == null || dmDataArray == null) {
			return true;
		}
		// The counters are reset on every run; they number the entries and give the totals
		// reported at the end.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		measureCountAll = dmDataArray.length;
		for (int i = 0; i < dmDataArray.length; i++) {
			measureCountCurrent = i;
			Object[] tupleArray = dmDataArray[i].getTupleArray();
			for (int j = 0; j < tupleArray.length; j++) {
				if (tupleArray[j] instanceof DMPoint) {
					process01((DMPoint) tupleArray[j], tile, checkInfo, confirmInfo, geoStateEdit);
				}
			}
			// Cancellation is checked only between DM data, so all points of one data are
			// processed before the loop stops.
			if (measureCanceled) {
				break;
			}
		}
		landReport.report(Reportable.REPORT, "３次元化した点の数 = " + consecutiveConfirm);
		if (consecutiveChecked > 0) {
			landReport.report(Reportable.WARNING, "TIN上の標高が得られない点の数 = " + consecutiveChecked);
		}
		return true;
	}

	private void process01(DMPoint point, TriPointTile tile, CheckInfo checkInfo, CheckInfo confirmInfo,
			GeoStateEdit geoStateEdit) {
		if (!isTarget(point)) {
			return;
		}
		// Keeps the original coordinates for the check entry, because the point is changed on
		// success.
		Point3d p = new Point3d(point.getCoordX(), point.getCoordY(), point.getCoordZ());
		if (!setElevationOnTin(point, tile, geoStateEdit)) {
			// Post-increment: the first failure passes 0 to AppOpt.hide and is listed as number 1.
			boolean isHide = AppOpt.hide(consecutiveChecked++);
			checkInfo.addInfo(consecutiveChecked, point.getFileName() + " TINから標高が得られません "
					+ DMInfo.getMessage(point, false), isHide ? null : point, isHide ? null : p);
			return;
		}
		// Reads back the Z that setElevationOnTin stored, which is the rounded value and not the
		// raw TIN value.
		p.z = point.getCoordZ();
		boolean isHide = AppOpt.hide(consecutiveConfirm++);
		confirmInfo.addInfo(consecutiveConfirm, point.getFileName() + " TIN上の標高 " + Fmt.fmt(p.z, 3) + " をセット "
				+ DMInfo.getMessage(point, false), isHide ? null : point, isHide ? null : p);
	}

	/**
	 * 点にTIN上の標高をセットして３次元の点にする
	 * @param point 点
	 * @param tile TIN
	 * @param geoStateEdit Undo用 (null可)
	 * @return セットした場合true (TINの外ならfalse)
	 */
	static boolean setElevationOnTin(DMPoint point, TriPointTile tile, GeoStateEdit geoStateEdit) {
		// getElevationOnTin works on this copy and writes the elevation into p.z; the point itself
		// is untouched when it returns false.
		Point3d p = new Point3d(point.getCoordX(), point.getCoordY(), point.getCoordZ());
		if (!tile.getElevationOnTin(p)) {
			return false;
		}
		// The pre-state is stored before any change, so undo restores the 2D or undefined value.
		if (geoStateEdit != null) {
			point.storeState(geoStateEdit.getPreState());
		}
		if (!point.is3D()) {
			point.setTo3D();
		}
		// Geom3d.roundMapPlace rounds the value, so the stored Z can differ slightly from p.z.
		point.setZ(Geom3d.roundMapPlace(p.z));
		return true;
	}

	/**
	 * ３次元化の対象か (削除されていない、２次元あるいは標高値が未定義の点)
	 */
	static boolean isTarget(DMPoint point) {
		if (point.isDeleted()) {
			return false;
		}
		// Example: a 2D point gives true, a 3D point with a defined elevation gives false, and a
		// deleted point is rejected above whatever its Z.
		return !point.is3D() || point.isUndefElevation();
	}
}
