/*
 * Converts a folder of Esri ASCII raster text files into LEM files, one per 1:2500 map sheet, and
 * can also write a KML index of the sheets it produced. processDialog collects and checks the
 * folders, the file extension and the options. process00 then runs process01, which checks the
 * same inputs again, reporting to the report panel, and passes the matching files to process02.
 * process02 reads each header to find the total extent, splits that extent into sheets, and for
 * each sheet process03 builds a grid that process04 fills by reading every overlapping file
 * through the processXyz callback before saving it. The fields rect2dExpand and rectGridXY are
 * shared between process03, process04 and processXyz and hold a value only while one sheet is
 * being processed.
 */
package ixdefen.main.lem;

import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.lem.LEMSaveUtil;
import ixdefen.file.txt.TXTEsriAsciiPointReader;
import ixdefen.geometry.PointProcessor;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * [EsriASCIIラスター形式をLEMへ変換]を実行する
 *
 */
public class LEMConvertFromEsriAsciiAction extends WelraTroAction implements PointProcessor
{
	private static final long serialVersionUID = 1L;

   private static final String MENU_NAME = "EsriASCIIラスター形式をLEMへ変換";
	
	//地図レベルは2500 固定
	private static final int MAP_LEVEL_2500 = 2500;
	
	//図郭をセルサイズ2つ分広げた範囲
   private Rect2d rect2dExpand;
   /**
    * Grid for the sheet being converted, which collects the points passed to processXyz. It is
    * created in process03 and set back to null once the sheet is saved.
    */
   private RectGridXY rectGridXY;

   /**
    * Created on the first call to processDialog and reused after that. process01, process04 and
    * processSaveKml read their settings from it, so processDialog must have run first.
    */
   private LEMConvertFromEsriAsciiDialog lemConvertFromEsriAsciiDialog;	

   /**
    * コンストラクタ
    * @param hasLicense ライセンスがあるか
    * @param appMediator メディエータ
    */
	public LEMConvertFromEsriAsciiAction(boolean hasLicense, AppMediator appMediator)
	{
      super(MENU_NAME, hasLicense, appMediator);		
	}
	
