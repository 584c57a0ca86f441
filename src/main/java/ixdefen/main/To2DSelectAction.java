/*
 * Converts the currently selected 3D DM polylines and tuples to 2D. processDialog stops when the
 * selection has no live 3D element. process00 then reads the selection again, stores each
 * element's prior state into the edit before changing it, converts the element and adds a numbered
 * confirmation entry. The number converted is reported at the end.
 */
package ixdefen.main;

import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * ２次元化(選択)
 * 選択中のDMの３次元要素(面・線・点・注記)を２次元要素に変更する。
 */
public class To2DSelectAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	static final String MENU_NAME = "２次元化(選択)";

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public To2DSelectAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		Object[] selected = appMediator.getSelectManager().getSelectedObjectAll();
		if (selected == null || count3D(selected) == 0) {
			appMediator.showWarningDialog(MENU_NAME, "２次元化するDMの３次元要素が選択されていません");
			return false;
		}
		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
		Object[] selected = appMediator.getSelectManager().getSelectedObjectAll();
		if (selected == null) {
			return true;
		}
		// consecutiveConfirm numbers the entries from 1 and also gives the final count.
		// AppOpt.hide receives the value from before the increment.
		consecutiveConfirm = 0;
		for (int i = 0; i < selected.length; i++) {
			// Skips deleted, already-2D and non-DM objects. Anything left that is not a DMPolyline
			// is a DMTuple, because is3DElement accepts only those two types.
			if (!is3DElement(selected[i])) {
				continue;
			}
			if (selected[i] instanceof DMPolyline) {
				DMPolyline polyline = (DMPolyline) selected[i];
				// The state is stored before setTo2D, so the edit holds the element's 3D state.
				polyline.storeState(geoStateEdit.getPreState());
				polyline.setTo2D();
				Point3d point = polyline.getReferPoint(true);
				boolean isHide = AppOpt.hide(consecutiveConfirm++);
				// When the entry is hidden, no object or point is attached to it.
				confirmInfo.addInfo(consecutiveConfirm, polyline.getFileName() + " 2次元要素に変更 "
						+ DMInfo.getMessage(polyline, false) + " " + Fmt.getCoord(point, false, isHide),
						isHide ? null : polyline, isHide ? null : point);
			} else {
				DMTuple tuple = (DMTuple) selected[i];
				tuple.storeState(geoStateEdit.getPreState());
				tuple.setTo2D();
				Point3d point = new Point3d(tuple.getCoordX(), tuple.getCoordY(), tuple.getCoordZ());
				boolean isHide = AppOpt.hide(consecutiveConfirm++);
				confirmInfo.addInfo(consecutiveConfirm, tuple.getFileName() + " 2次元要素に変更 "
						+ DMInfo.getMessage(tuple, false) + " " + Fmt.getCoord(point, false, isHide),
						isHide ? null : tuple, isHide ? null : point);
			}
		}
		landReport.report(Reportable.REPORT, "2次元に変更した要素は" + consecutiveConfirm + "個です");
		return true;
	}

	/** 削除されていないDMの３次元要素(線・面・点・注記)か */
	static boolean is3DElement(Object object) {
		if (object instanceof DMPolyline) {
			DMPolyline polyline = (DMPolyline) object;
			return !polyline.isDeleted() && polyline.is3D();
		}
		if (object instanceof DMTuple) {
			DMTuple tuple = (DMTuple) object;
			return !tuple.isDeleted() && tuple.is3D();
		}
		return false;
	}

	/** ３次元要素の数 */
	static int count3D(Object[] objects) {
		int count = 0;
		for (int i = 0; i < objects.length; i++) {
			if (is3DElement(objects[i])) {
				count++;
			}
		}
		return count;
	}
}
