/*
 * Converts a folder of NIF ".dat" files into shapefiles. A modal dialog supplies the input folder,
 * the output folder and two space-separated definition files. After the folders are checked, work
 * moves to a background thread. It reads the line and annotation definitions once, then handles
 * each ".dat" file in turn: it reads the NIF data and indexes its annotations by position.
 * Polylines and annotations are sorted by layer code into one polyline or point SHPData per
 * definition folder name, and each non-empty one is written to disk. Polylines whose start point
 * has no annotation with the same key code are collected in a coordinate list. The inherited
 * measure fields carry progress to the monitor.
 */
package ixdefen.main.nif;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.check.PointChecker;
import ixdefen.file.csv.CSVData;
import ixdefen.file.nif.NIFAnnotation;
import ixdefen.file.nif.NIFData;
import ixdefen.file.nif.NIFPolyline;
import ixdefen.file.nif.NIFReader;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/** NIF2から道路情報シェープ作成
 */
public class NIFToRoadShpAction extends MeasurableAction {
  /** メニュー名 */                      private static final String MENU_NAME = "NIF2から道路情報シェープ作成";
  /** 格子あたり点数 */                  private static final int POINT_PER_TILE = 30;

  /** メディエータ */                    private AppMediator appMediator;
  /** NIF2から道路情報シェープ作成ダイアログ */private NIFToRoadShpDialog nifToRoadShpDialog;

  /** 連続不一致件数 */                  private int consecutiveChecked;
  /** 連続確認件数 */                    private int consecutiveConfirm;

  /** コンストラクタ
   * @param appMediator メディエータ
   */
  public NIFToRoadShpAction(AppMediator appMediator) {
    // The action label is the menu name with "..." appended; MENU_NAME itself is used without it
    // for the dialog title, warnings and report lines.
    super(MENU_NAME + "...");
    this.appMediator = appMediator;
  }

  /** アクションを実行する
   * @param event イベント
   */
  public void actionPerformed(ActionEvent event) {
    // Runs before the dialog is shown, so it happens even when the user then cancels the dialog.
    super.measureInitialize();

    LandFrame landFrame = appMediator.getLandFrame();
    // The dialog is built, packed and centred only on first use; later runs reuse it and only call
    // initialize again.
    if (nifToRoadShpDialog == null) {
      nifToRoadShpDialog = new NIFToRoadShpDialog(MENU_NAME, appMediator);
      nifToRoadShpDialog.initialize();
      nifToRoadShpDialog.pack();
      nifToRoadShpDialog.setLocationToCenter(landFrame);
    } else {
      nifToRoadShpDialog.initialize();
    }

    nifToRoadShpDialog.show();
    // isOK is read as soon as show returns, so this relies on show blocking until the dialog is
    // closed.
    if (!nifToRoadShpDialog.isOK()) {
      return;
    }

    // 一番手前のパネルを表示
    appMediator.popReportPanel();

    // ステータスバー設定
    appMediator.messageToStatusbar(null);

    // 入力ディレクトリチェック
    String openNif = nifToRoadShpDialog.getOpenNif();
    // A null or empty path is rejected before any File is built from it.
    if (openNif == null || openNif.length() == 0) {
      appMediator.showWarningDialog("入力フォルダが指定されていません");
      return;
    }
    File file = new File(openNif);
    if (!file.exists()) {
      appMediator.showWarningDialog("フォルダ[" + openNif + "]がありません");
      return;
    }
    if (!file.isDirectory()) {
      appMediator.showWarningDialog("フォルダ[" + openNif + "]はフォルダではありません");
      return;
    }
    // listFiles gives null when the folder cannot be listed; both null and empty stop here. A
    // folder holding only non-".dat" files passes, because filtering by extension happens later.
    File[] files = file.listFiles();
    if (files == null || files.length == 0) {
      appMediator.showWarningDialog("フォルダ[" + openNif + "]にファイルがありません");
      return;
    }

    // 出力ディレクトリチェック
    String saveShp = nifToRoadShpDialog.getSaveShp();
    // The output folder must already exist; only its per-definition subfolders are created later.
    if (saveShp == null || saveShp.length() == 0) {
      appMediator.showWarningDialog("出力フォルダが指定されていません");
      return;
    }
    File file1 = new File(saveShp);
    if (!file1.exists()) {
      appMediator.showWarningDialog("フォルダ[" + saveShp + "]がありません");
      return;
    }
    if (!file1.isDirectory()) {
      appMediator.showWarningDialog("フォルダ[" + saveShp + "]はフォルダではありません");
      return;
    }

    // 処理起動
    spawn(files);
  }

