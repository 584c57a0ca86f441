/*
 * Scans the .jpg files of a chosen folder in the order ImageFileUtil lists them and reports each
 * pair of neighbouring files whose decoded pixels are identical; it only reports and leaves the
 * files in place. processDialog shows a dialog that is created once and reused, and checks that
 * the chosen path exists. process00 then runs process01, which repeats those checks and calls
 * process02 to walk the list. process03 compares one pair, progress is published through the
 * inherited measure fields, and measureCanceled is checked after each pair.
 */
package ixdefen.main.image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import ixdefen.file.image.ImageFileUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;

// 連続する同一画像を報告する
public class ImageRemoveSameJpgAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "同一画像を除く";
	private ImageRemoveSameJpgDialog imageRemoveSameJpgDialog;
	/*------------------------------------------------------------------------------
	 * コンストラクタ
	 * @param appMediator
	*------------------------------------------------------------------------------*/
    public ImageRemoveSameJpgAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
    }
	/*------------------------------------------------------------------------------
	 * @return 実行するか
	*------------------------------------------------------------------------------*/
	@Override
	public boolean processDialog() {
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only the first time; later calls just
		// reinitialise it, so it keeps its size and position.
		if(imageRemoveSameJpgDialog == null){
			imageRemoveSameJpgDialog = new ImageRemoveSameJpgDialog(MENU_NAME, appMediator);
			imageRemoveSameJpgDialog.initialize();
			imageRemoveSameJpgDialog.pack();
			imageRemoveSameJpgDialog.setLocationToCenter(landFrame);
		}else{
			imageRemoveSameJpgDialog.initialize();
		}
		imageRemoveSameJpgDialog.setVisible(true);
		if(!imageRemoveSameJpgDialog.isOK()){
			return false;
		}
		String openJpg = imageRemoveSameJpgDialog.getOpenJpg();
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
	/**
	 * Repeats the processDialog checks on the dialog's current path before scanning.
	 */
	private void process01(){
		String openJpg = imageRemoveSameJpgDialog.getOpenJpg();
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
		process02(openJpgFile);
		appMediator.showReportLastRow();
	}
	private void process02(File openJpgFile){
		File[] jpgs = ImageFileUtil.listupImageFiles("jpg", openJpgFile, landReport);
		if(jpgs == null){
			landReport.report(Reportable.WARNING, openJpgFile.getAbsolutePath() + "に.jpgがありません");
			return;
		}
		// A single file has no neighbour to compare with, so the scan stops with a warning.
		if(jpgs.length == 1){
			landReport.report(Reportable.WARNING, openJpgFile.getAbsolutePath() + "の.jpgはひとつです");
			return;
		}
		// Only the previous image is kept decoded, so each file is read once and then reused as
		// the left side of the next pair.
		BufferedImage imgPrev;
		try {
			imgPrev = ImageIO.read(jpgs[0]);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		if(imgPrev == null){
			landReport.report(Reportable.WARNING, openJpgFile.getAbsolutePath() + "の"
				+ "の最初のファイルが読めません");
			return;
		}
		//ファイルごとに処理する
		measureCountAll = jpgs.length;
		// Starts at 1 so that each step compares file xx-1 with file xx. For a.jpg, b.jpg and
		// c.jpg the pairs are a:b then b:c, and at xx=1 the progress text reads "2 / 3  b.jpg".
		for(int xx = 1; xx < jpgs.length; xx++){
			measureCountCurrent = xx;
			measureString0 = (xx + 1) + " / " + jpgs.length + "  " + jpgs[xx].getName();
			BufferedImage imgNext;
			try {
				// A read error or an undecodable file ends the whole scan, not just this pair.
				imgNext = ImageIO.read(jpgs[xx]);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			if(imgNext == null){
				landReport.report(Reportable.WARNING, openJpgFile.getAbsolutePath() + "の"
					+ "の最初のファイルが読めません");
				return;
			}

			landReport.report(Reportable.REPORT, jpgs[xx-1].getName() + " : " + jpgs[xx].getName());

			if(process03(imgPrev, imgNext)){
				landReport.report(Reportable.WARNING, jpgs[xx-1].getName() + " : " + jpgs[xx].getName() + "同じ画像です");
				appMediator.showReportLastRow();
			}
			imgPrev = imgNext;
			// Cancellation is noticed only after the current pair has been compared.
			if(measureCanceled){
			    break;
			}
		}
		
		appMediator.showReportLastRow();
	}

	private boolean process03(BufferedImage imgPrev, BufferedImage imgNext){
		int sizeOpenX0 = imgPrev.getWidth();//右画素数
		int sizeOpenY0 = imgPrev.getHeight();//下画素数
		int sizeOpenX1 = imgNext.getWidth();//右画素数
		int sizeOpenY1 = imgNext.getHeight();//下画素数
		// Images of different sizes can't be identical, so the pixel loop runs only on equal
		// dimensions and every getRGB coordinate stays in range for both images.
		if(sizeOpenX0 != sizeOpenX1){
			Chk.wrt("ImageRemoveSameJpgAction::process03 diff sizeOpenX0=" + sizeOpenX0
					+ " sizeOpenX1=" + sizeOpenX1);
			return false;
		}
		if(sizeOpenY0 != sizeOpenY1){
			Chk.wrt("ImageRemoveSameJpgAction::process03 diff sizeOpenY0=" + sizeOpenY0
					+ " sizeOpenY1=" + sizeOpenY1);
			return false;
		}
		for(int xx = 0; xx < sizeOpenX0; xx++){
			for(int yy = 0; yy < sizeOpenY0; yy++){
				// getRGB returns packed ARGB in the default colour model, so images stored in
				// different types still compare by colour; the first differing pixel ends the
				// check.
				int p0 = imgPrev.getRGB(xx, yy);
				int p1 = imgNext.getRGB(xx, yy);
				if(p0 != p1){
					Chk.wrt("ImageRemoveSameJpgAction::process03 diff xx=" + xx
							+ " yy=" + yy);
					return false;
				}
			}
		}
		return true;
	}
}
