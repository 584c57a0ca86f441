/*
 * Finds, for each reference point listed in text files, the highest LAS point within a set radius,
 * then writes the results back out as text and DXF. After the dialog is accepted, process00 runs a
 * fixed chain: the license warning, option reporting, resolving the LAS inputs as files or
 * folders, then process04, which loads the text rows and streams every LAS point through
 * processLasPoint. While process05 reads the LAS files, the rows are reachable through
 * dataSetFileDestination, and each row keeps the highest point found so far. Once every LAS file
 * is read, process04 fills the confirm and checked displays and runs the three writers in turn.
 */
package ixdefen.main.las;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASReader;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Circle2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

public class LASGetHighestPoint0Action extends WelraTroAction implements LASContainer{

   private static final long serialVersionUID = 1L;

   /**
    * Menu title, used both as the action name and as the caption of the confirm dialog.
    */
   private static final String MENU_NAME = "最も高いポイントを調べる";

   /**
    * Created on first use and then reused, so its settings carry over from one run to the next; it
    * is re-initialized each time.
    */
   private LASGetHighestPoint0Dialog lasGetHighestPoint0Dialog;

   /**
    * Number of decimal places used for every coordinate and elevation written by the writers.
    */
   private static final int DECIMAL_PLACE_3 = 3;
   
   /**
    * Set in process04 before any LAS file is read, and read by processLasPoint for every point.
    */
   private boolean isTransformBlToXy = false;
   /**
    * Coordinate system number passed to BL2XY; it is forced to 0 when no conversion is done.
    */
   private int  coordSystemNumber = 0;

   /**
    * Non-null only while process05 is reading LAS files, so that the processLasPoint callback can
    * reach the rows; it is cleared again afterwards.
    */
   private DataSetFile[] dataSetFileDestination;

   //==============================================================
   public LASGetHighestPoint0Action(boolean hasLicense,AppMediator appMediator) {
   //==============================================================
      super(MENU_NAME,appMediator);
      // Starting license state; processCheckLicense can later raise it to true.
      this.hasLicense = hasLicense;
   }

   //==============================================================
   private void processCheckLicense(){
   //==============================================================
		if(OptOpt.optionAerotech()){
			// Either option check can grant the license; this method never resets hasLicense to
			// false, so a license granted once stays in place.
			hasLicense = true;
		}
		if(AppOpt.isLicenseOK()){
			hasLicense = true;
		}
   }

   //==============================================================
   @Override
   public boolean processDialog(){
   //==============================================================
      processCheckLicense();

	   // Without a license the user has to agree to continue; declining cancels the action before
	   // the dialog opens.
	   if(!hasLicense){
			if(!appMediator.showConfirmDialog(MENU_NAME,"ライセンスが設定されていないので、一部の情報を改変します")){
				return false;
			}
	   }

      String className = Util.getClassName();

      LandFrame landFrame = appMediator.getLandFrame();

      // The dialog is built and centred only once, with no ini directory; later calls only
      // re-initialize it, so its position and state are kept.
      if(lasGetHighestPoint0Dialog == null){
         lasGetHighestPoint0Dialog = new LASGetHighestPoint0Dialog(MENU_NAME,className,null,appMediator);
         lasGetHighestPoint0Dialog.initialize();
         lasGetHighestPoint0Dialog.pack();
         lasGetHighestPoint0Dialog.setLocationToCenter(landFrame);
      }
      else{
         lasGetHighestPoint0Dialog.initialize();
      }
      // setVisible is expected to block until the dialog closes, so that isOK reflects the user's
      // choice.
      lasGetHighestPoint0Dialog.setVisible(true);
      if(!lasGetHighestPoint0Dialog.isOK()){
         return false;
      }
      return true;
   }

   //==============================================================
   public void processDialogForBatch(File fileIniDirectory,Reportable report) {
   //==============================================================
      processCheckLicense();

      String className = Util.getClassName();

      LandFrame landFrame = appMediator.getLandFrame();

      // Batch mode prepares the dialog from an ini directory but never shows it; the later process
      // steps then read their settings from it.
      if(lasGetHighestPoint0Dialog == null){
         lasGetHighestPoint0Dialog = new LASGetHighestPoint0Dialog(MENU_NAME,className,fileIniDirectory,appMediator);
         lasGetHighestPoint0Dialog.initialize();
         lasGetHighestPoint0Dialog.pack();
         lasGetHighestPoint0Dialog.setLocationToCenter(landFrame);
      }
      else{
         // A reused dialog is first pointed at the new ini directory, so that initialize loads the
         // batch settings and not the previous ones.
         lasGetHighestPoint0Dialog.updateIni(true,fileIniDirectory);
         lasGetHighestPoint0Dialog.initialize();
      }
   }

