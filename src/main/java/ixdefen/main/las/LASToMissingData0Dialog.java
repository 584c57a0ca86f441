/*
 * Builds a modal dialog that collects the settings for extracting missing-data areas from LAS
 * input. The inputs are a LAS file or folder, an optional area from a polygon shapefile or closed
 * DXF polylines, a sampling pitch in metres, an optional latitude/longitude to plane conversion
 * and the plane coordinate system. The outputs are optional shapefile, DXF and KML paths for the
 * missing areas and for the point-cloud outlines, plus a CSV path for missing rates. Construction
 * lays out the widgets in jbInit, then reads values through updateIni from the file passed in, or
 * from the default store when it is null, and packs. After the modal dialog closes, the caller
 * checks isOK and reads the getters.
 */
package ixdefen.main.las;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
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
import ixdefen.util.StringUtil;

/**
 * 欠測範囲抽出(.las) の ダイアログ
 */
class LASToMissingData0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the base of the window title, as the first argument of every DialogInit, and as the
	 * title passed to each SwingUtil check.
	 */
	private String menuName;
	/**
	 * Passed together with menuName to every DialogInit this dialog builds; it has no other use in
	 * this class.
	 */
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this to true, after checkValid passes. Cancel and initialize clear
	 * it, so callers read it once the modal dialog has closed.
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
	/**
	 * Holds the input-mode radios, so selecting one deselects the other; only the file button is
	 * queried.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JButton jButtonOpenLas = new JButton("選択...");
	private final JPanel jPanelOpenLas = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JButton jButtonOpenShp = new JButton("選択...");
	private final JPanel jPanelOpenShp = new JPanel();
	private final JTextField jTextFieldOpenDxf = new JTextField();
	private final JButton jButtonOpenDxf = new JButton("選択...");
	private final JPanel jPanelOpenDxf = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSamplingPitch = new JTextField();
	private final JPanel jPanelSamplingPitch = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final JCheckBox jCheckBoxTransformBlToXy = new JCheckBox("緯度経度から平面直角座標に変換する");
	/**
	 * Filled in jbInit through SwingUtil; getCoordSystemNumber maps its zero-based index to a
	 * one-based number.
	 */
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection4 = new JPanel();
	private final JTextField jTextFieldSaveShpMissingOne = new JTextField();
	private final JButton jButtonSaveShpMissingOne = new JButton("選択...");
	private final JPanel jPanelSaveShpMissingOne = new JPanel();
	private final JTextField jTextFieldSaveShpMissingAll = new JTextField();
	private final JButton jButtonSaveShpMissingAll = new JButton("選択...");
	private final JPanel jPanelSaveShpMissingAll = new JPanel();
	private final JTextField jTextFieldSaveDxfMissingOne = new JTextField();
	private final JButton jButtonSaveDxfMissingOne = new JButton("選択...");
	private final JPanel jPanelSaveDxfMissingOne = new JPanel();
	private final JTextField jTextFieldSaveDxfMissingAll = new JTextField();
	private final JButton jButtonSaveDxfMissingAll = new JButton("選択...");
	private final JPanel jPanelSaveDxfMissingAll = new JPanel();
	private final JTextField jTextFieldSaveKmlMissing = new JTextField();
	private final JButton jButtonSaveKmlMissing = new JButton("選択...");
	private final JPanel jPanelSaveKmlMissing = new JPanel();
	private final JPanel jPanelSection5 = new JPanel();
	private final JTextField jTextFieldSaveShpOutlineOne = new JTextField();
	private final JButton jButtonSaveShpOutlineOne = new JButton("選択...");
	private final JPanel jPanelSaveShpOutlineOne = new JPanel();
	private final JTextField jTextFieldSaveShpOutlineAll = new JTextField();
	private final JButton jButtonSaveShpOutlineAll = new JButton("選択...");
	private final JPanel jPanelSaveShpOutlineAll = new JPanel();
	private final JTextField jTextFieldSaveDxfOutlineOne = new JTextField();
	private final JButton jButtonSaveDxfOutlineOne = new JButton("選択...");
	private final JPanel jPanelSaveDxfOutlineOne = new JPanel();
	private final JTextField jTextFieldSaveDxfOutlineAll = new JTextField();
	private final JButton jButtonSaveDxfOutlineAll = new JButton("選択...");
	private final JPanel jPanelSaveDxfOutlineAll = new JPanel();
	private final JTextField jTextFieldSaveKmlOutline = new JTextField();
	private final JButton jButtonSaveKmlOutline = new JButton("選択...");
	private final JPanel jPanelSaveKmlOutline = new JPanel();
	private final JPanel jPanelSection6 = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	LASToMissingData0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		// The title gets a suffix marking the menu as usable in batch processing of multiple
		// menus.
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// If jbInit throws, the trace is printed and construction continues with the widgets added
		// up to that point.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so the loaded values replace the typed defaults. The constructor's
		// file argument chooses the source: the given path, or the default store when it is null.
		updateIni(true, file);
		// Packing after the load sizes the window to its final content, which setLocationToCenter
		// then uses.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so making the dialog visible blocks the caller until a button handler disposes
		// it.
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
				// The fixed string selects the help entry, independent of the class name at
				// runtime.
				DialogHelp.processHelp("LASToMissingData0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// The vertical BoxLayout stacks the seven sections in the order they are added: input,
		// area, sampling, coordinates, missing-area output, outline output and CSV.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// One row of equal-width columns holding the label and both radios.
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode is the default until the stored settings read in the constructor replace it.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Index 0 places the label in front of the radios that were added earlier.
		jPanelFileOrFolder.add(new JLabel("入力 "), 0);
		jPanelOpenLas.setLayout(new BorderLayout(0, 0));
		jPanelOpenLas.add(new JLabel("LASファイル(.las) "), BorderLayout.WEST);
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jButtonOpenLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The radio state is read at click time, so the chooser matches the current file
				// or folder mode.
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLas, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		// gridy sets the row. weightx 1.0 with HORIZONTAL fill stretches each row across the
		// section, and the later sections reuse this pattern.
		jPanelSection0.add(jPanelFileOrFolder, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelOpenLas, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp.add(new JLabel("範囲のポリゴンのシェープファイル "), BorderLayout.WEST);
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The area pickers always pass true as their first argument, unlike the LAS
				// picker, which follows the file-mode radio.
				DialogOpen.selectOpenShp(true, jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf.add(new JLabel("範囲の閉じたポリラインのDXFファイル "), BorderLayout.WEST);
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jButtonOpenDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(true, jTextFieldOpenDxf, 0, appMediator.getLandFrame());
			}
		});
		// The section title says a blank area means the LAS extent, and checkValid checks neither
		// area field.
		jPanelSection1.setBorder(new TitledBorder(null, "対象の範囲 (空欄の場合はLASの範囲)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jPanelOpenShp, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelOpenDxf, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		jPanelSamplingPitch.setLayout(new BorderLayout(0, 0));
		jPanelSamplingPitch.add(new JLabel("サンプリングピッチ(メートル) "), BorderLayout.WEST);
		jPanelSamplingPitch.add(jTextFieldSamplingPitch, BorderLayout.CENTER);
		// Default pitch of 1.0 metre; checkValid requires a positive number before OK succeeds.
		jTextFieldSamplingPitch.setText("1.0");
		jPanelSection2.setBorder(new TitledBorder(null, "サンプリング", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		jPanelSection2.add(jPanelSamplingPitch, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection2);
		// The combo is filled before the stored selection is applied in the constructor.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection3.setBorder(new TitledBorder(null, "座標", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridBagLayout());
		// The conversion checkbox sits on row 0 and the coordinate-system choice on row 1 of the
		// same section.
		jPanelSection3.add(jCheckBoxTransformBlToXy, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jPanelCoordSystemNumber, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection3);
		jPanelSaveShpMissingOne.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpMissingOne.add(new JLabel("シェープファイル(LASファイルごと) "), BorderLayout.WEST);
		jPanelSaveShpMissingOne.add(jTextFieldSaveShpMissingOne, BorderLayout.CENTER);
		jPanelSaveShpMissingOne.add(jButtonSaveShpMissingOne, BorderLayout.EAST);
		jButtonSaveShpMissingOne.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The per-LAS-file pickers pass false as their first argument and the whole-set
				// pickers pass true; the outline section below repeats this split.
				DialogSave.selectSaveShp(false, jTextFieldSaveShpMissingOne, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpMissingAll.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpMissingAll.add(new JLabel("シェープファイル(全体) "), BorderLayout.WEST);
		jPanelSaveShpMissingAll.add(jTextFieldSaveShpMissingAll, BorderLayout.CENTER);
		jPanelSaveShpMissingAll.add(jButtonSaveShpMissingAll, BorderLayout.EAST);
		jButtonSaveShpMissingAll.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShpMissingAll, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxfMissingOne.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxfMissingOne.add(new JLabel("DXFファイル(LASファイルごと) "), BorderLayout.WEST);
		jPanelSaveDxfMissingOne.add(jTextFieldSaveDxfMissingOne, BorderLayout.CENTER);
		jPanelSaveDxfMissingOne.add(jButtonSaveDxfMissingOne, BorderLayout.EAST);
		jButtonSaveDxfMissingOne.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxfMissingOne, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxfMissingAll.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxfMissingAll.add(new JLabel("DXFファイル(全体) "), BorderLayout.WEST);
		jPanelSaveDxfMissingAll.add(jTextFieldSaveDxfMissingAll, BorderLayout.CENTER);
		jPanelSaveDxfMissingAll.add(jButtonSaveDxfMissingAll, BorderLayout.EAST);
		jButtonSaveDxfMissingAll.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxfMissingAll, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveKmlMissing.setLayout(new BorderLayout(0, 0));
		jPanelSaveKmlMissing.add(new JLabel("KMLファイル "), BorderLayout.WEST);
		jPanelSaveKmlMissing.add(jTextFieldSaveKmlMissing, BorderLayout.CENTER);
		jPanelSaveKmlMissing.add(jButtonSaveKmlMissing, BorderLayout.EAST);
		jButtonSaveKmlMissing.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// KML pickers take no index argument and always pass true.
				DialogSave.selectSaveKml(true, jTextFieldSaveKmlMissing, appMediator.getLandFrame());
			}
		});
		// Every output here is optional: a blank field means that file is not saved, and
		// checkValid checks none of them.
		jPanelSection4.setBorder(new TitledBorder(null, "欠測範囲の出力 (空欄の場合は保存しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection4.setLayout(new GridBagLayout());
		jPanelSection4.add(jPanelSaveShpMissingOne, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection4.add(jPanelSaveShpMissingAll, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection4.add(jPanelSaveDxfMissingOne, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection4.add(jPanelSaveDxfMissingAll, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection4.add(jPanelSaveKmlMissing, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection4);
		jPanelSaveShpOutlineOne.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpOutlineOne.add(new JLabel("シェープファイル(LASファイルごと) "), BorderLayout.WEST);
		jPanelSaveShpOutlineOne.add(jTextFieldSaveShpOutlineOne, BorderLayout.CENTER);
		jPanelSaveShpOutlineOne.add(jButtonSaveShpOutlineOne, BorderLayout.EAST);
		jButtonSaveShpOutlineOne.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShpOutlineOne, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpOutlineAll.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpOutlineAll.add(new JLabel("シェープファイル(全体) "), BorderLayout.WEST);
		jPanelSaveShpOutlineAll.add(jTextFieldSaveShpOutlineAll, BorderLayout.CENTER);
		jPanelSaveShpOutlineAll.add(jButtonSaveShpOutlineAll, BorderLayout.EAST);
		jButtonSaveShpOutlineAll.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShpOutlineAll, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxfOutlineOne.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxfOutlineOne.add(new JLabel("DXFファイル(LASファイルごと) "), BorderLayout.WEST);
		jPanelSaveDxfOutlineOne.add(jTextFieldSaveDxfOutlineOne, BorderLayout.CENTER);
		jPanelSaveDxfOutlineOne.add(jButtonSaveDxfOutlineOne, BorderLayout.EAST);
		jButtonSaveDxfOutlineOne.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxfOutlineOne, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxfOutlineAll.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxfOutlineAll.add(new JLabel("DXFファイル(全体) "), BorderLayout.WEST);
		jPanelSaveDxfOutlineAll.add(jTextFieldSaveDxfOutlineAll, BorderLayout.CENTER);
		jPanelSaveDxfOutlineAll.add(jButtonSaveDxfOutlineAll, BorderLayout.EAST);
		jButtonSaveDxfOutlineAll.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxfOutlineAll, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveKmlOutline.setLayout(new BorderLayout(0, 0));
		jPanelSaveKmlOutline.add(new JLabel("KMLファイル "), BorderLayout.WEST);
		jPanelSaveKmlOutline.add(jTextFieldSaveKmlOutline, BorderLayout.CENTER);
		jPanelSaveKmlOutline.add(jButtonSaveKmlOutline, BorderLayout.EAST);
		jButtonSaveKmlOutline.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(true, jTextFieldSaveKmlOutline, appMediator.getLandFrame());
			}
		});
		// Same five output kinds as the missing-area section, kept in separate fields so the
		// outline results can go to different paths.
		jPanelSection5.setBorder(new TitledBorder(null, "点群の外形の出力 (空欄の場合は保存しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection5.setLayout(new GridBagLayout());
		jPanelSection5.add(jPanelSaveShpOutlineOne, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection5.add(jPanelSaveShpOutlineAll, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection5.add(jPanelSaveDxfOutlineOne, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection5.add(jPanelSaveDxfOutlineAll, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection5.add(jPanelSaveKmlOutline, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection5);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("CSVファイル (空欄の場合は保存しない) "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The CSV picker passes true and index 0, like the whole-set pickers above.
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection6.setBorder(new TitledBorder(null, "欠測率の出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection6.setLayout(new GridBagLayout());
		jPanelSection6.add(jPanelSaveCsv, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection6);
		// Sections fill the centre and the button row sits at the bottom of the content pane.
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// Every call builds a new DialogInit from menuName and classNameAction. The constructor,
		// OK and both settings buttons all go through this method.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			// A null file means the default store; otherwise the given path is read, with the land
			// report passed along.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same list of widgets and keys serves both reading and writing. A key that changes
		// stops old saved values from loading into its widget. Both input radios and the checkbox
		// are stored alongside the text fields.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", isRead);
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		dialogInit.updateIni(jTextFieldSamplingPitch, "jTextFieldSamplingPitch", isRead);
		dialogInit.updateIni(jCheckBoxTransformBlToXy, "jCheckBoxTransformBlToXy", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSaveShpMissingOne, "jTextFieldSaveShpMissingOne", isRead);
		dialogInit.updateIni(jTextFieldSaveShpMissingAll, "jTextFieldSaveShpMissingAll", isRead);
		dialogInit.updateIni(jTextFieldSaveDxfMissingOne, "jTextFieldSaveDxfMissingOne", isRead);
		dialogInit.updateIni(jTextFieldSaveDxfMissingAll, "jTextFieldSaveDxfMissingAll", isRead);
		dialogInit.updateIni(jTextFieldSaveKmlMissing, "jTextFieldSaveKmlMissing", isRead);
		dialogInit.updateIni(jTextFieldSaveShpOutlineOne, "jTextFieldSaveShpOutlineOne", isRead);
		dialogInit.updateIni(jTextFieldSaveShpOutlineAll, "jTextFieldSaveShpOutlineAll", isRead);
		dialogInit.updateIni(jTextFieldSaveDxfOutlineOne, "jTextFieldSaveDxfOutlineOne", isRead);
		dialogInit.updateIni(jTextFieldSaveDxfOutlineAll, "jTextFieldSaveDxfOutlineAll", isRead);
		dialogInit.updateIni(jTextFieldSaveKmlOutline, "jTextFieldSaveKmlOutline", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		// Writing happens only after every widget has been passed to dialogInit, so the file holds
		// the whole form.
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
		// Clears a stale true so the same instance can be shown again.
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
	 * ファイルを指定 の場合true
	 * @return boolean
	 */
	boolean isFileOrFolderFile() {
		// The ButtonGroup keeps one radio selected, so false means folder mode.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * LASファイル(.las)
	 * @return String
	 */
	String getOpenLas() {
		// Returned as typed; checkValid only requires it to be non-blank through
		// SwingUtil.checkString.
		return jTextFieldOpenLas.getText();
	}

	/**
	 * 範囲のポリゴンのシェープファイル
	 * @return String
	 */
	String getOpenShp() {
		// Returned as typed with no check; per the section title, a blank value means the LAS
		// extent is used.
		return jTextFieldOpenShp.getText();
	}

	/**
	 * 範囲の閉じたポリラインのDXFファイル
	 * @return String
	 */
	String getOpenDxf() {
		// Same as getOpenShp: unchecked, and blank means the LAS extent.
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * サンプリングピッチ(メートル)
	 * @return double
	 */
	double getSamplingPitch() {
		// Parsed with no check here; checkValid has already required a positive value when OK
		// succeeded.
		return StringUtil.parseDouble(jTextFieldSamplingPitch.getText());
	}

	/**
	 * 緯度経度から平面直角座標に変換する の場合true
	 * @return boolean
	 */
	boolean isTransformBlToXy() {
		// Returns the checkbox state as stored or clicked; it is never validated.
		return jCheckBoxTransformBlToXy.isSelected();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Converts the zero-based index to a one-based number, for example index 0 gives 1 and
		// index 5 gives 6. With no selection, getSelectedIndex returns -1 and the result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * シェープファイル(LASファイルごと)
	 * @return String
	 */
	String getSaveShpMissingOne() {
		// Returned as typed; a blank value means no per-LAS-file missing-area shapefile, per the
		// section title.
		return jTextFieldSaveShpMissingOne.getText();
	}

	/**
	 * シェープファイル(全体)
	 * @return String
	 */
	String getSaveShpMissingAll() {
		// Returned as typed; blank means no whole-set missing-area shapefile.
		return jTextFieldSaveShpMissingAll.getText();
	}

	/**
	 * DXFファイル(LASファイルごと)
	 * @return String
	 */
	String getSaveDxfMissingOne() {
		// Returned as typed; blank means no per-LAS-file missing-area DXF.
		return jTextFieldSaveDxfMissingOne.getText();
	}

	/**
	 * DXFファイル(全体)
	 * @return String
	 */
	String getSaveDxfMissingAll() {
		// Returned as typed; blank means no whole-set missing-area DXF.
		return jTextFieldSaveDxfMissingAll.getText();
	}

	/**
	 * KMLファイル
	 * @return String
	 */
	String getSaveKmlMissing() {
		// Returned as typed; blank means no missing-area KML.
		return jTextFieldSaveKmlMissing.getText();
	}

	/**
	 * シェープファイル(LASファイルごと)
	 * @return String
	 */
	String getSaveShpOutlineOne() {
		// Returned as typed; blank means no per-LAS-file outline shapefile, per the outline
		// section title.
		return jTextFieldSaveShpOutlineOne.getText();
	}

	/**
	 * シェープファイル(全体)
	 * @return String
	 */
	String getSaveShpOutlineAll() {
		// Returned as typed; blank means no whole-set outline shapefile.
		return jTextFieldSaveShpOutlineAll.getText();
	}

	/**
	 * DXFファイル(LASファイルごと)
	 * @return String
	 */
	String getSaveDxfOutlineOne() {
		// Returned as typed; blank means no per-LAS-file outline DXF.
		return jTextFieldSaveDxfOutlineOne.getText();
	}

	/**
	 * DXFファイル(全体)
	 * @return String
	 */
	String getSaveDxfOutlineAll() {
		// Returned as typed; blank means no whole-set outline DXF.
		return jTextFieldSaveDxfOutlineAll.getText();
	}

	/**
	 * KMLファイル
	 * @return String
	 */
	String getSaveKmlOutline() {
		// Returned as typed; blank means no outline KML.
		return jTextFieldSaveKmlOutline.getText();
	}

	/**
	 * CSVファイル (空欄の場合は保存しない)
	 * @return String
	 */
	String getSaveCsv() {
		// Returned as typed; blank means no CSV of missing rates, per its label.
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only the LAS path and the sampling pitch are checked. The checks stop at the first
		// failure, whose warning comes from SwingUtil.
		if (!SwingUtil.checkString(menuName, "LASファイル(.las)", jTextFieldOpenLas)) {
			return false;
		}
		// A positive pitch is required, so getSamplingPitch never returns a value that failed this
		// check once OK has succeeded.
		if (!SwingUtil.checkPositiveDouble(menuName, "サンプリングピッチ(メートル)", jTextFieldSamplingPitch)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Needs a packed dialog, since it centres on the current sizes of both windows and of the
		// screen.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Worked example: parent at (0, 0) and 1000x800 with a 600x900 dialog moves by (200, -50)
		// to (200, -50).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps the position to the screen. In the example the y of -50 becomes 0 through max,
		// and a dialog wider than the screen would likewise be pinned to x 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On invalid input the dialog stays open and isOK keeps its previous value.
		if (!checkValid()) {
			return;
		}
		// Writes to the default store before setting the flag, so the next construction with a
		// null file starts from these values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel stores nothing; the values typed in this session are lost.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// When getFileSave returns null, nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces every widget value with the file's contents, including all the output
		// paths. The values are not validated until OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
