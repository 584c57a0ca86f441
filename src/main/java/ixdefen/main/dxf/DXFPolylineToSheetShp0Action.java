/*
 * Reads one DXF file, or every file with a dxf extension in a folder, cuts each polyline into
 * pieces that fall inside map-sheet rectangles, and writes the pieces out per sheet as DXF and
 * shapefile, plus one KML of sheet extents. The dialog supplies the inputs (coordinate system, map
 * level, paths); process02 and process03 read files and register sheet rectangles in one
 * RectChecker shared across all files. process04 then clips polylines into per-sheet DataSet
 * lists, and process10 sorts those sets by sheet name before saving. The maxByteSize and
 * hasLicense fields carry state from reading to saving, so reading must finish before any save
 * runs.
 */
package ixdefen.main.dxf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.RectChecker;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLine;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.PolylineClipUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * ポリラインのDXFを図郭別に分割
 *
 *
 */
public class DXFPolylineToSheetShp0Action extends WelraTroAction {

  /** serialVersionUID */
  private static final long serialVersionUID = 1L;

  /** メニュー名称 */
  private static final String MENU_NAME = "ポリラインのDXFを図郭別に分割";

  /**
   * Name of the only attribute column in the written shapefiles; each record stores its polyline's
   * DXF layer name there.
   */
  private static final String SHAPE_FILED_NAME = "layer";

  /** ShapeFileの属性layerの最大バイト長 */
  private int maxByteSize = 1;

  /** ポリラインのDXFを図郭別に分割ダイアログ */
  private DXFPolylineToSheetShp0Dialog dxfPolylineToSheetShp0Dialog;

  /**
   * コンストラクタ
   * @param b true:ライセンスがあるとして処理する false:ライセンスが無いとして処理する
   * @param m
   */
  public DXFPolylineToSheetShp0Action(boolean b, AppMediator m) {
    // hasLicense starts from the caller's flag; processCheckLicense can only raise it to true,
    // never reset it to false.
    super(MENU_NAME, m);
    hasLicense = b;
  }

  /**
   * ライセンスチェック
   */
  private void processCheckLicense() {
    // ライセンスチェック
    if (OptOpt.optionAerotech()) {
      hasLicense = true;
    }
    // Either check alone is enough to grant the license, so the checks are OR-ed rather than
    // nested.
    if (AppOpt.isLicenseOK()) {
      hasLicense = true;
    }
  }

  /**
   * メニュー選択時の処理
   * @return メニューを選択して動作続行ならtrue
   */
  @Override
  public boolean processDialog() {

    // ライセンスチェック
    processCheckLicense();

    // ライセンスがない時は注意メッセージ
    if (hasLicense == false) {
      // Without a license the user may still continue, but saving then passes a watermark flag to
      // the writers; declining ends the action before the dialog opens.
      if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
        return false;
      }
    }

    // The class name is handed to the dialog when it is first built.
    String className = Util.getClassName();
    LandFrame landFrame = appMediator.getLandFrame();

    // ポリラインのDXFを図郭別に分割ダイアログを生成する
    if (dxfPolylineToSheetShp0Dialog == null) {
      // The dialog is built once and kept in the field, so later calls reuse it and its previous
      // settings.
      dxfPolylineToSheetShp0Dialog = new DXFPolylineToSheetShp0Dialog(MENU_NAME, className, null, appMediator);
      dxfPolylineToSheetShp0Dialog.initialize();
      dxfPolylineToSheetShp0Dialog.pack();
      dxfPolylineToSheetShp0Dialog.setLocationToCenter(landFrame);
    } else {
      // 前回の値を画面に表示する
      dxfPolylineToSheetShp0Dialog.initialize();
    }

    // ポリラインのDXFを図郭別に分割ダイアログを表示する
    dxfPolylineToSheetShp0Dialog.setVisible(true);

    // ダイアログのボタン押下情報を取得し、処理続行する/しないを判定する
    if (dxfPolylineToSheetShp0Dialog.isOK() == false) {
      // Any close other than OK stops the action before reading.
      return false;
    }

