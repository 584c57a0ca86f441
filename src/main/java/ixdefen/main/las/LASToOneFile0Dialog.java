/*
 * Modal Swing dialog that collects the input folder, output file, generation-software choice and
 * VLR copy flag for the LAS merge action. Each control's value is kept in an ini store through
 * DialogInit, keyed by the control's name string. The constructor loads the default or batch file,
 * and OK saves back to the default. OK first validates both text fields, then saves, sets isOK and
 * disposes. The calling action reads the getters after setVisible returns.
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
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * LASを1ファイルに結合するダイアログ。
 */
class LASToOneFile0Dialog extends JDialog {
	private static final long serialVersionUID = 1L; // Serializableのため
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	private boolean isOK;
	
	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JTextField jTextFieldSaveLas = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenLas = new JPanel();
	private final JButton jButtonOpenLas = new JButton();
	private final BorderLayout borderLayoutOpenLas = new BorderLayout();
	private final BorderLayout borderLayoutSaveLas = new BorderLayout();
	private final JButton jButtonSaveLas = new JButton();
	private final JPanel jPanelSaveLas = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelGenerationSoftware = new JPanel();
	private final GridLayout gridLayoutGenerationSoftware = new GridLayout();
	private final JRadioButton jRadioButtonGenerationSoftwareThis = new JRadioButton();
	private final JRadioButton jRadioButtonGenerationSoftwareOpen = new JRadioButton();
	private final ButtonGroup buttonGroupGenerationSoftware = new ButtonGroup();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelVariableLengthRecords = new JPanel();
	private final JCheckBox jCheckBoxVariableLengthRecords = new JCheckBox("Variable Length Records (VLRs) をコピーする");
	private final JPanel jPanelProcessCheckXyz = new JPanel();
	private final JRadioButton jRadioButtonToOneFile = new JRadioButton();
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	
	
