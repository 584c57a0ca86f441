/*
 * Modal Swing dialog that gathers the settings for turning an elevation TIFF into contour
 * polylines: a TIFF file or folder as input, a main contour interval, two DXF layer names, and
 * output folders for a shapefile and a DXF file. The constructor builds the components in jbInit
 * and then fills them from stored settings through updateIni(true, fileLandIni). updateIni reads
 * or writes one fixed list of component keys, so loading and saving stay symmetric. OK checks the
 * input path, saves the current values to the default store, sets isOK and disposes; Cancel only
 * clears isOK. After the dialog closes, isOK and the getters report what was chosen.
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
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Util;

/**
 * Package-private dialog; jbInit makes it modal, so showing it blocks the caller until processOk
 * or processCancel calls dispose.
 */
class TIFFElevToContour0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Passed with classNameAction to every DialogInit so that settings are stored and read under
	 * the same keys; also used in the title, validation messages and settings file choosers.
	 */
	private String menuName;
	private String classNameAction;

	private AppMediator appMediator;

	/**
	 * False until processOk passes validation; processCancel and initialize reset it, so a dialog
	 * closed by Cancel reports false.
	 */
	private boolean isOK;
	final private JTextField jTextFieldOpenTif = new JTextField();

	final private JPanel jPanelCenter = new JPanel();
	final private JPanel jPanelSouth = new JPanel();

	final private JButton jButtonOK = new JButton();
	final private JButton jButtonCancel = new JButton();

	final private JPanel jPanelOpenTif = new JPanel();
	final private JButton jButtonOpenTif = new JButton();
	final private BorderLayout bl_jPanelOpenTif = new BorderLayout();
	/**
	 * Makes the file and folder radio buttons exclusive; jbInit selects the file option before
	 * stored settings are applied.
	 */
	final private ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	final private JButton jButtonInitSave = new JButton();
	final private JButton jButtonInitOpen = new JButton();
	final private JPanel jPanelFileOrFolder = new JPanel();
	final private JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	final private JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	final private JButton jButtonHelp = new JButton();
	final private JPanel jPanelSaveShp = new JPanel();
	final private JTextField jTextFieldSaveShp = new JTextField();
	final private JButton jButtonSaveShp = new JButton();
	final private JLabel jLabelSpace0 = new JLabel("");
	final private JPanel jPanelSaveDxf = new JPanel();
	final private JTextField jTextFieldSaveDxf = new JTextField();
	final private JButton jButtonSaveDxf = new JButton();
	final private JPanel jPanelStep = new JPanel();
	/**
	 * Each interval button maps to one metre value in getContourStepMeter; the button labelled
	 * "10cm" returns 0.10.
	 */
	final private JRadioButton jRadioButtonContourStep000100 = new JRadioButton();
	final private JRadioButton jRadioButtonContourStep000200 = new JRadioButton();
	final private JRadioButton jRadioButtonContourStep000500 = new JRadioButton();
	final private JRadioButton jRadioButtonContourStep001000 = new JRadioButton();
	final private JRadioButton jRadioButtonContourStep002000 = new JRadioButton();
	final private JRadioButton jRadioButtonContourStep005000 = new JRadioButton();
	final private JRadioButton jRadioButtonContourStep010000 = new JRadioButton();
	final private JRadioButton jRadioButtonContourStep020000 = new JRadioButton();

	/**
	 * Holds all ten interval buttons, so selecting one deselects the others; "2m" is preselected
	 * in jbInit.
	 */
	final private ButtonGroup buttonGroupContourStep = new ButtonGroup();
	final private JLabel jLabelSpace1 = new JLabel("");
	final private JPanel jPanelLayerName = new JPanel();
	/**
	 * Layer name texts for the two DXF contour layers named in the panel border; defaults are set
	 * in jbInit and may be replaced by stored settings.
	 */
	final private JTextField jTextFieldLayerName7101 = new JTextField();
	final private JTextField jTextFieldLayerName7102 = new JTextField();
	final private JRadioButton jRadioButtonContourStep000020 = new JRadioButton();
	final private JRadioButton jRadioButtonContourStep000050 = new JRadioButton();

	//コンストラクタ
	TIFFElevToContour0Dialog(String menuName, String classNameAction, File fileLandIni,
			AppMediator appMediator) {

		// The title gets a suffix noting support for batch processing with several menus.
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");

		this.menuName = menuName;
		this.classNameAction = classNameAction;

		this.appMediator = appMediator;

		// jbInit must run before updateIni, because updateIni copies stored values into the
		// components jbInit configures; a null fileLandIni makes updateIni read the default store.
		try {
			jbInit();

		} catch (Exception e) {
			// A failure in jbInit is only printed, and the constructor still goes on to load
			// settings.
			e.printStackTrace();
		}

		//グローバルDialog初期化

		updateIni(true, fileLandIni);
	}
	//end of the constructor

	//======================================================
	// パーツの配置
	//======================================================

	//コンポーネントの初期化
	private void jbInit() throws Exception {

		//コンポーネントの配置
		jButtonOK.setText("OK");
		// OK validates and saves through processOk; the dialog stays open when validation fails.
		jButtonOK.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						processOk();
					}
				});

		// Cancel closes without saving any settings.
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						processCancel();
					}
				});

		//------------------------------------
		setModal(true);

		//------------------------------------
		jButtonInitSave.setText("設定を保存");
		// Because setModal(true) ran above, setVisible blocks until one of the handlers disposes
		// the dialog.
		jButtonInitSave.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						processInitSave();
					}
				});

		//------------------------------------
		jButtonInitOpen.setText("設定を開く");
		// Loads a user-chosen settings file into all persisted components through processInitOpen.
		jButtonInitOpen.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						processInitOpen();
					}
				});

		jTextFieldOpenTif.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenTif.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"TIFF(標高)(拡張子.tif)入力", TitledBorder.LEADING, TitledBorder.TOP,
				null, new Color(0, 0, 0)));
		jPanelOpenTif.setLayout(bl_jPanelOpenTif);
		// The chooser is told whether file mode is selected, so it picks a TIFF file or a folder,
		// and the chosen path goes into jTextFieldOpenTif.
		jButtonOpenTif.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						DialogOpen.selectOpenTif(
								jRadioButtonFileOrFolderFile.isSelected(),
								jTextFieldOpenTif,
								0, appMediator.getLandFrame());
					}
				});
		// Eight rows match the eight children added below: file/folder choice, TIFF input, spacer,
		// interval, spacer, shapefile output, layer names, DXF output.
		jPanelCenter.setLayout(new GridLayout(8, 1, 0, 0));
		jPanelFileOrFolder.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP,
				null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		//------------------------------------
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// Toggling between file and folder mode calls updateEnabled so dependent controls can
		// follow the choice.
		jRadioButtonFileOrFolderFile.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						updateEnabled();
					}
				});

		// File mode is the default only until updateIni reads stored settings, which may select
		// folder mode instead.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						updateEnabled();
					}
				});
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		//------------------------------------
		jButtonOpenTif.setText("選択...");
		jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);
		//------------------------------------
		jPanelCenter.add(jPanelOpenTif);
		jPanelCenter.add(jLabelSpace0);
		//------------------------------------------------------
		jPanelStep.setBorder(new TitledBorder(null, "等高線(主曲線)の間隔", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelStep);
		//------------------------------------------------------
		GridLayout gridLayout = new GridLayout();
		// With rows set to 0, GridLayout goes by the column count, so all ten interval buttons sit
		// in one row.
		gridLayout.setColumns(10);
		gridLayout.setRows(0);
		jPanelStep.setLayout(gridLayout);
		//------
		buttonGroupContourStep.add(jRadioButtonContourStep000020);
		jRadioButtonContourStep000020.setText("2cm");
		jPanelStep.add(jRadioButtonContourStep000020);
		//--
		buttonGroupContourStep.add(jRadioButtonContourStep000050);
		jRadioButtonContourStep000050.setText("5cm");
		jPanelStep.add(jRadioButtonContourStep000050);
		//--
		buttonGroupContourStep.add(jRadioButtonContourStep000100);
		jRadioButtonContourStep000100.setText("10cm");
		jPanelStep.add(jRadioButtonContourStep000100);
		//--
		buttonGroupContourStep.add(jRadioButtonContourStep000200);
		jRadioButtonContourStep000200.setText("20cm");
		jPanelStep.add(jRadioButtonContourStep000200);
		//--
		buttonGroupContourStep.add(jRadioButtonContourStep000500);
		jRadioButtonContourStep000500.setText("50cm");
		jPanelStep.add(jRadioButtonContourStep000500);
		//--
		buttonGroupContourStep.add(jRadioButtonContourStep001000);
		jRadioButtonContourStep001000.setText("1m");
		jPanelStep.add(jRadioButtonContourStep001000);
		//--
		buttonGroupContourStep.add(jRadioButtonContourStep002000);
		jRadioButtonContourStep002000.setText("2m");
		// This default matches the 2.00 fallback returned by getContourStepMeter when no button is
		// selected.
		jRadioButtonContourStep002000.setSelected(true);
		jPanelStep.add(jRadioButtonContourStep002000);
		//--
		buttonGroupContourStep.add(jRadioButtonContourStep005000);
		jRadioButtonContourStep005000.setText("5m");
		jPanelStep.add(jRadioButtonContourStep005000);
		//--
		buttonGroupContourStep.add(jRadioButtonContourStep010000);
		jRadioButtonContourStep010000.setText("10m");
		jPanelStep.add(jRadioButtonContourStep010000);
		//--
		buttonGroupContourStep.add(jRadioButtonContourStep020000);
		jRadioButtonContourStep020000.setText("20m");
		jPanelStep.add(jRadioButtonContourStep020000);
		//------------------------------------------------------

		jPanelCenter.add(jLabelSpace1);
		//------------------------------------------------------
		//------------------------------------------------------
		jPanelSaveShp.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"ポリラインのシェープファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP,
				null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveShp);
		jPanelSaveShp.setLayout(new BorderLayout());
		jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		// The chooser result is written into jTextFieldSaveShp, which getSaveShp returns as the
		// shapefile output folder.
		jButtonSaveShp.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						DialogSave.selectSaveShp(false,
								jTextFieldSaveShp, 0,
								appMediator.getLandFrame());
					}
				});
		jButtonSaveShp.setText("選択...");
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		//////////////////////////////////////////////////////////////////////
		jPanelLayerName.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"DXFの等高線のレイヤ名（計曲線と主曲線）", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelLayerName);
		jPanelLayerName.setLayout(new GridLayout(0, 2, 0, 0));
		//------------------------------------
		jTextFieldLayerName7101.setText("計曲線");
		jTextFieldLayerName7101.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelLayerName.add(jTextFieldLayerName7101);
		jTextFieldLayerName7102.setText("主曲線");
		jTextFieldLayerName7102.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelLayerName.add(jTextFieldLayerName7102);


		//------------------------------------------------------
		//------------------------------------------------------
		jPanelSaveDxf.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"ポリラインのDXFファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP,
				null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveDxf);
		jPanelSaveDxf.setLayout(new BorderLayout());
		jTextFieldSaveDxf.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		// Same pattern as the shapefile chooser, but filling jTextFieldSaveDxf for getSaveDxf.
		jButtonSaveDxf.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						DialogSave.selectSaveDxf(false,
								jTextFieldSaveDxf, 0,
								appMediator.getLandFrame());
					}
				});
		jButtonSaveDxf.setText("選択...");
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);

		//------------------------------------------------------

		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);

		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Help is looked up by this class name string, so renaming the class does
						// not change which help page opens.
						DialogHelp.processHelp("TIFFElevToContour0Dialog");
					}
				});

		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}

	//グローバルDialog初期化
	void updateIni(boolean isRead, File file) {

		// Trace output only; it does not affect the read or write.
		Chk.wrt(
				"TIFFElevToContour0Dialog::updateIni classNameDialog=["
						+ Util.getClassName() + "」");

		// A new DialogInit is built on every call, so each read or write starts from the store
		// chosen below rather than from earlier state.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);

		// On read, a null file loads the default store (constructor with no file); a given file is
		// read by path, and problems go to the land report.
		if (isRead) {
			if (file == null) {//読込、ファイルを指定しない場合
				dialogInit.readFile();

			} else {//読込、ファイルを指定する場合
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// Each component is paired with its field name as the key; on read the stored value is
		// applied, and on write the current value is captured. A control missing from this list is
		// neither saved nor restored.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile,
				"jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder,
				"jRadioButtonFileOrFolderFolder", isRead);

		dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isRead);
		// Every interval button is stored on its own, so restoring them reproduces the single
		// selection that was saved.
		dialogInit.updateIni(jRadioButtonContourStep000020,
				"jRadioButtonContourStep000020", isRead);
		dialogInit.updateIni(jRadioButtonContourStep000050,
				"jRadioButtonContourStep000050", isRead);
		dialogInit.updateIni(jRadioButtonContourStep000100,
				"jRadioButtonContourStep000100", isRead);
		dialogInit.updateIni(jRadioButtonContourStep000200,
				"jRadioButtonContourStep000200", isRead);
		dialogInit.updateIni(jRadioButtonContourStep000500,
				"jRadioButtonContourStep000500", isRead);
		dialogInit.updateIni(jRadioButtonContourStep001000,
				"jRadioButtonContourStep001000", isRead);
		dialogInit.updateIni(jRadioButtonContourStep002000,
				"jRadioButtonContourStep002000", isRead);
		dialogInit.updateIni(jRadioButtonContourStep005000,
				"jRadioButtonContourStep005000", isRead);
		dialogInit.updateIni(jRadioButtonContourStep010000,
				"jRadioButtonContourStep010000", isRead);
		dialogInit.updateIni(jRadioButtonContourStep020000,
				"jRadioButtonContourStep020000", isRead);
		dialogInit.updateIni(jTextFieldLayerName7101, "jTextFieldLayerName7101",
				isRead);
		dialogInit.updateIni(jTextFieldLayerName7102, "jTextFieldLayerName7102",
				isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);

		//保存の場合
		if (!isRead) {
			// A null file writes the default store (the OK path); a file from processInitSave
			// writes that file instead.
			if (file == null) {
				dialogInit.saveFile();

			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// Only after reading are the enabled states refreshed, because a write leaves the
			// components unchanged.
			updateEnabled();
		}
	}

	private void updateEnabled() {
	}

	//======================================================
	// 公開処理(public)
	//======================================================
	//初期化
	void initialize() {
		// Clears any earlier OK result so a reused dialog does not report a stale confirmation.
		updateEnabled();
		isOK = false;
	}

	boolean isOK() {
		return isOK;
	}

	/**
	 * True in file mode, false in folder mode; getOpenTif then holds a file path or a folder path
	 * to match.
	 */
	boolean isFileOrFolderFile() {
		return this.jRadioButtonFileOrFolderFile.isSelected();
	}

	String getOpenTif() {
		return jTextFieldOpenTif.getText();
	}

	//----------------------
	double getContourStepMeter() {

		// Buttons are checked from smallest to largest and the first selected one wins; the button
		// group allows only one, so the order matters only if that rule is broken.
		if (jRadioButtonContourStep000020.isSelected()) {
			return 0.02;
		}
		if (jRadioButtonContourStep000050.isSelected()) {
			return 0.05;
		}
		if (jRadioButtonContourStep000100.isSelected()) {
			return 0.10;
		}
		if (jRadioButtonContourStep000200.isSelected()) {
			return 0.20;
		}
		if (jRadioButtonContourStep000500.isSelected()) {
			return 0.50;
		}
		if (jRadioButtonContourStep001000.isSelected()) {
			return 1.00;
		}
		if (jRadioButtonContourStep002000.isSelected()) {
			return 2.00;
		}
		if (jRadioButtonContourStep005000.isSelected()) {
			return 5.00;
		}
		if (jRadioButtonContourStep010000.isSelected()) {
			return 10.00;
		}
		if (jRadioButtonContourStep020000.isSelected()) {
			return 20.00;
		}

		// Reached only when no interval button is selected; the case is logged and the default 2 m
		// interval is used.
		ErrorLog.println("TIFFElevToContour0Dialog::getContourStepMeter unknown");

		return 2.00;
	}

	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}
	//--------------------------------------------------------------
	String getLayerName7101() {
		return jTextFieldLayerName7101.getText();
	}

	String getLayerName7102() {
		return jTextFieldLayerName7102.getText();
	}
	//--------------------------------------------------------------
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}
	//--------------------------------------------------------------
	//--------------------------------------------------------------
	private boolean checkValid() {

		// Only the TIFF input field is checked here; the output folders and layer names are not
		// validated before saving.
		if (!SwingUtil.checkString(menuName, "入力", jTextFieldOpenTif)) {
			return false;
		}
		return true;
	}

	/**
	 * Centers the dialog over the frame, then clamps it to the screen. Example: frame at (100,100)
	 * sized 800x600 with a 400x300 dialog gives (300,250); on a 1920-wide screen x is capped at
	 * 1520.
	 */
	void setLocationToCenter(JFrame frame) {
		//ダイアログが親フレームにかぶるようにする
		Dimension dlgSize = getSize();
		Dimension frmSize = frame.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();

		Point loc = frame.getLocation();

		// Integer division; an odd size difference is truncated toward zero.
		loc.translate((frmSize.width - dlgSize.width) / 2,
				(frmSize.height - dlgSize.height) / 2);

		//画面からはみ出さないように
		loc.x = Math.max(0,
				Math.min(loc.x, dimScreen.width - getSize().width));
		// max is applied last, so a dialog taller than the screen is placed at y = 0 rather than
		// at a negative position.
		loc.y = Math.max(0,
				Math.min(loc.y, dimScreen.height - getSize().height));

		setLocation(loc.x, loc.y);
	}
	//======================================================
	// プライベート処理(private)
	//======================================================
	private void processOk() {
		// On failed validation the method returns with the dialog open and isOK unchanged.
		if (!checkValid()) {
			return;
		}

		//グローバルDialog保存
		updateIni(false, null);

		// isOK is set only after the settings were written, and dispose then releases the modal
		// wait in the caller.
		isOK = true;
		dispose();
	}

	private void processCancel() {
		// No settings are written, so the next dialog opens with the previously saved values.
		isOK = false;
		dispose();
	}
	//------------------------------------------------------

	//グローバルDialog保存
	private void processInitSave() {

		// When no file is returned, nothing is saved.
		File file = DialogInit.getFileSave(menuName, this);

		if (file != null) {
			updateIni(false, file);
		}
	}
	//------------------------------------------------------
	//------------------------------------------------------
	//グローバルDialog読込み
	private void processInitOpen() {

		// When no file is returned, the components keep their current values.
		File file = DialogInit.getFileOpen(menuName, this);

		if (file != null) {
			updateIni(true, file);
		}
	}
	//------------------------------------------------------
	//------------------------------------------------------

}
