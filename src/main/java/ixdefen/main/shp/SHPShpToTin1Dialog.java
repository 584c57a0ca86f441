/*
 * Shows a modal Swing dialog that collects the settings for turning shapefiles from an input
 * folder into one TIN file. The settings are which points to exclude near polyline or polygon
 * lines and inside polygons, where Z values come from, an optional maximum triangle edge length,
 * the output format with its sub-option, and the output path. The constructor builds the widgets
 * through jbInit and then loads stored settings through updateIni(true, file), which also syncs
 * which controls are enabled. OK runs checkValid, saves the settings to the default store, sets
 * isOK and disposes the dialog; Cancel only clears isOK. After the blocking setVisible returns,
 * the caller reads the choices through the package getters.
 */
package ixdefen.main.shp;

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
import ixdefen.util.StringUtil;

/**
 * ＳＨＰバッチ処理で使用されるダイアログ
 */

class SHPShpToTin1Dialog extends JDialog {

    private static final long serialVersionUID = 1L;

    // ダイアログの初期化処理などで使用するものを保存
    private String menuName;
    /**
     * Passed together with menuName to every DialogInit that updateIni creates, so both values
     * pick out the settings stored for this dialog.
     */
    private String classNameAction;
    /**
     * Set true only by processButtonOK after validation and saving succeed; cleared by Cancel and
     * by initialize, and read by the caller through isOK().
     */
    private boolean isOK;

    // 呼び出し元
    private AppMediator appMediator;

    // テキストフィールド
    private final JTextField jTextFieldOpenShp = new JTextField();
    private final JTextField jTextFieldSaveTin = new JTextField();
    private final JTextField jTextFieldEdgeLength = new JTextField();

    // ＯＫ・キャンセルボタン
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();

    // ＳＨＰフォルダボタン
    private final JPanel jPanelOpenShp = new JPanel();
    private final JButton jButtonOpenShp = new JButton();

    // その他
    private final JPanel jPanelCenter = new JPanel();
    private final JPanel jPanelSaveTin = new JPanel();
    /**
     * Layout for jPanelSaveTin, which holds the output path field in the centre and its chooser
     * button on the east.
     */
    private final BorderLayout borderLayout7 = new BorderLayout();
    private final JButton jButtonSaveTin = new JButton();
    private final JPanel jPanelFormatMain = new JPanel();
    private final JRadioButton jRadioButtonFormatDxf = new JRadioButton();
    private final JRadioButton jRadioButtonFormatTxt = new JRadioButton();
    private final JPanel jPanelFormatTxt = new JPanel();
    /**
     * Two-column layout for the vertex-order panel; its rows are set to 0 in jbInit, so rows grow
     * as needed.
     */
    private final GridLayout gl_jPanelFormatTxt = new GridLayout();
    private final JRadioButton jRadioButtonFormatTxtCounter = new JRadioButton();
    private final JRadioButton jRadioButtonFormatTxtClock = new JRadioButton();
    private final JRadioButton jRadioButtonFormatObj = new JRadioButton();
    private final JRadioButton jRadioButtonFormatWrl = new JRadioButton();
    /**
     * Makes the four output formats (txt, wrl, dxf, obj) mutually exclusive, so getSaveTin adds at
     * most one extension.
     */
    private final ButtonGroup buttonGroupFormatMain = new ButtonGroup();
    /**
     * Groups the clockwise and counter-clockwise choices, which apply only while the text format
     * is selected.
     */
    private final ButtonGroup buttonGroupFormatTxt = new ButtonGroup();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final JPanel jPanelFormatWrl = new JPanel();
    private final GridLayout gridLayout6 = new GridLayout();
    private final JRadioButton jRadioButtonFormatWrlRotate = new JRadioButton();
    /**
     * Groups the two VRML coordinate mappings, which are enabled only while VRML is selected.
     */
    private final ButtonGroup buttonGroupFormatWrl = new ButtonGroup();
    private final JRadioButton jRadioButtonFormatWrlReverse = new JRadioButton();
    private final JPanel jPanelEdgeLength = new JPanel();
    private final JCheckBox jCheckBoxEdgeLength = new JCheckBox();
    private final JTextField jTextFieldElevFieldName = new JTextField();
    private final JRadioButton jRadioButtonElevIsField = new JRadioButton();
    private final JRadioButton jRadioButtonElevIs3D = new JRadioButton();
    /**
     * Groups the three Z sources: 3D shape, attribute field and fixed value.
     */
    private final ButtonGroup buttonGroupElev = new ButtonGroup();
    private final JButton jButtonHelp = new JButton("ヘルプ");
    /**
     * Empty filler cell so the 3D radio button sits alone on the first row of the Z grid.
     */
    private final JLabel jLabelSpace = new JLabel("");
    private final JPanel jPanelCenterCenter = new JPanel();
    private final JRadioButton jRadioButtonElevationValue = new JRadioButton();
    private final JTextField jTextFieldElevationValue = new JTextField();
    /**
     * When ticked, enables the distance field next to it, and getSkipPointNearPoly returns that
     * distance instead of 0.
     */
    private final JCheckBox jCheckBoxSkipPointNearPoly = new JCheckBox("ポリライン・ポリゴンの線に近いポイントは対象外");
    private final JPanel jPanelCenterSouth = new JPanel();
    private final JLabel jLabelSpace1 = new JLabel("");
    private final JLabel jLabelSpace0 = new JLabel("");
    private final JTextField jTextFieldSkipPointNearPoly = new JTextField();
    private final JLabel jLabelSkipPointNearPoly = new JLabel("メートル以下");
    private final JPanel jPanelCenterCenterCenter = new JPanel();
    private final JPanel jPanelInsidePolygon = new JPanel();
    private final JCheckBox jCheckBoxSkipInsidePolygon = new JCheckBox("ポリゴンの内側ポイントは対象外");

