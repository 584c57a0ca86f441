/*
 * Modal Swing dialog that collects the options for a DXF closed-polyline union step. These are the
 * input path in file or folder mode, whether to merge closed polylines by boolean union, the
 * output coordinate precision of 3 to 12 decimal places, and the output path. The constructor
 * builds the widgets in jbInit, then loads saved settings through updateIni, which moves every
 * widget's value to or from a DialogInit store under a string key. OK runs checkValid, writes the
 * current values to the default store, sets isOK and disposes. The caller then reads the choices
 * through the package-private getters.
 */
package ixdefen.main.dxf;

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
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;

class DXFPolygonUnion0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	/**
	 * Set to true only in processButtonOK, after validation and the settings write. Cancel and
	 * initialize reset it to false, and closing the window any other way leaves it unchanged.
	 */
	private boolean isOK;
	private final JTextField jTextFieldOpenDxf = new JTextField();
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenDxf = new JPanel();
	private final JButton jButtonOpenDxf = new JButton();
	private final BorderLayout bl_jPanelOpenDxf = new BorderLayout();
	private final BorderLayout bl_jPanelSaveDxf = new BorderLayout();
	private final JButton jButtonSaveDxf = new JButton();
	private final JPanel jPanelSaveDxf = new JPanel();
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelFileOrFolder = new JPanel();
	/**
	 * Both mode buttons share buttonGroupFileOrFolder. The selected mode is passed to the open and
	 * save choosers and reported by isFileOrFolderFile, and each button is persisted under its own
	 * key.
	 */
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JButton jButtonHelp = new JButton();
	private final JCheckBox jCheckBoxProcessBooleanUnion = new JCheckBox("閉じたポリラインを結合する（ブーリアン演算の和）");
	private final JPanel jPanelCenterSouth = new JPanel();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelDecimalPlace = new JPanel();
	/**
	 * Ten buttons for 3 through 12 digits, all in buttonGroupDecimalPlace. Adding one needs a
	 * matching branch in getDecimalPlace and an updateIni entry, or its choice is neither returned
	 * nor saved.
	 */
	private final JRadioButton jRadioButtonDecimalPlace003 = new JRadioButton();
	private final JRadioButton jRadioButtonDecimalPlace004 = new JRadioButton();
	private final JRadioButton jRadioButtonDecimalPlace005 = new JRadioButton();
	private final JRadioButton jRadioButtonDecimalPlace006 = new JRadioButton();
	private final JRadioButton jRadioButtonDecimalPlace007 = new JRadioButton();
	private final JRadioButton jRadioButtonDecimalPlace008 = new JRadioButton();
	private final JRadioButton jRadioButtonDecimalPlace009 = new JRadioButton();
	private final JRadioButton jRadioButtonDecimalPlace010 = new JRadioButton();
	private final JRadioButton jRadioButtonDecimalPlace011 = new JRadioButton();
	private final JRadioButton jRadioButtonDecimalPlace012 = new JRadioButton();
	private final ButtonGroup buttonGroupDecimalPlace = new ButtonGroup();

	DXFPolygonUnion0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// If jbInit throws, the stack trace is printed and construction continues, so updateIni
		// still runs against whatever widgets were set up.
		try {
			jbInit();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Loading runs after jbInit so saved values override the defaults set there (file mode,
		// union checked, 3 digits). A null fileIni reads the default store.
		updateIni(true, fileIni);

	}  

	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Because the dialog is modal, setVisible(true) blocks the caller until dispose in OK or
		// Cancel, and the getters can be read right after it returns.
		setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jPanelCenter.setLayout(new BorderLayout(0, 0));

		JPanel jPanelProcess = new JPanel();
		jPanelProcess.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "処理", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelProcess);
		final GridLayout gridLayout_3 = new GridLayout();
		gridLayout_3.setColumns(1);
		jPanelProcess.setLayout(gridLayout_3);

		jCheckBoxProcessBooleanUnion.setSelected(true);
		jPanelProcess.add(jCheckBoxProcessBooleanUnion);

		jPanelSouth.add(jButtonOK, null);


		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		getContentPane().add(jPanelCenter, "Center");

		JPanel jPanelNorth = new JPanel();
		jPanelCenter.add(jPanelNorth, "North");
		jPanelNorth.setLayout(new GridLayout(3, 0, 0, 0));

		jPanelNorth.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));

		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);

		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});

		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jTextFieldOpenDxf.setHorizontalAlignment(JTextField.LEFT);

		jPanelNorth.add(jPanelOpenDxf);
		jPanelOpenDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXFファイル(入力)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenDxf.setLayout(bl_jPanelOpenDxf);
		jButtonOpenDxf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file/folder mode is read at click time, so the chooser follows the mode
				// selected now. The chosen path is written into the input field, not stored
				// elsewhere.
				DialogOpen.selectOpenDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenDxf, 0, appMediator.getLandFrame());
			}
		});
		jButtonOpenDxf.setText("選択...");
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);


		jPanelCenter.add(jPanelCenterSouth, "South");
		jPanelCenterSouth.setLayout(new GridLayout(3, 0, 0, 0));
		// The empty label fills the first row of the three-row grid, acting as a spacer above the
		// precision and output panels.
		jPanelCenterSouth.add(jLabelSpace0);


		jTextFieldSaveDxf.setHorizontalAlignment(JTextField.LEFT);
		jButtonSaveDxf.setText("選択...");
		jButtonSaveDxf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Like the input chooser, this one is passed the current mode and writes its
				// result into the output field.
				DialogSave.selectSaveDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});

		jPanelDecimalPlace.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "保存するDXFの座標の小数点以下桁数", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenterSouth.add(jPanelDecimalPlace);
		final GridLayout gridLayout_2 = new GridLayout();
		gridLayout_2.setColumns(10);
		gridLayout_2.setRows(0);
		jPanelDecimalPlace.setLayout(gridLayout_2);


		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace003);
		jRadioButtonDecimalPlace003.setText("3");
		jRadioButtonDecimalPlace003.setSelected(true);
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace003);
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace004);
		jRadioButtonDecimalPlace004.setText("4");
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace004);
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace005);
		jRadioButtonDecimalPlace005.setText("5");
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace005);
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace006);
		jRadioButtonDecimalPlace006.setText("6");
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace006);
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace007);
		jRadioButtonDecimalPlace007.setText("7");
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace007);
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace008);
		jRadioButtonDecimalPlace008.setText("8");
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace008);
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace009);
		jRadioButtonDecimalPlace009.setText("9");
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace009);
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace010);
		jRadioButtonDecimalPlace010.setText("10");
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace010);
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace011);
		jRadioButtonDecimalPlace011.setText("11");
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace011);
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace012);
		jRadioButtonDecimalPlace012.setText("12");
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace012);


		jPanelCenterSouth.add(jPanelSaveDxf);
		jPanelSaveDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXFファイル(出力)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveDxf.setLayout(bl_jPanelSaveDxf);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);



		getContentPane().add(jPanelSouth, "South");

		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Help is looked up by this literal string, so renaming the class does not change
				// the help key.
				DialogHelp.processHelp("DXFPolygonUnion0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);


	}


	/**
	 * When load is true, the store is read first and then pushed into the widgets. When false,
	 * widget values are pushed into the store and then written. A null fileIni means the default
	 * store; otherwise the given file's absolute path is used, with the application's report
	 * passed along.
	 */
	void updateIni(boolean load, File fileIni) {
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (load) {
			if (fileIni == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same call list serves both directions, so a widget added here is both loaded and
		// saved under its key. A key changed here no longer matches values saved under the old
		// one.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", load);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", load);
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", load);
		dialogInit.updateIni(jCheckBoxProcessBooleanUnion, "jCheckBoxProcessBooleanUnion", load);
		dialogInit.updateIni(jRadioButtonDecimalPlace003, "jRadioButtonDecimalPlace003", load);
		dialogInit.updateIni(jRadioButtonDecimalPlace004, "jRadioButtonDecimalPlace004", load);
		dialogInit.updateIni(jRadioButtonDecimalPlace005, "jRadioButtonDecimalPlace005", load);
		dialogInit.updateIni(jRadioButtonDecimalPlace006, "jRadioButtonDecimalPlace006", load);
		dialogInit.updateIni(jRadioButtonDecimalPlace007, "jRadioButtonDecimalPlace007", load);
		dialogInit.updateIni(jRadioButtonDecimalPlace008, "jRadioButtonDecimalPlace008", load);
		dialogInit.updateIni(jRadioButtonDecimalPlace009, "jRadioButtonDecimalPlace009", load);
		dialogInit.updateIni(jRadioButtonDecimalPlace010, "jRadioButtonDecimalPlace010", load);
		dialogInit.updateIni(jRadioButtonDecimalPlace011, "jRadioButtonDecimalPlace011", load);
		dialogInit.updateIni(jRadioButtonDecimalPlace012, "jRadioButtonDecimalPlace012", load);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", load);


		// Saving must come after all the updateIni calls above, or the file would get the store's
		// previous values.
		if (!load) {
			if (fileIni == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {

			// updateEnabled runs only after a load, since saving does not change any widget.
			updateEnabled();
		}
	}

	private void updateEnabled() {


	}

	/**
	 * Clears isOK so a dialog reused after an earlier OK reports false until OK is pressed again.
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

	String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}

	boolean isProcessBooleanUnion() {
		return jCheckBoxProcessBooleanUnion.isSelected();
	}

	/**
	 * Checks the buttons from 3 upward and returns the first one selected. Because they share one
	 * group, at most one can be selected.
	 */
	int getDecimalPlace() {
		 if (jRadioButtonDecimalPlace003.isSelected()) {
			 return 3;
		 } else if (jRadioButtonDecimalPlace004.isSelected()) {
			 return 4;
		 } else if (jRadioButtonDecimalPlace005.isSelected()) {
			 return 5;
		 } else if (jRadioButtonDecimalPlace006.isSelected()) {
			 return 6;
		 } else if (jRadioButtonDecimalPlace007.isSelected()) {
			 return 7;
		 } else if (jRadioButtonDecimalPlace008.isSelected()) {
			 return 8;
		 } else if (jRadioButtonDecimalPlace009.isSelected()) {
			 return 9;
		 } else if (jRadioButtonDecimalPlace010.isSelected()) {
			 return 10;
		 } else if (jRadioButtonDecimalPlace011.isSelected()) {
			 return 11;
		 } else if (jRadioButtonDecimalPlace012.isSelected()) {
			 return 12;
		 } else {
			 // Reached only when no precision button is selected. The value is logged and 3, the
			 // jbInit default, is returned.
			 ErrorLog.println("DXFPolygonUnion0Dialog::getDecimalPlace unknown, return 3");
			 return 3;
		 }
	}

	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * Checks run in order: input filled, then output filled, then input and output different. The
	 * first failure returns false, so the user sees a single message and the dialog stays open.
	 */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "入力", jTextFieldOpenDxf)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "出力", jTextFieldSaveDxf)) {
			return false;
		}
		// The same-path check applies in both file and folder mode and ignores case, so
		// "C:\Data" and "c:\data" are rejected.
		if (jTextFieldOpenDxf.getText().compareToIgnoreCase(jTextFieldSaveDxf.getText()) == 0) {
			appMediator.showWarningDialog("DXFの入力と出力は別ファイル(別フォルダ)を指定して下さい");
			return false;
		}

		return true;
	}

	/**
	 * Centres the dialog on the parent, then clamps it to the screen. Example: parent at (100, 50)
	 * sized 800x600 and dialog 400x300 gives a shift of (200, 150), so the dialog lands at (300,
	 * 200).
	 */
	void setLocationToCenter(JFrame frameParent) {
		Dimension sizeDialog = getSize();
		Dimension sizeFrame = frameParent.getSize();
		Dimension sizeScreen = getToolkit().getScreenSize();
		Point locationDialog = frameParent.getLocation();
		locationDialog.translate((sizeFrame.width - sizeDialog.width) / 2,
								(sizeFrame.height - sizeDialog.height) / 2);
		// Keeps the dialog fully on screen where possible. On a 1024x768 screen a 400x300 dialog
		// has x limited to 0..624 and y to 0..468. A dialog wider than the parent gives a negative
		// x, which is raised to 0.
		locationDialog.x = Math.max(0, Math.min(locationDialog.x, sizeScreen.width - getSize().width));
		locationDialog.y = Math.max(0, Math.min(locationDialog.y, sizeScreen.height - getSize().height));
		setLocation(locationDialog.x, locationDialog.y);
	}

	private void processButtonOK() {
		if (!checkValid()) {
			return;
		}
		// Writing to the default store here means the next dialog built with a null fileIni
		// reopens with these values. It happens before isOK is set, so a settings file is written
		// on every accepted OK.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * Nothing is saved, so the edits are lost and the next construction reloads the last values
	 * saved with OK.
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	private void processButtonInitSave() {
		// A null result means the chooser gave no file, and nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			// Writes only to the chosen file. The default store is left alone until OK is pressed.
			updateIni(false, file);
		}
	}

	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loads the chosen file into the widgets without closing the dialog. The default store
			// is updated only if the user then presses OK.
			updateIni(true, file);
		}
	}

}
