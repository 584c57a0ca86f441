/*
 * Modal Swing dialog that gathers the settings for turning a folder of elevation-model XML data
 * into TIFF elevation files. It asks for the input folder, mesh type, an optional range file, the
 * plane coordinate system number, map level, sampling pitch and output folder. The constructor
 * builds the layout with jbInit, fills the coordinate combo, then restores the last saved settings
 * through updateIni(true, null). OK validates, saves the settings and sets isOK before disposing;
 * Cancel only clears isOK. The package-level getters turn the widget state into values, such as
 * map level integers and pitch in metres.
 */
package ixdefen.main.fgd;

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
import ixdefen.main.DifferentExtensions;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;

/* package */class FGDDem2XyTiffElev0Dialog extends JDialog {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Set to true only by processButtonOk after validation passes and the settings are saved;
	 * processButtonCancel and initialize reset it to false, so reading it after the modal dialog
	 * closes shows whether OK was accepted.
	 */
	private boolean isOK;
	/**
	 * Supplies the parent frame for the file choosers and the report passed to DialogInit when
	 * settings are read from or saved to a user-chosen file.
	 */
	private AppMediator appMediator;
	
	/**
	 * Holds a zero-based selection index; getCoordSystemNumber adds one to turn it into the system
	 * number.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JTextField jTextFieldOpenXml = new JTextField();
	private final JTextField jTextFieldSaveTif = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenXml = new JPanel();
	private final JButton jButtonOpenXml = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveTif = new JPanel();
	private final BorderLayout bl_jPanelSaveTif = new BorderLayout();
	private final JButton jButtonSaveTif = new JButton();
	private final BorderLayout bl_jPanelOpenXml = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelOpenFile = new JPanel();
	private final JTextField jTextFieldOpenFile = new JTextField();
	private final JButton jButtonOpenFile = new JButton();
	private final JCheckBox jCheckBoxOpenFile = new JCheckBox("指定");
	private final JPanel jPanelMeshType = new JPanel();
	private final JRadioButton jRadioButtonMeshType005 = new JRadioButton();
	private final JRadioButton jRadioButtonMeshType010 = new JRadioButton();
	/**
	 * Groups the three mesh-type buttons so only one is selected; jbInit selects the 5m button by
	 * default.
	 */
	private final ButtonGroup buttonGroupMeshType = new ButtonGroup();
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelMapLevel = new JPanel();
	private final JRadioButton jRadioButtonMapLevel000250 = new JRadioButton();
	private final JRadioButton jRadioButtonMapLevel000500 = new JRadioButton();
	private final JRadioButton jRadioButtonMapLevel001000 = new JRadioButton();
	private final JRadioButton jRadioButtonMapLevel002500 = new JRadioButton();
	private final JRadioButton jRadioButtonMapLevel005000 = new JRadioButton();
	private final JRadioButton jRadioButtonMapLevel010000 = new JRadioButton();
	/**
	 * Groups seven map-level buttons; both the 2500 and the split-into-four 2500 buttons map to
	 * 2500 in getMapLevel.
	 */
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JPanel jPanelSamplingPitch = new JPanel();
	private final JRadioButton jRadioButtonSamplingPitch001000 = new JRadioButton();
	private final JRadioButton jRadioButtonSamplingPitch002000 = new JRadioButton();
	private final JRadioButton jRadioButtonSamplingPitch005000 = new JRadioButton();
	private final JRadioButton jRadioButtonSamplingPitch020000 = new JRadioButton();
	private final JRadioButton jRadioButtonSamplingPitch010000 = new JRadioButton();
	private final JRadioButton jRadioButtonSamplingPitch025000 = new JRadioButton();
	private final JRadioButton jRadioButtonSamplingPitch050000 = new JRadioButton();
	/**
	 * Groups eight sampling-pitch buttons, including the 50cm button declared below it; jbInit
	 * selects 50m by default.
	 */
	private final ButtonGroup buttonGroupSamplingPitch = new ButtonGroup();
	private final JRadioButton jRadioButtonSamplingPitch000500 = new JRadioButton();
	private final JRadioButton jRadioButtonMapLevel002500Four = new JRadioButton();
	private final JRadioButton jRadioButtonMeshType001 = new JRadioButton();
	
	/**
	 * FGDDem2XyTiffElev0Dialog コンストラクタ
	 * @param title
	 * @param appMediator
	 */
	/* package */FGDDem2XyTiffElev0Dialog(final String title, final AppMediator appMediator) {
		super();
		setTitle(title);
		this.appMediator = appMediator;
		// If layout setup throws, the trace is printed and construction continues with whatever
		// parts were already built.
		try {
			jbInit();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		// Runs after jbInit has placed the combo and before updateIni, so the combo already holds
		// its items when saved settings are applied to it.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		// A GridLayout with zero rows and one column stacks the combo in a single column that
		// grows as needed.
		jPanelCoordSystemNumber.setLayout(new GridLayout(0, 1, 0, 0));
		updateIni(true, null);
	}
	
	private void jbInit() throws Exception {
		// Ten rows, one for each of the ten components added below: seven titled panels and three
		// blank labels used as spacers.
		jPanelCenter.setLayout(new GridLayout(10, 1, 0, 0));
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				processButtonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				processButtonCancel();
			}
		});
		// Modal, so a caller that makes the dialog visible waits until processButtonOk or
		// processButtonCancel disposes it.
		setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				processButtonInitOpen();
			}
		});
		jPanelOpenXml.setBorder(new TitledBorder(null, "基盤地図情報の数値標高モデル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOpenXml.setLayout(bl_jPanelOpenXml);
		jTextFieldOpenXml.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOpenXml.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				// The helper writes the chosen folder into jTextFieldOpenXml itself; nothing is
				// returned here.
				DialogOpen.selectOpenXml(false, jTextFieldOpenXml, appMediator.getLandFrame());
			}
		});
		jButtonOpenXml.setText("選択...");
		jPanelOpenXml.add(jButtonOpenXml, BorderLayout.EAST);
		jPanelOpenXml.add(jTextFieldOpenXml, BorderLayout.CENTER);
		jPanelMeshType.setBorder(new TitledBorder(null, "タイプ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// With rows set to 0 and columns set to 3, GridLayout keeps the column count fixed and
		// adds rows as needed, so the three mesh types sit in one row.
		final GridLayout gl = new GridLayout();
		gl.setColumns(3);
		gl.setRows(0);
		jPanelMeshType.setLayout(gl);
		buttonGroupMeshType.add(jRadioButtonMeshType001);
		jRadioButtonMeshType001.setText("1mメッシュ(標高)");
		jPanelMeshType.add(jRadioButtonMeshType001);
		buttonGroupMeshType.add(jRadioButtonMeshType005);
		jRadioButtonMeshType005.setText("5mメッシュ(標高)");
		jRadioButtonMeshType005.setSelected(true);
		jPanelMeshType.add(jRadioButtonMeshType005);
		buttonGroupMeshType.add(jRadioButtonMeshType010);
		jRadioButtonMeshType010.setText("10mメッシュ(標高)");
		jPanelMeshType.add(jRadioButtonMeshType010);
		jPanelOpenFile.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "範囲指定DXF、シェープファイル、kml・kmz（入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenFile.setLayout(new BorderLayout());
		jTextFieldOpenFile.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenFile.add(jTextFieldOpenFile, BorderLayout.CENTER);
		jButtonOpenFile.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				// A null result means the chooser was cancelled, so the current text is left as it
				// was.
				final File file = DifferentExtensions.selectOpenFile(appMediator.getLandFrame());
				if (file != null) {
					jTextFieldOpenFile.setText(file.getAbsolutePath());
				}
			}
		});
		jButtonOpenFile.setText("選択...");
		jPanelOpenFile.add(jButtonOpenFile, BorderLayout.EAST);
		// Toggling the checkbox enables or disables the range file path field and its button.
		jCheckBoxOpenFile.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				updateEnabled();
			}
		});
		jPanelOpenFile.add(jCheckBoxOpenFile, BorderLayout.WEST);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelSaveTif.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIFF(標高)ファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveTif.setLayout(bl_jPanelSaveTif);
		jTextFieldSaveTif.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveTif.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				DialogSave.selectSaveTif(false, jTextFieldSaveTif, appMediator.getLandFrame());
			}
		});
		jButtonSaveTif.setText("選択...");
		jPanelSaveTif.add(jButtonSaveTif, BorderLayout.EAST);
		jPanelSaveTif.add(jTextFieldSaveTif, BorderLayout.CENTER);
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				// The help topic is looked up by this fixed string, so renaming the class does not
				// change which help is shown.
				DialogHelp.processHelp("FGDDem2XyTiffElev0Dialog");
			}
		});
		jPanelCenter.add(jPanelOpenXml, null);
		jPanelCenter.add(jPanelMeshType, null);
		jPanelCenter.add(jLabelSpace0, null);
		jPanelCenter.add(jPanelOpenFile, null);
		jPanelCenter.add(jLabelSpace1, null);
		jPanelCenter.add(jPanelCoordSystemNumber, null);
		jPanelMapLevel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "図郭別に保存するファイルの地図情報レベル", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelMapLevel, null);
		// Seven columns match the seven map-level buttons, keeping them on one row.
		final GridLayout gridLayout1 = new GridLayout();
		gridLayout1.setColumns(7);
		gridLayout1.setRows(0);
		jPanelMapLevel.setLayout(gridLayout1);
		buttonGroupMapLevel.add(jRadioButtonMapLevel000250);
		jRadioButtonMapLevel000250.setText("250");
		jPanelMapLevel.add(jRadioButtonMapLevel000250, null);
		buttonGroupMapLevel.add(jRadioButtonMapLevel000500);
		jRadioButtonMapLevel000500.setText("500");
		jPanelMapLevel.add(jRadioButtonMapLevel000500, null);
		buttonGroupMapLevel.add(jRadioButtonMapLevel001000);
		jRadioButtonMapLevel001000.setText("1000");
		jPanelMapLevel.add(jRadioButtonMapLevel001000, null);
		buttonGroupMapLevel.add(jRadioButtonMapLevel002500Four);
		jRadioButtonMapLevel002500Four.setText("2500の4分割");
		jPanelMapLevel.add(jRadioButtonMapLevel002500Four, null);
		buttonGroupMapLevel.add(jRadioButtonMapLevel002500);
		jRadioButtonMapLevel002500.setText("2500");
		jRadioButtonMapLevel002500.setSelected(true);
		jPanelMapLevel.add(jRadioButtonMapLevel002500, null);
		buttonGroupMapLevel.add(jRadioButtonMapLevel005000);
		jRadioButtonMapLevel005000.setText("5000");
		jPanelMapLevel.add(jRadioButtonMapLevel005000, null);
		buttonGroupMapLevel.add(jRadioButtonMapLevel010000);
		jRadioButtonMapLevel010000.setText("10000");
		jPanelMapLevel.add(jRadioButtonMapLevel010000, null);
		jPanelSamplingPitch.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "サンプリングピッチ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSamplingPitch, null);
		// Eight columns match the eight sampling-pitch buttons, keeping them on one row.
		final GridLayout gridLayout2 = new GridLayout();
		gridLayout2.setColumns(8);
		gridLayout2.setRows(0);
		jPanelSamplingPitch.setLayout(gridLayout2);
		buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch000500);
		jRadioButtonSamplingPitch000500.setText("50cm");
		jPanelSamplingPitch.add(jRadioButtonSamplingPitch000500, null);
		buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch001000);
		jRadioButtonSamplingPitch001000.setText("1m");
		jPanelSamplingPitch.add(jRadioButtonSamplingPitch001000, null);
		buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch002000);
		jRadioButtonSamplingPitch002000.setText("2m");
		jPanelSamplingPitch.add(jRadioButtonSamplingPitch002000, null);
		buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch005000);
		jRadioButtonSamplingPitch005000.setText("5m");
		jPanelSamplingPitch.add(jRadioButtonSamplingPitch005000, null);
		buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch010000);
		jRadioButtonSamplingPitch010000.setText("10m");
		jPanelSamplingPitch.add(jRadioButtonSamplingPitch010000, null);
		buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch020000);
		jRadioButtonSamplingPitch020000.setText("20m");
		jPanelSamplingPitch.add(jRadioButtonSamplingPitch020000, null);
		buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch025000);
		jRadioButtonSamplingPitch025000.setText("25m");
		jPanelSamplingPitch.add(jRadioButtonSamplingPitch025000, null);
		buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch050000);
		jRadioButtonSamplingPitch050000.setText("50m");
		jRadioButtonSamplingPitch050000.setSelected(true);
		jPanelSamplingPitch.add(jRadioButtonSamplingPitch050000, null);
		jPanelCenter.add(jLabelSpace2, null);
		jPanelCenter.add(jPanelSaveTif, null);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}
	
	/**
	 * 初期値ファイルから読み込み(read==true)、または、初期値ファイルへ保存(read==false)する。 ファイル名がnullの場合は自動的に設定される。
	 * @param read
	 * @param file
	 */
	private void updateIni(final boolean read, final File file) {
		// Settings are keyed by the dialog title, so a different title reads and writes a
		// different set of stored values.
		final DialogInit dialogInit = new DialogInit(getTitle());
		// On read the stored values are loaded first, so the per-widget calls below copy them into
		// the widgets; on write the widgets are copied in first and saved at the end.
		if (read) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key matches its field name; changing a key makes previously stored values for that
		// widget unreachable.
		dialogInit.updateIni(jTextFieldOpenXml, "jTextFieldOpenXml", read);
		dialogInit.updateIni(jRadioButtonMeshType001, "jRadioButtonMeshType001", read);
		dialogInit.updateIni(jRadioButtonMeshType005, "jRadioButtonMeshType005", read);
		dialogInit.updateIni(jRadioButtonMeshType010, "jRadioButtonMeshType010", read);
		dialogInit.updateIni(jCheckBoxOpenFile, "jCheckBoxOpenFile", read);
		dialogInit.updateIni(jTextFieldOpenFile, "jTextFieldOpenFile", read);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, read); // 平面直角座標系
		// Every radio button is stored as its own entry rather than storing one value per group.
		dialogInit.updateIni(jRadioButtonMapLevel000250, "jRadioButtonMapLevel000250", read);
		dialogInit.updateIni(jRadioButtonMapLevel000500, "jRadioButtonMapLevel000500", read);
		dialogInit.updateIni(jRadioButtonMapLevel001000, "jRadioButtonMapLevel001000", read);
		dialogInit.updateIni(jRadioButtonMapLevel002500Four, "jRadioButtonMapLevel002500Four", read);
		dialogInit.updateIni(jRadioButtonMapLevel002500, "jRadioButtonMapLevel002500", read);
		dialogInit.updateIni(jRadioButtonMapLevel005000, "jRadioButtonMapLevel005000", read);
		dialogInit.updateIni(jRadioButtonMapLevel010000, "jRadioButtonMapLevel010000", read);
		dialogInit.updateIni(jRadioButtonSamplingPitch000500, "jRadioButtonSamplingPitch000500", read);
		dialogInit.updateIni(jRadioButtonSamplingPitch001000, "jRadioButtonSamplingPitch001000", read);
		dialogInit.updateIni(jRadioButtonSamplingPitch002000, "jRadioButtonSamplingPitch002000", read);
		dialogInit.updateIni(jRadioButtonSamplingPitch005000, "jRadioButtonSamplingPitch005000", read);
		dialogInit.updateIni(jRadioButtonSamplingPitch010000, "jRadioButtonSamplingPitch010000", read);
		dialogInit.updateIni(jRadioButtonSamplingPitch020000, "jRadioButtonSamplingPitch020000", read);
		dialogInit.updateIni(jRadioButtonSamplingPitch025000, "jRadioButtonSamplingPitch025000", read);
		dialogInit.updateIni(jRadioButtonSamplingPitch050000, "jRadioButtonSamplingPitch050000", read);
		dialogInit.updateIni(jTextFieldSaveTif, "jTextFieldSaveTif", read);
		// With no file given the default settings file is used; with a file the report from
		// appMediator is passed along as well.
		if (!read) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// After a read the checkbox may have been set without a user click, which fires no
			// ActionEvent, so the enabled state is synced here by hand.
			updateEnabled();
		}
	}
	
	// 範囲指定ファイルの入力欄はチェック時のみ有効
	private void updateEnabled() {
		// Only the path field and its button follow the checkbox; the checkbox itself always stays
		// enabled.
		boolean selected = jCheckBoxOpenFile.isSelected();
		jTextFieldOpenFile.setEnabled(selected);
		jButtonOpenFile.setEnabled(selected);
	}
	
	/* package */void initialize() {
		// Clears the OK flag so an earlier accepted run does not count as accepted for the next
		// showing.
		isOK = false;
	}
	
	/* package */boolean isOK() {
		return isOK;
	}
	
	/* package */String getOpenXml() {
		return jTextFieldOpenXml.getText();
	}
	
	/* package */boolean isMeshType001() {
		return jRadioButtonMeshType001.isSelected();
	}
	
	/* package */boolean isMeshType005() {
		return jRadioButtonMeshType005.isSelected();
	}
	
	/* package */boolean isMeshType010() {
		return jRadioButtonMeshType010.isSelected();
	}
	
	/* package */int getCoordSystemNumber() {
		// Index 0 becomes system 1 and index 9 becomes system 10; with no selection
		// getSelectedIndex returns -1, so the result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}
	
	/* package */boolean isOpenFile() {
		return jCheckBoxOpenFile.isSelected();
	}
	
	/* package */String getOpenFile() {
		return jTextFieldOpenFile.getText();
	}
	
	/* package */int getMapLevel() {
		// Buttons are checked in display order and the first selected one wins; within a
		// ButtonGroup at most one is selected.
		if (jRadioButtonMapLevel000250.isSelected()) {
			return 250;
		}
		if (jRadioButtonMapLevel000500.isSelected()) {
			return 500;
		}
		if (jRadioButtonMapLevel001000.isSelected()) {
			return 1000;
		}
		// Returns the same 2500 as the plain 2500 button; callers tell the two apart with
		// isMapLevel2500Four.
		if (jRadioButtonMapLevel002500Four.isSelected()) {
			return 2500;
		}
		if (jRadioButtonMapLevel002500.isSelected()) {
			return 2500;
		}
		if (jRadioButtonMapLevel005000.isSelected()) {
			return 5000;
		}
		if (jRadioButtonMapLevel010000.isSelected()) {
			return 10000;
		}
		// Reached only when no map-level button is selected; the problem is logged and the default
		// 2500 is returned.
		ErrorLog.println("FGDDem2XyTiffElev0Dialog::getMapLevel unknown");
		return 2500;
	}
	
	/* package */boolean isMapLevel2500Four() {
		return jRadioButtonMapLevel002500Four.isSelected();
	}
	
	/* package */double getSamplingPitch() {
		// Values are in metres, so the 50cm button gives 0.50 and the 50m button gives 50.0.
		if (jRadioButtonSamplingPitch000500.isSelected()) {
			return 0.50d;
		}
		if (jRadioButtonSamplingPitch001000.isSelected()) {
			return 1.0d;
		}
		if (jRadioButtonSamplingPitch002000.isSelected()) {
			return 2.0d;
		}
		if (jRadioButtonSamplingPitch005000.isSelected()) {
			return 5.0d;
		}
		if (jRadioButtonSamplingPitch010000.isSelected()) {
			return 10.0d;
		}
		if (jRadioButtonSamplingPitch020000.isSelected()) {
			return 20.0d;
		}
		if (jRadioButtonSamplingPitch025000.isSelected()) {
			return 25.0d;
		}
		if (jRadioButtonSamplingPitch050000.isSelected()) {
			return 50.0d;
		}
		// Reached only when no pitch button is selected; the problem is logged and the 50m default
		// is returned.
		ErrorLog.println("FGDDem2XyTiffElev0Dialog::getSamplingPitch unknown");
		return 50.0d;
	}
	
	/* package */String getSaveTif() {
		return jTextFieldSaveTif.getText();
	}
	
	/**
	 * Checks the input folder first and then the output folder, stopping at the first failure,
	 * with the dialog title and a field label passed to SwingUtil.checkString; the range file and
	 * the radio selections are not checked here.
	 */
	private boolean checkValid() {
		if (!SwingUtil.checkString(getTitle(), "XML入力フォルダ", jTextFieldOpenXml)) {
			return false;
		}
		if (!SwingUtil.checkString(getTitle(), "LAS出力フォルダ", jTextFieldSaveTif)) {
			return false;
		}
		return true;
	}
	
	/* package */void setLocationToCenter(final JFrame baseFrame) {
		// Example: frame at (100,100) sized 800x600 with a 400x300 dialog gives (100+200, 100+150)
		// = (300,250).
		final Dimension dialogSize = this.getSize();
		final Dimension frameSize = baseFrame.getSize();
		final Dimension screenSize = this.getToolkit().getScreenSize();
		final Point loc = baseFrame.getLocation();
		loc.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		// このダイアログがスクリーンに表示されるようにする
		loc.x = Math.max(0, Math.min(loc.x, screenSize.width - getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, screenSize.height - getSize().height));
		this.setLocation(loc.x, loc.y);
	}
	
	private void processButtonOk() {
		// When a field is invalid the dialog stays open, isOK stays false and nothing is saved.
		if (!checkValid()) {
			return;
		}
		// The current settings go to the default settings file before closing, so the next dialog
		// opened with this title restores them in its constructor.
		updateIni(false, null);
		isOK = true;
		dispose();
	}
	
	private void processButtonCancel() {
		// Cancel closes without saving, so changes made in this session are not stored.
		isOK = false;
		dispose();
	}
	
	private void processButtonInitSave() {
		// A null file means the save chooser was cancelled; saving to a chosen file leaves the
		// dialog open and isOK unchanged.
		final File file = DialogInit.getFileSave(getTitle(), this);
		if (file != null) {
			updateIni(false, file);
		}
	}
	
	private void processButtonInitOpen() {
		// A null file means the open chooser was cancelled; otherwise the chosen file's settings
		// replace the widget values and updateIni re-syncs the enabled state.
		final File file = DialogInit.getFileOpen(getTitle(), this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