  /** 処理起動
   * @param files ファイルリスト
   */
  private void spawn(final File[] files) {
    // Processing runs on a separate thread, so actionPerformed returns at once and the event
    // thread stays free to repaint the monitor and report panel.
    Runnable runnable =
      new Runnable() {
        public void run() {
          processFiles(files);
        }
      };
    Thread thread = new Thread(runnable);
    thread.start();
  }

  /** ファイル群処理
   * @param files ファイルリスト
   */
  private void processFiles(final File[] files) {
    // レポートパネル
    LandReport landReport = appMediator.getLandReport();

    // 処理開始
    landReport.report(Reportable.REPORT, MENU_NAME + "開始...");

    // カーソルを待機カーソルに
    LandFrame landFrame = appMediator.getLandFrame();
    // The current cursor is kept so the finally block can restore it whatever happens.
    Cursor cursorForWaiting = landFrame.getCursor();
    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

    try {
      // モニター起動
      MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
      // The monitor is given this action, whose measure fields are updated as files and records
      // are processed.
      monitor.spawn(appMediator.getLandFrame());

      // 処理
      processAll(files);

    } catch (OutOfMemoryError error) {
      // After running out of memory, garbage is collected first so that the report and warning
      // dialog have room to run.
      System.gc();
      landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
      landReport.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");

    } catch (Exception ex) {
      // Other exceptions are only printed; the finally block still writes the end line and
      // restores the cursor.
      ex.printStackTrace();

    } finally {
      // カーソルを元に戻す
      landFrame.setCursor(cursorForWaiting);

      // 処理完了
      landReport.report(Reportable.REPORT, MENU_NAME + "終了");
      appMediator.showReportLastRow();
      // Set in finally, so it becomes true on every exit path, including errors.
      measureProcessDone = true;
    }
  }

  /** 処理(本体)
   * @param files ファイルリスト
   */
  private void processAll(final File[] files) {
    // レポートパネル
    LandReport landReport = appMediator.getLandReport();

    // 座標リスト(初期容量1000)
    CheckInfo checked = new CheckInfo(1000);
    CheckInfo confirm = new CheckInfo(1000);

    // 各ファイル処理
    processEachFile(files, checked, confirm);

    // 中止の場合
    if (measureCanceled) {
      // On cancel, the collected coordinate lists are discarded rather than handed to the
      // mediator.
      appMediator.showWarningDialog(MENU_NAME, "処理を途中でキャンセルしました");
      landReport.report(Reportable.WARNING, "処理を途中でキャンセルしました");

    } else {
      // 座標リスト(不一致)を設定
      appMediator.setCheckInfoChecked(checked, MENU_NAME);

      // 座標リスト(確認)を設定
      appMediator.setCheckInfoConfirm(confirm);

      // 座標リストを表示
      if (confirm.size() > 0) {
        // When both lists have entries, the confirm panel is shown in preference to the checked
        // panel.
        appMediator.popCoordListPanelConfirm();
      } else if (checked.size() > 0) {
        appMediator.popCoordListPanelChecked();
      }
    }
  }

  /** 各ファイル処理
   * @param files ファイルリスト
   * @param checked 座標リスト(不一致)
   * @param confirm 座標リスト(確認)
   */
  private void processEachFile(final File[] files,
      final CheckInfo checked, final CheckInfo confirm) {
    // レポートパネル
    LandReport landReport = appMediator.getLandReport();

    // 出力先ディレクトリファイルを取得
    File savedir = new File(nifToRoadShpDialog.getSaveShp());

    // 線定義を取得
    DataSet[] definitionLine = readDefine(nifToRoadShpDialog.getOpenLine(),
        true);
    // Line definitions are read with hasKind true, so each row needs a third KIND column. A null
    // return means readDefine has already warned, and no file is processed.
    if (definitionLine == null) {
      return;
    }

    // 注記定義を取得
    DataSet[] definitionAnnotation = readDefine(
        nifToRoadShpDialog.getOpenAnnotation(), false);
    // Annotation definitions need only layer code and folder name; a null here also stops before
    // any file is read.
    if (definitionAnnotation == null) {
      return;
    }

    // ファイルループ
    for (int iFile = 0; iFile < files.length; iFile++) {
      // ".dat" の拡張子のファイルのみ処理
      if (StringUtil.isSameExtension(files[iFile].getName(), ".dat")) {
        // 処理
        if (!processNifFile(files[iFile],  definitionLine, definitionAnnotation,
            savedir, checked, confirm)) {
          // A false result means an output subfolder could not be created, and the remaining files
          // are skipped.
          break;
        }
      }

      // 中止の場合
      if (measureCanceled) {
        // Cancellation is checked only between files, so the file in progress is always finished
        // and written first.
        return;
      }
    }
  }

