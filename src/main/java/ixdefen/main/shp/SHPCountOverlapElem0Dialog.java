/*
 * Builds a modal dialog that collects a reference polygon shape file path, an optional grouping
 * field, a target given as a file or a folder, an optional field-name/value filter and an optional
 * CSV output path, and exposes each through getters. The constructor lays out three titled
 * sections, then copies saved settings into every input through DialogInit before pack sizes the
 * window. The 選択... buttons pass the matching text field to DialogOpen or DialogSave, which fills
 * in the chosen path. Before showing the dialog, a caller clears the OK flag with initialize. OK
 * runs checkValid, stores all inputs as the default settings and disposes; Cancel only disposes.
 * Save and Open write or read a user-chosen settings file without closing the dialog.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
 * ポリゴンと重なるシェープをカウント の ダイアログ
 */
class SHPCountOverlapElem0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * Always null in this class; it is passed to every DialogInit that updateIni creates.
	 */
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this to true, after checkValid passes; initialize and Cancel reset
	 * it to false.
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
	private final JTextField jTextFieldOpenShpRefer = new JTextField();
	private final JButton jButtonOpenShpRefer = new JButton("選択...");
	private final JPanel jPanelOpenShpRefer = new JPanel();
	private final JTextField jTextFieldFieldNameRefer = new JTextField();
	private final JPanel jPanelFieldNameRefer = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * Makes the file and folder choices mutually exclusive; jbInit selects file first, and the
	 * saved settings read in the constructor may change that.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JTextField jTextFieldOpenShpTarget = new JTextField();
	private final JButton jButtonOpenShpTarget = new JButton("選択...");
	private final JPanel jPanelOpenShpTarget = new JPanel();
	private final JCheckBox jCheckBoxTargetFieldAndNameValue = new JCheckBox("フィールド名とフィールド値で対象を絞り込む");
	private final JTextField jTextFieldTargetFieldName = new JTextField();
	private final JPanel jPanelTargetFieldName = new JPanel();
	private final JTextField jTextFieldTargetFieldValue = new JTextField();
	private final JPanel jPanelTargetFieldValue = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	SHPCountOverlapElem0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.classNameAction = null;
		this.appMediator = appMediator;
		// jbInit runs before updateIni so the loaded values go into components that are already
		// built and grouped; pack comes last so the size reflects the loaded text. An exception
		// from jbInit is only printed.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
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
				DialogHelp.processHelp("SHPCountOverlapElem0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Three rows, one for each titled section: reference polygon, target shapes and output.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelOpenShpRefer.setLayout(new BorderLayout(0, 0));
		jPanelOpenShpRefer.add(new JLabel("参照のポリゴンのシェープファイル "), BorderLayout.WEST);
		jPanelOpenShpRefer.add(jTextFieldOpenShpRefer, BorderLayout.CENTER);
		jPanelOpenShpRefer.add(jButtonOpenShpRefer, BorderLayout.EAST);
		jButtonOpenShpRefer.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The reference picker always passes true, while the target picker below passes
				// the state of the file radio button.
				DialogOpen.selectOpenShp(true, jTextFieldOpenShpRefer, 0, appMediator.getLandFrame());
			}
		});
		jPanelFieldNameRefer.setLayout(new BorderLayout(0, 0));
		jPanelFieldNameRefer.add(new JLabel("グループにするフィールド名（空白の場合は全体で1つ） "), BorderLayout.WEST);
		jPanelFieldNameRefer.add(jTextFieldFieldNameRefer, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "参照のポリゴン", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelOpenShpRefer);
		jPanelSection0.add(jPanelFieldNameRefer);
		jPanelCenter.add(jPanelSection0);
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode is the default until saved settings are applied.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenShpTarget.setLayout(new BorderLayout(0, 0));
		jPanelOpenShpTarget.add(new JLabel("対象のシェープファイル（ファイルまたはフォルダ） "), BorderLayout.WEST);
		jPanelOpenShpTarget.add(jTextFieldOpenShpTarget, BorderLayout.CENTER);
		jPanelOpenShpTarget.add(jButtonOpenShpTarget, BorderLayout.EAST);
		jButtonOpenShpTarget.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The radio state is read when this button is pressed, so switching mode later
				// does not change a path already in the field.
				DialogOpen.selectOpenShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenShpTarget, 0, appMediator.getLandFrame());
			}
		});
		jPanelTargetFieldName.setLayout(new BorderLayout(0, 0));
		jPanelTargetFieldName.add(new JLabel("対象のフィールド名 "), BorderLayout.WEST);
		jPanelTargetFieldName.add(jTextFieldTargetFieldName, BorderLayout.CENTER);
		jPanelTargetFieldValue.setLayout(new BorderLayout(0, 0));
		jPanelTargetFieldValue.add(new JLabel("対象のフィールド値 "), BorderLayout.WEST);
		jPanelTargetFieldValue.add(jTextFieldTargetFieldValue, BorderLayout.CENTER);
		jPanelSection1.setBorder(new TitledBorder(null, "対象のシェープ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows, matching the five components added below in display order.
		jPanelSection1.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection1.add(jPanelFileOrFolder);
		jPanelSection1.add(jPanelOpenShpTarget);
		jPanelSection1.add(jCheckBoxTargetFieldAndNameValue);
		jPanelSection1.add(jPanelTargetFieldName);
		jPanelSection1.add(jPanelTargetFieldValue);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("カウントを保存するCSVファイル（省略可） "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only fills the text field with the chosen path; the CSV is not written by this
				// dialog.
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelSaveCsv);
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
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// The read has to happen before the component updates below, and the save after them;
		// otherwise the components would get stale values or the file would miss the current
		// input.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenShpRefer, "jTextFieldOpenShpRefer", isRead);
		dialogInit.updateIni(jTextFieldFieldNameRefer, "jTextFieldFieldNameRefer", isRead);
		// Each radio button is stored under its own name rather than as one combined choice value.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenShpTarget, "jTextFieldOpenShpTarget", isRead);
		// The filter checkbox is stored together with its name and value fields, so a reopened
		// dialog restores both the switch and its inputs.
		dialogInit.updateIni(jCheckBoxTargetFieldAndNameValue, "jCheckBoxTargetFieldAndNameValue", isRead);
		dialogInit.updateIni(jTextFieldTargetFieldName, "jTextFieldTargetFieldName", isRead);
		dialogInit.updateIni(jTextFieldTargetFieldValue, "jTextFieldTargetFieldValue", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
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
	 * 参照のポリゴンのシェープファイル
	 * @return String
	 */
	String getOpenShpRefer() {
		return jTextFieldOpenShpRefer.getText();
	}

	/**
	 * グループにするフィールド名（空白の場合は全体で1つ）
	 * @return String
	 */
	String getFieldNameRefer() {
		return jTextFieldFieldNameRefer.getText();
	}

	/**
	 * ファイルを指定 の場合true
	 * @return boolean
	 */
	boolean isFileOrFolderFile() {
		// False means the folder option is selected, since the ButtonGroup keeps exactly one of
		// the two buttons selected.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * 対象のシェープファイル（ファイルまたはフォルダ）
	 * @return String
	 */
	String getOpenShpTarget() {
		return jTextFieldOpenShpTarget.getText();
	}

	/**
	 * フィールド名とフィールド値で対象を絞り込む の場合true
	 * @return boolean
	 */
	boolean isTargetFieldAndNameValue() {
		// Only when this is true does checkValid require a target field name.
		return jCheckBoxTargetFieldAndNameValue.isSelected();
	}

	/**
	 * 対象のフィールド名
	 * @return String
	 */
	String getTargetFieldName() {
		return jTextFieldTargetFieldName.getText();
	}

	/**
	 * 対象のフィールド値
	 * @return String
	 */
	String getTargetFieldValue() {
		// checkValid does not check this field, so the value may be empty even when filtering is
		// on.
		return jTextFieldTargetFieldValue.getText();
	}

	/**
	 * カウントを保存するCSVファイル（省略可）
	 * @return String
	 */
	String getSaveCsv() {
		// checkValid does not check this field, so the value may be empty.
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks stop at the first failure, in this order: reference path, then target path,
		// then target field name.
		if (!SwingUtil.checkString(menuName, "参照のポリゴンのシェープファイル", jTextFieldOpenShpRefer)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "対象のシェープファイル（ファイルまたはフォルダ）", jTextFieldOpenShpTarget)) {
			return false;
		}
		// Because && short-circuits, with the filter off the field name is never checked and an
		// empty one is accepted.
		if (jCheckBoxTargetFieldAndNameValue.isSelected() && !SwingUtil.checkString(menuName, "対象のフィールド名", jTextFieldTargetFieldName)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Centres the dialog on the parent, then clamps its top-left corner between 0 and screen
		// size minus dialog size. Example: a 400x300 dialog on a 1920x1080 screen is kept within x
		// 0..1520 and y 0..780.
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
		// All nine inputs are saved as the default settings only after validation passes, and
		// before isOK is set and the dialog is disposed.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved, so the default settings keep the values from the last OK.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// If no file is chosen, nothing is written and the dialog stays open.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loading a settings file replaces every stored input, including both radio buttons
			// and the filter checkbox.
			updateIni(true, file);
		}
	}
}
