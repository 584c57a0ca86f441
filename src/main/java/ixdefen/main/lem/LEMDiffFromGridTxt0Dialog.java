/*
 * Collects five text settings in a modal dialog: a grid text input folder, a LEM input folder,
 * survey and modify year texts, and an output folder. The constructor builds the widgets in jbInit
 * and then loads the stored settings through updateIni(true, null). A caller runs initialize
 * before each showing, waits on the modal setVisible, then reads isOK and the getters. OK
 * validates two input fields, stores the settings, sets isOK and disposes, while Cancel only
 * clears isOK and disposes. The settings buttons write or load the same five fields to or from a
 * file the user picks.
 */
package ixdefen.main.lem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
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

class LEMDiffFromGridTxt0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private AppMediator appMediator;
	/**
	 * Set true only by processOk after validation and saving, and false by initialize and
	 * processCancel; the caller reads it through isOK() once the modal dialog has closed.
	 */
	private boolean isOK;
	private final JTextField jTextFieldOpenLem = new JTextField();
	private final JTextField jTextFieldSaveLem = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenLem = new JPanel();
	private final JButton jButtonOpenLem = new JButton();
	private final BorderLayout borderLayout6 = new BorderLayout();
	private final BorderLayout borderLayout7 = new BorderLayout();
	private final JButton jButtonSaveLem = new JButton();
	private final JPanel jPanelSaveLem = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JTextField jTextFieldSurveyDate = new JTextField();
	private final JPanel jPanelSurveyDate = new JPanel();
	private final JTextField jTextFieldModifyDate = new JTextField();
	private final JPanel jPanelModifyDate = new JPanel();

	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JButton jButtonOpenTxt = new JButton();
	private final BorderLayout borderLayout10 = new BorderLayout();
	private final JPanel jPanelOpenTxt = new JPanel();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JLabel jLabelSpace0 = new JLabel("");

	/**
	 * Any exception from jbInit is printed and swallowed, so the dialog can come up partly built,
	 * yet the stored settings are still loaded into the fields.
	 */
	LEMDiffFromGridTxt0Dialog(String title, AppMediator appMediator) {
		super();
		setTitle(title);
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// DialogInit is constructed from getTitle(), so setTitle must run before this call.
		updateIni(true, null/*fileInit*/);
	}

	/**
	 * The center panel has six rows: txt folder, LEM folder, a blank spacer label, survey year,
	 * modify year and output folder. The south panel holds OK, Cancel, save settings, open
	 * settings and help.
	 */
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
		// Being modal makes setVisible block the caller until dispose, which is why the caller can
		// read isOK right after showing the dialog.
		setModal(true);
		jTextFieldSaveLem.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveLem.setText("選択...");
		jButtonSaveLem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLem(false, jTextFieldSaveLem, 0/*isUnlock*/, appMediator.getLandFrame());
			}
		});
		jPanelSaveLem.setBorder(new TitledBorder(null, "標高差のLEMファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP));
		jPanelSaveLem.setLayout(borderLayout7);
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
		jTextFieldSurveyDate.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldSurveyDate.setText("2012");
		jPanelSurveyDate.setBorder(new TitledBorder(null, "測量年", TitledBorder.LEADING, TitledBorder.TOP));
		jTextFieldModifyDate.setText("2012");
		jTextFieldModifyDate.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelModifyDate.setBorder(new TitledBorder(null, "修正年", TitledBorder.LEADING, TitledBorder.TOP));
		jTextFieldOpenTxt.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOpenTxt.setText("選択...");
		jButtonOpenTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt, 0/*isUnlock*/, appMediator.getLandFrame());
			}
		});
		jPanelOpenTxt.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "グリッド(.txt)ファイル（*_*g.txt）入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenTxt.setLayout(borderLayout10);
		jPanelSaveLem.add(jTextFieldSaveLem, BorderLayout.CENTER);
		jPanelSaveLem.add(jButtonSaveLem, BorderLayout.EAST);
		// Five columns holding a single field limit the field to about a fifth of the panel width.
		jPanelSurveyDate.setLayout(new GridLayout(0, 5, 0, 0)); //テキストの幅を変える方法。
		jPanelSurveyDate.add(jTextFieldSurveyDate);
		jPanelModifyDate.setLayout(new GridLayout(0, 5, 0, 0)); //テキストの幅を変える方法。
		jPanelModifyDate.add(jTextFieldModifyDate);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		// Six rows of equal height, filled in the order the panels are added below.
		jPanelCenter.setLayout(new GridLayout(6, 1, 0, 0)); //テキストの幅を変える方法。
		jPanelCenter.add(jPanelOpenTxt);
		jTextFieldOpenLem.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenLem.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LEMファイル（.lem .csv）入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenLem.setLayout(borderLayout6);
		jButtonOpenLem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenLem(false, jTextFieldOpenLem, appMediator.getLandFrame());
			}
		});
		jButtonOpenLem.setText("選択...");
		jPanelOpenLem.add(jTextFieldOpenLem, BorderLayout.CENTER);
		jPanelOpenLem.add(jButtonOpenLem, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenLem);
		// The empty label only occupies the third row as a visual gap.
		jPanelCenter.add(jLabelSpace0);
		jPanelCenter.add(jPanelSurveyDate);
		jPanelCenter.add(jPanelModifyDate);
		jPanelCenter.add(jPanelSaveLem);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("LEMDiffFromGridTxt0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * When reading, the store is loaded (default location if fileInit is null, else the chosen
	 * file) before each field is filled from it, and updateEnabled runs last. When writing, every
	 * field is copied into the store before the file is written. The string keys tie stored values
	 * to fields, so renaming a key drops the previously stored value.
	 */
	private void updateIni(boolean isRead, File fileInit) {
		DialogInit dialogInit = new DialogInit(getTitle());
		if (isRead) {
			if (fileInit == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(fileInit.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);
		dialogInit.updateIni(jTextFieldOpenLem, "jTextFieldOpenLem", isRead);
		dialogInit.updateIni(jTextFieldSurveyDate, "SurveyDate", isRead);
		dialogInit.updateIni(jTextFieldModifyDate, "ModifyDate", isRead);
		dialogInit.updateIni(jTextFieldSaveLem, "jTextFieldSaveLem", isRead);
		if (!isRead) {
			if (fileInit == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(fileInit.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			updateEnabled();
		}
	}

	private void updateEnabled() {
	}

	/**
	 * Call before every setVisible: it clears an isOK left true by an earlier OK, so closing the
	 * window without a button reads as not OK.
	 */
	void initialize() {
		updateEnabled();
		isOK = false;
	}

	boolean isOK() {
		return isOK;
	}

	/**
	 * The getters return the raw field text with no trimming, which is an empty string when the
	 * field was left blank.
	 */
	String getOpenLem() {
		return jTextFieldOpenLem.getText();
	}

	String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

	String getSaveLem() {
		return jTextFieldSaveLem.getText();
	}

	String getSurveyDate() {
		return jTextFieldSurveyDate.getText();
	}

	String getModifyDate() {
		return jTextFieldModifyDate.getText();
	}

	/**
	 * Checks the LEM folder field first and the TXT folder field second, stopping at the first
	 * failing check.
	 */
	private boolean checkValid() {
		if (!SwingUtil.checkString(getTitle(), "LEMファイルのフォルダ", jTextFieldOpenLem)) return false;
		if (!SwingUtil.checkString(getTitle(), "TXTファイルのフォルダ", jTextFieldOpenTxt)) return false;
		return true;
	}

	/**
	 * Call after pack so getSize is real. For example, a parent at (100,100) sized 800x600 and a
	 * dialog of 400x300 give (300,250).
	 */
	void setLocationToCenter(JFrame frameParent) {
		Dimension sizeDialog = getSize();
		Dimension sizeParent = frameParent.getSize();
		Dimension sizeDesktop = getToolkit().getScreenSize();
		Point locationParent = frameParent.getLocation();
		locationParent.translate((sizeParent.width - sizeDialog.width) / 2, (sizeParent.height - sizeDialog.height) / 2);
		// min keeps the right and bottom edges on screen, and max then keeps the left and top at 0
		// or more. If the dialog is wider than the screen, min goes negative and max pulls it back
		// to 0.
		locationParent.x = Math.max(0, Math.min(locationParent.x, sizeDesktop.width - getSize().width));
		locationParent.y = Math.max(0, Math.min(locationParent.y, sizeDesktop.height - getSize().height));
		setLocation(locationParent.x, locationParent.y);
	}

	private void processOk() {
		// On a validation failure the dialog stays open and isOK is left unchanged.
		if (!checkValid()) return;
		// 現在の設定を保存
		updateIni(false, null/*fileInit*/);
		isOK = true;
		dispose();
	}

	/**
	 * Cancel leaves the stored settings unchanged, so edits made in this session are not kept.
	 */
	private void processCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * A null result from the file chooser means nothing is written.
	 */
	private void processInitSave() {
		File file = DialogInit.getFileSave(getTitle(), this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * Loading replaces all five fields from the chosen file and then runs updateEnabled.
	 */
	private void processInitOpen() {
		File file = DialogInit.getFileOpen(getTitle(), this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
