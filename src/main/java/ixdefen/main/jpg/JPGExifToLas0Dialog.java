/*
 * Builds a modal Swing dialog that collects the paths and options for a job with several inputs
 * and outputs, then hands the choices back to the caller through package-private getters. The
 * inputs are JPEG files or a folder, a TIN text folder, and either a CSV of angles or a
 * depression-angle range. The outputs are a LAS folder, two kinds of KML and an image. The
 * constructor builds the controls in jbInit, then calls updateIni to load saved settings into
 * them; that load ends by calling updateEnabled, which enables or disables each path field to
 * match its checkbox or radio button. OK validates, captures a picture of the dialog, saves the
 * settings to the default file, sets isOK and disposes. Because the dialog is modal, the caller
 * reads isOK and the getters once it returns.
 */
package ixdefen.main.jpg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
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
import ixdefen.swing.DialogUtil;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * Package-private, so only code in this package can create it. Every getter reads live control
 * state, so the values are only meaningful while the component objects exist, normally right after
 * the modal dialog closes.
 */
class JPGExifToLas0Dialog extends JDialog {
    private static final long serialVersionUID = 1L;
    /**
     * Supplies the parent frame for every file chooser and the report target when a named settings
     * file is read or written.
     */
    private AppMediator appMediator;
    /**
     * Only processButtonOk sets this true, and only after validation passes. Cancel and initialize
     * set it false. Closing through the window frame does not touch it, so a fresh dialog closed
     * that way reports false.
     */
    private boolean isOK;
    /**
     * Used for the title, as the settings section passed to DialogInit, as the context of the
     * validation message, and for the settings-file choosers.
     */
    private String menuName;
    /**
     * Only passed on to DialogInit together with menuName.
     */
    private String classNameAction;
    /**
     * Stays null until OK passes validation, so getImageOfDialog returns null after Cancel.
     */
    private Image imageOfDialog = null;
    /**
     * Filled by SwingUtil.initializeComboBoxCoordSystemNumber inside jbInit. getCoordSystemNumber
     * turns its 0-based index into a 1-based number.
     */
    private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
    private final JTextField jTextFieldOpenJpg = new JTextField();
    private final JTextField jTextFieldSaveLas = new JTextField();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOk = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JPanel jPanelCenter = new JPanel();
    private final BorderLayout borderLayout1 = new BorderLayout();
    private final JButton jButtonOpenJpg = new JButton();
    private final JPanel jPanelOpenJpg = new JPanel();
    private final BorderLayout bl_jPanelOpenJpg = new BorderLayout();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final JButton jButtonHelp = new JButton("ヘルプ");
    private final JLabel jLabelSpace0 = new JLabel("");
    private final JCheckBox jCheckBoxSaveLas = new JCheckBox("保存");
    private final JButton jButtonSaveLas = new JButton();
    private final JPanel jPanelFileOrFolder = new JPanel();
    /**
     * The file/folder pair decides whether the JPEG input chooser and the image output chooser
     * pick a single file or a folder; folder mode is the default set in jbInit.
     */
    private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
    private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
    private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
    private final JLabel jLabelSpace2 = new JLabel("");
    private final JPanel jPanelSearchDistance = new JPanel();
    private final JTextField jTextFieldSearchDistance = new JTextField();
    private final JPanel jPanelCoordSystemNumber = new JPanel();
    private final JLabel jLabelSpace3 = new JLabel("");
    private final JPanel jPanelSaveKml = new JPanel();
    private final JTextField jTextFieldSaveKml = new JTextField();
    private final JCheckBox jCheckBoxSaveKml = new JCheckBox("保存");
    private final JButton jButtonSaveKml = new JButton();
    private final JPanel jPanelOpenTinTxt = new JPanel();
    private final JTextField jTextFieldOpenTinTxt = new JTextField();
    private final JButton jButtonOpenTinTxt = new JButton();
    private final JPanel jPanelSamplingPitch = new JPanel();
    private final JLabel jLabelSpace4 = new JLabel("");
    /**
     * Their text is set in jbInit as fractions 1/1 to 1/100. getSamplingPitch returns the
     * denominator of whichever one is selected.
     */
    private final JRadioButton jRadioButtonSampling001 = new JRadioButton();
    private final JRadioButton jRadioButtonSampling002 = new JRadioButton();
    private final JRadioButton jRadioButtonSampling005 = new JRadioButton();
    private final JRadioButton jRadioButtonSampling010 = new JRadioButton();
    private final JRadioButton jRadioButtonSampling020 = new JRadioButton();
    private final JRadioButton jRadioButtonSampling050 = new JRadioButton();
    private final JRadioButton jRadioButtonSampling100 = new JRadioButton();
    private final ButtonGroup buttonGroupSamplingPitch = new ButtonGroup();
    private final JPanel jPanelSearchDistance_1 = new JPanel();
    private final JTextField jTextFieldAngleOfDepressionMin = new JTextField();
    private final JLabel jLabelAngleOfDepression = new JLabel("～");
    private final JTextField jTextFieldAngleOfDepressionMax = new JTextField();
    private final JPanel jPanelOpenCsvAngle = new JPanel();
    private final JTextField jTextFieldOpenCsvAngle = new JTextField();
    private final JButton jButtonOpenCsvAngle = new JButton();
    /**
     * The two angle radio buttons have no text and sit beside the controls they switch. Selecting
     * one enables either the CSV path pair or the min/max fields through updateEnabled.
     */
    private final JRadioButton jRadioButtonOpenCsvAngle = new JRadioButton("");
    private final JRadioButton jRadioButtonAngleOfDepression = new JRadioButton("");
    private final ButtonGroup buttonGroupAngle = new ButtonGroup();
    private final JLabel jLabelSpace5 = new JLabel("");
    private final JPanel jPanelImageSize = new JPanel();
    /**
     * The digits in each name follow the label's size. getImageSize converts the selected one to
     * metres.
     */
    private final JRadioButton jRadioButtonImageSize00000000100 = new JRadioButton("10cm");
    private final JRadioButton jRadioButtonImageSize00000000200 = new JRadioButton("20cm");
    private final JRadioButton jRadioButtonImageSize00000000250 = new JRadioButton("25cm");
    private final JRadioButton jRadioButtonImageSize00000000500 = new JRadioButton("50cm");
    private final JRadioButton jRadioButtonImageSize00000001000 = new JRadioButton("1m");
    private final JRadioButton jRadioButtonImageSize00000002000 = new JRadioButton("2m");
    private final JRadioButton jRadioButtonImageSize00000005000 = new JRadioButton("5m");
    private final JPanel jPanelHold = new JPanel();
    private final JRadioButton jRadioButtonHoldUnder = new JRadioButton("低い方のポイントの色を採る");
    private final JRadioButton jRadioButtonHoldUpper = new JRadioButton("高い方のポイントの色を採る");
    /**
     * Groups the image-size buttons so that at most one size is selected at a time.
     */
    private final ButtonGroup buttonGroupWidthPerDot = new ButtonGroup();
    private final ButtonGroup buttonGroupHold = new ButtonGroup();
    private final JPanel jPanelImageFormat = new JPanel();
    private final JRadioButton jRadioButtonImageFormatPng = new JRadioButton("png");
    private final JRadioButton jRadioButtonImageFormatJpg = new JRadioButton("jpg");
    private final JRadioButton jRadioButtonImageFormatTif = new JRadioButton("tif");
    private final ButtonGroup buttonGroupImageFormat = new ButtonGroup();
    private final JPanel jPanelSaveImg = new JPanel();
    private final JTextField jTextFieldSaveImg = new JTextField();
    private final JButton jButtonSaveImg = new JButton();
    private final JCheckBox jCheckBoxSaveImg = new JCheckBox("保存");
    private final JLabel jLabelSpace1 = new JLabel("");
    private final JPanel jPanelSaveKmlPoint = new JPanel();
    private final JTextField jTextFieldSaveKmlPoint = new JTextField();
    private final JCheckBox jCheckBoxSaveKmlPoint = new JCheckBox("保存");
    private final JButton jButtonSaveKmlPoint = new JButton();

