/*
 * Clips LAS point clouds into rectangular strips, one per valid CSV row, and writes each strip's
 * points to its own LAS file, with an optional SHP of centre lines and strip outlines. A dialog
 * supplies the input LAS folder, the output folder, the CSV path and the SHP path. process00 hands
 * off to process01, which validates those paths and reads the CSV, and then process02 reads every
 * LAS header to get its planar extent. process20 then clips strip by strip, loading a LAS file's
 * points only when its extent overlaps a strip and keeping them for later strips. The SHP is
 * written last because it needs the rectangles that process21 stores on each CSV row.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Area2Util;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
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

/**
 * LASをクリップ(送電線)
 */
public class LASToPowerLineLas0Action extends WelraTroAction {

   private static final long serialVersionUID = 1L;

   private static final String MENU_NAME = "LASをクリップ(送電線)";

   /**
    * Created lazily by the first dialog call and reused afterwards; every later step reads its
    * paths from it, so a run must go through processDialog or processDialogForBatch first.
    */
   private LASToPowerLineLas0Dialog lasToPowerLineLas0Dialog;

   public LASToPowerLineLas0Action(
      boolean enabled,
      AppMediator appMediator
   ) {
      super(MENU_NAME, enabled, appMediator);
   }


   /**
    * ライセンスをチェックする
    */
   private void processCheckLicense() {

      //オプション製品
      if (OptOpt.optionAerotech()) {
         // Either the option product or a user license sets the flag; this method only ever sets
         // it to true and never clears a value left from before.
         hasLicense = true;
      }

      //ユーザライセンスあり
      if (AppOpt.isLicenseOK()) {
         hasLicense = true;
      }
   }


   /**
    * ダイアログを開く
    * <pre>
    * 前提条件：なし
    * </pre>
    *
    * @return true: OKで抜けた
    */
   @Override
   public boolean processDialog() {

      //ライセンスを確認
      processCheckLicense();

      // Without a license the user may still go on after confirming; the flag is later handed to
      // the LAS and SHP writers.
      if (hasLicense == false) {
         //LASのライセンス確認
         if (appMediator.showConfirmDialog(
            MENU_NAME,
            "ライセンスが設定されていないので、一部のLASが保存されません"
         ) == false) {
            return false;//NOと答えた
         }
      }

      String title = Util.getClassName();
      LandFrame landFrame = appMediator.getLandFrame();
      // The first call builds, packs and centres the dialog; later calls only re-initialise it, so
      // its size and position are kept.
      if (lasToPowerLineLas0Dialog == null) {
         lasToPowerLineLas0Dialog = new LASToPowerLineLas0Dialog(
            MENU_NAME, title, null, appMediator);
         lasToPowerLineLas0Dialog.initialize();
         lasToPowerLineLas0Dialog.pack();
         lasToPowerLineLas0Dialog.setLocationToCenter(landFrame);
      }
      else {
         lasToPowerLineLas0Dialog.initialize();
      }

      //ダイアログを開く
      lasToPowerLineLas0Dialog.setVisible(true);

      //OKで抜けない
      if (lasToPowerLineLas0Dialog.isOK() == false) {
         return false;
      }

      //入力フォルダ
      String openLas = lasToPowerLineLas0Dialog.getOpenLas();
      // Only emptiness and existence are tested here, not whether the paths are folders.
      if (openLas == null || openLas.length() == 0) {
         appMediator.showWarningDialog("入力ファイルが指定されていません");
         return false;
      }
      //入力フォルダがない
      File openLasDir = new File(openLas);
      if (openLasDir.exists() == false) {
         appMediator.showWarningDialog(
            "入力フォルダ[" + openLasDir + "]がありません");
         return false;
      }

      //出力フォルダ
      String saveLas = lasToPowerLineLas0Dialog.getSaveLas();
      if (saveLas == null || saveLas.length() == 0) {
         appMediator.showWarningDialog("出力ファイルが指定されていません");
         return false;
      }
      //出力フォルダがない
      File saveLasDir = new File(saveLas);
      if (saveLasDir.exists() == false) {
         appMediator.showWarningDialog(
            "出力フォルダ[" + saveLasDir + "]がありません");
         return false;
      }

      return true;
   }


