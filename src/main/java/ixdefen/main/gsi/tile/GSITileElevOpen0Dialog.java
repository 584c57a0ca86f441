/*
 * Builds and runs a modal dialog that gathers the options for loading elevation tiles: one of
 * eight tile sources with a zoom level, a plane rectangular coordinate system number, a reference
 * point and the size of a square around it, and whether to create points, a TIN and contour lines,
 * with their display options. The constructor lays out the controls in jbInit, fills the two
 * numeric combo boxes, then loads saved settings through DialogInit and refreshes which controls
 * are enabled. The controls themselves hold all state: updateIni copies it to or from a DialogInit
 * store, updateEnabled derives enabled flags from it, and the package-private getters turn it into
 * values such as site names, zoom levels, offsets and contour steps. A caller shows the dialog,
 * which blocks until OK or Cancel disposes it, then checks isOK and reads the getters; OK first
 * validates the square size and saves the settings.
 */
package ixdefen.main.gsi.tile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 地理院タイルの標高を開く　ダイアログ
 */
public class GSITileElevOpen0Dialog extends JDialog
{
    private static final long serialVersionUID = 1L;

    /**
     * コンストラクタ
     *
     * @param menuName         メニュー名
     * @param classNameAction  動作のクラス名
     */
    public GSITileElevOpen0Dialog(String menuName,
                                  String classNameAction,
                                  File file,
                                  AppMediator appMediator) {

        // Uses the no-argument JDialog constructor, so the dialog has no specified owner frame;
        // its position is set separately through setLocationToCenter.
        super();

        // The title is the menu name followed by a fixed suffix naming the batch open mode the
        // dialog supports.
        this.setTitle(menuName + " --- 「開く バッチ処理(複数メニュー指定)」対応");

        // These three fields must be set before updateIni runs at the end of the constructor,
        // because it builds its DialogInit from menuName and classNameAction and, when a file is
        // given, passes appMediator's land report.
        this.menuName = menuName;
        this.classNameAction = classNameAction;
        this.appMediator = appMediator;

        // If jbInit throws, the stack trace is printed and construction carries on, so the
        // remaining steps run against whatever part of the layout was built.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The combo boxes are empty while jbInit lays them out; they are filled here so they
        // already hold their nine items when the stored settings are applied in the next step.
        initComboBox();

        // Reads stored settings into the controls, from the default location when file is null and
        // from the given file otherwise, and because in is true it finishes by calling
        // updateEnabled.
        updateIni(true, file);
    }

    /**
     * menuName is used as the title prefix, as part of the DialogInit identity, as the first
     * argument of the square-size check and as the argument to the settings file choosers.
     */
    private String menuName;
    /**
     * classNameAction is only handed to DialogInit, next to menuName, each time updateIni runs.
     */
    private String classNameAction;
    /**
     * Starts false as a Java boolean field; only processButtonOk sets it true, after validation
     * and saving, while Cancel and initialize set it back to false.
     */
    private boolean isOK;

    /**
     * Supplies the parent frame for the colour chooser, the land report passed when a chosen
     * settings file is read or written, and the reference point copied by processReferencePoint.
     */
    private AppMediator appMediator;

