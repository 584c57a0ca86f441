/*
 * Shows a read-only text view of the selected map-number record: its number, its kind and its
 * numbered corner coordinates. setSelectedMapRec is the only method that changes the text, and a
 * null record clears it.
 */
package ixdefen.main;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextArea;

import ixdefen.file.lf2.LF2MapRec;
import ixdefen.util.Fmt;

/**
 * 地図番号タブ。選択された地図番号レコードの番号・種類・範囲を示す。
 * このタブが選ばれている間は地図番号の範囲をピックできる（AppMediator）。
 */
public class LF2MapPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JTextArea jTextArea = new JTextArea();
	private AppMediator appMediator;

	public LF2MapPanel() {
		super(new BorderLayout());
		jTextArea.setEditable(false);
		add(jTextArea, BorderLayout.CENTER);
	}

	void setAppMediator(AppMediator appMediator) {
		this.appMediator = appMediator;
	}

	/**
	 * 地図番号レコードを表示する（null で消す）
	 *
	 * @param lf2MapRec 地図番号レコード
	 * @param index     選択された点の番号（表示には使わない）
	 */
	void setSelectedMapRec(LF2MapRec lf2MapRec, int index) {
		if (lf2MapRec == null) {
			jTextArea.setText("");
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("地図番号　").append(lf2MapRec.getMapNumber()).append('\n');
		sb.append("種類　").append(lf2MapRec.getMapKind()).append('\n');
		double[] x = lf2MapRec.getCoordX();
		double[] y = lf2MapRec.getCoordY();
		if (x != null && y != null) {
			// Stops at the shorter of the two coordinate arrays, so mismatched lengths never index
			// past either one. Corners are numbered from 1.
			for (int i = 0; i < Math.min(x.length, y.length); i++) {
				// 測量座標のXは内部座標のy
				sb.append("(").append(i + 1).append(") X=").append(Fmt.fmt(y[i]))
						.append(" Y=").append(Fmt.fmt(x[i])).append('\n');
			}
		}
		jTextArea.setText(sb.toString());
		// Moving the caret to 0 keeps the view at the top when the text is longer than the panel.
		jTextArea.setCaretPosition(0);
	}
}
