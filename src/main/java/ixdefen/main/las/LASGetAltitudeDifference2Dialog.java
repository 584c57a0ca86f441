/*
 * Builds a modal Swing dialog that collects the settings for one LAS-point run: a SIMA coordinate
 * file (.sim), a LAS file or folder, a search radius, a choice between a 2D circle and a 3D
 * cylinder search with its height, several CSV and DXF output paths, a point-count threshold and
 * DXF entity options. The constructor builds the widgets in jbInit, populates the point-count
 * combo box and then loads stored values into the widgets through DialogInit. A caller is expected
 * to reset the result with initialize, show the dialog (which blocks because it is modal), check
 * isOK and then read the getters. The getters read the widgets at call time. Pressing OK also
 * writes the current values back to the default settings store, so they reappear the next time the
 * dialog is built.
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
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * Holds no copies of the user's choices; every getter reads its Swing component directly, so
 * values are only meaningful after the dialog has closed with OK.
 */
class LASGetAltitudeDifference2Dialog extends JDialog {
    private static final long serialVersionUID = 1L;
    private String menuName;
    private String classNameAction;
    /**
     * Set only by the OK and Cancel handlers and by initialize; stays false if the window is
     * closed any other way after initialize.
     */
    private boolean isOK;
    private AppMediator appMediator;
    private final JTextField jTextFieldOpenLas = new JTextField();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JButton jButtonOpenLas = new JButton();
    private final JPanel jPanelOpenLas = new JPanel();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final BorderLayout bl_jPanelOpenLas = new BorderLayout();
    private final JPanel jPanelFileOrFolder = new JPanel();
    private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton(
            "ファイルを指定");
    private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton(
            "フォルダを指定");
    /**
     * Groups the file and folder radio buttons so exactly one is selected; "file" is selected by
     * default in jbInit.
     */
    private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
    private final JButton jButtonHelp = new JButton();
    private final JPanel jPanelOpenSim = new JPanel();
    private final JTextField jTextFieldOpenSim = new JTextField();
    private final JButton jButtonOpenSim = new JButton();
    /**
     * Empty labels act as blank spacer rows in the 19-row center grid.
     */
    private final JLabel jLabelSpace0 = new JLabel("");
    private final JLabel jLabelSpace2 = new JLabel("");
    private final JPanel jPanelRadius = new JPanel();
    private final JTextField jTextFieldRadius01 = new JTextField();
    private final JPanel jPanelSaveDxf1 = new JPanel();
    private final JTextField jTextFieldSaveDxf1 = new JTextField();
    private final JButton jButtonSaveDxf1 = new JButton();
    private final JLabel jLabelSpace3 = new JLabel("");
    private final JPanel jPanelDxfEntiry = new JPanel();
    private final JCheckBox jCheckBoxDxfEntityCircle = new JCheckBox("円（座標データを中心）");
    private final JCheckBox jCheckBoxDxfEntityPoint = new JCheckBox("点（座標データ）");
    private final JCheckBox jCheckBoxDxfEntityText = new JCheckBox("テキスト(座標データ)");
    private final JTextField jTextFieldDxfTextHeight = new JTextField();
    private final JPanel jPanelSearch = new JPanel();
    private final JRadioButton jRadioButtonSearchCircle = new JRadioButton("座標データを中心とする円(2D)");
    private final JRadioButton jRadioButtonSearchCylinder = new JRadioButton("座標データを中心とする円柱(3D)");
    /**
     * Makes the circle and cylinder search modes mutually exclusive; circle is the default.
     */
    private final ButtonGroup buttonGroupSearch = new ButtonGroup();
    private final JPanel jPanelSaveCsv0 = new JPanel();
    private final JTextField jTextFieldSaveCsv0 = new JTextField();
    private final JButton jButtonSaveCsv0 = new JButton();
    private final JPanel jPanelCylinderHeight = new JPanel();
    private final JTextField jTextFieldCylinderHeight = new JTextField();
    private final JPanel jPanelSaveCsv1 = new JPanel();
    private final JTextField jTextFieldSaveCsv1 = new JTextField();
    private final JButton jButtonSaveCsv1 = new JButton();
    private final JPanel jPanelSaveCsv2 = new JPanel();
    private final JTextField jTextFieldSaveCsv2 = new JTextField();
    private final JLabel jLabelSpace1 = new JLabel("");
    private final JButton jButtonSaveCsv2 = new JButton();
    private final JPanel jPanelLasPointCount = new JPanel();
    private final JLabel jLabelLasPointCount0 = new JLabel("LASのポイント数が");
    /**
     * Its items are filled by SwingUtil in the constructor, not in jbInit, and the getter returns
     * the selected index rather than an item value.
     */
    private final JComboBox jComboBoxLasPointCount = new JComboBox();
    private final JLabel jLabelLasPointCount1 = new JLabel(
            "点以上の場合、コース間検証精度管理表に挙げる");
    private final JPanel jPanelAppendPointCountRow = new JPanel();
    private final JCheckBox jCheckBoxAppendPointCountRow = new JCheckBox(
            "コース間検証精度管理表(.csv)にLASのポイント数の列を付加する");
    private final JPanel jPanelCenter = new JPanel();
    private final JPanel jPanelOpenCsvByExcel = new JPanel();
    private final JCheckBox jCheckBoxOpenCsvByExcel = new JCheckBox(
            "保存したcsvをExcelで開く");
    private final JPanel jPanelSaveCsv3 = new JPanel();
    private final JTextField jTextFieldSaveCsv3 = new JTextField();
    private final JButton jButtonSaveCsv3 = new JButton();

