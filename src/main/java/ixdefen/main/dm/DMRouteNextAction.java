/*
 * Checks whether neighbouring DM map files join correctly along a shared boundary line, using a
 * CSV that lists the files in chain order. A menu action shows a settings dialog and then runs the
 * check on a new thread. That thread reads the CSV, walks consecutive file pairs and finds the
 * boundary line both files share. It then tests each open line's ends that touch that boundary
 * against the other file's line ends, and tests every line segment for crossings. Problems are
 * counted in the report and written per pair to a CSV; progress and cancellation flow through the
 * inherited measure fields, and consecutive, isOnFirst and isOnLast are scratch state shared by
 * checkPolylines and checkEndpoint.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.csv.CSVData;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFormatException;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMReader;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 接合チェック DMとCSVをもとに接合チェック
 */
public class DMRouteNextAction extends MeasurableAction {
  // 接合チェック
  private static final String MENU_NAME= "接合チェック";
  /**
   * Sizing values handed to each PointChecker built in createPointChecker.
   */
  private static final int POINT_PER_TILE= 20;
  private static final int POINT_COUNT= 1000;
  // 近傍点を探す距離
  private static final double TOLERANCE1= 0.001;
  // 同一とみなす距離の2乗
  private static final double TOLERANCE2= 1e-6;
  // 接合線を両端で延長する長さ
  private static final double EXTEND_LENGTH= 1000;

  private AppMediator appMediator;
  /**
   * Built on first use and then kept; process1 and the later steps read the folders, CSV file,
   * boundary code and mode flags from it.
   */
  private DMRouteNextDialog dmRouteNextDialog;
  /**
   * Running number put in front of each problem message; it is reset at the start of each
   * checkPolylines call, so the earlier and later side of one pair each start again from 1.
   */
  private int consecutive; // 通し番号
  /**
   * Set by checkEndpoint as a side result and read back in checkPolylines right after both
   * endpoint checks, to decide which end segments to skip in the crossing test; reset for every
   * line.
   */
  private boolean isOnFirst; // 線の始点が接合線上にある
  private boolean isOnLast; // 線の終点が接合線上にある

  /**
   * コンストラクタ
   */
  public DMRouteNextAction(AppMediator appMediator) {
    super(MENU_NAME + "...");
    this.appMediator= appMediator;
  }

  /**
   * Same lazy dialog setup as actionPerformed: the dialog is created and centred over the main
   * frame only the first time, then it is handed the reportable.
   */
  void initializeDialog(Reportable reportable) {
    // 経過を計測準備
    super.measureInitialize();

    if (dmRouteNextDialog == null) {
      LandFrame landFrame= appMediator.getLandFrame();
      // 編集画面を表示
      dmRouteNextDialog= new DMRouteNextDialog(MENU_NAME);
      // コンポーネント設定
      dmRouteNextDialog.initialize();
      // ウィンドウサイズ強制
      dmRouteNextDialog.pack();
      dmRouteNextDialog.setLocationToCenter(landFrame);
    }
    dmRouteNextDialog.report(reportable);
  }

  /**
   * メニューのアクションONを処理
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    // 経過を計測準備
    super.measureInitialize();
    appMediator.getLandReport();
    // レポートパネル表示
    appMediator.popReportPanel();
    LandFrame landFrame= appMediator.getLandFrame();
    appMediator.isExtendDm();

    // The dialog is built once and reused; later runs only call initialize again, so its
    // components are reset without re-packing or re-centring.
    if (dmRouteNextDialog == null) {
      // 編集画面を表示
      dmRouteNextDialog= new DMRouteNextDialog(MENU_NAME);
      // コンポーネント設定
      dmRouteNextDialog.initialize();
      // ウィンドウサイズ強制
      dmRouteNextDialog.pack();
      dmRouteNextDialog.setLocationToCenter(landFrame);
    } else {
      // コンポーネント設定
      dmRouteNextDialog.initialize();
    }
    dmRouteNextDialog.show();
    // キャンセルの場合
    if (!dmRouteNextDialog.isOK()) {
      return;
    }
    // ステータスバーなどの表示をクリア
    appMediator.messageToStatusbar(null);
    // 計測スレッドを起動
    spawn();
  }

  /**
   * 計測スレッドを起動
   */
  private void spawn() {
    // 実行
    final Runnable runnable= new Runnable() {
      @Override
      public void run() {
        runProcess();
      }
    };
    // Runs runProcess on a separate thread so the file reading and geometry work do not block the
    // caller.
    new Thread(runnable).start();
  }

