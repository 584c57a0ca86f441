/*
 * Sets the elevation (Z) of every point in a point shapefile, or in each shapefile of a folder, by
 * sampling an elevation grid built from the TIFF files of a folder, and optionally writes the
 * result as a 3D shapefile and as KML. A run starts with processDialog (or processDialogForBatch),
 * which sets up the reused settings dialog. process00 then goes down the chain to process03, which
 * builds the RectGridXY, resolves input and output paths and calls process04 for each shapefile.
 * process04 loops over records through process05 and over points through process06, which samples
 * the grid. The dialog must exist before process00 runs, because process03 and processSaveKml read
 * their paths and coordinate system from it; the per-file done and fail counters are shared
 * between process04 and process06.
 */
package ixdefen.main.tif;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDef;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * メニュ－「TIFF」シェープファイルを3次元化(TIFF(標高)を参照)
 * ツ－ルバ－のボタン
 */
public
  class TIFFElevFromShpToCsv0Action extends WelraTroAction
  {
    private static final long serialVersionUID = 1L;

    ////////////////////////////////////////////////// 
    ////////// クラス定数
    //////////////////////////////////////////////////
    /**
    メニュー名
    */
    private final static String MENU_NAME = 
      "シェープを三次元化(TIFF(標高)を参照)";

    /**
    フィールド名＝設備名
    */
    private final static String FIELD_NAME_設備名 = "設備名";

    /**
    フィールド名＝ID
    */
    private final static String FIELD_NAME_ID = "ID";

    /**
    表数値の小数点以下桁数＝3
    */
    private final static int DECIMAL_PLACE_3 = 3;

    ////////////////////////////////////////////////// 
    ////////// 変数
    //////////////////////////////////////////////////
    /**
    処理済み
    */
    private int count_done_private;

    /**
    処理失敗
    */
    private int count_fail_private;

    /**
    処理開始ダイアログ
    */
    private TIFFElevFromShpToCsv0Dialog tiffElevFromShpToCsv0Dialog;


    ////////////////////////////////////////////////// 
    ////////// メソッド群
    //////////////////////////////////////////////////
    /**
    メニュ－「シェープを三次元化(TIFF(標高)を参照)」と
    ツ－ルバ－のボタンの処理
    @param isEnable　メニュ－が有効か無効か
    @param mediator  操作全体を制御する部分
    */
    public TIFFElevFromShpToCsv0Action(boolean isEnable, AppMediator mediator)
    {
      ////////// 親クラス

      super(MENU_NAME, isEnable, mediator);
    }

    /**
    ライセンスの有無をチェック
    */
    private void processCheckLicense()
    { 
      // This only ever sets hasLicense to true and never back to false, so once a check succeeds
      // the instance keeps the licensed state.
      if (AppOpt.isLicenseOK())
      {
        ////////// プロジェクトにライセンスが有る

        hasLicense = true;

      }
    }

    /**
    <pre>
    BackThreadに続く部分
    </pre>
    */
    @Override
    public boolean processDialog()
    {
      // The license check runs before the dialog opens, so a missing license gives its warning
      // before any settings are chosen.
      processCheckLicense();
      if (hasLicense == false)
      {
        ////////// ライセンスが無い

        appMediator.showWarningDialog(menuName, 
          "ライセンスがないので、一部のデータを改変します");
      }

      String programName = Util.getClassName();

      LandFrame landFrame = appMediator.getLandFrame();

      // The dialog is built, packed and centred only once; later runs reuse it and only call
      // initialize, which keeps its size and position.
      if (tiffElevFromShpToCsv0Dialog == null)
      {
        ////////// null

        tiffElevFromShpToCsv0Dialog = new TIFFElevFromShpToCsv0Dialog(
          MENU_NAME, programName, null, appMediator);

        tiffElevFromShpToCsv0Dialog.initialize();
        tiffElevFromShpToCsv0Dialog.pack();

        tiffElevFromShpToCsv0Dialog.setLocationToCenter(landFrame);
      }
      else
      {
        ////////// not null

        tiffElevFromShpToCsv0Dialog.initialize();
      }

      tiffElevFromShpToCsv0Dialog.setVisible(true);
      // Any close other than the OK button returns false, and nothing further runs for this menu
      // action.
      if (tiffElevFromShpToCsv0Dialog.isOK() == false)
      {
        ////////// OKボタン以外が押された

        return false;
      }

      return true;
    }

    /**
    一括実行のときだけ呼ばれる
    これ以降BackThreadの処理になる
    */
    public void processDialogForBatch(File tifFolderFile, 
        Reportable reportable)
    {
      // Unlike processDialog, the batch path shows no license warning and never makes the dialog
      // visible; the settings come from the dialog's own state.
      processCheckLicense();

      String programName = Util.getClassName();

      LandFrame landFrame = appMediator.getLandFrame();

      if (tiffElevFromShpToCsv0Dialog == null)
      {
        // On first use the TIFF folder goes to the constructor. On reuse it is applied through
        // updateIni(true, ...) before initialize, so the stored settings follow the folder given
        // for this batch run.
        tiffElevFromShpToCsv0Dialog = new TIFFElevFromShpToCsv0Dialog(
          MENU_NAME, programName, tifFolderFile, appMediator);

        tiffElevFromShpToCsv0Dialog.initialize();
        tiffElevFromShpToCsv0Dialog.pack();
        tiffElevFromShpToCsv0Dialog.setLocationToCenter(landFrame);
      }
      else
      {
        ////////// not null

        ////////// 設定ファイルを読み込む

        tiffElevFromShpToCsv0Dialog.updateIni(true, tifFolderFile);
        tiffElevFromShpToCsv0Dialog.initialize();
      }
    }

    /**
    <pre>
    TIFFElevFromShpToCsv0Dialogで設定した条件を条件に、
    指定されたShpファイルのポイントにTIFF(標高)から標高をセットし
    3次元化する
    処理00
    </pre>
    */
    @Override
    public boolean process00(
        CheckInfo checkInfoAll, CheckInfo 
        checkInfoSecond, Rect3d rect3dTransform)
    {
      // process00 returns true even when later steps stop early; problems are reported only
      // through landReport.
      if (hasLicense == false)
      {
        ////////// ライセンスない

        landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
      }

      process01(checkInfoAll, checkInfoSecond, rect3dTransform);

      return true;
    }

    /**
    処理01
    */
    private void process01(
        CheckInfo checkInfoAll, CheckInfo 
        checkInfoSecond, Rect3d rect3dTransform)
    {
      process02(checkInfoAll, checkInfoSecond, rect3dTransform);
    }

    /**
    処理02
    */
    private void process02(
        CheckInfo checkInfoAll, CheckInfo 
        checkInfoSecond, Rect3d rect3dTransform)
    {
      process03(checkInfoAll, checkInfoSecond, rect3dTransform);
    }

    /**
    処理03  
    */
    private void process03(
        CheckInfo checkInfoAll, CheckInfo 
        checkInfoSecond, Rect3d rect3dTransform)
    {
      ////////// 標高(.tif)を調べる

      String tifFolder = tiffElevFromShpToCsv0Dialog.getOpenTif();
      File tifFolderFile = new File(tifFolder);
      // A missing TIFF folder ends the whole run, because no elevation grid can be built.
      if (tifFolderFile.exists() == false)
      {
        ////////// フォルダがない

        landReport.report(Reportable.WARNING, tifFolderFile.getAbsolutePath()
          + "TIFF(標高)ファイルのフォルダがありません");
        return;
      }

      File[] tifFileArray = TIFFileUtil.listupTifFiles(tifFolderFile, landReport);
      // A null or empty TIFF list ends the run without a further message from this method.
      if (tifFileArray == null || tifFileArray.length == 0)
      {
        return;
      }
      landReport.report(Reportable.REPORT, tifFolderFile.getAbsolutePath() 
        + " .tifファイル数=" + Fmt.insertComma(tifFileArray.length));

      ////////// 標高の格子を読み込む

      final boolean isIndexing = false;
      // One grid is built from all the TIFF files, and every shapefile of this run is sampled
      // against it.
      RectGridXY rectGridXY = TIFElevReadUtil.createRectGridXy(
        tifFileArray, checkInfoSecond, landReport, isIndexing);

      appMediator.showReportLastRow();
      appMediator.updateMemoryStatus();

      // A false value means folder mode: the input path and both save paths are treated as
      // folders.
      if (tiffElevFromShpToCsv0Dialog.isFileOrFolderFile() == false)
      {
        ////////// フォルダ

        String shpFolder = tiffElevFromShpToCsv0Dialog.getOpenShp();
        File shpFolderFile = new File(shpFolder);
        if (shpFolderFile.exists() == false)
        {
          ////////// フォルダがない

          landReport.report(Reportable.WARNING, shpFolder 
            + " フォルダがありません");
          return;
        }

        ////////// フォルダのSHPを処理

        File[] shpFolderFileArray = SHPUtil.listupShpFiles(shpFolderFile, 
            landReport);
        // Only null stops here; an empty array just gives a loop with no passes.
        if (shpFolderFileArray == null)
        {
          return;
        }

        File saveShpPointFolderFile = null;
        String saveShpPointFolderPath = tiffElevFromShpToCsv0Dialog.getSaveShpPoint();
        // An empty save path turns shapefile output off. A path to a missing folder is warned
        // about and also turned off, without creating the folder, so the points are still
        // processed but not saved.
        if (saveShpPointFolderPath != null && saveShpPointFolderPath.length() > 0)
        {
          saveShpPointFolderFile = new File(saveShpPointFolderPath);
          if (saveShpPointFolderFile.exists() == false)
          {
            landReport.report(Reportable.WARNING, saveShpPointFolderFile.getAbsolutePath() 
              + " 保存するシェープファイルのフォルダがありません");
            saveShpPointFolderFile = null;
          }
        }

        File kmxFolderFile = null;
        String kmxFolderPath = tiffElevFromShpToCsv0Dialog.getSaveKml();
        if (kmxFolderPath != null && kmxFolderPath.length() > 0)
        {
          kmxFolderFile = new File(kmxFolderPath);
          if (kmxFolderFile.exists() == false)
          {
            landReport.report(Reportable.WARNING, kmxFolderFile.getAbsolutePath() 
              + " 保存するkml・kmzのフォルダがありません");
            kmxFolderFile = null;
          }
        }

        for (int ii = 0; ii < shpFolderFileArray.length; ii++)
        {
          // Each output takes the name from getBodyName of the input file plus ".shp" or ".kml";
          // folder mode never writes kmz.
          String proceName = StringUtil.getBodyName(
            shpFolderFileArray[ii].getName());

          File saveShpPointFile = null;
          if (saveShpPointFolderFile != null)
          {
            ////////// 保存のフォルダがある

            saveShpPointFile = new File(saveShpPointFolderFile, 
              proceName + ".shp");
          }
          File kmxFile = null;
          if (kmxFolderFile != null)
          {
            ////////// 保存のフォルダがある

            kmxFile = new File(kmxFolderFile, proceName + ".kml");
          }

          consecutiveChecked = 0;
          consecutiveConfirm = 0;
          process04(shpFolderFileArray[ii], rectGridXY, saveShpPointFile, kmxFile, 
              checkInfoAll, checkInfoSecond, rect3dTransform);
          // Cancel is checked only between files, so a file already started finishes its record
          // loop before the run stops.
          if (measureCanceled)
          {
            return;
          }
        }
      }
      else
      {
        ////////// ファイル

        String shpFile = tiffElevFromShpToCsv0Dialog.getOpenShp();
        // File mode: the dialog's input path is one shapefile, and the save paths are file names,
        // not folders.
        File shpFolderFile = new File(shpFile);
        if (shpFolderFile.exists() == false)
        {
          landReport.report(Reportable.WARNING, shpFile 
            + " ファイルがありません");
          return;
        }

        File saveShpPointFile = null;
        {
          String saveShpPointFile0 = tiffElevFromShpToCsv0Dialog.getSaveShpPoint();
          if (saveShpPointFile0 != null && saveShpPointFile0.length() > 0)
          {
            // If the ".shp" extension is missing it is added, so "out" becomes "out.shp". The
            // parent folder of the output is not checked here, unlike in folder mode.
            if (StringUtil.isSameExtension(saveShpPointFile0, 
                "shp") == false)
            {
              saveShpPointFile0 += ".shp";
            }

            saveShpPointFile = new File(saveShpPointFile0);
          }
        }

        File kmxFile = null;
        String kmxFile0 = tiffElevFromShpToCsv0Dialog.getSaveKml();
        if (kmxFile0 != null && kmxFile0.length() > 0)
        {
          // Names ending in kml or kmz are kept as given; any other name gets ".kml" added, so
          // "pts" becomes "pts.kml".
          if (StringUtil.isSameExtension(kmxFile0, 
              "kml") == false && 
              StringUtil.isSameExtension(kmxFile0, 
              "kmz") == false)
          {
            kmxFile0 += ".kml";
          }

          kmxFile = new File(kmxFile0);
        }

        consecutiveChecked = 0;
        consecutiveConfirm = 0;
        process04(shpFolderFile, rectGridXY, saveShpPointFile, kmxFile, 
            checkInfoAll, checkInfoSecond, rect3dTransform);
      }
    }

    /**
    処理04
    */
    private void process04(
        File shpFile, RectGridXY rectGridXY, 
        File saveShpPointFile, File kmxFile, CheckInfo 
        checkInfoAll, CheckInfo checkInfoSecond, 
        Rect3d rect3dTransform)
    {
      measureString0 = shpFile.getName();

      SHPData shpData = SHPReadAction.readShpFile(shpFile, appMediator);
      if (shpData == null)
      {
        return;
      }

      // Only point shapefiles are handled; any other type is warned about and skipped without
      // output.
      if (shpData.isPoint() == false)
      {
        ////////// ポイントでない

        landReport.report(Reportable.WARNING, shpFile.getAbsolutePath() 
          + " ポイントのシェープファイルではありません");
        return;
      }

      SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();
      if (shpRecordArray == null)
      {
        return;
      }
      landReport.report(Reportable.REPORT, shpFile.getName() 
        + " レコード数=" + Fmt.insertComma(shpRecordArray.length));
      appMediator.showReportLastRow();
      appMediator.updateMemoryStatus();

      ////////// シェープタイプを三次元に修正する

      int shapeType0 = shpData.getShapeType();
      // get3DShapeType returns -1 when it has no 3D counterpart; the type is then left as it is,
      // and processSaveShp later forces a 3D point type if needed.
      int shapeType1 = SHPDef.get3DShapeType(shapeType0);
      Chk.wrt("TIFFElevFromShpToCsv0Action::process04 shapeType0 = " + shapeType0);
      Chk.wrt("TIFFElevFromShpToCsv0Action::process04 shapeType1 = " + shapeType1);
      if (shapeType1 != -1)
      {
        shpData.setShapeType(shapeType1);
      }

      // The counters are reset for each file, so the totals reported below belong to this
      // shapefile only.
      consecutiveChecked = 0;
      consecutiveConfirm = 0;
      count_done_private = 0;
      count_fail_private = 0;
      // The progress index is 0-based while the text is 1-based; with 10 records, index 4 shows
      // "処理 5 / 10".
      measureCountAll = shpRecordArray.length;
      for (int ii = 0; ii < shpRecordArray.length; ii++)
      {
        measureCountCurrent = ii;
        measureString0 = "処理 " + (ii + 1) 
          + " / " + shpRecordArray.length;

        process05(shpFile, ii + 1, shpRecordArray[ii], rectGridXY, 
          checkInfoAll, checkInfoSecond);
      }

      appMediator.updateMemoryStatus();

      // Counts are per point, not per record; a record with three points adds three. No successes
      // at all is reported as a warning.
      if (count_done_private > 0)
      {
        landReport.report(Reportable.REPORT, "三次元化できたポイント数 = " 
          + Fmt.insertComma(count_done_private));
      }
      else
      {
        landReport.report(Reportable.WARNING, "三次元化できたポイント数 = " 
          + Fmt.insertComma(count_done_private));
      }

      // Even one point without an elevation makes this a warning.
      if (count_fail_private > 0)
      {
        landReport.report(Reportable.WARNING, "三次元化できなかったポイント数 = " 
          + Fmt.insertComma(count_fail_private));
      }
      else
      {
        landReport.report(Reportable.REPORT, "三次元化できなかったポイント数 = " 
          + Fmt.insertComma(count_fail_private));
      }

      ////////// シェープファイルとして保存する

      if (saveShpPointFile != null)
      {
        // Saving happens only after every record has been given its Z, and it writes the changed
        // shpData itself.
        processSaveShp(shpFile, shpData, shpRecordArray, saveShpPointFile);
      }

      ////////// kmlとして保存

      if (kmxFile != null)
      {
        processSaveKml(shpData, shpRecordArray, kmxFile);
      }
    }

    /**
    処理05
    */
    private void process05(
        File shpFile, int recordNo, SHPRecord shpRecord, 
        RectGridXY rectGridXY, CheckInfo checkInfoAll, 
        CheckInfo checkInfoSecond)
    {
      SHPPoint[] shpPointArray = shpRecord.getShpPointAlive();
      // A record with no live points is reported and skipped, and it adds to neither counter.
      if (shpPointArray == null || shpPointArray.length == 0)
      {
        landReport.report(Reportable.WARNING, shpFile.getName() 
          + " レコード番号=" + recordNo
          + " ポリラインがありません");
        return;
      }

      for (int ii = 0; ii < shpPointArray.length; ii++)
      {
        process06(shpFile, recordNo, shpRecord, shpPointArray[ii], 
          rectGridXY, checkInfoAll, checkInfoSecond);
      }
    }

    /**
    処理06
    */
    private void process06(
        File shpFile, int recordNo, SHPRecord shpRecord, 
        SHPPoint shpPoint, RectGridXY rectGridXY, CheckInfo 
        checkInfoAll, CheckInfo checkInfoSecond)
    {
      // The point starts with Z = -999.0, and its z is read back only when getAltitude returns
      // true.
      Point3d point3dAltitude = new Point3d(shpPoint.getCoordX(), 
          shpPoint.getCoordY(), -999.0);
      if (rectGridXY.getAltitude(point3dAltitude))
      {
        ////////// 三次元化できた

        shpPoint.setZ(point3dAltitude.z);
        count_done_private++;
      }
      else
      {
        ////////// 三次元化できなかった

        shpPoint.setZ(-999.0);
        count_fail_private++;

        if (checkInfoAll != null)
        {
          ////////// チェック結果出力用のCheckInfoがある

          String message = shpFile.getName() + " TIFF(標高)から三次元化できません";
          new Point3d(shpPoint.getCoordX(), 
              shpPoint.getCoordY(), -999.0);

          // The number goes up before addInfo, so the first reported point of a file is numbered
          // 1.
          consecutiveChecked++;
          checkInfoAll.addInfo(consecutiveChecked, message, 
              point3dAltitude, point3dAltitude);
        }
      }
    }

    private void processSaveShp(File shpFile, SHPData shpData, 
        SHPRecord[] shpRecordArray, File saveShpPointFile)
    {
      // Shape type 11 is PointZ in the shapefile format, so the file is always written as 3D even
      // when get3DShapeType gave -1.
      if (shpData.is3DShapeFile() == false)
      {
        ////////// 三次元でない

        shpData.setShapeType(11);
      }

      // Without a license, canSaveDummy is true, which matches the warning in processDialog that
      // some data will be changed.
      final boolean canSaveDummy = (hasLicense == false);
      final int valueCountAll = shpData.getRecordCountAlive();
      String value = "レコード数=" + Fmt.insertComma(valueCountAll);
      if (SHPWriteUtil.writeShpFile(shpData, saveShpPointFile, 
          landReport, value, canSaveDummy))
      {
        // The .prj file is copied next to the output only when the shapefile write returned true.
        PRJWriter.copyPrjFile(shpFile, saveShpPointFile, 
          landReport);
      }
    }

    private void processSaveKml(SHPData shpData, 
        SHPRecord[] shpRecordArray, File kmxFile)
    {
      ArrayList<String> nameArrayList = new ArrayList<String>();
      ArrayList<Point3d> point3dArrayList = new ArrayList<Point3d>();
      {
        // Points are taken from shpData.getPointArray(), not from the shpRecordArray parameter.
        SHPPoint[] pointArray = shpData.getPointArray();

        for (int ii = 0; ii < pointArray.length; ii++)
        {
          // Points still at -999.0 (failed lookups) are left out; the name is added in the same
          // step, so the names and points stay aligned by index.
          if (pointArray[ii].getCoordZ() > -999.0)
          {
            ////////// ダミー標高値でない

            point3dArrayList.add(pointArray[ii].createPoint3d());

            ////////// ポイントの設備名・IDから名前
            //////////////// 標高がある時だけ、名前を割り当る

            String apName = StringUtil.getBodyName(shpData.getFileName());
            // The label comes first from the 設備名 field, then from the ID field, and falls back to
            // the shapefile's base name when neither field exists.
            if (shpData.hasFieldName(FIELD_NAME_設備名))
            {
              ////////// 設備名が存在

              apName = pointArray[ii].getAttributeString(
                  FIELD_NAME_設備名);
            }
              else if (shpData.hasFieldName(FIELD_NAME_ID))
            {
              ////////// IDが存在

              apName = pointArray[ii].getAttributeString(
                  FIELD_NAME_ID);
            }
            nameArrayList.add(apName);

          }
        }
      }

      // When no point got an elevation, no KML or KMZ file is written at all.
      if (point3dArrayList.isEmpty())
      {
        return;
      }

      String[] stringArray0 = StringUtil.systemArraycopy(nameArrayList);
      Point3d[] point3dArray0 = Point3dUtil.systemArraycopy(point3dArrayList);
      // The dialog's coordinate system number goes to KMLSaveUtil together with the points.
      int coordSystemNumber = tiffElevFromShpToCsv0Dialog.getCoordSystemNumber();
      KMLSaveUtil.saveKmlFile(stringArray0, point3dArray0, 
        coordSystemNumber, kmxFile, landReport);
    }
  }
