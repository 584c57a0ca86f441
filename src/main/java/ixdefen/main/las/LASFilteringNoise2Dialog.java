/*
 * Builds a modal Swing dialog that collects the settings for a LAS point filtering run: the input
 * LAS file or folder, the plane rectangular coordinate system, and an optional polygon file that
 * limits the area to its inside or outside. It also collects the sampling rectangle size, whether
 * the lowest or highest Z is kept, an optional file-name suffix, and output paths for filtered and
 * other points. The constructor lays out the widgets, fills the coordinate system combo box, then
 * restores saved values through DialogInit and recomputes which widgets are enabled. OK checks the
 * input path, writes the current values back to the standard settings file and sets the flag that
 * isOK returns; callers then read each choice through the package-private getters. The save and
 * open settings buttons reuse updateIni with a file the user picks.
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
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * LASFilteringNoise2の対話パネル。
 */
class LASFilteringNoise2Dialog extends JDialog {

	private static final long serialVersionUID = 1L;
	
	// 呼び出し元のアプリケーション名などの情報、初期ファイルの読み書きで使用
	private String menuName; // メニュー名
	/**
	 * Both this and menuName go to every DialogInit built in updateIni, so together they decide
	 * which stored settings the dialog reads and writes.
	 */
	private String classNameAction; // アクションのクラス名

	// OKによるダイアログの終了か、それ以外か
	private boolean isOK;

	// GUIの入出力部品の親で、すべての部品をもち、それを経由して実行中のアプリケーションの情報も参照できる。
	private AppMediator appMediator;

	/**
	 * Filled by SwingUtil in the constructor after jbInit; getCoordSystemNumber returns the
	 * zero-based selected index plus one, so index 0 gives system 1, index 8 gives 9, and no
	 * selection (index -1) gives 0.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();

	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JButton jButtonOpenLas = new JButton();
	private final JPanel jPanelOpenLas = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final BorderLayout bl_jPanelOpenLas = new BorderLayout();
	private final JPanel jPanelFileOrFolder = new JPanel();
	/**
	 * Both buttons share buttonGroupFileOrFolder; the choice decides whether the LAS choosers pick
	 * files or folders, and the suffix controls can be enabled only in folder mode.
	 */
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveLasTarget = new JPanel();
	private final JTextField jTextFieldSaveLasTarget = new JTextField();
	private final JButton jButtonSaveLasTarget = new JButton();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace2 = new JLabel("");

	private final JPanel jPanelSaveLasOthers = new JPanel();
	private final JTextField jTextFieldSaveLasOthers = new JTextField();
	private final JButton jButtonSaveLasOthers = new JButton();

	/**
	 * Starts checked; while unchecked, getSaveLasOthers returns null instead of the field text.
	 */
	private final JCheckBox jCheckBoxSaveLasOthers = new JCheckBox("");
	
	private final JPanel jPanelSamplingSize = new JPanel();
	/**
	 * Default text is "1.0"; getSamplingSize parses whatever text is here when it is called.
	 */
	private final JTextField jTextFieldSamplingSize =
		new JTextField(); 
	
	private final JPanel jPanelElevMinMax = new JPanel();
	private final JRadioButton jRadioButtonElevationMin = new JRadioButton();
	private final JRadioButton jRadioButtonElevationMax = new JRadioButton();
	private final ButtonGroup buttonGroupAltitude = new ButtonGroup();
    private final JLabel jLabelSpace1 = new JLabel("");
    private final JPanel jPanelCoordSystemNumber = new JPanel();

    private final JPanel jPanelOpenFile = new JPanel();
    private final JTextField jTextFieldOpenFile = new JTextField();
    /**
     * Gates the polygon file field, its chooser button and the inside/outside radio buttons
     * through updateEnabled.
     */
    private final JCheckBox jCheckBoxOpenFile = new JCheckBox("指定");
    private final JButton jButtonOpenFile = new JButton();
    private final JPanel jPanelInsideOutside = new JPanel();
    private final JRadioButton jRadioButtonPolygonInside = new JRadioButton();
    private final JRadioButton jRadioButtonPolygonOutside = new JRadioButton();
    private final ButtonGroup buttonGroupPolygon = new ButtonGroup();
	private final JPanel jPanelSaveFileSuffix = new JPanel();
	/**
	 * Enabled only in folder mode; isSaveFileSuffix and getSaveFileSuffix test its enabled state
	 * as well as its selection.
	 */
	private final JCheckBox jCheckBoxSaveFileSuffix = new JCheckBox("");
	private final JTextField jTextFieldSaveFileSuffix = new JTextField();

