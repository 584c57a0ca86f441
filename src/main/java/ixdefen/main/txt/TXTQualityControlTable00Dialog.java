/*
 * Modal dialog that gathers the inputs for a per-course quality table of aerial photography. The
 * inputs are a file of camera positions and angles, a folder of TIN text files for the terrain,
 * optional TIN extension with a water level, a plane rectangular coordinate system, a reference
 * plane height and an overlap offset. It also offers five camera choices, each with editable focal
 * length and sensor width and height, plus seven output paths. Settings load at construction from
 * a given file or from the defaults. OK validates every numeric field, saves, sets the OK flag and
 * disposes; the camera getters then return the parameters of whichever camera is selected.
 */
package ixdefen.main.txt;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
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
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * デジタル航空カメラ撮影コース別精度管理表 の ダイアログ
 */
class TXTQualityControlTable00Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * Passed to DialogInit alongside menuName whenever settings are read or written, so both
	 * strings select the stored settings.
	 */
	private String classNameAction;
	private AppMediator appMediator;

	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final JTextField jTextFieldOpenTxt = new JTextField(30);
	private final JButton jButtonOpenTxt = new JButton("選択...");
	private final JPanel jPanelOpenTxt = new JPanel();
	private final JTextField jTextFieldOpenTinTxt = new JTextField(30);
	private final JButton jButtonOpenTinTxt = new JButton("選択...");
	private final JPanel jPanelOpenTinTxt = new JPanel();
	private final JCheckBox jCheckBoxExpandTin = new JCheckBox("TINの範囲を広げる（湖沼、河口、海岸を補完）");
	private final JTextField jTextFieldExpandTinLength = new JTextField(10);
	private final JPanel jPanelExpandTinLength = new JPanel();
	private final JTextField jTextFieldExpandTinEelevation = new JTextField(10);
	private final JPanel jPanelExpandTinEelevation = new JPanel();
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldReferencePlaneHeight = new JTextField(10);
	private final JPanel jPanelReferencePlaneHeight = new JPanel();
	private final JTextField jTextFieldOffsetLength = new JTextField(10);
	private final JPanel jPanelOffsetLength = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final ButtonGroup buttonGroupCamera = new ButtonGroup();
	private final JPanel jPanelCamera = new JPanel();
	/**
	 * Five mutually exclusive camera choices share buttonGroupCamera; each has its own three
	 * parameter fields below, and the camera getters pick among those fields by which button is
	 * selected.
	 */
	private final JRadioButton jRadioButtonCameraDigiCAM_50 = new JRadioButton("DigiCAM-50");
	private final JRadioButton jRadioButtonCameraUCOM3p = new JRadioButton("UCO M3p");
	private final JRadioButton jRadioButtonCameraUCX = new JRadioButton("UCX");
	private final JRadioButton jRadioButtonCameraUCO41 = new JRadioButton("UCO 4.1");
	/**
	 * The fifth, user-defined choice; its three fields start with the same numbers as the third
	 * choice, and it is also the fallback the camera getters use when none of the first four is
	 * selected.
	 */
	private final JRadioButton jRadioButtonCameraMisc1 = new JRadioButton("指定1");
	/**
	 * Millimetre values per the labels; the x fields feed getFileW, the y fields feed getFileH and
	 * the f fields feed getFocalLength.
	 */
	private final JTextField jTextFieldCameraDigiCAM_50_f = new JTextField(10);
	private final JPanel jPanelCameraDigiCAM_50_f = new JPanel();
	private final JTextField jTextFieldCameraDigiCAM_50_x = new JTextField(10);
	private final JPanel jPanelCameraDigiCAM_50_x = new JPanel();
	private final JTextField jTextFieldCameraDigiCAM_50_y = new JTextField(10);
	private final JPanel jPanelCameraDigiCAM_50_y = new JPanel();
	private final JTextField jTextFieldCameraUCOM3p_f = new JTextField(10);
	private final JPanel jPanelCameraUCOM3p_f = new JPanel();
	private final JTextField jTextFieldCameraUCOM3p_x = new JTextField(10);
	private final JPanel jPanelCameraUCOM3p_x = new JPanel();
	private final JTextField jTextFieldCameraUCOM3p_y = new JTextField(10);
	private final JPanel jPanelCameraUCOM3p_y = new JPanel();
	private final JTextField jTextFieldCameraUCX_f = new JTextField(10);
	private final JPanel jPanelCameraUCX_f = new JPanel();
	private final JTextField jTextFieldCameraUCX_x = new JTextField(10);
	private final JPanel jPanelCameraUCX_x = new JPanel();
	private final JTextField jTextFieldCameraUCX_y = new JTextField(10);
	private final JPanel jPanelCameraUCX_y = new JPanel();
	private final JTextField jTextFieldCameraUCO41_f = new JTextField(10);
	private final JPanel jPanelCameraUCO41_f = new JPanel();
	private final JTextField jTextFieldCameraUCO41_x = new JTextField(10);
	private final JPanel jPanelCameraUCO41_x = new JPanel();
	private final JTextField jTextFieldCameraUCO41_y = new JTextField(10);
	private final JPanel jPanelCameraUCO41_y = new JPanel();
	private final JTextField jTextFieldCameraMisc1_f = new JTextField(10);
	private final JPanel jPanelCameraMisc1_f = new JPanel();
	private final JTextField jTextFieldCameraMisc1_x = new JTextField(10);
	private final JPanel jPanelCameraMisc1_x = new JPanel();
	private final JTextField jTextFieldCameraMisc1_y = new JTextField(10);
	private final JPanel jPanelCameraMisc1_y = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final JTextField jTextFieldSaveCsvOverlap = new JTextField(30);
	private final JButton jButtonSaveCsvOverlap = new JButton("選択...");
	private final JPanel jPanelSaveCsvOverlap = new JPanel();
	private final JTextField jTextFieldSaveCsvSidelap = new JTextField(30);
	private final JButton jButtonSaveCsvSidelap = new JButton("選択...");
	private final JPanel jPanelSaveCsvSidelap = new JPanel();
	private final JTextField jTextFieldSaveCsvCourse = new JTextField(30);
	private final JButton jButtonSaveCsvCourse = new JButton("選択...");
	private final JPanel jPanelSaveCsvCourse = new JPanel();
	private final JTextField jTextFieldSaveShpPolygon = new JTextField(30);
	private final JButton jButtonSaveShpPolygon = new JButton("選択...");
	private final JPanel jPanelSaveShpPolygon = new JPanel();
	private final JTextField jTextFieldSaveShpPolyline = new JTextField(30);
	private final JButton jButtonSaveShpPolyline = new JButton("選択...");
	private final JPanel jPanelSaveShpPolyline = new JPanel();
	private final JTextField jTextFieldSaveKmlPolygon = new JTextField(30);
	private final JButton jButtonSaveKmlPolygon = new JButton("選択...");
	private final JPanel jPanelSaveKmlPolygon = new JPanel();
	private final JTextField jTextFieldSaveAny = new JTextField(30);
	private final JButton jButtonSaveAny = new JButton("選択...");
	private final JPanel jPanelSaveAny = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	TXTQualityControlTable00Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		// The title suffix advertises batch-processing support; the file parameter lets settings
		// come from a given file instead of the defaults.
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// A layout failure is printed and construction goes on, so updateIni and pack still run.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// A null file loads the default settings; otherwise the given file is read, with the
		// application report passed along as in updateIni.
		updateIni(true, file);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller's show blocks until OK or Cancel disposes the dialog; read isOK
		// only after that.
		setModal(true);
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("TXTQualityControlTable00Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenTxt.setLayout(new BorderLayout(0, 0));
		jPanelOpenTxt.add(new JLabel("撮影座標と角度のファイル、*_MAT.txt "), BorderLayout.WEST);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		jButtonOpenTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// true for this single input file and false below, where the label asks for a
				// folder of TIN files; the 0 is passed unchanged to DialogOpen.
				DialogOpen.selectOpenTxt(true, jTextFieldOpenTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenTinTxt.setLayout(new BorderLayout(0, 0));
		jPanelOpenTinTxt.add(new JLabel("TIN(.txt)ファイルのフォルダ 地形 "), BorderLayout.WEST);
		jPanelOpenTinTxt.add(jTextFieldOpenTinTxt, BorderLayout.CENTER);
		jPanelOpenTinTxt.add(jButtonOpenTinTxt, BorderLayout.EAST);
		jButtonOpenTinTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTinTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelExpandTinLength.setLayout(new BorderLayout(0, 0));
		jPanelExpandTinLength.add(new JLabel("広げる距離(メートル) "), BorderLayout.WEST);
		jPanelExpandTinLength.add(jTextFieldExpandTinLength, BorderLayout.CENTER);
		// Starting text only; a value saved under the same key replaces it in updateIni, and
		// checkValid later requires it to pass the positive-number check.
		jTextFieldExpandTinLength.setText("1000.0");
		jPanelExpandTinEelevation.setLayout(new BorderLayout(0, 0));
		jPanelExpandTinEelevation.add(new JLabel("水面の標高値(メートル) "), BorderLayout.WEST);
		jPanelExpandTinEelevation.add(jTextFieldExpandTinEelevation, BorderLayout.CENTER);
		// Starting water level; unlike the distance above, checkValid uses the plain number check
		// here.
		jTextFieldExpandTinEelevation.setText("0.0");
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows for the six children added below; a seventh child would make GridLayout add a
		// second column rather than a row.
		jPanelSection0.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection0.add(jPanelOpenTxt);
		jPanelSection0.add(jPanelOpenTinTxt);
		jPanelSection0.add(jCheckBoxExpandTin);
		jPanelSection0.add(jPanelExpandTinLength);
		jPanelSection0.add(jPanelExpandTinEelevation);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelReferencePlaneHeight.setLayout(new BorderLayout(0, 0));
		jPanelReferencePlaneHeight.add(new JLabel("基準面高(メートル) 水平な面の標高値 "), BorderLayout.WEST);
		jPanelReferencePlaneHeight.add(jTextFieldReferencePlaneHeight, BorderLayout.CENTER);
		// Starting reference plane height; it is validated with the plain number check and
		// returned by getReferencePlaneHeight.
		jTextFieldReferencePlaneHeight.setText("0.0");
		jPanelOffsetLength.setLayout(new BorderLayout(0, 0));
		jPanelOffsetLength.add(new JLabel("オーバーラップ・サイドラップの計算のオフセット(メートル) "), BorderLayout.WEST);
		jPanelOffsetLength.add(jTextFieldOffsetLength, BorderLayout.CENTER);
		// Starting offset for the overlap and sidelap calculation; checkValid puts it through the
		// positive-number check.
		jTextFieldOffsetLength.setText("100.0");
		jPanelSection1.setBorder(new TitledBorder(null, "計算", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows, one each for the reference height and the offset panels.
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelReferencePlaneHeight);
		jPanelSection1.add(jPanelOffsetLength);
		jPanelCenter.add(jPanelSection1);
		jPanelCamera.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCamera.add(new JLabel("カメラ"));
		buttonGroupCamera.add(jRadioButtonCameraDigiCAM_50);
		jPanelCamera.add(jRadioButtonCameraDigiCAM_50);
		buttonGroupCamera.add(jRadioButtonCameraUCOM3p);
		jPanelCamera.add(jRadioButtonCameraUCOM3p);
		buttonGroupCamera.add(jRadioButtonCameraUCX);
		jPanelCamera.add(jRadioButtonCameraUCX);
		// The third camera is the starting choice; a selection saved in the settings replaces it
		// when updateIni reads.
		jRadioButtonCameraUCX.setSelected(true);
		buttonGroupCamera.add(jRadioButtonCameraUCO41);
		jPanelCamera.add(jRadioButtonCameraUCO41);
		buttonGroupCamera.add(jRadioButtonCameraMisc1);
		jPanelCamera.add(jRadioButtonCameraMisc1);
		jPanelCameraDigiCAM_50_f.setLayout(new BorderLayout(0, 0));
		jPanelCameraDigiCAM_50_f.add(new JLabel("DigiCAM-50 焦点距離 f(ミリ) "), BorderLayout.WEST);
		jPanelCameraDigiCAM_50_f.add(jTextFieldCameraDigiCAM_50_f, BorderLayout.CENTER);
		jTextFieldCameraDigiCAM_50_f.setText("50.5173");
		jPanelCameraDigiCAM_50_x.setLayout(new BorderLayout(0, 0));
		jPanelCameraDigiCAM_50_x.add(new JLabel("DigiCAM-50 撮像面の幅 x(ミリ) "), BorderLayout.WEST);
		jPanelCameraDigiCAM_50_x.add(jTextFieldCameraDigiCAM_50_x, BorderLayout.CENTER);
		jTextFieldCameraDigiCAM_50_x.setText("49.056");
		jPanelCameraDigiCAM_50_y.setLayout(new BorderLayout(0, 0));
		jPanelCameraDigiCAM_50_y.add(new JLabel("DigiCAM-50 撮像面の高さ y(ミリ) "), BorderLayout.WEST);
		jPanelCameraDigiCAM_50_y.add(jTextFieldCameraDigiCAM_50_y, BorderLayout.CENTER);
		jTextFieldCameraDigiCAM_50_y.setText("36.792");
		jPanelCameraUCOM3p_f.setLayout(new BorderLayout(0, 0));
		jPanelCameraUCOM3p_f.add(new JLabel("UCO M3p 焦点距離 f(ミリ) "), BorderLayout.WEST);
		jPanelCameraUCOM3p_f.add(jTextFieldCameraUCOM3p_f, BorderLayout.CENTER);
		jTextFieldCameraUCOM3p_f.setText("82.000");
		jPanelCameraUCOM3p_x.setLayout(new BorderLayout(0, 0));
		jPanelCameraUCOM3p_x.add(new JLabel("UCO M3p 撮像面の幅 x(ミリ) "), BorderLayout.WEST);
		jPanelCameraUCOM3p_x.add(jTextFieldCameraUCOM3p_x, BorderLayout.CENTER);
		jTextFieldCameraUCOM3p_x.setText("70.044");
		jPanelCameraUCOM3p_y.setLayout(new BorderLayout(0, 0));
		jPanelCameraUCOM3p_y.add(new JLabel("UCO M3p 撮像面の高さ y(ミリ) "), BorderLayout.WEST);
		jPanelCameraUCOM3p_y.add(jTextFieldCameraUCOM3p_y, BorderLayout.CENTER);
		jTextFieldCameraUCOM3p_y.setText("45.084");
		jPanelCameraUCX_f.setLayout(new BorderLayout(0, 0));
		jPanelCameraUCX_f.add(new JLabel("UCX 焦点距離 f(ミリ) "), BorderLayout.WEST);
		jPanelCameraUCX_f.add(jTextFieldCameraUCX_f, BorderLayout.CENTER);
		jTextFieldCameraUCX_f.setText("100.500");
		jPanelCameraUCX_x.setLayout(new BorderLayout(0, 0));
		jPanelCameraUCX_x.add(new JLabel("UCX 撮像面の幅 x(ミリ) "), BorderLayout.WEST);
		jPanelCameraUCX_x.add(jTextFieldCameraUCX_x, BorderLayout.CENTER);
		jTextFieldCameraUCX_x.setText("103.896");
		jPanelCameraUCX_y.setLayout(new BorderLayout(0, 0));
		jPanelCameraUCX_y.add(new JLabel("UCX 撮像面の高さ y(ミリ) "), BorderLayout.WEST);
		jPanelCameraUCX_y.add(jTextFieldCameraUCX_y, BorderLayout.CENTER);
		jTextFieldCameraUCX_y.setText("67.824");
		jPanelCameraUCO41_f.setLayout(new BorderLayout(0, 0));
		jPanelCameraUCO41_f.add(new JLabel("UCO 4.1 焦点距離 f(ミリ) "), BorderLayout.WEST);
		jPanelCameraUCO41_f.add(jTextFieldCameraUCO41_f, BorderLayout.CENTER);
		jTextFieldCameraUCO41_f.setText("79.600");
		jPanelCameraUCO41_x.setLayout(new BorderLayout(0, 0));
		jPanelCameraUCO41_x.add(new JLabel("UCO 4.1 撮像面の幅 x(ミリ) "), BorderLayout.WEST);
		jPanelCameraUCO41_x.add(jTextFieldCameraUCO41_x, BorderLayout.CENTER);
		jTextFieldCameraUCO41_x.setText("77.245");
		jPanelCameraUCO41_y.setLayout(new BorderLayout(0, 0));
		jPanelCameraUCO41_y.add(new JLabel("UCO 4.1 撮像面の高さ y(ミリ) "), BorderLayout.WEST);
		jPanelCameraUCO41_y.add(jTextFieldCameraUCO41_y, BorderLayout.CENTER);
		jTextFieldCameraUCO41_y.setText("52.700");
		jPanelCameraMisc1_f.setLayout(new BorderLayout(0, 0));
		jPanelCameraMisc1_f.add(new JLabel("指定1 焦点距離 f(ミリ) "), BorderLayout.WEST);
		jPanelCameraMisc1_f.add(jTextFieldCameraMisc1_f, BorderLayout.CENTER);
		// The user-defined choice starts with the same three numbers as the third camera, so
		// selecting it without editing gives the same results.
		jTextFieldCameraMisc1_f.setText("100.500");
		jPanelCameraMisc1_x.setLayout(new BorderLayout(0, 0));
		jPanelCameraMisc1_x.add(new JLabel("指定1 撮像面の幅 x(ミリ) "), BorderLayout.WEST);
		jPanelCameraMisc1_x.add(jTextFieldCameraMisc1_x, BorderLayout.CENTER);
		jTextFieldCameraMisc1_x.setText("103.896");
		jPanelCameraMisc1_y.setLayout(new BorderLayout(0, 0));
		jPanelCameraMisc1_y.add(new JLabel("指定1 撮像面の高さ y(ミリ) "), BorderLayout.WEST);
		jPanelCameraMisc1_y.add(jTextFieldCameraMisc1_y, BorderLayout.CENTER);
		jTextFieldCameraMisc1_y.setText("67.824");
		jPanelSection2.setBorder(new TitledBorder(null, "カメラ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Sixteen rows: the camera selector plus five cameras times three parameters; the order of
		// the additions below fixes which row each parameter occupies.
		jPanelSection2.setLayout(new GridLayout(16, 1, 0, 0));
		jPanelSection2.add(jPanelCamera);
		jPanelSection2.add(jPanelCameraDigiCAM_50_f);
		jPanelSection2.add(jPanelCameraDigiCAM_50_x);
		jPanelSection2.add(jPanelCameraDigiCAM_50_y);
		jPanelSection2.add(jPanelCameraUCOM3p_f);
		jPanelSection2.add(jPanelCameraUCOM3p_x);
		jPanelSection2.add(jPanelCameraUCOM3p_y);
		jPanelSection2.add(jPanelCameraUCX_f);
		jPanelSection2.add(jPanelCameraUCX_x);
		jPanelSection2.add(jPanelCameraUCX_y);
		jPanelSection2.add(jPanelCameraUCO41_f);
		jPanelSection2.add(jPanelCameraUCO41_x);
		jPanelSection2.add(jPanelCameraUCO41_y);
		jPanelSection2.add(jPanelCameraMisc1_f);
		jPanelSection2.add(jPanelCameraMisc1_x);
		jPanelSection2.add(jPanelCameraMisc1_y);
		jPanelCenter.add(jPanelSection2);
		jPanelSaveCsvOverlap.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsvOverlap.add(new JLabel("オーバーラップ率のCSVファイル "), BorderLayout.WEST);
		jPanelSaveCsvOverlap.add(jTextFieldSaveCsvOverlap, BorderLayout.CENTER);
		jPanelSaveCsvOverlap.add(jButtonSaveCsvOverlap, BorderLayout.EAST);
		jButtonSaveCsvOverlap.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// All three CSV choosers make the same call and differ only in the text field they
				// fill.
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsvOverlap, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsvSidelap.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsvSidelap.add(new JLabel("サイドラップ率のCSVファイル "), BorderLayout.WEST);
		jPanelSaveCsvSidelap.add(jTextFieldSaveCsvSidelap, BorderLayout.CENTER);
		jPanelSaveCsvSidelap.add(jButtonSaveCsvSidelap, BorderLayout.EAST);
		jButtonSaveCsvSidelap.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsvSidelap, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsvCourse.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsvCourse.add(new JLabel("コース情報のCSVファイル "), BorderLayout.WEST);
		jPanelSaveCsvCourse.add(jTextFieldSaveCsvCourse, BorderLayout.CENTER);
		jPanelSaveCsvCourse.add(jButtonSaveCsvCourse, BorderLayout.EAST);
		jButtonSaveCsvCourse.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsvCourse, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpPolygon.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpPolygon.add(new JLabel("撮影範囲のポリゴンのシェープファイル "), BorderLayout.WEST);
		jPanelSaveShpPolygon.add(jTextFieldSaveShpPolygon, BorderLayout.CENTER);
		jPanelSaveShpPolygon.add(jButtonSaveShpPolygon, BorderLayout.EAST);
		jButtonSaveShpPolygon.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The polygon and polyline shapefile choosers also share one call and differ only
				// in their target field.
				DialogSave.selectSaveShp(true, jTextFieldSaveShpPolygon, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpPolyline.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpPolyline.add(new JLabel("撮影コースのポリラインのシェープファイル "), BorderLayout.WEST);
		jPanelSaveShpPolyline.add(jTextFieldSaveShpPolyline, BorderLayout.CENTER);
		jPanelSaveShpPolyline.add(jButtonSaveShpPolyline, BorderLayout.EAST);
		jButtonSaveShpPolyline.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShpPolyline, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveKmlPolygon.setLayout(new BorderLayout(0, 0));
		jPanelSaveKmlPolygon.add(new JLabel("撮影範囲のKMLファイル "), BorderLayout.WEST);
		jPanelSaveKmlPolygon.add(jTextFieldSaveKmlPolygon, BorderLayout.CENTER);
		jPanelSaveKmlPolygon.add(jButtonSaveKmlPolygon, BorderLayout.EAST);
		jButtonSaveKmlPolygon.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The KML chooser takes no numeric argument, unlike the CSV and shapefile choosers
				// above.
				DialogSave.selectSaveKml(true, jTextFieldSaveKmlPolygon, appMediator.getLandFrame());
			}
		});
		jPanelSaveAny.setLayout(new BorderLayout(0, 0));
		jPanelSaveAny.add(new JLabel("途中のファイルの出力フォルダ "), BorderLayout.WEST);
		jPanelSaveAny.add(jTextFieldSaveAny, BorderLayout.CENTER);
		jPanelSaveAny.add(jButtonSaveAny, BorderLayout.EAST);
		jButtonSaveAny.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// false here, where the label asks for a folder for intermediate files, matching
				// the TIN folder chooser above.
				DialogSave.selectSaveAny(false, jTextFieldSaveAny, appMediator.getLandFrame());
			}
		});
		jPanelSection3.setBorder(new TitledBorder(null, "出力 (空欄の項目は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Seven rows for the seven output panels; the border tells users that blank paths produce
		// no output, and checkValid never checks them.
		jPanelSection3.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection3.add(jPanelSaveCsvOverlap);
		jPanelSection3.add(jPanelSaveCsvSidelap);
		jPanelSection3.add(jPanelSaveCsvCourse);
		jPanelSection3.add(jPanelSaveShpPolygon);
		jPanelSection3.add(jPanelSaveShpPolyline);
		jPanelSection3.add(jPanelSaveKmlPolygon);
		jPanelSection3.add(jPanelSaveAny);
		jPanelCenter.add(jPanelSection3);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// Keys match the component field names, so renaming a key strands values already saved
		// under the old one. On read, the file is loaded before the per-control calls copy values
		// into the controls; on write, the calls copy values out first and the file is saved last.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);
		dialogInit.updateIni(jTextFieldOpenTinTxt, "jTextFieldOpenTinTxt", isRead);
		dialogInit.updateIni(jCheckBoxExpandTin, "jCheckBoxExpandTin", isRead);
		dialogInit.updateIni(jTextFieldExpandTinLength, "jTextFieldExpandTinLength", isRead);
		dialogInit.updateIni(jTextFieldExpandTinEelevation, "jTextFieldExpandTinEelevation", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldReferencePlaneHeight, "jTextFieldReferencePlaneHeight", isRead);
		dialogInit.updateIni(jTextFieldOffsetLength, "jTextFieldOffsetLength", isRead);
		// All five camera buttons and all fifteen camera parameters are stored, whichever camera
		// is currently selected, so edits to unselected cameras are kept too.
		dialogInit.updateIni(jRadioButtonCameraDigiCAM_50, "jRadioButtonCameraDigiCAM_50", isRead);
		dialogInit.updateIni(jRadioButtonCameraUCOM3p, "jRadioButtonCameraUCOM3p", isRead);
		dialogInit.updateIni(jRadioButtonCameraUCX, "jRadioButtonCameraUCX", isRead);
		dialogInit.updateIni(jRadioButtonCameraUCO41, "jRadioButtonCameraUCO41", isRead);
		dialogInit.updateIni(jRadioButtonCameraMisc1, "jRadioButtonCameraMisc1", isRead);
		dialogInit.updateIni(jTextFieldCameraDigiCAM_50_f, "jTextFieldCameraDigiCAM_50_f", isRead);
		dialogInit.updateIni(jTextFieldCameraDigiCAM_50_x, "jTextFieldCameraDigiCAM_50_x", isRead);
		dialogInit.updateIni(jTextFieldCameraDigiCAM_50_y, "jTextFieldCameraDigiCAM_50_y", isRead);
		dialogInit.updateIni(jTextFieldCameraUCOM3p_f, "jTextFieldCameraUCOM3p_f", isRead);
		dialogInit.updateIni(jTextFieldCameraUCOM3p_x, "jTextFieldCameraUCOM3p_x", isRead);
		dialogInit.updateIni(jTextFieldCameraUCOM3p_y, "jTextFieldCameraUCOM3p_y", isRead);
		dialogInit.updateIni(jTextFieldCameraUCX_f, "jTextFieldCameraUCX_f", isRead);
		dialogInit.updateIni(jTextFieldCameraUCX_x, "jTextFieldCameraUCX_x", isRead);
		dialogInit.updateIni(jTextFieldCameraUCX_y, "jTextFieldCameraUCX_y", isRead);
		dialogInit.updateIni(jTextFieldCameraUCO41_f, "jTextFieldCameraUCO41_f", isRead);
		dialogInit.updateIni(jTextFieldCameraUCO41_x, "jTextFieldCameraUCO41_x", isRead);
		dialogInit.updateIni(jTextFieldCameraUCO41_y, "jTextFieldCameraUCO41_y", isRead);
		dialogInit.updateIni(jTextFieldCameraMisc1_f, "jTextFieldCameraMisc1_f", isRead);
		dialogInit.updateIni(jTextFieldCameraMisc1_x, "jTextFieldCameraMisc1_x", isRead);
		dialogInit.updateIni(jTextFieldCameraMisc1_y, "jTextFieldCameraMisc1_y", isRead);
		dialogInit.updateIni(jTextFieldSaveCsvOverlap, "jTextFieldSaveCsvOverlap", isRead);
		dialogInit.updateIni(jTextFieldSaveCsvSidelap, "jTextFieldSaveCsvSidelap", isRead);
		dialogInit.updateIni(jTextFieldSaveCsvCourse, "jTextFieldSaveCsvCourse", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPolygon, "jTextFieldSaveShpPolygon", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPolyline, "jTextFieldSaveShpPolyline", isRead);
		dialogInit.updateIni(jTextFieldSaveKmlPolygon, "jTextFieldSaveKmlPolygon", isRead);
		dialogInit.updateIni(jTextFieldSaveAny, "jTextFieldSaveAny", isRead);
		// A null file writes the defaults that a later construction with a null file reads back; a
		// non-null file goes to the path the user picked.
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize() {
		// Call before each show of a reused instance; otherwise a true left from an earlier OK
		// survives a later close by the window frame, which goes through neither button.
		isOK = false;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 撮影座標と角度のファイル、*_MAT.txt
	 * @return String
	 */
	String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

	/**
	 * TIN(.txt)ファイルのフォルダ 地形
	 * @return String
	 */
	String getOpenTinTxt() {
		return jTextFieldOpenTinTxt.getText();
	}

	/**
	 * TINの範囲を広げる（湖沼、河口、海岸を補完） の場合true
	 * @return boolean
	 */
	boolean isExpandTin() {
		return jCheckBoxExpandTin.isSelected();
	}

	/**
	 * 広げる距離(メートル)
	 * @return double
	 */
	double getExpandTinLength() {
		// Meaningful after checkValid has passed, which confirms the text is accepted as a
		// positive number even when extension is off.
		return StringUtil.parseDouble(jTextFieldExpandTinLength.getText());
	}

	/**
	 * 水面の標高値(メートル)
	 * @return double
	 */
	double getExpandTinEelevation() {
		return StringUtil.parseDouble(jTextFieldExpandTinEelevation.getText());
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// The combo box index is shifted by one, so index 0 gives 1; with no selection,
		// getSelectedIndex returns -1 and this gives 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 基準面高(メートル) 水平な面の標高値
	 * @return double
	 */
	double getReferencePlaneHeight() {
		return StringUtil.parseDouble(jTextFieldReferencePlaneHeight.getText());
	}

	/**
	 * オーバーラップ・サイドラップの計算のオフセット(メートル)
	 * @return double
	 */
	double getOffsetLength() {
		return StringUtil.parseDouble(jTextFieldOffsetLength.getText());
	}

	/**
	 * オーバーラップ率のCSVファイル
	 * @return String
	 */
	String getSaveCsvOverlap() {
		return jTextFieldSaveCsvOverlap.getText();
	}

	/**
	 * サイドラップ率のCSVファイル
	 * @return String
	 */
	String getSaveCsvSidelap() {
		return jTextFieldSaveCsvSidelap.getText();
	}

	/**
	 * コース情報のCSVファイル
	 * @return String
	 */
	String getSaveCsvCourse() {
		return jTextFieldSaveCsvCourse.getText();
	}

	/**
	 * 撮影範囲のポリゴンのシェープファイル
	 * @return String
	 */
	String getSaveShpPolygon() {
		return jTextFieldSaveShpPolygon.getText();
	}

	/**
	 * 撮影コースのポリラインのシェープファイル
	 * @return String
	 */
	String getSaveShpPolyline() {
		return jTextFieldSaveShpPolyline.getText();
	}

	/**
	 * 撮影範囲のKMLファイル
	 * @return String
	 */
	String getSaveKmlPolygon() {
		return jTextFieldSaveKmlPolygon.getText();
	}

	/**
	 * 途中のファイルの出力フォルダ
	 * @return String
	 */
	String getSaveAny() {
		return jTextFieldSaveAny.getText();
	}

	/**
	 * 選択されたカメラの焦点距離
	 * @return double
	 */
	double getFocalLength() {
		// The buttons are tested in display order and the first selected camera's focal length is
		// returned; if none of the first four is selected, including when no button is selected at
		// all, the fifth choice's field is used. For example, with the third button selected and
		// its default text 100.500, this returns 100.5.
		if (jRadioButtonCameraDigiCAM_50.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraDigiCAM_50_f.getText());
		}
		if (jRadioButtonCameraUCOM3p.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraUCOM3p_f.getText());
		}
		if (jRadioButtonCameraUCX.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraUCX_f.getText());
		}
		if (jRadioButtonCameraUCO41.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraUCO41_f.getText());
		}
		return StringUtil.parseDouble(jTextFieldCameraMisc1_f.getText());
	}

	/**
	 * 選択されたカメラの撮像面の幅
	 * @return double
	 */
	double getFileW() {
		// Same selection order as getFocalLength, but reading the width (x) field; with the second
		// camera selected and its default text, this returns 70.044.
		if (jRadioButtonCameraDigiCAM_50.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraDigiCAM_50_x.getText());
		}
		if (jRadioButtonCameraUCOM3p.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraUCOM3p_x.getText());
		}
		if (jRadioButtonCameraUCX.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraUCX_x.getText());
		}
		if (jRadioButtonCameraUCO41.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraUCO41_x.getText());
		}
		return StringUtil.parseDouble(jTextFieldCameraMisc1_x.getText());
	}

	/**
	 * 選択されたカメラの撮像面の高さ
	 * @return double
	 */
	double getFileH() {
		// Same selection order again, reading the height (y) field; the first camera's default
		// text gives 36.792, and the fifth choice's field is the fallback when none of the first
		// four is selected.
		if (jRadioButtonCameraDigiCAM_50.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraDigiCAM_50_y.getText());
		}
		if (jRadioButtonCameraUCOM3p.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraUCOM3p_y.getText());
		}
		if (jRadioButtonCameraUCX.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraUCX_y.getText());
		}
		if (jRadioButtonCameraUCO41.isSelected()) {
			return StringUtil.parseDouble(jTextFieldCameraUCO41_y.getText());
		}
		return StringUtil.parseDouble(jTextFieldCameraMisc1_y.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run top to bottom and stop at the first failure, so one warning appears per OK
		// press. The extension distance and water level are checked even when extension is off,
		// and all fifteen camera values are checked even for cameras that are not selected, so a
		// bad value in an unused camera still keeps the dialog open. Output paths are not checked.
		if (!SwingUtil.checkString(menuName, "撮影座標と角度のファイル、*_MAT.txt", jTextFieldOpenTxt)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "TIN(.txt)ファイルのフォルダ 地形", jTextFieldOpenTinTxt)) {
			return false;
		}
		// The distance, the offset and every camera value go through the positive-number check,
		// whereas the water level and reference height use the plain number check.
		if (!SwingUtil.checkPositiveDouble(menuName, "広げる距離(メートル)", jTextFieldExpandTinLength)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "水面の標高値(メートル)", jTextFieldExpandTinEelevation)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "基準面高(メートル) 水平な面の標高値", jTextFieldReferencePlaneHeight)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "オーバーラップ・サイドラップの計算のオフセット(メートル)", jTextFieldOffsetLength)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "DigiCAM-50 焦点距離 f(ミリ)", jTextFieldCameraDigiCAM_50_f)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "DigiCAM-50 撮像面の幅 x(ミリ)", jTextFieldCameraDigiCAM_50_x)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "DigiCAM-50 撮像面の高さ y(ミリ)", jTextFieldCameraDigiCAM_50_y)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "UCO M3p 焦点距離 f(ミリ)", jTextFieldCameraUCOM3p_f)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "UCO M3p 撮像面の幅 x(ミリ)", jTextFieldCameraUCOM3p_x)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "UCO M3p 撮像面の高さ y(ミリ)", jTextFieldCameraUCOM3p_y)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "UCX 焦点距離 f(ミリ)", jTextFieldCameraUCX_f)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "UCX 撮像面の幅 x(ミリ)", jTextFieldCameraUCX_x)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "UCX 撮像面の高さ y(ミリ)", jTextFieldCameraUCX_y)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "UCO 4.1 焦点距離 f(ミリ)", jTextFieldCameraUCO41_f)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "UCO 4.1 撮像面の幅 x(ミリ)", jTextFieldCameraUCO41_x)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "UCO 4.1 撮像面の高さ y(ミリ)", jTextFieldCameraUCO41_y)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "指定1 焦点距離 f(ミリ)", jTextFieldCameraMisc1_f)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "指定1 撮像面の幅 x(ミリ)", jTextFieldCameraMisc1_x)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "指定1 撮像面の高さ y(ミリ)", jTextFieldCameraMisc1_y)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// The offset centres the dialog on the parent; the next two lines clamp it to the screen.
		// For example, with the parent at (0,0) and size 1024x768, a 900x1000 dialog and a
		// 1920x1080 screen, the point becomes (62,-116). For y, min(-116, 80) gives -116, and max
		// with 0 gives 0, so a tall dialog is pinned to the top edge.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// An invalid entry leaves the dialog open, with nothing saved and isOK unchanged.
		if (!checkValid()) {
			return;
		}
		// Valid entries are written to the default settings, not to any file passed to the
		// constructor.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Edits are not saved, but they stay in the controls if the same instance is shown again.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null file means the chooser was cancelled, and nothing is written.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loaded values replace the controls' contents, but they reach the default settings
			// only if OK is pressed afterwards.
			updateIni(true, file);
		}
	}
}
