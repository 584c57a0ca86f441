/*
 * Modal Swing dialog that collects the parameters for a LAS point-cloud action: an input CSV, a
 * LAS file or folder, horizontal and vertical gap tolerances in millimetres, an optional darkness
 * threshold on RGB values, and four output paths (LAS, CSV, OBJ, DXF). The constructor builds the
 * widgets in jbInit and then loads stored settings through updateIni, which moves every field to
 * or from a DialogInit store using fixed string keys. OK validates two fields, saves the settings,
 * sets isOK and disposes the dialog. The caller then reads the chosen values through the
 * package-private getters, which convert the gap fields from millimetres to metres.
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
import ixdefen.util.StringUtil;

class LASGetSphereCenter0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Passed with menuName to every DialogInit created in updateIni, so the two together select
	 * which stored settings this dialog reads and writes.
	 */
	private String classNameAction;

	/**
	 * Set true only by processButtonOK after validation and saving succeed; cancel sets it false
	 * and initialize resets it, so a caller reading isOK() after the modal dialog closes learns
	 * whether the values were confirmed.
	 */
	private boolean isOK;

	private String menuName;

	private AppMediator appMediator;

	/**
	 * コンストラクタ
	 * 
	 * @param menuName        メニュー名
	 * @param classNameAction アクションのクラス名
	 * @param file            初期設定ファイル
	 * @param appMediator     アプリケーションの仲介者
	 */
	LASGetSphereCenter0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// A failure while building the widgets is printed and swallowed, so construction continues
		// and the settings below are still loaded into whatever widgets were set up.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With a null file, the default settings are read through readFile(); otherwise the given
		// file is read with the application's land report. Loading also runs updateEnabled, so the
		// RGB threshold controls match the restored checkbox.
		updateIni(true, file);
	}

	/**
	 * Widget fields are declared here and again further down the class. Java runs all instance
	 * field initializers before the constructor body, so every one of them exists when jbInit is
	 * called.
	 */
	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JButton jButtonOpenLas = new JButton();
	private final JPanel jPanelOpenLas = new JPanel();
	private final JPanel jPanelSaveCsv = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final BorderLayout bl_jPanelSaveCsv = new BorderLayout();
	private final JButton jButtonSaveCsv = new JButton();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final BorderLayout bl_jPanelOpenLas = new BorderLayout();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonHelp = new JButton();

	private void jbInit() throws Exception {

		// Twelve rows with zero columns puts each child added below on its own row, in the order
		// added. Exactly twelve children are added (nine panels and three spacer labels); a
		// thirteenth would make GridLayout open a second column.
		jPanelCenter.setLayout(new GridLayout(12, 0, 0, 0));

		// Defaults are in millimetres; getGapHorizontal divides by 1000, so the default 50.0
		// reaches the caller as 0.05 m.
		jTextFieldGapHorizontal.setText("50.0");
		jTextFieldGapHorizontal.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldGapHorizontal.setColumns(10);
		jPanelOpenCsv.setLayout(new BorderLayout());
		jPanelOpenCsv
				.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
						"CSVファイル（入力ファイル）スフィアの名前とおおまかな位置", TitledBorder.LEADING, TitledBorder.TOP, null,
						new Color(0, 0, 0)));
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenCsv);

		jTextFieldOpenCsv.setHorizontalAlignment(SwingConstants.LEFT);

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOK();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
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
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		jTextFieldSaveCsv.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveCsv.setText("選択...");
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsv, 0, appMediator.getLandFrame());
			}
		});
		jButtonOpenCsv.setText("選択...");
		jPanelCenter.add(jLabelSpace0);
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOpenLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file/folder radio choice is read at click time and passed to the chooser, so
				// switching the radio button changes what the next selection picks.
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLas, 0,
						appMediator.getLandFrame());
			}
		});
		jButtonOpenLas.setText("選択...");
		jPanelCenter.add(jPanelOpenLas);
		jPanelOpenLas.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)入力", TitledBorder.LEADING,
						TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenLas.setLayout(bl_jPanelOpenLas);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("LASGetSphereCenter0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.add(jLabelSpace1);
		// Two columns place the file and folder radio buttons side by side. Because both share
		// buttonGroupFileOrFolder, exactly one of them stays selected.
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelSaveLas.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"),
						"LASファイル(.las)　（出力フォルダ）　スフィア付近のポイント", TitledBorder.LEADING, TitledBorder.TOP, null,
						new Color(0, 0, 0)));
		jPanelSaveLas.setLayout(new BorderLayout());
		jTextFieldSaveLas.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
		jButtonSaveLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(false, jTextFieldSaveLas, appMediator.getLandFrame());
			}
		});
		jPanelGap.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"),
						"ずれの設定、水平方向と鉛直方向、単位はミリメートル", TitledBorder.LEADING, TitledBorder.TOP, null,
						new Color(0, 0, 0)));
		jPanelCenter.add(jPanelGap);
		// Five columns with only two fields added makes each field take one fifth of the row
		// width. jPanelRgbMin uses the same grid for its checkbox, field and label.
		jPanelGap.setLayout(new GridLayout(0, 5, 0, 0));

		jPanelGap.add(jTextFieldGapHorizontal);

		jTextFieldGapVerical.setText("30.0");
		jTextFieldGapVerical.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldGapVerical.setColumns(10);
		jPanelGap.add(jTextFieldGapVerical);
		jPanelRgbMin.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"),
						"LASのポイントの色が暗い場合対象外（RGB値が全て指定値未満の場合）", TitledBorder.LEADING, TitledBorder.TOP, null,
						new Color(0, 0, 0)));
		jPanelCenter.add(jPanelRgbMin);
		jPanelRgbMin.setLayout(new GridLayout(0, 5, 0, 0));
		// Toggling the checkbox enables or disables the threshold field and its label.
		jCheckBoxRgbMin.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});

		// setSelected does not fire the ActionListener above, so the enabled state is synchronised
		// later, by updateIni calling updateEnabled after loading.
		jCheckBoxRgbMin.setSelected(true);
		jPanelRgbMin.add(jCheckBoxRgbMin);

		// Default threshold. Per the panel title, a point is excluded when all of its RGB values
		// are below this number.
		jTextFieldRgbMin.setText("64");
		jTextFieldRgbMin.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldRgbMin.setColumns(10);
		jPanelRgbMin.add(jTextFieldRgbMin);
		jPanelRgbMin.add(jLabelRgbMin);
		jPanelCenter.add(jLabelSpace2);
		jButtonSaveLas.setText("選択...");
		jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveLas);
		jPanelSaveCsv.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSVファイル（出力ファイル）",
						TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveCsv.setLayout(bl_jPanelSaveCsv);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelCenter.add(jPanelSaveCsv);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelSaveObj.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"),
						"OBJファイル（出力フォルダ）　スフィアの球の確認用", TitledBorder.LEADING, TitledBorder.TOP, null,
						new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveObj);
		jPanelSaveObj.setLayout(new BorderLayout());
		jTextFieldSaveObj.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveObj.add(jTextFieldSaveObj, BorderLayout.CENTER);
		jButtonSaveObj.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveObj(false, jTextFieldSaveObj, appMediator.getLandFrame());
			}
		});
		jButtonSaveObj.setText("選択...");
		jPanelSaveObj.add(jButtonSaveObj, BorderLayout.EAST);
		jPanelSaveDxf.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"),
						"DXFファイル（出力フォルダ）　スフィアの円の確認用", TitledBorder.LEADING, TitledBorder.TOP, null,
						new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveDxf);
		jPanelSaveDxf.setLayout(new BorderLayout());
		jTextFieldSaveDxf.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveDxf.setText("選択...");
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * 初期設定値の読み込み、保存
	 * 
	 * @param isOpen 読み込みならtrue、保存ならfalse
	 * @param file   初期設定ファイル
	 */
	void updateIni(boolean isOpen, File file) {
		// A fresh DialogInit is created for each call. On load the store is read before values are
		// copied into the widgets; on save the widgets are copied into the store before it is
		// written.
		DialogInit dlgInit = new DialogInit(menuName, classNameAction);
		if (isOpen) {
			if (file == null) {
				dlgInit.readFile();
			} else {
				dlgInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key string must stay the same between save and load. Renaming one means stored
		// values for that field are no longer restored. The same call list serves both directions,
		// and isOpen selects the direction.
		dlgInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isOpen);
		// Both radio buttons are stored separately, so the loaded pair determines which of the two
		// ends up selected.
		dlgInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isOpen);
		dlgInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isOpen);
		dlgInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", isOpen);
		dlgInit.updateIni(jTextFieldGapHorizontal, "jTextFieldGapHorizontal", isOpen);
		dlgInit.updateIni(jTextFieldGapVerical, "jTextFieldGapVerical", isOpen);
		dlgInit.updateIni(jCheckBoxRgbMin, "jCheckBoxRgbMin", isOpen);
		dlgInit.updateIni(jTextFieldRgbMin, "jTextFieldRgbMin", isOpen);
		dlgInit.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", isOpen);
		dlgInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isOpen);
		dlgInit.updateIni(jTextFieldSaveObj, "jTextFieldSaveObj", isOpen);
		dlgInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isOpen);
		if (!isOpen) {
			if (file == null) {
				dlgInit.saveFile();
			} else {
				dlgInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}

		} else {
			// Only after loading can the checkbox state have changed, so the dependent controls
			// are re-synchronised here.
			updateEnabled();
		}
	}

	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveLas = new JPanel();
	private final JTextField jTextFieldSaveLas = new JTextField();
	private final JButton jButtonSaveLas = new JButton();

	/**
	 * Enables the RGB threshold field and its "未満" label only while the darkness checkbox is
	 * ticked.
	 */
	private void updateEnabled() {
		boolean enabled = jCheckBoxRgbMin.isSelected();
		jTextFieldRgbMin.setEnabled(enabled);
		jLabelRgbMin.setEnabled(enabled);
	}

	/**
	 * 初期化
	 */
	void initialize() {
		// Resets the result before the dialog is shown again, so a stale true from an earlier OK
		// is not read after a later close.
		isOK = false;
	}

	/**
	 * OK
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * CSVファイル（入力ファイル）
	 * 
	 * @return CSVファイル（入力ファイル）
	 */
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * ファイル指定あるいはフォルダ指定
	 * 
	 * @return ファイルの場合true
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * LASファイル（.las）入力
	 * 
	 * @return LASファイル（.las）入力
	 */
	String getOpenLas() {
		return jTextFieldOpenLas.getText();
	}

	/**
	 * 水平方向ずれ（単位：メートル）
	 * 
	 * @return 水平方向ずれ
	 */
	double getGapHorizontal() {
		// Text is parsed as millimetres and returned in metres; for example "50.0" gives 0.05.
		return StringUtil.parseDouble(jTextFieldGapHorizontal.getText()) / 1000.0;
	}

	/**
	 * 鉛直方向ずれ（単位：メートル）
	 * 
	 * @return 鉛直方向ずれ
	 */
	double getGapVerical() {
		// Same millimetre-to-metre conversion; the default "30.0" gives 0.03.
		return StringUtil.parseDouble(jTextFieldGapVerical.getText()) / 1000.0;
	}

	/**
	 * LASポイントの色が暗い場合対象外（RGB値が全て指定値未満の場合）
	 * 
	 * @return LASポイントの色が暗い場合対象外（RGB値が全て指定値未満の場合）
	 */
	boolean isRgbMin() {
		return jCheckBoxRgbMin.isSelected();
	}

	/**
	 * LASのポイントの色が暗い場合対象外の、RGB値が指定値未満の場合対象外
	 * 
	 * @return LASのポイントの色が暗い場合対象外の、RGB値が指定値未満の場合対象外
	 */
	int getRgbMin() {
		// Parses the field whether or not the checkbox is ticked; isRgbMin tells whether the value
		// applies.
		return StringUtil.parseInt(jTextFieldRgbMin.getText());
	}

	/**
	 * LASファイル(.las)　（出力フォルダ）　スフィア付近のポイント
	 * 
	 * @return LASファイル(.las)　（出力フォルダ）　スフィア付近のポイント
	 */
	String getSaveLas() {
		return jTextFieldSaveLas.getText();
	}

	/**
	 * CSVファイル（出力ファイル）
	 * 
	 * @return CSVファイル（出力ファイル）
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * OBJファイル（出力フォルダ）　スフィアの球の確認用
	 * 
	 * @return OBJファイル（出力フォルダ）　スフィアの球の確認用
	 */
	String getSaveObj() {
		return jTextFieldSaveObj.getText();
	}

	/**
	 * DXFファイル（出力フォルダ）　スフィアの円の確認用
	 * 
	 * @return DXFファイル（出力フォルダ）　スフィアの円の確認用
	 */
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * 入力チェック
	 * 
	 * @return 入力エラーの場合false
	 */
	private boolean checkValid() {
		// Only the LAS input and the CSV output are checked here, through SwingUtil.checkString
		// with menuName and a field label. The first failing check stops validation.
		if (!SwingUtil.checkString(menuName, "入力ファイルまたはフォルダ", jTextFieldOpenLas)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "出力ファイルまたはフォルダ", jTextFieldSaveCsv)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のJFrameの中央に表示する
	 * 
	 * @param parent 親のJFrame
	 */
	void setLocationToCenter(JFrame parent) {
		// サイズ取得
		Dimension dialogSize = this.getSize();
		// Uses the dialog's current size, so the dialog should already be sized before this is
		// called. parent is dereferenced and must not be null.
		Dimension frameSize = parent.getSize();

		// スクリーンサイズ取得
		Dimension scrSize = this.getToolkit().getScreenSize();

		// 親フレームの中央の位置を計算
		Point loc = parent.getLocation();
		// Offsets the parent's origin by half the size difference. For example, a 1000x800 frame
		// at (100,50) and a 600x400 dialog give (300,250).
		loc.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);

		// ダイアログがスクリーン外に表示されないように補正
		loc.x = Math.max(0, Math.min(loc.x, scrSize.width - this.getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, scrSize.height - this.getSize().height));

		// 親フレームの中央の位置に設定
		this.setLocation(loc.x, loc.y);
	}

	/**
	 * OK
	 */
	private void processButtonOK() {
		// On invalid input the dialog stays open and isOK keeps its previous value.
		if (!checkValid()) {
			return;
		}

		// Saves the confirmed values to the default settings, so the next construction with a null
		// file restores them.
		updateIni(false, null);
		isOK = true;
		// Disposing the modal dialog returns control to the code that showed it, which then checks
		// isOK().
		dispose();
	}

	/**
	 * キャンセル
	 */
	private void processButtonCancel() {
		// Cancel saves no settings, so edits made in this session are not persisted.
		isOK = false;
		dispose();
	}

	/**
	 * 保存
	 */
	private void processButtonInitSave() {
		// A null file ends the action with no change; otherwise all current values are written to
		// the chosen file.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 開く
	 */
	private void processButtonInitOpen() {
		// Loading from a chosen file overwrites every stored field and re-runs updateEnabled
		// through updateIni.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	private final JPanel jPanelOpenCsv = new JPanel();
	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JButton jButtonOpenCsv = new JButton();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelGap = new JPanel();
	private final JTextField jTextFieldGapHorizontal = new JTextField();
	private final JTextField jTextFieldGapVerical = new JTextField();
	private final JPanel jPanelSaveObj = new JPanel();
	private final JTextField jTextFieldSaveObj = new JTextField();
	private final JButton jButtonSaveObj = new JButton();
	private final JPanel jPanelRgbMin = new JPanel();
	private final JTextField jTextFieldRgbMin = new JTextField();
	private final JLabel jLabelRgbMin = new JLabel("未満");
	/**
	 * The checkbox is ticked by default in jbInit, so the threshold applies unless it is cleared
	 * or loaded as off.
	 */
	private final JCheckBox jCheckBoxRgbMin = new JCheckBox("暗い点は対象外");
	private final JPanel jPanelSaveDxf = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton();
}
