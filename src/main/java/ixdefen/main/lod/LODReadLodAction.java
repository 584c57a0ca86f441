/*
 * Opens one or more .lod files and registers each one as LOD data in the application.
 * actionPerformed either uses a preset file, which needs a license, or shows a reusable
 * multi-select file chooser. It then hands the files to spawn, which runs process0 on a new
 * thread. process0 wraps process1 in cursor, report and memory bookkeeping, and process1 loads
 * each file through process2 before refreshing the 2D area and the reference point. process2
 * accepts either a zip holding a root entry "lod.lod" or, when the file is not a zip, a folder
 * layout containing lod.lod. readFileInWorkingDirectory sends every matching ".0000.lod" file in
 * the current directory down the same threaded path.
 */
package ixdefen.main.lod;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.swing.JFileChooser;

import ixdefen.file.lod.LODFileFilter;
import ixdefen.file.zip.ZIPMultiInput;
import ixdefen.file.zip.ZIPPath;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.AccessoryPanelForTablet;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.SwingUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Lang;
import ixdefen.util.LastFolder;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 
 * .lod ファイルを開くアクション
 * 
 */

public class LODReadLodAction extends MeasurableAction
{
	private static final long serialVersionUID = 1L;

	/**
	 * Concatenation appends the digit with no space, so MENU_NAME_1 is "開く LOD(.lod)1"; menuName
	 * must match it exactly for actionPerformed to choose folder slot 73.
	 */
	public static final String MENU_NAME_0 = "開く LOD(.lod)";
	public static final String MENU_NAME_1 = "開く LOD(.lod)" + 1;
	public static final String MENU_NAME_2 = "開く LOD(.lod)" + 2;
	public static final String MENU_NAME_3 = "開く LOD(.lod)" + 3;
	
	/**
	 * The ZERO labels map to the same folder slots (72 to 75) as the plain LOD labels.
	 */
	public static final String MENU_NAME_ZERO 		= "開く *.0000.lod";
	public static final String MENU_NAME_ZERO_1 	= "開く TIN(.0000.lod) 1" ;
	public static final String MENU_NAME_ZERO_2 	= "開く TIN(.0000.lod) 2" ;
	public static final String MENU_NAME_ZERO_3 	= "開く TIN(.0000.lod) 3" ;

	/**
	 * Created together with the chooser on first dialog use and stays null until then; it moves
	 * the chooser settings to and from this menu's INI.
	 */
	private LODReadLodPanel lodReadLodPanel;

	private String menuName;

	/**
	 * Digit count passed to Fmt.fmt when the bounding box of a loaded file is reported.
	 */
	private static final int DECIMAL_PLACE_5 = 5 ;

	/**
	 * Built once on the first dialog invocation and then reused, so the folder, filter and
	 * accessory set up here carry over to later invocations of this action.
	 */
	private JFileChooser jFileChooser ;

	private AppMediator appMediator ;

	/**
	 * When non-null, the action opens this one file with no dialog, requires a license, and names
	 * the loaded data after this file's parent folder.
	 */
	private File fileInit;	

	
	/**
	  * コンストラクタ
	  */
	public LODReadLodAction( String menuName, AppMediator appMediator )
	{
		// The label gets "..." because this form opens a dialog, but menuName is stored without it
		// so the equality checks against the MENU_NAME constants still work.
		super(menuName + "..." ) ;

		this.menuName 		= menuName;
		this.appMediator 	= appMediator ;
	}
	

	/**
	  * コンストラクタ
	  */
	public LODReadLodAction( File fileInit, String menuName, AppMediator appMediator )
	{
		// Label without "...": this form opens fileInit directly and shows no dialog.
		super( menuName ) ;

		this.fileInit 		= fileInit;
		this.menuName 		= menuName;
		this.appMediator 	= appMediator ;
	}


