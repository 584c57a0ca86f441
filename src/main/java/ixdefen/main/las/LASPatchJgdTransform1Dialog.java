/*
 * Modal Swing dialog that gathers the settings for a height-correction pass over LAS point data:
 * the input LAS file or folder, its coordinate system (plane rectangular with a zone number from
 * the combo, or decimal latitude/longitude), a .par correction parameter file, forward or inverse
 * direction, the Generation Software string source, the Z decimal places and the output path. The
 * constructor builds the layout, fills the zone combo and restores the last saved settings. A
 * caller runs initialize(), shows the dialog, then reads isOK() and the getters once the modal
 * call returns. OK validates, writes the current settings to the default store and closes;
 * settings can also be saved to or loaded from a file the user chooses.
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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;

class LASPatchJgdTransform1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private AppMediator appMediator;
	/**
	 * True only after OK passed checkValid; Cancel and initialize() set it back to false, and
	 * closing the window leaves it untouched, so callers must run initialize() before each
	 * showing.
	 */
	private boolean isOK;
	/**
	 * Filled by SwingUtil in the constructor after jbInit; its zero-based selected index is turned
	 * into a coordinate system number by getCoordSystemNumber.
	 */
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JTextField jTextFieldSaveLas = new JTextField();
	
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenLas = new JPanel();
	private final JButton jButtonOpenLas = new JButton();
	private final BorderLayout bl_jPanelOpenLas = new BorderLayout();
	private final BorderLayout bl_jPanelSaveLas = new BorderLayout();
	
	private final JButton jButtonSaveLas = new JButton();
	
	private final JPanel jPanelSaveLas = new JPanel();
	
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelOpenPar = new JPanel();
	private final JTextField jTextFieldOpenPar = new JTextField();
	private final JButton jButtonOpenPar = new JButton();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelTransform = new JPanel();
	private final JRadioButton jRadioButtonTransformForward = new JRadioButton("順変換");
	private final JRadioButton jRadioButtonTransformBackword = new JRadioButton("逆変換");
	private final JPanel jPanelDecimalPlace = new JPanel();
	private final JRadioButton jRadioButtonDecimalPlace002 = new JRadioButton("2");
	private final JRadioButton jRadioButtonDecimalPlace003 = new JRadioButton("3");
	private final JRadioButton jRadioButtonDecimalPlace004 = new JRadioButton("4");
	private final JRadioButton jRadioButtonDecimalPlace001 = new JRadioButton("1");
	private final JRadioButton jRadioButtonDecimalPlace005 = new JRadioButton("5");
	private final ButtonGroup buttonGroupDecimalPlace = new ButtonGroup();
	private final ButtonGroup buttonGroupTransform = new ButtonGroup();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JRadioButton jRadioButtonDecimalPlaceNot = new JRadioButton("丸めない");
	private final JPanel panel = new JPanel();
	private final JRadioButton jRadioButtonGenerationSoftwareOpen = new JRadioButton();
	private final JRadioButton jRadioButtonGenerationSoftwareThis = new JRadioButton();
	private final ButtonGroup buttonGroupGenerationSoftware = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelCoordSystem = new JPanel();
	private final JRadioButton jRadioButtonCoordSystemXy = new JRadioButton();
	private final JRadioButton jRadioButtonCoordSystemBl = new JRadioButton();
	private final ButtonGroup buttonGroupCoordSystem = new ButtonGroup();
	
	/**
	 * The order matters: components and listeners are created first, then the combo gets its
	 * items, and only then are stored settings restored, so the restore sees the full item list.
	 * An exception from jbInit is only printed, so the dialog can still open partly built.
	 */
	LASPatchJgdTransform1Dialog(String title, AppMediator appMediatorArg) {
		setTitle(title);
		appMediator = appMediatorArg;
		
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		// Reads the default settings store for this dialog's title, which also refreshes the
		// combo's enabled state.
		updateIni(true, null);
	}
	
	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Modal, so setVisible(true) blocks until dispose() runs and the caller can read isOK()
		// immediately after.
		setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jTextFieldOpenLas.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenLas.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "LAS(.las)ファイル（入力）", TitledBorder.LEADING, TitledBorder.CENTER, null, new Color(0, 0, 0)));
		jPanelOpenLas.setLayout(bl_jPanelOpenLas);
		jButtonOpenLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser picks a single file or a folder depending on the current file/folder
				// radio choice.
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLas, 0, appMediator.getLandFrame());
			}
		});
		// Eleven rows, one per component added to jPanelCenter in add order (two of them blank
		// spacer labels); adding another section means raising this count.
		jPanelCenter.setLayout(new GridLayout(11, 1, 0, 0));
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.CENTER, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Folder mode is only the starting default; the settings restored in the constructor can
		// override it.
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jButtonOpenLas.setText("選択...");
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenLas);
		jPanelCoordSystem.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "LAS(.las)の座標系", TitledBorder.LEADING, TitledBorder.CENTER, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelCoordSystem);
		jPanelCoordSystem.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupCoordSystem.add(jRadioButtonCoordSystemXy);
		// Both coordinate system radios call updateEnabled, so the zone combo is enabled only
		// while plane rectangular coordinates are chosen.
		jRadioButtonCoordSystemXy.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonCoordSystemXy.setText("平面直角座標系");
		jRadioButtonCoordSystemXy.setSelected(true);
		jPanelCoordSystem.add(jRadioButtonCoordSystemXy);
		buttonGroupCoordSystem.add(jRadioButtonCoordSystemBl);
		jRadioButtonCoordSystemBl.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonCoordSystemBl.setText("十進緯度経度");
		jPanelCoordSystem.add(jRadioButtonCoordSystemBl);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.CENTER, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jTextFieldSaveLas.setHorizontalAlignment(JTextField.LEFT);
		jButtonSaveLas.setText("選択...");
		jButtonSaveLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output chooser follows the same file/folder mode as the input, so a folder
				// input pairs with a folder output.
				DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLas, appMediator.getLandFrame());
			}
		});
		jPanelSaveLas.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "LAS(.las)ファイル（出力）", TitledBorder.LEADING, TitledBorder.CENTER, null, new Color(0, 0, 0)));
		jPanelSaveLas.setLayout(bl_jPanelSaveLas);
		jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
		jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace0);
		jPanelOpenPar.setLayout(new BorderLayout());
		jPanelOpenPar.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "標高補正パラメータファイル　.par　（入力ファイル）例 hyokorevBM_jgd2024_h.par", TitledBorder.LEADING, TitledBorder.CENTER, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenPar);
		jTextFieldOpenPar.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenPar.add(jTextFieldOpenPar, BorderLayout.CENTER);
		jButtonOpenPar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The parameter file is always chosen as a single file, independent of the
				// file/folder radios.
				DialogOpen.selectOpenPar(true, jTextFieldOpenPar, appMediator.getLandFrame());
			}
		});
		jButtonOpenPar.setText("選択...");
		jPanelOpenPar.add(jButtonOpenPar, BorderLayout.EAST);
		jPanelTransform.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "変換", TitledBorder.LEADING, TitledBorder.CENTER, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelTransform);
		jPanelTransform.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupTransform.add(jRadioButtonTransformForward);
		jRadioButtonTransformForward.setSelected(true);
		jPanelTransform.add(jRadioButtonTransformForward);
		buttonGroupTransform.add(jRadioButtonTransformBackword);
		jPanelTransform.add(jRadioButtonTransformBackword);
		jPanelCenter.add(jLabelSpace1);
		panel.setBorder(new TitledBorder(null, "Generation Software", TitledBorder.LEADING, TitledBorder.CENTER, null, null));
		jPanelCenter.add(panel);
		panel.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		jRadioButtonGenerationSoftwareOpen.setText("元のLASに記録されている文字列");
		jRadioButtonGenerationSoftwareOpen.setSelected(true);
		panel.add(jRadioButtonGenerationSoftwareOpen);
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		jRadioButtonGenerationSoftwareThis.setText("このアプリケーション");
		panel.add(jRadioButtonGenerationSoftwareThis);
		jPanelDecimalPlace.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "Z値の小数点以下桁数", TitledBorder.LEADING, TitledBorder.CENTER, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDecimalPlace);
		// Six columns hold the five digit choices plus the no-rounding choice in one row.
		jPanelDecimalPlace.setLayout(new GridLayout(0, 6, 0, 0));
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace001);
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace001);
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace002);
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace002);
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace003);
		// Three places is the default here and also the fallback value in getDecilamPlace.
		jRadioButtonDecimalPlace003.setSelected(true);
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace003);
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace004);
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace004);
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace005);
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace005);
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlaceNot);
		jPanelDecimalPlace.add(jRadioButtonDecimalPlaceNot);
		// Built earlier but added last, so the output panel sits in the bottom row of the grid.
		jPanelCenter.add(jPanelSaveLas);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help topic is looked up by the class name string.
				DialogHelp.processHelp("LASPatchJgdTransform1Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}
	
	/**
	 * Single routine for both directions: with isIniReadArg true it loads the store and pushes
	 * values into the controls, with false it pulls values from the controls and then writes them.
	 * A null file uses the default store tied to the dialog title; otherwise the given path is
	 * used. Reading must come before the per-control calls and saving after them, or the controls
	 * would get stale values or the file would miss current ones.
	 */
	private void updateIni(boolean isIniReadArg, File file) {
		DialogInit dialogInit = new DialogInit(getTitle());
		if(isIniReadArg) {
			if(file == null) {
				dialogInit.readFile();
			}
			else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		
		// Each key equals the field name; renaming a key stops older settings files from restoring
		// that control. Every radio of a group is stored separately.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isIniReadArg);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isIniReadArg);
		
		dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", isIniReadArg);
		dialogInit.updateIni(jRadioButtonCoordSystemBl, "jRadioButtonCoordSystemBl", isIniReadArg);
		dialogInit.updateIni(jRadioButtonCoordSystemXy, "jRadioButtonCoordSystemXy", isIniReadArg);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isIniReadArg);
		dialogInit.updateIni(jTextFieldOpenPar, "jTextFieldOpenPar", isIniReadArg);
		dialogInit.updateIni(jRadioButtonTransformForward, "jRadioButtonTransformForward", isIniReadArg);
		dialogInit.updateIni(jRadioButtonTransformBackword, "jRadioButtonTransformBackword", isIniReadArg);
		dialogInit.updateIni(jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis", isIniReadArg);
		dialogInit.updateIni(jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen", isIniReadArg);
		dialogInit.updateIni(jRadioButtonDecimalPlace001, "jRadioButtonDecimalPlace001", isIniReadArg);
		dialogInit.updateIni(jRadioButtonDecimalPlace002, "jRadioButtonDecimalPlace002", isIniReadArg);
		dialogInit.updateIni(jRadioButtonDecimalPlace003, "jRadioButtonDecimalPlace003", isIniReadArg);
		dialogInit.updateIni(jRadioButtonDecimalPlace004, "jRadioButtonDecimalPlace004", isIniReadArg);
		dialogInit.updateIni(jRadioButtonDecimalPlace005, "jRadioButtonDecimalPlace005", isIniReadArg);
		dialogInit.updateIni(jRadioButtonDecimalPlaceNot, "jRadioButtonDecimalPlaceNot", isIniReadArg);
		dialogInit.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", isIniReadArg);
		
		// After a save nothing on screen changed, so only a load re-derives the combo's enabled
		// state from the possibly restored coordinate system choice.
		if(!isIniReadArg) {
			if(file == null) {
				dialogInit.saveFile();
			}
			else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else {
			updateEnabled();
		}
	}
	
	private void updateEnabled() {
		jComboBoxCoordSystemNumber.setEnabled(jRadioButtonCoordSystemXy.isSelected());
	}
	
	/**
	 * Call before each showing so a previous OK cannot be read as the result of a later cancelled
	 * or closed run.
	 */
	void initialize() {
		updateEnabled();
		isOK = false;
	}
	
	boolean isOK() {
		return isOK;
	}
	
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}
	
	String getOpenLas() {
		return jTextFieldOpenLas.getText();
	}
	
	boolean isCoordSystemBl() {
		return jRadioButtonCoordSystemBl.isSelected();
	}
	
	boolean isCoordSystemXy() {
		return jRadioButtonCoordSystemXy.isSelected();
	}
	
	/**
	 * Item index 0 gives zone 1, so the third item gives 3; with no selection the index is -1 and
	 * the result is 0.
	 */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}
	
	String getOpenPar() {
		return jTextFieldOpenPar.getText();
	}
	
	boolean isTransformForward() {
		return jRadioButtonTransformForward.isSelected();
	}
	
	boolean isTransformBackword() {
		return jRadioButtonTransformBackword.isSelected();
	}
	
	boolean isGenerationSoftwareThis() {
		return jRadioButtonGenerationSoftwareThis.isSelected();
	}
	
	boolean isGenerationSoftwareOpen() {
		return jRadioButtonGenerationSoftwareOpen.isSelected();
	}
	
	/**
	 * Returns 1 to 5 for the chosen digits or -1 for no rounding; if no button in the group is
	 * selected, the case is logged and 3 is returned, matching the dialog's default.
	 */
	int getDecilamPlace() {
		if(jRadioButtonDecimalPlace001.isSelected()) {
			return 1;
		}
		if(jRadioButtonDecimalPlace002.isSelected()) {
			return 2;
		}
		if(jRadioButtonDecimalPlace003.isSelected()) {
			return 3;
		}
		if(jRadioButtonDecimalPlace004.isSelected()) {
			return 4;
		}
		if(jRadioButtonDecimalPlace005.isSelected()) {
			return 5;
		}
		if(jRadioButtonDecimalPlaceNot.isSelected()) {
			return -1;
		}
		ErrorLog.println("LASPatchJgdTransform1Dialog::getDecilamPlace unknown");
		return 3;
	}
	
	String getSaveLas() {
		return jTextFieldSaveLas.getText();
	}
	
	/**
	 * Only the input and output paths are checked: both must pass SwingUtil.checkString, then they
	 * must differ. The comparison is exact string equality, so paths that differ only in letter
	 * case or a trailing separator pass; the parameter file path is not checked here.
	 */
	private boolean checkValid() {
		if(!SwingUtil.checkString(getTitle(), "入力", jTextFieldOpenLas)) {
			return false;
		}
		if(!SwingUtil.checkString(getTitle(), "出力", jTextFieldSaveLas)) {
			return false;
		}
		
		if(jTextFieldOpenLas.getText().compareTo(jTextFieldSaveLas.getText()) == 0) {
			appMediator.showWarningDialog("入力フォルダと出力が同じです");
			return false;
		}
		return true;
	}
	
	/**
	 * Centres the dialog over the frame, then clamps it to the screen. Example: frame at (100,100)
	 * sized 800x600 with a 400x300 dialog gives (300,250); on a 1920x1080 screen the x limit is
	 * 1520, so it stays put. A dialog wider than the screen gets a negative limit and ends at x 0.
	 * The size must be set before this call, since getSize is used.
	 */
	void setLocationToCenter(JFrame frame) {
		Dimension dialogSize = getSize();
		Dimension frameSize = frame.getSize();
		Dimension screenSize = getToolkit().getScreenSize();
		Point turboPoint = frame.getLocation();
		turboPoint.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		turboPoint.x = Math.max(0, Math.min(turboPoint.x, screenSize.width - getSize().width));
		turboPoint.y = Math.max(0, Math.min(turboPoint.y, screenSize.height - getSize().height));
		setLocation(turboPoint.x, turboPoint.y);
	}
	
	/**
	 * A failed check keeps the dialog open with isOK unchanged; on success the settings go to the
	 * default store, so the next construction restores them, before the flag is set and the dialog
	 * closes.
	 */
	private void processButtonOk() {
		if(!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		dispose();
	}
	
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}
	
	/**
	 * A null result from the chooser means the user cancelled, so nothing is written; the dialog
	 * stays open either way.
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(getTitle(), this);
		if(file != null) {
			updateIni(false, file);
		}
	}
	
	/**
	 * Loading from a chosen file replaces the control values and refreshes the zone combo's
	 * enabled state; a cancelled chooser leaves everything as it was.
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(getTitle(), this);
		if(file != null) {
			updateIni(true, file);
		}
	}
}
