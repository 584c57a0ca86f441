/*
 * Measures LAS point density over a grid of square cells inside the area of a range-specification
 * file, then writes a CSV summary and up to three polygon shapefiles. processOpenFile builds the
 * tile and the cell map and stores them in fields. LASReader then calls back processLasPoint for
 * each point, which counts it into the cell under its key. After all files are read, the cells are
 * sorted by key and saved. processDialog or processDialogForBatch must create the dialog before
 * process00 runs, because every processing step reads its settings from that dialog.
 */
package ixdefen.main.las;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASReader;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * Acts as the menu action and as the point sink that LASReader.readLasFile feeds. The
 * triPointTile, dataSetMap and pointExtent fields are only set while process00 runs, and they are
 * cleared again on the way out.
 */
public class LASToDensityShp1Action extends WelraTroAction
         implements LASPointProcessable {

   private static final long serialVersionUID = 1L;

   /**
    * Menu caption for the point-density verification accuracy control table (form 11).
    */
   public static final String MENU_NAME_1 = "様式11 点密度検証精度管理表";

   /**
    * Created on the first dialog call and reused afterwards; every getter used during processing
    * reads from it.
    */
   private LASToDensityShp1Dialog lasToDensityShp1Dialog;

   /**
    * Attribute field names written to the shapefile records; processSaveShp defines and fills them
    * by these same names.
    */
   private static final String FIELD_NAME_ID       = "ID";
   private static final String FIELD_NAME_COUNT    = "COUNT";
   private static final String FIELD_NAME_DENSITY  = "DENSITY";
   private static final String FIELD_NAME_JUDGMENT = "JUDGMENT";
   private static final String FIELD_NAME_COLOR    = "COLOR";

   /**
    * Area polygon built from the range-specification file; points and cells outside its triangles
    * are ignored.
    */
   private TriPointTile triPointTile;
   /**
    * Maps a cell key such as "2_-1" from createKey to its DataSet; only cells created by
    * cerateHashMap exist, so points in any other cell are dropped.
    */
   private HashMap      dataSetMap;

   /**
    * Bounding box of every point read from the current LAS file, including points outside the
    * tile; reset for each file.
    */
   private Rect3d       pointExtent;

   public LASToDensityShp1Action(String menuName, boolean isDialog,
            AppMediator appMediator) {
      super(menuName, isDialog, appMediator);
   }

   /**
    * Only ever raises hasLicense; it never lowers a value that is already true.
    */
   private void processCheckLicense()  {

      if( AppOpt.isLicenseOK() ) {
         hasLicense = true;
      }
   }

   /**
    * ダイアログを表示してユーザー入力を取得します
    * @return ユーザーが「OK」ボタンをクリックすればtrue、それ以外の場合はfalseを返します
    */
   @Override
   public boolean processDialog()  {

      // Without a license the user must accept a partial save, and cancelling that prompt aborts
      // the action.
      processCheckLicense();
      if( !hasLicense ) {
         // 一部の書き出し制限をつける
         if (!appMediator.showConfirmDialog(
                 menuName, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
            return false;
         }
      }

      String className = Util.getClassName();

      LandFrame landFrame = appMediator.getLandFrame();

      // The dialog is built, packed and centred once; later calls only re-run initialize so it
      // shows fresh values.
      if (lasToDensityShp1Dialog == null) {
         lasToDensityShp1Dialog = new LASToDensityShp1Dialog(menuName, className, null,
                  appMediator);
         lasToDensityShp1Dialog.initialize();
         lasToDensityShp1Dialog.pack();
         lasToDensityShp1Dialog.setLocationToCenter(landFrame);
      } else {
         lasToDensityShp1Dialog.initialize();
      }

      lasToDensityShp1Dialog.setVisible(true);
      if (!lasToDensityShp1Dialog.isOK()) {
         return false;
      }
      return true;
   }

   /**
    * Prepares the dialog from an ini file without showing it, so batch runs read the same getters
    * as interactive runs.
    */
   public void processDialogForBatch(File iniFile, Reportable reporter) {

      processCheckLicense();

      String className = Util.getClassName();

      LandFrame landFrame = appMediator.getLandFrame();

      if (lasToDensityShp1Dialog == null) {
         lasToDensityShp1Dialog = new LASToDensityShp1Dialog(menuName, className,
                  iniFile, appMediator);
         lasToDensityShp1Dialog.initialize();
         lasToDensityShp1Dialog.pack();
         lasToDensityShp1Dialog.setLocationToCenter(landFrame);
      } else {
         // When the dialog already exists, it is pointed at the new ini file before it is
         // re-initialised.
         lasToDensityShp1Dialog.updateIni(true, iniFile);
         lasToDensityShp1Dialog.initialize();
      }
   }

   /**
    * 範囲指定ファイルとLAS点群から格子ごとの点数を集計して保存します
    * @param measurePoints 範囲指定ファイルの読み込みに使用する情報
    * @param originalCheckPoints 各LASファイルの範囲を追加する情報
    * @param filterRect 矩形（使用しません）
    * @return 常に true を返します
    */
   @Override
   public boolean process00(CheckInfo measurePoints, CheckInfo originalCheckPoints,
            Rect3d filterRect) {

      // The result is ignored; failures are only reported through landReport.
      processWithLicenseCheck(measurePoints, originalCheckPoints, filterRect);
      return true;
   }

   /**
    * ライセンス確認を行い、適切なファイル処理を呼び出します。
    * <p>
    * 1. ライセンスが設定されていない場合にエラーログを出力。<br>
    * 2. `processOpenFile` メソッドでファイルを処理。<br>
    * 3. 処理後にフィールドの状態をクリア。
    *
    * @param measurePoints 範囲指定ファイルの読み込みに使用する情報
    * @param originalCheckPoints 各LASファイルの範囲を追加する情報
    * @param filterRect 矩形（使用しません）
    */
   private void processWithLicenseCheck(CheckInfo measurePoints, CheckInfo originalCheckPoints,
            Rect3d filterRect) {

      // Processing still continues without a license; the restriction is applied later when
      // shapefiles are written.
      if (!hasLicense) {
         landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
      }

      // The finally block clears the per-run state even if processing throws, so a later run
      // cannot reuse a stale tile or map.
      try {
         processOpenFile(measurePoints, originalCheckPoints, filterRect);
      } finally {
         triPointTile = null;
         dataSetMap   = null;
         pointExtent  = null;
      }
   }

   private void processOpenFile(CheckInfo measurePoints, CheckInfo checkPoints,
            Rect3d filterRect) {

      // The sampling pitch is both the side length of each square cell and the divisor used in
      // createKey.
      double samplingPitch = lasToDensityShp1Dialog.getSamplingPitch();

      int thresholdCount = lasToDensityShp1Dialog.getThresholdCount();

      landReport.report(Reportable.REPORT,
                        "サンプリングピッチ（保存する正方形ポリゴンの辺長） = "
                                 + samplingPitch);
      landReport.report(Reportable.REPORT, "合否判定の点数（この値以上の場合合格） = "
                                         + thresholdCount);

      // 範囲指定ファイル名
      String openFile = lasToDensityShp1Dialog.getOpenFile();
      if ((openFile == null) || (openFile.length() == 0)) {
         landReport.report(Reportable.WARNING, "範囲指定のファイルが指定されていません");
         return;
      }

      // Returns null when the range file cannot be turned into a tile; in that case nothing is
      // read or saved.
      TriPointTile tile = DifferentExtensions.createTriPointTile(
               2, openFile, lasToDensityShp1Dialog
                        .getCoordSystemNumber(), measurePoints, appMediator);
      if (tile == null) {
         return;
      }

      // The cells must exist before any LAS file is read, because processLasPoint only increments
      // existing entries.
      HashMap map =cerateHashMap(tile);

      // These fields are published so the processLasPoint callbacks can reach them during reading.
      this.triPointTile = tile;
      this.dataSetMap   = map;

      try {
         processInputFiles(measurePoints, checkPoints, filterRect);
      }
      finally{
         this.triPointTile = null;
         this.dataSetMap   = null;
      }
   }

   private void processInputFiles(CheckInfo measurePoints, CheckInfo checkPoints,
            Rect3d filterRect) {
      File[] inputFiles = null;

      // In file mode the path is checked for existence and file type, and a warning dialog is
      // shown on any failure.
      if (lasToDensityShp1Dialog.isFileOrFolderFile()) {
         // 入力ファイルをファイル指定する場合（ファイル１個になるので無理にファイルリストにする）
         String openLas = lasToDensityShp1Dialog.getOpenLas();
         if ((openLas == null) || (openLas.length() == 0)) {
            appMediator.showWarningDialog("入力ファイルが指定されていません");
            return;
         }
         File lasFile = new File(openLas);
         if (!lasFile.exists()) {
            appMediator.showWarningDialog("ファイル[" + openLas + "]がありません");
            return;
         }
         if (!lasFile.isFile()) {
            appMediator.showWarningDialog("ファイル[" + openLas + "]はファイルではありません");
            return;
         }

         landReport.report(Reportable.REPORT, "入力LASファイル " + lasFile.getAbsolutePath());
         inputFiles = new File[] { lasFile };

         processFiles(inputFiles, measurePoints, checkPoints, filterRect);

      } else {
         // 入力ファイルをフォルダ指定する場合
         File folder = new File(lasToDensityShp1Dialog.getOpenLas());
         // In folder mode listLasFiles picks the LAS files; a null result stops the run.
         inputFiles = LASFileFilter.listLasFiles(folder, landReport);
         if (inputFiles == null) {
            return;
         }

         landReport.report(Reportable.REPORT, "入力フォルダ= " + folder.getAbsolutePath());
         processFiles(inputFiles, measurePoints, checkPoints, filterRect);
      }
   }

   private void processFiles(File[] files, CheckInfo measurePoints, CheckInfo checkPoints,
            Rect3d filterRect) {

      // 点群ファイル配列による処理
      processEachFile(files, measurePoints, checkPoints, filterRect);
   }

   /**
    * Reads each file in turn with this object as the point callback, records each file's extent in
    * checkPoints, then sorts and saves the accumulated cells once, after all files.
    */
   private void processEachFile(File[] lasFiles, CheckInfo measurePoints,
            CheckInfo checkPoints, Rect3d filterRect) {

      for (int i = 0; i < lasFiles.length; i++) {

         // A fresh extent per file makes each file's box cover only that file's points.
         pointExtent = new Rect3d();

         // Progress text, for example "2 / 5 a.las" for the second of five files.
         measureString0 = (i + 1) + " / " + lasFiles.length
                          + " " + lasFiles[i].getName();

         LASReader lasReader = new LASReader();

         lasReader.setLasPointProcessable(this);

         // A null extraction rectangle means every point in the file is passed to processLasPoint.
         LandFrame landFrame = appMediator.getLandFrame();

         // ライダー点群のデータ読み込み処理
         if (!lasReader.readLasFile(lasFiles[i], // las点群ファイル
                  null, // 抽出範囲三次元矩形 対象にするときはインスタンス
                  landReport, // ログ出力
                  false,
                  landFrame)) {

            landReport.report(Reportable.WARNING, lasFiles[i].getAbsolutePath()
                                                + " リードエラー");
         } else {

            // Cancellation is only checked between files, and it skips saving entirely.
            if (measureCanceled == true) {
               return;
            }

            Rect3d extentRect = pointExtent;
            // A file with no points leaves the extent invalid, so no box is added for it.
            if (extentRect.isValid()) {
               Polyline3d line3d = extentRect.createPolyline3dBox1();
               Point3d lablePoint = extentRect.createPoint3d();
               String lableString = "範囲 " + lasFiles[i].getName();
               checkPoints.addInfo((i + 1), lableString,
                        line3d, lablePoint, line3d);
            }

            appMediator.showReportLastRow();
         }
      }

      if (measureCanceled == true) {
         return;
      }

      // 格子データをキー順にソートする
      Object[] objectArray = dataSetMap.values().toArray();
      DataSet[] dataSet    = new DataSet[objectArray.length];
      System.arraycopy(objectArray, 0, dataSet, 0, objectArray.length);

      // The sort is by the string key, so the order is lexicographic: "10_3" sorts before "2_3".
      // The shapefile ID follows this order.
      Arrays.sort(dataSet);

      // The CSV uses every cell, while the three shapefile calls filter by pass or fail.
      processSaveCsv(dataSet);

      // shapeファイルの保存（全格子）
      processSaveShp(dataSet, 0);

      // shapeファイルの保存（合格格子）
      processSaveShp(dataSet, 1);

      // shapeファイルの保存（不合格格子）
      processSaveShp(dataSet, 2);
   }

   /**
    * Counts one point: it always widens the extent, and increments a cell only if the point lies
    * inside the tile and its cell was created.
    */
   public void processLasPoint(LASHeader header, double x, double y, double z,
            int intensity, byte returnNumber, byte numberOfReturns, byte classification,
            byte scanAngle, byte userData, short pointSourceId, int anglePerSecond,
            double secondTime, int red, int green, int blue, byte[] stringBinary) {

      pointExtent.expand(x, y, z);

      // Points outside the tile still count towards the file extent but are never counted in a
      // cell.
      if (!triPointTile.isInTriangle(x, y)) {
         return;
      }

      double samplingPitch = lasToDensityShp1Dialog.getSamplingPitch();

      String key = createKey(x, y, samplingPitch);

      DataSet value = (DataSet) dataSetMap.get(key);

      // A null entry is a cell that was not fully inside the tile, and such points are dropped.
      if (value != null) {
         value.incrementCount();
      }
   }

   /**
    * Same counting as the other overload, but it takes the values from a LASPoint.
    */
   @Override
   public void processLasPoint(LASPoint point) {

      pointExtent.expand(point.x, point.y, point.x);

      if (!this.triPointTile.isInTriangle(point.x, point.y)) {
         return;
      }

      double samplingPitch = lasToDensityShp1Dialog.getSamplingPitch();

      String key = createKey(point.x, point.y, samplingPitch);

      DataSet value = (DataSet) dataSetMap.get(key);

      if (value != null) {
         value.incrementCount();
      }
   }

   /**
    * Lays square cells over the tile's bounding box and keeps only those whose centre and four
    * corners all fall inside the tile.
    */
   private HashMap cerateHashMap(TriPointTile tile) {

      // サンプリングピッチ（保存する正方形ポリゴンの辺長）
      double samplingPitch = lasToDensityShp1Dialog.getSamplingPitch();
      // Cell centres sit half a pitch from the expanded rectangle's edges; for example, minX 100
      // and pitch 2 give centres at 101, 103 and so on.
      double halfPitch     = samplingPitch / 2d;

      Rect3d tileRect = tile.getRect3d();
      Rect2d tileRect1 = new Rect2d(
                                    tileRect.minX,
                                    tileRect.minY,
                                    tileRect.maxX,
                                    tileRect.maxY);

      // The bounding box is widened using the pitch before the grid is laid, so the first cell
      // starts at the widened minimum.
      tileRect1.expandRoundXy(samplingPitch, samplingPitch);

      HashMap map = new HashMap();

      int count = 0;
      // The loops end when the next centre passes the maximum, so a partial row or column at the
      // far edge is tried only if its centre is still inside.
      for(int iy = 0; ;iy++) {
         double y = tileRect1.minY + samplingPitch * iy + halfPitch;
         if( y > tileRect1.maxY ) {
            break;
         }

         double bottomY = y - halfPitch;
         double topY    = y + halfPitch;

         for(int ix = 0; ;ix++) {
            double x = tileRect1.minX + samplingPitch * ix + halfPitch;
            if( x > tileRect1.maxX ) {
               break;
            }

            // Requiring all five points inside leaves out cells that cross the tile boundary, even
            // when most of their area is inside.
            double leftX  = x - halfPitch;
            double rightX = x + halfPitch;

            // これらがすべて入っていれば入れる
            if( tile.isInTriangle(x,y) && tile.isInTriangle(leftX, bottomY)
                    && tile.isInTriangle(rightX, bottomY)
                    && tile.isInTriangle(rightX, topY)
                    && tile.isInTriangle(leftX, topY) ) {

               String stringKey = createKey(
                                            x,
                                            y,
                                            samplingPitch);

               // A key that already exists is only logged; the first DataSet for it is kept.
               DataSet data = (DataSet) map.get(stringKey);
               if( data == null ) {
                  data = createDataSet(x, y, samplingPitch, stringKey);
                  map.put(stringKey, data);
                  count++;
               }
               else {
                  Chk.wrt("LASToDensityShp1Action::cerateHashMap alredy");
               }
            }
         }
      }

      Chk.wrt("LASToDensityShp1Action::cerateHashMap count=" + Fmt.insertComma(count));

      return map;
   }

   /**
    * Builds a key from the cell column and row. For example, x 12.7, y -3.2 and pitch 5 give x1
    * 12.7 and y1 -8.2. These divide to 2.54 and -1.64, which truncate to 2 and -1, giving the key
    * "2_-1".
    */
   private String createKey(double x, double y, double samplingPitch) {

      double x1 = shiftCoordinate(x, samplingPitch);
      double y1 = shiftCoordinate(y, samplingPitch);

      return Integer.toString((int) (x1 / samplingPitch)) + "_" + Integer.toString((int) (y1
                                                                                           / samplingPitch));
   }

   /**
    * Moves negative values down by one pitch, so that int truncation toward zero lands in the cell
    * below: -3.2 with pitch 5 becomes -8.2, which maps to -1 rather than 0.
    */
   private final double shiftCoordinate(double value, double samplingPitch) {
      return (value < 0) ? value - samplingPitch : value;
   }

   /**
    * Rebuilds the cell's square from the same column and row numbers that createKey uses, so the
    * rectangle and the key always describe the same cell.
    */
   private DataSet createDataSet(double x, double y, double samplingPitch,
            String stringKey) {

      double x1 = shiftCoordinate(x, samplingPitch);
      double y1 = shiftCoordinate(y, samplingPitch);

      int l_x = (int) (x1 / samplingPitch);
      int l_y = (int) (y1 / samplingPitch);

      // Continuing the example, column 2 and row -1 with pitch 5 give the square from (10, -5) to
      // (15, 0), which contains the point (12.7, -3.2).
      double minX = l_x * samplingPitch;
      double minY = l_y * samplingPitch;

      Rect2d rect2d = new Rect2d(
                                 minX,
                                 minY,
                                 minX + samplingPitch,
                                 minY + samplingPitch);

      return new DataSet(rect2d, stringKey);
   }

   /**
    * saveType 0 writes all cells, 1 writes only passing cells, and 2 writes only failing cells;
    * each type uses its own output path from the dialog.
    */
   private void processSaveShp(DataSet[] dataSet, int saveType) {

      Chk.wrt("LASToDensityShp1Action::processSaveShp0 dataSet.length=" + dataSet.length);

      String saveShp0 = null;
      if( saveType == 0 ) {
         saveShp0 = lasToDensityShp1Dialog.getSaveShp0();
      }
      else if( saveType == 1 ) {
         saveShp0 = lasToDensityShp1Dialog.getSaveShp1();
      }
      else if( saveType == 2 ) {
         saveShp0 = lasToDensityShp1Dialog.getSaveShp2();
      }
      else {
         ErrorLog.println(
                          "LASToDensityShp1Action::processSaveShp0 unknown patternNumber="
                                   + saveType);
         return;
      }
      // An empty path means that layer was not requested, so it is skipped without a message.
      if ((saveShp0 == null) || (saveShp0.isEmpty())) {
         return;
      }

      if (!StringUtil.isSameExtension(saveShp0, "shp")) {
         saveShp0 += ".shp";
      }
      File saveFile = new File(saveShp0);

      // Five DBF fields are defined in parallel arrays: ID, COUNT, DENSITY (13 wide, 3 decimals),
      // JUDGMENT (1 digit) and COLOR (5 characters, enough for "green").
      String[] fieldNames  = new String[5];
      char[]   dataTypes   = new char[5];
      int[]    millLengths = new int[5];
      int[]    decLengths  = new int[5];
      int[]    fieldAddrs  = new int[5];
      int[]    indexNumbers= new int[5];

      int sameCount        = 0;

      fieldNames[sameCount]  = FIELD_NAME_ID;
      dataTypes[sameCount]   = 'N';
      millLengths[sameCount] = 9;
      decLengths[sameCount]  = 0;
      fieldAddrs[sameCount]  = 0;
      indexNumbers[sameCount]= 0;
      sameCount++;

      fieldNames[sameCount]  = FIELD_NAME_COUNT;
      dataTypes[sameCount]   = 'N';
      millLengths[sameCount] = 9;
      decLengths[sameCount]  = 0;
      fieldAddrs[sameCount]  = 0;
      indexNumbers[sameCount]= 0;
      sameCount++;

      fieldNames[sameCount]  = FIELD_NAME_DENSITY;
      dataTypes[sameCount]   = 'N';
      millLengths[sameCount] = 13;
      decLengths[sameCount]  = 3;
      fieldAddrs[sameCount]  = 0;
      indexNumbers[sameCount]= 0;
      sameCount++;

      fieldNames[sameCount]  = FIELD_NAME_JUDGMENT;
      dataTypes[sameCount]   = 'N';
      millLengths[sameCount] = 1;
      decLengths[sameCount]  = 0;
      fieldAddrs[sameCount]  = 0;
      indexNumbers[sameCount]= 0;
      sameCount++;

      fieldNames[sameCount]  = FIELD_NAME_COLOR;
      dataTypes[sameCount]   = 'C';
      millLengths[sameCount] = 5;
      decLengths[sameCount]  = 0;
      fieldAddrs[sameCount]  = 0;
      indexNumbers[sameCount]= 0;

      SHPData shapeData = new SHPData(
                                      5,
                                      saveFile.getName(),
                                      saveFile.getAbsolutePath(),
                                      fieldNames,
                                      dataTypes,
                                      millLengths,
                                      decLengths,
                                      fieldAddrs,
                                      indexNumbers,
                                      landReport);

      shapeData.setEditable();

      // 合否判定の点数（この値以上の場合合格）
      int thresholdCount = lasToDensityShp1Dialog.getThresholdCount();

      int recordCount = 0;
      for (int i = 0; i < dataSet.length; i++) {

         // The pass test is countPoint >= threshold; with a threshold of 4, a cell holding 4
         // points passes.
         boolean isOk = dataSet[i].isOk(thresholdCount);

         if( (0 == saveType)
                 || (1 == saveType && isOk)
                 || (2 == saveType && !isOk) ) {

            SHPRecord shapeRecord = shapeData.createNewRecord();

            // The ID is the position in the key-sorted array plus one, so the same cell keeps the
            // same ID in all three layers.
            shapeRecord.setAttributeInt(FIELD_NAME_ID, (i + 1));
            shapeRecord.setAttributeInt(FIELD_NAME_COUNT, dataSet[i].getCountPoint());

            shapeRecord.setAttributeDouble(FIELD_NAME_DENSITY, dataSet[i].getDensity());
            if (isOk) {
               shapeRecord.setAttributeInt(FIELD_NAME_JUDGMENT, 1);
               shapeRecord.setAttributeString(FIELD_NAME_COLOR, "green");
            } else {
               shapeRecord.setAttributeInt(FIELD_NAME_JUDGMENT, 0);
               shapeRecord.setAttributeString(FIELD_NAME_COLOR, "red");
            }

            // 格子の矩形をPolyline3dにしてからSHPPolylineに変換
            Polyline3d polyline3d = dataSet[i].getRect2d().createPolyline3d();
            // The area is signed, and any ring with a positive area is reversed, so every cell
            // polygon is written with the same winding.
            double area = polyline3d.getArea2D();
            if (area > 0) {
               polyline3d.reverse();
            }

            SHPPolyline polyline = new SHPPolyline(polyline3d,
                                                   false,
                                                   false,
                                                   shapeRecord);

            shapeRecord.addElement(polyline);

            shapeData.addRecord(shapeRecord);

            recordCount++;
         }
      }

      // A layer with no matching cells, for example the fail layer when every cell passes, is
      // reported and no file is written.
      if( recordCount == 0 ) {
         // 誤って空ファイルを作らないようにする
         landReport.report(Reportable.GOODNEWS, saveFile.getAbsolutePath()
                                               + " 該当するレコードがないので、保存しません");
         return;
      }

      // Without a license, the writer is told to save only part of the data, as the dialog prompt
      // warned.
      boolean restricted = !hasLicense;
      boolean fileWriteValue = SHPWriteUtil.writeShpFile(shapeData,
                                                         saveFile,
                                                         landReport,
                                                         "レコード数="
                                                       + Fmt.insertComma(recordCount),
                                                       restricted);

      // The projection file is written only after the shapefile itself was saved, using the
      // dialog's coordinate system number.
      if (fileWriteValue) {
         int kyokuKeitouNumber = lasToDensityShp1Dialog.getCoordSystemNumber();
         PRJWriter.writePrjFile(shapeData.getFullName(), kyokuKeitouNumber,
                                landReport);
      }
   }

   /**
    * Writes a four-block summary CSV. For example, pitch 1, threshold 4 and cell counts 5, 3 and 4
    * give 3 cells and 1 failing cell (33.333%). They also give an area of 3.000, 12 points, a pass
    * rate of 66.667% and an average of 4.000 points per square metre, with a minimum of 3 and a
    * maximum of 5.
    */
   private void processSaveCsv(DataSet[] dataSet) {

      Chk.wrt("LASToDensityShp1Action::processSaveCsv0 dataSet.length=" + dataSet.length);

      String CsvFile0 = lasToDensityShp1Dialog.getSaveCsv0();

      if ((CsvFile0 == null) || CsvFile0.isEmpty()) {
         return;
      }

      // csv拡張子を付け忘れた場合
      if (!StringUtil.isSameExtension(CsvFile0, "csv")) {
         CsvFile0 += ".csv";
      }
      File saveFile = new File(CsvFile0);

      // サンプリングピッチ（保存する正方形ポリゴンの辺長）
      double samplingPitch = lasToDensityShp1Dialog.getSamplingPitch();

      // 合否判定の点数（この値以上の場合合格）
      int thresholdCount = lasToDensityShp1Dialog.getThresholdCount();

      int fullNumber = 0;
      int ngNumber   = 0;

      int allPointNumber = 0;

      for (int i = 0; i < dataSet.length; i++) {

         boolean mitQty = dataSet[i].isOk(thresholdCount);

         if (mitQty) {
            fullNumber++;
         } else {
            ngNumber++;
         }

         allPointNumber += dataSet[i].getCountPoint();
      }

      double fullRate = fullNumber * 100.0 / dataSet.length;
      double ngRate   = ngNumber * 100.0 / dataSet.length;

      // The area counts only kept cells, each a full pitch squared, and not the tile's true area.
      double areaValue = samplingPitch * samplingPitch * dataSet.length;
      double densityAve = allPointNumber / areaValue;

      int minNumber =  Integer.MAX_VALUE;
      int maxNumber =  Integer.MIN_VALUE;
      for (int i = 0; i < dataSet.length; i++) {
         int countPoint = dataSet[i].getCountPoint();
         if( countPoint < minNumber ) {
            minNumber =countPoint;
         }
         if( countPoint > maxNumber ) {
            maxNumber = countPoint;
         }
      }

      // done becomes true only after every line is written, so the file is opened in Excel only
      // after a successful save.
      boolean done = false;
      try (FileOutputStream fos = new FileOutputStream(saveFile);
              BufferedOutputStream bos = new BufferedOutputStream(fos);
              PrintStream out = new PrintStream(bos)) {

         out.println("全格子数,点密度不足格子数,不足格子率％");
         out.print(dataSet.length);
         out.print(",");
         out.print(ngNumber);
         out.print(",");
         out.print(Fmt.fmt(ngRate, 3));
         out.println();
         out.println();
         out.println("面積(平方メートル),点数,達成率％,平均点数(点/平方メートル)");
         out.print(Fmt.fmt(areaValue, 3));
         out.print(",");
         out.print(allPointNumber);
         out.print(",");
         out.print(Fmt.fmt(fullRate, 3));
         out.print(",");
         out.print(Fmt.fmt(densityAve, 3));
         out.println();
         out.println();
         out.println("格子サイズ(m),合否判定の点数/格子");
         out.print(Fmt.fmt(samplingPitch, 3));
         out.print(",");
         out.print(thresholdCount);
         out.println();
         out.println();
         out.println("最低ポイント数,最高ポイント数");
         out.println(minNumber + "," + maxNumber);

         out.close();

         landReport.reportSave(saveFile);
         done = true;

      } catch (FileNotFoundException e) {
         landReport.report(Reportable.WARNING, saveFile.getAbsolutePath()
                                             + "を保存のため開くことができません");
      } catch (IOException e) {
         landReport.report(Reportable.WARNING, saveFile.getAbsolutePath()
                                             + "保存でエラーが発生しました");
      }

      // EXELで開く
      if (done
          && lasToDensityShp1Dialog.isOpenCsvByExcel()) {
         // Opens the saved CSV only when the dialog's open-in-Excel option is on.
         FileFileUtil.openCsvByExel(saveFile);
      }
   }

//---------- INNER CLASS ---------

   private class DataSet implements Comparable {

      /**
       * One grid cell: its square, its key and the number of points counted into it. Sorting and
       * equality of order follow the key alone.
       */
      String stringKey;
      Rect2d rect2d;
      int    countPoint = 0;

      DataSet(Rect2d rect2d, String key) {
         this.rect2d = rect2d;
         stringKey   = key;
      }

      void incrementCount() {
         countPoint++;
      }

      int getCountPoint() { return countPoint; }

      Rect2d getRect2d() {
         return rect2d;
      }

      /**
       * Points per unit of cell area; for example, 8 points in a 2 m cell (area 4) give 2.0.
       */
      double getDensity() {
         double area = rect2d.getArea();
         return countPoint/area;
      }

      boolean isOk(int thresholdCount) {

         if( countPoint >= thresholdCount ) {
            return true;
         }
         return false;
      }

      @Override
      public int compareTo(Object aobj) {

         DataSet dt2 = (DataSet) aobj;

         return stringKey.compareTo(dt2.stringKey);
      }
   }
}
