/*
 * Shows read-only text, such as a processing log, in a scrollable modal dialog that one button
 * closes. The caller constructs it, puts the text in with initialize, may position it with
 * setLocationToCenter, and then shows it. Because the dialog is modal, setVisible blocks the
 * caller until it closes.
 */
package ixdefen.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * 処理の記録などの文章を表示するダイアログ。文章は選択してコピーできる。
 */
public class TextAreaDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JTextArea jTextArea = new JTextArea();

	/**
	 * コンストラクタ
	 * @param title 題名
	 */
	public TextAreaDialog(String title) {
		setTitle(title);
		setModal(true);
		jTextArea.setEditable(false);
		JScrollPane jScrollPane = new JScrollPane(jTextArea);
		// The fixed preferred size of the scroll pane keeps the dialog the same size under pack,
		// however long the text is.
		jScrollPane.setPreferredSize(new Dimension(600, 400));
		getContentPane().add(jScrollPane, BorderLayout.CENTER);

		JPanel jPanelButton = new JPanel();
		JButton jButtonClose = new JButton("閉じる");
		jButtonClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		jPanelButton.add(jButtonClose);
		getContentPane().add(jPanelButton, BorderLayout.SOUTH);
	}

	/**
	 * 表示する文章を設定する
	 */
	public void initialize(String text) {
		jTextArea.setText(text);
		// Moving the caret to the start shows the top of the text rather than leaving the view
		// scrolled to the end.
		jTextArea.setCaretPosition(0);
	}

	public void setLocationToCenter(JFrame frame) {
		DialogUtil.setLocationToCenter(this, frame);
	}

}
