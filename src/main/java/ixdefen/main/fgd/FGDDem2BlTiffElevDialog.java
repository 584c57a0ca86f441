/*
 * Modal dialog that gathers the settings for building an elevation TIFF from a folder of
 * elevation-model XML: input folder, mesh size, a replacement value for -9999 cells, plane
 * rectangular coordinate system number, an optional range file, an optional added geoid height and
 * the output path. The constructor builds the widgets in jbInit, fills the coordinate combo box
 * and then loads saved settings through updateIni(true, null). The caller calls initialize, shows
 * the dialog, then checks isOK and reads the getters. OK validates the two paths, saves the
 * settings and disposes; Cancel only disposes. Each optional text field is editable only while its
 * checkbox is ticked.
 */
package ixdefen.main.fgd;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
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
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * FGDのDEMから平面直角座標系の標高値のTIFFデータを作成ダイアログ
 */
class FGDDem2BlTiffElevDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private AppMediator appMediator;
	/**
	 * Set true only by processOk after validation passes; initialize and processCancel set it
	 * false, so the caller reads it after the modal dialog closes.
	 */
	private boolean isOK;

	/**
	 * Filled by SwingUtil.initializeComboBoxCoordSystemNumber in the constructor;
	 * getCoordSystemNumber turns the selected index into a 1-based number.
	 */
	private JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private JTextField jTextFieldOpenXml = new JTextField();
	private JTextField jTextFieldSaveTif = new JTextField();
	
	private JPanel jPanelSouth = new JPanel();
	private JButton jButtonOK = new JButton();
	private JButton jButtonCancel = new JButton();
	private JPanel jPanelOpenXml = new JPanel();
	private JButton jButtonOpenXml = new JButton();
	private JPanel jPanelCenter = new JPanel();
	private JPanel jPanelSaveTif = new JPanel();
	private BorderLayout bl_jPanelSaveTif = new BorderLayout();
	private JButton jButtonSaveTif = new JButton();
	private BorderLayout bl_jPanelOpenXml = new BorderLayout();
	private JButton jButtonInitSave = new JButton();
	private JButton jButtonInitOpen = new JButton();
	private JButton jButtonHelp = new JButton("ヘルプ");
	private JLabel jLabelSpace0 = new JLabel("");
	private JLabel jLabelSpace1 = new JLabel("");
	private JPanel jPanelCoordSystemNumber = new JPanel();
	private JPanel jPanelOpenFile = new JPanel();
	private JTextField jTextFieldOpenFile = new JTextField();
	private JButton jButtonOpenFile = new JButton();
	private JCheckBox jCheckBoxOpenFile = new JCheckBox("指定");
	private JPanel jPanelMeshType = new JPanel();
	private JRadioButton jRadioButtonMeshType005 = new JRadioButton();
	private JRadioButton jRadioButtonMeshType010 = new JRadioButton();
	private ButtonGroup buttonGroupMeshType = new ButtonGroup();
	private JPanel jPanelGeoidHeight = new JPanel();
	private JCheckBox jCheckBoxGeoidHeight = new JCheckBox("加える高さ");
	private JTextField jTextFieldGeoidHeight = new JTextField();
	private JPanel jPanelChange9999 = new JPanel();
	private JCheckBox jCheckBoxChange9999 = new JCheckBox("標高値を設定");
	private JTextField jTextFieldElevation9999 = new JTextField();
	private JRadioButton jRadioButtonMeshType001 = new JRadioButton();

	FGDDem2BlTiffElevDialog(String title, AppMediator appMediator) {
		this.setTitle(title);
		this.appMediator = appMediator;

		try {
			jbInit();
		} catch(Exception e) {
			// A failure while building the layout is only printed, so the dialog is still created
			// and the saved settings are still loaded.
			e.printStackTrace();
		}
		// コンボボックスの内容の初期化
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		// The combo box is filled first so that the stored selection is applied to items that
		// already exist.
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		//ボタン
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

		// Because the dialog is modal, showing it blocks the caller until processOk or
		// processCancel disposes it, and only then is isOK meaningful.
		this.setModal(true);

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
		
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		// Nine rows, one for each component added below in order: input folder, mesh type, -9999
		// handling, spacer, coordinate system, range file, geoid height, spacer, output file.
		jPanelCenter.setLayout(new GridLayout(9, 1, 0, 0));
		jPanelOpenXml.setBorder(new TitledBorder(null, "基盤地図情報の数値標高モデル（入力フォルダ）", TitledBorder.LEFT, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelOpenXml);
		jPanelOpenXml.setLayout(bl_jPanelOpenXml);
		jTextFieldOpenXml.setHorizontalAlignment(JTextField.LEFT);
		jButtonOpenXml.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent ea){
				DialogOpen.selectOpenXml(false, jTextFieldOpenXml, appMediator.getLandFrame());
			}
		});
		jButtonOpenXml.setText("選択...");
		jPanelOpenXml.add(jButtonOpenXml, BorderLayout.EAST);
		jPanelOpenXml.add(jTextFieldOpenXml, BorderLayout.CENTER);
		jPanelMeshType.setBorder(new TitledBorder(null, "タイプ", TitledBorder.LEFT, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelMeshType);
		GridLayout layout = new GridLayout();
		layout.setColumns(3);
		// Zero rows with three columns lets the grid add rows as needed, so the three mesh buttons
		// share one line.
		layout.setRows(0);
		jPanelMeshType.setLayout(layout);
		// All three radio buttons are in one ButtonGroup, so only one mesh type can be selected;
		// 5m starts selected until loaded settings replace it.
		buttonGroupMeshType.add(jRadioButtonMeshType001);
		jRadioButtonMeshType001.setText("1mメッシュ(標高)");
		jPanelMeshType.add(jRadioButtonMeshType001);
		buttonGroupMeshType.add(jRadioButtonMeshType005);
		jRadioButtonMeshType005.setText("5mメッシュ(標高)");
		jRadioButtonMeshType005.setSelected(true);
		jPanelMeshType.add(jRadioButtonMeshType005);
		buttonGroupMeshType.add(jRadioButtonMeshType010);
		jRadioButtonMeshType010.setText("10mメッシュ(標高)");
		jPanelMeshType.add(jRadioButtonMeshType010);
		jPanelChange9999.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "xmlの値が-9999の場合の処理（ 内水面や海水面の場合の処理）", TitledBorder.LEFT, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelChange9999);
		// Five columns for two components keep the checkbox and the value field to one fifth of
		// the row width each, leaving the remaining cells empty.
		jPanelChange9999.setLayout(new GridLayout(0, 5, 0, 0));
		jCheckBoxChange9999.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent ea){
				updateEnabled();
			}
		});
		jPanelChange9999.add(jCheckBoxChange9999);
		// Default replacement elevation, returned by getElevation9999.
		jTextFieldElevation9999.setText("0.0");
		jTextFieldElevation9999.setHorizontalAlignment(JTextField.RIGHT);
		jPanelChange9999.add(jTextFieldElevation9999);
		jPanelCenter.add(jLabelSpace0);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEFT, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelOpenFile.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "範囲指定DXF、シェープファイル、kml・kmz（入力ファイル）", TitledBorder.LEFT, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenFile);
		jPanelOpenFile.setLayout(new BorderLayout());
		jTextFieldOpenFile.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenFile.add(jTextFieldOpenFile, BorderLayout.CENTER);
		jButtonOpenFile.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent ea){
				File file = DifferentExtensions.selectOpenFile(appMediator.getLandFrame());
				// A null result, such as a cancelled chooser, leaves the current path unchanged.
				if(file != null){
					jTextFieldOpenFile.setText(file.getAbsolutePath());
				}
			}
		});
		jButtonOpenFile.setText("選択...");
		jPanelOpenFile.add(jButtonOpenFile, BorderLayout.EAST);
		jCheckBoxOpenFile.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent ea){
				updateEnabled();
			}
		});
		jPanelOpenFile.add(jCheckBoxOpenFile, BorderLayout.WEST);
		jPanelGeoidHeight.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ジオイド高を加える", TitledBorder.LEFT, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelGeoidHeight);
		jPanelGeoidHeight.setLayout(new GridLayout(0, 5, 0, 0));
		jCheckBoxGeoidHeight.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent ea){
				updateEnabled();
			}
		});
		jPanelGeoidHeight.add(jCheckBoxGeoidHeight);
		// Default height to add, used by the caller only when jCheckBoxGeoidHeight is ticked.
		jTextFieldGeoidHeight.setText("30.0");
		jTextFieldGeoidHeight.setHorizontalAlignment(JTextField.RIGHT);
		jPanelGeoidHeight.add(jTextFieldGeoidHeight);
		jPanelCenter.add(jLabelSpace1);
		jPanelSaveTif.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIFF(標高)ファイル（出力ファイル）", TitledBorder.LEFT, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveTif);
		jPanelSaveTif.setLayout(bl_jPanelSaveTif);
		jTextFieldSaveTif.setHorizontalAlignment(JTextField.LEFT);
		jButtonSaveTif.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent ea){
				DialogSave.selectSaveTif(true, jTextFieldSaveTif, appMediator.getLandFrame());
			}
		});
		jButtonSaveTif.setText("選択...");
		jPanelSaveTif.add(jButtonSaveTif, BorderLayout.EAST);
		jPanelSaveTif.add(jTextFieldSaveTif, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The dialog class name is passed as the help key.
				DialogHelp.processHelp("FGDDem2BlTiffElevDialog");
			}
		});
		jPanelSouth.add(jButtonHelp);

	}

	/**
	 * 設定ファイルの読み込み、保存
	 * @param read
	 */
	private void updateIni(boolean read, File initFile) {
		// The dialog title is given to DialogInit as the name under which these settings are read
		// and written.
		DialogInit dialogInit = new DialogInit(getTitle());
		// The same sequence of updateIni calls serves both directions: when reading, the file is
		// loaded before the calls copy stored values into the widgets; when writing, the calls run
		// first and the file is saved after them.
		if(read){
			if(initFile == null){
				// With no file chosen, the default settings file handled by DialogInit is read;
				// saveFile below mirrors this.
				dialogInit.readFile();
			}else{
				dialogInit.readFile(initFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenXml, "jTextFieldOpenXml", read);
		dialogInit.updateIni(jRadioButtonMeshType001, "jRadioButtonMeshType001", read);
		dialogInit.updateIni(jRadioButtonMeshType005, "jRadioButtonMeshType005", read);
		dialogInit.updateIni(jRadioButtonMeshType010, "jRadioButtonMeshType010", read);
		dialogInit.updateIni(jCheckBoxChange9999, "jCheckBoxChange9999", read);
		dialogInit.updateIni(jTextFieldElevation9999, "jTextFieldElevation9999", read);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, read);

		dialogInit.updateIni(jCheckBoxOpenFile,"jCheckBoxOpenFile", read);
		// The key is "jTextFieldOpenKml" rather than the field name, so existing settings files
		// only restore this path if they keep that key.
		dialogInit.updateIni(jTextFieldOpenFile,"jTextFieldOpenKml", read);
		dialogInit.updateIni(jCheckBoxGeoidHeight, "jCheckBoxGeoidHeight", read);
		dialogInit.updateIni(jTextFieldGeoidHeight, "jTextFieldGeoidHeight", read);
		dialogInit.updateIni(jTextFieldSaveTif, "jTextFieldSaveTif", read);
		if(!read){
			if(initFile == null){
				dialogInit.saveFile();
			}else{
				dialogInit.saveFile(initFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}else{
			// Enabled states are recomputed after loading so that each text field matches the
			// restored state of its checkbox.
			updateEnabled();
		}
	}

	/**
	 * 使用可否の設定
	 */
	private void updateEnabled() {
		//範囲指定ファイル名
		boolean kml = jCheckBoxOpenFile.isSelected();
		// The range-file path field and its chooser button are enabled or disabled together.
		jTextFieldOpenFile.setEnabled(kml);
		jButtonOpenFile.setEnabled(kml);

		jTextFieldElevation9999.setEnabled(jCheckBoxChange9999.isSelected());

		jTextFieldGeoidHeight.setEnabled(jCheckBoxGeoidHeight.isSelected());
	}

	////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 初期化
	 */
	void initialize(){
		// Clears a result left over from an earlier showing, so a previous OK cannot be read as
		// the current answer.
		isOK = false;
	}
	////////////////////////////////////////////////////////////////////////////////////////
	// Method
	
	/**
	 * 決定ボタンの処理
	 * @return boolean
	 */
	boolean isOK(){
		return isOK;
	}
	/**
	 * 入力フォルダ名の取得
	 * @return String
	 */
	String getOpenXml(){
		return jTextFieldOpenXml.getText();
	}
	/**
	 * 1mメッシュの場合
	 * @return boolean
	 */
	boolean isMeshType001(){
		return jRadioButtonMeshType001.isSelected();
	}
	/**
	 * 5mメッシュの場合
	 * @return boolean
	 */
	boolean isMeshType005(){
		return jRadioButtonMeshType005.isSelected();
	}
	/**
	 * 10mメッシュの場合
	 * @return boolean
	 */
	boolean isMeshType010(){
		return jRadioButtonMeshType010.isSelected();
	}
	/**
	 * 標高値設定の有無
	 * @return boolean
	 */
	boolean isChange9999(){
		return jCheckBoxChange9999.isSelected();
	}
	/**
	 * 標高値
	 * @return double
	 */
	double getElevation9999(){
		// Parsed from the field text on every call, even while the field is disabled, so callers
		// should check isChange9999 first.
		return StringUtil.parseDouble(jTextFieldElevation9999.getText());
	}
	/**
	 * 座標系の指定
	 * @return int
	 */
	int getCoordSystemNumber(){
		// The first item (index 0) gives system 1; with nothing selected getSelectedIndex is -1,
		// which gives 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}
	/**
	 * 範囲指定ファイルを開くか？
	 * @return boolean
	 */
	boolean isOpenFile(){
		// The path text is kept while the box is unticked, so this flag decides whether
		// getOpenFile should be used.
		return jCheckBoxOpenFile.isSelected();
	}
	/**
	 * 範囲指定ファイル名
	 * @return String
	 */
	String getOpenFile(){
		return jTextFieldOpenFile.getText();
	}
	/**
	 * ジオイド高を加えるか？
	 * @return boolean
	 */
	boolean isGeoidHeight(){
		return jCheckBoxGeoidHeight.isSelected();
	}
	/**
	 * ジオイド高さ（m）
	 * @return double
	 */
	double getGeoidHeight(){
		// Like getElevation9999, this parses the text regardless of whether the checkbox is
		// ticked.
		return StringUtil.parseDouble(jTextFieldGeoidHeight.getText());
	}
	/**
	 * 出力ファイル
	 * @return String
	 */
	String getSaveTif(){
		return jTextFieldSaveTif.getText();
	}
	
	////////////////////////////////////////////////////////////////////////////////////////
	// validation

	/**
	 *	チェックOK の場合はtrue
	 */
	private boolean checkValid(){
		// Only the input folder and the output path are checked; the number fields and the range
		// file are not validated here.
		if(SwingUtil.checkString(getTitle(), "XML入力フォルダ", jTextFieldOpenXml)){
			if(SwingUtil.checkString(getTitle(), "LAS出力フォルダ", jTextFieldSaveTif)){
				return true;
			}
		}
		return false;
	}
	////////////////////////////////////////////////////////////////////////////////////////
	// 処理メソッド

	void setLocationToCenter(JFrame ownerFrame) {
		// Uses the dialog's current size, so it must already be sized before this is called.
		Dimension dimSub = this.getSize();
		Dimension dimOwner = ownerFrame.getSize();
		Dimension dimScreen = this.getToolkit().getScreenSize();
		Point ptUpperLeft = ownerFrame.getLocation();
		// Centres the dialog over the owner; for example, an 800x600 owner at (100,50) with a
		// 400x300 dialog gives (300,200).
		ptUpperLeft.translate((dimOwner.width - dimSub.width) / 2, (dimOwner.height - dimSub.height) / 2);
		// Clamps the position onto the screen; if the dialog is larger than the screen, Math.max
		// pins it at 0.
		ptUpperLeft.x = Math.max(0, Math.min(ptUpperLeft.x, dimScreen.width - this.getSize().width));
		ptUpperLeft.y = Math.max(0, Math.min(ptUpperLeft.y, dimScreen.height - this.getSize().height));
		this.setLocation(ptUpperLeft.x, ptUpperLeft.y);
	}
	/**
	 * OKボタンの処理
	 */
	private void processOk() {
		//妥当性チェック
		if(!checkValid()){
			// On failure the dialog stays open and isOK is unchanged; on success the settings go
			// to the default file, then isOK is set and the dialog is disposed.
			return;
		}
		//値の保存
		updateIni(false, null);
		//OK処理
		isOK = true;
		//クローズ処理
		this.dispose();
	}

	/**
	 * Cancelボタンの処理
	 */
	private void processCancel() {
		// Cancel writes no settings, so edits made in this session are discarded.
		isOK = false;
		this.dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processInitSave() {
		File selectedFile = DialogInit.getFileSave(getTitle(), this);
		// A null file from the chooser means nothing is written.
		if(selectedFile != null){
			updateIni(false, selectedFile);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processInitOpen() {
		File selectedFile = DialogInit.getFileOpen(getTitle(), this);
		if(selectedFile != null){
			// Loading goes through updateIni, which also refreshes the enabled states.
			updateIni(true, selectedFile);
		}
	}

}