  /** NIFファイル処理
   * @param nifFile NIFファイル
   * @param definitionLine 線定義
   * @param definitionAnnotation 注記定義
   * @param savedir 出力先ディレクトリ
   * @param checked 座標リスト(不一致)
   * @param confirm 座標リスト(確認)
   * @return true:正常 false:異常
   */
  private boolean processNifFile(final File nifFile,
      final DataSet[] definitionLine, final DataSet[] definitionAnnotation,
      final File savedir, final CheckInfo checked, final CheckInfo confirm) {
    // レポートパネル
    LandReport landReport = appMediator.getLandReport();

    // 処理開始
    landReport.report(Reportable.SEPARATOR, "");
    // Each file's section in the report starts with a separator and the file's absolute path.
    landReport.report(Reportable.REPORT, nifFile.getAbsolutePath() + "...");

    // 連続件数初期化
    consecutiveChecked = 0;
    // Reset per file, so numbering in the checked list restarts at 1 for every NIF file.
    consecutiveConfirm = 0;

    // 経過モニタ用色つけ
    measureString0 = nifFile.getName();

    // NIFファイルを読み込む
    NIFData nifData = readNifFile(nifFile);
    // An unreadable file is skipped but returns true, so the loop moves on to the next file.
    if (nifData == null) {
      return true;
    }

    // PointCheckerを作成
    PointChecker checker = createPointChecker(nifData);
    // A file without annotations is skipped entirely: not even its polylines are written.
    if (checker == null) {
      return true;
    }

    /*** 線の処理 ***/
    // ハッシュマップ
    HashMap hashmapLine = new HashMap(definitionLine.length);
    // The map is keyed by folder name, so definitions sharing a folder go into one SHPData. For
    // example, layers 10 and 11 both set to folder "road" fill a single "lin_road_<body>.shp".
    // Each definition still scans every polyline in the file.
    for (int ii = 0; ii < definitionLine.length; ii++) {
      // 経過モニタ用色つけ
      measureString1 = "ライン レイヤ=" + definitionLine[ii].layerCode;

      // SHPデータを取得
      SHPData shpFileLine = (SHPData) hashmapLine.get(definitionLine[ii].folderName);

      // SHPファイルの存在確認 - なければ新規作成
      if (shpFileLine == null) {
        // 出力ディレクトリを作成
        File saveFolder = new File(savedir, definitionLine[ii].folderName);
        // mkdir makes only one level, below the output folder checked earlier. A failure returns
        // false, which ends the whole run.
        if (!saveFolder.exists()) {
          if (!saveFolder.mkdir()) {
            appMediator.showWarningDialog(MENU_NAME,
                "フォルダ[" + saveFolder.getAbsolutePath() + "]が作成できません");
            return false;
          }
        }

        // SHPデータを作成
        shpFileLine = createShpDataLine(saveFolder, definitionLine[ii].folderName,
            StringUtil.getBodyName(nifFile.getName()));
        // Stored so a later definition with the same folder name reuses this SHPData instead of
        // creating a second one.
        hashmapLine.put(definitionLine[ii].folderName, shpFileLine);
      }

      // ポリラインを処理
      processLine(nifData, definitionLine[ii], checker,
          shpFileLine, checked, confirm);
    }


    /*** 注記の処理 ***/
    // ハッシュマップ
    HashMap hashmapAnnotation = new HashMap(definitionAnnotation.length);
    // Uses the same folder-name grouping as the line loop, but in a separate map, so line and
    // annotation files may share a subfolder under different prefixes.
    for (int ii = 0; ii < definitionAnnotation.length; ii++) {
      // 経過モニタ用色つけ
      measureString1 = "注記 レイヤ=" + definitionAnnotation[ii].layerCode;

      // SHPデータを取得
      SHPData shpFile = (SHPData) hashmapAnnotation.get(definitionAnnotation[ii].folderName);

      // SHPファイルの存在確認 - なければ新規作成
      if (shpFile == null) {
        // 出力ディレクトリを作成
        File saveFolder = new File(savedir, definitionAnnotation[ii].folderName);
        // Folder creation fails here in the same way as for lines, and ends the run.
        if (!saveFolder.exists()) {
          if (!saveFolder.mkdir()) {
            appMediator.showWarningDialog(MENU_NAME,
                "フォルダ[" + saveFolder.getAbsolutePath() + "]が作成できません");
            return false;
          }
        }

        // SHPデータを作成
        shpFile = createShpDataAnnotation(
            saveFolder, definitionAnnotation[ii].folderName,
            StringUtil.getBodyName(nifFile.getName()));
        hashmapAnnotation.put(definitionAnnotation[ii].folderName, shpFile);
      }

      // 注記を処理
      processAnnotation(nifData, definitionAnnotation[ii],
          checker, shpFile, checked, confirm);
    }


    /*** ポリラインの出力 ***/
    if (!hashmapLine.isEmpty()) {
      // Only SHPData with at least one record is written, so a definition that matched nothing
      // leaves no shapefile, though its folder may already exist.
      Object[] array = hashmapLine.values().toArray();
      for (int ii = 0; ii < array.length; ii++) {
        SHPData shpFile = (SHPData) array[ii];
        if (shpFile.size() > 0) {
          SHPWriteUtil.writeShpPoly(shpFile.getFullName(), shpFile,
              0, -1, false, landReport, false);
        }
      }
    }


    /*** 注記の出力 ***/
    if (!hashmapAnnotation.isEmpty()) {
      // Annotation shapefiles are written with the point writer, matching the point type used when
      // the SHPData was created.
      Object[] array = hashmapAnnotation.values().toArray();
      for (int ii = 0; ii < array.length; ii++) {
        SHPData shpFile = (SHPData) array[ii];
        if (shpFile.size() > 0) {
          SHPWriteUtil.writeShpPoint(shpFile.getFullName(), shpFile,
              0, -1, false, landReport, false);
        }
      }
    }


    /*** カウントをレポート ***/
    reportCount(definitionLine, true);
    // Counts live in the DataSet objects, which are read once for the whole run, so each file's
    // report shows totals accumulated over all files so far.
    reportCount(definitionAnnotation, false);

    return true;
  }

