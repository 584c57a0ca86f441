/*
 * Splits the features of every shapefile in an input folder among map-sheet polygons read from a
 * separate boundary shapefile, and writes one DXF per sheet name with every height set to 0.
 * processDialog validates the folders, then process00 runs process01. process01 builds a
 * PolygonChecker whose polygon parts each carry their DataSetDxf as a temporary object, loads the
 * point-to-text CSV, and hands each file to process02, which dispatches by shape type. The
 * handlers add entities to the DataSetDxf of each matching sheet and record which files use each
 * AFCCODE. process01 then writes every DXF that has entities, followed by the AFCCODE CSV.
 */
package ixdefen.main.shp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import ixdefen.check.PolygonChecker;
import ixdefen.file.csv.CSVData;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.PolygonOutside;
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
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * シェープファイルからDXFファイルを作成(ポリゴンで分割)
 * 地図図郭はポリゴンになっている必要があります。
 * <br>
 * 1.地図図郭を読み込む
 * 1.1.地図図郭をPolygonCheckerに登録
 * 2.各シェープファイルを読み込む
 * 2.1.ポイントの場合は、対応表に従い属性を文字列とするテキストを生成
 *     (対応表に無い場合はポイントを生成)
 * 2.2.ポリラインまたはポリゴンの場合は、図郭ポリゴン内のポリラインを高さ0にして生成
 * <br>
 * テキストに変換するのは点のみ
 */

public class SHPWaterPipingShpToDxf3Action extends WelraTroAction 
{
  private static final long serialVersionUID = 1L;

  /**
   * Used as the action's menu name and as the title of the dialog and of some warnings.
   */
  private static final String MENU_NAME =
      "シェープファイルからDXFファイル3";  //$NON-NLS-1$

  /**
   * Attribute that every converted shapefile must have; records with a blank value are skipped,
   * and the values that are found are collected into the AFCCODE CSV.
   */
  private static final String FIELD_NAME_AFCCODE =
      "AFCCODE"; //$NON-NLS-1$

  /**
   * Height written for every point, text, polyline and polygon, and used as both ends of each
   * sheet DXF's z range.
   */
  private static final double DXF_ELEVATION_ZERO = 0.0;
  
  /**
   * Created on the first processDialog call and reused afterwards; process01 and the helpers read
   * all paths and settings from it, so they rely on processDialog having run first.
   */
  private SHPWaterPipingShpToDxf3Dialog shpWaterPipingShpToDxf3Dialog;

  /**
   * コンストラクタ
   * @param appMediator アプリ調停
   */
  public SHPWaterPipingShpToDxf3Action(AppMediator appMediator)
  {
    super(MENU_NAME, appMediator);
  }

  /**
   * 入力ダイアログ
   * @return true=OK
   */
  public boolean processDialog()
  {
    //  ライセンスが正常か
    if (AppOpt.isLicenseOK()) {
      // hasLicense is set before the dialog is shown, so it is updated even when the user cancels;
      // process01 passes its negation to writeToFile as the trial flag.
      hasLicense = true;
    }
    else {
      appMediator.showWarningDialog(menuName,
          "ライセンスがないので、一部のデータしか保存しません"
          );
      hasLicense = false;
    }
    //
    LandFrame landFrame = appMediator.getLandFrame();
    // The dialog is built, sized and centred only once; later calls just reinitialize it, so the
    // same window is reused.
    if (shpWaterPipingShpToDxf3Dialog == null) {
      shpWaterPipingShpToDxf3Dialog = new SHPWaterPipingShpToDxf3Dialog(MENU_NAME,
          appMediator);
      shpWaterPipingShpToDxf3Dialog.initialize();
      shpWaterPipingShpToDxf3Dialog.pack();
      shpWaterPipingShpToDxf3Dialog.setLocationToCenter(landFrame);
    }
    else {
      shpWaterPipingShpToDxf3Dialog.initialize();
    }
    shpWaterPipingShpToDxf3Dialog.setVisible(true);
    // isOK false means the dialog was closed without confirming, and no further check is done.
    if (!shpWaterPipingShpToDxf3Dialog.isOK()) {
      return false;
    }
    //
    String fileName1 = shpWaterPipingShpToDxf3Dialog.getOpenShp1();
    // An empty input path is rejected here, before File is built from it.
    if (fileName1 == null || fileName1.length() == 0) {
      appMediator.showWarningDialog(
          "入力フォルダが指定されていません"  //$NON-NLS-1$
          );
      return false;
    }
    File folder1 = new File(fileName1);
    if (!folder1.exists()) {
      //  フォルダがない場合
      appMediator.showWarningDialog(
          "フォルダ["  //$NON-NLS-1$
          + fileName1
          + "]がありません" //$NON-NLS-1$
          );
      return false;
    }
    if (!folder1.isDirectory()) {
      //  フォルダではない場合
      appMediator.showWarningDialog(
          "フォルダ["  //$NON-NLS-1$
          + fileName1
          + "]はフォルダではありません" //$NON-NLS-1$
          );
      return false;
    }
    // listFiles returns null on an I/O error, so both that case and an empty folder are rejected
    // here; filtering down to shapefiles happens later in process01 through
    // SHPUtil.listupShpFiles.
    File[] filesShpFile = folder1.listFiles();
    if (filesShpFile == null || filesShpFile.length == 0) {
      appMediator.showWarningDialog(
          "フォルダ[" + fileName1 + "]にファイルがありません" //$NON-NLS-1$
          );
      return false;
    }
    //  DXF保存フォルダ
    String folder2Name = shpWaterPipingShpToDxf3Dialog.getSaveDxf();
    // The DXF folder may be left blank at this stage, but process01 then reports a warning and
    // converts nothing.
    if (folder2Name != null && folder2Name.length() > 0) {
      File folder2 = new File(folder2Name);
      if (!folder2.exists()) {
        appMediator.showWarningDialog(
            "フォルダ[" + folder2Name + "]がありません"
            ); 
        return false;
      }
      if (!folder2.isDirectory()) {
        appMediator.showWarningDialog(
            "フォルダ[" + folder2Name + "]はフォルダではありません"
            ); 
        return false;
      }
    }
    return true;
  }

