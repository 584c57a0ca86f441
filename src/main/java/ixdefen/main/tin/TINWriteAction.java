/*
 * Writes a triangulated surface, held as a TriPointTile of TriPoint triangles, to one of several
 * formats chosen by fileType: text, DXF, VRML, Wavefront OBJ, several kinds of shapefile, SIMA,
 * extended DM, or the surface's outline. actionPerformed runs on the event thread. It checks the
 * license, then either asks for one target file through a JFileChooser with an option panel or,
 * for the batch types, shows a TINWriteDialog listing every TIN opened from a file. spawn then
 * runs process0, process1 and process2 on a worker thread, and process2 dispatches to a format
 * writer. For sheet-based output, process2 clips triangles to a DM sheet rectangle, its quarters
 * or a grid of cells through saveDivideArea0 and saveDivideArea1. The chooser, the dialog, the
 * option panels and sheetPart are instance fields kept across runs, so process2 reads the settings
 * the user left in the last dialog.
 */
package ixdefen.main.tin;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import ixdefen.check.PointChecker;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileFilter1;
import ixdefen.file.dm.DMGroup;
import ixdefen.file.dm.DMTinElem;
import ixdefen.file.dm.DMWriter;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileFilter;
import ixdefen.file.dxf.TINDxfWritePanel;
import ixdefen.file.dxf.TINDxfWriter;
import ixdefen.file.obj.OBJFileFilter;
import ixdefen.file.obj.TINObjWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPFileFilter;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.shp.SHPWriter;
import ixdefen.file.sim.SIMFileFilter;
import ixdefen.file.sim.SIMWriteUtil;
import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.wrl.TINWrlWriter;
import ixdefen.file.wrl.WRLFileFilter;
import ixdefen.file.wrl.WRLLandmark;
import ixdefen.file.wrl.WRLWritePanel;
import ixdefen.geometry.BaryCenter;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointClipRect;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.main.TINMediator;
import ixdefen.tin.TINDmWritePanel;
import ixdefen.tin.TINSlopeWritePanel;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Monitor;
import ixdefen.util.OptOpt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.RoundNumber;
import ixdefen.util.StringUtil;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * TINデータを各種ファイル形式で保存するアクション
 */
public class TINWriteAction extends AbstractAction
{
    private static final long serialVersionUID = 1L;
    /**
     * Decimal places passed to SHPWriter for the elevation, azimuth and slope attributes of the
     * TIN shapefiles. The same value is also passed as the writer's coordinate precision argument.
     */
    private static final int DECIMAL_PLACE_SHP = 2;
    /**
     * The slope-map shapefile uses this value instead, for its DEGREE column and for the writer's
     * precision argument.
     */
    private static final int DECIMAL_PLACE_SLOPE_SHP = 3;
    /**
     * Points per tile for the PointChecker grid that merges shared triangle vertices before SIMA
     * output.
     */
    private static final int COUNT_PER_TILE = 30;
    /**
     * Digit places passed to SIMWriteUtil.writeCoord for every SIMA coordinate.
     */
    private static final int DIGIT_PLACE_SIMA = 3;
    
    /**
     * Values 0 to 12 write the one tile given to the constructor, to a file the user picks. Values
     * 13 to 16 batch-write every TIN that was opened from a file, deriving each output path from
     * its source path. actionPerformed, process1 and process2 all branch on this split, so a new
     * value must be placed in the matching group of every switch.
     */
    public static final int TYPE_ONE_TXT = 0;
    public static final int TYPE_ONE_DXF = 1;
    public static final int TYPE_ONE_WRL = 2;
    public static final int TYPE_ONE_OBJ = 3;
    public static final int TYPE_ONE_SHP_3_ELEV = 4;
    public static final int TYPE_ONE_SHP_LASER = 5;
    public static final int TYPE_ONE_SIM_POINT = 6;
    public static final int TYPE_ONE_SIM_FIELD = 7;
    public static final int TYPE_ONE_SLOPE_DXF = 8;
    public static final int TYPE_ONE_SLOPE_SHP = 9;
    public static final int TYPE_ONE_EXTEND_DM = 10;
    public static final int TYPE_ONE_OUTLINE_DXF = 11;  
    public static final int TYPE_ONE_OUTLINE_SHP = 12; 
    
    /**
     * Batch selectors. Each batch type is paired with the single-file writer code in process2, so
     * TYPE_ALL_DXF shares the DXF branch and TYPE_ALL_OBJ shares the OBJ branch.
     */
    public static final int TYPE_ALL_TXT = 13;
    public static final int TYPE_ALL_WRL = 14;
    public static final int TYPE_ALL_DXF = 15;
    public static final int TYPE_ALL_OBJ = 16;

    /**
     * Menu labels. The constructor appends "..." for the action's display name, while menuName
     * without that suffix titles the chooser, the dialogs and the warnings.
     */
    public static final String NAME_ONE_TXT = "保存 TXT(.txt)";
    public static final String NAME_ONE_DXF = "保存 DXF(.dxf)";
    public static final String NAME_ONE_WRL = "保存 VRML(.wrl)";
    public static final String NAME_ONE_OBJ = "保存 Wavefront(.obj)";
    public static final String NAME_ONE_SHP = "保存 TINシェープファイル";
    public static final String NAME_ONE_SIM_POINT = "保存 SIMA共通フォーマット(点のみ)";//TYPE_ONE_SIM_POINT
    public static final String NAME_ONE_SIM_FIELD = "保存 SIMA共通フォーマット";//TYPE_ONE_SIM_FIELD
    public static final String NAME_ONE_SLOPE_DXF = "保存 傾斜区分図用DXF"; //TYPE_ONE_SLOPE_DXF
    public static final String NAME_ONE_SLOPE_SHP = "保存 傾斜区分図用SHP"; //TYPE_ONE_SLOPE_SHP
    public static final String NAME_ONE_EXTEND_DM = "保存 拡張DM(.dm)"; //TYPE_ONE_EXTEND_DM
    public static final String NAME_ONE_OUTLINE_DXF = "保存 外周線DXF"; //TYPE_ONE_OUTLINE_DXF
    public static final String NAME_ONE_OUTLINE_SHP = "保存 外周線シェープファイル"; //TYPE_ONE_OUTLINE_SHP
    
    public static final String NAME_ALL_TXT = "すべてエクスポート TXT";//TYPE_ALL_TXT
    public static final String NAME_ALL_WRL = "すべてエクスポート VRML";//TYPE_ALL_WRL
    public static final String NAME_ALL_DXF = "すべてエクスポート DXF";//TYPE_ALL_DXF
    public static final String NAME_ALL_OBJ = "すべてエクスポート OBJ";//TYPE_ALL_OBJ

    private static final int MESSAGE_ROW_COUNT = 10;//保存メッセージダイヤログの行数
    /**
     * Fixed at construction, so one action instance always creates the same single panel kind and
     * takes the same path through process2.
     */
    private int fileType;
    private String menuName;//メニュー名
    /**
     * Used only by the single-file types. Batch types fetch each tile from its TINMediator at
     * write time.
     */
    private TriPointTile triPointTileTarget;//Write対象の三角ポリゴン
    /**
     * Source of the frame, the report panel, the status bar, the DM sheet list and the TIN list
     * used throughout.
     */
    private AppMediator appMediator;
    private JFileChooser fileChooser;//ダイアログに接続されたFileChooser
    /**
     * These panels are created once, in actionPerformed or by the batch dialog, and read later on
     * the worker thread in process2. A panel left null means the defaults in process2 apply.
     */
    private TINTxtWritePanel tinTxtWritePanel;//TXT書き出しパネル
    private WRLWritePanel tinWrlWritePanel;//VRML書き出しパネル
    private TINDmWritePanel tinDmWritePanel;//DMフォーマット書き出しパネル
    private TINDxfWritePanel tinDxfWritePanel;//DXFフォーマット書き出しパネル
    private TINSlopeWritePanel tinSlopeWritePanel;//傾斜区分図書き出しパネル
    /**
     * Created on the first batch run and reused afterwards, so its position and choices persist
     * between runs.
     */
    private TINWriteDialog tinWriteDialog;//全ファイル一括処理
    /**
     * Written only as a side effect of searchDmData and read in process2 for batch quarter output.
     * -1 means no sheet matched, and any value outside 1 to 4 makes the quarter switch write
     * nothing.
     */
    private int sheetPart = -1;//重心を含む図郭の区画 1:左上 2:右上 3:左下 4:右下

    /**
     * Only stores its arguments. Nothing is shown or written until actionPerformed runs.
     */
    public TINWriteAction(TriPointTile triPointTileTarget, int fileType, String menuName,AppMediator appMediator)
    {
        super( menuName + "..." );
        this.triPointTileTarget = triPointTileTarget;
        this.fileType = fileType;
        this.menuName = menuName;
        this.appMediator = appMediator;
    }

