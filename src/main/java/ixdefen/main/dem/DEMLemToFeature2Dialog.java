/*
 * Builds a modal Swing dialog that gathers the settings for one grid-processing run: an input
 * folder of lem+csv mesh data, a calculation range in metres, checkboxes choosing which items go
 * into the all-data outputs, and an output folder or shapefile path for each result item. Nothing
 * is computed here; the caller reads the choices through the package-private getters, and isOK()
 * tells whether the user confirmed with a valid input folder and range. Every text field and
 * checkbox is persisted through DialogInit by updateIni, which the constructor calls to load
 * stored values and processOk calls to store them, while the two settings buttons load from or
 * save to a user-chosen file. Browse buttons route through selectFolderSave or selectSaveShp with
 * a number that picks which text field receives the chosen path. initialize() clears isOK, so it
 * belongs before each showing of a reused instance.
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import ixdefen.file.csv.CSVFileFilter;
import ixdefen.file.shp.SHPFileFilter;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.LastFolder;
import ixdefen.util.StringUtil;

/**
 * Package-private, so only code in this package creates it; being a JDialog that jbInit makes
 * modal, showing it blocks the caller until the dialog is disposed.
 */
class DEMLemToFeature2Dialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * Used only to reach the land report when settings go to or come from an explicit file, and to
	 * seed the starting directory of the CSV and all-data shapefile choosers.
	 */
	private AppMediator appMediator;

	/**
	 * Set true only by processOk after checkValid passes; processCancel, initialize and the field
	 * default leave it false, and closing the window by its frame does not touch it.
	 */
	private boolean isOK;

	/**
	 * Built on first use by selectFolderOpenLem and then kept, so later openings start where the
	 * previous selection left off.
	 */
	private JFileChooser jFileChooserFolderOpenLem; // 入力フォルダ

	private final JTextField jTextFieldFolderOpenLem = new JTextField();

	/**
	 * Holds the calculation range as text; jbInit puts 10.0 in it, stored settings may replace
	 * that, and checkValid requires it to parse as a double before OK closes the dialog.
	 */
	private final JTextField jTextFieldHalfSize = new JTextField();

	/**
	 * The number in each jTextFieldFolderSaveNN name is the number its browse button passes to
	 * selectFolderSave or selectSaveShp, and the field name is also the key updateIni stores it
	 * under.
	 */
	private final JTextField jTextFieldFolderSave02 = new JTextField();

	private final JTextField jTextFieldFolderSave03 = new JTextField();

	private final JTextField jTextFieldFolderSave04 = new JTextField();

	private final JTextField jTextFieldFolderSave05 = new JTextField();

	private final JTextField jTextFieldFolderSave06 = new JTextField();

	private final JTextField jTextFieldFolderSave07 = new JTextField();

	private final JTextField jTextFieldFolderSave08 = new JTextField();

	private final JTextField jTextFieldFolderSave09 = new JTextField();

	private final JTextField jTextFieldFolderSave10 = new JTextField();

	private final JTextField jTextFieldFolderSave12 = new JTextField();

	private final JTextField jTextFieldFolderSave13 = new JTextField();

	private final JTextField jTextFieldFolderSave14 = new JTextField();

	private final JTextField jTextFieldFolderSave15 = new JTextField();

	private final JTextField jTextFieldFolderSave22 = new JTextField();

	private final JTextField jTextFieldFolderSave23 = new JTextField();

	private final JTextField jTextFieldFolderSave24 = new JTextField();

	private final JTextField jTextFieldFolderSave25 = new JTextField();

	/**
	 * One chooser shared by every folder browse button, so each opening starts in the folder the
	 * previous one picked, whichever row it was for.
	 */
	private JFileChooser jFileChooserFolderSave; // 出力フォルダ

	/**
	 * Built lazily by selectSaveCsvAll and reused afterwards.
	 */
	private JFileChooser jFileChooserSaveCsvAll; // 出力CSV

	/**
	 * Shared by the all-data shapefile button and by the buttons for rows 14 and 15, all of which
	 * go through selectSaveShp.
	 */
	private JFileChooser jFileChooserSaveShpAll; // 出力SHP

	private final JTextField jTextFieldSaveCsvAll = new JTextField(); // 出力CSV

	private final JTextField jTextFieldSaveShpAll = new JTextField(); // 出力SHP

	private final JButton jButtonFolderSave14 = new JButton();

	private final JPanel jPanelSouth = new JPanel();

	private final JButton jButtonOk = new JButton();

	private final JButton jButtonCancel = new JButton();

	private final JPanel jPanelCenter = new JPanel();

	private final BorderLayout borderLayout1 = new BorderLayout();

	private final JButton jButtonFolderOpenLem = new JButton();

	private final JPanel jPanelFolderOpenLem = new JPanel();

	private final BorderLayout borderLayout3 = new BorderLayout();

	private final JButton jButtonFolderSave06 = new JButton();

	private final JPanel jPanelFolderSave06 = new JPanel();

	private final BorderLayout borderLayout5 = new BorderLayout();

	private final JButton jButtonInitSave = new JButton();

	private final JButton jButtonInitOpen = new JButton();

	private final JPanel jPanelHalfSize = new JPanel();

	private final BorderLayout borderLayout6 = new BorderLayout();

	private final JButton jButtonFolderSave07 = new JButton();

	private final JPanel jPanelFolderSave07 = new JPanel();

	private final BorderLayout borderLayout7 = new BorderLayout();

	private final JButton jButtonSaveCsvAll = new JButton();

	private final JPanel jPanelSaveCsvAll = new JPanel();

	private final JPanel jPanelSaveShpAll = new JPanel();

	private final BorderLayout borderLayout8 = new BorderLayout();

	private final JButton jButtonSaveShpAll = new JButton();

	private final BorderLayout borderLayout9 = new BorderLayout();

	private final JButton jButtonFolderSave05 = new JButton();

	private final JPanel jPanelFolderSave05 = new JPanel();

	private final BorderLayout borderLayout11 = new BorderLayout();

	private final JButton jButtonFolderSave09 = new JButton();

	private final JPanel jPanelFolderSave09 = new JPanel();

	private final JButton jButtonFolderSave02 = new JButton();

	private final JPanel jPanelFolderSave02 = new JPanel();

	private final BorderLayout borderLayout12 = new BorderLayout();

	private final JPanel jPanelOutput0 = new JPanel();

	private final JButton jButtonFolderSave03 = new JButton();

	private final JPanel jPanelFolderSave03 = new JPanel();

	private final BorderLayout borderLayout13 = new BorderLayout();

	/**
	 * Layout of the group-0 output panel; jbInit gives it a single column so rows stack
	 * vertically.
	 */
	private final GridLayout gridLayout1 = new GridLayout();

	private final JPanel jPanelCenterWest = new JPanel();

	private final JButton jButtonFolderSave12 = new JButton();

	private final BorderLayout borderLayout14 = new BorderLayout();

	private final JPanel jPanelFolderSave12 = new JPanel();

	private final JButton jButtonFolderSave13 = new JButton();

	private final BorderLayout borderLayout15 = new BorderLayout();

	private final JPanel jPanelFolderSave13 = new JPanel();

	private final JPanel jPanelSaveField = new JPanel();

	private final GridLayout gridLayout2 = new GridLayout();

	/**
	 * Checkbox numbers match the folder field numbers for the same item; each box's name is also
	 * its updateIni key and its isSaveFieldNN getter.
	 */
	private final JCheckBox jCheckBoxSaveField02 = new JCheckBox();

	private final JCheckBox jCheckBoxSaveField03 = new JCheckBox();

	private final JCheckBox jCheckBoxSaveField04 = new JCheckBox();

	private final JCheckBox jCheckBoxSaveField05 = new JCheckBox();

	private final JCheckBox jCheckBoxSaveField06 = new JCheckBox();

	private final JCheckBox jCheckBoxSaveField07 = new JCheckBox();

	private final JCheckBox jCheckBoxSaveField08 = new JCheckBox();

	private final JCheckBox jCheckBoxSaveField09 = new JCheckBox();

	private final JCheckBox jCheckBoxSaveField12 = new JCheckBox();

	private final JCheckBox jCheckBoxSaveField13 = new JCheckBox();

	private final BorderLayout borderLayout16 = new BorderLayout();

	private final JPanel jPanelFolderSave14 = new JPanel();

	private final BorderLayout borderLayout17 = new BorderLayout();

	private final JButton jButtonFolderSave15 = new JButton();

	private final JPanel jPanelFolderSave15 = new JPanel();

	private final JPanel jPanelFolderSave08 = new JPanel();

	private final BorderLayout borderLayout18 = new BorderLayout();

	private final JButton jButtonFolderSave08 = new JButton();

	private final JPanel jPanelOutput1 = new JPanel();

	private final GridLayout gridLayout3 = new GridLayout();

	private final JButton jButtonFolderSave04 = new JButton();

	private final BorderLayout borderLayout19 = new BorderLayout();

	private final JPanel jPanelFolderSave04 = new JPanel();

	private final JPanel jPanelOutput2 = new JPanel();

	private final GridLayout gridLayout4 = new GridLayout();

	private final JButton jButtonFolderSave22 = new JButton();

	private final BorderLayout borderLayout22 = new BorderLayout();

	private final JPanel jPanelFolderSave22 = new JPanel();

	private final JButton jButtonFolderSave23 = new JButton();

	private final BorderLayout borderLayout23 = new BorderLayout();

	private final JPanel jPanelFolderSave23 = new JPanel();

	private final JCheckBox jCheckBoxSaveField22 = new JCheckBox();

	private final JCheckBox jCheckBoxSaveField23 = new JCheckBox();

	private final JButton jButtonFolderSave24 = new JButton();

	private final BorderLayout borderLayout24 = new BorderLayout();

	private final JPanel jPanelFolderSave24 = new JPanel();

	private final JCheckBox jCheckBoxSaveField24 = new JCheckBox();

	private final JButton jButtonFolderSave25 = new JButton();

	private final BorderLayout borderLayout25 = new BorderLayout();

	private final JPanel jPanelFolderSave25 = new JPanel();

	private final JCheckBox jCheckBoxSaveField25 = new JCheckBox();

	private final JPanel jPanelFolderSave10 = new JPanel();

	private final JButton jButtonFolderSave10 = new JButton();

	/**
	 * Unlike every other checkbox, jbInit never selects this one, so it starts unchecked unless
	 * stored settings say otherwise.
	 */
	private final JCheckBox jCheckBoxSaveField10 = new JCheckBox();

	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * The west column holds input settings at the top, the all-data outputs at the bottom and the
	 * checkbox list between; the east column stacks two output groups.
	 */
	private final JPanel jPanelCenterWestNorth = new JPanel();

	private final JPanel jPanelCenterWestSouth = new JPanel();

	private final JPanel jPanelCenterEast = new JPanel();

	/**
	 * Builds the widgets first and then loads stored settings into them; the title is set before
	 * either step because updateIni creates its DialogInit from getTitle().
	 */
	DEMLemToFeature2Dialog(String theTitle, AppMediator argAppMediator)
	{
		super();
		setTitle(theTitle);

		appMediator = argAppMediator;

		// A failure inside jbInit is only printed, so construction goes on and the dialog may be
		// left partly built.
		try
		{
			jbInit();
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		// Loading after jbInit lets stored values override the defaults jbInit wrote, such as the
		// 10.0 range and the checked boxes.
		updateIni(true, null);
	}

	/**
	 * Builds the whole widget tree and wires each button to its handler; each output row is a
	 * titled panel with its text field in CENTER and a browse button in EAST, and the order of add
	 * calls decides the order rows appear in their grid.
	 */
	private void jbInit() throws Exception
	{
		getContentPane().setLayout(borderLayout1);

		jButtonOk.setText("OK");
		// OK goes through processOk, which may keep the dialog open if validation fails.
		jButtonOk.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				processOk();
			}
		});

		jButtonCancel.setText("キャンセル");
		// Cancel closes without saving anything to the default settings store.
		jButtonCancel.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				processCancel();
			}
		});

		// Closing through the window frame disposes the dialog without calling processCancel, so
		// isOK keeps whatever value it had.
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		// Because the dialog is modal, the code that shows it waits until processOk or
		// processCancel disposes it.
		this.setModal(true); // モーダルの設定

		jTextFieldFolderSave06.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonFolderSave06.setText("選択...");
		jButtonFolderSave06.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Each folder button passes its own row number; selectFolderSave writes the chosen
				// path into the text field with that number, here jTextFieldFolderSave06.
				selectFolderSave(6);
			}
		});
		jPanelFolderSave06.setBorder(new TitledBorder(null,
				"地上開度のpngとcsv(出力フォルダ)", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelFolderSave06.setLayout(borderLayout5);

		jButtonInitSave.setText("設定を保存");
		// Saving settings to a file does not validate the fields and does not close the dialog.
		jButtonInitSave.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				processInitSave();
			}
		});

		jButtonInitOpen.setText("設定を開く");
		// Opening a settings file replaces the widget values but leaves isOK unchanged.
		jButtonInitOpen.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				processInitOpen();
			}
		});
		jTextFieldFolderSave07.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonFolderSave07.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				selectFolderSave(7);
			}
		});
		jButtonFolderSave07.setText("選択...");
		jPanelFolderSave07.setBorder(new TitledBorder(null,
				"地下開度のpngとcsv(出力フォルダ)", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelFolderSave07.setLayout(borderLayout6);
		jButtonFolderSave05.setText("選択...");
		jButtonFolderSave05.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				selectFolderSave(5);
			}
		});
		jPanelFolderSave05.setBorder(new TitledBorder(null,
				"ラプラシアンのpngとcsv(出力フォルダ)", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelFolderSave05.setLayout(borderLayout9);
		jTextFieldFolderSave05.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonFolderSave09.setText("選択...");
		jButtonFolderSave09.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				selectFolderSave(9);
			}
		});
		jPanelFolderSave09.setBorder(new TitledBorder(null,
				"尾根谷度のpngとcsv(出力フォルダ)", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelFolderSave09.setLayout(borderLayout11);
		jTextFieldFolderSave09.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonFolderSave02.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				selectFolderSave(2);
			}
		});
		jButtonFolderSave02.setText("選択...");
		jPanelFolderSave02.setBorder(new TitledBorder(null,
				"斜面勾配のpngとcsv(出力フォルダ)", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelFolderSave02.setLayout(borderLayout12);
		jTextFieldFolderSave02.setHorizontalAlignment(SwingConstants.LEFT);

		// Titled panel grouping the output rows of group 0; its black title color is given
		// explicitly rather than taken from the look and feel.
		jPanelOutput0.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"0 (地震による斜面崩壊危険度評価…)", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOutput0.setLayout(gridLayout1);
		jButtonFolderSave03.setText("選択...");
		jButtonFolderSave03.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				selectFolderSave(3);
			}
		});
		jPanelFolderSave03.setBorder(new TitledBorder(null, "斜面方位のpngとcsv(出力)", TitledBorder.LEADING, TitledBorder.TOP,
				null, null));
		jPanelFolderSave03.setLayout(borderLayout13);
		jTextFieldFolderSave03.setHorizontalAlignment(SwingConstants.LEFT);
		// A single column, so the group-0 rows stack top to bottom in the order they are added.
		gridLayout1.setColumns(1);
		gridLayout1.setRows(10);
		jPanelCenterWest.setBorder(BorderFactory.createEtchedBorder());

		jPanelFolderSave08.setBorder(new TitledBorder(null, "平均曲率のpngとcsv(出力", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelFolderSave08.setLayout(borderLayout18);
		jTextFieldFolderSave08.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonFolderSave08.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				selectFolderSave(8);
			}
		});
		jButtonFolderSave08.setText("選択...");
		jButtonFolderSave04.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				selectFolderSave(4);
			}
		});
		jButtonFolderSave04.setText("選択...");
		jPanelFolderSave04.setBorder(new TitledBorder(null, "偏差のpngとcsv(出力)", TitledBorder.LEADING, TitledBorder.TOP,
				null, null));
		jPanelFolderSave04.setLayout(borderLayout19);
		jTextFieldFolderSave04.setHorizontalAlignment(SwingConstants.LEFT);

		// Each row's text field takes the CENTER so it stretches with the panel, while its browse
		// button keeps its preferred width in EAST.
		jPanelFolderSave09.add(jTextFieldFolderSave09, BorderLayout.CENTER);
		jPanelFolderSave09.add(jButtonFolderSave09, BorderLayout.EAST);
		jPanelFolderSave08.add(jTextFieldFolderSave08, BorderLayout.CENTER);
		jPanelFolderSave08.add(jButtonFolderSave08, BorderLayout.EAST);
		jPanelFolderSave07.add(jTextFieldFolderSave07, BorderLayout.CENTER);
		jPanelFolderSave07.add(jButtonFolderSave07, BorderLayout.EAST);
		jPanelFolderSave06.add(jTextFieldFolderSave06, BorderLayout.CENTER);
		jPanelFolderSave06.add(jButtonFolderSave06, BorderLayout.EAST);
		jPanelFolderSave04.add(jTextFieldFolderSave04, BorderLayout.CENTER);
		jPanelFolderSave04.add(jButtonFolderSave04, BorderLayout.EAST);
		jPanelFolderSave05.add(jTextFieldFolderSave05, BorderLayout.CENTER);
		jPanelFolderSave05.add(jButtonFolderSave05, BorderLayout.EAST);
		jPanelFolderSave03.add(jTextFieldFolderSave03, BorderLayout.CENTER);
		jPanelFolderSave03.add(jButtonFolderSave03, BorderLayout.EAST);

		jPanelFolderSave02.add(jTextFieldFolderSave02, BorderLayout.CENTER);
		jPanelFolderSave02.add(jButtonFolderSave02, BorderLayout.EAST);
		jPanelFolderSave04.add(jTextFieldFolderSave04, BorderLayout.CENTER);
		jPanelFolderSave04.add(jButtonFolderSave04, BorderLayout.EAST);

		// The west column uses BorderLayout so the checkbox list in CENTER takes whatever height
		// the NORTH and SOUTH panels leave.
		jPanelCenterWest.setLayout(new BorderLayout(0, 0));
		jPanelCenterWest.add(jPanelCenterWestNorth, BorderLayout.NORTH);
		// Two equal rows: the input folder panel first, then the calculation range panel.
		jPanelCenterWestNorth.setLayout(new GridLayout(2, 0, 0, 0));

		// The input folder has its own chooser and handler, separate from the output folders, so
		// its remembered directory is kept apart.
		jButtonFolderOpenLem.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				selectFolderOpenLem();
			}
		});
		jButtonFolderOpenLem.setText("選択...");
		jTextFieldFolderOpenLem.setHorizontalAlignment(SwingConstants.LEFT);

		jPanelCenterWestNorth.add(jPanelFolderOpenLem);

		jPanelFolderOpenLem.setBorder(new TitledBorder(null, "グリッドデータ(メッシュ形式lem+csv)(入力フォルダ)", TitledBorder.LEADING, TitledBorder.TOP,
				null, null));
		jPanelFolderOpenLem.setLayout(borderLayout3);
		jPanelFolderOpenLem.add(jTextFieldFolderOpenLem, BorderLayout.CENTER);
		jPanelFolderOpenLem.add(jButtonFolderOpenLem, BorderLayout.EAST);

		jTextFieldHalfSize.setText("10.0");
		jTextFieldHalfSize.setHorizontalAlignment(SwingConstants.RIGHT);

		jPanelCenterWestNorth.add(jPanelHalfSize);
		jPanelHalfSize.setBorder(new TitledBorder(null, "計算範囲(半径に相当)(m)", TitledBorder.LEADING, TitledBorder.TOP, null,
				null));
		// Five columns with a single component make the range field take one fifth of the panel
		// width; with rows set to 0, GridLayout adds rows only as needed.
		jPanelHalfSize.setLayout(new GridLayout(0, 5, 0, 0));

		jPanelHalfSize.add(jTextFieldHalfSize);

		jPanelSaveField.setBorder(new TitledBorder(null, "全データ出力での出力項目", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelSaveField.setLayout(gridLayout2);

		// Every checkbox except number 10 starts selected here, before stored settings are
		// applied.
		jCheckBoxSaveField02.setSelected(true);
		jCheckBoxSaveField02.setText("0 斜面勾配");
		// Fifteen single-column rows match the fifteen checkboxes added below, so each box gets
		// one row in add order.
		gridLayout2.setColumns(1);
		gridLayout2.setRows(15);
		jCheckBoxSaveField03.setText("0 斜面方位");
		jCheckBoxSaveField03.setSelected(true);

		jCheckBoxSaveField05.setText("0 ラプラシアン");
		jCheckBoxSaveField05.setSelected(true);

		jCheckBoxSaveField06.setText("0 地上開度");
		jCheckBoxSaveField06.setSelected(true);
		jCheckBoxSaveField07.setSelected(true);
		jCheckBoxSaveField07.setText("0 地下開度");
		jCheckBoxSaveField09.setText("0 尾根谷度");
		jCheckBoxSaveField09.setSelected(true);

		jCheckBoxSaveField12.setSelected(true);
		jCheckBoxSaveField12.setText("D-Infinity 斜面勾配");
		jCheckBoxSaveField13.setText("D-Infinity 斜面方位");
		jCheckBoxSaveField13.setSelected(true);

		jCheckBoxSaveField08.setText("0 平均曲率");
		jCheckBoxSaveField08.setSelected(true);
		jCheckBoxSaveField04.setSelected(true);
		jCheckBoxSaveField04.setText("0 偏差");
		jCheckBoxSaveField22.setText("2 斜面勾配");

		jCheckBoxSaveField22.setSelected(true);
		jCheckBoxSaveField23.setSelected(true);
		jCheckBoxSaveField23.setText("2 斜面方位");
		jCheckBoxSaveField24.setText("2 メキシカンハット");
		jCheckBoxSaveField24.setSelected(true);
		jCheckBoxSaveField25.setSelected(true);
		jCheckBoxSaveField25.setText("2 固有値比");

		{
			// Add order sets the top-to-bottom order of the list: group 0 items, then D-Infinity,
			// then group 2.
			jPanelSaveField.add(jCheckBoxSaveField02, null);
			jPanelSaveField.add(jCheckBoxSaveField03, null);

			jPanelSaveField.add(jCheckBoxSaveField04, null);
			jPanelSaveField.add(jCheckBoxSaveField05, null);

			jPanelSaveField.add(jCheckBoxSaveField06, null);
			jPanelSaveField.add(jCheckBoxSaveField07, null);
			jPanelSaveField.add(jCheckBoxSaveField08, null);
			jPanelSaveField.add(jCheckBoxSaveField09, null);

			jCheckBoxSaveField10.setText("0 尾根谷度の相対変化値");

			jPanelSaveField.add(jCheckBoxSaveField10);

			jPanelSaveField.add(jCheckBoxSaveField12, null);
			jPanelSaveField.add(jCheckBoxSaveField13, null);

			jPanelSaveField.add(jCheckBoxSaveField22, null);
			jPanelSaveField.add(jCheckBoxSaveField23, null);
			jPanelSaveField.add(jCheckBoxSaveField24, null);
			jPanelSaveField.add(jCheckBoxSaveField25, null);

			jPanelCenterWest.add(jPanelSaveField, BorderLayout.CENTER);
		}

		// Rows 02 to 09 go in numeric order; row 10 is added later in jbInit, so it appears after
		// row 09.
		jPanelOutput0.add(jPanelFolderSave02, null);
		jPanelOutput0.add(jPanelFolderSave03, null);
		jPanelOutput0.add(jPanelFolderSave04, null);
		jPanelOutput0.add(jPanelFolderSave05, null);
		jPanelOutput0.add(jPanelFolderSave06, null);
		jPanelOutput0.add(jPanelFolderSave07, null);
		jPanelOutput0.add(jPanelFolderSave08, null);
		jPanelOutput0.add(jPanelFolderSave09, null);

		jPanelCenter.setLayout(new BorderLayout(0, 0));
		// In WEST the input and checkbox column keeps its preferred width, and the group-0 rows in
		// CENTER take the remaining space.
		jPanelCenter.add(jPanelCenterWest, BorderLayout.WEST);
		jPanelCenterWest.add(jPanelCenterWestSouth, BorderLayout.SOUTH);
		// Two rows: the all-data CSV panel above the all-data shapefile panel.
		jPanelCenterWestSouth.setLayout(new GridLayout(2, 0, 0, 0));

		//////////////////////////////////////////////////////
		//
		// 結果をひとつのCSVにも出力する。
		//
		//////////////////////////////////////////////////////

		jButtonSaveCsvAll.setText("選択...");
		jButtonSaveCsvAll.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The all-data CSV has its own chooser with a CSV filter, separate from the
				// shapefile chooser.
				selectSaveCsvAll();
			}
		});

		jPanelCenterWestSouth.add(jPanelSaveCsvAll);
		jPanelSaveCsvAll.setBorder(new TitledBorder(null,
				"全データをひとつのCSVに出力する", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelSaveCsvAll.setLayout(borderLayout7);
		jTextFieldSaveCsvAll.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveCsvAll.add(jTextFieldSaveCsvAll, BorderLayout.CENTER);
		jPanelSaveCsvAll.add(jButtonSaveCsvAll, BorderLayout.EAST);

		//////////////////////////////////////////////////////
		//
		// 結果をひとつのSHPにも出力する。
		//
		//////////////////////////////////////////////////////

		jPanelCenterWestSouth.add(jPanelSaveShpAll);

		jPanelSaveShpAll.setBorder(new TitledBorder(null,
				"全データをひとつのシェープファイルに出力する", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelSaveShpAll.setLayout(borderLayout8);
		jTextFieldSaveShpAll.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveShpAll.setText("選択...");
		jButtonSaveShpAll.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// 99 tells selectSaveShp to write into the all-data shapefile field instead of a
				// per-item field.
				selectSaveShp(99);
			}
		});
		jPanelSaveShpAll.add(jTextFieldSaveShpAll, BorderLayout.CENTER);
		jPanelSaveShpAll.add(jButtonSaveShpAll, BorderLayout.EAST);

		jPanelCenter.add(jPanelOutput0, BorderLayout.CENTER);

		jPanelFolderSave10.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"),
				"尾根谷度の相対変化値のpngとcsv(出力フォルダ)",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0,
						0)));
		// Added after the other group-0 rows, so row 10 is the last one in that grid.
		jPanelOutput0.add(jPanelFolderSave10);
		jPanelFolderSave10.setLayout(new BorderLayout());

		jTextFieldFolderSave10.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelFolderSave10.add(jTextFieldFolderSave10, BorderLayout.CENTER);

		jButtonFolderSave10.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				selectFolderSave(10);
			}
		});

		jButtonFolderSave10.setText("選択...");
		jPanelFolderSave10.add(jButtonFolderSave10, BorderLayout.EAST);

		// South row order is OK, Cancel, save settings, open settings, then help.
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);

		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The class name is passed as the help key, so renaming the class leaves the help
				// lookup unchanged unless this string changes too.
				DialogHelp.processHelp("DEMLemToFeature2Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelCenter.add(jPanelCenterEast, BorderLayout.EAST);
		// Two equal rows: the D-Infinity group above group 2.
		jPanelCenterEast.setLayout(new GridLayout(2, 0, 0, 0));

		jButtonFolderSave12.setText("選択...");
		jButtonFolderSave12.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				selectFolderSave(12);
			}
		});
		jPanelFolderSave12.setBorder(new TitledBorder(null,
				"D-Infinity 斜面勾配のpngとcsv(出力フォルダ)", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelFolderSave12.setLayout(borderLayout14);
		jTextFieldFolderSave12.setHorizontalAlignment(SwingConstants.LEFT);

		jButtonFolderSave13.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				selectFolderSave(13);
			}
		});
		jButtonFolderSave13.setText("選択...");
		jTextFieldFolderSave13.setHorizontalAlignment(SwingConstants.LEFT);

		jPanelFolderSave13.setBorder(new TitledBorder(null,
				"D-Infinity 斜面方位のpngとcsv(出力)", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelFolderSave13.setLayout(borderLayout15);

		jButtonFolderSave14.setText("選択...");
		jButtonFolderSave14.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Rows 14 and 15 hold shapefile paths rather than folders, so they use the
				// shapefile chooser even though their fields and getters carry FolderSave in the
				// name.
				selectSaveShp(14);
			}
		});

		jPanelFolderSave14.setBorder(new TitledBorder(null,
				"D-Infinity 流下方向のポリラインシェープファイル(出力)", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelFolderSave14.setLayout(borderLayout16);
		jTextFieldFolderSave14.setHorizontalAlignment(SwingConstants.LEFT);

		jButtonFolderSave15.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				selectSaveShp(15);
			}
		});
		jButtonFolderSave15.setText("選択...");
		jPanelFolderSave15.setBorder(new TitledBorder(null,
				"D-Infinity 集水面積のポリゴンシェープファイル", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelFolderSave15.setLayout(borderLayout17);
		jTextFieldFolderSave15.setHorizontalAlignment(SwingConstants.LEFT);

		jPanelCenterEast.add(jPanelOutput1);
		jPanelOutput1.setBorder(new TitledBorder(null,
				"D (表層崩壊に起因する土石流…)", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelOutput1.setLayout(gridLayout3);
		// Five single-column rows for the D-Infinity group, filled in add order below.
		gridLayout3.setColumns(1);
		gridLayout3.setRows(5);

		jPanelFolderSave15
				.add(jTextFieldFolderSave15, BorderLayout.CENTER);
		jPanelFolderSave15.add(jButtonFolderSave15, BorderLayout.EAST);
		jPanelFolderSave14.add(jTextFieldFolderSave14, BorderLayout.CENTER);
		jPanelFolderSave14.add(jButtonFolderSave14, BorderLayout.EAST);
		jPanelFolderSave13.add(jTextFieldFolderSave13, BorderLayout.CENTER);
		jPanelFolderSave13.add(jButtonFolderSave13, BorderLayout.EAST);
		jPanelFolderSave12.add(jTextFieldFolderSave12, BorderLayout.CENTER);
		jPanelFolderSave12.add(jButtonFolderSave12, BorderLayout.EAST);

		jPanelOutput1.add(jPanelFolderSave12, null);
		jPanelOutput1.add(jPanelFolderSave13, null);
		jPanelOutput1.add(jPanelFolderSave14, null);
		jPanelOutput1.add(jPanelFolderSave15, null);

		jPanelCenterEast.add(jPanelOutput2);
		jPanelOutput2.setBorder(new TitledBorder(null,
				"2 (地すべり地における航空レーザ測量…)", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));

		jPanelOutput2.setLayout(gridLayout4);

		jButtonFolderSave22.setText("選択...");
		jButtonFolderSave22.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				selectFolderSave(22);
			}
		});
		jPanelFolderSave22.setBorder(new TitledBorder(null,
				"傾斜勾配の.pngとcsv(出力フォルダ)", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelFolderSave22.setLayout(borderLayout22);

		jTextFieldFolderSave22.setHorizontalAlignment(SwingConstants.LEFT);
		// Five single-column rows for group 2, filled in add order below.
		gridLayout4.setColumns(1);
		gridLayout4.setRows(5);
		jTextFieldFolderSave23.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonFolderSave23.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				selectFolderSave(23);
			}
		});
		jButtonFolderSave23.setText("選択...");
		jPanelFolderSave23.setBorder(new TitledBorder(null,
				"斜面方位のpngとcsv(出力フォルダ)", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelFolderSave23.setLayout(borderLayout23);

		jButtonFolderSave24.setText("選択...");
		jButtonFolderSave24.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				selectFolderSave(24);
			}
		});

		jPanelFolderSave24.setBorder(new TitledBorder(null,
				"メキシカンハットのpngとcsv(出力フォルダ)", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelFolderSave24.setLayout(borderLayout24);
		jTextFieldFolderSave24.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonFolderSave25.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				selectFolderSave(25);
			}
		});
		jButtonFolderSave25.setText("選択...");
		jPanelFolderSave25.setBorder(new TitledBorder(null, "固有値比のpngとcsv(出力)", TitledBorder.LEADING, TitledBorder.TOP,
				null, null));
		jPanelFolderSave25.setLayout(borderLayout25);
		jTextFieldFolderSave25.setHorizontalAlignment(SwingConstants.LEFT);

		jPanelFolderSave23.add(jTextFieldFolderSave23, BorderLayout.CENTER);
		jPanelFolderSave23.add(jButtonFolderSave23, BorderLayout.EAST);
		jPanelFolderSave22.add(jTextFieldFolderSave22, BorderLayout.CENTER);
		jPanelFolderSave22.add(jButtonFolderSave22, BorderLayout.EAST);
		jPanelFolderSave24.add(jTextFieldFolderSave24, BorderLayout.CENTER);
		jPanelFolderSave24.add(jButtonFolderSave24, BorderLayout.EAST);
		jPanelFolderSave25.add(jTextFieldFolderSave25, BorderLayout.CENTER);
		jPanelFolderSave25.add(jButtonFolderSave25, BorderLayout.EAST);

		// Group 2 rows appear in the order 22, 23, 24, 25.
		jPanelOutput2.add(jPanelFolderSave22, null);
		jPanelOutput2.add(jPanelFolderSave23, null);
		jPanelOutput2.add(jPanelFolderSave24, null);
		jPanelOutput2.add(jPanelFolderSave25, null);

	}

	/**
	 * Moves every text field and checkbox between the widgets and a DialogInit settings store;
	 * isLoad chooses the direction and fileLoad chooses between the default store and an explicit
	 * file.
	 */
	private void updateIni(boolean isLoad, File fileLoad)
	{
		DialogInit dialogInit = new DialogInit(this.getTitle());

		// When loading, the file must be read before the per-widget calls so they have stored
		// values to copy into the widgets.
		if (isLoad)
		{
			if (fileLoad == null)
			{
				dialogInit.readFile();
			} else
			{
				// An explicit file is addressed by absolute path and read together with the
				// application's land report.
				dialogInit.readFile(fileLoad.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// One call per widget serves both directions, so loading and saving always use the same
		// key, and each key text equals the field name.
		dialogInit.updateIni(jTextFieldFolderOpenLem, "jTextFieldFolderOpenLem", isLoad);
		dialogInit.updateIni(jTextFieldHalfSize, "jTextFieldHalfSize", isLoad);
		dialogInit.updateIni(jCheckBoxSaveField02, "jCheckBoxSaveField02", isLoad);
		dialogInit.updateIni(jCheckBoxSaveField03, "jCheckBoxSaveField03", isLoad);
		dialogInit.updateIni(jCheckBoxSaveField04, "jCheckBoxSaveField04", isLoad);
		dialogInit.updateIni(jCheckBoxSaveField05, "jCheckBoxSaveField05", isLoad);
		dialogInit.updateIni(jCheckBoxSaveField06, "jCheckBoxSaveField06", isLoad);
		dialogInit.updateIni(jCheckBoxSaveField07, "jCheckBoxSaveField07", isLoad);
		dialogInit.updateIni(jCheckBoxSaveField08, "jCheckBoxSaveField08", isLoad);
		dialogInit.updateIni(jCheckBoxSaveField09, "jCheckBoxSaveField09", isLoad);
		dialogInit.updateIni(jCheckBoxSaveField10, "jCheckBoxSaveField10", isLoad);
		dialogInit.updateIni(jCheckBoxSaveField12, "jCheckBoxSaveField12", isLoad);
		dialogInit.updateIni(jCheckBoxSaveField13, "jCheckBoxSaveField13", isLoad);
		dialogInit.updateIni(jCheckBoxSaveField22, "jCheckBoxSaveField22", isLoad);
		dialogInit.updateIni(jCheckBoxSaveField23, "jCheckBoxSaveField23", isLoad);
		dialogInit.updateIni(jCheckBoxSaveField24, "jCheckBoxSaveField24", isLoad);
		dialogInit.updateIni(jCheckBoxSaveField25, "jCheckBoxSaveField25", isLoad);
		dialogInit.updateIni(jTextFieldSaveCsvAll, "jTextFieldSaveCsvAll", isLoad);
		dialogInit.updateIni(jTextFieldSaveShpAll, "jTextFieldSaveShpAll", isLoad);
		dialogInit.updateIni(jTextFieldFolderSave02, "jTextFieldFolderSave02", isLoad);
		dialogInit.updateIni(jTextFieldFolderSave03, "jTextFieldFolderSave03", isLoad);
		dialogInit.updateIni(jTextFieldFolderSave04, "jTextFieldFolderSave04", isLoad);
		dialogInit.updateIni(jTextFieldFolderSave05, "jTextFieldFolderSave05", isLoad);
		dialogInit.updateIni(jTextFieldFolderSave06, "jTextFieldFolderSave06", isLoad);
		dialogInit.updateIni(jTextFieldFolderSave07, "jTextFieldFolderSave07", isLoad);
		dialogInit.updateIni(jTextFieldFolderSave08, "jTextFieldFolderSave08", isLoad);
		dialogInit.updateIni(jTextFieldFolderSave09, "jTextFieldFolderSave09", isLoad);
		dialogInit.updateIni(jTextFieldFolderSave10, "jTextFieldFolderSave10", isLoad);
		dialogInit.updateIni(jTextFieldFolderSave12, "jTextFieldFolderSave12", isLoad);
		dialogInit.updateIni(jTextFieldFolderSave13, "jTextFieldFolderSave13", isLoad);
		dialogInit.updateIni(jTextFieldFolderSave14, "jTextFieldFolderSave14", isLoad);
		dialogInit.updateIni(jTextFieldFolderSave15, "jTextFieldFolderSave15", isLoad);
		dialogInit.updateIni(jTextFieldFolderSave22, "jTextFieldFolderSave22", isLoad);
		dialogInit.updateIni(jTextFieldFolderSave23, "jTextFieldFolderSave23", isLoad);
		dialogInit.updateIni(jTextFieldFolderSave24, "jTextFieldFolderSave24", isLoad);
		dialogInit.updateIni(jTextFieldFolderSave25, "jTextFieldFolderSave25", isLoad);

		// When saving, the write comes only after every widget has been copied into the store, so
		// the file holds the current values.
		if (!isLoad)
		{
			if (fileLoad == null)
			{
				dialogInit.saveFile();
			} else
			{
				dialogInit.saveFile(fileLoad.getAbsolutePath(), appMediator.getLandReport());
			}

		} else
		{
			// After a load, enabled states are refreshed from the new values.
			updateEnabled();
		}
	}

	private void updateEnabled()
	{
	}

	/**
	 * Clears isOK so an earlier OK on this instance does not count for the next showing.
	 */
	void initialize()
	{
		updateEnabled();
		isOK = false;
	}

	/**
	 * Checks only the input folder and then the calculation range, stopping at the first failure;
	 * the title and the label text go to SwingUtil for its message. Output paths and checkboxes
	 * are not checked, so OK can close with them empty.
	 */
	private boolean checkValid()
	{
		if (!SwingUtil.checkString(getTitle(), "グリッドデータ(メッシュ形式lem+csv)(入力)",
				jTextFieldFolderOpenLem))
		{
			return false;
		}

		if (!SwingUtil.checkDouble(getTitle(), "計算範囲(半径に相当)(m)", jTextFieldHalfSize))
		{
			return false;
		}

		return true;
	}

	/**
	 * True only after a validated OK on this instance since the last initialize().
	 */
	boolean isOK()
	{
		return isOK;
	}

	/**
	 * Returns the text as typed or chosen; the only check on it is the one checkValid makes when
	 * OK is pressed.
	 */
	String getFolderLem()
	{
		return jTextFieldFolderOpenLem.getText();
	}

	
	/**
	 * Parses the field with StringUtil.parseDouble; after a confirmed OK the text has passed
	 * checkDouble, so the default text 10.0 yields 10.0.
	 */
	double getHalfSize()
	{
		return StringUtil.parseDouble(jTextFieldHalfSize.getText());
	}

	/**
	 * Each isSaveFieldNN reads its checkbox live; no copy is taken at OK, so the result follows
	 * the widget at the moment of the call.
	 */
	boolean isSaveField02()
	{
		return jCheckBoxSaveField02.isSelected();
	}

	boolean isSaveField03()
	{
		return jCheckBoxSaveField03.isSelected();
	}

	boolean isSaveField04()
	{
		return jCheckBoxSaveField04.isSelected();
	}

	boolean isSaveField05()
	{
		return jCheckBoxSaveField05.isSelected();
	}

	boolean isSaveField06()
	{
		return jCheckBoxSaveField06.isSelected();
	}

	boolean isSaveField07()
	{
		return jCheckBoxSaveField07.isSelected();
	}

	boolean isSaveField08()
	{
		return jCheckBoxSaveField08.isSelected();
	}

	boolean isSaveField09()
	{
		return jCheckBoxSaveField09.isSelected();
	}

	boolean isSaveField10()
	{
		return jCheckBoxSaveField10.isSelected();
	}

	boolean isSaveField12()
	{
		return jCheckBoxSaveField12.isSelected();
	}

	boolean isSaveField13()
	{
		return jCheckBoxSaveField13.isSelected();
	}

	boolean isSaveField22()
	{
		return jCheckBoxSaveField22.isSelected();
	}

	boolean isSaveField23()
	{
		return jCheckBoxSaveField23.isSelected();
	}

	boolean isSaveField24()
	{
		return jCheckBoxSaveField24.isSelected();
	}
	boolean isSaveField25()
	{
		return jCheckBoxSaveField25.isSelected();
	}

	/**
	 * Each getFolderSaveNN returns the raw text of its field with no validation.
	 */
	String getFolderSave02()
	{
		return jTextFieldFolderSave02.getText();
	}

	String getFolderSave03()
	{
		return jTextFieldFolderSave03.getText();
	}

	String getFolderSave04()
	{
		return jTextFieldFolderSave04.getText();
	}

	String getFolderSave05()
	{
		return jTextFieldFolderSave05.getText();
	}

	String getFolderSave06()
	{
		return jTextFieldFolderSave06.getText();
	}

	String getFolderSave07()
	{
		return jTextFieldFolderSave07.getText();
	}

	String getFolderSave08()
	{
		return jTextFieldFolderSave08.getText();
	}

	String getFolderSave09()
	{
		return jTextFieldFolderSave09.getText();
	}

	String getFolderSave10()
	{
		return jTextFieldFolderSave10.getText();
	}

	String getFolderSave12()
	{
		return jTextFieldFolderSave12.getText();
	}

	String getFolderSave13()
	{
		return jTextFieldFolderSave13.getText();
	}

	/**
	 * For rows 14 and 15 the text is a shapefile path chosen through selectSaveShp, not a folder.
	 */
	String getFolderSave14()
	{
		return jTextFieldFolderSave14.getText();
	}

	String getFolderSave15()
	{
		return jTextFieldFolderSave15.getText();
	}

	String getFolderSave22()
	{
		return jTextFieldFolderSave22.getText();
	}

	String getFolderSave23()
	{
		return jTextFieldFolderSave23.getText();
	}

	String getFolderSave24()
	{
		return jTextFieldFolderSave24.getText();
	}
	String getFolderSave25()
	{
		return jTextFieldFolderSave25.getText();
	}

	
	/**
	 * Path of the single CSV that receives all results, returned as entered.
	 */
	String getSaveCsvAll()
	{
		return jTextFieldSaveCsvAll.getText();
	}

	/**
	 * Path of the single shapefile that receives all results, returned as entered.
	 */
	String getSaveShpAll()
	{
		return jTextFieldSaveShpAll.getText();
	}

	/**
	 * Lets the user pick the input directory and writes its absolute path into the input field.
	 */
	private void selectFolderOpenLem()
	{
		// The chooser is built once, limited to directories, and seeded from the folder LastFolder
		// holds under 89; the same number is used when recording the choice, so both sides stay
		// paired.
		if (jFileChooserFolderOpenLem == null)
		{
			jFileChooserFolderOpenLem = new JFileChooser();
			jFileChooserFolderOpenLem.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			LastFolder.updateCurrentDirectory(jFileChooserFolderOpenLem, 89);
		}

		// Cancelling or closing the chooser leaves the field unchanged.
		if (jFileChooserFolderOpenLem.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;

		File theDirectory = jFileChooserFolderOpenLem.getSelectedFile();
		if (theDirectory == null)
			return;

		// The folder is recorded before the field is updated, so the next chooser built with 89
		// starts here.
		LastFolder.setFolderName(theDirectory, 89, "lem");
		jTextFieldFolderOpenLem.setText(theDirectory.getAbsolutePath());

	}

	/**
	 * Lets the user pick a directory and writes its absolute path into the text field whose number
	 * equals dispNumber; for example 6 fills jTextFieldFolderSave06.
	 */
	private void selectFolderSave(int dispNumber)
	{
		if (jFileChooserFolderSave == null)
		{
			jFileChooserFolderSave = new JFileChooser();
			jFileChooserFolderSave.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			// Seeded once from the folder LastFolder holds under 88, the same number used to
			// record choices below.
			LastFolder.updateCurrentDirectory(jFileChooserFolderSave, 88);
		}

		// A save dialog is used because the folder is an output target; cancelling leaves every
		// field as it was.
		if (jFileChooserFolderSave.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;

		File theDirectory = jFileChooserFolderSave.getSelectedFile();
		if (theDirectory == null)
			return;

		// The folder is recorded under 88 before dispNumber is matched, so even an unmatched
		// number still updates the remembered folder.
		LastFolder.setFolderName(theDirectory, 88, null);
		if (dispNumber == 2)
		{
			jTextFieldFolderSave02.setText(theDirectory.getAbsolutePath());
		} else if (dispNumber == 3)
		{
			jTextFieldFolderSave03.setText(theDirectory.getAbsolutePath());
		} else if (dispNumber == 4)
		{
			jTextFieldFolderSave04.setText(theDirectory.getAbsolutePath());
		} else if (dispNumber == 5)
		{
			jTextFieldFolderSave05.setText(theDirectory.getAbsolutePath());
		} else if (dispNumber == 6)
		{
			jTextFieldFolderSave06.setText(theDirectory.getAbsolutePath());
		} else if (dispNumber == 7)
		{
			jTextFieldFolderSave07.setText(theDirectory.getAbsolutePath());
		} else if (dispNumber == 8)
		{
			jTextFieldFolderSave08.setText(theDirectory.getAbsolutePath());
		} else if (dispNumber == 9)
		{
			jTextFieldFolderSave09.setText(theDirectory.getAbsolutePath());
		} else if (dispNumber == 10)
		{
			jTextFieldFolderSave10.setText(theDirectory.getAbsolutePath());
		} else if (dispNumber == 12)
		{
			jTextFieldFolderSave12.setText(theDirectory.getAbsolutePath());
		} else if (dispNumber == 13)
		{
			jTextFieldFolderSave13.setText(theDirectory.getAbsolutePath());
		} else if (dispNumber == 22)
		{
			jTextFieldFolderSave22.setText(theDirectory.getAbsolutePath());
		} else if (dispNumber == 23)
		{
			jTextFieldFolderSave23.setText(theDirectory.getAbsolutePath());
		} else if (dispNumber == 24)
		{
			jTextFieldFolderSave24.setText(theDirectory.getAbsolutePath());
		} else if (dispNumber == 25)
		{
			jTextFieldFolderSave25.setText(theDirectory.getAbsolutePath());
		} else
		{
			// Numbers without a folder field, including 14 and 15, are logged and no field
			// changes.
			ErrorLog.println("DEMLemToFeature2Dialog::selectFolderSave not yet number=" + dispNumber);
		}
	}

	/**
	 * Chooses one CSV file for all results; the filter limits what the chooser lists, and the path
	 * is stored as chosen, with no extension added here.
	 */
	private void selectSaveCsvAll()
	{
		if (jFileChooserSaveCsvAll == null)
		{
			jFileChooserSaveCsvAll = new JFileChooser();
			jFileChooserSaveCsvAll.setFileFilter(new CSVFileFilter());
			// The starting directory comes through appMediator under 320, while the choice is
			// recorded through LastFolder under the same number.
			appMediator.updateCurrentDirectory(jFileChooserSaveCsvAll, 320);
		}

		if (jFileChooserSaveCsvAll.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;

		File theFile = jFileChooserSaveCsvAll.getSelectedFile();
		if (theFile == null)
			return;

		LastFolder.setFolderName(theFile, 320, "csv");

		jTextFieldSaveCsvAll.setText(theFile.getAbsolutePath());
	}

	// dispNumber が 99 のときは全データ出力用のシェープファイル
	private void selectSaveShp(int dispNumber)
	{
		if (jFileChooserSaveShpAll == null)
		{
			jFileChooserSaveShpAll = new JFileChooser();
			jFileChooserSaveShpAll.setFileFilter(new SHPFileFilter());
			// Seeded once through appMediator under 230, the number also used to record choices
			// below.
			appMediator.updateCurrentDirectory(jFileChooserSaveShpAll, 230);
		}

		if (jFileChooserSaveShpAll.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;

		File theFile = jFileChooserSaveShpAll.getSelectedFile();
		if (theFile == null)
			return;

		// The folder is recorded with the shp tag before the number is matched, so it is
		// remembered even for an unmatched number.
		LastFolder.setFolderName(theFile, 230, "shp");

		if (dispNumber == 99)
		{
			jTextFieldSaveShpAll.setText(theFile.getAbsolutePath());
		} else if (dispNumber == 14)
		{
			jTextFieldFolderSave14.setText(theFile.getAbsolutePath());
		} else if (dispNumber == 15)
		{
			jTextFieldFolderSave15.setText(theFile.getAbsolutePath());
		} else
		{
			ErrorLog.println("DEMLemToFeature2Dialog::selectSaveShp number=" + dispNumber);
		}
	}

	/**
	 * Centers the dialog over whichFrame and then clamps the result onto the screen.
	 */
	void setLocationToCenter(JFrame whichFrame)
	{
		// Sizes are read at call time; a dialog not yet packed or sized reports 0 by 0, so its
		// corner rather than its middle would land at the frame center.
		Dimension dlgSize = getSize();
		Dimension frmSize = whichFrame.getSize();
		Dimension camSize = getToolkit().getScreenSize();
		Point loc = whichFrame.getLocation();
		// Shifts the frame's corner by half the size difference; with the frame at (100, 50) sized
		// 800x600 and the dialog 400x300, the point becomes (300, 200). Integer division rounds
		// toward zero, so a difference of -101 moves by -50.
		loc.translate((frmSize.width - dlgSize.width) / 2, (frmSize.height - dlgSize.height) / 2);
		// Clamps so the right edge stays on screen and x never goes negative; when the dialog is
		// wider than the screen the upper bound is negative and max pins x at 0.
		loc.x = Math.max(0, Math.min(loc.x, camSize.width - getSize().width));
		// Same clamp vertically: a 300-high dialog at y 900 on a 1080-high screen moves up to 780.
		loc.y = Math.max(0, Math.min(loc.y, camSize.height - getSize().height));
		setLocation(loc.x, loc.y);
	}

	/**
	 * Confirms in a fixed order: validation, saving to the default store, setting isOK, then
	 * dispose; an invalid field keeps the dialog open with nothing saved.
	 */
	private void processOk()
	{
		if (!checkValid())
		{
			return;
		}

		// Settings reach the default store only on a valid OK, so Cancel never writes it.
		updateIni(false, null);
		isOK = true;
		// Disposing ends the modal wait in the caller, which then sees isOK true.
		this.dispose();
	}

	/**
	 * Closes without saving; isOK is forced false even if an earlier OK had set it.
	 */
	private void processCancel()
	{
		isOK = false;
		this.dispose();
	}

	/**
	 * Saves the current widgets to a file the user picks, without validation and without closing;
	 * a null from getFileSave stops before anything is written.
	 */
	private void processInitSave()
	{
		File fileSave = DialogInit.getFileSave(getTitle(), this);
		if (fileSave == null)
		{
			return;
		}

		updateIni(false, fileSave);
	}

	/**
	 * Loads a user-picked settings file into the widgets; the dialog stays open and isOK is
	 * untouched, so the values still need OK to be used and stored in the default settings.
	 */
	private void processInitOpen()
	{
		File fileOpen = DialogInit.getFileOpen(getTitle(), this);
		if (fileOpen == null)
		{
			return;
		}

		updateIni(true, fileOpen);
	}
}
