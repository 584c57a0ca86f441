/*
 * Modal Swing dialog that collects the settings for the wall transform: input file or folder, the
 * X/Y/Z of three reference points, a check-only flag, the generation software choice and the
 * output path. The constructor builds the components in jbInit with default values and then
 * overwrites them with the stored settings through updateIni. The owning action calls initialize,
 * shows the dialog and reads isOK and the getters once it returns. OK validates the fields, saves
 * the settings and disposes the dialog. Settings can also be saved to or loaded from a file the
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
 * LASのXYZ座標を変換(3点) の ダイアログ
 */
class LASTransform2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the name of the settings passed to DialogInit, and as the title
	 * of validation warnings.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * True only after processButtonOk passes validation; cleared by initialize and by Cancel.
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
	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JButton jButtonOpenLas = new JButton("選択...");
	private final JPanel jPanelOpenLas = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldCoordFrom0x = new JTextField();
	private final JPanel jPanelCoordFrom0x = new JPanel();
	private final JTextField jTextFieldCoordFrom0y = new JTextField();
	private final JPanel jPanelCoordFrom0y = new JPanel();
	private final JTextField jTextFieldCoordFrom0z = new JTextField();
	private final JPanel jPanelCoordFrom0z = new JPanel();
	private final JTextField jTextFieldCoordFrom1x = new JTextField();
	private final JPanel jPanelCoordFrom1x = new JPanel();
	private final JTextField jTextFieldCoordFrom1y = new JTextField();
	private final JPanel jPanelCoordFrom1y = new JPanel();
	private final JTextField jTextFieldCoordFrom1z = new JTextField();
	private final JPanel jPanelCoordFrom1z = new JPanel();
	private final JTextField jTextFieldCoordFrom2x = new JTextField();
	private final JPanel jPanelCoordFrom2x = new JPanel();
	private final JTextField jTextFieldCoordFrom2y = new JTextField();
	private final JPanel jPanelCoordFrom2y = new JPanel();
	private final JTextField jTextFieldCoordFrom2z = new JTextField();
	private final JPanel jPanelCoordFrom2z = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxProcessCheck = new JCheckBox("変換の確認だけをする(LASを保存しない)");
	private final JPanel jPanelSection3 = new JPanel();
	private final ButtonGroup buttonGroupGenerationSoftware = new ButtonGroup();
	private final JPanel jPanelGenerationSoftware = new JPanel();
	private final JRadioButton jRadioButtonGenerationSoftwareOpen = new JRadioButton("元のLASに記録されている文字列");
	private final JRadioButton jRadioButtonGenerationSoftwareThis = new JRadioButton("このアプリケーション");
	private final JTextField jTextFieldSaveLas = new JTextField();
	private final JButton jButtonSaveLas = new JButton("選択...");
	private final JPanel jPanelSaveLas = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	LASTransform2Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// Any failure while building the UI is only printed; construction still continues.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit, so stored values replace the defaults such as "0.0" and the
		// preselected radio buttons.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal makes setVisible(true) in the action block until dispose is called.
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
				// The help key is this class name, not the menu name.
				DialogHelp.processHelp("LASTransform2Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// The file/folder choice is a ButtonGroup, so exactly one stays selected; file mode is the
		// default.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Index 0 puts the label in front of the two radio buttons in the one-row grid.
		jPanelFileOrFolder.add(new JLabel("入力 "), 0);
		jPanelOpenLas.setLayout(new BorderLayout(0, 0));
		jPanelOpenLas.add(new JLabel("LASファイル(.las) "), BorderLayout.WEST);
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jButtonOpenLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reads the radio state at click time, so the chooser selects a file in file mode
				// and a folder otherwise.
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLas, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		jPanelSection0.add(jPanelFileOrFolder, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelOpenLas, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		jPanelCoordFrom0x.setLayout(new BorderLayout(0, 0));
		jPanelCoordFrom0x.add(new JLabel("基準 点1 X "), BorderLayout.WEST);
		jPanelCoordFrom0x.add(jTextFieldCoordFrom0x, BorderLayout.CENTER);
		// Each coordinate defaults to "0.0"; if all nine stay at that value, the three points
		// coincide and the action reports that no plane can be computed.
		jTextFieldCoordFrom0x.setText("0.0");
		jPanelCoordFrom0y.setLayout(new BorderLayout(0, 0));
		jPanelCoordFrom0y.add(new JLabel("基準 点1 Y "), BorderLayout.WEST);
		jPanelCoordFrom0y.add(jTextFieldCoordFrom0y, BorderLayout.CENTER);
		jTextFieldCoordFrom0y.setText("0.0");
		jPanelCoordFrom0z.setLayout(new BorderLayout(0, 0));
		jPanelCoordFrom0z.add(new JLabel("基準 点1 Z "), BorderLayout.WEST);
		jPanelCoordFrom0z.add(jTextFieldCoordFrom0z, BorderLayout.CENTER);
		jTextFieldCoordFrom0z.setText("0.0");
		jPanelCoordFrom1x.setLayout(new BorderLayout(0, 0));
		jPanelCoordFrom1x.add(new JLabel("基準 点2 X "), BorderLayout.WEST);
		jPanelCoordFrom1x.add(jTextFieldCoordFrom1x, BorderLayout.CENTER);
		jTextFieldCoordFrom1x.setText("0.0");
		jPanelCoordFrom1y.setLayout(new BorderLayout(0, 0));
		jPanelCoordFrom1y.add(new JLabel("基準 点2 Y "), BorderLayout.WEST);
		jPanelCoordFrom1y.add(jTextFieldCoordFrom1y, BorderLayout.CENTER);
		jTextFieldCoordFrom1y.setText("0.0");
		jPanelCoordFrom1z.setLayout(new BorderLayout(0, 0));
		jPanelCoordFrom1z.add(new JLabel("基準 点2 Z "), BorderLayout.WEST);
		jPanelCoordFrom1z.add(jTextFieldCoordFrom1z, BorderLayout.CENTER);
		jTextFieldCoordFrom1z.setText("0.0");
		jPanelCoordFrom2x.setLayout(new BorderLayout(0, 0));
		jPanelCoordFrom2x.add(new JLabel("基準 点3 X "), BorderLayout.WEST);
		jPanelCoordFrom2x.add(jTextFieldCoordFrom2x, BorderLayout.CENTER);
		jTextFieldCoordFrom2x.setText("0.0");
		jPanelCoordFrom2y.setLayout(new BorderLayout(0, 0));
		jPanelCoordFrom2y.add(new JLabel("基準 点3 Y "), BorderLayout.WEST);
		jPanelCoordFrom2y.add(jTextFieldCoordFrom2y, BorderLayout.CENTER);
		jTextFieldCoordFrom2y.setText("0.0");
		jPanelCoordFrom2z.setLayout(new BorderLayout(0, 0));
		jPanelCoordFrom2z.add(new JLabel("基準 点3 Z "), BorderLayout.WEST);
		jPanelCoordFrom2z.add(jTextFieldCoordFrom2z, BorderLayout.CENTER);
		jTextFieldCoordFrom2z.setText("0.0");
		// GridBag rows 0 to 8 stack the nine coordinate rows; weightx 1.0 with HORIZONTAL
		// stretches each field to the panel width.
		jPanelSection1.setBorder(new TitledBorder(null, "基準の3点(数学座標)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jPanelCoordFrom0x, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelCoordFrom0y, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelCoordFrom0z, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelCoordFrom1x, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelCoordFrom1y, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelCoordFrom1z, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelCoordFrom2x, new GridBagConstraints(0, 6, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelCoordFrom2y, new GridBagConstraints(0, 7, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelCoordFrom2z, new GridBagConstraints(0, 8, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		jPanelSection2.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		// When this box is selected, the action stops after reporting the wall and saves nothing.
		jPanelSection2.add(jCheckBoxProcessCheck, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection2);
		jPanelGenerationSoftware.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		// The original header's string is preselected; the action reads this choice through
		// isGenerationSoftwareOpen.
		jRadioButtonGenerationSoftwareOpen.setSelected(true);
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		jPanelGenerationSoftware.add(new JLabel("Generation Software "), 0);
		jPanelSaveLas.setLayout(new BorderLayout(0, 0));
		jPanelSaveLas.add(new JLabel("LASファイル(.las) "), BorderLayout.WEST);
		jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
		jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
		jButtonSaveLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Also follows the input mode: in file mode the output is a file, otherwise a
				// folder, matching what process02 expects.
				DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLas, appMediator.getLandFrame());
			}
		});
		jPanelSection3.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridBagLayout());
		jPanelSection3.add(jPanelGenerationSoftware, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jPanelSaveLas, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection3);
		// Settings sections go in the centre and the buttons in the south.
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit on every call, keyed by the menu name.
		DialogInit dialogInit = new DialogInit(menuName);
		// On read, the settings are loaded before the per-component calls push the values into the
		// components; on write, the components are collected first and saved afterwards, so this
		// order must be kept.
		if (isRead) {
			// A null file means the default settings storage; otherwise the given file, with
			// problems reported through the land report.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key string names a stored value, so renaming a key means values saved under the old
		// name are no longer matched to that component.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", isRead);
		dialogInit.updateIni(jTextFieldCoordFrom0x, "jTextFieldCoordFrom0x", isRead);
		dialogInit.updateIni(jTextFieldCoordFrom0y, "jTextFieldCoordFrom0y", isRead);
		dialogInit.updateIni(jTextFieldCoordFrom0z, "jTextFieldCoordFrom0z", isRead);
		dialogInit.updateIni(jTextFieldCoordFrom1x, "jTextFieldCoordFrom1x", isRead);
		dialogInit.updateIni(jTextFieldCoordFrom1y, "jTextFieldCoordFrom1y", isRead);
		dialogInit.updateIni(jTextFieldCoordFrom1z, "jTextFieldCoordFrom1z", isRead);
		dialogInit.updateIni(jTextFieldCoordFrom2x, "jTextFieldCoordFrom2x", isRead);
		dialogInit.updateIni(jTextFieldCoordFrom2y, "jTextFieldCoordFrom2y", isRead);
		dialogInit.updateIni(jTextFieldCoordFrom2z, "jTextFieldCoordFrom2z", isRead);
		dialogInit.updateIni(jCheckBoxProcessCheck, "jCheckBoxProcessCheck", isRead);
		dialogInit.updateIni(jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen", isRead);
		dialogInit.updateIni(jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis", isRead);
		dialogInit.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", isRead);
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
		// Only the flag is reset; the field contents stay as they were.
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
		// Selects the single-file branch in process02 and the chooser mode of both browse buttons.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * LASファイル(.las)
	 * @return String
	 */
	String getOpenLas() {
		// Returned as typed, possibly empty; process02 rejects an empty input.
		return jTextFieldOpenLas.getText();
	}

	/**
	 * 基準 点1 X
	 * @return double
	 */
	double getCoordFrom0x() {
		// Reads the current text on every call; checkValid has already confirmed it parses when OK
		// was pressed.
		return StringUtil.parseDouble(jTextFieldCoordFrom0x.getText());
	}

	/**
	 * 基準 点1 Y
	 * @return double
	 */
	double getCoordFrom0y() {
		return StringUtil.parseDouble(jTextFieldCoordFrom0y.getText());
	}

	/**
	 * 基準 点1 Z
	 * @return double
	 */
	double getCoordFrom0z() {
		return StringUtil.parseDouble(jTextFieldCoordFrom0z.getText());
	}

	/**
	 * 基準 点2 X
	 * @return double
	 */
	double getCoordFrom1x() {
		return StringUtil.parseDouble(jTextFieldCoordFrom1x.getText());
	}

	/**
	 * 基準 点2 Y
	 * @return double
	 */
	double getCoordFrom1y() {
		return StringUtil.parseDouble(jTextFieldCoordFrom1y.getText());
	}

	/**
	 * 基準 点2 Z
	 * @return double
	 */
	double getCoordFrom1z() {
		return StringUtil.parseDouble(jTextFieldCoordFrom1z.getText());
	}

	/**
	 * 基準 点3 X
	 * @return double
	 */
	double getCoordFrom2x() {
		return StringUtil.parseDouble(jTextFieldCoordFrom2x.getText());
	}

	/**
	 * 基準 点3 Y
	 * @return double
	 */
	double getCoordFrom2y() {
		return StringUtil.parseDouble(jTextFieldCoordFrom2y.getText());
	}

	/**
	 * 基準 点3 Z
	 * @return double
	 */
	double getCoordFrom2z() {
		return StringUtil.parseDouble(jTextFieldCoordFrom2z.getText());
	}

	/**
	 * 変換の確認だけをする(LASを保存しない) の場合true
	 * @return boolean
	 */
	boolean isProcessCheck() {
		// Read by process01 after the wall report.
		return jCheckBoxProcessCheck.isSelected();
	}

	/**
	 * 元のLASに記録されている文字列 の場合true
	 * @return boolean
	 */
	boolean isGenerationSoftwareOpen() {
		// False means the action passes null instead of the original header bytes to the writer.
		return jRadioButtonGenerationSoftwareOpen.isSelected();
	}

	/**
	 * LASファイル(.las)
	 * @return String
	 */
	String getSaveLas() {
		// Not checked by checkValid; an empty value means the action writes no output.
		return jTextFieldSaveLas.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks stop at the first invalid field, so only one warning is shown per OK press.
		if (!SwingUtil.checkString(menuName, "LASファイル(.las)", jTextFieldOpenLas)) {
			return false;
		}
		// The nine coordinates are checked in dialog order, point 1 through point 3.
		if (!SwingUtil.checkDouble(menuName, "基準 点1 X", jTextFieldCoordFrom0x)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "基準 点1 Y", jTextFieldCoordFrom0y)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "基準 点1 Z", jTextFieldCoordFrom0z)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "基準 点2 X", jTextFieldCoordFrom1x)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "基準 点2 Y", jTextFieldCoordFrom1y)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "基準 点2 Z", jTextFieldCoordFrom1z)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "基準 点3 X", jTextFieldCoordFrom2x)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "基準 点3 Y", jTextFieldCoordFrom2y)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "基準 点3 Z", jTextFieldCoordFrom2z)) {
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
		// Centres the dialog on the parent. Example: parent at (100,100) sized 800×600 with a
		// 400×300 dialog gives (100+200, 100+150) = (300, 250).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Limits x to 0 through screen width minus dialog width. On a 1920-wide screen, x = 2000
		// becomes 1520. max is applied last, so a dialog wider than the screen is placed at 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		// The same clamping for y against the screen height.
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open, with isOK unchanged and nothing saved.
		if (!checkValid()) {
			return;
		}
		// Stores the accepted values in the default settings, so the next construction reads them
		// back.
		updateIni(false, null);
		isOK = true;
		// dispose ends the modal wait in processDialog, which then reads isOK.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel does not save, so any edits made here are not stored by this path.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file from the chooser means the save was abandoned; nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces the current field values but neither validates them nor closes the
		// dialog.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
