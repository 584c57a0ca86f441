/*
 * Collects the input files, output folders and grid options for building grid elevation data from
 * ground data, shown as a modal Swing dialog whose values are kept between runs. The constructor
 * sets the title, builds the widgets in jbInit, then loads the saved values into them through
 * updateIni. The OK button runs checkValid, writes the current values back through updateIni, sets
 * isOK and disposes the window. The caller shows the dialog, then reads isOK and the
 * package-private getters, which read the widgets directly. Browse buttons fill text fields
 * through lazily created file choosers, with an int type choosing the target field.
 */
package ixdefen.main.dem;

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
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.file.dxf.DXFFileFilter;
import ixdefen.file.lod.LODFileFilter;
import ixdefen.file.shp.SHPFileFilter;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.LastFolder;
import ixdefen.util.StringUtil;

/**
 * Package-private dialog that holds no result of its own beyond the widgets and the isOK flag, so
 * its getters are only meaningful after the dialog has closed and isOK has been checked.
 */
class DEMGroundToGridDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Supplies the parent frame for the TIN file picker and the report object passed to DialogInit
	 * when settings are read from or saved to a user-chosen file.
	 */
	private AppMediator appMediator;

	/**
	 * Each chooser is created on first use and then kept, so a second browse in the same dialog
	 * opens where the last one left off; the open and save folder choosers are separate instances
	 * and do not share a current directory.
	 */
	private JFileChooser jFileChooserFolderOpen;
	private JFileChooser jFileChooserFolderSave;
	private JFileChooser jFileChooserFileShp;
	private JFileChooser jFileChooserFileLod;

	private final JTextField jTextFieldFolderGroundTxt = new JTextField();
	private final JTextField jTextFieldFolderGridLem = new JTextField();
	private final JTextField jTextFieldFolderGridCsv = new JTextField();
	private final JTextField jTextFieldFolderOutputWaterTxt9 = new JTextField();
	private final JTextField jTextFieldFolderOutputWaterShp9 = new JTextField();
	private final JTextField jTextFieldOffset = new JTextField();
	private final JTextField jTextFieldDistance = new JTextField();
	private final JTextField jTextFieldShpRegion = new JTextField();
	private final JTextField jTextFieldShpWater9999 = new JTextField();
	private final JTextField jTextFieldShpWater8888 = new JTextField();
	/**
	 * The two year fields are plain text; only the survey year is required by checkValid, and the
	 * modify year may be left blank.
	 */
	private final JTextField jTextFieldSurveyDate = new JTextField();
	private final JTextField jTextFieldModifyDate = new JTextField();

	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JPanel jPanelFolderGroundTxt = new JPanel();
	private final JButton jButtonFolderGroundTxt = new JButton();
	private final BorderLayout borderLayout2 = new BorderLayout();
	private final JButton jButtonFolderGridLem = new JButton();
	private final JPanel jPanelFolderGridLem = new JPanel();
	private final BorderLayout borderLayout3 = new BorderLayout();
	private final JPanel jPanelOffset = new JPanel();
	private final JLabel jLabelPostOffset = new JLabel();
	private final JButton jButtonFolderGridCsv = new JButton();
	private final JPanel jPanelFolderGridCsv = new JPanel();
	private final BorderLayout borderLayout5 = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelShpRegion = new JPanel();
	private final JButton jButtonShpRegion = new JButton();
	private final BorderLayout borderLayout6 = new BorderLayout();
	private final JPanel jPanelShpWater9999 = new JPanel();
	private final JButton jButtonShpWater9999 = new JButton();
	private final BorderLayout borderLayout7 = new BorderLayout();
	private final JPanel jPanelSurveyDate = new JPanel();
	private final JPanel jPanelModifyDate = new JPanel();
	private final JPanel jPanelFolderOutputWaterTxt9 = new JPanel();
	private final BorderLayout borderLayout10 = new BorderLayout();
	private final JButton jButtonFolderOutputWaterTxt9 = new JButton();
	private final JPanel jPanelDistance = new JPanel();
	private final JLabel jLabelPostDistance = new JLabel();
	private final JButton jButtonFolderOutputWaterShp9 = new JButton();
	private final BorderLayout borderLayout12 = new BorderLayout();
	private final JPanel jPanelFolderOutputWaterShp9 = new JPanel();
	private final JPanel jPanelGridSize = new JPanel();
	/**
	 * The five spacing buttons share buttonGroupGridSize, so at most one is selected;
	 * getGridSizeDouble and getGridSizeMilliMeter test them in this same order.
	 */
	private final JRadioButton jRadioButtonGridSize005 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize010 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize020 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize050 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize100 = new JRadioButton();
	private final GridLayout gridLayout1 = new GridLayout();
	private final ButtonGroup buttonGroupGridSize = new ButtonGroup();
	/**
	 * Groups the two Z-value format buttons so exactly one of the two choices is reported by
	 * isTxtElev1 once either is selected.
	 */
	private final ButtonGroup buttonGroupTxtElev = new ButtonGroup();
	private final JTextField jTextFieldFileGroundLod = new JTextField();
	private final JPanel jPanelFileGroundLod = new JPanel();
	private final JButton jButtonFileGroundLod = new JButton();
	private final BorderLayout borderLayout13 = new BorderLayout();
	private final BorderLayout borderLayout14 = new BorderLayout();
	private final JPanel jPanelShpWater8888 = new JPanel();
	private final JButton jButtonShpWater8888 = new JButton();
	private final JPanel jPanelRight = new JPanel();
	private final JPanel jPanelFolderOutputWaterTxt8 = new JPanel();
	private final JButton jButtonFolderOutputWaterTxt8 = new JButton();
	private final JTextField jTextFieldFolderOutputWaterTxt8 = new JTextField();
	private final BorderLayout borderLayout15 = new BorderLayout();
	private final JButton jButtonFolderOutputWaterShp8 = new JButton();
	private final BorderLayout borderLayout16 = new BorderLayout();
	private final JPanel jPanelFolderOutputWaterShp8 = new JPanel();
	private final JTextField jTextFieldFolderOutputWaterShp8 = new JTextField();
	private final JTextField jTextFieldFolderGridTxt = new JTextField();
	private final JPanel jPanelFolderGridTxt = new JPanel();
	private final JButton jButtonFolderGridTxt = new JButton();
	private final BorderLayout borderLayout17 = new BorderLayout();
	private final JPanel jPanelLeft = new JPanel();
	private final JRadioButton jRadioButtonTxtElev1 = new JRadioButton("小数点以下1桁+「0」");
	private final JRadioButton jRadioButtonTxtElev2 = new JRadioButton("小数点以下2桁");
	private final JTextField jTextFiedFolderGroundTin = new JTextField();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelCenterCenter = new JPanel();

	/**
	 * Only titledBorderFolderGround and titledBorderShpRegion are read elsewhere: checkValid
	 * passes their titles as the field names in its messages, so editing those two setTitle texts
	 * changes what the user is told when validation fails.
	 */
	private TitledBorder titledBorderScale;
	private TitledBorder titledBorderSize;
	private TitledBorder titledBorderFolderGridLem;
	private TitledBorder titledBorderFolderGridCsv;
	private TitledBorder titledBorderShpRegion;
	private TitledBorder titledBorderShpWater9999;
	private TitledBorder titledBorderOutputWaterTxt9;
	private TitledBorder titledBorderFolderGround;
	private TitledBorder titledBorderOutputWaterShp9;
	private TitledBorder titledBorderGridSize;
	private TitledBorder titledBorderFileGroundLod;
	private TitledBorder titledBorderShpWater8888;
	private TitledBorder titledBorderOutputWaterTxt8;
	private TitledBorder titledBorderOutputWaterShp8;
	private TitledBorder titledBorderFolderGridTxt;
	private final JPanel jPanelElevationInWaterTo9999 = new JPanel();
	/**
	 * Its state is read by isElevationInWaterTo9999 and stored under the key
	 * "jCheckBoxElevationInWaterTo9999" by updateIni.
	 */
	private final JCheckBox jCheckBoxElevationInWaterTo9999 = new JCheckBox("水部ポリゴン内のグリッドのZ値を-9999にする");

	/**
	 * The title must be set before updateIni runs, because updateIni builds its DialogInit from
	 * getTitle().
	 */
	DEMGroundToGridDialog(String title, AppMediator mediator) {
		setTitle(title);
		appMediator = mediator;
		// A failure while building the layout is only printed, so construction still continues and
		// the saved settings are still loaded into whatever widgets exist.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Loads the default saved settings into the freshly built widgets, replacing the
		// hard-coded defaults set in jbInit where stored values are applied.
		updateIni(true, null);
	}

	/**
	 * Builds the whole layout: OK, cancel, save, open and help buttons in the south, a seven-row
	 * centre column of options, a west column of input paths and an east column of output folders.
	 */
	private void jbInit() throws Exception {
		titledBorderFolderGround = new TitledBorder("");
		titledBorderScale = new TitledBorder("");
		titledBorderSize = new TitledBorder("");
		titledBorderFolderGridLem = new TitledBorder("");
		titledBorderFolderGridCsv = new TitledBorder("");
		titledBorderShpRegion = new TitledBorder("");
		titledBorderShpWater9999 = new TitledBorder("");
		titledBorderOutputWaterTxt9 = new TitledBorder("");
		titledBorderOutputWaterShp9 = new TitledBorder("");
		titledBorderGridSize = new TitledBorder("");
		titledBorderFileGroundLod = new TitledBorder("");
		titledBorderShpWater8888 = new TitledBorder("");
		titledBorderOutputWaterTxt8 = new TitledBorder("");
		titledBorderOutputWaterShp8 = new TitledBorder("");
		titledBorderFolderGridTxt = new TitledBorder("");
		// These title texts are the labels checkValid reports; the panels themselves get separate
		// TitledBorder instances with matching text further down.
		titledBorderFolderGround.setTitle("グラウンドデータフォルダ(国土基本図名_grd.txt)(入力)");
		titledBorderScale.setTitle("地図情報レベル");
		titledBorderSize.setTitle("参照点を中心とする矩形");
		titledBorderFolderGridLem.setTitle("グリッドデータ(メッシュ形式lem+csv)(出力)");
		titledBorderFolderGridCsv.setTitle("グリッドデータ(CSV形式.txt)(出力)");
		titledBorderShpRegion.setTitle("作業範囲ポリゴンシェープあるいはDXFファイル(入力)");
		titledBorderShpWater9999.setTitle("水部ポリゴンシェープあるいはDXFファイル(入力)");
		titledBorderOutputWaterTxt9.setTitle("水部ポリゴンデータ(_plg.txt)(出力)");
		titledBorderOutputWaterShp9.setTitle("水部ポリゴンデータ(シェープファイル)(出力)");
		titledBorderGridSize.setTitle("グリッドの間隔");
		titledBorderFileGroundLod.setTitle("LODファイル(*.0000.lod)");
		titledBorderShpWater8888.setTitle("湛水域ポリゴンシェープあるいはDXFファイル(入力)");
		titledBorderOutputWaterTxt8.setTitle("湛水域ポリゴンデータ(_plg.txt)(出力)");
		titledBorderOutputWaterShp8.setTitle("湛水域ポリゴンデータ(シェープファイル)(出力)");
		titledBorderFolderGridTxt.setTitle("グリッドデータフォルダ(国土基本図名_?g.lem,txt)(入力)");
		getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonOk_actionPerformed(e);
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonCancel_actionPerformed(e);
			}
		});
		// Closing the window disposes it without touching isOK, so a close reads as whatever isOK
		// held before; initialize resets it to false for that reason.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Being modal, setVisible(true) blocks the caller until OK, cancel or close disposes the
		// dialog, after which the caller can read the results.
		setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonInitSave_actionPerformed(e);
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonInitOpen_actionPerformed(e);
			}
		});
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		// The help key is a fixed string, not the dialog title, so the help entry stays the same
		// whatever title the constructor is given.
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("DEMGroundToGridDialog");		
			}
		});
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelCenter.setLayout(new BorderLayout(0, 0));

		jPanelCenter.add(jPanelCenterCenter, BorderLayout.CENTER);
		// Seven rows hold, in order, grid spacing, offset, TIN distance, survey year, modify year,
		// the Z-value format choice and the water-elevation checkbox.
		jPanelCenterCenter.setLayout(new GridLayout(7, 0, 0, 0));
		gridLayout1.setColumns(5);
		jPanelCenterCenter.add(jPanelGridSize);
		jPanelGridSize.setBorder(new TitledBorder(null, "グリッドの間隔", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelGridSize.setLayout(gridLayout1);
		jRadioButtonGridSize005.setText("0.5m");
		jRadioButtonGridSize010.setText("1m");
		jRadioButtonGridSize020.setText("2m");
		// Five metres is the starting selection, matching the 5.0 and 5000 fallbacks returned when
		// no spacing button is selected.
		jRadioButtonGridSize050.setSelected(true);
		jRadioButtonGridSize050.setText("5m");
		jRadioButtonGridSize100.setText("10m");
		buttonGroupGridSize.add(jRadioButtonGridSize005);
		buttonGroupGridSize.add(jRadioButtonGridSize010);
		buttonGroupGridSize.add(jRadioButtonGridSize020);
		buttonGroupGridSize.add(jRadioButtonGridSize050);
		buttonGroupGridSize.add(jRadioButtonGridSize100);
		jPanelGridSize.add(jRadioButtonGridSize005, null);
		jPanelGridSize.add(jRadioButtonGridSize010, null);
		jPanelGridSize.add(jRadioButtonGridSize020, null);
		jPanelGridSize.add(jRadioButtonGridSize050, null);
		jPanelGridSize.add(jRadioButtonGridSize100, null);
		jPanelCenterCenter.add(jPanelOffset);
		jPanelOffset.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "図郭からのオフセット（メートル）（デフォルトは30.0）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// These starting values (offset 30.0, distance 1.0, both years) are set before the
		// constructor's settings load writes into the same fields.
		jTextFieldOffset.setText("30.0");
		jTextFieldOffset.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelPostOffset.setText("m");
		jPanelOffset.setLayout(new GridLayout(0, 5, 0, 0));
		jPanelOffset.add(jTextFieldOffset);
		jPanelOffset.add(jLabelPostOffset);
		jTextFieldDistance.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldDistance.setText("1.0");
		jPanelCenterCenter.add(jPanelDistance);
		jPanelDistance.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "TINからの最大距離（メートル）（デフォルトは1.0）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jLabelPostDistance.setText("m");
		jPanelDistance.setLayout(new GridLayout(0, 5, 0, 0));
		jPanelDistance.add(jTextFieldDistance);
		jPanelDistance.add(jLabelPostDistance);
		jTextFieldSurveyDate.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldSurveyDate.setText("2009");
		jPanelCenterCenter.add(jPanelSurveyDate);
		jPanelSurveyDate.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "測量年", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSurveyDate.setLayout(new GridLayout(0, 5, 0, 0));
		jPanelSurveyDate.add(jTextFieldSurveyDate);
		jTextFieldModifyDate.setText("2009");
		jTextFieldModifyDate.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelCenterCenter.add(jPanelModifyDate);
		jPanelModifyDate.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "修正年（空白可）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelModifyDate.setLayout(new GridLayout(0, 5, 0, 0));
		jPanelModifyDate.add(jTextFieldModifyDate);
		buttonGroupTxtElev.add(jRadioButtonTxtElev1);
		buttonGroupTxtElev.add(jRadioButtonTxtElev2);

		JPanel panel = new JPanel();
		jPanelCenterCenter.add(panel);
		panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "グリッドデータ（csv形式）の.txtファイルのZ値", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel.setLayout(new GridLayout(0, 2, 0, 0));
		// One decimal place plus a trailing zero is the starting format, so isTxtElev1 returns
		// true until the user or loaded settings pick the other button.
		jRadioButtonTxtElev1.setSelected(true);
		panel.add(jRadioButtonTxtElev1);
		panel.add(jRadioButtonTxtElev2);
		
		jPanelElevationInWaterTo9999.setBorder(new TitledBorder(null, "グリッドの標高値", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenterCenter.add(jPanelElevationInWaterTo9999);
		jPanelElevationInWaterTo9999.setLayout(new GridLayout(0, 1, 0, 0));

jPanelElevationInWaterTo9999.add(jCheckBoxElevationInWaterTo9999);
		jButtonFolderOutputWaterShp8.setText("選択...");
		jButtonFolderOutputWaterShp8.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonFolderOutputWaterShp8_actionPerformed(e);
			}
		});
		jPanelFolderOutputWaterShp8.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "湛水域ポリゴンデータ(シェープファイル)(出力)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelFolderOutputWaterShp8.setLayout(borderLayout16);
		jTextFieldFolderOutputWaterShp8.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelFolderOutputWaterShp8.add(jTextFieldFolderOutputWaterShp8, BorderLayout.CENTER);
		jPanelFolderOutputWaterShp8.add(jButtonFolderOutputWaterShp8, BorderLayout.EAST);
		jPanelCenter.add(jPanelRight, BorderLayout.EAST);
		// The east column has seven rows but receives six output panels, grid CSV, grid lem, the
		// two water outputs and the two flooded-area outputs, leaving the last row empty.
		jPanelRight.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelFolderOutputWaterTxt8.setBorder(new TitledBorder(null, "湛水域ポリゴンデータ(_plg.txt)(出力)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelFolderOutputWaterTxt8.setLayout(borderLayout15);
		jButtonFolderOutputWaterTxt8.setText("選択...");
		jButtonFolderOutputWaterTxt8.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonFolderOutputWaterTxt8_actionPerformed(e);
			}
		});
		jTextFieldFolderOutputWaterShp9.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonFolderOutputWaterShp9.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonFolderOutputWaterShp9_actionPerformed(e);
			}
		});
		jTextFieldFolderOutputWaterTxt9.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelFolderOutputWaterTxt9.setBorder(new TitledBorder(null, "水部ポリゴンデータ(_plg.txt)(出力)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelFolderOutputWaterTxt9.setLayout(borderLayout10);
		jButtonFolderOutputWaterTxt9.setText("選択...");
		jButtonFolderOutputWaterTxt9.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonFolderOutputWaterTxt9_actionPerformed(e);
			}
		});
		jButtonFolderGridLem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonFolderGridLem_actionPerformed(e);
			}
		});
		jTextFieldFolderGridCsv.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonFolderGridCsv.setText("選択...");
		jButtonFolderGridCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonFolderGridCsv_actionPerformed(e);
			}
		});
		jPanelFolderGridCsv.setBorder(new TitledBorder(null, "グリッドデータ(CSV形式.txt)(出力)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelFolderGridCsv.setLayout(borderLayout5);
		jPanelFolderGridCsv.add(jTextFieldFolderGridCsv, BorderLayout.CENTER);
		jPanelFolderGridCsv.add(jButtonFolderGridCsv, BorderLayout.EAST);
		jPanelRight.add(jPanelFolderGridCsv);
		jButtonFolderGridLem.setText("選択...");
		jTextFieldFolderGridLem.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelFolderGridLem.setBorder(new TitledBorder(null, "グリッドデータ(メッシュ形式lem+csv)(出力)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelFolderGridLem.setLayout(borderLayout3);
		jPanelFolderGridLem.add(jTextFieldFolderGridLem, BorderLayout.CENTER);
		jPanelFolderGridLem.add(jButtonFolderGridLem, BorderLayout.EAST);
		jPanelRight.add(jPanelFolderGridLem);
		jPanelFolderOutputWaterTxt9.add(jTextFieldFolderOutputWaterTxt9, BorderLayout.CENTER);
		jPanelFolderOutputWaterTxt9.add(jButtonFolderOutputWaterTxt9, BorderLayout.EAST);
		jPanelRight.add(jPanelFolderOutputWaterTxt9);
		jButtonFolderOutputWaterShp9.setText("選択...");
		jPanelFolderOutputWaterShp9.setBorder(new TitledBorder(null, "水部ポリゴンデータ(シェープファイル)(出力)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelFolderOutputWaterShp9.setLayout(borderLayout12);
		jPanelFolderOutputWaterShp9.add(jTextFieldFolderOutputWaterShp9, BorderLayout.CENTER);
		jPanelFolderOutputWaterShp9.add(jButtonFolderOutputWaterShp9, BorderLayout.EAST);
		jPanelRight.add(jPanelFolderOutputWaterShp9);
		jTextFieldFolderOutputWaterTxt8.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelFolderOutputWaterTxt8.add(jTextFieldFolderOutputWaterTxt8, BorderLayout.CENTER);
		jPanelFolderOutputWaterTxt8.add(jButtonFolderOutputWaterTxt8, BorderLayout.EAST);
		jPanelRight.add(jPanelFolderOutputWaterTxt8);
		jPanelRight.add(jPanelFolderOutputWaterShp8);
		jButtonFolderGroundTxt.setText("選択...");
		jButtonFolderGroundTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonFolderGroundTxt_actionPerformed(e);
			}
		});
		jPanelFolderGroundTxt.setBorder(new TitledBorder(null, "グラウンドデータフォルダ(国土基本図名_grd.txt)(入力)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelFolderGroundTxt.setLayout(borderLayout2);
		jTextFieldFolderGroundTxt.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldShpRegion.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelShpRegion.setBorder(new TitledBorder(null, "作業範囲ポリゴンシェープあるいはDXFファイル(入力)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelShpRegion.setLayout(borderLayout6);
		jButtonShpRegion.setText("選択...");
		jButtonShpRegion.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonShpRegion_actionPerformed(e);
			}
		});
		jTextFieldShpWater9999.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelShpWater9999.setBorder(new TitledBorder(null, "水部ポリゴンシェープあるいはDXFファイル(入力)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelShpWater9999.setLayout(borderLayout7);
		jButtonShpWater9999.setText("選択...");
		jButtonShpWater9999.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonShpWater9999_actionPerformed(e);
			}
		});
		jTextFieldFileGroundLod.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelFileGroundLod.setBorder(new TitledBorder(null, "LODファイル(*.0000.lod)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelFileGroundLod.setLayout(borderLayout13);
		jButtonFileGroundLod.setText("選択...");
		jButtonFileGroundLod.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonFileGroundLod_actionPerformed(e);
			}
		});
		jPanelShpWater8888.setBorder(new TitledBorder(null, "湛水域ポリゴンシェープあるいはDXFファイル(入力)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelShpWater8888.setLayout(borderLayout14);
		jTextFieldShpWater8888.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonShpWater8888.setText("選択...");
		jButtonShpWater8888.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonShpWater8888_actionPerformed(e);
			}
		});
		jTextFieldFolderGridTxt.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelFolderGridTxt.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "グリッドデータフォルダ(国土基本図名_*g.txt)(入力)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelFolderGridTxt.setLayout(borderLayout17);
		jButtonFolderGridTxt.setText("選択...");
		jButtonFolderGridTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonFolderGridTxt_actionPerformed(e);
			}
		});
		jPanelCenter.add(jPanelLeft, BorderLayout.WEST);
		jPanelFileGroundLod.add(jTextFieldFileGroundLod, BorderLayout.CENTER);
		jPanelFileGroundLod.add(jButtonFileGroundLod, BorderLayout.EAST);
		jPanelFolderGridTxt.add(jTextFieldFolderGridTxt, BorderLayout.CENTER);
		jPanelFolderGridTxt.add(jButtonFolderGridTxt, BorderLayout.EAST);
		jPanelShpWater9999.add(jTextFieldShpWater9999, BorderLayout.CENTER);
		jPanelShpWater9999.add(jButtonShpWater9999, BorderLayout.EAST);
		jPanelShpWater8888.add(jTextFieldShpWater8888, BorderLayout.CENTER);
		jPanelShpWater8888.add(jButtonShpWater8888, BorderLayout.EAST);
		jPanelShpRegion.add(jTextFieldShpRegion, BorderLayout.CENTER);
		jPanelShpRegion.add(jButtonShpRegion, BorderLayout.EAST);
		// The west column receives seven input panels in this order: ground folder, TIN file, grid
		// folder, LOD file, region polygon, water polygon and flooded-area polygon.
		jPanelLeft.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelFolderGroundTxt.add(jTextFieldFolderGroundTxt, BorderLayout.CENTER);
		jPanelFolderGroundTxt.add(jButtonFolderGroundTxt, BorderLayout.EAST);
		jPanelLeft.add(jPanelFolderGroundTxt);

		JPanel panel1 = new JPanel();
		panel1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "グラウンドデータから作成したTIN(.txt)(入力)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelLeft.add(panel1);
		panel1.setLayout(new BorderLayout());
		jTextFiedFolderGroundTin.setHorizontalAlignment(SwingConstants.LEFT);
		panel1.add(jTextFiedFolderGroundTin, BorderLayout.CENTER);

		JButton button = new JButton();
		// The TIN path is picked through DialogOpen with the application frame from appMediator as
		// parent, not through one of this dialog's own choosers.
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFiedFolderGroundTin, 0, appMediator.getLandFrame());
			}
		});
		button.setText("選択...");
		panel1.add(button, BorderLayout.EAST);
		jPanelLeft.add(jPanelFolderGridTxt);
		jPanelLeft.add(jPanelFileGroundLod);
		jPanelLeft.add(jPanelShpRegion);
		jPanelLeft.add(jPanelShpWater9999);
		jPanelLeft.add(jPanelShpWater8888);
	}

	/**
	 * Moves every persisted widget value in one direction: with isLoad true it reads the settings
	 * first and then fills the widgets, with isLoad false it copies the widgets into DialogInit
	 * and then saves. A null file means the default settings store, otherwise the given file's
	 * absolute path is used together with the report from appMediator.
	 */
	private void updateIni(boolean isLoad, File file) {
		DialogInit di = new DialogInit(getTitle());
		if (isLoad) {
			// Reading must happen before the per-widget calls below, otherwise they would fill the
			// widgets from an empty DialogInit.
			if (file == null)
				di.readFile();
			else
				di.readFile(file.getAbsolutePath(), appMediator.getLandReport());
		}

		// The string keys are what identify each value in stored settings; several differ from the
		// widget names, and renaming a key would stop earlier saved values from being found.
		di.updateIni(jTextFieldFolderGroundTxt, "OpenTxt", isLoad);
		di.updateIni(jTextFiedFolderGroundTin, "jTextFiedFolderGroundTin", isLoad);
		di.updateIni(jTextFieldFolderGridTxt, "OpenGridTxt", isLoad);
		di.updateIni(jTextFieldFileGroundLod, "OpenLod", isLoad);
		di.updateIni(jTextFieldShpRegion, "ShpRegion", isLoad);
		di.updateIni(jTextFieldShpWater9999, "ShpWater", isLoad);
		di.updateIni(jTextFieldShpWater8888, "jTextFieldShpWater8888", isLoad);
		di.updateIni(jTextFieldOffset, "Offset", isLoad);
		di.updateIni(jTextFieldDistance, "Distance", isLoad);
		di.updateIni(jTextFieldSurveyDate, "SurveyDate", isLoad);
		di.updateIni(jTextFieldModifyDate, "ModifyDate", isLoad);
		di.updateIni(jRadioButtonTxtElev1, "jRadioButtonTxtElev1", isLoad);
		di.updateIni(jRadioButtonTxtElev2, "jRadioButtonTxtElev2", isLoad);
		di.updateIni(jTextFieldFolderGridLem, "SaveLem", isLoad);
		di.updateIni(jTextFieldFolderGridCsv, "SaveCsv", isLoad);
		di.updateIni(jTextFieldFolderOutputWaterTxt9, "FolderOutputWaterTxt", isLoad);
		di.updateIni(jTextFieldFolderOutputWaterShp9, "FolderOutputWaterShp", isLoad);
		di.updateIni(jTextFieldFolderOutputWaterTxt8, "jTextFieldFolderOutputWaterTxt8", isLoad);
		di.updateIni(jTextFieldFolderOutputWaterShp8, "jTextFieldFolderOutputWaterShp8", isLoad);
		// The grid spacing buttons use the overload without a key, so how they are identified in
		// the stored settings is decided by DialogInit.
		di.updateIni(jRadioButtonGridSize005, isLoad);
		di.updateIni(jRadioButtonGridSize010, isLoad);
		di.updateIni(jRadioButtonGridSize020, isLoad);
		di.updateIni(jRadioButtonGridSize050, isLoad);
		di.updateIni(jRadioButtonGridSize100, isLoad);
		di.updateIni(jCheckBoxElevationInWaterTo9999, "jCheckBoxElevationInWaterTo9999", isLoad);
		// Saving comes after every widget has been copied in, so the file holds the complete
		// current state; after a load, updateEnabled runs instead.
		if (isLoad == false) {
			if (file == null)
				di.saveFile();
			else
				di.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
		} else 			updateEnabled();
	}

	private void updateEnabled() {
	}

	/**
	 * Call before showing the dialog again, so a window close without OK or cancel reports false
	 * rather than a previous OK.
	 */
	void initialize() {
		isOK = false;
	}

	/**
	 * Validates in a fixed order and stops at the first failure, returning false so the OK handler
	 * leaves the dialog open. Required: ground data folder, region polygon file and survey year as
	 * non-empty text; the offset must parse as a positive double and the distance as any double.
	 * Output folders, the modify year and the other inputs are not checked here.
	 */
	private boolean checkValid() {
		if (!SwingUtil.checkString(getTitle(), titledBorderFolderGround
				.getTitle(), jTextFieldFolderGroundTxt))
			return false;
		if (!SwingUtil.checkString(getTitle(), titledBorderShpRegion.getTitle(),
				jTextFieldShpRegion))
			return false;		
		if (!SwingUtil.checkString(getTitle(), "測量年", jTextFieldSurveyDate))
			return false;
		// A positive offset is enforced here, so getOffset can be relied on only after a
		// successful OK; the distance check below accepts zero or negative numbers as long as they
		// parse.
		if (!SwingUtil.checkPositiveDouble(getTitle(), "図郭からのオフセット", jTextFieldOffset))
			return false;
		if (!SwingUtil.checkDouble(getTitle(), "TINからの最大距離", jTextFieldDistance))
			return false;
		return true;
	}

	/**
	 * Starts false and is set true only by a successful OK; cancel and initialize set it false.
	 */
	private boolean isOK;

	boolean isOK() {
		return isOK;
	}

	String getFolderGroundTxt() {
		return jTextFieldFolderGroundTxt.getText();
	}

	String getFolderGroundTin() {
		return jTextFiedFolderGroundTin.getText();
	}

	String getFolderGridTxt() {
		return jTextFieldFolderGridTxt.getText();
	}

	String getFileGroundLod() {
		return jTextFieldFileGroundLod.getText();
	}

	String getShpDxfRegion() {
		return jTextFieldShpRegion.getText();
	}

	String getShpDxfWater9999() {
		return jTextFieldShpWater9999.getText();
	}

	String getShpDxfWater8888() {
		return jTextFieldShpWater8888.getText();
	}
	String getSurveyDate() {
		return jTextFieldSurveyDate.getText();
	}

	String getModifyDate() {
		return jTextFieldModifyDate.getText();
	}

	/**
	 * Parses the text at call time, so a value edited after OK is not possible once the dialog is
	 * disposed, but a call before checkValid has passed may see unparsed input.
	 */
	double getOffset() {
		return StringUtil.parseDouble(jTextFieldOffset.getText());
	}

	double getDistance() {
		return StringUtil.parseDouble(jTextFieldDistance.getText());
	}

	/**
	 * @return 小数点以下1桁+「0」のときはtrue、小数点以下2桁のときはfalse
	 */
	boolean isTxtElev1() {
		return jRadioButtonTxtElev1.isSelected();
	}

	String getFolderCsv() {
		return jTextFieldFolderGridCsv.getText();
	}

	String getFolderLem() {
		return jTextFieldFolderGridLem.getText();
	}

	String getFolderOutputWaterTxt9() {
		return jTextFieldFolderOutputWaterTxt9.getText();
	}

	String getFolderOutputWaterShp9() {
		return jTextFieldFolderOutputWaterShp9.getText();
	}

	String getFolderOutputWaterTxt8() {
		return jTextFieldFolderOutputWaterTxt8.getText();
	}

	String getFolderOutputWaterShp8() {
		return jTextFieldFolderOutputWaterShp8.getText();
	}
	
	/**
	 * Maps the selected button to metres, for example the 2m button gives 2.0. If none is selected
	 * it logs and falls back to 5.0, the same spacing as the default button.
	 */
	double getGridSizeDouble() {
		if (jRadioButtonGridSize005.isSelected())   return 0.5;
		if (jRadioButtonGridSize010.isSelected())   return 1.0;
		if (jRadioButtonGridSize020.isSelected())   return 2.0;
		if (jRadioButtonGridSize050.isSelected())   return 5.0;
		if (jRadioButtonGridSize100.isSelected())   return 10.0;
		ErrorLog.println("DEMGroundToGridDialog::getGridSizeDouble unknown");
		return 5.0;
	}

	/**
	 * Same mapping as getGridSizeDouble expressed in whole millimetres, for example 0.5m gives
	 * 500; the two methods must be changed together so they agree on every button.
	 */
	int getGridSizeMilliMeter() {
		if (jRadioButtonGridSize005.isSelected())   return 500;
		if (jRadioButtonGridSize010.isSelected())   return 1000;
		if (jRadioButtonGridSize020.isSelected())   return 2000;
		if (jRadioButtonGridSize050.isSelected())   return 5000;
		if (jRadioButtonGridSize100.isSelected())   return 10000;
		ErrorLog.println("DEMGroundToGridDialog::getGridSizeInt unknown");
		return 5000;
	}
	
	boolean isElevationInWaterTo9999() {
		return jCheckBoxElevationInWaterTo9999.isSelected();
	}

	/**
	 * type 0 fills the ground data folder field and any other value fills the grid data folder
	 * field; a cancelled chooser or a null selection leaves both fields unchanged.
	 */
	private void selectFolderOpen(int type) {
		if (jFileChooserFolderOpen == null) {
			jFileChooserFolderOpen = new JFileChooser();
			jFileChooserFolderOpen.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		int returnVal = jFileChooserFolderOpen.showOpenDialog(this);
		if (returnVal != JFileChooser.APPROVE_OPTION)
			return;
		File file = jFileChooserFolderOpen.getSelectedFile();
		if (file == null)
			return;
		if (type == 0)
			jTextFieldFolderGroundTxt.setText(file.getAbsolutePath());
		else
			jTextFieldFolderGridTxt.setText(file.getAbsolutePath());
	}

	/**
	 * Opens a LOD file chooser filtered to LOD files, starting in the folder LastFolder remembers,
	 * and records the chosen file's folder back through LastFolder.
	 */
	private void selectOpenLod() {
		if (jFileChooserFileLod == null) {
			jFileChooserFileLod = new JFileChooser();
			jFileChooserFileLod.setFileFilter(new LODFileFilter());
			LastFolder.updateCurrentDirectory(jFileChooserFileLod, 72);
		}
		int returnVal = jFileChooserFileLod.showOpenDialog(this);
		if (returnVal != JFileChooser.APPROVE_OPTION)
			return;
		File file = jFileChooserFileLod.getSelectedFile();
		if (file == null)
			return;
		// Uses the same number 72 as the updateCurrentDirectory call above, so the folder saved
		// here is the one the chooser starts in next time it is created.
		LastFolder.setFolderName(file, 72, "lod");
		jTextFieldFileGroundLod.setText(file.getAbsolutePath());
	}

	/**
	 * type 0 fills the region polygon field, 1 the water polygon field and 2 the flooded-area
	 * polygon field; other values are only logged.
	 */
	private void selectOpenShpDxf(int type) {
		if (jFileChooserFileShp == null) {
			jFileChooserFileShp = new JFileChooser();
			// Both DXF and shapefile filters are added as choosable filters, so the user can
			// switch between them in the chooser.
			jFileChooserFileShp.addChoosableFileFilter(new DXFFileFilter());
			jFileChooserFileShp.addChoosableFileFilter(new SHPFileFilter());
			LastFolder.updateCurrentDirectory(jFileChooserFileShp, 200);
		}
		int returnVal = jFileChooserFileShp.showOpenDialog(this);
		if (returnVal != JFileChooser.APPROVE_OPTION)
			return;
		File file = jFileChooserFileShp.getSelectedFile();
		if (file == null)
			return;
		// The folder is remembered before the type is checked, so even an unknown type updates
		// LastFolder under 200.
		LastFolder.setFolderName(file, 200, "shp");
		if (type == 0)
			jTextFieldShpRegion.setText(file.getAbsolutePath());
		else if (type == 1)
			jTextFieldShpWater9999.setText(file.getAbsolutePath());
		else if (type == 2)
			jTextFieldShpWater8888.setText(file.getAbsolutePath());
		else
			ErrorLog.println("DEMGroundToGridDialog::selecteOpenShpDxf unknown type=" + type);
	}

	/**
	 * type 0 to 5 choose, in order, grid CSV, grid lem, water text, water shapefile, flooded-area
	 * text and flooded-area shapefile output folders; any other value is logged and no field
	 * changes.
	 */
	private void selectFolderSave(int type) {
		if (jFileChooserFolderSave == null) {
			jFileChooserFolderSave = new JFileChooser();
			jFileChooserFolderSave.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		// A save dialog is used so the user can name a folder, but with DIRECTORIES_ONLY the
		// result is still taken as a directory path.
		int returnVal = jFileChooserFolderSave.showSaveDialog(this);
		if (returnVal != JFileChooser.APPROVE_OPTION)
			return;
		File file = jFileChooserFolderSave.getSelectedFile();
		if (file == null)
			return;
		if (type == 0)
			jTextFieldFolderGridCsv.setText(file.getAbsolutePath());
		else if (type == 1)
			jTextFieldFolderGridLem.setText(file.getAbsolutePath());
		else if (type == 2)
			jTextFieldFolderOutputWaterTxt9.setText(file.getAbsolutePath());
		else if (type == 3)
			jTextFieldFolderOutputWaterShp9.setText(file.getAbsolutePath());
		else if (type == 4)
			jTextFieldFolderOutputWaterTxt8.setText(file.getAbsolutePath());
		else if (type == 5)
			jTextFieldFolderOutputWaterShp8.setText(file.getAbsolutePath());
		else
			ErrorLog.println("DEMGroundToGridDialog::selectFolderSeva unknown number=" + type);
	}

	/**
	 * Centres the dialog over the parent frame and then keeps its top-left corner on screen. It
	 * reads the dialog's current size, so call it after the dialog has been sized, otherwise the
	 * size is zero and the corner lands at the frame centre.
	 */
	void setLocationToCenter(JFrame parentFrame) {
		Dimension dialogComponentSize = this.getSize();
		Dimension frameComponentSize = parentFrame.getSize();
		Dimension screenSize = getToolkit().getScreenSize();
		Point location = parentFrame.getLocation();

		// Example: frame at (100,50) sized 1000x800 and dialog 600x400 shifts by (200,200), giving
		// (300,250).
		location.translate((frameComponentSize.width - dialogComponentSize.width) / 2, (frameComponentSize.height - dialogComponentSize.height) / 2);

		// Clamps into the screen: on a 1920x1080 screen a 600x400 dialog computed at (2000,1100)
		// ends at (1320,680); a dialog wider than the screen gets x = 0 because the negative upper
		// bound is raised by Math.max.
		location.x = Math.max(0, Math.min(location.x, screenSize.width - getSize().width));

		location.y = Math.max(0, Math.min(location.y, screenSize.height - getSize().height));

		setLocation(location.x, location.y);
	}

	/**
	 * Leaves the dialog open when validation fails, so the user can correct the field named in the
	 * message.
	 */
	private void jButtonOk_actionPerformed(ActionEvent e) {
		if (!checkValid())
			return;
		// Saving to the default store happens before isOK is set and the window is disposed, so
		// the next opening of a dialog with this title starts from these values.
		updateIni(false, null);
		isOK = true;
		this.dispose();
	}

	/**
	 * Nothing is saved on cancel; edits made in this session are lost and the next opening loads
	 * the previous saved values.
	 */
	private void jButtonCancel_actionPerformed(ActionEvent e) {
		isOK = false;
		this.dispose();
	}

	/**
	 * Saves the current widget values to a user-chosen file without validating them; a null from
	 * the file dialog means the user backed out and nothing is written.
	 */
	private void jButtonInitSave_actionPerformed(ActionEvent e) {
		File file = DialogInit.getFileSave(getTitle(), this);
		if (file != null)
			updateIni(false, file);
	}

	/**
	 * Loads a user-chosen settings file into the widgets, replacing their current values;
	 * updateEnabled runs after the load.
	 */
	private void jButtonInitOpen_actionPerformed(ActionEvent e) {
		File file = DialogInit.getFileOpen(getTitle(), this);
		if (file != null)
			updateIni(true, file);
	}

	/**
	 * The browse handlers below each pass a fixed type number, which must match the branches of
	 * selectFolderOpen, selectFolderSave or selectOpenShpDxf.
	 */
	private void jButtonFolderGroundTxt_actionPerformed(ActionEvent e) {
		selectFolderOpen(0);
	}
	
	private void jButtonFolderGridTxt_actionPerformed(ActionEvent e) {
		selectFolderOpen(1);
	}

	private void jButtonFolderGridCsv_actionPerformed(ActionEvent e) {
		selectFolderSave(0);
	}

	private void jButtonFolderGridLem_actionPerformed(ActionEvent e) {
		selectFolderSave(1);
	}

	private void jButtonFolderOutputWaterTxt9_actionPerformed(ActionEvent e) {
		selectFolderSave(2);
	}

	private void jButtonFolderOutputWaterShp9_actionPerformed(ActionEvent e) {
		selectFolderSave(3);
	}

	private void jButtonFolderOutputWaterTxt8_actionPerformed(ActionEvent e) {
		selectFolderSave(4);
	}
	
	private void jButtonFolderOutputWaterShp8_actionPerformed(ActionEvent e) {
		selectFolderSave(5);
	}

	private void jCheckBoxSaveTin_actionPerformed(ActionEvent e) {
		updateEnabled();
	}

	private void jCheckBoxSaveDtm_actionPerformed(ActionEvent e) {
		updateEnabled();
	}

	/**
	 * Region, water and flooded-area buttons pass 0, 1 and 2 to selectOpenShpDxf, which shares one
	 * chooser among all three.
	 */
	private void jButtonShpRegion_actionPerformed(ActionEvent e) {
		selectOpenShpDxf(0);
	}

	private void jButtonShpWater9999_actionPerformed(ActionEvent e) {
		selectOpenShpDxf(1);
	}

	private void jButtonShpWater8888_actionPerformed(ActionEvent e) {
		selectOpenShpDxf(2);
	}

	/**
	 * The LOD button has its own chooser and its own remembered folder, separate from the
	 * shapefile and DXF chooser.
	 */
	private void jButtonFileGroundLod_actionPerformed(ActionEvent e) {
		selectOpenLod();
	}

}
