/*
 * Collects the options for converting land/sea grid data (.mag) to CSV: a target folder holding
 * .mag/.map/.dry files, an output folder, the output coordinate system with a plane rectangular
 * system number, and which digit values of the ones and tens places to output. The constructor
 * lays out the modal dialog in jbInit, then loads the last saved choices through updateIni, so
 * stored selections replace the layout defaults. OK validates only the two folders, saves every
 * control to the default settings and sets isOK before disposing. The caller then reads isOK and
 * the getters; within each radio group the ButtonGroup lets at most one is… method return true.
 */
package ixdefen.main.dem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * 陸域海域格子データ(.mag)をCSVに変換 の ダイアログ
 */
class DEMTsunamiMag2CsvDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Result flag the caller reads after the modal dialog closes; only processButtonOk sets it
	 * true, and it stays true until initialize or Cancel clears it.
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
	private final JTextField jTextFieldFolderTarget = new JTextField(30);
	private final JButton jButtonFolderTarget = new JButton("選択...");
	private final JPanel jPanelFolderTarget = new JPanel();
	private final JTextField jTextFieldFolderOutput = new JTextField(30);
	private final JButton jButtonFolderOutput = new JButton("選択...");
	private final JPanel jPanelFolderOutput = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupTransform = new ButtonGroup();
	private final JPanel jPanelTransform = new JPanel();
	private final JRadioButton jRadioButtonTransformNone = new JRadioButton("変換しない(UTM)");
	private final JRadioButton jRadioButtonTransformBl = new JRadioButton("緯度経度");
	private final JRadioButton jRadioButtonTransformXy = new JRadioButton("平面直角座標系");
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final ButtonGroup buttonGroupType01 = new ButtonGroup();
	private final JPanel jPanelType01 = new JPanel();
	private final JRadioButton jRadioButtonType01_0_9 = new JRadioButton("0～9 (全て)");
	private final JRadioButton jRadioButtonType01_0_0 = new JRadioButton("0のみ");
	private final JRadioButton jRadioButtonType01_0_8 = new JRadioButton("0～8 (9を除く)");
	private final JRadioButton jRadioButtonType01_1_8 = new JRadioButton("1～8 (0と9を除く)");
	private final ButtonGroup buttonGroupType10 = new ButtonGroup();
	private final JPanel jPanelType10 = new JPanel();
	private final JRadioButton jRadioButtonType10_0_9 = new JRadioButton("0～9 (全て)");
	private final JRadioButton jRadioButtonType10_0_0 = new JRadioButton("0のみ");
	private final JRadioButton jRadioButtonType10_0_8 = new JRadioButton("0～8 (9を除く)");
	private final JRadioButton jRadioButtonType10_1_8 = new JRadioButton("1～8 (0と9を除く)");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DEMTsunamiMag2CsvDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building components is only printed, so construction still goes on to
		// load settings and pack.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so the saved selections and text overwrite the defaults chosen during
		// layout; pack comes last so the size fits the loaded contents.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, showing it blocks the caller until a button disposes it, so
		// the getters can be read right afterwards.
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
				DialogHelp.processHelp("DEMTsunamiMag2CsvDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFolderTarget.setLayout(new BorderLayout(0, 0));
		jPanelFolderTarget.add(new JLabel("対象フォルダ(.mag .map .dry) "), BorderLayout.WEST);
		jPanelFolderTarget.add(jTextFieldFolderTarget, BorderLayout.CENTER);
		jPanelFolderTarget.add(jButtonFolderTarget, BorderLayout.EAST);
		// The chosen folder path is written into the text field that getFolderTarget, the
		// validation and the settings read; the output folder button works the same way for its
		// own field.
		jButtonFolderTarget.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldFolderTarget, appMediator.getLandFrame());
			}
		});
		jPanelFolderOutput.setLayout(new BorderLayout(0, 0));
		jPanelFolderOutput.add(new JLabel("出力フォルダ "), BorderLayout.WEST);
		jPanelFolderOutput.add(jTextFieldFolderOutput, BorderLayout.CENTER);
		jPanelFolderOutput.add(jButtonFolderOutput, BorderLayout.EAST);
		jButtonFolderOutput.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldFolderOutput, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two equal rows: the target folder above the output folder.
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelFolderTarget);
		jPanelSection0.add(jPanelFolderOutput);
		jPanelCenter.add(jPanelSection0);
		// A GridLayout with one row and zero columns places the label and all three radio buttons
		// side by side in equal cells, however many are added.
		jPanelTransform.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelTransform.add(new JLabel("出力の座標"));
		// Adding the buttons to one ButtonGroup makes them exclusive; None is preselected so the
		// group has a choice before any settings are loaded.
		buttonGroupTransform.add(jRadioButtonTransformNone);
		jPanelTransform.add(jRadioButtonTransformNone);
		jRadioButtonTransformNone.setSelected(true);
		buttonGroupTransform.add(jRadioButtonTransformBl);
		jPanelTransform.add(jRadioButtonTransformBl);
		buttonGroupTransform.add(jRadioButtonTransformXy);
		jPanelTransform.add(jRadioButtonTransformXy);
		// The combo box items are filled by SwingUtil; getCoordNumber depends on their order,
		// reading index i as system number i + 1.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection1.setBorder(new TitledBorder(null, "座標変換", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelTransform);
		jPanelSection1.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection1);
		// Four exclusive choices for the ones digit: all of 0 to 9, only 0, 0 to 8, or 1 to 8,
		// with 0 to 9 preselected; the tens-digit row below repeats the same pattern with its own
		// group.
		jPanelType01.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelType01.add(new JLabel("1の位"));
		buttonGroupType01.add(jRadioButtonType01_0_9);
		jPanelType01.add(jRadioButtonType01_0_9);
		jRadioButtonType01_0_9.setSelected(true);
		buttonGroupType01.add(jRadioButtonType01_0_0);
		jPanelType01.add(jRadioButtonType01_0_0);
		buttonGroupType01.add(jRadioButtonType01_0_8);
		jPanelType01.add(jRadioButtonType01_0_8);
		buttonGroupType01.add(jRadioButtonType01_1_8);
		jPanelType01.add(jRadioButtonType01_1_8);
		jPanelType10.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelType10.add(new JLabel("10の位"));
		buttonGroupType10.add(jRadioButtonType10_0_9);
		jPanelType10.add(jRadioButtonType10_0_9);
		jRadioButtonType10_0_9.setSelected(true);
		buttonGroupType10.add(jRadioButtonType10_0_0);
		jPanelType10.add(jRadioButtonType10_0_0);
		buttonGroupType10.add(jRadioButtonType10_0_8);
		jPanelType10.add(jRadioButtonType10_0_8);
		buttonGroupType10.add(jRadioButtonType10_1_8);
		jPanelType10.add(jRadioButtonType10_1_8);
		// The two digit rows are independent, so any ones choice can be paired with any tens
		// choice, for 16 combinations in all.
		jPanelSection2.setBorder(new TitledBorder(null, "出力する値", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelType01);
		jPanelSection2.add(jPanelType10);
		jPanelCenter.add(jPanelSection2);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit keyed by menuName is made on every call; one sequence of keys serves
		// both directions, so reading happens before the control loop and saving after it.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldFolderTarget, "jTextFieldFolderTarget", isRead);
		dialogInit.updateIni(jTextFieldFolderOutput, "jTextFieldFolderOutput", isRead);
		// Every radio button is stored under its own key rather than one value per group, so a
		// group's saved state is the set of its buttons' values.
		dialogInit.updateIni(jRadioButtonTransformNone, "jRadioButtonTransformNone", isRead);
		dialogInit.updateIni(jRadioButtonTransformBl, "jRadioButtonTransformBl", isRead);
		dialogInit.updateIni(jRadioButtonTransformXy, "jRadioButtonTransformXy", isRead);
		// Each key equals the control's name; renaming a key means values stored under the old key
		// are no longer loaded.
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jRadioButtonType01_0_9, "jRadioButtonType01_0_9", isRead);
		dialogInit.updateIni(jRadioButtonType01_0_0, "jRadioButtonType01_0_0", isRead);
		dialogInit.updateIni(jRadioButtonType01_0_8, "jRadioButtonType01_0_8", isRead);
		dialogInit.updateIni(jRadioButtonType01_1_8, "jRadioButtonType01_1_8", isRead);
		dialogInit.updateIni(jRadioButtonType10_0_9, "jRadioButtonType10_0_9", isRead);
		dialogInit.updateIni(jRadioButtonType10_0_0, "jRadioButtonType10_0_0", isRead);
		dialogInit.updateIni(jRadioButtonType10_0_8, "jRadioButtonType10_0_8", isRead);
		dialogInit.updateIni(jRadioButtonType10_1_8, "jRadioButtonType10_1_8", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize() {
		isOK = false;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 対象フォルダ(.mag .map .dry)
	 * @return String
	 */
	String getFolderTarget() {
		return jTextFieldFolderTarget.getText();
	}

	/**
	 * 出力フォルダ
	 * @return String
	 */
	String getFolderOutput() {
		return jTextFieldFolderOutput.getText();
	}

	/**
	 * 変換しない(UTM) の場合true
	 * @return boolean
	 */
	boolean isTransformNone() {
		return jRadioButtonTransformNone.isSelected();
	}

	/**
	 * 緯度経度 の場合true
	 * @return boolean
	 */
	boolean isTransformBl() {
		return jRadioButtonTransformBl.isSelected();
	}

	/**
	 * 平面直角座標系 の場合true
	 * @return boolean
	 */
	boolean isTransformXy() {
		return jRadioButtonTransformXy.isSelected();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordNumber() {
		// Index 0 maps to system 1, index 1 to system 2, and so on; with no selection
		// getSelectedIndex returns -1 and the result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 0～9 (全て) の場合true
	 * @return boolean
	 */
	boolean isType01_0_9() {
		// The four ones-digit getters read buttons in the same ButtonGroup, so at most one of them
		// returns true; the caller tells the value range from whichever does.
		return jRadioButtonType01_0_9.isSelected();
	}

	/**
	 * 0のみ の場合true
	 * @return boolean
	 */
	boolean isType01_0_0() {
		return jRadioButtonType01_0_0.isSelected();
	}

	/**
	 * 0～8 (9を除く) の場合true
	 * @return boolean
	 */
	boolean isType01_0_8() {
		return jRadioButtonType01_0_8.isSelected();
	}

	/**
	 * 1～8 (0と9を除く) の場合true
	 * @return boolean
	 */
	boolean isType01_1_8() {
		return jRadioButtonType01_1_8.isSelected();
	}

	/**
	 * 0～9 (全て) の場合true
	 * @return boolean
	 */
	boolean isType10_0_9() {
		// The tens-digit getters work like the ones-digit ones, on their own ButtonGroup,
		// independent of the ones-digit choice.
		return jRadioButtonType10_0_9.isSelected();
	}

	/**
	 * 0のみ の場合true
	 * @return boolean
	 */
	boolean isType10_0_0() {
		return jRadioButtonType10_0_0.isSelected();
	}

	/**
	 * 0～8 (9を除く) の場合true
	 * @return boolean
	 */
	boolean isType10_0_8() {
		return jRadioButtonType10_0_8.isSelected();
	}

	/**
	 * 1～8 (0と9を除く) の場合true
	 * @return boolean
	 */
	boolean isType10_1_8() {
		return jRadioButtonType10_1_8.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only the two folder fields are checked; the radio groups and the combo box are not
		// validated, and checking stops at the first failing field.
		if (!SwingUtil.checkString(menuName, "対象フォルダ(.mag .map .dry)", jTextFieldFolderTarget)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "出力フォルダ", jTextFieldFolderOutput)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// getSize is meaningful here because the constructor has already called pack. Example: a
		// parent at (0, 0) sized 1000x700 and a dialog of 500x400 give (250, 150); on a 1280x720
		// screen x is held within 0..780 and y within 0..320, so y stays 150. A dialog larger than
		// the screen gets a negative upper limit, and max puts it at 0.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		// getLocation returns a new Point, so translating it does not move the parent.
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}
		// Settings are saved only after validation passes and before dispose, so invalid folder
		// entries never reach the default settings.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// The controls are not restored, so choices made before cancelling stay in the dialog if
		// it is shown again; only the saved settings are left unchanged.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file leaves everything unchanged; otherwise the controls are written only to the
		// chosen file, not to the default settings.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces the current text, radio selections and combo choice with those in the
		// chosen file; the default settings are not written until OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
