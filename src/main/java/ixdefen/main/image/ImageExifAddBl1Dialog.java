/*
 * A modal Swing dialog that collects the settings for adding EXIF data to JPEG images: the input
 * and output JPEG folders, a flight-log CSV, a frame rate, optional resolution, maker, model and
 * focal-length values, a heading flag, an optional geoid height to subtract, and three KML output
 * paths. The constructor builds the layout with jbInit and then loads stored values through
 * updateIni(true, file), which also syncs which fields are enabled. OK runs checkValid, writes the
 * current values back through updateIni(false, null), sets isOK and disposes the dialog, which
 * ends the modal wait. The caller then reads isOK and the getters, which parse the text fields on
 * each call. Two buttons save or load the whole set to or from a file the user picks, while the
 * dialog stays open.
 */
package ixdefen.main.image;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * EXIF 情報を付加する
 *
 */
class ImageExifAddBl1Dialog extends JDialog {
	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	private String menuName;

	/** 利用するクラス名 */
	private String classNameAction;

	/** アプリメディエータ */
	private AppMediator appMediator;

	/** OK ボタンがクリックされたか否か */
	private boolean isOK;

	/** JPEGの入力フォルダ */
	private final JTextField jTextFieldOpenJpg = new JTextField();
	/** JPEGの出力フォルダ */
	private final JTextField jTextFieldSaveJpg = new JTextField();
	/** KMLのポイントの出力 */
	private final JTextField jTextFieldSaveKmlPoint = new JTextField();
	/** UAV飛行ログのCSV */
	private final JTextField jTextFieldOpenCsv = new JTextField();

	// ---------- 以下は、デザイン -------------

	/** 下部用パネル */
	private final JPanel jPanelSouth    = new JPanel();
	/** OKボタン */
	private final JButton jButtonOk     = new JButton();
	/** キャンセルボタン */
	private final JButton jButtonCancel = new JButton();
	/** 中央部用パネル */
	private final JPanel jPanelCenter   = new JPanel();
	/** レイアウトBorderLayout */
	private final BorderLayout borderLayout1 = new BorderLayout();
	/** 設定一式を保存ボタン */
	private final JButton jButtonInitSave = new JButton();
	/** 設定一式を開くボタン */
	private final JButton jButtonInitOpen = new JButton();

	/** 中央部JPEG入力フォルダ用パネル */
	private final JPanel jPanelOpenJpg = new JPanel();
	/** パネル用レイアウトBorderLayout */
	private final BorderLayout borderLayout10 = new BorderLayout();
	/** 中央部JPEG入力フォルダ選択ボタン */
	private final JButton jButtonOpenJpg = new JButton();
	/** スペース用ラベル */
	private final JLabel jLabelSpace0 = new JLabel("");

	/** ヘルプボタン */
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/** スペース用ラベル */
	private final JLabel jLabelSpace1		     = new JLabel("");
	/** 中央部 フレーム率 用パネル */
	private final JPanel jPanelFrameRate = new JPanel();

	/** 中央部 フレーム率 テキストボックス */
	private final JTextField jTextFieldFrameRate = new JTextField();
		
	/** スペース用ラベル */
	private final JLabel jLabelSpace2			 = new JLabel("");
	/** スペース用ラベル */
	private final JLabel jLabelSpace3			 = new JLabel("");
	/** スペース用ラベル */
	private final JLabel jLabelSpace4			 = new JLabel("");

	/** 中央部 確認用KMLのポリライン 用パネル */
	private final JPanel jPanelSaveKmlPolyline = new JPanel();

	/** 中央部 確認用KMLのポリライン　出力エリア */
	private final JTextField jTextFieldSaveKmlPolyline = new JTextField();

	/** 中央部 確認用KMLのポリライン　選択ボタン */
	private final JButton jButtonSaveKmlPolyline = new JButton();

	/** 中央部 焦点距離（浮動点小数） 用パネル */
	private final JPanel jPanelFocalLength00 = new JPanel();

	/** 中央部 焦点距離（浮動点小数）　開くエリア */
	private final JTextField jTextFieldFocalLength00 = new JTextField();

