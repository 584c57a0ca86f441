/*
 * Modal Swing dialog that collects settings for turning an elevation TIFF into tilt-angle outputs:
 * the input TIFF (file or folder mode), an optional range-limiting input file, the plane
 * rectangular coordinate system number, the map information level, the output image format, the
 * angle calculation type and three output paths. The constructor builds the widgets in jbInit and
 * then loads previous values through updateIni(true, ...), which also refreshes the enabled state.
 * OK validates the input, writes the current values back with updateIni(false, null), sets isOK
 * and disposes the dialog; Cancel clears isOK and disposes. The getters read the widgets directly,
 * so they return whatever the widgets hold at the moment of the call.
 */
package ixdefen.main.tif;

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
import ixdefen.main.DifferentExtensions;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;

/**
 * Package-private, so only code in this package can create it; besides widget state it keeps only
 * the isOK flag and the two names handed to DialogInit.
 */
class TIFFElevToTiltAngle0Dialog extends JDialog
{

	private final static long serialVersionUID = 1L;

	/**
	 * Used as the title prefix, as a DialogInit key, in the validation message and by the settings
	 * save and open choosers.
	 */
	private String menuName;
	/**
	 * Only passed to DialogInit, together with menuName, to pick the settings section.
	 */
	private String classNameAction;
	private AppMediator appMediator;
	/**
	 * Set true only by processOk after validation succeeds; processCancel and initialize set it
	 * false.
	 */
	private boolean isOK;

	/**
	 * Filled by SwingUtil.initializeComboBoxCoordSystemNumber; getCoordSystemNumber adds 1 to the
	 * selected index, so index 0 is reported as system 1.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();

	private final JTextField jTextFieldOpenTif = new JTextField();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenTifBas = new JPanel();
	private final JButton jButtonOpenTif = new JButton();
	private final BorderLayout borderLayout6 = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JLabel jLabelSpace2 = new JLabel("");
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JLabel jLabelSpace1 = new JLabel("");
	private final JPanel jPanelOpenFile = new JPanel();
	private final JTextField jTextFieldOpenFile = new JTextField();
	/**
	 * Toggling it calls updateEnabled, which enables or disables the range file text field and its
	 * select button together.
	 */
	private final JCheckBox jCheckBoxOpenFile = new JCheckBox("指定");
	private final JButton jButtonOpenFile = new JButton();
	private final JPanel jPanelFileOrFolder = new JPanel();
	/**
	 * Both buttons share one ButtonGroup; the file mode choice is passed to
	 * DialogOpen.selectOpenTif, so one select button serves both modes.
	 */
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final ButtonGroup buttonGroupFileOrFolderBas = new ButtonGroup();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelSaveTifMaximumTiltAngle = new JPanel();
	private final JTextField jTextFieldSaveTifMaximumTiltAngle = new JTextField();
	private final JButton jButtonSaveTifMaximumTiltAngle = new JButton();
	private final JLabel jLabelSpace3 = new JLabel("");
	private final JPanel jPanelSaveShpPolygon = new JPanel();
	private final JTextField jTextFieldSaveShpPolygon = new JTextField();
	private final JButton jButtonSaveShpPolygon = new JButton();
	private final JPanel jPanelImageFileFormat = new JPanel();
	private final JRadioButton jRadioButtonImageFileFormatPng = new JRadioButton("PNG");
	private final JRadioButton jRadioButtonImageFileFormatTIF = new JRadioButton("TIF");
	private final ButtonGroup buttonGroupImageFileFormat = new ButtonGroup();
	private final JPanel panel = new JPanel();
	private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton("1000");
	/**
	 * Its label is set in jbInit rather than here; getMapLevel returns 2500 for both this and the
	 * plain 2500 button, and isMapLevel2500Four is the only way to tell them apart.
	 */
	private final JRadioButton jRadioButtonMapLevel02500Four = new JRadioButton();
	private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton("2500");
	private final JRadioButton jRadioButtonMapLevel00500 = new JRadioButton("500");
	private final JRadioButton jRadioButtonMapLevel00250 = new JRadioButton("250");
	private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
	private final JPanel jPanelSavePngMaximumTiltAngle = new JPanel();
	private final JTextField jTextFieldSavePngMaximumTiltAngle = new JTextField();
	private final JButton jButtonSavePngMaximumTiltAngle = new JButton();
	private final JPanel jPanelAngleType = new JPanel();
	/**
	 * Declared as JRadioButton despite the name and placed in buttonGroupAngleType, so at most one
	 * of the three angle types is selected at a time.
	 */
	private final JRadioButton jCheckBoxAngleTypeMost = new JRadioButton("最大傾斜角");
	private final JRadioButton jCheckBoxAngleType1 = new JRadioButton("周りの８点から計算（１）");
	private final JRadioButton jCheckBoxAngleType2 = new JRadioButton("周りの８点から計算（２）");
	private final ButtonGroup buttonGroupAngleType = new ButtonGroup();

