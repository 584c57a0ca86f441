/*
 * A modal Swing dialog that collects the parameters for a LAS noise-filtering run: an input file
 * or folder, a DSM or DTM choice, a sampling size, the virtual section directions, an output path
 * for the filtered points and an optional second output. The constructor builds the controls in
 * jbInit and then fills them from saved settings through updateIni(true, file). OK validates the
 * input, writes the settings back through updateIni(false, null), sets isOK and disposes the
 * dialog. The caller then reads the choices through the package-private getters. updateIni is the
 * one routine that both loads and saves, pairing each control with a fixed settings key.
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
import ixdefen.util.ErrorLog;

/**
 * Package-private, so only classes in this package can create or query the dialog.
 */
class LASFilteringNoise3Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Used for the title, as the settings group in DialogInit, and as the message context in
	 * checkValid.
	 */
	private String menuName = null;
	/**
	 * Passed only to DialogInit, so together with menuName it selects which stored settings the
	 * dialog reads and writes.
	 */
	private String classNameAction = null;

	/**
	 * Becomes true only in processButtonOK after validation passes. Cancel sets it false, and
	 * initialize clears it when the dialog instance is reused.
	 */
	private boolean isOK = false;
	private AppMediator appMediator = null;

	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JButton jButtonOpenLas = new JButton();
	private final JPanel jPanelOpenLas = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final BorderLayout bl_jPanelOpenLas = new BorderLayout();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveLasTarget = new JPanel();
	private final JTextField jTextFieldSaveLasTarget = new JTextField();
	private final JButton jButtonSaveLasTarget = new JButton();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelSaveLasOthers = new JPanel();
	private final JTextField jTextFieldSaveLasOthers = new JTextField();
	private final JButton jButtonSaveLasOthers = new JButton();
	private final JCheckBox jCheckBoxSaveLasOthers = new JCheckBox("");
	private final JPanel jPanelSamplingSize = new JPanel();
	private final JPanel jPanelElevMinMax = new JPanel();
	private final JRadioButton jRadioButtonElevationMin = new JRadioButton();
	private final JRadioButton jRadioButtonElevationMax = new JRadioButton();
	private final ButtonGroup buttonGroupAltitude = new ButtonGroup();
	private final JRadioButton jRadioButtonSamplingPitch0001000 = new JRadioButton("1m");
	private final JRadioButton jRadioButtonSamplingPitch0002000 = new JRadioButton("2m");
	private final JRadioButton jRadioButtonSamplingPitch0000500 = new JRadioButton("50cm");
	private final ButtonGroup buttonGroupSamplingPitch = new ButtonGroup();
	private final JPanel jPanelSection = new JPanel();
	private final JRadioButton jRadioButtonSectionEastWest = new JRadioButton("東西");
	private final JRadioButton jRadioButtonSectionBoth = new JRadioButton("東西と南北");
	private final JRadioButton jRadioButtonSectionSouthNorth = new JRadioButton("南北");
	private final ButtonGroup buttonGroupSection = new ButtonGroup();

	/**
	 * If jbInit throws, the exception is only printed and updateIni still runs, so settings may
	 * load onto a partly built dialog.
	 */
	LASFilteringNoise3Dialog(String menuName, String classNameAction, File file, 
						AppMediator appMediator) {
		
		setTitle(menuName + " --- " + "「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after jbInit so the loaded values override the default selections jbInit made. A
		// null file reads the default settings store.
		updateIni(true, file);
	}

	private void jbInit() throws Exception {
		// Nine rows with a column count of 0 lets the column count follow from the child count.
		// Exactly nine children are added below: the file/folder choice, the input, a spacer,
		// elevation, sampling, section, a spacer, the target output and the other output.
		jPanelCenter.setLayout(new GridLayout(9, 0, 0, 0));
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Being modal, setVisible blocks the caller until dispose is called, so the getters are
		// read only after the user has closed the dialog.
		this.setModal(true);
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
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		
		jPanelCenter.add(jPanelFileOrFolder, null);
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		this.buttonGroupFileOrFolder.add(this.jRadioButtonFileOrFolderFile);
		// File mode is the default. The same radio button later decides whether the open and save
		// pickers choose files or folders.
		this.jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(this.jRadioButtonFileOrFolderFile, null);
		this.buttonGroupFileOrFolder.add(this.jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(this.jRadioButtonFileOrFolderFolder, null);
		
		this.jTextFieldOpenLas.setHorizontalAlignment(JTextField.LEFT);
		this.jButtonOpenLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The picker mode follows the file/folder radio button at the moment of the click,
				// and the chosen path is written into jTextFieldOpenLas.
				DialogOpen.selectOpenLas(
						LASFilteringNoise3Dialog.this.jRadioButtonFileOrFolderFile.isSelected(),
						LASFilteringNoise3Dialog.this.jTextFieldOpenLas, 
						0, 
						LASFilteringNoise3Dialog.this.appMediator.getLandFrame());
			}
		});
		this.jButtonOpenLas.setText("選択...");
		this.jPanelCenter.add(this.jPanelOpenLas, null);
		this.jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)　入力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		this.jPanelOpenLas.setLayout(this.bl_jPanelOpenLas);
		this.jPanelOpenLas.add(this.jButtonOpenLas, BorderLayout.EAST);
		this.jPanelOpenLas.add(this.jTextFieldOpenLas, BorderLayout.CENTER);
		
		this.jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("LASFilteringNoise3Dialog");
			}
		});
		this.jButtonHelp.setText("ヘルプ");
		this.jPanelSouth.add(this.jButtonHelp, null);
		
		this.jPanelCenter.add(this.jLabelSpace0, null);
		this.jPanelElevMinMax.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "処理（デフォルトは数値表層モデル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		this.jPanelCenter.add(this.jPanelElevMinMax, null);
		// Zero rows and two columns place the DSM and DTM buttons side by side on one row.
		GridLayout gridLayout0 = new GridLayout();
		gridLayout0.setColumns(2);
		gridLayout0.setRows(0);
		this.jPanelElevMinMax.setLayout(gridLayout0);
		// Max (DSM) is added first and preselected, so it is the default that the panel title
		// refers to.
		this.buttonGroupAltitude.add(jRadioButtonElevationMax);
		this.jRadioButtonElevationMax.setSelected(true);
		this.jRadioButtonElevationMax.setText("数値表層モデル、DSM(Digital Surface Model)");
		this.jPanelElevMinMax.add(jRadioButtonElevationMax, null);
		this.buttonGroupAltitude.add(jRadioButtonElevationMin);
		this.jRadioButtonElevationMin.setText("数値地形モデル、DTM(Digital Terrain Model)");
		this.jPanelElevMinMax.add(jRadioButtonElevationMin, null);
		this.jPanelSamplingSize.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "サンプリングのサイズ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		this.jPanelCenter.add(this.jPanelSamplingSize, null);
		// Four columns hold three buttons, leaving one empty cell. The 50cm option is preselected.
		this.jPanelSamplingSize.setLayout(new GridLayout(0, 4, 0, 0));
		this.buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch0000500);
		this.jRadioButtonSamplingPitch0000500.setSelected(true);
		this.jPanelSamplingSize.add(jRadioButtonSamplingPitch0000500, null);
		this.buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch0001000);
		this.jPanelSamplingSize.add(jRadioButtonSamplingPitch0001000, null);
		this.buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch0002000);
		this.jPanelSamplingSize.add(jRadioButtonSamplingPitch0002000, null);
		this.jPanelSection.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "仮想断面の方向（デフォルトは東西と南北）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		this.jPanelCenter.add(this.jPanelSection, null);
		this.jPanelSection.setLayout(new GridLayout(0, 4, 0, 0));
		
		// Both directions is preselected, matching the default named in the panel title.
		this.buttonGroupSection.add(jRadioButtonSectionBoth);
		this.jRadioButtonSectionBoth.setSelected(true);
		this.jPanelSection.add(jRadioButtonSectionBoth, null);
		this.buttonGroupSection.add(jRadioButtonSectionEastWest);
		this.jPanelSection.add(jRadioButtonSectionEastWest, null);
		this.buttonGroupSection.add(jRadioButtonSectionSouthNorth);
		this.jPanelSection.add(jRadioButtonSectionSouthNorth, null);
		
		this.jPanelCenter.add(this.jLabelSpace1, null);
		// The layout is set after the radio buttons were added, which is fine because a Swing
		// layout is applied when the container is validated.
		this.jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		this.jPanelSaveLasTarget.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)　出力　フィルタリング", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		this.jPanelSaveLasTarget.setLayout(new BorderLayout());
		this.jTextFieldSaveLasTarget.setHorizontalAlignment(JTextField.LEFT);
		this.jPanelSaveLasTarget.add(this.jTextFieldSaveLasTarget, BorderLayout.CENTER);
		this.jButtonSaveLasTarget.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(
						LASFilteringNoise3Dialog.this.jRadioButtonFileOrFolderFile.isSelected(),
						LASFilteringNoise3Dialog.this.jTextFieldSaveLasTarget, 
						LASFilteringNoise3Dialog.this.appMediator.getLandFrame());
			}
		});
		this.jButtonSaveLasTarget.setText("選択...");
		this.jPanelSaveLasTarget.add(this.jButtonSaveLasTarget, BorderLayout.EAST);
		this.jPanelCenter.add(this.jPanelSaveLasTarget, null);
		this.jPanelSaveLasOthers.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)出力　フィルタリング以外", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		this.jPanelCenter.add(this.jPanelSaveLasOthers, null);
		this.jPanelSaveLasOthers.setLayout(new BorderLayout());
		// Pressing Enter in the field re-syncs the enabled state, which depends only on the
		// checkbox.
		this.jTextFieldSaveLasOthers.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				LASFilteringNoise3Dialog.this.updateEnabled();
			}
		});
		this.jTextFieldSaveLasOthers.setHorizontalAlignment(JTextField.LEFT);
		this.jPanelSaveLasOthers.add(this.jTextFieldSaveLasOthers, BorderLayout.CENTER);
		// This button and the target button both use the file/folder mode, so both outputs follow
		// the same mode as the input.
		this.jButtonSaveLasOthers.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(
						LASFilteringNoise3Dialog.this.jRadioButtonFileOrFolderFile.isSelected(),
						LASFilteringNoise3Dialog.this.jTextFieldSaveLasOthers, 
						LASFilteringNoise3Dialog.this.appMediator.getLandFrame());
			}
		});
		this.jButtonSaveLasOthers.setText("選択...");
		this.jPanelSaveLasOthers.add(this.jButtonSaveLasOthers, BorderLayout.EAST);
		this.jPanelSaveLasOthers.add(this.jCheckBoxSaveLasOthers, BorderLayout.WEST);
		this.jCheckBoxSaveLasOthers.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				LASFilteringNoise3Dialog.this.updateEnabled();
			}
		});
		// Checked by default. The matching enabled state is set later by updateEnabled at the end
		// of updateIni(true, ...).
		this.jCheckBoxSaveLasOthers.setSelected(true);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}
	
	/**
	 * With isCopyFromIni true, it reads the store (default or the given file) and pushes the
	 * stored values into each control. With false, each call copies the control's value into
	 * dialogInit and the store is then written. A file argument redirects both reading and writing
	 * to that path and reports through the land report. Each key string must stay identical
	 * between releases, or values saved earlier are no longer found.
	 */
	void updateIni(boolean isCopyFromIni, File file) {
		DialogInit dialogInit = new DialogInit(this.menuName, this.classNameAction);
		if (isCopyFromIni) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(this.jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isCopyFromIni);
		dialogInit.updateIni(this.jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isCopyFromIni);
		dialogInit.updateIni(this.jTextFieldOpenLas, "jTextFieldOpenLas", isCopyFromIni);
		dialogInit.updateIni(this.jRadioButtonElevationMin, "jRadioButtonElevationMin", isCopyFromIni);
		dialogInit.updateIni(this.jRadioButtonElevationMax, "jRadioButtonElevationMax", isCopyFromIni);
		dialogInit.updateIni(this.jRadioButtonSamplingPitch0000500, "jRadioButtonSamplingPitch0000500", isCopyFromIni);
		dialogInit.updateIni(this.jRadioButtonSamplingPitch0001000, "jRadioButtonSamplingPitch0001000", isCopyFromIni);
		dialogInit.updateIni(this.jRadioButtonSamplingPitch0002000, "jRadioButtonSamplingPitch0002000", isCopyFromIni);
		dialogInit.updateIni(this.jRadioButtonSectionBoth, "jRadioButtonSectionBoth", isCopyFromIni);
		dialogInit.updateIni(this.jRadioButtonSectionEastWest, "jRadioButtonSectionEastWest", isCopyFromIni);
		dialogInit.updateIni(this.jRadioButtonSectionSouthNorth, "jRadioButtonSectionSouthNorth", isCopyFromIni);
		dialogInit.updateIni(this.jTextFieldSaveLasTarget, "jTextFieldSaveLasTarget", isCopyFromIni);
		// The checkbox is stored under this key rather than under its field name, so renaming the
		// key would lose saved values for it.
		dialogInit.updateIni(this.jCheckBoxSaveLasOthers, "jCheckBoxRgbMin", isCopyFromIni);
		dialogInit.updateIni(this.jTextFieldSaveLasOthers, "jTextFieldSaveLasOthers", isCopyFromIni);
		
		if (! isCopyFromIni) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// Loaded values can change the checkbox without firing its listener, so the enabled
			// state of the other output is refreshed here. It is not needed when saving, because
			// saving leaves the controls unchanged.
			updateEnabled();
		}
	}
	
	/**
	 * Enables the second output's path field and picker only while its checkbox is checked.
	 * getSaveLasOthers applies the same checkbox rule to its return value.
	 */
	private void updateEnabled() {
		boolean b = this.jCheckBoxSaveLasOthers.isSelected();
		this.jTextFieldSaveLasOthers.setEnabled(b);
		this.jButtonSaveLasOthers.setEnabled(b);
	}
	
	/**
	 * Clears the result before the same instance is shown again, so a stale true from an earlier
	 * OK cannot be read.
	 */
	void initialize() {
		this.isOK = false;
	}
	
	boolean isOK() {
		return isOK;
	}
	
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}
	
	String getOpenLas() {
		return this.jTextFieldOpenLas.getText();
	}
	
	boolean isElevationMin() {
		return this.jRadioButtonElevationMin.isSelected();
	}
	
	boolean isElevationMax() {
		return this.jRadioButtonElevationMax.isSelected();
	}
	
	/**
	 * Maps the selected radio button to metres: 50cm gives 0.5, 1m gives 1.0 and 2m gives 2.0. If
	 * none of the three reports as selected, it logs the case and falls back to 1.0.
	 */
	double getSamplingSize() {
		if (this.jRadioButtonSamplingPitch0000500.isSelected()) {
			return 0.5;
		} else if (this.jRadioButtonSamplingPitch0001000.isSelected()) {
			return 1.0;
		} else if (this.jRadioButtonSamplingPitch0002000.isSelected()) {
			return 2.0;
		} else {
			ErrorLog.println("LASFilteringNoise3Dialog::getSamplingSize unknown");
			return 1.0;
		}
	}

	/**
	 * True for Both or EastWest. For example, Both makes this method and isSectionSouthNorth both
	 * return true, while SouthNorth makes this one false.
	 */
	boolean isSectionEastWest() {
		if (this.jRadioButtonSectionBoth.isSelected()) {
			return true;
		} else if (this.jRadioButtonSectionEastWest.isSelected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Mirrors isSectionEastWest. It is true for Both or SouthNorth, so at least one direction is
	 * true while any section button is selected.
	 */
	boolean isSectionSouthNorth() {
		if (this.jRadioButtonSectionBoth.isSelected()) {
			return true;
		} else if (this.jRadioButtonSectionSouthNorth.isSelected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returned as typed, with no check here, so it can be empty.
	 */
	String getSaveLasTarget() {
		return this.jTextFieldSaveLasTarget.getText();
	}
	
	/**
	 * Returns null when the checkbox is unchecked, so callers must treat null as "no second
	 * output". When it is checked but the field is blank, the empty text is returned.
	 */
	String getSaveLasOthers() {
		if (this.jCheckBoxSaveLasOthers.isSelected()) {
			return this.jTextFieldSaveLasOthers.getText();
		} else {
			return null;
		}
	}
	
	/**
	 * Only the input path is checked here. Both output fields pass through unvalidated.
	 */
	private boolean checkValid() {
		if (! SwingUtil.checkString(this.menuName, "入力ファイルまたはフォルダ", this.jTextFieldOpenLas)) return false;	
		return true;
	}
	
	/**
	 * Call this after the dialog has its size, since it uses getSize. Example: a frame at (100,50)
	 * of size 800x600 with a 400x300 dialog gives (100+200, 50+150) = (300,200). Each coordinate
	 * is then clamped so the dialog starts at or after 0 and its right and bottom edges stay on
	 * the screen.
	 */
	void setLocationToCenter(JFrame landFrame) {
		Dimension dimd = this.getSize(); // 本ダイアログの大きさ
		Dimension dimf = landFrame.getSize(); // landFrame の大きさ
		Dimension dim0 = this.getToolkit().getScreenSize(); // スクリーンの大きさ
		Point pointf = landFrame.getLocation(); // landFrame の位置
		pointf.translate((dimf.width - dimd.width)/2, (dimf.height - dimd.height)/2);
		pointf.x = Math.max(0, Math.min(pointf.x, dim0.width-getSize().width));
		pointf.y = Math.max(0, Math.min(pointf.y, dim0.height-getSize().height));
		this.setLocation(pointf.x, pointf.y);
	}
	
	/**
	 * An invalid input returns early and leaves the dialog open. Settings are saved before isOK is
	 * set, so a confirmed run always leaves its parameters in the default store.
	 */
	private void processButtonOK() {
		if (! checkValid()) return;
		updateIni(false, null);
		this.isOK = true;
		this.dispose();
	}

	/**
	 * Cancel writes nothing, so edits made in the dialog are discarded from the store.
	 */
	private void processButtonCancel() {
		this.isOK = false;
		this.dispose();
	}

	/**
	 * Saves the current controls to a user-chosen file while keeping the dialog open. A null file
	 * means the chooser was dismissed.
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(this.menuName, this);
		if (file == null) return; // キャンセル時
		updateIni(false, file);
	}

	/**
	 * Loads a chosen settings file over the current controls and refreshes the enabled state
	 * through updateIni(true, ...).
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(this.menuName, this);
		if (file == null) return; // キャンセル時
		updateIni(true, file);
	}
}
