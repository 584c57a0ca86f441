/*
 * Builds a modal dialog that collects the options for converting elevation-mesh XML in an input
 * folder into point shapefiles in an output folder. The dialog hands these options to its caller
 * through package-private getters. The constructor first lays out the controls with built-in
 * defaults in jbInit, then loads the stored settings into them through updateIni, so saved values
 * take the place of the defaults. A caller is expected to call initialize, show the dialog, and
 * after the modal call returns check isOK before reading the getters, which read the live state of
 * the controls. OK validates the input, writes the current values to the default settings store
 * and disposes the dialog; Cancel only disposes it.
 */
package ixdefen.main.fgd;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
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
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * XMLをシェープファイル(XY)へ変換 の ダイアログ
 */
class FGDDem2XyShpDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this to true, and only after validation passes; Cancel and
	 * initialize clear it. Closing the window from its frame leaves it unchanged, so a true from
	 * an earlier showing stays unless initialize runs before the dialog is shown again.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final JTextField jTextFieldInputFolder = new JTextField(30);
	private final JButton jButtonInputFolder = new JButton("選択...");
	private final JPanel jPanelInputFolder = new JPanel();
	private final JTextField jTextFieldOutputFolder = new JTextField(30);
	private final JButton jButtonOutputFolder = new JButton("選択...");
	private final JPanel jPanelOutputFolder = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * Each ButtonGroup lets at most one of its radio buttons be selected at a time, and jbInit
	 * preselects one button per group, so every group starts with exactly one choice.
	 */
	private final ButtonGroup buttonGroupMeshType = new ButtonGroup();
	private final JPanel jPanelMeshType = new JPanel();
	private final JRadioButton jRadioButtonMeshType001 = new JRadioButton("1mメッシュ(標高)");
	private final JRadioButton jRadioButtonMeshType005 = new JRadioButton("5mメッシュ(標高)");
	private final JRadioButton jRadioButtonMeshType010 = new JRadioButton("10mメッシュ(標高)");
	/**
	 * SwingUtil fills the items in jbInit; getCoordNumber turns the zero-based selection into a
	 * one-based system number.
	 */
	private final JComboBox<String> jComboBoxCoordNumber = new JComboBox<String>();
	private final JPanel jPanelCoordNumber = new JPanel();
	private final JCheckBox jCheckBoxTransformToTokyo97 = new JCheckBox("日本測地系に変換する");
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JPanel jPanelMapLevel = new JPanel();
	private final JRadioButton jRadioButtonMapLevel00500 = new JRadioButton("500");
	private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton("1000");
	private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton("2500");
	private final JRadioButton jRadioButtonMapLevel05000 = new JRadioButton("5000");
	private final JPanel jPanelSection2 = new JPanel();
	private final ButtonGroup buttonGroupPointMain = new ButtonGroup();
	private final JPanel jPanelPointMain = new JPanel();
	private final JRadioButton jRadioButtonPointMain0 = new JRadioButton("緯度経度から平面直角座標系に変換した点");
	private final JRadioButton jRadioButtonPointMain1 = new JRadioButton("グリッド点(標高値はバイリニア補間)");
	private final ButtonGroup buttonGroupPoint = new ButtonGroup();
	private final JPanel jPanelPoint = new JPanel();
	private final JRadioButton jRadioButtonPoint005 = new JRadioButton("50cm");
	private final JRadioButton jRadioButtonPoint01 = new JRadioButton("1m");
	private final JRadioButton jRadioButtonPoint02 = new JRadioButton("2m");
	private final JRadioButton jRadioButtonPoint04 = new JRadioButton("4m");
	private final JRadioButton jRadioButtonPoint05 = new JRadioButton("5m");
	private final JRadioButton jRadioButtonPoint10 = new JRadioButton("10m");
	private final JPanel jPanelSection3 = new JPanel();
	private final ButtonGroup buttonGroupShpType = new ButtonGroup();
	private final JPanel jPanelShpType = new JPanel();
	private final JRadioButton jRadioButtonShpType3 = new JRadioButton("3次元の点(PointZ)");
	private final JRadioButton jRadioButtonShpType1 = new JRadioButton("2次元の点");
	private final JCheckBox jCheckBoxAttrType = new JCheckBox("構成点の種別を属性にする");
	private final JTextField jTextFieldAttrType = new JTextField(10);
	private final JPanel jPanelAttrType = new JPanel();
	private final JCheckBox jCheckBoxAttrAlti = new JCheckBox("標高値を属性にする");
	private final JTextField jTextFieldAttrAlti = new JTextField(10);
	private final JPanel jPanelAttrAlti = new JPanel();
	private final JPanel jPanelSection4 = new JPanel();
	private final ButtonGroup buttonGroupSea = new ButtonGroup();
	private final JPanel jPanelSea = new JPanel();
	private final JRadioButton jRadioButtonSeaIgnore = new JRadioButton("出力しない");
	private final JRadioButton jRadioButtonSeaZero = new JRadioButton("標高値0.00で出力する");
	private final JRadioButton jRadioButtonSea9999 = new JRadioButton("標高値-9999.00で出力する");
	private final ButtonGroup buttonGroupEtc9999 = new ButtonGroup();
	private final JPanel jPanelEtc9999 = new JPanel();
	private final JRadioButton jRadioButtonEtc9999Output = new JRadioButton("出力する");
	private final JRadioButton jRadioButtonEtc9999Zero = new JRadioButton("0.00で出力する");
	private final JRadioButton jRadioButtonEtc9999Ignore = new JRadioButton("出力しない");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	FGDDem2XyShpDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// An exception from jbInit is only printed, so construction goes on and the stored
		// settings are still applied to whatever controls were built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// This must come after jbInit, because it copies stored values into controls that jbInit
		// has already created and given defaults.
		updateIni(true, null);
		// Sizing comes last, so the window fits the restored text and selections.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, showing it blocks the caller until OK or Cancel disposes
		// it; after that, isOK and the getters give the result.
		setModal(true);
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help key is a literal string and does not change if the class is renamed.
				DialogHelp.processHelp("FGDDem2XyShpDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Sections are stacked top to bottom, and each section uses a GridLayout with one row per
		// option line. Option lines use GridLayout(1, 0), which puts the label and all the radio
		// buttons on one row in cells of equal width.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelInputFolder.setLayout(new BorderLayout(0, 0));
		jPanelInputFolder.add(new JLabel("入力フォルダ "), BorderLayout.WEST);
		jPanelInputFolder.add(jTextFieldInputFolder, BorderLayout.CENTER);
		jPanelInputFolder.add(jButtonInputFolder, BorderLayout.EAST);
		jButtonInputFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The text field itself is passed in so the chooser can put the chosen path where
				// getInputFolderName reads it; the frame from appMediator is the chooser's parent.
				DialogOpen.selectOpenXml(false, jTextFieldInputFolder, appMediator.getLandFrame());
			}
		});
		jPanelOutputFolder.setLayout(new BorderLayout(0, 0));
		jPanelOutputFolder.add(new JLabel("出力フォルダ "), BorderLayout.WEST);
		jPanelOutputFolder.add(jTextFieldOutputFolder, BorderLayout.CENTER);
		jPanelOutputFolder.add(jButtonOutputFolder, BorderLayout.EAST);
		jButtonOutputFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output field is passed in the same way, so getOutputFolderName reads
				// whatever this chooser leaves in it.
				DialogSave.selectSaveShp(false, jTextFieldOutputFolder, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelInputFolder);
		jPanelSection0.add(jPanelOutputFolder);
		jPanelCenter.add(jPanelSection0);
		jPanelMeshType.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelMeshType.add(new JLabel("入力ファイルのメッシュ"));
		buttonGroupMeshType.add(jRadioButtonMeshType001);
		jPanelMeshType.add(jRadioButtonMeshType001);
		// The 1 m mesh is the built-in default; a value stored in the settings may replace it in
		// the constructor.
		jRadioButtonMeshType001.setSelected(true);
		buttonGroupMeshType.add(jRadioButtonMeshType005);
		jPanelMeshType.add(jRadioButtonMeshType005);
		buttonGroupMeshType.add(jRadioButtonMeshType010);
		jPanelMeshType.add(jRadioButtonMeshType010);
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordNumber);
		jPanelCoordNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordNumber.add(jComboBoxCoordNumber, BorderLayout.CENTER);
		jPanelMapLevel.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelMapLevel.add(new JLabel("地図情報レベル(図郭)"));
		buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
		jPanelMapLevel.add(jRadioButtonMapLevel00500);
		buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
		jPanelMapLevel.add(jRadioButtonMapLevel01000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
		jPanelMapLevel.add(jRadioButtonMapLevel02500);
		// 2500 is the default map level, matching the third branch of getMapLevel.
		jRadioButtonMapLevel02500.setSelected(true);
		buttonGroupMapLevel.add(jRadioButtonMapLevel05000);
		jPanelMapLevel.add(jRadioButtonMapLevel05000);
		jPanelSection1.setBorder(new TitledBorder(null, "座標", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows hold the mesh type, the coordinate system, the datum checkbox and the map
		// level.
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jPanelMeshType);
		jPanelSection1.add(jPanelCoordNumber);
		jPanelSection1.add(jCheckBoxTransformToTokyo97);
		jPanelSection1.add(jPanelMapLevel);
		jPanelCenter.add(jPanelSection1);
		jPanelPointMain.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelPointMain.add(new JLabel("出力する点"));
		buttonGroupPointMain.add(jRadioButtonPointMain0);
		jPanelPointMain.add(jRadioButtonPointMain0);
		jRadioButtonPointMain0.setSelected(true);
		buttonGroupPointMain.add(jRadioButtonPointMain1);
		jPanelPointMain.add(jRadioButtonPointMain1);
		jPanelPoint.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelPoint.add(new JLabel("グリッド点の間隔"));
		buttonGroupPoint.add(jRadioButtonPoint005);
		jPanelPoint.add(jRadioButtonPoint005);
		// 0.5 m is the default grid spacing, which the first branch of getPitch returns.
		jRadioButtonPoint005.setSelected(true);
		buttonGroupPoint.add(jRadioButtonPoint01);
		jPanelPoint.add(jRadioButtonPoint01);
		buttonGroupPoint.add(jRadioButtonPoint02);
		jPanelPoint.add(jRadioButtonPoint02);
		buttonGroupPoint.add(jRadioButtonPoint04);
		jPanelPoint.add(jRadioButtonPoint04);
		buttonGroupPoint.add(jRadioButtonPoint05);
		jPanelPoint.add(jRadioButtonPoint05);
		buttonGroupPoint.add(jRadioButtonPoint10);
		jPanelPoint.add(jRadioButtonPoint10);
		jPanelSection2.setBorder(new TitledBorder(null, "点", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelPointMain);
		jPanelSection2.add(jPanelPoint);
		jPanelCenter.add(jPanelSection2);
		jPanelShpType.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupShpType.add(jRadioButtonShpType3);
		jPanelShpType.add(jRadioButtonShpType3);
		jRadioButtonShpType3.setSelected(true);
		buttonGroupShpType.add(jRadioButtonShpType1);
		jPanelShpType.add(jRadioButtonShpType1);
		// Both attribute options start turned on and their field names are prefilled. checkValid
		// checks both names whether or not these checkboxes are ticked.
		jCheckBoxAttrType.setSelected(true);
		jPanelAttrType.setLayout(new BorderLayout(0, 0));
		jPanelAttrType.add(new JLabel("種別のフィールド名 "), BorderLayout.WEST);
		jPanelAttrType.add(jTextFieldAttrType, BorderLayout.CENTER);
		jTextFieldAttrType.setText("種別");
		jCheckBoxAttrAlti.setSelected(true);
		jPanelAttrAlti.setLayout(new BorderLayout(0, 0));
		jPanelAttrAlti.add(new JLabel("標高値のフィールド名 "), BorderLayout.WEST);
		jPanelAttrAlti.add(jTextFieldAttrAlti, BorderLayout.CENTER);
		jTextFieldAttrAlti.setText("標高値");
		jPanelSection3.setBorder(new TitledBorder(null, "シェープファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows hold the point type, then each attribute checkbox followed by its field-name
		// line.
		jPanelSection3.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection3.add(jPanelShpType);
		jPanelSection3.add(jCheckBoxAttrType);
		jPanelSection3.add(jPanelAttrType);
		jPanelSection3.add(jCheckBoxAttrAlti);
		jPanelSection3.add(jPanelAttrAlti);
		jPanelCenter.add(jPanelSection3);
		jPanelSea.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelSea.add(new JLabel("[海水面]"));
		buttonGroupSea.add(jRadioButtonSeaIgnore);
		jPanelSea.add(jRadioButtonSeaIgnore);
		// By default sea-surface points are not output.
		jRadioButtonSeaIgnore.setSelected(true);
		buttonGroupSea.add(jRadioButtonSeaZero);
		jPanelSea.add(jRadioButtonSeaZero);
		buttonGroupSea.add(jRadioButtonSea9999);
		jPanelSea.add(jRadioButtonSea9999);
		jPanelEtc9999.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelEtc9999.add(new JLabel("[その他]で標高値が-9999m以下"));
		buttonGroupEtc9999.add(jRadioButtonEtc9999Output);
		jPanelEtc9999.add(jRadioButtonEtc9999Output);
		// By default points under the other label at -9999 m or below are output as they are.
		jRadioButtonEtc9999Output.setSelected(true);
		buttonGroupEtc9999.add(jRadioButtonEtc9999Zero);
		jPanelEtc9999.add(jRadioButtonEtc9999Zero);
		buttonGroupEtc9999.add(jRadioButtonEtc9999Ignore);
		jPanelEtc9999.add(jRadioButtonEtc9999Ignore);
		jPanelSection4.setBorder(new TitledBorder(null, "標高値", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection4.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection4.add(jPanelSea);
		jPanelSection4.add(jPanelEtc9999);
		jPanelCenter.add(jPanelSection4);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit keyed by menuName is built on every call, so nothing is kept between
		// calls. When reading, the file has to be loaded before the per-control calls so that they
		// copy stored values into the controls. When writing, the per-control calls first copy the
		// control values into dialogInit, and saving comes last. A null file selects the default
		// store through the no-argument readFile and saveFile. Otherwise the absolute path is used
		// together with the land report from appMediator.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key string is the name of its field. Every radio button is stored under its own
		// key, not as one value per group.
		dialogInit.updateIni(jTextFieldInputFolder, "jTextFieldInputFolder", isRead);
		dialogInit.updateIni(jTextFieldOutputFolder, "jTextFieldOutputFolder", isRead);
		dialogInit.updateIni(jRadioButtonMeshType001, "jRadioButtonMeshType001", isRead);
		dialogInit.updateIni(jRadioButtonMeshType005, "jRadioButtonMeshType005", isRead);
		dialogInit.updateIni(jRadioButtonMeshType010, "jRadioButtonMeshType010", isRead);
		dialogInit.updateIni(jComboBoxCoordNumber, "jComboBoxCoordNumber", null, isRead);
		dialogInit.updateIni(jCheckBoxTransformToTokyo97, "jCheckBoxTransformToTokyo97", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel00500, "jRadioButtonMapLevel00500", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel05000, "jRadioButtonMapLevel05000", isRead);
		dialogInit.updateIni(jRadioButtonPointMain0, "jRadioButtonPointMain0", isRead);
		dialogInit.updateIni(jRadioButtonPointMain1, "jRadioButtonPointMain1", isRead);
		dialogInit.updateIni(jRadioButtonPoint005, "jRadioButtonPoint005", isRead);
		dialogInit.updateIni(jRadioButtonPoint01, "jRadioButtonPoint01", isRead);
		dialogInit.updateIni(jRadioButtonPoint02, "jRadioButtonPoint02", isRead);
		dialogInit.updateIni(jRadioButtonPoint04, "jRadioButtonPoint04", isRead);
		dialogInit.updateIni(jRadioButtonPoint05, "jRadioButtonPoint05", isRead);
		dialogInit.updateIni(jRadioButtonPoint10, "jRadioButtonPoint10", isRead);
		dialogInit.updateIni(jRadioButtonShpType3, "jRadioButtonShpType3", isRead);
		dialogInit.updateIni(jRadioButtonShpType1, "jRadioButtonShpType1", isRead);
		dialogInit.updateIni(jCheckBoxAttrType, "jCheckBoxAttrType", isRead);
		dialogInit.updateIni(jTextFieldAttrType, "jTextFieldAttrType", isRead);
		dialogInit.updateIni(jCheckBoxAttrAlti, "jCheckBoxAttrAlti", isRead);
		dialogInit.updateIni(jTextFieldAttrAlti, "jTextFieldAttrAlti", isRead);
		dialogInit.updateIni(jRadioButtonSeaIgnore, "jRadioButtonSeaIgnore", isRead);
		dialogInit.updateIni(jRadioButtonSeaZero, "jRadioButtonSeaZero", isRead);
		dialogInit.updateIni(jRadioButtonSea9999, "jRadioButtonSea9999", isRead);
		dialogInit.updateIni(jRadioButtonEtc9999Output, "jRadioButtonEtc9999Output", isRead);
		dialogInit.updateIni(jRadioButtonEtc9999Zero, "jRadioButtonEtc9999Zero", isRead);
		dialogInit.updateIni(jRadioButtonEtc9999Ignore, "jRadioButtonEtc9999Ignore", isRead);
		// The save runs only after every control has been copied, so the file receives the
		// complete current state.
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize() {
		// Call this before each showing, so that a window closed from its frame does not report an
		// earlier OK.
		isOK = false;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 入力フォルダ
	 * @return String
	 */
	String getInputFolderName() {
		return jTextFieldInputFolder.getText();
	}

	/**
	 * 出力フォルダ
	 * @return String
	 */
	String getOutputFolderName() {
		return jTextFieldOutputFolder.getText();
	}

	/**
	 * 1mメッシュ(標高) の場合true
	 * @return boolean
	 */
	boolean isMeshType001() {
		return jRadioButtonMeshType001.isSelected();
	}

	/**
	 * 5mメッシュ(標高) の場合true
	 * @return boolean
	 */
	boolean isMeshType005() {
		return jRadioButtonMeshType005.isSelected();
	}

	/**
	 * 10mメッシュ(標高) の場合true
	 * @return boolean
	 */
	boolean isMeshType010() {
		return jRadioButtonMeshType010.isSelected();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordNumber() {
		// The index is zero-based, so the first item gives 1 and the second gives 2. With nothing
		// selected, getSelectedIndex returns -1 and this method returns 0.
		return jComboBoxCoordNumber.getSelectedIndex() + 1;
	}

	/**
	 * 日本測地系に変換する の場合true
	 * @return boolean
	 */
	boolean isTransformToTokyo97() {
		return jCheckBoxTransformToTokyo97.isSelected();
	}

	/**
	 * 地図情報レベル
	 * @return int
	 */
	int getMapLevel() {
		// The buttons are tested in the order 500, 1000, 2500; any other state, including no
		// selection, falls through to 5000.
		if (jRadioButtonMapLevel00500.isSelected()) {
			return 500;
		}
		if (jRadioButtonMapLevel01000.isSelected()) {
			return 1000;
		}
		if (jRadioButtonMapLevel02500.isSelected()) {
			return 2500;
		}
		return 5000;
	}

	/**
	 * 緯度経度から平面直角座標系に変換した点 の場合true
	 * @return boolean
	 */
	boolean isPointMain0() {
		// A false result means the grid-point option is the one selected, because this group has
		// only these two buttons.
		return jRadioButtonPointMain0.isSelected();
	}

	/**
	 * グリッド点の間隔(m)
	 * @return double
	 */
	double getPitch() {
		// The result is the spacing in metres shown on the buttons; for example, the 50cm button
		// gives 0.5. If none of the first five buttons is selected, the method falls through to
		// 10.0.
		if (jRadioButtonPoint005.isSelected()) {
			return 0.5;
		}
		if (jRadioButtonPoint01.isSelected()) {
			return 1.0;
		}
		if (jRadioButtonPoint02.isSelected()) {
			return 2.0;
		}
		if (jRadioButtonPoint04.isSelected()) {
			return 4.0;
		}
		if (jRadioButtonPoint05.isSelected()) {
			return 5.0;
		}
		return 10.0;
	}

	/**
	 * 3次元の点(PointZ) の場合true
	 * @return boolean
	 */
	boolean isShpType3() {
		// A false result means the 2D point option is selected, the only other button in this
		// group.
		return jRadioButtonShpType3.isSelected();
	}

	/**
	 * 構成点の種別を属性にする の場合true
	 * @return boolean
	 */
	boolean isAttrType() {
		return jCheckBoxAttrType.isSelected();
	}

	/**
	 * 種別のフィールド名
	 * @return String
	 */
	String getAttrType() {
		return jTextFieldAttrType.getText();
	}

	/**
	 * 標高値を属性にする の場合true
	 * @return boolean
	 */
	boolean isAttrAlti() {
		return jCheckBoxAttrAlti.isSelected();
	}

	/**
	 * 標高値のフィールド名
	 * @return String
	 */
	String getAttrAlti() {
		return jTextFieldAttrAlti.getText();
	}

	/**
	 * 出力しない の場合true
	 * @return boolean
	 */
	boolean isSeaIgnore() {
		// isSeaIgnore, isSeaZero and isSea9999 read one three-button group, so at most one of them
		// is true at a time.
		return jRadioButtonSeaIgnore.isSelected();
	}

	/**
	 * 標高値0.00で出力する の場合true
	 * @return boolean
	 */
	boolean isSeaZero() {
		return jRadioButtonSeaZero.isSelected();
	}

	/**
	 * 標高値-9999.00で出力する の場合true
	 * @return boolean
	 */
	boolean isSea9999() {
		return jRadioButtonSea9999.isSelected();
	}

	/**
	 * 出力する の場合true
	 * @return boolean
	 */
	boolean isEtc9999Output() {
		// isEtc9999Output, isEtc9999Zero and isEtc9999Ignore share one group, so exactly one of
		// them is true while a button is selected.
		return jRadioButtonEtc9999Output.isSelected();
	}

	/**
	 * 0.00で出力する の場合true
	 * @return boolean
	 */
	boolean isEtc9999Zero() {
		return jRadioButtonEtc9999Zero.isSelected();
	}

	/**
	 * 出力しない の場合true
	 * @return boolean
	 */
	boolean isEtc9999Ignore() {
		return jRadioButtonEtc9999Ignore.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks run in screen order and stop at the first failure, so each OK press shows
		// only one warning. Both attribute field names are checked even when their checkboxes are
		// off.
		if (!SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldInputFolder)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "出力フォルダ", jTextFieldOutputFolder)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "種別のフィールド名", jTextFieldAttrType)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "標高値のフィールド名", jTextFieldAttrAlti)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// The dialog is shifted by half the size difference. For example, a parent at (100, 50)
		// sized 800x600 with a 400x300 dialog gives (300, 200). Integer division drops an odd
		// pixel.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// The position is clamped so the dialog stays on the screen: on a screen 1920 wide, a
		// dialog 400 wide can have x up to 1520. If the dialog is wider than the screen, the upper
		// bound turns negative and max puts x at 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// If validation fails, the method returns with the dialog still open and nothing saved. On
		// success the values are written to the default store, then isOK is set, then the dispose
		// call releases the caller that is waiting on the modal dialog.
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved here, so edits from this showing do not reach the store; the controls
		// of this instance still hold them.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result skips the write. Otherwise the current values go only to the chosen file,
		// not to the default store, and the dialog stays open.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a file replaces the values in the controls but neither saves them nor changes
		// isOK; they reach the default store only if OK is pressed later.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
