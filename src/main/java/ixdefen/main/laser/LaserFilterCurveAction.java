/*
 * Adds DEM points along scan lines found in the laser measurement data, either from the menu or in
 * batch use after initializeDialog has loaded a configuration. actionPerformed checks the data,
 * takes settings from the dialog and starts a worker thread, where runWithMonitor wraps
 * runCurveFilter with a wait cursor and a progress monitor. process3 scans the point array for
 * runs of consecutively numbered, closely spaced points whose XY angle at each middle point falls
 * in a window around 180 degrees, and keeps each run as a DataSet. addDemPointsLoop then rebuilds
 * a TIN on each pass and marks run points lying near its surface. The dialog, the two counters and
 * the inherited measure fields are state shared across these calls.
 */
package ixdefen.main.laser;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.laser.LaserData;
import ixdefen.laser.LaserPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CanceledException;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * ＤＥＭ点をレーザ計測データに合わせる。
 *
 */
public class LaserFilterCurveAction extends MeasurableAction {

  /** メニューテキスト名  */
  private final static String MENU_NAME = "test スキャンラインによるDEM点追加";

  /** アプリケーションクラス  */
  private AppMediator appMediator;

  /** デイアログ */
  private LaserFilterCurveDialog laserFilterCurveDialog;

  /** チェック情報数 */
  private int consecutiveChecked;
  /** 確認情報数 */
  private int consecutiveConfirm;

  /**
   * コンストラクタ
   *
   * @param appMediator 仲介者
   */
  public LaserFilterCurveAction(AppMediator appMediator) {
    super(MENU_NAME+"...");
    this.appMediator = appMediator;
  }

  /**
   * ダイアログを初期化します。
   *
   * バッチから設定情報を用いて実行する際に使用します。
   *
   */
  void initializeDialog (Reportable config) {
    // Resets the inherited measuring state, as actionPerformed does, before the dialog is
    // prepared.
    super.measureInitialize();
    // The dialog is built, packed and centred only once; later calls reuse the same instance.
    if (laserFilterCurveDialog == null) {
      LandFrame landFrame = appMediator.getLandFrame();
      laserFilterCurveDialog = new LaserFilterCurveDialog(MENU_NAME);
      laserFilterCurveDialog.initialize();
      laserFilterCurveDialog.pack();
      laserFilterCurveDialog.setLocationToCenter(landFrame);
    }
    // process3 and addDemPointsLoop read every setting from this dialog, so in batch use this must
    // run before process3 is called.
    laserFilterCurveDialog.report(config);
  }

  /**
   * ＤＥＭ点をレーザ計測データに合わせます。（ＡｃｔｉｏｎＬｉｓｔｅｎｅｒの実装）
   */
  public void actionPerformed(ActionEvent e) {
    super.measureInitialize();

    // レポートマネージャーを前面にします。
    appMediator.popReportPanel();
    LandReport landReport = appMediator.getLandReport();
    landReport.report(Reportable.REPORT, MENU_NAME+"...");
    landReport.report(Reportable.REPORT, "DEM点をスキャンラインに沿って追加します");

    // 処理対象であるレーザ計測データ
    LaserData laserData = LaserMediator.getLaserData(appMediator);
    // Both data checks end the action before the dialog is shown, so nothing is changed.
    if (laserData == null) {
      appMediator.showWarningDialog(MENU_NAME, "レーザ計測点データがありません");
      return;
    }

    if (laserData.size() == 0) {
      appMediator.showWarningDialog(MENU_NAME, "レーザ計測点の数がゼロです");
      return;
    }

    // ダイアログ
    LandFrame landFrame = appMediator.getLandFrame();
    // On first use the dialog is built and centred; on later uses it is only initialized again,
    // keeping its earlier size and position.
    if (laserFilterCurveDialog == null) {
      laserFilterCurveDialog = new LaserFilterCurveDialog(MENU_NAME);
      laserFilterCurveDialog.initialize();
      laserFilterCurveDialog.pack();
      laserFilterCurveDialog.setLocationToCenter(landFrame);
    } else {
      laserFilterCurveDialog.initialize();
    }
    laserFilterCurveDialog.show();
    // Unless the dialog reports OK, the action ends without touching the data.
    if (!laserFilterCurveDialog.isOK()) {
      return;
    }

    appMediator.messageToStatusbar(null);
    // The work runs on a separate thread, so this handler returns at once.
    spawn(laserData);
  }

