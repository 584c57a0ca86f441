/*
 * Builds the options panel shown when opening TIFF elevation files and exposes the chosen options
 * through package-private getters. The constructor lays out the widgets in jbInit, fills the combo
 * boxes and then loads saved values through updateIni. Every setting goes through DialogInit in
 * both directions, with one boolean choosing read or write. The enabled state of the dependent
 * fields is recomputed in updateEnabled after a load, on each relevant click and from initialize.
 * That state decides whether the square-region option counts in isRectangleRegion and checkValid.
 */
package ixdefen.main.tif;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * ＴＩＦＦ形式ファイルを開く
 *   オプション設定
 */
class TIFOpenElevation0Panel extends JPanel {
    private static final long serialVersionUID = 1L;
    
    /**
     * 設定を読み込むための情報
     */
    private String title;
    /**
     * Together with title, this is handed to every new DialogInit, and title also goes to the
     * file-dialog helpers, so settings are read and written under the same pair of names.
     */
    private String classNameAction;

    // ファイル選択ダイアログ
    private JFileChooser jFileChooser;

    /**
     * Asked for reference point 0, the land report and the frame. It must be non-null before the
     * constructor reaches updateIni, because a read ends in updateEnabled, which calls
     * getReferencePoint(0).
     */
    private AppMediator appMediator;

    /**
     * コンストラクタ
     * @param sTitle タイトル
     * @param sClassNameAction ランドチェックの各アクションを処理するクラスのクラス名
     * @param file 設定ファイル（nullの場合は既定の設定ファイル）
     * @param jFileChooser ファイル選択ダイアログ 
     * @param appMediator アプリケーションのメインのGUIの機能を仲介するクラス
     */
    TIFOpenElevation0Panel(
        String sTitle,
        String sClassNameAction,
        File file,
        JFileChooser jFileChooser,
        AppMediator appMediator) {
        // These are assigned first because jbInit, updateIni and the listeners read them.
        this.title = sTitle;
        this.classNameAction = sClassNameAction;
        this.jFileChooser = jFileChooser;
        this.appMediator = appMediator;
        
        try {
            // An exception from the layout is only printed, so construction goes on and the panel
            // may end up partly built.
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // 平面直角座標系番号
        {
            // jbInit has already placed the combo box in the panel's center, so the checkbox added
            // below goes to its west side. The checkbox starts selected, but updateIni may replace
            // that with a stored value.
            SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
            jCheckBoxCoordSystemNumber.setSelected(true);
            
            // 平面直角座標系番号に関する選択項目
            jPanelCoordSystemNumber.add(jCheckBoxCoordSystemNumber, BorderLayout.WEST);
        }
        // Must run before updateIni, since a stored combo-box value can only be applied once the
        // items exist.
        initComboBox();
        
        // Reading with a null file loads the default settings file. The read ends in
        // updateEnabled, so the enabled states match the loaded selections.
        updateIni(true, file);
    }

    //// コンポネント定義 ////
    
    // 設定
    private JButton jButtonInitSave = new JButton();
    /**
     * Both buttons get their text and listeners at the end of jbInit.
     */
    private JButton jButtonInitOpen = new JButton();
    
    // 平面直角座標系番号
    private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
    
    // 点の表示サイズ
    private final JComboBox jComboBoxPointSize = new JComboBox();
    
    // 標高値による点の彩度
    private final JComboBox jComboBoxPointColorHue1 = new JComboBox();

    /**
     * Builds one column of titled sub-panels inside a nine-row grid, with the save, open and help
     * buttons in a row beneath it. Field initializers run before any constructor body, so the
     * fields declared at the bottom of the class already exist when this runs.
     */
    private void jbInit() throws Exception {
        this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5)); // H V
        this.setBorder(BorderFactory.createEtchedBorder());
        // The minimum-Z field starts at 0.0, and the maximum-Z field is set to 100.0 further down.
        // These are the defaults until a stored value replaces them.
        jTextFieldHueMinZ.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldHueMinZ.setText("0.0");
        jTextFieldHueMinZ.setColumns(10);
        JPanel jPanel1 = new JPanel();
        this.add(jPanel1);
        jPanel1.setLayout(new BorderLayout(0, 0));
        
