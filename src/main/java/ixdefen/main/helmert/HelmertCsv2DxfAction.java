/*
 * Builds result-map DXF files from survey CSV files, coordinate (GIK) files and a folder of
 * residual-table CSVs, all chosen in a modal dialog, and does the work on a background thread.
 * processFiles calls setSheetRectangle first, which replaces the parallel arrays sheetRect2d and
 * sheetDxfData. It then fills slot 0 with the main output, and each process method draws every
 * point into slot 0 and into each sheet whose rectangle contains that point. Afterwards every
 * DXFData is written and a text log is saved from logFile and logRecord. runTask clears these
 * shared fields when it ends, so each run rebuilds them.
 */
package ixdefen.main.helmert;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.check.TextPlacing;
import ixdefen.file.csv.CSVData;
import ixdefen.file.dxf.DXFBlock;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFReader;
import ixdefen.file.dxf.DXFText;
import ixdefen.file.gik.GIKData;
import ixdefen.file.gik.GIKPoint;
import ixdefen.file.gik.GIKReader;
import ixdefen.file.helmert.HelmertData;
import ixdefen.file.helmert.HelmertPair;
import ixdefen.geometry.Area2d;
import ixdefen.geometry.ConvexPolygon;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * HelmertCsv2DxfActionクラスは、公図転写残差表を成果図に使うDXFに変換するための
 * アクションクラスである
 */