	/**
	 * [EsriASCIIラスター形式をLEMへ変換]ダイアログを表示する。
	 * @return OKが押された場合はtrue、それ以外はfalse
	 */
	public boolean processDialog()
	{
		// A global license option overrides the license flag given to the constructor.
		if (AppOpt.isLicenseOK()) hasLicense = true;
		//-----------------------------------------------------------------
		//ライセンスチェック
		if (hasLicense == false)
      {
         // Without a license the user must confirm before going on; cancelling ends the action
         // with false.
         if (appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか改変しません") == false)
         {
            return false;
         }
      }
               
		//-----------------------------------------------------------------
		LandFrame frame = appMediator.getLandFrame();
		// The first call builds, sizes and centres the dialog; later calls only reset its contents
		// with initialize, so it keeps its place on screen.
		if (lemConvertFromEsriAsciiDialog == null)
		{
			lemConvertFromEsriAsciiDialog = new LEMConvertFromEsriAsciiDialog(MENU_NAME, appMediator);
			lemConvertFromEsriAsciiDialog.initialize();
         lemConvertFromEsriAsciiDialog.pack();
         lemConvertFromEsriAsciiDialog.setLocationToCenter(frame);
		}
		else
		{
			lemConvertFromEsriAsciiDialog.initialize();
		}
		lemConvertFromEsriAsciiDialog.setVisible(true);
      if (lemConvertFromEsriAsciiDialog.isOK() == false) return false;
      
      // Done only after OK, so cancelling the dialog leaves the previous report and status bar as
      // they were.
      appMediator.popReportPanel();              //レポートパネルをクリア
      appMediator.messageToStatusbar(null);      //ステータスバーのメッセージをクリア

      //-----------------------------------------------------------------
      //入力フォルダ
      String stringPath = lemConvertFromEsriAsciiDialog.getFolderOpenTxt();
      // Checks run in order: path set, path exists, path is a folder, folder is not empty. The
      // first one that fails shows a warning and returns false.
      if (stringPath == null || stringPath.length() == 0)
      {
         appMediator.showWarningDialog("入力フォルダが指定されていません");
         return false;
      }
      File fileFolder = new File(stringPath);

      if (!fileFolder.exists())
      {
         appMediator.showWarningDialog("フォルダ[" + stringPath + "]がありません");
         return false;
      }
      if (!fileFolder.isDirectory())
      {
         appMediator.showWarningDialog("フォルダ[" + stringPath + "]はフォルダではありません");
         return false;
      }
      // listFiles returns null when the folder cannot be listed, so null is treated the same as an
      // empty folder.
      File[] fileAll =  fileFolder.listFiles();
      if (fileAll == null || fileAll.length == 0)
      {
         appMediator.showWarningDialog("フォルダ[" + stringPath + "]にファイルがありません");
         return false;
      }
      //--------------------------------------------------------------------
      //出力フォルダ
      String stringSaveLem = lemConvertFromEsriAsciiDialog.getSaveLem();

      if (stringSaveLem == null || stringSaveLem.length() == 0)
      {
         appMediator.showWarningDialog("出力フォルダが指定されていません");
         return false;
      }
      File fileSaveDir = new File(stringSaveLem);
      if (!fileSaveDir.exists())
      {
         appMediator.showWarningDialog("フォルダ[" + stringSaveLem + "]がありません");
         return false;
      }
      if (!fileSaveDir.isDirectory())
      {
         appMediator.showWarningDialog("フォルダ[" + stringSaveLem + "]はフォルダではありません");
         return false;
      }
      //---------------------------------------------------------------------------------------
      //拡張子
      String stringExtension = lemConvertFromEsriAsciiDialog.getExtension();
      ArrayList<File> arrayList = new ArrayList<File>(fileAll.length);

      // Only direct children whose extension matches the dialog setting are kept; subfolders are
      // not searched.
      for (int ii = 0; ii < fileAll.length; ii++)
      {
    	  //拡張子が一致するファイルのみ対象
         if (StringUtil.isSameExtension(fileAll[ii].getName(), stringExtension)) arrayList.add(fileAll[ii]);
      }
      if (arrayList.isEmpty())
      {
         appMediator.showWarningDialog("フォルダ[" + stringPath + "]には" + "拡張子" + stringExtension +
                       "のファイルがありません");
         return false;
      }
      //---------------------------------------------------------------------------------------
      Object[] objectAll = arrayList.toArray();
      File[] fileList = new File[objectAll.length];
      System.arraycopy(objectAll, 0, fileList, 0, objectAll.length);
      //----------------------------------------------------------------------------------------
		return true;
	}

	/**
	 * [EsriASCIIラスター形式をLEMへ変換]を実行する
	 */
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d)
	{

		// The result of process01 is ignored, so this method returns true even when a check fails
		// or the user cancels.
		process01(checkInfo0, checkInfo1, rect3d);

		return true;
	}
	
