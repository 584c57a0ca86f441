/*
 * A modal dialog collects the settings for comparing LAS point data against a TIN. These settings
 * are the LAS input (one file or a folder), the TIN text input, optional upper and lower limits on
 * distance from the TIN, which generation-software string to write, and the LAS output. The
 * constructor builds the components and then loads saved values into them through DialogInit.
 * Another part of the program reads the results through the package-level getters, after checking
 * isOK. OK validates the inputs, writes the settings to the default store and closes the dialog,
 * while the save and open buttons move settings to and from a file the user picks.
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
 * Package-private and modal, so showing it blocks the caller until processOk or processCancel
 * disposes it.
 */
class LASGetDifferenceFromTin1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Set true only in processOk after validation and saving succeed; reset to false by
	 * processCancel and initialize.
	 */
	private boolean isOK;
	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JTextField jTextFieldSaveLas = new JTextField();
	private final JTextField jTextFieldOpenTinTxt = new JTextField();

	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();

	private final JPanel jPanelOpenLas = new JPanel();
	private final JButton jButtonOpenLas = new JButton();
	private final BorderLayout borderLayoutOpenLas = new BorderLayout();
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
	private final JButton jButtonOpenTinTxt = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JTextField jTextFieldFromTinUpper = new JTextField();
	private final JPanel jPanelFromTinUpper = new JPanel();
	private final JCheckBox jCheckBoxFromTinUpper = new JCheckBox("指定する");
	private final JPanel jPanelFormTinLower = new JPanel();
	private final JCheckBox jCheckBoxFromTinLower = new JCheckBox("指定する");
	private final JTextField jTextFieldFromTinLower = new JTextField();
	private final JLabel jLabelSpace1 = new JLabel("");

	/**
	 * jbInit must run before updateIni, because updateIni writes saved values into the components
	 * it creates. A jbInit exception is only printed, so the dialog is still built. A null dirient
	 * loads the default settings for menuName and classNameAction; otherwise the settings come
	 * from that file.
	 */
	LASGetDifferenceFromTin1Dialog(String menuName, String classNameAction, File dirient, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateIni(true, dirient);
	}

	/**
	 * Builds the layout and wires every button and checkbox to its handler; it holds no state of
	 * its own.
	 */
	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)入力",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenLas.setLayout(borderLayoutOpenLas);
		jButtonOpenLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				jRadioButtonFileOrFolderFile.isSelected();
				// The file/folder radio decides whether the LAS chooser picks a single file or a
				// folder, so both choosers follow one mode.
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLas, 0, appMediator.getLandFrame());
			}
		});

		// Exactly ten components go into this grid in order: file/folder, LAS input, spacer, TIN
		// input, spacer, upper limit, lower limit, spacer, generation software, LAS output. Adding
		// an eleventh row needs the row count raised too.
		jPanelCenter.setLayout(new GridLayout(10, 1, 0, 0));
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Folder mode is the default until updateIni loads a saved choice.
		jRadioButtonFileOrFolderFolder.setSelected(true);

		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jButtonOpenLas.setText("選択...");
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenLas);

		jPanelCenter.add(jLabelSpace0);
		JPanel jPanelOpenTinTxt = new JPanel();
		jPanelCenter.add(jPanelOpenTinTxt);
		jPanelOpenTinTxt.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"TIN(.txt)ファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0,
						0)));
		jPanelOpenTinTxt.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenTinTxt.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldOpenTinTxt.setColumns(10);
		jPanelOpenTinTxt.add(jTextFieldOpenTinTxt, BorderLayout.CENTER);
		jButtonOpenTinTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// The TIN chooser is passed false whatever the file/folder radio says, unlike the
				// LAS input and output choosers.
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTinTxt, 0, appMediator.getLandFrame());
			}
		});
		jButtonOpenTinTxt.setText("選択...");
		jPanelOpenTinTxt.add(jButtonOpenTinTxt, BorderLayout.EAST);

		jPanelCenter.add(jLabelSpace1);
		jPanelFromTinUpper.setBorder(new TitledBorder(null, "TINからの離れの上限", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFromTinUpper);
		// With five columns and only the checkbox and field added, each takes one fifth of the row
		// width.
		jPanelFromTinUpper.setLayout(new GridLayout(0, 5, 0, 0));

		jCheckBoxFromTinUpper.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				updateEnabled();
			}
		});
		jPanelFromTinUpper.add(jCheckBoxFromTinUpper);

		// Default shown on first use; a saved value from updateIni replaces it.
		jTextFieldFromTinUpper.setText("0.9");
		jPanelFromTinUpper.add(jTextFieldFromTinUpper);
		jTextFieldFromTinUpper.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldFromTinUpper.setColumns(10);

		jPanelFormTinLower.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TINからの離れの下限",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFormTinLower);
		jPanelFormTinLower.setLayout(new GridLayout(0, 5, 0, 0));
		jCheckBoxFromTinLower.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				updateEnabled();
			}
		});
		jPanelFormTinLower.add(jCheckBoxFromTinLower);
		// Default lower limit; the field is disabled until its checkbox is ticked, through
		// updateEnabled.
		jTextFieldFromTinLower.setText("-0.1");
		jTextFieldFromTinLower.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldFromTinLower.setColumns(10);
		jPanelFormTinLower.add(jTextFieldFromTinLower);
		jPanelCenter.add(jLabelSpace2);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jTextFieldSaveLas.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveLas.setText("選択...");
		jButtonSaveLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output chooser follows the same file/folder radio as the input chooser, so
				// input and output stay in the same mode.
				DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLas, appMediator.getLandFrame());
			}
		});
		jPanelGenerationSoftware.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Generation Software",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelGenerationSoftware.setLayout(gl_jPanelGenerationSoftware);
		// With rows set to 0, the grid adds rows as needed for two columns.
		gl_jPanelGenerationSoftware.setColumns(2);
		gl_jPanelGenerationSoftware.setRows(0);

		jRadioButtonGenerationSoftwareThis.setSelected(true);
		jRadioButtonGenerationSoftwareThis.setText("このアプリケーション");
		// updateEnabled touches only the two limit fields, so these radio handlers only refresh
		// that state.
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

		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis, null);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen, null);
		jPanelCenter.add(jPanelGenerationSoftware);
		jPanelSaveLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"LAS(.las)ファイル出力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveLas.setLayout(bl_jPanelSaveLas);
		jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
		jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveLas);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DialogHelp.processHelp("LASGetDifferenceFromTin1Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);

	}

	/**
	 * With read true, the settings are loaded first and then pushed into every component. With
	 * read false, the component values are pulled into DialogInit first and then saved. Each key
	 * string matches its field name, so renaming a key stops earlier saved settings from being
	 * found for that component.
	 */
	void updateIni(boolean read, File dirient) {
		DialogInit in = new DialogInit(menuName, classNameAction);
		if (read) {
			if (dirient == null) {
				in.readFile();
			} else {
				in.readFile(dirient.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each radio button of a group is stored under its own key, so both buttons' states are
		// saved and restored.
		in.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
		in.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);
		in.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", read);
		in.updateIni(jTextFieldOpenTinTxt, "jTextFieldOpenTinTxt", read);
		in.updateIni(jCheckBoxFromTinUpper, "jCheckBoxFromTinUpper", read);
		in.updateIni(jTextFieldFromTinUpper, "jTextFieldFromTinUpper", read);
		in.updateIni(jCheckBoxFromTinLower, "jCheckBoxFromTinLower", read);
		in.updateIni(jTextFieldFromTinLower, "jTextFieldFromTinLower", read);
		in.updateIni(jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis", read);
		in.updateIni(jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen", read);
		in.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", read);
		if (!read) {
			if (dirient == null) {
				in.saveFile();
			} else {
				in.saveFile(dirient.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// Loaded checkbox states can differ from the fields' current enabled state, so the
			// fields are refreshed after reading.
			updateEnabled();
		}
	}

	/**
	 * Each limit field is editable only while its checkbox is ticked; the getters still parse the
	 * text whether or not the field is enabled.
	 */
	private void updateEnabled() {
		jTextFieldFromTinUpper.setEnabled(jCheckBoxFromTinUpper.isSelected());
		jTextFieldFromTinLower.setEnabled(jCheckBoxFromTinLower.isSelected());
	}

	/**
	 * Clears isOK so that a reused dialog does not report an earlier OK.
	 */
	void initialize() {
		updateEnabled();
		isOK = false;
	}

	boolean isOK() {
		return isOK;
	}

	boolean isFileOrFolderFile() {
		return this.jRadioButtonFileOrFolderFile.isSelected();
	}

	String getOpenLas() {
		return jTextFieldOpenLas.getText();
	}

	String getOpenTinTxt() {
		return jTextFieldOpenTinTxt.getText();
	}

	boolean isFromTinUpper() {
		return jCheckBoxFromTinUpper.isSelected();
	}

	/**
	 * Parses the text even when the lower limit is not selected, so callers pair this with
	 * isFromTinLower.
	 */
	double getFromTinLower() {
		return StringUtil.parseDouble(jTextFieldFromTinLower.getText());
	}

	boolean isFromTinLower() {
		return jCheckBoxFromTinLower.isSelected();
	}

	/**
	 * Parses the text even when the upper limit is not selected, so callers pair this with
	 * isFromTinUpper.
	 */
	double getFromTinUpper() {
		return StringUtil.parseDouble(jTextFieldFromTinUpper.getText());
	}

	boolean isGenerationSoftwareThis() {
		return jRadioButtonGenerationSoftwareThis.isSelected();
	}

	boolean isGenerationSoftwareOpen() {
		return jRadioButtonGenerationSoftwareOpen.isSelected();
	}

	String getSaveLas() {
		return jTextFieldSaveLas.getText();
	}

	/**
	 * Checks stop at the first failure, so only one problem is reported per OK press. In folder
	 * mode, the input and output paths are compared as exact strings, so "C:\data" and "C:\data\"
	 * count as different and pass.
	 */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "LASの入力ファイル、入力フォルダ", jTextFieldOpenLas)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "TIN(.txt)入力フォルダ", jTextFieldOpenTinTxt)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "LASの出力ファイル、出力フォルダ", jTextFieldSaveLas)) {
			return false;
		}
		// 入力フォルダと出力フォルダが同じ
		if (this.jRadioButtonFileOrFolderFolder.isSelected()) {
			if (this.jTextFieldOpenLas.getText().compareTo(jTextFieldSaveLas.getText()) == 0) {
				this.appMediator.showWarningDialog("入力フォルダと出力フォルダが同じです");
				return false;
			}
		}
		return true;
	}

	/**
	 * getSize is read here, so the dialog must already have its size. For example, with the frame
	 * at (100,50) sized 800x600 and the dialog 400x300, the location becomes (100+200, 50+150) =
	 * (300,200). It is then clamped so the dialog stays on the screen and never goes negative.
	 */
	void setLocationToCenter(JFrame frame) {

		Dimension dlgSize = this.getSize();
		Dimension frmSize = frame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point loc = frame.getLocation();
		loc.translate((frmSize.width - dlgSize.width) / 2, (frmSize.height - dlgSize.height) / 2);
		loc.x = Math.max(0, Math.min(loc.x, screenSize.width - this.getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, screenSize.height - this.getSize().height));
		this.setLocation(loc.x, loc.y);
	}

	/**
	 * If validation fails the dialog stays open with nothing saved. On success the settings go to
	 * the default store, with a null dirient, and isOK is set before dispose so the caller sees
	 * true once the modal call returns.
	 */
	private void processOk() {
		// 指定のチェック
		if (!checkValid()) {
			return;
		}
		// 設定を保存
		updateIni(false, null);
		// フォームを閉じる
		isOK = true;
		this.dispose();
	}

	/**
	 * Cancel closes the dialog without saving, so any edits are lost for the next time it opens.
	 */
	private void processCancel() {
		isOK = false;
		this.dispose();
	}

	/**
	 * A null file means the user cancelled the chooser; otherwise the current values are written
	 * to that file and the dialog stays open.
	 */
	private void processInitSave() {
		File dirient = DialogInit.getFileSave(menuName, this);
		if (dirient == null) {
			return;
		}
		updateIni(false, dirient);
	}

	/**
	 * Values loaded from the chosen file replace what is on screen, and the limit fields' enabled
	 * state is refreshed to match.
	 */
	private void processInitOpen() {
		File dirient = DialogInit.getFileOpen(menuName, this);
		if (dirient == null) {
			return;
		}
		updateIni(true, dirient);
	}
}
