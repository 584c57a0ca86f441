/*
 * Builds a modal dialog that gathers settings for making an image from LAS point data: the input
 * file or folder, the ground size of one dot, which point's colour wins when several fall on one
 * pixel, the image format and the output path. The constructor lays out the widgets in jbInit and
 * then loads saved values into them through updateIni. updateIni copies each widget to or from a
 * DialogInit, keyed by the widget's name. OK checks the input path, writes the current values back
 * to the default settings file and closes. After the dialog closes, isOK and the getters report
 * the result, and initialize clears the OK flag before another showing.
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

import javax.swing.BorderFactory;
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

/*
機能： LASToImage04 のダイアログ
*/
class LASToImage04Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Besides the title, this value is passed to DialogInit, SwingUtil.checkString and the
	 * settings-file choosers.
	 */
	private String menuName; // メニュー名(=ダイアログ名)
	private String classNameAction; // アクションを指定するクラスの名前
	private AppMediator appMediator;
	
	/**
	 * Set to true only in processOk, after validation and the settings save; processCancel and
	 * initialize set it back to false.
	 */
	private boolean isOK;
	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenLas = new JPanel();
	private final JButton jButtonOpenLas= new JButton();
	private final BorderLayout bl_jPanelOpenLas = new BorderLayout();
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelSaveImg = new JPanel();
	private final JTextField jTextFieldSaveImg = new JTextField();
	private final JButton jButtonSaveImg = new JButton();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelHold = new JPanel();
	private final JRadioButton jRadioButtonHoldUnder = new JRadioButton("低い方のポイントの色を採る");
	private final JRadioButton jRadioButtonHoldUpper = new JRadioButton("高い方のポイントの色を採る");
	private final ButtonGroup buttonGroupHold = new ButtonGroup();
	private final JPanel jPanelImageFormat = new JPanel();
	private final JRadioButton jRadioButtonImageFormatTif = new JRadioButton("tif");
	private final JRadioButton jRadioButtonImageFormatPng = new JRadioButton("png");
	private final JRadioButton jRadioButtonImageFormatJpg = new JRadioButton("jpg");
	private final ButtonGroup buttonGroupImageFormat = new ButtonGroup();
	private final JPanel jPanelImageSize = new JPanel();
	private final JRadioButton jRadioButtonImageSize00000000500 = new JRadioButton("50cm");
	private final JRadioButton jRadioButtonImageSize00000001000 = new JRadioButton("1m");
	private final JRadioButton jRadioButtonImageSize00000000250 = new JRadioButton("25cm");
	private final ButtonGroup buttonGroupWidthPerDot = new ButtonGroup();
	private final ButtonGroup buttonGroupIntensityRange = new ButtonGroup();
	private final JRadioButton jRadioButtonImageSize00000000200 = new JRadioButton("20cm");
	private final JRadioButton jRadioButtonImageSize00000000100 = new JRadioButton("10cm");
	private final JRadioButton jRadioButtonImageSize00000002000 = new JRadioButton("2m");
	private final JRadioButton jRadioButtonImageSize00000005000 = new JRadioButton("5m");
	
	/**
	 * Exceptions from jbInit are only printed, so construction goes on and updateIni still runs on
	 * whatever widgets were set up; a null file loads the default settings file.
	 */
	LASToImage04Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		// ダイアログの名前
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// 初期化ファイルを読み込む
		updateIni(true, file);
	}

	private void jbInit() throws Exception {
		// Eight rows match the eight components added to jPanelCenter below, the two spacer labels
		// included; a ninth would make GridLayout open a second column instead of a new row.
		jPanelCenter.setLayout(new GridLayout(8, 1, 0, 0));
		jPanelSaveImg.setLayout(new BorderLayout());
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					processOk();
				}
			}
		);
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					processCancel();
				}
			}
		);
		// Because the dialog is modal, showing it blocks until processOk or processCancel calls
		// dispose, so isOK can be read as soon as the show call returns.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					processInitSave();
				}
			}
		);
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					processInitOpen();
				}
			}
		);
		jTextFieldSaveImg.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveImg.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					// The chooser is given the output text field and the current file-or-folder
					// choice, so the output selection follows the same mode as the input.
					DialogSave.selectSaveTif(
							jRadioButtonFileOrFolderFile.isSelected(),
							jTextFieldSaveImg,
							appMediator.getLandFrame()
							);
                }
            }
        );
		jButtonSaveImg.setText("選択...");
		jButtonHelp.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					DialogHelp.processHelp("LASToImage04Dialog");
				}
			}
		);
		jButtonHelp.setText("ヘルプ");
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(BorderFactory.createTitledBorder(UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// These setSelected calls are only build-time defaults; the updateIni(true, file) call in
		// the constructor runs afterwards and may replace them with saved values.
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
		jPanelOpenLas.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(160, 160, 160)),"LAS(.las)入力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenLas.setLayout(bl_jPanelOpenLas);
		jButtonOpenLas.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLas, 0, appMediator.getLandFrame());
				}
			}
		);
		jButtonOpenLas.setText("選択...");
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace0);
		jPanelImageSize.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(160, 160, 160)),"保存する画像の１ドットの幅と高さ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelImageSize);
		// Seven columns place all seven dot-size buttons in a single row.
		jPanelImageSize.setLayout(new GridLayout(0, 7, 0, 0));
		buttonGroupWidthPerDot.add(jRadioButtonImageSize00000000100);
		jPanelImageSize.add(jRadioButtonImageSize00000000100);
		buttonGroupWidthPerDot.add(jRadioButtonImageSize00000000200);
		jPanelImageSize.add(jRadioButtonImageSize00000000200);
		buttonGroupWidthPerDot.add(jRadioButtonImageSize00000000250);
		jPanelImageSize.add(jRadioButtonImageSize00000000250);
		buttonGroupWidthPerDot.add(jRadioButtonImageSize00000000500);
		jRadioButtonImageSize00000000500.setSelected(true);
		jPanelImageSize.add(jRadioButtonImageSize00000000500);
		buttonGroupWidthPerDot.add(jRadioButtonImageSize00000001000);
		jPanelImageSize.add(jRadioButtonImageSize00000001000);
		buttonGroupWidthPerDot.add(jRadioButtonImageSize00000002000);
		jPanelImageSize.add(jRadioButtonImageSize00000002000);
		buttonGroupWidthPerDot.add(jRadioButtonImageSize00000005000);
		jPanelImageSize.add(jRadioButtonImageSize00000005000);
		jPanelCenter.add(jLabelSpace1);
		jPanelHold.setBorder(BorderFactory.createTitledBorder(null, "同一ピクセルでの色の採り方", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelHold);
		buttonGroupHold.add(jRadioButtonHoldUnder);
		jRadioButtonHoldUnder.setSelected(true);
		jPanelHold.add(jRadioButtonHoldUnder);
		buttonGroupHold.add(jRadioButtonHoldUpper);
		jPanelHold.add(jRadioButtonHoldUpper);
		jPanelImageFormat.setBorder(BorderFactory.createTitledBorder(null, "保存する画像の拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelImageFormat);
		buttonGroupImageFormat.add(jRadioButtonImageFormatPng);
		jRadioButtonImageFormatPng.setSelected(true);
		jPanelImageFormat.add(jRadioButtonImageFormatPng);
		buttonGroupImageFormat.add(jRadioButtonImageFormatJpg);
		jPanelImageFormat.add(jRadioButtonImageFormatJpg);
		buttonGroupImageFormat.add(jRadioButtonImageFormatTif);
		jPanelImageFormat.add(jRadioButtonImageFormatTif);
		// Setting these layouts after the buttons were added still works, because GridLayout
		// positions components at layout time and needs no constraints when they are added.
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelHold.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelImageFormat.setLayout(new GridLayout(0, 3, 0, 0));
		jPanelSaveImg.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(160, 160, 160)),"画像ファイル（出力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveImg.add(jTextFieldSaveImg, BorderLayout.CENTER);
		jPanelSaveImg.add(jButtonSaveImg, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveImg);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		jPanelSouth.add(jButtonHelp);
		// JDialog's content pane uses BorderLayout by default, so the options fill the centre and
		// the button row sits at the bottom.
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}
	
	/**
	 * @param read		今回の操作が初期化ファイルの読み込みかどうか(false のときは保存)
	 * @param file		保存あるいは読み込むファイル(これがnullのときは既定の初期化ファイルが対象となる。
	 * 					nullでないときは単独の初期化ファイル)
	 */
	void updateIni(boolean read, File file) {
		// A fresh DialogInit is made on every call, so nothing read or saved earlier carries over
		// between calls.
		DialogInit init = new DialogInit(menuName, classNameAction);
		// Reading must happen before the widget transfers below, so that those calls copy loaded
		// values into the widgets rather than stale ones.
		if (read) {
			if (file == null) {
				init.readFile();
			}
			else {
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same list of calls serves both directions, so the key strings stay identical for
		// saving and loading; a new widget that should persist needs exactly one line here.
		init.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
		init.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);
		init.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", read);
		init.updateIni(jRadioButtonImageSize00000000100, "jRadioButtonImageSize00000000100", read);
		init.updateIni(jRadioButtonImageSize00000000200, "jRadioButtonImageSize00000000200", read);
		init.updateIni(jRadioButtonImageSize00000000250, "jRadioButtonImageSize00000000250", read);
		init.updateIni(jRadioButtonImageSize00000000500, "jRadioButtonImageSize00000000500", read);
		init.updateIni(jRadioButtonImageSize00000001000, "jRadioButtonImageSize00000001000", read);
		init.updateIni(jRadioButtonImageSize00000002000, "jRadioButtonImageSize00000002000", read);
		init.updateIni(jRadioButtonImageSize00000005000, "jRadioButtonImageSize00000005000", read);
		init.updateIni(jRadioButtonHoldUnder, "jRadioButtonHoldUnder", read);
		init.updateIni(jRadioButtonHoldUpper, "jRadioButtonHoldUpper", read);
		init.updateIni(jRadioButtonImageFormatTif, "jRadioButtonImageFormatTif", read);
		init.updateIni(jRadioButtonImageFormatPng, "jRadioButtonImageFormatPng", read);
		init.updateIni(jRadioButtonImageFormatJpg, "jRadioButtonImageFormatJpg", read);
		init.updateIni(jTextFieldSaveImg, "jTextFieldSaveImg", read);
		
		// Saving comes after the transfers so the file gets the widgets' current values; for
		// example, OK passes a null file, which writes the default settings file.
		if (! read) {
			if (file == null) {
				init.saveFile();
			}
			else {
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else {
			updateEnabled();
		}
	}

	private void updateEnabled() {
	}
	
	
	/**
	 * Clears any OK result from an earlier showing, so a dialog that is shown again and then
	 * closed with the window's close control does not report OK.
	 */
	void initialize() {
		updateEnabled();
		isOK = false;
	}

	/**
	 * ＯＫで抜けたかどうかを参照する
	 */
	boolean isOK() {
		return isOK;
	}
	
	/**
	 * 入力のファイル指定あるいはフォルダ指定
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}
	
	/**
	 * LAS(.las)入力
	 */
	String getOpenLas() {
		return jTextFieldOpenLas.getText();
	}
	
	/**
	 * １ドットのサイズ
	 */
	double getSamplingPitch() {
		// The buttons are checked from smallest to largest and the first selected one wins; for
		// example, the "25cm" button yields 0.25, so each dot covers a quarter-metre square.
		if (jRadioButtonImageSize00000000100.isSelected()) {
			return 0.1;
		}
		if (jRadioButtonImageSize00000000200.isSelected()) {
			return 0.2;
		}
		if (jRadioButtonImageSize00000000250.isSelected()) {
			return 0.25;
		}
		if (jRadioButtonImageSize00000000500.isSelected()) {
			return 0.5;
		}
		if (jRadioButtonImageSize00000001000.isSelected()) {
			return 1.0;
		}
		if (jRadioButtonImageSize00000002000.isSelected()) {
			return 2.0;
		}
		if (jRadioButtonImageSize00000005000.isSelected()) {
			return 5.0;
		}
		// Reached only when none of the seven buttons is selected: the method logs and returns 1.0
		// instead of failing.
		ErrorLog.println("LASToImage04Dialog::getSamplingPitch unknown");
		return 1.0;
	}

	/**
	 * 同一ピクセルでの色の採り方
	 * @return 真の場合、低い方のポイントの色を採る
	 */
	boolean isHoldUnder() {
		return jRadioButtonHoldUnder.isSelected();
	}

	/**
	 * 出力する画像の拡張子
	 */
	String getImageFormat() {
		if (jRadioButtonImageFormatTif.isSelected()) {
			return "tif";
		}
		if (jRadioButtonImageFormatPng.isSelected()) {
			return "png";
		}
		if (jRadioButtonImageFormatJpg.isSelected()) {
			return "jpg";
		}
		ErrorLog.println("LASToImage04Dialog::getImageFormat unknown");
		// With no format button selected, the result falls back to "tif", although png is the
		// default chosen in jbInit.
		return "tif";
	}

	/**
	 * 画像ファイル（出力）
	 */
	String getSaveImg() {
		return jTextFieldSaveImg.getText();
	}



	/**
	 * Only the LAS input field is checked; when checkString returns false, processOk returns early
	 * and the dialog stays open.
	 */
	private boolean checkValid() {
		if (! SwingUtil.checkString(menuName, "入力", jTextFieldOpenLas)) {
			return false;
		}
		return true;
	}
	
	void setLocationToCenter(JFrame frame) {

		// Example: a frame at (100, 50) of size 800x600 and a 400x300 dialog give an offset of
		// (200, 150), so p becomes (300, 200); on a 1920x1080 screen that is within the limits
		// (1520, 780) and is kept.
		Dimension dialogSize = this.getSize();
		
		// 親フレームの大きさ
		Dimension frameSize = frame.getSize();

		// 画面の大きさと親フレームの座標
		Dimension d = this.getToolkit().getScreenSize();
		Point p = frame.getLocation();
		p.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		// Clamping keeps the whole dialog on screen: if the centred x came out as 1900 on a
		// 1920-wide screen with a 400-wide dialog, it is pulled back to 1520, and any negative
		// value is raised to 0.
		p.x = Math.max(0, Math.min(p.x, d.width - this.getSize().width)); /* 画面外にならないように */
		p.y = Math.max(0, Math.min(p.y, d.height - this.getSize().height)); /* 画面外にならないように */
		this.setLocation(p.x, p.y);
	}

	/**
	 * Validation comes first so that a rejected input neither overwrites the default settings file
	 * nor closes the dialog.
	 */
	private void processOk() {
		if (! checkValid()) {
			return;
		}
		// Saving to the default file here is what makes the next opening of this dialog start with
		// the values just confirmed.
		updateIni(false, null);
		isOK = true;
		dispose();
	}
	
	private void processCancel() {
		// Cancel saves nothing, so the default settings file keeps the values from the last OK.
		isOK = false;
		dispose();
	}
	
	private void processInitSave() {
		// ユーザが指定する設定ファイル名
		File dir = DialogInit.getFileSave(menuName, this);
		// A null from the chooser leaves both the widgets and the files unchanged.
		if (dir != null) {
			updateIni(false, dir);
		}
	}
	private void processInitOpen() {
		// ユーザが指定する設定ファイル名
		File dir = DialogInit.getFileOpen(menuName, this);
		// Loading changes only the widgets; the default settings file is rewritten only when OK is
		// pressed.
		if (dir != null) {
			updateIni(true, dir);
		}
	}
}
