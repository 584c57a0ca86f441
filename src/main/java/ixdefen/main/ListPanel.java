/*
 * Wraps a CoordList in a scroll pane that fills a tab, so a long coordinate list scrolls instead
 * of stretching the tab.
 */
package ixdefen.main;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * 座標リスト（チェックリスト・確認リスト）を表示するタブのパネル
 */
public class ListPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクタ
	 *
	 * @param coordList 座標リスト
	 */
	public ListPanel(CoordList coordList) {
		super(new BorderLayout());
		// The list is the scroll pane's viewport view, so the scroll pane sets the list's visible
		// area and scroll bars.
		JScrollPane jScrollPane = new JScrollPane(coordList);
		// Turns on double buffering for the scroll pane, so scrolled content is painted to an
		// offscreen buffer before it is shown.
		jScrollPane.setDoubleBuffered(true);
		add(jScrollPane, BorderLayout.CENTER);
	}
}
