/*
 * Runs one of two modes, chosen by the dialog step. In step 0, the field definitions of one
 * shapefile are written to a CSV of name, type, byte length and decimal places. Otherwise, such a
 * CSV is read back and applied to every shapefile in a folder whose field count equals the CSV's
 * valid row count. Each matching file is rebuilt as a new SHPData with the CSV's field layout, its
 * polyline and point geometry and its attribute values copied by field position, and written to
 * the save folder, with the projection file copied on success. processDialog must run before
 * process00 or process01, because both paths read the dialog field it creates.
 */
package ixdefen.main.shp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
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
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * SHPファイルのフィールドの構成を変更する（同一構成）
 */
public class SHPChangeFieldInfo3Action extends WelraTroAction {
  private static final long serialVersionUID = 1L;
  private static final String MENU_NAME =
      "フィールドの構成変更(同一構成)";

  /**
   * Created on the first processDialog call and reused afterwards; process01, process10 and
   * process20 read every user choice from it, so it must be non-null before they run.
   */
  private SHPChangeFieldInfo3Dialog shpChangeFieldInfo3Dialog;

  /**
   * This encoding is used when writing and when reading the field CSV. process11 writes the CSV
   * through a PrintStream built with this charset.
   */
  private static final String ENCODING = "Windows-31J";
  /**
   * Guide text for the CSV. process12 writes it into the fifth column, one entry per field row,
   * and puts any leftover entries on extra rows. readCsvFile reads only the first four columns, so
   * this text never affects the field layout.
   */
  private static final String[] COMMENT = {
      "メニュー「" + MENU_NAME + "」からの出力",
      "1列:フィールド名（文字列）",
      "2列:フィールドの型、C=文字列、N=整数・実数、F=実数（1文字）",
      "3列:フィールドのバイト数（整数、1から255まで）",
      "4列:小数点以下桁数(実数の場合、0か正の整数)",
      "5列:コメント"

  };

  public SHPChangeFieldInfo3Action(boolean hasLicense, AppMediator appMediator) {
    super(MENU_NAME, hasLicense, appMediator);
  }

  /**
   * ダイアログ
   * @return boolean 中止の場合false
   */
  public boolean processDialog() {
    // ライセンスがない場合は一部のデータしか保存しない
    if (AppOpt.isLicenseOK()) {
      // The license option can raise the flag passed to the constructor but never lowers it; the
      // flag later decides the trial mode of writeShpFile in process21.
      hasLicense = true;
    }
    if (!hasLicense) {
      appMediator.showWarningDialog(
          super.menuName,
          "ライセンスがないので、一部のデータしか保存しません");
    }
    LandFrame frame = appMediator.getLandFrame();
    // The dialog is built, packed and centred only once; later calls just reset it with
    // initialize, so it keeps its earlier size and position.
    if (shpChangeFieldInfo3Dialog == null) {
      shpChangeFieldInfo3Dialog = new SHPChangeFieldInfo3Dialog(
          menuName,appMediator);
      shpChangeFieldInfo3Dialog.initialize();
      shpChangeFieldInfo3Dialog.pack();
      shpChangeFieldInfo3Dialog.setLocationToCenter(frame);
    } else {
      shpChangeFieldInfo3Dialog.initialize();
    }
    shpChangeFieldInfo3Dialog.setVisible(true);

    // Cancelling ends the menu here; true means the step and the file choices in the dialog are
    // ready for process01.
    if (!shpChangeFieldInfo3Dialog.isOK()) {
      return false;
    }

    return true;

  }

  /**
   * 1つボリュームを処理する。
   * @param originVol CheckInfo ボリューム1
   * @param targetVol CheckInfo ボリューム2
   * @param eleArea Rect3d 作業範囲
   * @return boolean 常にtrue
   */
  public boolean process00(CheckInfo originVol, CheckInfo targetVol, Rect3d eleArea) {
    // The result of process01 is ignored and the area argument is used on neither path, so this
    // returns true in every case.
    process01(originVol, targetVol, eleArea);
    return true;
  }

  public boolean process01(CheckInfo originVol, CheckInfo targetVol, Rect3d eleArea) {
    // Step 0 exports the field list of one shapefile; any other step applies a field list to a
    // folder of shapefiles.
    if (shpChangeFieldInfo3Dialog.isStep0()) {
      process10(originVol, targetVol);
    } else {
      process20(originVol, targetVol);

    }
    return true;
  }

