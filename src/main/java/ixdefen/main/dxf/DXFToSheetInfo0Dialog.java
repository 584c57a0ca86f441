/*
 * Builds a modal form that collects the settings for a batch job. The job reads DXF input and
 * writes map-sheet frame (図郭) results as DXF, shapefile, CSV and KML, and the caller gets the
 * values back through getters. The constructor lays out the widgets in jbInit, loads stored values
 * through updateIni and packs the window. OK validates, saves the current values as the default
 * settings and sets isOK before disposing; Cancel disposes with isOK false. updateIni pairs every
 * persisted widget with a key string, and one list serves both loading and saving, so both
 * directions always cover the same controls.
 */
package ixdefen.main.dxf;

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
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * DXFから図郭情報 の ダイアログ
 */
class DXFToSheetInfo0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * menuName is the title prefix, the section passed to DialogInit and its file choosers, and
	 * the caption of every validation warning.
	 */
	private String menuName;
	/**
	 * Only passed on to the DialogInit constructor in updateIni.
	 */
	private String classNameAction;
	/**
	 * Supplies the parent frame for the browse choosers and the land report used when reading or
	 * writing an explicitly chosen settings file.
	 */
	private AppMediator appMediator;

	/**
	 * Stays false until OK passes validation; initialize resets it so a reused dialog does not
	 * report a stale OK.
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
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JTextField jTextFieldOpenDxf = new JTextField();
	private final JButton jButtonOpenDxf = new JButton("選択...");
	private final JPanel jPanelOpenDxf = new JPanel();
	/**
	 * Filled by SwingUtil.initializeComboBoxCoordSystemNumber; getCoordSystemNumber turns its
	 * zero-based index into a one-based number.
	 */
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JPanel jPanelMapLevel = new JPanel();
	/**
	 * All seven map-level radios share buttonGroupMapLevel, so at most one is selected; the two
	 * 2500 variants both map to 2500 in getMapLevel.
	 */
	private final JRadioButton jRadioButtonMapLevel000250 = new JRadioButton("250");
	private final JRadioButton jRadioButtonMapLevel000500 = new JRadioButton("500");
	private final JRadioButton jRadioButtonMapLevel001000 = new JRadioButton("1000");
	private final JRadioButton jRadioButtonMapLevel002500Four = new JRadioButton("2500の4分割");
	private final JRadioButton jRadioButtonMapLevel002500 = new JRadioButton("2500");
	private final JRadioButton jRadioButtonMapLevel005000 = new JRadioButton("5000");
	private final JRadioButton jRadioButtonMapLevel010000 = new JRadioButton("10000");
	private final JPanel jPanelSection2 = new JPanel();
	private final ButtonGroup buttonGroupSaveFileOrFolder = new ButtonGroup();
	private final JPanel jPanelSaveFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonSaveFileOrFolderFile = new JRadioButton("全ての入力を1つのファイルに保存");
	private final JRadioButton jRadioButtonSaveFileOrFolderFolder = new JRadioButton("入力ファイル毎にフォルダに保存");
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();
	private final JTextField jTextFieldTextHeight = new JTextField();
	private final JPanel jPanelTextHeight = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();
	private final JTextField jTextFieldShpFieldName0 = new JTextField();
	private final JPanel jPanelShpFieldName0 = new JPanel();
	private final JTextField jTextFieldShpFieldName1 = new JTextField();
	private final JPanel jPanelShpFieldName1 = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();
	private final JCheckBox jCheckBoxAddHeader = new JCheckBox("CSVファイルに見出しの行を付ける");
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JButton jButtonSaveKml = new JButton("選択...");
	private final JPanel jPanelSaveKml = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	DXFToSheetInfo0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// A failure in jbInit is only printed, and construction still goes on to load settings and
		// pack whatever was built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Loading runs after jbInit so the defaults written there are already in place and stored
		// values can replace them; a null file selects the default settings store, otherwise the
		// given path is read with the land report passed along.
		updateIni(true, file);
		// pack runs last so preferred sizes reflect the loaded text, because a JTextField with no
		// column count sizes itself to its content.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, showing the dialog blocks the caller until OK or Cancel disposes it; the
		// caller then reads isOK and the getters from the still-existing widgets.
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
				DialogHelp.processHelp("DXFToSheetInfo0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// The centre panel stacks the three titled sections top to bottom.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// GridLayout(1, 0) fixes one row and adds a column for each radio button.
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode is the default; the button group deselects the other radio when either is
		// chosen.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf.add(new JLabel("DXFファイル "), BorderLayout.WEST);
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jButtonOpenDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file-or-folder radio is read at click time, so the chooser mode follows the
				// current selection, while a path already typed is not changed when the radio is
				// switched later.
				DialogOpen.selectOpenDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenDxf, 0, appMediator.getLandFrame());
			}
		});
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The row count of 3 matches the three rows added below; with a nonzero row count
		// GridLayout derives the columns from the component count, so a fourth row added without
		// raising this would split the section into two columns.
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenDxf);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelMapLevel.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupMapLevel.add(jRadioButtonMapLevel000250);
		jPanelMapLevel.add(jRadioButtonMapLevel000250);
		buttonGroupMapLevel.add(jRadioButtonMapLevel000500);
		jPanelMapLevel.add(jRadioButtonMapLevel000500);
		buttonGroupMapLevel.add(jRadioButtonMapLevel001000);
		jPanelMapLevel.add(jRadioButtonMapLevel001000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel002500Four);
		jPanelMapLevel.add(jRadioButtonMapLevel002500Four);
		buttonGroupMapLevel.add(jRadioButtonMapLevel002500);
		jPanelMapLevel.add(jRadioButtonMapLevel002500);
		// 2500 is the default map level until stored settings say otherwise.
		jRadioButtonMapLevel002500.setSelected(true);
		buttonGroupMapLevel.add(jRadioButtonMapLevel005000);
		jPanelMapLevel.add(jRadioButtonMapLevel005000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel010000);
		jPanelMapLevel.add(jRadioButtonMapLevel010000);
		jPanelSection1.setBorder(new TitledBorder(null, "図郭の地図情報レベル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelMapLevel);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupSaveFileOrFolder.add(jRadioButtonSaveFileOrFolderFile);
		jPanelSaveFileOrFolder.add(jRadioButtonSaveFileOrFolderFile);
		jRadioButtonSaveFileOrFolderFile.setSelected(true);
		buttonGroupSaveFileOrFolder.add(jRadioButtonSaveFileOrFolderFolder);
		jPanelSaveFileOrFolder.add(jRadioButtonSaveFileOrFolderFolder);
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("図郭のDXFファイル "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Every output browser follows the output file-or-folder radio, not the input one.
				DialogSave.selectSaveDxf(jRadioButtonSaveFileOrFolderFile.isSelected(), jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelTextHeight.setLayout(new BorderLayout(0, 0));
		jPanelTextHeight.add(new JLabel("図郭名の文字の高さ(m) "), BorderLayout.WEST);
		jPanelTextHeight.add(jTextFieldTextHeight, BorderLayout.CENTER);
		// The default height is 10.0 m; checkValid rejects anything that is not a positive number.
		jTextFieldTextHeight.setText("10.0");
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("図郭のシェープファイル "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(jRadioButtonSaveFileOrFolderFile.isSelected(), jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelShpFieldName0.setLayout(new BorderLayout(0, 0));
		jPanelShpFieldName0.add(new JLabel("図郭名のフィールド名 "), BorderLayout.WEST);
		jPanelShpFieldName0.add(jTextFieldShpFieldName0, BorderLayout.CENTER);
		// The default attribute names are SHEET and COUNT; checkValid does not check them, so an
		// empty name passes validation.
		jTextFieldShpFieldName0.setText("SHEET");
		jPanelShpFieldName1.setLayout(new BorderLayout(0, 0));
		jPanelShpFieldName1.add(new JLabel("ポリライン数のフィールド名 "), BorderLayout.WEST);
		jPanelShpFieldName1.add(jTextFieldShpFieldName1, BorderLayout.CENTER);
		jTextFieldShpFieldName1.setText("COUNT");
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("図郭のCSVファイル "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(jRadioButtonSaveFileOrFolderFile.isSelected(), jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		// The header row is on by default and persisted like the other widgets.
		jCheckBoxAddHeader.setSelected(true);
		jPanelSaveKml.setLayout(new BorderLayout(0, 0));
		jPanelSaveKml.add(new JLabel("図郭のKMLファイル "), BorderLayout.WEST);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		jButtonSaveKml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(jRadioButtonSaveFileOrFolderFile.isSelected(), jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		// The section title states that an empty output path means no output, which is why
		// checkValid does not check any of these path fields.
		jPanelSection2.setBorder(new TitledBorder(null, "出力（空の場合は出力しない）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Nine rows, one per component added below; keep this count in step when adding or
		// removing rows.
		jPanelSection2.setLayout(new GridLayout(9, 1, 0, 0));
		jPanelSection2.add(jPanelSaveFileOrFolder);
		jPanelSection2.add(jPanelSaveDxf);
		jPanelSection2.add(jPanelTextHeight);
		jPanelSection2.add(jPanelSaveShp);
		jPanelSection2.add(jPanelShpFieldName0);
		jPanelSection2.add(jPanelShpFieldName1);
		jPanelSection2.add(jPanelSaveCsv);
		jPanelSection2.add(jCheckBoxAddHeader);
		jPanelSection2.add(jPanelSaveKml);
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
		// A new DialogInit is built on every call from menuName and classNameAction; the file is
		// read before the per-widget calls and saved only after all of them.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key is matched against stored values by this exact string, so changing a key
		// detaches values saved under the old one.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jRadioButtonMapLevel000250, "jRadioButtonMapLevel000250", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel000500, "jRadioButtonMapLevel000500", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel001000, "jRadioButtonMapLevel001000", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel002500Four, "jRadioButtonMapLevel002500Four", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel002500, "jRadioButtonMapLevel002500", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel005000, "jRadioButtonMapLevel005000", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel010000, "jRadioButtonMapLevel010000", isRead);
		dialogInit.updateIni(jRadioButtonSaveFileOrFolderFile, "jRadioButtonSaveFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonSaveFileOrFolderFolder, "jRadioButtonSaveFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		dialogInit.updateIni(jTextFieldTextHeight, "jTextFieldTextHeight", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		dialogInit.updateIni(jTextFieldShpFieldName0, "jTextFieldShpFieldName0", isRead);
		dialogInit.updateIni(jTextFieldShpFieldName1, "jTextFieldShpFieldName1", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		dialogInit.updateIni(jCheckBoxAddHeader, "jCheckBoxAddHeader", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
		// Writing waits until every widget has been copied so that the saved file holds the
		// complete form.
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
	 * ファイルを指定 の場合true
	 * @return boolean
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * DXFファイル
	 * @return String
	 */
	String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// For example, the first entry gives 1 and the third gives 3; with no selection,
		// getSelectedIndex returns -1 and the result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 2500の4分割 の場合true
	 * @return boolean
	 */
	boolean isMapLevel2500Four() {
		return jRadioButtonMapLevel002500Four.isSelected();
	}

	/**
	 * 全ての入力を1つのファイルに保存 の場合true
	 * @return boolean
	 */
	boolean isSaveFileOrFolderFile() {
		return jRadioButtonSaveFileOrFolderFile.isSelected();
	}

	/**
	 * 図郭のDXFファイル
	 * @return String
	 */
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * 図郭名の文字の高さ(m)
	 * @return double
	 */
	double getTextHeight() {
		// Parses the raw text on every call; only a validated OK guarantees that it holds a
		// positive number.
		return StringUtil.parseDouble(jTextFieldTextHeight.getText());
	}

	/**
	 * 図郭のシェープファイル
	 * @return String
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * 図郭名のフィールド名
	 * @return String
	 */
	String getShpFieldName0() {
		return jTextFieldShpFieldName0.getText();
	}

	/**
	 * ポリライン数のフィールド名
	 * @return String
	 */
	String getShpFieldName1() {
		return jTextFieldShpFieldName1.getText();
	}

	/**
	 * 図郭のCSVファイル
	 * @return String
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * CSVファイルに見出しの行を付ける の場合true
	 * @return boolean
	 */
	boolean isAddHeader() {
		return jCheckBoxAddHeader.isSelected();
	}

	/**
	 * 図郭のKMLファイル
	 * @return String
	 */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in order and stop at the first failure, which shows its own warning; only the
		// input path and text height are required.
		if (!SwingUtil.checkString(menuName, "DXFファイル(入力)", jTextFieldOpenDxf)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "図郭名の文字の高さ(m)", jTextFieldTextHeight)) {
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
		// Centres the dialog over the parent: a parent at (100, 50) sized 800×600 with a 400×300
		// dialog moves by (200, 150) to (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps the position to the screen; on a 1920×1080 screen x must lie in 0..1520, and a
		// dialog wider than the screen makes the min negative, so max pins x to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open and saves nothing.
		if (!checkValid()) {
			return;
		}
		// The current values become the default settings before isOK is set; the Cancel path never
		// saves.
		updateIni(false, null);
		isOK = true;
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
		// A null result from the chooser skips writing altogether.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading overwrites the current widget values in place; the dialog is not packed again
		// afterwards.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 地図情報レベル（2500の4分割も2500を返すので isMapLevel2500Four と合わせて読む）
	 * @return int
	 */
	int getMapLevel() {
		// The radios are tested in group order and the first selected one decides the result.
		if (jRadioButtonMapLevel000250.isSelected()) {
			return 250;
		}
		if (jRadioButtonMapLevel000500.isSelected()) {
			return 500;
		}
		if (jRadioButtonMapLevel001000.isSelected()) {
			return 1000;
		}
		// Both 2500 radios return 2500, so a caller must also ask isMapLevel2500Four to tell them
		// apart.
		if (jRadioButtonMapLevel002500Four.isSelected() || jRadioButtonMapLevel002500.isSelected()) {
			return 2500;
		}
		if (jRadioButtonMapLevel005000.isSelected()) {
			return 5000;
		}
		if (jRadioButtonMapLevel010000.isSelected()) {
			return 10000;
		}
		// Reached only when no radio in the group is selected; the problem is logged and 2500 is
		// returned as a fallback.
		ErrorLog.println("DXFToSheetInfo0Dialog::getMapLevel unknown");
		return 2500;
	}
}
