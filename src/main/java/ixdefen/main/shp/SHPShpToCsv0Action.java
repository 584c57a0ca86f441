/*
 * Converts every shapefile in a chosen folder into a CSV file with the same base name in a chosen
 * output folder. processDialog shows the settings dialog and checks both folders. process00 then
 * runs process01, which lists the shapefiles and calls process02 for each one. process02 reads a
 * file and passes its alive records to process03, which opens the CSV stream and hands row writing
 * to process04. process01 through process04 read folder paths, decimal places, quoting and
 * coordinate-column settings from the dialog field, so processDialog must have returned true
 * before process00 is called.
 */
package ixdefen.main.shp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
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
 * シェープファイルデータをCSVファイルに変換<br>
 */
public class SHPShpToCsv0Action extends WelraTroAction {
  private static final long serialVersionUID = 1L;

  /**
   * Passed to the superclass as the menu name and reused as the dialog title.
   */
  private static final String MENU_NAME = "\u30b7\u30a7\u30fc\u30d7\u304b\u3089CSV\u4f5c\u6210";
  /**
   * Z values are always printed with this many decimals, whatever the dialog's decimal-place
   * setting; only X and Y use the dialog value.
   */
  private static final int DECIMAL_PLACE_3 = 3;

  /**
   * Stays null until the first processDialog call, then is reused on every later call, so its
   * settings are what the process methods read.
   */
  private SHPShpToCsv0Dialog shpShpToCsv0Dialog;


  /**
   * コンストラクタ。
   *
   * @param hasLicense ライセンスチェック結果
   * @param appMediator アプリケーションコーディネータ
   */
  public SHPShpToCsv0Action(boolean hasLicense, AppMediator appMediator) {
    super(MENU_NAME, hasLicense, appMediator);
  }


