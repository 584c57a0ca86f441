/*
 * Lets the user pick two points on a 2D map panel and reports the straight-line distance between
 * them. actionPerformed starts a polyline rubberband through OperationPoly and returns at once.
 * When the user finishes, rubberbandEnded restores the cursor and rectangle zoom, detaches the
 * rubberband, and passes the first two vertices to reportDistance. reportDistance formats the
 * result and sends it to both the status bar and the report. Rectangle zoom stays disabled for as
 * long as the rubberband is active.
 */
package ixdefen.main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.swing.Rubberband;
import ixdefen.swing.RubberbandPolyline;
import ixdefen.swing.Rubberbandable;
import ixdefen.util.Fmt;
import ixdefen.util.Lang;

/*
 * 距離計測。
 */
public class MeasureDistanceAction  extends AbstractAction {
	private static final long serialVersionUID = 1L;

	/** 計測のメニュー名 */
	public static final String	MENU_NAME_J = "距離計算";
	public static final String	MENU_NAME_E = "Measure Distance";

	private static final int DECIMAL_PLACE = 3;
	private String menuName;
	private AppMediator appMediator;

	public MeasureDistanceAction(String menuName,
			AppMediator appMediator) {
		super(menuName + "...");
		this.menuName = menuName;;
		this.appMediator = appMediator;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		int panelIndex = appMediator.getPanelIndex(-1);
		Map2DPanel map2DPanel = appMediator.getMap2DPanel(panelIndex);
		
		// PolylineをユーザーにRubberband操作してもらう。すぐに復帰。
		new OperationPoly(map2DPanel);
	}

	// 始点終点から結果を出力。
	private void reportDistance(double x1, double y1, double x2, double y2) {
		appMediator.getLandReport();
		// The number of digits comes from the shared Geom2d setting, so all formatted values below
		// use the same precision.
		int decimalPlace = Geom2d.getDecimalPlace();

		double dx = x2 - x1;
		double dy = y2 - y1;
		// Plain Euclidean distance in map units. For example, going from (x=0, y=0) to (x=3, y=4)
		// gives dx=3, dy=4 and a distance of 5.
		double distance = Math.sqrt(dx*dx + dy*dy);
		String msg;
		if (Lang.isJapanese()) {
			// Each point is printed as (y, x), and the label X= carries dy while Y= carries dx.
			// With the example above, the message reads start (0, 0), end (4, 3), distance 5, X=4,
			// Y=3.
			msg = menuName + " 始点("
					+ Fmt.fmt(y1, decimalPlace) + ", "
					+ Fmt.fmt(x1, decimalPlace) + ") 終点("
					+ Fmt.fmt(y2, decimalPlace) + ", "
					+ Fmt.fmt(x2, decimalPlace) + ") 距離="
					+ Fmt.fmt(distance, decimalPlace) + " X=" + Fmt.fmt(dy, decimalPlace)
					+ " Y=" + Fmt.fmt(dx, decimalPlace);
		} else {
			msg = menuName + " First("
					+ Fmt.fmt(y1, decimalPlace) + ", "
					+ Fmt.fmt(x1, decimalPlace) + ") Second("
					+ Fmt.fmt(y2, decimalPlace) + ", "
					+ Fmt.fmt(x2, decimalPlace) + ") Distance="
					+ Fmt.fmt(distance, decimalPlace) + " X=" + Fmt.fmt(dy, decimalPlace)
					+ " Y=" + Fmt.fmt(dx, decimalPlace);
		}
		// The same text goes to the status bar and the report, and the report is then scrolled so
		// the new row is visible.
		appMediator.messageToStatusbar(msg);
		appMediator.reportReport(msg);
		appMediator.showReportLastRow();
	}

	/**
	 * Polyline ラバーバンド
	 */
	private class OperationPoly implements Rubberbandable {
		private Map2DPanel map2DPanel;
		
		/** コンストラクタ */
		public OperationPoly(Map2DPanel map2DPanel) {
			this.map2DPanel = map2DPanel;

			// ラバーバンドの設定
			RubberbandPolyline rubberbandPolyline = new RubberbandPolyline(
					1,
					false,
					map2DPanel);

			// ラバーバンドが終わると結果を受け取る。画面下部に処理結果のメッセージを表示する。
			// このクラス内の　rubberbandEnded()が呼ばれる。
			map2DPanel.cursorPushCrosshair();
			// Registering this object as the listener is what causes rubberbandEnded to be called
			// once the user finishes the polyline.
			map2DPanel.setRubberband(rubberbandPolyline, this);
			
			// ズームの抑制
			appMediator.setZoomRectEnabled(false);
		}	// コンストラクタ

		// Rubberbandable
		public void rubberbandEnded(Rubberband rb) {
			// The cast relies on the rubberband being the RubberbandPolyline installed in the
			// constructor.
			Polyline2d in = ((RubberbandPolyline) rb).getPolyline2d();

			// カーソルが残っているかも
			map2DPanel.cursorPopAll();
			
			// ズームを復帰
			appMediator.setZoomRectEnabled(true);
			// Cleanup runs before the size check, so the panel is restored even when too few
			// points were picked.
			map2DPanel.setRubberband(null, null);
			// With fewer than two vertices nothing is reported. Vertices after the second are
			// ignored.
			if (in.size() >= 2) {
				double[] x = in.getX();
				double[] y = in.getY();
				reportDistance(x[0], y[0], x[1], y[1]);
			}
		}
	}	// class OperationPoly
}
