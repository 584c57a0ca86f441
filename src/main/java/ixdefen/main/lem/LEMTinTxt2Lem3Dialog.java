/*
 * Modal dialog that gathers the options for a batch conversion of TIN text files into lem and csv
 * output. It collects the input folder, the optional region and water-polygon files, the
 * coordinate system number, the map information level, the grid spacing, the survey and
 * modification years and the output folder. The constructor builds the components in jbInit, fills
 * the coordinate combo, then loads saved values through updateIni. OK validates the input, stores
 * the values in the default settings area, sets isOK and disposes. Because the dialog is modal,
 * the caller reads isOK and the getters once it closes. The settings buttons save or load the same
 * values through a user-chosen ini file.
 */
package ixdefen.main.lem;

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

/**
 * バッチ処理(複数メニュー指定)のTIN(.txt)入力フォルダオプション設定
 */
class LEMTinTxt2Lem3Dialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /** メニュー名称 */
    private String menuName;

    /** アクションクラス名称 */
    private String classNameAction;

    /** アプリケーション調停クラス */
    private AppMediator appMediator;

    /** okで終了したか */
    private boolean isOK;

    /**
     * Its entries are added by SwingUtil after jbInit, and getCoordSystemNumber turns the selected
     * index into a number by adding one.
     */
    private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();

    private final JTextField jTextFieldSaveLem = new JTextField();

    private final JTextField jTextFieldOpenTxt = new JTextField();

    private final JTextField jTextFieldSurveyDate = new JTextField();

    private final JTextField jTextFieldModifyDate = new JTextField();

    /**
     * All seven grid-spacing buttons join buttonGroupGridSize, so choosing one clears the others;
     * getGridSizeDouble maps the selected button to metres.
     */
    private final JRadioButton jRadioButtonGridSize000500 = new JRadioButton();

    private final JRadioButton jRadioButtonGridSize001000 = new JRadioButton();

    private final JRadioButton jRadioButtonGridSize002000 = new JRadioButton();

    private final JRadioButton jRadioButtonGridSize005000 = new JRadioButton();

    private final JPanel jPanelSouth = new JPanel();

    private final JButton jButtonOk = new JButton();

    private final JButton jButtonCancel = new JButton();

    private final JPanel jPanelCenter = new JPanel();

    private final BorderLayout borderLayout1 = new BorderLayout();

    private final JButton jButtonSaveLem = new JButton();

    private final JPanel jPanelSaveLem = new JPanel();

    private final BorderLayout borderLayout3 = new BorderLayout();

    private final JButton jButtonOpenTxt = new JButton();

    private final JPanel jPanelOpenTxt = new JPanel();

    private final BorderLayout borderLayout5 = new BorderLayout();

    private final JButton jButtonInitSave = new JButton();

    private final JButton jButtonInitOpen = new JButton();

    private final JPanel jPanelOption = new JPanel();

    private final JLabel jLabelPreSurveyDate = new JLabel();

    private final JLabel jLabelPreModifyDate = new JLabel();

    private final GridLayout gridLayout1 = new GridLayout();

    private final JPanel jPanelGridSize = new JPanel();

    private final ButtonGroup buttonGroupGridSize = new ButtonGroup();

    private final JPanel jPanelCoordSystemNumber = new JPanel();

    private final JButton jButtonHelp = new JButton("ヘルプ");

    private final JRadioButton jRadioButtonGridSize010000 = new JRadioButton();

    private final JRadioButton jRadioButtonGridSize000250 = new JRadioButton();

    private final JLabel jLabelSpace0 = new JLabel("");

    private final JPanel jPanelMapLevel = new JPanel();

    /**
     * The four map-level buttons share buttonGroupMapLevel; getMapLevel maps the selected one to a
     * level number.
     */
    private final JRadioButton jRadioButtonMapLevel00500 = new JRadioButton("500");

    private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton("2500");

    private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();

    /** グリッドの作業範囲（ポリゴンシェープ又はDXFファイル）（入力ファイル） */
    private final JPanel jPanelOpenAnyRegion = new JPanel();

    private final JTextField jTextFieldOpenAnyRegion = new JTextField();

    private final JButton jButtonOpenAnyRegion = new JButton();

    /** 水部ポリゴン選択 */
    private final JPanel jPanelOpenAnyWater9 = new JPanel();

    private final JTextField jTextFieldOpenAnyWater9 = new JTextField();

    private final JButton jButtonAnyWater9 = new JButton();

    private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton("1000");

    /**
     * getMapLevel reports this choice as level 2500, the same as the plain 2500 button, so callers
     * tell the two apart only through getMapLevel2500Four.
     */
    private final JRadioButton jRadioButtonMapLevel02500Four = new JRadioButton("2500の4分割");

    private final JRadioButton jRadioButtonGridSize002500 = new JRadioButton();

    /**
     * コンストラクタ
     *
     * @param menuName メニュー名称
     * @param classNameAction アクションクラス名称
     * @param file iniファイル、nullならデフォルト保持領域から読む
     * @param appMediator アプリケーション調停クラス
     */
    LEMTinTxt2Lem3Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
        // The suffix marks the dialog as the batch-processing (multiple menu) variant of the menu
        // named in the title.
        setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
        this.menuName = menuName;
        this.classNameAction = classNameAction;
        this.appMediator = appMediator;
        // A failure in jbInit is only printed, and construction goes on with whatever components
        // were already set up.
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after jbInit and before updateIni, so the combo already holds its entries when a
        // stored selection is applied to it.
        SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

        // ini読み込み
        updateIni(true, file);
    }

    // {{{ jbInit
    /**
     * コンポーネント初期化
     */
    private void jbInit() throws Exception {
        getContentPane().setLayout(borderLayout1);
        jButtonOk.setText("OK");
        jButtonOk.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                processOk();
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                processCancel();
            }
        });
        // Closing with the window button disposes without calling processCancel, so isOK keeps its
        // earlier value; initialize resets it before each showing.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Modal, so showing the dialog blocks the caller until processOk or processCancel calls
        // dispose, and results can be read right after.
        setModal(true);
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                processInitSave();
            }
        });
        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                processInitOpen();
            }
        });
        jTextFieldOpenTxt.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonOpenTxt.setText("選択...");
        jButtonOpenTxt.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The target text field and the land frame are handed to DialogOpen; this dialog
                // stores no separate copy of the chosen folder.
                DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt, 0, appMediator.getLandFrame());
            }
        });
        // Nine rows, one per child added below, in add order: TIN folder, region, water polygon,
        // spacer label, coordinate system, map level, grid spacing, lem items, output folder.
        // Adding or removing a section means changing the row count too.
        jPanelCenter.setLayout(new GridLayout(9, 1, 0, 0));
        jPanelOpenTxt.setBorder(new TitledBorder(null, "TIN(.txt)入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelOpenTxt.setLayout(borderLayout5);
        jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
        jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
        jPanelCenter.add(jPanelOpenTxt);

        // The region and water-polygon paths are never checked in checkValid, so both may be left
        // empty.
        jPanelOpenAnyRegion.setBorder(new TitledBorder(
                UIManager.getBorder("TitledBorder.border"),
                "グリッドの作業範囲（ポリゴンシェープあるいはDXFファイル）（入力ファイル）",
                TitledBorder.LEADING,
                TitledBorder.TOP,
                null,
                new Color(0, 0, 0)));
        jPanelCenter.add(jPanelOpenAnyRegion);
        jPanelOpenAnyRegion.setLayout(new BorderLayout());
        jTextFieldOpenAnyRegion.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelOpenAnyRegion.add(jTextFieldOpenAnyRegion, java.awt.BorderLayout.CENTER);
        jButtonOpenAnyRegion.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The region and water-polygon pickers both pass true, while the TIN folder picker
                // above passes false and 0.
                DialogOpen.selectOpenAny(true, jTextFieldOpenAnyRegion, appMediator.getLandFrame());
            }
        });
        jButtonOpenAnyRegion.setText("選択...");
        jPanelOpenAnyRegion.add(jButtonOpenAnyRegion, java.awt.BorderLayout.EAST);

        jPanelOpenAnyWater9.setBorder(new TitledBorder(
                UIManager.getBorder("TitledBorder.border"),
                "水部ポリゴン（ポリゴンシェープあるいはDXFファイル）（入力ファイル）",
                TitledBorder.LEADING,
                TitledBorder.TOP,
                null,
                new Color(0, 0, 0)));
        jPanelCenter.add(jPanelOpenAnyWater9);
        jPanelOpenAnyWater9.setLayout(new BorderLayout());
        jTextFieldOpenAnyWater9.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelOpenAnyWater9.add(jTextFieldOpenAnyWater9, java.awt.BorderLayout.CENTER);
        jButtonAnyWater9.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                DialogOpen.selectOpenAny(true, jTextFieldOpenAnyWater9, appMediator.getLandFrame());
            }
        });
        jButtonAnyWater9.setText("選択...");
        jPanelOpenAnyWater9.add(jButtonAnyWater9, java.awt.BorderLayout.EAST);

        // An empty label that fills one grid row as a spacer between the input sections and the
        // output settings.
        jPanelCenter.add(jLabelSpace0);

        jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "保存するlemの平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelCoordSystemNumber);
        jPanelCoordSystemNumber.setLayout(new BorderLayout());
        jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);

        jPanelMapLevel.setBorder(new TitledBorder(null, "保存するlemの地図情報レベル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelMapLevel);
        // Zero rows with four columns lets the grid add rows as needed; the four map-level buttons
        // fill exactly one row.
        jPanelMapLevel.setLayout(new GridLayout(0, 4, 0, 0));
        buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
        jPanelMapLevel.add(jRadioButtonMapLevel00500);

        buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
        jPanelMapLevel.add(jRadioButtonMapLevel01000);

        buttonGroupMapLevel.add(jRadioButtonMapLevel02500Four);
        jPanelMapLevel.add(jRadioButtonMapLevel02500Four);

        buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
        // 2500 is the default level when no ini value replaces it; the default grid spacing below
        // is 5m.
        jRadioButtonMapLevel02500.setSelected(true);
        jPanelMapLevel.add(jRadioButtonMapLevel02500);

        jRadioButtonGridSize005000.setSelected(true);
        jRadioButtonGridSize000500.setText("0.5m");
        jRadioButtonGridSize001000.setText("1m");
        jRadioButtonGridSize002000.setText("2m");
        jRadioButtonGridSize005000.setText("5m");

        // Eight columns with rows set to zero keeps all seven spacing buttons on one line, leaving
        // one empty cell.
        gridLayout1.setColumns(8);
        gridLayout1.setRows(0);
        jPanelGridSize.setBorder(new TitledBorder(null, "保存するlemのグリッドの間隔", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelGridSize.setLayout(gridLayout1);
        buttonGroupGridSize.add(jRadioButtonGridSize000500);

        buttonGroupGridSize.add(jRadioButtonGridSize001000);

        buttonGroupGridSize.add(jRadioButtonGridSize002000);

        buttonGroupGridSize.add(jRadioButtonGridSize005000);

        buttonGroupGridSize.add(jRadioButtonGridSize000250);
        jRadioButtonGridSize000250.setText("0.25m");
        // Panel order follows the add calls, not the field order, so the buttons appear in
        // ascending size: 0.25, 0.5, 1, 2, 2.5, 5 and 10m.
        jPanelGridSize.add(jRadioButtonGridSize000250);

        jPanelGridSize.add(jRadioButtonGridSize000500);

        jPanelGridSize.add(jRadioButtonGridSize001000, null);
        jPanelGridSize.add(jRadioButtonGridSize002000, null);

        buttonGroupGridSize.add(jRadioButtonGridSize002500);
        jRadioButtonGridSize002500.setText("2.5m");
        jPanelGridSize.add(jRadioButtonGridSize002500);

        jPanelGridSize.add(jRadioButtonGridSize005000, null);

        // The grid panel is placed in the center panel before its 10m button is appended; the
        // button still shows, as the last one in the row.
        jPanelCenter.add(jPanelGridSize);

        buttonGroupGridSize.add(jRadioButtonGridSize010000);
        jRadioButtonGridSize010000.setText("10m");
        jPanelGridSize.add(jRadioButtonGridSize010000);

        jPanelSouth.add(jButtonOk, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        getContentPane().add(jPanelSouth, java.awt.BorderLayout.SOUTH);

        // ヘルプ
        jButtonHelp.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                DialogHelp.processHelp("LEMTinTxt2Lem3Dialog");
            }
        });
        // The help button is added after the settings buttons, so it sits at the right end of the
        // button row.
        jPanelSouth.add(jButtonHelp);

        getContentPane().add(jPanelCenter, java.awt.BorderLayout.CENTER);

        jPanelOption.setBorder(new TitledBorder(null, "保存するlemの項目", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        // Six columns hold the four year components (two labels, two fields) in one row, with two
        // cells left empty.
        jPanelOption.setLayout(new GridLayout(0, 6, 0, 0));
        jPanelCenter.add(jPanelOption);
        jLabelPreSurveyDate.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanelOption.add(jLabelPreSurveyDate);
        jLabelPreSurveyDate.setText("測量年");
        jPanelOption.add(jTextFieldSurveyDate);
        jTextFieldSurveyDate.setHorizontalAlignment(SwingConstants.RIGHT);
        // Both years start as "2020" and keep that value unless a loaded ini replaces it.
        jTextFieldSurveyDate.setText("2020");
        jLabelPreModifyDate.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanelOption.add(jLabelPreModifyDate);
        jLabelPreModifyDate.setText("修正年");
        jPanelOption.add(jTextFieldModifyDate);
        jTextFieldModifyDate.setText("2020");
        jTextFieldModifyDate.setHorizontalAlignment(SwingConstants.RIGHT);
        jButtonSaveLem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                DialogSave.selectSaveLem(false, jTextFieldSaveLem, 0, appMediator.getLandFrame());
            }
        });
        jButtonSaveLem.setText("選択...");
        jTextFieldSaveLem.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveLem.setLayout(borderLayout3);
        // Added last, so the output folder becomes the ninth and bottom row of the center grid.
        jPanelSaveLem.setBorder(new TitledBorder(null, "lemとcsv出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelSaveLem.add(jTextFieldSaveLem, BorderLayout.CENTER);
        jPanelSaveLem.add(jButtonSaveLem, BorderLayout.EAST);
        jPanelCenter.add(jPanelSaveLem);
    }

    // }}}

    // {{{ updateIni
    /**
     * メニュー設定内容の保存/読込
     *
     * @param read trueなら読込、falseなら保存
     * @param file 読込または保存するファイル、nullならデフォルト保持領域
     */
    void updateIni(boolean read, File file) {

        // A fresh DialogInit is made on every call, keyed by the menu name and action class name.
        DialogInit init = new DialogInit(menuName, classNameAction);
        // When reading, the file is loaded before the per-component calls below copy its values
        // into the fields.
        if (read) {
            if (file == null) {
                // デフォルトの保持領域から読込
                init.readFile();
            } else {
                // 指定されたiniファイルから読込
                init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        // Each key string must stay stable: renaming one makes values saved under the old key no
        // longer map to that component. The list covers every input the getters read.
        init.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", read);
        init.updateIni(jTextFieldOpenAnyRegion, "jTextFieldOpenAnyRegion", read);
        init.updateIni(jTextFieldOpenAnyWater9, "jTextFieldOpenAnyWater9", read);
        init.updateIni(jRadioButtonGridSize000250, "jRadioButtonGridSize000250", read);
        init.updateIni(jRadioButtonGridSize000500, "jRadioButtonGridSize000500", read);
        init.updateIni(jRadioButtonGridSize001000, "jRadioButtonGridSize001000", read);
        init.updateIni(jRadioButtonGridSize002000, "jRadioButtonGridSize002000", read);
        init.updateIni(jRadioButtonGridSize002500, "jRadioButtonGridSize002500", read);
        init.updateIni(jRadioButtonGridSize005000, "jRadioButtonGridSize005000", read);
        init.updateIni(jRadioButtonGridSize010000, "jRadioButtonGridSize010000", read);
        init.updateIni(jRadioButtonMapLevel00500, "jRadioButtonMapLevel00500", read);
        init.updateIni(jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", read);
        init.updateIni(jRadioButtonMapLevel02500Four, "jRadioButtonMapLevel02500Four", read);
        init.updateIni(jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", read);
        init.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, read);
        init.updateIni(jTextFieldSurveyDate, "jTextFieldSurveyDate", read);
        init.updateIni(jTextFieldModifyDate, "jTextFieldModifyDate", read);
        init.updateIni(jTextFieldSaveLem, "jTextFieldSaveLem", read);
        // When saving, the per-component calls above run first, so the file is written only after
        // every field value has been gathered.
        if (read == false) {
            if (file == null) {
                // デフォルトの保持領域に保存
                init.saveFile();
            } else {
                // 指定されたiniファイルに保存
                init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        } else {

            // 項目の有効化無効化を更新する
            updateEnabled();

        }
    }

    // }}}

    // {{{ updateEnabled
    /**
     * 各項目の有効化・無効化を行う
     */
    private void updateEnabled() {

    }

    // }}}

    // {{{ initialize
    /**
     * 表示前の初期化
     */
    void initialize() {

        // Reset before each showing so an OK from an earlier use is not reported again if this one
        // is closed with the window button.
        isOK = false;

    }

    // }}}

    // {{{ checkValid
    /**
     * 入力チェック
     *
     * @return エラーがなければtrue
     */
    private boolean checkValid() {

        // Checks run in order and stop at the first failure: TIN folder, survey year, then output
        // folder. The modification year and both polygon paths are not checked.
        if (!SwingUtil.checkString(menuName, "TIN(.txt)入力フォルダ", jTextFieldOpenTxt)) {
            return false;
        }
        // The label's own text is passed as the item name, so renaming the label also changes that
        // message.
        if (!SwingUtil.checkString(menuName, jLabelPreSurveyDate.getText(), jTextFieldSurveyDate)) {
            return false;
        }
        if (!SwingUtil.checkString(menuName, "lemとcsv出力フォルダ", jTextFieldSaveLem)) {
            return false;
        }
        return true;
    }

    // }}}

    // {{{ isOK
    /**
     * okで終了したか
     *
     * @return okで終了したらtrue, cancelで終了したらfalse
     */
    boolean isOK() {

        // Reads true only after processOk passes validation; cancel and initialize leave it false.
        return this.isOK;
    }

    // }}}

    // {{{ getOpenTxt
    /**
     * TIN(.txt)入力フォルダ
     *
     * @return TIN(.txt)入力フォルダ
     */
    String getOpenTxt() {

        // Returns the field text as typed; checkValid has checked it only if OK was pressed.
        return jTextFieldOpenTxt.getText();
    }

    // }}}

    /**
     * グリッドの作業範囲
     *
     * @return グリッドの作業範囲
     */
    String getOpenAnyRegion() {
        // May be an empty string, since this field is optional in checkValid.
        return jTextFieldOpenAnyRegion.getText();
    }

    /**
     * 水部ポリゴン
     *
     * @return 水部ポリゴン
     */
    String getOpenAnyWater9() {
        return jTextFieldOpenAnyWater9.getText();
    }

    /**
     * 保存するlemの地図情報レベル
     *
     * @return 保存するlemの地図情報レベル（2500or1000or500:2500の4分割は2500）
     */
    int getMapLevel() {
        // The buttons are tested in display order and the first selected one wins; the four-way
        // split and plain 2500 both give 2500.
        if (jRadioButtonMapLevel00500.isSelected()) {
            return 500;
        }
        if (jRadioButtonMapLevel01000.isSelected()) {
            return 1000;
        }
        if (jRadioButtonMapLevel02500Four.isSelected()) {
            return 2500;
        }
        if (jRadioButtonMapLevel02500.isSelected()) {
            return 2500;
        }

        // Reached only when no map-level button is selected; the problem is logged and 2500 is
        // returned, matching the form's default.
        ErrorLog.println("LEMTinTxt2Lem3Dialog::getMapLevel unknown");
        return 2500;
    }

    /**
     * 地図情報レベル2500の4分割か
     *
     * @return jRadioButtonMapLevel02500Four.isSelected
     */
    boolean getMapLevel2500Four() {
        // True only for the four-way split choice, which getMapLevel cannot tell apart from plain
        // 2500.
        return jRadioButtonMapLevel02500Four.isSelected();
    }

    /**
     * 保存するlemのグリッドの間隔
     *
     * @return 保存するlemのグリッドの間隔
     */
    double getGridSizeDouble() {

        // Tested from smallest to largest; for example, with the 2.5m button selected, the first
        // four tests fail and 2.5 is returned.
        if (jRadioButtonGridSize000250.isSelected()) {
            return 0.25;
        }
        if (jRadioButtonGridSize000500.isSelected()) {
            return 0.5;
        }
        if (jRadioButtonGridSize001000.isSelected()) {
            return 1.0;
        }
        if (jRadioButtonGridSize002000.isSelected()) {
            return 2.0;
        }
        if (jRadioButtonGridSize002500.isSelected()) {
            return 2.5;
        }
        if (jRadioButtonGridSize005000.isSelected()) {
            return 5.0;
        }
        if (jRadioButtonGridSize010000.isSelected()) {
            return 10.0;
        }
        // Reached only when no spacing button is selected; the problem is logged and 5.0 is
        // returned, the same value as the form's default.
        ErrorLog.println("LEMTinTxt2Lem3Dialog::getGridSizeDouble unknown");
        return 5.0;
    }

    /**
     * 保存するlemの平面直角座標系番号
     *
     * @return 保存するlemの平面直角座標系番号
     */
    int getCoordSystemNumber() {
        // Index 0 gives system 1 and index 8 gives 9; with nothing selected getSelectedIndex is
        // -1, which gives 0.
        return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
    }

    /**
     * 測量年
     *
     * @return 測量年
     */
    String getSurveyDate() {
        return jTextFieldSurveyDate.getText();
    }

    /**
     * 修正年
     *
     * @return 修正年
     */
    String getModifyDate() {
        return jTextFieldModifyDate.getText();
    }

    /**
     * lemとcsv出力フォルダ
     *
     * @return lemとcsv出力フォルダ
     */
    String getSaveLem() {

        return jTextFieldSaveLem.getText();
    }


    // {{{ setLocationToCenter
    /**
     * ダイアログを親フレームの中央に移動
     */
    void setLocationToCenter(JFrame parentFrame) {

        // Uses the current size, so the dialog must already be sized (packed or set) before this
        // call.
        Dimension dialogSize = getSize();
        Dimension frameSize = parentFrame.getSize();

        Dimension screenSize = getToolkit().getScreenSize();

        Point loc = parentFrame.getLocation();
        // Example: frame at (100,50) sized 800x600 and dialog 400x300 gives (100+200, 50+150) =
        // (300,200).
        loc.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);

        // Clamps the position so the dialog stays on screen: min keeps the right or bottom edge
        // inside the screen, then max keeps it at or past 0. When the dialog is larger than the
        // screen, max wins and the position becomes 0.
        loc.x = Math.max(0, Math.min(loc.x, screenSize.width - getSize().width));
        loc.y = Math.max(0, Math.min(loc.y, screenSize.height - getSize().height));

        setLocation(loc.x, loc.y);
    }

    // }}}

    // {{{ processOk
    /**
     * okボタン動作
     */
    private void processOk() {

        // A failed check returns without disposing, so the dialog stays open for correction.
        if (!checkValid()) {
            return;
        }
        // Saves to the default settings area before closing, so the next constructor call with a
        // null file loads these values.
        updateIni(false, null);

        isOK = true;
        // Sets isOK before dispose, so the caller sees it once the modal dialog returns.
        dispose();
    }

    // }}}

    // {{{ processCancel
    /**
     * キャンセルボタン動作
     */
    private void processCancel() {

        isOK = false;
        dispose();
    }

    // }}}

    // {{{ processInitSave
    /**
     * 設定を保存ボタン動作
     */
    private void processInitSave() {

        // Saves the current field values to the chosen file; a null result skips writing and
        // leaves every setting as it is.
        File selectedFile = DialogInit.getFileSave(menuName, this);
        if (selectedFile != null) {
            updateIni(false, selectedFile);
        }
    }

    // }}}

    // {{{ processInitOpen
    /**
     * 設定を開くボタン動作
     */
    private void processInitOpen() {

        File openFile = DialogInit.getFileOpen(menuName, this);
        if (openFile != null) {
            // Loading replaces the field values with those from the file and then calls
            // updateEnabled, the same as in the constructor.
            updateIni(true, openFile);
        }
    }

    // }}}
}
// end of LEMTinTxt2Lem3Dialog
