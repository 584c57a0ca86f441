/*
 * A modal Swing dialog that gathers the settings for producing grid data (csv-style .txt) from
 * ground .txt files and a TIN. The settings are the input folders, the region and water polygon
 * files, the plane rectangular coordinate system number, the map level, the grid spacing, the XY
 * and Z number formats and the water -9999 option. The constructor builds the widgets, fills the
 * coordinate combo, then loads stored settings through updateIni. OK checks the three required
 * folder fields, writes the settings back to the default store, sets isOK and disposes. A caller
 * then reads isOK() and the getters. The settings can also be saved to, or loaded from, a
 * user-chosen file at any time.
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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;

/**
 * Because setModal(true) is called, showing this dialog blocks the caller until processOk,
 * processCancel or the window close disposes it, so the getters are meant to be read after that.
 */
class DEMGroundToGridTxt0Dialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * The title prefix, part of the DialogInit key, and the name passed to SwingUtil.checkString
	 * and the file pickers of DialogInit.
	 */
	private String menuName;
	/**
	 * Passed with menuName to every DialogInit this dialog creates, so both take part in choosing
	 * where settings are stored.
	 */
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Becomes true only in processOk after validation and saving. processCancel and initialize
	 * reset it to false.
	 */
	private boolean isOK;
	/**
	 * Its selected index is turned into a system number by getCoordSystemNumber, so item order
	 * matters.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	private final JTextField jTextFieldSaveTxt = new JTextField();
	private final JTextField jTextFieldOpenTinTxt = new JTextField();
	private final JRadioButton jRadioButtonGridSize000500 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize001000 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize002000 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize005000 = new JRadioButton();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JButton jButtonSaveTxt = new JButton();
	private final JPanel jPanelSaveTxt = new JPanel();
	private final BorderLayout borderLayout3 = new BorderLayout();
	private final JButton jButtonOpenTinTxt = new JButton();
	private final JPanel jPanelOpenTinTxt = new JPanel();
	private final BorderLayout borderLayout5 = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final GridLayout gridLayout1 = new GridLayout();
	private final JPanel jPanelGridSize = new JPanel();
	/**
	 * Each ButtonGroup keeps its radio buttons mutually exclusive. The defaults chosen in jbInit
	 * can be overridden by the values updateIni loads afterwards.
	 */
	private final ButtonGroup buttonGroupGridSize = new ButtonGroup();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JRadioButton jRadioButtonGridSize010000 = new JRadioButton();
	private final JRadioButton jRadioButtonGridSize000250 = new JRadioButton();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelMapLevel = new JPanel();
	private final JRadioButton jRadioButtonMapLevel00500 = new JRadioButton("500");
	private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton("2500");
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JPanel jPanelOpenAnyRegion = new JPanel();
	private final JTextField jTextFieldOpenAnyRegion = new JTextField();
	private final JButton jButtonOpenAnyRegion = new JButton();
	private final JPanel jPanelOpenAnyWater9 = new JPanel();
	private final JTextField jTextFieldOpenAnyWater9 = new JTextField();
	private final JButton jButtonAnyWater9 = new JButton();
	private final JPanel jPanelOpenTxtGround = new JPanel();
	private final JTextField jTextFieldOpenTxtGround = new JTextField();
	private final JButton jButtonOpenTxtGround = new JButton();
	private final JPanel jPanelTxtElevation = new JPanel();
	private final JRadioButton jRadioButtonTxtElev1 = new JRadioButton("小数点以下1桁+「0」");
	private final JRadioButton jRadioButtonTxtElev2 = new JRadioButton("小数点以下2桁");
	private final ButtonGroup buttonGroupTxtElev = new ButtonGroup();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton("1000");
	private final JPanel jPanelDecimalPlaceXy = new JPanel();
	private final JRadioButton jRadioButtonDecimalPlaceXy2 = new JRadioButton("小数点以下2桁");
	private final JRadioButton jRadioButtonDecimalPlaceXy3 = new JRadioButton("小数点以下3桁");
	private final ButtonGroup buttonGroupDecimalPlaceXy = new ButtonGroup();
	private final JRadioButton jRadioButtonMapLevel02500Four = new JRadioButton("2500の4分割");
	private final JRadioButton jRadioButtonGridSize002500 = new JRadioButton();
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelElevationInWaterTo9999 = new JPanel();
	private final JCheckBox jCheckBoxElevationInWaterTo9999 = new JCheckBox("水部ポリゴン内のグリッドのZ値を-9999にする");

	/**
	 * A null file loads the default settings store. A non-null file loads that settings file
	 * instead.
	 */
	DEMGroundToGridTxt0Dialog(String menuName, String classNameAction, File file, AppMediator mediator)
	{
		super();
		setTitle(menuName+" --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = mediator;
		// A failure while building the widgets is only printed, so the dialog is still constructed
		// and may be missing controls.
		try {
			jbInit();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}

		// Fills the combo before updateIni(true, ...) so the stored selection has entries to apply
		// to.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		updateIni(true, file);
	}

	private void jbInit() throws Exception
	{
		getContentPane().setLayout( borderLayout1 );
		jButtonOk.setText( "OK" );
		jButtonOk.addActionListener( new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				processOk();
			}
		} );
		jButtonCancel.setText( "キャンセル" );
		jButtonCancel.addActionListener( new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				processCancel();
			}
		});
		// Closing by the window frame disposes without calling processCancel, so isOK keeps its
		// current value (false unless processOk already set it).
		setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
		setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener( new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener( new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				processInitOpen();
			}
		});

		jTextFieldOpenTinTxt.setHorizontalAlignment(JTextField.LEFT);
		jButtonOpenTinTxt.setText("選択...");
		jButtonOpenTinTxt.addActionListener( new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The chosen path is written into jTextFieldOpenTinTxt, which checkValid later
				// requires to be non-empty.
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTinTxt, 0, appMediator.getLandFrame());
			}
		});
		// Fourteen rows, one for each component added to jPanelCenter below, in this order:
		// ground, TIN, spacer, region, water, spacer, coord system, map level, grid size, XY
		// decimals, Z format, water option, spacer, output. Adding or removing a row means
		// changing this count.
		jPanelCenter.setLayout(new GridLayout(14, 1, 0, 0));
		jPanelOpenTxtGround.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "グランドの.txtファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenTxtGround);
		jPanelOpenTxtGround.setLayout(new BorderLayout());
		jTextFieldOpenTxtGround.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenTxtGround.add(jTextFieldOpenTxtGround, BorderLayout.CENTER);
		jButtonOpenTxtGround.addActionListener( new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxtGround, 0, appMediator.getLandFrame());
			}
		});
		jButtonOpenTxtGround.setText("選択...");
		jPanelOpenTxtGround.add(jButtonOpenTxtGround, BorderLayout.EAST);
		jPanelOpenTinTxt.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIN(.txt)（入力フォルダ）グランドから作成したTIN", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenTinTxt.setLayout(borderLayout5);
		jPanelOpenTinTxt.add(jTextFieldOpenTinTxt, BorderLayout.CENTER);
		jPanelOpenTinTxt.add(jButtonOpenTinTxt, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenTinTxt);
		// An empty label used as a blank row in the 14-row grid.
		jPanelCenter.add(jLabelSpace0);
		jPanelOpenAnyRegion.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "作業範囲（ポリゴンシェープあるいはDXFファイル）（入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenAnyRegion);
		jPanelOpenAnyRegion.setLayout(new BorderLayout());
		jTextFieldOpenAnyRegion.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenAnyRegion.add(jTextFieldOpenAnyRegion, BorderLayout.CENTER);
		jButtonOpenAnyRegion.addActionListener( new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Region and water use selectOpenAny rather than selectOpenTxt because their
				// labels accept either a polygon shapefile or a DXF file.
				DialogOpen.selectOpenAny(true, jTextFieldOpenAnyRegion, appMediator.getLandFrame());
			}
		});
		jButtonOpenAnyRegion.setText("選択...");
		jPanelOpenAnyRegion.add(jButtonOpenAnyRegion, BorderLayout.EAST);
		jPanelOpenAnyWater9.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "水部ポリゴン（ポリゴンシェープあるいはDXFファイル）（入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenAnyWater9);
		jPanelOpenAnyWater9.setLayout(new BorderLayout());
		jTextFieldOpenAnyWater9.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenAnyWater9.add(jTextFieldOpenAnyWater9, BorderLayout.CENTER);
		jButtonAnyWater9.addActionListener( new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				DialogOpen.selectOpenAny(true, jTextFieldOpenAnyWater9, appMediator.getLandFrame());
			}
		});
		jButtonAnyWater9.setText("選択...");
		jPanelOpenAnyWater9.add(jButtonAnyWater9, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace1);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "保存するファイルの平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout());
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelMapLevel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "保存するファイルの地図情報レベル", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelMapLevel);
		jPanelMapLevel.setLayout(new GridLayout(0, 4, 0, 0));
		buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
		jPanelMapLevel.add(jRadioButtonMapLevel00500);
		buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
		jPanelMapLevel.add(jRadioButtonMapLevel01000);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500Four);
		jPanelMapLevel.add(jRadioButtonMapLevel02500Four);
		buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
		// 1:2500 is the default map level until stored settings are loaded.
		jRadioButtonMapLevel02500.setSelected(true);
		jPanelMapLevel.add(jRadioButtonMapLevel02500);
		// 5m is the default grid spacing, which is also the fallback value of getGridSizeDouble
		// and getPostString.
		jRadioButtonGridSize005000.setSelected(true);
		jRadioButtonGridSize000500.setText("0.5m");
		jRadioButtonGridSize001000.setText("1m");
		jRadioButtonGridSize002000.setText("2m");
		jRadioButtonGridSize005000.setText("5m");
		// Eight columns with zero rows gives one row. Only seven spacing buttons are added, shown
		// as 0.25, 0.5, 1, 2, 2.5, 5 and 10m, so the last cell stays empty.
		gridLayout1.setColumns(8);
		gridLayout1.setRows(0);
		jPanelGridSize.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "保存するファイルのグリッドの間隔", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelGridSize.setLayout( gridLayout1 );
		buttonGroupGridSize.add( jRadioButtonGridSize000500 );
		buttonGroupGridSize.add( jRadioButtonGridSize001000 );
		buttonGroupGridSize.add( jRadioButtonGridSize002000 );
		buttonGroupGridSize.add( jRadioButtonGridSize005000 );
		buttonGroupGridSize.add(jRadioButtonGridSize000250);
		jRadioButtonGridSize000250.setText("0.25m");
		jPanelGridSize.add(jRadioButtonGridSize000250);
		jPanelGridSize.add( jRadioButtonGridSize000500 );
		jPanelGridSize.add( jRadioButtonGridSize001000 , null);
		jPanelGridSize.add( jRadioButtonGridSize002000 , null);
		buttonGroupGridSize.add(jRadioButtonGridSize002500);
		jRadioButtonGridSize002500.setText("2.5m");
		jPanelGridSize.add(jRadioButtonGridSize002500);
		jPanelGridSize.add( jRadioButtonGridSize005000 , null);
		jPanelCenter.add(jPanelGridSize);
		buttonGroupGridSize.add(jRadioButtonGridSize010000);
		jRadioButtonGridSize010000.setText("10m");
		jPanelGridSize.add(jRadioButtonGridSize010000, null);
		jPanelSouth.add( jButtonOk, null );
		jPanelSouth.add( jButtonCancel, null );
		jPanelSouth.add( jButtonInitSave );
		jPanelSouth.add( jButtonInitOpen );
		getContentPane().add( jPanelSouth, BorderLayout.SOUTH );
		jButtonHelp.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The help topic is looked up by the class name string, so renaming the class does
				// not change which help is shown.
				DialogHelp.processHelp("DEMGroundToGridTxt0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jButtonSaveTxt.addActionListener( new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The chosen output folder path goes into jTextFieldSaveTxt, the third field
				// checkValid requires.
				DialogSave.selectSaveTxt(false, jTextFieldSaveTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelDecimalPlaceXy.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "グリッドデータ（csv形式）の.txtファイルのXY値", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDecimalPlaceXy);
		jPanelDecimalPlaceXy.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupDecimalPlaceXy.add(jRadioButtonDecimalPlaceXy2);
		jRadioButtonDecimalPlaceXy2.setSelected(true);
		jPanelDecimalPlaceXy.add(jRadioButtonDecimalPlaceXy2);
		buttonGroupDecimalPlaceXy.add(jRadioButtonDecimalPlaceXy3);
		jPanelDecimalPlaceXy.add(jRadioButtonDecimalPlaceXy3);
		jPanelTxtElevation.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "グリッドデータ（csv形式）の.txtファイルのZ値", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelTxtElevation);
		jPanelTxtElevation.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupTxtElev.add(jRadioButtonTxtElev1);
		jRadioButtonTxtElev1.setSelected(true);
		jPanelTxtElevation.add(jRadioButtonTxtElev1);
		buttonGroupTxtElev.add(jRadioButtonTxtElev2);
		jPanelTxtElevation.add(jRadioButtonTxtElev2);
		// Unlike the other panels, this border uses a null border and null title colour, leaving
		// both to the look and feel.
		jPanelElevationInWaterTo9999.setBorder(new TitledBorder(null, "グリッドの標高値", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelElevationInWaterTo9999);
		jPanelElevationInWaterTo9999.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelElevationInWaterTo9999.add(jCheckBoxElevationInWaterTo9999);
		jPanelCenter.add(jLabelSpace2);
		jButtonSaveTxt.setText("選択...");
		jTextFieldSaveTxt.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveTxt.setLayout(borderLayout3);
		jPanelSaveTxt.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "グリッドデータ（csv形式)の.txtファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveTxt.add(jTextFieldSaveTxt, BorderLayout.CENTER);
		jPanelSaveTxt.add(jButtonSaveTxt, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveTxt);
	}

	// isRead: true loads the settings into the controls, false stores the controls' values
	void updateIni(boolean isRead, File file)
	{
		// A fresh DialogInit is built on every call, keyed by menuName and classNameAction, so no
		// settings state is kept between calls.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if(isRead) {
			if(file == null) {
				dialogInit.readFile();
			}
			else {
				// Reading from a chosen file passes the land report from appMediator to readFile
				// as well. The default readFile() takes no report.
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each control is bound to a key equal to its field name. Renaming a key here stops
		// previously saved values from loading. The same list serves both read and write, so a new
		// control needs exactly one line here.
		dialogInit.updateIni(jTextFieldOpenTxtGround, "jTextFieldOpenTxtGround", isRead);
		dialogInit.updateIni(jTextFieldOpenTinTxt, "jTextFieldOpenTinTxt", isRead);
		dialogInit.updateIni(jTextFieldOpenAnyRegion, "jTextFieldOpenAnyRegion", isRead);
		dialogInit.updateIni(jTextFieldOpenAnyWater9, "jTextFieldOpenAnyWater9", isRead);
		dialogInit.updateIni(jRadioButtonGridSize000250, "jRadioButtonGridSize000250", isRead);
		dialogInit.updateIni(jRadioButtonGridSize000500, "jRadioButtonGridSize000500", isRead);
		dialogInit.updateIni(jRadioButtonGridSize001000, "jRadioButtonGridSize001000", isRead);
		dialogInit.updateIni(jRadioButtonGridSize002000, "jRadioButtonGridSize002000", isRead);
		dialogInit.updateIni(jRadioButtonGridSize002500, "jRadioButtonGridSize002500", isRead);
		dialogInit.updateIni(jRadioButtonGridSize005000, "jRadioButtonGridSize005000", isRead);
		dialogInit.updateIni(jRadioButtonGridSize010000, "jRadioButtonGridSize010000", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel00500, "jRadioButtonMapLevel00500", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel02500Four, "jRadioButtonMapLevel02500Four", isRead);
		dialogInit.updateIni(jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", isRead);
		// The combo uses a four-argument overload with an extra null argument, unlike the other
		// controls.
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jRadioButtonDecimalPlaceXy2, "jRadioButtonDecimalPlaceXy2", isRead);
		dialogInit.updateIni(jRadioButtonDecimalPlaceXy3, "jRadioButtonDecimalPlaceXy3", isRead);
		dialogInit.updateIni(jRadioButtonTxtElev1, "jRadioButtonTxtElev1", isRead);
		dialogInit.updateIni(jRadioButtonTxtElev2, "jRadioButtonTxtElev2", isRead);
		dialogInit.updateIni(jCheckBoxElevationInWaterTo9999, "jCheckBoxElevationInWaterTo9999", isRead);
		dialogInit.updateIni(jTextFieldSaveTxt, "jTextFieldSaveTxt", isRead);
		// Writing happens only after every control above has been copied into dialogInit, so the
		// saved file holds one consistent snapshot.
		if(!isRead) {
			if(file == null) {
				dialogInit.saveFile();
			}
			else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else {
			// Runs only after a read, because loading settings can change selections.
			// updateEnabled has no body, so it currently changes no enabled state.
			updateEnabled();
		}
	}

	private void updateEnabled()
	{
	}

	/**
	 * Resets the result flag so the caller starts from a not-OK state.
	 */
	void initialize()
	{
		isOK = false;
	}

	/**
	 * Only the ground folder, TIN folder and output folder are required. The region and water
	 * polygon fields may be left empty. The checks stop at the first field SwingUtil.checkString
	 * rejects.
	 */
	private boolean checkValid()
	{
		if( !SwingUtil.checkString(menuName, "グランド入力フォルダ", jTextFieldOpenTxtGround) ) {
			return false;
		}

		if( !SwingUtil.checkString(menuName, "TIN(.txt)入力フォルダ", jTextFieldOpenTinTxt) ) {
			return false;
		}

		if( !SwingUtil.checkString(menuName, "出力フォルダ", jTextFieldSaveTxt) ) {
			return false;
		}

		return true;
	}

	boolean isOK()
	{
		return isOK;
	}

	String getOpenTxtGround()
	{
		return jTextFieldOpenTxtGround.getText();
	}

	String getOpenTinTxt()
	{
		return jTextFieldOpenTinTxt.getText();
	}

	String getOpenAnyRegion()
	{
		return jTextFieldOpenAnyRegion.getText();
	}

	String getOpenAnyWater9() {
		return jTextFieldOpenAnyWater9.getText();
	}

	/**
	 * Both 2500 buttons return 2500. Use getMapLevel2500Four to tell the four-way split apart. If
	 * loaded settings leave no button selected, the error is logged and 2500 is returned.
	 */
	int getMapLevel()
	{
		if( jRadioButtonMapLevel00500.isSelected() ) {
			return 500;
		}
		else if( jRadioButtonMapLevel01000.isSelected() ) {
			return 1000;
		}
		else if( jRadioButtonMapLevel02500Four.isSelected() ) {
			return 2500;
		}
		else if( jRadioButtonMapLevel02500.isSelected() ) {
			return 2500;
		}
		ErrorLog.println("DEMGroundToGridTxt0Dialog::getMapLevel unknown");
		return 2500;
	}

	boolean getMapLevel2500Four() {
		return jRadioButtonMapLevel02500Four.isSelected();
	}

	/**
	 * Returns the spacing in metres, matching the button labels. For example, the 2.5m button
	 * gives 2.5. The fallback, logged when nothing is selected, is 5.0, the same as the jbInit
	 * default.
	 */
	double getGridSizeDouble()
	{
		if(jRadioButtonGridSize000250.isSelected()) {
			return 0.25;
		}
		else if( jRadioButtonGridSize000500.isSelected() ) {
			return 0.5;
		}
		else if( jRadioButtonGridSize001000.isSelected() ) {
			return 1.0;
		}
		else if( jRadioButtonGridSize002000.isSelected() ) {
			return 2.0;
		}
		else if( jRadioButtonGridSize002500.isSelected() ) {
			return 2.5;
		}
		else if( jRadioButtonGridSize005000.isSelected() ) {
			return 5.0;
		}
		else if( jRadioButtonGridSize010000.isSelected() ) {
			return 10.0;
		}
		ErrorLog.println("DEMGroundToGridTxt0Dialog::getGridSizeDouble unknown");
		return 5.0;
	}
	/**
	 * The text form of the same selection as getGridSizeDouble, with whole values written without
	 * a decimal part. For example, 1m gives "1", not "1.0", and 2.5m gives "2.5". The two methods
	 * must be changed together to stay consistent.
	 */
	String getPostString()
	{
		if(jRadioButtonGridSize000250.isSelected()) {
			return "0.25";
		}
		else if( jRadioButtonGridSize000500.isSelected() ) {
			return "0.5";
		}
		else if( jRadioButtonGridSize001000.isSelected() ) {
			return "1";
		}
		else if( jRadioButtonGridSize002000.isSelected() ) {
			return "2";
		}
		else if( jRadioButtonGridSize002500.isSelected() ) {
			return "2.5";
		}
		else if( jRadioButtonGridSize005000.isSelected() ) {
			return "5";
		}
		else if( jRadioButtonGridSize010000.isSelected() ) {
			return "10";
		}
		ErrorLog.println("DEMGroundToGridTxt0Dialog::getPostString unknown");
		return "5";
	}
	int getCoordSystemNumber()
	{
		// The combo index is zero-based, so index 0 gives system 1. With nothing selected,
		// getSelectedIndex returns -1 and the result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex()+1;
	}
	/**
	 * Returns the number of XY decimal places, 2 or 3. The fallback of 2 matches the default
	 * selection and is logged when neither button is selected.
	 */
	int getDecimalPlaceXy()
	{
		if(jRadioButtonDecimalPlaceXy2.isSelected()) {
			return 2;
		}
		else if(jRadioButtonDecimalPlaceXy3.isSelected()) {
			return 3;
		}
		ErrorLog.println("DEMGroundToGridTxt0Dialog::getDecimalPlaceXy unknown");
		return 2;
	}
	/**
	 * True selects the one-decimal-plus-"0" Z format. False means the two-decimal button (or,
	 * after odd settings, neither button) is selected.
	 */
	boolean isTxtElev1() {
		return jRadioButtonTxtElev1.isSelected();
	}
	/**
	 * True when grid Z values inside water polygons are to be set to -9999, as the checkbox label
	 * says.
	 */
	boolean isElevationInWaterTo9999() {
		return jCheckBoxElevationInWaterTo9999.isSelected();
	}
	String getSaveTxt() {
		return jTextFieldSaveTxt.getText();
	}

	/**
	 * Centres the dialog over the parent, then clamps it to the screen. For example, a parent at
	 * (100,100) sized 800x600 and a 400x300 dialog give (300,250). A result past the right edge is
	 * pulled back to screenWidth minus dialogWidth, and negatives become 0. The dialog must
	 * already have its final size, because getSize is read here.
	 */
	void setLocationToCenter(JFrame parent)
	{
		Dimension childSize = getSize();
		Dimension parentSize = parent.getSize();
		Dimension screenSize = getToolkit().getScreenSize();
		Point point = parent.getLocation();

		point.translate( (parentSize.width - childSize.width)/2, (parentSize.height - childSize.height)/2 );
		point.x = Math.max(0, Math.min(point.x, screenSize.width - getSize().width));
		point.y = Math.max(0, Math.min(point.y, screenSize.height - getSize().height));
		setLocation(point.x, point.y);
	}

	private void processOk()
	{
		// Validation comes first, so invalid input is neither saved nor reported as OK.
		if(!checkValid()) {
			return;
		}

		// The settings go to the default store (null file), so the next construction with a null
		// file starts from these values.
		updateIni(false, null);

		isOK = true;
		dispose();
	}

	private void processCancel()
	{
		// Cancelling does not save, so edits made in this session are lost from the default store.
		isOK = false;
		dispose();
	}

	private void processInitSave()
	{
		// Writes the current controls to the chosen file without validating them and without
		// closing the dialog. A null file skips the write.
		File file = DialogInit.getFileSave(menuName, this);
		if(file != null) {
			updateIni(false, file);
		}
	}

	private void processInitOpen()
	{
		// Loading replaces the current control values with those from the chosen file and then
		// runs updateEnabled. A null file leaves the controls unchanged.
		File file = DialogInit.getFileOpen(menuName, this);
		if(file != null) {
			updateIni(true, file);
		}
	}
}