	/**
	  * ActionListenerインターフェースをオーバーライド
	  */
	public void actionPerformed( ActionEvent e )
	{
		// The cast selects the DragAndDropInfo overload; a bare null would match both overloads
		// and would not compile.
		actionPerformed( (DragAndDropInfo)null );
	}


	/**
	  * ファイルを開く処理を実行する
	  * 
	  * @param	e		ドラッグ＆ドロップ情報（null可）
	  * @return	なし
	  */
	public void actionPerformed( DragAndDropInfo e )
	{
		super.measureInitialize();

		// 登録番号チェックを実施
		if( fileInit != null && AppOpt.isLicenseOK() == false )
		{
			// Only the preset-file path is license-checked; the dialog path below has no such
			// check.
			appMediator.showWarningDialog( menuName,  "ライセンスが設定されていないのでこのメニューは使えません" ) ;
			return;
		}

		// 開いたデータをレポートする画面に変更
		appMediator.popReportPanel() ;

		// The preset path skips both the chooser and the saving of the last folder.
		if( fileInit != null )
		{
			File[] files = new File[ 1 ] ;
			files[ 0 ] = fileInit ;

			// ファイルオープン(開くダイアログなし)
			spawn( files ) ;
		}
		else
		{
			/*
			 * データのロードは、ファイルを複数選択することが出来ます。
			 * ファイルロードの操作は同じで、２つ以上のファイルを選択
			 * すると、ここに入ってきます。
			 */
	
			int index = 72 ;

			// index selects the remembered-folder slot: 72 by default and 73 to 75 for variants 1
			// to 3; for example, MENU_NAME_ZERO_2 gives 74. All the labels differ, so at most one
			// of these checks matches.
			if( menuName.compareTo( MENU_NAME_1 ) == 0 )
			{
				index = 73 ;
			}
			if( menuName.compareTo( MENU_NAME_2 ) == 0 )
			{
				index = 74 ;
			}
			if( menuName.compareTo( MENU_NAME_3 ) == 0 )
			{
				index = 75 ;
			}

			if( menuName.compareTo( MENU_NAME_ZERO ) == 0 )
			{
				index = 72 ;
			}
			if( menuName.compareTo( MENU_NAME_ZERO_1 ) == 0)
			{
				index = 73 ;
			}
			if( menuName.compareTo( MENU_NAME_ZERO_2 ) == 0)
			{
				index = 74 ;
			}
			if( menuName.compareTo( MENU_NAME_ZERO_3 ) == 0)
			{
				index = 75 ;
			}

			// The title and folder slot are fixed on the first call, which is safe because
			// menuName never changes for this instance.
			if( jFileChooser == null )
			{
				jFileChooser = new JFileChooser();
				jFileChooser.setDialogTitle( menuName ) ;
				jFileChooser.setFileFilter( new LODFileFilter() ) ;
				jFileChooser.setMultiSelectionEnabled( true ) ;

				// The panel constructor already loads INI settings into the chooser, so LastFolder
				// sets the directory after them and its value is applied last.
				lodReadLodPanel = new LODReadLodPanel( menuName, jFileChooser ) ;

				LastFolder.updateCurrentDirectory( jFileChooser, index ) ;

				if( RunEnvironment.isTablet() == true )
				{
					jFileChooser.setAccessory(
								new AccessoryPanelForTablet( jFileChooser, lodReadLodPanel ) ) ;
				}
				else
				{
					jFileChooser.setAccessory(
								lodReadLodPanel ) ;
				}

				SwingUtil.increaseFileChooserHeight( jFileChooser ) ;
			}

			// instanceof is false for null, so a plain menu click skips this; dropped files are
			// preselected and the chooser opens in the first file's parent folder.
			if( e instanceof DragAndDropInfo )
			{
				DragAndDropInfo dragAndDropInfo = e ;

				File[] files = dragAndDropInfo.getSelectedFile() ;

				if (files != null && files.length > 0 )
				{
					// ドロップされたファイルを選択状態にする
					jFileChooser.setCurrentDirectory( files[ 0 ].getParentFile() ) ;

					jFileChooser.setSelectedFiles( files ) ;
				}
			}
	
			LandFrame landFrame = appMediator.getLandFrame() ;
	
			// Blocks until the dialog closes; cancel or error returns below without loading
			// anything.
			int result = jFileChooser.showOpenDialog( landFrame ) ;
	
			if( result != JFileChooser.APPROVE_OPTION ) return ;
	
			// カレントディレクトリとファイル名を保存する
	
			File file = jFileChooser.getSelectedFile() ;
	
			// getSelectedFile is used only to remember the folder; the full list to load comes
			// from getSelectedFiles.
			if( file == null )
			{
				return ;
			}
	
			// 選択されたフォルダを保存しておく
			LastFolder.setFolderName( file, index, "lod" ) ;

			File[] files = jFileChooser.getSelectedFiles() ;

			// updateIni(false) writes the chooser state back to this menu's INI before loading
			// starts.
			if( lodReadLodPanel != null )
			{
				lodReadLodPanel.updateIni( false ) ;
			}

			// ファイルオープン(開くダイアログあり)
			spawn( files ) ;
		}
	}