   /**
    * バッチ処理のダイアログを開く
    *
    * @param file 指定のファイル
    * @param reportable
    */
   public void processDialogForBatch(
      File file,
      Reportable reportable
   ) {
      //ライセンスを確認
      processCheckLicense();

      // Unlike processDialog, this neither shows the dialog nor checks any path; process01 repeats
      // the checks, so batch runs are validated as well.
      String title = Util.getClassName();
      LandFrame landFrame = appMediator.getLandFrame();
      if (lasToPowerLineLas0Dialog == null) {
         lasToPowerLineLas0Dialog = new LASToPowerLineLas0Dialog(
            MENU_NAME, title, file, appMediator);
         lasToPowerLineLas0Dialog.initialize();
         lasToPowerLineLas0Dialog.pack();
         lasToPowerLineLas0Dialog.setLocationToCenter(landFrame);
      }
      else {
         // An existing dialog reloads its settings from the given file before re-initialising,
         // while a new dialog receives the file through its constructor.
         lasToPowerLineLas0Dialog.updateIni(true, file);//ＩＮＩファイルから読込
         lasToPowerLineLas0Dialog.initialize();
      }
   }


   /**
    * 走行(その1)
    * <pre>
    * 前提条件：なし
    * </pre>
    *
    * @param infoLas 帳票情報LAS
    * @param infoPoints 帳票情報点群
    * @param rect3d LASの範囲Rect3d
    * @return true: 成功
    */
   @Override
   public boolean process00(
      CheckInfo infoLas,
      CheckInfo infoPoints,
      Rect3d rect3d
   ) {

      // Only the planar header extents are merged into rect3d in process10, so the Z range is
      // pinned to zero before any expansion.
      rect3d.minZ = 0.0;
      rect3d.maxZ = 0.0;

      //走行その2
      process01(infoLas, infoPoints, rect3d);

      // Returns true even when process01 stops early; such stops are only visible as warnings in
      // the report.
      return true;
   }


   /**
    * メインの処理
    * <pre>
    * 前提条件：なし
    * </pre>
    *
    * @param infoLas 帳票情報LAS
    * @param infoPoints 帳票情報点群
    * @param rect3d LASの範囲
    */
   private void process01(
      CheckInfo infoLas,
      CheckInfo infoPoints,
      Rect3d rect3d
   ) {
      //ライセンスがない時は報告する
      if (hasLicense == false) {
         // A missing license is only reported; the run continues.
         landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
      }

      //出力指定のCSVファイル
      DataSetCsv[] dataSetCsv = processOpenCsv();
      // The CSV is read before the LAS paths are checked, so a missing or empty CSV ends the run
      // first.
      if (dataSetCsv == null) {
         return;
      }

      //入力フォルダ
      String openLas = lasToPowerLineLas0Dialog.getOpenLas();
      if (openLas == null || openLas.length() == 0) {
         landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
         return;
      }
      //入力フォルダがない
      File openLasDir = new File(openLas);
      if (openLasDir.exists() == false) {
         landReport.report(Reportable.WARNING, openLas + " ファイルがありません");
         return;
      }

      //出力フォルダ
      File saveLasDir = null;
      String saveLas = lasToPowerLineLas0Dialog.getSaveLas();
      if (saveLas != null && saveLas.length() > 0) {
         saveLasDir = new File(saveLas);
         //出力フォルダがない
         if (saveLasDir.exists() == false) {
            landReport.report(Reportable.WARNING, saveLasDir + " フォルダがありません");
            return;
         }
      }
      // saveLasDir can only be null here when the path was empty, because a non-empty path that
      // does not exist has already returned.
      if (saveLasDir == null) {
         landReport.report(Reportable.WARNING, "出力フォルダが指定されていません");
         return;
      }

      landReport.report(Reportable.REPORT,
         "LASの入力フォルダ " + openLasDir.getAbsolutePath());
      landReport.report(Reportable.REPORT,
         "LASの出力フォルダ " + saveLasDir.getAbsolutePath());

      //処理(その2)
      process02(
         dataSetCsv,
         openLasDir,
         saveLasDir,
         infoLas,
         infoPoints,
         rect3d);

      appMediator.showReportLastRow();
   }