  /**
   * フィールド一覧を作成する、shpファイル1つが対象、csvファイル1つに保存
   * @param originVol CheckInfo ボリューム1
   * @param targetVol CheckInfo ボリューム2
   */
  private void process10(CheckInfo originVol, CheckInfo targetVol) {
    // A missing shapefile choice or an empty save name ends the export without any dialog.
    String shpFileString = shpChangeFieldInfo3Dialog.getOpenShpFile();
    if (shpFileString == null) {
      return;
    }
    File shpFile = new File(shpFileString);
    // 保存ファイル
    String saveFileName = shpChangeFieldInfo3Dialog.getSaveCsv();  // 保存ファイル
    if (saveFileName == null || saveFileName.length() == 0) {
      return;
    }
    // A save name without the csv extension gets ".csv" appended, so "fields" becomes "fields.csv"
    // while "fields.csv" stays as it is.
    if (!StringUtil.isSameExtension(saveFileName, "csv")) {
      saveFileName = saveFileName + ".csv";
    }
    File saveFile = new File(saveFileName);
    process11(shpFile, saveFile);

  }

  /**
   *
   * @param shpFile File 読み込みファイル
   * @param saveFile File 保存ファイル
   */
  private void process11(File shpFile, File saveFile) {
    // The stream is closed only after process12 returns, so the buffered text is flushed before
    // the save is reported and the directory is remembered; errors while opening the file or
    // selecting the charset are caught below and shown as warnings.
    String saveFileName = saveFile.getAbsolutePath();
    try {
      FileOutputStream fos = new FileOutputStream(saveFile);
      BufferedOutputStream bos = new BufferedOutputStream(fos);
      PrintStream ps = new PrintStream(bos, false, ENCODING);
      process12(shpFile, ps);
      ps.close(); // 通常の入力ファイルと異なり、出力ファイルはclose()すること
      super.landReport.reportSave(saveFile);
      appMediator.setDirectory(new File(saveFileName),
                                289,
                                "csv");

    } catch (FileNotFoundException ex) {
      super.landReport.report(
          Reportable.WARNING,
          "" + saveFileName + "の保存でFileNotFoundExceptionが発生しました");
      this.appMediator.showWarningDialog(
          saveFileName + "の保存でFileNotFoundExceptionが発生しました");

    } catch (Exception ex) {
      super.landReport.report(
          Reportable.WARNING,
          "" + saveFileName + "の保存で何らかのエラーが発生しました");
      this.appMediator.showWarningDialog(
          saveFileName + "の保存で何らかのエラーが発生しました");

    }

  }

  /**
   * @param shpFile File 読み込みファイルdbfファイル
   * @param ps PrintStream 保存ファイル
   */
  private void process12(File shpFile, PrintStream ps) {
    // shpファイルを読み込む
    SHPData shpData =
        SHPReadAction.readShpFile(shpFile, false, appMediator);
    // When the file cannot be read, has no live records or has no fields, nothing is written; the
    // CSV stays empty, yet process11 still reports it as saved.
    if (shpData == null) {
      return;
    }

    SHPRecord[] records = shpData.getRecordArrayAlive();
    if (records == null) {
      return;
    }

    DBFData dbfData = shpData.getDbfData();
    String[] fieldNameArray = dbfData.getFieldNames();
    if (fieldNameArray == null || fieldNameArray.length == 0) {
      return;
    }
    // The four DBF arrays share the field position of the names, giving one row per field, for
    // example "NAME,C,20,0", followed by its guide text.
    char[] fieldTypeArray = dbfData.getFieldType();
    int[] fieldByteLengthArray = dbfData.getFieldLength();
    int[] fieldDecimalLengthArray = dbfData.getDecimalLength();
    for (int iField = 0; iField < fieldNameArray.length; iField++) {
      String fieldName = fieldNameArray[iField];
      ps.print(fieldName);
      char fieldType = fieldTypeArray[iField];
      ps.print("," + fieldType);
      int fieldByteLength = fieldByteLengthArray[iField];
      ps.print("," + fieldByteLength);
      int fieldDecimalLength = fieldDecimalLengthArray[iField];
      ps.print("," + fieldDecimalLength);
      // COMMENT holds six lines. A file of three fields puts the first three guide lines on its
      // field rows, and the loop below adds three rows of the form ",,,,text" for the rest. A file
      // of eight fields has no guide text on its seventh and eighth rows.
      if (iField < COMMENT.length) {
        ps.print("," + COMMENT[iField]);
      }

      ps.println();
    }
    // These rows start with an empty name, which makes readCsvFile stop there, so an exported CSV
    // can be read back without editing.
    for (int iField = fieldNameArray.length ; iField < COMMENT.length; iField++) {
      ps.println(",,,," + COMMENT[iField]);
    }

  }