  /** ポリライン処理
   * @param nifData NIFデータ
   * @param definition 線定義
   * @param checker PointChecker
   * @param shpFile SHPファイル
   * @param checked 座標リスト(不一致)
   * @param confirm 座標リスト(確認)
   */
  private void processLine(
      final NIFData nifData, final DataSet definition, final PointChecker checker,
      final SHPData shpFile, final CheckInfo checked,
      final CheckInfo confirm) {
    // レポートパネル
    LandReport landReport = appMediator.getLandReport();

    // ポリラインを取得
    Object[] polylineArray = nifData.getPolylineArray();
    // With no polylines, nothing is added and the counts stay as they were.
    if (polylineArray == null) {
      return;
    }

    // Progress is reset to the full polyline count for each definition, because each definition
    // rescans every polyline.
    measureCountAll = polylineArray.length;

    // ポリライン配列処理ループ
    for (int ii = 0; ii < polylineArray.length; ii++) {
      // 経過モニタ用カウンタ
      measureCountCurrent = ii;

      NIFPolyline polyline = (NIFPolyline) polylineArray[ii];

      // レイヤコードを比較
      if (polyline.getLayerCode() != definition.layerCode) {
        // Layer codes are compared as integers, so a definition matches only polylines whose layer
        // equals its parsed code.
        continue;
      }

      int count = polyline.getCount();  // ポリラインの頂点数

      // ポリラインの座標を取得
      double[] x = polyline.getX();
      double[] y = polyline.getY();
      double[] z = polyline.getZ();

      // ポリラインの始点に存在する注記を検索
      NIFAnnotation answer = searchAnnotation(x[0], y[0],
          polyline.getKeyCode(), checker);
      String answerAnnotation = null;  // 注釈
      // When no annotation matches, the record's NO attribute is set to null.
      if (answer != null) {
        answerAnnotation = answer.getAnnotation();
      } else {
        // 連続不一致件数加算
        consecutiveChecked++;

        // 座標リストに追加
        Point3d coord = new Point3d(x[0], y[0], z[0]);
        // Each entry stores the running count, a message with file, layer, key code and 2D
        // coordinate, the polyline and the start point including Z.
        checked.addInfo(consecutiveChecked,
            "対応する注記なし " + nifData.getFileName()  // ファイル名
                + " レイヤ=" + definition.layerCode  // レイヤコード
                + " キーコード=" + polyline.getKeyCode()  // キーコード
                + " " + Fmt.getCoord(coord, false),  // 海抜なし
            polyline, coord);
      }

      // レコードを追加
      addRecordLine(polyline, definition.kindCode, answerAnnotation, shpFile);

      // カウンタをインクリメント
      definition.count++;
    }
  }