  /**
   * 処理00
   * DXF作成
   * @param checkInfo 調査記録
   * @param checkInfoOutside ポリゴン外
   * @param dataRect 地図領域
   * @return 常にtrue
   */
  public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoOutside,
      Rect3d dataRect)

  {
    //  ＤＸＦ作成
    process01(checkInfo, checkInfoOutside, dataRect);
    // Always true, even when process01 stopped early; failures are reported only through
    // landReport.
    return true;
  }

  /**
   * 処理01
   * DXF作成
   * @param checkInfo 調査記録
   * @param checkInfoOutside ポリゴン外
   * @param dataRect 地図領域
   */
  private void process01(CheckInfo checkInfo, CheckInfo checkInfoOutside,
      Rect3d dataRect)
  {
    //  DXF保存フォルダ
    String saveFolderName = shpWaterPipingShpToDxf3Dialog.getSaveDxf();
    // Problems found from here on go to landReport instead of a dialog, and they end the run
    // without writing anything.
    if (saveFolderName == null || saveFolderName.length() == 0) {
      landReport.report(Reportable.WARNING,
          "DXFを保存するフォルダが指定されていません"
          );
      return;
    }
    // Only existence is checked here; processDialog already rejected a path that is not a
    // directory.
    File saveFolder = new File(saveFolderName);
    if (!saveFolder.exists()) {
      landReport.report(Reportable.WARNING,
          "DXFを保存するフォルダ「"
          + saveFolderName
          + "がありません"); 
      return;
    }
    //  ポリゴンチェッカの作成
    ArrayList arrayListDataSetDxf =
        new ArrayList(1000);
    // The checker must exist before any shapefile is read, because the handlers find each
    // feature's sheet through it and take the target DataSetDxf from the polygon's temporary
    // object. arrayListDataSetDxf is filled at the same time, with one entry per distinct output
    // file.
    PolygonChecker polygonChecker = createPolygonChecker(saveFolder,
        arrayListDataSetDxf,
        checkInfoOutside);
    if (polygonChecker == null) {
      return;
    }
    //  各種シェープファイルの読み込み
    //  入力ファイルの取得
    String openFolderName = shpWaterPipingShpToDxf3Dialog.getOpenShp1();
    File openFolder = new File(openFolderName);
    // A folder holding no shapefiles ends the run here, before the CSV is read.
    File[] files = SHPUtil.listupShpFiles(openFolder, landReport);
    if (files == null || files.length == 0) {
      return;
    }
    //  
    String fieldName = shpWaterPipingShpToDxf3Dialog.getFieldName();
    // The name is only used in the report line below; createPolygonChecker already returned null
    // when the field name was blank.
    if (fieldName == null) {
      fieldName = "";
    }
    landReport.report(Reportable.REPORT,
        "図郭のシェープファイル入力ファイル = "
        + shpWaterPipingShpToDxf3Dialog.getOpenShp0())
        ;
    landReport.report(Reportable.REPORT,
        "図郭名のフィールド名 = 「"
        + fieldName + "]"
        )
        ;
    landReport.report(Reportable.REPORT,
        "水道関係のシェープファイル入力フォルダ = "
        + openFolder.getAbsolutePath()); 
    landReport.report(Reportable.REPORT,
        "シェープのポイントをDXFのテキストへ変換設定CSV入力ファイル = "
        + shpWaterPipingShpToDxf3Dialog.getOpenCsv0()); 
    landReport.report(Reportable.REPORT,
        "DXFのテキストの文字高=" + shpWaterPipingShpToDxf3Dialog.getTextHeight()); 
    landReport.report(Reportable.REPORT,
        "図郭別ののDXFファイル出力フォルダ　=　"
        + saveFolder.getAbsolutePath()); 
    // A missing or invalid CSV stops the whole conversion, even if the folder holds no point
    // shapefiles.
    HashMap hashMapDataSetText = initializeDataSetText();
    if (hashMapDataSetText == null) {
      return;
    }
    //  AFCコードは出てくるのを記録する
    HashMap hashMapAFCCode = new HashMap(10000);
    // Running counter that gives the sequence number of each outside or blank-field entry the
    // handlers add.
    consecutiveChecked = 0;
    for (int ii = 0; ii < files.length; ii++) {
      // Progress text; for example, the third of 10 files shows "3 / 10 " followed by the file
      // name.
      measureString0 = (ii + 1) + " / " + files.length + " " + files[ii].getName();
      process02(files[ii],
          polygonChecker,
          hashMapDataSetText, 
          hashMapAFCCode,
          checkInfo,
          checkInfoOutside,
          dataRect);
      appMediator.showReportLastRow();
      // After a cancel, no DXF and no AFCCODE CSV are written, because the method returns before
      // the save loop.
      if (measureCanceled) {
        break;
      }
      appMediator.showReportLastRow();
    }
    if (measureCanceled) {
      return;
    }
    // Copies the list into a typed array whose order is the order in which sheet names first
    // appear in the boundary shapefile.
    Object[] object0 = arrayListDataSetDxf.toArray();
    DataSetDxf[] dataSetDxf = new DataSetDxf[object0.length];
    System.arraycopy(object0, 0, dataSetDxf, 0, object0.length);
    //  保存
    measureString0 = "図郭別のDXFファイルを保存"; 
    measureCountAll = dataSetDxf.length;
    for (int ii = 0; ii < dataSetDxf.length; ii++) {
      // Sheets that received no entity produce no file.
      if (dataSetDxf[ii].dxfData.hasEntity()) {
        measureCountCurrent = ii;
        measureString1 = dataSetDxf[ii].dxfData.getFileName();
        dataSetDxf[ii].dxfData.updateDataRect();
        ArrayList[][] arrayArrayIdentifierPolyline = null;
        // Without a license, each DXF is written in trial mode; the polyline identifier table is
        // passed as null.
        boolean isTrial = !hasLicense;
        if (dataSetDxf[ii].dxfData.writeToFile(
            dataSetDxf[ii].fileSaveDxf.getAbsolutePath(),
            arrayArrayIdentifierPolyline,
            isTrial,
            landReport)) {
          //  保存メッセージ
          landReport.reportSave(dataSetDxf[ii].fileSaveDxf);
        }
      }
    }
    //  AFCコードの保存
    saveCsvAfcCode0(hashMapAFCCode);
  }

  /**
   * 処理02
   * 各種シェープファイルの読み込み
   * @param file 各種シェープファイル
   * @param polygonChecker ポリゴンチェッカ
   * @param hashMapDataSetText 文字列の変換設定
   * @param hashMapAFCCode AFCコードの集計用
   */
  private void process02(File file,
      PolygonChecker polygonChecker,
      HashMap hashMapDataSetText,
      HashMap hashMapAFCCode,
      CheckInfo checkInfo,
      CheckInfo checkInfoOutside,
      Rect3d dataRect)
  {
    //  シェープファイルの読み込み
    SHPData shpData = SHPReadAction.readShpFile(file, appMediator);
    // A file that cannot be read is skipped, and the loop in process01 moves on to the next file.
    if (shpData == null) {
      Chk.wrt("SHPWaterPipingShpToDxf3Action::process02 null triPointTile");
      return;
    }
    // The overall extent grows with every readable file, including files skipped below for a
    // missing AFCCODE field or an unsupported type.
    dataRect.expand(shpData.getBoundingBox());
    //
    if (!shpData.hasFieldName(FIELD_NAME_AFCCODE)) {
      landReport.report(Reportable.WARNING,
          file.getAbsolutePath()
          + "　フィールド「" + FIELD_NAME_AFCCODE
          + "」がないので変換できません");
      return;
    }
    //  シェープファイルのタイプ別処理
    int shapeType = shpData.getShapeType();
    // The measured, Z and plain variants of one geometry share a handler; each handler receives
    // checkInfo as the record for features outside every sheet or with a blank text field.
    switch(shapeType) {
    case SHPData.SHAPE_TYPE_POLYLINE_M:
    case SHPData.SHAPE_TYPE_POLYLINE_Z:
    case SHPData.SHAPE_TYPE_POLYLINE_0:
      //  ポリライン
      process03Polyline(shpData, polygonChecker, hashMapAFCCode,
          checkInfo);
      break;
    case SHPData.SHAPE_TYPE_POLYGON_M:
    case SHPData.SHAPE_TYPE_POLYGON_Z:
    case SHPData.SHAPE_TYPE_POLYGON_0:
      //  ポリゴン
      process03Polygon(shpData, polygonChecker, hashMapAFCCode,
          checkInfo);
      break;
    case SHPData.SHAPE_TYPE_POINT_Z:
    case SHPData.SHAPE_TYPE_POINT_0:
      //  ポイント
      process03Point(shpData, polygonChecker, hashMapDataSetText, hashMapAFCCode,
          checkInfo);
      break;
    // Multipoint and multipatch files are reported and skipped.
    case SHPData.SHAPE_TYPE_MULTI_POINT_M:
    case SHPData.SHAPE_TYPE_MULTI_POINT_Z:
    case SHPData.SHAPE_TYPE_MULTI_POINT_0:
    case SHPData.SHAPE_TYPE_MULTI_PATCH:
      landReport.report(Reportable.WARNING,
          file.getAbsolutePath() + " 未対応のタイプのシェープファイルです"
          );
      return;
    // Any other type code is logged to ErrorLog only, not to the report.
    default:
      //  想定外のタイプ
      ErrorLog.println(
          "SHPWaterPipingShpToDxf3Action::process02"
          + " shapeType=" + shapeType );
      return;
    }
  }

  /**
   * シェープファイルからDXFファイルのポイント処理
   * @param shpData シェープファイルデータ
   * @param polygonChecker ポリゴンチェッカ
   * @param hashMapDataSetText 文字設定
   * @param hashMapAFCCode AFCコードの集計用
   */
  private void process03Point(SHPData shpData,
      PolygonChecker polygonChecker,
      HashMap hashMapDataSetText,
      HashMap hashMapAFCCode,
      CheckInfo checkInfoOutside)
  {
    //  ポイントをそのまま属性をついたポイントへ変換　
    //  またはテキストへ変換
    DataSetText dataSetText = (DataSetText)hashMapDataSetText.get(
        StringUtil.getBodyName(shpData.getFileName()));
    if (dataSetText != null) {
      //  文字列に変換設定のチェック
      boolean isTextSetting = true;
      if (!shpData.hasFieldName(dataSetText.fieldNameToString)) {
        landReport.report(Reportable.WARNING,
            shpData.getFileName() + "に"
            + "テキストの文字列に変換する設定のフィールド"
            + "「" + dataSetText.fieldNameToString
            + "」がありません"
            );
        isTextSetting = false;
      }
      if (!shpData.hasFieldName(dataSetText.filedNameToDegee)) {
        landReport.report(Reportable.WARNING,
            shpData.getFileName() + "に"
            + "テキストの角度に変換する設定のフィールド"
            + "「" + dataSetText.filedNameToDegee
            + "」がありません"
            );
        isTextSetting = false;
      }
      //  テキスト設定が無い場合はポイント処理に変更
      if (isTextSetting) {
        landReport.report(Reportable.REPORT,
            " " + shpData.getFileName() + " テキストへ変換します"
            + "(文字列のフィールド=「" + dataSetText.fieldNameToString
            + "」、"
            + "角度のフィールド=「" + dataSetText.filedNameToDegee
            + "」"
            );
      }
      else {
        landReport.report(Reportable.WARNING,
            " " + shpData.getFileName() + " ポイントへ変換します"
            );
        // Clearing dataSetText makes the per-point loop below write points instead of text.
        dataSetText = null;
      }
    }
    else {
      landReport.report(Reportable.REPORT,
          " " + shpData.getFileName() + " ポイントへ変換します");
    }
    // A single text height from the dialog is used for every text in the run.
    double textHeight =
        shpWaterPipingShpToDxf3Dialog.getTextHeight();
    //  下請けポリゴンとポリラインがある場合、論理削除された
    //  ポリゴンやポリラインがあるのでレコードから下請けを取る
    //  →ポイントの有効チェック
    SHPRecord[] shpRecordParts = shpData.getRecordArrayAlive();
    if (shpRecordParts == null) {
      return;
    }
    // Progress counts the live records of this file and starts over for each file.
    measureCountAll = shpRecordParts.length;
    for (int ii = 0; ii < shpRecordParts.length; ii++) {
      measureCountCurrent = ii;
      //  AFCコードの取得
      SHPPoint[] shpPointParts = shpRecordParts[ii].getShpPointAlive();
      // Records without live points are skipped silently, before the AFCCODE check.
      if (shpPointParts == null) {
        continue;
      }
      String afcCode = shpRecordParts[ii].getAttributeString(FIELD_NAME_AFCCODE);
      // A blank AFCCODE skips the whole record with all its points, and the record is not counted
      // in the CSV.
      if (afcCode == null || afcCode.length() == 0) {
        landReport.report(Reportable.WARNING,
            shpData.getFileName() + "の" + (ii + 1)
            + "番目のレコードのAFCCODEが空白なので、DXFに変換できません"
            );
        continue;
      }
      //  AFCコード情報を記録
      recordAfcCode(hashMapAFCCode, afcCode, shpData.getFileName());
      for (int jj = 0; jj < shpPointParts.length; jj++) {
        double x = shpPointParts[jj].getCoordX();
        double y = shpPointParts[jj].getCoordY();
        PolygonOutside[] polygonOutside =
            polygonChecker.getPolygonByPoint(x, y, true);
        if (polygonOutside == null) {
          //  ポリゴン外 エラー
          String msg = shpData.getFileName() + "の"
              + (ii + 1)
              + "番目の点が図郭のポリゴン外です";
          landReport.report(Reportable.WARNING,
              msg);
          if (checkInfoOutside != null) {
            Point3d point = new Point3d(x, y, DXF_ELEVATION_ZERO);
            consecutiveChecked++;
            checkInfoOutside.addInfo(consecutiveChecked,
                msg,
                point, point);
          }
          continue;
        }
        //  テキスト向け処理
        String string = null;
        double degree = 0.d;
        if (dataSetText != null) {
          //  文字列部分
          string = shpRecordParts[ii].getAttributeString(dataSetText.fieldNameToString);
          // A blank text field skips only this point, and it is recorded the same way as an
          // outside point.
          if (string == null || string.length() == 0) {
            //  空白の場合
            String msg = shpData.getFileName()
                + "の" + (ii + 1)
                + "番目のレコードのフィールド"
                + "「" + dataSetText.fieldNameToString
                + "」が空白です、DXFへ変換しません";
            landReport.report(Reportable.WARNING,
                msg);
            if (checkInfoOutside != null) {
              Point3d point = new Point3d(x, y, DXF_ELEVATION_ZERO);
              consecutiveChecked++;
              checkInfoOutside.addInfo(consecutiveChecked,
                  msg,
                  point, point);
            }
            continue;
          }
          //  角度部分
          String degreeString = shpRecordParts[ii].getAttributeString(dataSetText.filedNameToDegee);
          // The angle stays 0 when the field is blank or not numeric; for example, "45" gives 45.0
          // and "abc" gives 0.
          if (degreeString != null && degreeString.length() > 0 && StringUtil.isNumber(degreeString)) {
            degree = StringUtil.parseDouble(degreeString);
          }
        }

        //  問題なし 
        for (int kk = 0; kk < polygonOutside.length; kk++) {
          DataSetDxf dataSetDxf = (DataSetDxf)polygonOutside[kk].getTemporary();
          if (dataSetText != null) {
            // The text is placed at the point at height 0, with the dialog height passed twice,
            // the parsed angle, the STANDARD style and the record's AFCCODE.
            dataSetDxf.dxfData.addText(
                string,
                "STANDARD",
                x,
                y,
                DXF_ELEVATION_ZERO,
                textHeight,
                textHeight,
                degree,
                false,
                afcCode,
                7);
          }
          else {
            // Without a text setting, the point is written with only its AFCCODE.
            dataSetDxf.dxfData.addPoint(
                x, y, DXF_ELEVATION_ZERO,
                afcCode);
          }
        }
      }
    }
  }
  
  /**
   * シェープファイルからDXFファイルのポリライン処理
   * @param shpData シェープファイルデータ
   * @param polygonChecker ポリゴンチェッカ
   * @param hashMapAFCCode AFCコードの集計用
   */
  private void process03Polyline(SHPData shpData,
      PolygonChecker polygonChecker,
      HashMap hashMapAFCCode,
      CheckInfo checkInfoOutside)
  {
    landReport.report(Reportable.REPORT,
        " " + shpData.getFileName()
        + " ポリラインへ変換します"
        ); 
    //  下請けポリラインがある場合、論理削除された
    //  ポリゴンやポリラインがあるのでSHPData
    //  ではなくレコードから下請けを取る→ポリラインの有効チェック
    SHPRecord[] shpRecordParts = shpData.getRecordArrayAlive();
    if (shpRecordParts == null) {
      return;
    }
    measureCountAll = shpRecordParts.length;
    for (int ii = 0; ii < shpRecordParts.length; ii++) {
      measureCountCurrent = ii;
      //  AFCコードの取得
      SHPPolyline[] shpPolylineParts = shpRecordParts[ii].getShpPolylineAlive();
      if (shpPolylineParts == null) {
        continue;
      }
      String afcCode = shpRecordParts[ii].getAttributeString(FIELD_NAME_AFCCODE);
      if (afcCode == null || afcCode.length() == 0) {
        landReport.report(Reportable.WARNING,
            shpData.getFileName() + "の" + (ii + 1)
            + "番目のレコードのAFCCODEが空白なので、DXFに変換できません"
            );
        continue;
      }
      //  AFCコード情報を記録
      recordAfcCode(hashMapAFCCode, afcCode, shpData.getFileName());
      // Each live part of the record is tested and clipped separately.
      for (int jj = 0; jj < shpPolylineParts.length; jj++) {
        //  ポイント数
        int countPoints = shpPolylineParts[jj].getCount();
        //  座標
        double[] x = shpPolylineParts[jj].getX();
        double[] y = shpPolylineParts[jj].getY();
        double[] z = shpPolylineParts[jj].getZ();
        Rect2d boundingBox = new Rect2d();
        // The part's 2D bounding box over countPoints vertices is the query used to find candidate
        // sheets.
        boundingBox.expand(countPoints, x, y);
        //  各ポリゴンとの交差チェック
        PolygonOutside[] polygonsOutside =
            polygonChecker.getPolygonByRectangle(
                boundingBox
                );
        // Null means the box meets no sheet; the part is reported and, if a record was given,
        // stored as a height-0 polyline marked at its first vertex.
        if (polygonsOutside == null) {
          //  全ての領域外
          String msg = shpData.getFileName()
              + "の" + (ii + 1)
              + "番目のポリラインが図郭のポリゴン外です";
          landReport.report(Reportable.WARNING,
              msg);
          if (checkInfoOutside != null) {
            Polyline3d polylineOutside = new Polyline3d(countPoints, x, y,
                DXF_ELEVATION_ZERO);
            Point3d point = polylineOutside.getFirstPoint();
            consecutiveChecked++;
            checkInfoOutside.addInfo(consecutiveChecked,
                msg,
                polylineOutside, point, polylineOutside);
          }
          continue;
        }
        //  各ポリゴンの中に入っているポリラインを得る
        for (int kk = 0; kk < polygonsOutside.length; kk++) {
          Polyline3d[] polylines3d =
              polygonsOutside[kk].getInsidePolyline(
                  countPoints, x, y, z);
          if (polylines3d == null) {
            continue;
          }
          DataSetDxf dataSetDxf = (DataSetDxf)polygonsOutside[kk].getTemporary();
          //  XYZ座標なのでポリラインとして取り出す
          for (int ll = 0; ll < polylines3d.length; ll++) {
            // Each piece is cloned before setZ, so the objects returned by getInsidePolyline are
            // not flattened; the source z array is passed in, but every stored vertex ends up at
            // height 0.
            Polyline3d polyline3d = (Polyline3d)polylines3d[ll].clone();
            polyline3d.setZ(DXF_ELEVATION_ZERO);
            dataSetDxf.dxfData.addPolyline(
                polyline3d,
                afcCode);
          }
        }
      }
    }
  }

  /**
   * シェープファイルからDXFファイルのポリゴン処理
   * @param shpData シェープファイルデータ
   * @param polygonChecker ポリゴンチェッカ
   * @param hashMapAFCCode AFCコードの集計用
   */
  private void process03Polygon(SHPData shpData,
      PolygonChecker polygonChecker,
      HashMap hashMapAFCCode,
      CheckInfo checkInfoOutside)
  {
    landReport.report(Reportable.REPORT,
        " " + shpData.getFileName()
        + " 閉じたポリラインへ変換します"); 
    //  下請けポリラインがある場合、論理削除された
    //  ポリゴンやポリラインがあるのでSHPData
    //  ではなくレコードから下請けを取る→ポリラインの有効チェック
    SHPRecord[] shpRecordParts = shpData.getRecordArrayAlive();
    if (shpRecordParts == null) {
      return;
    }
    measureCountAll = shpRecordParts.length;
    for (int ii = 0; ii < shpRecordParts.length; ii++) {
      measureCountCurrent = ii;
      //  AFCコードの取得
      SHPPolyline[] shpPolylineParts = shpRecordParts[ii].getShpPolylineAlive();
      if (shpPolylineParts == null) {
        continue;
      }
      String afcCode = shpRecordParts[ii].getAttributeString(FIELD_NAME_AFCCODE);
      if (afcCode == null || afcCode.length() == 0) {
        landReport.report(Reportable.WARNING,
            shpData.getFileName() + "の" + (ii + 1)
            + "番目のレコードのAFCCODEが空白なので、DXFに変換できません"
            );
        continue;
      }
      //  AFCコード情報を記録
      recordAfcCode(hashMapAFCCode, afcCode, shpData.getFileName());
      for (int jj = 0; jj < shpPolylineParts.length; jj++) {
        //  ポイント数
        int countPoints = shpPolylineParts[jj].getCount();
        //  座標
        double[] x = shpPolylineParts[jj].getX();
        double[] y = shpPolylineParts[jj].getY();
        double[] z = shpPolylineParts[jj].getZ();
        Rect2d boundingBox = new Rect2d();
        boundingBox.expand(countPoints, x, y);
        //  各ポリゴンとの交差チェック
        PolygonOutside[] polygonsOutside =
            polygonChecker.getPolygonByRectangle(
                boundingBox
                );
        // Outside handling is the same as in process03Polyline, with a polygon message.
        if (polygonsOutside == null) {
          //  全ての領域外
          String msg = shpData.getFileName()
              + "の" + (ii + 1)
              + "番目のポリゴンが図郭のポリゴン外です";
          landReport.report(Reportable.WARNING,
              msg);
          if (checkInfoOutside != null) {
            Polyline3d polylineOutside = new Polyline3d(countPoints, x, y,
                DXF_ELEVATION_ZERO);
            Point3d point = polylineOutside.getFirstPoint();
            consecutiveChecked++;
            checkInfoOutside.addInfo(consecutiveChecked,
                msg,
                polylineOutside, point, polylineOutside);
          }
          continue;
        }
        //  各ポリゴンの中に入っているポリラインを得る
        for (int kk = 0; kk < polygonsOutside.length; kk++) {
          Polyline3d[] polylines3d =
              polygonsOutside[kk].getInsidePolyline(countPoints, x, y, z);
          if (polylines3d == null) {
            continue;
          }
          DataSetDxf dataSetDxf = (DataSetDxf)polygonsOutside[kk].getTemporary();
          //  ポリゴンまたはポリライン
          for (int ll = 0; ll < polylines3d.length; ll++) {
            Polyline3d polyline3d = (Polyline3d)polylines3d[ll].clone();
            polyline3d.setZ(DXF_ELEVATION_ZERO);
            // A ring cut by the sheet edge can come back open; closed pieces are written as
            // polygons and open ones as polylines.
            if (polyline3d.isClosed()) {
              dataSetDxf.dxfData.addPolygon(polyline3d, afcCode); 
            }
            else {
              //  閉じていない場合はポリラインに変更
              dataSetDxf.dxfData.addPolyline(polyline3d, afcCode);
            }
          }
        }
      }
    }
  }

  /**
   * ポリゴンチェッカの作成
   * @param saveFolder DXF保存フォルダ
   * @param arrayListDataSetDxf DXF情報
   * @param checkInfoOutside 図郭の記録
   * @return ポリゴンチェッカ
   */
  private PolygonChecker createPolygonChecker(File saveFolder,
      ArrayList arrayListDataSetDxf, CheckInfo checkInfoOutside)
  {
    //  図郭ファイルの読み込み
    String shpFileName = shpWaterPipingShpToDxf3Dialog.getOpenShp0();
    // Only null is rejected here; an empty path fails the exists check below.
    if (shpFileName == null) {
      landReport.report(Reportable.WARNING,
          "図郭のシェープファイルが指定されていません");
      return null;
    }
    File shpFile = new File(shpFileName);
    if (!shpFile.exists()) {
      landReport.report(Reportable.WARNING,
          "図郭のシェープファイル「" + shpFileName + "」がありません");
      return null;
    }
    
    SHPData shpData = SHPReadAction.readShpFile(shpFile, appMediator);
    if (shpData == null) {
      return null;
    }

    //  図郭フィールドのチェック
    String fieldName = shpWaterPipingShpToDxf3Dialog.getFieldName();
    if (fieldName == null || fieldName.length() == 0) {
      landReport.report(Reportable.WARNING,
          "図郭のフィールド名が指定されていません"
          );
      return null;
    }
    if (!shpData.hasFieldName(fieldName)) {
      landReport.report(Reportable.WARNING,
          "図郭のシェープファイル「"
          + shpFileName
          + "」にはフィールド「"
          + fieldName
          + "」がありません"
          );
      return null;
    }
    //  図郭レコードごとに処理
    SHPRecord[] shpRecordParts = shpData.getRecordArrayAlive();
    // A file with no live records produces a dialog instead of a report line.
    if (shpRecordParts == null) {
      appMediator.showWarningDialog(
          MENU_NAME,
          shpData.getFileName() + "にレコードがありません"
          );
      return null;
    }
    // The checker is built from a clone of the boundary file's rectangle and the record count.
    Rect2d fileRect = (Rect2d)(shpData.getFileRect().clone());
    PolygonChecker polygonChecker =
        new PolygonChecker(fileRect, shpRecordParts.length);
    // consecutiveConfirm numbers the sheet outlines added to checkInfoOutside, separately from
    // consecutiveChecked.
    consecutiveConfirm = 0;
    int countPolygon = 0;
    for (int ii = 0; ii < shpRecordParts.length; ii++) {
      String name = shpRecordParts[ii].getAttributeString(fieldName);
      // Records with a blank name are skipped, so their area counts as outside every sheet.
      if (name == null || name.length() == 0) {
        landReport.report(Reportable.WARNING,
            "図郭のシェープファイル「"
            + shpFileName
            + "」の" + (ii + 1) + "番目のレコードのフィールド「"
            + fieldName
            + "」が空白です"
            );
        continue;
      }
      PolygonOutside[] polygonParts =
          shpRecordParts[ii].createPolygonOutside();
      // Records that yield no polygon parts are skipped.
      if (polygonParts == null) {
        continue;
      }
      // The sheet name becomes the file name; for example, a name of A01 gives A01.dxf in the save
      // folder.
      File fileSaveDxf = new File(saveFolder, name + ".dxf");
      // Names that resolve outside the save folder, such as ones climbing up with "..", are
      // rejected, so no DXF is written anywhere else.
      if (!isInsideFolder(saveFolder, fileSaveDxf)) {
        landReport.report(Reportable.WARNING,
            "図郭のシェープファイル「"
            + shpFileName
            + "」の" + (ii + 1) + "番目のレコードのフィールド「"
            + fieldName
            + "」の値「" + name + "」はDXFを保存するフォルダ内のファイル名になりません"
            );
        continue;
      }
      // Records that share a name share one DataSetDxf and therefore one DXF file; that file's
      // extent comes only from the parts of the first such record, because the constructor runs
      // once.
      DataSetDxf dataSetDxf = null;
      for (int kk = 0; kk < arrayListDataSetDxf.size(); kk++) {
        if (((DataSetDxf)arrayListDataSetDxf.get(kk)).fileSaveDxf.equals(fileSaveDxf)) {
          dataSetDxf = (DataSetDxf)arrayListDataSetDxf.get(kk);
        }
      }
      if (dataSetDxf == null) {
        dataSetDxf = new DataSetDxf(fileSaveDxf, polygonParts);
        arrayListDataSetDxf.add(dataSetDxf);
      }
      for (int jj = 0; jj < polygonParts.length; jj++) {
        // setTemporary links each part back to its DataSetDxf, and this link is how the handlers
        // find the output for a hit.
        polygonChecker.addPolygon(polygonParts[jj]);
        //  dataSetDxfはポリゴンとの紐づけ
        polygonParts[jj].setTemporary(dataSetDxf);
        countPolygon++;
        //
        if (checkInfoOutside != null) {
          Polyline3d insidePolyline = polygonParts[jj].createPolyline3d();
          Point3d point = insidePolyline.getFirstPoint();
          insidePolyline.setZ(DXF_ELEVATION_ZERO);
          point.z = DXF_ELEVATION_ZERO;
          consecutiveConfirm++;
          checkInfoOutside.addInfo(consecutiveConfirm,
              "図郭 " + name,
              insidePolyline, point, insidePolyline);
        }
      }
    }
    // If no record gave a usable polygon, the null return stops process01 before any shapefile is
    // read.
    if (countPolygon == 0) {
      return null;
    } 
    landReport.report(Reportable.REPORT,
        shpFile.getName() + "のレコード数="
        + shpRecordParts.length); 
    return polygonChecker;
  }

  /**
   * ファイルがフォルダ内にあるか
   * @param folder フォルダ
   * @param file ファイル
   * @return true=フォルダ内
   */
  private static boolean isInsideFolder(File folder, File file)
  {
    try {
      // Canonical paths resolve "." and "..", so the prefix test compares the real locations.
      String base = folder.getCanonicalPath();
      String path = file.getCanonicalPath();
      // The separator is appended so that a sibling such as /data/out2/x.dxf does not pass for the
      // folder /data/out, while /data/out/A.dxf does; the folder itself never passes.
      String prefix = base.endsWith(File.separator) ? base : base + File.separator;
      return path.startsWith(prefix);
    }
    catch (IOException e) {
      // A path that cannot be resolved counts as outside the folder.
      return false;
    }
  }

  /**
   * 文字設定の取得
   * @return 文字設定
   */
  private HashMap initializeDataSetText()
  {
    //  変換設定CSVの読み込み
    String csvFileName = shpWaterPipingShpToDxf3Dialog.getOpenCsv0();
    // A null return here ends the conversion in process01.
    if (csvFileName == null || csvFileName.length() == 0) {
      landReport.report(Reportable.WARNING,    
          "シェープのポイントをDXFのテキストへ変換設定CSVが指定されていまえん"
          );
      return null;
    }
    File fileCsv = new File(csvFileName);
    if (!fileCsv.exists()) {
      appMediator.showWarningDialog("シェープファイルからDXFファイル3",
          fileCsv.getAbsolutePath() + "がありません"
          );
      return null;
    }
    //  CSVファイルを入力する
    CSVData csvData = new CSVData();
    if (!csvData.readCsvFile(fileCsv.getAbsolutePath(), fileCsv.getName(), landReport)) {
      return null;
    }
    int rows = csvData.getRowCount();
    // At least a header row and one data row are needed.
    if (rows < 2) {
      appMediator.showWarningDialog("シェープファイルからDXFファイル3",
          fileCsv.getAbsolutePath() + "は" + rows + "行しかありません"
          );
      return null;
    }
    //  1行1列目をチェックする
    String string = csvData.getString(0, 0);
    // The header check looks only at the first cell, which must equal シェープファイル名 exactly.
    if (string == null || string.compareTo("シェープファイル名") != 0) { 
      appMediator.showWarningDialog("シェープファイルからDXFファイル3",
          fileCsv.getAbsolutePath() + "の1行1列がシェープファイル名」ではありません"
          );
      return null;
    }
    //  データを読み込む
    HashMap hashMapDataSetText = new HashMap(rows - 1);
    for (int ii = 1; ii < rows; ii++) {
      // Rows with fewer than three columns are skipped silently, and any extra columns are
      // ignored.
      if (csvData.getColumnCount(ii) < 3) {
        //  項目数が不足の場合は無視する
        continue;
      }
      //  全ての項目
      String[] rowItems = new String[3];
      for (int jj = 0; jj < rowItems.length; jj++) {
        rowItems[jj] = csvData.getString(ii, jj);
      }
      //  チェック
      boolean isOK = true;
      // Every blank cell is reported on its own, and the row is dropped if any cell is blank.
      for (int jj = 0; jj < rowItems.length; jj++) {
        if (rowItems[jj] == null || rowItems[jj].length() == 0) {
          isOK = false;
          landReport.report(Reportable.WARNING,
              fileCsv.getAbsolutePath()
              + "の" + (ii + 1) + "行" + (jj + 1) + "列目が空白です"
              );
        }
      }
      if (isOK) {
        DataSetText dataSetText = new DataSetText(rowItems[0], rowItems[1], rowItems[2]);
        // The key is the first column, the shapefile body name; a later row with the same name
        // replaces the earlier one.
        hashMapDataSetText.put(rowItems[0], dataSetText);
      }
    }
    //  最終結果チェック
    if (hashMapDataSetText.isEmpty()) {
      appMediator.showWarningDialog("シェープファイルからDXFファイル3",
          fileCsv.getAbsolutePath()  + "に有効なデータがありません"
          );
      return null;
    }
    return hashMapDataSetText;
  }

  /**
   * AFCコード情報を記録
   * @param hashMapAFCCode AFCコード
   * @param afcCode AFCコード
   * @param fileName シェープファイル
   */
  private void recordAfcCode(HashMap hashMapAFCCode,
      String afcCode, String fileName) {
    DataSetAfcCode dataSetAfcCode;
    // The first sighting of a code creates its entry, and each file name is kept once per code.
    if (hashMapAFCCode.containsKey(afcCode)) {
      dataSetAfcCode =(DataSetAfcCode)hashMapAFCCode.get(afcCode);
    }
    else {
      dataSetAfcCode = new DataSetAfcCode(afcCode);
      hashMapAFCCode.put(afcCode, dataSetAfcCode);
    }
    if (!dataSetAfcCode.hashSet.contains(fileName)) {
      dataSetAfcCode.hashSet.add(fileName);
    }
  }

  /**
   * AFCコードのCSV保存の入り口
   * @param hashMapAFCCode AFCコード
   */
  private void saveCsvAfcCode0(HashMap hashMapAFCCode) {
    if (hashMapAFCCode.isEmpty()) {
      return;
    }
    //  出力ファイル
    String outCsv = shpWaterPipingShpToDxf3Dialog.getSaveCsv();
    if (outCsv == null || outCsv.length() == 0) {
      return;
    }
    File fileCsv = new File(outCsv);
    //  CSVの保存 
    try {
      // An existing file at this path is overwritten.
      FileOutputStream out = new FileOutputStream(fileCsv);
      BufferedOutputStream bout = new BufferedOutputStream(out);
      PrintStream pw = null;
      pw = new PrintStream(bout);
      saveCsvAfcCode1(hashMapAFCCode, pw);
      // Closing flushes the buffered output; reportSave runs only when no exception was thrown.
      pw.close();
      //  保存メッセージ
      landReport.reportSave(fileCsv);
    }
    catch(FileNotFoundException e) {
      // Thrown when the file cannot be opened for writing, for example when its folder is missing;
      // nothing is written in that case.
      landReport.report(Reportable.WARNING,
          fileCsv.getAbsolutePath()
          + "を保存のため開くことができません"
          );
    }
    catch(IOException e) {
      landReport.report(Reportable.WARNING,
          fileCsv.getAbsolutePath()
          + "保存でエラーが発生しました"
          );
    }
  }

  /**
   * AFCコードのCSV保存の出口
   * @param hashMapAFCCode AFCコード
   * @param pw 印刷ストリーム
   */
  private void saveCsvAfcCode1(HashMap hashMapAFCCode, PrintStream pw) {
    Object[] object00 = hashMapAFCCode.values().toArray();
    DataSetAfcCode[] dataSetAfcCode = new DataSetAfcCode[object00.length];
    System.arraycopy(object00,  0, dataSetAfcCode, 0, object00.length);
    //  ソートする
    Arrays.sort(dataSetAfcCode);
    Chk.wrt("SHPWaterPipingShpToDxf3Action::saveCsvAfcCode1 object0.length = "
        + object00.length);
    //  ヘッダ
    pw.println("AFCCODE,シェープファイル名,シェープファイル名");
    for (int ii = 0; ii < dataSetAfcCode.length; ii++) {
      Object[] object01 = dataSetAfcCode[ii].hashSet.toArray();
      String[] str01 = new String[object01.length];
      System.arraycopy(object01, 0, str01, 0, object01.length);
      Arrays.sort(str01);
      //  csvの出力
      String out = dataSetAfcCode[ii].afcCode;
      for (int jj = 0; jj < str01.length; jj++) {
        out += "," + str01[jj];
      }
      
      Chk.wrt("SHPWaterPipingShpToDxf3Action::saveCsvAfcCode " + out);
      pw.println(out);
    }
  }

  // ************************************************************************
  // 以下内部クラス
  // ************************************************************************

  /**
   * 地図ごとのDXFの内容
   */
  private class DataSetDxf {
    //  DXF
    DXFData dxfData;
    //  DXFの保存ファイル
    File fileSaveDxf;
    //  地図範囲のポリゴン配列
    PolygonOutside[] polygonOutside;

    /**
     * The extent starts with z fixed at 0 and is widened by the boundary of each polygon part; the
     * DXFData takes the output file's name and absolute path.
     */
    DataSetDxf(File fileSaveDxf, PolygonOutside[] polygonOutside) {
      this.fileSaveDxf = fileSaveDxf;
      //  地図領域
      Rect3d boundingBox = new Rect3d();
      boundingBox.minZ = DXF_ELEVATION_ZERO;
      boundingBox.maxZ = DXF_ELEVATION_ZERO;
      for (int ii = 0; ii < polygonOutside.length; ii++) {
        boundingBox.expand(polygonOutside[ii].getBoundary());
      }
      dxfData = new DXFData(
          boundingBox, fileSaveDxf.getName(), fileSaveDxf.getAbsolutePath());
      //  ポリゴン地図領域の配列処理
      this.polygonOutside = polygonOutside;
    }
  }

  /**
   * 対応表に従いポイントをテキストとする設定内容
   */
  private class DataSetText {
    //  シェープファイル名
    String shapeFileName;
    //  フィールド名(表示テキスト)
    String fieldNameToString;
    //  角度を含むフィールド名
    String filedNameToDegee;

    /**
     * Holds the three CSV columns in order: the file body name, the text field and the angle
     * field.
     */
    DataSetText(String shapeFileName, String fieldNameToString, String filedNameToDegee) {
      this.shapeFileName = shapeFileName;
      this.fieldNameToString = fieldNameToString;
      this.filedNameToDegee = filedNameToDegee;
    }
  }

  /**
   * AFCコードの集計用
   */
  class DataSetAfcCode implements Comparable {
    String afcCode;
    /**
     * Holds the distinct names of the shapefiles in which the code appears.
     */
    HashSet hashSet;
    DataSetAfcCode(String afcCode) {
      this.afcCode = afcCode;
      hashSet = new HashSet();
    }
    /**
     * 比較
     * @param obj　自分と比較する対象
     * @return　負=自分が小さい、0=等しい、正=自分が大きい
     */
    public int compareTo(Object obj) {
      // Orders entries by AFCCODE in natural String order; comparing against any other type throws
      // ClassCastException.
      DataSetAfcCode ta = (DataSetAfcCode)obj;
      //  AFCコードで比較　
      return afcCode.compareTo(ta.afcCode);
    }
  }
}
