/*
 * Shows a message with an OK button and a help button. showDialog creates the dialog, fills in the
 * title, the message and the help key, sizes it, places it relative to the parent and then shows
 * it. Both buttons close the dialog. The help button first passes the stored key to
 * DialogHelp.processHelp.
 */
package ixdefen.swing;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OkHelpDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private JLabel jLabelMessage;
	private String dialogClassName;

	public OkHelpDialog() {
		JPanel jPanel1 = new JPanel();
		getContentPane().add(jPanel1, BorderLayout.CENTER);
		jPanel1.setLayout(new BorderLayout(0, 0));
		
		JPanel jPanel2 = new JPanel();
		jPanel1.add(jPanel2, BorderLayout.CENTER);
		// The label starts as a single space so that it has a height before initialize replaces
		// the text.
		jLabelMessage = new JLabel(" ");
		jPanel2.add(jLabelMessage);
		
		JPanel jPanelButton = new JPanel();
		jPanel1.add(jPanelButton, BorderLayout.SOUTH);
		JButton jButtonOK = new JButton("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});
		jPanelButton.add(jButtonOK);
		JButton jButtonHelp = new JButton("ヘルプ");
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processHelp();
			}
		});
		jPanelButton.add(jButtonHelp);
	}

	private void initialize(String title, String mes, String cln) {
		setTitle(title);
		// Full-width spaces pad both sides of the message so the text keeps clear of the dialog
		// edges.
		jLabelMessage.setText("　" + mes + "　");
		// Kept for processHelp; a dialog made with the public constructor alone leaves this null.
		dialogClassName = cln;
	}

	private void processOk() {
		dispose();
	}
	private void processHelp() {
		// Help is requested before dispose, using the key that initialize saved.
		DialogHelp.processHelp(dialogClassName);
		dispose();
	}

	public static void showDialog(String title, String mes, String cln, JFrame parent) {
		OkHelpDialog dialog = new OkHelpDialog();
		dialog.initialize(title, mes, cln);
		// pack gives the dialog its size before it is placed relative to the parent.
		dialog.pack();
		DialogUtil.setLocationToCenter(dialog, parent);
		dialog.setVisible(true);
	}

}
