/*
 * Renders every DXF file in a chosen folder into a raster image and saves it as PNG, TIF or JPG,
 * each with a world file. processDialog or processDialogForBatch first checks the licence and
 * prepares the shared dialog. process00 then reads the folders from that dialog and walks the DXF
 * files one by one, reporting progress and stopping on cancel. For each file, process02 takes the
 * map sheet from the file name and reads the DXF. It draws onto either a matching source JPG or a
 * blank white canvas, mapping sheet coordinates to pixels with an affine matrix.
 */
package ixdefen.main.dxf;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.jpg.JPGFileUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class DXFToImage0Action extends WelraTroAction{

	private static final long serialVersionUID = 1L;
	/**
	 * Passed to the base action and to the dialog as its title, and used in licence warnings
	 * through menuName.
	 */
	private static final String MENU_NAME = "DXFから画像作成";

	//---------------------------------------------------------------------------
	// 画像の大きさ
	//---------------------------------------------------------------------------
	private static final int IMAGE_SIZE_X   = 4000;
	/**
	 * Size of the blank canvas used only when no source image is read; the pixel mapping always
	 * uses the real size of whichever image is drawn on.
	 */
	private static final int IMAGE_SIZE_Y   = 3000;

	/**
	 * Created on first use and then reused, so earlier settings survive between runs; process01
	 * and process02 read their folders and options from it, so one of the dialog methods must run
	 * first.
	 */
	private DXFToImage0Dialog dxfToImage0Dialog;

	//=========================================================================
	// コンストラクタDXF画像作成
	//=========================================================================
	public DXFToImage0Action(boolean multiFlag, AppMediator appMediator){
		super(MENU_NAME, multiFlag, appMediator);
	}

	//=========================================================================
	// ライセンスの有無のチェック
	//=========================================================================
	private void processCheckLicense(){
		// AEROTECは無条件でライセンスあり
		if(OptOpt.optionAerotech()){
			// This method only ever sets hasLicense to true, never back to false; either check
			// alone is enough.
			hasLicense = true;
		}
		// 正規にライセンスが設定されている場合
		if(AppOpt.isLicenseOK()){
			hasLicense = true;
		}
	}

	//=========================================================================
	// ダイアログを表示DXF画像作成
	//=========================================================================
	@Override
	public boolean processDialog(){
		// The licence is checked before the dialog opens, so the warning below appears before any
		// input is taken.
		processCheckLicense();

		// ライセンスが設定されていなかったら警告を表示
		if(!hasLicense){
			// A missing licence does not stop the action; the user is warned and processing still
			// goes ahead.
			appMediator.showWarningDialog(
					menuName,
					"ライセンスが設定されていないので、一部改変します");
		}

		//---------------------------------------------------------------------------
		// ダイアログを表示
		//---------------------------------------------------------------------------
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog over the main frame; later calls
		// only re-initialize it, so the user's window position is kept.
		if(dxfToImage0Dialog == null){
			dxfToImage0Dialog = new DXFToImage0Dialog(MENU_NAME, className, null, appMediator);
			dxfToImage0Dialog.initialize();
			dxfToImage0Dialog.pack();
			dxfToImage0Dialog.setLocationToCenter(landFrame);
		}
		else{
			dxfToImage0Dialog.initialize();
		}
		dxfToImage0Dialog.setVisible(true);
		// Cancelling the dialog returns false, and none of the folder checks below run.
		if(!dxfToImage0Dialog.isOK()){
			return false;
		}

		// OKボタンが押された場合の処理(入力フォルダ)
		String openDxf = dxfToImage0Dialog.getOpenDxf();
		// A null or empty input folder is rejected here, before any file system checks.
		if(openDxf == null || openDxf.length() == 0){
			landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
			return false;
		}
		File openDxfDir = new File(openDxf);
		if(openDxfDir.exists() == false){
			landReport.report(Reportable.WARNING, "フォルダ[" + openDxf + "]がありません");
			return false;
		}
		if(openDxfDir.isDirectory() == false){
			landReport.report(Reportable.WARNING, "フォルダ[" + openDxf + "]はフォルダではありません");
			return false;
		}
		// listFiles returns null on an I/O error and an empty array for an empty folder, and both
		// are rejected; whether any file is a DXF is checked later.
		File[] files = openDxfDir.listFiles();
		if(files == null || files.length == 0){
			landReport.report(Reportable.WARNING, "フォルダ[" + openDxf + "]にファイルがありません");
			return false;
		}

		// OKボタンが押された場合の処理(読込JPGフォルダ)
		String openJpg = dxfToImage0Dialog.getOpenJpg();
		// The JPG source folder is optional; when it is blank, every DXF is drawn on a white
		// canvas instead.
		if(openJpg != null && openJpg.length() > 0){
			File openJpgDir = new File(openJpg);
			if(openJpgDir.exists() == false){
				landReport.report(Reportable.WARNING, "フォルダ[" + openJpg + "]がありません");
				return false;
			}
			if(openJpgDir.isDirectory() == false){
				landReport.report(Reportable.WARNING, "フォルダ[" + openJpg + "]はフォルダではありません");
				return false;
			}
		}

		return true;
	}

	//=========================================================================
	// ダイアログを表示(バッチ用)DXF画像作成
	//=========================================================================
	public void processDialogForBatch(File openDir, Reportable batch){
		// Unlike processDialog, this batch variant shows no licence warning, never opens the
		// dialog and checks no folders; it only prepares the dialog state for the given folder.
		processCheckLicense();

		// ダイアログを表示
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if(dxfToImage0Dialog == null){
			// On first use openDir goes to the constructor; on reuse, updateIni applies it before
			// initialize, so the new folder is in place when the settings reload.
			dxfToImage0Dialog = new DXFToImage0Dialog(MENU_NAME, className, openDir, appMediator);
			dxfToImage0Dialog.initialize();
			dxfToImage0Dialog.pack();
			dxfToImage0Dialog.setLocationToCenter(landFrame);
		}
		else{
			dxfToImage0Dialog.updateIni(true, openDir);
			dxfToImage0Dialog.initialize();
		}
	}

	//=========================================================================
	// 処理DXF画像作成
	//=========================================================================
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo suggestInfo, Rect3d limitRect3d){
		// Always returns true; problems inside process01 show up only as report warnings, not in
		// the return value.
		process01(checkInfo, suggestInfo, limitRect3d);
		return true;
	}

	private void process01(CheckInfo checkInfo, CheckInfo suggestInfo, Rect3d limitRect3d){
		// Unlicensed runs are reported but not stopped.
		if(!hasLicense){
			landReport.report(Reportable.WARNING, menuName + " - " + "ライセンスが設定されていません");
		}
		
		//---------------------------------------------------------------------------
		// DXFファイルを準備
		//---------------------------------------------------------------------------
		String openDxf = dxfToImage0Dialog.getOpenDxf();
		// If no DXF files are found, the run ends quietly with nothing written; the listing
		// utility is given the report to record its own messages.
		File[] openDxfFiles = DXFFileUtil.listupDxfFiles(new File(openDxf), landReport);
		if(openDxfFiles == null || openDxfFiles.length == 0){
			return;
		}

		//---------------------------------------------------------------------------
		// 読込JPGファイルを準備
		//---------------------------------------------------------------------------
		File openJpgDir = null;
		String openJpg = dxfToImage0Dialog.getOpenJpg();
		if(openJpg != null && openJpg.length() > 0){
			openJpgDir = new File(openJpg);
		}
		File[] openJpgFiles = null;
		if(openJpgDir != null){
			openJpgFiles = JPGFileUtil.listupJpgFiles(openJpgDir, landReport);
			if(openDxfFiles == null || openDxfFiles.length == 0){
				return;
			}
		}

		//---------------------------------------------------------------------------
		// 内側を塗りつぶすかを取得
		//---------------------------------------------------------------------------
		landReport.report(Reportable.REPORT, "内側を塗りつぶす = " + dxfToImage0Dialog.isFill2D());

		//---------------------------------------------------------------------------
		// 保存フォルダ(PNGファイル)
		//---------------------------------------------------------------------------
		File savePngDir = null;
		// Each save folder is optional, but one that is given and invalid aborts the whole run
		// before any file is processed. If all three are blank, files are drawn but nothing is
		// saved.
		String savePng = dxfToImage0Dialog.getSavePng();
		if(savePng != null && savePng.length() > 0){
			savePngDir = new File(savePng);
			if(savePngDir.exists() == false){
				landReport.report(Reportable.WARNING, "PNG保存フォルダ[" + savePng + "]がありません");
				return;
			}
			if(savePngDir.isDirectory() == false){
				landReport.report(Reportable.WARNING, "PNG保存フォルダ[" + savePng + "]はフォルダではありません");
				return;
			}
		}

		//---------------------------------------------------------------------------
		// 保存フォルダ(TIFファイル)
		//---------------------------------------------------------------------------
		File saveTifDir = null;
		String saveTif = dxfToImage0Dialog.getSaveTif();
		if(saveTif != null && saveTif.length() > 0){
			saveTifDir = new File(saveTif);
			if(saveTifDir.exists() == false){
				landReport.report(Reportable.WARNING, "TIF保存フォルダ[" + saveTif + "]がありません");
				return;
			}
			if(saveTifDir.isDirectory() == false){
				landReport.report(Reportable.WARNING, "TIF保存フォルダ[" + saveTif + "]はフォルダではありません");
				return;
			}
		}

		//---------------------------------------------------------------------------
		// 保存フォルダ(JPGファイル)
		//---------------------------------------------------------------------------
		File saveJpgDir = null;
		String saveJpg = dxfToImage0Dialog.getSaveJpg();
		if(saveJpg != null && saveJpg.length() > 0){
			saveJpgDir = new File(saveJpg);
			if(saveJpgDir.exists() == false){
				landReport.report(Reportable.WARNING, "JPG保存フォルダ[" + saveJpg + "]がありません");
				return;
			}
			if(saveJpgDir.isDirectory() == false){
				landReport.report(Reportable.WARNING, "JPG保存フォルダ[" + saveJpg + "]はフォルダではありません");
				return;
			}
		}

		//---------------------------------------------------------------------------
		// DXFファイルについてループ
		//---------------------------------------------------------------------------
		super.measureCountAll = openDxfFiles.length;
		// The progress total counts every listed file, including any skipped later for a wrong
		// extension.
		for(int i = 0; i < openDxfFiles.length; i++){
			// 経過表示文字列を編集
			super.measureCountCurrent = i;
			// Builds the progress text shown to the user, for example "3 / 10 sheet.dxf" for index
			// 2 of ten files.
			super.measureString0 = (i + 1) + " / " + openDxfFiles.length + " " + openDxfFiles[i].getName();

			// 拡張子がdxfかチェック
			if(StringUtil.isSameExtension(openDxfFiles[i].getName(), "dxf")){
				File srcImageFile = null;
				if(openJpgFiles != null){
					// Pairs the DXF with the JPG of the same base name; with no match srcImageFile
					// stays null and process02 falls back to a blank canvas.
					srcImageFile = TFWDataUtil.selectSameBodyName(openDxfFiles[i], openJpgFiles);
				}
				process02(openDxfFiles[i], srcImageFile, savePngDir, saveJpgDir, saveTifDir, limitRect3d);
				appMediator.showReportLastRow();
				// Cancel is checked only after a file is fully drawn and saved, so the current
				// file always finishes.
				if(measureCanceled == true){
					return;	// キャンセルされた
				}
			}
		}
	}

	//=========================================================================
	// ファイルを処理DXF画像作成
	//=========================================================================
	private void process02(File dxfFile, File srcImageFile,
			File pngDir, File jpgDir, File tifDir, Rect3d limitRect3d){

		//---------------------------------------------------------------------------
		// ファイル名から図郭を復元
		//---------------------------------------------------------------------------
		Rect2d rect2dSheet = SheetUtil.getSheetRect2500(dxfFile.getName());
		// The sheet extent comes only from the file name at map level 2500; a name that gives no
		// sheet skips this file with a warning.
		if(rect2dSheet == null){
			landReport.report(Reportable.WARNING, dxfFile.getName() + "のファイル名が地図情報レベル2500の図郭が特定できません");
			return;
		}
		Chk.wrt("DXFToImage0Action::process02 rect2dSheet " + rect2dSheet);

		//---------------------------------------------------------------------------
		// DXFファイルを読み込む
		//---------------------------------------------------------------------------
		DXFData data = DXFReadUtil.readDxfFileWithoutDisplay(dxfFile, appMediator);
		// A DXF that fails to read is skipped silently here; the rest of the folder still runs.
		if(data == null){
			return;
		}

		//---------------------------------------------------------------------------
		// 原画像ファイルを読み込む
		//---------------------------------------------------------------------------
		BufferedImage srcImage = null;
		if(srcImageFile != null){
			srcImage = ImageUtil.readImageFile(srcImageFile, landReport);
		}
		if(srcImage == null){
			// The fallback canvas is 4000 by 3000 RGB, painted white pixel by pixel, because a new
			// TYPE_INT_RGB image starts black.
			srcImage = new BufferedImage(IMAGE_SIZE_X, IMAGE_SIZE_Y, BufferedImage.TYPE_INT_RGB);
			// 背景を白
			for(int x = 0; x < IMAGE_SIZE_X; x++){
				for(int y = 0; y < IMAGE_SIZE_Y; y++){
					srcImage.setRGB(x, y, 0xFFFFFFFF);
				}
			}
		}

		//---------------------------------------------------------------------------
		// 読み込んだ画像に描画する準備
		//---------------------------------------------------------------------------
		Graphics2D g2d = srcImage.createGraphics();
		// The matrix below maps the sheet's top-left corner to pixel (0,0), its bottom-left to
		// (0,sizeY) and its top-right to (sizeX,0), flipping Y because image rows grow downward.
		// For example, with a sheet spanning 0 to 2000 in X and 0 to 1500 in Y on a 4000 by 3000
		// canvas, the point (1000,750) lands at pixel (2000,1500).
		int sizeX = srcImage.getWidth();
		int sizeY = srcImage.getHeight();
		Chk.wrt("DXFToImage0Action::process02 sizeX=" + sizeX);
		Chk.wrt("DXFToImage0Action::process02 sizeY=" + sizeY);

		//---------------------------------------------------------------------------
		// 図郭の範囲を画像の大きさに変換するアフィン変換(2D)
		//---------------------------------------------------------------------------
		double[][] matrix2d = Geom2d.getMatrix(
				rect2dSheet.minX, rect2dSheet.maxY,
				rect2dSheet.minX, rect2dSheet.minY,
				rect2dSheet.maxX, rect2dSheet.maxY,
				0.0, 0.0,
				0.0, sizeY,
				sizeX, 0.0);

		//---------------------------------------------------------------------------
		// 内側を塗りつぶす
		//---------------------------------------------------------------------------
		if(dxfToImage0Dialog.isFill2D()){
			// Filling runs before drawing so that outlines are painted on top of the filled areas
			// rather than hidden by them.
			data.fill2D(rect2dSheet, matrix2d, null, g2d);
		}

		//---------------------------------------------------------------------------
		// DXFを描画
		//---------------------------------------------------------------------------
		data.draw2D(rect2dSheet, false, matrix2d, null, g2d);

		//---------------------------------------------------------------------------
		// 編集した画像をPNGファイルに保存
		//---------------------------------------------------------------------------
		String bodyName = StringUtil.getBodyName(dxfFile.getName());
		// Each format is saved independently from the same drawn image, and the output name is the
		// DXF's base name with a new extension.
		if(pngDir != null){
			File pngFile = new File(pngDir, bodyName + ".png");
			if(ImageUtil.saveImageFile(srcImage, pngFile, landReport) == true){
				landReport.reportSave(pngFile);
				// The world file is written only after the image saves successfully, using the
				// sheet extent and the pixel size, so it matches the same mapping as the matrix.
				TFWDataUtil.writeWorldFile(pngFile, rect2dSheet, sizeX, sizeY, landReport);
			}
		}

		//---------------------------------------------------------------------------
		// 編集した画像をTIFファイルに保存
		//---------------------------------------------------------------------------
		if(tifDir != null){
			// The TIF gets the same pixels and the same world-file extent as the PNG.
			File tifFile = new File(tifDir, bodyName + ".tif");
			if(ImageUtil.saveImageFile(srcImage, tifFile, landReport) == true){
				landReport.reportSave(tifFile);
				TFWDataUtil.writeWorldFile(tifFile, rect2dSheet, sizeX, sizeY, landReport);
			}
		}

		//---------------------------------------------------------------------------
		// 編集した画像をJPGファイルに保存
		//---------------------------------------------------------------------------
		if(jpgDir != null){
			// The JPG is saved last from the same image, with its own world file written only on
			// success.
			File jpgFile = new File(jpgDir, bodyName + ".jpg");
			if(ImageUtil.saveImageFile(srcImage, jpgFile, landReport) == true){
				landReport.reportSave(jpgFile);
				TFWDataUtil.writeWorldFile(jpgFile, rect2dSheet, sizeX, sizeY, landReport);
			}
		}
	}

}
