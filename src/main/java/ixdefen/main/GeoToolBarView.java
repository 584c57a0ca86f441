/*
 * Builds one toolbar for a map panel of the geographic survey application and routes its user
 * actions to the shared AppMediator, tagged with panelIndex. The constructor lays out every
 * control through jbInit and drops the panel-sync buttons by key type; initialize, which must
 * follow once, removes the controls that the current AppOpt key type and the given type_ do not
 * use, localizes texts, fills the vertical-scale combo and attaches the remaining listeners.
 * Afterwards the mediator pushes state back through updateRefCoord, updateZoomSlider,
 * setVerticalScale and the enable methods, while edits in the reference-point and elevation fields
 * are parsed and range-checked here before being forwarded. The static zoom helpers map slider
 * positions 0 to 600 onto a logarithmic zoom scale and back.
 */
package ixdefen.main;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.swing.CopyPaste;
import ixdefen.swing.DialogHelp;
import ixdefen.util.AppOpt;
import ixdefen.util.BLBase;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Lang;
import ixdefen.util.OptOpt;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
  * 地理調査アプリ用ＧＵＩ設定
  */
public class GeoToolBarView extends JToolBar {

    private static final long serialVersionUID = 1L;

    //----------------------------------------------------
    // Constants

    /** 矩形内選択ボタンのツールチップ */
    public static final String TOOL_TIP_TEXT_SELECT_IN_RECTANGLE =
            "２D：矩形内選択";

    /** 参照点がデータ範囲外でも許容する距離(m) */
    private final double REF_OFFSET = 1000.0;

    //----------------------------------------------------
    // Instance data

    /** パネル番号 */
    private int panelIndex;

    /** for mediator */
    private AppMediator appMediator;

    //----------------------------------------------------
    // Field

    private final JLabel jLabelZoom = new JLabel();
    /**
     * Slider positions run from 0 to 600 and map to a zoom factor through toZoomScale; one hundred
     * positions make one power of ten, so the major ticks every 100 fall on 1e-5, 1e-4 and so on
     * up to 10.
     */
    private final JSlider jSliderZoom = new JSlider();
    /**
     * Toggles whether the left mouse button rotates the 3D view; its handler forwards the state to
     * the TrunkScene taken from the mediator, and initialize overwrites the starting value with
     * can_rotate_.
     */
    private final JCheckBox jCheckBoxCanRotate = new JCheckBox();
    private final JLabel jLabelVerticalScale = new JLabel();
    /**
     * Holds vertical exaggeration choices as strings; setupVertCombo fills it, and both its item
     * listener and setVerticalScale parse the item text back to a double, so every item must be a
     * number.
     */
    private final JComboBox jComboBoxVerticalScale = new JComboBox();
    private final JLabel jLabelRefX = new JLabel();
    /**
     * The survey X field feeds the internal y coordinate and the survey Y field feeds internal x,
     * except for key types 61 and 63, where X holds x and Y holds y; for key type 43 these two
     * fields hold latitude and longitude (see changeRefCoord and updateRefCoord).
     */
    private final JTextField jTextFieldX = new JTextField();
    private final JLabel jLabelRefY = new JLabel();
    private final JTextField jTextFieldY = new JTextField();
    private final JLabel jLabelRefZ = new JLabel();
    private final JTextField jTextFieldZ = new JTextField();
    /**
     * Starts selected; its action handler sends only the checked state to the mediator, without
     * panelIndex.
     */
    private final JCheckBox jCheckBoxShowTIN = new JCheckBox();
    private final JButton jButtonVertView = new JButton();
    private final JButton jButtonDefaultView = new JButton();
    private final JCheckBox jCheckBoxShowMap = new JCheckBox();

    private final JCheckBox jCheckBoxShowShape = new JCheckBox();
    private final JCheckBox jCheckBoxShowXml = new JCheckBox();
    private final JCheckBox jCheckBoxShowDm = new JCheckBox();
    private final JCheckBox jCheckBoxShowDxf = new JCheckBox();
    private final JCheckBox jCheckBoxShowSim = new JCheckBox();
    private final JCheckBox jCheckBoxShowNif = new JCheckBox();
    private final JCheckBox jCheckBoxShowImage = new JCheckBox();
    /**
     * Elevation in metres at which 2D elements are drawn; starts as -999.0, the same text the
     * jButtonElevation999 button restores, and is validated in updateElevation2D before it reaches
     * the mediator.
     */
    private final JTextField jTextFieldElevation2D = new JTextField();
    private final JButton jButtonRefTo2D = new JButton();
    private final JButton jButtonElevation999 = new JButton();
    /**
     * jLabel7 and jLabel8 carry a single space each and only pad the toolbar between button
     * groups.
     */
    private final JLabel jLabel7 = new JLabel();
    private final JLabel jLabel8 = new JLabel();
    /**
     * Both point checkboxes start disabled and selected; updateShowCheckedPoints and
     * updateShowConfirmPoints enable them when the mediator reports use_coedit_ as true.
     */
    private final JCheckBox jCheckBoxShowChecked = new JCheckBox();
    private final JCheckBox jCheckBoxShowConfirm = new JCheckBox();
    private final JButton jButtonZoomPlus = new JButton();
    private final JButton jButtonZoomMinus = new JButton();
    private final JButton jButtonZoomRect = new JButton();
    private final JButton jButtonRefCenter = new JButton();
    private final JButton jButtonRefChecked = new JButton();
    /**
     * Panel selection checkbox; the constructor presets it per panel for key types 22, 25 and 64,
     * and isPanelSelected reads it even after initialize has taken it off the toolbar.
     */
    private final JCheckBox jCheckBoxSelected = new JCheckBox();
    private final JCheckBox jCheckBoxShowLf2 = new JCheckBox();
    private final JCheckBox jCheckBoxShowGik = new JCheckBox();
    private final JButton jButtonSelectInRectangle = new JButton();

    /**
     * Only for key types 22, 25 and 64 does one of these two buttons survive the constructor:
     * panel 0 keeps the next-view button, every other panel keeps the previous-view one.
     */
    private final JButton jButtonSameToNextView = new JButton();
    private final JButton jButtonSameToPrevView = new JButton();

    /**
     * DEM display toggle; unlike the other data checkboxes its listener is written inline in
     * jbInit and calls updateShowWholeDem directly.
     */
    private final JCheckBox jCheckBoxShowDem = new JCheckBox();

    /**
     * Opens the help page registered under the key GeoToolBarView through DialogHelp.
     */
    private final JButton jButtonHelp = new JButton("ヘルプ");

    /**
     * JPGIS toggle placed after the XML checkbox; among the branches of initialize only key type
     * 44 keeps it on the toolbar.
     */
    private final JCheckBox jCheckBoxShowJpgis = new JCheckBox();

    //----------------------------------------------------
    // Constructor

    public GeoToolBarView(int index_, AppMediator appMediator_) {

        // Creates an empty toolbar; jbInit fills it and initialize later trims it.
        super();

        panelIndex = index_;
        appMediator = appMediator_;
        // Any exception from jbInit is printed and construction continues with whatever controls
        // were added up to that point.
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        // Key types 22, 25 and 64 keep one panel-sync button per panel; every other key type drops
        // both. The removals happen after jbInit has added both buttons, so the remaining controls
        // keep their jbInit order.
        switch (AppOpt.getOptKeyType()) {
        case 22:
        case 25:
        case 64:
            // Panel 0 starts as the selected panel and keeps only the next-view button near the
            // right end; any other index starts unselected and keeps only the previous-view button
            // at the left end.
            if (panelIndex == 0){
                jCheckBoxSelected.setSelected(true);
                this.remove(jButtonSameToPrevView);
            }
            else {
                jCheckBoxSelected.setSelected(false);
                this.remove(jButtonSameToNextView);
            }
            break;
        default:
            this.remove(jButtonSameToPrevView);
            this.remove(jButtonSameToNextView);
            break;
        }
    }

