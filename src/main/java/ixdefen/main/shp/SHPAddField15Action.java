/*
 * Adds one attribute field per distinct non-empty code found in a chosen code field, then copies
 * each record's value from a chosen value field into the new field named prefix plus that record's
 * code. Either processDialog or processDialogForBatch must run before process00, because process02
 * through process05 read every field name and path from the dialog instance they create. process03
 * turns the settings into one shapefile or every shapefile in a folder, process04 reads, checks
 * and writes each file, and process05 builds and fills the new fields. Without a license the
 * writer is called with its limit flag set.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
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
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * シェープにコード別の値のフィールドを追加する
 */
public class SHPAddField15Action extends WelraTroAction {

  private static final long serialVersionUID = 1L;

  /**
   * Used as the action title, the dialog title and the prefix of the license warnings.
   */
  private static final String MENU_NAME = "シェープにフィールドを追加(コード別の値)";

  /** ダイアログ */
  private SHPAddField15Dialog shpAddField15Dialog;

  /** コンストラクター */
  public SHPAddField15Action(boolean hasLicense_, AppMediator appMediator_) {
    super(MENU_NAME, appMediator_);
    // processCheckLicense can later raise this to true but never sets it back to false.
    hasLicense = hasLicense_;
  }
  
  /**
   * Grants the license when either option check passes; nothing here clears it, so once true it
   * stays true for this instance.
   */
  private void processCheckLicense() {
    if (OptOpt.option_fukken_co_jp_20190201()) {
      hasLicense = true;
    }
    if (AppOpt.isLicenseOK()) {
      hasLicense = true;
    }
  }

  /** ダイアログ */
  @Override
  public boolean processDialog() {

    // Rechecked on every open, so option changes made after construction take effect.
    processCheckLicense();

    boolean ret = true;

    if (!hasLicense) {
      // Declining the confirmation stops before the dialog is created or shown.
      if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
        return false;
      }
    }

    String className = Util.getClassName();
    LandFrame parent = appMediator.getLandFrame();
    // The dialog is created lazily and reused; pack and centering happen only on first creation,
    // later opens only re-initialize its fields.
    if (shpAddField15Dialog == null) {
      shpAddField15Dialog = new SHPAddField15Dialog(MENU_NAME, className, null, appMediator);
      shpAddField15Dialog.initialize();
      shpAddField15Dialog.pack();
      shpAddField15Dialog.setLocationToCenter(parent);
    } else {
      shpAddField15Dialog.initialize();
    }
    shpAddField15Dialog.setVisible(true);

    // A cancelled dialog returns false; otherwise ret is still true.
    if (!shpAddField15Dialog.isOK()) {
      return false;
    }

