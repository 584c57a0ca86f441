/*
 * Corrects the Z values of elevation TIFF rasters using an elevation grid read from a parameter
 * file, for a single file or for every TIFF in a folder, and saves the corrected rasters.
 * processDialog collects the settings first. process00 through process06 then run as a chain:
 * reset the change range, report the settings, load the parameter grid, loop over the input files,
 * read each raster's points into a temporary list through the processXyz callback, correct and
 * optionally round each Z, and save. The dialog, the running min/max of Z changes and the point
 * list are shared state, so processDialog must have created the dialog before process00 runs.
 */
package ixdefen.main.tif;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.par.PARFileUtil;
import ixdefen.file.tif.TIFElevReadInfo;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.BLMeshCode;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.PointProcessor;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * Implements PointProcessor so the TIFF reader can hand each point back through processXyz into
 * the list that process05 creates.
 */
public class TIFFElevPatchJgdTransform1Action extends WelraTroAction implements PointProcessor
{
	private static final long serialVersionUID = 1L;
	/**
	 * Passed to the superclass and used as the title of both the confirm dialog and the settings
	 * dialog.
	 */
	private static final String MENU_NAME = "TIFF(標高)からTIFF(標高)(標高補正)";
	
	/**
	 * Created on the first processDialog call and reused afterwards. Every process step reads its
	 * settings from it, so it is null until processDialog has run.
	 */
	private TIFFElevPatchJgdTransform1Dialog tiffElevPatchJgdTransform1Dialog;
	
	/**
	 * Running extremes of (corrected Z minus original Z) over every point of every file in one
	 * run. They start at opposite infinities so the first difference sets both. If no point is
	 * processed, the infinities themselves are reported.
	 */
	private double move_max_z = Double.NEGATIVE_INFINITY;
	private double move_min_z = Double.POSITIVE_INFINITY;
	
	//***************************************************************************************************************************
	public TIFFElevPatchJgdTransform1Action(boolean enabled, AppMediator appMediator)
	{
		super(MENU_NAME, enabled, appMediator);
	}
	
	//-------------------------------------------------------------------------------
	private void processCheckLicense()
	{
		if (AppOpt.isLicenseOK()) {hasLicense = true;  return ;}
	}

