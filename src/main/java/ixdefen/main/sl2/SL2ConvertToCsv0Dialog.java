/*
 * Builds a modal Swing dialog that gathers the options for converting SL2 input, given as one file
 * or a folder, into CSV output and a KML file of rectangles around the points, with an optional
 * plane rectangular coordinate system number. The constructor lays out the components, fills the
 * number combo and loads saved settings keyed by the dialog title. OK checks that the SL2 path is
 * filled in, saves the settings, sets the result flag and disposes the dialog. The caller then
 * reads the result through the getters. Settings can also be saved to, or loaded from, a file the
 * user picks.
 */
package ixdefen.main.sl2;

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

class SL2ConvertToCsv0Dialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Supplies the land frame that parents the file choosers and the land report passed along when
	 * settings are read from or written to a chosen file.
	 */
	private AppMediator appMediator;
	/**
	 * Becomes true only in processOk, after validation and saving. initialize and processCancel
	 * set it back to false, and the caller reads it once the modal dialog has closed.
	 */
	private boolean isOK;
	/**
	 * Item index N stands for coordinate system number N+1; see getCoordSystemNumber.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JTextField jTextFieldOpenSl2 = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenSl2 = new JPanel();
	private final JButton jButtonOpenSl2 = new JButton();
	private final BorderLayout bl_jPanelOpenSl2 = new BorderLayout();
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelFileOrFolder = new JPanel();
	/**
	 * Both radio buttons share buttonGroupFileOrFolder, so exactly one is selected; this one is
	 * selected by default in jbInit.
	 */
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelSaveCsv = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelSaveKml = new JPanel();
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JButton jButtonSaveKml = new JButton();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JLabel jLabelSpace1 = new JLabel("");
	/**
	 * Added to the WEST of its panel in the constructor after jbInit, beside the combo it enables
	 * or disables.
	 */
	private final JCheckBox jCheckBoxCoordSystemNumber = new JCheckBox("変換する");
	
	/** コンストラクタ．*/
	SL2ConvertToCsv0Dialog(String title, AppMediator appMediator)
	{
		this.setTitle(title);
		this.appMediator = appMediator;
		// A failure here is only printed; construction goes on, so the dialog may be incomplete.
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// The combo is filled before updateIni below, which hands it to DialogInit with the read
		// flag set.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jCheckBoxCoordSystemNumber.addActionListener(new ActionListener() {
				@Override public void actionPerformed(ActionEvent e) {
					updateEnabled();
				}
			});
		jPanelCoordSystemNumber.add(jCheckBoxCoordSystemNumber, BorderLayout.WEST);
		// Loads the default settings for this title; because this is a read, updateIni also ends
		// with updateEnabled.
		updateIni(true, null);
	}
	
	/** Swingコンポーネントを初期化します．*/
	private void jbInit()
		throws Exception
	{
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
				@Override public void actionPerformed(ActionEvent e) {
					processOk();
				}
			});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
				@Override public void actionPerformed(ActionEvent e) {
					processCancel();
				}
			});
		// Modal, so setVisible blocks the caller until processOk or processCancel disposes the
		// dialog.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
				@Override public void actionPerformed(ActionEvent e) {
					processInitSave();
				}
			});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
				@Override public void actionPerformed(ActionEvent e) {
					processInitOpen();
				}
			});
		jTextFieldOpenSl2.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenSl2.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "SL2(.sl2)ファイル （入力）　平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenSl2.setLayout(bl_jPanelOpenSl2);
		jButtonOpenSl2.addActionListener(new ActionListener() {
				@Override public void actionPerformed(ActionEvent e) {
					// The file radio state tells the chooser whether to pick a file or a folder;
					// the text field is passed so the chooser can fill it.
					DialogOpen.selectOpenSl2(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenSl2, appMediator.getLandFrame());
				}
			});
		// Seven rows, one column; the add calls set the row order: mode, SL2 input, spacer,
		// coordinate number, CSV, spacer, KML.
		jPanelCenter.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));

		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.addActionListener(new ActionListener() {
				@Override public void actionPerformed(ActionEvent e) {
					updateEnabled();
				}
			});
		// File mode is only the default; settings loaded later in the constructor may select
		// folder mode instead.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener() {
				@Override public void actionPerformed(ActionEvent e) {
					updateEnabled();
				}
			});
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jButtonOpenSl2.setText("選択...");
		jPanelOpenSl2.add(jTextFieldOpenSl2, BorderLayout.CENTER);
		jPanelOpenSl2.add(jButtonOpenSl2, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenSl2);
		jPanelCenter.add(jLabelSpace0);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelSaveCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSV(.csv)ファイル（出力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));

		jPanelCenter.add(jPanelSaveCsv);
		jPanelSaveCsv.setLayout(new BorderLayout());
		jTextFieldSaveCsv.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jButtonSaveCsv.addActionListener(new ActionListener() {
				@Override public void actionPerformed(ActionEvent e) {
					// Like the SL2 chooser, this gets the current file or folder mode and the text
					// field for the result.
					DialogSave.selectSaveCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveCsv, 0, appMediator.getLandFrame());
				}
			});
		jButtonSaveCsv.setText("選択...");
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace1);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelSaveKml.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポイントを囲む矩形のKMLファイル（出力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));

		jPanelCenter.add(jPanelSaveKml);
		jPanelSaveKml.setLayout(new BorderLayout());
		jTextFieldSaveKml.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jButtonSaveKml.addActionListener(new ActionListener() {
				@Override public void actionPerformed(ActionEvent e) {
					DialogSave.selectSaveKml(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveKml, appMediator.getLandFrame());
				}
			});
		jButtonSaveKml.setText("選択...");
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
				@Override public void actionPerformed(ActionEvent e) {
					// The help topic is chosen by this fixed string, which matches the class name.
					DialogHelp.processHelp("SL2ConvertToCsv0Dialog");
				}
			});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}
	
	/** 初期化設定を読み込み、または保存します．*/
	private void updateIni(boolean read, File file)
	{
		// Settings are keyed by the dialog title, so the constructor, OK and both settings buttons
		// use the same entry.
		DialogInit dialogInit = new DialogInit(this.getTitle());
		if (read) {
			// A null file means the default settings store; otherwise the chosen file is read and
			// the land report is passed along.
			if (file == null) {
				dialogInit.readFile();
			}
			else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// The same calls serve both directions: with read true they load values into the controls,
		// with read false they store the controls. Any new control to persist needs its own key
		// here.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);
		dialogInit.updateIni(jTextFieldOpenSl2, "jTextFieldOpenSl2", read);
		dialogInit.updateIni(jCheckBoxCoordSystemNumber, "jCheckBoxCoordSystemNumber", read);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, read);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", read);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", read);

		if (! read) {
			if (file == null) {
				dialogInit.saveFile();
			}
			else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else {
			// After loading, the combo's enabled state is synced to the loaded checkbox value.
			this.updateEnabled();
		}
	}
	
	/** ＧＵＩの利用可能を設定します．*/
	private void updateEnabled()
	{
		// The combo is enabled exactly when the checkbox is selected. The radio buttons also call
		// this method, but it does not depend on them.
		jComboBoxCoordSystemNumber.setEnabled(jCheckBoxCoordSystemNumber.isSelected());
	}
	
	/** イニシャライズします．*/
	void initialize()
	{
		// Clears the flag left by an earlier showing, since the same dialog object may be shown
		// more than once.
		this.updateEnabled();
		isOK = false;
	}
	
	/** ＯＫが押されたかどうかを返します．*/
	boolean isOK()
	{
		return isOK;
	}
	
	/** ファイル指定であるかを返します．*/
	boolean isFileOrFolderFile()
	{
		return jRadioButtonFileOrFolderFile.isSelected();
	}
	
	/** ＳＬ２ファイルを返します．*/
	String getOpenSl2()
	{
		return jTextFieldOpenSl2.getText();
	}
	
	/** 平面直角座標系番号への変換を行うかを返します．*/
	boolean isCoordSystemNumber()
	{
		return jCheckBoxCoordSystemNumber.isSelected();
	}
	
	/** 平面直角座標系番号を返します．*/
	int getCoordSystemNumber()
	{
		// Index 0 gives 1 and index 5 gives 6; with no selection the index is -1, so this returns
		// 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}
	
	/** ＣＳＶファイルを返します．*/
	String getSaveCsv()
	{
		return jTextFieldSaveCsv.getText();
	}
	
	/** ＫＭＬファイルを返します．*/
	String getSaveKml()
	{
		return jTextFieldSaveKml.getText();
	}
	
	/** 入力が正当かチェックします．*/
	private boolean checkValid()
	{
		// Only the SL2 input field is checked; empty CSV or KML paths pass this check.
		if (! SwingUtil.checkString(this.getTitle(), "入力", jTextFieldOpenSl2)) {
			return false;
		}

		return true;
	}
	
	/** フレームの中心に移動します．*/
	void setLocationToCenter(JFrame appFrame)
	{
		Dimension dimDialog = this.getSize();
		Dimension dimFrame = appFrame.getSize();
		Dimension dimScreen = this.getToolkit().getScreenSize();
		Point point = appFrame.getLocation();
		// Example: a frame at (100, 50) of size 800x600 and a 400x300 dialog give (100+200,
		// 50+150) = (300, 200).
		point.translate((dimFrame.width - dimDialog.width) / 2,	(dimFrame.height - dimDialog.height) / 2);
		// Keeps the dialog on screen; if the dialog is wider than the screen, min gives a negative
		// value and max turns it into 0.
		point.x = Math.max(0, Math.min(point.x, dimScreen.width - this.getSize().width));
		point.y = Math.max(0, Math.min(point.y, dimScreen.height - this.getSize().height));
		this.setLocation(point.x, point.y);
	}
	
	/** OKボタンが押された時の処理をします．*/
	private void processOk()
	{
		if (! checkValid()) {
			return;
		}
		
		// Settings go to the default store only on a valid OK; cancelling saves nothing.
		updateIni(false, null);

		isOK = true;
		// Disposing ends the modal loop, so the caller's setVisible returns and it can read isOK
		// and the getters.
		this.dispose();
	}
	
	/** キャンセルボタンが押された時の処理をします．*/
	private void processCancel()
	{
		isOK = false;
		this.dispose();
	}
	
	/** 初期化設定を保存ボタンが押された時の処理をします．*/
	private void processInitSave()
	{
		// A null result means the user closed the chooser, and nothing is written.
		File file = DialogInit.getFileSave(this.getTitle(), this);
		if (file != null) {
			updateIni(false, file);
		}
	}
	
	/** 初期化設定を開くボタンが押された時の処理をします．*/
	private void processInitOpen()
	{
		File file = DialogInit.getFileOpen(this.getTitle(), this);
		if (file != null) {
			// Loading overwrites the current field values and then resets the combo's enabled
			// state through updateIni.
			updateIni(true, file);
		}
	}
		
}
