/*
 * Shows a modal dialog that collects the settings for comparing a DTM TIFF with a DSM TIFF: each
 * input's path and file-or-folder mode, an optional range file with a coordinate system, an
 * elevation-difference threshold, a map sheet size, and the output difference TIFF, world file
 * flag and two polygon shapefiles. The constructor builds the controls in jbInit, then loads
 * settings from a given file, or from the default store when it is null, and packs. After the
 * modal showing ends, the caller reads isOK and the getters. OK validates, saves to the default
 * settings and disposes.
 */
package ixdefen.main.tif;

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
import ixdefen.util.StringUtil;

/**
 * TIFF(標高)のDTMとDSMの標高差 の ダイアログ
 */
class TIFFElevAltitudeDifference1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the title prefix, as a settings key together with classNameAction, as the caption of
	 * validation warnings and as the argument to the settings file choosers.
	 */
	private String menuName;
	/**
	 * Passed with menuName to every DialogInit, so stored settings are told apart by both values,
	 * not by menu name alone.
	 */
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Set true only when OK passes validation and saving; a close from the window frame leaves it
	 * unchanged, so initialize must run before a reused dialog is shown again.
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
	private final ButtonGroup buttonGroupFileOrFolderDtm = new ButtonGroup();
	private final JPanel jPanelFileOrFolderDtm = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFileDtm = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolderDtm = new JRadioButton("フォルダ");
	private final JTextField jTextFieldOpenTifDtm = new JTextField();
	private final JButton jButtonOpenTifDtm = new JButton("選択...");
	private final JPanel jPanelOpenTifDtm = new JPanel();
	private final ButtonGroup buttonGroupFileOrFolderDsm = new ButtonGroup();
	private final JPanel jPanelFileOrFolderDsm = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFileDsm = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolderDsm = new JRadioButton("フォルダ");
	private final JTextField jTextFieldOpenTifDsm = new JTextField();
	private final JButton jButtonOpenTifDsm = new JButton("選択...");
	private final JPanel jPanelOpenTifDsm = new JPanel();
	private final JCheckBox jCheckBoxOpenFile = new JCheckBox("範囲を指定する");
	private final JTextField jTextFieldOpenFile = new JTextField();
	private final JButton jButtonOpenFile = new JButton("選択...");
	private final JPanel jPanelOpenFile = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldDifferenceThreshold = new JTextField();
	private final JPanel jPanelDifferenceThreshold = new JPanel();
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JPanel jPanelMapLevel = new JPanel();
	private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton("1000(800mX600m)");
	private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton("2500(2000mX1500m)");
	private final JRadioButton jRadioButtonMapLevel02500Four = new JRadioButton("2500の4分割(1000mX750m)");
	private final JRadioButton jRadioButtonMapLevel05000 = new JRadioButton("5000(4000mX3000m)");
	private final JRadioButton jRadioButtonMapLevel10000 = new JRadioButton("10000(8000mX6000m)");
	private final JPanel jPanelSection2 = new JPanel();
	private final ButtonGroup buttonGroupFileOrFolderSave = new ButtonGroup();
	private final JPanel jPanelFileOrFolderSave = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFileSave = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolderSave = new JRadioButton("フォルダ");
	private final JTextField jTextFieldSaveTifDif = new JTextField();
	private final JButton jButtonSaveTifDif = new JButton("選択...");
	private final JPanel jPanelSaveTifDif = new JPanel();
	private final JCheckBox jCheckBoxSaveWorldFile = new JCheckBox("ワールドファイルも保存する");
	private final JTextField jTextFieldSaveShpUpper = new JTextField();
	private final JButton jButtonSaveShpUpper = new JButton("選択...");
	private final JPanel jPanelSaveShpUpper = new JPanel();
	private final JTextField jTextFieldSaveShpLower = new JTextField();
	private final JButton jButtonSaveShpLower = new JButton("選択...");
	private final JPanel jPanelSaveShpLower = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param appMediator AppMediator
	 */
	TIFFElevAltitudeDifference1Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		// The title is menuName plus a fixed suffix, so menuName is stored separately for keys and
		// warnings.
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// The file argument may be null: null reads the default settings, anything else reads that
		// file; either way stored values replace the defaults set in jbInit.
		updateIni(true, file);
		// Packing after loading sizes the text fields to their loaded paths, since they have no
		// column count.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller's setVisible(true) returns only after OK or Cancel disposes the
		// window.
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
				DialogHelp.processHelp("TIFFElevAltitudeDifference1Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFileOrFolderDtm.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolderDtm.add(jRadioButtonFileOrFolderFileDtm);
		jPanelFileOrFolderDtm.add(jRadioButtonFileOrFolderFileDtm);
		// DTM input starts in file mode; each of the three file-or-folder pairs has its own
		// ButtonGroup, so the modes are independent.
		jRadioButtonFileOrFolderFileDtm.setSelected(true);
		buttonGroupFileOrFolderDtm.add(jRadioButtonFileOrFolderFolderDtm);
		jPanelFileOrFolderDtm.add(jRadioButtonFileOrFolderFolderDtm);
		// Inserted at index 0 after the radios so the caption sits left of them in the one-row
		// grid.
		jPanelFileOrFolderDtm.add(new JLabel("DTM "), 0);
		jPanelOpenTifDtm.setLayout(new BorderLayout(0, 0));
		jPanelOpenTifDtm.add(new JLabel("DTM(地表面)のTIFF "), BorderLayout.WEST);
		jPanelOpenTifDtm.add(jTextFieldOpenTifDtm, BorderLayout.CENTER);
		jPanelOpenTifDtm.add(jButtonOpenTifDtm, BorderLayout.EAST);
		jButtonOpenTifDtm.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The mode radio is read when the button is pressed; changing the mode later
				// leaves the path as picked.
				DialogOpen.selectOpenTif(jRadioButtonFileOrFolderFileDtm.isSelected(), jTextFieldOpenTifDtm, 0, appMediator.getLandFrame());
			}
		});
		jPanelFileOrFolderDsm.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolderDsm.add(jRadioButtonFileOrFolderFileDsm);
		jPanelFileOrFolderDsm.add(jRadioButtonFileOrFolderFileDsm);
		jRadioButtonFileOrFolderFileDsm.setSelected(true);
		buttonGroupFileOrFolderDsm.add(jRadioButtonFileOrFolderFolderDsm);
		jPanelFileOrFolderDsm.add(jRadioButtonFileOrFolderFolderDsm);
		jPanelFileOrFolderDsm.add(new JLabel("DSM "), 0);
		jPanelOpenTifDsm.setLayout(new BorderLayout(0, 0));
		jPanelOpenTifDsm.add(new JLabel("DSM(表層面)のTIFF "), BorderLayout.WEST);
		jPanelOpenTifDsm.add(jTextFieldOpenTifDsm, BorderLayout.CENTER);
		jPanelOpenTifDsm.add(jButtonOpenTifDsm, BorderLayout.EAST);
		jButtonOpenTifDsm.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTif(jRadioButtonFileOrFolderFileDsm.isSelected(), jTextFieldOpenTifDsm, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenFile.setLayout(new BorderLayout(0, 0));
		jPanelOpenFile.add(new JLabel("範囲指定のファイル(SHP・DXF・KML) "), BorderLayout.WEST);
		jPanelOpenFile.add(jTextFieldOpenFile, BorderLayout.CENTER);
		jPanelOpenFile.add(jButtonOpenFile, BorderLayout.EAST);
		jButtonOpenFile.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// true is passed here, while the SLM dialog passes false for its folder chooser.
				DialogOpen.selectOpenAny(true, jTextFieldOpenFile, appMediator.getLandFrame());
			}
		});
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		// Index 8 is the default, which getCoordSystemNumber reports as 9 unless stored settings
		// choose another.
		jComboBoxCoordSystemNumber.setSelectedIndex(8);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Seven rows for the seven components added next; adding an eighth with this row count
		// would make GridLayout switch to two columns.
		jPanelSection0.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolderDtm);
		jPanelSection0.add(jPanelOpenTifDtm);
		jPanelSection0.add(jPanelFileOrFolderDsm);
		jPanelSection0.add(jPanelOpenTifDsm);
		// The checkbox and the range path are separate, so the path is kept even when the box is
		// cleared.
		jPanelSection0.add(jCheckBoxOpenFile);
		jPanelSection0.add(jPanelOpenFile);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelDifferenceThreshold.setLayout(new BorderLayout(0, 0));
		jPanelDifferenceThreshold.add(new JLabel("標高差の閾値(m) "), BorderLayout.WEST);
		jPanelDifferenceThreshold.add(jTextFieldDifferenceThreshold, BorderLayout.CENTER);
		// Starts at 1.0 metre until stored settings replace it.
		jTextFieldDifferenceThreshold.setText("1.0");
		// Three columns and any number of rows: the caption plus five radios fill two rows of
		// three.
		jPanelMapLevel.setLayout(new GridLayout(0, 3, 0, 0));
		buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
		jPanelMapLevel.add(jRadioButtonMapLevel01000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
		jPanelMapLevel.add(jRadioButtonMapLevel02500);
		// 2500 is the default sheet size.
		jRadioButtonMapLevel02500.setSelected(true);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500Four);
		jPanelMapLevel.add(jRadioButtonMapLevel02500Four);
		buttonGroupMapLevel.add(jRadioButtonMapLevel05000);
		jPanelMapLevel.add(jRadioButtonMapLevel05000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel10000);
		jPanelMapLevel.add(jRadioButtonMapLevel10000);
		// Inserted at index 0 so the caption takes the first grid cell and the radios follow it.
		jPanelMapLevel.add(new JLabel("図郭 "), 0);
		jPanelSection1.setBorder(new TitledBorder(null, "条件", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelDifferenceThreshold);
		jPanelSection1.add(jPanelMapLevel);
		jPanelCenter.add(jPanelSection1);
		jPanelFileOrFolderSave.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolderSave.add(jRadioButtonFileOrFolderFileSave);
		jPanelFileOrFolderSave.add(jRadioButtonFileOrFolderFileSave);
		jRadioButtonFileOrFolderFileSave.setSelected(true);
		buttonGroupFileOrFolderSave.add(jRadioButtonFileOrFolderFolderSave);
		jPanelFileOrFolderSave.add(jRadioButtonFileOrFolderFolderSave);
		jPanelFileOrFolderSave.add(new JLabel("出力 "), 0);
		jPanelSaveTifDif.setLayout(new BorderLayout(0, 0));
		jPanelSaveTifDif.add(new JLabel("標高差のTIFF "), BorderLayout.WEST);
		jPanelSaveTifDif.add(jTextFieldSaveTifDif, BorderLayout.CENTER);
		jPanelSaveTifDif.add(jButtonSaveTifDif, BorderLayout.EAST);
		jButtonSaveTifDif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output file-or-folder radio governs this chooser and both shapefile choosers
				// below, so all three outputs use the same mode.
				DialogSave.selectSaveTif(jRadioButtonFileOrFolderFileSave.isSelected(), jTextFieldSaveTifDif, appMediator.getLandFrame());
			}
		});
		// The world file is saved by default unless stored settings clear the box.
		jCheckBoxSaveWorldFile.setSelected(true);
		jPanelSaveShpUpper.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpUpper.add(new JLabel("閾値より高い範囲のポリゴンシェープ "), BorderLayout.WEST);
		jPanelSaveShpUpper.add(jTextFieldSaveShpUpper, BorderLayout.CENTER);
		jPanelSaveShpUpper.add(jButtonSaveShpUpper, BorderLayout.EAST);
		jButtonSaveShpUpper.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFileSave.isSelected(), jTextFieldSaveShpUpper, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpLower.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpLower.add(new JLabel("閾値より低い範囲のポリゴンシェープ "), BorderLayout.WEST);
		jPanelSaveShpLower.add(jTextFieldSaveShpLower, BorderLayout.CENTER);
		jPanelSaveShpLower.add(jButtonSaveShpLower, BorderLayout.EAST);
		jButtonSaveShpLower.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFileSave.isSelected(), jTextFieldSaveShpLower, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows to match the five components added next; changing their number requires
		// changing this count too.
		jPanelSection2.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection2.add(jPanelFileOrFolderSave);
		jPanelSection2.add(jPanelSaveTifDif);
		jPanelSection2.add(jCheckBoxSaveWorldFile);
		jPanelSection2.add(jPanelSaveShpUpper);
		jPanelSection2.add(jPanelSaveShpLower);
		jPanelCenter.add(jPanelSection2);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// Unlike the other dialogs, the key includes classNameAction as well as menuName.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// Reading comes before the per-control calls so they have values to apply.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Every radio of each group is stored under a key equal to its field name; renaming a key
		// makes old settings stop matching.
		dialogInit.updateIni(jRadioButtonFileOrFolderFileDtm, "jRadioButtonFileOrFolderFileDtm", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolderDtm, "jRadioButtonFileOrFolderFolderDtm", isRead);
		dialogInit.updateIni(jTextFieldOpenTifDtm, "jTextFieldOpenTifDtm", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFileDsm, "jRadioButtonFileOrFolderFileDsm", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolderDsm, "jRadioButtonFileOrFolderFolderDsm", isRead);
		dialogInit.updateIni(jTextFieldOpenTifDsm, "jTextFieldOpenTifDsm", isRead);
		dialogInit.updateIni(jCheckBoxOpenFile, "jCheckBoxOpenFile", isRead);
		dialogInit.updateIni(jTextFieldOpenFile, "jTextFieldOpenFile", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldDifferenceThreshold, "jTextFieldDifferenceThreshold", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel02500Four, "jRadioButtonMapLevel02500Four", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel05000, "jRadioButtonMapLevel05000", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel10000, "jRadioButtonMapLevel10000", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFileSave, "jRadioButtonFileOrFolderFileSave", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolderSave, "jRadioButtonFileOrFolderFolderSave", isRead);
		dialogInit.updateIni(jTextFieldSaveTifDif, "jTextFieldSaveTifDif", isRead);
		dialogInit.updateIni(jCheckBoxSaveWorldFile, "jCheckBoxSaveWorldFile", isRead);
		dialogInit.updateIni(jTextFieldSaveShpUpper, "jTextFieldSaveShpUpper", isRead);
		dialogInit.updateIni(jTextFieldSaveShpLower, "jTextFieldSaveShpLower", isRead);
		// Saving comes after the per-control calls so the stored data reflects the current
		// controls.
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
	 * ファイル の場合true
	 * @return boolean
	 */
	boolean isFileOrFolderFileDtm() {
		return jRadioButtonFileOrFolderFileDtm.isSelected();
	}

	/**
	 * DTM(地表面)のTIFF
	 * @return String
	 */
	String getOpenTifDtm() {
		return jTextFieldOpenTifDtm.getText();
	}

	/**
	 * ファイル の場合true
	 * @return boolean
	 */
	boolean isFileOrFolderFileDsm() {
		return jRadioButtonFileOrFolderFileDsm.isSelected();
	}

	/**
	 * DSM(表層面)のTIFF
	 * @return String
	 */
	String getOpenTifDsm() {
		return jTextFieldOpenTifDsm.getText();
	}

	/**
	 * 範囲を指定する の場合true
	 * @return boolean
	 */
	boolean isOpenFile() {
		return jCheckBoxOpenFile.isSelected();
	}

	/**
	 * 範囲指定のファイル(SHP・DXF・KML)
	 * @return String
	 */
	String getOpenFile() {
		return jTextFieldOpenFile.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// The combo index is zero based: the default index 8 gives 9, and no selection (-1) gives
		// 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 標高差の閾値(m)
	 * @return double
	 */
	double getDifferenceThreshold() {
		// Parsed on each call with no caching; checkValid runs checkDouble on the same field
		// before OK, so after OK the text has passed that check.
		return StringUtil.parseDouble(jTextFieldDifferenceThreshold.getText());
	}

	/**
	 * 2500の4分割(1000mX750m) の場合true
	 * @return boolean
	 */
	boolean isMapLevel2500Four() {
		// Needed alongside getMapLevel, which returns 2500 for both the whole and the four-part
		// 2500 sheet.
		return jRadioButtonMapLevel02500Four.isSelected();
	}

	/**
	 * ファイル の場合true
	 * @return boolean
	 */
	boolean isFileOrFolderFileSave() {
		// The same flag governs the difference TIFF and both shapefile paths.
		return jRadioButtonFileOrFolderFileSave.isSelected();
	}

	/**
	 * 標高差のTIFF
	 * @return String
	 */
	String getSaveTifDif() {
		return jTextFieldSaveTifDif.getText();
	}

	/**
	 * ワールドファイルも保存する の場合true
	 * @return boolean
	 */
	boolean isSaveWorldFile() {
		return jCheckBoxSaveWorldFile.isSelected();
	}

	/**
	 * 閾値より高い範囲のポリゴンシェープ
	 * @return String
	 */
	String getSaveShpUpper() {
		return jTextFieldSaveShpUpper.getText();
	}

	/**
	 * 閾値より低い範囲のポリゴンシェープ
	 * @return String
	 */
	String getSaveShpLower() {
		return jTextFieldSaveShpLower.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only the two inputs and the threshold are checked, stopping at the first failure; the
		// range file, the output paths and the combo are not, so they may be empty when OK
		// returns.
		if (!SwingUtil.checkString(menuName, "DTM(地表面)のTIFF", jTextFieldOpenTifDtm)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "DSM(表層面)のTIFF", jTextFieldOpenTifDsm)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "標高差の閾値(m)", jTextFieldDifferenceThreshold)) {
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
		// Shifts the parent's origin by half the size difference: parent at (200, 100) sized
		// 1200x900 with a 600x700 dialog gives (500, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the right and bottom edges on screen, then floors at 0; a 700-pixel-tall dialog on
		// a 600-pixel screen gets y = max(0, min(200, -100)) = 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// An invalid entry returns without disposing, so the dialog stays open.
		if (!checkValid()) {
			return;
		}
		// Saves to the default settings for this menu and action before closing, so the next
		// dialog starts from these values.
		updateIni(false, null);
		isOK = true;
		// Ends the modal wait, so isOK is set before it.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// Writes only when a file is chosen; a null result changes nothing.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loads into the controls only; the default settings are rewritten only when OK is
			// pressed.
			updateIni(true, file);
		}
	}

	/**
	 * 地図情報レベル (2500の4分割も2500)
	 * @return int
	 */
	int getMapLevel() {
		// Checks the non-2500 options in turn; if none of them is selected, the whole 2500 sheet
		// or its four-part split is, and both fall through to 2500.
		if (jRadioButtonMapLevel01000.isSelected()) {
			return 1000;
		} else if (jRadioButtonMapLevel05000.isSelected()) {
			return 5000;
		} else if (jRadioButtonMapLevel10000.isSelected()) {
			return 10000;
		}
		return 2500;
	}
}
