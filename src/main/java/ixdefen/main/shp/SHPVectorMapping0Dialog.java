/*
 * Shows a modal dialog where the user picks which TIN sources (three TIN slots and a LOD) a shape
 * should be mapped onto in 3D. The constructor builds the UI and then loads the saved checkbox
 * states. Before showing the dialog, the caller should call initialize(), which enables only the
 * sources the mediator reports and clears isOK. After the dialog closes, the caller reads isOK()
 * and the isRefer getters. OK saves the checkbox states to the default settings and sets isOK; the
 * save and open buttons write or read the same states through a file the user picks.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;

public class SHPVectorMapping0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Becomes true only in processOk; initialize and processCancel set it false, and closing the
	 * window leaves whatever value it already had.
	 */
	private boolean isOK;

	private AppMediator appMediator;

	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JPanel jPanelReferTin = new JPanel();
	private final JCheckBox jCheckBoxReferTin0 = new JCheckBox();
	private final JCheckBox jCheckBoxReferTin1 = new JCheckBox();
	private final JCheckBox jCheckBoxReferTin2 = new JCheckBox();
	private final GridLayout gl_jPanelReferTin = new GridLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton();
	private final JCheckBox jCheckBoxReferLod0 = new JCheckBox("LOD (*.0000.lod)");
	private final JPanel jPanelMain = new JPanel();
	private final JPanel jPanelNorth = new JPanel();
	private final JLabel jLabelString0 = new JLabel("シェープのポイント・ポリライン・ポリゴンをTIN上に3D表示します");
	private final JLabel jLabelString1 = new JLabel("別のシェープファイルとして3D表示します");
	private final JLabel jLabelString2 = new JLabel("ポリライン・ポリゴンは、TINの三角形との交点を挿入します");
	private final JPanel jPanelDescription = new JPanel();

	public SHPVectorMapping0Dialog(String title, AppMediator appMediator) {
		super();

		setTitle(title);
		this.appMediator = appMediator;
		try {
			// Any exception while building the UI is printed, and the constructor still goes on to
			// load the settings.
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Must run after jbInit, because it reads the saved values into the checkboxes created
		// there.
		updateIni(true, null);
	}

	private void jbInit() throws Exception {

		getContentPane().setLayout(borderLayout1);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Modal, so making the dialog visible blocks the caller until dispose(); only then are
		// isOK and the getters meaningful.
		setModal(true);
		getContentPane().add(jPanelMain, BorderLayout.CENTER);
		jPanelMain.setLayout(new BorderLayout(0, 0));

		jPanelReferTin.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "参照するTIN（データパネルでのノード名）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelReferTin.setLayout(gl_jPanelReferTin);
		// Default selection only; the settings loaded in the constructor may override it.
		jCheckBoxReferTin0.setSelected(true);
		jCheckBoxReferTin0.setText("TIN0 TIN");
		jCheckBoxReferTin1.setText("TIN1");
		jCheckBoxReferTin2.setText("TIN2");
		gl_jPanelReferTin.setColumns(1);
		// One column of four rows holds the three TIN checkboxes plus the LOD checkbox.
		gl_jPanelReferTin.setRows(4);
		jPanelMain.add(jPanelCenter);
		jPanelCenter.setLayout(new BorderLayout(0, 0));
		jPanelCenter.add(jPanelReferTin, BorderLayout.CENTER);
		jPanelReferTin.add(jCheckBoxReferTin0, null);
		jPanelReferTin.add(jCheckBoxReferTin1, null);
		jPanelReferTin.add(jCheckBoxReferTin2, null);
		jPanelReferTin.add(jCheckBoxReferLod0);

		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});
		jPanelMain.add(jPanelSouth, BorderLayout.SOUTH);
		jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitSave.setText("設定を保存");
		jPanelSouth.add(jButtonInitSave);
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jPanelSouth.add(jButtonInitOpen);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("SHPVectorMapping0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
		jPanelMain.add(jPanelNorth, BorderLayout.NORTH);
		jPanelNorth.setLayout(new BorderLayout(0, 0));
		jPanelDescription.setBorder(new TitledBorder(null, "説明", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelNorth.add(jPanelDescription);
		jPanelDescription.setLayout(new GridLayout(4, 0, 0, 0));
		jPanelDescription.add(jLabelString0);
		jPanelDescription.add(jLabelString1);
		jPanelDescription.add(jLabelString2);

	}

	// 設定
	public void updateIni(boolean load, File file) {
		// Built from the window title, so the constructor must set the title before this first
		// runs.
		DialogInit di = new DialogInit(getTitle());

		if (load) {
			if (file == null)
				di.readFile();
			else
				di.readFile(file.getAbsolutePath(), appMediator.getLandReport());
		}
		// The same key is used for loading and saving, and the load flag picks the direction: true
		// copies the stored value into the checkbox, false copies the checkbox state out.
		di.updateIni(jCheckBoxReferTin0, "jCheckBoxReferTin0", load);
		di.updateIni(jCheckBoxReferTin1, "jCheckBoxReferTin1", load);
		di.updateIni(jCheckBoxReferTin2, "jCheckBoxReferTin2", load);
		di.updateIni(jCheckBoxReferLod0, "jCheckBoxReferLod0", load);

		if (!load) {
			if (file == null) {
				di.saveFile();
			}
			else {
				di.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else {
			updateEnabled();
		}
	}

	private void updateEnabled() {
	}

	/**
	 * Enables each checkbox only when the mediator has the matching TIN or LOD data; a disabled
	 * checkbox keeps its selection.
	 */
	public void initialize() {
		jCheckBoxReferTin0.setEnabled(appMediator.hasMapTin(0));
		jCheckBoxReferTin1.setEnabled(appMediator.hasMapTin(1));
		jCheckBoxReferTin2.setEnabled(appMediator.hasMapTin(2));
		jCheckBoxReferLod0.setEnabled(appMediator.hasLodTin());

		isOK = false;
	}

	private boolean checkValid() {
		boolean isValid = true;

		return isValid;
	}

	/**
	 * Package-private accessors that the caller reads after the modal dialog returns.
	 */
	boolean isOK() {
		return isOK;
	}

	boolean isReferTin0() {
		return(jCheckBoxReferTin0.isSelected());
	}

	boolean isReferTin1() {
		return(jCheckBoxReferTin1.isSelected());
	}

	boolean isReferTin2() {
		return(jCheckBoxReferTin2.isSelected());
	}

	boolean isReferLod0() {
		return(jCheckBoxReferLod0.isSelected());
	}

	/**
	 * Centers the dialog over the frame, then keeps it on screen. Example: a frame at (100,50)
	 * sized 800x600 and a dialog of 400x300 give (300,200). The min keeps the right and bottom
	 * edges on screen, and the outer max keeps the left and top edges at 0 or more even when the
	 * dialog is larger than the screen. The dialog must already have its size, or it is centered
	 * as if it were 0x0.
	 */
	public void setLocationToCenter(JFrame frame) {
		Dimension dialogSize = getSize();
		Dimension frameSize = frame.getSize();
		Dimension screen = getToolkit().getScreenSize();
		Point dialogLocation = frame.getLocation();
		dialogLocation.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		dialogLocation.x = Math.max(0, Math.min(dialogLocation.x, screen.width - getSize().width));
		dialogLocation.y = Math.max(0, Math.min(dialogLocation.y, screen.height - getSize().height));
		setLocation(dialogLocation.x, dialogLocation.y);
	}

	private void processOk() {
		if (checkValid() == false)
			return;

		// Settings are saved and isOK is set before dispose(), so the blocked caller already sees
		// true when it resumes.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	private void processCancel() {
		isOK = false;
		dispose();
	}

	private void processInitSave() {
		// A null file means the chooser was cancelled, so nothing is saved.
		File file = DialogInit.getFileSave(getTitle(), this);

		if (file != null) {
			updateIni(false, file);
		}
	}

	private void processInitOpen() {
		File file = DialogInit.getFileOpen(getTitle(), this);

		if (file != null) {
			// The loaded values go straight into the checkboxes, and the dialog stays open.
			updateIni(true, file);
		}
	}
}