   /**
    * 処理(その2)
    *
    * @param dataSetCsv CSVデータのリスト
    * @param openLasDir 入力LASフォルダ
    * @param saveLasDir 出力LASフォルダ
    * @param infoLas 帳票情報LAS
    * @param infoPoints 帳票情報点群
    * @param rect3d LASの範囲
    */
   private void process02(
      DataSetCsv[] dataSetCsv,
      File openLasDir,
      File saveLasDir,
      CheckInfo infoLas,
      CheckInfo infoPoints,
      Rect3d rect3d
   ) {

      //入力フォルダの中のLAS(.las)
      File[] listLasFiles = LASFileUtil.listupLasFiles(openLasDir, landReport);
      // A null listing ends the run before any header is read.
      if (listLasFiles == null) {
         landReport.report(Reportable.WARNING,
            openLasDir.getAbsolutePath() + " LAS(.las)ファイルがありません");
         return;
      }

      //処理(その10)
      DataSetLas[] dataSetLas = process10(
         listLasFiles,
         infoLas,
         rect3d);

      //エラー
      if (dataSetLas == null) {
         // A null result means a header could not be read, so no strip and no SHP is produced;
         // otherwise the SHP is written after all strips, since it needs the rectangle each strip
         // stores.
         return;
      }

      //処理(その20)
      process20(
         dataSetCsv,
         dataSetLas,
         saveLasDir,
         infoLas,
         infoPoints);

      //帯をＳＨＰに保存する
      processSaveShp(dataSetCsv);
   }


   /**
    * 処理(その10)
    *
    * @param listLasFiles 入力LAS
    * @param infoLas 帳票情報LAS
    * @param rect3d LASの範囲
    * @return LASの詳細
    */
   private DataSetLas[] process10(
      File[] listLasFiles,
      CheckInfo infoLas,
      Rect3d rect3d
   ) {

      //LASの範囲のリスト
      DataSetLas[] dataSetLas = new DataSetLas[listLasFiles.length];

      // Only headers are read in this loop; point data are loaded later, strip by strip.
      for (int i = 0; i < listLasFiles.length; ++i) {
         LASReader lasReader = new LASReader();
         if (lasReader.readLasHeader(
            listLasFiles[i],
            landReport,
            false
         ) == false) {
            //エラー：ヘッダーを読み込めなかった
            String error = "LASToPowerLineLas0Action::process10 cannot read header " + listLasFiles[i].getAbsolutePath();
            ErrorLog.println(error);
            // One unreadable header aborts everything, so when an array is returned, each of its
            // entries is set.
            return null;
         }

         //範囲を取得する
         Rect3d las3DHeader = lasReader.getLasHeader().getRect3dHeader();
         // Z is dropped from the header box; every later overlap and inside test works in XY only.
         Rect2d las2DHeader = new Rect2d(
            las3DHeader.minX,
            las3DHeader.minY,
            las3DHeader.maxX,
            las3DHeader.maxY
         );

         //幅と高さ
         double width = las2DHeader.maxX - las2DHeader.minX;
         // For example, a header spanning X 1000..1500 and Y 2000..2300 is reported as 500 m wide
         // and 300 m high.
         double height = las2DHeader.maxY - las2DHeader.minY;

         //帳票情報
         {
            //範囲polyline
            Polyline3d polyline3d = las2DHeader.createPolyline3d();

            //帳票情報
            Point3d point3d = las2DHeader.createPoint3d();//座標点

            //帳票情報
            infoLas.addInfo(
               i + 1,
               listLasFiles[i].getName()
                  + " 幅=" + Fmt.fmt(width, 3) + "m"
                  + " 高さ=" + Fmt.fmt(height, 3) + "m",
               polyline3d,//LASを表示
               point3d,
               polyline3d);
         }

         //開くLAS
         landReport.reportOpen(
            listLasFiles[i],
            " 幅=" + Fmt.fmt(width, 3) + "m"
               + " 高さ=" + Fmt.fmt(height, 3) + "m"
         );

         //LASの詳細を作る
         dataSetLas[i] = new DataSetLas(listLasFiles[i], las2DHeader);

         // After the loop, rect3d covers the union of all file extents in XY.
         rect3d.expand(las2DHeader);
      }
      return dataSetLas;
   }


