/*
 * A modal dialog that collects the inputs for building a deletion list: the folders from before
 * and after deletion, the plane rectangular coordinate system, an optional per-area split driven
 * by a polygon shapefile and a field name, and the output CSV path. The constructor builds the
 * widgets in jbInit and then loads the last-used settings through updateIni(true, null). OK
 * validates the required fields, saves the settings to the default file, sets isOK and disposes
 * the dialog, while Cancel only clears isOK. Because the dialog is modal, setVisible blocks the
 * caller until one of these paths runs, after which the caller checks isOK and reads the getters.
 */
package ixdefen.main.fgd;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * 削除リスト作成 の ダイアログ
 */
class FGDListupDeletedDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * This name is used as the window title, the DialogInit section, and the title passed to the
	 * validation warnings and to the settings file choosers.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this to true, and only after validation passes; initialize clears
	 * it, so a reused dialog closed any other way reports false.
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
	private final JTextField jTextFieldFolderBefore = new JTextField(30);
	private final JButton jButtonFolderBefore = new JButton("選択...");
	private final JPanel jPanelFolderBefore = new JPanel();
	private final JTextField jTextFieldFolderAfter = new JTextField(30);
	private final JButton jButtonFolderAfter = new JButton("選択...");
	private final JPanel jPanelFolderAfter = new JPanel();
	private final JComboBox<String> jComboBoxSystemNumber = new JComboBox<String>();
	private final JPanel jPanelSystemNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxEachArea = new JCheckBox("地区ごとにリストアップする");
	private final JTextField jTextFieldOpenShp = new JTextField(30);
	private final JButton jButtonOpenShp = new JButton("選択...");
	private final JPanel jPanelOpenShp = new JPanel();
	private final JTextField jTextFieldFieldName = new JTextField(10);
	private final JPanel jPanelFieldName = new JPanel();
	private final JCheckBox jCheckBoxShapeXY = new JCheckBox("シェープファイルの座標は平面直角座標系");
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField(30);
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	FGDListupDeletedDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure inside jbInit is only printed, and construction continues, so updateIni and
		// pack still run.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// This runs after jbInit, so stored values are applied onto the built widgets, including
		// over the defaults that jbInit sets.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller of setVisible(true) waits until dispose before it reads isOK.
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
				DialogHelp.processHelp("FGDListupDeletedDialog");
			}
		});
		// The buttons appear left to right in the order they are added.
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFolderBefore.setLayout(new BorderLayout(0, 0));
		jPanelFolderBefore.add(new JLabel("作業地区の削除前のフォルダ "), BorderLayout.WEST);
		jPanelFolderBefore.add(jTextFieldFolderBefore, BorderLayout.CENTER);
		jPanelFolderBefore.add(jButtonFolderBefore, BorderLayout.EAST);
		jButtonFolderBefore.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenXml(false, jTextFieldFolderBefore, appMediator.getLandFrame());
			}
		});
		jPanelFolderAfter.setLayout(new BorderLayout(0, 0));
		jPanelFolderAfter.add(new JLabel("作業地区の削除後のフォルダ "), BorderLayout.WEST);
		jPanelFolderAfter.add(jTextFieldFolderAfter, BorderLayout.CENTER);
		jPanelFolderAfter.add(jButtonFolderAfter, BorderLayout.EAST);
		jButtonFolderAfter.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenXml(false, jTextFieldFolderAfter, appMediator.getLandFrame());
			}
		});
		// The combo box is filled before settings are read, so updateIni has items to restore a
		// selection from.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxSystemNumber);
		jPanelSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelSystemNumber.add(jComboBoxSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three grid rows match the three panels added below; the section 1 and section 2 grids
		// likewise match their four rows and one row.
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelFolderBefore);
		jPanelSection0.add(jPanelFolderAfter);
		jPanelSection0.add(jPanelSystemNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp.add(new JLabel("地区のポリゴンのシェープファイル "), BorderLayout.WEST);
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(true, jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelFieldName.setLayout(new BorderLayout(0, 0));
		jPanelFieldName.add(new JLabel("地区名のフィールド名 "), BorderLayout.WEST);
		jPanelFieldName.add(jTextFieldFieldName, BorderLayout.CENTER);
		// These are the defaults for the field name and the coordinate checkbox; stored settings
		// read in the constructor can replace them.
		jTextFieldFieldName.setText("地区名");
		jCheckBoxShapeXY.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "地区ごと", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jCheckBoxEachArea);
		jPanelSection1.add(jPanelOpenShp);
		jPanelSection1.add(jPanelFieldName);
		jPanelSection1.add(jCheckBoxShapeXY);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("削除リストのCSVファイル "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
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
		// A fresh DialogInit keyed by menuName is created on each call, so the default file and
		// any chosen file share the same key names.
		DialogInit dialogInit = new DialogInit(menuName);
		// Reading has to happen before the transfers below and saving after them; the same
		// updateIni calls serve both directions depending on isRead.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// These keys repeat the field names, so renaming a key orphans any value already stored
		// under the old name.
		dialogInit.updateIni(jTextFieldFolderBefore, "jTextFieldFolderBefore", isRead);
		dialogInit.updateIni(jTextFieldFolderAfter, "jTextFieldFolderAfter", isRead);
		dialogInit.updateIni(jComboBoxSystemNumber, "jComboBoxSystemNumber", null, isRead);
		dialogInit.updateIni(jCheckBoxEachArea, "jCheckBoxEachArea", isRead);
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dialogInit.updateIni(jTextFieldFieldName, "jTextFieldFieldName", isRead);
		dialogInit.updateIni(jCheckBoxShapeXY, "jCheckBoxShapeXY", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		// When isRead is false the transfers above have copied the widgets out, so saving now
		// writes the current dialog state.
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
	 * 作業地区の削除前のフォルダ
	 * @return String
	 */
	String getFolderBefore() {
		return jTextFieldFolderBefore.getText();
	}

	/**
	 * 作業地区の削除後のフォルダ
	 * @return String
	 */
	String getFolderAfter() {
		return jTextFieldFolderAfter.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getSystemNumber() {
		// Maps the zero-based selection to a 1-based number: index 0 gives 1 and index 8 gives 9,
		// and no selection (-1) gives 0.
		return jComboBoxSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 地区ごとにリストアップする の場合true
	 * @return boolean
	 */
	boolean isEachArea() {
		return jCheckBoxEachArea.isSelected();
	}

	/**
	 * 地区のポリゴンのシェープファイル
	 * @return String
	 */
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	/**
	 * 地区名のフィールド名
	 * @return String
	 */
	String getFieldName() {
		return jTextFieldFieldName.getText();
	}

	/**
	 * シェープファイルの座標は平面直角座標系 の場合true
	 * @return boolean
	 */
	boolean isShapeXY() {
		return jCheckBoxShapeXY.isSelected();
	}

	/**
	 * 削除リストのCSVファイル
	 * @return String
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks run in order and stop at the first failure, so only one warning is shown per
		// OK press.
		if (!SwingUtil.checkString(menuName, "作業地区の削除前のフォルダ", jTextFieldFolderBefore)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "作業地区の削除後のフォルダ", jTextFieldFolderAfter)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "削除リストのCSVファイル", jTextFieldSaveCsv)) {
			return false;
		}
		// The shapefile path is required only when the per-area option is checked; the area field
		// name is never checked.
		if (jCheckBoxEachArea.isSelected() && !SwingUtil.checkString(menuName, "地区のポリゴンのシェープファイル", jTextFieldOpenShp)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: a parent at (100, 50) sized 800x600 and a 400x300 dialog give (300, 200); the
		// result is then clamped to the screen size.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// The right and bottom edges are clamped first and the left and top last, so a dialog
		// larger than the screen ends up at 0.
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
		// Settings go to the default file only on this path, after validation, so Cancel leaves
		// stored settings untouched.
		updateIni(false, null);
		isOK = true;
		// isOK is set before dispose, so it is already true when the blocked setVisible call
		// returns.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// Nothing is written when getFileSave returns null.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Loading from a chosen file goes through the same updateIni path as startup, only with an
		// explicit file.
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * コンボボックスの項目を作り直します (選択は設定ファイルの読み込みで戻します)
	 */
	void initComboBox() {
		// Clearing the items drops the current selection, which only a later settings read puts
		// back.
		jComboBoxSystemNumber.removeAllItems();
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxSystemNumber);
	}
}
