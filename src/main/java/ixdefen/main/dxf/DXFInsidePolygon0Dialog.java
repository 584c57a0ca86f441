/*
 * Modal Swing dialog that collects the settings for keeping only the parts of a DXF drawing that
 * lie inside closed polygons read from a DXF or SHP range file. It gathers the input DXF path, the
 * range file type and path, the entity kinds to process, how polylines are handled against the
 * polygon edges, the coordinate decimal places and the output DXF path. The constructor builds the
 * components in jbInit and then fills them through updateIni, which ties each component to a named
 * key in a DialogInit store for both reading and writing. After the modal dialog closes, isOK
 * tells whether OK passed validation, and the package-private getters return the chosen values.
 */
package ixdefen.main.dxf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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

/**
 * <p>閉じた複数DXFポリゴンの内側だけを取り出す 入力ダイアログ</p>
 */
class DXFInsidePolygon0Dialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	// 呼び出し者 情報
	private String classNameAction;
	/**
	 * Supplies the main frame used as parent for the file choosers and the land report handed to
	 * DialogInit when a named settings file is read or saved.
	 */
	private AppMediator appMediator;

	// チェックOK?
	private boolean isOK;

	///// 入力項目
	/** 対象DXF ファイル */
	private final JTextField jTextFieldOpenDxf = new JTextField();
	/** 出力DXF ファイル */
	private final JTextField jTextFieldSaveDxf = new JTextField();

	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenDxf = new JPanel();
	/**
	 * Used as the title prefix, as one of the two keys given to every DialogInit, as the label
	 * passed to the validation messages and to the settings file choosers.
	 */
	private String menuName;

	private final JButton jButtonOpenDxf = new JButton();
	private final BorderLayout bl_jPanelOpenDxf = new BorderLayout();
	private final BorderLayout bl_jPanelSaveDxf = new BorderLayout();
	private final JButton jButtonSaveDxf = new JButton();

	private final JPanel jPanelSaveDxf = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton();

	/**
	 * Only the polyline and text boxes stay enabled; the other five are disabled in jbInit, but
	 * their states are still loaded, saved and returned by the getters.
	 */
	private final JCheckBox jCheckBoxEntityPoint = new JCheckBox("ポイント（POINT）");
	private final JCheckBox jCheckBoxEntity3DFace = new JCheckBox("３次元面（3DFACE）");
	private final JCheckBox jCheckBoxEntityPolyline = new JCheckBox("ポリライン（POLYLINE、LWPOLYLINE)");
	private final JCheckBox jCheckBoxEntityCircle = new JCheckBox("円（CIRCLE）");
	private final JCheckBox jCheckBoxEntityText = new JCheckBox("テキスト（TEXT)");
	private final JCheckBox jCheckBoxEntityLine = new JCheckBox("ライン（LINE）");
	private final JCheckBox jCheckBoxEntityArc = new JCheckBox("円弧（ARC）");
	private final JPanel jPanelCenterNorth = new JPanel();
	private final JPanel jPanelCenterSouth = new JPanel();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelDecimalPlace = new JPanel();
	/**
	 * Ten mutually exclusive choices for 3 to 12 decimal places, grouped by
	 * buttonGroupDecimalPlace; getDecimalPlace turns the selected one into an int.
	 */
	private final JRadioButton jRadioButtonDecimalPlace003 = new JRadioButton();
	private final JRadioButton jRadioButtonDecimalPlace004 = new JRadioButton();
	private final JRadioButton jRadioButtonDecimalPlace005 = new JRadioButton();
	private final JRadioButton jRadioButtonDecimalPlace006 = new JRadioButton();
	private final JRadioButton jRadioButtonDecimalPlace007 = new JRadioButton();
	private final JRadioButton jRadioButtonDecimalPlace008 = new JRadioButton();
	private final JRadioButton jRadioButtonDecimalPlace009 = new JRadioButton();
	private final JRadioButton jRadioButtonDecimalPlace010 = new JRadioButton();
	private final JRadioButton jRadioButtonDecimalPlace011 = new JRadioButton();
	private final JRadioButton jRadioButtonDecimalPlace012 = new JRadioButton();
	private final ButtonGroup buttonGroupDecimalPlace = new ButtonGroup();
	private final JLabel jPanelSpace0 = new JLabel("");
	private final JPanel jPanelOpenAny = new JPanel();
	private final JTextField jTextFieldOpenAny = new JTextField();
	private final JButton jButtonOpenAny = new JButton();
	private final JPanel jPanelOpenExtension = new JPanel();
	/**
	 * Chooses how the range file is read; the two buttons share buttonGroupOpenAny, so exactly one
	 * is selected after jbInit.
	 */
	private final JRadioButton jRadioButtonOpenAnyDxf = new JRadioButton("DXFファイル（閉じたポリライン）");
	private final JRadioButton jRadioButtonOpenAnyShp = new JRadioButton("SHPファイル（ポリゴン）");
	private final ButtonGroup buttonGroupOpenAny = new ButtonGroup();
	private final JPanel jPanelCenterCenter = new JPanel();
	private final JPanel jPanelProcess = new JPanel();
	/**
	 * Three exclusive ways to treat polylines against the range polygon, grouped by
	 * buttonGroupProcess; the field name is read back by isProcessInsideDivide and its settings
	 * key uses the same spelling.
	 */
	private final JRadioButton jPadioButtonProcessInsideDivide = new JRadioButton("範囲指定のポリゴンの線で分割する");
	private final JRadioButton jRadioButtonProcessInsideCaseWhole = new JRadioButton("範囲指定のポリゴンの中に完全に入っている場合のみ、内側とする\r\n");
	private final JRadioButton jRadioButtonProcessInsideCasePart = new JRadioButton("範囲指定のポリゴンの中に一部に入っている場合、内側とする\r\n");
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	/** コンストラクタ */
	DXFInsidePolygon0Dialog(final String menuName, final String classNameAction, final File file, final AppMediator appMediator)
	{
		// The no-argument JDialog constructor gives the dialog no owner frame, so placement relies
		// on setLocationToCenter being given a frame.
		super();

		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;

		try
		{
			// Components must exist before updateIni runs, because loading writes stored values
			// into them; a failure here is only printed and construction continues.
			jbInit();
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}

		// A null file loads the default settings store, a non-null one loads that specific file.
		updateIni(true, file);
	}
	/** コンポーネント 生成 */
	private void jbInit() throws Exception
	{
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent e)
			{
				processButtonOK();
			}
		});

		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent e)
			{
				processButtonCancel();
			}
		});
		// Being modal, showing the dialog blocks the caller until dispose is called by OK or
		// Cancel, so isOK and the getters are read only after the user finishes.
		this.setModal(true);

		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent e)
			{
				processButtonInitSave();
			}
		});

		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent e)
			{
				processButtonInitOpen();
			}
		});

		jPanelCenter.setLayout(new BorderLayout(0, 0));
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelCenter.add(jPanelCenterNorth, BorderLayout.NORTH);
		// Five equal rows with four components added, so the input DXF panel, spacer, range type
		// panel and range file panel fill the first four rows and the fifth stays empty.
		jPanelCenterNorth.setLayout(new GridLayout(5, 0, 0, 0));

		jTextFieldOpenDxf.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelCenterNorth.add(jPanelOpenDxf);
		jPanelOpenDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "対象のDXFファイル(入力フォルダ)",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenDxf.setLayout(bl_jPanelOpenDxf);
		jButtonOpenDxf.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent e)
			{
				// The input text field is handed to the chooser helper, with the main frame from
				// appMediator as the chooser's parent.
				DialogOpen.selectOpenDxf(false, jTextFieldOpenDxf, 0, appMediator.getLandFrame());
			}
		});
		jButtonOpenDxf.setText("選択...");

		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jPanelCenterNorth.add(jPanelSpace0);
		jPanelOpenExtension.setBorder(new TitledBorder(null, "範囲指定のファイル", TitledBorder.LEADING, TitledBorder.TOP,
				null, null));
		jPanelCenterNorth.add(jPanelOpenExtension);
		jPanelOpenExtension.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupOpenAny.add(jRadioButtonOpenAnyDxf);
		jRadioButtonOpenAnyDxf.setSelected(true);
		jPanelOpenExtension.add(jRadioButtonOpenAnyDxf);
		buttonGroupOpenAny.add(jRadioButtonOpenAnyShp);
		jPanelOpenExtension.add(jRadioButtonOpenAnyShp);
		jPanelOpenAny.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "範囲指定ファイル（入力フォルダ）",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenterNorth.add(jPanelOpenAny);
		jPanelOpenAny.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenAny.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldOpenAny.setColumns(10);
		jPanelOpenAny.add(jTextFieldOpenAny, BorderLayout.CENTER);
		jButtonOpenAny.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent e)
			{
				DialogOpen.selectOpenAny(false, jTextFieldOpenAny, appMediator.getLandFrame());
			}
		});
		jButtonOpenAny.setText("選択...");

		jPanelOpenAny.add(jButtonOpenAny, BorderLayout.EAST);
		jPanelCenter.add(jPanelCenterSouth, BorderLayout.SOUTH);
		// Three rows in order: spacer label, decimal places panel, output DXF panel.
		jPanelCenterSouth.setLayout(new GridLayout(3, 0, 0, 0));
		jPanelCenterSouth.add(jLabelSpace1);

		jTextFieldSaveDxf.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveDxf.setText("選択...");
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent e)
			{
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelDecimalPlace.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "保存するDXFの座標の小数点以下桁数",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenterSouth.add(jPanelDecimalPlace);

		// Zero rows with ten columns lays the ten decimal place buttons out in a single row.
		final GridLayout gridLayout = new GridLayout();
		gridLayout.setColumns(10);
		gridLayout.setRows(0);
		jPanelDecimalPlace.setLayout(gridLayout);

		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace003);
		jRadioButtonDecimalPlace003.setText("3");
		// Preselecting 3 matches the value getDecimalPlace falls back to when no button is
		// selected.
		jRadioButtonDecimalPlace003.setSelected(true);
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace003);

		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace004);
		jRadioButtonDecimalPlace004.setText("4");
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace004);

		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace005);
		jRadioButtonDecimalPlace005.setText("5");
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace005);

		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace006);
		jRadioButtonDecimalPlace006.setText("6");
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace006);

		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace007);
		jRadioButtonDecimalPlace007.setText("7");
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace007);

		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace008);
		jRadioButtonDecimalPlace008.setText("8");
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace008);

		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace009);
		jRadioButtonDecimalPlace009.setText("9");
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace009);

		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace010);
		jRadioButtonDecimalPlace010.setText("10");
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace010);

		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace011);
		jRadioButtonDecimalPlace011.setText("11");
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace011);

		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace012);
		jRadioButtonDecimalPlace012.setText("12");
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace012);

		jPanelCenterSouth.add(jPanelSaveDxf);
		jPanelSaveDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXFファイル(出力フォルダ）",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveDxf.setLayout(bl_jPanelSaveDxf);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jPanelCenter.add(jPanelCenterCenter, BorderLayout.CENTER);
		jPanelCenterCenter.setLayout(new BorderLayout(0, 0));

		final JPanel panel = new JPanel();
		jPanelCenterCenter.add(panel, BorderLayout.NORTH);
		panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "対象", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		// Seven rows, one per entity check box, in the order they are added below.
		panel.setLayout(new GridLayout(7, 0, 0, 0));

		// Disabled boxes cannot be toggled by the user, but a settings file can still change their
		// selected state through updateIni.
		jCheckBoxEntityPoint.setEnabled(false);
		panel.add(jCheckBoxEntityPoint);
		jCheckBoxEntityLine.setEnabled(false);
		panel.add(jCheckBoxEntityLine);
		// Polyline and text are the two entity kinds preselected by default.
		jCheckBoxEntityPolyline.setSelected(true);
		panel.add(jCheckBoxEntityPolyline);
		jCheckBoxEntity3DFace.setEnabled(false);
		panel.add(jCheckBoxEntity3DFace);
		jCheckBoxEntityCircle.setEnabled(false);
		panel.add(jCheckBoxEntityCircle);
		jCheckBoxEntityArc.setEnabled(false);
		panel.add(jCheckBoxEntityArc);
		jCheckBoxEntityText.setSelected(true);
		panel.add(jCheckBoxEntityText);
		jPanelProcess.setBorder(new TitledBorder(null, "ポリラインの処理", TitledBorder.LEADING, TitledBorder.TOP,
				null, null));
		jPanelCenterCenter.add(jPanelProcess, BorderLayout.CENTER);
		jPanelProcess.setLayout(new GridLayout(3, 0, 0, 0));
		buttonGroupProcess.add(jPadioButtonProcessInsideDivide);
		// Dividing along the range polygon's lines is the default processing mode.
		jPadioButtonProcessInsideDivide.setSelected(true);
		jPanelProcess.add(jPadioButtonProcessInsideDivide);
		buttonGroupProcess.add(jRadioButtonProcessInsideCaseWhole);
		jPanelProcess.add(jRadioButtonProcessInsideCaseWhole);
		buttonGroupProcess.add(jRadioButtonProcessInsideCasePart);
		jPanelProcess.add(jRadioButtonProcessInsideCasePart);
		// The south panel holds OK, Cancel, save settings, open settings and, added last below,
		// Help.
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		jButtonHelp.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent e)
			{
				// Help is looked up by this fixed dialog name string rather than by menuName.
				DialogHelp.processHelp("DXFInsidePolygon0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);

	}
	/**
	 * <p>初期設定ファイルを読み込んだり、保存する。</p>
	 *
	 * @param load 　true=ファイルから読み込む、false=ファイルに保存する
	 */
	void updateIni(final boolean load, final File file)
	{
		// A fresh DialogInit keyed by menuName and classNameAction is made on each call; it
		// carries values between reading, the per-component updates and saving within this one
		// call.
		final DialogInit dialogInit = new DialogInit(menuName, classNameAction);

		// 初期設定ファイルを読み込む
		if (load)
		{
			// 既定の初期設定ファイルから読み込む
			if (file == null)
			{
				dialogInit.readFile();
			}
			// 指定されたファイルから読み込む
			else
			{
				// A named settings file is read with the land report, unlike the default store
				// read just above.
				dialogInit.readFile(file.getAbsolutePath(), this.appMediator.getLandReport());
			}
		}

		// 個別の処理
		{
			// Each call copies in the direction given by load: from the store into the component
			// when loading, from the component into the store when saving. The string keys are
			// what the store holds, so changing one makes previously saved values for that
			// component unreachable.
			dialogInit.updateIni(this.jTextFieldOpenDxf, "jTextFieldOpenDxf", load);
			dialogInit.updateIni(this.jRadioButtonOpenAnyDxf, "jRadioButtonOpenAnyDxf", load);
			dialogInit.updateIni(this.jRadioButtonOpenAnyShp, "jRadioButtonOpenAnyShp", load);
			dialogInit.updateIni(this.jTextFieldOpenAny, "jTextFieldOpenAny", load);

			dialogInit.updateIni(this.jCheckBoxEntityPoint, "jCheckBoxEntityPoint", load);
			dialogInit.updateIni(this.jCheckBoxEntityLine, "jCheckBoxEntityLine", load);
			dialogInit.updateIni(this.jCheckBoxEntityPolyline, "jCheckBoxEntityPolyline", load);
			dialogInit.updateIni(this.jCheckBoxEntity3DFace, "jCheckBoxEntity3DFace", load);
			dialogInit.updateIni(this.jCheckBoxEntityCircle, "jCheckBoxEntityCircle", load);
			dialogInit.updateIni(this.jCheckBoxEntityArc, "jCheckBoxEntityArc", load);
			dialogInit.updateIni(this.jCheckBoxEntityText, "jCheckBoxEntityText", load);
			dialogInit.updateIni(this.jPadioButtonProcessInsideDivide, "jPadioButtonProcessInsideDivide", load);
			dialogInit.updateIni(this.jRadioButtonProcessInsideCaseWhole, "jRadioButtonProcessInsideCaseWhole", load);
			dialogInit.updateIni(this.jRadioButtonProcessInsideCasePart, "jRadioButtonProcessInsideCasePart", load);

			// All ten decimal place buttons are stored separately as booleans rather than as one
			// number, so a loaded file sets each button's state individually.
			dialogInit.updateIni(this.jRadioButtonDecimalPlace003, "jRadioButtonDecimalPlace003", load);
			dialogInit.updateIni(this.jRadioButtonDecimalPlace004, "jRadioButtonDecimalPlace004", load);
			dialogInit.updateIni(this.jRadioButtonDecimalPlace005, "jRadioButtonDecimalPlace005", load);
			dialogInit.updateIni(this.jRadioButtonDecimalPlace006, "jRadioButtonDecimalPlace006", load);
			dialogInit.updateIni(this.jRadioButtonDecimalPlace007, "jRadioButtonDecimalPlace007", load);
			dialogInit.updateIni(this.jRadioButtonDecimalPlace008, "jRadioButtonDecimalPlace008", load);
			dialogInit.updateIni(this.jRadioButtonDecimalPlace009, "jRadioButtonDecimalPlace009", load);
			dialogInit.updateIni(this.jRadioButtonDecimalPlace010, "jRadioButtonDecimalPlace010", load);
			dialogInit.updateIni(this.jRadioButtonDecimalPlace011, "jRadioButtonDecimalPlace011", load);
			dialogInit.updateIni(this.jRadioButtonDecimalPlace012, "jRadioButtonDecimalPlace012", load);


			dialogInit.updateIni(this.jTextFieldSaveDxf, "jTextFieldSaveDxf", load);
		}

		// 初期設定ファイルを保存する
		if (!load)
		{
			// 既定の初期設定ファイルに保存する
			if (file == null)
			{
				// Saving happens only after every component has been recorded above, so the
				// written store includes all keys.
				dialogInit.saveFile();
			}
			// 指定されたファイルに保存する
			else
			{
				dialogInit.saveFile(file.getAbsolutePath(), this.appMediator.getLandReport());
			}
		}
		else
		{
			// ﾌﾟﾛﾊﾟﾃｨﾌｧｲﾙから読み込んだのでチェック状況が変わった。表示更新
			updateEnabled();
		}
	}
	/** 選択項目の enabled を再設定（現在は対象なし） */
	private void updateEnabled()
	{
	}
	/** 初期化 */
	void initialize()
	{
		// Resets isOK so that closing the dialog without a successful OK reads as cancelled.
		updateEnabled();

		// キャンセルしたときにfalse
		isOK = false;
	}
	/** <p>OK?</p> */
	boolean isOK()
	{
		return isOK;
	}
	/** <p>入力DXFファイルを取得</p> */
	String getOpenDxf()
	{
		return jTextFieldOpenDxf.getText();
	}
	/** <p>入力Any DXFファイル</p> */
	boolean isOpenAnyDxf()
	{
		return jRadioButtonOpenAnyDxf.isSelected();
	}
	/** <p>入力Any Shpファイル</p> */
	boolean isOpenAnyShp()
	{
		return jRadioButtonOpenAnyShp.isSelected();
	}
	/** <p>入力Anyファイルを取得</p> */
	String getOpenAny()
	{
		return jTextFieldOpenAny.getText();
	}
	/** <p>対象POINT</p> */
	boolean isEntityPoint()
	{
		return jCheckBoxEntityPoint.isSelected();
	}
	/** <p>対象LINE</p> */
	boolean isEntityLine()
	{
		return jCheckBoxEntityLine.isSelected();
	}
	/** <p>対象POLYLINE</p> */
	boolean isEntityPolyline()
	{
		return jCheckBoxEntityPolyline.isSelected();
	}
	/** <p>対象3DFACE</p> */
	boolean isEntity3DFace()
	{
		return jCheckBoxEntity3DFace.isSelected();
	}
	/** <p>対象CIRCLE</p> */
	boolean isEntityCircle()
	{
		return jCheckBoxEntityCircle.isSelected();
	}
	/** <p>対象ARC</p> */
	boolean isEntityArc()
	{
		return jCheckBoxEntityArc.isSelected();
	}
	/** <p>対象Text</p> */
	boolean isEntityText()
	{
		return jCheckBoxEntityText.isSelected();
	}
	/** <p>境界線で分割するか</p> */
	boolean isProcessInsideDivide()
	{
		return jPadioButtonProcessInsideDivide.isSelected();
	}
	/** <p>完全に入っているポリラインのみを対象にするか</p> */
	boolean isProcessInsideCaseWhole()
	{
		return jRadioButtonProcessInsideCaseWhole.isSelected();
	}
	/** <p>一部でも入っているポリラインを内側とするか</p> */
	boolean isProcessInsideCasePart()
	{
		return jRadioButtonProcessInsideCasePart.isSelected();
	}
	/** <p>指定された小数点以下桁数を取得。どれも選択されていなければ3を返す</p> */
	int getDecimalPlace()
	{
		// Buttons are checked from 3 upward and the first selected one wins; with the group only
		// one can be selected, so the order matters only if none is. Example: with "7" selected,
		// the checks for 3 to 6 fail and 7 is returned.
		if (jRadioButtonDecimalPlace003.isSelected())
		{
			return 3;
		}
		if (jRadioButtonDecimalPlace004.isSelected())
		{
			return 4;
		}
		if (jRadioButtonDecimalPlace005.isSelected())
		{
			return 5;
		}
		if (jRadioButtonDecimalPlace006.isSelected())
		{
			return 6;
		}
		if (jRadioButtonDecimalPlace007.isSelected())
		{
			return 7;
		}
		if (jRadioButtonDecimalPlace008.isSelected())
		{
			return 8;
		}
		if (jRadioButtonDecimalPlace009.isSelected())
		{
			return 9;
		}
		if (jRadioButtonDecimalPlace010.isSelected())
		{
			return 10;
		}
		if (jRadioButtonDecimalPlace011.isSelected())
		{
			return 11;
		}
		if (jRadioButtonDecimalPlace012.isSelected())
		{
			return 12;
		}

		// Reached only when no decimal button is selected, which can happen when loaded settings
		// clear every button; the choice is logged and 3 is used.
		ErrorLog.println("DXFInsidePolygon0Dialog::getDecimalPlace unknown, return 3");
		return 3;
	}
	/** <p>出力DXF ファイル</p> */
	String getSaveDxf()
	{
		return jTextFieldSaveDxf.getText();
	}
	/** <p>チェック</p> */
	private boolean checkValid()
	{


		// Only the input and output DXF fields are checked here; a false result from
		// SwingUtil.checkString stops OK before settings are saved or the dialog closes.
		if (!SwingUtil.checkString(menuName, "入力DXF", jTextFieldOpenDxf))
		{
			return false;
		}

		if (!SwingUtil.checkString(menuName, "出力DXF", jTextFieldSaveDxf))
		{
			return false;
		}

		return true;
	}
	/** 表示位置を中央に	 */
	void setLocationToCenter(final JFrame frame)
	{
		// Centers the dialog over the frame, then keeps it on screen. Example: frame at (100,50)
		// sized 800x600 and dialog 400x300 give (100+200, 50+150) = (300,200).
		final Dimension dialogSize = this.getSize();
		final Dimension frameSize = frame.getSize();
		final Dimension screenSize = getToolkit().getScreenSize();
		final Point parentOrigin = frame.getLocation();
		parentOrigin.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		// Clamps so the dialog's right and bottom edges stay within the screen and its origin is
		// never negative; if the dialog is wider than the screen, the x clamp yields 0.
		parentOrigin.x = Math.max(0, Math.min(parentOrigin.x, screenSize.width - this.getSize().width));
		parentOrigin.y = Math.max(0, Math.min(parentOrigin.y, screenSize.height - this.getSize().height));
		this.setLocation(parentOrigin.x, parentOrigin.y);
	}
	/** オプション設定画面 「ＯＫ」 ボタン 押下 */
	private void processButtonOK()
	{
		// チェックOK?
		if (!checkValid())
		{
			return;
		}

		// 最新の状況を保存
		updateIni(false, null);

		// isOK is set only after the current values were saved to the default store; dispose then
		// releases the modal wait in the caller.
		isOK = true;
		this.dispose();
	}
	/** オプション設定画面 「キャンセル」 ボタン 押下 */
	private void processButtonCancel()
	{
		// Cancel closes without writing settings, so any edits made in this session are not kept
		// in the store.
		isOK = false;
		this.dispose();
	}
	/** 「設定を 保存」 ボタン 押下時の処理 */
	private void processButtonInitSave()
	{
		// A null file means the user left the chooser without picking one, and nothing is written.
		final File file = DialogInit.getFileSave(menuName, this);

		if (file != null)
		{
			updateIni(false, file);
		}
	}

	/** 「設定を 開く」 ボタン 押下時の処理 */
	private void processButtonInitOpen()
	{
		final File file = DialogInit.getFileOpen(menuName, this);

		if (file != null)
		{
			// Loading from the chosen file overwrites the current component states with the stored
			// values, just as the constructor does with the default store.
			updateIni(true, file);
		}
	}
}
