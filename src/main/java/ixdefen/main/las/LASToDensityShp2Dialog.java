/*
 * A modal Swing dialog that gathers the settings for one LAS processing run and lets the caller
 * read them after it closes. The settings are two LAS inputs, each given as a file or a folder, a
 * coordinate-system number, a range-specification file, grid options, pass/fail thresholds and
 * several shapefile and CSV output paths. The constructor builds and places the widgets in jbInit,
 * fills the coordinate-system list, then loads stored values through updateIni(true, ...).
 * updateIni moves every widget to or from a DialogInit in one fixed list, and the OK and settings
 * buttons reuse it. OK validates two paths, saves the settings to the default file, sets isOK and
 * disposes the dialog; Cancel only disposes it. The caller then checks isOK and uses the
 * package-private getters, which turn radio selections into numbers and return text fields as
 * typed.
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
import ixdefen.util.StringUtil;

/**
 * Every widget is a final field created with the instance, so jbInit only configures and places
 * them, and the getters can read them at any point after construction, including after dispose.
 */
class LASToDensityShp2Dialog extends JDialog {
    private static final long serialVersionUID = 1L;

    /**
     * Filled by SwingUtil.initializeComboBoxCoordSystemNumber in the constructor.
     * getCoordSystemNumber turns its zero-based selected index into the number handed to the
     * caller.
     */
    private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
    private final JTextField jTextFieldOpenLas0 = new JTextField();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JButton jButtonOpenLas0 = new JButton();
    private final JPanel jPanelOpenLas0 = new JPanel();
    private final JPanel jPanelCenter = new JPanel();
    private final JPanel jPanelSaveShp0 = new JPanel();
    private final JTextField jTextFieldSaveShp0 = new JTextField();
    private final BorderLayout bl_jPanelSaveShp0 = new BorderLayout();
    private final JButton jButtonSaveShp0 = new JButton();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final BorderLayout bl_jPanelOpenLas0 = new BorderLayout();
    private final JPanel jPanelFileOrFolder0 = new JPanel();
    /**
     * Shares buttonGroupFileOrFolder0 with the folder button, so exactly one of the two can be
     * selected. Its state is read when the original-data picker opens and is exposed by
     * isFileOrFolderFile0.
     */
    private final JRadioButton jRadioButtonFileOrFolderFile0 = new JRadioButton(
            "ファイルを指定");
    private final JRadioButton jRadioButtonFileOrFolderFolder0 = new JRadioButton(
            "フォルダを指定");
    private final JButton jButtonHelp = new JButton();
    private final JPanel jPanelSamplingPitch = new JPanel();
    /**
     * The seven pitch buttons are declared out of size order but added to the panel in ascending
     * order, from 10cm to 5m; getSamplingPitch maps each one to a value in metres.
     */
    private final JRadioButton jRadioBottonSamplingPitch001000 = new JRadioButton(
            "1m");
    private final JRadioButton jRadioBottonSamplingPitch002000 = new JRadioButton(
            "2m");
    private final JRadioButton jRadioBottonSamplingPitch005000 = new JRadioButton(
            "5m");
    private final JRadioButton jRadioBottonSamplingPitch000100 = new JRadioButton(
            "10cm");
    private final ButtonGroup buttonGroupFileOrFolder0 = new ButtonGroup();
    private final ButtonGroup buttonGroupSamplingPitch = new ButtonGroup();
    private final JPanel jPanelSaveShp1 = new JPanel();
    private final JTextField jTextFieldSaveShp1 = new JTextField();
    private final JButton jButtonSaveShp1 = new JButton();
    private final JRadioButton jRadioBottonSamplingPitch000200 = new JRadioButton(
            "20cm");
    private final JRadioButton jRadioBottonSamplingPitch000250 = new JRadioButton(
            "25cm");
    private final JPanel jPanelSaveCsv0 = new JPanel();
    private final JTextField jTextFieldSaveCsv0 = new JTextField();
    private final JButton jButtonSaveShpRectangleOne = new JButton();
    private final JPanel jPanelCoordSystemNumber = new JPanel();
    private final JRadioButton jRadioBottonSamplingPitch000500 = new JRadioButton(
            "50cm");
    /**
     * The empty spacer labels each take one row of the 25-row centre grid, which separates groups
     * of panels visually.
     */
    private final JLabel jLabelSpace0 = new JLabel("");
    private final JLabel jLabelSpace2 = new JLabel("");
    private final JPanel jPanelOpenFile = new JPanel();
    private final JTextField jTextFieldOpenFile = new JTextField();
    private final JButton jButtonOpenFile = new JButton();
    private final JLabel jLabelSpace3 = new JLabel("");
    private final JPanel jPanelThresholdCount = new JPanel();
    private final JTextField jTextFieldThresholdCount = new JTextField();
    private final JPanel jPanelSaveShp2 = new JPanel();
    private final JTextField jTextFieldSaveShp2 = new JTextField();
    private final JButton jButtonSaveShp2 = new JButton();
    private final JLabel jLabelSpace4 = new JLabel("");
    private final JLabel jLabelSpace1 = new JLabel("");
    private final JPanel jPanelFileOrFolder1 = new JPanel();
    /**
     * This second file/folder pair governs the inspection-survey LAS input in the same way the
     * first pair governs the original data, through its own group, buttonGroupFileOrFolder1.
     */
    private final JRadioButton jRadioButtonFileOrFolderFile1 = new JRadioButton("ファイルを指定");
    private final JRadioButton jRadioButtonFileOrFolderFolder1 = new JRadioButton("フォルダを指定");
    private final ButtonGroup buttonGroupFileOrFolder1 = new ButtonGroup();
    private final JPanel jPanelOpenLas1 = new JPanel();
    private final JTextField jTextFieldOpenLas1 = new JTextField();
    private final JButton jButtonOpenLas1 = new JButton();
    private final JPanel jPanelThresholdDifference = new JPanel();
    private final JTextField jTextFieldThresholdDifference = new JTextField();
    private final JPanel jPanelOpenCsvByExcel = new JPanel();
    /**
     * Read by isOpenCsvByExcel and persisted under its own field name; this dialog does not act on
     * it itself.
     */
    private final JCheckBox jCheckBoxOpenCsvByExcel = new JCheckBox("保存したcsvをExcelで開く");
    private final JPanel jPanelSaveCsv1 = new JPanel();
    private final JTextField jTextFieldSaveCsv1 = new JTextField();
    private final JButton jButtonSaveCsv1 = new JButton();
    private final JLabel jLabelSpace5 = new JLabel("");
    private final JPanel jPanelDecimalPlace = new JPanel();
    /**
     * Ten mutually exclusive buttons, 0 through 9. The digit on each label is the value
     * getDecimaPlace returns when that button is selected.
     */
    private final JRadioButton jRadioButtonDecilamPlace00 = new JRadioButton("0");
    private final JRadioButton jRadioButtonDecilamPlace01 = new JRadioButton("1");
    private final JRadioButton jRadioButtonDecilamPlace02 = new JRadioButton("2");
    private final JRadioButton jRadioButtonDecilamPlace03 = new JRadioButton("3");
    private final JRadioButton jRadioButtonDecilamPlace04 = new JRadioButton("4");
    private final JRadioButton jRadioButtonDecilamPlace05 = new JRadioButton("5");
    private final JRadioButton jRadioButtonDecilamPlace06 = new JRadioButton("6");
    private final JRadioButton jRadioButtonDecilamPlace07 = new JRadioButton("7");
    private final JRadioButton jRadioButtonDecilamPlace08 = new JRadioButton("8");
    private final JRadioButton jRadioButtonDecilamPlace09 = new JRadioButton("9");
    private final ButtonGroup buttonGroupDecimalPlace = new ButtonGroup();
    /**
     * Holds the two radio buttons for the intersection rule; the caller reads them through
     * isIntersectionSquare and isIntersectionCenter.
     */
    private final JPanel panel = new JPanel();
    private final JRadioButton jRadioButtonIntersectionSquare = new JRadioButton("格子の正方形がポリゴン内にある");
    private final JRadioButton jRadioButtonIntersectionCenter = new JRadioButton("格子の中心がポリゴン内にある");
    private final ButtonGroup buttonGroupIntersection = new ButtonGroup();
    private final JPanel jPanelSaveCsv2 = new JPanel();
    private final JTextField jTextFieldSaveCsv2 = new JTextField();
    private final JButton jButtonSaveCsv2 = new JButton();
    private final JPanel jPanelSaveCsv3 = new JPanel();
    private final JTextField jTextFieldSaveCsv3 = new JTextField();
    private final JButton jButtonSaveCsv3 = new JButton();
    /**
     * menuName is used in the title, as the DialogInit section, and as the heading of validation
     * and file-chooser prompts; classNameAction is only passed on to DialogInit.
     */
    private String menuName, classNameAction;
    /**
     * The result flag: set true only after a successful OK, and set false by Cancel and by
     * initialize.
     */
    private boolean isOK;
    /**
     * Supplies the land frame, which is the parent of every picker, and the land report, which is
     * used when reading or writing an explicitly chosen settings file.
     */
    private AppMediator appMediator;

