/*
 * Modal Swing dialog that gathers the settings for an elevation-correction run on TIFF elevation
 * data: file or folder mode, input path, input coordinate system (plane rectangular with a zone
 * number, or decimal latitude/longitude), a .par parameter file, forward or inverse direction,
 * rounding digits for Z, and output path. The constructor builds the layout through jbInit, fills
 * the zone combo box, then loads the last saved settings through updateIni(true, null), which also
 * refreshes which widgets are enabled. A caller calls initialize, shows the dialog, then reads
 * isOK and the getters. OK validates the paths, saves the settings automatically, sets isOK and
 * disposes; two buttons save or load the settings through a user-chosen file.
 */
package ixdefen.main.tif;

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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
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
 *
 * TIFF標高修正ダイアログ
 *
 *
 */
class TIFFElevPatchJgdTransform1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	// 座標系番号
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	// 入力ファイルテキストフィールド
	private final JTextField jTextFieldOpenTif = new JTextField();
	// 出力ファイルテキストフィールド
	private final JTextField jTextFieldSaveTif = new JTextField();
	// 仕事場
	private final JPanel jPanelCenter = new JPanel();
	// ボタン
	private final JPanel jPanelSouth = new JPanel();
	// OK
	private final JButton jButtonOK = new JButton();
	// キャンセル
	private final JButton jButtonCancel = new JButton();
	// TIFF入力選択
	private final JPanel jPanelOpenTif = new JPanel();
	// 選択...
	private final JButton jButtonOpenTif = new JButton();
	private final BorderLayout bl_jPanelOpenTif = new BorderLayout();
	private final BorderLayout bl_jPanelSaveTif = new BorderLayout();
	// 選択...
	private final JButton jButtonSaveTif = new JButton();
	// TIFF出力ファイル
	private final JPanel jPanelSaveTif = new JPanel();
	// 設定を保存
	private final JButton jButtonInitSave = new JButton();
	// 設定を開く
	private final JButton jButtonInitOpen = new JButton();
	// ヘルプ
	private final JButton jButtonHelp = new JButton("ヘルプ");
	// スペース
	private final JLabel jLabelSpace0 = new JLabel("");
	// パラメータファイル入力
	private final JPanel jPanelOpenPar = new JPanel();
	// パラメータファイル
	private final JTextField jTextFieldOpenPar = new JTextField();
	// 選択...
	private final JButton jButtonOpenPar = new JButton();
	// スペース
	private final JLabel jLabelSpace1 = new JLabel("");
	// 変換
	private final JPanel jPanelTransform = new JPanel();
	// 順変換
	private final JRadioButton jRadioButtonTransformForward = new JRadioButton("順変換");
	// 逆変換
	private final JRadioButton jRadioButtonTransformBackword = new JRadioButton("逆変換");
	// Z値の小数点以下桁数
	private final JPanel jPanelDecimalPlace = new JPanel();
	// 2
	private final JRadioButton jRadioButtonDecimalPlace002 = new JRadioButton("2");
	// 3
	private final JRadioButton jRadioButtonDecimalPlace003 = new JRadioButton("3");
	// 4
	private final JRadioButton jRadioButtonDecimalPlace004 = new JRadioButton("4");
	// 1
	private final JRadioButton jRadioButtonDecimalPlace001 = new JRadioButton("1");
	// 5
	private final JRadioButton jRadioButtonDecimalPlace005 = new JRadioButton("5");
	/**
	 * Makes the six rounding buttons mutually exclusive, so getDecilamPlace finds at most one
	 * selected.
	 */
	private final ButtonGroup buttonGroupDecimalPlace = new ButtonGroup();
	/**
	 * Makes forward and inverse mutually exclusive; callers read the choice through
	 * isTransformForward and isTransformBackword.
	 */
	private final ButtonGroup buttonGroupTransform = new ButtonGroup();
	// 平面直角座標系番号
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	// 丸めない
	private final JRadioButton jRadioButtonDecimalPlaceNot = new JRadioButton("丸めない");
	// ファイルあるいはフォルダ指定
	private final JPanel jPanelFileOrFolder = new JPanel();
	// ファイル指定
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	// フォルダ指定
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	/**
	 * Makes file mode and folder mode mutually exclusive; the selected mode is passed to both the
	 * input and output choosers.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	// 座標系
	private final JPanel jPanelCoordSystem = new JPanel();
	// 平面直角座標系
	private final JRadioButton jRadioButtonCoordSystemXy = new JRadioButton();
	// 緯度経度
	private final JRadioButton jRadioButtonCoordSystemBl = new JRadioButton();
	/**
	 * Makes plane rectangular and latitude/longitude mutually exclusive; the selection drives
	 * updateEnabled.
	 */
	private final ButtonGroup buttonGroupCoordSystem = new ButtonGroup();
	/**
	 * Supplies the land frame as parent for file choosers, the land report for settings files read
	 * or written at an explicit path, and the warning shown by checkValid.
	 */
	private AppMediator appMediator;
	/**
	 * Becomes true only in processButtonOk after validation and the settings save; initialize and
	 * cancel set it back to false.
	 */
	private boolean isOK;

	/**
	 * コンストラクタ
	 *
	 * @param title
	 *            タイトル
	 * @param appMediator
	 *            メディエータ
	 */
	TIFFElevPatchJgdTransform1Dialog(final String title, final AppMediator appMediator) {
		// The title is set before jbInit and updateIni, because updateIni creates its DialogInit
		// from getTitle and the settings buttons pass it too.
		this.setTitle(title);
		this.appMediator = appMediator;
		try {
			// An exception while building the layout is only printed, and construction continues
			// with whatever was built.
			this.jbInit();
		} catch (final Exception e) {
			// Printing the trace does not stop the constructor, so the zone combo box and the
			// saved settings are still applied afterwards.
			e.printStackTrace();
		}

		// 平面直角座標系番号
		SwingUtil.initializeComboBoxCoordSystemNumber(this.jComboBoxCoordSystemNumber);
		// 設定を読み込む
		this.updateIni(true, null);
	}

	/**
	 * Creates the listeners and lays out the panels; the defaults it selects (folder mode, plane
	 * rectangular, forward, 3 digits) hold until updateIni loads saved values.
	 */
	private void jbInit() throws Exception {
		this.jButtonOK.setText("OK");
		// OKボタン
		this.jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				TIFFElevPatchJgdTransform1Dialog.this.processButtonOk();
			}
		});
		this.jButtonCancel.setText("キャンセル");
		// キャンセルボタン
		this.jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				TIFFElevPatchJgdTransform1Dialog.this.processButtonCancel();
			}
		});
		// Modal, so setVisible(true) blocks the caller until dispose, after which the caller can
		// read isOK and the getters.
		this.setModal(true);
		this.jButtonInitSave.setText("設定を保存");
		// 設定を保存 ボタン
		this.jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				TIFFElevPatchJgdTransform1Dialog.this.processButtonInitSave();
			}
		});
		this.jButtonInitOpen.setText("設定を開く");
		// 設定を開く ボタン
		this.jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				TIFFElevPatchJgdTransform1Dialog.this.processButtonInitOpen();
			}
		});
		this.jTextFieldOpenTif.setHorizontalAlignment(SwingConstants.LEFT);// テキストフィールド　左詰
		this.jPanelOpenTif.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"TIFF(標高)ファイル（入力）", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		this.jPanelOpenTif.setLayout(this.bl_jPanelOpenTif);
		this.jButtonOpenTif.addActionListener(new ActionListener() {
			// TIFF（標高）の選択
			@Override
			public void actionPerformed(final ActionEvent e) {
				// The file-or-folder flag is read at click time, so switching the mode changes
				// what the next chooser selects.
				DialogOpen.selectOpenTif(TIFFElevPatchJgdTransform1Dialog.this.jRadioButtonFileOrFolderFile.isSelected(),
						TIFFElevPatchJgdTransform1Dialog.this.jTextFieldOpenTif, 0,
						TIFFElevPatchJgdTransform1Dialog.this.appMediator.getLandFrame());
			}
		});
		// Ten rows in one column, filled top to bottom in add order: mode, input, coordinate
		// system, zone number, spacer, parameter file, direction, spacer, rounding, output. Adding
		// or removing a row panel needs this count changed.
		this.jPanelCenter.setLayout(new GridLayout(10, 1, 0, 0));
		this.jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		this.jPanelCenter.add(this.jPanelFileOrFolder);
		this.jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		this.buttonGroupFileOrFolder.add(this.jRadioButtonFileOrFolderFile);
		this.jPanelFileOrFolder.add(this.jRadioButtonFileOrFolderFile);
		this.buttonGroupFileOrFolder.add(this.jRadioButtonFileOrFolderFolder);

		// Folder mode is the default before saved settings are applied.
		this.jRadioButtonFileOrFolderFolder.setSelected(true);
		this.jPanelFileOrFolder.add(this.jRadioButtonFileOrFolderFolder);
		this.jButtonOpenTif.setText("選択...");
		this.jPanelOpenTif.add(this.jTextFieldOpenTif, BorderLayout.CENTER);
		this.jPanelOpenTif.add(this.jButtonOpenTif, BorderLayout.EAST);
		this.jPanelCenter.add(this.jPanelOpenTif);
		this.jPanelCoordSystem.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"TIFF(標高)の座標系", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		this.jPanelCenter.add(this.jPanelCoordSystem);
		this.jPanelCoordSystem.setLayout(new GridLayout(0, 2, 0, 0));
		this.buttonGroupCoordSystem.add(this.jRadioButtonCoordSystemXy);
		this.jRadioButtonCoordSystemXy.addActionListener(new ActionListener() {
			// 入力座標系 の選択
			@Override
			public void actionPerformed(final ActionEvent e) {
				TIFFElevPatchJgdTransform1Dialog.this.updateEnabled();
			}
		});
		this.jRadioButtonCoordSystemXy.setText("平面直角座標系");
		// Plane rectangular is the default, so the zone combo box starts enabled.
		this.jRadioButtonCoordSystemXy.setSelected(true);
		this.jPanelCoordSystem.add(this.jRadioButtonCoordSystemXy);
		this.buttonGroupCoordSystem.add(this.jRadioButtonCoordSystemBl);
		this.jRadioButtonCoordSystemBl.addActionListener(new ActionListener() {
			// 入力座標系 の選択
			@Override
			public void actionPerformed(final ActionEvent e) {
				TIFFElevPatchJgdTransform1Dialog.this.updateEnabled();
			}
		});
		this.jRadioButtonCoordSystemBl.setText("十進緯度経度");
		this.jPanelCoordSystem.add(this.jRadioButtonCoordSystemBl);
		this.jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP,
				null, null));
		this.jPanelCenter.add(this.jPanelCoordSystemNumber);
		this.jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		this.jPanelCoordSystemNumber.add(this.jComboBoxCoordSystemNumber);
		this.jTextFieldSaveTif.setHorizontalAlignment(SwingConstants.LEFT);// テキストフィールド　左詰
		this.jButtonSaveTif.setText("選択...");
		this.jButtonSaveTif.addActionListener(new ActionListener() {
			// TIFF選択ボタン
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Uses the same file-or-folder flag as the input chooser, so input and output are
				// picked in the same mode.
				DialogSave.selectSaveTif(TIFFElevPatchJgdTransform1Dialog.this.jRadioButtonFileOrFolderFile.isSelected(),
						TIFFElevPatchJgdTransform1Dialog.this.jTextFieldSaveTif,
						TIFFElevPatchJgdTransform1Dialog.this.appMediator.getLandFrame());
			}
		});
		this.jPanelSaveTif.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"TIFF(標高)ファイル（出力）", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		this.jPanelSaveTif.setLayout(this.bl_jPanelSaveTif);
		this.jPanelSaveTif.add(this.jTextFieldSaveTif, BorderLayout.CENTER);
		this.jPanelSaveTif.add(this.jButtonSaveTif, BorderLayout.EAST);
		// An empty label fills one grid row as a blank gap between the zone number and the
		// parameter file.
		this.jPanelCenter.add(this.jLabelSpace0);

		this.jPanelOpenPar.setLayout(new BorderLayout());
		this.jPanelOpenPar
				.setBorder(new TitledBorder(
						new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
						"標高補正パラメータファイル　.par　（入力ファイル）例 hyokorevBM_jgd2024_h.par", TitledBorder.LEADING,
						TitledBorder.TOP,
						null, new Color(0, 0, 0)));

		this.jPanelCenter.add(this.jPanelOpenPar);
		this.jTextFieldOpenPar.setHorizontalAlignment(SwingConstants.LEFT);// テキストフィールド 左詰
		this.jPanelOpenPar.add(this.jTextFieldOpenPar, BorderLayout.CENTER);
		this.jButtonOpenPar.addActionListener(new ActionListener() {
			// パラメータファイルの選択
			@Override
			public void actionPerformed(final ActionEvent e) {
				DialogOpen.selectOpenPar(true, TIFFElevPatchJgdTransform1Dialog.this.jTextFieldOpenPar,
						TIFFElevPatchJgdTransform1Dialog.this.appMediator.getLandFrame());
			}
		});
		this.jButtonOpenPar.setText("選択...");
		this.jPanelOpenPar.add(this.jButtonOpenPar, BorderLayout.EAST);
		this.jPanelTransform.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"変換", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		this.jPanelCenter.add(this.jPanelTransform);
		this.jPanelTransform.setLayout(new GridLayout(0, 2, 0, 0));
		this.buttonGroupTransform.add(this.jRadioButtonTransformForward);
		this.jRadioButtonTransformForward.setSelected(true);

		this.jPanelTransform.add(this.jRadioButtonTransformForward);
		this.buttonGroupTransform.add(this.jRadioButtonTransformBackword);
		this.jPanelTransform.add(this.jRadioButtonTransformBackword);
		this.jPanelCenter.add(this.jLabelSpace1);
		this.jPanelDecimalPlace.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"Z値の小数点以下桁数", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		this.jPanelCenter.add(this.jPanelDecimalPlace);
		// Six columns put all six rounding choices on a single row.
		this.jPanelDecimalPlace.setLayout(new GridLayout(0, 6, 0, 0));
		this.buttonGroupDecimalPlace.add(this.jRadioButtonDecimalPlace001);
		this.jPanelDecimalPlace.add(this.jRadioButtonDecimalPlace001);
		this.buttonGroupDecimalPlace.add(this.jRadioButtonDecimalPlace002);
		this.jPanelDecimalPlace.add(this.jRadioButtonDecimalPlace002);
		this.buttonGroupDecimalPlace.add(this.jRadioButtonDecimalPlace003);
		// Three digits is the default, the same value getDecilamPlace falls back to.
		this.jRadioButtonDecimalPlace003.setSelected(true);

		this.jPanelDecimalPlace.add(this.jRadioButtonDecimalPlace003);
		this.buttonGroupDecimalPlace.add(this.jRadioButtonDecimalPlace004);
		this.jPanelDecimalPlace.add(this.jRadioButtonDecimalPlace004);
		this.buttonGroupDecimalPlace.add(this.jRadioButtonDecimalPlace005);
		this.jPanelDecimalPlace.add(this.jRadioButtonDecimalPlace005);
		this.buttonGroupDecimalPlace.add(this.jRadioButtonDecimalPlaceNot);
		this.jPanelDecimalPlace.add(this.jRadioButtonDecimalPlaceNot);
		// The output panel is built earlier but added here, so it becomes the tenth and bottom
		// row.
		this.jPanelCenter.add(this.jPanelSaveTif);
		this.jPanelSouth.add(this.jButtonOK, null);
		this.jPanelSouth.add(this.jButtonCancel, null);
		this.jPanelSouth.add(this.jButtonInitSave, null);
		this.jPanelSouth.add(this.jButtonInitOpen, null);
		// ヘルプ
		this.jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				// The help topic is identified by the class name string, so renaming the class
				// does not change this key.
				DialogHelp.processHelp("TIFFElevPatchJgdTransform1Dialog");
			}
		});
		this.jPanelSouth.add(this.jButtonHelp);
		this.getContentPane().add(this.jPanelCenter, BorderLayout.CENTER);
		this.getContentPane().add(this.jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * INI更新
	 *
	 * @param isOpen
	 *            開く場合、true
	 * @param file
	 *            設定ファイル、nullの場合は既定の設定
	 */
	private void updateIni(final boolean isOpen, final File file) {
		// Created from the current dialog title, which is shared by the automatic load in the
		// constructor and the automatic save on OK.
		final DialogInit dialogInit = new DialogInit(this.getTitle());
		// 開くとき
		if (isOpen) {
			// 自動的に開くとき
			if (file == null) {
				// With no file, reads the default settings store; with a file, reads that path and
				// reports through the land report.
				dialogInit.readFile();
			} else {
				// After reading, the updateIni calls below copy stored values into the widgets,
				// then updateEnabled syncs the combo box with the loaded coordinate system.
				dialogInit.readFile(file.getAbsolutePath(), this.appMediator.getLandReport());
			}
		}

		// ファイルラジオボタン
		dialogInit.updateIni(this.jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isOpen);
		// フォルダラジオボタン
		dialogInit.updateIni(this.jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isOpen);

		// TIFF(標高）入力ファイル
		dialogInit.updateIni(this.jTextFieldOpenTif, "jTextFieldOpenTif", isOpen);
		// 入力　緯度経度ラジオボタン
		dialogInit.updateIni(this.jRadioButtonCoordSystemBl, "jRadioButtonCoordSystemBl", isOpen);
		// 入力　平面直角座標系ラジオボタン
		dialogInit.updateIni(this.jRadioButtonCoordSystemXy, "jRadioButtonCoordSystemXy", isOpen);
		// 平面直角座標系番号
		dialogInit.updateIni(this.jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isOpen);
		// パラメータファイル
		dialogInit.updateIni(this.jTextFieldOpenPar, "jTextFieldOpenPar", isOpen);
		// 順変換
		dialogInit.updateIni(this.jRadioButtonTransformForward, "jRadioButtonTransformForward", isOpen);
		// 逆変換
		dialogInit.updateIni(this.jRadioButtonTransformBackword, "jRadioButtonTransformBackword", isOpen);
		// 小数点以下桁数
		dialogInit.updateIni(this.jRadioButtonDecimalPlace001, "jRadioButtonDecimalPlace001", isOpen);
		// Each rounding button is stored under its own key as a separate selected state; the
		// button group keeps at most one of them selected in the dialog.
		dialogInit.updateIni(this.jRadioButtonDecimalPlace002, "jRadioButtonDecimalPlace002", isOpen);
		dialogInit.updateIni(this.jRadioButtonDecimalPlace003, "jRadioButtonDecimalPlace003", isOpen);
		dialogInit.updateIni(this.jRadioButtonDecimalPlace004, "jRadioButtonDecimalPlace004", isOpen);
		dialogInit.updateIni(this.jRadioButtonDecimalPlace005, "jRadioButtonDecimalPlace005", isOpen);
		dialogInit.updateIni(this.jRadioButtonDecimalPlaceNot, "jRadioButtonDecimalPlaceNot", isOpen);
		// TIFF（標高）出力ファイル
		dialogInit.updateIni(this.jTextFieldSaveTif, "jTextFieldSaveTif", isOpen);
		// 保存するとき
		if (!isOpen) {
			// 自動的に保存するとき
			if (file == null) {
				// Saving comes after every widget has been passed to updateIni, so the store holds
				// the current values of all of them.
				dialogInit.saveFile();
			} else {
				// A user-chosen file is written at its absolute path, with problems reported
				// through the land report.
				dialogInit.saveFile(file.getAbsolutePath(), this.appMediator.getLandReport());
			}

		} else {
			// 有効性更新
			this.updateEnabled();
		}
	}

	/**
	 * 有効性更新
	 */
	private void updateEnabled() {
		// 座標系番号
		this.jComboBoxCoordSystemNumber.setEnabled(this.jRadioButtonCoordSystemXy.isSelected());
	}

	/**
	 *
	 * 初期化
	 */
	void initialize() {
		// 有効性更新
		this.updateEnabled();
		// Clears a true value left by an earlier OK, so a reused dialog closed without OK does not
		// report success.
		this.isOK = false;
	}

	/**
	 *
	 * OKボタンを押して OK扱いの時、true
	 *
	 * @return OKボタンを押して OK扱いの時、true
	 */
	boolean isOK() {
		// True only when OK passed validation; cancel and initialize leave it false.
		return this.isOK;
	}

	/**
	 *
	 * ファイル指定ラジオボタン
	 *
	 * @return ファイル指定ラジオボタン
	 */
	boolean isFileOrFolderFile() {
		// Returns the mode read live from the button; false means folder mode.
		return this.jRadioButtonFileOrFolderFile.isSelected();

	}

	/**
	 * 入力ファイル
	 *
	 * @return 入力ファイル
	 */
	String getOpenTif() {
		// Returns the raw text, unchecked; only OK runs checkValid on it.
		return this.jTextFieldOpenTif.getText();
	}

	/**
	 * 入力座標系 緯度経度ラジオボタン
	 *
	 * @return 入力座標系 緯度経度ラジオボタン
	 */
	boolean isCoordSystemBl() {
		// Latitude/longitude selected; the zone number has no effect on the combo's enablement in
		// this case.
		return this.jRadioButtonCoordSystemBl.isSelected();
	}

	/**
	 * 
	 * 平面直角座標系
	 *
	 * @return 平面直角座標系
	 */
	boolean isCoordSystemXy() {
		// Plane rectangular selected; only then is the zone number combo enabled.
		return this.jRadioButtonCoordSystemXy.isSelected();
	}

	/**
	 * 平面直角座標系番号を返す
	 *
	 * @return 平面直角座標系番号（1始まり）
	 */
	int getCoordSystemNumber() {
		// Converts the zero-based combo index to a one-based zone, for example index 8 gives 9;
		// with no selection the index is -1 and this returns 0.
		return this.jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * パラメータファイルを返す
	 *
	 * @return パラメータファイル
	 */
	String getOpenPar() {
		// Returns the raw parameter file text; checkValid does not check it.
		return this.jTextFieldOpenPar.getText();
	}

	/**
	 * 順変換
	 *
	 * @return 順変換
	 */
	boolean isTransformForward() {
		// Reads the forward button directly; both getters are separate, so callers should read one
		// of them.
		return this.jRadioButtonTransformForward.isSelected();
	}

	/**
	 * 逆変換
	 *
	 * @return 逆変換
	 */
	boolean isTransformBackword() {
		// True when inverse is selected; the button group keeps this opposite to
		// isTransformForward.
		return this.jRadioButtonTransformBackword.isSelected();
	}

	/**
	 * 小数点以下丸め桁数を返す
	 *
	 * @return 計算の小数点以下丸め桁数、負は丸めないことを表す
	 */
	int getDecilamPlace() {
		// Checked in order 1 to 5, then no rounding; the first selected button decides the result.
		if (this.jRadioButtonDecimalPlace001.isSelected()) {
			return 1;
		}
		if (this.jRadioButtonDecimalPlace002.isSelected()) {
			return 2;
		}

		if (this.jRadioButtonDecimalPlace003.isSelected()) {
			return 3;
		}
		if (this.jRadioButtonDecimalPlace004.isSelected()) {
			return 4;
		}
		if (this.jRadioButtonDecimalPlace005.isSelected()) {
			return 5;
		}
		if (this.jRadioButtonDecimalPlaceNot.isSelected()) {
			// Negative means no rounding, per the method contract.
			return -1;
		}
		// Reached only when none of the six buttons is selected; the case is logged and 3 is
		// returned.
		ErrorLog.println("TIFFElevPatchJgdTransform1Dialog::getDecilamPlace unknown");
		return 3;
	}

	/**
	 * 出力ファイル
	 *
	 * @return 出力ファイル
	 */
	String getSaveTif() {
		return this.jTextFieldSaveTif.getText();
	}

	/**
	 * 有効性確認
	 *
	 * @return 有効性
	 */
	private boolean checkValid() {
		// 入力ファイルTIFF（標高）
		if (!SwingUtil.checkString(this.getTitle(), "入力", this.jTextFieldOpenTif)) {
			// A failed input check returns at once, so the output is not checked.
			return false;
		}
		// 出力ファイルTIFF（標高）
		if (!SwingUtil.checkString(this.getTitle(), "出力", this.jTextFieldSaveTif)) {
			// Same check for the output text, run only after the input passed.
			return false;
		}
		// 入力と出力が同じか
		if (this.jTextFieldOpenTif.getText().compareTo(this.jTextFieldSaveTif.getText()) == 0) {
			// The user is warned and the dialog stays open for correction.
			this.appMediator.showWarningDialog("入力フォルダと出力が同じです");
			return false;
		}

		return true;
	}

	/**
	 * ダイアログを指定したフレームの中央にする
	 *
	 * @param frame
	 *            フレーム
	 */
	void setLocationToCenter(final JFrame frame) {
		// The dialog's own size is used, so it should be packed or sized before this is called.
		final Dimension d = this.getSize();
		final Dimension mainSize = frame.getSize();
		final Dimension screenSize = this.getToolkit().getScreenSize();
		final Point mainLocation = frame.getLocation();
		// Offsets the frame origin by half the size difference; a frame at (100, 50) sized 800x600
		// with a 400x300 dialog gives (300, 200).
		mainLocation.translate((mainSize.width - d.width) / 2, (mainSize.height - d.height) / 2);
		// Clamps so the dialog stays on screen: on a 1024 wide screen, x = 700 with width 400
		// becomes min(700, 624) = 624, and a negative x becomes 0.
		mainLocation.x = Math.max(0, Math.min(mainLocation.x, screenSize.width - this.getSize().width));
		// Same clamp vertically against the screen height.
		mainLocation.y = Math.max(0, Math.min(mainLocation.y, screenSize.height - this.getSize().height));
		this.setLocation(mainLocation.x, mainLocation.y);
	}

	/**
	 * OKボタンクリック
	 */
	private void processButtonOk() {
		// 有効性確認
		if (!this.checkValid()) {
			// Validation failure leaves the dialog open with isOK unchanged.
			return;
		}
		// 設定を保存
		this.updateIni(false, null);
		// Set after the automatic settings save, just before closing, so a caller sees true only
		// on a validated close.
		this.isOK = true;
		// Disposing ends the modal wait in the caller.
		this.dispose(); // 閉じる
	}

	/**
	 * キャンセルボタンクリック
	 */
	private void processButtonCancel() {
		// Cancel reports false to the caller without saving settings.
		this.isOK = false;
		// Closes without touching the settings store.
		this.dispose();
	}

	/**
	 * 設定を保存ボタンクリック
	 */
	private void processButtonInitSave() {
		// The chooser is titled with the dialog title and parented on this dialog.
		final File saveFile = DialogInit.getFileSave(this.getTitle(), this);
		// A null result leaves the settings untouched.
		if (saveFile != null) {
			// Writes every widget's value to the chosen file instead of the default store.
			this.updateIni(false, saveFile);
		}
	}

	/**
	 * 設定を開くボタンクリック
	 */
	private void processButtonInitOpen() {
		// A null result from the chooser loads nothing.
		final File openFile = DialogInit.getFileOpen(this.getTitle(), this);
		if (openFile != null) {
			// Loading replaces widget values from the chosen file and then refreshes the zone
			// combo box enablement.
			this.updateIni(true, openFile);
		}
	}

}
