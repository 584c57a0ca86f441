/*
 * Rotates every .jpg in an input folder by 90 degrees and writes each result under the same file
 * name into an output folder. processDialog shows the reused dialog and checks the input path.
 * process01 also requires an existing output folder, then process02 walks the listed files and
 * process03 decodes, rotates pixel by pixel and saves one file. Progress goes through the
 * inherited measure fields, and cancellation is checked after each file.
 */
package ixdefen.main.image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import ixdefen.file.image.ImageFileUtil;
import ixdefen.file.image.ImageUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;

//画像ファイルを90度　回転して保存する
public class ImageRotateFileAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "画像を90度回転";
	private ImageRotateFileDialog imageRotateFileDialog;
	/*------------------------------------------------------------------------------
	 * コンストラクタ
	 * @param appMediator
	*------------------------------------------------------------------------------*/
    public ImageRotateFileAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
    }
	/*------------------------------------------------------------------------------
	 * @return 実行するか
	*------------------------------------------------------------------------------*/
	@Override
	public boolean processDialog() {
		LandFrame landFrame = appMediator.getLandFrame();
		// Created once and reused; later runs only reinitialise it.
		if(imageRotateFileDialog == null){
			imageRotateFileDialog = new ImageRotateFileDialog(MENU_NAME, appMediator);
			imageRotateFileDialog.initialize();
			imageRotateFileDialog.pack();
			imageRotateFileDialog.setLocationToCenter(landFrame);
		}else{
			imageRotateFileDialog.initialize();
		}
		imageRotateFileDialog.setVisible(true);
		if(!imageRotateFileDialog.isOK()){
			return false;
		}
		String openJpg = imageRotateFileDialog.getOpenJpg();
		if(openJpg == null || openJpg.length() == 0){
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return false;
		}
		File openJpgFile = new File(openJpg);
		if(!openJpgFile.exists()){
			appMediator.showWarningDialog("入力フォルダ["
					+openJpgFile
					+"]がありません");			
			return false;
		}
		return true;
	}

	/*------------------------------------------------------------------------------
	 * 実行
	*------------------------------------------------------------------------------*/
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoPart,
			GeoStateEdit drawEdit) {
		process01();
		return true;
	}
	private void process01(){
		String openJpg = imageRotateFileDialog.getOpenJpg();
		if(openJpg == null || openJpg.length() == 0){
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return;
		}
		File openJpgFile = new File(openJpg);
		if(!openJpgFile.exists()){
			appMediator.showWarningDialog("ファイル["
					+openJpg
					+"]がありません");		
			return;
		}
		// Stays null when no output path is given, which the check below turns into a warning; an
		// output path that does not exist stops the run before any file is read.
		File saveJpgFile = null;
		String saveJpg = imageRotateFileDialog.getSaveJpg();
		if(saveJpg != null && saveJpg.length() > 0){
			saveJpgFile = new File(saveJpg);
			if(!saveJpgFile.exists()){
				appMediator.showWarningDialog("フォルダ["
						+saveJpgFile
						+"]がありません");
				return;
			}
		}
		if(saveJpgFile == null){
			appMediator.showWarningDialog("出力フォルダが指定されていません");			
			return;
		}

		process02(openJpgFile, saveJpgFile);
		appMediator.showReportLastRow();
	}
	private void process02(File openJpgFile, File saveJpgFile){
		File[] jpgs = ImageFileUtil.listupImageFiles("jpg", openJpgFile, landReport);
		// An empty array skips the loop and only refreshes the report.
		if(jpgs == null){
			landReport.report(Reportable.WARNING, openJpgFile.getAbsolutePath() + "に.jpgがありません");
			return;
		}
		measureCountAll = jpgs.length;
		for(int xx = 0; xx < jpgs.length; xx++){
			measureCountCurrent = xx;
			measureString0 = (xx + 1) + " / " + jpgs.length + "  " + jpgs[xx].getName();
			File jpg = jpgs[xx];
			process03(jpg, saveJpgFile);
			if(measureCanceled){
			    break;
			}
		}
		
		appMediator.showReportLastRow();
	}
	/***
	 * 変換して保存
	 * @param from 変換元ファイル
	 * @param fromFolder 保存先フォルダ
	 */
	private void process03(File from, File fromFolder){
		
		// Read from the dialog for each file; true selects the first of the two mappings below.
		boolean ccw = imageRotateFileDialog.isRotate090();
		BufferedImage imgOpen;
		try {
			imgOpen = ImageIO.read(from);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// Files that ImageIO cannot decode give null and are skipped without a report; an
		// IOException also skips only this file.
		if(imgOpen == null){
			return;
		}
		int sizeOpenX = imgOpen.getWidth();//右画素数
		int sizeOpenY = imgOpen.getHeight();//下画素数
		// Width and height swap, so a 4x3 source gives a 3x4 result.
		int sizeSaveX = sizeOpenY;//右画素数
		int sizeSaveY = sizeOpenX;//下画素数

		// TYPE_INT_RGB has no alpha channel, so any transparency in the source is dropped.
		BufferedImage imgSave = new BufferedImage(sizeSaveX, sizeSaveY, BufferedImage.TYPE_INT_RGB);
		for(int xx = 0; xx < sizeOpenX; xx++){
			for(int yy = 0; yy < sizeOpenY; yy++){
				int p0 = imgOpen.getRGB(xx, yy);
				// Tracing the 4x3 example (sizeSaveX 3, sizeSaveY 4): with the flag set, source
				// (0,0) goes to (2,0), the top-right corner; otherwise it goes to (0,3), the
				// bottom-left corner.
				if(ccw){
					imgSave.setRGB(sizeSaveX - yy - 1, xx, p0);
				}else{
					imgSave.setRGB(yy, sizeSaveY - xx - 1, p0);
				}
			}
		}
		// The output keeps the source file name, so the chosen output folder alone decides where
		// each file lands.
		File to = new File(fromFolder, from.getName());
		ImageUtil.saveImageFile(imgSave, to, landReport);
		landReport.report(Reportable.REPORT, "保存 " + to.getAbsolutePath());
		// Refreshes the report view on every hundredth file, counting from index 0, so a long run
		// doesn't redraw after each save.
		if(measureCountCurrent % 100 == 0){
			appMediator.showReportLastRow();
		}
	}
}