	///////////////////////////////////////////////////////////////////////////
	//  TIFFElevToTiltAngle0Dialogコンストラクタ
	///////////////////////////////////////////////////////////////////////////

	/**
	 * TIFFElevToTiltAngle0Dialogオブジェクトを生成する
	 * @param menuName	メニュー名称
	 * @param classNameAction	処理クラス名
	 * @param appMediator	アプリメディエータ
	 */
	TIFFElevToTiltAngle0Dialog(final String menuName, final String classNameAction,
											final File imiFile, final AppMediator appMediator)
	{

		super();

		// ＧＵＩ初期化
		this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");

		this.menuName = menuName;
		this.classNameAction = classNameAction;

		// The mediator is read later by listeners for the parent frame and by updateIni for the
		// report object, so it must be set before jbInit runs.
		this.appMediator = appMediator;

		// Any exception from jbInit is only printed and construction goes on, so the previous
		// values are still loaded into whatever widgets were built.
		try {
			jbInit();
		} catch (final Exception e) {
			e.printStackTrace();
		}

		//  前回値読み込み
		updateIni(true, imiFile);
	}

	///////////////////////////////////////////////////////////////////////////
	//  TIFFElevToTiltAngle0Dialogコンストラクタ補助
	///////////////////////////////////////////////////////////////////////////

