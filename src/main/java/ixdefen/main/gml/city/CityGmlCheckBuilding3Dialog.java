/*
 * Builds a modal Swing dialog that collects the settings for a CityGML building check: the input
 * file or folder, the plane rectangular coordinate system number, the LOD1 or LOD2 target, a
 * building height difference in metres, XY or decimal latitude/longitude output, 2D or 3D output,
 * and an output shapefile path. The constructor builds the controls in jbInit, fills the
 * coordinate combo box, then loads stored settings through updateIni(true, file). updateIni reads
 * or writes every control through one DialogInit object. OK validates the input path, saves to the
 * default settings file and sets isOK before disposing. Package-private getters expose the current
 * control values.
 */
package ixdefen.main.gml.city;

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
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * CityGML建築物チェックの設定ダイアログ
 */
class CityGmlCheckBuilding3Dialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /** メニュー名 */
    private String menuName;
    /**
     * Passed with menuName to every DialogInit created in updateIni, so together they select which
     * stored settings this dialog reads and writes.
     */
    private String classNameAction;

    /** OKボタンを押した場合にセットされる */
    private boolean isOK;

    /** アプリケーションとのブリッジ */
    private AppMediator appMediator;

    /** 平面直角座標系番号 */
    private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();

    /***********************
     * [入力項目]
     ***********************/
    /** CityGMLの入力方法（１＝ファイルを指定、２＝フォルダを指定） */
    private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
    /** 出力shapeファイルパス */
    private final JTextField jTextFieldSaveShp = new JTextField();

    /***********************
     * [SOUTH]
     ***********************/
    /** 南側コントロールを配置する領域 */
    private final JPanel jPanelSouth = new JPanel();
    /** OKボタン */
    private final JButton jButtonOK = new JButton();
    /** キャンセルボタン */
    private final JButton jButtonCancel = new JButton();

    /***********************
     * [CENTER]
     ***********************/
    /** 中央コントロールを配置する領域 */
    private final JPanel jPanelCenter = new JPanel();
    /** 出力shapeファイルパス 外枠 */
    private final JPanel jPanelSaveShp = new JPanel();
    /**
     * Layout of the output-shapefile panel: the path field fills CENTER and the select button sits
     * on the EAST edge.
     */
    private final BorderLayout bl_jPanelSaveShp = new BorderLayout();
    /** 出力shapeファイル選択ボタン */
    private final JButton jButtonSaveShp = new JButton();
    /** 設定を保存ボタン */
    private final JButton jButtonInitSave = new JButton();
    /** 設定を開くボタン */
    private final JButton jButtonInitOpen = new JButton();
    /** CityGML入力（ファイルまたはフォルダ）テキストフィールド */
    private final JTextField jTextFieldOpenGml = new JTextField();

    /** CityGMLの入力方法（１＝ファイルを指定、２＝フォルダを指定）外枠 */
    private final JPanel jPanelFileOrFolder = new JPanel();
    /** CityGMLの入力方法（１＝ファイルを指定）ラジオボタン */
    private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
    /** CityGMLの入力方法（２＝フォルダを指定）ラジオボタン */
    private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");

    /** ヘルプを表示するボタン */
    private final JButton jButtonHelp = new JButton();
    /** 対象（LOD1全体、LOD2全体） */
    private final ButtonGroup buttonGroupTarget = new ButtonGroup();
    /** 空白ラベル */
    private final JLabel jLabelSpace0 = new JLabel("");
    /**
     * Empty label that only fills one row of the 12-row centre grid as vertical spacing.
     */
    private final JLabel jLabelSpace1 = new JLabel("");
    /** 平面直角座標系番号 外枠 */
    private final JPanel jPanelCoordSystemNumber = new JPanel();
    /** 対象（ＬＯＤ１）外枠 */
    private final JPanel jPanelPatternTargetLod1Whole = new JPanel();
    /** 対象（ＬＯＤ１）ラジオボタン */
    private final JRadioButton jRadioButtonTargetLod1Whole = new JRadioButton("LOD1 Solid");
    /** 対象（ＬＯＤ２）外枠 */
    private final JPanel jPanelPatternTargetLod2Whole = new JPanel();
    /** 対象（ＬＯＤ２）ラジオボタン */
    private final JRadioButton jRadioButtonTargetLod2Whole = new JRadioButton("LOD2　Solid (プログラムテスト用）");
    /** 出力形式（XYまたはBL）外枠 */
    private final JPanel jPanelXyOrBl = new JPanel();
    /** 出力形式（XYまたはBL）ラジオボタン */
    private final JRadioButton jRadioButtonSaveXyOrBl_xy = new JRadioButton("平面直角座標系");
    /**
     * Shares buttonGroupSaveXyOrBl with the XY button, so at most one of the two output coordinate
     * choices is selected at a time.
     */
    private final JRadioButton jRadioButtonSaveXyOrBl_bl = new JRadioButton("十進緯度経度");
    private final ButtonGroup buttonGroupSaveXyOrBl = new ButtonGroup();
    /** 出力形式（2Dまたは3D）外枠 */
    private final JPanel jPanelSave2DOr3D = new JPanel();
    /** 出力形式（2Dまたは3D）ラジオボタン */
    private final JRadioButton jRedioButtonSave2DOr3D_3D = new JRadioButton("3D");
    private final JRadioButton jRedioButtonSave2DOr3D_2D = new JRadioButton("2D");
    /**
     * Groups the 2D and 3D buttons so selecting one clears the other.
     */
    private final ButtonGroup buttonGroupSave2DOr3D = new ButtonGroup();
    /**
     * Another empty spacer label that fills one row of the centre grid.
     */
    private final JLabel jLabelSpace2 = new JLabel("");
    /**
     * 建築物の高さの差
     */
    private final JPanel jPanelElevationDifference = new JPanel();
    /**
     * Holds the height difference as text; getElevationDifference parses it only when asked, so
     * invalid text is not caught while the user types.
     */
    private final JTextField jTextFieldElevationDifference = new JTextField();
    /**
     * Unit label shown to the right of the height field, in the second column of that panel's
     * two-column grid.
     */
    private final JLabel jLabelElevationDifference = new JLabel("メートル以上");

    /**
     * file is the settings file to load, or null for the default settings file, as updateIni
     * treats it; menuName and classNameAction must be stored before updateIni runs because
     * DialogInit is built from them.
     */
    CityGmlCheckBuilding3Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
        super();
        //------------------------------
        //  [建築物の高さの差]
        //------------------------------
        jTextFieldElevationDifference.setHorizontalAlignment(SwingConstants.RIGHT);
        // This default is set before updateIni reads settings at the end of the constructor, so a
        // stored value can replace it.
        jTextFieldElevationDifference.setText("0.1");
        jTextFieldElevationDifference.setColumns(10);
        //------------------------------
        setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
        this.menuName = menuName;
        this.classNameAction = classNameAction;
        this.appMediator = appMediator;
        // If jbInit throws, the trace is printed and construction goes on with whatever controls
        // were already built.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //------------------------------
        //  [平面直角座標系番号]
        //------------------------------
        SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
        // Must run after jbInit and after the combo box is filled, because reading settings writes
        // values into these existing controls.
        updateIni(true, file);
    }

    /**
     * コンポーネントの初期化
     *
     * @exception Exception
     */
    private void jbInit() throws Exception {
        //------------------------------
        //  【OK】ボタン
        //------------------------------
        jButtonOK.setText("OK");
        // OK goes through processOk, which may keep the dialog open when validation fails.
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processOk();
            }
        });
        //------------------------------
        //  【キャンセル】ボタン
        //------------------------------
        jButtonCancel.setText("キャンセル");
        // Cancel clears isOK and closes without saving anything.
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processCancel();
            }
        });
        //------------------------------
        //  モーダルダイアログに指定
        //------------------------------
        this.setModal(true);
        //------------------------------
        //  【設定を保存】ボタン
        //------------------------------
        jButtonInitSave.setText("設定を保存");
        // Saves the current controls to a file the user chooses, independently of OK.
        jButtonInitSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processInitSave();
            }
        });
        //------------------------------
        //  【設定を開く】ボタン
        //------------------------------
        jButtonInitOpen.setText("設定を開く");
        // Loads a user-chosen settings file into the controls while the dialog stays open.
        jButtonInitOpen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processInitOpen();
            }
        });
        //------------------------------
        //  【SOUTH】
        //------------------------------
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        // The south panel keeps JPanel's default flow layout, so buttons appear in the order
        // added: OK, Cancel, save settings, open settings, and Help last.
        jPanelSouth.add(jButtonInitOpen, null);
        //------------------------------
        //  【CENTER】
        //------------------------------
        this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        // Exactly twelve components are added below, one per row; a thirteenth would make
        // GridLayout compute ceil(13/12) = 2 columns and reflow the whole panel.
        jPanelCenter.setLayout(new GridLayout(12, 1, 0, 0));
        //------------------------------
        //  【CityGMLの入力方法（１＝ファイルを指定、２＝フォルダを指定）】
        //------------------------------
        jPanelCenter.add(jPanelFileOrFolder);
        jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        // Zero rows and two columns put the file and folder buttons side by side.
        jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
        //------------------------------
        //  【ファイルを指定】
        //------------------------------
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
        // File input is the default until stored settings say otherwise.
        jRadioButtonFileOrFolderFile.setSelected(true);
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
        //------------------------------
        //  【フォルダを指定】
        //------------------------------
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
        //------------------------------
        //  【CityGML入力（ファイルまたはフォルダ）】
        //------------------------------
        {
            // Local panel with no field, so it is reachable only through the components placed in
            // it.
            JPanel panel = new JPanel();
            jPanelCenter.add(panel);
            panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CityGMLファイル入力（ファイルまたはフォルダ）　建築物など", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
            panel.setLayout(new BorderLayout(0, 0));
            //------------------------------
            //  【CityGML入力（ファイルまたはフォルダ）】
            //------------------------------
            jTextFieldOpenGml.setHorizontalAlignment(SwingConstants.LEFT);
            panel.add(jTextFieldOpenGml);
            //------------------------------
            //  【選択】ボタン
            //------------------------------
            JButton button = new JButton();
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The chooser receives the radio state at click time, so switching between
                    // file and folder mode changes what the next click selects.
                    DialogOpen.selectOpenGml(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenGml, appMediator.getLandFrame());
                }
            });
            button.setText("選択...");
            panel.add(button, BorderLayout.EAST);
        }
        //------------------------------
        //  【平面直角座標系番号の選択】
        //------------------------------
        jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelCoordSystemNumber);
        // One row with columns computed from the number of children, so the combo box fills the
        // panel's width.
        jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
        jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
        jPanelCenter.add(jLabelSpace0);
        //------------------------------
        //  【対象（ＬＯＤ１）】
        //------------------------------
        jPanelPatternTargetLod1Whole.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "対象", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelPatternTargetLod1Whole);
        jPanelPatternTargetLod1Whole.setLayout(new GridLayout(1, 0, 0, 0));
        // Both LOD buttons join the same group even though they sit in separate titled panels, so
        // choosing one clears the other.
        buttonGroupTarget.add(jRadioButtonTargetLod1Whole);
        // LOD1 is the default target.
        jRadioButtonTargetLod1Whole.setSelected(true);
        jPanelPatternTargetLod1Whole.add(jRadioButtonTargetLod1Whole);
        //------------------------------
        //  【対象（ＬＯＤ２）】
        //------------------------------
        jPanelPatternTargetLod2Whole.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "対象", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelPatternTargetLod2Whole);
        jPanelPatternTargetLod2Whole.setLayout(new GridLayout(1, 0, 0, 0));
        buttonGroupTarget.add(jRadioButtonTargetLod2Whole);
        jPanelPatternTargetLod2Whole.add(jRadioButtonTargetLod2Whole);
        // Empty label used as a spacer row.
        jPanelCenter.add(jLabelSpace1);
        //------------------------------
        //  【建築物の高さの差】
        //------------------------------
        jPanelElevationDifference.setBorder(new TitledBorder(null, "建築物の高さの差", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelElevationDifference);
        jPanelElevationDifference.setLayout(new GridLayout(0, 2, 0, 0));
        jPanelElevationDifference.add(jTextFieldElevationDifference);
        jPanelElevationDifference.add(jLabelElevationDifference);
        jPanelCenter.add(jLabelSpace2);
        //------------------------------
        //  【XY座標】
        //------------------------------
        jPanelXyOrBl.setBorder(new TitledBorder(null, "XY座標", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelXyOrBl);
        jPanelXyOrBl.setLayout(new GridLayout(0, 2, 0, 0));
        //------------------------------
        //  【平面直角座標系】
        //------------------------------
        buttonGroupSaveXyOrBl.add(jRadioButtonSaveXyOrBl_xy);
        jRadioButtonSaveXyOrBl_xy.setSelected(true);
        jPanelXyOrBl.add(jRadioButtonSaveXyOrBl_xy);
        //------------------------------
        //  【十進緯度経度】
        //------------------------------
        buttonGroupSaveXyOrBl.add(jRadioButtonSaveXyOrBl_bl);
        jPanelXyOrBl.add(jRadioButtonSaveXyOrBl_bl);
        //------------------------------
        //  【2Dまたは3D】外枠
        //------------------------------
        jPanelSave2DOr3D.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "2D、3D", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSave2DOr3D);
        jPanelSave2DOr3D.setLayout(new GridLayout(0, 2, 0, 0));
        // 2D is added first, so it shows in the left column; 3D is added second in the right
        // column.
        buttonGroupSave2DOr3D.add(jRedioButtonSave2DOr3D_2D);
        jPanelSave2DOr3D.add(jRedioButtonSave2DOr3D_2D);
        buttonGroupSave2DOr3D.add(jRedioButtonSave2DOr3D_3D);
        //------------------------------
        //  【3D】
        //------------------------------
        jRedioButtonSave2DOr3D_3D.setSelected(true);
        // 3D was selected just above, so it is the default output dimension.
        jPanelSave2DOr3D.add(jRedioButtonSave2DOr3D_3D);
        //------------------------------
        //  【ポリラインのシェープファイル】
        //------------------------------
        jPanelCenter.add(jPanelSaveShp);
        jPanelSaveShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポリラインのシェープファイル（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelSaveShp.setLayout(bl_jPanelSaveShp);
        //------------------------------
        //  【出力shapeファイル】
        //------------------------------
        jTextFieldSaveShp.setHorizontalAlignment(SwingConstants.LEFT);
        //------------------------------
        //  【出力shapeファイル選択】ボタン
        //------------------------------
        jButtonSaveShp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The chooser receives the output path field and the application frame.
                DialogSave.selectSaveShp(false, jTextFieldSaveShp, 0, appMediator.getLandFrame());
            }
        });
        jButtonSaveShp.setText("選択...");
        jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
        jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
        //------------------------------
        this.getContentPane().add(jPanelSouth, "South");
        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The help topic is chosen by this fixed class-name string, not looked up at
                // runtime, so renaming the class does not change it.
                DialogHelp.processHelp("CityGmlCheckBuilding3Dialog");
            }
        });
        jButtonHelp.setText("ヘルプ");
        // Added after the settings buttons, so Help appears at the right end of the button row.
        jPanelSouth.add(jButtonHelp);
    }

    /**
     * 設定を読み込む、または保存する
     * 
     * @param read
     *            読み込む場合はtrue、保存する場合はfalse
     * @param file
     *            ユーザが選択したファイル、"init"ファイルならばnull
     */
    void updateIni(boolean read, File file) {
        // A fresh DialogInit for each call, keyed by menuName and classNameAction; it carries
        // values between the controls and the settings file.
        DialogInit dialogInit = new DialogInit(menuName, classNameAction);
        //------------------------------
        if (read) {
            //------------------------------
            // 設定ファイルを読み込む
            //------------------------------
            if (file == null) {
                // With no file given, the default settings file is read; otherwise the chosen path
                // is read and the application's LandReport is passed along.
                dialogInit.readFile();
            } else {
                dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        //------------------------------
        //  [CityGMLの入力方法（１＝ファイルを指定、２＝フォルダを指定）]
        //------------------------------
        dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
        dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);
        //------------------------------
        //  [CityGML入力（ファイルまたはフォルダ）]
        //------------------------------
        dialogInit.updateIni(jTextFieldOpenGml, "jTextFieldOpenGml", read);
        //------------------------------
        //  [平面直角座標系番号]
        //------------------------------
        dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, read);
        //------------------------------
        //  [対象（ＬＯＤ１）全体] [対象（ＬＯＤ２）全体]
        //------------------------------
        dialogInit.updateIni(jRadioButtonTargetLod1Whole, "jRadioButtonTargetLod1Whole", read);
        // Both LOD buttons are stored separately, so the loaded state can select either button of
        // the group.
        dialogInit.updateIni(jRadioButtonTargetLod2Whole, "jRadioButtonTargetLod2Whole", read);
        //------------------------------
        //  [建築物の高さの差] 
        //------------------------------
        dialogInit.updateIni(jTextFieldElevationDifference, "jTextFieldElevationDifference", read);
        //------------------------------
        //  [XY座標位置] [経緯度座標位置]
        //------------------------------
        dialogInit.updateIni(jRadioButtonSaveXyOrBl_xy, "jRadioButtonSaveXyOrBl_xy", read);
        // The bl button is stored under its own key, separate from xy.
        dialogInit.updateIni(jRadioButtonSaveXyOrBl_bl, "jRadioButtonSaveXyOrBl_bl", read);
        //------------------------------
        //  [2D 3D]
        //------------------------------
        dialogInit.updateIni(jRedioButtonSave2DOr3D_2D, "jRedioButtonSave2DOr3D_2D", read);
        dialogInit.updateIni(jRedioButtonSave2DOr3D_3D, "jRedioButtonSave2DOr3D_3D", read);
        //------------------------------
        //  [出力shapeファイルパス]
        //------------------------------
        dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", read);
        //------------------------------
        //  保存する場合
        //------------------------------
        if (!read) {
            //------------------------------
            //  設定ファイルを保存する
            //------------------------------
            if (file == null) {
                // Saving happens only after every control has been written into dialogInit above,
                // so the file gets the full current state.
                dialogInit.saveFile();
            } else {
                dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
            }

        }
        //------------------------------
        //  読み込む場合
        //------------------------------
        else {
            // Called only on the read path, since only reading changes the control values.
            updateEnabled();
        }
    }

    /**
     * 結果をログ出力する。
     * 
     * @param report
     */
    void processReport(LandReport report) {
        //------------------------------
        //  [対象]
        //------------------------------
        report.report(Reportable.REPORT, jRadioButtonTargetLod1Whole.getText() + " = " + jRadioButtonTargetLod1Whole.isSelected());
        report.report(Reportable.REPORT, jRadioButtonTargetLod2Whole.getText() + " = " + jRadioButtonTargetLod2Whole.isSelected());
        // -----------------------------
        // [建築物の高さの差]
        // -----------------------------
        report.report(Reportable.REPORT, "建築物の高さの差 = " + getElevationDifference());
    }

    /**
     * コントロールの使用可・不可を最新の情報に変える
     */
    private void updateEnabled() {
    }

    /**
     * 宣言された変数を初期化する
     */
    void initialize() {
        // Resetting before the dialog is shown again keeps a reused dialog from reporting an
        // earlier OK.
        isOK = false;
    }

    /**
     * OKボタンが押されたかどうかを判断する
     * 
     * @return OKボタンを押した場合true、それ以外false
     */
    boolean isOK() {
        return isOK;
    }

    /**
     * CityGMLの入力方法（１＝ファイルを指定、２＝フォルダを指定）を判断する
     * 
     * @return ファイルを指定した場合true、フォルダを指定した場合false
     */
    boolean isFileOrFolderFile() {
        // Because file mode is the default and the two buttons share a group, false here means
        // folder mode is selected.
        return jRadioButtonFileOrFolderFile.isSelected();
    }

    /**
     * CityGML入力（ファイルまたはフォルダ）
     */
    String getOpenGml() {
        return jTextFieldOpenGml.getText();
    }

    /**
     * 平面直角座標系番号
     */
    int getCoordSystemNumber() {
        // The combo index is zero-based, so index 0 gives system 1 and index 8 gives 9; with no
        // selection getSelectedIndex returns -1 and this returns 0.
        return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
    }

    /**
     * 対象（ＬＯＤ１）<br>
     * 全体
     */
    boolean isTargetLod1Whole() {
        return jRadioButtonTargetLod1Whole.isSelected();
    }

    /**
     * 対象（ＬＯＤ２）<br>
     * 全体
     */
    boolean isTargetLod2Whole() {
        return jRadioButtonTargetLod2Whole.isSelected();
    }

    /**
     * 建築物の高さの差
     */
    double getElevationDifference() {
        // Parses the text on each call, so the result follows the field's current contents.
        return StringUtil.parseDouble(jTextFieldElevationDifference.getText());
    }

    /**
     * 出力座標系 XY座標系
     */
    boolean isSaveXyOrBl_xy() {
        // Grouped with the bl button, so at most one of isSaveXyOrBl_xy and isSaveXyOrBl_bl
        // returns true.
        return jRadioButtonSaveXyOrBl_xy.isSelected();
    }

    /**
     * 出力座標系 経緯度座標系
     */
    boolean isSaveXyOrBl_bl() {
        return jRadioButtonSaveXyOrBl_bl.isSelected();
    }

    /**
     * [出力座標系 2D あるいは 3D] 2D
     */
    boolean isSave2DOr3D_2D() {
        // Grouped with 3D, so at most one of isSave2DOr3D_2D and isSave2DOr3D_3D returns true.
        return jRedioButtonSave2DOr3D_2D.isSelected();
    }

    /**
     * [出力座標系 2D あるいは 3D] 3D
     */
    boolean isSave2DOr3D_3D() {
        return jRedioButtonSave2DOr3D_3D.isSelected();
    }

    /**
     * 出力shapeファイル
     */
    String getSaveShp() {
        // Returns the text as typed; checkValid does not check this field, so it may be empty when
        // OK succeeds.
        return jTextFieldSaveShp.getText();
    }

    /**
     * 入力値のチェックを行う
     * 
     * @return 正しい場合はtrue、それ以外は false
     */
    private boolean checkValid() {
        //------------------------------
        //  [CityGML入力（ファイルまたはフォルダ）]
        //------------------------------
        if (!SwingUtil.checkString(menuName, "入力GML", jTextFieldOpenGml)) {
            return false;
        }
        return true;
    }

    /**
     * ダイアログをフレームの中央に配置する
     * 
     * @param parent
     */
    void setLocationToCenter(JFrame parent) {
        // 配置するダイアログのパネルサイズを取得
        Dimension objSize = getSize();

        // ダイアログをセンタリングする親フレームのサイズを取得
        Dimension frameSize = parent.getSize();

        // 画面サイズを取得
        Dimension screenSize = getToolkit().getScreenSize();

        // ダイアログの位置（親フレーム内で中央になるように）を計算
        Point objLocate = parent.getLocation();
        // Example: parent at (100, 50) sized 800x600 and dialog 400x300 gives a shift of (200,
        // 150), placing the dialog at (300, 200).
        objLocate.translate((frameSize.width - objSize.width) / 2, (frameSize.height - objSize.height) / 2);

        // ダイアログの位置を、画面内に収まるように調整
        objLocate.x = Math.max(0, Math.min(objLocate.x, screenSize.width - getSize().width));
        // Clamps the position onto the screen: on a 1920x1080 screen x stays in [0, 1520] for a
        // 400-wide dialog; if the dialog is larger than the screen, the negative bound gives way
        // to 0.
        objLocate.y = Math.max(0, Math.min(objLocate.y, screenSize.height - getSize().height));

        // ダイアログを移動
        setLocation(objLocate.x, objLocate.y);
    }

    /**
     * OKボタン押下時の処理
     */
    private void processOk() {
        //------------------------------
        //  チェック
        //------------------------------
        if (!checkValid()) {
            // Returning leaves the dialog open and isOK unchanged, so the user can correct the
            // input.
            return;
        }
        //------------------------------
        //  設定値をセットする
        //------------------------------
        updateIni(false, null);
        // Set only after the settings have been saved to the default file, so a successful OK also
        // stores the choices for the next opening.
        isOK = true;
        // Disposing ends the modal wait in the code that showed the dialog, which can then check
        // isOK and read the getters.
        dispose();
    }

    /**
     * Cancelボタン押下時の処理
     */
    private void processCancel() {
        // Cancel skips updateIni, so edits made in this session are not saved to the default
        // settings file.
        isOK = false;
        dispose();
    }

    /**
     * [処理名]－[設定を保存]<br>
     * 【設定を保存】ボタン押下時の処理
     */
    private void processInitSave() {
        //------------------------------
        //  保存ファイルを取得する
        //------------------------------
        File file = DialogInit.getFileSave(menuName, this/* Component */);
        // A null file, as when no file was chosen, leaves both the controls and the settings
        // untouched.
        if (file != null) {
            updateIni(false, file);
        }
    }

    /**
     * [処理名]－[設定を開く]<br>
     * 【設定を開く】ボタン押下時の処理
     */
    private void processInitOpen() {
        //------------------------------
        //  開くファイルを取得する
        //------------------------------
        File file = DialogInit.getFileOpen(menuName, this/* Component */);
        // Loading a file replaces the current control values but does not close the dialog or set
        // isOK.
        if (file != null) {
            updateIni(true, file);
        }
    }

}
