/*
 * A Swing panel that gathers the options used when opening a point file: which fraction of points
 * to keep, an optional square around reference point 0, how points are coloured, and their display
 * size. The constructor builds the layout, fills the combo boxes and then loads stored settings
 * through DialogInit. The same updateIni method also writes the settings back when the save button
 * is used. Radio and checkbox listeners and updateIni all call updateEnabled, so only the inputs
 * that belong to the current choices stay editable. Callers run checkValid and then read the
 * choices through the package-level getters.
 */
package ixdefen.main.rnd;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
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
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * ファイルを開くとともに、地表面モデルDEM0を作成するコントロールパネル
 */
class RNDOpenToDem0Panel extends JPanel{

private static final long serialVersionUID = 1L;
/**
 * Passed, together with classNameAction, to every DialogInit created here and to the save and open
 * file dialogs.
 */
private String title;
private String classNameAction;
/**
 * Handed to DialogInit.updateIniForOpen so the chooser's state is loaded and saved along with the
 * panel's own settings.
 */
private JFileChooser jFileChooser;
/**
 * Supplies the land report used when reading or writing a named settings file, reference point 0
 * for enabling the square region, and the frame that owns the colour dialog.
 */
private AppMediator appMediator;
/**
 * Holds items "1" to "9". getPointSize adds one to the selected index, so index 0 means 1 dot.
 */
private final JComboBox jComboBoxPointSize = new JComboBox();
/**
 * Holds nine items. getNnumberOfAltitudeTints returns the selected index plus one.
 */
private final JComboBox jComboBoxPointColorHue1 = new JComboBox();
private final JButton jButtonInitSave = new JButton();
private final JButton jButtonInitOpen = new JButton();
/**
 * The chosen single colour is kept only as this field's background. It is not editable;
 * processPointColor changes it and getPointColor reads it.
 */
private final JTextField jTextFieldPointColorSingle = new JTextField();
private final JButton jButtonPointColorSingle = new JButton();
private final JPanel jPanelPointSize = new JPanel();
private final JPanel jPanelPointColorSingle = new JPanel();
private final BorderLayout bl_jPanelPointColorSingle = new BorderLayout();
private final JPanel jPanelDirectionLength = new JPanel();
private final JTextField jTextFieldRectangleRegion = new JTextField();
/**
 * Lets the user limit the data to a square, but only while reference point 0 exists, as enforced
 * by updateEnabled and isRectangleRegion.
 */
private final JCheckBox jCheckBoxRectangRegion = new JCheckBox();
private final JRadioButton jRadioButtonPointColorSingle = new JRadioButton("１色");
private final JPanel jPanelPointColorHue0 = new JPanel();
private final JRadioButton jRadioButtonPointColorHue0 = new JRadioButton("彩度（同時に開くファイルのZ値の範囲で色分けする）");
/**
 * Makes the single-colour option and the two hue options exclusive, so exactly one of
 * isPointColorSingle, isPointColorHue0 and isPointColorHue1 is true.
 */
private final ButtonGroup buttonGroupPointColor = new ButtonGroup();
private final JPanel jPanelPointColorHue1 = new JPanel();
private final JRadioButton jRadioButtonPointColorHue1 = new JRadioButton("彩度（標高値の範囲内）");
private final JTextField jTextFieldHueMinZ = new JTextField();
private final JTextField jTextFieldHueMaxZ = new JTextField();
private final JPanel jPanelSamplingPitch = new JPanel();
/**
 * Seven exclusive ratios in buttonGroupSamplingPitch. getSamplingPitch turns each one into its
 * denominator.
 */
private final JRadioButton jRadioButtonSamplingPitch000001 = new JRadioButton("1/1");
private final JRadioButton jRadioButtonSamplingPitch000004 = new JRadioButton("1/4");
private final JRadioButton jRadioButtonSamplingPitch000025 = new JRadioButton("1/25");
private final JRadioButton jRadioButtonSamplingPitch000100 = new JRadioButton("1/100");
private final JRadioButton jRadioButtonSamplingPitch000400 = new JRadioButton("1/400");
private final JRadioButton jRadioButtonSamplingPitch002500 = new JRadioButton("1/2500");
private final JRadioButton jRadioButtonSamplingPitch010000 = new JRadioButton("1/10000");
private final ButtonGroup buttonGroupSamplingPitch = new ButtonGroup();
/**
 * Empty labels fill whole rows of the eight-row grid and act as vertical spacers.
 */
private final JLabel jLabelSpace0 = new JLabel("");
private final JLabel jLabelSpace1 = new JLabel("");
private final ButtonGroup buttonGroupWaterDepth = new ButtonGroup();
private final JLabel jLabelRectangRegion = new JLabel("1辺の長さ(m)");

/**
 * The order matters. Components exist before initComboBox fills them, and both happen before
 * updateIni(true, ...) applies stored values. A null fileProperties makes updateIni read
 * DialogInit's default file.
 */
RNDOpenToDem0Panel(String title, String classNameAction, File fileProperties,
		JFileChooser fileChooser, AppMediator appMediator){
	super();
	this.title = title;
	this.classNameAction = classNameAction;
	this.jFileChooser = fileChooser;
	this.appMediator = appMediator;

	try {
		jbInit();
	} catch (Exception e) {
		e.printStackTrace();
	}
	initComboBox();
	updateIni(true,fileProperties);
}

private void jbInit() throws Exception {
	this.setBorder(BorderFactory.createEtchedBorder());
	this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
	jTextFieldHueMinZ.setHorizontalAlignment(SwingConstants.RIGHT);
	jTextFieldHueMinZ.setText("0.0");
	jTextFieldHueMinZ.setColumns(10);
	JPanel jPanelInsideOpenMizuumi = new JPanel();
	add(jPanelInsideOpenMizuumi);
	jPanelInsideOpenMizuumi.setLayout(new BorderLayout(0, 0));
	JPanel jPanelInsideInitRegion = new JPanel();
	jPanelInsideOpenMizuumi.add(jPanelInsideInitRegion, BorderLayout.CENTER);
	// Eight rows: sampling, square region, spacer, single colour, hue over file Z range, hue over
	// given range, spacer, point size.
	jPanelInsideInitRegion.setLayout(new GridLayout(8, 0, 0, 0));
	jPanelSamplingPitch.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "点をサンプリングする（ファイルに記録されてる順）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
	jPanelInsideInitRegion.add(jPanelSamplingPitch);
	// Seven columns place all seven sampling ratios on one line.
	jPanelSamplingPitch.setLayout(new GridLayout(0, 7, 0, 0));
	buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch000001);
	// 1/1 is the default, which keeps every point, until stored settings select another ratio.
	jRadioButtonSamplingPitch000001.setSelected(true);
	jPanelSamplingPitch.add(jRadioButtonSamplingPitch000001);
	buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch000004);
	jPanelSamplingPitch.add(jRadioButtonSamplingPitch000004);
	buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch000025);
	jPanelSamplingPitch.add(jRadioButtonSamplingPitch000025);
	buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch000100);
	jPanelSamplingPitch.add(jRadioButtonSamplingPitch000100);
	buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch000400);
	jPanelSamplingPitch.add(jRadioButtonSamplingPitch000400);
	buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch002500);
	jPanelSamplingPitch.add(jRadioButtonSamplingPitch002500);
	buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch010000);
	jPanelSamplingPitch.add(jRadioButtonSamplingPitch010000);
	jPanelDirectionLength.setBorder(new TitledBorder(null, "参照点を中心とする正方形内のみ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
	jPanelInsideInitRegion.add(jPanelDirectionLength);
	jPanelDirectionLength.setLayout(new GridLayout(0, 6, 0, 0));
	// Ticking or unticking the box enables or disables the side-length field through
	// updateEnabled.
	jCheckBoxRectangRegion.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e1) {
			updateEnabled();
		}
	});
	jPanelDirectionLength.add(jCheckBoxRectangRegion);
	jCheckBoxRectangRegion.setText("矩形範囲");
	jLabelRectangRegion.setHorizontalAlignment(SwingConstants.RIGHT);
	jPanelDirectionLength.add(jLabelRectangRegion);
	jTextFieldRectangleRegion.setText("1000.0");
	jTextFieldRectangleRegion.setHorizontalAlignment(SwingConstants.RIGHT);
	jPanelDirectionLength.add(jTextFieldRectangleRegion);
	jPanelInsideInitRegion.add(jLabelSpace0);
	jTextFieldPointColorSingle.setBackground(Color.CYAN);
	jTextFieldPointColorSingle.setEditable(false);
	jTextFieldPointColorSingle.setHorizontalAlignment(SwingConstants.RIGHT);
	jButtonPointColorSingle.setText("表示色...");
	jButtonPointColorSingle.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			processPointColor();
		}
	});
	jPanelPointColorSingle.setBorder(new TitledBorder(null, "点の表示色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
	jPanelInsideInitRegion.add(jPanelPointColorSingle);
	jPanelPointColorSingle.setLayout(bl_jPanelPointColorSingle);
	jPanelPointColorSingle.add(jTextFieldPointColorSingle, BorderLayout.CENTER);
	jPanelPointColorSingle.add(jButtonPointColorSingle, BorderLayout.EAST);
	buttonGroupPointColor.add(jRadioButtonPointColorSingle);
	jRadioButtonPointColorSingle.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			updateEnabled();
		}
	});
	jPanelPointColorSingle.add(jRadioButtonPointColorSingle, BorderLayout.WEST);
	jPanelPointColorHue0.setBorder(new TitledBorder(null, "点の表示色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
	jPanelInsideInitRegion.add(jPanelPointColorHue0);
	jPanelPointColorHue0.setLayout(new BorderLayout());
	buttonGroupPointColor.add(jRadioButtonPointColorHue0);
	// Colouring by the Z range of the opened files is the default until a stored setting overrides
	// it.
	jRadioButtonPointColorHue0.setSelected(true);
	jRadioButtonPointColorHue0.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			updateEnabled();
		}
	});
	jPanelPointColorHue0.add(jRadioButtonPointColorHue0, BorderLayout.WEST);
	jPanelPointColorHue1.setBorder(new TitledBorder(null, "点の表示色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
	jPanelInsideInitRegion.add(jPanelPointColorHue1);
	// Four columns: the radio button, minimum Z, maximum Z and the tint-count combo box.
	jPanelPointColorHue1.setLayout(new GridLayout(0, 4, 0, 0));
	buttonGroupPointColor.add(jRadioButtonPointColorHue1);
	jRadioButtonPointColorHue1.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			updateEnabled();
		}
	});
	jPanelPointColorHue1.add(jRadioButtonPointColorHue1);
	jPanelPointColorHue1.add(jTextFieldHueMinZ);
	jTextFieldHueMaxZ.setText("100.0");
	jTextFieldHueMaxZ.setHorizontalAlignment(SwingConstants.RIGHT);
	jTextFieldHueMaxZ.setColumns(10);
	jPanelPointColorHue1.add(jTextFieldHueMaxZ);
	jPanelPointColorHue1.add(jComboBoxPointColorHue1);
	jPanelInsideInitRegion.add(jLabelSpace1);
	jPanelPointSize.setBorder(new TitledBorder(null, "点の表示サイズ(ドット)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
	jPanelInsideInitRegion.add(jPanelPointSize);
	jPanelPointSize.setLayout(new GridLayout(0, 7, 0, 0));
	jPanelPointSize.add(jComboBoxPointSize);
	JPanel jPanelInsideButton = new JPanel();
	jPanelInsideOpenMizuumi.add(jPanelInsideButton, BorderLayout.SOUTH);
	jPanelInsideButton.add(jButtonInitSave);
	jButtonInitSave.setText("設定を保存");
	jPanelInsideButton.add(jButtonInitOpen);
	jButtonInitOpen.setText("設定を開く");
	final JButton jButtonHelp = new JButton();
	jButtonHelp.setText("ヘルプ");
	jButtonHelp.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// The string passed is the key DialogHelp uses to pick this panel's help.
			DialogHelp.processHelp("RNDOpenToDem0Panel");
		}
	});
	jPanelInsideButton.add(jButtonHelp);
	jButtonInitOpen.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			processInitOpen();
		}
	});
	jButtonInitSave.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			processInitSave();
		}
	});
}