  /**
   * 並行処理で状態を表示するためにスレッドとして起動します。
   *
   * @param laserData 対象とするデータ
   */
  private void spawn(final LaserData laserData){
    Runnable r = new Runnable(){
      public void run(){
        runWithMonitor(laserData);
      }
    };
    // No handle to the thread is kept; completion is signalled through measureProcessDone in
    // runWithMonitor.
    new Thread(r).start();
  }

  /**
   * ＤＥＭ点をレーザ計測データに合わせます。
   *
   * 計測状況表示モードで実行します。
   * 終了後ステータス表示は保持しないのでこのクラス内で実行します。
   *
   * @param laserData 対象とするレーザデータ
   */
  private void runWithMonitor(LaserData laserData){

    LandReport landReport = appMediator.getLandReport();
    LandFrame landFrame = appMediator.getLandFrame();
    // The previous cursor is kept so the finally block can put it back.
    Cursor cursorTmp = landFrame.getCursor();
    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

    try{
      // 状況表示モード
      new MonitorMulti(this,MENU_NAME).spawn(appMediator.getLandFrame());

      // 実行
      runCurveFilter(laserData);
   }
    catch (OutOfMemoryError er) {
      // メモリ不足エラー、終了時処理不可
      System.gc();
      // The return below still runs the finally block, so the cursor is restored and
      // measureProcessDone is set even after a memory error.
      landReport.report(Reportable.WARNING,"メモリ不足で処理を中断しました");
      landReport.report(Reportable.SEPARATOR,null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
      return;
    }
    catch(Exception e){
      // Any other exception is only printed and not passed on; the finally block still runs.
      e.printStackTrace();
    }
    finally{
      landFrame.setCursor(cursorTmp);
      // カレントのレポート表示モードでレポートを表示
      appMediator.showReportLastRow();
      measureProcessDone = true;
    }
  }

  /**
   * ＤＥＭ点をレーザ計測データに合わせます。
   *
   * @param laserData 対象とするレーザデータ
   */
  private void runCurveFilter(LaserData laserData) {

    LandReport landReport = appMediator.getLandReport();
    landReport.report(Reportable.REPORT, MENU_NAME+" 開始");

    // Fresh check lists are made for each run, and both counters restart so entry labels begin at
    // (1).
    CheckInfo checkedInfo = new CheckInfo(10000);
    CheckInfo confirmInfo = new CheckInfo(10000);
    consecutiveChecked = 0;
    consecutiveConfirm = 0;

    filterAndShow(laserData, checkedInfo, confirmInfo);

    // consecutiveConfirm goes up once per confirmation entry, and this method always passes a
    // non-null confirmInfo.
    landReport.report(Reportable.REPORT, consecutiveConfirm+"個のDEM点を追加しました");

    // 座標チェック情報をメイン画面に表示
    appMediator.setCheckInfoChecked(checkedInfo, MENU_NAME);
    appMediator.setCheckInfoConfirm(confirmInfo);

    // 座標一覧を表示
    if (confirmInfo.size() > 0) {
      appMediator.popCoordListPanelConfirm();
    }
    else if (checkedInfo.size() > 0) {
      appMediator.popCoordListPanelChecked();
    }

    landReport.report(Reportable.REPORT, MENU_NAME+" 終了");
  }


  /**
   * スキャンラインを特定し、結果を表示します。
   *
   * @param laserData 対象とするレーザ計測データ
   * @param checkedInfo 座標チェック情報
   * @param confirmInfo 座標確認情報
   */
  private void filterAndShow(LaserData laserData, CheckInfo checkedInfo, CheckInfo confirmInfo) {

    LandReport landReport = appMediator.getLandReport();

    // レーザ計測点配列がなければ終了
    if (laserData.getPointArray() == null) {
      return;
    }

    // 曲線を特定
    process3(laserData, checkedInfo, confirmInfo, landReport,null);

    //　結果の表示
    LaserMediator.showLaserData(laserData, MENU_NAME, appMediator);

    // DEMのTINの表示
    if (laserFilterCurveDialog.isShowTin()) {
      try {
        TriPointTile tin = null;
        tin = LaserMediator.createTin(laserData, false, true, false, MENU_NAME+" DEMのTIN作成", false, 0.0, appMediator);
        LaserMediator.showTin(tin, true, appMediator);
      }
      catch (CanceledException e) {}
    }
  }

  /**
   * スキャンラインを特定し、座標チェック情報に出力します。
   *
   * @param laserData 対象とするレーザ計測データ
   * @param checkedInfo 座標チェック情報
   * @param confirmInfo 座標確認情報
   * @param landReport 文字列出力インターフェース
   * @param measureString0 計測モード文字列
   */

  void process3(LaserData laserData,
                     CheckInfo checkedInfo, CheckInfo confirmInfo,
                     LandReport landReport, String measureString0) {

    // Stored in the inherited field used by the progress display.
    this.measureString0 = measureString0;
    LaserPoint[] laserPointArray =  laserData.getPointArray();

    double distance = laserFilterCurveDialog.getDistance();
    // Squared so checkRelation can compare against a sum of squared deltas without a square root,
    // e.g. distance 0.5 gives 0.25.
    double distanceSquared = distance*distance;

    // 漸変とする角度
    double angleXY = laserFilterCurveDialog.getAngleXY();
    // Window centred on pi radians; e.g. angleXY 10 gives thetaFrom about 2.967 and thetaTo about
    // 3.316.
    double thetaFrom = (180.0-angleXY)*Math.PI/180.0;
    double thetaTo   = (180.0+angleXY)*Math.PI/180.0;

    // ループリミットとして配列数から３つ引いた数
    int LoopLimitSeed = laserPointArray.length - 3;

    // checkRelation(i) reads i+1 and i+2, so this limit keeps both inside the array; arrays
    // shorter than 4 points give no iterations and no DataSet.
    int LoopLimitCurveEnd = laserPointArray.length - 3;

    // 見つかったデータの集合
    ArrayList<DataSet> dataSetList = new ArrayList<DataSet>(10000);

    measureString1 = "スキャンラインを特定";
    // Progress total is the number of seed positions.
    measureCountAll = LoopLimitSeed;

    for (int i=0; i < LoopLimitSeed; i++) {

      measureCountCurrent = i;

      // 近接する点が存在するかの判定
      if (checkRelation(i, laserPointArray, distanceSquared, thetaFrom, thetaTo)) {

        // 集合のはじめ
        int startIndex = i;

        int endIndex = startIndex;

        // 関係する点を順次見つける
        for (int n = i+1; n < LoopLimitCurveEnd; n++) {
          if (!checkRelation(n, laserPointArray, distanceSquared, thetaFrom, thetaTo)) {
            break;
          }
          endIndex = n;
        }

        // 見つかった点列が漸変傾向なので保持する
        dataSetList.add(new DataSet(startIndex,(endIndex-startIndex+3)));

        // 判定に失敗した点の次から探索を再開
        i = endIndex + 1;
      }
    }

    int curveNum = dataSetList.size();

    // With no runs found, no TIN is built and no points are added.
    if (curveNum == 0) {
      return;
    }

    //*** 曲線集合の表現に変換 ***//

    Object[] oA = dataSetList.toArray();
    DataSet[] dataSetArray = new DataSet[ curveNum ];

    // Copies the list into a typed array for the passes below.
    System.arraycopy(oA, 0, dataSetArray, 0, curveNum);

    // Scan lines are listed only when the dialog asks for it and a check list was given.
    if (checkedInfo != null && laserFilterCurveDialog.isListupCurve()) {
      listupCurves(laserPointArray, dataSetArray, checkedInfo);
    }

    // スキャンラインに沿ってDEM点を追加
    addDemPointsLoop(laserData, laserPointArray, dataSetArray, confirmInfo, landReport, measureString0);
  }

  /**
   * 指定回数、スキャンラインにＤＥＭ点をそわせます。
   *
   * @param laserData 対象とするレーザ計測データ
   * @param laserPointArray 対象とするレーザ計測点配列
   * @param dataSetArray 対象とするスキャンライン集合配列
   * @param confirmInfo 確認情報 nullのときは表示しない
   * @param landReport 文字列出力インターフェース nullのとき出力しない
   * @param measureString0 計測状態表示のためのベース文字列
   */

  private void addDemPointsLoop(LaserData laserData,
                                LaserPoint[] laserPointArray,
                                DataSet[] dataSetArray,
                                CheckInfo confirmInfo,
                                LandReport landReport, String measureString0) {

    // DEMと見做すための距離
    double distFromTinSquared = laserFilterCurveDialog.getDistFromTin();
    // One Point3d is reused for every TIN query across all sets and passes.
    Point3d point3d = new Point3d();

    // 追加DEM点数
    int countAdded;

    // Upper bound on the number of passes; the loop may stop earlier.
    int loopLimit = laserFilterCurveDialog.getLoopCount();

    for (int m = 0; m < loopLimit; m++) {

      // 現在のＴＩＮ
      TriPointTile currentTin = null;

      // 並行処理中の表示文字列
      String msg = (measureString0!=null ? measureString0 : "")+" DEMのTIN作成 "+(m+1)+"/"+loopLimit;

      // 現在のＴＩＮを生成
      try {
        // The TIN is rebuilt from laserData at the start of every pass, after the points marked in
        // the previous pass.
        currentTin = LaserMediator.createTin(laserData, false, true, false, msg, false, 0.0, appMediator);
        // A null TIN quietly ends all remaining passes.
        if (currentTin == null) {
          return;
        }
      }
      catch (CanceledException e) {
        // Cancellation is recorded in the inherited field for the monitor.
        measureCanceled = true;
        return;
      }


      // Counts only what this pass adds, for the report and the stop test below.
      countAdded = 0;

      measureString1 = "スキャンライン毎のDEM点追加 "+(m+1)+"/"+loopLimit;
      measureCountAll = dataSetArray.length;

      for (int k = 0; k < dataSetArray.length; k++) {

        measureCountCurrent = m;

        // 曲線（補間）のＤＥＭを追加
        countAdded += addDemPointsForSet(m+1, laserPointArray, dataSetArray[k], distFromTinSquared, currentTin, confirmInfo, point3d);
      }

      if (landReport != null) {
        landReport.report(Reportable.REPORT, (m+1)+"回目 追加したDEM点の数="+countAdded);
      }

      // 追加されなかったらループを抜ける
      if (countAdded == 0) {
        break;
      }
    }
  }

  /**
   * 指定されたスキャンラインに対しＤＥＭ点を追加します。
   *
   * @param iCount ループ回数
   * @param laserPointArray 対象とするレーザ計測点配列
   * @param pointSet DataSetオブジェクト
   * @param distFromTinSquared　ＴＩＮ表面との高さの許容差
   * @param currentTin 現在のＴＩＮ
   * @param confirmInfo 確認情報 nullの時は表示しない
   * @param point3d 座標値保持
   * @return 追加された点の数
   */

  private int addDemPointsForSet(int iCount,
                                   LaserPoint[] laserPointArray,
                                   DataSet pointSet,
                                   double distFromTinSquared,
                                   TriPointTile currentTin,
                                   CheckInfo confirmInfo,
                                   Point3d point3d) {

    int i = pointSet.index;
    // e is the inclusive last index; index 5 with count 5 gives e = 9.
    int e = i + pointSet.count - 1;
    int countAdded = 0;
    int curveNumber;

    // スキャンラインの起点から終点
    while (i <= e) {

      // 既にDEM点の場合は無視
      if (laserPointArray[i].isLayerElevation()) {
        i++;
        continue;
      }

      point3d.x = laserPointArray[i].getCoordX();
      point3d.y = laserPointArray[i].getCoordY();
      // 現在のＴＩＮ表面における高さを取得
      if (currentTin.getElevationOnTin(point3d)) {
        // The dialog value is compared directly with the absolute height difference; e.g. 0.3
        // accepts points within 0.3 above or below the surface.
        if (Math.abs(laserPointArray[i].getCoordZ() - point3d.z) <= distFromTinSquared) {
          // The return value of setCurveElevation is added to the count, not a fixed 1.
          curveNumber = laserPointArray[i].setCurveElevation();
          countAdded += curveNumber;
          // 座標確認情報として出力
          if (confirmInfo != null) {
            // Numbering continues across all sets and passes of one run.
            consecutiveConfirm++;
            confirmInfo.addInfo("("+consecutiveConfirm+") "+iCount+" 追加DEM点="+curveNumber,laserPointArray[i],laserPointArray[i]);
          }
        }
      }
      i++;
    }
    return countAdded;
  }

  /**
   * スキャンラインの各々を座標チェック情報に出力する
   *
   */
  private void listupCurves(LaserPoint[] laserPointArray,
                            DataSet[] dataSetArray,
                            CheckInfo checkInfo) {

    for (int i = 0; i < dataSetArray.length; i++) {
      listupCurve(dataSetArray[i].index, dataSetArray[i].count, laserPointArray, checkInfo);
    }
  }

  /**
   * スキャンラインを出力する
   * @param listupIndex 開始番号
   * @param vNumber スキャンラインの点数
   */
  private void listupCurve(int listupIndex, int vNumber,
                          LaserPoint[] laserPointArray,
                          CheckInfo checkInfo) {

    if (checkInfo != null) {
      // Copies the points from listupIndex to listupIndex+vNumber-1, in array order, into the
      // polyline.
      Polyline3d polyline = new Polyline3d(vNumber);
      int index = listupIndex;
      for (int n = 0; n < vNumber; n++) {
        polyline.add(laserPointArray[index].getCoordX(),
                     laserPointArray[index].getCoordY(),
                     laserPointArray[index].getCoordZ());
        index++;
      }
      // The first point of the scan line is used as the entry's location.
      Point3d pointCurr = new Point3d(laserPointArray[listupIndex].getCoordX(),
                                      laserPointArray[listupIndex].getCoordY(),
                                      laserPointArray[listupIndex].getCoordZ());
      consecutiveChecked++;
      // Labels carry a running number that continues across all scan lines of one run.
      checkInfo.addInfo("("+consecutiveChecked+") "+ "スキャンライン 点数="+vNumber, polyline, pointCurr, polyline);
    }
  }

  /**
   * 近接する点が存在するかを判定します。
   *
   * @param curPoint　現在の点
   * @param arrPoint  対象とするレーザ計測点配列
   * @param distSq 現在の点からの距離の２乗
   * @param thetaFrom 相対角度の許容範囲開始
   * @param thetaTo 相対角度の許容範囲終了
   * @return 存在する場合はＴｒｕｅ
   */
  private boolean checkRelation(int curPoint,
                                LaserPoint[] arrPoint,
                                double distSq,
                                double thetaFrom,
                                double thetaTo) {

    int nextPoint;

    double dX;
    double dY;
    double dZ;
    double diff;

    //*** 連続して計測された点か判定 ***//
    nextPoint = curPoint+1;
    // The caller must keep curPoint+2 inside the array; both index steps must also be consecutive
    // in point number.
    if (arrPoint[curPoint].getPointNumber() + 1 != arrPoint[nextPoint].getPointNumber()) {
      return false;
    }
    // さらに次の点を調べる

    nextPoint++;
    if (arrPoint[nextPoint-1].getPointNumber() + 1 != arrPoint[nextPoint].getPointNumber()) {
      return false;
    }

    //*** 近接する点を調べる ***//
    dX = arrPoint[nextPoint-1].x - arrPoint[curPoint].x;
    dY = arrPoint[nextPoint-1].y - arrPoint[curPoint].y;
    dZ = arrPoint[nextPoint-1].z - arrPoint[curPoint].z;

    diff = dX*dX + dY*dY + dZ*dZ;

    if (diff > distSq) {
      return false;
    }

    //*** 近接する次の近接する点を調べる ***//
    dX = arrPoint[nextPoint].x - arrPoint[nextPoint-1].x;
    dY = arrPoint[nextPoint].y - arrPoint[nextPoint-1].y;
    dZ = arrPoint[nextPoint].z - arrPoint[nextPoint-1].z;


    diff = dX*dX + dY*dY + dZ*dZ;

    if (diff > distSq) {
      return false;
    }

    //*** 中間点における相対角度（XY平面）を調べる ***//
    double theta = Geom2d.getAngle(arrPoint[curPoint].x, arrPoint[curPoint].y,
                                   arrPoint[nextPoint-1].x, arrPoint[nextPoint-1].y,
                                   arrPoint[nextPoint].x, arrPoint[nextPoint].y);
    // Example: with the 170 to 190 degree window, a middle angle of 3.20 radians passes and 2.80
    // fails.
    if (theta < thetaFrom || theta > thetaTo) {
      return false;
    }

    return true;
  }

  /**
   * スキャンラインとなる点配列の範囲
   *
   */
  private class DataSet {

   /**
    * count includes the two trailing points covered by the last passing check.
    */
   int index;  // 配列の開始位置
   int count;  // 点の個数

   DataSet(int index, int count) {
     this.index = index;
     this.count = count;
   }

  }
}