	private void jbInit() throws Exception
	{

		// ダイアログ共通
		jButtonOK.setText("OK");

		// 項目設定完了ボタンを処理するリスナを登録する
		jButtonOK.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(final ActionEvent e){
				processOk();
			}
		});

		jButtonCancel.setText("キャンセル");

		// 中止ボタンを処理するリスナを登録する
		jButtonCancel.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(final ActionEvent e){
				processCancel();
			}
		});

		// Being modal, showing the dialog blocks the caller until processOk or processCancel
		// disposes it.
		this.setModal(true);

		// 入力共通
		// 入力共通（保存処理）
		jButtonInitSave.setText("設定を保存");

		// 入力共通（保存処理）を処理するリスナを登録する
		jButtonInitSave.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(final ActionEvent e){
				processInitSave();
			}
		});

		// 入力共通（開く処理）
		jButtonInitOpen.setText("設定を開く");

		// 入力共通（開く処理）を処理するリスナを登録する
		jButtonInitOpen.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(final ActionEvent e){
				processInitOpen();
			}
		});

		// 中央領域
		jPanelCenter.setLayout(new GridLayout(14, 1, 0, 0));

		// 中央領域・指定
		{
			// jPanelCenter is a 14-row, 1-column grid, so the order of add calls fixes the row
			// order and each spacer label takes a whole row: file or folder, input TIFF, spacer,
			// range file, spacer, coordinate system, map level, image format, spacer, angle type,
			// TIFF output, image output, spacer, polygon output, which is exactly 14 rows.
			jPanelCenter.add(jPanelFileOrFolder);
			jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
										"ファイル指定あるいはフォルダ指定",
										TitledBorder.LEADING,
										TitledBorder.TOP,
										null,
										Color.black));
			jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));

			// 中央領域・指定・ファイル指定
			{
				buttonGroupFileOrFolderBas.add(jRadioButtonFileOrFolderFile);
				jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
			}

			// 中央領域・指定・フォルダ指定
			{
				buttonGroupFileOrFolderBas.add(jRadioButtonFileOrFolderFolder);
				// Folder mode is the default only until updateIni reads saved values, which can
				// select file mode instead.
				jRadioButtonFileOrFolderFolder.setSelected(true);
				jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
			}

		}

		// 中央領域・TIFF(標高)ファイル(.tif)(入力)
		{
			jTextFieldOpenTif.setHorizontalAlignment(SwingConstants.LEFT);

			jPanelCenter.add(jPanelOpenTifBas);
			jPanelOpenTifBas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
										"TIFF(標高)ファイル(.tif)(入力)",
										TitledBorder.LEADING,
										TitledBorder.TOP,
										null,
										Color.black));
			jPanelOpenTifBas.setLayout(borderLayout6);

			// 中央領域・TIFF(標高)ファイル(.tif)(入力) ---ファイル参照ボタン作成
			jButtonOpenTif.addActionListener(new ActionListener()
			{
				// The file-mode flag is read at click time, so switching the radio buttons changes
				// the kind of chooser without rebuilding the listener.
				@Override
				public void actionPerformed(final ActionEvent evt)
				{
					// 処理対象 ファイル選択
					DialogOpen.selectOpenTif(
									jRadioButtonFileOrFolderFile.isSelected(),
									jTextFieldOpenTif,
									0,
									appMediator.getLandFrame());
				}
			});
			jButtonOpenTif.setText("選択...");

			// 中央領域・TIFF(標高)ファイル(.tif)(入力)を配置
			jPanelOpenTifBas.add(jTextFieldOpenTif, BorderLayout.CENTER);			// Center
			jPanelOpenTifBas.add(jButtonOpenTif, BorderLayout.EAST);				// East

		}

		{
			// 中央領域・処理対象オープンファイル
			{
				jPanelCenter.add(jLabelSpace0);

				jPanelCenter.add(jPanelOpenFile);
				jPanelOpenFile.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
											"範囲指定DXF、シェープファイル、kml・kmz（入力ファイル）",
											TitledBorder.LEADING,
											TitledBorder.TOP,
											null,
											Color.black));

				jPanelOpenFile.setLayout(new BorderLayout());

				{
					jTextFieldOpenFile.setHorizontalAlignment(SwingConstants.LEFT);
					jPanelOpenFile.add(jTextFieldOpenFile, BorderLayout.CENTER);
				}

				// The listener only refreshes enabling; values loaded by updateIni do not pass
				// through it, so updateIni calls updateEnabled itself.
				jCheckBoxOpenFile.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(final ActionEvent e) {
						updateEnabled();
					}
				});
				{
					jPanelOpenFile.add(jCheckBoxOpenFile, BorderLayout.WEST);
				}

				// ファイル参照ボタン作成
				jButtonOpenFile.addActionListener(new ActionListener()
				{
					@Override
					public void actionPerformed(final ActionEvent evt)
					{
						// A null result means nothing was chosen, and the text field keeps its
						// previous path.
						final File file = DifferentExtensions.selectOpenFile(appMediator.getLandFrame());
						if (file != null)
						{
							jTextFieldOpenFile.setText(file.getAbsolutePath());
						}
					}
				});
				jButtonOpenFile.setText("選択...");

				// 中央領域・処理対象オープンファイル を配置
				jPanelOpenFile.add(jButtonOpenFile, BorderLayout.EAST);					// East

			}

			// 中央領域・平面直角座標系系番号（図郭名、TIFF(標高)にセット）
			{
				jPanelCenter.add(jLabelSpace1);

				jPanelCenter.add(jPanelCoordSystemNumber);
				jPanelCoordSystemNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
											"平面直角座標系番号（図郭名、TIFF(標高)にセット）",
											TitledBorder.LEADING,
											TitledBorder.TOP,
											null,
											Color.black));
				jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));

				// 平面直角座標系選択
				{
					jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
					// The combo box is filled after being added to its panel; its index order is
					// what getCoordSystemNumber relies on.
					SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
				}
			}

			// 中央領域・地図情報レベル
			{
				jPanelCenter.add(panel);
				// Unlike the other panels, this border uses the default border and title color by
				// passing null.
				panel.setBorder(new TitledBorder(null, "地図情報レベル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
				// Five columns hold the five map-level buttons in the order 250, 500, 1000, 2500
				// in four parts, 2500.
				panel.setLayout(new GridLayout(0, 5, 0, 0));

				{
					buttonGroupMapLevel.add(jRadioButtonMapLevel00250);
					{
						panel.add(jRadioButtonMapLevel00250);
					}
					buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
					{
						panel.add(jRadioButtonMapLevel00500);
					}
					buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
					{
						// 1000 is the default level until saved values are read.
						jRadioButtonMapLevel01000.setSelected(true);

						panel.add(jRadioButtonMapLevel01000);
					}
					buttonGroupMapLevel.add(jRadioButtonMapLevel02500Four);
					{
						jRadioButtonMapLevel02500Four.setText("2500の4分割");

						panel.add(jRadioButtonMapLevel02500Four);
					}
					buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
					{
						panel.add(jRadioButtonMapLevel02500);
					}
				}
			}

			// 中央領域・出力する画像のフォーマット
			{
				jPanelCenter.add(jPanelImageFileFormat);
				jPanelImageFileFormat.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
											"出力する画像のフォーマット",
											TitledBorder.LEADING,
											TitledBorder.TOP,
											null,
											Color.black));
				// Five columns with only two buttons, keeping the button width in line with the
				// map-level row.
				jPanelImageFileFormat.setLayout(new GridLayout(0, 5, 0, 0));

				{
					buttonGroupImageFileFormat.add(jRadioButtonImageFileFormatPng);
					{
						// PNG is the default format; the image output chooser below depends on
						// this selection.
						jRadioButtonImageFileFormatPng.setSelected(true);

						jPanelImageFileFormat.add(jRadioButtonImageFileFormatPng);
					}
					buttonGroupImageFileFormat.add(jRadioButtonImageFileFormatTIF);
					{
						jPanelImageFileFormat.add(jRadioButtonImageFileFormatTIF);
					}
				}

				// The spacer is added inside the format block so it lands in the row after the
				// format panel and before the angle type panel.
				jPanelCenter.add(jLabelSpace2);
			}

			// 中央領域・傾斜角
			{
				jPanelAngleType.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
											"傾斜角",
											TitledBorder.LEADING,
											TitledBorder.TOP,
											null,
											Color.black));

				jPanelCenter.add(jPanelAngleType);

				jPanelAngleType.setLayout(new GridLayout(0, 5, 0, 0));

				{
					buttonGroupAngleType.add(jCheckBoxAngleTypeMost);
					// The maximum tilt angle type is the default until saved values are read.
					jCheckBoxAngleTypeMost.setSelected(true);
					jPanelAngleType.add(jCheckBoxAngleTypeMost);

					buttonGroupAngleType.add(jCheckBoxAngleType1);
					jPanelAngleType.add(jCheckBoxAngleType1);

					buttonGroupAngleType.add(jCheckBoxAngleType2);
					jPanelAngleType.add(jCheckBoxAngleType2);

				}
			}
		}

		// 中央領域・最大傾斜角のTIF(標高)ファイル参照
		{
			jPanelSaveTifMaximumTiltAngle.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
										"最大傾斜角のTIF(標高)ファイル（出力フォルダ）",
										TitledBorder.LEADING,
										TitledBorder.TOP,
										null,
										Color.black));
			jPanelCenter.add(jPanelSaveTifMaximumTiltAngle);
			jPanelSaveTifMaximumTiltAngle.setLayout(new BorderLayout());

			jTextFieldSaveTifMaximumTiltAngle.setHorizontalAlignment(SwingConstants.LEFT);
			jPanelSaveTifMaximumTiltAngle.add(jTextFieldSaveTifMaximumTiltAngle, BorderLayout.CENTER);

			// 最大傾斜角のTIF(標高)ファイル参照ボタン作成
			jButtonSaveTifMaximumTiltAngle.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(final ActionEvent evt)
				{
					// 処理対象 ファイル選択
					DialogSave.selectSaveTif(
									false,
									jTextFieldSaveTifMaximumTiltAngle,
									appMediator.getLandFrame());
				}
			});
			jButtonSaveTifMaximumTiltAngle.setText("選択...");

			//最大傾斜角のTIF(標高)ファイル を配置
			jPanelSaveTifMaximumTiltAngle.add(jButtonSaveTifMaximumTiltAngle, BorderLayout.EAST);						// East

		}

		//中央領域・最大傾斜角の画像ファイル参照
		{
			jPanelSavePngMaximumTiltAngle.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
										"最大傾斜角の画像（出力フォルダ）0度から70度を白から黒",
										TitledBorder.LEADING,
										TitledBorder.TOP,
										null,
										Color.black));
			jPanelCenter.add(jPanelSavePngMaximumTiltAngle);

			jPanelSavePngMaximumTiltAngle.setLayout(new BorderLayout());

			jTextFieldSavePngMaximumTiltAngle.setHorizontalAlignment(SwingConstants.LEFT);
			jPanelSavePngMaximumTiltAngle.add(jTextFieldSavePngMaximumTiltAngle, BorderLayout.CENTER);

			// 最大傾斜角の画像ファイル参照ボタン作成（選択中のフォーマットに応じて選択）
			jButtonSavePngMaximumTiltAngle.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(final ActionEvent evt)
				{
					// 処理対象 ファイル選択
					if (jRadioButtonImageFileFormatPng.isSelected())
					{
						DialogSave.selectSavePng(
									false,
									jTextFieldSavePngMaximumTiltAngle,
									appMediator.getLandFrame());
					}
					else if (jRadioButtonImageFileFormatTIF.isSelected())
					{
						DialogSave.selectSaveTif(
									false,
									jTextFieldSavePngMaximumTiltAngle,
									appMediator.getLandFrame());
					}
					else {
						ErrorLog.println("TIFFElevToTiltAngle0Dialog::jbInit jButtonSavePngMaximumTiltAngle");
					}
				}
			});
			jButtonSavePngMaximumTiltAngle.setText("選択...");

			//最大傾斜角の画像（出力フォルダ） を配置
			jPanelSavePngMaximumTiltAngle.add(jButtonSavePngMaximumTiltAngle, BorderLayout.EAST);				// East
		}

		jPanelCenter.add(jLabelSpace3);

		{
			// 中央領域・正方形のポリゴンのShapeファイル参照
			jPanelSaveShpPolygon.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
										"正方形のポリゴンのシェープファイル（出力フォルダ）",
										TitledBorder.LEADING,
										TitledBorder.TOP,
										null,
										Color.black));
			jPanelCenter.add(jPanelSaveShpPolygon);

			jPanelSaveShpPolygon.setLayout(new BorderLayout());

			jTextFieldSaveShpPolygon.setHorizontalAlignment(SwingConstants.LEFT);
			jPanelSaveShpPolygon.add(jTextFieldSaveShpPolygon, BorderLayout.CENTER);

			// 正方形のポリゴンのShapeファイル参照ボタン作成
			jButtonSaveShpPolygon.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(final ActionEvent evt)
				{
					// 処理対象 ファイル選択
					DialogSave.selectSaveShp(
									false,
									jTextFieldSaveShpPolygon,
									0,
									appMediator.getLandFrame());
				}
			});
			jButtonSaveShpPolygon.setText("選択...");

			//正方形のポリゴンのShapeファイル
			jPanelSaveShpPolygon.add(jButtonSaveShpPolygon, BorderLayout.EAST);					// East

		}

		//南領域
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		// JPanel's default FlowLayout places the south buttons left to right in add order: OK,
		// Cancel, save settings, open settings, then Help added last below.
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);

		// 設定を保存ボタン、設定を開くボタン
		{
			jPanelSouth.add(jButtonInitSave, null);
			jPanelSouth.add(jButtonInitOpen, null);

		}

		//中央領域
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		// ヘルプ
		{
			jButtonHelp.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(final ActionEvent evt)
				{
					// The help topic is looked up by this fixed class-name string, so renaming the
					// class does not change it.
					DialogHelp.processHelp("TIFFElevToTiltAngle0Dialog");
				}
			});

			jPanelSouth.add(jButtonHelp);
		}

	}

	///////////////////////////////////////////////////////////////////////////
	//  iniファイル読み込み・保存
	///////////////////////////////////////////////////////////////////////////

	void updateIni(final boolean read, final File imiFile)
	{
		// A fresh DialogInit is made on each call, keyed by menuName and classNameAction; with
		// read true it loads from the default location when imiFile is null, otherwise from the
		// given path reporting through the land report.
		final DialogInit dialogInit = new DialogInit(menuName, classNameAction);

		// iniファイル読み込み
		if (read) {
			if (imiFile == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(imiFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// パネル以下
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFileBas", read);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolderBas", read);
		dialogInit.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", read);
		dialogInit.updateIni(jCheckBoxOpenFile, "jCheckBoxOpenFile", read);
		dialogInit.updateIni(jTextFieldOpenFile, "jTextFieldOpenFile", read);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, read);
		dialogInit.updateIni(jRadioButtonMapLevel00250, "jRadioButtonMapLevel00250", read);
		dialogInit.updateIni(jRadioButtonMapLevel00500, "jRadioButtonMapLevel00500", read);
		dialogInit.updateIni(jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", read);
		dialogInit.updateIni(jRadioButtonMapLevel02500Four, "jRadioButtonMapLevel02500Four", read);
		dialogInit.updateIni(jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", read);
		dialogInit.updateIni(jRadioButtonImageFileFormatPng, "jRadioButtonImageFileFormatPng", read);
		dialogInit.updateIni(jRadioButtonImageFileFormatTIF, "jRadioButtonImageFileFormatTIF", read);
		dialogInit.updateIni(jCheckBoxAngleTypeMost, "jCheckBoxAngleTypeMost", read);
		dialogInit.updateIni(jCheckBoxAngleType1, "jCheckBoxAngleType1", read);
		dialogInit.updateIni(jCheckBoxAngleType2, "jCheckBoxAngleType2", read);
		dialogInit.updateIni(jTextFieldSaveTifMaximumTiltAngle, "jTextFieldSaveTifMaximumTiltAngle", read);
		dialogInit.updateIni(jTextFieldSavePngMaximumTiltAngle, "jTextFieldSavePngMaximumTiltAngle", read);
		dialogInit.updateIni(jTextFieldSaveShpPolygon, "jTextFieldSaveShpPolygon", read);

		// iniファイル保存
		if (!read) {
			// Writing goes to the default location for OK, or to the user-chosen file for the save
			// settings button.
			if (imiFile == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(imiFile.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			//有効・無効によるＧＵＩ更新
			updateEnabled();
		}

	}

	// 有効・無効によるＧＵＩ更新
	private void updateEnabled()
	{
		// 有効・無効チェック
		final boolean isEnabled = jCheckBoxOpenFile.isSelected();
		// 処理対象・指定 個別
		jTextFieldOpenFile.setEnabled(isEnabled);
		jButtonOpenFile.setEnabled(isEnabled);
	}

	///////////////////////////////////////////////////////////////////////////
	//  初期化
	///////////////////////////////////////////////////////////////////////////

	void initialize()
	{
		// 有効・無効チェック
		{
			// Resyncs enabling with the check box and clears isOK, so a later isOK call reports
			// false until OK succeeds again.
			updateEnabled();
		}

		isOK = false;
	}

	///////////////////////////////////////////////////////////////////////////
	//  取得
	///////////////////////////////////////////////////////////////////////////

	/**
	 * OKボタンを選択されたかチェック
	 * @return	OKボタンを選択された場合は true を返す
	 */
	boolean isOK()
	{
		return isOK;
	}

	/**
	 * ファイル指定かチェック
	 * @return	ファイル指定の場合は true を返す
	 */
	boolean isFileOrFolderFile()
	{
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * フォルダ指定かチェック
	 * @return	フォルダ指定の場合は true を返す
	 */
	boolean isFileOrFolderFolder()
	{
		return jRadioButtonFileOrFolderFolder.isSelected();
	}

	/**
	 * 元のTIFF(標高)ファイルを取得
	 * @return	元のTIFF(標高)ファイル
	 */
	String getOpenTif()
	{
		return jTextFieldOpenTif.getText();
	}

	/**
	 * 範囲指定DXF、シェープファイル、kml・kmz（入力ファイル）
	 * @return	範囲指定DXF、シェープファイル、kml・kmz（入力ファイル）
	 */
	boolean isOpenFile()
	{
		return jCheckBoxOpenFile.isSelected();
	}

	/**
	 * 範囲指定DXF、シェープファイル、kml・kmz（入力ファイル）
	 * @return	範囲指定DXF、シェープファイル、kml・kmz（入力ファイル）
	 */
	String getOpenFile()
	{
		return jTextFieldOpenFile.getText();
	}

	/**
	 * 平面直角座標系系番号を取得
	 * @return	平面直角座標系系番号
	 */
	int getCoordSystemNumber()
	{
		// The combo box index is zero-based while system numbers start at 1, for example index 8
		// returns 9.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 地図情報レベルを取得
	 * @return	地図情報レベル
	 */
	int getMapLevel()
	{
		// The first selected button wins; if none is selected an error is logged and 2500 is
		// returned as the fallback.
		if (jRadioButtonMapLevel00250.isSelected()) {
			return 250;
		} else if (jRadioButtonMapLevel00500.isSelected()) {
			return 500;
		} else if (jRadioButtonMapLevel01000.isSelected()) {
			return 1000;
		} else if (jRadioButtonMapLevel02500Four.isSelected()) {
			return 2500;
		} else if (jRadioButtonMapLevel02500.isSelected()) {
			return 2500;
		} else {
			ErrorLog.println("TIFFElevToTiltAngle0Dialog::getMapLevel unknown");
			return 2500;
		}
	}

	/**
	 * 2500の4分割かチェック
	 * @return	2500の4分割の場合は true を返す
	 */
	boolean isMapLevel2500Four()
	{
		return jRadioButtonMapLevel02500Four.isSelected();
	}

	/**
	 * 出力する画像のフォーマットを取得
	 * @return	出力する画像のフォーマット
	 */
	String getImageFileExtension()
	{
		// Returns the extension without a dot; if neither button is selected it logs an error and
		// falls back to png.
		if (jRadioButtonImageFileFormatPng.isSelected()) {
			return "png";
		} else if (jRadioButtonImageFileFormatTIF.isSelected()) {
			return "tif";
		} else {
			ErrorLog.println("TIFFElevToTiltAngle0Dialog::getImageFileExtension unknown");
			return "png";
		}
	}

	/**
	 * 最大傾斜角かチェック
	 * @return	最大傾斜角の場合は true を返す
	 */
	boolean isAngleTypeMost()
	{
		return jCheckBoxAngleTypeMost.isSelected();
	}

	/**
	 * 周りの８点から計算（１）かチェック
	 * @return	周りの８点から計算（１）の場合は true を返す
	 */
	boolean isAngleType1()
	{
		return jCheckBoxAngleType1.isSelected();
	}

	/**
	 * 周りの８点から計算（２）かチェック
	 * @return	周りの８点から計算（２）の場合は true を返す
	 */
	boolean isAngleType2()
	{
		return jCheckBoxAngleType2.isSelected();
	}

	/**
	 * 最大傾斜角のTIF(標高)ファイル参照（出力フォルダ）
	 * @return	最大傾斜角のTIF(標高)ファイル参照（出力フォルダ）
	 */
	String getSaveTifMaximumTiltAngle()
	{
		return jTextFieldSaveTifMaximumTiltAngle.getText();
	}

	/**
	 * 最大傾斜角の画像ファイル参照（出力フォルダ）
	 * @return	最大傾斜角の画像ファイル参照（出力フォルダ）
	 */
	String getSavePngMaximumTiltAngle()
	{
		return jTextFieldSavePngMaximumTiltAngle.getText();
	}

	/**
	 * 正方形のポリゴンのShapeファイル参照（出力フォルダ）
	 * @return	正方形のポリゴンのShapeファイル参照（出力フォルダ）
	 */
	String getSaveShpPolygon()
	{
		return jTextFieldSaveShpPolygon.getText();
	}

	///////////////////////////////////////////////////////////////////////////
	//  チェック
	///////////////////////////////////////////////////////////////////////////

	private boolean processCheckValid()
	{

		// Only the source TIFF field is checked; SwingUtil.checkString receives the menu name and
		// the field label, and a false result stops processOk before anything is saved.
		if (!SwingUtil.checkString(menuName,
								"元のTIFF(標高)ファイル",
								jTextFieldOpenTif)){
			return false;
		}

		return true;
	}

	///////////////////////////////////////////////////////////////////////////
	//  画面中央配置
	///////////////////////////////////////////////////////////////////////////

	void setLocationToCenter(final JFrame jFrame)
	{

		// Uses the dialog's current size, so it gives a sensible position only once the dialog has
		// been sized.
		final Dimension size = getSize();
		final Dimension parentSize = jFrame.getSize();

		final Dimension screenSize = getToolkit().getScreenSize();
		final Point location = jFrame.getLocation();

		// Centers on the parent: a parent at (100, 50) sized 800x600 with a 400x300 dialog gives
		// (100 + 200, 50 + 150) = (300, 200).
		location.translate((parentSize.width - size.width) / 2,
						(parentSize.height - size.height) / 2);

		// Clamps into the screen: with a screen 1024 wide, a 400 wide dialog and x = 900, x
		// becomes 624; when the dialog is wider than the screen the outer max puts it at 0.
		location.x = Math.max(0, Math.min(location.x, screenSize.width - getSize().width));
		location.y = Math.max(0, Math.min(location.y, screenSize.height - getSize().height));

		setLocation(location.x, location.y);
	}

	///////////////////////////////////////////////////////////////////////////
	//  項目設定完了ボタンの処理
	///////////////////////////////////////////////////////////////////////////

	private void processOk()
	{

		// 入力チェック
		if (!processCheckValid())
		{
			// On failed validation the dialog stays open with isOK unchanged and nothing written.
			return;
		}

		// Values are saved to the default location before dispose, so the next dialog built with a
		// null settings file reloads them.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	///////////////////////////////////////////////////////////////////////////
	//  中止ボタンの処理
	///////////////////////////////////////////////////////////////////////////

	private void processCancel()
	{

		// Cancel writes nothing, so edits made in this session are lost and the next dialog shows
		// the last saved values.
		isOK = false;
		dispose();
	}

	// 入力共通（保存処理）
	private void processInitSave()
	{

		// A null file means the chooser was cancelled; otherwise the current values are written to
		// that file only, leaving the default settings untouched.
		final File saveFile = DialogInit.getFileSave(menuName, this);
		if (saveFile != null) {
			updateIni(false, saveFile);
		}
	}

	// 入力共通（開く処理）
	private void processInitOpen()
	{

		// Loading from the chosen file overwrites the widgets immediately and refreshes enabling,
		// but nothing is saved to the default location until OK.
		final File openFile = DialogInit.getFileOpen(menuName, this);
		if (openFile != null) {
			updateIni(true, openFile);
		}
	}

}
