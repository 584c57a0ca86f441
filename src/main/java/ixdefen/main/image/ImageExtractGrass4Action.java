/*
 * Extracts green areas from every TIF image in a folder: a pixel is kept when its hue passes a
 * range check, and, when both a DSM and a DEM LOD are loaded, the surface-minus-ground height
 * there must also reach a threshold. processDialog shows the dialog and checks the folders.
 * process00 hands over to process01, which loads the LOD trees, logs the settings and calls
 * process02 for each file. process02 reads the image and its world rectangle, prepares the
 * optional output images and calls process03 for the per-pixel work, then saves each output with a
 * copy of the world file. Every step reads its settings from the shared dialog, so processDialog
 * must run first.
 */
package ixdefen.main.image;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import ixdefen.file.image.ImageUtil;
import ixdefen.file.lem.LEMColorUtil;
import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.tfw.TFWFileUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.lod.LODDataNode;
import ixdefen.main.lod.LODReadLodAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * 色相で緑地を抽出し、LOD(DSM/DEM)の標高差も参照してTIFファイルに出力する
 */
public class ImageExtractGrass4Action extends WelraTroAction {

	//For Serialize IF
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "緑地を抽出(LOD参照)";


	private static final double HUE_DEGREE_MIN = 0.0;
	private static final double HUE_DEGREE_MAX = 255.0;

	/**
	 * Created on the first processDialog call and reused afterwards; process01 to process03 read
	 * all their parameters from it.
	 */
	private ImageExtractGrass4Dialog imageExtractGrass4Dialog;

	public ImageExtractGrass4Action(AppMediator appmed){
		super(MENU_NAME, appmed);
	}

	@Override
	public boolean processDialog(){
		super. measureInitialize();

		LandFrame landFrame = appMediator.getLandFrame();


		// Only the first call builds, packs and centres the dialog; later calls just re-initialize
		// it, so its position stays where it was.
		if(imageExtractGrass4Dialog == null){
			imageExtractGrass4Dialog = new ImageExtractGrass4Dialog(MENU_NAME,appMediator);
			imageExtractGrass4Dialog.initialize();
			imageExtractGrass4Dialog.pack();
			imageExtractGrass4Dialog.setLocationToCenter(landFrame);
		}
		else{
			imageExtractGrass4Dialog.initialize();
		}
		imageExtractGrass4Dialog.setVisible(true);

		// A cancelled dialog stops the action before any folder is checked.
		if(!imageExtractGrass4Dialog.isOK()){
			return false;
		}

		//TIFを読み込むフォルダ
		String opentifName = imageExtractGrass4Dialog.getOpenTif();
		if(opentifName == null || opentifName.length() == 0){
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return false;
		}

		File opentifFile = new File(opentifName);

		if(!opentifFile.exists()){
			appMediator.showWarningDialog("フォルダ["+ opentifName + "]がありません");
			return false;
		}

		if(!opentifFile.isDirectory()){
			appMediator.showWarningDialog("フォルダ["+ opentifName + "]はフォルダではありません");
			return false;
		}

		// Any entry counts as content here; filtering for TIF files happens again in process01.
		File tiffiles[] = opentifFile. listFiles();

		if(tiffiles == null || tiffiles.length == 0){
			appMediator.showWarningDialog("フォルダ["+ opentifName + "]にTIFファイルがありません");
			return false;
		}

		//抽出したイメージの格納先 saveTifMatchが指定されていなければ、抽出は行なわないが一応指定されていることを確認
		String savetifNameMatch = imageExtractGrass4Dialog.getSaveTifMatch();
		if(savetifNameMatch == null || savetifNameMatch.length() == 0){
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return false;
		}

		// Only the match output folder is checked for existence at this point.
		File savetifFileMatch = new File(savetifNameMatch);

		if(!savetifFileMatch.exists()){
			appMediator.showWarningDialog("フォルダ["+ savetifNameMatch + "]がありません");
			return false;
		}

		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoLot , Rect3d rectMeasure){

		// The result of process01 is not used; this method returns true in every case.
		process01(checkInfo,checkInfoLot, rectMeasure);

		return true;
	}

