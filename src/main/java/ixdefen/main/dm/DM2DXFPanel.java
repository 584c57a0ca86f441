/*
 * Builds a Swing settings panel for converting DM data to DXF and hands the user's choices to
 * other code through package-level getters. The constructor lays out grouped radio buttons, class
 * checkboxes and CSV path fields, then loads the default settings file through DialogInit. The
 * same updateIni method later saves to or reloads from a file chosen with the save and open
 * buttons. The layer, color and sheet listeners all go through updateEnabled, which works out
 * which controls are usable from the layer mode, the color mode, the sheet checkbox and the
 * hasDxfColorTableCsv flag. Only initialize sets that flag and groups the symbol-size buttons.
 * Until it is called, the dxfColorTable.csv color choice stays disabled and those three buttons
 * are not mutually exclusive.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.file.csv.CSVFileFilter;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

/**
 * DM2_DXF用設定画面
 */
class DM2DXFPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Set once by the constructor. It is used to build every DialogInit and is passed to the
     * settings save and open dialogs, so it decides which stored settings this panel reads and
     * writes.
     */
    private String title;
    
    // 色番号CSVのファイル選択ダイアログ
    private JFileChooser csvFileChooser;

    // 呼び出し元
    private AppMediator appMediator;

    // カレントディレクトリのdxfColorTable.csvがあるか否か
    private boolean hasDxfColorTableCsv;
    
	/**
	 * Holds the color-number CSV path. The color Select button or a loaded settings file fills it.
	 * updateEnabled enables it only while the CSV color option is chosen and the layer mode is not
	 * all-layer-0.
	 */
	private JTextField jTextFieldColorFileName = new JTextField();
    private JTextField jTextFieldLineCsv = new JTextField();
    private JTextField jTextFieldSheet = new JTextField();
    /**
     * The point pair and the direction pair each sit in their own ButtonGroup. They have no
     * listeners, so they never change enabling, and only isPointToInsert, isDirectionToInsert and
     * processReport read them.
     */
    private JRadioButton jRadioButtonPointPoint = new JRadioButton();
    private JRadioButton jRadioButtonPointInsert = new JRadioButton();
    private JRadioButton jRadioButtonDirectionInsert = new JRadioButton();
    private JRadioButton jRadioButtonDirectionLine = new JRadioButton();
    private JRadioButton jRadioButtonUndef999 = new JRadioButton();
    private JRadioButton jRadioButtonUndefZero = new JRadioButton();
    /**
     * These five layer-mode buttons share one ButtonGroup. jRadioButtonLayerZero sits in a
     * different sub-panel from the other four, but it is in the same group. The chosen mode drives
     * most of updateEnabled.
     */
    private JRadioButton jRadioButtonLayerBig = new JRadioButton();
    private JRadioButton jRadioButtonLayerCode = new JRadioButton();
    private JRadioButton jRadioButtonLayerFull = new JRadioButton();
    private JRadioButton jRadioButtonLayer6 = new JRadioButton();
    private JRadioButton jRadioButtonLayerZero = new JRadioButton();
    /**
     * The three color-mode buttons share buttonGroupColor. Their handlers only refresh enabling,
     * so the CSV path field and its Select button follow the current choice.
     */
    private JRadioButton jRadioButtonColorAll7 = new JRadioButton();
    private JRadioButton jRadioButtonColorSameOpened = new JRadioButton();
    private JRadioButton jRadioButtonColorFromFile = new JRadioButton();
    /**
     * jbInit never puts these three buttons in a ButtonGroup; initialize does that.
     * getSymbolSizeRatio turns them into 0, 1 and 2 in this order.
     */
    private JRadioButton jRadioButtonSymbolSizeRatio10 = new JRadioButton("1/1");
    private JRadioButton jRadioButtonSymbolSizeRatio25 = new JRadioButton("1/2.5");
    private JRadioButton jRadioButtonSymbolSizeRatio50 = new JRadioButton("1/5");

    /**
     * There is one checkbox for each two-digit class code. getSubdivision stores each at the array
     * index equal to the number in its name and label, so jCheckBox42 goes to subdivision[42].
     */
    private JCheckBox jCheckBox11 = new JCheckBox();
    private JCheckBox jCheckBox21 = new JCheckBox();
    private JCheckBox jCheckBox22 = new JCheckBox();
    private JCheckBox jCheckBox23 = new JCheckBox();
    private JCheckBox jCheckBox24 = new JCheckBox();
    private JCheckBox jCheckBox30 = new JCheckBox();
    private JCheckBox jCheckBox34 = new JCheckBox();
    private JCheckBox jCheckBox35 = new JCheckBox();
    private JCheckBox jCheckBox41 = new JCheckBox();
    private JCheckBox jCheckBox42 = new JCheckBox();
    private JCheckBox jCheckBox51 = new JCheckBox();
    private JCheckBox jCheckBox52 = new JCheckBox();
    private JCheckBox jCheckBox61 = new JCheckBox();
    private JCheckBox jCheckBox62 = new JCheckBox();
    private JCheckBox jCheckBox63 = new JCheckBox();
    private JCheckBox jCheckBox71 = new JCheckBox();
    private JCheckBox jCheckBox72 = new JCheckBox();
    private JCheckBox jCheckBox73 = new JCheckBox();
    private JCheckBox jCheckBox75 = new JCheckBox();
    private JCheckBox jCheckBox81 = new JCheckBox();
    /**
     * Selected by default in jbInit. isAnnotationStyle and processReport read it, and it is also
     * saved and restored through updateIni.
     */
    private JCheckBox jCheckBoxAnnotationStyle = new JCheckBox();
    /**
     * When ticked, updateEnabled enables jTextFieldSheet. That field holds the layer name reported
     * by getSheetLayer.
     */
    private JCheckBox jCheckBoxSheet = new JCheckBox();
    private JPanel jPanelPoint = new JPanel();
    private TitledBorder titledBorder1;
    private ButtonGroup buttonGroupPoint = new ButtonGroup();
    private JPanel jPanel2D = new JPanel();
    private TitledBorder titledBorder2;
    private JPanel jPanelLayerMain = new JPanel();
    private TitledBorder titledBorder3;
    private ButtonGroup buttonGroupUndef = new ButtonGroup();
    private ButtonGroup buttonGroupLayer = new ButtonGroup();
    private JPanel jPanelLayerSub = new JPanel();
    private TitledBorder titledBorder4;
    private GridLayout gridLayout1 = new GridLayout();
    private JPanel jPanelDirection = new JPanel();
    private TitledBorder titledBorder5;
    private ButtonGroup buttonGroupDirection = new ButtonGroup();
    private JPanel jPanelColorMain = new JPanel();
    private TitledBorder titleBorder6;
    private JPanel jPanelColorCsv = new JPanel();
    private JButton jButtonColorSelectFile = new JButton();
    private BorderLayout borderLayout1 = new BorderLayout();
    private ButtonGroup buttonGroupColor = new ButtonGroup();
    private GridLayout gridLayout2 = new GridLayout();
    private GridLayout gridLayout3 = new GridLayout();
    private GridLayout gridLayout4 = new GridLayout();
    private JPanel jPanelLayerType = new JPanel();
    private GridLayout gridLayout5 = new GridLayout();
    private JPanel jPanelLineCsv = new JPanel();
    private JButton jButtonLineCsv = new JButton();
    private BorderLayout borderLayout2 = new BorderLayout();
    private TitledBorder titledBorderLineCsv;
    private JPanel jPanelSheet = new JPanel();
    private BorderLayout borderLayout3 = new BorderLayout();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    /**
     * Counts only while enabled. isSetHiddenToUnvisible ignores its tick unless the full 7-digit
     * layer mode is selected, which is also the only mode in which updateEnabled enables it.
     */
    private JCheckBox jCheckBoxSetHiddenToUnvisible = new JCheckBox();
    private final JPanel jPanelSymbolSizeRatio = new JPanel();
    /**
     * 設定ファイルの保存ボタン
     */
    private final JButton jButtonInitSave = new JButton();
    /**
     * 設定ファイルの読み込みボタン
     */
    private final JButton jButtonInitOpen = new JButton();
    private final JPanel jPanelFontSaveType = new JPanel();
    /**
     * getFontSaveType returns 0 for the first of these and 1 for the second. They share
     * buttonGroupFontSaveType, and the first is selected by default.
     */
    private final JRadioButton jRadioButtonFontNameBigfont = new JRadioButton("bigfont.shx bigfont.shx");
    private final JRadioButton jRadioButtonFontNameExtfont2 = new JRadioButton("extfont2.shx @extfont2.shx");
    private final ButtonGroup buttonGroupFontSaveType = new ButtonGroup();

    /**
     * コンストラクタ
     */
    DM2DXFPanel(String title, AppMediator appMediator) {
        super();
        
        this.title = title;
        
        this.appMediator = appMediator;

        // If jbInit throws, the stack trace is printed and construction carries on. updateIni
        // below still runs against whatever controls were built.
        try {
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        // Loads the default settings file into the controls and then refreshes enabling.
        // hasDxfColorTableCsv is still false at this point, so the dxfColorTable.csv color choice
        // starts disabled until initialize is called.
        updateIni(true, null);
    }

    /**
     * Creates and places every control in a single-column GridBagLayout, with rows 0 to 11 running
     * top to bottom, and wires the listeners. The selections made here are the state before the
     * constructor loads saved values: INSERT for points and directions, -999.0, the 7-digit layer
     * mode, all color 7, annotation style on, 1/1 and bigfont.
     */
    private void jbInit() throws Exception {

        this.titledBorder1 = new TitledBorder("");
        this.titledBorder2 = new TitledBorder("");
        this.titledBorder3 = new TitledBorder("");
        this.titledBorder4 = new TitledBorder("");
        this.titledBorder5 = new TitledBorder("");
        this.titleBorder6 = new TitledBorder("");
        this.titledBorderLineCsv = new TitledBorder("");
        this.titledBorder1.setTitle("点(E5)の変換先");
        this.titledBorder2.setTitle("２次元要素[面(E1)線(E2)以外]のZ値");
        this.titledBorder3.setTitle("レイヤ名");
        this.titledBorder4.setTitle("分類コード別に細分(４桁)");
        setBorder(BorderFactory.createEtchedBorder());
        this.titledBorder5.setTitle("方向(E6)の変換先");
        this.titleBorder6.setTitle("レイヤの色番号");
        this.titledBorderLineCsv.setTitle("レイヤの線種(DmToDxfLineType.csv)");

        GridBagLayout gridBagLayout = new GridBagLayout();
        // There is one column. rowWeights gives all spare vertical space to row 10, the font
        // panel, so the rows above stay packed at the top when the panel grows taller.
        gridBagLayout.columnWidths = new int[] {298, 0};
        gridBagLayout.rowHeights = new int[] {64, 64, 64, 269, 106, 43, 21, 21, 21, 43, 31, 0, 0};
        gridBagLayout.columnWeights = new double[]{1.0, Double.MIN_VALUE};
        gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, Double.MIN_VALUE};
        setLayout(gridBagLayout);
        this.jPanelColorMain.setBorder(new TitledBorder(null, "レイヤの色番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        // Each of the three color buttons calls updateEnabled through its own handler. This keeps
        // the path field and Select button enabled only while the CSV option is chosen.
        this.jRadioButtonColorAll7.setSelected(true);
        this.jRadioButtonColorAll7.setText("全て７番(白)");
        this.jRadioButtonColorAll7.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jRadioButtonColorAll7_actionPerformed(e);
            }
        });
        this.jRadioButtonColorSameOpened.setText("開いてきたDXFと同じ(dxfColorTable.csv)");
        this.jRadioButtonColorSameOpened.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jRadioButtonColorSameOpened_actionPerformed(e);
            }
        });
        this.jRadioButtonColorFromFile.setText("CSVファイルで指定");
        this.jRadioButtonColorFromFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jRadioButtonColorFromFile_actionPerformed(e);
            }
        });
        this.jPanelColorCsv.setLayout(this.borderLayout1);
        this.jButtonColorSelectFile.setText("選択...");
        this.jButtonColorSelectFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonColorSelectFile_actionPerformed(e);
            }
        });
        this.jPanelLayerMain.setBorder(new TitledBorder(null, "レイヤ名", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        this.jPanelLayerMain.setLayout(gridBagLayout1);
        // All layer-mode buttons refresh enabling when clicked. The class checkboxes, the color
        // group and the hidden-layer checkbox all depend on which mode is chosen.
        this.jRadioButtonLayerBig.setText("分類(２桁)");
        this.jRadioButtonLayerBig.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        this.jRadioButtonLayerCode.setText("分類コード(４桁)");
        this.jRadioButtonLayerCode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        this.jRadioButtonLayerFull.setSelected(true);
        this.jRadioButtonLayerFull.setText("分類コード＋図形区分＋間断区分(７桁)");
        this.jRadioButtonLayerFull.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        this.jPanelLayerSub.setBorder(new TitledBorder(null, "分類コード別に細分(4桁)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        this.jPanelLayerSub.setLayout(gridLayout1);
        // The class checkboxes start disabled, which matches the default 7-digit layer mode.
        // updateEnabled enables them only in the two-digit class mode.
        this.jCheckBox11.setEnabled(false);
        this.jCheckBox11.setText("11 境界");
        this.jCheckBox21.setEnabled(false);
        this.jCheckBox21.setText("21 道路");
        this.jCheckBox22.setEnabled(false);
        this.jCheckBox22.setText("22 道路施設");
        this.jCheckBox23.setEnabled(false);
        this.jCheckBox23.setText("23 鉄道");
        this.jCheckBox24.setEnabled(false);
        this.jCheckBox24.setText("24 鉄道施設");
        this.jCheckBox30.setEnabled(false);
        this.jCheckBox30.setText("30 建物");
        this.jCheckBox34.setEnabled(false);
        this.jCheckBox34.setText("34 付属物");
        this.jCheckBox35.setEnabled(false);
        this.jCheckBox35.setText("35 建物記号");
        this.jCheckBox41.setEnabled(false);
        this.jCheckBox41.setText("41 公共施設");
        this.jCheckBox42.setEnabled(false);
        this.jCheckBox42.setText("42 その他の小物体");
        this.jCheckBox51.setEnabled(false);
        this.jCheckBox51.setText("51 水部");
        this.jCheckBox52.setEnabled(false);
        this.jCheckBox52.setText("52 水部に関する構造物");
        this.jCheckBox61.setEnabled(false);
        this.jCheckBox61.setText("61 法面、構囲");
        this.jCheckBox62.setEnabled(false);
        this.jCheckBox62.setText("62 諸地、場地");
        this.jCheckBox63.setEnabled(false);
        this.jCheckBox63.setText("63 植生");
        this.jCheckBox71.setEnabled(false);
        this.jCheckBox71.setText("71 等高線");
        this.jCheckBox72.setEnabled(false);
        this.jCheckBox72.setText("72 変形地");
        this.jCheckBox73.setEnabled(false);
        this.jCheckBox73.setText("73 基準点");
        this.jCheckBox75.setEnabled(false);
        this.jCheckBox75.setText("75 数値地形モデル");
        this.jCheckBox81.setEnabled(false);
        this.jCheckBox81.setText("81 注記");
        // Ten rows by two columns give exactly one cell to each of the twenty class checkboxes.
        // They fill row by row in the add order used further down.
        this.gridLayout1.setColumns(2);
        this.gridLayout1.setRows(10);
        this.jRadioButtonLayer6.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jRadioButtonLayer6_actionPerformed(e);
            }
        });
        this.jRadioButtonLayer6.setText("分類コード＋図形区分(６桁)");
        this.jPanelLayerType.setLayout(gridLayout5);
        this.gridLayout5.setColumns(1);
        // Four rows hold the four mode buttons added to jPanelLayerType. The all-layer-0 button is
        // added to jPanelLayerMain on its own, below the class checkboxes.
        this.gridLayout5.setRows(4);
        this.jRadioButtonLayerZero.setText("全てレイヤ[0]");
        this.jRadioButtonLayerZero.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jRadioButtonLayerZero_actionPerformed(e);
            }
        });
        this.jPanelPoint.setLayout(gridLayout2);
        this.jPanelPoint.setBorder(new TitledBorder(null, "点(E5)の変換先", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        this.jRadioButtonPointPoint.setToolTipText("");
        this.jRadioButtonPointPoint.setText("POINT(点)");
        this.jRadioButtonPointInsert.setSelected(true);
        this.jRadioButtonPointInsert.setText("INSERT(ブロック挿入)");
        this.gridLayout2.setColumns(2);
        this.gridLayout2.setRows(2);
        this.buttonGroupPoint.add(jRadioButtonPointPoint);
        this.buttonGroupPoint.add(jRadioButtonPointInsert);
        // INSERT is added before POINT, so the default choice appears first in the 2x2 grid, which
        // leaves two cells empty.
        this.jPanelPoint.add(jRadioButtonPointInsert, null);
        this.jPanelPoint.add(jRadioButtonPointPoint, null);
        
        // Rows 0 to 2 use the same constraints: stretch horizontally, anchor to the top and leave
        // 5 pixels below. Only gridy changes between them.
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.anchor = GridBagConstraints.NORTH;
        gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints6.insets = new Insets(0,0,5,0);
        gridBagConstraints6.gridx = 0;
        gridBagConstraints6.gridy = 0;
        
        add(jPanelPoint, gridBagConstraints6);
        this.jPanelDirection.setBorder(new TitledBorder(null, "方向(E6)の変換先", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        this.jPanelDirection.setLayout(gridLayout3);
        this.jRadioButtonDirectionInsert.setSelected(true);
        this.jRadioButtonDirectionInsert.setText("INSERT(ブロック挿入)");
        this.jRadioButtonDirectionLine.setText("LINE(線分)");
        this.gridLayout3.setColumns(1);
        this.gridLayout3.setRows(2);
        this.buttonGroupDirection.add(jRadioButtonDirectionInsert);
        this.buttonGroupDirection.add(jRadioButtonDirectionLine);
        this.jPanelDirection.add(jRadioButtonDirectionInsert, null);
        this.jPanelDirection.add(jRadioButtonDirectionLine, null);
        
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.anchor = GridBagConstraints.NORTH;
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.insets = new Insets(0,0,5,0);
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        
        add(jPanelDirection, gridBagConstraints2);
        this.jPanel2D.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "２次元要素[面(E1)線(E2)以外]のZ値", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        this.jPanel2D.setLayout(gridLayout4);
        this.jRadioButtonUndef999.setSelected(true);
        this.jRadioButtonUndef999.setText("-999.0");
        this.jRadioButtonUndefZero.setText("0.0");
        this.gridLayout4.setColumns(1);
        this.gridLayout4.setRows(2);
        this.buttonGroupUndef.add(jRadioButtonUndef999);
        this.buttonGroupUndef.add(jRadioButtonUndefZero);
        this.jPanel2D.add(jRadioButtonUndef999, null);
        this.jPanel2D.add(jRadioButtonUndefZero, null);
        
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.anchor = GridBagConstraints.NORTH;
        gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.insets = new Insets(0,0,5,0);
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 2;
        
        add(jPanel2D, gridBagConstraints4);
        
        // Layer-zero is in the same group as the other four modes even though it sits in another
        // sub-panel. Choosing it therefore deselects them, and the reverse.
        this.buttonGroupLayer.add(jRadioButtonLayerFull);
        this.buttonGroupLayer.add(jRadioButtonLayer6);
        this.buttonGroupLayer.add(jRadioButtonLayerCode);
        this.buttonGroupLayer.add(jRadioButtonLayerBig);
        this.buttonGroupLayer.add(jRadioButtonLayerZero);
        this.jPanelLayerType.add(jRadioButtonLayerFull, null);
        this.jPanelLayerType.add(jRadioButtonLayer6, null);
        this.jPanelLayerType.add(jRadioButtonLayerCode, null);
        this.jPanelLayerType.add(jRadioButtonLayerBig, null);
        this.jPanelLayerSub.add(jCheckBox11, null);
        this.jPanelLayerSub.add(jCheckBox21, null);
        this.jPanelLayerSub.add(jCheckBox22, null);
        this.jPanelLayerSub.add(jCheckBox23, null);
        this.jPanelLayerSub.add(jCheckBox24, null);
        this.jPanelLayerSub.add(jCheckBox30, null);
        this.jPanelLayerSub.add(jCheckBox34, null);
        this.jPanelLayerSub.add(jCheckBox35, null);
        this.jPanelLayerSub.add(jCheckBox41, null);
        this.jPanelLayerSub.add(jCheckBox42, null);
        this.jPanelLayerSub.add(jCheckBox51, null);
        this.jPanelLayerSub.add(jCheckBox52, null);
        this.jPanelLayerSub.add(jCheckBox61, null);
        this.jPanelLayerSub.add(jCheckBox62, null);
        this.jPanelLayerSub.add(jCheckBox63, null);
        this.jPanelLayerSub.add(jCheckBox71, null);
        this.jPanelLayerSub.add(jCheckBox72, null);
        this.jPanelLayerSub.add(jCheckBox73, null);
        this.jPanelLayerSub.add(jCheckBox75, null);
        this.jPanelLayerSub.add(jCheckBox81, null);
        // jPanelLayerMain has its own GridBag. The mode buttons go in row 0, the class checkboxes
        // in row 1 indented 20 pixels, and layer-zero in row 2. The negative internal padding
        // makes the preferred size of the first two cells smaller than their contents.
        this.jPanelLayerMain.add(jPanelLayerSub, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 20, 0, 49), -82, -95));
        this.jPanelLayerMain.add(jRadioButtonLayerZero, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 0, 186), 0, 0));
        this.jPanelLayerMain.add(jPanelLayerType, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                , GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 3, 0, 18), 40, -27));
        
        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.anchor = GridBagConstraints.WEST;
        gridBagConstraints8.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints8.insets = new Insets(0,0,5,0);
        gridBagConstraints8.gridx = 0;
        gridBagConstraints8.gridy = 3;
        
        // Row 3 fills vertically and is anchored west, so the layer panel keeps its own width
        // rather than stretching across like the other sections.
        add(jPanelLayerMain, gridBagConstraints8);
        this.jTextFieldColorFileName.setHorizontalAlignment(SwingConstants.RIGHT);
        this.buttonGroupColor.add(jRadioButtonColorAll7);
        this.buttonGroupColor.add(jRadioButtonColorSameOpened);
        this.buttonGroupColor.add(jRadioButtonColorFromFile);
        // The path field takes the spare width and the Select button sits at its right. The pair
        // forms the fourth row under the three color buttons in the one-column grid.
        this.jPanelColorCsv.add(jTextFieldColorFileName, BorderLayout.CENTER);
        this.jPanelColorCsv.add(jButtonColorSelectFile, BorderLayout.EAST);
        this.jPanelColorMain.setLayout(new GridLayout(0, 1, 0, 0));
        this.jPanelColorMain.add(jRadioButtonColorAll7);
        this.jPanelColorMain.add(jRadioButtonColorSameOpened);
        this.jPanelColorMain.add(jRadioButtonColorFromFile);
        this.jPanelColorMain.add(jPanelColorCsv);
        
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.anchor = GridBagConstraints.NORTH;
        gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints7.insets = new Insets(0,0,5,0);
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 4;
        
        add(jPanelColorMain, gridBagConstraints7);
        this.jPanelSheet.setLayout(borderLayout3);
        this.jCheckBoxSheet.setText("図郭線を出力する レイヤ名=");
        this.jCheckBoxSheet.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jCheckBoxSheet_actionPerformed(e);
            }
        });
        // The line-type path field and its button are never touched by updateEnabled, so they stay
        // enabled in every layer and color mode, unlike the color path.
        this.jTextFieldLineCsv.setHorizontalAlignment(SwingConstants.RIGHT);
        this.jPanelLineCsv.setBorder(new TitledBorder(null, "レイヤの線種", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        this.jPanelLineCsv.setLayout(borderLayout2);
        this.jButtonLineCsv.setText("選択...");
        this.jButtonLineCsv.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonLineCsv_actionPerformed(e);
            }
        });
        this.jPanelLineCsv.add(jTextFieldLineCsv, BorderLayout.CENTER);
        this.jPanelLineCsv.add(jButtonLineCsv, BorderLayout.EAST);
        
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints5.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints5.insets = new Insets(0,0,5,0);
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 5;
        
        add(jPanelLineCsv, gridBagConstraints5);
        this.jCheckBoxAnnotationStyle.setSelected(true);
        this.jCheckBoxAnnotationStyle.setText("注記の字大・字隔・線号を文字スタイル名にする");

        
        // There is no fill and the anchor is northwest, so the checkbox keeps its natural width at
        // the left of row 6, and likewise the hidden-layer checkbox in row 8.
        GridBagConstraints gridBagConstraintsAnnotationStyle = new GridBagConstraints();
        gridBagConstraintsAnnotationStyle.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraintsAnnotationStyle.insets = new Insets(0,0,5,0);
        gridBagConstraintsAnnotationStyle.gridx = 0;
        gridBagConstraintsAnnotationStyle.gridy = 6;
        
        add(jCheckBoxAnnotationStyle, gridBagConstraintsAnnotationStyle);
        
        // The checkbox sits at the left and the layer-name field takes the rest of the row. The
        // field is editable only while the checkbox is ticked.
        this.jPanelSheet.add(jCheckBoxSheet, BorderLayout.WEST);
        this.jPanelSheet.add(jTextFieldSheet, BorderLayout.CENTER);
        
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.anchor = GridBagConstraints.NORTH;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.insets = new Insets(0,0,5,0);
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 7;
        
        add(jPanelSheet, gridBagConstraints3);
        
        this.jCheckBoxSetHiddenToUnvisible.setText("間断区分=1のレイヤは非表示にする");
        
        GridBagConstraints gridBagConstraintsHidden = new GridBagConstraints();
        gridBagConstraintsHidden.insets = new Insets(0,0,5,0);
        gridBagConstraintsHidden.gridx = 0;
        gridBagConstraintsHidden.gridy = 8;
        gridBagConstraintsHidden.anchor = GridBagConstraints.NORTHWEST;
        
        add(jCheckBoxSetHiddenToUnvisible, gridBagConstraintsHidden);
        
        this.jPanelSymbolSizeRatio.setBorder(new TitledBorder(null, "地図記号のサイズを縮小する", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        
        GridBagConstraints gridBagConstraintsJPanelSymbolSizeRatio = new GridBagConstraints();
        gridBagConstraintsJPanelSymbolSizeRatio.anchor = GridBagConstraints.NORTH;
        gridBagConstraintsJPanelSymbolSizeRatio.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraintsJPanelSymbolSizeRatio.insets = new Insets(0,0,5,0);
        gridBagConstraintsJPanelSymbolSizeRatio.gridx = 0;
        gridBagConstraintsJPanelSymbolSizeRatio.gridy = 9;
        add(jPanelSymbolSizeRatio, gridBagConstraintsJPanelSymbolSizeRatio);
        // Three columns with any number of rows put all three symbol-size buttons on one line.
        this.jPanelSymbolSizeRatio.setLayout(new GridLayout(0, 3, 0, 0));
        
        this.jRadioButtonSymbolSizeRatio10.setSelected(true);
        this.jPanelSymbolSizeRatio.add(jRadioButtonSymbolSizeRatio10);
        this.jPanelSymbolSizeRatio.add(jRadioButtonSymbolSizeRatio25);
        this.jPanelSymbolSizeRatio.add(jRadioButtonSymbolSizeRatio50);
        GridBagConstraints gbc_jPanelFontSaveType = new GridBagConstraints();
        gbc_jPanelFontSaveType.insets = new Insets(0, 0, 5, 0);
        gbc_jPanelFontSaveType.fill = GridBagConstraints.BOTH;
        gbc_jPanelFontSaveType.gridx = 0;
        gbc_jPanelFontSaveType.gridy = 10;
        // Row 10 is the only row with vertical weight, and this panel fills both ways, so it takes
        // any extra height the container gives.
        jPanelFontSaveType.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "全角のテキストのフォント（横書き　縦書き）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        
        add(jPanelFontSaveType, gbc_jPanelFontSaveType);
        jPanelFontSaveType.setLayout(new GridLayout(0, 2, 0, 0));
        buttonGroupFontSaveType.add(jRadioButtonFontNameBigfont);
        jRadioButtonFontNameBigfont.setSelected(true);
        jPanelFontSaveType.add(jRadioButtonFontNameBigfont);
        buttonGroupFontSaveType.add(jRadioButtonFontNameExtfont2);
        jPanelFontSaveType.add(jRadioButtonFontNameExtfont2);
        
        // 設定の保存・読み込みとヘルプのボタン
        JPanel panel = new JPanel();
        // Row 11 holds the save, open and help buttons in a FlowLayout panel placed under every
        // settings section.
        GridBagConstraints gbc_panel = new GridBagConstraints();
        gbc_panel.anchor = GridBagConstraints.NORTH;
        gbc_panel.fill = GridBagConstraints.HORIZONTAL;
        gbc_panel.gridx = 0;
        gbc_panel.gridy = 11;
        add(panel, gbc_panel);
        
        JButton buttonHelp = new JButton("ヘルプ");
        buttonHelp.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		
        		// The fixed key passed to DialogHelp chooses the help content for this panel.
        		DialogHelp.processHelp("DM2DXFPanel");
        	}
        });
        
        // Saving goes through processInitSave, which asks for a target file before writing
        // anything.
        this.jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processInitSave();
            }
        });
        this.jButtonInitSave.setText("設定を保存");
        panel.add(jButtonInitSave);
        
        // Loading goes through processInitOpen. It replaces the control states with the file's
        // values and then recomputes enabling.
        this.jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                
            	processInitOpen();
            }
        });
        this.jButtonInitOpen.setText("設定を開く");
        panel.add(jButtonInitOpen);
        panel.add(buttonHelp);

    }
    
    /**
     * 入力パネルのiniファイル取り込み、保存、または入力パネルへの設定
     * 
     * @param fileToRead		trueの時は、設定ファイルを読み込み以降の設定を反映する
     * @param file				読み込みまたは保存用ファイル、nullの場合は既定のファイル
     */
    void updateIni(boolean fileToRead, File file) {
    	// Each call builds a new DialogInit from title, so every load or save works on its own
    	// instance rather than on state kept in the panel.
    	DialogInit dialogInit = new DialogInit(title);
    	
    	// The file is read before the per-control calls so that, in read mode, those calls have
    	// values to apply. A chosen file is read with the LandReport from appMediator, and the
    	// default file without one.
    	if (fileToRead) {
    		if (file == null) {
    			dialogInit.readFile();
    		}
    		else {
    			dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
    		}
    	}
    	
        // Each call pairs one control with dialogInit. In read mode the control takes the loaded
        // value, and in save mode its current state goes to dialogInit. Text fields and the
        // symbol-size and font buttons also pass an explicit name string.
        dialogInit.updateIni(this.jRadioButtonPointPoint, fileToRead);
        dialogInit.updateIni(this.jRadioButtonPointInsert, fileToRead);
        dialogInit.updateIni(this.jRadioButtonDirectionInsert, fileToRead);
        dialogInit.updateIni(this.jRadioButtonDirectionLine, fileToRead);
        dialogInit.updateIni(this.jRadioButtonUndef999, fileToRead);
        dialogInit.updateIni(this.jRadioButtonUndefZero, fileToRead);
        dialogInit.updateIni(this.jRadioButtonLayerFull, fileToRead);
        dialogInit.updateIni(this.jRadioButtonLayer6, fileToRead);
        dialogInit.updateIni(this.jRadioButtonLayerCode, fileToRead);
        dialogInit.updateIni(this.jRadioButtonLayerBig, fileToRead);
        dialogInit.updateIni(this.jRadioButtonLayerZero, fileToRead);
        dialogInit.updateIni(this.jCheckBox11, fileToRead);
        dialogInit.updateIni(this.jCheckBox21, fileToRead);
        dialogInit.updateIni(this.jCheckBox22, fileToRead);
        dialogInit.updateIni(this.jCheckBox23, fileToRead);
        dialogInit.updateIni(this.jCheckBox24, fileToRead);
        dialogInit.updateIni(this.jCheckBox30, fileToRead);
        dialogInit.updateIni(this.jCheckBox34, fileToRead);
        dialogInit.updateIni(this.jCheckBox35, fileToRead);
        dialogInit.updateIni(this.jCheckBox41, fileToRead);
        dialogInit.updateIni(this.jCheckBox42, fileToRead);
        dialogInit.updateIni(this.jCheckBox51, fileToRead);
        dialogInit.updateIni(this.jCheckBox52, fileToRead);
        dialogInit.updateIni(this.jCheckBox61, fileToRead);
        dialogInit.updateIni(this.jCheckBox62, fileToRead);
        dialogInit.updateIni(this.jCheckBox63, fileToRead);
        dialogInit.updateIni(this.jCheckBox71, fileToRead);
        dialogInit.updateIni(this.jCheckBox72, fileToRead);
        dialogInit.updateIni(this.jCheckBox73, fileToRead);
        dialogInit.updateIni(this.jCheckBox75, fileToRead);
        dialogInit.updateIni(this.jCheckBox81, fileToRead);
        dialogInit.updateIni(this.jRadioButtonColorAll7, fileToRead);
        dialogInit.updateIni(this.jRadioButtonColorSameOpened, fileToRead);
        dialogInit.updateIni(this.jRadioButtonColorFromFile, fileToRead);
        dialogInit.updateIni(this.jTextFieldColorFileName, "色番号CSV", fileToRead);
        dialogInit.updateIni(this.jTextFieldLineCsv, "線の太さと線種CSV", fileToRead);
        dialogInit.updateIni(this.jCheckBoxAnnotationStyle, fileToRead);
        dialogInit.updateIni(this.jCheckBoxSheet, fileToRead);
        dialogInit.updateIni(this.jTextFieldSheet, "図郭線のレイヤ", fileToRead);
        dialogInit.updateIni(this.jCheckBoxSetHiddenToUnvisible, fileToRead);
        dialogInit.updateIni(this.jRadioButtonSymbolSizeRatio10, "jRadioButtonSymbolSizeRatio10", fileToRead);
        dialogInit.updateIni(this.jRadioButtonSymbolSizeRatio25, "jRadioButtonSymbolSizeRatio25", fileToRead);
        dialogInit.updateIni(this.jRadioButtonSymbolSizeRatio50, "jRadioButtonSymbolSizeRatio50", fileToRead);
        dialogInit.updateIni(jRadioButtonFontNameBigfont, "jRadioButtonFontNameBigfont", fileToRead);
        dialogInit.updateIni(jRadioButtonFontNameExtfont2, "jRadioButtonFontNameExtfont2", fileToRead);
        
        // Saving comes only after every control has been handed over, so the file gets the full
        // current state. A chosen file is saved with the LandReport. Read mode instead ends by
        // recomputing enabling from the newly applied selections.
        if (fileToRead == false) {
        	if (file == null) {
        		dialogInit.saveFile();
        	}
        	else {
        		dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
        	}
        }
        else {
        	// UIを設定した後はEnableを反映する
        	updateEnabled();
        }
    }
    
	/**
	 * 全ての要素を選択しているラジオボタン等のEnableを更新する
	 */
	private void updateEnabled() {
		
		// 細分ごとのチェックボックス
		boolean selected = this.jRadioButtonLayerBig.isSelected();
		// Enabling is worked out again from scratch on every call, so the order of earlier clicks
		// has no effect. Outside the two-digit mode the class checkboxes are greyed but keep their
		// ticks, and getSubdivision still reports those ticks.
		this.jCheckBox11.setEnabled(selected);
		this.jCheckBox21.setEnabled(selected);
		this.jCheckBox22.setEnabled(selected);
		this.jCheckBox23.setEnabled(selected);
		this.jCheckBox24.setEnabled(selected);
		this.jCheckBox30.setEnabled(selected);
		this.jCheckBox34.setEnabled(selected);
		this.jCheckBox35.setEnabled(selected);
		this.jCheckBox41.setEnabled(selected);
		this.jCheckBox42.setEnabled(selected);
		this.jCheckBox51.setEnabled(selected);
		this.jCheckBox52.setEnabled(selected);
		this.jCheckBox61.setEnabled(selected);
		this.jCheckBox62.setEnabled(selected);
		this.jCheckBox63.setEnabled(selected);
		this.jCheckBox71.setEnabled(selected);
		this.jCheckBox72.setEnabled(selected);
		this.jCheckBox73.setEnabled(selected);
		this.jCheckBox75.setEnabled(selected);
		this.jCheckBox81.setEnabled(selected);
		
		// 色番号CSV ラジオボタン
		if (this.jRadioButtonLayerZero.isSelected()) {
			// With all geometry on layer 0, the whole color group, the path field and the Select
			// button are disabled, but their selections and text stay as they were.
			this.jRadioButtonColorAll7.setEnabled(false);
			this.jRadioButtonColorSameOpened.setEnabled(false);
			this.jRadioButtonColorFromFile.setEnabled(false);
			// 色番号CSV テキストフィールド
			this.jTextFieldColorFileName.setEnabled(false);
			// 色番号CSV 選択ボタン
			this.jButtonColorSelectFile.setEnabled(false);
		}
		else {
			// Here the same-as-opened option follows hasDxfColorTableCsv, and the path field and
			// button follow the CSV option. For example, with the 4-digit mode, CSV color chosen
			// and the flag false, All7 and FromFile are enabled, SameOpened is disabled, and the
			// path and button are enabled. In every mode the sheet field then follows its
			// checkbox, and the hidden-layer checkbox is enabled only in the 7-digit mode.
			this.jRadioButtonColorAll7.setEnabled(true);
			this.jRadioButtonColorSameOpened.setEnabled(this.hasDxfColorTableCsv);
			this.jRadioButtonColorFromFile.setEnabled(true);
			// 色番号CSV テキストフィールド
			this.jTextFieldColorFileName.setEnabled(this.jRadioButtonColorFromFile.isSelected());
			// 色番号CSV 選択ボタン
			this.jButtonColorSelectFile.setEnabled(this.jRadioButtonColorFromFile.isSelected());
		}
		
		// 図郭線 テキストフィールド
		this.jTextFieldSheet.setEnabled(this.jCheckBoxSheet.isSelected());
		// 間断区分による非表示機能
		this.jCheckBoxSetHiddenToUnvisible.setEnabled(this.jRadioButtonLayerFull.isSelected());
	}
    
    /**
     * 初期化する
     * 
     * @param hasDxfColorTableCsv		カレントディレクトリにdxfColorTable.csvがある場合true
     */
	void initialize (boolean hasDxfColorTableCsv) {
		
		// dxfColorTable.csvがある場合だけDXFと同じが選択できる
		this.hasDxfColorTableCsv = hasDxfColorTableCsv;
		
		// A new group is created on each call. Only from this point are the three symbol-size
		// buttons mutually exclusive, because jbInit never grouped them.
		ButtonGroup group = new ButtonGroup();
		group.add(jRadioButtonSymbolSizeRatio10);
		group.add(jRadioButtonSymbolSizeRatio25);
		group.add(jRadioButtonSymbolSizeRatio50);
		
		// Refreshes enabling now that hasDxfColorTableCsv may have changed. If it is true and the
		// layer mode is not all-layer-0, the same-as-opened color choice becomes selectable.
		updateEnabled();
	}
    
    /**
     * 各ボタンの設定をレポートする
     * 
     * @param report	レポート出力クラス
     */
    void processReport(LandReport report) {

    	// Writes nine lines, each a label followed by true or false, covering point, direction, Z
    	// value, annotation style and font. The layer, color, sheet, hidden-layer and symbol-size
    	// settings are not reported here.
    	report.report(Reportable.REPORT, "点(E5)の変換先 INSERT(ブロック挿入) = " + this.jRadioButtonPointInsert.isSelected());
    	report.report(Reportable.REPORT, "点(E5)の変換先 POINT(点) = " + this.jRadioButtonPointPoint.isSelected());
    	report.report(Reportable.REPORT, "方向(E6)の変換先 INSERT(ブロック挿入) = " + this.jRadioButtonDirectionInsert.isSelected());
    	report.report(Reportable.REPORT, "方向(E6)の変換先 LINE(線分) = " + this.jRadioButtonDirectionLine.isSelected());
    	report.report(Reportable.REPORT, "２次元要素[面(E1)線(E2)以外]のZ値 -999.0 = " + this.jRadioButtonUndef999.isSelected());
    	report.report(Reportable.REPORT, "２次元要素[面(E1)線(E2)以外]のZ値 0.0 = " + this.jRadioButtonUndefZero.isSelected());
    	report.report(Reportable.REPORT, "注記の字大・字隔・線号を文字スタイル名にする = " + this.jCheckBoxAnnotationStyle.isSelected());
    	report.report(Reportable.REPORT, "全角のテキストのフォント（横書き　縦書き）bigfont.shx bigfont.shx = " + this.jRadioButtonFontNameBigfont.isSelected());
    	report.report(Reportable.REPORT, "全角のテキストのフォント（横書き　縦書き）extfont2.shx @extfont2.shx = " + this.jRadioButtonFontNameExtfont2.isSelected());
    }
    
    /**
     * 細分コードの選択ステータスを渡す
     * 
     * @return  選択ステータス
     */
    boolean[] getSubdivision() {
    	// The index is the two-digit class code. Indexes with no checkbox, such as 0 or 99, stay
    	// false. For example, ticking only 30 and 81 gives true at [30] and [81] and false at the
    	// other 98 slots, whatever the enabled state of the boxes.
    	boolean[] subdivision = new boolean[100];
    	subdivision[11] = jCheckBox11.isSelected();
    	subdivision[21] = jCheckBox21.isSelected();
    	subdivision[22] = jCheckBox22.isSelected();
    	subdivision[23] = jCheckBox23.isSelected();
    	subdivision[24] = jCheckBox24.isSelected();
    	subdivision[30] = jCheckBox30.isSelected();
    	subdivision[34] = jCheckBox34.isSelected();
    	subdivision[35] = jCheckBox35.isSelected();
    	subdivision[41] = jCheckBox41.isSelected();
    	subdivision[42] = jCheckBox42.isSelected();
    	subdivision[51] = jCheckBox51.isSelected();
    	subdivision[52] = jCheckBox52.isSelected();
    	subdivision[61] = jCheckBox61.isSelected();
    	subdivision[62] = jCheckBox62.isSelected();
    	subdivision[63] = jCheckBox63.isSelected();
    	subdivision[71] = jCheckBox71.isSelected();
    	subdivision[72] = jCheckBox72.isSelected();
    	subdivision[73] = jCheckBox73.isSelected();
    	subdivision[75] = jCheckBox75.isSelected();
    	subdivision[81] = jCheckBox81.isSelected();
    	return subdivision;
    }
    
    /**
     * 点(E5)の「INSERT(ブロック挿入)」を選択中の場合にtrueを返す
     * 
     * @return  点をINSERTで変換する場合 true
     */
    boolean isPointToInsert() {
    	// Reads the selection only. The two point buttons share a group, so exactly one of them is
    	// normally on.
    	return jRadioButtonPointInsert.isSelected();
    }
    
    /**
     *  方向(E6)の「INSERT(ブロック挿入)」を選択中の場合にtrueを返す
     *
     *  @return  方向をINSERTで変換する場合 true
     */
    boolean isDirectionToInsert() {
    	return jRadioButtonDirectionInsert.isSelected();
    }
    
    /**
     *  ２次元要素で「0.0」を選択中の場合にtrueを返す
     *
     *  @return  ２次元要素で「0.0」を選択中の場合にtrueを返す
     */
    boolean isUndefToZero() {
    	// Returns false under the default, where -999.0 is selected.
    	return jRadioButtonUndefZero.isSelected();
    }
    
    /**
     *  全てのデータ属性情報をレイヤーに反映: 「分類コード＋図形区分＋間断区分(７桁)」
     *
     *  @return  「分類コード＋図形区分＋間断区分(７桁)」を選択中の場合にtrueを返す
     */
    boolean isLayerFull() {
		// This is the only layer mode in which the hidden-layer checkbox can take effect through
		// isSetHiddenToUnvisible.
		return jRadioButtonLayerFull.isSelected();
	}
    
    /**
     *  全てのデータ属性情報をレイヤーに反映: 「分類コード＋図形区分(６桁)」
     *
     *  @return  「分類コード＋図形区分(６桁)」を選択中の場合にtrueを返す
     */
    boolean isLayer6() {
		return jRadioButtonLayer6.isSelected();
	}
    
    /**
     *  全てのデータ属性情報をレイヤーに反映: 「分類コード(４桁)」
     *
     *  @return  「分類コード(４桁)」を選択中の場合にtrueを返す
     */
    boolean isLayerCode() {
		return jRadioButtonLayerCode.isSelected();
	}
    
    /**
     *  全てのデータ属性情報をレイヤーに反映: 「分類(２桁)」
     *
     *  @return  「分類(２桁)」を選択中の場合にtrueを返す
     */
    boolean isLayerBig() {
		// This is the only mode in which the class checkboxes are enabled, so it is the mode in
		// which getSubdivision reflects choices the user can still change.
		return jRadioButtonLayerBig.isSelected();
	}
    
    /**
     * 全てのデータ属性情報をレイヤーに反映: 「全てレイヤ[0]」
     * 
     * @return     「全てレイヤ[0]」を選択中の場合にtrueを返す
     */
    boolean isLayerZero() {
		// In this mode updateEnabled disables the whole color group, but isColorAll7 and the other
		// color getters still report the last selection.
		return jRadioButtonLayerZero.isSelected();
	}
    
    /**
     *  レイヤの色番号: 「全て７番(白)」を選択中の場合にtrueを返す
     *
     *  @return 「全て７番(白)」を選択中の場合にtrueを返す
     */
    boolean isColorAll7() {
		return jRadioButtonColorAll7.isSelected();
	}
    
    /**
     *  レイヤの色番号: 「開いてきたDXFと同じ(dxfColorTable.csv)」を選択中の場合にtrueを返す
     *
     *  @return 「開いてきたDXFと同じ(dxfColorTable.csv)」を選択中の場合にtrueを返す
     */
    boolean isColorSameOpened() {
		// This can still return true while the button is disabled, because disabling does not
		// clear the selection.
		return jRadioButtonColorSameOpened.isSelected();
	}
    
    /**
     *  レイヤの色番号: 「CSVファイルで指定」を選択中の場合にtrueを返す
     *
     *  @return 「CSVファイルで指定」を選択中の場合にtrueを返す
     */
	boolean isColorFromFile() {
		return jRadioButtonColorFromFile.isSelected();
	}
	
	/**
	 * 色番号CSV ファイル名テキストフィールド
	 * 
	 * @return 色番号CSV ファイル名テキストフィールド
	 */
	String getColorFileName() {
		// Returns the raw field text, which may be empty or typed by hand. It is returned even
		// while the field is disabled, and nothing here checks that the file exists.
		return this.jTextFieldColorFileName.getText();
	}
	
	/**
	 * レイヤの線種CSV ファイル名テキストフィールド
	 * 
	 * @return 線種CSV ファイル名テキストフィールド
	 */
	String getLineCsv() {
		// Returns the raw path as typed or chosen. This field is never disabled, so its text
		// applies in every mode.
		return this.jTextFieldLineCsv.getText();
	}
	
    /**
     *  注記の字大・字隔・線号を文字スタイル名にする
     *
     *  @return 選択中の場合にtrueを返す
     */
	boolean isAnnotationStyle() {
		return jCheckBoxAnnotationStyle.isSelected();
	}
	
    /**
     *  図郭線のレイヤを出力: チェックボックス
     *
     *  @return 選択中の場合にtrueを返す
     */
	boolean isSheetOutput() {
		// Reports the tick directly. getSheetLayer returns the layer name whether this is true or
		// not.
		return jCheckBoxSheet.isSelected();
	}
	
	/**
	 * 図郭線のレイヤを出力: テキストフィールド
	 * 
	 * @return 図郭線のレイヤを出力: テキストフィールド
	 */
	String getSheetLayer() {
		// The layer name is returned as typed, including empty text. The field is enabled only
		// while the sheet checkbox is ticked.
		return jTextFieldSheet.getText();
	}
	
	/**
	 * 間断区分=1のレイヤは非表示にする: チェックボックス
	 * 
	 * @return 間断区分=1のレイヤは非表示にする: チェックボックス
	 */
	boolean isSetHiddenToUnvisible() {
		
		// グレーでなくSelcted
		if (jCheckBoxSetHiddenToUnvisible.isEnabled()) {
			// Both enabled and selected are required. For example, a ticked checkbox in the
			// 6-digit mode is disabled, so the method returns false, and a saved tick is ignored
			// until the 7-digit mode is chosen.
			if (jCheckBoxSetHiddenToUnvisible.isSelected()) {
				// 非表示
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns 0 for 1/1, 1 for 1/2.5 and 2 for 1/5, checked in that order. If none is selected,
	 * the code falls through, logs an error and returns 0, the same value as 1/1.
	 */
	int getSymbolSizeRatio() {
		
		if (this.jRadioButtonSymbolSizeRatio10.isSelected()) {
			return 0;
		}
		else if (this.jRadioButtonSymbolSizeRatio25.isSelected()) {
			return 1;
		}
		else if (this.jRadioButtonSymbolSizeRatio50.isSelected()) {
			return 2;
		}

		ErrorLog.println("DM2DXFPanel::getSymbolSizeRatio unknown");
		return 0;
	}
	
	/**
	 * Returns 0 for bigfont and 1 for extfont2. If neither is selected, it logs an error and
	 * returns 0, the same as bigfont.
	 */
	int getFontSaveType() {
		
		if (jRadioButtonFontNameBigfont.isSelected()) {
			return 0;
		}
		else if (jRadioButtonFontNameExtfont2.isSelected()) {
			return 1;
		}

		ErrorLog.println("DM2DXFPanel::getFontSaveType unknown");
		return 0;
	}
	
    /**
     * This and the following handlers only forward to updateEnabled. They behave like the direct
     * calls wired to the other layer-mode buttons.
     */
    private void jRadioButtonLayer6_actionPerformed(ActionEvent e) {
    	updateEnabled();
	}

    private void jRadioButtonColorAll7_actionPerformed(ActionEvent e) {
    	updateEnabled();
	}

    private void jRadioButtonColorSameOpened_actionPerformed(ActionEvent e) {
    	updateEnabled();
	}

    private void jRadioButtonColorFromFile_actionPerformed(ActionEvent e) {
    	updateEnabled();
	}

    /**
     * The chooser is shared with the line-type button and built lazily on first use. The CSV
     * filter and the starting directory from appMediator are applied only once, and later dialogs
     * reuse the same chooser and its last directory.
     */
    private void jButtonColorSelectFile_actionPerformed(ActionEvent e) {
	
//		色番号CSV
		if (csvFileChooser == null) {
			// 最初に選択するファイルフィルタを指定しておく
			this.csvFileChooser = new JFileChooser();
			this.csvFileChooser.setFileFilter(new CSVFileFilter());
			// カレントディレクトリを更新
			appMediator.updateCurrentDirectory(this.csvFileChooser, 0);
		}
		// CSVファイルを選択
		int option = this.csvFileChooser.showOpenDialog(this);
		// Cancel, closing the dialog or an error leaves the path field unchanged.
		if (option != JFileChooser.APPROVE_OPTION) {
			// キャンセルの場合
			return;
		}
		File file = this.csvFileChooser.getSelectedFile();
		if (file == null) {
			return;
		}
		String fileName = file.getAbsolutePath();
		// Puts the absolute path in the field. It becomes part of the stored settings only on the
		// next save through updateIni.
		this.jTextFieldColorFileName.setText(fileName);
	}

    /**
     * Follows the same flow as the color Select button and shares csvFileChooser with it, so both
     * open in the last directory used by either. It fills the line-type path field instead.
     */
    private void jButtonLineCsv_actionPerformed(ActionEvent e) {
	
//		線の太さCSV
		if (csvFileChooser == null) {
			// 最初に選択するファイルフィルタを指定しておく
			this.csvFileChooser = new JFileChooser();
			this.csvFileChooser.setFileFilter(new CSVFileFilter());
			// カレントディレクトリを更新
			appMediator.updateCurrentDirectory(this.csvFileChooser, 0);
		}
		// CSVファイルを選択
		int option = this.csvFileChooser.showOpenDialog(this);
		if (option != JFileChooser.APPROVE_OPTION) {
			// キャンセルの場合
			return;
		}
		File file = this.csvFileChooser.getSelectedFile();
		if (file == null) {
			return;
		}
		String fileName = file.getAbsolutePath();
		this.jTextFieldLineCsv.setText(fileName);
	}

    private void jCheckBoxSheet_actionPerformed(ActionEvent e) {
    	updateEnabled();
	}

    private void jRadioButtonLayerZero_actionPerformed(ActionEvent e) {
    	updateEnabled();
	}

	/**
	 * A null file from the save dialog skips saving. Otherwise updateIni in write mode stores
	 * every control's current state to that file.
	 */
	private void processInitSave() {

	   	File file = DialogInit.getFileSave(title, this);

    	if (file != null) {
    		updateIni(false, file);
    	}
	}
	
	/**
	 * A null file leaves the panel unchanged. Otherwise updateIni in read mode applies the file to
	 * every control and ends by recomputing enabling.
	 */
	private void processInitOpen() {

	   	File file = DialogInit.getFileOpen(title, this);

    	if (file != null) {
    		updateIni(true, file);
    	}
	}
}