/**
 * Both lists must be filled before updateIni runs, so the combo boxes already hold their nine
 * items when stored values are applied to them.
 */
private void initComboBox(){
	jComboBoxPointSize.addItem("1");
	jComboBoxPointSize.addItem("2");
	jComboBoxPointSize.addItem("3");
	jComboBoxPointSize.addItem("4");
	jComboBoxPointSize.addItem("5");
	jComboBoxPointSize.addItem("6");
	jComboBoxPointSize.addItem("7");
	jComboBoxPointSize.addItem("8");
	jComboBoxPointSize.addItem("9");

	jComboBoxPointColorHue1.addItem("段彩の回数=1");
	jComboBoxPointColorHue1.addItem("段彩の回数=2");
	jComboBoxPointColorHue1.addItem("段彩の回数=3");
	jComboBoxPointColorHue1.addItem("段彩の回数=4");
	jComboBoxPointColorHue1.addItem("段彩の回数=5");
	jComboBoxPointColorHue1.addItem("段彩の回数=6");
	jComboBoxPointColorHue1.addItem("段彩の回数=7");
	jComboBoxPointColorHue1.addItem("段彩の回数=8");
	jComboBoxPointColorHue1.addItem("段彩の回数=9");
}

// openMode=true: 設定を読み込んで画面に反映, false: 画面の設定を保存
void updateIni(boolean openMode, File fileProperties){
	// A new DialogInit is made on each call. In open mode it reads the file before any control is
	// updated, and in save mode every control is pushed into it before the file is written.
	DialogInit init = new DialogInit(title,classNameAction);
	if(openMode){
		if(fileProperties == null){
			init.readFile();
		}else{
			init.readFile(
				fileProperties.getAbsolutePath(),appMediator.getLandReport());
		}
	}
	init.updateIniForOpen(jFileChooser,openMode);

	// Each string is the key a value is stored under. Changing one means settings saved earlier
	// under the old key are no longer matched.
	init.updateIni(jRadioButtonSamplingPitch000001,
		"jRadioButtonSamplingPitch000001",openMode);
	init.updateIni(jRadioButtonSamplingPitch000004,
		"jRadioButtonSamplingPitch000004",openMode);
	init.updateIni(jRadioButtonSamplingPitch000025,
		"jRadioButtonSamplingPitch000025",openMode);
	init.updateIni(jRadioButtonSamplingPitch000100,
		"jRadioButtonSamplingPitch000100",openMode);
	init.updateIni(jRadioButtonSamplingPitch000400,
		"jRadioButtonSamplingPitch000400",openMode);
	init.updateIni(jRadioButtonSamplingPitch002500,
		"jRadioButtonSamplingPitch002500",openMode);
	init.updateIni(jRadioButtonSamplingPitch010000,
		"jRadioButtonSamplingPitch010000",openMode);

	init.updateIni(jCheckBoxRectangRegion,
		"jCheckBoxRectangRegion",openMode);
	// The key "jTextFieldRectangleLength" differs from the field name. Existing settings files use
	// this key, so it must stay as it is.
	init.updateIni(jTextFieldRectangleRegion,
		"jTextFieldRectangleLength",openMode);

	init.updateIni(jRadioButtonPointColorSingle,
		"jRadioButtonPointColorSingle",openMode);
	init.updateIniBackgroundColor(jTextFieldPointColorSingle,
		"jTextFieldPointColorSingle",openMode);

	init.updateIni(jRadioButtonPointColorHue0,
		"jRadioButtonPointColorHue0",openMode);
	init.updateIni(jRadioButtonPointColorHue1,
		"jRadioButtonPointColorHue1",openMode);
	init.updateIni(jTextFieldHueMinZ,"jTextFieldHueMinZ",openMode);
	init.updateIni(jTextFieldHueMaxZ,"jTextFieldHueMaxZ",openMode);
	init.updateIni(jComboBoxPointColorHue1,
		"jComboBoxPointColorHue1",null,openMode);

	init.updateIni(jComboBoxPointSize,"jComboBoxPointSize",null,openMode);

	// With a null file the default location is used; otherwise the absolute path is passed
	// together with the land report.
	if(openMode == false){
		if(fileProperties == null){
			init.saveFile();
		}else{
			init.saveFile(
				fileProperties.getAbsolutePath(),appMediator.getLandReport());
		}
	}else{
		// After loading, the enabled states are recomputed. Selecting buttons in code does not
		// fire their ActionListeners, so they would not update the other controls.
		updateEnabled();
	}
}

