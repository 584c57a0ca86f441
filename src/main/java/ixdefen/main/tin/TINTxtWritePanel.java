/*
 * Holds the settings for writing a TIN out as text: a vertex-order check box, a rotation check
 * box, and a group of nine options for cutting the output by sheet. The sheet options are enabled
 * only when sheet names have been supplied. The constructor builds the controls and then loads the
 * saved state, so updateIni(true) always runs after jbInit. initialize fills the sheet combo box
 * and recomputes which controls are enabled. Callers read the choices through the getters and call
 * updateIni(false) to persist them.
 */
package ixdefen.main.tin;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogInit;

/**
 * TINをTIN(.txt)に書き出すときの設定パネル(頂点の向き、全回転、図郭での切り出し)
 * 設定はタイトル名の設定ファイルに保存する
 */
class TINTxtWritePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Settings key handed to DialogInit in updateIni, together with the fixed section name used
	 * there.
	 */
	private String title;

	private final JCheckBox jCheckBoxCounterClockwise = new JCheckBox("三角形の頂点を左回りにする");
	private final JCheckBox jCheckBoxRotationAll = new JCheckBox("全回転");

	private final JCheckBox jCheckBoxSheetOutput = new JCheckBox("図郭で切り出す");
	private final JComboBox<String> jComboBoxSheet = new JComboBox<String>();
	private final JRadioButton jRadioButtonSheetWhole = new JRadioButton("図郭全体");
	private final JRadioButton jRadioButtonSheetFour = new JRadioButton("TINのある4分の1");
	private final JRadioButton jRadioButtonSheet04 = new JRadioButton("4分割");
	private final JRadioButton jRadioButtonSheet16 = new JRadioButton("16分割");
	private final JRadioButton jRadioButtonSheet64 = new JRadioButton("64分割");
	private final JRadioButton jRadioButtonSheetLT = new JRadioButton("左上");
	private final JRadioButton jRadioButtonSheetRT = new JRadioButton("右上");
	private final JRadioButton jRadioButtonSheetLB = new JRadioButton("左下");
	private final JRadioButton jRadioButtonSheetRB = new JRadioButton("右下");
	private final ButtonGroup buttonGroupSheet = new ButtonGroup();

	/**
	 * @param title 設定のキー
	 * @param hasDirection 頂点の向きと全回転を選べるならtrue
	 * @param isAccessory ファイル選択の付属パネルならtrue(枠を付ける)
	 */
	TINTxtWritePanel(String title, boolean hasDirection, boolean isAccessory) {
		this.title = title;
		if (isAccessory) {
			setBorder(BorderFactory.createEtchedBorder());
		}
		jbInit(hasDirection);
		updateIni(true);
	}

	private void jbInit(boolean hasDirection) {
		setLayout(new GridLayout(0, 1, 0, 0));
		// Selected before the saved state is applied, so counter-clockwise is the starting value;
		// this box is still read and saved by updateIni even when hasDirection keeps it off the
		// panel.
		jCheckBoxCounterClockwise.setSelected(true);
		if (hasDirection) {
			add(jCheckBoxCounterClockwise);
			add(jCheckBoxRotationAll);
		}

		// Two columns: the check box and the combo box share the first row, then the nine radio
		// buttons fill the rows in pairs, leaving the cell beside the last (bottom-right) option
		// empty.
		JPanel jPanelSheet = new JPanel(new GridLayout(0, 2, 0, 0));
		jPanelSheet.setBorder(new TitledBorder(null, "図郭", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSheet.add(jCheckBoxSheetOutput);
		jPanelSheet.add(jComboBoxSheet);
		JRadioButton[] sheets = {jRadioButtonSheetWhole, jRadioButtonSheetFour, jRadioButtonSheet04,
				jRadioButtonSheet16, jRadioButtonSheet64, jRadioButtonSheetLT, jRadioButtonSheetRT,
				jRadioButtonSheetLB, jRadioButtonSheetRB};
		// All nine options share one ButtonGroup, so exactly one of whole sheet, quarter
		// containing the TIN, 4, 16 or 64 divisions, or a single corner can be chosen at a time.
		for (int i = 0; i < sheets.length; i++) {
			buttonGroupSheet.add(sheets[i]);
			jPanelSheet.add(sheets[i]);
		}
		jRadioButtonSheetWhole.setSelected(true);
		// Only this check box triggers a refresh; picking another sheet in the combo box does not
		// change what is enabled.
		jCheckBoxSheetOutput.addActionListener(e -> updateEnabled());
		add(jPanelSheet);
	}

	/**
	 * 設定ファイルの読み書き
	 * @param isRead trueなら読み込み、falseなら保存
	 */
	void updateIni(boolean isRead) {
		// A new DialogInit is made per call; on read the file is loaded first so the per-control
		// calls below copy stored values into the controls, while on write they copy control
		// values in and saveFile runs last.
		DialogInit dialogInit = new DialogInit(title, "TINTxtWritePanel");
		if (isRead) {
			dialogInit.readFile();
		}
		dialogInit.updateIni(jCheckBoxCounterClockwise, "jCheckBoxCounterClockwise", isRead);
		dialogInit.updateIni(jCheckBoxRotationAll, "jCheckBoxRotationAll", isRead);
		dialogInit.updateIni(jCheckBoxSheetOutput, "jCheckBoxSheetOutput", isRead);
		dialogInit.updateIni(jRadioButtonSheetWhole, "jRadioButtonSheetWhole", isRead);
		dialogInit.updateIni(jRadioButtonSheetFour, "jRadioButtonSheetFour", isRead);
		dialogInit.updateIni(jRadioButtonSheet04, "jRadioButtonSheet04", isRead);
		dialogInit.updateIni(jRadioButtonSheet16, "jRadioButtonSheet16", isRead);
		dialogInit.updateIni(jRadioButtonSheet64, "jRadioButtonSheet64", isRead);
		dialogInit.updateIni(jRadioButtonSheetLT, "jRadioButtonSheetLT", isRead);
		dialogInit.updateIni(jRadioButtonSheetRT, "jRadioButtonSheetRT", isRead);
		dialogInit.updateIni(jRadioButtonSheetLB, "jRadioButtonSheetLB", isRead);
		dialogInit.updateIni(jRadioButtonSheetRB, "jRadioButtonSheetRB", isRead);
		if (!isRead) {
			dialogInit.saveFile();
		} else {
			// Enabled state is recomputed after loading so that a restored check box agrees with
			// the combo box, which is still empty at construction and therefore leaves the sheet
			// controls disabled until initialize supplies names.
			updateEnabled();
		}
	}

	private void updateEnabled() {
		// With no sheet names everything is disabled, including the check box itself; with 3 names
		// and the box ticked, the combo box and all nine options are enabled; with 3 names and the
		// box clear, only the check box is enabled.
		boolean hasSheet = jComboBoxSheet.getItemCount() > 0;
		jCheckBoxSheetOutput.setEnabled(hasSheet);
		boolean isSheet = hasSheet && jCheckBoxSheetOutput.isSelected();
		jComboBoxSheet.setEnabled(isSheet);
		for (java.util.Enumeration<javax.swing.AbstractButton> e = buttonGroupSheet.getElements(); e.hasMoreElements();) {
			e.nextElement().setEnabled(isSheet);
		}
	}

	/**
	 * 表示前の初期化
	 * @param sheetNames 切り出しに使える図郭(DM)の名前　無ければnull
	 */
	void initialize(String[] sheetNames) {
		// Old names are cleared first so repeated calls replace rather than append; with the
		// default model the first added name becomes selected, so getSheetIndex returns 0 for a
		// non-empty array.
		jComboBoxSheet.removeAllItems();
		if (sheetNames != null) {
			for (int i = 0; i < sheetNames.length; i++) {
				jComboBoxSheet.addItem(sheetNames[i]);
			}
		}
		updateEnabled();
	}

	boolean isCounterClockwize() {
		return jCheckBoxCounterClockwise.isSelected();
	}

	boolean isRoataionAll() {
		return jCheckBoxRotationAll.isSelected();
	}

	/**
	 * 図郭で切り出すか(図郭があるときだけ)
	 */
	boolean isSheetOutput() {
		// Also requires the box to be enabled, so a tick restored from settings is ignored when
		// initialize received null or an empty array.
		return jCheckBoxSheetOutput.isEnabled() && jCheckBoxSheetOutput.isSelected();
	}

	/**
	 * 選んだ図郭の番号　無ければ-1
	 */
	int getSheetIndex() {
		// Returns -1 when the combo box is empty, otherwise the position of the chosen name in the
		// array passed to initialize.
		return jComboBoxSheet.getSelectedIndex();
	}

	/**
	 * TINのある4分の1に保存するか
	 */
	boolean isSheetFour() {
		return jRadioButtonSheetFour.isSelected();
	}

	boolean isSheet04() {
		return jRadioButtonSheet04.isSelected();
	}

	boolean isSheet16() {
		return jRadioButtonSheet16.isSelected();
	}

	boolean isSheet64() {
		return jRadioButtonSheet64.isSelected();
	}

	boolean isSheetLT() {
		return jRadioButtonSheetLT.isSelected();
	}

	boolean isSheetRT() {
		return jRadioButtonSheetRT.isSelected();
	}

	boolean isSheetLB() {
		return jRadioButtonSheetLB.isSelected();
	}

	boolean isSheetRB() {
		return jRadioButtonSheetRB.isSelected();
	}
}