   /**
    * Entry point of the processing chain; its result is always true, even when a later step stops
    * early.
    */
   @Override
   public boolean process00(CheckInfo checkedInfo, CheckInfo confirmInfo, Rect3d controlRect) {
      process01(checkedInfo,confirmInfo,controlRect);
      return true;
   }

   /**
    * Warns in the report when there is no license; processing still goes on, and only the DXF
    * output is marked as unlicensed.
    */
   private void process01(CheckInfo checkedInfo,CheckInfo confirmInfo, Rect3d controlRect) {

      if(!hasLicense){
         landReport.report(Reportable.WARNING,menuName + " - ライセンスが設定されていません");
      }

      process02(checkedInfo,confirmInfo,controlRect);
   }

   /**
    * Only records the chosen options in the report; the values that drive processing are read
    * again in process04 and in the writers.
    */
   private void process02(CheckInfo checkedInfo,CheckInfo confirmInfo, Rect3d controlRect) {

      boolean isTransformBlToXy = lasGetHighestPoint0Dialog.isTransformBlToXy();
      landReport.report(Reportable.REPORT,"緯度経度から平面直角座標に変換する = " + isTransformBlToXy);

      if(isTransformBlToXy){
         // 平面直角座標系 
         int coordSystemNumber = lasGetHighestPoint0Dialog.getCoordSystemNumber();
         landReport.report(Reportable.REPORT,"平面直角座標系 = " + coordSystemNumber);
      }

      //--------------------------------------------------------------
      // テキストファイルの区切り文字
      //--------------------------------------------------------------

      boolean isSeparatorComma = lasGetHighestPoint0Dialog.isSeparatorComma();
      boolean isSeparatorSpace = lasGetHighestPoint0Dialog.isSeparatorSpace();

      landReport.report(Reportable.REPORT,"テキストファイルの区切り文字　カンマ = " + isSeparatorComma);
      landReport.report(Reportable.REPORT,"テキストファイルの区切り文字　スペース = " + isSeparatorSpace);

      //--------------------------------------------------------------
      // 最も高い標高値のポイントのXY座標を出力する 
      //--------------------------------------------------------------

      boolean isTxtXyToLasXy = lasGetHighestPoint0Dialog.isTxtXyToLasXy();
      landReport.report(Reportable.REPORT,"最も高い標高値のポイントのXY座標を出力する = " + isTxtXyToLasXy);

      process03(checkedInfo,confirmInfo,controlRect);
   }

   private void process03(CheckInfo checkedInfo,CheckInfo confirmInfo, Rect3d controlRect) {

      // In file mode, each of the two inputs names a single LAS file. In folder mode, each input
      // names a directory whose LAS files are listed.
      if(lasGetHighestPoint0Dialog.isFileOrFolderFile()){
         // ファイルを指定

         File[] inputLasFile0;
         File[] inputLasFile1;

         inputLasFile0 = null;
         String openLas0 = lasGetHighestPoint0Dialog.getOpenLas0();
         // An empty path leaves this input null, and process05 skips a null input, so either input
         // may be left out.
         if(openLas0 != null && openLas0.length() > 0){
            File inputLas = new File(openLas0);
            // A missing path, or a path that is a directory, stops the whole run with a warning
            // dialog before any reading starts.
            if(!inputLas.exists()){
               appMediator.showWarningDialog("ファイル[" + openLas0 + "]がありません");
               return;
            }
            if(!inputLas.isFile()){
               appMediator.showWarningDialog("ファイル[" + openLas0 + "]はファイルではありません");
               return;
            }
            landReport.report(Reportable.REPORT,"入力LASファイル " + inputLas.getAbsolutePath());
            inputLasFile0 = new File[1];
            inputLasFile0[0] = inputLas;
         }

         inputLasFile1 = null;
         String openLas1 = lasGetHighestPoint0Dialog.getOpenLas1();
         if(openLas1 != null && openLas1.length() > 0){
            File inputLas = new File(openLas1);
            if(!inputLas.exists()){
               appMediator.showWarningDialog("ファイル[" + openLas1 + "]がありません");
               return;
            }
            if(!inputLas.isFile()){
               appMediator.showWarningDialog("ファイル[" + openLas1 + "]はファイルではありません");
               return;
            }
            landReport.report(Reportable.REPORT,"入力LASファイル " + inputLas.getAbsolutePath());
            inputLasFile1 = new File[1];
            inputLasFile1[0] = inputLas;
         }

         process04(inputLasFile0,inputLasFile1,checkedInfo,confirmInfo,controlRect);
      }
      else{

         // フォルダを指定

         File[] inputLasFile0;
         File[] inputLasFile1;

         inputLasFile0 = null;
         String openLas0 = lasGetHighestPoint0Dialog.getOpenLas0();
         if(openLas0 != null && openLas0.length() > 0){
            File inputDirectory = new File(openLas0);
            inputLasFile0 = LASFileFilter.listLasFiles(inputDirectory,landReport);
            // A null listing stops the run without a dialog; the listing call has its own report
            // available for any message.
            if(inputLasFile0 == null){
               return;
            }
            landReport.report(Reportable.REPORT,"入力フォルダ= " + inputDirectory.getAbsolutePath());
         }

         inputLasFile1 = null;
         String openLas1 = lasGetHighestPoint0Dialog.getOpenLas1();
         if(openLas1 != null && openLas1.length() > 0){
            File inputDirectory = new File(openLas1);
            inputLasFile1 = LASFileFilter.listLasFiles(inputDirectory,landReport);
            if(inputLasFile1 == null){
               return;
            }
            landReport.report(Reportable.REPORT,"入力フォルダ= " + inputDirectory.getAbsolutePath());
         }

         process04(inputLasFile0,inputLasFile1,checkedInfo,confirmInfo,controlRect);
      }
   }

