/*
 * Adds 0/1 overlap fields to polygon shapefiles. A lookup CSV maps values of one
 * reference-shapefile field to the names of new fields. Each target polygon gets a 1 in a field
 * when it overlaps, with positive area, a reference polygon whose value maps to that field, and 0
 * otherwise. processOpenCsv builds the lookup, createRectChecker indexes the reference bounding
 * boxes, and process02 runs process03 to process06 for each target file (one file or every
 * shapefile in a folder), then writes the result. The dialog field must be set by processDialog
 * before process00 runs, because every later step reads its settings.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import ixdefen.check.RectChecker;
import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.DBFDataUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * Menu action whose state between runs is the reused dialog; the lookup map and the reference
 * index are rebuilt on each process00 call.
 */
public class SHPAddField09Action extends WelraTroAction {
  
  /** serialVersionUID */
  private static final long serialVersionUID = 1L;
  
  /**
   * Menu caption and dialog title; it also titles the warning dialog shown when the reference has
   * no polygons.
   */
  private static final String MENU_NAME
      = "シェープにフィールドを追加(ポリゴンとポリゴンの重なりの有無)";
  
  /**
   * The only two values written into the added fields: 0 from the reset in process06, 1 when an
   * overlap is found.
   */
  private static final int FIELD_VALUE_0 = 0;
  private static final int FIELD_VALUE_1 = 1;
  /**
   * Decimal places for the added numeric fields; with width 1 this holds exactly the 0/1 flag.
   */
  private static final int DECIMAL_PLACE_0 = 0;
  
  /** ダイアログ */
  private SHPAddField09Dialog shpAddField09Dialog;
  
  /**
   * コンストラクタ
   * @param isCheckAction        親クラスへ渡すフラグ
   * @param appMediator          アプリケーションの仲介役
   */
  public SHPAddField09Action(
      final boolean isCheckAction,
      final AppMediator appMediator) {
    super(MENU_NAME, isCheckAction, appMediator);
  }
    
  /**
   * ダイアログを表示する。
   * @return                    true = OK, false = Cancel
   */
  @Override
  public boolean processDialog() {
    // Either the option check or the license check turns hasLicense on, and nothing here turns it
    // off; without it the run still goes ahead after a warning, and only the save in process03 is
    // restricted.
    if (OptOpt.option_fukken_co_jp_20190201()) {
      hasLicense = true;
    }
    if (AppOpt.isLicenseOK()) {
      hasLicense = true;
    }
    if (!hasLicense) {
      appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータしか保存しません");
    }
    
    LandFrame landFrame = appMediator.getLandFrame();
    
    // The dialog is built, packed and centred only the first time; later calls just call
    // initialize again and reuse the same instance.
    if (shpAddField09Dialog == null) {
      shpAddField09Dialog
      = new SHPAddField09Dialog(MENU_NAME, appMediator);
      shpAddField09Dialog.initialize();
      shpAddField09Dialog.pack();
      shpAddField09Dialog.setLocationToCenter(landFrame);
    }
    else {
      shpAddField09Dialog.initialize();
    }
    shpAddField09Dialog.setVisible(true);
    // Closing the dialog any way other than OK cancels the run by returning false.
    if (!shpAddField09Dialog.isOK()) {
      return false; // キャンセル
    }
    return true;
  }//processDialog
  
