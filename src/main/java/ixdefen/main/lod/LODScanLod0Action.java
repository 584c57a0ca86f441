/*
 * Checks a .lod file chosen in LODScanLod0Dialog and writes the check results into a DXF file.
 * processDialog shows the dialog, and process00 then runs process01, which validates the path and
 * builds the node through LODReadLodAction.process2 with registration off. process10 creates
 * DXFData over the node's bounding box, has the node add its results down to a stop level, and
 * writes the file. process00 always returns true, and problems appear as warning dialogs.
 */
package ixdefen.main.lod;

import java.io.File;

import ixdefen.file.dxf.DXFData;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 
 * LODファイルをチェックし、結果をDXFファイルに出力する
 * 
 */

public class LODScanLod0Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "LODファイルをチェック";

	/**
	 * Created on the first processDialog call and reused; process01 and process10 read its fields,
	 * so processDialog must have run first.
	 */
	private LODScanLod0Dialog lodScanLod0Dialog;	


	/**
	  * コンストラクタ
	  */
	public LODScanLod0Action( AppMediator appMediator )
	{
		super( MENU_NAME, appMediator ) ;
		hasLicense = true;
	}


	/**
	 * ダイアログを実行する。
	 * 
	 */

	public boolean processDialog()
	{
		LandFrame landFrame = appMediator.getLandFrame() ;

		// The first call initializes, packs and centres the dialog; later calls only re-initialize
		// it.
		if( lodScanLod0Dialog == null )
		{
			lodScanLod0Dialog
				= new LODScanLod0Dialog( MENU_NAME, appMediator ) ;

			lodScanLod0Dialog.initialize() ;
			lodScanLod0Dialog.pack() ;

			lodScanLod0Dialog.setLocationToCenter( landFrame ) ;
		}
		else
		{
			lodScanLod0Dialog.initialize();
		}

		lodScanLod0Dialog.setVisible( true );
		
		if( lodScanLod0Dialog.isOK() == false )
		{
			return false;
		}

		return true;
	}


	/**
	 * チェック処理を実行する。
	 * 
	 */

	public boolean process00 
			( CheckInfo dummyCheckInfo, CheckInfo checkInfo, Rect3d rect3d )
	{
		process01( dummyCheckInfo, checkInfo, rect3d ) ;
		
		return true;
	}


	private void process01
		( CheckInfo dummyCheckInfo, CheckInfo checkInfo, Rect3d rect3d )
	{
		String openLod = lodScanLod0Dialog.getOpenLod() ;

		if( openLod == null || openLod.length() == 0 )
		{
			appMediator.showWarningDialog( ".lodの入力ファイルが指定されていません" ) ;

			return;
		}

		File lodFile = new File( openLod ) ;

		if( lodFile.exists() == false )
		{
			appMediator.showWarningDialog( ".lodのファイル[" + openLod + "]がありません" ) ;

			return;
		}

		if( lodFile.isFile() == false )
		{
			appMediator.showWarningDialog( ".lodのファイル[" + openLod + "]はファイルではありません" ) ;
		}

		LODReadLodAction lodReadLodAction0
			= new LODReadLodAction
					( LODReadLodAction.MENU_NAME_0, appMediator ) ;

		// Passing false builds the node without naming, mediator or tree registration, so the scan
		// leaves the loaded scene unchanged.
		LODDataNode lodDataNode = lodReadLodAction0.process2( lodFile, false ) ;
		
		if( lodDataNode == null )
		{
			appMediator.showWarningDialog
				( MENU_NAME, lodFile + "のリードで問題が発生しました" ) ;
			
			return;
		}

		process10( lodDataNode, dummyCheckInfo ) ;
	}

	
	private void process10( LODDataNode lodDataNode, CheckInfo dummyCheckInfo )
	{
		String saveDxf = lodScanLod0Dialog.getSaveDxf() ;

		// Without a DXF path the method returns silently and writes nothing.
		if( saveDxf == null || saveDxf.length() == 0 )
		{
			return;
		}

		// A missing extension is appended; for example, "out" becomes "out.dxf".
		if( StringUtil.isSameExtension( saveDxf, "dxf" ) == false )
		{
			saveDxf += ".dxf" ;
		}

		File dxfFile = new File( saveDxf ) ;

		// The clone gives DXFData its own box instead of the node's instance.
		Rect3d rect3d = (Rect3d)lodDataNode.getRect3dPoint().clone() ;

		// DXFデータを生成する

		DXFData dxfData
			= new DXFData( rect3d, dxfFile.getName(), dxfFile.getAbsolutePath() ) ;

		int countRead 	= lodScanLod0Dialog.getLevelCount() ;
		int countRead0 	= lodDataNode.getLevelCount() ;
		// The stop level is the file's level count minus the requested count; for example, a file
		// with 6 levels and a request for 4 gives 2.
		int countStop 	= countRead0 - countRead ;
		
		landReport.report
			( Reportable.REPORT, "ダイアログで指定された階層数 = " + countRead ) ;
		landReport.report
			( Reportable.REPORT, "LODファイルの階層数 = " + countRead0 ) ;
		landReport.report
			( Reportable.REPORT, "レポートを停止する階層数 = " + countStop ) ;

		int count = lodDataNode.processCheckRect3dPoint( countStop, dxfData, dummyCheckInfo ) ;

		Chk.wrt( "LODScanLod0Action::process10 count = " + count ) ;
		
		// DXFデータを ファイルに出力する

		dxfData.updateDataRect() ;
		
		// The save is reported only when writeToFile returns true.
		if( dxfData.writeToFile( dxfFile.getAbsolutePath(), null, false, landReport ) == true )
		{
			landReport.reportSave( dxfFile ) ;
		}
	}
}
