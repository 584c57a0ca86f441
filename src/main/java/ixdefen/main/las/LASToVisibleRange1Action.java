/*
 * For each camera position read from a CSV file, this action streams LAS points and keeps the
 * closest point in every horizontal and vertical angle cell around that camera. Only points whose
 * 3D distance lies between the near and far search ranges are kept. It then writes a DXF of the
 * positions and range circles, a horizontal outline shapefile, a LAS file of the kept points and a
 * PNG panorama. processDialog or processDialogForBatch must run first, because every later step
 * reads its settings from the dialog. process00 reads the CSV and adds the DXF and check entries,
 * then processSaveOutputs runs the LAS reader, which calls processLasPoint back for each point.
 * The per-camera grids and the colour maximum are shared through instance fields, so output is
 * written only after all input files have been read.
 */
package ixdefen.main.las;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dxf.DXFColorTable;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.image.ImageTrial;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Circle2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/*
********************************************************
LASToVisibleRange1Action
********************************************************
  CSVで指定したCCTVの座標から、検索範囲の距離内にあるLASの点を
  全方向の角度ごとに一番近い点で集める
  出力
  1.DXF（CCTV座標、検索範囲の円）
  2.SHP（水平面状のCCTVから一番近い点のポリゴン）
  3.LAS（集めた点）
  4.PNG（画像）
********************************************************
*/

