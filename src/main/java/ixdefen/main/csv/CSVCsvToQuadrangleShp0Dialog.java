/*
 * Collects an input folder, a coordinate type, a header row count, a plane coordinate system
 * number, an optional folder-rename rule and an output folder for a CSV to shapefile conversion,
 * and exposes them through getters. The constructor builds the widgets in jbInit and then fills
 * them from the default settings file through updateIni, which keys every input by its field name.
 * The dialog is modal: OK validates, saves to the default file, sets isOK and disposes, while
 * Cancel only clears isOK. The Save and Open settings buttons send a chosen file through the same
 * updateIni.
 */
package ixdefen.main.csv;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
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
 * CSVから浸水深シェープ作成 の ダイアログ
 */
class CSVCsvToQuadrangleShp0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, passed to DialogInit, and given to the validation calls in
	 * checkValid.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Becomes true only after an OK that passes validation; Cancel and initialize set it back to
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
	private final JTextField jTextFieldOpenCsv = new JTextField(30);
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JPanel jPanelOpenCsv = new JPanel();
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JPanel jPanelFormat = new JPanel();
	private final JRadioButton jRadioButtonFormatBl = new JRadioButton("緯度経度");
	private final JRadioButton jRadioButtonFormatXy = new JRadioButton("平面直角座標");
	private final JComboBox<String> jComboBoxHeaderRow = new JComboBox<String>();
	private final JPanel jPanelHeaderRow = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxChangeFolderName = new JCheckBox("出力のフォルダ名を変更する");
	private final JTextField jTextFieldChangeFolderNameSrc = new JTextField(10);
	private final JPanel jPanelChangeFolderNameSrc = new JPanel();
	private final JTextField jTextFieldChangeFolderNameDst = new JTextField(10);
	private final JPanel jPanelChangeFolderNameDst = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField(30);
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	CSVCsvToQuadrangleShp0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// This constructor has no ini file parameter, so it always loads the default settings file
		// (null).
		updateIni(true, null);
		// pack runs after loading, so the size fits the restored values.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, the caller's setVisible(true) blocks until OK or Cancel disposes the
		// dialog.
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
				DialogHelp.processHelp("CSVCsvToQuadrangleShp0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("入力フォルダ "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passing false selects the folder mode of the chooser, since the input here is
				// always a folder.
				DialogOpen.selectOpenAny(false, jTextFieldOpenCsv, appMediator.getLandFrame());
			}
		});
		jPanelFormat.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFormat.add(new JLabel("座標"));
		buttonGroupFormat.add(jRadioButtonFormatBl);
		jPanelFormat.add(jRadioButtonFormatBl);
		// Latitude/longitude is the default until stored settings override it.
		jRadioButtonFormatBl.setSelected(true);
		buttonGroupFormat.add(jRadioButtonFormatXy);
		jPanelFormat.add(jRadioButtonFormatXy);
		SwingUtil.initializeComboBoxForHeader(jComboBoxHeaderRow);
		jPanelHeaderRow.setLayout(new BorderLayout(0, 0));
		jPanelHeaderRow.add(new JLabel("ヘッダ(見出し)の行数 "), BorderLayout.WEST);
		jPanelHeaderRow.add(jComboBoxHeaderRow, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力 (フォルダツリーのCSV)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows, matching the four panels added below.
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jPanelOpenCsv);
		jPanelSection0.add(jPanelFormat);
		jPanelSection0.add(jPanelHeaderRow);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelChangeFolderNameSrc.setLayout(new BorderLayout(0, 0));
		jPanelChangeFolderNameSrc.add(new JLabel("変更前の文字列 "), BorderLayout.WEST);
		jPanelChangeFolderNameSrc.add(jTextFieldChangeFolderNameSrc, BorderLayout.CENTER);
		// Both rename strings start empty and are never checked by checkValid, so empty values
		// reach the caller as they are.
		jTextFieldChangeFolderNameSrc.setText("");
		jPanelChangeFolderNameDst.setLayout(new BorderLayout(0, 0));
		jPanelChangeFolderNameDst.add(new JLabel("変更後の文字列 "), BorderLayout.WEST);
		jPanelChangeFolderNameDst.add(jTextFieldChangeFolderNameDst, BorderLayout.CENTER);
		jTextFieldChangeFolderNameDst.setText("");
		jPanelSection1.setBorder(new TitledBorder(null, "フォルダ名の変更", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows: the checkbox followed by the two rename fields.
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jCheckBoxChangeFolderName);
		jPanelSection1.add(jPanelChangeFolderNameSrc);
		jPanelSection1.add(jPanelChangeFolderNameDst);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("出力フォルダ "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output chooser is also fixed to folder mode, like the input chooser.
				DialogSave.selectSaveShp(false, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelSaveShp);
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
		// Unlike the other constructor, DialogInit is built from menuName alone. On read the file
		// is loaded before the values are pushed into the widgets; on write saving comes last.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Keys equal the field names, so renaming one stops earlier saved values from being read
		// back.
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatBl, "jRadioButtonFormatBl", isRead);
		dialogInit.updateIni(jRadioButtonFormatXy, "jRadioButtonFormatXy", isRead);
		dialogInit.updateIni(jComboBoxHeaderRow, "jComboBoxHeaderRow", null, isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		// The checkbox and both rename strings are stored whether or not renaming is turned on.
		dialogInit.updateIni(jCheckBoxChangeFolderName, "jCheckBoxChangeFolderName", isRead);
		dialogInit.updateIni(jTextFieldChangeFolderNameSrc, "jTextFieldChangeFolderNameSrc", isRead);
		dialogInit.updateIni(jTextFieldChangeFolderNameDst, "jTextFieldChangeFolderNameDst", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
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
		// Clears any earlier OK so that a reused dialog starts out as not confirmed.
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
	 * 入力フォルダ
	 * @return String
	 */
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * 緯度経度 の場合true
	 * @return boolean
	 */
	boolean isFormatBl() {
		// Only the latitude/longitude case has a getter; false means the plane coordinate radio is
		// selected.
		return jRadioButtonFormatBl.isSelected();
	}

	/**
	 * ヘッダ(見出し)の行数
	 * @return int
	 */
	int getHeaderRow() {
		// The selected index is returned directly as the row count, so the first entry gives 0.
		return jComboBoxHeaderRow.getSelectedIndex();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Returns the combo index plus one, so index 0 gives system 1.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 出力のフォルダ名を変更する の場合true
	 * @return boolean
	 */
	boolean isChangeFolderName() {
		// The rename getters below return their text whatever this checkbox says; callers must
		// check this flag first.
		return jCheckBoxChangeFolderName.isSelected();
	}

	/**
	 * 変更前の文字列
	 * @return String
	 */
	String getChangeFolderNameSrc() {
		return jTextFieldChangeFolderNameSrc.getText();
	}

	/**
	 * 変更後の文字列
	 * @return String
	 */
	String getChangeFolderNameDst() {
		return jTextFieldChangeFolderNameDst.getText();
	}

	/**
	 * 出力フォルダ
	 * @return String
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only the two folder paths are required. The checks stop at the first empty one, which
		// shows a single warning.
		if (!SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldOpenCsv)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "出力フォルダ", jTextFieldSaveShp)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres the dialog on the parent, then clamps the top-left corner into 0..(screen minus
		// dialog size) on each axis, pinning it to 0 when the dialog is larger than the screen.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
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
		// A failed check leaves the dialog open and isOK unchanged.
		if (!checkValid()) {
			return;
		}
		// The default settings file is written only here, after validation has passed.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel neither saves nor restores anything; typed values stay in the widgets.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Settings are written only when a non-null file is returned.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces the widget values but leaves isOK and the default settings file
		// unchanged.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
