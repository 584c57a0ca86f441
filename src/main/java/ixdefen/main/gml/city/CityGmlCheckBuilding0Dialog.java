/*
 * Modal Swing dialog that collects the parameters for a CityGML building check run from a menu: an
 * input file or folder, a plane rectangular coordinate system number, one target among five LOD
 * choices, a minimum listing area, XY versus decimal latitude/longitude output, 2D or 3D output,
 * and an output shapefile path. The constructor builds the widgets with jbInit, fills the
 * coordinate combo box, and then loads saved settings through updateIni. updateIni is the single
 * place that moves values between the widgets and a DialogInit settings store, reading in one
 * direction and writing in the other. OK validates the input, writes the settings, sets isOK and
 * disposes, so the caller reads isOK and the getters after the modal dialog returns.
 */
package ixdefen.main.gml.city;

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
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
paramDialog
*/
class CityGmlCheckBuilding0Dialog
	extends JDialog
{
	private static final long serialVersionUID = 1L;
	/**
	 * Menu label; used for the title, as part of the DialogInit settings key, and as the context
	 * passed to validation and settings file choosers.
	 */
	private String menuName;
	/**
	 * Second part of the DialogInit settings key, so dialogs for different actions keep separate
	 * settings.
	 */
	private String classNameAction;
	/**
	 * Result flag read by the caller after the modal dialog closes; only processOk sets it to
	 * true, while processCancel and initialize reset it.
	 */
	private boolean isOK;
	/**
	 * Supplies the parent frame for the file choosers and the LandReport used when reading or
	 * saving a chosen settings file.
	 */
	private AppMediator appMediator;

	//JComboBox
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();


	//ボタングループ
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();

	//TextField
	private final JTextField jTextFieldSaveShp = new JTextField();

	//Panel
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveShp = new JPanel();
	private final BorderLayout bl_jPanelSaveShp = new BorderLayout();

	//Button
	private final JButton jButtonSaveShp = new JButton();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JTextField jTextFieldOpenGml = new JTextField();
	private final JPanel jPanelFileOrFolder = new JPanel();
	/**
	 * This radio button and the folder one below share buttonGroupFileOrFolder, so exactly one
	 * input mode is selected; file mode is the default set in jbInit.
	 */
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelListupArea2D = new JPanel();
	private final JTextField jTextFieldListupArea2D = new JTextField();
	private final ButtonGroup buttonGroupTarget = new ButtonGroup();
	/**
	 * This and the four other target radio buttons share buttonGroupTarget, so only one of them is
	 * selected at a time; LOD2 whole is the default set in jbInit.
	 */
	private final JRadioButton jRadioButtonTargetLod0Whole = new JRadioButton("LOD0");
	private final JPanel jPanelPatternTargetLod0Whole = new JPanel();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelPatternTargetLod1Whole = new JPanel();
	private final JRadioButton jRadioButtonTargetLod1Whole = new JRadioButton("LOD1");
	private final JPanel jPanelPatternTargetLod2Whole = new JPanel();
	private final JRadioButton jRadioButtonTargetLod2Whole = new JRadioButton("LOD2　垂直な面以外");
	private final JLabel jLabelListupArea2D = new JLabel("平方メートル以上");
	private final JPanel jPanelXyOrBl = new JPanel();
	private final JRadioButton jRadioButtonSaveXyOrBl_xy = new JRadioButton("平面直角座標系");
	private final JRadioButton jRadioButtonSaveXyOrBl_bl = new JRadioButton("十進緯度経度");
	private final ButtonGroup buttonGroupSaveXyOrBl = new ButtonGroup();
	private final JPanel jPanelSave2DOr3D = new JPanel();
	private final JRadioButton jRedioButtonSave2DOr3D_3D = new JRadioButton("3D");
	private final JRadioButton jRedioButtonSave2DOr3D_2D = new JRadioButton("2D");
	private final ButtonGroup buttonGroupSave2DOr3D = new ButtonGroup();
	private final JPanel jPanelPatternTargetLod2GroundSurface = new JPanel();
	private final JRadioButton jRadioButtonTargetLod2GroundSurface = new JRadioButton("LOD2　GroundSurfaceのみ");
	/**
	 * Holds the RoofSurface target button, laid out like the other target panels.
	 */
	private final JPanel panel = new JPanel();
	private final JRadioButton jRadioButtonTargetLod2RoofSurface = new JRadioButton("LOD2　RoofSurfaceのみ");
/**
コンストラクタ
*/
CityGmlCheckBuilding0Dialog(
	String menuName,
	String classNameAction,
	File file,
	AppMediator appMediator)
{
	// The title adds a note that the menu can be used in batch processing with several menus.
	this.setTitle(menuName + " --- " + "「バッチ処理(複数メニュー指定)」対応");
	this.menuName = menuName;
	this.classNameAction = classNameAction;
	this.appMediator = appMediator;
	// An exception from jbInit is only printed; construction still goes on, so the combo box setup
	// and settings load still run on a partly built layout.
	try {
		jbInit();
	} catch (Exception e) {
		e.printStackTrace();
	}

	//初期化
	SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
	// isDisp true loads the settings into the widgets: from the given file, or through the
	// no-argument readFile when file is null.
	this.updateIni(true, file);
}
/**
ダイアログのコンポーネント配置/設定
*/
private void jbInit()
	throws Exception
{
	jButtonOK.setText("OK");
	jButtonOK.addActionListener(new ActionListener()
	{
	public void actionPerformed(ActionEvent e) {
		processOk();
	}});
	jButtonCancel.setText("キャンセル");
	jButtonCancel.addActionListener(new ActionListener()
	{
	public void actionPerformed(ActionEvent e) {
		processCancel();
	}});
	// Modal, so showing the dialog blocks the caller until processOk or processCancel disposes it,
	// and isOK is valid only after that.
	this.setModal(true);
	jButtonInitSave.setText("設定を保存");
	jButtonInitSave.addActionListener(new ActionListener()
	{
	public void actionPerformed(ActionEvent e) {
		processInitSave();
	}});
	jButtonInitOpen.setText("設定を開く");
	jButtonInitOpen.addActionListener(new ActionListener()
	{
	public void actionPerformed(ActionEvent e) {
		processInitOpen();
	}});
	jPanelSouth.add(jButtonOK, null);
	jPanelSouth.add(jButtonCancel, null);
	jPanelSouth.add(jButtonInitSave, null);
	jPanelSouth.add(jButtonInitOpen, null);
	getContentPane().add(jPanelCenter, BorderLayout.CENTER);
	// Fourteen rows, one for each component added below in this order: mode, input, coordinate
	// system, spacer, five target panels, area, spacer, XY/BL, 2D/3D and output.
	jPanelCenter.setLayout(new GridLayout(14, 1, 0, 0));
	jPanelCenter.add(jPanelFileOrFolder);
	jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
	jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
	buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
	jRadioButtonFileOrFolderFile.setSelected(true);
	jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
	buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
	jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
	
	JPanel panel_1 = new JPanel();
	jPanelCenter.add(panel_1);
	panel_1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CityGMLファイル入力（ファイルまたはフォルダ）　建築物など", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
	panel_1.setLayout(new BorderLayout(0, 0));
	jTextFieldOpenGml.setHorizontalAlignment(SwingConstants.LEFT);
	panel_1.add(jTextFieldOpenGml);
	
	JButton button_1 = new JButton();
	button_1.addActionListener(new ActionListener()
	{
	public void actionPerformed(ActionEvent e) {
		// The current radio selection decides whether the chooser picks a single file or a
		// directory, so switching the mode changes later browsing.
		DialogOpen.selectOpenGml(
			jRadioButtonFileOrFolderFile.isSelected(), //filename or directory
			jTextFieldOpenGml,
			appMediator.getLandFrame());
	}});
	button_1.setText("選択...");
	panel_1.add(button_1, BorderLayout.EAST);
	jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
	jPanelCenter.add(jPanelCoordSystemNumber);
	jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
	jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
	jPanelCenter.add(jLabelSpace0);
	jPanelPatternTargetLod0Whole.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "対象", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
	jPanelCenter.add(jPanelPatternTargetLod0Whole);
	jPanelPatternTargetLod0Whole.setLayout(new GridLayout(1, 0, 0, 0));
	buttonGroupTarget.add(jRadioButtonTargetLod0Whole);
	// Only the LOD0 button calls updateEnabled when it is clicked; updateIni also calls it after
	// each load.
	jRadioButtonTargetLod0Whole.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			updateEnabled();
		}
	});
	jPanelPatternTargetLod0Whole.add(jRadioButtonTargetLod0Whole);
	jPanelPatternTargetLod1Whole.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "対象", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
	jPanelCenter.add(jPanelPatternTargetLod1Whole);
	jPanelPatternTargetLod1Whole.setLayout(new GridLayout(1, 0, 0, 0));
	buttonGroupTarget.add(jRadioButtonTargetLod1Whole);
	jPanelPatternTargetLod1Whole.add(jRadioButtonTargetLod1Whole);
	jPanelPatternTargetLod2Whole.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "対象", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
	jPanelCenter.add(jPanelPatternTargetLod2Whole);
	jPanelPatternTargetLod2Whole.setLayout(new GridLayout(1, 0, 0, 0));
	buttonGroupTarget.add(this.jRadioButtonTargetLod2Whole);
	// Default target; updateIni may replace it with the stored selection when settings are loaded.
	jRadioButtonTargetLod2Whole.setSelected(true);
	jPanelPatternTargetLod2Whole.add(this.jRadioButtonTargetLod2Whole);
	jPanelPatternTargetLod2GroundSurface.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "対象", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
	jPanelCenter.add(jPanelPatternTargetLod2GroundSurface);
	jPanelPatternTargetLod2GroundSurface.setLayout(new GridLayout(1, 0, 0, 0));
	buttonGroupTarget.add(jRadioButtonTargetLod2GroundSurface);
	jPanelPatternTargetLod2GroundSurface.add(jRadioButtonTargetLod2GroundSurface);
	panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "対象", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
	
	jPanelCenter.add(panel);
	panel.setLayout(new GridLayout(1, 0, 0, 0));
	buttonGroupTarget.add(jRadioButtonTargetLod2RoofSurface);
	
	panel.add(jRadioButtonTargetLod2RoofSurface);
	jPanelListupArea2D.setToolTipText("リストアップする面積");
	jPanelCenter.add(jPanelListupArea2D);
	jPanelListupArea2D.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "リストアップする面積", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
	jPanelListupArea2D.setLayout(new GridLayout(0, 5, 0, 0));
	// Default threshold of 1.0, which getListupArea2D parses when no saved value overrides it.
	jTextFieldListupArea2D.setText("1.0");
	jTextFieldListupArea2D.setHorizontalAlignment(SwingConstants.RIGHT);
	jTextFieldListupArea2D.setColumns(10);
	jPanelListupArea2D.add(jTextFieldListupArea2D);
	jPanelListupArea2D.add(jLabelListupArea2D);
	jPanelCenter.add(jLabelSpace1);
	jPanelXyOrBl.setBorder(new TitledBorder(null, "XY座標", TitledBorder.LEADING, TitledBorder.TOP, null, null));
	jPanelCenter.add(jPanelXyOrBl);
	jPanelXyOrBl.setLayout(new GridLayout(0, 2, 0, 0));
	buttonGroupSaveXyOrBl.add(jRadioButtonSaveXyOrBl_xy);
	// XY (plane rectangular) is the default output coordinate choice.
	jRadioButtonSaveXyOrBl_xy.setSelected(true);
	jPanelXyOrBl.add(jRadioButtonSaveXyOrBl_xy);
	buttonGroupSaveXyOrBl.add(jRadioButtonSaveXyOrBl_bl);
	jPanelXyOrBl.add(jRadioButtonSaveXyOrBl_bl);
	jPanelSave2DOr3D.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "2D、3D", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
	jPanelCenter.add(jPanelSave2DOr3D);
	jPanelSave2DOr3D.setLayout(new GridLayout(0, 2, 0, 0));
	buttonGroupSave2DOr3D.add(jRedioButtonSave2DOr3D_2D);
	jPanelSave2DOr3D.add(jRedioButtonSave2DOr3D_2D);
	buttonGroupSave2DOr3D.add(jRedioButtonSave2DOr3D_3D);
	// 3D is the default output dimension.
	jRedioButtonSave2DOr3D_3D.setSelected(true);
	jPanelSave2DOr3D.add(jRedioButtonSave2DOr3D_3D);
	jPanelCenter.add(jPanelSaveShp);
	jPanelSaveShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポリゴンのシェープファイル（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
	jPanelSaveShp.setLayout(bl_jPanelSaveShp);
	jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
	jButtonSaveShp.addActionListener(new ActionListener()
	{
	public void actionPerformed(ActionEvent e) {
		// Browses for the output shapefile path and writes the choice into jTextFieldSaveShp,
		// which getSaveShp later returns.
		DialogSave.selectSaveShp(
			true,
			jTextFieldSaveShp,
			0,
			appMediator.getLandFrame());
	}});
	jButtonSaveShp.setText("選択...");
	jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
	jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
	getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	jButtonHelp.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){
		// The dialog class name is passed as the help topic key.
		DialogHelp.processHelp("CityGmlCheckBuilding0Dialog");
	}});
	jButtonHelp.setText("ヘルプ");
	jPanelSouth.add(jButtonHelp);

}
/**
設定ファイル更新
*/
void updateIni(
	boolean isDisp,
	File file)
{
	// A new store is built for each call, keyed by menu name and action class name, so reads and
	// writes for this dialog always use the same key.
	DialogInit dialogInit = new DialogInit(this.menuName, this.classNameAction);
	// The file is read before any widget is updated, so the updateIni calls below copy stored
	// values into the widgets and not the reverse.
	if (isDisp) {
		if (file == null) {
			dialogInit.readFile();
		} else {
			dialogInit.readFile(file.getAbsolutePath(), this.appMediator.getLandReport());
		}
	}
	//ラジオボタン
	dialogInit.updateIni(this.jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isDisp);
	dialogInit.updateIni(this.jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isDisp);
	//テキストフィールド
	dialogInit.updateIni(this.jTextFieldOpenGml, "jTextFieldOpenGml", isDisp);
	//コンボボックス
	dialogInit.updateIni(this.jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isDisp);
	//ラジオボタン
	dialogInit.updateIni(this.jRadioButtonTargetLod0Whole, "jRadioButtonTargetLod0Whole", isDisp);
	dialogInit.updateIni(this.jRadioButtonTargetLod1Whole, "jRadioButtonTargetLod1Whole", isDisp);
	dialogInit.updateIni(this.jRadioButtonTargetLod2Whole, "jRadioButtonTargetLod2Whole", isDisp);
	dialogInit.updateIni(this.jRadioButtonTargetLod2GroundSurface, "jRadioButtonTargetLod2GroundSurface", isDisp);
	dialogInit.updateIni(this.jRadioButtonTargetLod2RoofSurface, "jRadioButtonTargetLod2RoofSurface", isDisp);
	//テキストフィールド
	dialogInit.updateIni(this.jTextFieldListupArea2D, "jTextFieldListupArea2D", isDisp);
	//ラジオボタン
	dialogInit.updateIni(this.jRadioButtonSaveXyOrBl_xy, "jRadioButtonSaveXyOrBl_xy", isDisp);
	dialogInit.updateIni(this.jRadioButtonSaveXyOrBl_bl, "jRadioButtonSaveXyOrBl_bl", isDisp);
	dialogInit.updateIni(this.jRedioButtonSave2DOr3D_2D, "jRedioButtonSave2DOr3D_2D", isDisp);
	dialogInit.updateIni(this.jRedioButtonSave2DOr3D_3D, "jRedioButtonSave2DOr3D_3D", isDisp);
	//テキストフィールド
	dialogInit.updateIni(this.jTextFieldSaveShp, "jTextFieldSaveShp", isDisp);
	//設定ファイルを保存
	if (!isDisp) {
		if (file == null) {
			dialogInit.saveFile();
		} else {
			dialogInit.saveFile(file.getAbsolutePath(), this.appMediator.getLandReport());
		}
	} else {
		// After a load, updateEnabled runs so widget enabling matches the values just restored.
		this.updateEnabled();
	}
}
/**
ログ出力
*/
void processReport(
	LandReport landReport)
{
	// Each line logs a widget's visible label and its state, for example "LOD1 = false"; all five
	// target buttons are logged, so exactly one line shows true.
	landReport.report(Reportable.REPORT, this.jRadioButtonTargetLod0Whole.getText() + " = " + this.jRadioButtonTargetLod0Whole.isSelected());
	landReport.report(Reportable.REPORT, this.jRadioButtonTargetLod1Whole.getText() + " = " + this.jRadioButtonTargetLod1Whole.isSelected());
	landReport.report(Reportable.REPORT, this.jRadioButtonTargetLod2Whole.getText() + " = " + this.jRadioButtonTargetLod2Whole.isSelected());
	landReport.report(Reportable.REPORT, this.jRadioButtonTargetLod2GroundSurface.getText() + " = " + this.jRadioButtonTargetLod2GroundSurface.isSelected());
	landReport.report(Reportable.REPORT, this.jRadioButtonTargetLod2RoofSurface.getText() + " = " + this.jRadioButtonTargetLod2RoofSurface.isSelected());
	// The panel tooltip is the label for the area threshold, logged as raw text, for example
	// "リストアップする面積 = 1.0".
	landReport.report(Reportable.REPORT, this.jPanelListupArea2D.getToolTipText() + " = " + this.jTextFieldListupArea2D.getText());
}
/**
enabled設定
*/
private void updateEnabled()
{
}
/**
初期化
*/
void initialize()
{
	// Called before the dialog is reused, so an earlier OK does not carry over when the user then
	// closes the dialog without pressing OK.
	this.isOK = false;
}
/**
isOK
*/
boolean isOK()
{
	return this.isOK;
}
boolean isFileOrFolderFile()
{
	return this.jRadioButtonFileOrFolderFile.isSelected();
}
/**
文字列
*/
String getOpenGml()
{
	return this.jTextFieldOpenGml.getText();
}
int getCoordSystemNumber()
{
	// Combo box indexes start at 0 while system numbers start at 1: the first entry, index 0,
	// gives 1, and the tenth gives 10.
	return this.jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
}
boolean isTargetLod0Whole()
{
	return this.jRadioButtonTargetLod0Whole.isSelected();
}
boolean isTargetLod1Whole()
{
	return this.jRadioButtonTargetLod1Whole.isSelected();
}
boolean isTargetLod2Whole()
{
	return this.jRadioButtonTargetLod2Whole.isSelected();
}
boolean isTargetLod2GroundSurface()
{
	return this.jRadioButtonTargetLod2GroundSurface.isSelected();
}
boolean isTargetLod2RoofSurface()
{
	return this.jRadioButtonTargetLod2RoofSurface.isSelected();
}
double getListupArea2D()
{
	// The text is parsed each call through StringUtil.parseDouble, so the value reflects the field
	// at the time of the call, for example "2.5" gives 2.5.
	return StringUtil.parseDouble(this.jTextFieldListupArea2D.getText());
}
boolean isSaveXyOrBl_xy()
{
	return this.jRadioButtonSaveXyOrBl_xy.isSelected();
}
boolean isSaveXyOrBl_bl()
{
	return this.jRadioButtonSaveXyOrBl_bl.isSelected();
}
boolean isSave2DOr3D_2D()
{
	return this.jRedioButtonSave2DOr3D_2D.isSelected();
}
boolean isSave2DOr3D_3D()
{
	return this.jRedioButtonSave2DOr3D_3D.isSelected();
}
String getSaveShp()
{
	return this.jTextFieldSaveShp.getText();
}
/**
有効性確認
*/
private boolean checkValid()
{
	// Only the input GML field is checked; the output path and area text are not validated here.
	if (!SwingUtil.checkString(this.menuName, "入力GML", this.jTextFieldOpenGml)) {
		return false;
	}
	return true;
}
/**
Center
*/
void setLocationToCenter(
	JFrame parentFrame)
{
	Dimension dialogSize = getSize();
	Dimension frameSize = parentFrame.getSize();
	Dimension screenSize = getToolkit().getScreenSize();
	Point location = parentFrame.getLocation();
	// Centers the dialog on the parent: a frame at (100, 50) sized 800x600 with a 400x300 dialog
	// gives (100 + 200, 50 + 150) = (300, 200).
	location.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
	// Clamps to the screen: x is capped at screen width minus dialog width so the right edge stays
	// visible, then floored at 0 so a dialog wider than the screen starts at the left edge.
	location.x = Math.max(0, Math.min(location.x, screenSize.width - getSize().width));
	// The same clamp on the vertical axis keeps the dialog's bottom on screen and its top at or
	// below 0.
	location.y = Math.max(0, Math.min(location.y, screenSize.height - getSize().height));
	setLocation(location.x, location.y);
}
/**
OKボタン
*/
private void processOk()
{
	//有効性チェック
	if(!checkValid()) {
		// On failed validation the dialog stays open, isOK is unchanged, and no settings are
		// written.
		return;
	}
	//設定ファイルを変更
	this.updateIni(false, null);
	this.isOK = true;
	dispose();
}
/**
キャンセルボタン
*/
private void processCancel()
{
	// Cancel writes no settings, so changes made in the widgets since the last load are lost.
	this.isOK = false;
	dispose();
}
/**
設定を保存
*/
private void processInitSave()
{
	// A null result means the user cancelled the chooser; then nothing is written.
	File file = DialogInit.getFileSave(this.menuName, this);
	if (file != null) {
		// Writes the current widget values to the chosen file without closing the dialog or
		// changing isOK.
		this.updateIni(false, file);
	}
}
/**
設定を開く
*/
private void processInitOpen()
{
	File file = DialogInit.getFileOpen(this.menuName, this);
	if (file != null) {
		// Loads the chosen file into the widgets and runs updateEnabled through updateIni; the
		// dialog stays open so the user can check the values before pressing OK.
		this.updateIni(true, file);
	}
}
}