    /**
     * The fileSim argument is the settings file to load; when it is null the default settings file
     * is read instead (see updateIni).
     */
    LASGetAltitudeDifference2Dialog(String menuName, String classNameAction,
            File fileSim, AppMediator appMediator) {
        this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
        this.menuName = menuName;
        this.classNameAction = classNameAction;
        this.appMediator = appMediator;
        // A failure while building the widgets is printed and construction continues, so the
        // dialog can come up only partly built.
        try {
            this.jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // コンボボックスの値を初期化
        SwingUtil.initializeComboBoxForHeader(jComboBoxLasPointCount);
        // Loading also ends with updateEnabled, which syncs the enabled state of the height
        // fields; jbInit itself never calls it.
        updateIni(true, fileSim);
    }

    /**
     * Creates every widget, wires the button and checkbox listeners, and adds 19 rows to the
     * center panel in top-to-bottom order, with the action buttons in a south panel.
     */
    private void jbInit() throws Exception {
        // Nineteen rows with zero columns lets GridLayout derive the column count; exactly 19
        // components are added below, so each takes one full-width row.
        jPanelCenter.setLayout(new GridLayout(19, 0, 0, 0));
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonOK_actionPerformed(e);
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonCancel_actionPerformed(e);
            }
        });
        // Being modal makes setVisible(true) block the caller until dispose is called by OK or
        // Cancel.
        this.setModal(true);
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonInitSave_actionPerformed(e);
            }
        });
        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonInitOpen_actionPerformed(e);
            }
        });
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        jPanelAppendPointCountRow.setBorder(new TitledBorder(null,
                "コース間検証精度管理表(.csv)", TitledBorder.LEADING,
                TitledBorder.TOP, null, null));
        jPanelAppendPointCountRow.add(jCheckBoxAppendPointCountRow, null);
        jTextFieldSaveCsv0.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonSaveCsv0.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Each "select" button passes its own text field to the helper so the chosen path
                // lands in that field; the folder-output fields pass false while the file-output
                // fields further down pass true.
                DialogSave.selectSaveCsv(false, jTextFieldSaveCsv0, 0,
                        appMediator.getLandFrame());
            }
        });
        jButtonSaveCsv0.setText("選択...");
        jTextFieldSaveCsv1.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonSaveCsv1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                DialogSave.selectSaveCsv(false, jTextFieldSaveCsv1, 0,
                        appMediator.getLandFrame());
            }
        });
        jButtonSaveCsv1.setText("選択...");
        jPanelDxfEntiry
                .setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                        "DXFに出力するエンティティとテキストの文字高", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelDxfEntiry.add(jCheckBoxDxfEntityPoint, null);
        // The text-height field is enabled only while the text entity checkbox is ticked, so
        // toggling the checkbox must refresh the enabled state.
        jCheckBoxDxfEntityText.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        // Circle and text entities start ticked and point starts unticked; stored settings loaded
        // afterwards can override these defaults.
        jCheckBoxDxfEntityCircle.setSelected(true);
        jPanelDxfEntiry.add(jCheckBoxDxfEntityCircle, null);
        jCheckBoxDxfEntityText.setSelected(true);
        jPanelDxfEntiry.add(jCheckBoxDxfEntityText, null);
        // Default text height for DXF labels, read back through getDxfTextHeight.
        jTextFieldDxfTextHeight.setText("0.1");
        jTextFieldDxfTextHeight.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanelDxfEntiry.add(jTextFieldDxfTextHeight, null);
        jTextFieldSaveDxf1.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonSaveDxf1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                DialogSave.selectSaveDxf(false, jTextFieldSaveDxf1, 0,
                        appMediator.getLandFrame());
            }
        });
        jButtonSaveDxf1.setText("選択...");
        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogHelp
                        .processHelp("LASGetAltitudeDifference2Dialog");
            }
        });
        jButtonHelp.setText("ヘルプ");
        jPanelOpenSim.setLayout(new BorderLayout());
        jPanelSouth.add(jButtonHelp, null);
        jPanelOpenSim.setBorder(new TitledBorder(
                UIManager.getBorder("TitledBorder.border"),
                "座標データのSIMA共通フォーマットファイル(.sim)(入力ファイル）",
                TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jTextFieldOpenSim.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelOpenSim.add(jTextFieldOpenSim, BorderLayout.CENTER);
        jButtonOpenSim.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                DialogOpen.selectOpenSim(true, jTextFieldOpenSim,
                        appMediator.getLandFrame());
            }
        });
        jButtonOpenSim.setText("選択...");
        jPanelOpenSim.add(jButtonOpenSim, BorderLayout.EAST);
        jPanelFileOrFolder.setBorder(new TitledBorder(null,
                "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP,
                null, null));
        jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
        // Selecting "file" here sets the default mode; it also decides which kind of chooser the
        // LAS select button opens.
        jRadioButtonFileOrFolderFile.setSelected(true);
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile, null);
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder, null);
        jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonOpenLas.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Reads the file/folder radio at click time, so switching the mode after choosing
                // a path does not change the path already in the text field.
                DialogOpen.selectOpenLas(
                        jRadioButtonFileOrFolderFile.isSelected(),
                        jTextFieldOpenLas, 0, appMediator.getLandFrame());
            }
        });
        jButtonOpenLas.setText("選択...");
        jPanelOpenLas
                .setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                        "LASファイル(.las)入力", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelOpenLas.setLayout(bl_jPanelOpenLas);
        jPanelOpenLas.add(jButtonOpenLas, java.awt.BorderLayout.EAST);
        jPanelOpenLas.add(jTextFieldOpenLas,
                java.awt.BorderLayout.CENTER);
        jPanelRadius.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                "半径(メートル)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelRadius.setLayout(new GridLayout(0, 4, 0, 0));
        // Default search radius in metres; getRadius01 parses this text when called.
        jTextFieldRadius01.setText("0.5");
        jTextFieldRadius01.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanelRadius.add(jTextFieldRadius01);
        jPanelSearch.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                "座標データからLASのポイントの検索範囲", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelSearch.setLayout(new GridLayout(0, 2, 0, 0));
        buttonGroupSearch.add(jRadioButtonSearchCircle);

        // Both search radios need a listener because Swing fires actionPerformed only on the
        // button clicked, not on the one the ButtonGroup deselects; without the circle listener,
        // switching back to circle would leave the cylinder height field enabled.
        jRadioButtonSearchCircle.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        // Set after the listener is attached, but setSelected does not fire actionPerformed, so
        // the height field's enabled state still depends on the later updateEnabled call.
        jRadioButtonSearchCircle.setSelected(true);
        jPanelSearch.add(jRadioButtonSearchCircle);
        buttonGroupSearch.add(jRadioButtonSearchCylinder);
        jRadioButtonSearchCylinder.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelSearch.add(jRadioButtonSearchCylinder);
        jPanelCylinderHeight.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                "円柱の高さ（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCylinderHeight.setLayout(new GridLayout(0, 4, 0, 0));
        // Default cylinder height in metres, used only when the cylinder search mode is selected.
        jTextFieldCylinderHeight.setText("1.0");
        jTextFieldCylinderHeight.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanelCylinderHeight.add(jTextFieldCylinderHeight);
        jPanelSaveCsv2.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                "LASのポイント数一覧表(.csv)（出力ファイル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelSaveCsv2.setLayout(new BorderLayout());
        jTextFieldSaveCsv2.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveCsv2.add(jTextFieldSaveCsv2,
                BorderLayout.CENTER);
        jButtonSaveCsv2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                DialogSave.selectSaveCsv(true, jTextFieldSaveCsv2, 0,
                        appMediator.getLandFrame());
            }
        });
        jButtonSaveCsv2.setText("選択...");
        jPanelSaveCsv2.add(jButtonSaveCsv2,
                BorderLayout.EAST);
        jPanelLasPointCount.setBorder(new TitledBorder(null, "LASのポインント数",
                TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelLasPointCount.setLayout(new BorderLayout(0, 0));
        jPanelLasPointCount.add(jLabelLasPointCount0, BorderLayout.WEST);
        jPanelLasPointCount.add(jComboBoxLasPointCount,
                BorderLayout.CENTER);
        jPanelLasPointCount.add(jLabelLasPointCount1, BorderLayout.EAST);
        jPanelAppendPointCountRow.setLayout(new GridLayout(0, 1, 0, 0));
        jPanelDxfEntiry.setLayout(new GridLayout(0, 4, 0, 0));
        jPanelSaveCsv0.setLayout(new BorderLayout());
        jPanelSaveCsv0.add(jButtonSaveCsv0, BorderLayout.EAST);
        jPanelSaveCsv0.add(jTextFieldSaveCsv0,
                BorderLayout.CENTER);
        jPanelSaveCsv0.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                "コース間検証精度管理表(.csv)（出力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelSaveCsv1.setLayout(new BorderLayout());
        jPanelSaveCsv1.add(jButtonSaveCsv1, BorderLayout.EAST);
        jPanelSaveCsv1.add(jTextFieldSaveCsv1,
                BorderLayout.CENTER);
        jPanelSaveCsv1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                "コース間検証精度管理表(明細)(.csv)（出力フォルダ)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelSaveDxf1.setLayout(new BorderLayout());
        jPanelSaveDxf1.add(jButtonSaveDxf1, BorderLayout.EAST);
        jPanelSaveDxf1.add(jTextFieldSaveDxf1,
                BorderLayout.CENTER);
        jPanelSaveDxf1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                "コース間検証精度管理表(明細)(.dxf)（出力フォルダ)",
                TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        // The order of these add calls is the visual order of the rows; inserting a row means also
        // raising the row count in the GridLayout above to keep one component per row.
        jPanelCenter.add(jPanelOpenSim);
        jPanelCenter.add(jLabelSpace0);
        jPanelCenter.add(jPanelFileOrFolder);
        jPanelCenter.add(jPanelOpenLas);
        jPanelCenter.add(jPanelRadius);
        jPanelCenter.add(jPanelSearch);
        jPanelCenter.add(jPanelCylinderHeight);
        jPanelCenter.add(jLabelSpace1);
        jPanelCenter.add(jPanelSaveCsv2);
        jPanelCenter.add(jLabelSpace2);
        jPanelCenter.add(jPanelLasPointCount);
        jPanelCenter.add(jPanelAppendPointCountRow);
        jPanelCenter.add(jPanelSaveCsv0);
        jPanelCenter.add(jPanelSaveCsv1);
        jPanelSaveCsv3.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                "コース間検証精度管理表(要約)(.csv)（出力ファイル)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSaveCsv3);
        jPanelSaveCsv3.setLayout(new BorderLayout());
        jTextFieldSaveCsv3.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveCsv3.add(jTextFieldSaveCsv3,
                BorderLayout.CENTER);
        jButtonSaveCsv3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogSave.selectSaveCsv(true, jTextFieldSaveCsv3, 0,
                        appMediator.getLandFrame());
            }
        });
        jButtonSaveCsv3.setText("選択...");
        jPanelSaveCsv3.add(jButtonSaveCsv3, BorderLayout.EAST);
        jPanelOpenCsvByExcel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                "コース間検証精度管理表(要約)(.csv)（出力ファイル)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelOpenCsvByExcel);
        jPanelOpenCsvByExcel.setLayout(new GridLayout(1, 0, 0, 0));
        jPanelOpenCsvByExcel.add(jCheckBoxOpenCsvByExcel, null);
        jPanelCenter.add(jLabelSpace3);
        jPanelCenter.add(jPanelDxfEntiry);
        jPanelCenter.add(jPanelSaveDxf1);
        // The center grid fills the dialog body and the south panel holds the OK, Cancel, settings
        // and help buttons.
        this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
    }

    /**
     * 設定をiniファイルから読み込んでGUIに反映する、またはGUIの設定をiniファイルに保存する。<br/>
     *
     * @param isInput trueの場合は読み込み、falseの場合は保存
     * @param fileSim iniファイル（nullの場合は既定のiniファイル）
     */
    void updateIni(boolean isInput, File fileSim) {
        // A fresh DialogInit is built on each call from the menu and action names, so reads and
        // writes are scoped to those two values.
        final DialogInit dialogInit = new DialogInit(menuName, classNameAction);
        // Loading happens before the per-widget calls so those calls have values to push into the
        // widgets; when saving, the order is reversed and the file is written only after every
        // widget has been copied out.
        if (isInput) {
            if (fileSim == null) {
                dialogInit.readFile();
            } else {
                dialogInit.readFile(fileSim.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        // 各コンポーネントとiniの値を相互に反映
        dialogInit.updateIni(jTextFieldOpenSim, "jTextFieldOpenSim", isInput);
        dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isInput);
        dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isInput);
        dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", isInput);
        dialogInit.updateIni(jTextFieldRadius01, "jTextFieldRadius01", isInput);
        dialogInit.updateIni(jRadioButtonSearchCircle, "jRadioButtonSearchCircle", isInput);
        dialogInit.updateIni(jRadioButtonSearchCylinder, "jRadioButtonSearchCylinder", isInput);
        dialogInit.updateIni(jTextFieldCylinderHeight, "jTextFieldCylinderHeight", isInput);
        dialogInit.updateIni(jTextFieldSaveCsv2, "jTextFieldSaveCsv2", isInput);
        dialogInit.updateIni(jComboBoxLasPointCount, "jComboBoxLasPointCount", null, isInput);
        dialogInit.updateIni(jCheckBoxAppendPointCountRow, "jCheckBoxAppendPointCountRow", isInput);
        dialogInit.updateIni(jTextFieldSaveCsv0, "jTextFieldSaveCsv0", isInput);
        dialogInit.updateIni(jTextFieldSaveCsv1, "jTextFieldSaveCsv1", isInput);
        dialogInit.updateIni(jTextFieldSaveCsv3, "jTextFieldSaveCsv3", isInput);
        dialogInit.updateIni(jCheckBoxOpenCsvByExcel, "jCheckBoxOpenCsvByExcel", isInput);
        dialogInit.updateIni(jCheckBoxDxfEntityCircle, "jCheckBoxDxfEntityCircle", isInput);
        dialogInit.updateIni(jCheckBoxDxfEntityPoint, "jCheckBoxDxfEntityPoint", isInput);
        dialogInit.updateIni(jCheckBoxDxfEntityText, "jCheckBoxDxfEntityText", isInput);
        dialogInit.updateIni(jTextFieldDxfTextHeight, "jTextFieldDxfTextHeight", isInput);
        dialogInit.updateIni(jTextFieldSaveDxf1, "jTextFieldSaveDxf1", isInput);
        // initを保存
        if (!isInput) {
            if (fileSim == null) {
                dialogInit.saveFile();
            } else {
                dialogInit.saveFile(fileSim.getAbsolutePath(), appMediator.getLandReport());
            }
        } else {
            // 読み込んだ設定に合わせて有効・無効を更新
            updateEnabled();
        }
    }

    /**
     * Keeps each dependent field's enabled state tied to its controlling widget: cylinder height
     * to the cylinder radio, text height to the text checkbox.
     */
    private void updateEnabled() {
        jTextFieldCylinderHeight.setEnabled(jRadioButtonSearchCylinder.isSelected());
        jTextFieldDxfTextHeight.setEnabled(jCheckBoxDxfEntityText.isSelected());
    }

    /**
     * Call before showing the dialog again so an earlier OK does not carry over to the next
     * showing.
     */
    void initialize() {
        isOK = false;
    }

    /**
     * ＯＫボタンが押されればtrueが返る<br>
     */
    boolean isOK() {
        return this.isOK;
    }

    String getOpenSim() {
        return jTextFieldOpenSim.getText();
    }

    /**
     * True for a single LAS file, false for a folder; the ButtonGroup guarantees one of the two is
     * selected.
     */
    boolean isFileOrFolderFile() {
        return jRadioButtonFileOrFolderFile.isSelected();
    }

    String getOpenLas() {
        return jTextFieldOpenLas.getText();
    }

    /**
     * Parses the field text at call time through StringUtil; no range or format check is done by
     * this dialog.
     */
    double getRadius01() {
        return StringUtil.parseDouble(jTextFieldRadius01.getText());
    }

    /**
     * The circle and cylinder getters are complementary, since the ButtonGroup keeps exactly one
     * selected.
     */
    boolean isSearchCircle() {
        return jRadioButtonSearchCircle.isSelected();
    }

    boolean isSearchCylinder() {
        return jRadioButtonSearchCylinder.isSelected();
    }

    /**
     * Parsed even when the field is disabled, so callers should consult isSearchCylinder before
     * using it.
     */
    double getCylinderHeight() {
        return StringUtil.parseDouble(jTextFieldCylinderHeight.getText());
    }

    String getSaveCsv2() {
        return jTextFieldSaveCsv2.getText();
    }

    boolean isOpenCsvByExcel() {
        return jCheckBoxOpenCsvByExcel.isSelected();
    }

    /**
     * Returns the selected position in the list, with the first item as 0; Swing returns -1 when
     * nothing is selected.
     */
    int getLasPointCount() {
        return jComboBoxLasPointCount.getSelectedIndex();
    }

    boolean isAppendPointCountRow() {
        return jCheckBoxAppendPointCountRow.isSelected();
    }

    String getSaveCsv0() {
        return jTextFieldSaveCsv0.getText();
    }

    String getSaveCsv1() {
        return jTextFieldSaveCsv1.getText();
    }

    String getSaveCsv3() {
        return jTextFieldSaveCsv3.getText();
    }

    boolean isDxfEntityCircle() {
        return jCheckBoxDxfEntityCircle.isSelected();
    }

    boolean isDxfEntityPoint() {
        return jCheckBoxDxfEntityPoint.isSelected();
    }

    boolean isDxfEntityText() {
        return jCheckBoxDxfEntityText.isSelected();
    }

    /**
     * Parsed regardless of whether text entities are enabled; the value only matters when
     * isDxfEntityText is true.
     */
    double getDxfTextHeight() {
        return StringUtil.parseDouble(jTextFieldDxfTextHeight.getText());
    }

    String getSaveDxf1() {
        return jTextFieldSaveDxf1.getText();
    }

    /**
     * Only the LAS input path is checked here; the .sim path, numeric fields and output paths are
     * passed through unchecked.
     */
    private boolean checkValid() {
        if (!SwingUtil
                .checkString(menuName, "入力ファイルまたはフォルダ", jTextFieldOpenLas)) {
            return false;
        }
        return true;
    }

    /**
     * Centres the dialog over the given frame and then clamps it onto the screen; call after the
     * dialog has its size, since getSize is read here.
     */
    void setLocationToCenter(JFrame appFrame) {
        final Dimension dialogSize = getSize();
        final Dimension appSize = appFrame.getSize();
        final Dimension screenSize = getToolkit().getScreenSize();
        final Point pointTopLeft = appFrame.getLocation();
        // Example: frame at (100, 20) sized 1000x800 and dialog sized 600x900 moves the point by
        // (200, -50) to (300, -30).
        pointTopLeft.translate((appSize.width - dialogSize.width) / 2,
                (appSize.height - dialogSize.height) / 2);
        // Continuing the example on a 1920x1080 screen: x = max(0, min(300, 1320)) = 300 and y =
        // max(0, min(-30, 180)) = 0, so the top edge is kept on screen.
        pointTopLeft.x = Math.max(0,
                Math.min(pointTopLeft.x, screenSize.width - getSize().width));
        pointTopLeft.y = Math.max(0,
                Math.min(pointTopLeft.y, screenSize.height - getSize().height));
        setLocation(pointTopLeft.x, pointTopLeft.y);
    }

    /**
     * An invalid LAS path leaves the dialog open with isOK unchanged, so the user can correct the
     * field.
     */
    private void jButtonOK_actionPerformed(ActionEvent e) {
        if (!checkValid()) {
            return;
        }
        // Saves to the default store before closing, so the values entered become the defaults for
        // the next time the dialog is built.
        updateIni(false, null);
        isOK = true;
        dispose();
    }

    /**
     * Writes the current widget values to a file the user picks; a null result from the chooser
     * skips the save and the dialog stays open.
     */
    private void jButtonInitSave_actionPerformed(ActionEvent e) {
        File fileInit = DialogInit.getFileSave(menuName, this);
        if (fileInit != null) {
            updateIni(false, fileInit);
        }
    }

    /**
     * Loads settings from a user-picked file into the widgets, which also re-syncs the enabled
     * states; a null choice does nothing.
     */
    private void jButtonInitOpen_actionPerformed(ActionEvent e) {
        File fileInit = DialogInit.getFileOpen(menuName, this);
        if (fileInit != null) {
            updateIni(true, fileInit);
        }
    }

    /**
     * Closes without saving, so widget changes are not written to the default store.
     */
    private void jButtonCancel_actionPerformed(ActionEvent e) {
        isOK = false;
        dispose();
    }
}
