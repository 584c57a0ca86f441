/*
 * Lets the user pick a CSV or DAT file, then on a separate thread reads it, matches each data row
 * against elements of the DM data already open, and loads the results into a checked list, a map
 * range rectangle and a reference point. actionPerformed builds the file chooser and its accessory
 * panel once and reuses them, then calls spawn, whose thread runs process0. process0 wraps
 * process1 with cursor, status bar and report handling. process1 calls process2, which reads the
 * file and dispatches on the panel's type, then publishes the result. The process steps read
 * dmCsvToCheckedListPanel, which is set only in actionPerformed, so that must run first.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVFileFilter;
import ixdefen.file.dat.DATFileFilter;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.SwingUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * <p>CSV形式ファイル参照アクション(csvファイル)</p>
 * 
 */
public class DMCsvToCheckedListAction extends AbstractAction {

  private static final long serialVersionUID = 1L;

  // 本クラス固有
  private static final String MENU_NAME = "CSV形式のファイル参照";

  /** CSVアクションパネル */
  private DMCsvToCheckedListPanel dmCsvToCheckedListPanel;

  /** アプリメディエータ */
  private AppMediator appMediator;

  /** ファイルチューザー 1個所で生成し使いまわし */
  private JFileChooser jFileChooser;

  /**
   * コンストラクタ
   * @param appMediator アプリメディエータ
   */
  public DMCsvToCheckedListAction(final AppMediator appMediator) {
    // The menu label is MENU_NAME followed by "...", so the status bar text in process0 uses the
    // bare name.
    super(MENU_NAME + "...");
    this.appMediator = appMediator;
  }

  /*
   * (非 Javadoc)
   * @see
   * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(final ActionEvent e) {
    // The chooser and panel are created on the first click only, so the directory, filter and
    // panel settings chosen there are kept for later invocations.
    if (jFileChooser == null) {
      //
      // ファイル選択ダイアログにアクセサリパネル付与
      //
      jFileChooser = new JFileChooser();
      // ファイル選択ダイアログの高さを増加
      SwingUtil.increaseFileChooserHeight(jFileChooser);
      // Uses the same 36 as the setDirectory call after selection, so both read and write the same
      // stored directory entry.
      appMediator.updateCurrentDirectory(jFileChooser, 36);
      jFileChooser.setFileFilter(new DATFileFilter());
      // The second setFileFilter call replaces the first as the active filter, so the dialog opens
      // with the CSV filter selected.
      jFileChooser.setFileFilter(new CSVFileFilter());
      dmCsvToCheckedListPanel = new DMCsvToCheckedListPanel(
        MENU_NAME);
      // The panel is initialized before it becomes the accessory, so its controls are ready when
      // the dialog first shows.
      dmCsvToCheckedListPanel.initialize();
      jFileChooser.setAccessory(dmCsvToCheckedListPanel);
    }

    LandFrame landFrame = appMediator.getLandFrame();
    // ファイル選択ダイアログ表示
    int returnVal = jFileChooser.showOpenDialog(landFrame);
    // Cancel and error both return here without touching the panel, ini or directory.
    if (returnVal != JFileChooser.APPROVE_OPTION) {
      // 選択されなかった場合。何もしないで復帰。
      return;
    }

    final File fileOpenCsv = jFileChooser.getSelectedFile();
    if (fileOpenCsv == null) {
      return;
    }

    // ini更新
    dmCsvToCheckedListPanel.updateIni(false);
    // Panel settings and the chosen directory are stored before the reading starts, so they are
    // kept even if reading fails.
    appMediator.setDirectory(fileOpenCsv, 36, "csv");
    // Reading runs off the event thread, so the dialog closes and the frame can repaint while a
    // large file is processed.
    spawn(fileOpenCsv);
  }

  /**
   * 処理を実行する。
   * @param fileOpenCsv 読み込むファイル
   */
  private void spawn(final File fileOpenCsv) {
    // 実行する処理を定義
    Runnable runnable = new Runnable() {
      public void run() {
        process0(fileOpenCsv);
      }
    };
    // 定義した処理を起動
    Thread thread = new Thread(runnable);
    // Each approved selection starts a new thread; spawn itself does not wait for or check an
    // earlier run.
    thread.start();
  }

