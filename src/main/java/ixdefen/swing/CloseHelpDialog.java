/*
 * Shows a small dialog with a message, a close button and a help button; the help button opens the
 * help for a given dialog class name and then closes the dialog. The static showDialog is the
 * entry point: it builds a new instance, sets the title, message and class name, sizes the dialog,
 * centres it on the frame and makes it visible.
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

public class CloseHelpDialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	/**
	 * Set by initialize and later passed to DialogHelp to pick which help document to open.
	 */
	private String dialogClassName;
	/**
	 * Starts as a single space and gets its real text only in initialize.
	 */
	private JLabel jLabelMessage;

	/**
	 * Only builds the layout; the title, message and help name are filled in later by initialize.
	 */
	public CloseHelpDialog() {
		final JPanel jPanelCenter = new JPanel();
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelCenter.setLayout(new BorderLayout(0, 0));
		
		final JPanel jPanelMessage = new JPanel();
		jPanelCenter.add(jPanelMessage, BorderLayout.CENTER);
		
		jLabelMessage = new JLabel(" ");
		jPanelMessage.add(jLabelMessage);
		
		final JPanel jPanelSouth = new JPanel();
		jPanelCenter.add(jPanelSouth, BorderLayout.SOUTH);
		
		final JButton jButtonClose = new JButton("閉じる");
		jButtonClose.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				processClose();
			}
		});
		jPanelSouth.add(jButtonClose);
		
		final JButton jButtonHelp = new JButton("ヘルプ");
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				processHelp();
			}
		});
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * Pads the message with a full-width space on each side. This must run before pack so that the
	 * size fits the real text.
	 */
	private void initialize(String dialogTitle, String message, String dialogClassName) {
		setTitle(dialogTitle);
		jLabelMessage.setText("　" + message + "　");
		this.dialogClassName = dialogClassName;
	}

    //--------------------------------------------------------------------------------------

    private void processClose()
    {
        dispose();
    }

    //--------------------------------------------------------------------------------------

	//指示説明ヘルプ
    private void processHelp()
    {
        // Help is requested first, and the dialog is disposed whether or not the help could be
        // opened.
        DialogHelp.processHelp(dialogClassName);
        dispose();
    }

    //======================================================================================

	public static void showDialog(String dialogTitle, String message, String dialogClassName, JFrame frame)
    {
		final CloseHelpDialog dialog = new CloseHelpDialog();
		dialog.initialize(dialogTitle, message, dialogClassName);
		// Packing after initialize sizes the dialog to the final message rather than to the
		// placeholder space.
		dialog.pack();
        DialogUtil.setLocationToCenter(dialog, frame);
		// No modality is set, so as a plain JDialog this call returns without waiting for the
		// user.
		dialog.setVisible(true);
    }
}
