/*
 * Builds a side panel for a JFileChooser with three large stacked buttons that go to the parent
 * folder, approve or cancel, and an optional settings component below them. The buttons only
 * forward to the chooser's own methods, so the chooser's normal approve and cancel handling still
 * runs.
 */
package ixdefen.swing;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * タブレットでファイル選択ダイアログを指で操作しやすくする付属パネル。
 * 大きな「上のフォルダへ」「決定」「キャンセル」ボタンの下に各処理の設定パネルを置く。
 */
public class AccessoryPanelForTablet extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクタ
	 * @param jFileChooser 付けるファイル選択ダイアログ
	 * @param panel 設定パネル(なければ null)
	 */
	public AccessoryPanelForTablet(final JFileChooser jFileChooser, JComponent panel) {
		super(new BorderLayout());
		// Three rows and one column with 4-pixel gaps, so the buttons share the full width and
		// stack in the order they are added below.
		JPanel jPanelButton = new JPanel(new GridLayout(3, 1, 4, 4));
		JButton jButtonUp = new JButton("上のフォルダへ");
		JButton jButtonApprove = new JButton("決定");
		JButton jButtonCancel = new JButton("キャンセル");
		SwingFontUtil.setFontSizeTwice(jButtonUp);
		SwingFontUtil.setFontSizeTwice(jButtonApprove);
		SwingFontUtil.setFontSizeTwice(jButtonCancel);
		jButtonUp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jFileChooser.changeToParentDirectory();
			}
		});
		jButtonApprove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jFileChooser.approveSelection();
			}
		});
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jFileChooser.cancelSelection();
			}
		});
		jPanelButton.add(jButtonUp);
		jPanelButton.add(jButtonApprove);
		jPanelButton.add(jButtonCancel);
		add(jPanelButton, BorderLayout.NORTH);
		// With a null panel only the buttons are shown and the center area stays empty.
		if (panel != null) {
			add(panel, BorderLayout.CENTER);
		}
	}

}
