/*
 * Implements a modal Swing dialog that collects the settings for turning colored LAS point data
 * into images. It gathers the input LAS path (file or folder mode), a plane rectangular coordinate
 * system number, map information level, image pixel size, which point's color wins when points
 * share a pixel, the output image format, an output image folder and a kml/kmz output path. The
 * constructor lays out the widgets, fills the coordinate combo box and then restores saved
 * settings. OK validates the input, saves the settings and closes the dialog with isOK set, after
 * which the caller reads the getters. updateIni maps every widget to a settings key and serves
 * both loading and saving.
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
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;

/**
 * The caller builds this dialog, shows it, checks isOK() after it closes, and only then reads the
 * getters. The getters read the live widget state, so they reflect whatever was on screen when the
 * dialog was disposed.
 */
class LASToImage01Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Used for the title, as a settings key in DialogInit, in the validation message and by the
	 * settings file choosers.
	 */
	private String menuName;
	/**
	 * Passed together with menuName to every DialogInit created in updateIni.
	 */
	private String classNameAction;
	/**
	 * The listeners read the parent frame from here when clicked, not when jbInit runs. updateIni
	 * also uses it to report on reads and writes of explicit settings files.
	 */
	private AppMediator appMediator;
	
	/** ダイアログの確定状態(キャンセルか、OKか) */
	private boolean isOK;
	

	
	/**
	 * Starts empty. The constructor fills it through SwingUtil, and getCoordSystemNumber turns its
	 * zero-based index into a one-based number.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	
	/** 入力 LAS */
	private  final JTextField jTextFieldOpenLas = new JTextField();
	
	/** 画面の設定 */
	private final JPanel jPanelCenter = new JPanel();
	
	/** 画面の設定 */
	private final JPanel jPanelSouth = new JPanel();
	
	/** OK */
	private final JButton jButtonOK = new JButton();
	
	/** ｷｬﾝｾﾙ */
	private final JButton jButtonCancel = new JButton();
	
	private final JPanel jPanelOpenLas = new JPanel();
	private final JButton jButtonOpenLas = new JButton();
	private final BorderLayout bl_jPanelOpenLas = new BorderLayout();
	/**
	 * Holds the file and folder radio buttons. Its current choice also goes to
	 * DialogOpen.selectOpenLas as the first argument.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	
	/**
	 * ファイル指定あるいは、フォルダ指定
	 */
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final  JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final  JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelSaveImg = new JPanel();
	private final JTextField jTextFieldSaveImg = new JTextField();
	private final JButton jButtonSaveImg = new JButton();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSaveKml = new JPanel();
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JButton jButtonSaveKml = new JButton();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelImageSize = new JPanel();
	private final  JRadioButton jRadioButtonImageSize02000x01500 = new JRadioButton("2000x1500");
	private final  JRadioButton jRadioButtonImageSize04000x03000 = new JRadioButton("4000x3000");
	private final  JRadioButton jRadioButtonImageSize08000x06000 = new JRadioButton("8000x6000");
	private final  JRadioButton jRadioButtonImageSize06000x04500 = new JRadioButton("6000x4500");
	/**
	 * Holds the eight size buttons. Each size's width comes from getImageSizeX and its height from
	 * getImageSizeY, so the label text and the two getters must agree.
	 */
	private final ButtonGroup buttonGroupImageSize = new ButtonGroup();
	private final  JRadioButton jRadioButtonImageSize10000x07500 = new JRadioButton("10000x7500");
	private final JPanel jPanelMapLevel = new JPanel();
	private final  JRadioButton jRadioButtonMapLevel00500 = new JRadioButton("500(400m x 300m)");
	private final  JRadioButton jRadioButtonMapLevel01000 = new JRadioButton("1000(800m x 600m)");
	private final  JRadioButton jRadioButtonMapLevel02500 = new JRadioButton("2500(2000m x 1500m)");
	/**
	 * Holds the four map level buttons. getMapLevel turns the chosen one into 250, 500, 1000 or
	 * 2500.
	 */
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final  JRadioButton jRadioButtonImageSize12000x09000 = new JRadioButton("12000x9000");
	private final  JRadioButton jRadioButtonImageSize14000x10500 = new JRadioButton("14000x10500");
	private final JRadioButton jRadioButtonImageSize16000x12000 = new JRadioButton("16000x12000");
	private final JRadioButton jRadioButtonMapLevel00250 = new JRadioButton("250(200m x 150m)");
	private final JPanel jPanelHold = new JPanel();
	private final JRadioButton jRadioButtonHoldUnder = new JRadioButton("低い方のポイントの色を採る");
	private final JRadioButton jRadioButtonHoldUpper = new JRadioButton("高い方のポイントの色を採る");
	/**
	 * Only two buttons share this group, so isHoldUnder returning false means the upper-point
	 * option is selected.
	 */
	private final ButtonGroup buttonGroupHold = new ButtonGroup();
	private final JPanel panel = new JPanel();
	private final JRadioButton jRadioButtonImageFormatTif = new JRadioButton("tif");
	private final JRadioButton jRadioButtonImageFormatPng = new JRadioButton("png");
	private final JRadioButton jRadioButtonImageFormatJpg = new JRadioButton("jpg");
	/**
	 * png is selected by default in jbInit. getImageFormat returns the chosen one as a lowercase
	 * extension.
	 */
	private final ButtonGroup buttonGroupImageFormat = new ButtonGroup();

	/**
	 * コンストラクタ
	 */
	LASToImage01Dialog(
			String menuName,
			String classNameAction,
			File file,
			AppMediator appMediator) {
		
		// バッチ処理(複数メニュー指定)
		setTitle(
				menuName +
				" --- " +
				"「バッチ処理(複数メニュー指定)」対応"
				);
		// These are stored before updateIni runs at the end of the constructor, because its
		// DialogInit is keyed on menuName and classNameAction.
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		
		try {
			// The panels are built before the combo box is filled and before saved settings are
			// applied. Any exception is printed and construction continues with whatever was
			// built.
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// The combo box items must exist before updateIni loads a saved selection into it.
		// Otherwise a stored choice would have no item to select.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		
		// GUIの設定を読み込む
		this.updateIni(true, file);
	}

	/**
	 * 　GUIの構築
	 */
	private void jbInit() throws Exception {
		
		// The grid has eleven rows, one per component added to jPanelCenter below, two of them
		// blank spacer labels. Adding or removing a section means changing this row count.
		jPanelCenter.setLayout(new GridLayout(11, 1, 0, 0));
		jPanelSaveImg.setLayout(new BorderLayout());
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});
		// Being modal, showing the dialog blocks the caller until processOk or processCancel
		// disposes it, so isOK is settled before the caller reads it.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		jTextFieldSaveImg.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveImg.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen path ends up in jTextFieldSaveImg, and getSaveImg reads it back from
				// there.
				DialogSave.selectSaveTif(false, jTextFieldSaveImg, appMediator.getLandFrame());
			}
		});
		jButtonSaveImg.setText("選択...");
		jTextFieldSaveKml.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveKml.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same pattern for the kml/kmz output, with a different first flag than the image
				// chooser.
				DialogSave.selectSaveKml(true, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		jButtonSaveKml.setText("選択...");
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help key is this class's simple name.
				DialogHelp.processHelp("LASToImage01Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// File mode is the default until a saved setting overrides it.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelCenter.add(jPanelOpenLas);
		jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "RGB情報有りのLAS(.las)入力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenLas.setLayout(bl_jPanelOpenLas);
		jButtonOpenLas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The mode is read at click time, so switching the radio button before choosing
				// changes what selectOpenLas is asked for.
				DialogOpen.selectOpenLas(
						jRadioButtonFileOrFolderFile.isSelected(),
						jTextFieldOpenLas, 
						0, 
						appMediator.getLandFrame());
			}
		});
		jButtonOpenLas.setText("選択...");
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace0);
		jPanelCoordSystemNumber.setLayout(new BorderLayout());
		
		jPanelCoordSystemNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelMapLevel.setBorder(new TitledBorder(null, "保存する画像の地図情報レベル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelMapLevel);
		buttonGroupMapLevel.add(jRadioButtonMapLevel00250);
		// Each group gets a default selection, here 250. This way a getter's logged fallback
		// branch is reached only if nothing in the group is selected.
		jRadioButtonMapLevel00250.setSelected(true);
		jPanelMapLevel.add(jRadioButtonMapLevel00250);
		
		buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
		jPanelMapLevel.add(jRadioButtonMapLevel00500);
		buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
		jPanelMapLevel.add(jRadioButtonMapLevel01000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
		jPanelMapLevel.add(jRadioButtonMapLevel02500);
		jPanelImageSize.setBorder(new TitledBorder(null, "保存する画像のサイズ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelImageSize);
		buttonGroupImageSize.add(jRadioButtonImageSize02000x01500);
		// The smallest size, 2000x1500, is the default. It matches the fallbacks in getImageSizeX
		// and getImageSizeY.
		jRadioButtonImageSize02000x01500.setSelected(true);
		jPanelImageSize.add(jRadioButtonImageSize02000x01500);
		buttonGroupImageSize.add(jRadioButtonImageSize04000x03000);
		jPanelImageSize.add(jRadioButtonImageSize04000x03000);
		buttonGroupImageSize.add(jRadioButtonImageSize06000x04500);
		jPanelImageSize.add(jRadioButtonImageSize06000x04500);
		buttonGroupImageSize.add(jRadioButtonImageSize08000x06000);
		jPanelImageSize.add(jRadioButtonImageSize08000x06000);
		buttonGroupImageSize.add(jRadioButtonImageSize10000x07500);
		jPanelImageSize.add(jRadioButtonImageSize10000x07500);
		buttonGroupImageSize.add(jRadioButtonImageSize12000x09000);
		jPanelImageSize.add(jRadioButtonImageSize12000x09000);
		buttonGroupImageSize.add(jRadioButtonImageSize14000x10500);
		jPanelImageSize.add(jRadioButtonImageSize14000x10500);
		buttonGroupImageSize.add(jRadioButtonImageSize16000x12000);
		jPanelImageSize.add(jRadioButtonImageSize16000x12000);
		jPanelHold.setBorder(new TitledBorder(null, "同一ピクセルでの色の採り方", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelHold);
		buttonGroupHold.add(jRadioButtonHoldUnder);
		// Taking the lower point's color is the default, so isHoldUnder starts out true.
		jRadioButtonHoldUnder.setSelected(true);
		jPanelHold.add(jRadioButtonHoldUnder);
		buttonGroupHold.add(jRadioButtonHoldUpper);
		jPanelHold.add(jRadioButtonHoldUpper);
		jPanelCenter.add(jLabelSpace1);
		panel.setBorder(new TitledBorder(null, "保存する画像の拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(panel);
		buttonGroupImageFormat.add(jRadioButtonImageFormatPng);
		// png is the default, even though getImageFormat falls back to tif when nothing is
		// selected.
		jRadioButtonImageFormatPng.setSelected(true);
		panel.add(jRadioButtonImageFormatPng);
		buttonGroupImageFormat.add(jRadioButtonImageFormatJpg);
		panel.add(jRadioButtonImageFormatJpg);
		buttonGroupImageFormat.add(jRadioButtonImageFormatTif);
		panel.add(jRadioButtonImageFormatTif);
		// The column counts match the number of buttons in each panel: 2, 4, 8, 2 and 3. All the
		// buttons of a group therefore sit on one row.
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelMapLevel.setLayout(new GridLayout(0, 4, 0, 0));
		jPanelImageSize.setLayout(new GridLayout(0, 8, 0, 0));
		jPanelHold.setLayout(new GridLayout(0, 2, 0, 0));
		panel.setLayout(new GridLayout(0, 3, 0, 0));
		jPanelSaveImg.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "図郭別の画像ファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		
		jPanelSaveImg.add(jTextFieldSaveImg, BorderLayout.CENTER);
		jPanelSaveImg.add(jButtonSaveImg, BorderLayout.EAST);
		jPanelSaveKml.setLayout(new BorderLayout());
		
		jPanelSaveKml.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "図郭別のポイントの範囲のkml,kmz（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveImg);
		jPanelCenter.add(jPanelSaveKml);
		// The order of the south-panel buttons is OK, Cancel, save settings, open settings, help.
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		jPanelSouth.add(jButtonHelp);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * GUIの設定を読み込む、もしくは書き込む
	 * @param load 読み込むときはtrue、書き込みはfalse
	 * @param file 設定ファイル, null ならデフォルト
	 */
	void updateIni(boolean load, File file) {
		// A fresh DialogInit is made on every call, so each load or save works from its own state
		// for this menu and action.
		DialogInit init = new DialogInit(
				menuName,
				classNameAction);
		// When loading, the file is read before the widgets are updated from it. When saving, the
		// widgets are copied in first and the file is written at the end.
		if (load) {
			// A null file means the default settings location. An explicit file is addressed by
			// its absolute path, and reports go through the land report.
			if (file == null) {
				init.readFile();
			} else {
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		
		// ファイル指定あるいは、フォルダ指定
		init.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", load);
		init.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", load);
		
		//入力 LAS
		init.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", load);
		
		//平面直角座標系番号
		init.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, load);
		
		//保存する画像の地図情報レベル
		init.updateIni(jRadioButtonMapLevel00250, "jRadioButtonMapLevel00250", load);
		init.updateIni(jRadioButtonMapLevel00500, "jRadioButtonMapLevel00500", load);
		init.updateIni(jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", load);
		init.updateIni(jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", load);
		
		//保存する画像サイズ
		init.updateIni(jRadioButtonImageSize02000x01500 , "jRadioButtonImageSize02000x01500", load);
		init.updateIni(jRadioButtonImageSize04000x03000 , "jRadioButtonImageSize04000x03000", load);
		init.updateIni(jRadioButtonImageSize06000x04500 , "jRadioButtonImageSize06000x04500", load);
		init.updateIni(jRadioButtonImageSize08000x06000 , "jRadioButtonImageSize08000x06000", load);
		init.updateIni(jRadioButtonImageSize10000x07500 , "jRadioButtonImageSize10000x07500", load);
		init.updateIni(jRadioButtonImageSize12000x09000 , "jRadioButtonImageSize12000x09000", load);
		init.updateIni(jRadioButtonImageSize14000x10500 , "jRadioButtonImageSize14000x10500", load);
		init.updateIni(jRadioButtonImageSize16000x12000 , "jRadioButtonImageSize16000x12000", load);
		
		//採り方
		init.updateIni(jRadioButtonHoldUnder , "jRadioButtonHoldUnder", load);
		init.updateIni(jRadioButtonHoldUpper , "jRadioButtonHoldUpper", load);
		
		//イメージフォーマット
		init.updateIni(jRadioButtonImageFormatTif , "jRadioButtonImageFormatTif", load);
		init.updateIni(jRadioButtonImageFormatPng , "jRadioButtonImageFormatPng", load);
		init.updateIni(jRadioButtonImageFormatJpg , "jRadioButtonImageFormatJpg", load);
		
		//保存する画像
		init.updateIni(jTextFieldSaveImg, "jTextFieldSaveImg", load);
		
		//保存するkml
		init.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", load);
		
		// Writing happens only after every widget has been copied into init, so the saved file
		// holds the whole dialog state.
		if (! load) {
			if (file == null) {
				init.saveFile();
			} else {
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// After loading, the enabled state is refreshed to match the restored radio
			// selections.
			this.updateEnabled();
		}
		
	}

	/**
	 * コンポーネントの活性・非活性設定
	 */
	private void updateEnabled() {
	}

	/**
	 * 初期化
	 */
	void initialize() {
		// The dialog can be shown again, so isOK is reset here. A reopened dialog then reports
		// cancel unless OK passes validation again.
		updateEnabled();
		
		// キャンセル扱いにする
		isOK = false;
	}

	/**
	 * ダイアログクローズ時の確定状態
	 * @return true -- OK
	 */
	boolean isOK() {
		// This is true only after processOk has passed checkValid and saved the settings. Both
		// cancel and initialize make it false.
		return isOK;
	}
	
	/**
	 * ファイル指定あるいは、フォルダ指定
	 * @return　true ファイル
	 * false フォルダ
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}
	
	/**
	 * 入力 LAS
	 * @return 入力 LAS
	 */
	String getOpenLas() {
		return jTextFieldOpenLas.getText();
	}
	
	/**
	 * 平面直角座標系番号
	 * @return 平面直角座標系番号(1から)
	 */
	int getCoordSystemNumber() {
		// The zero-based index is shifted to a one-based system number, so index 8 gives 9. With
		// no selection, getSelectedIndex returns -1 and this yields 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 保存する画像の地図情報レベル
	 * @return 地図情報レベル
	 */
	int getMapLevel() {
		// The buttons are checked from smallest to largest, and the first selected one wins. The
		// button group allows only one. If none is selected, an error is logged and 2500 is
		// returned.
		if (jRadioButtonMapLevel00250.isSelected()) {
			return 250;
		}
		if (jRadioButtonMapLevel00500.isSelected()) {
			return 500;
		}
		if (jRadioButtonMapLevel01000.isSelected()) {
			return 1000;
		}
		if (jRadioButtonMapLevel02500.isSelected()) {
			return 2500;
		}
		ErrorLog.println("LASToImage01Dialog::getMapLevel unknown");
		return 2500;
	}
	
	
	/**
	 * 保存する画像のxサイズ
	 * @return xサイズ
	 */
	int getImageSizeX() {
		// For example, the 6000x4500 button gives 6000 here and 4500 from getImageSizeY. The two
		// methods must test the same buttons so the width and height come from one choice.
		if (jRadioButtonImageSize02000x01500.isSelected()) {
			return 2000;
		}
		if (jRadioButtonImageSize04000x03000.isSelected()) {
			return 4000;
		}
		if (jRadioButtonImageSize06000x04500.isSelected()) {
			return 6000;
		}
		if (jRadioButtonImageSize08000x06000.isSelected()) {
			return 8000;
		}
		if (jRadioButtonImageSize10000x07500.isSelected()) {
			return 10000;
		}
		if (jRadioButtonImageSize12000x09000.isSelected()) {
			return 12000;
		}
		if (jRadioButtonImageSize14000x10500.isSelected()) {
			return 14000;
		}
		if (jRadioButtonImageSize16000x12000.isSelected()) {
			return 16000;
		}
		ErrorLog.println("LASToImage01Dialog::getImageSizeX unknown");
		return 2000;
	}
	
	/**
	 * 保存する画像のYサイズ
	 * @return Yサイズ
	 */
	int getImageSizeY() {
		// This mirrors getImageSizeX button for button. The fallback of 1500 pairs with that
		// method's fallback of 2000, which is the default size.
		if (jRadioButtonImageSize02000x01500.isSelected()) {
			return 1500;
		}
		if (jRadioButtonImageSize04000x03000.isSelected()) {
			return 3000;
		}
		if (jRadioButtonImageSize06000x04500.isSelected()) {
			return 4500;
		}
		if (jRadioButtonImageSize08000x06000.isSelected()) {
			return 6000;
		}
		if (jRadioButtonImageSize10000x07500.isSelected()) {
			return 7500;
		}
		if (jRadioButtonImageSize12000x09000.isSelected()) {
			return 9000;
		}
		if (jRadioButtonImageSize14000x10500.isSelected()) {
			return 10500;
		}
		if (jRadioButtonImageSize16000x12000.isSelected()) {
			return 12000;
		}
		ErrorLog.println("LASToImage01Dialog::getImageSizeX unknown");
		return 1500;
	}
	
	
	/**
	 * 同一ピクセルでの色の採り方
	 * @return 低い方のポイントの色を採る か 違うとき
	 */
	boolean isHoldUnder() {
		// True selects the lower point's color for a shared pixel. Since the group has only two
		// buttons, false means the higher point's color.
		return jRadioButtonHoldUnder.isSelected();
	}
	
	/**
	 * イメージフォーマット
	 * @return 拡張子(小文字)
	 */
	String getImageFormat() {
		// The result is used as a lowercase extension. If none is selected, an error is logged and
		// tif is returned.
		if (jRadioButtonImageFormatTif.isSelected()) {
			return "tif";
		}
		if (jRadioButtonImageFormatPng.isSelected()) {
			return "png";
		}
		if (jRadioButtonImageFormatJpg.isSelected()) {
			return "jpg";
		}
		ErrorLog.println("LASToImage01Dialog::getImageFormat unknown");
		return "tif";
	}
	
	/**
	 * 画像ファイル
	 * @return 画像ファイル
	 */
	String getSaveImg() {
		return jTextFieldSaveImg.getText();
	}
	
	/**
	 * 保存する kml
	 * @return 保存する kml
	 */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	
	
	/**
	 * 必須項目が記入されているか確認
	 * @return true -- 必須項目が記入済み
	 */
	private boolean checkValid() {
		
		// 入力 LAS
		if (! SwingUtil.checkString(menuName, "入力", jTextFieldOpenLas)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * 表示位置をフレームの中心にする
	 * @param frame 親フレーム
	 */
	void setLocationToCenter(JFrame frame) {
		// This depends on the dialog's current size, so it must be called after the dialog has
		// been sized, for example by pack.
		Dimension dialogSize = this.getSize();
		Dimension frameSize = frame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point framePos = frame.getLocation();
		// The dialog's top-left corner is offset so the dialog sits centered on the frame. For
		// example, a frame at (100,50) sized 1000x800 with a 600x700 dialog gives (100+200, 50+50)
		// = (300,100).
		framePos.translate(
				(frameSize.width - dialogSize.width) / 2, 
				(frameSize.height - dialogSize.height) / 2);
		// The position is clamped so the dialog stays on the screen. With a 1920-wide screen and a
		// 600-wide dialog, x is kept between 0 and 1320.
		framePos.x = Math.max(0, Math.min(framePos.x, screenSize.width - this.getSize().width));
		framePos.y = Math.max(0, Math.min(framePos.y, screenSize.height - this.getSize().height));
		this.setLocation(framePos.x, framePos.y);
	}
	
	/**
	 * OKボタンが押されたときの処理
	 */
	private void processOk() {
		// Invalid input returns early, leaving the dialog open and isOK unchanged.
		if (! checkValid()) {
			return;
		}
		
		// The settings are saved to the default location before closing, so the next dialog for
		// this menu starts with these values.
		updateIni(false, null);
		
		isOK = true;
		// isOK is set before dispose, because dispose releases the caller blocked on the modal
		// dialog.
		dispose();
	}
	
	/**
	 * キャンセルボタンが押されたときの処理
	 */
	private void processCancel() {
		
		// キャンセル扱いでダイアログを閉じる
		isOK = false;
		// Cancel does not save anything, so the edits made in this session are not carried into
		// the next one.
		dispose();
	}
	
	
	/**
	 * 設定を保存ボタンが押されたときの処理
	 */
	private void processInitSave() {
		// A null result from the chooser skips saving. Otherwise the current widgets are written
		// to the chosen file.
		File iniFile = DialogInit.getFileSave(menuName, this);
		if (iniFile != null) {
			updateIni(false, iniFile);
		}
	}
	
	/**
	 * 設定を開くボタンが押されたときの処理
	 */
	private void processInitOpen() {
		// Loading from a chosen file overwrites the current widget values and refreshes the
		// enabled state through updateIni.
		File iniFile = DialogInit.getFileOpen(menuName, this);
		if (iniFile != null) {
			updateIni(true, iniFile);
		}
	}
}
