/*
 * Modal Swing dialog that collects settings for turning point files (.csv, .txt, .dat) into a DXF
 * file: the input file or folder, the extension, which columns hold survey X, Y and elevation, a
 * header flag, a layer-name column or default layer name, and the output path. The constructor
 * builds the widgets, fills the column combo boxes, then loads saved settings through DialogInit,
 * so stored values overwrite the built-in defaults. OK checks the input path, writes the current
 * settings to the default settings store, sets the OK flag and disposes the dialog. Cancel only
 * clears the flag. After the modal dialog returns, the caller reads the choices through the
 * package-level getters.
 */
package ixdefen.main.csv;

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
import javax.swing.JFileChooser;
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
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.LastFolder;

class CSVCsvToDxf0Dialog extends JDialog {


	private static final long serialVersionUID = 1L;

	/**
	 * Shown in the title and passed to DialogInit, SwingUtil.checkString and the settings file
	 * choosers, so it names this dialog's saved settings.
	 */
	private String menuName;

	/**
	 * アクションのクラス名
	 */
	private String classNameAction;
	/**
	 * Supplies the land frame that owns the DXF save chooser and the land report used when reading
	 * or saving a settings file the user picked.
	 */
	private AppMediator appMediator;

	/**
	 * Result flag. It is set true only after checkValid passes in processButtonOk, and cleared by
	 * Cancel and by initialize.
	 */
	private boolean isOK;
	/**
	 * Created on first use in selectOpenCsv and kept afterwards, so later opens start in the
	 * folder last browsed.
	 */
	private JFileChooser jFileChooserOpenCsv;
	/**
	 * Each of the four column combos holds the same 26 entries from initComboBox2, so a selected
	 * index is a zero-based column number.
	 */
	private final JComboBox jComboBoxCoordXYZ = new JComboBox();
	private final JComboBox jComboBoxCoordXYY = new JComboBox();
	private final JComboBox jComboBoxCoordXYX = new JComboBox();
	private final JComboBox jComboBoxLayerColumn = new JComboBox();
	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenCsv = new JPanel();
	private final JButton jButtonOpenCsv = new JButton();
	private final BorderLayout bl_jPanelOpenCsv = new BorderLayout();
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JLabel jLabelCoordXYY = new JLabel();
	private final GridLayout gridLayout3 = new GridLayout();
	private final JLabel jLabelCoordXYX = new JLabel();
	private final JPanel jPanelCoordXYMain = new JPanel();
	private final JLabel jLabelCoordXYZ = new JLabel();
	private final GridLayout gridLayout8 = new GridLayout();
	private final JCheckBox jCheckBoxHasHeader = new JCheckBox();

	private final JPanel jPanelOption = new JPanel();
	private final JPanel jPanelFormat = new JPanel();
	private final GridLayout gridLayout4 = new GridLayout();
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton();
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton();
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JRadioButton jRadioButtonFormatDat = new JRadioButton();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelSaveDxf = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton();
	private final JPanel jPanelLayerColumn = new JPanel();
	private final JCheckBox jCheckBoxLayerColumn = new JCheckBox();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelLayerNameDefault = new JPanel();
	private final JTextField jTextFieldLayerNameDefault = new JTextField();
	private final JLabel jLabelSpace1 = new JLabel("");

