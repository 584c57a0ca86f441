/*
 * Builds LEM files from a folder of TIFF images: each image is placed on the 1:2500 sheet named by
 * its file name, and for every output folder the user chose, one LEM is written. Its heights are
 * the red, green or blue value, or the hue, of each pixel divided by 10. processDialog validates
 * the dialog input. process00 runs the whole batch, which first checks every chosen output folder
 * and then handles the images one by one. Images whose size differs from the dialog's, or whose
 * name gives no sheet, are skipped with a warning.
 */
package ixdefen.main.lem;

import java.awt.image.BufferedImage;
import java.io.File;

import ixdefen.check.PointChecker;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.lem.LEMSaveUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

/**
*  ＴＩＦからＬＥＭ作成
*/
public class LEMConvertFromTiffAction
	extends WelraTroAction
{
	private static final String MENU_NAME = "TIFFからlem作成";
	private static final int MAP_LEVEL = 2500;
	/**
	 * Passed to each PointChecker as its points-per-tile setting.
	 */
	private static final int POINT_PER_TILE = 30;

	/**
	 * These four indices both position the output folders in folderSave and fileSave and select
	 * the channel in createPointChecker, so folder i always receives channel i.
	 */
	private static final int SAVE_LEM_R = 0;
	private static final int SAVE_LEM_G = 1;
	private static final int SAVE_LEM_B = 2;
	private static final int SAVE_LEM_H = 3;

	private LEMConvertFromTiffDialog lemConvertFromTiffDialog;

	public LEMConvertFromTiffAction( AppMediator appMediator )
	{
		super( MENU_NAME, appMediator );
	}

	/**
	 * Returns false on cancel or when the input folder is missing, not a folder, or empty; it does
	 * not check that any file is a TIFF.
	 */
	public boolean processDialog(){

		super.measureInitialize();
		LandFrame lf = appMediator.getLandFrame();

		if( lemConvertFromTiffDialog == null ){
			lemConvertFromTiffDialog = new LEMConvertFromTiffDialog( MENU_NAME, appMediator );
			lemConvertFromTiffDialog.initialize();
			lemConvertFromTiffDialog.pack();
			lemConvertFromTiffDialog.setLocationToCenter( lf );
		}else {
			lemConvertFromTiffDialog.initialize();
		}
		// ダイアログ呼び出し
		lemConvertFromTiffDialog.show();
		if( !lemConvertFromTiffDialog.isOK() ) return false;	// ダイアログでキャンセルされた場合、中断

		// 入力フォルダのダイアログ入力
		String folderOpenTif = lemConvertFromTiffDialog.getOpenTif();
		if( folderOpenTif == null || folderOpenTif.length() == 0 ){
			appMediator.showWarningDialog( "入力フォルダが指定されていません" );
			return false;
		}
		File folder = new File( folderOpenTif );
		if( !folder.exists() ){
			appMediator.showWarningDialog( "フォルダ[" + folderOpenTif + "]がありません" );
			return false;
		}
		if( !folder.isDirectory() ){
			appMediator.showWarningDialog( "フォルダ[" + folderOpenTif + "]はフォルダではありません" );
			return false;
		}
		File[] files = folder.listFiles();
		if( files == null || files.length == 0 ){
			appMediator.showWarningDialog( "フォルダ[" + folderOpenTif + "]にファイルがありません" );
			return false;
		}
		return true;
	}

	/**
	 * Returns true whatever process01 finds or skips.
	 */
	public boolean process00( CheckInfo chkLines, CheckInfo chkTemps, Rect3d rect3dPoint ){

		process01( chkLines, chkTemps, rect3dPoint );

		return true;
	}

	private void process01( CheckInfo chkLines, CheckInfo chkTemps, Rect3d rect3dPoint ){

		// ＴＩＦファイルリスト
		String folderOpenTif = lemConvertFromTiffDialog.getOpenTif();
		File folder = new File( folderOpenTif );
		File[] files = TIFFileUtil.listupTifFiles( folder, landReport );
		if( files == null ) return;

		// ＬＥＭ保存フォルダリスト
		String[] folderSave = new String[4];
		folderSave[SAVE_LEM_R] = lemConvertFromTiffDialog.getSaveLemR();
		folderSave[SAVE_LEM_G] = lemConvertFromTiffDialog.getSaveLemG();
		folderSave[SAVE_LEM_B] = lemConvertFromTiffDialog.getSaveLemB();
		folderSave[SAVE_LEM_H] = lemConvertFromTiffDialog.getSaveLemH();

		File[] fileSave = new File[folderSave.length];
		for( int i = 0; i < folderSave.length; i++ ){
			// A blank folder leaves a null entry, and that channel is skipped for every image.
			if( folderSave[i] == null || folderSave[i].length() <= 0 ) continue;
			fileSave[i] = new File( folderSave[i] );
			// A single missing folder stops the run before any image is read.
			if( !fileSave[i].exists() ){
				appMediator.showWarningDialog( "LEMを保存するフォルダ「"
						+ fileSave[i].getAbsolutePath() + "」がありません" );
				return;
			}
		}

		// ＴＩＦ、ＬＥＭ複合処理
		measureCountAll = files.length;
		for( int i = 0; i < files.length; i++ ){
			measureCountCurrent = i;
			measureString0 = ((i+1) + " / " + files.length + " " + files[i].getName());
			process02( files[i], fileSave, chkLines, chkTemps, rect3dPoint );
		}
	}

	private void process02( File fileIn, File[] fileSave, CheckInfo chkLines, CheckInfo chkTemps, Rect3d rect3dPoint ){

		BufferedImage img = ImageUtil.readImageFile( fileIn, landReport );
		if( img == null ) return;
		int bw = img.getWidth();
		int bh = img.getHeight();
		// Pixel size is taken to be gridSize, so the image must match the dialog's dimensions
		// exactly; otherwise the file is skipped.
		if( bw != lemConvertFromTiffDialog.getImageWidth() || bh != lemConvertFromTiffDialog.getImageHeight() ){
			landReport.report( Reportable.WARNING, fileIn.getName() + "のサイズ　幅="
					+ bw + " 高さ=" + bh + "はダイアログの指定サイズと異なります" );
			return;
		}

		// The sheet code is the file's body name with hyphens removed, so a body "ab-12" gives
		// "ab12".
		String um = StringUtil.removeAny( StringUtil.getBodyName( fileIn.getName() ), '-' );
		Rect2d rect2d = SheetUtil.getSheetRect( um, MAP_LEVEL );
		if( rect2d == null ){
			landReport.report( Reportable.WARNING,
				fileIn.getName() + "のファイル名から図郭の範囲が特定できません" );
			return;
		}

		String ldaName = Fmt.fmtZero( lemConvertFromTiffDialog.getCoordNumber(), 2 ) + um;

		double gridSize = lemConvertFromTiffDialog.getGridSizeDouble();
		// These stay null; for this conversion the heights reach saveLem0 only through
		// pointChecker.
		TriPointTile triPointTileR = null;
		TriPointTile triPointTileG = null;
		TriPointTile triPointTileB = null;
		RectGridXY rectGridXY = null;
		TriPointTile triPointTileH = null;

		// 出力ＬＥＭ数のループ
		for( int i = 0; i < fileSave.length; i++ ){
			if( fileSave[i] == null ) continue;

			// LEM用のポイント配列作成
			PointChecker pointChecker = createPointChecker( i, img, rect2d );
			if( pointChecker == null ) continue;

			// 出力
			LEMSaveUtil.saveLem0( ldaName, rect2d,
					gridSize,
					lemConvertFromTiffDialog.getSurveyDate(),
					lemConvertFromTiffDialog.getModifyDate(),
					triPointTileR, triPointTileG, triPointTileB, rectGridXY, false, triPointTileH,
					pointChecker, 0.0, fileSave[i], appMediator.getLandReport() );
			appMediator.showReportLastRow();

		}//for

	}//process

	private PointChecker createPointChecker( int mode, BufferedImage img, Rect2d rect2d ){

		int bw = img.getWidth();
		int bh = img.getHeight();

		double gridSize = lemConvertFromTiffDialog.getGridSizeDouble();
		double halfGridSize = gridSize / 2.0;
		// Capacity is one point per pixel; the rectangle is cloned so the checker does not share
		// the caller's Rect2d.
		PointChecker pc = new PointChecker( (Rect2d)rect2d.clone(), bw * bh, POINT_PER_TILE );

		// ＴＩＦ取り込み
		for( int pixelY = 0; pixelY < bh; pixelY++ ){
			// Pixel row 0 is the top of the sheet: with maxY=1000 and gridSize=1, row 0 maps to
			// y=999.5 and row 1 to 998.5.
			double pnY = rect2d.maxY - gridSize * pixelY - halfGridSize;
			for( int pixelX = 0; pixelX < bw; pixelX++ ){
				double pnX = rect2d.minX + gridSize * pixelX + halfGridSize;
				int rgb = img.getRGB( pixelX, pixelY );
				// Takes the 8-bit channels from the packed ARGB value returned by getRGB.
				int r = (rgb >> 16) & 0xff;
				int g = (rgb >> 8) & 0xff;
				int b = (rgb >> 0) & 0xff;
				double z = 0;
				switch( mode ){
					case SAVE_LEM_R:
						// Heights are channel/10, so a channel value of 255 becomes 25.5.
						z = (double)r / 10d;
						break;
					case SAVE_LEM_G:
						z = (double)g / 10d;
						break;
					case SAVE_LEM_B:
						z = (double)b / 10d;
						break;
					case SAVE_LEM_H:
						double[] hsv = ColorUtil.rgb2hsv( rgb );
						// Inside the switch, continue moves to the next pixel, so a pixel without
						// HSV gets no point.
						if( hsv == null ) continue;
						z = hsv[0] / 10;
						break;
					default:
						ErrorLog.println( "LEMConvertFromTiffAction::createPointChecker mode=" + mode );
						// An unknown mode yields null, and process02 then skips that output.
						return null;
				}//switch
				pc.addPoint( pnX, pnY, z, null, true );
			}
		}
		return pc;
	}

}//class
