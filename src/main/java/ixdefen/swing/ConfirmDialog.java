/*
 * Shows a modal OK or Cancel confirmation with a "do not show next time" check box. The caller
 * keeps one ConfirmDialog instance and passes it to the static showDialog each time, so the check
 * box state carries over between calls. showDialog sets the title and message, sizes and centres
 * the dialog, blocks until a button or the window close disposes it, then reports whether OK was
 * pressed.
 */
package ixdefen.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

public class ConfirmDialog
	extends JDialog
{
	//--------------------------------------------------------------------------------------
	
	private boolean isOK = false;

	//--------------------------------------------------------------------------------------
	
	private JCheckBox jCheckBoxNoNext = new JCheckBox();
	private JPanel jPanelNorth = new JPanel();
	private JPanel jPanelCenter = new JPanel();
	private JPanel jPanelSouth = new JPanel();
	private JButton jButtonOK = new JButton();
	private JButton jButtonCancel = new JButton();
	private TitledBorder titledBorder1;
	private TitledBorder titledBorder2;
	private JLabel jLabelMessage = new JLabel();
	private JPanel jPanelMessage = new JPanel();
	private JPanel jPanelNoNext = new JPanel();
	private BorderLayout borderLayout1 = new BorderLayout();

	//--------------------------------------------------------------------------------------
	
	public ConfirmDialog()
	{
		try
		{
			// Any exception while building the layout is printed and then swallowed, leaving a
			// dialog that may be only partly built.
			jbInit();
		} 
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{
		// Closing the window disposes the dialog without touching isOK, so it stays false, as it
		// does for Cancel.
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Because the dialog is modal, show in showDialog blocks until dispose, so the result can
		// be read right after it returns.
		this.setModal(true);

		// Both titled borders get titles here, but neither is attached to any panel in the layout.
		titledBorder1 = new TitledBorder("");
		titledBorder2 = new TitledBorder("");

		jPanelCenter.setLayout(borderLayout1);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jButtonOK_actionPerformed(e);
				}
			});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					jButtonCancel_actionPerformed(e);
				}
			});
		jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
		titledBorder1.setTitle("チェック項目");	
		titledBorder2.setTitle("オプション");
		jCheckBoxNoNext.setText("次回からこのダイアログを表示しない");
		// This placeholder is replaced by initialize before each showing.
		jLabelMessage.setText("ここにメッセージを表示する");
		jPanelMessage.add(jLabelMessage, null);
		jPanelNoNext.add(jCheckBoxNoNext, null);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		
		jPanelCenter.add(jPanelMessage, BorderLayout.CENTER);
		jPanelCenter.add(jPanelNoNext, BorderLayout.SOUTH);
		
		getContentPane().add(jPanelNorth, BorderLayout.NORTH);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	//--------------------------------------------------------------------------------------
	
	void initialize(String dialogTitle, String message)
	{
		setTitle(dialogTitle);
		jLabelMessage.setText("　" + message + "　");
		// Clears the previous answer so that a reused dialog does not report an old OK.
		isOK = false;
	}

	//--------------------------------------------------------------------------------------
	
	boolean isOK()
	{return isOK;}
	
	boolean isNoNext()
	{return jCheckBoxNoNext.isSelected();}

	//--------------------------------------------------------------------------------------
	
	public void setLocationToCenter(JFrame frame)
	{
		// Centres the dialog over the frame and clamps it to the screen. For example, a frame at
		// (100,100) of size 800x600 with a 300x200 dialog gives (100+250, 100+200) = (350,300).
		// That result is then limited to the range 0 to the screen size minus the dialog size.
		final Dimension dialogSize = this.getSize();
		final Dimension frameSize = frame.getSize();
		final Dimension screenSize = this.getToolkit().getScreenSize();

		final Point loc = frame.getLocation();
		loc.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);

		// The upper bound is applied first, so if the dialog is wider than the screen, max with 0
		// wins and pins the dialog to the left edge.
		loc.x = Math.max(0, Math.min(loc.x, screenSize.width - this.getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, screenSize.height - this.getSize().height));

		this.setLocation(loc.x, loc.y);
	}

	//--------------------------------------------------------------------------------------
	
	void jButtonOK_actionPerformed(ActionEvent e)
	{
		isOK = true;
		dispose();
	}

	//--------------------------------------------------------------------------------------
	
	void jButtonCancel_actionPerformed(ActionEvent e)
	{
		isOK = false;
		dispose();
	}

	// 「次回から表示しない」が選択済みの場合、またはOKが押された場合にtrueを返す。
	public static boolean showDialog(String dialogTitle, String message, ConfirmDialog dialog, JFrame frame)
	{
		// Once the box is ticked, this returns true even if Cancel was pressed on the showing
		// where it was ticked.
		if (dialog.isNoNext())
			return true;
		
		dialog.initialize(dialogTitle, message);
		// Packing must follow initialize so the size fits the new message, and centring needs that
		// packed size.
		dialog.pack();
		dialog.setLocationToCenter(frame);
		dialog.show();
		
		if (dialog.isOK())
			return true;
		// キャンセルの場合だけ、falseと通告する
		
		return false;
	}
	
}
