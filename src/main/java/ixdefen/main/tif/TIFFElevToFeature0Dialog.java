/*
 * Collects the settings for turning an elevation TIFF into terrain feature outputs: the input TIFF
 * path, a calculation range in metres, checkboxes choosing which features go into the combined
 * outputs, and per-feature output folders or shapefile paths. The constructor lays out the
 * components in jbInit and then calls updateIni(true, null) to load the settings stored under the
 * dialog title. A caller calls initialize, shows the modal dialog, and after it closes checks isOK
 * before reading the accessors. OK validates the TIFF path and the range, writes every field back
 * through updateIni(false, null), sets isOK and disposes, while Cancel only clears isOK and
 * disposes. The settings buttons save or load the same field set to or from a chosen file.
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
import ixdefen.swing.DialogOpen;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.LastFolder;
import ixdefen.util.StringUtil;

/**
 *GISのラスタデータTIFFの標高の数値からGISのベクトルデータを作成2・ version 0
 */
class TIFFElevToFeature0Dialog extends JDialog{

	/**
	 * serialVersionUID マジック・ナンバー
	 */
	private static final long serialVersionUID = 1;

	/**
	 * 親
	 */
    private AppMediator appMediator;

    /**
     * OKの処理が実行されたらtrue
     */
    private boolean isOK;

    /**
     * 開くためのファイル選択
     */
    private JFileChooser jFileChooserOpenTif;

    /**
     * 保存のためのファイル選択
     */
    private JFileChooser jFileChooserFolderSave;

    /**
     * 保存のためのファイル選択
     */
    private JFileChooser jFileChooserSaveCsvAll;

    /**
     * 保存のためのファイル選択
     */
    private JFileChooser jFileChooserSaveShpAll;

    /**
     * Input TIFF path, filled by DialogOpen.selectOpenTif from the button in jbInit and stored
     * under the key "jTextFieldOpenTif". It must pass SwingUtil.checkString in checkValid before
     * OK can close the dialog.
     */
    private final JTextField jTextFieldOpenTif = new JTextField();
    /**
     * Calculation range text. jbInit puts "10.0" here, but updateIni runs after jbInit, so a
     * stored value is applied over that default. checkValid runs SwingUtil.checkDouble on it and
     * getHalfSize parses it.
     */
    private final JTextField jTextFieldHalfSize = new JTextField();

    /**
     * The two-digit suffix of each folder field is the number passed to selectFolderSave, the
     * suffix of its settings key and the suffix of its getter, so adding a field means matching
     * all three.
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
    /**
     * Fields 14 and 15 hold shapefile paths set through selectSaveShp, not folders from
     * selectFolderSave, and are read back through getSaveShp14 and getSaveShp15.
     */
    private final JTextField jTextFieldFolderSave14 = new JTextField();
    private final JTextField jTextFieldFolderSave15 = new JTextField();

    /**
     * Output paths for the "2" group, shown in jPanelOutput2 and selected through
     * selectFolderSave(22) to selectFolderSave(25).
     */
    private final JTextField jTextFieldFolderSave22 = new JTextField();
    private final JTextField jTextFieldFolderSave23 = new JTextField();
    private final JTextField jTextFieldFolderSave24 = new JTextField();
    private final JTextField jTextFieldFolderSave25 = new JTextField();
    
    /**
     * Single CSV path filled by selectSaveCsvAll; the shapefile field below is filled by
     * selectSaveShp(99).
     */
    private final JTextField jTextFieldSaveCsvAll = new JTextField();
    private final JTextField jTextFieldSaveShpAll = new JTextField();

    /**
     * The components from here on are created with the dialog and wired only in jbInit. A
     * BorderLayout keeps its own record of which component sits in each region, so each
     * borderLayoutN instance is handed to exactly one container.
     */
    private final JButton jButtonFolderSave14 = new JButton();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOk = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JPanel jPanelCenter = new JPanel();
    private final BorderLayout borderLayout1 = new BorderLayout();
    private final JButton jButtonOpenTif = new JButton();
    private final JPanel jPanelOpenTif = new JPanel();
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
     * Given to jPanelOutput0 with 10 rows and 1 column. That panel receives nine folder panels (02
     * to 10), so with 10 rows GridLayout computes (9 + 10 - 1) / 10 = 1 column and the tenth row
     * stays empty.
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
    /**
     * Given to jPanelSaveField with 15 rows; exactly fifteen checkboxes are added there, so every
     * row is filled.
     */
    private final GridLayout gridLayout2 = new GridLayout();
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
    /**
     * Given to jPanelOutput1 with 5 rows; it receives four panels (12 to 15), leaving one empty
     * row at the bottom.
     */
    private final GridLayout gridLayout3 = new GridLayout();
    private final JButton jButtonFolderSave04 = new JButton();
    private final BorderLayout borderLayout19 = new BorderLayout();
    private final JPanel jPanelFolderSave04 = new JPanel();
    private final JPanel jPanelOutput2 = new JPanel();
    /**
     * Given to jPanelOutput2 with 5 rows; it receives four panels (22 to 25), so its rows line up
     * with jPanelOutput1 beside it.
     */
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
    private final JCheckBox jCheckBoxSaveField10 = new JCheckBox();
    /**
     * Its action passes the string "TIFFElevToFeature0Dialog" to DialogHelp.processHelp as the
     * help topic.
     */
    private final JButton jButtonHelp = new JButton("ヘルプ");

    /**
     * North part of the left column: a two-row grid holding the TIFF path panel and the range
     * panel.
     */
    private final JPanel jPanelCenterWestNorth = new JPanel();
    /**
     * South part of the left column: a two-row grid holding the combined CSV and combined
     * shapefile panels.
     */
    private final JPanel jPanelCenterWestSouth = new JPanel();


    /**
     * コンストラクタ
     * @param title
     */
    TIFFElevToFeature0Dialog(String title, AppMediator appMediator){

    	// The title is set first because updateIni builds its DialogInit from getTitle(), so the
    	// stored settings are looked up under this title; moving this after updateIni would read
    	// them under a different name.
    	setTitle(title);
    	// Read later by the TIFF picker listener, the chooser setup and file-based settings load
    	// and save, all of which run after construction.
    	this.appMediator = appMediator;

        // Any exception from jbInit is only printed and construction goes on, so the stored
        // settings are still applied to whatever components were set up.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Loads the stored settings into the components built above and, because isRead is true,
        // finishes with updateEnabled.
        updateIni(true, null);
    }

