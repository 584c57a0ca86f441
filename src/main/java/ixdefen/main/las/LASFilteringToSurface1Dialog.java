/*
 * Modal Swing dialog that gathers every setting for one LAS processing run: the input LAS file or
 * folder, the size and shift count of the sampling circles, how the generation-software field is
 * filled, the output paths for LAS, DXF, TIFF and TIN text, the TIFF grid spacing, the plane
 * coordinate system number and the TIN triangle filters. The constructor builds the components in
 * jbInit, fills the coordinate combo, then loads stored settings through updateIni(true, file).
 * updateIni in read mode finishes by calling updateEnabled, so enabled states follow the loaded
 * checkboxes. OK runs checkValid, writes the settings back through updateIni(false, null), sets
 * isOK and disposes. Package-private getters turn the control states into numbers and strings once
 * the modal dialog has closed.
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
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

class LASFilteringToSurface1Dialog extends JDialog {


	private static final long serialVersionUID = 1L;

	/**
	 * Used in the window title, as part of the settings identity given to DialogInit, and as the
	 * message context in checkValid and the settings file choosers.
	 */
	private String menuName;
	/**
	 * Only passed to DialogInit together with menuName to identify the settings store.
	 */
	private String classNameAction;
	private AppMediator appMediator;
	/**
	 * True only after processOk has passed validation and saved settings. processCancel and
	 * initialize set it back to false, and it defaults to false before any button is pressed.
	 */
	private boolean isOK;

	/**
	 * Filled by SwingUtil.initializeComboBoxCoordSystemNumber in the constructor, not in jbInit.
	 * getCoordSystemNumber reports its index plus one.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JTextField jTextFieldSaveLasHighest = new JTextField();

	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();

	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();

	private final JPanel jPanelOpenLas = new JPanel();
	private final JButton jButtonOpenLas = new JButton();
	private final BorderLayout borderLayout6 = new BorderLayout();
	private final BorderLayout bl_jPanelSaveLasHighest = new BorderLayout();
	private final JButton jButtonSaveLasHighest = new JButton();
	private final JPanel jPanelSaveLasHighest = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelGenerationSoftware = new JPanel();
	private final GridLayout gl_jPanelGenerationSoftware = new GridLayout();
	private final JRadioButton jRadioButtonGenerationSoftwareThis = new JRadioButton();
	private final JRadioButton jRadioButtonGenerationSoftwareOpen = new JRadioButton();
	private final ButtonGroup buttonGroupGenerationSoftware = new ButtonGroup();
	private final JButton jButtonHelp = new JButton("ヘルプ");

	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();

	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelSaveDxfCircle = new JPanel();
	private final JTextField jTextFieldSaveDxfCircle = new JTextField();
	private final JButton jButtonSaveDxfCircle = new JButton();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelAngleDegreLas = new JPanel();
	private final JTextField jTextFieldMaximumEdgeLength = new JTextField();
	private final JPanel jPanelSaveTifElev = new JPanel();
	private final JTextField jTextFieldSaveTifElev = new JTextField();
	private final JButton jButtonSaveTifElev = new JButton();
	/**
	 * Turns the slope-angle and altitude-difference fields and their unit labels on or off through
	 * updateEnabled. It starts unselected, so those inputs start disabled.
	 */
	private final JCheckBox jCheckBoxRemoveTriangle = new JCheckBox("三角ポリゴンを除く");
	private final JPanel jPanelSamplingDiameter = new JPanel();
	/**
	 * The order of these declarations is not the order on screen. jbInit adds the buttons to the
	 * panel from 50cm up to 10m, and getSamplingDiameter maps each button to its value in metres.
	 */
	private final JRadioButton jRadioBottonSamplingDiameter007000 = new JRadioButton("7m");
	private final JRadioButton jRadioBottonSamplingDiameter008000 = new JRadioButton("8m");
	private final JRadioButton jRadioBottonSamplingDiameter000500 = new JRadioButton("50cm");
	private final JRadioButton jRadioBottonSamplingDiameter002000 = new JRadioButton("2m");
	private final JRadioButton jRadioBottonSamplingDiameter001000 = new JRadioButton("1m");
	private final JRadioButton jRadioBottonSamplingDiameter005000 = new JRadioButton("5m");
	private final JRadioButton jRadioBottonSamplingDiameter003000 = new JRadioButton("3m");
	private final JRadioButton jRadioBottonSamplingDiameter004000 = new JRadioButton("4m");
	private final JRadioButton jRadioBottonSamplingDiameter006000 = new JRadioButton("6m");
	private final ButtonGroup buttonGroupSamplingDiameter = new ButtonGroup();
	private final JLabel jLabelSpace4 = new JLabel("");

	private final JPanel jPanelNumberOfShift = new JPanel();
	/**
	 * getNumberOfShift returns the side count, not the product shown in the label. For example,
	 * "4x4=16" yields 4.
	 */
	private final JRadioButton jRadioButtonNumberOfShift001 = new JRadioButton("1x1=1");
	private final JRadioButton jRadioButtonNumberOfShift002 = new JRadioButton("2x2=4");
	private final JRadioButton jRadioButtonNumberOfShift003 = new JRadioButton("3x3~9");
	private final JRadioButton jRadioButtonNumberOfShift004 = new JRadioButton("4x4=16");
	private final JRadioButton jRadioButtonNumberOfShift005 = new JRadioButton("5x5=25");
	private final JRadioButton jRadioButtonNumberOfShift006 = new JRadioButton("6x6=36");
	private final JRadioButton jRadioButtonNumberOfShift007 = new JRadioButton("7x7=49");
	private final ButtonGroup buttonGroupNumberOfShift = new ButtonGroup();
	private final JLabel jLabelSpace2 = new JLabel("");

	private final JPanel jPanelCoordSystemNumber = new JPanel();

	private final JPanel jPanelSaveTinTxt = new JPanel();
	private final JTextField jTextFieldSaveTinTxt = new JTextField();
	private final JButton jButtonSaveTinTxt = new JButton();
	private final JPanel jPanelAngleDegreeTin = new JPanel();
	private final JTextField jTextFieldAngleDegreeTin = new JTextField();
	private final JTextField jTextFieldAltitudeDifference = new JTextField();
	private final JLabel jLabelDegree = new JLabel("度");
	private final JLabel jLabemMeter = new JLabel("メートル");
	/**
	 * Has the same caption as jCheckBoxRemoveTriangle but controls only
	 * jTextFieldMaximumEdgeLength. It starts selected.
	 */
	private final JCheckBox jCheckBoxMaximumEdgeLength = new JCheckBox("三角ポリゴンを除く");

	private final JLabel jLabelNumberOfShift0 = new JLabel("");

	/**
	 * Shown at the west edge of the DXF row. Through updateEnabled it gates both the DXF path
	 * field and its chooser button.
	 */
	private final JCheckBox jCheckBoxSaveDxfCircle = new JCheckBox("保存");
	/**
	 * Declared apart from the other diameters, but jbInit adds 9m and 10m to the same group and
	 * panel right after 8m.
	 */
	private final JRadioButton jRadioBottonSamplingDiameter009000 = new JRadioButton("9m");
	private final JRadioButton jRadioBottonSamplingDiameter010000 = new JRadioButton("10m");
	private final JPanel jPanelTifElevInterval = new JPanel();
	/**
	 * Grid spacing choices for the elevation TIFF. getTiffElevInterval converts the selected
	 * button to metres, and 1m is selected by default.
	 */
	private final JRadioButton jRadioButtonTiffElevInterval000500 = new JRadioButton("50cm");
	private final JRadioButton jRadioButtonTiffElevInterval001000 = new JRadioButton("1m");
	private final JRadioButton jRadioButtonTiffElevInterval002000 = new JRadioButton("2m");
	private final JRadioButton jRadioButtonTiffElevInterval003000 = new JRadioButton("3m");
	private final JRadioButton jRadioButtonTiffElevInterval004000 = new JRadioButton("4m");
	private final JRadioButton jRadioButtonTiffElevInterval005000 = new JRadioButton("5m");
	private final ButtonGroup buttonGroupTiffElevInterval = new ButtonGroup();



	/**
	 * When file is null, updateIni reads the default settings store; otherwise it reads the given
	 * file. An exception from jbInit is only printed, and construction continues with whatever was
	 * built. The combo is filled after jbInit has placed it and before updateIni pushes stored
	 * values into the controls.
	 */
	LASFilteringToSurface1Dialog(
			String menuName,
			String classNameAction,
			File file,
			AppMediator appMediator) {
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		this.updateIni(true, file);
	}



	/**
	 * Builds the whole form and wires every button. Most listeners forward to processOk,
	 * processCancel, processInitSave, processInitOpen, updateEnabled or a DialogOpen/DialogSave
	 * chooser that writes into the matching text field.
	 */
	private void jbInit() throws Exception {

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});

		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});

		// Because the dialog is modal, showing it blocks the caller until dispose is called from
		// OK or Cancel, so isOK and the getters are read after the user has finished.
		this.setModal(true);

		/*** Save and Open init ***/
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});

		/*** Open Init***/
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});




		jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);

		jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)入力",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenLas.setLayout(borderLayout6);


		jButtonOpenLas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				jRadioButtonFileOrFolderFile.isSelected();

				// The file/folder choice is read at click time. Switching the radio button
				// afterwards does not change a path that was already chosen.
				DialogOpen.selectOpenLas(
									jRadioButtonFileOrFolderFile.isSelected(),
									jTextFieldOpenLas,
									0,
									appMediator.getLandFrame());
			}
		});

		// Seventeen rows in one column, one row for each component added to jPanelCenter below,
		// spacer labels included. Adding another component would make GridLayout open a second
		// column, because it keeps the row count fixed.
		jPanelCenter.setLayout(new GridLayout(17, 1, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);

		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

		// Folder mode is only the initial default. The stored settings loaded later in the
		// constructor can switch it to file mode.
		jRadioButtonFileOrFolderFolder.setSelected(true);


		jButtonOpenLas.setText("選択...");
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenLas);


		jPanelCenter.add(jLabelSpace0);

		jPanelSamplingDiameter.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"サンプリングする円の直径（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSamplingDiameter);
		// Eleven columns hold the eleven diameter buttons in exactly one row.
		jPanelSamplingDiameter.setLayout(new GridLayout(0, 11, 0, 0));
		jPanelSamplingDiameter.add(jRadioBottonSamplingDiameter000500);
		buttonGroupSamplingDiameter.add(jRadioBottonSamplingDiameter000500);
		jPanelSamplingDiameter.add(jRadioBottonSamplingDiameter001000);
		buttonGroupSamplingDiameter.add(jRadioBottonSamplingDiameter001000);
		jPanelSamplingDiameter.add(jRadioBottonSamplingDiameter002000);
		buttonGroupSamplingDiameter.add(jRadioBottonSamplingDiameter002000);
		jPanelSamplingDiameter.add(jRadioBottonSamplingDiameter003000);
		buttonGroupSamplingDiameter.add(jRadioBottonSamplingDiameter003000);
		jPanelSamplingDiameter.add(jRadioBottonSamplingDiameter004000);
		buttonGroupSamplingDiameter.add(jRadioBottonSamplingDiameter004000);
		// 5m is the default before stored settings are applied.
		jRadioBottonSamplingDiameter005000.setSelected(true);
		jPanelSamplingDiameter.add(jRadioBottonSamplingDiameter005000);
		buttonGroupSamplingDiameter.add(jRadioBottonSamplingDiameter005000);
		jPanelSamplingDiameter.add(jRadioBottonSamplingDiameter006000);
		buttonGroupSamplingDiameter.add(jRadioBottonSamplingDiameter006000);
		jPanelSamplingDiameter.add(jRadioBottonSamplingDiameter007000);
		buttonGroupSamplingDiameter.add(jRadioBottonSamplingDiameter007000);
		jPanelSamplingDiameter.add(jRadioBottonSamplingDiameter008000);
		buttonGroupSamplingDiameter.add(jRadioBottonSamplingDiameter008000);
		// Adding to the ButtonGroup before adding to the panel makes no difference. The panel add
		// order alone decides where 9m and 10m appear.
		buttonGroupSamplingDiameter.add(jRadioBottonSamplingDiameter009000);

		jPanelSamplingDiameter.add(jRadioBottonSamplingDiameter009000);
		buttonGroupSamplingDiameter.add(jRadioBottonSamplingDiameter010000);
		jPanelSamplingDiameter.add(jRadioBottonSamplingDiameter010000);

		jPanelNumberOfShift.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "サンプリングする円をずらす回数", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelNumberOfShift);
		// The panel also has eleven columns but holds only a blank label and seven buttons, so the
		// label shifts the buttons one cell to the right and the last three cells stay empty.
		jPanelNumberOfShift.setLayout(new GridLayout(0, 11, 0, 0));
		jPanelNumberOfShift.add(jLabelNumberOfShift0);
		buttonGroupNumberOfShift.add(jRadioButtonNumberOfShift001);
		jPanelNumberOfShift.add(jRadioButtonNumberOfShift001);
		buttonGroupNumberOfShift.add(jRadioButtonNumberOfShift002);
		jPanelNumberOfShift.add(jRadioButtonNumberOfShift002);
		buttonGroupNumberOfShift.add(jRadioButtonNumberOfShift003);
		jPanelNumberOfShift.add(jRadioButtonNumberOfShift003);
		buttonGroupNumberOfShift.add(jRadioButtonNumberOfShift004);
		jPanelNumberOfShift.add(jRadioButtonNumberOfShift004);
		buttonGroupNumberOfShift.add(jRadioButtonNumberOfShift005);
		// 5x5 is the default, so getNumberOfShift returns 5 unless the stored settings say
		// otherwise.
		jRadioButtonNumberOfShift005.setSelected(true);
		jPanelNumberOfShift.add(jRadioButtonNumberOfShift005);
		buttonGroupNumberOfShift.add(jRadioButtonNumberOfShift006);
		jPanelNumberOfShift.add(jRadioButtonNumberOfShift006);
		buttonGroupNumberOfShift.add(jRadioButtonNumberOfShift007);
		jPanelNumberOfShift.add(jRadioButtonNumberOfShift007);

		jPanelCenter.add(jLabelSpace1);


		/*** Generation Software 会社名とプログラム名 ***/

		jPanelGenerationSoftware.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Generation Software", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelGenerationSoftware.setLayout(gl_jPanelGenerationSoftware);
		// Rows set to zero lets GridLayout grow rows as needed while keeping the two columns
		// fixed, which puts the two choices side by side.
		gl_jPanelGenerationSoftware.setColumns(2);
		gl_jPanelGenerationSoftware.setRows(0);
		jRadioButtonGenerationSoftwareThis.setSelected(true);
		jRadioButtonGenerationSoftwareThis.setText("このアプリケーション");
		jRadioButtonGenerationSoftwareThis.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonGenerationSoftwareOpen.setText("元のLASに記録されている文字列");
		jRadioButtonGenerationSoftwareOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis, null);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen, null);
		jPanelCenter.add(jPanelGenerationSoftware);

		/*** LASファイル出力 ***/

		jTextFieldSaveLasHighest.setHorizontalAlignment(SwingConstants.LEFT);

		jButtonSaveLasHighest.setText("選択...");
		jButtonSaveLasHighest.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The LAS output chooser also receives the current file/folder mode, the same mode
				// the input chooser uses.
				DialogSave.selectSaveLas(
									jRadioButtonFileOrFolderFile.isSelected(),
									jTextFieldSaveLasHighest,
									appMediator.getLandFrame());
			}
		});
		jPanelSaveLasHighest.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)ファイル出力　サンプリングの円内で最も高いポイント", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveLasHighest.setLayout(bl_jPanelSaveLasHighest);
		jPanelSaveLasHighest.add(jTextFieldSaveLasHighest, BorderLayout.CENTER);
		jPanelSaveLasHighest.add(jButtonSaveLasHighest, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveLasHighest);

		/*** サンプリングした円の確認用DXF出力 ***/

		jPanelSaveDxfCircle.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXFファイル出力（サンプリングした円の確認用）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveDxfCircle);
		jPanelSaveDxfCircle.setLayout(new BorderLayout(0, 0));

		jTextFieldSaveDxfCircle.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveDxfCircle.setColumns(10);
		jPanelSaveDxfCircle.add(jTextFieldSaveDxfCircle, BorderLayout.CENTER);
		// The chooser only fills the text field. Whether a DXF is written is decided separately by
		// isSaveDxfCircle.
		jButtonSaveDxfCircle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(
									jRadioButtonFileOrFolderFile.isSelected(),
									jTextFieldSaveDxfCircle, 0,
									appMediator.getLandFrame());
			}
		});
		jButtonSaveDxfCircle.setText("選択...");
		jPanelSaveDxfCircle.add(jButtonSaveDxfCircle, BorderLayout.EAST);

		jCheckBoxSaveDxfCircle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelSaveDxfCircle.add(jCheckBoxSaveDxfCircle, BorderLayout.WEST);

		jPanelCenter.add(jLabelSpace2);

		/*** TIFFのグリッドの間隔 ***/
		jPanelTifElevInterval.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIFF(標高)のグリッドの間隔（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelTifElevInterval);
		// Six buttons in an eleven-column grid leave the remaining cells blank, which keeps the
		// cell widths close to those of the sampling-diameter row above.
		jPanelTifElevInterval.setLayout(new GridLayout(0, 11, 0, 0));
		buttonGroupTiffElevInterval.add(jRadioButtonTiffElevInterval000500);
		jPanelTifElevInterval.add(jRadioButtonTiffElevInterval000500);
		buttonGroupTiffElevInterval.add(jRadioButtonTiffElevInterval001000);
		jRadioButtonTiffElevInterval001000.setSelected(true);
		jPanelTifElevInterval.add(jRadioButtonTiffElevInterval001000);
		buttonGroupTiffElevInterval.add(jRadioButtonTiffElevInterval002000);
		jPanelTifElevInterval.add(jRadioButtonTiffElevInterval002000);
		buttonGroupTiffElevInterval.add(jRadioButtonTiffElevInterval003000);
		jPanelTifElevInterval.add(jRadioButtonTiffElevInterval003000);
		buttonGroupTiffElevInterval.add(jRadioButtonTiffElevInterval004000);
		jPanelTifElevInterval.add(jRadioButtonTiffElevInterval004000);
		buttonGroupTiffElevInterval.add(jRadioButtonTiffElevInterval005000);
		jPanelTifElevInterval.add(jRadioButtonTiffElevInterval005000);


		/*** 平面直角座標系の座標系番号を選択 ***/

		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		// One row with columns computed from the content, so the combo stretches across the whole
		// panel.
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));

		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);


		/*** TIFFファイル出力 ***/

		jPanelSaveTifElev.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIFF(標高)ファイル出力（最も近いLASの標高値を採る）",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveTifElev);
		jPanelSaveTifElev.setLayout(new BorderLayout());

		jTextFieldSaveTifElev.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveTifElev.add(jTextFieldSaveTifElev, BorderLayout.CENTER);
		jButtonSaveTifElev.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTif(
									jRadioButtonFileOrFolderFile.isSelected(),
									jTextFieldSaveTifElev,
									appMediator.getLandFrame());
			}
		});
		jButtonSaveTifElev.setText("選択...");
		jPanelSaveTifElev.add(jButtonSaveTifElev, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace4);


		/*** TINの三角ポリゴンの最大辺長 ***/
		jPanelAngleDegreLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TINの三角ポリゴンの最大辺長（水平、メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelAngleDegreLas);
		// Five columns: the checkbox and the text field take the first two cells and the rest stay
		// empty.
		jPanelAngleDegreLas.setLayout(new GridLayout(0, 5, 0, 0));
		jCheckBoxMaximumEdgeLength.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jCheckBoxMaximumEdgeLength.setSelected(true);
		jPanelAngleDegreLas.add(jCheckBoxMaximumEdgeLength);
		// Default text, parsed by getMaximumEdgeLength through StringUtil.parseDouble.
		jTextFieldMaximumEdgeLength.setText("10.0");
		jTextFieldMaximumEdgeLength.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldMaximumEdgeLength.setColumns(10);
		jPanelAngleDegreLas.add(jTextFieldMaximumEdgeLength);

		/*** TINの三角ポリゴンの最大傾斜角と最大標高差 ***/

		jPanelAngleDegreeTin.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TINの三角ポリゴンの最大傾斜角（度）と、最大標高差（m）",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelAngleDegreeTin);
		jPanelAngleDegreeTin.setLayout(new GridLayout(0, 5, 0, 0));

		jCheckBoxRemoveTriangle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jPanelAngleDegreeTin.add(jCheckBoxRemoveTriangle);
		// Defaults: 80.0 degrees for the slope angle and, below, 3.0 metres for the altitude
		// difference. Both are parsed only when their getters are called.
		jTextFieldAngleDegreeTin.setText("80.0");
		jTextFieldAngleDegreeTin.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldAngleDegreeTin.setColumns(10);
		jPanelAngleDegreeTin.add(jTextFieldAngleDegreeTin);
		jPanelAngleDegreeTin.add(jLabelDegree);

		jTextFieldAltitudeDifference.setText("3.0");
		jTextFieldAltitudeDifference.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldAltitudeDifference.setColumns(10);
		jPanelAngleDegreeTin.add(jTextFieldAltitudeDifference);
		jPanelAngleDegreeTin.add(jLabemMeter);

		/*** TINファイル出力 ***/

		jPanelSaveTinTxt.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"TIN(.txt)ファイル出力（高いポイントのZ値の平均のグリッドから作成）", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveTinTxt);
		jPanelSaveTinTxt.setLayout(new BorderLayout(0, 0));

		jTextFieldSaveTinTxt.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveTinTxt.setColumns(10);
		jPanelSaveTinTxt.add(jTextFieldSaveTinTxt, BorderLayout.CENTER);
		jButtonSaveTinTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(
									jRadioButtonFileOrFolderFile.isSelected(),
									jTextFieldSaveTinTxt,
									0,
									appMediator.getLandFrame());

			}
		});
		jButtonSaveTinTxt.setText("選択...");
		jPanelSaveTinTxt.add(jButtonSaveTinTxt, BorderLayout.EAST);


		// The south buttons appear in add order: OK, Cancel, save settings, open settings, and
		// help, which is added last at the end of jbInit.
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The literal key selects the help content for this dialog.
				DialogHelp.processHelp("LASFilteringToSurface1Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);

	}



	/**
	 * A single method handles both directions, so each control is listed once. With read true, the
	 * store is loaded first and each control takes its stored value. With read false, each
	 * control's value goes into dialogInit and the store is saved at the end. Each key string
	 * pairs a control with its stored entry, so keys must stay unique and unchanged for saved
	 * settings to keep applying.
	 */
	void updateIni(boolean read, File file) {


		// A new DialogInit is created on each call, so nothing is carried over between a read and
		// a later write except through the store itself.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);

		if (read) {
			// A null file selects the default store tied to menuName and classNameAction. A
			// non-null file comes from the explicit open-settings button or the constructor
			// argument, and problems are reported to the land report.
			if (file == null) {

				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// Both buttons of each radio group are stored separately, so restoring one selected button
		// relies on the group deselecting the others.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);

		dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", read);

		dialogInit.updateIni(jRadioBottonSamplingDiameter000500, "jRadioBottonSamplingDiameter000500", read);
		dialogInit.updateIni(jRadioBottonSamplingDiameter001000, "jRadioBottonSamplingDiameter001000", read);
		dialogInit.updateIni(jRadioBottonSamplingDiameter002000, "jRadioBottonSamplingDiameter002000", read);
		dialogInit.updateIni(jRadioBottonSamplingDiameter003000, "jRadioBottonSamplingDiameter003000", read);
		dialogInit.updateIni(jRadioBottonSamplingDiameter004000, "jRadioBottonSamplingDiameter004000", read);
		dialogInit.updateIni(jRadioBottonSamplingDiameter005000, "jRadioBottonSamplingDiameter005000", read);
		dialogInit.updateIni(jRadioBottonSamplingDiameter006000, "jRadioBottonSamplingDiameter006000", read);
		dialogInit.updateIni(jRadioBottonSamplingDiameter007000, "jRadioBottonSamplingDiameter007000", read);
		dialogInit.updateIni(jRadioBottonSamplingDiameter008000, "jRadioBottonSamplingDiameter008000", read);
		dialogInit.updateIni(jRadioBottonSamplingDiameter009000, "jRadioBottonSamplingDiameter009000", read);
		dialogInit.updateIni(jRadioBottonSamplingDiameter010000, "jRadioBottonSamplingDiameter010000", read);


		dialogInit.updateIni(jRadioButtonNumberOfShift001, "jRadioButtonNumberOfShift001", read);
		dialogInit.updateIni(jRadioButtonNumberOfShift002, "jRadioButtonNumberOfShift002", read);
		dialogInit.updateIni(jRadioButtonNumberOfShift003, "jRadioButtonNumberOfShift003", read);
		dialogInit.updateIni(jRadioButtonNumberOfShift004, "jRadioButtonNumberOfShift004", read);
		dialogInit.updateIni(jRadioButtonNumberOfShift005, "jRadioButtonNumberOfShift005", read);
		dialogInit.updateIni(jRadioButtonNumberOfShift006, "jRadioButtonNumberOfShift006", read);
		dialogInit.updateIni(jRadioButtonNumberOfShift007, "jRadioButtonNumberOfShift007", read);

		dialogInit.updateIni(
				jRadioButtonGenerationSoftwareThis,
				"jRadioButtonGenerationSoftwareThis",
				read);
		dialogInit.updateIni(
				jRadioButtonGenerationSoftwareOpen,
				"jRadioButtonGenerationSoftwareOpen",
				read);

		dialogInit.updateIni(jTextFieldSaveLasHighest, "jTextFieldSaveLasHighest", read);

		dialogInit.updateIni(jCheckBoxSaveDxfCircle, "jCheckBoxSaveDxfCircle", read);
		dialogInit.updateIni(jTextFieldSaveDxfCircle, "jTextFieldSaveDxfCircle", read);

		dialogInit.updateIni(jRadioButtonTiffElevInterval000500, "jRadioButtonTiffElevInterval000500", read);
		dialogInit.updateIni(jRadioButtonTiffElevInterval001000, "jRadioButtonTiffElevInterval001000", read);
		dialogInit.updateIni(jRadioButtonTiffElevInterval002000, "jRadioButtonTiffElevInterval002000", read);
		dialogInit.updateIni(jRadioButtonTiffElevInterval003000, "jRadioButtonTiffElevInterval003000", read);
		dialogInit.updateIni(jRadioButtonTiffElevInterval004000, "jRadioButtonTiffElevInterval004000", read);
		dialogInit.updateIni(jRadioButtonTiffElevInterval005000, "jRadioButtonTiffElevInterval005000", read);

		dialogInit.updateIni(jTextFieldSaveTifElev , "jTextFieldSaveTifElev" , read);



		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, read);


		dialogInit.updateIni(jCheckBoxRemoveTriangle, "jCheckBoxRemoveTriangle", read);
		dialogInit.updateIni(jTextFieldAngleDegreeTin, "jTextFieldAngleDegreeTin", read);
		dialogInit.updateIni(jTextFieldAltitudeDifference, "jTextFieldAltitudeDifference", read);

		dialogInit.updateIni(jCheckBoxMaximumEdgeLength, "jCheckBoxMaximumEdgeLength", read);
		dialogInit.updateIni(jTextFieldMaximumEdgeLength, "jTextFieldMaximumEdgeLength", read);

		dialogInit.updateIni(jTextFieldSaveTinTxt, "jTextFieldSaveTinTxt", read);



		// The order matters. On write, every updateIni call above must run before saveFile so the
		// saved store holds the current values. On read, updateEnabled runs only after all
		// checkboxes are restored, so the dependent fields match the loaded states.
		if (!read) {
			if (file == null) {

				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {

			this.updateEnabled();



		}

	}
	/**
	 * Recomputes enabled states from the three checkboxes only. It changes which fields are
	 * editable but never their contents, so getters still return the text of a disabled field.
	 */
	private void updateEnabled() {

		boolean isSelectedSaveDxfCircle = jCheckBoxSaveDxfCircle.isSelected();
		jTextFieldSaveDxfCircle.setEnabled(isSelectedSaveDxfCircle);
		jButtonSaveDxfCircle.setEnabled(isSelectedSaveDxfCircle);


		// Only the text field depends on this checkbox; the checkbox itself stays enabled so it
		// can be switched back on.
		boolean isSelectedMaximumEdgeLength = jCheckBoxMaximumEdgeLength.isSelected();
		jTextFieldMaximumEdgeLength.setEnabled(isSelectedMaximumEdgeLength);

		boolean isSelectedRemoveTriangle = jCheckBoxRemoveTriangle.isSelected();
		jTextFieldAngleDegreeTin.setEnabled(isSelectedRemoveTriangle);
		jLabelDegree.setEnabled(isSelectedRemoveTriangle);
		jTextFieldAltitudeDifference.setEnabled(isSelectedRemoveTriangle);
		jLabemMeter.setEnabled(isSelectedRemoveTriangle);


	}
	/**
	 * Clears a true left from an earlier OK, so a dialog shown again reports false unless OK
	 * succeeds again. It also refreshes the enabled states.
	 */
	void initialize() {
		this.updateEnabled();

		isOK = false;
	}
	boolean isOK() {
		return isOK;
	}
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}
	String getOpenLas() {
		return jTextFieldOpenLas.getText();
	}
	/**
	 * The buttons are checked from smallest to largest and the first selected one wins; the
	 * ButtonGroup allows at most one. For example, with 7m selected the checks for 0.5 to 6 fail
	 * and 7.0 is returned. If none is selected, an error is logged and 0.5 is returned, which is
	 * not the 5m default shown in jbInit.
	 */
	double getSamplingDiameter() {

		if (jRadioBottonSamplingDiameter000500.isSelected()) {
			return 0.5;
		}
		if (jRadioBottonSamplingDiameter001000.isSelected()) {
			return 1.0;
		}
		if (jRadioBottonSamplingDiameter002000.isSelected()) {
			return 2.0;
		}
		if (jRadioBottonSamplingDiameter003000.isSelected()) {
			return 3.0;
		}
		if (jRadioBottonSamplingDiameter004000.isSelected()) {
			return 4.0;
		}
		if (jRadioBottonSamplingDiameter005000.isSelected()) {
			return 5.0;
		}
		if (jRadioBottonSamplingDiameter006000.isSelected()) {
			return 6.0;
		}
		if (jRadioBottonSamplingDiameter007000.isSelected()) {
			return 7.0;
		}
		if (jRadioBottonSamplingDiameter008000.isSelected()) {
			return 8.0;
		}
		if (jRadioBottonSamplingDiameter009000.isSelected()) {
			return 9.0;
		}
		if (jRadioBottonSamplingDiameter010000.isSelected()) {
			return 10.0;
		}
		ErrorLog.println("LASFilteringToSurface1Dialog::getSamplingDiameter unknown");
		return 0.5;
	}
	/**
	 * Returns 1 to 7 by the same first-match scan. With no selection, it logs and falls back to 1.
	 */
	int getNumberOfShift() {
		if (jRadioButtonNumberOfShift001.isSelected()) {
			return 1;
		}
		if (jRadioButtonNumberOfShift002.isSelected()) {
			return 2;
		}
		if (jRadioButtonNumberOfShift003.isSelected()) {
			return 3;
		}
		if (jRadioButtonNumberOfShift004.isSelected()) {
			return 4;
		}
		if (jRadioButtonNumberOfShift005.isSelected()) {
			return 5;
		}
		if (jRadioButtonNumberOfShift006.isSelected()) {
			return 6;
		}
		if (jRadioButtonNumberOfShift007.isSelected()) {
			return 7;
		}
		ErrorLog.println("LASFilteringToSurface1Dialog::getNumberOfShift unknown");
		return 1;
	}
	boolean isGenerationSoftwareThis() {
		return this.jRadioButtonGenerationSoftwareThis.isSelected();
	}
	boolean isGenerationSoftwareOpen() {
		return this.jRadioButtonGenerationSoftwareOpen.isSelected();
	}
	String getSaveLasHighest() {
		return this.jTextFieldSaveLasHighest.getText();
	}
	boolean isSaveDxfCircle() {
		return this.jCheckBoxSaveDxfCircle.isSelected();
	}
	String getSaveDxfCircle() {
		return this.jTextFieldSaveDxfCircle.getText();
	}

	/**
	 * Same scan as getSamplingDiameter over six spacings. The fallback of 1.0 when nothing is
	 * selected matches the button selected by default.
	 */
	double getTiffElevInterval() {
		if (this.jRadioButtonTiffElevInterval000500.isSelected()) {
			return 0.5;
		}
		if (this.jRadioButtonTiffElevInterval001000.isSelected()) {
			return 1.0;
		}
		if (this.jRadioButtonTiffElevInterval002000.isSelected()) {
			return 2.0;
		}
		if (this.jRadioButtonTiffElevInterval003000.isSelected()) {
			return 3.0;
		}
		if (this.jRadioButtonTiffElevInterval004000.isSelected()) {
			return 4.0;
		}
		if (this.jRadioButtonTiffElevInterval005000.isSelected()) {
			return 5.0;
		}
		ErrorLog.println("LASFilteringToSurface1Dialog::getTiffElevInterval000500 unknown");
		return 1.0;
	}
	/**
	 * Maps the zero-based combo index to a one-based system number, so the first entry gives 1.
	 * With no selection, JComboBox reports -1, and this returns 0.
	 */
	int getCoordSystemNumber() {
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}
	String getSaveTifElev() {
		return jTextFieldSaveTifElev.getText();
	}

	/**
	 * The checkbox state is exposed apart from the value. getMaximumEdgeLength parses the text
	 * whether or not this is selected.
	 */
	boolean isMaximumEdgeLength() {
		return this.jCheckBoxMaximumEdgeLength.isSelected();
	}
	double getMaximumEdgeLength() {
		return StringUtil.parseDouble(this.jTextFieldMaximumEdgeLength.getText());
	}

	/**
	 * Paired with getAngleDegreeTin and getAltitudeDifference, which parse their text regardless
	 * of this checkbox.
	 */
	boolean isRemoveTriangle() {
		return this.jCheckBoxRemoveTriangle.isSelected();
	}
	double getAngleDegreeTin() {
		return StringUtil.parseDouble(this.jTextFieldAngleDegreeTin.getText());
	}
	double getAltitudeDifference() {
		return StringUtil.parseDouble(this.jTextFieldAltitudeDifference.getText());
	}
	String getSaveTinTxt() {
		return this.jTextFieldSaveTinTxt.getText();
	}

	/**
	 * First requires the input path to be non-empty through SwingUtil.checkString. In folder mode
	 * only, it also rejects identical LAS and TIFF output paths. For example, "out" in both fields
	 * shows the warning and returns false, but "out" against "out/" passes because the comparison
	 * is an exact string match. In file mode, the outputs are not compared.
	 */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "LASの入力ファイル、入力フォルダ", jTextFieldOpenLas)) {
			return false;
		}

		if (this.jRadioButtonFileOrFolderFolder.isSelected()) {
			String saveLas = this.jTextFieldSaveLasHighest.getText();
			String saveTif = this.jTextFieldSaveTifElev.getText();
			if ((saveLas != null && saveLas.length() > 0) &&
				(saveTif != null && saveTif.length() > 0)) {
				if (saveLas.compareTo(saveTif) == 0) {
					appMediator.showWarningDialog("LASの出力フォルダが同じです");
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * Centres the dialog over landFrame, then clamps it so it stays on screen. It uses the current
	 * size, so the dialog must be sized before this is called. Example: frame at (100,50) sized
	 * 1000x800 and a 600x700 dialog give a shift of (200,50), so p=(300,100). On a 1920x1080
	 * screen, x is clamped to at most 1320 and y to at most 380, so it stays at (300,100).
	 */
	void setLocationToCenter(JFrame landFrame) {

		Dimension d1 = this.getSize();
		Dimension d2 = landFrame.getSize();
		Dimension screen = this.getToolkit().getScreenSize();

		Point p = landFrame.getLocation();
		p.translate((d2.width - d1.width) / 2, (d2.height - d1.height) / 2);
		p.x = Math.max(0, Math.min(p.x, screen.width - this.getSize().width));
		p.y = Math.max(0, Math.min(p.y, screen.height - this.getSize().height));
		this.setLocation(p.x, p.y);
	}
	/**
	 * A failed check returns without closing, leaving the user's input in place. Settings are
	 * written to the default store before isOK is set, and dispose releases the modal wait.
	 */
	private void processOk() {
		if (!this.checkValid()) {
			return;
		}
		this.updateIni(false, null);

		isOK = true;
		this.dispose();
	}
	/**
	 * Closes without saving settings, so edits made in this session are not kept in the default
	 * store.
	 */
	private void processCancel() {
		isOK = false;
		this.dispose();
	}
	/**
	 * A null file leaves everything unchanged. Otherwise the current control values are written to
	 * the chosen file, and the default store is left untouched.
	 */
	private void processInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			this.updateIni(false, file);
		}
	}
	/**
	 * Reloading with read true overwrites every listed control and then refreshes the enabled
	 * states through updateIni. A null file means nothing is loaded.
	 */
	private void processInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {

			this.updateIni(true, file);
		}
	}
}
