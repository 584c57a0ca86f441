/*
 * Modal Swing dialog that collects the settings for an altitude-difference run over LAS point
 * data. It gathers the reference-point input file and its format, the LAS file or folder, an
 * optional latitude/longitude to plane-rectangular conversion with its zone, the search radius and
 * shape, and the text and DXF outputs. The constructor builds the components, fills the zone combo
 * box, and then restores every field from an ini through updateIni. After the modal dialog closes,
 * the caller checks isOK to tell OK from cancel and reads the choices through the package-private
 * getters. OK and the two settings buttons all reuse updateIni, either saving to the ini or
 * restoring from it.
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
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 「標高差計算」ダイアログ
 */
class LASGetAltitudeDifference0Dialog extends JDialog {
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;
	/** ini 用メニュー名 */
	private String menuName;
	/** クラスの名前 */
	private String classNameAction;
	/** OK ボタンをクリックしたか */
	private boolean isOK;
	/** メインアプリケーションとのインターフェース */
	private AppMediator appMediator;
	/** 平面直角座標系の番号。このコンボボックス値に1を加えると平面直角座標系の番号になる。 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	/**
	 * Path of the LAS input, either one file or a folder; the file/folder radio pair decides which
	 * kind the chooser button selects.
	 */
	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JButton jButtonOpenLas = new JButton();
	private final JPanel jPanelOpenLas = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveTxt = new JPanel();
	private final JTextField jTextFieldSaveTxt = new JTextField();
	private final BorderLayout bl_jPanelSaveTxt = new BorderLayout();
	private final JButton jButtonSaveTxt = new JButton();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final BorderLayout bl_jPanelOpenLas = new BorderLayout();
	/**
	 * Its action listener calls updateEnabled, so this checkbox alone decides whether the zone
	 * combo box can be used.
	 */
	private final JCheckBox jCheckBoxTransformBlToXy = new JCheckBox(
			"緯度経度から平面直角座標に変換する");
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton(
			"ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton(
			"フォルダを指定");
	/**
	 * Each ButtonGroup in this class makes its two radio buttons mutually exclusive, so exactly
	 * one of each pair reports isSelected true once a default is set.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelOpenCsv = new JPanel();
	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JButton jButtonOpenCsv = new JButton();
	private final JPanel jPanelCenterNorth = new JPanel();
	private final JPanel jPanelCenterSouth = new JPanel();
	private final JPanel jPanelCenterCenter = new JPanel();
	private final JRadioButton jRadioButtonProcess01 = new JRadioButton(
			"標高較差を計算");
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelProcessType01 = new JPanel();
	/**
	 * Search radius as free text; getRadius01 parses it on demand, so an unparsable entry only
	 * shows up when the caller reads it.
	 */
	private final JTextField jTextFieldRadius01 = new JTextField();
	private final JPanel jPanelSeparator = new JPanel();
	private final JRadioButton jRadioButtonSeparatorComma = new JRadioButton(
			"カンマ");
	private final JRadioButton jRadioButtonSeparatorSpace = new JRadioButton(
			"半角スペース");
	private final ButtonGroup buttonGroupSeparator = new ButtonGroup();
	private final JPanel jPanelSaveDxf0 = new JPanel();
	private final JTextField jTextFieldSaveDxf0 = new JTextField();
	private final JButton jButtonSaveDxf0 = new JButton();
	private final JPanel jPanelTxtExtension = new JPanel();
	/**
	 * The misspelled field names are matched by the literal ini key strings in updateIni; renaming
	 * a field is harmless, but changing a key string orphans values already saved under the old
	 * key.
	 */
	private final JRadioButton jRedioButtonExtensionCsv = new JRadioButton(
			".csv");
	private final JRadioButton jRedioButtonExtensionTxt = new JRadioButton(
			".txt");
	private final ButtonGroup buttonGroupExtension = new ButtonGroup();
	private final JPanel jPanelSavePostfix = new JPanel();
	private final JTextField jTextFieldSavePostfix = new JTextField();
	private final JPanel jPanelStringNoLas = new JPanel();
	private final JTextField jTextFieldStringNoLas = new JTextField();
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelDxfEntiry = new JPanel();
	private final JCheckBox jCheckBoxDxfEntityCircle = new JCheckBox(
			"円（標高調整用基準点を中心）");
	private final JCheckBox jCheckBoxDxfEntityPoint = new JCheckBox(
			"点（円内のLASのポイント）");
	private final JPanel jPanelCsvColumn = new JPanel();
	private final JRadioButton jRadioButtonCsvColumn_n_y_x_z = new JRadioButton(
			"点名,測量X,測量Y,標高");
	private final JRadioButton jRadioButtonCsvColumn_n_x_y_z = new JRadioButton(
			"点名,数学X,数学Y,標高");
	private final ButtonGroup buttonGroupCsvColumn = new ButtonGroup();
	private final JCheckBox jCheckBoxDxfEntityText = new JCheckBox(
			"テキスト(基準点名)");
	/**
	 * Text height for the DXF point-name text; parsed by getDxfTextHeight with the same parser as
	 * the radius.
	 */
	private final JTextField jTextFieldDxfTextHeight = new JTextField();
	private final JPanel jPanelSearch = new JPanel();
	private final JRadioButton jRadioButtonSearchCircle = new JRadioButton(
			"基準点を中心とする円(2D)");
	private final JRadioButton jRadioButtonSearchCylinder = new JRadioButton(
			"基準点を中心とする円柱(3D)");
	private final ButtonGroup buttonGroupSearch = new ButtonGroup();
	/**
	 * Output extension pair; its border states that both choices produce comma-separated content,
	 * so only the file extension differs.
	 */
	private final JPanel jPanelSaveExtension = new JPanel();
	private final JRadioButton jRadioButtnSaveExtensionTxt = new JRadioButton(
			"txt");
	private final JRadioButton jRadioButtnSaveExtensionCsv = new JRadioButton(
			"csv");
	private final ButtonGroup buttonGroupSaveExtension = new ButtonGroup();