    /**
     * Configures every control and adds them in one fixed order, which becomes the left-to-right
     * order on the bar; initialize later only removes components, so the order set here is what
     * remains. Listeners for the vertical-view, default-view and both panel-sync buttons are not
     * attached here but in initialize, so these buttons do nothing until initialize has run.
     */
    private void jbInit() throws Exception {

        // ＜＝＝＝＝＝＝＝＝＝＝＝＝＝ 視点系 ＝＝＝＝＝＝＝＝＝＝＝＝＝＞

        //----------------------------------------------------
        // ズーム

        jLabelZoom.setText("  ズーム");
        // ズームスライダ

        jSliderZoom.setMajorTickSpacing(100);
        // With a maximum of 600 and ticks every 100 the bar shows six decades of zoom;
        // setupZoomSlider sets the same maximum again before choosing the starting value.
        jSliderZoom.setMaximum(600);
        jSliderZoom.setPaintTicks(true);
        // Width may stretch without limit while height stays at 24, so the slider takes spare
        // toolbar space.
        jSliderZoom.setMaximumSize(new Dimension(32767, 24));
        jSliderZoom.setMinimumSize(new Dimension(36, 24));
        jSliderZoom.setPreferredSize(new Dimension(200, 24));

        jSliderZoom.setToolTipText("3D表示ズーム");

        //----------------------------------------------------
        // 参照点

        // ラベル設定
        jLabelVerticalScale.setText("　鉛直方向スケール");
        jLabelRefX.setText("  参照点 測量X");
        jLabelRefY.setText("  測量Y");

        // verticaly 幅調整
        jTextFieldY.setMaximumSize(new Dimension(Integer.MAX_VALUE, 18));
        // A preferred width of 4 with an unbounded maximum width lets the toolbar layout size the
        // coordinate fields from spare space rather than from their text; the 18-pixel height
        // matches the other fields.
        jTextFieldY.setPreferredSize(new Dimension(4, 18));

        jTextFieldY.setToolTipText("参照点のY座標(m)");
        // The mouse listener hands each release event to CopyPaste.doTextField; the action
        // listener fires on Enter and re-reads all three coordinate fields through changeRefCoord,
        // not only this one.
        jTextFieldY.addMouseListener(
            new MouseAdapter() {
                public void mouseReleased(MouseEvent e) {
                    jTextFieldY_mouseReleased(e);
                }
            }
        );
        jTextFieldY.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jTextFieldY_actionPerformed(e);
                }
            }
        );

        // 参照点 Z座標
        jLabelRefZ.setText("  Z");

        // verticaly 幅調整
        jTextFieldZ.setMaximumSize(new Dimension(Integer.MAX_VALUE, 18));
        jTextFieldZ.setPreferredSize(new Dimension(4, 18));

        jTextFieldZ.setToolTipText("参照点の標高値(m)");

        jTextFieldZ.addMouseListener(
            new MouseAdapter() {
                public void mouseReleased(MouseEvent e) {
                    jTextFieldZ_mouseReleased(e);
                }
            }
        );

        jTextFieldZ.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jTextFieldZ_actionPerformed(e);
                }
            }
        );

        // ＜＝＝＝＝＝＝＝＝＝＝＝＝＝ 表示系 ＝＝＝＝＝＝＝＝＝＝＝＝＝＞

        // TIN表示チェックボックス
        jCheckBoxShowTIN.setToolTipText("3D:TINの表示");
        jCheckBoxShowTIN.setActionCommand("jCheckBoxTIN");
        // TIN starts shown; key type 6 later clears this flag in initialize.
        jCheckBoxShowTIN.setSelected(true);
        jCheckBoxShowTIN.setText("TIN");
        jCheckBoxShowTIN.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jCheckBoxShowTIN_actionPerformed(e);
                }
            }
        );

        // 鉛直ボタン
        jButtonVertView.setMaximumSize(new Dimension(24, 24));
        jButtonVertView.setMinimumSize(new Dimension(24, 24));
        jButtonVertView.setPreferredSize(new Dimension(24, 24));
        jButtonVertView.setToolTipText("3D:鉛直表示");
        // Icons load from resources next to this class; the button's action listener is attached
        // in initialize.
        jButtonVertView.setIcon(new ImageIcon(GeoToolBarView.class.getResource("verticalView.gif")));

        // デフォルト表示
        jButtonDefaultView.setMaximumSize(new Dimension(24, 24));
        jButtonDefaultView.setMinimumSize(new Dimension(24, 24));
        jButtonDefaultView.setPreferredSize(new Dimension(24, 24));
        jButtonDefaultView.setToolTipText("デフォルト表示");
        jButtonDefaultView.setIcon(new ImageIcon(GeoToolBarView.class.getResource("defaultView.gif")));

        // verticaly 幅調整
        jComboBoxVerticalScale.setMaximumSize(new Dimension(32767, 17));
        jComboBoxVerticalScale.setMinimumSize(new Dimension(121, 17));
        jComboBoxVerticalScale.setPreferredSize(new Dimension(65, 17));
        jComboBoxVerticalScale.setToolTipText("3D:水平方向に対する鉛直方向の表示比率");

        // 参照点 Ｘ座標
        jTextFieldX.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jTextFieldX_actionPerformed(e);
                }
            }
        );
        // verticaly 幅調整

        jTextFieldX.setMaximumSize(new Dimension(Integer.MAX_VALUE, 18));
        jTextFieldX.setPreferredSize(new Dimension(4, 18));
      jTextFieldX.setToolTipText("参照点のX座標(m)");

      jTextFieldX.addMouseListener(
            new MouseAdapter(){
                public void mouseReleased(MouseEvent e) {
                    jTextFieldX_mouseReleased(e);
                }
            }
        );

        // 地図表示
        jCheckBoxShowMap.setToolTipText("3D:地図データの表示");
        // All data-type checkboxes start selected, so each data kind is shown until the user
        // clears its box; initialize then removes the boxes a key type does not use.
        jCheckBoxShowMap.setSelected(true);
        jCheckBoxShowMap.setText("地図");
        jCheckBoxShowMap.addActionListener(
            new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    jCheckBoxShowMap_actionPerformed(e);
                }
            }
        );
        // シェープ表示
        jCheckBoxShowShape.setToolTipText("シェープの表示");
        jCheckBoxShowShape.setSelected(true);
        jCheckBoxShowShape.setText("シェープ");
        jCheckBoxShowShape.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jCheckBoxShowShape_actionPerformed(e);
                }
            }
        );
        // XML表示
        jCheckBoxShowXml.setToolTipText("JPGIS-XMLの表示");
        jCheckBoxShowXml.setSelected(true);
        jCheckBoxShowXml.setText("XML");
        jCheckBoxShowXml.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jCheckBoxShowXml_actionPerformed(e);
                }
            }
        );

        // DM表示
        jCheckBoxShowDm.setToolTipText("DMの表示");
        jCheckBoxShowDm.setSelected(true);
        jCheckBoxShowDm.setText("DM");
        jCheckBoxShowDm.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jCheckBoxShowDm_actionPerformed(e);
                }
            }
        );
        // DXF表示
        jCheckBoxShowDxf.setToolTipText("DXFの表示");
        jCheckBoxShowDxf.setSelected(true);
        jCheckBoxShowDxf.setText("DXF");
        jCheckBoxShowDxf.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jCheckBoxShowDxf_actionPerformed(e);
                }
            }
        );
        // SIM表示
        jCheckBoxShowSim.setToolTipText("SIMA共通フォーマットの表示");
        jCheckBoxShowSim.setSelected(true);
        jCheckBoxShowSim.setText("SIM");
        jCheckBoxShowSim.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jCheckBoxShowSim_actionPerformed(e);
                }
            }
        );
        // NIF表示
        jCheckBoxShowNif.setToolTipText("NIF2(.dat)の表示");
        jCheckBoxShowNif.setSelected(true);
        jCheckBoxShowNif.setText("NIF2");
        jCheckBoxShowNif.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jCheckBoxShowNif_actionPerformed(e);
                }
            }
        );
        // 画像表示
        jCheckBoxShowImage.setToolTipText("2D:画像の表示");
        // Image display starts selected as well, but key type 23 clears it in initialize and then
        // tells the mediator explicitly.
        jCheckBoxShowImage.setSelected(true);
        jCheckBoxShowImage.setText("画像");
        jCheckBoxShowImage.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jCheckBoxShowImage_actionPerformed(e);
                }
            }
        );

        // ＜＝＝＝＝＝＝＝＝＝＝＝＝＝ 参照点系 ＝＝＝＝＝＝＝＝＝＝＝＝＝＞

        // ２次元要素の表示標高値の入力
        jTextFieldElevation2D.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jTextFieldElevation2D_actionPerformed(e);
                }
            }
        );

        // 標高値
        jTextFieldElevation2D.setPreferredSize(new Dimension(4, 18));
        jTextFieldElevation2D.setToolTipText("２次元要素を表示する標高値(m)");
        // Only the text is set here; nothing is sent to the mediator until the user presses Enter
        // in the field or clicks one of the two elevation buttons.
        jTextFieldElevation2D.setText("-999.0");
        jTextFieldElevation2D.addMouseListener(
            new MouseAdapter() {
                public void mouseReleased(MouseEvent e) {
                    jTextFieldElevation2D_mouseReleased(e);
                }
            }
        );
        jTextFieldElevation2D.setMaximumSize(new Dimension(Integer.MAX_VALUE, 18));
        jButtonRefTo2D.setMaximumSize(new Dimension(24, 24));
        jButtonRefTo2D.setMinimumSize(new Dimension(24, 24));
        jButtonRefTo2D.setPreferredSize(new Dimension(24, 24));
        jButtonRefTo2D.setToolTipText("参照点のZ値を2D要素の表示標高値にする");
        jButtonRefTo2D.setIcon(new ImageIcon(GeoToolBarView.class.getResource("elevation2D.gif")));
        // Copies the reference Z text into the elevation field and applies it, after checking that
        // it is present and numeric.
        jButtonRefTo2D.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jButtonRefTo2D_actionPerformed(e);
                }
            }
        );
        jButtonElevation999.setMaximumSize(new Dimension(24, 24));
        jButtonElevation999.setMinimumSize(new Dimension(24, 24));
        jButtonElevation999.setPreferredSize(new Dimension(24, 24));
        jButtonElevation999.setToolTipText("2D要素の表示標高値を-999mにする");
        jButtonElevation999.setIcon(new ImageIcon(GeoToolBarView.class.getResource("elevation999.gif")));
        jButtonElevation999.addActionListener(
            new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    jButtonElevation999_actionPerformed(e);
                }
            }
        );
        jLabel7.setText(" ");
        jLabel8.setText(" ");

        // チェック点・確認点の表示
        jCheckBoxShowChecked.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jCheckBoxShowChecked_actionPerformed(e);
                }
            }
        );
        // Stays disabled until the mediator enables it through updateShowCheckedPoints.
        jCheckBoxShowChecked.setEnabled(false);

        jCheckBoxShowChecked.setToolTipText("チェックリストの座標表示");
        jCheckBoxShowChecked.setSelected(true);
        jCheckBoxShowChecked.setText("チェック");
        jCheckBoxShowConfirm.setText("確認");
        jCheckBoxShowConfirm.setEnabled(false);
        jCheckBoxShowConfirm.setToolTipText("確認リストの座標表示");
        jCheckBoxShowConfirm.setSelected(true);
        jCheckBoxShowConfirm.addActionListener(
            new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    jCheckBoxShowConfirm_actionPerformed(e);
                }
            }
        );
        jCheckBoxCanRotate.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jCheckBoxCanRotate_actionPerformed(e);
                }
            }
        );
        jCheckBoxCanRotate.setText("回転");
        jCheckBoxCanRotate.setToolTipText("3D:マウス左ボタンによる視線の回転");
        // Starts selected, but initialize overwrites it with can_rotate_.
        jCheckBoxCanRotate.setSelected(true);

        // ツールバーのスタイルを設定
        this.setBorder(BorderFactory.createEtchedBorder());
        // ＜＝＝＝＝＝＝＝＝＝＝＝＝＝ ズーム系 ＝＝＝＝＝＝＝＝＝＝＝＝＝
        // 2次元拡大
        jButtonZoomPlus.setIcon(new ImageIcon(GeoToolBarView.class.getResource("zoomPlus.gif")));
        // Each 2D zoom button passes only panelIndex to the mediator, which performs the zoom step
        // for that panel.
        jButtonZoomPlus.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jButtonZoomPlus_actionPerformed(e);
                }
            }
        );
        jButtonZoomPlus.setToolTipText("2D:２倍拡大");
        jButtonZoomPlus.setPreferredSize(new Dimension(24, 24));
        jButtonZoomPlus.setMinimumSize(new Dimension(24, 24));
        jButtonZoomPlus.setMaximumSize(new Dimension(24, 24));
        // 2次元縮小
        jButtonZoomMinus.setIcon(new ImageIcon(GeoToolBarView.class.getResource("zoomMinus.gif")));
        jButtonZoomMinus.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jButtonZoomMinus_actionPerformed(e);
                }
            }
        );
        jButtonZoomMinus.setToolTipText("2D:２分の１縮小");
        jButtonZoomMinus.setPreferredSize(new Dimension(24, 24));
        jButtonZoomMinus.setMinimumSize(new Dimension(24, 24));
        jButtonZoomMinus.setMaximumSize(new Dimension(24, 24));
        // 2次元矩形範囲
        jButtonZoomRect.setIcon(new ImageIcon(GeoToolBarView.class.getResource("zoomRect.gif")));
        jButtonZoomRect.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jButtonZoomRect_actionPerformed(e);
                }
            }
        );
        jButtonZoomRect.setToolTipText("2D:矩形範囲拡大");
        jButtonZoomRect.setPreferredSize(new Dimension(24, 24));
        jButtonZoomRect.setMinimumSize(new Dimension(24, 24));
        jButtonZoomRect.setMaximumSize(new Dimension(24, 24));

        // ＜＝＝＝＝＝＝＝＝＝＝＝＝＝ 基準系 ＝＝＝＝＝＝＝＝＝＝＝＝＝

        // 参照点を画面中央に
        jButtonRefCenter.setIcon(new ImageIcon(GeoToolBarView.class.getResource("refCenter.gif")));
        // The center button reuses changeRefCoord, the same path as pressing Enter in the X, Y or
        // Z field.
        jButtonRefCenter.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jButtonRefCenter_actionPerformed(e);
                }
            }
        );
        jButtonRefCenter.setToolTipText("参照点を画面中央に");
        jButtonRefCenter.setPreferredSize(new Dimension(24, 24));
        jButtonRefCenter.setMinimumSize(new Dimension(24, 24));
        jButtonRefCenter.setMaximumSize(new Dimension(24, 24));

        jButtonRefChecked.setIcon(new ImageIcon(GeoToolBarView.class.getResource("refChecked.gif")));
        // The call passes no coordinates, so text typed but not yet applied in the X, Y and Z
        // fields is not sent with it.
        jButtonRefChecked.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jButtonRefChecked_actionPerformed(e);
                }
            }
        );
        // チェックリストに追加
        jButtonRefChecked.setToolTipText("参照点をチェックリストに追加");
        jButtonRefChecked.setPreferredSize(new Dimension(24, 24));
        jButtonRefChecked.setMinimumSize(new Dimension(24, 24));
        jButtonRefChecked.setMaximumSize(new Dimension(24, 24));

        // ＜＝＝＝＝＝＝＝＝＝＝＝＝＝ 地籍 ＝＝＝＝＝＝＝＝＝＝＝＝＝

        // ウィンドウの選択
        jCheckBoxSelected.setToolTipText("ウィンドウの選択");
        // Starts selected; the constructor then sets it per panel for key types 22, 25 and 64.
        jCheckBoxSelected.setSelected(true);
        jCheckBoxSelected.setText("選択");
        jCheckBoxSelected.addActionListener(
            new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    jCheckBoxSelected_actionPerformed(e);
                }
            }
        );
        // 地籍フォーマット2000
        jCheckBoxShowLf2.addActionListener(
            new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    jCheckBoxShowLf2_actionPerformed(e);
                }
            }
        );
        jCheckBoxShowLf2.setText("地籍フォーマット2000");
        jCheckBoxShowLf2.setSelected(true);
        jCheckBoxShowLf2.setToolTipText("地籍フォーマット2000の表示");
        // 街区点
        jCheckBoxShowGik.addActionListener(
            new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    jCheckBoxShowGik_actionPerformed(e);
                }
            }
        );
        jCheckBoxShowGik.setText("街区点");
        jCheckBoxShowGik.setSelected(true);
        jCheckBoxShowGik.setToolTipText("街区点の表示");

        // 矩形内選択
        jButtonSelectInRectangle.setMaximumSize(new Dimension(24, 24));
        jButtonSelectInRectangle.setMinimumSize(new Dimension(24, 24));
        jButtonSelectInRectangle.setPreferredSize(new Dimension(24, 24));
        // Uses the public TOOL_TIP_TEXT_SELECT_IN_RECTANGLE constant for its tooltip; initialize
        // keeps this button only for key types 44, 53, 54 and 55.
        jButtonSelectInRectangle.setToolTipText(TOOL_TIP_TEXT_SELECT_IN_RECTANGLE);
        jButtonSelectInRectangle.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jButtonSelectInRectangle_actionPerformed(e);
                }
            }
        );
        jButtonSelectInRectangle.setIcon(new ImageIcon(GeoToolBarView.class.getResource("selectInRectangle.gif")));

        // 表示を隣のパネルに合わせる

        jButtonSameToNextView.setToolTipText("表示を隣に合わせる");
        // The constructor removes one or both sync buttons right after jbInit, and initialize
        // attaches their listeners.
        jButtonSameToNextView.setPreferredSize(new Dimension(24, 24));
        jButtonSameToNextView.setMinimumSize(new Dimension(24, 24));
        jButtonSameToNextView.setMaximumSize(new Dimension(24, 24));
        jButtonSameToNextView.setIcon(new ImageIcon(GeoToolBarView.class.getResource("sameToNextView.gif")));

        jButtonSameToPrevView.setToolTipText("表示を隣に合わせる");
        jButtonSameToPrevView.setPreferredSize(new Dimension(24, 24));
        jButtonSameToPrevView.setMinimumSize(new Dimension(24, 24));
        jButtonSameToPrevView.setMaximumSize(new Dimension(24, 24));
        jButtonSameToPrevView.setIcon(new ImageIcon(GeoToolBarView.class.getResource("sameToPrevView.gif")));

        //----------------------------------------------------
        // コンポーネント登録

        // ＜＝＝＝＝＝＝＝＝＝＝＝＝＝ 選択系 ＝＝＝＝＝＝＝＝＝＝＝＝＝
        this.add(jButtonSameToPrevView, null);
        this.add(jButtonSelectInRectangle, null);
        this.add(jCheckBoxSelected, null);

        // ＜＝＝＝＝＝＝＝＝＝＝＝＝＝ 視点系 ＝＝＝＝＝＝＝＝＝＝＝＝＝
        // ツールバー デフォルト表示
        this.add(jButtonDefaultView, null);

        // ツールバー 2D拡大・縮小
        this.add(jButtonZoomMinus, null);
        this.add(jButtonZoomPlus, null);
        this.add(jButtonZoomRect, null);
        // ツールバー Zoom系
        this.add(jLabelZoom, null);
        this.add(jSliderZoom, null);
        // ツールバー 回転
        this.add(jCheckBoxCanRotate, null);
        // ツールバー 鉛直ボタン
        this.add(jButtonVertView, null);
        // ツールバー 鉛直スケール選択
        this.add(jLabelVerticalScale, null);
        this.add(jComboBoxVerticalScale, null);

        // ＜＝＝＝＝＝＝＝＝＝＝＝＝＝ 参照点系 ＝＝＝＝＝＝＝＝＝＝＝＝＝
        this.add(jButtonRefCenter, null);
        // ツールバー 参照座標 Ｘ
        this.add(jLabelRefX, null);
        this.add(jTextFieldX, null);
        // ツールバー 参照座標 Ｙ
        this.add(jLabelRefY, null);
        this.add(jTextFieldY, null);
        // ツールバー 参照座標 Ｚ
        this.add(jLabelRefZ, null);
        this.add(jTextFieldZ, null);
        // ツールバー スペース
        this.add(jLabel8, null);
        this.add(jButtonRefChecked, null);
        this.add(jButtonRefTo2D, null);
        this.add(jTextFieldElevation2D, null);
        this.add(jButtonElevation999, null);

        this.add(jLabel7, null);
        // ＜＝＝＝＝＝＝＝＝＝＝＝＝＝ 各種データ表示系 ＝＝＝＝＝＝＝＝＝＝＝＝＝＞

        this.add(jCheckBoxShowMap, null);

        // Sends the DEM flag straight to the mediator with panelIndex, reading the checkbox state
        // at click time.
        jCheckBoxShowDem.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    appMediator.updateShowWholeDem(
                        panelIndex,
                        jCheckBoxShowDem.isSelected()
                    );
                }
            }
        );
        // DEM表示
        jCheckBoxShowDem.setToolTipText("DMの表示");
        jCheckBoxShowDem.setText("DEM");
        jCheckBoxShowDem.setSelected(true);
        this.add(jCheckBoxShowDem);

        this.add(jCheckBoxShowDm, null);
        this.add(jCheckBoxShowShape, null);
        this.add(jCheckBoxShowDxf, null);
        this.add(jCheckBoxShowSim, null);
        this.add(jCheckBoxShowNif, null);
        this.add(jCheckBoxShowLf2, null);
        this.add(jCheckBoxShowXml, null);

        jCheckBoxShowJpgis.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jCheckBoxShowJpgis_actionPerformed(e);
                }
            }
        );
        // JPGIS表示
        jCheckBoxShowJpgis.setToolTipText("JPGIS-XMLの表示");
        jCheckBoxShowJpgis.setText("JPGIS");
        jCheckBoxShowJpgis.setSelected(true);
        this.add(jCheckBoxShowJpgis);

        this.add(jCheckBoxShowGik, null);
        this.add(jCheckBoxShowImage, null);
        this.add(jCheckBoxShowChecked, null);
        this.add(jCheckBoxShowConfirm, null);
        this.add(jCheckBoxShowTIN, null);
        this.add(jButtonSameToNextView, null);

        // ヘルプ
        jButtonHelp.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    DialogHelp.processHelp("GeoToolBarView");
                }
            }
        );
        // Help is added last, so it stays at the right end whatever initialize removes.
        this.add(jButtonHelp);
    }

    //--------------------------------------------------------
    // Other method

    /**
      * 初期設定
      */
    public void initialize(boolean can_vertical_ ,
                boolean can_rotate_ , int type_) {

        // アプリ種別ごとに不要な部品を削除し、テキストを初期化する

        // 回転の有無
        jCheckBoxCanRotate.setSelected(can_rotate_);

        // 矩形内選択ボタン
        switch (AppOpt.getOptKeyType()) {
        // The select-in-rectangle button survives only for key types 44, 53, 54 and 55; every
        // other key type removes it.
        case 44:
        case 53:
        case 54:
        case 55:
            break;
        default:
            remove(jButtonSelectInRectangle);
            break;
        }

        // Three flags decide which control groups stay: isZoomValid keeps the 2D zoom buttons,
        // isVerticalScaleValid keeps the 3D zoom slider, rotation, vertical-view and
        // vertical-scale controls, and isSelectValid keeps the panel selection checkbox. A key
        // type not listed in this switch keeps only the 3D group.
        boolean isZoomValid = false;
        boolean isVerticalScaleValid = false;
        boolean isSelectValid = false;
        switch (AppOpt.getOptKeyType()) {

        // ２次元だけ
        case 2:
        case 23:
        case 53:
        case 54:
        case 55:
        case 57:
        case 58:
        case 61:
        case 63:
            // These 2D-only key types keep the zoom buttons and lose the 3D controls below.
            isZoomValid = true;
            break;

        // ２次元と３次元
        case 7:
        case 13:
        case 15:
        case 17:
        case 18:
        case 19:
        case 20:
        case 21:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
        case 44:
        case 45:
        case 51:
        case 52:
        case 59:
        case 62:
            isZoomValid = true;
            isVerticalScaleValid = true;
            break;

        // 種別により２次元か３次元
        case 9:
        case 11:
            // Key types 9 and 11 choose by type_: 0 keeps only the 3D group, 1 keeps only the 2D
            // zoom buttons, and any other type_ leaves all three flags false, so both groups and
            // the selection checkbox are removed.
            if (type_ == 0) {
                isVerticalScaleValid = true;
            }
            else if (type_ == 1) {
                isZoomValid = true;
            }
            break;

        // ２次元でパネル選択あり
        case 22:
        case 24:
        case 25:
        case 35:
        case 64:
            // These key types keep the 2D zoom buttons and the panel selection checkbox, but the
            // next switch removes that checkbox again for 22, 24, 25 and 64, so of this set only
            // key type 35 shows it.
            isZoomValid = true;
            isSelectValid = true;
            break;
        default:
            isVerticalScaleValid = true;
            break;
        }

        if (!isZoomValid ) {
            this.remove(jButtonZoomPlus);
            this.remove(jButtonZoomMinus);
            this.remove(jButtonZoomRect);
        }

        // Without the 3D group the reference Z label and field are removed too, except for key
        // type 2, which keeps them although it has no 3D controls.
        if (!isVerticalScaleValid) {
            this.remove(jLabelZoom);
            this.remove(jSliderZoom);
            this.remove(jCheckBoxCanRotate);
            this.remove(jButtonVertView);

            this.remove(jLabelVerticalScale);
            this.remove(jComboBoxVerticalScale);

            switch (AppOpt.getOptKeyType()) {
            case 2:
                break;
            default:
                this.remove(jLabelRefZ);
                this.remove(jTextFieldZ);
                break;
            }
        }
        if (!isSelectValid) {
            this.remove(jCheckBoxSelected);
        }

        // チェック点・確認点・TINの表示切替
        switch (AppOpt.getOptKeyType()) {
        // Decides the checked, confirm and TIN boxes per key type; some branches remove a
        // component an earlier step already removed, which Container.remove tolerates by doing
        // nothing for a component that is not a child.
        case 4:
            remove(jCheckBoxShowConfirm);
            break;
        case 5:
            // For key type 5 the point boxes stay when can_vertical_ is true or any one of the
            // listed OptOpt options is on; they are removed only when all of these are false.
            if (!can_vertical_
                    && !OptOpt.optionToaCt()
                    && !OptOpt.optionHokkaiJp()
                    && !OptOpt.optionDaiichiKogyo()
                    && !OptOpt.optionKkAtecJp()
                    && !OptOpt.optionCic21Jp()
                    && !OptOpt.optionGsiGoJp()) {
                remove(jCheckBoxShowChecked);
                remove(jCheckBoxShowConfirm);
            }
            break;
        case 6:
            // setSelected fires no action event, so for key type 6 only the checkbox starts
            // cleared and no TIN update is sent to the mediator here.
            jCheckBoxShowTIN.setSelected(false);
            if (!can_vertical_) {
                remove(jCheckBoxShowChecked);
                remove(jCheckBoxShowConfirm);
            }
            break;
        case 8:
            remove(jCheckBoxShowChecked);
            remove(jCheckBoxShowConfirm);
            break;
        case 10:
            remove(jCheckBoxShowConfirm);
            break;
        case 14:
            // Key type 14 keeps the checked box only when OptOpt.optionAym() is true; the confirm
            // box is removed either way.
            if (OptOpt.optionAym()) {
                remove(jCheckBoxShowConfirm);
            }
            else {
                remove(jCheckBoxShowChecked);
                remove(jCheckBoxShowConfirm);
            }
            break;
        case 22:
        case 24:
        case 25:
        case 64:
            // These key types drop the selection checkbox again, even though the flag switch above
            // kept it for them.
            remove(jCheckBoxSelected);
            remove(jCheckBoxShowTIN);
            remove(jCheckBoxShowChecked);
            remove(jCheckBoxShowConfirm);
            break;
        case 23:
            remove(jCheckBoxShowChecked);
            remove(jCheckBoxShowConfirm);
            remove(jCheckBoxShowTIN);
            break;
        case 27:
            // Key type 27 keeps the confirm box only when OptOpt.optionHdn() is true.
            if (!OptOpt.optionHdn()) {
                remove(jCheckBoxShowConfirm);
            }
            break;
        case 34:
        case 37:
            remove(jCheckBoxShowConfirm);
            remove(jCheckBoxShowTIN);
            break;
        case 35:
            remove(jCheckBoxShowTIN);
            remove(jCheckBoxShowChecked);
            remove(jCheckBoxShowConfirm);
            break;
        case 36:
            remove(jCheckBoxShowTIN);
            break;
        case 40:
            remove(jCheckBoxShowChecked);
            remove(jCheckBoxShowConfirm);
            break;
        case 41:
        case 48:
            remove(jCheckBoxShowTIN);
            break;
        case 43:
            remove(jCheckBoxShowChecked);
            remove(jCheckBoxShowConfirm);
            break;
        case 46:
            remove(jCheckBoxShowChecked);
            remove(jCheckBoxShowConfirm);
            break;
        case 47:
            // Key type 47 removes the confirm box unless one of the three listed options is on.
            if (!OptOpt.optionKSO()
                    && !OptOpt.optionAkiken()
                    && !OptOpt.optionSetouchi()) {
                remove(jCheckBoxShowConfirm);
            }
            break;
        case 50:
            remove(jCheckBoxShowChecked);
            remove(jCheckBoxShowConfirm);
            remove(jCheckBoxShowTIN);
            break;
        case 53:
        case 54:
        case 55:
            remove(jCheckBoxShowTIN);
            break;
        case 56:
            remove(jCheckBoxShowConfirm);
            break;
        case 57:
        case 58:
            remove(jCheckBoxShowTIN);
            break;
        case 61:
            remove(jCheckBoxShowTIN);
            break;
        case 63:
            remove(jCheckBoxShowTIN);
            break;
        default:
            break;
        }

        // ★★★★★★★★★★ 各種データ表示系 ON/OFF ★★★★★★★★★★
        switch (AppOpt.getOptKeyType()) {
        // Removes data checkboxes per key type. The default branch removes every data checkbox
        // except the map one, so an unlisted key type shows only the map toggle in this group.
        case 2:
            remove(jCheckBoxShowMap);
            remove(jCheckBoxShowXml);
            remove(jCheckBoxShowJpgis);
            remove(jCheckBoxShowLf2);
            remove(jCheckBoxShowGik);
            remove(jCheckBoxShowSim);
            remove(jCheckBoxShowNif);
            remove(jCheckBoxShowImage);
            break;

        case 3:
            remove(jCheckBoxShowXml);
            remove(jCheckBoxShowJpgis);
            remove(jCheckBoxShowShape);
            remove(jCheckBoxShowLf2);
            remove(jCheckBoxShowGik);
            remove(jCheckBoxShowDm);
            remove(jCheckBoxShowDxf);
            remove(jCheckBoxShowSim);
            remove(jCheckBoxShowNif);
            remove(jCheckBoxShowImage);
            break;

        case 15:
            remove(jCheckBoxShowMap);
            remove(jCheckBoxShowDm);
            remove(jCheckBoxShowNif);
            remove(jCheckBoxShowXml);
            remove(jCheckBoxShowJpgis);
            remove(jCheckBoxShowLf2);
            remove(jCheckBoxShowGik);
            break;

        case 17:
            remove(jCheckBoxShowMap);
            remove(jCheckBoxShowDem);
            remove(jCheckBoxShowLf2);
            remove(jCheckBoxShowGik);
            remove(jCheckBoxShowDxf);
            remove(jCheckBoxShowSim);
            remove(jCheckBoxShowNif);
            remove(jCheckBoxShowImage);
            remove(jCheckBoxShowJpgis);
            break;

        case 18:
        case 26:
        case 27:
        case 28:
        case 29:
            remove(jCheckBoxShowMap);
            remove(jCheckBoxShowLf2);
            remove(jCheckBoxShowGik);
            remove(jCheckBoxShowDm);
            remove(jCheckBoxShowDxf);
            remove(jCheckBoxShowSim);
            remove(jCheckBoxShowNif);
            remove(jCheckBoxShowImage);
            remove(jCheckBoxShowJpgis);
            break;

        case 19:
            remove(jCheckBoxShowMap);
            remove(jCheckBoxShowNif);
            remove(jCheckBoxShowLf2);
            remove(jCheckBoxShowGik);
            remove(jCheckBoxShowJpgis);
            remove(jCheckBoxShowJpgis);
            break;

        case 20:
            remove(jCheckBoxShowMap);
            remove(jCheckBoxShowNif);
            remove(jCheckBoxShowXml);
            remove(jCheckBoxShowJpgis);
            remove(jCheckBoxShowLf2);
            remove(jCheckBoxShowGik);
            break;

        case 21:
            remove(jCheckBoxShowMap);
            remove(jCheckBoxShowDem);
            remove(jCheckBoxShowLf2);
            remove(jCheckBoxShowGik);
            remove(jCheckBoxShowDm);
            remove(jCheckBoxShowDxf);
            remove(jCheckBoxShowSim);
            remove(jCheckBoxShowNif);
            remove(jCheckBoxShowImage);
            remove(jCheckBoxShowJpgis);
            break;

        case 22:
            remove(jCheckBoxShowMap);
            remove(jCheckBoxShowDem);
            remove(jCheckBoxShowXml);
            remove(jCheckBoxShowJpgis);
            remove(jCheckBoxShowShape);
            remove(jCheckBoxShowLf2);
            remove(jCheckBoxShowGik);
            remove(jCheckBoxShowDm);
            remove(jCheckBoxShowSim);
            remove(jCheckBoxShowNif);
            remove(jCheckBoxShowImage);
            break;

        case 23:
            remove(jCheckBoxShowDem);
            remove(jCheckBoxShowXml);
            remove(jCheckBoxShowJpgis);
            remove(jCheckBoxShowShape);
            remove(jCheckBoxShowLf2);
            remove(jCheckBoxShowGik);
            remove(jCheckBoxShowDm);
            remove(jCheckBoxShowDxf);
            remove(jCheckBoxShowSim);
            remove(jCheckBoxShowNif);
            // 画像は初期状態で非表示
            jCheckBoxShowImage.setSelected(false);
            // setSelected alone fires no action event, so the mediator is told directly that
            // images start hidden on this panel.
            appMediator.updateShowWholeImage(
                        panelIndex, jCheckBoxShowImage.isSelected());
            break;

        case 24:
            remove(jCheckBoxShowMap);
            remove(jCheckBoxShowDem);
            remove(jCheckBoxShowXml);
            remove(jCheckBoxShowJpgis);
            remove(jCheckBoxShowShape);
            remove(jCheckBoxShowLf2);
            remove(jCheckBoxShowGik);
            remove(jCheckBoxShowDm);
            remove(jCheckBoxShowDxf);
            remove(jCheckBoxShowSim);
            remove(jCheckBoxShowNif);
            remove(jCheckBoxShowImage);
            break;

        case 25:
        case 64:
            remove(jCheckBoxShowMap);
            remove(jCheckBoxShowDem);
            remove(jCheckBoxShowXml);
            remove(jCheckBoxShowJpgis);
            remove(jCheckBoxShowShape);
            remove(jCheckBoxShowLf2);
            remove(jCheckBoxShowGik);
            remove(jCheckBoxShowDm);
            remove(jCheckBoxShowSim);
            remove(jCheckBoxShowNif);
            remove(jCheckBoxShowImage);
            break;

        case 30:
            remove(jCheckBoxShowMap);
            remove(jCheckBoxShowLf2);
            remove(jCheckBoxShowGik);
            // Key type 30 keeps the DM box only when OptOpt.hasOption(30, 4) is true.
            if (!OptOpt.hasOption(30, 4)) {
                remove(jCheckBoxShowDm);
            }
            remove(jCheckBoxShowDxf);
            remove(jCheckBoxShowSim);
            remove(jCheckBoxShowNif);
            remove(jCheckBoxShowImage);
            remove(jCheckBoxShowJpgis);
            break;

        case 35:
            remove(jCheckBoxShowMap);
            remove(jCheckBoxShowDem);
            remove(jCheckBoxShowXml);
            remove(jCheckBoxShowJpgis);
            remove(jCheckBoxShowShape);
            remove(jCheckBoxShowLf2);
            remove(jCheckBoxShowGik);
            remove(jCheckBoxShowDm);
            remove(jCheckBoxShowDxf);
            remove(jCheckBoxShowSim);
            remove(jCheckBoxShowNif);
            remove(jCheckBoxShowImage);
            break;

        case 44:
            remove(jCheckBoxShowMap);
            remove(jCheckBoxShowXml);
            remove(jCheckBoxShowGik);
            break;

        case 45:
            remove(jCheckBoxShowDm);
            remove(jCheckBoxShowMap);
            remove(jCheckBoxShowXml);
            remove(jCheckBoxShowJpgis);
            remove(jCheckBoxShowLf2);
            remove(jCheckBoxShowSim);
            remove(jCheckBoxShowNif);
            remove(jCheckBoxShowGik);
            break;

        case 50:
            remove(jCheckBoxShowMap);
            remove(jCheckBoxShowDem);
            remove(jCheckBoxShowXml);
            remove(jCheckBoxShowJpgis);
            remove(jCheckBoxShowShape);
            remove(jCheckBoxShowLf2);
            remove(jCheckBoxShowGik);
            remove(jCheckBoxShowDm);
            remove(jCheckBoxShowDxf);
            remove(jCheckBoxShowSim);
            remove(jCheckBoxShowNif);
            remove(jCheckBoxShowImage);
            break;

        case 51:
        case 52:
            remove(jCheckBoxShowDem);
            remove(jCheckBoxShowXml);
            remove(jCheckBoxShowJpgis);
            remove(jCheckBoxShowShape);
            remove(jCheckBoxShowLf2);
            remove(jCheckBoxShowGik);
            remove(jCheckBoxShowDm);
            remove(jCheckBoxShowDxf);
            remove(jCheckBoxShowSim);
            remove(jCheckBoxShowNif);
            break;

        case 53:
        case 54:
        case 55:
            remove(jCheckBoxShowDem);
            remove(jCheckBoxShowMap);
            remove(jCheckBoxShowSim);
            remove(jCheckBoxShowNif);
            remove(jCheckBoxShowXml);
            remove(jCheckBoxShowJpgis);
            remove(jCheckBoxShowLf2);
            remove(jCheckBoxShowGik);
            break;

        case 57:
        case 58:
            remove(jCheckBoxShowDem);
            remove(jCheckBoxShowMap);
            remove(jCheckBoxShowDm);
            remove(jCheckBoxShowDxf);
            remove(jCheckBoxShowSim);
            remove(jCheckBoxShowNif);
            remove(jCheckBoxShowImage);
            remove(jCheckBoxShowJpgis);
            remove(jCheckBoxShowLf2);
            remove(jCheckBoxShowGik);
            // Key types 57 and 58 also drop the add-to-checked-list button from the
            // reference-point group.
            remove(jButtonRefChecked);
            break;

        case 59:
            remove(jCheckBoxShowMap);
            remove(jCheckBoxShowXml);
            remove(jCheckBoxShowJpgis);
            remove(jCheckBoxShowDem);
            remove(jCheckBoxShowLf2);
            remove(jCheckBoxShowGik);
            remove(jCheckBoxShowDm);
            remove(jCheckBoxShowDxf);
            remove(jCheckBoxShowSim);
            remove(jCheckBoxShowNif);
            remove(jCheckBoxShowImage);
            break;

        case 61:
            remove(jCheckBoxShowMap);
            remove(jCheckBoxShowDem);
            remove(jCheckBoxShowXml);
            remove(jCheckBoxShowJpgis);
            remove(jCheckBoxShowShape);
            remove(jCheckBoxShowLf2);
            remove(jCheckBoxShowGik);
            remove(jCheckBoxShowDm);
            remove(jCheckBoxShowDxf);
            remove(jCheckBoxShowSim);
            remove(jCheckBoxShowNif);
            remove(jCheckBoxShowImage);
            break;

        case 62:
            remove(jCheckBoxShowXml);
            remove(jCheckBoxShowJpgis);
            remove(jCheckBoxShowDem);
            remove(jCheckBoxShowShape);
            remove(jCheckBoxShowLf2);
            remove(jCheckBoxShowGik);
            remove(jCheckBoxShowDm);
            remove(jCheckBoxShowDxf);
            remove(jCheckBoxShowSim);
            remove(jCheckBoxShowNif);
            remove(jCheckBoxShowImage);
            break;

        case 63:
            remove(jCheckBoxShowMap);
            remove(jCheckBoxShowDem);
            remove(jCheckBoxShowXml);
            remove(jCheckBoxShowJpgis);
            remove(jCheckBoxShowLf2);
            remove(jCheckBoxShowGik);
            remove(jCheckBoxShowDm);
            remove(jCheckBoxShowSim);
            remove(jCheckBoxShowNif);
            remove(jCheckBoxShowImage);
            break;

        default:
            remove(jCheckBoxShowDem);
            remove(jCheckBoxShowXml);
            remove(jCheckBoxShowJpgis);
            remove(jCheckBoxShowShape);
            remove(jCheckBoxShowLf2);
            remove(jCheckBoxShowGik);
            remove(jCheckBoxShowDm);
            remove(jCheckBoxShowDxf);
            remove(jCheckBoxShowSim);
            remove(jCheckBoxShowNif);
            remove(jCheckBoxShowImage);
            break;
        }

        // ★★★★★★★★★★ 参照点系 ★★★★★★★★★★

        // ２次元要素の表示標高値
        switch (AppOpt.getOptKeyType()) {
        // The 2D elevation controls stay only for key types 4, 9 to 13, 44 and 45.
        case 4:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 44:
        case 45:
            break;
        default:
            remove(jButtonRefTo2D);
            remove(jTextFieldElevation2D);
            remove(jButtonElevation999);
            break;
        }

        // アプリ種別ごとの表示名
        switch (AppOpt.getOptKeyType()) {
        // These captions are set before the Lang.select calls below, which take the current text
        // as their first argument, so a key-specific caption is what they receive.
        case 2:
            jCheckBoxShowTIN.setText("メッシュ(標高)");
            break;
        case 6:
            jCheckBoxShowMap.setText("DXF");
            jCheckBoxShowTIN.setText("衛星画像");
            break;
        case 8:
            jCheckBoxShowMap.setText("DXF");
            break;
        case 23:
            jCheckBoxShowMap.setText("範囲");
            break;
        case 43:
            // Key type 43 relabels the reference fields as latitude, longitude and height,
            // matching the BLBase parsing in changeRefCoord and formatting in updateRefCoord.
            jLabelRefX.setText("  参照点 緯度");
            jLabelRefY.setText("  経度");
            jLabelRefZ.setText("  高さ");
            break;
        default:
            break;
        }

        // A type_ of 1 strips the whole reference-point group along with the map, checked, confirm
        // and TIN boxes, whatever the key type; for key types 9 and 11 this is the same type_ that
        // chose 2D only above.
        if (type_ == 1) {
            this.remove(jButtonRefCenter);
            this.remove(jLabelRefX);
            this.remove(jTextFieldX);
            this.remove(jLabelRefY);
            this.remove(jTextFieldY);
            this.remove(jLabelRefZ);
            this.remove(jTextFieldZ);
            this.remove(jButtonRefChecked);
            this.remove(jButtonRefTo2D);
            this.remove(jTextFieldElevation2D);
            this.remove(jButtonElevation999);
            this.remove(jCheckBoxShowMap);
            this.remove(jCheckBoxShowChecked);
            this.remove(jCheckBoxShowConfirm);
            this.remove(jCheckBoxShowTIN);
        }

        // Initialize String

        jCheckBoxSelected.setText(Lang.select(jCheckBoxSelected.getText(),
                                            "Selected"));

        // Each Lang.select call gets the current Japanese text and an English alternative;
        // components already removed from the toolbar are updated as well, since no check is made.
        jLabelRefX.setText(Lang.select(jLabelRefX.getText(),
                                        "Ref X"));

        jCheckBoxShowMap.setText(Lang.select(jCheckBoxShowMap.getText(),
                                        "Map"));
        jCheckBoxShowLf2.setText(Lang.select(jCheckBoxShowLf2.getText(),
                                        "CF2"));
        jCheckBoxShowGik.setText(Lang.select(jCheckBoxShowGik.getText(),
                                        "Ref"));
        jCheckBoxShowImage.
            setText(Lang.select(jCheckBoxShowImage.getText(),
                            "Image"));

        jCheckBoxShowChecked.setText(Lang.select(jCheckBoxShowChecked.getText(),
                                        "check"));
        jCheckBoxShowConfirm.setText(Lang.select(jCheckBoxShowConfirm.getText(),
                                        "Confirm"));

        jCheckBoxSelected.setToolTipText(Lang.select(jCheckBoxSelected.getToolTipText(),
                                            "Selected window"));
        jCheckBoxShowMap.setToolTipText(Lang.select(jCheckBoxShowMap.getToolTipText(),
                                            "Show map"));

        jCheckBoxShowLf2.setToolTipText(Lang.select(jCheckBoxShowLf2.getToolTipText(),
                                            "Show Chiseki Format 2000"));
        jCheckBoxShowGik.setToolTipText(Lang.select(jCheckBoxShowGik.getToolTipText(),
                                            "Show refer point"));
        jCheckBoxShowImage.
            setToolTipText(Lang.select(jCheckBoxShowImage.getToolTipText(),
                                        "Show image"));
        jCheckBoxShowChecked.
            setToolTipText(Lang.select(jCheckBoxShowChecked.getToolTipText(),
                                        "Show checked point"));
        jCheckBoxShowConfirm.
            setToolTipText(Lang.select(jCheckBoxShowConfirm.getToolTipText(),
                                        "Show confirm point"));
        jButtonDefaultView.setToolTipText(Lang.select(jButtonDefaultView.
                                                    getToolTipText(),
                                                "display default region"));
        jButtonZoomMinus.setToolTipText(Lang.select(jButtonZoomMinus.getToolTipText(),
                                            "Zoom out"));

        jButtonZoomPlus.setToolTipText(Lang.select(jButtonZoomPlus.getToolTipText(),
                                            "Zoom in"));
        jButtonZoomRect.setToolTipText(Lang.select(jButtonZoomRect.getToolTipText(),
                                            "Zoom rectangle area"));
        jTextFieldX.setToolTipText(Lang.select(jTextFieldX.getToolTipText(),
                                            "reference coord X"));
        jTextFieldY.setToolTipText(Lang.select(jTextFieldY.getToolTipText(),
                                            "reference coord Y"));
        jTextFieldZ.setToolTipText(Lang.select(jTextFieldZ.getToolTipText(),
                                            "reference coord Z"));

        jButtonRefCenter.setToolTipText(Lang.select(jButtonRefCenter.getToolTipText(),
                                        "show reference point to center"));
        jButtonRefChecked.setToolTipText(Lang.select(jButtonRefChecked.getToolTipText(),
                                            "add refer coordinate to checked list"));

        //----------------------------------------------------
        // フィールドの設定

        setupVertCombo(jComboBoxVerticalScale, can_rotate_);

        // ボタンリスナ登録

        // 鉛直
        this.jButtonVertView.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e){
                    // The vertical-view button asks the mediator to reset rotation and passes no
                    // panel index.
                    appMediator.resetRotation();
                }
            }
        );
        // デフォルト
        this.jButtonDefaultView.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e){
                    // Default view resets only this panel's view, identified by panelIndex.
                    appMediator.resetViewDefault(panelIndex);
                }
            }
        );

        // 隣のパネルの表示を合わせる
        jButtonSameToNextView.addActionListener(
            new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    // Both sync buttons call sameToNextView with this panel's index; after the
                    // constructor at most one of them is still on the toolbar. Each call to
                    // initialize adds these listeners again, so it is meant to run once per
                    // toolbar.
                    appMediator.sameToNextView(panelIndex);
                }
            }
        );

        jButtonSameToPrevView.addActionListener(
            new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    appMediator.sameToNextView(panelIndex);
                }
            }
        );

        //----------------------------------------------------
        // Slider

        setupZoomSlider(2, jSliderZoom, panelIndex, appMediator);

    }

    /**
      * ズームスライダのセットアップ
      */
    static void setupZoomSlider(final int srcType,
                                JSlider jSliderZoom,
                                final int panelIndex,
                                final AppMediator appMediator) {

        // Sets the range and starting value before attaching the listener, so the initial position
        // sends no zoom to the mediator. The listener converts every later position with
        // toZoomScale, for example 250 to about 0.00316, and passes srcType and panelIndex along;
        // initialize uses srcType 2. A setValue from updateZoomSlider also fires it whenever the
        // position changes, so a zoom pushed by the mediator comes back through setZoomScale,
        // rounded to the slider step.
        jSliderZoom.setMaximum(600);
        jSliderZoom.setValue(getInitialZoom());
        jSliderZoom.addChangeListener(
            new ChangeListener() {
                public void stateChanged(ChangeEvent event){
                    int zoom = ((JSlider)event.getSource()).getValue();
                    appMediator.setZoomScale(toZoomScale(zoom), srcType, panelIndex);
                }
            }
        );
    }

    /**
     * キー種別ごとのズームスライダの初期位置 (100:0.0001, 200:0.001, 500:1.0)。
     * 3D表示もこの位置の倍率で始める (LandFrame)
     * @return スライダ値
     */
    static int getInitialZoom() {
        // initZoomSlider repeats these positions for the same key types, so a change here needs
        // the same change there.
        switch (AppOpt.getOptKeyType()) {
        case 7:
            return 100;
        case 8:
            return 500;
        case 43:
            return 100;
        default:
            return 200;
        }
    }

    /**
     * スライダ値0〜600を倍率1e-5〜10の対数目盛りに対応させる
     * @param zoom スライダ値
     * @return 倍率
     */
    static double toZoomScale(int zoom) {
        // Evaluates 0.1 to the power 5 - zoom/100, which equals 10 to the power zoom/100 - 5:
        // position 200 gives 0.001 and 350 about 0.0316. The ends 0 and 600 return the exact
        // limits instead of a computed power.
        switch (zoom) {
        case 0:
            return 0.00001;
        case 600:
            return 10.0;
        default:
            return Math.pow(0.1, 6.0 - (double)zoom/100.0 - 1.0);
        }
    }

    /**
      * 矩形範囲拡大ボタンの有効・無効
      */
    void setZoomRectEnabled(boolean flag_) {
        // Only enables or disables; the button stays wherever initialize left it.
        jButtonZoomRect.setEnabled(flag_);
    }

    /**
      * パネル選択状態の設定
      */
    void setPanelSelected(boolean flag_) {
        // setSelected fires no action event, so this does not reach selectMap2dPanel; only a user
        // click on the box does.
        jCheckBoxSelected.setSelected(flag_);
    }

    /**
      * パネルが選択されているか
      */
    boolean isPanelSelected() {
        return jCheckBoxSelected.isSelected();
    }

    //----------------------------------------------------
    // support method

    /**
      * 鉛直スケールコンボのセットアップ
      */
    private void setupVertCombo(JComboBox vertCombo_, boolean can_rotate_) {

        // setup VerticalScale Combo Box
        int item_index = 0;

        // Key type 6 gets 18 finer choices starting at 0.0, every other key type 16 choices from
        // 0.00001 to 100.0; item_index counts them as they are added.
        switch (AppOpt.getOptKeyType()) {
        case 6:
            vertCombo_.addItem("0.0");
            item_index++;
            vertCombo_.addItem("0.0001");
            item_index++;
            vertCombo_.addItem("0.001");
            item_index++;
            vertCombo_.addItem("0.002");
            item_index++;
            vertCombo_.addItem("0.003");
            item_index++;
            vertCombo_.addItem("0.005");
            item_index++;
            vertCombo_.addItem("0.01");
            item_index++;
            vertCombo_.addItem("0.02");
            item_index++;
            vertCombo_.addItem("0.03");
            item_index++;
            vertCombo_.addItem("0.05");
            item_index++;
            vertCombo_.addItem("0.1");
            item_index++;
            vertCombo_.addItem("0.2");
            item_index++;
            vertCombo_.addItem("0.3");
            item_index++;
            vertCombo_.addItem("0.5");
            item_index++;
            vertCombo_.addItem("1.0");
            item_index++;
            vertCombo_.addItem("2.0");
            item_index++;
            vertCombo_.addItem("3.0");
            item_index++;
            vertCombo_.addItem("5.0");
            item_index++;
            break;

        default:
            vertCombo_.addItem("0.00001");
            item_index++;
            vertCombo_.addItem("0.0001");
            item_index++;
            vertCombo_.addItem("0.001");
            item_index++;
            vertCombo_.addItem("0.01");
            item_index++;
            vertCombo_.addItem("0.1");
            item_index++;
            vertCombo_.addItem("0.2");
            item_index++;
            vertCombo_.addItem("0.5");
            item_index++;
            vertCombo_.addItem("1.0");
            item_index++;
            vertCombo_.addItem("2.0");
            item_index++;
            vertCombo_.addItem("3.0");
            item_index++;
            vertCombo_.addItem("5.0");
            item_index++;
            vertCombo_.addItem("10.0");
            item_index++;
            vertCombo_.addItem("20.0");
            item_index++;
            vertCombo_.addItem("30.0");
            item_index++;
            vertCombo_.addItem("50.0");
            item_index++;
            vertCombo_.addItem("100.0");
            item_index++;
            break;
        }

        // 初期選択
        if (can_rotate_) {
            // With rotation, key type 6 starts at 0.0, key type 43 at 5.0 and others at 1.0;
            // without rotation the item 0.00001 is requested. These selections happen before the
            // item listener is added, so they send no scale to the mediator.
            switch (AppOpt.getOptKeyType()) {
            case 6:
                vertCombo_.setSelectedItem("0.0");
                break;
            case 43:
                vertCombo_.setSelectedItem("5.0");
                break;
            default:
                vertCombo_.setSelectedItem("1.0");
                break;
            }
        }
        else {
            vertCombo_.setSelectedItem("0.00001");
        }
        // Lets the popup show every item without a scroll bar: 18 rows for key type 6, 16
        // otherwise.
        vertCombo_.setMaximumRowCount(item_index);

        //----------------------------------------------------
        // Listener

        vertCombo_.addItemListener(
            new ItemListener() {
                public void itemStateChanged(ItemEvent event)
                {
                    // Only the SELECTED half of a change is handled; the deselection of the old
                    // item also fires an ItemEvent and is ignored.
                    if (event.getStateChange() == ItemEvent.SELECTED)
                    {
                        double scale = Util.parseDouble((String)event.
                                                        getItem());

                        // 0.0 は最小値として扱う
                        if (scale == 0.0) {
                            // The 0.0 item of key type 6 is sent as 0.00001, so the scale passed
                            // on is never zero.
                            scale = 0.00001;
                        }
                        // The target panel comes from appMediator.getPanelIndex(-1), not from this
                        // toolbar's panelIndex.
                        int df_index = appMediator.getPanelIndex(-1);

                        appMediator.setElevationScale(scale, df_index, true);
                    }
                }
            }
        );
    }

    /**
      * 鉛直スケールコンボの選択を値に合わせる
      */
    void setVerticalScale(double value_) {
        // Matches by numeric value within 1e-6 rather than by string, so 1.0000001 selects the 1.0
        // item (index 7 in the default list, 14 for key type 6). A changed selection fires the
        // combo's item listener and sends the scale back to the mediator. If nothing matches, the
        // selection stays as it was and the value is written through Chk.wrt.
        int count = jComboBoxVerticalScale.getItemCount();
        for (int i = 0; i < count; i++) {
            String item_str = (String)jComboBoxVerticalScale.getItemAt(i);
            if (Math.abs(value_ - StringUtil.parseDouble(item_str))
                < 0.000001) {
                jComboBoxVerticalScale.setSelectedIndex(i);
                return;
            }
        }
        Chk.wrt("GeoToolBarView::setVerticalScale scale=" + value_);
    }

    /**
      * ズームスライダの初期化
      */
    void initZoomSlider() {
        // Unlike setupZoomSlider, the change listener is already attached here, so a change of
        // position sends the new zoom to the mediator.
        switch (AppOpt.getOptKeyType()) {
        case 7:
            jSliderZoom.setValue(100);
            break;
        case 8:
            jSliderZoom.setValue(500);
            break;
        case 43:
            jSliderZoom.setValue(100);
            break;
        default:
            jSliderZoom.setValue(200);
            break;
        }
    }

    /**
      * 入力された参照点座標を反映する
      */
    private void changeRefCoord() {

        // Starts at (0, 0, 0); each branch fills all three components or returns after a warning,
        // so a partly parsed point is never applied.
        Point3d ref_coord = new Point3d();

        switch (AppOpt.getOptKeyType()) {
        case 43:
            // 緯度経度で入力
            try {
                // Key type 43 reads latitude from the X field into y and longitude from the Y
                // field into x, both through BLBase; its height must be numeric, as this branch
                // has no default for an empty Z field.
                ref_coord.y = BLBase.getCoordY(jTextFieldX.getText());
            }
            catch(NumberFormatException e ) {
                appMediator.showWarningDialog("緯度に誤りがあります");
                return;
            }
            try {
                ref_coord.x = BLBase.getCoordX(jTextFieldY.getText());
            }
            catch(NumberFormatException e ) {
                appMediator.showWarningDialog("経度に誤りがあります");
                return;
            }

            try {
                ref_coord.z = Util.parseDoubleException(jTextFieldZ.getText());
            }
            catch(NumberFormatException e ) {
                appMediator.showWarningDialog("高さに誤りがあります");
                return;
            }
            break;
        default:
            // 測量座標のXは内部座標のy
            try {
                ref_coord.y = Util.parseDoubleException(jTextFieldX.getText());
            }
            catch(NumberFormatException e ) {
                appMediator.showWarningDialog("X座標に誤りがあります");
                return;

            }
            try {
                ref_coord.x = Util.parseDoubleException(jTextFieldY.getText());
            }
            catch(NumberFormatException e ) {
                appMediator.showWarningDialog("Y座標に誤りがあります");
                return;
            }

            // 高さが空なら -999.0
            try {
                String zstr = jTextFieldZ.getText();
                if ((zstr != null) && ( zstr.length() > 0)){
                    ref_coord.z = Util.parseDoubleException(jTextFieldZ.getText());
                }
                else {
                    ref_coord.z = -999.0;
                }
            }
            catch(NumberFormatException e ) {
                appMediator.showWarningDialog("Z座標に誤りがあります");
                return;
            }
            break;
        }

        // 61・63 は X・Y 欄に内部座標の x・y をそのまま表示している
        if (AppOpt.getOptKeyType() == 61 || AppOpt.getOptKeyType() == 63) {
            // Swapping undoes the y/x assignment above, so for these key types the X field ends in
            // x and the Y field in y, matching updateRefCoord.
            ref_coord = new Point3d(ref_coord.y, ref_coord.x, ref_coord.z);
        }

        // The data box is requested for panelIndex + 1, while the final update uses panelIndex
        // itself.
        int index = panelIndex + 1;
        Rect3d rect3d = appMediator.getTotalDataBox(index);

        // Without a data box nothing is applied and only an error line is logged; the user sees no
        // dialog.
        if (rect3d == null) {
            ErrorLog.println("GeoToolBarView::changeRefCoord null rect3d");
            return;
        }

        // Each axis accepts values up to REF_OFFSET metres beyond the data box: with minY 5000 and
        // maxY 8000, a y from 4000 to 9000 passes, while 3999 stops with a warning naming 5000.
        // The checks run in order y, x, z and stop at the first failure.
        double within_length = REF_OFFSET;

        // データ範囲外のチェック
        if (ref_coord.y < rect3d.minY - within_length) {
            appMediator.showWarningDialog("X座標が地図データの範囲"
                                        + rect3d.minY +"より小さくなっています");
            return;
        }
        if (ref_coord.y > rect3d.maxY + within_length) {
            appMediator.showWarningDialog("X座標が地図データの範囲"
                                        + rect3d.maxY +"より大きくなっています");
            return;
        }
        if (ref_coord.x < rect3d.minX - within_length) {
            appMediator.showWarningDialog("Y座標が地図データの範囲"
                                        + rect3d.minX +"より小さくなっています");
            return;
        }
        if (ref_coord.x > rect3d.maxX + within_length) {
            appMediator.showWarningDialog("Y座標が地図データの範囲"
                                        + rect3d.maxX +"より大きくなっています");
            return;
        }

        // Ｚ座標 高さ
        if (ref_coord.z < rect3d.minZ - within_length && ref_coord.z < -999.0) {
            // This low-Z warning needs z below both minZ - 1000 and -999.0, so the -999.0 used for
            // an empty field never triggers it; with minZ 10, z = -1500 warns but z = -500 does
            // not.
            appMediator.showWarningDialog("Z座標が地図データの範囲"
                                        + rect3d.minZ +"より小さくなっています");
            return;
        }
        if (ref_coord.z > rect3d.maxZ + within_length) {
            appMediator.showWarningDialog("Z座標が地図データの範囲"
                                            + rect3d.maxZ +"より大きくなっています");
            return;
        }

        // Only a point that passed every check reaches the mediator, with 2 as the second argument
        // and this panel's index.
        appMediator.updateRefCoord(ref_coord, 2, panelIndex);
    }

    /**
      * 参照点座標をテキストフィールドに表示する
      */
    void updateRefCoord(Point3d ref3d_) {
        // Writes the fields in the same layout changeRefCoord reads: key type 43 as formatted
        // latitude and longitude with Z to one decimal, 61 and 63 with x in X and y in Y, all
        // others with y in X and x in Y. setText fires no action event, so showing a point does
        // not re-apply it.
        switch (AppOpt.getOptKeyType()) {
        case 43:
            jTextFieldX.setText(BLBase.getFormatStringB(ref3d_.y));
            jTextFieldY.setText(BLBase.getFormatStringL(ref3d_.x));
            jTextFieldZ.setText(Fmt.fmt(ref3d_.z, 1));
            break;

        case 61:
        case 63:
            jTextFieldX.setText(Fmt.fmt(ref3d_.x));
            jTextFieldY.setText(Fmt.fmt(ref3d_.y));
            jTextFieldZ.setText(Fmt.fmt(ref3d_.z));
            break;
        default:
            // 測量座標のXは内部座標のy
            jTextFieldX.setText(Fmt.fmt(ref3d_.y));
            jTextFieldY.setText(Fmt.fmt(ref3d_.x));
            jTextFieldZ.setText(Fmt.fmt(ref3d_.z));
            break;
        }
    }

    /**
      * ズーム値をスライダに反映する
      */
    void updateZoomSlider(double panel_zoom_) {
        updateZoomSliderSub(panel_zoom_, jSliderZoom);
    }

    /**
      * ズーム値に対応するスライダ位置を設定する
      */
    static void updateZoomSliderSub(double panel_zoom_, JSlider jSliderZoom_) {

        // Values at or below 0.00001 pin to position 0 and values at or above 10 to 600, the two
        // exact ends of toZoomScale.
        if (panel_zoom_ <= 0.00001) {
            jSliderZoom_.setValue(0);
        }
        else if (panel_zoom_ >= 10.0) {
            jSliderZoom_.setValue(600);
        }
        else {
            // setupZoomSlider の対数目盛りの逆変換
            double MAX_EXP = 6.0;
            // Scans upward for the first position whose scale reaches panel_zoom_, so the slider
            // never shows less zoom than the panel: 0.002 lands on 231, since 230 gives about
            // 0.001995 and 231 about 0.00204. Values just below 10, above the position-599 scale
            // of about 9.77, fall through to 600.
            for (int i = 0; i < 600; i++) {
                double current = Math.pow(0.1, MAX_EXP -
                                             (double)i / 100.0 - 1.0);
                if (current >= panel_zoom_) {
                    jSliderZoom_.setValue(i);
                    return;
                }
            }
            jSliderZoom_.setValue(600);
        }
    }

    //----------------------------------------------------
    // Listener implimentor

    /**
      * The impliment z property change method
      */
    private void jTextFieldZ_actionPerformed(ActionEvent e) {
        // Enter in any coordinate field applies all three fields together.
        changeRefCoord();
    }

    /**
      * The impliment x property change method
      */
    private void jTextFieldX_actionPerformed(ActionEvent e) {
        changeRefCoord();
    }

    /**
      * the impliment y property change method
      */
    private void jTextFieldY_actionPerformed(ActionEvent e) {
        changeRefCoord();
    }

    /**
      * The impliment TIN show method
      */
    private void jCheckBoxShowTIN_actionPerformed(ActionEvent e) {
        // TIN visibility is sent without panelIndex, unlike the per-panel data toggles.
        appMediator.updateShowWholeTin(jCheckBoxShowTIN.isSelected());
    }

    /**
      * The impliment Map show method
      */
    private void jCheckBoxShowMap_actionPerformed(ActionEvent e) {
        appMediator.updateShowWholeMap(panelIndex, jCheckBoxShowMap.isSelected());
    }

    /**
      * The impliment Xml show method
      */
    private void jCheckBoxShowXml_actionPerformed(ActionEvent e) {
        appMediator.updateShowWholeXml(panelIndex, jCheckBoxShowXml.isSelected());
    }

    /**
      * The impliment JPGIS show method
      */
    private void jCheckBoxShowJpgis_actionPerformed(ActionEvent e) {
        appMediator.updateShowWholeJpgis(panelIndex, jCheckBoxShowJpgis.isSelected());
    }

    /**
      * The impliment Shape show method
      */
    private void jCheckBoxShowShape_actionPerformed(ActionEvent e) {
        appMediator.updateShowWholeShape(panelIndex, jCheckBoxShowShape.isSelected());
    }

    /**
      * The impliment DM show method
      */
    private void jCheckBoxShowDm_actionPerformed(ActionEvent e) {
        appMediator.updateShowWholeDm(panelIndex, jCheckBoxShowDm.isSelected());
    }

    /**
      * The impliment DXF show method
      */
    private void jCheckBoxShowDxf_actionPerformed(ActionEvent e) {
        appMediator.updateShowWholeDxf(panelIndex, jCheckBoxShowDxf.isSelected());
    }

    /**
      * The impliment SIM show method
      */
    private void jCheckBoxShowSim_actionPerformed(ActionEvent e) {
        appMediator.updateShowWholeSim(panelIndex, jCheckBoxShowSim.isSelected());
    }

    /**
      * The impliment NIF2 show method
      */
    private void jCheckBoxShowNif_actionPerformed(ActionEvent e) {
        appMediator.updateShowWholeNif(panelIndex, jCheckBoxShowNif.isSelected());
    }

    /**
      * The impliment Image show method
      */
    private void jCheckBoxShowImage_actionPerformed(ActionEvent e) {
        appMediator.updateShowWholeImage(panelIndex, jCheckBoxShowImage.isSelected());
    }

    /**
      * the impliment Elevation2D property change method
      */
    private void jTextFieldElevation2D_actionPerformed(ActionEvent e) {
        updateElevation2D();
    }

    /**
      * 参照点のZ値を2D要素の表示標高値にする
      */
    private void jButtonRefTo2D_actionPerformed(ActionEvent e) {
        // A null or empty Z text stops with a warning; the elevation field changes only after both
        // checks pass.
        String zstr = jTextFieldZ.getText();
        if (zstr == null || zstr.compareTo("") == 0){
            appMediator.
                showWarningDialog(
                    "参照点のZ値を2D要素の表示標高値にする",
                    "参照点の標高値に数値が入力されていません"
                );
            return;
        }
        if (!Util.isNumber(zstr)) {
            appMediator.
            showWarningDialog(
                        "参照点のZ値を2D要素の表示標高値にする",
                        "参照点の標高値に数字以外の文字が入っています"
                    );
            return;
        }
        // updateElevation2D re-reads the field and repeats the checks before calling the mediator.
        jTextFieldElevation2D.setText(zstr);
        updateElevation2D();
    }

    /**
      * 2D要素の表示標高値を反映する
      */
    private void updateElevation2D() {
        // Empty or non-numeric text shows a warning and leaves the applied elevation unchanged;
        // otherwise Util.parseDouble converts text that Util.isNumber has already accepted.
        String zstr = jTextFieldElevation2D.getText();
        if (zstr == null || zstr.compareTo("") == 0){
            appMediator.
                showWarningDialog(
                    "２次元要素を表示する標高値(m)",
                    "数値が入力されていません"
                );
            return;
        }
        if (!Util.isNumber(zstr)) {
                appMediator.
                showWarningDialog(
                    "２次元要素を表示する標高値(m)",
                    "数字以外の文字が入っています"
                );
            return;
        }
        double z = Util.parseDouble(zstr);

        appMediator.updateElevation2D(z);
    }

    /**
      * The impliment Elevation999 method
      */
    private void jButtonElevation999_actionPerformed(ActionEvent e) {
        // Restores the starting -999.0 text and applies it through the same validation path.
        jTextFieldElevation2D.setText("-999.0");
        updateElevation2D();
    }

    /**
      * チェックポイント表示チェックボックスの有効・無効
      */
    void updateShowCheckedPoints(boolean use_coedit_, boolean tool_bar_) {
        // Only use_coedit_ decides enabling; a disabled box keeps its selected state, which
        // isShowCheckedSelected still reports.
        if (use_coedit_) {
            jCheckBoxShowChecked.setEnabled(true);
        }
        else {
            jCheckBoxShowChecked.setEnabled(false);
        }
    }

    /**
      * チェックポイント表示が選択されているか否か
      */
    boolean isShowCheckedSelected() {
        return jCheckBoxShowChecked.isSelected();
    }

    /**
      * The impliment ShowChecked method
      */
    private void jCheckBoxShowChecked_actionPerformed(ActionEvent e) {
        // Sends the new state to the mediator with 1 as the second argument.
        appMediator.updateShowCheckedPoints(jCheckBoxShowChecked.isSelected(), 1);
    }

    /**
      * 確認ポイント表示チェックボックスの有効・無効
      */
    void updateShowConfirmPoints(boolean use_coedit_, boolean tool_bar_) {
        // Same rule as updateShowCheckedPoints, applied to the confirm box; its selection survives
        // being disabled.
        if (use_coedit_) {
            jCheckBoxShowConfirm.setEnabled(true);
        }
        else {
            jCheckBoxShowConfirm.setEnabled(false);
        }
    }

    /**
      * 確認ポイント表示が選択されているか否か
      */
    boolean isShowConfirmSelected() {
        return jCheckBoxShowConfirm.isSelected();
    }

    /**
      * The impliment showConfirm method
      */
    private void jCheckBoxShowConfirm_actionPerformed(ActionEvent e) {
        appMediator.updateShowConfirmPoints(jCheckBoxShowConfirm.isSelected(), 1);
    }

    /**
      * the impliment can rotate property change method
      */
    private void jCheckBoxCanRotate_actionPerformed(ActionEvent e) {
        // Does nothing when the mediator has no TrunkScene, so the box state and the scene can
        // differ until the next click.
        TrunkScene trunkScene = appMediator.getTrunkScene();
        if (trunkScene != null) {
            trunkScene.setCanRotate(jCheckBoxCanRotate.isSelected());
        }
    }

    /**
      * The impliment textField mouse Released method
      */
    private void jTextFieldX_mouseReleased(MouseEvent e) {
    // Each text field passes its mouse release event to CopyPaste.doTextField.
    CopyPaste.doTextField(e);
    }

    /**
      * The impliment textField mouse Released method
      */
    private void jTextFieldY_mouseReleased(MouseEvent e) {
        CopyPaste.doTextField(e);
    }

    /**
      * The impliment textField mouse Released method
      */
    private void jTextFieldZ_mouseReleased(MouseEvent e) {
        CopyPaste.doTextField(e);
    }

    /**
      * The impliment textField mouse Released method
      */
    private void jTextFieldElevation2D_mouseReleased(MouseEvent e) {
        CopyPaste.doTextField(e);
    }

    /**
      * The impliment ZoomPlus method
      */
    private void jButtonZoomPlus_actionPerformed(ActionEvent e) {
        appMediator.zoom2DPlus(panelIndex);
    }

    /**
      * The impliment ZoomMinus method
      */
    private void jButtonZoomMinus_actionPerformed(ActionEvent e) {
        appMediator.zoom2DMinus(panelIndex);
    }

    /**
      * The impliment ZoomRect method
      */
    private void jButtonZoomRect_actionPerformed(ActionEvent e) {
        appMediator.zoom2DRect(panelIndex);
    }

    /**
      * 参照点を画面中央に
      */
    private void jButtonRefCenter_actionPerformed(ActionEvent e) {
        // Applies whatever the coordinate fields currently contain, including unapplied edits, and
        // fails with the same warnings as Enter.
        changeRefCoord();
    }

    /**
      * The impliment Add Coord To CheckList method
      */
    private void jButtonRefChecked_actionPerformed(ActionEvent e) {
        appMediator.addRefCoordToCheckedList();
    }

    /**
      * The impliment Select panel method
      */
    private void jCheckBoxSelected_actionPerformed(ActionEvent e) {
        // A user click passes the new selection and panelIndex to selectMap2dPanel;
        // setPanelSelected does not come through here.
        appMediator.selectMap2dPanel(panelIndex, jCheckBoxSelected.isSelected());
    }

    /**
      * The impliment Show Lf2 method
      */
    private void jCheckBoxShowLf2_actionPerformed(ActionEvent e) {
        appMediator.updateShowWholeLf2(panelIndex, jCheckBoxShowLf2.isSelected());
    }

    /**
      * The impliment Show ref point method
      */
    private void jCheckBoxShowGik_actionPerformed(ActionEvent e) {
        appMediator.updateShowWholeGik(panelIndex, jCheckBoxShowGik.isSelected());
    }

    /**
      * The impliment select in rectangle method
      */
    private void jButtonSelectInRectangle_actionPerformed(ActionEvent e) {
        // Passes only panelIndex to the mediator's selectInRectangle.
        appMediator.selectInRectangle(panelIndex);
    }
}