    /**
     * Wires listeners and builds the layout: a south strip of five buttons, and a centre area
     * whose west column holds the eight tile-source rows plus the coordinate inputs and whose
     * centre column holds the point, TIN and contour options. The selections made here are what
     * the dialog shows when no stored setting overrides them.
     */
    private void jbInit() throws Exception {
        jButtonOk.setText("OK");
        // OK and Cancel both route through methods that set isOK and dispose the dialog; only OK
        // validates the input and saves the settings.
        jButtonOk.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { processButtonOk(); }});
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { processButtonCancel(); }});
        // Closing the window disposes the dialog without touching isOK or saving, so it acts like
        // Cancel whenever isOK was still false from the field default or initialize.
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Being modal, setVisible(true) blocks the caller until one of the dispose calls runs,
        // which is what lets the caller read isOK and the getters straight after.
        this.setModal(true);
        jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
        // The reference-point row later gets GridLayout(0, 5), giving five equal cells: the Y
        // field, the X field, the Z field, an arrow label and the fetch button, in that add order.
        jPanelReferencePoint.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "参照点の座標（測量X、測量Y、標高）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCoordSystemNumber.setBorder(new TitledBorder(null,
                "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
        // The Y field is added to the row before the X field; getReferencePoint reads each field
        // by name, so the on-screen order has no effect on the Point3d it builds.
        jTextFiledReferencePointY.setText("-58838.302"); //Y、X、Z
        jTextFiledReferencePointY.setHorizontalAlignment(JTextField.RIGHT);
        jPanelReferencePoint.add(jTextFiledReferencePointY);
        jTextFiledReferencePointX.setHorizontalAlignment(JTextField.RIGHT);
        jTextFiledReferencePointX.setText("-16668.937");
        jPanelReferencePoint.add(jTextFiledReferencePointX);
        jTextFiledReferencePointZ.setText("0.200");
        jTextFiledReferencePointZ.setHorizontalAlignment(JTextField.RIGHT);
        jPanelReferencePoint.add(jTextFiledReferencePointZ);
        // The fetch button replaces all three coordinate fields with the application's first
        // reference point, or leaves them unchanged when none is available.
        jButtonReferencePoint.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { processReferencePoint(); }});
        jLabelReferPoint.setHorizontalAlignment(JLabel.CENTER);
        jPanelReferencePoint.add(jLabelReferPoint);
        jButtonReferencePoint.setText("参照点から取得");
        jPanelReferencePoint.add(jButtonReferencePoint);
        jPanelSquareSize.setBorder(new TitledBorder(null,
                "参照点を中心とする正方形の幅と高さ(メートル)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        // The default square size of 100.0 passes checkValid, which accepts only a positive number
        // in this field.
        jTextFieldSquareSize.setText("100.0");
        jTextFieldSquareSize.setHorizontalAlignment(JTextField.RIGHT);
        jPanelSquareSize.add(jTextFieldSquareSize);
        jPanelMemoString.setBorder(new TitledBorder(null, "メモ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        // The memo text is stored and restored with the other settings through updateIni.
        jTextFieldMemoString.setText("https://maps.gsi.go.jp/development/demtile.html の図の位置");
        jPanelMemoString.add(jTextFieldMemoString);
        jPanelCreatePoint.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ポイント", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenterCenter.add(jPanelCreatePoint);
        // Each checkbox and each source radio calls updateEnabled on every click, so the dependent
        // controls follow the selection at once.
        jCheckBoxCreatePoint.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { updateEnabled(); }});
        // Points are on by default, while the TIN and contour checkboxes start cleared, leaving
        // their options disabled after the first updateEnabled.
        jCheckBoxCreatePoint.setSelected(true);
        jPanelCreatePoint.add(jCheckBoxCreatePoint);
        // The single-colour row uses BorderLayout to put its radio on the left, the colour swatch
        // in the middle and the chooser button on the right.
        jPanelPointColorSingle.setLayout(new BorderLayout());
        buttonGroupPointColor.add(jRadioButtonPointColorSingle);
        jPanelPointColorSingle.setBorder(new TitledBorder(null, "点の表示色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelPointColorSingle.add(jRadioButtonPointColorSingle, java.awt.BorderLayout.WEST);
        jTextFieldPointColorSingle.setHorizontalAlignment(JTextField.RIGHT);
        // The swatch field is not editable; its background colour is the stored single point
        // colour, read by getPointColor and saved through updateIniBackgroundColor, starting as
        // cyan.
        jTextFieldPointColorSingle.setEditable(false);
        jTextFieldPointColorSingle.setBackground(Color.CYAN);
        jPanelPointColorSingle.add(jTextFieldPointColorSingle, java.awt.BorderLayout.CENTER);
        jButtonPointColorSingle.addActionListener(new java.awt.event.ActionListener() {

                // Opens a colour chooser seeded with the swatch's current colour;
                // JColorChooser.showDialog returns null when the user cancels, in which case the
                // swatch keeps its colour.
                public void actionPerformed(ActionEvent e) {
                    Color color = jTextFieldPointColorSingle.getBackground();

                    // The chooser is parented on the land frame fetched from appMediator at the
                    // moment of the click.
                    Color ret = JColorChooser.showDialog(appMediator.getLandFrame(), "色", color);

                    if (ret != null) {
                        jTextFieldPointColorSingle.setBackground(ret);
                    }
                }
            });
        jButtonPointColorSingle.setText("表示色...");
        jPanelPointColorSingle.add(jButtonPointColorSingle, java.awt.BorderLayout.EAST);
        jPanelCenterCenter.add(jPanelPointColorSingle);
        jPanelPointColorHue0.setLayout(new BorderLayout());
        jPanelPointColorHue0.setBorder(new TitledBorder(null, "点の表示色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        buttonGroupPointColor.add(jRadioButtonPointColorHue0);
        // The three colour-mode radios share buttonGroupPointColor, so selecting one clears the
        // other two; the mode that colours by the Z range of the files opened together is the
        // default.
        jRadioButtonPointColorHue0.setSelected(true);
        jPanelCenterCenter.add(jPanelPointColorHue0);
        jPanelPointColorHue0.add(jRadioButtonPointColorHue0, java.awt.BorderLayout.WEST);
        jPanelPointColorHue1.setBorder(new TitledBorder(null, "点の表示色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenterCenter.add(jPanelPointColorHue1);
        // The range-based colour row packs its radio, the minimum and maximum elevation fields and
        // the tint-count combo into four cells; the field defaults give a range of 0.0 to 100.0.
        buttonGroupPointColor.add(jRadioButtonPointColorHue1);
        jPanelPointColorHue1.add(jRadioButtonPointColorHue1);
        jTextFieldHueMinZ.setText("0.0");
        jTextFieldHueMinZ.setHorizontalAlignment(JTextField.RIGHT);
        jTextFieldHueMinZ.setColumns(10);
        jPanelPointColorHue1.add(jTextFieldHueMinZ);
        jTextFieldHueMaxZ.setText("100.0");
        jTextFieldHueMaxZ.setHorizontalAlignment(JTextField.RIGHT);
        jTextFieldHueMaxZ.setColumns(10);
        jPanelPointColorHue1.add(jTextFieldHueMaxZ);
        jPanelPointColorHue1.add(jComboBoxPointColorHue1);
        // The point-size combo sits alone in a seven-column grid set later, so it takes one
        // seventh of the row width.
        jPanelPointSize.setBorder(new TitledBorder(null, "点の表示サイズ(ドット)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenterCenter.add(jPanelPointSize);
        jPanelPointSize.add(jComboBoxPointSize);
        // Help opens the page keyed by this dialog's class name through DialogHelp.
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { DialogHelp.processHelp("GSITileElevOpen0Dialog"); }});
        // The save and open buttons let the user pick a settings file explicitly; both leave the
        // dialog open and leave isOK unchanged.
        jButtonInitSave.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { processButtonInitSave();}});
        jButtonInitSave.setText("設定を保存");
        jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { processButtonInitOpen();}});
        getContentPane().setLayout(new BorderLayout());
        jButtonInitOpen.setText("設定を開く");
        jPanelMain.setLayout(new BorderLayout());
        // The south strip keeps JPanel's default FlowLayout, so the buttons appear left to right
        // in add order: OK, Cancel, save, open, help.
        jPanelSouth.add(jButtonOk, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave);
        jPanelSouth.add(jButtonInitOpen);
        jPanelSouth.add(jButtonHelp);
        jPanelMain.add(jPanelSouth, BorderLayout.SOUTH);
        getContentPane().add(jPanelMain);
        // Every tile-source row follows the same pattern: a titled panel, a 選択 radio in the shared
        // buttonGroupType so that only one source can be chosen, and zoom radios in a group of
        // their own, so each source keeps its own zoom choice while another source is active.
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5a.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "https://cyberjapandata.gsi.go.jp/xyz/dem5a/ （DEM5A テキスト形式）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenterWest.add(jPanel_cyberjapandata_gsi_go_jp_xyz_dem5a);
        buttonGroupType.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_xx);
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_xx.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { updateEnabled(); } });
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5a.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_xx);
        buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5a_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_12);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5a.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_12);
        buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5a_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_13);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5a.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_13);
        buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5a_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_14);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5a.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_14);
        buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5a_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_15);
        // Zoom 15 is preselected for this source; every source group preselects one zoom, so
        // getZoomLevel finds a selection whichever source is chosen later.
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_15.setSelected(true);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5a.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_15);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5b.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "https://cyberjapandata.gsi.go.jp/xyz/dem5b/ （DEM5B テキスト形式）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenterWest.add(jPanel_cyberjapandata_gsi_go_jp_xyz_dem5b);
        buttonGroupType.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_xx);
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_xx.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { updateEnabled(); } });
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5b.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_xx);
        buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5b_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_12);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5b.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_12);
        buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5b_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_13);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5b.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_13);
        buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5b_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_14);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5b.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_14);
        buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5b_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_15);
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_15.setSelected(true);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5b.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_15);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "https://cyberjapandata.gsi.go.jp/xyz/dem/ （DEM10B テキスト形式）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenterWest.add(jPanel_cyberjapandata_gsi_go_jp_xyz_dem);
        buttonGroupType.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_xx);
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_xx.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { updateEnabled(); } });
        // This source is the default choice in buttonGroupType; no other source radio is
        // preselected.
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_xx.setSelected(true);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_xx);
        buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_12);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_12);
        buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_13);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_13);
        buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_14);
        // This source offers zooms 12 to 14 only, with 14 preselected.
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_14.setSelected(true);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_14);
        // Blank labels fill single rows of the centre column, separating the point block from the
        // TIN block and the TIN block from the contour block.
        jPanelCenterCenter.add(jLabelSpace1);
        jPanelCreateTin.setBorder(new TitledBorder(null, "TIN", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenterCenter.add(jPanelCreateTin);
        jCheckBoxCreateTin.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { updateEnabled(); } });
        jPanelCreateTin.add(jCheckBoxCreateTin);
        JPanelTriPointSquare.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "タイルの四角形内に三角ポリゴンを発生する方法", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenterCenter.add(JPanelTriPointSquare);
        buttonGroupTriPointSquare.add(jRadioButtonTriPointSquareTwo);
        // Two triangles per tile square is the default; isTriPointSquareFour reports whether the
        // other choice was made.
        jRadioButtonTriPointSquareTwo.setSelected(true);
        JPanelTriPointSquare.add(jRadioButtonTriPointSquareTwo);
        buttonGroupTriPointSquare.add(jRadioButtonTriPointSquareFour);
        JPanelTriPointSquare.add(jRadioButtonTriPointSquareFour);
        jPanelOffset.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "オフセット（TINの表示位置を下げる、単位はメートル、デフォルトは-0.1）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenterCenter.add(jPanelOffset);
        // Ten columns put all ten offset radios on one row.
        jPanelOffset.setLayout(new GridLayout(0, 10, 0, 0));
        buttonGroupOffset.add(jRadioButtonOffsetMinus000000);
        jPanelOffset.add(jRadioButtonOffsetMinus000000);
        buttonGroupOffset.add(jRadioButtonOffsetMinus000010);
        jPanelOffset.add(jRadioButtonOffsetMinus000010);
        buttonGroupOffset.add(jRadioButtonOffsetMinus000020);
        jPanelOffset.add(jRadioButtonOffsetMinus000020);
        buttonGroupOffset.add(jRadioButtonOffsetMinus000050);
        jPanelOffset.add(jRadioButtonOffsetMinus000050);
        buttonGroupOffset.add(jRadioButtonOffsetMinus000100);
        // The -0.1 m offset is preselected, matching the default stated in the panel title.
        jRadioButtonOffsetMinus000100.setSelected(true);
        jPanelOffset.add(jRadioButtonOffsetMinus000100);
        buttonGroupOffset.add(jRadioButtonOffsetMinus000200);
        jPanelOffset.add(jRadioButtonOffsetMinus000200);
        buttonGroupOffset.add(jRadioButtonOffsetMinus000500);
        jPanelOffset.add(jRadioButtonOffsetMinus000500);
        buttonGroupOffset.add(jRadioButtonOffsetMinus001000);
        jPanelOffset.add(jRadioButtonOffsetMinus001000);
        buttonGroupOffset.add(jRadioButtonOffsetMinus002000);
        jPanelOffset.add(jRadioButtonOffsetMinus002000);
        buttonGroupOffset.add(jRadioButtonOffsetMinus005000);
        jPanelOffset.add(jRadioButtonOffsetMinus005000);
        jPanelCenterCenter.add(jLabelSpace2);
        jPanelCreateContour.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "等高線", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenterCenter.add(jPanelCreateContour);
        jCheckBoxCreateContour.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { updateEnabled(); } });
        jPanelCreateContour.add(jCheckBoxCreateContour);
        jPanelContourStep.setBorder(new TitledBorder(null, "等高線の間隔（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenterCenter.add(jPanelContourStep);
        // Adding a radio to a panel and to its group is independent of order, which is why the
        // contour rows mix the two orders without effect.
        jPanelContourStep.add(jRadioButtonContourStepMain001000);
        buttonGroupContourStepMain.add(jRadioButtonContourStepMain001000);
        buttonGroupContourStepMain.add(jRadioButtonContourStepMain002000);
        jPanelContourStep.add(jRadioButtonContourStepMain002000);
        jPanelContourStep.add(jRadioButtonContourStepMain005000);
        buttonGroupContourStepMain.add(jRadioButtonContourStepMain005000);
        buttonGroupContourStepMain.add(jRadioButtonContourStepMain010000);
        // The 10 m contour interval is preselected.
        jRadioButtonContourStepMain010000.setSelected(true);
        jPanelContourStep.add(jRadioButtonContourStepMain010000);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem_png.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "https://cyberjapandata.gsi.go.jp/xyz/dem_png/ （DEM10B PNG形式）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenterWest.add(jPanel_cyberjapandata_gsi_go_jp_xyz_dem_png);
        buttonGroupType.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_xx);
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_xx.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { updateEnabled(); } });
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_xx);
        buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_12);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_12);
        buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_13);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_13);
        buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_14);
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_14.setSelected(true);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_14);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5a_png.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "https://cyberjapandata.gsi.go.jp/xyz/dem5a_png/ （DEM5A PNG形式）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenterWest.add(jPanel_cyberjapandata_gsi_go_jp_xyz_dem5a_png);
        buttonGroupType.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_xx);
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_xx.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { updateEnabled(); } });
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5a_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_xx);
        buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5a_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_12);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5a_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_12);
        buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5a_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_13);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5a_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_13);
        buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5a_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_14);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5a_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_14);
        buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5a_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_15);
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_15.setSelected(true);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5a_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_15);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5b_png.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "https://cyberjapandata.gsi.go.jp/xyz/dem5b_png/ （DEM5B PNG形式）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenterWest.add(jPanel_cyberjapandata_gsi_go_jp_xyz_dem5b_png);
        buttonGroupType.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_xx);
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_xx.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { updateEnabled(); } });
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5b_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_xx);
        buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5b_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_12);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5b_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_12);
        buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5b_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_13);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5b_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_13);
        buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5b_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_14);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5b_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_14);
        buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5b_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_15);
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_15.setSelected(true);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5b_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_15);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5c_png.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "https://cyberjapandata.gsi.go.jp/xyz/dem5c_png/ （DEM5C PNG形式）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenterWest.add(jPanel_cyberjapandata_gsi_go_jp_xyz_dem5c_png);
        buttonGroupType.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_xx);
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_xx.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { updateEnabled(); } });
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5c_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_xx);
        buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5c_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_12);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5c_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_12);
        buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5c_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_13);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5c_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_13);
        buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5c_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_14);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5c_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_14);
        buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5c_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_15);
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_15.setSelected(true);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5c_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_15);
        // The centre panel goes into the WEST region of jPanelMain, so it keeps its preferred
        // width rather than stretching with the dialog.
        jPanelMain.add(jPanelCenter, BorderLayout.WEST);
        jPanelCenter.setLayout(new BorderLayout());
        jPanelCenter.add(jPanelCenterWest, BorderLayout.WEST);
        // Thirteen rows hold, in add order, the eight source panels, the empty jPanelSpace, then
        // the coordinate system, reference point, square size and memo panels; GridLayout places
        // components by their order, so setting the layout after some adds changes nothing.
        jPanelCenterWest.setLayout(new GridLayout(13, 0, 0, 0));
        // Seven columns fit the widest source row, dem1a_png, which has a select radio and six
        // zoom radios; shorter rows leave trailing cells empty so the zoom buttons of different
        // sources line up.
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5a.setLayout(new GridLayout(0, 7, 0, 0));
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5b.setLayout(new GridLayout(0, 7, 0, 0));
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem.setLayout(new GridLayout(0, 7, 0, 0));
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem_png.setLayout(new GridLayout(0, 7, 0, 0));
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5a_png.setLayout(new GridLayout(0, 7, 0, 0));
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5b_png.setLayout(new GridLayout(0, 7, 0, 0));
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5c_png.setLayout(new GridLayout(0, 7, 0, 0));
        // This source is the only one offering zooms 16 and 17, giving it six zoom radios from 12
        // to 17.
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem1a_png.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "https://cyberjapandata.gsi.go.jp/xyz/dem1a_png/ （DEM1A PNG形式）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenterWest.add(jPanel_cyberjapandata_gsi_go_jp_xyz_dem1a_png);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem1a_png.setLayout(new GridLayout(0, 7, 0, 0));
        buttonGroupType.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_xx);
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_xx.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { updateEnabled(); } });
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem1a_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_xx);
        buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem1a_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_12);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem1a_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_12);
        buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem1a_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_13);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem1a_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_13);
        buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem1a_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_14);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem1a_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_14);
        buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem1a_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_15);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem1a_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_15);
        buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem1a_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_16);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem1a_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_16);
        buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem1a_png_xx.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_17);
        // Zoom 17 is preselected for this source.
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_17.setSelected(true);
        jPanel_cyberjapandata_gsi_go_jp_xyz_dem1a_png.add(jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_17);
        jPanelCenterWest.add(jPanelSpace);
        // SwingUtil fills the coordinate system combo; selecting index 8 makes
        // getCoordSystemNumber return 9 until a stored setting changes it.
        SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
        jComboBoxCoordSystemNumber.setSelectedIndex(8);
        jPanelCenterWest.add(jPanelCoordSystemNumber);
        jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
        jPanelCenterWest.add(jPanelReferencePoint);
        jPanelReferencePoint.setLayout(new GridLayout(0, 5, 0, 0));
        jPanelCenterWest.add(jPanelSquareSize);
        // The square-size row uses five columns for its single field, so the field takes the first
        // fifth of the row.
        jPanelSquareSize.setLayout(new GridLayout(0, 5, 0, 0));
        jTextFieldMemoString.setColumns(10);
        jPanelCenterWest.add(jPanelMemoString);
        jPanelMemoString.setLayout(new GridLayout(1, 0, 0, 0));
        jPanelCenter.add(jPanelCenterCenter, BorderLayout.CENTER);
        // The centre column stacks the point, TIN and contour blocks one component per row, in the
        // order they were added.
        jPanelCenterCenter.setLayout(new GridLayout(13, 1, 0, 0));
        jPanelCreatePoint.setLayout(new GridLayout(1, 0, 0, 0));
        // Four columns give the range-based colour row one cell each for its radio, two elevation
        // fields and the tint combo.
        jPanelPointColorHue1.setLayout(new GridLayout(0, 4, 0, 0));
        jPanelPointSize.setLayout(new GridLayout(0, 7, 0, 0));
        jPanelCreateTin.setLayout(new GridLayout(1, 0, 0, 0));
        // Two columns place the two triangle choices side by side.
        JPanelTriPointSquare.setLayout(new GridLayout(0, 2, 0, 0));
        jPanelCreateContour.setLayout(new GridLayout(0, 1, 0, 0));
        jPanelContourStep.setLayout(new GridLayout(0, 4, 0, 0));

    }
    /**
     * The controls are final fields created when the instance is initialised, after the JDialog
     * super constructor and before the rest of the constructor body, so they already exist when
     * jbInit wires them.
     */
    private final JComboBox     jComboBoxCoordSystemNumber = new JComboBox();
    private final JComboBox     jComboBoxPointColorHue1 = new JComboBox();
    private final JComboBox     jComboBoxPointSize = new JComboBox();
    private final JTextField    jTextFieldSquareSize = new JTextField();
    private final JPanel        jPanelSouth = new JPanel();
    private final JButton       jButtonOk = new JButton();
    private final JButton       jButtonCancel = new JButton();
    private final JPanel        jPanelCenterCenter = new JPanel();
    private final JPanel        jPanelSquareSize = new JPanel();
    /**
     * The help button gets its label here, while the other buttons receive theirs inside jbInit.
     */
    private final JButton       jButtonHelp = new JButton("ヘルプ");
    private final JButton       jButtonInitSave = new JButton();
    private final JButton       jButtonInitOpen = new JButton();
    private final JPanel        jPanelReferencePoint = new JPanel();
    private final JTextField    jTextFiledReferencePointY = new JTextField();
    private final JTextField    jTextFiledReferencePointX = new JTextField();
    private final JTextField    jTextFiledReferencePointZ = new JTextField();
    private final JButton       jButtonReferencePoint = new JButton();
    private final JPanel        jPanelCoordSystemNumber = new JPanel();
    private final JPanel        jPanelMain = new JPanel();
    private final JPanel        jPanelCenterWest = new JPanel();
    private final JPanel        jPanel_cyberjapandata_gsi_go_jp_xyz_dem = new JPanel();
    private final JPanel        jPanelSpace = new JPanel();
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_xx = new JRadioButton("選択");
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_14 = new JRadioButton("14");
    private final JPanel        jPanelPointColorSingle = new JPanel();
    private final JPanel        jPanelPointColorHue0 = new JPanel();
    private final JPanel        jPanelPointColorHue1 = new JPanel();
    private final JRadioButton  jRadioButtonPointColorHue1 = new JRadioButton("彩度（標高値の範囲内）");
    private final JTextField    jTextFieldHueMinZ = new JTextField();
    private final JTextField    jTextFieldHueMaxZ = new JTextField();
    private final JPanel        jPanelPointSize = new JPanel();
    private final JRadioButton  jRadioButtonPointColorSingle = new JRadioButton("１色");
    /**
     * Used as a colour swatch rather than a text input; only its background colour carries
     * meaning.
     */
    private final JTextField    jTextFieldPointColorSingle = new JTextField();
    private final JRadioButton  jRadioButtonPointColorHue0 = new JRadioButton("彩度（同時に開くファイルのZ値の範囲で色分けする）");
    /**
     * Holds the single-colour radio and both range-based colour radios, so at most one colour mode
     * is selected.
     */
    private final ButtonGroup   buttonGroupPointColor = new ButtonGroup();
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_13 = new JRadioButton("13");
    private final ButtonGroup   buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem_xx = new ButtonGroup();
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_12 = new JRadioButton("12");
    private final JPanel        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5a = new JPanel();
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_xx = new JRadioButton("選択");
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_12 = new JRadioButton("12");
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_13 = new JRadioButton("13");
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_14 = new JRadioButton("14");
    private final JPanel        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5b = new JPanel();
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_xx = new JRadioButton("選択");
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_12 = new JRadioButton("12");
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_13 = new JRadioButton("13");
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_15 = new JRadioButton("15");
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_15 = new JRadioButton("15");
    private final ButtonGroup   buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5a_xx = new ButtonGroup();
    /**
     * Holds the eight 選択 radios, one per source; getSiteNameFull, getSiteNameLast and getZoomLevel
     * all branch on which of them is selected.
     */
    private final ButtonGroup   buttonGroupType = new ButtonGroup();
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_14 = new JRadioButton("14");
    private final ButtonGroup   buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5b_xx = new ButtonGroup();
    private final JLabel        jLabelSpace1 = new JLabel("");
    private final JPanel        jPanelCreateTin = new JPanel();
    private final JCheckBox     jCheckBoxCreateTin = new JCheckBox("TINを発生・表示");
    private final JPanel        jPanelCreatePoint = new JPanel();
    private final JCheckBox     jCheckBoxCreatePoint = new JCheckBox("ポイントを3D表示");
    private final JLabel        jLabelSpace2 = new JLabel("");
    private final JPanel        jPanelCreateContour = new JPanel();
    private final JCheckBox     jCheckBoxCreateContour = new JCheckBox("等高線を発生・表示");
    /**
     * The digits in each contour radio name are the interval in thousandths of a metre, so 001000
     * is the 1m button and 010000 the 10m one, matching getContourStepMain.
     */
    private final JRadioButton  jRadioButtonContourStepMain001000 = new JRadioButton("1m");
    private final JRadioButton  jRadioButtonContourStepMain002000 = new JRadioButton("2m");
    private final JRadioButton  jRadioButtonContourStepMain005000 = new JRadioButton("5m");
    private final ButtonGroup   buttonGroupContourStepMain = new ButtonGroup();
    private final JPanel        jPanelContourStep = new JPanel();
    private final JRadioButton  jRadioButtonContourStepMain010000 = new JRadioButton("10m");
    private final JButton       jButtonPointColorSingle = new JButton();
    private final JPanel        jPanelMemoString = new JPanel();
    private final JTextField    jTextFieldMemoString = new JTextField();
    private final JPanel        JPanelTriPointSquare = new JPanel();
    private final JRadioButton  jRadioButtonTriPointSquareTwo = new JRadioButton("2個の三角ポリゴン");
    private final JRadioButton  jRadioButtonTriPointSquareFour = new JRadioButton("4個の三角ポリゴン");
    /**
     * Holds the two triangle choices, so the four-triangle radio being unselected means the
     * two-triangle one is the choice when the group has a selection.
     */
    private final ButtonGroup   buttonGroupTriPointSquare = new ButtonGroup();
    private final JPanel        jPanel_cyberjapandata_gsi_go_jp_xyz_dem_png = new JPanel();
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_xx = new JRadioButton("選択");
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_12 = new JRadioButton("12");
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_13 = new JRadioButton("13");
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_14 = new JRadioButton("14");
    private final ButtonGroup   buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem_png_xx = new ButtonGroup();
    private final JPanel        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5a_png = new JPanel();
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_xx = new JRadioButton("選択");
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_12 = new JRadioButton("12");
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_13 = new JRadioButton("13");
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_14 = new JRadioButton("14");
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_15 = new JRadioButton("15");
    private final ButtonGroup   buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5a_png_xx = new ButtonGroup();
    private final JPanel        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5b_png = new JPanel();
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_xx = new JRadioButton("選択");
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_12 = new JRadioButton("12");
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_13 = new JRadioButton("13");
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_14 = new JRadioButton("14");
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_15 = new JRadioButton("15");
    private final JPanel        jPanel_cyberjapandata_gsi_go_jp_xyz_dem5c_png = new JPanel();
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_xx = new JRadioButton("選択");
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_12 = new JRadioButton("12");
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_13 = new JRadioButton("13");
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_14 = new JRadioButton("14");
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_15 = new JRadioButton("15");
    private final ButtonGroup   buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5b_png_xx = new ButtonGroup();
    private final ButtonGroup   buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem5c_png_xx = new ButtonGroup();
    private final JPanel        jPanelCenter = new JPanel();
    /**
     * The arrow label sits between the Z field and the fetch button in the reference-point row.
     */
    private final JLabel        jLabelReferPoint = new JLabel("<---");
    private final JPanel        jPanelOffset = new JPanel();
    /**
     * The digits in each offset radio name are the magnitude in thousandths of a metre, for
     * example 000050 for the -0.05 button; each label matches the value getOffsetMeter returns for
     * that button.
     */
    private final JRadioButton  jRadioButtonOffsetMinus000000 = new JRadioButton("0.0");
    private final JRadioButton  jRadioButtonOffsetMinus000010 = new JRadioButton("-0.01");
    private final JRadioButton  jRadioButtonOffsetMinus000020 = new JRadioButton("-0.02");
    private final JRadioButton  jRadioButtonOffsetMinus000050 = new JRadioButton("-0.05");
    private final JRadioButton  jRadioButtonOffsetMinus000100 = new JRadioButton("-0.1");
    private final JRadioButton  jRadioButtonOffsetMinus000200 = new JRadioButton("-0.2");
    private final JRadioButton  jRadioButtonOffsetMinus000500 = new JRadioButton("-0.5");
    private final JRadioButton  jRadioButtonOffsetMinus001000 = new JRadioButton("-1.0");
    private final JRadioButton  jRadioButtonOffsetMinus002000 = new JRadioButton("-2.0");
    private final JRadioButton  jRadioButtonOffsetMinus005000 = new JRadioButton("-5.0");
    private final ButtonGroup   buttonGroupOffset = new ButtonGroup();
    private final JPanel        jPanel_cyberjapandata_gsi_go_jp_xyz_dem1a_png = new JPanel();
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_xx = new JRadioButton("選択");
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_12 = new JRadioButton("12");
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_13 = new JRadioButton("13");
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_14 = new JRadioButton("14");
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_15 = new JRadioButton("15");
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_16 = new JRadioButton("16");
    private final JRadioButton  jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_17 = new JRadioButton("17");
    private final ButtonGroup   buttonGroup_cyberjapandata_gsi_go_jp_xyz_dem1a_png_xx = new ButtonGroup();

    /**
     * Both combos get nine entries, and their getters add one to the selected index, so entry "3"
     * at index 2 gives a point size of 3.
     */
    private void initComboBox()
    {
        jComboBoxPointSize.addItem("1");
        jComboBoxPointSize.addItem("2");
        jComboBoxPointSize.addItem("3");
        jComboBoxPointSize.addItem("4");
        jComboBoxPointSize.addItem("5");
        jComboBoxPointSize.addItem("6");
        jComboBoxPointSize.addItem("7");
        jComboBoxPointSize.addItem("8");
        jComboBoxPointSize.addItem("9");

        // The tint-count entry at index 3 reads 段彩の回数=4 and makes getNnumberOfAltitudeTints return
        // 4.
        jComboBoxPointColorHue1.addItem("段彩の回数=1");
        jComboBoxPointColorHue1.addItem("段彩の回数=2");
        jComboBoxPointColorHue1.addItem("段彩の回数=3");
        jComboBoxPointColorHue1.addItem("段彩の回数=4");
        jComboBoxPointColorHue1.addItem("段彩の回数=5");
        jComboBoxPointColorHue1.addItem("段彩の回数=6");
        jComboBoxPointColorHue1.addItem("段彩の回数=7");
        jComboBoxPointColorHue1.addItem("段彩の回数=8");
        jComboBoxPointColorHue1.addItem("段彩の回数=9");
    }

    // 設定ファイルを読み込んでダイアログに反映する、またはダイアログの状態を設定ファイルに保存する
    public void updateIni(boolean in, File file)
    {
        // A fresh DialogInit is built on each call from menuName and classNameAction; storage is
        // only read at the start of this method or written at its end.
        DialogInit di = new DialogInit(menuName, this.classNameAction);
        // When reading, the stored data is loaded before the per-control calls so that they have
        // values to apply.
        if (in)
        {
            if (file == null)
            {
                di.readFile();
            }
            else
            {
                // A file chosen through processButtonInitOpen is read by its absolute path, with
                // appMediator's land report passed along.
                di.readFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        }

        // Each call ties one control to a string key, and the same call applies the stored value
        // to the control when in is true or records the control's state when in is false; a
        // control is persisted by appearing once in this list with a key that stays the same for
        // reading and writing.
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_xx, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_xx", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_12, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_12", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_13, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_13", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_14, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_14", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_15, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_15", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_xx, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_xx", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_12, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_12", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_13, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_13", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_14, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_14", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_15, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_15", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_xx, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_xx", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_12, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_12", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_13, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_13", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_14, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_14", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_xx, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_xx", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_12, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_12", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_13, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_13", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_14, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_14", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_xx, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_xx", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_12, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_12", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_13, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_13", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_14, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_14", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_15, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_15", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_xx, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_xx", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_12, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_12", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_13, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_13", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_14, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_14", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_15, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_15", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_xx, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_xx", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_12, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_12", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_13, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_13", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_14, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_14", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_15, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_15", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_xx, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_xx", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_12, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_12", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_13, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_13", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_14, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_14", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_15, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_15", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_16, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_16", in);
        di.updateIni(this.jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_17, "jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_17", in);

        // The combo boxes use a four-argument form of updateIni with null as the third argument.
        di.updateIni(this.jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, in);
        di.updateIni(this.jTextFiledReferencePointX, "jTextFiledReferencePointX", in);
        di.updateIni(this.jTextFiledReferencePointY, "jTextFiledReferencePointY", in);
        di.updateIni(this.jTextFiledReferencePointZ, "jTextFiledReferencePointZ", in);
        di.updateIni(this.jTextFieldSquareSize, "jTextFieldSquareSize", in);
        di.updateIni(this.jTextFieldMemoString, "jTextFieldMemoString", in);
        di.updateIni(this.jCheckBoxCreatePoint, "jCheckBoxCreatePoint", in);
        di.updateIni(this.jRadioButtonPointColorSingle, "jRadioButtonPointColorSingle", in);
        // For the single point colour, the swatch's background colour, not its text, is what gets
        // exchanged.
        di.updateIniBackgroundColor(this.jTextFieldPointColorSingle, "jTextFieldPointColorSingle", in);
        di.updateIni(this.jRadioButtonPointColorHue0, "jRadioButtonPointColorHue0", in);
        di.updateIni(this.jRadioButtonPointColorHue1, "jRadioButtonPointColorHue1", in);
        di.updateIni(this.jTextFieldHueMinZ, "jTextFieldHueMinZ", in);
        di.updateIni(this.jTextFieldHueMaxZ, "jTextFieldHueMaxZ", in);
        di.updateIni(this.jComboBoxPointColorHue1, "jComboBoxPointColorHue1", null, in);
        di.updateIni(this.jComboBoxPointSize, "jComboBoxPointSize", null, in);
        di.updateIni(this.jCheckBoxCreateTin, "jCheckBoxCreateTin", in);
        di.updateIni(this.jRadioButtonTriPointSquareFour, "jRadioButtonTriPointSquareFour", in);
        di.updateIni(this.jRadioButtonTriPointSquareTwo, "jRadioButtonTriPointSquareTwo", in);
        di.updateIni(this.jRadioButtonOffsetMinus000000, "jRadioButtonOffsetMinus000000", in);
        di.updateIni(this.jRadioButtonOffsetMinus000010, "jRadioButtonOffsetMinus000010", in);
        di.updateIni(this.jRadioButtonOffsetMinus000020, "jRadioButtonOffsetMinus000020", in);
        di.updateIni(this.jRadioButtonOffsetMinus000050, "jRadioButtonOffsetMinus000050", in);
        di.updateIni(this.jRadioButtonOffsetMinus000100, "jRadioButtonOffsetMinus000100", in);
        di.updateIni(this.jRadioButtonOffsetMinus000200, "jRadioButtonOffsetMinus000200", in);
        di.updateIni(this.jRadioButtonOffsetMinus000500, "jRadioButtonOffsetMinus000500", in);
        di.updateIni(this.jRadioButtonOffsetMinus001000, "jRadioButtonOffsetMinus001000", in);
        di.updateIni(this.jRadioButtonOffsetMinus002000, "jRadioButtonOffsetMinus002000", in);
        di.updateIni(this.jRadioButtonOffsetMinus005000, "jRadioButtonOffsetMinus005000", in);

        // The contour checkbox and the four interval radios are exchanged last, in the same way as
        // the other controls.
        di.updateIni(this.jCheckBoxCreateContour, "jCheckBoxCreateContour", in);
        di.updateIni(this.jRadioButtonContourStepMain001000, "jRadioButtonContourStepMain001000", in);
        di.updateIni(this.jRadioButtonContourStepMain002000, "jRadioButtonContourStepMain0021000", in);
        di.updateIni(this.jRadioButtonContourStepMain005000, "jRadioButtonContourStepMain005000", in);
        di.updateIni(this.jRadioButtonContourStepMain010000, "jRadioButtonContourStepMain010000", in);

        // Only after every control has been recorded is the data written, either to the default
        // place or to the chosen file.
        if (!in)
        {
            if (file == null)
            {
                di.saveFile();
            }
            else
            {
                // A file chosen through processButtonInitSave is written by its absolute path,
                // with appMediator's land report passed along.
                di.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        else
        {
            // Calling setSelected on restored buttons fires no ActionEvent, so the listeners that
            // normally keep enabled states in step did not run; this call brings the enabled
            // states in line with the loaded values.
            updateEnabled();
        }
    }

    // 選択状態に応じて各部品の有効・無効を切り替える
    private void updateEnabled()
    {
        // Each source's zoom radios are enabled only while that source's select radio is selected,
        // and each option block only while its checkbox is ticked; disabling a radio does not
        // clear its selection, so the earlier choice returns when the block is enabled again.
        boolean b;

        b = jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_xx.isSelected();
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_12.setEnabled(b);
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_13.setEnabled(b);
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_14.setEnabled(b);
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_15.setEnabled(b);

        b = jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_xx.isSelected();
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_12.setEnabled(b);
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_13.setEnabled(b);
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_14.setEnabled(b);
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_15.setEnabled(b);

        // This source has three zoom radios, 12 to 14, so only three are toggled.
        b = jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_xx.isSelected();
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_12.setEnabled(b);
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_13.setEnabled(b);
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_14.setEnabled(b);

        b = jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_xx.isSelected();
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_12.setEnabled(b);
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_13.setEnabled(b);
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_14.setEnabled(b);

        b = jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_xx.isSelected();
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_12.setEnabled(b);
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_13.setEnabled(b);
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_14.setEnabled(b);
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_15.setEnabled(b);

        b = jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_xx.isSelected();
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_12.setEnabled(b);
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_13.setEnabled(b);
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_14.setEnabled(b);
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_15.setEnabled(b);

        b = jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_xx.isSelected();
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_12.setEnabled(b);
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_13.setEnabled(b);
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_14.setEnabled(b);
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_15.setEnabled(b);

        // This source has six zoom radios, 12 to 17, all toggled together.
        b = jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_xx.isSelected();
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_12.setEnabled(b);
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_13.setEnabled(b);
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_14.setEnabled(b);
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_15.setEnabled(b);
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_16.setEnabled(b);
        jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_17.setEnabled(b);

        // All point colour and size controls follow the point checkbox, including the colour
        // chooser button and the elevation range fields.
        b = jCheckBoxCreatePoint.isSelected();
        jRadioButtonPointColorSingle.setEnabled(b);
        jTextFieldPointColorSingle.setEnabled(b);
        jButtonPointColorSingle.setEnabled(b);
        jRadioButtonPointColorHue0.setEnabled(b);
        jRadioButtonPointColorHue1.setEnabled(b);
        jTextFieldHueMinZ.setEnabled(b);
        jTextFieldHueMaxZ.setEnabled(b);
        jComboBoxPointColorHue1.setEnabled(b);
        jComboBoxPointSize.setEnabled(b);

        // The triangle choice and all ten offset radios follow the TIN checkbox.
        b = jCheckBoxCreateTin.isSelected();
        jRadioButtonTriPointSquareFour.setEnabled(b);
        jRadioButtonTriPointSquareTwo.setEnabled(b);
        jRadioButtonOffsetMinus000000.setEnabled(b);
        jRadioButtonOffsetMinus000010.setEnabled(b);
        jRadioButtonOffsetMinus000020.setEnabled(b);
        jRadioButtonOffsetMinus000050.setEnabled(b);
        jRadioButtonOffsetMinus000100.setEnabled(b);
        jRadioButtonOffsetMinus000200.setEnabled(b);
        jRadioButtonOffsetMinus000500.setEnabled(b);
        jRadioButtonOffsetMinus001000.setEnabled(b);
        jRadioButtonOffsetMinus002000.setEnabled(b);
        jRadioButtonOffsetMinus005000.setEnabled(b);

        // The four contour interval radios follow the contour checkbox.
        b = jCheckBoxCreateContour.isSelected();
        jRadioButtonContourStepMain001000.setEnabled(b);
        jRadioButtonContourStepMain002000.setEnabled(b);
        jRadioButtonContourStepMain005000.setEnabled(b);
        jRadioButtonContourStepMain010000.setEnabled(b);
    }

    // OKフラグを初期化する
    public void initialize()
    {
        // Lets a caller reuse the dialog object: clearing isOK before showing it again stops an
        // earlier OK from being read after a later close through the window button.
        isOK = false;
    }

    private boolean checkValid()
    {
        // Only the square size is checked, through SwingUtil.checkPositiveDouble with the menu
        // name and the field's label; on failure processButtonOk returns early, so the dialog
        // stays open and nothing is saved.
        if (!SwingUtil.checkPositiveDouble(menuName, "参照点を中心とする正方形の幅と高さ", jTextFieldSquareSize))
        {
            return false;
        }
        return true;
    }

    /**
     * OKボタンが押されたか
     * @return OKボタンが押された場合は、真
     */
    public boolean isOK()
    {
        // True only after OK passed validation and the settings were saved to the default store.
        return isOK;
    }

    // 選択されたサイトの名称を戻す
    String getSiteNameFull()
    {
        // The source radios are tested in a fixed order and the first selected one decides the
        // base address; buttonGroupType allows at most one of them to be selected, so the order of
        // the tests does not change the result.
        if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_xx.isSelected())
        {
            return "https://cyberjapandata.gsi.go.jp/xyz/dem5a";
        }
        if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_xx.isSelected())
        {
            return "https://cyberjapandata.gsi.go.jp/xyz/dem5b";
        }
        if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_xx.isSelected())
        {
            return "https://cyberjapandata.gsi.go.jp/xyz/dem";
        }
        if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_xx.isSelected())
        {
            return "https://cyberjapandata.gsi.go.jp/xyz/dem_png";
        }
        if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_xx.isSelected())
        {
            return "https://cyberjapandata.gsi.go.jp/xyz/dem5a_png";
        }
        if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_xx.isSelected())
        {
            return "https://cyberjapandata.gsi.go.jp/xyz/dem5b_png";
        }
        if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_xx.isSelected())
        {
            return "https://cyberjapandata.gsi.go.jp/xyz/dem5c_png";
        }
        if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_xx.isSelected())
        {
            return "https://cyberjapandata.gsi.go.jp/xyz/dem1a_png";
        }
        // With no source selected the call writes a log line and returns null.
        ErrorLog.println("GSITileElevOpen0Dialog::getSiteName not yet");
        return null;
    }

    // 選択されたサイトの名称を戻す
    String getSiteNameLast()
    {
        // Returns a short identifier for the same selection, used by getNodeName; for the PNG
        // sources other than dem_png the identifier puts the source letters after "dem_png", for
        // example "dem_png5a".
        if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_xx.isSelected())
        {
            return "dem5a";
        }
        if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_xx.isSelected())
        {
            return "dem5b";
        }
        if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_xx.isSelected())
        {
            return "dem";
        }
        if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_xx.isSelected())
        {
            return "dem_png";
        }
        if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_xx.isSelected())
        {
            return "dem_png5a";
        }
        if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_xx.isSelected())
        {
            return "dem_png5b";
        }
        if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_xx.isSelected())
        {
            return "dem_png5c";
        }
        if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_xx.isSelected())
        {
            return "dem_png1a";
        }
        ErrorLog.println("GSITileElevOpen0Dialog::getSiteName not yet");
        return null;
    }

    // 選択されたズームレベルを戻す
    int getZoomLevel()
    {
        // Only the zoom group of the selected source is examined; zoom choices kept in other
        // sources' groups are ignored, so with dem5a chosen and its 13 radio selected this returns
        // 13 even if the dem group has 14 selected.
        if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_xx.isSelected())
        {
            if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_12.isSelected())
            {
                return 12;
            }
            if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_13.isSelected())
            {
                return 13;
            }
            if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_14.isSelected())
            {
                return 14;
            }
            if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_15.isSelected())
            {
                return 15;
            }
        }
        if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_xx.isSelected())
        {
            if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_12.isSelected())
            {
                return 12;
            }
            if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_13.isSelected())
            {
                return 13;
            }
            if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_14.isSelected())
            {
                return 14;
            }
            if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_15.isSelected())
            {
                return 15;
            }
        }
        if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_xx.isSelected())
        {
            if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_12.isSelected())
            {
                return 12;
            }
            if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_13.isSelected())
            {
                return 13;
            }
            if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_14.isSelected())
            {
                return 14;
            }
        }
        if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_xx.isSelected())
        {
            if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_12.isSelected())
            {
                return 12;
            }
            if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_13.isSelected())
            {
                return 13;
            }
            if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem_png_14.isSelected())
            {
                return 14;
            }
        }
        if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_xx.isSelected())
        {
            if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_12.isSelected())
            {
                return 12;
            }
            if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_13.isSelected())
            {
                return 13;
            }
            if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_14.isSelected())
            {
                return 14;
            }
            if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5a_png_15.isSelected())
            {
                return 15;
            }
        }
        if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_xx.isSelected())
        {
            if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_12.isSelected())
            {
                return 12;
            }
            if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_13.isSelected())
            {
                return 13;
            }
            if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_14.isSelected())
            {
                return 14;
            }
            if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5b_png_15.isSelected())
            {
                return 15;
            }
        }
        if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_xx.isSelected())
        {
            if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_12.isSelected())
            {
                return 12;
            }
            if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_13.isSelected())
            {
                return 13;
            }
            if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_14.isSelected())
            {
                return 14;
            }
            if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem5c_png_15.isSelected())
            {
                return 15;
            }
        }
        if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_xx.isSelected())
        {
            if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_12.isSelected())
            {
                return 12;
            }
            if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_13.isSelected())
            {
                return 13;
            }
            if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_14.isSelected())
            {
                return 14;
            }
            if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_15.isSelected())
            {
                return 15;
            }
            if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_16.isSelected())
            {
                return 16;
            }
            if (jRadioButton_cyberjapandata_gsi_go_jp_xyz_dem1a_png_17.isSelected())
            {
                return 17;
            }
        }
        // Reached when no source is selected or the selected source has no zoom selected; the call
        // logs and returns -1.
        ErrorLog.println("GSITileElevOpen0Dialog::getZoomLevel not yet");
        return -1;
    }

    String getNodeName()
    {
        // Joins the short site identifier and the zoom level, so the dem source at zoom 14 gives
        // "dem_14" and dem1a_png at zoom 17 gives "dem_png1a_17"; when neither lookup succeeds,
        // string concatenation turns null into "null" and the result is "null_-1".
        return getSiteNameLast() + "_" + getZoomLevel();
    }

    // 選択された平面直角座標系番号を戻す
    int getCoordSystemNumber()
    {
        // The combo index is zero-based while the returned number starts at one, so the default
        // index 8 gives 9.
        return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
    }

    // 参照点の座標を戻す。(測量X、測量Y、標高)
    Point3d getReferencePoint()
    {
        // Reads the X, Y and Z field texts and returns them as the x, y and z of a new Point3d, in
        // that order regardless of how the fields are laid out.
        String sX = jTextFiledReferencePointX.getText();
        String sY = jTextFiledReferencePointY.getText();
        String sZ = jTextFiledReferencePointZ.getText();

        // The three values go through StringUtil.parseDouble; checkValid checks none of these
        // fields.
        double x = StringUtil.parseDouble(sX);
        double y = StringUtil.parseDouble(sY);
        double z = StringUtil.parseDouble(sZ);

        return new Point3d(x, y, z);
    }

    // 矩形の幅と高さを戻す
    double getRectSize()
    {
        // The text parsed here was checked to be a positive number by checkValid before OK could
        // close the dialog.
        String s = jTextFieldSquareSize.getText();
        return StringUtil.parseDouble(s);
    }

    // ポイントを発生させるか
    boolean isCreatePoint()
    {
        // Mirrors the point checkbox, which also controls whether the colour and size options are
        // enabled.
        return jCheckBoxCreatePoint.isSelected();
    }

    // ポイントのサイズを戻す
    int getPointSize()
    {
        // Maps the selected entry to a size from 1 to 9 by adding one to the zero-based index.
        return jComboBoxPointSize.getSelectedIndex() + 1;
    }

    // 点の表示色
    boolean isPointColorSingle()
    {
        // The three colour-mode queries read radios from one button group, so at most one of
        // isPointColorSingle, isPointColorHue0 and isPointColorHue1 returns true.
        return jRadioButtonPointColorSingle.isSelected();
    }
    Color getPointColor()
    {
        // Returns the swatch's background colour, the value set through the colour chooser or
        // restored from the settings.
        return jTextFieldPointColorSingle.getBackground();
    }

    // ポイントの表示方法
    boolean isPointColorHue0()
    {
        return jRadioButtonPointColorHue0.isSelected();
    }
    boolean isPointColorHue1()
    {
        return jRadioButtonPointColorHue1.isSelected();
    }

    // 彩度設定の標高値の最小
    double getHueMinZ()
    {
        // The minimum elevation text is parsed afresh on each call, so the value reflects the
        // field at the moment of the call.
        String s = jTextFieldHueMinZ.getText();
        return StringUtil.parseDouble(s);
    }

    // 彩度設定の標高値の最大
    double getHueMaxZ()
    {
        // The maximum elevation text is parsed the same way as the minimum.
        String s = jTextFieldHueMaxZ.getText();
        return StringUtil.parseDouble(s);
    }

    // 段彩の回数を戻す
    int getNnumberOfAltitudeTints()
    {
        // Maps the selected tint entry to a count from 1 to 9 by adding one to the zero-based
        // index.
        return jComboBoxPointColorHue1.getSelectedIndex() + 1;
    }

    // TINを発生させるか
    boolean isCreateTin()
    {
        // Mirrors the TIN checkbox, which also controls whether the triangle and offset options
        // are enabled.
        return jCheckBoxCreateTin.isSelected();
    }

    // TINを発生させる方式について
    boolean isTriPointSquareFour()
    { // 4個の三角ポリゴン
        // False means the two-triangle choice, or no choice at all if the group has no selection.
        return jRadioButtonTriPointSquareFour.isSelected();
    }

    // オフセットを戻す
    double getOffsetMeter()
    {
        // Tests the offset radios in order and returns the value of the first selected one; every
        // listed value is zero or a negative number of metres, from 0.0 down to -5.0.
        if(jRadioButtonOffsetMinus000000.isSelected())
        {
            return 0.0;
        }
        if(jRadioButtonOffsetMinus000010.isSelected())
        {
            return -0.01;
        }
        if(jRadioButtonOffsetMinus000020.isSelected())
        {
            return -0.02;
        }
        if(jRadioButtonOffsetMinus000050.isSelected())
        {
            return -0.05;
        }
        if(jRadioButtonOffsetMinus000100.isSelected())
        {
            return -0.1;
        }
        if(jRadioButtonOffsetMinus000200.isSelected())
        {
            return -0.2;
        }
        if(jRadioButtonOffsetMinus000500.isSelected())
        {
            return -0.5;
        }
        if(jRadioButtonOffsetMinus001000.isSelected())
        {
            return -1.0;
        }
        if(jRadioButtonOffsetMinus002000.isSelected())
        {
            return -2.0;
        }
        if(jRadioButtonOffsetMinus005000.isSelected())
        {
            return -5.0;
        }
        // With no offset radio selected, the call logs and falls back to 0.0.
        ErrorLog.println("GSITileElevOpen0Dialog::getOffsetMeter unknown");
        return 0.0;
    }

    //(等高線を作成する)
    boolean isCreateContour()
    {
        return jCheckBoxCreateContour.isSelected();
    }

    // 等高線の間隔
    boolean isContourStepMain001000()
    {
        // Each of the four queries reports one interval radio; getContourStepMain gives the same
        // choice as a number.
        return jRadioButtonContourStepMain001000.isSelected();
    }
    boolean isContourStepMain002000()
    {
        return jRadioButtonContourStepMain002000.isSelected();
    }
    boolean isContourStepMain005000()
    {
        return jRadioButtonContourStepMain005000.isSelected();
    }
    boolean isContourStepMain010000()
    {
        return jRadioButtonContourStepMain010000.isSelected();
    }
    double getContourStepMain()
    {
        // Tests the interval radios in order and returns the interval in metres for the first
        // selected one.
        if(jRadioButtonContourStepMain001000.isSelected())
        {
            return 1.0;
        }
        if(jRadioButtonContourStepMain002000.isSelected())
        {
            return 2.0;
        }
        if(jRadioButtonContourStepMain005000.isSelected())
        {
            return 5.0;
        }
        if(jRadioButtonContourStepMain010000.isSelected())
        {
            return 10.0;
        }
        // With no interval radio selected, the call logs and falls back to 2.0.
        ErrorLog.println("GSITileElevOpen0Dialog::getContourStepMain unknown");
        return 2.0;
    }


    private void processReferencePoint()
    {
        // Asks appMediator for reference point 0; when it returns null the method returns at once
        // and the three fields keep their current text.
        Point3d p = appMediator.getReferencePoint(0);
        if (p == null)
        {
            return;
        }
        // Each coordinate is formatted with Fmt.fmt and an argument of 3; p.x goes to the X field,
        // p.y to the Y field and p.z to the Z field, the same pairing that getReferencePoint reads
        // back.
        String sX = Fmt.fmt(p.x, 3);
        String sY = Fmt.fmt(p.y, 3);
        String sZ = Fmt.fmt(p.z, 3);

        jTextFiledReferencePointX.setText(sX);
        jTextFiledReferencePointY.setText(sY);
        jTextFiledReferencePointZ.setText(sZ);
    }

    /**
     * 画面の中央に表示する
     * @param frame    親となる画面
     */
    public void setLocationToCenter(JFrame frame)
    {

        // Uses the dialog's current size, so it should be called once the dialog has been sized,
        // for example after pack; with a zero size the dialog's corner is placed at the frame's
        // centre.
        Dimension frameSize = this.getSize();
        Dimension f = frame.getSize();
        Dimension screenSize = this.getToolkit().getScreenSize();

        // getLocation returns a new Point, so translating p does not move the parent frame; for a
        // frame at (100, 50) of 800×600 and a dialog of 400×300, the shift is (200, 150) and p
        // becomes (300, 200).
        Point p = frame.getLocation();

        // 位置を計算
        p.translate((f.width - frameSize.width) / 2, (f.height - frameSize.height) / 2);

        // 画面外への表示を防止する
        p.x = Math.max(0, Math.min(p.x, screenSize.width - this.getSize().width));
        // Each axis is clamped so the dialog's far edge stays on the screen and its corner is
        // never negative: with a screen width of 1920 and a dialog width of 400, an x of 1700
        // becomes 1520 and an x of -100 becomes 0; a dialog wider than the screen ends up at 0.
        p.y = Math.max(0, Math.min(p.y, screenSize.height - this.getSize().height));

        // The clamped position is applied in screen coordinates.
        this.setLocation(p.x, p.y);
    }


    // OKボタン
    private void processButtonOk()
    {
        // When the square size is invalid the method returns early, so the dialog stays open, isOK
        // keeps its value and nothing is saved.
        if(!checkValid())
        {
            return;
        }
        // Saves the current choices to the default store, which the constructor reads when it is
        // given no file, so the next dialog opens with these values.
        this.updateIni(false, null);
        isOK = true;
        // Disposing ends the modal wait in the caller, which then reads isOK and the getters.
        this.dispose();
    }
    // キャンセルボタン
    private void processButtonCancel()
    {
        // Cancel closes without saving, so the default store keeps the values from the last OK.
        isOK = false;
        this.dispose();
    }
    private void  processButtonInitSave()
    {
        // DialogInit.getFileSave asks the user for a target file; a null result means nothing was
        // chosen and nothing is written.
        File file = DialogInit.getFileSave(menuName, this);
        if (file == null)
        {
            return;
        }
        // Writes the current control state to the chosen file; the dialog stays open and isOK is
        // unchanged.
        this.updateIni(false, file);
    }
    private void processButtonInitOpen()
    {
        // DialogInit.getFileOpen asks the user for a settings file; a null result leaves the
        // controls unchanged.
        File file = DialogInit.getFileOpen(menuName, this);
        if (file == null)
        {
            return;
        }
        // Loads the chosen file into the controls and refreshes the enabled states; the loaded
        // values reach the default store only if OK is pressed afterwards.
        this.updateIni(true, file);
    }
}