	/**
	 * An exception from jbInit is only printed, and construction goes on to load the stored
	 * settings into whatever controls were built.
	 */
	LASToOneFile0Dialog(String menuName, String classNameAction, File iniFileForBatch, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
		updateIni(true, iniFileForBatch);
	}

	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				processCancel();
			}
		});
		// Being modal makes setVisible block the caller until dispose, which is what lets the
		// action read isOK right after showing the dialog.
		setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				processInitOpen();
			}
		});
		jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenLas.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "LASファイル(.las)入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenLas.setLayout(borderLayoutOpenLas);
		jButtonOpenLas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The text field is passed so that the chooser can put the selected folder path
				// into it.
				DialogOpen.selectOpenLas(false, jTextFieldOpenLas, 0, appMediator.getLandFrame());
			}
		});
		// Eight equal rows hold the seven panels and spacers added below, in the order they are
		// added, so the last row stays empty.
		jPanelCenter.setLayout(new GridLayout(8, 1, 0, 0));
		jButtonOpenLas.setText("選択...");
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenLas);
		jPanelCenter.add(jLabelSpace1);
		jPanelProcessCheckXyz.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "処理", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelProcessCheckXyz);
		jPanelProcessCheckXyz.setLayout(new GridLayout(0, 1, 0, 0));
		// The group holds only this one button, and it starts selected; its state can still be
		// replaced by a stored setting.
		buttonGroupProcess.add(jRadioButtonToOneFile);
		jRadioButtonToOneFile.setText("LASを1ファイルに結合");
		jRadioButtonToOneFile.setSelected(true);
		jPanelProcessCheckXyz.add(jRadioButtonToOneFile);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jTextFieldSaveLas.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveLas.setText("選択...");
		jButtonSaveLas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(true, jTextFieldSaveLas, appMediator.getLandFrame());
			}
		});
		jPanelGenerationSoftware.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Generation Software", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelGenerationSoftware.setLayout(gridLayoutGenerationSoftware);
		// With zero rows and two columns, the two generation-software buttons sit side by side,
		// and rows are added only as needed.
		gridLayoutGenerationSoftware.setColumns(2);
		gridLayoutGenerationSoftware.setRows(0);
		jRadioButtonGenerationSoftwareThis.setText("このアプリケーション");
		jRadioButtonGenerationSoftwareThis.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelCenter.add(jLabelSpace2);
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		// The default keeps the string recorded in the source LAS header; the action passes those
		// header bytes only while this button is selected.
		jRadioButtonGenerationSoftwareOpen.setSelected(true);
		jRadioButtonGenerationSoftwareOpen.setText("元のLASに記録されている文字列");
		jRadioButtonGenerationSoftwareOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		// This button is added first, so the original-string choice shows on the left.
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen, null);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis, null);
		jPanelCenter.add(jPanelGenerationSoftware);
		jPanelVariableLengthRecords.setBorder(new TitledBorder(null, "Variable Length Records (VLRs)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelVariableLengthRecords);
		jPanelVariableLengthRecords.setLayout(new GridLayout(1, 0, 0, 0));
		// VLR copying starts enabled, so by default the first file's VLRs are written to the
		// output.
		jCheckBoxVariableLengthRecords.setSelected(true);
		jPanelVariableLengthRecords.add(jCheckBoxVariableLengthRecords);
		jPanelSaveLas.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "LAS(.las)ファイル出力ファイル", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveLas.setLayout(borderLayoutSaveLas);
		jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
		jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveLas);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("LASToOneFile0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * When load is true, the settings are read first, from the default file or from the given
	 * batch file, and then each control is paired with its key. When load is false, the controls
	 * are paired first and the file is written afterwards. The key strings tie controls to stored
	 * values, so renaming a key loses what earlier ini files hold for it.
	 */
	void updateIni(boolean load, File iniFileForBatch) {
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (load) {
			if      (iniFileForBatch == null) dialogInit.readFile(); // 開く
			else dialogInit.readFile(iniFileForBatch.getAbsolutePath(), appMediator.getLandReport()); // 起動ファイル指定(自動処理用)
		}
		dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", load);
		dialogInit.updateIni(jRadioButtonToOneFile, "jRadioButtonToOneFile", load);
		dialogInit.updateIni(jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis", load);
		dialogInit.updateIni(jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen", load);
		dialogInit.updateIni(jCheckBoxVariableLengthRecords, "jCheckBoxVariableLengthRecords", load);
		dialogInit.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", load);
		if (!load) {
			if (iniFileForBatch == null) dialogInit.saveFile(); // 保存(開かない)
			else dialogInit.saveFile(iniFileForBatch.getAbsolutePath(), appMediator.getLandReport()); // 起動ファイル指定(自動処理用)
		} else {
			updateEnabled();
		}
	}
	
	private void updateEnabled() {
	}

	/**
	 * Resetting isOK prevents an OK from an earlier showing of this reused dialog from counting
	 * for the next run.
	 */
	void initialize() {
		updateEnabled();
		isOK = false;
	}
	boolean isOK() {
		return isOK;
	}
	
	String getOpenLas() {
		return jTextFieldOpenLas.getText();
	}
	boolean isToOneFile() {
		return jRadioButtonToOneFile.isSelected();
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
	 * The input field is checked first, and the first empty-string failure keeps the dialog open
	 * without saving settings.
	 */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "LASの入力ファイル、入力フォルダ", jTextFieldOpenLas)) return false;
		if (!SwingUtil.checkString(menuName, "LASの出力ファイル、出力フォルダ", jTextFieldSaveLas)) return false;
		return true;
	}
	
	/**
	 * Centres the dialog over the frame, then clamps it to the screen. A frame at (100,50) sized
	 * 1000x800 with a 400x300 dialog gives (400,300). A frame at x=1800 would give x=2100, and on
	 * a 1920-wide screen that is clamped to 1920-400=1520. A negative result is raised to 0.
	 */
	void setLocationToCenter(JFrame landFrame){
		Dimension dim = getSize();
		Dimension frmDim = landFrame.getSize();
		Dimension scrDim = getToolkit().getScreenSize(); 
		Point loc = landFrame.getLocation();
		loc.translate((frmDim.width - dim.width) / 2, (frmDim.height - dim.height) / 2);
		loc.x = Math.max(0, Math.min(loc.x, scrDim.width - getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, scrDim.height - getSize().height));
		setLocation(loc.x, loc.y);
	}

	/**
	 * Settings are saved to the default ini only after validation passes, and before the dialog
	 * closes.
	 */
	private void processOk() {
		if (!checkValid()) return;
		updateIni(false, null); // 保存(開かない)
		isOK = true;
		dispose();
	}

	/**
	 * Cancel closes the dialog without saving, so the stored settings keep their earlier values.
	 */
	private void processCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * A null file, such as from a cancelled chooser, skips the save; the dialog stays open either
	 * way.
	 */
	private void processInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) updateIni(false, file); // 保存(開かない)
	}

	/**
	 * Loads the chosen file into the controls without closing, so it replaces the values currently
	 * shown.
	 */
	private void processInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) updateIni(true, file); // 開く
	}
}
