/*
 * Builds one TIN (triangulated surface) per map sheet from shapefiles whose file names encode the
 * sheet, then writes combined outline outputs. processDialog or processDialogForBatch prepares the
 * dialog, and process00 runs process01. process01 checks the inputs and calls process02 and
 * process03 once per sheet. For each sheet, process03 gathers Z points and polylines from every
 * sheet file whose rectangle meets the sheet grown by an offset, triangulates them, and clips the
 * result back to the sheet. It then saves a .txt TIN and keeps the TIN outline in a DataSet. After
 * all sheets, process40, process50 and process60 write per-sheet SHP, merged SHP and KML/KMZ files
 * from those DataSets.
 */
package ixdefen.main.shp;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.csv.CSVSheetUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReader;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.PolylineClipUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.RoundNumber;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * 図郭別のシェープファイルからTINを作成する
 */
public class SHPSheetToSheetTin0Action extends WelraTroAction
{
	private static final long serialVersionUID = 1;
	
	/**
	 * Passed to the superclass as the action name, and used as the title of the dialog and of the
	 * license prompt.
	 */
	private static final String MENU_NAME = "図郭別のシェープからTIN作成";
	
	// TINの座標値は少数第3位までにする
	private static final int DECIMAL_PLACE_INT = 3;
	/**
	 * Must agree with DECIMAL_PLACE_INT: 0.001 is the step for 3 places. The double form rounds
	 * the collected geometry and is the approximate2D tolerance. The int form feeds roundDecimal
	 * and RoundNumber.
	 */
	private static final double DECIMAL_PLACE_DOUBLE = 0.001;
	
	// シェープファイルのフィールド名
	private static final String SHAPE_FILED_NAME = "図郭";
	
	//------------------------------------------------------------------------------
	// ダイアログ
	
	// ダイアログ
	// 動的に生成
	private SHPSheetToSheetTin0Dialog shpSheetToSheetTin0Dialog;
	
	//------------------------------------------------------------------------------
	
	public SHPSheetToSheetTin0Action(boolean hasLicense_, AppMediator appMediator_)
	{
		// hasLicense starts from the caller's value; processCheckLicense may later raise it to
		// true.
		super(MENU_NAME, appMediator_);
		hasLicense = hasLicense_;
	}
	
	// ライセンスが取得できているか確認する
	private void processCheckLicense()
	{
		// Only ever sets hasLicense to true and never clears it, so once licensed the action stays
		// licensed. Either option check alone is enough.
		if(OptOpt.optionAerotech())
		{
			hasLicense = true;
		}
		
		if(AppOpt.isLicenseOK())
		{
			hasLicense = true;
		}
	}
	