   private void process04(
         File[] inputLasFile0,
         File[] inputLasFile1,
         CheckInfo checkedInfo,
         CheckInfo confirmInfo,
         Rect3d controlRect) {

      // The conversion settings are copied into fields here, because processLasPoint, which
      // LASReader calls, has no access to the dialog's values.
      isTransformBlToXy = lasGetHighestPoint0Dialog.isTransformBlToXy();
      if(isTransformBlToXy){
         coordSystemNumber = lasGetHighestPoint0Dialog.getCoordSystemNumber();
      }
      else{
         coordSystemNumber = 0;
      }

      if(isTransformBlToXy){
         landReport.report(Reportable.REPORT,"平面直角座標系への変換 = ON");
         landReport.report(Reportable.REPORT,"平面直角座標系番号 = " + coordSystemNumber);
      }
      else{
         landReport.report(Reportable.REPORT,"平面直角座標系への変換 = OFF");
      }

      // Stops here when there is no text file or no usable rows, so no LAS file is read without
      // reference points.
      DataSetFile[] openTxt = processOpenTxt0(checkedInfo);
      if(openTxt == null){
         return;
      }

      process05(inputLasFile0,inputLasFile1,openTxt,confirmInfo,controlRect);

      //***************************************************************
      // 確認用 テキストのデータ位置を確認
      //***************************************************************

      consecutiveConfirm = 0;

      for(int fileIndex=0;fileIndex<openTxt.length;fileIndex++){

         String fileName = openTxt[fileIndex].fileOpenTxt.getName();

         DataSetPoint[] dataSetPoint = openTxt[fileIndex].dataSetPoint;

         for(int index=0;index<dataSetPoint.length;index++){

            // Only rows that have a reference position and received at least one LAS point appear
            // in the confirm list.
            if(!dataSetPoint[index].isDataRow){
               continue;
            }
            if(!dataSetPoint[index].status){
               continue;
            }

            // The check polyline runs from the highest LAS point found, across to the reference XY
            // at the same height, then down to height 0.
            Polyline3d polyChk = dataSetPoint[index].createPolyline3dChk();
            Point3d lasPoint = dataSetPoint[index].createPoint3dLas();

            // The confirm entries are numbered from 1 across all files, in file order and then row
            // order.
            consecutiveConfirm ++;
            confirmInfo.addInfo(
                  consecutiveConfirm,
                  fileName + " 行番号=" + (index+1) + " " + dataSetPoint[index].placeName,
                  polyChk,
                  lasPoint,
                  polyChk);
         }
      }

      //***************************************************************
      // 作業用 テキストのデータ位置を理想値として半径スクリーニング範囲
      //***************************************************************

      double radius01 = lasGetHighestPoint0Dialog.getRadius01();

      consecutiveChecked = 0;

      for(int fileIndex=0;fileIndex<openTxt.length;fileIndex++){
         String fileName = openTxt[fileIndex].fileOpenTxt.getName();
         DataSetPoint[] dataSetPoint = openTxt[fileIndex].dataSetPoint;
         for(int index=0;index<dataSetPoint.length;index++){

            if(!dataSetPoint[index].isDataRow){
               continue;
            }
            if(!dataSetPoint[index].status){
               continue;
            }

            // テキストファイルからののデータ位置を理想値とするスクリーニング範囲
            double referX = dataSetPoint[index].referX;
            double referY = dataSetPoint[index].referY;
            double zMax = dataSetPoint[index].point3dLas.z;
            // The value -999 is the starting height of every row, so this skips rows that never
            // received a LAS point.
            if(zMax > -999){
               Polyline3d polyChk = (new Circle2d(referX,referY,radius01)).createPolyline3d(zMax);
               Point3d refPoint = new Point3d(referX,referY,zMax);
               consecutiveChecked ++;
               checkedInfo.addInfo(
                     consecutiveChecked,
                     fileName + " 行番号=" + (index+1) + " " + dataSetPoint[index].placeName,
                     polyChk,
                     refPoint,
                     polyChk);
            }
         }
      }

      //***************************************************************
      // 保存
      //***************************************************************

      processSaveTxt00(openTxt);
      // processSaveTxt00 may rewrite columns 7 and 8 of each row in place. processSaveTxt10 and
      // the DXF writer replace X/Y for those same rows anyway, so their output does not depend on
      // this order.
      processSaveTxt10(openTxt);

      processSaveDxf0(openTxt);
   }