	/**
	 * Starts process0 on a new thread and returns at once without waiting, so the calling event
	 * handler is not blocked for the duration of the load.
	 */
	private void spawn( File[] file )
	{
		Runnable task = new Runnable()
		{
			public void run()
			{
				process0( file ) ;
			}
		};

		(new Thread( task )).start() ;
	}


	/**
	 * The finally block restores the cursor, reports the end and memory use, and sets
	 * measureProcessDone on success and on failure alike. An OutOfMemoryError gets a gc and a
	 * warning; other Exceptions are only printed.
	 */
	private void process0( File[] file )
	{
		// 時間計測の始め

		Performance performance = new Performance() ;

		LandReport landReport = appMediator.getLandReport() ;

		landReport.report( Reportable.SEPARATOR, performance.getMemoryInformation( false ) ) ;

		landReport.report( Reportable.REPORT,  menuName + Lang.select( " 開始...", " start ..." ) ) ;

		LandStatusBar statusBar = appMediator.getLandStatusBar() ;

		statusBar.message( menuName +  Lang.select( " 開始...", " start ..." ) ) ;

		// カーソルを砂時計にし、入力を不可にする
		LandFrame landFrame = appMediator.getLandFrame() ;
		
		// Saved so that finally can put the cursor back however process1 ends.
		Cursor oldCursor = landFrame.getCursor() ;

		landFrame.setCursor(
							new Cursor( Cursor.WAIT_CURSOR ) ) ;

		try
		{
			process1( file ) ;
		}
		catch( OutOfMemoryError ex )
		{
			System.gc() ;

			landReport.report( Reportable.WARNING,
									"メモリ不足でファイル読み込み処理を中断しました" ) ;

			landReport.report( Reportable.SEPARATOR, null ) ;

			appMediator.showWarningDialog( "メモリ不足で処理を中断しました" ) ;
		}
		catch( Exception ex )
		{
			ex.printStackTrace() ;
		}
		finally
		{
			// カーソルを戻しておく

			landFrame.setCursor( oldCursor ) ;

			landReport.report( Reportable.REPORT, menuName + Lang.select( " 終了", " end" ) ) ;

			statusBar.message( menuName + Lang.select( " 終了 (", " end (" )
													+ performance.getMemoryInformation( true ) + ")" ) ;

			performance.report( landReport ) ;

			landReport.report( Reportable.SEPARATOR,
									performance.getMemoryInformation( true ) ) ;

			appMediator.showReportLastRow() ;

			appMediator.updateMemoryStatus() ;

			// Set in finally, so this flag becomes true even when loading failed.
			measureProcessDone = true ;
		}
	}


	/**
	 *  各ファイルの処理
	 */

