/*
 * Builds and runs a modal settings dialog that collects the inputs and outputs for a tunnel job.
 * The inputs are a CSV line, one LAS file or folder, and numeric sampling parameters; the outputs
 * are DXF, LAS and PNG paths, plus an image-centre choice. The constructor lays out the controls
 * first, then fills them from an ini file via updateIni, so stored values override the defaults
 * set in jbInit. OK validates the two input paths, writes every control back to the standard ini
 * and sets isOK before disposing; Cancel disposes without saving. The caller reads the result
 * afterwards through isOK and the typed getters, which read the controls directly.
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

//
// LASファイルとCSVの線分を指定するダイアログ
//
class LASToGeometryNet0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private String menuName;	// メニューの名前(ini読取 etc)
	private String classNameAction;	// ActionのClassの名前(ini読取 etc)
	/**
	 * Result of the last close: true only after OK passed validation and saved settings. It stays
	 * at that value until initialize or another button press changes it.
	 */
	private boolean isOK;

	/**
	 * Supplies the land frame used as parent for every file chooser, and the land report passed
	 * when reading or writing a named ini file.
	 */
	private AppMediator appMediator;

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
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	/**
	 * Makes the file and folder radios exclusive, so isFileOrFolderFile alone tells which mode is
	 * chosen.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();

	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelOpenCsv = new JPanel();
	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JButton jButtonOpenCsv = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveLas = new JPanel();
	private final JTextField jTextFieldSaveLas = new JTextField();
	private final JButton jButtonSaveLas = new JButton();
	/**
	 * Empty labels fill whole rows of the centre grid to leave gaps between groups of settings.
	 */
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelElevationOffset = new JPanel();
	private final JTextField jTextFieldElevationOffset = new JTextField();
	private final JPanel jPanelSavePng = new JPanel();
	private final JTextField jTextFieldSavePng = new JTextField();
	private final JButton jButtonSavePng = new JButton();
	private final JPanel jPanelSamplingPitch = new JPanel();
	private final JTextField jTextFieldSamplingPitch = new JTextField();
	private final JPanel jPanelNumberOfCircleDivisions = new JPanel();
	private final JRadioButton jRadioButtonNumberOfCircleDivision000360 = new JRadioButton("360");
	private final JRadioButton jRadioButtonNumberOfCircleDivision000720 = new JRadioButton("720");
	private final JRadioButton jRadioButtonNumberOfCircleDivision001080 = new JRadioButton("1080");
	private final JRadioButton jRadioButtonNumberOfCircleDivision001440 = new JRadioButton("1440");
	private final JRadioButton jRadioButtonNumberOfCircleDivision001800 = new JRadioButton("1800");
	/**
	 * Keeps exactly one division count selected once the default of 1080 is set in jbInit.
	 */
	private final ButtonGroup buttonGroupNumberOfCircleDivisions = new ButtonGroup();


	private final JPanel jPanelSearchRange = new JPanel();
	private final JTextField jTextFieldSearchRange = new JTextField();
	private final JPanel jPanelSaveDxf = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton();
	private final JLabel jLabelSpace3 = new JLabel("");
	private final JPanel jPanelImageCenter = new JPanel();
	private final JRadioButton jRadioButtonImageCenterUpper = new JRadioButton("トンネルの上側");
	private final JRadioButton jRadioButtonImageCenterLower = new JRadioButton("トンネルの下側");
	/**
	 * Makes the upper and lower image-centre radios exclusive; upper is the default.
	 */
	private final ButtonGroup buttonGroupImageCenter = new ButtonGroup();

	/**
	 * Create the dialog.
	 */
	LASToGeometryNet0Dialog(String menuName, String classNameAction, File fileInputIni, AppMediator appMediator) {

		// Builds the controls first and then loads stored values into them, because updateIni
		// needs the components to exist. If jbInit throws, the trace is printed and construction
		// still goes on to the ini load. A null fileInputIni reads the standard-named ini instead
		// of a chosen one.
		super();
		setTitle(
			menuName+" --- 「バッチ処理(複数メニュー指定)」対応");

		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
		updateIni(true, fileInputIni);
	}
	//
	// コンポーネント初期化
	//
	private void jbInit() throws Exception {



		// The grid has 15 rows, one for each component added to jPanelCenter below. The add order,
		// not the field order, sets the top-to-bottom layout: for example, jPanelSaveLas is set up
		// before the DXF panel but added after it.
		jPanelCenter.setLayout(new GridLayout(15, 0, 0, 0));

		jPanelOpenCsv.setLayout(new BorderLayout());
		jPanelOpenCsv.setBorder(new TitledBorder(UIManager.getBorder(
				"TitledBorder.border"),
			"CSVファイル（入力ファイル）トンネルに沿った線分、トンネルの中央底部を想定", TitledBorder.LEADING,
			TitledBorder.TOP, null, new Color(0, 0, 0)));

		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenCsv);

		jTextFieldOpenCsv.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Being modal, showing the dialog blocks the caller until OK or Cancel calls dispose; only
		// then are isOK and the getters meaningful.
		setModal(true);

		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});


		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});


		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Openダイアログ【CSV】選択
				DialogOpen.selectOpenCsv(
					true,
					jTextFieldOpenCsv,
					0,
					appMediator.getLandFrame());
			}
		});
		jButtonOpenCsv.setText("選択...");
		jPanelCenter.add(jLabelSpace0);
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
		// The current file/folder radio is read at click time, so switching the radio changes
		// whether the next chooser picks a file or a folder.
		jButtonOpenLas.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				//【LAS入力】選択処理
				DialogOpen.selectOpenLas(
					jRadioButtonFileOrFolderFile.isSelected(),	// LASファイルの場合
					jTextFieldOpenLas,
					0,
					appMediator.getLandFrame());
			}
		});
		jButtonOpenLas.setText("選択...");
		jPanelCenter.add(jPanelOpenLas);
		jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder(
					"TitledBorder.border"),
				"LASファイル(.las)入力", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenLas.setLayout(bl_jPanelOpenLas);

		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				//【ヘルプ】
				DialogHelp.processHelp("LASToGeometryNet0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.add(jLabelSpace1);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelSaveLas.setBorder(new TitledBorder(UIManager.getBorder(
				"TitledBorder.border"),
			"LASファイル(.las)　（出力フォルダ）　スフィア付近のポイント", TitledBorder.LEADING,
			TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveLas.setLayout(new BorderLayout());
		jTextFieldSaveLas.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
		jButtonSaveLas.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				//【LAS出力】選択処理
				DialogSave.selectSaveLas(
					false,	// フォルダ名を指定
					jTextFieldSaveLas,
					appMediator.getLandFrame());
			}
		});

		// Default eye height of 1.6 m; a value loaded from the ini replaces it when updateIni runs
		// in the constructor.
		jTextFieldElevationOffset.setText("1.6");
		jTextFieldElevationOffset.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldElevationOffset.setColumns(10);



		jPanelElevationOffset.setBorder(new TitledBorder(UIManager.getBorder(
					"TitledBorder.border"),
				"標高のオフセット、地上からのカメラ・目の高さ、単位はメートル", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelElevationOffset);
		// With five columns and a single text field, the field takes one fifth of the row width,
		// keeping numeric inputs short. The same layout is used for the search range and sampling
		// pitch panels.
		jPanelElevationOffset.setLayout(new GridLayout(0, 5, 0, 0));
		jPanelElevationOffset.add(jTextFieldElevationOffset);


		jPanelNumberOfCircleDivisions.setBorder(new TitledBorder(UIManager.getBorder(
				"TitledBorder.border"),
			"トンネルの円の分割数、出力画像の縦の解像度", TitledBorder.LEADING,
			TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelNumberOfCircleDivisions);
		jPanelNumberOfCircleDivisions.setLayout(new GridLayout(0, 5, 0, 0));

		buttonGroupNumberOfCircleDivisions.add(jRadioButtonNumberOfCircleDivision000360);
		jPanelNumberOfCircleDivisions.add(jRadioButtonNumberOfCircleDivision000360);

		buttonGroupNumberOfCircleDivisions.add(jRadioButtonNumberOfCircleDivision000720);
		jPanelNumberOfCircleDivisions.add(jRadioButtonNumberOfCircleDivision000720);

		buttonGroupNumberOfCircleDivisions.add(jRadioButtonNumberOfCircleDivision001080);
		jRadioButtonNumberOfCircleDivision001080.setSelected(true);
		jPanelNumberOfCircleDivisions.add(jRadioButtonNumberOfCircleDivision001080);

		buttonGroupNumberOfCircleDivisions.add(jRadioButtonNumberOfCircleDivision001440);
		jPanelNumberOfCircleDivisions.add(jRadioButtonNumberOfCircleDivision001440);

		buttonGroupNumberOfCircleDivisions.add(jRadioButtonNumberOfCircleDivision001800);
		jPanelNumberOfCircleDivisions.add(jRadioButtonNumberOfCircleDivision001800);

		jPanelSearchRange.setBorder(new TitledBorder(UIManager.getBorder(
				"TitledBorder.border"),
			"検索範囲、線分からLASのポイントまでの最大距離、単位はメートル", TitledBorder.LEADING,
			TitledBorder.TOP, null, new Color(0, 0, 0)));


		jPanelCenter.add(jPanelSearchRange);
		jPanelSearchRange.setLayout(new GridLayout(0, 5, 0, 0));
		// Default 10.0 m; getSearchRange still raises anything at or below 1.0 to 1.0.
		jTextFieldSearchRange.setText("10.0");
		jTextFieldSearchRange.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldSearchRange.setColumns(10);


		jPanelSearchRange.add(jTextFieldSearchRange);
		jPanelSamplingPitch.setBorder(new TitledBorder(UIManager.getBorder(
				"TitledBorder.border"),
			"CSVで指定された線分上でのサンプリングの間隔、単位はメートル", TitledBorder.LEADING,
			TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSamplingPitch);
		jPanelSamplingPitch.setLayout(new GridLayout(0, 5, 0, 0));
		// Default 0.01 m; getSamplingPitch replaces any value that is not positive with 1.0.
		jTextFieldSamplingPitch.setText("0.01");
		jTextFieldSamplingPitch.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldSamplingPitch.setColumns(10);


		jPanelSamplingPitch.add(jTextFieldSamplingPitch);
		jPanelCenter.add(jLabelSpace2);
		jPanelSaveDxf.setBorder(new TitledBorder(UIManager.getBorder(
				"TitledBorder.border"),
			"DXFファイル（出力ファイル）CSVの線分の確認用", TitledBorder.LEADING,
			TitledBorder.TOP, null, new Color(0, 0, 0)));

		jPanelCenter.add(jPanelSaveDxf);
		jPanelSaveDxf.setLayout(new BorderLayout());
		jTextFieldSaveDxf.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Saveダイアログ【DXFファイル】選択
				DialogSave.selectSaveDxf(
					true,
					jTextFieldSaveDxf,
					0,
					appMediator.getLandFrame());
			}
		});
		jButtonSaveDxf.setText("選択...");
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveLas.setText("選択...");
		jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);

		jPanelCenter.add(jPanelSaveLas);
		jPanelCenter.add(jLabelSpace3);
		jPanelImageCenter.setBorder(new TitledBorder(UIManager.getBorder(
				"TitledBorder.border"),
			"画像の中央", TitledBorder.LEADING,
			TitledBorder.TOP, null, new Color(0, 0, 0)));

		jPanelCenter.add(jPanelImageCenter);
		jPanelImageCenter.setLayout(new GridLayout(0, 2, 0, 0));

		buttonGroupImageCenter.add(jRadioButtonImageCenterUpper);
		jRadioButtonImageCenterUpper.setSelected(true);
		jPanelImageCenter.add(jRadioButtonImageCenterUpper);

		buttonGroupImageCenter.add(jRadioButtonImageCenterLower);
		jPanelImageCenter.add(jRadioButtonImageCenterLower);

		jPanelSavePng.setBorder(new TitledBorder(UIManager.getBorder(
				"TitledBorder.border"),
			"PNGファイル（出力フォルダ）", TitledBorder.LEADING,
			TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSavePng);
		jPanelSavePng.setLayout(new BorderLayout());
		jTextFieldSavePng.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSavePng.add(jTextFieldSavePng, BorderLayout.CENTER);
		jButtonSavePng.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				//【PNG出力】選択処理
				DialogSave.selectSavePng(
					false,	// フォルダ名を指定
					jTextFieldSavePng,
					appMediator.getLandFrame());
			}
		});
		jButtonSavePng.setText("選択...");
		jPanelSavePng.add(jButtonSavePng, BorderLayout.EAST);
		// The string constraints are the BorderLayout position names used by the dialog's content
		// pane.
		getContentPane().add(jPanelCenter, "Center");
		getContentPane().add(jPanelSouth, "South");
	}
	//
	// 初期化設定ファイルを更新
	//
	void updateIni(boolean isInput, File fileInputIni) {

		// A fresh DialogInit is built on every call, keyed by the menu and action names, so save
		// and load both address the same settings section. Each updateIni below pairs one control
		// with a string key, and the same call list serves both directions, chosen by isInput. A
		// control added to the dialog but left out of this list is neither saved nor restored.
		DialogInit controlInput = new DialogInit(menuName, classNameAction);

		if (isInput) {
			// 入力の場合
			if (fileInputIni == null) {
				//【標準の名前の初期化ファイル】入力
				controlInput.readFile();
			} else {
				//【一時的な名前の初期化ファイル】入力
				controlInput.readFile(fileInputIni.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// All five division radios and both image-centre radios are stored one by one, so the
		// whole group's selection is written and restored.
		controlInput.updateIni(
			jTextFieldOpenCsv,
			"jTextFieldOpenCsv",
			isInput);

		controlInput.updateIni(
			jRadioButtonFileOrFolderFile,
			"jRadioButtonFileOrFolderFile",
			isInput);
		controlInput.updateIni(
			jRadioButtonFileOrFolderFolder,
			"jRadioButtonFileOrFolderFolder",
			isInput);
		controlInput.updateIni(
			jTextFieldOpenLas,
			"jTextFieldOpenLas",
			isInput);
		controlInput.updateIni(
				jTextFieldElevationOffset,
				"jTextFieldElevationOffset",
				isInput);
		controlInput.updateIni(
			jRadioButtonNumberOfCircleDivision000360,
			"jRadioButtonNumberOfCircleDivision000360",
			isInput);
		controlInput.updateIni(
			jRadioButtonNumberOfCircleDivision000720,
			"jRadioButtonNumberOfCircleDivision000720",
			isInput);
		controlInput.updateIni(
			jRadioButtonNumberOfCircleDivision001080,
			"jRadioButtonNumberOfCircleDivision001080",
			isInput);
		controlInput.updateIni(
			jRadioButtonNumberOfCircleDivision001440,
			"jRadioButtonNumberOfCircleDivision001440",
			isInput);
		controlInput.updateIni(
			jRadioButtonNumberOfCircleDivision001800,
			"jRadioButtonNumberOfCircleDivision001800",
			isInput);
		controlInput.updateIni(
			jTextFieldSamplingPitch,
			"jTextFieldSamplingPitch",
			isInput);
		controlInput.updateIni(
			jTextFieldSearchRange,
			"jTextFieldSearchRange",
			isInput);
		controlInput.updateIni(
			jTextFieldSaveDxf,
			"jTextFieldSaveDxf",
			isInput);
		controlInput.updateIni(
			jTextFieldSaveLas,
			"jTextFieldSaveLas",
			isInput);
		controlInput.updateIni(
			jRadioButtonImageCenterUpper,
			"jRadioButtonImageCenterUpper",
			isInput);
		controlInput.updateIni(
			jRadioButtonImageCenterLower,
			"jRadioButtonImageCenterLower",
			isInput);
		controlInput.updateIni(
			jTextFieldSavePng,
			"jTextFieldSavePng",
			isInput);
		// Saving happens only after every control has been collected. When loading, updateEnabled
		// runs after values arrive, so any state that depends on the radios follows the restored
		// selection.
		if (!isInput) {
			if (fileInputIni == null) {
				//【標準の名前の初期化ファイル】出力
				controlInput.saveFile();
			} else {
				//【一時的な名前の初期化ファイル】出力
				controlInput.saveFile(fileInputIni.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}

	}
	//
	// ラジオボタンなどの選択に応じた変更（現在は何もしない）
	//
	private void updateEnabled() {

	}
	//
	// ダイアログの結果を初期化
	//
	void initialize() {

		// Clears a true result left from an earlier OK, so a reused dialog instance does not
		// report success before the user presses OK again.
		isOK = false;
	}
	//
	// ダイアログの結果を返す
	//
	boolean isOK() {

		return isOK;
	}
	//
	// 設定された値を受け取る
	//

	// サンプリング線分を指定するCSVファイルのファイル名
	String getOpenCsv() {

		return jTextFieldOpenCsv.getText();
	}
	// LASファイルとして単一ファイル処理している場合
	boolean isFileOrFolderFile() {

		return jRadioButtonFileOrFolderFile.isSelected();
	}

	// LASのファイルまたはフォルダの名前
	String getOpenLas() {

		return jTextFieldOpenLas.getText();
	}
	// 標高のオフセット、地上からのカメラ・目の高さ、単位はメートル
	double getElevationOffset() {

		// Returns the parsed text unchecked, so negative or zero offsets pass through to the
		// caller as typed.
		return StringUtil.parseDouble(jTextFieldElevationOffset.getText());
	}
	// トンネルの円の分割数、出力画像の縦の解像度
	int getNumberOfCircleDivisions() {
		// Checks the radios in ascending order and returns the first one selected. The button
		// group normally keeps exactly one on; if none is on, the call is logged and 360 is used.
		if (jRadioButtonNumberOfCircleDivision000360.isSelected()) {
			return 360;
		}
		if (jRadioButtonNumberOfCircleDivision000720.isSelected()) {
			return 720;
		}
		if (jRadioButtonNumberOfCircleDivision001080.isSelected()) {
			return 1080;
		}
		if (jRadioButtonNumberOfCircleDivision001440.isSelected()) {
			return 1440;
		}
		if (jRadioButtonNumberOfCircleDivision001800.isSelected()) {
			return 1800;
		}
		ErrorLog.println("LASToGeometryNet0Dialog::getNumberOfCircleDivisions unknown");
		return 360;
	}

	// CSVで指定された線分上でのサンプリングの間隔、単位はメートル
	double getSamplingPitch() {
		// Only strictly positive pitches are accepted. For example, "0.01" returns 0.01, while "0"
		// or "-2" is logged and replaced by 1.0, so callers never step along the line by zero or a
		// negative amount.
		double samplingPitch = StringUtil.parseDouble(jTextFieldSamplingPitch.getText());
		if (samplingPitch > 0.0) {
			return samplingPitch;
		} else {
			ErrorLog.println("LASToGeometryNet0Dialog::getSamplingPitch samplingPitch = " + samplingPitch);
			return 1.0;
		}
	}

	// 検索範囲、線分からLASのポイントまでの最大距離、単位はメートル（1.0未満は1.0）
	double getSearchRange() {
		// The range is clamped from below without logging: "10.0" returns 10.0, while "0.5" or
		// exactly "1.0" returns 1.0.
		double searchRange = StringUtil.parseDouble(jTextFieldSearchRange.getText());
		if (searchRange > 1.0) {
			return searchRange;
		} else {
			return 1.0;
		}
	}

	// DXFファイル（出力ファイル）CSVの線分の確認用
	String getSaveDxf() {

		return jTextFieldSaveDxf.getText();
	}

	// LASファイル(*.las)　（出力フォルダ）　スフィア付近のポイント
	String getSaveLas() {

		return jTextFieldSaveLas.getText();
	}

	// 画像の中央、指定された位置がトンネルの上側にある場合
	boolean isImageCenterUpper() {

		// The two image-centre getters are complementary while the button group keeps one of them
		// selected.
		return jRadioButtonImageCenterUpper.isSelected();
	}

	// 画像の中央、指定された位置がトンネルの下側にある場合
	boolean isImageCenterLower() {

		return jRadioButtonImageCenterLower.isSelected();
	}

	// PNGファイル　（出力フォルダ）
	String getSavePng() {

		return jTextFieldSavePng.getText();
	}

	// ダイアログのエントリーの妥当性をチェックする
	private boolean checkValid() {

		// Only the CSV and LAS input fields are required. Returns false at the first failing
		// field; the output paths and numeric fields are not checked here.
		if (!SwingUtil.checkString(
				menuName,
				"CSVの入力ファイル",
				jTextFieldOpenCsv)) {
			return false;
		}
		if (!SwingUtil.checkString(
				menuName,
				"LASの入力ファイルまたはフォルダ",
				jTextFieldOpenLas)) {
			return false;
		}

		return true;
	}
	//
	// ダイアログの位置を中央にする
	//
	void setLocationToCenter(JFrame mainFrame) {
		// Centres the dialog over the main frame, then clamps it onto the screen. Example: a frame
		// at (100, 50) sized 1000x800 and a dialog 600x700 give (100+200, 50+50) = (300, 100). On
		// a 1920x1080 screen, x is limited to 0..1320 and y to 0..380, so it stays at (300, 100).
		// A frame at x=1500 would give 1700, clamped to 1320.
		Dimension dlgSize = getSize();
		Dimension mainSize = mainFrame.getSize();
		Dimension screenSize = getToolkit().getScreenSize();

		Point mainFramePoint = mainFrame.getLocation();

		mainFramePoint.translate(
			(mainSize.width - dlgSize.width) / 2,
			(mainSize.height - dlgSize.height) / 2);

		// min is applied before max, so when the dialog is wider or taller than the screen the
		// upper bound is negative and the result becomes 0, keeping the top-left corner visible.
		mainFramePoint.x = Math.max(
			0,
			Math.min(mainFramePoint.x, screenSize.width - getSize().width));

		mainFramePoint.y = Math.max(
			0,
			Math.min(mainFramePoint.y, screenSize.height - getSize().height));

		setLocation(mainFramePoint.x, mainFramePoint.y);
	}
	//
	// OKが押された
	//
	private void processButtonOK() {

		// エントリーの妥当性をチェックする
		if (!checkValid()) {
			// On invalid input the dialog stays open and isOK is unchanged, so the user can
			// correct the entries.
			return;
		}

		// ダイアログのエントリーを初期化設定ファイルに保存する
		updateIni(false, null);

		// Settings are saved to the standard ini before isOK is set, so any accepted run leaves
		// its parameters as the next default.
		isOK = true;
		this.dispose();
	}
	//
	// キャンセルが押された
	//
	private void processButtonCancel() {

		// Edits made since opening are not written to any ini, so the next dialog loads the
		// previously saved values.
		this.isOK = false;
		this.dispose();
	}
	//
	// 【初期化設定ファイル】出力処理
	//
	private void processButtonInitSave() {
		// Writes the current controls to a file chosen by the user; a null result skips saving.
		// The dialog stays open and isOK is untouched, and the standard ini is not changed.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {

			//一時的な名前の初期化ファイル出力
			updateIni(false, file);
		}
	}
	//
	// 【初期化設定ファイル】入力処理
	//
	private void processButtonInitOpen() {
		// Loads a chosen ini into the controls, replacing what is shown; a null result leaves the
		// controls as they are. The file is only read here, and the values reach the standard ini
		// only if OK is pressed later.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {

			//一時的な名前の初期化ファイル入力
			updateIni(true, file);
		}
	}
}
