/*
 * A modal dialog that collects the settings for building a TIN from the 3D points and lines of
 * JPGIS-XML. The settings are which target kinds to use, an optional square region and rules for
 * dropping points. The constructor builds the layout and then loads the settings stored under
 * menuName. Before showing, initialize disables the target kinds that do not exist and clears the
 * isOK flag. After the dialog closes, the caller reads isOK and the getters. OK validates the
 * input, saves it to the default settings and sets isOK; Cancel only clears it.
 */
package ixdefen.main.jpgis;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogUtil;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * JPGIS-XMLの3Dの点・線からTINを作成する設定ダイアログ
 */
class JPGISTinCreateDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;
	private AppMediator appMediator;
	/**
	 * Set to true only by a validated OK; initialize and Cancel set it back to false, so a
	 * previous OK never carries over.
	 */
	private boolean isOK;

	private final JCheckBox jCheckBoxTargetPoint = new JCheckBox("3Dの点");
	private final JCheckBox jCheckBoxTargetLine = new JCheckBox("3Dの線(ポリライン、ポリゴン)");
	private final JCheckBox jCheckBoxRestrictRegion = new JCheckBox("参照点を中心とする正方形の範囲に限る");
	/**
	 * Starting text only; updateIni in the constructor may replace it with a stored value.
	 */
	private final JTextField jTextFieldRectSize = new JTextField("1000.0");
	private final JCheckBox jCheckBoxIgnoreNear = new JCheckBox("近くにあってZ値が違う点を除く");
	private final JTextField jTextFieldIgnoreDistance = new JTextField("0.1");
	private final JTextField jTextFieldIgnoreElevation = new JTextField("0.5");
	private final JCheckBox jCheckBoxIgnoreZero = new JCheckBox("Z値が0の点を除く");

	/**
	 * @param menuName メニュー名(タイトル、設定のキー)
	 * @param appMediator AppMediator
	 */
	JPGISTinCreateDialog(String menuName, AppMediator appMediator) {
		super();
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building components is only printed, so the constructor still goes on to
		// load the settings.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This must run after jbInit, because it copies values into the components that jbInit
		// placed. Through updateIni it also sets the field enabled states.
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		setModal(true);
		// The grid has zero rows and one column, so the three titled sections stack vertically
		// with equal heights however many are added.
		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		JPanel jPanelTarget = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelTarget.setBorder(new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelTarget.add(jCheckBoxTargetPoint);
		jPanelTarget.add(jCheckBoxTargetLine);
		jPanelCenter.add(jPanelTarget);

		// This is a two-column grid. The empty label fills the cell beside the checkbox, so the
		// caption and its text field share the next row.
		JPanel jPanelRegion = new JPanel(new GridLayout(0, 2, 0, 0));
		jPanelRegion.setBorder(new TitledBorder(null, "範囲", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelRegion.add(jCheckBoxRestrictRegion);
		jPanelRegion.add(new JLabel(""));
		jPanelRegion.add(new JLabel("正方形の一辺(メートル)", SwingConstants.RIGHT));
		jPanelRegion.add(jTextFieldRectSize);
		// Only the checkboxes that gate text fields get listeners. The target checkboxes are
		// enabled only through initialize.
		jCheckBoxRestrictRegion.addActionListener(e -> updateEnabled());
		jPanelCenter.add(jPanelRegion);

		JPanel jPanelIgnore = new JPanel(new GridLayout(0, 2, 0, 0));
		jPanelIgnore.setBorder(new TitledBorder(null, "点の除外", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelIgnore.add(jCheckBoxIgnoreNear);
		jPanelIgnore.add(new JLabel(""));
		jPanelIgnore.add(new JLabel("水平距離がこれ以下(メートル)", SwingConstants.RIGHT));
		jPanelIgnore.add(jTextFieldIgnoreDistance);
		jPanelIgnore.add(new JLabel("Z値の差がこれ以上(メートル)", SwingConstants.RIGHT));
		jPanelIgnore.add(jTextFieldIgnoreElevation);
		jPanelIgnore.add(jCheckBoxIgnoreZero);
		jPanelIgnore.add(new JLabel(""));
		jCheckBoxIgnoreNear.addActionListener(e -> updateEnabled());
		jPanelCenter.add(jPanelIgnore);

		JPanel jPanelSouth = new JPanel();
		addButton(jPanelSouth, "OK").addActionListener(e -> processButtonOk());
		addButton(jPanelSouth, "キャンセル").addActionListener(e -> processButtonCancel());
		addButton(jPanelSouth, "設定を保存").addActionListener(e -> processButtonInitSave());
		addButton(jPanelSouth, "設定を開く").addActionListener(e -> processButtonInitOpen());
		addButton(jPanelSouth, "ヘルプ").addActionListener(e -> DialogHelp.processHelp("JPGISTinCreateDialog"));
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
		// A fresh DialogInit is created on every call, keyed by menuName. The same key is
		// therefore shared with every earlier save of this dialog.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// A null file means the default settings storage; a chosen file is read through its
			// absolute path, and the application report is passed along.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Reading and writing use the same keys in the same order, so renaming a key loses the
		// value stored under the old one.
		dialogInit.updateIni(jCheckBoxTargetPoint, "jCheckBoxTargetPoint", isRead);
		dialogInit.updateIni(jCheckBoxTargetLine, "jCheckBoxTargetLine", isRead);
		dialogInit.updateIni(jCheckBoxRestrictRegion, "jCheckBoxRestrictRegion", isRead);
		dialogInit.updateIni(jTextFieldRectSize, "jTextFieldRectSize", isRead);
		dialogInit.updateIni(jCheckBoxIgnoreNear, "jCheckBoxIgnoreNear", isRead);
		dialogInit.updateIni(jTextFieldIgnoreDistance, "jTextFieldIgnoreDistance", isRead);
		dialogInit.updateIni(jTextFieldIgnoreElevation, "jTextFieldIgnoreElevation", isRead);
		dialogInit.updateIni(jCheckBoxIgnoreZero, "jCheckBoxIgnoreZero", isRead);
		// On a write, values are saved only after all fields were copied. On a read, the enabled
		// states are refreshed instead, because setSelected does not fire the action listeners.
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	/**
	 * The enabled states of the text fields follow only the two gating checkboxes; for example,
	 * with the near-point box unchecked both the distance and the elevation fields are disabled.
	 */
	private void updateEnabled() {
		jTextFieldRectSize.setEnabled(jCheckBoxRestrictRegion.isSelected());
		jTextFieldIgnoreDistance.setEnabled(jCheckBoxIgnoreNear.isSelected());
		jTextFieldIgnoreElevation.setEnabled(jCheckBoxIgnoreNear.isSelected());
	}

	/**
	 * 表示前の初期化　無い種類の対象は選べない
	 * @param exist3DPoint 3Dの点があるか
	 * @param exist3DLine 3Dの線があるか
	 */
	void initialize(boolean exist3DPoint, boolean exist3DLine) {
		jCheckBoxTargetPoint.setEnabled(exist3DPoint);
		if (!exist3DPoint) {
			jCheckBoxTargetPoint.setSelected(false);
		}
		jCheckBoxTargetLine.setEnabled(exist3DLine);
		if (!exist3DLine) {
			jCheckBoxTargetLine.setSelected(false);
		}
		updateEnabled();
		isOK = false;
	}

	boolean isOK() {
		return isOK;
	}

	void setLocationToCenter(JFrame parent) {
		DialogUtil.setLocationToCenter(this, parent);
	}

	boolean isTargetPoint() {
		return jCheckBoxTargetPoint.isSelected();
	}

	boolean isTargetLine() {
		return jCheckBoxTargetLine.isSelected();
	}

	/** Z値が0の点を除く場合true */
	boolean igIgnoreZero() {
		return jCheckBoxIgnoreZero.isSelected();
	}

	boolean isRestrictRegion() {
		return jCheckBoxRestrictRegion.isSelected();
	}

	/** 範囲の正方形の一辺(メートル) */
	double getRectSize() {
		return StringUtil.parseDouble(jTextFieldRectSize.getText());
	}

	boolean isIgnoreNear() {
		return jCheckBoxIgnoreNear.isSelected();
	}

	/** 除外する点の水平距離(メートル) */
	double getIgnoreDistance() {
		return StringUtil.parseDouble(jTextFieldIgnoreDistance.getText());
	}

	/** 除外する点のZ値の差(メートル) */
	double getIgnoreElevation() {
		return StringUtil.parseDouble(jTextFieldIgnoreElevation.getText());
	}

	/**
	 * The checks stop at the first failure. Targets come first, then the square size only when the
	 * region is restricted, then the distance and elevation only when near points are ignored.
	 */
	private boolean checkValid() {
		if (!isTargetPoint() && !isTargetLine()) {
			JOptionPane.showMessageDialog(this, "対象を選んでください", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if (isRestrictRegion() && !SwingUtil.checkPositiveDouble(menuName, "正方形の一辺", jTextFieldRectSize)) {
			return false;
		}
		if (isIgnoreNear()) {
			if (!SwingUtil.checkPositiveDouble(menuName, "水平距離", jTextFieldIgnoreDistance)) {
				return false;
			}
			if (!SwingUtil.checkPositiveDouble(menuName, "Z値の差", jTextFieldIgnoreElevation)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A failed check keeps the dialog open with isOK unchanged. On success the settings are saved
	 * to the default storage before the flag is set and the dialog is disposed.
	 */
	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * Cancel writes nothing, so edits made in this session are not saved.
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * A null result from the file chooser does nothing, and the dialog stays open after saving.
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * Reading through updateIni also refreshes which text fields are enabled.
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