   /**
    * 処理(その20) 帯ごと
    *
    * @param dataSetCsv CSVデータのリスト
    * @param dataSetLas LAS詳細のコンテナ
    * @param saveLasDir 出力LASフォルダ
    * @param infoLas 帳票情報LAS
    * @param infoPoints 帳票情報点群
    */
   private void process20(
      DataSetCsv[] dataSetCsv,
      DataSetLas[] dataSetLas,
      File saveLasDir,
      CheckInfo infoLas,
      CheckInfo infoPoints
   ) {
      //連番初期化
      consecutiveChecked = 0;

      //全体の件数
      measureCountAll = dataSetCsv.length;

      // Rows are clipped in CSV order; measureCountAll, measureCountCurrent and measureString0
      // feed the progress display.
      for (int i = 0; i < dataSetCsv.length; ++i) {
         //進捗率を出す用
         measureCountCurrent = i;
         measureString0 = (i + 1) + " / " + dataSetCsv.length + " " + dataSetCsv[i].stringName;

         process21(
            dataSetCsv[i],
            dataSetLas,
            saveLasDir,
            infoLas,
            infoPoints);
      }
   }


   /**
    * 処理(その21) 帯ごと
    * <pre>
    * 帯の中にあるLASの点を集めて保存する
    * </pre>
    *
    * @param dataSetCsv CSV詳細
    * @param dataSetLas LAS詳細のコンテナ
    * @param saveLasDir 出力LASフォルダ
    * @param informationLas 帳票情報LAS範囲
    * @param informationPoints 帳票情報点群範囲
    */
   private void process21(
      DataSetCsv dataSetCsv,
      DataSetLas[] dataSetLas,
      File saveLasDir,
      CheckInfo informationLas,
      CheckInfo informationPoints
   ) {

      //LAS 2次元範囲を作り直す
      double xij = dataSetCsv.termX - dataSetCsv.initX;
      double yij = dataSetCsv.termY - dataSetCsv.initY;
      // For a start of (0,0) and an end of (30,40), the length is 50 and the angle atan2(40,30) is
      // about 0.927 rad.
      double line_2p_length = Math.sqrt(xij * xij + yij * yij);//ラインの長さ
      double line_2p_angle = Math.atan2(yij, xij);//ラインの角度

      // With lengthExpand 5 and width 10, that line gives a box 60 long and 10 wide before it is
      // placed.
      double rect2d_length = line_2p_length + 2 * dataSetCsv.lengthExpand;//両端の拡幅分を含む
      double rect2d_height = dataSetCsv.rectangleWidth;//W

      //回転前の四角
      Rect2d rect2dRotate = new Rect2d();
      rect2dRotate.minX = 0;
      rect2dRotate.minY = 0;
      rect2dRotate.maxX = rect2d_length;
      rect2dRotate.maxY = dataSetCsv.rectangleWidth;

      //原点を持ってくる
      Rect2d rect2dLas = (Rect2d) rect2dRotate.clone();
      // Shifting by -lengthExpand and -width/2 puts the start point at the origin; for the example
      // the box becomes X -5..55 and Y -5..5, reaching 5 beyond each end and 5 to each side of the
      // line.
      rect2dLas.translate(-dataSetCsv.lengthExpand, -dataSetCsv.rectangleWidth / 2.0);

      //四角
      Polyline2d polyline2d = rect2dLas.createPolyline2d();
      // Rotation turns the box about the origin, which is the start point, and only then is the
      // box moved onto the start point; in the other order it would turn about the wrong point.
      polyline2d.rotate(line_2p_angle);
      polyline2d.translate(dataSetCsv.initX, dataSetCsv.initY);

      //ＳＨＰ保存用にコピーする
      dataSetCsv.polyline2dRect = (Polyline2d) polyline2d.clone();
      
      //最初に点が見つかったLASのヘッダー
      LASHeader lasHeader = null;
      
      //点群リスト
      ArrayList<LASPoint> listLasPoints = new ArrayList<LASPoint>(1000 * 1000);
      
      double[] minMax = new double[2];
      
      int[] intValues = new int[1];
      
      // Each file whose header rectangle intersects the strip is loaded at most once; readLasFile
      // keeps lasData, and nothing in this class clears it, so loaded points stay in memory for
      // later strips.
      for (int i = 0; i < dataSetLas.length; ++i) {

         Polyline3d polyline3dLas = dataSetLas[i].rect2dLas.createPolyline3d();

         //LASを開く
         if (Area2Util.getIntersection(
            polyline2d.size(),
            polyline2d.getX(),
            polyline2d.getY(),
            polyline3dLas.size(),
            polyline3dLas.getX(),
            polyline3dLas.getY()) != null) {
            //まだ読み込んでいない時だけ読み込む
            dataSetLas[i].readLasFile();

            // A file that fails to load is skipped here; readLasFile has already reported it.
            if (dataSetLas[i].lasData == null) {
               continue;
            }

            LASPoint[] lasPoints = dataSetLas[i].lasData.getLasPoint();
            if (lasPoints == null) {
               continue;
            }
            Chk.wrt("LASToPowerLineLas0Action::process21 lasPoint.length = " + Fmt.insertComma(lasPoints.length));
            
            //帯の中にある点を集める
            for (int j = 0; j < lasPoints.length; ++j) {
               // Every point of an overlapping file is tested against the rotated rectangle in XY;
               // its Z plays no part.
               if (Geom2d.isInsideCross(
                  lasPoints[j].x,
                  lasPoints[j].y,
                  polyline2d.size(),
                  polyline2d.getX(),
                  polyline2d.getY(),
                  true
               )) {
                  // The header of the first file that supplies a point becomes the template for
                  // the output, so whenever the list is non-empty this header is set, which the
                  // header reads further down rely on.
                  if (lasHeader == null) {
                     lasHeader = dataSetLas[i].lasData.getLasHeader();
                  }
                  
                  //点群リストに追加
                  listLasPoints.add(lasPoints[j]);   
               }
            }
         }
      }
      
      //点群リストが無い時
      if (listLasPoints.isEmpty()) {
         // No LAS is written for an empty strip, and the loop in process20 goes on with the next
         // row.
         landReport.report(Reportable.ATTENTION,
               "径間名称 = " + dataSetCsv.stringName + "　重なるLASのポイントがありません"
         );
         return;
      }
      
      //点群の配列
      LASPoint[] newLasPoints = LASPointUtil.systemArraycopy(listLasPoints);
      
      //帳票情報点群
      if (informationPoints != null) {
         // The strip outline is recorded at Z 0, with its first corner as the label point.
         Polyline3d polyline3d = polyline2d.createPolyline3d(0.0);
         Point3d point3d = polyline3d.getFirstPoint();

         //連番をカウントする
         ++consecutiveConfirm;
         informationPoints.addInfo(
            consecutiveConfirm,
            dataSetCsv.stringName + " 点数 = " + Fmt.insertComma(newLasPoints.length),
            polyline3d,//LASを表示
            point3d,
            polyline3d);
      }

      //出力LASファイル名
      File saveLasFile = new File(saveLasDir, dataSetCsv.stringName + ".las");
      
      //出力変数
      byte[] generatingSoftware0 = lasHeader.getGenerationSoftware0();
      // The output takes its variable-length record count and bytes and its point format from the
      // template header, even when points come from several files.
      long numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
      int pointDataFormatID1 = lasHeader.getPointDataFormatID1();
      byte[] valiableLengthRecord = lasHeader.getValiableLengthRecord();

      //メッセージ
      measureString0 = "保存 " + saveLasFile.getAbsolutePath();

      // The output file is named after the span name inside the output folder, so rows that share
      // a name write to the same path.
      LASWriter lasWriter = new LASWriter();
      int number = lasWriter.saveLasFile1(
         lasHeader,
         newLasPoints,
         generatingSoftware0,
         numberOfVariableLengthRecords,
         pointDataFormatID1,
         valiableLengthRecord,
         saveLasFile,
         hasLicense, 
         this
      );

      //保存できた時
      if (0 < number) {
         // saveLasFile1 returns a point count, and only a positive count is reported as a save.
         landReport.reportSave(saveLasFile, "点数=" + Fmt.insertComma(number));
      }
      
      //最終行の報告を見せる
      appMediator.showReportLastRow();
   }


