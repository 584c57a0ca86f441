/*
 * Menu action that shows the coordinate system dialog and, on OK, writes the chosen type and
 * system number into the global Coordinate settings. It then reports the new setting to the report
 * window and the status bar. The dialog is modal, so setVisible blocks until OK or Cancel closes
 * it, and only then is the result read.
 */
package ixdefen.main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ixdefen.util.Coordinate;
import ixdefen.util.Reportable;

/**
 * 座標系(X/Y)
 * 開いたデータの座標を平面直角座標系(X/Y)として扱うか、緯度経度として扱うかと、
 * 平面直角座標系の系番号を設定する。
 */
public class CoordSystemXYAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	static final String MENU_NAME = "座標系(X/Y)";

	private AppMediator appMediator;
	private CoordSystemXYDialog coordSystemXYDialog;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public CoordSystemXYAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * ダイアログを表示し、OKなら座標系を設定する。
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centered only on first use; later calls reuse it, so its
		// position is not recomputed.
		if (coordSystemXYDialog == null) {
			coordSystemXYDialog = new CoordSystemXYDialog(MENU_NAME, appMediator);
			coordSystemXYDialog.pack();
			coordSystemXYDialog.setLocationToCenter(landFrame);
		}
		// 現在の設定を表示する
		coordSystemXYDialog.initialize();
		coordSystemXYDialog.setVisible(true);
		// On cancel the Coordinate settings stay untouched and nothing is reported.
		if (!coordSystemXYDialog.isOK()) {
			return;
		}
		// Any state other than the latitude/longitude button being selected maps to the X/Y type.
		int systemType = coordSystemXYDialog.isSystemTypeBL() ? Coordinate.SYSTEM_TYPE_BL : Coordinate.SYSTEM_TYPE_XY;
		int systemNumber = coordSystemXYDialog.getCoordSystemNumber();
		setCoordinate(systemType, systemNumber);

		LandReport landReport = appMediator.getLandReport();
		// getMessage reads the values just set, so the text shows the new system.
		landReport.report(Reportable.REPORT, MENU_NAME + " " + getMessage());
		appMediator.messageToStatusbar(MENU_NAME + " " + getMessage());
	}

	/**
	 * 座標系を設定する。
	 * @param systemType Coordinate.SYSTEM_TYPE_XY か Coordinate.SYSTEM_TYPE_BL
	 * @param systemNumber 平面直角座標系の系番号 (1～19)
	 */
	static void setCoordinate(int systemType, int systemNumber) {
		Coordinate.setSystemType(systemType);
		Coordinate.setSystemNumber(systemNumber);
	}

	/**
	 * 現在の座標系の説明
	 * @return 説明の文字列
	 */
	static String getMessage() {
		if (Coordinate.getSystemType() == Coordinate.SYSTEM_TYPE_BL) {
			return "緯度経度";
		}
		return "平面直角座標系(X/Y) 系番号=" + Coordinate.getSystemNumber();
	}
}
