/*
 * Modal Swing dialog that gathers settings for converting map XML into a polyline shapefile: file
 * or folder mode, an input path, a subfolder flag and an output path. The constructor builds the
 * widgets in jbInit and then fills them from the default settings store through updateIni. OK
 * checks the paths, writes the current values back to that store, sets isOK and disposes the
 * dialog. The caller then reads the result through isOK and the getters. initialize resets the OK
 * flag and the enabled state before the dialog is shown again.
 */
package ixdefen.main.jpgis;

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
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

class JPGISMinjiXmlToShp1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private AppMediator appMediator;
	/**
	 * Starts false and is reset by initialize and Cancel; only processButtonOk sets it true, and
	 * only after validation has passed and the settings have been saved.
	 */
	private boolean isOK;

	private final JTextField jTextFieldOpenXml = new JTextField();
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenXml = new JPanel();
	private final JButton jButtonOpenXml = new JButton();
	private final BorderLayout bl_jPanelOpenXml = new BorderLayout();
	private final BorderLayout bl_jPanelSaveShp = new BorderLayout();
	private final JPanel jPanelSaveShp = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton(
			"ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton(
			"フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonSaveShp = new JButton();
	private final JPanel jPanelFolderRecursive = new JPanel();
	private final JCheckBox jCheckBoxFolderRecursive = new JCheckBox();

	/**
	 * Constructs the dialog.
	 * @param title  the dialog's title
	 * @param appMediator  the application's mediator
	 */
	JPGISMinjiXmlToShp1Dialog(String title, AppMediator appMediator) {
		setTitle(title);
		this.appMediator = appMediator;

		// Any exception from building the widgets is printed, and construction carries on to load
		// the settings.
		try {
			jbInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		// Runs after jbInit because it writes stored values into widgets that must already exist;
		// a read also ends by calling updateEnabled.
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				processButtonOk();
			}
		});

		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				processButtonCancel();
			}
		});
		// Being modal, the dialog's setVisible(true) blocks the caller until dispose is called
		// from OK or Cancel.
		setModal(true);

		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});

		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});

		jTextFieldOpenXml.setHorizontalAlignment(JTextField.LEFT);

		jPanelOpenXml.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160,
						160, 160)), "法務局の地図XML（入力）", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenXml.setLayout(bl_jPanelOpenXml);

		jButtonOpenXml.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				// Passes whether file mode is selected, the input text field and the frame from
				// the mediator to the shared open helper.
				DialogOpen.selectOpenXml(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenXml, appMediator.getLandFrame());
			}
		});
		// Five rows, filled in add order: the mode panel, the input panel, the subfolder panel, an
		// empty label as a spacer and the output panel.
		jPanelCenter.setLayout(new GridLayout(5, 1, 0, 0));

		jPanelFileOrFolder.setBorder(new TitledBorder(null,
				"ファイル指定あるいはフォルダ指定", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		
		// The group makes the two radio buttons mutually exclusive, so the file mode and the
		// folder mode are never both selected.
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// Folder mode is the default only until updateIni(true, null) in the constructor loads the
		// stored radio states.
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

		jButtonOpenXml.setText("選択...");
		jPanelOpenXml.add(jTextFieldOpenXml, BorderLayout.CENTER);
		jPanelOpenXml.add(jButtonOpenXml, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenXml);

		jTextFieldSaveShp.setHorizontalAlignment(JTextField.LEFT);

		jPanelSaveShp.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160,
						160, 160)),
				"筆界線のポリラインのシェープファイル（出力）", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveShp.setLayout(bl_jPanelSaveShp);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		
		jPanelFolderRecursive.setBorder(new TitledBorder(null, "フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFolderRecursive);
		jPanelFolderRecursive.setLayout(new GridLayout(1, 0, 0, 0));
		
		jCheckBoxFolderRecursive.setText("サブフォルダのXMLも対象");
		jPanelFolderRecursive.add(jCheckBoxFolderRecursive);
		jPanelCenter.add(jLabelSpace0);
		jPanelCenter.add(jPanelSaveShp);

		jButtonSaveShp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Receives the same file-mode flag as the input chooser, so the output choice
				// follows the current mode.
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveShp.setText("選択...");
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);

		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("JPGISMinjiXmlToShp1Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);

		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * With read true, values flow from the store into the widgets; with read false, they flow from
	 * the widgets into the store. A null fileIni uses the default store, and a non-null fileIni
	 * uses that file's absolute path and the mediator's report.
	 */
	private void updateIni(boolean read, File fileIni) {
		// The dialog title is passed to each new DialogInit, so every use of this dialog's
		// settings shares that title.
		DialogInit dialogInit = new DialogInit(getTitle());

		if (read) {
			if (fileIni == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// Reading and writing use the same key string for each widget. Both radio states are
		// stored, so a read restores whichever mode was saved.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);
		dialogInit.updateIni(jTextFieldOpenXml, "jTextFieldOpenXml", read);
		dialogInit.updateIni(jCheckBoxFolderRecursive, "jCheckBoxFolderRecursive", read);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", read);

		if (! read) {
			if (fileIni == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// setSelected on a radio button fires no ActionEvent, so the checkbox enabling has to
			// be refreshed by hand after loaded values are applied.
			updateEnabled();
		}
	}

	/**
	 * The subfolder option applies only in folder mode; in file mode the checkbox stays visible
	 * but is disabled.
	 */
	private void updateEnabled() {
		boolean isFolder = jRadioButtonFileOrFolderFolder.isSelected();
		jCheckBoxFolderRecursive.setEnabled(isFolder);
	}

	/**
	 * Initializes this dialog.
	 */
	void initialize() {
		updateEnabled();
		isOK = false;
	}

	/**
	 * Gets whether the dialog was closed by the OK button.
	 * @return  true if the OK button was pressed; false otherwise
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * Gets whether a single file is designated instead of a folder.
	 * @return  true if a file is designated; false if a folder is designated
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * Gets the input XML.
	 * @return  the full path of the XML to read
	 */
	String getOpenXml() {
		return jTextFieldOpenXml.getText();
	}

	/**
	 * Gets whether XML files in subfolders are also processed.
	 * @return  true if subfolders are included; false otherwise
	 */
	boolean isFolderRecursive() {
		return jCheckBoxFolderRecursive.isSelected();
	}

	/**
	 * Gets the output shapefile.
	 * @return  the full path of the shapefile to output
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * The checks run in order and stop at the first failure. The input and output text are checked
	 * first through SwingUtil.checkString.
	 */
	private boolean checkValid() {
		if (!SwingUtil.checkString(getTitle(), "入力", jTextFieldOpenXml)) {
			return false;
		}
		if (!SwingUtil.checkString(getTitle(), "出力", jTextFieldSaveShp)) {
			return false;
		}
		// The comparison is exact and case-sensitive on the raw text. For example, "C:\data" and
		// "C:\data\" count as different and pass this check.
		if (jTextFieldOpenXml.getText().compareTo(jTextFieldSaveShp.getText()) == 0) {
			appMediator.showWarningDialog("入力フォルダと出力が同じです");
			return false;
		}

		return true;
	}

	/**
	 * Sets the dialog to the center of the designated frame.
	 * @param frameOwner  the frame to set the dialog at the center
	 */
	void setLocationToCenter(JFrame frameOwner) {
		Dimension dimensionDialog = getSize();
		Dimension dimensionFrame = frameOwner.getSize();
		Dimension dimensionScreen = getToolkit().getScreenSize();
		Point pointDialog = frameOwner.getLocation();

		pointDialog.translate(
				(dimensionFrame.width - dimensionDialog.width) / 2,
				(dimensionFrame.height - dimensionDialog.height) / 2);
		// When the dialog is wider than the screen, the inner min is negative, so the outer max
		// pins the dialog to 0.
		pointDialog.x = Math.max(0, Math.min(pointDialog.x, dimensionScreen.width - getSize().width));
		pointDialog.y = Math.max(0, Math.min(pointDialog.y, dimensionScreen.height - getSize().height));
		setLocation(pointDialog.x, pointDialog.y);
	}

	/**
	 * It is called when the dialog is closed by the OK button.
	 */
	private void processButtonOk() {
		// On failure the dialog stays open with isOK unchanged, and nothing is saved.
		if (!checkValid()) {
			return;
		}
		// Writing to the default store here means the next dialog constructed with this title
		// starts from these values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * It is called when the dialog is closed by the cancel button.
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * Saves the settings to a chosen file
	 */
	private void processButtonInitSave() {
		// A null file skips the write; otherwise the current widget values go to the chosen file,
		// and the default store is left as it is.
		File fileSave = DialogInit.getFileSave(getTitle(), this);
		if (fileSave != null) {
			updateIni(false, fileSave);
		}
	}

	/**
	 * Reads the settings from a chosen file
	 */
	private void processButtonInitOpen() {
		// Loading from a file overwrites every stored widget and then refreshes the checkbox
		// enabling, because the read path calls updateEnabled.
		File fileOpen = DialogInit.getFileOpen(getTitle(), this);
		if (fileOpen != null) {
			updateIni(true, fileOpen);
		}
	}
}