  /** 注記処理
   * @param nifData NIFデータ
   * @param definition 注記定義
   * @param checker PointChecker
   * @param shpFile SHPファイル
   * @param checked 座標リスト(不一致)
   * @param confirm 座標リスト(確認)
   */
  private void processAnnotation(
      final NIFData nifData, final DataSet definition, final PointChecker checker,
      final SHPData shpFile, final CheckInfo checked,
      final CheckInfo confirm) {
    // レポートパネル
    LandReport landReport = appMediator.getLandReport();

    // 注記を取得
    NIFAnnotation[] annotationArray = nifData.getAnnotationArray();
    // When there is no annotation array, this definition adds nothing.
    if (annotationArray == null) {
      return;
    }

    measureCountAll = annotationArray.length;

    // 注記配列処理ループ
    for (int ii = 0; ii < annotationArray.length; ii++) {
      // Annotations on other layers are skipped; each matching one becomes exactly one point
      // record.
      if (annotationArray[ii].getLayerCode() != definition.layerCode) {
        continue;
      }

      // shpDataに出力
      addRecordAnnotation(annotationArray[ii], shpFile);

      // カウンタをインクリメント
      definition.count++;
    }
  }

  /** 注記を注記配列から検索
   * @param coordX ポリラインのＸ座標
   * @param coordY ポリラインのＹ座標
   * @param keyCode ポリラインのキーコード
   * @param checker PointChecker
   * @return NIF注記(見つからない場合はnull)
   */
  final NIFAnnotation searchAnnotation(
      final double coordX, final double coordY, final long keyCode,
      final PointChecker checker) {
    // 半径を指定して検索
    ArrayList list = new ArrayList(100);
    // Collects the annotations within a radius of 1.0E-5 of the point, in coordinate units, and
    // returns how many were found.
    int find = checker.listNearPoint2D(coordX, coordY, 1.0E-5, list);
    if (find == 0) {
      return null;
    }
    // An annotation counts only if its key code equals the polyline's, so a non-zero find can
    // still give null.
    NIFAnnotation answer = null;
    double difference = Double.POSITIVE_INFINITY;
    for (int jj = 0; jj < find; jj++) {
      Point3s point3s = (Point3s) list.get(jj);
      NIFAnnotation annotation = (NIFAnnotation) point3s.getSource();
      if (keyCode == annotation.getKeyCode()) {
        double diffX = coordX - annotation.getCoordX();
        double diffY = coordY - annotation.getCoordY();
        double square = diffX * diffX + diffY * diffY;
        // Squared distances are compared, and the strict "<" keeps the first of equal candidates.
        // For example, with candidates at 4e-12 and 1e-12 that share the key, the second wins.
        if (square < difference) {
          answer = annotation;
          difference = square;
        }
      }
    }
    return answer;
  }