  /**
   * 対応表CSVを読み、参照シェープとの重なりの有無をフィールドに設定する
   * @param welraTro             WelraTro
   * @param checkBlock           チェック区画の情報
   * @param targetBB             対象シェープの範囲を加えるバウンディングボックス
   * @param geoStateEdit         作業状態
   * @return                     常に true
   */
  @Override
  public boolean process00(
      final CheckInfo welraTro,
      final CheckInfo checkBlock,
      final Rect3d  targetBB,
      final GeoStateEdit geoStateEdit) {
    // Z bounds of the caller's box are set to a fixed value here before process03 expands the box
    // with each target file.
    targetBB.minZ = -999.0;
    targetBB.maxZ = -999.0;
    
    // Raw maps filled by processOpenCsv: reference field value to new field name, plus the set of
    // distinct new field names to append.
    HashMap fieldValueMap = new HashMap(); // 対応表 フィールド値、追加フィールド名
    HashSet fieldValueSet = new HashSet(); // 追加フィールド名
    
    // A missing or empty lookup table ends the run quietly; problems are reported to landReport,
    // and true is returned either way.
    if (!processOpenCsv(fieldValueMap, fieldValueSet)) {
      return true;
    }
    
    // 参照のシェープファイルからポリゴン矩形集合を作る
    process02(fieldValueMap, fieldValueSet,
        welraTro, checkBlock, targetBB);
    return true;
  }//process00
  
