/*
 * Collects the settings for a single-camera visibility check. The camera position is either the
 * reference point or typed coordinates, and the settings add a height above ground, a horizontal
 * view angle, and one of three processes: confirming camera and field of view, computing the
 * visible area, or simulating a photograph. Sampling pitch, image size, background colour and the
 * PNG and shapefile outputs follow. The constructor builds widgets with defaults in jbInit and
 * then overwrites them from the settings stored under the menu name. OK runs checkValid, saves the
 * settings and sets isOK before closing the modal dialog. The caller then reads isOK and the
 * getters, which parse field text at call time.
 */
package ixdefen.main.lod;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JCheckBox;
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
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 可視範囲の確認 の ダイアログ
 */
class LODVisibleCheckDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the DialogInit key for the stored settings, and as the title
	 * passed to every SwingUtil check.
	 */
	private String menuName;
	/**
	 * Supplies the parent frame for the file and colour choosers, and the report passed when
	 * reading or saving a settings file the user picked.
	 */
	private AppMediator appMediator;

	/**
	 * False until OK passes checkValid; processButtonCancel and initialize put it back to false.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	/**
	 * Groups the two position choices so that selecting one clears the other.
	 */
	private final ButtonGroup buttonGroupViewPoint = new ButtonGroup();
	private final JPanel jPanelViewPoint = new JPanel();
	private final JRadioButton jRadioButtonViewPointRefer = new JRadioButton("参照点の位置");
	private final JRadioButton jRadioButtonViewPointCoord = new JRadioButton("座標で指定");
	private final JTextField jTextFieldCameraViewPointX = new JTextField();
	private final JPanel jPanelCameraViewPointX = new JPanel();
	private final JTextField jTextFieldCameraViewPointY = new JTextField();
	private final JPanel jPanelCameraViewPointY = new JPanel();
	private final JTextField jTextFieldCameraViewPointZ = new JTextField();
	private final JPanel jPanelCameraViewPointZ = new JPanel();
	private final JTextField jTextFieldCameraHeight = new JTextField();
	private final JPanel jPanelCameraHeight = new JPanel();
	private final JTextField jTextFieldCameraReferPointX = new JTextField();
	private final JPanel jPanelCameraReferPointX = new JPanel();
	private final JTextField jTextFieldCameraReferPointY = new JTextField();
	private final JPanel jPanelCameraReferPointY = new JPanel();
	private final JTextField jTextFieldCameraReferPointZ = new JTextField();
	private final JPanel jPanelCameraReferPointZ = new JPanel();
	private final JTextField jTextFieldCameraHorizontal = new JTextField();
	private final JPanel jPanelCameraHorizontal = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * Groups the three process choices; exactly one stays selected.
	 */
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	private final JPanel jPanelProcess = new JPanel();
	private final JRadioButton jRadioButtonProcessConfirm = new JRadioButton("カメラと視野の確認");
	private final JRadioButton jRadioButtonProcessArea = new JRadioButton("可視範囲");
	private final JRadioButton jRadioButtonProcessPhotograph = new JRadioButton("写真のシミュレーション");
	private final JTextField jTextFieldSamplingPitch = new JTextField();
	private final JPanel jPanelSamplingPitch = new JPanel();
	private final JCheckBox jCheckBoxShowConfirm = new JCheckBox("可視の点を確認済みリストに出す");
	private final JTextField jTextFieldImageWidth = new JTextField();
	private final JPanel jPanelImageWidth = new JPanel();
	private final JTextField jTextFieldImageHeight = new JTextField();
	private final JPanel jPanelImageHeight = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxSaveSampling = new JCheckBox("サンプリング結果の画像を保存する");
	private final JTextField jTextFieldSaveSamplig = new JTextField();
	private final JButton jButtonSaveSamplig = new JButton("選択...");
	private final JPanel jPanelSaveSamplig = new JPanel();
	private final JTextField jTextFieldSavePhotograph = new JTextField();
	private final JButton jButtonSavePhotograph = new JButton("選択...");
	private final JPanel jPanelSavePhotograph = new JPanel();
	private final JCheckBox jCheckBoxSaveShp = new JCheckBox("可視範囲をシェープファイルに保存する");
	private final JTextField jTextFieldSaveShpFile = new JTextField();
	private final JButton jButtonSaveShpFile = new JButton("選択...");
	private final JPanel jPanelSaveShpFile = new JPanel();
	private final JTextField jTextFieldSaveShpComment = new JTextField();
	private final JPanel jPanelSaveShpComment = new JPanel();
	/**
	 * The chosen colour is held as this button's own background: the chooser sets it,
	 * updateIniBackgroundColor stores it and getBackgroundColor returns it.
	 */
	private final JButton jButtonBackgroundColor = new JButton("背景色...");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	LODVisibleCheckDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// jbInit must come first, because updateIni pushes stored values into the components it
		// creates, overwriting the defaults it sets.
		try {
			jbInit();
		}
		catch (Exception exc) {
			// An exception is only printed, so the constructor still loads settings and packs
			// whatever widgets exist.
			exc.printStackTrace();
		}
		updateIni(true, null);
		// Packing last sizes the dialog for the values just loaded.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, the dialog blocks the caller's setVisible(true) until dispose, so the
		// results are read only after the user closes it.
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
				DialogHelp.processHelp("LODVisibleCheckDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// White is the starting colour until a stored one replaces it.
		jButtonBackgroundColor.setBackground(Color.WHITE);
		jButtonBackgroundColor.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser starts on the current colour; a null result from cancelling keeps
				// that colour.
				Color color = JColorChooser.showDialog(appMediator.getLandFrame(), "背景色", jButtonBackgroundColor.getBackground());
				if (color != null) {
					jButtonBackgroundColor.setBackground(color);
				}
			}
		});
		// One row with one column per child, so the label and the two choices sit side by side.
		jPanelViewPoint.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupViewPoint.add(jRadioButtonViewPointRefer);
		jPanelViewPoint.add(jRadioButtonViewPointRefer);
		// Using the reference point as the camera position is the default.
		jRadioButtonViewPointRefer.setSelected(true);
		buttonGroupViewPoint.add(jRadioButtonViewPointCoord);
		jPanelViewPoint.add(jRadioButtonViewPointCoord);
		// Inserting at index 0 puts the label in front of the radio buttons added earlier.
		jPanelViewPoint.add(new JLabel("カメラの位置"), 0);
		jPanelCameraViewPointX.setLayout(new BorderLayout(0, 0));
		jPanelCameraViewPointX.add(new JLabel("カメラの位置 X(数学座標) "), BorderLayout.WEST);
		jPanelCameraViewPointX.add(jTextFieldCameraViewPointX, BorderLayout.CENTER);
		// The position fields are filled and shown whichever position choice is selected.
		jTextFieldCameraViewPointX.setText("0.0");
		jPanelCameraViewPointY.setLayout(new BorderLayout(0, 0));
		jPanelCameraViewPointY.add(new JLabel("カメラの位置 Y(数学座標) "), BorderLayout.WEST);
		jPanelCameraViewPointY.add(jTextFieldCameraViewPointY, BorderLayout.CENTER);
		jTextFieldCameraViewPointY.setText("0.0");
		jPanelCameraViewPointZ.setLayout(new BorderLayout(0, 0));
		jPanelCameraViewPointZ.add(new JLabel("カメラの位置 標高 "), BorderLayout.WEST);
		jPanelCameraViewPointZ.add(jTextFieldCameraViewPointZ, BorderLayout.CENTER);
		jTextFieldCameraViewPointZ.setText("0.0");
		jPanelCameraHeight.setLayout(new BorderLayout(0, 0));
		jPanelCameraHeight.add(new JLabel("地上からのカメラの高さ(m) "), BorderLayout.WEST);
		jPanelCameraHeight.add(jTextFieldCameraHeight, BorderLayout.CENTER);
		// Default camera height above ground: 1.5 m.
		jTextFieldCameraHeight.setText("1.5");
		jPanelCameraReferPointX.setLayout(new BorderLayout(0, 0));
		jPanelCameraReferPointX.add(new JLabel("カメラの参照点 X(数学座標) "), BorderLayout.WEST);
		jPanelCameraReferPointX.add(jTextFieldCameraReferPointX, BorderLayout.CENTER);
		jTextFieldCameraReferPointX.setText("0.0");
		jPanelCameraReferPointY.setLayout(new BorderLayout(0, 0));
		jPanelCameraReferPointY.add(new JLabel("カメラの参照点 Y(数学座標) "), BorderLayout.WEST);
		jPanelCameraReferPointY.add(jTextFieldCameraReferPointY, BorderLayout.CENTER);
		jTextFieldCameraReferPointY.setText("0.0");
		jPanelCameraReferPointZ.setLayout(new BorderLayout(0, 0));
		jPanelCameraReferPointZ.add(new JLabel("カメラの参照点 標高 "), BorderLayout.WEST);
		jPanelCameraReferPointZ.add(jTextFieldCameraReferPointZ, BorderLayout.CENTER);
		jTextFieldCameraReferPointZ.setText("0.0");
		jPanelCameraHorizontal.setLayout(new BorderLayout(0, 0));
		jPanelCameraHorizontal.add(new JLabel("水平画角(度) "), BorderLayout.WEST);
		jPanelCameraHorizontal.add(jTextFieldCameraHorizontal, BorderLayout.CENTER);
		// Default horizontal view angle: 60 degrees; checkValid requires it to be positive.
		jTextFieldCameraHorizontal.setText("60.0");
		jPanelSection0.setBorder(new TitledBorder(null, "カメラ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Nine rows: the position choice, three position fields, the height, three reference point
		// fields and the view angle.
		jPanelSection0.setLayout(new GridLayout(9, 1, 0, 0));
		jPanelSection0.add(jPanelViewPoint);
		jPanelSection0.add(jPanelCameraViewPointX);
		jPanelSection0.add(jPanelCameraViewPointY);
		jPanelSection0.add(jPanelCameraViewPointZ);
		jPanelSection0.add(jPanelCameraHeight);
		jPanelSection0.add(jPanelCameraReferPointX);
		jPanelSection0.add(jPanelCameraReferPointY);
		jPanelSection0.add(jPanelCameraReferPointZ);
		jPanelSection0.add(jPanelCameraHorizontal);
		jPanelCenter.add(jPanelSection0);
		jPanelProcess.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupProcess.add(jRadioButtonProcessConfirm);
		jPanelProcess.add(jRadioButtonProcessConfirm);
		// Camera and field-of-view confirmation is the default process.
		jRadioButtonProcessConfirm.setSelected(true);
		buttonGroupProcess.add(jRadioButtonProcessArea);
		jPanelProcess.add(jRadioButtonProcessArea);
		buttonGroupProcess.add(jRadioButtonProcessPhotograph);
		jPanelProcess.add(jRadioButtonProcessPhotograph);
		// Index 0 again puts the label ahead of the three choices.
		jPanelProcess.add(new JLabel("処理"), 0);
		jPanelSamplingPitch.setLayout(new BorderLayout(0, 0));
		jPanelSamplingPitch.add(new JLabel("サンプリング間隔(m) "), BorderLayout.WEST);
		jPanelSamplingPitch.add(jTextFieldSamplingPitch, BorderLayout.CENTER);
		jTextFieldSamplingPitch.setText("5.0");
		jPanelImageWidth.setLayout(new BorderLayout(0, 0));
		jPanelImageWidth.add(new JLabel("画像の幅(画素) "), BorderLayout.WEST);
		jPanelImageWidth.add(jTextFieldImageWidth, BorderLayout.CENTER);
		jTextFieldImageWidth.setText("800");
		jPanelImageHeight.setLayout(new BorderLayout(0, 0));
		jPanelImageHeight.add(new JLabel("画像の高さ(画素) "), BorderLayout.WEST);
		jPanelImageHeight.add(jTextFieldImageHeight, BorderLayout.CENTER);
		jTextFieldImageHeight.setText("600");
		jPanelSection1.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows: the process choice, the pitch, the checkbox, the width, the height and the
		// colour button.
		jPanelSection1.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection1.add(jPanelProcess);
		jPanelSection1.add(jPanelSamplingPitch);
		jPanelSection1.add(jCheckBoxShowConfirm);
		jPanelSection1.add(jPanelImageWidth);
		jPanelSection1.add(jPanelImageHeight);
		jPanelSection1.add(jButtonBackgroundColor);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveSamplig.setLayout(new BorderLayout(0, 0));
		jPanelSaveSamplig.add(new JLabel("サンプリング結果の画像 "), BorderLayout.WEST);
		jPanelSaveSamplig.add(jTextFieldSaveSamplig, BorderLayout.CENTER);
		jPanelSaveSamplig.add(jButtonSaveSamplig, BorderLayout.EAST);
		jButtonSaveSamplig.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSavePng(true, jTextFieldSaveSamplig, appMediator.getLandFrame());
			}
		});
		jPanelSavePhotograph.setLayout(new BorderLayout(0, 0));
		jPanelSavePhotograph.add(new JLabel("写真のシミュレーションの画像 "), BorderLayout.WEST);
		jPanelSavePhotograph.add(jTextFieldSavePhotograph, BorderLayout.CENTER);
		jPanelSavePhotograph.add(jButtonSavePhotograph, BorderLayout.EAST);
		jButtonSavePhotograph.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The photograph image gets its own path, picked through the same PNG chooser as
				// the sampling image.
				DialogSave.selectSavePng(true, jTextFieldSavePhotograph, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpFile.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpFile.add(new JLabel("可視範囲のシェープファイル "), BorderLayout.WEST);
		jPanelSaveShpFile.add(jTextFieldSaveShpFile, BorderLayout.CENTER);
		jPanelSaveShpFile.add(jButtonSaveShpFile, BorderLayout.EAST);
		jButtonSaveShpFile.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShpFile, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpComment.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpComment.add(new JLabel("シェープファイルの属性(COMMENT) "), BorderLayout.WEST);
		jPanelSaveShpComment.add(jTextFieldSaveShpComment, BorderLayout.CENTER);
		jTextFieldSaveShpComment.setText("");
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows: the sampling checkbox and path, the photograph path, the shapefile checkbox
		// and path, and the comment.
		jPanelSection2.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection2.add(jCheckBoxSaveSampling);
		jPanelSection2.add(jPanelSaveSamplig);
		jPanelSection2.add(jPanelSavePhotograph);
		jPanelSection2.add(jCheckBoxSaveShp);
		jPanelSection2.add(jPanelSaveShpFile);
		jPanelSection2.add(jPanelSaveShpComment);
		jPanelCenter.add(jPanelSection2);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is made on each call. Reading loads the file before the values are
		// pushed into the components; writing pulls every value out first and saves afterwards, so
		// the shared list of calls sits between the two steps.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// A null file means the settings store kept under menuName; a picked file is given by
			// absolute path together with the report from appMediator.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each string is the key under which that value is stored. Changing one means values saved
		// under the old key are no longer matched.
		dialogInit.updateIni(jRadioButtonViewPointRefer, "jRadioButtonViewPointRefer", isRead);
		dialogInit.updateIni(jRadioButtonViewPointCoord, "jRadioButtonViewPointCoord", isRead);
		dialogInit.updateIni(jTextFieldCameraViewPointX, "jTextFieldCameraViewPointX", isRead);
		dialogInit.updateIni(jTextFieldCameraViewPointY, "jTextFieldCameraViewPointY", isRead);
		dialogInit.updateIni(jTextFieldCameraViewPointZ, "jTextFieldCameraViewPointZ", isRead);
		dialogInit.updateIni(jTextFieldCameraHeight, "jTextFieldCameraHeight", isRead);
		dialogInit.updateIni(jTextFieldCameraReferPointX, "jTextFieldCameraReferPointX", isRead);
		dialogInit.updateIni(jTextFieldCameraReferPointY, "jTextFieldCameraReferPointY", isRead);
		dialogInit.updateIni(jTextFieldCameraReferPointZ, "jTextFieldCameraReferPointZ", isRead);
		dialogInit.updateIni(jTextFieldCameraHorizontal, "jTextFieldCameraHorizontal", isRead);
		// All three process buttons are stored, each under its own key.
		dialogInit.updateIni(jRadioButtonProcessConfirm, "jRadioButtonProcessConfirm", isRead);
		dialogInit.updateIni(jRadioButtonProcessArea, "jRadioButtonProcessArea", isRead);
		dialogInit.updateIni(jRadioButtonProcessPhotograph, "jRadioButtonProcessPhotograph", isRead);
		dialogInit.updateIni(jTextFieldSamplingPitch, "jTextFieldSamplingPitch", isRead);
		dialogInit.updateIni(jCheckBoxShowConfirm, "jCheckBoxShowConfirm", isRead);
		// The colour needs its own method because it lives in the button's background, not in its
		// text.
		dialogInit.updateIniBackgroundColor(jButtonBackgroundColor, "jButtonBackgroundColor", isRead);
		dialogInit.updateIni(jTextFieldImageWidth, "jTextFieldImageWidth", isRead);
		dialogInit.updateIni(jTextFieldImageHeight, "jTextFieldImageHeight", isRead);
		dialogInit.updateIni(jCheckBoxSaveSampling, "jCheckBoxSaveSampling", isRead);
		dialogInit.updateIni(jTextFieldSaveSamplig, "jTextFieldSaveSamplig", isRead);
		dialogInit.updateIni(jTextFieldSavePhotograph, "jTextFieldSavePhotograph", isRead);
		dialogInit.updateIni(jCheckBoxSaveShp, "jCheckBoxSaveShp", isRead);
		dialogInit.updateIni(jTextFieldSaveShpFile, "jTextFieldSaveShpFile", isRead);
		dialogInit.updateIni(jTextFieldSaveShpComment, "jTextFieldSaveShpComment", isRead);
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
		// Clears only the result flag, so an instance shown again does not report an earlier OK;
		// field contents stay as they are.
		isOK = false;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		// True only after OK passed checkValid and the settings were saved.
		return isOK;
	}

	/**
	 * 参照点の位置 の場合true
	 * @return boolean
	 */
	boolean isViewPointRefer() {
		// Exactly one of isViewPointRefer and isViewPointCoord is true, since both buttons share
		// buttonGroupViewPoint.
		return jRadioButtonViewPointRefer.isSelected();
	}

	/**
	 * 座標で指定 の場合true
	 * @return boolean
	 */
	boolean isViewPointCoord() {
		return jRadioButtonViewPointCoord.isSelected();
	}

	/**
	 * カメラの位置 X(数学座標)
	 * @return double
	 */
	double getCameraViewPointX() {
		// Parses on every call; the text is known to be numeric only once OK has passed
		// checkValid, which checks it whichever position choice is selected.
		return StringUtil.parseDouble(jTextFieldCameraViewPointX.getText());
	}

	/**
	 * カメラの位置 Y(数学座標)
	 * @return double
	 */
	double getCameraViewPointY() {
		return StringUtil.parseDouble(jTextFieldCameraViewPointY.getText());
	}

	/**
	 * カメラの位置 標高
	 * @return double
	 */
	double getCameraViewPointZ() {
		return StringUtil.parseDouble(jTextFieldCameraViewPointZ.getText());
	}

	/**
	 * 地上からのカメラの高さ(m)
	 * @return double
	 */
	double getCameraHeight() {
		// checkValid accepts any number here, including zero and negative values.
		return StringUtil.parseDouble(jTextFieldCameraHeight.getText());
	}

	/**
	 * カメラの参照点 X(数学座標)
	 * @return double
	 */
	double getCameraReferPointX() {
		return StringUtil.parseDouble(jTextFieldCameraReferPointX.getText());
	}

	/**
	 * カメラの参照点 Y(数学座標)
	 * @return double
	 */
	double getCameraReferPointY() {
		return StringUtil.parseDouble(jTextFieldCameraReferPointY.getText());
	}

	/**
	 * カメラの参照点 標高
	 * @return double
	 */
	double getCameraReferPointZ() {
		return StringUtil.parseDouble(jTextFieldCameraReferPointZ.getText());
	}

	/**
	 * 水平画角(度)
	 * @return double
	 */
	double getCameraHorizontal() {
		// checkValid requires a positive number before OK can close the dialog.
		return StringUtil.parseDouble(jTextFieldCameraHorizontal.getText());
	}

	/**
	 * カメラと視野の確認 の場合true
	 * @return boolean
	 */
	boolean isProcessConfirm() {
		// Exactly one of the three isProcess methods returns true, because the three buttons share
		// buttonGroupProcess.
		return jRadioButtonProcessConfirm.isSelected();
	}

	/**
	 * 可視範囲 の場合true
	 * @return boolean
	 */
	boolean isProcessArea() {
		return jRadioButtonProcessArea.isSelected();
	}

	/**
	 * 写真のシミュレーション の場合true
	 * @return boolean
	 */
	boolean isProcessPhotograph() {
		return jRadioButtonProcessPhotograph.isSelected();
	}

	/**
	 * サンプリング間隔(m)
	 * @return double
	 */
	double getSamplingPitch() {
		// Must be positive to pass checkValid.
		return StringUtil.parseDouble(jTextFieldSamplingPitch.getText());
	}

	/**
	 * 可視の点を確認済みリストに出す の場合true
	 * @return boolean
	 */
	boolean isShowConfirm() {
		return jCheckBoxShowConfirm.isSelected();
	}

	/**
	 * サンプリング結果の画像を保存する の場合true
	 * @return boolean
	 */
	boolean isSaveSampling() {
		return jCheckBoxSaveSampling.isSelected();
	}

	/**
	 * サンプリング結果の画像
	 * @return String
	 */
	String getSaveSamplig() {
		return jTextFieldSaveSamplig.getText();
	}

	/**
	 * 写真のシミュレーションの画像
	 * @return String
	 */
	String getSavePhotograph() {
		// This path goes through no check in checkValid.
		return jTextFieldSavePhotograph.getText();
	}

	/**
	 * 可視範囲をシェープファイルに保存する の場合true
	 * @return boolean
	 */
	boolean isSaveShp() {
		return jCheckBoxSaveShp.isSelected();
	}

	/**
	 * 可視範囲のシェープファイル
	 * @return String
	 */
	String getSaveShpFile() {
		// Picked through selectSaveShp and then returned as typed, without further checks.
		return jTextFieldSaveShpFile.getText();
	}

	/**
	 * シェープファイルの属性(COMMENT)
	 * @return String
	 */
	String getSaveShpComment() {
		return jTextFieldSaveShpComment.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks follow dialog order and stop at the first failure, so only one warning
		// appears per OK press. All four position and height fields are checked even when the
		// reference point is selected as the position. The output checkboxes and path fields are
		// not examined.
		if (!SwingUtil.checkDouble(menuName, "カメラの位置 X(数学座標)", jTextFieldCameraViewPointX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "カメラの位置 Y(数学座標)", jTextFieldCameraViewPointY)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "カメラの位置 標高", jTextFieldCameraViewPointZ)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "地上からのカメラの高さ(m)", jTextFieldCameraHeight)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "カメラの参照点 X(数学座標)", jTextFieldCameraReferPointX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "カメラの参照点 Y(数学座標)", jTextFieldCameraReferPointY)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "カメラの参照点 標高", jTextFieldCameraReferPointZ)) {
			return false;
		}
		// The view angle and the sampling pitch must be positive; the coordinates and height above
		// it only need to be numbers.
		if (!SwingUtil.checkPositiveDouble(menuName, "水平画角(度)", jTextFieldCameraHorizontal)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "サンプリング間隔(m)", jTextFieldSamplingPitch)) {
			return false;
		}
		// Width and height must pass as positive integers; getImageSize later parses these same
		// fields.
		if (!SwingUtil.checkPositiveInt(menuName, "画像の幅(画素)", jTextFieldImageWidth, false)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "画像の高さ(画素)", jTextFieldImageHeight, false)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: parent at (100, 50) sized 1000x800 with the dialog at 400x300 gives an offset
		// of (300, 250), so the dialog lands at (400, 300) before clamping. It depends on getSize,
		// so call it after pack.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps into 0..screen-minus-dialog. A dialog wider or taller than the screen makes the
		// upper bound negative, and Math.max then places it at 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input keeps the dialog open with isOK unchanged.
		if (!checkValid()) {
			return;
		}
		// Saved to the default store before closing, so the next construction restores what was
		// accepted.
		updateIni(false, null);
		// Set before dispose, because dispose releases the modal caller, which then reads isOK.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is written on cancel.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the chooser was cancelled. Saving never closes the dialog or changes
		// isOK.
		File file = DialogInit.getFileSave(menuName, this);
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
			// The loaded values replace the fields without validation; they are checked only when
			// OK is pressed.
			updateIni(true, file);
		}
	}

	/**
	 * 画像の大きさ(画素)
	 * @return Dimension
	 */
	Dimension getImageSize() {
		// With the defaults, this yields Dimension(800, 600).
		return new Dimension(StringUtil.parseInt(jTextFieldImageWidth.getText()), StringUtil.parseInt(jTextFieldImageHeight.getText()));
	}

	/**
	 * 背景色
	 * @return RGB
	 */
	int getBackgroundColor() {
		// getRGB packs alpha, red, green and blue into one int; for the default white, that is
		// 0xFFFFFFFF, or -1.
		return jButtonBackgroundColor.getBackground().getRGB();
	}
}