	/**
	 * Checks the dialog inputs again, this time reporting failures as warnings in the report panel
	 * instead of dialogs, then hands the matching files and output folder to process02.
	 */
	public void process01(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d)
	{
		//-----------------------------------------------------------------------------------
      //入力フォルダ
      String stringPath = lemConvertFromEsriAsciiDialog.getFolderOpenTxt();
      if (stringPath == null || stringPath.length() == 0)
      {
         landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
         return;
      }
      File fileFolder = new File(stringPath);

      if (!fileFolder.exists())
      {
         landReport.report(Reportable.WARNING, stringPath + " フォルダがありません");
         return;
      }
      if (!fileFolder.isDirectory())
      {
         landReport.report(Reportable.WARNING, stringPath + " はフォルダではありません");
         return;
      }
      File[] fileAll =  fileFolder.listFiles();
      if (fileAll == null || fileAll.length == 0)
      {
         // An empty or unreadable folder, where listFiles returns null or no entries, stops the
         // run here.
         landReport.report(Reportable.WARNING, stringPath + " フォル]にファイルがありません");
         return;
      }
      //--------------------------------------------------------------------
      //出力フォルダ
      String stringSaveLem = lemConvertFromEsriAsciiDialog.getSaveLem();

      if (stringSaveLem == null || stringSaveLem.length() == 0)
      {
         landReport.report(Reportable.WARNING, "出力フォルダが指定されていません");
         return;
      }
      File fileSaveDir = new File(stringSaveLem);
      if (!fileSaveDir.exists())
      {
         landReport.report(Reportable.WARNING, stringSaveLem + " フォルダがありません");
         return;
      }
      if (!fileSaveDir.isDirectory())
      {
         landReport.report(Reportable.WARNING, stringSaveLem + " はフォルダではありません");
         return;
      }
      //---------------------------------------------------------------------------------------
      //拡張子
      String stringExtension = lemConvertFromEsriAsciiDialog.getExtension();
      ArrayList<File> arrayList = new ArrayList<File>(fileAll.length);

      for (int ii = 0; ii < fileAll.length; ii++)
      {
         // Matching uses the same extension rule as processDialog, so both methods select the same
         // set of files.
         if (StringUtil.isSameExtension(fileAll[ii].getName(), stringExtension)) arrayList.add(fileAll[ii]);
      }
      if (arrayList.isEmpty())
      {
         landReport.report(Reportable.WARNING, stringPath + " フォルダには" + "拡張子" + stringExtension +
                           "のファイルがありません");
         return;
      }
      //---------------------------------------------------------------------------------------
      Object[] objectAll = arrayList.toArray();
      File[] fileList = new File[objectAll.length];
      System.arraycopy(objectAll, 0, fileList, 0, objectAll.length);
      //----------------------------------------------------------------------------------------
      process02(fileList, fileSaveDir, checkInfo0, checkInfo1, rect3d);
      
	}

