/*
 * Builds a modal Swing dialog that collects settings for a batch coordinate transform of text
 * files. The settings are the input and output folders, the plane rectangular coordinate system
 * number, the input extension, which columns hold X, Y and Z, the header row count, what to do
 * with Z values at or below -999.0, an elevation-correction .par file, forward or inverse
 * direction, and the number of Z decimal places. The constructor builds the controls in jbInit,
 * fills the combo boxes through SwingUtil, and then restores saved settings through updateIni.
 * updateIni walks every control with DialogInit in one fixed key order, either reading values into
 * the controls or collecting them for saving; the OK, save-settings and open-settings buttons all
 * go through it. A caller resets the dialog with initialize and shows it; once the modal show
 * returns, it reads isOK and the getters, which read the controls directly.
 */
package ixdefen.main.csv;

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

/** 座標変換ダイアログのクラス。 */
class CSVPatchJgdTransform1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/** すべての画面項目を囲む外枠パネル。 */
	private final JPanel jPanelCenter = new JPanel();

	/** 下のボタンパネル。 */
	private final JPanel jPanelSouth = new JPanel();

	/** OKボタン。 */
	private final JButton jButtonOK = new JButton();

	/**キャンセルボタン。 */
	private final JButton jButtonCancel = new JButton();

	/** ヘルプボタン。 */
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/** 入力フォルダ選択パネル。 */
	private final JPanel jPanelOpenAny = new JPanel();

	/** 入力フォルダのテキストフィールド。 */
	private final JTextField jTextFieldOpenAny = new JTextField();

	/** 出力フォルダのテキストフィールド。 */
	private final JTextField jTextFieldSaveAny = new JTextField();

	/** テキストファイル選択パネルの配置論理。 */
	private final BorderLayout bl_jPanelOpenAny = new BorderLayout();

	/** テキストファイル出力の配置論理。 */
	private final BorderLayout bl_jPanelSaveAny = new BorderLayout();

	/** 入力フォルダの選択ボタン。 */
	private final JButton jButtonOpenAny = new JButton();

	/** テキストファイル出力選択ボタン。 */
	private final JButton jButtonSaveAny = new JButton();

	/** テキストファイル出力パネル。 */
	private final JPanel jPanelSaveAny = new JPanel();

	/** 設定を保存ボタン。 */
	private final JButton jButtonInitSave = new JButton();

	/** 設定を開くボタン。 */
	private final JButton jButtonInitOpen = new JButton();

	/** 座標値の列X（数学X、測量Y）列パネルの配置論理。 */
	private final GridLayout gl_jPanelColumnNumberX = new GridLayout();

	/** 座標値の列X（数学X、測量Y）列かインデックス番号外枠のパネル。 */
	private final JPanel jPanelColumnNumberX = new JPanel();

	/** 拡張子.csv ボタン。 */
	private final JRadioButton jRadioButtonExtensionCsv = new JRadioButton();

	/** 拡張子.txt ボタン。 */
	private final JRadioButton jRadioButtonExtensionTxt = new JRadioButton();

	/** 拡張子.dat ボタン。 */
	private final JRadioButton jRadioButtonExtensionDat = new JRadioButton();

	/** 拡張子ボタングループ。 */
	private final ButtonGroup buttonGroupExtension = new ButtonGroup();

	/** 座標値の列Y（数学Y、測量X）のかインデックス番号外枠のパネル。 */
	private final JPanel jPanelColumnNumberY = new JPanel();

	/** 座標値の列Z（メートル）のかインデックス番号外枠のパネル。 */
	private final JPanel jPanelColumnNumberZ = new JPanel();

	/** 空行。 */
	private final JLabel jLabelSpace0 = new JLabel("");

	/** ヘッダの行数パネル。 */
	private final JPanel jPanelHeaderRow = new JPanel();

	/** ヘッダの行数ボタン 0。 */
	private final JRadioButton jRadioButtonHeaderRow0 = new JRadioButton("0");

	/** ヘッダの行数ボタン 1。 */
	private final JRadioButton jRadioButtonHeaderRow1 = new JRadioButton("1");

	/** ヘッダの行数ボタン 2。 */
	private final JRadioButton jRadioButtonHeaderRow2 = new JRadioButton("2");

	/** ヘッダの行数ボタン 3。 */
	private final JRadioButton jRadioButtonHeaderRow3 = new JRadioButton("3");

	/** ヘッダの行数ボタングループ。 */
	private final ButtonGroup buttonGroupHeaderRow = new ButtonGroup();

	/** 標高補正パラメータファイル選択パネル。 */
	private final JPanel jPanelOpenPar = new JPanel();

	/** 標高補正パラメータファイルのテキストフィールド。 */
	private final JTextField jTextFieldOpenPar = new JTextField();

	/** 標高補正パラメータファイル選択ボタン。 */
	private final JButton jButtonOpenPar = new JButton();

	/** 空行。 */
	private final JLabel jLabelSpace1 = new JLabel("");

	/** 入力ファイルの拡張子パネル */
	private final JPanel jPanelExtension_new = new JPanel();

	/** 変換パネル */
	private final JPanel jPanelTransform = new JPanel();

	/**
	 * Forward direction, selected by default in jbInit; it shares buttonGroupTransform with the
	 * inverse button, so picking one clears the other.
	 */
	private final JRadioButton jRadioButtonTransformForward = new JRadioButton("順変換");

	/**
	 * Inverse direction, reported by isTransformBackword.
	 */
	private final JRadioButton jRadioButtonTransformBackword = new JRadioButton("逆変換");

	/** Z値の小数点以下桁数パネル。 */
	private final JPanel jPanelDecimalPlace = new JPanel();

	/**
	 * The label of each decimal-place button is the digit count that getDecilamPlace returns for
	 * it; 3 is the default.
	 */
	private final JRadioButton jRadioButtonDecimalPlace002 = new JRadioButton("2");

	private final JRadioButton jRadioButtonDecimalPlace003 = new JRadioButton("3");

	private final JRadioButton jRadioButtonDecimalPlace004 = new JRadioButton("4");

	/**
	 * Declared after 2 to 4, but jbInit adds it to the panel first, so the buttons appear in the
	 * order 1 to 5.
	 */
	private final JRadioButton jRadioButtonDecimalPlace001 = new JRadioButton("1");

	private final JRadioButton jRadioButtonDecimalPlace005 = new JRadioButton("5");

	/** 小数点以下桁数のボタングループ。 */
	private final ButtonGroup buttonGroupDecimalPlace = new ButtonGroup();

	/**
	 * Groups the forward and inverse buttons so that at most one direction is selected at a time.
	 */
	private final ButtonGroup buttonGroupTransform = new ButtonGroup();

	/** 平面直角座標系番号選択パネル。 */
	private final JPanel jPanelCoordSystemNumber = new JPanel();

	/** 平面直角座標系番号選択コンボボックス。 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();

	/** Z値が-999以下の場合の設定 */
	private final JPanel jPanelElevationMinus999 = new JPanel();

	/**
	 * Default choice: rows whose Z is at or below -999.0 are left out of the output.
	 */
	private final JRadioButton jRadioButtonElevationMinus999Skip = new JRadioButton("該当する行を出力しない");

	/**
	 * Alternative choice: such rows are written out without being transformed.
	 */
	private final JRadioButton jRadioButtonElevationMinus999Save = new JRadioButton("変換せず、そのまま出力する");

	/** Z値が-999以下の場合のボタングループ。 */
	private final ButtonGroup buttonGroupElevationMinus999 = new ButtonGroup();

	/** 列X（数学X、測量Y）列コンボボックス。 */
	private final JComboBox jComboBoxColumnNumberX = new JComboBox();

	/** 列Y（数学Y、測量X）列コンボボックス。 */
	private final JComboBox jComboBoxColumnNumberY = new JComboBox();

	/** 列Z（メートル）列コンボボックス。 */
	private final JComboBox jComboBoxColumnNumberZ = new JComboBox();

	// アプリケーションの仲介者。
	private AppMediator appMediator = null;

	/** ダイアログのOK／キャンセル。真ＯＫ、偽キャンセル。 */
	private boolean isOK = false;

	/**
	 * 座標変換ダイアログのコンストラクタ。
	 *
	 * @param title        ダイアログ題名。
	 * @param appMediator メインフレーム。
	 */
	CSVPatchJgdTransform1Dialog(String title, AppMediator appMediator) {
		// No owner window is passed; placing the dialog over a frame is left to
		// setLocationToCenter.
		super();
		setTitle(title);
		this.appMediator = appMediator;
		// A failure while building the controls is only printed. Construction still continues, and
		// the combo boxes and settings are still set up.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 平面直角座標系番号選択コンボボックスを設定する。
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		// 列X（数学X、測量Y）。
		SwingUtil.initializeComboBoxForColumn(jComboBoxColumnNumberX);

		// 列Y（数学Y、測量X）。
		SwingUtil.initializeComboBoxForColumn(jComboBoxColumnNumberY);

		// 列Z（メートル）。
		SwingUtil.initializeComboBoxForColumn(jComboBoxColumnNumberZ);

		// 設定を読み込む。
		updateIni(true, null);
	}

	/**
	 * ダイアログ初期化。
	 *
	 * @throws Exception 例外。
	 */
	private void jbInit() throws Exception {
		// ＯＫボタン。
		jButtonOK.setText("OK");
		// OK validates the input, saves the settings to the default file and closes the dialog
		// (see processButtonOk).
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});

		// キャンセルボタン。
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});

		// 親画面の操作不能。
		setModal(true);

		// 設定ＩＮＩを保存ボタン。
		jButtonInitSave.setText("設定を保存");
		// Saves the current control values to a file the user chooses, separate from the default
		// settings file.
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});

		// 設定ＩＮＩを読み込みボタン。
		jButtonInitOpen.setText("設定を開く");
		// Loads control values from a file the user chooses, replacing what is on screen.
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});

		// 入力フォルダ選択パネル。
		jTextFieldOpenAny.setHorizontalAlignment(JTextField.LEFT);
		// Every titled panel uses the same lowered etched border with white and grey edges, so the
		// dialog keeps a uniform look.
		jPanelOpenAny.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255),
				new Color(160, 160, 160)), "テキストファイル（入力フォルダ）1行にひとつのXYZ座標", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenAny.setLayout(bl_jPanelOpenAny);

		// 入力フォルダ選択ボタン。
		jButtonOpenAny.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser writes its result straight into the text field. getOpenAny later
				// returns whatever text the field holds, whether typed or chosen.
				DialogOpen.selectOpenAny(false, jTextFieldOpenAny, appMediator.getLandFrame());
			}
		});

		// 外枠パネルの配置論理はＧｒｉｄＬａｙｏｕｔとする。
		jPanelCenter.setLayout(new GridLayout(14, 1, 0, 0));

		// 配置。
		jButtonOpenAny.setText("選択...");
		// CENTER gives the text field all the spare width, while the button keeps its preferred
		// size at EAST.
		jPanelOpenAny.add(jTextFieldOpenAny, BorderLayout.CENTER);
		jPanelOpenAny.add(jButtonOpenAny, BorderLayout.EAST);

		// The order of the jPanelCenter.add calls sets the top-to-bottom order. There are 14 adds
		// for the 14 fixed rows; a 15th add would make GridLayout use (15+13)/14 = 2 columns.
		jPanelCenter.add(jPanelOpenAny);

		// .csvボタン
		buttonGroupExtension.add(jRadioButtonExtensionCsv);
		// .csv is the default extension, but the settings read by the constructor afterwards may
		// select another button.
		jRadioButtonExtensionCsv.setSelected(true);
		jRadioButtonExtensionCsv.setText(".csv");
		jRadioButtonExtensionCsv.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Each extension change refreshes the enabled states. updateIni also calls
				// updateEnabled after reading, so both paths end the same way.
				updateEnabled();
			}
		});

		// .txtボタン
		buttonGroupExtension.add(jRadioButtonExtensionTxt);
		jRadioButtonExtensionTxt.setText(".txt");
		jRadioButtonExtensionTxt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});

		// Datボタン
		buttonGroupExtension.add(jRadioButtonExtensionDat);
		jRadioButtonExtensionDat.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});

		// 平面直角座標系番号選択パネル。
		jPanelCoordSystemNumber.setBorder(
				new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The coordinate system combo box fills this one-row panel; its items are added later by
		// SwingUtil in the constructor.
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));

		// 平面直角座標系番号選択パネル。
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);

		// 入力ファイルの拡張子パネル。
		jPanelExtension_new.setBorder(
				new TitledBorder(null, "入力ファイルの拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelExtension_new);
		// Five columns holding three buttons leave two empty cells, which keeps the cell widths
		// equal to those of the other five-column panels.
		jPanelExtension_new.setLayout(new GridLayout(0, 5, 0, 0));

		// 拡張子の選択。
		jPanelExtension_new.add(jRadioButtonExtensionCsv, null);
		jPanelExtension_new.add(jRadioButtonExtensionTxt, null);
		jPanelExtension_new.add(jRadioButtonExtensionDat, null);
		jRadioButtonExtensionDat.setText(".dat");

		// 出力フォルダのテキストフィールド。
		jTextFieldSaveAny.setHorizontalAlignment(JTextField.LEFT);

		// テキストファイル出力選択ボタン。
		jButtonSaveAny.setText("選択...");
		jButtonSaveAny.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output folder is chosen the same way as the input folder and ends up as
				// plain text in jTextFieldSaveAny.
				DialogSave.selectSaveAny(false, jTextFieldSaveAny, appMediator.getLandFrame());
			}
		});

		// 座標値の列X。
		gl_jPanelColumnNumberX.setColumns(1);
		// Column X is the mathematical X, which is the survey Y (east-west) axis. Swapping it with
		// the Y setting swaps easting and northing.
		jPanelColumnNumberX.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255),
				new Color(160, 160, 160)), "座標値の列X（数学X、測量Y、東西）平面直角座標系", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelColumnNumberX.setLayout(gl_jPanelColumnNumberX);
		jPanelCenter.add(jPanelColumnNumberX);
		jPanelColumnNumberX.add(jComboBoxColumnNumberX);

		jPanelColumnNumberY.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255),
				new Color(160, 160, 160)), "座標値の列Y（数学Y、測量X、南北）平面直角座標系", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelColumnNumberY);
		// Rows set to 0 with one column makes the single combo box fill the panel width; the Z
		// panel below repeats this.
		GridLayout gridLayout1 = new GridLayout();
		gridLayout1.setColumns(1);
		gridLayout1.setRows(0);
		jPanelColumnNumberY.setLayout(gridLayout1);
		jPanelColumnNumberY.add(jComboBoxColumnNumberY);

		// テキストファイル出力パネル。
		jPanelSaveAny.setBorder(new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"テキストファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// The output panel is built here, but it is added to jPanelCenter last, so it shows as the
		// bottom row.
		jPanelSaveAny.setLayout(bl_jPanelSaveAny);

		// 配置。
		jPanelSaveAny.add(jTextFieldSaveAny, BorderLayout.CENTER);
		jPanelSaveAny.add(jButtonSaveAny, BorderLayout.EAST);

		jPanelColumnNumberZ.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255),
				new Color(160, 160, 160)), "標高値の列Z（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelColumnNumberZ);
		GridLayout gridLayout2 = new GridLayout();
		gridLayout2.setColumns(1);
		gridLayout2.setRows(0);
		jPanelColumnNumberZ.setLayout(gridLayout2);
		jPanelColumnNumberZ.add(jComboBoxColumnNumberZ);

		// ヘッダの行数パネル。
		jPanelHeaderRow.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ヘッダの行数", TitledBorder.LEADING,
						TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelHeaderRow);
		GridLayout gridLayout3 = new GridLayout();
		gridLayout3.setColumns(5);
		gridLayout3.setRows(0);
		jPanelHeaderRow.setLayout(gridLayout3);

		// ヘッダの行数 0。
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow0);
		// Zero header rows is the default, so by default the first line of a file is treated as
		// data.
		jRadioButtonHeaderRow0.setSelected(true);
		jPanelHeaderRow.add(jRadioButtonHeaderRow0);

		// ヘッダの行数 1。
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow1);
		jPanelHeaderRow.add(jRadioButtonHeaderRow1);

		// ヘッダの行数 2。
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow2);
		jPanelHeaderRow.add(jRadioButtonHeaderRow2);

		// ヘッダの行数 3。
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow3);
		jPanelHeaderRow.add(jRadioButtonHeaderRow3);

		// Z値が-999以下の場合の設定。
		jPanelElevationMinus999.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255),
				new Color(160, 160, 160)), "Z値が-999.0以下の場合", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelElevationMinus999);
		// Two columns, one for each choice of what to do with Z at or below -999.0.
		jPanelElevationMinus999.setLayout(new GridLayout(0, 2, 0, 0));

		// Z値が-999以下の該当する行を出力しない。
		buttonGroupElevationMinus999.add(jRadioButtonElevationMinus999Skip);
		jRadioButtonElevationMinus999Skip.setSelected(true);
		jPanelElevationMinus999.add(jRadioButtonElevationMinus999Skip);

		// Z値が-999以下の変換せず、そのまま出力する。
		buttonGroupElevationMinus999.add(jRadioButtonElevationMinus999Save);
		jPanelElevationMinus999.add(jRadioButtonElevationMinus999Save);

		// A blank label takes one grid row as a spacer; GridLayout gives every row the same
		// height.
		jPanelCenter.add(jLabelSpace0);

		// 標高補正パラメータファイル選択パネル。
		jPanelOpenPar.setLayout(new BorderLayout());
		// The example file name in the title shows the kind of .par file expected.
		jPanelOpenPar.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255),
				new Color(160, 160, 160)),
				"標高補正パラメータファイル　.par　（入力ファイル）例 hyokorevBM_jgd2024_h.par", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenPar);
		{

			// 標高補正パラメータファイルのテキストフィールド。
			jTextFieldOpenPar.setHorizontalAlignment(JTextField.LEFT);
			jPanelOpenPar.add(jTextFieldOpenPar, BorderLayout.CENTER);

			// 標高補正パラメータファイル選択ボタン。
			jButtonOpenPar.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Puts the chosen .par path into jTextFieldOpenPar. checkValid does not
					// inspect this field, so getOpenPar returns its text as entered.
					DialogOpen.selectOpenPar(true, jTextFieldOpenPar, appMediator.getLandFrame());
				}
			});

			// 標高補正パラメータファイル選択パネル。
			jButtonOpenPar.setText("選択...");
			jPanelOpenPar.add(jButtonOpenPar, BorderLayout.EAST);
		}

		// 変換パネル。
		jPanelTransform.setBorder(
				new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
						"変換", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelTransform);
		jPanelTransform.setLayout(new GridLayout(0, 5, 0, 0));

		// 順変換。
		buttonGroupTransform.add(jRadioButtonTransformForward);
		// Forward is the default direction until saved settings are read.
		jRadioButtonTransformForward.setSelected(true);
		jPanelTransform.add(jRadioButtonTransformForward);

		// 逆変換。
		buttonGroupTransform.add(jRadioButtonTransformBackword);
		jPanelTransform.add(jRadioButtonTransformBackword);

		// Second spacer row; it separates the direction choice from the decimal-place choice.
		jPanelCenter.add(jLabelSpace1);

		// Z値の小数点以下桁数。
		jPanelDecimalPlace.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255),
				new Color(160, 160, 160)), "Z値の小数点以下桁数", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDecimalPlace);
		jPanelDecimalPlace.setLayout(new GridLayout(0, 5, 0, 0));

		// 1。
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace001);
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace001);

		// 2。
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace002);
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace002);

		// 3。
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace003);
		// 3 is the default, matching the fallback value that getDecilamPlace returns.
		jRadioButtonDecimalPlace003.setSelected(true);
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace003);

		// 4。
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace004);
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace004);

		// 5。
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace005);
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace005);

		// 外枠にテキストファイル出力選択パネルを加える。
		jPanelCenter.add(jPanelSaveAny);

		// 下のパネル。
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		// 座標変換ヘルプボタン。
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The class name string is the key passed to DialogHelp; the help shown depends on
				// it.
				DialogHelp.processHelp("CSVPatchJgdTransform1Dialog");
			}
		});

		// 座標変換ヘルプボタン。
		jPanelSouth.add(jButtonHelp);

		// The fixed grid of settings fills the centre, and the button row stays at the bottom.
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * 設定はＩＮＩファイルを読み込み／保存する。
	 *
	 * @param isReadFlag 真読み込む、偽保存する。
	 * @param file       設定ファイル、デフォルトの設定ファイルの場合は null。
	 */
	private void updateIni(boolean isReadFlag, File file) {
		// A new DialogInit is made on each call from the dialog title, so the title the caller
		// chose decides which settings it works with.
		DialogInit dialogInit = new DialogInit(this.getTitle());
		// When reading, the whole file is loaded first so that the per-control calls below can
		// copy values into the controls. When saving, the calls collect values, and the file is
		// written only after the last call.
		if (isReadFlag) {
			if (file == null) {
				// デフォルトの設定ファイルを読み込む。
				dialogInit.readFile();
			} else {
				// 指定ファイルを読み込む。
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// 入力フォルダ。
		dialogInit.updateIni(jTextFieldOpenAny, "jTextFieldOpenAny", isReadFlag);

		// 平面直角座標系番号。
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isReadFlag);

		// 拡張子.csv ボタン。
		dialogInit.updateIni(jRadioButtonExtensionCsv, "jRadioButtonExtensionCsv", isReadFlag);

		// 拡張子.txt ボタン。
		dialogInit.updateIni(jRadioButtonExtensionTxt, "jRadioButtonExtensionTxt", isReadFlag);

		// 拡張子.dat ボタン。
		dialogInit.updateIni(jRadioButtonExtensionDat, "jRadioButtonExtensionDat", isReadFlag);

		// 列X（数学X、測量Y）。
		dialogInit.updateIni(jComboBoxColumnNumberX, "jComboBoxColumnNumberX", null, isReadFlag);

		// 列Y（数学Y、測量X）
		dialogInit.updateIni(jComboBoxColumnNumberY, "jComboBoxColumnNumberY", null, isReadFlag);

		// 列Z（メートル）。
		dialogInit.updateIni(jComboBoxColumnNumberZ, "jComboBoxColumnNumberZ", null, isReadFlag);

		// ヘッダの行数 0。
		dialogInit.updateIni(jRadioButtonHeaderRow0, "jRadioButtonHeaderRow0", isReadFlag);

		// ヘッダの行数 1。
		dialogInit.updateIni(jRadioButtonHeaderRow1, "jRadioButtonHeaderRow1", isReadFlag);

		// ヘッダの行数 2。
		dialogInit.updateIni(jRadioButtonHeaderRow2, "jRadioButtonHeaderRow2", isReadFlag);

		// ヘッダの行数 3。
		dialogInit.updateIni(jRadioButtonHeaderRow3, "jRadioButtonHeaderRow3", isReadFlag);

		// Z値が-999以下の該当する行を出力しない。
		dialogInit.updateIni(jRadioButtonElevationMinus999Skip, "jRadioButtonElevationMinus999Skip", isReadFlag);

		// Z値が-999以下の変換せず、そのまま出力する。
		dialogInit.updateIni(jRadioButtonElevationMinus999Save, "jRadioButtonElevationMinus999Save", isReadFlag);

		// 標高補正パラメータファイル。
		dialogInit.updateIni(jTextFieldOpenPar, "jTextFieldOpenPar", isReadFlag);

		// 変換。順変換。
		dialogInit.updateIni(jRadioButtonTransformForward, "jRadioButtonTransformForward", isReadFlag);

		// 変換。逆変換。
		dialogInit.updateIni(jRadioButtonTransformBackword, "jRadioButtonTransformBackword", isReadFlag);

		// Z値の小数点以下桁数。1。
		dialogInit.updateIni(jRadioButtonDecimalPlace001, "jRadioButtonDecimalPlace001", isReadFlag);

		// Z値の小数点以下桁数。2。
		dialogInit.updateIni(jRadioButtonDecimalPlace002, "jRadioButtonDecimalPlace002", isReadFlag);

		// Z値の小数点以下桁数。3。
		dialogInit.updateIni(jRadioButtonDecimalPlace003, "jRadioButtonDecimalPlace003", isReadFlag);

		// Z値の小数点以下桁数。4。
		dialogInit.updateIni(jRadioButtonDecimalPlace004, "jRadioButtonDecimalPlace004", isReadFlag);

		// Z値の小数点以下桁数。5。
		dialogInit.updateIni(jRadioButtonDecimalPlace005, "jRadioButtonDecimalPlace005", isReadFlag);

		// 出力フォルダ。
		dialogInit.updateIni(jTextFieldSaveAny, "jTextFieldSaveAny", isReadFlag);

		// Saving happens only after every control has been collected. A null file means the
		// default settings file rather than one the user chose.
		if (!isReadFlag) {
			if (file == null) {
				// デフォルトの設定ファイルに保存する。
				dialogInit.saveFile();
			} else {
				// 指定ファイルに保存する。
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// After reading, the enabled states are refreshed because the loaded values may differ
			// from what was shown.
			updateEnabled();
		}
	}

	/**
	 * 画面項目の有効／無効を更新する。現在は何もしない。
	 */
	private void updateEnabled() {
	}

	/**
	 * ダイアログの状態を初期化する。
	 */
	void initialize() {
		// Resetting isOK matters when the dialog is reused. If it was accepted before and is then
		// closed with the window's close box, that path does not go through processButtonCancel,
		// so isOK would still be true.
		updateEnabled();
		isOK = false;
	}

	/**
	 * OK。
	 *
	 * @return OK。
	 */
	boolean isOK() {
		// True only after processButtonOk passed validation and saved the settings; Cancel and
		// initialize set it to false.
		return isOK;
	}

	/**
	 * 入力フォルダを取得する。
	 *
	 * @return 入力フォルダ。
	 */
	String getOpenAny() {
		// Returns the raw field text. SwingUtil.checkString in checkValid is the only check made
		// on it, and only when OK is pressed.
		return jTextFieldOpenAny.getText();
	}

	/**
	 * 平面直角座標系番号
	 *
	 */
	int getCoordSystemNumber() {
		// Combo index 0 maps to system 1, so the items must be in system-number order. With
		// nothing selected, getSelectedIndex gives -1 and this returns 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 拡張子.csv
	 *
	 * @return 拡張子.csv
	 */
	boolean isExtensionCsv() {
		return jRadioButtonExtensionCsv.isSelected();
	}

	/**
	 * 拡張子.txt
	 *
	 * @return 拡張子.txt
	 */
	boolean isExtensionTxt() {
		return jRadioButtonExtensionTxt.isSelected();
	}

	/**
	 * 拡張子.dat
	 *
	 * @return 拡張子.dat
	 */
	boolean isExtensionDat() {
		return jRadioButtonExtensionDat.isSelected();
	}

	/**
	 * 列X（数学X、測量Y）をインデックス番号で取得する。
	 *
	 * @return 列X（数学X、測量Y）。
	 */
	int getColumnIndexX() {
		// Returns the zero-based position in the combo box, or -1 when nothing is selected. Which
		// file column it means depends on the items SwingUtil put there.
		return jComboBoxColumnNumberX.getSelectedIndex();
	}

	/**
	 * 列Y（数学Y、測量X）をインデックス番号で取得する。
	 *
	 * @return 列Y（数学Y、測量X）。
	 */
	int getColumnIndexY() {
		// Same rule as getColumnIndexX, applied to the Y (north-south) combo box.
		return jComboBoxColumnNumberY.getSelectedIndex();
	}

	/**
	 * 列Z（メートル）をインデックス番号で取得する。
	 *
	 * @return 列Z（メートル）。
	 */
	int getColumnIndexZ() {
		// Same rule as getColumnIndexX, applied to the Z (elevation) combo box.
		return jComboBoxColumnNumberZ.getSelectedIndex();
	}

	/**
	 * ヘッダの行数
	 *
	 */
	int getHeaderRow() {
		// The buttons are tested in order. The group allows at most one to be selected, so the
		// first match is the only one.
		if (jRadioButtonHeaderRow0.isSelected()) {
			return 0;
		} else if (jRadioButtonHeaderRow1.isSelected()) {
			return 1;
		} else if (jRadioButtonHeaderRow2.isSelected()) {
			return 2;
		} else if (jRadioButtonHeaderRow3.isSelected()) {
			return 3;
		} else {
			// Reached only when no header button is selected. It logs the case and falls back to
			// 0, the same as the default in jbInit.
			ErrorLog.println("CSVPatchJgdTransform1Dialog::getHeaderRow unknown");
			return 0;
		}
	}

	/**
	 * Z値が-999以下の該当する行を出力しない。
	 *
	 */
	boolean isElevationMinus999Skip() {
		// Together with isElevationMinus999Save, this tells a caller which of the two grouped
		// choices is active.
		return jRadioButtonElevationMinus999Skip.isSelected();
	}

	/**
	 * Z値が-999以下の変換せず、そのまま出力する。
	 *
	 */
	boolean isElevationMinus999Save() {
		// True when rows with Z at or below -999.0 are to be written through without being
		// transformed.
		return jRadioButtonElevationMinus999Save.isSelected();
	}

	/**
	 * 標高補正パラメータファイルを取得する。
	 *
	 * @return 標高補正パラメータファイル。
	 */
	String getOpenPar() {
		// Returns the path text exactly as entered or chosen; it may be empty, since checkValid
		// does not check it.
		return jTextFieldOpenPar.getText();
	}

	/**
	 * 順変換。
	 *
	 * @return 順変換。
	 */
	boolean isTransformForward() {
		// isTransformForward and isTransformBackword read separate buttons. With the group and the
		// forward default, one of them is normally true.
		return jRadioButtonTransformForward.isSelected();
	}

	/**
	 * 逆変換。
	 *
	 * @return 逆変換。
	 */
	boolean isTransformBackword() {
		return jRadioButtonTransformBackword.isSelected();
	}

	/**
	 * 
	 * Z値の小数点以下桁数。
	 *
	 */
	int getDecilamPlace() {
		// Same pattern as getHeaderRow: the first selected button in the group gives the digit
		// count from 1 to 5.
		if (jRadioButtonDecimalPlace001.isSelected()) {
			return 1;
		} else if (jRadioButtonDecimalPlace002.isSelected()) {
			return 2;
		} else if (jRadioButtonDecimalPlace003.isSelected()) {
			return 3;
		} else if (jRadioButtonDecimalPlace004.isSelected()) {
			return 4;
		} else if (jRadioButtonDecimalPlace005.isSelected()) {
			return 5;
		} else {
			// Reached only when no decimal button is selected. It logs the case and returns 3, the
			// default selected in jbInit.
			ErrorLog.println("CSVPatchJgdTransform1Dialog::getDecilamPlace unknown");
			return 3;
		}
	}

	/**
	 * 出力フォルダを取得する。
	 *
	 * @return 出力フォルダ。
	 */
	String getSaveAny() {
		// Returns the output folder text; checkValid has already required that it differ from the
		// input folder text.
		return jTextFieldSaveAny.getText();
	}

	/**
	 * 入力値チェック。
	 *
	 * @return 真正常である。
	 */
	private boolean checkValid() {
		// This local variable hides the field of the same name, so the values set here never
		// change what isOK() reports.
		boolean isOK = true;

		// The checks stop at the first failure, so at most one message is shown per OK press. The
		// title and label passed tell SwingUtil which field failed.
		isOK = SwingUtil.checkString(this.getTitle(), "CSV形式のファイル入力", jTextFieldOpenAny);
		if (!isOK) {
			return false;
		}
		isOK = SwingUtil.checkString(this.getTitle(), "CSV形式ファイル出力", jTextFieldSaveAny);
		if (!isOK) {
			return false;
		}
		// compareTo returns 0 only for identical text, so this blocks entering the same folder
		// string for both input and output.
		if (jTextFieldOpenAny.getText().compareTo(jTextFieldSaveAny.getText()) == 0) {
			appMediator.showWarningDialog("CSV形式の入力フォルダと出力フォルダが同じです");
			return false;
		}
		return true;
	}

	/**
	 * 親フレームの中央に、画面からはみ出さないように表示する。
	 *
	 * @param frame フレーム。
	 */
	void setLocationToCenter(JFrame frame) {
		// Example: a frame at (100, 50) of size 800x600 with a 400x700 dialog moves the point by
		// (200, -50) to (300, 0), and 0 then stays within the screen limits.
		Dimension f_d = this.getSize();
		Dimension f_s = frame.getSize();
		Dimension scrnDim = this.getToolkit().getScreenSize();
		Point f_pos = frame.getLocation();
		f_pos.translate((f_s.width - f_d.width) / 2, (f_s.height - f_d.height) / 2);
		// The point is kept between 0 and screen size minus dialog size. If the dialog is larger
		// than the screen, the upper limit is negative, so max brings it to 0 and the top-left
		// corner stays visible.
		f_pos.x = Math.max(0, Math.min(f_pos.x, scrnDim.width - this.getSize().width));
		f_pos.y = Math.max(0, Math.min(f_pos.y, scrnDim.height - this.getSize().height));
		this.setLocation(f_pos.x, f_pos.y);
	}

	/**
	 * ＯＫボタン。
	 */
	private void processButtonOk() {
		// When validation fails, the method returns here with the dialog still open and isOK
		// unchanged, so the user can correct the input.
		if (!checkValid()) {
			return;
		}
		// Every accepted OK saves the settings to the default file, so the next constructor call
		// starts from these values.
		updateIni(false, null);
		// isOK is set before dispose, so when the modal show returns the caller already sees true.
		isOK = true;

		// ダイアログを非表示にしリソースを開放する。
		this.dispose();
	}

	/**
	 * キャンセルボタン。
	 */
	private void processButtonCancel() {
		// Cancel keeps the previous default settings file untouched, because updateIni is not
		// called.
		isOK = false;

		// ダイアログを非表示にしリソースを開放する。
		this.dispose();
	}

	/**
	 * 設定保存。
	 */
	private void processButtonInitSave() {
		// A null result means no file was chosen, and then nothing is saved.
		File file = DialogInit.getFileSave(this.getTitle(), this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開く。
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(this.getTitle(), this);
		// A null result means no file was chosen, and then the controls keep their current values.
		if (file != null) {
			updateIni(true, file);
		}
	}
}