  /**
   * 参照シェープファイル読込、ポリゴン矩形集合を作る
   * @param fieldValueMap フィールド値、追加フィールド名
   * @param fieldValueSet 追加フィールド名
   * @param welraTro      WelraTro
   * @param checkBlock    チェック区画の情報
   * @param targetBB      対象シェープの範囲を加えるバウンディングボックス
   */
  private void process02(
      final HashMap fieldValueMap, // フィールド値、追加フィールド名
      final HashSet fieldValueSet, // 追加フィールド名
      final CheckInfo welraTro,
      final CheckInfo checkBlock,
      final Rect3d targetBB) {
    
    final String shpFileRefStr = shpAddField09Dialog.getOpenShpRef();
    final File shpFileRef = new File(shpFileRefStr);
    if (!shpFileRef.exists()) {
      landReport.report(
          Reportable.WARNING, "ファイル[" + shpFileRefStr + "]がありません");
      return; // エラーあり
    }
    measureString0 = "リード " + shpFileRef.getAbsolutePath();
    
    // A null result means the read failed; the reader is left to report why.
    final SHPData shpDataRef = SHPReadAction.readShpFile(shpFileRef, appMediator);
    if (shpDataRef == null) {
      return; // エラーあり
    }
    if (!shpDataRef.isPolygon()) {
      landReport.report(
          Reportable.WARNING,
          shpFileRef.getAbsolutePath() + "はポリゴンのシェープファイルではありません");
      return; // エラーあり
    }
    
    // 参照シェープのフィールド名チェック
    final String fieldNameOpenRef = shpAddField09Dialog.getFieldNameOpenRef();
    if (!shpDataRef.hasFieldName(fieldNameOpenRef)) {
      landReport.report(
          Reportable.WARNING,
          shpFileRef.getAbsolutePath()
          + "にはフィールド「" + fieldNameOpenRef + "」がありません");
      return; // エラーあり
    }
    landReport.report(
        Reportable.REPORT,
        shpFileRef.getName() + " レコード数=" + Fmt.insertComma(shpDataRef.getRecordSize()));
    landReport.report(
        Reportable.REPORT,
        "参照のフィールド名 = 「" + fieldNameOpenRef + "」" );
    appMediator.showReportLastRow();
    
    final Rect2d rectRef = shpDataRef.getFileRect();
    // Lat/long is guessed from the reference file's extent alone, and it decides whether the index
    // is built in enlarged units.
    boolean isLatLongRef = DecimalLatitudeAndLongitude.mayBeBl(rectRef.minX, rectRef.minY, rectRef.maxX, rectRef.maxY);
    // The index is built once and shared by every target file, so in folder mode the reference is
    // read and indexed only once.
    RectChecker rectChecker = createRectChecker(shpDataRef, isLatLongRef);
    if (rectChecker == null) {
      // 参照シェープのポリゴンから矩形判定を作れなかった
      return; // エラー
    }
    
    // When the dialog is not in file mode, the target path is a folder and the save path is an
    // output folder that must already exist.
    if (!shpAddField09Dialog.isFileOrFolderFile()) {
      // フォルダ対象
      final String shpFileTarStr = shpAddField09Dialog.getOpenShpTar();
      final File folderTar = new File(shpFileTarStr);
      if (!folderTar.exists()) {
        landReport.report(
            Reportable.WARNING, "フォルダ[" + shpFileTarStr + "]がありません");
        return; // エラーあり
      }
      // A null list means the listing failed and has already been reported.
      File shpFileTars[] = SHPUtil.listupShpFiles(folderTar, landReport);
      if (shpFileTars == null) {
        return; // エラーあり
      }
      
      final String shpFileFoldStr = shpAddField09Dialog.getSaveShpTar();
      if (shpFileFoldStr == null || shpFileFoldStr.length() == 0) {
        landReport.report(
            Reportable.WARNING, "保存するシェープファイルのフォルダが指定されていません");
        return; // エラーあり
      }
      File folderOut = new File(shpFileFoldStr);
      if (!folderOut.exists()) {
        landReport.report(
            Reportable.WARNING,
            "保存するシェープファイルのフォルダ "
            + folderOut.getAbsolutePath() + "　がありません");
        return; // エラーあり
      }

      // Cancel is checked before each file; a file already being processed finishes its current
      // record first.
      for (int ii = 0; ii < shpFileTars.length; ii++) {
        if (measureCanceled) {
          break;
        }
        final String shpFileTarBodyStr
            = StringUtil.getBodyName(shpFileTars[ii].getName());
        // Each output keeps the input's base name in the output folder, e.g. input roads.shp is
        // saved as folderOut/roads.shp.
        final File shpFileOut
            = new File(folderOut, shpFileTarBodyStr + ".shp");
        consecutiveChecked = 0;
        consecutiveConfirm = 0;

        // 対象SHPファイルを読込ポリゴン集合を作る
        process03(
            shpFileTars[ii], shpFileRef,
            shpDataRef, rectChecker,
            fieldValueMap, fieldValueSet,
            shpFileOut,
            welraTro, targetBB);
      }//対象SHPファイル
    }
    else {
      // ファイル対象
      final String shpFileTarStr = shpAddField09Dialog.getOpenShpTar();
      final File shpFileTar = new File(shpFileTarStr);
      if (!shpFileTar.exists()) {
        landReport.report(
            Reportable.WARNING, "ファイル[" + shpFileTarStr + "]がありません");
        return; // エラーあり
      }
      
      final String shpFileOutStr = shpAddField09Dialog.getSaveShpTar();
      if (shpFileOutStr == null || shpFileOutStr.length() == 0) {
        landReport.report(
            Reportable.WARNING, "保存するシェープファイルが指定されていません");
        return; // エラーあり
      }
      File shpFileOut = null;
      // In file mode ".shp" is added only when it is missing, so "out" becomes "out.shp" and
      // "out.shp" is left as it is.
      if (StringUtil.isSameExtension(shpFileOutStr, "shp")) {
        shpFileOut = new File(shpFileOutStr);
      }
      else {
        shpFileOut = new File(shpFileOutStr + ".shp");
      }
      consecutiveChecked = 0;
      consecutiveConfirm = 0;
      
      // 対象SHPファイルを読込ポリゴン集合を作る
      process03(
          shpFileTar, shpFileRef,
          shpDataRef, rectChecker,
          fieldValueMap, fieldValueSet,
          shpFileOut,
          welraTro, targetBB);
    }//ファイル対象
  }//process02
  
