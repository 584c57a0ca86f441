/*
 * Makes the DM areas and lines the user has selected 3D, using contour crossings with fixed
 * options. processDialog keeps only selected polylines that are 2D or have undefined elevations,
 * and it cancels with a warning if none are left. process00 builds contour crossings only from
 * contours within the selection's bounding rectangle. It uses nearest-crossing elevations outside
 * the crossings, always falls back to the TIN, and passes each polyline through
 * To3DBatchAction.to3D. Every success is listed for confirmation, and the list is cleared
 * afterwards.
 */
package ixdefen.main.dm;

import java.util.ArrayList;

import ixdefen.contour.ContourIntersect;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTo3DInfo;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.main.WelraTroAction;
import ixdefen.swing.GeoStateEdit;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * ３次元化(選択：面・線)
 * 選択した２次元または標高が未定義の面・線に、等高線との交点の標高を与えて３次元にする。
 * 交点より外の頂点は最も近い交点の標高にし、等高線と交わらなければTIN上の標高を与える。
 */
public class To3DSelectAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	static final String MENU_NAME = "３次元化(選択：面・線)";

	/** 選択された面・線 */
	private ArrayList<DMPolyline> selectedList;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public To3DSelectAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		selectedList = getSelected(appMediator.getSelectManager().getSelectedObjectAll());
		if (selectedList.isEmpty()) {
			appMediator.showWarningDialog(MENU_NAME, "２次元または標高が未定義の面・線が選択されていません");
			return false;
		}
		return true;
	}

	/**
	 * 選択されたもののうち、３次元化の対象の面・線
	 */
	static ArrayList<DMPolyline> getSelected(Object[] selected) {
		ArrayList<DMPolyline> list = new ArrayList<DMPolyline>();
		if (selected == null) {
			return list;
		}
		for (int i = 0; i < selected.length; i++) {
			if (selected[i] instanceof DMPolyline) {
				DMPolyline polyline = (DMPolyline) selected[i];
				// Uses the bulk action's target rule with every class code and figure kind 99
				// allowed. Polylines selected twice are added once.
				if (To3DBatchAction.isTarget(polyline, null, true) && !list.contains(polyline)) {
					list.add(polyline);
				}
			}
		}
		return list;
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
		// AppMediator が作るアクションなので、作った時にはまだレポートがない
		LandReport landReport = appMediator.getLandReport();
		DMData[] dmDataArray = appMediator.getDmDataArray();
		if (dmDataArray == null || selectedList == null) {
			return true;
		}
		// 選択された面・線の範囲と交わる等高線だけを使う
		Rect2d region = new Rect2d();
		Rect2d rect = new Rect2d();
		for (DMPolyline polyline : selectedList) {
			polyline.getRectangle(rect);
			region.expand(rect);
		}
		TriPointTile tile = appMediator.getTriPointTile(To3DBatchAction.TIN_GROUP_ID);
		ContourIntersect contourIntersect = To3DUtil.createContourIntersect(To3DBatchAction.getContourCode(), region,
				tile, false, true, false, dmDataArray);
		// With all three outer options false, OUTERPOLATE_NONE stays off, so vertices outside the
		// crossings take the nearest crossing's elevation.
		DMTo3DInfo info = To3DBatchAction.getInfo(false, false, false, tile != null);
		for (DMPolyline polyline : selectedList) {
			// tinOnly is always true here, so any selected polyline without a contour crossing is
			// tried on the TIN.
			int result = To3DBatchAction.to3D(polyline, info, contourIntersect, tile, true, geoStateEdit);
			Point3d p = polyline.getReferPoint(false);
			if (result == To3DBatchAction.RESULT_NONE) {
				boolean isHide = AppOpt.hide(consecutiveChecked++);
				checkInfo.addInfo(consecutiveChecked, polyline.getFileName() + " 標高が得られません "
						+ DMInfo.getMessage(polyline, false), isHide ? null : polyline, isHide ? null : p);
				continue;
			}
			boolean isHide = AppOpt.hide(consecutiveConfirm++);
			confirmInfo.addInfo(consecutiveConfirm, polyline.getFileName()
					+ (result == To3DBatchAction.RESULT_CROSS ? " 等高線との交点で３次元化 " : " TIN上の標高で３次元化 ")
					+ DMInfo.getMessage(polyline, false) + " " + Fmt.getCoord(p, true, isHide),
					isHide ? null : polyline, isHide ? null : p);
		}
		// Each success adds one to consecutiveConfirm, so this is the number converted.
		landReport.report(Reportable.REPORT, "３次元化した面・線の数 = " + consecutiveConfirm);
		if (consecutiveChecked > 0) {
			landReport.report(Reportable.WARNING, "標高が得られない面・線の数 = " + consecutiveChecked);
		}
		// Cleared so that a repeated process00 call without a new processDialog does nothing.
		selectedList = null;
		return true;
	}
}
