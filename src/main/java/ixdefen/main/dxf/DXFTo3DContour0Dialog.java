/*
 * Builds a modal Swing dialog that gathers settings for turning DXF contour data into
 * three-dimensional contours: an input file or folder, layer names for two contour kinds and for
 * elevation points, a 1 m or 2 m spacing, and up to three output DXF paths. The constructor lays
 * out the components in jbInit and then loads stored values through updateIni, which reads or
 * writes every control under a fixed key via DialogInit. OK runs checkValid, saves the current
 * values to the default settings, sets isOK and disposes the dialog. The caller then reads isOK
 * and the getters, which turn the spacing radio into interval numbers and return null for outputs
 * whose checkbox is cleared. updateEnabled keeps each optional output path editable only while its
 * checkbox is ticked.
 */
package ixdefen.main.dxf;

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
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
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
 * DXFデータ--> ３次元化した等高線 ダイアログ
 */
class DXFTo3DContour0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	private String menuName;
	/** 紐付けられたアクションのクラス名 */
	private String classNameAction;

	/** アプリケーションとのインターフェイス */
	private AppMediator appMediator;
	/** 入力 DXFファイル */
	private final JTextField jTextFieldOpenDxf = new JTextField();
	/** 出力 DXFファイル */
	private final JTextField jTextFieldSaveDxfWhole = new JTextField();
	/** メインパネル */
	private final JPanel jPanelCenter = new JPanel();
	/** ボタンペイン */
	private final JPanel jPanelSouth = new JPanel();
	/** OKボタン */
	private final JButton jButtonOK = new JButton();
	/** キャンセルボタン */
	private final JButton jButtonCancel = new JButton();
	/** DXF入力ファイル */
	private final JPanel jPanelOpenDxf = new JPanel();
	/** DXF入力ファイル選択ボタン */
	private final JButton jButtonOpenDxf = new JButton();
	/**
	 * Layout for the input row: the path field fills CENTER and the select button sits at EAST.
	 */
	private final BorderLayout bl_jPanelOpenDxf = new BorderLayout();
	/**
	 * Same CENTER/EAST split, used for the combined output row.
	 */
	private final BorderLayout bl_jPanelSaveDxfWhole = new BorderLayout();
	/** DXF出力ファイル選択ボタン */
	private final JButton jButtonSaveDxfWhole = new JButton();
	/** DXF出力ファイル */
	private final JPanel jPanelSaveDxfWhole = new JPanel();
	/** 入力をファイルかフォルダか排他にするボタン */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	/** 地図の大分類 ボタングループ */
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	/** 設定保存ボタン */
	private final JButton jButtonInitSave = new JButton();
	/** 設定読み込みボタン */
	private final JButton jButtonInitOpen = new JButton();
	/** 入力をファイルかフォルダか排他にするパネル */
	private final JPanel jPanelFileOrFolder = new JPanel();
	/** 入力をファイルかフォルダか排他にする ファイル */
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	/** 入力をファイルかフォルダか排他にする フォルダ */
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	/** ヘルプボタン */
	private final JButton jButtonHelp = new JButton();
	/** レイヤ名 */
	private final JPanel jPanelLayerName = new JPanel();
	/** 計曲線(5m, 10m) */
	private final JTextField jTextFieldLayerNameDst7101 = new JTextField();
	/** 主曲線(1m, 2m) */
	private final JTextField jTextFieldLayerNameDst7102 = new JTextField();
	/** 標高点 */
	private final JTextField jTextFieldLayerNameElevationPoint = new JTextField();
	/**
	 * Blank labels take up whole rows of the 11-row center grid, so they act as vertical spacers
	 * between groups.
	 */
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	/**
	 * Holds the two spacing radios; the chosen one sets the intervals returned by
	 * getConterSpacing7101 and getConterSpacing7102.
	 */
	private final JPanel jPanelContourSpacing = new JPanel();
	private final JRadioButton jRadioButtonContourSpacing001000 = new JRadioButton("1m");
	private final JRadioButton jRadioButtonContourSpacing002000 = new JRadioButton("2m");
	/** 等高線 間隔 */
	private final ButtonGroup buttonGroupContourSpacing = new ButtonGroup();
	/**
	 * Row for the contour-only output: checkbox at WEST, path in CENTER, select button at EAST.
	 */
	private final JPanel jPanelSaveDxfContour = new JPanel();
	private final JTextField jTextFieldSaveDxfContour = new JTextField();
	private final JButton jButtonSaveDxfContour = new JButton();
	/**
	 * Row for the elevation-point and closed-contour output, laid out like the contour-only row.
	 */
	private final JPanel jPanelSaveDxfElevationPoint = new JPanel();
	private final JTextField jTextFieldSaveDxfElevationPoint = new JTextField();
	private final JButton jButtonSaveDxfElevationPoint = new JButton();
	private final JLabel jLabelSpace2 = new JLabel("");
	/**
	 * Ticked means the elevation-point output is written; when cleared, getSaveDxfElevationPoint
	 * returns null and updateEnabled greys out the path and button.
	 */
	private final JCheckBox jCheckBoxSaveDxfElevationPoint = new JCheckBox("");
	/**
	 * Same on/off role for the contour-only output, read by getSaveDxfContour.
	 */
	private final JCheckBox jCheckBoxSaveDxfContour = new JCheckBox("");

	/** OKボタンが押されたか */
	private boolean isOK;

	/**
	 * Constructor
	 * @param menuName メニュー名
	 * @param classNameAction Actionクラス名
	 * @param file メニュー名をキーにして、設定を読み込む設定ファイル 指定なしはnull
	 * @param appMediator アプリケーションとのインターフェイス
	 */
	DXFTo3DContour0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		super();
		// The title appends a note to the menu name; the same menu name is used as the settings
		// key and in validation messages.
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// A failure inside jbInit is only printed, so construction goes on and the settings still
		// load, possibly into a partly built layout.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs after jbInit so that stored values replace the defaults set there, such as layer
		// names 7101 and 7102 or the 2 m spacing; passing null reads the default settings location
		// instead of a chosen file.
		updateIni(true, file);
	}

	/**
	 * コンポーネント初期化
	 * @throws Exception
	 */
	private void jbInit() throws Exception {

		// OKボタン
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		// キャンセルボタン
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Because the dialog is modal, the caller's setVisible(true) blocks until OK or Cancel
		// calls dispose, after which the caller can read the result.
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

		// DXFファイルを指定
		jTextFieldOpenDxf.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenDxf.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"DXFファイル(入力)",
				TitledBorder.LEFT,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelOpenDxf.setLayout(bl_jPanelOpenDxf);
		jButtonOpenDxf.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes whether "file" mode is selected, so the chooser follows the file/folder
				// choice; 0 and the land frame are passed through unchanged.
				DialogOpen.selectOpenDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenDxf, 0, appMediator.getLandFrame());
			}
		});

		// Eleven rows match the eleven add calls below, in order: mode, input, spacer, elevation
		// layer, contour layers, spacing, spacer, two optional outputs, spacer, combined output;
		// adding another row needs this count raised.
		jPanelCenter.setLayout(new GridLayout(11, 1, 0, 0));

		// 入力のファイル指定あるいはフォルダ指定
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"入力のファイル指定あるいはフォルダ指定", TitledBorder.LEFT, TitledBorder.TOP, null
				, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		// ファイルを指定
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// File mode is the default until stored settings are read; both radios are in one group,
		// so selecting one clears the other.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// フォルダを指定
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

		jButtonOpenDxf.setText("選択...");
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenDxf);
		jPanelCenter.add(jLabelSpace0);

		// 標高点のレイヤ名
		JPanel jPanelLayerNameElevationPoint = new JPanel();
		jPanelLayerNameElevationPoint.setBorder(
			new TitledBorder(
				new EtchedBorder(EtchedBorder.RAISED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"標高点のポイントのレイヤ名",
				TitledBorder.LEFT,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelLayerNameElevationPoint);
		jPanelLayerNameElevationPoint.setLayout(new BorderLayout(0, 0));
		// Default elevation-point layer name is "0"; checkValid does not check this field, so an
		// empty name gets through.
		jTextFieldLayerNameElevationPoint.setText("0");
		jTextFieldLayerNameElevationPoint.setHorizontalAlignment(JTextField.LEFT);
		jPanelLayerNameElevationPoint.add(jTextFieldLayerNameElevationPoint);

		jTextFieldSaveDxfWhole.setHorizontalAlignment(JTextField.LEFT);
		jButtonSaveDxfWhole.setText("選択...");
		jButtonSaveDxfWhole.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike the two optional outputs, the combined output chooser follows the
				// file/folder radio, so in folder mode it is given false.
				DialogSave.selectSaveDxf(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveDxfWhole, 0, appMediator.getLandFrame());
			}
		});

		// 等高線のレイヤ名
		jPanelLayerName.setBorder(
			new TitledBorder(
				new EtchedBorder(EtchedBorder.RAISED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"等高線のポリラインのレイヤ名（計曲線と主曲線など）",
				TitledBorder.LEFT,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelLayerName);
		// Two columns put the major-contour field (7101) left and the regular-contour field (7102)
		// right.
		jPanelLayerName.setLayout(new GridLayout(0, 2, 0, 0));
		// 計曲線
		jTextFieldLayerNameDst7101.setText("7101");
		jTextFieldLayerNameDst7101.setHorizontalAlignment(JTextField.LEFT);
		jPanelLayerName.add(jTextFieldLayerNameDst7101);
		// 主曲線
		jTextFieldLayerNameDst7102.setText("7102");
		jTextFieldLayerNameDst7102.setHorizontalAlignment(JTextField.LEFT);
		jPanelLayerName.add(jTextFieldLayerNameDst7102);

		// 等高線の間隔
		jPanelContourSpacing.setBorder(new TitledBorder(null, "等高線の間隔", TitledBorder.LEFT, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelContourSpacing);
		jPanelContourSpacing.setLayout(new GridLayout(0, 2, 0, 0));
		// 1m
		buttonGroupContourSpacing.add(jRadioButtonContourSpacing001000);
		jRadioButtonContourSpacing001000.setToolTipText("1m");
		jPanelContourSpacing.add(jRadioButtonContourSpacing001000);
		// 2m
		buttonGroupContourSpacing.add(jRadioButtonContourSpacing002000);
		// 2 m is the default spacing, giving intervals 10 and 2 from the spacing getters.
		jRadioButtonContourSpacing002000.setSelected(true);
		jRadioButtonContourSpacing002000.setToolTipText("2m");
		jPanelContourSpacing.add(jRadioButtonContourSpacing002000);
		jPanelCenter.add(jLabelSpace1);

		// 標高点と等高線 出力ファイル
		jPanelSaveDxfElevationPoint.setBorder(
			new TitledBorder(
				new EtchedBorder(EtchedBorder.RAISED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"DXFファイル(出力ファイル) 標高点と閉じた等高線",
				TitledBorder.LEFT,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveDxfElevationPoint);
		jPanelSaveDxfElevationPoint.setLayout(new BorderLayout());
		jTextFieldSaveDxfElevationPoint.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveDxfElevationPoint.add(jTextFieldSaveDxfElevationPoint, BorderLayout.CENTER);
		jButtonSaveDxfElevationPoint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Always passes true here, whatever the file/folder mode is.
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxfElevationPoint, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveDxfElevationPoint.setText("選択...");
		jPanelSaveDxfElevationPoint.add(jButtonSaveDxfElevationPoint, BorderLayout.EAST);
		// Both optional outputs start enabled; updateIni later may restore a cleared state, then
		// calls updateEnabled.
		jCheckBoxSaveDxfElevationPoint.setSelected(true);
		jCheckBoxSaveDxfElevationPoint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSaveDxfElevationPoint.add(jCheckBoxSaveDxfElevationPoint, BorderLayout.WEST);

		// 等高線パネル 出力ファイル
		jPanelSaveDxfContour.setBorder(
			new TitledBorder(
				new EtchedBorder(EtchedBorder.RAISED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"DXFファイル(出力ファイル) 三次元化した等高線のみ",
				TitledBorder.LEFT,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveDxfContour);
		jPanelSaveDxfContour.setLayout(new BorderLayout());
		jTextFieldSaveDxfContour.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveDxfContour.add(jTextFieldSaveDxfContour, BorderLayout.CENTER);
		jButtonSaveDxfContour.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxfContour, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveDxfContour.setText("選択...");
		jPanelSaveDxfContour.add(jButtonSaveDxfContour, BorderLayout.EAST);
		jCheckBoxSaveDxfContour.setSelected(true);
		jCheckBoxSaveDxfContour.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSaveDxfContour.add(jCheckBoxSaveDxfContour, BorderLayout.WEST);

		jPanelCenter.add(jLabelSpace2);

		// DXFファイル(出力ファイル)
		jPanelSaveDxfWhole.setBorder(
			new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"DXFファイル(出力)",
				TitledBorder.LEFT,
				TitledBorder.TOP,
				null,
				new Color(0, 0, 0)));
		jPanelSaveDxfWhole.setLayout(bl_jPanelSaveDxfWhole);
		jPanelSaveDxfWhole.add(jTextFieldSaveDxfWhole, BorderLayout.CENTER);
		jPanelSaveDxfWhole.add(jButtonSaveDxfWhole, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveDxfWhole);

		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		// ヘルプ
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DXFTo3DContour0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * 設定ファイルを読み書き
	 * @param read trueで読み込み、falseで保存
	 * @param file 設定ファイル 指定なしはnull
	 */
	void updateIni(boolean read, File file) {
		// A new DialogInit is made on each call with the menu and action class names, so reads and
		// writes for this dialog share one set of keys.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (read) {
			// With no file, the default settings are read; a chosen file is read by absolute path
			// and reports go to the land report.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// 入力のファイル指定あるいはフォルダ指定
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);

		// DXF 入力ファイル
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", read);
		// 標高点のポイントのレイヤ名
		dialogInit.updateIni(jTextFieldLayerNameElevationPoint,
				"jTextFieldLayerNameElevationPoint", read);
		// 計曲線(5m, 10m)
		dialogInit.updateIni(jTextFieldLayerNameDst7101,
				"jTextFieldLayerNameDst7101", read);
		// 主曲線(1m, 2m)
		dialogInit.updateIni(jTextFieldLayerNameDst7102,
				"jTextFieldLayerNameDst7102", read);
		// 等高線の間隔 1m
		dialogInit.updateIni(jRadioButtonContourSpacing001000,
				"jRadioButtonContourSpacing001000", read);
		// 等高線の間隔 2m
		dialogInit.updateIni(jRadioButtonContourSpacing002000,
				"jRadioButtonContourSpacing002000", read);

		// 標高点のポイントと閉じた等高線 出力
		dialogInit.updateIni(jCheckBoxSaveDxfElevationPoint,
				"jCheckBoxSaveDxfElevationPoint", read);
		// 標高点のポイントと閉じた等高線 出力ファイル
		dialogInit.updateIni(jTextFieldSaveDxfElevationPoint,
				"jTextFieldSaveDxfElevationPoint", read);
		// 等高線出力
		dialogInit.updateIni(jCheckBoxSaveDxfContour,
				"jCheckBoxSaveDxfContour", read);
		// DXF 出力ファイル 等高線のみ
		dialogInit.updateIni(jTextFieldSaveDxfContour,
				"jTextFieldSaveDxfContour", read);

		// DXF 出力ファイル 全部
		dialogInit.updateIni(jTextFieldSaveDxfWhole,
				"jTextFieldSaveDxfWhole", read);

		// When writing, values are gathered first and stored last; when reading, the controls are
		// already updated, so only the enabled states need refreshing.
		if (! read) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// Needed because loaded checkbox states set no listener off, so the path fields would
			// otherwise keep their old enabled state.
			updateEnabled();
		}
	}

	/**
	 * Makes each optional output's path field and select button follow its own checkbox; the
	 * combined output and input are never disabled here.
	 */
	private void updateEnabled() {
		boolean enable = jCheckBoxSaveDxfElevationPoint.isSelected();
		jTextFieldSaveDxfElevationPoint.setEnabled(enable);
		jButtonSaveDxfElevationPoint.setEnabled(enable);

		enable = jCheckBoxSaveDxfContour.isSelected();
		jTextFieldSaveDxfContour.setEnabled(enable);
		jButtonSaveDxfContour.setEnabled(enable);
	}

	/**
	 * 初期化
	 */
	void initialize() {
		// Refreshes enabled states and clears isOK, so reuse of the dialog starts from "not
		// confirmed" until OK succeeds again.
		updateEnabled();
		isOK = false;
	}

	/**
	 * OKボタンが押されたか
	 * @return
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 入力をファイルかフォルダのラジオボタンの選択状態を渡す
	 * @return 
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * DXF 入力ファイル
	 * @return
	 */
	String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * 標高点のポイントのレイヤ名
	 * @return
	 */
	String getLayerNameElevationPoint() {
		// Returns "" instead of null, so callers can compare the name without a null check.
		String layerName = jTextFieldLayerNameElevationPoint.getText();
		if (layerName == null) {
			return "";
		}
		return layerName;
	}

	/**
	 * 計曲線(5m, 10m)
	 * @return
	 */
	String getLayerNameDst7101() {
		String layerName = jTextFieldLayerNameDst7101.getText();
		if (layerName == null) {
			return "";
		}
		return layerName;
	}

	/**
	 * 主曲線(1m, 2m)
	 * @return
	 */
	String getLayerNameDst7102() {
		String layerName = jTextFieldLayerNameDst7102.getText();
		if (layerName == null) {
			return "";
		}
		return layerName;
	}

	/**
	 * 計曲線の間隔 5 or 10
	 * @return 5, 10 のどちらか
	 */
	final int getConterSpacing7101() {
		// Maps the spacing radio to the major-contour interval: 1 m gives 5, 2 m gives 10; if
		// neither is selected, the fault is logged and 5 is returned.
		if (jRadioButtonContourSpacing001000.isSelected()) {
			return 5;
		}
		if (jRadioButtonContourSpacing002000.isSelected()) {
			return 10;
		}
		ErrorLog.println("DXFTo3DContour0Dialog::getConterSpacing7101 unknown");
		return 5;
	}

	/**
	 * 主曲線の間隔 1 or 2
	 * @return 1, 2 のどちらか
	 */
	final int getConterSpacing7102() {
		// Regular-contour interval from the same radio: 1 m gives 1, 2 m gives 2, and with neither
		// selected it logs and falls back to 1, matching the 1 m case above.
		if (jRadioButtonContourSpacing001000.isSelected()) {
			return 1;
		}
		if (jRadioButtonContourSpacing002000.isSelected()) {
			return 2;
		}
		ErrorLog.println("DXFTo3DContour0Dialog::getConterSpacing7102 unknown");
		return 1;
	}

	/**
	 * 標高点と等高線（出力ファイル） nullの場合は出力しない
	 * @return nullの場合は出力しない
	 */
	String getSaveDxfElevationPoint() {
		// Returns the path text, which may be empty, only while the checkbox is ticked; null means
		// this output is switched off.
		if (jCheckBoxSaveDxfElevationPoint.isSelected()) {
			return jTextFieldSaveDxfElevationPoint.getText();
		}
		return null;
	}

	/**
	 * 等高線のみ（出力ファイル） nullの場合は出力しない
	 * 
	 * @return nullの場合は出力しない
	 */
	String getSaveDxfContour() {
		// Same rule as getSaveDxfElevationPoint, for the contour-only output.
		if (jCheckBoxSaveDxfContour.isSelected()) {
			return jTextFieldSaveDxfContour.getText();
		}
		return null;
	}

	/**
	 * DXF 出力ファイル 全部
	 * @return
	 */
	String getSaveDxfWhole() {
		// No checkbox gates this output; checkValid requires it before OK can succeed.
		return jTextFieldSaveDxfWhole.getText();
	}

	/**
	 * 指定された文字列をチェック.
	 * @return 有効かどうか
	 */
	private boolean checkValid() {

		// 入力
		if (SwingUtil.checkString(menuName, "入力", jTextFieldOpenDxf) == false) {
			// Checks run in order and stop at the first failure: input, major layer, regular
			// layer, combined output; the optional output paths and the elevation layer are not
			// checked.
			return false;
		}
		// 計曲線のレイヤ
		if (SwingUtil.checkString(menuName, "計曲線のレイヤ", jTextFieldLayerNameDst7101) == false) {
			return false;
		}
		// 主曲線のレイヤ
		if (SwingUtil.checkString(menuName, "主曲線のレイヤ", jTextFieldLayerNameDst7102) == false) {
			return false;
		}
		// 出力ファイル
		if (SwingUtil.checkString(menuName, "出力", jTextFieldSaveDxfWhole) == false) {
			return false;
		}
		// 入力がフォルダの場合、出力も同じフォルダは嫌だ
		if (jRadioButtonFileOrFolderFolder.isSelected()) {
			if (jTextFieldOpenDxf.getText().compareToIgnoreCase(jTextFieldSaveDxfWhole.getText()) == 0) {
				appMediator.showWarningDialog("DXFの入力と出力は別ファイル(別フォルダ)を指定して下さい");
				return false;
			}
		}

		return true;
	}

	/**
	 * このフレームを指定したフレームの中央に置く 
	 * @param frame このフレームを中央に置くフレーム
	 */
	void setLocationToCenter(JFrame frame) {
		// Centers the dialog over the frame, then clamps it on screen. Example: frame at (100, 50)
		// sized 800x600, dialog 400x300, gives (100+200, 50+150) = (300, 200); on a 1024x768
		// screen the upper bounds are 624 and 468, so it stays put.
		Dimension dimFrame = this.getSize();
		Dimension dimParent = frame.getSize();
		Dimension scrSize = this.getToolkit().getScreenSize();
		Point pt = frame.getLocation();

		pt.translate((dimParent.width - dimFrame.width) / 2, (dimParent.height - dimFrame.height) / 2);

		// Clamping keeps the top-left corner at 0 or more and the dialog's right and bottom edges
		// within the screen; when the dialog is larger than the screen, the 0 bound wins.
		pt.x = Math.max(0, Math.min(pt.x, scrSize.width - this.getSize().width));
		pt.y = Math.max(0, Math.min(pt.y, scrSize.height - this.getSize().height));

		this.setLocation(pt.x, pt.y);
	}

	/**
	 * OKボタンが押された
	 */
	private void processButtonOK() {

		// A failed check leaves the dialog open and isOK unchanged; each check shows its own
		// message.
		if (checkValid() == false) {
			return;
		}
		// Saves the confirmed values to the default settings, so the next dialog built with a null
		// file starts from them.
		updateIni(false, null);

		isOK = true;

		// isOK is set before dispose so it is already true when the caller's modal setVisible
		// returns.
		dispose();
	}

	/**
	 * キャンセルボタンが押された
	 */
	private void processButtonCancel() {
		// Nothing is saved on Cancel, so edits made in this session are not kept in the default
		// settings.
		isOK = false;
		dispose();
	}

	/**
	 * 設定保存ボタンが押された
	 */
	private void processButtonInitSave() {
		// A null file, such as from a closed chooser, skips the save; the dialog stays open either
		// way.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定読み込みボタンが押された
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Loading a chosen file overwrites the controls and refreshes enabled states; the dialog
		// stays open and isOK is not touched.
		if (file != null) {
			updateIni(true, file);
		}
	}

}