    /**
     * The order matters here: widgets and their defaults first, then the combo items, then stored
     * settings that overwrite the defaults. A null initFile loads from the default settings
     * location.
     */
    LASToDensityShp2Dialog(String menuName, String classNameAction, File initFile, AppMediator appMediator) {
        // The title is the menu name plus a fixed suffix; the caller's menu name is therefore
        // always visible.
        setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
        this.menuName = menuName;
        this.classNameAction = classNameAction;
        this.appMediator = appMediator;

        try {
            // A failure while building the widgets is only printed. Construction goes on with
            // whatever part of the layout was built.
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The list is populated before updateIni reads the settings, so a stored combo selection
        // is applied to a filled list.
        SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
        
        // 設定ファイルからの読み込み
        updateIni(true, initFile);
    }

    /**
     * Sets up listeners, default selections and the layout. Components are placed in the centre
     * grid in the order of the add calls, not the order in which they are configured.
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
        // Being modal, setVisible(true) blocks the caller until processOk or processCancel
        // disposes the dialog. After that the caller can read isOK and the getters.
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
        // There are 25 rows with one column. Exactly 25 components are added to jPanelCenter
        // below, so adding another component means raising the row count.
        jPanelCenter.setLayout(new GridLayout(25, 1, 0, 0));
        jPanelFileOrFolder0.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ファイル指定あるいはフォルダ指定（オリジナルデータ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelFileOrFolder0, null);
        jPanelFileOrFolder0.setLayout(new GridLayout(0, 2, 0, 0));
        buttonGroupFileOrFolder0.add(jRadioButtonFileOrFolderFile0);
        // The file mode is the default for the original-data input until stored settings replace
        // it.
        jRadioButtonFileOrFolderFile0.setSelected(true);
        jPanelFileOrFolder0.add(jRadioButtonFileOrFolderFile0);
        buttonGroupFileOrFolder0.add(jRadioButtonFileOrFolderFolder0);
        jPanelFileOrFolder0.add(jRadioButtonFileOrFolderFolder0);
        jTextFieldOpenLas0.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonOpenLas0.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The File radio's current state is read at click time and passed with the target
                // text field, so switching the radio later has no effect on a path that is already
                // filled in.
                DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile0.isSelected(), jTextFieldOpenLas0, 0, LASToDensityShp2Dialog.this.appMediator.getLandFrame());
            }
        });
        jButtonOpenLas0.setText("選択...");
        jPanelOpenLas0.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)入力（オリジナルデータ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelOpenLas0.setLayout(bl_jPanelOpenLas0);
        jPanelOpenLas0.add(jButtonOpenLas0, BorderLayout.EAST);
        jPanelOpenLas0.add(jTextFieldOpenLas0, BorderLayout.CENTER);
        jPanelCenter.add(jPanelOpenLas0, null);
        jPanelSaveShp0.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "標高較差の格子のポリゴンのシェープファイル（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelSaveShp0.setLayout(bl_jPanelSaveShp0);
        jTextFieldSaveShp0.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonSaveShp0.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // This button's listener is attached here, but the button and its panel are placed
                // much later, further down the grid.
                DialogSave.selectSaveShp(true, jTextFieldSaveShp0, 0, LASToDensityShp2Dialog.this.appMediator.getLandFrame());
            }
        });
        jPanelCenter.add(jLabelSpace0, null);
        jPanelFileOrFolder1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                "ファイル指定あるいはフォルダ指定（点検測量成果）", TitledBorder.LEADING,
                TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelFileOrFolder1);
        jPanelFileOrFolder1.setLayout(new GridLayout(0, 2, 0, 0));
        buttonGroupFileOrFolder1.add(jRadioButtonFileOrFolderFile1);
        jRadioButtonFileOrFolderFile1.setSelected(true);
        jPanelFileOrFolder1.add(jRadioButtonFileOrFolderFile1);
        buttonGroupFileOrFolder1.add(jRadioButtonFileOrFolderFolder1);
        jPanelFileOrFolder1.add(jRadioButtonFileOrFolderFolder1);
        jPanelOpenLas1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)入力（点検測量成果）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelOpenLas1);
        jPanelOpenLas1.setLayout(new BorderLayout());
        jTextFieldOpenLas1.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelOpenLas1.add(jTextFieldOpenLas1, BorderLayout.CENTER);
        jButtonOpenLas1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile1.isSelected(), jTextFieldOpenLas1, 0, LASToDensityShp2Dialog.this.appMediator.getLandFrame());
            }
        });
        jButtonOpenLas1.setText("選択...");
        jPanelOpenLas1.add(jButtonOpenLas1, BorderLayout.EAST);
        jPanelCenter.add(jLabelSpace1, null);
        jPanelCoordSystemNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelCoordSystemNumber, null);
        jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
        jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, null);
        jPanelOpenFile.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "範囲指定シェープファイル、DXF、kml・kmz（入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelOpenFile, null);
        jPanelOpenFile.setLayout(new BorderLayout());
        jTextFieldOpenFile.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelOpenFile.add(jTextFieldOpenFile, BorderLayout.CENTER);
        jButtonOpenFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A null result is treated as a cancelled selection, and the existing text in the
                // field is kept.
                File f = DifferentExtensions.selectOpenFile(LASToDensityShp2Dialog.this.appMediator.getLandFrame());
                if (f != null)
                    jTextFieldOpenFile.setText(f.getAbsolutePath());
            }
        });
        jButtonOpenFile.setText("選択...");
        jPanelOpenFile.add(jButtonOpenFile, BorderLayout.EAST);
        jPanelCenter.add(jLabelSpace2);
        jPanelSamplingPitch.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "格子の間隔（保存する正方形ポリゴンの辺長）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSamplingPitch, null);
        // Seven columns give each of the seven pitch buttons one cell in a single row.
        jPanelSamplingPitch.setLayout(new GridLayout(0, 7, 0, 0));
        buttonGroupSamplingPitch.add(jRadioBottonSamplingPitch000100);
        jPanelSamplingPitch.add(jRadioBottonSamplingPitch000100);
        buttonGroupSamplingPitch.add(jRadioBottonSamplingPitch000200);
        jPanelSamplingPitch.add(jRadioBottonSamplingPitch000200);
        buttonGroupSamplingPitch.add(jRadioBottonSamplingPitch000250);
        jPanelSamplingPitch.add(jRadioBottonSamplingPitch000250);
        buttonGroupSamplingPitch.add(jRadioBottonSamplingPitch000500);
        jPanelSamplingPitch.add(jRadioBottonSamplingPitch000500);
        buttonGroupSamplingPitch.add(jRadioBottonSamplingPitch001000);
        // 1m is the default pitch, so getSamplingPitch returns 1.0 unless the user or the stored
        // settings pick another.
        jRadioBottonSamplingPitch001000.setSelected(true);
        jPanelSamplingPitch.add(jRadioBottonSamplingPitch001000);
        buttonGroupSamplingPitch.add(jRadioBottonSamplingPitch002000);
        jPanelSamplingPitch.add(jRadioBottonSamplingPitch002000);
        buttonGroupSamplingPitch.add(jRadioBottonSamplingPitch005000);
        jPanelSamplingPitch.add(jRadioBottonSamplingPitch005000);
        panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "格子の採り方（範囲指定のポリゴンとの重なりの判定方法）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(panel);
        panel.setLayout(new GridLayout(0, 2, 0, 0));
        buttonGroupIntersection.add(jRadioButtonIntersectionSquare);
        // The square rule is the default for the grid-against-polygon overlap test.
        jRadioButtonIntersectionSquare.setSelected(true);
        panel.add(jRadioButtonIntersectionSquare);
        buttonGroupIntersection.add(jRadioButtonIntersectionCenter);
        panel.add(jRadioButtonIntersectionCenter);
        jPanelThresholdCount.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "合否判定の点数（この値以上の場合、合否判定を行う）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelThresholdCount, null);
        // A 7-column grid holding a single field limits the field to one-seventh of the panel
        // width. The difference panel below uses the same trick.
        jPanelThresholdCount.setLayout(new GridLayout(0, 7, 0, 0));
        jPanelThresholdCount.add(jTextFieldThresholdCount, null);
        jPanelThresholdDifference.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "合否判定の差分（標高差が、この値以下の場合、合格）（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelThresholdDifference);
        jPanelThresholdDifference.setLayout(new GridLayout(0, 7, 0, 0));
        // The default difference is 0.2, which getThresholdDifference parses from this text.
        jTextFieldThresholdDifference.setText("0.2");
        jTextFieldThresholdDifference.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldThresholdDifference.setColumns(10);
        jPanelThresholdDifference.add(jTextFieldThresholdDifference);
        jPanelCenter.add(jLabelSpace3);
        jPanelSaveCsv2.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "点検測量結果精度管理表(UAVレーザ再計測)(.csv)（出力ファイル)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSaveCsv2, null);
        jPanelSaveCsv2.setLayout(new BorderLayout());
        jTextFieldSaveCsv2.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveCsv2.add(jTextFieldSaveCsv2, BorderLayout.CENTER);
        jButtonSaveCsv2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The CSV pickers all pass true, except the one for jTextFieldSaveCsv3, which
                // passes false.
                DialogSave.selectSaveCsv(true, jTextFieldSaveCsv2, 0, LASToDensityShp2Dialog.this.appMediator.getLandFrame());
            }
        });
        jButtonSaveCsv2.setText("選択...");
        jPanelSaveCsv2.add(jButtonSaveCsv2, BorderLayout.EAST);
        jPanelOpenCsvByExcel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "点検測量結果精度管理表(UAVレーザ再計測)(.csv)（出力ファイル)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelOpenCsvByExcel);
        jPanelOpenCsvByExcel.setLayout(new GridLayout(1, 0, 0, 0));
        jPanelOpenCsvByExcel.add(jCheckBoxOpenCsvByExcel);
        jPanelCenter.add(jLabelSpace4);
        jButtonSaveShp0.setText("選択...");
        jPanelSaveShp0.add(jButtonSaveShp0, BorderLayout.EAST);
        jPanelSaveShp0.add(jTextFieldSaveShp0, BorderLayout.CENTER);
        // jPanelSaveShp0 was configured near the top of jbInit but is added only now, so it
        // appears below the Excel checkbox, at row 18 of 25.
        jPanelCenter.add(jPanelSaveShp0, null);
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        // The centre grid fills the dialog body, and jPanelSouth holds the action buttons along
        // the bottom edge.
        getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        jPanelSaveShp1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "標高較差の格子のポリゴンのシェープファイル（出力ファイル）OKのみ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSaveShp1);
        jPanelSaveShp1.setLayout(new BorderLayout());
        jTextFieldSaveShp1.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveShp1.add(jTextFieldSaveShp1, BorderLayout.CENTER);
        jButtonSaveShp1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogSave.selectSaveShp(true, jTextFieldSaveShp1, 0, LASToDensityShp2Dialog.this.appMediator.getLandFrame());
            }
        });
        jButtonSaveShp1.setText("選択...");
        jPanelSaveShp1.add(jButtonSaveShp1, BorderLayout.EAST);
        getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The help key is the class name as a fixed string; it will not follow a rename of
                // the class.
                DialogHelp.processHelp("LASToDensityShp2Dialog");
            }
        });
        jButtonHelp.setText("ヘルプ");
        jTextFieldThresholdCount.setHorizontalAlignment(SwingConstants.RIGHT);
        // The default point count is 100, which getThresholdCount parses from this text.
        jTextFieldThresholdCount.setText("100");
        jTextFieldThresholdCount.setColumns(10);
        jPanelSaveShp2.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "標高較差の格子のポリゴンのシェープファイル（出力ファイル）OK以外", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSaveShp2);
        jPanelSaveShp2.setLayout(new BorderLayout());
        jTextFieldSaveShp2.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveShp2.add(jTextFieldSaveShp2, BorderLayout.CENTER);
        jButtonSaveShp2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogSave.selectSaveShp(true, jTextFieldSaveShp2, 0, LASToDensityShp2Dialog.this.appMediator.getLandFrame());
            }
        });
        jButtonSaveShp2.setText("選択...");
        jPanelSaveShp2.add(jButtonSaveShp2, BorderLayout.EAST);
        jPanelCenter.add(jLabelSpace5);
        jPanelSaveCsv0.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "全体の情報CSV(.csv)（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSaveCsv0);
        jPanelSaveCsv0.setLayout(new BorderLayout());
        jTextFieldSaveCsv0.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveCsv0.add(jTextFieldSaveCsv0, BorderLayout.CENTER);
        jButtonSaveShpRectangleOne.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Despite its name, this button fills jTextFieldSaveCsv0, the overall-information
                // CSV path.
                DialogSave.selectSaveCsv(true, jTextFieldSaveCsv0, 0, LASToDensityShp2Dialog.this.appMediator.getLandFrame());
            }
        });
        jButtonSaveShpRectangleOne.setText("選択...");
        jPanelSaveCsv0.add(jButtonSaveShpRectangleOne, BorderLayout.EAST);
        jPanelDecimalPlace.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "XYZ座標の小数点以下桁数", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelDecimalPlace);
        // Ten columns place all ten digit buttons in one row.
        jPanelDecimalPlace.setLayout(new GridLayout(0, 10, 0, 0));
        buttonGroupDecimalPlace.add(jRadioButtonDecilamPlace00);
        jPanelDecimalPlace.add(jRadioButtonDecilamPlace00);
        buttonGroupDecimalPlace.add(jRadioButtonDecilamPlace01);
        jPanelDecimalPlace.add(jRadioButtonDecilamPlace01);
        buttonGroupDecimalPlace.add(jRadioButtonDecilamPlace02);
        jPanelDecimalPlace.add(jRadioButtonDecilamPlace02);
        buttonGroupDecimalPlace.add(jRadioButtonDecilamPlace03);
        // Three decimal places is the default, and it is also the value getDecimaPlace falls back
        // to when no button is selected.
        jRadioButtonDecilamPlace03.setSelected(true);
        jPanelDecimalPlace.add(jRadioButtonDecilamPlace03);
        buttonGroupDecimalPlace.add(jRadioButtonDecilamPlace04);
        jPanelDecimalPlace.add(jRadioButtonDecilamPlace04);
        buttonGroupDecimalPlace.add(jRadioButtonDecilamPlace05);
        jPanelDecimalPlace.add(jRadioButtonDecilamPlace05);
        buttonGroupDecimalPlace.add(jRadioButtonDecilamPlace06);
        jPanelDecimalPlace.add(jRadioButtonDecilamPlace06);
        buttonGroupDecimalPlace.add(jRadioButtonDecilamPlace07);
        jPanelDecimalPlace.add(jRadioButtonDecilamPlace07);
        buttonGroupDecimalPlace.add(jRadioButtonDecilamPlace08);
        jPanelDecimalPlace.add(jRadioButtonDecilamPlace08);
        buttonGroupDecimalPlace.add(jRadioButtonDecilamPlace09);
        jPanelDecimalPlace.add(jRadioButtonDecilamPlace09);
        jPanelSaveCsv1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "格子の一覧のCSV(.csv)（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSaveCsv1);
        jPanelSaveCsv1.setLayout(new BorderLayout());
        jTextFieldSaveCsv1.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveCsv1.add(jTextFieldSaveCsv1, BorderLayout.CENTER);
        jButtonSaveCsv1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogSave.selectSaveCsv(true, jTextFieldSaveCsv1, 0, LASToDensityShp2Dialog.this.appMediator.getLandFrame());
            }
        });
        jButtonSaveCsv1.setText("選択...");
        jPanelSaveCsv1.add(jButtonSaveCsv1, BorderLayout.EAST);
        jPanelSaveCsv3.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "格子別の点の座標値のCSV(.csv)（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSaveCsv3);
        jPanelSaveCsv3.setLayout(new BorderLayout());
        jTextFieldSaveCsv3.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveCsv3.add(jTextFieldSaveCsv3, BorderLayout.CENTER);
        jButtonSaveCsv3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Unlike the other CSV pickers, this one passes false. Its panel is titled as an
                // output folder.
                DialogSave.selectSaveCsv(false, jTextFieldSaveCsv3, 0, LASToDensityShp2Dialog.this.appMediator.getLandFrame());
            }
        });
        jButtonSaveCsv3.setText("選択...");
        jPanelSaveCsv3.add(jButtonSaveCsv3, BorderLayout.EAST);
        // Help is added last, so it sits to the right of OK, Cancel, Save settings and Open
        // settings.
        jPanelSouth.add(jButtonHelp);
    }

    // ////////////////////////////////////////////////////////////////////////////
    // 設定ファイル
    // ////////////////////////////////////////////////////////////////////////////

    // 設定ファイルへ保存、あるいは設定ファイルからの読み込み
    void updateIni(boolean isRead, File initFile) {
        // A fresh DialogInit is created on every call, keyed by menu name and action class name.
        // The same list of widget calls serves both directions, depending on isRead.
        DialogInit di = new DialogInit(menuName, classNameAction);
        // 初期化ファイルからの読み込み
        if (isRead) {
            // When reading, the backing file is loaded before the per-widget calls, so those calls
            // have stored values to apply. A null initFile selects the default file, and a given
            // file is read by absolute path with the land report.
            if (initFile == null)
                di.readFile();
            else
                di.readFile(initFile.getAbsolutePath(), appMediator.getLandReport());
        }
        // Each widget is paired with a key equal to its field name. A widget added to this list is
        // both loaded and saved, and one left out is neither.
        di.updateIni(jRadioButtonFileOrFolderFile0, "jRadioButtonFileOrFolderFile0", isRead);
        di.updateIni(jRadioButtonFileOrFolderFolder0, "jRadioButtonFileOrFolderFolder0", isRead);
        di.updateIni(jTextFieldOpenLas0, "jTextFieldOpenLas0", isRead);
        di.updateIni(jRadioButtonFileOrFolderFile1, "jRadioButtonFileOrFolderFile1", isRead);
        di.updateIni(jRadioButtonFileOrFolderFolder1, "jRadioButtonFileOrFolderFolder1", isRead);
        di.updateIni(jTextFieldOpenLas1, "jTextFieldOpenLas1", isRead);
        di.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
        di.updateIni(jTextFieldOpenFile, "jTextFieldOpenFile", isRead);
        di.updateIni(jRadioBottonSamplingPitch000100, "jRadioBottonSamplingPitch000100", isRead);
        di.updateIni(jRadioBottonSamplingPitch000200, "jRadioBottonSamplingPitch000200", isRead);
        di.updateIni(jRadioBottonSamplingPitch000250, "jRadioBottonSamplingPitch000250", isRead);
        di.updateIni(jRadioBottonSamplingPitch000500, "jRadioBottonSamplingPitch000500", isRead);
        di.updateIni(jRadioBottonSamplingPitch001000, "jRadioBottonSamplingPitch001000", isRead);
        di.updateIni(jRadioBottonSamplingPitch002000, "jRadioBottonSamplingPitch002000", isRead);
        di.updateIni(jRadioBottonSamplingPitch005000, "jRadioBottonSamplingPitch005000", isRead);
        di.updateIni(jRadioButtonIntersectionSquare, "jRadioButtonIntersectionSquare", isRead);
        di.updateIni(jRadioButtonIntersectionCenter, "jRadioButtonIntersectionCenter", isRead);
        di.updateIni(jTextFieldThresholdCount, "jTextFieldThresholdCount", isRead);
        di.updateIni(jTextFieldThresholdDifference, "jTextFieldThresholdDifference", isRead);
        di.updateIni(jTextFieldSaveCsv2, "jTextFieldSaveCsv2", isRead);
        di.updateIni(jCheckBoxOpenCsvByExcel, "jCheckBoxOpenCsvByExcel", isRead);
        di.updateIni(jTextFieldSaveShp0, "jTextFieldSaveShp0", isRead);
        di.updateIni(jTextFieldSaveShp1, "jTextFieldSaveShp1", isRead);
        di.updateIni(jTextFieldSaveShp2, "jTextFieldSaveShp2", isRead);
        di.updateIni(jTextFieldSaveCsv0, "jTextFieldSaveCsv0", isRead);
        di.updateIni(jRadioButtonDecilamPlace00, "jRadioButtonDecilamPlace00", isRead);
        di.updateIni(jRadioButtonDecilamPlace01, "jRadioButtonDecilamPlace01", isRead);
        di.updateIni(jRadioButtonDecilamPlace02, "jRadioButtonDecilamPlace02", isRead);
        di.updateIni(jRadioButtonDecilamPlace03, "jRadioButtonDecilamPlace03", isRead);
        di.updateIni(jRadioButtonDecilamPlace04, "jRadioButtonDecilamPlace04", isRead);
        di.updateIni(jRadioButtonDecilamPlace05, "jRadioButtonDecilamPlace05", isRead);
        di.updateIni(jRadioButtonDecilamPlace06, "jRadioButtonDecilamPlace06", isRead);
        di.updateIni(jRadioButtonDecilamPlace07, "jRadioButtonDecilamPlace07", isRead);
        di.updateIni(jRadioButtonDecilamPlace08, "jRadioButtonDecilamPlace08", isRead);
        di.updateIni(jRadioButtonDecilamPlace09, "jRadioButtonDecilamPlace09", isRead);
        di.updateIni(jTextFieldSaveCsv1, "jTextFieldSaveCsv1", isRead);
        di.updateIni(jTextFieldSaveCsv3, "jTextFieldSaveCsv3", isRead);
        // 初期化ファイルへの保存
        if (!isRead) {
            // When saving, the file is written only after every widget has been passed to
            // DialogInit. The same null-or-path rule applies as for reading. After a read,
            // updateEnabled runs instead.
            if (initFile == null)
                di.saveFile();
            else
                di.saveFile(initFile.getAbsolutePath(), appMediator.getLandReport());
        }
        // 入力不能・入力可能画面制御
        else
            updateEnabled();
    }

    /**
     * チェックボックスの選択に応じて入力不能／入力可能状態を制御
     */
    private void updateEnabled() {
    }

    // /////////////////////////////////////////////////////////////////////////////
    // パラメータ読み込み・書き込み
    // /////////////////////////////////////////////////////////////////////////////
    void initialize() {
        // Resets the result so that a reused dialog reports false until OK succeeds again.
        isOK = false;
    }

    boolean isOK() {
        // True only after processOk passed checkValid and saved the settings; false after Cancel,
        // after initialize, and before any button is pressed.
        return isOK;
    }

    boolean isFileOrFolderFile0() {
        // True means the original-data input was given as a file, false means it was given as a
        // folder; the two radios share one group.
        return jRadioButtonFileOrFolderFile0.isSelected();
    }

    String getOpenLas0() {
        // Returned as typed; checkValid only requires that it passes SwingUtil.checkString before
        // OK is accepted.
        return jTextFieldOpenLas0.getText();
    }
    
    boolean isFileOrFolderFile1() {
        // The same file/folder flag for the inspection-survey input, taken from its own button
        // group.
        return jRadioButtonFileOrFolderFile1.isSelected();
    }

    String getOpenLas1() {
        return jTextFieldOpenLas1.getText();
    }

    final int getCoordSystemNumber() {
        // The zero-based index is shifted by one: the first item gives 1, and the ninth gives 9.
        // With no selection, getSelectedIndex returns -1 and the result is 0.
        return (jComboBoxCoordSystemNumber.getSelectedIndex() + 1);
    }

    String getOpenFile() {
        // The range-specification path as typed; this is the second field checkValid requires.
        return jTextFieldOpenFile.getText();
    }

    /**
     * Tests the buttons from smallest to largest and returns the first selected one in metres; for
     * example, the 20cm button gives 0.2 and the 5m button gives 5.0.
     */
    double getSamplingPitch() {
        if (jRadioBottonSamplingPitch000100.isSelected())
            return 0.1;
        if (jRadioBottonSamplingPitch000200.isSelected())
            return 0.2;
        if (jRadioBottonSamplingPitch000250.isSelected())
            return 0.25;
        if (jRadioBottonSamplingPitch000500.isSelected())
            return 0.5;
        if (jRadioBottonSamplingPitch001000.isSelected())
            return 1.0;
        if (jRadioBottonSamplingPitch002000.isSelected())
            return 2.0;
        if (jRadioBottonSamplingPitch005000.isSelected())
            return 5.0;
        // Reached only when none of the seven buttons is selected. The case is logged and 10.0 is
        // returned, a value no button offers.
        ErrorLog.println("LASToDensityShp2Dialog::getSamplingPitch unknown");
        return 10.0;
    }

    boolean isIntersectionSquare() {
        // The square rule and the centre rule share one group, so at most one of the two getters
        // returns true.
        return jRadioButtonIntersectionSquare.isSelected();
    }

    boolean isIntersectionCenter() {
        return jRadioButtonIntersectionCenter.isSelected();
    }

    int getThresholdCount() {
        // The text is parsed by StringUtil.parseInt; this dialog applies no range check to the
        // count.
        return StringUtil.parseInt(jTextFieldThresholdCount.getText());
    }

    double getThresholdDifference() {
        // The text is parsed by StringUtil.parseDouble; with the default text "0.2" the result is
        // 0.2 metres.
        return StringUtil.parseDouble(jTextFieldThresholdDifference.getText());
    }

    String getSaveCsv0() {
        // The overall-information CSV path, filled by the button named jButtonSaveShpRectangleOne.
        return jTextFieldSaveCsv0.getText();
    }

    boolean isOpenCsvByExcel() {
        return jCheckBoxOpenCsvByExcel.isSelected();
    }

    String getSaveShp0() {
        // The three shapefile outputs are returned as typed. The panel titles mark
        // jTextFieldSaveShp1 for OK-only cells and jTextFieldSaveShp2 for the rest.
        return jTextFieldSaveShp0.getText();
    }

    String getSaveShp1() {
        return jTextFieldSaveShp1.getText();
    }

    String getSaveShp2() {
        return jTextFieldSaveShp2.getText();
    }

    /**
     * Returns the digit of the first selected button, checking 0 through 9 in order; for example,
     * selecting "5" returns 5.
     */
    int getDecimaPlace() {
        if (jRadioButtonDecilamPlace00.isSelected()) {
            return 0;
        } else if (jRadioButtonDecilamPlace01.isSelected()) {
            return 1;
        } else if (jRadioButtonDecilamPlace02.isSelected()) {
            return 2;
        } else if (jRadioButtonDecilamPlace03.isSelected()) {
            return 3;
        } else if (jRadioButtonDecilamPlace04.isSelected()) {
            return 4;
        } else if (jRadioButtonDecilamPlace05.isSelected()) {
            return 5;
        } else if (jRadioButtonDecilamPlace06.isSelected()) {
            return 6;
        } else if (jRadioButtonDecilamPlace07.isSelected()) {
            return 7;
        } else if (jRadioButtonDecilamPlace08.isSelected()) {
            return 8;
        } else if (jRadioButtonDecilamPlace09.isSelected()) {
            return 9;
        }
        // With no selection, the case is logged and 3 is returned, the same value as the default
        // selection set in jbInit.
        ErrorLog.println("LASToDensityShp2Dialog::getDecimaPlace unknown");
        return 3;
    }

    String getSaveCsv1() {
        return jTextFieldSaveCsv1.getText();
    }

    String getSaveCsv2() {
        return jTextFieldSaveCsv2.getText();
    }

    String getSaveCsv3() {
        // Filled by the picker that passes false, and titled as an output folder.
        return jTextFieldSaveCsv3.getText();
    }

    // //////////////////////////////////////////////////////////////////////
    // チェック
    // //////////////////////////////////////////////////////////////////////

    private boolean checkValid() {
        // Stops at the first field that SwingUtil.checkString rejects, passing the menu name and a
        // label for its message. The original-data LAS field is checked first, then the
        // range-specification file.
        if (!SwingUtil.checkString(menuName, "入力LASファイル", jTextFieldOpenLas0)) {
            return false;
        }
        if (!SwingUtil.checkString(menuName, "範囲指定ファイル", jTextFieldOpenFile)) {
            return false;
        }
        return true;
    }

    // //////////////////////////////////////////////////////////////////////
    // その他の設定
    // //////////////////////////////////////////////////////////////////////

    //　親の中央に設定
    void setLocationToCenter(JFrame parentFrame) {
        // 位置調整
        Dimension dialogSize = getSize();
        // Both sizes are read when the method is called, so the dialog should be sized (for
        // example by pack) beforehand. With a zero dialog size, its top-left corner lands on the
        // parent's centre.
        Dimension parentSize = parentFrame.getSize();
        Dimension screenSize = getToolkit().getScreenSize();
        Point p = parentFrame.getLocation();
        // Centres the dialog on the parent: with the parent at (100,50) and sized 800x600, and a
        // 400x300 dialog, the offset is (200,150), giving (300,200).
        p.translate((parentSize.width - dialogSize.width) / 2, (parentSize.height - dialogSize.height) / 2);
        // Clamps to the screen so the dialog stays fully visible. A computed x of -50 becomes 0,
        // and one past the right edge becomes the screen width minus the dialog width.
        p.x = Math.max(0, Math.min(p.x, screenSize.width - getSize().width));
        p.y = Math.max(0, Math.min(p.y, screenSize.height - getSize().height));
        setLocation(p.x, p.y);
    }

    // //////////////////////////////////////////////////////////////////////////////////
    // ボタンイベント
    // //////////////////////////////////////////////////////////////////////////////////

    private void processOk() {
        // チェック
        if (!checkValid())
            return;
        // 設定ファイルへの登録
        updateIni(false, null);
        // The settings are already written to the default file before the flag is set and the
        // dialog is disposed. A failed check returns earlier and leaves the dialog open with isOK
        // unchanged.
        isOK = true;
        dispose();
    }

    private void processCancel() {
        // Cancel saves nothing, so edits made since the dialog opened are not written to the
        // default settings file.
        isOK = false;
        dispose();
    }

    private void processInitSave() {
        // A null result means the chooser was cancelled and nothing is written; otherwise every
        // widget's current value is saved to the chosen file, and the dialog stays open.
        File f = DialogInit.getFileSave(menuName, this);
        if (f != null)
            updateIni(false, f);
    }

    private void processInitOpen() {
        // Loading overwrites the widgets from the chosen file and then runs updateEnabled. The
        // dialog stays open, and nothing is saved until OK.
        File f = DialogInit.getFileOpen(menuName, this);
        if (f != null)
            updateIni(true, f);
    }

}
