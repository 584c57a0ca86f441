/*
 * Modal dialog that collects the options for building a TIN from S-57 depths: whether to reduce
 * flat triangles, whether to limit to the S-57 region, and by how many metres to widen it.
 * Settings are loaded from the default ini when it is built, written back on OK, and can be saved
 * to or read from a chosen file. The caller runs initialize before each showing, since it sets
 * whether the region option is usable and clears the OK flag, then reads isOK and the getters once
 * the dialog closes.
 */
package ixdefen.file.s57;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogUtil;
import ixdefen.swing.SwingUtil;
import ixdefen.util.SimpleReport;
import ixdefen.util.StringUtil;

/**
 * S-57(電子海図)の水深からTINを作成する設定ダイアログ
 */
public class S57CreateTinDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private boolean isOK;

	private final JCheckBox jCheckBoxRemoveFlat = new JCheckBox("水平な三角形を少なくする");
	private final JCheckBox jCheckBoxRestrictRegion = new JCheckBox("S-57の範囲に限る(SLMファイルがあるとき)");
	/**
	 * Starts at 0.0 and is checked as a number only when region limiting is on.
	 */
	private final JTextField jTextFieldOffset = new JTextField("0.0");

	public S57CreateTinDialog(String menuName) {
		super();
		setTitle(menuName);
		this.menuName = menuName;
		try {
			// The controls must exist before updateIni reads values into them, so jbInit runs
			// first.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reads the default settings and then sets the offset field's enabled state from the
		// restored check box.
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		setModal(true);
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		JPanel jPanelOption = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelOption.setBorder(new TitledBorder(null, "オプション", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOption.add(jCheckBoxRemoveFlat);
		jPanelCenter.add(jPanelOption);

		// Two columns with an empty label put the check box alone on the first row and the offset
		// label and field side by side on the second.
		JPanel jPanelRegion = new JPanel(new GridLayout(0, 2, 0, 0));
		jPanelRegion.setBorder(new TitledBorder(null, "範囲", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelRegion.add(jCheckBoxRestrictRegion);
		jPanelRegion.add(new JLabel(""));
		jPanelRegion.add(new JLabel("範囲を広げる幅(メートル)", SwingConstants.RIGHT));
		jPanelRegion.add(jTextFieldOffset);
		// Toggling the check box updates whether the offset field can be edited.
		jCheckBoxRestrictRegion.addActionListener(e -> updateEnabled());
		jPanelCenter.add(jPanelRegion);

		JPanel jPanelSouth = new JPanel();
		addButton(jPanelSouth, "OK").addActionListener(e -> processButtonOk());
		addButton(jPanelSouth, "キャンセル").addActionListener(e -> processButtonCancel());
		addButton(jPanelSouth, "設定を保存").addActionListener(e -> processButtonInitSave());
		addButton(jPanelSouth, "設定を開く").addActionListener(e -> processButtonInitOpen());
		addButton(jPanelSouth, "ヘルプ").addActionListener(e -> DialogHelp.processHelp("S57CreateTinDialog"));
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	private static JButton addButton(JPanel panel, String text) {
		JButton jButton = new JButton(text);
		panel.add(jButton);
		return jButton;
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is made on each call, keyed by the menu name and this dialog's name, so
		// each menu keeps its own settings.
		DialogInit dialogInit = new DialogInit(menuName, "S57CreateTinDialog");
		// When reading, the file is loaded before the controls are filled from it; when writing,
		// the controls are stored first and the file is saved after.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
		dialogInit.updateIni(jCheckBoxRemoveFlat, "jCheckBoxRemoveFlat", isRead);
		dialogInit.updateIni(jCheckBoxRestrictRegion, "jCheckBoxRestrictRegion", isRead);
		dialogInit.updateIni(jTextFieldOffset, "jTextFieldOffset", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), new SimpleReport());
			}
		} else {
			// After a read the field's enabled state is brought in line with the restored check
			// box.
			updateEnabled();
		}
	}

	private void updateEnabled() {
		// The field is editable only if the check box is both enabled and checked; with no SLM
		// file the box is disabled, so the field is too, whatever was saved.
		jTextFieldOffset.setEnabled(jCheckBoxRestrictRegion.isEnabled() && jCheckBoxRestrictRegion.isSelected());
	}

	/**
	 * 表示前の初期化　範囲の指定はSLMファイルがあるときだけ選べる
	 */
	public void initialize(boolean existSlm) {
		// Must run before each showing; it also resets isOK so a value left from an earlier OK is
		// not reused.
		jCheckBoxRestrictRegion.setEnabled(existSlm);
		updateEnabled();
		isOK = false;
	}

	public boolean isOK() {
		return isOK;
	}

	public void setLocationToCenter(JFrame parent) {
		DialogUtil.setLocationToCenter(this, parent);
	}

	public boolean isRemoveFlat() {
		return jCheckBoxRemoveFlat.isSelected();
	}

	public boolean isRestrictRegion() {
		return jCheckBoxRestrictRegion.isSelected();
	}

	/** 範囲を広げる幅(メートル) */
	public double getOffset() {
		return StringUtil.parseDouble(jTextFieldOffset.getText());
	}

	private void processButtonOk() {
		// The offset is checked only when it will be used; with region limiting off or
		// unavailable, the text is saved without a check.
		if (jCheckBoxRestrictRegion.isEnabled() && isRestrictRegion()
				&& !SwingUtil.checkDouble(menuName, "範囲を広げる幅", jTextFieldOffset)) {
			return;
		}
		// Settings go to the default file only on OK, so Cancel leaves them as they were.
		updateIni(false, null);
		isOK = true;
		// Closing the modal dialog hands control back to the caller, which then reads isOK.
		dispose();
	}

	private void processButtonCancel() {
		// Cancel neither checks nor saves anything.
		isOK = false;
		dispose();
	}

	private void processButtonInitSave() {
		// Nothing is written when no file comes back from the chooser.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	private void processButtonInitOpen() {
		// Loading a file fills the controls and refreshes the enabled state through updateIni, but
		// neither closes the dialog nor sets isOK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
