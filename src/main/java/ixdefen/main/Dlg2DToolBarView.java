/*
 * Toolbar for a Dlg2DPanel: zoom in, zoom out, zoom to a dragged rectangle, show all, and two
 * read-only fields for the view centre. Every button looks up the current Dlg2DOperate for its
 * panelIndex through AppMediator at click time. If none is registered, the lookup is logged and
 * the click does nothing. The constructor only stores its arguments, so initialize must be called
 * once to add the buttons and listeners.
 */
package ixdefen.main;

import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

/**
 * 記録票(Dlg2DPanel)の表示操作ツールバー。拡大・縮小・範囲拡大・全体表示と表示中心の座標。
 */
public class Dlg2DToolBarView extends JToolBar {
	private static final long serialVersionUID = 1L;

	/** パネル番号 */
	private final int panelIndex;
	private final AppMediator appMediator;

	private final JButton jButtonZoomPlus = new JButton("拡大");
	private final JButton jButtonZoomMinus = new JButton("縮小");
	private final JButton jButtonZoomRect = new JButton("範囲拡大");
	private final JButton jButtonZoomWhole = new JButton("全体表示");
	private final JTextField jTextFieldX = new JTextField();
	private final JTextField jTextFieldY = new JTextField();

	/**
	 * コンストラクタ
	 *
	 * @param panelIndex  パネル番号
	 * @param appMediator 調停者
	 */
	public Dlg2DToolBarView(int panelIndex, AppMediator appMediator) {
		this.panelIndex = panelIndex;
		this.appMediator = appMediator;
	}

	/**
	 * ボタンと座標表示を並べる
	 */
	public void initialize() {
		jButtonZoomPlus.setToolTipText("表示を２倍に拡大します");
		jButtonZoomMinus.setToolTipText("表示を１／２に縮小します");
		jButtonZoomRect.setToolTipText("マウスのドラッグで囲んだ範囲を拡大します");
		jButtonZoomWhole.setToolTipText("全体を表示します");
		// The operation is looked up again on each click rather than stored, so the buttons follow
		// whatever AppMediator holds for this panel at that moment.
		jButtonZoomPlus.addActionListener(e -> {
			Dlg2DOperate operate = getOperate();
			if (operate != null) {
				operate.zoomPlus();
			}
		});
		jButtonZoomMinus.addActionListener(e -> {
			Dlg2DOperate operate = getOperate();
			if (operate != null) {
				operate.zoomMinus();
			}
		});
		jButtonZoomRect.addActionListener(e -> {
			Dlg2DOperate operate = getOperate();
			if (operate != null) {
				operate.zoomRect();
			}
		});
		jButtonZoomWhole.addActionListener(e -> {
			Dlg2DOperate operate = getOperate();
			if (operate != null) {
				// Show-all goes straight to the panel rather than through a method on the
				// operation.
				operate.getDlg2DPanel().zoomWhole();
			}
		});
		// Setting both the maximum and the preferred size to 120x24 keeps the toolbar from
		// stretching the coordinate fields to fill spare width.
		Dimension fieldSize = new Dimension(120, 24);
		// The fields are display-only; typing cannot move the view.
		jTextFieldX.setEditable(false);
		jTextFieldY.setEditable(false);
		jTextFieldX.setMaximumSize(fieldSize);
		jTextFieldY.setMaximumSize(fieldSize);
		jTextFieldX.setPreferredSize(fieldSize);
		jTextFieldY.setPreferredSize(fieldSize);
		add(jButtonZoomPlus);
		add(jButtonZoomMinus);
		add(jButtonZoomRect);
		add(jButtonZoomWhole);
		addSeparator();
		add(new JLabel("中心 X "));
		add(jTextFieldX);
		add(new JLabel(" Y "));
		add(jTextFieldY);
	}

	/**
	 * 表示の中心座標を表示する
	 *
	 * @param centerX 中心X
	 * @param centerY 中心Y
	 */
	void updateRefCoord(double centerX, double centerY) {
		// Both coordinates are formatted by Fmt.fmt; updateRefCoord just replaces the text each
		// time it is called.
		jTextFieldX.setText(Fmt.fmt(centerX));
		jTextFieldY.setText(Fmt.fmt(centerY));
	}

	private Dlg2DOperate getOperate() {
		// A null result means no operation is registered for this panelIndex. It is logged with
		// the index and returned, and every caller then skips its action.
		Dlg2DOperate operate = appMediator.getDlg2DOperate(panelIndex);
		if (operate == null) {
			ErrorLog.println("Dlg2DToolBarView::getOperate null panelIndex=" + panelIndex);
		}
		return operate;
	}
}