    // Reaching here means the dialog was confirmed and process00 may use its settings.
    return true;
  }

  /**
   * バッチ処理用のメニュー選択時の処理
   * @param batDir バッチ用親フォルダ
   * @param batReportable レポート
   */
  public void processDialogForBatch(File batDir, Reportable batReportable) {

    // ライセンスチェック
    processCheckLicense();

    // Same setup as processDialog, but the dialog is never shown and no license confirmation is
    // asked, since batch runs take their settings from batDir.
    String className = Util.getClassName();
    LandFrame landFrame = appMediator.getLandFrame();

    // ポリラインのDXFを図郭別に分割ダイアログを生成する
    if (dxfPolylineToSheetShp0Dialog == null) {
      // batDir is passed to the constructor here; on reuse the same folder is applied through
      // updateIni instead.
      dxfPolylineToSheetShp0Dialog = new DXFPolylineToSheetShp0Dialog(MENU_NAME, className, batDir, appMediator);
      dxfPolylineToSheetShp0Dialog.initialize();
      dxfPolylineToSheetShp0Dialog.pack();
      dxfPolylineToSheetShp0Dialog.setLocationToCenter(landFrame);
    } else {
      // 前回の値を画面に表示する
      dxfPolylineToSheetShp0Dialog.updateIni(true, batDir);
      // ダイアログの表示内容を初期化する
      dxfPolylineToSheetShp0Dialog.initialize();
    }
  }

  /**
   * バッチ処理向けのメイン　ダイアログ表示は済ませておく
   * @param batDir チェック情報
   * @param batCheckInfoAll 全点チェック追加
   * @param r バッチ範囲
   * @return true:処理成功 false:処理失敗
   */
  @Override
  public boolean process00(CheckInfo batDir, CheckInfo batCheckInfoAll, Rect3d r) {

    // ShapeFileの属性layerの最大バイト長
    maxByteSize = 1;

    // バッチ向け処理
    process01(batDir, batCheckInfoAll, r);

    // 処理終了時はガベージコレクション処理する
    System.gc();
    // Runs after the explicit collection so the displayed memory figure reflects the freed data.
    appMediator.updateMemoryStatus();

    // Returns true even when process01 stopped early on bad input or cancel; failures appear only
    // as dialogs or report lines.
    return true;
  }

  /**
   * バッチ向け処理
   * @param batDir チェック情報
   * @param batCheckInfoAll 全点チェック追加
   * @param r バッチ範囲
   */
  public void process01(CheckInfo batDir, CheckInfo batCheckInfoAll, Rect3d r) {

    // Missing license is only reported; processing still runs and the savers add a watermark.
    if (hasLicense == false) {
      landReport.report(Reportable.WARNING, this.menuName + " - " + "ライセンスが設定されていません");
    }

    // A null checker means the input path failed a check, or none of the files could be read.
    RectChecker rectChecker = process02(batDir, batCheckInfoAll, r);
    if (rectChecker == null) {
      return;
    }

    // 測定キャンセルボタン押下時
    if (measureCanceled == true) {
      // Cancel is checked again here so that nothing is saved after a cancelled read.
      return;
    }

    // Saving starts only once every input file has been read and clipped, so per-sheet sets hold
    // data from all files.
    process10(rectChecker, batCheckInfoAll);

    return;
  }

  /**
   * 実処理　読み込み
   * @param batDir チェック情報
   * @param batCheckInfoAll 全点チェック追加
   * @param r バッチ範囲
   * @return RectChecker
   */
  public RectChecker process02(CheckInfo batDir, CheckInfo batCheckInfoAll, Rect3d r) {

    // 平面直角座標系番号
    landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + dxfPolylineToSheetShp0Dialog.getCoordSystemNumber());

    // 地図情報レベル
    if (dxfPolylineToSheetShp0Dialog.isMapLevel2500Four() == true) {
      // The four-way split of level 2500 is reported instead of the numeric map level.
      landReport.report(Reportable.REPORT, "地図情報レベル = 2500の4分割");
    } else {
      landReport.report(Reportable.REPORT, "地図情報レベル = " + dxfPolylineToSheetShp0Dialog.getMapLevel());
    }

    // 範囲チェッカ
    RectChecker checker = null;

    // ファイル or フォルダ
    if (dxfPolylineToSheetShp0Dialog.isFileOrFolderFile() == false) {
      // フォルダの場合

      // フォルダを取得
      String folderName = dxfPolylineToSheetShp0Dialog.getOpenDxf();
      // Dialog path empty means no input was chosen; the warning is a dialog, not a report line.
      if (folderName == null || folderName.length() == 0) {
        appMediator.showWarningDialog("入力フォルダが指定されていません");
        return null;
      }

      // フォルダチェック
      File openFolder = new File(folderName);
      if (openFolder.exists() == false) {
        appMediator.showWarningDialog("フォルダ[" + folderName + "]がありません");
        return null;
      }

      // フォルダかどうかチェック
      if (openFolder.isDirectory() == false) {
        appMediator.showWarningDialog("フォルダ[" + folderName + "]はフォルダではありません");
        return null;
      }

      // フォルダ内のファイルを取得
      File[] files = openFolder.listFiles();
      if (files == null || files.length == 0) {
        appMediator.showWarningDialog("フォルダ[" + folderName + "]にファイルがありません");
        return null;
      }

      // Logged only after every folder check has passed.
      landReport.report(Reportable.REPORT, "入力フォルダ " + openFolder.getAbsolutePath());

      // DXFファイルを選択して格納
      ArrayList dxfFiles = new ArrayList(files.length);
      for (int i = 0; i < files.length; i++) {
        // Only the top level of the folder is scanned, and entries are kept by extension alone.
        if (StringUtil.isSameExtension(files[i].getName(), "dxf")) {
          dxfFiles.add(files[i]);
        }
      }

      if (dxfFiles.isEmpty() == true) {
        appMediator.showWarningDialog("フォルダ[" + folderName + "]には拡張子「.dxf」のファイルがありません");
        return null;
      }

      // Copies the raw list into a typed File array for the read loop.
      Object[] objs = dxfFiles.toArray();
      File[] readFiles = new File[objs.length];
      System.arraycopy(objs, 0, readFiles, 0, objs.length);

      // フォルダ内のファイルを読込む
      for (int i = 0; i < readFiles.length; i++) {
        // The checker returned from one file is passed into the next, so the first file read
        // creates it and later files add their sheets to it.
        checker = process03(readFiles[i], checker, batCheckInfoAll, r);
      } // ファイル名ループ

      // 測定キャンセルボタン押下時
      if (measureCanceled == true) {
        // Cancel is only checked after the whole loop; each file is still read, but the caller
        // gets null and nothing is saved.
        return null;
      }

    } else {
      // ファイルの場合

      // ファイルを取得
      String fileName = dxfPolylineToSheetShp0Dialog.getOpenDxf();
      if (fileName == null || fileName.length() == 0) {
        appMediator.showWarningDialog("入力ファイルが指定されていません");
        return null;
      }

      // ファイルチェック
      File readFile = new File(fileName);
      if (readFile.exists() == false) {
        appMediator.showWarningDialog("ファイル[" + fileName + "]がありません");
        return null;
      }

      if (readFile.isFile() == false) {
        appMediator.showWarningDialog("ファイル[" + fileName + "]はファイルではありません");
        return null;
      }

      landReport.report(Reportable.REPORT, "入力ファイル " + readFile.getAbsolutePath());

      // ファイルを読込む
      checker = process03(readFile, checker, batCheckInfoAll, r);

    } // ファイルかフォルダか

    // For a folder this checker covers the sheets of every readable file; it stays null if no file
    // could be read.
    return checker;
  }

  /**
   * 実処理 DXFファイル読み込み
   * @param readFile DXFファイル
   * @param checker RectChecker
   * @param batCheckInfoAll 全点チェック追加
   * @param r バッチ範囲
   * @return RectChecker
   */
  private RectChecker process03(File readFile, RectChecker checker, CheckInfo batCheckInfoAll, Rect3d r) {

    // ファイル名称
    measureString0 = "リード " + readFile.getAbsolutePath();

    // A null result means the file could not be read; the incoming checker is returned unchanged
    // so the folder loop goes on.
    DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(readFile, true, appMediator);
    if (dxfData == null) {
      return checker;
    }

    // 全体の範囲を求める
    Rect3d rect3d = dxfData.getBoundingBox();
    // Widens the caller's batch range in place with this file's extent.
    r.expand(dxfData.getBoundingBox());

    // 平面直角座標系
    int planeNumber = dxfPolylineToSheetShp0Dialog.getCoordSystemNumber();

    // 地図情報レベル
    int sheetMapLevel = dxfPolylineToSheetShp0Dialog.getMapLevel();

    // 2500の4分割
    boolean is2500Four = dxfPolylineToSheetShp0Dialog.isMapLevel2500Four();

    // 図葉の矩形情報を取得する
    ArrayList sheetNameList = new ArrayList(100); // 図葉名称
    ArrayList rect2dList    = new ArrayList(100); // 矩形
    // Fills sheetNameList and rect2dList in parallel, index i of each describing the same sheet,
    // and returns how many sheets cover this file's bounding box.
    int sheetCount = SheetUtil.calcSheetRect(planeNumber
                                            , sheetMapLevel
                                            , is2500Four
                                            , false
                                            , rect3d.minX // 範囲
                                            , rect3d.minY
                                            , rect3d.maxX
                                            , rect3d.maxY
                                            , sheetNameList
                                            , rect2dList
                                            , landReport);

    // 初回処理時はRectcheckerを生成する
    if (checker == null) {
      // The checker is sized from the first readable file's extent and sheet count; files read
      // later still add their sheets to it.
      Rect2d r2 = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
      checker = new RectChecker(r2, sheetCount);
    }

    // 範囲チェッカに矩形情報を格納する
    ArrayList temp1 = new ArrayList();
    for (int i = 0; i < sheetCount; i++) {
      Rect2d curRect = (Rect2d) rect2dList.get(i);

      // 図葉範囲の中心点で図葉名称を判定し、未取得の時のみ新規登録
      int userCount = checker.getRectByPoint((curRect.minX + curRect.maxX) / 2, (curRect.minY + curRect.maxY) / 2, temp1);
      if (userCount == 0) {
        // The rectangle is cloned so the DataSet keeps its own copy, separate from the entry in
        // rect2dList.
        DataSet dataSet = new DataSet((String) sheetNameList.get(i), (Rect2d) curRect.clone());
        checker.addRect(curRect.minX, curRect.minY, curRect.maxX, curRect.maxY, dataSet);
      }
    }

    // 図面情報の取得処理
    process04(dxfData, checker);
    // Frees the parsed file before the next file in a folder is read.
    System.gc();

    return checker;
  }

  /**
   * 実処理 処理　図面情報の取得
   * @param dxfData 図面情報
   * @param checker RectChecker
   */
  private void process04(DXFData dxfData, RectChecker checker) {

    // 矩形内のDataを入れるリスト
    ArrayList rectData = new ArrayList();

    // ポリライン
    DXFPolyline[] polyline = dxfData.getPolylineArray();
    // A file with no polylines adds nothing, but its sheets stay registered and are skipped later
    // because their lists are empty.
    if (polyline != null) {
      measureString0 = dxfData.getFileName() + "ポリラインを図郭別に分割";
      // Progress fields are read by the shared measuring display; the current index is zero-based
      // while the label counts from 1.
      measureCountAll = polyline.length;
      for (int i = 0; i < polyline.length; i++) {
        measureCountCurrent = i;
        measureString1 = (i + 1) + " / " + polyline.length;

        // ここで範囲チェック
        // 矩形範囲から当たるものを取得して、その点について判定する
        Rect2d rect2d = polyline[i].getRect2d();
        // Finds the sheets whose rectangles meet the polyline's bounding box; this is only a
        // coarse test, and clipping decides what actually falls inside.
        int count = checker.getRectByRectangle(rect2d, rectData);
        for (int j = 0; j < count; j++) {
          Rect2s r = (Rect2s) rectData.get(j);
          DataSet dataSet = (DataSet) r.getSource();

          // ポリラインと範囲の切り抜き処理
          Polyline3d[] cutPolyline3d = PolylineClipUtil.getInsidePolyline(polyline[i].getCount(), polyline[i].getX(), polyline[i].getY(), polyline[i].getZ(), dataSet.rect2dSheet);

          // 切り抜きしたポリラインを格納する
          if (cutPolyline3d != null) {
            for (int k = 0; k < cutPolyline3d.length; k++) {

              // 同一点を削除
              cutPolyline3d[k].removeSamePoint();

              // Pieces with fewer than two points cannot form a line and are discarded.
              if (cutPolyline3d[k].npoints >= 2) {
                // The layer name rides along as the source of Polyline3s; the DXF and Shape savers
                // read it back as layer and attribute value.
                Polyline3s polyline3s = new Polyline3s(cutPolyline3d[k].size(), cutPolyline3d[k].getX(), cutPolyline3d[k].getY(), cutPolyline3d[k].getZ(), polyline[i].getLayerName());
                // 図葉毎のポリライン
                dataSet.arrayListPolyline3s.add(polyline3s);

                // Shapeの属性layerに書き込むmaxByteSize
                byte[] temp2 = polyline[i].getLayerName().getBytes();
                // Keeps the longest layer name in platform-default bytes over all files; for
                // example layers "A" and "ROAD" leave it at 4, which later sets the shapefile
                // field width.
                if (temp2.length > this.maxByteSize) {
                  this.maxByteSize = temp2.length;
                }
              }
            }
          }
        } // 矩形内のDATAループ
      } // ポリラインループ
    }

    // ライン
    DXFLine[] dxfLine = dxfData.getLineArray();
    // Plain LINE entities are not converted; they are only counted in the debug log and the
    // report.
    if (dxfLine != null) {
      // ライン→ポリライン変換はしない
      Chk.wrt("DXFPolylineToSheetShp0Action::process04 dxfLine.length = " + dxfLine.length);

      // レポートに出力する
      landReport.report(Reportable.ATTENTION, dxfData.getActivity() + "にはラインが" + dxfLine.length + "本ありますが、変換の対象外です");
    }

    // レポートの最終行を表示する
    appMediator.showReportLastRow();

    return;
  }

  /**
   * 実処理 保存と確認
   * @param checker RectChecker
   * @param batCheckInfoAll 全点チェック追加
   */
  private void process10(RectChecker checker, CheckInfo batCheckInfoAll) {

    // 全DataSetを取得する
    Object[] objs = checker.referAllSource();
    // Copies the checker's sources into a typed array; each element is a DataSet registered in
    // process03, including sheets with no pieces.
    DataSet[] dataSet = new DataSet[objs.length];
    System.arraycopy(objs, 0, dataSet, 0, objs.length);

    // 図葉名称順に並べ替え
    Arrays.sort(dataSet);

    // DXF保存
    processSaveDxf0(dataSet);

    // 測定キャンセルボタン押下時
    if (measureCanceled == true) {
      // Cancel is checked after DXF and after Shape saving; KML and confirmation have no check of
      // their own.
      return;
    }

    // SHP保存
    processSaveShp0(dataSet);

    // 測定キャンセルボタン押下時
    if (measureCanceled == true) {
      return;
    }

    // KML保存
    processSaveKml0(dataSet);

    // 確認保存
    processConfirm0(dataSet, batCheckInfoAll);

    // processConfirm0 runs even when every save folder was left empty, so confirmation entries do
    // not depend on any file being written.
    return;
  }

  /**
   * DXF保存
   * @param dataSet 図葉毎のDataSet
   */
  private void processSaveDxf0(DataSet[] dataSet) {

    // DXF保存
    String dxfFolder = dxfPolylineToSheetShp0Dialog.getSaveDxf();
    // An empty DXF path means DXF output was not requested, so it is skipped without a report.
    if (dxfFolder == null || dxfFolder.length() == 0) {
      return;
    }

    // DXFファイルの保存フォルダがあるかチェック
    File saveDxfFolder = new File(dxfFolder);
    if (saveDxfFolder.exists() == false) {
      // A folder that is missing or not a directory is only reported, and the other formats are
      // still saved.
      landReport.report(Reportable.WARNING, "DXFファイルの保存フォルダ「" + dxfFolder + "」がありません");
      return;
    }

    // DXFファイルの保存フォルダのチェック
    if (saveDxfFolder.isDirectory() == false) {
      landReport.report(Reportable.WARNING, "DXFファイルの保存フォルダ「" + dxfFolder + "」はフォルダではありません");
      return;
    }

    measureString0 = "図郭別のDXFファイル保存";
    // Counts every sheet, including empty ones that processSaveDxf1 skips.
    measureCountAll = dataSet.length;

    // 図葉毎にDXFファイルを保存する
    for (int i = 0; i < dataSet.length; i++) {
      measureCountCurrent = i;
      processSaveDxf1(dataSet[i], saveDxfFolder);

      // 測定キャンセルボタン押下時
      if (measureCanceled == true) {
        return;
      }
    }

    return;
  }

  /**
   * 実処理 図葉毎のDXFファイル保存
   * @param dataSet 図葉毎のDataSet
   * @param saveDxfFolder DXFファイルの保存フォルダ
   */
  private void processSaveDxf1(DataSet dataSet, File saveDxfFolder) {

    // 図面情報を生成する
    DXFData dxfData;

    // ポリラインがない時は保存しない
    if (dataSet.arrayListPolyline3s.isEmpty()) {
      // Sheets with no clipped pieces produce no file.
      return;
    }

    measureString1 = dataSet.sheetName;

    Polyline3s[] polyline3s = dataSet.getPollyline3s();

    // 図郭内の範囲を求める
    Rect3d r3 = new Rect3d();
    r3.expand(polyline3s, false);

    // 保存DXFファイル
    File saveDxfFile = new File(saveDxfFolder, dataSet.sheetName + ".dxf");

    // The drawing extent is the bounding box of the pieces, not the sheet rectangle.
    dxfData = new DXFData(r3, saveDxfFile.getName(), saveDxfFile.getAbsolutePath());

    // Polyline3sをPolyline3dに変換して追加する
    for (int i = 0; i < polyline3s.length; i++) {
      Polyline3d polyline3d = new Polyline3d(polyline3s[i].size(), polyline3s[i].getX(), polyline3s[i].getY(), polyline3s[i].getZ());
      // Each piece goes back under its original layer name stored as the source.
      dxfData.addPolyline(polyline3d, (String) polyline3s[i].getSource());
    }

    ArrayList[][] fictiousList = null;

    // 透かしポリゴンを追加
    boolean bWaterMark = false;
    // Without a license the writer is asked to add a watermark polygon.
    if (hasLicense == false) {
      bWaterMark = true;
    }

    // 図面情報をファイル保存する
    if (dxfData.writeToFile(saveDxfFile.getAbsolutePath(), fictiousList, bWaterMark, landReport)) {
      // 紙レポートに「保存完了」を出力する
      landReport.reportSave(saveDxfFile, "ポリライン数=" + polyline3s.length);
    }

    return;
  }

  /**
   * Shape保存
   * @param dataSet 図葉毎のDataSet
   */
  private void processSaveShp0(DataSet[] dataSet) {

    // Shape保存
    String shpFolder = dxfPolylineToSheetShp0Dialog.getSaveShp();
    // An empty Shape path skips shapefile output without a report.
    if (shpFolder == null || shpFolder.length() == 0) {
      return;
    }

    // Shapeファイルの保存フォルダがあるかチェック
    File saveShpFolder = new File(shpFolder);
    if (saveShpFolder.exists() == false) {
      landReport.report(Reportable.WARNING, "シェープファイルの保存フォルダ「" + shpFolder + "」がありません");
      return;
    }

    // Shapeファイルの保存フォルダのチェック
    if (saveShpFolder.isDirectory() == false) {
      landReport.report(Reportable.WARNING, "シェープファイルの保存フォルダ「" + shpFolder + "」はフォルダではありません");
      return;
    }

    measureString0 = "図郭別のシェープファイル保存";
    // Progress counts all sheets, including empty ones that processSaveShp1 skips.
    measureCountAll = dataSet.length;

    // Polyline3sをShape保存する
    for (int i = 0; i < dataSet.length; i++) {
      measureCountCurrent = i;
      processSaveShp1(dataSet[i], saveShpFolder);

      // 測定キャンセルボタン押下時
      if (measureCanceled == true) {
        return;
      }
    }

    return;
  }

  /**
   * 実処理 Polyline3s Shape保存
   * @param dataSet ShapeFileの中身
   * @param saveShpFolder 保存フォルダ名称
   */
  private void processSaveShp1(DataSet dataSet, File saveShpFolder) {

    // ポリラインがない時は保存しない
    if (dataSet.arrayListPolyline3s.isEmpty()) {
      // Empty sheets produce no shapefile, matching the DXF rule.
      return;
    }

    measureString1 = dataSet.sheetName;

    Polyline3s[] polyline3s = dataSet.getPollyline3s();

    // 図葉設定
    File saveShpFile = new File(saveShpFolder, dataSet.sheetName + ".shp");

    // Polyline3d→SHPDataの生成 属性関係の処理
    String[] fieldName = new String[1];
    // One attribute column only; null arrays mean no decimal or string-type settings are given.
    char[] fieldType = new char[1];
    int[] fieldLength = new int[1];
    int[] decimal = null;
    int[] stringType1 = null;
    int[] stringType2 = null;

    fieldName[0] = this.SHAPE_FILED_NAME;
    // 'C' is the dBase character field type.
    fieldType[0] = 'C';
    // The width is capped at 254, the dBase character field limit; for example a longest layer of
    // 300 bytes gives 254, while one of 4 bytes gives 4.
    fieldLength[0] = (maxByteSize < 254) ? maxByteSize : 254;
    // Every sheet's file shares the same field width, taken from maxByteSize after all input files
    // were read.
    SHPData shpData = new SHPData(13, saveShpFile.getName(), saveShpFile.getAbsolutePath(), fieldName, fieldType, fieldLength, decimal, stringType1, stringType2, landReport);
    shpData.setEditable();

    for (int i = 0; i < polyline3s.length; i++) {
      SHPRecord shpRecord = shpData.createNewRecord();
      // The attribute value is the layer name stored as the source in process04.
      shpRecord.setAttributeString(this.SHAPE_FILED_NAME, (String) polyline3s[i].getSource());

      // Rebuilds a Polyline3d straight from the point arrays for the shape element.
      Polyline3d polyline3d = new Polyline3d(polyline3s[i].npoints, polyline3s[i].xpoints, polyline3s[i].ypoints, polyline3s[i].zpoints);
      SHPPolyline shpPolyline = new SHPPolyline(polyline3d
                                               , true
                                               , false
                                               , shpRecord);

      shpRecord.addElement(shpPolyline);
      shpData.addRecord(shpRecord);
    }

    // SHPDataを保存する
    boolean bWaterMark = false;
    // Without a license the shape writer is asked to add a watermark, as for DXF.
    if (hasLicense == false) {
      bWaterMark = true;
    }

    SHPWriteUtil.writeShpPoly(shpData.getFullName()
                             , shpData
                             , 0
                             , -1
                             , false
                             , landReport
                             , bWaterMark
                             );

    return;
  }

  /**
   * KML保存
   * @param dataSet 図葉毎のDataSet
   */
  private void processSaveKml0(DataSet[] dataSet) {

    // KML保存
    String kmlFile = dxfPolylineToSheetShp0Dialog.getSaveKml();
    if (kmlFile == null || kmlFile.length() == 0) {
      return;
    }

    // 拡張子がkml、kmzでない時はKMLファイルとして保存
    if (StringUtil.isSameExtension(kmlFile, "kml") == false && StringUtil.isSameExtension(kmlFile, "kmz") == false) {
      // A name without a kml or kmz extension gets ".kml" appended, for example "out" becomes
      // "out.kml" and "a.txt" becomes "a.txt.kml".
      kmlFile = kmlFile + ".kml";
    }

    // 図葉の範囲の矩形を取得する
    String[] sheetNames = null;
    Rect3d[] sheetRects = null;

    // The first pass counts non-empty sheets so both arrays are sized exactly; with none, no KML
    // is written.
    int count = 0;
    for (int i = 0; i < dataSet.length; i++) {
      if (!dataSet[i].arrayListPolyline3s.isEmpty()) {
        count++;
      }
    }
    if (count == 0) {
      return;
    }

    sheetNames = new String[count];
    sheetRects = new Rect3d[count];
    // j indexes only the non-empty sheets, keeping sheetNames and sheetRects aligned.
    int j = 0;
    for (int i = 0; i < dataSet.length; i++) {
      if (!dataSet[i].arrayListPolyline3s.isEmpty()) {
        Polyline3s[] polyline3s = dataSet[i].getPollyline3s();

        // 図郭内の範囲を求める
        sheetRects[j] = new Rect3d();
        // Each rectangle is the extent of the sheet's pieces, not the sheet rectangle itself.
        sheetRects[j].expand(polyline3s);

        // 図葉名
        sheetNames[j] = dataSet[i].sheetName + " " + "ポリライン数="+ Fmt.insertComma(polyline3s.length);
        j++;
      }
    }

    // KMLを保存する
    File saveFile = new File(kmlFile);
    // All sheets go into one KML file; the coordinate-system number lets the util place the
    // rectangles.
    KMLSaveUtil.saveKmlFile(sheetNames
                           , sheetRects
                           , dxfPolylineToSheetShp0Dialog.getCoordSystemNumber()
                           , saveFile
                           , landReport
                           );
    return;
  }

  /**
   * 確認保存
   * @param dataSet 図葉毎のDataSet
   * @param batCheckInfoAll 全点チェック追加
   */
  private void processConfirm0(DataSet[] dataSet, CheckInfo batCheckInfoAll) {

    // Numbering restarts each run and is 1-based, because it is incremented before the first use.
    consecutiveConfirm = 0;

    // 確認保存する
    for (int i = 0; i < dataSet.length; i++) {
      // ポリラインがあれば処理する
      if (!dataSet[i].arrayListPolyline3s.isEmpty()) {
        Polyline3s[] polyline3s = dataSet[i].getPollyline3s();

        // 図郭内の範囲を求める
        Rect3d rect3d = new Rect3d();
        rect3d.expand(polyline3s);

        // 図郭内の範囲の矩形線と中心点で確認情報を追加する
        Polyline3d polyline3d = rect3d.createPolyline3dBox1(); // 矩形線
        // The center is taken from the pieces' 3D extent, so Z is the mid height of the clipped
        // data.
        Point3d centerPoint = new Point3d((rect3d.minX + rect3d.maxX) / 2, (rect3d.minY + rect3d.maxY) / 2, (rect3d.minZ + rect3d.maxZ) / 2);
        consecutiveConfirm++;
        // Each non-empty sheet adds one entry, with its extent outline as the shape and the center
        // as its point.
        batCheckInfoAll.addInfo(consecutiveConfirm, dataSet[i].sheetName + " " + "ポリライン数="+ Fmt.insertComma(polyline3s.length), polyline3d, centerPoint, polyline3d);
      }
    }

    return;
  }

  /**
   * 範囲内のデータ
   * description RectCheckerにより、矩形範囲を求めて格納＆取得するためのデータセット
   *
   */
  private class DataSet implements Comparable {

    /** 図葉名称　保存ファイルの名称に使う */
    String sheetName;

    /** 図葉範囲 */
    Rect2d rect2dSheet;

    /** ポリラインのリストPolyline3s */
    ArrayList arrayListPolyline3s = new ArrayList(10000);

    /** ポリラインの配列Polyline3s */
    private Polyline3s[] polyline3s = null;

    /**
     * コンストラクタ
     * @param sn 図葉名称
     * @param r 図葉範囲
     */
    DataSet(String sn, Rect2d r) {
      // The polyline list starts empty and is filled by process04 through arrayListPolyline3s.
      sheetName = sn;
      rect2dSheet = r;
    }

    /**
     * ポリラインの配列Polyline3sを返す
     * @return ポリラインの配列Polyline3s　ポリラインがない時はnull
     */
    Polyline3s[] getPollyline3s() {
      // Returns null when empty; every caller checks isEmpty first.
      if (arrayListPolyline3s.isEmpty()) {
        return null;
      }
      // The array is built once and cached, so later adds to the list would not show; all adds
      // happen in process04, before any save calls this.
      if (polyline3s == null) {
        Object[] objs = arrayListPolyline3s.toArray();
        polyline3s = new Polyline3s[objs.length];
        System.arraycopy(objs, 0, polyline3s, 0, objs.length);
      }
      return polyline3s;
    }

    /**
     * 図葉名称順の並べ替えで使う
     */
    @Override
    public int compareTo(Object o) {
      DataSet c = (DataSet) o;
      // Plain String ordering by character values, for example "AB" sorts before "AC"; a null
      // sheetName would throw here.
      return sheetName.compareTo(c.sheetName);
    }
  }
}