   private void process05(
         File[] inputLasFile0,
         File[] inputLasFile1,
         DataSetFile[] dataSetFileDestination,
         CheckInfo confirmInfo,
         Rect3d controlRect) {

      // Exposes the rows to processLasPoint for the duration of the reading only.
      this.dataSetFileDestination = dataSetFileDestination;

      if(inputLasFile0 != null){
         // Each LAS file is read completely, and every point updates the rows before the next file
         // starts. Rows therefore keep the highest point over all files from both inputs.
         for(int lasIndex=0;lasIndex<inputLasFile0.length;lasIndex++){

            // フレーム ステートで次の面のLASを読み込んでいることを表示
            measureString0 = (lasIndex + 1) + " / " + inputLasFile0.length + " " + inputLasFile0[lasIndex].getAbsolutePath();

            LASReader lasReader = new LASReader();

            LandFrame landFrame = appMediator.getLandFrame();

            // LASReader calls this object's processLasPoint once for each point in the file.
            lasReader.readLasFile(inputLasFile0[lasIndex],this,landReport,false,landFrame);

            appMediator.showReportLastRow();
         }
      }

      if(inputLasFile1 != null){
         for(int lasIndex=0;lasIndex<inputLasFile1.length;lasIndex++){

            // フレーム ステートで次の面のLASを読み込んでいることを表示
            measureString0 = (lasIndex + 1) + " / " + inputLasFile1.length + " " + inputLasFile1[lasIndex].getAbsolutePath();

            LASReader lasReader = new LASReader();

            LandFrame landFrame = appMediator.getLandFrame();

            lasReader.readLasFile(inputLasFile1[lasIndex],this,landReport,false,landFrame);

            appMediator.showReportLastRow();
         }
      }

      // Dropped so that a LAS callback arriving outside a run cannot update stale rows.
      this.dataSetFileDestination = null;
   }

   //==============================================================
   @Override
   public void processLasPoint(
		 LASHeader lasHeader,
		 double xx,
		 double yy,
		 double zz,
		 int intensity,
		 byte returnInfo,
		 byte classification,
		 byte scanAngleRank,
		 byte userData,
		 byte flags,
		 short pointSourceID,
		 int dataRecordFormatID_0_Flag,
		 double gpsTime,
		 int red,
		 int green,
		 int blue,
		 int nir,
		 byte[] waveformPacket){
	//==============================================================
      //-----------------------------------------------------------------------------------------------------
      if(isTransformBlToXy){
         // When the conversion fails, the point is skipped and logged, and no row sees it. On
         // success, the converted values are read from BL2XY's static fields straight after the
         // call.
         if(!BL2XY.calcXYDegree(xx,yy,coordSystemNumber)){
            ErrorLog.println("LASGetHighestPoint0Action::processLasPoint fail coordSystemNumber="+coordSystemNumber + " xx="+xx + " yy="+yy);
            return;
         }
         xx = BL2XY.coordinateX;
         yy = BL2XY.coordinateY;
      }
      //-----------------------------------------------------------------------------------------------------

      for(int fileIndex=0;fileIndex<dataSetFileDestination.length;fileIndex++){
         DataSetPoint[] dataSetPoint = dataSetFileDestination[fileIndex].dataSetPoint;
         for(int index=0;index<dataSetPoint.length;index++){
            if(dataSetPoint[index].isDataRow){
               dataSetPoint[index].processLasPoint(xx,yy,zz);
            }
         }
      }

      return;
   }

   /**
    * Pairs a text file with its parsed rows. The file name is used to name each output, and the
    * same name is used in the checked and confirm labels.
    */
   private class DataSetFile{

      File fileOpenTxt;
      DataSetPoint[] dataSetPoint;