    /**
     * Runs on the event thread. The license check and all dialogs happen here, and only the
     * writing is passed to a worker thread through spawn. Returning early writes nothing: this
     * happens when no TIN was opened from a file, when the batch dialog is not confirmed, when the
     * chooser is cancelled, or when no file is selected.
     */
    public void actionPerformed( ActionEvent event )
    {
        //0.ユーザーチェック
        boolean license80 = getLicense80(triPointTileTarget,menuName,appMediator,null);
        LandFrame landFrame = appMediator.getLandFrame();
        // Names of the loaded DM sheets in mediator order. A panel's sheet index chosen from this
        // list is later used directly as an index into the same list in process2. fileNames stays
        // null when no sheet is loaded.
        ArrayList dmMediatorList = appMediator.getDmMediatorList();
        int size = dmMediatorList.size();
        String fileNames[] = null;
        if ( size > 0 )
        {
        	fileNames = new String[ size ];
            for (int i = 0; i < fileNames.length; i++)
            	fileNames[i] = ((DMMediator)dmMediatorList.get(i)).getDmData().getFileName();
        }
        //1.2 選択ファイル
        File selectedFile = null;
        // Batch types leave selectedFile null and derive each target later. Single types take the
        // target from the chooser.
        switch ( fileType )
        {
        	case TYPE_ALL_TXT:
        	case TYPE_ALL_WRL:
        	case TYPE_ALL_DXF:
            case TYPE_ALL_OBJ:
                // Only TINs with an open file can be batch-saved, because their output path is
                // built from getOpenFile. The first loop just counts them for the header line.
                ArrayList tinMediatorList = appMediator.getTinMediatorList(0);
                size = tinMediatorList.size();
                int count = 0;
                for( int i = 0; i < size; i++)
                	if ( ((TINMediator)tinMediatorList.get(i)).getOpenFile() != null) count++;
                if ( count == 0 )
                {
                    appMediator.showWarningDialog( menuName , "ファイルから開いたTINデータがありません" );
	 	            return;
                }
                // The header shows the full count even when the list below is cut short.
                String tinFileNames = count + "個のTINファイルを保存します";
                // count is reused to cap the preview list. After MESSAGE_ROW_COUNT (10) entries, "
                // ..." is appended and the loop stops. With 12 opened TINs, for example, the
                // header says 12 and the dialog lists 10 lines plus " ...".
                count = 0;
                for( int i = 0; i < size; i++)
                {
                	TINMediator tinMediator = (TINMediator)tinMediatorList.get(i);
                	File openFile = tinMediator.getOpenFile();
                	if ( openFile != null )
                	{
                		String pathName = openFile.getAbsolutePath();
                		switch ( fileType )
                		{
                			// The preview path is the source path run through getChangedExtension
                			// with the format's extension. process1 makes the same call when it
                			// actually writes, so the preview and the real target agree.
                			case TYPE_ALL_TXT : pathName = StringUtil.getChangedExtension( pathName , "txt" ); break;
                			case TYPE_ALL_WRL : pathName = StringUtil.getChangedExtension( pathName , "wrl" ); break;
                            case TYPE_ALL_DXF : pathName = StringUtil.getChangedExtension( pathName , "dxf" ); break;
                			case TYPE_ALL_OBJ : pathName = StringUtil.getChangedExtension( pathName , "obj" ); break;
                        }
                		if ( count >= MESSAGE_ROW_COUNT )
                		{
                			tinFileNames += "\n ...";
                			break;
                		}
                		tinFileNames += "\n " + openFile.getName() + " ⇒ " + pathName;
                		count++;
                	}
                }
                // The dialog is built, packed and centred only once. Later runs only reinitialize
                // its text and sheet list, so the user's previous choices stay in place.
                if ( tinWriteDialog == null)
                {
                    tinWriteDialog = new TINWriteDialog( menuName , fileType , appMediator );
                    tinWriteDialog.initialize( tinFileNames , fileNames );
                    tinWriteDialog.pack();
                    tinWriteDialog.setLocationToCenter( landFrame );
                }
                else 
                    tinWriteDialog.initialize( tinFileNames , fileNames );
		        tinWriteDialog.show();
                // Anything but OK leaves without writing and without starting a thread.
                if ( !tinWriteDialog.isOK() ) return;
                // The batch dialog owns its option panels. Copying the reference into the field
                // lets process2 read the user's choices the same way as for a single-file save.
                switch ( fileType )
                {
        			case TYPE_ALL_TXT : tinTxtWritePanel = tinWriteDialog.getTinTxtWritePanel();break;
        			case TYPE_ALL_WRL : tinWrlWritePanel = tinWriteDialog.getTinWrlWritePanel();break;
        			case TYPE_ALL_DXF : tinDxfWritePanel = tinWriteDialog.getTinDxfWritePanel();break;
        		}
            break;
        //単体ファイル
        default:
        	// The chooser and its accessory panel are built once per action. Later runs take the
        	// else branch and only refresh the panels, so the chosen directory and options carry
        	// over.
        	if (  fileChooser == null )
            {
                fileChooser = new JFileChooser();
                fileChooser.setDialogTitle( menuName );
            	// Uses directory slot 2, the same slot that the setDirectory call below updates
            	// after a selection, so the chooser opens where the last TIN save went.
            	appMediator.updateCurrentDirectory( fileChooser , 2 );
                switch ( fileType )
                {
        			case TYPE_ONE_TXT  : 
                        // The TXT panel receives the loaded sheet names. process2 later reads its
                        // sheet index, its divide options and its winding options.
                        tinTxtWritePanel = new TINTxtWritePanel( menuName , true , true );
                        tinTxtWritePanel.initialize( fileNames );
                        fileChooser.setAccessory( tinTxtWritePanel );
                        fileChooser.setFileFilter( new TxtFileFilter() );
                    break;
                    case TYPE_ONE_DXF : 
                        tinDxfWritePanel = new TINDxfWritePanel( menuName );
                        tinDxfWritePanel.initialize( );
                        fileChooser.setAccessory( tinDxfWritePanel );
                        fileChooser.setFileFilter( new DXFFileFilter( 12 ) );
                    break;
                    case TYPE_ONE_WRL : 
                        tinWrlWritePanel = new WRLWritePanel( menuName , true );
                        tinWrlWritePanel.initialize( fileNames );
                        fileChooser.setAccessory( tinWrlWritePanel );
                        fileChooser.setFileFilter( new WRLFileFilter() );
                    break;
                    // OBJ, shapefile, SIMA and outline DXF saves get no accessory panel, so their
                    // options are fixed in process2.
                    case TYPE_ONE_OBJ  : fileChooser.setFileFilter( new OBJFileFilter() );break;
                    case TYPE_ONE_SHP_3_ELEV : 
                    case TYPE_ONE_SHP_LASER  : 
                    case TYPE_ONE_SLOPE_SHP : 
                    case TYPE_ONE_OUTLINE_SHP : fileChooser.setFileFilter( new SHPFileFilter() );break;
                    case TYPE_ONE_SIM_POINT : 
                    case TYPE_ONE_SIM_FIELD : fileChooser.setFileFilter( new SIMFileFilter() );break;
                    case TYPE_ONE_SLOPE_DXF : 
                        tinSlopeWritePanel = new TINSlopeWritePanel( menuName );//傾斜区分図
                        tinSlopeWritePanel.initialize( );
                        fileChooser.setAccessory( tinSlopeWritePanel );
                        fileChooser.setFileFilter( new DXFFileFilter( 12 ) );
                    break;
                    case TYPE_ONE_EXTEND_DM :
                        tinDmWritePanel = new TINDmWritePanel( menuName );
                        tinDmWritePanel.initialize( fileNames );
                        fileChooser.setAccessory( tinDmWritePanel );
                        fileChooser.setFileFilter( new DMFileFilter1() );//拡張DMフォーマットのみ
                    break;
                    case TYPE_ONE_OUTLINE_DXF : fileChooser.setFileFilter( new DXFFileFilter( 12 ) );break;
                    // An unknown type is only logged, and the chooser still opens without a file
                    // filter.
                    default : ErrorLog.println("TINWriteAction::actionPerformed fileType=" + fileType );break;
                }
            }
            else
            {
                // The sheet list may have changed since the panel was built, so each existing
                // panel gets the current names and its index stays aligned with dmMediatorList.
                if (tinTxtWritePanel != null)
                    tinTxtWritePanel.initialize( fileNames );
                if (tinDmWritePanel != null)
                    tinDmWritePanel.initialize( fileNames );
                if (tinWrlWritePanel != null)
                    tinWrlWritePanel.initialize( fileNames );
                if (tinSlopeWritePanel != null)
                	tinSlopeWritePanel.initialize( );
            }
            //保存単体ファイルchooserの起動
            if (fileChooser.showSaveDialog( landFrame ) != JFileChooser.APPROVE_OPTION)
                return;
            // A null selection is treated like a cancel.
            selectedFile = fileChooser.getSelectedFile();
            if (selectedFile == null)
                return;
            //有効ディレクトリの保存
            appMediator.setDirectory( selectedFile , 2 , null );
            //書き出しパネルの設定をiniファイルに保存
            if (tinWrlWritePanel != null)
                tinWrlWritePanel.updateIni( false );
            if (tinDxfWritePanel != null)
                tinDxfWritePanel.updateIni( false );
            if (tinSlopeWritePanel != null)
            	tinSlopeWritePanel.updateIni( false );
            break;
        }
        // selectedFile is null for batch types, and process1 then builds each target from the
        // TIN's open file.
        spawn( selectedFile , license80 );
    }
    /**
      * 別スレッドで保存処理を実行する
      * */
	private void spawn( final File selectedFile , final boolean license80 )
	{
	    Runnable r = new Runnable()
		{
			public void run()
			{
				process0( selectedFile , license80 );//ファイル処理
			}
		};
		Thread th = new Thread( r );
		th.start();
	}

    /**
     * Wraps process1 with user feedback. It records memory use, shows a wait cursor and a status
     * message, then in finally restores the cursor and reports timing and memory. The finally
     * block also runs after the OutOfMemoryError return and after the generic catch. Other
     * exceptions are printed and end the run, which in a batch skips the remaining files.
     */
    private void process0( File selectedFile , boolean license80 )
    {
          //0.表示
            Performance performance = new Performance();
            LandReport landReport = appMediator.getLandReport();
            landReport.report( Reportable.SEPARATOR , performance.getMemoryInformation( false ));
            LandStatusBar statusBar = appMediator.getLandStatusBar();
            statusBar.message( menuName + (selectedFile!=null?(" " + selectedFile.getName()):"") + "..." );
            LandFrame landFrame = appMediator.getLandFrame();
            // The previous cursor is kept so the finally block can restore it, whatever the cursor
            // was.
            Cursor cursor = landFrame.getCursor();
            landFrame.setCursor( new Cursor( Cursor.WAIT_CURSOR ));
            //1.5 メイン処理
            try
            {
                process1( selectedFile , license80 );
            }
            catch ( OutOfMemoryError e)
            {
                // Requests collection before building the warning report and dialog, which need
                // memory of their own.
                System.gc();
                landReport.report(Reportable.WARNING, "メモリ不足でファイル保存処理を中断しました");
	 	        landReport.report(Reportable.SEPARATOR,null);
	 	        appMediator.showWarningDialog( "メモリ不足で処理を中断しました" );
	 	        return;
            }
            catch ( Exception e ){e.printStackTrace(); return;}
            finally
            {
                landFrame.setCursor( cursor );
                statusBar.message( menuName + (selectedFile!=null?(" " + selectedFile.getName()):"") + " 終了" + " (" +
                performance.getMemoryInformation( true ) + ")" );
                landReport.report( Reportable.SEPARATOR , null );
                performance.report( landReport );
                landReport.report( Reportable.SEPARATOR , performance.getMemoryInformation( true ));
                appMediator.showReportLastRow();
            }
    }

