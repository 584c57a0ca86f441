/*
 * Modal Swing dialog that gathers the settings for a batch job that matches catenary polylines
 * from DXF files against feature points from TXT files. It collects two input folders, the X, Y
 * and elevation columns, the header row count and the search distance. It also collects the output
 * DXF layer, colour and text height, the output DXF and CSV folders, and two append options.
 * Construction builds the widgets, fills the column combos and then restores stored values through
 * DialogInit. OK validates the inputs, saves the settings and sets the flag that a caller checks
 * through isOK() before reading the getters; the settings buttons run the same updateIni path
 * against a file the user picks.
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
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * All accessors except the button handlers are package-private, so callers in this package read
 * the user's choices directly from the widgets and not from copied fields.
 */
class CSVCatenaryToVariousFormats2Dialog extends JDialog {
    private static final long serialVersionUID = 1L;
    /**
     * Used in the title, as part of the DialogInit key, in validation messages and by the settings
     * file choosers.
     */
    private String menuName;
    private String classNameAction;
    private AppMediator appMediator;

    /**
     * Starts false, becomes true only when OK passes checkValid, and is reset to false by Cancel
     * and by initialize().
     */
    private boolean isOK;

    private final JComboBox jComboBoxCoordXYX = new JComboBox();
    private final JComboBox jComboBoxCoordXYY = new JComboBox();
    private final JComboBox jComboBoxCoordXYZ = new JComboBox();
    private final JTextField jTextFieldOpenTxt = new JTextField();
    private final JPanel jPanelCenter = new JPanel();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JPanel jPanelOpenTxt = new JPanel();
    private final JButton jButtonOpenTxt = new JButton();
    private final BorderLayout bl_jPanelOpenTxt = new BorderLayout();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final ButtonGroup buttonGroupExtension = new ButtonGroup();
    private final JButton jButtonHelp = new JButton("ヘルプ");
    private final JLabel jLabelSpace0 = new JLabel("");
    private final JPanel jPanelHeaderRow = new JPanel();
    private final JRadioButton jRadioButtonHeaderRow0 = new JRadioButton("0");
    private final JRadioButton jRadioButtonHeaderRow1 = new JRadioButton("1");
    private final JRadioButton jRadioButtonHeaderRow2 = new JRadioButton("2");
    private final JRadioButton jRadioButtonHeaderRow3 = new JRadioButton("3");
    private final ButtonGroup buttonGroupHeaderRow = new ButtonGroup();
    private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
    private final JPanel jPanelSaveDxf = new JPanel();
    private final JTextField jTextFieldSaveDxf = new JTextField();
    private final JButton jButtonSaveDxf = new JButton();
    private final JLabel jLabelSpace1 = new JLabel("");
    private final JPanel jPanelSearchDistance = new JPanel();
    private final JTextField jTextFieldSearchDistance = new JTextField();
    private final JPanel jPanelOpenDxf = new JPanel();
    private final JTextField jTextFieldOpenDxf = new JTextField();
    private final JButton jButtonOpenDxf = new JButton();
    private final JPanel jPanelCoordXYMain = new JPanel();
    private final JLabel jLabelCoordXYX = new JLabel();
    private final JLabel jLabelCoordXYY = new JLabel();
    private final JLabel jLabelCoordXYZ = new JLabel();
    private final JLabel jLabelSpace2 = new JLabel("");
    private final JPanel jPanelSaveDxfSetting = new JPanel();
    private final JTextField jTextFieldSaveDxfColorNumber = new JTextField();
    private final JTextField jTextFieldSaveDxfLayerName = new JTextField();
    private final JLabel jLabelLayerName = new JLabel("レイヤ名 = ");
    private final JLabel jLabelSaveDxfColorNumber = new JLabel("色番号 = ");
    private final JLabel jLabelSaveDxfTextHeight = new JLabel("テキストの高さ = ");
    private final JTextField jTextFieldSaveDxfTextHeight = new JTextField();
    private final JLabel jLabelSpace3 = new JLabel("");
    private final JPanel jPanelSaveCsv = new JPanel();
    private final JTextField jTextFieldSaveCsv = new JTextField();
    private final JButton jButtonSaveCsv = new JButton();
    private final JPanel jPanelAppendHorizontalDistance = new JPanel();
    private final JCheckBox jCheckBoxAppendHorizontalDistance = new JCheckBox();
    private final JPanel jPanelAppendLyerNameOfPowerLine = new JPanel();
    private final JCheckBox jCheckBoxAppendLyerNameOfPowerLine = new JCheckBox();

