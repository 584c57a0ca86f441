/*
 * Shows a modal settings dialog for the SIMA 3D check and turns its choices into options on a
 * VertCheckInfo. The constructor builds the controls and then loads the last saved settings.
 * Callers call initialize before each showing to disable element types that have no data, check
 * isOK after the dialog closes, and then read the choices with getOptions. OK validates both
 * tolerance fields before it saves the settings, and the two settings buttons read or write a file
 * the user chooses through the same key mapping.
 */
package ixdefen.check;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.SimpleReport;
import ixdefen.util.StringUtil;

/**
 * SIMA の3Dチェック(VertChecker)の設定ダイアログ(３次元の画地と単独点)
 */
public class VertCheckSimaDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private String menuName;
	/**
	 * Set only by OK. initialize and Cancel reset it to false, so a stale true from an earlier
	 * showing cannot survive.
	 */
	private boolean isOK;

	private final JCheckBox jCheckBoxField = new JCheckBox("３次元の画地");
	private final JCheckBox jCheckBoxPoint = new JCheckBox("３次元の単独点");
	private final JCheckBox jCheckBoxPointPoint = new JCheckBox("単独点と単独点");
	private final JCheckBox jCheckBoxPointSegment = new JCheckBox("単独点と画地の辺");
	private final JCheckBox jCheckBoxSegmentSegment = new JCheckBox("画地の辺と辺");
	private final JCheckBox jCheckBoxHasNode = new JCheckBox("交差部にノードがある所だけ");
	private final JCheckBox jCheckBoxVertical = new JCheckBox("垂直な面がある");
	private final JLabel jLabelTolerancePoint = new JLabel("標高差の許容値 点と点・線分(m)");
	private final JTextField jTextFieldTolerancePoint = new JTextField("0.0");
	private final JLabel jLabelToleranceSegment = new JLabel("標高差の許容値 線分と線分(m)");
	private final JTextField jTextFieldToleranceSegment = new JTextField("0.0");
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * @param menuName メニュー名(タイトルと設定のキー)
	 */
	public VertCheckSimaDialog(String menuName) {
		setTitle(menuName);
		setModal(true);
		// updateIni builds its DialogInit from menuName, so this must be assigned before the call
		// at the end of the constructor.
		this.menuName = menuName;
		try {
			jbInit();
			pack();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The settings are loaded after the controls are built and added, so saved values go into
		// the live components and the enabled state of HasNode is refreshed to match.
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		JPanel jPanelObject = new JPanel(new GridLayout(0, 1));
		jPanelObject.setBorder(new TitledBorder(null, "要素", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelObject.add(jCheckBoxField);
		jPanelObject.add(jCheckBoxPoint);

		JPanel jPanelCheck = new JPanel(new GridLayout(0, 1));
		jPanelCheck.setBorder(new TitledBorder(null, "チェック", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCheck.add(jCheckBoxPointPoint);
		jPanelCheck.add(jCheckBoxPointSegment);
		jPanelCheck.add(jCheckBoxSegmentSegment);
		jPanelCheck.add(jCheckBoxHasNode);
		jPanelCheck.add(jCheckBoxVertical);
		// Only "segment and segment" uses the has-node restriction, so toggling that box
		// re-evaluates whether HasNode can be edited.
		jCheckBoxSegmentSegment.addActionListener(e -> updateEnabled());

		JPanel jPanelTolerance = new JPanel(new GridLayout(0, 2));
		jPanelTolerance.setBorder(new TitledBorder(null, "許容値", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelTolerance.add(jLabelTolerancePoint);
		jPanelTolerance.add(jTextFieldTolerancePoint);
		jPanelTolerance.add(jLabelToleranceSegment);
		jPanelTolerance.add(jTextFieldToleranceSegment);

		JPanel jPanelCenter = new JPanel(new BorderLayout());
		jPanelCenter.add(jPanelObject, BorderLayout.NORTH);
		jPanelCenter.add(jPanelCheck, BorderLayout.CENTER);
		jPanelCenter.add(jPanelTolerance, BorderLayout.SOUTH);

		JPanel jPanelSouth = new JPanel();
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jButtonOK.addActionListener(e -> processButtonOk());
		jButtonCancel.addActionListener(e -> processButtonCancel());
		jButtonInitSave.addActionListener(e -> processButtonInitSave());
		jButtonInitOpen.addActionListener(e -> processButtonInitOpen());
		jButtonHelp.addActionListener((ActionEvent e) -> DialogHelp.processHelp("VertCheckSimaDialog"));
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	private void updateIni(boolean isRead, File file) {
		// Settings are keyed by menuName plus a fixed dialog name, so two menus that share this
		// dialog keep separate settings.
		DialogInit dialogInit = new DialogInit(menuName, "VertCheckSimaDialog");
		if (isRead) {
			// A null file means the default settings store. Otherwise the path picked in the open
			// dialog is read, with problems going to a SimpleReport.
			if (file == null) dialogInit.readFile();
			else dialogInit.readFile(file.getAbsolutePath(), new SimpleReport());
		}
		// Reading and writing walk the same list of controls and key strings. A key renamed in one
		// place but not the other would orphan the saved value.
		dialogInit.updateIni(jCheckBoxField, "jCheckBoxField", isRead);
		dialogInit.updateIni(jCheckBoxPoint, "jCheckBoxPoint", isRead);
		dialogInit.updateIni(jCheckBoxPointPoint, "jCheckBoxPointPoint", isRead);
		dialogInit.updateIni(jCheckBoxPointSegment, "jCheckBoxPointSegment", isRead);
		dialogInit.updateIni(jCheckBoxSegmentSegment, "jCheckBoxSegmentSegment", isRead);
		dialogInit.updateIni(jCheckBoxHasNode, "jCheckBoxHasNode", isRead);
		dialogInit.updateIni(jCheckBoxVertical, "jCheckBoxVertical", isRead);
		dialogInit.updateIni(jTextFieldTolerancePoint, "jTextFieldTolerancePoint", isRead);
		dialogInit.updateIni(jTextFieldToleranceSegment, "jTextFieldToleranceSegment", isRead);
		// When writing, every control is copied into dialogInit first and only then saved, so the
		// file gets a complete snapshot.
		if (!isRead) {
			if (file == null) dialogInit.saveFile();
			else dialogInit.saveFile(file.getAbsolutePath(), new SimpleReport());
		} else {
			// A loaded SegmentSegment value can differ from the current one, so the dependent
			// HasNode state is recomputed after reading.
			updateEnabled();
		}
	}

	private void updateEnabled() {
		jCheckBoxHasNode.setEnabled(jCheckBoxSegmentSegment.isSelected());
	}

	/**
	 * 初期化。データの無い種類は選べなくする
	 */
	public void initialize(boolean hasField3D, boolean hasPoint3D, JFrame frame) {
		// Resets the result for a new showing. Element boxes with no 3D data are disabled but keep
		// their selection, so it comes back when data exists again.
		isOK = false;
		jCheckBoxField.setEnabled(hasField3D);
		jCheckBoxPoint.setEnabled(hasPoint3D);
		updateEnabled();
	}

	public boolean isOK() {
		return isOK;
	}

	/**
	 * 対象とチェックの指定と許容値
	 */
	public void getOptions(VertCheckInfo info) {
		// Enabled and selected are combined, so a box that a saved setting left ticked but
		// initialize disabled never turns its option on.
		info.setOption(VertCheckInfo.SIMA_FIELD, jCheckBoxField.isEnabled() && jCheckBoxField.isSelected());
		info.setOption(VertCheckInfo.SIMA_POINT, jCheckBoxPoint.isEnabled() && jCheckBoxPoint.isSelected());
		info.setOption(VertCheckInfo.CHECK_POINT_POINT, jCheckBoxPointPoint.isSelected());
		info.setOption(VertCheckInfo.CHECK_POINT_SEGMENT, jCheckBoxPointSegment.isSelected());
		info.setOption(VertCheckInfo.CHECK_SEGMENT_SEGMENT, jCheckBoxSegmentSegment.isSelected());
		// HasNode counts only while SegmentSegment is ticked, which keeps it consistent with
		// updateEnabled.
		info.setOption(VertCheckInfo.CHECK_HAS_NODE, jCheckBoxHasNode.isEnabled() && jCheckBoxHasNode.isSelected());
		info.setOption(VertCheckInfo.CHECK_POSSIBLE_VERTICAL, jCheckBoxVertical.isSelected());
		// The text was already validated as a double by checkValid on OK. The parse here relies on
		// that when called after OK.
		info.setTorelancePoint(StringUtil.parseDouble(jTextFieldTolerancePoint.getText()));
		info.setTorelanceSegment(StringUtil.parseDouble(jTextFieldToleranceSegment.getText()));
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 */
	public void setLocationToCenter(JFrame parent) {
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point point = parent.getLocation();
		// Offsets the parent's top-left corner by half the size difference. Example: parent at
		// (100,100) sized 800x600 and dialog 400x300 gives (300,250).
		point.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps the dialog to the screen. The outer max keeps the corner at 0 even when the
		// dialog is wider than the screen and the inner value goes negative.
		point.x = Math.max(0, Math.min(point.x, dimScreen.width - dimMy.width));
		point.y = Math.max(0, Math.min(point.y, dimScreen.height - dimMy.height));
		setLocation(point.x, point.y);
	}

	private boolean checkValid() {
		// Both fields must pass, and the && stops at the first bad one, so only the first error is
		// reported. The label text is passed as the field's name in the message.
		return SwingUtil.checkDouble(menuName, jLabelTolerancePoint.getText(), jTextFieldTolerancePoint)
			&& SwingUtil.checkDouble(menuName, jLabelToleranceSegment.getText(), jTextFieldToleranceSegment);
	}

	private void processButtonOk() {
		if (!checkValid()) return;
		// Settings are saved only on a valid OK. Cancel leaves the stored settings as they were.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	private void processButtonInitSave() {
		// A null file means the user cancelled the chooser, so nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) updateIni(false, file);
	}

	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Loading from a chosen file also refreshes HasNode's enabled state through updateIni.
		if (file != null) updateIni(true, file);
	}
}
