/*
 * Modal Swing dialog that collects the settings for splitting LAS point data by a per-record
 * value: an input file or folder, an output path, whether to split by Point Source ID or by
 * Classification, a memory versus time choice, a file-name prefix option, the Generation Software
 * source and whether to copy VLRs. The constructor builds the controls in jbInit and then loads
 * stored settings through updateIni with readFlag true. OK validates both paths, saves the
 * settings with readFlag false, sets isOK and disposes the dialog. Callers read the result through
 * isOK and the getters once the modal dialog closes, and initialize clears isOK before the dialog
 * is reused.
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
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

class LASDivideByRecord0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Used as the title prefix, as a DialogInit argument, as the key for the settings-file
	 * choosers and as the first argument to every SwingUtil.checkString call.
	 */
	private String menuName;
	/**
	 * Passed only to the DialogInit instances created in updateIni.
	 */
	private String classNameAction;
	private AppMediator appMediator;
	
	/**
	 * Result flag returned by isOK(); processOk sets it true only after validation and saving,
	 * while processCancel and initialize reset it to false.
	 */
	private boolean isOK;
	
    // メイン・パネル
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
	// App Help
	private final JButton jButtonHelp = new JButton("ヘルプ");

	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelProcessPointSourceID = new JPanel();
	private final JRadioButton jRadioButtonProcessPointSourceID = new JRadioButton("Point Source ID の値別に分割する");
	private final JPanel jPanelMemory = new JPanel();
	private final JRadioButton jRadioButtonMemoryFew = new JRadioButton("少ない、長い");
	private final JRadioButton jRadioButtonMemoryLot = new JRadioButton("多い、短い");
	private final ButtonGroup buttonGroupMemory = new ButtonGroup();
	private final JPanel jPanelPrefixLasFileName = new JPanel();
	private final JCheckBox jCheckBoxPrefixLasFileName = new JCheckBox("入力LASファイル名を接頭辞にする");
	private final JPanel jPanelVariableLengthRecords = new JPanel();
	private final JCheckBox jCheckBoxVariableLengthRecords = new JCheckBox("Variable Length Records (VLRs) をコピーする");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelProcessClassification = new JPanel();
	private final JRadioButton jRadioButtonProcessClassification = new JRadioButton("Classfication の値別に分割する");
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	
	/**
	 * Builds the controls first, then reads settings into them. A null file makes updateIni call
	 * the no-argument readFile; otherwise the given file is read by its absolute path. An
	 * exception from jbInit is only printed, so updateIni still runs on a partly built dialog.
	 */
	LASDivideByRecord0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        updateIni(true, file);
	}
	
	private void jbInit() throws Exception{
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent event){
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent event){
				processCancel();
			}
		});
 	    	// Modal, so showing the dialog blocks the caller until it is disposed or closed, after
 	    	// which isOK and the getters can be read.
 	    	setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent event){
				processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent event){
				processInitOpen();
			}
		});
		
   		// Buttons in the south row appear in this order: OK, Cancel, save settings, open settings;
   		// the help button is appended last, at the end of jbInit.
   		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		
  		jTextFieldOpenLas.setHorizontalAlignment(JTextField.LEFT);

		jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)入力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenLas.setLayout(borderLayout6);
		jButtonOpenLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent event){
				jRadioButtonFileOrFolderFile.isSelected();
				// Passes the file-or-folder choice and the input text field to
				// DialogOpen.selectOpenLas, with the main frame as the parent window.
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLas, 0, appMediator.getLandFrame());
			}
		});
		// The 12 rows match the twelve components added below, in order, including the three empty
		// spacer labels; adding a thirteenth component makes GridLayout compute two columns
		// instead of one.
		jPanelCenter.setLayout(new GridLayout(12, 1, 0, 0));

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
		jTextFieldSaveLas.setHorizontalAlignment(JTextField.LEFT);
		
		jButtonSaveLas.setText("選択...");
		jButtonSaveLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent event){
				DialogSave.selectSaveLas(false, jTextFieldSaveLas, appMediator.getLandFrame());
			}
		});
		jPanelGenerationSoftware.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Generation Software", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelGenerationSoftware.setLayout(gl_jPanelGenerationSoftware);
		// Zero rows with two columns lets the grid add rows as needed, so the two radios sit side
		// by side on one row.
		gl_jPanelGenerationSoftware.setColumns(2);
		gl_jPanelGenerationSoftware.setRows(0);
		jRadioButtonGenerationSoftwareThis.setSelected(true);
		jRadioButtonGenerationSoftwareThis.setText("このアプリケーション");
		jRadioButtonGenerationSoftwareThis.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent event){
				updateEnabled();
			}
		});
		jRadioButtonGenerationSoftwareOpen.setText("元のLASに記録されている文字列");
		jRadioButtonGenerationSoftwareOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent event){
				updateEnabled();
			}
		});

		jPanelProcessPointSourceID.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelProcessPointSourceID);
		jPanelProcessPointSourceID.setLayout(new GridLayout(1, 0, 0, 0));
		// The two process radios sit in separate titled panels but share buttonGroupProcess, so
		// selecting one clears the other; Point Source ID is preselected.
		buttonGroupProcess.add(jRadioButtonProcessPointSourceID);
		jRadioButtonProcessPointSourceID.setSelected(true);
		jPanelProcessPointSourceID.add(jRadioButtonProcessPointSourceID);

		jPanelProcessClassification.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelProcessClassification);
		jPanelProcessClassification.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupProcess.add(jRadioButtonProcessClassification);
		jPanelProcessClassification.add(jRadioButtonProcessClassification);
		jPanelCenter.add(jLabelSpace1);

		jPanelMemory.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "メモリ使用量、処理時間", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelMemory);
		jPanelMemory.setLayout(new GridLayout(0, 2, 0, 0));
		// Lot is added first and preselected. The defaults set in jbInit are applied before the
		// constructor calls updateIni with readFlag true.
		buttonGroupMemory.add(jRadioButtonMemoryLot);
		jRadioButtonMemoryLot.setSelected(true);
		jPanelMemory.add(jRadioButtonMemoryLot);
		buttonGroupMemory.add(jRadioButtonMemoryFew);
		jPanelMemory.add(jRadioButtonMemoryFew);
		jPanelCenter.add(jLabelSpace2);

		jPanelPrefixLasFileName.setBorder(new TitledBorder(null, "出力するLASファイル名", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelPrefixLasFileName);
		jPanelPrefixLasFileName.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelPrefixLasFileName.add(jCheckBoxPrefixLasFileName);
		// The Generation Software radios join their group here, after their listeners were
		// attached above; This is the preselected one.
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis, null);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen, null);
		
		jPanelCenter.add(jPanelGenerationSoftware);

		jPanelVariableLengthRecords.setBorder(new TitledBorder(null, "Variable Length Records (VLRs)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelVariableLengthRecords);
		jPanelVariableLengthRecords.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelVariableLengthRecords.add(jCheckBoxVariableLengthRecords);
		jPanelSaveLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)ファイル出力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveLas.setLayout(bl_jPanelSaveLas);
		jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);

 		jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
		
		jPanelCenter.add(jPanelSaveLas);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent event){
				// Help is looked up by this fixed key string, not by menuName.
				DialogHelp.processHelp("LASDivideByRecord0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * One routine serves both directions. With readFlag true it reads a settings file first and
	 * then walks the controls; with false it walks the controls and then saves. A null file uses
	 * DialogInit's no-argument readFile or saveFile; otherwise the file's absolute path and the
	 * land report are passed. A control left out of the list below is neither read nor saved.
	 */
	void updateIni(boolean readFlag, File file) { // IN:読み込み時か否か
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (readFlag) {
			// 設定ファイルを読み込み
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each call pairs one control with its key string and the direction flag. The same keys
		// and order serve reading and saving, so a renamed key must change only here to stay
		// consistent in both directions.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", readFlag);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", readFlag);
		dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", readFlag);
		dialogInit.updateIni(jRadioButtonProcessPointSourceID, "jRadioButtonProcessPointSourceID", readFlag);
		dialogInit.updateIni(jRadioButtonProcessClassification, "jRadioButtonProcessClassification", readFlag);
		dialogInit.updateIni(jRadioButtonMemoryLot, "jRadioButtonMemoryLot", readFlag);
		dialogInit.updateIni(jRadioButtonMemoryFew, "jRadioButtonMemoryFew", readFlag);
		dialogInit.updateIni(jCheckBoxPrefixLasFileName, "jCheckBoxPrefixLasFileName", readFlag);
		dialogInit.updateIni(jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis", readFlag);
		dialogInit.updateIni(jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen", readFlag);
		dialogInit.updateIni(jCheckBoxVariableLengthRecords, "jCheckBoxVariableLengthRecords", readFlag);
		dialogInit.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", readFlag);
		// updateEnabled runs only on the read path, after all controls have been walked.
		if (!readFlag) {
			// 設定ファイルを保存
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// Enabled 更新
			updateEnabled();
		}
	}
	
	private void updateEnabled() {
	}

	/**
	 * Clears isOK so a reused dialog does not report the previous OK; call it before showing the
	 * dialog again.
	 */
	void initialize() {
		updateEnabled();
		isOK = false;
	}
	
	boolean isOK() {
		return isOK;
	}
	
	/**
	 * The getters read the live controls, so they return whatever state the controls had when the
	 * dialog closed, even after Cancel; check isOK first.
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}
	
	/**
	 * Returns the raw text, which names a file or a folder depending on isFileOrFolderFile.
	 */
	String getOpenLas() {
		return jTextFieldOpenLas.getText();
	}

	boolean isProcessPointSourceID() {
		return jRadioButtonProcessPointSourceID.isSelected();
	}

	boolean isProcessClassification() {
		return jRadioButtonProcessClassification.isSelected();
	}

	boolean isMemoryLot() {
		return jRadioButtonMemoryLot.isSelected();
	}

	boolean isMemoryFew() {
		return jRadioButtonMemoryFew.isSelected();
	}

	boolean isPrefixLasFileName() {
		return jCheckBoxPrefixLasFileName.isSelected();
	}

	boolean isGenerationSoftwareThis() {
		return jRadioButtonGenerationSoftwareThis.isSelected();
	}

	boolean isGenerationSoftwareOpen() {
		return jRadioButtonGenerationSoftwareOpen.isSelected();
	}

	boolean isVariableLengthRecords() {
		return jCheckBoxVariableLengthRecords.isSelected();
	}

	String getSaveLas() {
		return jTextFieldSaveLas.getText();
	}

	/**
	 * Checks the input field and then the output field, stopping at the first failure, so the
	 * output field is checked only once the input passes. The labels mention both file and folder
	 * because either mode may be chosen.
	 */
	private boolean checkValid() {
		boolean isValid;
		isValid = SwingUtil.checkString(menuName, "LASの入力ファイル、入力フォルダ", jTextFieldOpenLas);
		if (!isValid) {
			return false;
		}
		isValid = SwingUtil.checkString(menuName, "LASの出力ファイル、出力フォルダ", jTextFieldSaveLas);
		if (!isValid) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Centres the dialog over the frame. Example: frame at (100, 50) sized 800x600 with a 400x300
	 * dialog shifts the point by (200, 150) to (300, 200). Call it after the dialog has its size,
	 * since getSize is read here.
	 */
	void setLocationToCenter(JFrame frame) {
		Dimension dialog = this.getSize();
		Dimension landFrame = frame.getSize();
		Dimension screen = this.getToolkit().getScreenSize();
		Point location = frame.getLocation();
		location.translate((landFrame.width - dialog.width) / 2, (landFrame.height - dialog.height) / 2);
		// Clamps the position so the dialog stays on screen. On a 1920-wide screen, an x of 2000
		// with a 400-wide dialog becomes 1520, and a negative x becomes 0. If the dialog is wider
		// than the screen, the limit is negative and max pins x to 0.
		location.x = Math.max(0, Math.min(location.x, screen.width - this.getSize().width));
		location.y = Math.max(0, Math.min(location.y, screen.height - this.getSize().height));
		this.setLocation(location.x, location.y);
	}

	/**
	 * Invalid input returns with the dialog still open and isOK unchanged. Otherwise the settings
	 * are saved to the default location (null file) before isOK is set and the dialog disposed.
	 */
	private void processOk(){
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		dispose();
	}
	
	/**
	 * Cancel does not call updateIni, so nothing is saved; it only clears isOK and disposes the
	 * dialog.
	 */
	private void processCancel(){
		isOK = false;
		dispose();
	}

	/**
	 * A null file from the chooser skips the save and leaves the dialog open. Otherwise the
	 * current control values are written to the chosen file.
	 */
	private void processInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}
	
	/**
	 * Passes readFlag true, so after the chosen file is read updateEnabled also runs, the same as
	 * at construction.
	 */
	private void processInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
	
}
