/*
 * A modal Swing dialog that collects the settings for converting LAS point data between Japanese
 * plane rectangular coordinates and UTM. The settings are the input file or folder, the direction,
 * the UTM zone, the plane coordinate system number, the generation software choice, whether to
 * copy VLRs, and the LAS and KML output paths. The constructor builds the layout with jbInit,
 * fills the coordinate system combo, and restores the last saved settings through updateIni(true,
 * null). After the dialog closes, the caller checks isOK and reads the getters. OK validates the
 * two LAS paths, writes every setting back with updateIni(false, null) and disposes; the settings
 * buttons run the same updateIni with a file the user picks.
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
import javax.swing.JComboBox;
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
import ixdefen.util.ErrorLog;

/**
 * Holds only the widgets and the isOK flag, so the caller must read the getters after the modal
 * dialog returns and before anything resets the widgets.
 */
class LASTransformXyUtm0Dialog extends JDialog {
	//warning ignore
	private static final long serialVersionUID = 1L;

	/**
	 * Supplies the parent frame for the file choosers and the report passed when reading or
	 * writing a settings file the user chooses.
	 */
	private AppMediator appMediator;
	/**
	 * Becomes true only in processOk after checkValid passes; processCancel and initialize set it
	 * back to false.
	 */
	private boolean isOK;

	/**
	 * Index i of this combo maps to plane coordinate system number i + 1 in getCoordSystemNumber,
	 * so the item order filled by SwingUtil decides the number.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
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
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelTransoform = new JPanel();
	private final JRadioButton jRadioButtonTransformToUtm = new JRadioButton("平面直角座標系からUTMへ");
	private final JRadioButton jRadioButtonTransformToXy = new JRadioButton("UTMから平面直角座標系へ");
	private final ButtonGroup buttonGroupTransform = new ButtonGroup();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelVariableLengthRecords = new JPanel();
	private final JCheckBox jCheckBoxVariableLengthRecords = new JCheckBox("Variable Length Records (VLRs) をコピーする");
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelSaveKml = new JPanel();
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JButton jButtonSaveKml = new JButton();
	private final JPanel jPaneZoneNumber = new JPanel();
	/**
	 * The five zone buttons share buttonGroupZoneNumber, so at most one is selected; getZoneNumber
	 * turns that selection into 51 to 55.
	 */
	private final JRadioButton jRadioButtonZoneNumber51 = new JRadioButton();
	private final JRadioButton jRadioButtonZoneNumber52 = new JRadioButton();
	private final JRadioButton jRadioButtonZoneNumber53 = new JRadioButton();
	private final JRadioButton jRadioButtonZoneNumber54 = new JRadioButton();
	private final JRadioButton jRadioButtonZoneNumber55 = new JRadioButton();
	private final ButtonGroup buttonGroupZoneNumber = new ButtonGroup();