	/**
	 * Runs in two passes: headers first to find the total extent and the sheets, then one full
	 * conversion per sheet, then a KML of the sheets that were saved. Files whose header gives no
	 * rectangle are left out of every later step.
	 */
	private void process02(File[] fileList, File fileSaveDir, 
			                 CheckInfo checkInfo0, CheckInfo checkInfo1,
			                 Rect3d rect3dAll)
	{
      //---------------------------------------------------------------------------------------------------
      //全体範囲の計算
		ArrayList<File> arrayListFile = new ArrayList<File>(fileList.length);

      Rect2d rect2dTotal = new Rect2d();

      for (int ii = 0; ii < fileList.length; ii++)
      {
      	//テキストデータ解析
         TXTEsriAsciiPointReader txtEsriAsciiPointReader = new TXTEsriAsciiPointReader();

         // With the flag true, readTxtFile0 is used only to get the header extent; a file that
         // fails here is skipped.
         if (txtEsriAsciiPointReader.readTxtFile0(fileList[ii], true, this, this, landReport))
         {
            Rect2d rect2d2 = txtEsriAsciiPointReader.getHeaderRect2d();
            if (rect2d2 != null)
            {
            	Chk.wrt("LEMConvertFromEsriAsciiAction::process02 rect2d " + rect2d2.toString());
               // Grows the total rectangle to the union of every header rectangle, e.g.
               // (0,0)-(100,100) and (100,0)-(200,50) give (0,0)-(200,100).
               rect2dTotal.expand(rect2d2);
               arrayListFile.add(fileList[ii]);
            }
         }
      }
      // Fails only when no header rectangle was read, so from here on fileListTotal has at least
      // one file, which process03 relies on when it reads fileList[0].
      if (rect2dTotal.isValid() == false)
      {
         landReport.report(Reportable.WARNING, "全体の範囲が取得できませんでした");
         return;
      }
      Object[] objectTotal = arrayListFile.toArray();
      File[] fileListTotal = new File[objectTotal.length];
      System.arraycopy(objectTotal, 0, fileListTotal, 0, objectTotal.length);
      
      //---------------------------------------------------------------------------------------------------
      //3次元範囲
      rect3dAll.minZ = 0.0;
      // The Z range is reset to zero, so the caller's rect3d ends up with the XY extent of all
      // input files and a flat Z range.
      rect3dAll.maxZ = 0.0;
      // Widens the caller's rect3d to cover the total XY extent of all input files.
      rect3dAll.expand(rect2dTotal);

      //---------------------------------------------------------------------------------------------------
      //全体範囲に合わせて、図郭の計算
      
      int coordSystemNumber = lemConvertFromEsriAsciiDialog.getCoordSystemNumber();
      ArrayList<String> arrayListSheet = new ArrayList<String>(1000);
      ArrayList<Rect2d> arrayListRectSheet = new ArrayList<Rect2d>(1000);

      // Splits the total extent into 1:2500 sheets for the chosen coordinate system. It fills the
      // name and rectangle lists in matching order and returns how many sheets it found.
      int sheetNumber = SheetUtil.calcSheetRect(coordSystemNumber, MAP_LEVEL_2500, false, false,
    		                                   rect2dTotal.minX, rect2dTotal.minY, rect2dTotal.maxX, rect2dTotal.maxY,
                                             arrayListSheet, arrayListRectSheet, landReport);

      // When the extent crosses no sheet, nothing is converted and no KML is written.
      if (sheetNumber == 0)
      {
    	  //アプリケーションレポートパネルに表示
         landReport.report(Reportable.WARNING, "全体の範囲から図郭が取得できませんでした");
         return;
      }

      //---------------------------------------------------------------------------------------------------
      String stringSheet[] = new String[sheetNumber];
      // The name and rectangle at the same index describe the same sheet.
      Rect2d rect2dSheet[] = new Rect2d[sheetNumber];
      
      for (int ii = 0; ii < sheetNumber; ii++)
      {
    	//図郭設定
         stringSheet[ii] = arrayListSheet.get(ii);
         rect2dSheet[ii] = arrayListRectSheet.get(ii);
      }

      // Gets one entry for each sheet that saves a LEM; these entries become the rows of the KML.
      ArrayList<DataSet> arrayListDataSet = new ArrayList<DataSet>(stringSheet.length);

      for (int ii = 0; ii < stringSheet.length; ii++)
      {        
         Chk.wrt("LEMConvertFromEsriAsciiAction::process02 ii=" + ii + 
                 " stringSheet=" + stringSheet[ii]);
         // Progress text in the form "2 / 5 name" for the sheet being converted.
         measureString0 = (ii + 1) + " / " + stringSheet.length + " " + stringSheet[ii];

         //アプリケーションレポートパネルに表示
         landReport.report(Reportable.SEPARATOR, (ii + 1) + " / " + stringSheet.length + " " + stringSheet[ii]);
         
         //図郭ごとにLEMへ変換
         process03(fileListTotal, stringSheet[ii], rect2dSheet[ii], fileSaveDir, 
        		     arrayListDataSet, checkInfo0, checkInfo1);
         // A cancel ends the whole run at once, so no KML is written, not even for sheets already
         // saved.
         if (measureCanceled) return;
      }     

      if (!arrayListDataSet.isEmpty())
      {
         Object[] objectDataSet = arrayListDataSet.toArray();
         DataSet[] dataSet = new DataSet[objectDataSet.length];
         System.arraycopy(objectDataSet, 0, dataSet, 0, objectDataSet.length);

         // Sorts by sheet name using DataSet.compareTo, so the KML lists sheets by name and not in
         // the order they were processed.
         Arrays.sort(dataSet);

         processSaveKml(dataSet);
      }
	}

