/*
 * Shows a modal Swing dialog that gathers the settings for a batch run comparing SIMA coordinate
 * data with LAS points: the inputs, a search radius, a 2D circle or 3D cylinder search, the CSV
 * and DXF outputs, the coordinate decimal places and the DXF entities. The constructor builds the
 * components in jbInit and then calls updateIni(true, ...), which loads saved values over the
 * built-in defaults and refreshes which fields are enabled. OK checks the LAS field, saves every
 * field to the default settings store, sets isOK and disposes; Cancel disposes with isOK false.
 * The caller reads the results through the package-private getters, and the settings buttons save
 * or load the same fields through a chosen file.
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
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/** LAS座標間の標高差（バッチ処理）のダイアログクラス */
class LASGetAltitudeDifference4Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	
	/**
	 * menuName sets the title prefix and, together with classNameAction, keys the DialogInit
	 * settings; menuName is also passed to the validation message and the settings file choosers.
	 */
	private String menuName,classNameAction;
	/**
	 * Set to true only by processOk after checkValid passes; Cancel and initialize set it to
	 * false, so a dispose without a confirmed OK reads as not confirmed.
	 */
	private boolean isOK;
	/**
	 * Gives the land frame used as the parent of every file chooser, and the land report passed to
	 * DialogInit when settings go to or come from an explicit file.
	 */
	private AppMediator appMediator;
	
	LASGetAltitudeDifference4Dialog(String menuName, String classNameAction, File fileInit, AppMediator appMediator) {
		super();
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// If jbInit throws, the stack trace is printed and construction still goes on to load
		// settings.
		try {
			jbInit();
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after jbInit because it writes loaded values into the components built there, so
		// the stored values override the defaults set there (radius 0.5, height 1.0, text height
		// 0.1, 3 decimal places); a null fileInit reads the default settings.
		updateIni(true, fileInit);//初期設定を読む
	}
	
	/** 画面要素の宣言 */
	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JButton jButtonOpenLas = new JButton();
	private final JPanel jPanelOpenLas = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final BorderLayout bl_jPanelOpenLas = new BorderLayout();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelOpenSim = new JPanel();
	private final JTextField jTextFieldOpenSim = new JTextField();
	private final JButton jButtonOpenSim = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelRadius = new JPanel();
	private final JTextField jTextFieldRadius01 = new JTextField();
	private final JPanel jPanelSaveDxf0 = new JPanel();
	private final JTextField jTextFieldSaveDxf0 = new JTextField();
	private final JButton jButtonSaveDxf0 = new JButton();
	private final JLabel jLabelSpace3 = new JLabel("");
	private final JPanel jPanelDxfEntiry = new JPanel();
	private final JCheckBox jCheckBoxDxfEntityCircle = new JCheckBox("円（標高調整用基準点を中心）");
	private final JCheckBox jCheckBoxDxfEntityPoint = new JCheckBox("点（円内のLASのポイント）");
	private final JCheckBox jCheckBoxDxfEntityText = new JCheckBox("テキスト(基準点名)");
	private final JTextField jTextFieldDxfTextHeight = new JTextField();
	private final JPanel jPanelSearch = new JPanel();
	private final JRadioButton jRadioButtonSearchCircle = new JRadioButton("座標データを中心とする円(2D)");
	private final JRadioButton jRadioButtonSearchCylinder = new JRadioButton("座標データを中心とする円柱(3D)");
	private final ButtonGroup buttonGroupSearch = new ButtonGroup();
	private final JPanel jPanelCylinderHeight = new JPanel();
	private final JTextField jTextFieldCylinderHeight = new JTextField();
	private final JPanel JPanelSaveCsvElev = new JPanel();
	private final JTextField jTextFieldSaveCsvElev = new JTextField();
	private final JButton jButtonSaveCsvElev = new JButton();
	private final JPanel jPanelOpenCsvByExcel = new JPanel();
	private final JCheckBox jCheckBoxOpenCsvByExcel = new JCheckBox("保存したcsvをExcelで開く");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JLabel jLabelSpace4 = new JLabel("");
	private final JPanel jPanelDecimalPlace = new JPanel();
	private final JRadioButton jRadioButtonDecilamPlace00 = new JRadioButton("0");
	private final JRadioButton jRadioButtonDecilamPlace01 = new JRadioButton("1");
	private final JRadioButton jRadioButtonDecilamPlace02 = new JRadioButton("2");
	private final JRadioButton jRadioButtonDecilamPlace03 = new JRadioButton("3");
	private final JRadioButton jRadioButtonDecilamPlace04 = new JRadioButton("4");
	private final JRadioButton jRadioButtonDecilamPlace05 = new JRadioButton("5");
	private final JRadioButton jRadioButtonDecilamPlace06 = new JRadioButton("6");
	private final JRadioButton jRadioButtonDecilamPlace07 = new JRadioButton("7");
	private final JRadioButton jRadioButtonDecilamPlace08 = new JRadioButton("8");
	private final JRadioButton jRadioButtonDecilamPlace09 = new JRadioButton("9");
	private final ButtonGroup buttonGroupDecimalPlace = new ButtonGroup();
	private final JPanel jPanelSaveCsvCoord = new JPanel();
	private final JTextField jTextFieldSaveCsvCoord = new JTextField();
	private final JButton jButtonSaveCsvCoord = new JButton();
	
	/** 画面要素の初期化 */
	private void jbInit() throws Exception {
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});
		// Because the dialog is modal, setVisible(true) blocks the caller until dispose, so isOK
		// and the getters can be read right after it returns.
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
		// The south panel holds, left to right, OK, Cancel, save settings, open settings, and the
		// help button added below.
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help topic is named by this class-name string, so a rename of the class does
				// not change which help page opens.
				DialogHelp.processHelp("LASGetAltitudeDifference4Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
		this.getContentPane().add(jPanelCenter,BorderLayout.CENTER);
		// The 17 rows match the 17 components added to jPanelCenter below (5 spacer labels and 12
		// panels), giving one per row; with 0 columns GridLayout computes the column count as
		// ceil(n/17), so an 18th component would split the layout into two columns unless the row
		// count is raised.
		jPanelCenter.setLayout(new GridLayout(17, 0, 0, 0));
		jPanelCenter.add(jPanelOpenSim);
		jPanelOpenSim.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "座標データのSIMA共通フォーマットファイル(.sim)(入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenSim.setLayout(new BorderLayout());
		jTextFieldOpenSim.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenSim.add(jTextFieldOpenSim, BorderLayout.CENTER);
		jButtonOpenSim.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenSim(true,jTextFieldOpenSim,appMediator.getLandFrame());
			}
		});
		jButtonOpenSim.setText("選択...");
		jPanelOpenSim.add(jButtonOpenSim, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace0);
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode is only the built-in default; a stored value for either radio button replaces
		// it when updateIni reads.
		jRadioButtonFileOrFolderFile.setSelected(true);//初期設定はファイル入力指定
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonOpenLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file/folder choice is read when the button is clicked, so the chooser
				// follows the current radio selection rather than the one at build time.
				DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(),jTextFieldOpenLas, 0, appMediator.getLandFrame());
			}
		});
		jButtonOpenLas.setText("選択...");
		jPanelCenter.add(jPanelOpenLas);
		jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)入力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenLas.setLayout(bl_jPanelOpenLas);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelCenter.add(jLabelSpace1);
		jPanelCenter.add(jPanelRadius);
		jPanelRadius.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "半径(メートル)を指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelRadius.setLayout(new GridLayout(0, 4, 0, 0));
		// Default radius in metres, used only when no stored value replaces it.
		jTextFieldRadius01.setText("0.5");
		jTextFieldRadius01.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelRadius.add(jTextFieldRadius01);
		jPanelCenter.add(jPanelSearch);
		jPanelSearch.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "座標データからLASのポイントの検索範囲", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSearch.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupSearch.add(jRadioButtonSearchCircle);
		// Both search radio buttons call updateEnabled, so the cylinder height field is editable
		// only while the 3D cylinder search is selected.
		jRadioButtonSearchCircle.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// setSelected from code fires no ActionEvent, so the listeners above do not run here; the
		// enabled state is set by the updateEnabled call at the end of updateIni when reading.
		jRadioButtonSearchCircle.setSelected(true);//初期設定は円（2D）
		jPanelSearch.add(jRadioButtonSearchCircle);
		buttonGroupSearch.add(jRadioButtonSearchCylinder);
		jRadioButtonSearchCylinder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSearch.add(jRadioButtonSearchCylinder);
		jPanelCenter.add(jPanelCylinderHeight);
		jPanelCylinderHeight.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "円柱の高さ（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCylinderHeight.setLayout(new GridLayout(0, 4, 0, 0));
		jTextFieldCylinderHeight.setText("1.0");
		jTextFieldCylinderHeight.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelCylinderHeight.add(jTextFieldCylinderHeight);
		jPanelCenter.add(jLabelSpace2);
		jPanelCenter.add(JPanelSaveCsvElev);
		// The output file for the elevation accuracy table; its chooser is given true where the
		// coordinate-CSV chooser below is given false.
		JPanelSaveCsvElev.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "点検測量結果精度管理表(検証点・標高)(.csv)（出力ファイル)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		JPanelSaveCsvElev.setLayout(new BorderLayout());
		jTextFieldSaveCsvElev.setHorizontalAlignment(SwingConstants.LEFT);
		JPanelSaveCsvElev.add(jTextFieldSaveCsvElev, BorderLayout.CENTER);
		jButtonSaveCsvElev.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true,jTextFieldSaveCsvElev, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveCsvElev.setText("選択...");
		JPanelSaveCsvElev.add(jButtonSaveCsvElev, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenCsvByExcel);
		jPanelOpenCsvByExcel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "点検測量結果精度管理表(検証点・標高)(.csv)出力ファイル)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenCsvByExcel.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelOpenCsvByExcel.add(jCheckBoxOpenCsvByExcel);
		jPanelCenter.add(jLabelSpace3);
		jPanelDecimalPlace.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "XYZ座標の小数点以下桁数", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDecimalPlace);
		// Ten columns place the ten decimal-place buttons 0 to 9 on a single row.
		jPanelDecimalPlace.setLayout(new GridLayout(0, 10, 0, 0));
		buttonGroupDecimalPlace.add(jRadioButtonDecilamPlace00);
		jPanelDecimalPlace.add(jRadioButtonDecilamPlace00);
		buttonGroupDecimalPlace.add(jRadioButtonDecilamPlace01);
		jPanelDecimalPlace.add(jRadioButtonDecilamPlace01);
		buttonGroupDecimalPlace.add(jRadioButtonDecilamPlace02);
		jPanelDecimalPlace.add(jRadioButtonDecilamPlace02);
		buttonGroupDecimalPlace.add(jRadioButtonDecilamPlace03);
		// Three places is the default, and it is also the value getDecimaPlace falls back to when
		// no button is selected.
		jRadioButtonDecilamPlace03.setSelected(true);//初期値は小数点以下3けた
		jPanelDecimalPlace.add(jRadioButtonDecilamPlace03);
		buttonGroupDecimalPlace.add(jRadioButtonDecilamPlace04);
		jPanelDecimalPlace.add(jRadioButtonDecilamPlace04);
		buttonGroupDecimalPlace.add(jRadioButtonDecilamPlace05);
		jPanelDecimalPlace.add(jRadioButtonDecilamPlace05);
		buttonGroupDecimalPlace.add(jRadioButtonDecilamPlace06);
		jPanelDecimalPlace.add(jRadioButtonDecilamPlace06);
		buttonGroupDecimalPlace.add(jRadioButtonDecilamPlace07);
		jPanelDecimalPlace.add(jRadioButtonDecilamPlace07);
		buttonGroupDecimalPlace.add(jRadioButtonDecilamPlace08);
		jPanelDecimalPlace.add(jRadioButtonDecilamPlace08);
		buttonGroupDecimalPlace.add(jRadioButtonDecilamPlace09);
		jPanelDecimalPlace.add(jRadioButtonDecilamPlace09);
		jPanelSaveCsvCoord.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "XYZ座標のCSV(.csv)（出力フォルダ)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveCsvCoord);
		jPanelSaveCsvCoord.setLayout(new BorderLayout());
		jTextFieldSaveCsvCoord.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveCsvCoord.add(jTextFieldSaveCsvCoord, BorderLayout.CENTER);
		jButtonSaveCsvCoord.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes false where the elevation CSV chooser passes true; the panel title marks
				// this field as an output folder rather than a single file.
				DialogSave.selectSaveCsv(false,jTextFieldSaveCsvCoord, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveCsvCoord.setText("選択...");
		jPanelSaveCsvCoord.add(jButtonSaveCsvCoord, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace4);
		jPanelCenter.add(jPanelDxfEntiry);
		jPanelDxfEntiry.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXFに出力するエンティティとテキストの文字高", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// Four columns hold the three entity check boxes plus the text height field on one row.
		jPanelDxfEntiry.setLayout(new GridLayout(0, 4, 0, 0));
		jCheckBoxDxfEntityCircle.setSelected(true);//初期値は出力する
		jPanelDxfEntiry.add(jCheckBoxDxfEntityCircle);
		jPanelDxfEntiry.add(jCheckBoxDxfEntityPoint);
		// Toggling the text check box enables or disables the text height field, since that height
		// applies only to text entities.
		jCheckBoxDxfEntityText.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxDxfEntityText.setSelected(true);//初期値は出力する
		jPanelDxfEntiry.add(jCheckBoxDxfEntityText);
		jTextFieldDxfTextHeight.setText("0.1");
		jTextFieldDxfTextHeight.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelDxfEntiry.add(jTextFieldDxfTextHeight);
		jPanelCenter.add(jPanelSaveDxf0);
		jPanelSaveDxf0.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXFファイル(.dxf)(出力フォルダ)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveDxf0.setLayout(new BorderLayout());
		jTextFieldSaveDxf0.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveDxf0.add(jTextFieldSaveDxf0, BorderLayout.CENTER);
		jButtonSaveDxf0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The DXF target is labelled an output folder, and as with the coordinate CSV the
				// chooser is given false.
				DialogSave.selectSaveDxf(false,jTextFieldSaveDxf0, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveDxf0.setText("選択...");
		jPanelSaveDxf0.add(jButtonSaveDxf0, BorderLayout.EAST);
	}
	
	/** ini項目の読み込みと保存 */
	void updateIni(boolean read, File fileInit){
		// A new DialogInit is made on each call, keyed by menuName and classNameAction, so nothing
		// is held between a read and a later save.
		DialogInit dlgInit=new DialogInit(menuName, classNameAction);
		if(read){
			// Reading loads the whole file before any component is updated; a null file uses the
			// default store, while a given file is read by absolute path with the land report.
			if(fileInit==null) dlgInit.readFile();
			else dlgInit.readFile(fileInit.getAbsolutePath(),appMediator.getLandReport());
		}
		dlgInit.updateIni(jTextFieldOpenSim, "jTextFieldOpenSim", read);
		// Both buttons of each radio group are stored, so a read restores the selected state of
		// each one.
		dlgInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
		dlgInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);
		dlgInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", read);
		dlgInit.updateIni(jTextFieldRadius01, "jTextFieldRadius01", read);
		dlgInit.updateIni(jRadioButtonSearchCircle, "jRadioButtonSearchCircle", read);
		dlgInit.updateIni(jRadioButtonSearchCylinder, "jRadioButtonSearchCylinder", read);
		dlgInit.updateIni(jTextFieldCylinderHeight, "jTextFieldCylinderHeight", read);
		dlgInit.updateIni(jTextFieldSaveCsvElev, "jTextFieldSaveCsvElev", read);
		dlgInit.updateIni(jCheckBoxOpenCsvByExcel, "jCheckBoxOpenCsvByExcel", read);
		dlgInit.updateIni(jRadioButtonDecilamPlace00, "jRadioButtonDecilamPlace00", read);
		dlgInit.updateIni(jRadioButtonDecilamPlace01, "jRadioButtonDecilamPlace01", read);
		dlgInit.updateIni(jRadioButtonDecilamPlace02, "jRadioButtonDecilamPlace02", read);
		dlgInit.updateIni(jRadioButtonDecilamPlace03, "jRadioButtonDecilamPlace03", read);
		dlgInit.updateIni(jRadioButtonDecilamPlace04, "jRadioButtonDecilamPlace04", read);
		dlgInit.updateIni(jRadioButtonDecilamPlace05, "jRadioButtonDecilamPlace05", read);
		dlgInit.updateIni(jRadioButtonDecilamPlace06, "jRadioButtonDecilamPlace06", read);
		dlgInit.updateIni(jRadioButtonDecilamPlace07, "jRadioButtonDecilamPlace07", read);
		dlgInit.updateIni(jRadioButtonDecilamPlace08, "jRadioButtonDecilamPlace08", read);
		dlgInit.updateIni(jRadioButtonDecilamPlace09, "jRadioButtonDecilamPlace09", read);
		dlgInit.updateIni(jTextFieldSaveCsvCoord, "jTextFieldSaveCsvCoord", read);
		dlgInit.updateIni(jCheckBoxDxfEntityCircle, "jCheckBoxDxfEntityCircle", read);
		dlgInit.updateIni(jCheckBoxDxfEntityPoint, "jCheckBoxDxfEntityPoint", read);
		dlgInit.updateIni(jCheckBoxDxfEntityText, "jCheckBoxDxfEntityText", read);
		dlgInit.updateIni(jTextFieldDxfTextHeight, "jTextFieldDxfTextHeight", read);
		dlgInit.updateIni(jTextFieldSaveDxf0, "jTextFieldSaveDxf0", read);
		// Saving happens only after every component has been copied into dlgInit, so the written
		// file holds the current state of all fields.
		if(!read){
			if(fileInit==null) dlgInit.saveFile();
			else dlgInit.saveFile(fileInit.getAbsolutePath(),appMediator.getLandReport());
		}else{
			// After a read the selections may have changed without firing listeners, so the
			// enabled state of the dependent fields is recomputed here.
			updateEnabled();
		}
	}
	
	/** Enabledの更新 */
	private void updateEnabled(){
		// Each dependent field follows its controlling choice: cylinder height needs the cylinder
		// search, text height needs text output.
		jTextFieldCylinderHeight.setEnabled(jRadioButtonSearchCylinder.isSelected());
		jTextFieldDxfTextHeight.setEnabled(jCheckBoxDxfEntityText.isSelected());
	}
	
	/** ダイアログの初期化 */
	void initialize(){
		// Clears the confirmation flag so an earlier OK is not reported again if this instance is
		// shown a second time.
		isOK = false;
	}
	
	/** 確定か否か */
	boolean isOK() {
		return isOK;
	}
	
	/** 入力SIMファイルの取得 */
	String getOpenSim(){
		return jTextFieldOpenSim.getText();
	}
	
	/** ファイルかフォルダか */
	boolean isFileOrFolderFile(){
		return jRadioButtonFileOrFolderFile.isSelected();
	}
	
	/** 入力LASファイルの取得 */
	String getOpenLas(){
		return jTextFieldOpenLas.getText();
	}
	
	/** 半径の取得　*/
	double getRadius01(){
		// The text is parsed through StringUtil at each call, so the value reflects whatever is
		// typed when the getter runs.
		return StringUtil.parseDouble(jTextFieldRadius01.getText());
	}
	
	/** 座標データを中心とする円か */
	boolean isSearchCircle(){
		return jRadioButtonSearchCircle.isSelected();
	}

	/** 座標データを中心とする円柱か */
	boolean isSearchCylinder(){
		return jRadioButtonSearchCylinder.isSelected();
	}
	
	/** 円柱の高さ */
	double getCylinderHeight(){
		// Returns the parsed height even while the field is disabled, so a caller uses it only
		// when isSearchCylinder is true.
		return StringUtil.parseDouble(jTextFieldCylinderHeight.getText());
	}

	
	/** CSV標高精度管理表出力ファイルの取得 */
	String getSaveCsvElev(){
		return jTextFieldSaveCsvElev.getText();
	}
	
	/** CSVの標高精度管理表をExcelで開くか */
	boolean isOpenCsvByExcel(){
		return jCheckBoxOpenCsvByExcel.isSelected();
	}
	
	/** X Y Z の小数点以下桁数　*/
	int getDecimaPlace(){
		// The buttons are tested in order 0 to 9 and the ButtonGroup allows at most one to be
		// selected, so the first match is the chosen place count; for example, if button 5 is
		// selected, 5 is returned.
		if(jRadioButtonDecilamPlace00.isSelected()) return 0;
		if(jRadioButtonDecilamPlace01.isSelected()) return 1;
		if(jRadioButtonDecilamPlace02.isSelected()) return 2;
		if(jRadioButtonDecilamPlace03.isSelected()) return 3;
		if(jRadioButtonDecilamPlace04.isSelected()) return 4;
		if(jRadioButtonDecilamPlace05.isSelected()) return 5;
		if(jRadioButtonDecilamPlace06.isSelected()) return 6;
		if(jRadioButtonDecilamPlace07.isSelected()) return 7;
		if(jRadioButtonDecilamPlace08.isSelected()) return 8;
		if(jRadioButtonDecilamPlace09.isSelected()) return 9;
		// Reached only when no button is selected; the case is logged and 3, the built-in default,
		// is returned.
		ErrorLog.println("LASGetAltitudeDifference4Dialog::getDecimaPlace unknown");
		return 3;
	}

	/** 座標CSV出力フォルダの取得 */
	String getSaveCsvCoord(){
		return jTextFieldSaveCsvCoord.getText();
	}

	/** 円を作成する */
	boolean isDxfEntityCircle(){
		return jCheckBoxDxfEntityCircle.isSelected();
	}
	
	/** 点を作成する */
	boolean isDxfEntityPoint(){
		return jCheckBoxDxfEntityPoint.isSelected();
	}
	
	/** テキストを作成する */
	boolean isDxfEntityText(){
		return jCheckBoxDxfEntityText.isSelected();
	}
	
	/** テキスト高さの取得　*/
	double getDxfTextHeight(){
		return StringUtil.parseDouble(jTextFieldDxfTextHeight.getText());
	}

	/** DXF出力フォルダの取得 */
	String getSaveDxf0(){
		return jTextFieldSaveDxf0.getText();
	}
	
	/** valid check */
	private boolean checkValid(){
		// Only the LAS input field is checked here, through SwingUtil.checkString with menuName
		// and a field label; on false the dialog stays open.
		if(!SwingUtil.checkString(menuName, "入力ファイルまたはフォルダ", jTextFieldOpenLas)) return false;
		return true;
	}
	
	/** 親フレームの中央に表示する */
	void setLocationToCenter(JFrame frame) {
		// Centres the dialog on the frame, then clamps it to the screen; it uses the dialog's
		// current size, so it should be called after the dialog has been sized.
		Dimension dimMyselef = getSize();
		Dimension dimFrame = frame.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pLocation = frame.getLocation();
        // With the frame at (100,50) sized 800x600 and the dialog 500x700, the offset is
        // (150,-50), giving (250,0).
        pLocation.translate((dimFrame.width - dimMyselef.width) / 2, (dimFrame.height - dimMyselef.height) / 2);
        // Clamping keeps the top-left corner at or above 0 and no further than the screen size
        // minus the dialog size; in the example above y stays 0, because max(0, min(0,
        // screenHeight-700)) is 0 for any screen at least 700 high.
        pLocation.x = Math.max(0, Math.min(pLocation.x, dimScreen.width - getSize().width));
        pLocation.y = Math.max(0, Math.min(pLocation.y, dimScreen.height - getSize().height));
        setLocation(pLocation.x, pLocation.y);
	}
	
	/** [OK]を選択した */
	private void processOk(){
		// A failed check returns before anything is saved, leaves isOK unchanged and keeps the
		// dialog open for correction.
		if(!checkValid())return;
		// Saves every field to the default store with a null file before confirming, so the next
		// time the dialog opens it shows these values.
		updateIni(false,null);//iniファイルを保存（暫定的な値をすべてファイルに保存してしまう）
		isOK = true;
		// dispose ends the modal wait, and the caller then sees isOK as true.
		dispose();
	}
	
	/** [キャンセル]を選択した */
	private void processCancel(){
		// Nothing is saved on cancel, so any edits are lost and the default store keeps its
		// previous values.
		isOK = false;
		dispose();
	}

	/** [設定を保存]を選択した */
	private void processInitSave(){
		// The chooser returns null when the user backs out, in which case nothing is written.
		File fileInit = DialogInit.getFileSave(menuName, this);
		if(fileInit!=null) updateIni(false,fileInit);//iniファイルを保存（暫定的な値をすべてファイルに保存してしまう）

	}
	
	/** [設定を開く]を選択した */
	private void processInitOpen(){
		// Loading a chosen file overwrites the current field values and then refreshes the enabled
		// state through updateIni.
		File fileInit = DialogInit.getFileOpen(menuName, this);
		if(fileInit!=null) updateIni(true,fileInit);//iniファイルを読む
	}
	
}