      DataSetFile(File fileOpenTxt,DataSetPoint[] dataSetPoint){
         this.fileOpenTxt = fileOpenTxt;
         this.dataSetPoint = dataSetPoint;
      }
   }

   /**
    * One text row: its original columns, its reference XY in metres and the highest LAS point
    * found within the radius.
    */
   private class DataSetPoint{

      /**
       * Line number of the row in the source file, counted from 1. It includes rows that were
       * skipped for having too few columns.
       */
      int rowNumber;

      boolean isDataRow;
      String[] stringRow;

      double radius1;
      double radius2;
      String placeName;

      double referX;
      double referY;

      Point3d point3dLas = new Point3d();

      /**
       * Becomes true on the first LAS point accepted; the writers only add an elevation, or use
       * the LAS X/Y, when it is true.
       */
      boolean status = false;

      DataSetPoint(int rowNumber,boolean isDataRow,String[] stringRow){

         this.rowNumber = rowNumber;
         this.isDataRow = isDataRow;
         this.stringRow = stringRow;

         radius1 = lasGetHighestPoint0Dialog.getRadius01();
         // Squared radius, so that processLasPoint can compare squared distances without a square
         // root; a radius of 2.0 gives 4.0.
         radius2 = radius1 * radius1;

         // Safe to read here, because processOpenTxt1 only builds rows with at least nine columns.
         placeName = stringRow[6];

         // The starting height acts as a floor: only points higher than -999 can ever be accepted.
         point3dLas.z = -999.0;

         if(isDataRow){

            String xString = stringRow[8];              // X (mm)
            String yString = stringRow[7];              // Y (mm)

            xString = StringUtil.removeSpace(xString);
            yString = StringUtil.removeSpace(yString);

            // A row whose X or Y is empty or not numeric after removing spaces is kept, but is
            // marked as a non-data row. It is then never matched, and it appears in no check or
            // confirm list.
            if(xString==null?true:xString.length()<=0  || !StringUtil.isNumber(xString) ||
               yString==null?true:yString.length()<=0  || !StringUtil.isNumber(yString))
            {
               this.isDataRow = false;
            }
            else{
               // The text holds millimetres, so "123456" becomes 123.456 in metres.
               referX = StringUtil.parseDouble(xString)/1000.0;
               referY = StringUtil.parseDouble(yString)/1000.0;
            }
         }

         Chk.wrt("LASGetHighestPoint0Action::DataSetPoint::DataSetPoint rowNumber="+rowNumber+" isDataRow="+this.isDataRow);
      }

      void processLasPoint(double xx,double yy,double zz){

         // Points that are not higher than the current best are rejected first, which skips the
         // distance calculation for them.
         if(zz <= point3dLas.z){
            return;
         }
         double dx = xx - referX;
         double dy = yy - referY;
         double dd = dx * dx + dy * dy;

         // A point strictly inside the circle wins. With radius 2, an offset of (1.5, 1.5) gives
         // dd 4.5, which is not below 4.0, so the point is rejected.
         if(dd < radius2){
            point3dLas.x = xx;
            point3dLas.y = yy;
            point3dLas.z = zz;

            status = true;
         }
      }

      /**
       * Returns a new Point3d, so that confirmInfo does not share the row's live point.
       */
      Point3d createPoint3dLas(){

         Point3d lasPoint = new Point3d(point3dLas.x,point3dLas.y,point3dLas.z);

         return lasPoint;
      }

      Polyline3d createPolyline3dChk(){

         Polyline3d polyLas = new Polyline3d(3);

         polyLas.add(point3dLas.x,point3dLas.y,point3dLas.z);
         polyLas.add(referX,referY,point3dLas.z);
         polyLas.add(referX,referY,0.0);

         return polyLas;
      }
   }

   private DataSetFile[] processOpenTxt0(CheckInfo checkedInfo) {


      // An empty path returns null, which makes process04 stop quietly.
      String strOpenTxt = lasGetHighestPoint0Dialog.getOpenTxt();
      if(strOpenTxt == null?true:strOpenTxt.length() == 0){
         return null;
      }

      File inputTextFile = new File(strOpenTxt);
      if(!inputTextFile.exists()){
         landReport.report(Reportable.WARNING,inputTextFile.getAbsolutePath() + "がありません");
         return null;
      }

		// The path may name one text file or a folder; the listing call decides which text files
		// are included.
		File[] filesTxt = TXTFileUtil.listupTxtFiles(inputTextFile,landReport);
      if(filesTxt == null){
         return null;
      }

      ArrayList fileList = new ArrayList(filesTxt.length);
      for(int fileIndex=0;fileIndex<filesTxt.length;fileIndex++){
         DataSetPoint[] dataSetPoint = processOpenTxt1(filesTxt[fileIndex],checkedInfo);
         // Files that yield no usable rows are left out, and the run continues with the remaining
         // files.
         if(dataSetPoint != null){
            fileList.add(new DataSetFile(filesTxt[fileIndex],dataSetPoint));
         }
      }

      if(fileList.isEmpty()){
         return null;
      }

      Object[] objList = fileList.toArray();
      DataSetFile[] dataSetFile = new DataSetFile[objList.length];
      System.arraycopy(objList,0,dataSetFile,0,objList.length);

      return dataSetFile;
   }