public class HelmertCsv2DxfAction
extends AbstractAction
{
  private static final long       serialVersionUID      = 1;
  /**
   * Public captions for the menu entry. The constructor appends "..." to whatever name it receives
   * to form the action's label.
   */
  public  static final String     MENU_NAME_J           = "成果図用DXF作成";
  public  static final String     MENU_NAME_E           = "Result Dxf";
  // 列ごとの小数点以下の桁数
  private static final int        DECIMAL_XY            = 10;
  /**
   * Passed with DECIMAL_XY to setDecimals on every DXFData created here, so the main file and all
   * sheet files share one precision: DECIMAL_XY for both X and Y, and this value for Z.
   */
  private static final int        DECIMAL_Z             = 3;
  private static final double     COORD_Z               = 0;
  /**
   * Name and radius of the block added to every DXFData in processFiles and setSheetRectangle.
   * processInsertPoints inserts the block by this name, so every output must hold it before any
   * insert is drawn.
   */
  private static final String     SOLID_CIRCLE_NAME     = "*U";
  private static final double     SOLID_CIRCLE_RADIUS   = 1.0;
  // レイヤの名前
  private static final String     LAYER_01              = "1";
  private static final String     LAYER_02              = "2";
  private static final String     LAYER_03              = "3";
  private static final String     LAYER_04              = "4";
  private static final String     LAYER_05              = "5";
  private static final String     LAYER_06              = "6";
  private static final String     LAYER_07              = "7";
  private static final String     LAYER_08              = "8";
  private static final String     LAYER_09              = "9";
  private static final String     LAYER_10              = "10";
  private static final String     LAYER_11              = "11";
  private static final String     LAYER_12              = "12";
  private static final String     LAYER_14              = "14";
  private static final String     LAYER_15              = "15";
  private static final String     LAYER_16              = "16";
  private static final String     LAYER_17              = "17";
  private static final String     LAYER_18              = "18";
  private static final String     LAYER_19              = "19";
  private static final String     LAYER_99              = "99";

  private String                  menuName;
  private AppMediator             appMediator;
  /**
   * Created on the first action and reused after that. The worker thread reads file names, the
   * area and the layer-99 flag from it after the modal dialog has closed.
   */
  private HelmertCsv2DxfDialog    helmertCsv2DxfDialog;
  /**
   * Sheet rectangles, parallel to sheetDxfData. Slot 0 is always null, which stands for the whole
   * area, so every accepted point reaches the main output. Slots from 1 on hold the bounding boxes
   * of closed polylines from the sheet DXF.
   */
  private Rect2d[]                sheetRect2d;
  /**
   * One output per slot of sheetRect2d. Slot 0 is the main file and is set by processFiles; the
   * other slots are created by setSheetRectangle and named after the sheet text.
   */
  private DXFData[]               sheetDxfData;
  /**
   * Lines for the log's file list: the two headers, each input read successfully and each output
   * saved, in the order these happen.
   */
  private ArrayList               logFile;
  /**
   * Pairs of lines appended by processHelmertFile: a residual-table path, then the block-number
   * record built so far.
   */
  private ArrayList               logRecord;

  /**
   * 公図転写残差表を成果図に使うDXFに変換するオブジェクトを構築する
   * @param menuName タイトル
   * @param appMediator 親フレーム
   */
  public HelmertCsv2DxfAction(String menuName, AppMediator appMediator)
  {
    // The action label gets "..." appended, while menuName keeps the plain name used in reports
    // and dialog titles.
    super(menuName + "...");
    this.menuName = menuName;
    this.appMediator = appMediator;
  } // HelmertCsv2DxfAction

  // ActionListener関数
  public void actionPerformed(ActionEvent ae)
  {
    // landFrame is used here only to centre the dialog the first time it is built.
    LandFrame landFrame = appMediator.getLandFrame();
    // The dialog is built, packed and centred only once. Later runs call initialize again on the
    // same window, so its fields are reused.
    if (helmertCsv2DxfDialog == null) {
      helmertCsv2DxfDialog = new HelmertCsv2DxfDialog(menuName, appMediator);
      helmertCsv2DxfDialog.initialize();
      helmertCsv2DxfDialog.pack();
      helmertCsv2DxfDialog.setLocationToCenter(landFrame);
    } else {
      helmertCsv2DxfDialog.initialize();
    }

    // show blocks until the modal dialog closes, so isOK reflects the user's choice before
    // anything else runs.
    helmertCsv2DxfDialog.show(); // モーダルダイアログ
    if (!helmertCsv2DxfDialog.isOK()) {
      return;
    }
    // The license is checked only after the dialog is accepted. An unlicensed user can fill in the
    // dialog, but the run stops here with a warning.
    if (!AppOpt.isLicenseOK()) {
      appMediator.showWarningDialog(menuName, "ライセンスが設定されていないので実行できません");
      return;
    }
    // レポートパネルをトップにする
    appMediator.popReportPanel();
    appMediator.messageToStatusbar(null);

    // Processing continues on a new thread so that actionPerformed returns at once. From then on
    // the dialog and the shared fields are used from that thread.
    spawn(); // 別スレッドで実行
  } // actionPerformed

  /**
   * 別スレッドで実行する
   */
  private void spawn()
  {
    // Each call creates a plain Thread whose only work is runTask.
    Runnable runnable = new Runnable() {
      // Runnable関数
      public void run()
      {
        runTask();
      }
    };
    new Thread(runnable).start();
  } // spawn

  /**
   * 実行する
   */
  private void runTask()
  {
    // カーソルを砂時計にする
    LandFrame landFrame = appMediator.getLandFrame();
    // The previous cursor is kept so that the finally block can restore it whatever happens in
    // generate.
    Cursor cursor = landFrame.getCursor();
    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

    // Only OutOfMemoryError is caught here. For any other throwable, the finally block still
    // restores the cursor and drops the shared fields.
    try {
      generate();
    } catch (OutOfMemoryError err) {
      err.printStackTrace();
      // After the stack trace is printed, garbage collection is requested and the failure is
      // written to the report with a separator line, then shown in a warning dialog.
      System.gc();
      LandReport landReport = appMediator.getLandReport();
      landReport.report(Reportable.WARNING, "メモリ不足のため" + menuName + "が実行できませんでした");
      landReport.report(Reportable.SEPARATOR, null); // 空白行
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
    } finally {
      // カーソルを元に戻す
      landFrame.setCursor(cursor);
      // Clearing the per-run arrays and lists lets their DXF data be collected. generate and
      // setSheetRectangle allocate them fresh on every run.
      sheetRect2d = null;
      sheetDxfData = null;
      logFile = null;
      logRecord = null;
    }
  } // runTask

  /**
   * 実行する関数
   */
  private void generate()
  {
    // パフォーマンスオブジェクトを構築する
    Performance performance = new Performance();
    // レポートオブジェクトを取得する
    LandReport landReport = appMediator.getLandReport();
    // The start message goes to both the report and the status bar. The matching end messages are
    // written after processFiles and the redraw.
    landReport.report(Reportable.REPORT, menuName + "開始...");
    appMediator.messageToStatusbar(menuName + "開始...");

    // ログファイルの作成
    logFile = new ArrayList(1000);
    // Both logs are created again for each run, with room for 1000 entries, and are filled by
    // processFiles and its helpers.
    logRecord = new ArrayList(1000);

    // 全体の直方体を取得する
    Rect3d totalDataBox = appMediator.getTotalDataBox();

    // チェック情報を構築する
    CheckInfo checkInfo = new CheckInfo(1000);

    // ファイルを読む
    processFiles(checkInfo);

    // チェック結果を表示する
    appMediator.setCheckInfoChecked(checkInfo, menuName);
    // In this class only setSheetRectangle adds entries to checkInfo, so the checked-coordinate
    // panel is raised only when at least one sheet outline was registered.
    if (checkInfo.size() > 0) {
      appMediator.popCoordListPanelChecked();
    }

    // totalDataBox was read before processing. When it was null, update2DArea(true) is called
    // before the drawing is refreshed.
    if (totalDataBox == null) {
      appMediator.update2DArea(true);
    }
    appMediator.updateDraw();
    appMediator.draw2D();

    // パフォーマンスを表示する
    performance.report(landReport);
    landReport.report(Reportable.REPORT, menuName + "終了");
    // The memory information from performance is written as the separator line that closes this
    // run's report.
    landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
    appMediator.messageToStatusbar(menuName + "終了");

    appMediator.showReportLastRow(); // レポートの最終行をチャートパネルに描く
  } // generate

  /**
   * ファイルを処理する
   * @param checkInfo チェック情報
   */
  private void processFiles(CheckInfo checkInfo)
  {
    LandReport landReport = appMediator.getLandReport();
    // The log starts with the input header. Each reader adds its file after a successful read, and
    // the output header is added just before saving.
    logFile.add("入力ファイル");

    // 図郭の多角形を検索する
    setSheetRectangle(checkInfo);

    // --- 出力ＤＸＦ ------------------------------------------------------------
    // 拡張子を付けていない場合には、.dxfを付ける
    String name = helmertCsv2DxfDialog.getOutputDxfName();
    // As the comment above describes, a name such as "result" becomes "result.dxf". The resulting
    // name is used both to build the DXFData and to save it.
    name = StringUtil.appendExtension(name, "dxf", true);
    File file = new File(name);
    // The data range starts from an empty Rect3d. updateDataRect recomputes it once all entities
    // have been added.
    Rect3d rect3d = new Rect3d();
    DXFData dxfData = new DXFData(rect3d, file.getName(), file.getAbsolutePath());
    dxfData.setDecimals(DECIMAL_XY, DECIMAL_XY, DECIMAL_Z);
    // The block is registered before anything is drawn, because processInsertPoints refers to it
    // by name.
    dxfData.addBlock(new DXFBlock(SOLID_CIRCLE_NAME, SOLID_CIRCLE_RADIUS));
    // This assignment must come after setSheetRectangle, which replaces sheetDxfData with a new
    // array whose slot 0 is empty.
    sheetDxfData[0] = dxfData;
    String textStyle = "STANDARD";

    // CSV 10〜14 の三角形のマーカーをＤＸＦファイルに記録する
    processSheetMarkers(0, textStyle, checkInfo);
    // Argument 0 reads CSV 10, with code, Y and X in the fifth to seventh columns. Arguments 1 to
    // 4 read CSV 11 to 14 from the tenth to twelfth columns.
    processSheetMarkers(1, textStyle, checkInfo);
    processSheetMarkers(2, textStyle, checkInfo);
    processSheetMarkers(3, textStyle, checkInfo);
    processSheetMarkers(4, textStyle, checkInfo);
    // CSV 21〜24 の丸いマーカーをＤＸＦファイルに記録する
    processCircleMarkers(1, textStyle, checkInfo);
    processCircleMarkers(2, textStyle, checkInfo);
    processCircleMarkers(3, textStyle, checkInfo);
    processCircleMarkers(4, textStyle, checkInfo);
    // CSV 30 の円と文字をＤＸＦファイルに記録する
    processCircleText(textStyle, checkInfo);
    // CSV 40 の三角形をＤＸＦファイルに記録する
    processPolylineMarkers(textStyle, checkInfo);
    // CSV 50 の塗りつぶし三角形をＤＸＦファイルに記録する
    processSolidMarkers(textStyle, checkInfo);
    // 座標ファイル 61〜64 の点をＤＸＦファイルに記録する
    processGikPoints(1, textStyle, checkInfo);
    processGikPoints(2, textStyle, checkInfo);
    processGikPoints(3, textStyle, checkInfo);
    processGikPoints(4, textStyle, checkInfo);
    // 挿入点をＤＸＦファイルに記録する
    processInsertPoints(textStyle, checkInfo);
    // 「無」の印を付けた点をＤＸＦファイルに記録する
    processUnknownPoints(textStyle, checkInfo);
    // 公図転写残差表のフォルダを処理する
    processHelmertFolder(textStyle, checkInfo);

    // ＤＸＦヘッダのデータ範囲を変更する
    dxfData.updateDataRect();
    // 成果図用のＤＸＦファイルの上書き保存する
    logFile.add("出力ファイル");
    // The main file is saved under the exact name built above, after its data range has been
    // refreshed.
    saveDxfFile(dxfData, name);

    // Sheet files are saved beside the main output under their own file names only, not in the
    // folder given when they were built. If name has no parent folder, getParent returns null and
    // File resolves the sheet name alone. Sheets keep the extent given at construction, because
    // updateDataRect is called only on the main file.
    File mainFile = new File(name);
    for (int ii = 1; ii < sheetDxfData.length; ii++) {
      File dxfFile = new File(mainFile.getParent(), sheetDxfData[ii].getFileName());
      saveDxfFile(sheetDxfData[ii], dxfFile.getAbsolutePath());
    }
    // The log is written last so that it lists every output that was saved.
    saveLogFile();
  } // processFiles

  /**
   * 三角形のマーカーのリストを処理する
   * @param csvNumber 0〜4（CSV 10〜14）
   * @param textStyle テキストスタイル
   * @param checkInfo チェック情報
   */
  private void processSheetMarkers(int csvNumber, String textStyle,
                                   CheckInfo checkInfo)
  {
    LandReport landReport = appMediator.getLandReport();
    // 成果座標表のCSVファイル名を取得する
    String name = helmertCsv2DxfDialog.getCsvName(10 + csvNumber);
    // A missing or empty name in the dialog means this input is not used, and nothing is drawn.
    if (name == null || name.length() == 0) {
      return;
    }
    name = StringUtil.appendExtension(name, "csv", true);
    // createCsvData has already reported or shown why a file gives null, so returning here skips
    // that file without a further message.
    CSVData csvData = createCsvData(name);
    if (csvData == null) {
      return;
    }
    landReport.report(Reportable.REPORT, name + " リードしました");
    logFile.add(name);
    // Columns are zero-based. CSV 10 holds code, Y and X in columns 4 to 6, and the other
    // sheet-marker files hold them in 9 to 11. Warnings print each column plus one.
    int colCode = 4;
    int colCoordY = 5;
    int colCoordX = 6;
    if (csvNumber != 0) {
      colCode = 9;
      colCoordY = 10;
      colCoordX = 11;
    }
    int rows = csvData.getRowCount();
    for (int rr = 0; rr < rows; rr++) {
      int cols = csvData.getColumnCount(rr);
      // A row must reach the X column. With csvNumber 0 that takes 7 cells, otherwise 12; shorter
      // rows are reported and skipped.
      if (cols < colCoordX + 1) {
        landReport.report(Reportable.WARNING, name + "の" + (rr + 1) + "行の列数が" + cols + "です");
        continue;
      }
      String strCode = csvData.getString(rr, colCode);
      String strCoordY = csvData.getString(rr, colCoordY);
      String strCoordX = csvData.getString(rr, colCoordX);
      // 列の文字列の前後の空白をとる
      strCode = StringUtil.removeFirstSpace(strCode); // 最初の空白をとる（戻り値は同じインスタンス）
      strCoordY = StringUtil.removeFirstSpace(strCoordY);
      strCoordX = StringUtil.removeFirstSpace(strCoordX);
      // A code needs at least two characters. The first chooses the triangle's layer and is drawn
      // large, and the rest is drawn as a small label. For example, "Ⅱ15" gives "Ⅱ" on layer 2 and
      // "15" on layer 15.
      if (strCode == null || strCode.length() == 0) {
        landReport.report(Reportable.WARNING, name + "の" + (rr + 1) + "行" + (colCode + 1) + "列が空白です");
        continue;
      } else if (strCode.length() < 2) {
        landReport.report(Reportable.WARNING, name + "の" + (rr + 1) + "行" + (colCode + 1) + "列が[" + strCode + "]で文字数が足りません");
        continue;
      } else {
        char ch = strCode.charAt(0);
        // Only codes that start with Ⅰ to Ⅳ are drawn; any other row is reported and skipped. The
        // coordinates are checked only inside this case, so a bad first character is reported
        // before any coordinate problem.
        switch (ch) {
          case 'Ⅰ':
          case 'Ⅱ':
          case 'Ⅲ':
          case 'Ⅳ':
            if (strCoordY == null || strCoordY.length() == 0) {
              landReport.report(Reportable.WARNING, name + "の" + (rr + 1) + "行" + (colCoordY + 1) + "列が空白です");
              continue;
            } else if (!StringUtil.isNumber(strCoordY)) {
              landReport.report(Reportable.WARNING, name + "の" + (rr + 1) + "行" + (colCoordY + 1) + "列が数値ではありません");
              continue;
            }
            if (strCoordX == null || strCoordX.length() == 0) {
              landReport.report(Reportable.WARNING, name + "の" + (rr + 1) + "行" + (colCoordX + 1) + "列が空白です");
              continue;
            } else if (!StringUtil.isNumber(strCoordX)) {
              landReport.report(Reportable.WARNING, name + "の" + (rr + 1) + "行" + (colCoordX + 1) + "列が数値ではありません");
              continue;
            }

            // Y comes from the column before X. Both are passed to isInside and to the drawing
            // calls in X, Y order.
            double coordX = StringUtil.parseDouble(strCoordX);
            double coordY = StringUtil.parseDouble(strCoordY);
            String ltLayerName; // 種類によってレイヤが異なる
            switch (strCode.charAt(0)) {
              case 'Ⅰ':
                ltLayerName = LAYER_01;
                break;
              case 'Ⅱ':
                ltLayerName = LAYER_02;
                break;
              case 'Ⅲ':
                ltLayerName = LAYER_03;
                break;
              case 'Ⅳ':
                ltLayerName = LAYER_04;
                break;
              default:
                ltLayerName = "" + '0';
                break;
            }

            // Slot 0 is null and accepts every point. The point is also drawn into each sheet
            // whose rectangle contains it, so overlapping sheets each get a copy.
            for (int ii = 0; ii < sheetRect2d.length; ii++) { // 図郭は１つ以上
              if (sheetRect2d[ii] == null || sheetRect2d[ii].isInside(coordX, coordY)) {
                String layerName = ltLayerName;
                // 三角形を描く
                double sideX = 3.5; // 底辺 X+/2 X-/2
                double sideY = 3.0; // 高さ Y+/2 Y-/2
                // The triangle is built around the origin and then moved. For the point (100, 200)
                // its corners are (101.75, 198.5), (100, 201.5) and (98.25, 198.5), and a fourth
                // point repeats the first to close it.
                Polyline3d polyline3d = new Polyline3d(4);
                polyline3d.add(+sideX / 2, -sideY / 2, 0);
                polyline3d.add(0, sideY / 2, 0);
                polyline3d.add(-sideX / 2, -sideY / 2, 0);
                polyline3d.add(+sideX / 2, -sideY / 2, 0);
                polyline3d.translate(coordX, coordY, 0);
                sheetDxfData[ii].addPolyline(polyline3d, false, layerName, null);

                double textHeight = 3; // 文字の高さ
                double textWidth = 3.0; // 文字幅（＝高さ）
                // The numeral is drawn 3 high on the marker's layer at (X + 2.5, Y - 1.0), from X
                // + 4.0 - 1.5 and Y + 0.5 - 1.5, and then centred both ways.
                DXFText dxfText = sheetDxfData[ii].addText(strCode
                                                             .substring(0, 1), textStyle,
                                                           coordX + 4.0 - textWidth / 2, coordY + 0.5 - textHeight /
                                                           2, 0, textWidth, textHeight, 0, false, layerName, 256);
                dxfText.setPosX(DXFText.POS_X_CENTER);
                dxfText.setPosY(DXFText.POS_Y_CENTER);
                // The rest of the code is drawn 2 high on layer 15, starting at X + 6.5 and at Y +
                // 0.5 - 1 = Y - 0.5, and centred vertically.
                textHeight = 2;
                textWidth = 2;
                dxfText = sheetDxfData[ii].addText(strCode.substring(1),
                                                   textStyle, coordX + 6.5, coordY + 0.5 - textHeight /
                                                   2, 0, textWidth, textHeight, 0, false, LAYER_15, 256);
                dxfText.setPosY(DXFText.POS_Y_CENTER);
              } // if sheetRect2d
            } // for sheetRect2d
            break;
          default:
            landReport.report(Reportable.WARNING, name + "の" + (rr + 1) + "行" + (colCode + 1) + "列が[" + strCode
                + "]で、最初の文字がⅠⅡⅢⅣではありません");
            continue;
        } // switch
      } // if
    } // for rr
  } // processSheetMarkers

  /**
   * １つの丸いマーカーを処理する
   * @param csvNumber 1〜4（CSV 21〜24）
   * @param textStyle テキストスタイル
   * @param checkInfo チェック情報
   */
  private void processCircleMarkers(int csvNumber, String textStyle,
                                    CheckInfo checkInfo)
  {
    // ファイルを処理する
    switch (csvNumber) {
      // Only 1 to 4 are accepted. Any other value is logged through ErrorLog and no file is read,
      // so the layer switch below never reaches its default.
      case 1:
      case 2:
      case 3:
      case 4:
        break;
      default:
        ErrorLog.println("processCsv20 number=" + csvNumber);
        return;
    }
    LandReport landReport = appMediator.getLandReport();
    // 成果座標表のCSVファイル名を取得する
    String name = helmertCsv2DxfDialog.getCsvName(20 + csvNumber);
    // csvNumber 1 to 4 maps to dialog entries 21 to 24. An empty entry means that file is not
    // used.
    if (name == null || name.length() == 0) {
      return;
    }
    name = StringUtil.appendExtension(name, "csv", true);
    CSVData csvData = createCsvData(name);
    if (csvData == null) {
      return;
    }
    landReport.report(Reportable.REPORT, name + " リードしました");
    logFile.add(name);
    int rows = csvData.getRowCount();
    for (int rr = 0; rr < rows; rr++) {
      int cols = csvData.getColumnCount(rr);
      // All twelve columns are required, because code, Y and X are read from zero-based columns 9,
      // 10 and 11, which the warnings report as 10 to 12.
      if (cols < 12) {
        landReport.report(Reportable.WARNING, name + "の" + (rr + 1) + "行の列数が" + cols + "です");
        continue;
      }
      String strCode = csvData.getString(rr, 9);
      String strCoordY = csvData.getString(rr, 10);
      String strCoordX = csvData.getString(rr, 11);
      // 列の文字列の前後の空白をとる
      strCode = StringUtil.removeFirstSpace(strCode); // 最初の空白をとる（戻り値は同じインスタンス）
      strCoordY = StringUtil.removeFirstSpace(strCoordY);
      strCoordX = StringUtil.removeFirstSpace(strCoordX);
      // An empty code skips the row. The code is drawn whole, so a single character is enough.
      if (strCode == null || strCode.length() == 0) {
        landReport.report(Reportable.WARNING, name + "の" + (rr + 1) + "行10列が空白です");
        continue;
      } else if (strCode.length() < 1) {
        landReport.report(Reportable.WARNING, name + "の" + (rr + 1) + "行10列が[" + strCode + "]で文字数が足りません");
        continue;
      }
      if (strCoordY == null || strCoordY.length() == 0) {
        landReport.report(Reportable.WARNING, name + "の" + (rr + 1) + "行11列が空白です");
        continue;
      } else if (!StringUtil.isNumber(strCoordY)) {
        landReport.report(Reportable.WARNING, name + "の" + (rr + 1) + "行11列が数値ではありません");
        continue;
      }
      if (strCoordX == null || strCoordX.length() == 0) {
        landReport.report(Reportable.WARNING, name + "の" + (rr + 1) + "行12列が空白です");
        continue;
      } else if (!StringUtil.isNumber(strCoordX)) {
        landReport.report(Reportable.WARNING, name + "の" + (rr + 1) + "行12列が数値ではありません");
        continue;
      }

      double coordX = StringUtil.parseDouble(strCoordX);
      double coordY = StringUtil.parseDouble(strCoordY);

      String layerName = null;
      // Each file has its own layer: CSV 21 to 24 go to layers 5 to 8.
      switch (csvNumber) {
        case 1:
          layerName = LAYER_05;
          break;
        case 2:
          layerName = LAYER_06;
          break;
        case 3:
          layerName = LAYER_07;
          break;
        case 4:
          layerName = LAYER_08;
          break;
        default:
          ErrorLog.println("processCsv20 number=" + csvNumber);
          layerName = "" + '0';
          break;
      }

      for (int ii = 0; ii < sheetRect2d.length; ii++) { // 図郭は１つ以上
        if (sheetRect2d[ii] == null || sheetRect2d[ii].isInside(coordX, coordY)) {
          // 半径1.5の円を描く
          double rad = 1.5;
          // The radius-1.5 circle is centred on the point itself.
          sheetDxfData[ii].addCircle(coordX, coordY, 0, rad, layerName,
                                     256, null);

          double textHeight = 3; // 文字の高さ
          double textWidth = 3.0; // 文字幅（＝高さ）
          // The file number is drawn as a digit 3 high on the file's layer at (X + 1.5, Y - 1.5),
          // from X + 3.0 - 1.5, and then centred; CSV 23, for example, shows "3".
          DXFText dxfText = sheetDxfData[ii].addText(Integer.toString(csvNumber), textStyle,
                                                     coordX + 3.0 - textWidth / 2, coordY + 0 - textHeight /
                                                     2, 0, textWidth, textHeight, 0, false, layerName, 256);
          dxfText.setPosX(DXFText.POS_X_CENTER);
          dxfText.setPosY(DXFText.POS_Y_CENTER);
          textHeight = 2;
          textWidth = 2;
          // The code follows on layer 15, 2 high, at (X + 6.5, Y - 1).
          dxfText = sheetDxfData[ii].addText(strCode, textStyle,
                                             coordX + 6.5, coordY + 0 - textHeight / 2, 0, textWidth,
                                             textHeight, 0, false, LAYER_15, 256);
          dxfText.setPosY(DXFText.POS_Y_CENTER);
        } // if sheetRect2d
      } // for sheetRect2d
    } // for rr
  } // processCircleMarkers

  /**
   * CSV 30 の点を円と文字で処理する
   * @param textStyle String
   * @param checkInfo CheckInfo
   */
  private void processCircleText(String textStyle,
                                 CheckInfo checkInfo)
  {
    LandReport landReport = appMediator.getLandReport();
    // 成果座標表のCSVファイル名を取得する
    String name = helmertCsv2DxfDialog.getCsvName(30);
    if (name == null || name.length() == 0) {
      return;
    }
    name = StringUtil.appendExtension(name, "csv", true);
    CSVData csvData = createCsvData(name);
    if (csvData == null) {
      return;
    }
    landReport.report(Reportable.REPORT, name + " リードしました");
    logFile.add(name);
    int rows = csvData.getRowCount();
    for (int rr = 0; rr < rows; rr++) {
      int cols = csvData.getColumnCount(rr);
      // Rows use the same layout as the circle-marker files: at least twelve columns, with code, Y
      // and X in zero-based columns 9 to 11.
      if (cols < 12) {
        landReport.report(Reportable.WARNING, name + "の" + (rr + 1) + "行の列数が" + cols + "です");
        continue;
      }
      String strCode = csvData.getString(rr, 9);
      String strCoordY = csvData.getString(rr, 10);
      String strCoordX = csvData.getString(rr, 11);
      // 列の文字列の前後の空白をとる
      strCode = StringUtil.removeFirstSpace(strCode); // 最初の空白をとる（戻り値は同じインスタンス）
      strCoordY = StringUtil.removeFirstSpace(strCoordY);
      strCoordX = StringUtil.removeFirstSpace(strCoordX);
      if (strCode == null || strCode.length() == 0) {
        landReport.report(Reportable.WARNING, name + "の" + (rr + 1) + "行10列が空白です");
        continue;
      } else if (strCode.length() < 1) {
        landReport.report(Reportable.WARNING, name + "の" + (rr + 1) + "行10列が[" + strCode + "]で文字数が足りません");
        continue;
      }
      if (strCoordY == null || strCoordY.length() == 0) {
        landReport.report(Reportable.WARNING, name + "の" + (rr + 1) + "行11列が空白です");
        continue;
      } else if (!StringUtil.isNumber(strCoordY)) {
        landReport.report(Reportable.WARNING, name + "の" + (rr + 1) + "行11列が数値ではありません");
        continue;
      }
      if (strCoordX == null || strCoordX.length() == 0) {
        landReport.report(Reportable.WARNING, name + "の" + (rr + 1) + "行12列が空白です");
        continue;
      } else if (!StringUtil.isNumber(strCoordX)) {
        landReport.report(Reportable.WARNING, name + "の" + (rr + 1) + "行12列が数値ではありません");
        continue;
      }
      double coordX = StringUtil.parseDouble(strCoordX);
      double coordY = StringUtil.parseDouble(strCoordY);
      for (int ii = 0; ii < sheetRect2d.length; ii++) { // 図郭は１つ以上
        if (sheetRect2d[ii] == null || sheetRect2d[ii].isInside(coordX, coordY)) {
          // 半径1.5の円を描く
          double rad = 1.5;
          // Every CSV 30 circle goes to layer 9 whatever its code, and no numeral is drawn beside
          // it.
          sheetDxfData[ii].addCircle(coordX, coordY, 0, rad, LAYER_09,
                                     256, null);

          double textHeight = 2; // 文字の高さ
          double textWidth = 2.0; // 文字幅（＝高さ）
          // The label starts at X + rad + textWidth, which is X + 3.5 for radius 1.5, and at Y - 1
          // before vertical centring.
          DXFText dxfText = sheetDxfData[ii].addText(strCode, textStyle,
                                                     coordX + rad + textWidth, coordY - textHeight / 2, 0, textWidth,
                                                     textHeight, 0, false, LAYER_15, 256);
          dxfText.setPosY(DXFText.POS_Y_CENTER);
        } // if sheetRect2d
      } // for sheetRect2d
    } // for rr
  } // processCircleText()

  /**
   * CSV 40 の点を三角形で処理する
   * @param textStyle String
   * @param checkInfo CheckInfo
   */
  private void processPolylineMarkers(String textStyle,
                                      CheckInfo checkInfo)
  {
    LandReport landReport = appMediator.getLandReport();
    // 成果座標表のCSVファイル名を取得する
    String name = helmertCsv2DxfDialog.getCsvName(40);
    if (name == null || name.length() == 0) {
      return;
    }
    name = StringUtil.appendExtension(name, "csv", true);
    CSVData csvData = createCsvData(name);
    if (csvData == null) {
      return;
    }
    landReport.report(Reportable.REPORT, name + " リードしました");
    logFile.add(name);
    int rows = csvData.getRowCount();
    for (int rr = 0; rr < rows; rr++) {
      int cols = csvData.getColumnCount(rr);
      // Rows are read and checked as for CSV 30: twelve columns, a non-empty code, and numeric Y
      // and X.
      if (cols < 12) {
        landReport.report(Reportable.WARNING, name + "の" + (rr + 1) + "行の列数が" + cols + "です");
        continue;
      }
      String strCode = csvData.getString(rr, 9);
      String strCoordY = csvData.getString(rr, 10);
      String strCoordX = csvData.getString(rr, 11);
      // 列の文字列の前後の空白をとる
      strCode = StringUtil.removeFirstSpace(strCode); // 最初の空白をとる（戻り値は同じインスタンス）
      strCoordY = StringUtil.removeFirstSpace(strCoordY);
      strCoordX = StringUtil.removeFirstSpace(strCoordX);
      if (strCode == null || strCode.length() == 0) {
        landReport.report(Reportable.WARNING, name + "の" + (rr + 1) + "行10列が空白です");
        continue;
      } else if (strCode.length() < 1) {
        landReport.report(Reportable.WARNING, name + "の" + (rr + 1) + "行10列が[" + strCode + "]で文字数が足りません");
        continue;
      }
      if (strCoordY == null || strCoordY.length() == 0) {
        landReport.report(Reportable.WARNING, name + "の" + (rr + 1) + "行11列が空白です");
        continue;
      } else if (!StringUtil.isNumber(strCoordY)) {
        landReport.report(Reportable.WARNING, name + "の" + (rr + 1) + "行11列が数値ではありません");
        continue;
      }
      if (strCoordX == null || strCoordX.length() == 0) {
        landReport.report(Reportable.WARNING, name + "の" + (rr + 1) + "行12列が空白です");
        continue;
      } else if (!StringUtil.isNumber(strCoordX)) {
        landReport.report(Reportable.WARNING, name + "の" + (rr + 1) + "行12列が数値ではありません");
        continue;
      }
      double coordX = StringUtil.parseDouble(strCoordX);
      double coordY = StringUtil.parseDouble(strCoordY);
      for (int ii = 0; ii < sheetRect2d.length; ii++) { // 図郭は１つ以上
        if (sheetRect2d[ii] == null || sheetRect2d[ii].isInside(coordX, coordY)) {

          // 横3、縦2.5の逆三角形を描く
          double sideX = 3; // 上辺 X+/2 X-/2
          double sideY = 2.5; // 高さ Y+/2 Y-/2
          Polyline3d polyline3d = new Polyline3d(4);
          // The apex points down. For the point (100, 200) the corners are (101.5, 201.25), (98.5,
          // 201.25) and (100, 198.75), closed by repeating the first.
          polyline3d.add(+sideX / 2, +sideY / 2, 0);
          polyline3d.add(-sideX / 2, +sideY / 2, 0);
          polyline3d.add(0, -sideY / 2, 0);
          polyline3d.add(+sideX / 2, +sideY / 2, 0);
          polyline3d.translate(coordX, coordY, 0);
          // The triangle is added as a polyline on layer 10, so it is an outline. CSV 50 uses the
          // same shape filled.
          sheetDxfData[ii].addPolyline(polyline3d, false, LAYER_10, null);

          double textHeight = 2; // 文字の高さ
          double textWidth = 2.0; // 文字幅
          // The label starts at X + 2 and at Y - 0.5 - 1 = Y - 1.5, on layer 15.
          DXFText dxfText = sheetDxfData[ii].addText(strCode, textStyle,
                                                     coordX + textWidth, coordY - 0.5 - textHeight / 2, 0, textWidth, textHeight, 0,
                                                     false, LAYER_15, 256);
          dxfText.setPosY(DXFText.POS_Y_CENTER);
        } // if sheetRect2d
      } // for sheetRect2d
    } // for rr
  } // processPolylineMarkers

  /**
   * CSV 50 の点を塗りつぶした三角形で処理する
   * @param textStyle テキストスタイルの名前
   * @param checkInfo チェック情報
   */
  private void processSolidMarkers(String textStyle,
                                   CheckInfo checkInfo)
  {
    LandReport landReport = appMediator.getLandReport();
    // 成果座標表のCSVファイル名を取得する
    String name = helmertCsv2DxfDialog.getCsvName(50);
    if (name == null || name.length() == 0) {
      return;
    }
    name = StringUtil.appendExtension(name, "csv", true);
    CSVData csvData = createCsvData(name);
    if (csvData == null) {
      return;
    }
    landReport.report(Reportable.REPORT, name + " リードしました");
    logFile.add(name);
    int rows = csvData.getRowCount();
    for (int rr = 0; rr < rows; rr++) {
      int cols = csvData.getColumnCount(rr);
      if (cols < 12) {
        landReport.report(Reportable.WARNING, name + "の" + (rr + 1) + "行の列数が" + cols + "です");
        continue;
      }
      String strCode = csvData.getString(rr, 9);
      String strCoordY = csvData.getString(rr, 10);
      String strCoordX = csvData.getString(rr, 11);
      // 列の文字列の前後の空白をとる
      strCode = StringUtil.removeFirstSpace(strCode); // 最初の空白をとる（戻り値は同じインスタンス）
      strCoordY = StringUtil.removeFirstSpace(strCoordY);
      strCoordX = StringUtil.removeFirstSpace(strCoordX);
      if (strCode == null || strCode.length() == 0) {
        landReport.report(Reportable.WARNING, name + "の" + (rr + 1) + "行10列が空白です");
        continue;
      } else if (strCode.length() < 1) {
        landReport.report(Reportable.WARNING, name + "の" + (rr + 1) + "行10列が[" + strCode + "]で文字数が足りません");
        continue;
      }
      if (strCoordY == null || strCoordY.length() == 0) {
        landReport.report(Reportable.WARNING, name + "の" + (rr + 1) + "行11列が空白です");
        continue;
      } else if (!StringUtil.isNumber(strCoordY)) {
        landReport.report(Reportable.WARNING, name + "の" + (rr + 1) + "行11列が数値ではありません");
        continue;
      }
      if (strCoordX == null || strCoordX.length() == 0) {
        landReport.report(Reportable.WARNING, name + "の" + (rr + 1) + "行12列が空白です");
        continue;
      } else if (!StringUtil.isNumber(strCoordX)) {
        landReport.report(Reportable.WARNING, name + "の" + (rr + 1) + "行12列が数値ではありません");
        continue;
      }
      double coordX = StringUtil.parseDouble(strCoordX);
      double coordY = StringUtil.parseDouble(strCoordY);
      for (int ii = 0; ii < sheetRect2d.length; ii++) { // 図郭は１つ以上
        if (sheetRect2d[ii] == null || sheetRect2d[ii].isInside(coordX, coordY)) {
          // 横3、縦2.5の三角形を描く
          double sideX = 3;
          double sideY = 2.5;
          // The corners match the CSV 40 outline (top right, top left, bottom apex) but are
          // computed directly rather than through a Polyline3d.
          double x1 = coordX + sideX / 2;
          double y1 = coordY + sideY / 2;
          double x2 = coordX - sideX / 2;
          double y2 = y1;
          double x3 = coordX;
          double y3 = coordY - sideY / 2;

          // pnt[0]-pnt[1], pnt[1]-[pnt2], pnt[2]-[pnt3], pnt[3]-pnt[0]であることに注意
          // ３角形の場合は、pnt[2]とpnt[3]とは同じ点が入る
          sheetDxfData[ii].addSolid(x1, y1, 0, x2, y2, 0, x3, y3, 0, x3, y3, 0,
                                    LAYER_11, 256, null);

          double textHeight = 2; // 文字の高さ
          double textWidth = 2.0; // 文字幅
          // Solids go to layer 11. Their labels go to layer 15 at the same offset as CSV 40: X + 2
          // and Y - 1.5.
          DXFText dxfText = sheetDxfData[ii].addText(strCode, textStyle,
                                                     coordX + textWidth, coordY - 0.5 - textHeight / 2, 0, textWidth, textHeight, 0,
                                                     false, LAYER_15, 256);
          dxfText.setPosY(DXFText.POS_Y_CENTER);
        } // if sheetRect2d
      } // for sheetRect2d
    } // for rr
  } // processSolidMarkers

  /**
   * ＣＳＶデータを作成する
   * @param fileName String
   * @return CSVData
   */
  private CSVData createCsvData(String fileName)
  {
    LandReport landReport = appMediator.getLandReport();
    File file = new File(fileName);
    // A missing file gives only a report warning, while a file with no rows also opens a warning
    // dialog. Both cases, like a failed read, return null so the caller skips that input.
    if (!file.exists()) {
      landReport.report(Reportable.WARNING, file.getAbsolutePath() + "は存在しません");
      return null;
    }
    // CSVのデータを読む
    CSVData csvData = new CSVData();
    // A false result from readCsvFile returns null without any further message from this method.
    if (!csvData.readCsvFile(file.getAbsolutePath(), file.getName(), landReport)) {
      return null;
    }
    int rows = csvData.getRowCount();
    if (rows == 0) {
      appMediator.showWarningDialog(menuName, fileName + "にはデータがありません");
      return null;
    }
    return csvData;
  } // createCsvData

  /**
   * 図郭の配列（テキストと多角形の組）を設定する
   * @param checkInfo チェック情報
   */
  private void setSheetRectangle(CheckInfo checkInfo)
  {
    // Both arrays start with one empty slot. When no sheet DXF is given, or any step below gives
    // up, all output goes only to the main file.
    sheetRect2d = new Rect2d[1];
    sheetDxfData = new DXFData[1];

    LandReport landReport = appMediator.getLandReport();
    // 図郭のDXFファイル名を取得する
    String name = helmertCsv2DxfDialog.getSheetDxfName();

    // 無い場合は全域が図郭として処理する
    if (name == null || name.length() == 0) {
      return;
    }
    name = StringUtil.appendExtension(name, "dxf", true);
    File file = new File(name);
    if (!file.exists()) {
      // A missing sheet file shows a warning dialog, but the run continues with the whole area
      // only.
      appMediator.showWarningDialog(menuName, "図郭のDXF " + name + " がありません");
      return;
    }

    // ＤＸＦの図郭ファイルを読む
    DXFData dxfData = createDxfData(name);
    if (dxfData == null) {
      return;
    }
    logFile.add(name);

    // ポリラインを取得する
    DXFPolyline[] polyline = dxfData.getPolylineArray();
    // A sheet DXF needs both polylines and texts. If either is missing, only the whole-area slot
    // is kept.
    if (polyline == null) {
      appMediator.showWarningDialog(menuName, name + "にポリラインがありません");
      return;
    }
    // テキストを取得する
    DXFText[] text = dxfData.getTextArray();
    if (text == null) {
      appMediator.showWarningDialog(menuName, name + "にテキストがありません");
      return;
    }
    landReport.report(Reportable.REPORT, name + " ポリラインの数=" + polyline.length);
    landReport.report(Reportable.REPORT, name + " テキストの数=" + text.length);

    // rectArray runs parallel to polyline. Open polylines leave a null entry and so can never
    // enclose a sheet name.
    Rect2d[] rectArray = new Rect2d[polyline.length];
    for (int ii = 0; ii < polyline.length; ii++) {
      // 閉じたポリラインのみ外接矩形を求める
      if (polyline[ii].isClosed()) {
        rectArray[ii] = new Rect2d();
        polyline[ii].getPolyline3d().getRectangle(rectArray[ii]);
      }
    } // ii

    // テキストとポリラインの組を検索する
    ArrayList strList = new ArrayList(text.length);
    ArrayList rectList = new ArrayList(text.length);
    ArrayList textList = new ArrayList(text.length);
    // Each non-empty text is tested by its insertion point against every closed polyline's
    // bounding box. One triple is recorded for each enclosing box, so a text inside two nested
    // boxes yields two sheets with the same name.
    for (int jj = 0; jj < text.length; jj++) {
      String str = text[jj].getString();
      if (str != null && str.length() != 0) {
        double xx = text[jj].getCoordX();
        double yy = text[jj].getCoordY();
        // どの多角形に入るか調べる
        for (int ii = 0; ii < rectArray.length; ii++) {
          if (rectArray[ii] != null && rectArray[ii].isInside(xx, yy)) {
            strList.add(str);
            rectList.add(rectArray[ii]);
            textList.add(text[jj]);
          }
        }
      }
    } // for jj
    // If there are no pairs, only the whole-area slot is kept and a warning is shown.
    int arrayLength = strList.size();
    if (arrayLength == 0) {
      appMediator.showWarningDialog(menuName, name + "にテキストとポリラインの組がありません");
      return;
    }

    // The arrays are replaced with one more slot than there are pairs. Slot 0 stays null for the
    // whole area and gets its DXFData later in processFiles.
    sheetRect2d = new Rect2d[arrayLength + 1];
    sheetDxfData = new DXFData[arrayLength + 1];
    for (int ii = 0; ii < arrayLength; ii++) {
      String str = (String) strList.get(ii);
      Rect2d rect2d = (Rect2d) rectList.get(ii);
      sheetRect2d[ii + 1] = rect2d; // 先頭は全域（null）
      // Each sheet's DXFData takes the 2D box at Z = 0 as its extent and is named after the text
      // plus .dxf, so text "A-3" gives "A-3.dxf".
      Rect3d rect3d = new Rect3d(rect2d.minX, rect2d.minY, 0, rect2d.maxX, rect2d.maxY,
                                 0);
      // This path uses the sheet DXF's folder, but processFiles saves sheets beside the main
      // output using the file name only.
      File outFile = new File(file.getParent(), str + ".dxf");
      sheetDxfData[ii + 1] = new DXFData(rect3d, str + ".dxf", outFile.getAbsolutePath());
      sheetDxfData[ii + 1].setDecimals(DECIMAL_XY, DECIMAL_XY, DECIMAL_Z);
      sheetDxfData[ii + 1].addBlock(new DXFBlock(SOLID_CIRCLE_NAME, SOLID_CIRCLE_RADIUS));

      // チェックリストに追加する
      DXFText dxfText = (DXFText) textList.get(ii);
      // For the check list, the text position is the point, and the outline is a closed five-point
      // rectangle traced min-min, min-max, max-max, max-min, min-min.
      Point3d point3d = new Point3d(dxfText.getCoordX(), dxfText.getCoordY(), 0);
      Polyline3d polyline3d = new Polyline3d(5);
      polyline3d.add(rect2d.minX, rect2d.minY, 0);
      polyline3d.add(rect2d.minX, rect2d.maxY, 0);
      polyline3d.add(rect2d.maxX, rect2d.maxY, 0);
      polyline3d.add(rect2d.maxX, rect2d.minY, 0);
      polyline3d.add(rect2d.minX, rect2d.minY, 0);
      // Entries are numbered from 1 in pair order, which matches the sheet's slot index.
      checkInfo.addInfo("(" + (ii + 1) + ") 図郭 [" + str + "]", polyline3d, point3d, polyline3d);
    } // ii
    landReport.report(Reportable.REPORT, name + " テキストとポリラインの組の数=" + arrayLength);
  } // setSheetRectangle

  /**
   * ＤＸＦのデータを作成する
   * @param fileName String
   * @return DXFData
   */
  private DXFData createDxfData(String fileName)
  {
    LandReport landReport = appMediator.getLandReport();
    // DXFファイルのデータを読む
    DXFData dxfData = null;
    DXFReader dxfReader = new DXFReader(); // DXFクラス
    // The file is read as ASCII DXF with Math.PI / 180, the degree-to-radian factor. A null result
    // shows a warning dialog and returns null.
    dxfData = dxfReader.readDxfFileAscii(fileName, false, Math.PI / 180, null,
                                         landReport);
    if (dxfData == null) {
      appMediator.showWarningDialog(fileName + " リードに失敗しました");
      return null;
    }
    landReport.report(Reportable.REPORT, fileName + " リードしました");
    return dxfData;
  } // createDxfData

  /**
   * 成果図用のＤＸＦファイルを出力する
   * @param dxfData DXFData
   * @param fileName String
   */
  private void saveDxfFile(DXFData dxfData, String fileName)
  {
    LandReport landReport = appMediator.getLandReport();
    // Only a successful write is reported and added to the log, so an output that failed to save
    // does not appear in the log's file list.
    if (dxfData.writeToFile(fileName, null, false, landReport)) {
      landReport.report(Reportable.REPORT, fileName + " 保存しました");
      logFile.add(fileName);
    }
  } // saveDxfFile

  /**
   * ログファイルを作成する
   */
  private void saveLogFile()
  {
    LandReport landReport = appMediator.getLandReport();
    // With no log name in the dialog nothing is written, although both log lists were still
    // filled.
    String name = helmertCsv2DxfDialog.getOutputTxtName();
    if (name == null || name.length() == 0) {
      return;
    }
    try {
      // The stream chain buffers the output. PrintStream does not throw IOException on write, so
      // only a failure to open the file reaches the catch below.
      FileOutputStream fos = new FileOutputStream(name);
      BufferedOutputStream bos = new BufferedOutputStream(fos);
      PrintStream printStream = new PrintStream(bos);
      // ＤＸＦファイルの一覧を保存する
      int size = logFile.size();
      for (int ii = 0; ii < size; ii++) {
        printStream.println((String) logFile.get(ii));
      }
      // After the input and output files, the log lists its own name, then a blank line separates
      // the file list from the residual-table records.
      printStream.println(name);
      printStream.println();

      size = logRecord.size();
      for (int ii = 0; ii < size; ii++) {
        printStream.println((String) logRecord.get(ii));
      }
      // close flushes the buffer and closes the underlying file stream.
      printStream.close();
      landReport.report(Reportable.REPORT, name + " 保存しました");
    } catch (FileNotFoundException fnf) {
      appMediator.showWarningDialog(menuName, name + " 開くことができませんでした");
    }
  } // saveLogFile

  /**
   * 座標からＧＩＫデータを作成する
   * @param name String 座標ファイル名
   * @return GIKData
   */
  private GIKData createGikData(String name)
  {
    LandReport landReport = appMediator.getLandReport();
    File csvFile = new File(name);
    // GIKData is named after the file's bare name and filled by readFileCsv. A false result gives
    // null, and so does a FileNotFoundException, which also shows a warning dialog.
    GIKData gikData = new GIKData(csvFile.getName()); // ＧＩＫデータを構築する
    GIKReader gikReader = new GIKReader(); // リードオブジェクトを作成する
    try {
      if (gikReader.readFileCsv(csvFile.getAbsolutePath(), 0, null, gikData, landReport,
                                null)) {
        return gikData;
      }
    } catch (FileNotFoundException ex) {
      appMediator.showWarningDialog(menuName, name + "を開くことができません");
    }
    return null;
  } // createGikData

  /**
   * 座標ファイルの点をマーキングする
   * @param csvNumber 対応する座標ファイルの番号
   * @param textStyle 文字高さを設定するためのスタイル
   * @param checkInfo チェック情報
   */
  private void processGikPoints(int csvNumber, String textStyle,
                                CheckInfo checkInfo)
  {
    LandReport landReport = appMediator.getLandReport();
    // 座標ファイルのCSVファイル名を取得する
    String name = helmertCsv2DxfDialog.getCsvName(60 + csvNumber);
    // csvNumber 1 to 4 selects dialog entries 61 to 64. An empty entry means that file is not
    // used.
    if (name == null || name.length() == 0) {
      return;
    }
    name = StringUtil.appendExtension(name, "csv", true);
    GIKData gikData = createGikData(name);
    if (gikData == null) {
      return;
    }
    GIKPoint[] gikPoint = gikData.getPointArray();
    // A file with no point array is skipped without a report line or a log entry.
    if (gikPoint == null) {
      return;
    }
    landReport.report(Reportable.REPORT, name + " リードしました");
    logFile.add(name);
    for (int rr = 0; rr < gikPoint.length; rr++) {
      double coordX = gikPoint[rr].getCoordX();
      double coordY = gikPoint[rr].getCoordY();
      for (int ii = 0; ii < sheetRect2d.length; ii++) { // 図郭は１つ以上
        if (sheetRect2d[ii] == null || sheetRect2d[ii].isInside(coordX, coordY)) {
          double rad = 1.0;
          // Each point gets a radius-1 circle on layer 14; processUnknownPoints uses the same
          // circle and layer.
          sheetDxfData[ii].addCircle(coordX, coordY, 0, rad, LAYER_14,
                                     256, null);
          String gikName = gikPoint[rr].getName();

          double textHeight = 2.0; // 文字の高さ
          double textWidth = 2.0; // 文字幅（＝高さ）
          // 点名
          if (gikName != null && gikName.length() > 0) {
            // The point name sits above the circle, 2 high, at X + 2 and Y + 4.5 - 1 = Y + 3.5, on
            // layer 15.
            DXFText dxfText = sheetDxfData[ii].addText(gikName, textStyle, coordX + 2, coordY + 4.5 -
                textHeight / 2, 0, textWidth, textHeight, 0, false, LAYER_15,
                256);
            dxfText.setPosY(DXFText.POS_Y_CENTER);
          }
          String markStr = null;
          int setupKind = gikPoint[rr].getSetupKind();
          int markerClass = gikPoint[rr].getMarkerClass();
          // setupKind 1 to 11 each choose a fixed mark text. Kinds 12 to 14 defer to markerClass,
          // where only 3 and 5 give a mark. Every other combination leaves markStr null, so no
          // mark is drawn.
          switch (setupKind) {
            case 1:
              markStr = "杭（国）";
              break;
            case 2:
              markStr = "杭（都）";
              break;
            case 3:
              markStr = "杭（道）";
              break;
            case 4:
              markStr = "杭（府）";
              break;
            case 5:
              markStr = "杭（県）";
              break;
            case 6:
              markStr = "杭（市）";
              break;
            case 7:
              markStr = "杭（区）";
              break;
            case 8:
              markStr = "杭（町）";
              break;
            case 9:
              markStr = "杭（村）";
              break;
            case 10:
              markStr = "杭（組）";
              break;
            case 11:
              markStr = "杭（民）";
              break;
            case 12:
            case 13:
            case 14:
              // 標識の種類で決める
              switch (markerClass) {
                case 3:
                  markStr = "杭";
                  break;
                case 5:
                  markStr = "物";
                  break;
              } // switch
              break;
          }
          if (markStr != null) {
            // The mark is drawn 2.5 high at Y + 1.5 - 1.25 = Y + 0.25 on layer 16, between the
            // name above and the map ID below.
            DXFText dxfText = sheetDxfData[ii].addText(markStr, textStyle, coordX + 2,
                                                       coordY + 1.5 - (textHeight + 0.5) / 2, 0, textWidth + 0.5, textHeight + 0.5, 0, false, LAYER_16,
                                                       256);
            dxfText.setPosY(DXFText.POS_Y_CENTER);
          }
          // 土地の境界・形状に関する図面
          String landMap = gikPoint[rr].getBoundMap();
          if (landMap != null && landMap.length() > 0) {
            // The text from the last "ID" onward is kept, and a hyphen is added when missing. "map
            // ID123" becomes "ID-123", "ID-7" stays as it is, and a bare "ID" is kept because it
            // has fewer than three characters.
            int kk = landMap.lastIndexOf("ID");
            if (kk >= 0) {
              String outStr = landMap.substring(kk);
              if (outStr.length() >= 3 && outStr.indexOf("ID-") != 0) { // IDの次に『-』を付ける
                outStr = "ID-" + outStr.substring(2);
              }
              // The ID is drawn 3 high at Y - 4.5 - 1.5 = Y - 6 on layer 17.
              DXFText dxfText = sheetDxfData[ii].addText(outStr, textStyle, coordX + 2,
                  coordY - 4.5 - (textHeight + 1) / 2, 0, textWidth + 1, textHeight + 1, 0,
                  false, LAYER_17, 256);
              dxfText.setPosY(DXFText.POS_Y_CENTER);
            } else {
              // A map value without "ID" is reported once for each sheet the point falls in,
              // because this check sits inside the sheet loop.
              landReport.report(Reportable.WARNING, "街区点成果簿[" + name + "の[" + gikName + "]の土地境界図[" +
                                landMap + "]が文字列[ID]を含んでいません");
            }
          }
        } // if sheetRect2d
      } // for sheetRect2d
    } // for rr
  } // processGikPoints

  /**
   * 挿入点をマーキングする
   * @param textStyle 文字高さを設定するためのスタイル
   * @param checkInfo チェック情報
   */
  private void processInsertPoints(String textStyle,
                                   CheckInfo checkInfo)
  {
    LandReport landReport = appMediator.getLandReport();
    // 座標ファイルのCSVファイル名を取得する
    String name = helmertCsv2DxfDialog.getCsvName(70);
    // Dialog entry 70 names a coordinate file, read the same way as entries 61 to 64.
    if (name == null || name.length() == 0) {
      return;
    }
    name = StringUtil.appendExtension(name, "csv", true);
    GIKData gikData = createGikData(name);
    if (gikData == null) {
      return;
    }
    GIKPoint[] gikPoint = gikData.getPointArray();
    if (gikPoint == null) {
      return;
    }
    landReport.report(Reportable.REPORT, name + " リードしました");
    logFile.add(name);
    for (int rr = 0; rr < gikPoint.length; rr++) {
      double coordX = gikPoint[rr].getCoordX();
      double coordY = gikPoint[rr].getCoordY();
      for (int ii = 0; ii < sheetRect2d.length; ii++) { // 図郭は１つ以上
        if (sheetRect2d[ii] == null || sheetRect2d[ii].isInside(coordX, coordY)) {
          // Each point inserts the SOLID_CIRCLE_NAME block on layer 12 rather than drawing a
          // circle, which is why every DXFData registers that block when it is created.
          sheetDxfData[ii].addInsert(SOLID_CIRCLE_NAME, coordX, coordY, 0, SOLID_CIRCLE_RADIUS,
                                     0, LAYER_12, 256, null);
          // 点名
          String gikName = gikPoint[rr].getName();
          if (gikName != null && gikName.length() > 0) {
            double textHeight = 2; // 文字の高さ
            double textWidth = 2.0; // 文字幅（＝高さ）
            // Only the name is labelled, 2 high at X + 2 and Y - 1, which puts it level with the
            // point after centring.
            DXFText dxfText = sheetDxfData[ii].addText(gikName, textStyle, coordX + 2,
                                                       coordY + 0 - textHeight / 2, 0, textWidth,
                                                       textHeight, 0, false, LAYER_15, 256);
            dxfText.setPosY(DXFText.POS_Y_CENTER);
          }
        } // if sheetRect2d
      } // for sheetRect2d
    } // for rr
  } // processInsertPoints

  /**
   * 座標ファイルの点を「無」の印を付けてマーキングする
   * @param textStyle 文字高さを設定するためのスタイル
   * @param checkInfo チェック情報
   */
  private void processUnknownPoints(String textStyle,
                                    CheckInfo checkInfo)
  {
    LandReport landReport = appMediator.getLandReport();
    // 座標ファイルのCSVファイル名を取得する
    String name = helmertCsv2DxfDialog.getCsvName(80);
    // Dialog entry 80 names the coordinate file whose points get the single-character mark.
    if (name == null || name.length() == 0) {
      return;
    }
    name = StringUtil.appendExtension(name, "csv", true);
    GIKData gikData = createGikData(name);
    if (gikData == null) {
      return;
    }
    GIKPoint[] gikPoint = gikData.getPointArray();
    if (gikPoint == null) {
      return;
    }
    landReport.report(Reportable.REPORT, name + " リードしました");
    logFile.add(name);
    for (int rr = 0; rr < gikPoint.length; rr++) {
      double coordX = gikPoint[rr].getCoordX();
      double coordY = gikPoint[rr].getCoordY();
      for (int ii = 0; ii < sheetRect2d.length; ii++) { // 図郭は１つ以上
        if (sheetRect2d[ii] == null || sheetRect2d[ii].isInside(coordX, coordY)) {
          double rad = 1.0;
          sheetDxfData[ii].addCircle(coordX, coordY, 0, rad, LAYER_14,
                                     256, null);
          double textHeight = 2.5; // 文字の高さ
          double textWidth = 2.5; // 文字幅
          // This mark takes the place of the setup-kind text drawn by processGikPoints. It is 2.5
          // high at Y + 1.5 - 1.25 = Y + 0.25 on layer 16.
          DXFText dxfText = sheetDxfData[ii].addText("\u7121", textStyle, coordX + 2,
                                                     coordY + 1.5 - textHeight / 2, 0, textWidth, textHeight, 0, false, LAYER_16,
                                                     256);
          dxfText.setPosY(DXFText.POS_Y_CENTER);

          // 点名
          String gikName = gikPoint[rr].getName();
          if (gikName != null && gikName.length() > 0) {
            textHeight = 2;
            textWidth = 2;
            // The name goes above, as in processGikPoints, at Y + 3.5 on layer 15. No land-map ID
            // is drawn for these points.
            dxfText = sheetDxfData[ii].addText(gikName, textStyle, coordX + 2, coordY + 4.5 -
                                               textHeight / 2, 0, textWidth, textHeight, 0, false, LAYER_15,
                                               256);
            dxfText.setPosY(DXFText.POS_Y_CENTER);
          }
        } // if sheetRect2d
      } // for sheetRect2d
    } // for rr
  } // processUnknownPoints

  // CSVフォルダに含まれる公図転写残差表からＤＸＦを作成する
  private void processHelmertFolder(String textStyle,
                                    CheckInfo checkInfo)
  {
    LandReport landReport = appMediator.getLandReport();
    // 公図転写残差表の入ったフォルダを取得する
    String name = helmertCsv2DxfDialog.getCsvName(90);
    // Entry 90 is a folder, not a file, so no extension is appended.
    if (name == null || name.length() == 0) {
      return;
    }
    File dir = new File(name);
    if (!dir.isDirectory()) {
      appMediator.showWarningDialog(menuName, name + "はフォルダではありません");
      return;
    }
    // listFiles returns null on an I/O error and has no guaranteed order, so the order in which
    // tables are drawn and logged follows the file system.
    File[] fileArray = dir.listFiles();
    if (fileArray == null) {
      return;
    }
    if (fileArray.length == 0) {
      return;
    }
    for (int ii = 0; ii < fileArray.length; ii++) {
      // Only regular files with a csv extension are passed on; subfolders are not searched.
      if (fileArray[ii].isFile() && Util.isSameExtension(fileArray[ii], "csv") == true) {
        processHelmertFile(fileArray[ii], textStyle, checkInfo);
      }
    }
  } // processHelmertFolder

  // 公図転写残差表からＤＸＦを作成する
  private void processHelmertFile(File file,
                                  String textStyle,
                                  CheckInfo checkInfo)
  {
    LandReport landReport = appMediator.getLandReport();
    // 公図転写残差表を入手する
    HelmertData helmertData = HelmertData.readFromCsv(file, landReport);
    if (helmertData == null) {
      landReport.report(Reportable.REPORT, file.getAbsolutePath() + "は公図標定残差表ではありません");
      return;
    }

    int nPairs = helmertData.size();
    if (nPairs == 0) {
      landReport.report(Reportable.REPORT, file.getAbsolutePath() + "には街区点が記録されていません");
      return;
    }
    landReport.report(Reportable.REPORT, file.getAbsolutePath() + " リードしました");
    logFile.add(file.getAbsolutePath());

    // The destination coordinates of each pair are parsed once into these arrays, which feed both
    // the dL labels and the convex polygon.
    double[] helmertX = new double[nPairs];
    double[] helmertY = new double[nPairs];

    // ダイアログから面積を取得する
    double checkArea = helmertCsv2DxfDialog.getArea();
    // レイヤ99を作成するか
    boolean layer99 = helmertCsv2DxfDialog.isLayer99();

    for (int rr = 0; rr < nPairs; rr++) {
      HelmertPair helmertPair = helmertData.getPair(rr);
      // X and Y are parsed from the pair's destination strings, and index rr matches
      // helmertData.getPair(rr) in the loops below.
      double coordX = StringUtil.parseDouble(helmertPair.getDstX());
      double coordY = StringUtil.parseDouble(helmertPair.getDstY());
      // 出力座標を取得する
      helmertX[rr] = coordX;
      helmertY[rr] = coordY;
    }

    // ｄＬを記録する
    for (int rr = 0; rr < nPairs; rr++) {
      HelmertPair helmertPair = helmertData.getPair(rr);
      String strDL = helmertPair.getRecordedDL();
      // Pairs without a recorded dL get no label. The others show "dL=" followed by the value
      // formatted to two decimals by Fmt.fmt.
      if (strDL != null) {
        double coordX = helmertX[rr];
        double coordY = helmertY[rr];
        String nameStr = "dL=" + Fmt.fmt(StringUtil.parseDouble(strDL), 2);
        for (int ii = 0; ii < sheetRect2d.length; ii++) { // 図郭は１つ以上
          if (sheetRect2d[ii] == null || sheetRect2d[ii].isInside(coordX, coordY)) {
            double textHeight = 2; // 文字の高さ
            double textWidth = 2.0; // 文字幅
            // The dL label sits below the point, 2 high at X + 2 and Y - 1.5 - 1 = Y - 2.5, on
            // layer 18.
            DXFText dxfText = sheetDxfData[ii].addText(nameStr, textStyle, coordX + 2,
                                                       coordY - 1.5 - textHeight / 2, 0, textWidth, textHeight, 0, false, LAYER_18,
                                                       256);
            dxfText.setPosY(DXFText.POS_Y_CENTER);
          }
        } // ii
      }
    } // rr

    // The output arrays have one more slot than there are points. getConvexPolygon returns how
    // many leading entries it filled, and 0 means there is no polygon, which ends the work for
    // this file.
    double[] pntX = new double[nPairs + 1]; // 求点の数より１つ多い -> 凸多角形
    double[] pntY = new double[nPairs + 1];
    int nPolygons = ConvexPolygon.getConvexPolygon(nPairs, helmertX, helmertY, null,
        pntX, pntY, null); // 凸多角形を作成できるか
    if (nPolygons == 0) {
      landReport.report(Reportable.REPORT, file.getAbsolutePath() + "のポリゴンが計算できません");
      return;
    }
    // result2d is the bounding box of the polygon's points. It rejects sheets quickly before any
    // exact intersection is computed.
    Rect2d result2d = new Rect2d();
    for (int jj = 0; jj < nPolygons; jj++) {
      result2d.expand(pntX[jj], pntY[jj]);
    }

    double[] px = new double[5];
    double[] py = new double[5];

    for (int ii = 0; ii < sheetRect2d.length; ii++) { // 図郭は１つ以上
      // 図郭がnullの場合は凸多角形全体を使う
      // 図郭がnullでない場合は、図郭と凸多角形の交差領域を使う
      Polyline3d polyline = null; // 領域を求めることができた場合にnull以外

      // For the whole-area slot the full polygon is used, with no area threshold.
      if (sheetRect2d[ii] == null) {
        polyline = new Polyline3d(nPolygons);
        for (int kk = 0; kk < nPolygons; kk++) {
          polyline.add(pntX[kk], pntY[kk], 0);
        }
      } else if (sheetRect2d[ii].isIntersect(result2d)) {
        // 交差領域を計算する
        px[0] = sheetRect2d[ii].minX;
        py[0] = sheetRect2d[ii].minY;
        px[1] = sheetRect2d[ii].maxX;
        py[1] = sheetRect2d[ii].minY;
        px[2] = sheetRect2d[ii].maxX;
        py[2] = sheetRect2d[ii].maxY;
        px[3] = sheetRect2d[ii].minX;
        py[3] = sheetRect2d[ii].maxY;
        px[4] = sheetRect2d[ii].minX;
        py[4] = sheetRect2d[ii].minY;

        // The intersection is computed only if a polygon vertex lies inside the sheet or the two
        // outlines cross. When neither holds, polyline stays null for this sheet.
        boolean isInside = false;
        for (int jj = 0; jj < nPolygons; jj++) {
          if (sheetRect2d[ii].isInside(pntX[jj], pntY[jj])) {
            isInside = true;
            break;
          }
        }
        if (isInside == true || Geom2d.isIntersect(nPolygons, pntX, pntY, 5, px, py)) {
          // Area2d clips the polygon to the rectangle. A single resulting loop is kept when its
          // area reaches checkArea; with checkArea 10, for example, a loop of 9.5 is dropped.
          // Several loops are only written to Chk.
          Area2d area2d = new Area2d(nPolygons, pntX, pntY);
          area2d.intersect(5, px, py); // 領域

          // ポリゴンを取得する
          Polyline3d[] polyWork = area2d.getLoops();
          if (polyWork != null) {
            if (polyWork.length == 1) {
              if (polyWork[0].getArea2D() >= checkArea) {
                polyline = polyWork[0];
              }
            } else { // 1つ以外は未対応
              Chk.wrt("HelmertCsv2DxfAction::processCsv91 polygon count=" + polyWork.length);
            }
          }
        }
      }

      if (polyline != null) {
        // レイヤ99を書く
        if (layer99) {
          // When the dialog's layer-99 option is set, the accepted outline is drawn on layer 99.
          sheetDxfData[ii].addPolyline(polyline, LAYER_99);
        }

        // The labels are placed around a point inside the outline found by TextPlacing. If no
        // point is found the method returns, so any later sheets for this file get no labels.
        Point3d pnt3d = TextPlacing.getInsidePoint(polyline.size(), polyline.getX(),
                                                   polyline.getY(), polyline.getZ());
        if (pnt3d == null) {
          landReport.report(Reportable.REPORT, file.getAbsolutePath() + "のポリゴン中心が計算できません");
          return;
        }

        // The table-level recorded value is shown as "(S=...)" with two decimals, 4 high, on layer
        // 19. x is shifted left by half of 4 times the length, which is 18 for a nine-character
        // string, and the text is also centred.
        String strSize = helmertData.getRecordedDL();
        if (strSize != null && strSize.length() > 0) {
          String outStr = "(S=" + Fmt.fmt(StringUtil.parseDouble(strSize), 2) + ")";
          double textHeight = 4; // 文字の高さ
          double textWidth = 4.0; // 文字幅（＝高さ）
          DXFText dxfText = sheetDxfData[ii].addText(outStr, textStyle,
                                                     pnt3d.x + 0 - textWidth * outStr.length() / 2, pnt3d.y + 0 - textHeight / 2, 0,
                                                     textWidth, textHeight, 0, false, LAYER_19, 256);
          dxfText.setPosX(DXFText.POS_X_CENTER);
          dxfText.setPosY(DXFText.POS_Y_CENTER);
        }

        // 比例縮尺を記録する
        strSize = helmertData.getScale();
        // The scale goes 6 below the S label, at pnt.y - 8 after the height shift, also on layer
        // 19.
        if (strSize != null && strSize.length() > 0) {
          String outStr = "(k=" + Fmt.fmt(StringUtil.parseDouble(strSize), 2) + ")";
          double textHeight = 4; // 文字の高さ
          double textWidth = 4.0; // 文字幅（＝高さ）
          DXFText dxfText = sheetDxfData[ii].addText(outStr, textStyle,
                                                     pnt3d.x + 0 - textWidth * outStr.length() / 2, pnt3d.y - 6 - textHeight / 2, 0,
                                                     textWidth, textHeight, 0, false, LAYER_19, 256);
          dxfText.setPosX(DXFText.POS_X_CENTER);
          dxfText.setPosY(DXFText.POS_Y_CENTER);
        }

        // 番号の文字列を記録する
        String nameStr = getNumberString(helmertData);
        // The most frequent three-character name prefix is drawn 3 high above the centre, at pnt.y
        // + 3.5, on layer 17. A null result means no pair name was long enough, so neither the
        // label nor the log record is written.
        if (nameStr != null) {
          double textHeight = 3; // 文字の高さ
          double textWidth = 3.0; // 文字幅（＝高さ）
          DXFText dxfText = sheetDxfData[ii].addText(nameStr, textStyle,
                                                     pnt3d.x + 0 - textWidth * nameStr.length() / 2, pnt3d.y + 5 - textHeight / 2, 0,
                                                     textWidth, textHeight, 0, false, LAYER_17, 256);
          dxfText.setPosX(DXFText.POS_X_CENTER);
          dxfText.setPosY(DXFText.POS_Y_CENTER);

          // The record starts as "<number> : " and grows by each pair's prefix. After each append,
          // the file path and the record so far go to logRecord: with prefixes 012 and 012 it logs
          // "012 : 012 " and then "012 : 012 012 ", each after the path.
          nameStr += " : ";
          StringBuffer record = new StringBuffer(nameStr);
          for (int rr = 0; rr < nPairs; rr++) {
            HelmertPair helmertPair = helmertData.getPair(rr);
            String dstName = helmertPair.getDstName();
            if (dstName != null && dstName.length() >= 3) {
              record.append(dstName.substring(0, 3) + " ");
              logRecord.add(file.getAbsolutePath());
              logRecord.add(record.toString());
            }
          }
        }
      }
    }
  } // processHelmertFile

  /**
   * 最も多く現れる番号の文字列を取得する
   * @param helmertData HelmertData
   * @return String
   */
  private String getNumberString(HelmertData helmertData)
  {
    int pairs = helmertData.size();
    // numberStr and isUsed form a small table of distinct prefixes and their counts, filled from
    // index 0 up to arrays. It can never have more entries than there are pairs.
    String[] numberStr = new String[pairs];
    int[] isUsed = new int[pairs];
    int arrays = 0;
    for (int ii = 0; ii < pairs; ii++) {
      HelmertPair helmertPair = helmertData.getPair(ii);
      String dstName = helmertPair.getDstName(); // 番号は最初の３文字
      // Null names and names shorter than three characters take no part in the count.
      if (dstName == null || dstName.length() < 3) {
        continue;
      }
      String subStr = dstName.substring(0, 3);
      boolean isFound = false;
      // A linear search by compareTo either increments a known prefix or appends a new one with
      // count 1.
      for (int jj = 0; jj < arrays; jj++) {
        if (subStr.compareTo(numberStr[jj]) == 0) {
          isUsed[jj]++;
          isFound = true;
          break;
        }
      }
      if (isFound == false) {
        numberStr[arrays] = subStr;
        isUsed[arrays] = 1;
        arrays++;
      }
    }
    if (arrays == 0) {
      return null;
    }

    // Only a strictly greater count wins, so on a tie the prefix seen first is returned: counts of
    // 2 for 012 and 2 for 013 give "012".
    int maxN = 0;
    int frequency = 0;
    for (int ii = 0; ii < arrays; ii++) {
      if (isUsed[ii] > frequency) {
        maxN = ii;
        frequency = isUsed[ii];
      }
    }
    return numberStr[maxN];
  } // getNumberString

} // CLASS HelmertCsv2DxfAction
