/*
 * Builds the modal settings dialog for the SIMA-versus-LAS elevation comparison and hands the
 * chosen values to its caller through package-level getters. The constructor lays out the controls
 * in jbInit, then loads stored settings through updateIni and packs the window. A caller is
 * expected to call initialize, show the dialog, and after it closes check isOK before reading any
 * getter. OK validates the fields, writes them back to the default settings and disposes the
 * dialog. The 設定を保存 and 設定を開く buttons move the same set of control values to and from a file the
 * user picks.
 */
package ixdefen.main.las;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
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
import ixdefen.util.StringUtil;

/**
 * 標高較差(SIMAとLAS) の ダイアログ
 */
class LASGetAltitudeDifference1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title prefix and as the caption of validation warnings, and passed with
	 * classNameAction to every DialogInit and to the settings-file choosers.
	 */
	private String menuName;
	private String classNameAction;
	/**
	 * Supplies the parent frame for the file choosers and the report that is passed whenever
	 * settings are read from or saved to a user-chosen file.
	 */
	private AppMediator appMediator;

	/**
	 * Result flag read by the caller after the modal dialog closes; only processButtonOk sets it
	 * true, and only after validation and saving have both run.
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
	private final JTextField jTextFieldOpenSim = new JTextField();
	private final JButton jButtonOpenSim = new JButton("選択...");
	private final JPanel jPanelOpenSim = new JPanel();
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JButton jButtonOpenLas = new JButton("選択...");
	private final JPanel jPanelOpenLas = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupSearch = new ButtonGroup();
	private final JPanel jPanelSearch = new JPanel();
	private final JRadioButton jRadioButtonSearchCircle = new JRadioButton("座標データを中心とする円(2D)");
	private final JRadioButton jRadioButtonSearchCylinder = new JRadioButton("座標データを中心とする円柱(3D)");
	private final JTextField jTextFieldRadius01 = new JTextField();
	private final JPanel jPanelRadius01 = new JPanel();
	private final JTextField jTextFieldCylinderHeight = new JTextField();
	private final JPanel jPanelCylinderHeight = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveCsvWhole = new JTextField();
	private final JButton jButtonSaveCsvWhole = new JButton("選択...");
	private final JPanel jPanelSaveCsvWhole = new JPanel();
	private final JTextField jTextFieldSaveCsvElev = new JTextField();
	private final JButton jButtonSaveCsvElev = new JButton("選択...");
	private final JPanel jPanelSaveCsvElev = new JPanel();
	private final JCheckBox jCheckBoxOpenCsvByExcel = new JCheckBox("保存したCSVをExcelで開く");
	private final JPanel jPanelSection3 = new JPanel();
	private final JCheckBox jCheckBoxDxfEntityCircle = new JCheckBox("円(座標データを中心)");
	private final JCheckBox jCheckBoxDxfEntityPoint = new JCheckBox("点(円内のLASのポイント)");
	private final JCheckBox jCheckBoxDxfEntityText = new JCheckBox("テキスト(点名)");
	private final JTextField jTextFieldDxfTextHeight = new JTextField();
	private final JPanel jPanelDxfTextHeight = new JPanel();
	private final JTextField jTextFieldSaveDxf0 = new JTextField();
	private final JButton jButtonSaveDxf0 = new JButton("選択...");
	private final JPanel jPanelSaveDxf0 = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	LASGetAltitudeDifference1Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so that stored values are applied on top of the defaults set there
		// (radius 0.5, cylinder height 1.0, all three DXF entities selected); a null file loads
		// the default settings.
		updateIni(true, file);
		// Packs last, so the preferred widths of the text fields reflect any paths that were just
		// loaded.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller's setVisible(true) blocks until OK or Cancel disposes the dialog,
		// and the getters can be read right after it returns.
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
				// Help is looked up by this fixed class name, not by menuName.
				DialogHelp.processHelp("LASGetAltitudeDifference1Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenSim.setLayout(new BorderLayout(0, 0));
		jPanelOpenSim.add(new JLabel("座標データのSIMA共通フォーマットファイル(.sim) "), BorderLayout.WEST);
		jPanelOpenSim.add(jTextFieldOpenSim, BorderLayout.CENTER);
		jPanelOpenSim.add(jButtonOpenSim, BorderLayout.EAST);
		jButtonOpenSim.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenSim(true, jTextFieldOpenSim, appMediator.getLandFrame());
			}
		});
		// One row with as many equal cells as components; the 入力 label is inserted at index 0
		// further down so it sits to the left of the radio buttons although it is added last.
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode is the default; the same choice decides whether the LAS chooser below picks a
		// single file or a folder.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(new JLabel("入力 "), 0);
		jPanelOpenLas.setLayout(new BorderLayout(0, 0));
		jPanelOpenLas.add(new JLabel("LASファイル(.las) "), BorderLayout.WEST);
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jButtonOpenLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reads the radio button at click time, so switching mode afterwards does not
				// change a path already entered in the field.
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLas, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		jPanelSection0.add(jPanelOpenSim, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelFileOrFolder, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelOpenLas, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		jPanelSearch.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupSearch.add(jRadioButtonSearchCircle);
		jPanelSearch.add(jRadioButtonSearchCircle);
		// The 2D circle is the default search mode; the cylinder height field stays editable in
		// both modes and checkValid validates it either way.
		jRadioButtonSearchCircle.setSelected(true);
		buttonGroupSearch.add(jRadioButtonSearchCylinder);
		jPanelSearch.add(jRadioButtonSearchCylinder);
		jPanelRadius01.setLayout(new BorderLayout(0, 0));
		jPanelRadius01.add(new JLabel("半径(メートル) "), BorderLayout.WEST);
		jPanelRadius01.add(jTextFieldRadius01, BorderLayout.CENTER);
		jTextFieldRadius01.setText("0.5");
		jPanelCylinderHeight.setLayout(new BorderLayout(0, 0));
		jPanelCylinderHeight.add(new JLabel("円柱の高さ(メートル) "), BorderLayout.WEST);
		jPanelCylinderHeight.add(jTextFieldCylinderHeight, BorderLayout.CENTER);
		jTextFieldCylinderHeight.setText("1.0");
		jPanelSection1.setBorder(new TitledBorder(null, "座標データからLASのポイントの検索範囲", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jPanelSearch, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelRadius01, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelCylinderHeight, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		jPanelSaveCsvWhole.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsvWhole.add(new JLabel("座標データごとの較差のCSVの出力フォルダ "), BorderLayout.WEST);
		jPanelSaveCsvWhole.add(jTextFieldSaveCsvWhole, BorderLayout.CENTER);
		jPanelSaveCsvWhole.add(jButtonSaveCsvWhole, BorderLayout.EAST);
		jButtonSaveCsvWhole.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes false here, where the label names an output folder, while the
				// elevation-list CSV below passes true and names a single file.
				DialogSave.selectSaveCsv(false, jTextFieldSaveCsvWhole, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsvElev.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsvElev.add(new JLabel("標高較差の一覧のCSVファイル "), BorderLayout.WEST);
		jPanelSaveCsvElev.add(jTextFieldSaveCsvElev, BorderLayout.CENTER);
		jPanelSaveCsvElev.add(jButtonSaveCsvElev, BorderLayout.EAST);
		jButtonSaveCsvElev.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsvElev, 0, appMediator.getLandFrame());
			}
		});
		// Both CSV outputs may be left blank, and checkValid does not require them.
		jPanelSection2.setBorder(new TitledBorder(null, "CSV出力 (空欄の場合は保存しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		jPanelSection2.add(jPanelSaveCsvWhole, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelSaveCsvElev, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jCheckBoxOpenCsvByExcel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection2);
		// All three DXF entity kinds start selected until stored settings say otherwise.
		jCheckBoxDxfEntityCircle.setSelected(true);
		jCheckBoxDxfEntityPoint.setSelected(true);
		jCheckBoxDxfEntityText.setSelected(true);
		jPanelDxfTextHeight.setLayout(new BorderLayout(0, 0));
		jPanelDxfTextHeight.add(new JLabel("テキストの文字高 "), BorderLayout.WEST);
		jPanelDxfTextHeight.add(jTextFieldDxfTextHeight, BorderLayout.CENTER);
		jTextFieldDxfTextHeight.setText("1.0");
		jPanelSaveDxf0.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf0.add(new JLabel("DXFファイルの出力フォルダ "), BorderLayout.WEST);
		jPanelSaveDxf0.add(jTextFieldSaveDxf0, BorderLayout.CENTER);
		jPanelSaveDxf0.add(jButtonSaveDxf0, BorderLayout.EAST);
		jButtonSaveDxf0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxf0, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection3.setBorder(new TitledBorder(null, "DXF出力 (空欄の場合は保存しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridBagLayout());
		jPanelSection3.add(jCheckBoxDxfEntityCircle, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jCheckBoxDxfEntityPoint, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jCheckBoxDxfEntityText, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jPanelDxfTextHeight, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jPanelSaveDxf0, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection3);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A fresh DialogInit is built on every call. When reading, the file is loaded before any
		// control is touched; when writing, the controls are copied first and the file is saved
		// last, so moving these blocks would fill controls from nothing or save before the values
		// are collected.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each control is paired with its own field name as the entry name, and the same call
		// loads or stores depending on isRead, so adding a control takes one line here to join
		// both directions; the two radio buttons of each group are stored separately.
		dialogInit.updateIni(jTextFieldOpenSim, "jTextFieldOpenSim", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", isRead);
		dialogInit.updateIni(jRadioButtonSearchCircle, "jRadioButtonSearchCircle", isRead);
		dialogInit.updateIni(jRadioButtonSearchCylinder, "jRadioButtonSearchCylinder", isRead);
		dialogInit.updateIni(jTextFieldRadius01, "jTextFieldRadius01", isRead);
		dialogInit.updateIni(jTextFieldCylinderHeight, "jTextFieldCylinderHeight", isRead);
		dialogInit.updateIni(jTextFieldSaveCsvWhole, "jTextFieldSaveCsvWhole", isRead);
		dialogInit.updateIni(jTextFieldSaveCsvElev, "jTextFieldSaveCsvElev", isRead);
		dialogInit.updateIni(jCheckBoxOpenCsvByExcel, "jCheckBoxOpenCsvByExcel", isRead);
		dialogInit.updateIni(jCheckBoxDxfEntityCircle, "jCheckBoxDxfEntityCircle", isRead);
		dialogInit.updateIni(jCheckBoxDxfEntityPoint, "jCheckBoxDxfEntityPoint", isRead);
		dialogInit.updateIni(jCheckBoxDxfEntityText, "jCheckBoxDxfEntityText", isRead);
		dialogInit.updateIni(jTextFieldDxfTextHeight, "jTextFieldDxfTextHeight", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf0, "jTextFieldSaveDxf0", isRead);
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
		// Needed before each showing when the dialog is reused, because closing it through the
		// window frame runs neither OK nor Cancel and leaves isOK as it was.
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
	 * 座標データのSIMA共通フォーマットファイル(.sim)
	 * @return String
	 */
	String getOpenSim() {
		return jTextFieldOpenSim.getText();
	}

	/**
	 * ファイルを指定 の場合true
	 * @return boolean
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * LASファイル(.las)
	 * @return String
	 */
	String getOpenLas() {
		return jTextFieldOpenLas.getText();
	}

	/**
	 * 座標データを中心とする円(2D) の場合true
	 * @return boolean
	 */
	boolean isSearchCircle() {
		return jRadioButtonSearchCircle.isSelected();
	}

	/**
	 * 座標データを中心とする円柱(3D) の場合true
	 * @return boolean
	 */
	boolean isSearchCylinder() {
		return jRadioButtonSearchCylinder.isSelected();
	}

	/**
	 * 半径(メートル)
	 * @return double
	 */
	double getRadius01() {
		// The text is parsed on every call; processButtonOk reports OK only after checkValid has
		// accepted it as a positive number, so the value is meaningful once isOK is true.
		return StringUtil.parseDouble(jTextFieldRadius01.getText());
	}

	/**
	 * 円柱の高さ(メートル)
	 * @return double
	 */
	double getCylinderHeight() {
		// Like the radius, validated as positive before OK is accepted, even when the circle mode
		// is selected.
		return StringUtil.parseDouble(jTextFieldCylinderHeight.getText());
	}

	/**
	 * 座標データごとの較差のCSVの出力フォルダ
	 * @return String
	 */
	String getSaveCsvWhole() {
		return jTextFieldSaveCsvWhole.getText();
	}

	/**
	 * 標高較差の一覧のCSVファイル
	 * @return String
	 */
	String getSaveCsvElev() {
		return jTextFieldSaveCsvElev.getText();
	}

	/**
	 * 保存したCSVをExcelで開く の場合true
	 * @return boolean
	 */
	boolean isOpenCsvByExcel() {
		return jCheckBoxOpenCsvByExcel.isSelected();
	}

	/**
	 * 円(座標データを中心) の場合true
	 * @return boolean
	 */
	boolean isDxfEntityCircle() {
		return jCheckBoxDxfEntityCircle.isSelected();
	}

	/**
	 * 点(円内のLASのポイント) の場合true
	 * @return boolean
	 */
	boolean isDxfEntityPoint() {
		return jCheckBoxDxfEntityPoint.isSelected();
	}

	/**
	 * テキスト(点名) の場合true
	 * @return boolean
	 */
	boolean isDxfEntityText() {
		return jCheckBoxDxfEntityText.isSelected();
	}

	/**
	 * テキストの文字高
	 * @return double
	 */
	double getDxfTextHeight() {
		// Validated as positive by checkValid before OK is accepted.
		return StringUtil.parseDouble(jTextFieldDxfTextHeight.getText());
	}

	/**
	 * DXFファイルの出力フォルダ
	 * @return String
	 */
	String getSaveDxf0() {
		return jTextFieldSaveDxf0.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in order and stop at the first failure, and the helper that fails shows the
		// warning. Only the SIMA path, the LAS path and the three numbers are required; the CSV
		// and DXF outputs may be blank. The cylinder height is checked even in circle mode, so a
		// value that is not positive blocks OK in either mode.
		if (!SwingUtil.checkString(menuName, "座標データのSIMA共通フォーマットファイル(.sim)", jTextFieldOpenSim)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "LASファイル(.las)", jTextFieldOpenLas)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "半径(メートル)", jTextFieldRadius01)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "円柱の高さ(メートル)", jTextFieldCylinderHeight)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "テキストの文字高", jTextFieldDxfTextHeight)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Uses the current size, so it has to run after pack. Example: a parent at (100, 50) sized
		// 800×600 with a 400×300 dialog gives (100 + 200, 50 + 150) = (300, 200).
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the right and bottom edges on screen and the top-left corner non-negative: on a
		// 1920-wide screen a computed x of 1700 for a 400-wide dialog becomes 1920 − 400 = 1520,
		// and a dialog wider than the screen lands at x = 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On invalid input the dialog stays open and isOK keeps its previous value.
		if (!checkValid()) {
			return;
		}
		// Saves to the default settings before closing, so the next dialog built with a null file
		// opens with these values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved on cancel, so edits made since the dialog opened do not reach the
		// default settings.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null file means the chooser was cancelled, so nothing is written; the dialog stays
		// open either way.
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
			// Loads the chosen file into the controls only; isOK and the default settings are
			// untouched until OK is pressed.
			updateIni(true, file);
		}
	}
}