	/**
	 * Order matters: the combo is filled before updateIni runs, so a stored selection has items to
	 * apply to.
	 */
	LASTransformXyUtm0Dialog(String title, AppMediator appMediator0) {
		setTitle(title);
		appMediator = appMediator0;
		// An exception from jbInit is only printed and construction continues, so the dialog may
		// show partly built.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		// jbInit gives the KML chooser button its listener and label but never adds it to a panel;
		// this line puts it beside the KML text field.
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		// Loads the default settings file, overriding the defaults set in jbInit, and then calls
		// updateEnabled.
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});
		// Being modal, setVisible blocks the caller until dispose, which is what lets the caller
		// read isOK right afterwards.
		setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});

		jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)入力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenLas.setLayout(borderLayout6);
		jButtonOpenLas.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				jRadioButtonFileOrFolderFile.isSelected();
				// The chooser is told whether file mode is selected, so it picks a single LAS file
				// or a folder to match the mode.
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected()
								, jTextFieldOpenLas
								, 0
								, appMediator.getLandFrame());
			}
		});
		// The twelve rows hold, in add order, file or folder, input LAS, a spacer, direction,
		// zone, coordinate system number, a spacer, generation software, VLRs, output LAS, a
		// spacer and output KML; adding or removing a row means changing this count too.
		jPanelCenter.setLayout(new GridLayout(12, 1, 0, 0));
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Folder mode is the built-in default; a loaded settings file can override it.
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jButtonOpenLas.setText("選択...");
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenLas);
		jPanelCenter.add(jLabelSpace0);
		jPanelTransoform.setBorder(new TitledBorder(null, "変換", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelTransoform);
		jPanelTransoform.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupTransform.add(jRadioButtonTransformToXy);
		// The built-in default direction is UTM to plane coordinates.
		jRadioButtonTransformToXy.setSelected(true);
		jPanelTransoform.add(jRadioButtonTransformToXy);
		buttonGroupTransform.add(jRadioButtonTransformToUtm);
		jPanelTransoform.add(jRadioButtonTransformToUtm);
		jPaneZoneNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "経度帯番号、UTMゾーン番号", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPaneZoneNumber);
		GridLayout gridLayout2 = new GridLayout();
		gridLayout2.setColumns(5);
		gridLayout2.setRows(0);
		jPaneZoneNumber.setLayout(gridLayout2);
		buttonGroupZoneNumber.add(jRadioButtonZoneNumber51);
		jRadioButtonZoneNumber51.setText("51（沖縄県西部）");
		jPaneZoneNumber.add(jRadioButtonZoneNumber51);
		buttonGroupZoneNumber.add(jRadioButtonZoneNumber52);
		jRadioButtonZoneNumber52.setText("52（九州・山口県）");
		jPaneZoneNumber.add(jRadioButtonZoneNumber52);
		buttonGroupZoneNumber.add(jRadioButtonZoneNumber53);
		jRadioButtonZoneNumber53.setText("53（中四国から中部）");
		// Zone 53 is the built-in default, matching the fallback in getZoneNumber.
		jRadioButtonZoneNumber53.setSelected(true);
		jPaneZoneNumber.add(jRadioButtonZoneNumber53);
		buttonGroupZoneNumber.add(jRadioButtonZoneNumber54);
		jRadioButtonZoneNumber54.setText("54（関東から北海道中央）");
		jPaneZoneNumber.add(jRadioButtonZoneNumber54);
		buttonGroupZoneNumber.add(jRadioButtonZoneNumber55);
		jRadioButtonZoneNumber55.setText("55（北海道東部）");
		jPaneZoneNumber.add(jRadioButtonZoneNumber55);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		jTextFieldSaveLas.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveLas.setText("選択...");
		jButtonSaveLas.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The output chooser follows the same file or folder mode as the input, so a
				// folder input is paired with a folder output.
				DialogSave.selectSaveLas(
						jRadioButtonFileOrFolderFile.isSelected()
						, jTextFieldSaveLas
						, appMediator.getLandFrame());
			}
		});
		jPanelGenerationSoftware.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Generation Software", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelGenerationSoftware.setLayout(gl_jPanelGenerationSoftware);
		gl_jPanelGenerationSoftware.setColumns(2);
		gl_jPanelGenerationSoftware.setRows(0);
		jRadioButtonGenerationSoftwareThis.setSelected(true);
		jRadioButtonGenerationSoftwareThis.setText("このアプリケーション");
		jRadioButtonGenerationSoftwareThis.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonGenerationSoftwareOpen.setText("元のLASに記録されている文字列");
		jRadioButtonGenerationSoftwareOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelCenter.add(jLabelSpace1);

		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis, null);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen, null);
		jPanelCenter.add(jPanelGenerationSoftware);
		jPanelVariableLengthRecords.setBorder(new TitledBorder(null, "Variable Length Records (VLRs)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelVariableLengthRecords);
		jPanelVariableLengthRecords.setLayout(new GridLayout(1, 0, 0, 0));
		// Copying VLRs is on by default.
		jCheckBoxVariableLengthRecords.setSelected(true);
		jPanelVariableLengthRecords.add(jCheckBoxVariableLengthRecords);
		jPanelSaveLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)ファイル出力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveLas.setLayout(bl_jPanelSaveLas);
		jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
		jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveLas);
		getContentPane().add(jPanelSouth, java.awt.BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The help page is looked up by this key string, which must stay in step with the
				// help content.
				DialogHelp.processHelp("LASTransformXyUtm0Dialog");
			}
		});
		jPanelCenter.add(jLabelSpace2);
		jPanelSaveKml.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "KML(.kml)ファイル出力（範囲確認用の矩形のポリゴン）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveKml);
		jPanelSaveKml.setLayout(new BorderLayout());
		jTextFieldSaveKml.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jButtonSaveKml.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The KML output also follows the file or folder mode.
				DialogSave.selectSaveKml(
						jRadioButtonFileOrFolderFile.isSelected()
						, jTextFieldSaveKml
						, appMediator.getLandFrame());
			}
		});
		jButtonSaveKml.setText("選択...");
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * Moves every setting in one direction. When initIni is true, it reads the default file (file
	 * null) or the given file, then copies the stored values into the widgets. When false, it
	 * copies the widgets into di and then saves. Each key is the field name, and load and save
	 * share this single list, so a renamed or missing key silently loses that setting.
	 */
	private void updateIni(boolean initIni, File file) {
		DialogInit di = new DialogInit(getTitle());
		if (initIni) {
			if (file == null) {
				di.readFile();
			} else {
				di.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		di.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", initIni);
		di.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", initIni);
		di.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", initIni);
		di.updateIni(jRadioButtonTransformToXy, "jRadioButtonTransformToXy", initIni);
		di.updateIni(jRadioButtonTransformToUtm, "jRadioButtonTransformToUtm", initIni);
		di.updateIni(jRadioButtonZoneNumber51, "jRadioButtonZoneNumber51", initIni);
		di.updateIni(jRadioButtonZoneNumber52, "jRadioButtonZoneNumber52", initIni);
		di.updateIni(jRadioButtonZoneNumber53, "jRadioButtonZoneNumber53", initIni);
		di.updateIni(jRadioButtonZoneNumber54, "jRadioButtonZoneNumber54", initIni);
		di.updateIni(jRadioButtonZoneNumber55, "jRadioButtonZoneNumber55", initIni);
		di.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, initIni);
		di.updateIni(jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis", initIni);
		di.updateIni(jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen", initIni);
		di.updateIni(jCheckBoxVariableLengthRecords, "jCheckBoxVariableLengthRecords", initIni);
		di.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", initIni);
		di.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", initIni);
		// Saving happens only after all the values above have been collected into di.
		if (!initIni) {
			if (file == null) {
				di.saveFile();
			} else {
				di.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// After a load, the enabled states are refreshed from the restored selections.
			updateEnabled();
		}
	}

	private void updateEnabled() {
	}

	/**
	 * Call this before showing the dialog again so that an OK from an earlier showing does not
	 * carry over.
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

	boolean isTransformToXy() {
		return jRadioButtonTransformToXy.isSelected();
	}

	boolean isTransformToUtm() {
		return jRadioButtonTransformToUtm.isSelected();
	}

	/**
	 * Checks the buttons in order and returns the first selected zone; for example, with 54
	 * selected it returns 54. If none is selected, perhaps after loading settings, it logs the
	 * case and falls back to 53.
	 */
	int getZoneNumber() {
		if (jRadioButtonZoneNumber51.isSelected()) {
			return 51;
		} else if (jRadioButtonZoneNumber52.isSelected()) {
			return 52;
		} else if (jRadioButtonZoneNumber53.isSelected()) {
			return 53;
		} else if (jRadioButtonZoneNumber54.isSelected()) {
			return 54;
		} else if (jRadioButtonZoneNumber55.isSelected()) {
			return 55;
		} else {
			ErrorLog.println("LASTransformXyUtm0Dialog::getZoneNumber unknown");
			return 53;
		}
	}

	int getCoordSystemNumber() {
		// Maps the combo index to the system number: index 0 gives 1, and no selection (index -1)
		// gives 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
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

	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/**
	 * Only the input and output LAS fields are validated, input first, and the check stops at the
	 * first rejection; the KML path is not checked and may stay empty.
	 */
	private boolean checkValid() {
		if (!SwingUtil.checkString(getTitle(), "LASの入力ファイル、入力フォルダ", jTextFieldOpenLas)) {
			return false;
		}
		if (!SwingUtil.checkString(getTitle(), "LASの出力ファイル、出力フォルダ", jTextFieldSaveLas)) {
			return false;
		}
		return true;
	}

	/**
	 * Uses the current size, so the dialog must be sized (for example by pack) before this is
	 * called.
	 */
	void setLocationToCenter(JFrame parentFrame) {
		//入り切らない場合は左上あわせ
		Dimension childSize = this.getSize();
		Dimension parentSize = parentFrame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point p = parentFrame.getLocation();
		// Centers the dialog over the parent; for example, a parent at (100, 50) sized 800x600 and
		// a dialog sized 400x300 give (300, 200).
		p.translate((parentSize.width- childSize.width)/2, (parentSize.height- childSize.height)/2);
		// Clamps to the screen: min keeps the right or bottom edge on screen, and when the dialog
		// is larger than the screen, max forces 0 so it aligns to the top left.
		p.x = Math.max(0, Math.min(p.x, screenSize.width - this.getSize().width));
		p.y = Math.max(0, Math.min(p.y, screenSize.height - this.getSize().height));
		this.setLocation(p.x, p.y);
	}

	private void processOk() {
		// On failed validation the dialog stays open, and nothing is saved.
		if (!checkValid()) {
			return;
		}
		// Settings are persisted only on a confirmed OK, and before dispose, while the widgets
		// still hold the user's values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	private void processCancel() {
		// Cancel leaves the settings file untouched, so the next showing restores the last
		// confirmed values.
		isOK = false;
		dispose();
	}

	private void processInitSave() {       
		// Writes the current values to a file the user picks; when no file comes back, nothing is
		// written.
		File file = DialogInit.getFileSave(getTitle(), this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	private void processInitOpen() {
		// Reads a file the user picks and overwrites every widget from it; when no file comes
		// back, the widgets stay as they are.
		File file = DialogInit.getFileOpen(getTitle(), this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
