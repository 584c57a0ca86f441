/*
 * Collects options for inserting a point: whether a horizontal distance is measured from the start
 * or from the selected point to the next, that distance, and how the new elevation is set
 * (interpolated from neighbouring points, an absolute value, or a difference from a reference
 * point). The constructor builds the controls, loads the default settings for menuName and packs.
 * A caller runs initialize before showing it, then reads isOK and the getters. OK validates both
 * numbers, saves the settings and only then closes. The save-settings and open-settings buttons
 * write or read a user-chosen file through updateIni.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 点の挿入 の ダイアログ
 */
class EditInsertPointDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as window title, settings name and warning-dialog title, so all three follow the menu
	 * text passed in.
	 */
	private String menuName;
	/**
	 * Null until initialize runs; updateIni needs it only when reading or writing a user-chosen
	 * file.
	 */
	private AppMediator appMediator;

	/**
	 * Set true only by processButtonOk after validation passes; initialize and cancel set it
	 * false.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final ButtonGroup buttonGroupFrom = new ButtonGroup();
	private final JPanel jPanelFrom = new JPanel();
	/**
	 * Shares buttonGroupFrom with jRadioButtonFromSelected, so exactly one distance reference is
	 * picked.
	 */
	private final JRadioButton jRadioButtonFromInit = new JRadioButton("始点からの距離");
	private final JRadioButton jRadioButtonFromSelected = new JRadioButton("選択点から次の点への距離");
	private final JTextField jTextFieldDistanceFromPoint = new JTextField();
	private final JPanel jPanelDistanceFromPoint = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupElevation = new ButtonGroup();
	private final JPanel jPanelElevation = new JPanel();
	/**
	 * These three share buttonGroupElevation, so only one elevation mode is selected.
	 */
	private final JRadioButton jRadioButtonElevationProportion = new JRadioButton("前後の点から比例で求める");
	private final JRadioButton jRadioButtonElevationInputAbsolute = new JRadioButton("入力した標高値");
	private final JRadioButton jRadioButtonElevationInputRelative = new JRadioButton("基準の点からの差を入力");
	private final JTextField jTextFieldElevationInsert = new JTextField();
	private final JPanel jPanelElevationInsert = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 */
	EditInsertPointDialog(String menuName) {
		// The title is set from the same menuName that keys the settings.
		setTitle(menuName);
		this.menuName = menuName;
		// jbInit failures are only printed, so construction goes on and settings are still read
		// into whatever controls were set up.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so the stored values land in controls that already carry their
		// defaults; null file means the default settings for menuName, which does not need
		// appMediator.
		updateIni(true, null);
		// pack sizes the dialog to its content, giving setLocationToCenter a real size to centre.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller blocks in setVisible(true) until OK or cancel disposes the dialog.
		setModal(true);
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("EditInsertPointDialog");
			}
		});
		// The south panel uses the default flow layout, so the buttons appear in this add order.
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// A vertical BoxLayout stacks the distance section above the elevation section.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// One row with zero columns lets GridLayout add a column per radio button.
		jPanelFrom.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFrom.add(jRadioButtonFromInit);
		jPanelFrom.add(jRadioButtonFromInit);
		// Default: distance is measured from the start point.
		jRadioButtonFromInit.setSelected(true);
		buttonGroupFrom.add(jRadioButtonFromSelected);
		jPanelFrom.add(jRadioButtonFromSelected);
		jPanelDistanceFromPoint.setLayout(new BorderLayout(0, 0));
		jPanelDistanceFromPoint.add(new JLabel("距離(m) "), BorderLayout.WEST);
		jPanelDistanceFromPoint.add(jTextFieldDistanceFromPoint, BorderLayout.CENTER);
		// Default text 1.0, which checkValid accepts as a number.
		jTextFieldDistanceFromPoint.setText("1.0");
		jPanelSection0.setBorder(new TitledBorder(null, "挿入位置 (水平距離)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows per section: radio buttons on top, labelled text field below.
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelFrom);
		jPanelSection0.add(jPanelDistanceFromPoint);
		jPanelCenter.add(jPanelSection0);
		// One row; the three elevation modes get one column each.
		jPanelElevation.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupElevation.add(jRadioButtonElevationProportion);
		jPanelElevation.add(jRadioButtonElevationProportion);
		// Default: interpolate from neighbouring points, so the elevation text field need not be
		// set.
		jRadioButtonElevationProportion.setSelected(true);
		buttonGroupElevation.add(jRadioButtonElevationInputAbsolute);
		jPanelElevation.add(jRadioButtonElevationInputAbsolute);
		buttonGroupElevation.add(jRadioButtonElevationInputRelative);
		jPanelElevation.add(jRadioButtonElevationInputRelative);
		jPanelElevationInsert.setLayout(new BorderLayout(0, 0));
		jPanelElevationInsert.add(new JLabel("標高値(m) "), BorderLayout.WEST);
		jPanelElevationInsert.add(jTextFieldElevationInsert, BorderLayout.CENTER);
		// Default 0.0 also passes checkValid, even when the interpolation mode ignores it.
		jTextFieldElevationInsert.setText("0.0");
		jPanelSection1.setBorder(new TitledBorder(null, "標高値", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelElevation);
		jPanelSection1.add(jPanelElevationInsert);
		jPanelCenter.add(jPanelSection1);
		// The sections go in the content pane center, the button row in the south.
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A fresh DialogInit per call, named by menuName, gathers the values for one read or one
		// save.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// With no file, the default settings for menuName are read; with a file, the chosen
			// path is read and appMediator's land report is passed along, so initialize must have
			// run first.
			if (file == null) {
				dialogInit.readFile();
			} else {
				// appMediator is null until initialize runs, so the open-settings button must not
				// be used before that.
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Keys equal the field names; a read restores each control from its key, a write collects
		// each control under it.
		dialogInit.updateIni(jRadioButtonFromInit, "jRadioButtonFromInit", isRead);
		dialogInit.updateIni(jRadioButtonFromSelected, "jRadioButtonFromSelected", isRead);
		dialogInit.updateIni(jTextFieldDistanceFromPoint, "jTextFieldDistanceFromPoint", isRead);
		dialogInit.updateIni(jRadioButtonElevationProportion, "jRadioButtonElevationProportion", isRead);
		dialogInit.updateIni(jRadioButtonElevationInputAbsolute, "jRadioButtonElevationInputAbsolute", isRead);
		dialogInit.updateIni(jRadioButtonElevationInputRelative, "jRadioButtonElevationInputRelative", isRead);
		dialogInit.updateIni(jTextFieldElevationInsert, "jTextFieldElevationInsert", isRead);
		// Saving happens only after all controls are collected, to the default settings when file
		// is null or to the chosen path otherwise.
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				// Like the read branch, this path dereferences appMediator and needs initialize
				// called first.
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param appMediator appMediator
	 */
	void initialize(AppMediator appMediator) {
		// Clears any earlier OK so a reused dialog reports false unless OK succeeds again.
		isOK = false;
		// Stored for the file-based settings paths in updateIni.
		this.appMediator = appMediator;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		// True only when processButtonOk passed validation; cancel or an untouched dialog gives
		// false.
		return isOK;
	}

	/**
	 * 始点からの距離 の場合true
	 * @return boolean
	 */
	boolean isFromInit() {
		// Exclusive with isFromSelected, since both buttons share buttonGroupFrom.
		return jRadioButtonFromInit.isSelected();
	}

	/**
	 * 選択点から次の点への距離 の場合true
	 * @return boolean
	 */
	boolean isFromSelected() {
		return jRadioButtonFromSelected.isSelected();
	}

	/**
	 * 距離(m)
	 * @return double
	 */
	double getDistanceFromPoint() {
		// Parses the text at call time; after a successful OK, checkValid has already confirmed it
		// is a valid double.
		return StringUtil.parseDouble(jTextFieldDistanceFromPoint.getText());
	}

	/**
	 * 前後の点から比例で求める の場合true
	 * @return boolean
	 */
	boolean isElevationProportion() {
		// Only one of the three elevation checks is true, because the buttons share
		// buttonGroupElevation.
		return jRadioButtonElevationProportion.isSelected();
	}

	/**
	 * 入力した標高値 の場合true
	 * @return boolean
	 */
	boolean isElevationInputAbsolute() {
		return jRadioButtonElevationInputAbsolute.isSelected();
	}

	/**
	 * 基準の点からの差を入力 の場合true
	 * @return boolean
	 */
	boolean isElevationInputRelative() {
		return jRadioButtonElevationInputRelative.isSelected();
	}

	/**
	 * 標高値(m)
	 * @return double
	 */
	double getElevationInsert() {
		// Parsed the same way as the distance, and validated the same way on OK, whatever
		// elevation mode is selected.
		return StringUtil.parseDouble(jTextFieldElevationInsert.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in order and stop at the first failure, so at most one warning is shown per
		// OK press.
		if (!SwingUtil.checkDouble(menuName, "距離(m)", jTextFieldDistanceFromPoint)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "標高値(m)", jTextFieldElevationInsert)) {
			return false;
		}
		// Both fields parsed as doubles; no range check is made, so values such as 0 or negative
		// distances pass.
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// getSize is the packed size; on an unpacked dialog it would be 0 by 0 and the centring
		// would be off.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Moves the parent's corner by half the size difference. Example: parent at (100, 50)
		// sized 800 by 600, dialog 400 by 300, gives (100 + 200, 50 + 150) = (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps to the screen: the inner min keeps the right edge on screen, the outer max keeps
		// x at 0 or more. Example: screen 1920 wide, dialog 400, x 1900 becomes min(1900, 1520) =
		// 1520; x -30 becomes 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		// Applies the clamped point to this dialog; the parent is not moved.
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// An invalid field returns here with the dialog still open and nothing saved.
		if (!checkValid()) {
			return;
		}
		// Saving follows validation, so only numeric text reaches the default settings.
		updateIni(false, null);
		// The flag is set before dispose, so the caller sees it when the modal wait ends.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel saves nothing; the controls keep any edits, but the default settings stay as
		// before.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result skips saving; otherwise the current controls are written to that file
		// without closing the dialog.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			// Writes to the chosen file, a path that needs appMediator from initialize.
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// A null result leaves the controls as they are.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Overwrites the current controls with the file's values; the dialog stays open, and
			// the default settings change only on a later OK.
			updateIni(true, file);
		}
	}
}