  /**
   * フィールド一覧を読み込んで、shpファイルを変更する,複数のshpファイルを変更し、その結果を1つのフォルダーに保存する
   * @param originVol CheckInfo ボリューム1
   * @param targetVol CheckInfo ボリューム2
   */
  private void process20(CheckInfo originVol, CheckInfo targetVol) {
    // Inputs are checked in this order: source folder, its shapefile list, the CSV and its parsed
    // rows, then the save folder. The first failure returns before any shapefile is read.
    String originalFolderString =
        shpChangeFieldInfo3Dialog.getOpenShpFolder(); // 元のデータを読み込むフォルダー
    if (originalFolderString == null || originalFolderString.length() == 0) {
      return;
    }
    File originalFolder = new File(originalFolderString);
    if (!originalFolder.exists()) {
      appMediator.showWarningDialog("フォルダ["
                               + originalFolderString + "]"
                               + "がありません");

      return;
    }
    if (!originalFolder.isDirectory()) {
      appMediator.showWarningDialog("フォルダ["
                               + originalFolderString + "]"
                               + "はフォルダではありません");

      return;
    }
    File[] shpFileArray = SHPUtil.listupShpFiles(originalFolder, super.landReport);
    if (shpFileArray == null) {
      return;
    }

    String csvFileString = shpChangeFieldInfo3Dialog.getOpenCsv();  // フィールド情報の読み込み
    if (csvFileString == null || csvFileString.length() == 0) {
      return;
    }
    File csvFile = new File(csvFileString);
    if (!csvFile.exists()) {
      appMediator.showWarningDialog("CSVファイル[" + csvFile.getAbsolutePath()
                               + "]"
                               + "がありません");

      return;
    }
    // The field list is parsed once and shared by every shapefile in the loop.
    DataSet[] dataSetArray = readCsvFile(csvFile);
    if (dataSetArray == null) {
      return;
    }
    String saveFolderString = shpChangeFieldInfo3Dialog.getSaveShp();
    if (saveFolderString == null || saveFolderString.length() == 0) {
      return;
    }

    // 保存するフォルダー
    File saveFolder = new File(saveFolderString);
    if (!saveFolder.exists()) {
      appMediator.showWarningDialog("フォルダ["
                               + saveFolder.getAbsolutePath() + "]"
                               + "がありません");
      return;
    }
    // The current count is zero based while the progress text is one based, so the second of five
    // files shows "2/5 name.shp".
    super.measureCountAll = shpFileArray.length;
    for (int iShp = 0; iShp < shpFileArray.length; iShp++) {
      super.measureCountCurrent = iShp;
      super.measureString0 = (iShp + 1) + "/" + shpFileArray.length + " " + shpFileArray[iShp].getName();
      process21(shpFileArray[iShp], dataSetArray, saveFolder);

    }
    return;
  }

