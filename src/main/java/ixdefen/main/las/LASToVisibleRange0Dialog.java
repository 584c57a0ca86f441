/*
 * Modal Swing dialog that gathers the parameters for finding which LAS points a CCTV can see: the
 * input CSV of viewpoint and CCTV coordinates, a LAS file or folder, near and far search
 * distances, a horizontal division count, output paths for DXF, shapefile polygon, LAS and PNG,
 * and a horizontal-line flag. The constructor builds the widgets in jbInit and then fills them
 * through updateIni, either from a given settings file or from the default store. The caller shows
 * the dialog, which blocks because it is modal, and afterwards reads isOK and the getters. The
 * getters turn widget state into values and apply fallbacks. OK validates the inputs, saves the
 * settings, sets isOK and closes the dialog; Cancel only clears isOK and closes it.
 */
package ixdefen.main.las;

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
 LASから可視範囲0 のダイアログ
 
 バッチ処理設定ファイルからの初期値の設定、
 初期ロケーションをアプリケーションの中央
 
 バッチ処理対応版
 
 */
class LASToVisibleRange0Dialog extends JDialog {
    
    /**
     * Serialization version for the JDialog superclass; the dialog is never serialized here.
     */
    private static final long serialVersionUID = 1L;
    
    // メニュー名
    private String menuName;
    // 「バッチ処理(複数メニュー指定)」対応のクラス名
    private String classNameAction;
    
    // 「キャンセル」でfalse、「OK」でtrue
    private boolean isOK;
    
    /**
     * Source of the land frame, which is the parent for every file chooser, and of the land
     * report, which is passed only when settings are read from or written to an explicit file.
     */
    private AppMediator appMediator;
    
