/*
 * Shows a modal Swing form that collects the settings for a quality-control run on photo positions
 * and angles: an input *_MAT.txt file, a reference plane height, a TIN input folder with optional
 * expansion, one camera with its f, x and y values, the paths for the overlap, sidelap and course
 * outputs, and a plane coordinate system number. The four-argument constructor builds the layout
 * through the no-argument constructor, then loads stored settings through updateIni. Pressing OK
 * validates the two required inputs, saves every value back through updateIni, sets isOK and
 * disposes the dialog. The caller then reads the getters. updateIni is one pass that either loads
 * or saves, and after a load updateEnabled matches the editable fields to the selected radio
 * button and checkbox.
 */
package ixdefen.main.txt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * 品質管理表
 */
public class TXTQualityControlTable05Dialog
    extends JDialog
{
    private static final long serialVersionUID = 1L;

    /** TXTメニュー名 */
    private String menuName;
    /** TXTクラス名 */
    private String classNameAction;

    /**
     * Gives each file chooser its parent frame and gives updateIni its report when a chosen
     * settings file is read or written. It is assigned only in the four-argument constructor, so
     * that constructor must have run before any selection button is clicked or a settings file is
     * opened or saved.
     */
    private AppMediator appMediator;
    /** 「OK」ボタンを押すとtrueが設定される */
    private boolean isOK;

    /**
     * The getters read these components when they are called, not at the moment OK is pressed.
     * They therefore return whatever the fields hold after the dialog has been disposed.
     */
    private final JTextField jTextFieldOpenTxt;
    private final JTextField jTextFieldReferencePlaneHeight;
    private final JTextField jTextFieldOpenTinTxt;
    private final JCheckBox jCheckBoxExpandTin;
    private final JTextField jTextFieldExpandTinEelevation;
    /**
     * Starts empty and is filled by SwingUtil in the four-argument constructor. Its zero-based
     * selection is turned into a one-based number by getCoordSystemNumber.
     */
    private final JComboBox jComboBoxCoordSystemNumber;
    private final JTextField jTextFieldSaveKmlCourse = new JTextField();
    private final JTextField jTextFieldSaveCsvCourse;
    /**
     * Holds all five camera radio buttons, so selecting one clears the others. The f, x and y
     * getters test the buttons in a fixed order and use the first one that is selected.
     */
    private final ButtonGroup buttonGroupCamera = new ButtonGroup();
    private final JRadioButton jRadioButtonCameraUCO41;
    private final JTextField jTextFieldCameraUCO41_f;
    private final JTextField jTextFieldCameraUCO41_x;
    private final JTextField jTextFieldCameraUCO41_y;
    private final JRadioButton jRadioButtonCameraDigiCAM_50;
    private final JTextField jTextFieldCameraDigiCAM_50_f;
    private final JTextField jTextFieldCameraDigiCAM_50_x;
    private final JTextField jTextFieldCameraDigiCAM_50_y;
    private final JRadioButton jRadioButtonCameraUCX;
    private final JTextField jTextFieldCameraUCX_f;
    private final JTextField jTextFieldCameraUCX_x;
    private final JTextField jTextFieldCameraUCX_y;
    private final JRadioButton jRadioButtonCameraUCOM3p;
    private final JTextField jTextFieldCameraUCOM3p_f;
    private final JTextField jTextFieldCameraUCOM3p_x;
    private final JTextField jTextFieldCameraUCOM3p_y;
    /**
     * The only camera row whose f, x and y fields can be edited. updateEnabled enables them only
     * while this button is selected, and they are the only camera values written to and read from
     * the settings file.
     */
    private final JRadioButton jRadioButtonCameraMisc1;
    private final JTextField jTextFieldCameraMisc1_f;
    private final JTextField jTextFieldCameraMisc1_x;
    private final JTextField jTextFieldCameraMisc1_y;
    private final JTextField jTextFieldSaveShpSidelapPolyline0 = new JTextField();
    private final JTextField jTextFieldSaveCsvSidelap;
    private final JTextField jTextFieldSaveShpOverlapPolyline2 = new JTextField();
    private final JTextField jTextFieldSaveCsvOverlap;
    private final JTextField jTextFieldSaveShpOverlapPolyline1 = new JTextField();
    private final JTextField jTextFieldSaveShpOverlapPolyline0 = new JTextField();

    /**
     * コンストラクター
     */
    public TXTQualityControlTable05Dialog()
    {
        JPanel jPanelStatus = new JPanel();
        getContentPane().add(jPanelStatus, BorderLayout.CENTER);
        // Nineteen rows in one column, matching exactly the nineteen components added below,
        // panels and empty spacer labels together. Because the row count is non-zero, GridLayout
        // derives the column count: a twentieth component would give (20 + 18) / 19 = 2 columns
        // and split the form. Change 19 whenever a row is added or removed.
        jPanelStatus.setLayout(new GridLayout(19, 1, 0, 0));

        // Empty labels take a whole grid row each and only add vertical gaps between groups of
        // inputs.
        JLabel lb00 = new JLabel("");
        jPanelStatus.add(lb00);

        JPanel panelCsv = new JPanel();
        // Each bordered path panel pairs a stretching text field (CENTER) with a selection button
        // (EAST). The border title is the only on-screen text that says what the path is for.
        panelCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "撮影座標と角度のファイル、*_MAT.txt（入力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelStatus.add(panelCsv);
        panelCsv.setLayout(new BorderLayout(0, 0));

        jTextFieldOpenTxt = new JTextField();
        jTextFieldOpenTxt.setHorizontalAlignment(SwingConstants.LEFT);
        panelCsv.add(jTextFieldOpenTxt, BorderLayout.CENTER);
        jTextFieldOpenTxt.setColumns(10);

        JButton jButtonSelectOpenTxt = new JButton("選択");
        jButtonSelectOpenTxt.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // appMediator is read when the button is clicked, not when the listener is built.
                // It can therefore still be null during the no-argument constructor, as long as it
                // is set before the click.
                DialogOpen.selectOpenTxt(true, jTextFieldOpenTxt, 0, appMediator.getLandFrame());
            }
        });
        panelCsv.add(jButtonSelectOpenTxt, BorderLayout.EAST);

        JLabel lb01 = new JLabel("");
        jPanelStatus.add(lb01);

        JPanel panelGroundHeight = new JPanel();
        panelGroundHeight.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "基準面高（メートル）水平な面の標高値", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelStatus.add(panelGroundHeight);
        // Seven equal columns holding one field give the height box one seventh of the row width.
        // This matches the width of the value boxes in the camera rows, which also use seven
        // columns.
        panelGroundHeight.setLayout(new GridLayout(0, 7, 0, 0));

        jTextFieldReferencePlaneHeight = new JTextField();
        // Default text used when no stored value overwrites it. getReferencePlaneHeight parses
        // this text with StringUtil.parseDouble on each call.
        jTextFieldReferencePlaneHeight.setText("0.0");
        jTextFieldReferencePlaneHeight.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldReferencePlaneHeight.setColumns(10);
        panelGroundHeight.add(jTextFieldReferencePlaneHeight);

        JLabel label_1 = new JLabel("");
        jPanelStatus.add(label_1);

        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TIN(.txt)ファイル（入力フォルダ）地形", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelStatus.add(panel);
        panel.setLayout(new BorderLayout(0, 0));

        jTextFieldOpenTinTxt = new JTextField();
        jTextFieldOpenTinTxt.setHorizontalAlignment(SwingConstants.LEFT);
        jTextFieldOpenTinTxt.setColumns(10);
        panel.add(jTextFieldOpenTinTxt, BorderLayout.CENTER);

        JButton jButtonSelectOpenTinTxt = new JButton("選択");
        jButtonSelectOpenTinTxt.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The same chooser call as the *_MAT.txt button except for the first argument. The
                // panel title marks this path as an input folder, where the other is an input
                // file.
                DialogOpen.selectOpenTxt(false, jTextFieldOpenTinTxt, 0, appMediator.getLandFrame());
            }
        });
        panel.add(jButtonSelectOpenTinTxt, BorderLayout.EAST);

        JPanel panelTinExpand = new JPanel();
        panelTinExpand.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "TINの範囲を広げる（湖沼、河口、海岸を補完）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelStatus.add(panelTinExpand);
        panelTinExpand.setLayout(new GridLayout(0, 7, 0, 0));

        jCheckBoxExpandTin = new JCheckBox("広げる");
        // Each toggle re-runs updateEnabled, so the water-surface elevation field is editable only
        // while expansion is checked.
        jCheckBoxExpandTin.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                updateEnabled();
            }
        });
        panelTinExpand.add(jCheckBoxExpandTin);

        JLabel lblNewLabel = new JLabel("水面の標高値=");
        lblNewLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        panelTinExpand.add(lblNewLabel);

        jTextFieldExpandTinEelevation = new JTextField();
        // Default elevation of 0.0. It is read by getExpandTinEelevation whether or not the
        // checkbox is on.
        jTextFieldExpandTinEelevation.setText("0.0");
        jTextFieldExpandTinEelevation.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldExpandTinEelevation.setColumns(10);
        panelTinExpand.add(jTextFieldExpandTinEelevation);

        JLabel label = new JLabel("");
        jPanelStatus.add(label);

        JPanel panelShapePolyline0 = new JPanel();
        // The three overlap shapefile rows differ only in their border titles: sampling polylines
        // per LINE, overlap parts per shooting position, and overlap parts per LINE. Each row
        // fills its own jTextFieldSaveShpOverlapPolyline field.
        panelShapePolyline0.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイル（出力フォルダ）オーバーラップの計算で、サンプリング線のポリライン、LINE別にファイルを作成", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelStatus.add(panelShapePolyline0);
        panelShapePolyline0.setLayout(new BorderLayout(0, 0));

        // These output fields were created where they are declared, so only their alignment, width
        // and placement are set here.
        jTextFieldSaveShpOverlapPolyline0.setHorizontalAlignment(SwingConstants.LEFT);
        jTextFieldSaveShpOverlapPolyline0.setColumns(10);
        panelShapePolyline0.add(jTextFieldSaveShpOverlapPolyline0, BorderLayout.CENTER);

        JButton jButtonSelectSaveShpPolyline0 = new JButton("選択");
        jButtonSelectSaveShpPolyline0.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The shapefile selectors pass false as the first argument and the CSV selectors
                // pass true. The panel titles call the shapefile targets output folders and the
                // CSV targets output files.
                DialogSave.selectSaveShp(false, jTextFieldSaveShpOverlapPolyline0, 0, appMediator.getLandFrame());
            }
        });
        panelShapePolyline0.add(jButtonSelectSaveShpPolyline0, BorderLayout.EAST);

        JPanel panelShapePolyline1 = new JPanel();
        panelShapePolyline1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイル（出力フォルダ）オーバーラップの計算で、サンプリング線の重なり部分、撮影位置別にファイルを作成", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelStatus.add(panelShapePolyline1);
        panelShapePolyline1.setLayout(new BorderLayout(0, 0));

        jTextFieldSaveShpOverlapPolyline1.setHorizontalAlignment(SwingConstants.LEFT);
        jTextFieldSaveShpOverlapPolyline1.setColumns(10);
        panelShapePolyline1.add(jTextFieldSaveShpOverlapPolyline1, BorderLayout.CENTER);

        JButton jButtonSelectSaveShpPolyline1 = new JButton("選択");
        jButtonSelectSaveShpPolyline1.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                DialogSave.selectSaveShp(false, jTextFieldSaveShpOverlapPolyline1, 0, appMediator.getLandFrame());
            }
        });
        panelShapePolyline1.add(jButtonSelectSaveShpPolyline1, BorderLayout.EAST);

        JPanel panelShapePolyline2 = new JPanel();
        panelShapePolyline2.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイル（出力フォルダ）オーバーラップの計算で、サンプリング線の重なり部分、LINE別にファイルを作成", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelStatus.add(panelShapePolyline2);
        panelShapePolyline2.setLayout(new BorderLayout(0, 0));

        jTextFieldSaveShpOverlapPolyline2.setHorizontalAlignment(SwingConstants.LEFT);
        jTextFieldSaveShpOverlapPolyline2.setColumns(10);
        panelShapePolyline2.add(jTextFieldSaveShpOverlapPolyline2, BorderLayout.CENTER);

        JButton jButtonSelectSaveShpPolyline2 = new JButton("選択");
        jButtonSelectSaveShpPolyline2.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                DialogSave.selectSaveShp(false, jTextFieldSaveShpOverlapPolyline2, 0, appMediator.getLandFrame());
            }
        });
        panelShapePolyline2.add(jButtonSelectSaveShpPolyline2, BorderLayout.EAST);

        JPanel panelCsv2 = new JPanel();
        panelCsv2.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "オーバーラップ率のCSVファイル（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelStatus.add(panelCsv2);
        panelCsv2.setLayout(new BorderLayout(0, 0));

        jTextFieldSaveCsvOverlap = new JTextField();
        jTextFieldSaveCsvOverlap.setHorizontalAlignment(SwingConstants.LEFT);
        jTextFieldSaveCsvOverlap.setColumns(10);
        panelCsv2.add(jTextFieldSaveCsvOverlap, BorderLayout.CENTER);

        JButton jButtonSelectSaveCsvSidelap = new JButton("選択");
        jButtonSelectSaveCsvSidelap.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                DialogSave.selectSaveCsv(true, jTextFieldSaveCsvOverlap, 0, appMediator.getLandFrame());
            }
        });
        panelCsv2.add(jButtonSelectSaveCsvSidelap, BorderLayout.EAST);

        JLabel label_2 = new JLabel("");
        jPanelStatus.add(label_2);

        JPanel panelShapePolyline3 = new JPanel();
        // The single sidelap shapefile path, kept apart from the three overlap shapefile rows
        // above and stored under its own settings name.
        panelShapePolyline3.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイル（出力フォルダ）サイドラップで最小幅計算用のポリライン", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelStatus.add(panelShapePolyline3);
        panelShapePolyline3.setLayout(new BorderLayout(0, 0));

        jTextFieldSaveShpSidelapPolyline0.setHorizontalAlignment(SwingConstants.LEFT);
        jTextFieldSaveShpSidelapPolyline0.setColumns(10);
        panelShapePolyline3.add(jTextFieldSaveShpSidelapPolyline0, BorderLayout.CENTER);

        JButton jButtonSelectSaveShpSidelapPolyline0 = new JButton("選択");
        jButtonSelectSaveShpSidelapPolyline0.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                DialogSave.selectSaveShp(false, jTextFieldSaveShpSidelapPolyline0, 0, appMediator.getLandFrame());
            }
        });
        panelShapePolyline3.add(jButtonSelectSaveShpSidelapPolyline0, BorderLayout.EAST);

        JPanel panelCsv3 = new JPanel();
        panelCsv3.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "サイドラップ率のCSVファイル（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelStatus.add(panelCsv3);
        panelCsv3.setLayout(new BorderLayout(0, 0));

        jTextFieldSaveCsvSidelap = new JTextField();
        jTextFieldSaveCsvSidelap.setHorizontalAlignment(SwingConstants.LEFT);
        jTextFieldSaveCsvSidelap.setColumns(10);
        panelCsv3.add(jTextFieldSaveCsvSidelap, BorderLayout.CENTER);

        JButton jButtonSelectSaveCsvSidelap2 = new JButton("選択");
        jButtonSelectSaveCsvSidelap2.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                DialogSave.selectSaveCsv(true, jTextFieldSaveCsvSidelap, 0, appMediator.getLandFrame());
            }
        });
        panelCsv3.add(jButtonSelectSaveCsvSidelap2, BorderLayout.EAST);

        JLabel label_3 = new JLabel("");
        jPanelStatus.add(label_3);

        JPanel panelCoordSystemNumber = new JPanel();
        panelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelStatus.add(panelCoordSystemNumber);
        panelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));

        // Left empty here. Entries are added only in the four-argument constructor, before
        // updateIni selects the stored entry.
        jComboBoxCoordSystemNumber = new JComboBox();
        panelCoordSystemNumber.add(jComboBoxCoordSystemNumber);

        JPanel panelKml = new JPanel();
        panelKml.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "コース情報のKMLファイル（出力フォルダ）標高が一番高いポイント、一番低いポイント", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelStatus.add(panelKml);
        panelKml.setLayout(new BorderLayout(0, 0));

        jTextFieldSaveKmlCourse.setHorizontalAlignment(SwingConstants.LEFT);
        jTextFieldSaveKmlCourse.setColumns(10);
        panelKml.add(jTextFieldSaveKmlCourse, BorderLayout.CENTER);

        JButton jButtonSelect_9 = new JButton("選択");
        jButtonSelect_9.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                DialogSave.selectSaveKml(false, jTextFieldSaveKmlCourse, appMediator.getLandFrame());
            }
        });
        panelKml.add(jButtonSelect_9, BorderLayout.EAST);

        JPanel panelCourseCsv = new JPanel();
        panelCourseCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "コース情報のCSVファイル（出力ファイル）標高が一番高いポイント、一番低いポイント等", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelStatus.add(panelCourseCsv);
        panelCourseCsv.setLayout(new BorderLayout(0, 0));

        jTextFieldSaveCsvCourse = new JTextField();
        jTextFieldSaveCsvCourse.setHorizontalAlignment(SwingConstants.LEFT);
        jTextFieldSaveCsvCourse.setColumns(10);
        panelCourseCsv.add(jTextFieldSaveCsvCourse, BorderLayout.CENTER);

        JButton button = new JButton("選択");
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                DialogSave.selectSaveCsv(true, jTextFieldSaveCsvCourse, 0, appMediator.getLandFrame());
            }
        });
        panelCourseCsv.add(button, BorderLayout.EAST);

        JPanel panelSouth = new JPanel();
        getContentPane().add(panelSouth, BorderLayout.SOUTH);
        // The action buttons sit in a centered FlowLayout in the SOUTH region, so they stay
        // outside the fixed 19-row grid.
        panelSouth.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

        JButton jButtonOk = new JButton("OK");
        jButtonOk.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent actionevent)
            {
                // Validation, saving and closing all happen in processButtonOk. The dialog stays
                // open when checkValid fails.
                processButtonOk();
            }
        });
        panelSouth.add(jButtonOk);

        JButton jButtonCansel = new JButton("キャンセル");
        jButtonCansel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                processButtonCancel();
            }
        });
        panelSouth.add(jButtonCansel);

        JButton jButtonInitSave = new JButton("設定を保存");
        jButtonInitSave.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Writes the current values to a user-chosen file without calling checkValid, so
                // incomplete settings can be stored and reopened later.
                processButtonInitSave();
            }
        });
        panelSouth.add(jButtonInitSave);

        JButton jButtonInitOpen = new JButton("設定を開く");
        jButtonInitOpen.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Loads a user-chosen file into the fields. The dialog stays open and isOK is not
                // touched.
                processButtonInitOpen();
            }
        });
        panelSouth.add(jButtonInitOpen);

        JButton jButtonHelp = new JButton("ヘルプ");
        jButtonHelp.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The help key is a string literal equal to the class name, so renaming the class
                // does not change which help entry opens.
                DialogHelp.processHelp("TXTQualityControlTable05Dialog");
            }
        });
        panelSouth.add(jButtonHelp);

        JPanel panel_2 = new JPanel();
        getContentPane().add(panel_2, BorderLayout.NORTH);
        panel_2.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "カメラ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        // There are exactly five camera panels and five rows. GridLayout ignores the column
        // argument of 4 whenever the row count is non-zero, so the result is one camera panel per
        // row.
        panel_2.setLayout(new GridLayout(5, 4, 0, 0));

        JPanel panel_1 = new JPanel();
        panel_2.add(panel_1);
        // Each camera row has seven cells in this order: radio, f label, f field, x label, x
        // field, y label, y field. A row with a different cell count would no longer line up with
        // the others.
        panel_1.setLayout(new GridLayout(0, 7, 0, 0));

        jRadioButtonCameraDigiCAM_50 = new JRadioButton("DigiCAM-50");
        jRadioButtonCameraDigiCAM_50.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                updateEnabled();
            }
        });
        panel_1.add(jRadioButtonCameraDigiCAM_50);
        buttonGroupCamera.add(jRadioButtonCameraDigiCAM_50);

        JLabel label_4 = new JLabel("f=");
        label_4.setHorizontalAlignment(SwingConstants.RIGHT);
        panel_1.add(label_4);

        jTextFieldCameraDigiCAM_50_f = new JTextField();
        // The fixed camera rows are read-only and are not passed to updateIni. Their values come
        // only from these literals, so changing a camera constant means editing this text.
        jTextFieldCameraDigiCAM_50_f.setEditable(false);
        jTextFieldCameraDigiCAM_50_f.setText("50.5173");
        jTextFieldCameraDigiCAM_50_f.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldCameraDigiCAM_50_f.setColumns(10);
        panel_1.add(jTextFieldCameraDigiCAM_50_f);

        JLabel label_5 = new JLabel("x=");
        label_5.setHorizontalAlignment(SwingConstants.RIGHT);
        panel_1.add(label_5);

        jTextFieldCameraDigiCAM_50_x = new JTextField();
        jTextFieldCameraDigiCAM_50_x.setEditable(false);
        jTextFieldCameraDigiCAM_50_x.setText("49.056");
        jTextFieldCameraDigiCAM_50_x.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldCameraDigiCAM_50_x.setColumns(10);
        panel_1.add(jTextFieldCameraDigiCAM_50_x);

        JLabel label_6 = new JLabel("y=");
        label_6.setHorizontalAlignment(SwingConstants.RIGHT);
        panel_1.add(label_6);

        jTextFieldCameraDigiCAM_50_y = new JTextField();
        jTextFieldCameraDigiCAM_50_y.setEditable(false);
        jTextFieldCameraDigiCAM_50_y.setText("36.792");
        jTextFieldCameraDigiCAM_50_y.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldCameraDigiCAM_50_y.setColumns(10);
        panel_1.add(jTextFieldCameraDigiCAM_50_y);

        JPanel panel_3 = new JPanel();
        panel_2.add(panel_3);
        panel_3.setLayout(new GridLayout(0, 7, 0, 0));

        jRadioButtonCameraUCOM3p = new JRadioButton("UCO M3p");
        jRadioButtonCameraUCOM3p.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                updateEnabled();
            }
        });
        panel_3.add(jRadioButtonCameraUCOM3p);
        buttonGroupCamera.add(jRadioButtonCameraUCOM3p);

        JLabel lblNewLabel_5 = new JLabel("f=");
        lblNewLabel_5.setHorizontalAlignment(SwingConstants.RIGHT);
        panel_3.add(lblNewLabel_5);

        jTextFieldCameraUCOM3p_f = new JTextField();
        jTextFieldCameraUCOM3p_f.setEditable(false);
        jTextFieldCameraUCOM3p_f.setText("82.000");
        jTextFieldCameraUCOM3p_f.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldCameraUCOM3p_f.setColumns(10);
        panel_3.add(jTextFieldCameraUCOM3p_f);

        JLabel lblNewLabel_6 = new JLabel("x=");
        lblNewLabel_6.setHorizontalAlignment(SwingConstants.RIGHT);
        panel_3.add(lblNewLabel_6);

        jTextFieldCameraUCOM3p_x = new JTextField();
        jTextFieldCameraUCOM3p_x.setEditable(false);
        jTextFieldCameraUCOM3p_x.setText("70.044");
        jTextFieldCameraUCOM3p_x.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldCameraUCOM3p_x.setColumns(10);
        panel_3.add(jTextFieldCameraUCOM3p_x);

        JLabel lblNewLabel_7 = new JLabel("y=");
        lblNewLabel_7.setHorizontalAlignment(SwingConstants.RIGHT);
        panel_3.add(lblNewLabel_7);

        jTextFieldCameraUCOM3p_y = new JTextField();
        jTextFieldCameraUCOM3p_y.setEditable(false);
        jTextFieldCameraUCOM3p_y.setText("45.084");
        jTextFieldCameraUCOM3p_y.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldCameraUCOM3p_y.setColumns(10);
        panel_3.add(jTextFieldCameraUCOM3p_y);

        JPanel panel_5 = new JPanel();
        panel_2.add(panel_5);
        panel_5.setLayout(new GridLayout(0, 7, 0, 0));

        jRadioButtonCameraUCX = new JRadioButton("UCX");
        // Preselected so that a new dialog has one camera active even before settings are loaded.
        // This keeps the f, x and y getters off their fallback branch.
        jRadioButtonCameraUCX.setSelected(true);
        jRadioButtonCameraUCX.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                updateEnabled();
            }
        });
        panel_5.add(jRadioButtonCameraUCX);
        buttonGroupCamera.add(jRadioButtonCameraUCX);

        JLabel label_10 = new JLabel("f=");
        label_10.setHorizontalAlignment(SwingConstants.RIGHT);
        panel_5.add(label_10);

        jTextFieldCameraUCX_f = new JTextField();
        jTextFieldCameraUCX_f.setEditable(false);
        jTextFieldCameraUCX_f.setText("100.500");
        jTextFieldCameraUCX_f.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldCameraUCX_f.setColumns(10);
        panel_5.add(jTextFieldCameraUCX_f);

        JLabel label_11 = new JLabel("x=");
        label_11.setHorizontalAlignment(SwingConstants.RIGHT);
        panel_5.add(label_11);

        jTextFieldCameraUCX_x = new JTextField();
        jTextFieldCameraUCX_x.setEditable(false);
        jTextFieldCameraUCX_x.setText("103.896");
        jTextFieldCameraUCX_x.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldCameraUCX_x.setColumns(10);
        panel_5.add(jTextFieldCameraUCX_x);

        JLabel label_12 = new JLabel("y=");
        label_12.setHorizontalAlignment(SwingConstants.RIGHT);
        panel_5.add(label_12);

        jTextFieldCameraUCX_y = new JTextField();
        jTextFieldCameraUCX_y.setEditable(false);
        jTextFieldCameraUCX_y.setText("67.824");
        jTextFieldCameraUCX_y.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldCameraUCX_y.setColumns(10);
        panel_5.add(jTextFieldCameraUCX_y);

        JPanel panel_5a = new JPanel();
        panel_2.add(panel_5a);
        panel_5a.setLayout(new GridLayout(0, 7, 0, 0));

        jRadioButtonCameraUCO41 = new JRadioButton("UCO 4.1");
        jRadioButtonCameraUCO41.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                updateEnabled();
            }
        });
        // Added to the group before the panel, unlike the rows above. The order of the two calls
        // does not affect layout or exclusivity.
        buttonGroupCamera.add(jRadioButtonCameraUCO41);
        panel_5a.add(jRadioButtonCameraUCO41);

        JLabel label_10a = new JLabel("f=");
        label_10a.setHorizontalAlignment(SwingConstants.RIGHT);
        panel_5a.add(label_10a);

        jTextFieldCameraUCO41_f = new JTextField();
        jTextFieldCameraUCO41_f.setText("79.600");
        jTextFieldCameraUCO41_f.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldCameraUCO41_f.setEditable(false);
        jTextFieldCameraUCO41_f.setColumns(10);
        panel_5a.add(jTextFieldCameraUCO41_f);

        JLabel label_11a = new JLabel("x=");
        label_11a.setHorizontalAlignment(SwingConstants.RIGHT);
        panel_5a.add(label_11a);

        jTextFieldCameraUCO41_x = new JTextField();
        jTextFieldCameraUCO41_x.setText("77.245");
        jTextFieldCameraUCO41_x.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldCameraUCO41_x.setEditable(false);
        jTextFieldCameraUCO41_x.setColumns(10);
        panel_5a.add(jTextFieldCameraUCO41_x);

        JLabel label_12a = new JLabel("y=");
        label_12a.setHorizontalAlignment(SwingConstants.RIGHT);
        panel_5a.add(label_12a);

        jTextFieldCameraUCO41_y = new JTextField();
        jTextFieldCameraUCO41_y.setText("52.700");
        jTextFieldCameraUCO41_y.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldCameraUCO41_y.setEditable(false);
        jTextFieldCameraUCO41_y.setColumns(10);
        panel_5a.add(jTextFieldCameraUCO41_y);

        JPanel panel_8 = new JPanel();
        panel_2.add(panel_8);
        panel_8.setLayout(new GridLayout(0, 7, 0, 0));

        jRadioButtonCameraMisc1 = new JRadioButton("指定1");
        jRadioButtonCameraMisc1.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                updateEnabled();
            }
        });
        buttonGroupCamera.add(jRadioButtonCameraMisc1);
        panel_8.add(jRadioButtonCameraMisc1);

        JLabel label_13 = new JLabel("f=");
        label_13.setHorizontalAlignment(SwingConstants.RIGHT);
        panel_8.add(label_13);

        jTextFieldCameraMisc1_f = new JTextField();
        // Editable defaults that start equal to the preselected row's values. Stored settings
        // overwrite them when updateIni loads.
        jTextFieldCameraMisc1_f.setText("100.500");
        jTextFieldCameraMisc1_f.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldCameraMisc1_f.setColumns(10);
        panel_8.add(jTextFieldCameraMisc1_f);

        JLabel label_14 = new JLabel("x=");
        label_14.setHorizontalAlignment(SwingConstants.RIGHT);
        panel_8.add(label_14);

        jTextFieldCameraMisc1_x = new JTextField();
        jTextFieldCameraMisc1_x.setText("103.896");
        jTextFieldCameraMisc1_x.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldCameraMisc1_x.setColumns(10);
        panel_8.add(jTextFieldCameraMisc1_x);

        JLabel label_15 = new JLabel("y=");
        label_15.setHorizontalAlignment(SwingConstants.RIGHT);
        panel_8.add(label_15);

        jTextFieldCameraMisc1_y = new JTextField();
        jTextFieldCameraMisc1_y.setText("67.824");
        jTextFieldCameraMisc1_y.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldCameraMisc1_y.setColumns(10);
        panel_8.add(jTextFieldCameraMisc1_y);
    }

    /**
     * 通常のコンストラクター
     * @param menuName       TXTメニュー名
     * @param classNameAction TXTクラス名
     * @param file           設定ファイル、nullの時は既定の設定
     * @param appMediator    AppMediator
     */
    public TXTQualityControlTable05Dialog(
        String      menuName,
        String         classNameAction,
        File        file,
        AppMediator appMediator)
    {
        // Builds every component first, so the fields exist before they are titled, filled and
        // loaded.
        this();
        // The title is the menu name followed by a note that the dialog supports batch processing
        // with several menus.
        this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
        this.menuName = menuName;
        this.classNameAction = classNameAction;
        this.appMediator = appMediator;
        // Runs before updateIni, which reads and writes the combo box's selection, so the list
        // already has entries when the stored value is applied.
        SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

        // ダイアログを閉じる処理
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // With modality, a caller's setVisible(true) blocks until OK, Cancel or the close box
        // disposes the dialog. The close box disposes without changing isOK, so after initialize
        // it reads the same as Cancel.
        this.setModal(true);

        // IniFileから変数に読み込む
        updateIni(true, file);
    }

    /**
     * 変数をIniFileに書き出す、または、IniFileから変数に読み込む
     * @param loadNotSave  trueの時はIniFileから変数へ読み込み、falseの時は変数からIniFileへ書き出す。
     * @param fileParent   設定ファイル、nullの時は既定の設定
     */
    void updateIni(
        boolean loadNotSave,
        File    fileParent)
    {
        // A new DialogInit is built on every call from menuName and classNameAction. No DialogInit
        // state outlives a single load or save.
        DialogInit dialogInit = new DialogInit(menuName, classNameAction);
        // Loading reads the file into dialogInit first, then the per-component calls below copy
        // the values into the components. A null file means the default settings location; a given
        // file is read by its absolute path.
        if (loadNotSave == true)
        {
            if (fileParent == null)
                dialogInit.readFile();
            else
                dialogInit.readFile(fileParent.getAbsolutePath(), appMediator.getLandReport());
        }
        // Each call moves one value in the direction set by loadNotSave and pairs the component
        // with the name string it is stored under. Those strings, not the field names, identify
        // values in saved files, so changing one cuts off values saved before. Only the selected
        // radio button and the editable row's values are stored for the cameras.
        dialogInit.updateIni(jRadioButtonCameraDigiCAM_50,             "jRadioButtonExtensionTxt", loadNotSave);
        dialogInit.updateIni(jRadioButtonCameraUCOM3p,             "jRadioButtonExtensionCsv", loadNotSave);
        dialogInit.updateIni(jRadioButtonCameraUCX,             "jRadioButtonExtensionDxf", loadNotSave);
        dialogInit.updateIni(jRadioButtonCameraUCO41,             "jRadioButtonCameraUCO41", loadNotSave);
        dialogInit.updateIni(jRadioButtonCameraMisc1,             "jRadioButtonCameraMisc", loadNotSave);
        dialogInit.updateIni(jTextFieldCameraMisc1_f,             "jTextFieldCameraMisc_f", loadNotSave);
        dialogInit.updateIni(jTextFieldCameraMisc1_x,             "jTextFieldCameraMisc_x", loadNotSave);
        dialogInit.updateIni(jTextFieldCameraMisc1_y,             "jTextFieldCameraMisc_y", loadNotSave);
        dialogInit.updateIni(jTextFieldOpenTxt,             "jTextFieldOpenTxt", loadNotSave);
        dialogInit.updateIni(jTextFieldReferencePlaneHeight,             "jTextFieldReferencePlaneHeight", loadNotSave);
        dialogInit.updateIni(jTextFieldOpenTinTxt,             "jTextFieldOpenTinTxt", loadNotSave);
        dialogInit.updateIni(jCheckBoxExpandTin,             "jCheckBoxExpandTin", loadNotSave);
        dialogInit.updateIni(jTextFieldExpandTinEelevation,             "jTextFieldExpandTinEelevation", loadNotSave);
        dialogInit.updateIni(jTextFieldSaveShpOverlapPolyline0,             "jTextFieldSaveShpOverlapPolyline0", loadNotSave);
        dialogInit.updateIni(jTextFieldSaveShpOverlapPolyline1,             "jTextFieldSaveShpOverlapPolyline1", loadNotSave);
        dialogInit.updateIni(jTextFieldSaveShpOverlapPolyline2,             "jTextFieldSaveShpOverlapPolyline2", loadNotSave);
        dialogInit.updateIni(jTextFieldSaveCsvOverlap,             "jTextFieldSaveCsvOverlap", loadNotSave);
        dialogInit.updateIni(jTextFieldSaveShpSidelapPolyline0,             "jTextFieldSaveShpSidelapPolyline0", loadNotSave);
        dialogInit.updateIni(jTextFieldSaveCsvSidelap,             "jTextFieldSaveCsvSidelap", loadNotSave);
        dialogInit.updateIni(jTextFieldSaveCsvCourse,             "jTextFieldSaveCsvCourse", loadNotSave);
        dialogInit.updateIni(jComboBoxCoordSystemNumber,             "jComboBoxCoordSystemNumber", null, loadNotSave);
        dialogInit.updateIni(jTextFieldSaveKmlCourse,             "jTextFieldSaveKmlCourse", loadNotSave);

        // Saving mirrors loading: the calls above copy the components into dialogInit, and only
        // then is the file written. A null file goes to the default location, which
        // processButtonOk relies on. After a load, updateEnabled runs so the enabled state follows
        // the loaded radio button and checkbox; the action listeners that normally call it react
        // to user clicks.
        if (loadNotSave == false)
        {
            if (fileParent == null)
                dialogInit.saveFile();
            else
                dialogInit.saveFile(fileParent.getAbsolutePath(), appMediator.getLandReport());
        }
        else
            updateEnabled();
    }

    /**
     * 活性化、非活性化
     */
    private void updateEnabled()
    {
        // Only these four fields change enabled state; the fixed camera fields stay non-editable.
        // For example, choosing any fixed camera disables the editable row's f, x and y fields,
        // but their text is kept and is still saved.
        boolean selectedCameraMisc1 = jRadioButtonCameraMisc1.isSelected();
        jTextFieldCameraMisc1_f.setEnabled(selectedCameraMisc1);
        jTextFieldCameraMisc1_x.setEnabled(selectedCameraMisc1);
        jTextFieldCameraMisc1_y.setEnabled(selectedCameraMisc1);

        boolean expandTin = jCheckBoxExpandTin.isSelected();
        jTextFieldExpandTinEelevation.setEnabled(expandTin);
    }

    /**
     * 変数を初期化する。
     */
    void initialize()
    {
        // isOK survives between showings of the same dialog. Call this before each reuse, or an
        // earlier OK would read as a new one.
        isOK = false;
    }

    /**
     * 入力エラーチェック
     * @return  trueの時は入力エラーなし。
     */
    private boolean checkValid()
    {
        // Only the *_MAT.txt path and the TIN folder are required, and checking stops at the first
        // that fails. Output paths, heights and camera values pass unchecked, so an empty output
        // path reaches the caller as an empty string.
        if (SwingUtil.checkString(menuName, "(直接定位成果)*_MAT.txt", jTextFieldOpenTxt) == false)        return false;
        if (SwingUtil.checkString(menuName, "TIN(.txt)フォルダ", jTextFieldOpenTinTxt) == false)        return false;

        return true;
    }

    /**
     * OKボタン
     * @return 「OK」ボタンを押すとtrueが設定される。
     */
    boolean isOK()
    {
        // Read by the caller after the modal dialog returns. It is true only when OK passed
        // checkValid and the settings were saved.
        return isOK;
    }

    /**
     * @return (直接定位)*_MAT.txtファイル
     */
    String getOpenTxt()
    {
        // Returns the text as entered. Nothing here trims it or tests that the file exists.
        return jTextFieldOpenTxt.getText();
    }

    /**
     * @return 基準面高（メートル）
     */
    double getReferencePlaneHeight()
    {
        // Parses the text on every call, so edits made after OK, if any, would also be seen.
        return StringUtil.parseDouble(jTextFieldReferencePlaneHeight.getText());
    }

    /**
     * @return (直接定位)TINフォルダ
     */
    String getOpenTinTxt()
    {
        return jTextFieldOpenTinTxt.getText();
    }

    boolean isExpandTin()
    {
        // Read this before using getExpandTinEelevation, because that getter returns a number
        // whether or not expansion is on.
        return jCheckBoxExpandTin.isSelected();
    }

    double getExpandTinEelevation()
    {
        // A disabled field still holds its last text, so this can return a stale elevation while
        // expansion is unchecked.
        return StringUtil.parseDouble(jTextFieldExpandTinEelevation.getText());
    }

    /**
     * @return 焦点距離
     */
    double getFocalLength()
    {
        // Tests the camera radio buttons in a fixed order and parses the f field of the first one
        // selected. For example, with the preselected row chosen, the text 100.500 gives 100.5.
        if (jRadioButtonCameraDigiCAM_50.isSelected())
        {
            return StringUtil.parseDouble(jTextFieldCameraDigiCAM_50_f.getText());
        }
        else if (jRadioButtonCameraUCOM3p.isSelected())
        {
            return StringUtil.parseDouble(jTextFieldCameraUCOM3p_f.getText());
        }
        else if (jRadioButtonCameraUCX.isSelected())
        {
            return StringUtil.parseDouble(jTextFieldCameraUCX_f.getText());
        }
        else if (jRadioButtonCameraUCO41.isSelected())
        {
            return StringUtil.parseDouble(jTextFieldCameraUCO41_f.getText());
        }
        else if (jRadioButtonCameraMisc1.isSelected())
        {
            return StringUtil.parseDouble(jTextFieldCameraMisc1_f.getText());
        }

        // Reached only when no camera is selected. It logs the case and falls back to the
        // preselected row's f value, so the caller still gets a number.
        ErrorLog.println("TXTQualityControlTable05Dialog::getFocalLength unknown");
        return StringUtil.parseDouble(jTextFieldCameraUCX_f.getText());
    }

    /**
     * @return 選択されたカメラのx
     */
    double getFileW()
    {
        // Uses the same dispatch as getFocalLength but reads the x fields. For example, the
        // preselected row yields 103.896.
        if (jRadioButtonCameraDigiCAM_50.isSelected())
        {
            return StringUtil.parseDouble(jTextFieldCameraDigiCAM_50_x.getText());
        }
        else if (jRadioButtonCameraUCOM3p.isSelected())
        {
            return StringUtil.parseDouble(jTextFieldCameraUCOM3p_x.getText());
        }
        else if (jRadioButtonCameraUCX.isSelected())
        {
            return StringUtil.parseDouble(jTextFieldCameraUCX_x.getText());
        }
        else if (jRadioButtonCameraUCO41.isSelected())
        {
            return StringUtil.parseDouble(jTextFieldCameraUCO41_x.getText());
        }
        else if (jRadioButtonCameraMisc1.isSelected())
        {
            return StringUtil.parseDouble(jTextFieldCameraMisc1_x.getText());
        }

        // Same fallback as for f: log, then use the preselected row's x value.
        ErrorLog.println("TXTQualityControlTable05Dialog::getFileW unknown");
        return StringUtil.parseDouble(jTextFieldCameraUCX_x.getText());
    }

    /**
     * @return 選択されたカメラのy
     */
    double getFileH()
    {
        // Uses the same dispatch but reads the y fields. For example, the preselected row yields
        // 67.824.
        if (jRadioButtonCameraDigiCAM_50.isSelected())
        {
            return StringUtil.parseDouble(jTextFieldCameraDigiCAM_50_y.getText());
        }
        else if (jRadioButtonCameraUCOM3p.isSelected())
        {
            return StringUtil.parseDouble(jTextFieldCameraUCOM3p_y.getText());
        }
        else if (jRadioButtonCameraUCX.isSelected())
        {
            return StringUtil.parseDouble(jTextFieldCameraUCX_y.getText());
        }
        else if (jRadioButtonCameraUCO41.isSelected())
        {
            return StringUtil.parseDouble(jTextFieldCameraUCO41_y.getText());
        }
        else if (jRadioButtonCameraMisc1.isSelected())
        {
            return StringUtil.parseDouble(jTextFieldCameraMisc1_y.getText());
        }

        // Same fallback: log, then use the preselected row's y value.
        ErrorLog.println("TXTQualityControlTable05Dialog::getFileH unknown");
        return StringUtil.parseDouble(jTextFieldCameraUCX_y.getText());
    }

    String getSaveShpOverlapPolyline0()
    {
        // The output path getters return raw, possibly empty text, since checkValid does not test
        // them.
        return jTextFieldSaveShpOverlapPolyline0.getText();
    }

    String getSaveShpOverlapPolyline1()
    {
        return jTextFieldSaveShpOverlapPolyline1.getText();
    }

    String getSaveShpOverlapPolyline2()
    {
        return jTextFieldSaveShpOverlapPolyline2.getText();
    }

    String getSaveCsvOverlap()
    {
        return jTextFieldSaveCsvOverlap.getText();
    }

    String getSaveShpSidelapPolyline0()
    {
        return jTextFieldSaveShpSidelapPolyline0.getText();
    }

    String getSaveCsvSidelap()
    {
        return jTextFieldSaveCsvSidelap.getText();
    }

    int getCoordSystemNumber()
    {
        // JComboBox indexes from 0, so the first entry maps to 1 and the tenth to 10. With no
        // selection, getSelectedIndex returns -1 and this returns 0.
        return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
    }

    String getSaveKmlCourse()
    {
        return jTextFieldSaveKmlCourse.getText();
    }

    String getSaveCsvCourse()
    {
        return jTextFieldSaveCsvCourse.getText();
    }

    /**
     * コンポーネントを中央に表示する。
     * @param frame  本アプリケーションのFrameクラス
     */
    void setLocationToCenter(JFrame frame)
    {
        // The dialog must already have its size, for example from pack, before this runs.
        // Otherwise getSize is 0×0 and the dialog's top-left corner lands at the frame's center.
        Dimension dialogSize = this.getSize();
        Dimension frameSize = frame.getSize();
        Dimension screenSize = this.getToolkit().getScreenSize();
        Point location = frame.getLocation();
        // Shifts the frame's top-left corner by half of each size difference. For example, a frame
        // at (100, 50) sized 800×600 and a dialog of 400×300 give (100 + 200, 50 + 150) = (300,
        // 200).
        location.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
        // 表示位置が画面外の場合、画面内に表示する。
        location.x = Math.max(0, Math.min(location.x, screenSize.width - getSize().width));
        // Applies min first, then max, so a dialog larger than the screen pins to 0. For example,
        // with a screen height of 1080 and a dialog height of 1200, min gives at most -120 and
        // max(0, -120) gives 0.
        location.y = Math.max(0, Math.min(location.y, screenSize.height - getSize().height));
        this.setLocation(location.x, location.y);
    }

    /**
     * 「OK」ボタンを押すとtrueが設定される。
     */
    private void processButtonOk()
    {
        // On failure the dialog stays open and isOK is unchanged. On success the values are
        // written to the default settings location before closing, so the next dialog built
        // without a file starts from them.
        if (checkValid() == false)
            return;
        else
            updateIni(false, null);

        // isOK is set after saving and before dispose, so a caller returning from the modal
        // setVisible sees true.
        isOK = true;
        this.dispose();
    }

    /**
     * 「キャンセル」ボタンを押すとfalseが設定される。
     */
    private void processButtonCancel()
    {
        // Nothing is saved. The default settings keep their earlier content, though the fields
        // still hold whatever was typed.
        isOK = false;
        this.dispose();
    }

    /**
     * 設定のセーブ
     */
    private void processButtonInitSave()
    {
        // If DialogInit.getFileSave returns null, nothing is written. Otherwise every stored value
        // goes to that file instead of the default location.
        File fileParent = DialogInit.getFileSave(menuName, this);
        if (fileParent != null)
        {
            updateIni(false, fileParent);
        }
    }

    /**
     * 設定のオープン
     */
    private void processButtonInitOpen()
    {
        // If a file is returned, its values replace the current field contents and the enabled
        // state is refreshed through updateIni. isOK is left unchanged and nothing is validated.
        File fileParent = DialogInit.getFileOpen(menuName, this);
        if (fileParent != null)
        {
            updateIni(true, fileParent);
        }
    }
}