  /** NIFデータ内の注記配列からPointCheckerを作成
   * @param nifData NIFデータ
   * @return PointChecker(注記が見つからない場合はnull)
   */
  final PointChecker createPointChecker(NIFData nifData) {
    // レポートパネル
    LandReport landReport = appMediator.getLandReport();

    // A null array gives a warning and no checker. An empty array still gives a checker, but all
    // searches on it return nothing.
    NIFAnnotation[] annotationArray = nifData.getAnnotationArray();
    if (annotationArray == null) {
      landReport.report(Reportable.WARNING, nifData.getFullName() + "には注記がありません");
      return null;
    }

    // PointCheckerに注記座標を代入
    Rect3d box = nifData.getBoundingBox();
    // The 2D extent of the whole NIF data bounds the checker, with Z dropped.
    Rect2d region = new Rect2d(box.minX, box.minY, box.maxX, box.maxY);
    // Sized for all annotations, with up to POINT_PER_TILE (30) points per grid tile.
    PointChecker checker = new PointChecker(region, annotationArray.length,
        POINT_PER_TILE);
    for (int ii = 0; ii < annotationArray.length; ii++) {
      // The annotation is attached as the point's source, so searchAnnotation can cast getSource
      // back to NIFAnnotation.
      checker.addPoint(
          annotationArray[ii].getCoordX(),
          annotationArray[ii].getCoordY(),
          annotationArray[ii].getCoordZ(),
          annotationArray[ii],  /* ソース */
          true);
    }

    return checker;
  }

  /** NIFを読み込む
   * @param nifFile NIFファイル
   * @return NIFデータ
   */
  private NIFData readNifFile(File nifFile) {
    // 経過モニタ用色つけ
    measureString1 = "リード";
    // Reading shows on the monitor as step 0 of 1.
    measureCountAll = 1;
    measureCountCurrent = 0;

    // NIF読み込み
    LandReport landReport = appMediator.getLandReport();
    try {
      NIFReader nifReader = new NIFReader();
      NIFData nifData = nifReader.readNifFile(nifFile.getAbsolutePath(),
          nifFile.getName(), true, landReport);
      // A null result is passed on without a report line, and the caller skips the file.
      if(nifData == null) {
        return null;
      }
      landReport.report(Reportable.REPORT, nifFile.getName() + "をリードしました");  // 読み込んだ
      return nifData;
    } catch (Exception e) {
      // Any exception during reading is turned into a warning and a null result, so one bad file
      // does not stop the run.
      landReport.report(Reportable.WARNING, nifFile.getName() + "リードでエラーが発生しました");
    }
    return null;
  }

  /** 定義ファイルを読み込む
   * @param filename 定義ファイル
   * @param hasKind KINDリストあり
   * @return 取得データセット
   */
  private DataSet[] readDefine(String filename, boolean hasKind) {
    // レポートパネル
    LandReport landReport = appMediator.getLandReport();

    // CSVファイルを読み込む
    File file = new File(filename);
    // The definition file is split on spaces into rows and columns.
    CSVData csv = TXTFileUtil.readTxtOfSpace(file, landReport);

    int counterCsv = csv.getRowCount();
    // An empty file gives a warning dialog and null, which ends the run before any NIF file is
    // read.
    if (counterCsv == 0) {
      appMediator.showWarningDialog(MENU_NAME,
          filename + "にはデータがありません");
      return null;
    }

    landReport.report(Reportable.REPORT, filename);  // 読み込んだ定義ファイル

    // データセットを生成
    ArrayList list = new ArrayList(1000);
    // Row 0 is skipped as a header, so a file with only that row ends with an empty list and the
    // same warning.
    for (int ii = 1; ii < counterCsv; ii++) {
      int counterLine = csv.getColumnCount(ii);

      // 列数が足りない場合
      if (counterLine < 2) {
        continue;
      }
      if (hasKind && counterLine < 3) {
        continue;
      }

      // 行の取得 - 1列目から整数が採用される
      String layerCode = csv.getString(ii, 0);  // レイヤコード
      String folderName = csv.getString(ii, 1);  // フォルダ名

      // どれかひとつが空欄の行の場合
      if (layerCode == null || layerCode.length() == 0
          || folderName == null || folderName.length() == 0) {
        continue;
      }

      // レイヤコードが整数でないのは無視
      if (!StringUtil.isIntegerNumber(layerCode)) {
        // The message gives 1-based row numbers: row index 3 is reported as row 4, column 1.
        landReport.report(Reportable.WARNING,
            filename + "の" + (ii + 1) + "行1列目は整数ではありません");
        continue;
      }

      DataSet dataset = null;
      if (hasKind) {
        String kindCode = csv.getString(ii, 2);  // KINDコード
        // A line row with an empty KIND is dropped without a warning, and dataset stays null.
        if (kindCode != null && kindCode.length() > 0) {
          dataset = new DataSet(StringUtil.parseInt(layerCode),
              folderName, kindCode);

          // ログ出力 - レイヤ名 フォルダ名 KIND
          landReport.report(Reportable.REPORT,
              " レイヤ名=" + dataset.layerCode
              + " フォルダ名=" + dataset.folderName
              + " KINDコード=" + dataset.kindCode);
        }
      } else {
          // Annotation rows take no KIND, so kindCode is null and the report omits it.
          dataset = new DataSet(StringUtil.parseInt(layerCode), folderName, null);

          // ログ出力 - レイヤ名 フォルダ名
          landReport.report(Reportable.REPORT,
              " レイヤ名=" + dataset.layerCode
              + " フォルダ名=" + dataset.folderName);

      }

      // データセットを追加
      if (dataset != null) {
        list.add(dataset);
      }
    }

    if (list.isEmpty()) {
      appMediator.showWarningDialog(MENU_NAME,
          filename + "にはデータがありません");
      return null;
    }

    // 配列を返す
    Object[] array = list.toArray();
    DataSet[] dataset = new DataSet[array.length];
    // The Object array from the list is copied into a typed DataSet array.
    System.arraycopy(array, 0, dataset, 0, array.length);
    return dataset;
  }