	/**
	 * 図郭ごとにテキストデータを読み込み、LEMに変換する
	 */
   private void process03(File[] fileList, String stringSheet, Rect2d rect2dSheet, 
   		                 File fileSaveDir,
                         ArrayList<DataSet> arrayListDataSet, 
                         CheckInfo checkInfo0, CheckInfo checkInfo1)
   {
      Chk.wrt("LEMConvertFromEsriAsciiAction::process03 stringSheet=" + stringSheet +
              " rect2dSheet=" + rect2dSheet.toString());
      // Reads the first file's header only to get the cell size and where values are placed in a
      // cell; that cell size is used for the grid of every file.
      TXTEsriAsciiPointReader txtEsriAsciiPointReader = new TXTEsriAsciiPointReader();
      //ヘッダーファイルの読み込み
      if (txtEsriAsciiPointReader.readTxtFile0(fileList[0], true, this,  this, landReport)
            == false) return;
      
      double cellSize = txtEsriAsciiPointReader.getCellSize();

      // Widens the sheet by two cells on each side so points just outside its edge are still
      // collected. With a sheet of (0,0)-(1000,750) and cell size 1, the range becomes
      // (-2,-2)-(1002,752).
      rect2dExpand = new Rect2d(rect2dSheet.minX - cellSize * 2.0, 
    		                      rect2dSheet.minY - cellSize * 2.0, 
                                rect2dSheet.maxX + cellSize * 2.0, 
                                rect2dSheet.maxY + cellSize * 2.0);

      double dd = 0.0;
      // When values sit at cell corners and not centres, the grid is moved half a cell inward. In
      // the example above, minX becomes -1.5 and maxX 1001.5.
      if (txtEsriAsciiPointReader.isCenter() == false) dd = cellSize / 2.0;
      
      // Grid with cellSize spacing over the widened range; processXyz fills it while process04
      // reads the files.
      rectGridXY = 
         new RectGridXY(rect2dExpand.minX + dd, 
        		          rect2dExpand.minY + dd,
        		          rect2dExpand.maxX - dd,
        		          rect2dExpand.maxY - dd,
        		          cellSize, false);

      process04(fileList, stringSheet, rect2dSheet, fileSaveDir, arrayListDataSet, checkInfo0, checkInfo1);     	

      // Clears the per-sheet state once the sheet is done, so processXyz has no grid until
      // process03 sets a new one.
      rect2dExpand = null;
      rectGridXY = null;	
      appMediator.showReportLastRow();
      // Asks for garbage collection between sheets, because each grid can hold a large number of
      // points.
      System.gc();
    }
   
   /**
    * 3次元データを読み込んで処理
    */
    private void process04(File[] fileList, String stringSheet, Rect2d rect2dSheet,
    		                 File fileSaveDir,
    		                 ArrayList<DataSet> arrayListDataSet,
    		                 CheckInfo checkInfo0, CheckInfo checkInfo1)
    {
      //-----------------------------------------------------------------------------------------------------
    	//データ読み込み
      for (int ii = 0; ii < fileList.length; ii++)
      {
         // Progress text naming the file being read, alongside measureString0 for the sheet.
         measureString1 = (ii + 1) + " / " + fileList.length + " " + fileList[ii].getName();

         TXTEsriAsciiPointReader txtEsriAsciiPointReader = new TXTEsriAsciiPointReader();
         //ヘッダーファイルの読み込み
         if (txtEsriAsciiPointReader.readTxtFile0(fileList[ii], true, this, this, landReport))
         {
        	 //ファイルの範囲と，図郭の範囲にかぶり
            if (txtEsriAsciiPointReader.getHeaderRect2d().isIntersect(rect2dExpand))
            {
            	//ファイル一括処理
               txtEsriAsciiPointReader = new TXTEsriAsciiPointReader();
               // Full read of a file that overlaps the widened sheet. Each point goes to
               // processXyz, which keeps only points inside rect2dExpand.
               txtEsriAsciiPointReader.readTxtFile0(fileList[ii], false, this, this, landReport);
            	
               // Cancel is checked only after a full read, so a file whose header does not overlap
               // never triggers a stop here.
               if (measureCanceled) return;
            }
         }
      }
      
      //-------------------------------------------------------------------------------
      int pointCount = rectGridXY.getPointCount();

      Chk.wrt("LEMConvertFromEsriAsciiAction::process04 point count = " + pointCount);
      // A sheet that received no points saves no LEM and gets no check entry or KML row.
      if (pointCount == 0) return;

      //-------------------------------------------------------------------------------    
      //ラスタ型で作成
      boolean saveLemState = LEMSaveUtil.saveLem0(stringSheet, rect2dSheet, lemConvertFromEsriAsciiDialog.getGridSize(), 
                                                  lemConvertFromEsriAsciiDialog.getSurveyDate(), 
                                                  lemConvertFromEsriAsciiDialog.getModifyDate(), 
                                                  null, null, null, rectGridXY, false, null,
                                                  null, 0.0, fileSaveDir, appMediator.getLandReport());      
      
      // Only sheets that were saved get a check-map entry and a KML row.
      if (saveLemState)
      {
         // The grid's Z range gives the sheet box its height, while X and Y come from the sheet
         // itself and not from the widened grid.
         Rect3d rect3d2 = rectGridXY.getRect3d();
         Rect3d rect3d3 = new Rect3d(rect2dSheet.minX, rect2dSheet.minY, rect3d2.minZ, rect2dSheet.maxX,
                                     rect2dSheet.maxY, rect3d2.maxZ);

         //チェックマップ用----------------------------
         Point3d point3dView = new Point3d(
        		 (rect3d3.minX + rect3d3.maxX) / 2.0,
        		 (rect3d3.minY + rect3d3.maxY) / 2.0,
                 (rect3d3.minZ + rect3d3.maxZ) / 2.0);
         // The same box polyline is passed to addInfo twice, with the box centre as the view
         // point.
         Polyline3d polyline3d = rect3d3.createPolyline3dBox1();
         // Gives each check entry the next sequence number.
         consecutiveConfirm++;
         checkInfo1.addInfo(consecutiveConfirm, stringSheet, 
        		              polyline3d, point3dView, polyline3d);
         //----------------------------------------------
         arrayListDataSet.add(new DataSet(stringSheet, (Rect3d)rect3d3.clone()));
      }
    }

