/*
 * Modal Swing dialog that collects the settings for comparing a SIMA (.sim) file of reference
 * coordinates and heights with two LAS point sets, the original data and the inspection survey
 * result. Each LAS set can be a file or a folder. The dialog also holds a search radius, a 2D
 * circle or 3D cylinder search with its height, the CSV report path, DXF colours, entities, text
 * height and output folder, the XYZ decimal places and an XYZ CSV output folder. The constructor
 * lays out the controls with jbInit and then loads stored settings through updateIni(true, file).
 * A caller resets the flag with initialize, shows the dialog, and reads the getters only when isOK
 * is true. OK validates the input, saves the settings through updateIni(false, null), sets isOK
 * and disposes the dialog.
 */
package ixdefen.main.las;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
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
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * 高さの結果を確認するためのテストのためのダイアログクラス<br>
 * （AutoCAD（DXF）で確認するためのデータを作る）
 */
class LASGetAltitudeDifference3Dialog 
extends JDialog{
	
	private static final long serialVersionUID = 1L;
	/** 入力・出力設定を保存するファイルに使用する */
	private String menuName;
	/** 入力・出力設定を保存するファイルに使用する */
	private String classNameAction;
	
	/** OK押下処理に行ったかどうか（これがtrueにならないと実際の処理を行わない） */
	private boolean isOK;
	/** 作成したらメインフレームを指定する */
	private AppMediator appMediator;
	
	/** LAS(.las)ファイル入力（ファイルまたはフォルダ）　オリジナルデータ */
	private final JTextField jTextFieldOpenLas0 = new JTextField();
	private final BorderLayout bl_jPanelOpenLas0 = new BorderLayout();
	private final JPanel jPanelOpenLas0 = new JPanel();
	private final JButton jButtonOpenLas0 = new JButton();
	
	/** Sima(.sim)ファイル入力　基準座標と標高のデータ */
	private final JTextField jTextFieldOpenSim = new JTextField();
	private final JButton jButtonOpenSim = new JButton();
	private final JPanel jPanelOpenSim = new JPanel();
	
	/** LAS(.las)ファイル入力（ファイルまたはフォルダ）　点検測量結果 */
	private final JTextField jTextFieldOpenLas1 = new JTextField();
	private final JButton jButtonOpenLas1 = new JButton();
	private final JPanel jPanelOpenLas1 = new JPanel();
	
	/** 半径（メートル）を指定する */
	private final JTextField jTextFieldRadius01 = new JTextField();
	private final JPanel jPanelRadius = new JPanel();
	
	/** 基準座標データから探索する方法として平面から(2D)で近傍を探すか円柱(3D)で近傍を探すか */
	private final JRadioButton jRadioButtonSearchCircle = new JRadioButton();
	private final JRadioButton jRadioButtonSearchCylinder = new JRadioButton();
	private final JPanel jPanelSearch = new JPanel();
	private final ButtonGroup buttonGroupSearch = new ButtonGroup();
	
	/** 計測結果（CSV）出力の場合のファイル指定 */
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton();
	private final JPanel jPanelSaveCsv = new JPanel();
	
	/** xyz座標のCSV出力のための設定 */
	private final JTextField jTextFieldSaveCsvXyz = new JTextField();
	private final JButton jButtonSaveCsvXyz = new JButton();
	private final JPanel jPanelSaveCsvXyz = new JPanel();
	
	/** CSVファイルをExcelで開けるようにする */
	private final JCheckBox jCheckBoxOpenCsvByExcel = new JCheckBox();
	private final JPanel jPanelOpenCsvByExcel = new JPanel();
	
	private final JLabel jLabelSpace0 = new JLabel();
	private final JLabel jLabelSpace1 = new JLabel();
	private final JLabel jLabelSpace2 = new JLabel();
	private final JLabel jLabelSpace3 = new JLabel();
	private final JLabel jLabelSpace4 = new JLabel();
	private final JLabel jLabelSpace5 = new JLabel();

	private final JPanel jPanelFileOrFolder0 = new JPanel();
	private final JPanel jPanelFileOrFolder1 = new JPanel();
	/** 点群をファイルで指定する */
	private final JRadioButton jRadioButtonFileOrFolderFile0 = new JRadioButton("ファイルを指定");
	/** 点群をフォルダで指定する */
	private final JRadioButton jRadioButtonFileOrFolderFolder0 = new JRadioButton("フォルダを指定");
	private final JRadioButton jRadioButtonFileOrFolderFile1 = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder1 = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder0 = new ButtonGroup();
	private final ButtonGroup buttonGroupFileOrFolder1 = new ButtonGroup();
	
	/** オリジナルデータと点検測量成果の点の色 */
	private final JPanel jPanelDxfColor = new JPanel();
	private final JTextField jTextFieldColor0 = new JTextField();
	private final JButton jButtonColor0 = new JButton();
	private final JTextField jTextFieldColor1 = new JTextField();
	private final JButton jButtonColor1 = new JButton();
	
	/** DXFエンティティ設定関係 */
	private final JPanel jPanelDxfEntiry = new JPanel();
	/** 基準点を中心とする円 */
	private final JCheckBox jCheckBoxDxfEntityCircle = new JCheckBox();
	/** 円内のLASのポイント */
	private final JCheckBox jCheckBoxDxfEntityPoint = new JCheckBox();
	/** 基準点名 */
	private final JCheckBox jCheckBoxDxfEntityText = new JCheckBox();
	/** 基準点名のテキストの文字高 */
	private final JTextField jTextFieldDxfTextHeight = new JTextField();
	
	/** 出力DXFファイル */
	private final JTextField jTextFieldSaveDxf0 = new JTextField();
	private final JButton jButtonSaveDxf0 = new JButton();
	private final JPanel jPanelSaveDxf0 = new JPanel();
	
	/** 出力XYZ座標の小数点以下桁数 */
	private final JPanel jPanelDecimalPlace = new JPanel();
	private final JRadioButton jRadioButtonDecilamPlace00 = new JRadioButton("0");
	private final JRadioButton jRadioButtonDecilamPlace01 = new JRadioButton("1");
	private final JRadioButton jRadioButtonDecilamPlace02 = new JRadioButton("2");
	private final JRadioButton jRadioButtonDecilamPlace03 = new JRadioButton("3");
	private final JRadioButton jRadioButtonDecilamPlace04 = new JRadioButton("4");
	private final JRadioButton jRadioButtonDecilamPlace05 = new JRadioButton("5");
	private final JRadioButton jRadioButtonDecilamPlace06 = new JRadioButton("6");
	private final JRadioButton jRadioButtonDecilamPlace07 = new JRadioButton("7");
	private final JRadioButton jRadioButtonDecilamPlace08 = new JRadioButton("8");
	private final JRadioButton jRadioButtonDecilamPlace09 = new JRadioButton("9");
	private final ButtonGroup buttonGroupDecimalPlace = new ButtonGroup();
	
	/**
	 * コンストラクタ
	 * @param menuName 入力・出力設定を保存するファイルに使用する
	 * @param classNameAction 入力・出力設定を保存するファイルに使用する
	 * @param file 入力定義保存ファイルが直接選択された場合そのファイルの読込
	 * @param appMediator 作成したらメインフレームを指定する
	 */
	LASGetAltitudeDifference3Dialog(
			String menuName, String classNameAction, File file, 
			AppMediator appMediator) {
		
		// グラフィック・ユーザー・インターフェースを構築します。
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		// menuName and classNameAction are kept because every updateIni call builds its DialogInit
		// from them, so they pick the settings store for both load and save.
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		
		// An exception from the layout is only printed, so construction goes on and the settings
		// are still loaded into whatever controls were set up.
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// 入力定義保存ファイルが直接選択された場合そのファイルの読込
		updateIni(true, file);
	}
	
    /** レイアウト処理を行う。 */
	private void jbInit() throws Exception {
		// 「OK」ボタン
		jButtonOK.setText("OK");
		// Each button's listener calls one private handler, so the OK, Cancel and settings logic
		// stays in the methods below rather than in anonymous classes.
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});
		
		// 「キャンセル」ボタン
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});
		
		// 表示方法（ダイアログタ）　ModalかModelessか
		this.setModal(true);
		
		// 「設定を保存」ボタン
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		
		// 「設定を開く」ボタン
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		
		// The four main buttons go into the south panel in this order, and Help is appended after
		// them below.
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		
		// 「ヘルプ」ボタン
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The string passed here is the help key for this dialog, so it must change if the
				// help entry is renamed.
				DialogHelp.processHelp("LASGetAltitudeDifference3Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
		
		// メインのパネル
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		// The 21 rows match the 21 components added to jPanelCenter below, in order: six spacer
		// labels and fifteen setting panels. If another component is added without raising this
		// number, GridLayout adds a second column (22 components over 21 rows gives ceil(22/21) =
		// 2 columns).
		jPanelCenter.setLayout(
			new GridLayout(21, 1, 0, 0));
		
		// 基準座標と標高（.sim）
		jPanelCenter.add(jPanelOpenSim, null);
		jPanelOpenSim.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), 
				"座標データのSIMA共通フォーマットファイル(.sim)(入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenSim.setLayout(new BorderLayout());
		jTextFieldOpenSim.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenSim.add(jTextFieldOpenSim, BorderLayout.CENTER);
		jButtonOpenSim.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser writes its result into jTextFieldOpenSim, which getOpenSim later
				// reads. The land frame is the chooser's parent.
				DialogOpen.selectOpenSim(true, jTextFieldOpenSim, appMediator.getLandFrame());
			}
		});
		// 「選択...」ボタン
		jButtonOpenSim.setText("選択...");
		jPanelOpenSim.add(jButtonOpenSim, BorderLayout.EAST);
		
		// The empty spacer labels use a grid row each to visually separate groups of settings.
		jLabelSpace0.setText("");
		jPanelCenter.add(jLabelSpace0, null);
		
		// LASファイルまたはフォルダ入力　オリジナルデータ
		jPanelCenter.add(jPanelFileOrFolder0, null);
		jPanelFileOrFolder0.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), 
				"LAS(.las)のファイル指定あるいはフォルダ指定　オリジナルデータ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// A grid of two columns places the "file" and "folder" radio buttons side by side.
		jPanelFileOrFolder0.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder0.add(jRadioButtonFileOrFolderFile0);
		// The ButtonGroup keeps exactly one of the pair selected, so "file" starts as the default
		// and isFileOrFolderFile0 returns true until the user or loaded settings change it.
		jRadioButtonFileOrFolderFile0.setSelected(true);
		jPanelFileOrFolder0.add(jRadioButtonFileOrFolderFile0);
		buttonGroupFileOrFolder0.add(jRadioButtonFileOrFolderFolder0);
		jPanelFileOrFolder0.add(jRadioButtonFileOrFolderFolder0);
		
		jTextFieldOpenLas0.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOpenLas0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Whether the "file" radio button is selected is read when the button is clicked,
				// not at layout time, so the chooser always follows the current file/folder
				// choice.
				DialogOpen.selectOpenLas(
						jRadioButtonFileOrFolderFile0.isSelected(), jTextFieldOpenLas0, 0, appMediator.getLandFrame());
			}
		});
		// 「選択...」ボタン
		jButtonOpenLas0.setText("選択...");
		jPanelCenter.add(jPanelOpenLas0, null);
		jPanelOpenLas0.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), 
				"LAS(.las)ファイル入力(ファイルまたはフォルダ)　オリジナルデータ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// The original-data panel uses a stored BorderLayout field, while the other path panels
		// create a new one. Both give the text field the centre and the button the east edge.
		jPanelOpenLas0.setLayout(bl_jPanelOpenLas0);
		jPanelOpenLas0.add(jButtonOpenLas0, BorderLayout.EAST);
		jPanelOpenLas0.add(jTextFieldOpenLas0, BorderLayout.CENTER);
		
		jLabelSpace1.setText("");
		jPanelCenter.add(jLabelSpace1, null);
		
		// LASファイルまたはフォルダ入力　点検測量成果
		jPanelCenter.add(jPanelFileOrFolder1, null);
		jPanelFileOrFolder1.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), 
				"LAS(.las)のファイル指定あるいはフォルダ指定　点検測量成果", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelFileOrFolder1.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder1.add(jRadioButtonFileOrFolderFile1);
		// The inspection-result set has its own ButtonGroup, so its file/folder choice is
		// independent of the original-data choice.
		jRadioButtonFileOrFolderFile1.setSelected(true);
		jPanelFileOrFolder1.add(jRadioButtonFileOrFolderFile1);
		buttonGroupFileOrFolder1.add(jRadioButtonFileOrFolderFolder1);
		jPanelFileOrFolder1.add(jRadioButtonFileOrFolderFolder1);
		
		jPanelCenter.add(jPanelOpenLas1, null);
		jPanelOpenLas1.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), 
				"LAS(.las)ファイル入力(ファイルまたはフォルダ)　点検測量成果", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		
		jPanelOpenLas1.setLayout(new BorderLayout());
		jTextFieldOpenLas1.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenLas1.add(jTextFieldOpenLas1, BorderLayout.CENTER);
		jButtonOpenLas1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser for the inspection result follows this set's own file/folder radio
				// button, not the one for the original data.
				DialogOpen.selectOpenLas(
						jRadioButtonFileOrFolderFile1.isSelected(), jTextFieldOpenLas1, 0, appMediator.getLandFrame());
			}
		});
		// 「選択...」ボタン
		jButtonOpenLas1.setText("選択...");
		jPanelOpenLas1.add(jButtonOpenLas1, BorderLayout.EAST);
		
		jLabelSpace2.setText("");
		jPanelCenter.add(jLabelSpace2, null);
		
		// 半径（メートル指定）
		jPanelCenter.add(jPanelRadius);
		jPanelRadius.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), 
				"半径(メートル)を指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// Four grid columns make the radius field take only a quarter of the row width. The same
		// layout is used for the cylinder height and the DXF entity row.
		jPanelRadius.setLayout(new GridLayout(0, 4, 0, 0));
		// The default radius is 0.5 m. getRadius01 parses this text, so any stored value loaded
		// later replaces this default.
		jTextFieldRadius01.setText("0.5");
		jTextFieldRadius01.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelRadius.add(jTextFieldRadius01);
		
		// 基準座標データから探索する方法として平面から(2D)で近傍を探すか円柱(3D)で近傍を探すか
		jPanelCenter.add(jPanelSearch);
		jPanelSearch.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), 
				"座標データからLASのポイントの検索範囲", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSearch.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupSearch.add(jRadioButtonSearchCircle);
		// Both search radio buttons refresh the enabled state. Selecting one deselects the other
		// without firing the other's action listener, so each one needs its own listener.
		jRadioButtonSearchCircle.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonSearchCircle.setText("座標データを中心とする円(2D)");
		// The 2D circle search is the default, so the cylinder height field starts out unused. Its
		// enabled state is first set by the updateEnabled call at the end of loading settings.
		jRadioButtonSearchCircle.setSelected(true);
		jPanelSearch.add(jRadioButtonSearchCircle);
		
		buttonGroupSearch.add(jRadioButtonSearchCylinder);
		jRadioButtonSearchCylinder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonSearchCylinder.setText("座標データを中心とする円柱(3D)");
		jPanelSearch.add(jRadioButtonSearchCylinder);
		
		// 円柱の高さ
		jPanelCenter.add(jPanelCylinderHeight);
		jPanelCylinderHeight.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), 
				"円柱の高さ（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCylinderHeight.setLayout(new GridLayout(0, 4, 0, 0));
		// The default cylinder height is 1.0 m. It is read through getCylinderHeight even when the
		// field is disabled.
		jTextFieldCylinderHeight.setText("1.0");
		jTextFieldCylinderHeight.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelCylinderHeight.add(jTextFieldCylinderHeight);
		
		jLabelSpace3.setText("");
		jPanelCenter.add(jLabelSpace3, null);
		
		// 計測結果（CSV）　出力ファイル指定
		jPanelCenter.add(jPanelSaveCsv);
		jPanelSaveCsv.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), 
				"点検測量結果精度管理表(UAVレーザ再計測)(.csv)（出力ファイル)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveCsv.setLayout(new BorderLayout());
		jTextFieldSaveCsv.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		// 「選択...」ボタン
		jButtonSaveCsv.setText("選択...");
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		
		// 計測結果（CSV）をExcelで開く
		jPanelCenter.add(jPanelOpenCsvByExcel);
		jPanelOpenCsvByExcel.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), 
				"点検測量結果精度管理表(UAVレーザ再計測)(.csv)（出力ファイル)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// The Excel checkbox has its own bordered panel, titled the same as the CSV output panel
		// above it.
		jPanelOpenCsvByExcel.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelOpenCsvByExcel.add(jCheckBoxOpenCsvByExcel);
		jCheckBoxOpenCsvByExcel.setText("保存したcsvをExcelで開く");
		
		jLabelSpace4.setText("");
		jPanelCenter.add(jLabelSpace4, null);
		
		jPanelCenter.add(jPanelDxfColor);
		jPanelDxfColor.setBorder(
			new TitledBorder(
					UIManager.getBorder("TitledBorder.border"), 
					"オリジナルデータと点検測量成果の点の色", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelDxfColor.setLayout(new GridLayout(0, 4, 0, 0));
		
		// 色0の選択
		jTextFieldColor0.setEditable(false);
		jTextFieldColor0.setColumns(10);
		// Orange is the default point colour for the original data, and blue (set below) is the
		// default for the inspection result.
		jTextFieldColor0.setBackground(Color.orange);
		jPanelDxfColor.add(jTextFieldColor0);
		
		jButtonColor0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color color = jTextFieldColor0.getBackground();
				// The chooser opens with the current background colour preselected.
				color = JColorChooser.showDialog(
						appMediator.getLandFrame(), "色", color);
				// JColorChooser.showDialog returns null when the user cancels, and the method then
				// returns so the previous colour stays.
				if (color == null) return;
				jTextFieldColor0.setBackground(color);
			}
		});
		jButtonColor0.setText("選択...");
		jPanelDxfColor.add(jButtonColor0);
		
		// 色1の選択
		jTextFieldColor1.setEditable(false);
		jTextFieldColor1.setColumns(10);
		jTextFieldColor1.setBackground(Color.blue);
		jPanelDxfColor.add(jTextFieldColor1);
		
		jButtonColor1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color color = jTextFieldColor1.getBackground();
				color = JColorChooser.showDialog(
						appMediator.getLandFrame(), "色", color);
				if (color == null) return;
				jTextFieldColor1.setBackground(color);
			}
		});
		jButtonColor1.setText("選択...");
		jPanelDxfColor.add(jButtonColor1, null);
		
		jPanelCenter.add(jPanelDxfEntiry);
		jPanelDxfEntiry.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), 
				"DXFに出力するエンティティとテキストの文字高", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelDxfEntiry.setLayout(new GridLayout(0, 4, 0, 0));
		
		// The circle and text entities start selected and the point entity starts cleared.
		jCheckBoxDxfEntityCircle.setSelected(true);
		jCheckBoxDxfEntityCircle.setText("円（標高調整用基準点を中心）");
		jPanelDxfEntiry.add(jCheckBoxDxfEntityCircle);
		
		jCheckBoxDxfEntityPoint.setText("点（円内のLASのポイント）");
		jPanelDxfEntiry.add(jCheckBoxDxfEntityPoint);
		// Toggling the text checkbox refreshes whether the text height field can be edited.
		jCheckBoxDxfEntityText.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		
		jCheckBoxDxfEntityText.setSelected(true);
		jCheckBoxDxfEntityText.setText("テキスト(基準点名)"); 
		jPanelDxfEntiry.add(jCheckBoxDxfEntityText);
		
		// The default text height is 0.1. getDxfTextHeight parses this text.
		jTextFieldDxfTextHeight.setText("0.1");
		jTextFieldDxfTextHeight.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelDxfEntiry.add(jTextFieldDxfTextHeight);
		
		// DXF出力フォルダー
		jPanelCenter.add(jPanelSaveDxf0);
		jPanelSaveDxf0.setBorder(
				new TitledBorder(
					UIManager.getBorder("TitledBorder.border"), 
					"DXFファイル(.dxf)(出力フォルダ)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveDxf0.setLayout(new BorderLayout());
		jTextFieldSaveDxf0.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveDxf0.add(jTextFieldSaveDxf0, BorderLayout.CENTER);
		jButtonSaveDxf0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxf0, 0, appMediator.getLandFrame());
			}
		});
		// 「選択...」ボタン
		jButtonSaveDxf0.setText("選択...");
		jPanelSaveDxf0.add(jButtonSaveDxf0, BorderLayout.EAST);
		
		jLabelSpace5.setText("");
		jPanelCenter.add(jLabelSpace5, null);
		
		// 出力XYZ座標の小数点以下桁数
		jPanelDecimalPlace.setBorder(
				new TitledBorder(
					UIManager.getBorder("TitledBorder.border"), 
					"XYZ座標の小数点以下桁数", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDecimalPlace);
		// Ten columns place the decimal-place choices 0 to 9 on one row.
		jPanelDecimalPlace.setLayout(new GridLayout(0, 10, 0, 0));
		buttonGroupDecimalPlace.add(jRadioButtonDecilamPlace00);
		jPanelDecimalPlace.add(jRadioButtonDecilamPlace00);
		buttonGroupDecimalPlace.add(jRadioButtonDecilamPlace01);
		jPanelDecimalPlace.add(jRadioButtonDecilamPlace01);
		buttonGroupDecimalPlace.add(jRadioButtonDecilamPlace02);
		jPanelDecimalPlace.add(jRadioButtonDecilamPlace02);
		buttonGroupDecimalPlace.add(jRadioButtonDecilamPlace03);
		jPanelDecimalPlace.add(jRadioButtonDecilamPlace03);
		buttonGroupDecimalPlace.add(jRadioButtonDecilamPlace04);
		// Four decimal places is the default, the same value getDecimaPlace returns when no button
		// is selected.
		jRadioButtonDecilamPlace04.setSelected(true);
		jPanelDecimalPlace.add(jRadioButtonDecilamPlace04);
		buttonGroupDecimalPlace.add(jRadioButtonDecilamPlace05);
		jPanelDecimalPlace.add(jRadioButtonDecilamPlace05);
		buttonGroupDecimalPlace.add(jRadioButtonDecilamPlace06);
		jPanelDecimalPlace.add(jRadioButtonDecilamPlace06);
		buttonGroupDecimalPlace.add(jRadioButtonDecilamPlace07);
		jPanelDecimalPlace.add(jRadioButtonDecilamPlace07);
		buttonGroupDecimalPlace.add(jRadioButtonDecilamPlace08);
		jPanelDecimalPlace.add(jRadioButtonDecilamPlace08);
		buttonGroupDecimalPlace.add(jRadioButtonDecilamPlace09);
		jPanelDecimalPlace.add(jRadioButtonDecilamPlace09);
		
		// xyz座標のCSV出力のための設定
		jPanelSaveCsvXyz.setBorder(
				new TitledBorder(
					UIManager.getBorder("TitledBorder.border"), 
					"点のXYZ座標のCSV(.csv)（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveCsvXyz);
		jPanelSaveCsvXyz.setLayout(new BorderLayout());
		jTextFieldSaveCsvXyz.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveCsvXyz.add(jTextFieldSaveCsvXyz, BorderLayout.CENTER);
		jButtonSaveCsvXyz.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(false, jTextFieldSaveCsvXyz, 0, appMediator.getLandFrame());
			}
		});
		// 「選択...」ボタン
		jButtonSaveCsvXyz.setText("選択...");
		jPanelSaveCsvXyz.add(jButtonSaveCsvXyz, BorderLayout.EAST);
	}
	
	/**
	 * 入力定義保存ファイルの読み込み処理・保存処理を行う<br>
	 * @param read true...読み込み処理を行う、false...保存処理を行う
	 * @param file 事前にファイルが選択されている場合指定
	 */
	void updateIni(boolean read, File file) {
		// A new DialogInit is built on each call from menuName and classNameAction. Loading and
		// saving therefore use the same settings identity, unless a file is given explicitly.
		DialogInit init = new DialogInit(menuName, classNameAction);
		if (read) {
			// With no file, the default store for this menu is read. With a file, that path is
			// read, and the land report is passed along with it.
			if (file == null) {
				init.readFile();
			} else {
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same key strings are used on both the read and the save pass. A key must stay
		// unchanged for a saved value to come back into the same control. Each key equals its
		// field name.
		init.updateIni(jTextFieldOpenSim, "jTextFieldOpenSim", read);
		// Both radio buttons of each pair are stored, so the loaded state contains the selection
		// of each member.
		init.updateIni(jRadioButtonFileOrFolderFile0, "jRadioButtonFileOrFolderFile0", read);
		init.updateIni(jRadioButtonFileOrFolderFolder0, "jRadioButtonFileOrFolderFolder0", read);
		init.updateIni(jTextFieldOpenLas0, "jTextFieldOpenLas0", read);
		init.updateIni(jRadioButtonFileOrFolderFile1, "jRadioButtonFileOrFolderFile1", read);
		init.updateIni(jRadioButtonFileOrFolderFolder1, "jRadioButtonFileOrFolderFolder1", read);
		init.updateIni(jTextFieldOpenLas1, "jTextFieldOpenLas1", read);
		init.updateIni(jTextFieldRadius01, "jTextFieldRadius01", read);
		init.updateIni(jRadioButtonSearchCircle, "jRadioButtonSearchCircle", read);
		init.updateIni(jRadioButtonSearchCylinder, "jRadioButtonSearchCylinder", read);
		init.updateIni(jTextFieldCylinderHeight, "jTextFieldCylinderHeight", read);
		init.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", read);
		init.updateIni(jCheckBoxOpenCsvByExcel, "jCheckBoxOpenCsvByExcel", read);
		// The two colour fields go through updateIniBackgroundColor instead of updateIni, because
		// their value is the background colour, not the text.
		init.updateIniBackgroundColor(jTextFieldColor0, "jTextFieldColor0", read);
		init.updateIniBackgroundColor(jTextFieldColor1, "jTextFieldColor1", read);
		init.updateIni(jCheckBoxDxfEntityCircle, "jCheckBoxDxfEntityCircle", read);
		init.updateIni(jCheckBoxDxfEntityPoint, "jCheckBoxDxfEntityPoint", read);
		init.updateIni(jCheckBoxDxfEntityText, "jCheckBoxDxfEntityText", read);
		init.updateIni(jTextFieldDxfTextHeight, "jTextFieldDxfTextHeight", read);
		init.updateIni(jTextFieldSaveDxf0, "jTextFieldSaveDxf0", read);
		
		init.updateIni(jRadioButtonDecilamPlace00, "jRadioButtonDecilamPlace00", read);
		init.updateIni(jRadioButtonDecilamPlace01, "jRadioButtonDecilamPlace01", read);
		init.updateIni(jRadioButtonDecilamPlace02, "jRadioButtonDecilamPlace02", read);
		init.updateIni(jRadioButtonDecilamPlace03, "jRadioButtonDecilamPlace03", read);
		init.updateIni(jRadioButtonDecilamPlace04, "jRadioButtonDecilamPlace04", read);
		init.updateIni(jRadioButtonDecilamPlace05, "jRadioButtonDecilamPlace05", read);
		init.updateIni(jRadioButtonDecilamPlace06, "jRadioButtonDecilamPlace06", read);
		init.updateIni(jRadioButtonDecilamPlace07, "jRadioButtonDecilamPlace07", read);
		init.updateIni(jRadioButtonDecilamPlace08, "jRadioButtonDecilamPlace08", read);
		init.updateIni(jRadioButtonDecilamPlace09, "jRadioButtonDecilamPlace09", read);
		
		init.updateIni(jTextFieldSaveCsvXyz, "jTextFieldSaveCsvXyz", read);
		
		// Saving happens only after every control has been visited. A null file saves to the
		// default store, and a given file saves to that path.
		if (!read) {
			if (file == null) {
				init.saveFile();
			} else {
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// After a load, the enabled state of the cylinder height and text height fields is
			// refreshed to match the loaded selections. The constructor relies on this for the
			// first correct state.
			updateEnabled();
		}
	}
	
	/** 円柱(3D)選択時に円柱の高さを、テキスト出力時に文字高を入力可能にする */
	private void updateEnabled() {
		// A disabled field keeps its text, so getCylinderHeight and getDxfTextHeight still return
		// values when these fields are greyed out.
		jTextFieldCylinderHeight.setEnabled(jRadioButtonSearchCylinder.isSelected());
		jTextFieldDxfTextHeight.setEnabled(jCheckBoxDxfEntityText.isSelected());
	}
	
	/** ダイアログの実行前に呼び出される */
	void initialize() {
		// This resets the flag before the dialog is shown again, so an earlier OK does not carry
		// over to a showing that ends by closing the window.
		isOK = false;
	}
	
	/**
	 * OK押下処理を実行したかどうか（これがtrueにならないと実際の処理を行わない）<br>
	 * @return OK押下処理を実行したかどうか（これがtrueにならないと実際の処理を行わない）
	 */
	boolean isOK() {
		// The flag is true only when processOk passed validation. Cancel, or closing the window
		// after initialize, leaves it false.
		return isOK;
	}
	
	/**
	 * 基準座標の .sim ファイルを取得する
	 * @return 基準座標の .sim ファイル
	 */
	String getOpenSim() {
		return jTextFieldOpenSim.getText();
	}
	
	/**
	 * LASファイルの入力指定はファイル指定か(0番目）
	 * @return true...ファイルを選択、false...フォルダを選択
	 */
	boolean isFileOrFolderFile0() {
		return jRadioButtonFileOrFolderFile0.isSelected();
	}
	
	/**
	 * LASファイルまたはフォルダの指定(0番目)
	 * @return LASファイルまたはフォルダの指定(0番目)
	 */
	String getOpenLas0() {
		return jTextFieldOpenLas0.getText();
	}
	
	/**
	 * LASファイルの入力指定はファイル指定か(1番目）
	 * @return true...ファイルを選択、false...フォルダを選択
	 */
	boolean isFileOrFolderFile1() {
		return jRadioButtonFileOrFolderFile1.isSelected();
	}
	
	/**
	 * LASファイルまたはフォルダの指定(1番目)
	 * @return LASファイルまたはフォルダの指定(1番目)
	 */
	String getOpenLas1() {
		return jTextFieldOpenLas1.getText();
	}
	
	/**
	 * 半径（メートル）を指定する
	 * @return 半径（メートル）を指定する
	 */
	double getRadius01() {
		// The raw text is converted by StringUtil.parseDouble, and this method performs no range
		// check.
		return StringUtil.parseDouble(jTextFieldRadius01.getText());
	}
	
	/**
	 * 「座標データからLASのポイントの検索範囲」は円でやるか(2D)
	 * @return true...円でやる、false...円柱でやる
	 */
	boolean isSearchCircle() {
		return jRadioButtonSearchCircle.isSelected();
	}
	
	/**
	 * 「座標データからLASのポイントの検索範囲」は円柱でやるか(3D)
	 * @return true...円柱でやる、false...円でやる
	 */
	boolean isSearchCylinder() {
		// The ButtonGroup keeps the two search buttons exclusive, so this normally returns the
		// opposite of isSearchCircle.
		return jRadioButtonSearchCylinder.isSelected();
	}
	
	/**
	 * 「座標データからLASのポイントの検索範囲」の円柱の高さ（メートル）を指定する
	 * @return 「座標データからLASのポイントの検索範囲」の円柱の高さ（メートル）を指定する
	 */
	double getCylinderHeight() {
		return StringUtil.parseDouble(jTextFieldCylinderHeight.getText());
	}
	
	/**
	 * 点検測量結果精度管理表(UAVレーザ再計測)(.csv)（出力ファイル）
	 * @return 点検測量結果精度管理表(UAVレーザ再計測)(.csv)（出力ファイル）
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}
	
	/**
	 * 保存したcsvをExcelで開くのフラグ
	 * @return 保存したcsvをExcelで開くのフラグ
	 */
	boolean isOpenCsvByExcel() {
		return jCheckBoxOpenCsvByExcel.isSelected();
	}
	
	/**
	 * オリジナルデータLASの点の色
	 * @return オリジナルデータLASの点の色
	 */
	Color getColor0() {
		// The colour is read straight from the text field's background, where the colour chooser
		// and the settings loader put it.
		return jTextFieldColor0.getBackground();
	}
	
	/**
	 * 点検測量結果LASの点の色
	 * @return 点検測量結果LASの点の色
	 */
	Color getColor1() {
		return jTextFieldColor1.getBackground();
	}
	
	/**
	 * 標高調整用基準点を中心とする円を出力するか
	 * @return true...標高調整用基準点を中心とする円を出力する、false...標高調整用基準点を中心とする円を出力しない
	 */
	boolean isDxfEntityCircle() {
		return jCheckBoxDxfEntityCircle.isSelected();
	}
	
	/**
	 * 標高調整用基準点を中心とする円の内部のLASの点を出力するか
	 * @return true...標高調整用基準点を中心とする円の内部のLASの点を出力する、false...標高調整用基準点を中心とする円の内部のLASの点を出力しない
	 */
	boolean isDxfEntityPoint() {
		return jCheckBoxDxfEntityPoint.isSelected();
	}
	
	/**
	 * 標高調整用基準点名を出力するか
	 * @return true...標高調整用基準点名を出力する、false...標高調整用基準点名を出力しない
	 */
	boolean isDxfEntityText() {
		return jCheckBoxDxfEntityText.isSelected();
	}
	
	/**
	 * 標高調整用基準点名を出力するときの文字高
	 * @return 標高調整用基準点名を出力するときの文字高
	 */
	double getDxfTextHeight() {
		return StringUtil.parseDouble(jTextFieldDxfTextHeight.getText());
	}
	
	/**
	 * DXFファイルの出力
	 * @return DXFファイルの出力
	 */
	String getSaveDxf0() {
		return jTextFieldSaveDxf0.getText();
	}
	
	/**
	 * 出力XYZ座標の小数点以下桁数
	 */
	int getDecimaPlace() {
		// The buttons are checked in order 0 to 9. Their ButtonGroup allows at most one to be
		// selected, so the first match is the only one.
		if (jRadioButtonDecilamPlace00.isSelected()) return 0;
		if (jRadioButtonDecilamPlace01.isSelected()) return 1;
		if (jRadioButtonDecilamPlace02.isSelected()) return 2;
		if (jRadioButtonDecilamPlace03.isSelected()) return 3;
		if (jRadioButtonDecilamPlace04.isSelected()) return 4;
		if (jRadioButtonDecilamPlace05.isSelected()) return 5;
		if (jRadioButtonDecilamPlace06.isSelected()) return 6;
		if (jRadioButtonDecilamPlace07.isSelected()) return 7;
		if (jRadioButtonDecilamPlace08.isSelected()) return 8;
		if (jRadioButtonDecilamPlace09.isSelected()) return 9;

		// The method reaches this point only when no button in the group is selected. That case is
		// logged and falls back to 4, the same as the layout default.
		ErrorLog.println("LASGetAltitudeDifference3Dialog::getDecimaPlace " + "unknown");
		return 4;
	}
	
	/**
	 * 点のXYZ座標のCSV(.csv)（出力フォルダ）
	 * @return 点のXYZ座標のCSV(.csv)（出力フォルダ）
	 */
	String getSaveCsvXyz() {
		return jTextFieldSaveCsvXyz.getText();
	}
	
	/**
	 * OKを押した場合の入力内容をチェックする
	 * @return false…正しくない、true…正しい
	 */
	private boolean checkValid() {
		// Only the original-data LAS path is checked here, and it is labelled as the input file or
		// folder. The .sim path, the second LAS path and the output paths pass through without a
		// check.
		if(!SwingUtil.checkString(
				menuName, "入力ファイルまたはフォルダ", jTextFieldOpenLas0)) return false;
		
		return true;
	}
	
	/**
	 * ダイアログをメインウィンドウの中心に持ってくる
	 * @param mainFrame メインフレーム
	 */
	void setLocationToCenter(JFrame mainFrame) {
		// 画面（ディスプレイ）からはみ出さないようにする
		// [ダイアログ自身のサイズ] - [メインフレームのサイズ]
		Dimension sizeDialog = getSize();
		// The main frame's size and position are read now, so the dialog should already have its
		// size (for example after pack) for the centring to be correct.
		Dimension sizeMain = mainFrame.getSize();
		Dimension sizeScreen = getToolkit().getScreenSize();
		Point point = mainFrame.getLocation();
		
		// The offsets use integer division. For example, with the main frame at (100, 20) and
		// 1200x800, and the dialog 600x900, the point moves by (300, -50) to (400, -30).
		point.translate((sizeMain.width - sizeDialog.width) / 2, (sizeMain.height - sizeDialog.height) / 2);
		// The point is clamped so the dialog stays on the screen. Continuing the example on a
		// 1920x1080 screen, x stays at min(400, 1320) = 400, and y becomes max(0, min(-30, 180)) =
		// 0. A dialog larger than the screen is pinned to 0.
		point.x = Math.max(0, Math.min(point.x, sizeScreen.width - getSize().width));
		point.y = Math.max(0, Math.min(point.y, sizeScreen.height - getSize().height));
		setLocation(point.x, point.y);
	}
	
	/**
	 * OK押下時の共通処理<br>
	 * チェックを行いisOKをtrueにし、ダイアログを閉じる
	 */
	private void processOk() {
		// 入力のチェックを行う
		if(!checkValid()) return;
		// Validation runs first, so invalid input neither saves settings nor closes the dialog.
		// The settings go to the default store before dispose.
		updateIni(false, null);
		// The flag is set before dispose. This way the caller, unblocked when the modal dialog
		// closes, already sees true.
		isOK = true;
		dispose();
	}
	
	/**
	 * キャンセルボタン押下時の共通処理<br>
	 * isOKをfalseにし、ダイアログを閉じる
	 */
	private void processCancel() {
		// Cancel closes the dialog without saving, so edits made in this showing are not stored.
		isOK = false;
		dispose();
	}
	
	//////////////////////////////////////////////////////////////
	// 以下入力定義保存ファイル操作ボタン処理
	
	/**
	 * 「設定を保存」ボタンが押された
	 */
	private void processInitSave() {
		// ファイル保存ダイアログから保存ファイルを選択する。
		File f = DialogInit.getFileSave(menuName, this);
		if (f == null) {
			// キャンセルされたら何も行わない。
		} else {
			// Saving to the chosen file does not touch the default store that OK writes to.
			updateIni(false, f);
		}
	}
	
	/**
	 * 「設定を開く」ボタンが押された
	 */
	private void processInitOpen() {
		// ファイル選択ダイアログから読み込むファイルを選択する。
		File f = DialogInit.getFileOpen(menuName, this);
		if (f == null) {
			// キャンセルされたら何も行わない。
		} else {
			// Loading goes through the same read path as the constructor, so the enabled states
			// are refreshed after the file is applied.
			updateIni(true, f);
		}
	}
	
	/**
	 * These fields are declared at the end of the class, but instance field initializers run
	 * before the constructor body. They therefore exist when jbInit uses them.
	 */
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JTextField jTextFieldCylinderHeight = new JTextField();
	private final JPanel jPanelCylinderHeight = new JPanel();
}
