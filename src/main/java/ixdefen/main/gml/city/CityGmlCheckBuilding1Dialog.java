/*
 * A modal Swing dialog that gathers settings for a CityGML building check. The settings are the
 * input GML file or folder, the plane rectangular coordinate system number, an LOD1 or LOD2 solid
 * target, XY or latitude/longitude output, 2D or 3D output, and a folder for polyline shapefiles.
 * The constructor builds the components, fills the coordinate combo, then loads stored values
 * through updateIni. OK validates the input, saves the current values to the default settings
 * file, sets isOK and closes; Cancel only clears isOK and closes. The settings save and open
 * buttons route a user-chosen file through the same updateIni mapping.
 */
package ixdefen.main.gml.city;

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
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;

/** Dialog for CityGmlCheckBuilding1 */
class CityGmlCheckBuilding1Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Used as the window title prefix, and handed to DialogInit, the validation check and the
	 * settings file choosers.
	 */
	private String menuName;  //メニュー名
	/**
	 * Handed together with menuName to every DialogInit this dialog creates.
	 */
	private String classNameAction;  //機能のクラス名
	/**
	 * Becomes true only in processOk after validation and the settings save succeed; processCancel
	 * and initialize set it back to false.
	 */
	private boolean isOK;  //OKボタンならtrue

	/** CityGmlCheckBuilding1Dialogのコンストラクタ */
	CityGmlCheckBuilding1Dialog(String menuName, String classNameAction, File iniFile, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		// Assigned before updateIni runs, because loading from a non-null iniFile asks appMediator
		// for the land report.
		this.appMediator = appMediator;
		// An exception while building components is printed and construction continues, so the
		// settings load below still runs.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The combo is filled before updateIni so that a loaded selection has items to apply to.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		// A null iniFile makes updateIni read the default settings; otherwise the given file is
		// read.
		updateIni(true, iniFile);
	}

	/** ダイアログにコンポーネントを設定 */
	private void jbInit() throws Exception {

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});

		// Being modal, setVisible blocks the caller until processOk or processCancel calls
		// dispose.
		setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		// Ten rows in one column, matching the ten components added below, so each gets equal
		// height and the two blank labels act as spacer rows.
		jPanelCenter.setLayout(new GridLayout(10, 1, 0, 0));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		// The group keeps File and Folder mutually exclusive; File starts selected.
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		JPanel jPanelGml = new JPanel();
		jPanelCenter.add(jPanelGml);
		jPanelGml.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CityGMLファイル入力（ファイルまたはフォルダ）　建築物など", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelGml.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenGml.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelGml.add(jTextFieldOpenGml);
		JButton jButtonSelectOpenGml = new JButton();
		jButtonSelectOpenGml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The File/Folder choice is read when the button is clicked, so the chooser
				// follows the current radio state.
				DialogOpen.selectOpenGml(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenGml, appMediator.getLandFrame());
			}
		});
		jButtonSelectOpenGml.setText("選択...");
		jPanelGml.add(jButtonSelectOpenGml, BorderLayout.EAST);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelCenter.add(jLabelSpace0);
		jPanelPatternTargetLod1Whole.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "対象", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelPatternTargetLod1Whole);
		jPanelPatternTargetLod1Whole.setLayout(new GridLayout(1, 0, 0, 0));
		// The LOD1 and LOD2 buttons sit in separate panels but share buttonGroupTarget, so
		// selecting one clears the other.
		buttonGroupTarget.add(jRadioButtonTargetLod1Whole);
		jPanelPatternTargetLod1Whole.add(jRadioButtonTargetLod1Whole);
		jPanelPatternTargetLod2Whole.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "対象", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelPatternTargetLod2Whole);
		jPanelPatternTargetLod2Whole.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupTarget.add(jRadioButtonTargetLod2Whole);
		// LOD2 is the default target until stored settings replace it.
		jRadioButtonTargetLod2Whole.setSelected(true);
		jPanelPatternTargetLod2Whole.add(jRadioButtonTargetLod2Whole);
		jPanelCenter.add(jLabelSpace1);
		jPanelXyOrBl.setBorder(new TitledBorder(null, "XY座標", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelXyOrBl);
		jPanelXyOrBl.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupSaveXyOrBl.add(jRadioButtonSaveXyOrBl_xy);
		jRadioButtonSaveXyOrBl_xy.setSelected(true);
		jPanelXyOrBl.add(jRadioButtonSaveXyOrBl_xy);
		buttonGroupSaveXyOrBl.add(jRadioButtonSaveXyOrBl_bl);
		jPanelXyOrBl.add(jRadioButtonSaveXyOrBl_bl);
		jPanelSave2DOr3D.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "2D、3D", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSave2DOr3D);
		jPanelSave2DOr3D.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupSave2DOr3D.add(jRedioButtonSave2DOr3D_2D);
		jPanelSave2DOr3D.add(jRedioButtonSave2DOr3D_2D);
		buttonGroupSave2DOr3D.add(jRedioButtonSave2DOr3D_3D);
		jRedioButtonSave2DOr3D_3D.setSelected(true);
		jPanelSave2DOr3D.add(jRedioButtonSave2DOr3D_3D);
		jPanelCenter.add(jPanelSaveShp);
		jPanelSaveShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポリラインのシェープファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveShp.setLayout(bl_jPanelSaveShp);
		jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveShp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveShp.setText("選択...");
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Help is looked up by this fixed dialog name string.
				DialogHelp.processHelp("CityGmlCheckBuilding1Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}

	/** 設定ファイルの保存または読み込みを行う */
	void updateIni(boolean isLoad, File file) {
		// A fresh DialogInit is built on each call, so nothing carries over between loads and
		// saves except what is in the files.
		DialogInit init = new DialogInit(menuName, classNameAction);
		if (isLoad) {
			// The data is read before the updateIni calls below, so on load those calls copy
			// stored values into the controls.
			if (file == null) {  //ユーザが設定ファイルを開く場合以外は、上書きロードする
				init.readFile();
			} else {  //ユーザは上記以外の設定ファイルを開く場合
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each control is stored under a key equal to its field name, and the same list serves
		// both load and save. A new control needs a line here to persist, and renaming a key stops
		// older settings files from matching it.
		init.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isLoad);
		init.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isLoad);
		init.updateIni(jTextFieldOpenGml, "jTextFieldOpenGml", isLoad);
		init.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isLoad);
		init.updateIni(jRadioButtonTargetLod1Whole, "jRadioButtonTargetLod1Whole", isLoad);
		init.updateIni(jRadioButtonTargetLod2Whole, "jRadioButtonTargetLod2Whole", isLoad);
		init.updateIni(jRadioButtonSaveXyOrBl_xy, "jRadioButtonSaveXyOrBl_xy", isLoad);
		init.updateIni(jRadioButtonSaveXyOrBl_bl, "jRadioButtonSaveXyOrBl_bl", isLoad);
		init.updateIni(jRedioButtonSave2DOr3D_2D, "jRedioButtonSave2DOr3D_2D", isLoad);
		init.updateIni(jRedioButtonSave2DOr3D_3D, "jRedioButtonSave2DOr3D_3D", isLoad);
		init.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isLoad);
		// On save, the file is written only after every control has been copied into init. On
		// load, updateEnabled runs afterwards so enable states follow the loaded values.
		if (!isLoad) {
			if (file == null) {
				init.saveFile();
			} else {
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	/** 入力した各パラメータをログする */
	void processReport(LandReport log) {
		log.report(Reportable.REPORT, jRadioButtonTargetLod1Whole.getText() + " = " + jRadioButtonTargetLod1Whole.isSelected());
		log.report(Reportable.REPORT, jRadioButtonTargetLod2Whole.getText() + " = " + jRadioButtonTargetLod2Whole.isSelected());
	}

	/** 設定可否を更新 */
	private void updateEnabled() {
	}

	/** ダイアログの初期化 */
	void initialize() {
		// Resets the result so a reused dialog reports only how it was last closed.
		isOK = false;
	}

	/** OKボタンが押下されたかを返す */
	boolean isOK() {
		return isOK;
	}

	/** ファイル指定の場合はtrueを返す */
	boolean isFileOrFolderFile() {
		return (jRadioButtonFileOrFolderFile.isSelected());
	}

	/** 入力CityGMLファイルまたはフォルダを取得 */
	String getOpenGml() {
		return jTextFieldOpenGml.getText();
	}

	/** 平面直角座標系番号を取得 */
	int getCoordSystemNumber() {
		// The combo index is zero-based and the system number is one-based: index 0 gives 1, index
		// 8 gives 9, and with no selection index -1 gives 0.
		return (jComboBoxCoordSystemNumber.getSelectedIndex() + 1);
	}

	/** 対象が「LOD1Solid」ならtrue */
	boolean isTargetLod1Whole() {
		return (jRadioButtonTargetLod1Whole.isSelected());
	}

	/** 対象が「LOD2Solid」ならtrue */
	boolean isTargetLod2Whole() {
		return (jRadioButtonTargetLod2Whole.isSelected());
	}

	/** 「平面直角座標系」ならtrue */
	boolean isSaveXyOrBl_xy() {
		return (jRadioButtonSaveXyOrBl_xy.isSelected());
	}

	/** 「経緯度」指定ならtrue */
	boolean isSaveXyOrBl_bl() {
		return (jRadioButtonSaveXyOrBl_bl.isSelected());
	}

	/** 2Dが指定の場合はtrueを返す */
	boolean isSave2DOr3D_2D() {
		return (jRedioButtonSave2DOr3D_2D.isSelected());
	}

	/** 3Dが指定の場合はtrueを返す */
	boolean isSave2DOr3D_3D() {
		return (jRedioButtonSave2DOr3D_3D.isSelected());
	}

	/** ポリラインのシェープファイルを出力するフォルダを取得 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/** 変数の入力をチェック */
	private boolean checkValid() {
		// Only the input GML text is checked. A false result makes processOk return before
		// anything is saved or closed.
		if (!SwingUtil.checkString(menuName, "入力GML", jTextFieldOpenGml)) {
			return false;
		}
		return true;
	}

	/**  ダイアログを指定されたフレームの中心に移動 */
	void setLocationToCenter(JFrame frame) {
		// The dialog is centred on the frame, then clamped to the screen. Example: frame at
		// (100,50) sized 800x600 with a 400x300 dialog moves by (200,150) to (300,200). The clamp
		// keeps x in 0..screenWidth-400 and y in 0..screenHeight-300, and Math.max puts an
		// oversized dialog at 0.
		Dimension size = getSize();
		Dimension parentSize = frame.getSize();
		Dimension screenSize = getToolkit().getScreenSize();
		Point parentLocation = frame.getLocation();
		parentLocation.translate((parentSize.width - size.width) / 2, (parentSize.height - size.height) / 2);
		parentLocation.x = Math.max(0, Math.min(parentLocation.x, screenSize.width - getSize().width));
		parentLocation.y = Math.max(0, Math.min(parentLocation.y, screenSize.height - getSize().height));
		setLocation(parentLocation.x, parentLocation.y);
	}

	/** OKボタンが押下された場合の処理 */
	private void processOk() {
		// The order is validate, save to the default settings file, set the flag, then dispose. A
		// failed check leaves the dialog open with isOK unchanged.
		if (!checkValid()) return;
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/** Cancelボタンが押下された場合の処理 */
	private void processCancel() {
		// Cancel writes no settings, so edits made in this session are lost.
		isOK = false;
		dispose();
	}

	/** ユーザが設定ファイルを保存する場合 */
	private void processInitSave() {
		// A null file leaves everything unchanged; otherwise the current values are written to the
		// chosen file.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) updateIni(false, file);
	}

	/** ユーザが設定ファイルを開く場合 */
	private void processInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// A null file leaves the controls unchanged; otherwise values are loaded from the chosen
		// file and updateEnabled follows.
		if (file != null) updateIni(true, file);
	}

	/** アプリケーションの仲介オブジェクト */
	private AppMediator appMediator;

	/**
	 * A raw JComboBox is declared, so its items and selection are handled as plain Objects.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox<Object>();  //平面直角座標系番号
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();  //フォルダ指定かファイル指定か
	private final JTextField jTextFieldSaveShp = new JTextField();  //ポリラインのシェープファイルの出力フォルダ
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveShp = new JPanel();
	private final BorderLayout bl_jPanelSaveShp = new BorderLayout();
	private final JButton jButtonSaveShp = new JButton();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JTextField jTextFieldOpenGml = new JTextField();  //入力CityGMLファイルまたはフォルダ
	private final JPanel jPanelFileOrFolder = new JPanel();  //ファイル指定あるいはフォルダ指定
	/**
	 * Radio button texts double as visible labels; the target labels also appear in processReport
	 * output.
	 */
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JButton jButtonHelp = new JButton();
	private final ButtonGroup buttonGroupTarget = new ButtonGroup();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelPatternTargetLod1Whole = new JPanel();
	private final JRadioButton jRadioButtonTargetLod1Whole = new JRadioButton("LOD1 Solid");
	private final JPanel jPanelPatternTargetLod2Whole = new JPanel();
	/**
	 * The label contains a full-width space, which is carried into the logged report line.
	 */
	private final JRadioButton jRadioButtonTargetLod2Whole = new JRadioButton("LOD2　Solid");
	private final JPanel jPanelXyOrBl = new JPanel();
	private final JRadioButton jRadioButtonSaveXyOrBl_xy = new JRadioButton("平面直角座標系");
	/**
	 * Paired with the XY button in buttonGroupSaveXyOrBl, so exactly one output coordinate form is
	 * chosen after jbInit.
	 */
	private final JRadioButton jRadioButtonSaveXyOrBl_bl = new JRadioButton("十進緯度経度");
	private final ButtonGroup buttonGroupSaveXyOrBl = new ButtonGroup();
	private final JPanel jPanelSave2DOr3D = new JPanel();
	/**
	 * 3D is selected by default in jbInit, and 2D shares buttonGroupSave2DOr3D with it.
	 */
	private final JRadioButton jRedioButtonSave2DOr3D_3D = new JRadioButton("3D");
	private final JRadioButton jRedioButtonSave2DOr3D_2D = new JRadioButton("2D");
	private final ButtonGroup buttonGroupSave2DOr3D = new ButtonGroup();

}
