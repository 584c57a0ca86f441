/*
 * Swing panel that collects how a vertical-line CSV file is to be read: the header row count and
 * column count, which column holds each horizontal coordinate and the base and reference
 * elevations, whether the reference elevation is relative, and options for converting
 * longitude/latitude to a plane rectangular system and drawing a bounding box. The constructor
 * builds the components in jbInit, fills the combo boxes in initComboBox and then restores saved
 * choices through updateIni. updateIni walks one fixed list of controls and keys through a
 * DialogInit both to load and to save, so a control added for one direction must be added for the
 * other with the same key. The save and open buttons pick a file and route it into that same
 * method, and the getters expose the current selections, mostly as raw combo box indexes.
 */
package ixdefen.main.csv;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;

/*******************************************************************************
 * 鉛直線のCSVを開くときの列などを設定するパネル。
 ******************************************************************************/
public class CSVOpenVerticalLine0Panel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Passed to every DialogInit this panel creates and to the file dialogs opened by the save and
     * open buttons.
     */
    private String title;

    /**
     * Handed to DialogInit.updateIniForOpen on each updateIni call; replacing it through
     * setJFileChooser affects only later calls.
     */
    private JFileChooser jFileChooser;

    private String classNameAction;

    /**
     * Given to DialogInit only when a settings file is passed explicitly; the default-file read
     * and save are called without it.
     */
    private Reportable reportable;

    private JFrame jFrame;

    private final JComboBox         jComboBoxHeaderRow                 = new JComboBox();                 // ヘッダー行数
    private final JComboBox         jComboBoxRowCount                = new JComboBox();                // 列数

    private final JComboBox         jComboBoxCoordXYX0         = new JComboBox();         // 東西
    private final JComboBox         jComboBoxCoordXYY0         = new JComboBox();         // 南北
    private final JComboBox         jComboBoxCoordXYZ0         = new JComboBox();         // 標高0
    private final JComboBox         jComboBoxCoordXYZ1         = new JComboBox();         // 標高1
    /**
     * Its selected index is zero-based; getCoordSystemNumber adds one to turn it into a system
     * number.
     */
    private final JComboBox         jComboBoxCoordSystemNumber                 = new JComboBox();                 // 平面直角座標系番号
    private final JCheckBox         jCheckBoxShowBox       = new JCheckBox();       // データを囲む矩形を表示する

    private final JPanel            jPanelCenter                      = new JPanel();
    private final JTextField        jTextFieldMemoString                       = new JTextField();        // メモ

    private final JPanel            jPanelNorth                        = new JPanel();

    /**
     * Its action listener runs updateEnabled, so the system number combo can be changed only while
     * conversion is switched on.
     */
    private final JCheckBox         jCheckBoxTransformToXy = new JCheckBox( "座標が経度緯度の場合、平面直角座標系に変換して表示" );
    private final JButton jButtonInitSave                    = new JButton();                   // 設定を保存
    private final JButton jButtonInitOpen                    = new JButton();                   // 設定を読む
    private final JPanel            jPanelMemoString                   = new JPanel();                    // メモのパネル
    private final JLabel            jLabelSpace0                       = new JLabel( "" );                // ヘッダーと列数の上のスペース
    private final JPanel            jPanelCoordXYX0            = new JPanel();            // 東西のパネル
    private final JPanel            jPanelCoordXYY0            = new JPanel();            // 南北のパネル
    private final JPanel            jPanelCoordXYZ0            = new JPanel();            // 標高0のパネル
    private final JPanel            jPanelCoordXYZ1            = new JPanel();            // 標高1のパネル
    private final JPanel            jPanelHeaderRow                       = new JPanel();                   // ヘッダー行数
    private final JPanel            jPanelRowCount                      = new JPanel();                  // 列数
    /**
     * Sits beside the reference-elevation combo box inside its panel; isRelativeHeight1 reports
     * its state.
     */
    private final JCheckBox         jCheckBoxRelativeHeight1          = new JCheckBox( "基準からの相対的な高さ" );             // 標高１の下の、基準からの相対的な高さ

    /**************************************************************************
     * コンストラクタ<br>
     *
     * @param title
     *            タイトル
     * @param classNameAction
     *            クラス名
     * @param file
     *            Iniファイル:nullのとき自動的に開く
     * @param jFileChooser
     *            JFileChooser
     * @param reportable
     *            Reportable
     *************************************************************************/
    public CSVOpenVerticalLine0Panel( final String title, final String classNameAction, final File file,
            final JFileChooser jFileChooser, final Reportable reportable ) {

        // Fields are assigned before jbInit and updateIni run, because updateIni hands title,
        // classNameAction, jFileChooser and reportable on to DialogInit.
        this.title = title;
        this.classNameAction = classNameAction;
        this.jFileChooser = jFileChooser;
        this.reportable = reportable;
        try {
            // A failure while building the layout is only printed; construction still goes on to
            // fill the combo boxes and load settings, so the panel may come up partly built.
            jbInit();
        } catch ( final Exception e ) {
            e.printStackTrace();
        }
        // Items must be in the combo boxes before updateIni restores a selection into them; a null
        // file makes updateIni read the default settings file.
        initComboBox();
        updateIni( true, file );
    }

    /**************************************************************************
     * コンボボックスを初期化する。
     *************************************************************************/
    private void initComboBox() {
        // Both boxes get the header item list, so the header row count and the column count offer
        // the same range of choices.
        SwingUtil.initializeComboBoxForHeader( jComboBoxHeaderRow );  // ヘッダー行数
        SwingUtil.initializeComboBoxForHeader( jComboBoxRowCount ); // 列数

        SwingUtil.initializeComboBoxForColumn( jComboBoxCoordXYX0 ); // 東西
        SwingUtil.initializeComboBoxForColumn( jComboBoxCoordXYY0 ); // 南北
        SwingUtil.initializeComboBoxForColumn( jComboBoxCoordXYZ0 ); // 標高0
        SwingUtil.initializeComboBoxForColumn( jComboBoxCoordXYZ1 ); // 標高1

        // Defaults before any saved settings apply: first entry for east-west, second for
        // north-south, third for the base elevation, fourth for the reference elevation.
        // JComboBox.setSelectedIndex rejects an index past the end of the list, so the column list
        // must hold at least four entries; values loaded later by updateIni replace these.
        jComboBoxCoordXYX0.setSelectedIndex( 0 ); // 東西
        jComboBoxCoordXYY0.setSelectedIndex( 1 ); // 南北
        jComboBoxCoordXYZ0.setSelectedIndex( 2 ); // 標高0
        jComboBoxCoordXYZ1.setSelectedIndex( 3 ); // 標高1

        SwingUtil.initializeComboBoxCoordSystemNumber( jComboBoxCoordSystemNumber );
    }

    /**************************************************************************
     * UIコンポーネントを初期化する。<br>
     *
     * @throws java.lang.Exception
     *************************************************************************/
    private void jbInit() throws Exception {

        // The outer FlowLayout keeps panelMain at its preferred size and centred instead of
        // stretching it over the whole panel.
        this.setBorder( BorderFactory.createEtchedBorder() );
        this.setLayout( new FlowLayout( FlowLayout.CENTER, 5, 5 ) );

        JButton jButton;                                                                                        // ボタン

        final JPanel panelMain = new JPanel();                                                             // メインパネル
        panelMain.setLayout( new BorderLayout( 0, 0 ) );

        // Nine equal rows, filled top to bottom in the order of the add calls below: memo, empty
        // spacer label, header rows, column count, then the four coordinate and elevation panels.
        jPanelNorth.setLayout( new GridLayout( 9, 1, 0, 0 ) );
        jPanelNorth.add( jPanelMemoString );                                                                               // メモのパネル
        jPanelMemoString.setBorder( new TitledBorder( null, "メモ", TitledBorder.LEADING, TitledBorder.TOP, null, null ) );
        jPanelMemoString.setLayout( new GridLayout( 1, 0, 0, 0 ) );
        jPanelMemoString.add( jTextFieldMemoString );

        final JPanel panelButton = new JPanel();                                                           // ボタンのパネル
        // Both settings buttons ask for a file and then reuse updateIni, reading or writing the
        // same keys the constructor loads.
        jButtonInitSave.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( final ActionEvent e ) {
                CSVOpenVerticalLine0Panel.this.processInitSave();
            }
        } );
        jButtonInitSave.setText( "設定を保存" );                                                                 // 設定を保存
        panelButton.add( jButtonInitSave );
        jButtonInitOpen.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( final ActionEvent e ) {
                CSVOpenVerticalLine0Panel.this.processInitOpen();
            }
        } );
        jButtonInitOpen.setText( "設定を開く" );                                                                  // 設定を読む
        panelButton.add( jButtonInitOpen );

        // The help button passes this class's simple name as a string to DialogHelp.processHelp.
        jButton = new JButton( "ヘルプ" );
        panelButton.add( jButton );
        jButton.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( final ActionEvent e ) {
                DialogHelp.processHelp( "CSVOpenVerticalLine0Panel" );
            }
        } );
        // jPanelNorth is placed in panelMain before its remaining rows are added; the rows still
        // appear in add order because layout happens when the panel is shown.
        panelMain.add( jPanelNorth, BorderLayout.NORTH );
        jPanelNorth.add( jLabelSpace0 );
        jPanelHeaderRow.setBorder( new TitledBorder( UIManager.getBorder( "TitledBorder.border" ), "ヘッダー行数", TitledBorder.LEADING, TitledBorder.TOP, null, new Color( 0, 0, 0 ) ) );
        jPanelNorth.add( jPanelHeaderRow );
        // A two-column GridLayout puts the combo box in the left half; only the
        // reference-elevation panel fills the right half, with the relative-height check box.
        jPanelHeaderRow.setLayout( new GridLayout( 0, 2, 0, 0 ) );
        jPanelHeaderRow.add( jComboBoxHeaderRow, null );
        jPanelRowCount.setBorder( new TitledBorder( UIManager.getBorder( "TitledBorder.border" ), "列数", TitledBorder.LEADING, TitledBorder.TOP, null, new Color( 0, 0, 0 ) ) );
        jPanelNorth.add( jPanelRowCount );
        jPanelRowCount.setLayout( new GridLayout( 0, 2, 0, 0 ) );
        jPanelRowCount.add( jComboBoxRowCount, null );

        jPanelCoordXYX0.setBorder( new TitledBorder( UIManager.getBorder( "TitledBorder.border" ), "数学X、測量Y、東西、経度", TitledBorder.LEADING, TitledBorder.TOP, null, new Color( 0, 0, 0 ) ) );
        jPanelNorth.add( jPanelCoordXYX0 );
        jPanelCoordXYX0.setLayout( new GridLayout( 0, 2, 0, 0 ) );
        jPanelCoordXYX0.add( jComboBoxCoordXYX0, null );

        jPanelCoordXYY0.setBorder( new TitledBorder( UIManager.getBorder( "TitledBorder.border" ), "数学Y、測量X、南北、緯度", TitledBorder.LEADING, TitledBorder.TOP, null, new Color( 0, 0, 0 ) ) );
        jPanelNorth.add( jPanelCoordXYY0 );
        jPanelCoordXYY0.setLayout( new GridLayout( 0, 2, 0, 0 ) );
        jPanelCoordXYY0.add( jComboBoxCoordXYY0 );

        jPanelCoordXYZ0.setBorder( new TitledBorder( UIManager.getBorder( "TitledBorder.border" ), "標高値（基準）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color( 0, 0, 0 ) ) );
        jPanelNorth.add( jPanelCoordXYZ0 );
        jPanelCoordXYZ0.setLayout( new GridLayout( 0, 2, 0, 0 ) );
        jPanelCoordXYZ0.add( jComboBoxCoordXYZ0, null );

        jPanelCoordXYZ1.setBorder( new TitledBorder( UIManager.getBorder( "TitledBorder.border" ), "標高値（参照）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color( 0, 0, 0 ) ) );
        jPanelNorth.add( jPanelCoordXYZ1 );
        jPanelCoordXYZ1.setLayout( new GridLayout( 0, 2, 0, 0 ) );
        jPanelCoordXYZ1.add( jComboBoxCoordXYZ1, null );
        jPanelCoordXYZ1.add( jCheckBoxRelativeHeight1, null );

        // Buttons go to the south edge and the options column to the west edge of panelMain, below
        // and beside the north block.
        panelMain.add( panelButton, BorderLayout.SOUTH );
        this.add( panelMain );

        // Bounding box display starts switched on; a value loaded by updateIni replaces this
        // default.
        jCheckBoxShowBox.setSelected( true );
        jCheckBoxShowBox.setText( "データを囲む矩形を表示する" );
        panelMain.add( jPanelCenter, BorderLayout.WEST );
        // Four rows for three components: the conversion check box, the system number combo and
        // the bounding box check box.
        jPanelCenter.setLayout( new GridLayout( 4, 1, 0, 0 ) );

        jCheckBoxTransformToXy.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( final ActionEvent e ) {
                updateEnabled();
            }
        } );
        jPanelCenter.add( jCheckBoxTransformToXy );
        jPanelCenter.add( jComboBoxCoordSystemNumber );
        jPanelCenter.add( jCheckBoxShowBox );
    }

    /**************************************************************************
     * JFileChooser を設定する。<br>
     *
     * @param jFileChooser
     *            jFileChooser
     *************************************************************************/
    public void setJFileChooser( final JFileChooser jFileChooser ) {
        this.jFileChooser = jFileChooser;
    }

    /**************************************************************************
     * JFrame を設定する。<br>
     *
     * @param jFrame
     *            JFrame
     *************************************************************************/
    public void setJFrame( final JFrame jFrame ) {
        this.jFrame = jFrame;
    }

    /**************************************************************************
     * 指定の引数によって、設定の読み込みまたは保存をする。<br>
     *
     * @param bLoad
     *            設定を読み込むはtrue、保存ときはfalse
     * @param file
     *            nullのとき既定のファイルを使う
     *************************************************************************/
    public void updateIni( final boolean bLoad, final File file ) {

        // A new DialogInit is built on every call from title and classNameAction, so nothing read
        // in an earlier call is carried over.
        final DialogInit init = new DialogInit( title, classNameAction );

        // ファイルを読む
        if ( bLoad ) {
            // On load the file is read first so the updateIni calls below can copy its values into
            // the controls; a null file uses the no-argument readFile, which the javadoc describes
            // as the default file.
            if ( file == null ) {
                init.readFile();
            } else {
                init.readFile( file.getAbsolutePath(), reportable );
            }
        }
        // JFileChooserの設定
        init.updateIniForOpen( jFileChooser, bLoad );

        // Each key string links a control to its stored value, so renaming a key no longer matches
        // values saved under the old name.
        init.updateIni( jComboBoxHeaderRow, "jComboBoxHeaderRow", null, bLoad ); // ヘッダー行数
        init.updateIni( jComboBoxRowCount, "jComboBoxRowCount", null, bLoad );   // 列数

        init.updateIni( jComboBoxCoordXYX0, "jComboBoxCoordXYX0", null, bLoad );     // 東西
        init.updateIni( jComboBoxCoordXYY0, "jComboBoxCoordXYY0", null, bLoad );     // 南北
        init.updateIni( jComboBoxCoordXYZ0, "jComboBoxCoordXYZ0", null, bLoad );     // 標高0
        init.updateIni( jComboBoxCoordXYZ1, "jComboBoxCoordXYZ1", null, bLoad );     // 標高1
        init.updateIni( jCheckBoxRelativeHeight1, "jCheckBoxRelativeHeight1", bLoad ); // 標高1の下の、基準からの相対的な高さ
        init.updateIni( jCheckBoxShowBox, "jCheckBoxShowBox", bLoad );               // データを囲む矩形を表示する

        init.updateIni( jCheckBoxTransformToXy, "jCheckBoxTransformToXy", bLoad );     // 座標が経度緯度の場合、平面直角座標系に変換して表示
        init.updateIni( jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, bLoad ); // 平面直角座標系番号

        init.updateIni( jTextFieldMemoString, "jTextFieldMemoString", bLoad );                   // メモ

        // ファイルに保存する
        if ( !bLoad ) {
            if ( file == null ) {
                init.saveFile();
            } else {
                init.saveFile( file.getAbsolutePath(), reportable );
            }
        } else {
            // The enabled state of the system number combo is reapplied here so it matches the
            // restored conversion check box, whether or not loading fired its listener.
            updateEnabled();
        }
    }

    /**************************************************************************
     * 座標変換の設定により各コンポーネントを有効・無効にする。
     *************************************************************************/
    private void updateEnabled() {

        // Only the system number combo depends on this switch; the check box itself and every
        // other control keep their enabled state.
        final boolean bEnabled = jCheckBoxTransformToXy.isSelected();

        jComboBoxCoordSystemNumber.setEnabled( bEnabled );
    }

    /**************************************************************************
     * ライフサイクルメソッド：初期化
     *************************************************************************/
    public void initialize() {
    }

    /**************************************************************************
     * ライフサイクルメソッド：値チェック<br>
     *
     * @return true:正常 false:異常
     *************************************************************************/
    public boolean checkValid() {
        // 値チェックなし
        return true;
    }

    /**
     * Returns the raw selected index, so it equals a row count only if the first list entry stands
     * for zero; with nothing selected JComboBox gives -1.
     */
    int getHaderRow() {
        return jComboBoxHeaderRow.getSelectedIndex();
    }

    /**
     * Raw selected index from a combo box filled with the header list, read the same way as
     * getHaderRow.
     */
    int getRowCount() {
        return jComboBoxRowCount.getSelectedIndex();
    }

    /**
     * Column getters return zero-based positions in the column list; with the defaults from
     * initComboBox they give 0, 1, 2 and 3 for X0, Y0, Z0 and Z1.
     */
    int getColumnIndexX0() {
        return jComboBoxCoordXYX0.getSelectedIndex();
    }

    int getColumnIndexY0() {
        return jComboBoxCoordXYY0.getSelectedIndex();
    }

    int getColumnIndexZ0() {
        return jComboBoxCoordXYZ0.getSelectedIndex();
    }

    int getColumnIndexZ1() {
        return jComboBoxCoordXYZ1.getSelectedIndex();
    }

    /**
     * True when the check box asks for the Z1 column to be taken as a height relative to the base,
     * as its label reads.
     */
    boolean isRelativeHeight1() {
        return jCheckBoxRelativeHeight1.isSelected();
    }

    public boolean isShowBox() {
        return jCheckBoxShowBox.isSelected();
    }

    public boolean isTransformToXy() { // 座標が経度緯度の場合、平面直角座標系に変換して表示
        return jCheckBoxTransformToXy.isSelected();
    }

    public int getCoordSystemNumber() { // 平面直角座標系番号
        // Turns the zero-based index into a one-based system number: index 0 gives 1, index 8
        // gives 9; with nothing selected, -1 + 1 gives 0.
        return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;// 番号は1から
    }

    /**************************************************************************
     * 保存先のファイルを選択して設定を保存する。<br>
     *************************************************************************/
    private void processInitSave() {
        final File file = DialogInit.getFileSave( title, this );
        // A null result from the save dialog skips saving and leaves any existing settings file as
        // it was.
        if ( file != null ) {
            updateIni( false, file );
        }
    }

    /**************************************************************************
     * ファイルを選択して設定を読み込む。<br>
     *************************************************************************/
    private void processInitOpen() {
        final File file = DialogInit.getFileOpen( title, this );
        // Loading through updateIni also reapplies the enabled state of the system number combo,
        // the same as at construction.
        if ( file != null ) {
            updateIni( true, file );
        }
    }

}