	/** 中央部 焦点距離（浮動点小数）　単位ラベル */
	private final JLabel jLabelFocalLength00 = new JLabel("mm");

	/** 中央部 焦点距離（浮動点小数）　設定するチェックボックス */
	private final JCheckBox jCheckBoxFocalLength00 = new JCheckBox("設定する");

	/** 中央部 方位角、 compass_heading(degrees) 用パネル */
	private final JPanel jPanelCompasHeadingDegree = new JPanel();

	/** 中央部 方位角、 compass_heading(degrees)　設定するチェックボックス */
	private final JCheckBox jCheckBoxCompasHeadingDegree = new JCheckBox("設定する");

	/** 中央部 35mm 焦点距離 用パネル */
	private final JPanel jPanelFocalLength35 = new JPanel();

	/** 中央部 35mm 焦点距離 設定するチェックボックス */
	private final JCheckBox jCheckBoxFocalLength35 = new JCheckBox("設定する");

	/** 中央部 35mm 焦点距離　開くエリア */
	private final JTextField jTextFieldFocalLength35 = new JTextField();

	/** 中央部 35mm 焦点距離　単位ラベル */
	private final JLabel jLabelFocalLength35 = new JLabel("mm");

	/** 中央部 TIFFタグ、モデル 用パネル */
	private final JPanel jPanelTiffTagModel = new JPanel();

	/** 中央部 TIFFタグ、モデル 設定するチェックボックス */
	private final JCheckBox jCheckBoxTiffTagModel = new JCheckBox("設定する");

	/** 中央部 TIFFタグ、モデル 　開くエリア */
	private final JTextField jTextFieldTiffTagModel = new JTextField();

	/** 中央部 TIFFタグ、製造元 用パネル */
	private final JPanel jPanelTiffTagMake = new JPanel();

	/** 中央部 TIFFタグ、製造元 設定するチェックボックス */
	private final JCheckBox jCheckBoxTiffTagMake = new JCheckBox("設定する");

	/** 中央部 TIFFタグ、製造元 　開くエリア */
	private final JTextField jTextFieldTiffTagMake = new JTextField();

	/** 中央部 TIFFタグ、解像度（水平方向、垂直方向） 用パネル */
	private final JPanel jPanelTiffTagResolution = new JPanel();

	/** 中央部 TIFFタグ、解像度（水平方向、垂直方向）　設定するチェックボックス */
	private final JCheckBox jCheckBoxTiffTagResolution = new JCheckBox("設定する");

	/** 中央部 TIFFタグ、解像度（水平方向、垂直方向）　開くエリア */
	private final JTextField jTextFieldTiffTagResolution = new JTextField();

	/** 中央部 ジオイド高を引く 用パネル */
	private final JPanel jPanelSubractGeoid = new JPanel();

	/** 中央部 ジオイド高を引く　引くチェックボックス */
	private final JCheckBox jCheckBoxSubtractGeoid = new JCheckBox("引く");

	/** 中央部 ジオイド高を引く　引くエリア */
	private final JTextField jTextFieldSubractGeoid = new JTextField();

	/** 中央部 ジオイド高を引く　引くラベル */
	private final JLabel jLabelSubractGeoid = new JLabel("m");

	/** 中央部 飛行ログの全点を結んだポリライン 用パネル */
	private final JPanel jPanelSaveKmlPolylineWhole = new JPanel();

	/** 中央部 飛行ログの全点を結んだポリライン　出力エリア */
	private final JTextField jTextFieldSaveKmlPolylineWhole = new JTextField();

	/** 中央部 飛行ログの全点を結んだポリライン　選択ボタン */
	private final JButton jButtonSaveKmlPolylineWhole = new JButton();
	// ---------- 以上は、デザイン -------------

