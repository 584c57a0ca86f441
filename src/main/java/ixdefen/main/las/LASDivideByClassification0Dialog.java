/*
 * Modal Swing dialog that collects the settings for splitting LAS data by Classification value:
 * input file or folder, output path, memory/time trade-off, output file name order, Generation
 * Software source and whether to copy VLRs. The constructor builds the layout with jbInit and then
 * loads saved values through updateIni(true, iniFile), so stored settings override the defaults
 * set during layout. OK validates both path fields, writes the settings to the default ini, sets
 * isOK and disposes; Cancel only clears isOK. The getters read the live control state, and
 * initialize clears isOK before each showing.
 */
package ixdefen.main.las;

import java.awt.BorderLayout;
import java.awt.Color;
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
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

// LASをClassificationの値で分割する処理の入力ダイアログ。
class LASDivideByClassification0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used for the title, as the DialogInit key together with classNameAction, and in validation
	 * and ini-file chooser messages.
	 */
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	
	/**
	 * Becomes true only in processOk after validation and saving succeed; processCancel and
	 * initialize set it back to false.
	 */
	private boolean isOK;
	
	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JTextField jTextFieldSaveLas = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenLas = new JPanel();
	private final JButton jButtonOpenLas = new JButton();
	private final BorderLayout borderLayout6 = new BorderLayout();
	private final BorderLayout bl_jPanelSaveLas = new BorderLayout();
	private final JButton jButtonSaveLas = new JButton();
	private final JPanel jPanelSaveLas = new JPanel();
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
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelFileName = new JPanel();
	private final JRadioButton jRadioButtonFileNameNameClassification = new JRadioButton("元のファイル名とClassificationの値");
	private final JPanel jPanelMemory = new JPanel();
	/**
	 * Label means less memory and longer processing; its partner below means more memory and
	 * shorter processing, and that one is selected by default.
	 */
	private final JRadioButton jRadioButtonMemoryFew = new JRadioButton("少ない、長い");
	private final JRadioButton jRadioButtonMemoryLot = new JRadioButton("多い、短い");
	private final ButtonGroup buttonGroupMemory = new ButtonGroup();
	private final JPanel jPanelVariableLengthRecords = new JPanel();
	private final JCheckBox jCheckBoxVariableLengthRecords = new JCheckBox("Variable Length Records (VLRs) をコピーする");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JRadioButton jRadioButtonFileNameClassificationName = new JRadioButton("Classificationの値と元のファイル名");
	private final ButtonGroup buttonGroupFileName = new ButtonGroup();
	
	/**
	 * If jbInit throws, the trace is printed and construction continues, so the dialog may be
	 * partly built but the ini values are still loaded; a null iniFile reads the default ini.
	 */
	LASDivideByClassification0Dialog(String menuName, String classNameAction, File iniFile, AppMediator appMediator) {
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateIni(true, iniFile);
	}

	private void jbInit() throws Exception {
		// ボタン配置パネル
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { processOk(); }});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { processCancel(); }});
		// Modal, so showing the dialog blocks the caller until processOk or processCancel disposes
		// it.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { processInitSave(); }});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { processInitOpen(); }});
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		
		// LASファイル(.las)入力
		jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"LASファイル(.las)入力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenLas.setLayout(borderLayout6);
		jButtonOpenLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jRadioButtonFileOrFolderFile.isSelected();
				// Passes whether file mode is selected, so the chooser follows the file/folder
				// radio choice; the text field receives the result.
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLas, 0, appMediator.getLandFrame());
			}
		});
		// Ten rows, one column: exactly ten children are added below, and the order of the add
		// calls sets their top-to-bottom order; an eleventh add would make GridLayout open a
		// second column.
		jPanelCenter.setLayout(new GridLayout(10, 1, 0, 0));
		
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		
		jButtonOpenLas.setText("選択...");
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenLas);
		jPanelCenter.add(jLabelSpace0);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		
		// LASファイル(.las)出力
		jTextFieldSaveLas.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveLas.setText("選択...");
		jButtonSaveLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Always called with false, whatever the file/folder choice above is.
				DialogSave.selectSaveLas(false, jTextFieldSaveLas, appMediator.getLandFrame());
			}
		});
		jPanelGenerationSoftware.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Generation Software", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelGenerationSoftware.setLayout(gl_jPanelGenerationSoftware);
		// Rows 0 with 2 columns lays the two radio buttons side by side and adds rows only as
		// needed.
		gl_jPanelGenerationSoftware.setColumns(2);
		gl_jPanelGenerationSoftware.setRows(0);
		jRadioButtonGenerationSoftwareThis.setSelected(true);
		jRadioButtonGenerationSoftwareThis.setText("このアプリケーション");
		// updateEnabled has an empty body, so these two listeners have no visible effect.
		jRadioButtonGenerationSoftwareThis.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonGenerationSoftwareOpen.setText("元のLASに記録されている文字列");
		jRadioButtonGenerationSoftwareOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelCenter.add(jLabelSpace1);
		
		jPanelMemory.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "メモリ使用量、処理時間", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelMemory);
		jPanelMemory.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupMemory.add(jRadioButtonMemoryLot);
		jRadioButtonMemoryLot.setSelected(true);
		jPanelMemory.add(jRadioButtonMemoryLot);
		
		buttonGroupMemory.add(jRadioButtonMemoryFew);
		jPanelMemory.add(jRadioButtonMemoryFew);
		jPanelCenter.add(jLabelSpace2);
		
		jPanelFileName.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "出力するファイル名", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileName);
		jPanelFileName.setLayout(new GridLayout(0, 2, 0, 0));
		
		buttonGroupFileName.add(jRadioButtonFileNameNameClassification);
		jRadioButtonFileNameNameClassification.setSelected(true);
		jPanelFileName.add(jRadioButtonFileNameNameClassification);
		jPanelFileName.add(jRadioButtonFileNameClassificationName);
		buttonGroupFileName.add(jRadioButtonFileNameClassificationName);
		
		// The "This" button was selected before joining the group; ButtonGroup keeps that
		// selection because the group has none yet.
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis, null);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen, null);
		jPanelCenter.add(jPanelGenerationSoftware);
		
		jPanelVariableLengthRecords.setBorder(new TitledBorder(null, "Variable Length Records (VLRs)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelVariableLengthRecords);
		jPanelVariableLengthRecords.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelVariableLengthRecords.add(jCheckBoxVariableLengthRecords);
		
		jPanelSaveLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"LAS(.las)ファイル出力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveLas.setLayout(bl_jPanelSaveLas);
		jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
		jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveLas);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The class name string is the help topic key.
				DialogHelp.processHelp("LASDivideByClassification0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);

	}

	// iniファイルを読み込みあるいは書き出し
	void updateIni(boolean read, File iniFile) {
		// A fresh DialogInit per call, keyed by menu and action class name, so each menu keeps its
		// own settings.
		DialogInit dialogIni = new DialogInit(menuName, classNameAction);
		// With a nested if and no braces, this else binds to the inner if: a null file reads the
		// default ini, otherwise the given path is read and reported to the land report.
		if (read)
			if (iniFile == null) dialogIni.readFile();
			else dialogIni.readFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
		// Each control is stored under its own field name, and the same list serves both reading
		// and writing, so a new control needs one line here to be persisted. Both buttons of each
		// radio pair are stored so either state restores.
		dialogIni.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
		dialogIni.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);
		dialogIni.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", read);
		dialogIni.updateIni(jRadioButtonMemoryLot, "jRadioButtonMemoryLot", read);
		dialogIni.updateIni(jRadioButtonMemoryFew, "jRadioButtonMemoryFew", read);
		dialogIni.updateIni(jRadioButtonFileNameNameClassification, "jRadioButtonFileNameNameClassification", read);
		dialogIni.updateIni(jRadioButtonFileNameClassificationName, "jRadioButtonFileNameClassificationName", read);
		dialogIni.updateIni(jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis", read);
		dialogIni.updateIni(jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen", read);
		dialogIni.updateIni(jCheckBoxVariableLengthRecords, "jCheckBoxVariableLengthRecords", read);
		dialogIni.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", read);
		// The first else binds to the inner if and the second to if (!read), so saving picks the
		// default or given file, while reading ends with updateEnabled.
		if (!read)
			if (iniFile == null) dialogIni.saveFile();
			else dialogIni.saveFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
		else {
			updateEnabled();
		}
	}
	
	// 有効・無効を切り替える項目はない。
	private void updateEnabled() {
	}
	
	/**
	 * Clears isOK so an earlier OK does not carry over into a new showing of the same instance.
	 */
	void initialize() {
		updateEnabled();
		this.isOK = false;
	}

	boolean isOK() { return isOK; }
	/**
	 * Each getter reads the control at call time, not a snapshot taken at OK.
	 */
	boolean isFileOrFolderFile() { return jRadioButtonFileOrFolderFile.isSelected(); }
	String getOpenLas() { return jTextFieldOpenLas.getText(); }
	boolean isMemoryLot() { return jRadioButtonMemoryLot.isSelected(); }
	boolean isMemoryFew() { return jRadioButtonMemoryFew.isSelected(); }
	boolean isFileNameNameClassification() { return jRadioButtonFileNameNameClassification.isSelected(); }
	boolean isFileNameClassificationName() { return jRadioButtonFileNameClassificationName.isSelected(); }
	boolean isGenerationSoftwareThis() { return jRadioButtonGenerationSoftwareThis.isSelected(); }
	boolean isGenerationSoftwareOpen() { return jRadioButtonGenerationSoftwareOpen.isSelected(); }
	boolean isVariableLengthRecords() { return jCheckBoxVariableLengthRecords.isSelected(); }
	String getSaveLas() { return jTextFieldSaveLas.getText(); }

	/**
	 * Checks input then output and stops at the first field SwingUtil.checkString rejects, so the
	 * output field is not checked while the input fails.
	 */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "LASの入力ファイル、入力フォルダ", jTextFieldOpenLas)) return false;
		if (!SwingUtil.checkString(menuName, "LASの出力ファイル、出力フォルダ", jTextFieldSaveLas)) return false;
		return true;
	}
	
	
	// 親フレームの中央に配置(画面外にはみ出さない)
	void setLocationToCenter(JFrame parent) {
		Dimension myDim = this.getSize();
		Dimension parentDim = parent.getSize();
		Dimension scrDim = getToolkit().getScreenSize();
		Point loc = parent.getLocation();
		// Example: parent at (100,50) sized 800x600 and a 400x300 dialog give (100+200, 50+150) =
		// (300,200).
		loc.translate((parentDim.width - myDim.width)/2, (parentDim.height - myDim.height)/2);
		// Clamps so the dialog's right edge stays on screen; on a 1920-wide screen a 400-wide
		// dialog keeps x in 0..1520. If the dialog is wider than the screen, min goes negative and
		// max brings it to 0.
		loc.x = Math.max(0, Math.min(loc.x,scrDim.width - this.getSize().width));
		loc.y = Math.max(0, Math.min(loc.y,scrDim.height - this.getSize().height));
		this.setLocation(loc.x,loc.y);
	}

	private void processOk() {
		if (!checkValid()) return;
		// Validation comes first so invalid values are never saved; saving to the default ini
		// makes the next dialog open with these values.
		updateIni(false, null);
		isOK = true;
		// dispose ends the modal wait, so isOK must be set before it for the caller to see the
		// result.
		dispose();
	}

	private void processCancel() {
		// Cancel leaves the ini untouched, so the next opening shows the last saved values.
		isOK = false;
		dispose();
	}
	

	private void processInitSave() {
		// A null result skips saving; otherwise all current control values are written to the
		// chosen file.
		File inputFile = DialogInit.getFileSave(menuName, this);
		if (inputFile != null) updateIni(false, inputFile);
	}
	
	private void processInitOpen() {
		File inputFile = DialogInit.getFileOpen(menuName, this);
		// Loading replaces every stored control value and then calls updateEnabled through
		// updateIni.
		if (inputFile != null) updateIni(true, inputFile);
	}
	
}