  /**
   * DMデータ処理(読み込み+表示)
   * @param fileOpenCsv 読み込むファイル
   */
  private void process0(final File fileOpenCsv) {
    // Created before any work so that the memory figures reported in the finally block cover the
    // whole read.
    Performance performance = new Performance();

    LandReport landReport = appMediator.getLandReport();
    String memoryInformation = performance.getMemoryInformation(false);
    landReport.report(Reportable.SEPARATOR, memoryInformation);
    LandStatusBar landStatusBar = appMediator.getLandStatusBar();
    landStatusBar.message("参照 " + fileOpenCsv.getName() + "...");

    LandFrame landFrame = appMediator.getLandFrame();
    // クリック時のカーソルを取っておき砂時計カーソルに変更
    Cursor csr = landFrame.getCursor();
    // The original cursor is saved here and restored in finally, which also runs after the early
    // returns in both catch blocks.
    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

    // ファイル読み込み
    try {
      // ファイル読み込み本処理
      process1(fileOpenCsv);
    } catch (OutOfMemoryError ex) {
      // 例外処理
      System.gc();
      // After the warning, the finally block still restores the cursor and writes the closing
      // status and memory report.
      landReport.report(Reportable.WARNING,
        "メモリ不足でファイル読み込み処理を中断しました");
      landReport.report(Reportable.SEPARATOR, null);
      return;
    } catch (Exception ex) {
      // Other exceptions only print a stack trace; nothing is written to the report apart from the
      // closing lines from finally.
      ex.printStackTrace();
      return;
    } finally {
      landFrame.setCursor(csr);
      // MENU_NAME and the file name are joined with no separator.
      landStatusBar.message(MENU_NAME + fileOpenCsv.getName() + " 終了"
        + " (" + performance.getMemoryInformation(true) + ")");
      landReport.report(Reportable.SEPARATOR, null);
      performance.report(landReport);
      landReport.report(Reportable.SEPARATOR,
          performance.getMemoryInformation(true));
      appMediator.showReportLastRow();
    }
  }

  /**
   * DMデータ処理1(読み込み+表示)
   * @param fileOpenCsv 読み込むファイル
   */
  private void process1(final File fileOpenCsv) {
    // レポート
    LandReport landReport = appMediator.getLandReport();
    // Shows the report panel before reading, so warnings from the row checks appear as they are
    // written.
    appMediator.popReportPanel();
    // 読み込みファイル機能情報
    Util.reportFileInfo(fileOpenCsv, landReport);

    // CSV処理
    CheckInfo checkInfo = process2(fileOpenCsv, true, appMediator);

    // 範囲図枠表示
    if (checkInfo != null && checkInfo.size() > 0) {
      // The rectangle comes from the entries already collected, so it exists only for a non-empty
      // result.
      Rect3d rect3d = checkInfo.getRect3d();
      // Without a valid Z range both bounds become -999.0, the same value process3Type1 stores
      // when no elevation is found.
      if (!rect3d.isValidZ()) {
        rect3d.minZ = -999.0;
        rect3d.maxZ = -999.0;
      }
      // 範囲図枠表示用リスト
      appMediator.getTrunkScene().addMapRectangle(rect3d, false);
    }

    // リスト設定
    if (appMediator.hasCheckedPanel()) {
      // 第1リスト
      appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
      // リストオープン
      if (checkInfo != null && checkInfo.size() > 0) {
        // The checked-panel flag chooses the target list; the list opens only when there is at
        // least one entry, but the list is set even for null.
        appMediator.popCoordListPanelChecked1();
      }
    } else {
      // 第2リスト
      appMediator.setCheckInfoChecked2(checkInfo);
      // リストオープン
      if (checkInfo != null && checkInfo.size() > 0) {
        appMediator.popCoordListPanelChecked2();
      }
    }

    // 画像処理用基準座標
    int panelIndex = appMediator.getPanelIndex(-1);
    // The same non-empty test as above, so a failed read or an empty match leaves the reference
    // point and view unchanged.
    if (checkInfo != null && checkInfo.size() > 0) {
      // 最初の1つを基準座標に決める
      Point3d refPoint3d = appMediator.getReferencePoint(panelIndex);
      // A reference point that is already set is kept; only when none exists does the first
      // entry's point become the reference.
      if (refPoint3d == null) {
        refPoint3d = checkInfo.getCheckSet(0).getPoint3d();
        appMediator.updateRefCoord(refPoint3d, 0, panelIndex);
      }
      // 表示
      if (appMediator.isView3D()) {
        // Read again because updateRefCoord above may have set it; if still null, the scene centre
        // is used.
        refPoint3d = appMediator.getReferencePoint(panelIndex);
        if (refPoint3d == null) {
          refPoint3d = appMediator.getTrunkScene().getCenter();
          appMediator.updateRefCoord(refPoint3d, 0, panelIndex);
        }
      } else {
        // In 2D the view is redrawn here, while the 3D branch only adjusts the reference point.
        appMediator.draw2D();
      }
    }

    // メモリ情報
    appMediator.updateMemoryStatus();
  }