  /**
   *  対象シェープファイルを読込、結果フィールドを設定して保存する
   * @param shpFileTar   シェーププファイル
   * @param shpFileRef   参照のシェーププファイル
   * @param shpDataRef   参照のシェープデータ
   * @param rectChecker  参照シェープファイルの矩形チェック
   * @param fieldValueMap フィールド値、追加フィールド名
   * @param fieldValueSet 追加フィールド名
   * @param shpFileOut     保存するシェープファイル
   * @param welraTro       WelraTro
   * @param targetBB       対象シェープの範囲を加えるバウンディングボックス
   */
  private void process03(
      final File shpFileTar, // シェーププファイル
      final File shpFileRef, // 参照のシェーププファイル
      final SHPData shpDataRef, // 参照のシェープデータ
      final RectChecker rectChecker, // 参照シェープファイルの矩形チェック
      final HashMap fieldValueMap, // フィールド値、追加フィールド名
      final HashSet fieldValueSet, // 追加フィールド名
      final File shpFileOut, // 保存するシェープファイル
      final CheckInfo welraTro,
      final Rect3d targetBB) {
    
    measureString0 = "リード " + shpFileTar.getAbsolutePath();
    SHPData shpDataTar = SHPReadAction.readShpFile(shpFileTar, appMediator);
    if (shpDataTar == null) {
      return; // エラーあり
    }
    if (!shpDataTar.isPolygon()) {
      landReport.report(
          Reportable.WARNING,
          shpFileTar.getAbsolutePath() + "はポリゴンのシェープファイルではありません");
      return; // エラーあり
    }
    landReport.report(
        Reportable.REPORT, shpFileTar.getName() + " レコード数=" + Fmt.insertComma(shpDataTar.getRecordSize()));
    
    // The caller's box grows with every target file read, including files that later produce no
    // output.
    targetBB.expand(shpDataTar.getBoundingBox());
    
    final Rect2d rectTar = shpDataTar.getFileRect();
    final Rect2d rectRef = shpDataRef.getFileRect();
    // Coordinates are treated as lat/long only when both the target and the reference extents look
    // like decimal degrees.
    final boolean isLatLong
        = DecimalLatitudeAndLongitude.mayBeBl(rectTar.minX, rectTar.minY, rectTar.maxX, rectTar.maxY)
        && DecimalLatitudeAndLongitude.mayBeBl(rectRef.minX, rectRef.minY, rectRef.maxX, rectRef.maxY);
    landReport.report(
        Reportable.REPORT,
        "シェープファイルのXY座標 "
            + (isLatLong ? "十進緯度経度" : "平面直角座標系"));
    appMediator.showReportLastRow();
    
    int count = process04(
        shpDataTar,
        shpDataRef,
        rectChecker, // 参照シェープファイルの矩形チェック
        fieldValueMap,
        fieldValueSet,
        isLatLong,
        welraTro);
    // After a cancel nothing is written, so a half-processed file is never saved.
    if (measureCanceled) {
      return;
    }
    landReport.report(
        Reportable.REPORT, "参照からの値をセットしたレコード数 = " + Fmt.insertComma(count));
    
    // Files with no alive shapes are not written; without a license the writer is told to restrict
    // what it saves.
    if (shpDataTar.hasAliveShape()) {
      final int shpRecordRestrict = shpDataTar.getRecordCountAlive();
      // ライセンスがないときは保存を制限する
      boolean shpRestrict = !hasLicense;
      if (SHPWriteUtil.writeShpFile(
          shpDataTar, shpFileOut, landReport,
          "レコード数="+Fmt.insertComma(shpRecordRestrict), shpRestrict)) {
        // The .prj of the input is copied next to the output only after a successful write.
        PRJWriter.copyPrjFile(shpFileTar, shpFileOut, landReport);
      }
    }//hasShape
  }//process03
  