   /**
    * 出力指定のCSVファイルを読む
    *
    * @return CSVデータのリスト null:エラー
    */
   final DataSetCsv[] processOpenCsv() {
      //出力指定のCSVファイル
      String openStringCsv = lasToPowerLineLas0Dialog.getOpenCsv();
      // The CSV path is checked for emptiness and existence before it is read.
      if (openStringCsv == null || openStringCsv.length() == 0) {
         landReport.report(Reportable.WARNING,
            "出力指定のCSVファイルが指定されていません");
         return null;
      }
      //出力指定のCSVファイルがない
      File openFileCsv = new File(openStringCsv);
      if (openFileCsv.exists() == false) {
         landReport.report(Reportable.WARNING,
            "出力指定のCSVファイル「" + openStringCsv + "」がありません");
         return null;
      }

      //CSVを読む
      CSVData csvData = CSVData.readCsvFile(openFileCsv, landReport);
      if (csvData == null) {
         return null;
      }

      //行数
      int rows = csvData.getRowCount();
      ArrayList<DataSetCsv> arrayListDataSetCsv = new ArrayList<DataSetCsv>(rows);
      //0「径間名称」,1「始点側Y座標(m)」,2「始点側X座標(m)」,
      //3「終点側Y座標(m)」,4「終点側X座標(m)」,
      //5「端点拡幅(m)」,6「矩形帯の幅(m)」,7「RGB画像作成時の高さ(m)」
      for (int i = 0; i < rows; ++i) {
         //行
         String[] lineStringArray = csvData.getString(i);
         // Null rows and rows with fewer than eight fields are dropped without a warning.
         if (lineStringArray != null && lineStringArray.length >= 8) {
            DataSetCsv dataSetCsv = new DataSetCsv();
            
            dataSetCsv.stringName = (lineStringArray[0]);
            //始点側
            dataSetCsv.initX = (StringUtil.parseDouble(lineStringArray[2]));
            dataSetCsv.initY = (StringUtil.parseDouble(lineStringArray[1]));
            //終点側
            dataSetCsv.termX = (StringUtil.parseDouble(lineStringArray[4]));
            dataSetCsv.termY = (StringUtil.parseDouble(lineStringArray[3]));

            //拡幅
            dataSetCsv.lengthExpand = StringUtil.parseDouble(lineStringArray[5]);
            dataSetCsv.rectangleWidth = StringUtil.parseDouble(lineStringArray[6]);
            dataSetCsv.imageHeight = StringUtil.parseInt(lineStringArray[7]);

            arrayListDataSetCsv.add(dataSetCsv);
         }
      }

      //CSVデータがない時
      if (arrayListDataSetCsv.isEmpty()) {
         // When no row is usable, null is returned and process01 stops before touching any LAS.
         landReport.report(Reportable.WARNING,
            "出力指定のCSVファイル「" + openStringCsv + "」に有効なデータがありません");
         return null;
      }

      //配列にする
      Object[] objectArray = arrayListDataSetCsv.toArray();
      // The untyped array from toArray is copied element by element into a typed DataSetCsv array.
      DataSetCsv[] dataSetCsv = new DataSetCsv[objectArray.length];
      System.arraycopy(objectArray, 0, dataSetCsv, 0, objectArray.length);

      return dataSetCsv;
   }


