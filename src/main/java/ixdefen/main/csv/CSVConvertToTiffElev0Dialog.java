/*
 * Collects the settings for turning point files in a plane rectangular coordinate system (.csv,
 * .txt or .dat) into an elevation grid saved as a TIFF, with an optional y,x,z text output and
 * world file. The constructor builds the controls, fills the combo boxes and then loads stored
 * settings through updateIni(true, file), so every control starts from the last saved state. The
 * dialog is modal: a caller calls initialize(), shows it, then checks isOK() and reads the
 * package-private getters, which turn the selected radio button of each group into a number, flag
 * or path. updateIni is the single place that loads and saves every control under a key equal to
 * its field name. updateEnabled keeps dependent controls enabled only when their governing choice
 * is active.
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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;

/**
 * CSV（テキスト）ファイル(.csv .txt .dat)から標高データ(.tif)を作成する設定ダイアログ
 *
 */
class CSVConvertToTiffElev0Dialog extends JDialog 
{
	private static final long serialVersionUID = 1L;

	/**
	 * Used as the title prefix, as the first key of every DialogInit store, and as the name shown
	 * by SwingUtil.checkString and the settings file choosers.
	 */
	private String		menuName;
	/**
	 * Passed with menuName to each DialogInit, so the pair selects which stored settings this
	 * dialog reads and writes.
	 */
	private String		classNameAction;
	/**
	 * Becomes true only in processButtonOK after validation passes and settings are saved;
	 * initialize() and the Cancel button reset it to false, so a caller should call initialize()
	 * before each showing.
	 */
	private boolean		isOK;
	/**
	 * Supplies the land frame that parents each file chooser and the land report passed when
	 * settings are read from or written to a file the user picked.
	 */
	private AppMediator	appMediator;