	/**
	 * コンストラクタ
	 * @param menuName				メニュー名
	 * @param classNameAction		クラス名
	 * @param file					プロパティファイル
	 * @param appMediator			アプリメディエータ
	 */
	ImageExifAddBl1Dialog(final String menuName, final String classNameAction,
			final File file, final AppMediator appMediator) {
		// The frame-rate default is set before jbInit and updateIni run, so a value loaded by
		// updateIni can replace 29.97.
		jTextFieldFrameRate.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldFrameRate.setText("29.97");
		jTextFieldFrameRate.setColumns(10);
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName		= menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// Any exception from building the layout is only printed, so construction goes on and
		// updateIni still runs against whatever controls were set up.
		try	{
			jbInit();
		} catch(java.lang.Exception e) {
			e.printStackTrace();
		}

		// Settings are loaded only after every control exists. A null file reads from DialogInit's
		// default store for this menu and class; otherwise the given file is read.
		updateIni(true, file);
	}

	/**
	* 画面部品を初期化する。
	*/
	private void jbInit() throws Exception {
		this.getContentPane().setLayout(borderLayout1);

		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				processButtonOk();
			}
		});

		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				processButtonCancel();
			}
		});
		// setModal(true) makes setVisible block the caller until dispose. Closing the window
		// disposes it without touching isOK, so isOK keeps its last value, which is false after
		// construction or initialize.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				processButtonInitSave();
			}
		});

		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jTextFieldOpenJpg.setHorizontalAlignment(SwingConstants.LEFT);

		jPanelOpenJpg.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "JPEG(.jpg)　（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenJpg.setLayout(borderLayout10);

		jButtonOpenJpg.setText("選択...");
		jButtonOpenJpg.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// The chooser helper receives the text field it fills and the land frame as its
				// owner; the same pattern is used for every "選択..." button below.
				DialogOpen.selectOpenJpg(false, jTextFieldOpenJpg, 0, appMediator.getLandFrame());
			}
		});

		// The 19 rows match exactly the 19 components added to jPanelCenter in this method, spacer
		// labels included, and the rows fill in the order the components are added. With a fixed
		// row count, GridLayout computes the columns from the component count, so a 20th component
		// would split the panel into two columns unless this number is raised.
		jPanelCenter.setLayout(new GridLayout(19, 1, 0, 0));
		jPanelCenter.add(jPanelOpenJpg);
		jPanelOpenJpg.add(jTextFieldOpenJpg, BorderLayout.CENTER);
		jPanelOpenJpg.add(jButtonOpenJpg, BorderLayout.EAST);

		jPanelFrameRate.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "フレーム率　（フレーム／秒）　動画撮影時の１秒当たりの画像数", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFrameRate);
		// Zero rows with five columns makes each cell one fifth of the row width, so the single
		// frame-rate field takes only the left fifth; the checkbox rows below use the same layout.
		jPanelFrameRate.setLayout(new GridLayout(0,5,0,0));
		jPanelFrameRate.add(jTextFieldFrameRate);

		// Spacer labels take a whole grid row each, so they separate the groups visually.
		jPanelCenter.add(jLabelSpace0);

		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "UAV飛行ログのCSVファイル　（入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(panel);
		panel.setLayout(new BorderLayout());

		jTextFieldOpenCsv.setHorizontalAlignment(SwingConstants.LEFT);
		panel.add(jTextFieldOpenCsv, BorderLayout.CENTER);

		JButton button = new JButton();
		button.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsv, 0, appMediator.getLandFrame());
			}
		});

		button.setText("選択...");
		panel.add(button, BorderLayout.EAST);

		jPanelSaveKmlPolylineWhole.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "確認用のKML(.km)　（出力ファイル）　飛行ログの全点を結んだポリライン", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveKmlPolylineWhole);
		jPanelSaveKmlPolylineWhole.setLayout(new BorderLayout());
		jTextFieldSaveKmlPolylineWhole.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveKmlPolylineWhole.add(jTextFieldSaveKmlPolylineWhole, BorderLayout.CENTER);

		jButtonSaveKmlPolylineWhole.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				DialogSave.selectSaveKml(true, jTextFieldSaveKmlPolylineWhole, appMediator.getLandFrame());
			}
		});
		jButtonSaveKmlPolylineWhole.setText("選択...");
		jPanelSaveKmlPolylineWhole.add(jButtonSaveKmlPolylineWhole, BorderLayout.EAST);

		jPanelCenter.add(jLabelSpace1);

		jPanelTiffTagResolution.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "水平方向の解像度、垂直方向の解像度", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelTiffTagResolution);
		jPanelTiffTagResolution.setLayout(new GridLayout(0,5,0,0));

		// Each checkbox that owns a value field gets a listener so that toggling it enables or
		// disables that field at once.
		jCheckBoxTiffTagResolution.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				updateEnabled();
			}
		});
		// Resolution, maker and model start selected, while the two focal lengths and the geoid
		// checkbox start cleared, so their fields are disabled once updateEnabled runs, unless
		// loaded settings select them.
		jCheckBoxTiffTagResolution.setSelected(true);
		jPanelTiffTagResolution.add(jCheckBoxTiffTagResolution);

		jTextFieldTiffTagResolution.setText("72");
		jTextFieldTiffTagResolution.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldTiffTagResolution.setColumns(10);
		jPanelTiffTagResolution.add(jTextFieldTiffTagResolution);

		jPanelTiffTagMake.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "カメラの製造元", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelTiffTagMake);
		jPanelTiffTagMake.setLayout(new GridLayout(0,5,0,0));

		jCheckBoxTiffTagMake.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxTiffTagMake.setSelected(true);
		jPanelTiffTagMake.add(jCheckBoxTiffTagMake);

		jTextFieldTiffTagMake.setText("DJI");
		jTextFieldTiffTagMake.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldTiffTagMake.setColumns(10);
		jPanelTiffTagMake.add(jTextFieldTiffTagMake);

		jPanelTiffTagModel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "カメラのモデル", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelTiffTagModel);
		jPanelTiffTagModel.setLayout(new GridLayout(0,5,0,0));

		jCheckBoxTiffTagModel.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxTiffTagModel.setSelected(true);
		jPanelTiffTagModel.add(jCheckBoxTiffTagModel);

		jTextFieldTiffTagModel.setText("FC330");
		jTextFieldTiffTagModel.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldTiffTagModel.setColumns(10);
		jPanelTiffTagModel.add(jTextFieldTiffTagModel);

		jPanelFocalLength00.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "焦点距離（浮動点小数）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFocalLength00);
		jPanelFocalLength00.setLayout(new GridLayout(0,5,0,0));

		jCheckBoxFocalLength00.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFocalLength00.add(jCheckBoxFocalLength00);

		jTextFieldFocalLength00.setText("4.0");
		jTextFieldFocalLength00.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldFocalLength00.setColumns(10);
		jPanelFocalLength00.add(jTextFieldFocalLength00);

		jPanelFocalLength00.add(jLabelFocalLength00);

		jPanelFocalLength35.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "35mm 焦点距離（整数）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFocalLength35);
		jPanelFocalLength35.setLayout(new GridLayout(0,5,0,0));

		jCheckBoxFocalLength35.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFocalLength35.add(jCheckBoxFocalLength35);

		jTextFieldFocalLength35.setText("20");
		jTextFieldFocalLength35.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldFocalLength35.setColumns(10);
		jPanelFocalLength35.add(jTextFieldFocalLength35);
		jPanelFocalLength35.add(jLabelFocalLength35);

		jPanelCompasHeadingDegree.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "方位角、 compass_heading(degrees)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelCompasHeadingDegree);
		jPanelCompasHeadingDegree.setLayout(new GridLayout(0,5,0,0));

		// The heading checkbox has no listener, because no field depends on it.
		jPanelCompasHeadingDegree.add(jCheckBoxCompasHeadingDegree);

		jPanelCenter.add(jLabelSpace2);

		jPanelSubractGeoid.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ジオイド高を引く　（単位はメートル） デフォルトはOFF", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSubractGeoid);
		jPanelSubractGeoid.setLayout(new GridLayout(0,5,0,0));

		jCheckBoxSubtractGeoid.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSubractGeoid.add(jCheckBoxSubtractGeoid);

		jTextFieldSubractGeoid.setText("40.016");
		jTextFieldSubractGeoid.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldSubractGeoid.setColumns(10);
		jPanelSubractGeoid.add(jTextFieldSubractGeoid);
		jPanelSubractGeoid.add(jLabelSubractGeoid);

		jPanelCenter.add(jLabelSpace3);

		JPanel panel_1 = new JPanel();
		panel_1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "JPEG(.jpg)　（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(panel_1);
		panel_1.setLayout(new BorderLayout());

		jTextFieldSaveJpg.setHorizontalAlignment(SwingConstants.LEFT);
		panel_1.add(jTextFieldSaveJpg, BorderLayout.CENTER);

		JButton button_1 = new JButton();
		button_1.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				DialogSave.selectSaveJpg(false, jTextFieldSaveJpg, appMediator.getLandFrame());
			}
		});

		button_1.setText("選択...");
		panel_1.add(button_1, BorderLayout.EAST);

		jPanelCenter.add(jLabelSpace4);

		JPanel panel_2 = new JPanel();
		panel_2.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "確認用のKML(.km)　（出力フォルダ）　ポイント", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(panel_2);
		panel_2.setLayout(new BorderLayout());

		jTextFieldSaveKmlPoint.setHorizontalAlignment(SwingConstants.LEFT);
		panel_2.add(jTextFieldSaveKmlPoint, BorderLayout.CENTER);

		JButton button_2 = new JButton();
		button_2.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				DialogSave.selectSaveKml(false, jTextFieldSaveKmlPoint, appMediator.getLandFrame());
			}
		});

		button_2.setText("選択...");
		panel_2.add(button_2, BorderLayout.EAST);

		// The south bar holds OK, Cancel, save settings, open settings and, added further down,
		// Help, in that order.
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		// ヘルプボタンがクリックされた
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help helper receives this class's name as a string key.
				DialogHelp.processHelp("ImageExifAddBl1Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);

		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		// This panel is added to jPanelCenter after the south bar is built, but it still lands in
		// the 19th and last grid row because the grid fills in add order.
		jPanelSaveKmlPolyline.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "確認用のKML(.km)　（出力ファイル）　ポリライン", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveKmlPolyline);
		jPanelSaveKmlPolyline.setLayout(new BorderLayout());

		jTextFieldSaveKmlPolyline.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveKmlPolyline.add(jTextFieldSaveKmlPolyline, BorderLayout.CENTER);

		jButtonSaveKmlPolyline.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				DialogSave.selectSaveKml(true, jTextFieldSaveKmlPolyline, appMediator.getLandFrame());
			}
		});
		jButtonSaveKmlPolyline.setText("選択...");
		jPanelSaveKmlPolyline.add(jButtonSaveKmlPolyline, BorderLayout.EAST);
	}

	/**
	* 入力画面を初期化する。
	* @param openSaveFlag		読み込みか、書き込みかのフラグ
	* @param file				ファイル
	*/
	void updateIni(final boolean openSaveFlag, final File file) {
		// A new DialogInit is made on each call, keyed by the menu name and the action class name
		// given to the constructor.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction );

		// 設定を初期化する
		if (openSaveFlag) {
			// 設定を読み込む
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport() );
			}
		}

		// 各入力欄を更新する
		dialogInit.updateIni( jTextFieldOpenJpg				, "jTextFieldOpenJpg"			, openSaveFlag );
		dialogInit.updateIni( jTextFieldFrameRate			, "jTextFieldFrameRate"			, openSaveFlag );
		dialogInit.updateIni( jTextFieldOpenCsv				, "jTextFieldOpenCsv"			, openSaveFlag );
		dialogInit.updateIni( jTextFieldSaveKmlPolylineWhole, "jTextFieldSaveKmlPolylineWhole"	, openSaveFlag );
		dialogInit.updateIni( jCheckBoxTiffTagResolution	, "jCheckBoxTiffTagResolution"	, openSaveFlag );
		dialogInit.updateIni( jTextFieldTiffTagResolution	, "jTextFieldTiffTagResolution"	, openSaveFlag );
		dialogInit.updateIni( jCheckBoxTiffTagMake			, "jCheckBoxTiffTagMake"		, openSaveFlag );
		dialogInit.updateIni( jTextFieldTiffTagMake			, "jTextFieldTiffTagMake"		, openSaveFlag );
		dialogInit.updateIni( jCheckBoxTiffTagModel			, "jCheckBoxTiffTagModel"		, openSaveFlag );
		dialogInit.updateIni( jTextFieldTiffTagModel		, "jTextFieldTiffTagModel"		, openSaveFlag );
		dialogInit.updateIni( jCheckBoxFocalLength00		, "jCheckBoxFocalLength00"		, openSaveFlag );
		dialogInit.updateIni( jTextFieldFocalLength00		, "jTextFieldFocalLength00"		, openSaveFlag );
		dialogInit.updateIni( jCheckBoxFocalLength35		, "jCheckBoxFocalLength35"		, openSaveFlag );
		dialogInit.updateIni( jTextFieldFocalLength35		, "jTextFieldFocalLength35"		, openSaveFlag );
		dialogInit.updateIni( jCheckBoxCompasHeadingDegree	, "jCheckBoxCompasHeadingDegree"	, openSaveFlag );
		dialogInit.updateIni( jCheckBoxSubtractGeoid		, "jCheckBoxSubtractGeoid"		, openSaveFlag );
		dialogInit.updateIni( jTextFieldSubractGeoid		, "jTextFieldSubractGeoid"		, openSaveFlag );
		dialogInit.updateIni( jTextFieldSaveJpg				, "jTextFieldSaveJpg"			, openSaveFlag );
		dialogInit.updateIni( jTextFieldSaveKmlPoint		, "jTextFieldSaveKmlPoint"		, openSaveFlag );
		dialogInit.updateIni( jTextFieldSaveKmlPolyline		, "jTextFieldSaveKmlPolyline"	, openSaveFlag );

		// 設定を保存する
		if (!openSaveFlag) {
			// A null file, as passed by processButtonOk, saves to the default store; a chosen file
			// saves the full set there.
			if (file == null){
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport() );
			}
		} else {
			// Setting a checkbox's selection in code does not fire its ActionListener, so the
			// enabled states are refreshed here by hand after a load.
			updateEnabled();
		}
	}

	/**
	 * コントロール部品の有効無効の変更を行う
	 */
	private void updateEnabled() {
		// Each value field, and its unit label where there is one, is enabled exactly when its
		// checkbox is selected.
		jTextFieldTiffTagResolution.setEnabled( jCheckBoxTiffTagResolution.isSelected() );
		jTextFieldTiffTagMake.setEnabled( jCheckBoxTiffTagMake.isSelected() );
		jTextFieldTiffTagModel.setEnabled( jCheckBoxTiffTagModel.isSelected() );

		boolean flag = jCheckBoxFocalLength00.isSelected();
		jTextFieldFocalLength00.setEnabled( flag );
		jLabelFocalLength00.setEnabled( flag );

		flag = jCheckBoxFocalLength35.isSelected();
		jTextFieldFocalLength35.setEnabled( flag );
		jLabelFocalLength35.setEnabled( flag );

		flag = jCheckBoxSubtractGeoid.isSelected();
		jTextFieldSubractGeoid.setEnabled( flag );
		jLabelSubractGeoid.setEnabled( flag );
	}

	/** 入力ダイアログを初期化する */
	void initialize() {
		// Resets the OK flag so that a reused dialog does not report an earlier OK.
		isOK = false;
	}

	/**
	 * 入力内容が正常か否かチェックする
	 * @return	チェック結果 true:正常 false:異常
	 */
	private boolean checkValid() {
		String s;
		String t;

		s = "JPEG(.jpg)入力フォルダ";
		// The input folder must pass SwingUtil.checkString, which gets the menu name and a display
		// label to build its message; on failure the dialog stays open.
		if ( !SwingUtil.checkString(menuName, s, jTextFieldOpenJpg) ) {
			return false;
		}

		// 入出力フォルダが同じ以外は OK
		s = jTextFieldOpenJpg.getText();
		t = jTextFieldSaveJpg.getText();
		if (s != null && s.length() > 0 && t != null && t.length() > 0 ) {
			if (s.compareTo(t) == 0 ) {
				appMediator.showWarningDialog( "JPEGの出力フォルダは入力フォルダとは別にしてください" );
				return false;
			}
		}

		return true;
	}

	/**
	 * OK ボタンがクリックされたか否か
	 * @return OK ボタンがクリックされたか否か
	 */
	boolean isOK(){
		return isOK;
	}

	/**
	 * JPEGの入力フォルダ取得
	 * @return		JPEGの入力フォルダ取得
	 */
	String getOpenJpg(){
		return jTextFieldOpenJpg.getText();
	}

	/**
	 * 動画撮影時のフレーム率の取得
	 * @return		動画撮影時のフレーム率の取得
	 */
	double getFrameRate(){
		// Parses the field text on every call, so the result follows whatever is currently typed.
		return StringUtil.parseDouble( jTextFieldFrameRate.getText() );
	}

	/**
	 * UAV飛行ログのCSVファイル　（入力ファイル）
	 * @return		UAV飛行ログのCSVファイル　（入力ファイル）
	 */
	String getOpenCsv(){
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * 確認用のKML(.km)　（出力ファイル）　飛行ログの全点を結んだポリライン
	 * @return		確認用のKML(.km)　（出力ファイル）　飛行ログの全点を結んだポリライン
	 */
	String getSaveKmlPolylineWhole(){
		return jTextFieldSaveKmlPolylineWhole.getText();
	}

	/**
	 * 水平方向の解像度、垂直方向の解像度
	 * @return		水平方向の解像度、垂直方向の解像度
	 */
	boolean isTiffTagResolution(){
		return jCheckBoxTiffTagResolution.isSelected();
	}

	/**
	 * 水平方向の解像度、垂直方向の解像度
	 * @return		水平方向の解像度、垂直方向の解像度
	 */
	int getTiffTagResolution(){
		// The resolution is parsed as an int. The caller should check isTiffTagResolution first,
		// since the field is read whether or not it is enabled; the same holds for the other
		// is/get pairs.
		return StringUtil.parseInt( jTextFieldTiffTagResolution.getText() );
	}

	/**
	 * カメラの製造元
	 * @return		カメラの製造元
	 */
	boolean isTiffTagMake(){
		return jCheckBoxTiffTagMake.isSelected();
	}

	/**
	 * カメラの製造元
	 * @return		カメラの製造元
	 */
	String getTiffTagMake(){
		return jTextFieldTiffTagMake.getText();
	}

	/**
	 * カメラのモデル
	 * @return		カメラのモデル
	 */
	boolean isTiffTagModel(){
		return jCheckBoxTiffTagModel.isSelected();
	}

	/**
	 * カメラのモデル
	 * @return		カメラのモデル
	 */
	String getTiffTagModel(){
		return jTextFieldTiffTagModel.getText();
	}

	/**
	 * 焦点距離（浮動点小数）
	 * @return		焦点距離（浮動点小数）
	 */
	boolean isFocalLength00(){
		return jCheckBoxFocalLength00.isSelected();
	}

	/**
	 * 焦点距離（浮動点小数）
	 * @return		焦点距離（浮動点小数）
	 */
	double getFocalLength00(){
		return StringUtil.parseDouble( jTextFieldFocalLength00.getText() );
	}

	/**
	 * 35mm 焦点距離（整数）
	 * @return		35mm 焦点距離（整数）
	 */
	boolean isFocalLength35(){
		return jCheckBoxFocalLength35.isSelected();
	}

	/**
	 * 35mm 焦点距離（整数）
	 * @return		35mm 焦点距離（整数）
	 */
	short getFocalLength35(){
		// Any fractional part is cut off at the first dot before parsing. For example, "20.7"
		// gives index 2, then "20", then 20. A leading dot such as ".5" gives index 0, which fails
		// the index > 0 test, so ".5" is passed whole to parseInt.
		String s = jTextFieldFocalLength35.getText();
		int index = s.indexOf(".");
		if (index > 0) {
			s = s.substring(0, index);
		}
		// The cast to short wraps values outside -32768 to 32767; for example, 40000 becomes
		// -25536.
		return (short)StringUtil.parseInt( s );
	}

	/**
	 * 方位角、 compass_heading(degrees)
	 * @return		方位角、 compass_heading(degrees)
	 */
	boolean isCompasHeadingDegree(){
		return jCheckBoxCompasHeadingDegree.isSelected();
	}

	/**
	 * ジオイド高を引く　（単位はメートル） デフォルトはOFF
	 * @return		ジオイド高を引く　（単位はメートル） デフォルトはOFF
	 */
	boolean isSubtractGeoid(){
		return jCheckBoxSubtractGeoid.isSelected();
	}

	/**
	 * ジオイド高を引く　（単位はメートル） デフォルトはOFF
	 * @return		ジオイド高を引く　（単位はメートル） デフォルトはOFF
	 */
	double getSubractGeoid(){
		return StringUtil.parseDouble( jTextFieldSubractGeoid.getText() );
	}

	/**
	 * JPEGの出力フォルダ
	 * @return		JPEGの出力フォルダ
	 */
	String getSaveJpg(){
		return jTextFieldSaveJpg.getText();
	}

	/**
	 * 確認用KMLの出力ポイント
	 * @return		確認用KMLの出力ポイント
	 */
	String getSaveKmlPoint(){
		return jTextFieldSaveKmlPoint.getText();
	}

	/**
	 * 確認用KMLのポリライン
	 * @return		確認用KMLのポリライン
	 */
	String getSaveKmlPolyline(){
		return jTextFieldSaveKmlPolyline.getText();
	}

	/**
	 * 画面中央にレイアウトする。
	 * @param owner		本ウインドウを透かして配置させる親ウインドウ
	 */
	void setLocationToCenter(final JFrame owner){
		// The dialog must already have its size, from pack or setSize, before this call; otherwise
		// dlgSize is zero and the dialog's top-left corner is placed at the owner's centre.
		Dimension dlgSize   = this.getSize();
		Dimension owerSize  = owner.getSize();
		Dimension screenSize= this.getToolkit().getScreenSize();
		// Component.getLocation returns a new Point, so translating it below does not move the
		// owner.
		Point     location  = owner.getLocation();

		// 親の中央位置を求める
		location.translate((owerSize.width  - dlgSize.width ) / 2,
		                   (owerSize.height - dlgSize.height) / 2);
		// はみ出しを防止する。
		location.x = Math.max(0, Math.min(location.x, screenSize.width  - this.getSize().width ));
		// The outer max(0, ...) is applied last, so a dialog larger than the screen is pinned to
		// 0. Example: owner at (100,100) sized 800x600 and dialog 400x300 gives (100+200, 100+150)
		// = (300,250), which is kept on a 1920x1080 screen.
		location.y = Math.max(0, Math.min(location.y, screenSize.height - this.getSize().height));
		this.setLocation(location.x, location.y);
	}

	// -------------------------------------------------------------------------
	// 以下のメソッドは、UIアクションに対応
	// -------------------------------------------------------------------------
	/** OKボタンがクリックされた  */
	private void processButtonOk() {
		// Invalid input returns without changing isOK and leaves the dialog open for correction.
		if ( !checkValid() ){
			return;
		}

		// Values are saved to the default store before isOK is set and the dialog is disposed, so
		// the next opening of this menu starts from them.
		updateIni(false, null);
		isOK = true;
		this.dispose();
	}

	/** キャンセルボタンがクリックされた  */
	private void processButtonCancel() {
		// Cancel discards nothing and saves nothing; the edited values simply are not written back
		// to the store.
		isOK = false;
		this.dispose();
	}

	/** 設定一式を保存ボタンがクリックされた  */
	private void processButtonInitSave() {
		// A null file means the chooser was cancelled. Otherwise the current control values are
		// written to that file and the dialog stays open.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/** 設定一式を開くボタンがクリックされた  */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loading from a chosen file replaces the control values and reapplies the enabled
			// states through updateIni's read branch.
			updateIni(true, file);
		}
	}
}