	private void process01(CheckInfo checkInfo, CheckInfo checkInfoLot , Rect3d rectMeasure){
		rectMeasure.minZ = 0.0;
		rectMeasure.maxZ = 0.0;

		//TIFを読み込むフォルダ
		String opentifName = imageExtractGrass4Dialog.getOpenTif();
		File opentifFile = new File(opentifName);

		// The input folder is listed again with TIF filtering; a null result ends the whole run.
		File tiffiles[] = TIFFileUtil.listupTifFiles(opentifFile,landReport);
		if(tiffiles == null)
			return;

		//DSM
		LODDataNode lodDSMTop = null;
		String lodDSMName = imageExtractGrass4Dialog.getOpenLodDsm();
		if(lodDSMName != null && lodDSMName.length() >0){
			File lodFile = new File(lodDSMName);
			if(!lodFile.exists()){
				appMediator.showWarningDialog("緑地を抽出(LOD参照)","ファイル["+ lodDSMName + "がありません");
				return;					
			}
			// A DSM is loaded only when a path is given; a missing file or a failed read aborts
			// the run before any image is processed.
			lodDSMTop = (new LODReadLodAction("開く LOD(.lod)3", appMediator)).process2(lodFile,false);
			if(lodDSMTop == null){
				//複数でも中断			
				appMediator.showWarningDialog("緑地を抽出(LOD参照)",lodDSMName + "のリードで問題が発生しました");
				return;					
			}

		}

		//DEM
		LODDataNode lodDEMTop = null;
		String lodDEMName = imageExtractGrass4Dialog.getOpenLodDem();
		if(lodDEMName != null && lodDEMName.length() >0){
			File lodFile = new File(lodDEMName);
			if(!lodFile.exists()){
				appMediator.showWarningDialog("緑地を抽出(LOD参照)","ファイル["+ lodDEMName + "がありません");
				return;					
			}
			// Same rules as the DSM: no path means no DEM, and a missing or unreadable file aborts
			// the whole run.
			lodDEMTop = (new LODReadLodAction("開く LOD(.lod)3", appMediator)).process2(lodFile,false);
			if(lodDEMTop == null){
				//複数でも中断			
				appMediator.showWarningDialog("緑地を抽出(LOD参照)",lodDEMName + "のリードで問題が発生しました");
				return;					
			}

		}

		//抽出したイメージの格納先 saveTifMatchが指定された時のみ、抽出を行う
		File saveTiffDirMatch = null;	
		String savetifNameMatch = imageExtractGrass4Dialog.getSaveTifMatch();
		if(savetifNameMatch != null && savetifNameMatch.length() >0){
			// An empty path leaves this null, so process02 never creates or saves the match image.
			saveTiffDirMatch = new File(savetifNameMatch);
		}
		
		//標高差(CEC)イメージの格納先 saveTifCecが指定された時のみ出力
		File saveTiffDirCec = null;	
		String savetifNameCec = imageExtractGrass4Dialog.getSaveTifCec();
		if(savetifNameCec != null && savetifNameCec.length() >0){
			saveTiffDirCec = new File(savetifNameCec);
		}

		//標高差の色相イメージの格納先 saveTifHueが指定された時のみ出力
		File saveTiffDirHue = null;	
		String savetifNameHue = imageExtractGrass4Dialog.getSaveTifHue();
		if(savetifNameHue != null && savetifNameHue.length() >0){
			saveTiffDirHue = new File(savetifNameHue);
		}

		landReport.report(Reportable.REPORT,"色相の開始角 = " + imageExtractGrass4Dialog.getHueMin());
		landReport.report(Reportable.REPORT,"色相の終了角 = " + imageExtractGrass4Dialog.getHueMax());
		landReport.report(Reportable.REPORT,"DSM = " + imageExtractGrass4Dialog.getOpenLodDsm());	
		landReport.report(Reportable.REPORT,"DEM = " + imageExtractGrass4Dialog.getOpenLodDem());	
		landReport.report(Reportable.REPORT,"DSMとDEMの標高差：緑地と判定 = " + imageExtractGrass4Dialog.getLodElevDiff());	
		landReport.report(Reportable.REPORT,"入力フォルダ " + opentifFile.getAbsolutePath());
		if(saveTiffDirMatch != null)
			landReport.report(Reportable.REPORT,"出力フォルダ " + saveTiffDirMatch.getAbsolutePath());	
		if(saveTiffDirCec != null)
			landReport.report(Reportable.REPORT,"出力フォルダ " + saveTiffDirCec.getAbsolutePath());	
		if(saveTiffDirHue != null){
			landReport.report(Reportable.REPORT,"出力フォルダ " + saveTiffDirHue.getAbsolutePath());	
			// These two lines describe the clamped mapping that process03 applies, hue = height
			// difference × 100.
			landReport.report(Reportable.REPORT," 標高差 <= 0.0m -> 色相 = 0.0");		
			landReport.report(Reportable.REPORT," 標高差 >= 2.55m -> 色相 = 255.0");	

		}
		measureCountAll = tiffiles.length;
		for(int ii = 0; ii< tiffiles.length; ii++){
			measureCountCurrent = ii;

			// File-level progress text; process03 reuses the count fields for its column progress
			// within each file.
			measureString0 = (ii + 1) +" / " + tiffiles.length + " " + tiffiles[ii].getName();


			process02(tiffiles[ii],lodDSMTop,lodDEMTop, saveTiffDirMatch,saveTiffDirCec,saveTiffDirHue, checkInfo, checkInfoLot,rectMeasure);

			// The cancel flag is also set inside process03, so a cancel there stops the remaining
			// files too.
			if(measureCanceled)
				break;
		}

	}