	/**
	 * コンストラクタ1
	 */
	CSVCsvToDxf0Dialog(String menuName,String classNameAction,File file,AppMediator appMediator){
		// The title joins the menu name with a note that the dialog supports batch processing
		// across several menus.
		setTitle(
			menuName +" --- " + 
			"「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			// An exception from building the GUI is only printed, so construction continues with
			// the combo setup and settings load.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This must run before updateIni: the saved combo indexes, and the default
		// setSelectedIndex(3), need the 26 items to be present already.
		initComboBox1();		// コンボボックス1の初期化
		// Reads settings (readMode true). A null file means the default store; otherwise the given
		// file is read.
		updateIni(true,file);
	}

	/**
	 * GUIの実装
	 * 
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
		jTextFieldLayerNameDefault.setText("0");
		jTextFieldLayerNameDefault.setColumns(10);
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent ev) {
										processButtonOk();
									}
								});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent ev) {
										processButtonCancel();
									}
								});
		// Modal, so showing the dialog blocks the caller until one of the buttons disposes it.
		setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent ev) {
										processButtonInitSave();
									}
								});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent ev) {
										processButtonInitOpen();
									}
								});
		jPanelFormat.setBorder(new TitledBorder(null, "拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelFormat.setLayout(gridLayout4);
		gridLayout4.setColumns(3);
		gridLayout4.setRows(0);
		jRadioButtonFormatCsv.setSelected(true);
		jRadioButtonFormatCsv.setText("CSVファイル(.csv)");
		jRadioButtonFormatCsv.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent ev) {
										updateEnabled();
									}
								});
		jRadioButtonFormatTxt.setText("テキストファイル(.txt)");
		jRadioButtonFormatTxt.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent ev) {
										updateEnabled();
									}
								});
		jRadioButtonFormatDat.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent ev) {
										updateEnabled();
									}
								});
		jTextFieldOpenCsv.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポイントファイル(.csv .txt .dat)入力"
						, TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenCsv.setLayout(bl_jPanelOpenCsv);
		jButtonOpenCsv.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent ev) {
										selectOpenCsv();
									}
								});
		// Ten rows, one for each component added below in order: file/folder choice, input path,
		// extension, coordinate columns, options, spacer, layer column, default layer name, spacer
		// and output path.
		jPanelCenter.setLayout(new GridLayout(10,1,0,0));
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定"
						, TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileOrFolder);
				// Two columns put the file and folder radio buttons side by side.
				jPanelFileOrFolder.setLayout(new GridLayout(0,2,0,0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
				jRadioButtonFileOrFolderFile.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ev) {
							updateEnabled();
						}
					});
				// File mode is the default until saved settings are loaded.
				jRadioButtonFileOrFolderFile.setSelected(true);
				jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
				jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent ev) {
							updateEnabled();
						}
					});
				jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jButtonOpenCsv.setText("選択...");
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenCsv);
		jRadioButtonFormatDat.setText("テキストファイル(.dat)");
		buttonGroupFormat.add(jRadioButtonFormatCsv);
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		buttonGroupFormat.add(jRadioButtonFormatDat);
		jPanelFormat.add(jRadioButtonFormatCsv, null);
		jPanelFormat.add(jRadioButtonFormatTxt, null);
		jPanelFormat.add(jRadioButtonFormatDat, null);
		jPanelCenter.add(jPanelFormat);
		jLabelCoordXYY.setText("Y(測量座標)");
		gridLayout3.setColumns(6);
		gridLayout3.setRows(0);
		jLabelCoordXYX.setText("X(測量座標)");
		jPanelCoordXYMain.setBorder(new TitledBorder(null, "座標値の列", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six columns give one row of label/combo pairs in X, Y, elevation order.
		jPanelCoordXYMain.setLayout(gridLayout3);
		jLabelCoordXYZ.setText("標高値(m)　");
		jPanelCoordXYMain.add(jLabelCoordXYX, null);
		jPanelCoordXYMain.add(jComboBoxCoordXYX, null);
		jPanelCoordXYMain.add(jLabelCoordXYY, null);
		jPanelCoordXYMain.add(jComboBoxCoordXYY, null);
		jPanelCoordXYMain.add(jLabelCoordXYZ, null);
		jPanelCoordXYMain.add(jComboBoxCoordXYZ, null);
		jPanelCenter.add(jPanelCoordXYMain);
		gridLayout8.setColumns(1);
		jCheckBoxHasHeader.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent ev) {
										updateEnabled();
									}
								});
		jCheckBoxHasHeader.setText("一行目はヘッダ");
		jPanelOption.setBorder(new TitledBorder(null, "その他", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelOption.setLayout(gridLayout8);
		jPanelCenter.add(jPanelOption);
		jPanelOption.add(jCheckBoxHasHeader, null);
		jPanelCenter.add(jLabelSpace0);
		jPanelLayerColumn.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "レイヤ名の列", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelLayerColumn);
			GridLayout layout = new GridLayout();
			layout.setColumns(2);
			layout.setRows(0);
			jPanelLayerColumn.setLayout(layout);
			jCheckBoxLayerColumn.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent ev) {
										updateEnabled();
									}
								});
			// On by default, so the layer column combo starts enabled and the default-name field
			// starts disabled.
			jCheckBoxLayerColumn.setSelected(true);
			jCheckBoxLayerColumn.setText("レイヤ名にする列がある");
			jPanelLayerColumn.add(jCheckBoxLayerColumn);
			jPanelLayerColumn.add(jComboBoxLayerColumn);
		jPanelLayerNameDefault.setBorder(new TitledBorder(null, "デフォルトのレイヤ名、通常は半角のゼロ「0」", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelLayerNameDefault);
			// Five columns in one row keep the short text field at about a fifth of the panel
			// width.
			jPanelLayerNameDefault.setLayout(new GridLayout(0,5,0,0));
			jPanelLayerNameDefault.add(jTextFieldLayerNameDefault);
		jPanelCenter.add(jLabelSpace1);
		jPanelSaveDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポイントのDXFファイル(出力)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveDxf);
		jPanelSaveDxf.setLayout(new BorderLayout());
		jTextFieldSaveDxf.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jButtonSaveDxf.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent ev) {
										// Passes the current file/folder choice so the output
										// chooser works in the same mode as the input. Whatever it
										// picks is written into jTextFieldSaveDxf.
										DialogSave.selectSaveDxf(
											jRadioButtonFileOrFolderFile.isSelected(),
											jTextFieldSaveDxf,0,
											appMediator.getLandFrame());
									}
								});
		jButtonSaveDxf.setText("選択...");
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent ev) {
										// The help key is this dialog's class name as a literal
										// string.
										DialogHelp.processHelp("CSVCsvToDxf0Dialog");
									}
								});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}

	/**
	 * コンボボックス1の初期化
	 */
	private void initComboBox1(){
		initComboBox2(jComboBoxCoordXYX);
		initComboBox2(jComboBoxCoordXYY);
		initComboBox2(jComboBoxCoordXYZ);
		initComboBox2(jComboBoxLayerColumn);
		// Defaults map to columns 1, 2, 3 and 4 (A, B, C, D): X, Y, elevation, then layer name.
		// Saved settings may replace them.
		jComboBoxCoordXYX.setSelectedIndex(0);
		jComboBoxCoordXYY.setSelectedIndex(1);
		jComboBoxCoordXYZ.setSelectedIndex(2);
		jComboBoxLayerColumn.setSelectedIndex(3);
	}

	/**
	 * コンボボックス2の初期化
	 */
	private void initComboBox2(JComboBox jComboBox){
		// The items are added in order, so index i shows column i+1 with its letter. For example,
		// index 9 is "10 J".
		jComboBox.addItem(" 1 A");
		jComboBox.addItem(" 2 B");
		jComboBox.addItem(" 3 C");
		jComboBox.addItem(" 4 D");
		jComboBox.addItem(" 5 E");
		jComboBox.addItem(" 6 F");
		jComboBox.addItem(" 7 G");
		jComboBox.addItem(" 8 H");
		jComboBox.addItem(" 9 I");
		jComboBox.addItem("10 J");
		jComboBox.addItem("11 K");
		jComboBox.addItem("12 L");
		jComboBox.addItem("13 M");
		jComboBox.addItem("14 N");
		jComboBox.addItem("15 O");
		jComboBox.addItem("16 P");
		jComboBox.addItem("17 Q");
		jComboBox.addItem("18 R");
		jComboBox.addItem("19 S");
		jComboBox.addItem("20 T");
		jComboBox.addItem("21 U");
		jComboBox.addItem("22 V");
		jComboBox.addItem("23 W");
		jComboBox.addItem("24 X");
		jComboBox.addItem("25 Y");
		jComboBox.addItem("26 Z");
	}

	/**
	 * Iniファイルの読込み・保存
	 * 
	 * @param readMode true なら読込み、false なら保存
	 * @param file 設定ファイル、null なら既定のファイル
	 */
	void updateIni(boolean readMode,File file) {
		// A new DialogInit is built on every call, keyed by menu name and action class name, so
		// read and save always use the same keys.
		DialogInit di = new DialogInit(menuName,classNameAction);
		if(readMode){
			// For reads, the file has to be loaded before the per-widget calls below so they have
			// values to apply.
			if(file == null)
				di.readFile();
			else
				di.readFile(file.getAbsolutePath(),appMediator.getLandReport());
		}
		// Each call moves one widget's state, under a key equal to its field name, in the
		// direction readMode gives. Keys already saved depend on these names, so renaming a key
		// drops its stored value.
		di.updateIni(jRadioButtonFileOrFolderFile,"jRadioButtonFileOrFolderFile",readMode);
		di.updateIni(jRadioButtonFileOrFolderFolder,"jRadioButtonFileOrFolderFolder",readMode);
		di.updateIni(jTextFieldOpenCsv,"jTextFieldOpenCsv",readMode);
		di.updateIni(jRadioButtonFormatCsv,"jRadioButtonFormatCsv",readMode);
		di.updateIni(jRadioButtonFormatTxt,"jRadioButtonFormatTxt",readMode);
		di.updateIni(jRadioButtonFormatDat,"jRadioButtonFormatDat",readMode);
		di.updateIni(jComboBoxCoordXYX,"jComboBoxCoordXYX",null,readMode);
		di.updateIni(jComboBoxCoordXYY,"jComboBoxCoordXYY",null,readMode);
		di.updateIni(jComboBoxCoordXYZ,"jComboBoxCoordXYZ",null,readMode);
		di.updateIni(jCheckBoxHasHeader,"jCheckBoxHasHeader",readMode);
		di.updateIni(jCheckBoxLayerColumn,"jCheckBoxLayerColumn",readMode);
		di.updateIni(jComboBoxLayerColumn,"jComboBoxLayerColumn",null,readMode);
		di.updateIni(jTextFieldLayerNameDefault,"jTextFieldLayerNameDefault",readMode);
		
		di.updateIni(jTextFieldSaveDxf,"jTextFieldSaveDxf",readMode);
		// For saves, the file is written only after every widget value has been gathered above.
		if(!readMode){
			if(file == null)
				di.saveFile();
			else
				di.saveFile(file.getAbsolutePath(),appMediator.getLandReport());
		}else
			updateEnabled();
	}

	/**
	 * コンポーネントの有効・無効化
	 */
	private void updateEnabled() {
		boolean enabled;

		// レイヤ名の列
		enabled = jCheckBoxLayerColumn.isSelected();
		jComboBoxLayerColumn.setEnabled(enabled);
		jTextFieldLayerNameDefault.setEnabled(!enabled);
	}

	// ================= 公開用メソッド =================

	/**
	 * 再利用時の初期化
	 */
	void initialize(){
		// Refreshes enabled states and clears the flag, so an OK from an earlier showing does not
		// carry over when the dialog is reused.
		updateEnabled();
		isOK = false;
	}

	/**
	 * 実行後のステータス
	 * 
	 * @return OK で閉じられたら true
	 */
	boolean isOK(){
		return isOK;
	}


	boolean isFileOrFolderFile(){
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	String getOpenCsv(){
		return jTextFieldOpenCsv.getText();
	}

	boolean isFormatCsv(){
		return jRadioButtonFormatCsv.isSelected();
	}

	boolean isFormatTxt(){
		return jRadioButtonFormatTxt.isSelected();
	}

	boolean isFormatDat(){
		return jRadioButtonFormatDat.isSelected();
	}

	/**
	 * Returns the index chosen in the survey X combo. For example, " 1 A" gives 0.
	 */
	int getColumnIndexMathY(){
		return jComboBoxCoordXYX.getSelectedIndex();
	}

	/**
	 * Returns the index chosen in the survey Y combo.
	 */
	int getColumnIndexMathX(){
		return jComboBoxCoordXYY.getSelectedIndex();
	}

	/**
	 * Zero-based index of the elevation column.
	 */
	int getColumnIndexMathZ(){
		return jComboBoxCoordXYZ.getSelectedIndex();
	}

	boolean hasHeader(){
		return jCheckBoxHasHeader.isSelected();
	}

	String getSaveDxf(){
		return jTextFieldSaveDxf.getText();
	}

	boolean isLayerColumn(){
		return jCheckBoxLayerColumn.isSelected();
	}

	String getLayerNameDefault(){
		// A null or empty field gives "0". For example, clearing the field and pressing OK still
		// gives "0".
		String str = jTextFieldLayerNameDefault.getText();
		if(str == null || str.length() <= 0)
			return "0";
		else
			return str;
	}

	/**
	 * Zero-based layer column index. The combo keeps its value even while disabled, so callers
	 * should check isLayerColumn first.
	 */
	int getLayerColumn(){
		return jComboBoxLayerColumn.getSelectedIndex();
	}


	// 妥当性のチェック
	private boolean checkValid(){
		// Only the input path is checked, labelled "入力" under the menu name. On failure the dialog
		// stays open and nothing is saved.
		if(!SwingUtil.checkString(menuName,"入力",jTextFieldOpenCsv))
			return false;
		return true;
	}

	private void selectOpenCsv(){
		if(jFileChooserOpenCsv == null){
			jFileChooserOpenCsv = new JFileChooser();
			// Key 310 is used both to restore the starting folder here and to record the chosen
			// one below.
			LastFolder.updateCurrentDirectory(jFileChooserOpenCsv,310);
		}

		// The mode is reset on every call because the file/folder radio choice may have changed
		// since the chooser was created.
		if(jRadioButtonFileOrFolderFile.isSelected())
			jFileChooserOpenCsv.setFileSelectionMode(JFileChooser.FILES_ONLY);
		else
			jFileChooserOpenCsv.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		int retval = jFileChooserOpenCsv.showOpenDialog(this);
		// Cancelling or closing the chooser leaves the path field unchanged.
		if(retval != JFileChooser.APPROVE_OPTION)
			return;
		File file = jFileChooserOpenCsv.getSelectedFile();
		if(file == null)
			return;
		LastFolder.setFolderName(file,310,null);
		jTextFieldOpenCsv.setText(file.getAbsolutePath());
	}

	/**
	   * この独自ダイアログを親フレームの中央に位置づける(画面内に収める)。
	   */
	void setLocationToCenter(JFrame frame){
		Dimension framesize = frame.getSize();
		Dimension dlgsize = getSize();
		Dimension scrnsize = getToolkit().getScreenSize();
		Point parentpos = frame.getLocation();
		// The offset centres the dialog on the frame. For example, a frame at (100,50) sized
		// 800x600 with a 400x300 dialog gives (100+200, 50+150) = (300,200).
		parentpos.translate(
			(framesize.width - dlgsize.width)/2,
			(framesize.height - dlgsize.height)/2);
		// Clamps into the screen: at most screen size minus dialog size, and at least 0. On a
		// 1024-pixel-wide screen a 400-wide dialog at x=900 moves to 624, and a negative x becomes
		// 0.
		parentpos.x = Math.max(0,Math.min(
			parentpos.x,scrnsize.width - getSize().width));
		parentpos.y = Math.max(0,Math.min(
			parentpos.y,scrnsize.height- getSize().height));
		setLocation(parentpos.x, parentpos.y);
	}

	// =============== ActionListener ===============

	private  void processButtonOk(){
		if(!checkValid())
			return;
		// Saves to the default settings store before setting the flag, so the next opening of this
		// menu starts with these values.
		updateIni(false,null);
		isOK = true;
		// dispose ends the modal wait, and the caller then checks isOK.
		dispose();
	}

	private  void processButtonCancel(){
		isOK = false;
		dispose();
	}

	private  void processButtonInitSave(){
		// A null result means the user cancelled the chooser, and nothing is written.
		File file = DialogInit.getFileSave(menuName,this);
		if(file != null)
			updateIni(false,file);
	}

	private  void processButtonInitOpen(){
		// Loading replaces every widget value and then refreshes enabled states through updateIni.
		File file = DialogInit.getFileOpen(menuName,this);
		if(file != null)
			updateIni(true,file);
	}

}
