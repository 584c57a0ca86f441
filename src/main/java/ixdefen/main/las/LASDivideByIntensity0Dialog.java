/*
 * Builds a modal dialog that collects the settings for dividing LAS point data by an intensity
 * range. The settings are the input file or folder, lower and upper bounds, memory mode,
 * generation-software source, VLR copying, and up to three output paths: above, within and below
 * the range. The constructor lays out the widgets in jbInit, then fills them from an INI through
 * updateIni, whose string keys mirror the field names. After the modal dialog closes, callers read
 * isOK and the getters, which return live widget values. OK validates, writes the settings to the
 * default INI and disposes; Cancel only disposes.
 */
package ixdefen.main.las;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * LASをIntensityの範囲で分割するダイアログ
 *
 */
class LASDivideByIntensity0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the title prefix, as half of the DialogInit identity with classNameAction, in the
	 * checkValid message and when choosing INI files to save or open.
	 */
	private String menuName;
	/**
	 * Passed only to DialogInit, together with menuName, so stored settings are grouped per menu
	 * and action.
	 */
	private String classNameAction;
	/**
	 * Supplies the frame that owns the file choosers and the report passed to DialogInit when an
	 * explicit INI file is read or saved.
	 */
	private AppMediator appMediator;
	/**
	 * Set true only by processOk after validation passes. processCancel and initialize clear it.
	 * Closing the window by its frame button runs none of these handlers, so the value left by
	 * initialize stays.
	 */
	private boolean isOK;

	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JTextField jTextFieldSaveLasUpper = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenLas = new JPanel();
	private final JButton jButtonOpenLas = new JButton();
	private final BorderLayout borderLayout6 = new BorderLayout();
	private final BorderLayout bl_jPanelSaveLasUpper = new BorderLayout();
	private final JButton jButtonSaveLasUpper = new JButton();
	private final JPanel jPanelSaveLasUpper = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelGenerationSoftware = new JPanel();
	private final GridLayout gl_jPanelGenerationSoftware = new GridLayout();
	private final JRadioButton jRadioButtonGenerationSoftwareThis = new JRadioButton();
	private final JRadioButton jRadioButtonGenerationSoftwareOpen = new JRadioButton();
	private final ButtonGroup buttonGroupGenerationSoftware = new ButtonGroup();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelProcessIntensity = new JPanel();
	private final JPanel jPanelMemory = new JPanel();
	private final JRadioButton jRadioButtonMemoryFew = new JRadioButton("少ない、長い");
	private final JRadioButton jRadioButtonMemoryLot = new JRadioButton("多い、短い");
	private final ButtonGroup buttonGroupMemory = new ButtonGroup();
	private final JPanel jPanelVariableLengthRecords = new JPanel();
	private final JCheckBox jCheckBoxVariableLengthRecords = new JCheckBox("Variable Length Records (VLRs) をコピーする");
	private final JTextField jTextFieldValueLower = new JTextField();
	private final JLabel JLabelValueUpper = new JLabel("以上");
	private final JTextField jTextFieldValueUpper = new JTextField();
	private final JLabel jLabelValueUpper = new JLabel("以下");
	private final JPanel jPanelSaveLasCenter = new JPanel();
	private final JPanel jPanelSaveLasLower = new JPanel();
	private final JTextField jTextFieldSaveLasCenter = new JTextField();
	private final JTextField jTextFieldSaveLasLower = new JTextField();
	private final JButton jButtonSaveLasCenter = new JButton();
	private final JButton jButtonSaveLasLower = new JButton();
	/**
	 * The three output checkboxes have empty text because the titled border of each panel labels
	 * them. Each one gates its own path field and chooser button through updateEnabled.
	 */
	private final JCheckBox jCheckBoxSaveLasUpper = new JCheckBox("");
	private final JCheckBox jCheckBoxSaveLasCenter = new JCheckBox("");
	private final JCheckBox jCheckBoxSaveLasLower = new JCheckBox("");

	/**
	 * menuName and classNameAction must be stored before updateIni runs, because it builds its
	 * DialogInit from them. appMediator must be stored too, because reading an explicit file
	 * passes its report.
	 */
	LASDivideByIntensity0Dialog(
			// メニュー名
			String menuName,
			// クラス名
			String classNameAction,
			// iniファイル(INI読み込み対象)、なければnull
			File file,
			// アプリケーションコントロール
			AppMediator appMediator) {
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// If jbInit throws, the stack trace is printed and construction goes on, so the INI is
		// still loaded into whatever widgets were already set up.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// INIファイルから初期値を読み込む。
		updateIni(true, file);
	}

	/**
	 * Builds the component tree, installs listeners and sets the built-in defaults. updateIni runs
	 * afterwards and may override those defaults from the INI.
	 */
	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});
		// Because the dialog is modal, showing it blocks the caller until dispose is called. Only
		// then should isOK and the getters be read.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		// The south row shows OK, Cancel, save settings and open settings in this order; Help is
		// appended last, at the end of jbInit.
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"LASファイル(.las)入力", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenLas.setLayout(borderLayout6);
		// The chooser is told whether file mode is selected, so the same button picks either a
		// single LAS file or a folder and writes the result into jTextFieldOpenLas.
		jButtonOpenLas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jRadioButtonFileOrFolderFile.isSelected();
				DialogOpen.selectOpenLas(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldOpenLas,// 入力ファイル
						0,
						appMediator.getLandFrame());// フレーム
			}
		});
		// Exactly eleven components are added to this panel: file or folder mode, input, spacer,
		// intensity, memory, spacer, generation software, VLRs, and the three outputs. With a
		// fixed row count, a twelfth component would make GridLayout start a second column.
		jPanelCenter.setLayout(new GridLayout(11, 1, 0, 0));
		jPanelFileOrFolder.setBorder(new TitledBorder(null,"ファイル指定あるいはフォルダ指定", TitledBorder.LEADING,TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		// A row count of 0 lets GridLayout derive the rows from the two columns, so each radio
		// pair sits side by side.
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode is the built-in default, and the ButtonGroup keeps at most one of the two
		// radios selected.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jButtonOpenLas.setText("選択...");
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenLas);
		jPanelCenter.add(jLabelSpace1);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jTextFieldSaveLasUpper.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveLasUpper.setText("選択...");
		// Each output chooser reuses the input's file-or-folder flag, so the outputs are files
		// when the input is a file and folders when it is a folder.
		jButtonSaveLasUpper.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldSaveLasUpper,
						appMediator.getLandFrame());// フレーム
			}
		});
		jPanelGenerationSoftware.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), "Generation Software",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelGenerationSoftware.setLayout(gl_jPanelGenerationSoftware);
		gl_jPanelGenerationSoftware.setColumns(2);
		gl_jPanelGenerationSoftware.setRows(0);
		jRadioButtonGenerationSoftwareThis.setText("このアプリケーション");
		jRadioButtonGenerationSoftwareThis.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelProcessIntensity.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), "Intensityの下限値と上限値（Intensityの値は0から65536）",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelProcessIntensity);
		// Four columns give one row laid out as lower field, its label, upper field, its label.
		jPanelProcessIntensity.setLayout(new GridLayout(0, 4, 0, 0));
		jTextFieldValueLower.setHorizontalAlignment(SwingConstants.RIGHT);
		// The bounds default to 0 and 65536. They are kept as text and parsed only when
		// getValueLower or getValueUpper is called.
		jTextFieldValueLower.setText("0");
		jTextFieldValueLower.setColumns(10);
		jPanelProcessIntensity.add(jTextFieldValueLower);
		jPanelProcessIntensity.add(JLabelValueUpper);
		jTextFieldValueUpper.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldValueUpper.setText("65536");
		jTextFieldValueUpper.setColumns(10);
		jPanelProcessIntensity.add(jTextFieldValueUpper);
		jPanelProcessIntensity.add(jLabelValueUpper);
		jPanelMemory.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), "メモリ使用量、処理時間",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelMemory);
		jPanelMemory.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupMemory.add(jRadioButtonMemoryLot);
		// Built-in default is the faster, memory-heavy mode; isMemoryLot and isMemoryFew read this
		// pair.
		jRadioButtonMemoryLot.setSelected(true);
		jPanelMemory.add(jRadioButtonMemoryLot);
		buttonGroupMemory.add(jRadioButtonMemoryFew);
		jPanelMemory.add(jRadioButtonMemoryFew);
		jPanelCenter.add(jLabelSpace2);
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		// The generation software defaults to the string stored in the source LAS rather than this
		// application.
		jRadioButtonGenerationSoftwareOpen.setSelected(true);
		jRadioButtonGenerationSoftwareOpen.setText("元のLASに記録されている文字列");
		jRadioButtonGenerationSoftwareOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen, null);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis, null);
		jPanelCenter.add(jPanelGenerationSoftware);
		jPanelVariableLengthRecords.setBorder(new TitledBorder(null,
				"Variable Length Records (VLRs)", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelVariableLengthRecords);
		jPanelVariableLengthRecords.setLayout(new GridLayout(1, 0, 0, 0));
		// VLR copying is on by default.
		jCheckBoxVariableLengthRecords.setSelected(true);
		jPanelVariableLengthRecords.add(jCheckBoxVariableLengthRecords);
		jPanelSaveLasUpper.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"LAS(.las)ファイル出力　上限値より大きい値",
				TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveLasUpper.setLayout(bl_jPanelSaveLasUpper);
		jPanelSaveLasUpper.add(jTextFieldSaveLasUpper, BorderLayout.CENTER);
		jPanelSaveLasUpper.add(jButtonSaveLasUpper, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveLasUpper);
		// The output checkboxes use ActionListeners, which fire on user clicks. A programmatic
		// setSelected does not fire them, so the loading paths call updateEnabled explicitly.
		jCheckBoxSaveLasUpper.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSaveLasUpper.add(jCheckBoxSaveLasUpper, BorderLayout.WEST);
		jPanelSaveLasCenter.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"LAS(.las)ファイル出力　範囲内（下限値以上、上限値以下）",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveLasCenter);
		jPanelSaveLasCenter.setLayout(new BorderLayout());
		jTextFieldSaveLasCenter.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveLasCenter.add(jTextFieldSaveLasCenter, BorderLayout.CENTER);
		jButtonSaveLasCenter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldSaveLasCenter,
						appMediator.getLandFrame());// フレーム
			}
		});
		jButtonSaveLasCenter.setText("選択...");
		jPanelSaveLasCenter.add(jButtonSaveLasCenter, BorderLayout.EAST);
		jCheckBoxSaveLasCenter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// Only the in-range output is checked by default. Once updateEnabled runs, the upper and
		// lower path fields and their buttons start disabled.
		jCheckBoxSaveLasCenter.setSelected(true);
		jPanelSaveLasCenter.add(jCheckBoxSaveLasCenter, BorderLayout.WEST);
		jPanelSaveLasLower.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"LAS(.las)ファイル出力　下限値より小さい値",
				TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveLasLower);
		jPanelSaveLasLower.setLayout(new BorderLayout());
		jTextFieldSaveLasLower.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveLasLower.add(jTextFieldSaveLasLower, BorderLayout.CENTER);
		jButtonSaveLasLower.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldSaveLasLower,
						appMediator.getLandFrame());// フレーム
			}
		});
		jButtonSaveLasLower.setText("選択...");
		jPanelSaveLasLower.add(jButtonSaveLasLower, BorderLayout.EAST);
		jCheckBoxSaveLasLower.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSaveLasLower.add(jCheckBoxSaveLasLower, BorderLayout.WEST);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		// The help topic key is the class's simple name written as a literal, so renaming the
		// class does not change which help is shown.
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("LASDivideByIntensity0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * INIファイルと画面の値を読み書きする。
	 *
	 * @param isRead
	 *            INI読み込み対象か(true)、INI出力対象か(false)
	 * @param file
	 *            iniファイル、なければnull
	 */
	void updateIni(boolean isRead, File file) {
		// A fresh DialogInit is created on every call, so each read or write starts from the menu
		// and action identity rather than any earlier state.
		DialogInit init = new DialogInit(menuName, classNameAction);
		if (isRead) {
			// A null file means the default INI for this menu; otherwise the chosen file is read
			// and its report goes to the application's report.
			if (file == null) {
				// INIファイルの読み込み
				init.readFile();
			} else {
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// コンポーネントの値更新
		init.updateIni(jRadioButtonFileOrFolderFile,"jRadioButtonFileOrFolderFile", isRead);
		init.updateIni(jRadioButtonFileOrFolderFolder,"jRadioButtonFileOrFolderFolder", isRead);
		init.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", isRead);
		init.updateIni(jTextFieldValueLower, "jTextFieldValueLower", isRead);
		init.updateIni(jTextFieldValueUpper, "jTextFieldValueUpper", isRead);
		init.updateIni(jRadioButtonMemoryLot, "jRadioButtonMemoryLot", isRead);
		init.updateIni(jRadioButtonMemoryFew, "jRadioButtonMemoryFew", isRead);
		init.updateIni(jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis", isRead);
		init.updateIni(jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen", isRead);
		init.updateIni(jCheckBoxVariableLengthRecords, "jCheckBoxVariableLengthRecords", isRead);
		init.updateIni(jCheckBoxSaveLasUpper, "jCheckBoxSaveLasUpper", isRead);
		init.updateIni(jCheckBoxSaveLasCenter, "jCheckBoxSaveLasCenter", isRead);
		init.updateIni(jCheckBoxSaveLasLower, "jCheckBoxSaveLasLower", isRead);
		init.updateIni(jTextFieldSaveLasUpper, "jTextFieldSaveLasUpper", isRead);
		init.updateIni(jTextFieldSaveLasCenter, "jTextFieldSaveLasCenter", isRead);
		init.updateIni(jTextFieldSaveLasLower, "jTextFieldSaveLasLower", isRead);

		// The write happens only after every widget has been copied into init. A read instead ends
		// with updateEnabled, so the enabled state of the path fields matches the checkboxes that
		// were just loaded.
		if (!isRead) {
			if (file == null) {
				// INIファイルへの保存
				init.saveFile();
			} else {
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// 有効無効の更新
			updateEnabled();
		}
	}

	/**
	 * 有効/無効の更新
	 */
	private void updateEnabled() {
		// Each of the three outputs is handled on its own. For example, with only the center
		// checkbox selected, the center field and button are enabled and the upper and lower ones
		// are disabled.
		boolean isUpper = jCheckBoxSaveLasUpper.isSelected();
		jTextFieldSaveLasUpper.setEnabled(isUpper);
		jButtonSaveLasUpper.setEnabled(isUpper);
		boolean isCenter = jCheckBoxSaveLasCenter.isSelected();
		jTextFieldSaveLasCenter.setEnabled(isCenter);
		jButtonSaveLasCenter.setEnabled(isCenter);
		boolean isLower = jCheckBoxSaveLasLower.isSelected();
		jTextFieldSaveLasLower.setEnabled(isLower);
		jButtonSaveLasLower.setEnabled(isLower);
	}

	/**
	 * 初期化
	 */
	void initialize() {
		// Resets the result to cancelled and resyncs the enabled state, so a reused dialog
		// instance does not carry over an earlier OK.
		updateEnabled();
		isOK = false;
	}

	/**
	 * OK/Cancel
	 *
	 * @return OKか
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * ファイル指定か
	 *
	 * @return ファイル指定ならtrue、フォルダ指定ならfalse
	 */
	boolean isFileOrFolderFile() {
		// Returns false in folder mode; the input and output paths are then folder paths.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * 入力LASファイル
	 *
	 * @return 入力LASファイル
	 */
	String getOpenLas() {
		return jTextFieldOpenLas.getText();
	}

	/**
	 * 値下限値の取得
	 *
	 * @return 値下限値
	 */
	int getValueLower() {
		// The text is passed straight to StringUtil.parseInt; it is not checked here against the
		// upper bound or the 0 to 65536 range given in the panel title.
		return StringUtil.parseInt(jTextFieldValueLower.getText());
	}

	/**
	 * 値上限値の取得
	 *
	 * @return 値上限値
	 */
	int getValueUpper() {
		return StringUtil.parseInt(jTextFieldValueUpper.getText());
	}

	/**
	 * メモリ多い、短い
	 *
	 * @return メモリ多い、短い
	 */
	boolean isMemoryLot() {
		// The memory pair shares buttonGroupMemory, so at most one of isMemoryLot and isMemoryFew
		// is true.
		return jRadioButtonMemoryLot.isSelected();
	}

	/**
	 * メモリ少ない、長い
	 *
	 * @return メモリ少ない、長い
	 */
	boolean isMemoryFew() {
		return jRadioButtonMemoryFew.isSelected();
	}

	/**
	 * Generation Software : このアプリケーション
	 *
	 * @return Generation Software : このアプリケーション
	 */
	boolean isGenerationSoftwareThis() {
		// The generation software pair shares one ButtonGroup, so at most one of this and
		// isGenerationSoftwareOpen is true.
		return jRadioButtonGenerationSoftwareThis.isSelected();
	}

	/**
	 * Generation Software : 元のLASに記録されている文字列
	 *
	 * @return Generation Software : 元のLASに記録されている文字列
	 */
	boolean isGenerationSoftwareOpen() {
		return jRadioButtonGenerationSoftwareOpen.isSelected();
	}

	/**
	 * Variable Length Records (VLRs) をコピーする
	 *
	 * @return Variable Length Records (VLRs) をコピーする
	 */
	boolean isVariableLengthRecords() {
		return jCheckBoxVariableLengthRecords.isSelected();
	}

	/**
	 * LAS(.las)ファイル出力　上限値より大きい
	 *
	 * @return LAS(.las)ファイル出力　上限値より大きい、出力しない場合はnull
	 */
	String getSaveLasUpper() {
		// The null return is how callers learn that this output is disabled. When the box is
		// checked, the text is returned even if empty, because checkValid examines only the input
		// field.
		if (jCheckBoxSaveLasUpper.isSelected()) {
			return jTextFieldSaveLasUpper.getText();
		}
		return null;
	}

	/**
	 * LAS(.las)ファイル出力　範囲内
	 *
	 * @return LAS(.las)ファイル出力　範囲内、出力しない場合はnull
	 */
	String getSaveLasCenter() {
		// Same rule as getSaveLasUpper: null when the in-range output is unchecked, otherwise the
		// raw field text.
		if (jCheckBoxSaveLasCenter.isSelected()) {
			return jTextFieldSaveLasCenter.getText();
		}
		return null;
	}

	/**
	 * LAS(.las)ファイル出力　下限値より小さい
	 *
	 * @return LAS(.las)ファイル出力　下限値より小さい、出力しない場合はnull
	 */
	String getSaveLasLower() {
		// Same rule for the below-lower output: null when unchecked, otherwise the raw field text.
		if (jCheckBoxSaveLasLower.isSelected()) {
			return jTextFieldSaveLasLower.getText();
		}
		return null;
	}

	/**
	 * 入力チェック
	 *
	 * @return 入力が正しいか
	 */
	private boolean checkValid() {
		// Only the input path is checked, using menuName and the label given here for the message.
		// Bounds and output paths pass through unvalidated.
		if (!SwingUtil.checkString(menuName, "LASの入力ファイル、入力フォルダ", jTextFieldOpenLas)) {
			return false;
		}
		return true;
	}

	/**
	 * Dialogの位置をフレームの中央位置に設定する。
	 *
	 * @param frame
	 *            フレーム
	 */
	void setLocationToCenter(JFrame frame) {
		// Centres on the frame, then clamps to the screen. Example: a 400x300 dialog over an
		// 800x600 frame at (100,50) moves by (200,150) to (300,200). On a 1920x1080 screen the
		// upper limit is 1520 for x and 780 for y, so it stays at (300,200).
		Dimension d0 = getSize();
		Dimension d1 = frame.getSize();
		Dimension sc = getToolkit().getScreenSize();
		Point p0 = frame.getLocation();
		p0.translate((d1.width - d0.width) / 2, (d1.height - d0.height) / 2);
		// 位置範囲のチェック
		p0.x = Math.max(0, Math.min(p0.x, sc.width - getSize().width));
		p0.y = Math.max(0, Math.min(p0.y, sc.height - getSize().height));
		setLocation(p0.x, p0.y);
	}

	/**
	 * OK処理
	 */
	private void processOk() {
		// 入力チェック
		if (checkValid() == false) {
			// On failed validation the dialog stays open and isOK keeps its current value, so the
			// user can correct the input.
			return;
		}

		// 画面の設定をINIに書き出す
		updateIni(false, null);

		// 終了
		isOK = true;
		// isOK is set before dispose, which ends the modal wait; the caller then reads the
		// getters, whose widgets keep their values after dispose.
		this.dispose();
	}

	/**
	 * キャンセル処理
	 */
	private void processCancel() {
		// 終了
		isOK = false;
		// Nothing is written to the INI, so edits made in this session are not saved as the next
		// defaults.
		this.dispose();
	}

	/**
	 * 初期値保存処理
	 */
	private void processInitSave() {
		// A null file from the save chooser skips the write. Otherwise the current screen values
		// go to the chosen file instead of the default INI.
		File file = DialogInit.getFileSave(this.menuName, this);
		if (file != null) {
			// 画面の設定をINIファイルへ出力
			this.updateIni(false, file);
		}
	}

	/**
	 * 初期値読込処理
	 */
	private void processInitOpen() {
		// Loading a chosen file goes through updateIni's read path. That path replaces the widget
		// values and then refreshes the enabled state of the output fields.
		File file = DialogInit.getFileOpen(this.menuName, this);
		if (file != null) {
			// INIファイルから画面の設定を読込
			this.updateIni(true, file);
		}
	}

}