  /**
   * 結果フィールドを設定
   * 対象シェープファイルの各レコードの抽出
   * @param shpDataTar      対象のシェープデータ
   * @param shpDataRef      参照のシェープデータ
   * @param rectChecker  参照シェープファイルの矩形チェック
   * @param fieldValueMap フィールド値、追加フィールド名
   * @param fieldValueSet   追加フィールド名
   * @param isLatLong   参照シェープと対象シェープの座標系が経緯度か
   * @param welraTro        WelraTro
   * @return                count = セットしたレコード数
   */
  private int process04(
      final SHPData shpDataTar, // 対象のシェープデータ
      final SHPData shpDataRef, // 参照のシェープデータ
      final RectChecker rectChecker, // 参照シェープファイルの矩形チェック
      final HashMap fieldValueMap, // フィールド値、追加フィールド名
      final HashSet fieldValueSet, // 追加フィールド名
      final boolean isLatLong, // 参照シェープと対象シェープの座標系が経緯度か
      final CheckInfo welraTro) {
    
    // HashSet order is not defined, so the order of the appended columns can vary between runs.
    final Object[] objFieldName = fieldValueSet.toArray();
    final String[] strFieldName = new String[objFieldName.length];
    
    System.arraycopy(objFieldName, 0, strFieldName, 0, objFieldName.length);
    
    for (int ii = 0; ii < strFieldName.length; ii++) {
      // Each new field is numeric, width 1, no decimals and null default; process06 then sets
      // every one to 0 or 1 for each record it visits.
      shpDataTar.appendAttribute(
          strFieldName[ii],
          'N',
          1,
          DECIMAL_PLACE_0,
          null);
    }
    
    // ポリゴンを抽出する
    return process05(shpDataTar,
        rectChecker, // 参照シェープファイルの矩形チェック
        fieldValueMap,
        strFieldName,
        isLatLong,
        welraTro);
    
  }//process04
  
  /**
   * 各レコードの抽出
   * @param shpDataTar    対象のシェープデータ
   * @param rectChecker  参照シェープファイルの矩形チェック
   * @param fieldValueMap フィールド値、追加フィールド名
   * @param strFieldName 追加フィールド名
   * @param isLatLong   参照シェープと対象シェープの座標系が経緯度か
   * @param welraTro    WelraTro
   * @return             結果フィールドを設定したレコードの数
   */
  private int process05(
      final SHPData shpDataTar,
      final RectChecker rectChecker, // 参照シェープファイルの矩形チェック
      final HashMap fieldValueMap, // フィールド値、追加フィールド名
      final String[] strFieldName, // 追加フィールド名
      final boolean isLatLong, // 参照シェープと対象シェープの座標系が経緯度か
      final CheckInfo welraTro) {
    
    // Only alive records are visited; a null array means none, and the count is 0.
    SHPRecord[] shpRecordTars = shpDataTar.getRecordArrayAlive();
    if (shpRecordTars == null) {
      return 0;
    }
    
    int count = 0;
    // Progress counters let the progress display show "record n / total" while the loop runs.
    measureCountAll = shpRecordTars.length;
    for (int shpCurrentRec = 0;
        shpCurrentRec < shpRecordTars.length;
        shpCurrentRec++) { // レコード数
      
      measureCountCurrent = shpCurrentRec;
      measureString0
      = "重なりを調べる"
          + " レコード "
          + Fmt.insertComma(shpCurrentRec + 1)
          + " / "
          + Fmt.insertComma(shpRecordTars.length);

      // Records with no alive element keep the null default in the new fields, because the reset
      // in process06 is never reached for them.
      if (!shpRecordTars[shpCurrentRec].hasAliveElem()) {
        // 有効な要素がないとき
        continue; // skip
      }
      
      if (process06(
          shpRecordTars[shpCurrentRec],
          rectChecker, // 参照シェープファイルの矩形チェック
          fieldValueMap,
          strFieldName,
          isLatLong,
          welraTro)) {
        // true = 出力データ有り
        count++;
      }
      
      // Cancel is checked after each record, so the count returned covers only the records already
      // done.
      if (measureCanceled) {
        // ユーザが中止を選択
        return count;
      }
    }//レコードループ
    
    return count;
    
  }//process05
  
