/*
 * Shows a modal Swing dialog that collects the settings for a file copy run: the source folder,
 * whether subfolders are included, a DXF file-or-folder path, extension filters, copy or
 * report-only mode, copy method, destination folder and a CSV log path. The constructor builds
 * every component in jbInit and then loads stored settings through updateIni(true, ini). updateIni
 * is the single place that pairs each control with a settings key, and it serves both loading and
 * saving. The caller shows the dialog, which blocks because it is modal, then reads isOK and the
 * getters. OK runs checkValid, saves the settings, sets isOK and disposes; Cancel only clears isOK
 * and disposes.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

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

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

class CopyFileName1Dialog extends JDialog
{
    private static final long serialVersionUID = 1L;
    /**
     * Used as the window title prefix, as the DialogInit settings name, as the caption for
     * validation messages and for the settings file choosers.
     */
    private String menuName;
    /**
     * Passed only to the DialogInit constructor in updateIni, together with menuName.
     */
    private String classNameAction;
    private AppMediator appMediator;
    /**
     * Becomes true only in processOk after checkValid passes. processCancel and initialize reset
     * it, so a value from an earlier OK does not carry over when the dialog is shown again after
     * initialize.
     */
    private boolean isOK;
    /**
     * Source folder path. checkValid requires it to be non-empty and different from
     * jTextFieldSaveAny, and getOpenAny returns it as typed.
     */
    private final JTextField jTextFieldOpenAny = new JTextField( );

    private final JTextField jTextFieldSaveAny = new JTextField( );
    private final JPanel jPanelSouth = new JPanel( );
    private final JButton jButtonOK = new JButton( );
    private final JButton jButtonCancel = new JButton( );
    private final JPanel jPanelOpenAny = new JPanel( );
    private final JButton jButtonOpenAny = new JButton( );
    private final BorderLayout bl_jPanelOpenAny = new BorderLayout( );
    private final BorderLayout bl_jPanelSaveAny = new BorderLayout( );
    private final JButton jButtonSaveAny = new JButton( );
    private final JPanel jPanelSaveAny = new JPanel( );
    private final JButton jButtonInitSave = new JButton( );
    private final JButton jButtonInitOpen = new JButton( );
    private final JButton jButtonHelp = new JButton( );
    private final JPanel jPanelOpenDxf = new JPanel( );
    private final JTextField jTextFieldOpenDxf = new JTextField( );
    private final JButton jButtonOpenDxf = new JButton( );
    private final JPanel jPanelCommand = new JPanel( );
    /**
     * Copy-method pair in buttonGroupCommand. The DOS COPY option is preselected in jbInit, and
     * both buttons are persisted under their own keys.
     */
    private final JRadioButton jRadioButtonCommandDos = new JRadioButton( "DOSのCOPYコマンド" );
    private final JRadioButton jRadioButtonCommandStream = new JRadioButton( "ファイルをリードし、保存する" );
    private final ButtonGroup buttonGroupCommand = new ButtonGroup( );
    private final JPanel jPanelCenter = new JPanel( );
    private final JLabel jLabelSpace3 = new JLabel( "" );
    private final JLabel jLabelSpace0 = new JLabel( "" );
    private final JPanel jPanelFileOrFolder = new JPanel( );
    /**
     * File/folder pair in buttonGroupFileOrFolder. Its state also decides what the DXF chooser
     * button asks for at click time.
     */
    private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton( "ファイルを指定" );
    private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton( "フォルダを指定" );
    private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup( );
    private final JLabel jLabelSpace1 = new JLabel( "" );
    private final JPanel jPanelExtensionShp = new JPanel( );
    private final JCheckBox jCheckBoxExtensionCpg = new JCheckBox( "cpg" );
    private final JCheckBox jCheckBoxExtensionDbf = new JCheckBox( "dbf" );
    private final JCheckBox jCheckBoxExtensionPrj = new JCheckBox( "prj" );
    private final JCheckBox jCheckBoxExtensionShp = new JCheckBox( "shp" );
    private final JCheckBox jCheckBoxExtensionShx = new JCheckBox( "shx" );
    private final JPanel jPanelExtensionDxf = new JPanel( );
    private final JCheckBox jCheckBoxExtensionDxf = new JCheckBox( "dxf" );
    private final JCheckBox jCheckBoxExtensionDwg = new JCheckBox( "dwg" );
    private final JPanel jPanelExtensionCsv = new JPanel( );
    private final JCheckBox jCheckBoxExtensionCsv = new JCheckBox( "csv" );
    private final JCheckBox jCheckBoxExtensionTxt = new JCheckBox( "txt" );
    private final JPanel jPanelExtensionImage = new JPanel( );
    private final JCheckBox jCheckBoxExtensionTif = new JCheckBox( "tif" );
    private final JCheckBox jCheckBoxExtensionJpg = new JCheckBox( "jpg" );
    private final JCheckBox jCheckBoxExtensionPng = new JCheckBox( "png" );
    private final JCheckBox jCheckBoxExtensionGif = new JCheckBox( "gif" );
    private final JPanel jPanelExtensionWorld = new JPanel( );
    private final JCheckBox jCheckBoxExtensionTfw = new JCheckBox( "tfw" );
    private final JCheckBox jCheckBoxExtensionJgw = new JCheckBox( "jgw" );
    private final JCheckBox jCheckBoxExtensionPgw = new JCheckBox( "pgw" );
    private final JCheckBox jCheckBoxExtensionGfw = new JCheckBox( "gfw" );
    private final JPanel jPanelExtension00 = new JPanel( );
    /**
     * Five checkbox plus text-field slots, 00 to 04, for user-typed extensions. Each text field is
     * enabled only while its checkbox is selected, which updateEnabled enforces.
     */
    private final JCheckBox jCheckBoxExtension00 = new JCheckBox( "" );
    private final JTextField jTextFieldExtension00 = new JTextField( );
    private final JPanel jPanelExtension01 = new JPanel( );
    private final JCheckBox jCheckBoxExtension01 = new JCheckBox( "" );
    private final JTextField jTextFieldExtension01 = new JTextField( );
    private final JPanel jPanelExtension02 = new JPanel( );
    private final JCheckBox jCheckBoxExtension02 = new JCheckBox( "" );
    private final JTextField jTextFieldExtension02 = new JTextField( );
    private final JPanel jPanelExtension03 = new JPanel( );
    private final JCheckBox jCheckBoxExtension03 = new JCheckBox( "" );
    private final JTextField jTextFieldExtension03 = new JTextField( );
    private final JPanel jPanelExtension04 = new JPanel( );
    private final JCheckBox jCheckBoxExtension04 = new JCheckBox( "" );
    private final JTextField jTextFieldExtension04 = new JTextField( );
    private final JPanel jPanelExtensionWhole = new JPanel( );
    /**
     * Preselected in jbInit. getExtension does not look at it, so the caller must read
     * isExtensionWhole separately to decide whether the extension list applies.
     */
    private final JCheckBox jCheckBoxExtensionWhole = new JCheckBox( "全て" );
    private final JPanel jPanelChildFolder = new JPanel( );
    private final JCheckBox jCheckBoxChildFolder = new JCheckBox( "子フォルダ以下もコピーする" );
    private final JPanel jPanelOverwrite = new JPanel( );
    /**
     * Made selected and disabled in jbInit, so the user cannot change it. It is not part of
     * updateIni and has no getter.
     */
    private final JRadioButton jRadioButtonOverwriteNot = new JRadioButton( "上書きしない" );
    private final JPanel jPanelProcess = new JPanel( );
    private final JRadioButton jRadioButtonProcessCopy = new JRadioButton( "コピーを実行する" );
    /**
     * Report-only alternative to jRadioButtonProcessCopy in buttonGroupCopy. isProcessCopy returns
     * false when this is chosen.
     */
    private final JRadioButton jRadioButtonProcessListup = new JRadioButton( "コピーしない（コピーするファイル数のレポートのみ）" );
    private final ButtonGroup buttonGroupCopy = new ButtonGroup( );
    private final JPanel jPanelSaveCsvLog = new JPanel( );
    private final JTextField jTextFieldSaveCsvLog = new JTextField( );
    private final JButton jButtonSaveCsvLog = new JButton( );
    private final JPanel jPanelWest = new JPanel( );

    /**
     * Create the dialog.
     */
    CopyFileName1Dialog( String menuName, String classNameAction, File ini, AppMediator appMediator )
    {
        jTextFieldExtension00.setColumns( 10 );
        // The title is menuName followed by a fixed suffix, so two menus sharing this class are
        // distinguished only by menuName.
        setTitle( menuName + " --- 「バッチ処理(複数メニュー指定)」対応" );
        this.menuName = menuName;
        this.classNameAction = classNameAction;
        this.appMediator = appMediator;

        // Any exception from jbInit is only printed, and construction goes on. A failure partway
        // through can therefore leave a partly built dialog that still has its settings loaded.
        try
        {
            jbInit( );
        }
        catch ( Exception e )
        {
            e.printStackTrace( );
        }

        // Loads the saved values into the controls. With ini null the default settings file is
        // read, otherwise the given file is read. Because isLoad is true, updateIni finishes by
        // calling updateEnabled.
        updateIni( true, ini );
    }

    /**
     * Assembles the layout: OK, Cancel, settings save/open and Help buttons in the south panel, a
     * 12-row grid of option panels in the centre and a 12-row grid of extension panels on the
     * west. Every button is wired to its handler here.
     */
    private void jbInit( ) throws Exception
    {
        jButtonOK.setText( "OK" );
        jButtonOK.addActionListener( new ActionListener( )
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
CopyFileName1Dialog.this.processOk( );
            }
        } );
        jButtonCancel.setText( "キャンセル" );
        jButtonCancel.addActionListener( new ActionListener( )
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
CopyFileName1Dialog.this.processCancel( );
            }
        } );
        // Being modal makes setVisible(true) block until processOk or processCancel calls dispose.
        // Only after that can the caller read isOK and the getters.
        setModal( true );
        jButtonInitSave.setText( "設定を保存" );
        jButtonInitSave.addActionListener( new ActionListener( )
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
CopyFileName1Dialog.this.processInitSave( );
            }
        } );
        jButtonInitOpen.setText( "設定を開く" );
        jButtonInitOpen.addActionListener( new ActionListener( )
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
CopyFileName1Dialog.this.processInitOpen( );
            }
        } );
        jPanelSouth.add( jButtonOK, null );
        jPanelSouth.add( jButtonCancel, null );
        jPanelSouth.add( jButtonInitSave, null );
        jPanelSouth.add( jButtonInitOpen, null );

        // The south panel takes BorderLayout.SOUTH of the content pane, while jPanelCenter and
        // jPanelWest take CENTER and WEST further down.
        getContentPane( ).add( jPanelSouth, BorderLayout.SOUTH );
        jButtonHelp.addActionListener( new ActionListener( )
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // Help is looked up by the fixed string "CopyFileName1Dialog", not by menuName.
                DialogHelp.processHelp( "CopyFileName1Dialog" );
            }
        } );
        jButtonHelp.setText( "ヘルプ" );
        jPanelSouth.add( jButtonHelp );

        getContentPane( ).add( jPanelCenter, BorderLayout.CENTER );
        // Twelve rows with zero columns lets GridLayout work out the column count. The centre adds
        // exactly twelve components, counting the three blank labels used as spacer rows, so each
        // gets one row of equal height.
        jPanelCenter.setLayout( new GridLayout( 12, 0, 0, 0 ) );
        jTextFieldOpenAny.setHorizontalAlignment( SwingConstants.LEFT );
        jPanelCenter.add( jPanelOpenAny );
        jPanelOpenAny.setBorder( new TitledBorder( UIManager.getBorder( "TitledBorder.border" ), "コピー元のフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color( 0, 0, 0 ) ) );
        jPanelOpenAny.setLayout( bl_jPanelOpenAny );
        jButtonOpenAny.addActionListener( new ActionListener( )
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // Hands the text field to DialogOpen, which owns the chooser and presumably writes
                // the selected path back into that field. The land frame from appMediator is
                // passed as the parent.
                DialogOpen.selectOpenAny( false, jTextFieldOpenAny, appMediator.getLandFrame( ) );
            }
        } );
        jButtonOpenAny.setText( "選択..." );
        jPanelOpenAny.add( jTextFieldOpenAny, BorderLayout.CENTER );
        jPanelOpenAny.add( jButtonOpenAny, BorderLayout.EAST );
        jPanelChildFolder.setBorder( new TitledBorder( UIManager.getBorder( "TitledBorder.border" ), "子フォルダ、孫フォルダ、・・・", TitledBorder.LEADING, TitledBorder.TOP, null, new Color( 0, 0, 0 ) ) );

        jPanelCenter.add( jPanelChildFolder );
        jPanelChildFolder.setLayout( new GridLayout( 0, 1, 0, 0 ) );
        jPanelChildFolder.add( jCheckBoxChildFolder );
        jPanelCenter.add( jLabelSpace0 );
        jPanelFileOrFolder.setBorder( new TitledBorder( UIManager.getBorder( "TitledBorder.border" ), "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color( 0, 0, 0 ) ) );

        jPanelCenter.add( jPanelFileOrFolder );
        jPanelFileOrFolder.setLayout( new GridLayout( 0, 2, 0, 0 ) );
        buttonGroupFileOrFolder.add( jRadioButtonFileOrFolderFile );
        // The file mode starts selected. A value loaded by updateIni can override it.
        jRadioButtonFileOrFolderFile.setSelected( true );
        jPanelFileOrFolder.add( jRadioButtonFileOrFolderFile );
        buttonGroupFileOrFolder.add( jRadioButtonFileOrFolderFolder );
        jPanelFileOrFolder.add( jRadioButtonFileOrFolderFolder );
        jPanelCenter.add( jPanelOpenDxf );
        jPanelOpenDxf.setBorder( new TitledBorder( UIManager.getBorder( "TitledBorder.border" ), "DXFファイル（ファイルあるいはフォルダ）　テキストの文字列を参照", TitledBorder.LEADING, TitledBorder.TOP, null, new Color( 0, 0, 0 ) ) );

        jPanelOpenDxf.setLayout( new BorderLayout( 0, 0 ) );
        jTextFieldOpenDxf.setHorizontalAlignment( SwingConstants.LEFT );
        jPanelOpenDxf.add( jTextFieldOpenDxf, BorderLayout.CENTER );
        jButtonOpenDxf.addActionListener( new ActionListener( )
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // The file/folder radio state is read when the button is clicked, not when the
                // dialog is built. Switching the radio therefore changes the argument passed to
                // selectOpenDxf on the next click.
                DialogOpen.selectOpenDxf( jRadioButtonFileOrFolderFile.isSelected( ), jTextFieldOpenDxf, 0, appMediator.getLandFrame( ) );
            }
        } );
        jButtonOpenDxf.setText( "選択..." );
        jPanelOpenDxf.add( jButtonOpenDxf, BorderLayout.EAST );
        jPanelCenter.add( jLabelSpace1 );
        jPanelProcess.setBorder( new TitledBorder( UIManager.getBorder( "TitledBorder.border" ), "コピー", TitledBorder.LEADING, TitledBorder.TOP, null, new Color( 0, 0, 0 ) ) );

        jPanelCenter.add( jPanelProcess );
        jPanelProcess.setLayout( new GridLayout( 0, 2, 0, 0 ) );
        buttonGroupCopy.add( jRadioButtonProcessCopy );
        // Copy mode is the default until updateIni loads a stored choice.
        jRadioButtonProcessCopy.setSelected( true );
        jPanelProcess.add( jRadioButtonProcessCopy );
        buttonGroupCopy.add( jRadioButtonProcessListup );

        jPanelProcess.add( jRadioButtonProcessListup );
        jPanelOverwrite.setBorder( new TitledBorder( UIManager.getBorder( "TitledBorder.border" ), "同じファイル名のファイルが既にある場合", TitledBorder.LEADING, TitledBorder.TOP, null, new Color( 0, 0, 0 ) ) );

        jPanelCenter.add( jPanelOverwrite );
        jPanelOverwrite.setLayout( new GridLayout( 0, 1, 0, 0 ) );
        // Disabling before selecting still leaves the button selected. Its state is only for
        // display.
        jRadioButtonOverwriteNot.setEnabled( false );
        jRadioButtonOverwriteNot.setSelected( true );
        jPanelOverwrite.add( jRadioButtonOverwriteNot );
        jPanelCenter.add( jPanelCommand );
        // Unlike the other panels, this titled border passes null for the border and the colour,
        // leaving both to the look-and-feel defaults.
        jPanelCommand.setBorder( new TitledBorder( null, "方法", TitledBorder.LEADING, TitledBorder.TOP, null, null ) );
        jPanelCommand.setLayout( new GridLayout( 0, 2, 0, 0 ) );
        buttonGroupCommand.add( jRadioButtonCommandDos );
        jRadioButtonCommandDos.setSelected( true );
        jPanelCommand.add( jRadioButtonCommandDos );

        buttonGroupCommand.add( jRadioButtonCommandStream );

        jPanelCommand.add( jRadioButtonCommandStream );
        jPanelCenter.add( jLabelSpace3 );
        jTextFieldSaveAny.setHorizontalAlignment( SwingConstants.LEFT );
        jButtonSaveAny.setText( "選択..." );
        jButtonSaveAny.addActionListener( new ActionListener( )
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // Destination folder chooser. It has the same shape as the source chooser but uses
                // DialogSave.
                DialogSave.selectSaveAny( false, jTextFieldSaveAny, appMediator.getLandFrame( ) );
            }
        } );
        jPanelCenter.add( jPanelSaveAny );
        jPanelSaveAny.setBorder( new TitledBorder( UIManager.getBorder( "TitledBorder.border" ), "コピー先のフォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color( 0, 0, 0 ) ) );
        jPanelSaveAny.setLayout( bl_jPanelSaveAny );
        jPanelSaveAny.add( jTextFieldSaveAny, BorderLayout.CENTER );
        jPanelSaveAny.add( jButtonSaveAny, BorderLayout.EAST );
        jPanelSaveCsvLog.setBorder( new TitledBorder( UIManager.getBorder( "TitledBorder.border" ), "ログのCSV（出力ファイル）DXFで指定したファイルがない", TitledBorder.LEADING, TitledBorder.TOP, null, new Color( 0, 0, 0 ) ) );

        jPanelCenter.add( jPanelSaveCsvLog );
        jPanelSaveCsvLog.setLayout( new BorderLayout( ) );
        jTextFieldSaveCsvLog.setHorizontalAlignment( SwingConstants.LEFT );
        jPanelSaveCsvLog.add( jTextFieldSaveCsvLog, BorderLayout.CENTER );
        jButtonSaveCsvLog.addActionListener( new ActionListener( )
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // The CSV log chooser passes true and 0 to DialogSave.selectSaveCsv. Their meaning
                // is set by that method.
                DialogSave.selectSaveCsv( true, jTextFieldSaveCsvLog, 0, appMediator.getLandFrame( ) );
            }
        } );
        jButtonSaveCsvLog.setText( "選択..." );
        jPanelSaveCsvLog.add( jButtonSaveCsvLog, BorderLayout.EAST );

        getContentPane( ).add( jPanelWest, BorderLayout.WEST );
        // The west grid also has 12 rows but receives only 11 panels (Whole, five fixed groups and
        // slots 00 to 04). With zero columns GridLayout uses one column, so the last row stays
        // empty and each panel gets one twelfth of the height.
        jPanelWest.setLayout( new GridLayout( 12, 0, 0, 0 ) );
        jPanelWest.add( jPanelExtensionWhole );
        jPanelExtensionWhole.setBorder( new TitledBorder( UIManager.getBorder( "TitledBorder.border" ), "拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, new Color( 0, 0, 0 ) ) );
        jPanelExtensionWhole.setLayout( new GridLayout( 0, 5, 0, 0 ) );
        // "All extensions" starts checked, so with no saved settings the fixed and custom
        // checkboxes start unchecked and getExtension returns null.
        jCheckBoxExtensionWhole.setSelected( true );
        jPanelExtensionWhole.add( jCheckBoxExtensionWhole );
        jPanelWest.add( jPanelExtensionShp );
        jPanelExtensionShp.setBorder( new TitledBorder( UIManager.getBorder( "TitledBorder.border" ), "拡張子　シェープファイル", TitledBorder.LEADING, TitledBorder.TOP, null, new Color( 0, 0, 0 ) ) );
        jPanelExtensionShp.setLayout( new GridLayout( 0, 5, 0, 0 ) );
        jPanelExtensionShp.add( jCheckBoxExtensionCpg );
        jPanelExtensionShp.add( jCheckBoxExtensionDbf );
        jPanelExtensionShp.add( jCheckBoxExtensionPrj );
        jPanelExtensionShp.add( jCheckBoxExtensionShp );
        jPanelExtensionShp.add( jCheckBoxExtensionShx );
        jPanelWest.add( jPanelExtensionDxf );
        jPanelExtensionDxf.setBorder( new TitledBorder( UIManager.getBorder( "TitledBorder.border" ), "拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, new Color( 0, 0, 0 ) ) );
        jPanelExtensionDxf.setLayout( new GridLayout( 0, 5, 0, 0 ) );
        jPanelExtensionDxf.add( jCheckBoxExtensionDxf );
        jPanelExtensionDxf.add( jCheckBoxExtensionDwg );
        jPanelWest.add( jPanelExtensionCsv );
        jPanelExtensionCsv.setBorder( new TitledBorder( UIManager.getBorder( "TitledBorder.border" ), "拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, new Color( 0, 0, 0 ) ) );
        jPanelExtensionCsv.setLayout( new GridLayout( 0, 5, 0, 0 ) );
        jPanelExtensionCsv.add( jCheckBoxExtensionCsv );
        jPanelExtensionCsv.add( jCheckBoxExtensionTxt );
        jPanelWest.add( jPanelExtensionImage );
        jPanelExtensionImage.setBorder( new TitledBorder( UIManager.getBorder( "TitledBorder.border" ), "拡張子　画像", TitledBorder.LEADING, TitledBorder.TOP, null, new Color( 0, 0, 0 ) ) );
        jPanelExtensionImage.setLayout( new GridLayout( 0, 5, 0, 0 ) );
        jPanelExtensionImage.add( jCheckBoxExtensionTif );
        jPanelExtensionImage.add( jCheckBoxExtensionJpg );
        jPanelExtensionImage.add( jCheckBoxExtensionPng );
        jPanelExtensionImage.add( jCheckBoxExtensionGif );
        jPanelWest.add( jPanelExtensionWorld );
        jPanelExtensionWorld.setBorder( new TitledBorder( UIManager.getBorder( "TitledBorder.border" ), "拡張子　ワールドファイル", TitledBorder.LEADING, TitledBorder.TOP, null, new Color( 0, 0, 0 ) ) );
        jPanelExtensionWorld.setLayout( new GridLayout( 0, 5, 0, 0 ) );
        jPanelExtensionWorld.add( jCheckBoxExtensionTfw );
        jPanelExtensionWorld.add( jCheckBoxExtensionJgw );
        jPanelExtensionWorld.add( jCheckBoxExtensionPgw );
        jPanelExtensionWorld.add( jCheckBoxExtensionGfw );
        jPanelWest.add( jPanelExtension00 );
        jPanelExtension00.setBorder( new TitledBorder( UIManager.getBorder( "TitledBorder.border" ), "拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, new Color( 0, 0, 0 ) ) );
        jPanelExtension00.setLayout( new GridLayout( 0, 5, 0, 0 ) );
        // Clicking any custom-extension checkbox reruns updateEnabled, so its text field is
        // enabled or disabled at once. Loading settings programmatically fires no action event,
        // which is why updateIni calls updateEnabled itself.
        jCheckBoxExtension00.addActionListener( new ActionListener( )
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
CopyFileName1Dialog.this.updateEnabled( );
            }
        } );
        jPanelExtension00.add( jCheckBoxExtension00 );
        jPanelExtension00.add( jTextFieldExtension00 );
        jPanelWest.add( jPanelExtension01 );
        jPanelExtension01.setBorder( new TitledBorder( UIManager.getBorder( "TitledBorder.border" ), "拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, new Color( 0, 0, 0 ) ) );
        jPanelExtension01.setLayout( new GridLayout( 0, 5, 0, 0 ) );
        jCheckBoxExtension01.addActionListener( new ActionListener( )
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
CopyFileName1Dialog.this.updateEnabled( );
            }
        } );
        jPanelExtension01.add( jCheckBoxExtension01 );
        // Slots 01 to 04 get their 10-column width here, while slot 00 gets it in the constructor
        // before jbInit. All five end up the same.
        jTextFieldExtension01.setColumns( 10 );
        jPanelExtension01.add( jTextFieldExtension01 );
        jPanelWest.add( jPanelExtension02 );
        jPanelExtension02.setBorder( new TitledBorder( UIManager.getBorder( "TitledBorder.border" ), "拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, new Color( 0, 0, 0 ) ) );
        jPanelExtension02.setLayout( new GridLayout( 0, 5, 0, 0 ) );
        jCheckBoxExtension02.addActionListener( new ActionListener( )
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
CopyFileName1Dialog.this.updateEnabled( );
            }
        } );
        jPanelExtension02.add( jCheckBoxExtension02 );
        jTextFieldExtension02.setColumns( 10 );
        jPanelExtension02.add( jTextFieldExtension02 );
        jPanelWest.add( jPanelExtension03 );
        jPanelExtension03.setBorder( new TitledBorder( UIManager.getBorder( "TitledBorder.border" ), "拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, new Color( 0, 0, 0 ) ) );
        jPanelExtension03.setLayout( new GridLayout( 0, 5, 0, 0 ) );
        jCheckBoxExtension03.addActionListener( new ActionListener( )
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
CopyFileName1Dialog.this.updateEnabled( );
            }
        } );
        jPanelExtension03.add( jCheckBoxExtension03 );
        jTextFieldExtension03.setColumns( 10 );
        jPanelExtension03.add( jTextFieldExtension03 );
        jPanelWest.add( jPanelExtension04 );
        jPanelExtension04.setBorder( new TitledBorder( UIManager.getBorder( "TitledBorder.border" ), "拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, new Color( 0, 0, 0 ) ) );
        jPanelExtension04.setLayout( new GridLayout( 0, 5, 0, 0 ) );
        jCheckBoxExtension04.addActionListener( new ActionListener( )
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
CopyFileName1Dialog.this.updateEnabled( );
            }
        } );
        jPanelExtension04.add( jCheckBoxExtension04 );
        jTextFieldExtension04.setColumns( 10 );
        jPanelExtension04.add( jTextFieldExtension04 );
    }

    /* 初期設定ファイルの照応。方法の共通化 */
    void updateIni( boolean isLoad, File ini )
    {
        /* 初期設定ファイル */
        DialogInit diStream = new DialogInit( menuName, classNameAction );

        // When loading, the file must be read before the updateIni calls below copy its stored
        // values into the controls.
        if ( isLoad )
        {
            // With null the default settings file is read. Otherwise the chosen file's absolute
            // path is read, with the land report passed along.
            if ( ini == null )
            {
                diStream.readFile( );
            }
            else
            {
                diStream.readFile( ini.getAbsolutePath( ), appMediator.getLandReport( ) );
            }
        }
        /* 入力フォルダ */
        diStream.updateIni( jTextFieldOpenAny, "jTextFieldOpenAny", isLoad );
        
        /* ファイル指定あるいはフォルダ指定 */
        diStream.updateIni( jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isLoad );
        // Both buttons of each radio group are stored under separate keys. On load the later
        // selected one wins inside the ButtonGroup, because selecting one button deselects the
        // other.
        diStream.updateIni( jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isLoad );
        /* DXF（ファイルあるいはフォルダ） テキストの文字列を参照 */
        diStream.updateIni( jTextFieldOpenDxf, "jTextFieldOpenDxf", isLoad );
        /* 子フォルダ以下もコピーする */
        diStream.updateIni( jCheckBoxChildFolder, "jCheckBoxChildFolder", isLoad );
        /* 全て */
        diStream.updateIni( jCheckBoxExtensionWhole, "jCheckBoxExtensionWhole", isLoad );
        /* 拡張子 シェープファイル */
        diStream.updateIni( jCheckBoxExtensionCpg, "jCheckBoxExtensionCpg", isLoad );
        // The key strings match the field names. They are what ties each control to its stored
        // entry, so renaming a key detaches the control from values saved under the old key.
        diStream.updateIni( jCheckBoxExtensionDbf, "jCheckBoxExtensionDbf", isLoad );
        diStream.updateIni( jCheckBoxExtensionPrj, "jCheckBoxExtensionPrj", isLoad );
        diStream.updateIni( jCheckBoxExtensionShp, "jCheckBoxExtensionShp", isLoad );
        diStream.updateIni( jCheckBoxExtensionShx, "jCheckBoxExtensionShx", isLoad );
        /* 拡張子 DXF */
        diStream.updateIni( jCheckBoxExtensionDxf, "jCheckBoxExtensionDxf", isLoad );
        diStream.updateIni( jCheckBoxExtensionDwg, "jCheckBoxExtensionDwg", isLoad );
        /* 拡張子 CSV */
        diStream.updateIni( jCheckBoxExtensionCsv, "jCheckBoxExtensionCsv", isLoad );
        diStream.updateIni( jCheckBoxExtensionTxt, "jCheckBoxExtensionTxt", isLoad );
        /* 拡張子 画像 */
        diStream.updateIni( jCheckBoxExtensionTif, "jCheckBoxExtensionTif", isLoad );
        diStream.updateIni( jCheckBoxExtensionJpg, "jCheckBoxExtensionJpg", isLoad );
        diStream.updateIni( jCheckBoxExtensionPng, "jCheckBoxExtensionPng", isLoad );
        diStream.updateIni( jCheckBoxExtensionGif, "jCheckBoxExtensionGif", isLoad );
        /* 拡張子 ワールドファイル */
        diStream.updateIni( jCheckBoxExtensionTfw, "jCheckBoxExtensionTfw", isLoad );
        diStream.updateIni( jCheckBoxExtensionJgw, "jCheckBoxExtensionJgw", isLoad );
        diStream.updateIni( jCheckBoxExtensionPgw, "jCheckBoxExtensionPgw", isLoad );
        diStream.updateIni( jCheckBoxExtensionGfw, "jCheckBoxExtensionGfw", isLoad );
        /* 拡張子 */
        diStream.updateIni( jCheckBoxExtension00, "jCheckBoxExtension00", isLoad );
        diStream.updateIni( jCheckBoxExtension01, "jCheckBoxExtension01", isLoad );
        diStream.updateIni( jCheckBoxExtension02, "jCheckBoxExtension02", isLoad );
        diStream.updateIni( jCheckBoxExtension03, "jCheckBoxExtension03", isLoad );
        diStream.updateIni( jCheckBoxExtension04, "jCheckBoxExtension04", isLoad );
        /* 拡張子 */
        diStream.updateIni( jTextFieldExtension00, "jTextFieldExtension00", isLoad );
        diStream.updateIni( jTextFieldExtension01, "jTextFieldExtension01", isLoad );
        diStream.updateIni( jTextFieldExtension02, "jTextFieldExtension02", isLoad );
        diStream.updateIni( jTextFieldExtension03, "jTextFieldExtension03", isLoad );
        diStream.updateIni( jTextFieldExtension04, "jTextFieldExtension04", isLoad );
        /* コピーを実行する */
        diStream.updateIni( jRadioButtonProcessCopy, "jRadioButtonProcessCopy", isLoad );
        /* コピーしない（コピーするファイル数のレポートのみ） */
        diStream.updateIni( jRadioButtonProcessListup, "jRadioButtonProcessListup", isLoad );
        /* コピーコマンド */
        diStream.updateIni( jRadioButtonCommandDos, "jRadioButtonCommandDos", isLoad );
        /* ファイルをリードし、保存する */
        diStream.updateIni( jRadioButtonCommandStream, "jRadioButtonCommandStream", isLoad );
        /* 出力フォルダ */
        diStream.updateIni( jTextFieldSaveAny, "jTextFieldSaveAny", isLoad );
        /* ログのCSV（出力ファイル）DXFで指定したファイルがない */
        diStream.updateIni( jTextFieldSaveCsvLog, "jTextFieldSaveCsvLog", isLoad );

        // When saving, every control value has just been handed to diStream. The write happens
        // afterwards, so the file reflects the current screen state.
        if ( !isLoad )
        {
            if ( ini == null )
            {
                // No file given, as in processOk: the values go to the default settings file.
                diStream.saveFile( );
            }
            else
            {
                diStream.saveFile( ini.getAbsolutePath( ), appMediator.getLandReport( ) );
            }
        }
        else
        {
            // After a load the checkbox states may have changed without any action event, so the
            // text-field enabling is refreshed here.
            updateEnabled( );
        }
    }

    /**
     * Enables each custom extension text field exactly when its checkbox is selected. It is called
     * from the checkbox listeners, after a settings load and from initialize.
     */
    private void updateEnabled( )
    {
        /* 拡張子 */
        jTextFieldExtension00.setEnabled( jCheckBoxExtension00.isSelected( ) );
        jTextFieldExtension01.setEnabled( jCheckBoxExtension01.isSelected( ) );
        jTextFieldExtension02.setEnabled( jCheckBoxExtension02.isSelected( ) );
        jTextFieldExtension03.setEnabled( jCheckBoxExtension03.isSelected( ) );
        jTextFieldExtension04.setEnabled( jCheckBoxExtension04.isSelected( ) );
    }

    void initialize( )
    {
        // Call this before showing a reused dialog, so a previous OK does not leave isOK true and
        // the enabled states match the checkboxes.
        updateEnabled( );
        isOK = false;
    }

    boolean isOK( )
    {
        return isOK;
    }

    String getOpenAny( )
    {
        // Returns the raw field text with no trimming. Only checkValid on OK checks it.
        return jTextFieldOpenAny.getText( );
    }
    
    boolean isChildFolder( )
    {
        return jCheckBoxChildFolder.isSelected( );
    }

    boolean isFileOrFolderFile( )
    {
        // True when the file radio is selected, false when the folder radio is selected. The
        // ButtonGroup allows only one of them.
        return jRadioButtonFileOrFolderFile.isSelected( );
    }

    String getOpenDxf( )
    {
        return jTextFieldOpenDxf.getText( );
    }

    boolean isExtensionWhole( )
    {
        return jCheckBoxExtensionWhole.isSelected( );
    }

    /**
     * 拡張子 
     */
    String[ ] getExtension( )
    {
        // Builds the extension list in a fixed order: shapefile, DXF/DWG, CSV/TXT, image, world
        // file, then custom slots 00 to 04.
        ArrayList< String > list = new ArrayList< String >( );

        if ( jCheckBoxExtensionCpg.isSelected( ) )
        {
            list.add( "cpg" );
        }
        if ( jCheckBoxExtensionDbf.isSelected( ) )
        {
            list.add( "dbf" );
        }
        if ( jCheckBoxExtensionPrj.isSelected( ) )
        {
            list.add( "prj" );
        }
        if ( jCheckBoxExtensionShp.isSelected( ) )
        {
            list.add( "shp" );
        }
        if ( jCheckBoxExtensionShx.isSelected( ) )
        {
            list.add( "shx" );
        }

        if ( jCheckBoxExtensionDxf.isSelected( ) )
        {
            list.add( "dxf" );
        }
        if ( jCheckBoxExtensionDwg.isSelected( ) )
        {
            list.add( "dwg" );
        }

        if ( jCheckBoxExtensionCsv.isSelected( ) )
        {
            list.add( "csv" );
        }
        if ( jCheckBoxExtensionTxt.isSelected( ) )
        {
            list.add( "txt" );
        }

        if ( jCheckBoxExtensionTif.isSelected( ) )
        {
            list.add( "tif" );
        }
        if ( jCheckBoxExtensionJpg.isSelected( ) )
        {
            list.add( "jpg" );
        }
        if ( jCheckBoxExtensionPng.isSelected( ) )
        {
            list.add( "png" );
        }
        if ( jCheckBoxExtensionGif.isSelected( ) )
        {
            list.add( "gif" );
        }

        if ( jCheckBoxExtensionTfw.isSelected( ) )
        {
            list.add( "tfw" );
        }
        if ( jCheckBoxExtensionJgw.isSelected( ) )
        {
            list.add( "jgw" );
        }
        if ( jCheckBoxExtensionPgw.isSelected( ) )
        {
            list.add( "pgw" );
        }
        if ( jCheckBoxExtensionGfw.isSelected( ) )
        {
            list.add( "gfw" );
        }

        if ( jCheckBoxExtension00.isSelected( ) )
        {
            String s = jTextFieldExtension00.getText( );
            // A checked slot with empty text adds nothing. Text is kept as typed, with no
            // trimming, case folding or dot stripping, so " shp" or "SHP" become entries of their
            // own.
            if ( s != null && s.length( ) > 0 )
            {
                list.add( s );
            }
        }
        if ( jCheckBoxExtension01.isSelected( ) )
        {
            String s = jTextFieldExtension01.getText( );
            if ( s != null && s.length( ) > 0 )
            {
                list.add( s );
            }
        }
        if ( jCheckBoxExtension02.isSelected( ) )
        {
            String s = jTextFieldExtension02.getText( );
            if ( s != null && s.length( ) > 0 )
            {
                list.add( s );
            }
        }
        if ( jCheckBoxExtension03.isSelected( ) )
        {
            String s = jTextFieldExtension03.getText( );
            if ( s != null && s.length( ) > 0 )
            {
                list.add( s );
            }
        }
        if ( jCheckBoxExtension04.isSelected( ) )
        {
            String s = jTextFieldExtension04.getText( );
            if ( s != null && s.length( ) > 0 )
            {
                list.add( s );
            }
        }

        // Returns null, not an empty array, when no fixed box is checked and every checked slot is
        // blank. Callers must handle null.
        if ( list.isEmpty( ) )
        {
            return null;
        }

        // From here the list is turned into an array, reduced to unique strings through a HashSet
        // and sorted.
        String[ ] strs = StringUtil.systemArraycopy( list );
        
        /* 重複分を削除 */
        HashSet< String > sl = new HashSet< String >( strs.length );
        // The comparison is exact and case-sensitive. If "shp" and "dbf" are checked and slot 00
        // holds "shp", the list [dbf, shp, shp] becomes the set {dbf, shp}.
        for ( int i = 0; i < strs.length; i++ )
        {
            if ( !sl.contains( strs[ i ] ) )
            {
                sl.add( strs[ i ] );
            }
        }
        // A HashSet has no defined iteration order, so the array copied from it must be sorted to
        // give a stable result.
        strs = StringUtil.systemArraycopy( sl );
        /* ソートしとく */
        Arrays.sort( strs );
        return strs;
    }

    boolean isProcessCopy( )
    {
        return jRadioButtonProcessCopy.isSelected( );
    }

    boolean isCommandDos( )
    {
        // Paired with isCommandStream within buttonGroupCommand, so at most one of the two returns
        // true.
        return jRadioButtonCommandDos.isSelected( );
    }
    boolean isCommandStream( )
    {
        return jRadioButtonCommandStream.isSelected( );
    }

    String getSaveAny( )
    {
        return jTextFieldSaveAny.getText( );
    }

    String getSaveCsvLog( )
    {
        // Returned as typed. checkValid does not check it, so it may be empty when isOK is true.
        return jTextFieldSaveCsvLog.getText( );
    }

    /**
     * Checks the source folder, then the destination folder, then that they differ, stopping at
     * the first failure. Any false result keeps the dialog open in processOk.
     */
    private boolean checkValid( )
    {
        // SwingUtil.checkString receives menuName and a field caption along with the text field. A
        // false result stops validation here.
        if ( !SwingUtil.checkString( menuName, "入力フォルダ", jTextFieldOpenAny ) )
        {
            return false;
        }

        if ( !SwingUtil.checkString( menuName, "出力フォルダ", jTextFieldSaveAny ) )
        {
            return false;
        }

        /**
         * 入力フォルダと出力フォルダが同じ場合
         */
        if ( jTextFieldOpenAny.getText( ).compareToIgnoreCase( jTextFieldSaveAny.getText( ) ) == 0 )
        {
            // The two paths are compared as text, ignoring case. "C:\data" and "c:\DATA" are
            // rejected, but "C:\data\" against "C:\data", or a relative path against an absolute
            // one naming the same folder, differ as strings and pass.
            appMediator.showWarningDialog( "入力フォルダと出力フォルダが同じです" );
            return false;
        }
        return true;
    }

    /**
     * Centres the dialog over jFrameParent and then clamps it onto the screen. It reads getSize,
     * so the dialog must already have its size, for example after pack.
     */
    void setLocationToCenter( JFrame jFrameParent )
    {
        Dimension dim = getSize( );
        Dimension pd = jFrameParent.getSize( );
        Dimension md = this.getToolkit( ).getScreenSize( );

        Point lp = jFrameParent.getLocation( );
        // With the parent at (100, 50) sized 800x600 and the dialog at 400x300, the translation
        // adds (200, 150), giving (300, 200).
        lp.translate( ( pd.width - dim.width ) / 2, ( pd.height - dim.height ) / 2 );
        // The clamping keeps the right and bottom edges on screen and the origin at zero or above.
        // A dialog wider than the screen makes md.width minus its width negative, so the max pins
        // x to 0.
        lp.x = Math.max( 0, Math.min( lp.x, md.width - this.getSize( ).width ) );
        lp.y = Math.max( 0, Math.min( lp.y, md.height - this.getSize( ).height ) );
        setLocation( lp.x, lp.y );
    }

    private void processOk( )
    {
        // Invalid input returns without saving or closing, so the user can correct the fields.
        if ( !checkValid( ) )
        {
            return;
        }
        /* 初期設定ファイルの保存 */
        updateIni( false, null );

        isOK = true;
        // dispose ends the modal setVisible call in the caller. The controls still hold their
        // values for the getters.
        dispose( );
    }

    private void processCancel( )
    {
        // Cancel does not save settings and does not validate.
        isOK = false;
        dispose( );
    }

    private void processInitSave( )
    {
        // A null result from the chooser counts as a cancelled save and leaves everything
        // unchanged.
        File f = DialogInit.getFileSave( menuName, this );
        if ( f != null )
        {
            /* 初期設定ファイルの保存 */
            updateIni( false, f );
        }
    }

    private void processInitOpen( )
    {
        // The file chooser is given menuName and this dialog as its owner. A null return skips the
        // load.
        File f = DialogInit.getFileOpen( menuName, this );
        if ( f != null )
        {
            // The load path calls updateEnabled at its end, so the custom extension fields match
            // the newly loaded checkboxes.
            updateIni( true, f );
        }
    }
}