    /**
     コンストラクタ
     */
    LASToVisibleRange0Dialog(String menuName, String classNameAction, File fileIni, AppMediator appMediator) {
        // タイトルに 「「バッチ処理(複数メニュー指定)」対応」と表示する
        super();
        // menuName does three jobs: it forms the title, it names the DialogInit settings section,
        // and it labels messages from checkValid and the settings file choosers.
        this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
        
        // These fields must be set before updateIni runs below, because updateIni builds its
        // DialogInit from menuName and classNameAction and may use appMediator.
        this.menuName = menuName;
        this.classNameAction = classNameAction;
        this.appMediator = appMediator;
        
        // jbInit must run before updateIni, since updateIni writes into the components that jbInit
        // adds to the panels; an exception is only printed, so the constructor still goes on to
        // load settings.
        try {
            jbInit();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        
        // バッチ処理設定ファイルからの初期値の設定
        updateIni(true, fileIni);
    }
    
    /**
     画面部品の初期化
     */
    @SuppressWarnings("all")
    private void jbInit() throws Exception {
        // jPanelCenter has exactly 14 rows and receives exactly 14 components below, including
        // four empty spacer labels. The order of the add calls sets the vertical order, so adding
        // or removing a row means changing this 14 as well.
        jPanelCenter.setLayout(new GridLayout(14, 0, 0, 0));
        jPanelOpenCsv.setLayout(new BorderLayout());
        jPanelOpenCsv.setBorder(
                new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSVファイル（入力ファイル）視点の座標、CCTVの座標", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
        jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
        jPanelCenter.add(jPanelOpenCsv);
        jTextFieldOpenCsv.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        processButtonOK();
                    }
                });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        processButtonCancel();
                    }
                });
        // Modal, so a caller's setVisible(true) does not return until processButtonOK or
        // processButtonCancel calls dispose; only after that is isOK meaningful.
        this.setModal(true);
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        processButtonInitSave();
                    }
                });
        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        processButtonInitOpen();
                    }
                });
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        jButtonOpenCsv.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // CSVファイル開くダイアログ表示
                        DialogOpen.selectOpenCsv(true, jTextFieldOpenCsv, 0, appMediator.getLandFrame());
                    }
                });
        jButtonOpenCsv.setText("選択...");
        jPanelCenter.add(jLabelSpace0);
        jPanelCenter.add(jPanelFileOrFolder);
        jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
        jRadioButtonFileOrFolderFile.setSelected(true);
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
        jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonOpenLas.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // LASファイルを開くダイアログ表示
                        DialogOpen.selectOpenLas(
                                jRadioButtonFileOrFolderFile.isSelected(),
                                jTextFieldOpenLas, 0, appMediator.getLandFrame());
                    }
                });
        jButtonOpenLas.setText("選択...");
        jPanelCenter.add(jPanelOpenLas);
        jPanelOpenLas.setBorder(
                new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)入力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelOpenLas.setLayout(bl_jPanelOpenLas);
        jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
        jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
        jButtonHelp.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // ヘルプ表示
                        DialogHelp.processHelp("LASToVisibleRange0Dialog");
                    }
                });
        jButtonHelp.setText("ヘルプ");
        // ヘルプボタンの表示
        jPanelSouth.add(jButtonHelp);
        jPanelCenter.add(jLabelSpace1);
        // This layout is set after the radio buttons were added; that is harmless, because Swing
        // lays out children at validation time, not when they are added.
        jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
        jPanelSearchRangeFar.setBorder(
                new TitledBorder(
                        UIManager.getBorder("TitledBorder.border"), "検索範囲、CCTVからLASのポイントまでの距離の最小値と最大値、単位はメートル", TitledBorder.LEADING,
                        TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSearchRangeFar);
        // Five columns but only three children (near field, "～" label, far field), so each takes
        // one fifth of the width and the last two cells stay empty.
        jPanelSearchRangeFar.setLayout(new GridLayout(0, 5, 0, 0));
        // These initial texts are what the user sees. They are not the fallbacks:
        // getSearchRangeNear and getSearchRangeFar return 1 and 100 when a field is empty or not
        // positive.
        jTextFieldSearchRangeNear.setText("3.0");
        jTextFieldSearchRangeNear.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldSearchRangeNear.setColumns(10);
        jPanelSearchRangeFar.add(jTextFieldSearchRangeNear);
        jLabelSearchRange.setHorizontalAlignment(SwingConstants.CENTER);
        jPanelSearchRangeFar.add(jLabelSearchRange);
        jTextFieldSearchRangeFar.setText("300.0");
        jTextFieldSearchRangeFar.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldSearchRangeFar.setColumns(10);
        jPanelSearchRangeFar.add(jTextFieldSearchRangeFar);
        jPanelNumberOfCircleDivisions.setBorder(
                new TitledBorder(
                        UIManager.getBorder("TitledBorder.border"), "水平方向の視野角の分割数、出力画像の横のドット数", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelNumberOfCircleDivisions);
        jPanelNumberOfCircleDivisions.setLayout(new GridLayout(0, 5, 0, 0));
        // All five division buttons share one ButtonGroup, so at most one is selected; 360 is
        // preselected so that a fresh dialog always has a selection.
        buttonGroupNumberOfCircleDivisions.add(jRadioButtonNumberOfCircleDivision000360);
        jRadioButtonNumberOfCircleDivision000360.setSelected(true);
        jPanelNumberOfCircleDivisions.add(jRadioButtonNumberOfCircleDivision000360);
        buttonGroupNumberOfCircleDivisions.add(jRadioButtonNumberOfCircleDivision000720);
        jPanelNumberOfCircleDivisions.add(jRadioButtonNumberOfCircleDivision000720);
        buttonGroupNumberOfCircleDivisions.add(jRadioButtonNumberOfCircleDivision001080);
        jPanelNumberOfCircleDivisions.add(jRadioButtonNumberOfCircleDivision001080);
        buttonGroupNumberOfCircleDivisions.add(jRadioButtonNumberOfCircleDivision001440);
        jPanelNumberOfCircleDivisions.add(jRadioButtonNumberOfCircleDivision001440);
        buttonGroupNumberOfCircleDivisions.add(jRadioButtonNumberOfCircleDivision001800);
        jPanelNumberOfCircleDivisions.add(jRadioButtonNumberOfCircleDivision001800);
        jPanelCenter.add(jLabelSpace2);
        jPanelSaveDxf.setBorder(
                new TitledBorder(
                        UIManager.getBorder("TitledBorder.border"), "DXFファイル（出力ファイル）CSVの確認用", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSaveDxf);
        jPanelSaveDxf.setLayout(new BorderLayout());
        jTextFieldSaveDxf.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
        jButtonSaveDxf.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // DXF（CSV）ファイル保存ダイアログ表示
                        DialogSave.selectSaveDxf(true, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
                    }
                });
        jButtonSaveDxf.setText("選択...");
        jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
        jPanelCenter.add(jLabelSpace3);
        jPanelSaveLas.setBorder(
                new TitledBorder(
                        UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)　（出力フォルダ）　CCTVから見えるポイント", TitledBorder.LEADING, TitledBorder.TOP, null,
                        new Color(0, 0, 0)));
        jPanelSaveLas.setLayout(new BorderLayout());
        jTextFieldSaveLas.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
        jButtonSaveLas.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // LASファイル保存ダイアログ表示
                        DialogSave.selectSaveLas(false, jTextFieldSaveLas, appMediator.getLandFrame());
                    }
                });
        jPanelSaveShpPolygon.setBorder(
                new TitledBorder(
                        UIManager.getBorder("TitledBorder.border"),
                        "シェープファイル（出力フォルダ）ポリゴン、ほぼ水平な可視範囲", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        // The shapefile row is added to the grid before the LAS output row, even though the LAS
        // panel's border is configured first; only the add order decides where rows appear.
        jPanelCenter.add(jPanelSaveShpPolygon);
        jPanelSaveShpPolygon.setLayout(new BorderLayout());
        jTextFieldSaveShpPolygon.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveShpPolygon.add(jTextFieldSaveShpPolygon, BorderLayout.CENTER);
        jButtonSaveShpPolygon.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // シェープファイル（ポリゴン）保存ダイアログ表示
                        DialogSave.selectSaveShp(false, jTextFieldSaveShpPolygon, 0, appMediator.getLandFrame());
                    }
                });
        jButtonSaveShpPolygon.setText("選択...");
        jPanelSaveShpPolygon.add(jButtonSaveShpPolygon, BorderLayout.EAST);
        jButtonSaveLas.setText("選択...");
        jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
        // Adding jPanelSaveLas here places it after the shapefile row and before the
        // horizontal-line row.
        jPanelCenter.add(jPanelSaveLas);
        jPanelInserHorizontalLine.setBorder(new TitledBorder(null, "画像に水平な線を入れる", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelInserHorizontalLine);
        jPanelInserHorizontalLine.setLayout(new GridLayout(0, 1, 0, 0));
        jPanelInserHorizontalLine.add(jCheckBoxInserHorizontalLine);
        jPanelSavePng.setBorder(
                new TitledBorder(
                        UIManager.getBorder("TitledBorder.border"), "PNGファイル（出力フォルダ）　CCTVから見えるポイント", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSavePng);
        jPanelSavePng.setLayout(new BorderLayout());
        jTextFieldSavePng.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSavePng.add(jTextFieldSavePng, BorderLayout.CENTER);
        jButtonSavePng.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // PNGファイル保存ダイアログ表示
                        DialogSave.selectSavePng(false, jTextFieldSavePng, appMediator.getLandFrame());
                    }
                });
        jButtonSavePng.setText("選択...");
        jPanelSavePng.add(jButtonSavePng, BorderLayout.EAST);
        // The form fills the centre of the content pane and the button row sits in the south.
        this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
        
    }
    
    /**
     ファイルの読み書き(画面部品の値操作＋プロパティ操作)
     @param isRead			読込ならtrue、書込ならfalse
     @param fileIni			ファイルオブジェクト
     ・nullの場合、DialogInitの既定の方法で読み書きする
     ・nullでない場合、指定されたファイル
     */
    void updateIni(boolean isRead, File fileIni) {
        
        // A new DialogInit is built on every call, so nothing is cached between reads and writes.
        // On read, the file is loaded before the components are updated; on write, the components
        // are copied into it first and the file is saved last.
        DialogInit dialogInit = new DialogInit(menuName, classNameAction);
        if (isRead) {
            // A null fileIni selects the default store. The constructor passes its fileIni through
            // unchanged, and processButtonOK always passes null.
            if (fileIni == null) {
                // 読込:既定の方法で読込
                dialogInit.readFile();
            } else {
                // 読込:第２引数で指定されたファイルから直接読込
                dialogInit.readFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        // Each key string equals its field name and identifies the value inside saved settings.
        // Renaming a key stops previously saved values from loading into that component. Both
        // buttons of each radio group are stored separately.
        dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
        dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
        dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
        dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", isRead);
        dialogInit.updateIni(jTextFieldSearchRangeNear, "jTextFieldSearchRangeNear", isRead);
        dialogInit.updateIni(jTextFieldSearchRangeFar, "jTextFieldSearchRangeFar", isRead);
        dialogInit.updateIni(jRadioButtonNumberOfCircleDivision000360, "jRadioButtonNumberOfCircleDivision000360", isRead);
        dialogInit.updateIni(jRadioButtonNumberOfCircleDivision000720, "jRadioButtonNumberOfCircleDivision000720", isRead);
        dialogInit.updateIni(jRadioButtonNumberOfCircleDivision001080, "jRadioButtonNumberOfCircleDivision001080", isRead);
        dialogInit.updateIni(jRadioButtonNumberOfCircleDivision001440, "jRadioButtonNumberOfCircleDivision001440", isRead);
        dialogInit.updateIni(jRadioButtonNumberOfCircleDivision001800, "jRadioButtonNumberOfCircleDivision001800", isRead);
        dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
        dialogInit.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", isRead);
        dialogInit.updateIni(jTextFieldSaveShpPolygon, "jTextFieldSaveShpPolygon", isRead);
        dialogInit.updateIni(jCheckBoxInserHorizontalLine, "jCheckBoxInserHorizontalLine", isRead);
        dialogInit.updateIni(jTextFieldSavePng, "jTextFieldSavePng", isRead);
        // On write with an explicit file, the land report is handed to DialogInit in the same way
        // as on an explicit read.
        if (!isRead) {
            if (fileIni == null) {
                // 書込:既定の方法で書込
                dialogInit.saveFile();
            } else {
                // 書込:第２引数で指定されたファイルに直接書込
                dialogInit.saveFile(fileIni.getAbsolutePath(), appMediator.getLandReport());
            }
        } else {
            // 読込時のみ、コンポーネントのEnabledを更新する
            updateEnabled();
        }
    }
    
    /**
     コンポーネントのEnabled更新
     
     設定の読込時のみ実行する
     
     */
    private void updateEnabled() {
        
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    
    /**
     「OK」ボタンのクリック状態を初期化する
     */
    void initialize() {
        // Reset before showing the dialog again, otherwise a stale true from an earlier OK would
        // survive a later close that went through neither button.
        this.isOK = false;
    }
    
    /**
     ダイアログの「OK」ボタンがクリックされ、ダイアログが消えたか
     @return			true:「OK」ボタンがクリックされた、false:クリックされていない
     */
    boolean isOK() {
        return this.isOK;
    }
    
    /**
     開くCSVファイルの取得
     @return			開くCSVファイル
     */
    String getOpenCsv() {
        // Returned as typed, without trimming; checkValid is the only place the field is checked,
        // and only when OK is pressed.
        return this.jTextFieldOpenCsv.getText();
    }
    
    /**
     入力(ファイルかフォルダか)の取得
     @return			true:ファイルが選択された、false:フォルダが選択された
     */
    boolean isFileOrFolderFile() {
        // Because the two radio buttons share a group, false here means the folder button is
        // selected, or neither is.
        return this.jRadioButtonFileOrFolderFile.isSelected();
    }
    
    /**
     開くLASファイルの取得
     @return			開くLASファイル
     */
    String getOpenLas() {
        return this.jTextFieldOpenLas.getText();
    }
    
    /**
     検索範囲(CCTVから近い位置)の取得
     @return			検索範囲、単位はメートル
     */
    double getSearchRangeNear() {
        String str = this.jTextFieldSearchRangeNear.getText();
        // Empty text falls back to 1 metre, not to the 3.0 shown initially.
        if (str == null || str.length() == 0) {
            // 入力範囲外(空)の場合は既定値(1メートル)
            return 1;
        }
        // Zero and negative results also fall back. For example "-5" gives 1, "0.5" gives 0.5 and
        // "3.0" gives 3.0.
        double near = StringUtil.parseDouble(str);
        if (near <= 0) {
            // 入力範囲外(0以下)の場合は既定値(1メートル)
            return 1;
        }
        return near;
    }
    
    /**
     検索範囲(CCTVから遠い位置)の取得
     @return			検索範囲、単位はメートル
     */
    double getSearchRangeFar() {
        String str = this.jTextFieldSearchRangeFar.getText();
        // Empty text falls back to 100 metres, not to the 300.0 shown initially.
        if (str == null || str.length() == 0) {
            // 入力範囲外(空)の場合は既定値(100メートル)
            return 100;
        }
        // Zero or negative parses fall back to 100; for example "0" gives 100 and "250" gives
        // 250.0.
        double far = StringUtil.parseDouble(str);
        if (far <= 0) {
            // 入力範囲外(0以下)の場合は既定値(100メートル)
            return 100;
        }
        return far;
    }
    
    /**
     水平方向の視野角の分割数(360～1800)の取得
     @return			分割数、横のドット数
     */
    int getNumberOfCircleDivisions() {
        // The result is also the output image width in dots. The buttons are checked in fixed
        // order, so the first selected one wins.
        if (this.jRadioButtonNumberOfCircleDivision000360.isSelected()) {
            return 360;
        } else if (this.jRadioButtonNumberOfCircleDivision000720.isSelected()) {
            return 720;
        } else if (this.jRadioButtonNumberOfCircleDivision001080.isSelected()) {
            return 1080;
        } else if (this.jRadioButtonNumberOfCircleDivision001440.isSelected()) {
            return 1440;
        } else if (this.jRadioButtonNumberOfCircleDivision001800.isSelected()) {
            return 1800;
        } else {
            // Reached only when no division button is selected, for example if loaded settings
            // cleared all five. It is logged, and 360 is used.
            ErrorLog.println("LASToVisibleRange0Dialog::getNumberOfCircleDivisions unknown");
            return 360;
        }
    }
    
    /**
     分割数(ボタン選択範囲である0360～1800を1～5に変換する)の取得
     
     @return			1度あたりの分割数
     */
    int getNumberOfDegreeDivisions() {
        // The result is divisions per degree, which equals getNumberOfCircleDivisions() / 360. For
        // example, with 1080 selected this returns 3, since 1080 / 360 = 3.
        if (this.jRadioButtonNumberOfCircleDivision000360.isSelected()) {
            return 1;
        } else if (this.jRadioButtonNumberOfCircleDivision000720.isSelected()) {
            return 2;
        } else if (this.jRadioButtonNumberOfCircleDivision001080.isSelected()) {
            return 3;
        } else if (this.jRadioButtonNumberOfCircleDivision001440.isSelected()) {
            return 4;
        } else if (this.jRadioButtonNumberOfCircleDivision001800.isSelected()) {
            return 5;
        } else {
            // When nothing is selected this falls back to 2, while getNumberOfCircleDivisions
            // falls back to 360, which is 1 per degree; callers that use both in that case receive
            // different results.
            ErrorLog.println("LASToVisibleRange0Dialog::getNumberOfDegreeDivisions unknown");
            return 2;
        }
    }
    
    /**
     保存DXFファイルの取得(CSVの確認用)
     @return			保存DXFファイル
     */
    String getSaveDxf() {
        // Text is returned as entered. An empty string is not rejected, since checkValid checks
        // only the two input fields.
        return this.jTextFieldSaveDxf.getText();
    }
    
    /**
     保存シェープファイル(ポリゴン)の取得
     @return			保存シェープファイル
     */
    String getSaveShpPolygon() {
        return this.jTextFieldSaveShpPolygon.getText();
    }
    
    /**
     保存LASファイルの取得(CCTVから見えるポイント)
     @return			保存LASファイル
     */
    String getSaveLas() {
        return this.jTextFieldSaveLas.getText();
    }
    
    /**
     画像に水平な線を入れる、か
     @return			画像に水平な線を入れる
     */
    boolean isInserHorizontalLine() {
        // Reads the checkbox state, which updateIni saves and restores.
        return this.jCheckBoxInserHorizontalLine.isSelected();
    }
    
    /**
     保存PNGファイルの取得(CCTVから見えるポイント)
     @return			保存PNGファイル
     */
    String getSavePng() {
        return this.jTextFieldSavePng.getText();
    }
    
    /**
     各文字列の必須入力チェック
     @return			エラーが無ければtrue、エラーがあればfalse
     */
    private boolean checkValid() {
        
        // Checks run in order and stop at the first failure: the CSV input is checked first, then
        // the LAS file or folder. Output paths and range fields are not checked here.
        if (!SwingUtil.checkString(menuName, "CSVの入力ファイル", jTextFieldOpenCsv)) {
            return false;
        }
        if (!SwingUtil.checkString(menuName, "LASの入力ファイルまたはフォルダ", jTextFieldOpenLas)) {
            return false;
        }
        
        return true;
    }
    
    /**
     ダイアログを親フレームの中央に配置する(画面外にははみ出さない)
     */
    void setLocationToCenter(JFrame frame) {
        
        // ダイアログの幅、高さ
        Dimension dialog = getSize();
        // 親フレームの幅、高さ
        Dimension frame2 = frame.getSize();
        // 画面の幅、高さ
        Dimension screen = getToolkit().getScreenSize();
        
        // 親フレーム左上
        Point pos = frame.getLocation();
        // Moves the frame's top-left corner by half the size difference. For example, a frame at
        // (100,50) sized 800x600 and a dialog sized 400x300 give (100+200, 50+150) = (300,200).
        pos.translate((frame2.width - dialog.width) / 2, (frame2.height - dialog.height) / 2);
        // Clamps so the dialog stays on screen. With a 1920-wide screen, x is limited to 1920-400
        // = 1520; if the dialog is wider than the screen, the upper bound goes negative and max
        // then pins x to 0. getSize() reflects the current size, so the dialog must be sized
        // before this is called.
        pos.x = Math.max(0, Math.min(pos.x, screen.width - getSize().width));
        pos.y = Math.max(0, Math.min(pos.y, screen.height - getSize().height));
        
        // Called with the clamped coordinates. Because clamping uses the whole screen size, this
        // keeps the dialog within the primary screen's bounds rather than near a frame on another
        // monitor.
        setLocation(pos.x, pos.y);
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // ボタンイベント処理
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    
    /**
     「OK」ボタンがクリックされた場合の処理
     */
    private void processButtonOK() {
        
        // 各文字列の必須入力チェック
        if (!checkValid()) {
            // On a failed check the dialog stays open and isOK is unchanged, so the user can
            // correct the input.
            return;
        }
        
        // バッチ処理設定ファイルへの書込み
        updateIni(false, null);
        // 「キャンセル」でfalse、「OK」でtrue
        this.isOK = true;
        
        // ダイアログを消す
        dispose();
    }
    
    /**
     「キャンセル」ボタンがクリックされた場合の処理
     */
    private void processButtonCancel() {
        
        // 「キャンセル」でfalse、「OK」でtrue
        this.isOK = false;
        
        // ダイアログを消す
        dispose();
    }
    
    /**
     「設定を保存」ボタンがクリックされた場合の処理
     */
    private void processButtonInitSave() {
        // A null file means the user cancelled the chooser, and nothing is written.
        File file = DialogInit.getFileSave(menuName, this);
        if (file != null) {
            // バッチ処理設定ファイルの保存
            updateIni(false, file);
        }
    }
    
    /**
     「設定を開く」ボタンがクリックされた場合の処理
     */
    private void processButtonInitOpen() {
        // Reading a chosen file replaces the current widget values at once; a null file leaves
        // them untouched.
        File file = DialogInit.getFileOpen(menuName, this);
        if (file != null) {
            // バッチ処理設定ファイルの読込み
            updateIni(true, file);
        }
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // 使用するGUI部品の定義
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    
    private final JTextField jTextFieldOpenLas = new JTextField();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JButton jButtonOpenLas = new JButton();
    private final JPanel jPanelOpenLas = new JPanel();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    /**
     * Layout kept as a field and installed on jPanelOpenLas in jbInit; the other bordered panels
     * create their BorderLayout inline.
     */
    private final BorderLayout bl_jPanelOpenLas = new BorderLayout();
    private final JPanel jPanelFileOrFolder = new JPanel();
    private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
    private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
    /**
     * Makes the file and folder choices mutually exclusive; "ファイルを指定" is preselected in jbInit.
     */
    private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
    private final JButton jButtonHelp = new JButton();
    private final JPanel jPanelOpenCsv = new JPanel();
    private final JTextField jTextFieldOpenCsv = new JTextField();
    private final JButton jButtonOpenCsv = new JButton();
    private final JPanel jPanelCenter = new JPanel();
    private final JPanel jPanelSaveLas = new JPanel();
    private final JTextField jTextFieldSaveLas = new JTextField();
    private final JButton jButtonSaveLas = new JButton();
    /**
     * The empty labels serve only as blank spacer rows in the 14-row grid of jPanelCenter.
     */
    private final JLabel jLabelSpace0 = new JLabel("");
    private final JLabel jLabelSpace1 = new JLabel("");
    private final JLabel jLabelSpace2 = new JLabel("");
    private final JPanel jPanelSavePng = new JPanel();
    private final JTextField jTextFieldSavePng = new JTextField();
    private final JButton jButtonSavePng = new JButton();
    private final JPanel jPanelNumberOfCircleDivisions = new JPanel();
    private final JRadioButton jRadioButtonNumberOfCircleDivision000360 = new JRadioButton("360");
    private final JRadioButton jRadioButtonNumberOfCircleDivision000720 = new JRadioButton("720");
    private final JRadioButton jRadioButtonNumberOfCircleDivision001080 = new JRadioButton("1080");
    private final JRadioButton jRadioButtonNumberOfCircleDivision001440 = new JRadioButton("1440");
    private final JRadioButton jRadioButtonNumberOfCircleDivision001800 = new JRadioButton("1800");
    /**
     * Keeps the five division buttons exclusive, which the if-chains in the two division getters
     * rely on.
     */
    private final ButtonGroup buttonGroupNumberOfCircleDivisions = new ButtonGroup();
    private final JPanel jPanelSearchRangeFar = new JPanel();
    private final JTextField jTextFieldSearchRangeFar = new JTextField();
    private final JPanel jPanelSaveDxf = new JPanel();
    private final JTextField jTextFieldSaveDxf = new JTextField();
    private final JButton jButtonSaveDxf = new JButton();
    private final JLabel jLabelSpace3 = new JLabel("");
    private final JTextField jTextFieldSearchRangeNear = new JTextField();
    /**
     * Placed between the near and far fields to show the range.
     */
    private final JLabel jLabelSearchRange = new JLabel("～");
    private final JPanel jPanelInserHorizontalLine = new JPanel();
    private final JCheckBox jCheckBoxInserHorizontalLine = new JCheckBox("画像に水平な線を入れる");
    private final JPanel jPanelSaveShpPolygon = new JPanel();
    private final JTextField jTextFieldSaveShpPolygon = new JTextField();
    private final JButton jButtonSaveShpPolygon = new JButton();

}