  /**
   * 矩形チェッカーで検索
   * @param shpRecordTar  対象のレコード
   * @param rectChecker  参照シェープファイルの矩形チェック
   * @param fieldValueMap フィールド値、追加フィールド名
   * @param strFieldName 追加フィールド名
   * @param isLatLong   参照シェープと対象シェープの座標系が経緯度か
   * @param welraTro    WelraTro
   * @return            true = 重なりありのフィールドを設定した
   */
  private boolean process06(
      final SHPRecord shpRecordTar,
      final RectChecker rectChecker, // 参照シェープファイルの矩形チェック
      final HashMap fieldValueMap, // フィールド値、追加フィールド名
      final String[] strFieldName, // 追加フィールド名
      final boolean isLatLong, // 参照シェープと対象シェープの座標系が経緯度か
      final CheckInfo welraTro) { // WelraTro
    
    // 1 06-01 リセット
    for (int ii = 0; ii < strFieldName.length; ii++) {
      // Every added field starts at 0 so that a record with no overlap ends up with explicit
      // zeros, not nulls.
      shpRecordTar.setAttributeInt(strFieldName[ii], FIELD_VALUE_0);
    }// 一応リセット
    
    // 2 06-02 検索範囲
    final Rect2d targetRect = (Rect2d) shpRecordTar.getBoundingBox().clone();
    if (isLatLong) {
      // Degrees are multiplied by 100000 to match the enlarged units of the reference index, e.g.
      // 135.00001 becomes 13500001.0.
      targetRect.scale(100000.0);
    }
    
    // 3 06-03 取得（RectChecker）
    final ArrayList sortedArray = new ArrayList(1000);
    // The checker matches on rectangles only; the candidates in sortedArray may not truly overlap
    // and are tested with real outlines below.
    final int matchCount
        = rectChecker.getRectByRectangle(targetRect, sortedArray);
    if (matchCount == 0) {
      return false; // 該当なし
    }
    
    // 4 06-04 ポリゴンの外形
    final PolygonOutside[] polygonOutsideTar // ポリゴンの外形
    = shpRecordTar.createPolygonOutside();
    // Without a target outline the record keeps its reset zeros and counts as not set.
    if (polygonOutsideTar == null) {
      ErrorLog.println("SHPAddField09Action::process06 polygonOutsideTar is null");
      return false; // 該当なし
    }
    if (isLatLong) {
      PolygonOutsideUtil.scaleXY(polygonOutsideTar, 100000.0);
    }
    
    // 5 06-05 判定
    final String fieldValueRef = shpAddField09Dialog.getFieldNameOpenRef();
    boolean isAddData = false;
    for (int ii = 0; ii < matchCount; ii++) {
      
      final Rect2s rect2s = (Rect2s) sortedArray.get(ii);
      final SHPRecord shpRecordRef = (SHPRecord) rect2s.getSource();
      
      // 参照のフィールド値
      final String fieldValuRef = shpRecordRef.getAttributeString(fieldValueRef);
      // Candidates with an empty or missing reference value cannot select a field and are skipped.
      if (fieldValuRef == null || fieldValuRef.length() == 0) {
        continue; // 次の参照矩形
      }
      
      // 対応表から フィールド値に対する追加フィールド取得する
      final String fieldValueAdd = (String) fieldValueMap.get(fieldValuRef);
      if (fieldValueAdd == null) {
        continue; // 次の参照矩形
      }
      // A mapped field name that the target lacks is logged and skipped, not added here.
      if (!shpRecordTar.hasFieldName(fieldValueAdd)) {
        // そのフィールド名を持っていない
        Chk.wrt("SHPAddField09Action::process06 error shpRecordTar fieldValuRef=["
            + fieldValuRef + " fieldValueAdd=[" + fieldValueAdd + "]");
        continue; // 次の参照矩形
      }
      
      // 参照側の外形は一度作ったらレコードに保持する
      PolygonOutside[] polygonOutsideRef
      = (PolygonOutside[])shpRecordRef.getTemporary();
      // The scaled outline is cached in the reference record's temporary slot, so each reference
      // polygon is outlined once even when many targets, or many target files, hit it.
      if (polygonOutsideRef == null) {
        polygonOutsideRef = shpRecordRef.createPolygonOutside();
        if (polygonOutsideRef != null) {
          if (isLatLong) {
            PolygonOutsideUtil.scaleXY(polygonOutsideRef, 100000.0);
          }
          shpRecordRef.setTemporary(polygonOutsideRef);
        }
      }
      
      // A reference record whose outline cannot be built is tried again, and logged, every time it
      // is a candidate.
      if (polygonOutsideRef == null) {
        
        Chk.wrt("SHPAddField09Action::process06 polygonOutsideRef is null");
        continue; // 次の参照矩形
      }
      
      // 両方の多重ポリゴンの重なり
      final Polyline3d[] overlap
      = PolygonOutsideUtil.getIntersectionRect(
          polygonOutsideTar,
          polygonOutsideRef);
      // Bounding boxes that only touch, or an intersection of zero area, do not count as overlap.
      if (overlap == null
          || Polyline3dUtil.getArea2D(overlap) <= 0) {
        continue; // 次の参照矩形
      }
      
      // Several reference polygons may map to the same field; the first overlap sets 1, and later
      // ones keep it at 1.
      shpRecordTar.setAttributeInt(fieldValueAdd, FIELD_VALUE_1);
      isAddData = true;
    }//矩形中の候補
    
    // True when at least one field was set to 1, which is what process05 counts.
    return isAddData;
  }//process06
  