    /**
     * @param file 初期化ファイル
     */
    SHPShpToTin1Dialog(String menuName, String classNameAction, File file,
            AppMediator appMediator) {

        // タイトル設定
        setTitle(menuName +
                " --- 「バッチ処理(複数メニュー指定)」対応");
        // Stored before jbInit and updateIni run, because updateIni builds its DialogInit from
        // menuName and classNameAction, and the chooser listeners read appMediator when clicked.
        this.menuName = menuName;
        this.classNameAction = classNameAction;
        this.appMediator = appMediator;

        // 各部品作成
        try {
            // An exception from building the widgets is printed and construction carries on to
            // load the settings.
            jbInit();
        } catch(Exception e) {
            e.printStackTrace();
        }

        // 初期化ファイルの読込
        updateIni(true, file);
    }

    /**
     * Builds and wires every widget: it sets defaults, groups radio buttons and attaches
     * listeners. Each selection control calls updateEnabled, so the dependent fields follow the
     * choice right away.
     */
    private void jbInit() throws Exception {

        // Modal, so the caller's setVisible blocks until processButtonOK or processButtonCancel
        // disposes the dialog; only then is isOK meaningful.
        setModal(true);

        // ＯＫ・キャンセルボタン
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonOK();
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonCancel();
            }
        });

        // 設定保存ボタン
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonInitSave();
            }
        });

        // 設定を開くボタン
        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonInitOpen();
            }
        });

        // Button row order is OK, Cancel, save settings, open settings; the help button is
        // appended at the end of jbInit and so comes last.
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        // The content pane holds jPanelCenter in the default centre slot and the button row on the
        // south side.
        getContentPane().setLayout(new BorderLayout(0, 0));
        getContentPane().add(jPanelCenter);
        jPanelCenter.setLayout(new BorderLayout(0, 0));
        jPanelCenter.add(jPanelCenterCenter, BorderLayout.CENTER);
        jPanelCenterCenter.setLayout(new BorderLayout(0, 0));
        buttonGroupElev.add(jRadioButtonElevIs3D);
        buttonGroupElev.add(jRadioButtonElevIsField);

        // Z値
        final JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(null, "Z値", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenterCenter.add(panel, BorderLayout.NORTH);
        jRadioButtonElevIs3D.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                updateEnabled();
            }
        });
        // Three rows of two cells: 3D plus filler, field radio plus field name, value radio plus
        // elevation value.
        panel.setLayout(new GridLayout(3, 2, 0, 0));
        jRadioButtonElevIs3D.setText("三次元のシェープ");
        // 3D is the default Z source until stored settings say otherwise.
        jRadioButtonElevIs3D.setSelected(true);
        panel.add(jRadioButtonElevIs3D);
        jRadioButtonElevIsField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                updateEnabled();
            }
        });
        panel.add(jLabelSpace);
        jRadioButtonElevIsField.setText("標高値のフィールド名");
        panel.add(jRadioButtonElevIsField);
        // Default attribute name read for Z when the field option is chosen; it is editable only
        // while that option is selected.
        jTextFieldElevFieldName.setText("原点Z");
        jTextFieldElevFieldName.setHorizontalAlignment(SwingConstants.LEFT);
        panel.add(jTextFieldElevFieldName);
        buttonGroupElev.add(jRadioButtonElevationValue);
        jRadioButtonElevationValue.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                updateEnabled();
            }
        });
        jRadioButtonElevationValue.setText("標高値を指定（メートル）");
        panel.add(jRadioButtonElevationValue);
        // Default fixed elevation in metres, used when the value option is chosen.
        jTextFieldElevationValue.setText("0.0");
        jTextFieldElevationValue.setHorizontalAlignment(SwingConstants.RIGHT);
        panel.add(jTextFieldElevationValue);
        // The format panel sits below the Z panel inside jPanelCenterCenter, with the edge-length
        // area between them in the centre slot.
        jPanelCenterCenter.add(jPanelFormatMain, BorderLayout.SOUTH);
        jPanelFormatMain.setBorder(new TitledBorder(null, "TINファイルの形式", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jRadioButtonFormatObj.setText("Wavefront(.obj)");
        jRadioButtonFormatObj.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                updateEnabled();
            }
        });
        // Text is the default format, so the vertex-order choices start enabled and the VRML
        // mapping choices start disabled once updateEnabled runs.
        jRadioButtonFormatTxt.setSelected(true);
        jRadioButtonFormatTxt.setText("テキスト(.txt)");
        jRadioButtonFormatTxt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                updateEnabled();
            }
        });
        // One column with as many rows as needed: text, its vertex-order panel, VRML, its
        // coordinate panel, DXF, OBJ, so each sub-option panel appears under its format.
        jPanelFormatMain.setLayout(new GridLayout(0, 1, 0, 0));
        buttonGroupFormatMain.add(jRadioButtonFormatTxt);
        jPanelFormatMain.add(jRadioButtonFormatTxt);
        jRadioButtonFormatWrl.setText("VRML(.wrl)");
        jRadioButtonFormatWrl.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelFormatTxt.setBorder(new TitledBorder(null, "三角形の頂点の順序", TitledBorder.LEADING, TitledBorder.TOP,
                null, null));
        jPanelFormatTxt.setLayout(gl_jPanelFormatTxt);
        gl_jPanelFormatTxt.setColumns(2);
        gl_jPanelFormatTxt.setRows(0);
        // Counter-clockwise as seen from above is the default vertex order for text output.
        jRadioButtonFormatTxtCounter.setSelected(true);
        jRadioButtonFormatTxtCounter.setText("上空からみて反時計回り");
        jRadioButtonFormatTxtClock.setText("上空からみて時計回り");
        buttonGroupFormatTxt.add(jRadioButtonFormatTxtClock);
        buttonGroupFormatTxt.add(jRadioButtonFormatTxtCounter);
        jPanelFormatTxt.add(jRadioButtonFormatTxtCounter, null);
        jPanelFormatTxt.add(jRadioButtonFormatTxtClock, null);
        jPanelFormatMain.add(jPanelFormatTxt);
        buttonGroupFormatMain.add(jRadioButtonFormatWrl);
        jPanelFormatMain.add(jRadioButtonFormatWrl);
        jPanelFormatWrl.setBorder(new TitledBorder(null, "座標の対応", TitledBorder.LEADING, TitledBorder.TOP,
                null, null));
        jPanelFormatWrl.setLayout(gridLayout6);
        gridLayout6.setColumns(2);
        gridLayout6.setRows(0);
        // Axis rotation is the default VRML coordinate mapping.
        jRadioButtonFormatWrlRotate.setSelected(true);
        jRadioButtonFormatWrlRotate.setText("座標軸回転(X,Y,Z)⇒(x,z,y)");
        jRadioButtonFormatWrlReverse.setText("南北符号反転(X,Y,Z)⇒(-z,x,y)");
        buttonGroupFormatWrl.add(jRadioButtonFormatWrlReverse);
        buttonGroupFormatWrl.add(jRadioButtonFormatWrlRotate);
        jPanelFormatWrl.add(jRadioButtonFormatWrlRotate, null);
        jPanelFormatWrl.add(jRadioButtonFormatWrlReverse, null);
        jPanelFormatMain.add(jPanelFormatWrl);
        jRadioButtonFormatDxf.setText("DXF(.dxf)");
        jRadioButtonFormatDxf.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                updateEnabled();
            }
        });
        buttonGroupFormatMain.add(jRadioButtonFormatDxf);
        jPanelFormatMain.add(jRadioButtonFormatDxf);
        buttonGroupFormatMain.add(jRadioButtonFormatObj);
        jPanelFormatMain.add(jRadioButtonFormatObj);
        jPanelCenterCenter.add(jPanelCenterCenterCenter, BorderLayout.CENTER);
        // Two rows in one column with only the edge-length panel added, so the second row stays
        // blank as spacing.
        jPanelCenterCenterCenter.setLayout(new GridLayout(2, 0, 0, 0));
        jPanelCenterCenterCenter.add(jPanelEdgeLength);
        jPanelEdgeLength.setBorder(new TitledBorder(null, "三角形の辺の最大長", TitledBorder.LEADING,
                TitledBorder.TOP, null, null));
        jCheckBoxEdgeLength.setText("最大辺長を指定(m)");
        jCheckBoxEdgeLength.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelEdgeLength.setLayout(new GridLayout(0, 2, 0, 0));
        jPanelEdgeLength.add(jCheckBoxEdgeLength);
        // Default maximum edge length in metres; getEdgeLength parses it whether or not the
        // checkbox is ticked.
        jTextFieldEdgeLength.setText("100.0");
        jTextFieldEdgeLength.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanelEdgeLength.add(jTextFieldEdgeLength);

        // ＳＨＰフォルダ入力
        final JPanel panel_1 = new JPanel();
        jPanelCenter.add(panel_1, BorderLayout.NORTH);
        // Rows hold the input folder panel, a spacer label, the near-line exclusion panel and the
        // inside-polygon panel.
        panel_1.setLayout(new GridLayout(5, 0, 0, 0));
        panel_1.add(jPanelOpenShp);
        jPanelOpenShp.setBorder(new TitledBorder(null, "シェープファイル入力フォルダ",
                TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jTextFieldOpenShp.setHorizontalAlignment(SwingConstants.LEFT);

        // 選択ボタン
        jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Reads the main frame from appMediator at click time and hands it, with the input
                // path field, to DialogOpen.selectOpenShp.
                DialogOpen.selectOpenShp(false, jTextFieldOpenShp, 0,
                        appMediator.getLandFrame());
            }
        });

        jPanelOpenShp.setLayout(new BorderLayout(0, 0));
        jButtonOpenShp.setText("選択...");
        jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
        jPanelOpenShp.add(jTextFieldOpenShp);
        panel_1.add(jLabelSpace0);
        final JPanel panel_2 = new JPanel();
        panel_2.setBorder(new TitledBorder(UIManager
                .getBorder("TitledBorder.border"),
                "ポリライン・ポリゴンの線に近いポイントは対象外", TitledBorder.LEADING,
                TitledBorder.TOP, null, new Color(0, 0, 0)));
        panel_1.add(panel_2);
        panel_2.setLayout(new BorderLayout(0, 0));

        jCheckBoxSkipPointNearPoly.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                updateEnabled();
            }
        });
        panel_2.add(jCheckBoxSkipPointNearPoly, BorderLayout.WEST);

        // Default exclusion distance in metres, enabled only while the checkbox on its left is
        // ticked.
        jTextFieldSkipPointNearPoly.setText("10.0");
        jTextFieldSkipPointNearPoly.setHorizontalAlignment(SwingConstants.RIGHT);
        panel_2.add(jTextFieldSkipPointNearPoly, BorderLayout.CENTER);

        panel_2.add(jLabelSkipPointNearPoly, BorderLayout.EAST);

        jPanelInsidePolygon.setBorder(new TitledBorder(UIManager
                .getBorder("TitledBorder.border"),
                "ポリゴンの内側ポイントは対象外", TitledBorder.LEADING,
                TitledBorder.TOP, null, new Color(0, 0, 0)));
        panel_1.add(jPanelInsidePolygon);
        jPanelInsidePolygon.setLayout(new GridLayout(1, 0, 0, 0));
        jPanelInsidePolygon.add(jCheckBoxSkipInsidePolygon);

        jPanelCenter.add(jPanelCenterSouth, BorderLayout.SOUTH);
        // A spacer row above the output file panel, separating it from the format settings.
        jPanelCenterSouth.setLayout(new GridLayout(2, 0, 0, 0));
        jPanelCenterSouth.add(jLabelSpace1);
        jPanelCenterSouth.add(jPanelSaveTin);
        jPanelSaveTin.setBorder(new TitledBorder(UIManager
                .getBorder("TitledBorder.border"),
                "TINファイル出力ファイル", TitledBorder.LEADING,
                TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelSaveTin.setLayout(borderLayout7);
        jTextFieldSaveTin.setHorizontalAlignment(SwingConstants.LEFT);

        // 選択ボタン
        jButtonSaveTin.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Hands the output path field and the main frame to DialogSave.selectSaveAny;
                // getSaveTin adds the format's extension to this path later if it lacks one.
                DialogSave.selectSaveAny(true, jTextFieldSaveTin,
                        appMediator.getLandFrame());
            }
        });

        jButtonSaveTin.setText("選択...");
        jPanelSaveTin.add(jButtonSaveTin, BorderLayout.EAST);
        jPanelSaveTin.add(jTextFieldSaveTin, BorderLayout.CENTER);
        getContentPane().add(jPanelSouth, BorderLayout.SOUTH);


        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // Opens help under a key equal to this class's simple name.
                DialogHelp.processHelp("SHPShpToTin1Dialog");
            }
        });
        jPanelSouth.add(jButtonHelp);
    }

    /**
     * 画面の初期値を読み込みまたは更新<BR>
     * 
     * @param read true=読み込み、false=更新（ファイル保存）
     * @param file nullの場合はデフォルトの場所、違う場合はファイルを指定
     */
    void updateIni(boolean read, File file) {

        // 初期化ファイルの読み込み・更新
        DialogInit dialogInit = new DialogInit(menuName, classNameAction);

        // Loading must come before the per-widget calls below, which then copy the loaded values
        // into the widgets; a null file means the default location, otherwise the chosen path with
        // appMediator's report.
        if (read) {
            if (file == null) {
                dialogInit.readFile();
            } else {
                dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        }

        // One list serves both reading and writing, each widget paired with its own key; a new
        // control must be added here with a distinct key to be loaded and saved.
        dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", read);
        dialogInit.updateIni(jCheckBoxSkipPointNearPoly, "jCheckBoxSkipPointNearPoly", read);
        dialogInit.updateIni(jTextFieldSkipPointNearPoly, "jTextFieldSkipPointNearPoly", read);
        dialogInit.updateIni(jCheckBoxSkipInsidePolygon, "jCheckBoxSkipInsidePolygon", read);
        dialogInit.updateIni(jRadioButtonElevIs3D, "jRadioButtonElevIs3D", read);
        dialogInit.updateIni(jRadioButtonElevIsField, "jRadioButtonElevIsField", read);
        dialogInit.updateIni(jTextFieldElevFieldName, "jTextFieldElevFieldName", read);
        dialogInit.updateIni(jRadioButtonElevationValue, "jRadioButtonElevationValue", read);
        dialogInit.updateIni(jTextFieldElevationValue, "jTextFieldElevationValue", read);
        dialogInit.updateIni(jCheckBoxEdgeLength, "jCheckBoxEdgeLength", read);
        dialogInit.updateIni(jTextFieldEdgeLength, "jTextFieldEdgeLength", read);
        dialogInit.updateIni(jRadioButtonFormatWrl, "jRadioButtonFormatWrl", read);
        dialogInit.updateIni(jRadioButtonFormatObj, "jRadioButtonFormatObj", read);
        dialogInit.updateIni(jRadioButtonFormatTxtClock, "jRadioButtonFormatTxtClock", read);
        dialogInit.updateIni(jRadioButtonFormatTxtCounter, "jRadioButtonFormatTxtCounter", read);
        dialogInit.updateIni(jRadioButtonFormatWrlRotate, "jRadioButtonFormatWrlRotate", read);
        dialogInit.updateIni(jRadioButtonFormatWrlReverse, "jRadioButtonFormatWrlReverse", read);
        dialogInit.updateIni(jRadioButtonFormatDxf, "jRadioButtonFormatDxf", read);
        dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", read);
        dialogInit.updateIni(jTextFieldSaveTin, "jTextFieldSaveTin", read);

        // When writing, the file is saved only after every widget value has been collected. When
        // reading, the enabled state is recomputed from the loaded selections.
        if (!read) {
            if (file == null) {
                dialogInit.saveFile();
            } else {
                dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        } else {
            updateEnabled();
        }
    }

    /**
     * 使用不可を設定
     */
    private void updateEnabled() {

        // ポリライン・ポリゴンの線に近いポイントは対象外
        boolean enabled = jCheckBoxSkipPointNearPoly.isSelected();
        jTextFieldSkipPointNearPoly.setEnabled(enabled);
        jLabelSkipPointNearPoly.setEnabled(enabled);

        // Ｚ値のフィールド名
        jTextFieldElevFieldName.setEnabled(jRadioButtonElevIsField.isSelected());

        // Ｚ値のテキスト
        jTextFieldElevationValue.setEnabled(jRadioButtonElevationValue.isSelected());

        // 三角形の辺の最大長
        jTextFieldEdgeLength.setEnabled(jCheckBoxEdgeLength.isSelected());

        // 三角形の頂点の順序
        jRadioButtonFormatTxtClock.setEnabled(jRadioButtonFormatTxt.isSelected());
        jRadioButtonFormatTxtCounter.setEnabled(jRadioButtonFormatTxt.isSelected());

        // 座標の対応
        jRadioButtonFormatWrlRotate.setEnabled(jRadioButtonFormatWrl.isSelected());
        jRadioButtonFormatWrlReverse.setEnabled(jRadioButtonFormatWrl.isSelected());
    }

    /**
     * 初期化
     */
    void initialize() {
        // Clears the result before the dialog is shown again, so a stale OK from an earlier
        // showing is not read as a new one.
        isOK = false;
    }

    /**
     * ボタン処理＝ＯＫ
     * 
     * @return true（ＯＫの場合）、false(キャンセル)
     */
    boolean isOK() {
        return isOK;
    }

    /**
     * ＳＨＰフォルダ
     */
    String getOpenShp() {
        return jTextFieldOpenShp.getText();
    }

    /**
     * ポリライン・ポリゴンの線に近いポイントは対象外
     */
    boolean isSkipPointNearPoly() {
        return jCheckBoxSkipPointNearPoly.isSelected();
    }

    /**
     * 距離（使用不可または未入力の場合は0）
     */
    double getSkipPointNearPoly() {
        // Unticked gives 0 no matter what the field holds, e.g. unticked with "10.0" returns 0,
        // while ticked returns 10.0.
        if (!jCheckBoxSkipPointNearPoly.isSelected()) {
            return 0;
        }
        String text = jTextFieldSkipPointNearPoly.getText();
        // An empty field also yields 0 rather than being parsed.
        if (text == null || text.length() == 0) {
            return 0;
        }
        return StringUtil.parseDouble(text);
    }

    /**
     * ポリゴンの内側ポイントは対象外
     */
    boolean isSkipInsidePolygon() {
        return jCheckBoxSkipInsidePolygon.isSelected();
    }

    /**
     * 最大辺長
     */
    boolean isEdgeLength() {
        return jCheckBoxEdgeLength.isSelected();
    }

    /**
     * 最大辺長の値
     */
    double getEdgeLength() {
        // The checkbox is not consulted, so callers check isEdgeLength first; checkValid requires
        // a positive number only when the checkbox is ticked.
        String text = jTextFieldEdgeLength.getText();
        return StringUtil.parseDouble(text);
    }

    /**
     * Z値が3D
     */
    boolean isElevIs3D() {
        return jRadioButtonElevIs3D.isSelected();
    }

    /**
     * Z値がフィールド
     */
    boolean isElevIsField() {
        return jRadioButtonElevIsField.isSelected();
    }

    /**
     * Z値のフィールド名
     */
    String getElevFieldName() {
        return jTextFieldElevFieldName.getText();
    }

    /**
     * Z値が値を指定
     */
    boolean isElevationValue() {
        return jRadioButtonElevationValue.isSelected();
    }

    /**
     * Z値の値
     */
    double getElevationValue() {
        // Parses the field as it stands, whichever Z option is selected; callers check
        // isElevationValue first.
        return StringUtil.parseDouble(jTextFieldElevationValue.getText());
    }

    /**
     * 形式がテキスト
     */
    boolean isFormatTxt() {
        return jRadioButtonFormatTxt.isSelected();
    }

    /**
     * 形式がＶＲＭＬ
     */
    boolean isFormatWrl() {
        return jRadioButtonFormatWrl.isSelected();
    }

    /**
     * 形式がＤＸＦ
     */
    boolean isFormatDxf() {
        return jRadioButtonFormatDxf.isSelected();
    }

    /**
     * 形式がＯＢＪ
     */
    boolean isFormatObj() {
        return jRadioButtonFormatObj.isSelected();
    }

    /**
     * 座標変換が座標軸回転
     */
    boolean isWrlRotate() {
        return jRadioButtonFormatWrlRotate.isSelected();
    }

    /**
     * 座標変換が南北符号反転
     */
    boolean isWrlReverse() {
        return jRadioButtonFormatWrlReverse.isSelected();
    }

    /**
     * テキスト頂点順序反時計回り
     */
    boolean isTxtCounter() {
        return jRadioButtonFormatTxtCounter.isSelected();
    }

    /**
     * テキスト頂点順序時計回り
     */
    boolean isTxtClock() {
        return jRadioButtonFormatTxtClock.isSelected();
    }

    /**
     * ＴＩＮファイル（拡張子を必要に応じて付加、未入力の場合はnull）
     */
    String getSaveTin() {
        // Returns null for an empty path, and checkValid rejects that case before OK can succeed.
        String name = jTextFieldSaveTin.getText();
        if (name == null || name.length() == 0) {
            return null;
        }

        // 拡張子
        if (jRadioButtonFormatTxt.isSelected() &&
                !StringUtil.isSameExtension(name, "txt")) {
            name = name + ".txt";
        }
        if (jRadioButtonFormatWrl.isSelected() &&
                !StringUtil.isSameExtension(name, "wrl")) {
            name = name + ".wrl";
        }
        if (jRadioButtonFormatDxf.isSelected() &&
                !StringUtil.isSameExtension(name, "dxf")) {
            name = name + ".dxf";
        }
        if (jRadioButtonFormatObj.isSelected() &&
                !StringUtil.isSameExtension(name, "obj")) {
            name = name + ".obj";
        }
        return name;
    }

    /**
     * 有効性チェック
     */
    private boolean checkValid() {

        // シェープファイル入力フォルダ（必須）
        if (!SwingUtil.checkString(menuName, "シェープファイル入力フォルダ",
                jTextFieldOpenShp)) {
            return false;
        }

        // ＴＩＮファイル出力ファイル（必須）
        if (!SwingUtil.checkString(menuName, "TINファイル出力フォルダ",
                jTextFieldSaveTin)) {
            return false;
        }

        // 辺長
        if (jCheckBoxEdgeLength.isSelected() &&
                !SwingUtil.checkPositiveDouble(menuName, "最大辺長",
                        jTextFieldEdgeLength)) {
            return false;
        }

        // Ｚ値のフィールド名
        if (jRadioButtonElevIsField.isSelected() &&
                !SwingUtil.checkString(menuName, "標高値のフィールド名",
                        jTextFieldElevFieldName)) {
            return false;
        }

        return true;
    }

    /**
     * 親の中心にダイアログを配置
     */
    void setLocationToCenter(final JFrame parent) {

        // Centres on the parent, e.g. parent at (100,50) sized 800x600 and dialog 400x300 gives
        // (300,200).
        Dimension dialogSize = this.getSize();
        Dimension frameSize = parent.getSize();
        Dimension screenSize = this.getToolkit().getScreenSize();
        Point loc = parent.getLocation();
        loc.translate((frameSize.width - dialogSize.width) / 2,
                (frameSize.height - dialogSize.height) / 2);

        // 画面からはみ出さない
        loc.x = Math.max(0, Math.min(loc.x, screenSize.width - this.getSize().width));
        loc.y = Math.max(0, Math.min(loc.y, screenSize.height - this.getSize().height));
        this.setLocation(loc.x, loc.y);
    }

    /**
     * ボタン処理＝ＯＫ
     */
    private void processButtonOK() {

        // An invalid form leaves the dialog open with isOK unchanged, so the user can correct it.
        if (!checkValid()) {
            return;
        }

        // 更新する（初期化ファイルへ書き込み）
        updateIni(false, null);

        // Set only after validation and saving, then dispose releases the modal wait in the
        // caller.
        isOK = true;
        this.dispose();
    }

    /**
     * 終了
     */
    private void processButtonCancel() {

        // Closes without saving anything, so edits made in this session are not stored.
        isOK = false;
        this.dispose();
    }

    /**
     * ボタン処理＝設定を保存
     */
    private void processButtonInitSave() {
        // A null result is ignored; otherwise every widget value is written to the chosen file,
        // and the default store is left untouched.
        File file = DialogInit.getFileSave(menuName, this);
        if (file != null) {
            updateIni(false, file);
        }
    }

    /**
     * ボタン処理＝設定を開く
     */
    private void processButtonInitOpen() {
        // A chosen file overwrites the widget values and recomputes the enabled state; the dialog
        // stays open and isOK is not changed.
        File file = DialogInit.getFileOpen(menuName, this);
        if (file != null) {
            updateIni(true, file);
        }
    }
}