    /**
     * Builds the whole layout. The content pane puts the buttons in SOUTH and jPanelCenter in
     * CENTER. jPanelCenter holds the input, range, checkbox and combined-output column in WEST,
     * the "0" folder group in CENTER and a two-row panel with the "D" and "2" groups in EAST.
     */
    private void jbInit() throws Exception {

        //フレームの配置設定
        getContentPane().setLayout(borderLayout1);

        //OKボタンの設定
        jButtonOk.setText("OK");
        jButtonOk.addActionListener(new ActionListener() {

            @Override
			public void actionPerformed(ActionEvent e) {

                // Validation and settings saving happen inside processOk; the dialog only closes
                // if both checks there pass.
                processOk();
            }
        });

        //キャンセルボタンの設定
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new ActionListener() {

            @Override
			public void actionPerformed(ActionEvent e) {

            	// Closes without saving settings and leaves isOK false.
            	processCancel();
            }
        });

        //閉じる操作
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        //モーダルの設定
        setModal(true);

        //フォルダ設定ボタン
        jTextFieldFolderSave06.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonFolderSave06.setText("選択...");
        jButtonFolderSave06.addActionListener(new ActionListener() {

            @Override
			public void actionPerformed(ActionEvent e) {

                // The number selects which text field receives the chosen folder; it must match a
                // branch in selectFolderSave, otherwise only an ErrorLog line is written.
                selectFolderSave(6);
            }
        });

        // A TitledBorder built with a null border falls back to the look-and-feel's default titled
        // border, so these panels match jPanelOutput0, which names UIManager's
        // "TitledBorder.border" explicitly.
        jPanelFolderSave06.setBorder(new TitledBorder(
        		null,
        		"地上開度のpngとcsv(出力フォルダ)",
        		TitledBorder.LEADING,
        		TitledBorder.TOP,
        		null,null));

        jPanelFolderSave06.setLayout(borderLayout5);

