/*
 * Swing panel collecting the options for writing a TIN as VRML: axis rotation, texture placement
 * and cutting by sheet. The constructor lays out the controls and then loads their saved states.
 * Callers fill the sheet list with initialize before showing the panel and call updateIni(false)
 * to store the choices. updateEnabled ties the sheet controls to whether sheets exist and cutting
 * is chosen. The getters read the controls directly, and isTextureSheet and isSheetOutput also
 * require the control to be enabled.
 */
package ixdefen.file.wrl;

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
 * TINをVRMLに書き出すときの設定パネル(回転、テクスチャー、図郭での切り出し)
 * 設定はタイトル名の設定ファイルに保存する
 */
public class WRLWritePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Key under which DialogInit stores these settings, passed together with the fixed
	 * "WRLWritePanel" string.
	 */
	private String title;

	private final JCheckBox jCheckBoxVrmlRotate = new JCheckBox("VRMLの座標軸に合わせて回転する");

	private final JRadioButton jRadioButtonTextureNone = new JRadioButton("なし");
	private final JRadioButton jRadioButtonTextureWorld = new JRadioButton("ワールドファイルの位置に貼る");
	private final JRadioButton jRadioButtonTextureSheet = new JRadioButton("図郭の範囲に貼る");
	private final ButtonGroup buttonGroupTexture = new ButtonGroup();

	private final JCheckBox jCheckBoxSheetOutput = new JCheckBox("図郭で切り出す");
	private final JComboBox<String> jComboBoxSheet = new JComboBox<String>();
	private final JRadioButton jRadioButtonSheetWhole = new JRadioButton("図郭全体");
	private final JRadioButton jRadioButtonSheet4 = new JRadioButton("TINのある4分の1");
	private final JRadioButton jRadioButtonSheetLT = new JRadioButton("左上");
	private final JRadioButton jRadioButtonSheetRT = new JRadioButton("右上");
	private final JRadioButton jRadioButtonSheetLB = new JRadioButton("左下");
	private final JRadioButton jRadioButtonSheetRB = new JRadioButton("右下");
	private final ButtonGroup buttonGroupSheet = new ButtonGroup();

	/**
	 * @param title 設定のキー
	 * @param isAccessory ファイル選択の付属パネルならtrue(枠を付ける)
	 */
	public WRLWritePanel(String title, boolean isAccessory) {
		this.title = title;
		if (isAccessory) {
			setBorder(BorderFactory.createEtchedBorder());
		}
		jbInit();
		// Loading must follow jbInit because it sets controls already placed in their button
		// groups. The sheet list is still empty here, so updateEnabled disables every sheet
		// control until initialize supplies names.
		updateIni(true);
	}

	private void jbInit() {
		setLayout(new GridLayout(0, 1, 0, 0));
		add(jCheckBoxVrmlRotate);

		JPanel jPanelTexture = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelTexture.setBorder(new TitledBorder(null, "テクスチャー", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		JRadioButton[] textures = {jRadioButtonTextureNone, jRadioButtonTextureWorld, jRadioButtonTextureSheet};
		for (int i = 0; i < textures.length; i++) {
			buttonGroupTexture.add(textures[i]);
			jPanelTexture.add(textures[i]);
		}
		// These defaults hold only until saved states replace them in updateIni.
		jRadioButtonTextureNone.setSelected(true);
		add(jPanelTexture);

		// With two columns, the checkbox and list share the first row and the six radio buttons
		// fill three rows of two.
		JPanel jPanelSheet = new JPanel(new GridLayout(0, 2, 0, 0));
		jPanelSheet.setBorder(new TitledBorder(null, "図郭", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSheet.add(jCheckBoxSheetOutput);
		jPanelSheet.add(jComboBoxSheet);
		JRadioButton[] sheets = {jRadioButtonSheetWhole, jRadioButtonSheet4, jRadioButtonSheetLT,
				jRadioButtonSheetRT, jRadioButtonSheetLB, jRadioButtonSheetRB};
		for (int i = 0; i < sheets.length; i++) {
			buttonGroupSheet.add(sheets[i]);
			jPanelSheet.add(sheets[i]);
		}
		jRadioButtonSheetWhole.setSelected(true);
		// Toggling cutting re-evaluates the enabled states at once.
		jCheckBoxSheetOutput.addActionListener(e -> updateEnabled());
		add(jPanelSheet);
	}

	/**
	 * 設定ファイルの読み書き
	 * @param isRead trueなら読み込み、falseなら保存
	 */
	public void updateIni(boolean isRead) {
		// Each call makes a new DialogInit. Reading loads the file before the controls are set,
		// and saving writes it only after every control has been copied in.
		DialogInit dialogInit = new DialogInit(title, "WRLWritePanel");
		if (isRead) {
			dialogInit.readFile();
		}
		// These strings are the stored names, so renaming one leaves its saved value unread.
		dialogInit.updateIni(jCheckBoxVrmlRotate, "jCheckBoxVrmlRotate", isRead);
		dialogInit.updateIni(jRadioButtonTextureNone, "jRadioButtonTextureNone", isRead);
		dialogInit.updateIni(jRadioButtonTextureWorld, "jRadioButtonTextureWorld", isRead);
		dialogInit.updateIni(jRadioButtonTextureSheet, "jRadioButtonTextureSheet", isRead);
		dialogInit.updateIni(jCheckBoxSheetOutput, "jCheckBoxSheetOutput", isRead);
		dialogInit.updateIni(jRadioButtonSheetWhole, "jRadioButtonSheetWhole", isRead);
		dialogInit.updateIni(jRadioButtonSheet4, "jRadioButtonSheet4", isRead);
		dialogInit.updateIni(jRadioButtonSheetLT, "jRadioButtonSheetLT", isRead);
		dialogInit.updateIni(jRadioButtonSheetRT, "jRadioButtonSheetRT", isRead);
		dialogInit.updateIni(jRadioButtonSheetLB, "jRadioButtonSheetLB", isRead);
		dialogInit.updateIni(jRadioButtonSheetRB, "jRadioButtonSheetRB", isRead);
		if (!isRead) {
			dialogInit.saveFile();
		} else {
			updateEnabled();
		}
	}

	private void updateEnabled() {
		// With no sheets, the cut checkbox, list, sheet buttons and sheet texture are all
		// disabled. With sheets but cutting unchecked, only the checkbox and the sheet texture
		// stay enabled.
		boolean hasSheet = jComboBoxSheet.getItemCount() > 0;
		jCheckBoxSheetOutput.setEnabled(hasSheet);
		boolean isSheet = hasSheet && jCheckBoxSheetOutput.isSelected();
		jComboBoxSheet.setEnabled(isSheet);
		jRadioButtonSheetWhole.setEnabled(isSheet);
		jRadioButtonSheet4.setEnabled(isSheet);
		jRadioButtonSheetLT.setEnabled(isSheet);
		jRadioButtonSheetRT.setEnabled(isSheet);
		jRadioButtonSheetLB.setEnabled(isSheet);
		jRadioButtonSheetRB.setEnabled(isSheet);
		jRadioButtonTextureSheet.setEnabled(hasSheet);
	}

	/**
	 * 表示前の初期化
	 * @param sheetNames 切り出しに使える図郭(DM)の名前　無ければnull
	 */
	public void initialize(String[] sheetNames) {
		// Earlier names are cleared, so repeated calls replace the list rather than append to it.
		jComboBoxSheet.removeAllItems();
		if (sheetNames != null) {
			for (int i = 0; i < sheetNames.length; i++) {
				jComboBoxSheet.addItem(sheetNames[i]);
			}
		}
		updateEnabled();
	}

	public boolean isVrmlRotate() {
		return jCheckBoxVrmlRotate.isSelected();
	}

	public boolean isTextureWorld() {
		return jRadioButtonTextureWorld.isSelected();
	}

	public boolean isTextureSheet() {
		// A saved sheet-texture choice reads false while no sheets exist, because the button is
		// then disabled.
		return jRadioButtonTextureSheet.isEnabled() && jRadioButtonTextureSheet.isSelected();
	}

	/**
	 * 図郭で切り出すか(図郭があるときだけ)
	 */
	public boolean isSheetOutput() {
		return jCheckBoxSheetOutput.isEnabled() && jCheckBoxSheetOutput.isSelected();
	}

	/**
	 * 選んだ図郭の番号　無ければ-1
	 */
	public int getSheetIndex() {
		return jComboBoxSheet.getSelectedIndex();
	}

	/**
	 * These and the other corner getters ignore enabled state, so they report the remembered
	 * choice even when isSheetOutput is false.
	 */
	public boolean isSheet4() {
		return jRadioButtonSheet4.isSelected();
	}

	public boolean isSheetLT() {
		return jRadioButtonSheetLT.isSelected();
	}

	public boolean isSheetRT() {
		return jRadioButtonSheetRT.isSelected();
	}

	public boolean isSheetLB() {
		return jRadioButtonSheetLB.isSelected();
	}

	public boolean isSheetRB() {
		return jRadioButtonSheetRB.isSelected();
	}
}