	/**
	 * Each of the three column combos reports its zero-based selected index as a column number;
	 * initComboBox preselects 0, 1 and 2 before stored settings may replace them.
	 */
	private final	JComboBox			jComboBoxCoordXYX					= new JComboBox();
	private final	JComboBox			jComboBoxCoordXYY					= new JComboBox();
	private final	JComboBox			jComboBoxCoordXYZ					= new JComboBox();
	/**
	 * Filled by SwingUtil.initializeComboBoxCoordSystemNumber; getCoordSystemNumber adds 1 to its
	 * index, so the first entry means system 1.
	 */
	private final	JComboBox			jComboBoxCoordSystemNumber			= new JComboBox();
	private final	JTextField			jTextFieldOpenCsv					= new JTextField();
	private final	JPanel				jPanelSouth							= new JPanel();
	private final	JButton				jButtonOK							= new JButton();
	private final	JButton				jButtonCancel						= new JButton();
	private final	JButton				jButtonOpenCsv						= new JButton();
	private final	JPanel				jPanelOpenCsv						= new JPanel();
	private final	JPanel				jPanelCenter						= new JPanel();
	private final	JButton				jButtonInitSave						= new JButton();
	private final	JButton				jButtonInitOpen						= new JButton();
	private final	BorderLayout		bl_jPanelOpenCsv					= new BorderLayout();
	private final	JPanel				jPanelFileOrFolder					= new JPanel();
	/**
	 * Exactly one of this pair is selected because both sit in buttonGroupFileOrFolder; the File
	 * state is passed to each chooser and returned by isFileOrFolderFile.
	 */
	private final	JRadioButton		jRadioButtonFileOrFolderFile		= new JRadioButton("ファイルを指定");
	private final	JRadioButton		jRadioButtonFileOrFolderFolder		= new JRadioButton("フォルダを指定");
	private final	JButton				jButtonHelp							= new JButton();
	private final	JPanel				jPanelGridInterval					= new JPanel();
	private final	ButtonGroup			buttonGroupFileOrFolder				= new ButtonGroup();
	private final	ButtonGroup			buttonGroupGridInterval				= new ButtonGroup();
	private final	JPanel				jPanelCoordSystemNumber				= new JPanel();
	/**
	 * The ten interval buttons are mapped to metres by getGridInterval, for example the "25cm"
	 * button gives 0.25; the 1m button is the default.
	 */
	private final	JRadioButton		jRadioBottonGridInterval000010		= new JRadioButton("1cm");
	private final	JRadioButton		jRadioBottonGridInterval000020		= new JRadioButton("2cm");
	private final	JRadioButton		jRadioBottonGridInterval000050		= new JRadioButton("5cm");
	private final	JRadioButton		jRadioBottonGridInterval000100		= new JRadioButton("10cm");
	private final	JRadioButton		jRadioBottonGridInterval000250		= new JRadioButton("25cm");
	private final	JRadioButton		jRadioBottonGridInterval000500		= new JRadioButton("50cm");
	private final	JRadioButton		jRadioBottonGridInterval001000		= new JRadioButton("1m");
	private final	JRadioButton		jRadioBottonGridInterval002000		= new JRadioButton("2m");
	private final	JRadioButton		jRadioBottonGridInterval005000		= new JRadioButton("5m");
	private final	JRadioButton		jRadioBottonGridInterval010000		= new JRadioButton("10m");
	private final	JLabel				jLabelSpace0						= new JLabel("");
	private final	JLabel				jLabelSpace1						= new JLabel("");
	private final	JPanel				jPanelSaveTif						= new JPanel();
	private final	JTextField			jTextFieldSaveTif					= new JTextField();
	private final	JButton				jButtonSaveTif						= new JButton();
	private final	JPanel				jPanelSearchRadius					= new JPanel();
	/**
	 * Search radius ratio buttons; the "0.7071" button does not return its label but
	 * Math.sqrt(2.0) / 2 in getSearchRadiusRatio.
	 */
	private final	JRadioButton		jRadioButtonSearchRadius05000		= new JRadioButton("0.5");
	private final	JRadioButton		jRadioButtonSearchRadius07071		= new JRadioButton("0.7071");
	private final	ButtonGroup			buttonGroupSearchRadius				= new ButtonGroup();
	private final	JRadioButton		jRadioButtonSearchRadius01000		= new JRadioButton("0.1");
	private final	JPanel				jPanelSaveWorldFile					= new JPanel();
	/**
	 * Enabled only while jCheckBoxSaveTif is selected, as set in updateEnabled.
	 */
	private final	JCheckBox			jCheckBoxSaveWorldFile				= new JCheckBox("ワールドファイル(.tfw)も保存する");
	private final	JPanel				jPanelReferPoint					= new JPanel();
	/**
	 * Five refer-point buttons share buttonGroupReferPoint; each one's listener calls
	 * updateEnabled because only the mode choice uses the elevation pitch.
	 */
	private final	JRadioButton		jRadioButtonReferPointIsHighest		= new JRadioButton("範囲内で最も高いCSVのポイント");
	private final	JRadioButton		jRadioButtonReferPointIsNearest		= new JRadioButton("グリッドに最も近いCSVのポイント");
	private final	ButtonGroup			buttonGroupReferPoint				= new ButtonGroup();
	private final	JRadioButton		jRadioButtonReferPointIsLowest		= new JRadioButton("範囲内で最も低いCSVのポイント");
	private final	JRadioButton		jRadioButtonReferPointIsMedian		= new JRadioButton("範囲内の中央値");
	private final	JRadioButton		jRadioButtonReferPointIsMode		= new JRadioButton("範囲内の最頻値");
	private final	JPanel				jPanelElevationPitch				= new JPanel();
	/**
	 * Pitch buttons are enabled only when jRadioButtonReferPointIsMode is selected;
	 * getElevationPitch maps them to metres.
	 */
	private final	JRadioButton		jRadioButtonElevationPitch0005		= new JRadioButton("5mm");
	private final	JRadioButton		jRadioButtonElevationPitch0001		= new JRadioButton("1mm");
	private final	JRadioButton		jRadioButtonElevationPitch0010		= new JRadioButton("1cm");
	private final	JRadioButton		jRadioButtonElevationPitch0002		= new JRadioButton("2mm");
	private final	ButtonGroup			buttonGroupElevationPitch			= new ButtonGroup();
	private final	JLabel				jLabelSpace2						= new JLabel("");
	private final	JPanel				jPanelSaveTxt_y_x_z					= new JPanel();
	private final	JTextField			jTextFieldSaveTxt_y_x_z				= new JTextField();
	private final	JButton				jButtonSaveTxt_y_x_z				= new JButton();
	/**
	 * When cleared, getSaveTxt_y_x_z returns null instead of the text field's path and the text
	 * field and its chooser button are disabled.
	 */
	private final	JCheckBox			jCheckBoxSaveTxt_y_x_z				= new JCheckBox("");
	private final	JPanel				jPanelFormat						= new JPanel();
	private final	JRadioButton		jRadioButtonExtensionCsv			= new JRadioButton();
	private final	JRadioButton		jRadioButtonExtensionTxt			= new JRadioButton();
	private final	JRadioButton		jRadioButtonExtensionDat			= new JRadioButton();
	private final	ButtonGroup			buttonGroupFormat					= new ButtonGroup();
	private final	JPanel				jPanelCoordXYMain					= new JPanel();
	private final	JLabel				jLabelCoordXYX						= new JLabel();
	private final	JLabel				jLabelSpace0_1						= new JLabel("");
	private final	JLabel				jLabelCoordXYY						= new JLabel();
	private final	JLabel				jLabelSpace1_1						= new JLabel("");
	private final	JLabel				jLabelCoordXYZ						= new JLabel();
	private final	JPanel				jPanelHeaderRow						= new JPanel();
	/**
	 * Header row buttons for 0 to 4 lines; getHeaderRow returns the matching count.
	 */
	private final	JRadioButton		jRadioButtonHeaderRow00				= new JRadioButton("0");
	private final	JRadioButton		jRadioButtonHeaderRow01				= new JRadioButton("1");
	private final	JRadioButton		jRadioButtonHeaderRow02				= new JRadioButton("2");
	private final	JRadioButton		jRadioButtonHeaderRow03				= new JRadioButton("3");
	private final	JRadioButton		jRadioButtonHeaderRow04				= new JRadioButton("4");
	private final	ButtonGroup			buttonGroupHeaderRow				= new ButtonGroup();
	private final	JPanel				jPanelGridBase						= new JPanel();
	/**
	 * The labels show the two grid origins for a 1 m interval; isGridBaseZero and isGridBaseHalf
	 * report which one is selected.
	 */
	private final	JRadioButton		jRadioButtonGridBaseZero			= new JRadioButton("..., -1.0, 0.0, 1.0, 2.0, ...");
	private final	JRadioButton		jRadioButtonGridBaseHalf			= new JRadioButton("..., -1.5, -0.5, 0.5, 1.5, 2.5, ...");
	private final	ButtonGroup			buttonGroupGridBase					= new ButtonGroup();
	/**
	 * Selected by default in jbInit; governs getSaveTif and the enabled state of the TIFF path,
	 * its chooser button and the world file checkbox.
	 */
	private final	JCheckBox			jCheckBoxSaveTif					= new JCheckBox("");


	/**
	 * 複数メニュー 構築
	 * @param _menuName	メニュー名
	 * @param _className	クラス名
	 * @param file		初期値ファイル
	 * @param _appMediator
	 */
	CSVConvertToTiffElev0Dialog(String _menuName, String _className, File file, AppMediator _appMediator)
	{
		// The title always carries the menu name plus the batch-processing suffix, so every
		// instance reads the same apart from the menu name.
		setTitle(_menuName + " --- " + "「バッチ処理(複数メニュー指定)」対応");
		menuName = _menuName;
		classNameAction = _className;
		appMediator = _appMediator;

		// Any exception while building the controls is only printed; construction still goes on to
		// fill the combos and load settings.
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Runs before updateIni so the column combos already hold their entries and default
		// selections when stored selections are applied to them.
		initComboBox();

		// Filled before updateIni for the same reason, so a stored coordinate system selection has
		// entries to match.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		// Loads from the default store when file is null, otherwise from that file, and ends by
		// refreshing the enabled states.
		updateIni(true, file);
	}

