/*
 * Builds and runs a modal Swing dialog that collects settings for producing per-sheet TINs from
 * LAS point data: input path, point thinning, plane coordinate system, map level, sheet clipping,
 * triangle side limit, coordinate conversion and six optional output paths. The constructor lays
 * out the controls, loads stored values through updateIni and then packs. The OK, Cancel and
 * settings buttons update the shared isOK flag, and the getters let the caller read each control's
 * current value. A caller is expected to show the dialog, wait until it closes, check isOK() and
 * then read the getters.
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
 * LASから図郭別TIN作成 の ダイアログ
 */
class LASToSheetTin0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the title prefix, as the menu name in validation messages and in settings dialogs,
	 * and as one of the two keys given to DialogInit.
	 */
	private String menuName;
	/**
	 * Only passed to DialogInit together with menuName, so it helps select where this dialog's
	 * settings are read and written.
	 */
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Set to true only in processButtonOk after validation passes, and cleared by Cancel and
	 * initialize(); closing the window by other means leaves it unchanged.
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
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JButton jButtonOpenLas = new JButton("選択...");
	private final JPanel jPanelOpenLas = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupPointInterval = new ButtonGroup();
	private final JPanel jPanelPointInterval = new JPanel();
	private final JRadioButton jRadioButtonPointInterval00000 = new JRadioButton("間引かない");
	private final JRadioButton jRadioButtonPointInterval00010 = new JRadioButton("0.1メートルに1点");
	private final JRadioButton jRadioButtonPointInterval00100 = new JRadioButton("1メートルに1点");
	private final JPanel jPanelSection2 = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JPanel jPanelMapLevel = new JPanel();
	private final JRadioButton jRadioButtonMapLevel00500 = new JRadioButton("500");
	private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton("1000");
	private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton("2500");
	private final JRadioButton jRadioButtonMapLevel2500Four = new JRadioButton("2500(4分割)");
	private final ButtonGroup buttonGroupSheetClip = new ButtonGroup();
	private final JPanel jPanelSheetClip = new JPanel();
	private final JRadioButton jRadioButtonSheetClipTrue = new JRadioButton("図郭線で三角形を分割する");
	private final JRadioButton jRadioButtonSheetClipFalse = new JRadioButton("三角形の重心で図郭を決める");
	private final JTextField jTextFieldOffsetDistance = new JTextField();
	private final JPanel jPanelOffsetDistance = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final JCheckBox jCheckBoxMaxSideLength = new JCheckBox("長い辺の三角形を除く");
	private final JTextField jTextFieldMaxSideLength = new JTextField();
	private final JPanel jPanelMaxSideLength = new JPanel();
	private final JPanel jPanelSection4 = new JPanel();
	private final JCheckBox jCheckBoxTransformBlToXy = new JCheckBox("緯度経度から平面直角座標に変換する");
	private final JPanel jPanelSection5 = new JPanel();
	private final JTextField jTextFieldSaveTxt = new JTextField();
	private final JButton jButtonSaveTxt = new JButton("選択...");
	private final JPanel jPanelSaveTxt = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();
	private final JTextField jTextFieldSaveDxfSheet = new JTextField();
	private final JButton jButtonSaveDxfSheet = new JButton("選択...");
	private final JPanel jPanelSaveDxfSheet = new JPanel();
	private final JTextField jTextFieldSaveShpSheet = new JTextField();
	private final JButton jButtonSaveShpSheet = new JButton("選択...");
	private final JPanel jPanelSaveShpSheet = new JPanel();
	private final JTextField jTextFieldSaveKmlSheet = new JTextField();
	private final JButton jButtonSaveKmlSheet = new JButton("選択...");
	private final JPanel jPanelSaveKmlSheet = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	LASToSheetTin0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		// The title shows the menu name followed by a fixed suffix.
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// A failure while building components is only printed, so construction continues with
		// whatever controls were already added.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so every control exists and its built-in default can be replaced by a
		// stored value; a null file uses the default settings store, a non-null file reads that
		// file.
		updateIni(true, file);
		// Packing after the stored values are loaded sizes the window to the final text contents,
		// and setLocationToCenter depends on that size.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, setVisible(true) returns to the caller only after dispose()
		// is called by OK or Cancel or the window is closed, and the control values can still be
		// read after that.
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
				DialogHelp.processHelp("LASToSheetTin0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// The six titled sections are stacked top to bottom in the order they are added below.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// GridLayout(1, 0) means one row with as many equal-width columns as there are children,
		// so the radio buttons and label share the width evenly.
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// Default input mode when no stored value overrides it.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Index 0 inserts the label ahead of the radio buttons that were added earlier, so it
		// appears at the left end of the row.
		jPanelFileOrFolder.add(new JLabel("入力 "), 0);
		jPanelOpenLas.setLayout(new BorderLayout(0, 0));
		jPanelOpenLas.add(new JLabel("LASファイル(.las) "), BorderLayout.WEST);
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jButtonOpenLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The current file-or-folder choice is read when the button is clicked, so the
				// chooser follows whichever radio button is selected at that moment.
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLas, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		// Each section uses a single GridBagLayout column with weightx 1.0 and HORIZONTAL fill, so
		// every row stretches to the section width; the gridy values 0, 1, 2 and so on set the row
		// order.
		jPanelSection0.add(jPanelFileOrFolder, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelOpenLas, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		jPanelPointInterval.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupPointInterval.add(jRadioButtonPointInterval00000);
		jPanelPointInterval.add(jRadioButtonPointInterval00000);
		// No thinning is the default; only the other two choices have getters, so the caller
		// treats neither of them being selected as no thinning.
		jRadioButtonPointInterval00000.setSelected(true);
		buttonGroupPointInterval.add(jRadioButtonPointInterval00010);
		jPanelPointInterval.add(jRadioButtonPointInterval00010);
		buttonGroupPointInterval.add(jRadioButtonPointInterval00100);
		jPanelPointInterval.add(jRadioButtonPointInterval00100);
		jPanelSection1.setBorder(new TitledBorder(null, "点の間引き", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jPanelPointInterval, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		// The combo box items come from SwingUtil, and getCoordSystemNumber turns the selected
		// position into a system number.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelMapLevel.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
		jPanelMapLevel.add(jRadioButtonMapLevel00500);
		buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
		jPanelMapLevel.add(jRadioButtonMapLevel01000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
		jPanelMapLevel.add(jRadioButtonMapLevel02500);
		// 2500 is the default map level and is also the value getMapLevel falls back to.
		jRadioButtonMapLevel02500.setSelected(true);
		buttonGroupMapLevel.add(jRadioButtonMapLevel2500Four);
		jPanelMapLevel.add(jRadioButtonMapLevel2500Four);
		// As with the input row, the label is inserted at index 0 so it leads the row.
		jPanelMapLevel.add(new JLabel("地図情報レベル "), 0);
		jPanelSheetClip.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupSheetClip.add(jRadioButtonSheetClipTrue);
		jPanelSheetClip.add(jRadioButtonSheetClipTrue);
		// Splitting triangles at sheet lines is the default; the centroid choice is the only
		// alternative in this group.
		jRadioButtonSheetClipTrue.setSelected(true);
		buttonGroupSheetClip.add(jRadioButtonSheetClipFalse);
		jPanelSheetClip.add(jRadioButtonSheetClipFalse);
		jPanelOffsetDistance.setLayout(new BorderLayout(0, 0));
		jPanelOffsetDistance.add(new JLabel("図郭線からのオフセット(メートル) "), BorderLayout.WEST);
		jPanelOffsetDistance.add(jTextFieldOffsetDistance, BorderLayout.CENTER);
		// Default offset; checkValid accepts any double here, including zero and negative values.
		jTextFieldOffsetDistance.setText("0.0");
		jPanelSection2.setBorder(new TitledBorder(null, "図郭", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		jPanelSection2.add(jPanelCoordSystemNumber, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelMapLevel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelSheetClip, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelOffsetDistance, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection2);
		jPanelMaxSideLength.setLayout(new BorderLayout(0, 0));
		jPanelMaxSideLength.add(new JLabel("最大辺長(メートル) "), BorderLayout.WEST);
		jPanelMaxSideLength.add(jTextFieldMaxSideLength, BorderLayout.CENTER);
		// Default limit, used only when the checkbox is ticked; checkValid still requires it to be
		// a positive number even when the checkbox is unticked.
		jTextFieldMaxSideLength.setText("10.0");
		jPanelSection3.setBorder(new TitledBorder(null, "三角形", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridBagLayout());
		jPanelSection3.add(jCheckBoxMaxSideLength, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jPanelMaxSideLength, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection3);
		jPanelSection4.setBorder(new TitledBorder(null, "座標", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection4.setLayout(new GridBagLayout());
		jPanelSection4.add(jCheckBoxTransformBlToXy, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection4);
		jPanelSaveTxt.setLayout(new BorderLayout(0, 0));
		jPanelSaveTxt.add(new JLabel("TIN(.txt)の出力フォルダ "), BorderLayout.WEST);
		jPanelSaveTxt.add(jTextFieldSaveTxt, BorderLayout.CENTER);
		jPanelSaveTxt.add(jButtonSaveTxt, BorderLayout.EAST);
		jButtonSaveTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The three TIN output rows pass false as the first argument and the three sheet
				// rows pass true; their labels name output folders and single files respectively.
				DialogSave.selectSaveTxt(false, jTextFieldSaveTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("TINのDXFの出力フォルダ "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("TINのシェープファイルの出力フォルダ "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxfSheet.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxfSheet.add(new JLabel("図郭のDXFファイル "), BorderLayout.WEST);
		jPanelSaveDxfSheet.add(jTextFieldSaveDxfSheet, BorderLayout.CENTER);
		jPanelSaveDxfSheet.add(jButtonSaveDxfSheet, BorderLayout.EAST);
		jButtonSaveDxfSheet.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxfSheet, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpSheet.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpSheet.add(new JLabel("図郭のシェープファイル "), BorderLayout.WEST);
		jPanelSaveShpSheet.add(jTextFieldSaveShpSheet, BorderLayout.CENTER);
		jPanelSaveShpSheet.add(jButtonSaveShpSheet, BorderLayout.EAST);
		jButtonSaveShpSheet.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShpSheet, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveKmlSheet.setLayout(new BorderLayout(0, 0));
		jPanelSaveKmlSheet.add(new JLabel("図郭のKMLファイル "), BorderLayout.WEST);
		jPanelSaveKmlSheet.add(jTextFieldSaveKmlSheet, BorderLayout.CENTER);
		jPanelSaveKmlSheet.add(jButtonSaveKmlSheet, BorderLayout.EAST);
		jButtonSaveKmlSheet.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike the other save selectors, the KML call takes no numeric argument.
				DialogSave.selectSaveKml(true, jTextFieldSaveKmlSheet, appMediator.getLandFrame());
			}
		});
		// The section title states that a blank path means that output is not written, which is
		// why checkValid does not check any of these fields.
		jPanelSection5.setBorder(new TitledBorder(null, "出力 (空欄の場合は保存しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection5.setLayout(new GridBagLayout());
		jPanelSection5.add(jPanelSaveTxt, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection5.add(jPanelSaveDxf, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection5.add(jPanelSaveShp, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection5.add(jPanelSaveDxfSheet, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection5.add(jPanelSaveShpSheet, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection5.add(jPanelSaveKmlSheet, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection5);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is built on every call, so nothing carries over between reads and
		// writes except what has been stored.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// When reading, the source is loaded before any control is updated; when writing, all
		// controls are copied first and saved at the end.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same list of calls serves both directions, so a control added to the dialog needs
		// one line here, and its key string must stay the same for stored values to be found
		// again. Both buttons of each radio group are stored so that the group's selection can be
		// restored.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", isRead);
		dialogInit.updateIni(jRadioButtonPointInterval00000, "jRadioButtonPointInterval00000", isRead);
		dialogInit.updateIni(jRadioButtonPointInterval00010, "jRadioButtonPointInterval00010", isRead);
		dialogInit.updateIni(jRadioButtonPointInterval00100, "jRadioButtonPointInterval00100", isRead);
		// The combo box overload takes an extra argument, passed as null here.
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jRadioButtonMapLevel00500, "jRadioButtonMapLevel00500", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel2500Four, "jRadioButtonMapLevel2500Four", isRead);
		dialogInit.updateIni(jRadioButtonSheetClipTrue, "jRadioButtonSheetClipTrue", isRead);
		dialogInit.updateIni(jRadioButtonSheetClipFalse, "jRadioButtonSheetClipFalse", isRead);
		dialogInit.updateIni(jTextFieldOffsetDistance, "jTextFieldOffsetDistance", isRead);
		dialogInit.updateIni(jCheckBoxMaxSideLength, "jCheckBoxMaxSideLength", isRead);
		dialogInit.updateIni(jTextFieldMaxSideLength, "jTextFieldMaxSideLength", isRead);
		dialogInit.updateIni(jCheckBoxTransformBlToXy, "jCheckBoxTransformBlToXy", isRead);
		dialogInit.updateIni(jTextFieldSaveTxt, "jTextFieldSaveTxt", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		dialogInit.updateIni(jTextFieldSaveDxfSheet, "jTextFieldSaveDxfSheet", isRead);
		dialogInit.updateIni(jTextFieldSaveShpSheet, "jTextFieldSaveShpSheet", isRead);
		dialogInit.updateIni(jTextFieldSaveKmlSheet, "jTextFieldSaveKmlSheet", isRead);
		// A null file saves to the default store, as OK does; a chosen file is written to that
		// path and reported through the land report.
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
		// Needed before reusing the same dialog, because closing the window by means other than OK
		// or Cancel leaves the previous value in place.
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
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * LASファイル(.las)
	 * @return String
	 */
	String getOpenLas() {
		return jTextFieldOpenLas.getText();
	}

	/**
	 * 0.1メートルに1点 の場合true
	 * @return boolean
	 */
	boolean isPointInterval00010() {
		return jRadioButtonPointInterval00010.isSelected();
	}

	/**
	 * 1メートルに1点 の場合true
	 * @return boolean
	 */
	boolean isPointInterval00100() {
		return jRadioButtonPointInterval00100.isSelected();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Converts the zero-based selection to a number starting at 1, so the first item gives 1
		// and the tenth gives 10; if nothing is selected, getSelectedIndex returns -1 and the
		// result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 2500(4分割) の場合true
	 * @return boolean
	 */
	boolean isMapLevel2500Four() {
		return jRadioButtonMapLevel2500Four.isSelected();
	}

	/**
	 * 地図情報レベル
	 * @return int
	 */
	int getMapLevel() {
		// The buttons are tested in order and the first selected one decides the value.
		if (jRadioButtonMapLevel00500.isSelected()) {
			return 500;
		}
		if (jRadioButtonMapLevel01000.isSelected()) {
			return 1000;
		}
		if (jRadioButtonMapLevel02500.isSelected()) {
			return 2500;
		}
		// The four-part option reports the same level as plain 2500, so callers must use
		// isMapLevel2500Four to tell them apart.
		if (jRadioButtonMapLevel2500Four.isSelected()) {
			return 2500;
		}
		// Reached only when no button in the group is selected, and it falls back to 2500.
		return 2500;
	}

	/**
	 * 図郭線で三角形を分割する の場合true
	 * @return boolean
	 */
	boolean isSheetClipTrue() {
		return jRadioButtonSheetClipTrue.isSelected();
	}

	/**
	 * 三角形の重心で図郭を決める の場合true
	 * @return boolean
	 */
	boolean isSheetClipFalse() {
		return jRadioButtonSheetClipFalse.isSelected();
	}

	/**
	 * 図郭線からのオフセット(メートル)
	 * @return double
	 */
	double getOffsetDistance() {
		// The text is checked by checkValid only on the OK path, so reading this value after a
		// cancelled dialog can return whatever StringUtil.parseDouble makes of unchecked text.
		return StringUtil.parseDouble(jTextFieldOffsetDistance.getText());
	}

	/**
	 * 長い辺の三角形を除く の場合true
	 * @return boolean
	 */
	boolean isMaxSideLength() {
		return jCheckBoxMaxSideLength.isSelected();
	}

	/**
	 * 最大辺長(メートル)
	 * @return double
	 */
	double getMaxSideLength() {
		// On the OK path this value has passed checkPositiveDouble, so it is greater than zero.
		return StringUtil.parseDouble(jTextFieldMaxSideLength.getText());
	}

	/**
	 * 緯度経度から平面直角座標に変換する の場合true
	 * @return boolean
	 */
	boolean isTransformBlToXy() {
		return jCheckBoxTransformBlToXy.isSelected();
	}

	/**
	 * TIN(.txt)の出力フォルダ
	 * @return String
	 */
	String getSaveTxt() {
		return jTextFieldSaveTxt.getText();
	}

	/**
	 * TINのDXFの出力フォルダ
	 * @return String
	 */
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * TINのシェープファイルの出力フォルダ
	 * @return String
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * 図郭のDXFファイル
	 * @return String
	 */
	String getSaveDxfSheet() {
		return jTextFieldSaveDxfSheet.getText();
	}

	/**
	 * 図郭のシェープファイル
	 * @return String
	 */
	String getSaveShpSheet() {
		return jTextFieldSaveShpSheet.getText();
	}

	/**
	 * 図郭のKMLファイル
	 * @return String
	 */
	String getSaveKmlSheet() {
		return jTextFieldSaveKmlSheet.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks stop at the first failure, which shows a warning using menuName and the field
		// label; the dialog then stays open with the values unchanged.
		if (!SwingUtil.checkString(menuName, "LASファイル(.las)", jTextFieldOpenLas)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "図郭線からのオフセット(メートル)", jTextFieldOffsetDistance)) {
			return false;
		}
		// Only these three fields are validated; the output paths and the combo box are not
		// checked.
		if (!SwingUtil.checkPositiveDouble(menuName, "最大辺長(メートル)", jTextFieldMaxSideLength)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Uses the current size, so this is meaningful only after pack(), which the constructor
		// performs.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Moves the parent's top-left corner by half the size difference. For example, a parent at
		// (100, 50) sized 800x600 and a dialog sized 400x300 give an offset of (200, 150) and a
		// position of (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// The position is clamped to the range from 0 to the screen size minus the dialog size; on
		// a 1920-wide screen a 400-wide dialog at x = 1700 moves to 1520. If the dialog is wider
		// than the screen, min gives a negative number and max pulls it back to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input returns early, so nothing is saved, isOK is unchanged and the dialog stays
		// open.
		if (!checkValid()) {
			return;
		}
		// Writes the accepted values to the default store before closing, so the next dialog opens
		// with them.
		updateIni(false, null);
		isOK = true;
		// Disposing ends the modal wait in the caller, which then reads isOK() and the getters.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel does not save, so edits made in this session are not kept in the default store.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Writes the current values to a chosen file without validating them and without closing
		// the dialog or changing isOK.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// A null result leaves the controls untouched. A loaded file replaces the current values,
		// but the dialog is not packed again, so its size stays the same.
		if (file != null) {
			updateIni(true, file);
		}
	}
}