    /**
     * parent is an optional settings file; when it is null, updateIni reads the default store for
     * this menu and action instead.
     */
    CSVCatenaryToVariousFormats2Dialog(String menuName, final String classNameAction, File parent, AppMediator landMediator2) {
        this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
        this.menuName = menuName;
        this.classNameAction = classNameAction;
        this.appMediator = landMediator2;

        // A failure while building the widgets is only printed, so the dialog is still created and
        // the settings are still loaded into whatever widgets exist.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The combos must be filled before updateIni runs so that a restored selection index has
        // items to point at.
        initComboBox();
        updateIni(true, parent);
    }

    private void jbInit() throws Exception {
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonOk();
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonCancel();
            }
        });

        this.setModal(true);

        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonInitSave();
            }
        });
        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonInitOpen();
            }
        });
        // Fourteen rows for exactly fourteen children (panels plus the blank spacer labels);
        // GridLayout gives each row the same height, so the spacers act as blank rows between
        // groups.
        jPanelCenter.setLayout(new GridLayout(14, 1, 0, 0));
        jPanelOpenDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "懸垂曲線のポリラインのDXF（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelOpenDxf);
        jPanelOpenDxf.setLayout(new BorderLayout());
        jTextFieldOpenDxf.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
        jButtonOpenDxf.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The chooser helper gets the text field and the main frame as its parent; the
                // field, not a return value, carries the chosen path.
                DialogOpen.selectOpenDxf(false, jTextFieldOpenDxf, 0, appMediator.getLandFrame());
            }
        });
        jButtonOpenDxf.setText("選択...");
        jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
        jPanelCenter.add(jLabelSpace0);
        jTextFieldOpenTxt.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelOpenTxt.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "地物のポイントのTXT（入力フォルダ）建物の屋根の角や電柱の頂点など", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelOpenTxt.setLayout(bl_jPanelOpenTxt);
        jButtonOpenTxt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt, 0, appMediator.getLandFrame());
            }
        });
        jButtonOpenTxt.setText("選択...");
        jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
        jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
        jPanelCenter.add(jPanelOpenTxt);
        jPanelCoordXYMain.setBorder(new TitledBorder(null, "座標値の列", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelCoordXYMain);

        // Zero rows with six columns fixes the column count and lets rows grow, so the three label
        // and combo pairs sit on one line.
        GridLayout layoutCoordXY = new GridLayout();
        layoutCoordXY.setColumns(6);
        layoutCoordXY.setRows(0);
        jPanelCoordXYMain.setLayout(layoutCoordXY);
        jLabelCoordXYX.setText("X(測量座標)");
        jLabelCoordXYX.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanelCoordXYMain.add(jLabelCoordXYX);
        jPanelCoordXYMain.add(jComboBoxCoordXYX);

        jLabelCoordXYY.setText("Y(測量座標)");
        jLabelCoordXYY.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanelCoordXYMain.add(jLabelCoordXYY);
        jPanelCoordXYMain.add(jComboBoxCoordXYY);

        jLabelCoordXYZ.setText("標高値(m)　");
        jLabelCoordXYZ.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanelCoordXYMain.add(jLabelCoordXYZ);
        jPanelCoordXYMain.add(jComboBoxCoordXYZ);
        jPanelHeaderRow.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ヘッダの行数", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelHeaderRow);
        // The same six-column layout holds only four radio buttons, which leaves two empty cells
        // at the right.
        GridLayout layoutHeaderRow = new GridLayout();
        layoutHeaderRow.setColumns(6);
        layoutHeaderRow.setRows(0);
        jPanelHeaderRow.setLayout(layoutHeaderRow);
        // All four buttons share one group and row 0 starts selected, so exactly one header count
        // is normally chosen.
        buttonGroupHeaderRow.add(jRadioButtonHeaderRow0);
        jRadioButtonHeaderRow0.setSelected(true);
        jPanelHeaderRow.add(jRadioButtonHeaderRow0);
        buttonGroupHeaderRow.add(jRadioButtonHeaderRow1);
        jPanelHeaderRow.add(jRadioButtonHeaderRow1);
        buttonGroupHeaderRow.add(jRadioButtonHeaderRow2);
        jPanelHeaderRow.add(jRadioButtonHeaderRow2);
        buttonGroupHeaderRow.add(jRadioButtonHeaderRow3);
        jPanelHeaderRow.add(jRadioButtonHeaderRow3);
        jPanelCenter.add(jLabelSpace1);

        jPanelSearchDistance.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "懸垂曲線等と地物の最大距離（検索範囲）（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSearchDistance);
        // Four columns with one child make the distance field take a quarter of the panel's width.
        jPanelSearchDistance.setLayout(new GridLayout(0, 4, 0, 0));
        // The initial text is 10.0, while getSearchDistance returns 100.0 only when the field is
        // left empty.
        jTextFieldSearchDistance.setText("10.0");
        jTextFieldSearchDistance.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanelSearchDistance.add(jTextFieldSearchDistance);
        jPanelCenter.add(jLabelSpace2);

        jPanelSaveDxfSetting.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "出力DXFの内容、色番号は１から２５５まで", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSaveDxfSetting);
        jPanelSaveDxfSetting.setLayout(new GridLayout(0, 6, 0, 0));

        jLabelLayerName.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanelSaveDxfSetting.add(jLabelLayerName);

        jTextFieldSaveDxfLayerName.setText("リカク");
        jTextFieldSaveDxfLayerName.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveDxfSetting.add(jTextFieldSaveDxfLayerName);

        jLabelSaveDxfColorNumber.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanelSaveDxfSetting.add(jLabelSaveDxfColorNumber);

        jTextFieldSaveDxfColorNumber.setText("4");
        jTextFieldSaveDxfColorNumber.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveDxfSetting.add(jTextFieldSaveDxfColorNumber);

        jLabelSaveDxfTextHeight.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanelSaveDxfSetting.add(jLabelSaveDxfTextHeight);

        jTextFieldSaveDxfTextHeight.setText("4.0");
        jTextFieldSaveDxfTextHeight.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveDxfSetting.add(jTextFieldSaveDxfTextHeight);

        jPanelSaveDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "離隔データのDXF（出力フォルダ）ラインとテキスト", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSaveDxf);
        jPanelSaveDxf.setLayout(new BorderLayout());
        jTextFieldSaveDxf.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
        jButtonSaveDxf.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogSave.selectSaveDxf(false, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
            }
        });
        jButtonSaveDxf.setText("選択...");
        jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
        jPanelCenter.add(jLabelSpace3);

        jPanelAppendHorizontalDistance
                .setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)),
                        "当該地物と離隔計算に使用した懸垂曲線起点からの水平距離（整数）", TitledBorder.LEADING, TitledBorder.TOP, null,
                        new Color(0, 0, 0)));
        jPanelCenter.add(jPanelAppendHorizontalDistance);
        jPanelAppendHorizontalDistance.setLayout(new GridLayout(1, 0, 0, 0));

        jCheckBoxAppendHorizontalDistance.setText("付加");
        jPanelAppendHorizontalDistance.add(jCheckBoxAppendHorizontalDistance);

        jPanelAppendLyerNameOfPowerLine.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(
                160, 160, 160)), "離隔計算を行ったカテナリー(DXF)の画層(レイヤ)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0,
                0)));
        jPanelCenter.add(jPanelAppendLyerNameOfPowerLine);
        jPanelAppendLyerNameOfPowerLine.setLayout(new GridLayout(1, 0, 0, 0));

        jCheckBoxAppendLyerNameOfPowerLine.setText("付加");
        jPanelAppendLyerNameOfPowerLine.add(jCheckBoxAppendLyerNameOfPowerLine);

        jPanelSaveCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "離隔データのCSV（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSaveCsv);
        jPanelSaveCsv.setLayout(new BorderLayout());
        jTextFieldSaveCsv.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
        jButtonSaveCsv.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogSave.selectSaveCsv(false, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
            }
        });
        jButtonSaveCsv.setText("選択...");
        jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);

        // jPanelSouth keeps JPanel's default flow layout, so the buttons appear in the order they
        // are added, with Help added last below.
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The help topic is looked up by this literal string, so it has to match the help
                // entry even if the class is renamed.
                DialogHelp.processHelp("CSVCatenaryToVariousFormats2Dialog");
            }
        });
        jPanelSouth.add(jButtonHelp);

    }

    /**
     * The defaults of columns 0, 1 and 2 for X, Y and elevation hold only until updateIni
     * overwrites them with stored selections.
     */
    private void initComboBox() {
        SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYX);
        SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYY);
        SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYZ);
        jComboBoxCoordXYX.setSelectedIndex(0);
        jComboBoxCoordXYY.setSelectedIndex(1);
        jComboBoxCoordXYZ.setSelectedIndex(2);
    }

    /**
     * The same call list serves both directions: with isRead true each widget is loaded from the
     * store, and with isRead false each widget's value is written under its key. The key strings
     * must stay unchanged, or settings saved earlier stop being restored.
     */
    void updateIni(boolean isRead, File dialogInitFile) {
        DialogInit init = new DialogInit(menuName, classNameAction);
        // The read happens before any widget is touched, so a missing or partly filled store
        // leaves the widgets at their jbInit or initComboBox defaults.
        if (isRead) {
            if (dialogInitFile == null) {
                init.readFile();
            } else {
                init.readFile(dialogInitFile.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        init.updateIni(this.jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
        init.updateIni(this.jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);
        // The null separator stores the selected index, so the combos keep the items set in
        // initComboBox and only the selection is stored.
        init.updateIni(this.jComboBoxCoordXYX, "jComboBoxCoordXYX", (String) null, isRead);
        init.updateIni(this.jComboBoxCoordXYY, "jComboBoxCoordXYY", (String) null, isRead);
        init.updateIni(this.jComboBoxCoordXYZ, "jComboBoxCoordXYZ", (String) null, isRead);
        init.updateIni(this.jRadioButtonHeaderRow0, "jRadioButtonHeaderRow0", isRead);
        init.updateIni(this.jRadioButtonHeaderRow1, "jRadioButtonHeaderRow1", isRead);
        init.updateIni(this.jRadioButtonHeaderRow2, "jRadioButtonHeaderRow2", isRead);
        init.updateIni(this.jRadioButtonHeaderRow3, "jRadioButtonHeaderRow3", isRead);

        init.updateIni(this.jTextFieldSearchDistance, "jTextFieldSearchDistance", isRead);

        init.updateIni(this.jTextFieldSaveDxfLayerName, "jTextFieldSaveDxfLayerName", isRead);
        init.updateIni(this.jTextFieldSaveDxfColorNumber, "jTextFieldSaveDxfColorNumber", isRead);
        init.updateIni(this.jTextFieldSaveDxfTextHeight, "jTextFieldSaveDxfTextHeight", isRead);

        init.updateIni(this.jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
        init.updateIni(this.jCheckBoxAppendHorizontalDistance, "jCheckBoxAppendHorizontalDistance", isRead);
        init.updateIni(this.jCheckBoxAppendLyerNameOfPowerLine, "jCheckBoxAppendLyerNameOfPowerLine", isRead);
        init.updateIni(this.jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);

        // Writing happens only after every widget has been recorded; a null file goes to the
        // default store, which OK uses, and a given file goes to the user's chosen path with
        // problems sent to the app's report.
        if (!isRead) {
            if (dialogInitFile == null) {
                init.saveFile();
            } else {
                init.saveFile(dialogInitFile.getAbsolutePath(), appMediator.getLandReport());
            }
        } else {
            this.updateEnabled();
        }
    }

    private void updateEnabled() {
    }

    /**
     * Clears isOK for a new session, so a caller that reshows the same dialog cannot see the OK
     * result from an earlier run.
     */
    void initialize() {
        this.updateEnabled();
        isOK = false;
    }

    boolean isOK() {
        return isOK;
    }

    String getOpenDxf() {
        return this.jTextFieldOpenDxf.getText();
    }

    String getOpenTxt() {
        return this.jTextFieldOpenTxt.getText();
    }

    /**
     * Returns the index chosen in the combo labelled X (survey coordinate) under the name MathY;
     * the survey X axis is passed on as the mathematical Y index.
     */
    int getColumnIndexMathY() {
        return this.jComboBoxCoordXYX.getSelectedIndex();
    }

    /**
     * Likewise, the combo labelled Y (survey coordinate) supplies the MathX index.
     */
    int getColumnIndexMathX() {
        return this.jComboBoxCoordXYY.getSelectedIndex();
    }

    int getColumnIndexMathZ() {
        return this.jComboBoxCoordXYZ.getSelectedIndex();
    }

    /**
     * Checks the buttons in order 0 to 3 and returns the first one selected; if none reports
     * selected, it logs an error and falls back to 0.
     */
    int getHeaderRow() {
        if (this.jRadioButtonHeaderRow0.isSelected()) {
            return 0;
        }
        if (this.jRadioButtonHeaderRow1.isSelected()) {
            return 1;
        }
        if (this.jRadioButtonHeaderRow2.isSelected()) {
            return 2;
        }
        if (this.jRadioButtonHeaderRow3.isSelected()) {
            return 3;
        }
        ErrorLog.println("CSVCatenaryToVariousFormats2Dialog::getHeaderRow unknown");
        return 0;
    }

    /**
     * An empty field gives 100.0; any other text goes straight to StringUtil.parseDouble with no
     * range check here.
     */
    double getSearchDistance() {
        String value = this.jTextFieldSearchDistance.getText();
        if (value == null || value.length() == 0) {
            return 100.0;
        }
        return StringUtil.parseDouble(value);
    }

    String getSaveDxfLayerName() {
        return this.jTextFieldSaveDxfLayerName.getText();
    }

    /**
     * Each failure is reported as a warning and falls back to 7, so the caller always gets a
     * usable number: "" gives 7, "abc" gives 7, "0" or "300" gives 7, and "4" gives 4.
     */
    int getSaveDxfColorNumber(Reportable report) {
        String value = this.jTextFieldSaveDxfColorNumber.getText();
        if (value == null || value.length() == 0) {
            report.report(Reportable.WARNING, "ダイアログでDXFの色番号が空白です");
            return 7; //7は白
        }
        if (!StringUtil.isIntegerNumber(value)) {
            report.report(Reportable.WARNING, "ダイアログでDXFの色番号が整数値ではありません " + value);
            return 7; //7は白
        }
        int colorNumber = StringUtil.parseInt(value);
        // The range is inclusive at both ends, so 1 and 255 are accepted.
        if (1 <= colorNumber && colorNumber <= 255) {
            //OK
        } else {
            report.report(Reportable.WARNING, "ダイアログでDXFの色番号が1から255の範囲ではありません " + value);
            return 7; //7は白
        }
        return colorNumber;
    }

    /**
     * Follows the same pattern as the colour number with a fallback of 1.0: "" or "x" gives 1.0,
     * "0" or "-2" gives 1.0 with a warning that shows the parsed value, and "4.0" gives 4.0.
     */
    double getSaveDxfTextHeight(Reportable report) {
        String value = this.jTextFieldSaveDxfTextHeight.getText();
        if (value == null || value.length() == 0) {
            report.report(Reportable.WARNING, "ダイアログでDXFのテキストの高さが空白です");
            return 1.0;
        }
        if (!StringUtil.isNumber(value)) {
            report.report(Reportable.WARNING, "ダイアログでDXFのテキストの高さが数値ではありません");
            return 1.0;
        }
        double textHeight = StringUtil.parseDouble(value);
        if (textHeight <= 0.0) {
            report.report(Reportable.WARNING, "ダイアログでDXFのテキストの高さ = " + textHeight);
            return 1.0;
        }
        return textHeight;
    }

    String getSaveDxf() {
        return this.jTextFieldSaveDxf.getText();
    }

    boolean doAppendHorizontalDistance() {
        return this.jCheckBoxAppendHorizontalDistance.isSelected();
    }

    boolean doAppendLyerNameOfPowerLine() {
        return this.jCheckBoxAppendLyerNameOfPowerLine.isSelected();
    }

    String getSaveCsv() {
        return this.jTextFieldSaveCsv.getText();
    }

    /**
     * Only the two input folder fields are checked; the output fields and numeric fields are not
     * validated here, and the numeric getters fall back to defaults instead.
     */
    private boolean checkValid() {
        if (!SwingUtil.checkString(menuName, "懸垂曲線のポリラインのDXF（入力フォルダ））", jTextFieldOpenDxf))
            return false;
        if (!SwingUtil.checkString(menuName, "地物のポイントのTXT（入力フォルダ）", jTextFieldOpenTxt))
            return false;
        return true;
    }

    /**
     * Uses the dialog's current size, so it gives a correct result only after the dialog has been
     * sized or packed.
     */
    void setLocationToCenter(JFrame frame) {
        Dimension this_size = this.getSize();
        Dimension frame_size = frame.getSize();
        Dimension display_size = this.getToolkit().getScreenSize();

        Point frame_location = frame.getLocation();
        // The frame's location is shifted by half the size difference. Example: a frame at (100,
        // 50) sized 800x600 and a dialog sized 400x300 give (100+200, 50+150) = (300, 200).
        frame_location.translate((frame_size.width - this_size.width) / 2, (frame_size.height - this_size.height) / 2);
        // The position is clamped so the dialog stays on screen. On a 1920-wide screen a 400-wide
        // dialog has x limited to 0..1520, and a negative x, when the dialog is wider than the
        // frame, becomes 0.
        frame_location.x = Math.max(0, Math.min(frame_location.x, display_size.width - this.getSize().width));
        frame_location.y = Math.max(0, Math.min(frame_location.y, display_size.height - this.getSize().height));
        this.setLocation(frame_location.x, frame_location.y);
    }

    /**
     * On failed validation the dialog stays open with isOK false. On success the settings go to
     * the default store before dispose, so the next construction with a null parent restores these
     * values.
     */
    private void processButtonOk() {
        if (!checkValid()) {
            return;
        }
        updateIni(false, null);
        // The flag is set before dispose because the dialog is modal: a caller that shows it
        // regains control once it closes and then reads isOK().
        isOK = true;
        this.dispose();
    }

    /**
     * Cancel leaves the stored settings untouched, so values edited in this session are lost.
     */
    private void processButtonCancel() {
        isOK = false;
        this.dispose();
    }

    /**
     * A null file from the chooser ends the action with nothing written; otherwise all widget
     * values are written to that file, and the dialog stays open with isOK unchanged.
     */
    private void processButtonInitSave() {
        File sfile = DialogInit.getFileSave(this.menuName, this);
        if (sfile == null) {
            return;
        } else {
            updateIni(false, sfile);
        }
    }

    /**
     * Loading from a chosen file overwrites every stored widget in place, so edits not yet saved
     * are replaced; a null file changes nothing.
     */
    private void processButtonInitOpen() {
        File sfile = DialogInit.getFileOpen(this.menuName, this);
        if (sfile == null) {
            return;
        } else {
            updateIni(true, sfile);
        }
    }
}