    /**
     * Single types write the constructor's tile to the chosen file. Batch types loop over every
     * TIN opened from a file, in list order, and write each one next to its source. A process2
     * call that returns early affects only its own tile. An exception it does not catch ends the
     * whole loop.
     */
    private void process1( File selectedFile , boolean license80 )
    {
        // Brings the report panel forward so the per-file messages that follow are visible.
        appMediator.popReportPanel();
        LandFrame landFrame = appMediator.getLandFrame();
        switch( fileType )
        {
            case TYPE_ONE_TXT:
            case TYPE_ONE_DXF:
            case TYPE_ONE_WRL:
            case TYPE_ONE_OBJ:
            case TYPE_ONE_SHP_3_ELEV:
            case TYPE_ONE_SHP_LASER:
            case TYPE_ONE_SIM_POINT:
            case TYPE_ONE_SIM_FIELD:
        	case TYPE_ONE_SLOPE_DXF:
            case TYPE_ONE_SLOPE_SHP:
            case TYPE_ONE_EXTEND_DM:
            case TYPE_ONE_OUTLINE_DXF:
            case TYPE_ONE_OUTLINE_SHP:
                process2(selectedFile,triPointTileTarget,landFrame,license80);
            break;
            case TYPE_ALL_TXT : 
            case TYPE_ALL_WRL : 
            case TYPE_ALL_DXF : 
            case TYPE_ALL_OBJ : 
                ArrayList tinMediatorList = appMediator.getTinMediatorList(0);
                int size = tinMediatorList.size();
                for( int i = 0; i < size; i++)
                {
                    TINMediator tinMediator = (TINMediator)tinMediatorList.get(i);
                    File targetFile = tinMediator.getOpenFile();
                    // TINs without an open file are skipped here, as in the dialog preview, so the
                    // written set matches the listed set.
                    if (targetFile != null)
                    {
                        String targetName = targetFile.getAbsolutePath();
                        switch (fileType)
        		        {
        			        case TYPE_ALL_TXT : targetName = StringUtil.getChangedExtension( targetName , "txt" ); break;
        			        case TYPE_ALL_WRL : targetName = StringUtil.getChangedExtension( targetName , "wrl" ); break;
        			        case TYPE_ALL_DXF : targetName = StringUtil.getChangedExtension( targetName , "dxf" ); break;
                            case TYPE_ALL_OBJ : targetName = StringUtil.getChangedExtension( targetName , "obj" ); break;
                            // continue skips this tile rather than writing under an unchanged
                            // name.
                            default:ErrorLog.println("TINWriteAction::process1 fileType=" + fileType ); continue;
                        }
                        // The derived path replaces the user's selection. For the batch TXT and
                        // VRML types, process2 uses this path as it stands.
                        process2(new File(targetName),tinMediator.getTriPointTile(),landFrame,license80);
                    }
                }
            break;
            default : ErrorLog.println("TINWriteAction::process1 fileType=" + fileType ); break;
        }
    }
    /**
      * TINデータを指定形式のファイルに保存する
      * */
	private void process2( File selectedFile , TriPointTile triPointTile , Component parent ,
    boolean license80 )
    {
        // A null target or tile is only logged, because no user action produced it.
        if (selectedFile == null)
        {
            ErrorLog.println("TINWriteAction::process2 null selecteFile fileType=" + fileType );
            return;
        }
        if (triPointTile == null)
        {
            ErrorLog.println("TINWriteAction::process2 null triPointTile fileType=" + fileType );
            return;
        }
	 	LandReport landReport = appMediator.getLandReport();
	 	int countTriPoint = triPointTile.size();
        // An empty tile writes nothing. The warning dialog names the target, so in a batch the
        // user can tell which TIN was empty.
        if ( countTriPoint == 0 )
        {
            appMediator.showWarningDialog( menuName , "三角ポリゴンがありません : " + selectedFile.getName() );
            return;
        }
        ArrayList dmMediatorList = appMediator.getDmMediatorList();
        int sheetSize = dmMediatorList.size();
        // Index into dmMediatorList of the sheet to clip to, or -1. saveDivided becomes true once
        // saveDivideArea0 has reported each of its files, which suppresses the single save line at
        // the end.
        int wksheetIndex = -1;
        boolean saveDivided = false;
        String targetName = null;
        try
        {  
            if ( fileType == TYPE_ONE_DXF 
            || fileType == TYPE_ONE_SLOPE_DXF
            || fileType == TYPE_ALL_DXF )
            {
                // The writer is sized to the triangle count and then filled by the tile itself
                // through sendTriPointToProcessable.
                TINDxfWriter tinDxfWriter = new TINDxfWriter( countTriPoint );
                triPointTile.sendTriPointToProcessable( tinDxfWriter );
                if (parent != null)
                    (new Monitor( tinDxfWriter, selectedFile.getName() )).spawn( parent );//別スレッド
                targetName = StringUtil.appendExtension( selectedFile.getAbsolutePath(), "dxf", true );
                // write0002 and the slope range come only from the slope panel. Plain DXF and
                // batch DXF actions never create that panel, so they pass false and null.
                boolean write0002 = false;
                if ( tinSlopeWritePanel != null )
                	write0002 = tinSlopeWritePanel.isWrite0002();
                double[] minmaxSlopeAngle = null; 
                if ( tinSlopeWritePanel != null )
                	minmaxSlopeAngle = tinSlopeWritePanel.getSlopeAngleMinMax();
                // The slope-map DXF forces mode 0. Otherwise the first option set on the DXF panel
                // wins, in the order 3DFACE, POLYLINE, LINE, so choosing POLYLINE yields 2. With
                // no panel, or with none of the three set, mode stays 1.
                int type3d = 1;//3DFACE
                if ( fileType == TYPE_ONE_SLOPE_DXF )
                    type3d = 0;//度数区分図用
                else if ( tinDxfWritePanel != null )
		        {
			        if ( tinDxfWritePanel.is3DFACE() )
			            type3d = 1;//3DFACE
                    else if ( tinDxfWritePanel.isPOLYLINE() )
			            type3d = 2;//POLYLINE
			        else if ( tinDxfWritePanel.isLINE() )
			            type3d = 3;//LINE
                }
                if ( !tinDxfWriter.writeDxfFile( targetName , type3d , write0002 , minmaxSlopeAngle , landReport , license80 ) )
                    return;
            }
            else if ( fileType == TYPE_ONE_SHP_3_ELEV )
            {
                // A snapshot array is used by both passes below, so they see the same triangles in
                // the same order.
                Object[] tinList = triPointTile.getTriPointList().toArray();
                // The first pass counts triangles whose slope type is 0 to 35, and that count
                // sizes the SHPWriter. The writing pass uses the same case list, so the records
                // added match the number given to the constructor.
                int countSlopePoint = 0;
                for ( int i = 0; i < tinList.length; i++ )
                {
                	TriPoint tinPoint = (TriPoint)tinList[i];
                    switch( tinPoint.getTypeSlope() )
                    {
                    case 0: case 1: case 2: case 3: case 4: case 5:
                    case 6: case 7: case 8: case 9: case 10:
                    case 11: case 12: case 13: case 14: case 15: case 16: case 17:
                    case 18: case 19: case 20: case 21:
                    case 22: case 23: case 24:
                    case 25: case 26: case 27: case 28: case 29: case 30:
                    case 31: case 32: case 33:
                    case 34: case 35:
                    	countSlopePoint++;
                    break;
                    // Triangles with any other slope type are logged and left out of the
                    // shapefile.
                    default: Chk.wrt("TINWiterAction::zzz skip 2010/12/08 skip"); break;
                    }
                }
                // A tile whose triangles all fall outside the accepted types gets a warning and no
                // file.
                if (countSlopePoint == 0)
                {
                    appMediator.showWarningDialog( menuName , "有効な三角ポリゴンがありません : " + selectedFile.getName() );
                    return;
                }
                // The tile's full extents become the shapefile's bounding box, even though some
                // triangles may be left out.
                Rect3d extentsRect = new Rect3d();//座標の外形
                triPointTile.getRect3d( extentsRect );
                //1.2 フィールドの登録
                int fieldkinds[] = new int[3];
                fieldkinds[0] = 1;//数値
                fieldkinds[1] = 1;//数値
                fieldkinds[2] = 1;//数値
                String columnNames[] = new String[3];
                columnNames[0] = "ELEVATION1";
                columnNames[1] = "ELEVATION2";
                columnNames[2] = "ELEVATION3";
                int columnLengths[] = null;
                int decimalPlaces[] = new int[3];
                decimalPlaces[0] = DECIMAL_PLACE_SHP;//小数桁数2
                decimalPlaces[1] = DECIMAL_PLACE_SHP;//小数桁数2
                decimalPlaces[2] = DECIMAL_PLACE_SHP;//小数桁数2
                //1.3 SHP構造作成
                SHPWriter shpWriter = new SHPWriter( extentsRect.minX, extentsRect.minY, extentsRect.maxX, extentsRect.maxY, fieldkinds, columnNames, columnLengths, decimalPlaces, null , null , DECIMAL_PLACE_SHP , countSlopePoint );
                // Four slots hold a closed ring: the three triangle vertices plus apex0 repeated.
                // The same arrays are refilled for every record.
                double[] recordX = new double[4];
                double[] recordY = new double[4];
                for ( int i = 0; i < tinList.length; i++ )
                {
                	TriPoint tinPoint = (TriPoint)tinList[i];
                    Object[] dataKeys = new Object[3];
            	    switch( tinPoint.getTypeSlope() )
                    {
                    case 0: case 1: case 2: case 3: case 4: case 5:
                    case 6: case 7: case 8: case 9: case 10:
                    case 11: case 12: case 13: case 14: case 15: case 16: case 17:
                    case 18: case 19: case 20: case 21:
                    case 22: case 23: case 24:
                    case 25: case 26: case 27: case 28: case 29: case 30:
                    case 31: case 32: case 33:
                    case 34: case 35:

                        // Vertices are written in the order apex0, apex2, apex1, which reverses
                        // the triangle's own winding. The ELEVATION columns follow the same order,
                        // so ELEVATION2 is the z of ring point 2. A triangle (A, B, C) becomes the
                        // ring A, C, B, A.
                        dataKeys[0] = new Double( tinPoint.apex0.z );
                        dataKeys[1] = new Double( tinPoint.apex2.z );
                        dataKeys[2] = new Double( tinPoint.apex1.z );//三角ポリゴン回転処理
                        recordX[0] = tinPoint.apex0.x;
                        recordX[1] = tinPoint.apex2.x;
                        recordX[2] = tinPoint.apex1.x;
                        recordX[3] = tinPoint.apex0.x;
                        recordY[0] = tinPoint.apex0.y;
                        recordY[1] = tinPoint.apex2.y;
                        recordY[2] = tinPoint.apex1.y;
                        recordY[3] = tinPoint.apex0.y;
                        shpWriter.addPolygon( 4 , recordX , recordY , dataKeys );
                        break;
                    default: break;
                   }
                }
                //2.3 SHPファイルに保存
                targetName = StringUtil.appendExtension( selectedFile.getAbsolutePath(), "shp", true );
                if ( !shpWriter.writeShpPoly( false , targetName , null , landReport , null ) ) 
                    return;
	        }
            else if ( fileType == TYPE_ONE_SHP_LASER )
            {
            	//レーザーフォーマット
                Vector3d vectorFace = new Vector3d();
            	//データの集計処理
                Object[] tinList = triPointTile.getTriPointList().toArray();
                // Same counting pass as the three-elevation shapefile: types 0 to 35 are counted,
                // and this count sizes the writer.
                int countSlopePoint = 0;
                for ( int i = 0; i < tinList.length; i++ )
                {
                	TriPoint tinPoint = (TriPoint)tinList[i];
            	    switch( tinPoint.getTypeSlope() )
                    {
                    case 0: case 1: case 2: case 3: case 4: case 5:
                    case 6: case 7: case 8: case 9: case 10:
                    case 11: case 12: case 13: case 14: case 15: case 16: case 17:
                    case 18: case 19: case 20: case 21:
                    case 22: case 23: case 24:
                    case 25: case 26: case 27: case 28: case 29: case 30:
                    case 31: case 32: case 33:
                    case 34: case 35:
                    	countSlopePoint++;
                    break;
                    default: break;
                    }
                }
                if (countSlopePoint == 0)
                {
                    appMediator.showWarningDialog( menuName , "有効な三角ポリゴンがありません : " + selectedFile.getName() );
                    return;
                }
                Rect3d extentsRect = new Rect3d();//座標の外形
                triPointTile.getRect3d( extentsRect );
                //1.2 フィールドの登録
                int fieldkinds[] = new int[6];
                fieldkinds[0] = 1;//数値
                fieldkinds[1] = 1;//数値
                fieldkinds[2] = 1;//数値
                fieldkinds[3] = 1;//数値
                fieldkinds[4] = 1;//数値
                fieldkinds[5] = 0;//文字列
                String columnNames[] = new String[6];
                columnNames[0] = "ELEVATION1";
                columnNames[1] = "ELEVATION2";
                columnNames[2] = "ELEVATION3";
                columnNames[3] = "方位角";
                columnNames[4] = "傾斜角";
                columnNames[5] = "COLOR";
                int columnLengths[] = null;
                int decimalPlaces[] = new int[6];
                decimalPlaces[0] = DECIMAL_PLACE_SHP;//小数桁数2
                decimalPlaces[1] = DECIMAL_PLACE_SHP;//小数桁数2
                decimalPlaces[2] = DECIMAL_PLACE_SHP;//小数桁数2
                decimalPlaces[3] = DECIMAL_PLACE_SHP;//小数桁数2
                decimalPlaces[4] = DECIMAL_PLACE_SHP;//小数桁数2
                decimalPlaces[5] = 0;
                //1.3 SHP構造作成
                SHPWriter shpWriter = new SHPWriter( extentsRect.minX, extentsRect.minY, extentsRect.maxX, extentsRect.maxY, fieldkinds, columnNames, columnLengths, decimalPlaces, null , null , DECIMAL_PLACE_SHP , countSlopePoint );
                double[] recordX = new double[4];
                double[] recordY = new double[4];
                for ( int i = 0; i < tinList.length; i++ )
                {
                	TriPoint tinPoint = (TriPoint)tinList[i];
                    Object[] dataKeys = new Object[6];
            	    switch( tinPoint.getTypeSlope() )
                    {
                    case 0: case 1: case 2: case 3: case 4: case 5:
                    case 6: case 7: case 8: case 9: case 10:
                    case 11: case 12: case 13: case 14: case 15: case 16: case 17:
                    case 18: case 19: case 20: case 21:
                    case 22: case 23: case 24:
                    case 25: case 26: case 27: case 28: case 29: case 30:
                    case 31: case 32: case 33:
                    case 34: case 35:
            
	                    // 面の方位角と傾斜角を属性に付加
	                    dataKeys[0] = new Double( tinPoint.apex0.z );
                        dataKeys[1] = new Double( tinPoint.apex2.z );
	                    dataKeys[2] = new Double( tinPoint.apex1.z );//三角ポリゴン回転処理
                        recordX[0] = tinPoint.apex0.x;
                        recordX[1] = tinPoint.apex2.x;
                        recordX[2] = tinPoint.apex1.x;
                        recordX[3] = tinPoint.apex0.x;
                        recordY[0] = tinPoint.apex0.y;
                        recordY[1] = tinPoint.apex2.y;
                        recordY[2] = tinPoint.apex1.y;
                        recordY[3] = tinPoint.apex0.y;
	                    // getMostSlopePlane fills vectorFace. Its x and y give the azimuth through
	                    // Geom2d.getAngle, which is converted to degrees.
	                    if ( tinPoint.getMostSlopePlane( true , vectorFace ) )
                        {
	                    	double radianTemp = Geom2d.getAngle( vectorFace.x , vectorFace.y );
	                    	double degreeTemp = Math.toDegrees( radianTemp );
	                    	dataKeys[ 3 ] = new Double( degreeTemp ); 
	                        // getPlaneParameter leaves its result in the static fields
	                        // Geom3d.parameterA, parameterB and parameterC. These are read right
	                        // away to get the slope angle of the plane through the three vertices.
	                        if ( Geom3d.getPlaneParameter(tinPoint.apex0.x,tinPoint.apex0.y,tinPoint.apex0.z,
	                        tinPoint.apex1.x,tinPoint.apex1.y,tinPoint.apex1.z,tinPoint.apex2.x,tinPoint.apex2.y,tinPoint.apex2.z) )
	                        {
                                radianTemp = Geom3d.getPlaneSlopeAngle( Geom3d.parameterA , Geom3d.parameterB , Geom3d.parameterC );
		                	    degreeTemp = Math.toDegrees( radianTemp );
		                    	dataKeys[ 4 ] = new Double( degreeTemp ); 
		                    	// Colour classes by slope angle: under 45 blue, 45 to under 55
		                    	// cyan, under 65 green, under 75 yellow, else red. Each boundary
		                    	// value belongs to the higher class, so 55.0 gives green and
		                    	// exactly 75.0 gives red.
		                    	if ( degreeTemp < 45.0 )
		                    		dataKeys[ 5 ] = "blue";
		                    	else if ( degreeTemp < 55.0 )
		                    		dataKeys[ 5 ] = "cyan";
		                    	else if ( degreeTemp < 65.0 )
		                    		dataKeys[ 5 ] = "green";
		                    	else if ( degreeTemp < 75.0 )
		                    		dataKeys[ 5 ] = "yellow";
		                    	else 
		                    		dataKeys[ 5 ] = "red";
	                        }
	                        else
	                        {
	                        	// When no plane can be fitted, the azimuth already stored is kept,
	                        	// and the slope becomes 0 with colour gray.
	                        	dataKeys[ 4 ] = new Double( 0.0 );
	                        	dataKeys[ 5 ] = "gray";
	                        }
                        }
	                    else
	                    {
	                    	// With no steepest direction, both angles are 0 and the colour is
	                    	// gray. The triangle is still written.
	                    	dataKeys[ 3 ] = new Double( 0.0 );
                        	dataKeys[ 4 ] = new Double( 0.0 );
                        	dataKeys[ 5 ] = "gray";
	                    }
                        shpWriter.addPolygon( 4 , recordX , recordY , dataKeys );
                        break;
                    default: break;
                   }
                }
                //2.3 SHPファイルに保存
                targetName = StringUtil.appendExtension( selectedFile.getAbsolutePath(), "shp", true );
                if ( !shpWriter.writeShpPoly( false , targetName , null , landReport , null ) ) 
                    return;
	        }
            else if ( fileType == TYPE_ONE_SIM_POINT )//SIMA規格
            {
            	// targetName is computed only for the closing report. saveSimaFile0 builds the
            	// same .sim path itself from selectedFile and reports its own save line as well.
            	targetName = StringUtil.appendExtension( selectedFile.getAbsolutePath(), "sim", true );
                saveSimaFile0( triPointTile , selectedFile , false );//保存出力
            }
            else if ( fileType == TYPE_ONE_SIM_FIELD )
            {
            	targetName = StringUtil.appendExtension( selectedFile.getAbsolutePath(), "sim", true );
                // true also writes one field record per triangle after the coordinate list.
                saveSimaFile0( triPointTile , selectedFile , true );//保存出力
            }
            else if ( fileType == TYPE_ONE_SLOPE_SHP )
            {
            	//データの集計処理
                Object[] tinList = triPointTile.getTriPointList().toArray();
                // Only types 0 to 33 are counted here. Type 35 is logged and left out, and type 34
                // is left out silently. The label switch below assigns labels to the same 0 to 33,
                // so the count matches the records added.
                int countSlopePoint = 0;
                for ( int i = 0; i < tinList.length; i++ )
                {
                	TriPoint tinPoint = (TriPoint)tinList[i];
            	    switch( tinPoint.getTypeSlope() )
                    {
                    case 0: case 1: case 2: case 3: case 4: case 5:
                    case 6: case 7: case 8: case 9: case 10:
                    case 11: case 12: case 13: case 14: case 15: case 16: case 17:
                    case 18: case 19: case 20: case 21:
                    case 22: case 23: case 24:
                    case 25: case 26: case 27: case 28: case 29: case 30:
                    case 31: case 32: case 33:
                    	countSlopePoint++;
                    break;
                    case 35:
                    	Chk.wrt("TINWriteAction::process2 slope shape find 00_90");
                    break;
                    default: break;
                    }
                }
                // No labelled triangle means nothing to write, so the user is warned and no file
                // is created.
                if (countSlopePoint == 0)
                {
                    appMediator.showWarningDialog( menuName , "有効な三角ポリゴンがありません : " + selectedFile.getName() );
                    return;
                }
                //外形の取得と接続
                Rect3d extentsRect = new Rect3d();//座標の外形
                triPointTile.getRect3d( extentsRect );
                //フィールドの登録
                int fieldkinds[] = new int[2];
                fieldkinds[0] = 0;//文字列
                fieldkinds[1] = 1;//数値
                String columnNames[] = new String[2];
                columnNames[0] = "SLOPE";
                columnNames[1] = "DEGREE";
                int columnLengths[] = null;
                int decimalPlaces[] = new int[2];
                decimalPlaces[0] = 0;
                decimalPlaces[1] = DECIMAL_PLACE_SLOPE_SHP;
                //SHP構造作成
                SHPWriter shpWriter = new SHPWriter( extentsRect.minX, extentsRect.minY, extentsRect.maxX, extentsRect.maxY, fieldkinds, columnNames, columnLengths, decimalPlaces, null , null , DECIMAL_PLACE_SLOPE_SHP , countSlopePoint );
                //SHPに変換
                double[] recordX = new double[4];
                double[] recordY = new double[4];
                for ( int i = 0; i < tinList.length; i++ )
                {
                	TriPoint tinPoint = (TriPoint)tinList[i];
                    Object[] dataKeys = new Object[2];
            	    switch( tinPoint.getTypeSlope() )
                    {
                    // Each type value maps to a label of the form "lower_upper". Several values
                    // share a label, for example 1, 22 and 25 all give "00_02", so the label alone
                    // does not show which type produced a triangle.
                    case 0: dataKeys[0] = "00_00";break; 
                    case 1: dataKeys[0] = "00_02";break; 
                    case 2: dataKeys[0] = "02_08";break; 
                    case 3: dataKeys[0] = "08_30";break; 
                    case 4: dataKeys[0] = "30_40";break; 
                    case 5: dataKeys[0] = "40_90";break; 
                    case 6: dataKeys[0] = "00_10";break; 
                    case 7: dataKeys[0] = "10_20";break; 
                    case 8: dataKeys[0] = "20_30";break; 
                    case 9: dataKeys[0] = "30_45";break; 
                    case 10: dataKeys[0] = "45_90";break; 
            
                    case 11: dataKeys[0] = "00_10";break; 
                    case 12: dataKeys[0] = "10_15";break; 
                    case 13: dataKeys[0] = "15_20";break; 
                    case 14: dataKeys[0] = "20_25";break; 
                    case 15: dataKeys[0] = "25_30";break; 
                    case 16: dataKeys[0] = "30_35";break; 
                    case 17: dataKeys[0] = "35_90";break; 

                    case 18: dataKeys[0] = "00_30";break; 
                    case 19: dataKeys[0] = "30_35";break; 
                    case 20: dataKeys[0] = "35_40";break; 
                    case 21: dataKeys[0] = "40_90";break; 

                    case 22: dataKeys[0] = "00_02";break; 
                    case 23: dataKeys[0] = "02_10";break; 
                    case 24: dataKeys[0] = "10_90";break; 
                    
                    case 25: dataKeys[0] = "00_02";break; 
    	            case 26: dataKeys[0] = "02_15";break;
    	            case 27: dataKeys[0] = "15_20";break; 
    	            case 28: dataKeys[0] = "20_30";break; 
    	            case 29: dataKeys[0] = "30_45";break; 
    	            case 30: dataKeys[0] = "45_90";break; 
                    
                    case 31: dataKeys[0] = "00_90";break; 
                    case 32: dataKeys[0] = "00_45";break; 
                    case 33: dataKeys[0] = "45_90";break; 

                    // Unlisted types get no label and are skipped below.
                    default:dataKeys[0]=null; break;
                    }
                    // The slope is converted from radians to degrees, so 0.5236 rad gives about
                    // 30.000. The ring uses the same apex0, apex2, apex1 order as the other
                    // shapefiles.
                    if ( dataKeys[0] != null )
                    {
                    	double radian = tinPoint.getSlopeAngle();
                    	double degree = radian * 180.0 / Math.PI;
                        dataKeys[1] = new Double( degree );
                        recordX[0] = tinPoint.apex0.x;
                        recordX[1] = tinPoint.apex2.x;
                        recordX[2] = tinPoint.apex1.x;
                        recordX[3] = tinPoint.apex0.x;
                        recordY[0] = tinPoint.apex0.y;
                        recordY[1] = tinPoint.apex2.y;
                        recordY[2] = tinPoint.apex1.y;
                        recordY[3] = tinPoint.apex0.y;
                        shpWriter.addPolygon( 4 , recordX , recordY , dataKeys );
                    }
                }
                //2.3 SHPファイルに保存
                targetName = StringUtil.appendExtension( selectedFile.getAbsolutePath(), "shp", true );
                if ( !shpWriter.writeShpPoly( false , targetName , null , landReport , null ) ) 
                    return;
	        }
            else if ( fileType == TYPE_ONE_OBJ || fileType == TYPE_ALL_OBJ )
            {
                //wavefront
                Rect2d rectOutline = triPointTile.getWholeRect2d();
                TINObjWriter tinObjWriter = new TINObjWriter( rectOutline , countTriPoint );//全域
                triPointTile.sendTriPointToProcessable( tinObjWriter );
                if (parent != null)
                    (new Monitor( tinObjWriter, selectedFile.getName() )).spawn( parent );//別スレッド
                targetName = StringUtil.appendExtension( selectedFile.getAbsolutePath(), "obj", true );
                //出力
                if (!tinObjWriter.writeObjFile( targetName , landReport , null , license80 ))
                    return;        
            }
            else if ( fileType == TYPE_ONE_TXT  || fileType == TYPE_ALL_TXT  || 
                      fileType == TYPE_ONE_WRL  || fileType == TYPE_ALL_WRL  || 
                      fileType == TYPE_ONE_EXTEND_DM )
            {
                // Defaults apply when the relevant panel is absent: counter-clockwise winding, no
                // full rotation, VRML rotation on. The switch overrides only the values its own
                // panel controls.
                boolean counterClockwize = true;//左巻はTXT VRML
                boolean roataionAll = false;//全回転
                boolean vrmlRotate = true;//VRML回転
                switch ( fileType )
                {
                case TYPE_ONE_TXT:
                case TYPE_ALL_TXT :if ( tinTxtWritePanel != null )
                	    {
                            counterClockwize = tinTxtWritePanel.isCounterClockwize();//左巻はTXT VRML
                            roataionAll = tinTxtWritePanel.isRoataionAll();//全回転
                	    }
                break;
                case TYPE_ONE_WRL:
                case TYPE_ALL_WRL :if (tinWrlWritePanel != null)
                	    {
                            vrmlRotate = tinWrlWritePanel.isVrmlRotate();//VRML回転のパネル値
                	    }
                break;
                case TYPE_ONE_EXTEND_DM:
                    if ( tinDmWritePanel != null )
        	        {
                        counterClockwize = tinDmWritePanel.isCounterClockwize();//左巻はTXT VRML DM
        	        }break;
                default:break;
                }
                //ファイル名の生成
                if ( fileType == TYPE_ONE_TXT )
                    targetName = StringUtil.appendExtension( selectedFile.getAbsolutePath(), "txt", true );
                else if ( fileType == TYPE_ONE_WRL )
                	targetName = StringUtil.appendExtension( selectedFile.getAbsolutePath(), "wrl", true );
                else if ( fileType == TYPE_ONE_EXTEND_DM )
                	targetName = StringUtil.appendExtension( selectedFile.getAbsolutePath(), "dm", true );
                else if ( fileType == TYPE_ALL_TXT )
                	targetName = selectedFile.getAbsolutePath();
                else if ( fileType == TYPE_ALL_WRL )
                	targetName = selectedFile.getAbsolutePath();
                else if (fileType == TYPE_ALL_DXF)
                    targetName = selectedFile.getAbsolutePath();
                else
                {
                    // Logged for a type outside this branch's known list, and the path is then
                    // used as it stands.
                    Chk.wrt( "TINWriteAction::process2 fileType=" + fileType );
                    targetName = selectedFile.getAbsolutePath();
                }
                
                // divideSave decides whether output is clipped to a DM sheet. TXT and VRML follow
                // their panel. DM always clips. Batch types find the sheet from the tile's
                // barycenter, and if no sheet contains it they fall back to an unclipped write
                // with a warning.
                boolean divideSave = false;
                if ( fileType == TYPE_ONE_TXT )
                {
            	    divideSave = tinTxtWritePanel.isSheetOutput();
            		if (divideSave)
                    {
                        wksheetIndex = tinTxtWritePanel.getSheetIndex();
        	        }
                    else
                    	wksheetIndex = -1;
                }
                else if ( fileType == TYPE_ONE_WRL )
                {
            	    divideSave = tinWrlWritePanel.isSheetOutput();
                    if (divideSave)
        		    {
                        wksheetIndex = tinWrlWritePanel.getSheetIndex();
        	        }
                    else
                    	wksheetIndex = -1;
                }
                else if ( fileType == TYPE_ONE_EXTEND_DM )
                {
                	divideSave = true;//DMは常に図郭で保存
                    wksheetIndex = tinDmWritePanel.getSheetIndex();
                }
                else if ( fileType == TYPE_ALL_TXT  || fileType == TYPE_ALL_WRL )
                {
                    if ( fileType == TYPE_ALL_TXT )
                    	divideSave = tinTxtWritePanel.isSheetOutput();
                    else
                    	divideSave = tinWrlWritePanel.isSheetOutput();
                    if ( divideSave )
                    {
                        // Besides the index, searchDmData sets sheetPart, which the batch quarter
                        // output below reads for this same tile.
                        wksheetIndex = searchDmData( triPointTile );
                        if ( wksheetIndex < 0 )
                        {
                            landReport.report(Reportable.WARNING,targetName + " : 該当する図郭が特定できませんでした");
                            divideSave = false;
                        }
        	        }
                }
                // Texture lookup for VRML only. The absolute-path lookup checks that an image
                // exists next to the target. When the world option is set, the image's world file
                // must also yield a rectangle, or the texture is dropped with a warning.
                String imageFileName = null;
                Rect2d imageWorldRect = null;
                if (fileType == TYPE_ONE_WRL || fileType == TYPE_ALL_WRL)//VRMLのみテクスチャー接続
        	    {
                    if ( tinWrlWritePanel.isTextureWorld() ||
                         tinWrlWritePanel.isTextureSheet() )
                    {
                        imageFileName = getTextureName( targetName , true );
                        if ( imageFileName != null )
                        {
                            if ( tinWrlWritePanel.isTextureWorld() )
                            {
                                String wldFileName = TFWDataUtil.getWorldFileName( imageFileName );
                                if ( wldFileName != null )
                                {
                                	TFWData tfwData = new TFWData();
                                	if ( tfwData.readWorldFile( wldFileName , landReport ) )
                                		imageWorldRect = tfwData.getWorldRectangle( new File( imageFileName ) );
                                }
                                if ( imageWorldRect == null )
                                {
                                	landReport.report( Reportable.WARNING , imageFileName + "のオルソ画像からワールドファイル情報が取得できませんでした" );
                                	imageFileName = null;//取得失敗
                                }
                            }
                        }
                        if ( imageFileName != null )
                            landReport.report( Reportable.REPORT , targetName + "にオルソ画像" + imageFileName + "を設定しました");
                        else
                            landReport.report( Reportable.WARNING , targetName + "のオルソ画像となるファイルは見つかりませんでした");
                    }
                    // The image is looked up again with absolutePath false, so the writer receives
                    // only the image's file name. imageWorldRect keeps any rectangle read from the
                    // world file.
                    if (imageFileName != null)
                        imageFileName = getTextureName( targetName , false );
        	    }
                if ( divideSave )
        	    {
                    // The index must fall inside the current sheet list. With three sheets loaded,
                    // only 0 to 2 are accepted.
                    if ( wksheetIndex < 0  || sheetSize <= wksheetIndex )//dmファイルに接続されていなければキャンセル
                    {
                        appMediator.showWarningDialog( menuName , "図郭が選択されていません : " + selectedFile.getName() );
                        return;//エラー発生
                    }
                    //DMDataの接続と図郭矩形の取得
                    DMData wkDMData = ((DMMediator)dmMediatorList.get( wksheetIndex )).getDmData();
                    RoundNumber rn = null;
                    Rect2d lrect = wkDMData.getSheetRect();
                    double minX = lrect.minX;
                    double minY = lrect.minY;
                    double maxX = lrect.maxX;
                    double maxY = lrect.maxY;
                    double midX = (minX + maxX)/2.0;
                    double midY = (minY + maxY)/2.0;
                    // For single-file types, the first panel option set decides the layout. The 4,
                    // 16 and 64 options split each axis into 2, 4 and 8 cells through
                    // saveDivideArea0. The LT, RT, LB and RB options write one quarter. Anything
                    // else writes the whole sheet.
                    if ( fileType != TYPE_ALL_TXT && fileType != TYPE_ALL_WRL )
                    {
                        // Only one panel kind exists per action, so a DM save has neither a TXT
                        // nor a VRML panel and reaches the final else, which clips to the whole
                        // sheet.
                        if ( tinTxtWritePanel != null )
                        {
                            if (  tinTxtWritePanel.isSheet04() )
                            {
                        	    saveDivideArea0( 2 , fileType , minX , minY , maxX , maxY , triPointTile , 
                                targetName , counterClockwize , roataionAll , vrmlRotate , wkDMData , imageFileName , parent , license80 );
                        	    saveDivided = true;
                            }
                            else if (tinTxtWritePanel.isSheet16())
                            {
                        	    saveDivideArea0(4, fileType, minX , minY , maxX , maxY , triPointTile, 
                                targetName, counterClockwize, roataionAll, vrmlRotate, wkDMData, imageFileName , parent , license80 );
                        	    saveDivided = true;
                            }
                            else if ( tinTxtWritePanel.isSheet64() )
                            {
                        	    saveDivideArea0( 8, fileType , minX , minY , maxX , maxY , triPointTile, 
                                targetName, counterClockwize, roataionAll, vrmlRotate, wkDMData, imageFileName , parent ,license80 );
                        	    saveDivided = true;
                            }
                            else if ( tinTxtWritePanel.isSheetLT() )
                            {
                        	    // The upper-left quarter spans minX to midX and midY to maxY. The
                        	    // branches below use the matching half-ranges for the other
                        	    // quarters.
                        	    saveDivideArea1( fileType, minX, midY, midX , maxY, triPointTile,
                                targetName , counterClockwize , roataionAll , vrmlRotate , wkDMData , rn , false , imageFileName , null , landReport , parent , license80 , appMediator );
                            }
                         	else if ( tinTxtWritePanel.isSheetRT() )
                            {
                        	    saveDivideArea1( fileType, midX, midY, maxX , maxY, triPointTile,
                                targetName , counterClockwize , roataionAll , vrmlRotate , wkDMData , rn , false , imageFileName , null , landReport , parent , license80 , appMediator );
                            }
                            else if ( tinTxtWritePanel.isSheetLB() )
                            {
                        	    saveDivideArea1( fileType, minX, minY, midX , midY, triPointTile,
                                targetName , counterClockwize , roataionAll , vrmlRotate , wkDMData , rn , false , imageFileName , null , landReport , parent , license80 , appMediator );
                            }
                            else if ( tinTxtWritePanel.isSheetRB() )
                            {
                        	    saveDivideArea1( fileType, midX, minY, maxX , midY, triPointTile,
                                targetName , counterClockwize , roataionAll , vrmlRotate , wkDMData , rn , false , imageFileName , null , landReport , parent , license80 , appMediator );
                            }
                            else 
                            {
                        	    saveDivideArea1( fileType, minX, minY, maxX, maxY, triPointTile,
                                targetName , counterClockwize , roataionAll , vrmlRotate , wkDMData , rn , false , imageFileName , null , landReport , parent , license80 , appMediator );
                            }
                        }
                        else if ( tinWrlWritePanel != null )
                        {
                            if ( tinWrlWritePanel.isSheetLT() )
                            {
                        	    saveDivideArea1( fileType, minX, midY, midX , maxY, triPointTile,
                                targetName , counterClockwize , roataionAll , vrmlRotate , wkDMData , rn , false , imageFileName , null , landReport , parent , license80 , appMediator );
                            }
                         	else if ( tinWrlWritePanel.isSheetRT() )
                            {
                        	    saveDivideArea1( fileType, midX, midY, maxX , maxY, triPointTile,
                                targetName , counterClockwize , roataionAll , vrmlRotate , wkDMData , rn , false , imageFileName , null , landReport , parent , license80 , appMediator );
                            }
                            else if ( tinWrlWritePanel.isSheetLB() )
                            {
                        	    saveDivideArea1( fileType, minX, minY, midX , midY, triPointTile,
                                targetName , counterClockwize , roataionAll , vrmlRotate , wkDMData , rn , false , imageFileName , null , landReport , parent , license80 , appMediator );
                            }
                            else if ( tinWrlWritePanel.isSheetRB() )
                            {
                        	    saveDivideArea1( fileType, midX, minY, maxX , midY, triPointTile,
                                targetName , counterClockwize , roataionAll , vrmlRotate , wkDMData , rn , false , imageFileName , null , landReport , parent , license80 , appMediator );
                            }
                            else 
                            {
                        	    saveDivideArea1( fileType, minX, minY, maxX, maxY, triPointTile,
                                targetName , counterClockwize , roataionAll , vrmlRotate , wkDMData , rn , false , imageFileName , null , landReport , parent , license80 , appMediator );
                            }
                        }
                        else
                        {
                            saveDivideArea1( fileType, minX, minY, maxX, maxY, triPointTile,
                            targetName , counterClockwize , roataionAll , vrmlRotate , wkDMData , rn , false , imageFileName , null , landReport , parent , license80 , appMediator );
                        }
                    }
                    else if ( tinTxtWritePanel != null ? tinTxtWritePanel.isSheetFour() : tinWrlWritePanel.isSheet4() )
                    {
                        // sheetPart numbering: 1 upper-left, 2 upper-right, 3 lower-left, 4
                        // lower-right, the same numbering saveDivideArea0 uses for its 2-by-2 file
                        // names.
                        switch( sheetPart )
                        {
                            case 1: //図郭左上に保存
                                landReport.report( Reportable.REPORT , targetName + " 図郭" + wkDMData.getFileName() + "の左上");
                                saveDivideArea1( fileType, minX, midY, midX , maxY, triPointTile,
                                targetName , counterClockwize , roataionAll , vrmlRotate , wkDMData , rn , false , imageFileName , null , landReport , parent , license80 , appMediator );
                                break;
                            case 2: //図郭右上に保存
                                landReport.report( Reportable.REPORT , targetName + " 図郭" + wkDMData.getFileName() + "の右上");
                                saveDivideArea1( fileType, midX, midY, maxX , maxY, triPointTile,
                                targetName , counterClockwize , roataionAll , vrmlRotate , wkDMData , rn , false , imageFileName , null , landReport , parent , license80 , appMediator );
                                break;
                            case 3: //図郭左下に保存
                                landReport.report( Reportable.REPORT , targetName + " 図郭" + wkDMData.getFileName() + "の左下");
                                saveDivideArea1( fileType, minX, minY, midX , midY, triPointTile,
                                targetName , counterClockwize , roataionAll , vrmlRotate , wkDMData , rn , false , imageFileName , null , landReport , parent , license80 , appMediator );
                                break;
                            case 4: //図郭右下に保存
                                landReport.report( Reportable.REPORT , targetName + " 図郭" + wkDMData.getFileName() + "の右下");
                                saveDivideArea1( fileType, midX, minY, maxX , midY, triPointTile,
                                targetName , counterClockwize , roataionAll , vrmlRotate , wkDMData , rn , false , imageFileName , null , landReport , parent , license80 , appMediator );
                                break;
                            default: break;
                        }
                    }
            	    else
            	    {
                        // Without a quarter option, the batch tile is clipped to the full sheet.
                        landReport.report( Reportable.REPORT , targetName + " 図郭" + wkDMData.getFileName() + "内側");
                        saveDivideArea1( fileType, minX, minY, maxX, maxY, triPointTile,
        	                targetName , counterClockwize , roataionAll , vrmlRotate , wkDMData , rn , false , imageFileName , null , landReport , parent , license80 , appMediator );
                    }
        	    }
                else if ( fileType != TYPE_ONE_WRL && fileType != TYPE_ALL_WRL )
                {
                    // DM output always needs a sheet, so the unclipped path only logs and writes
                    // nothing.
                    if ( fileType == TYPE_ONE_EXTEND_DM )
                    {
                        ErrorLog.println("TINWriteAction::process2 no sheet fileType=" + fileType );
                        return;
                    }
                    if ( fileType == TYPE_ONE_TXT || fileType == TYPE_ALL_TXT )
                    {
                        // Unclipped TXT writes the whole tile. When no TXT panel exists, the
                        // winding and rotation defaults are passed directly.
                        ArrayList tinList = triPointTile.getTriPointList();
                        TINTxtWriter tinTxtWriter = new TINTxtWriter( tinList );
                        if (parent != null) 
                            (new Monitor( tinTxtWriter, selectedFile.getName() )).spawn( parent );//別スレッド
                        if ( !tinTxtWriter.writeTxtFile( targetName ,
                                tinTxtWritePanel != null ? tinTxtWritePanel.isCounterClockwize() : true ,
                                tinTxtWritePanel != null ? tinTxtWritePanel.isRoataionAll() : false , landReport , license80 ) )
                            return;
                    }
                }
                else
                {
                    // Unclipped VRML takes the tile's 3D extents. imageWorldRect is non-null only
                    // when a world file was read, so otherwise no placement rectangle is given for
                    // the texture.
                    Rect3d extentsRect = new Rect3d();
                    triPointTile.getRect3d( extentsRect );
                    TINWrlWriter tinWrlWriter = new TINWrlWriter( extentsRect , countTriPoint );
                    triPointTile.sendTriPointToProcessable( tinWrlWriter );
                    if (parent != null)
                        (new Monitor( tinWrlWriter, selectedFile.getName() )).spawn( parent );//別スレッド
                    if ( !tinWrlWriter.writeWrlFile( targetName , imageFileName , imageWorldRect , vrmlRotate , null , landReport , license80 ) )
                        return;
                }
            }
            else if ( fileType == TYPE_ONE_OUTLINE_DXF )
            {
            	// The outline writers take the final path already carrying its extension and
            	// report through their own writers.
            	targetName = StringUtil.appendExtension( selectedFile.getAbsolutePath(), "dxf", true );
                saveOutlineDxf( triPointTile , new File( targetName ) , license80 );
            }
            else if ( fileType == TYPE_ONE_OUTLINE_SHP )
            {
            	targetName = StringUtil.appendExtension( selectedFile.getAbsolutePath(), "shp", true );
                saveOutlineShp( triPointTile , new File( targetName ) , license80 );                
            }
            else
            {
                ErrorLog.println("TINWriteAction::process2 fileType=" + fileType );
                return;
            }
            // Slope and outline shapefiles skip this line. Divided saves also skip it, because
            // each part file was already reported. The count is that of the whole tile, even when
            // the file was clipped.
            switch (fileType)
            {
                case TYPE_ONE_SLOPE_SHP:
                case TYPE_ONE_OUTLINE_SHP:
                break;
                default:
                    if (!saveDivided)
                        landReport.reportSave( new File( targetName ) , "ポリゴン数=" + Fmt.insertComma( countTriPoint ) );
            }
        } 
        catch ( IncorrectFormatException ex1) { ex1.printStackTrace(); return; } 
        catch ( ParsingErrorException ex2) { ex2.printStackTrace(); return; }
        catch ( OutOfMemoryError ex ) 
        { 
            System.gc();
            landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
	 	    landReport.report(Reportable.SEPARATOR,null);
            appMediator.showWarningDialog( "メモリ不足で処理を中断しました" );
            return;
        }
    }
 	/**
     * 図郭を縦横に分割してそれぞれのファイルに保存する
     */
	private void saveDivideArea0( int divideArea, int fileType, double minX , double minY ,  double maxX , double maxY ,
	    TriPointTile triPointTile, String targetName, boolean counterClockwize, boolean roataionAll, boolean vrmlRotate,
	    DMData wkDMData, String textureName, Component parent , boolean license80 )
	{
		
		LandReport landReport = appMediator.getLandReport();
        // Accepts 2 to 9 cells per axis. Anything else is only logged.
        if ( !( (divideArea >= 2) && (9 >= divideArea) ))
        {
            ErrorLog.println("TINWriteAction::saveDivedeArea0 partNumber=" + divideArea);
            return;
        }
        int pathNameLength = targetName.length();
        String pathPartFour = targetName.substring( 0 , pathNameLength - 4 );//拡張子を除いたパス
        String extPath = targetName.substring( pathNameLength - 4 );
        // Cell size per axis. For a sheet 400 wide and 300 high split by 4, each cell is 100 by
        // 75, and row j=1 spans y from maxY-150 to maxY-75.
        double countX = ( maxX - minX ) / ( double )divideArea;//xのピッチ
        double countY = ( maxY - minY ) / ( double )divideArea;//yのピッチ
        for ( int j = 0; j < divideArea; j++ )//y方向
        {
            double dividMaxY = maxY - countY * j;
            double dividMinY = ( j == (divideArea-1))?minY:(dividMaxY - countY);
            for ( int i = 0; i < divideArea; i++ )//x方向
            {
                double dividMinX = minX + countX * i;
                double dividMaxX = ( i == (divideArea-1) )?maxX:(dividMinX + countX);
                String targetName2 = pathPartFour + j + i + extPath;
                // The 2-by-2 case uses the single digits 1 to 4 instead of row and column pairs,
                // numbered upper-left, upper-right, lower-left, lower-right.
                if (divideArea == 2)
                {
                    if (j==0 && i==0) targetName2 = pathPartFour + "1" + extPath;
                    if (j==0 && i==1) targetName2 = pathPartFour + "2" + extPath;
                    if (j==1 && i==0) targetName2 = pathPartFour + "3" + extPath;
                    if (j==1 && i==1) targetName2 = pathPartFour + "4" + extPath;
                }

                // Only cells that were written are reported. An empty or failed cell does not stop
                // the rest.
                if ( saveDivideArea1( fileType , 
                dividMinX , dividMinY , dividMaxX , dividMaxY,
                triPointTile , targetName2 , counterClockwize , roataionAll , vrmlRotate,
                wkDMData , null , false , textureName , null , landReport , parent , license80 , appMediator )
                )
                landReport.report( Reportable.REPORT , "ファイル[" + targetName2 + "]を保存しました");
            }
        }
    }
	/**
     * 1ファイルにTINデータを書き出す
     */
    public static boolean saveOneFile( int fileType , TriPointTile triPointTile , String targetName , boolean counterClockwize , boolean roataionAll , boolean vrmlRotate ,
    DMData wkDMData , String textureName , Reportable landReport , Component parent , boolean license80 , AppMediator appMediator)
    {
    	appMediator.getOffsetVector();
        double minX, minY, maxX, maxY;
        // An empty or null tile is reported when a report sink is given and produces no file.
        if ( triPointTile == null || triPointTile.size() == 0 )
        {
            if (landReport != null)
                landReport.report( Reportable.WARNING , targetName + "保存で、三角ポリゴンデータがありません");
            return false;
        }
        Rect3d rect3d = triPointTile.getRect3d();
	    minX = rect3d.minX;
	    minY = rect3d.minY;
	    maxX = rect3d.maxX;
	    maxY = rect3d.maxY;
    	if ( fileType == TYPE_ONE_WRL || fileType == TYPE_ALL_WRL )
        {
            TINWrlWriter tinWrlWriter = new TINWrlWriter( triPointTile.getTriPointList() , minX , minY , maxX , maxY );
            if (parent != null)
                (new Monitor( tinWrlWriter, targetName )).spawn( parent );//別スレッド
            //画像ファイルをVRMLに接続
            Rect2d imageRect = null;
            if ( textureName != null )
                imageRect = new Rect2d( minX, minY, maxX, maxY );
	        if (!tinWrlWriter.writeWrlFile( targetName , textureName , imageRect , vrmlRotate , null , landReport, license80)) return false;
        }
        else if ( fileType == TYPE_ONE_EXTEND_DM )
        {
        	// A fresh DMData built from the sheet receives a single TIN element. When clockwise
        	// output is asked for, each triangle is cloned before reverse, so the tile's own
        	// triangles keep their orientation.
        	DMData extendData = wkDMData.createForTin();
            Object[] recordList = triPointTile.getTriPointList().toArray();
            DMTinElem tinElem = new DMTinElem( recordList.length , null , extendData );
            if ( counterClockwize )
            {
                for ( int i = 0; i < recordList.length; i++ )
                {
                    TriPoint triPoint = (TriPoint)recordList[i];
            	    tinElem.addTriPoint( triPoint );
                }
            }
            else//時計回りに反転
            {
                for ( int i = 0; i < recordList.length; i++ )
                {
                    TriPoint triPoint = (TriPoint)recordList[i];
            	    triPoint = (TriPoint)triPoint.clone();
            	    triPoint.reverse();
            	    tinElem.addTriPoint( triPoint );
                }
            }
            // The group takes the element's date and the sheet's first digital kind, and is
            // registered as a group1 entry of the new data before the writer is set up.
            String dateGet = tinElem.getDateGet();
            int mslMode = wkDMData.getFirstDigitalKind();
            DMGroup dmGroup = new DMGroup( 7500 , 1 , dateGet , mslMode , extendData );
            dmGroup.addElement( tinElem );
            //group1に登録
            extendData.addGroup1( dmGroup );
            wkDMData.getContourIs3DRecord();
            boolean recordZeroForPoint = wkDMData.getPointHasCoordRecord();
            boolean zeroForTypicalPoint = wkDMData.getTypicalPointZero();
            boolean nullForNumericValue = wkDMData.getAttributeValueSpace();
            DMWriter dmWriter = new DMWriter( extendData , recordZeroForPoint , recordZeroForPoint , zeroForTypicalPoint , nullForNumericValue );
	        dmWriter.setUp();
	        // Output mode 2 by default, switched to 1 when the sheet itself came from an extended
	        // DM file.
	        int dmForSakuseiSHURYOU = 2;//DM測量出力
            if ( wkDMData.isFromExtendDm() )
    	        dmForSakuseiSHURYOU = 1;//拡張DM出力
            if ( !dmWriter.writeDmFile( targetName , dmForSakuseiSHURYOU , landReport , license80 ) ) 
            return false;
        }
        else if ( fileType == TYPE_ONE_TXT  || fileType == TYPE_ALL_TXT  )
        {
            TINTxtWriter tinTxtWriter = new TINTxtWriter( triPointTile.getTriPointList() );
            if (parent != null) 
        	    (new Monitor( tinTxtWriter, targetName )).spawn( parent );//別スレッド
            if ( !tinTxtWriter.writeTxtFile( targetName , counterClockwize , roataionAll , landReport , license80) ) return false;
        }
        else if ( fileType == TYPE_ONE_DXF )
        {
            ArrayList tinList = triPointTile.getTriPointList();
            TINDxfWriter tinDxfWriter = new TINDxfWriter( tinList.size() );
            triPointTile.sendTriPointToProcessable( tinDxfWriter );
            if ( parent != null )
                (new Monitor( tinDxfWriter, targetName )).spawn( parent );//別スレッド
            //DXFは3DFACEで出力
            if ( !tinDxfWriter.writeDxfFile( targetName , 1 , true , null , landReport , license80 ) ) 
                return false;
        }
        else if ( fileType == TYPE_ONE_OBJ )
        {
            Rect2d rectOutline = triPointTile.getWholeRect2d();
            TINObjWriter tinObjWriter = new TINObjWriter( rectOutline , triPointTile.size() );//全域
            triPointTile.sendTriPointToProcessable( tinObjWriter );
            if (parent != null)
                (new Monitor( tinObjWriter, targetName )).spawn( parent );//別スレッド
            if (!tinObjWriter.writeObjFile( targetName , landReport , null , license80 ))
                return false;        
        }
        else
        {
            ErrorLog.println("TINWriteAction::saveOneFile fileType=" + fileType );
            return true;
        }
        return true;
    }
	/**
     * 矩形１区画のみの書き出し
     */
    public static boolean saveDivideArea1( int fileType, double minX, double minY, double maxX, double maxY,
            TriPointTile triPointTile, String targetName, boolean counterClockwize, boolean roataionAll, boolean vrmlRotate, 
            DMData wkDMData, RoundNumber rn, boolean verticalEdge, String imageFileName, Rect3d tinExtendRect3d, Reportable landReport, Component parent , boolean license80 , AppMediator appMediator)
    {
    	appMediator.getOffsetVector();
        int maxCount = triPointTile.size();
        TriPointClipRect tinClipRect = new TriPointClipRect( minX , minY , maxX , maxY , maxCount , rn );
        if ( verticalEdge )
            tinClipRect.setHasVerticalTriangleTrue();

        // The clipper visits every triangle of the tile. Its list, not the tile, feeds every
        // writer below.
        triPointTile.sendTriPointToProcessable( tinClipRect );//クリップ領域作成処理
        ArrayList recordList = tinClipRect.getTriPointList();
        if ( recordList == null || recordList.isEmpty() )
        {
            if ( landReport != null )
            landReport.report( Reportable.WARNING , targetName + "保存で、三角ポリゴンデータがありません");
            return false;
        }
        if ( tinExtendRect3d != null )
        {
        	Object[] tempElem = recordList.toArray();
        	for ( int i = 0; i < tempElem.length; i++ )
                tinExtendRect3d.expand( ( TriPoint ) tempElem[ i ] );
        }
        //形式ごとに処理が異なる
        if ( fileType == TYPE_ONE_WRL || fileType == TYPE_ALL_WRL )
        {
            // The VRML writer is bounded by the clip rectangle, and the texture, when present, is
            // stretched over that same rectangle.
            TINWrlWriter tinWrlWriter = new TINWrlWriter( recordList , minX , minY , maxX , maxY );
            if (parent != null)
                (new Monitor( tinWrlWriter, targetName )).spawn( parent );//別スレッド
            //画像ファイルをVRMLに接続
            Rect2d imageRect = null;
            if ( imageFileName != null )
                imageRect = new Rect2d( minX , minY , maxX , maxY );
	        if (!tinWrlWriter.writeWrlFile( targetName , imageFileName , imageRect , vrmlRotate , null , landReport , license80 )) return false;
        }
        else if ( fileType == TYPE_ONE_EXTEND_DM )
        {
        	DMData extendData = wkDMData.createForTin();
            DMTinElem tinElem = new DMTinElem( recordList.size() , null , extendData );
            // Same winding handling as saveOneFile: clockwise output clones each clipped triangle
            // before reversing it.
            if ( counterClockwize )
            {
        	    int listCount = recordList.size();
                for ( int i = 0; i < listCount; i++ )
                {
                    TriPoint triPoint = (TriPoint)recordList.get( i );
            	    tinElem.addTriPoint( triPoint );
                }
            }
            else//時計回りに反転
            {
        	    int listCount = recordList.size();
                for ( int i = 0; i < listCount; i++ )
                {
                    TriPoint triPoint = (TriPoint)recordList.get( i );
            	    triPoint = (TriPoint)triPoint.clone();
            	    triPoint.reverse();
            	    tinElem.addTriPoint( triPoint );
                }
            }
            //group化
            String dateGet = tinElem.getDateGet();
            int mslMode = wkDMData.getFirstDigitalKind();
            DMGroup dmGroup = new DMGroup( 7500 , 1 , dateGet , mslMode , extendData );
            dmGroup.addElement( tinElem );
            extendData.addGroup1( dmGroup );
            wkDMData.getContourIs3DRecord();
            boolean recordZeroForPoint = wkDMData.getPointHasCoordRecord();
            boolean zeroForTypicalPoint = wkDMData.getTypicalPointZero();
            boolean nullForNumericValue = wkDMData.getAttributeValueSpace();
            DMWriter dmWriter = new DMWriter( extendData , recordZeroForPoint , recordZeroForPoint , zeroForTypicalPoint , nullForNumericValue );
	        dmWriter.setUp();
	        int dmForSakuseiSHURYOU = 2;//DM測量出力
            if ( wkDMData.isFromExtendDm() )
    	        dmForSakuseiSHURYOU = 1;//拡張DM出力
            if ( !dmWriter.writeDmFile( targetName , dmForSakuseiSHURYOU , landReport , license80 ) ) return false;
        }
        else if ( fileType == TYPE_ONE_TXT  || fileType == TYPE_ALL_TXT  )
        {
            TINTxtWriter tinTxtWriter = new TINTxtWriter( recordList );
            if (parent != null) 
                (new Monitor( tinTxtWriter, targetName )).spawn( parent );//別スレッド
            if ( !tinTxtWriter.writeTxtFile( targetName , counterClockwize , roataionAll , landReport , license80 )) return false;
        }
        else if ( fileType == TYPE_ONE_DXF )
        {
            TINDxfWriter tinDxfWriter = new TINDxfWriter( recordList.size() );
            // Unlike saveOneFile, the clipped list is passed to the writer directly instead of
            // through sendTriPointToProcessable.
            tinDxfWriter.addTriPoint( recordList );
            if ( parent != null )
                (new Monitor( tinDxfWriter, targetName )).spawn( parent );//別スレッド
            // DXFは3DFACEで出力
            if ( !tinDxfWriter.writeDxfFile( targetName , 1 , true , null , landReport , license80 ) ) 
                return false;
        }
        else if ( fileType == TYPE_ONE_OBJ )//wavefront
        {
            // The OBJ writer is given the whole tile's extents, not the clip rectangle, while
            // holding only the clipped triangles.
            Rect2d rectOutline = triPointTile.getWholeRect2d();
            TINObjWriter tinObjWriter = new TINObjWriter( rectOutline , recordList.size() );//全域
            tinObjWriter.addTriPoint( recordList );
            if (parent != null)
                (new Monitor( tinObjWriter, targetName )).spawn( parent );//別スレッド
            if (!tinObjWriter.writeObjFile( targetName , landReport , null , license80 ))
                return false;        
        }
        else
        {
            ErrorLog.println("TINWriteAction::saveDivideArea1 fileType=" + fileType );
            return true;	        
        }
        return true;
    }
    /**
      * オルソ画像のファイル名を検索する
      * @param targetName 保存ファイル名
      * @param absolutePath trueなら絶対パス、falseならファイル名を返す
      * @return 画像ファイル名、見つからなければnull
      */
    private static String getTextureName( String targetName , boolean absolutePath )
	{
        String otherName = null;
        File imageFile = null;
        //同一名の画像ファイル
        otherName = StringUtil.getChangedExtension( targetName , "jpg" );
        imageFile = new File( otherName );
        // A directory with the image's name does not count, because the match must also be a
        // regular file.
        if ( imageFile.exists() ) 
        {
            if ( imageFile.isFile() )
            {
                if ( absolutePath ) return imageFile.getAbsolutePath();
                else                return imageFile.getName();
            }
        }
        otherName = StringUtil.getChangedExtension( targetName , "png" );
        imageFile = new File( otherName );
        if ( imageFile.exists() ) 
        {
            if ( imageFile.isFile() )
            {
                if ( absolutePath ) return imageFile.getAbsolutePath();
                else                return imageFile.getName();
            }
        }
        otherName = StringUtil.getChangedExtension( targetName , "gif" );
        imageFile = new File( otherName );
        if ( imageFile.exists() )
        {
            if ( imageFile.isFile() )
            {
                if ( absolutePath ) return imageFile.getAbsolutePath();
                else                return imageFile.getName();
            }
        }
        otherName = StringUtil.getChangedExtension( targetName , "tif" );
        imageFile = new File( otherName );//(TIF)
        if ( imageFile.exists() )
        {
            if ( imageFile.isFile() )
            {
                if ( absolutePath ) return imageFile.getAbsolutePath();
                else                return imageFile.getName();
            }
        }
        // Each later indexOf runs only while no earlier prefix sat at position 0, so the first
        // prefix found at the very start wins. In "TINMAP", "MAP" is found at 3, and then "TIN"
        // matches at 0.
        int mapPos = new File( targetName ).getName().indexOf("MAP");
        if ( mapPos != 0 ) mapPos = new File( targetName ).getName().indexOf("Map");
        if ( mapPos != 0 ) mapPos = new File( targetName ).getName().indexOf("map");
	    if ( mapPos != 0 ) mapPos = new File( targetName ).getName().indexOf("TIN");
	    if ( mapPos != 0 ) mapPos = new File( targetName ).getName().indexOf("Tin");
	    if ( mapPos != 0 ) mapPos = new File( targetName ).getName().indexOf("tin");
        if ( mapPos == 0 ) //ファイル名がMAP/TINで始まる場合、先頭3文字をImgに置き換えて検索
        {
            // ch is where the file name begins inside the full path. The replacements overwrite
            // the three letters at that position.
            int ch = targetName.indexOf( new File( targetName ).getName() );
            StringBuffer buff = new StringBuffer( targetName );
 		    for ( int i = 0; i < 3; i++ )
		    {
			    // buff keeps each replacement, but every pass overwrites the same three
			    // characters, so only the prefix changes between passes. The extension is changed
			    // on the string copy, not in buff.
			    if ( i==0 ) otherName = buff.replace( ch, ch + 3, "Img" ).toString();
                if ( i==1 ) otherName = buff.replace( ch, ch + 3, "IMG" ).toString();
			    if ( i==2 ) otherName = buff.replace( ch, ch + 3, "img" ).toString();
                otherName = StringUtil.getChangedExtension( otherName,"jpg" );//Jpeg
                imageFile = new File( otherName );
                if ( imageFile.exists() )
                {
                    if ( imageFile.isFile() )
	                {
        				if ( absolutePath ) return imageFile.getAbsolutePath();
                        else                return imageFile.getName();
		            }
		        }
                otherName = StringUtil.getChangedExtension( otherName , "png" );//Png
                imageFile = new File( otherName );
                if ( imageFile.exists() )
                {
                    if ( imageFile.isFile() )
	                {
        				if ( absolutePath ) return imageFile.getAbsolutePath();
                        else                return imageFile.getName();
		            }
		        }
				otherName = StringUtil.getChangedExtension( otherName , "gif" );//Gif
                imageFile = new File( otherName );
				if ( imageFile.exists() )
			    {
				    if ( imageFile.isFile() )
				    {
						if ( absolutePath ) return imageFile.getAbsolutePath();
                        else                return imageFile.getName();
        			}
	        	}
                otherName = StringUtil.getChangedExtension( otherName , "tif" );//Tif
		        imageFile = new File( otherName );
				if ( imageFile.exists() )
		        {
				    if ( imageFile.isFile() )
				    {
						if ( absolutePath ) return imageFile.getAbsolutePath();
                        else                return imageFile.getName();
        			}
			    }
		    }
        	return null;
	    }
        return null;//どのパターンもあてはまらなかった場合
	}
	/** VRML用ランドマークデータの作成 **/
    private static ArrayList getWrlLandmark( DMData dmData , TriPointTile resultTriPointTile ,Rect2d tinExtendRect2d )
    {
       	//ランドマークの作成
        ArrayList annotaionList = dmData.getAnnotation2dList();
        int annotaionSize = annotaionList.size();
        if ( annotaionSize == 0 ) return null;
        Object[] annotation = annotaionList.toArray();
        ArrayList landMark = new ArrayList( 100 );
        // A counter per class code, indexed directly by the code. Every code in the switch is
        // below 10000.
        int[] annotationCount = new int[ 10000 ];
        Point3d point3d = new Point3d();
        Object landKey = null;
        for ( int j = 0; j < annotaionSize; j++ )
        {
            DMAnnotation refer = (DMAnnotation)annotation[j];
            String nameStr = null;
            int classKey = refer.getClassCode();
            switch (classKey)
            {
            case 8122:
                nameStr="road";break;
            case 8124:
                nameStr="railroad";break;
            case 8125:
                nameStr="bridge";break;
            case 8126:
                nameStr="tunnel";break;
            case 8131:
                nameStr="building";break;
            case 8152:
                nameStr="water";break;
            case 8171:
                nameStr="mountain";break;
            default:continue;
            }
            point3d.x = refer.getCoordX();//地図テキストの座標
            point3d.y = refer.getCoordY();
            if ( tinExtendRect2d.isInsideOn( point3d.x,point3d.y ) )//外周矩形内座標
            {
                // getElevationOnTin sets point3d.z when it succeeds. Points outside the triangles
                // are skipped.
                if ( resultTriPointTile.getElevationOnTin( point3d ) )//TIN上の標高を取得
                {
                    landKey = nameStr + " " + ( ++annotationCount[ classKey ] );//地名のID登録
                    landMark.add( new WRLLandmark( point3d.x , point3d.y , point3d.z , (String)landKey , refer.getAnnotation() ) );
                }
            }
        }
        if ( landMark.size() == 0 ) return null;
        return landMark;
    }
    /**
     * ライセンスチェック 約80%出力ならtrue
     * */
	public static boolean getLicense80( TriPointTile result , String menuName , AppMediator appMediator , Reportable landReport )
	{
		boolean license80 = false;
		switch ( AppOpt.getOptKeyType() )
        {
        case 4:
        case 38:
        case 51:
        case 52:
        case 53:
        case 54:
        case 59:
        break;
        case 13:
        case 15:
        case 16:
        case 19:
        case 20:
        case 44:
        case 62:
            if ( !AppOpt.isLicenseOK() )
            {
                if (appMediator != null)
                    appMediator.showWarningDialog( menuName , "ライセンスが設定されていないので約80%の三角ポリゴンを出力します" );
                else
                    if (landReport != null)
                        landReport.report( Reportable.WARNING , "ライセンスが設定されていないので約80%の三角ポリゴンを出力します" );
                license80 = true;
            }
        break;
        case 43:
            if ( !OptOpt.optionS57Develop() )
            {
                if (appMediator != null)
                    appMediator.showWarningDialog( menuName , "ライセンスが設定されていないので約80%の三角ポリゴンを出力します" );
                else
                    if (landReport != null)
                        landReport.report( Reportable.WARNING , "ライセンスが設定されていないので約80%の三角ポリゴンを出力します" );
                license80 = true;
            }
        break;
        default://一般
            // The first four branches only log an exemption and leave the result false. The first
            // also needs a tile that was read from a file, so callers passing null skip it.
            if ( result != null && result.isReadFromFile() && OptOpt.optionCTIE() )
            {
            	Chk.wrt("TINWriteAction::getLicense80 optionCTIE TINWriteAction");
            }
            else if ( AppOpt.getOptKeyType() == 47 && OptOpt.optionTakasaki() )
            {
            	Chk.wrt("TINWriteAction::getLicense80 optionTakasaki TINWriteAction");
    	    }
            else if ( AppOpt.getOptKeyType() == 47 && ( OptOpt.optionKSO() || OptOpt.optionAkiken() || OptOpt.optionSetouchi() ) )
            {
            	Chk.wrt("TINWriteAction::getLicense80 optionKSO optionAkiken optionSetouchi TINWriteAction");
            }
            else if ( AppOpt.getOptKeyType() == 46 && OptOpt.optionTakasaki() )
            {
            	Chk.wrt("TINWriteAction::getLicense80 optionTakasaki TINWriteAction");
    	    }
            else if  (!AppOpt.isLicenseOK())//80%出力
            {
                if (appMediator != null)
                    appMediator.showWarningDialog( menuName , "ライセンスが設定されていないので約80%の三角ポリゴンを出力します" );
                else
                    if (landReport != null)
                        landReport.report( Reportable.WARNING , "ライセンスが設定されていないので約80%の三角ポリゴンを出力します" );
                license80 = true;
            }
            else if ( OptOpt.hasOption( 11 , 64 ) ||
            OptOpt.hasOption( 9 , 64 ) )
            ;
            else if ( AppOpt.isOptCheck() )
            {
            	if (appMediator != null)
                    appMediator.showWarningDialog( menuName , "ライセンスはチェック版です。\n評価用として約80%の要素を出力します");
                else
                    if (landReport != null)
                        landReport.report( Reportable.WARNING , "ライセンスはチェック版です。\n評価用として約80%の要素を出力します");
                license80 = true;
            }
            else if ( OptOpt.hasOption( 11 , 8 ) || OptOpt.hasOption( 9 , 8 ) )
        	{
            }
            else
            {
            	if (appMediator!=null)
                    appMediator.showWarningDialog( menuName , "TINファイル保存オプションが設定されていません。\n評価用として約80%の要素を出力します" );
                else
                    if (landReport != null)
                    	landReport.report( Reportable.WARNING , "TINファイル保存オプションが設定されていません。\n評価用として約80%の要素を出力します");
                license80 = true;
            }
        }
        return license80;
    }
    /**
     * 一括処理でTINの重心を含む図郭を検索する
     **/
    private int searchDmData( TriPointTile triPointTile )
    {
    	// Reset first, so a failed search leaves -1 rather than the previous tile's quarter.
    	sheetPart = -1;
    	ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int dmSize = dmMediatorList.size();
		if ( dmSize == 0 ) 
			return -1;
        BaryCenter barCenter = new BaryCenter();
        triPointTile.calcBaryCenter( barCenter );
        double targetX = barCenter.getCoordX();
        double targetY = barCenter.getCoordY();
        for ( int wkIndex = 0; wkIndex < dmSize; wkIndex++ )
        {
            DMData dmData = ((DMMediator)dmMediatorList.get( wkIndex )).getDmData();
            Rect2d dataRect2d = dmData.getSheetRect();
            if ( dataRect2d.isInside( targetX , targetY ) )//重心が図郭内
            {
                if ( targetX < ( dataRect2d.minX + dataRect2d.maxX ) / 2.0 )//left point
                {
                	if ( targetY < ( dataRect2d.minY + dataRect2d.maxY ) / 2.0 ) sheetPart = 3;//left lower
                	else sheetPart = 1;//left upper
                }
                else //right point
                {
                	if ( targetY < ( dataRect2d.minY + dataRect2d.maxY ) / 2.0 ) sheetPart = 4;//right lower
                	else sheetPart = 2;//right upper
                }
                return wkIndex;
            }
        }
        return -1;//該当する図郭が特定できなかった場合
    }
    /**
      * SIMA共通フォーマットで保存する
      * */
    private void saveSimaFile0( TriPointTile tinTile , File selectedFile , boolean isOutputForm )
    {
		LandReport landReport = appMediator.getLandReport();
		ArrayList tinList = tinTile.getTriPointList();
		if ( tinList.size() == 0 ) return;
		Object[] tinPointList = tinList.toArray();
		//外形計算
		Rect3d tinRect3d = new Rect3d();
		tinTile.getRect3d( tinRect3d );
		//SIMAファイル名に変更
		String simaFilePath = StringUtil.appendExtension( selectedFile.getAbsolutePath() , "sim" , true );//ファイル名の拡張子
		try
		{
		    FileOutputStream os = new FileOutputStream( simaFilePath );
		    BufferedOutputStream bos = new BufferedOutputStream( os );
		    PrintStream printStream = new PrintStream( bos );
		    saveSimaFile1( tinPointList , tinRect3d , printStream , isOutputForm );
		    
    		printStream.close();
    		File resultFile = new File( simaFilePath );
	    	appMediator.setDirectory( resultFile , 4 , "sim" );
		    landReport.report( Reportable.GOODNEWS , "ファイル[" + simaFilePath + "]を保存しました");
		}
		catch( FileNotFoundException e )
        {
	 	    landReport.report( Reportable.WARNING , "ファイル[" + simaFilePath + "]は別プロセスが使用していて保存できません");
	 	    return;
        }
    }
	/**
     * 座標データと画地データをSIMA形式で書き出す
     */
    private void saveSimaFile1( Object[] pointList , Rect3d extendRect , PrintStream printStream , boolean isOutputWithForm )
	{
		LandReport landReport = appMediator.getLandReport();
    	int pointSize = pointList.length;
    	//1.元データの読み込み
        Rect2d shpRect = new Rect2d( extendRect.minX, extendRect.minY, extendRect.maxX, extendRect.maxY );
        // The checker spans the tile's extents with an initial size of half the triangle count
        // plus one.
        PointChecker pointChecker = new PointChecker( shpRect , ( pointSize/2 + 1 ) , COUNT_PER_TILE );
        //重複しない座標点に番号を付ける
        int refId = 1;
        for ( int tinPointCount = 0; tinPointCount < pointSize; tinPointCount++ )
        {
        	TriPoint tinPoint = (TriPoint)pointList[ tinPointCount ];
            // A vertex is added only if no point already matches its coordinates, so shared
            // corners keep the number they got first.
            Point3s refPoint0 = pointChecker.searchPoint( tinPoint.apex0.x , tinPoint.apex0.y , tinPoint.apex0.z , null );
            if ( refPoint0 == null )
                pointChecker.addPoint( tinPoint.apex0.x , tinPoint.apex0.y , tinPoint.apex0.z , new Integer( refId++ ) , true );
            Point3s refPoint1 = pointChecker.searchPoint( tinPoint.apex1.x , tinPoint.apex1.y , tinPoint.apex1.z , null );
            if ( refPoint1 == null )
                pointChecker.addPoint( tinPoint.apex1.x , tinPoint.apex1.y , tinPoint.apex1.z , new Integer( refId++ ) , true );
            Point3s refPoint2 = pointChecker.searchPoint( tinPoint.apex2.x , tinPoint.apex2.y , tinPoint.apex2.z , null );
            if ( refPoint2 == null )
                pointChecker.addPoint( tinPoint.apex2.x , tinPoint.apex2.y , tinPoint.apex2.z , new Integer( refId++ ) , true );
        }
        //座標値の収集
        Object[] refPointList = pointChecker.getPointArray();
        if ( refPointList == null )
        {
            Chk.wrt("TINWriteAction::saveSimaFile1 null pointArray");
            return;
        }
        int refPointSize = refPointList.length;
        landReport.report( Reportable.REPORT , "座標データの数=" + refPointSize );
        if (isOutputWithForm)
            landReport.report( Reportable.REPORT , "画地データの数=" + pointSize );
        //2.座標データの登録
        //NUMBER配列X Y Z配列の作成
        int[] numberRef = new int[ refPointSize ];
        // No point ids are written, so the coordinate records carry numbers only.
        String[] idRef = null;
        double[] xList = new double[ refPointSize ];
        double[] yList = new double[ refPointSize ];
        double[] zList = new double[ refPointSize ];
        for ( int tinPointCount = 0; tinPointCount < refPointSize; tinPointCount++ )
        {
        	Point3s refPoint = (Point3s)refPointList[ tinPointCount ];
            // Each point's source holds the Integer number assigned above, and that number becomes
            // its SIMA point number.
            numberRef[ tinPointCount ] = ((Integer)refPoint.getSource()).intValue();
            xList[ tinPointCount ] = refPoint.x;
            yList[ tinPointCount ] = refPoint.y;
            zList[ tinPointCount ] = refPoint.z;
        }
 	    //SIMA共通フォーマットの書き出し
        SIMWriteUtil.writeHeader( 2 , null , printStream );
	    SIMWriteUtil.writeCoord( numberRef , idRef , xList , yList , zList , DIGIT_PLACE_SIMA , printStream );
		if (isOutputWithForm)
        {
            String idPolygon = null;
            Point3s[] refPoint3s = new Point3s[ 3 ];
            int[] numberField = new int[3];
            String[] idField = null;
            for ( int tinPointCount = 0; tinPointCount < pointSize; tinPointCount++ )
            {
                TriPoint tinPoint = (TriPoint)pointList[ tinPointCount ];
                // The second pass finds the same points again by coordinates. This works because
                // every vertex was added during the first pass.
                refPoint3s[ 0 ] = pointChecker.searchPoint( tinPoint.apex0.x , tinPoint.apex0.y , tinPoint.apex0.z , null );
                refPoint3s[ 1 ] = pointChecker.searchPoint( tinPoint.apex1.x , tinPoint.apex1.y , tinPoint.apex1.z , null );
                refPoint3s[ 2 ] = pointChecker.searchPoint( tinPoint.apex2.x , tinPoint.apex2.y , tinPoint.apex2.z , null );
                for ( int fieldCount = 0; fieldCount < 3; fieldCount++ )
                {
                    Point3s refPoint = refPoint3s[ fieldCount ];
                    numberField[ fieldCount ] = ((Integer)refPoint.getSource()).intValue();
                }
                // Field records are numbered from 1 in triangle order, each listing its three
                // vertex numbers in apex0, apex1, apex2 order.
                SIMWriteUtil.writeField( tinPointCount + 1, idPolygon, true, numberField, idField, printStream );
            }
        }
    }
    /**
      * 外周線をDXFで保存する
      * */
    private void saveOutlineDxf( TriPointTile triPointTile , File selectedFile , boolean license80 )
    {
    	LandReport landReport = appMediator.getLandReport();
    	Polyline3d[] contourPolyline3d = triPointTile.createOutline();
    	if ( contourPolyline3d == null || contourPolyline3d.length == 0 )
    	{
    		appMediator.showWarningDialog( menuName , "外周線が作成できませんでした" );
            return;
    	}
        Rect3d rect3d = new Rect3d();
        DXFData dxfData = new DXFData( rect3d , selectedFile.getName() , selectedFile.getAbsolutePath() );
        for ( int i = 0; i < contourPolyline3d.length; i++ )    
        {
        	if ( contourPolyline3d[ i ] != null )
                dxfData.addPolyline( contourPolyline3d[ i ] , "0" );
        }
        dxfData.updateDataRect();
        dxfData.writeToFile( selectedFile.getAbsolutePath() , null , license80 , landReport );
    }
    /**
      * 外周線をシェープファイルで保存する
      * */
    private void saveOutlineShp( TriPointTile triPointTile , File selectedFile  , boolean license80 )
    {
        LandReport landReport = appMediator.getLandReport();
    	Polyline3d[] contourPolyline3d = triPointTile.createOutline();
        if ( contourPolyline3d == null || contourPolyline3d.length == 0 )
        {
            appMediator.showWarningDialog( menuName , "外周線が作成できませんでした" );
            return;
        }
        PolygonOutside[] polyOutside = PolygonCheckerUtil.createPolylgonOutside( contourPolyline3d);
        if ( polyOutside == null )
        {
            appMediator.showWarningDialog( menuName , "外周線から外周・内周関係が作成できませんでした" );
            return;
        }
        String[] columnNames = new String[ 1 ];
        char[] keys = new char[ 1 ];
        int[] columnLengths = new int[ 1 ];
        int[] fieldPoint = new int[ 1 ];
        int[] codes = null;
        int[] colors = null;
        columnNames[ 0 ] = "C";
        keys[ 0 ] = 'C';
        columnLengths[ 0 ] = 1;
        fieldPoint[ 0 ] = 0;
        SHPData shpData = new SHPData( 5 , selectedFile.getName() , selectedFile.getAbsolutePath() , columnNames , keys , columnLengths , fieldPoint , codes , colors , landReport );
        shpData.setEditable();
        for ( int i = 0; i < polyOutside.length; i++)
        {
            SHPRecord shpRecord = shpData.createNewRecord();
            shpRecord.setAttributeMisc(0, null , landReport);
            //外周POLY
            Polyline3d polyline3d = polyOutside[ i ].createPolyline3d();
            polyline3d.reverse(); //外周線の向きを反転
            SHPPolyline shpPolyline = new SHPPolyline( polyline3d , false , false , shpRecord );
            shpRecord.addElement(shpPolyline);
            int insideCount = polyOutside[i].getInsideSize();
            for (int j = 0; j < insideCount; j++)
            {
                Polyline3d polyInside = polyOutside[i].createInsidePolyline3d( j );
                SHPPolyline shpPolyInside = new SHPPolyline( polyInside , false , false , shpRecord );
                shpRecord.addElement(shpPolyInside);
            }
            shpData.addRecord(shpRecord);
        }
	    SHPWriteUtil.writeShpPoly( shpData.getFullName() , shpData , 0 , -1 , false , landReport , license80 );
    }
    /**
     * Accepts directories, and files whose text after the last dot is "txt" in any case, so
     * "Data.TXT" is shown. A name with no dot, a dot only at the start such as ".txt", or a
     * trailing dot such as "a." is rejected.
     */
    class TxtFileFilter extends FileFilter
    {
        static final String dmExtension = "txt";
        public boolean accept( File file )
        {
            if( file.isDirectory() ) return true;
            String fileName = file.getName();
            int units = fileName.lastIndexOf( '.' );
            if ( units > 0 && units < fileName.length() - 1 )
            {
                String extension = fileName.substring( units + 1 ).toLowerCase();
                if ( !dmExtension.equals( extension ) ) return false;
                else return true;
            }
            else return false;
        }
        /**
         * Label shown for this filter in the chooser's file-type list.
         */
        public String getDescription()
        {
            return "TIN(*.txt)";
        } 
    }// End of TxtFileFilter
}