    return ret;
  }

  /** ダイアログ バッチ用 */
  public void processDialogForBatch(File optionProperties, Reportable reportable) {

    // The batch path neither asks about the license nor shows the dialog; it only prepares the
    // dialog so its getters return values taken from optionProperties.
    processCheckLicense();

    String className = Util.getClassName();
    LandFrame parent = appMediator.getLandFrame();
    if (shpAddField15Dialog == null) {
      shpAddField15Dialog = new SHPAddField15Dialog(MENU_NAME, className, optionProperties,
          appMediator);
      shpAddField15Dialog.initialize();
      shpAddField15Dialog.pack();
      shpAddField15Dialog.setLocationToCenter(parent);
    } else {
      // When the dialog already exists, the properties file is loaded through updateIni; on first
      // creation it goes in through the constructor instead.
      shpAddField15Dialog.updateIni(true, optionProperties);
      shpAddField15Dialog.initialize();
    }
  }

  /** 計測処理 */
  @Override
  public boolean process00(CheckInfo checkInfo1_, CheckInfo checkInfo2_,
      Rect3d backGroundImageWorldCoordinate_) {

    // The processing result is not passed back; this returns true even when a warning stopped the
    // run.
    process01(checkInfo1_, checkInfo2_, backGroundImageWorldCoordinate_);

    return true;
  }

  public void process01(CheckInfo checkInfo1, CheckInfo checkInfo2,
      Rect3d backGroundImageWorldCoordinate) {

    // Only a warning; processing continues and the write is done with the limit flag.
    if (!hasLicense) {
      landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
    }

    process02(checkInfo1, checkInfo2, backGroundImageWorldCoordinate);
  }

  public void process02(CheckInfo checkInfo1, CheckInfo checkInfo2,
      Rect3d backGroundImageWorldCoordinate) {

    if (!hasLicense) {
      landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
    }

    // コードが記録されているフィールド名
    String fieldNameTarget = shpAddField15Dialog.getFieldNameTarget();
    // These settings are reported once per run, while process04 reads them again for each file.
    landReport.report(Reportable.REPORT, "コードが記録されているフィールド名=「" + fieldNameTarget + "]");

    // コピーする値が記録されているフィールド名
    String fieldNameValue = shpAddField15Dialog.getFieldNameValue();
    landReport.report(Reportable.REPORT, "コピーする値が記録されているフィールド名=「" + fieldNameValue + "]");

    // 追加するフィールド名の接頭辞
    String fieldNamePrefix = shpAddField15Dialog.getFieldNamePrefix();
    landReport.report(Reportable.REPORT, "追加するフィールドの接頭辞=「" + fieldNamePrefix + "]");

    process03(checkInfo1, checkInfo2, backGroundImageWorldCoordinate);

  }

  public void process03(CheckInfo checkInfo1, CheckInfo checkInfo2,
      Rect3d backGroundImageWorldCoordinate) {

    // True selects a single shapefile, false a folder of shapefiles.
    boolean isTaskFile = shpAddField15Dialog.isFileOrFolderFile();

    if (!isTaskFile) {

      // フォルダの処理
      File openShpFolder = null;
      {
        String path = shpAddField15Dialog.getOpenShp();
        if (path == null || path.length() == 0) {
          landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
          return;
        }

        openShpFolder = new File(path);

        if (!openShpFolder.exists()) {
          landReport.report(Reportable.WARNING, "フォルダ[" + path + "]がありません");
          return;
        }

        if (!openShpFolder.isDirectory()) {
          landReport.report(Reportable.WARNING, "フォルダ[" + path + "]はフォルダではありません");
          return;
        }
      }

      // ファイルをリストアップ
      File[] openShpFileArray = SHPUtil.listupShpFiles(openShpFolder, landReport);
      // A null list ends the run; the listing call is given landReport for its own reporting.
      if (openShpFileArray == null) return;

      // 出力フォルダが設定されているとき、その存在を確認
      File saveShpFolder = null;
      {
        String path = shpAddField15Dialog.getSaveShp();
        // Each output file keeps the name of its input file.
        if (path != null && path.length() > 0) {
          saveShpFolder = new File(path);
          if (!saveShpFolder.exists()) {
            landReport.report(Reportable.WARNING,
                "SHP出力のフォルダ[" + saveShpFolder.getAbsolutePath() + "]がありません");
            return;
          }
        }
      }
      // In folder mode an output folder is required; an empty path and a missing folder both end
      // the run.
      if (saveShpFolder == null) {
        landReport.report(Reportable.WARNING, "SHP出力のフォルダが指定されていません");
        return;
      }

      for (int ii = 0; ii < openShpFileArray.length; ii++) {
        // Cancellation is checked before each file, so a file already being processed is finished.
        if (measureCanceled) return;
        File saveShpFile = new File(saveShpFolder, openShpFileArray[ii].getName());

        process04(openShpFileArray[ii], saveShpFile, checkInfo1, checkInfo2,
            backGroundImageWorldCoordinate);
      }

      if (measureCanceled) return;
      
    } else {
      // シェープファイルの処理

      // 入力
      String path = shpAddField15Dialog.getOpenShp();
      if (path == null || path.length() == 0) {
        landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
        return;
      }

      File inputSHPFile = new File(path);
      if (!inputSHPFile.exists()) {
        landReport.report(Reportable.WARNING, "ファイル[" + path + "]がありません");
        return;
      }
      if (!inputSHPFile.isFile()) {
        landReport.report(Reportable.WARNING, "ファイル[" + path + "]はファイルではありません");
        return;
      }

      landReport.report(Reportable.REPORT, "入力ファイル " + inputSHPFile.getAbsolutePath());

      // 出力
      File outputSHPFile = null;
      // An empty output name leaves outputSHPFile null, and it is passed to process04 as is.
      String outputFileName = shpAddField15Dialog.getSaveShp();
      if (outputFileName != null && outputFileName.length() > 0) {

        // 出力ファイル名の拡張子を補う
        if (!StringUtil.isSameExtension(outputFileName, "shp")) {
          // For example "result" becomes "result.shp", while "result.shp" is kept unchanged.
          outputFileName += ".shp";
        }

        // 出力ファイルの設定
        outputSHPFile = new File(outputFileName);
      }

      process04(inputSHPFile, outputSHPFile, checkInfo1, checkInfo2, backGroundImageWorldCoordinate);
    }
  }

  private void process04(File inputSHPFile, File outputSHPFile, CheckInfo checkInfo1,
      CheckInfo checkInfo2, Rect3d backGroundImageWorldCoordinate) {

    // measureString1 holds the progress text for the current step.
    measureString1 = "リード " + inputSHPFile.getAbsolutePath();
    SHPData shpData =
        SHPReadUtil.readShapeFile(inputSHPFile, landReport, appMediator.getLandFrame());
    // A failed read skips only this file; in folder mode the loop goes on to the next one.
    if (shpData == null) return;

    // コードが記録されているフィールド名
    String fieldNameTarget = shpAddField15Dialog.getFieldNameTarget();
    // Both fields are checked per file because files in one folder may have different fields.
    if (!shpData.hasFieldName(fieldNameTarget)) {
      landReport.report(Reportable.WARNING, inputSHPFile.getAbsolutePath() + " にはコードが記録されているフィールド「"
          + fieldNameTarget + "」がありません");
      return;
    }

    // 値が記録されているフィールド名
    String fieldNameValue = shpAddField15Dialog.getFieldNameValue();
    if (!shpData.hasFieldName(fieldNameValue)) {
      landReport.report(Reportable.WARNING, inputSHPFile.getAbsolutePath() + " にはコピーする値が記録されているフィールド「"
          + fieldNameValue + "」がありません");
      return;
    }

    // 追加するフィールド名の接頭辞
    String fieldNamePrefix = shpAddField15Dialog.getFieldNamePrefix();
    // A null prefix becomes empty, so the new field names are the codes themselves.
    if (fieldNamePrefix == null) fieldNamePrefix = "";

    // When process05 refuses, nothing is written for this file.
    if (!process05(fieldNameTarget, fieldNameValue, fieldNamePrefix, inputSHPFile, shpData)) return;

    measureString1 = "保存 " + inputSHPFile.getAbsolutePath();
    int size = shpData.getRecordCountAlive();
    boolean isLimit = !hasLicense;
    if (SHPWriteUtil.writeShpFile(shpData, outputSHPFile, landReport, "レコード数=" + Fmt.insertComma(size),
        isLimit)) {
      // The projection file is copied only after the shapefile was written successfully.
      PRJWriter.copyPrjFile(inputSHPFile, outputSHPFile, landReport);
    }
    
    // フラッシュさせておく
    appMediator.showReportLastRow();
  }

  private boolean process05(String fieldNameTarget, String fieldNameValue, String fieldNamePrefix,
      File inputSHPFile, SHPData shpData) {

    // Only alive records are read and filled.
    SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();

    if (shpRecordArray == null) {
      landReport.report(Reportable.WARNING, shpData.getFullName() + " レコードがありません");
      return false;
    }

    Chk.wrt("SHPAddField15Action::process05 shpRecord.length = " + shpRecordArray.length);

    landReport.report(Reportable.REPORT,
        inputSHPFile.getName() + " レコード数=" + Fmt.insertComma(shpRecordArray.length));
    
    // フラッシュさせておく
    appMediator.showReportLastRow();

    /*
     * フィールド名fieldNameTarget に記録されている値の一覧 値の種類の数だけフィールドを追加する
     */
    DBFData dbfData = shpData.getDbfData();
    // Both indexes exist here, since process04 has already checked both field names.
    int indexTarget = dbfData.getColumnIndex(fieldNameTarget);
    int indexValue = dbfData.getColumnIndex(fieldNameValue);

    // Collects the distinct non-empty codes; records with an empty code are only counted.
    HashSet<String> valueSet = new HashSet<String>();
    int emptyCount = 0;
    for (int rr = 0; rr < shpRecordArray.length; rr++) {
      String value = shpRecordArray[rr].getAttributeString(indexTarget);
      if (value == null || value.length() == 0) {
        emptyCount++;
        continue;
      }
      if (!valueSet.contains(value)) valueSet.add(value);
    }

    if (valueSet.isEmpty()) {
      landReport.report(Reportable.WARNING,
          shpData.getFullName() + " フィールド「" + fieldNameTarget + "」の内容は全て空白です");
      return false;
    }

    // Copied to a String array and sorted so fields are appended in a fixed order whatever the
    // HashSet order; codes "B", "A", "C" give fields for A, B, C.
    Object[] valueArrayObject = valueSet.toArray();
    String[] valueArray = new String[valueArrayObject.length];
    System.arraycopy(valueArrayObject, 0, valueArray, 0, valueArrayObject.length);
    Arrays.sort(valueArray);

    landReport.report(Reportable.REPORT, "フィールド「" + fieldNameTarget + "」に記録されている値");
    for (int vv = 0; vv < valueArray.length; vv++) {
      landReport.report(Reportable.REPORT, " " + valueArray[vv]);
    }

    if (emptyCount > 0) {
      landReport.report(Reportable.WARNING,
          "フィールド「" + fieldNameTarget + "」が空白なレコード数 = " + Fmt.insertComma(emptyCount));
    }

    /*
     * 追加するフィールド名
     */

    landReport.report(Reportable.REPORT, "追加するフィールド名");
    String[] addFieldName = new String[valueArray.length];
    for (int nn = 0; nn < valueArray.length; nn++) {
      // With prefix "C_" and code "12" the field name is "C_12"; since the codes are distinct and
      // share one prefix, the new names are distinct too.
      addFieldName[nn] = fieldNamePrefix + valueArray[nn];
      landReport.report(Reportable.REPORT, " " + addFieldName[nn]);
    }

    // フィールド名のバイト数チェック
    boolean isOK = true;
    for (int ii = 0; ii < addFieldName.length; ii++) {
      // getBytes uses the platform default charset, and names over 10 bytes are refused;
      // "C_12345678" is exactly 10 bytes and passes, one more character fails.
      byte[] b = addFieldName[ii].getBytes();
      if (b.length > 10) {
        landReport.report(Reportable.WARNING,
            " フィールド名「" + addFieldName[ii] + "」のバイト数=" + b.length + "で、10を超えています");
        isOK = false;
      }
    }

    // Every over-long name is reported before the method stops.
    if (!isOK) return false;

    // フィールド名の一意性チェック
    for (int ii = 0; ii < addFieldName.length; ii++) {
      // A new name that matches any existing field, including the code or value field, stops the
      // method after all clashes are reported.
      if (dbfData.hasFieldName(addFieldName[ii])) {
        landReport.report(Reportable.WARNING,
            " フィールド名「" + addFieldName[ii] + "」は既につかわれています");
        isOK = false;
      }
    }

    if (!isOK) return false;

    // Every new field copies the value field's type, length and decimals, so copied strings keep
    // the same format.
    char fieldType = dbfData.getFieldType(indexValue);
    int fieldLength = dbfData.getFieldLength(indexValue);
    int fieldDecimal = dbfData.getDecimalLength(indexValue);

    landReport.report(Reportable.REPORT, "追加するフィールドのタイプ = " + fieldType);
    landReport.report(Reportable.REPORT, "追加するフィールドのフィールド長 = " + fieldLength);
    landReport.report(Reportable.REPORT, "追加するフィールドの小数点以下桁数 = " + fieldDecimal);

    // フィールド追加
    for (int ii = 0; ii < addFieldName.length; ii++) {
      shpData.appendAttribute(addFieldName[ii], fieldType, fieldLength, fieldDecimal, null);
    }

    // フラッシュさせておく
    appMediator.showReportLastRow();


    /*
     * フィールドに値を追加する
     */

    emptyCount = 0;
    // Second pass: each record's value goes only into the field for its own code, so the other new
    // fields keep whatever appendAttribute put there; for code "12", value "3.5" and prefix "C_",
    // C_12 becomes "3.5".
    for (int rr = 0; rr < shpRecordArray.length; rr++) {
      String value = shpRecordArray[rr].getAttributeString(indexValue);
      // Records with an empty value are counted and skipped; an empty code is skipped silently
      // because the first pass already reported it.
      if (value == null || value.length() == 0) {
        emptyCount++;
        continue;
      }

      String target = shpRecordArray[rr].getAttributeString(indexTarget);
      if (target == null || target.length() == 0) continue;
      // Built the same way as addFieldName, so it always matches a field appended above, because
      // every non-empty code is in valueSet.
      String addFieldNameRR = fieldNamePrefix + target;
      shpRecordArray[rr].setAttributeString(addFieldNameRR, value);
    }

    if (emptyCount > 0) {
      landReport.report(Reportable.WARNING,
          "フィールド「" + fieldNameValue + "」が空白なレコード数 = " + Fmt.insertComma(emptyCount));
    }

    // フラッシュさせておく
    appMediator.showReportLastRow();

    // True tells process04 to write the file.
    return true;
  }

}