/**
 * Without reference point 0 the square region cannot be used, so both its checkbox and length
 * field are disabled. The single-colour field and button follow the single-colour radio, and the
 * min/max Z fields and tint combo follow the second hue radio.
 */
void updateEnabled(){
	if(appMediator.getReferencePoint(0) != null){
		jCheckBoxRectangRegion.setEnabled(true);
		jTextFieldRectangleRegion.setEnabled(jCheckBoxRectangRegion.isSelected());
	}else{
		jCheckBoxRectangRegion.setEnabled(false);
		jTextFieldRectangleRegion.setEnabled(false);
	}
	jTextFieldPointColorSingle.setEnabled(jRadioButtonPointColorSingle.isSelected());
	jButtonPointColorSingle.setEnabled(jRadioButtonPointColorSingle.isSelected());
	jTextFieldHueMinZ.setEnabled(jRadioButtonPointColorHue1.isSelected());
	jTextFieldHueMaxZ.setEnabled(jRadioButtonPointColorHue1.isSelected());
	jComboBoxPointColorHue1.setEnabled(jRadioButtonPointColorHue1.isSelected());
}

/**
 * Recomputes enabled states, for example after reference point 0 has been set or cleared since the
 * panel was built.
 */
void initialize(){
	updateEnabled();
}