  /**
   * DMデータ処理2(読み込み)
   * @param csvFile csvファイル
   * @param isFirst 1回目の読み込みの場合はtrue
   * @param appMediator アプリメディエータ
   * @return チェック情報
   */
  private CheckInfo process2(final File csvFile, final boolean isFirst,
      final AppMediator appMediator) {

    LandReport landReport = appMediator.getLandReport();

    // ファイル読み込み処理
    String fileName = csvFile.getAbsolutePath();
    CSVData csvData = new CSVData();
    // A false return means reading failed, and process1 then treats the null result like an empty
    // list.
    if (!csvData.readCsvFile(fileName, csvFile.getName(), landReport)) {
      // 読み込みエラー(エラーメッセージは出力済)
      return null;
    }
    // Returns null for a file with no rows, so neither matching routine runs on empty data.
    if (csvData.getRowCount() <= 0) {
      // No Date
      return null;
    }

    CheckInfo retVal = null;
    // isType0 is checked first, so it wins if both types report true; if neither does, the error
    // is logged and null is returned.
    if (dmCsvToCheckedListPanel.isType0()) {
      // タイプ0の場合
      retVal = process3Type0(csvData);
    } else if (dmCsvToCheckedListPanel.isType1()) {
      // タイプ1の場合
      retVal = process3Type1(csvData);
    } else {
      ErrorLog.println(
        "DMCsvToCheckedListAction::process2 unknown type");
    }
    return retVal;
  }

