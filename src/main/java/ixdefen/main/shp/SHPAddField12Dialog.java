/*
 * Modal Swing dialog that gathers the settings for one run of adding fields to shapefiles from a
 * CSV correspondence table. The settings are the input and output shapefile paths, a referenced
 * numeric field, the CSV path with its header row count and MIN/MAX columns, and up to three
 * fields to add with their value columns. Components are built in jbInit, filled from stored
 * settings by updateIni, and read back by the caller through package-private getters after the
 * dialog closes. Because the dialog is modal, showing it blocks the caller until OK or Cancel
 * calls dispose; the caller then checks isOK before using the getters. updateIni is the single
 * path for both loading and saving, so a component left out of it is neither restored nor
 * persisted.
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
 * シェープにフィールドを追加(対応表2) の ダイアログ
 */
class SHPAddField12Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used for the title, as the heading for validation warnings and the settings file pickers,
	 * and as the first argument to every DialogInit.
	 */
	private String menuName;
	/**
	 * Passed unchanged to each DialogInit created in updateIni; nothing else in this class reads
	 * it.
	 */
	private String classNameAction;
	/**
	 * Supplies the parent frame for the shapefile and CSV choosers and the report object used when
	 * an explicit settings file is read or saved.
	 */
	private AppMediator appMediator;

	/**
	 * Read by the caller after the modal dialog closes; it becomes true only in processButtonOk
	 * after validation passes and settings are saved, and Cancel or initialize set it back to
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
	/**
	 * Grouping makes selecting one radio button deselect the other, which is why
	 * isFileOrFolderFile only needs to test the file button.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JButton jButtonOpenShp = new JButton("選択...");
	private final JPanel jPanelOpenShp = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();
	private final JCheckBox jCheckBoxProcessChildFolder = new JCheckBox("子以下のフォルダも処理する（フォルダ指定の場合）");
	private final JTextField jTextFieldFieldNameOpen = new JTextField();
	private final JPanel jPanelFieldNameOpen = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JPanel jPanelOpenCsv = new JPanel();
	private final JComboBox<String> jComboBoxHeaderRowSize = new JComboBox<String>();
	private final JPanel jPanelHeaderRowSize = new JPanel();
	private final JComboBox<String> jComboBoxColumnIndexReferMin = new JComboBox<String>();
	private final JPanel jPanelColumnIndexReferMin = new JPanel();
	private final JComboBox<String> jComboBoxColumnIndexReferMax = new JComboBox<String>();
	private final JPanel jPanelColumnIndexReferMax = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxAddField01 = new JCheckBox("1番目のフィールドを追加する");
	private final JTextField jTextFieldFieldNameAdd01 = new JTextField();
	private final JPanel jPanelFieldNameAdd01 = new JPanel();
	private final JComboBox<String> jComboBoxColumnIndexAdd01 = new JComboBox<String>();
	private final JPanel jPanelColumnIndexAdd01 = new JPanel();
	private final JCheckBox jCheckBoxAddField02 = new JCheckBox("2番目のフィールドを追加する");
	private final JTextField jTextFieldFieldNameAdd02 = new JTextField();
	private final JPanel jPanelFieldNameAdd02 = new JPanel();
	private final JComboBox<String> jComboBoxColumnIndexAdd02 = new JComboBox<String>();
	private final JPanel jPanelColumnIndexAdd02 = new JPanel();
	private final JCheckBox jCheckBoxAddField03 = new JCheckBox("3番目のフィールドを追加する");
	private final JTextField jTextFieldFieldNameAdd03 = new JTextField();
	private final JPanel jPanelFieldNameAdd03 = new JPanel();
	private final JComboBox<String> jComboBoxColumnIndexAdd03 = new JComboBox<String>();
	private final JPanel jPanelColumnIndexAdd03 = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	SHPAddField12Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		// The title appends a fixed batch-processing note, while menuName itself is kept
		// unmodified for settings and warnings.
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			// Exceptions from jbInit are printed and swallowed, so the constructor still goes on
			// to load settings and pack.
			exc.printStackTrace();
		}
		// Loading runs after jbInit so stored values are applied over the defaults set there, such
		// as the selected file radio button and the preset combo indices.
		updateIni(true, file);
		// pack comes last so the size is computed from the fully built components with their
		// loaded contents; setLocationToCenter relies on that size.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modality makes setVisible(true) block the calling code until OK or Cancel calls dispose,
		// which is what lets the caller read isOK right afterwards.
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
				// The help key is a literal copy of the class name, so renaming the class does not
				// change which help entry opens.
				DialogHelp.processHelp("SHPAddField12Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Three equal-height rows, one per titled section added below in order: shapefile, CSV
		// table, fields to add.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode is the default until updateIni restores a stored choice.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp.add(new JLabel("入力シェープファイル（ファイルまたはフォルダ） "), BorderLayout.WEST);
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file-or-folder choice is sampled when the button is pressed, so switching
				// the radio button changes the next chooser's mode without rebuilding anything.
				DialogOpen.selectOpenShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("出力シェープファイル（ファイルまたはフォルダ） "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelFieldNameOpen.setLayout(new BorderLayout(0, 0));
		jPanelFieldNameOpen.add(new JLabel("参照するフィールド名（数値） "), BorderLayout.WEST);
		jPanelFieldNameOpen.add(jTextFieldFieldNameOpen, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "シェープファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The row count must match the five components added below; with a fixed row count
		// GridLayout adds columns, not rows, for extra components.
		jPanelSection0.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenShp);
		jPanelSection0.add(jPanelSaveShp);
		jPanelSection0.add(jCheckBoxProcessChildFolder);
		jPanelSection0.add(jPanelFieldNameOpen);
		jPanelCenter.add(jPanelSection0);
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("対応表CSVファイル "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsv, 0, appMediator.getLandFrame());
			}
		});
		SwingUtil.initializeComboBoxForHeader(jComboBoxHeaderRowSize);
		// getHeaderRowSize returns the selected index itself, so this default yields a header row
		// count of 1.
		jComboBoxHeaderRowSize.setSelectedIndex(1);
		jPanelHeaderRowSize.setLayout(new BorderLayout(0, 0));
		jPanelHeaderRowSize.add(new JLabel("見出しの行数 "), BorderLayout.WEST);
		jPanelHeaderRowSize.add(jComboBoxHeaderRowSize, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxColumnIndexReferMin);
		jPanelColumnIndexReferMin.setLayout(new BorderLayout(0, 0));
		jPanelColumnIndexReferMin.add(new JLabel("範囲の最小値(MIN)の列 "), BorderLayout.WEST);
		jPanelColumnIndexReferMin.add(jComboBoxColumnIndexReferMin, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxColumnIndexReferMax);
		// MAX defaults to index 1 and the three value columns below to 2, 3 and 4; the getters
		// return these zero-based indices unchanged.
		jComboBoxColumnIndexReferMax.setSelectedIndex(1);
		jPanelColumnIndexReferMax.setLayout(new BorderLayout(0, 0));
		jPanelColumnIndexReferMax.add(new JLabel("範囲の最大値(MAX)の列 "), BorderLayout.WEST);
		jPanelColumnIndexReferMax.add(jComboBoxColumnIndexReferMax, BorderLayout.CENTER);
		jPanelSection1.setBorder(new TitledBorder(null, "対応表(CSV)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows for the CSV path, header rows, MIN column and MAX column, in that order.
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jPanelOpenCsv);
		jPanelSection1.add(jPanelHeaderRowSize);
		jPanelSection1.add(jPanelColumnIndexReferMin);
		jPanelSection1.add(jPanelColumnIndexReferMax);
		jPanelCenter.add(jPanelSection1);
		// Only the first field to add is enabled by default; the other two check boxes start
		// cleared unless settings restore them.
		jCheckBoxAddField01.setSelected(true);
		jPanelFieldNameAdd01.setLayout(new BorderLayout(0, 0));
		jPanelFieldNameAdd01.add(new JLabel("追加するフィールド名 "), BorderLayout.WEST);
		jPanelFieldNameAdd01.add(jTextFieldFieldNameAdd01, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxColumnIndexAdd01);
		jComboBoxColumnIndexAdd01.setSelectedIndex(2);
		jPanelColumnIndexAdd01.setLayout(new BorderLayout(0, 0));
		jPanelColumnIndexAdd01.add(new JLabel("値の列 "), BorderLayout.WEST);
		jPanelColumnIndexAdd01.add(jComboBoxColumnIndexAdd01, BorderLayout.CENTER);
		jPanelFieldNameAdd02.setLayout(new BorderLayout(0, 0));
		jPanelFieldNameAdd02.add(new JLabel("追加するフィールド名 "), BorderLayout.WEST);
		jPanelFieldNameAdd02.add(jTextFieldFieldNameAdd02, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxColumnIndexAdd02);
		jComboBoxColumnIndexAdd02.setSelectedIndex(3);
		jPanelColumnIndexAdd02.setLayout(new BorderLayout(0, 0));
		jPanelColumnIndexAdd02.add(new JLabel("値の列 "), BorderLayout.WEST);
		jPanelColumnIndexAdd02.add(jComboBoxColumnIndexAdd02, BorderLayout.CENTER);
		jPanelFieldNameAdd03.setLayout(new BorderLayout(0, 0));
		jPanelFieldNameAdd03.add(new JLabel("追加するフィールド名 "), BorderLayout.WEST);
		jPanelFieldNameAdd03.add(jTextFieldFieldNameAdd03, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxColumnIndexAdd03);
		jComboBoxColumnIndexAdd03.setSelectedIndex(4);
		jPanelColumnIndexAdd03.setLayout(new BorderLayout(0, 0));
		jPanelColumnIndexAdd03.add(new JLabel("値の列 "), BorderLayout.WEST);
		jPanelColumnIndexAdd03.add(jComboBoxColumnIndexAdd03, BorderLayout.CENTER);
		jPanelSection2.setBorder(new TitledBorder(null, "追加するフィールド", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Nine rows hold three groups of check box, name and value column; adding a fourth group
		// needs this count raised to twelve.
		jPanelSection2.setLayout(new GridLayout(9, 1, 0, 0));
		jPanelSection2.add(jCheckBoxAddField01);
		jPanelSection2.add(jPanelFieldNameAdd01);
		jPanelSection2.add(jPanelColumnIndexAdd01);
		jPanelSection2.add(jCheckBoxAddField02);
		jPanelSection2.add(jPanelFieldNameAdd02);
		jPanelSection2.add(jPanelColumnIndexAdd02);
		jPanelSection2.add(jCheckBoxAddField03);
		jPanelSection2.add(jPanelFieldNameAdd03);
		jPanelSection2.add(jPanelColumnIndexAdd03);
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
		// A fresh DialogInit is built per call, so nothing loaded by one call carries into the
		// next except what was copied into the components.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// On read the file is loaded before the per-component calls so they see its contents; on
		// write the components are copied out first and the save comes at the end.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each component is paired with a key equal to its field name, and the same list serves
		// reading and writing, so renaming a key leaves earlier saved values under the old name.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		dialogInit.updateIni(jCheckBoxProcessChildFolder, "jCheckBoxProcessChildFolder", isRead);
		dialogInit.updateIni(jTextFieldFieldNameOpen, "jTextFieldFieldNameOpen", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		// Combo boxes go through a separate overload with an extra argument, passed as null for
		// every combo here.
		dialogInit.updateIni(jComboBoxHeaderRowSize, "jComboBoxHeaderRowSize", null, isRead);
		dialogInit.updateIni(jComboBoxColumnIndexReferMin, "jComboBoxColumnIndexReferMin", null, isRead);
		dialogInit.updateIni(jComboBoxColumnIndexReferMax, "jComboBoxColumnIndexReferMax", null, isRead);
		dialogInit.updateIni(jCheckBoxAddField01, "jCheckBoxAddField01", isRead);
		dialogInit.updateIni(jTextFieldFieldNameAdd01, "jTextFieldFieldNameAdd01", isRead);
		dialogInit.updateIni(jComboBoxColumnIndexAdd01, "jComboBoxColumnIndexAdd01", null, isRead);
		dialogInit.updateIni(jCheckBoxAddField02, "jCheckBoxAddField02", isRead);
		dialogInit.updateIni(jTextFieldFieldNameAdd02, "jTextFieldFieldNameAdd02", isRead);
		dialogInit.updateIni(jComboBoxColumnIndexAdd02, "jComboBoxColumnIndexAdd02", null, isRead);
		dialogInit.updateIni(jCheckBoxAddField03, "jCheckBoxAddField03", isRead);
		dialogInit.updateIni(jTextFieldFieldNameAdd03, "jTextFieldFieldNameAdd03", isRead);
		dialogInit.updateIni(jComboBoxColumnIndexAdd03, "jComboBoxColumnIndexAdd03", null, isRead);
		// A null file writes the default settings store, the same one that OK writes and the
		// constructor reads when given null.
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
		// Call before showing a reused instance so an earlier OK is not reported again; the
		// component values themselves are kept.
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
	 * ファイルを指定 の場合true
	 * @return boolean
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * 入力シェープファイル（ファイルまたはフォルダ）
	 * @return String
	 */
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	/**
	 * 出力シェープファイル（ファイルまたはフォルダ）
	 * @return String
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * 子以下のフォルダも処理する（フォルダ指定の場合） の場合true
	 * @return boolean
	 */
	boolean isProcessChildFolder() {
		return jCheckBoxProcessChildFolder.isSelected();
	}

	/**
	 * 参照するフィールド名（数値）
	 * @return String
	 */
	String getFieldNameOpen() {
		return jTextFieldFieldNameOpen.getText();
	}

	/**
	 * 対応表CSVファイル
	 * @return String
	 */
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * 見出しの行数
	 * @return int
	 */
	int getHeaderRowSize() {
		// Returns the raw selected index, not the item text; Swing gives -1 when the combo has no
		// selection.
		return jComboBoxHeaderRowSize.getSelectedIndex();
	}

	/**
	 * 範囲の最小値(MIN)の列
	 * @return int
	 */
	int getColumnIndexReferMin() {
		return jComboBoxColumnIndexReferMin.getSelectedIndex();
	}

	/**
	 * 範囲の最大値(MAX)の列
	 * @return int
	 */
	int getColumnIndexReferMax() {
		return jComboBoxColumnIndexReferMax.getSelectedIndex();
	}

	/**
	 * 1番目のフィールドを追加する の場合true
	 * @return boolean
	 */
	boolean isAddField01() {
		return jCheckBoxAddField01.isSelected();
	}

	/**
	 * 追加するフィールド名
	 * @return String
	 */
	String getFieldNameAdd01() {
		return jTextFieldFieldNameAdd01.getText();
	}

	/**
	 * 値の列
	 * @return int
	 */
	int getColumnIndexAdd01() {
		// Zero-based column index as chosen, defaulting to 2; the second and third value columns
		// follow the same rule with defaults 3 and 4.
		return jComboBoxColumnIndexAdd01.getSelectedIndex();
	}

	/**
	 * 2番目のフィールドを追加する の場合true
	 * @return boolean
	 */
	boolean isAddField02() {
		return jCheckBoxAddField02.isSelected();
	}

	/**
	 * 追加するフィールド名
	 * @return String
	 */
	String getFieldNameAdd02() {
		return jTextFieldFieldNameAdd02.getText();
	}

	/**
	 * 値の列
	 * @return int
	 */
	int getColumnIndexAdd02() {
		return jComboBoxColumnIndexAdd02.getSelectedIndex();
	}

	/**
	 * 3番目のフィールドを追加する の場合true
	 * @return boolean
	 */
	boolean isAddField03() {
		return jCheckBoxAddField03.isSelected();
	}

	/**
	 * 追加するフィールド名
	 * @return String
	 */
	String getFieldNameAdd03() {
		return jTextFieldFieldNameAdd03.getText();
	}

	/**
	 * 値の列
	 * @return int
	 */
	int getColumnIndexAdd03() {
		return jComboBoxColumnIndexAdd03.getSelectedIndex();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in field order and return at the first failure, with SwingUtil.checkString
		// producing the warning, so later fields are not checked until earlier ones pass.
		if (!SwingUtil.checkString(menuName, "入力シェープファイル（ファイルまたはフォルダ）", jTextFieldOpenShp)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "参照するフィールド名（数値）", jTextFieldFieldNameOpen)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "対応表CSVファイル", jTextFieldOpenCsv)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// getSize is meaningful here because the constructor has already called pack.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// The offset centers the dialog over the parent; a parent at (100, 50) sized 800x600 with
		// a 400x300 dialog moves the point by (200, 150) to (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// min is applied before max: with the parent at x 1000 the point becomes 1200, which is
		// limited to 1280 - 400 = 880 on a 1280-wide screen, and a dialog wider than the screen
		// gives a negative bound that max pins to 0 so the left edge stays visible.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// A failed check leaves the dialog open with isOK unchanged so the user can correct the
		// input.
		if (!checkValid()) {
			return;
		}
		// The accepted values are written to the default settings store before closing, so the
		// next construction with a null file starts from them.
		updateIni(false, null);
		// The flag is set before dispose so it is already true when the caller's blocked
		// setVisible call returns.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel writes no settings; only the flag is reset.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null result from the chooser skips writing, and the dialog stays open with its values.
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
			// Loading an explicit file replaces the current component values in place; the dialog
			// stays open and nothing is saved until OK.
			updateIni(true, file);
		}
	}

	/**
	 * 追加するフィールド名 (番号 1～3)
	 * @param fieldNumber 番号
	 * @return String 番号が範囲外の場合null
	 */
	String getFieldNameAdd(int fieldNumber) {
		// Maps the 1-based number onto the three getters so a caller can loop from 1 to 3; for
		// example 2 returns the second name's text, while 0 or 4 reach default and yield null.
		switch (fieldNumber) {
		case 1:
			return getFieldNameAdd01();
		case 2:
			return getFieldNameAdd02();
		case 3:
			return getFieldNameAdd03();
		default:
			return null;
		}
	}
}