   /**
    * dataSetCsvの中心線とpolyline2dRect(長方形領域)をＳＨＰ保存する
    *
    * @param dataSetCsv CSVデータのリスト
    */
   private void processSaveShp(
      DataSetCsv[] dataSetCsv
   ) {
      //帯Polyline2dのＳＨＰ
      String saveShp = lasToPowerLineLas0Dialog.getSaveShp();

      // The SHP is optional; an empty path skips it without a message.
      if (saveShp == null || saveShp.length() == 0) {
         return;
      }

      // A missing extension is appended, so "out" becomes "out.shp".
      if (StringUtil.isSameExtension(saveShp, "shp") == false) {
         saveShp += ".shp";
      }

      //出力ＳＨＰファイル
      File saveShpFile = new File(saveShp);
      //ベースのファイル部分だけ
      String saveShpName = saveShpFile.getName();

      //SHPの属性項目
      //属性項目の数
      String[] attributeNames = new String[1];
      // There is a single attribute field, a string up to 254 characters that holds the span name;
      // minus locations and attribute options are left null.
      char[] typeNames = new char[1];
      int[] sizes = new int[1];
      int[] digits = new int[1];
      int[] minusLocations = null;  //マイナスの位置 未使用
      int[] attribueOptions = null;  //属性のオプション

      //属性項目(入力値)
      int i = 0;
      {
         attributeNames[i] = "径間名称";
         typeNames[i] = 'C';//C:文字列, L:bool
         sizes[i] = 254;
         digits[i] = 0;
         ++i;
      }

      // Type 3 makes the shapefile a polyline file, named after the base file name and written to
      // the full path.
      SHPData shpData = new SHPData(
         3,//SHPファイルの種別 SHPConfig 3:POLYLINE
         saveShpName,//m_name: ベースのファイル部分だけ
         saveShpFile.getAbsolutePath(),//m_fullName
         attributeNames,//属性項目の配列
         typeNames,
         sizes,
         digits,
         minusLocations,
         attribueOptions,
         landReport);

      shpData.setEditable();

      //帯ごと
      for (i = 0; i < dataSetCsv.length; ++i) {
         // Each CSV row becomes one record holding two polylines, its centre line and its strip
         // rectangle; the writer afterwards receives the negated license flag as its last
         // argument.
         SHPRecord record = shpData.createNewRecord();

         //属性(径間名称)
         record.setAttributeString(0, dataSetCsv[i].stringName);

         {
            //始点と終点を結ぶ中心線
            Polyline3d polyline3d = new Polyline3d(2);
            // The centre line joins the CSV start and end points and does not include the end
            // extension.
            polyline3d.add(dataSetCsv[i].initX, dataSetCsv[i].initY, 0.0);
            polyline3d.add(dataSetCsv[i].termX, dataSetCsv[i].termY, -999.0);
            
            SHPPolyline shpPolyline = new SHPPolyline(
               polyline3d,//中心線のみ
               true,//shpDownside
               false,//balloon
               record);//親Record
            
            record.addElement(shpPolyline);
         }

         //帯の四角
         {
            // The rectangle here is the one stored by process21, including the end extension and
            // the width.
            Polyline3d polyline3d = dataSetCsv[i].polyline2dRect.createPolyline3d(-999.0);
            SHPPolyline shpPolyline = new SHPPolyline(
               polyline3d,//帯の四角
               true,//shpDownside
               false,//balloon
               record);//親Record
            
            record.addElement(shpPolyline);
         }
         
         //レコードを追加
         shpData.addRecord(record);
      }

      //SHPファイルの種別 1:POINT 3: POLYLINE 5: POLYGON
      SHPWriteUtil.writeShpPoly(
         shpData.getFullName(),
         shpData,
         0, //shpVersion: 0:バージョン0
         -1,
         false, //shpDab: DABを出力しない
         landReport,
         (hasLicense == false));
   }