  /**
   * DMデータ処理3(形式0。図面名と要素識別番号を使うタイプ)
   * @param csvData CSVデータ
   * @return チェック情報
   */
  private CheckInfo process3Type0(final CSVData csvData) {
    LandReport landReport = appMediator.getLandReport();

    // 開いているDMデータの要素を取得
    DMData[] dmDataArray = appMediator.getDmDataArray();
    // Type 0 needs DM data already loaded, since every row is looked up by the sheet number of an
    // open file.
    if (dmDataArray == null || dmDataArray.length == 0) {
      appMediator.showWarningDialog("DMデータファイルがよみこまれていません");
      return null;
    }

    // DMデータの図郭副番リスト=キー
    HashMap<String, DMData> dmDataMap
    = new HashMap<String, DMData>(dmDataArray.length);

    // Keys are sheet numbers with trailing spaces removed; blank ones are skipped, and for
    // duplicate keys the later array entry replaces the earlier.
    for (int i = 0; i < dmDataArray.length; i++) {
      // 末尾空白詰める
      String sheetNumber = StringUtil.removeLastSpace(
          dmDataArray[i].getSheetNumber());
      if (sheetNumber != null && sheetNumber.length() > 0) {
        dmDataMap.put(sheetNumber, dmDataArray[i]);
      }
    }
    // Reached when every open file has a blank sheet number, so no row could ever match.
    if (dmDataMap.isEmpty()) {
      // エラー
      appMediator.showWarningDialog("開いているDMデータに図郭識別番号が設定されていません");
      return null;
    }

    // ログ
    Object[] sheetNumberList = dmDataMap.keySet().toArray();
    // Sorted only so the logged list of sheet numbers is in a stable order.
    Arrays.sort(sheetNumberList);
    for (int i = 0; i < sheetNumberList.length; i++) {
      landReport.report(Reportable.REPORT,
          "開いているDMの図郭識別番号=「" + sheetNumberList[i] + "」");
    }

    ///////////////////////////////////////
    // 本処理
    ///////////////////////////////////////
    // CheckInfo
    int ce = csvData.getRowCount();
    // Row count is only the initial capacity; fewer entries are added when rows are skipped.
    CheckInfo checkInfo = new CheckInfo(ce);
    // No.
    int number = 0;
    // Starts at 1, so row 0 is treated as a header and never matched.
    for (int i = 1; i < ce; i++) {
      // Uses zero-based columns 4, 5 and 6; the warnings print them one-based as columns 5 to 7,
      // and rows as i + 1.
      if (csvData.getColumnCount(i) < 7) {
        // 列数が 7 より少ない場合(後ろ3つ以外)は対象外
        continue;
      }
      String sheetNumber = csvData.getString(i, 4);
      if (sheetNumber == null || sheetNumber.length() == 0) {
        // No date
        continue;
      }
      String classCodeStr = csvData.getString(i, 5);
      if (classCodeStr == null || classCodeStr.length() == 0) {
        // No date
        continue;
      }
      String recogNumberStr = csvData.getString(i, 6);
      if (recogNumberStr == null || recogNumberStr.length() == 0) {
        // No date
        continue;
      }
      // The CSV value is looked up as read, while the map keys had trailing spaces removed, so
      // "AB1 " in the CSV would not match a sheet stored as "AB1".
      DMData dmData = dmDataMap.get(sheetNumber);
      if (dmData == null) {
        // エラー
        landReport.report(Reportable.WARNING
            , csvData.getFullName()
            + "の" + (i + 1) + "行5列の図面名「" + sheetNumber + "」のDMデータがありません");
        continue;
      }
      if (!StringUtil.isIntegerNumber(classCodeStr)) {
        // エラー
        landReport.report(Reportable.WARNING
            , csvData.getFullName()
            + "の" + (i + 1) + "行6列の分類コード「" + classCodeStr + "」が整数ではありません");
        continue;
      }
      if (!StringUtil.isIntegerNumber(recogNumberStr)) {
        // エラー
        landReport.report(Reportable.WARNING
            , csvData.getFullName()
            + "の" + (i + 1) + "行7列の要素識別番号「" + recogNumberStr + "」が整数ではありません");
        continue;
      }
      // 要素探索
      int classCode = StringUtil.parseInt(classCodeStr);
      // 要素識別番号
      int recogNumberInt = StringUtil.parseInt(recogNumberStr);
      // Linear search for the first element with the same class code whose recognition number
      // parses to the same integer, so "007" matches a CSV value of "7"; elements without a
      // recognition number are skipped.
      DMElem dmElem = null;
      DMElem[] dmElemArray = dmData.getDmElemArray();
      if (dmElemArray != null) {
        for (int j = 0; j < dmElemArray.length; j++) {
          int elemClassCode = dmElemArray[j].getClassCode();
          if (elemClassCode != classCode) {
            continue;
          }
          String elemRecogNumberStr = dmElemArray[j].getRecogNumber();
          if (elemRecogNumberStr == null) {
            continue;
          }
          int elemRecogNumberInt = StringUtil.parseInt(elemRecogNumberStr);
          if (recogNumberInt != elemRecogNumberInt) {
            continue;
          }
          dmElem = dmElemArray[j];
          break;
        }
      }
      if (dmElem != null)  {
        // 探索できた場合
        String[] line = csvData.getString(i);
        // 後述表示用文字列
        String str = "";
        // Each field is wrapped in 「」 with nulls shown as empty, e.g. a row a,,b gives 「a」「」「b」.
        for (int j = 0; j < line.length; j++) {
          // nullの時は空文字に変換
          String elem = line[j] != null ? line[j] : "";
          str += "「" + elem + "」";
        }
        // 内部に取り込む座標
        Point3d coord3d = null;
        // A polyline gives getReferPoint(true) and a tuple gives getReferPoint(); any other
        // element kind is stored with a null coordinate.
        if (dmElem instanceof DMPolyline) {
          coord3d = ((DMPolyline) dmElem).getReferPoint(true);
        } else if (dmElem instanceof DMTuple) {
          coord3d = ((DMTuple) dmElem).getReferPoint();
        }
        // Counted only for matched rows, so the numbers run 1..n without gaps even when rows are
        // skipped.
        number++;
        checkInfo.addInfo(number, str, dmElem, coord3d);
      } else {
        // 要素が存在しない場合
        landReport.report(Reportable.WARNING
            , csvData.getFullName()
            + "の" + (i + 1) + "行の図面名「" + sheetNumber + "」、要素識別番号="
            + recogNumberInt + "に対応する要素がありません");
      }
    }
    return checkInfo;
  }

