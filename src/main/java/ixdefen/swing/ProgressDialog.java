/*
 * Modal progress dialog with two note lines, a progress bar, a cancel button and an optional
 * greyed icon at the top. The running task updates the notes and the bar through the setters and
 * polls isCanceled. Pressing cancel sets the flag and disposes the dialog; close disposes it
 * without setting the flag. Because the dialog is modal, setVisible(true) blocks the thread that
 * shows it until disposal, so the work has to run on another thread while the dialog is open.
 */
package ixdefen.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import ixdefen.file.image.ImageUtil;

public class ProgressDialog extends JDialog {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Set only by the cancel button; it stays false when close ends the dialog.
	 */
	private boolean isCanceled = false;
	private JPanel jPanelNorth = new JPanel();
	private JPanel jPanelCenter = new JPanel();
	private JPanel jPanelSouth = new JPanel();
	private JButton jButtonCancel = new JButton();
	private TitledBorder titledBorder1;
	private TitledBorder titledBorder2;
	private JLabel jLabelNote1 = new JLabel();
	private JPanel jPanelCenterCenter = new JPanel();
	private JPanel jPanelCenterSouth = new JPanel();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JProgressBar jProgressBar1 = new JProgressBar();
	private FlowLayout flowLayout1 = new FlowLayout();
	private JPanel jPanelCenterNorth = new JPanel();
	private JLabel jLabelNote0 = new JLabel();
	private FlowLayout flowLayout2 = new FlowLayout();

	public ProgressDialog(String title, Image iconImage) {
		setTitle(title);
		// The icon passes through ImageUtil first; if the result is null, no icon label is added.
		iconImage = ImageUtil.getDialogImageWithoutOkButtons(iconImage);
		// Layout failures are printed and the constructor still returns a dialog, which may be
		// partly built.
		try {
			jbInit(iconImage);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		// キャンセルボタンのフォーカスをオフ
		if (jButtonCancel != null) jButtonCancel.setFocusable(false);
	}
	
	private void jbInit(Image image) throws Exception {
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Modal, so showing the dialog blocks the caller until dispose.
		this.setModal(true);

		titledBorder1 = new TitledBorder("");
		titledBorder2 = new TitledBorder("");
		jPanelCenter.setLayout(borderLayout1);
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(
				new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						processButtonCancel();
					}
				}
		);
		jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
		titledBorder1.setTitle("チェック項目");
		titledBorder2.setTitle("オプション");
		jLabelNote1.setHorizontalAlignment(SwingConstants.LEFT);
		// A single space keeps the label's height before the first note arrives.
		jLabelNote1.setText(" ");
		// Setting both the minimum and the preferred size fixes the bar at 500 by 16 pixels, so
		// pack makes the dialog at least that wide.
		jProgressBar1.setMinimumSize(new Dimension(500, 16));
		jProgressBar1.setPreferredSize(new Dimension(500, 16));
		jPanelCenterCenter.setLayout(flowLayout1);
		flowLayout1.setAlignment(FlowLayout.LEFT);
		jLabelNote0.setHorizontalAlignment(SwingConstants.LEFT);
		jLabelNote0.setText("  ");
		jPanelCenterNorth.setLayout(flowLayout2);
		flowLayout2.setAlignment(FlowLayout.LEFT);
		jPanelCenterCenter.add(jLabelNote1, null);
		jPanelCenterSouth.add(jProgressBar1, null);
		jPanelCenterNorth.add(jLabelNote0, null);
		jPanelCenter.add(jPanelCenterCenter, BorderLayout.CENTER);
		jPanelCenter.add(jPanelCenterSouth, BorderLayout.SOUTH);
		jPanelCenter.add(jPanelCenterNorth, BorderLayout.NORTH);
		jPanelSouth.add(jButtonCancel, null);

		// アイコンイメージを設定
		if (image != null) {
			ImageIcon icon = new ImageIcon(image);
			JLabel jLabelIcon = new JLabel(icon);
			// A disabled label draws its icon greyed out.
			jLabelIcon.setEnabled(false);
			jPanelNorth.add(jLabelIcon);
		}

		getContentPane().add(jPanelNorth, BorderLayout.NORTH);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}
	public void setNote0(String mes) {
		jLabelNote0.setText(mes);
	}
	public void setNote1(String mes) {
		jLabelNote1.setText(mes);
	}
	public void setProgress(int per) {
		// JProgressBar defaults to a range of 0 to 100, so per is treated as a percentage.
		jProgressBar1.setValue(per);
	}
	public void close() {
		dispose();
	}
	public boolean isCanceled() {
		return isCanceled;
	}
	
	/**
	 * 中央に配置
	 */
	public void setLocationToCenter(Component parent) {
		// Centres the dialog over the parent, then clamps it to the screen. Example: parent at
		// (100,100) sized 800x600 and dialog sized 520x200 give (240,300). A position that would
		// push past the right or bottom edge is pulled back so the dialog fits, and negative
		// values become 0.
		Dimension prcSize = this.getSize();
		Dimension prtSize = parent.getSize();
		Dimension scnSize = this.getToolkit().getScreenSize();
		Point loc = parent.getLocation();
		loc.translate((prtSize.width - prcSize.width) / 2, (prtSize.height - prcSize.height) / 2);
		loc.x = Math.max(0, Math.min(loc.x, scnSize.width - this.getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, scnSize.height - this.getSize().height));
		this.setLocation(loc.x, loc.y);
	}

	private void processButtonCancel() {
		isCanceled = true;
		// Disposal ends the modal wait of the thread that showed the dialog.
		this.dispose();
	}

}
