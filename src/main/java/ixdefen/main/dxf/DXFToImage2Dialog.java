/*
 * Shows a modal settings dialog for turning DXF input into images, and hands the chosen values to
 * the caller through package-private getters once it closes. It collects up to ten DXF input
 * folders, each switched on by its own checkbox, plus a plane rectangular coordinate system
 * number, a map information level, an image size, and PNG, GIF and TIF output folders. The
 * constructor builds the controls in jbInit, fills the coordinate combo box, then loads stored
 * settings through updateIni(true, null). OK writes the settings back through updateIni(false,
 * null), sets isOK and disposes, while Cancel clears isOK. The same instance is meant to be
 * reused, so initialize resets isOK before each showing.
 */
package ixdefen.main.dxf;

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

/**
 * Package-private dialog; every control is a final field created once, so repeated showings keep
 * the values the user last entered unless a settings load replaces them.
 */
class DXFToImage2Dialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * Result flag read by isOK(); only processOk sets it to true, and processCancel and initialize
	 * set it back to false.
	 */
	private boolean isOK;

	/**
	 * Supplies the land frame that becomes the parent of every folder chooser, and the land report
	 * passed along when settings are read from or written to a user-chosen file.
	 */
	private AppMediator appMediator;

	/** 平面直角座標系番号コンボボックス。*/
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox<>();

	/**
	 * Input rows 00 to 09 each combine a text field, a checkbox and a select button sharing the
	 * same number, and updateEnabled, updateIni and getOpenDxf all refer to them by that number,
	 * so adding or removing a row means editing all of those methods and the row count of
	 * jPanelCenter.
	 */
	private final JTextField jTextFieldOpenDxf00 = new JTextField();
	private final JTextField jTextFieldOpenDxf01 = new JTextField();
	/**
	 * Only this text field is kept for the PNG row; its panel and select button are locals in
	 * jbInit, unlike the GIF and TIF rows whose panels and buttons are fields.
	 */
	private final JTextField jTextFieldSavePng = new JTextField();

	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JPanel jPanelOpenDxf00 = new JPanel();
	private final JButton jButtonSelectOpenDxf00 = new JButton();
	private final BorderLayout bl_jPanelOpenDxf00 = new BorderLayout();
	private final JButton jButtonSelectOpenDxf01 = new JButton();
	private final JPanel jPanelOpenDxf01 = new JPanel();
	private final BorderLayout bl_jPanelOpenDxf01 = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JButton jButtonHelp = new JButton("ヘルプ");

	private final JPanel jPanelSaveTif = new JPanel();
	private final JTextField jTextFieldSaveTif = new JTextField();
	private final JButton jButtonSaveTif = new JButton();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	/** 空白用*/
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelMapLevel = new JPanel();
	/**
	 * The six map level buttons are joined in buttonGroupMapLevel, so at most one is selected;
	 * getMapLevel turns the selected one into its number.
	 */
	private final JRadioButton jRadioButtonMapLevel00250 = new JRadioButton();
	private final JRadioButton jRadioButtonMapLevel00500 = new JRadioButton();
	private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton();
	private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton();
	private final JRadioButton jRadioButtonMapLevel05000 = new JRadioButton();
	private final JRadioButton jRadioButtonMapLevel10000 = new JRadioButton();
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JPanel jPanelOpenDxf02 = new JPanel();
	private final JPanel jPanelOpenDxf03 = new JPanel();
	private final JPanel jPanelOpenDxf04 = new JPanel();
	private final JTextField jTextFieldOpenDxf02 = new JTextField();
	private final JTextField jTextFieldOpenDxf03 = new JTextField();
	private final JTextField jTextFieldOpenDxf04 = new JTextField();
	private final JButton jButtonSelectOpenDxf02 = new JButton();
	private final JButton jButtonSelectOpenDxf03 = new JButton();
	private final JButton jButtonSelectOpenDxf04 = new JButton();
	private final JPanel jPanelOpenDxf05 = new JPanel();
	private final JPanel jPanelOpenDxf06 = new JPanel();
	private final JTextField jTextFieldOpenDxf05 = new JTextField();
	private final JTextField jTextFieldOpenDxf06 = new JTextField();
	private final JButton jButtonSelectOpenDxf05 = new JButton();
	private final JButton jButtonSelectOpenDxf06 = new JButton();
	/**
	 * Row checkboxes: a checked box enables its text field and select button and makes getOpenDxf
	 * report that row's path; an unchecked box sends null for that slot.
	 */
	private final JCheckBox jCheckBoxOpenDxf00 = new JCheckBox("");
	private final JCheckBox jCheckBoxOpenDxf01 = new JCheckBox("");
	private final JCheckBox jCheckBoxOpenDxf02 = new JCheckBox("");
	private final JCheckBox jCheckBoxOpenDxf03 = new JCheckBox("");
	private final JCheckBox jCheckBoxOpenDxf04 = new JCheckBox("");
	private final JCheckBox jCheckBoxOpenDxf05 = new JCheckBox("");
	private final JCheckBox jCheckBoxOpenDxf06 = new JCheckBox("");
	private final JPanel jPanelImageSize = new JPanel();
	/**
	 * Three image size buttons in buttonGroupImageSize; getImageSizeX and getImageSizeY map the
	 * selected one to a width and height pair.
	 */
	private final JRadioButton jRadioButtonImageSize02000 = new JRadioButton();
	private final JRadioButton jRadioButtonImageSize04000 = new JRadioButton();
	private final JRadioButton jRadioButtonImageSize08000 = new JRadioButton();
	private final ButtonGroup buttonGroupImageSize = new ButtonGroup();
	private final JPanel jPanelSaveGif = new JPanel();
	private final JTextField jTextFieldSaveGif = new JTextField();
	private final JButton jButtonSaveGif = new JButton();
	private final JPanel jPanelOpenDxf07 = new JPanel();
	private final JPanel jPanelOpenDxf08 = new JPanel();
	private final JPanel jPanelOpenDxf09 = new JPanel();
	private final JTextField jTextFieldOpenDxf07 = new JTextField();
	private final JTextField jTextFieldOpenDxf08 = new JTextField();
	private final JTextField jTextFieldOpenDxf09 = new JTextField();
	private final JCheckBox jCheckBoxOpenDxf07 = new JCheckBox("");
	private final JCheckBox jCheckBoxOpenDxf08 = new JCheckBox("");
	private final JCheckBox jCheckBoxOpenDxf09 = new JCheckBox("");
	private final JButton jButtonSelectOpenDxf07 = new JButton();
	private final JButton jButtonSelectOpenDxf08 = new JButton();
	private final JButton jButtonSelectOpenDxf09 = new JButton();

	/**
	 * コンストラクタ
	 */
	DXFToImage2Dialog(final String thisTitle, final AppMediator appMediator)
	{
		// The title is stored first because updateIni, processInitSave and processInitOpen all
		// read it back through getTitle.
		this.setTitle(thisTitle);
		this.appMediator = appMediator;
		try {
			// An exception from jbInit is only printed, so construction carries on and the dialog
			// may show with a partly built layout.
			jbInit();
		}
		catch(final Exception e) {
			e.printStackTrace();
		}

		// Runs before updateIni so the combo box already holds its items when the stored selection
		// is applied to it.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		// Loads the default stored settings into the controls; since isGet is true, updateIni also
		// finishes by calling updateEnabled.
		updateIni(true, null);
	}

	/**
	 * GUIの初期化
	 */
	private void jbInit() throws Exception
	{
		// Builds every panel, sets the layouts and wires each button and checkbox to its handler;
		// the constructor calls it once.
		this.getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				DXFToImage2Dialog.this.processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				DXFToImage2Dialog.this.processCancel();
			}
		});
		// Closing with the window's close button disposes the dialog without calling
		// processCancel, so isOK keeps whatever value it had; initialize before each showing is
		// what makes that value false.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Being modal, setVisible(true) blocks the caller until OK, Cancel or a close, so the
		// caller can read isOK and the getters right after it returns.
		this.setModal(true);
		jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				DXFToImage2Dialog.this.processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				DXFToImage2Dialog.this.processInitOpen();
			}
		});
		jButtonSelectOpenDxf00.setText("選択...");
		jButtonSelectOpenDxf00.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				// The chosen path is written into jTextFieldOpenDxf00; rows 01 to 09 repeat this
				// handler, each with its own text field.
				DialogOpen.selectOpenDxf(false, jTextFieldOpenDxf00, 0, appMediator.getLandFrame());
			}
		});
		// Row count must match the components added to jPanelCenter: ten DXF rows, a spacer,
		// coordinate system, map level, image size, another spacer, then PNG, GIF and TIF rows,
		// making 10+1+1+1+1+1+3 = 18. With rows fixed, GridLayout derives columns as (n+17)/18, so
		// a 19th component would split the panel into 2 columns.
		jPanelCenter.setLayout(new GridLayout(18, 1, 0, 0));
		jPanelOpenDxf00.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"DXF入力フォルダ 0",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
		jPanelOpenDxf00.setLayout(bl_jPanelOpenDxf00);
		jTextFieldOpenDxf00.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenDxf00.add(jTextFieldOpenDxf00, BorderLayout.CENTER);
		jPanelOpenDxf00.add(jButtonSelectOpenDxf00, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenDxf00);
		// Only row 0 starts checked; rows 1 to 9 start unchecked until updateIni loads stored
		// values.
		jCheckBoxOpenDxf00.setSelected(true);
		jCheckBoxOpenDxf00.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				// Each row checkbox calls updateEnabled, which refreshes all ten rows, not just
				// this one.
				updateEnabled();
			}
		});
		// Checkbox sits on the left, text field in the centre and select button on the right, the
		// same arrangement every input row uses.
		jPanelOpenDxf00.add(jCheckBoxOpenDxf00, BorderLayout.WEST);

		jButtonSelectOpenDxf01.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				DialogOpen.selectOpenDxf(false, jTextFieldOpenDxf01, 0, appMediator.getLandFrame());
			}
		});
		jButtonSelectOpenDxf01.setText("選択...");
		jTextFieldOpenDxf01.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenDxf01.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"DXF入力フォルダ 1",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
		jPanelOpenDxf01.setLayout(bl_jPanelOpenDxf01);
		jPanelOpenDxf01.add(jTextFieldOpenDxf01, BorderLayout.CENTER);
		jPanelOpenDxf01.add(jButtonSelectOpenDxf01, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenDxf01);
		jCheckBoxOpenDxf01.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				updateEnabled();
			}
		});
		jPanelOpenDxf01.add(jCheckBoxOpenDxf01, BorderLayout.WEST);
		jPanelOpenDxf02.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"DXF入力フォルダ 2",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenDxf02);
		jPanelOpenDxf02.setLayout(new BorderLayout());
		jTextFieldOpenDxf02.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenDxf02.add(jTextFieldOpenDxf02, BorderLayout.CENTER);
		jButtonSelectOpenDxf02.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				DialogOpen.selectOpenDxf(false, jTextFieldOpenDxf02, 0, appMediator.getLandFrame());
			}
		});
		jButtonSelectOpenDxf02.setText("選択...");
		jPanelOpenDxf02.add(jButtonSelectOpenDxf02, BorderLayout.EAST);
		jCheckBoxOpenDxf02.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				updateEnabled();
			}
		});
		jPanelOpenDxf02.add(jCheckBoxOpenDxf02, BorderLayout.WEST);
		jPanelOpenDxf03.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"DXF入力フォルダ 3",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenDxf03);
		jPanelOpenDxf03.setLayout(new BorderLayout());
		jTextFieldOpenDxf03.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenDxf03.add(jTextFieldOpenDxf03, BorderLayout.CENTER);
		jButtonSelectOpenDxf03.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				DialogOpen.selectOpenDxf(false,jTextFieldOpenDxf03, 0, appMediator.getLandFrame());
			}
		});
		jButtonSelectOpenDxf03.setText("選択...");
		jPanelOpenDxf03.add(jButtonSelectOpenDxf03, BorderLayout.EAST);
		jCheckBoxOpenDxf03.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				updateEnabled();
			}
		});
		jPanelOpenDxf03.add(jCheckBoxOpenDxf03, BorderLayout.WEST);

		jPanelOpenDxf04.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"DXF入力フォルダ 4",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenDxf04);
		jPanelOpenDxf04.setLayout(new BorderLayout());
		jTextFieldOpenDxf04.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenDxf04.add(jTextFieldOpenDxf04, BorderLayout.CENTER);
		jButtonSelectOpenDxf04.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				DialogOpen.selectOpenDxf(false, jTextFieldOpenDxf04, 0, appMediator.getLandFrame());
			}
		});
		jButtonSelectOpenDxf04.setText("選択...");
		jPanelOpenDxf04.add(jButtonSelectOpenDxf04, BorderLayout.EAST);
		jCheckBoxOpenDxf04.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				updateEnabled();
			}
		});
		jPanelOpenDxf04.add(jCheckBoxOpenDxf04, BorderLayout.WEST);
		jPanelOpenDxf05.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"DXF入力フォルダ 5",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenDxf05);
		jPanelOpenDxf05.setLayout(new BorderLayout());
		jTextFieldOpenDxf05.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenDxf05.add(jTextFieldOpenDxf05, BorderLayout.CENTER);
		jButtonSelectOpenDxf05.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				DialogOpen.selectOpenDxf(false, jTextFieldOpenDxf05, 0, appMediator.getLandFrame());
			}
		});
		jButtonSelectOpenDxf05.setText("選択...");
		jPanelOpenDxf05.add(jButtonSelectOpenDxf05, BorderLayout.EAST);
		jCheckBoxOpenDxf05.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				updateEnabled();
			}
		});
		jPanelOpenDxf05.add(jCheckBoxOpenDxf05, BorderLayout.WEST);
		jPanelOpenDxf06.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"DXF入力フォルダ 6",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenDxf06);
		jPanelOpenDxf06.setLayout(new BorderLayout());
		jTextFieldOpenDxf06.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenDxf06.add(jTextFieldOpenDxf06, BorderLayout.CENTER);
		jButtonSelectOpenDxf06.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				DialogOpen.selectOpenDxf(false, jTextFieldOpenDxf06, 0, appMediator.getLandFrame());
			}
		});
		jButtonSelectOpenDxf06.setText("選択...");
		jPanelOpenDxf06.add(jButtonSelectOpenDxf06, BorderLayout.EAST);
		jCheckBoxOpenDxf06.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				updateEnabled();
			}
		});
		jPanelOpenDxf06.add(jCheckBoxOpenDxf06, BorderLayout.WEST);
		jPanelOpenDxf07.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"DXF入力フォルダ 7",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenDxf07);
		jPanelOpenDxf07.setLayout(new BorderLayout());
		jTextFieldOpenDxf07.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenDxf07.add(jTextFieldOpenDxf07, BorderLayout.CENTER);
		jCheckBoxOpenDxf07.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				updateEnabled();
			}
		});
		jPanelOpenDxf07.add(jCheckBoxOpenDxf07, BorderLayout.WEST);

		jButtonSelectOpenDxf07.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				DialogOpen.selectOpenDxf(false, jTextFieldOpenDxf07, 0, appMediator.getLandFrame());
			}
		});
		jButtonSelectOpenDxf07.setText("選択...");
		jPanelOpenDxf07.add(jButtonSelectOpenDxf07, BorderLayout.EAST);

		jPanelOpenDxf08.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"DXF入力フォルダ 8",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenDxf08);
		jPanelOpenDxf08.setLayout(new BorderLayout());
		jTextFieldOpenDxf08.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenDxf08.add(jTextFieldOpenDxf08, BorderLayout.CENTER);
		jCheckBoxOpenDxf08.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				updateEnabled();
			}
		});
		jPanelOpenDxf08.add(jCheckBoxOpenDxf08, BorderLayout.WEST);

		jButtonSelectOpenDxf08.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				DialogOpen.selectOpenDxf(false, jTextFieldOpenDxf08, 0, appMediator.getLandFrame());
			}
		});
		jButtonSelectOpenDxf08.setText("選択...");
		jPanelOpenDxf08.add(jButtonSelectOpenDxf08, BorderLayout.EAST);

		jPanelOpenDxf09.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"DXF入力フォルダ 9",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenDxf09);
		jPanelOpenDxf09.setLayout(new BorderLayout());
		jTextFieldOpenDxf09.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenDxf09.add(jTextFieldOpenDxf09, BorderLayout.CENTER);
		jCheckBoxOpenDxf09.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				updateEnabled();
			}
		});
		jPanelOpenDxf09.add(jCheckBoxOpenDxf09, BorderLayout.WEST);

		jButtonSelectOpenDxf09.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				DialogOpen.selectOpenDxf(false, jTextFieldOpenDxf09, 0, appMediator.getLandFrame());
			}
		});
		jButtonSelectOpenDxf09.setText("選択...");
		jPanelOpenDxf09.add(jButtonSelectOpenDxf09, BorderLayout.EAST);

		// LabelSpace0
		jPanelCenter.add(jLabelSpace0);

		// CoordSystemNumber
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The coordinate system panel takes one row of the centre grid; its 1-by-0 GridLayout
		// makes the combo box fill the full width.
		jPanelCenter.add(jPanelCoordSystemNumber);
		// Zero columns with one row lets GridLayout lay out any number of components side by side.
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);

		// MapLevel
		jPanelMapLevel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"図郭別に保存するファイルの地図情報レベル", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelMapLevel);
		// Columns are set to 6 before rows are set to 0 because GridLayout rejects rows and
		// columns both being zero; the reverse order would throw IllegalArgumentException on the
		// default 1-by-0 layout.
		final GridLayout gridLayout1 = new GridLayout();
		gridLayout1.setColumns(6);
		gridLayout1.setRows(0);
		jPanelMapLevel.setLayout(gridLayout1);
		buttonGroupMapLevel.add(jRadioButtonMapLevel00250);
		jRadioButtonMapLevel00250.setText("250");
		jPanelMapLevel.add(jRadioButtonMapLevel00250);
		buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
		jRadioButtonMapLevel00500.setText("500");
		jPanelMapLevel.add(jRadioButtonMapLevel00500);
		buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
		jRadioButtonMapLevel01000.setText("1000");
		jPanelMapLevel.add(jRadioButtonMapLevel01000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
		// 2500 is the initial selection, and getMapLevel also falls back to 2500 when nothing is
		// selected.
		jRadioButtonMapLevel02500.setSelected(true);
		jRadioButtonMapLevel02500.setText("2500");
		jPanelMapLevel.add(jRadioButtonMapLevel02500);
		buttonGroupMapLevel.add(jRadioButtonMapLevel05000);
		jRadioButtonMapLevel05000.setText("5000");
		jPanelMapLevel.add(jRadioButtonMapLevel05000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel10000);
		jRadioButtonMapLevel10000.setText("10000");
		jPanelMapLevel.add(jRadioButtonMapLevel10000);

		// ImageSize
		jPanelImageSize.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"図郭別に保存する画像のサイズ（ドット）",TitledBorder.LEADING,TitledBorder.TOP,null,new Color(0, 0, 0)));
		jPanelCenter.add(jPanelImageSize);
		final GridLayout gridLayout2 = new GridLayout();
		gridLayout2.setColumns(3);
		gridLayout2.setRows(0);
		jPanelImageSize.setLayout(gridLayout2);
		buttonGroupImageSize.add(jRadioButtonImageSize02000);
		jRadioButtonImageSize02000.setText("2000 x 1500");
		jPanelImageSize.add(jRadioButtonImageSize02000);
		buttonGroupImageSize.add(jRadioButtonImageSize04000);
		jRadioButtonImageSize04000.setText("4000 x 3000");
		// Each size keeps a 4:3 ratio, for example 4000/3000 = 8000/6000 = 4/3; 4000 by 3000 is
		// selected at first.
		jRadioButtonImageSize04000.setSelected(true);
		jPanelImageSize.add(jRadioButtonImageSize04000);
		buttonGroupImageSize.add(jRadioButtonImageSize08000);
		jRadioButtonImageSize08000.setText("8000 x 6000");
		jPanelImageSize.add(jRadioButtonImageSize08000);

		// LabelSpace1
		jPanelCenter.add(jLabelSpace1);
		// OutFile
		final JPanel jPanelOutFile = new JPanel();
		// PNG output row; getSavePng returns whatever is typed here, with no checkbox to switch it
		// off.
		jPanelOutFile.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"PNG出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOutFile);
		final BorderLayout borderLayout3 = new BorderLayout();
		jPanelOutFile.setLayout(borderLayout3);
		jTextFieldSavePng.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOutFile.add(jTextFieldSavePng, BorderLayout.CENTER);
		final JButton jButtonSavePng = new JButton();
		jButtonSavePng.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				// The PNG, GIF and TIF choosers all write into their own text field, with the land
				// frame as parent.
				DialogSave.selectSavePng(false, jTextFieldSavePng, appMediator.getLandFrame());
			}
		});
		jButtonSavePng.setText("選択...");
		jPanelOutFile.add(jButtonSavePng, BorderLayout.EAST);

		// Save GIF
		jPanelSaveGif.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"GIF出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveGif);
		jPanelSaveGif.setLayout(new BorderLayout());
		jTextFieldSaveGif.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveGif.add(jTextFieldSaveGif, BorderLayout.CENTER);
		jButtonSaveGif.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				DialogSave.selectSaveGif(false, jTextFieldSaveGif, appMediator.getLandFrame());
			}
		});
		jButtonSaveGif.setText("選択...");
		jPanelSaveGif.add(jButtonSaveGif, BorderLayout.EAST);

		// South buttons
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		// OK, Cancel, save settings, open settings and help sit in a single etched panel along the
		// bottom of the dialog.
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// The help key is the class name as a literal, so renaming the class does not
				// change which help topic opens.
				DialogHelp.processHelp("DXFToImage2Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
		// The TIF panel is added to jPanelCenter after jPanelCenter is placed in the content pane;
		// it still becomes the eighteenth and last grid row.
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		// Save TIF
		jPanelSaveTif.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"TIF出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// Last of the 18 rows counted in the centre GridLayout.
		jPanelCenter.add(jPanelSaveTif);
		jPanelSaveTif.setLayout(new BorderLayout());
		jTextFieldSaveTif.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveTif.add(jTextFieldSaveTif, BorderLayout.CENTER);
		jButtonSaveTif.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event)
			{
				DialogSave.selectSaveTif(false, jTextFieldSaveTif, appMediator.getLandFrame());
			}
		});
		jButtonSaveTif.setText("選択...");
		jPanelSaveTif.add(jButtonSaveTif, BorderLayout.EAST);
	}

	private void updateIni(
		final boolean isGet,
		final File file)
	{
		// The settings object is built from the dialog title, the same title the save and open
		// file choosers receive.
		final DialogInit dialogInit = new DialogInit(this.getTitle());
		// file=nullならINIの場所で設定
		if(isGet) {
			// With a null file the default stored location is read; otherwise the given file is
			// read, with the land report passed along.
			if(file==null) { dialogInit.readFile(); }
			else { dialogInit.readFile(file.getAbsolutePath() , appMediator.getLandReport()); }
		}
		// The same list of calls serves both directions: with isGet true each control receives its
		// stored value, with false each control's value is put into dialogInit. The key strings
		// are the field names, so renaming a key stops stored values from matching it.
		dialogInit.updateIni(jCheckBoxOpenDxf00, "jCheckBoxOpenDxf00", isGet);
		dialogInit.updateIni(jCheckBoxOpenDxf01, "jCheckBoxOpenDxf01", isGet);
		dialogInit.updateIni(jCheckBoxOpenDxf02, "jCheckBoxOpenDxf02", isGet);
		dialogInit.updateIni(jCheckBoxOpenDxf03, "jCheckBoxOpenDxf03", isGet);
		dialogInit.updateIni(jCheckBoxOpenDxf04, "jCheckBoxOpenDxf04", isGet);
		dialogInit.updateIni(jCheckBoxOpenDxf05, "jCheckBoxOpenDxf05", isGet);
		dialogInit.updateIni(jCheckBoxOpenDxf06, "jCheckBoxOpenDxf06", isGet);
		dialogInit.updateIni(jCheckBoxOpenDxf07, "jCheckBoxOpenDxf07", isGet);
		dialogInit.updateIni(jCheckBoxOpenDxf08, "jCheckBoxOpenDxf08", isGet);
		dialogInit.updateIni(jCheckBoxOpenDxf09, "jCheckBoxOpenDxf09", isGet);
		dialogInit.updateIni(jTextFieldOpenDxf00, "jTextFieldOpenDxf00", isGet);
		dialogInit.updateIni(jTextFieldOpenDxf01, "jTextFieldOpenDxf01", isGet);
		dialogInit.updateIni(jTextFieldOpenDxf02, "jTextFieldOpenDxf02", isGet);
		dialogInit.updateIni(jTextFieldOpenDxf03, "jTextFieldOpenDxf03", isGet);
		dialogInit.updateIni(jTextFieldOpenDxf04, "jTextFieldOpenDxf04", isGet);
		dialogInit.updateIni(jTextFieldOpenDxf05, "jTextFieldOpenDxf05", isGet);
		dialogInit.updateIni(jTextFieldOpenDxf06, "jTextFieldOpenDxf06", isGet);
		dialogInit.updateIni(jTextFieldOpenDxf07, "jTextFieldOpenDxf07", isGet);
		dialogInit.updateIni(jTextFieldOpenDxf08, "jTextFieldOpenDxf08", isGet);
		dialogInit.updateIni(jTextFieldOpenDxf09, "jTextFieldOpenDxf09", isGet);
		// The combo box overload takes one extra argument, passed here as null.
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isGet);
		// Each radio button is stored under its own key rather than one key per group, so a file
		// holding true for two buttons in one group would be applied one after another, in this
		// order.
		dialogInit.updateIni(jRadioButtonMapLevel00250, "jRadioButtonMapLevel00250", isGet);
		dialogInit.updateIni(jRadioButtonMapLevel00500, "jRadioButtonMapLevel00500", isGet);
		dialogInit.updateIni(jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", isGet);
		dialogInit.updateIni(jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", isGet);
		dialogInit.updateIni(jRadioButtonMapLevel05000, "jRadioButtonMapLevel05000", isGet);
		dialogInit.updateIni(jRadioButtonMapLevel10000, "jRadioButtonMapLevel10000", isGet);
		dialogInit.updateIni(jRadioButtonImageSize02000, "jRadioButtonImageSize02000", isGet);
		dialogInit.updateIni(jRadioButtonImageSize04000, "jRadioButtonImageSize04000", isGet);
		dialogInit.updateIni(jRadioButtonImageSize08000, "jRadioButtonImageSize08000", isGet);
		dialogInit.updateIni(jTextFieldSaveGif, "jTextFieldSaveGif", isGet);
		dialogInit.updateIni(jTextFieldSavePng, "jTextFieldSavePng", isGet);
		dialogInit.updateIni(jTextFieldSaveTif, "jTextFieldSaveTif", isGet);

		// Saving happens only after every control has been put into dialogInit above; a null file
		// saves to the default location, otherwise to the chosen file.
		if(!isGet) {
			// Save To File
			if(file==null) { dialogInit.saveFile(); }
			else {dialogInit.saveFile(file.getAbsolutePath() , appMediator.getLandReport()); }
		}
		else {
			// After a load the checkboxes may have changed, so the text fields and select buttons
			// are re-enabled or disabled to match them.
			updateEnabled();
		}
	}

	/**
	 * チェックボックス更新。
	 * 入力不可or可の更新
	 */
	private void updateEnabled()
	{
		// 入力不可or可の更新
		jTextFieldOpenDxf00.setEnabled(jCheckBoxOpenDxf00.isSelected());
		jTextFieldOpenDxf01.setEnabled(jCheckBoxOpenDxf01.isSelected());
		jTextFieldOpenDxf02.setEnabled(jCheckBoxOpenDxf02.isSelected());
		jTextFieldOpenDxf03.setEnabled(jCheckBoxOpenDxf03.isSelected());
		jTextFieldOpenDxf04.setEnabled(jCheckBoxOpenDxf04.isSelected());
		jTextFieldOpenDxf05.setEnabled(jCheckBoxOpenDxf05.isSelected());
		jTextFieldOpenDxf06.setEnabled(jCheckBoxOpenDxf06.isSelected());
		jTextFieldOpenDxf07.setEnabled(jCheckBoxOpenDxf07.isSelected());
		jTextFieldOpenDxf08.setEnabled(jCheckBoxOpenDxf08.isSelected());
		jTextFieldOpenDxf09.setEnabled(jCheckBoxOpenDxf09.isSelected());

		// Select buttons follow the same checkbox as their text fields; the checkboxes themselves
		// are never disabled, so any row can be switched back on.
		jButtonSelectOpenDxf00.setEnabled(jCheckBoxOpenDxf00.isSelected());
		jButtonSelectOpenDxf01.setEnabled(jCheckBoxOpenDxf01.isSelected());
		jButtonSelectOpenDxf02.setEnabled(jCheckBoxOpenDxf02.isSelected());
		jButtonSelectOpenDxf03.setEnabled(jCheckBoxOpenDxf03.isSelected());
		jButtonSelectOpenDxf04.setEnabled(jCheckBoxOpenDxf04.isSelected());
		jButtonSelectOpenDxf05.setEnabled(jCheckBoxOpenDxf05.isSelected());
		jButtonSelectOpenDxf06.setEnabled(jCheckBoxOpenDxf06.isSelected());
		jButtonSelectOpenDxf07.setEnabled(jCheckBoxOpenDxf07.isSelected());
		jButtonSelectOpenDxf08.setEnabled(jCheckBoxOpenDxf08.isSelected());
		jButtonSelectOpenDxf09.setEnabled(jCheckBoxOpenDxf09.isSelected());
	}

	/**
	 * OKボタンを押さずに終了された場合にもインスタンスが使いまわされるので
	 *フラグや設定値の初期化を行うメソッドを用意している。
	 */
	void initialize()
	{
		// Only the OK flag is reset; the field values from the previous showing stay in the
		// controls.
		isOK = false;
	}

	/**
	 * 入力チェック
	 * @return OKならtrue
	 */
	private boolean checkValid()
	{
		// 現状は常に有効
		return true;
	}

	/**
	 * OKがクリックされた時にはtrueがセットされる。
	 * @return OKならtrue
	 */
	boolean isOK()
	{
		// True only when the last close came from the OK button after initialize; a Cancel or a
		// window close leaves it false.
		return isOK;
	}

	/**
	 * DXF入力フォルダ・ファイルを返す。
	 * @return DXF入力フォルダ・ファイル
	 */
	String[] getOpenDxf()
	{
		// Ten slots, one per input row, indexed by row number before
		// StringUtil.getNotNullZeroString builds the returned array.
		final String[] openDxf = new String[10];
		// A checked row contributes its text even when empty; an unchecked row contributes null
		// whatever its text. For example, with rows 0 and 3 checked holding "A" and "", the array
		// is {"A", null, null, "", null, null, null, null, null, null}.
		openDxf[0] = jCheckBoxOpenDxf00.isSelected() ? jTextFieldOpenDxf00.getText() : null;
		openDxf[1] = jCheckBoxOpenDxf01.isSelected() ? jTextFieldOpenDxf01.getText() : null;
		openDxf[2] = jCheckBoxOpenDxf02.isSelected() ? jTextFieldOpenDxf02.getText() : null;
		openDxf[3] = jCheckBoxOpenDxf03.isSelected() ? jTextFieldOpenDxf03.getText() : null;
		openDxf[4] = jCheckBoxOpenDxf04.isSelected() ? jTextFieldOpenDxf04.getText() : null;
		openDxf[5] = jCheckBoxOpenDxf05.isSelected() ? jTextFieldOpenDxf05.getText() : null;
		openDxf[6] = jCheckBoxOpenDxf06.isSelected() ? jTextFieldOpenDxf06.getText() : null;
		openDxf[7] = jCheckBoxOpenDxf07.isSelected() ? jTextFieldOpenDxf07.getText() : null;
		openDxf[8] = jCheckBoxOpenDxf08.isSelected() ? jTextFieldOpenDxf08.getText() : null;
		openDxf[9] = jCheckBoxOpenDxf09.isSelected() ? jTextFieldOpenDxf09.getText() : null;
		// The returned array is whatever StringUtil.getNotNullZeroString makes of the ten slots,
		// so its positions need not match row numbers.
		return StringUtil.getNotNullZeroString(openDxf);
	}
	/**
	 * 選択されている平面直角座標系番号を返す。Indexは0開始だが番号は1開始
	 * @return 選択されている平面直角座標系番号
	 */
	int getCoordSystemNumber() { return jComboBoxCoordSystemNumber.getSelectedIndex() + 1; }

	/**
	 * 地図情報レベルを返す。
	 * @return 地図情報レベル
	 */
	int getMapLevel()
	{
		// Buttons are tested from 250 upward and the first selected one wins; the ButtonGroup
		// allows at most one selected.
		if(jRadioButtonMapLevel00250.isSelected())					{ return 250;	}
		else if(jRadioButtonMapLevel00500.isSelected())				{ return 500;	}
		else if(jRadioButtonMapLevel01000.isSelected())				{ return 1000;	}
		else if(jRadioButtonMapLevel02500.isSelected())				{ return 2500;	}
		else if(jRadioButtonMapLevel05000.isSelected())				{ return 5000;	}
		else if(jRadioButtonMapLevel10000.isSelected())				{ return 10000;	}
		// Reached only when no map level button is selected; the case is logged and 2500, the
		// initial selection, is returned.
		ErrorLog.println("DXFToImage2Dialog::getMapLevel unknown"); return 2500;
	}

	/**
	 * 画像サイズXを返す。
	 * @return 画像サイズ幅
	 */
	int getImageSizeX()
	{
		// Width comes from the same selected button that getImageSizeY reads, so the two calls
		// give a matching pair, for example 4000 and 3000.
		if(jRadioButtonImageSize02000.isSelected())					{ return 2000;	}
		else if(jRadioButtonImageSize04000.isSelected())			{ return 4000;	}
		else if(jRadioButtonImageSize08000.isSelected())			{ return 8000;	}
		// Reached only when no image size button is selected; the case is logged and 2000 is
		// returned as the width.
		ErrorLog.println("DXFToImage2Dialog::getImageSizeX unknown"); return 2000;
	}

	/**
	 * 画像サイズYを返す。
	 * @return 画像サイズ高さ
	 */
	int getImageSizeY()
	{
		// Heights are three quarters of the widths in getImageSizeX: 2000 gives 1500, 4000 gives
		// 3000, 8000 gives 6000.
		if(jRadioButtonImageSize02000.isSelected())					{ return 1500;	}
		else if(jRadioButtonImageSize04000.isSelected())			{ return 3000;	}
		else if(jRadioButtonImageSize08000.isSelected())			{ return 6000;	}
		ErrorLog.println("DXFToImage2Dialog::getImageSizeY unknown"); return 2000;
	}

	/**
	 * GIF出力フォルダ・ファイルを返す。
	 * @return GIF出力フォルダ・ファイル
	 */
	String getSaveGif() { return jTextFieldSaveGif.getText(); }

	/**
	 * PNG出力フォルダ・ファイルを返す。
	 * @return PNG出力フォルダ・ファイル
	 */
	String getSavePng() { return jTextFieldSavePng.getText(); }

	/**
	 * TIF出力フォルダ・ファイルを返す。
	 * @return TIF出力フォルダ・ファイル
	 */
	String getSaveTif() { return jTextFieldSaveTif.getText(); }

	/**
	 * 親フレームの中央に配置する
	 * @param frame 親フレーム
	 */
	void setLocationToCenter(final JFrame frame)
	{
		// Sizes are read as they are now, so the dialog needs its final size first; an unsized
		// dialog reports 0 by 0 and its corner lands at the frame centre.
		final Dimension dialogSize	= getSize();
		final Dimension frameSize	= frame.getSize();

		final Dimension screenSize	= getToolkit().getScreenSize();
		final Point location	= frame.getLocation();

		// Offsets the frame's corner by half the size difference; a frame at (100,50) of 800x600
		// with a 400x300 dialog gives (100+200, 50+150) = (300,200). A dialog larger than the
		// frame gives a negative offset.
		location.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		// Clamps to the screen: x is at most screen width minus dialog width and at least 0, so a
		// dialog wider than the screen is placed at x = 0; the next line does the same for y.
		location.x	= Math.max(0, Math.min(location.x, screenSize.width  - getSize().width));
		location.y	= Math.max(0, Math.min(location.y, screenSize.height - getSize().height));

		setLocation(location.x, location.y);
	}

	/**
	 * OKボタンを押された時の処理
	 */
	private void processOk()
	{
		// The checkValid result is tested first, and settings are saved and the dialog closed only
		// after it returns true.
		if(!checkValid()) { return; }
		// Saves every control's value to the default location before closing, so the next
		// construction of the dialog starts from these values.
		updateIni(false, null);
		isOK = true;
		// isOK is set before dispose so that the caller, released from the modal wait, reads true.
		dispose();
	}

	/**
	 * キャンセルボタンを押された時の処理
	 */
	private void processCancel()
	{
		// Stored settings are left untouched on Cancel; only the flag is cleared before the dialog
		// is disposed.
		isOK = false;
		dispose();
	}

	/**
	 * 設定保存ボタンを押された時の処理
	 */
	private void processInitSave()
	{
		// The title is passed to the file chooser; a null result skips the save, otherwise the
		// controls' values are written to the chosen file without closing the dialog.
		final File file = DialogInit.getFileSave(this.getTitle(), this);
		if(file!=null) { updateIni(false, file); }
	}

	/**
	 * 設定読み込みボタンを押された時の処理
	 */
	private void processInitOpen()
	{
		final File file = DialogInit.getFileOpen(this.getTitle(), this);
		// A null result leaves the controls unchanged; otherwise the chosen file's values are
		// loaded into the controls and updateIni then calls updateEnabled.
		if(file!=null) { updateIni(true, file); }
	}
}