  /**
   * DMデータ処理4(形式1。平面直角座標を使うタイプ)
   * @param csvData CSVデータ
   * @return チェック情報
   */
  private CheckInfo process3Type1(final CSVData csvData) {

    // 開いているDMデータの要素を取得
    DMData[] dmDataArray = appMediator.getDmDataArray();

    ///////////////////////////////////////
    // 本処理
    ///////////////////////////////////////
    // CheckInfo
    int ce = csvData.getRowCount();
    CheckInfo checkInfo = new CheckInfo(ce);
    // No.
    int number = 0;
    // Row 0 is skipped as a header here too; six columns are required although only columns 0 to 3
    // are read.
    for (int i = 1; i < ce; i++) {
      if (csvData.getColumnCount(i) < 6) {
        // 列数が 6 より少ない場合は対象外
        continue;
      }
      // 分類コード
      String classCodeStr = csvData.getString(i, 0);
      if (classCodeStr == null || classCodeStr.length() == 0) {
        continue;
      }
      // Unlike type 0, rows with a missing or non-numeric value are skipped without a warning.
      if (!StringUtil.isIntegerNumber(classCodeStr)) {
        continue;
      }
      // 分類コードを整数に変換
      int classCodeInt = StringUtil.parseInt(classCodeStr);
      // x座標
      String xCoordStr = csvData.getString(i, 1);
      if (xCoordStr == null || xCoordStr.length() == 0) {
        continue;
      }
      if (!StringUtil.isNumber(xCoordStr)) {
        continue;
      }
      double xCoord = StringUtil.parseDouble(xCoordStr);
      // y座標
      String yCoordStr = csvData.getString(i, 2);
      if (yCoordStr == null || yCoordStr.length() == 0) {
        continue;
      }
      if (!StringUtil.isNumber(yCoordStr)) {
        continue;
      }
      double yCoord = StringUtil.parseDouble(yCoordStr);
      // z座標
      String zCoordStr = csvData.getString(i, 3);
      if (zCoordStr == null || zCoordStr.length() == 0) {
        continue;
      }
      if (!StringUtil.isNumber(zCoordStr)) {
        continue;
      }
      // The parsed Z is not kept; column 3 only has to be numeric, and the stored Z comes from the
      // matched element or stays -999.0.
      StringUtil.parseDouble(zCoordStr);

      // Z座標 存在しない場合
      double zCoord = -999.0;

      // 要素探索
      DMElem dmElem = null;
      // Searches every open file's elements for the first element with the row's class code whose
      // geometry lies at the point; with no DM data loaded the row is still added, without an
      // element.
      if (dmDataArray != null) {
        for (int j = 0; j < dmDataArray.length; j++) {
          DMElem[] dmElemArray = dmDataArray[j].getDmElemArray();
          if (dmElemArray == null) {
            continue;
          }
          for (int k = 0; k < dmElemArray.length; k++) {
            int elemClassCode = dmElemArray[k].getClassCode();
            if (elemClassCode != classCodeInt) {
              continue;
            }
            // Polylineの場合
            if (dmElemArray[k] instanceof DMPolyline) {
              DMPolyline dmPolyline = (DMPolyline) dmElemArray[k];
              // 対象になりうるかチェック
              boolean isOK = Geom3d.getElevationOnPolyline(
                yCoord,
                xCoord,
                dmPolyline.getCount(),
                dmPolyline.getX(),
                dmPolyline.getY(),
                dmPolyline.getZ(),
                true);
              if (isOK) {
                // 要素識別番号取得
                dmElem = dmPolyline;
                // Z座標取得
                zCoord = Geom3d.elevation;
                // break loop
                j = dmDataArray.length;
                break;
              }
            // TUPLEの場合
            } else if (dmElemArray[k] instanceof DMTuple) {
              DMTuple dmTuple = (DMTuple) dmElemArray[k];
              // A tuple matches when Geom2d.isSame finds its X/Y equal to the point; its own Z
              // then becomes the elevation.
              if (Geom2d.isSame(
                  yCoord, xCoord, dmTuple.getCoordX(), dmTuple.getCoordY(), true)) {
                // 要素識別番号取得
                dmElem = dmTuple;
                // Z座標取得
                zCoord = dmTuple.getCoordZ();
                // break loop
                j = dmDataArray.length;
                break;
              }
            } else {
              // nop / Arc ... not target
            }
          }
          if (dmElem != null) {
            // 要素がある場合はbreak
            break;
          }
        }
      }

      String[] line = csvData.getString(i);
      // Fields are joined with commas, nulls as empty, and each line is written to the report.
      StringBuffer buf = new StringBuffer();
      for (int j = 0; j < line.length; j++) {
        if (j > 0) {
          buf.append(",");
        }
        // nullの時は空文字に変換
        if (line[j] != null) {
          buf.append(line[j]);
        }
      }
      String str = buf.toString();
      appMediator.getLandReport().report(Reportable.REPORT
          , str);

      // 内部容登録
      Point3d coord3d = new Point3d(yCoord, xCoord, zCoord);
      number++;
      // Unlike type 0, every row that passes the checks is added; when no element matched, the
      // point itself is stored in place of the element.
      checkInfo.addInfo(number, str
          , dmElem != null ? dmElem : coord3d
          , coord3d);
    }
    return checkInfo;
  }

}