  /** SHPDataを作成(ラインデータ用)
   * @param saveFolder 出力先フォルダ
   * @param folderName フォルダ名
   * @param bodyMesh 図葉名
   * @return 作成したSHPDataオブジェクト
   */
  private SHPData createShpDataLine(
      File saveFolder, String folderName, String bodyMesh) {
    LandReport landReport = appMediator.getLandReport();

    // レコード属性の定義
    File file = new File(saveFolder, "lin_" + folderName + "_" + bodyMesh
        + ".shp");
    String[] attribNames = new String[2];
    char[] attribTypes = new char[2];
    int[] attribLengths = new int[2];
    int[] attribDecimals = new int[2];
    int[] majorMeshIndex = null;
    int[] minorMeshIndex = null;
    // KIND is a character field 2 wide; NO is a character field 32 wide and holds the matched
    // annotation text.
    attribNames[0] = "KIND";
    attribTypes[0] = 'C';
    attribLengths[0] = 2;
    attribDecimals[0] = 0;
    attribNames[1] = "NO";
    attribTypes[1] = 'C';
    attribLengths[1] = 32;
    attribDecimals[1] = 0;

    // SHPDataオブジェクトを作成(3:ポリライン)
    SHPData shpData = new SHPData(3, file.getName(),
        file.getAbsolutePath(), attribNames, attribTypes,
        attribLengths, attribDecimals,
        majorMeshIndex, minorMeshIndex, landReport);
    shpData.setEditable();
    return shpData;
  }

  /** シェープレコードを出力(ライン用)
   * @param polyline ポリライン
   * @param kindCode KINDコード
   * @param noZero No.
   * @param shpData 出力先シェープ
   */
  private void addRecordLine(NIFPolyline polyline, String kindCode,
      String noZero, SHPData shpData) {
    LandReport landReport = appMediator.getLandReport();
    SHPRecord record = shpData.createNewRecord();
    // Attribute 0 gets the definition's KIND code and attribute 1 gets the annotation text, which
    // may be null when no match was found.
    record.setAttributeMisc(0, kindCode, landReport);
    record.setAttributeMisc(1, noZero, landReport);
    // Only X and Y are used for the shape, so the polyline's Z values are not written.
    Polyline3d polyline3d = new Polyline3d(polyline.getCount(),
        polyline.getX(), polyline.getY());
    // The vertex order is reversed, so the shapefile line runs from the NIF polyline's last vertex
    // to its first.
    polyline3d.reverse();
    SHPPolyline shpElement = new SHPPolyline(polyline3d, false, false, record);
    record.addElement(shpElement);
    shpData.addRecord(record);
  }

