/*
 * Modal settings dialog that collects everything one CSV operation needs. It asks for an input
 * point file or folder and its extension, the columns holding X, Y and elevation, and the number
 * of header rows. It also takes up to three TIN(.txt) folders, each switched on by a checkbox,
 * plus the output header flag, the delimiter and the output path. The constructor builds the
 * controls in jbInit, fills the column combo boxes, then loads stored settings through updateIni,
 * whose single list of control and key pairs serves both loading and saving. initialize resets
 * isOK and the enabled state before each showing. After the dialog closes, the caller checks isOK
 * and then reads the getters.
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
 * ポイントファイルと TIN(.txt)ファイルのフォルダを指定する設定ダイアログ。
 * 
 * ini(設定)ファイルの保存/読み込みにも対応する。
 *
 */
class CSVAddTinTxtFileName0Dialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	/** フレームのメニュー名 */
	private String menuName = null;
	/** アクションのクラス名 */
	private String classNameAction = null;
	/**
	 * Supplies the land frame handed to the file pickers and the land report handed to DialogInit
	 * when a specific ini file is read or saved.
	 */
	private AppMediator appMediator = null;
	/** OK を押した */
	private boolean isOK;

	/**
	 * Column pickers for elevation, Y and X; their selected indices are what getColumnIndexMathZ,
	 * getColumnIndexMathY and getColumnIndexMathX return.
	 */
	private final JComboBox jComboBoxCoordXYZ = new JComboBox();
	private final JComboBox jComboBoxCoordXYY = new JComboBox();
	private final JComboBox jComboBoxCoordXYX = new JComboBox();
	private final JTextField jTextFieldOpenAny = new JTextField();
	/**
	 * Holds the thirteen stacked setting rows; the OK, Cancel, settings and help buttons go in
	 * jPanelSouth instead.
	 */
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenAny = new JPanel();
	private final JButton jButtonOpenAny = new JButton();
	private final BorderLayout bl_jPanelOpenAny = new BorderLayout();
	/**
	 * Makes file mode and folder mode exclusive; the same choice drives both the input picker and
	 * the output picker.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();

	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JLabel jLabelCoordXYY = new JLabel();
	private final GridLayout gridLayout3 = new GridLayout();
	private final JLabel jLabelCoordXYX = new JLabel();
	private final JPanel jPanelCoordXYMain = new JPanel();
	private final JLabel jLabelCoordXYZ = new JLabel();
	private final GridLayout gl_jPanelHeaderRow = new GridLayout();
	private final JPanel jPanelHeaderRow = new JPanel();
	/**
	 * Panel, not a radio button, holding the three extension choices inside a titled border.
	 */
	private final JPanel jRadioButtonFormat = new JPanel();
	private final GridLayout gl_jRadioButtonFormat = new GridLayout();
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton();
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton();
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JRadioButton jRadioButtonFormatDat = new JRadioButton();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelSaveAnyOne = new JPanel();
	private final JTextField jTextFieldSaveAnyOne = new JTextField();
	private final JButton jButtonSaveAnyOne = new JButton();
	/**
	 * Empty label used only to take up one grid cell as a visual gap.
	 */
	private final JLabel jLabelSpace0 = new JLabel("");
	private final ButtonGroup buttonGroupHeaderRow = new ButtonGroup();
	private final JRadioButton jRadioButtonHeaderRow00 = new JRadioButton("0");
	private final JRadioButton jRadioButtonHeaderRow01 = new JRadioButton("1");
	private final JRadioButton jRadioButtonHeaderRow02 = new JRadioButton("2");
	private final JRadioButton jRadioButtonHeaderRow03 = new JRadioButton("3");
	private final JRadioButton jRadioButtonHeaderRow04 = new JRadioButton("4");
	private final JRadioButton jRadioButtonHeaderRow05 = new JRadioButton("5");
	private final JRadioButton jRadioButtonHeaderRow06 = new JRadioButton("6");
	private final JRadioButton jRadioButtonHeaderRow07 = new JRadioButton("7");
	private final JRadioButton jRadioButtonHeaderRow08 = new JRadioButton("8");
	private final JRadioButton jRadioButtonHeaderRow09 = new JRadioButton("9");
	private final JRadioButton jRadioButtonHeaderRow10 = new JRadioButton("10");
	private final JRadioButton jRadioButtonHeaderRow11 = new JRadioButton("11");
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelHeader = new JPanel();
	/**
	 * Output header switch read by isHeader1; ticked by default in jbInit.
	 */
	private final JCheckBox jCheckBoxHeader1 = new JCheckBox("有");
	private final JPanel jPanelSaveDelimiter = new JPanel();
	private final JRadioButton jRadioButtonSaveDelimiterComma = new JRadioButton("半角カンマ");
	private final JRadioButton jRadioButtonSaveDelimiterSpace = new JRadioButton("半角スペース");
	private final ButtonGroup buttonGroupDelimitoer = new ButtonGroup();
	private final JPanel jPanelOpenTinTxt0 = new JPanel();
	private final JTextField jTextFieldOpenTinTxt0 = new JTextField();
	private final JButton jButtonOpenTinTxt0 = new JButton();
	/**
	 * Each TIN folder has a checkbox that turns its text field and picker on or off and decides
	 * whether getOpenTinTxt0 returns text or null; folders 1 and 2 follow the same pattern.
	 */
	private final JCheckBox jCheckBoxOpenTinTxt0 = new JCheckBox("");
	private final JPanel jPanelOpenTinTxt1 = new JPanel();
	private final JPanel jPanelOpenTinTxt2 = new JPanel();
	private final JTextField jTextFieldOpenTinTxt1 = new JTextField();
	private final JTextField jTextFieldOpenTinTxt2 = new JTextField();
	private final JCheckBox jCheckBoxOpenTinTxt1 = new JCheckBox("");
	private final JCheckBox jCheckBoxOpenTinTxt2 = new JCheckBox("");
	private final JButton jButtonOpenTinTxt1 = new JButton();
	private final JButton jButtonOpenTinTxt2 = new JButton();

	/**	コンストラクタ */
	CSVAddTinTxtFileName0Dialog(String menuName, String classNameAction, File iniFile, AppMediator appMediator)
	{
		super();
		// The menu name is also reused as the ini section identity for DialogInit and as the label
		// in validation messages.
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try
		{
			// A failure while building controls is only printed; construction continues into
			// initComboBox and updateIni regardless.
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Combo boxes are filled and given defaults before updateIni runs, so loaded settings
		// replace the defaults rather than the defaults overwriting what was loaded.
		initComboBox();
		// With a null iniFile this uses DialogInit's no-argument read; otherwise it reads the
		// given file, and in both cases it refreshes the enabled state afterwards.
		updateIni(true, iniFile);
	}
	/**
	 * Creates, labels and lays out every control and wires each button to its handler; it applies
	 * no stored settings, which is left to updateIni.
	 */
	private void jbInit() throws Exception
	{
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					processButtonOK();
				}
			});

		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					processButtonCancel();
				}
			});
		// Being modal, showing the dialog blocks the caller until processButtonOK or
		// processButtonCancel disposes it, after which isOK and the getters are read.
		setModal(true);

		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					processButtonInitSave();
				}
			});

		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					processButtonInitOpen();
				}
			});

		jRadioButtonFormat.setBorder(new TitledBorder(null, "拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jRadioButtonFormat.setLayout(gl_jRadioButtonFormat);
		// With rows set to 0 and three columns, GridLayout places the three extension buttons side
		// by side in one row.
		gl_jRadioButtonFormat.setColumns(3);
		gl_jRadioButtonFormat.setRows(0);
		jRadioButtonFormatCsv.setSelected(true);
		jRadioButtonFormatCsv.setText("CSVファイル(.csv)");
		
		// updateEnabled reads only the three TIN checkboxes, so choosing an extension changes no
		// enabled state itself.
		jRadioButtonFormatCsv.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					updateEnabled();
				}
			});

		jRadioButtonFormatTxt.setText("テキストファイル(.txt)");

		jRadioButtonFormatTxt.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					updateEnabled();
				}
			});
		
		jRadioButtonFormatDat.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					updateEnabled();
				}
			});
		
		jTextFieldOpenAny.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenAny.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"ポイントファイル（入力）",TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		
		
		jPanelOpenAny.setLayout(bl_jPanelOpenAny);
		jButtonOpenAny.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The file-or-folder radio choice is passed as the first argument, together
					// with the input text field and the frame from appMediator.
					DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenAny, appMediator.getLandFrame());
				}
			});
		
		// Thirteen rows match the components added below in order: file-or-folder, input,
		// extension, columns, header rows, spacer, three TIN folders, spacer, output header,
		// delimiter and output path; adding a row means raising this count.
		jPanelCenter.setLayout(new GridLayout(13, 1, 0, 0));
		
		
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"入力のファイル指定あるいはフォルダ指定",TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelFileOrFolder);
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jRadioButtonFileOrFolderFile.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						updateEnabled();
					}
				});
		// File mode is the default, so a fresh dialog with no stored setting starts in file mode.
		jRadioButtonFileOrFolderFile.setSelected(true);

		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);

		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						updateEnabled();
					}
				});
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		
		jButtonOpenAny.setText("選択...");
		jPanelOpenAny.add(jTextFieldOpenAny, BorderLayout.CENTER);
		jPanelOpenAny.add(jButtonOpenAny, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenAny);
		
		jRadioButtonFormatDat.setText("テキストファイル(.dat)");

		buttonGroupFormat.add(jRadioButtonFormatCsv);
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		buttonGroupFormat.add(jRadioButtonFormatDat);
		jRadioButtonFormat.add(jRadioButtonFormatCsv, null);
		jRadioButtonFormat.add(jRadioButtonFormatTxt, null);
		jRadioButtonFormat.add(jRadioButtonFormatDat, null);
		jPanelCenter.add(jRadioButtonFormat);
		
		jLabelCoordXYY.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelCoordXYY.setText("Y(数学座標)");

		// Six columns fit the three label and combo pairs on one line in the order X, Y,
		// elevation, matching the add calls below.
		gridLayout3.setColumns(6);
		gridLayout3.setRows(0);

		jLabelCoordXYX.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelCoordXYX.setText("X(数学座標)");
		
		jPanelCoordXYMain.setBorder(new TitledBorder(null, "座標値の列", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCoordXYMain.setLayout(gridLayout3);
		jLabelCoordXYZ.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelCoordXYZ.setText("標高値(m)　");

		jPanelCoordXYMain.add(jLabelCoordXYX, null);
		jPanelCoordXYMain.add(jComboBoxCoordXYX, null);
		jPanelCoordXYMain.add(jLabelCoordXYY, null);
		jPanelCoordXYMain.add(jComboBoxCoordXYY, null);
		jPanelCoordXYMain.add(jLabelCoordXYZ, null);
		jPanelCoordXYMain.add(jComboBoxCoordXYZ, null);

		jPanelCenter.add(jPanelCoordXYMain);
		
		// Twelve columns put the buttons for 0 through 11 header rows on one line.
		gl_jPanelHeaderRow.setColumns(12);


		jPanelHeaderRow.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"ヘッダの行数",TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelHeaderRow.setLayout(gl_jPanelHeaderRow);
		jPanelCenter.add(jPanelHeaderRow);
		
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow00);
		// Zero header rows is the default; the shared group keeps at most one of the twelve
		// buttons selected.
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
		
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow05);
		jPanelHeaderRow.add(jRadioButtonHeaderRow05);
		
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow06);
		jPanelHeaderRow.add(jRadioButtonHeaderRow06);
		
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow07);
		jPanelHeaderRow.add(jRadioButtonHeaderRow07);
		
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow08);
		jPanelHeaderRow.add(jRadioButtonHeaderRow08);
		
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow09);
		jPanelHeaderRow.add(jRadioButtonHeaderRow09);
		
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow10);
		jPanelHeaderRow.add(jRadioButtonHeaderRow10);
		
		buttonGroupHeaderRow.add(jRadioButtonHeaderRow11);
		jPanelHeaderRow.add(jRadioButtonHeaderRow11);
		
		// Spacer row between the input settings and the TIN folder rows.
		jPanelCenter.add(jLabelSpace0);

		// TIN(.txt)のフォルダを入力
		
		// フォルダ0
		jPanelOpenTinTxt0.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "TIN(.txt)ファイルのフォルダ0", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenTinTxt0);
		jPanelOpenTinTxt0.setLayout(new BorderLayout());
		jTextFieldOpenTinTxt0.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenTinTxt0.add(jTextFieldOpenTinTxt0, BorderLayout.CENTER);

		jButtonOpenTinTxt0.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Each folder's picker is given its own text field; all three calls pass the
					// same fixed arguments false and 0.
					DialogOpen.selectOpenTxt(false, jTextFieldOpenTinTxt0, 0, appMediator.getLandFrame());
				}
			});
		jButtonOpenTinTxt0.setText("選択...");

		jPanelOpenTinTxt0.add(jButtonOpenTinTxt0, BorderLayout.EAST);
		
		jCheckBoxOpenTinTxt0.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					updateEnabled();
				}
			});
		
		jCheckBoxOpenTinTxt0.setToolTipText("");
		// All three folders start enabled, so with no stored settings every TIN path is read.
		jCheckBoxOpenTinTxt0.setSelected(true);
		jPanelOpenTinTxt0.add(jCheckBoxOpenTinTxt0, BorderLayout.WEST);

		// フォルダ1
		jPanelOpenTinTxt1.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "TIN(.txt)ファイルのフォルダ1", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenTinTxt1);
		jPanelOpenTinTxt1.setLayout(new BorderLayout());
		jTextFieldOpenTinTxt1.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenTinTxt1.add(jTextFieldOpenTinTxt1, BorderLayout.CENTER);
		
		jCheckBoxOpenTinTxt1.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					updateEnabled();
				}
			});
		
		jCheckBoxOpenTinTxt1.setToolTipText("");
		jCheckBoxOpenTinTxt1.setSelected(true);
		jPanelOpenTinTxt1.add(jCheckBoxOpenTinTxt1, BorderLayout.WEST);
		
		jButtonOpenTinTxt1.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					DialogOpen.selectOpenTxt(false, jTextFieldOpenTinTxt1, 0, appMediator.getLandFrame());
				}
			});
		jButtonOpenTinTxt1.setText("選択...");

		jPanelOpenTinTxt1.add(jButtonOpenTinTxt1, BorderLayout.EAST);
		
		// フォルダ2
		jPanelOpenTinTxt2.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "TIN(.txt)ファイルのフォルダ2", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelOpenTinTxt2);
		jPanelOpenTinTxt2.setLayout(new BorderLayout());
		jTextFieldOpenTinTxt2.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelOpenTinTxt2.add(jTextFieldOpenTinTxt2, BorderLayout.CENTER);

		jCheckBoxOpenTinTxt2.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					updateEnabled();
				}
			});
		
		jCheckBoxOpenTinTxt2.setToolTipText("");
		jCheckBoxOpenTinTxt2.setSelected(true);
		jPanelOpenTinTxt2.add(jCheckBoxOpenTinTxt2, BorderLayout.WEST);
		
		jButtonOpenTinTxt2.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					DialogOpen.selectOpenTxt(false, jTextFieldOpenTinTxt2, 0, appMediator.getLandFrame());
				}
			});
		jButtonOpenTinTxt2.setText("選択...");

		jPanelOpenTinTxt2.add(jButtonOpenTinTxt2, BorderLayout.EAST);
		
		
		
		// Spacer row between the TIN folders and the output settings.
		jPanelCenter.add(jLabelSpace1);

		// 出力ファイルのヘッダ
		jPanelHeader.setBorder(new TitledBorder(null, "出力ファイルのヘッダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));

		jPanelCenter.add(jPanelHeader);
		jPanelHeader.setLayout(new GridLayout(1, 0, 0, 0));

		jCheckBoxHeader1.setToolTipText("");
		jCheckBoxHeader1.setSelected(true);
		jPanelHeader.add(jCheckBoxHeader1);

		jPanelSaveDelimiter.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"区切り文字", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveDelimiter);
		jPanelSaveDelimiter.setLayout(new GridLayout(0, 2, 0, 0));
		
		buttonGroupDelimitoer.add(jRadioButtonSaveDelimiterComma);
		// Comma is the default delimiter; getSaveDelimiter maps this button to ','.
		jRadioButtonSaveDelimiterComma.setSelected(true);
		jPanelSaveDelimiter.add(jRadioButtonSaveDelimiterComma);
		
		buttonGroupDelimitoer.add(jRadioButtonSaveDelimiterSpace);
		jPanelSaveDelimiter.add(jRadioButtonSaveDelimiterSpace);
		jPanelSaveAnyOne.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"ポイントファイル（出力）",TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		
		
		jPanelCenter.add(jPanelSaveAnyOne);
		jPanelSaveAnyOne.setLayout(new BorderLayout());
		jTextFieldSaveAnyOne.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveAnyOne.add(jTextFieldSaveAnyOne, BorderLayout.CENTER);
		jButtonSaveAnyOne.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The output picker reuses the input's file-or-folder choice, so file mode
					// asks for an output file and folder mode asks for an output folder.
					DialogSave.selectSaveAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveAnyOne, appMediator.getLandFrame());
				}
			});
		jButtonSaveAnyOne.setText("選択...");
			
				jPanelSaveAnyOne.add(jButtonSaveAnyOne, BorderLayout.EAST);
		// OK
		jPanelSouth.add(jButtonOK, null);
		// キャンセル
		jPanelSouth.add(jButtonCancel, null);
		// 設定を保存
		jPanelSouth.add(jButtonInitSave, null);
		// 設定を開く
		jPanelSouth.add(jButtonInitOpen, null);
		// The content pane's default BorderLayout takes the grid of settings in the center and the
		// action buttons along the bottom.
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Help is looked up by this class-name string, so renaming the class leaves
					// this key as it is.
					DialogHelp.processHelp("CSVAddTinTxtFileName0Dialog");
				}
			});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
	}
	/**
	 * Gives all three combo boxes the same column list and preselects indices 0, 1 and 2, so
	 * without stored settings X, Y and elevation are read from the first three columns.
	 */
	private void initComboBox()
	{
		// ComboBoxの初期化
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYX);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYY);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYZ);

		jComboBoxCoordXYX.setSelectedIndex(0);
		jComboBoxCoordXYY.setSelectedIndex(1);
		jComboBoxCoordXYZ.setSelectedIndex(2);
	}

	/**
	 * INIファイル設定。保存/読み込み対応
	 *
	 * @param isLoad 保存時は false (読み込み時は true)
	 * @param file 指定があるときは指定のファイルを読み込む/保存する
	 */
	void updateIni(boolean isLoad, File file)
	{
		// A new DialogInit is built on every call, keyed by the menu name and the action class
		// name.
		DialogInit init = new DialogInit(menuName, classNameAction);
		if (isLoad)
		{
			// When loading, the read happens before the controls are touched, so the calls below
			// apply the read values; when saving, the write happens only after every control has
			// been passed in.
			if (file == null)
			{
				init.readFile();
			}
			else
			{
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// One list of controls and keys serves both directions, with isLoad choosing between them,
		// so a control added or renamed here stays consistent between load and save.
		init.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isLoad);
		init.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isLoad);
		init.updateIni(jTextFieldOpenAny, "jTextFieldOpenAny", isLoad);
		init.updateIni(jRadioButtonFormatCsv, "jRadioButtonFormatCsv", isLoad);
		init.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isLoad);
		init.updateIni(jRadioButtonFormatDat, "jRadioButtonFormatDat", isLoad);
		// Combo boxes use an overload that takes an extra argument, passed as null for all three.
		init.updateIni(jComboBoxCoordXYX, "jComboBoxCoordXYX", null, isLoad);
		init.updateIni(jComboBoxCoordXYY, "jComboBoxCoordXYY", null, isLoad);
		init.updateIni(jComboBoxCoordXYZ, "jComboBoxCoordXYZ", null, isLoad);
		// Each of the twelve header-row buttons is stored as its own entry, not as the number
		// getHeaderRow returns.
		init.updateIni(jRadioButtonHeaderRow00, "jRadioButtonHeaderRow00", isLoad);
		init.updateIni(jRadioButtonHeaderRow01, "jRadioButtonHeaderRow01", isLoad);
		init.updateIni(jRadioButtonHeaderRow02, "jRadioButtonHeaderRow02", isLoad);
		init.updateIni(jRadioButtonHeaderRow03, "jRadioButtonHeaderRow03", isLoad);
		init.updateIni(jRadioButtonHeaderRow04, "jRadioButtonHeaderRow04", isLoad);
		init.updateIni(jRadioButtonHeaderRow05, "jRadioButtonHeaderRow05", isLoad);
		init.updateIni(jRadioButtonHeaderRow06, "jRadioButtonHeaderRow06", isLoad);
		init.updateIni(jRadioButtonHeaderRow07, "jRadioButtonHeaderRow07", isLoad);
		init.updateIni(jRadioButtonHeaderRow08, "jRadioButtonHeaderRow08", isLoad);
		init.updateIni(jRadioButtonHeaderRow09, "jRadioButtonHeaderRow09", isLoad);
		init.updateIni(jRadioButtonHeaderRow10, "jRadioButtonHeaderRow10", isLoad);
		init.updateIni(jRadioButtonHeaderRow11, "jRadioButtonHeaderRow11", isLoad);
		
		init.updateIni(jCheckBoxOpenTinTxt0, "jCheckBoxOpenTinTxt0", isLoad);
		init.updateIni(jTextFieldOpenTinTxt0, "jTextFieldOpenTinTxt0", isLoad);
		init.updateIni(jCheckBoxOpenTinTxt1, "jCheckBoxOpenTinTxt1", isLoad);
		init.updateIni(jTextFieldOpenTinTxt1, "jTextFieldOpenTinTxt1", isLoad);
		init.updateIni(jCheckBoxOpenTinTxt2, "jCheckBoxOpenTinTxt2", isLoad);
		init.updateIni(jTextFieldOpenTinTxt2, "jTextFieldOpenTinTxt2", isLoad);
		
		init.updateIni(jCheckBoxHeader1, "jCheckBoxHeader1", isLoad);
		init.updateIni(jRadioButtonSaveDelimiterComma, "jRadioButtonSaveDelimiterComma", isLoad);
		init.updateIni(jRadioButtonSaveDelimiterSpace, "jRadioButtonSaveDelimiterSpace", isLoad);

		init.updateIni(jTextFieldSaveAnyOne, "jTextFieldSaveAnyOne", isLoad);
		// The no-argument save pairs with the no-argument read that the constructor uses when
		// iniFile is null.
		if (!isLoad)
		{
			if (file == null)
			{
				init.saveFile();
			}
			else
			{
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else
		{
			// 読み込み時のみ有効/無効を更新する
			updateEnabled();
		}
	}

	/**
	 * Enables each TIN folder's text field and picker button only while its checkbox is ticked;
	 * the three folders are independent. For example, unticking folder 1 disables its field and
	 * button, and getOpenTinTxt1 then returns null. No other control is enabled or disabled here.
	 */
	private void updateEnabled()
	{
		boolean isFolder0 = jCheckBoxOpenTinTxt0.isSelected();
		
		jTextFieldOpenTinTxt0.setEnabled(isFolder0);
		jButtonOpenTinTxt0.setEnabled(isFolder0);
		boolean isFolder1 = jCheckBoxOpenTinTxt1.isSelected();
		jTextFieldOpenTinTxt1.setEnabled(isFolder1);
		jButtonOpenTinTxt1.setEnabled(isFolder1);
		boolean isFolder2 = jCheckBoxOpenTinTxt2.isSelected();
		jTextFieldOpenTinTxt2.setEnabled(isFolder2);
		jButtonOpenTinTxt2.setEnabled(isFolder2);
	}
	/**
	 * 表示前の初期化
	 */
	void initialize()
	{
		// Syncs the TIN fields with their checkboxes before the dialog is shown.
		updateEnabled();
		// Clears any earlier OK so that closing the window without pressing a button reads as not
		// confirmed.
		isOK = false;
	}
	boolean isOK()
	{
		// True only after OK passed validation and the settings were saved.
		return isOK;
	}
	boolean isFileOrFolderFile()
	{
		// True for file mode and false for folder mode; the two buttons share one group.
		return jRadioButtonFileOrFolderFile.isSelected();
	}
	String getOpenAny()
	{
		// Holds a file or a folder path depending on isFileOrFolderFile.
		return jTextFieldOpenAny.getText();
	}
	boolean isFormatCsv()
	{
		return jRadioButtonFormatCsv.isSelected();
	}
	boolean isFormatTxt()
	{
		return jRadioButtonFormatTxt.isSelected();
	}
	boolean isFormatDat()
	{
		return jRadioButtonFormatDat.isSelected();
	}

	int getColumnIndexMathX()
	{
		// Zero-based selected index used directly as the column index; the Y and elevation getters
		// work the same way.
		return jComboBoxCoordXYX.getSelectedIndex();
	}
	
	int getColumnIndexMathY()
	{
		return jComboBoxCoordXYY.getSelectedIndex();
	}
	int getColumnIndexMathZ()
	{
		return jComboBoxCoordXYZ.getSelectedIndex();
	}
	int getHeaderRow()
	{
		// Tests the buttons from 0 to 11 and returns the first that is selected; because they
		// share a group, at most one can be.
		if (jRadioButtonHeaderRow00.isSelected())
		{
			return 0;
		}
		if (jRadioButtonHeaderRow01.isSelected())
		{
			return 1;
		}
		if (jRadioButtonHeaderRow02.isSelected())
		{
			return 2;
		}
		if (jRadioButtonHeaderRow03.isSelected())
		{
			return 3;
		}
		if (jRadioButtonHeaderRow04.isSelected())
		{
			return 4;
		}
		if (jRadioButtonHeaderRow05.isSelected())
		{
			return 5;
		}
		if (jRadioButtonHeaderRow06.isSelected())
		{
			return 6;
		}
		if (jRadioButtonHeaderRow07.isSelected())
		{
			return 7;
		}
		if (jRadioButtonHeaderRow08.isSelected())
		{
			return 8;
		}
		if (jRadioButtonHeaderRow09.isSelected())
		{
			return 9;
		}
		if (jRadioButtonHeaderRow10.isSelected())
		{
			return 10;
		}
		if (jRadioButtonHeaderRow11.isSelected())
		{
			return 11;
		}
		// When no button is selected, the method logs the case and falls back to 0 header rows.
		ErrorLog.println("CSVAddTinTxtFileName0Dialog::getHeaderRow unknown");
		return 0;
	}
	
	String getOpenTinTxt0()
	{
		// Returns the folder text only while the box is ticked and null otherwise. A ticked box
		// with an empty field returns "", so null and empty mean different things to the caller.
		if (jCheckBoxOpenTinTxt0.isSelected())
		{
			return jTextFieldOpenTinTxt0.getText();
		}
		return null;
	}
	String getOpenTinTxt1()
	{
		if (jCheckBoxOpenTinTxt1.isSelected())
		{
			return jTextFieldOpenTinTxt1.getText();
		}
		return null;
	}
	String getOpenTinTxt2()
	{
		if (jCheckBoxOpenTinTxt2.isSelected())
		{
			return jTextFieldOpenTinTxt2.getText();
		}
		return null;
	}
	
	boolean isHeader1()
	{
		return jCheckBoxHeader1.isSelected();
	}
	char getSaveDelimiter()
	{
		// Maps comma to ',' and space to ' '; if neither is selected, the method logs and falls
		// back to ','.
		if (jRadioButtonSaveDelimiterComma.isSelected())
		{
			return ',';
		}
		if (jRadioButtonSaveDelimiterSpace.isSelected())
		{
			return ' ';
		}
		ErrorLog.println("CSVAddTinTxtFileName0Dialog::getSaveDelimiter unknown");
		return ',';
	}
	
	String getSaveAnyOne()
	{
		return jTextFieldSaveAnyOne.getText();
	}
	/**
	 * Only the input path is required; the output path and the TIN folders are not checked here,
	 * and SwingUtil.checkString's result decides acceptance.
	 */
	private boolean checkValid()
	{
		// 入力（必須）
		if (!SwingUtil.checkString(menuName, "入力", jTextFieldOpenAny))
		{
			return false;
		}
		return true;
	}
	/**
	 * このDialogを画面の真ん中に配置する。
	 * 事前に大きさを pack 等で設定しておく。 
	 * @param cdFrame 親画面
	 *
	 */
	void setLocationToCenter(JFrame cdFrame)
	{
		//取得
		Dimension dialogSize = this.getSize();
		// The dialog must already have its size, from pack or similar, or the centering below uses
		// a zero size.
		Dimension frameSize = cdFrame.getSize();
		Dimension screenSize = this.getToolkit().getScreenSize();
		//位置を決定
		Point location = cdFrame.getLocation();
		// Moves the frame's corner by half the size difference. For example, a frame at (100, 50)
		// sized 800x600 with a 400x300 dialog gives an offset of (200, 150) and a position of
		// (300, 200).
		location.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		// Clamps the position so the dialog's right and bottom edges stay on screen, then to at
		// least 0; for a dialog wider than the screen, max wins and x becomes 0.
		location.x = Math.max(0, Math.min(location.x, screenSize.width - this.getSize().width));
		location.y = Math.max(0, Math.min(location.y, screenSize.height - this.getSize().height));
		//設定
		this.setLocation(location.x, location.y);
	}
	/**
	 * Validation comes first, so rejected input leaves the dialog open with nothing saved and isOK
	 * still false.
	 */
	private void processButtonOK()
	{
		if (!checkValid())
		{
			return;
		}
		// Saves the current values to the default settings before marking success and closing.
		updateIni(false, null);
		isOK = true;
		dispose();
	}
	private void processButtonCancel()
	{
		// Cancel saves nothing and closes.
		isOK = false;
		dispose();
	}
	/**
	 * 設定を保存
	 *
	 */
	private void processButtonInitSave()
	{
		// When no file comes back as null, nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null)
		{
			// Saving to a chosen file leaves the dialog open and isOK unchanged.
			updateIni(false, file);
		}
	}
	/**
	 * 設定を開く
	 *
	 */
	private void processButtonInitOpen()
	{
		// Loading a chosen file replaces the control values and refreshes the enabled state, but
		// neither closes the dialog nor sets isOK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null)
		{
			updateIni(true, file);
		}
	}
}
