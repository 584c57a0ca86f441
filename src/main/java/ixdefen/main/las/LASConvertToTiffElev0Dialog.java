/*
 * A modal Swing dialog that gathers the settings for turning LAS point data into an elevation
 * TIFF: input file or folder, plane rectangular coordinate system number, grid interval, search
 * radius ratio, which LAS point gives each grid cell its elevation, the pitch used for the mode
 * method, a world-file flag, the TIFF output path and an optional LAS output path. The constructor
 * builds the layout through jbInit, adds the LAS output row, then loads stored settings through
 * updateIni(true, ...), which ends by calling updateEnabled so dependent controls match the loaded
 * values. The caller shows the dialog, then reads isOK and the package-private getters once it
 * closes. isOK becomes true only after OK passes checkValid, and by then the settings have been
 * written to the default settings file. Every control is stored and restored by DialogInit under
 * its own field name as the key.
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
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;

/**
 * 選択ダイアログ。
 *
 */
class LASConvertToTiffElev0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Filled by SwingUtil in the constructor after jbInit has put it on its panel. Its selected
	 * index plus one is the coordinate system number returned by getCoordSystemNumber.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JButton jButtonOpenLas = new JButton();
	private final JPanel jPanelOpenLas = new JPanel();
	private final JPanel jPanelCenter = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final BorderLayout bl_jPanelOpenLas = new BorderLayout();
	private final JPanel jPanelFileOrFolder = new JPanel();
	/**
	 * File mode is selected by default. Its state is passed to each chooser button and returned by
	 * isFileOrFolderFile.
	 */
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton(
			"ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton(
			"フォルダを指定");
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelGridInterval = new JPanel();
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final ButtonGroup buttonGroupGridInterval = new ButtonGroup();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	/**
	 * The digits in each grid-interval name give the interval in millimetres. For example, 000250
	 * is the 25cm button, and getGridInterval returns 0.25 for it.
	 */
	private final JRadioButton jRadioBottonGridInterval000010 = new JRadioButton(
			"1cm");

	/**
	 * Used as the title base, as the section for DialogInit and as the context for
	 * SwingUtil.checkString messages.
	 */
	private String menuName;
	private String classNameAction;
	/**
	 * Set to true only in processButtonOK, and reset by initialize and processButtonCancel.
	 */
	private boolean isOK;
	/**
	 * Supplies the parent frame for the chooser dialogs and the report object for reading or
	 * saving a chosen settings file.
	 */
	private AppMediator appMediator;
	private final JRadioButton jRadioBottonGridInterval000020 = new JRadioButton(
			"2cm");
	private final JRadioButton jRadioBottonGridInterval000050 = new JRadioButton(
			"5cm");
	private final JRadioButton jRadioBottonGridInterval000100 = new JRadioButton(
			"10cm");
	private final JRadioButton jRadioBottonGridInterval000250 = new JRadioButton(
			"25cm");
	private final JRadioButton jRadioBottonGridInterval000500 = new JRadioButton(
			"50cm");
	private final JRadioButton jRadioBottonGridInterval001000 = new JRadioButton(
			"1m");
	private final JRadioButton jRadioBottonGridInterval002000 = new JRadioButton(
			"2m");
	private final JRadioButton jRadioBottonGridInterval005000 = new JRadioButton(
			"5m");
	private final JRadioButton jRadioBottonGridInterval010000 = new JRadioButton(
			"10m");
	/**
	 * Empty labels that take up whole rows of the centre grid to space the sections apart.
	 */
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelSaveTif = new JPanel();
	private final JTextField jTextFieldSaveTif = new JTextField();
	private final JButton jButtonSaveTif = new JButton();
	private final JPanel jPanelSearchRadius = new JPanel();
	/**
	 * The search-radius names carry the ratio times 10000. For example, 07071 is the √2/2 choice.
	 */
	private final JRadioButton jRadioButtonSearchRadius05000 = new JRadioButton(
			"0.5");
	private final JRadioButton jRadioButtonSearchRadius07071 = new JRadioButton(
			"0.7071");
	private final ButtonGroup buttonGroupSearchRadius = new ButtonGroup();
	private final JRadioButton jRadioButtonSearchRadius01000 = new JRadioButton(
			"0.1");
	private final JPanel jPanelSaveWorldFile = new JPanel();
	/**
	 * Unchecked by default, so no world file is requested unless the user or loaded settings turn
	 * it on.
	 */
	private final JCheckBox jCheckBoxSaveWorldFile = new JCheckBox(
			"ワールドファイル(.tfw)も保存する");
	private final JPanel jPanelReferPoint = new JPanel();
	/**
	 * Each reference-point button has its own listener that calls updateEnabled, because the pitch
	 * row applies only to the mode method.
	 */
	private final JRadioButton jRadioButtonReferPointIsHighest = new JRadioButton(
			"範囲内で最も高いLASのポイント");
	private final JRadioButton jRadioButtonReferPointIsNearest = new JRadioButton(
			"グリッドに最も近いLASのポイント");
	private final ButtonGroup buttonGroupReferPoint = new ButtonGroup();
	private final JRadioButton jRadioButtonReferPointIsLowest = new JRadioButton(
			"範囲内で最も低いLASのポイント");
	private final JRadioButton jRadioButtonReferPointIsMedian = new JRadioButton(
			"範囲内の中央値");
	private final JRadioButton jRadioButtonReferPointIsMode = new JRadioButton(
			"範囲内の最頻値");
	private final JPanel jPanelElevationPitch = new JPanel();
	/**
	 * The pitch names give millimetres: 0010 is 1cm and maps to 0.01 in getElevationPitch. These
	 * buttons are enabled only while the mode method is selected.
	 */
	private final JRadioButton jRadioButtonElevationPitch0005 = new JRadioButton(
			"5mm");
	private final JRadioButton jRadioButtonElevationPitch0001 = new JRadioButton(
			"1mm");
	private final JRadioButton jRadioButtonElevationPitch0010 = new JRadioButton(
			"1cm");
	private final JRadioButton jRadioButtonElevationPitch0002 = new JRadioButton(
			"2mm");
	private final ButtonGroup buttonGroupElevationPitch = new ButtonGroup();
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelSaveLas = new JPanel();
	private final JTextField jTextFieldSaveLas = new JTextField();
	private final JButton jButtonSaveLas = new JButton();
	/**
	 * The label is empty. This checkbox decides whether the LAS path field and its chooser are
	 * enabled, and whether getSaveLas returns a path at all.
	 */
	private final JCheckBox jCheckBoxSaveLas = new JCheckBox("");

	/**
	 * コンストラクタ。
	 */
	LASConvertToTiffElev0Dialog(String menuName, String classNameAction,
			File iniFile, AppMediator appMediator) {
		setTitle(menuName
				+ " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// If jbInit throws, the trace is printed and construction goes on with whatever layout had
		// been built so far.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after jbInit because the combo box is added to its panel there.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber); // 平面直角座標系番号コンボボックスの初期化
		// These two rows are added after the eleven rows jbInit puts on the centre panel. That
		// gives 13 rows, matching its GridLayout(13, 1): file/folder, input, spacer, coordinate
		// system, grid interval, search radius, reference point, pitch, spacer, world file, TIFF
		// output, spacer, LAS output.
		jPanelCenter.add(jLabelSpace2);

		jPanelSaveLas
				.setBorder(new TitledBorder(
						new EtchedBorder(EtchedBorder.LOWERED,
								Color.white,
								new Color(160, 160, 160)),
						"LAS(.las)出力\u3000TIFのグリッドに対応するXYZ座標",
						TitledBorder.LEADING, TitledBorder.CENTER,
						null, Color.black));
		jPanelCenter.add(jPanelSaveLas); // 保存ファイル(.las)
		jPanelSaveLas.setLayout(new BorderLayout());
		jTextFieldSaveLas.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
		jButtonSaveLas.addActionListener(new java.awt.event.ActionListener() {
			// 選択ボタン
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Passes the file/folder mode flag, so the chooser for the LAS output path follows
				// the same mode as the input.
				DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile
						.isSelected(), jTextFieldSaveLas, appMediator
						.getLandFrame());
			}
		});
		jButtonSaveLas.setText("選択...");
		jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST); // 保存ファイル(.las)指定用の選択ボタン
		// Toggling the checkbox enables or disables the LAS path field and its button right away.
		jCheckBoxSaveLas.addActionListener(new java.awt.event.ActionListener() { // チェックボックス
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSaveLas.add(jCheckBoxSaveLas, BorderLayout.WEST); // 保存ファイル使用可

		// Runs last so stored values overwrite the defaults set above, and the enabled state is
		// computed from them. A null iniFile means the default settings file.
		updateIni(true, iniFile); // 初期ファイル入力

	}

	/**
	 * 初期化。
	 */
	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				processButtonCancel();
			}
		});
		// Being modal, showing the dialog blocks the caller until dispose is called. That is why
		// the caller can read isOK and the getters right after it is shown.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				processButtonInitOpen();
			}
		});
		// Thirteen fixed rows: eleven are added in this method and two more in the constructor.
		jPanelCenter.setLayout(new GridLayout(13, 1, 0, 0));
		jPanelFileOrFolder
				.setBorder(new TitledBorder(
						null,
						"ファイル指定あるいはフォルダ指定",
						TitledBorder.LEADING, TitledBorder.CENTER, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		// Zero rows means as many rows as needed. Two columns put both mode buttons side by side.
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		// ファイルモードフォルダモード選択ラジオボタンの設定
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

		jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);

		jButtonOpenLas.addActionListener(new java.awt.event.ActionListener() {
			// 選択ボタン
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile
						.isSelected(), jTextFieldOpenLas,
						0,
						appMediator.getLandFrame());
			}
		});
		jButtonOpenLas.setText("選択...");
		jPanelOpenLas
				.setBorder(new TitledBorder(
						UIManager.getBorder("TitledBorder.border"),
						"LASファイル(.las)入力（座標は平面直角座標系）",
						TitledBorder.LEADING, TitledBorder.CENTER, null,
						new Color(0, 0, 0)));
		jPanelOpenLas.setLayout(bl_jPanelOpenLas);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelCenter.add(jPanelOpenLas); // 入力ファイル(.las)指定用
		jPanelCenter.add(jLabelSpace0);

		jPanelCoordSystemNumber
				.setBorder(new TitledBorder(
						UIManager.getBorder("TitledBorder.border"),
						"平面直角座標系番号（tifファイルのタグに記録）",
						TitledBorder.LEADING, TitledBorder.CENTER, null,
						new Color(0, 0, 0)));
		jPanelCenter.add(jPanelCoordSystemNumber); // 平面直角座標系番号選択
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);

		jPanelGridInterval.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), "保存するグリッドの間隔",
				TitledBorder.LEADING, TitledBorder.CENTER, null, new Color(0,
						0, 0)));

		jPanelCenter.add(jPanelGridInterval);
		// Ten columns hold all ten interval buttons on one row.
		jPanelGridInterval.setLayout(new GridLayout(0, 10, 0, 0));
		// グリッド間隔ラジオボタンの設定(.tif)
		buttonGroupGridInterval.add(jRadioBottonGridInterval000010);
		jPanelGridInterval.add(jRadioBottonGridInterval000010);
		buttonGroupGridInterval.add(jRadioBottonGridInterval000020);
		jPanelGridInterval.add(jRadioBottonGridInterval000020);
		buttonGroupGridInterval.add(jRadioBottonGridInterval000050);
		jPanelGridInterval.add(jRadioBottonGridInterval000050);
		buttonGroupGridInterval.add(jRadioBottonGridInterval000100);
		jPanelGridInterval.add(jRadioBottonGridInterval000100);
		buttonGroupGridInterval.add(jRadioBottonGridInterval000250);
		jPanelGridInterval.add(jRadioBottonGridInterval000250);
		buttonGroupGridInterval.add(jRadioBottonGridInterval000500);
		jPanelGridInterval.add(jRadioBottonGridInterval000500);
		buttonGroupGridInterval.add(jRadioBottonGridInterval001000);
		// The 1m default holds until updateIni loads a stored choice.
		jRadioBottonGridInterval001000.setSelected(true); // 初期値：1m
		jPanelGridInterval.add(jRadioBottonGridInterval001000);
		buttonGroupGridInterval.add(jRadioBottonGridInterval002000);
		jPanelGridInterval.add(jRadioBottonGridInterval002000);
		buttonGroupGridInterval.add(jRadioBottonGridInterval005000);
		jPanelGridInterval.add(jRadioBottonGridInterval005000);
		buttonGroupGridInterval.add(jRadioBottonGridInterval010000);
		jPanelGridInterval.add(jRadioBottonGridInterval010000);

		jPanelSearchRadius.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"グリッドからLASのポイントの検索範囲（グリッドの間隔を基準に半径を指定）",
				TitledBorder.LEADING, TitledBorder.CENTER, null, new Color(0, 0,
						0)));
		jPanelCenter.add(jPanelSearchRadius);
		// Five columns with only three buttons leaves two empty cells, which keeps the button
		// widths the same as in the five-button reference-point row.
		jPanelSearchRadius.setLayout(new GridLayout(0, 5, 0, 0));
		// 検索範囲
		buttonGroupSearchRadius.add(jRadioButtonSearchRadius01000);
		jPanelSearchRadius.add(jRadioButtonSearchRadius01000);
		buttonGroupSearchRadius.add(jRadioButtonSearchRadius05000);
		jPanelSearchRadius.add(jRadioButtonSearchRadius05000);
		buttonGroupSearchRadius.add(jRadioButtonSearchRadius07071);
		jRadioButtonSearchRadius07071.setSelected(true); // 初期値：0.7071
		jPanelSearchRadius.add(jRadioButtonSearchRadius07071);

		jPanelReferPoint.setBorder(new TitledBorder(null,
				"標高値を参照するLASのポイントの判定方法", TitledBorder.LEADING,
				TitledBorder.CENTER, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelReferPoint);
		jPanelReferPoint.setLayout(new GridLayout(0, 5, 0, 0));
		// 参照ポイント判定
		buttonGroupReferPoint.add(jRadioButtonReferPointIsNearest);
		// Selecting another button in a ButtonGroup deselects the mode button without firing that
		// button's action. So each button in the group needs its own call to updateEnabled to
		// disable the pitch row again.
		jRadioButtonReferPointIsNearest
				.addActionListener(new java.awt.event.ActionListener() {
					@Override
					public void actionPerformed(java.awt.event.ActionEvent e) {
						updateEnabled();
					}
				});
		jRadioButtonReferPointIsNearest.setSelected(true); // 初期値：グリッドに最も近いポイント
		jPanelReferPoint.add(jRadioButtonReferPointIsNearest);
		buttonGroupReferPoint.add(jRadioButtonReferPointIsHighest);
		jRadioButtonReferPointIsHighest
				.addActionListener(new java.awt.event.ActionListener() {
					@Override
					public void actionPerformed(java.awt.event.ActionEvent e) {
						updateEnabled();
					}
				});
		jPanelReferPoint.add(jRadioButtonReferPointIsHighest);
		buttonGroupReferPoint.add(jRadioButtonReferPointIsLowest);
		jRadioButtonReferPointIsLowest
				.addActionListener(new java.awt.event.ActionListener() {
					@Override
					public void actionPerformed(java.awt.event.ActionEvent e) {
						updateEnabled();
					}
				});
		jPanelReferPoint.add(jRadioButtonReferPointIsLowest);
		buttonGroupReferPoint.add(jRadioButtonReferPointIsMedian);
		jRadioButtonReferPointIsMedian
				.addActionListener(new java.awt.event.ActionListener() {
					@Override
					public void actionPerformed(java.awt.event.ActionEvent e) {
						updateEnabled();
					}
				});
		jPanelReferPoint.add(jRadioButtonReferPointIsMedian);
		buttonGroupReferPoint.add(jRadioButtonReferPointIsMode);
		jRadioButtonReferPointIsMode
				.addActionListener(new java.awt.event.ActionListener() {
					@Override
					public void actionPerformed(java.awt.event.ActionEvent e) {
						updateEnabled();
					}
				});
		jPanelReferPoint.add(jRadioButtonReferPointIsMode);

		jPanelElevationPitch.setBorder(new TitledBorder(null,
				"範囲内の最頻値での標高値のピッチ", TitledBorder.LEADING,
				TitledBorder.CENTER, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelElevationPitch);
		jPanelElevationPitch.setLayout(new GridLayout(0, 5, 0, 0));
		// 標高値ピッチ
		buttonGroupElevationPitch.add(jRadioButtonElevationPitch0010);
		// The 1cm pitch is the default. Its row starts disabled once updateEnabled runs, because
		// nearest is the default method.
		jRadioButtonElevationPitch0010
				.setSelected(true);
		jPanelElevationPitch.add(jRadioButtonElevationPitch0010);
		buttonGroupElevationPitch.add(jRadioButtonElevationPitch0005);
		jPanelElevationPitch.add(jRadioButtonElevationPitch0005);
		buttonGroupElevationPitch.add(jRadioButtonElevationPitch0002);
		jPanelElevationPitch.add(jRadioButtonElevationPitch0002);
		buttonGroupElevationPitch.add(jRadioButtonElevationPitch0001);
		jPanelElevationPitch.add(jRadioButtonElevationPitch0001);

		jPanelCenter.add(jLabelSpace1);

		// これより下がボタン。
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// The class name string is the key for the help topic.
				DialogHelp
						.processHelp("LASConvertToTiffElev0Dialog");
			}
		});
		jButtonHelp
				.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		// ここからワールドファイル出力設定

		jPanelSaveWorldFile.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), "ワールドファイル保存（デフォルトはOFF）",
				TitledBorder.LEADING, TitledBorder.CENTER, null, new Color(0, 0,
						0)));
		// The world-file row is added after the first spacer, so it sits just above the TIFF
		// output row.
		jPanelCenter.add(jPanelSaveWorldFile);
		jPanelSaveWorldFile.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelSaveWorldFile.add(jCheckBoxSaveWorldFile); // 保存ファイル使用可,使用不可

		jPanelSaveTif.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), "TIFF（標高）(.tif)出力",
				TitledBorder.LEADING, TitledBorder.CENTER, null, new Color(0, 0,
						0)));
		jPanelCenter.add(jPanelSaveTif); // 保存ファイル(.tif)
		jPanelSaveTif.setLayout(new BorderLayout());
		jTextFieldSaveTif.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveTif.add(jTextFieldSaveTif, BorderLayout.CENTER);
		jButtonSaveTif.addActionListener(new java.awt.event.ActionListener() {
			// 選択ボタン
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Uses the same file/folder flag as the input chooser, so in folder mode the TIFF
				// target can be chosen as a folder.
				DialogSave.selectSaveTif(jRadioButtonFileOrFolderFile
						.isSelected(), jTextFieldSaveTif, appMediator
						.getLandFrame());

			}
		});
		jButtonSaveTif.setText("選択...");

		jPanelSaveTif.add(jButtonSaveTif, BorderLayout.EAST); // 保存ファイル(.tif)指定用の選択ボタン

		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

	}

	/**
	 * 設定の読込または保存.
	 *
	 * @param isRead
	 *            true:ファイルから読込 false:ファイルへ保存
	 * @param file
	 *            設定ファイル（nullの時は既定のファイル）
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is made on every call. Nothing read by an earlier call carries over.
		DialogInit init = new DialogInit(menuName, classNameAction);
		// When reading, the file is loaded before the transfers below, so each updateIni(...,
		// true) copies stored values into the controls. When saving, the same calls copy control
		// values into init, and the file is written only after all of them.
		if (isRead) {
			if (file == null) {
				init.readFile();
			} else {
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Both buttons of each group are stored separately, so a loaded file can restore which one
		// is selected.
		init.updateIni(jRadioButtonFileOrFolderFile,
				"jRadioButtonFileOrFolderFile", isRead);
		init.updateIni(jRadioButtonFileOrFolderFolder,
				"jRadioButtonFileOrFolderFolder", isRead);
		init.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas",
				isRead);
		init.updateIni(jComboBoxCoordSystemNumber,
				"jComboBoxCoordSystemNumber", null, isRead);
		init.updateIni(jRadioBottonGridInterval000010,
				"jRadioBottonGridInterval000010", isRead);
		init.updateIni(jRadioBottonGridInterval000020,
				"jRadioBottonGridInterval000020", isRead);
		init.updateIni(jRadioBottonGridInterval000050,
				"jRadioBottonGridInterval000050", isRead);
		init.updateIni(jRadioBottonGridInterval000100,
				"jRadioBottonGridInterval000100", isRead);
		init.updateIni(jRadioBottonGridInterval000250,
				"jRadioBottonGridInterval000250", isRead);
		init.updateIni(jRadioBottonGridInterval000500,
				"jRadioBottonGridInterval000500", isRead);
		init.updateIni(jRadioBottonGridInterval001000,
				"jRadioBottonGridInterval001000", isRead);
		init.updateIni(jRadioBottonGridInterval002000,
				"jRadioBottonGridInterval002000", isRead);
		init.updateIni(jRadioBottonGridInterval005000,
				"jRadioBottonGridInterval005000", isRead);
		init.updateIni(jRadioBottonGridInterval010000,
				"jRadioBottonGridInterval010000", isRead);

		init.updateIni(jRadioButtonSearchRadius01000,
				"jRadioButtonSearchRadius01000", isRead);
		init.updateIni(jRadioButtonSearchRadius05000,
				"jRadioButtonSearchRadius05000", isRead);
		init.updateIni(jRadioButtonSearchRadius07071,
				"jRadioButtonSearchRadius07071", isRead);
		init.updateIni(jRadioButtonReferPointIsNearest,
				"jRadioButtonReferPointIsNearest", isRead);
		init.updateIni(jRadioButtonReferPointIsHighest,
				"jRadioButtonReferPointIsHighest", isRead);
		init.updateIni(jRadioButtonReferPointIsLowest,
				"jRadioButtonReferPointIsLowest", isRead);
		init.updateIni(jRadioButtonReferPointIsMedian,
				"jRadioButtonReferPointIsMedian", isRead);
		init.updateIni(jRadioButtonReferPointIsMode,
				"jRadioButtonReferPointIsMode", isRead);
		init.updateIni(jRadioButtonElevationPitch0010,
				"jRadioButtonElevationPitch0010", isRead);
		init.updateIni(jRadioButtonElevationPitch0005,
				"jRadioButtonElevationPitch0005", isRead);
		init.updateIni(jRadioButtonElevationPitch0002,
				"jRadioButtonElevationPitch0002", isRead);
		init.updateIni(jRadioButtonElevationPitch0001,
				"jRadioButtonElevationPitch0001", isRead);

		init.updateIni(jCheckBoxSaveWorldFile,
				"jCheckBoxSaveWorldFile", isRead);
		init.updateIni(jTextFieldSaveTif, "jTextFieldSaveTif",
				isRead);
		init.updateIni(jCheckBoxSaveLas,
				"jCheckBoxSaveLas", isRead);
		init.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas",
				isRead);

		// In save mode a null file writes the default settings file. Otherwise it writes the path
		// chosen through the settings-save button.
		if (!isRead) {
			if (file == null) {
				init.saveFile();
			} else {
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// After reading, the enabled state is recomputed so the pitch row and the LAS output
			// controls match the loaded selections, whether or not the listeners fired.
			updateEnabled();
		}
	}

	/**
	 * 有効無効更新.
	 */
	private void updateEnabled() {
		// The pitch row is enabled only while the mode method is selected.
		boolean isEnabled = jRadioButtonReferPointIsMode.isSelected();
		jRadioButtonElevationPitch0010.setEnabled(isEnabled);
		jRadioButtonElevationPitch0005.setEnabled(isEnabled);
		jRadioButtonElevationPitch0002.setEnabled(isEnabled);
		jRadioButtonElevationPitch0001.setEnabled(isEnabled);

		// The LAS output field and chooser follow the checkbox.
		isEnabled = jCheckBoxSaveLas.isSelected();
		jTextFieldSaveLas.setEnabled(isEnabled);
		jButtonSaveLas.setEnabled(isEnabled);
	}

	/**
	 * 初期化
	 */
	void initialize() {
		// Clears the result before the dialog is shown again, so an earlier OK is not taken for
		// the new one.
		isOK = false;
	}

	/**
	 * OKボタン押下.
	 *
	 * @return true:OK, false:not OK
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * ファイル指定か否か.
	 *
	 * @return true ファイル指定
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * 入力ファイル(.las)の取得。
	 */
	String getOpenLas() {
		return jTextFieldOpenLas.getText();
	}

	/**
	 * 平面直角座標系番号を取得する。
	 *
	 * @return 平面直角座標系番号
	 */
	final int getCoordSystemNumber() {
		// Index 0 gives system 1, and index 8 gives system 9. With no selection the index is -1,
		// which gives 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * グリッドの間隔の取得(単位:m)
	 *
	 * @return グリッド間隔の値
	 */
	double getGridInterval() {

		// Only the first selected button counts. The final branch runs only if no interval button
		// is selected; it logs the case and returns 10.0.
		if (jRadioBottonGridInterval000010.isSelected()) {
			return 0.01; // グリッド間隔0.01m
		} else if (jRadioBottonGridInterval000020.isSelected()) {
			return 0.02; // グリッド間隔0.02m
		} else if (jRadioBottonGridInterval000050.isSelected()) {
			return 0.05; // グリッド間隔0.05m
		} else if (jRadioBottonGridInterval000100.isSelected()) {
			return 0.1; // グリッド間隔0.1m
		} else if (jRadioBottonGridInterval000250.isSelected()) {
			return 0.25; // グリッド間隔0.25m
		} else if (jRadioBottonGridInterval000500.isSelected()) {
			return 0.5; // グリッド間隔0.5m
		} else if (jRadioBottonGridInterval001000.isSelected()) {
			return 1.0; // グリッド間隔1.0m
		} else if (jRadioBottonGridInterval002000.isSelected()) {
			return 2.0; // グリッド間隔2.0m
		} else if (jRadioBottonGridInterval005000.isSelected()) {
			return 5.0; // グリッド間隔5.0m
		} else if (jRadioBottonGridInterval010000.isSelected()) {
			return 10.0; // グリッド間隔10.0m
		} else {
			ErrorLog
					.println("LASConvertToTiffElev0Dialog::getGridInterval unknown return 10");
			return 10.0; // グリッド間隔10.0m
		}
	}

	/**
	 * 検索範囲の半径のグリッド間隔に対する割合.
	 *
	 * @return 割合の値
	 */
	double getSearchRadiusRatio() {

		if (jRadioButtonSearchRadius01000.isSelected()) {
			return 0.1; 	// 格子間隔の0.1倍
		} else if (jRadioButtonSearchRadius05000.isSelected()) {
			return 0.5; 	// 格子間隔の0.5倍
		} else if (jRadioButtonSearchRadius07071.isSelected()) {
			// √2/2 is about 0.7071. With a 1m grid, the radius is about 0.7071 m, which is half
			// the diagonal of a 1m cell.
			return Math.sqrt(2.0) / 2.0;// 格子間隔の0.7071倍(√2/2)
		} else {
			// Reached only when no radius button is selected. The fallback is 0.5, not the 0.7071
			// default.
			ErrorLog
					.println("LASConvertToTiffElev0Dialog::getSearchRadiusRatio unknown return 0.5");
			return 0.5; 	// 格子間隔の0.5倍
		}
	}

	/**
	 * 近接点判定か否か.
	 *
	 * @return true:近接点判定
	 */
	boolean isReferPointIsNearest() {
		return jRadioButtonReferPointIsNearest.isSelected();
	}

	/**
	 * 最Highest点判定か否か.
	 *
	 * @return true:最Highest点判定
	 */
	boolean isReferPointIsHighest() {
		return jRadioButtonReferPointIsHighest.isSelected();
	}

	/**
	 * 最Lowest点判定か否か.
	 *
	 * @return true:最Lowest点判定
	 */
	boolean isReferPointIsLowest() {
		return jRadioButtonReferPointIsLowest.isSelected();
	}

	/**
	 * 中央判定か否か.
	 *
	 * @return true:中央判定
	 */
	boolean isReferPointIsMedian() {
		return jRadioButtonReferPointIsMedian.isSelected();
	}

	/**
	 * 最頻値判定か否か.
	 *
	 * @return true:最頻値判定
	 */
	boolean isReferPointIsMode() {
		return jRadioButtonReferPointIsMode.isSelected();
	}

	/**
	 * 標高値のピッチの取得(単位:m)
	 *
	 * @return ピッチの値
	 */
	double getElevationPitch() {

		// Same pattern as the grid interval: the first selected button wins, and with none
		// selected the method logs and returns 0.01.
		if (jRadioButtonElevationPitch0010.isSelected()) {
			return 0.01; // ピッチ0.01m
		} else if (jRadioButtonElevationPitch0005.isSelected()) {
			return 0.005; // ピッチ0.005m
		} else if (jRadioButtonElevationPitch0002.isSelected()) {
			return 0.002; // ピッチ0.002m
		} else if (jRadioButtonElevationPitch0001.isSelected()) {
			return 0.001; // ピッチ0.001m
		} else {
			ErrorLog
					.println("LASConvertToTiffElev0Dialog::getElevationPitch unknown");
			return 0.01; // ピッチ0.01m
		}
	}

	/**
	 * 保存ワールドファイルの取得。使用の時はtrue/不使用の時はfalse.
	 */
	boolean isSaveWorldFile() {
		return jCheckBoxSaveWorldFile.isSelected();
	}

	/**
	 * 保存ファイル(.tif)の取得。
	 */
	String getSaveTif() {
		return jTextFieldSaveTif.getText();
	}

	/**
	 * 保存ファイル(.las)の取得。
	 */
	String getSaveLas() {
		// Returns null when LAS output is off, so the caller can tell "no LAS output" apart from
		// an empty path.
		if (jCheckBoxSaveLas.isSelected()) {
			return jTextFieldSaveLas.getText();
		} else {
			return null;
		}
	}

	/**
	 * 必須のファイル名称が入力されているか、テキストフィールドの文字列を調べる。
	 */
	private boolean checkValid() {
		// Checks the input path first, then the TIFF output path, and stops at the first one that
		// fails. The LAS output path is not part of this check.
		if (!SwingUtil
				.checkString(menuName, "入力ファイルまたはフォルダ",
						jTextFieldOpenLas)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName,
				"出力ファイルまたはフォルダ", jTextFieldSaveTif)) {
			return false;
		}
		return true;
	}

	/**
	 * 親ウィンドウの真ん中に移動.
	 *
	 * @param frame
	 *            親ウィンドウ
	 */
	void setLocationToCenter(JFrame frame) {
		// Centres the dialog over the frame, then clamps it to the screen. For example, a
		// 1000-wide frame at x=100 with a 400-wide dialog gives x=400. On a 1280-wide screen, x is
		// capped at 880. If the dialog is wider than the screen, min goes negative and max sets x
		// to 0.
		Dimension luDialogSize = this.getSize();
		Dimension luFrameSize = frame.getSize();
		Dimension windowDimension = getToolkit().getScreenSize();
		Point framePosition = frame.getLocation();
		framePosition.translate(
				(luFrameSize.width - luDialogSize.width) / 2,
				(luFrameSize.height - luDialogSize.height) / 2);
		framePosition.x = Math.max(0, Math.min(framePosition.x, windowDimension.width
				- this.getSize().width));
		framePosition.y = Math.max(0, Math.min(framePosition.y, windowDimension.height
				- this.getSize().height));

		this.setLocation(framePosition.x, framePosition.y);
	}

	/**
	 * OKボタン押下. 設定を保存する。
	 */
	private void processButtonOK() {
		// check valid
		if (!checkValid()) {
			return;
		}
		// The settings go to the default file before isOK is set and the dialog closes, so the
		// next time it opens it restores these choices.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * 設定保存ボタン押下.
	 */
	private void processButtonInitSave() {
		// A null file means the user cancelled the chooser, so nothing is saved.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定読込ボタン押下.
	 */
	private void processButtonInitOpen() {
		// On a chosen file the settings are read into the controls, and updateEnabled runs through
		// updateIni.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * キャンセルボタン押下.
	 */
	private void processButtonCancel() {
		// Cancel leaves the default settings file untouched and reports not OK.
		isOK = false;
		dispose();
	}

}
