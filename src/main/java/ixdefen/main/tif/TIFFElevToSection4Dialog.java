/*
 * A modal Swing dialog that gathers the settings for building cross sections from TIFF elevation
 * data along river polylines read from a shapefile, and for writing the results to two CSV
 * outputs. The constructor builds the widgets in jbInit and then loads saved settings over those
 * defaults through updateIni, which reads and writes every widget under a fixed key. OK checks the
 * TIFF folder field, saves the settings, sets isOK and disposes the dialog. The caller can then
 * read isOK and the getters, which read the widgets directly. initialize resets isOK before the
 * dialog is reused.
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
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * Package-private, so only classes in this package can open the dialog and read its values.
 */
class TIFFElevToSection4Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Holds the result read by the caller; OK sets it to true, while Cancel and initialize set it
	 * to false.
	 */
	private boolean isOK;

	/** 座標系番号CB */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox<String>();
	/**TIFFファイルフォルダ */
	private final JTextField jTextFieldOpenTif = new JTextField();

	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenTif = new JPanel();
	private final JButton jButtonOpenTif = new JButton();
	private final BorderLayout borderLayout6 = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelCoordSystemNumber = new JPanel();

	/**ファイル指定あるいはフォルダ指定のボタングループ */
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");

	/**ボタングループ */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	// 空きスペース
	private final JLabel jLabelSpace1 = new JLabel("");
	/** 入力のシェープファイル*/
	private final JPanel jPanelOpenShp = new JPanel();
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JButton jButtonOpenShp = new JButton();

	/**CSVファイル**/
	private final JPanel jPanelSaveCsv1 = new JPanel();
	private final JTextField jTextFieldSaveCsv1 = new JTextField();
	private final JButton jButtonSaveCsv1 = new JButton();

	/**入力のシェープファイルのフィールド名 */
	private final JPanel jPanelFieldNameOpen = new JPanel();
	private final JTextField jTextFieldFieldNameOpen = new JTextField();

	/**入力のシェープファイルのポリライン点列の順序 */
	private final JPanel jPanelPolylineOrder = new JPanel();
	/**ファイルに記録されている順序 */
	private final JRadioButton jRedioButtonPolylineOrderDefault = new JRadioButton("ファイルに記録されている順");
	/**低い方から高い方へのポリラインの順序 */
	private final JRadioButton jRedioButtonPolylineOrderUpward = new JRadioButton("低い方から高い方の順");
	/** 高い方から低い方へのポリラインの順序 */
	private final JRadioButton jRedioButtonPolylineOrderDownward = new JRadioButton("高い方から低い方への順");

	/**ボタングループ */
	private final ButtonGroup buttonGroupPolylineOrder = new ButtonGroup();

	//空きスペース
	private final JLabel jLabelSpace2 = new JLabel("");

	private final JPanel jPanelSectionAcquisitionInterval = new JPanel();
	private final JTextField jTextFieldSectionAcquisitionInterval = new JTextField();
	/** 横断線の幅 */
	private final JPanel jPanelWidthOfTransverseLine = new JPanel();
	private final JTextField jTextFieldWidthOfTransverseLine = new JTextField();

	/** オプション */
	private final JPanel jPanelInsertCrossPoint = new JPanel();
	private final JPanel jPanelSaveCsv0 = new JPanel();
	private final JTextField jTextFieldSaveCsv0 = new JTextField();
	private final JButton jButtonSaveCsv0 = new JButton();
	/** 　横断線と断面取得線の交差位置を挿入する */
	private final JCheckBox jCheckBoxInsertCrossPoint = new JCheckBox("横断線と断面取得線の交差位置を挿入する");

	/**
	 * TIFFElevToSection4Dialog
	 * @param menuName1
	 * @param classNameAction
	 * @param file
	 */
	TIFFElevToSection4Dialog(String menuName1, String classNameAction, File file, AppMediator appMediator) {
		// The title is the menu name with a fixed suffix; menuName is also the prefix used for
		// settings files and for validation messages.
		this.setTitle(menuName1 + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName1;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		// A failure while building the widgets is only printed, so the dialog can still open with
		// some widgets missing.
		try {
			this.jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after jbInit so that values loaded from the settings file replace the defaults
		// jbInit puts in the text fields; in the reverse order those defaults would overwrite the
		// loaded values.
		this.updateIni(true, file);
	}
	/**
	 * jbInit
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
		this.jButtonOK.setText("OK");
		this.jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				processButtonOK();
			}
		});
		this.jButtonCancel.setText("キャンセル");
		this.jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				processButtonCancel();
			}
		});
		// Modal, so a caller's setVisible(true) blocks until processButtonOK or
		// processButtonCancel disposes the dialog.
		this.setModal(true);
		this.jButtonInitSave.setText("設定を保存");
		this.jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				processButtonInitSave();
			}
		});
		this.jButtonInitOpen.setText("設定を開く");
		this.jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				processButtonInitOpen();
			}
		});

		// Fourteen rows match the fourteen components added to jPanelCenter below, one per row; a
		// fifteenth component would make GridLayout use two columns.
		jPanelCenter.setLayout(new GridLayout(14, 1, 0, 0));

		this.jPanelSouth.add(this.jButtonOK, null);
		this.jPanelSouth.add(this.jButtonCancel, null);
		this.jPanelSouth.add(this.jButtonInitSave, null);
		this.jPanelSouth.add(this.jButtonInitOpen, null);
		this.getContentPane().add(this.jPanelCenter, BorderLayout.CENTER);

		//ファイル指定あるいはフォルダ指定のボタングループ 
		jPanelCenter.add(jPanelFileOrFolder);
		// The 4 and 2 are TitledBorder.LEADING justification and TitledBorder.TOP position; the
		// other panels use the same pair.
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ファイル指定あるいはフォルダ指定", 4, 2, null, new Color(0, 0, 0)));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				updateEnabled();
			}
		});
		// File mode is selected by default, and loaded settings can replace that choice.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				updateEnabled();
			}
		});
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 3, 0, 0));

		//入力の断面取得線（河川）のシェープファイル
		jPanelCenter.add(jPanelOpenShp);
		jPanelOpenShp.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "断面取得線（河川）のポリラインのシェープファイル（入力ファイルまたはフォルダ）", 4, 2, null, new Color(0, 0, 0)));
		jPanelOpenShp.setLayout(new BorderLayout());
		// 2 is SwingConstants.LEFT, so path text is left-aligned; numeric fields further down use
		// RIGHT.
		this.jTextFieldOpenShp.setHorizontalAlignment(2);
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		this.jButtonOpenShp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// The file-or-folder radio state is read at click time, so the chooser follows the
				// mode selected at that moment.
				DialogOpen.selectOpenShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		this.jButtonOpenShp.setText("選択...");
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);

		//入力のシェープファイルのフィールド名
		jPanelFieldNameOpen.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "入力のシェープファイルのフィールド名", 4, 2, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFieldNameOpen);
		jPanelFieldNameOpen.setLayout(new GridLayout(0, 6, 0, 0));
		// The default attribute field name is "id", until a settings file replaces it.
		jTextFieldFieldNameOpen.setText("id");
		jTextFieldFieldNameOpen.setColumns(10);
		jPanelFieldNameOpen.add(jTextFieldFieldNameOpen);

		jPanelPolylineOrder.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "入力のシェープファイルのポリランの点列の順序、TIFF(標高)のZ値を参照", 4, 2, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelPolylineOrder);
		jPanelPolylineOrder.setLayout(new GridLayout(0, 3, 0, 0));
		buttonGroupPolylineOrder.add(jRedioButtonPolylineOrderDefault);
		jPanelPolylineOrder.add(jRedioButtonPolylineOrderDefault);
		buttonGroupPolylineOrder.add(jRedioButtonPolylineOrderUpward);
		// Low-to-high is the default point order; the three buttons share one group, so exactly
		// one stays selected.
		jRedioButtonPolylineOrderUpward.setSelected(true);
		jPanelPolylineOrder.add(jRedioButtonPolylineOrderUpward);
		buttonGroupPolylineOrder.add(jRedioButtonPolylineOrderDownward);
		jPanelPolylineOrder.add(jRedioButtonPolylineOrderDownward);

		jPanelCenter.add(jLabelSpace0);

		//平面直角座標系番号
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", 4, 2, null, null));
		// The combo items come from SwingUtil, and getCoordSystemNumber turns the selected index
		// into a number starting at 1.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);

		//TIFF(標高)ファイル(入力フォルダ）
		this.jTextFieldOpenTif.setHorizontalAlignment(2);
		jPanelCenter.add(jPanelOpenTif);
		jPanelOpenTif.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIFF(標高)ファイル(入力フォルダ）", 4, 2, null, new Color(0, 0, 0)));
		jPanelOpenTif.setLayout(borderLayout6);
		this.jButtonOpenTif.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// Unlike the shapefile chooser, this one always passes false, whatever the
				// file-or-folder radio buttons say.
				DialogOpen.selectOpenTif(	false, 	//isSchooseFileOrFolder
						jTextFieldOpenTif, 			//jTextField
						0, 							//interval
						appMediator.getLandFrame());//parentFrame
			}
		});
		this.jButtonOpenTif.setText("選択...");
		jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);

		jPanelCenter.add(jLabelSpace1);

		//断面の取得間隔
		jPanelSectionAcquisitionInterval.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "断面の取得間隔（メートル）", 4, 2, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSectionAcquisitionInterval);
		jPanelSectionAcquisitionInterval.setLayout(new GridLayout(0, 6, 0, 0));
		this.jTextFieldSectionAcquisitionInterval.setHorizontalAlignment(SwingConstants.RIGHT);
		// This text default matches the 100.0 fallback used by getSectionAcquisitionInterval.
		this.jTextFieldSectionAcquisitionInterval.setText("100.0");
		this.jTextFieldSectionAcquisitionInterval.setColumns(10);
		jPanelSectionAcquisitionInterval.add(this.jTextFieldSectionAcquisitionInterval);

		//横断線の幅
		jPanelWidthOfTransverseLine.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "横断線の幅（片側、メートル）", 4, 2, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelWidthOfTransverseLine);
		jPanelWidthOfTransverseLine.setLayout(new GridLayout(0, 6, 0, 0));
		// The text default here is 10.0, while getWidthOfTransverseLine falls back to 50.0 when
		// the field is empty or not numeric.
		this.jTextFieldWidthOfTransverseLine.setText("10.0");
		this.jTextFieldWidthOfTransverseLine.setHorizontalAlignment(SwingConstants.RIGHT);
		this.jTextFieldWidthOfTransverseLine.setColumns(10);
		jPanelWidthOfTransverseLine.add(this.jTextFieldWidthOfTransverseLine);

		this.jPanelCenter.add(jLabelSpace2);

		jPanelInsertCrossPoint.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "オプション", 4, 2, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelInsertCrossPoint);
		jPanelInsertCrossPoint.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelInsertCrossPoint.add(jCheckBoxInsertCrossPoint);

		//CSVファイル（出力フォルダ）
		jPanelSaveCsv0.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "CSVファイル（出力フォルダ）河川別の横断", 4, 2, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveCsv0);
		jPanelSaveCsv0.setLayout(new BorderLayout());
		this.jTextFieldSaveCsv0.setHorizontalAlignment(2);
		jPanelSaveCsv0.add(jTextFieldSaveCsv0, BorderLayout.CENTER);
		this.jButtonSaveCsv0.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// Both CSV choosers pass false and a zero interval, the same arguments as the TIFF
				// chooser.
				DialogSave.selectSaveCsv(	false, 	//isSchooseFileOrFolder
						jTextFieldSaveCsv0, 		//jTextField
						0, 							//interval
						appMediator.getLandFrame());//parentFrame
			}
		});
		this.jButtonSaveCsv0.setText("選択...");
		jPanelSaveCsv0.add(jButtonSaveCsv0, BorderLayout.EAST);

		//CSVファイル（出力フォルダ）河川別の最深河床
		jPanelSaveCsv1.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "CSVファイル（出力フォルダ）河川別の最深河床", 4, 2, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveCsv1);
		jPanelSaveCsv1.setLayout(new BorderLayout());
		this.jTextFieldSaveCsv1.setHorizontalAlignment(2);
		jPanelSaveCsv1.add(jTextFieldSaveCsv1, BorderLayout.CENTER);
		this.jButtonSaveCsv1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				DialogSave.selectSaveCsv(	false, 	//isSchooseFileOrFolder
						jTextFieldSaveCsv1, 		//jTextField
						0, 							//interval
						appMediator.getLandFrame());//parentFrame
			}
		});
		this.jButtonSaveCsv1.setText("選択...");
		jPanelSaveCsv1.add(jButtonSaveCsv1, BorderLayout.EAST);

		this.getContentPane().add(this.jPanelSouth, BorderLayout.SOUTH);

		this.jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// The help key is the class name, so renaming the class does not change which help
				// page opens.
				DialogHelp.processHelp("TIFFElevToSection4Dialog");
			}
		});
		this.jPanelSouth.add(this.jButtonHelp);

	}
	/**
	 * イニシャルファイルを読み込む。および保存する。
	 * @param isLoad
	 * @param file
	 */
	void updateIni(boolean isLoad, File file) {

		// A new DialogInit is made on every call, keyed by menu name and action class name, so
		// each load or save starts from a fresh store.
		DialogInit di = new DialogInit(this.menuName,this.classNameAction);

		//イニシャルファイルの読み込み
		if(isLoad){
			// A null file means the default settings location, used at construction and on OK; a
			// chosen file comes from the "設定を開く" button.
			if(file == null){
				di.readFile();
			}else{
				di.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each radio button in a group is stored under its own key, so a load can restore
		// whichever one was selected.
		di.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isLoad);
		di.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isLoad);

        // These key strings are what settings files contain, so renaming one stops older files
        // from filling that widget.
        di.updateIni(this.jTextFieldOpenShp, "jTextFieldOpenShp", isLoad);
        di.updateIni(this.jTextFieldFieldNameOpen, "jTextFieldFieldNameOpen", isLoad);
        di.updateIni(this.jRedioButtonPolylineOrderDefault, "jRedioButtonPolylineOrderDefault", isLoad);
        di.updateIni(this.jRedioButtonPolylineOrderUpward, "jRedioButtonPolylineOrderUpward", isLoad);
        di.updateIni(this.jRedioButtonPolylineOrderDownward, "jRedioButtonPolylineOrderDownward", isLoad);
        di.updateIni(this.jTextFieldOpenTif, "jTextFieldOpenTif", isLoad);

        di.updateIni(this.jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isLoad);
        di.updateIni(this.jTextFieldSectionAcquisitionInterval, "jTextFieldSectionAcquisitionInterval", isLoad);
        di.updateIni(this.jTextFieldWidthOfTransverseLine, "jTextFieldWidthOfTransverseLine", isLoad);
        di.updateIni(this.jCheckBoxInsertCrossPoint, "jCheckBoxInsertCrossPoint", isLoad);
        di.updateIni(this.jTextFieldSaveCsv0, "jTextFieldSaveCsv0", isLoad);
        di.updateIni(this.jTextFieldSaveCsv1, "jTextFieldSaveCsv1", isLoad);
        
		//イニシャルファイルの保存
		if(!isLoad){
			// Saving happens only after every widget above has been copied into di, so the file
			// holds the current dialog state.
			if(file == null){
				di.saveFile();
			}else{
				di.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}else{
			//イニシャルファイル読み込み後、ボタンを有効にする。
			updateEnabled();
		}
	}
	/**
	 * ボタンを有効にする。
	 */
	private void updateEnabled() {
	}
	/**
	 * ダイアログを使用可能な状態にする。
	 */
	void initialize(){

		//ボタンを有効にする。
		updateEnabled();

		// Resets the result so that an OK from an earlier showing does not carry over when the
		// dialog is shown again.
		isOK = false;
	}
	/**
	 * 実行ボタンが押されたかどうかを返す。
	 * @return true...実行ボタンが押された
 	 */
	boolean isOK() {
		return this.isOK;
	}
	/**
	 * 入力ファイルがファイルかどうか
	 * @return
	 */
	boolean isFileOrFolderFile(){
		// The folder button shares this group, so false here means folder mode.
		return this.jRadioButtonFileOrFolderFile.isSelected();
	}
	/**
	 * 入力のシェープファイルを返す。
	 * @return
	 */
	String getOpenShp(){
		// Returns the raw text, which is a file or a folder path depending on isFileOrFolderFile.
		return this.jTextFieldOpenShp.getText();
	}
	/**
	 * 入力のシェープファイルのフィールド名を返す。
	 * @return
	 */
	String getFieldNameOpen(){
		return this.jTextFieldFieldNameOpen.getText();
	}
	/**
	 * ファイルに記録されている順序。
	 * @return
	 */
	boolean isPolylineOrderDefault(){
		// At most one of the three polyline-order getters returns true, because the buttons share
		// buttonGroupPolylineOrder.
		return this.jRedioButtonPolylineOrderDefault.isSelected();
	}
	/**
	 * 低い方から高い方へのポリラインの順序。
	 * @return
	 */
	boolean isPolylineOrderUpward(){
		return this.jRedioButtonPolylineOrderUpward.isSelected();
	}

	/**
	 * 高い方から低い方へのポリラインの順序。
	 * @return
	 */
	boolean isPolylineOrderDownward(){
		return this.jRedioButtonPolylineOrderDownward.isSelected();
	}
	/**
	 * TIFFフォルダを返す。
	 * @return
	 */
	String getOpenTif(){
		return this.jTextFieldOpenTif.getText();
	}
	/**
	 * 断面の取得間隔を返す。
	 * @return
	 */
	double getSectionAcquisitionInterval(){

		String value =  this.jTextFieldSectionAcquisitionInterval.getText();

		// Empty or non-numeric text yields 100.0 instead of an exception, so "abc" or "" both give
		// 100.0.
		if(value == null || value.length() == 0){
			return 100.0;
		}
		if(!StringUtil.isNumber(value)){
			return 100.0;
		}
		// Only text that passes StringUtil.isNumber gets here; for example "250" returns 250.0.
		// The range is not checked, so zero or negative values pass through.
		return StringUtil.parseDouble(value);

	}

	/**
	 * 横断線の幅を返す。
	 * @return
	 */
	double getWidthOfTransverseLine(){

		String value =  this.jTextFieldWidthOfTransverseLine.getText();

		// Empty or non-numeric text yields 50.0, not the 10.0 placed in the field by jbInit.
		if(value == null || value.length() == 0){
			return 50.0;
		}
		if(!StringUtil.isNumber(value)){
			return 50.0;
		}
		// Returns the parsed value as entered, with no range check.
		return StringUtil.parseDouble(value);
	}
	/**
	 * 	横断線と断面取得線の交差位置を挿入するかどうか。
	 * @return
	 */
	boolean doInsertCrossPoint(){
		return this.jCheckBoxInsertCrossPoint.isSelected();
	}
	/**
	 * 	CSVファイルを返す。
	 * @return
	 */
	String getSaveCsv0(){
		// Output path for the per-river cross sections, matching the label on jPanelSaveCsv0; the
		// text is returned unchecked.
		return this.jTextFieldSaveCsv0.getText();
	}

	/**
	 * 	CSVファイルを返す。
	 * @return
	 */
	String getSaveCsv1(){
		// Output path for the per-river deepest riverbed, from jPanelSaveCsv1; this text is not
		// validated either.
		return this.jTextFieldSaveCsv1.getText();
	}
	/**
	 * 平面直角座標系番号を返す。
	 * @return
	 */
	int getCoordSystemNumber() {

		// Converts the 0-based index to a 1-based number: the first item gives 1, and the -1 that
		// an empty selection returns gives 0.
		int retval = this.jComboBoxCoordSystemNumber.getSelectedIndex() + 1;

		return retval;
	}
	/**
	 * 各フィールドの入力チェック
	 * @return true...入力OK
	 */
	private boolean checkValid() {

		// 参照するTIFファイルのフォルダ
		if(!SwingUtil.checkString(	this.menuName,
									"参照するTIFファイルのフォルダ",
									this.jTextFieldOpenTif ) ){
			// Only the TIFF folder field is checked; the shapefile, field name and CSV paths may
			// be empty when OK succeeds.
			return false;
		}
		return true;
	}

	/**
	 * ダイアログを親フレームの中央に表示する。
	 * @param parent
	 */
	void setLocationToCenter(JFrame parent) {

		// For a 1000-pixel-wide frame and a 400-pixel dialog, the offset is (1000-400)/2 = 300.
		Dimension dialogSize = getSize();
		// Uses the current sizes, so call this after the dialog has been sized, for example by
		// pack, or the centering uses a zero size.
		Dimension frameSize = parent.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point p = parent.getLocation();
		p.translate((frameSize.width - dialogSize.width) / 2,
				(frameSize.height - dialogSize.height) / 2);
		// Keeps the dialog on screen: with a 1920-pixel screen, a 400-pixel dialog and a computed
		// x of 1800, x becomes 1520; a negative x becomes 0.
		p.x = Math.max(0, Math.min(p.x, screenSize.width - this.getSize().width));
		p.y = Math.max(0, Math.min(p.y, screenSize.height - this.getSize().height));
		this.setLocation(p.x, p.y);

	}
	/**
	 * OKボタン処理
	 */
	private void processButtonOK() {

		//各フィールドの入力チェック
		if(!checkValid()){
			// On a failed check the dialog stays open and nothing is saved, so the user can
			// correct the field.
			return;
		}

		//イニシャルファイルの保存
		this.updateIni(false,null);

		//終了
		this.isOK = true;

		// Disposing releases the modal wait in the caller, which then reads isOK and the getters;
		// the widgets keep their values after dispose.
		this.dispose();

	}
	/**
	 * キャンセルボタン処理
	 */
	private void processButtonCancel(){

		// Cancel does not save, so edits made in this showing are not written to the settings
		// file.
		this.isOK = false;

		this.dispose();
	}

	/**
	 * 設定の保存ボタン処理
	 */
	private void processButtonInitSave() {

		// Saves the current values to a user-chosen file without closing the dialog; when no file
		// is returned, nothing is written.
		File f = DialogInit.getFileSave(this.menuName, this);

		if(f != null){
			this.updateIni(false,f);
		}
	}
	/**
	 * 設定を開く
	 */
	private void processButtonInitOpen() {

		File f = DialogInit.getFileOpen(this.menuName, this);

		if(f != null){
			// Loading goes through the same updateIni as construction, so widget values are
			// replaced and updateEnabled runs afterwards.
			this.updateIni(true, f);
		}
	}
}