  /**
   * ダイアログを表示し、入力フォルダと出力フォルダを検証する。
   */
  public boolean processDialog() {
    // AppOpt can only turn the license flag on, never off; without a license a warning is shown,
    // but the dialog still opens and processing can go on.
    if (AppOpt.isLicenseOK()) {
      hasLicense = true;
    }

    if (!hasLicense) {
      String title = super.menuName;
      String msg;
      msg = "\u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u306a\u3044\u306e\u3067\u3001\u4e00\u90e8\u306e\u30c7\u30fc\u30bf\u3057\u304b\u4fdd\u5b58\u3057\u307e\u305b\u3093";
      appMediator.showWarningDialog(title, msg);
    }

    LandFrame landFrame = appMediator.getLandFrame();

    // Only the first call builds, packs and centers the dialog on the main frame; later calls
    // re-run initialize and keep its current size and position.
    if (shpShpToCsv0Dialog == null) {
      shpShpToCsv0Dialog = new SHPShpToCsv0Dialog(MENU_NAME, appMediator);
      shpShpToCsv0Dialog.initialize();
      shpShpToCsv0Dialog.pack();
      shpShpToCsv0Dialog.setLocationToCenter(landFrame);
    }
    else {
       shpShpToCsv0Dialog.initialize();
    }
    shpShpToCsv0Dialog.setVisible(true);
    if (!shpShpToCsv0Dialog.isOK()) {  // OK以外
      return false;
    }


    /////// 入力フォルダか

    String inputStr = shpShpToCsv0Dialog.getOpenShp();
    if (inputStr == null || inputStr.length() == 0) {
      appMediator.showWarningDialog("\u5165\u529b\u30d5\u30a9\u30eb\u30c0\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
      return false;
    }
    File inputFolder = new File(inputStr);

    if (!inputFolder.exists()) {
      String msg = "\u30d5\u30a9\u30eb\u30c0[" + inputStr + "]\u304c\u3042\u308a\u307e\u305b\u3093";
      appMediator.showWarningDialog(msg);
      return false;
    }
    if (!inputFolder.isDirectory()) {
      String msg = "\u30d5\u30a9\u30eb\u30c0[" + inputStr + "]\u306f\u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093";
      appMediator.showWarningDialog(msg);
      return false;
    }
    // listFiles returns null on an I/O error, so null and empty are both rejected; this counts any
    // file, while process01 later keeps only shapefiles.
    File[] inputFiles = inputFolder.listFiles();
    if (inputFiles == null || inputFiles.length == 0) {
      String msg = "\u30d5\u30a9\u30eb\u30c0[" + inputStr + "]\u306b\u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093";
      appMediator.showWarningDialog(msg);
      return false;
    }

    // 出力フォルダか

    String outputStr = shpShpToCsv0Dialog.getSaveCsv();
    if (outputStr == null || outputStr.length() == 0) {
      appMediator.showWarningDialog("\u51fa\u529b\u30d5\u30a9\u30eb\u30c0\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
      return false;
    }
    File outputFolder = new File(outputStr);

    // The output folder must already exist; nothing here creates it.
    if (!outputFolder.exists()) {
      String msg = "\u30d5\u30a9\u30eb\u30c0[" + outputStr + "]\u304c\u3042\u308a\u307e\u305b\u3093";
      appMediator.showWarningDialog(msg);
      return false;
    }
    if (!outputFolder.isDirectory()) {
      String msg = "\u30d5\u30a9\u30eb\u30c0[" + outputStr + "]\u306f\u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093";
      appMediator.showWarningDialog(msg);
      return false;
    }

    return true;
  }


  public boolean process00(
      final CheckInfo leftInfo, final CheckInfo rightInfo,
      final Rect3d bounds) {

    process01(leftInfo, rightInfo, bounds);
    return true;
  }


  /**
   * 入力フォルダ内のシェープファイルを順にCSVへ変換する。
   */
  private void process01(
      final CheckInfo leftInfo, final CheckInfo rightInfo,
      final Rect3d bounds) {


    // The path is read again from the dialog rather than passed from processDialog, so the dialog
    // must not change between the two calls.
    String inputStr = shpShpToCsv0Dialog.getOpenShp();
    File inputFolder = new File(inputStr);
    File[] inputFiles = SHPUtil.listupShpFiles(inputFolder, landReport);

    // A folder with files but no shapefiles ends here with nothing written and no extra report
    // line.
    if (inputFiles == null || inputFiles.length == 0) {
      return;
    }


    String outputStr = shpShpToCsv0Dialog.getSaveCsv();
    File outputFolder = new File(outputStr);
    int decimalPlace = shpShpToCsv0Dialog.getDecimalPlace();
    boolean doubleQuotation = shpShpToCsv0Dialog.isDoubleQuotation();

    landReport.report(Reportable.REPORT, "\u5165\u529b\u30d5\u30a9\u30eb\u30c0 = " + inputFolder.getAbsolutePath());
    landReport.report(Reportable.REPORT, "\u5c0f\u6570\u70b9\u4ee5\u4e0b\u6841\u6570 = " + decimalPlace);
    landReport.report(Reportable.REPORT,
        "\u30c6\u30ad\u30b9\u30c8\u306e\u30d5\u30a3\u30fc\u30eb\u30c9\u306e\u6587\u5b57\u5217\u3092\u30c0\u30d6\u30eb\u30af\u30a9\u30fc\u30c6\u30fc\u30b7\u30e7\u30f3\u300c\"\u300d\u3067"
        + "\u56f2\u3093\u3067\u51fa\u529b\u3059\u308b = " + (doubleQuotation ? "on" : "off"));
    landReport.report(Reportable.REPORT, "\u51fa\u529b\u30d5\u30a9\u30eb\u30c0 = " + outputFolder.getAbsolutePath());


    for (int i = 0; i < inputFiles.length; i++) {
      // Progress label such as "2 / 5 roads.shp" for the second of five files.
      measureString0 = "" + (i + 1) + " / " + inputFiles.length + " "
          + inputFiles[i].getName();
      process02(inputFiles[i], outputFolder);

      appMediator.showReportLastRow();

      // Cancellation is checked only after a file is finished, so the current CSV is always
      // completed before the loop stops.
      if (measureCanceled) {
        break;
      }

      appMediator.showReportLastRow();
    }
  }


  /**
   * シェープファイルを読み込み、有効なレコードをCSVに変換する<br>
   *
   * @param inputFile 入力シェープファイル
   * @param outputFolder 出力フォルダ
   */
  private void process02(File inputFile, File outputFolder) {
    // A file that cannot be read is skipped after a debug note, and the loop moves on to the next
    // file.
    SHPData shpData = SHPReadAction.readShpFile(inputFile, appMediator);
    if (shpData == null) {
      Chk.wrt("SHPShpToCsv0Action::process02 null triPointTile");
      return;
    }

    // Only alive records are converted; if none remain, no CSV file is created for this shapefile.
    SHPRecord[] shpRecords = shpData.getRecordArrayAlive();
    if (shpRecords == null || shpRecords.length == 0) {
      return;
    }

    process03(inputFile, shpData, shpRecords, outputFolder);
  }


  /**
   * 出力フォルダにCSVファイルを作成して書き出す。<br>
   *
   * @return 保存できたらtrue
   */
  public boolean process03(
      File inputFile, SHPData shpData, SHPRecord[] shpRecords,
      File outputFolder) {

    // ファイル名と出力フォルダからファイルオブジェクトを作る
    String bodyName = StringUtil.getBodyName(inputFile.getName());
    String outCsvFileName = bodyName + ".csv";
    // FileOutputStream replaces any existing file of this name in the output folder.
    File outCsvFile = new File(outputFolder, outCsvFileName);


    //// CSVデータ作成

    int printLineQty = 0;

    try {
      FileOutputStream fos = new FileOutputStream(outCsvFile);
      BufferedOutputStream bos = new BufferedOutputStream(fos);
      // Closing the PrintStream also flushes the buffer and closes the wrapped streams, so the
      // line count is reported only after the data is on disk.
      PrintStream ps = new PrintStream(bos);
      printLineQty = process04(shpData, shpRecords, ps);
      ps.close();

      String additionalMsg = "\u884c\u6570=" + printLineQty;
      landReport.reportSave(outCsvFile, additionalMsg);
    }
    catch (FileNotFoundException e) {
      String absolutePath = outCsvFile.getAbsolutePath();
      String msg = absolutePath + "\u3092\u4fdd\u5b58\u306e\u305f\u3081\u958b\u304f\u3053\u3068\u304c\u3067\u304d\u307e\u305b\u3093";
      landReport.report(Reportable.WARNING, msg);
      return false;
    }
    catch (IOException e) {
      String absolutePath = outCsvFile.getAbsolutePath();
      String msg = absolutePath + "\u4fdd\u5b58\u3067\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f";
      landReport.report(Reportable.WARNING, msg);
      return false;
    }

    return true;
  }


  /**
   * ヘッダ行とレコードごとの行をCSVとして出力する。<br>
   *
   * @return 出力した行数(ヘッダ含む)、エラー時は-1
   */
  public int process04(
      SHPData shpData, SHPRecord[] shpRecords, PrintStream ps) {

    // 座標係はどのカラムから

    boolean coordPolyNot = shpShpToCsv0Dialog.isCoordPolyNot();
    boolean coordPolyFirstOnly = shpShpToCsv0Dialog.isCoordPolyFirstOnly();
    boolean coordPolyFirstSecond = shpShpToCsv0Dialog.isCoordPolyFirstSecond();
    boolean coordPolyFirstLast = shpShpToCsv0Dialog.isCoordPolyFirstLast();
    boolean is3D = shpData.is3DShapeFile();

    String shapeString;

    if (shpData.isPoint()) {
      if (is3D) {
        shapeString = "X,Y,Z";
      }
      else {
        shapeString = "X,Y";
      }
    }
    else {
      if (coordPolyNot) {  // 座標は出力しない
        shapeString = "";
      }
      else if (coordPolyFirstOnly) {
        if (is3D) {
          shapeString = "\u59cb\u70b9X,\u59cb\u70b9Y,\u59cb\u70b9Z";
        }
        else {
          shapeString = "\u59cb\u70b9X,\u59cb\u70b9Y";
        }
      }
      else if (coordPolyFirstSecond) {
        if (is3D) {
          shapeString =
              "\u59cb\u70b9X,\u59cb\u70b9Y,\u59cb\u70b9Z,\u6b21\u70b9X,\u6b21\u70b9Y,\u6b21\u70b9Z";
        }
        else {
          shapeString = "\u59cb\u70b9X,\u59cb\u70b9Y,\u6b21\u70b9X,\u6b21\u70b9Y";
        }
      }
      else if (coordPolyFirstLast) {
        if (is3D) {
          shapeString =
              "\u59cb\u70b9X,\u59cb\u70b9Y,\u59cb\u70b9Z,\u7d42\u70b9X,\u7d42\u70b9Y,\u7d42\u70b9Z";
        }
        else {
          shapeString = "\u59cb\u70b9X,\u59cb\u70b9Y,\u7d42\u70b9X,\u7d42\u70b9Y";
        }
      }
      else {
        // No option selected returns -1 before anything is printed, but the CSV file has already
        // been created, empty.
        ErrorLog.println("SHPShpToCsv0Action::process04 unknown header");
        return -1;
      }
    }


    // 属性

    String recNoHeader;

    // The comma goes in only when coordinate columns come before the record-number column, so the
    // header and the data rows keep the same column count.
    if (shapeString.length() == 0) {
      recNoHeader = shapeString + "\u30ec\u30b3\u30fc\u30c9\u756a\u53f7";
    }
    else {
      recNoHeader = shapeString + "," + "\u30ec\u30b3\u30fc\u30c9\u756a\u53f7";
    }


    DBFData dbfData = shpData.getDbfData();
    // Attribute columns follow in DBF field order; each record's field values are expected to line
    // up with these names by index.
    String[] fieldNames = dbfData.getFieldNames();

    for (int i = 0; i < fieldNames.length; i++) {
      recNoHeader = recNoHeader + "," + fieldNames[i];
    }
    ps.println(recNoHeader);


    // Marks the columns to wrap in double quotes: only fields of DBF type 'C', and only when the
    // quoting option is on.
    boolean[] ifs = new boolean[fieldNames.length];
    for (int i = 0; i < ifs.length; i++) {
      ifs[i] = false;
    }

    if (shpShpToCsv0Dialog.isDoubleQuotation()) {
      char[] type = dbfData.getFieldType();
      for (int i = 0; i < type.length; i++) {
        if (type[i] == 'C') {
          ifs[i] = true;
        }
      }
    }

    int decimalPlace = shpShpToCsv0Dialog.getDecimalPlace();


    // レコードごとに座標と属性をCSV行として出力
    int printLineQty = 1;  // 1行目ヘッダ

    // Feeds the progress display; measureCountCurrent is updated per record below.
    measureCountAll = shpRecords.length;

    for (int i = 0; i < shpRecords.length; i++) {
      measureCountCurrent = i;
      // Each element of a record becomes its own CSV line, and all of them share the record number
      // and attribute values; a record with null elements prints nothing.
      SHPElem[] elems = shpRecords[i].getShpElems();
      if (elems == null) {
        continue;
      }
      String[] values = shpRecords[i].getFieldValues();

      for (int j = 0; j < elems.length; j++) {
        StringBuffer sb = new StringBuffer();

        // For example, a 2D point at record index 0 with X 1.5 and two decimals starts "1.50,…"
        // and then gets ",1" as its record number.
        if (elems[j] instanceof SHPPoint) {
          SHPPoint point = (SHPPoint)elems[j];
          sb.append(Fmt.fmt(point.getCoordX(), decimalPlace));
          sb.append(",");
          sb.append(Fmt.fmt(point.getCoordY(), decimalPlace));
          if (is3D) {
            sb.append(",");
            sb.append(Fmt.fmt(point.getCoordZ(), DECIMAL_PLACE_3));
          }
        }
        else if (elems[j] instanceof SHPPolyline) {
          SHPPolyline polyLine = (SHPPolyline)elems[j];
          int num = polyLine.getCount();
          double[] x = polyLine.getX();
          double[] y = polyLine.getY();
          double[] z = polyLine.getZ();

          // The builder stays empty, so the line starts directly with the record number, matching
          // the header.
          if (coordPolyNot) {  // 座標は出力しない
          }
          else if (coordPolyFirstOnly) {
            if (num > 0) {
              sb.append(Fmt.fmt(x[0], decimalPlace));
              sb.append(",");
              sb.append(Fmt.fmt(y[0], decimalPlace));
              if (is3D) {
                sb.append(",");
                sb.append(Fmt.fmt(z[0], DECIMAL_PLACE_3));
              }
            }
            else {
              // An empty polyline still fills its columns with blanks: in 2D, one comma gives two
              // empty fields for X and Y.
              sb.append(",");
              if (is3D) {
                sb.append(",");
              }
            }
          }
          else if (coordPolyFirstSecond) {
            if (num > 0) {
              sb.append(Fmt.fmt(x[0], decimalPlace));
              sb.append(",");
              sb.append(Fmt.fmt(y[0], decimalPlace));
              if (is3D) {
                sb.append(",");
                sb.append(Fmt.fmt(z[0], DECIMAL_PLACE_3));
              }
            }
            else {
              sb.append(",");
              if (is3D) {
                sb.append(",");
              }
            }

            // For a one-point 2D polyline the row becomes "x0,y0,," and then ",1", which keeps
            // four coordinate columns before the record number.
            if (num > 1) {
              sb.append(",");
              sb.append(Fmt.fmt(x[1], decimalPlace));
              sb.append(",");
              sb.append(Fmt.fmt(y[1], decimalPlace));
              if (is3D) {
                sb.append(",");
                sb.append(Fmt.fmt(z[1], DECIMAL_PLACE_3));
              }
            }
            else {
              sb.append(",,");
              if (is3D) {
                sb.append(",");
              }
            }
          }
          else if (coordPolyFirstLast) {
            if (num > 0) {
              sb.append(Fmt.fmt(x[0], decimalPlace));
              sb.append(",");
              sb.append(Fmt.fmt(y[0], decimalPlace));
              if (is3D) {
                sb.append(",");
                sb.append(Fmt.fmt(z[0], DECIMAL_PLACE_3));
              }
            }
            else {
              sb.append(",");
              if (is3D) {
                sb.append(",");
              }
            }

            // Uses the last vertex, num-1; a one-point polyline leaves the end columns blank
            // instead of repeating the start.
            if (num > 1) {
              sb.append(",");
              sb.append(Fmt.fmt(x[num-1], decimalPlace));
              sb.append(",");
              sb.append(Fmt.fmt(y[num-1], decimalPlace));
              if (is3D) {
                sb.append(",");
                sb.append(Fmt.fmt(z[num-1], DECIMAL_PLACE_3));
              }
            }
            else {
              sb.append(",,");
              if (is3D) {
                sb.append(",");
              }
            }
          }
        }
        else {
          // Any other element type aborts the whole file with -1, leaving the lines already
          // printed in the output.
          ErrorLog.println("SHPShpToCsv0Action::process04 not point polyline");
          return -1;
        }

        // The builder is empty only when polyline coordinates are turned off, so no leading comma
        // is written.
        if (sb.length() == 0) {
          sb.append("" + (i + 1));
        }
        else {
          sb.append("," + (i + 1));
        }

        for (int k = 0; k < values.length; k++) {
          String value = values[k];
          if (value == null) {
            value = "";
          }
          // Quotes are added around the value as it is, even when it is empty or null.
          if (ifs[k]) {
            value = "\"" + value + "\"";
          }
          sb.append("," + value);
        }
        ps.println(sb.toString());
        // The count includes the header: for example, three records with one element each return
        // 4.
        printLineQty++;
      }
    }

    return printLineQty;
  }

  
}

/** end of file */