	/**
	 * 
	 * @param tiffile　：　読み込んだTIFファイル
	 * @param saveTiffDirMatch　：　処理した結果のTIFファイルの書き出し先
	 * @param checkInfo
	 */
	private void process02(File tiffile, LODDataNode lodDSMTop, LODDataNode lodDEMTop, File saveTiffDirMatch, File saveTiffDirCec, File saveTiffDirHue, CheckInfo checkInfo, CheckInfo checkInfoLot , Rect3d rectMeasure){
		// A file without usable world data or pixel data is skipped and the loop moves on to the
		// next file.
		TFWData tfwData = TFWDataUtil.createTfwDataFromTif(tiffile,landReport);
		if(tfwData == null)
			return;
		BufferedImage inputImage = ImageUtil.readImageFile(tiffile,landReport);
		if(inputImage == null)
			return;

		int width  = inputImage.getWidth();
		int height = inputImage.getHeight();
		// Ground extent of the whole sheet for this pixel size; process03 uses it to turn each
		// pixel into a ground cell.
		Rect2d tfwRect = tfwData.getWorldRectangleSheet(width,height);

		BufferedImage grassImageMatch = null;
		BufferedImage cecImage = null;
		BufferedImage hueImage = null;

		// Each output image exists only when its folder was given, and process03 writes only to
		// non-null images.
		if(saveTiffDirMatch != null)
			grassImageMatch = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);			