	/**
	 * 構築
	 * @throws Exception
	 */
	private void jbInit() throws Exception
	{
		// OK goes through processButtonOK, which validates, saves and only then closes.
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						processButtonOK();
					}
				});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						processButtonCancel();
					}
				});

		// Being modal, showing the dialog blocks the caller until dispose(), so the caller can
		// read isOK() and the getters right after it returns.
		setModal(true);

		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						processButtonInitSave();
					}
				});

		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						processButtonInitOpen();
					}
				});

		// One row of two cells holds the file and folder choices; GridLayout with 0 rows adds rows
		// as needed.
		jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));

		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode is the default until stored settings say otherwise.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);

		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);


		// --- CSVファイル(入力)  ---

		jTextFieldOpenCsv.setHorizontalAlignment(SwingConstants.LEFT);

		jButtonOpenCsv.addActionListener(new ActionListener() 
										 {
											 public void actionPerformed(ActionEvent actionevent) 
											 {
												 // The current file/folder choice decides what the
												 // chooser selects and the result is written into
												 // jTextFieldOpenCsv; the 0 argument is passed as is.
												 DialogOpen.selectOpenCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsv, 0, appMediator.getLandFrame());
											 }
										 });

		jButtonOpenCsv.setText("選択...");

		jPanelOpenCsv.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160,
						160, 160)),
						"テキストファイル（入力）座標は平面直角座標系",
						TitledBorder.LEADING, TitledBorder.TOP,
						null, new Color(0, 0, 0)));
		// The text field fills the centre and the chooser button sits to its right.
		jPanelOpenCsv.setLayout(bl_jPanelOpenCsv);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);

		jPanelFormat.setBorder(new TitledBorder(null, "拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three columns and 0 rows give one row holding the three extension buttons.
		GridLayout gridLayoutFormat = new GridLayout();
		gridLayoutFormat.setColumns(3);
		gridLayoutFormat.setRows(0);
		jPanelFormat.setLayout(gridLayoutFormat);

		buttonGroupFormat.add(jRadioButtonExtensionCsv);
		jRadioButtonExtensionCsv.setText("CSVファイル(.csv)");
		// .csv is the default extension; getExtension also falls back to "csv".
		jRadioButtonExtensionCsv.setSelected(true);
		jPanelFormat.add(jRadioButtonExtensionCsv);

		buttonGroupFormat.add(jRadioButtonExtensionTxt);
		jRadioButtonExtensionTxt.setText("テキストファイル(.txt)");
		jPanelFormat.add(jRadioButtonExtensionTxt);

		buttonGroupFormat.add(jRadioButtonExtensionDat);
		jRadioButtonExtensionDat.setText("テキストファイル(.dat)");
		jPanelFormat.add(jRadioButtonExtensionDat);

		jPanelCoordXYMain.setBorder(new TitledBorder(null, "入力ファイルの座標値の列", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridLayout gridLayoutPanelCoordXYMain = new GridLayout();
		// Eight columns fit label, combo and spacer for X and Y plus label and combo for Z in a
		// single row.
		gridLayoutPanelCoordXYMain.setColumns(8);
		gridLayoutPanelCoordXYMain.setRows(0);
		jPanelCoordXYMain.setLayout(gridLayoutPanelCoordXYMain);

		jLabelCoordXYX.setText("X(数学座標)");
		jLabelCoordXYX.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelCoordXYMain.add(jLabelCoordXYX);
		jPanelCoordXYMain.add(jComboBoxCoordXYX);
		jPanelCoordXYMain.add(jLabelSpace0_1);

		jLabelCoordXYY.setText("Y(数学座標)");
		jLabelCoordXYY.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelCoordXYMain.add(jLabelCoordXYY);
		jPanelCoordXYMain.add(jComboBoxCoordXYY);
		jPanelCoordXYMain.add(jLabelSpace1_1);

		jLabelCoordXYZ.setText("標高値(m)　");
		jLabelCoordXYZ.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelCoordXYMain.add(jLabelCoordXYZ);
		jPanelCoordXYMain.add(jComboBoxCoordXYZ);


		// A single-row grid lets the coordinate system combo stretch across the panel.
		jPanelCoordSystemNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "平面直角座標系番号（tifファイルのタグに記録）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));

		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);

		jPanelGridInterval.setBorder(
				new TitledBorder(
						new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "保存するグリッドの間隔", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// Ten columns place all ten interval buttons in one row.
		jPanelGridInterval.setLayout(new GridLayout(0, 10, 0, 0));

		buttonGroupGridInterval.add(jRadioBottonGridInterval000010);
		jPanelGridInterval.add(jRadioBottonGridInterval000010);

		buttonGroupGridInterval.add(jRadioBottonGridInterval000020);
		jPanelGridInterval.add(jRadioBottonGridInterval000020);

		buttonGroupGridInterval.add(jRadioBottonGridInterval000050);
		jPanelGridInterval.add(jRadioBottonGridInterval000050);

		buttonGroupGridInterval.add(jRadioBottonGridInterval000100);
		jPanelGridInterval.add(jRadioBottonGridInterval000100);

		buttonGroupGridInterval.add(jRadioBottonGridInterval000250);
		jPanelGridInterval.add(jRadioBottonGridInterval000250);

		buttonGroupGridInterval.add(jRadioBottonGridInterval000500);
		jPanelGridInterval.add(jRadioBottonGridInterval000500);

		buttonGroupGridInterval.add(jRadioBottonGridInterval001000);
		// The 1m interval is the default selection.
		jRadioBottonGridInterval001000.setSelected(true);
		jPanelGridInterval.add(jRadioBottonGridInterval001000);

		buttonGroupGridInterval.add(jRadioBottonGridInterval002000);
		jPanelGridInterval.add(jRadioBottonGridInterval002000);

		buttonGroupGridInterval.add(jRadioBottonGridInterval005000);
		jPanelGridInterval.add(jRadioBottonGridInterval005000);

		buttonGroupGridInterval.add(jRadioBottonGridInterval010000);
		jPanelGridInterval.add(jRadioBottonGridInterval010000);

		jPanelSearchRadius.setBorder(
				new TitledBorder(
						new EtchedBorder(EtchedBorder.LOWERED,
								new Color(255, 255, 255),
								new Color(160, 160, 160)), "グリッドからCSVのポイントの検索範囲（グリッドの間隔を基準に半径を指定）", 
								TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// Five columns for three buttons leave two empty cells, keeping the buttons the same width
		// as in the other five-column panels.
		jPanelSearchRadius.setLayout(new GridLayout(0, 5, 0, 0));

		buttonGroupSearchRadius.add(jRadioButtonSearchRadius01000);
		jPanelSearchRadius.add(jRadioButtonSearchRadius01000);

		buttonGroupSearchRadius.add(jRadioButtonSearchRadius05000);
		jPanelSearchRadius.add(jRadioButtonSearchRadius05000);

		buttonGroupSearchRadius.add(jRadioButtonSearchRadius07071);
		// The sqrt(2)/2 ratio is the default search radius.
		jRadioButtonSearchRadius07071.setSelected(true);
		jPanelSearchRadius.add(jRadioButtonSearchRadius07071);

		jPanelReferPoint.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160,
						160, 160)),
						"標高値を参照するCSVのポイントの判定方法",
						TitledBorder.LEADING, TitledBorder.TOP,
						null, new Color(0, 0, 0)));
		// Five columns hold the five refer-point methods in one row.
		jPanelReferPoint.setLayout(new GridLayout(0, 5, 0, 0));

		buttonGroupReferPoint.add(jRadioButtonReferPointIsNearest);
		
		// An action event fires only on user clicks, so each refer-point button must call
		// updateEnabled itself to switch the pitch buttons on or off.
		jRadioButtonReferPointIsNearest.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updateEnabled();
			}
		});
		// Nearest is the default, so the pitch buttons start disabled once updateEnabled runs.
		jRadioButtonReferPointIsNearest.setSelected(true);
		jPanelReferPoint.add(jRadioButtonReferPointIsNearest);

		buttonGroupReferPoint.add(jRadioButtonReferPointIsHighest);
		
		jRadioButtonReferPointIsHighest.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updateEnabled();
			}
		});
		jPanelReferPoint.add(jRadioButtonReferPointIsHighest);

		buttonGroupReferPoint.add(jRadioButtonReferPointIsLowest);
		
		jRadioButtonReferPointIsLowest.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updateEnabled();
			}
		});
		jPanelReferPoint.add(jRadioButtonReferPointIsLowest);

		buttonGroupReferPoint.add(jRadioButtonReferPointIsMedian);
		
		jRadioButtonReferPointIsMedian.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updateEnabled();
			}
		});
		jPanelReferPoint.add(jRadioButtonReferPointIsMedian);


		buttonGroupReferPoint.add(jRadioButtonReferPointIsMode);
		
		jRadioButtonReferPointIsMode.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updateEnabled();
			}
		});
		jPanelReferPoint.add(jRadioButtonReferPointIsMode);

		// These pitch settings only matter for the mode method, which is why they are switched by
		// updateEnabled.
		jPanelElevationPitch.setBorder(new TitledBorder(null, "範囲内の最頻値での標高値のピッチ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelElevationPitch.setLayout(new GridLayout(0, 5, 0, 0));

		buttonGroupElevationPitch.add(jRadioButtonElevationPitch0010);
		// 1cm is the default pitch and also the fallback in getElevationPitch.
		jRadioButtonElevationPitch0010.setSelected(true);
		jPanelElevationPitch.add(jRadioButtonElevationPitch0010);

		buttonGroupElevationPitch.add(jRadioButtonElevationPitch0005);
		jPanelElevationPitch.add(jRadioButtonElevationPitch0005);

		buttonGroupElevationPitch.add(jRadioButtonElevationPitch0002);
		jPanelElevationPitch.add(jRadioButtonElevationPitch0002);

		buttonGroupElevationPitch.add(jRadioButtonElevationPitch0001);
		jPanelElevationPitch.add(jRadioButtonElevationPitch0001);

		jButtonHelp.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// The string passed names the help entry for this dialog.
				DialogHelp.processHelp("CSVConvertToTiffElev0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");

		jPanelSaveTxt_y_x_z.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "テキストファイル（.txt）（出力）測量X,測量Y,標高Z", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveTxt_y_x_z.setLayout(new BorderLayout());

		jTextFieldSaveTxt_y_x_z.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveTxt_y_x_z.add(jTextFieldSaveTxt_y_x_z, BorderLayout.CENTER);

		jButtonSaveTxt_y_x_z.setText("選択...");
		jButtonSaveTxt_y_x_z.addActionListener(new ActionListener() 
										 {
											 public void actionPerformed(ActionEvent actionevent) 
											 {
												 // Like the input chooser, the file/folder choice
												 // decides what is picked, and the result goes into
												 // jTextFieldSaveTxt_y_x_z.
												 DialogSave.selectSaveTxt(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveTxt_y_x_z, 0, appMediator.getLandFrame());
											 }
										 });
		jPanelSaveTxt_y_x_z.add(jButtonSaveTxt_y_x_z, BorderLayout.EAST);

		// Toggling the text output enables or disables its path field and chooser button through
		// updateEnabled.
		jCheckBoxSaveTxt_y_x_z.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updateEnabled();
			}
		});

		// The checkbox sits to the left of the path so it reads as the switch for that row.
		jPanelSaveTxt_y_x_z.add(jCheckBoxSaveTxt_y_x_z, BorderLayout.WEST);

		jPanelSaveWorldFile.setBorder(
				new TitledBorder(
						UIManager.getBorder("TitledBorder.border"), "ワールドファイル保存（デフォルトはOFF）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveWorldFile.setLayout(new GridLayout(1, 0, 0, 0));

		jPanelSaveWorldFile.add(jCheckBoxSaveWorldFile);

		// Seventeen rows match the seventeen components added below; with a fixed row count
		// GridLayout computes columns from the component count, so an eighteenth component would
		// split the centre into two columns unless this number is raised.
		jPanelCenter.setLayout(new GridLayout(17, 1, 0, 0));

		jPanelCenter.add(jPanelFileOrFolder);
		jPanelCenter.add(jPanelOpenCsv);
		jPanelCenter.add(jPanelFormat);
		jPanelCenter.add(jPanelCoordXYMain);

		jPanelHeaderRow.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160,
						160, 160)), "ヘッダーの行数", TitledBorder.LEADING,
						TitledBorder.TOP, null, new Color(0, 0, 0)));
		// The header panel is added before its layout is set; layout is applied only when the
		// dialog is laid out, so the order has no effect.
		jPanelCenter.add(jPanelHeaderRow);

		jPanelHeaderRow.setLayout(new GridLayout(0, 5, 0, 0));

		buttonGroupHeaderRow.add(jRadioButtonHeaderRow00);
		jRadioButtonHeaderRow00.setSelected(true);
		jPanelHeaderRow.add(jRadioButtonHeaderRow00);

		buttonGroupHeaderRow.add(jRadioButtonHeaderRow01);
		jPanelHeaderRow.add(jRadioButtonHeaderRow01);

		buttonGroupHeaderRow.add(jRadioButtonHeaderRow02);
		jPanelHeaderRow.add(jRadioButtonHeaderRow02);

		buttonGroupHeaderRow.add(jRadioButtonHeaderRow03);
		jPanelHeaderRow.add(jRadioButtonHeaderRow03);

		buttonGroupHeaderRow.add(jRadioButtonHeaderRow04);
		jPanelHeaderRow.add(jRadioButtonHeaderRow04);

		// Empty labels act as blank rows that separate groups of panels.
		jPanelCenter.add(jLabelSpace0);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelGridInterval);
		
		jPanelGridBase.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "グリッドのXY座標の採り方（ラジオボタンは間隔が1mの場合の例）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelGridBase);
		jPanelGridBase.setLayout(new GridLayout(0, 2, 0, 0));

		buttonGroupGridBase.add(jRadioButtonGridBaseZero);
		
		// The zero-based grid origin is the default.
		jRadioButtonGridBaseZero.setSelected(true);
		jPanelGridBase.add(jRadioButtonGridBaseZero);

		buttonGroupGridBase.add(jRadioButtonGridBaseHalf);
		jPanelGridBase.add(jRadioButtonGridBaseHalf);

		jPanelCenter.add(jPanelSearchRadius);
		jPanelCenter.add(jPanelReferPoint);
		jPanelCenter.add(jPanelElevationPitch);
		jPanelCenter.add(jLabelSpace1);

		jPanelCenter.add(jPanelSaveTxt_y_x_z);
		jPanelCenter.add(jLabelSpace2);

		jPanelSaveTif.setBorder(
				new TitledBorder(
						UIManager.getBorder("TitledBorder.border"), "TIFF（標高）(.tif)出力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveTif.setLayout(new BorderLayout());

		jTextFieldSaveTif.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveTif.add(jTextFieldSaveTif, BorderLayout.CENTER);

		jButtonSaveTif.setText("選択...");
		jButtonSaveTif.addActionListener(new ActionListener() 
										 {
											 public void actionPerformed(ActionEvent actionevent) 
											 {
												 // The TIFF chooser receives no extra numeric
												 // argument, unlike the CSV and text choosers.
												 DialogSave.selectSaveTif(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveTif, appMediator.getLandFrame());
											 }
										 });
		jPanelSaveTif.add(jButtonSaveTif, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveTif);

		// TIFF output starts enabled until stored settings say otherwise.
		jCheckBoxSaveTif.setSelected(true);

		// Toggling the TIFF output also enables or disables the world file checkbox through
		// updateEnabled.
		jCheckBoxSaveTif.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updateEnabled();
			}
		});

		jPanelSaveTif.add(jCheckBoxSaveTif, BorderLayout.WEST);

		jPanelCenter.add(jPanelSaveWorldFile);

		// JPanel's default FlowLayout lines up the five buttons in the order added.
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);

		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		jPanelSouth.add(jButtonHelp);

		// A JDialog content pane uses BorderLayout, so the settings fill the centre and the
		// buttons sit at the bottom.
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * 設定保存読み取り
	 * @param isRead
	 * @param file		File
	 */
	void updateIni(boolean isRead, File file)
	{
		// ---  DialogInit  ---
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);

		// On read the store is filled first, so the updateIni calls below copy stored values into
		// the controls; on write they copy controls into the store before it is saved at the end.
		if (isRead)
		{
			if (file == null)
			{
				// A null file means the default store for this menu and class name.
				dialogInit.readFile();
			}
			else
			{
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// Each key string equals the field name, for example "jRadioBottonGridInterval000010";
		// these keys identify saved settings, so renaming a field must leave its key string
		// unchanged.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);

		dialogInit.updateIni(jRadioButtonExtensionCsv, "jRadioButtonExtensionCsv", isRead);
		dialogInit.updateIni(jRadioButtonExtensionTxt, "jRadioButtonExtensionTxt", isRead);
		dialogInit.updateIni(jRadioButtonExtensionDat, "jRadioButtonExtensionDat", isRead);

		// Combo boxes take an extra argument, passed here as null.
		dialogInit.updateIni(jComboBoxCoordXYX, "jComboBoxCoordXYX", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYY, "jComboBoxCoordXYY", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYZ, "jComboBoxCoordXYZ", null, isRead);

		dialogInit.updateIni(jRadioButtonHeaderRow00, "jRadioButtonHeaderRow00", isRead);
		dialogInit.updateIni(jRadioButtonHeaderRow01, "jRadioButtonHeaderRow01", isRead);
		dialogInit.updateIni(jRadioButtonHeaderRow02, "jRadioButtonHeaderRow02", isRead);
		dialogInit.updateIni(jRadioButtonHeaderRow03, "jRadioButtonHeaderRow03", isRead);
		dialogInit.updateIni(jRadioButtonHeaderRow04, "jRadioButtonHeaderRow04", isRead);

		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);

		dialogInit.updateIni(jRadioButtonGridBaseZero, "jRadioButtonGridBaseZero", isRead);
		dialogInit.updateIni(jRadioButtonGridBaseHalf, "jRadioButtonGridBaseHalf", isRead);

		dialogInit.updateIni(jRadioBottonGridInterval000010, "jRadioBottonGridInterval000010", isRead);
		dialogInit.updateIni(jRadioBottonGridInterval000020, "jRadioBottonGridInterval000020", isRead);
		dialogInit.updateIni(jRadioBottonGridInterval000050, "jRadioBottonGridInterval000050", isRead);
		dialogInit.updateIni(jRadioBottonGridInterval000100, "jRadioBottonGridInterval000100", isRead);
		dialogInit.updateIni(jRadioBottonGridInterval000250, "jRadioBottonGridInterval000250", isRead);
		dialogInit.updateIni(jRadioBottonGridInterval000500, "jRadioBottonGridInterval000500", isRead);
		dialogInit.updateIni(jRadioBottonGridInterval001000, "jRadioBottonGridInterval001000", isRead);
		dialogInit.updateIni(jRadioBottonGridInterval002000, "jRadioBottonGridInterval002000", isRead);
		dialogInit.updateIni(jRadioBottonGridInterval005000, "jRadioBottonGridInterval005000", isRead);
		dialogInit.updateIni(jRadioBottonGridInterval010000, "jRadioBottonGridInterval010000", isRead);

		dialogInit.updateIni(jRadioButtonSearchRadius01000, "jRadioButtonSearchRadius01000", isRead);
		dialogInit.updateIni(jRadioButtonSearchRadius05000, "jRadioButtonSearchRadius05000", isRead);
		dialogInit.updateIni(jRadioButtonSearchRadius07071, "jRadioButtonSearchRadius07071", isRead);

		dialogInit.updateIni(jRadioButtonReferPointIsNearest, "jRadioButtonReferPointIsNearest", isRead);
		dialogInit.updateIni(jRadioButtonReferPointIsHighest, "jRadioButtonReferPointIsHighest", isRead);
		dialogInit.updateIni(jRadioButtonReferPointIsLowest, "jRadioButtonReferPointIsLowest", isRead);
		dialogInit.updateIni(jRadioButtonReferPointIsMedian, "jRadioButtonReferPointIsMedian", isRead);
		dialogInit.updateIni(jRadioButtonReferPointIsMode, "jRadioButtonReferPointIsMode", isRead);

		dialogInit.updateIni(jRadioButtonElevationPitch0010, "jRadioButtonElevationPitch0010", isRead);
		dialogInit.updateIni(jRadioButtonElevationPitch0005, "jRadioButtonElevationPitch0005", isRead);
		dialogInit.updateIni(jRadioButtonElevationPitch0002, "jRadioButtonElevationPitch0002", isRead);
		dialogInit.updateIni(jRadioButtonElevationPitch0001, "jRadioButtonElevationPitch0001", isRead);

		dialogInit.updateIni(jCheckBoxSaveTxt_y_x_z, "jCheckBoxSaveTxt_y_x_z", isRead);
		dialogInit.updateIni(jTextFieldSaveTxt_y_x_z, "jTextFieldSaveTxt_y_x_z", isRead);

		dialogInit.updateIni(jCheckBoxSaveWorldFile, "jCheckBoxSaveWorldFile", isRead);

		dialogInit.updateIni(jCheckBoxSaveTif, "jCheckBoxSaveTif", isRead);
		dialogInit.updateIni(jTextFieldSaveTif, "jTextFieldSaveTif", isRead);

		// Saving happens only after every control has been copied into dialogInit, so the written
		// store holds the complete current state.
		if (!isRead)
		{
			if (file == null)
			{
				dialogInit.saveFile();
			}
			else
			{
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else
		{
			// Selecting buttons in code fires no action events, so the enabled states are
			// refreshed here after loading.
			updateEnabled();
		}
	}

	/**
	 * 初期化
	 */
	private void initComboBox()
	{
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYX);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYY);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYZ);

		// Default columns are X in column 0, Y in column 1 and the elevation in column 2; stored
		// settings loaded afterwards may replace them.
		jComboBoxCoordXYX.setSelectedIndex(0);
		jComboBoxCoordXYY.setSelectedIndex(1);
		jComboBoxCoordXYZ.setSelectedIndex(2);
	}

	/**
	 * 動的更新
	 */
	private void updateEnabled()
	{
		// The elevation pitch only applies to the mode method, so its four buttons follow that
		// button's selection.
		boolean selected = jRadioButtonReferPointIsMode.isSelected();

		jRadioButtonElevationPitch0010.setEnabled(selected);
		jRadioButtonElevationPitch0005.setEnabled(selected);
		jRadioButtonElevationPitch0002.setEnabled(selected);
		jRadioButtonElevationPitch0001.setEnabled(selected);

		// The text output path and its chooser are usable only while their checkbox is ticked.
		selected = jCheckBoxSaveTxt_y_x_z.isSelected();

		jTextFieldSaveTxt_y_x_z.setEnabled(selected);
		jButtonSaveTxt_y_x_z.setEnabled(selected);
		
		// The TIFF path, its chooser and the world file option all follow the TIFF checkbox, so
		// clearing it also disables the world file choice.
		selected = jCheckBoxSaveTif.isSelected();
		
		jTextFieldSaveTif.setEnabled(selected);
		jButtonSaveTif.setEnabled(selected);

		jCheckBoxSaveWorldFile.setEnabled(selected);
		
	}

	/**
	 * 呼出し時呼ぶ
	 */
	void initialize()
	{
		// Clears any previous OK so a dialog closed without pressing OK reads as not confirmed.
		isOK = false;
	}

	/**
	 * OKされたかどうか
	 * @return	isOK
	 */
	boolean isOK()
	{
		// True only after a valid OK press.
		return isOK;
	}

	boolean isFileOrFolderFile()
	{
		// True for file mode; false means the paths name folders.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * CsvFileName
	 * @return	CsvFileName
	 */
	String getOpenCsv()
	{
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * csv
	 * @return	jRadioButtonExtensionCsv.isSelected()
	 */
	boolean isFormatCsv()
	{
		return jRadioButtonExtensionCsv.isSelected();
	}

	/**
	 * txt
	 * @return	jRadioButtonExtensionTxt.isSelected()
	 */
	boolean isFormatTxt()
	{
		return jRadioButtonExtensionTxt.isSelected();
	}

	/**
	 * dat
	 * @return	jRadioButtonExtensionDat.isSelected()
	 */
	boolean isFormatDat()
	{
		return jRadioButtonExtensionDat.isSelected();
	}

	String getExtension()
	{
		String ret;

		// The extension is returned without a leading dot.
		if (jRadioButtonExtensionCsv.isSelected())
		{
			ret = "csv";
		}
		else if (jRadioButtonExtensionTxt.isSelected())
		{
			ret = "txt";
		}
		else if (jRadioButtonExtensionDat.isSelected())
		{
			ret = "dat";
		}
		else
		{
			// Reached only if no extension button is selected; the error is logged and "csv" is
			// used.
			ErrorLog.println("CSVConvertToTiffElev0Dialog::getExtension unknown");
			ret = "csv";
		}

		return ret;
	}

	/**
	 * jComboBoxCoordXYX
	 * @return	jComboBoxCoordXYX
	 */
	int getColumnIndexX()
	{
		// Zero-based column index of the X coordinate, e.g. the first combo entry gives 0.
		return jComboBoxCoordXYX.getSelectedIndex();
	}

	/**
	 * jComboBoxCoordXYY
	 * @return	jComboBoxCoordXYY
	 */
	int getColumnIndexY()
	{
		// Zero-based column index of the Y coordinate.
		return jComboBoxCoordXYY.getSelectedIndex();
	}

	/**
	 * jComboBoxCoordXYZ
	 * @return	jComboBoxCoordXYZ
	 */
	int getColumnIndexZ()
	{
		// Zero-based column index of the elevation value.
		return jComboBoxCoordXYZ.getSelectedIndex();
	}

	/**
	 * getHeaderRow
	 * @return	HeaderRow
	 */
	int getHeaderRow()
	{
		int ret;

		// Maps the selected header button to the number of header lines, from 0 to 4.
		if (jRadioButtonHeaderRow00.isSelected())
		{
			ret = 0;
		}
		else if (jRadioButtonHeaderRow01.isSelected())
		{
			ret = 1;
		}
		else if (jRadioButtonHeaderRow02.isSelected())
		{
			ret = 2;
		}
		else if (jRadioButtonHeaderRow03.isSelected())
		{
			ret = 3;
		}
		else if (jRadioButtonHeaderRow04.isSelected())
		{
			ret = 4;
		}
		else
		{
			// With no header button selected the error is logged and 0 header rows are assumed.
			ErrorLog.println("CSVConvertToTiffElev0Dialog::getHeaderRow unknown");
			ret = 0;
		}

		return ret;
	}

	/**
	 * 平面直角座標系番号
	 * @return	平面直角座標系番号
	 */
	final int getCoordSystemNumber()
	{
		// Converts the zero-based combo index to a one-based system number, e.g. index 8 gives 9.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * グリッドの採り方 jRadioButtonGridBaseZero
	 * @return	true:..., -1.0, 0.0, 1.0, 2.0, ... / false:..., -1.5, -0.5, 0.5, 1.5, 2.5, ...
	 */
	boolean isGridBaseZero()
	{
		// Exactly one of the two origins is selected since both share buttonGroupGridBase, so this
		// is the inverse of isGridBaseHalf.
		return jRadioButtonGridBaseZero.isSelected();
	}

	/**
	 * グリッドの採り方 jRadioButtonGridBaseHalf
	 * @return	true:..., -1.5, -0.5, 0.5, 1.5, 2.5, ... / false:..., -1.0, 0.0, 1.0, 2.0, ...
	 */
	boolean isGridBaseHalf()
	{
		// True when grid coordinates are offset by half an interval, as the label's -0.5, 0.5
		// example shows for 1 m.
		return jRadioButtonGridBaseHalf.isSelected();
	}

	/**
	 * GridInterval
	 * @return	GridInterval
	 */
	double getGridInterval()
	{
		double ret;

		// Returns the interval in metres, e.g. the "5cm" button gives 0.05 and "2m" gives 2.0.
		if (jRadioBottonGridInterval000010.isSelected())
		{
			ret = 0.01;
		}
		else if (jRadioBottonGridInterval000020.isSelected())
		{
			ret = 0.02;
		}
		else if (jRadioBottonGridInterval000050.isSelected())
		{
			ret = 0.05;
		}
		else if (jRadioBottonGridInterval000100.isSelected())
		{
			ret = 0.1;
		}
		else if (jRadioBottonGridInterval000250.isSelected())
		{
			ret = 0.25;
		}
		else if (jRadioBottonGridInterval000500.isSelected())
		{
			ret = 0.5;
		}
		else if (jRadioBottonGridInterval001000.isSelected())
		{
			ret = 1.0;
		}
		else if (jRadioBottonGridInterval002000.isSelected())
		{
			ret = 2.0;
		}
		else if (jRadioBottonGridInterval005000.isSelected())
		{
			ret = 5.0;
		}
		else if (jRadioBottonGridInterval010000.isSelected())
		{
			ret = 10.0;
		}
		else
		{
			// With no interval button selected the error is logged and 10.0 is returned.
			ErrorLog.println("CSVConvertToTiffElev0Dialog::getGridInterval unknown return 10");
			ret = 10.0;
		}

		return ret;
	}

	double getSearchRadiusRatio()
	{
		double ret;

		// Returns the radius as a ratio of the grid interval, per the panel title; with a 1 m
		// interval the "0.5" button means a 0.5 m radius.
		if (jRadioButtonSearchRadius01000.isSelected())
		{
			ret = 0.1;
		}
		else if (jRadioButtonSearchRadius05000.isSelected())
		{
			ret = 0.5;
		}
		else if (jRadioButtonSearchRadius07071.isSelected())
		{
			// sqrt(2)/2 is about 0.7071; times a 1 m interval it gives about 0.707 m, half the
			// diagonal of a 1 m square centred on the grid point.
			ret = Math.sqrt(2.0) / 2;
		}
		else
		{
			// With no radius button selected the error is logged and 0.5 is returned.
			ErrorLog.println("CSVConvertToTiffElev0Dialog::getSearchRadiusRatio unknown return 0.5");
			ret = 0.5;
		}

		return ret;
	}

	boolean isReferPointIsNearest()
	{
		// The five isReferPointIs methods read one shared button group, so exactly one of them is
		// true after the defaults are set.
		return jRadioButtonReferPointIsNearest.isSelected();
	}

	boolean isReferPointIsHighest()
	{
		return jRadioButtonReferPointIsHighest.isSelected();
	}

	boolean isReferPointIsLowest()
	{
		return jRadioButtonReferPointIsLowest.isSelected();
	}

	boolean isReferPointIsMedian()
	{
		return jRadioButtonReferPointIsMedian.isSelected();
	}

	boolean isReferPointIsMode()
	{
		return jRadioButtonReferPointIsMode.isSelected();
	}

	/**
	 * ElevationPitch
	 * @return	ElevationPitch
	 */
	double getElevationPitch()
	{
		double ret;

		// Returns the pitch in metres, e.g. "5mm" gives 0.005.
		if (jRadioButtonElevationPitch0010.isSelected())
		{
			ret = 0.01;
		}
		else if (jRadioButtonElevationPitch0005.isSelected())
		{
			ret = 0.005;
		}
		else if (jRadioButtonElevationPitch0002.isSelected())
		{
			ret = 0.002;
		}
		else if (jRadioButtonElevationPitch0001.isSelected())
		{
			ret = 0.001;
		}
		else
		{
			// With no pitch button selected the error is logged and 0.01 is returned.
			ErrorLog.println("CSVConvertToTiffElev0Dialog::getElevationPitch unknown");
			ret = 0.01;
		}

		return ret;
	}

	/**
	 * SaveTxt_y_x_z
	 * @return	SaveTxt_y_x_z
	 */
	String getSaveTxt_y_x_z()
	{
		String ret;

		// Returns null when the text output checkbox is cleared, so callers must treat null as "do
		// not write the y,x,z file" rather than read an old path.
		if (jCheckBoxSaveTxt_y_x_z.isSelected())
		{
			ret = jTextFieldSaveTxt_y_x_z.getText();
		}
		else
		{
			ret = null;
		}

		return ret;
	}

	/**
	 * isSaveWorldFile
	 * @return	isSaveWorldFile
	 */
	boolean isSaveWorldFile()
	{
		// Reports the checkbox even when it is disabled because the TIFF output is off.
		return jCheckBoxSaveWorldFile.isSelected();
	}

	/**
	 * getSaveTif
	 * @return	getSaveTif
	 */
	String getSaveTif()
	{
		// Returns null when the TIFF checkbox is cleared, otherwise the path text as typed.
		return jCheckBoxSaveTif.isSelected() ? jTextFieldSaveTif.getText() : null;
	}

	/**
	 * 確認
	 * @return	true(OK)
	 */
	private boolean checkValid()
	{
		// The input path is checked first and the method returns at the first failing field, so
		// only one problem is reported per OK press.
		if (!SwingUtil.checkString(menuName, "入力ファイルまたはフォルダ", jTextFieldOpenCsv))
		{
			return false;
		}

		// The TIFF path field is checked second.
		if (!SwingUtil.checkString(menuName, "出力ファイルまたはフォルダ", jTextFieldSaveTif))
		{
			return false;
		}

		return true;
	}

	/**
	 * ParentFrameの中心に表示
	 * @param parentFrame	ParentFrame
	 */
	void setLocationToCenter(JFrame parentFrame)
	{
		// Uses the current sizes, so the dialog should already be sized, for example by pack(),
		// before this is called.
		Dimension dialogSize = this.getSize();
		Dimension parentFrameSize = parentFrame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Point loc = parentFrame.getLocation();
		// Centres over the parent: a parent at (100, 50) of 800x600 and a 400x300 dialog give (100
		// + 200, 50 + 150) = (300, 200).
		loc.translate(
				(parentFrameSize.width  - dialogSize.width)  / 2,
				(parentFrameSize.height - dialogSize.height) / 2);
		// Min keeps the right edge on screen and max then keeps the left edge at 0 or more; if the
		// dialog is wider than the screen, max wins and x becomes 0.
		loc.x = Math.max(0, Math.min(loc.x, screenSize.width  - this.getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, screenSize.height - this.getSize().height));
		this.setLocation(loc.x, loc.y);
	}

	// ==================== ボタン処理 ====================

	/**
	 * 「OK」ボタン処理
	 */
	private void processButtonOK()
	{
		// On invalid input the dialog stays open and isOK stays false.
		if (!checkValid())
		{
			return;
		}

		// Confirmed settings are written to the default store, so the next dialog built for this
		// menu starts from them.
		updateIni(false, null);

		// isOK is set before dispose so it already holds true when the modal wait in the caller
		// ends.
		isOK = true;
		dispose();
	}

	/**
	 * 「設定保存」ボタン処理
	 */
	private void processButtonInitSave()
	{
		// Nothing is written unless a file is returned.
		File file = DialogInit.getFileSave(menuName, this);

		if (file != null)
		{
			// Writes the current control states to the chosen file instead of the default store.
			updateIni(false, file);
		}
	}

	/**
	 * 「設定を開く」ボタン処理
	 */
	private void processButtonInitOpen()
	{
		// Nothing changes unless a file is returned.
		File file = DialogInit.getFileOpen(menuName, this);

		if (file != null)
		{
			// Loading replaces the control states with those in the file and refreshes the enabled
			// states; the default store is untouched until OK.
			updateIni(true, file);
		}
	}

	/**
	 * 「キャンセル」ボタン処理
	 */
	private void processButtonCancel()
	{
		// Cancel closes without saving settings, and the caller sees isOK() as false.
		isOK = false;
		dispose();
	}

}