        JPanel panel = new JPanel();
        jPanel1.add(panel, BorderLayout.CENTER);
        // Nine rows, one per titled sub-panel added below: coordinate system, sampling, excluded
        // Z, square region, single color, hue 0, hue 1, point size and range display. Adding
        // another sub-panel means changing this count.
        panel.setLayout(new GridLayout(9, 0, 0, 0));
        // Holds the coordinate-system combo box in the center and the "変換" checkbox on the west,
        // which the constructor adds.
        jPanelCoordSystemNumber.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "十進緯度経度の場合、平面直角座標系に変換する", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        panel.add(jPanelCoordSystemNumber);
        jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
        jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
        jPanelSamplingPitch.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "点をサンプリングする（ファイルに記録されてる順）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        panel.add(jPanelSamplingPitch);
        // Seven columns, so all seven sampling radio buttons fit on one row.
        jPanelSamplingPitch.setLayout(new GridLayout(0, 7, 0, 0));
        buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch000001);
        // 1/1 is the default, and the shared ButtonGroup keeps at most one pitch selected at a
        // time.
        jRadioButtonSamplingPitch000001.setSelected(true);
        jPanelSamplingPitch.add(jRadioButtonSamplingPitch000001);
        buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch000004);
        jPanelSamplingPitch.add(jRadioButtonSamplingPitch000004);
        buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch000025);
        jPanelSamplingPitch.add(jRadioButtonSamplingPitch000025);
        buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch000100);
        jPanelSamplingPitch.add(jRadioButtonSamplingPitch000100);
        buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch000400);
        jPanelSamplingPitch.add(jRadioButtonSamplingPitch000400);
        buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch002500);
        jPanelSamplingPitch.add(jRadioButtonSamplingPitch002500);
        buttonGroupSamplingPitch.add(jRadioButtonSamplingPitch010000);
        jPanelSamplingPitch.add(jRadioButtonSamplingPitch010000);
        jPanelIgnore.setBorder(new TitledBorder(null, "除外するZ値", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        
        panel.add(jPanelIgnore);
        
        GridLayout gridLayout3 = new GridLayout();
        gridLayout3.setColumns(3);
        gridLayout3.setRows(0);
        // Three columns, one for each exclusion checkbox. Each checkbox is read directly by its
        // isIgnore getter.
        jPanelIgnore.setLayout(gridLayout3);
        jCheckBoxIgnore000.setText("0.0m");
        jPanelIgnore.add(jCheckBoxIgnore000);
        jCheckBoxIgnore001.setText("-1.0m");
        jPanelIgnore.add(jCheckBoxIgnore001);
        jCheckBoxIgnore999.setText("-999.0m以下");
        jPanelIgnore.add(jCheckBoxIgnore999);
        
        jPanelDirectionLength.setBorder(new TitledBorder(null, "参照点を中心とする正方形内のみ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        panel.add(jPanelDirectionLength);
        jPanelDirectionLength.setLayout(new GridLayout(0, 3, 0, 0));
        // Ticking the region checkbox re-runs updateEnabled, so the length field becomes editable
        // only while the box is ticked.
        jCheckBoxRectangRegion.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelDirectionLength.add(jCheckBoxRectangRegion);
        jCheckBoxRectangRegion.setText("矩形範囲　1辺の長さ(m)");
        // 1000.0 m is the default side length. checkValid only checks this field while it is
        // enabled.
        jTextFieldRectangleRegion.setText("1000.0");
        jTextFieldRectangleRegion.setHorizontalAlignment(SwingConstants.RIGHT);
	    jPanelDirectionLength.add(jTextFieldRectangleRegion);
        
        // The field's background is the chosen single color itself. Cyan is the starting value;
        // the chooser and updateIniBackgroundColor change it, and getPointColor returns it.
        jTextFieldPointColorSingle.setBackground(Color.CYAN);
	    // It is not editable because it only shows a color; the color is changed through the
	    // button beside it.
	    jTextFieldPointColorSingle.setEditable(false);
	    jTextFieldPointColorSingle.setHorizontalAlignment(SwingConstants.RIGHT);
        jButtonPointColorSingle.setText("表示色...");
        jButtonPointColorSingle.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonPointColor_actionPerformed(e);
            }
        });
        jPanelPointColorSingle.setBorder(new TitledBorder(null, "点の表示色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        panel.add(jPanelPointColorSingle);
        // BorderLayout places the color swatch in the center, the chooser button on the east and
        // the radio button on the west.
        jPanelPointColorSingle.setLayout(bl_jPanelPointColorSingle);
        jPanelPointColorSingle.add(jTextFieldPointColorSingle, BorderLayout.CENTER);
        jPanelPointColorSingle.add(jButtonPointColorSingle, BorderLayout.EAST);
        // The three color-mode radio buttons share buttonGroupPointColor, so exactly one mode is
        // normally active. Each one's listener re-runs updateEnabled.
        buttonGroupPointColor.add(jRadioButtonPointColorSingle);
        jRadioButtonPointColorSingle.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelPointColorSingle.add(jRadioButtonPointColorSingle, BorderLayout.WEST);
        jPanelPointColorHue0.setBorder(new TitledBorder(null, "点の表示色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        panel.add(jPanelPointColorHue0);
        jPanelPointColorHue0.setLayout(new BorderLayout());
        buttonGroupPointColor.add(jRadioButtonPointColorHue0);
        // The hue-0 mode is selected by default, so the single-color controls and the hue-1 range
        // controls start disabled once updateEnabled runs.
        jRadioButtonPointColorHue0.setSelected(true);
        jRadioButtonPointColorHue0.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelPointColorHue0.add(jRadioButtonPointColorHue0, BorderLayout.WEST);
        
        jPanelPointColorHue1.setBorder(new TitledBorder(null, "点の表示色", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        panel.add(jPanelPointColorHue1);
        // Four columns, in this order: the radio button, the min Z field, the max Z field and the
        // tint-count combo box.
        jPanelPointColorHue1.setLayout(new GridLayout(0, 4, 0, 0));
        buttonGroupPointColor.add(jRadioButtonPointColorHue1);
        jRadioButtonPointColorHue1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelPointColorHue1.add(jRadioButtonPointColorHue1);
        jPanelPointColorHue1.add(jTextFieldHueMinZ);
        jTextFieldHueMaxZ.setText("100.0");
        jTextFieldHueMaxZ.setHorizontalAlignment(SwingConstants.RIGHT);
        jTextFieldHueMaxZ.setColumns(10);
        jPanelPointColorHue1.add(jTextFieldHueMaxZ);
        jPanelPointColorHue1.add(jComboBoxPointColorHue1);
        
        jPanelPointSize.setBorder(new TitledBorder(null, "点の表示サイズ(ドット)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        panel.add(jPanelPointSize);
        jPanelPointSize.setLayout(new GridLayout(0, 7, 0, 0));
        jPanelPointSize.add(jComboBoxPointSize);
        jPanelShowBoundigBox.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "範囲表示", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        panel.add(jPanelShowBoundigBox);
        jPanelShowBoundigBox.setLayout(new GridLayout(1, 0, 0, 0));
        // Range display is on by default.
        jCheckBoxShowBoundingBox.setSelected(true);
        jPanelShowBoundigBox.add(jCheckBoxShowBoundingBox);
        JPanel jPanel3 = new JPanel();
        jPanel1.add(jPanel3, BorderLayout.SOUTH);
        jPanel3.add(jButtonInitSave);
        jButtonInitSave.setText("設定を保存");
        jPanel3.add(jButtonInitOpen);
        jButtonInitOpen.setText("設定を開く");
        
        // The help topic key is passed as a literal and is not derived from the class.
        JButton jButton = new JButton("ヘルプ");
        jButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogHelp.processHelp("TIFOpenElevation0Panel");
            }
        });
        jPanel3.add(jButton);
        // The open and save listeners call the private handlers below. Each handler asks for a
        // file and does nothing if no file comes back.
        this.jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        jButtonInitOpen_actionPerformed(e);
                    }
                });
        this.jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        jButtonInitSave_actionPerformed(e);
                    }
                });
    }
    
    /**
     * The order of the items matters: getPointSize and getNnumberOfAltitudeTints return the
     * selected index plus one. For example, choosing "3" gives index 2, so the getter returns 3.
     */
    private void initComboBox() {
        jComboBoxPointSize.addItem("1");
        jComboBoxPointSize.addItem("2");
        jComboBoxPointSize.addItem("3");
        jComboBoxPointSize.addItem("4");
        jComboBoxPointSize.addItem("5");
        jComboBoxPointSize.addItem("6");
        jComboBoxPointSize.addItem("7");
        jComboBoxPointSize.addItem("8");
        jComboBoxPointSize.addItem("9");
        // The nine tint-count entries follow the same index-plus-one rule as the point sizes.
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
    
    /**
     * 設定項目を設定ファイルから読み込む／設定ファイルに保存する
     * @param bRead trueの場合、設定ファイルから読み込む。falseの場合、設定ファイルに保存する。
     * @param file 設定ファイル名
     */
    void updateIni(boolean bRead, File file) {
        // A fresh DialogInit is made on each call, so each read or write starts from the file
        // named here.
        DialogInit dialogInit = new DialogInit(title, classNameAction);
        // The file is read before any updateIni call, so the calls below apply values taken from
        // that file.
        if (bRead == true) {
            if (file == null) {
                dialogInit.readFile();
            } else {
                // An explicit file is read by its absolute path, together with the mediator's land
                // report.
                dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        }
        
        // The file chooser's state is loaded or stored along with the widgets.
        dialogInit.updateIniForOpen(jFileChooser, bRead);
        // 平面直角座標系番号を変換する
        dialogInit.updateIni(jCheckBoxCoordSystemNumber, "jCheckBoxCoordSystemNumber", bRead);
        // Each key string is what the value is stored under. Keys must stay the same in both
        // directions, or a value saved earlier is not found when reading.
        dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, bRead);
        // サンプリングピッチ
        dialogInit.updateIni(jRadioButtonSamplingPitch000001, "jRadioButtonSamplingPitch000001", bRead);
        dialogInit.updateIni(jRadioButtonSamplingPitch000004, "jRadioButtonSamplingPitch000004", bRead);
        dialogInit.updateIni(jRadioButtonSamplingPitch000025, "jRadioButtonSamplingPitch000025", bRead);
        dialogInit.updateIni(jRadioButtonSamplingPitch000100, "jRadioButtonSamplingPitch000100", bRead);
        dialogInit.updateIni(jRadioButtonSamplingPitch000400, "jRadioButtonSamplingPitch000400", bRead);
        dialogInit.updateIni(jRadioButtonSamplingPitch002500, "jRadioButtonSamplingPitch002500", bRead);
        dialogInit.updateIni(jRadioButtonSamplingPitch010000, "jRadioButtonSamplingPitch010000", bRead);
        // 除外するZ値
        dialogInit.updateIni(jCheckBoxIgnore000, "jCheckBoxIgnore000", bRead);
        dialogInit.updateIni(jCheckBoxIgnore001, "jCheckBoxIgnore001", bRead);
        dialogInit.updateIni(jCheckBoxIgnore999, "jCheckBoxIgnore999", bRead);
        
        // 参照点との距離
        dialogInit.updateIni(jCheckBoxRectangRegion, "jCheckBoxRectangRegion", bRead);
        // This key differs from the field name; renaming it would stop older settings files from
        // restoring this value.
        dialogInit.updateIni(jTextFieldRectangleRegion, "jTextFieldRectangleLength", bRead);
        
        // 点の表示色: 1色
        dialogInit.updateIni(jRadioButtonPointColorSingle, "jRadioButtonPointColorSingle", bRead);
        // The single color is stored as the background of the text field, which is where
        // getPointColor reads it.
        dialogInit.updateIniBackgroundColor(jTextFieldPointColorSingle, "jTextFieldPointColorSingle", bRead);
        // 点の表示色: 彩度0(同時に開くTIFのZ値の範囲で色分けする)
        dialogInit.updateIni(jRadioButtonPointColorHue0, "jRadioButtonPointColorHue0", bRead);
        // 点の表示色: 彩度1(指定範囲で色分けする)
        dialogInit.updateIni(jRadioButtonPointColorHue1, "jRadioButtonPointColorHue1", bRead);
        dialogInit.updateIni(jTextFieldHueMinZ, "jTextFieldHueMinZ", bRead);
        dialogInit.updateIni(jTextFieldHueMaxZ, "jTextFieldHueMaxZ", bRead);
        dialogInit.updateIni(jComboBoxPointColorHue1, "jComboBoxPointColorHue1", null, bRead);
        // 点のサイズ
        dialogInit.updateIni(jComboBoxPointSize, "jComboBoxPointSize", null, bRead);
        // 範囲表示
        dialogInit.updateIni(jCheckBoxShowBoundingBox, "jCheckBoxShowBoundingBox", bRead);
        
        // 設定項目を設定ファイルに保存する
        if (bRead == false) {
            // 設定ファイルに保存する
            if (file == null) {
                // On save, every value has been gathered above before the write. With no file, the
                // default settings file is used.
                dialogInit.saveFile();
            } else {
                // With an explicit file, the values go to its absolute path along with the land
                // report. The read branch below re-runs updateEnabled so the enabled states follow
                // the loaded values.
                dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        } else {
            // 選択できる項目を再設定する
            updateEnabled();
        }
    }
    
    /**
     * 選択できる項目を再設定する
     */
    void updateEnabled() {
        // 参照点との距離
        if (appMediator.getReferencePoint(0) != null) {
            // 参照点が使われている
            jCheckBoxRectangRegion.setEnabled(true);
            // The length field follows the checkbox only when a reference point exists.
            jTextFieldRectangleRegion.setEnabled(jCheckBoxRectangRegion.isSelected());
        } else {
            // 参照点が使われていない
            jCheckBoxRectangRegion.setEnabled(false);
            // Without reference point 0, both the checkbox and the length field are disabled.
            // isRectangleRegion then returns false whatever the checkbox state, and checkValid
            // skips the length check.
            jTextFieldRectangleRegion.setEnabled(false);
        }
        
        // 点の表示色: 1色
        jTextFieldPointColorSingle.setEnabled(jRadioButtonPointColorSingle.isSelected());
        // The swatch and the chooser button are live only in single-color mode.
        jButtonPointColorSingle.setEnabled(jRadioButtonPointColorSingle.isSelected());
        // 点の表示色: 彩度1(指定範囲で色分けする)
        jTextFieldHueMinZ.setEnabled(jRadioButtonPointColorHue1.isSelected());
        jTextFieldHueMaxZ.setEnabled(jRadioButtonPointColorHue1.isSelected());
        // The min, max and tint-count controls are live only in hue-1 mode, which colors by the
        // entered range.
        jComboBoxPointColorHue1.setEnabled(jRadioButtonPointColorHue1.isSelected());
    }
    
    /**
     * Recomputes the enabled states, for example after the reference point has been set or cleared
     * since the panel was built.
     */
    void initialize() {
        // 選択できる項目を再設定する
        updateEnabled();
    }
    
    /**
     * 設定値の正当性をチェックする。
     * @param paramName ログの「クラス名::メソッド名」（エラーメッセージで出力）
     * @return boolean 対象項目に不正値（true:ＯＫ false:ＮＧ）
     */
    boolean checkValid(String paramName, AppMediator appMediator) {
        // 設定の正当性をチェックする
        if (jTextFieldRectangleRegion.isEnabled() == true) {
            // The length is validated only while its field is enabled, that is, when a reference
            // point exists and the box is ticked. A failed check returns false at once.
            if (SwingUtil.checkPositiveDouble(paramName, "矩形範囲　1辺の長さ(m)", jTextFieldRectangleRegion) == false) {
                return false;
            }
        }

        // Reaching this point means every enabled field passed its check.
        return true;
    }
    
    /**
     * XYを平面直角座標に変換するかを返す。
     * @return boolean true 平面直角座標に変換する。
     */
    boolean isCoordSystemNumber() {
        // True when the "変換" checkbox is ticked. The title says conversion applies to decimal
        // latitude and longitude.
        return jCheckBoxCoordSystemNumber.isSelected();
    }
    
    /**
     * XYを変換する場合の平面直角座標系番号を返す
     * @return int 平面直角座標系番号。
     */
    int getCoordSystemNumber() {
        // Returns the selected index plus one, so the first combo entry maps to 1.
        return (jComboBoxCoordSystemNumber.getSelectedIndex() + 1);
    }
    
    /**
     * 間引きサンプリングの場合のピッチを返す。
     * @return int サンプリングのピッチ。
     */
    int getSamplingPitch(){
        // The radio buttons are tested in order from finest to coarsest, and the first selected
        // one decides the result.
        if (jRadioButtonSamplingPitch000001.isSelected()){
            return 1;
        }else if (jRadioButtonSamplingPitch000004.isSelected()){
            // Each result is the denominator of the button's label, written as a square. "1/4"
            // gives 2*2 = 4, and "1/2500" gives 50*50 = 2500.
            return 2*2;
        }else if (jRadioButtonSamplingPitch000025.isSelected()){
            return 5*5;
        }else if (jRadioButtonSamplingPitch000100.isSelected()){
            return 10*10;
        }else if (jRadioButtonSamplingPitch000400.isSelected()){
            return 20*20;
        }else if (jRadioButtonSamplingPitch002500.isSelected()){
            return 50*50;
        }else if (jRadioButtonSamplingPitch010000.isSelected()){
            return 100*100;
        }else{
            // Reached only if no pitch button is selected; the error is logged and the coarsest
            // pitch, 10000, is returned.
            ErrorLog.println("TIFOpenElevation0Panel::getSamplingPitchPitch unknown");
            return 100*100;
        }
    }
    
    /**
     * Z値=0.0は除外するかを返す
     * @return boolean true除外する。
     */
    boolean isIgnore000() {
        // These three getters return the checkbox states as they are, with no dependence on
        // enabled state.
        return jCheckBoxIgnore000.isSelected();
    }

    /**
     * Z値=-1.0は除外するかを返す
     * @return boolean true除外する。
     */
    boolean isIgnore001() {
        return jCheckBoxIgnore001.isSelected();
    }

    /**
     * Z値=-999.0以下は除外するかを返す
     * @return boolean true除外する。
     */
    boolean isIgnore999() {
        return jCheckBoxIgnore999.isSelected();
    }
    /**
     *  画面上の点のサイズを返す
     * @return int 画面上の点のサイズ
     */
    int getPointSize() {
        // Index plus one, so the result is in the range 1 to 9 as long as an item is selected.
        return (jComboBoxPointSize.getSelectedIndex() + 1);
    }
    
    // 参照点との距離
    
    /**
     * 参照点を中心とする矩形範囲内の点のみを開くかを返す
     * @return boolean 参照点との距離：矩形範囲
     */
    boolean isRectangleRegion() {
        // Both conditions are needed, because a ticked checkbox stays ticked after updateEnabled
        // disables it when no reference point exists.
        if ((jCheckBoxRectangRegion.isEnabled() == true) &&
                (jCheckBoxRectangRegion.isSelected() == true)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 矩形範囲の場合の1辺の長さを返す。
     * @return double 矩形範囲の場合の1辺の長さ
     */
    double getRectangleRegion() {
        // The text is parsed on every call. Only checkValid ensures it is a positive number, and
        // only while the field is enabled.
        return StringUtil.parseDouble(jTextFieldRectangleRegion.getText());
    }
    
    // 点の表示色
    
    /**
     * 指定色で表示するかを返す
     * @return boolean 指定色で表示する
     */
    boolean isPointColorSingle() {
        // The three color-mode getters read the radio buttons directly; the shared group normally
        // makes exactly one of them true.
        return jRadioButtonPointColorSingle.isSelected();
    }
    /**
     * 点の表示色を返す
     * @return Color 点の表示色
     */
    Color getPointColor() {
        // Returns the swatch background, which holds either the chooser's last result or the color
        // loaded from settings.
        return jTextFieldPointColorSingle.getBackground();
    }
    
    /**
     * 同時に開くTIFのZ値の範囲で彩色するかを返す
     * @return boolean 同時に開くTIFのZ値の範囲で彩色する。
     */
    boolean isPointColorHue0() {
        // True in the mode that colors by the Z range of the TIFFs opened together.
        return jRadioButtonPointColorHue0.isSelected();
    }
    
    /**
     * 指定した標高値の範囲で彩色するかを返す
     * @return boolean 指定した標高値の範囲で彩色する。
     */
    boolean isPointColorHue1() {
        // True in the mode that colors by the min and max entered in the two Z fields.
        return jRadioButtonPointColorHue1.isSelected();
    }
    /**
     * 標高値の彩色に段彩色を使う場合の下限値を返す
     * @return double 標高値の彩色に段彩色を使う場合の下限値
     */
    double getHueMinZ() {
        // The min and max are each parsed on every call. Nothing here checks that min is below
        // max.
        return StringUtil.parseDouble(jTextFieldHueMinZ.getText());
    }
    /**
     * 標高値の彩色に段彩色を使う場合の上限値を返す
     * @return double 標高値の彩色に段彩色を使う場合の上限値
     */
    double getHueMaxZ() {
        // The upper bound, paired with getHueMinZ, for hue-1 coloring.
        return StringUtil.parseDouble(jTextFieldHueMaxZ.getText());
    }
    /**
     * 標高値によって彩色する場合の段彩の回数を返す。
     * @return int 段彩の回数
     */
    int getNnumberOfAltitudeTints() {
        // The tint count is the selected index plus one, so "段彩の回数=4" gives 4.
        return (jComboBoxPointColorHue1.getSelectedIndex() + 1);
    }
    
    // 範囲表示
    /**
     * 点を囲む直方体の線をチェックリストで表示するか 
     * @return boolean true 点を囲む直方体の線をチェックリストで表示する。
     */
    boolean isShowBoundingBox() {
        // The checkbox state, default on, which decides whether the box lines are shown in the
        // check list.
        return jCheckBoxShowBoundingBox.isSelected();
    }
    
    /**
     * 「設定を保存」ボタンの処理。設定をファイルに保存する。
     * @param e 本処理のイベント。
     */
    private void jButtonInitSave_actionPerformed(ActionEvent e) {
        // A null result means no file was chosen, so nothing is saved.
        File file = DialogInit.getFileSave(title, this);
        if (file != null) {
            updateIni(false, file);
        }
    }

    /**
     * 「設定を開く」ボタンの処理。設定をファイルから読み込む。
     * @param e 本処理のイベント。
     */
    private void jButtonInitOpen_actionPerformed(ActionEvent e) {
        // Loading from a chosen file also re-runs updateEnabled, through updateIni.
        File file = DialogInit.getFileOpen(title, this);
        if (file != null) {
            updateIni(true, file);
        }
    }
    
    /**
     * 点の表示色を選択する。
     * @param e 本処理のイベント。
     */
    private void jButtonPointColor_actionPerformed(ActionEvent e) {
        // 初期選択色
        Color colorSelect = jTextFieldPointColorSingle.getBackground();

        // ユーザに色を選択させる
        Color colorAfter = JColorChooser.showDialog(appMediator.getLandFrame(), "色", colorSelect);

        // showDialog returns null when the dialog is cancelled, so the previous color is kept.
        if(colorAfter != null){
            // 選択色をセットする
            jTextFieldPointColorSingle.setBackground(colorAfter);
        }
    }
    
    // 平面直角座標系番号
    private final JPanel jPanelCoordSystemNumber = new JPanel();
    /**
     * This checkbox is created here but placed into its panel by the constructor, after jbInit.
     */
    private final JCheckBox jCheckBoxCoordSystemNumber = new JCheckBox("変換");
    
    private final JButton jButtonPointColorSingle = new JButton();
    private final JTextField jTextFieldPointColorSingle = new JTextField();
    private final JPanel jPanelPointSize = new JPanel();
    // 点を表示する色
    private final JPanel jPanelPointColorSingle = new JPanel();
    /**
     * This layout is kept as a field and applied to the single-color panel in jbInit.
     */
    private final BorderLayout bl_jPanelPointColorSingle = new BorderLayout();
    private final JPanel jPanelDirectionLength = new JPanel();
    // 矩形範囲　1辺の長さ
    private final JTextField jTextFieldRectangleRegion = new JTextField();
    // 矩形範囲
    private final JCheckBox jCheckBoxRectangRegion = new JCheckBox();
    private final JRadioButton jRadioButtonPointColorSingle = new JRadioButton("１色");
    private final JPanel jPanelPointColorHue0 = new JPanel();
    private final JRadioButton jRadioButtonPointColorHue0 = new JRadioButton("彩度（同時に開くTIFのZ値の範囲で色分けする）");
    private final ButtonGroup buttonGroupPointColor = new ButtonGroup();
    private final JPanel jPanelPointColorHue1 = new JPanel();
    private final JRadioButton jRadioButtonPointColorHue1 = new JRadioButton("彩度（標高値の範囲内）");
    // 指定範囲…の最小値
    private final JTextField jTextFieldHueMinZ = new JTextField();
    // 指定範囲…の最大値
    private final JTextField jTextFieldHueMaxZ = new JTextField();
    private final JPanel jPanelSamplingPitch = new JPanel();
    /**
     * The label shows what fraction of points is kept, and getSamplingPitch returns its
     * denominator.
     */
    private final JRadioButton jRadioButtonSamplingPitch000001 = new JRadioButton("1/1");
    private final JRadioButton jRadioButtonSamplingPitch000004 = new JRadioButton("1/4");
    private final JRadioButton jRadioButtonSamplingPitch000025 = new JRadioButton("1/25");
    private final JRadioButton jRadioButtonSamplingPitch000100 = new JRadioButton("1/100");
    private final JRadioButton jRadioButtonSamplingPitch000400 = new JRadioButton("1/400");
    private final JRadioButton jRadioButtonSamplingPitch002500 = new JRadioButton("1/2500");
    private final JRadioButton jRadioButtonSamplingPitch010000 = new JRadioButton("1/10000");
    /**
     * Holds the seven pitch buttons, so selecting one deselects the others.
     */
    private final ButtonGroup buttonGroupSamplingPitch = new ButtonGroup();
    private final JPanel jPanelIgnore = new JPanel();
    private final JCheckBox jCheckBoxIgnore000 = new JCheckBox();
    private final JCheckBox jCheckBoxIgnore001 = new JCheckBox();
    private final JCheckBox jCheckBoxIgnore999 = new JCheckBox();

    private final JPanel jPanelShowBoundigBox = new JPanel();
    /**
     * The checkbox text describes the box lines that isShowBoundingBox switches on or off.
     */
    private final JCheckBox jCheckBoxShowBoundingBox = new JCheckBox("点を囲む直方体の線をチェックリストで表示");

}
