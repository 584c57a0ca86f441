/*
 * Builds a modal Swing dialog that collects the settings for a LAS filtering job: the input file
 * or folder, the sampling pitch, the number of points kept per square, slope and height limits,
 * the coordinate system number and up to four output paths. The constructor lays out the controls
 * in jbInit, fills the coordinate-system combo box, and then restores saved values through
 * updateIni(true, file). updateIni holds one list of control-to-key pairs that serves both reading
 * and writing, so the OK path and the save-settings and open-settings buttons all go through it.
 * OK validates the input, saves it, sets isOK and disposes the dialog. Callers then read the
 * choices through the package-private getters.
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

/**
 * LAS(.las) フィルタリングの「バッチ処理（複数メニュー指定）」対応のダイアログ<br>
 * LASFilteringToSurface0
 *
 */
class LASFilteringToSurface0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Used as the title prefix, as the name handed to DialogInit for both settings files and
	 * choosers, and as the context for the input warning in checkValid.
	 */
	private String menuName;
	/**
	 * Passed with menuName to each DialogInit created in updateIni; nothing else in this class
	 * reads it.
	 */
	private String classNameAction;
	/**
	 * Supplies the parent frame for every file chooser, the report object used when reading or
	 * saving a named settings file, and the warning dialog in checkValid.
	 */
	private AppMediator appMediator;



	/**
	 * Set to true only in processOk, after checkValid passes and the settings are saved;
	 * processCancel and initialize set it back to false.
	 */
	private boolean isOK;

	/**
	 * Its selected index is what updateIni stores and restores, and getCoordSystemNumber adds one
	 * to it, so index 0 gives number 1.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JTextField jTextFieldOpenLas = new JTextField();
	private final JTextField jTextFieldSaveLasHighest = new JTextField();



	/**
	 * Holds seventeen rows in a single column, in the order jbInit adds them, with empty labels
	 * acting as spacer rows. Because the GridLayout fixes the row count, adding an eighteenth
	 * component would make it open a second column.
	 */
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
	private final JPanel jPanelSaveTifElev = new JPanel();
	private final JTextField jTextFieldSaveTifElev = new JTextField();
	private final JButton jButtonSaveTifElev = new JButton();
	private final JLabel jLabelSpace1 = new JLabel("");

	private final JPanel jPanelAngleDegreLas = new JPanel();
	private final JTextField jTextFieldAngleDegreeLas = new JTextField();

	private final JPanel jPanelSaveLasHigher = new JPanel();
	private final JTextField jTextFieldSaveLasHigher = new JTextField();
	private final JButton jButtonSaveLasHigher = new JButton();

	private final JCheckBox jCheckBoxRemoveTriangle = new JCheckBox("三角ポリゴンを除く");

	private final JPanel jPanelSamplingPitch = new JPanel();
	private final JRadioButton jRadioBottonSamplingPitch00100 = new JRadioButton("10cm");
	private final JRadioButton jRadioBottonSamplingPitch00200 = new JRadioButton("20cm");
	private final JRadioButton jRadioBottonSamplingPitch00250 = new JRadioButton("25cm");
	private final JRadioButton jRadioBottonSamplingPitch00500 = new JRadioButton("50cm");
	private final JRadioButton jRadioBottonSamplingPitch01000 = new JRadioButton("1m");
	private final JRadioButton jRadioBottonSamplingPitch02000 = new JRadioButton("2m");
	private final JRadioButton jRadioBottonSamplingPitch05000 = new JRadioButton("5m");
	private final ButtonGroup buttonGroupSamplingPitch = new ButtonGroup();

	private final JLabel jLabelSpace4 = new JLabel("");
	private final JPanel jPanelCountInTile = new JPanel();
	private final JRadioButton jRadioButtonCountInTile001 = new JRadioButton("1");
	private final JRadioButton jRadioButtonCountInTile002 = new JRadioButton("2");
	private final JRadioButton jRadioButtonCountInTile003 = new JRadioButton("3");
	private final JRadioButton jRadioButtonCountInTile005 = new JRadioButton("5");
	private final JRadioButton jRadioButtonCountInTile010 = new JRadioButton("10");
	private final JRadioButton jRadioButtonCountInTile020 = new JRadioButton("20");
	private final JRadioButton jRadioButtonCountInTile030 = new JRadioButton("30");
	private final ButtonGroup buttonGroupCountInTile = new ButtonGroup();
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JLabel jLabelSpace3 = new JLabel("");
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
	 * 「バッチ処理（複数メニュー指定）」インタフェース構築
	 */
	LASFilteringToSurface0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {

		super();

		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");

		this.menuName = menuName;
		this.classNameAction = classNameAction;

		this.appMediator = appMediator;
		//インタフェース構築
		try {
			// A failure while building the controls is only printed, so construction goes on with
			// whatever was built.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs after jbInit has placed the combo box and before the constructor's updateIni read,
		// which restores the combo box by index.
		SwingUtil.initializeComboBoxCoordSystemNumber(this.jComboBoxCoordSystemNumber);

		//初期値設定
		this.updateIni(true, file);
	}

	/**
	 * インタフェース構築<br>
	 * LASFilteringToSurface0Dialog
	 */
	private void jbInit() throws Exception {

		//「OK」ボタン
		jButtonOK.setText("OK");
		// OK and Cancel both end by disposing the dialog; only OK can leave isOK true.
		jButtonOK.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processOk();
				}
			});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processCancel();
				}
			});
		// Because the dialog is modal, a caller's setVisible(true) blocks until processOk or
		// processCancel disposes it. The component fields remain, so isOK and the getters can be
		// read afterwards.
		setModal(true);

		//「設定を保存」ボタン
		jButtonInitSave.setText("設定を保存");
		// The save-settings and open-settings buttons work with a file the user picks. OK instead
		// writes through the no-file path of updateIni.
		jButtonInitSave.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processInitSave();
				}
			});
		//「設定を開く」ボタン
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					processInitOpen();
				}
			});

		//「LASフォルダ入力」ボタン
		jTextFieldOpenLas.setHorizontalAlignment(JTextField.LEFT);

		jPanelOpenLas.setBorder(new TitledBorder(
			UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)入力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenLas.setLayout(borderLayout6);

		//「LASフォルダを開く」ファイル選択ダイアログ表示
		jButtonOpenLas.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					jRadioButtonFileOrFolderFile.isSelected();
					// The file-or-folder radio choice decides whether the chooser picks a single
					// LAS file or a folder, and the chosen path is written into jTextFieldOpenLas.
					DialogOpen.selectOpenLas(
						jRadioButtonFileOrFolderFile.isSelected()	//ファイル or フォルダ
						, jTextFieldOpenLas							//ファイルor フォルダ名 ← 出力
						, 0
						, appMediator.getLandFrame());
				}
			});

		//ファイル指定あるいはフォルダ指定
		jPanelCenter.setLayout(new GridLayout(17, 1, 0, 0));
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Folder mode is the default until a saved setting overrides it. The mode also steers
		// every output chooser and the duplicate-folder check in checkValid.
		jRadioButtonFileOrFolderFolder.setSelected(true);		//フォルダ
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jButtonOpenLas.setText("選択...");
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenLas);
		jPanelCenter.add(jLabelSpace0);

		//サンプリングピッチ
		jPanelSamplingPitch.setBorder(new TitledBorder(
				null, "サンプリングピッチ（保存する正方形ポリゴンの辺長）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelSamplingPitch);
		//任意個
		jPanelSamplingPitch.setLayout(new GridLayout(0, 7, 0, 0));
		// Joining the ButtonGroup keeps one pitch selected at a time. getSamplingPitch maps the
		// selected button to metres, so the 25cm button gives 0.25.
		buttonGroupSamplingPitch.add(jRadioBottonSamplingPitch00100);
		jPanelSamplingPitch.add(jRadioBottonSamplingPitch00100);
		buttonGroupSamplingPitch.add(jRadioBottonSamplingPitch00200);
		jPanelSamplingPitch.add(jRadioBottonSamplingPitch00200);
		buttonGroupSamplingPitch.add(jRadioBottonSamplingPitch00250);
		jPanelSamplingPitch.add(jRadioBottonSamplingPitch00250);
		buttonGroupSamplingPitch.add(jRadioBottonSamplingPitch00500);
		jPanelSamplingPitch.add(jRadioBottonSamplingPitch00500);
		buttonGroupSamplingPitch.add(jRadioBottonSamplingPitch01000);
		// Starting with 1m selected means getSamplingPitch reaches its logged fallback only if a
		// restore leaves no pitch button selected.
		jRadioBottonSamplingPitch01000.setSelected(true);		//デフォルト
		jPanelSamplingPitch.add(jRadioBottonSamplingPitch01000);
		buttonGroupSamplingPitch.add(jRadioBottonSamplingPitch02000);
		jPanelSamplingPitch.add(jRadioBottonSamplingPitch02000);
		buttonGroupSamplingPitch.add(jRadioBottonSamplingPitch05000);
		jPanelSamplingPitch.add(jRadioBottonSamplingPitch05000);

		jPanelCenter.add(jLabelSpace1);

		//Generation Software
		jPanelGenerationSoftware.setBorder(new TitledBorder(
			UIManager.getBorder("TitledBorder.border"), "Generation Software", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// With the row count set to zero below, the grid keeps two columns and grows by rows, so
		// the two radio buttons sit side by side.
		jPanelGenerationSoftware.setLayout(gl_jPanelGenerationSoftware);
		gl_jPanelGenerationSoftware.setColumns(2);
		gl_jPanelGenerationSoftware.setRows(0);
		jRadioButtonGenerationSoftwareThis.setSelected(true);	//デフォルト
		jRadioButtonGenerationSoftwareThis.setText("このアプリケーション");
		// Both generation-software buttons re-run updateEnabled, whose result comes from the
		// remove-triangle checkbox.
		jRadioButtonGenerationSoftwareThis.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateEnabled();
				}
			});
		jRadioButtonGenerationSoftwareOpen.setText("元のLASに記録されている文字列");
		jRadioButtonGenerationSoftwareOpen.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateEnabled();
				}
			});
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
		buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis, null);
		jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen, null);
		jPanelCenter.add(jPanelGenerationSoftware);

		//LASファイル出力　最も高いポイント
		jTextFieldSaveLasHighest.setHorizontalAlignment(JTextField.LEFT);
		jButtonSaveLasHighest.setText("選択...");
		jButtonSaveLasHighest.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The save chooser gets the same file-or-folder mode as the input, so a folder
					// input pairs with a folder output. The chosen path updates
					// jTextFieldSaveLasHighest.
					DialogSave.selectSaveLas(
						jRadioButtonFileOrFolderFile.isSelected()	//ファイル or フォルダ
						, jTextFieldSaveLasHighest					//ファイルor フォルダ名 ← 更新
						, appMediator.getLandFrame());
				}
			});

		jPanelSaveLasHighest.setBorder(new TitledBorder(
			UIManager.getBorder("TitledBorder.border"), "LAS(.las)ファイル出力　最も高いポイント", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveLasHighest.setLayout(bl_jPanelSaveLasHighest);
		jPanelSaveLasHighest.add(jTextFieldSaveLasHighest, BorderLayout.CENTER);
		jPanelSaveLasHighest.add(jButtonSaveLasHighest, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveLasHighest);

		jPanelCenter.add(jLabelSpace2);

		//正方形内のポイント数
		jPanelCountInTile.setBorder(new TitledBorder(
			UIManager.getBorder("TitledBorder.border"), "正方形内のポイント数（Z値が高い方からのポイント数）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelCountInTile);
		//任意個
		jPanelCountInTile.setLayout(new GridLayout(0, 7, 0, 0));
		// Same pattern as the pitch group: one button selected at a time, with getCountInTile
		// turning it into a count, so the 20 button gives 20.
		buttonGroupCountInTile.add(jRadioButtonCountInTile001);
		jPanelCountInTile.add(jRadioButtonCountInTile001);
		buttonGroupCountInTile.add(jRadioButtonCountInTile002);
		jPanelCountInTile.add(jRadioButtonCountInTile002);
		buttonGroupCountInTile.add(jRadioButtonCountInTile003);
		jPanelCountInTile.add(jRadioButtonCountInTile003);
		buttonGroupCountInTile.add(jRadioButtonCountInTile005);
		jPanelCountInTile.add(jRadioButtonCountInTile005);
		buttonGroupCountInTile.add(jRadioButtonCountInTile010);
		jRadioButtonCountInTile010.setSelected(true);		//デフォルト
		jPanelCountInTile.add(jRadioButtonCountInTile010);
		buttonGroupCountInTile.add(jRadioButtonCountInTile020);
		jPanelCountInTile.add(jRadioButtonCountInTile020);
		buttonGroupCountInTile.add(jRadioButtonCountInTile030);
		jPanelCountInTile.add(jRadioButtonCountInTile030);

		//除外角度
		jPanelAngleDegreLas.setBorder(new TitledBorder(
			UIManager.getBorder("TitledBorder.border"), "LASのポイント間の最大傾斜角（度）（水平は0度）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelAngleDegreLas);
		//１個
		jPanelAngleDegreLas.setLayout(new GridLayout(0, 5, 0, 0));
		// Default slope limit in degrees, used until a saved value is restored. getAngleDegreeLas
		// parses this text when it is called.
		jTextFieldAngleDegreeLas.setText("30.0");
		jTextFieldAngleDegreeLas.setHorizontalAlignment(JTextField.RIGHT);
		jTextFieldAngleDegreeLas.setColumns(10);
		jPanelAngleDegreLas.add(jTextFieldAngleDegreeLas);

		//LASファイル出力　高いポイント
		jPanelSaveLasHigher.setBorder(new TitledBorder(
			UIManager.getBorder("TitledBorder.border"), "LAS(.las)ファイル出力　高いポイント", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveLasHigher);
		jPanelSaveLasHigher.setLayout(new BorderLayout());
		jTextFieldSaveLasHigher.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveLasHigher.add(jTextFieldSaveLasHigher, BorderLayout.CENTER);
		jButtonSaveLasHigher.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Same chooser call as for the highest-point output, but it fills
					// jTextFieldSaveLasHigher. checkValid rejects the two LAS outputs when, in
					// folder mode, they hold the same text.
					DialogSave.selectSaveLas(
						jRadioButtonFileOrFolderFile.isSelected()	//ファイル or フォルダ
						, jTextFieldSaveLasHigher					//ファイルor フォルダ名 ← 更新
						, appMediator.getLandFrame());
				}
			});
		jButtonSaveLasHigher.setText("選択...");
		jPanelSaveLasHigher.add(jButtonSaveLasHigher, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace3);

		//平面直角座標系番号
		jPanelCoordSystemNumber.setBorder(new TitledBorder(
			null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		// One row with any number of columns, so the single combo box spans the whole panel width.
		jPanelCoordSystemNumber.setLayout(new GridLayout(1,0,0,0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);

		//TIFF(標高)ファイル出力
		jPanelSaveTifElev.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), "TIFF(標高)ファイル出力（高いポイントのZ値の平均）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveTifElev);
		jPanelSaveTifElev.setLayout(new BorderLayout(0, 0));
		jTextFieldSaveTifElev.setHorizontalAlignment(JTextField.LEFT);
		jTextFieldSaveTifElev.setColumns(10);
		jPanelSaveTifElev.add(jTextFieldSaveTifElev, BorderLayout.CENTER);
		jButtonSaveTifElev.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The TIFF chooser follows the same file-or-folder mode as the other outputs
					// and updates jTextFieldSaveTifElev.
					DialogSave.selectSaveTif(
						jRadioButtonFileOrFolderFile.isSelected()	//ファイル or フォルダ
						, jTextFieldSaveTifElev						//ファイルor フォルダ名 ← 更新
						, appMediator.getLandFrame());
				}
			});
		jButtonSaveTifElev.setText("選択...");
		jPanelSaveTifElev.add(jButtonSaveTifElev, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace4);

		//除外角度
		jPanelAngleDegreeTin.setBorder(new TitledBorder(
			UIManager.getBorder("TitledBorder.border"), "TINの三角ポリゴンの最大傾斜角（度）と、最大標高差（m）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelAngleDegreeTin);
		//１個
		jPanelAngleDegreeTin.setLayout(new GridLayout(0, 5, 0, 0));
		// Toggling the checkbox enables or greys out the TIN angle and height-difference fields at
		// once through updateEnabled.
		jCheckBoxRemoveTriangle.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateEnabled();
				}
			});
		// The panel's five cells hold, in order, the checkbox, the angle field, its degree label,
		// the height-difference field and its metre label.
		jPanelAngleDegreeTin.add(jCheckBoxRemoveTriangle);
		// Default TIN slope limit of 80 degrees, read by getAngleDegreeTin.
		jTextFieldAngleDegreeTin.setText("80.0");
		jTextFieldAngleDegreeTin.setHorizontalAlignment(JTextField.RIGHT);
		jTextFieldAngleDegreeTin.setColumns(10);
		jPanelAngleDegreeTin.add(jTextFieldAngleDegreeTin);
		jPanelAngleDegreeTin.add(jLabelDegree);
		// Default maximum height difference of 3 metres, read by getAltitudeDifference.
		jTextFieldAltitudeDifference.setText("3.0");
		jTextFieldAltitudeDifference.setHorizontalAlignment(JTextField.RIGHT);
		jTextFieldAltitudeDifference.setColumns(10);
		jPanelAngleDegreeTin.add(jTextFieldAltitudeDifference);
		jPanelAngleDegreeTin.add(jLabemMeter);

		//TIN(.txt)ファイル出力
		jPanelSaveTinTxt.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), "TIN(.txt)ファイル出力（高いポイントのZ値の平均のグリッドから作成）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveTinTxt);
		jPanelSaveTinTxt.setLayout(new BorderLayout(0, 0));
		jTextFieldSaveTinTxt.setHorizontalAlignment(JTextField.LEFT);
		jTextFieldSaveTinTxt.setColumns(10);
		jPanelSaveTinTxt.add(jTextFieldSaveTinTxt, BorderLayout.CENTER);
		jButtonSaveTinTxt.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The text chooser follows the shared file-or-folder mode and writes the
					// chosen path into jTextFieldSaveTinTxt.
					DialogSave.selectSaveTxt(
						jRadioButtonFileOrFolderFile.isSelected()	//ファイル or フォルダ
						, jTextFieldSaveTinTxt
						, 0
						, appMediator.getLandFrame());
				}
			});
		jButtonSaveTinTxt.setText("選択...");
		jPanelSaveTinTxt.add(jButtonSaveTinTxt, BorderLayout.EAST);

		//「OK」「キャンセル」
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		// Settings rows go in the centre and the action buttons along the bottom; the help button
		// is appended to the same bottom panel below.
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		//「ヘルプ」
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The dialog's class name is passed as the key for the help page.
				DialogHelp.processHelp("LASFilteringToSurface0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);

	}

	/**
	 * 設定ファイルから値を読み込み、または設定ファイルにダイアログの値を書き込み<br>
	 * LASFilteringToSurface0Dialog
	 */
	void updateIni(boolean read, File file) {
		// A fresh DialogInit for each call, built from menuName and classNameAction, carries the
		// values between the controls and storage for this one read or write.
		DialogInit in = new DialogInit(menuName, classNameAction);
		if (read) {
			// A null file reads the default settings; a chosen file is read by its absolute path,
			// with the land report passed along.
			if (file == null) {
				in.readFile();
			} else {
				in.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each line pairs a control with a key string equal to its field name and copies in the
		// direction set by read. A control left out of this list is neither saved nor restored, so
		// a new control needs its own line here.
		in.updateIni(jRadioButtonFileOrFolderFile				, "jRadioButtonFileOrFolderFile"			, read);
		in.updateIni(jRadioButtonFileOrFolderFolder				, "jRadioButtonFileOrFolderFolder"			, read);

		in.updateIni(jTextFieldOpenLas							, "jTextFieldOpenLas"						, read);
		in.updateIni(jRadioBottonSamplingPitch00100				, "jRadioBottonSamplingPitch00100"			, read);
		in.updateIni(jRadioBottonSamplingPitch00200				, "jRadioBottonSamplingPitch00200"			, read);
		in.updateIni(jRadioBottonSamplingPitch00250				, "jRadioBottonSamplingPitch00250"			, read);
		in.updateIni(jRadioBottonSamplingPitch00500				, "jRadioBottonSamplingPitch00500"			, read);
		in.updateIni(jRadioBottonSamplingPitch01000				, "jRadioBottonSamplingPitch01000"			, read);
		in.updateIni(jRadioBottonSamplingPitch02000				, "jRadioBottonSamplingPitch02000"			, read);
		in.updateIni(jRadioBottonSamplingPitch05000				, "jRadioBottonSamplingPitch05000"			, read);
		in.updateIni(jRadioButtonGenerationSoftwareThis			, "jRadioButtonGenerationSoftwareThis"		, read);
		in.updateIni(jRadioButtonGenerationSoftwareOpen			, "jRadioButtonGenerationSoftwareOpen"		, read);
		in.updateIni(jTextFieldSaveLasHighest					, "jTextFieldSaveLasHighest"				, read);
		in.updateIni(jRadioButtonCountInTile001					, "jRadioButtonCountInTile001"				, read);
		in.updateIni(jRadioButtonCountInTile002					, "jRadioButtonCountInTile002"				, read);
		in.updateIni(jRadioButtonCountInTile003					, "jRadioButtonCountInTile003"				, read);
		in.updateIni(jRadioButtonCountInTile005					, "jRadioButtonCountInTile005"				, read);
		in.updateIni(jRadioButtonCountInTile010					, "jRadioButtonCountInTile010"				, read);
		in.updateIni(jRadioButtonCountInTile020					, "jRadioButtonCountInTile020"				, read);
		in.updateIni(jRadioButtonCountInTile030					, "jRadioButtonCountInTile030"				, read);
		in.updateIni(jTextFieldAngleDegreeLas					, "jTextFieldAngleDegreeLas"				, read);
		in.updateIni(jTextFieldSaveLasHigher					, "jTextFieldSaveLasHigher"					, read);
		// The combo box uses the overload with an extra null argument and is kept as an index, not
		// as its displayed text.
		in.updateIni(this.jComboBoxCoordSystemNumber			, "jComboBoxCoordSystemNumber"				, null, read);		//インデックス値保存
		in.updateIni(jTextFieldSaveTifElev						, "jTextFieldSaveTifElev"					, read);
		in.updateIni(jCheckBoxRemoveTriangle					, "jCheckBoxRemoveTriangle"					, read);
		in.updateIni(jTextFieldAngleDegreeTin					, "jTextFieldAngleDegreeTin"				, read);
		in.updateIni(jTextFieldAltitudeDifference				, "jTextFieldAltitudeDifference"			, read);
		in.updateIni(jTextFieldSaveTinTxt						, "jTextFieldSaveTinTxt"					, read);
		// A write ends with a save, to the default settings when file is null (the processOk case)
		// or to the file from processInitSave. A read instead ends with updateEnabled, so the TIN
		// fields match the restored checkbox.
		if (!read) {
			if (file == null) {
				in.saveFile();
			} else {
				in.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			//選択状態で幾つかのコントロールが使用可否
			updateEnabled();
		}
	}

	/**
	 * 選択状態で幾つかのコントロールが使用可否<br>
	 * LASFilteringToSurface0Dialog
	 */
	private void updateEnabled() {
		// When the checkbox is cleared, the TIN angle and height-difference fields and their unit
		// labels are greyed out. The getters still return their values whatever the enabled state.
		boolean isEnabled = jCheckBoxRemoveTriangle.isSelected();
		jTextFieldAngleDegreeTin.setEnabled(isEnabled);
		jLabelDegree.setEnabled(isEnabled);
		jTextFieldAltitudeDifference.setEnabled(isEnabled);
		jLabemMeter.setEnabled(isEnabled);

	}

	/**
	 * 初期化<br>
	 * LASFilteringToSurface0Dialog
	 */
	void initialize() {

		//選択状態で幾つかのコントロールが使用可否
		updateEnabled();

		// Clears any earlier OK so a reused dialog reports only the next choice; the updateEnabled
		// call above also resyncs the TIN fields.
		isOK = false;
	}

	/**
	 * 「OK」ボタンが押されたか？<br>
	 * LASFilteringToSurface0Dialog
	 */
	boolean isOK() { return isOK; }

	/**
	 * ファイル or フォルダ<br>
	 * LASFilteringToSurface0Dialog
	 */
	boolean isFileOrFolderFile() { return jRadioButtonFileOrFolderFile.isSelected(); }
	/**
	 * LASフォルダ or ファイル<br>
	 * LASFilteringToSurface0Dialog
	 */
	String getOpenLas() { return jTextFieldOpenLas.getText(); }
	/**
	 * 　サンプリングピッチ（保存する正方形ポリゴンの辺長）<br>
	 * LASFilteringToSurface0Dialog
	 */
	double getSamplingPitch() {
		// Checks the buttons in order and returns the pitch in metres of the first selected one,
		// so the 2m button returns 2.00.
		if (jRadioBottonSamplingPitch00100.isSelected()) { return 0.10; }
		if (jRadioBottonSamplingPitch00200.isSelected()) { return 0.20; }
		if (jRadioBottonSamplingPitch00250.isSelected()) { return 0.25; }
		if (jRadioBottonSamplingPitch00500.isSelected()) { return 0.50; }
		if (jRadioBottonSamplingPitch01000.isSelected()) { return 1.00; }
		if (jRadioBottonSamplingPitch02000.isSelected()) { return 2.00; }
		if (jRadioBottonSamplingPitch05000.isSelected()) { return 5.00; }
		// Reached only when no pitch button is selected; the method logs and falls back to 0.50 m.
		ErrorLog.println("LASFilteringToSurface0Dialog::getSamplingPitch unknown");
		return 0.50;	//デフォルト
	}
	/**
	 * Generation Software　このアプリケーション<br>
	 * LASFilteringToSurface0Dialog
	 */
	boolean isGenerationSoftwareThis() { return this.jRadioButtonGenerationSoftwareThis.isSelected(); }
	/**
	 * Generation Software　元のLASに記録されている文字列<br>
	 * LASFilteringToSurface0Dialog
	 */
	boolean isGenerationSoftwareOpen() { return this.jRadioButtonGenerationSoftwareOpen.isSelected(); }
	/**
	 * LASフォルダ or ファイル<br>
	 * LASFilteringToSurface0Dialog
	 */
	String getSaveLasHighest() { return jTextFieldSaveLasHighest.getText(); }
	/**
	 * 　正方形内のZ値が高い方からのポイント数<br>
	 * LASFilteringToSurface0Dialog
	 */
	int getCountInTile() {
		// Checks the buttons in order and returns the count of the first selected one, so the 5
		// button returns 5.
		if (jRadioButtonCountInTile001.isSelected()) { return 1; }
		if (jRadioButtonCountInTile002.isSelected()) { return 2; }
		if (jRadioButtonCountInTile003.isSelected()) { return 3; }
		if (jRadioButtonCountInTile005.isSelected()) { return 5; }
		if (jRadioButtonCountInTile010.isSelected()) { return 10; }
		if (jRadioButtonCountInTile020.isSelected()) { return 20; }
		if (jRadioButtonCountInTile030.isSelected()) { return 30; }
		// Reached only when no count button is selected; the method logs and falls back to 1.
		ErrorLog.println("LASFilteringToSurface0Dialog::getCountInTile unknown");
		return 1;	//デフォルト
	}
	/**
	 * LASのポイント間の最大傾斜角（度）<br>
	 * LASFilteringToSurface0Dialog
	 */
	double getAngleDegreeLas() {
		// Parses the text as typed, so empty or non-numeric input yields whatever
		// StringUtil.parseDouble returns for it.
		return StringUtil.parseDouble(jTextFieldAngleDegreeLas.getText());
	}
	/**
	 * LASフォルダ or ファイル<br>
	 * LASFilteringToSurface0Dialog
	 */
	String getSaveLasHigher() { return jTextFieldSaveLasHigher.getText(); }
	/**
	 * 平面直角座標系番号<br>
	 * LASFilteringToSurface0Dialog
	 */
	int getCoordSystemNumber() { return jComboBoxCoordSystemNumber.getSelectedIndex() + 1; }	//インデックス値保存
	/**
	 * TIFF(標高)フォルダ or ファイル<br>
	 * LASFilteringToSurface0Dialog
	 */
	String getSaveTifElev() { return jTextFieldSaveTifElev.getText(); }

	/**
	 * 三角ポリゴンを除く<br>
	 * LASFilteringToSurface0Dialog
	 */
	boolean isRemoveTriangle() { return jCheckBoxRemoveTriangle.isSelected(); }
	/**
	 * TINの三角ポリゴンの最大傾斜角（度）<br>
	 * LASFilteringToSurface0Dialog
	 */
	double getAngleDegreeTin() {
		// Parsed even when the field is disabled; callers should check isRemoveTriangle first.
		return StringUtil.parseDouble(jTextFieldAngleDegreeTin.getText());
	}
	/**
	 * 最大標高差（m）<br>
	 * LASFilteringToSurface0Dialog
	 */
	double getAltitudeDifference() {
		// Same parsing as the angle fields, in metres, and also returned whether or not the
		// checkbox is set.
		return StringUtil.parseDouble(jTextFieldAltitudeDifference.getText());
	}
	/**
	 * TIN(.txt)フォルダ or ファイル<br>
	 * LASFilteringToSurface0Dialog
	 */
	String getSaveTinTxt() { return jTextFieldSaveTinTxt.getText(); }

	/**
	 * 入力項目チェック<br>
	 * LASFilteringToSurface0Dialog
	 */
	private boolean checkValid() {
		//無効値警告
		if(!SwingUtil.checkString(menuName, "LASの入力ファイル、入力フォルダ", jTextFieldOpenLas)) { return false; }				//ヌルは不可

		//フォルダ時、同じならダメ
		if(jRadioButtonFileOrFolderFolder.isSelected()) {
			// In folder mode the two LAS outputs must differ. The test runs only when both paths
			// are non-empty, so setting both to the same folder text is rejected, while leaving
			// one empty passes.
			String pathLasHighest = jTextFieldSaveLasHighest.getText();
			String pathLasHigher = jTextFieldSaveLasHigher.getText();
			if ((pathLasHighest != null && pathLasHighest.length() > 0) && (pathLasHigher != null && pathLasHigher.length() > 0)) {
				// compareTo is an exact, case-sensitive text comparison, so paths that differ only
				// in letter case or a trailing separator pass this check.
				if(pathLasHighest.compareTo(pathLasHigher) == 0) {
					appMediator.showWarningDialog("LASの出力フォルダが同じです");
					return false;
				}
			}
		}

		// In file mode no output paths are compared, and the TIFF and TIN paths are never checked
		// here.
		return true;
	}
	/**
	 * ウインドウ中央設定<br>
	 * LASFilteringToSurface0Dialog
	 */
	void setLocationToCenter(JFrame jFrame) {
		// The dialog size must already be set, for example by pack, before this is called. With a
		// zero size the dialog's corner would land at the parent's centre.
		Dimension d1 = getSize();		// ダイアログ・サイズ
		Dimension d0 = jFrame.getSize();		// 親ウィンドウ・サイズ
		java.awt.Dimension screenSize = this.getToolkit().getScreenSize();
		Point localtion = jFrame.getLocation();
		// Moves the parent's top-left corner by half the size difference. A parent at (100, 50)
		// sized 800x600 with a 400x300 dialog gives (300, 200).
		localtion.translate( (d0.width - d1.width) / 2 , (d0.height - d1.height) / 2);
		// Clamps the position so the dialog stays on screen: x lies between 0 and the screen width
		// minus the dialog width, and likewise for y. A dialog wider than the screen ends up at 0.
		localtion.x = Math.max(0, Math.min(localtion.x, screenSize.width - this.getSize().width));
		localtion.y = Math.max(0, Math.min(localtion.y, screenSize.height - this.getSize().height));
		setLocation( localtion.x, localtion.y );
	}

	/**
	 * 「OK」ボタンが押された<br>
	 * LASFilteringToSurface0Dialog
	 */
	private void processOk() {
		// Invalid input leaves the dialog open and isOK unchanged, so the user can correct it.
		if(!checkValid()) { return; }

		// Saves the current values through the no-file save path, the counterpart of the no-file
		// read the constructor uses when it gets a null file.
		updateIni(false, null);

		isOK = true;
		// Disposing ends the modal wait in the caller, which then sees isOK as true.
		dispose();
	}

	/**
	 * 「キャンセル」ボタンが押された<br>
	 * LASFilteringToSurface0Dialog
	 */
	private void processCancel() {
		// Cancel saves nothing, so edits made in this session are not persisted.
		isOK = false;
		dispose();
	}

	/**
	 * 「設定を保存」ボタンが押された<br>
	 * LASFilteringToSurface0Dialog
	 */
	private void processInitSave() {
		// A null file means nothing is written and the dialog stays as it is.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 「設定を開く」ボタンが押された<br>
	 * LASFilteringToSurface0Dialog
	 */
	private void processInitOpen() {
		// Loading a settings file overwrites the controls and resyncs the enabled states, but
		// writes nothing to the default settings until OK is pressed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

}
