/*
 * Menu action that moves the reference point of a panel to a latitude and longitude the user
 * types. It stops at once when no latitude–longitude conversion has been prepared. One modal
 * dialog is kept and reused across calls, and it is pre-filled from the panel's current reference
 * point. After OK the two strings are converted to coordinates, the result goes to the report, and
 * the point is handed to the mediator.
 */
package ixdefen.main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ixdefen.util.BLBase;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * 緯度経度を指定して表示
 * 緯度経度で開いたデータ(座標値は緯度経度からの換算値)で、指定した緯度経度の位置を表示の中心にする。
 */
public class BLViewAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	static final String MENU_NAME = "緯度経度を指定して表示";

	private AppMediator appMediator;
	private BLViewDialog blViewDialog;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public BLViewAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * 緯度経度を入力し、OKならその位置へ基準点を移す
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// 緯度経度と座標値の換算は、緯度経度のデータを開いたときに準備される
		if (!BLBase.isAvailable()) {
			appMediator.showWarningDialog(MENU_NAME, "緯度経度のデータがありません");
			return;
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on first use. Later calls reuse it, so it
		// keeps its position and the last text typed into it.
		if (blViewDialog == null) {
			blViewDialog = new BLViewDialog(MENU_NAME, Util.getClassName(), null, appMediator);
			blViewDialog.pack();
			blViewDialog.setLocationToCenter(landFrame);
		}
		blViewDialog.initialize();
		int panelIndex = appMediator.getPanelIndex(-1);
		// The same panel index is used to read the current point here and to update it at the end,
		// so the new point goes to the panel it was read from.
		Point3d current = appMediator.getReferencePoint(panelIndex);
		if (current != null) {
			blViewDialog.setLatitudeLongitude(BLBase.getFormatStringB(current.y), BLBase.getFormatStringL(current.x));
		}
		blViewDialog.setVisible(true);
		// The dialog is modal, so setVisible returns only after it closes, and isOK is then final
		// for this showing.
		if (!blViewDialog.isOK()) {
			return;
		}
		Point3d point = getPoint(blViewDialog.getLatitude(), blViewDialog.getLongitude(),
				current != null ? current.z : 0.0);
		if (point == null) {
			appMediator.showWarningDialog(MENU_NAME, "緯度・経度が読めません");
			return;
		}
		// The report shows the converted point formatted back into latitude and longitude, not the
		// raw text the user typed.
		appMediator.getLandReport().report(Reportable.REPORT, MENU_NAME + " 緯度=" + BLBase.getFormatStringB(point.y) + " 経度="
				+ BLBase.getFormatStringL(point.x));
		appMediator.updateRefCoord(point, 0, panelIndex);
	}

	/**
	 * 緯度・経度の文字列から座標値を求める
	 * @param latitude 緯度 (例 35゜40′12.3″、35.67)
	 * @param longitude 経度
	 * @param z 標高
	 * @return 座標値 (読めない場合null)
	 */
	static Point3d getPoint(String latitude, String longitude, double z) {
		// Latitude gives y and longitude gives x, matching how the current point was formatted
		// above. Surrounding spaces are trimmed, and a string the parser rejects with
		// NumberFormatException gives null instead of an exception.
		try {
			double y = BLBase.getCoordY(latitude.trim());
			double x = BLBase.getCoordX(longitude.trim());
			return new Point3d(x, y, z);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