   private DataSetPoint[] processOpenTxt1(File inputTextFile, CheckInfo checkedInfo) {

      CSVData csvData;

      // The separator setting selects the parser. When neither option is set, the file is logged
      // and treated as unreadable.
      if(lasGetHighestPoint0Dialog.isSeparatorComma()){
			csvData  = CSVData.readCsvFile(inputTextFile,landReport);
      }
      else if(lasGetHighestPoint0Dialog.isSeparatorSpace()){
			csvData  = TXTFileUtil.readTxtOfSpace(inputTextFile,landReport);
      }
      else{
         ErrorLog.println("LASGetHighestPoint0Action::processOpenTxt1 unknown extension");
         return null;
      }
      if(csvData == null){
         return null;
      }

      // OKとNGを選別しながら処理
      int inDataRow = csvData.getRowCount();
      ArrayList allList = new ArrayList(inDataRow);

      // Short rows and empty rows are reported and dropped, but rowIndex keeps counting, so the
      // stored row numbers still match the source lines.
      for(int rowIndex=0;rowIndex<inDataRow;rowIndex++){

         String[] stringRow = csvData.getString(rowIndex);
         if(stringRow == null){
            landReport.report(Reportable.WARNING,inputTextFile.getAbsolutePath() + " " + (rowIndex + 1) + "行　0列です");
            continue;
         }

         // 列8まで参照するので9列以上が必要
         if(stringRow.length < 9){
            landReport.report(Reportable.WARNING,inputTextFile.getAbsolutePath() + " " + (rowIndex + 1) + "行　列数が" + stringRow.length + "です");
            continue;
         }

         // Every row starts as a data row; the constructor demotes the row when its X/Y cannot be
         // parsed.
         DataSetPoint dataSetPoint = new DataSetPoint(rowIndex+1,true,stringRow);
         allList.add(dataSetPoint);
      }
      if(allList.isEmpty()){
         String msg = inputTextFile.getAbsolutePath() + "には有効なレコードがありません";
         landReport.report(Reportable.WARNING,msg);
         return null;
      }

      Object[] objAll = allList.toArray();
      DataSetPoint[] dataSetPoint = new DataSetPoint[objAll.length];
      System.arraycopy(objAll,0,dataSetPoint,0,objAll.length);

      Chk.wrt("LASGetHighestPoint0Action::processOpenTxt1 dataSetPoint.length = "+dataSetPoint.length);

      if(checkedInfo != null){

         double radius01 = lasGetHighestPoint0Dialog.getRadius01();

         String fileName = inputTextFile.getName();

         // Numbering restarts at 1 for each file. These entries sit at height -999, because no LAS
         // point has been read yet.
         consecutiveChecked = 0;
         for(int index=0;index<dataSetPoint.length;index++){
            if(!dataSetPoint[index].isDataRow){
               continue;
            }

            // テキストファイルからののデータ位置を理想値とするスクリーニング範囲
            Point3d refPoint = new Point3d(dataSetPoint[index].referX,dataSetPoint[index].referY,-999.0);
            Polyline3d polyChk = (new Circle2d(dataSetPoint[index].referX,dataSetPoint[index].referY,radius01)).createPolyline3d(-999.0);
            consecutiveChecked ++;
            checkedInfo.addInfo(consecutiveChecked,fileName + " 行=" + dataSetPoint[index].rowNumber,polyChk,refPoint,polyChk);
         }
      }

      // The count includes non-data rows, since only short or empty rows were dropped.
      landReport.reportOpen(inputTextFile,"ポイント数=" + Fmt.insertComma(dataSetPoint.length));

      return dataSetPoint;
   }