  /** SHPDataを作成(注記用)
   * @param saveFolder 出力先ディレクトリ
   * @param folderName フォルダ名
   * @param bodyMesh 図葉名
   * @return 作成したSHPDataオブジェクト
   */
  private SHPData createShpDataAnnotation(
      File saveFolder, String folderName, String bodyMesh) {
    // Annotation shapefiles use the "txt_" prefix with the same folder and body naming as line
    // shapefiles.
    LandReport landReport = appMediator.getLandReport();

    // レコード属性の定義
    File file = new File(saveFolder, "txt_" + folderName + "_" + bodyMesh
        + ".shp");
    String[] attribNames = new String[2];
    char[] attribTypes = new char[2];
    int[] attribLengths = new int[2];
    int[] attribDecimals = new int[2];
    int[] majorMeshIndex = null;
    int[] minorMeshIndex = null;
    // ANGLE is 3 characters wide, enough for whole degrees 0 to 359; TEXT is 32 characters wide.
    attribNames[0] = "ANGLE";
    attribTypes[0] = 'C';
    attribLengths[0] = 3;
    attribDecimals[0] = 0;
    attribNames[1] = "TEXT";
    attribTypes[1] = 'C';
    attribLengths[1] = 32;
    attribDecimals[1] = 0;

    // SHPDataオブジェクトを作成(1:ポイント)
    SHPData shpData = new SHPData(1, file.getName(),
        file.getAbsolutePath(), attribNames, attribTypes,
        attribLengths, attribDecimals,
        majorMeshIndex, minorMeshIndex, landReport);
    shpData.setEditable();
    return shpData;
  }

  /** シェープレコードを出力(注記用)
   * @param annotation NIF注記
   * @param shpData 出力先シェープ
   */
  private void addRecordAnnotation(NIFAnnotation annotation, SHPData shpData) {
    LandReport landReport = appMediator.getLandReport();
    // The cast truncates toward zero, so fractions of a degree are dropped.
    int dig = (int) Math.toDegrees(annotation.getDirectionRadian());  // 回転角(°)
    // Negative angles are shifted up by one turn. For example, -30.7 rad-derived degrees become
    // -30 and then 330, while 359.9 stays 359.
    if (dig < 0) {
      dig += 360;
    }
    SHPRecord record = shpData.createNewRecord();
    record.setAttributeMisc(0, Integer.toString(dig), landReport);
    record.setAttributeMisc(1, annotation.getAnnotation(), landReport);
    // Unlike line records, point records keep the annotation's Z coordinate.
    SHPPoint shpElement = new SHPPoint(annotation.getCoordX(),
        annotation.getCoordY(), annotation.getCoordZ(), false, false,
        record);
    record.addElement(shpElement);
    shpData.addRecord(record);
  }

  /** 地物件数をCSVでレポート
   * @param definition 各レイヤ、各地物の件数を入れた定義(カウンタ)
   * @param hasTagType true:ライン定義 false:注記定義
   */
  private void reportCount(DataSet[] definition, boolean hasTagType) {
    LandReport landReport = appMediator.getLandReport();
    // The line summary has a KIND column; the annotation summary leaves it out.
    if (hasTagType) {
      landReport.report(Reportable.REPORT, "ラインの定義別に該当する地物の数");
      landReport.report(Reportable.REPORT, "レイヤ名,フォルダ名,KIND,地物の数");
      // 各レイヤ、各地物の件数を出力
      for (int ii = 0; ii < definition.length; ii++) {
        // One CSV-style row per definition, even when several definitions share a folder, so
        // shared folders show as separate rows.
        landReport.report(Reportable.REPORT, definition[ii].layerCode
            + "," + definition[ii].folderName
            + "," + definition[ii].kindCode
            + "," + definition[ii].count);
      }
    } else {
      landReport.report(Reportable.REPORT, "注記の定義別に該当する地物の数");
      landReport.report(Reportable.REPORT, "レイヤ名,フォルダ名,地物の数");
      // 各レイヤ、各地物の件数を出力
      for (int ii = 0; ii < definition.length; ii++) {
        landReport.report(Reportable.REPORT, definition[ii].layerCode
            + "," + definition[ii].folderName
            + "," + definition[ii].count);
      }
    }
  }

  /** データセット クラス
   */
   private class DataSet {
    /** レイヤコード */int layerCode;
    /** フォルダ名 */  String folderName;
    /** KINDコード */  String kindCode;
    /** 地物の数 */    int count;

    /** コンストラクタ
     * @param layerCode レイヤコード
     * @param folderName フォルダ名
     * @param kindCode KINDコード
     */
    DataSet(int layerCode, String folderName, String kindCode) {
      // count is not set here and starts at 0; it is increased only by processLine or
      // processAnnotation.
      this.layerCode = layerCode;
      this.folderName = folderName;
      this.kindCode = kindCode;
    }
  }
}