	private void process1( File[] files )
	{
		LandReport landReport = appMediator.getLandReport() ;

		// Both values are captured before any file loads, so their null state describes the scene
		// before this batch; total3d == null tells update2DArea that this is the first data.
		Point3d refPoint3d = appMediator.getReferencePoint( 0 ) ;

		Rect3d total3d = appMediator.getTotalDataBox() ;

		// Files load in order; a null result, which means a failed read, only skips the extra
		// report line, and the loop goes on.
		for( int count = 0; count < files.length; count ++ )
		{
			// ファイルを読み込む
			LODDataNode lodDataNode = process2( files[ count ], true ) ;

			if( lodDataNode != null )
			{
				landReport.report
					( Reportable.REPORT,
						menuName + " " + files[ count ].getAbsolutePath() ) ;
			}
		}

		// draw2D runs only when update2DArea does not return true.
		if( appMediator.update2DArea( total3d == null ) != true) 
		{
			appMediator.draw2D() ;
		}

		// データがある場合表示する
		if( refPoint3d == null )
		{
			// トランクノードを得る

			TrunkScene trunkScene = appMediator.getTrunkScene() ;

			// With no earlier reference point, the centre of the trunk scene becomes reference
			// point 0, when the scene and its centre exist.
			if( trunkScene != null )
			{
				// 参照点を取得する

				Point3d refPnt = trunkScene.getCenter() ;
				
				if( refPnt != null )
				{
					// 参照点をアップデートする

					appMediator.updateRefCoord( refPnt, 0, 0 ) ;
				}
			}
		}
		else
		{
			/*
			 * すでに参照点が存在している場合
			 */

			LODMediator0 lodMediator = appMediator.getLodMediator0() ;

			// With an existing reference point, the display is refreshed against it: in 3D through
			// processDisplay0, otherwise by redrawing 2D.
			if( lodMediator != null )
			{
				if( appMediator.isView3D() )
				{
					// 画面表示処理は行う
					lodMediator.processDisplay0( refPoint3d ) ;
				}
				else
				{
					appMediator.draw2D() ;
				}
			}
		}
	}


	/**
	 *  .lod ファイル処理の処理
	 */