	//-------------------------------------------------------------------------------
	@Override
	public boolean processDialog()
	{
		processCheckLicense();				
		if ( !hasLicense )
		{
			boolean yes = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します");
			if ( !yes ) return false;
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog over the main frame. Later calls
		// only re-initialize the existing instance, keeping its position.
		if (tiffElevPatchJgdTransform1Dialog == null)
		{
			tiffElevPatchJgdTransform1Dialog = new TIFFElevPatchJgdTransform1Dialog(MENU_NAME, appMediator);
			tiffElevPatchJgdTransform1Dialog.initialize();
			tiffElevPatchJgdTransform1Dialog.pack();
			tiffElevPatchJgdTransform1Dialog.setLocationToCenter(landFrame);
		}
		else
		{		
			tiffElevPatchJgdTransform1Dialog.initialize();
		}
		
		tiffElevPatchJgdTransform1Dialog.setVisible(true);
		if ( !tiffElevPatchJgdTransform1Dialog.isOK() ) return false;

		return true;
	}

	
	//-------------------------------------------------------------------------------
	@Override
	public boolean process00(CheckInfo checkMain, CheckInfo confirmMain, Rect3d rect3d_check)
	{		
		process01(checkMain, confirmMain, rect3d_check);
		return true;
	}

	//-------------------------------------------------------------------------------
	public void process01(CheckInfo checkMain, CheckInfo confirmMain, Rect3d rect3d_check)
	{
		// Without a license this only warns and processing continues. hasLicense is passed on to
		// the save step in process05.
		if ( !hasLicense )
		{
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		
		// Reset here so that the range reported in process02 covers only this run.
		move_max_z = Double.NEGATIVE_INFINITY;
		move_min_z = Double.POSITIVE_INFINITY;
				
		process02(checkMain, confirmMain, rect3d_check);
	}


	
	//-------------------------------------------------------------------------------
	public void process02(CheckInfo checkMain, CheckInfo confirmMain, Rect3d rect3d_check)
	{
		boolean isCoordSystemXy = tiffElevPatchJgdTransform1Dialog.isCoordSystemXy();
		boolean isCoordSystemBl = tiffElevPatchJgdTransform1Dialog.isCoordSystemBl();
		if (isCoordSystemXy)
		{
			int coordSysNo = tiffElevPatchJgdTransform1Dialog.getCoordSystemNumber();
			landReport.report(Reportable.REPORT, "平面直角座標系 " + coordSysNo);
		}
		else
		{
			landReport.report(Reportable.REPORT, "十進緯度経度");	
		}		
				
		boolean forward = tiffElevPatchJgdTransform1Dialog.isTransformForward();
		boolean backword = tiffElevPatchJgdTransform1Dialog.isTransformBackword();
		landReport.report(Reportable.REPORT, "順変換 = " + forward);
		landReport.report(Reportable.REPORT, "逆変換 = " + backword);
		
		// A negative value means no rounding, and process06 follows the same convention.
		int decilamPlace = tiffElevPatchJgdTransform1Dialog.getDecilamPlace();
		if (decilamPlace >= 0)
		{
			landReport.report(Reportable.REPORT, "Z値の小数点以下桁数 = " + decilamPlace);
		}
		else
		{
			landReport.report(Reportable.REPORT, "Z値の小数点以下桁数 = 丸めない");
		}
		
		
		process03(checkMain, confirmMain, rect3d_check);
		
		// These are reported even when process03 stopped early with a warning, in which case they
		// are still the initial infinities.
		landReport.report(Reportable.REPORT, "標高値の変化の最大値(m) = " + move_max_z);
		landReport.report(Reportable.REPORT, "標高値の変化の最小値(m) = " + move_min_z);
		
	}

	
	//-------------------------------------------------------------------------------
	public void process03(CheckInfo checkMain, CheckInfo confirmMain, Rect3d rect3d_check)
	{
		
		//--------------------------------------------------
		String openPar = tiffElevPatchJgdTransform1Dialog.getOpenPar();
		if (openPar == null || openPar.length() == 0)
		{
			landReport.report(Reportable.WARNING, "パラメータファイルが指定されていません");
			return;
		}
		File fileParPath = new File(openPar);
		if ( !fileParPath.exists() )
		{
			landReport.report(Reportable.WARNING, fileParPath.getAbsolutePath() + " がありません");
			return;
		}	
		landReport.report(Reportable.REPORT, "パラメータファイル = " + fileParPath.getAbsolutePath());
		// The parameter file is parsed into mesh codes, which are then turned into the grid used
		// for the Z correction. Either step returning null ends the run.
		BLMeshCode[] blMeshCodeArray_h = PARFileUtil.readParFile_h(fileParPath, landReport);
		if (blMeshCodeArray_h == null) return;		
		RectGridBL rectGridBL = PARFileUtil.createRectGridBl_z(blMeshCodeArray_h);
		if (rectGridBL == null)
		{
			ErrorLog.println("TIFFElevPatchJgdTransform1Action::process05 rectGridBl_z is null");
			return;
		}
		
		//--------------------------------------------------
		appMediator.showReportLastRow();
		// Numbering for the check and confirm entries restarts at zero each run. process05
		// increments these counters before adding each entry.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		process04(rectGridBL, checkMain, confirmMain);
	}

	//-------------------------------------------------------------------------------
	public void process04(RectGridBL rectGridBL, CheckInfo checkMain, CheckInfo confirmMain)
	{
		// False selects folder mode, true single-file mode. Both paths read the input path from
		// getOpenTif and the output from getSaveTif.
		boolean isFileOrFolder_File = tiffElevPatchJgdTransform1Dialog.isFileOrFolderFile();
		
		if ( !isFileOrFolder_File )
		{
			//------------------------------------------------
			String inTifPath = tiffElevPatchJgdTransform1Dialog.getOpenTif();
			if (inTifPath == null || inTifPath.length() == 0)
			{
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}
			File fileInTifPath = new File(inTifPath);
			if ( !fileInTifPath.exists() )
			{
				landReport.report(Reportable.WARNING, fileInTifPath.getAbsolutePath() + " がありません");
				return;
			}
			if ( !fileInTifPath.isDirectory() )
			{
				landReport.report(Reportable.WARNING, fileInTifPath.getAbsolutePath() + " フォルダではありません");
				return;				
			}
			
			File[] tifFileArray = TIFFileUtil.listupTifFiles(fileInTifPath, landReport);
			if (tifFileArray == null || tifFileArray.length == 0)
			{
				landReport.report(Reportable.WARNING, fileInTifPath.getAbsolutePath() + " 該当するファイルがありません");
				return;				
			}
			
			
			landReport.report(Reportable.REPORT, "入力フォルダ " + fileInTifPath.getAbsolutePath());
			
			//--------------------------------------------------
			File fileOutTifFolder = null;
			String outTifFolderPath = tiffElevPatchJgdTransform1Dialog.getSaveTif();
			if (outTifFolderPath != null && outTifFolderPath.length() > 0)
			{
				fileOutTifFolder = new File(outTifFolderPath);
				if ( !fileOutTifFolder.exists() )
				{
					landReport.report(Reportable.WARNING, outTifFolderPath + " がありません");
					return;
				}
				if ( !fileOutTifFolder.isDirectory() )
				{
					landReport.report(Reportable.WARNING, outTifFolderPath + " はフォルダではありません");
					return;
				}
				landReport.report(Reportable.REPORT, "出力フォルダ " + fileOutTifFolder.getAbsolutePath());
			}
	
			//--------------------------------------------------
			int countAll = 0;
			// File-level progress. For example, the second of three files named a.tif shows "2 / 3
			// a.tif". process06 overwrites measureCountAll and measureCountCurrent with per-point
			// values while each file is processed.
			int measureCountAllCurrent = tifFileArray.length;
			measureCountAll = measureCountAllCurrent;
			for (int mi = 0; mi < tifFileArray.length; mi++)
			{
				measureCountCurrent = mi;										
				
				File fileTifPath = tifFileArray[mi];
				measureString0 = (mi + 1) + " / " + measureCountAllCurrent + " " + fileTifPath.getName();
				
				File fileOutTifPath = null;				
				if (fileOutTifFolder != null)
				{
					fileOutTifPath = new File(fileOutTifFolder, fileTifPath.getName());
				}
				int count = process05(rectGridBL, fileTifPath, fileOutTifPath, checkMain, confirmMain);
				// Negative results (read failure, transform failure or cancel) are left out of the
				// total.
				if (count > 0) countAll += count;
				// Cancellation is checked once per file, after the current file has finished or
				// aborted.
				if (measureCanceled) break;
				
				//---------------------------------------------------
				appMediator.showReportLastRow();
				// Between files, garbage collection is requested and the memory display refreshed,
				// because each file's point list and array are no longer referenced.
				System.gc();
				appMediator.updateMemoryStatus();
			}			
			if (measureCanceled) return;

			//--------------------------------------------------
			if (countAll > 0)
			{
				landReport.report(Reportable.REPORT, "保存した点の総数 = " + Fmt.insertComma(countAll) );
			}

		}
		else
		{
			//------------------------------------------------
			String openTif = tiffElevPatchJgdTransform1Dialog.getOpenTif();
			if (openTif == null || openTif.length() == 0)
			{
				landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
				return;
			}
			File fileOpenTif = new File(openTif);
			if ( !fileOpenTif.exists() )
			{
				landReport.report(Reportable.WARNING, fileOpenTif.getAbsolutePath() + " がありません");
				return;
			}
			if ( !fileOpenTif.isFile() )
			{
				landReport.report(Reportable.WARNING, fileOpenTif.getAbsolutePath() + " ファイルではありません");
				return;				
			}
	
			landReport.report(Reportable.REPORT, "入力ファイル " + fileOpenTif.getAbsolutePath());
			
			//--------------------------------------------------
			File fileSaveTif = null;
			String saveTif = tiffElevPatchJgdTransform1Dialog.getSaveTif();
			if (saveTif != null && saveTif.length() > 0)
			{
				// A missing tif extension is appended, so "out" becomes "out.tif".
				if ( !StringUtil.isSameExtension(saveTif, "tif") )
				{
					saveTif = saveTif + ".tif";
				}
				fileSaveTif = new File(saveTif);
				landReport.report(Reportable.REPORT, "出力ファイル " + fileSaveTif.getAbsolutePath());
			}
			
			//--------------------------------------------------
			int count = process05(rectGridBL, fileOpenTif, fileSaveTif, checkMain, confirmMain);
			if (count <= 0) return;
		}
	}
	
	//-------------------------------------------------------------------------------
	private int process05(
			RectGridBL rectGridBL_z, File fileOpenTif, File fileSaveTif, 
			CheckInfo checkMain, CheckInfo confirmMain)
	{
		//--------------------------------------------------
		boolean isCoordSystemXy = tiffElevPatchJgdTransform1Dialog.isCoordSystemXy();
		boolean isCoordSystemBl = tiffElevPatchJgdTransform1Dialog.isCoordSystemBl();
		// Stays 0 in latitude/longitude mode. It is passed to the reader, the transform and the
		// saver.
		int coordSysNo_src =0;
		if (isCoordSystemXy)
		{
			coordSysNo_src = tiffElevPatchJgdTransform1Dialog.getCoordSystemNumber();			
		}
		
		//--------------------------------------------------
		arrayListPoint3d_private = new ArrayList(1000 * 1000);
		
		//------------------------------------------------------------		
		int cnt;
		try
		{
			//---------------------------------------------------------
			TIFElevReadInfo tifElevReadInfo = TIFElevReadUtil.readElevation(
					fileOpenTif, coordSysNo_src, 
					this, this, 
					new Rect2d(), new Rect3d(), new double[2], 
					landReport, true);
			if (tifElevReadInfo == null)
			{
				ErrorLog.println("TIFFElevPatchJgdTransform1Action::process05 tifElevReadInfo is null");
				return -1;
			}
			int count = tifElevReadInfo.getCountPoint();		
			if (count <= 0)
			{
				ErrorLog.println("TIFFElevPatchJgdTransform1Action::process05 count is zero");
				return -1;
			}
			
			//---------------------------------------------------------
			Point3d[] point3dArray = Point3dUtil.systemArraycopy(arrayListPoint3d_private);
			appMediator.updateMemoryStatus();

			// 変換前の範囲を登録
			if (isCoordSystemXy)
			{
				Rect3d rect3d = new Rect3d();
				rect3d.expand(point3dArray);
				if (rect3d != null)
				{
					Polyline3d polyline = rect3d.createPolyline3dBox1();
					Point3d point3d = rect3d.createPoint3d();
					consecutiveChecked++;
					checkMain.addInfo(consecutiveChecked, "TIFF(標高)の範囲（変換前） " + fileOpenTif.getName(), polyline, point3d, polyline);
				}
			}
			
			//---------------------------------------------------------
			cnt = process06(rectGridBL_z, 
					fileOpenTif, 
					tifElevReadInfo, point3dArray, 
					checkMain, confirmMain);
			if (cnt > 0)
			{
				TIFElevSaveUtil.saveTifElev(coordSysNo_src, tifElevReadInfo.getPitchX(), tifElevReadInfo.getPitchY(), 
						point3dArray, -3.4028230607370965E38, fileSaveTif, null, hasLicense, landReport);

				// 変換後の範囲を登録
				if (isCoordSystemXy)
				{
					Rect3d rect3d = new Rect3d();
					rect3d.expand(point3dArray);
					// Only a valid range is added to the confirm list, numbered with
					// consecutiveConfirm.
					if (rect3d.isValid())
					{
						Polyline3d polyline = rect3d.createPolyline3dBox1();
						Point3d point3d = rect3d.createPoint3d();
						consecutiveConfirm++;
						confirmMain.addInfo(consecutiveConfirm, "TIFF(標高)の範囲（変換後) " + fileSaveTif.getName(), polyline, point3d, polyline);
					}
				}

			}
		}		
		finally
		{
			arrayListPoint3d_private = null;
		}
		

		// A cancel returns -1 even if this file was already saved, so it is not added to the
		// folder total.
		if (measureCanceled) return -1;
		
		return cnt;
	}
	
	//-------------------------------------------------------------------------------
	public int process06(RectGridBL rectGridBL_z, 
			File fileOpenTif, 
			TIFElevReadInfo tifElevReadInfo, Point3d[] point3dArray,
			CheckInfo checkMain, CheckInfo confirmMain)
	{
		
		boolean isCoordSystemXy = tiffElevPatchJgdTransform1Dialog.isCoordSystemXy();
		boolean isCoordSystemBl = tiffElevPatchJgdTransform1Dialog.isCoordSystemBl();
		int coordSysNo_src =0;
		if (isCoordSystemXy)
		{
			coordSysNo_src = tiffElevPatchJgdTransform1Dialog.getCoordSystemNumber();			
		}
		boolean forward = tiffElevPatchJgdTransform1Dialog.isTransformForward();
		boolean backward = tiffElevPatchJgdTransform1Dialog.isTransformBackword();		
		
		//-----------------------
		int decilamPlace = tiffElevPatchJgdTransform1Dialog.getDecilamPlace();		
		
		//-----------------------
		int cnt = 0;
		int ww = point3dArray.length;
		// Progress switches to points within this file, with measureString1 showing, for example,
		// "点数 1,000 / 250,000".
		measureCountAll = ww;
		for (int ii = 0; ii < point3dArray.length; ii++)
		{
			measureCountCurrent = ii;
			measureString1 = "点数 " + Fmt.insertComma(ii + 1) + " / " + Fmt.insertComma(point3dArray.length);
			
			//---------------------------------------------------------
			Point3d point3d = PARFileUtil.transoform_z(
						point3dArray[ii].x, point3dArray[ii].y, point3dArray[ii].z, 
						coordSysNo_src, rectGridBL_z, forward);
			// A single point that cannot be transformed aborts the whole file with -1. Points
			// already corrected in the array are not saved, because process05 skips saving.
			if (point3d == null)
			{
				ErrorLog.println("LASPatchJgdTransform1Action::process05 point3d is null ii=" + ii);
				landReport.report(Reportable.WARNING, fileOpenTif.getAbsolutePath() + " 変換先の座標が計算できません");
				landReport.report(Reportable.WARNING, "　平面著角座標系番号 = " + coordSysNo_src
						+ "　の設定が原因かもしれません");
				return -1;
			}

			//---------------------------------------------------------
			double diff_z = point3d.z - point3dArray[ii].z;
			if (diff_z > move_max_z) move_max_z = diff_z;
			if (diff_z < move_min_z) move_min_z = diff_z;
			
			point3dArray[ii].z = point3d.z;
			
			//----------------------------------------------------------
			if (decilamPlace >= 0)
			{
				String string = Fmt.fmt(point3dArray[ii].z, decilamPlace);
				point3dArray[ii].z = Double.parseDouble(string);
			}			

			cnt++;
			// Cancellation is checked after every point and makes the whole file return -1.
			if (measureCanceled) return -1;
		}
		return cnt;
	}
	
	
	//-------------------------------------------------------------------------------
	// 	PointProcessor 
	 
	private ArrayList arrayListPoint3d_private = null;
	@Override
	public void processXyz(double x, double y, double z)
	{
		// A new Point3d is allocated per call and appended, so the list keeps the reader's call
		// order.
		Point3d point3d = new Point3d(x, y, z); 
		arrayListPoint3d_private.add(point3d);
	}
	 
  
	
	//***************************************************************************************************************************
}