   private void processSaveTxt00(DataSetFile[] dataSetFile) {
      //--------------------------------------------------------------
      // 入力の各列に最も高い標高値を付けて出力する
      //--------------------------------------------------------------

      String selectionName0 = lasGetHighestPoint0Dialog.getSaveTxt0();
      if(selectionName0 == null?true:selectionName0.length() == 0){
         return;
      }

      File selection0 = new File(selectionName0);

		String separator;
      if(lasGetHighestPoint0Dialog.isSeparatorComma()){
			separator = ",";
      }
      else if(lasGetHighestPoint0Dialog.isSeparatorSpace()){
			separator = " ";
      }
      else{
         ErrorLog.println("LASGetHighestPoint0Action::processSaveTxt00 unknown extension");
         return;
      }

      for(int index=0;index<dataSetFile.length;index++){
         String fileName = dataSetFile[index].fileOpenTxt.getName();

         // Each output file keeps the name of its input text file, inside the chosen output
         // directory.
         File selectionFile = new File(selection0,fileName);
         processSaveTxt01(dataSetFile[index].dataSetPoint,separator,selectionFile);
      }
   }

   private void processSaveTxt01(DataSetPoint[] dataSetPoint, String separator, File selectionFile) {

      boolean isTxtXyToLasXy = lasGetHighestPoint0Dialog.isTxtXyToLasXy();

		try{
			FileOutputStream fos = new FileOutputStream(selectionFile);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream printStream = new PrintStream(bos);

			for(int index=0;index<dataSetPoint.length;index++){

		      String[] stringRow = dataSetPoint[index].stringRow;

            // When enabled, columns 8 (X) and 7 (Y) are replaced in the row itself with the LAS
            // point's metres to three decimals. Rows that got no LAS point keep their original
            // values and are reported instead.
            if(isTxtXyToLasXy){
               if(dataSetPoint[index].status){
                  stringRow[8] = Fmt.fmt(dataSetPoint[index].point3dLas.x,DECIMAL_PLACE_3);
                  stringRow[7] = Fmt.fmt(dataSetPoint[index].point3dLas.y,DECIMAL_PLACE_3);
               }
               else{
                  landReport.report(Reportable.WARNING,selectionFile.getAbsolutePath() + " " + (index + 1) + "列のXY座標はLASから取得できません");
               }
            }

				int exportLength = stringRow.length;
				// Every column is followed by the separator. A row with a result therefore ends in
				// its elevation, for example "...,12.345", and a row without one ends in a bare
				// separator.
				for(int column=0;column<exportLength;column++){
					printStream.print(stringRow[column]);
					printStream.print(separator);
				}
				if(dataSetPoint[index].status){
               printStream.print(Fmt.fmt(dataSetPoint[index].point3dLas.z,DECIMAL_PLACE_3));
				}
				printStream.println();
			}
			printStream.close();

         landReport.reportSave(selectionFile,"行数=" + Fmt.insertComma(dataSetPoint.length));
		}
		catch (FileNotFoundException e){
         landReport.report(Reportable.WARNING,selectionFile.getAbsolutePath() + "を保存のため開くことができません");
		}
		catch (IOException e){
         landReport.report(Reportable.WARNING,selectionFile.getAbsolutePath() + "保存でエラーが発生しました");
		}
   }

   private void processSaveTxt10(DataSetFile[] dataSetFile) {
      //--------------------------------------------------------------
      // 最も高い標高値のポイントのXY文字列列を出力する
      //--------------------------------------------------------------

      String selectionName1 = lasGetHighestPoint0Dialog.getSaveTxt1();

      if(selectionName1 == null?true:selectionName1.length() == 0){
         return;
      }

      File selection1 = new File(selectionName1);

		String separator;
      if(lasGetHighestPoint0Dialog.isSeparatorComma()){
			separator = ",";
      }
      else if(lasGetHighestPoint0Dialog.isSeparatorSpace()){
			separator = " ";
      }
      else{
         ErrorLog.println("LASGetHighestPoint0Action::processSaveTxt10 unknown extension");
         return;
      }

      for(int index=0;index<dataSetFile.length;index++){
         String fileName = dataSetFile[index].fileOpenTxt.getName();

         File selectionFile = new File(selection1,fileName);
         processSaveTxt11(dataSetFile[index].dataSetPoint,separator,selectionFile);
      }
   }