    /**
     * jbInit must run before updateIni: it fills the coordinate-system combo and creates the
     * layout that the loaded values are written into. If fileOfIni is null, the default settings
     * location is read; otherwise the given file is read and its problems go to the land report.
     */
    JPGExifToLas0Dialog(
            String menuName,
            String classNameAction,
            File fileOfIni,
            AppMediator appMediator) {
        // The title is the menu name followed by a fixed suffix meaning the dialog supports batch
        // processing with multiple menus.
        setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
        this.menuName = menuName;
        this.classNameAction = classNameAction;
        this.appMediator = appMediator;
        try {
            // An exception here is only printed. Construction then continues with whatever part of
            // the layout was built.
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateIni(true, fileOfIni);
    }

    /**
     * Creates and wires every control. The rows are added to jPanelCenter in the order they appear
     * on screen, and each default selection or text set here holds until updateIni loads saved
     * values over it.
     */
    private void jbInit() throws Exception {
        this.getContentPane().setLayout(borderLayout1);
        jButtonOk.setText("OK");
        jButtonOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonOk();
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonCancel();
            }
        });
        // 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window through its frame disposes
        // the dialog without going through processButtonCancel.
        this.setDefaultCloseOperation(2);
        // Being modal means that showing the dialog blocks the caller until dispose is called.
        // This is what lets the caller read isOK and the getters straight afterwards.
        this.setModal(true);
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                processButtonInitSave();
            }
        });
        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                processButtonInitOpen();
            }
        });
        // 2 is SwingConstants.LEFT. Path fields are left-aligned, while the numeric fields further
        // down use 4 (RIGHT).
        jTextFieldOpenJpg.setHorizontalAlignment(2);
        jButtonOpenJpg.setText("選択...");
        jButtonOpenJpg.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The first argument is read at click time, so the chooser follows the file/folder
                // radio as it is now, not as it was when the dialog opened.
                DialogOpen.selectOpenJpg(
                        jRadioButtonFileOrFolderFile.isSelected(),
                        jTextFieldOpenJpg,
                        0,
                        appMediator.getLandFrame());
            }
        });
        // 21 rows matches the 21 components added to this panel below, one per row. With a nonzero
        // row count, GridLayout adds columns rather than rows when more children arrive, so the
        // count has to change whenever a row is added or removed.
        jPanelCenter.setLayout(new GridLayout(21, 1, 0, 0));
        jPanelFileOrFolder
                .setBorder(
                        new TitledBorder(
                                UIManager
                                        .getBorder(
                                                "TitledBorder.border"),
                                "入力のファイル指定あるいはフォルダ指定",
                                TitledBorder.LEADING,
                                TitledBorder.TOP,
                                null,
                                new Color(
                                        0,
                                        0,
                                        0)));
        jPanelCenter.add(jPanelFileOrFolder);
        jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
        buttonGroupFileOrFolder
                .add(jRadioButtonFileOrFolderFile);
        jPanelFileOrFolder
                .add(jRadioButtonFileOrFolderFile);
        buttonGroupFileOrFolder
                .add(jRadioButtonFileOrFolderFolder);
        // Folder mode is the default until settings are loaded.
        jRadioButtonFileOrFolderFolder.setSelected(true);
        jPanelFileOrFolder
                .add(jRadioButtonFileOrFolderFolder);
        jPanelOpenJpg.setBorder(new TitledBorder(UIManager
                .getBorder("TitledBorder.border"),
                "JPEGファイル（入力）", TitledBorder.LEADING,
                TitledBorder.TOP, null, new Color(0, 0,
                0)));
        jPanelOpenJpg.setLayout(bl_jPanelOpenJpg);
        jPanelOpenJpg.add(jTextFieldOpenJpg, BorderLayout.CENTER);
        jPanelOpenJpg.add(jButtonOpenJpg, BorderLayout.EAST);
        jPanelCenter.add(jPanelOpenJpg);
        // The empty labels serve as blank spacer rows between groups of settings.
        jPanelCenter.add(jLabelSpace0);
        jPanelSaveKmlPoint
                .setBorder(
                        new TitledBorder(
                                new EtchedBorder(
                                        EtchedBorder.LOWERED,
                                        new Color(
                                                255,
                                                255,
                                                255),
                                        new Color(
                                                160,
                                                160,
                                                160)),
                                "KMLファイル（出力フォルダ） 撮影位置と撮影方向",
                                TitledBorder.LEADING,
                                TitledBorder.TOP,
                                null,
                                new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSaveKmlPoint);
        jPanelSaveKmlPoint.setLayout(new BorderLayout());
        jTextFieldSaveKmlPoint.setHorizontalAlignment(2);
        jPanelSaveKmlPoint.add(jTextFieldSaveKmlPoint, BorderLayout.CENTER);
        // Toggling the checkbox re-runs updateEnabled, which enables or disables this row's path
        // field and chooser button.
        jCheckBoxSaveKmlPoint.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelSaveKmlPoint.add(jCheckBoxSaveKmlPoint, BorderLayout.WEST);
        jButtonSaveKmlPoint.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogSave.selectSaveKml(
                        false,
                        jTextFieldSaveKmlPoint,
                        appMediator.getLandFrame());
            }
        });
        jButtonSaveKmlPoint.setText("選択...");
        jPanelSaveKmlPoint.add(jButtonSaveKmlPoint, BorderLayout.EAST);
        jPanelCenter.add(jLabelSpace1);
        jPanelOpenTinTxt.setBorder(new TitledBorder(
                new EtchedBorder(
                        EtchedBorder.LOWERED, new Color(
                        255, 255, 255),
                        new Color(160, 160, 160)),
                "TIN(.txt)ファイル（入力フォルダ）",
                TitledBorder.LEADING, TitledBorder.TOP,
                null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelOpenTinTxt);
        jPanelOpenTinTxt.setLayout(new BorderLayout());
        jTextFieldOpenTinTxt.setHorizontalAlignment(2);
        jPanelOpenTinTxt.add(jTextFieldOpenTinTxt, BorderLayout.CENTER);
        jButtonOpenTinTxt
                .addActionListener(new java.awt.event.ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        DialogOpen
                                .selectOpenTxt(
                                        false,
                                        jTextFieldOpenTinTxt,
                                        0,
                                        appMediator.getLandFrame());
                    }

                });
        jButtonOpenTinTxt.setText("選択...");
        jPanelOpenTinTxt.add(jButtonOpenTinTxt, BorderLayout.EAST);
        // Uses the look-and-feel's default titled border, unlike the etched borders on the path
        // panels.
        jPanelCoordSystemNumber.setBorder(new TitledBorder(null,
                "平面直角座標系",
                TitledBorder.LEADING, TitledBorder.TOP, null,
                null));
        jPanelCenter.add(jPanelCoordSystemNumber);
        jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
        jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
        jPanelCenter.add(jLabelSpace2);
        jPanelSearchDistance
                .setBorder(
                        new TitledBorder(
                                new EtchedBorder(
                                        EtchedBorder.LOWERED,
                                        new Color(
                                                255,
                                                255,
                                                255),
                                        new Color(
                                                160,
                                                160,
                                                160)),
                                "カメラの位置から地物までの水平距離（メートル）",
                                TitledBorder.LEADING,
                                TitledBorder.TOP,
                                null,
                                new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSearchDistance);
        // With 0 rows and 5 columns, the single field gets one fifth of the row's width.
        jPanelSearchDistance.setLayout(new GridLayout(0, 5, 0, 0));
        // The default distance is 3000.0; the panel title gives the unit as metres.
        jTextFieldSearchDistance.setText("3000.0");
        // 4 is SwingConstants.RIGHT, which right-aligns numeric entry.
        jTextFieldSearchDistance
                .setHorizontalAlignment(4);
        jPanelSearchDistance.add(jTextFieldSearchDistance);
        jPanelOpenCsvAngle
                .setBorder(
                        new TitledBorder(
                                new EtchedBorder(
                                        EtchedBorder.LOWERED,
                                        new Color(
                                                255,
                                                255,
                                                255),
                                        new Color(
                                                160,
                                                160,
                                                160)),
                                "CSVファイル（入力ファイル）方位角と俯角を指定",
                                TitledBorder.LEADING,
                                TitledBorder.TOP,
                                null,
                                new Color(0, 0, 0)));
        jPanelCenter.add(jPanelOpenCsvAngle);
        jPanelOpenCsvAngle.setLayout(new BorderLayout());
        jTextFieldOpenCsvAngle
                .setHorizontalAlignment(2);
        jPanelOpenCsvAngle
                .add(jTextFieldOpenCsvAngle,
                        BorderLayout.CENTER);
        jButtonOpenCsvAngle
                .addActionListener(new java.awt.event.ActionListener() {

                    public void actionPerformed(
                            ActionEvent e) {
                        // The first argument here is true, while the TIN and output choosers pass
                        // false. The CSV chooser is the only call that passes a literal true.
                        DialogOpen
                                .selectOpenCsv(
                                        true,
                                        jTextFieldOpenCsvAngle,
                                        0,
                                        appMediator.getLandFrame());
                    }
                });
        jButtonOpenCsvAngle.setText("選択...");
        jPanelOpenCsvAngle.add(jButtonOpenCsvAngle,
                BorderLayout.EAST);
        // Shares buttonGroupAngle with jRadioButtonAngleOfDepression, so the CSV mode and the
        // min/max mode exclude each other.
        buttonGroupAngle.add(jRadioButtonOpenCsvAngle);
        jRadioButtonOpenCsvAngle
                .addActionListener(new java.awt.event.ActionListener() {

                    public void actionPerformed(
                            ActionEvent e) {
                        updateEnabled();
                    }

                });
        jPanelOpenCsvAngle.add(jRadioButtonOpenCsvAngle,
                BorderLayout.WEST);
        jPanelSearchDistance_1
                .setBorder(
                        new TitledBorder(
                                new EtchedBorder(
                                        EtchedBorder.LOWERED,
                                        new Color(
                                                255,
                                                255,
                                                255),
                                        new Color(
                                                160,
                                                160,
                                                160)),
                                "俯角（度）",
                                TitledBorder.LEADING,
                                TitledBorder.TOP,
                                null,
                                new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSearchDistance_1);
        // The radio, the min field, the "～" separator and the max field take four of the five
        // equal cells, which leaves the last cell empty.
        jPanelSearchDistance_1.setLayout(new GridLayout(0, 5, 0, 0));
        buttonGroupAngle.add(jRadioButtonAngleOfDepression);
        jRadioButtonAngleOfDepression.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        // Range mode is the default, with 38.0 to 42.0 degrees preset below.
        jRadioButtonAngleOfDepression.setSelected(true);
        jPanelSearchDistance_1.add(jRadioButtonAngleOfDepression);
        jTextFieldAngleOfDepressionMin.setText("38.0");
        jTextFieldAngleOfDepressionMin
                .setHorizontalAlignment(4);
        jPanelSearchDistance_1.add(jTextFieldAngleOfDepressionMin);
        jLabelAngleOfDepression
                .setHorizontalAlignment(SwingConstants.CENTER);
        jPanelSearchDistance_1.add(jLabelAngleOfDepression);
        jTextFieldAngleOfDepressionMax.setText("42.0");
        jTextFieldAngleOfDepressionMax
                .setHorizontalAlignment(4);
        jPanelSearchDistance_1
                .add(jTextFieldAngleOfDepressionMax);
        jPanelCenter.add(jLabelSpace3);
        jPanelSaveKml
                .setBorder(new TitledBorder(
                        new EtchedBorder(
                                EtchedBorder.LOWERED,
                                new Color(
                                        255,
                                        255,
                                        255),
                                new Color(160,
                                        160,
                                        160)),
                        "KMLファイル（出力フォルダ）範囲を示すポリゴン",
                        TitledBorder.LEADING,
                        TitledBorder.TOP,
                        null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSaveKml);
        jPanelSaveKml.setLayout(new BorderLayout());
        jTextFieldSaveKml.setHorizontalAlignment(2);
        jPanelSaveKml.add(jTextFieldSaveKml,
                BorderLayout.CENTER);
        jCheckBoxSaveKml
                .addActionListener(new java.awt.event.ActionListener() {

                    public void actionPerformed(
                            ActionEvent e) {
                        updateEnabled();
                    }
                });
        jPanelSaveKml.add(jCheckBoxSaveKml, BorderLayout.WEST);
        jButtonSaveKml
                .addActionListener(new java.awt.event.ActionListener() {

                    public void actionPerformed(
                            ActionEvent e) {
                        DialogSave
                                .selectSaveKml(
                                        false,
                                        jTextFieldSaveKml,
                                        appMediator.getLandFrame());
                    }
                });
        jButtonSaveKml.setText("選択...");
        jPanelSaveKml.add(jButtonSaveKml,
                BorderLayout.EAST);
        jPanelCenter.add(jLabelSpace4);
        jPanelSamplingPitch
                .setBorder(
                        new TitledBorder(
                                new EtchedBorder(
                                        EtchedBorder.LOWERED,
                                        new Color(
                                                255,
                                                255,
                                                255),
                                        new Color(
                                                160,
                                                160,
                                                160)),
                                "サンプリング（デフォルトは 1/10 ）",
                                TitledBorder.LEADING,
                                TitledBorder.TOP,
                                null,
                                new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSamplingPitch);
        // Seven columns put all seven sampling options on one line.
        jPanelSamplingPitch.setLayout(new GridLayout(0, 7,
                0, 0));

        buttonGroupSamplingPitch
                .add(jRadioButtonSampling001);
        jRadioButtonSampling001.setText("1/1");
        jPanelSamplingPitch.add(jRadioButtonSampling001);
        buttonGroupSamplingPitch
                .add(jRadioButtonSampling002);
        jRadioButtonSampling002.setText("1/2");

        jPanelSamplingPitch.add(jRadioButtonSampling002);
        buttonGroupSamplingPitch
                .add(jRadioButtonSampling005);
        jRadioButtonSampling005.setText("1/5");

        jPanelSamplingPitch.add(jRadioButtonSampling005);
        buttonGroupSamplingPitch
                .add(jRadioButtonSampling010);
        // 1/10 is preselected, matching the default stated in the panel title.
        jRadioButtonSampling010.setSelected(true);

        jRadioButtonSampling010.setText("1/10");
        jPanelSamplingPitch.add(jRadioButtonSampling010);
        buttonGroupSamplingPitch
                .add(jRadioButtonSampling020);
        jRadioButtonSampling020.setText("1/20");

        jPanelSamplingPitch.add(jRadioButtonSampling020);
        buttonGroupSamplingPitch
                .add(jRadioButtonSampling050);
        jRadioButtonSampling050.setText("1/50");

        jPanelSamplingPitch.add(jRadioButtonSampling050);
        buttonGroupSamplingPitch
                .add(jRadioButtonSampling100);
        jRadioButtonSampling100.setText("1/100");

        jPanelSamplingPitch.add(jRadioButtonSampling100);
        // A local panel is enough here because no other method refers to it, unlike the other row
        // panels, which are fields.
        JPanel jPanelSaveLas = new JPanel();
        jPanelSaveLas
                .setBorder(
                        new TitledBorder(
                                new EtchedBorder(
                                        EtchedBorder.LOWERED,
                                        new Color(
                                                255,
                                                255,
                                                255),
                                        new Color(
                                                160,
                                                160,
                                                160)),
                                "LASファイル（出力フォルダ）",
                                TitledBorder.LEADING,
                                TitledBorder.TOP,
                                null,
                                new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSaveLas);
        jPanelSaveLas
                .setLayout(new BorderLayout());
        jTextFieldSaveLas
                .setHorizontalAlignment(2);
        jPanelSaveLas.add(jTextFieldSaveLas,
                BorderLayout.CENTER);
        jButtonSaveLas
                .addActionListener(new java.awt.event.ActionListener() {

                    public void actionPerformed(
                            ActionEvent e) {
                        DialogSave
                                .selectSaveLas(
                                        false,
                                        jTextFieldSaveLas,
                                        appMediator.getLandFrame());
                    }
                });
        jButtonSaveLas.setText("選択...");
        jPanelSaveLas.add(jButtonSaveLas,
                BorderLayout.EAST);
        jCheckBoxSaveLas
                .addActionListener(new java.awt.event.ActionListener() {

                    public void actionPerformed(
                            ActionEvent e) {
                        updateEnabled();
                    }
                });
        // LAS output starts checked. The KML and image checkboxes keep the JCheckBox default of
        // unchecked.
        jCheckBoxSaveLas.setSelected(true);
        jPanelSaveLas.add(jCheckBoxSaveLas,
                BorderLayout.WEST);
        jPanelSouth.add(jButtonOk, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        this.getContentPane().add(jPanelSouth,
                BorderLayout.SOUTH);
        jButtonHelp
                .addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(
                            ActionEvent e) {
                        // The help key is the class name as a literal string, so renaming the
                        // class does not change it.
                        DialogHelp
                                .processHelp(
                                        "JPGExifToLas0Dialog");
                    }
                });
        jPanelSouth.add(jButtonHelp);
        // The combo must be filled before updateIni runs, or a loaded selection would have no
        // items to select.
        SwingUtil
                .initializeComboBoxCoordSystemNumber(
                        jComboBoxCoordSystemNumber);
        // The center panel is placed now, but the five rows added after it still appear, because
        // layout only happens when the dialog is packed or shown.
        this.getContentPane()
                .add(jPanelCenter, BorderLayout.CENTER);
        jPanelCenter.add(jLabelSpace5);
        jPanelImageSize
                .setBorder(
                        new TitledBorder(
                                new EtchedBorder(
                                        EtchedBorder.LOWERED,
                                        new Color(
                                                255,
                                                255,
                                                255),
                                        new Color(
                                                160,
                                                160,
                                                160)),
                                "保存する画像の１ドットの幅と高さ",
                                TitledBorder.LEADING,
                                TitledBorder.TOP,
                                null,
                                new Color(0, 0, 0)));

        jPanelCenter.add(jPanelImageSize);
        // Seven columns hold the seven size choices in one row.
        jPanelImageSize.setLayout(new GridLayout(0, 7, 0, 0));
        buttonGroupWidthPerDot
                .add(jRadioButtonImageSize00000000100);

        jPanelImageSize
                .add(jRadioButtonImageSize00000000100);
        buttonGroupWidthPerDot
                .add(jRadioButtonImageSize00000000200);

        jPanelImageSize
                .add(jRadioButtonImageSize00000000200);
        buttonGroupWidthPerDot
                .add(jRadioButtonImageSize00000000250);

        jPanelImageSize
                .add(jRadioButtonImageSize00000000250);
        buttonGroupWidthPerDot
                .add(jRadioButtonImageSize00000000500);
        // 0.5 metres per dot is the default, so getImageSize returns 0.5 until the user or loaded
        // settings change it.
        jRadioButtonImageSize00000000500.setSelected(true);

        jPanelImageSize
                .add(jRadioButtonImageSize00000000500);
        buttonGroupWidthPerDot
                .add(jRadioButtonImageSize00000001000);

        jPanelImageSize
                .add(jRadioButtonImageSize00000001000);
        buttonGroupWidthPerDot
                .add(jRadioButtonImageSize00000002000);

        jPanelImageSize
                .add(jRadioButtonImageSize00000002000);
        buttonGroupWidthPerDot
                .add(jRadioButtonImageSize00000005000);

        jPanelImageSize
                .add(jRadioButtonImageSize00000005000);
        jPanelHold.setBorder(
                new TitledBorder(
                        null,
                        "同一ピクセルでの色の採り方",
                        TitledBorder.LEADING,
                        TitledBorder.TOP,
                        null,
                        null));
        jPanelCenter.add(jPanelHold);
        jPanelHold.setLayout(new GridLayout(0, 2, 0, 0));

        buttonGroupHold
                .add(jRadioButtonHoldUnder);
        // Taking the lower point's colour is the default for pixels that several points fall into.
        jRadioButtonHoldUnder.setSelected(true);
        jPanelHold.add(jRadioButtonHoldUnder);
        buttonGroupHold
                .add(jRadioButtonHoldUpper);
        jPanelHold.add(jRadioButtonHoldUpper);
        jPanelImageFormat
                .setBorder(
                        new TitledBorder(
                                null,
                                "保存する画像の拡張子",
                                TitledBorder.LEADING,
                                TitledBorder.TOP,
                                null,
                                null));

        jPanelCenter.add(jPanelImageFormat);
        jPanelImageFormat.setLayout(new GridLayout(0, 3, 0, 0));

        buttonGroupImageFormat
                .add(jRadioButtonImageFormatPng);

        // png is the default format; the format choice is read back through getImageFormat.
        jRadioButtonImageFormatPng
                .setSelected(true);

        jPanelImageFormat
                .add(jRadioButtonImageFormatPng);
        buttonGroupImageFormat
                .add(jRadioButtonImageFormatJpg);

        jPanelImageFormat
                .add(jRadioButtonImageFormatJpg);
        buttonGroupImageFormat
                .add(jRadioButtonImageFormatTif);

        jPanelImageFormat
                .add(jRadioButtonImageFormatTif);
        jPanelSaveImg
                .setBorder(
                        new TitledBorder(
                                new EtchedBorder(
                                        EtchedBorder.LOWERED,
                                        new Color(
                                                255,
                                                255,
                                                255),
                                        new Color(
                                                160,
                                                160,
                                                160)),
                                "画像ファイル（出力）",
                                TitledBorder.LEADING,
                                TitledBorder.TOP,
                                null,
                                new Color(0, 0, 0)));

        jPanelCenter.add(jPanelSaveImg);
        jPanelSaveImg.setLayout(new BorderLayout());

        jTextFieldSaveImg
                .setHorizontalAlignment(2);
        jPanelSaveImg.add(jTextFieldSaveImg,
                BorderLayout.CENTER);
        jButtonSaveImg
                .addActionListener(new java.awt.event.ActionListener() {
                    // Like the JPEG input chooser, this reads the file/folder radio at click time.
                    // It uses selectSaveTif whichever format radio is selected.
                    public void actionPerformed(
                            ActionEvent e) {
                        /**
                         * 画像TIFI出力
                         */
                        DialogSave
                                .selectSaveTif(
                                        jRadioButtonFileOrFolderFile
                                                .isSelected(),
                                        jTextFieldSaveImg,
                                        appMediator.getLandFrame());
                    }

                });
        jButtonSaveImg.setText("選択...");

        jPanelSaveImg.add(jButtonSaveImg,
                BorderLayout.EAST);

        jCheckBoxSaveImg
                .addActionListener(new java.awt.event.ActionListener() {

                    public void actionPerformed(
                            ActionEvent e) {
                        updateEnabled();
                    }
                });

        jPanelSaveImg.add(jCheckBoxSaveImg,
                BorderLayout.WEST);
    }

    /**
     * Syncs every control with a DialogInit settings object, in the direction given by isLoad.
     * Each control is paired with a key equal to its field name, written as a literal string, so
     * renaming a field does not rename its key. A null fileOfIni means the default settings
     * location; otherwise the named file is used and its reports go to the land report.
     */
    void updateIni(boolean isLoad, File fileOfIni) {
        DialogInit di = new DialogInit(menuName, classNameAction);
        // When loading, the file is read before the per-control calls so those calls receive the
        // file's values; when saving, the write comes after them so the file gets the controls'
        // current values.
        if (isLoad) {
            if (fileOfIni == null) {
                di.readFile();
            } else {
                di.readFile(fileOfIni.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        di.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isLoad);
        di.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isLoad);
        di.updateIni(jTextFieldOpenJpg, "jTextFieldOpenJpg", isLoad);
        di.updateIni(jCheckBoxSaveKmlPoint, "jCheckBoxSaveKmlPoint", isLoad);
        di.updateIni(jTextFieldSaveKmlPoint, "jTextFieldSaveKmlPoint", isLoad);
        di.updateIni(jTextFieldOpenTinTxt, "jTextFieldOpenTinTxt", isLoad);
        // The combo box overload takes an extra argument, passed here as null, which no other
        // control needs.
        di.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isLoad);
        di.updateIni(jTextFieldSearchDistance, "jTextFieldSearchDistance", isLoad);
        di.updateIni(jRadioButtonOpenCsvAngle, "jRadioButtonOpenCsvAngle", isLoad);
        di.updateIni(jTextFieldOpenCsvAngle, "jTextFieldOpenCsvAngle", isLoad);
        di.updateIni(jRadioButtonAngleOfDepression, "jRadioButtonAngleOfDepression", isLoad);
        di.updateIni(jTextFieldAngleOfDepressionMin, "jTextFieldAngleOfDepressionMin", isLoad);
        di.updateIni(jTextFieldAngleOfDepressionMax, "jTextFieldAngleOfDepressionMax", isLoad);
        di.updateIni(jRadioButtonSampling001, "jRadioButtonSampling001", isLoad);
        di.updateIni(jRadioButtonSampling002, "jRadioButtonSampling002", isLoad);
        di.updateIni(jRadioButtonSampling005, "jRadioButtonSampling005", isLoad);
        di.updateIni(jRadioButtonSampling010, "jRadioButtonSampling010", isLoad);
        di.updateIni(jRadioButtonSampling020, "jRadioButtonSampling020", isLoad);
        di.updateIni(jRadioButtonSampling050, "jRadioButtonSampling050", isLoad);
        di.updateIni(jRadioButtonSampling100, "jRadioButtonSampling100", isLoad);
        di.updateIni(jCheckBoxSaveLas, "jCheckBoxSaveLas", isLoad);
        di.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", isLoad);
        di.updateIni(jCheckBoxSaveKml, "jCheckBoxSaveKml", isLoad);
        di.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isLoad);
        di.updateIni(jRadioButtonImageSize00000000100, "jRadioButtonImageSize00000000100", isLoad);
        di.updateIni(jRadioButtonImageSize00000000200, "jRadioButtonImageSize00000000200", isLoad);
        di.updateIni(jRadioButtonImageSize00000000250, "jRadioButtonImageSize00000000250", isLoad);
        di.updateIni(jRadioButtonImageSize00000000500, "jRadioButtonImageSize00000000500", isLoad);
        di.updateIni(jRadioButtonImageSize00000001000, "jRadioButtonImageSize00000001000", isLoad);
        di.updateIni(jRadioButtonImageSize00000002000, "jRadioButtonImageSize00000002000", isLoad);
        di.updateIni(jRadioButtonImageSize00000005000, "jRadioButtonImageSize00000005000", isLoad);
        di.updateIni(jRadioButtonHoldUnder, "jRadioButtonHoldUnder", isLoad);
        di.updateIni(jRadioButtonHoldUpper, "jRadioButtonHoldUpper", isLoad);
        di.updateIni(jRadioButtonImageFormatTif, "jRadioButtonImageFormatTif", isLoad);
        di.updateIni(jRadioButtonImageFormatPng, "jRadioButtonImageFormatPng", isLoad);
        di.updateIni(jRadioButtonImageFormatJpg, "jRadioButtonImageFormatJpg", isLoad);
        di.updateIni(jCheckBoxSaveImg, "jCheckBoxSaveImg", isLoad);
        di.updateIni(jTextFieldSaveImg, "jTextFieldSaveImg", isLoad);
        // Saving writes only after every control has been copied into di. Writing earlier would
        // store values left over from a previous state.
        if (!isLoad) {
            if (fileOfIni == null) {
                di.saveFile();
            } else {
                di.saveFile(fileOfIni.getAbsolutePath(), appMediator.getLandReport());
            }
        } else {
            // Loading changes checkboxes and radios without a user click, so their action
            // listeners do not refresh the enabling; this call brings the fields back in line. The
            // constructor reaches this branch on every construction.
            updateEnabled();
        }
    }

    /**
     * Each save checkbox enables its own path field and chooser button, and nothing else. The two
     * angle radios share a ButtonGroup, so the CSV pair and the min/max pair are never enabled
     * together. Disabled fields keep their text, and some getters still return it.
     */
    private void updateEnabled() {
        boolean isSaveKmlPoint = jCheckBoxSaveKmlPoint.isSelected();
        jTextFieldSaveKmlPoint.setEnabled(isSaveKmlPoint);
        jButtonSaveKmlPoint.setEnabled(isSaveKmlPoint);
        boolean isOpenCsvAngle = jRadioButtonOpenCsvAngle.isSelected();
        jTextFieldOpenCsvAngle.setEnabled(isOpenCsvAngle);
        jButtonOpenCsvAngle.setEnabled(isOpenCsvAngle);
        boolean isAngleOfDepression = jRadioButtonAngleOfDepression.isSelected();
        jTextFieldAngleOfDepressionMin.setEnabled(isAngleOfDepression);
        jTextFieldAngleOfDepressionMax.setEnabled(isAngleOfDepression);
        boolean isSaveLas = jCheckBoxSaveLas.isSelected();
        jTextFieldSaveLas.setEnabled(isSaveLas);
        jButtonSaveLas.setEnabled(isSaveLas);
        boolean isSaveKml = jCheckBoxSaveKml.isSelected();
        jTextFieldSaveKml.setEnabled(isSaveKml);
        jButtonSaveKml.setEnabled(isSaveKml);
        boolean isSaveImg = jCheckBoxSaveImg.isSelected();
        jTextFieldSaveImg.setEnabled(isSaveImg);
        jButtonSaveImg.setEnabled(isSaveImg);
    }

    /**
     * Resets the result flag, so a reused dialog does not report an earlier OK before the user
     * confirms again.
     */
    void initialize() {
        isOK = false;
    }

    /**
     * Only the JPEG input path is checked. The other paths and the numbers are passed on
     * unvalidated, and the angles are checked later by their getters.
     */
    private boolean checkValid() {
        if (!SwingUtil.checkString(
                menuName,
                "JPEGファイル入力フォルダ",
                jTextFieldOpenJpg)) {
            return false;
        }
        return true;
    }

    boolean isOK() {
        return isOK;
    }

    /**
     * True means a single JPEG file was chosen, false means a folder. The same radio set the
     * chooser mode.
     */
    boolean isFileOrFolderFile() {
        return jRadioButtonFileOrFolderFile.isSelected();
    }

    String getOpenJpg() {
        return jTextFieldOpenJpg.getText();
    }

    /**
     * isSaveKmlPoint and getSaveKmlPoint agree: the path is non-null only when this returns true.
     */
    boolean isSaveKmlPoint() {
        return jCheckBoxSaveKmlPoint.isSelected();
    }

    /**
     * Returns null when the position/direction KML checkbox is off, whatever text the disabled
     * field still holds.
     */
    String getSaveKmlPoint() {
        if (jCheckBoxSaveKmlPoint.isSelected()) {
            return jTextFieldSaveKmlPoint.getText();
        }
        return null;
    }

    String getOpenTinTxt() {
        return jTextFieldOpenTinTxt.getText();
    }

    /**
     * JComboBox indices start at 0, so the first entry maps to 1 and the ninth (index 8) maps to
     * 9. With no selection, getSelectedIndex gives -1 and this returns 0.
     */
    int getCoordSystemNumber() {
        return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
    }

    /**
     * Parsed by StringUtil.parseDouble without the empty and number checks that the angle getters
     * make; the unit is metres, per the panel title.
     */
    double getSearchDistance() {
        return StringUtil.parseDouble(jTextFieldSearchDistance.getText());
    }

    /**
     * Returns null when the depression-angle range mode is selected, so a non-null result means
     * CSV mode.
     */
    String getOpenCsvAngle() {
        if (jRadioButtonOpenCsvAngle.isSelected()) {
            return jTextFieldOpenCsvAngle.getText();
        }
        return null;
    }

    /**
     * Returns -1 after reporting a warning when the min field is empty or not a number; otherwise
     * it returns the parsed value. For example, "38.0" gives 38.0, while "" or "abc" gives a
     * warning and -1.
     */
    double getAngleOfDepressionMin(Reportable reportable) {
        String angleTmp = jTextFieldAngleOfDepressionMin.getText();

        if (angleTmp == null || angleTmp.length() == 0) {
            reportable.report(
                    Reportable.WARNING,
                    "俯角が入力されていません");
            return -1;
        }

        if (!StringUtil.isNumber(angleTmp)) {
            reportable.report(
                    Reportable.WARNING,
                    "俯角 " + angleTmp + " は数値ではありません");
            return -1;
        }
        return StringUtil.parseDouble(angleTmp);
    }

    /**
     * Same checks and -1 result as the min getter, applied to the max field. The method does not
     * compare min against max.
     */
    double getAngleOfDepressionMax(Reportable reportable) {
        String angleTmp = jTextFieldAngleOfDepressionMax.getText();

        if (angleTmp == null || angleTmp.length() == 0) {
            reportable.report(
                    Reportable.WARNING,
                    "俯角が入力されていません");
            return -1;
        }

        if (!StringUtil.isNumber(angleTmp)) {
            reportable.report(
                    Reportable.WARNING,
                    "俯角 " + angleTmp + " は数値ではありません");
            return -1;
        }
        return StringUtil.parseDouble(angleTmp);
    }

    /**
     * Returns the denominator of the chosen fraction, for example 10 for "1/10". If no button is
     * selected, the problem is logged and 100 is returned.
     */
    int getSamplingPitch() {
        if (jRadioButtonSampling001.isSelected()) {
            return 1;
        } else if (jRadioButtonSampling002.isSelected()) {
            return 2;
        } else if (jRadioButtonSampling005.isSelected()) {
            return 5;
        } else if (jRadioButtonSampling010.isSelected()) {
            return 10;
        } else if (jRadioButtonSampling020.isSelected()) {
            return 20;
        } else if (jRadioButtonSampling050.isSelected()) {
            return 50;
        } else if (jRadioButtonSampling100.isSelected()) {
            return 100;
        } else {
            ErrorLog.println("JPGExifToLas0Dialog::getSampoingPitch unknown");
            return 100;
        }
    }

    /**
     * isSaveLas is the only place the LAS checkbox is exposed, because getSaveLas does not look at
     * it.
     */
    boolean isSaveLas() {
        return jCheckBoxSaveLas.isSelected();
    }

    /**
     * Returns the LAS folder text even when the checkbox is off. The checkbox state comes
     * separately from isSaveLas.
     */
    String getSaveLas() {
        return jTextFieldSaveLas.getText();
    }

    /**
     * isSaveKmlPolygon is the only place the polygon KML checkbox is exposed, because
     * getSaveKmlPolygon does not look at it.
     */
    boolean isSaveKmlPolygon() {
        return jCheckBoxSaveKml.isSelected();
    }

    /**
     * Returns the field text whether or not the polygon KML checkbox is checked.
     */
    String getSaveKmlPolygon() {
        return jTextFieldSaveKml.getText();
    }

    /**
     * Returns the width and height of one image dot in metres, taken from the label: 10cm gives
     * 0.1, 25cm gives 0.25 and 5m gives 5.0. If no button is selected, the problem is logged and
     * 1.0 is returned.
     */
    double getImageSize() {
        if (jRadioButtonImageSize00000000100.isSelected()) {
            return 0.1;
        }
        if (jRadioButtonImageSize00000000200.isSelected()) {
            return 0.2;
        }
        if (jRadioButtonImageSize00000000250.isSelected()) {
            return 0.25;
        }
        if (jRadioButtonImageSize00000000500.isSelected()) {
            return 0.5;
        }
        if (jRadioButtonImageSize00000001000.isSelected()) {
            return 1.0;
        }
        if (jRadioButtonImageSize00000002000.isSelected()) {
            return 2.0;
        }
        if (jRadioButtonImageSize00000005000.isSelected()) {
            return 5.0;
        }
        ErrorLog.println("JPGExifToLas0Dialog::getImageSize unknown");
        return 1.0;
    }

    /**
     * False means the higher point's colour is taken, since the two hold radios share one group.
     */
    boolean isHoldUnder() {
        return jRadioButtonHoldUnder.isSelected();
    }

    /**
     * Checks tif first, then png, then jpg, and returns the bare extension without a dot. If none
     * is selected, the problem is logged and "tif" is returned, although png is the preset
     * default.
     */
    String getImageFormat() {
        if (jRadioButtonImageFormatTif.isSelected()) {
            return "tif";
        }
        if (jRadioButtonImageFormatPng.isSelected()) {
            return "png";
        }
        if (jRadioButtonImageFormatJpg.isSelected()) {
            return "jpg";
        }
        ErrorLog.println("JPGExifToLas0Dialog::getImageFormat unknown");
        return "tif";
    }

    /**
     * isSaveImg and getSaveImg agree: the path is non-null only when this returns true.
     */
    boolean isSaveImg() {
        return jCheckBoxSaveImg.isSelected();
    }

    /**
     * Returns null when image saving is off, matching getSaveKmlPoint rather than getSaveLas.
     */
    String getSaveImg() {
        if (jCheckBoxSaveImg.isSelected()) {
            return jTextFieldSaveImg.getText();
        }
        return null;
    }

    /**
     * Set location to center of parent frame
     * 
     * @param parent
     *            親フレーム
     */
    void setLocationToCenter(JFrame parent) {
        // My Tool Dialog
        Dimension dlgSize = this.getSize();
        // Parent
        Dimension frmSize = parent.getSize();
        Dimension screen = this.getToolkit().getScreenSize();

        Point loc = parent.getLocation();
        // The offset centers the dialog over the parent. For example, a parent at (100, 50) sized
        // 800×600 and a dialog sized 400×300 give (100+200, 50+150) = (300, 200). Integer division
        // drops odd half pixels.
        loc.translate((frmSize.width - dlgSize.width) / 2, (frmSize.height - dlgSize.height) / 2);

        // Clamps the position so the dialog's right and bottom edges stay on screen, then clamps
        // it again so the position is never negative. A dialog larger than the screen therefore
        // ends up at 0.
        loc.x = Math.max(0, Math.min(loc.x, screen.width - getSize().width));
        loc.y = Math.max(0, Math.min(loc.y, screen.height - getSize().height));
        this.setLocation(loc.x, loc.y);
    }

    private void processButtonOk() {
        // An invalid JPEG path leaves the dialog open with isOK unchanged.
        if (!checkValid()) {
            return;
        }
        /**
         * ダイアログの画像を取得
         */
        imageOfDialog = DialogUtil.getDialogImage(this);
        // Runs after the dialog image is captured. The capture has to happen while the dialog is
        // still displayed, before dispose below.
        Chk.wrt("JPGExifToLas0Dialog::processButtonOk imageOfDialog = " + imageOfDialog.toString());

        // Saves to the default settings location, the same one the constructor reads when given no
        // file. The next dialog therefore opens with these values.
        updateIni(false, null);
        isOK = true;
        // Disposing releases the modal wait, so the caller resumes with isOK already true.
        this.dispose();
    }

    Image getImageOfDialog() {
        return imageOfDialog;
    }

    /**
     * Cancel saves nothing, so changes made in this session are lost. The next dialog loads
     * whatever the last OK stored.
     */
    private void processButtonCancel() {
        isOK = false;
        this.dispose();
    }

    /**
     * Writes the current controls to a file the user picks, and leaves the dialog open. A null
     * result from the chooser skips the save.
     */
    private void processButtonInitSave() {
        File fileOfIni = DialogInit.getFileSave(menuName, this);
        if (fileOfIni != null) {
            updateIni(false, fileOfIni);
        }
    }

    /**
     * Loads a file the user picks into the controls; the load also refreshes the enabled state of
     * the path fields. A null result from the chooser leaves everything unchanged.
     */
    private void processButtonInitOpen() {
        File fileOfIni = DialogInit.getFileOpen(menuName, this);
        if (fileOfIni != null) {
            updateIni(true, fileOfIni);
        }
    }

}
