/*
 * Shows a modal dialog with an enlarged text field and OK/Cancel buttons, and returns the edited
 * text through the static showDialog. The private constructor builds the components. showDialog
 * packs, centers and shows the dialog, and because it is modal, setVisible blocks until a listener
 * disposes it. The isOK flag is set only on the OK path and afterwards decides whether the field's
 * text or null is returned.
 */
package ixdefen.swing;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * タブレットで文字列を入力する大きな文字のダイアログ。
 */
public class TabletDialogInputString extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JTextField jTextField = new JTextField(20);
	private boolean isOK = false;

	private TabletDialogInputString(String title, String string, JFrame parent) {
		super(parent, title, true);
		jTextField.setText(string);
		SwingFontUtil.setFontSizeTwice(jTextField);
		getContentPane().add(jTextField, BorderLayout.CENTER);

		JPanel jPanelButton = new JPanel();
		JButton jButtonOK = new JButton("OK");
		JButton jButtonCancel = new JButton("キャンセル");
		SwingFontUtil.setFontSizeTwice(jButtonOK);
		SwingFontUtil.setFontSizeTwice(jButtonCancel);
		ActionListener ok = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				isOK = true;
				dispose();
			}
		};
		jButtonOK.addActionListener(ok);
		// Pressing Enter in the field does the same as the OK button, so the dialog can be
		// confirmed without leaving the field.
		jTextField.addActionListener(ok);
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		jPanelButton.add(jButtonOK);
		jPanelButton.add(jButtonCancel);
		getContentPane().add(jPanelButton, BorderLayout.SOUTH);
	}

	/**
	 * ダイアログを表示して入力された文字列を返す
	 * @return キャンセルなら null
	 */
	public static String showDialog(String title, String string, JFrame parent) {
		TabletDialogInputString dialog = new TabletDialogInputString(title, string, parent);
		dialog.pack();
		DialogUtil.setLocationToCenter(dialog, parent);
		dialog.setVisible(true);
		// The field is still read after dispose. Closing the window leaves isOK false, so null is
		// returned just as for Cancel.
		return dialog.isOK ? dialog.jTextField.getText() : null;
	}

}