	/**
	 * コンストラクタ。
	 * @param menuName 処理名、メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file 読み込む設定ファイル、nullなら標準の初期ファイル
	 * @param appMediator アプリ全体の状況を一括管理するmediatorの参照
	 */
	LASFilteringNoise2Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {

		super();
		setTitle(menuName +" --- 「バッチ処理(複数メニュー指定)」対応");

		this.menuName = menuName;
		this.classNameAction = classNameAction;

		this.appMediator = appMediator;

		// GUIの部品を初期化。
		try {
			// Widgets must be built before the combo box is filled and before updateIni copies
			// saved values into them; an exception here is only printed and construction goes on.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 平面直角座標系選択のコンボボックスを更新。
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		// 初期ファイルを読み込み更新。
		updateIni(true, file);
	}

	/**
	 * jPanelCenter is a 13-row grid and this method adds exactly 13 children to it, so rows appear
	 * in the order of the add calls; adding another child without raising the row count makes
	 * GridLayout spread the children over two columns.
	 */
	private void jbInit() throws Exception {
		// ボタンと入力部分のレイアウトのグリッドを設定
		jPanelCenter.setLayout(new GridLayout(13, 0, 0, 0));

		// 定義で使用する複数のコンポーネントを配置。コンポーネントは、縦に配置して、処理の流れに対応させる。
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel
			.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processButtonCancel();
				}
			});
		// Being modal, the caller's setVisible(true) blocks until OK or cancel disposes the
		// dialog, after which isOK and the getters can be read.
		this.setModal(true);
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
		
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		// First grid row; its two-column layout is set near the end of this method, which still
		// applies because layout is done when the dialog is shown.
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// Switching mode calls updateEnabled, which enables the suffix checkbox only while the
		// folder button is selected.
		jRadioButtonFileOrFolderFile.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// 選択状態でwidgetの状態を変更する
				updateEnabled();
			}
		});
		// File mode is the default until updateIni restores a saved choice.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// 選択状態でwidgetの状態を変更する
				updateEnabled();
			}
		});
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOpenLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The mode is read when the button is clicked, so the chooser picks a file or a
				// folder to match the current radio button and writes the result into
				// jTextFieldOpenLas.
				DialogOpen.selectOpenLas(
					// ファイル指定かフォルダ指定のラジオボタンを参照し、ファイルあるいはフォルダを選択
					jRadioButtonFileOrFolderFile.isSelected(), 
					jTextFieldOpenLas, 
					0, 
					appMediator.getLandFrame());
			}
		});
		jButtonOpenLas.setText("選択...");
		jPanelCenter.add(jPanelOpenLas);
		jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)　入力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenLas.setLayout(bl_jPanelOpenLas);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// ヘルプの処理
				DialogHelp.processHelp("LASFilteringNoise2Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.add(jLabelSpace0);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		
				jPanelCenter.add(jPanelCoordSystemNumber);
				jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
				jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
				jPanelOpenFile.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "範囲指定DXF、シェープファイル、kml・kmz", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
				
				jPanelCenter.add(jPanelOpenFile);
				jPanelOpenFile.setLayout(new BorderLayout());
				jTextFieldOpenFile.setHorizontalAlignment(SwingConstants.LEFT);
				
				jPanelOpenFile.add(jTextFieldOpenFile, BorderLayout.CENTER);
				jCheckBoxOpenFile.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						updateEnabled();
					}
				});
				
				jPanelOpenFile.add(jCheckBoxOpenFile, BorderLayout.WEST);
				jButtonOpenFile.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						File file = DifferentExtensions.selectOpenFile(appMediator.getLandFrame());
						// ダイアログがキャンセルの時は、画面の表記を変更しない
						if (file != null) {
							jTextFieldOpenFile.setText(file.getAbsolutePath());
						}
					}
				});
				jButtonOpenFile.setText("選択...");
				
				jPanelOpenFile.add(jButtonOpenFile, BorderLayout.EAST);
				jPanelInsideOutside.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "フィルタリング処理の対象", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
				
				jPanelCenter.add(jPanelInsideOutside);
						// Rows set to 0 with three columns gives each radio button one third of
						// the row, leaving the third cell empty.
						GridLayout gridLayoutInsideOutside = new GridLayout();
						gridLayoutInsideOutside.setColumns(3);
						gridLayoutInsideOutside.setRows(0);
						
						jPanelInsideOutside.setLayout(gridLayoutInsideOutside);
						buttonGroupPolygon.add(jRadioButtonPolygonInside);
						jRadioButtonPolygonInside.setText("ポリゴンの内側");
						// Inside is the default; the pair share buttonGroupPolygon, so selecting
						// one clears the other.
						jRadioButtonPolygonInside.setSelected(true);
						
						jPanelInsideOutside.add(jRadioButtonPolygonInside);
						buttonGroupPolygon.add(jRadioButtonPolygonOutside);
						jRadioButtonPolygonOutside.setText("ポリゴンの外側");
						
						jPanelInsideOutside.add(jRadioButtonPolygonOutside);
				
		jPanelCenter.add(jLabelSpace1);
		jPanelSamplingSize.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "サンプリングの矩形サイズ(メートル)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		
		jPanelCenter.add(jPanelSamplingSize);
		// Four columns with a single text field keeps the field at a quarter of the row width.
		jPanelSamplingSize.setLayout(new GridLayout(0, 4, 0, 0));
		jTextFieldSamplingSize.setText("1.0");
		jTextFieldSamplingSize.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldSamplingSize.setColumns(10);
		
		jPanelSamplingSize.add(jTextFieldSamplingSize);
		jPanelElevMinMax.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "残すポイントのZ値", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		
		jPanelCenter.add(jPanelElevMinMax);
				GridLayout gridLayoutElevMinMax = new GridLayout();
				gridLayoutElevMinMax.setColumns(4);
				gridLayoutElevMinMax.setRows(0);
				
				jPanelElevMinMax.setLayout(gridLayoutElevMinMax);
				buttonGroupAltitude.add(jRadioButtonElevationMin);
				jRadioButtonElevationMin.setText("最も低いZ値");
				// Lowest Z is the default; both buttons share buttonGroupAltitude and each takes a
				// quarter of the four-column row.
				jRadioButtonElevationMin.setSelected(true);
				
				jPanelElevMinMax.add(jRadioButtonElevationMin);
				buttonGroupAltitude.add(jRadioButtonElevationMax);
				jRadioButtonElevationMax.setText("最も高いZ値");
				
				jPanelElevMinMax.add(jRadioButtonElevationMax);
		jPanelCenter.add(jLabelSpace2);
		
		// jPanelFileOrFolderは配置済み
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
				
		jPanelSaveLasTarget.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)　出力　フィルタリング",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
				jPanelSaveLasTarget.setLayout(new BorderLayout());
				jTextFieldSaveLasTarget.setHorizontalAlignment(SwingConstants.LEFT);
				
				jPanelSaveLasTarget.add(jTextFieldSaveLasTarget, BorderLayout.CENTER);
				// Like the input chooser, this reads the file or folder mode at click time and
				// writes the chosen path into jTextFieldSaveLasTarget.
				jButtonSaveLasTarget.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// ファイル指定かフォルダ指定のラジオボタンを参照し、ファイルあるいはフォルダを選択
						DialogSave.selectSaveLas(
							jRadioButtonFileOrFolderFile.isSelected(), 
							jTextFieldSaveLasTarget,
							appMediator.getLandFrame());
					}
				});
				
				jPanelSaveFileSuffix.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "接尾辞、「_0.5mesh」「_0.125mesh」等", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
				
				// Added before jPanelSaveLasTarget, so the suffix row sits above the filtered
				// output row even though the target panel's widgets are set up first.
				jPanelCenter.add(jPanelSaveFileSuffix);
				jPanelSaveFileSuffix.setLayout(new BorderLayout());
				jCheckBoxSaveFileSuffix.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						updateEnabled();
					}
				});
				
				
				jPanelSaveFileSuffix.add(jCheckBoxSaveFileSuffix, BorderLayout.WEST);
				// Default suffix text; it only reaches callers while folder mode is on and the
				// suffix checkbox is checked.
				jTextFieldSaveFileSuffix.setText("_0.125mesh");
				jTextFieldSaveFileSuffix.setHorizontalAlignment(SwingConstants.LEFT);
				
				jPanelSaveFileSuffix.add(jTextFieldSaveFileSuffix, BorderLayout.CENTER);
				jButtonSaveLasTarget.setText("選択...");
				
				jPanelSaveLasTarget.add(jButtonSaveLasTarget, BorderLayout.EAST);
				
						jPanelCenter.add(jPanelSaveLasTarget);
				jPanelSaveLasOthers.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)出力　フィルタリング以外", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
				
				jPanelCenter.add(jPanelSaveLasOthers);
				jPanelSaveLasOthers.setLayout(new BorderLayout());
				// Fires when Enter is pressed in the field; updateEnabled reads only checkboxes
				// and radio buttons, so this just re-applies the current enabled states.
				jTextFieldSaveLasOthers.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// 選択状態でwidgetの状態を変更する
						updateEnabled();
					}
				});
				
				jTextFieldSaveLasOthers.setHorizontalAlignment(SwingConstants.LEFT);
				
				jPanelSaveLasOthers.add(jTextFieldSaveLasOthers, BorderLayout.CENTER);
				jButtonSaveLasOthers.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// ファイル指定かフォルダ指定のラジオボタンを参照し、ファイルあるいはフォルダを選択
						DialogSave.selectSaveLas(
							jRadioButtonFileOrFolderFile.isSelected(), 
							jTextFieldSaveLasOthers,
							appMediator.getLandFrame());
					}
				});
				jButtonSaveLasOthers.setText("選択...");
				
				jPanelSaveLasOthers.add(jButtonSaveLasOthers, BorderLayout.EAST);
				
				jPanelSaveLasOthers.add(jCheckBoxSaveLasOthers, BorderLayout.WEST);
				jCheckBoxSaveLasOthers.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// 選択状態でwidgetの状態を変更する
						updateEnabled();
					}
				});
				// setSelected fires no action event, so the enabled states matching this default
				// come from the updateEnabled call at the end of the reading updateIni.
				jCheckBoxSaveLasOthers.setSelected(true);
		
		// A JDialog content pane uses BorderLayout by default, so the grid fills the center and
		// the button row sits along the bottom.
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * 初期ファイルを読み出して、更新する。
	 * read がtrueならば読み込み、そうでないなら書き込み。
	 * @param read 初期ファイルの読み込みの時に true、更新の時に false
	 * @param file 設定ファイル、nullなら標準の初期ファイル
	 */
	void updateIni(boolean read, File file) {

		// コンストラクタで読み込み時はファイルが指定されないが、ボタンで選択した時はファイルが指定されている。
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// When reading, the file is loaded first so the updateIni calls below copy stored values
		// into the widgets; when writing, the same calls copy widget values into dialogInit, and
		// the save further down runs only after all of them.
		if (read) {
			if (file == null) { 
				// コンストラクタ時。
				dialogInit.readFile();
			} else {
				// ボタン「設定を開く」、ファイル選択後。
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		
		// Each string is the key a widget's value is stored under; changing a key stops the dialog
		// from finding values already saved under the old one.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);
		
		dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", read);

		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, read);
	
		dialogInit.updateIni(jCheckBoxOpenFile, "jCheckBoxOpenFile", read);
		dialogInit.updateIni(jTextFieldOpenFile, "jTextFieldOpenFile", read);
		
		dialogInit.updateIni(jRadioButtonPolygonInside, "jRadioButtonPolygonInside", read);
		dialogInit.updateIni(jRadioButtonPolygonOutside, "jRadioButtonPolygonOutside", read);
		
		dialogInit.updateIni(jTextFieldSamplingSize, "jTextFieldSamplingSize", read);
		
		dialogInit.updateIni(jRadioButtonElevationMin, "jRadioButtonElevationMin", read);
		dialogInit.updateIni(jRadioButtonElevationMax, "jRadioButtonElevationMax", read);
		
		dialogInit.updateIni(jCheckBoxSaveFileSuffix, "jCheckBoxSaveFileSuffix", read);
		dialogInit.updateIni(jTextFieldSaveFileSuffix, "jTextFieldSaveFileSuffix", read);
		
		dialogInit.updateIni(jTextFieldSaveLasTarget, "jTextFieldSaveLasTarget", read);
		// This checkbox is stored under the key written here rather than its field name, so
		// renaming the key would drop settings saved earlier.
		dialogInit.updateIni(jCheckBoxSaveLasOthers, "jCheckBoxRgbMin", read);
		dialogInit.updateIni(jTextFieldSaveLasOthers, "jTextFieldSaveLasOthers", read);
		
		// A null file writes the standard settings file, as OK does; a given file comes from the
		// save settings button and is written with the application's report object.
		if (!read) {
			if (file == null) {
				// お互いに対をなす、ファイル読み込み、書き込みメソッドを選択
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// Restored selections may not match the current enabled states, so they are recomputed
			// after reading; writing changes no widget, so nothing needs recomputing.
			this.updateEnabled();
		}
	}

	/**
	 * 選択状態に応じてダイアログの部品のenabledを更新する。
	 */
	private void updateEnabled() {
		
		// フィルタリングのポリゴンファイルのenabled
		boolean isCommon = jCheckBoxOpenFile.isSelected();
		// The polygon path, chooser and inside/outside choice all follow the single checkbox.
		jTextFieldOpenFile.setEnabled(isCommon);
		jButtonOpenFile.setEnabled(isCommon);
		jRadioButtonPolygonInside.setEnabled(isCommon);
		jRadioButtonPolygonOutside.setEnabled(isCommon);
		
		// その他出力のenabledは、jCheckBoxSaveLasOthers によって変わるようにする
		boolean isOthers = jCheckBoxSaveLasOthers.isSelected();
		jTextFieldSaveLasOthers.setEnabled(isOthers);
		jButtonSaveLasOthers.setEnabled(isOthers);
		
		// フォルダを選択した時だけ、接尾辞の変更が可能になる。
		boolean isFolder = jRadioButtonFileOrFolderFolder.isSelected();
		// 接尾辞の指定のチェックが可能かどうかを設定
		jCheckBoxSaveFileSuffix.setEnabled(isFolder);
		// In folder mode with the suffix unchecked, the checkbox is enabled and the text field
		// disabled; in file mode both are disabled whatever the checkbox shows, and
		// isSaveFileSuffix then returns false.
		if (isFolder) {
			boolean isSave = jCheckBoxSaveFileSuffix.isSelected();
			jTextFieldSaveFileSuffix.setEnabled(isSave);
		} else {
			jTextFieldSaveFileSuffix.setEnabled(false);
		}
	}

	/**
	 * OKボタンの状態を初期化する。
	 */
	void initialize() {
		// OK、キャンセルの状態を設定
		isOK = false;
	}

	/**
	 * OKボタンの処理を行い、このクラスの外からisOKメソッドで、その状態を参照するインタフェース。
	 * @return OKボタンの選択時はtrue。
	 */
	boolean isOK() {
		// Returns the flag set by the buttons; because initialize resets it to false, a reused
		// dialog does not report an earlier OK.
		return this.isOK;
	}


	/**
	 *  ファイルを選択かフォルダを選択
	 */
	boolean isFileOrFolderFile() {
		// True for file mode; false means the folder button is selected, since the two share one
		// ButtonGroup and file is selected by default.
		return jRadioButtonFileOrFolderFile.isSelected();
	}
	/**
	 * @return 入力LASの指定を取得する。
	 */
	String getOpenLas() {
		// Returns the raw text, a file or a folder path depending on isFileOrFolderFile;
		// checkValid requires it to pass SwingUtil.checkString before OK closes the dialog.
		return jTextFieldOpenLas.getText();
	}

	/**
	 * @return 平面直角座標系番号を取得する。
	 */
	final int getCoordSystemNumber() {
		// 0からindexが始まる
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}
	
	/**
	 * @return フィルタリングするポリゴンファイルのチェックの有無
	 */
	boolean isOpenFile() {
		return jCheckBoxOpenFile.isSelected();
	}
	
	/**
	 * @return フィルタリングするポリゴンファイルの指定を取得する。
	 */
	String getOpenFile() {
		// The text is returned even while the checkbox is off and the field disabled, so
		// isOpenFile tells whether it applies.
		return jTextFieldOpenFile.getText();
	}
	
	/**
	 * @return フィルタリングするポリゴンファイルの内側を選択
	 */
	boolean isPolygonInside() {
		// Shares buttonGroupPolygon with isPolygonOutside, so the two are never both true.
		return jRadioButtonPolygonInside.isSelected();
	}
	/**
	 * @return フィルタリングするポリゴンファイルの外側を選択
	 */
	boolean isPolygonOutside() {
		return jRadioButtonPolygonOutside.isSelected();
	}
	
	/**
	 * @return 矩形状の範囲のサイズ
	 */
	double getSamplingSize() {
		// The field text gives the side of the sampling rectangle in metres, per the panel title,
		// converted by StringUtil.parseDouble.
		return StringUtil.parseDouble(jTextFieldSamplingSize.getText());
	}
	/**
	 * @return 同じセル内に最小Z値をもつものを選択
	 */
	boolean isElevationMin() {
		// Shares buttonGroupAltitude with isElevationMax, so the two are never both true.
		return jRadioButtonElevationMin.isSelected();
	}
	/**
	 * @return 同じセル内に最大Z値をもつものを選択
	 */
	boolean isElevationMax() {
		return jRadioButtonElevationMax.isSelected();
	}
	
	/**
	 * @return 接尾辞を付けるかどうか
	 */
	boolean isSaveFileSuffix() {
		// Reads the enabled state set by updateEnabled, so in file mode this is false even when
		// the checkbox is still checked from an earlier folder-mode choice.
		if (jCheckBoxSaveFileSuffix.isEnabled()) {
			return jCheckBoxSaveFileSuffix.isSelected();
		} else {
			// 無条件で無効にする
			return false;
		}
	}
	
	/**
	 *  接尾辞の文字列を取得。
	 */
	String getSaveFileSuffix() {
		// Only folder mode with the checkbox checked returns the field text, for example
		// "_0.125mesh"; file mode or an unchecked box gives an empty string, so callers can append
		// the result without a further test.
		if (jCheckBoxSaveFileSuffix.isEnabled()) {
			if (jCheckBoxSaveFileSuffix.isSelected()) {
				
				String text = jTextFieldSaveFileSuffix.getText();
				if (text == null) {
					return "";
				} else {
					return text;
				}
			} else {
				// 出力しないので、空白
				return "";
			}
		} else {
			// 無条件で無効にする
			return "";
		}
	}
	
	/**
	 * @return フィルタリングしたLAS出力ファイル名を取得する。
	 */
	String getSaveLasTarget() {
		// Returned as typed in either mode, since the target output field is never disabled by
		// updateEnabled.
		return jTextFieldSaveLasTarget.getText();
	}

	String getSaveLasOthers() {
		// Returns null rather than an empty string when unchecked, so callers can tell no second
		// output apart from a checked box with an empty path.
		if (jCheckBoxSaveLasOthers.isSelected()) {
			return jTextFieldSaveLasOthers.getText();
		} else {
			// 出力しない時はnull
			return null;
		}
	}
	
	// 設定値に問題ないか否かをチェックする。
	private boolean checkValid() {

		// Only the input field is checked here; SwingUtil.checkString gets menuName and the field
		// label, and a false result makes processButtonOK return early so the dialog stays open.
		if (SwingUtil.checkString(menuName, "入力ファイルまたはフォルダ", jTextFieldOpenLas) == false) {
			return false;
		}

		return true;
	}
	/**
	 * ダイアログの位置を中央にする。
	 * @param parent 親であるJFrame
	 */
	void setLocationToCenter(JFrame parent) {

		// サイズの取得
		Dimension size = this.getSize();

		// 親ウインドウのサイズと位置を取得
		Dimension parentSize = parent.getSize();
		// Sizes are read when this is called, so the dialog must already be sized; with a zero
		// size its top-left corner, not its middle, lands on the parent's center.
		Dimension dim = this.getToolkit().getScreenSize();
		// Example: a parent at (100, 50) sized 800x600 and a dialog of 400x300 translate by (200,
		// 150), giving (300, 200).
		Point parentLoc = parent.getLocation();

		// 親ウインドウの中央
		parentLoc.translate(
			(parentSize.width - size.width) / 2,
			(parentSize.height - size.height) / 2);

		// サイズ調整
		// ただし、画面の外部にはみ出さないようにする
		parentLoc.x = Math.max(0, Math.min(parentLoc.x, dim.width - this.getSize().width));
		// Each coordinate is clamped to the range 0 to screen size minus dialog size; a dialog
		// taller than the screen makes the upper bound negative, and max then pins it to 0.
		parentLoc.y = Math.max(0, Math.min(parentLoc.y, dim.height - this.getSize().height));
		this.setLocation(parentLoc.x, parentLoc.y);
	}

	/**
	 * Order matters: validate, save to the standard settings file, set the flag, then dispose; a
	 * failed check saves nothing and leaves isOK unchanged.
	 */
	private void processButtonOK() {

		// 設定値に問題ないか否かをチェックする。
		if (this.checkValid() == false) {
			return;
		}

		this.updateIni(false, null);
		this.isOK = true;
		dispose();
	}

	/**
	 * Cancel writes nothing to the settings file, so the next dialog built for this menu restores
	 * the values saved by the last OK or save.
	 */
	private void processButtonCancel() {
		this.isOK = false;
		dispose();
	}
	
	/**
	 * A null file means the chooser was cancelled and nothing is written; the dialog stays open
	 * and isOK is not touched.
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * Loads the chosen file into the widgets; updateIni then reruns updateEnabled so enabled
	 * states follow the loaded values.
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