/**
 * The side length is checked only while its field is enabled, that is while reference point 0
 * exists and the box is ticked. The action text and the field caption go to SwingUtil for its
 * message. A false result means the caller should not read the getters.
 */
boolean checkValid(String action, AppMediator appMediator){
	if(jTextFieldRectangleRegion.isEnabled() && !SwingUtil.checkPositiveDouble(
			action,"矩形範囲　1辺の長さ(m)",jTextFieldRectangleRegion)){
		return false;
	}
	return true;
}

//region ゲッター===================================================
int getSamplingPitch(){
		// Returns the denominator of the selected ratio; for example "1/25" gives 25.
		if(jRadioButtonSamplingPitch000001.isSelected())return 1;
	else	if(jRadioButtonSamplingPitch000004.isSelected())return 4;
	else	if(jRadioButtonSamplingPitch000025.isSelected())return 25;
	else	if(jRadioButtonSamplingPitch000100.isSelected())return 100;
	else	if(jRadioButtonSamplingPitch000400.isSelected())return 400;
	else	if(jRadioButtonSamplingPitch002500.isSelected())return 2500;
	else	if(jRadioButtonSamplingPitch010000.isSelected())return 10000;
	else{
		// Reached only if no sampling button is selected. The coarsest pitch, 10000, is returned
		// after logging.
		ErrorLog.println("RNDOpenToDem0Panel::getSamplingPitchPitch unknown");
		return 10000;
	}
}

