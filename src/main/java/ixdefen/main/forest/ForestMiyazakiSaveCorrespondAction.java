/*
 * Pairs each new forest sub-compartment polygon with the old sub-compartment and cadastral
 * polygons that contain its interior point, then writes the comparison as a CSV file and an SLK
 * file. actionPerformed checks the loaded shape layers and shows the dialog that assigns the three
 * roles, then starts a worker thread. process2 reads a definition CSV whose rows list titles and
 * per-layer field names, checks those names against the DBF fields, and builds ForestCode and two
 * spatial indexes. process3 sorts the new records and calls process4, which writes three rows per
 * forest-book line. Progress, cancel and completion travel through the measure fields inherited
 * from MeasurableAction.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.RectChecker;
import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.slk.SLKWriteUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Prefecture;
import ixdefen.util.Reportable;
import ixdefen.util.SortString;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class ForestMiyazakiSaveCorrespondAction extends MeasurableAction
{
  /**
   * Serves as the dialog title, the prefix of report and status messages, and, with "..."
   * appended, the action label.
   */
  static final String MENU_NAME = "新旧小班と地籍の対応CSV保存";

  /**
   * Given as the third argument to every RectChecker built in this class.
   */
  private static final int   RECTANGLE_PER_TILE    = 30;

  /**
   * Row indexes into the definition CSV: titles, then field names for the new layer, the old layer
   * and the cadastral layer. ROW_TITLE also doubles as the SLK row of the header.
   */
  private static final int   ROW_TITLE             = 0;
  private static final int   ROW_SHOUHAN_NEW       = 1;
  private static final int   ROW_SHOUHAN_OLD       = 2;
  private static final int   ROW_CHISEKI           = 3;

  /**
   * These four fields build the sort key in sortRecord, so the new layer must carry them.
   */
  private static final String FIELD_NAME_RINPAN      = "RINPAN";
  private static final String FIELD_NAME_SHOKIGOU    = "SHOKIGOU";
  private static final String FIELD_NAME_SHONO       = "SHONO";
  private static final String FIELD_NAME_SHOEDA      = "SHOEDA";

  private AppMediator appMediator;
  /**
   * Created on first use and then reused; the worker thread reads its getters after the dialog has
   * closed with OK.
   */
  private ForestMiyazakiSaveCorrespondDialog forestMiyazakiSaveCorrespondDialog;

  private int consecutive;

  public ForestMiyazakiSaveCorrespondAction(AppMediator appMediator)
  {
    super(MENU_NAME + "...");
    this.appMediator = appMediator;
  }

  public void actionPerformed(ActionEvent e)
  {
    // Runs before any early return so the inherited measurement state is fresh for this run.
    super.measureInitialize();

    SHPData[] shpDataArray = appMediator.getShpDataArray(false);
    if (shpDataArray == null)
    {
      appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
      return;
    }
    // Two layers is the minimum here; the dialog picks the new, old and cadastral roles from among
    // them.
    if (shpDataArray.length < 2)
    {
      appMediator.showWarningDialog(MENU_NAME, "小班と地籍のシェープファイルが必要です");
      return;
    }

    // Index i of this array matches index i of shpDataArray, because the indexes the dialog
    // returns are used directly on shpDataArray below.
    String[] fileNames = new String[shpDataArray.length];
    for (int i = 0; i < shpDataArray.length; i++)
    {
      fileNames[i] = shpDataArray[i].getFileName();
    }

    appMediator.popReportPanel();

    LandFrame landFrame = appMediator.getLandFrame();

    // Later runs only re-initialize the existing dialog, so its layer lists follow whatever shapes
    // are loaded now.
    if (forestMiyazakiSaveCorrespondDialog == null)
    {
      forestMiyazakiSaveCorrespondDialog = new ForestMiyazakiSaveCorrespondDialog(MENU_NAME, appMediator, landFrame);
      forestMiyazakiSaveCorrespondDialog.initialize(fileNames);
      forestMiyazakiSaveCorrespondDialog.pack();
      forestMiyazakiSaveCorrespondDialog.setLocationToCenter(landFrame);
    }
    else
    {
      forestMiyazakiSaveCorrespondDialog.initialize(fileNames);
    }

    forestMiyazakiSaveCorrespondDialog.show();
    // On cancel nothing is spawned and no file is touched.
    if (!forestMiyazakiSaveCorrespondDialog.isOK()) return;

    SHPData shpDataShouhanNew = shpDataArray[forestMiyazakiSaveCorrespondDialog.getIndexShouhanNew()];
    SHPData shpDataShouhanOld = shpDataArray[forestMiyazakiSaveCorrespondDialog.getIndexShouhanOld()];
    SHPData shpDataChiseki    = shpDataArray[forestMiyazakiSaveCorrespondDialog.getIndexChiseki()];

    appMediator.messageToStatusbar(null);

    // The long work runs off the event-dispatch thread that called actionPerformed, so the window
    // can repaint and show the monitor.
    spawn(shpDataShouhanNew, shpDataShouhanOld, shpDataChiseki);
  }

  //====================================================================
  // スレッド開始
  //====================================================================

  private void spawn(final SHPData shpDataShouhanNew, final SHPData shpDataShouhanOld, final SHPData shpDataChiseki)
  {
    Runnable runnable = new Runnable()
    {
      public void run()
      {
        process0(shpDataShouhanNew, shpDataShouhanOld, shpDataChiseki);
      }
    };
    (new Thread(runnable)).start();
  }

  private void process0(SHPData shpDataShouhanNew, SHPData shpDataShouhanOld, SHPData shpDataChiseki)
  {
    LandFrame landFrame = appMediator.getLandFrame();
    // The old cursor is restored in the finally block, whether process1 returns normally, runs out
    // of memory or throws.
    Cursor oldCursor = landFrame.getCursor();
    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

    // The monitor is given this action, whose measureCountAll and measureCountCurrent process3
    // updates and whose measureProcessDone the finally block sets.
    new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());

    try
    {
      process1(shpDataShouhanNew, shpDataShouhanOld, shpDataChiseki);
    }
    catch (OutOfMemoryError ex)
    {
      // After an out-of-memory error, the memory is released with System.gc before reporting.
      // Nothing is published to the check list and the screen is not redrawn.
      ex.printStackTrace();
      System.gc();
      LandReport landReport = appMediator.getLandReport();
      landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
      landReport.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
      return;
    }
    finally
    {
      landFrame.setCursor(oldCursor);
      // This is set on every exit path, including the out-of-memory return, so the monitor always
      // sees the end of the run.
      measureProcessDone = true;
    }
  }

  //====================================================================
  // メイン処理
  //====================================================================

  private void process1(SHPData shpDataShouhanNew, SHPData shpDataShouhanOld, SHPData shpDataChiseki)
  {
    Performance performance = new Performance();

    LandReport landReport = appMediator.getLandReport();
    landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
    appMediator.messageToStatusbar(MENU_NAME + "開始...");

    CheckInfo checkInfo = new CheckInfo(1000);

    process2(shpDataShouhanNew, shpDataShouhanOld, shpDataChiseki, checkInfo);

    // A canceled run still draws and reports below, but it leaves the existing check lists
    // untouched.
    if (measureCanceled)
    {
      landReport.report(Reportable.WARNING, "処理が途中でキャンセルされました");
    }
    else
    {
      // 事前にチェックリストをクリアする
      appMediator.setCheckInfoChecked2(null);
      appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);

      // The coordinate list panel is raised only when some entries were collected.
      if (checkInfo.size() > 0)
      {
        appMediator.popCoordListPanelChecked1();
      }
    }
    appMediator.updateDraw();
    appMediator.draw2D();

    performance.report(landReport);

    landReport.report(Reportable.REPORT, MENU_NAME + "終了");
    landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));

    appMediator.messageToStatusbar(MENU_NAME + "終了");
    appMediator.showReportLastRow();
  }

  private void process2(SHPData shpDataShouhanNew, SHPData shpDataShouhanOld, SHPData shpDataChiseki, CheckInfo checkInfo)
  {
    LandReport landReport = appMediator.getLandReport();
    // Every mismatch is reported before stopping, so one run lists all missing fields instead of
    // only the first.
    boolean check = true;

    String defineCsv = forestMiyazakiSaveCorrespondDialog.getDefineCsv();
    File defineCsvFile = new File(defineCsv);
    CSVData csvData = new CSVData();
    // If the definition file cannot be read, the run ends here and no output file is created.
    if (!csvData.readCsvFile(defineCsvFile.getAbsolutePath(), defineCsvFile.getName(), landReport))
    {
      return;
    }

    // 新小班
    {
      DBFData dbfData = shpDataShouhanNew.getDbfData();
      // These three "01" fields are required on the new layer whatever the definition says. Fields
      // with an "01" prefix are renamed per forest-book line by getChangeFieldName.
      if (!dbfData.hasFieldName("01森住大字"))
      {
        landReport.report(Reportable.WARNING, shpDataShouhanNew.getFileName() + "には[01森住大字]がありません");
        check = false;
      }
      if (!dbfData.hasFieldName("01森住字"))
      {
        landReport.report(Reportable.WARNING, shpDataShouhanNew.getFileName() + "には[01森住字]がありません");
        check = false;
      }
      if (!dbfData.hasFieldName("01所都道府"))
      {
        landReport.report(Reportable.WARNING, shpDataShouhanNew.getFileName() + "には[01所都道府]がありません");
        check = false;
      }

      int columnCount = csvData.getColumnCount(ROW_SHOUHAN_NEW);
      for (int col = 0; col < columnCount; col++)
      {
        String fieldName = csvData.getString(ROW_SHOUHAN_NEW, col);
        // Blank definition cells are not checked; they become empty columns in the output.
        if (fieldName == null || fieldName.length() <= 0) continue;
        if (!dbfData.hasFieldName(fieldName))
        {
          // Both the row and the column in the message are 1-based for the user, so CSV row index
          // 1 is reported as the second row.
          landReport.report(Reportable.WARNING, shpDataShouhanNew.getFileName() + "には定義ファイルの2行" + (col +1) + "列目のフィールド[" + fieldName + "]がありません");
          check = false;
        }
      }
    }

    // 旧小班
    {
      DBFData dbfData = shpDataShouhanOld.getDbfData();
      int columnCount = csvData.getColumnCount(ROW_SHOUHAN_OLD);
      for (int col = 0; col < columnCount; col++)
      {
        String fieldName = csvData.getString(ROW_SHOUHAN_OLD, col);
        if (fieldName == null || fieldName.length() <= 0) continue;
        if (!dbfData.hasFieldName(fieldName))
        {
          landReport.report(Reportable.WARNING, shpDataShouhanOld.getFileName() + "には定義ファイルの3行" + (col +1) + "列目のフィールド[" + fieldName + "]がありません");
          check = false;
        }
      }
    }

    // 地籍
    {
      DBFData dbfData = shpDataChiseki.getDbfData();
      int columnCount = csvData.getColumnCount(ROW_CHISEKI);
      for (int col = 0; col < columnCount; col++)
      {
        String fieldName = csvData.getString(ROW_CHISEKI, col);
        if (fieldName == null || fieldName.length() <= 0) continue;
        // These two pseudo-columns are derived in process4 from the owner-address field, so they
        // are not looked up in the DBF.
        if (fieldName.compareTo("所有者住所(都道府県)") == 0) continue;
        if (fieldName.compareTo("所有者住所(市町村)") == 0) continue;
        if (!dbfData.hasFieldName(fieldName))
        {
          landReport.report(Reportable.WARNING, shpDataChiseki.getFileName() + "には定義ファイルの4行" + (col +1) + "列目のフィールド[" + fieldName + "]がありません");
          check = false;
        }
      }
    }
    if (!check)
    {
      appMediator.showWarningDialog(MENU_NAME, defineCsv + "の定義と合わないフィールドがシェープファイルにあります");
      return;
    }

    // コードクラス生成
    ForestCode forestCode = new ForestCode(forestMiyazakiSaveCorrespondDialog.getCodePref(),
                                           forestMiyazakiSaveCorrespondDialog.getCodeCity(),
                                           forestMiyazakiSaveCorrespondDialog.getCodeBig(),
                                           forestMiyazakiSaveCorrespondDialog.getCodeSmall(),
                                           forestMiyazakiSaveCorrespondDialog.getKanjiKana(),
                                           null, null, null, null, null, null,
                                           landReport);
    // 旧小班の矩形チェッカー
    RectChecker rectCheckerShouhanOld = createRectCheckerShouhanOld(shpDataShouhanOld);
    // Null comes back only when the old layer has no record array; the warning dialog has already
    // been shown.
    if (rectCheckerShouhanOld == null) return;

    // 地籍の矩形チェッカー
    RectChecker rectCheckerChiseki = createRectCheckerChiseki(shpDataChiseki);
    if (rectCheckerChiseki == null) return;

    process3(shpDataShouhanNew, rectCheckerShouhanOld, rectCheckerChiseki, csvData, forestCode, checkInfo);
  }

  private void process3(SHPData shpDataShouhanNew, RectChecker rectCheckerShouhanOld, RectChecker rectCheckerChiseki,
                        CSVData csvData, ForestCode forestCode, CheckInfo checkInfo)
  {
    LandReport landReport = appMediator.getLandReport();
    // With no live new records, the method returns before opening the output files, so none are
    // written.
    SHPRecord[] recordArraySource = shpDataShouhanNew.getRecordArrayAlive();
    if (recordArraySource == null || recordArraySource.length == 0)
    {
      return;
    }

    SHPRecord[] recordArray = sortRecord(recordArraySource, shpDataShouhanNew);

    String outputCsv = forestMiyazakiSaveCorrespondDialog.getOutputCsv();
    // The SLK file sits beside the CSV with the same name and the extension changed to slk.
    String outputSlk = StringUtil.getChangedExtension(outputCsv, "slk");

    File csvFile = new File(outputCsv);
    File slkFile = new File(outputSlk);

    try
    {
      FileOutputStream fosCsv = new FileOutputStream(csvFile);
      FileOutputStream fosSlk = new FileOutputStream(slkFile);
      BufferedOutputStream bosCsv = new BufferedOutputStream(fosCsv);
      BufferedOutputStream bosSlk = new BufferedOutputStream(fosSlk);
      PrintStream psCsv = new PrintStream(bosCsv);
      PrintStream psSlk = new PrintStream(bosSlk);

      // The SLK ID record has to come before any cell record.
      SLKWriteUtil.writeID(psSlk, "WelraTro3D-SHP-D");

      StringBuffer sb = new StringBuffer(10000);

      int columnCount = csvData.getColumnCount(ROW_TITLE);
      // The leading comma leaves the first CSV column empty for the row labels. For the same
      // reason the SLK titles are shifted to col + 1, since column 0 holds the labels.
      sb.append(",");
      for (int col = 0; col < columnCount; col++)
      {
        String title = csvData.getString(ROW_TITLE, col);
        // A null title still gets its separator, so the later columns stay aligned with the
        // definition.
        if (title != null)
        {
          sb.append(title);
          SLKWriteUtil.writeCell(psSlk, ROW_TITLE, col + 1, title);
        }
        if (col < columnCount - 1) sb.append(',');
      }
      psCsv.println(sb.toString());

      // Each process4 call fills three SLK rows: new, old and cadastral. Record 0 uses rows 1 to 3
      // and the next call starts at row 4.
      int row = ROW_TITLE + 1;

      // Progress counts polygons, not forest-book lines, so a record with several lines advances
      // the bar once.
      measureCountAll = recordArray.length;
      for (int i = 0; i < recordArray.length; i++)
      {
        measureCountCurrent = i;

        process4(row, recordArray[i], 1, rectCheckerShouhanOld, rectCheckerChiseki, csvData, forestCode, psCsv, psSlk, checkInfo);
        // A canceled run still reaches writeEnd and close, and the files keep the rows written so
        // far.
        if (measureCanceled) break;

        row += 3;

        // A value of 0 or 1 yields only sequence 1. For example, 3 yields sequences 1, 2 and 3,
        // which is nine rows starting at the first row.
        int multiRow = recordArray[i].getAttributeInt("森林簿行数");
        if (multiRow >= 2)
        {
          for (int sequence = 2; sequence <= multiRow; sequence++)
          {
            process4(row, recordArray[i], sequence, rectCheckerShouhanOld, rectCheckerChiseki, csvData, forestCode, psCsv, psSlk, checkInfo);
            if (measureCanceled) break;

            row += 3;
          }
        }
      }
      SLKWriteUtil.writeEnd(psSlk);

      psCsv.close();
      psSlk.close();

      landReport.report(Reportable.REPORT, csvFile.getAbsolutePath() + "を保存しました");
      landReport.report(Reportable.REPORT, slkFile.getAbsolutePath() + "を保存しました");
    }
    catch (FileNotFoundException ex)
    {
      landReport.report(Reportable.WARNING, csvFile.getAbsolutePath() + "を開くことができません");
    }
    catch (IOException ex)
    {
      landReport.report(Reportable.WARNING, csvFile.getAbsolutePath() + "の書き出しでエラーが発生しました");
    }
  }

  private void process4(int row, SHPRecord recordShouhanNew, int recordSequence,
                        RectChecker rectCheckerShouhanOld, RectChecker rectCheckerChiseki,
                        CSVData csvData, ForestCode forestCode, PrintStream psCsv, PrintStream psSlk, CheckInfo checkInfo)
  {
    LandReport landReport = appMediator.getLandReport();
    // The old record is located by the new polygon's interior point and is looked up again on each
    // forest-book sequence.
    SHPRecord recordShouhanOld = searchShouhanOld(recordShouhanNew, rectCheckerShouhanOld);

    // For example, sequence 1 gives "01", so the first label reads 新小班01.
    String sequenceStr = Fmt.fmtZero(recordSequence, 2);

    psCsv.print("新小班" + sequenceStr + ",");
    SLKWriteUtil.writeCell(psSlk, row, 0, "新小班" + sequenceStr);

    String fieldNameNew, fieldNameOld = null, s1, s2;
    int columnCount = csvData.getColumnCount(ROW_SHOUHAN_NEW);
    for (int col = 0; col < columnCount; col++)
    {
      s1 = csvData.getString(ROW_SHOUHAN_NEW, col);
      if (s1 != null && s1.length() > 0)
      {
        // The same definition name maps to the sequence's own field, so a name "01X" is read as
        // "02X" for sequence 2.
        fieldNameNew = getChangeFieldName(s1, recordSequence);
        if (recordShouhanNew.hasFieldName(fieldNameNew))
        {
          s1 = recordShouhanNew.getAttributeString(fieldNameNew);
          if (s1 != null && s1.length() > 0)
          {
            // The new value is compared with the old record's field of the same new-layer name. A
            // difference, or no old record at all, appends "*": new "12" with old "13" prints
            // "12*", while equal values print "12".
            if (recordShouhanOld != null) s2 = recordShouhanOld.getAttributeString(fieldNameNew);
            else s2 = "";
            if (s2 == null) s2 = "";

              if (s1.compareTo(s2) != 0) s2 = "*";
            else s2 = "";

            psCsv.print(s1 + s2);
            SLKWriteUtil.writeCell(psSlk, row, col + 1, s1 + s2);
          }
        }
      }
      if (col < columnCount - 1) psCsv.print(',');
    }
    psCsv.println();

    row++;
    psCsv.print("旧小班" + sequenceStr + ",");
    SLKWriteUtil.writeCell(psSlk, row, 0, "旧小班" + sequenceStr);

    // Without a matching old polygon this row holds only its label, and the CSV row has no
    // separators after it.
    if (recordShouhanOld != null)
    {
      columnCount = csvData.getColumnCount(ROW_SHOUHAN_OLD);
      for (int col = 0; col < columnCount; col++)
      {
        fieldNameOld = csvData.getString(ROW_SHOUHAN_OLD, col);
        if (fieldNameOld != null && fieldNameOld.length() > 0)
        {
          fieldNameOld = getChangeFieldName(fieldNameOld, recordSequence);
          if (recordShouhanOld.hasFieldName(fieldNameOld))
          {
            s1 = recordShouhanOld.getAttributeString(fieldNameOld);
            if (s1 != null && s1.length() > 0)
            {
              psCsv.print(s1);
              SLKWriteUtil.writeCell(psSlk, row, col + 1, s1);
            }
          }
        }
        if (col < columnCount - 1) psCsv.print(',');
      }
    }
    psCsv.println();

    row++;
    psCsv.print("地籍,");
    SLKWriteUtil.writeCell(psSlk, row, 0, "地籍");

    SHPRecord recordChiseki = searchChiseki(recordShouhanNew, rectCheckerChiseki);
    if (recordChiseki != null)
    {
      columnCount = csvData.getColumnCount(ROW_CHISEKI);
      // These values carry over between columns of one row, so the definition must list the
      // prefecture pseudo-column before the city one, and 大字名称 before 小字名称.
      String tDaiji = null;
      int tPref = -1;
      for (int col = 0; col < columnCount; col++)
      {
        fieldNameNew = csvData.getString(ROW_CHISEKI, col);
        s1 = null;
        if (fieldNameNew != null && fieldNameNew.length() > 0)
        {
          // The prefecture column holds the numeric code resolved from the owner address; an
          // unresolved address leaves the cell blank.
          if (fieldNameNew.compareTo("所有者住所(都道府県)") == 0)
          {
            s1 = recordChiseki.getAttributeString("所有者住所");
            if (s1 != null && s1.length() > 0)
            {
              tPref = forestCode.getPrefectureCode(s1, landReport);
              if (Prefecture.isPrefectureCode(tPref)) s1 = Integer.toString(tPref);
              else s1 = null;
            }
          }
          else if (fieldNameNew.compareTo("所有者住所(市町村)") == 0)
          {
            // 45: 宮崎県の都道府県コード
            if (tPref == 45)
            {
              // Any other prefecture leaves the city column blank even when an address exists.
              s1 = recordChiseki.getAttributeString("所有者住所");
              if (s1 != null && s1.length() > 0)
              {
                int tCity = forestCode.getCityCode(s1, landReport);
                // Only a positive city code is written; zero or less leaves the cell empty.
                if (tCity > 0) s1 = Integer.toString(tCity);
                else s1 = null;
              }
            }
          }
          else
          {
            s1 = recordChiseki.getAttributeString(fieldNameNew);
            if (fieldNameNew.compareTo("大字名称") == 0)
            {
              // The raw 大字 name is kept before it is replaced by its code, because the 小字 lookup
              // needs the name, not the code.
              tDaiji = s1;
              s1 = convertToBigCode(s1, forestCode);
            }
            else if (fieldNameNew.compareTo("小字名称") == 0)
            {
              s1 = convertToSmallKatakana(tDaiji, s1, forestCode);
            }
            else if (fieldNameNew.compareTo("所有者名") == 0)
            {
              s1 = convertToOwnerKatakana(s1, forestCode);
            }
          }
        }
        // Null or empty values leave a blank cell, and the comma below keeps the later columns in
        // place.
        if (s1 != null && s1.length() > 0)
        {
          psCsv.print(s1);
          SLKWriteUtil.writeCell(psSlk, row, col + 1, s1);
        }
        if (col < columnCount - 1) psCsv.print(',');
      }
    }
    psCsv.println();
  }

  //--------------------------------------------------------------------
  // 旧小班レコード取得
  //--------------------------------------------------------------------

  private SHPRecord searchShouhanOld(SHPRecord recordShouhanNew, RectChecker rectCheckerShouhanOld)
  {
    // A record without an interior point has no old match, so its old row stays empty.
    Point3d insidePoint = recordShouhanNew.getInsidePoint();
    if (insidePoint == null) return null;

    // 矩形チェッカーでリストを取得
    ArrayList<Rect2s> list = new ArrayList<Rect2s>(10);
    // The rectangle index only narrows the candidates by bounding box; the exact test follows.
    int count = rectCheckerShouhanOld.getRectByPoint(insidePoint.x, insidePoint.y, list);

    SHPRecord recordShouhanOld;
    for (int i = 0; i < count; i++)
    {
      recordShouhanOld = (SHPRecord)list.get(i).getSource();
      // The first candidate whose polygon contains the point wins, so with overlapping polygons
      // the result depends on candidate order.
      if (recordShouhanOld.isInsideAngle(insidePoint.x, insidePoint.y, false))
      {
        return recordShouhanOld;
      }
    }

    return null;
  }

  //--------------------------------------------------------------------
  // 地籍レコード取得
  //--------------------------------------------------------------------

  private SHPRecord searchChiseki(SHPRecord recordShouhanNew, RectChecker rectCheckerChiseki)
  {
    // The same interior-point lookup as for the old layer, run against the cadastral index.
    Point3d insidePoint = recordShouhanNew.getInsidePoint();
    if (insidePoint == null) return null;

    // 矩形チェッカーでリストを取得
    ArrayList<Rect2s> list = new ArrayList<Rect2s>(10);
    int count = rectCheckerChiseki.getRectByPoint(insidePoint.x, insidePoint.y, list);

    SHPRecord recordChiseki;
    for (int i = 0; i < count; i++)
    {
      recordChiseki = (SHPRecord)list.get(i).getSource();
      // Returns the first cadastral polygon that contains the point, or null when none does; in
      // that case the cadastral row keeps only its label.
      if (recordChiseki.isInsideAngle(insidePoint.x, insidePoint.y, false))
      {
        return recordChiseki;
      }
    }

    return null;
  }

  private RectChecker createRectCheckerShouhanOld(SHPData shpDataShouhanOld)
  {
    SHPRecord[] recordArraySource = shpDataShouhanOld.getRecordArrayAlive();
    if (recordArraySource == null)
    {
      // Only a null array stops here. An empty array builds an empty index, and every lookup in it
      // then finds nothing.
      appMediator.showWarningDialog(MENU_NAME, "旧小班のポリゴンがありません");
      return null;
    }

    // A clone is passed, so the layer's own rectangle object is not shared with the checker.
    Rect2d fileRect = (Rect2d)shpDataShouhanOld.getFileRect().clone();
    // テーブルベースの矩形チェッカー
    RectChecker rectChecker = new RectChecker(fileRect, recordArraySource.length, RECTANGLE_PER_TILE);
    Rect2d wkRect = new Rect2d();
    for (int i = 0; i < recordArraySource.length; i++)
    {
      // The work rectangle is reused for each record, and addRect receives its four coordinates by
      // value. The record itself is stored as the source that the search methods read back.
      recordArraySource[i].getRectangle(wkRect);
      rectChecker.addRect(wkRect.minX, wkRect.minY, wkRect.maxX, wkRect.maxY, recordArraySource[i]);
    }

    return rectChecker;
  }

  private RectChecker createRectCheckerChiseki(SHPData shpDataChiseki)
  {
    SHPRecord[] recordArraySource = shpDataChiseki.getRecordArrayAlive();
    if (recordArraySource == null)
    {
      // Returning null makes process2 stop before any output file is opened.
      appMediator.showWarningDialog(MENU_NAME, "地籍のポリゴンがありません");
      return null;
    }

    // The index covers the whole cadastral file extent and is sized by the number of live records.
    Rect2d fileRect = (Rect2d)shpDataChiseki.getFileRect().clone();
    // テーブルベースの矩形チェッカー
    RectChecker rectChecker = new RectChecker(fileRect, recordArraySource.length, RECTANGLE_PER_TILE);
    Rect2d wkRect = new Rect2d();
    for (int i = 0; i < recordArraySource.length; i++)
    {
      recordArraySource[i].getRectangle(wkRect);
      rectChecker.addRect(wkRect.minX, wkRect.minY, wkRect.maxX, wkRect.maxY, recordArraySource[i]);
    }

    return rectChecker;
  }

  private SHPRecord[] sortRecord(SHPRecord[] recordArraySource, SHPData shpDataShouhanNew)
  {
    if (recordArraySource == null) return null;
    // Arrays of zero or one record are returned as they are, with no key built.
    if (recordArraySource.length <= 1) return recordArraySource;

    // 並べ替えはSortString
    // RINPAN + SHOKIGOU + SHONO + SHOEDA
    int len0, len1, len2, len3;

    len0 = shpDataShouhanNew.getDbfData().getFieldLength(FIELD_NAME_RINPAN);
    len1 = shpDataShouhanNew.getDbfData().getFieldLength(FIELD_NAME_SHOKIGOU);
    len2 = shpDataShouhanNew.getDbfData().getFieldLength(FIELD_NAME_SHONO);
    len3 = shpDataShouhanNew.getDbfData().getFieldLength(FIELD_NAME_SHOEDA);

    int size = recordArraySource.length;
    SortString[] sortString = new SortString[size];
    String s0, s1, s2, s3;
    for (int i = 0; i < size; i++)
    {
      // The numeric parts are zero-padded to their DBF field widths so that a string compare gives
      // numeric order. For example, RINPAN 12 with width 4 gives "0012" and sorts before "0103".
      s0 = Fmt.fmtZero(recordArraySource[i].getAttributeInt(FIELD_NAME_RINPAN), len0);
      s1 = recordArraySource[i].getAttributeString(FIELD_NAME_SHOKIGOU);
      s2 = Fmt.fmtZero(recordArraySource[i].getAttributeInt(FIELD_NAME_SHONO), len2);
      s3 = Fmt.fmtZero(recordArraySource[i].getAttributeInt(FIELD_NAME_SHOEDA), len3);
      sortString[i] = new SortString(s0 + s1 + s2 + s3, recordArraySource[i]);
    }
    // The sort for object arrays is stable, so records with equal keys keep their original order.
    java.util.Arrays.sort(sortString);

    SHPRecord[] recordArray = new SHPRecord[size];
    for (int i = 0; i < size; i++)
    {
      recordArray[i] = (SHPRecord)sortString[i].getObject();
    }
    return recordArray;
  }

  private String convertToBigCode(String tDaiji, ForestCode forestCode)
  {
    // A positive code becomes its decimal string; anything else yields an empty cell.
    int tCode = forestCode.getBigCodeFromName(tDaiji, appMediator.getLandReport());
    if (tCode > 0)
    {
      return Integer.toString(tCode);
    }
    return "";
  }

  private String convertToSmallKatakana(String tDaiji, String tKanji, ForestCode forestCode)
  {
    LandReport landReport = appMediator.getLandReport();

    // The 小字 reading is looked up together with the 大字 name read earlier in the same row; without
    // that name the cell is blank.
    if (tDaiji == null || tDaiji.length() == 0) return ""; // 大字がないと表記できない

    String tKatakana = forestCode.getSmallKatakana(tDaiji, tKanji);
    if (tKatakana != null) return tKatakana;

    return "";
  }

  private String convertToOwnerKatakana(String tKanji, ForestCode forestCode)
  {
    if (tKanji == null || tKanji.length() == 0) return "";

    // A null from the lookup becomes an empty string, so the caller writes a blank cell.
    String tKatakana = forestCode.getKatakana(tKanji);
    if (tKatakana != null) return tKatakana;

    return "";
  }

  private String getChangeFieldName(String fieldNameNew, int sequence)
  {
    // The first forest-book line uses the names exactly as defined.
    if (sequence < 2) return fieldNameNew;

    if (fieldNameNew == null) return fieldNameNew;
    int len = fieldNameNew.length();
    if (len < 2) return fieldNameNew;

    // Only names starting with "01" are renamed. For example, "01森住大字" with sequence 3 becomes
    // "03森住大字", while other names stay the same for every sequence.
    if (fieldNameNew.charAt(0) == '0' && fieldNameNew.charAt(1) == '1')
    {
      return Fmt.fmtZero(sequence, 2) + fieldNameNew.substring(2, len);
    }

    return fieldNameNew;
  }

}