	/**
	 * メニューが押された時の処理
	 */
	@Override
	public boolean processDialog()
	{
		// Re-check first, so a license obtained since construction skips the prompt below.
		processCheckLicense();
		
		if(!hasLicense)
		{
			// Declining returns false and nothing runs. Accepting continues unlicensed, so every
			// writer later gets isTrial = true.
			if(!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません"))
				return false;
		}
		
		// 保存されたオプションのキー値
		String className = Util.getClassName();
		
		// この画面の親ウィンドウ
		LandFrame landFrame = appMediator.getLandFrame();
		
		// The dialog is created once and reused. pack and centering happen only on creation, while
		// initialize runs on every open.
		if(shpSheetToSheetTin0Dialog == null)
		{
			shpSheetToSheetTin0Dialog = new SHPSheetToSheetTin0Dialog(
				MENU_NAME, className, null, appMediator);
			shpSheetToSheetTin0Dialog.initialize();
			shpSheetToSheetTin0Dialog.pack();
			shpSheetToSheetTin0Dialog.setLocationToCenter(landFrame);
		}
		else
			shpSheetToSheetTin0Dialog.initialize();
		// isOK is read after setVisible; anything other than OK returns false, so process00 is not
		// reached through this path.
		shpSheetToSheetTin0Dialog.setVisible(true);
		
		// OKボタンが押されていないならここで止める
		if(!shpSheetToSheetTin0Dialog.isOK())
			return false;
		
		return true;
	}
	
	/**
	 * バッチ処理用ダイアログ
	 */
	public void processDialogForBatch(File batchFile, Reportable reportable)
	{
		// In batch mode there is no license prompt and the dialog is never shown; only its
		// settings are prepared.
		processCheckLicense();
		
		// 保存されたオプションのキー値
		String className = Util.getClassName();
		
		// この画面の親ウィンドウ
		LandFrame landFrame = appMediator.getLandFrame();
		
		if(shpSheetToSheetTin0Dialog == null)
		{
			shpSheetToSheetTin0Dialog = new SHPSheetToSheetTin0Dialog(
				MENU_NAME, className, batchFile, appMediator);
			shpSheetToSheetTin0Dialog.initialize();
			shpSheetToSheetTin0Dialog.pack();
			shpSheetToSheetTin0Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			// A reused dialog gets the batch file through updateIni before initialize, matching
			// the new-dialog path, where batchFile goes in through the constructor before
			// initialize.
			shpSheetToSheetTin0Dialog.updateIni(true, batchFile);
			shpSheetToSheetTin0Dialog.initialize();
		}
	}
	
	/**
	 * 処理を実行する
	 */
	@Override
	public boolean process00(CheckInfo checkInfo_, CheckInfo checkInfoOption_, Rect3d bbox1)
	{
		// Reset so the check-info group numbers given in process03 start again from 1 on every
		// run.
		consecutiveConfirm = 0;
		
		process01(checkInfo_, checkInfoOption_, bbox1);
		
		// Memory is reclaimed after the whole run, so the memory status update right after
		// reflects the freed sheets.
		System.gc();
			
		appMediator.updateMemoryStatus();
		
		// Always true, even when process01 returned early on a bad input.
		return true;
	}
	
	/**
	 * メイン処理
	 * 図郭毎にTINを作成して保存する
	 */
	public void process01(CheckInfo checkInfo_, CheckInfo checkInfoOption_, Rect3d bbox)
	{
		// Missing license is only reported here; processing goes on and outputs are written in
		// trial form.
		if(!hasLicense)
		{
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		
		landReport.report(Reportable.REPORT, "ファイル名の地図情報レベル(入力と出力) = " + shpSheetToSheetTin0Dialog.getMapLevel());
		landReport.report(Reportable.REPORT, "TIN作成で、図郭外のデータを参照するオフセット(メートル) = " + shpSheetToSheetTin0Dialog.getExpandDistance());
		landReport.report(Reportable.REPORT, "TINの三角形の辺の最大長(メートル) = " + shpSheetToSheetTin0Dialog.getMaxSideLength());
		landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + shpSheetToSheetTin0Dialog.getCoordSystemNumber());
		
		// CSVから読み込む図郭名
		HashSet sheetName_1 = null;
		
		// 入力フォルダ
		File folderOpenPoint = null;
		File folderOpenPolyline = null;
		
		// 入力ファイル(ファイル指定の時)
		File fileOpenShpPoint = null;
		File fileOpenShpPolyline = null;
		
		// 保存フォルダ
		File saveFolder = null;
		
		// File mode takes one point file and/or one polyline file. Folder mode takes folders plus
		// an optional CSV of sheet names. Any failed check shows a warning and ends the whole run.
		if(shpSheetToSheetTin0Dialog.isFileOrFolderFile())
		{
			String fileOpenShpPoint_tmp = shpSheetToSheetTin0Dialog.getOpenShpPoint();
			
			if(fileOpenShpPoint_tmp != null && fileOpenShpPoint_tmp.length() > 0)
			{
				fileOpenShpPoint = new File(fileOpenShpPoint_tmp);
				if(!fileOpenShpPoint.exists())
				{
					appMediator.showWarningDialog("ファイル[" + fileOpenShpPoint_tmp + "]がありません");
					
					return;
				}
				if(!fileOpenShpPoint.isFile())
				{
					appMediator.showWarningDialog("ファイル[" + fileOpenShpPoint_tmp + "]はファイルではありません");
					
					return;
				}
				
				landReport.report(Reportable.REPORT, "入力ファイル " + fileOpenShpPoint.getAbsolutePath());
				
				// The chosen file's folder becomes the source of neighbouring sheets, so adjacent
				// files in the same folder still feed the edge of the TIN.
				folderOpenPoint = fileOpenShpPoint.getParentFile();
			}
			
			String fileOpenShpPolyline_tmp = shpSheetToSheetTin0Dialog.getOpenShpPolyline();
			
			if(fileOpenShpPolyline_tmp != null && fileOpenShpPolyline_tmp.length() > 0)
			{
				fileOpenShpPolyline = new File(fileOpenShpPolyline_tmp);
				if(!fileOpenShpPolyline.exists())
				{
					appMediator.showWarningDialog("ファイル[" + fileOpenShpPolyline_tmp + "]がありません");
					
					return;
				}
				if(!fileOpenShpPolyline.isFile())
				{
					appMediator.showWarningDialog("ファイル[" + fileOpenShpPolyline_tmp + "]はファイルではありません");
					
					return;
				}
				
				landReport.report(Reportable.REPORT, "入力ファイル " + fileOpenShpPolyline.getAbsolutePath());
				
				folderOpenPolyline = fileOpenShpPolyline.getParentFile();
			}
		}
		else
		{
			// 処理する図郭をCSVから読み取る
			String fileOpenCsv_tmp = shpSheetToSheetTin0Dialog.getOpenCsvSheet();
			// A blank CSV path leaves sheetName_1 null, which means every sheet in the folder is
			// processed.
			if(fileOpenCsv_tmp != null && fileOpenCsv_tmp.length() > 0)
			{
				File fileOpenCsvSheet = new File(fileOpenCsv_tmp);
				if(!fileOpenCsvSheet.exists())
				{
					landReport.report(Reportable.WARNING, "処理する図郭を指定するファイル「" + fileOpenCsvSheet.getAbsolutePath() + "」がありません");
					return;
				}
				
				// Set of sheet names, compared later against the body name (without extension) of
				// each TIN output file.
				sheetName_1 = CSVSheetUtil.createSheetNameHashMap(fileOpenCsvSheet, landReport, true);
			}
			
			String fileOpenShpPoint_tmp = shpSheetToSheetTin0Dialog.getOpenShpPoint();
			
			if(fileOpenShpPoint_tmp != null && fileOpenShpPoint_tmp.length() > 0)
			{
				folderOpenPoint = new File(fileOpenShpPoint_tmp);
				if(!folderOpenPoint.exists())
				{
					appMediator.showWarningDialog("フォルダ[" + fileOpenShpPoint_tmp + "]がありません");
					
					return;
				}
				if(!folderOpenPoint.isDirectory())
				{
					appMediator.showWarningDialog("フォルダ[" + fileOpenShpPoint_tmp + "]はフォルダではありません");
					
					return;
				}
			}
			
			String fileOpenShpPolyline_tmp = shpSheetToSheetTin0Dialog.getOpenShpPolyline();
			
			if(fileOpenShpPolyline_tmp != null && fileOpenShpPolyline_tmp.length() > 0)
			{
				folderOpenPolyline = new File(fileOpenShpPolyline_tmp);
				if(!folderOpenPolyline.exists())
				{
					appMediator.showWarningDialog("フォルダ[" + fileOpenShpPolyline_tmp + "]がありません");
					
					return;
				}
				if(!folderOpenPolyline.isDirectory())
				{
					appMediator.showWarningDialog("フォルダ[" + fileOpenShpPolyline_tmp + "]はフォルダではありません");
					
					return;
				}
			}
		}
		
		// 入力フォルダ内のファイル
		File[] folderOpenFile = null;
		
		// listFiles returns null for a non-directory or on an I/O error; that is treated the same
		// as an empty folder.
		if(folderOpenPoint != null)
		{
			folderOpenFile = folderOpenPoint.listFiles();
			if(folderOpenFile == null || folderOpenFile.length == 0)
			{
				appMediator.showWarningDialog("フォルダ[" + folderOpenPoint.getAbsolutePath() + "]にファイルがありません");
				
				return;
			}
			
			landReport.report(Reportable.REPORT, "入力フォルダ " + folderOpenPoint.getAbsolutePath());
		}
		
		File[] folderOpenFile_2 = null;
		
		if(folderOpenPolyline != null)
		{
			folderOpenFile_2 = folderOpenPolyline.listFiles();
			if(folderOpenFile_2 == null || folderOpenFile_2.length == 0)
			{
				appMediator.showWarningDialog("フォルダ[" + folderOpenPolyline.getAbsolutePath() + "]にファイルがありません");
				
				return;
			}
			
			landReport.report(Reportable.REPORT, "入力フォルダ " + folderOpenPolyline.getAbsolutePath());
		}
		
		String saveFolderStr = shpSheetToSheetTin0Dialog.getSaveTxt();
		// The TIN output folder is optional. When it is blank, saveFolder stays null and folder
		// mode writes no .txt files.
		if(saveFolderStr != null && saveFolderStr.length() > 0)
		{
			if(saveFolderStr == null || saveFolderStr.length() == 0)
			{
				appMediator.showWarningDialog("TIN(.txt)出力フォルダが指定されていません");
				
				return;
			}
			
			saveFolder = new File(saveFolderStr);
			
			if(!saveFolder.exists())
			{
				appMediator.showWarningDialog("TIN(.txt)出力フォルダ[" + saveFolderStr + "]がありません");
				
				return;
			}
			if(!saveFolder.isDirectory())
			{
				appMediator.showWarningDialog("TIN(.txt)出力フォルダ[" + saveFolderStr + "]はフォルダではありません");
				
				return;
			}
			
			landReport.report(Reportable.REPORT, "TIN(.txt)出力フォルダ " + saveFolder.getAbsolutePath());
		}
		
		// Receives one DataSet per sheet that produced an outline. The three combined outputs are
		// written from it only after every sheet is done.
		ArrayList dataSetList = new ArrayList(1000);
		
		// 保存ファイル
		File fileSaveShpPoly = null;
		
		String outputSaveShp = shpSheetToSheetTin0Dialog.getSaveShpSheet();
		if(outputSaveShp != null && outputSaveShp.length() > 0)
		{
			// A missing extension is appended, for example "outline" becomes "outline.shp".
			if(!StringUtil.isSameExtension(outputSaveShp, "shp"))
				outputSaveShp += ".shp";
			
			fileSaveShpPoly = new File(outputSaveShp);
		}
		
		File fileSaveShpWhole = null;
		
		String outputSaveShpWhole = shpSheetToSheetTin0Dialog.getSaveShpWhole();
		if(outputSaveShpWhole != null && outputSaveShpWhole.length() > 0)
		{
			if(!StringUtil.isSameExtension(outputSaveShpWhole, "shp"))
				outputSaveShpWhole += ".shp";
			
			fileSaveShpWhole = new File(outputSaveShpWhole);
		}
		
		File fileSaveKml = null;
		
		String outputSaveKml = shpSheetToSheetTin0Dialog.getSaveKml();
		if(outputSaveKml != null && outputSaveKml.length() > 0)
		{
			// Both .kml and .kmz names are kept as given; process60 picks the format from the
			// extension. A bare "area" becomes "area.kml".
			if(!StringUtil.isSameExtension(outputSaveKml, "kml") && !StringUtil.isSameExtension(outputSaveKml, "kmz"))
				outputSaveKml += ".kml";
			
			fileSaveKml = new File(outputSaveKml);
		}
		
		//---------------------------------------------------------------
		// 前処理
		
		// 入力フォルダから拡張子.shpのファイルを取り出す
		//---------------------------------------------------------------
		
		File[] folderOpenFileShp = null;
		
		// Only .shp files are kept; the ArrayList is copied into a typed File[] through an
		// Object[].
		if(folderOpenFile != null)
		{
			ArrayList shpList = new ArrayList(folderOpenFile.length);
			for(int i = 0; i < folderOpenFile.length; i++)
			{
				if(StringUtil.isSameExtension(folderOpenFile[i].getName(), "shp"))
					shpList.add(folderOpenFile[i]);
			}
			// A folder with files but no .shp file also aborts the run.
			if(shpList.isEmpty())
			{
				appMediator.showWarningDialog("フォルダ[" + folderOpenPoint.getAbsolutePath() + "]には拡張子.shpのファイルがありません");
				
				return;
			}
			
			Object[] objs = shpList.toArray();
			folderOpenFileShp = new File[objs.length];
			System.arraycopy(objs, 0, folderOpenFileShp, 0, objs.length);
		}
		
		File[] folderOpenFileShp_2 = null;
		
		if(folderOpenFile_2 != null)
		{
			ArrayList shpList = new ArrayList(folderOpenFile_2.length);
			for(int i = 0; i < folderOpenFile_2.length; i++)
			{
				if(StringUtil.isSameExtension(folderOpenFile_2[i].getName(), "shp"))
					shpList.add(folderOpenFile_2[i]);
			}
			if(shpList.isEmpty())
			{
				appMediator.showWarningDialog("フォルダ[" + folderOpenPolyline.getAbsolutePath() + "]には拡張子.shpのファイルがありません");
				
				return;
			}
			
			Object[] objs = shpList.toArray();
			folderOpenFileShp_2 = new File[objs.length];
			System.arraycopy(objs, 0, folderOpenFileShp_2, 0, objs.length);
		}
		
		// File mode makes a single process02 call. The TIN is named after the point file when
		// given, otherwise after the polyline file.
		if(shpSheetToSheetTin0Dialog.isFileOrFolderFile())
		{
			File fileSaveTin = null;
			if(fileOpenShpPoint != null)
			{
				String sheetName2 = StringUtil.getBodyName(fileOpenShpPoint.getName()) + ".txt";
				fileSaveTin = new File(saveFolder, sheetName2);
			}
			else if(fileOpenShpPolyline != null)
			{
				String sheetName2 = StringUtil.getBodyName(fileOpenShpPolyline.getName()) + ".txt";
				fileSaveTin = new File(saveFolder, sheetName2);
			}
			
			// The whole filtered folder arrays are passed, not just the chosen file, so neighbours
			// are found among them.
			process02(folderOpenFileShp, folderOpenFileShp_2, fileOpenShpPoint != null ? fileOpenShpPoint : fileOpenShpPolyline, fileSaveTin, dataSetList, checkInfoOption_, bbox);
		}
		else
		{
			// When both folders are given, the point folder decides which sheets are built. The
			// polyline folder drives the loop only when there is no point folder.
			if(folderOpenFileShp != null)
			{
				// File.compareTo orders by pathname, so sheets are processed and reported in
				// file-name order.
				Arrays.sort(folderOpenFileShp);
				
				// Progress fields shared with the superclass: a total, a zero-based current index,
				// and a label such as "3 / 10 name.shp".
				measureCountAll = folderOpenFileShp.length;
				for(int i = 0; i < folderOpenFileShp.length; i++)
				{
					measureCountCurrent = i;
					measureString0 = (i + 1) + " / " + folderOpenFileShp.length + " " + folderOpenFileShp[i].getName();
					
					File fileSaveTin = null;
					// Without an output folder, fileSaveTin stays null and process03 skips the
					// .txt save.
					if(saveFolder != null)
					{
						String sheetName2 = StringUtil.getBodyName(folderOpenFileShp[i].getName()) + ".txt";
						fileSaveTin = new File(saveFolder, sheetName2);
					}
					
					// The CSV filter is reached only when a TIN file is planned, because the sheet
					// name is taken from it. For example, "A.shp" gives "A.txt" and then "A".
					if(fileSaveTin != null)
					{
						String sheetName2 = StringUtil.getBodyName(fileSaveTin.getName());
						
						// CSVで指定されていない図郭は処理しない
						if(sheetName_1 != null)
						{
							if(!sheetName_1.contains(sheetName2))
							{
								landReport.report(Reportable.REPORT, "図郭を指定するCSVで指定されていません " + fileSaveTin.getName());
								
								continue;
							}
						}
					}
					
					process02(folderOpenFileShp, folderOpenFileShp_2, folderOpenFileShp[i], fileSaveTin, dataSetList, checkInfoOption_, bbox);
					
					// Cancellation is checked between sheets; process03 also returns early
					// mid-sheet when it is set.
					if(measureCanceled)
						break;
				}
			}
			else if(folderOpenFileShp_2 != null)
			{
				// Same steps as the point loop, driven by the polyline folder.
				Arrays.sort(folderOpenFileShp_2);
				
				measureCountAll = folderOpenFileShp_2.length;
				for(int i = 0; i < folderOpenFileShp_2.length; i++)
				{
					measureCountCurrent = i;
					measureString0 = (i + 1) + " / " + folderOpenFileShp_2.length + " " + folderOpenFileShp_2[i].getName();
					
					File fileSaveTin = null;
					if(saveFolder != null)
					{
						String sheetName2 = StringUtil.getBodyName(folderOpenFileShp_2[i].getName()) + ".txt";
						fileSaveTin = new File(saveFolder, sheetName2);
					}
					
					if(fileSaveTin != null)
					{
						String sheetName2 = StringUtil.getBodyName(fileSaveTin.getName());
						
						// CSVで指定されていない図郭は処理しない
						if(sheetName_1 != null)
						{
							if(!sheetName_1.contains(sheetName2))
							{
								landReport.report(Reportable.REPORT, "図郭を指定するCSVで指定されていません " + fileSaveTin.getName());
								
								continue;
							}
						}
					}
					
					process02(folderOpenFileShp, folderOpenFileShp_2, folderOpenFileShp_2[i], fileSaveTin, dataSetList, checkInfoOption_, bbox);
					
					if(measureCanceled)
						break;
				}
			}
		}
		
		// Combined outputs need at least one DataSet, and each output is written only when its
		// path was given.
		if(dataSetList != null && !dataSetList.isEmpty())
		{
			Object[] objs = dataSetList.toArray();
			DataSet[] dataSet = new DataSet[objs.length];
			System.arraycopy(objs, 0, dataSet, 0, objs.length);
			
			if(fileSaveShpPoly != null)
				process40SaveShpSheet(fileSaveShpPoly, dataSet);
			
			if(fileSaveShpWhole != null)
				process50SaveShpWhole(fileSaveShpWhole, dataSet);
			
			if(fileSaveKml != null)
				process60SaveKml(fileSaveKml, dataSet);
		}
	}
	
	/**
	 * ファイル名から図郭を特定して処理する
	 */
	private void process02(File[] folderOpenFileShp, File[] folderOpenFileShp_2, File fileOpenShp, File fileSaveTin, ArrayList dataSetList, CheckInfo checkInfo_, Rect3d bbox_3d)
	{
		int mapLevel = shpSheetToSheetTin0Dialog.getMapLevel();
		
		// The sheet rectangle comes from the file's body name at the dialog's map level. A name it
		// cannot parse is reported and skipped.
		Rect2d rect2d_1 = SheetUtil.getSheetRect(StringUtil.getBodyName(fileOpenShp.getName()), mapLevel);
		if(rect2d_1 == null)
		{
			landReport.report(Reportable.WARNING, fileOpenShp.getAbsolutePath() + "のファイル名から図郭が特定できません");
			
			return;
		}
		
		// After each sheet, memory status and the report view are refreshed.
		process03(folderOpenFileShp, folderOpenFileShp_2, fileOpenShp, rect2d_1, fileSaveTin, dataSetList, checkInfo_, bbox_3d);
		
		appMediator.updateMemoryStatus();
		
		appMediator.showReportLastRow();
	}
	
	/**
	 * 1図郭分のTINを作成する
	 */
	private void process03(File[] folderOpenFileShp, File[] folderOpenFileShp_2, File fileOpenShp, Rect2d rect2d_1, File fileSaveTin, ArrayList dataSetList, CheckInfo checkInfo_, Rect3d bbox_3d)
	{
		landReport.report(Reportable.SEPARATOR, fileOpenShp.getName());
		
		// The sheet grown on every side: with an offset of 50 and an X range of 0..2000, the
		// search range is -50..2050.
		double expandDistance = shpSheetToSheetTin0Dialog.getExpandDistance();
		Rect2d rect2d_expand = new Rect2d(
			rect2d_1.minX - expandDistance,
			rect2d_1.minY - expandDistance,
			rect2d_1.maxX + expandDistance,
			rect2d_1.maxY + expandDistance);
		
		int mapLevel = shpSheetToSheetTin0Dialog.getMapLevel();
		
		// Z starts inverted (+inf min, -inf max), so the first expand from the sheet's own data
		// sets real Z bounds.
		Rect3d rect3d_1 = new Rect3d(
			rect2d_1.minX, rect2d_1.minY, Double.POSITIVE_INFINITY,
			rect2d_1.maxX, rect2d_1.maxY, Double.NEGATIVE_INFINITY);
		
		Point3d[] points = null;
		
		// 周辺の図郭から点を収集する
		if(folderOpenFileShp != null)
		{
			// The large initial capacity only avoids regrowth for dense point files.
			ArrayList pointList = new ArrayList(1000000);
			
			for(int i = 0; i < folderOpenFileShp.length; i++)
			{
				Rect2d rect2d_2 = SheetUtil.getSheetRect(StringUtil.getBodyName(folderOpenFileShp[i].getName()), mapLevel);
				if(rect2d_2 == null)
					continue;
				
				// A cheap first filter using the sheet rectangle parsed from each file name;
				// process10CollectPoint then tests the file's real extent.
				if(rect2d_2.isIntersect(rect2d_expand))
				{
					// Only the file whose name equals the current sheet's file name receives
					// rect3d_1, so the sheet's bounds grow from its own data alone.
					int count = process10CollectPoint(folderOpenFileShp[i], rect2d_expand, fileOpenShp.getName().compareTo(folderOpenFileShp[i].getName()) == 0 ? rect3d_1 : null, pointList);
					
					if(count > 0)
						landReport.report(Reportable.REPORT, "  " + folderOpenFileShp[i].getName() + "から参照したポイント数 = " + Fmt.insertComma(count));
					
					if(measureCanceled)
						return;
				}
			}
			
			if(!pointList.isEmpty())
			{
				Object[] objs = pointList.toArray();
				points = new Point3d[objs.length];
				System.arraycopy(objs, 0, points, 0, objs.length);
				
				landReport.report(Reportable.REPORT, fileOpenShp.getName() + "と、周りの図郭から参照したポイント数 = " + Fmt.insertComma(points.length));
				
				// Points are rounded to 3 decimals before triangulation, matching the rounding
				// applied to the clipped TIN.
				for(int j = 0; j < points.length; j++)
				{
					points[j].x = Geom1d.roundDecimal(points[j].x, DECIMAL_PLACE_INT);
					points[j].y = Geom1d.roundDecimal(points[j].y, DECIMAL_PLACE_INT);
					points[j].z = Geom1d.roundDecimal(points[j].z, DECIMAL_PLACE_INT);
				}
				
				appMediator.showReportLastRow();
			}
		}
		
		Polyline3d[] polylineGraph = null;
		
		// 周辺の図郭からポリラインを収集する
		if(folderOpenFileShp_2 != null)
		{
			ArrayList polylineList = new ArrayList(1000000);
			
			for(int i = 0; i < folderOpenFileShp_2.length; i++)
			{
				Rect2d rect2d_2 = SheetUtil.getSheetRect(StringUtil.getBodyName(folderOpenFileShp_2[i].getName()), mapLevel);
				if(rect2d_2 == null)
					continue;
				
				if(rect2d_2.isIntersect(rect2d_expand))
				{
					// Name equality is checked within the polyline folder too, so a polyline file
					// named like the point file also widens rect3d_1.
					int count = process10CollectPolyline(folderOpenFileShp_2[i], rect2d_expand, fileOpenShp.getName().compareTo(folderOpenFileShp_2[i].getName()) == 0 ? rect3d_1 : null, polylineList);
					
					if(count > 0)
						landReport.report(Reportable.REPORT, "  " + folderOpenFileShp_2[i].getName() + "から参照したポリライン数 = " + Fmt.insertComma(count));
					
					if(measureCanceled)
						return;
				}
			}
			
			if(!polylineList.isEmpty())
			{
				Object[] objs = polylineList.toArray();
				polylineGraph = new Polyline3d[objs.length];
				System.arraycopy(objs, 0, polylineGraph, 0, objs.length);
				
				landReport.report(Reportable.REPORT, fileOpenShp.getName() + "と、周りの図郭から参照したポリライン数 = " + Fmt.insertComma(polylineGraph.length));
				
				appMediator.showReportLastRow();
			}
		}
		
		// The TIN is built from data in the grown range but clipped to the unexpanded sheet
		// rectangle, so triangles at the sheet edge use data beyond it.
		TriPoint[] tins = process20CreateTin(points, polylineGraph, rect2d_1);
		// A failed TIN step leaves this sheet with no .txt file, no DataSet and no check entries.
		if(tins == null)
			return;
		Chk.wrt("SHPSheetToSheetTin0Action::process01 fileOpenShpSrc=" + fileOpenShp.getName() + " triPoint length = " + tins.length);
		
		if(fileSaveTin != null)
			process30SaveTxt(tins, fileSaveTin);
		
		// TINの外郭
		Polyline3d[] triUle = TriPointUtil.createOutline(tins);
		// With no outline, the sheet is missing from the combined SHP/KML outputs.
		if(triUle != null)
		{
			// The stored name keeps its .shp extension, and it becomes the attribute and KML
			// folder name.
			dataSetList.add(new DataSet(fileOpenShp.getName(), triUle, rect3d_1));
			
			// チェック情報に追加する
			consecutiveConfirm++;
			
			// Every outline piece becomes one check entry labelled like "name.shp 2/3", all under
			// the same group number. checkInfo_ here is the option CheckInfo that process01 passes
			// down.
			for(int j = 0; j < triUle.length; j++)
			{
				Polyline3d recPath = (Polyline3d)triUle[j].clone();
				
				Point3d pos_3d = recPath.getFirstPoint();
				checkInfo_.addInfo(consecutiveConfirm, fileOpenShp.getName() + " " + (j + 1) + "/" + triUle.length,
					recPath, pos_3d, recPath);
			}
		}
	}
	
	//====================================================================================
	
	/**
	 * ポイントを取り込む
	 */
	private int process10CollectPoint(File fileShp, Rect2d rect_clip, Rect3d resultBbox3d, ArrayList pointList)
	{
		// The header extent is read first, so a file outside the search range is skipped without
		// reading its records.
		Rect2d shpRect = SHPReader.readShpRect(fileShp);
		if(shpRect == null)
			return 0;
		
		if(!rect_clip.isIntersect(shpRect))
			return 0;
		
		SHPData shpSrc = SHPReadAction.readShpFile(fileShp, appMediator);
		if(shpSrc == null)
			return 0;
		
		// Only PointZ and MultiPointZ files count; any other type, 2D points included, contributes
		// 0 points.
		switch(shpSrc.getShapeType())
		{
			case SHPData.SHAPE_TYPE_POINT_Z :
			case SHPData.SHAPE_TYPE_MULTI_POINT_Z :
			{
				SHPPoint[] shpPoint = shpSrc.getPointArray();
				if(shpPoint == null)
					return 0;
				
				int count0 = 0;
				for(int j = 0; j < shpPoint.length; j++)
				{
					// Each point is kept only if its X,Y falls in the grown sheet range; Z comes
					// along unchanged apart from rounding.
					if(rect_clip.isInside(shpPoint[j].getCoordX(), shpPoint[j].getCoordY()))
					{
						Point3d pos_3d = new Point3d(shpPoint[j].getCoordX(), shpPoint[j].getCoordY(), shpPoint[j].getCoordZ());
						
						Point3dUtil.roundXyz(pos_3d, DECIMAL_PLACE_DOUBLE);
						pointList.add(pos_3d);
						
						count0++;
						
						// The bounds are widened only when called for the sheet's own file, as
						// decided in process03.
						if(resultBbox3d != null)
							resultBbox3d.expand(pos_3d, false);
					}
				}
				
				return count0;
			}
			
			default :
				return 0;
		}
	}
	
	/**
	 * ポリラインを取り込む
	 */
	private int process10CollectPolyline(File fileShp, Rect2d rect_clip, Rect3d resultBbox3d, ArrayList polylineList)
	{
		Rect2d shpRect = SHPReader.readShpRect(fileShp);
		if(shpRect == null)
			return 0;
		
		if(!rect_clip.isIntersect(shpRect))
			return 0;
		
		SHPData shpSrc = SHPReadAction.readShpFile(fileShp, appMediator);
		if(shpSrc == null)
			return 0;
		
		// Z and M polyline and polygon types are accepted; polygon rings are clipped and kept as
		// polylines.
		switch(shpSrc.getShapeType())
		{
			case SHPData.SHAPE_TYPE_POLYLINE_Z :
			case SHPData.SHAPE_TYPE_POLYGON_Z :
			case SHPData.SHAPE_TYPE_POLYLINE_M :
			case SHPData.SHAPE_TYPE_POLYGON_M :
			{
				SHPPolyline[] shpPolyline = shpSrc.getPolylineArray();
				if(shpPolyline == null)
					return 0;
				
				int count0 = 0;
				for(int i = 0; i < shpPolyline.length; i++)
				{
					int count1_0 = 0;
					
					// 範囲内のポリラインを切り出す
					Polyline3d[] resultPolyline = PolylineClipUtil.getInsidePolyline(shpPolyline[i].getCount(),
						shpPolyline[i].getX(),
						shpPolyline[i].getY(),
						shpPolyline[i].getZ(),
						rect_clip);
					
					if(resultPolyline == null)
						continue;
					
					// 拾ってきたポリラインの小数位を丸める
					// 丸めた後に短いポリラインは消す
					for(int j = 0; j < resultPolyline.length; j++)
					{
						// The order matters: rounding can make neighbouring points equal,
						// removeSamePoint drops those, and approximate2D simplifies within 0.001.
						// Pieces left with fewer than 2 points are discarded.
						resultPolyline[j].roundDecimalPlace(DECIMAL_PLACE_DOUBLE);
						resultPolyline[j].removeSamePoint();
						resultPolyline[j].approximate2D(DECIMAL_PLACE_DOUBLE);
						if(resultPolyline[j].npoints >= 2)
						{
							polylineList.add(resultPolyline[j]);
							
							count1_0++;
							
							if(resultBbox3d != null)
								resultBbox3d.expand(resultPolyline[j], false);
						}
					}
					
					// The returned count is the number of kept clipped pieces, not the number of
					// source records.
					count0 += count1_0;
				}
				
				return count0;
			}
			
			default :
				return 0;
		}
	}
	
	//====================================================================================
	
	/**
	 * TINを作成する
	 */
	private TriPoint[] process20CreateTin(Point3d[] pos_3d_array, Polyline3d[] polyline_3d_array, Rect2d clipBbox)
	{
		Polyline3s[] graph_0 = null;
		// Each polyline is repacked into the Polyline3s form that TINUtil takes, with its own
		// coordinate arrays and the source polyline.
		if(polyline_3d_array != null)
		{
			graph_0 = new Polyline3s[polyline_3d_array.length];
			for(int i = 0; i < polyline_3d_array.length; i++)
			{
				graph_0[i] = new Polyline3s(polyline_3d_array[i].size(),
					polyline_3d_array[i].getX(),
					polyline_3d_array[i].getY(),
					polyline_3d_array[i].getZ(),
					polyline_3d_array[i]);
			}
		}
		
		// Either input may be null when a sheet had no points or no polylines in range.
		TriPointTile triPointTile0 = TINUtil.createTriPointTile(
			graph_0,
			pos_3d_array,
			false,
			false,
			appMediator.getLandFrame());
		if(triPointTile0 == null)
			return null;
		Chk.wrt("SHPSheetToSheetTin0Action::process20CreateTin triPointTile0.size = " + triPointTile0.size());
		
		// Triangles with any side longer than the dialog's maximum side length are dropped.
		TriPointTile triPointTile1 = TriPointTileUtil.removeLongEdgeTriangle(
			triPointTile0,
			shpSheetToSheetTin0Dialog.getMaxSideLength());
		if(triPointTile1 == null)
			return null;
		Chk.wrt("SHPSheetToSheetTin0Action::process20CreateTin triPointTile1.size = " + triPointTile1.size());
		
		// Clipped vertices are rounded to 3 decimals in X, Y and Z.
		RoundNumber roundNumber = new RoundNumber(
			DECIMAL_PLACE_INT,
			DECIMAL_PLACE_INT,
			DECIMAL_PLACE_INT);
		
		// Triangles are clipped to the original sheet bounds, which removes everything that only
		// served the edge.
		TriPoint[] triPoint = TINUtil.getClippedTriPoint(
			triPointTile1,
			clipBbox.minX,
			clipBbox.minY,
			clipBbox.maxX,
			clipBbox.maxY,
			roundNumber);
		if(triPoint == null)
			return null;
		Chk.wrt("SHPSheetToSheetTin0Action::process20CreateTin triPoint.length = " + triPoint.length);
		
		return triPoint;
	}
	
	//====================================================================================
	
	/**
	 * TINを保存する
	 */
	private void process30SaveTxt(TriPoint[] tins, File fileSaveTin)
	{
		// The triangles are copied into an ArrayList, the form TINTxtWriter is built from.
		ArrayList triPointList = new ArrayList(tins.length);
		for(int i = 0; i < tins.length; i++)
			triPointList.add(tins[i]);
		
		TINTxtWriter tinTxtWriter = new TINTxtWriter(triPointList);
		
		// Without a license the writer is told to produce trial output.
		boolean isTrial = !hasLicense;
		// The save is reported only when writeTxtFile returns true.
		if(tinTxtWriter.writeTxtFile(fileSaveTin.getAbsolutePath(), true, false, landReport, isTrial))
			landReport.reportSave(fileSaveTin, "三角ポリゴンの数=" + Fmt.insertComma(tins.length));
	}
	
	//====================================================================================
	
	/**
	 * 図郭毎の外郭ポリゴンをＳＨＰに保存する
	 */
	private void process40SaveShpSheet(File fileSaveShpPoly, DataSet[] dataSet)
	{
		//---------------------------------------------------------------
		// フィールドの定義を登録する
		//---------------------------------------------------------------
		
		String[] fieldName = new String[1];
		char[] fieldType = new char[1];
		int[] fieldLen = new int[1];
		int[] fieldDec = null;
		int[] fieldOffset = null;
		int[] fieldIsNullable = null;
		
		// 図郭名の最大文字数
		int lenTuKaku = 0;
		// Width of the text field is set to the longest stored file name; names of 12 and 14
		// characters give a width of 14.
		for(int i = 0; i < dataSet.length; i++)
		{
			if(dataSet[i].fileName.length() > lenTuKaku)
				lenTuKaku = dataSet[i].fileName.length();
		}
		
		// この名前が図郭のフィールド名となる
		fieldName[0] = SHAPE_FILED_NAME;
		// A single character ('C') field holds the sheet's file name.
		fieldType[0] = 'C';
		fieldLen[0] = lenTuKaku;
		
		//---------------------------------------------------------------
		// シェープファイルを作成する
		//---------------------------------------------------------------
		
		SHPData shpDataSave = new SHPData(
			SHPData.SHAPE_TYPE_POLYGON_Z,
			fileSaveShpPoly.getName(),
			fileSaveShpPoly.getAbsolutePath(),
			fieldName,
			fieldType,
			fieldLen,
			fieldDec,
			fieldOffset,
			fieldIsNullable,
			landReport);
		
		// レコードを追加できるようにする
		shpDataSave.setEditable();
		
		// One record per outline polygon, each tagged with its sheet's file name. DataSets whose
		// polygon conversion returns null add no records.
		for(int i = 0; i < dataSet.length; i++)
		{
			PolygonOutside[] polygonOutside = dataSet[i].getPolygonOutside();
			if(polygonOutside != null)
			{
				for(int j = 0; j < polygonOutside.length; j++)
				{
					SHPRecord shpRecord = shpDataSave.createNewRecord();
					
					shpRecord.setAttributeString(SHAPE_FILED_NAME, dataSet[i].fileName);
					
					SHPRecordUtil.addPolygonOutside(shpRecord, polygonOutside[j]);
					
					shpDataSave.addRecord(shpRecord);
				}
			}
		}
		
		// Trial mode follows the license state, as for the .txt output.
		boolean isTrial = !hasLicense;
		SHPWriteUtil.writeShpPoly(
			shpDataSave.getFullName(),
			shpDataSave,
			0,
			-1,
			false,
			landReport,
			isTrial);
	}
	
	/**
	 * 全図郭をまとめた外郭ポリゴンをＳＨＰに保存する
	 */
	private void process50SaveShpWhole(File fileSaveShpWhole, DataSet[] dataSet)
	{
		// 図郭毎のポリゴンを集める
		ArrayList polygonList = new ArrayList(1000);
		// getPolygonOutside builds and caches each sheet's polygons, so process40 and process60
		// reuse them.
		for(int i = 0; i < dataSet.length; i++)
		{
			PolygonOutside[] polygonArray = dataSet[i].getPolygonOutside();
			if(polygonArray == null)
			{
				continue;
			}
			
			for(int j = 0; j < polygonArray.length; j++)
				polygonList.add(polygonArray[j]);
		}
		// No polygons means no merged file is written.
		if(polygonList.isEmpty())
		{
			return;
		}
		// All sheet polygons are copied into one array and merged as a tile. Its outline is turned
		// back into polygons, so adjacent sheets become shared areas.
		Object[] objs = polygonList.toArray();
		PolygonOutside[] inList = new PolygonOutside[objs.length];
		System.arraycopy(objs, 0, inList, 0, objs.length);
		
		// 外郭に変換する
		PolygonOutside[] triPointTile = PolygonCheckerUtil.createPolylgonOutside(
			PolygonOutsideUtil.createTriPointTile(inList).createOutline());
		
		//---------------------------------------------------------------
		// フィールドの定義を登録する
		//---------------------------------------------------------------
		
		String[] fieldName = new String[1];
		char[] fieldType = new char[1];
		int[] fieldLen = new int[1];
		int[] fieldDec = null;
		int[] fieldOffset = null;
		int[] fieldIsNullable = null;
		
		// A single numeric ('N') ID field, 5 digits wide.
		fieldName[0] = "ID";
		fieldType[0] = 'N';
		fieldLen[0] = 5;
		
		//---------------------------------------------------------------
		// シェープファイルを作成する
		//---------------------------------------------------------------
		
		SHPData shpDataSave = new SHPData(
			SHPData.SHAPE_TYPE_POLYGON_Z,
			fileSaveShpWhole.getName(),
			fileSaveShpWhole.getAbsolutePath(),
			fieldName,
			fieldType,
			fieldLen,
			fieldDec,
			fieldOffset,
			fieldIsNullable,
			landReport);
		
		// レコードを追加できるようにする
		shpDataSave.setEditable();
		
		// IDs run 1..n in the order the merged polygons are returned.
		for(int i = 0; i < triPointTile.length; i++)
		{
			SHPRecord shpRecord = shpDataSave.createNewRecord();
			
			shpRecord.setAttributeInt(0, i + 1);
			
			SHPRecordUtil.addPolygonOutside(shpRecord, triPointTile[i]);
			
			shpDataSave.addRecord(shpRecord);
		}
		
		boolean isTrial = !hasLicense;
		SHPWriteUtil.writeShpPoly(
			shpDataSave.getFullName(),
			shpDataSave,
			0,
			-1,
			false,
			landReport,
			isTrial);
	}
	
	/**
	 * 図郭毎のポリラインをKML/KMZに保存する
	 */
	private void process60SaveKml(File fileSaveKml, DataSet[] dataSet)
	{
		Chk.wrt("SHPSheetToSheetTin0Action::process60SaveKml dataSet.length = " + dataSet.length);
		
		// The plane rectangular coordinate system number from the dialog is passed with every
		// placemark.
		int coordSystem = shpSheetToSheetTin0Dialog.getCoordSystemNumber();
		
		Kml kml = new Kml();
		Folder folder0 = kml.createAndSetFolder();
		// Every DataSet gets its own subfolder named after its file, even when it has no polygons.
		Folder[] folder1 = new Folder[dataSet.length];
		
		for(int i = 0; i < dataSet.length; i++)
		{
			folder1[i] = folder0.createAndAddFolder();
			folder1[i].setName(dataSet[i].fileName);
			
			// Sheet box, label and outlines are added only when polygon conversion succeeds; this
			// call also fills the DataSet's cache.
			if(dataSet[i].getPolygonOutside() != null)
			{
				// 境界
				KMLSaveUtil.addPlacemarkPolylineToFolder(
					dataSet[i].fileName,
					true,
					dataSet[i].rect3dSheet
						.createPolyline3dBox1(),
					true,
					coordSystem,
					folder1[i]);
				
				// 図郭の中心に図郭名の点を置く
				Point3d pos_3d = new Point3d(
					(dataSet[i].rect3dSheet.minX + dataSet[i].rect3dSheet.maxX) / 2d,
					(dataSet[i].rect3dSheet.minY + dataSet[i].rect3dSheet.maxY) / 2d,
					dataSet[i].rect3dSheet.maxZ);
				// The label sits at the sheet centre; for X 0..2000 that is 1000. Its height is
				// maxZ from the sheet's own data.
				KMLSaveUtil.addPlacemarkPointToFolderDefault(
					dataSet[i].fileName,
					true,
					pos_3d,
					true,
					coordSystem,
					folder1[i]);
				
				// Polylineを保存する
				for(int j = 0; j < dataSet[i].polyline3d.length; j++)
				{
					// Each outline piece is its own placemark, given as a clone together with a 2D
					// copy.
					Polyline3d[] polyline3d = new Polyline3d[1];
					Polyline2d[] polyline2d = new Polyline2d[1];
					polyline3d[0] = (Polyline3d)dataSet[i].polyline3d[j].clone();
					polyline2d[0] = polyline3d[0].createPolyline2d();
						
					KMLSaveUtil.addPlacemarkPointPolylineToFolder(
						dataSet[i].fileName,
						true,
						null,
						null,
						polyline2d,
						polyline3d,
						true,
						coordSystem,
						null,
						folder1[i]);
				}
			}
		}
		
		try
		{
			// The format is chosen from the extension that process01 ensured: .kmz is zipped,
			// anything else is plain KML.
			if(StringUtil.isSameExtension(fileSaveKml.getName(), "kmz"))
				kml.marshalAsKmz(fileSaveKml.getAbsolutePath());
			else
				kml.marshal(fileSaveKml);
			landReport.reportSave(fileSaveKml);
			appMediator.showReportLastRow();
		}
		catch(Exception e)
		{
			// On failure the stack trace is printed only; no save is reported and the run
			// continues.
			e.printStackTrace();
		}
	}
	
	//====================================================================================
	
	private class DataSet
	{
		// 図郭のファイル名
		String fileName;
		
		// TINの外郭
		Polyline3d[] polyline3d;
		
		// 図郭の範囲
		Rect3d rect3dSheet;
		
		// 外郭ポリゴン(必要になった時に作成する)
		PolygonOutside[] polygonOutside;
		
		/**
		 * polygonOutside is left null here and built on first request.
		 */
		DataSet(String name_, Polyline3d[] polyline3d_, Rect3d rect3dSheet_)
		{
			fileName = name_;
			polyline3d = polyline3d_;
			rect3dSheet = rect3dSheet_;
		}
		
		PolygonOutside[] getPolygonOutside()
		{
			// Only a non-null result is cached; when conversion returns null, each later call
			// tries again.
			if(polygonOutside == null)
			{
				polygonOutside = PolygonCheckerUtil.createPolylgonOutside(polyline3d);
			}
			
			return polygonOutside;
		}
	}
}
