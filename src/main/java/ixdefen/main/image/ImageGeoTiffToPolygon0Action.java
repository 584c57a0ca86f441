/*
 * Turns a folder of georeferenced TIFF land-cover rasters into outputs that keep only pixels whose
 * exact ARGB value belongs to one of two colour groups chosen in a dialog. processDialog collects
 * the options once per run in a reused dialog, then process00 reports the settings and walks the
 * input folder, handling each TIFF on its own. For each image the kept pixels can be painted onto
 * a transparent PNG with a world file, marked in a pixel-centred grid, or both. The grid is cut
 * into 12 by 12 tiles, polygons are traced per tile, and all of them are written to one shapefile
 * with a projection file. The dialog, the hasLicense flag and the inherited measure* progress and
 * cancel fields are shared state across these steps.
 */
package ixdefen.main.image;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.image.ImageData;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.file.tif.TIFUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.geometry.RectGridBLUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * Action that runs the colour-to-polygon conversion; the dialog reference below is the only state
 * it adds to the inherited action fields.
 */
public class ImageGeoTiffToPolygon0Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME = "TIFF(画像)からポリゴン作成(ALOS)";

	// 色
	private static final int COLOR_00_水域       = 0xff000064;
	private static final int COLOR_01_人工構造物 = 0xffff0000;
	private static final int COLOR_02_水田       = 0xff0080ff;
	private static final int COLOR_03_畑         = 0xffffc1bf;
	private static final int COLOR_04_草地       = 0xffffff00;
	
	private static final int COLOR_05_落葉広葉樹 = 0xff80ff00;
	private static final int COLOR_06_落葉針葉樹 = 0xff00ff80;
	private static final int COLOR_07_常緑広葉樹 = 0xff56ac00;
	private static final int COLOR_08_常緑針葉樹 = 0xff00ac56;
	private static final int COLOR_09_裸地       = 0xff806400;
	private static final int COLOR_10_竹林       = 0xffd9f005;
	private static final int COLOR_11_ソーラーパネル = 0xffa12977;
	
	private static final int ARGB_BACKGROUND_WHITEE = 0x00ffffff;

	private static final double ELEVATION_ZERO = 0.00;

	/**
	 * Number of tiles along each axis when tracing polygons, giving 12 * 12 = 144 tiles per image.
	 */
	private static final int PART_NUMBER_12 = 12;

	private static final String FIELD_NAME_ID = "ID";
	private static final int DECIMAL_PLACE_1 = 1;

	private static final int TEXT_COUNT_100 = 100;
	
	/**
	 * When true, polygon tracing stops once TEXT_COUNT_100 polygons have been gathered; it is
	 * false here and nothing in this class sets it.
	 */
	private boolean IMAGE_GEO_TIFF_TO_POLYGON_0_DEVELOP = false;
	
	private ImageGeoTiffToPolygon0Dialog imageGeoTiffToPolygon0Dialog;

	public ImageGeoTiffToPolygon0Action(boolean p_reusable, AppMediator p_appMediator)
	{
		super(MENU_NAME, p_reusable, p_appMediator);
	}

	@Override
	public boolean processDialog()
	{
		if(AppOpt.isLicenseOK())
		{
			hasLicense = true;
		}

		if(!hasLicense && !appMediator.showConfirmDialog(this.menuName,
				"ライセンスが設定されていないので、一部の情報を改変します"))
		{
			return false;
		}

		LandFrame landFrame = appMediator.getLandFrame();

		if(imageGeoTiffToPolygon0Dialog == null)
		{
			imageGeoTiffToPolygon0Dialog 
				= new ImageGeoTiffToPolygon0Dialog(this.menuName, appMediator);

			imageGeoTiffToPolygon0Dialog.initialize();
			imageGeoTiffToPolygon0Dialog.pack();
			imageGeoTiffToPolygon0Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			imageGeoTiffToPolygon0Dialog.initialize();
		}

		imageGeoTiffToPolygon0Dialog.setVisible(true);

		if(!imageGeoTiffToPolygon0Dialog.isOK())
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfoScaleRef, 
		                     CheckInfo checkInfoScale,
		                     Rect3d rect3dConv)
	{
		reportLicense(checkInfoScaleRef, checkInfoScale, rect3dConv);

		return true;
	}

	private void reportLicense(CheckInfo checkInfoScaleRef, 
		                       CheckInfo checkInfoScale,
		                       Rect3d rect3dConv)
	{
		if(!this.hasLicense)
		{
			landReport.report(Reportable.WARNING, this.menuName + " - ライセンスが設定されていません");
		}

		reportTargetGroups(checkInfoScaleRef, checkInfoScale, rect3dConv);
	}
	
	private void reportTargetGroups(CheckInfo checkInfoScaleRef, 
			CheckInfo checkInfoScale,
			Rect3d rect3dConv)
	{
		boolean isTargetGroup00 = imageGeoTiffToPolygon0Dialog.isTargetGroup00();
		boolean isTargetGroup01 = imageGeoTiffToPolygon0Dialog.isTargetGroup01();
		
		landReport.report(Reportable.REPORT, "落葉広葉樹、落葉針葉樹、常緑広葉樹、常緑針葉樹、竹林 = " 
		                     + isTargetGroup00);
		landReport.report(Reportable.REPORT, "人工構造物、水田、畑、草地、裸地、ソーラーパネル = " 
                             + isTargetGroup01);
		
		this.openAndListFiles(checkInfoScaleRef, checkInfoScale, rect3dConv);
	}

	private void openAndListFiles(CheckInfo checkInfoScaleRef, 
	                              CheckInfo checkInfoScale,
			                      Rect3d rect3dConv)
	{
		String sFolderOpenTIF
			= imageGeoTiffToPolygon0Dialog.getOpenTif();

		// A null or empty input folder stops the run before any file is listed.
		if(sFolderOpenTIF == null || sFolderOpenTIF.length() == 0)
		{
			landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
			return;
		}

		File[] files = TIFFileUtil.listupTifFiles(
		                 new File(sFolderOpenTIF), 
				         landReport);

		// A null or empty file list does nothing further here.
		if(files != null && files.length != 0)
		{
			File fileSavePng = null;
			// Each output folder is optional: null or empty leaves its File null, which disables
			// that output in processOneTif. A folder that is named but missing aborts the whole
			// run before any file is processed.
			String sFolderSavePng = imageGeoTiffToPolygon0Dialog.getSavePng();
			if(sFolderSavePng != null && sFolderSavePng.length() > 0)
			{
				fileSavePng = new File(sFolderSavePng);
				if(!fileSavePng.exists())
				{
					landReport.report(Reportable.WARNING, "フォルダ「" + fileSavePng.getAbsolutePath() + "」がありません");
					return;
				}
			}

			File fileSaveShp = null;
			String sFolderSaveShp = imageGeoTiffToPolygon0Dialog.getSaveShp();
			if(sFolderSaveShp != null && sFolderSaveShp.length() > 0)
			{
				fileSaveShp = new File(sFolderSaveShp);
				if(!fileSaveShp.exists())
				{
					landReport.report(Reportable.WARNING, "フォルダ「" + fileSaveShp.getAbsolutePath() + "」がありません");
					return;
				}
			}

			processFiles(files, fileSavePng, fileSaveShp);
		}
	}

	private void processFiles(File[] files, File fileSavePng, File fileSaveShp)
	{
		// measureString0 shows progress such as "2/5 a.tif". System.gc runs after each file
		// because every image allocates its own image buffers and grid. Cancel is only checked
		// between files, so the current file always finishes first.
		for(int ff = 0; ff < files.length; ff++)
		{
			measureString0 = (ff + 1) + "/" + files.length + " " + files[ff].getName();
			processOneTif(files[ff], fileSavePng, fileSaveShp);
			System.gc();
			appMediator.updateMemoryStatus();
			if(measureCanceled)
			{
				break;
			}
		}
		
		appMediator.updateMemoryStatus();
		
		// Cancel is reported once the loop over the files has ended.
		if(measureCanceled)
		{
			landReport.report(Reportable.WARNING, "処理を中断したので、全てのデータがファイルに保存されていません");
		}
	}

	private void processOneTif(File fileOpenTif, File fileSavePng, File fileSaveShp)
	{
		Chk.wrt("ImageGeoTiffToPolygon0Action::process04 called " 
		        + fileOpenTif.getAbsolutePath());
		
		// A null world rectangle means the georeference could not be read, so the file is skipped
		// with a warning.
		Rect2d rect2dImage = TIFUtil.getWorldRectangle(fileOpenTif);
		if(rect2dImage == null)
		{
			landReport.report(Reportable.WARNING, 
				fileOpenTif.getAbsolutePath() + "　GeoTiffの範囲が取得できません");
			return;
		}

		Chk.wrt("ImageGeoTiffToPolygon0Action::process05 rect2dImage.minX = " + rect2dImage.minX);
		Chk.wrt("ImageGeoTiffToPolygon0Action::process05 rect2dImage.maxX = " + rect2dImage.maxX);
		Chk.wrt("ImageGeoTiffToPolygon0Action::process05 rect2dImage.minY = " + rect2dImage.minY);
		Chk.wrt("ImageGeoTiffToPolygon0Action::process05 rect2dImage.maxY = " + rect2dImage.maxY);
		
		// The image is loaded as TYPE_INT_ARGB, so getRGB below returns values directly comparable
		// to the COLOR_* constants, alpha included.
		ImageData imageDataOpen 
			= new ImageData(fileOpenTif.getAbsolutePath(), 
					        fileOpenTif.getName(), 
					        rect2dImage, 
					        null, 
					        true,  // isTYPE_INT_ARGB 
		                    0); // dotCut

		boolean isOpen = imageDataOpen.loadImage(true); // isQuiet

		if(!isOpen)
		{
			ErrorLog.println("ImageGeoTiffToPolygon0Action::process04 fail load " 
			                 + fileOpenTif.getAbsolutePath());
			return;
		}
		else
		{
			Chk.wrt("ImageGeoTiffToPolygon0Action::process05 pass one " 
	                 + fileOpenTif.getAbsolutePath());
			
			BufferedImage bufferedImageOpen = imageDataOpen.getBufferedImage();
			if(bufferedImageOpen == null)
			{
				ErrorLog.println("ImageGeoTiffToPolygon0Action::process04 null bufferedImageOpen " 
				                 + fileOpenTif.getAbsolutePath());
				return;
			}

			int iImageWidth  = bufferedImageOpen.getWidth();
			int iImageHeight = bufferedImageOpen.getHeight();

			String sInfo = "幅=" + iImageWidth + "高さ=" + iImageHeight;
			landReport.reportOpen(fileOpenTif, sInfo);

			// The PNG buffer exists only when a PNG folder was given; it is later used as the
			// switch for writing PNG pixels.
			BufferedImage bufferedImagePng = null;
			if(fileSavePng != null)
			{
				bufferedImagePng 
					= new BufferedImage(iImageWidth, iImageHeight, BufferedImage.TYPE_INT_ARGB);

				for(int yy = 0; yy < iImageHeight; yy++)
				{
					for(int xx = 0; xx < iImageWidth; xx++)
					{
						// Alpha 0 makes every pixel transparent to start with, so only target
						// pixels copied below are visible in the saved PNG.
						bufferedImagePng.setRGB(xx, yy, 0x00ffffff);
					}
				}
			}
			
			// Ground size of one pixel. Example: minX 0, maxX 100 and width 50 give pixelSizeX 2
			// and half 1, so grid columns run from 1 to 99, one per pixel centre.
			double pixelSizeX = (rect2dImage.maxX - rect2dImage.minX) / iImageWidth;
			double pixelSizeY = (rect2dImage.maxY - rect2dImage.minY) / iImageHeight;
			double pixelSizeHalfX = pixelSizeX / 2.00;
			double pixelSizeHalfY = pixelSizeY / 2.00;

			RectGridBL rectGridBL = null;
			if(fileSaveShp != null)
			{
				Chk.wrt("ImageGeoTiffToPolygon0Action::process05 before RectGridBL");

				// The grid spans pixel centres, not pixel edges, which is why half a pixel is
				// trimmed from each side; it is only built when a shapefile folder was given.
				rectGridBL 
					= new RectGridBL(rect2dImage.minY + pixelSizeHalfY, 
						             rect2dImage.minX + pixelSizeHalfX, 
						             rect2dImage.maxY - pixelSizeHalfY, 
						             rect2dImage.maxX - pixelSizeHalfX,
						             pixelSizeY,
						             pixelSizeX);

				Chk.wrt("ImageGeoTiffToPolygon0Action::process05 after RectGridBL");

				appMediator.updateMemoryStatus();
			}
			
			int rgb;
			int count = 0;
			
			boolean isTarget;
			boolean isTargetGroup00 = imageGeoTiffToPolygon0Dialog.isTargetGroup00();
			boolean isTargetGroup01 = imageGeoTiffToPolygon0Dialog.isTargetGroup01();

			// yy counts grid rows from the bottom (minY) while pp0 reads image rows from the top
			// down, so grid row yy holds image row height - 1 - yy. Example: with height 4, yy 0
			// reads row 3 and yy 3 reads row 0.
			for(int yy = 0, pp0 = iImageHeight - 1; yy < iImageHeight; yy++, pp0--)
			{
				for(int xx = 0; xx < iImageWidth; xx++)
				{
					isTarget = false;
					rgb = bufferedImageOpen.getRGB(xx, pp0);
					// Group 00 wins if both flags are set. It keeps COLOR_05 to COLOR_08 and
					// COLOR_10; group 01 keeps COLOR_01 to COLOR_04, COLOR_09 and COLOR_11.
					// COLOR_00 is kept by neither. Any other value is logged and treated as not a
					// target.
					if(isTargetGroup00)
					{
						switch(rgb)
						{
						case COLOR_06_落葉針葉樹:
						case COLOR_07_常緑広葉樹:
						case COLOR_08_常緑針葉樹:
						case COLOR_05_落葉広葉樹:
							
							isTarget = true;
							break;
							
						case COLOR_10_竹林:
							
							isTarget = true;
							break;
							
						case COLOR_02_水田:     // 青 水田
						case COLOR_03_畑:       // 肌色 畑
						case COLOR_04_草地:     // 黄 草地
						case COLOR_01_人工構造物 :     // 赤 人工構造物
						case COLOR_00_水域: // 紺色 水域
						case COLOR_09_裸地: // 茶色 裸地
						case COLOR_11_ソーラーパネル:  // 紫色 ソーラーパネル
							
							break;
						default:
							
							Chk.wrt("ImageGeoTiffToPolygon0Action::process05 unknown rgb = " 
							        + rgb + " " + (new Color(rgb)).toString());
							break;
						}
					}
					else if(isTargetGroup01)
					{
						switch(rgb)
						{
						case COLOR_05_落葉広葉樹:
						case COLOR_06_落葉針葉樹:
						case COLOR_07_常緑広葉樹:
						case COLOR_08_常緑針葉樹:
						case COLOR_10_竹林:
							
							break;
							
						case COLOR_02_水田:     // 青 水田
							
							isTarget = true;	
							break;		
							
						case COLOR_03_畑:       // 肌色 畑
							
							isTarget = true;	
							break;		
							
						case COLOR_04_草地:     // 黄 草地
							
							isTarget = true;
							break;
							
						case COLOR_01_人工構造物 :     // 赤 人工構造物
							
							isTarget = true;
							break;
							
						case COLOR_00_水域: // 紺色 水域
							break;
							
						case COLOR_09_裸地: // 茶色 裸地
							
							isTarget = true;
							break;
							
						case COLOR_11_ソーラーパネル:  // 紫色 ソーラーパネル
							
							isTarget = true;
							break;
							
						default:
							
							Chk.wrt("ImageGeoTiffToPolygon0Action::process05 unknown rgb = " 
							        + rgb + " " + (new Color(rgb)).toString());
							break;
						}
					}
					else
					{
						// Reached only when neither group is selected; it logs and abandons this
						// file at the first pixel, before anything is written.
						ErrorLog.println("ImageGeoTiffToPolygon0Action::process05 unknown target group");
						return;
					}

					if(isTarget)
					{
						if(bufferedImagePng != null)
						{
							// The PNG is written at the same image row pp0 that was read, so it
							// keeps the source orientation that the world file describes.
							bufferedImagePng.setRGB(xx, pp0, rgb);
						}

						if(rectGridBL != null)
						{
							// A grid cell marked with ELEVATION_ZERO is what makes it part of a
							// polygon later; unmarked cells stay outside.
							rectGridBL.setZ(yy, xx, ELEVATION_ZERO);
						}

						// count first counts the pixels that were kept as targets.
						count++;
					}
				}
			}

			Chk.wrt("ImageGeoTiffToPolygon0Action::process05 count = " 
					+ Fmt.insertComma(count));

			// With no target pixels, neither the PNG nor the shapefile is written for this file.
			if(count == 0)
			{
				landReport.report(Reportable.ATTENTION, fileOpenTif.getAbsolutePath() 
				                     + " 注目している色のピクセルがありません");
				return;
			}
			
			appMediator.updateMemoryStatus();

			// Both outputs reuse the TIFF's body name, so a.tif yields a.png and a.shp in their
			// folders.
			String sBase = StringUtil.getBodyName(fileOpenTif.getName());

			if(fileSavePng != null && bufferedImagePng != null)
			{
				File fileSavePngOne = new File(fileSavePng, sBase + ".png");
				
				// The world file is written only if the PNG save succeeds, so a failed save leaves
				// no orphan world file.
				if(ImageUtil.saveImageFile(bufferedImagePng, 
						                   fileSavePngOne, 
						                   landReport))
				{
					TFWDataUtil.writeWorldFile(fileSavePngOne, 
						                       rect2dImage, 
						                       iImageWidth, 
						                       iImageHeight,
		             		                   landReport);
				}

				appMediator.showReportLastRow();
			}

			// Without a shapefile folder there is no grid, so processing of this file ends after
			// the PNG.
			if(rectGridBL == null)
			{
				return;
			}
			
			// count is reused here for the number of isolated points that processRemveAlone
			// drops from the grid.
			count = rectGridBL.processRemveAlone();
			Chk.wrt("ImageGeoTiffToPolygon0Action::process05 countRemove = " 
					+ Fmt.insertComma(count));
			landReport.report(Reportable.REPORT, "単独の点を削除、削除した点数 = " + Fmt.insertComma(count));
			appMediator.showReportLastRow();

			double height = (rect2dImage.maxY - rect2dImage.minY);
			double width  = (rect2dImage.maxX - rect2dImage.minX);
			// Tile size in map units. Example: a height of 1200 gives heightPart 100, so bb 3
			// covers minY + 300 to minY + 400.
			double heightPart = height / PART_NUMBER_12;
			double widthPart  = width / PART_NUMBER_12;

			ArrayList arrayListPolygonOutside = new ArrayList(100000);
			
			// Progress counts tiles, 144 per image, and restarts for every file.
			measureCountAll     = PART_NUMBER_12 * PART_NUMBER_12;
			measureString1      = "ポリゴン作成";
			measureCountCurrent = 0;
			
			double leni;
			double lenj;
			PolygonOutside[] polygonOutside;
			for(int bb = 0; bb < PART_NUMBER_12; bb++)
			{
				leni = rect2dImage.minY + (heightPart * bb);
				lenj = leni + heightPart;
				for(int ll = 0; ll < PART_NUMBER_12; ll++)
				{
					measureCountCurrent++;
					
					Rect2d rect2dPart = new Rect2d(
			    			rect2dImage.minX + (widthPart * ll), 
			    			leni,
			    			rect2dImage.minX + (widthPart * ll) + widthPart, 
			    			lenj);
					
					Chk.wrt("ImageGeoTiffToPolygon0Action::process05 bb = " + bb + " ll = " + ll
							+ " rect2dPart = " +  rect2dPart.toString());
					
					// Cuts the tile's cells out of the full grid, treating rect2dPart as vertex
					// coordinates; a null part is skipped.
					RectGridBL rectGridBLPart 
						= RectGridBLUtil.createRectGridBlPart(
							rectGridBL, // rectGridBLImageSource, 
							rect2dPart, // rect2dOfPart
							true); // isRect2dOfPartVertex
					
					if(rectGridBLPart == null)
					{
						continue;
					}
					
					// Traces the outer boundaries of the marked cells in this tile only, so a
					// region that crosses tile edges yields one polygon per tile it touches.
					polygonOutside = rectGridBLPart.createPolygonOutsideForPeriphery(
														ELEVATION_ZERO, // elevation 
							                            appMediator   // appMediator
		                                         );

					if(polygonOutside == null)
					{
						continue;
					}

					Chk.wrt("ImageGeoTiffToPolygon0Action::process05 bb = " + bb + " ll = " + ll
							+ " polygonOutside.length = " +  Fmt.insertComma(polygonOutside.length));
					
					for(int ii = 0; ii < polygonOutside.length; ii++)
					{
						arrayListPolygonOutside.add(polygonOutside[ii]);
					}
					
					// On cancel, the polygons of the current tile are already added; the inner
					// break and the outer check below end tracing. The polygons gathered so far
					// are still written to the shapefile.
					if(measureCanceled)
					{
						break;
					}
					else
					{
						Chk.wrt("ImageGeoTiffToPolygon0Action::process05 bb = " + bb + " ll = " + ll
								+ " arrayListPolygonOutside.size = "
								+  arrayListPolygonOutside.size());

						if(IMAGE_GEO_TIFF_TO_POLYGON_0_DEVELOP && 
						   arrayListPolygonOutside.size() >= TEXT_COUNT_100)
						{
							landReport.report(Reportable.ATTENTION, "テスト用で一部出力 " + arrayListPolygonOutside.size());
							appMediator.showReportLastRow();
							break;
						}
					}
				}

				appMediator.updateMemoryStatus();
				
				if(measureCanceled)
				{
					break;
				}
				
				if(IMAGE_GEO_TIFF_TO_POLYGON_0_DEVELOP && 
				   arrayListPolygonOutside.size() >= TEXT_COUNT_100)
				{
					break;
				}
			}
			
			// An empty list means no tile produced a polygon, and no shapefile is created.
			if(arrayListPolygonOutside.isEmpty())
			{
				return;
			}
			
			PolygonOutside[] sumPolygonOutside 
			    = PolygonOutsideUtil.systemArraycopy(arrayListPolygonOutside);

			if(fileSaveShp != null)
			{
				processSaveShp(sumPolygonOutside, new File(fileSaveShp, sBase + ".shp"));
			}
		}
	}

	private void processSaveShp(PolygonOutside[] polygonOutside, File fileSaveShp)
	{
		Chk.wrt("ImageGeoTiffToPolygon0Action::)processSaveShp polygonOutside.length = " 
				+ Fmt.insertComma(polygonOutside.length));

		Chk.wrt("ImageGeoTiffToPolygon0Action::)processSaveShp fileSaveShp = " 
				+  fileSaveShp.getAbsolutePath());

		String[] sFieldName   = new String[1];
		char[]   cFieldType   = new char[1];
		int[]    iLengthField = new int[1];
		int[]    iDecimalPlace= new int[1];
		int[]    iFieldIdentify = new int[1];
		int[]    iHiddenInfo    = new int[1];
		
		sFieldName[0]    = FIELD_NAME_ID; 
        cFieldType[0]    = 'N';
        iLengthField[0]  = 9;
		iDecimalPlace[0] = 0; // 少数点以下の桁数
		iFieldIdentify[0]= 0;
		iHiddenInfo[0]   = 0;

		// Shape type 5 is the shapefile polygon type; landReport is passed on for the writer's
		// messages.
		SHPData shpDataQuake 
		    = new SHPData(
		    	    5, // ポリゴン
		    	    fileSaveShp.getName(), 
				    fileSaveShp.getAbsolutePath(),
		    	    sFieldName, // sFieldName, 
		    	    cFieldType, // cFieldType, 
		    	    iLengthField, // iLengthField, 
		    	    iDecimalPlace, // iDecimalPlace,
		    	    iFieldIdentify, 
		    	    iHiddenInfo,
		    	    landReport);

		// The data must be made editable before createNewRecord and addRecord are used below.
		shpDataQuake.setEditable();

		SHPRecord shpRecord;

		for(int ii = 0; ii < polygonOutside.length; ii++)
		{
			shpRecord = shpDataQuake.createNewRecord();
			shpRecord.setAttributeInt(FIELD_NAME_ID, ii + 1);
			
			SHPRecordUtil.addPolygonOutside(shpRecord, polygonOutside[ii]);
			
			shpDataQuake.addRecord(shpRecord);
		}

		// The test flag is the inverse of hasLicense, so an unlicensed run passes true here.
		boolean shpSucess = SHPWriteUtil.writeShpFile(
				 	            shpDataQuake, 
				 	            fileSaveShp, 
				 	            landReport,
				 	            "レコード数=" +  Fmt.insertComma(polygonOutside.length),
				 	            !hasLicense  // isTest
				 	        );

		// The projection file from writePrjFileJgd2011 is written only after the shapefile is
		// written successfully.
		if(shpSucess)
		{
			PRJWriter.writePrjFileJgd2011(
			      fileSaveShp.getAbsolutePath(), 
			      landReport);
			
			appMediator.showReportLastRow();
		}
	}
}