		if(saveTiffDirCec != null)
			cecImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);			

		if(saveTiffDirHue != null)
			hueImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);			

		//抽出画像の背景色
		int bgRgb;
		// Only the match image has a selectable background; the CEC image is always black and the
		// hue image always white.
		if(imageExtractGrass4Dialog.isBackgroundWhite())
			bgRgb = Color.WHITE.getRGB();
		else
			bgRgb = Color.BLACK.getRGB();

		int cecBgRgb = Color.BLACK.getRGB();
		int hueBgRgb = Color.WHITE.getRGB();

		//各画像を背景色で塗りつぶす
		if(grassImageMatch != null){
			// process03 writes only the pixels that pass its tests, so every other pixel keeps
			// this fill in the saved file.
			for(int yy =0; yy < height; yy++){
				for(int xx =0; xx < width; xx++){
					grassImageMatch.setRGB(xx, yy, bgRgb);
				}
			}

		}
		if(cecImage != null){
			for(int yy =0; yy < height; yy++){
				for(int xx =0; xx < width; xx++){
					cecImage.setRGB(xx, yy, cecBgRgb);
				}
			}
		}

		if(hueImage != null){
			for(int yy =0; yy < height; yy++){
				for(int xx =0; xx < width; xx++){
					hueImage.setRGB(xx, yy, hueBgRgb);
				}
			}

		}

		process03(tiffile,tfwRect,lodDSMTop,lodDEMTop, inputImage,grassImageMatch, cecImage,hueImage);
		// After a cancel, none of the partly filled images are saved.
		if(measureCanceled)
			return;

		//出力先が指定されている時だけ 出力
		if(saveTiffDirMatch != null && grassImageMatch != null){
			// The output keeps the input file name inside the chosen folder.
			File saveTiffMatch = new File(saveTiffDirMatch,tiffile.getName());
			ImageUtil.saveImageFile(grassImageMatch,saveTiffMatch,landReport);
			landReport.report(Reportable.REPORT,"保存 " + saveTiffMatch.getAbsolutePath());

			//TIFのworldファイルもコピー
			TFWFileUtil.copyWorldFile(tiffile,saveTiffDirMatch,landReport);
		}
												
		if(saveTiffDirCec != null && cecImage != null ){
			File saveCecTif = new File(saveTiffDirCec,tiffile.getName());
			ImageUtil.saveImageFile(cecImage,saveCecTif,landReport);
			landReport.report(Reportable.REPORT,"保存 " + saveCecTif.getAbsolutePath());

			//TIFのworldファイルもコピー
			TFWFileUtil.copyWorldFile(tiffile,saveTiffDirCec,landReport);
		}

		if(saveTiffDirHue != null && hueImage != null ){

			File saveHueTif = new File(saveTiffDirHue,tiffile.getName());
			ImageUtil.saveImageFile(hueImage,saveHueTif,landReport);
			landReport.report(Reportable.REPORT,"保存 " + saveHueTif.getAbsolutePath());

			//TIFのworldファイルもコピー
			TFWFileUtil.copyWorldFile(tiffile,saveTiffDirHue,landReport);
		}

		// Called once per processed image, after any saves.
		appMediator.showReportLastRow();

		return;
	}

	/**
	 * 一地図の処理の中核
	 * 
	 * @param inputImage
	 * @param grassImageMatch
	 */
	private void process03(File tiffile, Rect2d tfwRect,  LODDataNode lodDSMTop, LODDataNode lodDEMTop, BufferedImage inputImage,BufferedImage grassImageMatch, BufferedImage cecImage, BufferedImage hueImage){
		double hueMin = imageExtractGrass4Dialog.getHueMin();
		double hueMax = imageExtractGrass4Dialog.getHueMax();
		double checkLevel = imageExtractGrass4Dialog.getLodElevDiff();

		int width  = inputImage.getWidth();
		int height = inputImage.getHeight();

		// Ground size of one pixel; for example, a 500 m wide sheet at 1000 px gives 0.5 m.
		double pitchXfull = (tfwRect.maxX- tfwRect.minX) / width;
		double pitchYfull = (tfwRect.maxY- tfwRect.minY) / height;
		Chk.wrt("ImageExtractGrass4Action::process03 pitchX=" + pitchXfull);
		Chk.wrt("ImageExtractGrass4Action::process03 pitchY=" + pitchYfull);

		double pitchXhalf = pitchXfull / 2.0;
		double pitchYhalf = pitchYfull / 2.0;
		//1画素分のセル
		Rect2d	rectCell = new Rect2d();

		// Holds the square of half the pixel diagonal, not a length: with a 0.5 m pitch, 0.25² +
		// 0.25² = 0.125.
		double nearRadius = pitchXhalf * pitchXhalf + pitchYhalf * pitchYhalf;

		Point3d posHigh = new Point3d();
		Point3d posLow  = new Point3d();


		boolean precisionCache = imageExtractGrass4Dialog.isKeepLodCache();

		measureString1 = tiffile.getName();
		// Progress counts columns, because the outer loop runs over x.
		measureCountAll = width;

		for(int ii = 0; ii < width; ii++){
			measureCountCurrent = ii;

			// Centre of column ii: with minX 1000, pitch 0.5 and ii 2, this is 1000 + 1.0 + 0.25 =
			// 1001.25.
			double centerX =  tfwRect.minX + ii * pitchXfull + pitchXhalf;
			rectCell.minX = centerX - pitchXhalf;
			rectCell.maxX = centerX + pitchXhalf;
			for(int jj = 0; jj < height; jj++){
				int rgbSrc = inputImage.getRGB(ii, jj);
				double[] hsv = ColorUtil.rgb2hsv(rgbSrc);

				// A pixel without an HSV result stays background in all three outputs.
				if(hsv == null)
					continue;

				// Pixels failing the hue test are never written, so they keep the background in
				// every output, CEC and hue images included.
				if(Geom1d.isInOnDegree(hsv[0],hueMin, hueMax)){
					//標高が取得できない時は色相だけで緑地とする
					boolean keep = true;
					// Both trees are needed; with either one absent, keep stays true and hue alone
					// decides.
					if(lodDSMTop != null && lodDEMTop != null){
							// Rows count down from maxY because row 0 is the top of the image:
							// with maxY 2000 and pitch 0.5, row 0 is centred at 1999.75.
							double centerY =  tfwRect.maxY - jj * pitchYfull - pitchYhalf;
							rectCell.minY = centerY - pitchYhalf;
							rectCell.maxY = centerY + pitchYhalf;
							
							// Searches the DSM for the highest point inside the one-pixel cell
							// near its centre; 0 means none was found.
							int foundHigh = lodDSMTop.pickPointHighest(rectCell, centerX, centerY, nearRadius, posHigh,precisionCache);
							
							//メッシュ内の点群から取得できていない場合
							boolean foundLow = false;
							// Falls back to the DSM surface altitude at the cell centre when the
							// cell held no point.
							if(foundHigh == 0){
								posHigh.x = centerX;
								posHigh.y = centerY;
								foundHigh = lodDSMTop.getAltitude(posHigh,precisionCache)?1:0;
							}

							if(!foundLow){
								// Ground altitude is always taken at the cell centre from the DEM.
								posLow.x = centerX;
								posLow.y = centerY;
								foundLow = lodDEMTop.getAltitude(posLow, precisionCache);
							}
	
							// If either altitude is missing, keep stays true, so the pixel is kept
							// on hue alone and no CEC or hue pixel is written.
							if(foundHigh > 0 && foundLow){
								double diff = posHigh.z - posLow.z;

								if(cecImage != null)
									cecImage.setRGB(ii, jj, LEMColorUtil.getRgbCEC(diff));
								
								if(hueImage != null){
									//標高差2.55m以上で255、0m以下で0の色相にする
									double hue = diff * 100.0;	
									if(hue > 255.0)
										hue = 255.0;
									if(hue < 0.0)
										hue = 0.0;
									
									hueImage.setRGB(ii, jj, ColorUtil.hsv2rgbInt(hue));
								}								
								// A difference equal to the threshold still counts as green.
								keep = (diff >= checkLevel);

							}
					}
					if(keep){
						if(grassImageMatch != null)
							grassImageMatch.setRGB(ii, jj, rgbSrc);

					}
				}
			}


			// Cancel is checked after each column; the break still reaches the cache release
			// below.
			if(measureCanceled)
				break;
		}

		//キャッシュを解放
		if(lodDSMTop != null){
			// The caches are released after every image, so the next image builds them again.
			lodDSMTop.freeTriPointCache();
			lodDSMTop.freePoint3dCache();
		}
		if(lodDEMTop != null){
			lodDEMTop.freeTriPointCache();
			lodDEMTop.freePoint3dCache();
		}

		return;
	}



}
