/*
 * Reads shapefiles and writes each one again to a chosen destination, then copies the .prj file
 * and writes a .cpg file next to the output. processDialog checks the license state and shows a
 * reusable dialog. process00, process01 and process02 run in that order, and process02 takes
 * either a folder of shapefiles into an output folder or a single file into an output file.
 * convertFile does the read and write for one file and passes the license state to the writer as
 * its last argument.
 */
package ixdefen.main.shp;

import java.io.File;

import ixdefen.file.shp.CPGWriter;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * SHPファイルの属性値の文字コードの変換
 */

public class SHPChangeCharacterCode0Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "シェープファイルの文字コードを変更" ;

	private SHPChangeCharacterCode0Dialog shpChangeCharacterCode0Dialog ;
	
	/**
	 * コンストラクタ
	 * @param hasLicense  boolean
	 * @param appMediator  AppMediator
	 */
	public SHPChangeCharacterCode0Action(boolean hasLicense, AppMediator appMediator)
	{
		super(MENU_NAME, appMediator) ;
		this.hasLicense = hasLicense ;
	}

	/**
	 * ダイアログ表示
	 */
	public boolean processDialog()
	{
		// A globally set license turns the flag on for this action; nothing shown turns it back
		// off.
		if (AppOpt.isLicenseOK()) hasLicense = true ;	// ライセンスが設定済み
		if (! hasLicense)
		{
			// Without a license the user must accept the altered output; declining stops before
			// the dialog.
			if (! appMediator.showConfirmDialog(MENU_NAME,  "ライセンスが設定されていないので、一部のデータを改変します"))
			{
				return false ;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame() ;
		if (shpChangeCharacterCode0Dialog == null)
		{
			shpChangeCharacterCode0Dialog = new SHPChangeCharacterCode0Dialog(MENU_NAME, appMediator) ;
			shpChangeCharacterCode0Dialog.initialize() ;
			shpChangeCharacterCode0Dialog.pack() ;
			shpChangeCharacterCode0Dialog.setLocationToCenter(landFrame) ;
		}
		else
		{
			shpChangeCharacterCode0Dialog.initialize() ;
		}
		shpChangeCharacterCode0Dialog.setVisible(true) ;
		if (! shpChangeCharacterCode0Dialog.isOK()) return false ;
		
		return true ;
	}

	/**
	 * 順番処理１
	 * @param c1  CheckInfo
	 * @param c2  CheckInfo
	 * @param loadedRect  Rect3d
	 * @return boolean
	 */
	public boolean process00(CheckInfo c1, CheckInfo c2, Rect3d loadedRect)
	{
		// Returns true whatever happens; failures are only written to the report.
		process01(c1, c2, loadedRect) ;
		return true ;
	}

	/**
	 * オペレーション
     */
	public void process01(CheckInfo c1, CheckInfo c2, Rect3d loadedRect)
	{
		process02(c1, c2, loadedRect) ;
	}

	/**
	 *入力からオペレーション
	 */
	public void process02(CheckInfo c1, CheckInfo c2, Rect3d loadedRect)
	{
		// When isFileOrFolderFile is false, both input and output are folders.
		if (! shpChangeCharacterCode0Dialog.isFileOrFolderFile())   // 入力：フォルダ	出力：フォルダ
		{
			String openShp = shpChangeCharacterCode0Dialog.getOpenShp() ;
			if (openShp == null || openShp.length() == 0)
			{
				landReport.report(Reportable.REPORT, "入力フォルダが指定されていません") ;
				return ;
			}
			File openFolder = new File(openShp) ;
			if (! openFolder.exists())
			{
				landReport.report(Reportable.REPORT, "フォルダ" + "[" + openShp + "]" + "がありません") ;
				return ;
			}
			if (! openFolder.isDirectory())
			{
				landReport.report(Reportable.REPORT, "フォルダ" + "[" + openShp + "]" + "はフォルダではありません") ;
				return ;
			}
			File[] openFiles = SHPUtil.listupShpFiles(openFolder,landReport) ;
			if (openFiles == null) return ;
			
			String saveShp = shpChangeCharacterCode0Dialog.getSaveShp() ;
			File saveFolder = null ;
			// The output folder is optional; when it is left empty, saveFolder stays null and new
			// File(null, name) yields a path relative to the working directory.
			if (saveShp != null && saveShp.length() > 0)
			{
				saveFolder = new File(saveShp) ;
				if (! saveFolder.exists())
	            {
					//   「SHP出力のフォルダ[＊＊＊＊＊＊＊＊]がありません」
					landReport.report(Reportable.REPORT, "SHP出力の" + "フォルダ" + "[" + saveFolder.getAbsolutePath() + "]" + "がありません") ;
					return ;
	            }
			}
			
			File saveFile ;
			// Every listed file is converted; the cancel flag is not checked inside this loop.
			for (int i = 0; i < openFiles.length; ++ i)
			{
				saveFile = new File(saveFolder, openFiles[i].getName()) ;
				convertFile(openFiles[i], saveFile, c1, c2, loadedRect) ;
			}
			if (measureCanceled) return ;
			return ;
		}

		// 入力：ファイル　出力：ファイル
		
		String openShp = shpChangeCharacterCode0Dialog.getOpenShp() ;
		if (openShp == null || openShp.length() == 0)
		{
			landReport.report(Reportable.REPORT, "入力ファイルが指定されていません") ;
			return ;
		}

		File openFile = new File(openShp) ;
		if (! openFile.exists())
		{
			landReport.report(Reportable.REPORT, "ファイル" + "[" + openShp + "]" + "がありません") ;
			return ;
		}
		if (! openFile.isFile())
		{
			landReport.report(Reportable.REPORT, "ファイル" + "[" + openShp + "]" + "はファイルではありません") ;
			return ;
		}
		landReport.report(Reportable.REPORT, "入力ファイル" + " " + openFile.getAbsolutePath()) ;
		
		File saveFile = null ;
		String saveShp = shpChangeCharacterCode0Dialog.getSaveShp() ;
		if (saveShp != null && saveShp.length() > 0)
		{
			// A missing extension is added, so "out" becomes "out.shp".
			if (! StringUtil.isSameExtension(saveShp, "shp"))
			{
				saveShp += "." + "shp" ;
			}
			saveFile = new File(saveShp) ;
		}

		convertFile(openFile, saveFile, c1, c2, loadedRect) ;
	}

	/**
	 * 文字コード変換実行
	 * @param openShp  File
	 * @param saveFile  File
     * @param c1  CheckInfo
     * @param c2  CheckInfo
	 * @param loadedRect  Rect3d
	 */
	private void convertFile(File openShp, File saveFile, CheckInfo c1, CheckInfo c2, Rect3d loadedRect)
	{
		// measureString1 is the progress text; it is set before reading and changed before saving.
		measureString1 = "リード" + " " + openShp.getAbsolutePath() ;
		SHPData shpData = SHPReadUtil.readShapeFile(openShp, landReport, appMediator.getLandFrame()) ;
		if (shpData == null) return ;

		// Writes the JVM default file encoding through Chk.wrt.
		Chk.wrt("SHPChangeCharacterCode0Action::process03 string = " +  System.getProperty("file.encoding")) ;

		measureString1 = "保存" + " " + openShp.getAbsolutePath() ;
		int nRecs = shpData.getRecordCountAlive() ;
		boolean resultFile = ! hasLicense ; // ライセンスが無いならば一部のデータを改変

		// The .prj copy and .cpg file are written only after writeShpFile returns true.
		if (SHPWriteUtil.writeShpFile(shpData, saveFile, landReport,
			 "レコード数" + "=" + Fmt.insertComma(nRecs), resultFile)) // レコード数=＊＊＊＊
		{
			PRJWriter.copyPrjFile(openShp, saveFile, landReport) ;
			CPGWriter.writeCpgFile(saveFile, landReport) ;
		}   
	}
}
