/*
 * Loads a CSV table that maps each class code from 0 to 9999 to a priority from 1 to 9 and answers
 * lookups from it. Each read first loads the rows through CSVData and then resets every code to
 * the middle priority 5. The data rows then override that default, and class code 9999 is set to
 * high last. readCsvFileAny does the same for a file that the caller names and then reports every
 * code whose priority is not 5.
 */
package ixdefen.file.dm;

import java.io.File;

import ixdefen.file.csv.CSVData;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.StringUtil;

/** 分類コードごとの優先度ファイル。
 *  DMTinPriority.csv を読み、内容をメンバー変数に保持する。
 */

public class DMTinPriorityCsv extends CSVData {

  private static final String FILE_NAME = "DMTinPriority.csv";
  public static final int PRIORITY_LOW = 1;
  private static final int PRIORITY_MIDDLE = 5;
  public static final int PRIORITY_HIGH = 9;

  private static final int COLUMN_CLASS_CODE = 0; // A列
  private static final int COLUMN_PRIORITY = 1; // B列
  private static final int COLUMN_COMMENT = 2; // C列
  private static final int CLASS_CODE_COUNT = 10000; // 分類コードの種類数。保持する段数の基準になる数値

  /** 分類コードを添字とする、優先度の数値の配列。*/
  private int[] priorityNumber = new int[CLASS_CODE_COUNT];
  

  /** 設定ファイル DMTinPriority.csv を読み込む。*/
  public boolean readCsvFile(final Reportable errRep){
    // The file is found through RunEnvironment's settings lookup by its fixed name; if the lookup
    // gives null, nothing is loaded and false is returned.
    final File settingFile = RunEnvironment.getSettingFile(FILE_NAME, errRep);
    if (settingFile == null) {
      Chk.wrt("DMTinPriorityCsv::readCsvFile file is full for " + FILE_NAME);
      return false;
    }
    boolean status = super.readCsvFile(settingFile.getAbsolutePath(), settingFile.getName(), errRep);
    if (!status) {
      Chk.wrt("DMTinPriorityCsv::readCsvFile status is false");
      return false;
    }
    // Defaults are filled only after a successful read, so a failed read leaves the table from any
    // earlier read as it was.
    for (int i = 0;  i < CLASS_CODE_COUNT; i++) {
      priorityNumber[i] = PRIORITY_MIDDLE;
    }
    setPriority(errRep);
    // This runs after the file rows, so 9999 is always high, whatever the file says for it.
    priorityNumber[CLASS_CODE_COUNT - 1] = PRIORITY_HIGH; // 分類コード 9999
    return true;
  } //readCsvFile___
  
  
  public boolean readCsvFileAny(final File file, final Reportable logRep){
    boolean status = super.readCsvFile(file.getAbsolutePath(), file.getName(), logRep);
    if (!status) {
      return false;
    }
    for (int i = 0;  i < CLASS_CODE_COUNT; i++) {
      priorityNumber[i] = PRIORITY_MIDDLE;
    }
    setPriority(logRep);
    priorityNumber[CLASS_CODE_COUNT - 1] = PRIORITY_HIGH; // 分類コード 9999
    reportPriority(file, logRep);
    return true;
  } //readCsvFileAny___


  
  
  /** 読み込み内容の解読。先頭行を除いた各行を処理する。 */
  private void setPriority(final Reportable errRep){
    // A table with only a header row, or with no rows, produces one warning and keeps every code
    // at the default 5.
    if (content == null || content.length <= 1) { // 2行読み込めなかったと想定
      errRep.report(Reportable.WARNING, fullName + "に有効なデータがありません");
    } else {
      for (int lineNum = 1; lineNum < content.length; lineNum++) {
        setPriority(content[lineNum], lineNum + 1, errRep);
      }
    }
  } //setPriority___


  /** 一行分を読み、メンバー変数に加える
   * @param lineNum エラー報告に使う行番号*/
  private void setPriority(final String[] line, final int lineNum, final Reportable errRep){
    // Rows with fewer than two columns are skipped; the third, comment column is never read.
    if (line == null || line.length < 2) {
      errRep.report(Reportable.WARNING, fullName + "の" + lineNum + "行の列数が" + (line == null ? 0 : line.length) + "個で、足りません");
      return;
    }
    //1列読み込み。分類コード
    if (line[0] == null) {
      errRep.report(Reportable.WARNING, fullName + "の" + lineNum + "行の1列の分類コードが空白です");
      return;
    } else if (!StringUtil.isIntegerNumber(line[0])) {
      errRep.report(Reportable.WARNING, fullName + "の" + lineNum + "行の1列の分類コードが整数ではありません");
      return;
    }
    int classCode = StringUtil.parseInt(line[0]);
    // Codes must index the 10000-entry table, so only 0 to 9999 are accepted; when a code appears
    // twice, the later row wins.
    if (classCode < 0 || CLASS_CODE_COUNT <= classCode) {
      errRep.report(Reportable.WARNING, fullName + "の" + lineNum + "行の1列の分類コードが範囲外です");
      return;
    }

    // 2列読み込み。
    if (line[1] == null) {
      errRep.report(Reportable.WARNING, fullName + "の" + lineNum + "行の2列の優先度番号が空白です");
      return;
    } else if (!StringUtil.isIntegerNumber(line[1])) {
      errRep.report(Reportable.WARNING, fullName + "の" + lineNum + "行の2列の優先度番号が整数ではありません");
      return;
    }
    int priority = StringUtil.parseInt(line[1]);
    if (priority < PRIORITY_LOW || PRIORITY_HIGH < priority) {
      errRep.report(Reportable.WARNING, fullName + "の" + lineNum + "行の2列の優先度番号が範囲外です");
    }
    
    priorityNumber[classCode] = priority;
    return;
  } //setPriority___


  public int getPriority(final int classCode) {
    // Out-of-range codes are logged and get the middle priority 5 instead of throwing.
    if (classCode < 0 || CLASS_CODE_COUNT <= classCode) {
      ErrorLog.println("DMTinPriorityCsv::getPriority classCode=" + classCode);
      return PRIORITY_MIDDLE;
    }
    return priorityNumber[classCode];
  } //getPriority___


  private void reportPriority(File file, Reportable rep) {
    rep.report(Reportable.REPORT, "分類コード別の優先度 " + file.getAbsolutePath());
    // Lists codes from priority 9 down to 1 and skips 5, the default that most codes keep; each
    // priority scans all 10000 codes and writes one line per matching code, with its name from
    // DMInfo.
    for (int priority = PRIORITY_HIGH; priority >= PRIORITY_LOW; priority--) {
      if (priority == PRIORITY_MIDDLE) {
        rep.report(Reportable.REPORT, " 優先度 = " + priority + " は省略します");
        continue;
      }
      for (int classCode = 0; classCode < CLASS_CODE_COUNT; classCode++) {
        if (priorityNumber[classCode] != priority) {
          continue;
        }
        String buf = " 優先度 = " + priority;
        buf += " 分類コード = " + classCode;
        rep.report(Reportable.REPORT, buf + " " + DMInfo.getCodeName(classCode, true, true));
      }
    }
  }

}
