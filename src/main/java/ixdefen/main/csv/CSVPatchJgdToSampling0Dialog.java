/*
 * Modal dialog that gathers the settings for a CSV-to-PatchJGD conversion: an input text location
 * and its extension, the X, Y and Z column indices, a header row count, a plane coordinate system
 * number, a grid spacing and an output path. The constructor builds the layout with jbInit, fills
 * the combo boxes, then loads the last saved values through updateIni. updateIni is the single
 * place where widgets are copied to or from a settings store, either the default one or a file the
 * user picks. Pressing OK writes the settings back and sets isOK; the getters then turn the widget
 * state into plain values.
 */
package ixdefen.main.csv;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;

class CSVPatchJgdToSampling0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Becomes true only in processButtonOk; Cancel sets it false, and closing the window leaves it
	 * unchanged, so initialize resets it for a reused instance.
	 */
	private boolean isOK;

	private AppMediator appMediator;
	private final JComboBox jComboBoxColumnNumberX = new JComboBox();
	private final JComboBox jComboBoxColumnNumberY = new JComboBox();
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JComboBox jComboBoxColumnNumberZ = new JComboBox();
	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final BorderLayout borderLayout4 = new BorderLayout();
	private final JPanel jPanelOpenTxt = new JPanel();
	private final JButton jButtonSelectOpenTxt = new JButton();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JTextField jTextFieldSaveIn = new JTextField();
	private final JButton jButtonSelectSaveIn = new JButton();
	private final BorderLayout borderLayout6 = new BorderLayout();
	private final JPanel jPanelSaveIn = new JPanel();
	private final JButton jButtonHelp =  new JButton("ヘルプ");
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelGridSize = new JPanel();
	private final JRadioButton jRadioButtonGridSize0010000 = new JRadioButton("100m");
	private final JRadioButton jRadioButtonGridSize0005000 = new JRadioButton("50m");
	private final JRadioButton jRadioButtonGridSize0020000 = new JRadioButton("200m");
	private final ButtonGroup buttonGroupGridSize = new ButtonGroup();
	private final JRadioButton jRadioButtonGridSize0050000 = new JRadioButton("500m");
	private final JRadioButton jRadioButtonGridSize0100000 = new JRadioButton("1000m");
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelExtension = new JPanel();
	private final JRadioButton jRadioButtonExtensionCsv = new JRadioButton();
	private final JRadioButton jRadioButtonExtensionTxt = new JRadioButton();
	private final JRadioButton jRadioButtonExtensionDat = new JRadioButton();
	private final ButtonGroup buttonGroupExtension = new ButtonGroup();
	private final JPanel jPanelColumnNumberX = new JPanel();
	private final JPanel jPanelColumnNumberY = new JPanel();
	private final JPanel jPanelColumnNumberZ = new JPanel();
	private final JPanel jPanelHeaderRow = new JPanel();
	private final JRadioButton jRadioButtonHeaderRow00 = new JRadioButton("0");
	private final JRadioButton jRadioButtonHeaderRow01 = new JRadioButton("1");
	private final JRadioButton jRadioButtonHeaderRow02 = new JRadioButton("2");
	private final JRadioButton jRadioButtonHeaderRow03 = new JRadioButton("3");
	private final JRadioButton jRadioButtonHeaderRow04 = new JRadioButton("4");
	private final ButtonGroup buttonGroupHeaderRow = new ButtonGroup();
	private final JLabel jLabelSpace2 = new JLabel("");




	/**
	 * Order matters here: the layout is built first, then the combo lists are filled, and only
	 * then are stored values applied, so saved selections land on populated lists.
	 */
	CSVPatchJgdToSampling0Dialog(String dialogTitle, AppMediator appMediator0) {
		setTitle(dialogTitle);
		appMediator = appMediator0;

		// A failure while building the layout is only printed and construction goes on, so the
		// dialog may appear partly assembled.
		try {
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}

		SwingUtil.initializeComboBoxForColumn(jComboBoxColumnNumberX);
		SwingUtil.initializeComboBoxForColumn(jComboBoxColumnNumberY);
		SwingUtil.initializeComboBoxForColumn(jComboBoxColumnNumberZ);
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		// Reads the default store (null file), which also runs updateEnabled at the end of the
		// read path.
		updateIni(true, null);
	}



	private void jbInit() throws Exception {
		getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new java.awt.event.ActionListener() {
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
		// Modal together with DISPOSE_ON_CLOSE: showing the dialog blocks the caller until dispose
		// runs, from OK, Cancel or the window's close box.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setModal(true);
		jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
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
		jTextFieldSaveIn.setHorizontalAlignment(JTextField.LEFT);
		jButtonSelectSaveIn.setText("選択...");
		jButtonSelectSaveIn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen path is written straight into jTextFieldSaveIn, which getSaveIn later
				// returns.
				DialogSave.selectSaveIn(true, jTextFieldSaveIn, appMediator.getLandFrame());
			}
		});
		jPanelSaveIn.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "PatchJGDの入力ファイル（.in）（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveIn.setLayout(borderLayout6);
		// Eleven rows, one per child added below: open-text, extension, X, Y, Z, header rows, a
		// spacer label, coordinate system, grid size, a second spacer and save-in.
		jPanelCenter.setLayout(new GridLayout(11, 1, 0, 0));
		jTextFieldOpenTxt.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenTxt.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "テキストファイル（入力フォルダ）1行にひとつのXYZ座標", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenTxt.setLayout(borderLayout4);
		jButtonSelectOpenTxt.setText("選択...");
		jButtonSelectOpenTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen path goes into jTextFieldOpenTxt, the value getOpenTxt returns.
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jPanelOpenTxt.add(jButtonSelectOpenTxt, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenTxt);
		jPanelExtension.setBorder(new TitledBorder(null, "入力ファイルの拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelExtension);
		// Zero rows means rows grow as needed with five columns, so the three extension buttons
		// leave two empty cells and the row lines up with the five-button rows below.
		jPanelExtension.setLayout(new GridLayout(0, 5, 0, 0));
		// Each ButtonGroup makes its radio buttons mutually exclusive; .csv is the default until
		// stored settings replace it.
		buttonGroupExtension.add(jRadioButtonExtensionCsv);
		jRadioButtonExtensionCsv.setText(".csv");
		jRadioButtonExtensionCsv.setSelected(true);
		jPanelExtension.add(jRadioButtonExtensionCsv);
		buttonGroupExtension.add(jRadioButtonExtensionTxt);
		jRadioButtonExtensionTxt.setText(".txt");
		jPanelExtension.add(jRadioButtonExtensionTxt);
		buttonGroupExtension.add(jRadioButtonExtensionDat);
		jRadioButtonExtensionDat.setText(".dat");
		jPanelExtension.add(jRadioButtonExtensionDat);
		jPanelColumnNumberX.setBorder(new TitledBorder(null, "座標値の列X（数学X、測量Y、東西）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelColumnNumberX);
		jPanelColumnNumberX.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelColumnNumberX.add(jComboBoxColumnNumberX);
		jPanelColumnNumberY.setBorder(new TitledBorder(null, "座標値の列X（数学X、測量Y、東西）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelColumnNumberY);
		jPanelColumnNumberY.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelColumnNumberY.add(jComboBoxColumnNumberY);
		jPanelColumnNumberZ.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "標高値の列Z", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelColumnNumberZ);
		jPanelColumnNumberZ.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelColumnNumberZ.add(jComboBoxColumnNumberZ);
		jPanelHeaderRow.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "ヘッダの行数", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelHeaderRow);
		jPanelHeaderRow.setLayout(new GridLayout(0, 5, 0, 0));
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow00);
		// Zero header rows is the default choice.
		jRadioButtonHeaderRow00.setSelected(true);
		jPanelHeaderRow.add(jRadioButtonHeaderRow00);
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow01);
		jPanelHeaderRow.add(jRadioButtonHeaderRow01);
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow02);
		jPanelHeaderRow.add(jRadioButtonHeaderRow02);
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow03);
		jPanelHeaderRow.add(jRadioButtonHeaderRow03);
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow04);
		jPanelHeaderRow.add(jRadioButtonHeaderRow04);
		jPanelCenter.add(jLabelSpace0);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelGridSize.setBorder(new TitledBorder(null, "グリッドの間隔（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelGridSize);
		jPanelGridSize.setLayout(new GridLayout(0, 5, 0, 0));
		buttonGroupGridSize.add(jRadioButtonGridSize0005000);
		jPanelGridSize.add(jRadioButtonGridSize0005000);
		buttonGroupGridSize.add(jRadioButtonGridSize0010000);
		// 100 m is the default grid spacing, the same value getGridSize falls back to.
		jRadioButtonGridSize0010000.setSelected(true);
		jPanelGridSize.add(jRadioButtonGridSize0010000);
		buttonGroupGridSize.add(jRadioButtonGridSize0020000);
		jPanelGridSize.add(jRadioButtonGridSize0020000);
		buttonGroupGridSize.add(jRadioButtonGridSize0050000);
		jPanelGridSize.add(jRadioButtonGridSize0050000);
		buttonGroupGridSize.add(jRadioButtonGridSize0100000);
		jPanelGridSize.add(jRadioButtonGridSize0100000);
		jPanelCenter.add(jLabelSpace2);
		jPanelCenter.add(jPanelSaveIn);
		jPanelSaveIn.add(jTextFieldSaveIn, BorderLayout.CENTER);
		jPanelSaveIn.add(jButtonSelectSaveIn, BorderLayout.EAST);
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help topic key is this class's simple name.
				DialogHelp.processHelp("CSVPatchJgdToSampling0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
	}


	/**
	 * Moves every setting in one direction: isRead true copies stored values into the widgets,
	 * false copies widgets into the store. A null file means the default store keyed by the dialog
	 * title; otherwise the given file is used. Each widget is paired with a fixed key string, so a
	 * new control must be added here with its own key, and renaming a key orphans previously saved
	 * values.
	 */
	private void updateIni(boolean isRead, File fileIni) {
		DialogInit dialogInit = new DialogInit(getTitle());
		// The store is loaded before any widget is touched, so the reads below see the file's
		// contents.
		if(isRead) {
			if(fileIni == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);

		dialogInit.updateIni(jRadioButtonExtensionCsv, "jRadioButtonExtensionCsv", isRead);
		dialogInit.updateIni(jRadioButtonExtensionTxt, "jRadioButtonExtensionTxt", isRead);
		dialogInit.updateIni(jRadioButtonExtensionDat, "jRadioButtonExtensionDat", isRead);

		dialogInit.updateIni(jComboBoxColumnNumberX, "jComboBoxColumnNumberX", null, isRead);
		dialogInit.updateIni(jComboBoxColumnNumberY, "jComboBoxColumnNumberY", null, isRead);
		dialogInit.updateIni(jComboBoxColumnNumberZ, "jComboBoxColumnNumberZ", null, isRead);

		dialogInit.updateIni(jRadioButtonHeaderRow00, "jRadioButtonHeaderRow00", isRead);
		dialogInit.updateIni(jRadioButtonHeaderRow01, "jRadioButtonHeaderRow01", isRead);
		dialogInit.updateIni(jRadioButtonHeaderRow02, "jRadioButtonHeaderRow02", isRead);
		dialogInit.updateIni(jRadioButtonHeaderRow03, "jRadioButtonHeaderRow03", isRead);
		dialogInit.updateIni(jRadioButtonHeaderRow04, "jRadioButtonHeaderRow04", isRead);


		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jRadioButtonGridSize0005000, "jRadioButtonGridSize0005000", isRead);
		dialogInit.updateIni(jRadioButtonGridSize0010000, "jRadioButtonGridSize0010000", isRead);
		dialogInit.updateIni(jRadioButtonGridSize0020000, "jRadioButtonGridSize0020000", isRead);
		dialogInit.updateIni(jRadioButtonGridSize0050000, "jRadioButtonGridSize0050000", isRead);
		dialogInit.updateIni(jRadioButtonGridSize0100000, "jRadioButtonGridSize0100000", isRead);

		dialogInit.updateIni(jTextFieldSaveIn, "jTextFieldSaveIn", isRead);

		// Saving happens only after every widget has been copied in, so the file holds one
		// consistent set of values.
		if(!isRead) {
			if(fileIni == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}


	private void updateEnabled() {
	}


	/**
	 * Clears the result flag so a dialog shown again reports false unless OK is pressed this time.
	 */
	void initialize() {
		isOK = false;
	}

	private boolean checkValid() {
		return true;
	}

	boolean isOK() {
		return isOK;
	}

	String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

	/**
	 * Falls back to the logged "zzz" when no extension button is selected, for example if stored
	 * settings cleared them all.
	 */
	String getExtension() {
		if(jRadioButtonExtensionCsv.isSelected()) {
			return "csv";
		} else if(jRadioButtonExtensionTxt.isSelected()) {
			return "txt";
		} else if(jRadioButtonExtensionDat.isSelected()) {
			return "dat";
		} else {
			ErrorLog.println("CSVPatchJgdToSampling0Dialog::getExtension unknown");
			return "zzz";
		}
	}

	/**
	 * Zero-based index into the column list, or -1 when the combo has no selection, per JComboBox.
	 */
	int getColumnIndexX() {
		return jComboBoxColumnNumberX.getSelectedIndex();
	}

	int getColumnIndexY() {
		return jComboBoxColumnNumberY.getSelectedIndex();
	}

	int getColumnIndexZ() {
		return jComboBoxColumnNumberZ.getSelectedIndex();
	}

	/**
	 * Maps the selected button to 0 through 4 rows to skip; with none selected it logs and returns
	 * 0.
	 */
	int getHeaderRow() {
		if(jRadioButtonHeaderRow00.isSelected()) {
			return 0;
		} else if(jRadioButtonHeaderRow01.isSelected()) {
			return 1;
		} else if(jRadioButtonHeaderRow02.isSelected()) {
			return 2;
		} else if(jRadioButtonHeaderRow03.isSelected()) {
			return 3;
		} else if(jRadioButtonHeaderRow04.isSelected()) {
			return 4;
		} else {
			ErrorLog.println("CSVPatchJgdToSampling0Dialog::getHeaderRow unknown");
			return 0;
		}
	}

	/**
	 * Converts the zero-based index to a one-based number: the first entry gives 1, the tenth
	 * gives 10, and no selection (-1) gives 0.
	 */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * Returns the spacing in metres; with nothing selected it logs and returns 100.0.
	 */
	double getGridSize() {
		if(jRadioButtonGridSize0005000.isSelected()) {
			return 50.0;
		} else if(jRadioButtonGridSize0010000.isSelected()) {
			return 100.0;
		} else if(jRadioButtonGridSize0020000.isSelected()) {
			return 200.0;
		} else if(jRadioButtonGridSize0050000.isSelected()) {
			return 500.0;
		} else if(jRadioButtonGridSize0100000.isSelected()) {
			return 1000.0;
		} else {
			ErrorLog.println("CSVPatchJgdToSampling0Dialog::getGridSize unknown");
			return 100.0;
		}
	}

	String getSaveIn() {return jTextFieldSaveIn.getText();}



	/**
	 * Centres on the parent, then clamps to the screen. Example: parent at (100, 50) sized 800x600
	 * and dialog 400x300 shifts by (200, 150) to (300, 200). If that would run past the screen
	 * edge, x is capped at screenWidth minus dialogWidth; a dialog wider than the screen gets a
	 * negative cap, which Math.max lifts to 0. The dialog size should be set before this call,
	 * since getSize is read here.
	 */
	void setLocationToCenter(JFrame jFrameParent) {
		Dimension sizeDialog = this.getSize();

		Dimension sizeParent = jFrameParent.getSize();
		Dimension sizeScreen = this.getToolkit().getScreenSize();

		// centre on the parent frame, clamped to the screen
		Point locationParent = jFrameParent.getLocation();
		locationParent.translate((sizeParent.width - sizeDialog.width) / 2, (sizeParent.height - sizeDialog.height) / 2);
		locationParent.x = Math.max(0, Math.min(locationParent.x, sizeScreen.width - getSize().width));
		locationParent.y = Math.max(0, Math.min(locationParent.y, sizeScreen.height - getSize().height));

		setLocation(locationParent.x, locationParent.y);
	}

	/**
	 * Settings go to the default store before isOK is set, so the next dialog opens with the
	 * values just accepted; checkValid is the gate before anything is saved.
	 */
	private void processButtonOk() {
		if(!checkValid()) return;

		updateIni(false, null);

		isOK = true;
		dispose();
	}

	/**
	 * Nothing is saved, so the default store keeps whatever was there when the dialog opened.
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * A null file means the chooser was dismissed, and nothing is written; the dialog stays open
	 * either way.
	 */
	private void processButtonInitSave() {
		File fileIni = DialogInit.getFileSave(getTitle(), this);
		if(fileIni != null) {
			updateIni(false, fileIni);
		}
	}

	/**
	 * Loads the chosen file into the widgets without closing the dialog or touching isOK; the
	 * default store changes only if OK is pressed afterwards.
	 */
	private void processButtonInitOpen() {
		File fileIni = DialogInit.getFileOpen(getTitle(), this);
		if(fileIni != null) {
			updateIni(true, fileIni);
		}
	}

}
