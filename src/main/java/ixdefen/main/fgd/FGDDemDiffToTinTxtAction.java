/*
 * Checks the heights of a TIN read from text files against grid points of an elevation model, and
 * records each height difference. processDialog gathers the settings through a dialog that is kept
 * between runs, and process00 passes control to process01. process01 resolves the input path
 * either into a list of text files or into one file, and calls process02 for each tile that loads.
 * process02 opens the elevation source and takes its grid points inside the tile's bounding
 * rectangle. For each point where the TIN gives a height, it adds an entry to the check list and,
 * when an output path is set, to a DXF file. process00 relies on processDialog having created and
 * confirmed the dialog, because later steps read their inputs from it.
 */
package ixdefen.main.fgd;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;


public class FGDDemDiffToTinTxtAction extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME_0 = "TIN(.txt)の標高チェック";
	public static final String MENU_NAME_1 = "数値標高モデルでTIN(.txt)チェック";

	/**
	 * Created on the first processDialog call and reused later, so process01 and process02 assume
	 * it is not null.
	 */
	private FGDDemDiffToTinTxtDialog fgdDemDiffToTinTxtDialog;


	private static final String LAYER_NAME_FGD  = "基盤地図情報数値標高";
	private static final String LAYER_NAME_DIFF  = "標高差";


	public FGDDemDiffToTinTxtAction( String menuName,boolean hasLicense, AppMediator appMediator )
	{
		super(menuName,hasLicense, appMediator);
	}

	@Override
	public boolean processDialog()
	{
		// Without a license the user can still continue after confirming, and declining cancels
		// the action.
		if( hasLicense == false ){
			if( appMediator.showConfirmDialog( menuName, "ライセンスが設定されていないので、一部の結果しか出力しません" ) == false ){
				return false;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();
		if( fgdDemDiffToTinTxtDialog == null ){
			fgdDemDiffToTinTxtDialog = new FGDDemDiffToTinTxtDialog( menuName, appMediator );
			fgdDemDiffToTinTxtDialog.initialize();
			fgdDemDiffToTinTxtDialog.pack();
			fgdDemDiffToTinTxtDialog.setLocationToCenter( landFrame );
		} else {
			// A reused dialog is only reinitialized; pack and centering happen once, when it is
			// created.
			fgdDemDiffToTinTxtDialog.initialize();
		}

		fgdDemDiffToTinTxtDialog.setVisible( true );
		if( fgdDemDiffToTinTxtDialog.isOK() == false ) return false;

		return true;
	}

	@Override
	public boolean process00( CheckInfo poutCheckInfo, CheckInfo nbrutCheckInfo, Rect3d openRect3d )
	{
		// nbrutCheckInfo is unused, and the result is true even when process01 stops early at a
		// warning.
		process01( poutCheckInfo, openRect3d );
		return true;
	}


	private void process01( CheckInfo poutCheckInfo, Rect3d openRect3d )
	{
		// In this mode the input path becomes a list of text files, and problems go to the report
		// instead of dialogs.
		if( fgdDemDiffToTinTxtDialog.isFileOrFolderFile() == false ){

			String strIn = fgdDemDiffToTinTxtDialog.getOpenTinTxt();
			if( strIn == null || strIn.length() == 0 ) return;
			File tinFile = new File( strIn );

			if( tinFile.exists() == false ){
				landReport.report( Reportable.WARNING, tinFile.getAbsolutePath() + "がありません" );
				return;
			}

			File[] txtFiles = TXTFileUtil.listupTxtFiles( tinFile, landReport );
			if( txtFiles == null ) return;

			File dxfFile = null;
			String dxfFileName = fgdDemDiffToTinTxtDialog.getSaveDxf();
			// Here the DXF path must already exist and serves as a parent directory, with one .dxf
			// per input named from getBodyName of the text file's name.
			if( dxfFileName != null && dxfFileName.length() > 0 ){
				dxfFile = new File( dxfFileName );
				if( dxfFile.exists() == false ){
					landReport.report( Reportable.WARNING, dxfFile.getAbsolutePath() + "がありません" );
					return;
				}
			}

			File dxfFile0;
			for( int i = 0; i < txtFiles.length; i++ ){

				TriPointTile tile = TINTxtReader.createTriPointTile( txtFiles[i], landReport );
				// A file whose tile fails to load is skipped, and the remaining files are still
				// processed.
				if( tile == null ) continue;


				// Reset on each pass because the variable lives outside the loop.
				dxfFile0 = null;
				if( dxfFile != null ){
					String bodyName = StringUtil.getBodyName( txtFiles[i].getName() );
					dxfFile0 = new File( dxfFile, bodyName + ".dxf" );
				}
				process02( txtFiles[i], tile, dxfFile0, poutCheckInfo, openRect3d );
			}

			return;
		}

		String openTinTxt = fgdDemDiffToTinTxtDialog.getOpenTinTxt();

		if( openTinTxt == null || openTinTxt.length() == 0 ){
			appMediator.showWarningDialog( "入力のTIN(.txt)ファイルが指定されていません" );
			return;
		}
		File tinFile = new File( openTinTxt );

		if( tinFile.exists() == false ){
			appMediator.showWarningDialog( "ファイル[" + openTinTxt + "]がありません" );
			return;
		}
		// This mode needs an existing regular file, and each problem is shown as a warning dialog.
		if( tinFile.isFile() == false ){
			appMediator.showWarningDialog( "ファイル[" + openTinTxt + "]はファイルではありません" );
			return;
		}

		File dxfFile = null;
		String dxfFileName = fgdDemDiffToTinTxtDialog.getSaveDxf();
		if( dxfFileName != null && dxfFileName.length() > 0 ){
			// The extension is compared ignoring case: "out" becomes "out.dxf", "OUT.DXF" is kept,
			// and "out.txt" becomes "out.txt.dxf".
			String extName = StringUtil.getExtension( dxfFileName );
			if( extName == null || extName.compareToIgnoreCase( "dxf" ) != 0 ){
				dxfFileName += ".dxf";
			}
			dxfFile = new File( dxfFileName );
		}

		TriPointTile tile = TINTxtReader.createTriPointTile( tinFile, landReport );
		if( tile == null ){
			return ;
		}

		process02( tinFile, tile, dxfFile, poutCheckInfo, openRect3d );
	}


	private void process02( File tinFile, TriPointTile tile, File dxfFile, CheckInfo poutCheckInfo, Rect3d openRect3d )
	{
		DXFData dxfData = null;
		if( dxfFile != null ){
			Rect3d rect3d = new Rect3d();
			dxfData = new DXFData( rect3d, dxfFile.getName(), dxfFile.getAbsolutePath() );

			dxfData.addLayer( "0", 7,  0 );
			dxfData.addLayer( LAYER_NAME_FGD, 4, 0 );
			dxfData.addLayer( LAYER_NAME_DIFF, 2,   0 );
		}


		File mxlzFile = new File( fgdDemDiffToTinTxtDialog.getOpenXmlZip() );

		// 1m, 5m メッシュはマルチスポーンしない
		boolean isMultiSpawn = true;
		if( fgdDemDiffToTinTxtDialog.isMeshType001()|| fgdDemDiffToTinTxtDialog.isMeshType005() ) isMultiSpawn = false;

		FGDDem2Mediator fgdDemMediator = new FGDDem2Mediator( appMediator );
		// The finally block calls tearDown on every exit, including the early returns after a
		// failed initialize or a null grid.
		try {
			MonitorMulti monitorMulti = new MonitorMulti( this, menuName );
			monitorMulti.spawn( appMediator.getLandFrame() );
			if( fgdDemMediator.initialize( mxlzFile, isMultiSpawn, false, mxlzFile, menuName, true, monitorMulti ) == false ) return;
			if( monitorMulti != null ) monitorMulti.changeMeasureable( this );

			Rect3d rect3d = tile.getRect3d();
			// Only the tile's XY extent is used; grid points that fall inside this rectangle but
			// off the TIN are dropped by getElevationOnTin.
			Rect2d rect2d = new Rect2d( rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY );
			int epsg = fgdDemDiffToTinTxtDialog.getCoordSystemNumber();
			RectGridBL rectGridBL = fgdDemMediator.getRectGridBL( epsg, rect2d );
			if( rectGridBL == null ) return;
			Point3s[] point3s = rectGridBL.getPoint3sXY( epsg, rect2d, true, true );
			if( point3s == null ){ Chk.wrt( "FGDDemDiffToTinTxtAction::process02 zzzzzzzzzzzzzzzzzzzz null point3s" ); return; }
			Chk.wrt( "FGDDemDiffToTinTxtAction::process02 point3s.length = " + point3s.length );
			int points = 0;
			// The point is reused on each pass; only x and y are set, and after a true result its
			// z is read as the TIN height.
			Point3d point3d = new Point3d();
			// An inherited counter reset on each call, so numbering starts again for each tile
			// when several files are processed.
			consecutiveChecked = 0;
			for( int i = 0; i < point3s.length; i++ ){

				point3d.x = point3s[i].x;
				point3d.y = point3s[i].y;

				if( tile.getElevationOnTin( point3d ) ){
					if( dxfData != null ){
						// The model point goes on one layer, and a vertical segment from the model
						// height to the TIN height goes on the difference layer.
						dxfData.addPoint( point3s[i].x, point3s[i].y, point3s[i].z, LAYER_NAME_FGD );
						Polyline3d pline3d = new Polyline3d( 2 );
						pline3d.add( point3s[i].x, point3s[i].y, point3s[i].z );
						pline3d.add( point3s[i].x, point3s[i].y, point3d.z );
						dxfData.addPolyline( pline3d, LAYER_NAME_DIFF );
					}

					if( poutCheckInfo != null ){
						Point3d viewPoint = new Point3d( point3d.x, point3d.y, point3s[i].z );

						Polyline3d pline3d = new Polyline3d( 2 );
						pline3d.add( point3d.x, point3d.y, point3s[i].z );
						pline3d.add( point3d.x, point3d.y, point3d.z );

						consecutiveChecked++;
						// The reported difference is TIN minus model, so a TIN height of 12.5 over
						// a model height of 12.0 gives +0.5.
						poutCheckInfo.addInfo( consecutiveChecked,
							"基盤地図情報の点との標高差 " + Fmt.fmt(point3d.z - point3s[i].z, 3), pline3d, viewPoint, pline3d );
					}
					// Counts matched points whether or not any output is active, and the save
					// report shows this count.
					points++;
				}
			}

			if( dxfFile != null && dxfData != null ){
				// Nothing is written when hasEntity is false, so a tile with no matched points
				// leaves no DXF file.
				if( dxfData.hasEntity() ){

					dxfData.updateDataRect();
					ArrayList<Point3d>[][] swatchsPoint3s = null;
					boolean outputToStdout = hasLicense == false;
					if( dxfData.writeToFile( dxfFile.getAbsolutePath(), swatchsPoint3s, outputToStdout, landReport ) ){
						landReport.reportSave( dxfFile, "参照した基盤地図情報の点数=" + points );
					}
				}
			}
		} finally {
			fgdDemMediator.tearDown();
		}
	}
}