   /**
    * Holds one LAS file with the planar extent from its header and its point data, which is loaded
    * only on demand.
    */
   private class DataSetLas implements Comparable {

      /** 開くLASファイル */
      File fileOpenLas;

      /** LASの2次元範囲 */
      Rect2d rect2dLas;

      /** LASファイル */
      LASData lasData;


      DataSetLas(File fileOpenLas, Rect2d rect2dLas) {
         // lasData starts null, which tells readLasFile that the file is not loaded yet.
         lasData = null;
         this.fileOpenLas = fileOpenLas;
         this.rect2dLas = rect2dLas;
      }


      /**
       * LASを開く
       */
      void readLasFile() {
         // The file is read only on the first call; later calls reuse lasData, and after a failed
         // read lasData is still null, so the next call tries again.
         if (lasData == null) {
            //大容量にするか？
            boolean useBigSize = false;

            LandFrame landFrame = appMediator.getLandFrame();

            lasData = LASReaderUtil.readLasFile(
               fileOpenLas,
               null,
               landReport,
               useBigSize,
               landFrame);

            //エラー
            if (lasData == null) {
               landReport.report(Reportable.WARNING,
                  fileOpenLas.getAbsolutePath() + " リードできません");
            }
         }
      }


      /**
       * ファイル名で比較する
       */
      @Override
      public int compareTo(Object obj) {
         DataSetLas that = (DataSetLas) obj;
         // Only file names are compared, not full paths, so two files of the same name in
         // different folders compare equal.
         return this.fileOpenLas.getName().compareTo(that.fileOpenLas.getName());
      }
   }


   
   /**
    * One valid CSV row: span name, start and end points, end extension and strip width, plus the
    * strip rectangle that process21 fills in for the SHP output.
    */
   private class DataSetCsv {
      String stringName = null;
      
      //端点始点
      double initX = 0.0;
      double initY = 0.0;
      
      //終点
      double termX = 0.0;
      double termY = 0.0;
      
      //両端拡幅
      double lengthExpand = 0.0;
      
      //矩形帯の幅
      double rectangleWidth = 0.0;
      
      //RGB画像作成時の高さ
      int imageHeight = 0;
      
      //帯の四角
      Polyline2d polyline2dRect = null;
   }


}