	/**
	 * @param menuName
	 * @param classNameAction
	 * @param file
	 * @param appMediator
	 */
	LASGetAltitudeDifference0Dialog(String menuName, String classNameAction,
			File file, AppMediator appMediator) {
		// The title suffix marks the menu as usable from the multi-menu batch processing.
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// A failure while building components is only printed, so construction continues and the
		// dialog may open partly built.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The zone items must exist before updateIni restores the combo box selection, so this
		// fill has to stay between jbInit and updateIni.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		// Restores the saved settings; with a null file the default ini for this menu and class is
		// read.
		updateIni(true, file);
	}

	/**
	 * コンポーネント初期化
	 * 
	 * @throws Exception
	 */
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
		// Because the dialog is modal, setVisible(true) blocks the caller until dispose runs in
		// the OK or cancel handler, and only then are the getters read.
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
		// The south button row holds OK, cancel, save settings, open settings and, added at the
		// end of jbInit, help.
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelCenter.setLayout(new BorderLayout(0, 0));
		jPanelCenter.add(jPanelCenterSouth, BorderLayout.SOUTH);
		// Eight rows match the eight components added below: a spacer, postfix, no-point string,
		// extension, text output folder, a second spacer, DXF entities and DXF output folder.
		jPanelCenterSouth.setLayout(new GridLayout(8, 0, 0, 0));
		jPanelCenterSouth.add(jLabelSpace1);
		jPanelSavePostfix
				.setBorder(new TitledBorder(
						UIManager.getBorder("TitledBorder.border"),
						"保存するファイルの接尾辞",
						TitledBorder.LEADING,
						TitledBorder.TOP,
						null,
						new Color(0, 0, 0)));
		jPanelCenterSouth.add(jPanelSavePostfix);
		// Two columns holding one text field leaves the field in the left half, which matches the
		// width of the other two-column rows.
		jPanelSavePostfix.setLayout(new GridLayout(0, 2, 0, 0));
		jTextFieldSavePostfix.setText("標高較差");
		jTextFieldSavePostfix.setHorizontalAlignment(JTextField.LEFT);
		jPanelSavePostfix.add(jTextFieldSavePostfix);
		jPanelStringNoLas
				.setBorder(new TitledBorder(
						UIManager.getBorder("TitledBorder.border"),
						"LASのポイントがない場合の文字列",
						TitledBorder.LEADING,
						TitledBorder.TOP,
						null,
						new Color(0, 0, 0)));
		jPanelCenterSouth.add(jPanelStringNoLas);
		jPanelStringNoLas.setLayout(new GridLayout(0, 2, 0, 0));
		// Default text written for a reference point when no LAS point falls in its search range;
		// getStringNoLas returns it.
		jTextFieldStringNoLas.setText("***");
		jTextFieldStringNoLas.setHorizontalAlignment(JTextField.LEFT);
		jPanelStringNoLas.add(jTextFieldStringNoLas);
		jPanelSaveExtension
				.setBorder(new TitledBorder(
						UIManager.getBorder("TitledBorder.border"),
						"保存するファイルの拡張子（両方ともカンマ区切り）",
						TitledBorder.LEADING,
						TitledBorder.TOP,
						null,
						new Color(0, 0, 0)));
		jPanelCenterSouth.add(jPanelSaveExtension);
		jPanelSaveExtension.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupSaveExtension.add(jRadioButtnSaveExtensionTxt);
		jRadioButtnSaveExtensionTxt.setSelected(true);
		jPanelSaveExtension.add(jRadioButtnSaveExtensionTxt);
		buttonGroupSaveExtension.add(jRadioButtnSaveExtensionCsv);
		jPanelSaveExtension.add(jRadioButtnSaveExtensionCsv);
		jPanelCenterSouth.add(jPanelSaveTxt);
		jPanelSaveTxt.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"テキストファイル(.txt)(出力フォルダ) ",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelSaveTxt.setLayout(bl_jPanelSaveTxt);
		jTextFieldSaveTxt.setHorizontalAlignment(JTextField.LEFT);
		// The chooser receives the text field itself, so the selected output location is exchanged
		// through the field rather than a return value.
		jButtonSaveTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(false, jTextFieldSaveTxt,
						0, appMediator.getLandFrame());
			}
		});
		jButtonSaveTxt.setText("選択...");
		jPanelSaveTxt.add(jButtonSaveTxt, java.awt.BorderLayout.EAST);
		jPanelSaveTxt.add(jTextFieldSaveTxt, java.awt.BorderLayout.CENTER);
		jPanelCenterSouth.add(jLabelSpace2);
		jPanelDxfEntiry
				.setBorder(new TitledBorder(
						UIManager.getBorder("TitledBorder.border"),
						"DXFに出力するエンティティとテキストの文字高",
						TitledBorder.LEADING,
						TitledBorder.TOP,
						null,
						new Color(0, 0, 0)));
		jPanelCenterSouth.add(jPanelDxfEntiry);
		// Four columns put the three entity checkboxes and the text-height field on a single row.
		jPanelDxfEntiry.setLayout(new GridLayout(0, 4, 0, 0));
		jCheckBoxDxfEntityCircle.setSelected(true);
		jPanelDxfEntiry.add(jCheckBoxDxfEntityCircle);
		jPanelDxfEntiry.add(jCheckBoxDxfEntityPoint);
		jCheckBoxDxfEntityText.setSelected(true);
		jPanelDxfEntiry.add(jCheckBoxDxfEntityText);
		jTextFieldDxfTextHeight.setText("5.0");
		jTextFieldDxfTextHeight.setHorizontalAlignment(JTextField.RIGHT);
		jPanelDxfEntiry.add(jTextFieldDxfTextHeight);
		jPanelSaveDxf0.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"DXFファイル(.dxf)(出力フォルダ)",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelCenterSouth.add(jPanelSaveDxf0);
		jPanelSaveDxf0.setLayout(new BorderLayout());
		jTextFieldSaveDxf0.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveDxf0.add(jTextFieldSaveDxf0, BorderLayout.CENTER);
		jButtonSaveDxf0.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxf0,
						0, appMediator.getLandFrame());
			}
		});
		jButtonSaveDxf0.setText("選択...");
		jPanelSaveDxf0.add(jButtonSaveDxf0, java.awt.BorderLayout.EAST);
		jPanelCenter.add(jPanelCenterNorth, BorderLayout.NORTH);
		// Nine rows hold the eight panels and spacer added below, so the last grid row stays blank
		// and the rows stay the same height as if nine were present.
		jPanelCenterNorth.setLayout(new GridLayout(9, 0, 0, 0));
		jPanelCenterNorth.add(jPanelOpenCsv);
		jPanelOpenCsv.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"標高調整用基準点データファイル(入力フォルダ)",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelOpenCsv.setLayout(new BorderLayout());
		jTextFieldOpenCsv.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		// Picks the reference-point data file whose path is later returned by getOpenCsv.
		jButtonOpenCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// CSVファイルまたはテキストファイルを選択
				DialogOpen.selectOpenCsv(false, jTextFieldOpenCsv,
						0, appMediator.getLandFrame());
			}
		});
		jButtonOpenCsv.setText("選択...");
		jPanelOpenCsv.add(jButtonOpenCsv, java.awt.BorderLayout.EAST);
		jPanelTxtExtension.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"拡張子",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelCenterNorth.add(jPanelTxtExtension);
		jPanelTxtExtension.setLayout(new GridLayout(0, 2, 0, 0));
		// Input extension pair for the reference-point file; .csv is the default.
		buttonGroupExtension.add(jRedioButtonExtensionCsv);
		jRedioButtonExtensionCsv.setSelected(true);
		jPanelTxtExtension.add(jRedioButtonExtensionCsv);
		buttonGroupExtension.add(jRedioButtonExtensionTxt);
		jPanelTxtExtension.add(jRedioButtonExtensionTxt);
		jPanelSeparator.setBorder(new TitledBorder(null, "区切り文字",
				TitledBorder.LEADING, TitledBorder.TOP,
				null, null));
		jPanelCenterNorth.add(jPanelSeparator);
		jPanelSeparator.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupSeparator.add(jRadioButtonSeparatorComma);
		jRadioButtonSeparatorComma.setSelected(true);
		jPanelSeparator.add(jRadioButtonSeparatorComma);
		buttonGroupSeparator.add(jRadioButtonSeparatorSpace);
		jPanelSeparator.add(jRadioButtonSeparatorSpace);
		jPanelCsvColumn.setBorder(new TitledBorder(null, "列の構成",
				TitledBorder.LEADING, TitledBorder.TOP,
				null, null));
		jPanelCenterNorth.add(jPanelCsvColumn);
		jPanelCsvColumn.setLayout(new GridLayout(0, 2, 0, 0));
		// Column order of the reference-point file: survey X/Y order is the default, with math X/Y
		// order as the alternative.
		buttonGroupCsvColumn.add(jRadioButtonCsvColumn_n_y_x_z);
		jRadioButtonCsvColumn_n_y_x_z.setSelected(true);
		jPanelCsvColumn.add(jRadioButtonCsvColumn_n_y_x_z);
		buttonGroupCsvColumn.add(jRadioButtonCsvColumn_n_x_y_z);
		jPanelCsvColumn.add(jRadioButtonCsvColumn_n_x_y_z);
		jPanelCenterNorth.add(jLabelSpace0);
		jPanelCenterNorth.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定",
				TitledBorder.LEADING, TitledBorder.TOP, null,
				null));
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jTextFieldOpenLas.setHorizontalAlignment(JTextField.LEFT);
		// The file/folder radio state is read at click time, so switching the radio before
		// clicking changes the kind of chooser opened.
		jButtonOpenLas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldOpenLas, 0,
						appMediator.getLandFrame());
			}
		});
		jButtonOpenLas.setText("選択...");
		jPanelCenterNorth.add(jPanelOpenLas);
		jPanelOpenLas.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"LASファイル(.las)入力",
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelOpenLas.setLayout(bl_jPanelOpenLas);
		jPanelOpenLas.add(jButtonOpenLas, java.awt.BorderLayout.EAST);
		jPanelOpenLas.add(jTextFieldOpenLas, java.awt.BorderLayout.CENTER);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系",
				TitledBorder.LEADING, TitledBorder.TOP,
				null, null));
		jPanelCenterNorth.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new java.awt.BorderLayout(0, 0));
		// The checkbox sits to the west and the combo box fills the remaining width of the zone
		// row.
		jPanelCoordSystemNumber.add(jCheckBoxTransformBlToXy,
				java.awt.BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber,
				java.awt.BorderLayout.CENTER);
		// Clicking the checkbox toggles the combo box immediately; restored values are handled
		// separately at the end of updateIni.
		jCheckBoxTransformBlToXy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelCenter.add(jPanelCenterCenter, BorderLayout.CENTER);
		// Two rows: the process type with its radius, then the search shape.
		jPanelCenterCenter.setLayout(new GridLayout(2, 0, 0, 0));
		jPanelProcessType01
				.setBorder(new TitledBorder(
						UIManager.getBorder("TitledBorder.border"),
						"標高較差を計算、半径(メートル)を指定",
						TitledBorder.LEADING,
						TitledBorder.TOP,
						null,
						new Color(0, 0, 0)));
		jPanelCenterCenter.add(jPanelProcessType01);
		jPanelProcessType01.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelProcessType01.add(jRadioButtonProcess01);
		// The only process option, selected by default; the radius field beside it supplies its
		// parameter.
		jRadioButtonProcess01.setSelected(true);
		jTextFieldRadius01.setText("1.0");
		jTextFieldRadius01.setHorizontalAlignment(JTextField.RIGHT);
		jPanelProcessType01.add(jTextFieldRadius01);
		jPanelSearch
				.setBorder(new TitledBorder(
						UIManager.getBorder("TitledBorder.border"),
						"基準点からLASのポイントの検索範囲",
						TitledBorder.LEADING,
						TitledBorder.TOP,
						null,
						new Color(0, 0, 0)));
		jPanelCenterCenter.add(jPanelSearch);
		jPanelSearch.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupSearch.add(jRadioButtonSearchCircle);
		// The 2D circle is the default search shape; the 3D cylinder is the alternative reported
		// by isSearchCylinder.
		jRadioButtonSearchCircle.setSelected(true);
		jPanelSearch.add(jRadioButtonSearchCircle);
		buttonGroupSearch.add(jRadioButtonSearchCylinder);
		jPanelSearch.add(jRadioButtonSearchCylinder);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The string passed is the key used to locate this dialog's help.
				DialogHelp.processHelp("LASGetAltitudeDifference0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * ini を更新する
	 * 
	 * @param isRestores
	 *            復帰するか
	 * @param file
	 *            ini ファイル。null ならば既定の ini に対して復帰または保存。
	 */
	void updateIni(boolean isRestores, File file) {
		// A fresh DialogInit per call is keyed by menu name and class name, so each menu keeps its
		// own default settings.
		DialogInit init = new DialogInit(this.menuName, this.classNameAction);
		// Restoring reads the ini before the per-component calls so that they copy stored values
		// into the components; saving skips the read and instead copies component values out.
		if (isRestores) {
			if (file == null) {
				init.readFile();
			} else {
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Both buttons of every radio pair are stored, so the restored selection is whichever
		// button was saved as selected.
		init.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRestores);
		init.updateIni(jRedioButtonExtensionCsv, "jRedioButtonExtensionCsv",
				isRestores);
		init.updateIni(jRedioButtonExtensionTxt, "jRedioButtonExtensionTxt",
				isRestores);
		init.updateIni(jRadioButtonSeparatorComma,
				"jRadioButtonSeparatorComma", isRestores);
		init.updateIni(jRadioButtonSeparatorSpace,
				"jRadioButtonSeparatorSpace", isRestores);
		init.updateIni(jRadioButtonCsvColumn_n_y_x_z,
				"jRadioButtonCsvColumn_n_y_x_z", isRestores);
		init.updateIni(jRadioButtonCsvColumn_n_x_y_z,
				"jRadioButtonCsvColumn_n_x_y_z", isRestores);
		init.updateIni(jRadioButtonFileOrFolderFile,
				"jRadioButtonFileOrFolderFile", isRestores);
		init.updateIni(jRadioButtonFileOrFolderFolder,
				"jRadioButtonFileOrFolderFolder", isRestores);
		init.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", isRestores);
		init.updateIni(jCheckBoxTransformBlToXy, "jCheckBoxTransformBlToXy",
				isRestores);
		// The combo box is stored by the same routine with an extra null argument; the saved
		// selection relies on the items filled in the constructor.
		init.updateIni(jComboBoxCoordSystemNumber,
				"jComboBoxCoordSystemNumber", null, isRestores);
		init.updateIni(jRadioButtonProcess01, "jRadioButtonProcess01",
				isRestores);
		init.updateIni(jTextFieldRadius01, "jTextFieldRadius01", isRestores);
		init.updateIni(jRadioButtonSearchCircle,
				"jRadioButtonSearchCircle", isRestores);
		init.updateIni(jRadioButtonSearchCylinder,
				"jRadioButtonSearchCylinder", isRestores);
		init.updateIni(jTextFieldSavePostfix, "jTextFieldSavePostfix",
				isRestores);
		init.updateIni(jTextFieldStringNoLas, "jTextFieldStringNoLas",
				isRestores);
		init.updateIni(jRadioButtnSaveExtensionTxt,
				"jRadioButtnSaveExtensionTxt", isRestores);
		init.updateIni(jRadioButtnSaveExtensionCsv,
				"jRadioButtnSaveExtensionCsv", isRestores);
		init.updateIni(jTextFieldSaveTxt, "jTextFieldSaveTxt", isRestores);
		init.updateIni(jCheckBoxDxfEntityCircle, "jCheckBoxDxfEntityCircle",
				isRestores);
		init.updateIni(jCheckBoxDxfEntityPoint, "jCheckBoxDxfEntityPoint",
				isRestores);
		init.updateIni(jCheckBoxDxfEntityText, "jCheckBoxDxfEntityText", isRestores);
		init.updateIni(jTextFieldDxfTextHeight, "jTextFieldDxfTextHeight", isRestores);
		init.updateIni(jTextFieldSaveDxf0, "jTextFieldSaveDxf0", isRestores);
		// Saving writes only after every component has been copied, either to the default ini or
		// to the chosen file, with problems reported to the land report.
		if (!isRestores) {
			if (file == null) {
				init.saveFile();
			} else {
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// Action listeners fire only on user clicks, so after a restore the combo box enabled
			// state is recomputed here to match the restored checkbox.
			updateEnabled();
		}
	}

	/**
	 * 選択状態に応じて使用可否を更新
	 */
	private void updateEnabled() {
		// For example, unchecking the conversion box greys out the zone combo box while its
		// selected index is kept.
		jComboBoxCoordSystemNumber.setEnabled(jCheckBoxTransformBlToXy.isSelected());
	}

	/**
	 * 各種データを初期化
	 */
	void initialize() {
		// Clears the OK flag so a reused dialog does not report a previous confirmation.
		this.isOK = false;
	}

	/**
	 * 「OK」ボタンをクリックしたか
	 * 
	 * @return true - 「OK」ボタンをクリックした false -
	 *         キャンセルなどをクリックした
	 */
	boolean isOK() {
	    // True only after processButtonOK passed validation and saved; cancel and closing the
	    // window leave it false.
	    return this.isOK;
	}
	/**
	 * @return 標高調整用基準点データファイル
	 */
	String getOpenCsv() {
	    return jTextFieldOpenCsv.getText();
	}
	/**
	 * @return Extensionをcsvに
	 */
	boolean isExtensionCsv() {
		// Only one of isExtensionCsv and isExtensionTxt is true because of their button group; the
		// same holds for the separator, column, search and save-extension pairs.
		return jRedioButtonExtensionCsv.isSelected();
	}
	/**
	 * @return Extensionをtxtに
	 */
	boolean isExtensionTxt() {
		return jRedioButtonExtensionTxt.isSelected();
	}
	/**
	 * @return 区切り文字がカンマか
	 */
	boolean isSeparatorComma() {
		return jRadioButtonSeparatorComma.isSelected();
	}
	/**
	 * @return スペース
	 */
	boolean isSeparatorSpace() {
		return jRadioButtonSeparatorSpace.isSelected();
	}
	/**
	 * @return ファイル指定であるか
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}
	/**
	 * @return 入力LASファイルまたはLASファイルリスト
	 */
	String getOpenLas() {
	    return jTextFieldOpenLas.getText();
	}
	/**
	 * @return 緯度経度から平面直角座標系に変換するか
	 */
	final boolean isTransformBlToXy() {
		// Final, like getCoordSystemNumber; callers use the zone only when this returns true.
		return jCheckBoxTransformBlToXy.isSelected();
	}
	/**
	 * @return 平面直角座標系番号。コンボボックスの選択インデックスに1を加えて返す。
	 */
	final int getCoordSystemNumber() {
		// Converts the zero-based combo index to the zone number: index 8 gives zone 9, and no
		// selection (index -1) gives 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}
	/**
	 * @return 処理1：半径(メートル)
	 */
	double getRadius01() {
		// Default text "1.0" gives a radius of 1.0 metres.
		return StringUtil.parseDouble(jTextFieldRadius01.getText());
	}
	/**
	 * @return 基準点を中心とする円
	 */
	boolean isSearchCircle() {
		return jRadioButtonSearchCircle.isSelected();
	}
	/**
	 * @return 基準点を中心とする円柱
	 */
	boolean isSearchCylinder() {
		return jRadioButtonSearchCylinder.isSelected();
	}
	/**
	 * @return 点名,測量X,測量Y,標高
	 */
	boolean isCsvColumn_n_y_x_z() {
		return jRadioButtonCsvColumn_n_y_x_z.isSelected();
	}
	/**
	 * @return 点名,数学X,数学Y,標高
	 */
	boolean isCsvColumn_n_x_y_z() {
		return jRadioButtonCsvColumn_n_x_y_z.isSelected();
	}
	/**
	 * @return 出力ファイルの接尾辞
	 */
	String getSavePostfix() {
		// Maps a null text to an empty string so callers can append the postfix to a file name
		// without a null check.
		String postfix = jTextFieldSavePostfix.getText();
		if (postfix == null) {
			postfix = "";
		}
		return postfix;
	}
	/**
	 * @return LASのポイントがない場合の文字列
	 */
	String getStringNoLas() {
		// Same null-to-empty rule as getSavePostfix, applied to the no-point marker.
		String s = jTextFieldStringNoLas.getText();
		if (s == null) {
			s = "";
		}
		return s;
	}
	/**
	 * @return 拡張子がtxtか
	 */
	boolean isSaveExtensionTxt() {
		return jRadioButtnSaveExtensionTxt.isSelected();
	}
	/**
	 * @return 拡張子がcsvか
	 */
	boolean isSaveExtensionCsv() {
		return jRadioButtnSaveExtensionCsv.isSelected();
	}
	/**
	 * @return 出力テキストファイル
	 */
	String getSaveTxt() {
	    // The output folder for the text results; the extension comes from isSaveExtensionTxt or
	    // isSaveExtensionCsv.
	    return jTextFieldSaveTxt.getText();
	}
	/**
	 * @return 標高較差をDXFへ出力(円を対象)するか
	 */
	boolean isDxfEntityCircle() {
		return jCheckBoxDxfEntityCircle.isSelected();
	}
	/**
	 * @return 標高較差をDXFへ出力(LASのポイントを対象)するか
	 */
	boolean isDxfEntityPoint() {
		return jCheckBoxDxfEntityPoint.isSelected();
	}
	/**
	 * @return 標高較差をDXFへ出力(基準点名を対象)するか
	 */
	boolean isDxfEntityText() {
		// The three DXF flags are independent checkboxes, so any combination, including none, can
		// be returned.
		return jCheckBoxDxfEntityText.isSelected();
	}
	/**
	 * @return DXFのテキストの文字高
	 */
	double getDxfTextHeight() {
		// Default text "5.0" gives a text height of 5.0.
		return StringUtil.parseDouble(jTextFieldDxfTextHeight.getText());
	}
	/**
	 * @return DXFの出力フォルダ
	 */
	String getSaveDxf0() {
		return jTextFieldSaveDxf0.getText();
	}
	/**
	 * @return 常に null
	 */
	String getSaveCsv1() {
		// Returns null whatever the dialog state, since no component backs this value.
		return null;
	}

	/**
	 * 入力データのチェックを行う
	 * 
	 * @return true - 有効 false - 無効
	 */
	private boolean checkValid() {

		// The LAS input field is the only one checked; an empty reference-point path or output
		// folder still passes, and the menu name goes to the check as the message context.
		if (!SwingUtil.checkString(menuName, "入力ファイルまたはフォルダ", this.jTextFieldOpenLas)) {
			return false;
		}
		return true;
	}

	/**
	 * このウィンドウをフレームの中央に配置する｡
	 *  
	 * @param frame フレーム
	 */
	void setLocationToCenter(JFrame frame) {
        // Uses the dialog's current size, so the dialog must already be sized; a 0x0 size would
        // put its top-left corner at the frame centre.
        Dimension size = this.getSize();
        Dimension frameDim = frame.getSize();
        Dimension screenDim = this.getToolkit().getScreenSize();
        Point point = frame.getLocation();
        // Example: a frame at (100,50) sized 800x600 and a dialog of 400x300 give (100+200,
        // 50+150) = (300,200).
        point.translate( (frameDim.width - size.width) / 2,
                (frameDim.height - size.height) / 2 );
        // Clamps to the screen: the min keeps the right edge on screen, and the max keeps x at 0
        // or more even when the dialog is wider than the screen.
        point.x = Math.max(0, Math.min(point.x, (screenDim.width - this.getSize().width)));
        point.y = Math.max(0, Math.min(point.y, (screenDim.height - this.getSize().height)));
		this.setLocation(point.x, point.y);
	}

	/**
	 * 「OK」ボタンをクリックしたときの処理
	 */
	private void processButtonOK() {

		// A failed check returns with the dialog still open, and nothing is saved or confirmed.
		if (!this.checkValid()) {
			return;
		}
		// Saving to the default ini before dispose means the next time this menu's dialog opens,
		// it starts from the values just accepted.
		this.updateIni(false, null);
		this.isOK = true;
		this.dispose();
	}

	/**
	 * 「キャンセル」ボタンをクリックしたときの処理
	 */
	private void processButtonCancel() {
	    // Cancel writes nothing, so edits made in this session are not kept in the default ini.
	    this.isOK = false;
	    this.dispose();
	}

	/**
	 * 「設定保存」ボタンをクリックしたときの処理
	 */
	private void processButtonInitSave() {
	    // A null file skips saving; otherwise the settings go to that file and the default ini is
	    // left unchanged.
	    File file = DialogInit.getFileSave(this.menuName, this);
	    if (file != null) {
	        this.updateIni(false, file);
	    }
	}

	/**
	 * 「設定を開く」ボタンをクリックしたときの処理
	 */
	private void processButtonInitOpen() {
	    // Loads the chosen file into the components and, through updateIni, recomputes the combo
	    // box enabled state; the default ini changes only if OK is pressed later.
	    File file = DialogInit.getFileOpen(this.menuName, this);
	    if (file != null) {
	        this.updateIni(true, file);
	    }
	}
}