   /**
    * KMLファイル保存
    * @param dataSet
    */
   private void processSaveKml(DataSet[] dataSet)
   {
      // An empty KML path means no KML is wanted; nothing more is reported or written.
      String stringSaveKml = lemConvertFromEsriAsciiDialog.getSaveKml();
      if (stringSaveKml == null || stringSaveKml.length() == 0) return;

      landReport.report(Reportable.SEPARATOR, "");
      //---------------------------------------------------------------------------------------------------
      if (!StringUtil.isSameExtension(stringSaveKml, "kml") &&
    	  !StringUtil.isSameExtension(stringSaveKml, "kmz"))
      {
         // Appends .kml when the name has neither a kml nor a kmz extension, e.g. "sheets" becomes
         // "sheets.kml".
         stringSaveKml += ".kml";
      }
      String stringSheet[] = new String[dataSet.length];
      Rect3d rect3dSheet[] = new Rect3d[dataSet.length];
      
      // Builds separate arrays of names and new Rect3d copies in the sorted order, which is the
      // form saveKmlFile takes.
      for (int ii = 0; ii < dataSet.length; ii++)
      {
         stringSheet[ii] = dataSet[ii].stringSheet;
         rect3dSheet[ii] = 
        	   new Rect3d(dataSet[ii].rect3dSheet.minX, dataSet[ii].rect3dSheet.minY, dataSet[ii].rect3dSheet.minZ,
                         dataSet[ii].rect3dSheet.maxX, dataSet[ii].rect3dSheet.maxY, dataSet[ii].rect3dSheet.maxZ);
      }
      //------------------------------------------------------------------------------------------------
      //KMLフォルダ作成
      File fileSaveKml = new File(stringSaveKml);
      Kml kml = new Kml();
      kml.createAndSetFolder();

      // Writes one entry per saved sheet, named and boxed in the coordinate system chosen in the
      // dialog.
      KMLSaveUtil.saveKmlFile(stringSheet, rect3dSheet, 
    		                  lemConvertFromEsriAsciiDialog.getCoordSystemNumber(),
                              fileSaveKml, landReport);
   }

	/**
	 * 拡張範囲内の点をグリッドに追加する
	 * @see ixdefen.geometry.PointProcessor#processXyz(double, double, double)
	 */
	public void processXyz(double xx, double yy, double zz)
	{
      // Callback called for each point a full read produces. Only points inside the widened sheet
      // rectangle are added to the grid; all others are dropped.
      if (rect2dExpand.isInsideOn(xx, yy))
		{
         rectGridXY.addPoint(xx, yy, zz, null);
      }
      return;
	}
   
   /**
    * Name and 3D box of one saved sheet, gathered for the KML. It sorts by sheet name.
    */
   private class DataSet implements Comparable
   {
      String stringSheet;
      Rect3d rect3dSheet;

      DataSet(String stringSheet, Rect3d rect3dSheet)
      {
         this.stringSheet = stringSheet;
         this.rect3dSheet = rect3dSheet;
      }
      /**
       * Compares sheet names as strings, so Arrays.sort orders by name. Passing any type other
       * than DataSet throws ClassCastException.
       */
      public int compareTo(Object object)
      {
          DataSet dataSet = (DataSet)object;
          return stringSheet.compareTo(dataSet.stringSheet);
      }
  }

}