  /**
   * 対応表CSVを読み取り、
   * フィールド値,追加フィールド名
   * @param fieldValueMap フィールド値,追加フィールド名
   * @param fieldNameSet フィールド名 HashSet
   * @return true = 対応表あり
   */
  private boolean processOpenCsv(
      final HashMap fieldValueMap, // フィールド値,追加フィールド名
      final HashSet fieldNameSet) { // 追加フィールド名
    
    final String openCsv = shpAddField09Dialog.getOpenCsv();
    // An empty CSV path in the dialog stops the whole run before any shapefile is read.
    if (openCsv == null || openCsv.length() == 0) {
      landReport.report(
          Reportable.WARNING,
          "ダイアログでの対応表の指定が空白です");
      return false; // エラーあり
    }
    
    File csvFile = new File(openCsv);
    if (!csvFile.exists()) {
      landReport.report(
          Reportable.WARNING,
          "対応表CSVファイル「" + csvFile.getAbsolutePath() + "」がありません");
      return false; // エラーあり
    }
    
    final CSVData csvDataLogic = new CSVData();
    if (!csvDataLogic.readCsvFile(csvFile.getAbsolutePath(),
        csvFile.getName(), landReport)) {
      return false; // 読込エラー
    }
    // データなし
    final int csvRowCount = csvDataLogic.getRowCount();
    // Row 0 is a header, so at least two rows are needed before any mapping can exist.
    if (csvRowCount <= 1) {
      landReport.report(
          Reportable.WARNING,
          "対応表CSVファイル「" + csvFile.getAbsolutePath() + "」に有効な行がありません");
      return false; // エラーあり
    }
    
    landReport.report(
        Reportable.REPORT, csvFile.getAbsolutePath());
    // Each data row needs three columns: column 0 must be non-empty but is not used otherwise,
    // column 1 is the reference value and column 2 is the new field name.
    for (int ii = 1; ii < csvRowCount; ii++) {
      if (csvDataLogic.getColumnCount(ii) < 3) { // 列数が足りない
        continue;
      }
      
      final String fldName = csvDataLogic.getString(ii, 0);
      if (fldName == null || fldName.length() == 0) {
        continue;
      }
      
      // If a reference value repeats, the first row's mapping is kept and later rows only produce
      // a warning, e.g. two rows with "A" map A to the first row's field.
      final String fieldValueRef = csvDataLogic.getString(ii, 1);
      final String fieldValueAddTmp = csvDataLogic.getString(ii, 2);
      if (fieldValueRef == null || fieldValueRef.length() == 0) {
        continue;
      }
      if (fieldValueAddTmp == null || fieldValueAddTmp.length() == 0) {
        continue;
      }
      
      // フィールド名使用可能チェック
      final String fieldValueAdd
      = DBFDataUtil.checkFieldName(
          fieldValueAddTmp,
          landReport);
      
      // フィールド値 二重登録チェック 二重登録、最初だけ残す
      if (fieldValueMap.get(fieldValueRef) == null) {
        // 対応表に登録
        fieldValueMap.put(fieldValueRef, fieldValueAdd);
        landReport.report(
            Reportable.REPORT, "  「" + fieldValueRef + "」" + " \t" + "「" + fieldValueAdd + "」");
      }
      else {
        // 二重
        landReport.report(
            Reportable.WARNING,
            csvFile.getName() + " "
                + (ii + 1)  + "行2列=" + fieldValueRef + "が重複しています "
                + "「" + fieldValueRef + "」,「" + fieldValueAdd + "」");
      }
      
      // The field name is added even from a duplicate row, so its column is appended but never set
      // to 1 by that row.
      if (!fieldNameSet.contains(fieldValueAdd)) {
        fieldNameSet.add(fieldValueAdd);
      }
    }//対応表一行
    
    // If every row was skipped, the map is empty and the run stops with a warning.
    if (fieldValueMap.isEmpty()) {
      // 一行もなし
      landReport.report(
          Reportable.WARNING,
          "対応表CSVファイル「" + csvFile.getAbsolutePath() + "」に有効な行がありません");
      return false; // エラーあり
    }
    
    appMediator.showReportLastRow();

    return true;
  }//processOpenCsv
  
