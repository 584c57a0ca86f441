/*
 * Collects attribute values through an SHPNewTable and two record options in a modal dialog:
 * single or many records, and whether records get different IDs. The constructor lays out the
 * components and then restores the saved option states through DialogInit. Callers run initialize
 * before each showing and, once setVisible returns, read isOK, isRecordMany and isDiffID. OK first
 * asks whichever of the two actions were supplied to check the values; on the first message it
 * shows a warning and keeps the dialog open, otherwise it saves the option states and closes.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogInit;
import ixdefen.util.AttrInfo;

class SHPNewDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private SHPNewAction shpNewAction;
	private SHPNewPolygonAction shpNewPolygonAction;
	/**
	 * Set by each initialize call; while it is false, updateEnabled leaves the different-ID
	 * checkbox exactly as initialize set it.
	 */
	private boolean hasID;

	/**
	 * Reset by initialize and set to true only after OK passes checkValues, so closing with Cancel
	 * or the window button reads as false.
	 */
	private boolean isOK = false;
	private SHPNewTable shpNewTable = new SHPNewTable();
	private JPanel jPanelMain = new JPanel();
	private JPanel jPanelCenter = new JPanel();
	private JPanel jPanelSouth = new JPanel();
	private JButton jButtonCancel = new JButton();
	private JButton jButtonOK = new JButton();
	private BorderLayout borderLayout1 = new BorderLayout();
	/**
	 * Field initializers run in textual order, so shpNewTable already exists when this scroll pane
	 * wraps it.
	 */
	private JScrollPane jScrollPane = new JScrollPane(shpNewTable);
	private JPanel jPanelNorth = new JPanel();
	private JRadioButton jRadioButtonRecordOne = new JRadioButton();
	private JRadioButton jRadioButtonRecordMany = new JRadioButton();
	private ButtonGroup buttonGroupRecord = new ButtonGroup();
	private JCheckBox jCheckBoxDiffId = new JCheckBox();
	private TitledBorder titledBorderNorth;
	private GridLayout gridLayout1 = new GridLayout();
	private JLabel jLabelSpace = new JLabel();
	private JLabel jLabelEnterKey = new JLabel();
	private BorderLayout borderLayout2 = new BorderLayout();

	SHPNewDialog(String title, SHPNewAction shpNewAction, SHPNewPolygonAction shpNewPolygonAction) {
		this.setTitle(title);
		this.shpNewAction = shpNewAction;
		this.shpNewPolygonAction = shpNewPolygonAction;
		// A layout failure is only printed; construction goes on and the saved states are still
		// loaded below.
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Loads the stored radio and checkbox states after jbInit has built them, overriding the
		// default selection made there.
		updateIni(true);
	}

	private void jbInit() throws Exception {
		this.titledBorderNorth = new TitledBorder("");
		this.jButtonCancel.setText("キャンセル");
		this.jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonCancel_actionPerformed(e);
			}
		});
		this.jButtonOK.setText("OK");
		this.jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonOK_actionPerformed(e);
			}
		});
		this.jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
		// Because the dialog is modal, setVisible blocks the caller until OK or Cancel disposes
		// the dialog.
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setModal(true);
		this.jPanelMain.setLayout(borderLayout1);
		this.jPanelCenter.setLayout(borderLayout2);
		this.jScrollPane.setPreferredSize(new Dimension(300, 300));
		this.jPanelCenter.setBorder(BorderFactory.createEtchedBorder());
		this.jRadioButtonRecordOne.setSelected(true);
		this.jRadioButtonRecordOne.setText("単一レコード");
		this.jRadioButtonRecordOne.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jRadioButtonRecordOne_actionPerformed(e);
			}
		});
		this.jRadioButtonRecordMany.setText("複数レコード");
		this.jRadioButtonRecordMany.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jRadioButtonRecordMany_actionPerformed(e);
			}
		});
		this.jCheckBoxDiffId.setText("異なるID");
		this.jPanelNorth.setBorder(titledBorderNorth);
		this.jPanelNorth.setLayout(gridLayout1);
		this.titledBorderNorth.setTitle("参照図形が複数の場合");
		// The two by two grid fills row by row: the single-record button and a blank label on the
		// first row, the many-record button and the checkbox on the second, so the checkbox sits
		// beside the option it depends on.
		this.gridLayout1.setColumns(2);
		this.gridLayout1.setRows(2);
		jLabelSpace.setText(" ");
		jLabelEnterKey.setText("属性値のタイプ後、エンターキーをタイプしてください");

		buttonGroupRecord.add(this.jRadioButtonRecordOne);
		buttonGroupRecord.add(this.jRadioButtonRecordMany);

		jPanelNorth.add(jRadioButtonRecordOne, null);
		jPanelNorth.add(jLabelSpace, null);
		jPanelNorth.add(jRadioButtonRecordMany, null);
		jPanelNorth.add(jCheckBoxDiffId, null);

		jPanelCenter.add(jScrollPane, BorderLayout.CENTER);
		jPanelCenter.add(jLabelEnterKey, BorderLayout.NORTH);

		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);

		jPanelMain.add(jPanelNorth, BorderLayout.NORTH);
		jPanelMain.add(jPanelCenter, BorderLayout.CENTER);
		jPanelMain.add(jPanelSouth, BorderLayout.SOUTH);
		this.getContentPane().add(jPanelMain, BorderLayout.CENTER);
	}

	/**
	 * With true, reads the settings file first and then hands the same three components to
	 * DialogInit; with false, hands them over and then saves the file, so one method serves both
	 * loading at construction and storing on OK.
	 */
	private void updateIni(boolean isApp2Dialog) {
		DialogInit dialogInit = new DialogInit(getTitle());
		if (isApp2Dialog) {
			dialogInit.readFile();
		}
		dialogInit.updateIni(jRadioButtonRecordOne, isApp2Dialog);
		dialogInit.updateIni(jRadioButtonRecordMany, isApp2Dialog);
		dialogInit.updateIni(jCheckBoxDiffId, isApp2Dialog);
		if (!isApp2Dialog) {
			dialogInit.saveFile();
		}
	}

	/**
	 * Acts only when hasID is true: the checkbox is enabled exactly when the many-record button is
	 * both enabled and selected, so it is disabled while the single-record button is chosen.
	 */
	private void updateEnabled() {
		if (hasID) {
			if (jRadioButtonRecordMany.isEnabled() && jRadioButtonRecordMany.isSelected()) {
				jCheckBoxDiffId.setEnabled(true);
			} else {
				jCheckBoxDiffId.setEnabled(false);
			}
		}
	}

	/**
	 * Reconfigures the reused dialog for one run: it loads the attribute table, enables or
	 * disables the record options, shows or hides the option group, and finally lets updateEnabled
	 * narrow the checkbox.
	 */
	void initialize(AttrInfo attrInfo, boolean enableRecodr, boolean hasID, boolean enableSelectGroup) {
		this.isOK = false;
		this.hasID = hasID;
		this.shpNewTable.setAttrInfo(attrInfo);
		if (enableRecodr) {
			this.jRadioButtonRecordOne.setEnabled(true);
			this.jRadioButtonRecordMany.setEnabled(true);
			// This state is provisional; with hasID true and the single-record button selected,
			// updateEnabled at the end turns the checkbox off again.
			if (hasID) {
				this.jCheckBoxDiffId.setEnabled(true);
			} else {
				this.jCheckBoxDiffId.setEnabled(false);
			}

		} else {
			this.jRadioButtonRecordOne.setEnabled(false);
			this.jRadioButtonRecordMany.setEnabled(false);
			this.jCheckBoxDiffId.setEnabled(false);
		}
		if (enableSelectGroup) {
			// The component count guards against adding the group twice; the components are
			// re-added in the jbInit order to keep the grid layout.
			if (jPanelNorth.getComponentCount() == 0) {
				jPanelNorth.setBorder(this.titledBorderNorth);
				jPanelNorth.add(jRadioButtonRecordOne, null);
				jPanelNorth.add(jLabelSpace, null);
				jPanelNorth.add(jRadioButtonRecordMany, null);
				jPanelNorth.add(jCheckBoxDiffId, null);
			}
		} else {
			// Hiding only removes the components and border; their enabled and selected states
			// stay, and isRecordMany and isDiffID still read them.
			if (jPanelNorth.getComponentCount() > 0) {
				jPanelNorth.setBorder(null);
				jPanelNorth.remove(jRadioButtonRecordOne);
				jPanelNorth.remove(jLabelSpace);
				jPanelNorth.remove(jRadioButtonRecordMany);
				jPanelNorth.remove(jCheckBoxDiffId);
			}
		}
		// Must run after the enabled flags above are set, since it builds on them.
		updateEnabled();
	}

	boolean isOK() {
		return isOK;
	}

	/**
	 * A selected but disabled many-record button counts as a single record, so disabling the
	 * options through initialize forces false.
	 */
	boolean isRecordMany() {
		if (this.jRadioButtonRecordMany.isEnabled() && this.jRadioButtonRecordMany.isSelected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Follows the same rule as isRecordMany: the checkbox counts only while enabled, which
	 * updateEnabled ties to the many-record choice when hasID is true.
	 */
	boolean isDiffID() {
		if (this.jCheckBoxDiffId.isEnabled() && this.jCheckBoxDiffId.isSelected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Call after pack so getSize holds the real size. Example: a frame at (100, 100) sized 800 by
	 * 600 and a dialog of 300 by 200 give (350, 300); the position is then clamped so the right
	 * and bottom edges stay on screen and neither coordinate goes below zero.
	 */
	void setLocationToCenter(JFrame jFrameMain) {
		Dimension size1 = this.getSize();
		Dimension size2 = jFrameMain.getSize();
		Dimension size3 = this.getToolkit().getScreenSize();
		Point pos = jFrameMain.getLocation();
		pos.translate((size2.width - size1.width) / 2, (size2.height - size1.height) / 2);
		pos.x = Math.max(0, Math.min(pos.x, size3.width - this.getSize().width));
		pos.y = Math.max(0, Math.min(pos.y, size3.height - this.getSize().height));
		this.setLocation(pos.x, pos.y);
	}

	/**
	 * The shpNewAction check runs first, and the polygon action is consulted only if that check
	 * passes; with both actions null, every input passes.
	 */
	private boolean checkValues() {
		if (shpNewAction != null) {
			String message = shpNewAction.checkValues();
			if (message != null) {
				JOptionPane.showMessageDialog(this, message, this.getTitle(), JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		if (shpNewPolygonAction != null) {
			String message = shpNewPolygonAction.checkValues();
			if (message != null) {
				JOptionPane.showMessageDialog(this, message, this.getTitle(), JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		return true;
	}

	/**
	 * Settings are saved only on a successful OK, and isOK is set before dispose so the caller
	 * sees it once setVisible returns.
	 */
	void jButtonOK_actionPerformed(ActionEvent e) {
		if (!checkValues()) {
			return;
		}
		this.updateIni(false);
		isOK = true;
		this.dispose();
	}

	/**
	 * Leaves the stored settings untouched.
	 */
	void jButtonCancel_actionPerformed(ActionEvent e) {
		isOK = false;
		this.dispose();
	}

	/**
	 * Re-evaluates the checkbox each time the record choice changes.
	 */
	void jRadioButtonRecordOne_actionPerformed(ActionEvent e) {
		updateEnabled();
	}

	void jRadioButtonRecordMany_actionPerformed(ActionEvent e) {
		updateEnabled();
	}
}