boolean isRectangleRegion(){
	boolean ret = false;
	// Both conditions are required, so a box left ticked while reference point 0 is missing still
	// gives false.
	if(jCheckBoxRectangRegion.isEnabled() && jCheckBoxRectangRegion.isSelected()) ret = true;
	return ret;
}
double getRectangleRegion(){
	// The text is parsed without checking here; checkValid is what verifies it as a positive
	// number.
	return StringUtil.parseDouble(jTextFieldRectangleRegion.getText());
}

boolean isPointColorSingle(){
	return jRadioButtonPointColorSingle.isSelected();
}
Color getPointColor(){
	// Reads the colour kept as the text field's background, which is cyan until changed or loaded.
	return jTextFieldPointColorSingle.getBackground();
}
boolean isPointColorHue0(){
	return jRadioButtonPointColorHue0.isSelected();
}
boolean isPointColorHue1(){
	return jRadioButtonPointColorHue1.isSelected();
}
double getHueMinZ(){
	// Meaningful only when isPointColorHue1 is true. Neither bound is checked by checkValid.
	return StringUtil.parseDouble(jTextFieldHueMinZ.getText());
}
double getHueMaxZ(){
	return StringUtil.parseDouble(jTextFieldHueMaxZ.getText());
}
int getNnumberOfAltitudeTints(){
	// For example, selecting the third item (index 2) returns 3 tints.
	return jComboBoxPointColorHue1.getSelectedIndex() + 1;
}

int getPointSize(){
	return jComboBoxPointSize.getSelectedIndex()+1;
}
//endregion =========================================================

//region ボタン処理=================================================
private void processInitSave(){
	// A null result means the dialog was cancelled, and nothing is written.
	File fileSave = DialogInit.getFileSave(title, this);
	if(fileSave != null){
		updateIni(false, fileSave);
	}
}
private void processInitOpen(){
	// The chosen file is loaded through updateIni(true, ...), which also refreshes enabled states.
	// Cancelling leaves the panel unchanged.
	File fileOpen = DialogInit.getFileOpen(title, this);
	if(fileOpen != null){
		updateIni(true, fileOpen);
	}
}
private void processPointColor() {
	Color currentColor = jTextFieldPointColorSingle.getBackground();
	// The dialog opens on the land frame and starts from the current colour. It returns null when
	// cancelled, so the old colour is kept.
	Color newColor = JColorChooser.showDialog(
					appMediator.getLandFrame(),"色",currentColor);
	if(newColor != null){
		jTextFieldPointColorSingle.setBackground(newColor);
	}
}
//endregion =========================================================

}