   private void processSaveTxt11(DataSetPoint[] dataSetPoint, String separator, File selectionFile) {

      boolean isTxtXyToLasXy = lasGetHighestPoint0Dialog.isTxtXyToLasXy();

		try{
         FileOutputStream fos = new FileOutputStream(selectionFile);
         BufferedOutputStream bos = new BufferedOutputStream(fos);
         PrintStream printStream = new PrintStream(bos);

			for(int index=0;index<dataSetPoint.length;index++){

		      String[] stringRow = dataSetPoint[index].stringRow;

            // テキストの座標値はmm単位
            double xx = StringUtil.parseDouble(stringRow[8]) / 1000.0;
            double yy = StringUtil.parseDouble(stringRow[7]) / 1000.0;

            /** 出力 **/

            if(isTxtXyToLasXy){
               if(dataSetPoint[index].status){
                  xx = dataSetPoint[index].point3dLas.x;
                  yy = dataSetPoint[index].point3dLas.y;
               }
               else{
                  landReport.report(Reportable.WARNING,selectionFile.getAbsolutePath() + " " + (index + 1) + "列のXY座標はLASから取得できません");
               }
            }

				// Each line holds column 5, then X and Y in metres. The elevation is added only
				// when a LAS point was found, so those lines have one more field.
				printStream.print(stringRow[5]);
				printStream.print(separator);
            printStream.print(Fmt.fmt(xx,DECIMAL_PLACE_3));
				printStream.print(separator);
            printStream.print(Fmt.fmt(yy,DECIMAL_PLACE_3));

            if(dataSetPoint[index].status){
               printStream.print(separator);
               printStream.print(Fmt.fmt(dataSetPoint[index].point3dLas.z,DECIMAL_PLACE_3));
            }

				printStream.println();
			}
			printStream.close();
         landReport.reportSave(selectionFile,"行数=" + Fmt.insertComma(dataSetPoint.length));
		}
		catch (FileNotFoundException e){
         landReport.report(Reportable.WARNING,selectionFile.getAbsolutePath() + "を保存のため開くことができません");
		}
		catch (IOException e){
         landReport.report(Reportable.WARNING,selectionFile.getAbsolutePath() + "保存でエラーが発生しました");
		}
   }

   private void processSaveDxf0(DataSetFile[] dataSetFile) {

      //***************************************************************
      // DXF
      //***************************************************************

      String tagetDxf0 = lasGetHighestPoint0Dialog.getSaveDxf0();
      if(tagetDxf0 ==null?true:tagetDxf0.length()==0){
         return;
      }

      File targetDirectory = new File(tagetDxf0);

      for(int index=0;index<dataSetFile.length;index++){
         String fileName = dataSetFile[index].fileOpenTxt.getName();
         String bodyName = StringUtil.getBodyName(fileName);

         // The DXF file takes the body of the input name with a .dxf extension, inside the chosen
         // directory.
         File targetFile = new File(targetDirectory,bodyName + ".dxf");
         processSaveDxf1(dataSetFile[index].dataSetPoint,targetFile);
      }
   }

   private void processSaveDxf1(DataSetPoint[] dataSetPoint, File dxfFile) {

      boolean isTxtXyToLasXy = lasGetHighestPoint0Dialog.isTxtXyToLasXy();

      Rect3d controlRect = new Rect3d();

      DXFData dxf = new DXFData(controlRect,dxfFile.getName(),dxfFile.getAbsolutePath());

      // All rows of one file, including non-data rows, become one polyline in file order.
      Polyline3d polyLas = new Polyline3d(dataSetPoint.length);

      for(int index=0;index<dataSetPoint.length;index++){

         String[] stringRow = dataSetPoint[index].stringRow;

         // テキストの座標値はmm単位
         double xx = StringUtil.parseDouble(stringRow[8]) / 1000.0;
         double yy = StringUtil.parseDouble(stringRow[7]) / 1000.0;

         /** 出力 **/

         if(isTxtXyToLasXy){
            if(dataSetPoint[index].status){
               xx = dataSetPoint[index].point3dLas.x;
               yy = dataSetPoint[index].point3dLas.y;
            }
            else{
               landReport.report(Reportable.WARNING,dxfFile.getAbsolutePath() + " 入力のテキストファイルの" + (index + 1) + "列のXY座標はLASから取得できません");
            }
         }

         double zz;
         if(dataSetPoint[index].status){
            zz = dataSetPoint[index].point3dLas.z;
         }
         else{
            // Rows without a LAS point are still added as vertices, at height -999, so the vertex
            // count matches the row count.
            zz = -999.0;
         }

			polyLas.add(xx,yy,zz);
      }

      // The polyline goes on layer "0". The data extent is updated afterwards, so that it covers
      // the added vertices before the file is written.
      dxf.addPolyline(polyLas,"0");

      dxf.updateDataRect();

      ArrayList[][] adjustmentTextArray = null;

      boolean isUnlicensed = false;
      if(hasLicense == false){
         isUnlicensed = true;
      }

      // The unlicensed flag is passed to writeToFile, the call that writes the file; the save is
      // reported only when that call returns true.
      if(dxf.writeToFile(dxfFile.getAbsolutePath(),adjustmentTextArray,isUnlicensed,landReport)){
         landReport.reportSave(dxfFile,"ポリラインの頂点数=" + Fmt.insertComma(polyLas.size()));
      }
   }
}
