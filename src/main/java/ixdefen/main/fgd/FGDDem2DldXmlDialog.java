/*
 * Modal Swing dialog that gathers every setting for one conversion run: input and output folders,
 * the elevation calculation method, DEM text format, grid size, coordinate system, header and
 * metadata strings, feature ID numbering, datum year, encoding and point kind. The constructor
 * builds the widgets in jbInit, fills the coordinate-system list and then restores the last saved
 * settings through updateIni. A caller runs initialize(), shows the dialog, and after it closes
 * checks isOK() before reading the getters. updateEnabled keeps widget enablement in step with the
 * method radios and check boxes. The OK handler validates with checkValid, saves the settings and
 * closes.
 */
package ixdefen.main.fgd;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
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

import ixdefen.geometry.BLPoint;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.LastFolder;
import ixdefen.util.StringUtil;

/**
 * Most fields and layouts are created at their declarations and only configured and assembled in
 * jbInit. The two shape-file fields, the orgMDId field and the encoding and point-kind radios are
 * created inside jbInit instead, so they stay null until jbInit has run.
 */
class FGDDem2DldXmlDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Result flag read by the caller through isOK(); initialize() and Cancel clear it, and only an
	 * OK that passes checkValid sets it.
	 */
	private boolean isOK;
	/**
	 * Folder choosers are built on first use by the select methods and then kept, so a second pick
	 * in the same dialog opens where the first one ended.
	 */
	private JFileChooser jFileChooserFolderDem;
	private JFileChooser jFileChooserFolderTin;
	private JFileChooser jFileChooserFolderXml ;
	/**
	 * Titles of these borders are set in jbInit. The three folder titles are also passed as names
	 * to DialogInit and to the SwingUtil checks, while the folder panels on screen carry separate
	 * TitledBorder instances created in jbInit.
	 */
	private TitledBorder titledBorderFolderDem = new TitledBorder("");
	private TitledBorder titledBorderCoordNumber = new TitledBorder("");
	private TitledBorder titledBorderFolderXml = new TitledBorder("");
	private TitledBorder titledBorderCommon1= new TitledBorder("");
	private TitledBorder titledBorderDefault= new TitledBorder("");
	private TitledBorder titledBorderCommon2= new TitledBorder("");
	private TitledBorder titledBorderCommon0= new TitledBorder("");
	private TitledBorder titledBorderFolderTin= new TitledBorder("");
	private TitledBorder titledBorderMethod= new TitledBorder("");
	private TitledBorder titledBorderDemFormat= new TitledBorder("");
	private TitledBorder titledBorderJgdYearXxxx = new TitledBorder("");
	private JRadioButton jRadioButtonEncodingShiftJIS;
	private JRadioButton jRadioButtonEncodingUTF8;
	private final ButtonGroup buttonGroupPointKind = new ButtonGroup();
	private JRadioButton jRadioButtonPointKindEtc;
	private JRadioButton jRadioButtonPointKindSurface;
	private JTextField jTextFieldOpenShpInlandWater;
	private JTextField jTextFieldOpenShpSeaWater;
	private JTextField jTextField_orgMDId;
	/**
	 * Supplies the main frame used as parent for the shape-file choosers, and the land report
	 * passed to DialogInit when settings go to or come from a chosen file.
	 */
	private AppMediator appMediator;
	/**
	 * Filled in the constructor from BLPoint.getCoordinateSystemDescription(); getSystemNumber()
	 * turns its selected index into a one-based number.
	 */
	private final JComboBox jComboBoxSystemNumber = new JComboBox();
	private final JTextField jTextFieldFolderDem = new JTextField();
	private final JTextField jTextFieldFolderXml = new JTextField();
	private final JTextField jTextFieldFeatureIDPre = new JTextField();
	private final JTextField jTextFieldCreateDate = new JTextField();
	private final JTextField jTextFieldFundamentalMetaData = new JTextField();
	private final JTextField jTextFieldDeliverDate = new JTextField();
	private final JTextField jTextFieldPitch = new JTextField();
	private final JTextField jTextFieldHeader0 = new JTextField();
	private final JTextField jTextFieldHeader1 = new JTextField();
	private final JTextField jTextFieldHeader2 = new JTextField();
	private final JTextField jTextFieldHeader3 = new JTextField();
	private final JTextField jTextFieldHeader4 = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelFolderDem = new JPanel();
	private final JButton jButtonFolderDem = new JButton();
	private final BorderLayout borderLayout6 = new BorderLayout();
	private final BorderLayout borderLayout7 = new BorderLayout();
	private final JButton jButtonFolderXml = new JButton();
	private final JPanel jPanelFolderXml = new JPanel();
	private final JPanel jPanelCoordNumber = new JPanel();
	private final JLabel jLabelCoordNumber = new JLabel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JPanel jPanelFeatureIDPre = new JPanel();
	private final JLabel jLabelWFeatureIDPre = new JLabel();
	private final BorderLayout borderLayout8 = new BorderLayout();
	private final BorderLayout borderLayout9 = new BorderLayout();
	private final JLabel jLabelWCreateDate = new JLabel();
	private final JPanel jPanelCreateDate = new JPanel();
	private final BorderLayout borderLayout10 = new BorderLayout();
	private final JLabel jLabelWFundamentalMetaData = new JLabel();
	private final JPanel jPanelFundamentalMetaData = new JPanel();
	private final BorderLayout borderLayout13 = new BorderLayout();
	private final JLabel jLabelLDeliverDate = new JLabel();
	private final JPanel jPanelDeliverDate = new JPanel();
	private final JLabel jLabelECreateDate = new JLabel();
	private final JLabel jLabelEFundamentalMetaData = new JLabel();
	private final JLabel jLabelEFeatureIDPre = new JLabel();
	private final JLabel jLabelPitch = new JLabel();
	private final JPanel jPanelPitch = new JPanel();
	private final JPanel jPanelFile = new JPanel();
	private final JLabel jLabelWHeader0 = new JLabel();
	private final BorderLayout borderLayout112 = new BorderLayout();
	private final JPanel jPanelHeader0 = new JPanel();
	private final JPanel jPanelHeader1 = new JPanel();
	private final BorderLayout borderLayout113 = new BorderLayout();
	private final JLabel jLabelWHeader1 = new JLabel();
	private final JPanel jPanelHeader2 = new JPanel();
	private final BorderLayout borderLayout114 = new BorderLayout();
	private final JLabel jLabelWHeader2 = new JLabel();
	private final JPanel jPanelHeader3 = new JPanel();
	private final BorderLayout borderLayout115 = new BorderLayout();
	private final JLabel jLabelWHeader3 = new JLabel();
	private final JPanel jPanelHeader4 = new JPanel();
	private final BorderLayout borderLayout116 = new BorderLayout();
	private final JLabel jLabelWHeader4 = new JLabel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelFolderTin = new JPanel();
	private final BorderLayout borderLayout11 = new BorderLayout();
	private final JButton jButtonFolderTin = new JButton();
	private final JTextField jTextFieldFolderTin = new JTextField();
	private final JLabel jLabelRDeliverDate = new JLabel();
	private final JCheckBox jCheckBoxTinExist = new JCheckBox();
	private final JPanel jPanelMethod = new JPanel();
	private final JRadioButton jRadioButtonMethodBilinear = new JRadioButton();
	private final JRadioButton jRadioButtonMethodTin = new JRadioButton();
	private final ButtonGroup buttonGroupMethod = new ButtonGroup();
	private final JPanel jPanelFeatureIDStart = new JPanel();
	private final JLabel jLabelEFeatureIDStart = new JLabel();
	private final JTextField jTextFieldFeatureIDStart = new JTextField();
	private final JLabel jLabelWFeatureIDStart = new JLabel();
	private final JPanel jPanelDemFormat = new JPanel();
	private final JRadioButton jRadioButtonDemFormatXYZ = new JRadioButton();
	private final JRadioButton jRadioButtonDemFormatNXYZ = new JRadioButton();
	private final GridLayout gridLayout2 = new GridLayout();
	private final ButtonGroup buttonGroupDemFormat = new ButtonGroup();
	private final JCheckBox jCheckBoxThirdMeshID = new JCheckBox();
	private final JLabel jLabelRTypeName = new JLabel();
	private final JLabel jLabelLTypeName = new JLabel();
	private final JPanel jPanelTypeName = new JPanel();
	private final JTextField jTextFieldTypeName = new JTextField();
	private final BorderLayout borderLayout15 = new BorderLayout();
	private final JLabel jLabelECitationDate = new JLabel();
	private final JPanel jPanelCitationDate = new JPanel();
	private final JLabel jLabelWCitationDate = new JLabel();
	private final JTextField jTextFieldCitationDate = new JTextField();
	private final JRadioButton jRadioButtonJgdYear2000 = new JRadioButton();
	private final GridLayout gridLayout3 = new GridLayout();
	private final JRadioButton jRadioButtonJgdYear2011 = new JRadioButton();
	private final JPanel jPanelJgdYearXxxx = new JPanel();
	private final ButtonGroup buttonGroupJgdYearXxxx = new ButtonGroup();
	private final JCheckBox jCheckBoxMethodThree = new JCheckBox();
	private final JCheckBox jCheckBoxMethodOne = new JCheckBox();
	private final JTextField jTextFieldMethodOne = new JTextField();
	private final JPanel jPanelCenterCenter = new JPanel();
	private final JRadioButton jRadioButtonDemFormatNXYZA = new JRadioButton();
	private final JPanel jPanel_orgMDId = new JPanel();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final ButtonGroup buttonGroupEncoding = new ButtonGroup();
	private final JLabel label = new JLabel("");
	private final JLabel label_1 = new JLabel("");
	private final JLabel label_2 = new JLabel("");
	private final JLabel label_3 = new JLabel("");
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelCenterEast = new JPanel();
	private final JRadioButton jRadioButtonJgdYear2024 = new JRadioButton();

	/**
	 * Constructor
	 */
	FGDDem2DldXmlDialog(String title, AppMediator appMediator) {
		// Widgets are assembled first and the coordinate-system items are added next, so the list
		// has entries before updateIni(true, null) restores the saved choice. An exception from
		// jbInit is printed and construction goes on.
		super();
		this.setTitle(title);
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String[] SYSTEM_NUMBER_4X = BLPoint.getCoordinateSystemDescription();
		for (int i = 0; i < SYSTEM_NUMBER_4X.length; i++) {
			jComboBoxSystemNumber.addItem(SYSTEM_NUMBER_4X[i]);
		}
		// Reads the default settings file and applies it to the widgets; the read path also ends
		// in updateEnabled().
		this.updateIni(true, null);
	}
	/**
	 * jbInit()
	 */
	private void jbInit() throws Exception {
		// Builds the whole layout: a CENTER area holding the method panel above a twelve-row file
		// column, an EAST column of metadata rows, and a SOUTH button bar. The default widget
		// values set here are the ones in place before updateIni reads the saved settings.
		titledBorderFolderDem.setTitle("DEMファイル(.txt)フォルダ(入力)");
		titledBorderCoordNumber.setTitle("平面直角座標系");
		titledBorderFolderXml.setTitle("基盤地図情報ダウンロードデータJPGIS-XMLフォルダ(出力)");
		titledBorderCommon1.setTitle("exchangeMetaData,dataSet");
		titledBorderDefault.setTitle("その他");
		titledBorderCommon2.setTitle("共通項目(2)");
		titledBorderCommon0.setTitle("GI要素の属性");
		titledBorderFolderTin.setTitle("TINファイルフォルダ(出力・入力)");
		titledBorderMethod.setTitle("標高値の計算方法");
		titledBorderDemFormat.setTitle("DEMファイル(.txt)のフォーマット");
		titledBorderJgdYearXxxx.setTitle("座標参照系の測地原子");

		// OK, Cancel, save-settings and open-settings buttons each forward to a private handler
		// further down; the help button is added last, at the right end of the bar.
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					jButtonOK_actionPerformed(e);
				}
			});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					jButtonCancel_actionPerformed(e);
				}
			});
		// Being modal, showing the dialog blocks the caller until OK or Cancel disposes it.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					jButtonInitSave_actionPerformed(e);
				}
			});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					jButtonInitOpen_actionPerformed(e);
				}
			});
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelCenterCenter.setBorder(BorderFactory.createEtchedBorder());
		// Twelve rows, one column: exactly twelve components are added below, namely the folders,
		// format, pitch, TIN check box, shape files, coordinate system, output folder and three
		// blank spacer labels. With the row count fixed, a thirteenth component would make
		// GridLayout open a second column, so change the 12 whenever a row is added or removed.
		jPanelFile.setLayout(new GridLayout(12, 1, 0, 0));
		jTextFieldFolderXml.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonFolderXml.setText("選択...");
		jButtonFolderXml.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					selectFolderXml();
				}
			});
		// This panel shows its own TitledBorder object; titledBorderFolderTin is a separate object
		// that is not attached to any panel.
		jPanelFolderTin.setBorder(new TitledBorder(null, "TIN(.txt)ファイル（出力フォルダ、入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelFolderTin.setLayout(borderLayout11);
		jButtonFolderTin.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					selectFolderTin();
				}
			});
		jTextFieldFolderDem.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelFolderDem.setLayout(borderLayout6);
		jPanelFolderDem.setBorder(new TitledBorder(null, "DEMファイル(.txt)ファイル(入力フォルダ)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jButtonFolderDem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					selectFolderDem();
				}
			});
		jPanelMethod.setBorder(new TitledBorder(null, "標高値の計算方法", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Bilinear is the default method; buttonGroupMethod, filled below, makes the two method
		// radios exclusive.
		jRadioButtonMethodBilinear.setSelected(true);
		jRadioButtonMethodBilinear.setText("バイリニア補間法(BilinearInterpolation,共一次内挿法)");
		jRadioButtonMethodBilinear.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					jRadioButtonMethodBilinear_actionPerformed(e);
				}
			});
		jRadioButtonMethodTin.setText("TIN上の標高値");
		jRadioButtonMethodTin.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					jRadioButtonMethodTin_actionPerformed(e);
				}
			});
		
		jPanelCenter.setLayout(new BorderLayout(0, 0));
		buttonGroupMethod.add(jRadioButtonMethodBilinear);
		buttonGroupMethod.add(jRadioButtonMethodTin);
		// Three columns are filled in add order: bilinear plus two blank labels, then the
		// three-point box, the four-corner box and its value field, then the TIN radio plus two
		// blank labels. The blank labels are spacers that keep each radio on its own row, so keep
		// the add order and the spacer count together.
		jPanelMethod.setLayout(new GridLayout(0, 3, 0, 0));
		jPanelMethod.add(jRadioButtonMethodBilinear);
		
		jCheckBoxMethodOne.setText("4隅の有効な点も併用");
		jCheckBoxMethodOne.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jCheckBoxMethodOne_actionPerformed(e);
			}
		});
		
		jPanelCenterCenter.setLayout(new BorderLayout(0, 0));
		jPanelMethod.add(label);
		jPanelMethod.add(label_1);
		
		jCheckBoxMethodThree.setText("3点での計算も併用");
		jPanelMethod.add(jCheckBoxMethodThree);
		jPanelMethod.add(jCheckBoxMethodOne);
		
		// Default value for the four-corner option. checkValid tests it as a positive double only
		// while the field is enabled, and getMethodOne() reads it.
		jTextFieldMethodOne.setText("3.536");
		jTextFieldMethodOne.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelMethod.add(jTextFieldMethodOne);
		jPanelMethod.add(jRadioButtonMethodTin);
		// Adding the panel before label_2 and label_3 is harmless, because the layout is computed
		// later, after all the children are in.
		jPanelCenterCenter.add(jPanelMethod, BorderLayout.NORTH);
		jPanelMethod.add(label_2);
		jPanelMethod.add(label_3);
		jButtonFolderDem.setText("選択...");
		jPanelFolderDem.add(jTextFieldFolderDem, BorderLayout.CENTER);
		jPanelFolderDem.add(jButtonFolderDem, BorderLayout.EAST);
		jPanelFile.add(jPanelFolderDem);
		jPanelFile.add(jPanelDemFormat);
		jPanelDemFormat.setBorder(new TitledBorder(null, "DEMファイル(.txt)のフォーマット", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelDemFormat.setLayout(gridLayout2);
		jRadioButtonDemFormatXYZ.setText("X ,Y ,Z");
		jRadioButtonDemFormatNXYZ.setText("id, X, Y, Z");
		gridLayout2.setColumns(3);
		gridLayout2.setRows(0);
		// id, X, Y, Z, A is the default format; all three format radios share
		// buttonGroupDemFormat, so selecting one clears the others.
		jRadioButtonDemFormatNXYZA.setSelected(true);
		jRadioButtonDemFormatNXYZA.setText("id, X, Y, Z, A");
		jPanelDemFormat.add(jRadioButtonDemFormatXYZ, null);
		jPanelDemFormat.add(jRadioButtonDemFormatNXYZ, null);
		buttonGroupDemFormat.add(jRadioButtonDemFormatXYZ);
		buttonGroupDemFormat.add(jRadioButtonDemFormatNXYZ);
		buttonGroupDemFormat.add(jRadioButtonDemFormatNXYZA);
		jPanelDemFormat.add(jRadioButtonDemFormatNXYZA, null);
		jTextFieldPitch.setHorizontalAlignment(SwingConstants.RIGHT);
		// Default grid cell size, in metres as the label shows; checkValid tests it as a positive
		// double only when DEM files are read.
		jTextFieldPitch.setText("5.0");
		jPanelFile.add(jPanelPitch);
		jPanelPitch.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "グリッドのサイズ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelPitch.setLayout(new GridLayout(0, 3, 0, 0));
		jLabelPitch.setText("グリッドセルサイズ(m)");
		jPanelPitch.add(jLabelPitch);
		jPanelPitch.add(jTextFieldPitch);
		
		jPanelFile.add(jLabelSpace0);
		jPanelFile.add(jCheckBoxTinExist);
		// Toggling this box reruns updateEnabled, because in TIN mode it decides whether the DEM
		// folder and format widgets are usable.
		jCheckBoxTinExist.setText("TIN作成済み");
		jCheckBoxTinExist.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					jCheckBoxTinExist_actionPerformed(e);
				}
			});
		jButtonFolderTin.setText("選択...");
		jTextFieldFolderTin.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelFolderTin.add(jTextFieldFolderTin, BorderLayout.CENTER);
		jPanelFolderTin.add(jButtonFolderTin, BorderLayout.EAST);
		jPanelFile.add(jPanelFolderTin);
		jPanelFile.add(jLabelSpace1);
		
		JPanel panelInlandWater = new JPanel();
		panelInlandWater.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "内水面のポリゴンのシェープファイル（入力フォルダ）　", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelFile.add(panelInlandWater);
		panelInlandWater.setLayout(new BorderLayout());
		
		jTextFieldOpenShpInlandWater = new JTextField();
		jTextFieldOpenShpInlandWater.setHorizontalAlignment(SwingConstants.LEFT);
		panelInlandWater.add(jTextFieldOpenShpInlandWater, BorderLayout.CENTER);
		
		JButton button = new JButton();
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Hands the inland-water text field and the main frame from appMediator to
				// DialogOpen.selectOpenShp; the next button makes the same call with the sea-water
				// field.
				DialogOpen.selectOpenShp(false, jTextFieldOpenShpInlandWater, 0, appMediator.getLandFrame());
			}
		});
		button.setText("選択...");
		panelInlandWater.add(button, BorderLayout.EAST);
		
		JPanel panelSeaWater = new JPanel();
		panelSeaWater.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "海水面のポリゴンのシェープファイル（入力フォルダ）　", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelFile.add(panelSeaWater);
		panelSeaWater.setLayout(new BorderLayout());
		
		jTextFieldOpenShpSeaWater = new JTextField();
		jTextFieldOpenShpSeaWater.setHorizontalAlignment(SwingConstants.LEFT);
		panelSeaWater.add(jTextFieldOpenShpSeaWater, BorderLayout.CENTER);
		
		JButton button_1 = new JButton();
		button_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(false, jTextFieldOpenShpSeaWater, 0, appMediator.getLandFrame());
			}
		});
		button_1.setText("選択...");
		panelSeaWater.add(button_1, BorderLayout.EAST);
		
		jPanelFile.add(jLabelSpace2);
		jPanelCoordNumber.setBorder(new TitledBorder(null, "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCoordNumber.setLayout(borderLayout1);
		jLabelCoordNumber.setText("系番号");
		jPanelCoordNumber.add(jComboBoxSystemNumber, BorderLayout.CENTER);
		jPanelCoordNumber.add(jLabelCoordNumber, BorderLayout.WEST);
		jPanelFile.add(jPanelCoordNumber);
		jPanelFolderXml.setBorder(new TitledBorder(null, "基盤地図情報ダウンロードでーたJPGIS-XMLファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelFolderXml.setLayout(borderLayout7);
		jPanelFolderXml.add(jTextFieldFolderXml, BorderLayout.CENTER);
		jPanelFolderXml.add(jButtonFolderXml, BorderLayout.EAST);
		jPanelFile.add(jPanelFolderXml);
		
		jPanelCenterCenter.add(jPanelFile);

		jPanelCenter.add(jPanelCenterCenter);
		jPanelCenter.add(jPanelCenterEast, BorderLayout.EAST);

		// GridLayout of twenty rows; the sixteen panels added below fill the top sixteen cells and
		// the rest stay blank. More than twenty components would make GridLayout add a second
		// column.
		jPanelCenterEast.setLayout(new GridLayout(20, 0, 0, 0));
		jLabelRTypeName.setText("「DEM5A」「DEM5B」「dem5k」等");
		jLabelLTypeName.setText("ファイル名の一部");
		jPanelCenterEast.add(jPanelTypeName);
		jPanelTypeName.setBorder(BorderFactory.createEtchedBorder());
		jPanelTypeName.setLayout(new BorderLayout(0, 0));
		// Default file-name part; checkValid passes it to SwingUtil.checkString under its left
		// label text.
		jTextFieldTypeName.setText("DEM5A");
		jTextFieldTypeName.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelTypeName.add(jTextFieldTypeName);
		jPanelTypeName.add(jLabelLTypeName, BorderLayout.WEST);
		jPanelTypeName.add(jLabelRTypeName, BorderLayout.EAST);
		jLabelLDeliverDate.setText("納品日(8桁)");
		jPanelCenterEast.add(jPanelDeliverDate);
		jPanelDeliverDate.setBorder(BorderFactory.createEtchedBorder());
		jPanelDeliverDate.setLayout(borderLayout13);
		jTextFieldDeliverDate.setText("20120314");
		jTextFieldDeliverDate.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelRDeliverDate.setText("ファイル名,IfSpanFr,devDateに記録 8桁の数字(例20090315)");
		jPanelDeliverDate.add(jTextFieldDeliverDate, BorderLayout.CENTER);
		jPanelDeliverDate.add(jLabelLDeliverDate, BorderLayout.WEST);
		jPanelDeliverDate.add(jLabelRDeliverDate, BorderLayout.EAST);
		jLabelWHeader0.setText("xsi:schemaLocation");
		jPanelCenterEast.add(jPanelHeader0);
		jPanelHeader0.setBorder(BorderFactory.createEtchedBorder());
		jPanelHeader0.setLayout(borderLayout112);
		jTextFieldHeader0.setHorizontalAlignment(SwingConstants.LEFT);
		// Default text for the first of the five header rows that getStringGI() returns, in the
		// order schemaLocation, jps namespace, default namespace, version and timeStamp.
		jTextFieldHeader0.setText("http://fgd.gsi.go.jp/spec/2008/FGD_DLD_Schema FGD_DLD_Schema3.0.xsd");
		jPanelHeader0.add(jTextFieldHeader0, BorderLayout.CENTER);
		jPanelHeader0.add(jLabelWHeader0, BorderLayout.WEST);
		jPanelCenterEast.add(jPanelHeader1);
		jPanelHeader1.setLayout(borderLayout113);
		jPanelHeader1.setBorder(BorderFactory.createEtchedBorder());
		jLabelWHeader1.setText("xmlns:jps");
		jTextFieldHeader1.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldHeader1.setText("http://www.gsi.go.jp/GIS/jpgis/standardSchemas2.1_2009-05");
		jPanelHeader1.add(jTextFieldHeader1, BorderLayout.CENTER);
		jPanelHeader1.add(jLabelWHeader1, BorderLayout.WEST);
		jPanelCenterEast.add(jPanelHeader2);
		jPanelHeader2.setLayout(borderLayout114);
		jPanelHeader2.setBorder(BorderFactory.createEtchedBorder());
		jLabelWHeader2.setText("xmlns");
		jTextFieldHeader2.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldHeader2.setToolTipText("");
		jTextFieldHeader2.setText("http://fgd.gsi.go.jp/spec/2008/FGD_DLD_Schema");
		jPanelHeader2.add(jTextFieldHeader2, BorderLayout.CENTER);
		jPanelHeader2.add(jLabelWHeader2, BorderLayout.WEST);
		jPanelCenterEast.add(jPanelHeader3);
		jPanelHeader3.setLayout(borderLayout115);
		jPanelHeader3.setBorder(BorderFactory.createEtchedBorder());
		jLabelWHeader3.setText("version");
		jTextFieldHeader3.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldHeader3.setText("1.0");
		jPanelHeader3.add(jTextFieldHeader3, BorderLayout.CENTER);
		jPanelHeader3.add(jLabelWHeader3, BorderLayout.WEST);
		jPanelCenterEast.add(jPanelHeader4);
		jPanelHeader4.setLayout(borderLayout116);
		jPanelHeader4.setBorder(BorderFactory.createEtchedBorder());
		jLabelWHeader4.setText("timeStamp");
		jTextFieldHeader4.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldHeader4.setText("2012-03-14T00:00:00");
		jPanelHeader4.add(jTextFieldHeader4, BorderLayout.CENTER);
		jPanelHeader4.add(jLabelWHeader4, BorderLayout.WEST);
		jLabelWFundamentalMetaData.setText("基盤地図情報メタデータID");
		jPanelCenterEast.add(jPanelFundamentalMetaData);
		jPanelFundamentalMetaData.setBorder(BorderFactory.createEtchedBorder());
		jPanelFundamentalMetaData.setLayout(borderLayout10);
		jTextFieldFundamentalMetaData.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldFundamentalMetaData.setText("0-6");
		jLabelEFundamentalMetaData.setText("exchangeMetadataに記録(例0-6)");
		jPanelFundamentalMetaData.add(jTextFieldFundamentalMetaData, BorderLayout.CENTER);
		jPanelFundamentalMetaData.add(jLabelWFundamentalMetaData, BorderLayout.WEST);
		jPanelFundamentalMetaData.add(jLabelEFundamentalMetaData, BorderLayout.EAST);
		jLabelECitationDate.setText("exchangeMetadataのmetadataCitationのdateに記録(例2008-03-31)");
		jPanelCenterEast.add(jPanelCitationDate);
		jPanelCitationDate.setBorder(BorderFactory.createEtchedBorder());
		jPanelCitationDate.setLayout(borderLayout15);
		jLabelWCitationDate.setText("Citation");
		jTextFieldCitationDate.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldCitationDate.setText("2008-03-31");
		jPanelCitationDate.add(jTextFieldCitationDate, BorderLayout.CENTER);
		jPanelCitationDate.add(jLabelWCitationDate, BorderLayout.WEST);
		jPanelCitationDate.add(jLabelECitationDate, BorderLayout.EAST);
		jTextFieldCreateDate.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldCreateDate.setText("2012-03-14");
		jLabelWCreateDate.setText("作成日");
		jPanelCenterEast.add(jPanelCreateDate);
		jPanelCreateDate.setLayout(borderLayout9);
		jPanelCreateDate.setBorder(BorderFactory.createEtchedBorder());
		jLabelECreateDate.setText("exchangeMetadataに記録(例2012-03-14)");
		jPanelCreateDate.add(jTextFieldCreateDate, BorderLayout.CENTER);
		jPanelCreateDate.add(jLabelWCreateDate, BorderLayout.WEST);
		jPanelCreateDate.add(jLabelECreateDate, BorderLayout.EAST);
		jPanelCenterEast.add(jPanelFeatureIDPre);
		jPanelFeatureIDPre.setBorder(BorderFactory.createEtchedBorder());
		jPanelFeatureIDPre.setLayout(borderLayout8);
		jLabelWFeatureIDPre.setText("地物ID(連番以外)");
		jTextFieldFeatureIDPre.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldFeatureIDPre.setText("10-00100-11-60101");
		jLabelEFeatureIDPre.setText("fid,uuidに記録(例10-00100-11-60101)");
		jPanelFeatureIDPre.add(jTextFieldFeatureIDPre, BorderLayout.CENTER);
		jPanelFeatureIDPre.add(jLabelWFeatureIDPre, BorderLayout.WEST);
		jPanelFeatureIDPre.add(jLabelEFeatureIDPre, BorderLayout.EAST);
		
		jPanelCenterEast.add(jPanelFeatureIDStart);
		jPanelFeatureIDStart.setBorder(BorderFactory.createEtchedBorder());
		jLabelEFeatureIDStart.setText("fid,uuidに記録(例1297433)");
		jLabelWFeatureIDStart.setToolTipText("");
		jLabelWFeatureIDStart.setText("地物ID(開始番号)");
		// Four columns: label, start-number field, example label and the third-mesh check box.
		// Ticking that box disables the start-number field through updateEnabled and drops its
		// check from checkValid.
		jPanelFeatureIDStart.setLayout(new GridLayout(0, 4, 0, 0));
		jPanelFeatureIDStart.add(jLabelWFeatureIDStart);
		jTextFieldFeatureIDStart.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldFeatureIDStart.setText("1");
		jPanelFeatureIDStart.add(jTextFieldFeatureIDStart);
		jPanelFeatureIDStart.add(jLabelEFeatureIDStart);
		jPanelFeatureIDStart.add(jCheckBoxThirdMeshID);
		jCheckBoxThirdMeshID.setText("IDは3次メッシュコード");
		
		jPanelCenterEast.add(jPanel_orgMDId);
		jPanel_orgMDId.setLayout(new BorderLayout(0, 0));
		
		JLabel lblOrgmdid = new JLabel("orgMDIdの文字列");
		jPanel_orgMDId.add(lblOrgmdid, BorderLayout.WEST);
		
		// Created here rather than at its declaration; checkValid does not test it, and
		// getOrgMDId() returns its text.
		jTextField_orgMDId = new JTextField();
		jTextField_orgMDId.setHorizontalAlignment(SwingConstants.LEFT);
		jPanel_orgMDId.add(jTextField_orgMDId);
		jTextField_orgMDId.setColumns(10);
		// The three datum-year radios share buttonGroupJgdYearXxxx with the 2024 button as
		// default, and getJgdYearXxxx() maps the chosen one to 2000, 2011 or 2024.
		jRadioButtonJgdYear2000.setText("jgd2000");
		gridLayout3.setRows(1);
		gridLayout3.setColumns(5);
		jRadioButtonJgdYear2011.setText("jgd2011");
		jPanelCenterEast.add(jPanelJgdYearXxxx);
		jPanelJgdYearXxxx.setLayout(gridLayout3);
		jPanelJgdYearXxxx.setBorder(titledBorderJgdYearXxxx);
		buttonGroupJgdYearXxxx.add(jRadioButtonJgdYear2000);
		buttonGroupJgdYearXxxx.add(jRadioButtonJgdYear2011);
		jPanelJgdYearXxxx.add(jRadioButtonJgdYear2000, null);
		jPanelJgdYearXxxx.add(jRadioButtonJgdYear2011, null);
		buttonGroupJgdYearXxxx.add(jRadioButtonJgdYear2024);
		jRadioButtonJgdYear2024.setText("jgd2024");
		jRadioButtonJgdYear2024.setSelected(true);
		jPanelJgdYearXxxx.add(jRadioButtonJgdYear2024);
		
		JPanel panelEncoding = new JPanel();
		jPanelCenterEast.add(panelEncoding);
		panelEncoding.setBorder(new TitledBorder(null, "エンコーディング", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridLayout gridLayoutEncoding = new GridLayout();
		gridLayoutEncoding.setColumns(5);
		gridLayoutEncoding.setRows(1);
		panelEncoding.setLayout(gridLayoutEncoding);
		
		// Encoding radios share buttonGroupEncoding with UTF-8 as default; callers see only
		// isEncodingUTF8(), so choosing Shift_JIS makes that method return false.
		jRadioButtonEncodingShiftJIS = new JRadioButton();
		buttonGroupEncoding.add(jRadioButtonEncodingShiftJIS);
		jRadioButtonEncodingShiftJIS.setText("Shift_JIS");
		panelEncoding.add(jRadioButtonEncodingShiftJIS);
		
		jRadioButtonEncodingUTF8 = new JRadioButton();
		buttonGroupEncoding.add(jRadioButtonEncodingUTF8);
		jRadioButtonEncodingUTF8.setText("UTF-8");
		jRadioButtonEncodingUTF8.setSelected(true);
		panelEncoding.add(jRadioButtonEncodingUTF8);
		
		JPanel panel = new JPanel();
		jPanelCenterEast.add(panel);
		panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DEM構成点種別", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		GridLayout gridLayoutPointKind = new GridLayout();
		gridLayoutPointKind.setColumns(5);
		gridLayoutPointKind.setRows(1);
		panel.setLayout(gridLayoutPointKind);
		
		// Point-kind radios in buttonGroupPointKind, surface by default; the caller reads them
		// through isPointKindEtc() and isPointKindSurface().
		jRadioButtonPointKindEtc = new JRadioButton();
		buttonGroupPointKind.add(jRadioButtonPointKindEtc);
		jRadioButtonPointKindEtc.setText("その他");
		panel.add(jRadioButtonPointKindEtc);
		
		jRadioButtonPointKindSurface = new JRadioButton();
		buttonGroupPointKind.add(jRadioButtonPointKindSurface);
		jRadioButtonPointKindSurface.setText("地表面");
		jRadioButtonPointKindSurface.setSelected(true);
		panel.add(jRadioButtonPointKindSurface);
		// The three-point box has no listener, since updateEnabled never reads its state. This
		// box, the two method radios, TinExist and the four-corner box all lead to updateEnabled.
		jCheckBoxThirdMeshID.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jCheckBoxThirdMeshID_actionPerformed(e);
			}
		});
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Help is looked up by this literal class-name string, so renaming the class
				// leaves the key unchanged.
				DialogHelp.processHelp("FGDDem2DldXmlDialog");
			}
		});
		
		jPanelSouth.add(jButtonHelp);
	}
	/**
	 * updateIni()
	 * @param read
	 * @param f ファイル
	 */
	private void updateIni(boolean read, File f) {
		// One routine serves both directions: with read true each widget is loaded from
		// DialogInit, with read false each widget's state is stored into it. A null file means the
		// default settings file; a given file is read or written at its absolute path, together
		// with the land report from appMediator. A widget missing from the list below is neither
		// saved nor restored.
		DialogInit dialogInit = new DialogInit(getTitle());
		// The file is read before any widget is updated, so its values are present to apply; on
		// save the widgets are copied first and the file is written last.
		if (read) {
			if (f == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(f.getAbsolutePath(), this.appMediator.getLandReport());
			}
		}
		// Check boxes and some radios are passed without a name, while the other widgets get
		// either a literal string or the current text of a label or border. Where the name comes
		// from a label, editing that label's text also changes the name handed to DialogInit.
		dialogInit.updateIni(jRadioButtonMethodBilinear, read);
		dialogInit.updateIni(jCheckBoxMethodThree, read);
		dialogInit.updateIni(jCheckBoxMethodOne, read);
		dialogInit.updateIni(jTextFieldMethodOne, "jTextFieldMethodOne", read);
		dialogInit.updateIni(jRadioButtonMethodTin, read);
		dialogInit.updateIni(jTextFieldFolderDem, titledBorderFolderDem.getTitle(), read);
		dialogInit.updateIni(jTextFieldFolderTin, titledBorderFolderTin.getTitle(), read);
		dialogInit.updateIni(jTextFieldOpenShpInlandWater, "jTextFieldOpenShpInlandWater", read);
		dialogInit.updateIni(jTextFieldOpenShpSeaWater, "jTextFieldOpenShpSeaWater", read);
		dialogInit.updateIni(jTextFieldFolderXml, titledBorderFolderXml.getTitle(), read);
		dialogInit.updateIni(jComboBoxSystemNumber, jLabelCoordNumber.getText(), null, read);
		dialogInit.updateIni(jRadioButtonDemFormatXYZ, "jRadioButtonDemFormatXYZ", read);
		dialogInit.updateIni(jRadioButtonDemFormatNXYZ, "jRadioButtonDemFormatNXYZ", read);
		dialogInit.updateIni(jRadioButtonDemFormatNXYZA, "jRadioButtonDemFormatNXYZA", read);
		dialogInit.updateIni(jCheckBoxTinExist, read);
		dialogInit.updateIni(jTextFieldPitch, jLabelPitch.getText(), read);
		dialogInit.updateIni(jTextFieldTypeName, jLabelLTypeName.getText(), read);
		dialogInit.updateIni(jTextFieldDeliverDate, jLabelLDeliverDate.getText(), read);
		dialogInit.updateIni(jTextFieldHeader0, jLabelWHeader0.getText(), read);
		dialogInit.updateIni(jTextFieldHeader1, jLabelWHeader1.getText(), read);
		dialogInit.updateIni(jTextFieldHeader2, jLabelWHeader2.getText(), read);
		dialogInit.updateIni(jTextFieldHeader3, jLabelWHeader3.getText(), read);
		dialogInit.updateIni(jTextFieldHeader4, jLabelWHeader4.getText(), read);
		dialogInit.updateIni(jTextFieldFundamentalMetaData, jLabelWFundamentalMetaData.getText(), read);
		dialogInit.updateIni(jTextFieldCreateDate, jLabelWCreateDate.getText(), read);
		dialogInit.updateIni(jTextFieldCitationDate, jLabelWCitationDate.getText(), read);
		dialogInit.updateIni(jTextFieldFeatureIDPre, jLabelWFeatureIDPre.getText(), read);
		dialogInit.updateIni(jTextFieldFeatureIDStart, jLabelWFeatureIDStart.getText(), read);
		dialogInit.updateIni(jCheckBoxThirdMeshID, read);
		dialogInit.updateIni(jTextField_orgMDId, "jTextField_orgMDId", read);
		// The literal names for the 2000 and 2011 radios differ in form from the 2024 one;
		// DialogInit receives the strings, not the field names, so renaming a field leaves them
		// unchanged.
		dialogInit.updateIni(jRadioButtonJgdYear2000, "jRadioButtonJgd2000", read);
		dialogInit.updateIni(jRadioButtonJgdYear2011, "jRadioButtonJgd2011", read);
		dialogInit.updateIni(jRadioButtonJgdYear2024, "jRadioButtonJgdYear2024", read);
		dialogInit.updateIni(jRadioButtonEncodingShiftJIS, "jRadioButtonEncodingShiftJIS", read);
		dialogInit.updateIni(jRadioButtonEncodingUTF8, "jRadioButtonEncodingUTF8", read);
		dialogInit.updateIni(jRadioButtonPointKindEtc, "jRadioButtonPointKindEtc", read);
		dialogInit.updateIni(jRadioButtonPointKindSurface, "jRadioButtonPointKindSurface", read);
		// After a read, updateEnabled() brings enablement into line with the restored values,
		// since they may change which method or box is selected.
		if (!read) {
			if (f == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(f.getAbsolutePath(), this.appMediator.getLandReport());
			}
		} else {
			this.updateEnabled();
		}
	}
	/**
	 * updateEnabled()
	 */
	private void updateEnabled() {
		// Enablement follows the method radios. With bilinear, the DEM folder and format widgets
		// are on and the TIN folder and TIN-exists box are off. With TIN, the TIN widgets are on
		// and the DEM widgets are on only while TIN-exists is unticked; for example, TIN with the
		// box ticked leaves the TIN folder usable but not the DEM folder.
		if (jRadioButtonMethodBilinear.isSelected()) {
			jTextFieldFolderDem.setEnabled(true);
			jButtonFolderDem.setEnabled(true);
			jRadioButtonDemFormatXYZ.setEnabled(true);
			jRadioButtonDemFormatNXYZ.setEnabled(true);
			jRadioButtonDemFormatNXYZA.setEnabled(true);
			jTextFieldFolderTin.setEnabled(false);
			jButtonFolderTin.setEnabled(false);
			jCheckBoxTinExist.setEnabled(false);
		} else {
			final boolean enabled = !jCheckBoxTinExist.isSelected();
			jTextFieldFolderDem.setEnabled(enabled);
			jButtonFolderDem.setEnabled(enabled);
			jRadioButtonDemFormatXYZ.setEnabled(enabled);
			jRadioButtonDemFormatNXYZ.setEnabled(enabled);
			jRadioButtonDemFormatNXYZA.setEnabled(enabled);
			jTextFieldFolderTin.setEnabled(true);
			jButtonFolderTin.setEnabled(true);
			jCheckBoxTinExist.setEnabled(true);
		}
		// The three-point and four-corner boxes are usable only with bilinear, and the four-corner
		// value field needs its box both enabled and ticked. isMethodThree and isMethodOne use the
		// same enabled test, so they report false in TIN mode even when the boxes are ticked.
		jCheckBoxMethodThree.setEnabled(jRadioButtonMethodBilinear.isSelected());
		jCheckBoxMethodOne.setEnabled(jRadioButtonMethodBilinear.isSelected());
		jTextFieldMethodOne.setEnabled(jCheckBoxMethodOne.isEnabled() && jCheckBoxMethodOne.isSelected());
		// While the third-mesh box is ticked, the start number is greyed out and checkValid skips
		// it.
		jTextFieldFeatureIDStart.setEnabled(!jCheckBoxThirdMeshID.isSelected());
	}
	/**
	 * initialize()
	 */
	void initialize() {
		// Call before each showing: it refreshes enablement and clears isOK, so closing the window
		// by its frame instead of a button reports false.
		this.updateEnabled();
		isOK = false;
	}
	/**
	 * isOK()
	 * @return isOK
	 */
	boolean isOK() {
		// True only after OK passed checkValid and the settings were saved; read it after the
		// modal dialog returns.
		return isOK;
	}
	/**
	 * isMethodBilinear()
	 * @return jRadioButtonMethodBilinear
	 */
	boolean isMethodBilinear() {
		return jRadioButtonMethodBilinear.isSelected();
	}
	/**
	 * isMethodThree()
	 * @return jCheckBoxMethodThree
	 */
	boolean isMethodThree() {
	  // Requires the box to be enabled as well as ticked, so the result is false whenever TIN is
	  // the method.
	  if (jCheckBoxMethodThree.isEnabled() && jCheckBoxMethodThree.isSelected()) {
	    return true;
	  } else {
	    return false;
	  }
	}
	/**
	 * isMethodOne()
	 * @return jCheckBoxMethodOne
	 */
	boolean isMethodOne() {
	  // Uses the same enabled-and-ticked test; when this returns true the value field is enabled,
	  // and checkValid has therefore tested getMethodOne()'s text as positive.
	  if (jCheckBoxMethodOne.isEnabled() && jCheckBoxMethodOne.isSelected()) {
	    return true;
	  } else {
	    return false;
	  }
	}
	/**
	 * getMethodOne()
	 * @return jTextFieldMethodOne
	 */
	double getMethodOne() {
	  // Parses the field with StringUtil.parseDouble. checkValid tests the text only while the
	  // field is enabled, so in other cases the result is whatever that parse yields.
	  return StringUtil.parseDouble(jTextFieldMethodOne.getText());
	}
	/**
	 * isMethodTin()
	 * @return jRadioButtonMethodTin
	 */
	boolean isMethodTin() {
		return jRadioButtonMethodTin.isSelected();
	}
	/**
	 * getFolderDem()
	 * @return フォルダ
	 */
	String getFolderDem() {
		// Returns the text as typed, or the absolute path after a folder pick; checkValid tests it
		// only when DEM files are read.
		return jTextFieldFolderDem.getText();
	}
	/**
	 * getFolderTin()
	 * @return フォルダ
	 */
	String getFolderTin() {
		return jTextFieldFolderTin.getText();
	}
	/**
	 * getOpenShpInlandWater()
	 * @return ファイル
	 */
	String getOpenShpInlandWater() {
		return jTextFieldOpenShpInlandWater.getText();
	}
	/**
	 * getOpenShpSeaWater()
	 * @return ファイル
	 */
	String getOpenShpSeaWater() {
		return jTextFieldOpenShpSeaWater.getText();
	}
	/**
	 * getFolderXml()
	 * @return フォルダ
	 */
	String getFolderXml() {
		return jTextFieldFolderXml.getText();
	}
	/**
	 * getSystemNumber()
	 * @return システム番号
	 */
	int getSystemNumber() {
		// Converts the zero-based combo index into a one-based number: the first listed system
		// gives 1 and the ninth gives 9. With nothing selected the index is -1 and the result 0.
		return jComboBoxSystemNumber.getSelectedIndex() + 1;
	}
	/**
	 * isDemFormatXYZ()
	 * @return jRadioButtonDemFormatXYZ
	 */
	boolean isDemFormatXYZ() {
		return jRadioButtonDemFormatXYZ.isSelected();
	}
	/**
	 * isDemFormatNXYZ()
	 * @return jRadioButtonDemFormatNXYZ
	 */
	boolean isDemFormatNXYZ() {
		return jRadioButtonDemFormatNXYZ.isSelected();
	}
	/**
	 * isDemFormatNXYZA()
	 * @return jRadioButtonDemFormatNXYZA
	 */
	boolean isDemFormatNXYZA() {
		return jRadioButtonDemFormatNXYZA.isSelected();
	}
	/**
	 * isTinExist()
	 * @return jCheckBoxTinExist
	 */
	boolean isTinExist() {
		return jCheckBoxTinExist.isSelected();
	}
	/**
	 * getPitch()
	 * @return グリッド幅
	 */
	double getPitch() {
		// Parsed with StringUtil.parseDouble; checkValid tests it as positive only when DEM files
		// are read.
		return StringUtil.parseDouble(jTextFieldPitch.getText());
	}
	/**
	 * getTypeName()
	 * @return ファイル名の一部
	 */
	String getTypeName() {
		return jTextFieldTypeName.getText();
	}
	/**
	 * getDeliverDate()
	 * @return 納品日
	 */
	String getDeliverDate() {
		return jTextFieldDeliverDate.getText();
	}
	/**
	 * getFundamentalMetaData()
	 * @return 基盤地図情報メタデータID
	 */
	String getFundamentalMetaData() {
		return jTextFieldFundamentalMetaData.getText();
	}
	/**
	 * getCreateDate()
	 * @return 作成日
	 */
	String getCreateDate() {
		return jTextFieldCreateDate.getText();
	}
	/**
	 * getCitationDate()
	 * @return 出典日
	 */
	String getCitationDate() {
		return jTextFieldCitationDate.getText();
	}
	/**
	 * getFeatureIDPre()
	 * @return 地物IDの連番以外
	 */
	String getFeatureIDPre() {
		return jTextFieldFeatureIDPre.getText();
	}
	/**
	 * getFeatureIDStart()
	 * @return 地物ID
	 */
	int getFeatureIDStart() {
		// Parsed with StringUtil.parseInt; checkValid tests it as positive only while the
		// third-mesh box is unticked.
		return StringUtil.parseInt(jTextFieldFeatureIDStart.getText());
	}
	/**
	 * isThirdMeshID()
	 * @return 地物IDは3次メッシュコード
	 */
	boolean isThirdMeshID() {
		return jCheckBoxThirdMeshID.isSelected();
	}
	/**
	 * getStringGI()
	 * @return GI要素の属性
	 */
	String[] getStringGI() {
		// Builds a new five-entry array on each call, indices 0 to 4 following the header rows:
		// schemaLocation, jps namespace, default namespace, version and timeStamp. After a
		// successful OK, every entry has passed SwingUtil.checkString.
		String[] gi = new String[5];
		gi[0] = jTextFieldHeader0.getText();
		gi[1] = jTextFieldHeader1.getText();
		gi[2] = jTextFieldHeader2.getText();
		gi[3] = jTextFieldHeader3.getText();
		gi[4] = jTextFieldHeader4.getText();
		return gi;
	}
	
	/**
	 * @return orgMDId   
	 */
	String getOrgMDId() {
		String s = jTextField_orgMDId.getText();
		// Guards against a null text, in which case an empty string is returned; checkValid does
		// not look at this field.
		if (s != null) {
			return s;
		}
		return "";
	}
	
	/**
	 * getJgdYearXxxx()
	 * @return 座標系参照。4桁の年数
	 */
	int getJgdYearXxxx() {
		// Tests the radios in a fixed order and returns the year of the first one selected. When
		// none is selected, the case is logged through ErrorLog and 2024, the year of the default
		// radio, is returned.
		if (jRadioButtonJgdYear2000.isSelected()) {
			return 2000;
		} else if (jRadioButtonJgdYear2011.isSelected()) {
			return 2011;
		} else if (jRadioButtonJgdYear2024.isSelected()) {
			return 2024;
		} else {
			ErrorLog.println("FGDDem2DldXmlDialog::getJgdYearXxxx unknown");
			return 2024;
		}
	}
	
	/**
	 * jRadioButtonPointKindEtc
	 * @return is Point other
	 */
	boolean isPointKindEtc() {
		return jRadioButtonPointKindEtc.isSelected();
	}
	
	/**
	 * jRadioButtonPointKindSurface
	 * @return is Point surface
	 */
	boolean isPointKindSurface() {
		return jRadioButtonPointKindSurface.isSelected();
	}

	/**
	 * jRadioButtonEncodingUTF8
	 * @return is encoding UTF-8
	 */
	boolean isEncodingUTF8() {
		return jRadioButtonEncodingUTF8.isSelected();
	}
	
	/**
	 * Runs the checks in a fixed order and returns false at the first failure, which leaves the
	 * dialog open; only when all pass does the OK handler save and close. The four-corner value,
	 * the DEM folder, the pitch, the TIN folder and the feature ID start are skipped when the
	 * chosen mode does not use them. The coordinate system, datum, encoding, point kind, orgMDId
	 * and the shape-file paths are never tested here.
	 */
	private boolean checkValid() {
	  // The field is enabled only with bilinear and the four-corner box ticked, so this test
	  // applies exactly when isMethodOne() would return true.
	  if (jTextFieldMethodOne.isEnabled() && !SwingUtil.checkPositiveDouble(this.getTitle(),
	    jCheckBoxMethodOne.getText(), jTextFieldMethodOne)) {
      return false;
    }
		// Skipped in TIN mode when the TIN-exists box is ticked, because no DEM files are read then.
		final boolean readsDem = jRadioButtonMethodBilinear.isSelected() || !jCheckBoxTinExist.isSelected();
		if (readsDem && !SwingUtil.checkString(this.getTitle(),
			titledBorderFolderDem.getTitle(), jTextFieldFolderDem)) {
			return false;
		}
		// The TIN folder is required for every TIN run, whether or not TIN-exists is ticked.
		if (jRadioButtonMethodTin.isSelected() && !SwingUtil.checkString(this.getTitle(),
			titledBorderFolderTin.getTitle(), jTextFieldFolderTin)) {
			return false;
		}
		// The output folder is required in every mode.
		if (!SwingUtil.checkString(this.getTitle(), titledBorderFolderXml.getTitle(),
			jTextFieldFolderXml)) {
			return false;
		}
		// Example: TIN mode with TIN-exists ticked makes readsDem false, so an empty or zero pitch
		// passes.
		if (readsDem && !SwingUtil.checkPositiveDouble(this.getTitle(),
			jLabelPitch.getText(), jTextFieldPitch)) {
			return false;
		}
		if (!SwingUtil.checkString(this.getTitle(), jLabelLTypeName.getText(),
			jTextFieldTypeName)) {
			return false;
		}
		if (!SwingUtil.checkString(this.getTitle(), jLabelLDeliverDate.getText(),
			jTextFieldDeliverDate)) {
			return false;
		}
		if (!SwingUtil.checkString(this.getTitle(), jLabelWFeatureIDPre.getText(),
			jTextFieldFeatureIDPre)) {
			return false;
		}
		// The start number is tested only when IDs are not third-mesh codes; the label component
		// itself is passed to checkPositiveInt.
		if (!jCheckBoxThirdMeshID.isSelected() && !SwingUtil.checkPositiveInt(this.getTitle(),
			jLabelWFeatureIDStart, jTextFieldFeatureIDStart, false)) {
			return false;
		}
		if (!SwingUtil.checkString(this.getTitle(), jLabelWFundamentalMetaData.getText(),
			jTextFieldFundamentalMetaData)) {
			return false;
		}
		if (!SwingUtil.checkString(this.getTitle(), jLabelWCreateDate.getText(),
			jTextFieldCreateDate)) {
			return false;
		}
		if (!SwingUtil.checkString(this.getTitle(), jLabelWCitationDate.getText(),
			jTextFieldCitationDate)) {
			return false;
		}
		if (!SwingUtil.checkString(this.getTitle(), jLabelWHeader0.getText(),
			jTextFieldHeader0)) {
			return false;
		}
		if (!SwingUtil.checkString(this.getTitle(), jLabelWHeader1.getText(),
			jTextFieldHeader1)) {
			return false;
		}
		if (!SwingUtil.checkString(this.getTitle(), jLabelWHeader2.getText(),
			jTextFieldHeader2)) {
			return false;
		}
		if (!SwingUtil.checkString(this.getTitle(), jLabelWHeader3.getText(),
			jTextFieldHeader3)) {
			return false;
		}
		if (!SwingUtil.checkString(this.getTitle(), jLabelWHeader4.getText(),
			jTextFieldHeader4)) {
			return false;
		}
		return true;
	}
	/**
	 * selectFolderDem()
	 */
	private void selectFolderDem() {
		// Builds the directory-only chooser on first use and points it at the remembered folder.
		// The number given to updateCurrentDirectory is the same one passed to setFolderName
		// below, so keep the two equal.
		if (jFileChooserFolderDem == null) {
			jFileChooserFolderDem = new JFileChooser();
			jFileChooserFolderDem.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			LastFolder.updateCurrentDirectory(jFileChooserFolderDem, 280);
		}
		// Uses an open dialog here, while the TIN and XML pickers use a save dialog; cancelling
		// returns without touching the text field.
		if (jFileChooserFolderDem.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File folder = jFileChooserFolderDem.getSelectedFile();
		if (folder == null) {
			return;
		}
		// Records the chosen folder with LastFolder under the same number, then shows its absolute
		// path in the field.
		LastFolder.setFolderName(folder, 280, null);
		jTextFieldFolderDem.setText(folder.getAbsolutePath());
	}
	/**
	 * selectFolderTin()
	 */
	private void selectFolderTin() {
		// Follows the same pattern as selectFolderDem, with its own number for the remembered
		// folder and a save dialog.
		if (jFileChooserFolderTin == null) {
			jFileChooserFolderTin = new JFileChooser();
			jFileChooserFolderTin.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			LastFolder.updateCurrentDirectory(jFileChooserFolderTin, 2);
		}
		if (jFileChooserFolderTin.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File folder = jFileChooserFolderTin.getSelectedFile();
		if (folder == null) {
			return;
		}
		LastFolder.setFolderName(folder, 2, null);
		jTextFieldFolderTin.setText(folder.getAbsolutePath());
	}
	/**
	 * selectFolderXml()
	 */
	private void selectFolderXml() {
		// Follows the same pattern again for the XML output folder, with its own number and a save
		// dialog.
		if (jFileChooserFolderXml == null) {
			jFileChooserFolderXml = new JFileChooser();
			jFileChooserFolderXml.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			LastFolder.updateCurrentDirectory(jFileChooserFolderXml, 51);
		}
		if (jFileChooserFolderXml.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File folder = jFileChooserFolderXml.getSelectedFile();
		if (folder == null) {
			return;
		}
		LastFolder.setFolderName(folder, 51, null);
		jTextFieldFolderXml.setText(folder.getAbsolutePath());
	}
	
	/**
	 * setLocationToCenter()
	 */
	void setLocationToCenter(JFrame parentFrame) {
		// Centres this dialog over parentFrame, then clamps it to the screen. Example: a parent at
		// (100, 50) sized 800 by 600 with a 400 by 300 dialog gives (100 + 200, 50 + 150) = (300,
		// 200). Call this after the dialog has its size; with a zero size, its corner would land
		// at the parent's centre.
		Dimension dimension = this.getSize();
		Dimension parentSize = parentFrame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point parentPoint = parentFrame.getLocation();
		parentPoint.translate((parentSize.width - dimension.width) / 2,
			(parentSize.height - dimension.height) / 2);
		// The clamp keeps the right and bottom edges on screen and the top-left corner at 0 or
		// more; on a screen 1920 wide, a 400-wide dialog computed at x = 1700 moves to 1520.
		parentPoint.x = Math.max(0, Math.min(parentPoint.x, screenSize.width - super.getSize().width));
		parentPoint.y = Math.max(0, Math.min(parentPoint.y, screenSize.height - super.getSize().height));
		this.setLocation(parentPoint.x, parentPoint.y);
	}
	
	/**
	 * Invalid input leaves the dialog open with isOK unchanged. Valid input saves the settings to
	 * the default file before isOK is set and the dialog disposed, so Cancel never saves.
	 */
	private void jButtonOK_actionPerformed(ActionEvent e) {
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		// dispose() ends the modal wait; the widgets keep their values, so the caller's getters
		// still work afterwards.
		this.dispose();
	}
	
	/**
	 * Clears isOK and closes without saving any settings.
	 */
	private void jButtonCancel_actionPerformed(ActionEvent e) {
		isOK = false;
		this.dispose();
	}
	
	/**
	 * Does nothing when the chooser returns null. Otherwise the current widgets are written to the
	 * chosen file, and the default settings file is left as it was.
	 */
	private void jButtonInitSave_actionPerformed(ActionEvent e) {
		File file = DialogInit.getFileSave(this.getTitle(), this);
		if (file != null) {
			updateIni(false, file);
		}
	}
	
	/**
	 * Loads the chosen file into the widgets, which also reruns updateEnabled; nothing reaches the
	 * default file until OK.
	 */
	private void jButtonInitOpen_actionPerformed(ActionEvent e) {
		File file = DialogInit.getFileOpen(this.getTitle(), this);
		if (file != null) {
			updateIni(true, file);
		}
	}
	
	/**
	 * This handler and the four below only rerun updateEnabled, since each of these widgets
	 * changes which others are usable.
	 */
	private void jCheckBoxTinExist_actionPerformed(ActionEvent e) {
		updateEnabled();
	}
	
	private void jRadioButtonMethodBilinear_actionPerformed(ActionEvent e) {
		updateEnabled();
	}
	
	private void jRadioButtonMethodTin_actionPerformed(ActionEvent e) {
		updateEnabled();
	}
	
	private void jCheckBoxThirdMeshID_actionPerformed(ActionEvent e) {
		updateEnabled();
	}
	
	private void jCheckBoxMethodOne_actionPerformed(ActionEvent e) {
		updateEnabled();
	}
}