  /**
   * 参照シェープファイルのポリゴンを矩形チェッカーに登録
   * @param shpDataRef 参照シェープファイルの変換したデータ
   * @param isLatLong   参照シェープファイルの座標系が経緯度か
   * @return             作ったチェッカー
   */
  private RectChecker createRectChecker(
      final SHPData shpDataRef,
      final boolean isLatLong) {
    
    // 参照シェープファイルの各レコードをRectCheckerへ
    SHPRecord[] shpRecordRefs = shpDataRef.getRecordArrayAlive();
    if (shpRecordRefs == null) {
      appMediator.showWarningDialog(
          MENU_NAME, "参照のポリゴンがありません");
      return null;
    }
    
    // 経緯度のときは座標を拡大して扱う
    final double SEARCH_RECT_SCALE = isLatLong ? 100000.0 : 1.0;
    
    // The file extent is cloned before scaling so the reference data's own extent stays in file
    // units.
    final Rect2d searchRect = (Rect2d) shpDataRef.getFileRect().clone();
    searchRect.scale(SEARCH_RECT_SCALE);

    // RectChecker
    final RectChecker rectChecker
    = new RectChecker(searchRect, shpRecordRefs.length);
    // One rectangle object is reused for every record; addRect receives the scaled values, not the
    // object.
    Rect2d recordRect2d = new Rect2d();
    for (int ii = 0; ii < shpRecordRefs.length; ii++) {
      // レコードの上下左右の座標
      
      shpRecordRefs[ii].getRectangle(recordRect2d);
      // Each rectangle carries its record as the source, which is how process06 gets back to the
      // reference attributes and outline.
      rectChecker.addRect(
          recordRect2d.minX * SEARCH_RECT_SCALE,
          recordRect2d.minY * SEARCH_RECT_SCALE,
          recordRect2d.maxX * SEARCH_RECT_SCALE,
          recordRect2d.maxY * SEARCH_RECT_SCALE,
          shpRecordRefs[ii]);
    }
    return rectChecker;
  }//createRectChecker

}
