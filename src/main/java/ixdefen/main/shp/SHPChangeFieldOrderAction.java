/*
 * Reorders the attribute fields of shapefiles in two steps chosen in one dialog. In the first
 * step, the field names of each chosen shapefile go to a CSV file, one name per row, so the user
 * can rearrange the rows. In the second step, one such CSV is read back, and the same order is
 * applied to every chosen shapefile whose field names match it. Each matching shapefile is rebuilt
 * with its geometry and attributes and written under the same file name in a save folder. The
 * dialog field holds the user's choices between processDialog and process00, so processDialog must
 * run first.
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
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.GenericAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class SHPChangeFieldOrderAction extends GenericAction
{
  private static final long serialVersionUID = 1L;
  private static final String MENU_NAME = "フィールドの順序変更";

  /**
   * Both writing the exported CSV and reading the edited CSV use this encoding, so that Japanese
   * field names survive the round trip.
   */
  private static final String ENCODING = "Windows-31J";

  /**
   * The dialog is created lazily on first use and then kept. Later runs only call initialize()
   * again, so the size and position from the first run are reused.
   */
  private SHPChangeFieldOrderDialog shpChangeFieldOrderDialog;

  public SHPChangeFieldOrderAction(AppMediator _appMediator)
  {
    super(MENU_NAME, _appMediator);
  }

  @Override
  public boolean processDialog()
  {
    // hasLicense is later turned into the removeUnregistered flag when the shapefiles are written,
    // which is why the warning says only part of the data will be saved.
    if (AppOpt.isLicenseOK()) {
      hasLicense = true;
    } else {
      appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータしか保存しません");
      hasLicense = false;
    }

    LandFrame landFrame = appMediator.getLandFrame();

    if (shpChangeFieldOrderDialog == null) {
      shpChangeFieldOrderDialog = new SHPChangeFieldOrderDialog(menuName, appMediator);
      shpChangeFieldOrderDialog.initialize();
      shpChangeFieldOrderDialog.pack();
      shpChangeFieldOrderDialog.setLocationToCenter(landFrame);
    } else {
      shpChangeFieldOrderDialog.initialize();
    }

    shpChangeFieldOrderDialog.setVisible(true);

    // A false result means the dialog was cancelled. In that case process00 is not expected to
    // run, because it reads the dialog state.
    if (!shpChangeFieldOrderDialog.isOK()) {
      // 「キャンセル」された場合はここに来る。
      return false;
    } else {
      // 「実行」された場合はここに来る。
      return true;
    }
  }

  @Override
  public void process00(CheckInfo _checkInfo, CheckInfo _measureInfo, GeoStateEdit _geoStateEdit)
  {

    // The dialog's step flag selects between exporting the field names to CSV (process10) and
    // applying a CSV order to the shapefiles (process20).
    if (shpChangeFieldOrderDialog.isStep0()) {
      process10(_checkInfo, _measureInfo, _geoStateEdit);
    } else {
      process20(_checkInfo, _measureInfo, _geoStateEdit);
    }

  }

  private void process10(CheckInfo _checkInfo, CheckInfo _measureInfo, GeoStateEdit _geoStateEdit)
  {
    File[] openShp = shpChangeFieldOrderDialog.getOpenShp();
    if (openShp == null) {
      return;
    }

    String saveCsv = shpChangeFieldOrderDialog.getSaveCsv();
    if (saveCsv == null || saveCsv.length() == 0) {
      return;
    }

    File file = new File(saveCsv);
    // The save path must already exist as a folder. One CSV per shapefile is created inside it,
    // and no folders are created here.
    if (!file.exists()) {
      appMediator.showWarningDialog("フォルダ[" + file.getAbsolutePath() + "]がありません");
      return;
    }

    // measureCountAll, measureCountCurrent and measureString0 carry progress, for example "2/5
    // roads.shp" while the second of five files is handled.
    measureCountAll = openShp.length;

    for (int ii = 0; ii < openShp.length; ++ii) {
      measureCountCurrent = ii; // 0, 1, 2, ...

      measureString0 = (ii + 1) + "/" + openShp.length + " " + openShp[ii].getName();

      process11(openShp[ii], file);
    }

  }

  private void process11(File _shpFile, File _csvSaveFolder)
  {

    String shpFileBody = StringUtil.getBodyName(_shpFile.getName());
    // The CSV takes the shapefile's name without its extension, so "roads.shp" becomes
    // "roads.csv". Two inputs with the same body name in different folders would write the same
    // CSV.
    File csvSave = new File(_csvSaveFolder, shpFileBody + ".csv");
    String filePath = csvSave.getAbsolutePath();

    try {
      FileOutputStream fileOutputStream = new FileOutputStream(csvSave);
      BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
      // 保存。
      PrintStream printStream = new PrintStream(bufferedOutputStream, false, ENCODING);

      process12(_shpFile, printStream);

      printStream.close();
      landReport.report(Reportable.REPORT, filePath + "を保存しました");
      appMediator.setDirectory(new File(filePath), 289, "csv");
    } catch (FileNotFoundException e) {
      landReport.report(Reportable.WARNING, filePath + "の保存でFileNotFoundExceptionが発生しました");
      appMediator.showWarningDialog(filePath + "の保存でFileNotFoundExceptionが発生しました");
    } catch (Exception e) {
      landReport.report(Reportable.WARNING, filePath + "の保存で何らかのエラーが発生しました");
      appMediator.showWarningDialog(filePath + "の保存で何らかのエラーが発生しました");
    }

  }

  /**
   * 
   * <pre>
   *   1列:フィールド名（文字列）
   * </pre>
   * 
   * @param _shpFile
   * @param _printStream
   */
  private void process12(File _shpFile, PrintStream _printStream)
  {

    // A shapefile that cannot be read, or has no live records, is skipped, and its CSV is left
    // empty.
    SHPData shpData = SHPReadAction.readShpFile(_shpFile, false, appMediator);
    if (shpData == null) {
      return;
    }
    if (shpData.getRecordArrayAlive() == null) {
      return;
    }
    DBFData dbfData = shpData.getDbfData();

    String[] fieldName = dbfData.getFieldNames();
    // フィールドがない場合。
    if (fieldName == null || fieldName.length == 0) {
      // 1つもないということか。あり得ないだろうけど。
      return;
    }

    dbfData.getFieldType();
    dbfData.getFieldLength();
    dbfData.getDecimalLength();

    // Only the first column is read back by readCsvFile, so the notes added after a comma on the
    // first two rows do not affect the new order. For fields A, B, C the rows are "A,<menu note>",
    // "B,<column note>" and "C".
    for (int ii = 0; ii < fieldName.length; ++ii) {
      _printStream.print(fieldName[ii]);
      if (ii == 0) {
        _printStream.print(",メニュー「フィールドの順序変更」からの出力");
      } else if (ii == 1) {
        _printStream.print(",1列:フィールド名（文字列）");
      }
      _printStream.println();
    }
  }

  private void process20(CheckInfo _checkInfo, CheckInfo _measureInfo, GeoStateEdit _geoStateEdit)
  {

    File[] openShp = shpChangeFieldOrderDialog.getOpenShp();
    if (openShp == null) {
      return;
    }

    String openCsv = shpChangeFieldOrderDialog.getOpenCsv();
    if (openCsv == null || openCsv.length() == 0) {
      return;
    }
    File csvFile = new File(openCsv);
    if (!csvFile.exists()) {
      appMediator.showWarningDialog("CSVファイル[" + csvFile.getAbsolutePath() + "]がありません");
      return;
    }

    // The CSV is read once, and the same order is applied to every shapefile chosen in the dialog.
    String[] newFieldOrder = readCsvFile(csvFile);
    if (newFieldOrder == null) {
      return;
    }

    String saveShp = shpChangeFieldOrderDialog.getSaveShp();
    if (saveShp == null || saveShp.length() == 0) {
      return;
    }

    File saveFolder = new File(saveShp);
    if (!saveFolder.exists()) {
      appMediator.showWarningDialog("フォルダ[" + saveFolder.getAbsolutePath() + "]がありません");
      return;
    }

    measureCountAll = openShp.length;

    for (int ii = 0; ii < openShp.length; ++ii) {
      measureCountCurrent = ii; // 0, 1, 2, ...

      measureString0 = (ii + 1) + "/" + openShp.length + " " + openShp[ii].getName();

      process21(openShp[ii], newFieldOrder, saveFolder);
    }

  }

  private void process21(File _shpFile, String[] _newFieldOrder, File _saveFolder)
  {

    SHPData origSHP = SHPReadAction.readShpFile(_shpFile, false, appMediator);
    if (origSHP == null) {
      // ファイルは存在しているが、何かの理由で読み取れなかったと言うこと。
      return;
    }
    SHPRecord[] onRecord = origSHP.getRecordArrayAlive();
    if (onRecord == null) {
      // レコードがない場合。
      return;
    }
    DBFData dbfData = origSHP.getDbfData();

    String[] origFieldName = dbfData.getFieldNames();
    // フィールドがない場合。
    if (origFieldName == null || origFieldName.length == 0) {
      // 1つもないということか。あり得ないはず。
      return;
    }

    // A shapefile whose field names differ from the CSV in count or in names is skipped silently,
    // apart from the lack of a Chk.wrt line.
    if (!isMatchFieldName(origFieldName, _newFieldOrder)) {
      return;
    }

    Chk.wrt("SHPChangeFieldOrderAction::process21 match " + _shpFile.getName());

    // createShpData builds an empty shapefile whose field definitions already follow the new
    // order. The loop below fills it with copies of the original records.
    SHPData newSHP = createShpData(origSHP, _newFieldOrder, _saveFolder);

    boolean isEditable = true;
    // Each live record is rebuilt element by element. Polylines are copied through Polyline3d, and
    // points are copied by their X, Y and Z coordinates.
    for (int on = 0; on < onRecord.length; ++on) {
      SHPRecord newRecord = newSHP.createNewRecord();
      // 全ての要素を複製していく。
      SHPElem[] onElem = onRecord[on].getShpElemsAlive();

      for (int oe = 0; oe < onElem.length; ++oe) {
        if (onElem[oe] instanceof SHPPolyline) {
          Polyline3d onPolyline = ((SHPPolyline)onElem[oe]).createPolyline3d();

          newRecord.addElement(new SHPPolyline(onPolyline, isEditable, true, newRecord));
        } else if (onElem[oe] instanceof SHPPoint) {
          SHPPoint onPoint = (SHPPoint)onElem[oe];
          SHPPoint newOnePoint = new SHPPoint(onPoint.getCoordX(), onPoint.getCoordY(), onPoint.getCoordZ(), isEditable,
                                              true, newRecord);
          newRecord.addElement(newOnePoint);
        } else {
          // Any element that is neither a polyline nor a point stops this whole file, and nothing
          // is written for it.
          ErrorLog.println("SHPChangeFieldOrderAction::process21 not support shape elem " + origSHP.getShpScene());
          return;
        }
      }
      newSHP.addRecord(newRecord);
      // The record number is set after addRecord, so it equals the new size and counts from 1 in
      // the order the live records are copied.
      newRecord.setRecordNumber(newSHP.size());

      // The attributes are copied from the original record after the record has been added and
      // numbered.
      newRecord.copyAttribute(onRecord[on]);

    }

    boolean removeUnregistered = !hasLicense;
    // Only polyline and point shapefiles are written. Both writers receive removeUnregistered,
    // which is true when no licence was found.
    if (newSHP.isPoly()) {
      SHPWriteUtil.writeShpPoly(newSHP.getFullName(), newSHP, 0, -1, false, landReport, removeUnregistered);

    } else if (newSHP.isPoint()) {
      SHPWriteUtil.writeShpPoint(newSHP.getFullName(), newSHP, 0, -1, false, landReport, removeUnregistered);
    } else {
      ErrorLog.println("SHPChangeFieldOrderAction::process21 not support shape type " + origSHP.getShpScene());
      return;
    }

    landReport.report(Reportable.REPORT,
                      newSHP.getFullName() + "を保存しました レコード数=" + newSHP.getRecordSize());
  }

  /**
   * For each position ii in the new order, a linear search finds the original index of that name,
   * then copies its type, length, decimal length, work-area ID and MDX value. For example, with
   * original [ID, NAME, AREA] and new [AREA, ID, NAME], ii=0 finds jj=2, so the new first field
   * takes AREA's definition.
   */
  private SHPData createShpData(SHPData _origSHP, String[] _newFieldOrder, File _saveDir)
  {
    LandReport landReport = appMediator.getLandReport();

    DBFData origDBFData = _origSHP.getDbfData();

    String[] origFieldName = origDBFData.getFieldNames();
    char[] origFieldType = origDBFData.getFieldType();
    int[] origFieldLength = origDBFData.getFieldLength();
    int[] origFieldDecimalLength = origDBFData.getDecimalLength();
    int[] origWorkAreaID = origDBFData.getWorkAreaID();
    int[] origMdxField = origDBFData.getMdxField();

    // The field count comes from the original names. The caller has already checked through
    // isMatchFieldName that the CSV list has the same length, so _newFieldOrder[ii] stays in
    // range.
    int fieldCount = origFieldName.length;

    // フィールド型，フィールド長，小数部，作業領域ID，MDXフィールド
    char[] newFieldType = new char[fieldCount];
    int[] newFieldLength = new int[fieldCount];
    int[] newFieldDecimalLength = new int[fieldCount];
    int[] newWorkAreaID = new int[fieldCount];
    int[] newMdxField = new int[fieldCount];

    for (int ii = 0; ii < fieldCount; ++ii) {
      // 同名のフィールドを探す。
      int sameField = -1;

      for (int jj = 0; jj < fieldCount; ++jj) {
        if (origFieldName[jj].compareTo(_newFieldOrder[ii]) == 0) {
          sameField = jj;
          break;
        }
      }

      if (sameField == -1) {
        ErrorLog.println("SHPChangeFieldOrderAction::createShpData not match ii=" + ii);
        return null;
      }

      newFieldType[ii] = origFieldType[sameField];
      newFieldLength[ii] = origFieldLength[sameField];
      newFieldDecimalLength[ii] = origFieldDecimalLength[sameField];
      newWorkAreaID[ii] = origWorkAreaID[sameField];
      newMdxField[ii] = origMdxField[sameField];
    }

    // The new file keeps the original file name but is placed in the chosen save folder.
    File newFile = new File(_saveDir, _origSHP.getFileName());
    SHPData newSHP = new SHPData(_origSHP.getShapeType(),
        newFile.getName(), newFile.getAbsolutePath(),
        _newFieldOrder,
        newFieldType,
        newFieldLength,
        newFieldDecimalLength,
        newWorkAreaID,
        newMdxField,
        landReport);

    newSHP.setEditable();
    return newSHP;
  }

  /**
   * フィールド名の数と種類が一致しているか判定する。
   * 
   * @param _origFieldName
   * @param _newFieldOrder
   * @return
   */
  private boolean isMatchFieldName(String[] _origFieldName, String[] _newFieldOrder)
  {
    // The counts must be equal, and each original name must appear somewhere in the CSV list.
    // compareTo equal to 0 means an exact, case-sensitive match.
    if (_origFieldName.length != _newFieldOrder.length) {
      return false;
    }

    for (int ii = 0; ii < _origFieldName.length; ++ii) {
      // CSVにこのフィールド名があるかみる。
      boolean contain = false;
      for (int jj = 0; jj < _newFieldOrder.length; ++jj) {
        if (_origFieldName[ii].compareTo(_newFieldOrder[jj]) == 0) {
          contain = true;
          break;
        }
      }
      // 1つでもフィールドが無ければアウト
      if (!contain) {
        return false;
      }
    }
    return true;
  }

  private String[] readCsvFile(File _csvFile)
  {

    if (!_csvFile.exists()) {
      return null;
    }

    CSVData csvData = CSVData.readCsvFile(_csvFile, ENCODING, landReport);
    if (csvData == null) {
      return null;
    }
    int row = csvData.getRowCount();
    // At least two rows are required, so a CSV listing a single field is rejected with a warning.
    if (row < 2) {
      landReport.report(Reportable.WARNING, _csvFile.getAbsolutePath() + "は" + row + "行しかありません");
      return null;
    }

    ArrayList arrayList = new ArrayList(row);

    // Names are taken from column 0 of each row, top to bottom, until the first row that has no
    // columns or has an empty first cell. Rows after that row are ignored.
    for (int ii = 0; ii < row; ++ii) {
      if (csvData.getColumnCount(ii) == 0) {
        break;
      }
      String value = csvData.getString(ii, 0);
      if (value == null || value.length() == 0) {
        break;
      }
      arrayList.add(value);
    }

    if (arrayList.isEmpty()) {
      landReport.report(Reportable.WARNING, _csvFile.getAbsolutePath() + "には有効な行がありません");
      return null;
    }


    // The raw ArrayList is copied into a String array so the order can be passed to
    // isMatchFieldName and createShpData.
    Object[] objectArray = arrayList.toArray();
    String[] ret = new String[objectArray.length];
    System.arraycopy(objectArray, 0, ret, 0, objectArray.length);

    // The new order is logged with numbers starting at 1, so the user can check which order was
    // applied.
    landReport.report(Reportable.REPORT, "フィールドの新しい並び");
    for (int ii = 0; ii < ret.length; ++ii) {
      landReport.report(Reportable.REPORT, "  " + (ii + 1) + " " + ret[ii]);
    }
    return ret;
  }
}