        //保存ボタン
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {

            @Override
			public void actionPerformed(ActionEvent e) {

                // Writes the current field values to a file the user picks, without validating and
                // without closing the dialog.
                processInitSave();
            }
        });

        //開くボタン
        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {

            @Override
			public void actionPerformed(ActionEvent e) {

                // Replaces the field values with those read from a file the user picks.
                processInitOpen();
            }
        });

        //フォルダ設定ボタン
        jTextFieldFolderSave07.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonFolderSave07.addActionListener(new ActionListener() {

            @Override
			public void actionPerformed(ActionEvent e) {

                selectFolderSave(7);
            }
        });
        jButtonFolderSave07.setText("選択...");
        jPanelFolderSave07.setBorder(new TitledBorder(
        		null,
        		"地下開度のpngとcsv(出力フォルダ)",
        		TitledBorder.LEADING,
        		TitledBorder.TOP,
        		null,null));
        jPanelFolderSave07.setLayout(borderLayout6);

        //フォルダ設定ボタン
        jButtonFolderSave05.setText("選択...");
        jButtonFolderSave05.addActionListener(new ActionListener() {

            @Override
			public void actionPerformed(ActionEvent e) {

                selectFolderSave(5);
            }
        });

        jPanelFolderSave05.setBorder(new TitledBorder(
        		null,
        		"ラプラシアンのpngとcsv(出力フォルダ)",
        		TitledBorder.LEADING,
        		TitledBorder.TOP,
        		null,null));

        jPanelFolderSave05.setLayout(borderLayout9);

        //フォルダ設定ボタン
        jTextFieldFolderSave05.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonFolderSave09.setText("選択...");
        jButtonFolderSave09.addActionListener(new ActionListener() {

            @Override
			public void actionPerformed(ActionEvent e) {

                selectFolderSave(9);
            }
        });

        jPanelFolderSave09.setBorder(new TitledBorder(
        		null,
        		"尾根谷度のpngとcsv(出力フォルダ)",
        		TitledBorder.LEADING,
        		TitledBorder.TOP,
        		null,null));

        jPanelFolderSave09.setLayout(borderLayout11);

        //フォルダ設定ボタン
        jTextFieldFolderSave09.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonFolderSave02.addActionListener(new ActionListener() {

            @Override
			public void actionPerformed(ActionEvent e) {

                selectFolderSave(2);
            }
        });

        jButtonFolderSave02.setText("選択...");

        jPanelFolderSave02.setBorder(new TitledBorder(
        		null,
        		"斜面勾配のpngとcsv(出力フォルダ)",
        		TitledBorder.LEADING,
        		TitledBorder.TOP,
        		null,null));

        jPanelFolderSave02.setLayout(borderLayout12);

        //フォルダ設定ボタン
        jTextFieldFolderSave02.setHorizontalAlignment(SwingConstants.LEFT);
        // Frame for the "0" group, placed later in the CENTER of jPanelCenter so it takes the
        // width left over by the WEST and EAST columns.
        jPanelOutput0.setBorder(new TitledBorder(
        			UIManager.getBorder("TitledBorder.border"),
        			"0 (地震による斜面崩壊危険度評価…)",
        			TitledBorder.LEADING,
        			TitledBorder.TOP,
        			null,
        			new Color(0, 0, 0)));
        jPanelOutput0.setLayout(gridLayout1);

        //フォルダ設定ボタン
        jButtonFolderSave03.setText("選択...");
        jButtonFolderSave03.addActionListener(new ActionListener() {

            @Override
			public void actionPerformed(ActionEvent e) {

                selectFolderSave(3);
            }
        });

        jPanelFolderSave03.setBorder(new TitledBorder(
        		null,
        		"斜面方位のpngとcsv(出力)",
        		TitledBorder.LEADING,
        		TitledBorder.TOP,
        		null,
        		null));

        jPanelFolderSave03.setLayout(borderLayout13);

        //フォルダ設定ボタン
        jTextFieldFolderSave03.setHorizontalAlignment(SwingConstants.LEFT);
        // Because rows is set to a non-zero value, GridLayout derives the column count from the
        // component count, so the column setting here has no effect on the result.
        gridLayout1.setColumns(1);
        gridLayout1.setRows(10);
        jPanelCenterWest.setBorder(BorderFactory.createEtchedBorder());

        jPanelFolderSave08.setBorder(new TitledBorder(
        		null,
        		"平均曲率のpngとcsv(出力",
        		TitledBorder.LEADING,
        		TitledBorder.TOP,
        		null,null));

        jPanelFolderSave08.setLayout(borderLayout18);

        //フォルダ設定ボタン
        jTextFieldFolderSave08.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonFolderSave08.addActionListener(new ActionListener() {

            @Override
			public void actionPerformed(ActionEvent e) {

                selectFolderSave(8);
            }
        });

        jButtonFolderSave08.setText("選択...");

        //フォルダ設定ボタン
        jButtonFolderSave04.addActionListener(new ActionListener() {

            @Override
			public void actionPerformed(ActionEvent e) {

                selectFolderSave(4);
            }
        });

        jButtonFolderSave04.setText("選択...");

        jPanelFolderSave04.setBorder(new TitledBorder(
        		null,
        		"偏差のpngとcsv(出力)",
        		TitledBorder.LEADING,
        		TitledBorder.TOP,
        		null,null));

        jPanelFolderSave04.setLayout(borderLayout19);

        //フォルダ設定ボタン
        jTextFieldFolderSave04.setHorizontalAlignment(SwingConstants.LEFT);
        // Text field in CENTER and button in EAST, so the field stretches with the panel while the
        // button keeps its preferred width.
        jPanelFolderSave09.add(jTextFieldFolderSave09, BorderLayout.CENTER);

        //Borderlayoutはサイズのデフォルトを持っているわけではない。
        //サイズを変えるにはフレームを変えるようにする。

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
        jPanelCenterWest.setLayout(new BorderLayout(0, 0));
        jPanelCenterWest.add(jPanelCenterWestNorth, BorderLayout.NORTH);
        // Two rows with the column count derived: the TIFF panel on top, the range panel below.
        jPanelCenterWestNorth.setLayout(new GridLayout(2, 0, 0, 0));

        //TIFFファイル選択ボタン
        jButtonOpenTif.addActionListener(new ActionListener() {

            @Override
			public void actionPerformed(ActionEvent e) {

            	// The chosen path is written straight into jTextFieldOpenTif, and the
            	// application's land frame is passed as the parent window.
            	DialogOpen.selectOpenTif(false, jTextFieldOpenTif, 0, appMediator.getLandFrame());
            }
        });

		jButtonOpenTif.setText("選択...");
		jTextFieldOpenTif.setHorizontalAlignment(SwingConstants.LEFT);

		jPanelCenterWestNorth.add(jPanelOpenTif);
        jPanelOpenTif.setBorder(new TitledBorder(
        		UIManager.getBorder("TitledBorder.border"),
        		"TIFF(標高)(拡張子.tif)(入力フォルダ)",
        		TitledBorder.LEADING,
        		TitledBorder.TOP,
        		null,
        		new Color(0, 0, 0)
        		));
        jPanelOpenTif.setLayout(borderLayout3);

        jPanelOpenTif.add(jTextFieldOpenTif, BorderLayout.CENTER);
		jPanelOpenTif.add(jButtonOpenTif, BorderLayout.EAST);
        // Default range used when no stored value replaces it in updateIni.
        jTextFieldHalfSize.setText("10.0");
        jTextFieldHalfSize.setHorizontalAlignment(SwingConstants.RIGHT);

		jPanelCenterWestNorth.add(jPanelHalfSize);
        jPanelHalfSize.setBorder(new TitledBorder(null,
        		"計算範囲(半径に相当)(m)",
        		TitledBorder.LEADING,
        		TitledBorder.TOP,
        		null,null));
        // Zero rows and five columns: with one component, GridLayout makes one row of five cells,
        // so the range field takes about a fifth of the panel's width.
        jPanelHalfSize.setLayout(new GridLayout(0, 5, 0, 0));

        jPanelHalfSize.add(jTextFieldHalfSize);

        // Every combined-output checkbox is preselected in jbInit except jCheckBoxSaveField10,
        // which is never set and so starts unselected.
        jCheckBoxSaveField02.setSelected(true);
        jCheckBoxSaveField02.setText("0 斜面勾配");

        //チェックフィールドの出力
        jPanelSaveField.setBorder(new TitledBorder(
        		null,
        		"全データ出力での出力項目",
        		TitledBorder.LEADING,
        		TitledBorder.TOP,
        		null,null));

        jPanelSaveField.setLayout(gridLayout2);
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

        // The add order fixes the top-to-bottom order in the 15-row grid; the checkboxes for 10
        // and the "D" and "2" groups follow the "0" group.
        jPanelSaveField.add(jCheckBoxSaveField02, null);
        jPanelSaveField.add(jCheckBoxSaveField03, null);
        jPanelSaveField.add(jCheckBoxSaveField04, null);
        jPanelSaveField.add(jCheckBoxSaveField05, null);
        jPanelSaveField.add(jCheckBoxSaveField06, null);
        jPanelSaveField.add(jCheckBoxSaveField07, null);
        jPanelSaveField.add(jCheckBoxSaveField08, null);
        jPanelSaveField.add(jCheckBoxSaveField09, null);
        // Left unselected by default, unlike the other checkboxes.
        jCheckBoxSaveField10.setText("0 尾根谷度の相対変化値");

        jPanelSaveField.add(jCheckBoxSaveField10);
        jPanelSaveField.add(jCheckBoxSaveField12, null);
        jPanelSaveField.add(jCheckBoxSaveField13, null);

        jPanelSaveField.add(jCheckBoxSaveField22, null);
        jPanelSaveField.add(jCheckBoxSaveField23, null);
        jPanelSaveField.add(jCheckBoxSaveField24, null);
        jPanelSaveField.add(jCheckBoxSaveField25, null);

        // Added without a constraint, so BorderLayout places the checkbox panel in CENTER of the
        // left column, between its NORTH and SOUTH parts.
        jPanelCenterWest.add(jPanelSaveField);

        // The order of these adds sets the row order inside the 10-row grid of jPanelOutput0.
        jPanelOutput0.add(jPanelFolderSave02, null);

        jPanelOutput0.add(jPanelFolderSave03, null);

        jPanelOutput0.add(jPanelFolderSave04, null);

        jPanelOutput0.add(jPanelFolderSave05, null);

        jPanelOutput0.add(jPanelFolderSave06, null);

        jPanelOutput0.add(jPanelFolderSave07, null);

        jPanelOutput0.add(jPanelFolderSave08, null);

        jPanelOutput0.add(jPanelFolderSave09, null);

        jPanelCenter.setLayout(new BorderLayout(0, 0));
        jPanelCenter.add(jPanelCenterWest, BorderLayout.WEST);
        // Holds the two combined-output panels below the checkbox list.
        jPanelCenterWest.add(jPanelCenterWestSouth, BorderLayout.SOUTH);
        jPanelCenterWestSouth.setLayout(new GridLayout(2, 0, 0, 0));
        jButtonSaveCsvAll.setText("選択...");
        jButtonSaveCsvAll.addActionListener(new ActionListener() {

            @Override
			public void actionPerformed(ActionEvent e) {

                // Chooses the single CSV file that receives all selected fields.
                selectSaveCsvAll();
            }
        });
        jPanelCenterWestSouth.add(jPanelSaveCsvAll);
        jPanelSaveCsvAll.setBorder(new TitledBorder(null,
        		"全データをひとつのCSVに出力する",
        		TitledBorder.LEADING,
        		TitledBorder.TOP,
        		null,null));

        jPanelSaveCsvAll.setLayout(borderLayout7);

        jTextFieldSaveCsvAll.setHorizontalAlignment(SwingConstants.LEFT);

        jPanelSaveCsvAll.add(jTextFieldSaveCsvAll, BorderLayout.CENTER);
        jPanelSaveCsvAll.add(jButtonSaveCsvAll, BorderLayout.EAST);
        jPanelCenterWestSouth.add(jPanelSaveShpAll);
        jPanelSaveShpAll.setBorder(new TitledBorder(null,
        		"全データをひとつのシェープファイルに出力する",
        		TitledBorder.LEADING,
        		TitledBorder.TOP,
        		null,null));
        jPanelSaveShpAll.setLayout(borderLayout8);

        jTextFieldSaveShpAll.setHorizontalAlignment(SwingConstants.LEFT);

        jButtonSaveShpAll.setText("選択...");
        jButtonSaveShpAll.addActionListener(new ActionListener() {

            @Override
			public void actionPerformed(ActionEvent e) {

            	// 99 routes the result to jTextFieldSaveShpAll. The same chooser serves numbers 14
            	// and 15, so its folder carries over between these three buttons.
            	selectSaveShp(99);
            }
        });
        jPanelSaveShpAll.add(jTextFieldSaveShpAll, BorderLayout.CENTER);

        jPanelSaveShpAll.add(jButtonSaveShpAll, BorderLayout.EAST);
        // Added without a constraint, so it goes to CENTER of jPanelCenter.
        jPanelCenter.add(jPanelOutput0);
        jPanelFolderSave10.setBorder(new TitledBorder(
        		UIManager.getBorder("TitledBorder.border"),
        		"尾根谷度の相対変化値のpngとcsv(出力フォルダ)",
        		TitledBorder.LEADING,
        		TitledBorder.TOP,
        		null,new Color(0, 0, 0)));

        // Added after the panels for 02 to 09, so folder 10 takes the ninth row of the grid.
        jPanelOutput0.add(jPanelFolderSave10);
        jPanelFolderSave10.setLayout(new BorderLayout());

        jTextFieldFolderSave10.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelFolderSave10.add(jTextFieldFolderSave10, BorderLayout.CENTER);
        jButtonFolderSave10.addActionListener(new ActionListener() {

            @Override
			public void actionPerformed(ActionEvent e) {

                selectFolderSave(10);
            }
        });

        jButtonFolderSave10.setText("選択...");
        jPanelFolderSave10.add(jButtonFolderSave10, BorderLayout.EAST);
        // jPanelSouth keeps JPanel's default FlowLayout, so the buttons appear left to right in
        // add order; Help is added further down and ends up last.
        jPanelSouth.add(jButtonOk, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);

        //画面の配置
        this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

        //ヘルプ
        jButtonHelp.addActionListener(new java.awt.event.ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					DialogHelp.processHelp("TIFFElevToFeature0Dialog");
				}
		    }
        );

		// Added after the four buttons above, so it sits at the right end of the row.
		jPanelSouth.add(jButtonHelp, null);

        this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        
        // EAST column of jPanelCenter: a two-row grid with the "D" group on top and the "2" group
        // below.
        JPanel panel = new JPanel();
        jPanelCenter.add(panel, BorderLayout.EAST);
		panel.setLayout(new GridLayout(2, 0, 0, 0));

        //フォルダ設定ボタン
        jButtonFolderSave12.setText("選択...");
        jButtonFolderSave12.addActionListener(new ActionListener() {

            @Override
			public void actionPerformed(ActionEvent e) {

                // 12 and 13 are folder outputs handled by selectFolderSave, while 14 and 15 in the
                // same group are shapefile paths handled by selectSaveShp.
                selectFolderSave(12);
            }
        });

        jPanelFolderSave12.setBorder(new TitledBorder(
        		null,
        		"D-Infinity 斜面勾配のpngとcsv(出力フォルダ)",
        		TitledBorder.LEADING,
        		TitledBorder.TOP,
        		null,null));

        jPanelFolderSave12.setLayout(borderLayout14);

        //フォルダ設定ボタン
        jTextFieldFolderSave12.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonFolderSave13.addActionListener(new ActionListener() {

            @Override
			public void actionPerformed(ActionEvent e) {

                selectFolderSave(13);
            }
        });

        jButtonFolderSave13.setText("選択...");

        //フォルダ設定ボタン
        jTextFieldFolderSave13.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelFolderSave13.setBorder(new TitledBorder(
        		null,
        		"D-Infinity 斜面方位のpngとcsv(出力)",
        		TitledBorder.LEADING,
        		TitledBorder.TOP,
        		null,null));
        jPanelFolderSave13.setLayout(borderLayout15);

        //ファイル設定ボタン
        jButtonFolderSave14.setText("選択...");
        jButtonFolderSave14.addActionListener(new ActionListener() {

            @Override
			public void actionPerformed(ActionEvent e) {

            	// Picks a shapefile path rather than a folder; the result lands in
            	// jTextFieldFolderSave14.
            	selectSaveShp(14);
            }
        });

        jPanelFolderSave14.setBorder(new TitledBorder(null,
        		"D-Infinity 流下方向のポリラインシェープファイル(出力)",
        		TitledBorder.LEADING,TitledBorder.TOP,null,null));
        jPanelFolderSave14.setLayout(borderLayout16);

        //フォルダ設定ボタン
        jTextFieldFolderSave14.setHorizontalAlignment(SwingConstants.LEFT);

        //フォルダ設定ボタン
        jButtonFolderSave15.addActionListener(new ActionListener() {

            @Override
			public void actionPerformed(ActionEvent e) {

            	// Picks a shapefile path rather than a folder; the result lands in
            	// jTextFieldFolderSave15.
            	selectSaveShp(15);
            }
        });

        jButtonFolderSave15.setText("選択...");
        jPanelFolderSave15.setBorder(new TitledBorder(
        		null,
        		"D-Infinity 集水面積のポリゴンシェープファイル",
        		TitledBorder.LEADING,
        		TitledBorder.TOP,
        		null,null));

        jPanelFolderSave15.setLayout(borderLayout17);

        //フォルダ設定ボタン
        jTextFieldFolderSave15.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelOutput1.setBorder(new TitledBorder(null, "D (表層崩壊に起因する土石流…)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        // The "D" group takes the upper half of the EAST column.
        panel.add(jPanelOutput1);
        jPanelOutput1.setLayout(gridLayout3);
        gridLayout3.setColumns(1);
        gridLayout3.setRows(5);
        jPanelFolderSave15.add(jTextFieldFolderSave15, BorderLayout.CENTER);

        jPanelFolderSave15.add(jButtonFolderSave15, BorderLayout.EAST);
        jPanelFolderSave14.add(jTextFieldFolderSave14, BorderLayout.CENTER);

        jPanelFolderSave14.add(jButtonFolderSave14, BorderLayout.EAST);
        jPanelFolderSave13.add(jTextFieldFolderSave13, BorderLayout.CENTER);
        jPanelFolderSave13.add(jButtonFolderSave13, BorderLayout.EAST);
        jPanelFolderSave12.add(jTextFieldFolderSave12, BorderLayout.CENTER);
        jPanelFolderSave12.add(jButtonFolderSave12, BorderLayout.EAST);

        //Borderlayoutはサイズのデフォルトを持っているわけではない。
        //サイズを変えるにはフレームを変えるようにする。

        jPanelOutput1.add(jPanelFolderSave12, null);
        jPanelOutput1.add(jPanelFolderSave13, null);
        jPanelOutput1.add(jPanelFolderSave14, null);
        jPanelOutput1.add(jPanelFolderSave15, null);

        // The "2" group takes the lower half of the EAST column.
        panel.add(jPanelOutput2);
        jPanelOutput2.setBorder(new TitledBorder(null, "2 (地すべり地における航空レーザ測量…)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelOutput2.setLayout(gridLayout4);

        //フォルダ設定ボタン
        jButtonFolderSave22.setText("選択...");
        jButtonFolderSave22.addActionListener(new ActionListener() {

            @Override
			public void actionPerformed(ActionEvent e) {

                selectFolderSave(22);
            }
        });

        jPanelFolderSave22.setBorder(new TitledBorder(
        		null,
        		"傾斜勾配の.pngとcsv(出力フォルダ)",
        		TitledBorder.LEADING,
        		TitledBorder.TOP,
        		null,null));

        jPanelFolderSave22.setLayout(borderLayout22);

        //フォルダ設定ボタン
        jTextFieldFolderSave22.setHorizontalAlignment(SwingConstants.LEFT);
        gridLayout4.setColumns(1);
        gridLayout4.setRows(5);

        //フォルダ設定ボタン
        jTextFieldFolderSave23.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonFolderSave23.addActionListener(new ActionListener() {

            @Override
			public void actionPerformed(ActionEvent e) {

            	selectFolderSave(23);
            }
        });

        jButtonFolderSave23.setText("選択...");
        jPanelFolderSave23.setBorder(new TitledBorder(null,
        		"斜面方位のpngとcsv(出力フォルダ)",
        		TitledBorder.LEADING,
        		TitledBorder.TOP,
        		null,null));
        jPanelFolderSave23.setLayout(borderLayout23);

        //フォルダ設定ボタン
        jButtonFolderSave24.setText("選択...");
        jButtonFolderSave24.addActionListener(new ActionListener() {

            @Override
			public void actionPerformed(ActionEvent e) {

                selectFolderSave(24);
            }
        });

        jPanelFolderSave24.setBorder(new TitledBorder(
        		null,
        		"メキシカンハットのpngとcsv(出力フォルダ)",
        		TitledBorder.LEADING,
        		TitledBorder.TOP,
        		null,null));

        jPanelFolderSave24.setLayout(borderLayout24);

        //フォルダ設定ボタン
        jTextFieldFolderSave24.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonFolderSave25.addActionListener(new ActionListener() {

            @Override
			public void actionPerformed(ActionEvent e) {

            	selectFolderSave(25);
            }
        });

        jButtonFolderSave25.setText("選択...");

        //フォルダ設定ボタン
        jPanelFolderSave25.setBorder(new TitledBorder(null,
        		"固有値比のpngとcsv(出力)",
        		TitledBorder.LEADING,
        		TitledBorder.TOP,null,null));

        jPanelFolderSave25.setLayout(borderLayout25);
        jTextFieldFolderSave25.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelFolderSave23.add(jTextFieldFolderSave23, BorderLayout.CENTER);
        jPanelFolderSave23.add(jButtonFolderSave23, BorderLayout.EAST);

        //Borderlayoutはサイズのデフォルトを持っているわけではない。
        //サイズを変えるにはフレームを変えるようにする。

        jPanelFolderSave22.add(jTextFieldFolderSave22, BorderLayout.CENTER);
        jPanelFolderSave22.add(jButtonFolderSave22, BorderLayout.EAST);
        jPanelFolderSave24.add(jTextFieldFolderSave24, BorderLayout.CENTER);
        jPanelFolderSave24.add(jButtonFolderSave24, BorderLayout.EAST);
        jPanelFolderSave25.add(jTextFieldFolderSave25, BorderLayout.CENTER);
        jPanelFolderSave25.add(jButtonFolderSave25, BorderLayout.EAST);

        jPanelOutput2.add(jPanelFolderSave22, null);
        jPanelOutput2.add(jPanelFolderSave23, null);
        jPanelOutput2.add(jPanelFolderSave24, null);
        jPanelOutput2.add(jPanelFolderSave25, null);
    }

    /**
     * 初期設定ファイル
     * @param isRead
     * @param file
     */
    private void updateIni(boolean isRead, File file){

		// One DialogInit per call, keyed by the dialog title. The same key strings are used
		// whether reading or writing, so a key renamed below no longer matches values stored under
		// the old name.
		DialogInit init = new DialogInit(getTitle());

		// When reading, the store is loaded before any field is touched. A null file loads from
		// DialogInit's default place; a given file is read by its absolute path with the land
		// report from appMediator.
		if( isRead ){
			if( null == file ){
				init.readFile();
			}else{
				init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// isRead picks the direction for each pair: true copies stored values into the component,
		// false copies the component's value into the store.
		init.updateIni(jTextFieldOpenTif, "jTextFieldOpenTif", isRead);
		init.updateIni(jTextFieldHalfSize, "jTextFieldHalfSize", isRead);
		init.updateIni(jCheckBoxSaveField02, "jCheckBoxSaveField02", isRead);
		init.updateIni(jCheckBoxSaveField03, "jCheckBoxSaveField03", isRead);
		init.updateIni(jCheckBoxSaveField04, "jCheckBoxSaveField04", isRead);
		init.updateIni(jCheckBoxSaveField05, "jCheckBoxSaveField05", isRead);
		init.updateIni(jCheckBoxSaveField06, "jCheckBoxSaveField06", isRead);
		init.updateIni(jCheckBoxSaveField07, "jCheckBoxSaveField07", isRead);
		init.updateIni(jCheckBoxSaveField08, "jCheckBoxSaveField08", isRead);
		init.updateIni(jCheckBoxSaveField09, "jCheckBoxSaveField09", isRead);
		init.updateIni(jCheckBoxSaveField10, "jCheckBoxSaveField10", isRead);
		init.updateIni(jCheckBoxSaveField12, "jCheckBoxSaveField12", isRead);
		init.updateIni(jCheckBoxSaveField13, "jCheckBoxSaveField13", isRead);
		init.updateIni(jCheckBoxSaveField22, "jCheckBoxSaveField22", isRead);
		init.updateIni(jCheckBoxSaveField23, "jCheckBoxSaveField23", isRead);
		init.updateIni(jCheckBoxSaveField24, "jCheckBoxSaveField24", isRead);
		init.updateIni(jCheckBoxSaveField25, "jCheckBoxSaveField25", isRead);

		init.updateIni(jTextFieldSaveCsvAll, "jTextFieldSaveCsvAll", isRead);
		init.updateIni(jTextFieldSaveShpAll, "jTextFieldSaveShpAll", isRead);
		init.updateIni(jTextFieldFolderSave02, "jTextFieldFolderSave02", isRead);
		init.updateIni(jTextFieldFolderSave03, "jTextFieldFolderSave03", isRead);
		init.updateIni(jTextFieldFolderSave04, "jTextFieldFolderSave04", isRead);
		init.updateIni(jTextFieldFolderSave05, "jTextFieldFolderSave05", isRead);
		init.updateIni(jTextFieldFolderSave06, "jTextFieldFolderSave06", isRead);
		init.updateIni(jTextFieldFolderSave07, "jTextFieldFolderSave07", isRead);
		init.updateIni(jTextFieldFolderSave08, "jTextFieldFolderSave08", isRead);
		init.updateIni(jTextFieldFolderSave09, "jTextFieldFolderSave09", isRead);
		init.updateIni(jTextFieldFolderSave10, "jTextFieldFolderSave10", isRead);
		init.updateIni(jTextFieldFolderSave12, "jTextFieldFolderSave12", isRead);
		init.updateIni(jTextFieldFolderSave13, "jTextFieldFolderSave13", isRead);
		init.updateIni(jTextFieldFolderSave14, "jTextFieldFolderSave14", isRead);
		init.updateIni(jTextFieldFolderSave15, "jTextFieldFolderSave15", isRead);
		init.updateIni(jTextFieldFolderSave22, "jTextFieldFolderSave22", isRead);
		init.updateIni(jTextFieldFolderSave23, "jTextFieldFolderSave23", isRead);
		init.updateIni(jTextFieldFolderSave24, "jTextFieldFolderSave24", isRead);
		init.updateIni(jTextFieldFolderSave25, "jTextFieldFolderSave25", isRead);

		// When writing, every field is copied into the store above before the save here; saving
		// first would write values that were not yet updated.
		if( ! isRead ){
			if( null == file ){
				init.saveFile();
			}else{
				init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}else{
			// After a read the enabled states are refreshed to match the newly loaded values.
			updateEnabled();
		}
	}

    /**
     * 項目を有効にする
     */
    private void updateEnabled() {


	}

	/**
     * 初期化
     */
    void initialize(){

    	// Refreshes enabled states before the dialog is shown again.
    	updateEnabled();

    	// Clears the previous result, so a reused dialog reports false until OK succeeds again.
    	isOK = false;
    }

    /**
     * 入力した数値をチェック。必要ならばメッセージをだす。
     * @return
     */
    private boolean checkValid() {

    	//TIFFファイル
    	if( ! SwingUtil.checkString(getTitle(), "グリッドデータ(メッシュ形式lem+csv)(入力)", jTextFieldOpenTif) ){
    		// Checks stop at the first failure: the range is checked only after the TIFF path
    		// passes.
    		return false;
    	}

    	//計算範囲(半径に相当)(m)
    	if( ! SwingUtil.checkDouble(getTitle(), "計算範囲(半径に相当)(m)", jTextFieldHalfSize) ){
    		return false;
    	}

		// Both fields passed, so processOk may save the settings and close.
		return true;
	}

	//以下はアクセッサ
    boolean isOK() {
		// True only after processOk has passed checkValid; it is reset by initialize and
		// processCancel.
		return isOK;
	}

    String getOpenTif(){
    	// Returns the raw field text; no check runs here, so callers should read it only after
    	// isOK is true.
    	return jTextFieldOpenTif.getText();
    }

    double getHalfSize(){
    	// Parses the range text with StringUtil.parseDouble, so "10.0" gives 10.0. After a
    	// successful OK the text has already passed checkDouble.
    	return StringUtil.parseDouble(jTextFieldHalfSize.getText());
    }

	boolean isSaveField02() {
		// Each isSaveFieldNN reports whether that feature is included in the combined CSV and
		// shapefile outputs.
		return jCheckBoxSaveField02.isSelected();
	}

	boolean isSaveField03() {
		return jCheckBoxSaveField03.isSelected();
	}

	boolean isSaveField04() {
		return jCheckBoxSaveField04.isSelected();
	}

	boolean isSaveField05() {
		return jCheckBoxSaveField05.isSelected();
	}

	boolean isSaveField06() {
		return jCheckBoxSaveField06.isSelected();
	}

	boolean isSaveField07() {
		return jCheckBoxSaveField07.isSelected();
	}

	boolean isSaveField08() {
		return jCheckBoxSaveField08.isSelected();
	}

	boolean isSaveField09() {
		return jCheckBoxSaveField09.isSelected();
	}

	boolean isSaveField10() {
		return jCheckBoxSaveField10.isSelected();
	}

	boolean isSaveField12(){
		return jCheckBoxSaveField12.isSelected();
	}

	boolean isSaveField13() {
		return jCheckBoxSaveField13.isSelected();
	}

	boolean isSaveField22(){
		return jCheckBoxSaveField22.isSelected();
	}

	boolean isSaveField23() {
		return jCheckBoxSaveField23.isSelected();
	}

	boolean isSaveField24() {
		return jCheckBoxSaveField24.isSelected();
	}


	boolean isSaveField25() {
		return jCheckBoxSaveField25.isSelected();
	}

	String getFolderSave02() {
		// Each getFolderSaveNN returns the field text as is, which may be empty when no folder was
		// chosen.
		return jTextFieldFolderSave02.getText();
	}

	String getFolderSave03() {
		return jTextFieldFolderSave03.getText();
	}

	String getFolderSave04() {
		return jTextFieldFolderSave04.getText();
	}

	String getFolderSave05() {
		return jTextFieldFolderSave05.getText();
	}

	String getFolderSave06() {
		return jTextFieldFolderSave06.getText();
	}

	String getFolderSave07() {
		return jTextFieldFolderSave07.getText();
	}

	String getFolderSave08() {
		return jTextFieldFolderSave08.getText();
	}

	String getFolderSave09() {
		return jTextFieldFolderSave09.getText();
	}

	String getFolderSave10() {
		return jTextFieldFolderSave10.getText();
	}

	String getFolderSave12() {
		return jTextFieldFolderSave12.getText();
	}

	String getFolderSave13() {
		return jTextFieldFolderSave13.getText();
	}

	String getSaveShp14() {
		// The shapefile path chosen through selectSaveShp(14).
		return jTextFieldFolderSave14.getText();
	}

	String getSaveShp15() {
		// The shapefile path chosen through selectSaveShp(15).
		return jTextFieldFolderSave15.getText();
	}

	String getFolderSave22() {
		return jTextFieldFolderSave22.getText();
	}

	String getFolderSave23() {
		return jTextFieldFolderSave23.getText();
	}

	String getFolderSave24() {
		return jTextFieldFolderSave24.getText();
	}

	String getFolderSave25() {
		return jTextFieldFolderSave25.getText();
	}

    String getSaveCsvAll(){
    	// Path of the combined CSV file, possibly empty.
    	return jTextFieldSaveCsvAll.getText();
    }

    String getSaveShpAll(){
    	// Path of the combined shapefile, possibly empty.
    	return jTextFieldSaveShpAll.getText();
    }

	/**
	 * フォルダの選択
	 */
	private void selectFolderSave(int number){

		// The chooser is created on first use and kept, so every folder button shares it and each
		// opens in the folder last used.
		if( null == jFileChooserFolderSave ){

			jFileChooserFolderSave = new JFileChooser();
			jFileChooserFolderSave.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

    		// Starts in the folder LastFolder holds under key 88, the same key under which the
    		// chosen folder is stored below.
    		LastFolder.updateCurrentDirectory(jFileChooserFolderSave, 88);
		}

		// Cancel or closing the chooser leaves every field unchanged.
		if( jFileChooserFolderSave.showSaveDialog(this) != JFileChooser.APPROVE_OPTION ){
			return;
		}

		File file = jFileChooserFolderSave.getSelectedFile();
		if( null == file ){
			return;
		}

		// Records the chosen folder under key 88, so the next chooser created for this key starts
		// there.
		LastFolder.setFolderName(file, 88, null);

		// The number picks the field to update; for example selectFolderSave(7) writes the
		// absolute path into jTextFieldFolderSave07. Numbers 14, 15 and 99 are not handled here.
		if( 2 == number ){
			jTextFieldFolderSave02.setText(file.getAbsolutePath());
		}else if( 3 == number ){
			jTextFieldFolderSave03.setText(file.getAbsolutePath());
		}else if( 4 == number ){
			jTextFieldFolderSave04.setText(file.getAbsolutePath());
		}else if( 5 == number ){
			jTextFieldFolderSave05.setText(file.getAbsolutePath());
		}else if( 6 == number ){
			jTextFieldFolderSave06.setText(file.getAbsolutePath());
		}else if( 7 == number ){
			jTextFieldFolderSave07.setText(file.getAbsolutePath());
		}else if( 8 == number ){
			jTextFieldFolderSave08.setText(file.getAbsolutePath());
		}else if( 9 == number ){
			jTextFieldFolderSave09.setText(file.getAbsolutePath());
		}else if( 10 == number ){
			jTextFieldFolderSave10.setText(file.getAbsolutePath());

		}else if( 12 == number ){
			jTextFieldFolderSave12.setText(file.getAbsolutePath());
		}else if( 13 == number ){
			jTextFieldFolderSave13.setText(file.getAbsolutePath());

		}else if( 22 == number ){
			jTextFieldFolderSave22.setText(file.getAbsolutePath());
		}else if( 23 == number ){
			jTextFieldFolderSave23.setText(file.getAbsolutePath());
		}else if( 24 == number ){
			jTextFieldFolderSave24.setText(file.getAbsolutePath());
		}else if( 25 == number ){
			jTextFieldFolderSave25.setText(file.getAbsolutePath());

		}else{
			// An unmatched number changes no field and only leaves this log line.
			ErrorLog.println("TIFFElevToFeature0Dialog::selectFolderSave not yet number=" + number);
		}
	}

	/**
	 * CSVファイルの選択
	 */
	private void selectSaveCsvAll(){

		// Created on first use with a CSV filter and reused, so later picks open in the folder
		// last used.
		if( null == jFileChooserSaveCsvAll ){

			jFileChooserSaveCsvAll = new JFileChooser();
			jFileChooserSaveCsvAll.setFileFilter(new CSVFileFilter());

			//CSVなので
			appMediator.updateCurrentDirectory(jFileChooserSaveCsvAll, 320);
		}

		// Cancel or closing the chooser leaves the field unchanged.
		if( jFileChooserSaveCsvAll.showSaveDialog(this) != JFileChooser.APPROVE_OPTION ){
			return;
		}

		File file = jFileChooserSaveCsvAll.getSelectedFile();
		if( null == file ){
			return;
		}

		// Records the chosen file's folder under key 320, the same key used to pick the chooser's
		// starting folder above.
		LastFolder.setFolderName(file, 320, "csv");

		//上書きの確認はしない
		jTextFieldSaveCsvAll.setText(file.getAbsolutePath());

	}

	/**
	 * シェープファイルの選択
	 */
	private void selectSaveShp(int number){

		// One chooser with a shapefile filter is shared by numbers 99, 14 and 15.
		if( null == jFileChooserSaveShpAll ){

			jFileChooserSaveShpAll = new JFileChooser();
			jFileChooserSaveShpAll.setFileFilter(new SHPFileFilter());

			//shpファイル
			appMediator.updateCurrentDirectory(jFileChooserSaveShpAll, 230);
		}

		if( jFileChooserSaveShpAll.showSaveDialog(this) != JFileChooser.APPROVE_OPTION ){
			return;
		}

		File file = jFileChooserSaveShpAll.getSelectedFile();
		if( null == file ){
			return;
		}

		// Records the chosen file's folder under key 230, matching the key used when the chooser
		// was first set up.
		LastFolder.setFolderName(file, 230, "shp");

		//上書きの確認はしない
		if( 99 == number ){
			// 99 selects the combined shapefile field, while 14 and 15 select the two "D" group
			// shapefile fields.
			jTextFieldSaveShpAll.setText(file.getAbsolutePath());

        }else if( 14 == number ){
			jTextFieldFolderSave14.setText(file.getAbsolutePath());
		}else if( 15 == number ){
			jTextFieldFolderSave15.setText(file.getAbsolutePath());

		}else{
			// Any other number changes no field and only writes this log line.
			ErrorLog.println("TIFFElevToFeature0Dialog::selectSaveShp number=" + number);
		}
	}

	/**
	 * 中心に配置
	 * @param frame
	 */
	void setLocationToCenter(JFrame frame) {

		//ダイアログの中心が親フレームの中心に来るようにする。
		//自分自身のサイズを得る
        Dimension size = this.getSize();
        //親フレームのサイズを得る
        Dimension frameSize = frame.getSize();
        // The screen size bounds the final position so the dialog stays on screen.
        Dimension screenSize = this.getToolkit().getScreenSize();
        //親フレームの位置を得る
        Point p0 = frame.getLocation();
        //ｘ,ｙをフレームとサイズとの差の半分にセットする
        p0.translate((frameSize.width - size.width)/2, (frameSize.height - size.height)/2);

        //はみ出し対策
        p0.x = Math.max(0, Math.min(p0.x, screenSize.width  - getSize().width));
        // The dialog's current size is used, so call this after the dialog is sized. Example:
        // frame at (100, 50) sized 800x600 and dialog 400x300 gives (300, 200), which fits a
        // 1920x1080 screen unchanged; an unsized 0x0 dialog would land at (500, 350). A dialog
        // wider than the screen makes the inner limit negative and is clamped to 0.
        p0.y = Math.max(0, Math.min(p0.y, screenSize.height - getSize().height));

        //自分自身の位置をセットする
        this.setLocation( p0.x, p0.y);

	}

    private void processOk() {

    	//内部のチェック
    	if( ! checkValid() ){
    		// Invalid input keeps the dialog open with isOK still false and no settings saved.
    		return;
    	}

    	//設定の保存
    	updateIni(false, null);

        // Set before dispose so the caller, whose modal show call returns once the dialog closes,
        // sees true.
        isOK = true;

        //ダイアログを閉じる
        dispose();
    }

    private void processCancel() {

    	// Cancel saves no settings; the fields keep the user's edits only for this dialog
    	// instance.
    	isOK = false;

    	//ダイアログを閉じる
        dispose();
    }

    /**
     * 保存
     */
    private void processInitSave(){

    	// A null result leaves the settings unsaved and the dialog unchanged.
    	File file = DialogInit.getFileSave(getTitle(), this);
    	if( null != file ){
			// Writes all fields to the chosen file without validation; the dialog stays open.
			updateIni(false, file);
		}
    }

    /**
     * 開く
     */
    private void processInitOpen(){

    	// A null result leaves the fields unchanged.
    	File file = DialogInit.getFileOpen(getTitle(), this);
    	if( null != file ){
			// Reads the chosen file and overwrites the fields, then refreshes enabled states
			// through updateIni.
			updateIni(true, file);
		}
    }

}