public class LASToVisibleRange1Action extends WelraTroAction
    implements LASPointProcessable {
  private static final long serialVersionUID = 1L;

  /**
   * Shown as the action's title and in report and dialog headings; it is passed to the superclass
   * as the menu name.
   */
  private static final String MENU_NAME = "LASから可視範囲(CCTV)1";

  //ＩＤ
  private static final String FIELD_NAME_ID = "ID";

  //色
  private static final int ARGB_BACKGROUND_WHITEE = 0xFFFFFFFF;

  /**
   * Opaque cyan in ARGB; used for the optional row that marks the horizon in the PNG.
   */
  private static final int ARGB_HORIZONTAL_LINE = 0xFF00FFFF;

  //インスタンスフィールド private field
  private DataSetRow[] dataSetRow_private;
  /**
   * Largest R, G or B value seen across all points of one run; processWithLicenseCheck resets it
   * to 0, and processSaveOutputs compares it with 255 to decide how point colours are turned into
   * pixel colours.
   */
  private int rgb_max_private=0;

  /**
   * Created on the first dialog call and reused afterwards; the search, CSV and output steps all
   * read their settings from it, so it must be non-null before process00 runs.
   */
  private LASToVisibleRange1Dialog lasToVisibleRange1Dialog;

  public LASToVisibleRange1Action(boolean batch, AppMediator appMediator){
    super(MENU_NAME, batch, appMediator);
  }

  /**
   * Sets hasLicense only when the application reports a valid licence and never clears it, so once
   * true it stays true for later runs of this action.
   */
  private void processCheckLicense() {
    if (AppOpt.isLicenseOK()) {
      hasLicense = true;
    }
  }  
  
  /**
   * Interactive entry point: it returns false when the user declines the unlicensed warning or
   * does not confirm the dialog, and true only after the dialog was closed with OK.
   */
  @Override
  public boolean processDialog() {

    processCheckLicense();
    if(!hasLicense){
      if(!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します")){
        return false;
      }
    }

    String nameCode = Util.getClassName();
    LandFrame landFrame = appMediator.getLandFrame();
    // The dialog is built, packed and centred only once; later calls just re-run initialize so the
    // same window keeps its position.
    if(lasToVisibleRange1Dialog == null){
      lasToVisibleRange1Dialog
          = new LASToVisibleRange1Dialog(MENU_NAME, nameCode, null, appMediator);
      lasToVisibleRange1Dialog.initialize();
      lasToVisibleRange1Dialog.pack();
      lasToVisibleRange1Dialog.setLocationToCenter(landFrame);
    }else{
      lasToVisibleRange1Dialog.initialize();
   }
    lasToVisibleRange1Dialog.setVisible(true);
    if (!lasToVisibleRange1Dialog.isOK()) {
      return false;
    }
    return true;
  }

  //バッチ用 iniファイルを指定してダイアログを準備する
  public void processDialogForBatch(File iniFile, Reportable landReport){
    processCheckLicense();
    
    String nameCode = Util.getClassName();
    LandFrame landFrame = appMediator.getLandFrame();
    if(lasToVisibleRange1Dialog == null){
      //フレームの中央に配置
      lasToVisibleRange1Dialog
          = new LASToVisibleRange1Dialog(
              MENU_NAME, nameCode, iniFile, appMediator);
      lasToVisibleRange1Dialog.initialize();
      lasToVisibleRange1Dialog.pack();
      lasToVisibleRange1Dialog.setLocationToCenter(landFrame);
    }else{
      lasToVisibleRange1Dialog.updateIni(true, iniFile);
      lasToVisibleRange1Dialog.initialize();
    }
  }

  /**
   * Always returns true, even when the CSV or LAS input is missing; such problems are only written
   * to the report.
   */
  @Override
  public boolean process00(
      CheckInfo mainCheckInfo,
      CheckInfo searchCheckInfo,
      Rect3d searchRect3d){
          
      processWithLicenseCheck(mainCheckInfo, searchCheckInfo, searchRect3d);
      
    return true;
  }//process00

  private void processWithLicenseCheck(
      CheckInfo mainCheckInfo,
      CheckInfo searchCheckInfo,
      Rect3d searchRect3d){
    
    if(!hasLicense){
      super.landReport.report(Reportable.WARNING,
          menuName + " - ライセンスが設定されていません");
    }
    //インスタンスフィールド
    rgb_max_private = 0;

    // The finally block drops the camera grids even when a step throws, so the per-angle point
    // arrays from one run are not kept alive afterwards.
    try{      
      processSearch(mainCheckInfo, searchCheckInfo, searchRect3d);
    } finally{
      dataSetRow_private = null;
    }
     
  }
  
  /**
   * The order of steps matters: the CSV rows must be stored in dataSetRow_private before
   * processSaveOutputs starts reading LAS, because the point callback walks that array for every
   * point.
   */
  private void processSearch(
      CheckInfo mainCheckInfo,
      CheckInfo searchCheckInfo,
      Rect3d searchRect3d){

    //1.ダイアログから条件取得

    //検索範囲、CCTVからLASのポイントまでの距離
    double searchRangeNear = lasToVisibleRange1Dialog.getSearchRangeNear();
    double searchRangeFar = lasToVisibleRange1Dialog.getSearchRangeFar();
    landReport.report(Reportable.REPORT,
        "検索範囲、CCTVからLASのポイントまでの距離 = "
         + searchRangeNear + " ～ " + searchRangeFar);

    //水平方向の視野角の分割数
    int numberOfCircleDivisions = lasToVisibleRange1Dialog.getNumberOfCircleDivisions();
    landReport.report(Reportable.REPORT,
        "水平方向の視野角の分割数、出力画像の横のドット数 = " + numberOfCircleDivisions);

    //画像に水平な線を入れる
    boolean inserHorizontalLine = lasToVisibleRange1Dialog.isInserHorizontalLine();
    landReport.report(Reportable.REPORT,
        "画像に水平な線を入れる = " + inserHorizontalLine);

    //処理
    DataSetRow[] dataSetRow = processOpenCsv(true);
    // A null result means there is no CSV path, the file is missing, it cannot be read, or it has
    // no valid rows; in every case nothing is written, not even the DXF.
    if(dataSetRow == null){
      return;
    }
    // Shared with processPointForRows, which the LAS reader calls without a way to pass the rows
    // as an argument.
    dataSetRow_private = dataSetRow;

    processSaveDxf(dataSetRow);

    this.processCheckInfo(dataSetRow, mainCheckInfo);

    this.processSaveOutputs(dataSetRow, mainCheckInfo, searchCheckInfo, searchRect3d);
  }

  /**
   * All three output folders are checked before any LAS is read, so one missing folder stops the
   * whole run early. A blank folder setting simply skips that output kind.
   */
  private void processSaveOutputs(DataSetRow[] dataSetRow,
      CheckInfo mainCheckInfo,
      CheckInfo searchCheckInfo,
      Rect3d searchRect3d){

    //las
  String fileNameOpenLas = lasToVisibleRange1Dialog.getOpenLas();
  if (fileNameOpenLas == null
      || fileNameOpenLas.length() == 0) {
    landReport.report(Reportable.WARNING, "入力のLASが指定されていません");
    return;
  }
    
    File folderShp = null;
    String fileNameShp = lasToVisibleRange1Dialog.getSaveShpPolygon();
    if (fileNameShp != null && fileNameShp.length() > 0) {
      folderShp = new File(fileNameShp);
      if (!folderShp.exists()) {
        landReport.report(Reportable.WARNING,
            folderShp.getAbsolutePath() + " フォルダがありません");
        return;
      }
      landReport.report(Reportable.REPORT,"SHPの出力フォルダ = "
          + folderShp.getAbsolutePath());
    }

    File folderLas = null;
    String fileNameLas = lasToVisibleRange1Dialog.getSaveLas();
    if (fileNameLas != null && fileNameLas.length() > 0) {
      folderLas = new File(fileNameLas);
      if (!folderLas.exists()) {
        landReport.report(Reportable.WARNING,
            folderLas.getAbsolutePath() + " フォルダがありません");
        return;
      }
      landReport.report(Reportable.REPORT, "LASの出力フォルダ = "
          + folderLas.getAbsolutePath());
    }

    File folderPng = null;
    String fileNamePng = lasToVisibleRange1Dialog.getSavePng();
    if (fileNamePng != null && fileNamePng.length() > 0) {
      folderPng = new File(fileNamePng);
      if (!folderPng.exists()) {
        landReport.report(Reportable.WARNING,
            folderPng.getAbsolutePath() + " フォルダがありません");
        return;
      }
      landReport.report(Reportable.REPORT, "PNGの出力フォルダ = "
          + folderPng.getAbsolutePath());
    }

    LASHeader lasHeader = null;

    // In folder mode, the output LAS header is taken from the first listed input file, and the
    // points of every file go into the same per-camera grids; so a point from a later file
    // replaces a cell only when it is strictly closer.
    if(lasToVisibleRange1Dialog.isFileOrFolderFile()){
      //単一のLASファイル
      File las = new File(fileNameOpenLas);
      if (!las.exists()) {
        landReport.report(Reportable.WARNING,
            fileNameOpenLas + " ファイルがありません");
        return;
      }
      if (!las.isFile()) {
        landReport.report(Reportable.WARNING,
            fileNameOpenLas + " ファイルではありません");
        return;
      }
      lasHeader = LASReaderUtil.readLasHeader(las, landReport);

      processReadLasFile(las, folderShp, folderLas, folderPng,
          mainCheckInfo, searchCheckInfo, searchRect3d);
    } else{
      //フォルダ内のLASファイル
      File folderLasIn = new File(fileNameOpenLas);
      File[] listLasFile =
          LASFileFilter.listLasFiles(folderLasIn, landReport);
      if(listLasFile == null){
        return;
      }
      landReport.report(Reportable.REPORT, "入力フォルダ = "
          + folderLasIn.getAbsolutePath());
      for(int i=0; i<listLasFile.length; i++){

        // Progress text such as "2 / 5 name.las" is stored in measureString0 before each file is
        // read.
        String from0 = i + 1
            + " / "
            + listLasFile.length + " "
            + listLasFile[i].getName();
        measureString0 = from0;
        //LAS出力用のヘッダは最初のファイルから読み込む
        if(lasHeader == null){
          lasHeader =
              LASReaderUtil.readLasHeader(listLasFile[i], landReport);
        }
        processReadLasFile(listLasFile[i],
            folderShp, folderLas, folderPng,
            mainCheckInfo, searchCheckInfo, searchRect3d);
      }
    }

    // A maximum of 255 or less treats colours as 8-bit values. Any larger channel, for example
    // 65280, switches every camera's SHP and PNG colour conversion to the wide range.
    boolean isRgbFrom0To255 = (rgb_max_private <= 255);
  Chk.wrt("LASToVisibleRange1Action::process03 isRgbFrom0To255 = " + isRgbFrom0To255);

    // Output files are named after the CCTV name column, so two CSV rows with the same name
    // resolve to the same file path in each folder.
    if(folderShp != null){
      for(int i=0; i<dataSetRow.length; i++){
        String nameCCTV = dataSetRow[i].getNameCCTV();
        File fileShp = new File(folderShp, nameCCTV + ".shp");
        processSaveShpPolygon(
            dataSetRow[i],
            isRgbFrom0To255,
            fileShp,
            searchCheckInfo
            );
      }
    }
    
    if(folderLas != null){
      for(int i=0; i<dataSetRow.length; i++){
        LASPoint[] lasPoint = dataSetRow[i].getLasPoint();
        // A camera with no kept points returns null from getLasPoint and gets no LAS file. When no
        // input header could be read, no LAS files are written at all.
        if(lasPoint != null && lasHeader != null){
          String nameCCTV = dataSetRow[i].getNameCCTV();
          File fileLasOut = new File(folderLas, nameCCTV + ".las");
          processSaveLas(lasHeader, lasPoint, fileLasOut);
        }
      }
    }

    if(folderPng != null){
      for(int i=0; i<dataSetRow.length; i++){
        String nameCCTV = dataSetRow[i].getNameCCTV();
        File filePngOut = new File(folderPng, nameCCTV + ".png");
        processSavePng(dataSetRow[i], isRgbFrom0To255, filePngOut);
      }
    }
  }

     /**
      * Reading is callback driven: readLasFile passes each point to processLasPoint on this
      * object. On failure the reason goes to the error log, and the loop in processSaveOutputs
      * goes on with the next file.
      */
     private void processReadLasFile(
        File fileIn, 
          File folderShp, File folderLas, File folderPng,
      CheckInfo mainCheckInfo, CheckInfo searchCheckInfo, Rect3d searchRect3d){

        //読み込んだ点はprocessLasPointで処理する
        LASReader lasReader = new LASReader();
        lasReader.setLasPointProcessable(this);

        LandFrame landFrame = appMediator.getLandFrame();
        boolean ok = lasReader.readLasFile(fileIn, null, landReport,
              false, landFrame);
         if(!ok){
           ErrorLog.println("LASToVisibleRange1Action::process04 fail readLasFile");
           return;
         }
     }
     
     @Override
     public void processLasPoint(LASPoint lasPoint){
      processPointForRows(lasPoint);
      return;
     }
     
    /**
     * Every point updates the colour maximum before any range test, so points outside all search
     * ranges still affect how the output is coloured.
     */
    private void processPointForRows(LASPoint lasPoint){

      //RGBの最大値を記録する（0～255かどうかの判定用）
      int r = lasPoint.getR();
      int g = lasPoint.getG();
      int b = lasPoint.getB();
      if(r > rgb_max_private){
        rgb_max_private = r;
      }
      if(g > rgb_max_private){
        rgb_max_private = g;
      }
      if(b > rgb_max_private){
        rgb_max_private = b;
      }
      
      // Each point is tested against every camera, so the work per point grows with the number of
      // CSV rows.
      for(int i=0; i<dataSetRow_private.length; i++){
        processPointForRow(lasPoint,
            dataSetRow_private[i]);
      }

    return;
    }

    /**
     * Distances are compared squared to avoid a square root per point. Both bounds are inclusive:
     * a point exactly at the near or far distance is kept.
     */
    private void processPointForRow(LASPoint lasPoint, DataSetRow row){

      //検索範囲
      double searchRangeNear = lasToVisibleRange1Dialog.getSearchRangeNear();
      double searchRangeFar = lasToVisibleRange1Dialog.getSearchRangeFar();
      double searchRangeNear2 = searchRangeNear * searchRangeNear;
      double searchRangeFar2 = searchRangeFar * searchRangeFar;
      Point3d point3dCCTV = row.getPoint3dCCTV();
      double x0 = lasPoint.x;
      double y0 = lasPoint.y;
      double z0 = lasPoint.z;
      double x1 = point3dCCTV.x;
      double y1 = point3dCCTV.y;
      double z1 = point3dCCTV.z;
      double dx = x0 - x1;
      double dy = y0 - y1;
      double dz = z0 - z1;
      double distance2 = dx * dx
          + dy * dy
          + dz * dz;

      if(distance2 < searchRangeNear2){
        return;
      }
      if(distance2 > searchRangeFar2){
        return;
      }
      //CCTVから見た水平方向と垂直方向の角度
      double degreeX = Math.toDegrees(Math.atan2(dy, dx));
      double degreeY = Math.toDegrees(Math.atan2(dz, Math.sqrt(dx * dx + dy * dy)));
      DataSetPixel dataSetPixel = row.getDataSetPixel(degreeX, degreeY);
      // The cell keeps this point only when it is strictly closer than what it already holds,
      // which is how the nearest visible surface in each direction is found.
      dataSetPixel.update(lasPoint, distance2);
     
      return;
    }

    //CSVからCCTVの名称と座標を読み込む
    private DataSetRow[] processOpenCsv(boolean reportOK){
      String fileNameOpenCsv = lasToVisibleRange1Dialog.getOpenCsv();
      if (fileNameOpenCsv == null
          || fileNameOpenCsv.length() == 0) {
        return null;
      }
      File fileCsv = new File(fileNameOpenCsv);
      if (!fileCsv.exists()) {
        landReport.report(Reportable.WARNING,
            fileCsv.getAbsolutePath() + "がありません");
        return null;
      }
      CSVData csvData = CSVData.readCsvFile(fileCsv, landReport);
      if (csvData == null) {
        return null;
      }
      int csvRowCount = csvData.getRowCount();
      ArrayList<DataSetRow> alCcvtPoint =
          new ArrayList<DataSetRow>(csvRowCount);

      //１行目は見出し
      for(int i=1; i < csvRowCount; i++){
        String[] rowStr = csvData.getString(i);
        if(!(rowStr != null
            && rowStr.length >= 5
            && rowStr[0] != null
            && rowStr[0].length() != 0)
        ) {
          continue;
        }
        String nameCCTV = rowStr[1];
        double x = StringUtil.parseDouble(rowStr[2]);
        double y = StringUtil.parseDouble(rowStr[3]);
        double z = StringUtil.parseDouble(rowStr[4]);
        Point3d ccvtPoint = new Point3d(x, y, z);
        DataSetRow dataSetRow = new DataSetRow(nameCCTV, ccvtPoint);
        alCcvtPoint.add(dataSetRow);
      }
  
       if(alCcvtPoint.isEmpty()){
         landReport.report(
             Reportable.WARNING,
             fileCsv.getAbsolutePath()
             + "には有効なレコードがありません");
         return null;
       }
       // Copies the list into a typed array, because toArray without an argument returns Object[].
       Object[] dataSetRowObj = alCcvtPoint.toArray();
       DataSetRow[] dataSetRow = new DataSetRow[dataSetRowObj.length];
       System.arraycopy(
               dataSetRowObj, 0,
               dataSetRow, 0,
               dataSetRowObj.length
       );
       Chk.wrt("LASToVisibleRange1Action::processOpenCsv dataSetRow.length = " + dataSetRow.length);
      
      if (reportOK) {
        landReport.reportOpen(fileCsv,
            "データ行の数=" + dataSetRow.length);
      }
      appMediator.showReportLastRow();
    return dataSetRow;
    }

     /**
      * The header, its variable length records and its point format ID are passed on unchanged
      * from the first input file, so the output keeps that file's layout. Only a positive written
      * count is reported as saved.
      */
     private void processSaveLas(
        LASHeader lasHeader,
        LASPoint[] lasPoint,
       File fileOut){

       if(fileOut == null){
         return;
       }
       LASWriter writer = new LASWriter();
       byte[] generationSoftware_0to31
           = lasHeader.getGenerationSoftware0();
       long header_number_of_variable_length_records
           = 0;
       byte[] header_valiable_length_record = null;

       header_number_of_variable_length_records
           = lasHeader.getNumberOfVariableLengthRecords();
       header_valiable_length_record
           = lasHeader.getValiableLengthRecord();
       int point_data_format_id
           = lasHeader.getPointDataFormatID1();
       int count;
      count = writer.saveLasFile1(lasHeader,
           lasPoint,
           generationSoftware_0to31,
           header_number_of_variable_length_records,
           point_data_format_id,
           header_valiable_length_record,
           fileOut,
           hasLicense,
           this);
      if(count > 0){
        landReport.reportSave(fileOut, "点数=" + Fmt.insertComma(count));
      }
      appMediator.showReportLastRow();
     }

     //画像
     private void processSavePng(
         DataSetRow row,
         boolean isRgbFrom0To255, File filePngOut){

      boolean inserHorizontalLine = lasToVisibleRange1Dialog.isInserHorizontalLine();
      // Each column i is one azimuth cell, from north clockwise, and each row j is one elevation
      // cell. Row 0 is straight down, so rows are flipped to put the sky at the top of the image.
      DataSetPixel[][] dataSetPixel = row.dataSetPixel;
      int width_size = row.dataSetPixel.length;
    int height_size = row.dataSetPixel[0].length;
      if(inserHorizontalLine){
        height_size++;
      }
      BufferedImage bImg = new BufferedImage(
          width_size, height_size, BufferedImage.TYPE_INT_ARGB
      );

      //背景を白にする
      for(int y=0; y<height_size; y++){
        for(int x=0; x<width_size; x++){
          bImg.setRGB(x, y, ARGB_BACKGROUND_WHITEE);
        }
      }

      // With the line, the height is odd; for ratio 1 it is 181, so the line sits at row 90.
      int xHorizontalLine = height_size / 2;
      //水平な線
      if(inserHorizontalLine){
        for(int x=0; x<width_size; x++){
          bImg.setRGB(x, xHorizontalLine,
              ARGB_HORIZONTAL_LINE);
        }
      }

      for(int i=0; i<dataSetPixel.length; i++){
        for(int j=0; j<dataSetPixel[i].length; j++){
          LASPoint lasPoint = dataSetPixel[i][j].getLasPoint();
          if(lasPoint != null){
            // Worked for ratio 1 with the line: j=0 maps to row 180 at the bottom and j=89 maps to
            // row 91. From j=90 on, yWroten is 90 or less and moves up by one, so j=90 lands on
            // row 89 and j=179 on row 0, leaving row 90 for the line.
            int yWroten = height_size - j - 1;//反転
            //水平な線の分をずらす
            if(inserHorizontalLine &&
                yWroten <= xHorizontalLine){
              yWroten--;
            }
            bImg.setRGB(i, yWroten,
                lasPoint.getRGB(isRgbFrom0To255));
          }
        }
      }

      ImageTrial.drawStringTrial(bImg, hasLicense);
      ImageUtil.saveImageFile(bImg, filePngOut, landReport);
    }

  /**
   * Walks the azimuth columns in order (north, then clockwise) and takes one point per column from
   * the two cells just above the horizontal. Columns where both cells are empty are skipped, so
   * the outline joins the remaining points directly.
   */
  private void processSaveShpPolygon(DataSetRow row,
                    boolean isRgbFrom0To255,
                    File fileShpOut,
                    CheckInfo checkInfoH
                    ) {

    String nameCCTV = row.getNameCCTV();
    //水平面付近の２行から、CCTVに近い方の点を選ぶ
    DataSetPixel[][] dataSetPixel = row.dataSetPixel;
    // For ratio 1 the height is 180, so this picks rows 90 and 91, which are the elevation bands
    // [0,1) and [1,2) degrees. When both rows hold a point, the inner row wins ties on distance.
    int indexHorizontalLine = dataSetPixel[0].length / 2;
    int indexHorizontalLineInMin = indexHorizontalLine + 1;
    LASPoint lasPoint = null;
    LASPoint firstLasPoint = null;
    DataSetPixel dataSetPixelIn;
    DataSetPixel dataSetPixelOut;
    Polyline3d polyline3dH = new Polyline3d(dataSetPixel.length);

    for (int i = 0; i < dataSetPixel.length; i++) {

      dataSetPixelIn = dataSetPixel[i][indexHorizontalLine];
      dataSetPixelOut = dataSetPixel[i][indexHorizontalLineInMin];
      LASPoint lasPointIn = dataSetPixelIn.getLasPoint();
      LASPoint lasPointOut = dataSetPixelOut.getLasPoint();

      if (lasPointIn != null
          && lasPointOut != null) {
        if (dataSetPixel[i][indexHorizontalLine].getDdistance2Nearest()
             <= dataSetPixel[i][indexHorizontalLineInMin].getDdistance2Nearest()) {
          lasPoint = lasPointIn;
        } else {
          lasPoint = lasPointOut;
        }
      } else if (lasPointIn != null) {
        lasPoint = lasPointIn;
      } else if (lasPointOut != null) {
        lasPoint = lasPointOut;
      } else {
        continue;
      }
      polyline3dH.add(lasPoint);
      if (firstLasPoint == null) {
        firstLasPoint = lasPoint;
      }
    }

    // An outline needs at least three distinct points before the closing point is added. With zero
    // or fewer than three, only a warning is reported and no file is written for this camera.
    if (firstLasPoint == null) {
      landReport.report(Reportable.WARNING,
          "CCTVからの水平面状にポイントがありません 名称 = " + nameCCTV);
      return;
    }
    if (polyline3dH.size() < 3) {
      landReport.report(Reportable.WARNING,
          "CCTVからの水平面状にポイントが" + polyline3dH.size() + "です、名称 = " + nameCCTV);
      return;

    }

    //最初の点で閉じる
    polyline3dH.add(firstLasPoint);
    // The check entry gets a clone, so the polyline written to the shapefile below stays separate
    // from it.
    Polyline3d polyline3dHCopy = (Polyline3d) polyline3dH.clone();
    Point3d nearestPoint = polyline3dHCopy.getFirstPoint();
    String fieldText = nameCCTV + " 水平";
    // consecutiveConfirm is increased before use, so these horizontal outline entries are numbered
    // from one past its current value across all cameras in the run.
    checkInfoH.addInfo(++consecutiveConfirm,
        fieldText,
        polyline3dHCopy,
        nearestPoint,
        polyline3dHCopy
    );
    
    //*ファイル出力*
    String[] fieldName = new String[1];
    char[] fieldType = new char[1];
    int[] fieldlength = new int[1];
    int[] fieldRound = new int[1];
    int[] menKudoValuesCol = null;
    int[] length = null;
    int i = 0;
    // The record has a single numeric ID field (9 digits, no decimals), and each file holds
    // exactly one record with ID 1.
    fieldName[i] = FIELD_NAME_ID;
    fieldType[i] = 'N'; fieldlength[i] = 9; fieldRound[i] = 0;
    
    SHPData shpDataPolygon = new SHPData(
        15,
        fileShpOut.getName(),
        fileShpOut.getAbsolutePath(),
        fieldName, fieldType, fieldlength, fieldRound,
        menKudoValuesCol, length, this.landReport);

    shpDataPolygon.setEditable();
    SHPRecord shpRecord = shpDataPolygon.createNewRecord();
    shpRecord.setAttributeInt(FIELD_NAME_ID, 1);
    SHPPolyline shpPolyline =
        new SHPPolyline(polyline3dH, true, false, shpRecord);
    shpRecord.addElement(shpPolyline);
    shpDataPolygon.addRecord(shpRecord);

    boolean watermarkDistribution = !hasLicense;
    SHPWriteUtil.writeShpFile(shpDataPolygon, fileShpOut,
        landReport, "ポリゴン数=1", watermarkDistribution);
    }

/**
 * Runs before any LAS is read, so the DXF depends only on the CSV rows and the two search ranges.
 * A blank path skips it, and a path without the dxf extension gets ".dxf" added.
 */
private void processSaveDxf(DataSetRow[] dataSetRow ) {

    //dxf
    String fileNameSaveDxf = lasToVisibleRange1Dialog.getSaveDxf();
    if (fileNameSaveDxf == null
         || fileNameSaveDxf.length() == 0) {
      return;
    }
    if (!StringUtil.isSameExtension(fileNameSaveDxf, "dxf")) {
      fileNameSaveDxf += ".dxf";
    }
    File fileDxf = new File(fileNameSaveDxf);
    DXFData dxfData = new DXFData(fileDxf);
    double searchRangeNear = lasToVisibleRange1Dialog.getSearchRangeNear();
    double searchRangeFar = lasToVisibleRange1Dialog.getSearchRangeFar();

    // Each camera gets its own layer named after it. The layer holds the camera point and two
    // circles at camera height, whose radii are the near and far search distances.
    for(int i=0; i<dataSetRow.length; i++){
      Point3d point3dCcvt = dataSetRow[i].point3dCcvt;
      String nameCCTV = dataSetRow[i].nameCCTV;

       dxfData.addLayer(nameCCTV, 7, 0);
       dxfData.addPoint(
           point3dCcvt.x, point3dCcvt.y, point3dCcvt.z,
           nameCCTV);

        //検索範囲の円を追加
        int index_color_256;
        DXFColorTable color_rgb24 = null;
        index_color_256 = 256;
        
        dxfData.addCircle(
            point3dCcvt.x, point3dCcvt.y, point3dCcvt.z,
            searchRangeNear, nameCCTV, index_color_256, color_rgb24);
        dxfData.addCircle(point3dCcvt.x, point3dCcvt.y, point3dCcvt.z,
            searchRangeFar, nameCCTV, index_color_256, color_rgb24);
      }

      //<出力>
      if (dxfData.hasEntity()) {
        dxfData.updateDataRect();
        ArrayList[][] twoDimAhtml = null;
        boolean watermarkDistribution = !hasLicense;
        LandReport reportable = this.appMediator.getLandReport();
        boolean isSaved = dxfData.writeToFile(
            fileDxf.getAbsolutePath(), twoDimAhtml, watermarkDistribution, reportable);
        if (isSaved) {
          reportable.reportSave(fileDxf,
            "レイヤの数=" + dataSetRow.length);
        }
      }
}

 /**
  * consecutiveChecked is reset to 0, so each camera gets the next number, and all three of its
  * entries (position, inner circle, outer circle) share that number.
  */
 private void processCheckInfo(DataSetRow[] dataSetRow, CheckInfo mainCheckInfo){

    //検索範囲
    double searchRangeNear = lasToVisibleRange1Dialog.getSearchRangeNear();
    double searchRangeFar = lasToVisibleRange1Dialog.getSearchRangeFar();

    consecutiveChecked= 0;
    for(int i=0; i<dataSetRow.length; i++){
      consecutiveChecked++;
      Point3d point3dObj = new Point3d(
          dataSetRow[i].point3dCcvt.x,
          dataSetRow[i].point3dCcvt.y,
          dataSetRow[i].point3dCcvt.z);
      String fieldText = "名称=" + dataSetRow[i].nameCCTV;
      fieldText += " CSVで指定された座標";
      mainCheckInfo.addInfo(consecutiveChecked, fieldText,
                        point3dObj, point3dObj);

      //検索範囲の円（内側）
      Circle2d searchCircleIn =
          new Circle2d(dataSetRow[i].point3dCcvt.x, dataSetRow[i].point3dCcvt.y,
          searchRangeNear);
      Polyline3d searchCircle3dIn =
          searchCircleIn.createPolyline3d(dataSetRow[i].point3dCcvt.z);
      fieldText = "名称=" + dataSetRow[i].nameCCTV;
      fieldText += " CSVで指定された座標からの検索範囲の円（内側）";
      mainCheckInfo.addInfo(consecutiveChecked, fieldText,
                        point3dObj, point3dObj, searchCircle3dIn);

      //検索範囲の円（外側）
      Circle2d searchCircleOut =
          new Circle2d(dataSetRow[i].point3dCcvt.x, dataSetRow[i].point3dCcvt.y,
          searchRangeFar);
      Polyline3d searchCircle3dOut =
          searchCircleOut.createPolyline3d(dataSetRow[i].point3dCcvt.z);
      fieldText = "名称=" + dataSetRow[i].nameCCTV;
      fieldText += " CSVで指定された座標からの検索範囲の円（外側）";
      mainCheckInfo.addInfo(consecutiveChecked, fieldText,
                        point3dObj, point3dObj, searchCircle3dOut);
    }
 }

  //CCTV１台分のデータ
  private class DataSetRow{

    final String nameCCTV;
  final Point3d point3dCcvt;
    //[水平方向][垂直方向] 角度ごとの一番近い点
    final DataSetPixel[][] dataSetPixel;

    DataSetRow(String nameCCTV, Point3d point3dCcvt){

      this.nameCCTV = nameCCTV;
      this.point3dCcvt = point3dCcvt;

      // The grid size comes from the dialog's divisions per degree. Ratio 2 gives 720 by 360 cells
      // of half a degree each, and every cell is created up front, so memory grows with the square
      // of the ratio.
      int ratio = lasToVisibleRange1Dialog.getNumberOfDegreeDivisions();

      int width_size = 360 * ratio;
      int height_size = 180 * ratio;
      dataSetPixel = new DataSetPixel[width_size][];
      for(int i=0; i<dataSetPixel.length; i++){
        dataSetPixel[i] = new DataSetPixel[height_size];
        for(int j=0; j<dataSetPixel[i].length; j++){
          dataSetPixel[i][j] = new DataSetPixel();
        }
      }
    }

    String getNameCCTV(){
      return this.nameCCTV;
    }
    Point3d getPoint3dCCTV(){
      return this.point3dCcvt;
    }
    /**
     * Maps an azimuth and elevation to a cell. The ratio is read again from the dialog, so it must
     * still match the value used when the grid was built.
     */
    private DataSetPixel getDataSetPixel(double degreeX, double degreeY){

      //X角度を北を0として時計回りの0～360に変換
      double degreeXInv = 90.0 - degreeX;
      if(degreeXInv  > 360.0){
        degreeXInv  -= 360.0;
      }
      if(degreeXInv  < 0.0){
        degreeXInv  += 360.0;
      }

      int ratio = lasToVisibleRange1Dialog.getNumberOfDegreeDivisions();
      // The fraction is dropped, so each cell covers a half-open range; with ratio 1, an azimuth
      // of 45.7 falls in column 45.
      int indexX = (int)(degreeXInv * ratio);
      if(indexX >= dataSetPixel.length){
        indexX -= dataSetPixel.length;
      }

      if(indexX  < 0){
        indexX  += dataSetPixel.length;
      }

      //Y角度を-90～90に制限
      double yLimit = degreeY;
      if(yLimit  > 90.0){
        yLimit  = 90.0;
      }
      if(yLimit  < -90.0){
        yLimit  = -90.0;
      }
      // Straight down (-90) maps to row 0. Straight up (+90) gives 180 * ratio, which is one past
      // the end and is clamped to the top row below.
      int indexY = (int)((yLimit + 90.0) * ratio);

      //上端
      if(indexY >= dataSetPixel[indexX].length){
        indexY = dataSetPixel[indexX].length - 1;
      }
      //下端
      if(indexY  < 0){
        indexY  = 0;
      }

      return dataSetPixel[indexX][indexY];
    }

    /**
     * Gathers every non-empty cell in column-major order, meaning azimuth first and then
     * elevation. It returns null rather than an empty array when the camera saw no points.
     */
    LASPoint[] getLasPoint(){
      ArrayList<LASPoint> al = new ArrayList<LASPoint>(
          dataSetPixel.length * dataSetPixel[0].length);
      for(int i=0; i<dataSetPixel.length; i++){
        for(int j=0; j<dataSetPixel[i].length; j++){

          LASPoint lasPoint = dataSetPixel[i][j].getLasPoint();
          if(lasPoint != null){
            al.add(lasPoint);
          }
        }
      }
      if(al.isEmpty()){
Chk.wrt("LASToVisibleRange1Action::DataSetRow::getLasPoint return null");
        return null;
      }
      return LASPointUtil.systemArraycopy(al);
    }
  }

  //角度１区画分の一番近い点
  private class DataSetPixel{
    /**
     * Starts at the largest double, so the first point offered is always accepted.
     */
    private double distance2Nearest = Double.MAX_VALUE;
    private LASPoint lasPointNearest = null;

    void update(LASPoint lasPointNearest, double distance2Nearest){
      // Because the comparison is strict, the first of two equally distant points is the one kept.
      if(distance2Nearest < this.distance2Nearest){
        this.distance2Nearest = distance2Nearest;
        this.lasPointNearest = lasPointNearest;
      }
    }
    double getDdistance2Nearest(){
      return distance2Nearest;
    }
    LASPoint getLasPoint(){
      return lasPointNearest;
    }
  }
}
