/*
 * Modal Swing dialog that gathers the settings for converting LAS point data to CSV: an input file
 * or folder, an optional latitude/longitude to plane rectangular transform with its zone number,
 * simple filtering by sampling cell size keeping the lowest or highest Z, the column layout,
 * decimal places for XY and Z, RGB and header options, and the output path. The constructor builds
 * the widgets in jbInit, fills the zone combo, then loads saved values through updateIni, which
 * also refreshes which controls are enabled. OK checks the two paths, saves every widget value to
 * the default settings file, sets isOK and disposes; Cancel clears isOK and disposes. The caller
 * reads isOK and the package-level getters once the modal dialog returns, and initialize resets
 * isOK when an instance is shown again.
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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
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
 * LAS→CSV変換設定ダイアログ
 */
class LASConvertToCsvDialog extends JDialog {
	private static final long serialVersionUID = 1L;

    
    /** OKボタンで閉じたか否か */
    private boolean isOK;

    /**
     * Supplies the land frame used as parent for the file choosers and the land report passed when
     * settings are read from or saved to an explicitly chosen file.
     */
    private AppMediator appMediator;

    /** 平面直角座標系番号 */
    private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
    
    /**
     * Holds the input path as typed or chosen; it names a file or a folder depending on the
     * file/folder radio pair, and is persisted under the key "jTextFieldOpenLas".
     */
    private final JTextField jTextFieldOpenLas = new JTextField();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JButton jButtonOpenLas = new JButton();
    private final JPanel jPanelOpenXml = new JPanel();
    private final JPanel jPanelCenter = new JPanel();
    private final JPanel jPanelSaveCsv = new JPanel();
    private final JTextField jTextFieldSaveCsv = new JTextField();
    private final BorderLayout borderLayout7 = new BorderLayout();
    private final JButton jButtonSaveCsv = new JButton();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final BorderLayout borderLayout1 = new BorderLayout();
    /**
     * Toggling this calls updateEnabled, so the zone combo is usable only while the transform is
     * selected.
     */
    private final JCheckBox jCheckBoxTransformBlToXy = new JCheckBox("緯度経度から平面直角座標に変換する");
    private final JPanel jPanelFileOrFolder = new JPanel();
    private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
    private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
    /**
     * Makes file mode and folder mode mutually exclusive; the mode also decides whether the open
     * and save choosers pick files or folders.
     */
    private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
    /**
     * Toggling this calls updateEnabled, which enables or disables the sampling size field and
     * both Z radio buttons together.
     */
    private final JCheckBox jCheckBoxDoFiltering = new JCheckBox("簡易フィルタリング");
    private final JPanel jPanelSamplingSize = new JPanel();
    /**
     * Cell size in metres as free text; it is parsed only when getSamplingSize is called, so any
     * text can sit here until then.
     */
    private final JTextField jTextFieldSamplingSize = new JTextField();
    private final JPanel jPanelElevMinMax = new JPanel();
    private final JRadioButton jRadioButtonElevationMin = new JRadioButton();
    private final JRadioButton jRadioButtonElevationMax = new JRadioButton();
    private final ButtonGroup buttonGroupAltitude = new ButtonGroup();
    private final JButton jButtonHelp = new JButton();
    private final JPanel jPanelRGB = new JPanel();
    private final JCheckBox jCheckBoxOutputRGB = new JCheckBox("LASファイルにRGB値が記録されていれば、その値をそのまま付加する");
    private final JLabel jLabelSpace0 = new JLabel("");
    private final JLabel label = new JLabel("");
    private final JPanel jPanelFormat = new JPanel();
    /**
     * The four format radios share buttonGroupFormat, so at most one of isFormat_X_Y_Z,
     * isFormat_Y_X_Z, isFormat_I_X_Y_Z and isFormat_I_Y_X_Z returns true.
     */
    private final JRadioButton jRadioButtonFormat_X_Y_Z = new JRadioButton("数学X,数学Y,標高");
    private final JRadioButton jRadioButtonFormat_Y_X_Z = new JRadioButton("測量X,測量Y,標高");
    private final JRadioButton jRadioButtonFormat_I_X_Y_Z = new JRadioButton("ID,数学X,数学Y,標高");
    private final JRadioButton jRadioButtonFormat_I_Y_X_Z = new JRadioButton("ID,測量X,測量Y,標高");
    private final ButtonGroup buttonGroupFormat = new ButtonGroup();
    private final JPanel jPanelFirstRowHeader = new JPanel();
    private final JCheckBox jCheckBoxFirstRowHeader = new JCheckBox("ヘッダ行を付ける");
    /**
     * One radio per digit count from 2 to 9; getDecimalPlaceX turns the selected button back into
     * that number.
     */
    private final JPanel jPanelDecimalPlaceX = new JPanel();
    private final JRadioButton jRadioButtonDecimalPlaceX2 = new JRadioButton("2");
    private final JRadioButton jRadioButtonDecimalPlaceX3 = new JRadioButton("3");
    private final JRadioButton jRadioButtonDecimalPlaceX4 = new JRadioButton("4");
    private final JRadioButton jRadioButtonDecimalPlaceX5 = new JRadioButton("5");
    private final JRadioButton jRadioButtonDecimalPlaceX6 = new JRadioButton("6");
    private final JRadioButton jRadioButtonDecimalPlaceX7 = new JRadioButton("7");
    private final JRadioButton jRadioButtonDecimalPlaceX8 = new JRadioButton("8");
    private final JRadioButton jRadioButtonDecimalPlaceX9 = new JRadioButton("9");
    private final ButtonGroup buttonGroupDecimalPlaceX = new ButtonGroup();
    /**
     * Same scheme as the XY panel, read back by getDecimalPlaceZ for elevation values.
     */
    private final JPanel jPanelDecimalPlaceZ = new JPanel();
    private final JRadioButton jRadioButtonDecimalPlaceZ2 = new JRadioButton("2");
    private final JRadioButton jRadioButtonDecimalPlaceZ3 = new JRadioButton("3");
    private final JRadioButton jRadioButtonDecimalPlaceZ4 = new JRadioButton("4");
    private final JRadioButton jRadioButtonDecimalPlaceZ5 = new JRadioButton("5");
    private final JRadioButton jRadioButtonDecimalPlaceZ6 = new JRadioButton("6");
    private final JRadioButton jRadioButtonDecimalPlaceZ7 = new JRadioButton("7");
    private final JRadioButton jRadioButtonDecimalPlaceZ8 = new JRadioButton("8");
    private final JRadioButton jRadioButtonDecimalPlaceZ9 = new JRadioButton("9");
    private final ButtonGroup buttonGroupDecimalPlaceZ = new ButtonGroup();