  /**
   * Rebuilds one shapefile under the CSV's layout; any read failure returns without output.
   */
  private void process21(File originalShpFile, DataSet[] dataSetArray, File saveFolder) {
    SHPData originalData = SHPReadAction.readShpFile(originalShpFile, false, appMediator);
    if (originalData == null) {
      return;
    }
    SHPRecord[] originalRecordArray = originalData.getRecordArrayAlive();
    if (originalRecordArray == null) {
      return;
    }
    String[] originFieldNames = originalData.getDbfData().getFieldNames();
    // Only shapefiles whose field count equals the number of CSV rows are converted; others are
    // skipped without a message, so a folder may hold files of other layouts.
    if (originFieldNames.length != dataSetArray.length) {
      return;
    }

    // 似た構成のshpファイルが見つかった
    Chk.wrt("SHPChangeFieldInfo3Action::process21 match "
            + originalShpFile.getName());
    // The new data keeps the original's shape type and file name, placed inside the save folder,
    // so each output carries its input's name.
    SHPData saveData = createShpData(originalData, dataSetArray, saveFolder);

    // フィールドごとのバイト数
    int[] appendFieldByteLengthArray = saveData.getDbfData().getFieldLength();
    boolean ok = true;
    for (int iRecord = 0; iRecord < originalRecordArray.length; iRecord++) {
      SHPRecord saveRecord = saveData.createNewRecord();

      SHPElem[] originalElems = originalRecordArray[iRecord].getShpElemsAlive();
      for (int iElem = 0; iElem < originalElems.length; iElem++) {
        // Polylines are rebuilt from a Polyline3d copy and points from their X, Y, Z and M values,
        // each attached to the new record. Any other element type logs an error and returns, so
        // nothing is written for this shapefile.
        if (originalElems[iElem] instanceof SHPPolyline) {
          Polyline3d polyline3d = ((SHPPolyline) originalElems[iElem]).
              createPolyline3d();
          saveRecord.addElement(new SHPPolyline(polyline3d, ok, true, saveRecord));
        } else if (originalElems[iElem] instanceof SHPPoint) {
          SHPPoint point = (SHPPoint) originalElems[iElem];
          saveRecord.addElement(new SHPPoint(point.getCoordX(), point.getCoordY(), point.getCoordZ(), point.getCoordM(),
                                             ok, true, saveRecord));
        } else {
          ErrorLog.println(
              "SHPChangeFieldInfo3Action"
              + "::process21 not support shape elem " + originalData.getShpScene());
          return;

        }
      }
      // Values move by position only: old field i goes to new field i whatever the names are, so
      // the CSV rows must follow the original field order for values to land in the intended
      // fields.
      for (int iField = 0; iField < dataSetArray.length; iField++) {
        String originalFieldValue = originalRecordArray[iRecord].getAttributeString(iField);
        if (originalFieldValue != null && originalFieldValue.length() > 0) {
          // The byte count uses the platform default charset through getBytes(). A 12-byte value
          // aimed at a 10-byte field is reported as a warning but is not cut here; it is still
          // passed to setAttributeString below.
          byte[] originalByteArray = originalFieldValue.getBytes();
          if (originalByteArray.length > appendFieldByteLengthArray[iField]) {
            super.landReport.report(
                Reportable.WARNING,
                "保存する" + saveData.getFileName()
                + "の" + (iField + 1) + "番目のフィールドにセットする"
                + "「" + originalFieldValue + "」のバイト数="
                + originalByteArray.length + "はフィールドのバイト数="
                + appendFieldByteLengthArray[iField] + "より大きいです");

          }
        }
        saveRecord.setAttributeString(iField, originalFieldValue);
      }
      // setRecordNumber runs after addRecord, so size() already counts this record: the third
      // copied record gets number 3.
      saveData.addRecord(saveRecord);
      saveRecord.setRecordNumber(saveData.size()); // レコード番号は1から始まるのでOK
    }

    // ファイルの保存
    File saveShpFile = new File(saveData.getFullName());

    // ライセンスがない場合は一部のデータしか保存しない
    boolean trial = !hasLicense;
    // Without a license the write runs in trial mode. The .prj file is copied next to the output
    // only when writeShpFile returns true.
    if (SHPWriteUtil.writeShpFile(
        saveData,
        saveShpFile,
        super.landReport, "レコード数=" + Fmt.insertComma(saveData.getRecordSize()),
        trial)) {
      // 保存が正常終了した
      PRJWriter.copyPrjFile(originalShpFile, saveShpFile, super.landReport);
    }
    return;
  }

  /**
   *
   * @param originalData SHPData
   * @param dataSet DataSet[]
   * @param saveFolder File
   * @return SHPData
   */
  private SHPData createShpData(SHPData originalData, DataSet[] dataSet, File saveFolder) {
    // Turns the parsed rows into the parallel arrays the SHPData constructor takes, in CSV order;
    // both general scene arrays are zero for every field.
    int fieldSize = dataSet.length;
    String[] fieldNameArray = new String[fieldSize];
    char[] fieldTypeArray = new char[fieldSize];
    int[] fieldByteLengthArray = new int[fieldSize];
    int[] fieldDecimalLengthArray = new int[fieldSize];
    int[] fieldGeneralScene1Array = new int[fieldSize];
    int[] fieldGeneralScene2Array = new int[fieldSize];

    for (int iField = 0; iField < fieldSize; iField++) {
      fieldNameArray[iField] = dataSet[iField].fieldName;
      fieldTypeArray[iField] = dataSet[iField].fieldType;
      fieldByteLengthArray[iField] = dataSet[iField].fieldLength;
      fieldDecimalLengthArray[iField] = dataSet[iField].decimalPlace;
      fieldGeneralScene1Array[iField] = 0;
      fieldGeneralScene2Array[iField] = 0;

    }
    File saveShpFile = new File(saveFolder, originalData.getFileName());
    SHPData retData = new SHPData(
        originalData.getShapeType(), saveShpFile.getName(), saveShpFile.getAbsolutePath(),
        fieldNameArray, fieldTypeArray,
        fieldByteLengthArray, fieldDecimalLengthArray,
        fieldGeneralScene1Array, fieldGeneralScene2Array,
        this.landReport);
    retData.setEditable();
    return retData;
  }

