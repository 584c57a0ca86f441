/*
 * Modal Swing dialog that collects settings for turning CityGML building data into Wavefront OBJ
 * output: the input file or folder, the plane rectangular coordinate system number, the LOD2
 * target, texture extension and copy destination, which faces to save, a building colour and the
 * output folder. The constructor builds the layout, fills the coordinate combo box and then loads
 * stored values through updateIni(true, file). updateIni pairs every widget with a key in a
 * DialogInit store and copies values in one direction or the other. OK validates, writes the
 * current values, sets isOK and disposes. The caller then reads isOK and the getters, and calls
 * initialize before reusing the dialog.
 */
package ixdefen.main.gml.city;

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
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;

/**
 * Package-private, so only code in this package can build it; the public widget getters below are
 * the only way its results leave the dialog.
 */
class CityGmlToObjBuilding1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private String menuName;

	private String classNameAction;

	/**
	 * Result flag read by the caller after the modal dialog closes; it becomes true only in
	 * processOk after validation and saving, and is reset to false by processCancel and
	 * initialize.
	 */
	private boolean isOK;

	/**
	 * Source of the land frame, used as parent for the file and colour choosers, and of the land
	 * report, passed along when a settings file is read or written by path.
	 */
	private AppMediator appMediator;

	/**
	 * Items are added by SwingUtil after jbInit runs; getCoordSystemNumber turns the zero-based
	 * selection into a system number by adding one.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox<String>();

	/**
	 * Holds one section per row of an 11-row grid, in the order jbInit adds them.
	 */
	private final JPanel jPanelCenter = new JPanel();

	// ０：入力ＧＭＬの設定(ファイル指定或いはフォルダ指定)

	// ０：-１ ファイルを指定

	// ０：-２ フォルダを指定

	private final JTextField jTextFieldOpenGml = new JTextField();

	private final JPanel jPanelFileOrFolder = new JPanel();

	/**
	 * Grouping makes the file and folder choices exclusive, so exactly one of them is selected
	 * after jbInit preselects the file option.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();

	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton(
			"ファイルを指定");

	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton(
			"フォルダを指定");

	// ２：平面直角座標系の設定

	private final JPanel jPanelCoordSystemNumber = new JPanel();

	// ３：出力対象の設定(建築物,LOD2以上)

	private final JPanel jPanelPatternTargetLod2Whole = new JPanel();

	/**
	 * This group holds a single button, so the LOD2 target is the only choice and starts selected.
	 */
	private final ButtonGroup buttonGroupTarget = new ButtonGroup();

	private final JRadioButton jRadioButtonTargetLod2Whole = new JRadioButton(
			"LOD2");

	// ４：色設定

	private final JPanel jPanelSaveColor = new JPanel();

	/**
	 * Non-editable swatch: its background colour is the chosen building colour, read by
	 * getColorBuilding and stored through updateIniBackgroundColor.
	 */
	private final JTextField jTextFieldColorBuilding = new JTextField();

	private final JButton jButtonColorBuilding = new JButton();

	// ５：保存する面

	private final JPanel jPanelSaveFace = new JPanel();

	private final JRadioButton jRadioButtonSaveFaceTexture = new JRadioButton(
			"テクスチャが定義されている面のみ");

	private final JRadioButton jRadioButtonSaveFaceWhole = new JRadioButton(
			"全ての面");

	private final ButtonGroup buttonGroupSaveFace = new ButtonGroup();

	// ７：保存ＯＢＪフォルダ

	private final JTextField jTextFieldSaveObj = new JTextField();

	private final JPanel jPanelSaveObj = new JPanel();

	/**
	 * Layout kept as a field and applied to the output folder panel, with the text field in the
	 * centre and the chooser button on the east edge.
	 */
	private final BorderLayout bl_jPanelSaveObj = new BorderLayout();

	private final JButton jButtonSaveObj = new JButton();

	// ８：テクスチャのコピー先 OBJ or 自分

	private final JPanel jPanelTextureDestination = new JPanel();

	private final JRadioButton jRadioButtonTextureDestinationCurrent = new JRadioButton(
			"objファイルと同じフォルダ");

	private final JRadioButton jRadioButtonTextureDestinationChild = new JRadioButton(
			"objファイルの子フォルダ");

	private final ButtonGroup buttonGroupTextureDestination = new ButtonGroup();

	// ９：テクスチャファイルの拡張子 .tif or .jpg

	private final JPanel jPanelTextureFileExtension = new JPanel();

	private final JRadioButton jRadioButtonTextureFileExtensionTif = new JRadioButton(
			"tif");

	private final JRadioButton jRadioButtonTextureFileExtensionJpg = new JRadioButton(
			"jpg");

	private final ButtonGroup buttonGroupTextureFileExtension = new ButtonGroup();

	// 配置保存及び処理ボタン

	private final JPanel jPanelSouth = new JPanel();

	private final JButton jButtonOK = new JButton();

	private final JButton jButtonInitSave = new JButton();

	private final JButton jButtonInitOpen = new JButton();

	private final JButton jButtonCancel = new JButton();

	private final JButton jButtonHelp = new JButton();

	/**
	 * Empty labels fill grid rows to add space between sections.
	 */
	private final JLabel jLabelSpace0 = new JLabel("");

	private final JLabel jLabelSpace1 = new JLabel("");

	/**
	 * コンストラクタ。
	 * 
	 * @param menuName
	 *            メニュー名
	 * @param classNameAction
	 *            クラス名Action
	 * @param file
	 *            設定ファイル
	 * @param appMediator
	 *            AppMediator
	 */
	CityGmlToObjBuilding1Dialog(String menuName, String classNameAction,
			File file, AppMediator appMediator) {
		// 初期化
		this.setTitle(menuName + " --- " + "「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// A failure while building widgets is only printed; construction continues with whatever
		// parts were built.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// コンボボックスの初期化
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		// Runs after the combo box is filled so that a stored coordinate selection has items to
		// match; a null file reads the store without a path.
		updateIni(true, file);
	}

	/**
	 * Builds the widgets and wires each button to its handler. The order of jPanelCenter.add calls
	 * sets the row order: file or folder, input GML, coordinate system, spacer, target, spacer,
	 * extension, destination, faces, colour, output folder. That makes 11 rows, matching the grid.
	 */
	private void jbInit() throws Exception {
		// OKボタン
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});

		// キャンセルボタン
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});

		// Being modal means showing the dialog blocks the caller until dispose, so isOK and the
		// getters are read only after the user closes it.
		this.setModal(true);

		// 設定保存ボタン
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});

		// 設定開くボタン
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});

		// 南部ボタン
		jPanelSouth.add(jButtonOK, null);

		jPanelSouth.add(jButtonCancel, null);

		jPanelSouth.add(jButtonInitSave, null);

		jPanelSouth.add(jButtonInitOpen, null);

		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		// Row count must match the 11 components added below; adding a section without raising it
		// reflows the grid.
		jPanelCenter.setLayout(new GridLayout(11, 1, 0, 0));

		// ０：
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), "ファイル指定あるいはフォルダ指定",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// Zero rows with two columns lets the grid add rows as needed while placing the two radio
		// buttons side by side.
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));

		// ０：-１ ファイルを指定
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);

		// ０：-２ フォルダを指定
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

		// ０：-３ 入力ＧＭＬの設定
		final JPanel jPanel = new JPanel();
		jPanelCenter.add(jPanel);
		jPanel.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"CityGMLファイル入力（ファイルまたはフォルダ）　建築物など",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanel.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenGml.setHorizontalAlignment(SwingConstants.LEFT);

		jPanel.add(jTextFieldOpenGml);

		final JButton jOpenGmlSelectorButton = new JButton();
		jOpenGmlSelectorButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file radio state, the target text field and the parent frame are passed on,
				// so the chooser mode follows the current file-or-folder choice.
				DialogOpen.selectOpenGml(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldOpenGml,
						appMediator.getLandFrame());
			}
		});
		jOpenGmlSelectorButton.setText("選択...");
		jPanel.add(jOpenGmlSelectorButton, BorderLayout.EAST);

		// ２：
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null,
				"平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP,
				null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);

		jPanelCenter.add(jLabelSpace0);

		// ３：
		jPanelPatternTargetLod2Whole.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), "対象",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelPatternTargetLod2Whole);
		jPanelPatternTargetLod2Whole.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupTarget.add(jRadioButtonTargetLod2Whole);
		jRadioButtonTargetLod2Whole.setSelected(true);
		jPanelPatternTargetLod2Whole.add(jRadioButtonTargetLod2Whole);

		jPanelCenter.add(jLabelSpace1);

		// ９：
		jPanelTextureFileExtension.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, Color.white, new Color(160, 160, 160)),
				"テクスチャファイルの拡張子",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelTextureFileExtension);
		jPanelTextureFileExtension.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupTextureFileExtension.add(jRadioButtonTextureFileExtensionTif);
		jRadioButtonTextureFileExtensionTif.setSelected(true);

		jPanelTextureFileExtension.add(jRadioButtonTextureFileExtensionTif);
		buttonGroupTextureFileExtension.add(jRadioButtonTextureFileExtensionJpg);
		jPanelTextureFileExtension.add(jRadioButtonTextureFileExtensionJpg);

		// ８：

		jPanelTextureDestination.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), "テクスチャファイルのコピー先",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelTextureDestination);
		jPanelTextureDestination.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupTextureDestination.add(jRadioButtonTextureDestinationCurrent);
		jRadioButtonTextureDestinationCurrent.setSelected(true);
		jPanelTextureDestination.add(jRadioButtonTextureDestinationCurrent);

		buttonGroupTextureDestination.add(jRadioButtonTextureDestinationChild);
		jPanelTextureDestination.add(jRadioButtonTextureDestinationChild);

		// ５：
		jPanelSaveFace.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), "保存する面",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveFace);
		jPanelSaveFace.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupSaveFace.add(jRadioButtonSaveFaceTexture);
		jRadioButtonSaveFaceTexture.setSelected(true);
		jPanelSaveFace.add(jRadioButtonSaveFaceTexture);
		buttonGroupSaveFace.add(jRadioButtonSaveFaceWhole);
		jPanelSaveFace.add(jRadioButtonSaveFaceWhole);

		// ４：
		jPanelSaveColor.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), "建築物の色",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveColor);
		// Six columns for two components keeps the swatch and its button narrow, each taking one
		// sixth of the row.
		jPanelSaveColor.setLayout(new GridLayout(0, 6, 0, 0));
		jTextFieldColorBuilding.setText("建築物");
		jTextFieldColorBuilding.setHorizontalAlignment(SwingConstants.CENTER);
		jTextFieldColorBuilding.setForeground(Color.black);
		jTextFieldColorBuilding.setEditable(false);
		jTextFieldColorBuilding.setColumns(10);
		jTextFieldColorBuilding.setBackground(Color.lightGray);
		jPanelSaveColor.add(jTextFieldColorBuilding);
		jButtonColorBuilding.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The current swatch colour is passed as the chooser's starting colour.
				final Color oldColor = jTextFieldColorBuilding.getBackground();

				Color newColor = JColorChooser.showDialog(
						appMediator.getLandFrame(), "色",
						oldColor);

				// JColorChooser.showDialog returns null when the user cancels, so the earlier
				// colour is kept.
				if (newColor != null) {
					jTextFieldColorBuilding.setBackground(newColor);
				}
			}
		});
		jButtonColorBuilding.setText("選択...");
		jPanelSaveColor.add(jButtonColorBuilding);

		// ７：
		jPanelCenter.add(jPanelSaveObj);
		jPanelSaveObj.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"WaveFrontの.objファイル（出力フォルダ）",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveObj.setLayout(bl_jPanelSaveObj);
		jTextFieldSaveObj.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveObj.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveObj(
						false,
						jTextFieldSaveObj,
						appMediator.getLandFrame());
			}
		});
		jButtonSaveObj.setText("選択...");
		jPanelSaveObj.add(jButtonSaveObj, BorderLayout.EAST);
		jPanelSaveObj.add(jTextFieldSaveObj, BorderLayout.CENTER);

		// 南部パネル
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		// ヘルプ
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The literal is equal to this class's simple name and is the only key handed to
				// the help lookup.
				String dialogName = "CityGmlToObjBuilding1Dialog";
				DialogHelp.processHelp(dialogName);
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * iniファイルの読書きを行う。
	 * 
	 * @param read
	 *            読書き可否(true:読み、false:書き)
	 * @param file
	 *            設定ファイル
	 */
	void updateIni(boolean read, File file) {
		// 初期化
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);

		// 読込時は設定ファイル(未指定ならデフォルト)を読む。
		if (read) {
			// Without a file, the store is read with no path; with one, its absolute path is read
			// and problems go to the land report.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(),
						appMediator.getLandReport());
			}
		}

		// ０：入力ＧＭＬの設定(ファイル指定或いはフォルダ指定)
		dialogInit.updateIni(jRadioButtonFileOrFolderFile,
				"jRadioButtonFileOrFolderFile", read);

		// Both buttons of each group are stored under separate keys, so a settings file records
		// the selected state of each one.
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder,
				"jRadioButtonFileOrFolderFolder", read);

		// ０：
		dialogInit.updateIni(jTextFieldOpenGml, "jTextFieldOpenGml", read);

		// ２：
		dialogInit.updateIni(jComboBoxCoordSystemNumber,
				"jComboBoxCoordSystemNumber", null, read);

		// ３：
		dialogInit.updateIni(jRadioButtonTargetLod2Whole,
				"jRadioButtonTargetLod2Whole", read);

		// Each updateIni call reads or writes by widget name, so renaming a key string makes older
		// settings files stop restoring that widget.
		dialogInit
				.updateIni(jRadioButtonTextureDestinationCurrent,
						"jRadioButtonTextureDestinationCurrent", read);

		dialogInit
				.updateIni(jRadioButtonTextureDestinationChild,
						"jRadioButtonTextureDestinationChild", read);

		dialogInit
				.updateIni(jRadioButtonTextureFileExtensionTif,
						"jRadioButtonTextureFileExtensionTif", read);

		dialogInit
				.updateIni(jRadioButtonTextureFileExtensionJpg,
						"jRadioButtonTextureFileExtensionJpg", read);

		dialogInit.updateIni(jRadioButtonSaveFaceTexture,
				"jRadioButtonSaveFaceTexture", read);

		dialogInit.updateIni(jRadioButtonSaveFaceWhole,
				"jRadioButtonSaveFaceWhole", read);

		// ４：
		dialogInit.updateIniBackgroundColor(jTextFieldColorBuilding,
				"jTextFieldColorBuilding", read);

		// ７：
		dialogInit.updateIni(jTextFieldSaveObj, "jTextFieldSaveObj", read);

		// Writing happens only after every widget has been copied into the store; a null file
		// saves with no path, otherwise to the chosen absolute path.
		if (!read) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(),
						appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	/**
	 * レポートを出力する。
	 * 
	 * @param report
	 *            レポート
	 */
	void processReport(LandReport report) {
		// Writes one line per option as the button label, " = ", and its selected state, for
		// example "LOD2 = true".
		report.report(Reportable.REPORT, jRadioButtonTargetLod2Whole
				.getText()
				+ " = " + jRadioButtonTargetLod2Whole.isSelected());

		report.report(Reportable.REPORT, jRadioButtonSaveFaceTexture
				.getText()
				+ " = " + jRadioButtonSaveFaceTexture.isSelected());

		report.report(Reportable.REPORT, jRadioButtonSaveFaceWhole
				.getText()
				+ " = " + jRadioButtonSaveFaceWhole.isSelected());

	}

	/**
	 * ボタンの使用可能不可能の切り替え処理
	 * 
	 */
	private void updateEnabled() {

	}

	/**
	 * 初期化
	 * 
	 */
	void initialize() {
		// Must be called before showing a reused dialog again, or the caller would see the
		// previous OK result.
		isOK = false;
	}

	/**
	 * OKか否かを返す。 true:OK false:キャンセル
	 * 
	 * @return OKか否か
	 */
	boolean isOK() {
		return isOK;
	}

	// ０：入力ＧＭＬの設定(ファイル指定或いはフォルダ指定)

	/**
	 * ファイル指定あるいはフォルダ指定
	 * 
	 * @return true:ファイル指定 false:フォルダ指定
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * CityGMLファイル入力
	 * 
	 * @return CityGMLファイル入力
	 */
	String getOpenGml() {
		return jTextFieldOpenGml.getText();
	}

	/**
	 * ２：平面直角座標系の設定
	 * 
	 * @return 平面直角座標系の設定
	 */
	int getCoordSystemNumber() {
		// The zero-based index maps to system number index + 1, so the first item gives 1; with
		// nothing selected the index is -1 and the result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	// ３：出力対象の設定(建築物,LOD)

	/**
	 * LOD2か否か
	 * 
	 * @return LOD2か否か
	 */
	boolean isTargetLod2Whole() {
		return jRadioButtonTargetLod2Whole.isSelected();
	}

	/**
	 * テクスチャファイルのコピー先がobjファイルに同じか否か
	 * 
	 * @return objファイルに同じか否か
	 */
	boolean isTextureDestinationCurrent() {
		return jRadioButtonTextureDestinationCurrent.isSelected();
	}

	/**
	 * テクスチャファイルのコピー先がobjファイルの子フォルダか否か
	 * 
	 * @return objファイルの子フォルダか否か
	 */
	boolean isTextureDestinationChild() {
		return jRadioButtonTextureDestinationChild.isSelected();
	}

	/**
	 * テクスチャファイルの拡張子がtifか否か
	 * 
	 * @return tifか否か
	 */
	boolean isTextureFileExtensionTif() {
		return jRadioButtonTextureFileExtensionTif.isSelected();
	}

	/**
	 * テクスチャファイルの拡張子がjpgか否か
	 * 
	 * @return jpgか否か
	 */
	boolean isTextureFileExtensionJpg() {
		return jRadioButtonTextureFileExtensionJpg.isSelected();
	}

	/**
	 * テクスチャが定義されているもののみ保存するか否か
	 * 
	 * @return テクスチャが定義されているもののみか否か
	 */
	boolean isSaveFaceTexture() {
		return jRadioButtonSaveFaceTexture.isSelected();
	}

	/**
	 * 全ての面を保存するか否か
	 * 
	 * @return 全ての面を保存するか否か
	 */
	boolean isSaveFaceWhole() {
		return jRadioButtonSaveFaceWhole.isSelected();
	}

	// ４：色設定

	/**
	 * 建築物の色
	 * 
	 * @return 建築物の色
	 */
	Color getColorBuilding() {
		return jTextFieldColorBuilding.getBackground();
	}

	// ７：保存ＯＢＪファイル

	/**
	 * 保存ＯＢＪフォルダ
	 * 
	 * @return 保存ＯＢＪフォルダ
	 */
	String getSaveObjEach() {
		// Returns the raw text of the output folder field, with no trimming or path check.
		return jTextFieldSaveObj.getText();
	}

	/**
	 * 各値が正しいか判断する。
	 * 
	 * @return 各値が正しい場合はtrue
	 */
	private boolean checkValid() {
		// Only the input GML field is checked; when SwingUtil.checkString rejects it the dialog
		// stays open.
		if (!SwingUtil.checkString(menuName, "入力GML", jTextFieldOpenGml)) {
			return false;
		}

		return true;
	}

	/**
	 * 親フレーム中央 親フレームの中央にダイアログを移動させる。
	 * 
	 * @param parentFrame
	 *            親フレーム
	 */
	void setLocationToCenter(JFrame parentFrame) {
		// The dialog should already be sized before this call, because a zero size would put its
		// top-left corner, not its centre, at the parent's centre.
		Dimension dialogDimension = getSize();

		Dimension parentFrameDimension = parentFrame.getSize();

		Dimension screenDimension = getToolkit().getScreenSize();

		Point point = parentFrame.getLocation();

		// Example: with the parent at (100, 50) and 800 by 600, and the dialog 400 by 300, the
		// point moves by (200, 150) to (300, 200).
		point.translate(
				(parentFrameDimension.width - dialogDimension.width) / 2,
				(parentFrameDimension.height - dialogDimension.height) / 2);

		// Clamping keeps the dialog on screen: on a 1920-wide screen x is capped at 1920 - 400 =
		// 1520. A dialog wider than the screen gives a negative bound, which max pins to 0.
		point.x = Math.max(0, Math.min(point.x, screenDimension.width
				- getSize().width));

		point.y = Math.max(0, Math.min(point.y, screenDimension.height
				- getSize().height));

		setLocation(point.x, point.y);
	}

	/**
	 * OK押下時の処理。 ダイアログを閉じ、ＯＫ押下とする。
	 */
	private void processOk() {
		// 値の整合性
		if (!checkValid()) {
			// Invalid input leaves isOK unchanged and the dialog open so the user can correct it.
			return;
		}

		// Stores the accepted values without a path, so the next dialog built with a null file
		// starts from these choices.
		updateIni(false, null);

		isOK = true;
		// isOK is set before dispose so the blocked caller sees true when it resumes.
		dispose();
	}

	/**
	 * キャンセルボタン押下時の処理。 ダイアログを閉じ、キャンセル押下とする。
	 */
	private void processCancel() {
		// Cancel closes without writing settings, so edits made in this session are not stored.
		isOK = false;
		dispose();
	}

	/**
	 * 設定保存処理。
	 */
	private void processInitSave() {
		// iniファイル
		File saveFile = DialogInit.getFileSave(menuName, this);

		// A null file means no file was chosen, and nothing is written.
		if (saveFile != null) {
			updateIni(false, saveFile);
		}
	}

	/**
	 * 初期化ファイルの読書処理(読) 設定ファイル名を指定し、指定された設定ファイルを読込し、画面にセットする。
	 */
	private void processInitOpen() {
		// iniファイル
		File openFile = DialogInit.getFileOpen(menuName, this);

		// Loading refreshes every widget from the chosen file while the dialog stays open, so the
		// user can review the values before pressing OK.
		if (openFile != null) {
			updateIni(true, openFile);
		}
	}
}
