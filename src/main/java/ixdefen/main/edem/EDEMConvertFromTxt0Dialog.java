/*
 * A modal Swing dialog that collects the settings for turning folders of text point files
 * (ID,X,Y,Z,A per the panel title) into .edem output. It gathers the input folder, grid spacing
 * and plane rectangular coordinate system number, then optional sea and inland-water polygon
 * shapefiles, an optional LAS folder, area code, dates, sampling pitch and the output folder. The
 * constructor builds the layout with jbInit, fills the coordinate combo box, then loads stored
 * values through updateIni, which also refreshes which controls are enabled. After the modal
 * dialog closes, a caller reads isOK and the getters. OK validates the two required folders, saves
 * every control to the default INI and disposes, while the save and open buttons send a
 * user-chosen file through the same updateIni key list.
 */
package ixdefen.main.edem;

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
import ixdefen.util.Reportable;

/**
 * Package-private, so only code in this package can create the dialog and read its getters.
 */
class EDEMConvertFromTxt0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used for the window title, the settings identity given to DialogInit, validation messages
	 * and the settings file choosers.
	 */
	private String menuName;
	/**
	 * Passed with menuName to DialogInit, so together they select which stored settings this
	 * dialog reads and writes.
	 */
	private String classNameAction;
	/**
	 * Supplies the main frame as parent for every file chooser and the report sink used when a
	 * named settings file is read or written.
	 */
	private AppMediator mediator;
	/**
	 * Set true only by processButtonOk after validation and saving; cancel and initialize reset
	 * it, and closing by the window button leaves it unchanged.
	 */
	private boolean isOK;

	private final JTextField jTextFieldOpenTxt = new JTextField();
	/**
	 * Holds the .edem output folder; updateIni stores it under the key "jTextFieldSaveEdem", not
	 * under this field's name.
	 */
	private final JTextField jTextFieldSavePng2 = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JButton jButtonOpenTxt = new JButton();
	private final JPanel jPanelOpenTxt = new JPanel();
	private final BorderLayout borderLayout3 = new BorderLayout();
	private final JButton jButtonSavePng2 = new JButton();
	private final JPanel jPanelSavePng2 = new JPanel();
	private final BorderLayout bl_jPanelSavePng2 = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	/**
	 * The help button is added last to the south panel, after the two settings buttons.
	 */
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelMetaDataString = new JPanel();
	private final JTextField jTextFieldMetaDataString = new JTextField();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JLabel jLabelSpace3 = new JLabel("");
	private final JPanel jPanelDateString = new JPanel();
	private final JTextField jTextFieldDateString = new JTextField();
	private final JPanel jPanelOpenShpInlandWaterSurface = new JPanel();
	private final JTextField jTextFieldOpenShpInlandWaterSurface = new JTextField();
	private final JButton jButtonOpenShpInlandWaterSurface = new JButton();
	private final JCheckBox jCheckBoxOpenShpInlandWaterSurface = new JCheckBox("");
	private final JLabel jLabelSpace4 = new JLabel("");
	private final JPanel jPanelOpenLas = new JPanel();
	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JCheckBox jCheckBoxOpenLas = new JCheckBox("");
	private final JButton jButtonOpenLas = new JButton();
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelOpenShpSeaLevel = new JPanel();
	private final JCheckBox jCheckBoxOpenShpSeaLevel = new JCheckBox("");
	private final JTextField jTextFieldOpenShpSeaLevel = new JTextField();
	private final JButton jButtonOpenShpSeaLevel = new JButton();
	private final JPanel jPanelElevationInSeaLevel = new JPanel();
	private final JPanel jPanelDateStartAndEnd = new JPanel();
	private final JTextField jTextFieldDateStart = new JTextField();
	private final JTextField jTextFieldDateEnd = new JTextField();
	private final JCheckBox jCheckBoxDateStartAndEnd = new JCheckBox("付加する");
	private final JPanel jPanelSamplingPitch = new JPanel();
	/**
	 * The two pitch buttons share buttonGroupSamplingPitch, so at most one is selected; 0.2
	 * seconds is selected in jbInit.
	 */
	private final JRadioButton jRadioButtonSamplingPitch002000 = new JRadioButton("水平0.2秒間隔");
	private final JRadioButton jRadioButtonSamplingPitch000400 = new JRadioButton("水平0.04秒間隔");
	private final ButtonGroup buttonGroupSamplingPitch = new ButtonGroup();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	/**
	 * Its selected index is turned into a coordinate system number by getCoordSystemNumber as
	 * index plus one.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JPanel jPanelGridSize = new JPanel();
	/**
	 * The seven grid buttons share buttonGroupGridSize; getGridSize turns the selected one into
	 * metres, and 50cm is preselected in jbInit.
	 */
	private final JRadioButton jRadioButtonGridSize00100 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize00200 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize00500 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize01000 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize02000 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize05000 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize10000 = new JRadioButton();
	private final ButtonGroup buttonGroupGridSize = new ButtonGroup();
	/**
	 * Both sea-level checkboxes start selected in jbInit, but loaded settings may change them
	 * before the dialog is shown.
	 */
	private final JCheckBox jCheckBoxSeaLevelElevationToMinus9999 = new JCheckBox("海水面の標高値は-9999にする");
	private final JCheckBox jCheckBoxSeaLevelAccuracyToZero = new JCheckBox("海水面の精度は0にする");

	/**
	 * コンストラクタ
	 */
	EDEMConvertFromTxt0Dialog(String menuName, String classNameAction, File file, AppMediator mediator) {
		// 親クラスのコンストラクタを実行
		super();

		// タイトル設定
		setTitle(menuName+" --- 「バッチ処理(複数メニュー指定)」対応");

		// Both names must be set before updateIni runs, because updateIni builds its DialogInit
		// from them.
		this.menuName = menuName;
		this.classNameAction = classNameAction;

		// メディエータ
		this.mediator = mediator;

		// 初期化
		try {
			// A failure while building the layout is only printed and construction goes on. The
			// combo box is filled after this and before updateIni, so loaded settings are applied
			// to a populated list.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// コンボボックスで出力する「平面直角座標系番号」をセット
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		// INI
		updateIni(true, file);
	}

	/**
	 * 初期化
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
		// contentPane のレイアウトマネージャーをセット
		this.getContentPane().setLayout(borderLayout1);

		// 「OK」ボタンのイベントハンドラ追加
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// processButtonOk closes the dialog only when both required folders are filled
					// in.
					processButtonOk();
				}
			}
		);

		// 「キャンセル」ボタンのイベントハンドラ追加
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processButtonCancel();
				}
			}
		);

		// ダイアログがクローズする際に、ダイアログを破棄する
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// ウィンドウ・モードを表すブール・プロパティを
		// 設定します。 modal が、モーダル・ウィンドウ
		// の場合 true、それ以外の場合 false である
		this.setModal(true);

		// E-DEM(.edem)出力フォルダの「選択...」ボタンのイベントハンドラ追加
		jTextFieldSavePng2.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSavePng2.setText("選択...");
		jButtonSavePng2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser writes the selected output path straight into jTextFieldSavePng2,
				// with the main frame as parent.
				DialogSave.selectSaveEdem(false, jTextFieldSavePng2, mediator.getLandFrame());
			}
		});
		// Etched, titled border shared in style with the other path panels.
		jPanelSavePng2.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
				"E-DEM(.edem)出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSavePng2.setLayout(bl_jPanelSavePng2);


		// 設定を保存
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processButtonInitSave();
				}
			}
		);

		// 設定を読み込み
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processButtonInitOpen();
				}
			}
		);

		// The text field takes the remaining width and the chooser button sits at the right edge.
		jPanelSavePng2.add(jTextFieldSavePng2,BorderLayout.CENTER);
		jPanelSavePng2.add(jButtonSavePng2, BorderLayout.EAST);
		// The 17 rows match the seventeen children added below, counting panels and blank spacer
		// labels. An eighteenth child would make GridLayout compute two columns, because with rows
		// fixed at 17 it derives ceil(18/17) = 2, so change this count with the rows.
		jPanelCenter.setLayout(new GridLayout(17, 1, 0, 0));

		jButtonOpenTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen input folder path is written into jTextFieldOpenTxt, with the main
				// frame as parent.
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt, 0, mediator.getLandFrame());
			}
		});
		jButtonOpenTxt.setText("選択...");
		jTextFieldOpenTxt.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenTxt.setBorder(new javax.swing.border.TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "テキストファイル(.txt)入力フォルダ　TXT(ID,X,Y,Z,A)", javax.swing.border.TitledBorder.LEADING, javax.swing.border.TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenTxt.setLayout(borderLayout3);
		// Two statements on one line: the path field fills the centre and the chooser button goes
		// east, the same pattern as the other path panels.
		jPanelOpenTxt.add(jTextFieldOpenTxt,BorderLayout.CENTER);		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		this.jPanelCenter.add(jPanelOpenTxt, null);

		jPanelGridSize.setBorder(new TitledBorder(null, "入力ファイルのグリッドの間隔", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		this.jPanelCenter.add(jPanelGridSize, null);
		// With rows set to 0 and 7 columns, the seven grid buttons fill exactly one row, since 7 /
		// 7 = 1.
		GridLayout gridLayout9 = new GridLayout();
		gridLayout9.setColumns(7);
		gridLayout9.setRows(0);
		jPanelGridSize.setLayout(gridLayout9);
		// Adding every grid button to one ButtonGroup keeps the spacing choice single.
		buttonGroupGridSize.add(jRadioButtonGridSize00100);
		jRadioButtonGridSize00100.setText("10cm");
		jPanelGridSize.add(jRadioButtonGridSize00100, null);
		buttonGroupGridSize.add(jRadioButtonGridSize00200);
		jRadioButtonGridSize00200.setText("20cm");
		jPanelGridSize.add(jRadioButtonGridSize00200, null);
		buttonGroupGridSize.add(jRadioButtonGridSize00500);
		// 50cm is selected here as the starting choice, so getGridSize returns 0.5 unless loaded
		// settings or the user pick another.
		jRadioButtonGridSize00500.setSelected(true);
		jRadioButtonGridSize00500.setText("50cm");
		jPanelGridSize.add(jRadioButtonGridSize00500, null);
		buttonGroupGridSize.add(jRadioButtonGridSize01000);
		jRadioButtonGridSize01000.setText("1m");
		jPanelGridSize.add(jRadioButtonGridSize01000, null);
		buttonGroupGridSize.add(jRadioButtonGridSize02000);
		jRadioButtonGridSize02000.setText("2m");
		jPanelGridSize.add(jRadioButtonGridSize02000, null);
		buttonGroupGridSize.add(jRadioButtonGridSize05000);
		jRadioButtonGridSize05000.setText("5m");
		jPanelGridSize.add(jRadioButtonGridSize05000, null);
		buttonGroupGridSize.add(jRadioButtonGridSize10000);
		jRadioButtonGridSize10000.setText("10m");
		jPanelGridSize.add(jRadioButtonGridSize10000, null);

		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// One row with a computed column count lets the single combo box span the panel width.
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, null);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jLabelSpace0);

		jPanelOpenShpSeaLevel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "海水面のポリゴンのシェープファイル（入力ファイル）平面直角座標系のシェープ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenShpSeaLevel);
		jPanelOpenShpSeaLevel.setLayout(new BorderLayout(0, 0));
		// Toggling the sea-level checkbox re-runs updateEnabled, so its path field, button and
		// -9999 option follow it at once.
		jCheckBoxOpenShpSeaLevel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelOpenShpSeaLevel.add(jCheckBoxOpenShpSeaLevel, BorderLayout.WEST);
		jTextFieldOpenShpSeaLevel.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenShpSeaLevel.add(jTextFieldOpenShpSeaLevel, BorderLayout.CENTER);
		jButtonOpenShpSeaLevel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Writes the chosen sea-level shapefile path into its text field, with the main
				// frame as parent.
				DialogOpen.selectOpenShp(true, jTextFieldOpenShpSeaLevel, 0, mediator.getLandFrame());
			}
		});
		jButtonOpenShpSeaLevel.setText("選択...");
		jPanelOpenShpSeaLevel.add(jButtonOpenShpSeaLevel, BorderLayout.EAST);

		jPanelElevationInSeaLevel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "海水面", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelElevationInSeaLevel);
		// Two columns place the elevation and accuracy checkboxes side by side.
		jPanelElevationInSeaLevel.setLayout(new GridLayout(0, 2, 0, 0));
		// The -9999 elevation option starts selected, and so does the accuracy option below it.
		jCheckBoxSeaLevelElevationToMinus9999.setSelected(true);
		jPanelElevationInSeaLevel.add(jCheckBoxSeaLevelElevationToMinus9999);
		jCheckBoxSeaLevelAccuracyToZero.setSelected(true);
		jPanelElevationInSeaLevel.add(jCheckBoxSeaLevelAccuracyToZero);
		jPanelCenter.add(jLabelSpace1);

		jPanelOpenShpInlandWaterSurface.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "内水面のポリゴンのシェープファイル（入力ファイル）平面直角座標系のシェープ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenShpInlandWaterSurface);
		jPanelOpenShpInlandWaterSurface.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenShpInlandWaterSurface.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenShpInlandWaterSurface.add(jTextFieldOpenShpInlandWaterSurface, BorderLayout.CENTER);
		// Writes the chosen inland-water shapefile path into its text field.
		jButtonOpenShpInlandWaterSurface.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(true, jTextFieldOpenShpInlandWaterSurface, 0, mediator.getLandFrame());
			}
		});
		jButtonOpenShpInlandWaterSurface.setText("選択...");
		jPanelOpenShpInlandWaterSurface.add(jButtonOpenShpInlandWaterSurface, BorderLayout.EAST);
		// Like the sea-level checkbox, it re-runs updateEnabled so the inland-water field and
		// button follow its state.
		jCheckBoxOpenShpInlandWaterSurface.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelOpenShpInlandWaterSurface.add(jCheckBoxOpenShpInlandWaterSurface, BorderLayout.WEST);

		jPanelCenter.add(jLabelSpace2);

		// Path row for the optional LAS folder; its checkbox at the west edge turns the field and
		// button on or off.
		jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)入力フォルダ、三次メッシュ単位のグランドデータのLAS、「精度」の判定用", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenLas);
		jPanelOpenLas.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jCheckBoxOpenLas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelOpenLas.add(jCheckBoxOpenLas, BorderLayout.WEST);
		jButtonOpenLas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Writes the chosen LAS folder into jTextFieldOpenLas, with the main frame as
				// parent.
				DialogOpen.selectOpenLas(false, jTextFieldOpenLas, 0, mediator.getLandFrame());
			}
		});
		jButtonOpenLas.setText("選択...");
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);

		jPanelCenter.add(jLabelSpace3);

		jPanelMetaDataString.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "地区コード（メタデータＩＤ等）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelMetaDataString);
		// With three columns and a single field, the field takes the first third of the row, since
		// ceil(1/3) = 1 row is derived.
		jPanelMetaDataString.setLayout(new GridLayout(0, 3, 0, 0));
		jTextFieldMetaDataString.setHorizontalAlignment(SwingConstants.LEFT);
		// Initial text, shown until updateIni or the user sets another value.
		jTextFieldMetaDataString.setText("123456");
		jTextFieldMetaDataString.setColumns(10);
		jPanelMetaDataString.add(jTextFieldMetaDataString);

		jPanelDateStartAndEnd.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "レーザ計測開始日、レーザ計測終了日　yyyymmdd方式　例「20240508」 ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDateStartAndEnd);
		// Three columns hold, left to right, the enable checkbox, the start date and the end date.
		jPanelDateStartAndEnd.setLayout(new GridLayout(0, 3, 0, 0));
		// Toggling the date checkbox re-runs updateEnabled so both date fields follow it.
		jCheckBoxDateStartAndEnd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelDateStartAndEnd.add(jCheckBoxDateStartAndEnd);
		// Start and end dates begin with the same yyyymmdd value shown in the panel title.
		jTextFieldDateStart.setText("20240508");
		jTextFieldDateStart.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldDateStart.setColumns(10);
		jPanelDateStartAndEnd.add(jTextFieldDateStart);
		jTextFieldDateEnd.setText("20240508");
		jTextFieldDateEnd.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldDateEnd.setColumns(10);
		jPanelDateStartAndEnd.add(jTextFieldDateEnd);

		// Per its title, this date goes into the .edem file name; getDateString returns it without
		// checking its format.
		jPanelDateString.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "日付、例「20220531」 .edemのファイル名にセット", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDateString);
		jPanelDateString.setLayout(new GridLayout(0, 3, 0, 0));
		jTextFieldDateString.setText("20220531");
		jTextFieldDateString.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldDateString.setColumns(10);
		jPanelDateString.add(jTextFieldDateString);
		jPanelCenter.add(jLabelSpace4);

		jPanelSamplingPitch.setBorder(new TitledBorder(null, "グリッドの取得間隔", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSamplingPitch);
		// Two columns place the 0.2 s and 0.04 s choices side by side.
		jPanelSamplingPitch.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch002000);
		// 0.2 s is the starting choice in its ButtonGroup.
		jRadioButtonSamplingPitch002000.setSelected(true);
		jPanelSamplingPitch.add(jRadioButtonSamplingPitch002000);
		buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch000400);
		jPanelSamplingPitch.add(jRadioButtonSamplingPitch000400);
		// The output folder panel is the seventeenth and last row of the centre grid.
		jPanelCenter.add(jPanelSavePng2, null);

		// South buttons appear in order: OK, Cancel, save settings, open settings, then help.
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help topic is looked up by this literal class-name string.
				DialogHelp.processHelp("EDEMConvertFromTxt0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
}

	/**
	 * INIファイル 読み込み、保存
	 * @param load 読み込み trueの場合
	 * @param file 設定ファイル nullの場合は既定のファイル
	 */
	void updateIni(boolean load, File file) {
		// A fresh DialogInit is made on each call, identified by menuName and classNameAction.
		DialogInit 	ini = new DialogInit(menuName, classNameAction);
		// When loading, a null file reads the default settings and a given file reads that path,
		// reporting through the mediator's report sink.
		if (load) {
			if (file==null) {
				ini.readFile();
			} else {
				ini.readFile(file.getAbsolutePath(), mediator.getLandReport());
			}
		}
		// Each call copies the stored value into the control when load is true and the control's
		// value into the settings when false. So one key list serves both directions, and the keys
		// must stay the same for stored settings to be found.
		ini.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", load);

		// Every grid button is stored under its own key rather than as one chosen value.
		ini.updateIni(jRadioButtonGridSize00100, "jRadioButtonGridSize00100", load);
		ini.updateIni(jRadioButtonGridSize00200, "jRadioButtonGridSize00200", load);
		ini.updateIni(jRadioButtonGridSize00500, "jRadioButtonGridSize00500", load);
		ini.updateIni(jRadioButtonGridSize01000, "jRadioButtonGridSize01000", load);
		ini.updateIni(jRadioButtonGridSize02000, "jRadioButtonGridSize02000", load);
		ini.updateIni(jRadioButtonGridSize05000, "jRadioButtonGridSize05000", load);
		ini.updateIni(jRadioButtonGridSize10000, "jRadioButtonGridSize10000", load);

		ini.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, load);

		// Each checkbox is stored next to the path it enables, so loading restores both the flag
		// and the last path.
		ini.updateIni(jCheckBoxOpenShpSeaLevel, "jCheckBoxOpenShpSeaLevel", load);
		ini.updateIni(jTextFieldOpenShpSeaLevel, "jTextFieldOpenShpSeaLevel", load);

		ini.updateIni(jCheckBoxSeaLevelElevationToMinus9999, "jCheckBoxSeaLevelElevationToMinus9999", load);
		ini.updateIni(jCheckBoxSeaLevelAccuracyToZero, "jCheckBoxSeaLevelAccuracyToZero", load);

		ini.updateIni(jCheckBoxOpenShpInlandWaterSurface, "jCheckBoxOpenShpInlandWaterSurface", load);
		ini.updateIni(jTextFieldOpenShpInlandWaterSurface, "jTextFieldOpenShpInlandWaterSurface", load);

		ini.updateIni(jCheckBoxOpenLas, "jCheckBoxOpenLas", load);
		ini.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", load);

		ini.updateIni(jTextFieldMetaDataString, "jTextFieldMetaDataString", load);
		ini.updateIni(jCheckBoxDateStartAndEnd,   "jCheckBoxDateStartAndEnd", load);
		ini.updateIni(jTextFieldDateStart, "jTextFieldDateStart", load);
		ini.updateIni(jTextFieldDateEnd, "jTextFieldDateEnd", load);
		ini.updateIni(jTextFieldDateString, "jTextFieldDateString", load);

		ini.updateIni(jRadioButtonSamplingPitch002000, "jRadioButtonSamplingPitch002000", load);
		ini.updateIni(jRadioButtonSamplingPitch000400, "jRadioButtonSamplingPitch000400", load);

		// The key differs from the field name; changing either the key or this call would stop
		// earlier stored output folders from loading.
		ini.updateIni(jTextFieldSavePng2, "jTextFieldSaveEdem", load);
		// Saving happens only after every control has been copied in, to the default file when
		// file is null or to the chosen path otherwise.
		if (load==false) {
			if (file==null) {
				ini.saveFile();
			} else {
				ini.saveFile(file.getAbsolutePath(), mediator.getLandReport());
			}
		} else {
			// After a load, updateEnabled lines up the enabled state with the checkbox values just
			// read.
			updateEnabled();
		}
	}

	/**
	 * 選択に応じて変更
	 */
	private void updateEnabled() {
		// 海水面
		boolean bool = jCheckBoxOpenShpSeaLevel.isSelected();
		// The sea-level path field, its chooser button and the -9999 option are enabled exactly
		// when the sea-level checkbox is selected.
		jTextFieldOpenShpSeaLevel.setEnabled(bool);
		jButtonOpenShpSeaLevel.setEnabled(bool);
		jCheckBoxSeaLevelElevationToMinus9999.setEnabled(bool);
		// 内水面
		bool = jCheckBoxOpenShpInlandWaterSurface.isSelected();
		// The inland-water path field and its button follow the inland-water checkbox.
		jTextFieldOpenShpInlandWaterSurface.setEnabled(bool);
		jButtonOpenShpInlandWaterSurface.setEnabled(bool);
		// LAS
		bool = jCheckBoxOpenLas.isSelected();
		// The LAS path field and its button follow the LAS checkbox.
		jTextFieldOpenLas.setEnabled(bool);
		jButtonOpenLas.setEnabled(bool);
		// 日付
		bool = jCheckBoxDateStartAndEnd.isSelected();
		// Both date fields follow the date checkbox together.
		jTextFieldDateStart.setEnabled(bool);
		jTextFieldDateEnd.setEnabled(bool);
	}

	/**
	 * ダイアログレポート出力
	 * @param report
	 */
	void reportDialog(Reportable report) {
		// 入力ファイルフォルダ
		report.report(Reportable.REPORT, " テキストファイル入力フォルダ = "+jTextFieldOpenTxt.getText());

		// 入力ファイルの水平方向のグリッドの間隔
		report.report(Reportable.REPORT, " 入力ファイルのグリッドの間隔 = "+getGridSize());

		// 平面直角座標系
		report.report(Reportable.REPORT, " 平面直角座標系 = "+getCoordSystemNumber());

		// 海水面のポリゴンのシェープファイル（入力ファイル）フォルダ
		if (jCheckBoxOpenShpSeaLevel.isSelected()) {
			// Sea-level lines, including the two sea-level options, are written only when the
			// sea-level checkbox is selected.
			report.report(Reportable.REPORT, " 海水面のポリゴンのシェープファイル（入力ファイル）平面直角座標系のシェープ = "+jTextFieldOpenShpSeaLevel.getText());
			// 海水面の標高値は-9999にする
			report.report(Reportable.REPORT, " 海水面の標高値は-9999にする = "+jCheckBoxSeaLevelElevationToMinus9999.isSelected());
			// 海水面の精度は0にする
			report.report(Reportable.REPORT, " 海水面の精度は0にする = "+jCheckBoxSeaLevelAccuracyToZero.isSelected());
		}

		// 内水面のポリゴンのシェープファイル（入力ファイル）フォルダ
		if (jCheckBoxOpenShpInlandWaterSurface.isSelected()) {
			// The inland-water path is written only when its checkbox is selected.
			report.report(Reportable.REPORT, " 内水面のポリゴンのシェープファイル（入力ファイル）平面直角座標系のシェープ = "+jTextFieldOpenShpInlandWaterSurface.getText());
		}

		// 地区コード（メタデータＩＤ等）
		report.report(Reportable.REPORT, " 地区コード（メタデータＩＤ等） = "+jTextFieldMetaDataString.getText());

		// 日付
		report.report(Reportable.REPORT, " 日付 = "+jTextFieldDateString.getText());
		// The date flag is always reported, while the start and end dates are written only when it
		// is true.
		boolean booDateString = jCheckBoxDateStartAndEnd.isSelected();
		// レーザ計測開始日、レーザ計測終了日　付加するか否か
		report.report(Reportable.REPORT, " レーザ計測開始日、レーザ計測終了日　付加する = "+booDateString);
		if (booDateString) {
			report.report(Reportable.REPORT, " レーザ計測開始日 = "+jTextFieldDateStart.getText());
			report.report(Reportable.REPORT, " レーザ計測終了日 = "+jTextFieldDateEnd.getText());
		}

		// グリッドの取得間隔
		report.report(Reportable.REPORT, " グリッドの取得間隔 水平0.2秒間隔 = "+jRadioButtonSamplingPitch002000.isSelected());
		report.report(Reportable.REPORT, " グリッドの取得間隔 水平0.04秒間隔 = "+jRadioButtonSamplingPitch000400.isSelected());

		// E-DEM(.edem)出力フォルダ
		report.report(Reportable.REPORT, " 5mDEM、E-DEM(.edem)出力フォルダ = "+jTextFieldSavePng2.getText());
	}

	/**
	 * 初期化します
	 */
	void initialize() {
		// Re-syncs the enabled state and clears isOK before the dialog is shown again, so a reused
		// instance does not report an earlier OK.
		updateEnabled();
	    isOK = false;
	}

	/**
	 * 有効性チェック
	 */
	private boolean checkValid() {
		// テキストファイル入力フォルダ
		if (SwingUtil.checkString(menuName, "lem入力フォルダ", jTextFieldOpenTxt)==false) {
			// Only the text input folder and the .edem output folder are required. The first
			// failing check stops validation, and the other settings are not checked here.
			return(false);
		}
		// E-DEM(.edem)出力フォルダ
		if (SwingUtil.checkString(menuName, "edem出力フォルダ", jTextFieldSavePng2)==false) {
			return(false);
		}
		return(true);
	}

	/**
	 * 「OK」が選択されたかどうか
	 * @return true 選択された false:選択されなかった
	 */
	boolean isOK() {
	    return (isOK);
	}

	/**
	 * テキストファイル(.txt)入力フォルダ TXT(ID,X,Y,Z,A)を取得
	 * @return
	 */
	String getOpenTxt() {
		return(jTextFieldOpenTxt.getText());
	}

	/**
	 * テキストファイル(入力)の水平方向のグリッドの間隔
	 * @return
	 */
	double getGridSize() {
		// Maps the selected button to metres, checked from 10cm upward. For example, the
		// preselected 50cm button returns 0.5 and 10m returns 10.0.
		if (jRadioButtonGridSize00100.isSelected()) {
			return(0.1d);
		} else if (jRadioButtonGridSize00200.isSelected()) {
			return(0.2d);
		} else if (jRadioButtonGridSize00500.isSelected()) {
			return(0.5d);
		} else if (jRadioButtonGridSize01000.isSelected()) {
			return(1.0d);
		} else if (jRadioButtonGridSize02000.isSelected()) {
			return(2.0d);
		} else if (jRadioButtonGridSize05000.isSelected()) {
			return(5.0d);
		} else if (jRadioButtonGridSize10000.isSelected()) {
			return(10.0d);
		}
		// When no grid button is selected, an error is logged and 1.0 metre is returned.
		ErrorLog.println("EDEMConvertFromTxt0Dialog::getGridSize unknown");
		return(1.0d);
	}

	/**
	 * 平面直角座標系を取得
	 */
	int getCoordSystemNumber() {
		// The combo index is zero-based, so index 0 gives system 1; with no selection
		// getSelectedIndex returns -1 and the result is 0.
		return(jComboBoxCoordSystemNumber.getSelectedIndex()+1);
	}

	/**
	 * 海水面のポリゴン(海、海岸線)のshpファイル（入力ファイル）が指定されているか否か
	 * @return
	 */
	boolean isOpenShpSeaLevel() {
		return(jCheckBoxOpenShpSeaLevel.isSelected());
	}

	/**
	 * 海水面のポリゴン(海、海岸線)のshpファイル（入力ファイル）フォルダ
	 *
	 */
	String getOpenShpSeaLevel() {
		return(jTextFieldOpenShpSeaLevel.getText());
	}

	/**
	 * 海水面の標高値は-9999にするか否か
	 * @return
	 */
	boolean isSeaLevelMinus9999() {
		return(jCheckBoxSeaLevelElevationToMinus9999.isSelected());
	}

	/**
	 * 海水面の精度は0にするか否か
	 * @return
	 */
	boolean isSeaLevelAccuracyToZero() {
		return(jCheckBoxSeaLevelAccuracyToZero.isSelected());
	}

	/**
	 * 内水面のポリゴンのshpファイル（入力ファイル）が指定されているか否か
	 * @return
	 */
	boolean isOpenShpInlandWaterSurface() {
		return(jCheckBoxOpenShpInlandWaterSurface.isSelected());
	}

	/**
	 * 内水面のポリゴンのshpファイル（入力ファイル）フォルダ
	 *
	 */
	String getOpenShpInlandWaterSurface() {
		return(jTextFieldOpenShpInlandWaterSurface.getText());
	}

	/**
	 * LASファイル(.las)入力フォルダが指定されているか否か
	 * @return
	 */
	boolean isOpenLas() {
		return(jCheckBoxOpenLas.isSelected());
	}

	/**
	 * LASファイル(.las)入力フォルダ
	 *
	 */
	String getOpenLas() {
		return(jTextFieldOpenLas.getText());
	}

	/**
	 * 地区コード（メタデータＩＤ等）
	 * @return
	 */
	String getMetaDataString() {
		return(jTextFieldMetaDataString.getText());
	}

	/**
	 * レーザ計測開始日、レーザ計測終了日　日付を設定するか否か
	 * true:設定する false:設定しない
	 * @return
	 */
	boolean isDateStartAndEnd() {
		return(jCheckBoxDateStartAndEnd.isSelected());
	}

	/**
	 * 取得開始日付
	 */
	String getDateStart() {
		String str = jTextFieldDateStart.getText();
		// A null text comes back as an empty string, so callers can use the result without a null
		// check; getDateEnd does the same.
		if (str==null) {
			return("");
		}
		return(str);
	}

	/**
	 * 取得終了日付
	 */
	String getDateEnd() {
		String str = jTextFieldDateEnd.getText();
		if (str==null) {
			return("");
		}
		return(str);
	}

	/**
	 * 日付 .edemのファイル名にセット
	 */
	String getDateString() {
		return(jTextFieldDateString.getText());
	}

	/**
	 * 水平0.2秒間隔　グリッドの取得間隔の選択
	 * @return
	 */
	boolean isSamplingPitch002000() {
		return(jRadioButtonSamplingPitch002000.isSelected());
	}

	/**
	 * 水平0.04秒間隔　グリッドの取得間隔の選択
	 * @return
	 */
	boolean isSamplingPitch000400() {
		return(jRadioButtonSamplingPitch000400.isSelected());
	}

	/**
	 * E-DEM(.edem)出力フォルダ
	 * @return
	 */
	String getSaveEdem() {
		return(jTextFieldSavePng2.getText());
	}

	/**
	 * ダイアログを中心に配置します
	 */
	void setLocationToCenter(JFrame frmMother) {
		// ダイアログのサイズ取得
		Dimension dim = this.getSize();
		// 親のサイズ取得
		Dimension dimScreen = frmMother.getSize();
		// スクリーンのサイズ
		Dimension dimSreen = getToolkit().getScreenSize();
		// 親の位置を取得
		Point ptParent = frmMother.getLocation();
		// 親の中央に移動
		ptParent.translate((dimScreen.width - dim.width) / 2, (dimScreen.height - dim.height) / 2);
		// ダイアログ表示位置補正
		ptParent.x = Math.max(0, Math.min(ptParent.x, dimSreen.width - getSize().width));
		// The dialog is placed over the centre of the parent, then clamped so it stays on screen.
		// For a parent at (100,50) sized 800x600 and a dialog of 400x300, the offset is (200,150),
		// giving (300,200). On a 1920-wide screen an x of 1900 is clamped to 1920 - 400 = 1520,
		// and a negative value becomes 0. The dialog size must already be set, since a zero size
		// puts its corner at the parent's centre.
		ptParent.y = Math.max(0, Math.min(ptParent.y, dimSreen.height - getSize().height));
		// ダイアログに設定
		this.setLocation(ptParent.x, ptParent.y);
	}

	// 以下、ボタン活性
	/**
	 * 「OK」ボタンを選択した時の処理を行います
	 */
	private void processButtonOk() {
		// A failed check leaves the dialog open and isOK unchanged, so the user can correct the
		// fields.
		if (checkValid()==false) {
			return;
		}
		// The current values are saved to the default settings before isOK is set, so the next
		// opening restores them.
		this.updateIni(false, null);

		isOK = true;

	    // dispose ends the modal display, handing control back to the code that showed the dialog.
	    this.dispose();
	}

	/**
	 * 「キャンセル」ボタンを選択した時の処理を行います
	 */
	private void processButtonCancel() {
		// Cancel discards nothing already saved; it only marks the result as not OK and closes.
		isOK = false;
		this.dispose();
	}

	/**
	 * 「設定を保存」ボタンを選択した時の処理を行います
	 */
	private void processButtonInitSave() {
		// A null file from the chooser skips saving; otherwise every control is written to the
		// chosen file.
		File file = DialogInit.getFileSave(menuName, this);
		if (file!=null) {
			this.updateIni(false, file);
		}
	}

	/**
	 * 「設定を読み込み」ボタンを選択した時の処理を行います
	 */
	private void processButtonInitOpen() {
		// A null file from the chooser skips loading; otherwise the chosen file's values replace
		// the controls and updateEnabled runs inside updateIni.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file!=null) {
			this.updateIni(true, file);
		}
	}
}