	public LODDataNode process2( File lodFile, boolean dataRegigter )
	{
		// Returns null after any failure, usually with a warning dialog first; dataRegigter false
		// only builds the node and skips naming, mediator and tree registration.
		LandReport landReport = appMediator.getLandReport() ;

		landReport.report( Reportable.REPORT,
									menuName + " " + lodFile.getAbsolutePath() ) ;

		ZIPMultiInput zipMultiInput = null ;
		ZIPPath tinLodPath 			= null ;

		/*
		 * Zipファイルのチェック
		 */
		{
			// Opening a ZipFile only tests the format, so it is closed at once. A ZipException
			// leaves tinLodPath null and falls through to the folder format; other IOExceptions
			// return null. ZipException must be caught first because it is a subclass of
			// IOException.
			try
			{
				// インプットストリームを作る前にZipFileを作れる、ZIPファイルであることのチェック

				ZipFile zipfile = new ZipFile( lodFile ) ;

				// ZIPファイルをCLOSE
				zipfile.close() ;
				
				zipMultiInput = new ZIPMultiInput(lodFile, 100000);	

				// The archive must hold "lod.lod" at its root; without it the read stops with a
				// warning.
				tinLodPath     = new ZIPPath( "", "lod.lod", zipMultiInput ) ;

				if( zipMultiInput.getEntry( tinLodPath.getPath() ) == null )
				{
					appMediator.showWarningDialog( menuName, "ファイル[" + lodFile.getAbsolutePath()
												+ "]に[" + tinLodPath.getPath() + "]がありません" ) ;

					return null ;
				}
			}
			catch( ZipException e )
			{
				/*
				 * 旧型式のTINファイルディレクトリ
				 *   　開くメニューにあるLOD() から呼び出されるケースも考慮して、ZipExceptionはスルーする
				 */

				Chk.wrt( "LODReadLodAction::process2 not zip") ;
			}
			catch( IOException e )
			{
				Chk.wrt( "LODReadLodAction::process2 IOException" ) ;

				return null ;
			}
		}

		// On reaching createLodDataNodeMain, exactly one of tinLodPath and workLodFile is
		// non-null: tinLodPath for a zip, workLodFile for the folder layout.
		File workLodFile = null ;

		/*
		 * 旧型式のTINファイルディレクトリ
		 */

		if( tinLodPath == null )
		{
			// "/lod" ディレクトリのpathを取得する

			File lodTopFolder = LODConvertPnt2LodAction.getTopFolder( lodFile.getAbsolutePath() ) ;

			// The folder layout needs the top folder derived from the chosen file's path and a
			// lod.lod inside it; either one missing ends the read with a warning.
			if( lodTopFolder.exists() == false )
			{
				appMediator.showWarningDialog( menuName, "フォルダ[" + lodTopFolder.getAbsolutePath() + "]がありません" ) ;

				return null ;
			}

			/*
			 * ".lod" ファイルに関するチェック
			 */
			{
				File topLodFile = new File( lodTopFolder, "lod.lod" ) ;

				if( topLodFile.exists() == false )
				{
					appMediator.showWarningDialog( menuName, "ファイル[" + topLodFile.getAbsolutePath() + "]がありません" ) ;
					return null ;
				}

				workLodFile = topLodFile ;
			}
		}


		// ＴＩＮファイル（新型式）なら zip 内のパス、旧型式ならディレクトリ内のファイルを使う

		LODDataNode lodDataNode = LODDataNode.createLodDataNodeMain
				( tinLodPath, workLodFile, appMediator ) ;
		
		// 説明：
		// LODは、TIN または普通地図のデータを含むので、
		// TIN(LODDataNode.LOD_DATA_NODE_TYPE_BASE_TIN) 
		// と、
		// 普通地図 (LODDataNode.LOD_DATA_NODE_TYPE_TILE)
		// を
		// 判断する必要がある
		if( lodDataNode == null ) return null ;

		// Type 1 is the tile kind, as the log text names it; such nodes need setupTileNode0 before
		// use, while TIN nodes pass through unchanged.
		if( lodDataNode.getNodeType() == 1 )
		{
			Chk.wrt( "LODReadLodAction::process2 lodDataNode.getNodeType() == LODDataNode.LOD_DATA_NODE_TYPE_TILE" ) ;

			lodDataNode.setupTileNode0() ;
		}

		int countLeaf = lodDataNode.getCountChild() ;

		// progressMonitor を設定する
		this.measureString0 	= lodFile.getName() ;
		// The progress total is children plus one and already counts one step as done; for
		// example, 8 children gives 9 steps with 1 done.
		this.measureCountAll 	= countLeaf + 1 ;
		this.measureCountCurrent 	= 1 ;

		if( dataRegigter == true )
		{
			// リーフノードからの基準数の取得

			Rect3d rect3d = lodDataNode.getRect3dPoint() ;

			// The box is reported only when it exists and is valid.
			if( rect3d != null && rect3d.isValid() == true ) 
			{
				landReport.report( Reportable.REPORT, "東西 = " + Fmt.fmt( rect3d.minX, DECIMAL_PLACE_5 ) + " " 
															  + Fmt.fmt( rect3d.maxX, DECIMAL_PLACE_5 ) ) ;

				landReport.report( Reportable.REPORT, "南北 = " + Fmt.fmt( rect3d.minY, DECIMAL_PLACE_5 ) + " " 
															  + Fmt.fmt( rect3d.maxY, DECIMAL_PLACE_5 ) ) ;

				landReport.report( Reportable.REPORT, "標高 = " + Fmt.fmt( rect3d.minZ, DECIMAL_PLACE_5 ) + " " 
															  + Fmt.fmt( rect3d.maxZ, DECIMAL_PLACE_5 ) ) ;
			}

			// 地図矩形を設定する（地図原点の調整用）
			if( rect3d.isValid() && appMediator.getOffsetVector() == null )
			{
				// トランクノードを得る

				TrunkScene trunkScene = appMediator.getTrunkScene() ;

				if( trunkScene != null )
				{
					// 地図矩形を設定する（地図原点の調整用）

					trunkScene.addMapRectangle( rect3d, false ) ;
				}
			}

			// 名前の設定

			String name ;

			// Without fileInit the name is the file name with its extension stripped, and stripped
			// once more when ".0000" remains after position 0; for example, "area.0000.lod"
			// becomes "area.0000" and then "area".
			if( fileInit != null )
			{
				/*
				 *  ドロップでファイル指定された場合
				 */

				name = fileInit.getParentFile().getName() ;
			}
			else
			{
				name = StringUtil.getBodyName( lodFile.getName() ) ;
				
				// "*.0000.lod" の場合は ".0000" も取り除く
				if( name.indexOf( ".0000" ) > 0 )
				{
					name = StringUtil.getBodyName( name ) ;
				}
			}

			// LOD標準の読み込み処理

			/*
			 *  LODMediator1 の生成
			 */				

			LODMediator0 lodMediator = appMediator.getLodMediator0() ;

			// zipMultiInput is null for the folder layout. The new mediator is added to the shared
			// LODMediator0 before its operation tree is built and added to the DataManager tree
			// model.
			LODMediator1 lodMediator1 =
					new LODMediator1( lodDataNode, name, zipMultiInput, lodMediator, appMediator ) ;		

			lodMediator.addLodMediator1( lodMediator1 ) ;
			
			/*
			 * 「操作」ノードの生成処理
			 */				

			DataManager dataManager = appMediator.getDataManager() ;

			// "操作ノード" を生成して追加する

			dataManager.addLodNode(
				lodMediator1.createOperatoinTree
					(
					name ,
					lodMediator ,
					dataManager.getDefaultTreeModel() 
					) ) ;
		}

		// The node is returned whether or not it was registered.
		return lodDataNode ;
	}

	
	/**
	 * カレントディレクトリにある "*.0000.lod" ファイルを読み込む
	 */