    /**
     * コンストラクタ
     * @param title ダイアログのタイトル
     */
    LASConvertToCsvDialog(String title, AppMediator appMediator)  {
        // The title must be set before updateIni runs, because DialogInit is constructed from
        // getTitle() and the settings are therefore stored per title.
        this.setTitle(title);
        this.appMediator = appMediator;
        // A failure while building the layout is only printed; construction continues, so the
        // combo setup and settings load still run on whatever widgets were built.
        try {
            jbInit();
        }catch(Exception e) {
            e.printStackTrace();
        }

        // 平面直角座標系番号の初期化
        SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

        // Runs after jbInit and after the combo is filled, so stored values overwrite the defaults
        // chosen in jbInit and a stored combo selection has items to select.
        this.updateIni(true, null);
    }

    /**
     * 初期化
     * @exception Exception
     */
    private void jbInit() throws Exception {
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {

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
        // Because the dialog is modal, showing it blocks the caller until processOk or
        // processCancel disposes it, after which isOK and the getters can be read.
        this.setModal(true);
        jPanelSaveCsv.setBorder(
                new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                "CSVファイル(.csv)出力",
                TitledBorder.LEADING,
                TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelSaveCsv.setLayout(borderLayout7);
        jTextFieldSaveCsv.setHorizontalAlignment(JTextField.LEFT);
        jButtonSaveCsv.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The first argument switches the chooser between file and folder selection; the
                // chosen path is written into jTextFieldSaveCsv.
                DialogSave.selectSaveCsv(
                        jRadioButtonFileOrFolderFile.isSelected(),
                        jTextFieldSaveCsv, 
                        0, 
                        appMediator.getLandFrame());
            }

        });
        jButtonSaveCsv.setText("選択...");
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
        jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
        jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
        // Fifteen equal-height rows, one per component added to jPanelCenter below, including the
        // two empty spacer labels; a sixteenth component would make GridLayout compute two columns
        // instead of one, so the row count must follow the component count.
        jPanelCenter.setLayout(new GridLayout(15, 1, 0, 0));
        jCheckBoxTransformBlToXy.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }

        });
        jPanelFileOrFolder.setBorder(
                new TitledBorder(
                        null,
                        "ファイル指定あるいはフォルダ指定",
                        TitledBorder.LEADING,
                        TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelFileOrFolder);
        // Zero rows with four columns lays the buttons out left to right, so the two radios take
        // the first half of the row.
        jPanelFileOrFolder.setLayout(new GridLayout(0, 4, 0, 0));
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
        // File mode is the default until saved settings are loaded.
        jRadioButtonFileOrFolderFile.setSelected(true);
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
        jTextFieldOpenLas.setHorizontalAlignment(JTextField.LEFT);
        jButtonOpenLas.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                // Same file/folder switch as the save chooser; the result goes into
                // jTextFieldOpenLas.
                DialogOpen.selectOpenLas(
                        jRadioButtonFileOrFolderFile.isSelected(), 
                        jTextFieldOpenLas,
                        0, 
                        appMediator.getLandFrame());
            }

        });
        jButtonOpenLas.setText("選択...");
        jPanelOpenXml.setBorder(
                new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                "LASファイル(.las)入力",
                TitledBorder.LEADING,
                TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelOpenXml.setLayout(borderLayout1);
        jPanelOpenXml.add(jButtonOpenLas, BorderLayout.EAST);
        jPanelOpenXml.add(jTextFieldOpenLas, BorderLayout.CENTER);
        jPanelCenter.add(jPanelOpenXml);
        jPanelCenter.add(jCheckBoxTransformBlToXy);
        jPanelCenter.add(jComboBoxCoordSystemNumber);
        jCheckBoxDoFiltering.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }

        });
        // Empty label used as a spacer row between the zone combo and the filtering checkbox.
        jPanelCenter.add(jLabelSpace0);
        jPanelCenter.add(jCheckBoxDoFiltering);
        jPanelSamplingSize.setBorder(
                new TitledBorder(
                        UIManager.getBorder("TitledBorder.border"),
                        "サンプリングの矩形サイズ(メートル)",
                        TitledBorder.LEADING,
                        TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSamplingSize);
        jPanelSamplingSize.setLayout(new GridLayout(0, 4, 0, 0));
        // Default cell size of 0.5 metres, replaced by any saved value when updateIni loads.
        jTextFieldSamplingSize.setText("0.5");
        jTextFieldSamplingSize.setHorizontalAlignment(JTextField.RIGHT);
        jTextFieldSamplingSize.setColumns(10);
        jPanelSamplingSize.add(jTextFieldSamplingSize);
        jPanelElevMinMax.setBorder(
                new TitledBorder(
                        UIManager.getBorder("TitledBorder.border"),
                        "残すポイントのZ値",
                        TitledBorder.LEADING,
                        TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelElevMinMax);
        // Built step by step but equivalent to GridLayout(0, 4): four columns with rows added as
        // needed.
        GridLayout gridLayout4 = new GridLayout();
        gridLayout4.setColumns(4);
        gridLayout4.setRows(0);
        jPanelElevMinMax.setLayout(gridLayout4);
        buttonGroupAltitude.add(jRadioButtonElevationMin);
        jRadioButtonElevationMin.setText("最も低いZ値");
        // Keeping the lowest Z is the default choice for filtering.
        jRadioButtonElevationMin.setSelected(true);
        jPanelElevMinMax.add(jRadioButtonElevationMin);
        buttonGroupAltitude.add(jRadioButtonElevationMax);
        jRadioButtonElevationMax.setText("最も高いZ値");
        jPanelElevMinMax.add(jRadioButtonElevationMax);
        jPanelCenter.add(label);
        jPanelFormat.setBorder(
                new TitledBorder(
                        null,
                        "出力するファイルの列",
                        TitledBorder.LEADING,
                        TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelFormat);
        jPanelFormat.setLayout(new GridLayout(0, 4, 0, 0));
        buttonGroupFormat.add(jRadioButtonFormat_X_Y_Z);
        // Plain X, Y, elevation is the default column layout.
        jRadioButtonFormat_X_Y_Z.setSelected(true);
        jPanelFormat.add(jRadioButtonFormat_X_Y_Z);
        buttonGroupFormat.add(jRadioButtonFormat_Y_X_Z);
        jPanelFormat.add(jRadioButtonFormat_Y_X_Z);
        buttonGroupFormat.add(jRadioButtonFormat_I_X_Y_Z);
        jPanelFormat.add(jRadioButtonFormat_I_X_Y_Z);
        buttonGroupFormat.add(jRadioButtonFormat_I_Y_X_Z);
        jPanelFormat.add(jRadioButtonFormat_I_Y_X_Z);
        jPanelDecimalPlaceX.setBorder(
                new TitledBorder(
                    UIManager.getBorder("TitledBorder.border"),
                    "XY座標の小数点以下桁数",
                    TitledBorder.LEADING,
                    TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelDecimalPlaceX);
        // Eight columns fit the eight digit buttons, 2 through 9, in a single row.
        jPanelDecimalPlaceX.setLayout(new GridLayout(0, 8, 0, 0));
        buttonGroupDecimalPlaceX.add(jRadioButtonDecimalPlaceX2);
        jPanelDecimalPlaceX.add(jRadioButtonDecimalPlaceX2);
        buttonGroupDecimalPlaceX.add(jRadioButtonDecimalPlaceX3);
        // Three digits is the default, matching the fallback that getDecimalPlaceX returns when
        // nothing is selected.
        jRadioButtonDecimalPlaceX3.setSelected(true);
        jPanelDecimalPlaceX.add(jRadioButtonDecimalPlaceX3);
        buttonGroupDecimalPlaceX.add(jRadioButtonDecimalPlaceX4);
        jPanelDecimalPlaceX.add(jRadioButtonDecimalPlaceX4);
        buttonGroupDecimalPlaceX.add(jRadioButtonDecimalPlaceX5);
        jPanelDecimalPlaceX.add(jRadioButtonDecimalPlaceX5);
        buttonGroupDecimalPlaceX.add(jRadioButtonDecimalPlaceX6);
        jPanelDecimalPlaceX.add(jRadioButtonDecimalPlaceX6);
        buttonGroupDecimalPlaceX.add(jRadioButtonDecimalPlaceX7);
        jPanelDecimalPlaceX.add(jRadioButtonDecimalPlaceX7);
        buttonGroupDecimalPlaceX.add(jRadioButtonDecimalPlaceX8);
        jPanelDecimalPlaceX.add(jRadioButtonDecimalPlaceX8);
        buttonGroupDecimalPlaceX.add(jRadioButtonDecimalPlaceX9);
        jPanelDecimalPlaceX.add(jRadioButtonDecimalPlaceX9);
        jPanelDecimalPlaceZ.setBorder(new TitledBorder(
                UIManager.getBorder("TitledBorder.border"),
                "標高値の小数点以下桁数",
                TitledBorder.LEADING,
                TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelDecimalPlaceZ);
        jPanelDecimalPlaceZ.setLayout(new GridLayout(0, 8, 0, 0));
        buttonGroupDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ2);
        jPanelDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ2);
        buttonGroupDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ3);
        // Three digits is the default, matching the fallback in getDecimalPlaceZ.
        jRadioButtonDecimalPlaceZ3.setSelected(true);
        jPanelDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ3);
        buttonGroupDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ4);
        jPanelDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ4);
        buttonGroupDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ5);
        jPanelDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ5);
        buttonGroupDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ6);
        jPanelDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ6);
        buttonGroupDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ7);
        jPanelDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ7);
        buttonGroupDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ8);
        jPanelDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ8);
        buttonGroupDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ9);
        jPanelDecimalPlaceZ.add(jRadioButtonDecimalPlaceZ9);
        jPanelRGB.setBorder(new TitledBorder(null, "RGB値", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelRGB);
        jPanelRGB.setLayout(new GridLayout(1, 0, 0, 0));
        jPanelRGB.add(jCheckBoxOutputRGB);
        jPanelFirstRowHeader.setBorder(new TitledBorder(null, "ヘッダ行", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelFirstRowHeader);
        jPanelFirstRowHeader.setLayout(new GridLayout(0, 1, 0, 0));
        // A header row is written by default.
        jCheckBoxFirstRowHeader.setSelected(true);
        jPanelFirstRowHeader.add(jCheckBoxFirstRowHeader);
        jPanelCenter.add(jPanelSaveCsv);
        // Buttons appear in the south panel in the order they are added: OK, Cancel, save
        // settings, open settings, then Help added at the end of jbInit.
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        this.getContentPane().add(jPanelCenter, java.awt.BorderLayout.CENTER);
        this.getContentPane().add(jPanelSouth, java.awt.BorderLayout.SOUTH);

        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The help topic is chosen by the fixed string "LASConvertToCsvDialog".
                DialogHelp.processHelp("LASConvertToCsvDialog");
            }
        });
        jButtonHelp.setText("ヘルプ");
        jPanelSouth.add(jButtonHelp, null);
    }

    /**
     * 設定をロードまたはセーブする.
     * @param load ロードする場合はtrue、セーブする場合はfalse
     * @param file ファイル。未指定の場合は、デフォルトのファイル名を使用(nullを渡す)
     */
    private void updateIni(boolean load, File file) {
        // Reads and writes are keyed by the dialog title, the same title passed to getFileSave and
        // getFileOpen.
        DialogInit ini = new DialogInit(this.getTitle());

        // On load the file is read first, default or chosen, so the following updateIni calls can
        // copy its values into the widgets; a chosen file is read with the land report.
        if(load){
            if(file == null){
                ini.readFile();
            }else{
                ini.readFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        }

        // Each call copies in the direction given by load: from the settings into the widget when
        // loading, from the widget into the settings when saving. Load and save walk the same
        // list, so a new widget must be added here once to be both stored and restored; both
        // buttons of each radio group are listed.
        ini.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", load);
        ini.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", load);
        ini.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", load);
        ini.updateIni(jCheckBoxTransformBlToXy, "jCheckBoxTransformBlToXy", load);
        // The combo is stored with a null default value.
        ini.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", /*default*/null, load);
        ini.updateIni(jCheckBoxDoFiltering, "jCheckBoxDoFiltering", load);
        ini.updateIni(jTextFieldSamplingSize, "jTextFieldSamplingSize", load);
        ini.updateIni(jRadioButtonElevationMin, "jRadioButtonElevationMin", load);
        ini.updateIni(jRadioButtonElevationMax, "jRadioButtonElevationMax", load);
        ini.updateIni(jRadioButtonFormat_X_Y_Z, "jRadioButtonFormat_X_Y_Z", load);
        ini.updateIni(jRadioButtonFormat_Y_X_Z, "jRadioButtonFormat_Y_X_Z", load);
        ini.updateIni(jRadioButtonFormat_I_X_Y_Z, "jRadioButtonFormat_I_X_Y_Z", load);
        ini.updateIni(jRadioButtonFormat_I_Y_X_Z, "jRadioButtonFormat_I_Y_X_Z", load);
        ini.updateIni(jRadioButtonDecimalPlaceX2, "jRadioButtonDecimalPlaceX2", load);
        ini.updateIni(jRadioButtonDecimalPlaceX3, "jRadioButtonDecimalPlaceX3", load);
        ini.updateIni(jRadioButtonDecimalPlaceX4, "jRadioButtonDecimalPlaceX4", load);
        ini.updateIni(jRadioButtonDecimalPlaceX5, "jRadioButtonDecimalPlaceX5", load);
        ini.updateIni(jRadioButtonDecimalPlaceX6, "jRadioButtonDecimalPlaceX6", load);
        ini.updateIni(jRadioButtonDecimalPlaceX7, "jRadioButtonDecimalPlaceX7", load);
        ini.updateIni(jRadioButtonDecimalPlaceX8, "jRadioButtonDecimalPlaceX8", load);
        ini.updateIni(jRadioButtonDecimalPlaceX9, "jRadioButtonDecimalPlaceX9", load);
        ini.updateIni(jRadioButtonDecimalPlaceZ2, "jRadioButtonDecimalPlaceZ2", load);
        ini.updateIni(jRadioButtonDecimalPlaceZ3, "jRadioButtonDecimalPlaceZ3", load);
        ini.updateIni(jRadioButtonDecimalPlaceZ4, "jRadioButtonDecimalPlaceZ4", load);
        ini.updateIni(jRadioButtonDecimalPlaceZ5, "jRadioButtonDecimalPlaceZ5", load);
        ini.updateIni(jRadioButtonDecimalPlaceZ6, "jRadioButtonDecimalPlaceZ6", load);
        ini.updateIni(jRadioButtonDecimalPlaceZ7, "jRadioButtonDecimalPlaceZ7", load);
        ini.updateIni(jRadioButtonDecimalPlaceZ8, "jRadioButtonDecimalPlaceZ8", load);
        ini.updateIni(jRadioButtonDecimalPlaceZ9, "jRadioButtonDecimalPlaceZ9", load);
        ini.updateIni(jCheckBoxOutputRGB, "jCheckBoxOutputRGB", load);
        ini.updateIni(jCheckBoxFirstRowHeader, "jCheckBoxFirstRowHeader", load);
        ini.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", load);

        // Saving writes only after every widget has been copied into the settings; on load,
        // updateEnabled is called because setting a checkbox programmatically does not fire its
        // ActionListener, so the enabled state would otherwise not match the loaded values.
        if(!load){
            if(file == null){
                ini.saveFile();
            }else{
                ini.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        }else{
            this.updateEnabled();
        }
    }

    /**
     * Only enables or disables controls; their values are kept and the getters still return them
     * whether enabled or not.
     */
    private void updateEnabled() {
        jComboBoxCoordSystemNumber.setEnabled(jCheckBoxTransformBlToXy.isSelected());
        boolean enabled = jCheckBoxDoFiltering.isSelected();
        jTextFieldSamplingSize.setEnabled(enabled);
        jRadioButtonElevationMin.setEnabled(enabled);
        jRadioButtonElevationMax.setEnabled(enabled);
    }

    /**
     * 初期化する.
     */
    void initialize() {
        // Clears the OK flag so a reused dialog does not report the previous session's OK before
        // the user acts.
        isOK = false;
    }

    /**
     * OKボタンによる終了かを返します。
     * @return boolean OKボタンで終了した場合はtrue
     */
    boolean isOK() {
        // True only after processOk passed validation; stays false after Cancel or after closing
        // the window without OK.
        return isOK;
    }

    /**
     * ファイルを指定するか否か
     * @return boolean 指定する場合はtrue
     */
    boolean isFileOrFolderFile() {
        // False means folder mode, in which getOpenLas and getSaveCsv hold folder paths.
        return this.jRadioButtonFileOrFolderFile.isSelected();
    }

    /**
     * LASファイルパス
     * @return String LASファイルパス
     */
    String getOpenLas() {
        // Returns the raw field text without trimming or checking that the path exists.
        return this.jTextFieldOpenLas.getText();
    }

    /**
     * 緯度経度から平面直角座標に変換するか否か
     * @return boolean 変換するか
     */
    final boolean isTransformBlToXy() {
        return this.jCheckBoxTransformBlToXy.isSelected();
    }

    /**
     * 平面直角座標系番号
     * @return int 平面直角座標系番号
     */
    final int getCoordSystemNumber() {
        // Zone numbers are one-based while combo indices are zero-based: index 0 gives 1 and index
        // 8 gives 9; with no selection getSelectedIndex returns -1, which yields 0.
        return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
    }

    /**
     * 簡易フィルタリングするか否か
     * @return boolean 簡易フィルタリングするか
     */
    boolean isDoFiltering() {
        return this.jCheckBoxDoFiltering.isSelected();
    }

    /**
     * サンプリング幅
     * @return double サンプリング幅
     */
    double getSamplingSize() {
        // Parsing is left to StringUtil.parseDouble; the text is not checked elsewhere in this
        // dialog, since checkValid covers only the two paths.
        return StringUtil.parseDouble(this.jTextFieldSamplingSize.getText());
    }

    /**
     * 同一サンプリングエリア内の一番低い標高値か否か
     * @return boolean 同一サンプリングエリア内の一番低い標高値か
     */
    boolean isElevationMin() {
        // Shares buttonGroupAltitude with the max radio, so at most one of isElevationMin and
        // isElevationMax is true.
        return this.jRadioButtonElevationMin.isSelected();
    }

    /**
     * 同一サンプリングエリア内の一番高い標高値か否か
     * @return boolean 同一サンプリングエリア内の一番高い標高値か
     */
    boolean isElevationMax() {
        return this.jRadioButtonElevationMax.isSelected();
    }

    /**
     * 数学X,数学Y,標高か否か
     * @return boolean 数学X,数学Y,標高か
     */
    boolean isFormat_X_Y_Z() {
        return this.jRadioButtonFormat_X_Y_Z.isSelected();
    }

    /**
     * 測量X,測量Y,標高か否か
     * @return boolean 測量X,測量Y,標高か
     */
    boolean isFormat_Y_X_Z() {
        return this.jRadioButtonFormat_Y_X_Z.isSelected();
    }

    /**
     * ID,数学X,数学Y,標高か否か
     * @return boolean ID,数学X,数学Y,標高か
     */
    boolean isFormat_I_X_Y_Z() {
        return this.jRadioButtonFormat_I_X_Y_Z.isSelected();
    }

    /**
     * ID,測量X,測量Y,標高か否か
     * @return boolean ID,測量X,測量Y,標高か
     */
    boolean isFormat_I_Y_X_Z() {
        return this.jRadioButtonFormat_I_Y_X_Z.isSelected();
    }

    /**
     * XY座標の小数点以下桁数
     * @return int XY座標の小数点以下桁数
     */
    int getDecimalPlaceX() {
        // Buttons are tested from 2 upward and the first selected wins; the group allows at most
        // one. If none is selected, for example because loaded settings cleared every button, the
        // fault is logged and 3 is returned.
        if(jRadioButtonDecimalPlaceX2.isSelected()){
            return 2;
        }else  if(jRadioButtonDecimalPlaceX3.isSelected()){
            return 3;
        }else  if(jRadioButtonDecimalPlaceX4.isSelected()){
            return 4;
        }else  if(jRadioButtonDecimalPlaceX5.isSelected()){
            return 5;
        }else  if(jRadioButtonDecimalPlaceX6.isSelected()){
            return 6;
        }else  if(jRadioButtonDecimalPlaceX7.isSelected()){
            return 7;
        }else  if(jRadioButtonDecimalPlaceX8.isSelected()){
            return 8;
        }else  if(jRadioButtonDecimalPlaceX9.isSelected()){
            return 9;
        }else{
            ErrorLog.println("LASConvertToCsvDialog::getDecimalPlaceX unknown");
            return 3;
        }
    }

    /**
     * 標高値の小数点以下桁数
     * @return int 標高値の小数点以下桁数
     */
    int getDecimalPlaceZ() {
        // Same lookup as getDecimalPlaceX over the Z buttons, with the same logged fallback of 3
        // when no button is selected.
        if(jRadioButtonDecimalPlaceZ2.isSelected()){
            return 2;
        }else  if(jRadioButtonDecimalPlaceZ3.isSelected()){
            return 3;
        }else  if(jRadioButtonDecimalPlaceZ4.isSelected()){
            return 4;
        }else  if(jRadioButtonDecimalPlaceZ5.isSelected()){
            return 5;
        }else  if(jRadioButtonDecimalPlaceZ6.isSelected()){
            return 6;
        }else  if(jRadioButtonDecimalPlaceZ7.isSelected()){
            return 7;
        }else  if(jRadioButtonDecimalPlaceZ8.isSelected()){
            return 8;
        }else  if(jRadioButtonDecimalPlaceZ9.isSelected()){
            return 9;
        }else{
            ErrorLog.println("LASConvertToCsvDialog::getDecimalPlaceZ unknown");
            return 3;
        }
    }

    /**
     * RGB値を付加するか否か。
     * LASファイルにRGB値が記録されていなければ、このチェックボックスの値に
     * 関わらずRGB値は付加しない。
     * @return boolean 付加するか否か
     */
    boolean isOutputRGB() {
        // Only the user's choice; whether RGB is actually present in the input is not known to
        // this dialog.
        return this.jCheckBoxOutputRGB.isSelected();
    }

    /**
     * ヘッダ行を付けるか否か。
     * @return boolean 付加するか否か
     */
    boolean isFirstRowHeader() {
        return this.jCheckBoxFirstRowHeader.isSelected();
    }

    /**
     * CSVファイルパス
     * @return String CSVファイルパス
     */
    String getSaveCsv() {
        // Raw output field text, a file or a folder path depending on the file/folder mode.
        return this.jTextFieldSaveCsv.getText();
    }

    /**
     * 必須入力のチェックをする.
     * @return boolean 問題ない場合はtrue、問題がある場合はfalse
     */
    private boolean checkValid() {
        // 入力ファイルパス
        if(!SwingUtil.checkString(getTitle(),
                "入力ファイルまたはフォルダ" ,
                this.jTextFieldOpenLas)){
            // Checking stops at the first failure, so the output path is not checked while the
            // input path fails.
            return false;
        }

        // 出力CSVファイル
        if(!SwingUtil.checkString(getTitle(),
                "出力ファイルまたはフォルダ" ,
                this.jTextFieldSaveCsv)){
            return false;
        }

        // Only the two path fields are checked; the sampling size, zone and format choices pass
        // through unvalidated.
        return true;
    }

    /**
     * ダイアログを中央に位置させる.
     * @param parent 親となるフレーム
     */
    void setLocationToCenter(JFrame parent) {
        // Uses the dialog's current size, so it should be called once the dialog has been sized.
        Dimension dlgSize = this.getSize();
        Dimension frmSize = parent.getSize();
        Dimension screenSize = this.getToolkit().getScreenSize();
        Point frmPos = parent.getLocation();
        // Centres the dialog over the parent: a frame at (100, 50) sized 800x600 with a 400x300
        // dialog gives (100 + 200, 50 + 150) = (300, 200).
        frmPos.translate((frmSize.width - dlgSize.width) / 2,
                         (frmSize.height - dlgSize.height) / 2);
        // Clamps into the screen so the dialog stays fully visible: a position past the right edge
        // is pulled back to screen width minus dialog width, and a negative position from a small
        // or off-screen parent becomes 0.
        frmPos.x = Math.max(0, Math.min(frmPos.x, screenSize.width -  this.getSize().width));
        frmPos.y = Math.max(0, Math.min(frmPos.y, screenSize.height - this.getSize().height));
        this.setLocation(frmPos.x, frmPos.y);
    }

    /**
     * ＯＫボタンによる終了
     */
    private void processOk() {
        // 各値をチェック
        if(!checkValid()){
            // On failed validation the dialog stays open, isOK is unchanged and nothing is saved.
            return;
        }

        // これまでの値を保存
        this.updateIni(false, null);

        // Set before dispose so the caller, resuming after the modal dialog closes, sees the flag;
        // the settings were already saved to the default file just above.
        isOK = true;

        // ダイアログを閉じる
        this.dispose();
    }

    /**
     * キャンセルボタンによる終了
     */
    private void processCancel() {
        // No settings are saved on Cancel, so edits made in this session are not written to the
        // default file.
        isOK = false;

        // ダイアログを閉じる
        this.dispose();
    }

    /**
     * 設定を保存する.
     */
    private void processInitSave() {
        // A null file means the chooser was cancelled, and nothing is written.
        File file = DialogInit.getFileSave(this.getTitle(), this);
        if(file != null){
            this.updateIni(false, file);
        }
    }

    /**
     * 設定を開く
     */
    private void processInitOpen() {
        // Loading from a chosen file also runs updateEnabled through updateIni, so enabled states
        // follow the loaded checkboxes.
        File file = DialogInit.getFileOpen(this.getTitle(), this);
        if(file != null){
            this.updateIni(true, file);
        }
    }

}