  /**
   * フィールドの情報を読み込む
   * @param csvFile File 入力CSVファイル
   * @return DataSet[] 読み込み配列
   */
  private DataSet[] readCsvFile(File csvFile) {
    // Returns null when the file is missing, cannot be read, has no rows or yields no valid row;
    // the last two cases also add a warning to the report.
    if (!csvFile.exists()) {
      return null;
    }

    CSVData csvData = CSVData.readCsvFile(csvFile, ENCODING, super.landReport);
    if (csvData == null) {
      return null;
    }
    // 行数を取得する
    int rowSize = csvData.getRowCount();
    if (rowSize < 1) {
      super.landReport.report(
          Reportable.WARNING,
          csvFile.getAbsolutePath() + "は" + rowSize + "行しかありません");
      return null;
    }
    // データを読み込む
    ArrayList dataSetArrayList = new ArrayList(rowSize);
    // Reading stops at the first row with fewer than four columns or an empty value among them;
    // later rows are ignored even if they are valid.
    for (int iRow = 0; iRow < rowSize; iRow++) {
      int columnSize = csvData.getColumnCount(iRow);
      if (columnSize < 4) {
        break;
      }
      String fieldName = csvData.getString(iRow, 0);
      String fieldTypeString = csvData.getString(iRow, 1);
      String fieldByteLengthString = csvData.getString(iRow, 2);
      String fieldDecimalLengthString = csvData.getString(iRow, 3);

      if (fieldName == null || fieldName.length() == 0
          || fieldTypeString == null || fieldTypeString.length() == 0
          || fieldByteLengthString == null || fieldByteLengthString.length() == 0
          || fieldDecimalLengthString == null || fieldDecimalLengthString.length() == 0) {
        break;
      }

      // Only the first character of the type cell is kept, and both numbers go through
      // StringUtil.parseInt, so "NAME,C,20,0" gives name NAME, type 'C', length 20 and 0 decimal
      // places. The ranges stated in the guide text are not checked here.
      DataSet dataSet = new DataSet(
          fieldName, fieldTypeString.charAt(0),
          StringUtil.parseInt(fieldByteLengthString),
          StringUtil.parseInt(fieldDecimalLengthString));
      dataSetArrayList.add(dataSet);
    }
    if (dataSetArrayList.isEmpty()) {
      super.landReport.report(
          Reportable.WARNING,
          csvFile.getAbsolutePath() + "には有効な行がありません");
      return null;
    }
    // The untyped list is copied into a DataSet array, the form process20 and createShpData use.
    Object[] objArray = dataSetArrayList.toArray();
    DataSet[] dataSetArray = new DataSet[objArray.length];
    System.arraycopy(objArray, 0, dataSetArray, 0, objArray.length);

    // The parsed layout is echoed to the report with one-based positions so it can be compared
    // with the CSV.
    super.landReport.report(
        Reportable.REPORT,
        "フィールドの新しい並び");
    for (int i = 0; i < dataSetArray.length; i++) {
      super.landReport.report(
          Reportable.REPORT,
          "  " + (i + 1) + " フィールド名=「" + dataSetArray[i].fieldName
          + "」 タイプ=「" + dataSetArray[i].fieldType
          + "」 フィールド長=「" + dataSetArray[i].fieldLength
          + "」 小数点以下桁数=「" + dataSetArray[i].decimalPlace + "」");
    }
    return dataSetArray;
  }

  /**
   * フィールドの新しい並びを保持する
   */
  private class DataSet {
    /**
     * One CSV row: the new field's name, type letter, byte length and decimal places. Its index in
     * the array is also its field position in the output.
     */
    String fieldName;
    char fieldType;
    int fieldLength;
    int decimalPlace;
    DataSet(String fieldName, char fieldType, int fieldLength, int decimalPlace) {
      this.fieldName = fieldName;
      this.fieldType = fieldType;
      this.fieldLength = fieldLength;
      this.decimalPlace = decimalPlace;
    }
  }
}