  /**
   * Worker-thread body: wraps process1 with the wait cursor, the progress monitor and the start
   * and end reports.
   */
  private void runProcess() {
    // 経過を計測の準備
    Performance performance= new Performance();
    LandReport landReport= appMediator.getLandReport();
    // メモリ量を出力
    landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));
    landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
    LandStatusBar landStatusBar= appMediator.getLandStatusBar();
    landStatusBar.message(MENU_NAME + "開始...");
    // 前のカーソルを記憶
    LandFrame landFrame= appMediator.getLandFrame();
    Cursor cursor= landFrame.getCursor();
    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    try {
      // 進捗ダイアログを表示
      new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
      // 接合チェック
      process1();
    } catch (OutOfMemoryError e) {
      // On out-of-memory the warning is shown and the method returns, but the finally block below
      // still restores the cursor and writes the end report.
      System.gc();
      landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
      // レポート終了
      landReport.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
      return;
    } catch (Exception e) {
      e.printStackTrace();
      return;
    } finally {
      // カーソルを戻す
      landFrame.setCursor(cursor);

      // 経過時間を出力
      performance.report(landReport);
      landReport.report(Reportable.REPORT, MENU_NAME + "終了");
      // メモリ量を出力
      landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
      // ステータスバーに終了を表示
      landStatusBar.message(MENU_NAME + "終了");
      // 最終行へ
      appMediator.showReportLastRow();
      // 処理完了
      measureProcessDone= true;
    }
  }

  /**
   * チェックを処理
   * 編集画面の状態に従う
   */
  void process1() {
    // The DM folder, the pair CSV and the result folder must all exist before anything is read;
    // each missing one gives a warning and stops the run.
    LandReport landReport= appMediator.getLandReport();
    // dmフォルダ
    String dmFolder= dmRouteNextDialog.getDmFolder();
    File dmFolderFile= new File(dmFolder);
    if (!dmFolderFile.exists()) {
      landReport.report(Reportable.WARNING, MENU_NAME + " フォルダ[" + dmFolder + "]がありません");
      return;
    }
    // csvファイル
    String nextCsv= dmRouteNextDialog.getNextCsv();
    File nextCsvFile= new File(nextCsv);
    if (!nextCsvFile.exists()) {
      landReport.report(Reportable.WARNING, MENU_NAME + " ファイル[" + nextCsv + "]がありません");
      return;
    }
    // 結果フォルダ
    String csvFolder= dmRouteNextDialog.getCsvFolder();
    File csvFolderFile= new File(csvFolder);
    if (!csvFolderFile.exists()) {
      landReport.report(Reportable.WARNING, MENU_NAME + " フォルダ[" + csvFolder + "]がありません");
      return;
    }
    // csvファイルを読んでデータを作る
    CSVData csvData= createCsvData(nextCsvFile);
    if (csvData == null) {
      return;
    }
    // *.csvでDMに指定されたペアのチェック
    checkDmPairs(csvData, dmFolderFile, csvFolderFile);
    if (measureCanceled) {
      landReport.report(Reportable.WARNING, "接合チェック 処理が途中でキャンセルされました");
    }
  }

  /**
   * *.csvでDMに指定されたペアのチェック
   */
  private void checkDmPairs(CSVData csvData, File dmFolder, File csvFolder) {
    LandReport landReport= appMediator.getLandReport();
    // Class code that marks the boundary lines in both files of a pair.
    int boundary= dmRouteNextDialog.getBoundary();
    landReport.report(Reportable.REPORT, "接合線の分類コード=" + boundary);
    // チェック対象外の分類コード
    boolean ignore[]= new boolean[10000];
    // 接合線の一致チェックでない場合
    if (!dmRouteNextDialog.isCheckOverlap()) {
      // チェック対象外の分類コードの数
      int ignoreCount= dmRouteNextDialog.getIgnoreCode(ignore, landReport);
      if (ignoreCount != 0) {
        // 拡張式かどうか
        boolean isExtend= appMediator.isExtendDm();
        landReport.report(Reportable.REPORT, "チェック対象外の分類コードの数=" + ignoreCount);
        for (int i= 0; i < ignore.length; i++) {
          if (ignore[i]) {
            landReport.report(Reportable.REPORT, " " + i + " " + DMInfo.getCodeName(i, true, isExtend));
          }
        }
      } else {
        landReport.report(Reportable.REPORT, "チェック対象外の分類コードは指定されていません");
      }
    }

    // 前のdmファイルのデータ
    DMData preDmData= null;
    int rowCount= csvData.getRowCount();
    // 経過時間用
    measureString0= null;
    // Progress uses the row count as the total and checkCount as the current value; measureString0
    // names the pair being checked.
    measureString1= null;
    measureCountAll= rowCount;
    // 前のdmファイルの行
    int checkCount= 1;
    // Row i gives the later file of a pair and row checkCount, always i - 1 since both grow by one
    // each pass, gives the earlier one; row 0 is never read. A row with no columns or no file name
    // ends a chain. Example: rows 1 A, 2 B, 3 C, 4 empty, 5 D, 6 E give pairs A:B, B:C and D:E.
    // After the break at row 4, the next pass finds row 4 empty as an earlier file and skips, so
    // row 5 starts the new chain.
    for (int i= 2; i < rowCount; i++) {
      // 経過時間用
      measureCountCurrent= checkCount;
      label: {
        // A new earlier file is loaded only when no chain is in progress. If it cannot be loaded,
        // row i is not tried as a later file in this pass but becomes the earlier-file candidate
        // in the next one.
        if (preDmData == null) {
          // 列がない場合
          if (csvData.getColumnCount(checkCount) == 0) {
            break label;
          }
          // 前のdmファイルの名前
          String preDmFileName= csvData.getString(checkCount, 0);
          // ファイルの名前がない場合
          if (preDmFileName == null || preDmFileName.length() == 0) {
            break label;
          }
          File preDmFile= new File(dmFolder, preDmFileName);
          // ファイルが実在しない場合
          if (!preDmFile.exists()) {
            landReport.report(Reportable.WARNING,
                              MENU_NAME
                              + " "
                              + preDmFile.getAbsolutePath()
                              + "がありません");
            break label;
          }
          // 前dmファイルのデータを生成
          preDmData= createDmData(preDmFile);
          if (preDmData == null) {
            break label;
          }
        }
        // 列がない場合は区切り
        if (csvData.getColumnCount(i) == 0) {
          // Releases the earlier file's data and clears it, so the next pass starts a new chain.
          preDmData.delete();
          preDmData= null;
        } else {
          // 後のファイル名
          String postDmFileName= csvData.getString(i, 0);
          // ファイルの名前がない場合
          if (postDmFileName == null || postDmFileName.length() == 0) {
            preDmData.delete();
            preDmData= null;
          } else {
            File postDmFile= new File(dmFolder, postDmFileName);
            // ファイルが実在しない場合
            if (!postDmFile.exists()) {
              landReport.report(Reportable.WARNING,
                                MENU_NAME
                                + " "
                                + postDmFile.getAbsolutePath()
                                + "がありません");
              preDmData.delete();
              preDmData= null;
            } else {
              // 後dmファイルのデータを生成
              DMData postDmData= createDmData(postDmFile);
              if (postDmData == null) {
                preDmData.delete();
                preDmData= null;
              } else {
                // 経過時間計測のファイル名
                measureString0= preDmData.getFileName() + " : " + postDmData.getFileName();

                // 接合チェックを処理
                checkPair(preDmData, postDmData, boundary, ignore, csvFolder);
                // 前後を入れ替え
                preDmData.delete();
                preDmData= postDmData;

                // Checked after each pair; on cancel the loop stops at once and process1 reports
                // the cancellation.
                if (measureCanceled) {
                  return;
                }
              }
            }
          }
        }
      }
      checkCount++;
    }
    if (preDmData != null) {
      preDmData.delete();
    }
  }

  /**
   * 接合チェックのペア単位の処理を行う
   */
  private void checkPair(DMData preDmData, DMData postDmData, int boundary, boolean[] ignore, File csvFolder) {
    LandReport landReport= appMediator.getLandReport();
    // preDmの接合線を生成します。
    DMPolyline preBoundaryDMPolyline[]= getBoundary(preDmData, boundary);
    if (preBoundaryDMPolyline == null) {
      landReport.report(Reportable.WARNING, MENU_NAME + " " + preDmData.getFullName() + "には分類コード" + boundary + "の線がありません");
      return;
    }
    // postDmの接合線を生成します。
    DMPolyline postBoundaryDMPolyline[]= getBoundary(postDmData, boundary);
    if (postBoundaryDMPolyline == null) {
      landReport.report(Reportable.WARNING, MENU_NAME + " " + postDmData.getFullName() + "には分類コード" + boundary + "の線がありません");
      return;
    }
    // 接合線(共通部)を選択
    Polyline3d boundaryPolyline= selectCommonBoundary(preBoundaryDMPolyline, postBoundaryDMPolyline);
    if (boundaryPolyline == null) {
      landReport.report(Reportable.WARNING, MENU_NAME + " " + preDmData.getFileName() + " ： " + postDmData.getFileName() + " 一致する接合線がありません");
      return;
    }
    // 接合線の一致チェックの場合
    if (dmRouteNextDialog.isCheckOverlap()) {
      landReport.report(Reportable.REPORT, MENU_NAME + " " + preDmData.getFileName() + " ： " + postDmData.getFileName() + " 一致する接合線があります");
      return;
    }
    // 接合しない箇所の情報
    CheckInfo checkInfo= new CheckInfo(100);

    // pre格納データを生成
    PointChecker preTreeCheck= createPointChecker(preDmData, boundary, boundaryPolyline);
    // post格納データを生成
    PointChecker postPointChecker= createPointChecker(postDmData, boundary, boundaryPolyline);
    // pre側のデータを処理
    int outCount= 0;
    // Each side's line ends are matched against the other side's stored endpoints, so a join
    // missing on both sides is counted once per side.
    outCount+= checkPolylines(preDmData, boundary, ignore, boundaryPolyline, postPointChecker, checkInfo);
    // post側のデータを処理
    outCount+= checkPolylines(postDmData, boundary, ignore, boundaryPolyline, preTreeCheck, checkInfo);

    if (outCount == 0) {
      landReport.report(Reportable.REPORT, MENU_NAME + " " + preDmData.getFileName() + " ： " + postDmData.getFileName() + " 接合されています");
    } else {
      landReport.report(Reportable.WARNING, MENU_NAME + " " + preDmData.getFileName() + " ： " + postDmData.getFileName() + " 接合されていない箇所=" + outCount);
    }
    // ファイルを出力
    if (checkInfo.size() > 0) {
      // csvファイル名の部分文字列
      String preBody= StringUtil.getBodyName(preDmData.getFileName());
      String postBody= StringUtil.getBodyName(postDmData.getFileName());
      checkInfo.saveCsv(new File(csvFolder, "接合チェック_" + preBody + "_" + postBody + ".csv"), landReport);
    }
  }

  /**
   * 接合しない箇所を処理する
   */
  private int checkPolylines(DMData dmData, int boundary, boolean[] ignore, Polyline3d boundaryPolyline, PointChecker postPointChecker, CheckInfo checkInfo) {
    // Counts and records two kinds of problem for one file. The first is an open line whose end
    // touches the boundary with no matching end in the other file. The second is a line segment
    // that crosses the boundary away from the line's own first and last points.
    int failCount= 0;
    Object arrays[]= dmData.getPolylineArray();
    // A file with no polylines yields no problems.
    if (arrays == null) {
      return 0;
    }
    boolean allowHidden= dmRouteNextDialog.isAllowHidden();
    // DMファイル名
    String fileName= dmData.getFileName();
    // 近傍点の一覧に使う
    ArrayList list= new ArrayList(100);
    // 通し番号
    consecutive= 0;
    for (int i= 0; i < arrays.length; i++) {
      // 線情報
      DMPolyline polyline= (DMPolyline)arrays[i];
      // 無視するコードの場合
      int fcode= polyline.getClassCode();
      // Lines whose code is marked to be ignored, and the boundary lines themselves, are skipped.
      if (ignore[fcode]) {
        // チェック対象外の場合
        continue;
      }
      // 接合線の場合
      if (fcode == boundary) {
        // チェック対象外
        continue;
      }
      int ptCount= polyline.getCount();
      // x座標,y座標,z座標
      double x[]= polyline.getX();
      double y[]= polyline.getY();
      double z[]= polyline.getZ();
      // 最終点の位置
      int pre= ptCount - 1;
      // 端点が接合線上にあるかどうか
      isOnFirst= false;
      isOnLast= false;
      // 開いた線の場合
      if (!polyline.isClosed()) {
        // 始点が接合しない場合
        if (!checkEndpoint(true, x[0], y[0], z[0], polyline, boundaryPolyline, postPointChecker, allowHidden, fileName, checkInfo, list)) {
          failCount++;
        }
        // 終点が接合しない場合
        if (!checkEndpoint(false, x[pre], y[pre], z[pre], polyline, boundaryPolyline, postPointChecker, allowHidden, fileName, checkInfo, list)) {
          failCount++;
        }
      }
      // 始点が接合線上にある場合は最初の線分をスキップ
      int startIndex= (isOnFirst) ? 1 : 0;
      // 終点が接合線上にある場合は最後の線分をスキップ
      int endIndex= (isOnLast) ? pre - 1 : pre;
      // 線分の始点インデックスと終点インデックス
      int from= startIndex;
      int to= startIndex + 1;
      while (to <= endIndex) {
        // 接合線と交差する場合
        if (Geom2d.getIntersection(x[from], y[from], x[to], y[to], boundaryPolyline.size(), boundaryPolyline.getX(), boundaryPolyline.getY())) {
          // 交点位置
          double cx= Geom2d.intersectionX;
          double cy= Geom2d.intersectionY;
          // 交点を含む線分の始点から交点までの比率
          double ratio= Geom2d.parameterS;
          // 標高
          double cz= Geom3d.calcElevation(z[from], z[to], ratio);
          // 始点との距離
          double dx= x[0] - cx;
          double dy= y[0] - cy;
          // 少し離れている場合(2乗で比較)
          if (!(dx * dx + dy * dy <= TOLERANCE2)) {
            dx= x[pre] - cx;
            dy= y[pre] - cy;
            // 少し離れている場合(2乗で比較)
            if (!(dx * dx + dy * dy <= TOLERANCE2)) {
              // 交点の位置
              Point3d point= new Point3d(cx, cy, cz);
              consecutive++;
              checkInfo.addInfo("(" + consecutive + ") " + fileName + " 接合線と交差 " + DMInfo.getMessage(polyline, false), polyline, point);
              failCount++;
            }
          }
        }
        // 次の線分
        from++;
        to++;
      }
    }
    return failCount;
  }

  /**
   * 端点の接合を調べる
   * @return 接合しているか、接合線上にない場合true
   */
  private boolean checkEndpoint(
    boolean isFirst,
    double cx,
    double cy,
    double cz,
    DMPolyline polyline,
    Polyline3d boundaryPolyline,
    PointChecker postPointChecker,
    boolean allowHidden,
    String fileName,
    CheckInfo checkInfo,
    ArrayList list) {
    // 接合線に対して最近点がない場合
    if (!Geom2d.getNearestPoint(cx, cy, boundaryPolyline.size(), boundaryPolyline.getX(), boundaryPolyline.getY())) {
      // An end whose nearest-point search fails, or which lies more than 0.001 from the boundary
      // (squared distance above TOLERANCE2), is not a join end and counts as passed.
      return true;
    }
    // 接合線から離れている場合
    if (Geom2d.distance2 > TOLERANCE2) {
      return true;
    }
    // 端点が接合線上にある
    if (isFirst) {
      // Side result read by checkPolylines to skip the end segment at this end.
      isOnFirst= true;
    } else {
      isOnLast= true;
    }

    // ターゲットに一致する接点があるか？
    int count= postPointChecker.listNearPoint2D(cx, cy, TOLERANCE1, list);
    for (int i= 0; i < count; i++) {
      // 格納ポイント
      Point3s currentStore= (Point3s)list.get(i);
      // 格納ポイントの元の線
      DMPolyline middlePolyline= (DMPolyline)currentStore.getSource();
      // コードが一致しない場合
      if (middlePolyline.getClassCode() != polyline.getClassCode()) {
        // A match needs the same class code and, unless hidden differences are allowed, the same
        // hidden kind, and must lie within 0.001 (squared 1e-6). The first such point ends the
        // search.
        continue;
      }
      // 隠し属性が一致しない場合
      if (!allowHidden) {
        if (middlePolyline.getHiddenKind() != polyline.getHiddenKind()) {
          continue;
        }
      }
      // 近い場合(2乗で比較)
      double dx= currentStore.x - cx;
      double dy= currentStore.y - cy;
      if (dx * dx + dy * dy <= TOLERANCE2) {
        // 接合できている
        return true;
      }
    }
    // 一致する接点がない=接合不足候補
    consecutive++;
    // エラー位置(標高付き)
    Point3d point= new Point3d(cx, cy, cz);
    // 情報を蓄える
    checkInfo.addInfo("(" + consecutive + ") " + fileName + " 接合する要素なし " + DMInfo.getMessage(polyline, false), polyline, point);
    // false makes the caller count one unjoined end.
    return false;
  }

  /**
   * 接合線を選択する
   */
  private Polyline3d selectCommonBoundary(
    DMPolyline preDmPolyline[],
    DMPolyline postDmPolyline[]) {
    // 両端を延長した接合線
    Polyline3d preBoundaryPolyline[]= new Polyline3d[preDmPolyline.length];
    // Copies of each boundary line are extended by EXTEND_LENGTH at both ends, so that two lines
    // covering different stretches of the same straight edge can still match. Example: pre from
    // (0,0) to (100,0) and post from (50,0) to (300,0) match, since every vertex of each lies on
    // the other's extended copy.
    for (int i= 0; i < preDmPolyline.length; i++) {
      preBoundaryPolyline[i]= new Polyline3d(
        preDmPolyline[i].getCount(),
        preDmPolyline[i].getX(),
        preDmPolyline[i].getY(),
        preDmPolyline[i].getZ());
      preBoundaryPolyline[i].extendBoth(EXTEND_LENGTH);
    }
    Polyline3d postBoundaryPolyline[]= new Polyline3d[postDmPolyline.length];
    for (int i= 0; i < postDmPolyline.length; i++) {
      postBoundaryPolyline[i]= new Polyline3d(
        postDmPolyline[i].getCount(),
        postDmPolyline[i].getX(),
        postDmPolyline[i].getY(),
        postDmPolyline[i].getZ());
      postBoundaryPolyline[i].extendBoth(EXTEND_LENGTH);
    }

    // 互いに相手の延長線上にある組を探す
    for (int i= 0; i < preDmPolyline.length; i++) {
      for (int j= 0; j < postDmPolyline.length; j++) {
        // Both directions must hold; the first matching i,j pair in loop order is used.
        if (isWithin(preDmPolyline[i], postBoundaryPolyline[j]) && isWithin(postDmPolyline[j], preBoundaryPolyline[i])) {
          // 長い方を選ぶ
          if (preDmPolyline[i].getLength2D() >= postDmPolyline[j].getLength2D()) {
            return new Polyline3d(
              preDmPolyline[i].getCount(),
              preDmPolyline[i].getX(),
              preDmPolyline[i].getY(),
              preDmPolyline[i].getZ());
          } else {
            return new Polyline3d(
              postDmPolyline[j].getCount(),
              postDmPolyline[j].getX(),
              postDmPolyline[j].getY(),
              postDmPolyline[j].getZ());
          }
        }
      }
    }
    // Null means no pair matched.
    return null;
  }

  /**
   * DMの線のすべての点がポリライン上にあるか？
   */
  private boolean isWithin(DMPolyline dmPolyline, Polyline3d polyline) {
    // Tests only the vertices, not the segments between them. Each vertex must lie within 0.001
    // (squared TOLERANCE2) of the polyline, and a line with no points passes.
    int pointCount= dmPolyline.getCount();
    double x[]= dmPolyline.getX();
    double y[]= dmPolyline.getY();
    for (int i= 0; i < pointCount; i++) {
      // ポリラインに対して
      if (!Geom2d.getNearestPoint(x[i], y[i], polyline.size(), polyline.getX(), polyline.getY())) {
        return false;
      }
      // 離れている場合
      if (Geom2d.distance2 > TOLERANCE2) {
        return false;
      }
    }
    return true;
  }

  /**
   * 指定されたDMDataから接合線を生成します。
   */
  final DMPolyline[] getBoundary(DMData dmData, int kind) {
    Object arrays[]= dmData.getPolylineArray();
    if (arrays == null) {
      return null;
    }
    // 作業用配列
    ArrayList list= new ArrayList(2);
    for (int i= 0; i < arrays.length; i++) {
      // 線情報
      DMPolyline line= (DMPolyline)arrays[i];
      // 接合線の場合
      if (line.getClassCode() == kind) {
        // 接合線を追加
        list.add(arrays[i]);
      }
    }
    // なかった場合
    if (list.isEmpty()) {
      // Returns null, not an empty array, so callers test for null.
      return null;
    }
    Object boundaryArrays[]= list.toArray();
    DMPolyline result[]= new DMPolyline[boundaryArrays.length];
    // DMPolyline配列にコピー
    System.arraycopy(boundaryArrays, 0, result, 0, boundaryArrays.length);
    return result;
  }

  /**
   * csvファイルを読んでデータを作る
   */
  private CSVData createCsvData(File targetFile) {
    // レポートパネル取得
    LandReport landReport= appMediator.getLandReport();
    CSVData csvData= new CSVData();
    // readCsvFile reports its own failures. The row check below follows from checkDmPairs pairing
    // rows 1 and 2 first, so fewer than three rows give no pair.
    if (!csvData.readCsvFile(targetFile.getAbsolutePath(), targetFile.getName(), landReport)) {
      return null;
    }
    if (csvData.getRowCount() < 3) {
      landReport.report(Reportable.WARNING, targetFile.getAbsolutePath() + "がデータがありません");
      return null;
    }
    return csvData;
  }

  /**
   * dmファイルを読んでデータを作る
   */
  private DMData createDmData(File targetFile) {
    LandFrame landFrame= appMediator.getLandFrame();
    LandReport landReport= appMediator.getLandReport();
    ArrayList insertPolygons[][]= null;
    ArrayList insertHoles[][]= null;
    ArrayList openPolylines[][]= null;
    // All optional inputs of readDmFile0 are passed as null. A format error and any other
    // exception are reported separately, and both turn into a null result.
    boolean ignore[]= null;

    try {
      // リーダー(DMReader)
      DMReader dmReader= new DMReader();
      return dmReader.readDmFile0(targetFile.getAbsolutePath(),
                                  targetFile.getName(),
                                  true,
                                  insertPolygons,
                                  insertHoles,
                                  openPolylines,
                                  ignore,
                                  landReport,
                                  false,
                                  false,
                                  landFrame);
    } catch (DMFormatException e0) {
      landReport.report(Reportable.WARNING, targetFile.getAbsolutePath() + "のフォーマットに問題がありリードできません");
    } catch (Exception e1) {
      landReport.report(Reportable.WARNING, targetFile.getAbsolutePath() + "がリードできません");
    }
    return null;
  }

  /**
   * 接合チェック用の格納データを生成
   * @param dmData 格納元のDMファイルデータ
   * @param excludeKind 格納対象外の分類
   * @param boundarypolyline 接合線
   * @return 接合チェック用データ
   */
  private PointChecker createPointChecker(DMData dmData, int excludeKind, Polyline3d boundarypolyline) {
    // Builds a spatial store of the endpoints that lie on the boundary, taken from the file's open
    // non-boundary lines, for the other file's lines to look up. Closed lines are left out,
    // matching checkPolylines, which tests ends only on open lines.
    Object arrays[]= dmData.getPolylineArray();
    if (arrays == null) {
      return null;
    }
    // ファイルの範囲
    Rect3d boundingBox= dmData.getBoundingBox();
    // The file's bounding box in 2D is the area the checker covers.
    Rect2d rect2d= new Rect2d(boundingBox.minX, boundingBox.minY, boundingBox.maxX, boundingBox.maxY);
    PointChecker pointContainer= new PointChecker(rect2d, POINT_COUNT, POINT_PER_TILE);
    for (int i= 0; i < arrays.length; i++) {
      // 線情報
      DMPolyline polyline= (DMPolyline)arrays[i];
      if (polyline.isClosed()) {
        continue;
      }
      // 接合線なので追加しない
      if (polyline.getClassCode() == excludeKind) {
        continue;
      }
      // Each line stores its first and last point when that point lies within 0.001 of the
      // boundary, tagged with the line itself as source. checkEndpoint reads that source back to
      // compare class code and hidden kind.
      int pointCount= polyline.getCount();
      // x座標,y座標,z座標
      double x[]= polyline.getX();
      double y[]= polyline.getY();
      double z[]= polyline.getZ();
      // 始点が接合線上にある場合
      if (Geom2d.getNearestPoint(x[0], y[0], boundarypolyline.size(), boundarypolyline.getX(), boundarypolyline.getY())
          && Geom2d.distance2 < TOLERANCE2) {
        // 始点を格納
        pointContainer.addPoint(x[0], y[0], z[0], polyline, true);
      }
      // 最終点の位置
      int pre= pointCount - 1;
      // 終点が接合線上にある場合
      if (Geom2d.getNearestPoint(x[pre], y[pre], boundarypolyline.size(), boundarypolyline.getX(), boundarypolyline.getY())
          && Geom2d.distance2 < TOLERANCE2) {
        // 終点を格納
        pointContainer.addPoint(x[pre], y[pre], z[pre], polyline, true);
      }
    }
    return pointContainer;
  }
}