	public static final void readFileInWorkingDirectory( AppMediator appMediator )
	{
		// "." resolves against the process working directory.
		File thisDirectory = new File( "." ) ;

		if( thisDirectory.isDirectory() == false )
		{
			Chk.wrt( "LODReadLodAction::readFileInWorkingDirectory not directory " + thisDirectory.getAbsolutePath() ) ;
			return ;
		}

		File[] files = thisDirectory.listFiles() ;
		
		if( files == null )
		{
			Chk.wrt( "LODReadLodAction::readFileInWorkingDirectory null file " + thisDirectory.getAbsolutePath() ) ;
			return ;
		}

		ArrayList<File> arrayList = new ArrayList<File>( files.length ) ;

		for( int count = 0; count < files.length; count ++ )
		{
			String fileName = files[ count ].getName() ;
			
			int index = fileName.lastIndexOf( ".0000.lod" ) ;
			
			if( index >= 0 )
			{
				// The 9 is the length of ".0000.lod", so the match must be a suffix: "a.0000.lod"
				// has length 10 and index 1, which is accepted, while "a.0000.lod.bak" is
				// rejected.
				if( fileName.length() - 9 == index )
				{
					arrayList.add( files[ count ] ) ;
				}
			}
		}

		if( arrayList.isEmpty() == true ) return ;
		
		Object[] objs = arrayList.toArray() ;

		File[] openFiles = new File[ objs.length ] ;
		// toArray yields Object[], so the elements are copied into a File[] for spawn.
		System.arraycopy( objs, 0, openFiles, 0, objs.length );

		// A fresh instance with no fileInit, so there is no license check and no dialog, and each
		// file is named from its own file name.
		LODReadLodAction lodReadLodAction = new LODReadLodAction( MENU_NAME_0, appMediator ) ;
		
		lodReadLodAction.spawn( openFiles ) ;
	}
}
