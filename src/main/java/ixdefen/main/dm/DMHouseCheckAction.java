/*
 * Runs the building check behind a menu action on the loaded DM data. actionPerformed counts class
 * codes, shows the settings dialog, checks the code selection and then starts process00 on a new
 * thread. process01 runs whichever checks the dialog enables, in this order: elements lying inside
 * building polygons (process10/process11), elevation spread of elements projected onto the TIN
 * (process20/process21 with the addPolyline callback), and vertex angles of building outlines
 * (process30 to process33). All three append to one CheckInfo, which is then reported and handed
 * to the mediator. The TIN check passes state through fields: tolerance and dataList must be set,
 * and dmPolyline must name the current element, before each projection reaches addPolyline.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;

import ixdefen.check.PolygonChecker;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetWork;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * Implements PolylineProcessable so that a TriPointTile can deliver each TIN-projected polyline
 * back to addPolyline.
 */
public class DMHouseCheckAction extends AbstractAction implements PolylineProcessable {
  private static final long serialVersionUID = 1L;

  public static final String MENU_NAME= "建物チェック";

  private AppMediator appMediator;
  /**
   * The dialog is created on first use and kept for later runs; both entry points call initialize
   * again each time with freshly counted codes.
   */
  private DMHouseCheckDialog dmHouseCheckDialog;

  public DMHouseCheckAction(AppMediator appMediator) {
    super("建物チェック...");
    this.appMediator= appMediator;
  }

  String getMenuName() {
    return MENU_NAME;
  }

  /**
   * Prepares the dialog from an ini file without showing it. ready is passed as false here, and an
   * existing dialog also reloads its settings through updateIni(true, iniFile).
   */
  void initializeDialog(File iniFile, Reportable parent) {
    ArrayList dmMediatorList= appMediator.getDmMediatorListForCheck();
    if(dmMediatorList==null) {
      return;
    }

    // Each array is indexed directly by class code, so codes 0 to 9999 fit; countClassCode adds
    // the per-code counts of point, line and polygon elements into them.
    final int l= 10000;
    // チェック対象の測量分類コード数を集計
    int[] codePoint= new int[l];
    int[] codeLine= new int[l];
    int[] codePolygon= new int[l];
    countClassCode(codePoint, codeLine, codePolygon);
    boolean extend= appMediator.isExtendDm();
    // ダイアログオブジェクト生成と初期化
    if(dmHouseCheckDialog==null) {
      LandFrame mainFrame= appMediator.getLandFrame();
      dmHouseCheckDialog= new DMHouseCheckDialog(MENU_NAME, codePoint, codeLine, codePolygon, extend, iniFile, mainFrame, appMediator);
      dmHouseCheckDialog.initialize(false, codePoint, codeLine, codePolygon, extend);
      dmHouseCheckDialog.pack();
      dmHouseCheckDialog.setLocationToCenter(mainFrame);
    } else {
      dmHouseCheckDialog.initialize(false, codePoint, codeLine, codePolygon, extend);
      dmHouseCheckDialog.updateIni(true, iniFile);
    }
  }

  // 建物チェック メインルーチン
  public void actionPerformed(ActionEvent ae) {
    ArrayList dmMediatorList= appMediator.getDmMediatorListForCheck();
    if(dmMediatorList==null || dmMediatorList.size()==0) {
      OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません", "DMHouseCheckDialog", appMediator
          .getLandFrame());
      return;
    }

    // ready is true only when TIN tile 0 exists, and it is passed to the dialog's initialize.
    boolean ready= appMediator.getTriPointTile(0)!=null;

    //チェック対象の測量分類コード数を集計
    final int l= 10000;
    int[] codePoint= new int[l];
    int[] codeLine= new int[l];
    int[] codePolygon= new int[l];
    countClassCode(codePoint, codeLine, codePolygon);
    boolean extend= appMediator.isExtendDm();
    LandFrame mainFrame= appMediator.getLandFrame();
    // ダイアログオブジェクト生成
    if(dmHouseCheckDialog==null) {
      dmHouseCheckDialog= new DMHouseCheckDialog(MENU_NAME, codePoint, codeLine, codePolygon, extend,
          null, mainFrame, appMediator);
      dmHouseCheckDialog.initialize(ready, codePoint, codeLine, codePolygon, extend);
      dmHouseCheckDialog.pack();
      dmHouseCheckDialog.setLocationToCenter(mainFrame);
    } else {
      dmHouseCheckDialog.initialize(ready, codePoint, codeLine, codePolygon, extend);
    }

    dmHouseCheckDialog.show();
    // isOK is read right after show, so this flow relies on show returning only once the user has
    // closed the dialog.
    if(!dmHouseCheckDialog.isOK()) {
      return;
    }

    // The empty-selection check is done here on the event thread, so the warning appears before
    // any work starts; process20 repeats the same check.
    if(dmHouseCheckDialog.isCheckElevationDiff()) {
      boolean[] selected= new boolean[10000];
      if(dmHouseCheckDialog.isUseCodeList() && dmHouseCheckDialog.getSelectedCode(selected)<=0){
        appMediator.showWarningDialog(MENU_NAME, "対象の分類コードが選択されていません");
        return;
      }
    }

    appMediator.messageToStatusbar(null);
    appMediator.popReportPanel();

    // The checks run on a new thread, so actionPerformed returns at once; process00 is
    // synchronized, so a second run started meanwhile waits for the first to finish.
    Runnable thread= new Runnable() {
      public void run() {
        process00();
      }
    };
    new Thread(thread).start();  // スレッド開始
  }

  /**
   * Number of decimal places passed to Fmt.fmt for elevations in the TIN messages.
   */
  private static final int ELEV_PLACE= 3;// 小数点以下の有効桁数

  /**
   * Collects DataSetDiff entries from addPolyline during process20, and is cleared to null when
   * process00 ends.
   */
  private ArrayList dataList;
  /**
   * The DM element currently being projected; addPolyline attaches its results to this element.
   */
  private DMPolyline dmPolyline;
  /**
   * Minimum elevation difference read from the dialog; a value of zero or less keeps any nonzero
   * difference.
   */
  private double tolerance;
  /**
   * Running message number shared by process10 and process11; process32 also resets it for each
   * call.
   */
  private int consecutive;
  /**
   * Sets a wait cursor, runs process01 and restores the previous cursor in finally. It also drops
   * dataList and dmPolyline there, so stale references do not survive a run or a failure.
   */
  synchronized void process00() {
    LandFrame mainFrame= appMediator.getLandFrame();
    Cursor cursor= mainFrame.getCursor();
    mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    try {
      process01();
    } catch(OutOfMemoryError e) {
      System.gc();
      LandReport report= appMediator.getLandReport();
      String message= "メモリ不足のため建物チェックが実行できませんでした";
      report.report(Reportable.WARNING, message);
      report.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
    } finally {
      mainFrame.setCursor(cursor);
      dataList= null;
      dmPolyline= null;
    }
  }

  /**
   * Each enabled check appends to the same messageList, so the numbering of each check's entries
   * and the per-check GOODNEWS test in process20 depend on this order.
   */
  private void process01() {
    Performance performance= new Performance();
    LandReport report= appMediator.getLandReport();

    report.report(Reportable.REPORT, "建物チェック開始...");
    appMediator.messageToStatusbar("建物チェック開始...");
    CheckInfo messageList= new CheckInfo(1000);
    // 「建物の内側の面・線」のチェック
    if(dmHouseCheckDialog.isCheckInsideFigure()) {
      process10(messageList);
    }
    // 「TIN上での標高値」のチェック
    if(dmHouseCheckDialog.isCheckElevationDiff()) {
      process20(messageList);
    }
    // 「頂点上の角度」のチェック
    if(dmHouseCheckDialog.isCheckAngle()) {
      process30(messageList);
    }

    // 含まれた既チェックエラーを除外した状態でレポートへ
    CheckInfo checkInfo= new CheckInfo(1000);
    CheckedReadAction.appendStatusOK(messageList, dmHouseCheckDialog.getOkListCsv(), checkInfo,
        appMediator);
    // レポート作成
    if(dmHouseCheckDialog.isReport()) {
      messageList.report(report);
    }
    performance.report(report); // 時間と容量の計測結果
    report.report(Reportable.REPORT, "建物チェック終了");
    report.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
    appMediator.messageToStatusbar("建物チェック終了");

    // コメントリスト更新
    appMediator.setCheckInfoChecked2(checkInfo);
    appMediator.setCheckInfoChecked1(messageList, MENU_NAME);

    // The results panel is popped only when at least one entry was listed.
    if(messageList.size()>0) {
      appMediator.popCoordListPanelChecked1(); // 検査結果表示
    }
    appMediator.showReportLastRow(); // レポートの最後の行を表示
  }

  // 建物の内側の面・線のチェック
  private void process10(CheckInfo messageList) {
    LandReport report= appMediator.getLandReport();
    DMData[] dmDataArray= appMediator.getDmDataArrayForCheck();
    if(dmDataArray==null || dmDataArray.length==0) {
      return;
    }

    // 建物ネット作成
    ArrayList polygonList= new ArrayList(10000);
    // Sheet rectangles are merged so the network's extent covers every sheet.
    Rect2d rect= new Rect2d();
    for(int i= 0; i<dmDataArray.length; i++) {
      Rect2d rect1= dmDataArray[i].getSheetRect();
      rect.expand(rect1);
    }
    final int maxNet= 10000;
    NetWork net= new NetWork(rect, maxNet);
    int k= 0;
    for(int i= 0; i<dmDataArray.length; i++) {
      // 測量数値データループ
      DMPolyline[] dmPolylineArray= dmDataArray[i].getDmPolylineArray();
      if(dmPolylineArray==null) {
        continue;
      }
      // 図形データループ
      for(int j= 0; j<dmPolylineArray.length; j++) {
        int classCode= dmPolylineArray[j].getClassCode();
        switch(classCode) {
        case 3001:
        case 3002:
        case 3003:
        case 3004:
          net.addLink(dmPolylineArray[j].getCount(), dmPolylineArray[j].getX(), dmPolylineArray[j]
              .getY(), dmPolylineArray[j]);
          polygonList.add(dmPolylineArray[j]);
          k++;
          break;
        default:
          break;
        }
      }
    }
    report.report(Reportable.REPORT, "建物(3001,3002,3003,3004)の要素数=" + k);
    // The check stops when fewer than two building elements were found; only their count is
    // reported.
    if(k<2) {
      return;
    }

    // 面を作成
    boolean logFlag= false;
    MonitorMulti mm= null;
    String logTitle= "";
    // Polygons are built with logging off and no progress monitor; mm stays null and is also
    // passed to the checker.
    net.createPolygon(logFlag, mm, logTitle);
    NetPolygon[] netPolygon= net.getNetPolygon();
    if(netPolygon==null) {
      return;
    }
    report.report(Reportable.REPORT, "建物のポリゴンの数=" + netPolygon.length);
    Polyline3d[] polygon= new Polyline3d[netPolygon.length];
    for(int i= 0; i<netPolygon.length; i++) {
      polygon[i]= netPolygon[i].createPolyline3d();
    }

    // 外周のPolylineの配列を作成
    PolygonOutside[] perimeter= PolygonCheckerUtil.createPolylgonOutside(polygon);
    if(perimeter==null) {
      return;
    }
    report.report(Reportable.REPORT, "建物の外周の数=" + perimeter.length);

    // チェッカーを生成
    ArrayList polyline1List= new ArrayList(perimeter.length);
    for(int i= 0; i<perimeter.length; i++) {
      polyline1List.add(perimeter[i].createPolyline3d());
    }
    final boolean allowIncludedHole= false;
    final boolean allowOverlap= true;
    PolygonChecker checker= PolygonCheckerUtil.createPolygonChecker(polyline1List,
        allowIncludedHole, allowOverlap, mm);
    // 材料を取り出し、内外判定
    consecutive= 0;
    Object[] polygonArray= polygonList.toArray();
    for(int i= 0; i<polygonArray.length; i++) {
      process11((DMPolyline)polygonArray[i], checker, messageList);
    }

    // 集計
    if(consecutive==0) {
      report.report(Reportable.REPORT, "「建物の内側の面・線」でリストアップした建物の数="
          + consecutive);
    } else {
      report.report(Reportable.WARNING, "「建物の内側の面・線」でリストアップした建物の数="
          + consecutive);
    }
  }

  // 建物の内側の面・線のチェック
  private void process11(DMPolyline p0, PolygonChecker checker, CheckInfo messageList) {
    int count= p0.getCount();
    double[] xv= p0.getX();
    double[] yv= p0.getY();
    double[] zv= p0.getZ();
    // Guarantees that index 1 exists for the midpoint below.
    if(count<2) {
      return; // 念のため
    }
    // 最初の線分の中点
    double x= (xv[0]+xv[1])/2;
    double y= (yv[0]+yv[1])/2;
    double z= (zv[0]+zv[1])/2;
    // ポリゴンの内外判定
    ArrayList polygonSet= new ArrayList(1);
    // A nonzero return from getPolygonByPoint is read as inside; only the 2D point is tested, and
    // z is kept for the message.
    boolean inside= checker.getPolygonByPoint(x, y, false, polygonSet)!=0;
    if(!inside) {
      return;
    }

    // Excluded figure kinds are filtered only after the inside test, so they never consume a
    // message number.
    int figureKind= p0.getFigureKind();
    switch(figureKind) {
    case 31:
    case 32:
    case 33:
    case 99:
      return;
    }
    int classCode= p0.getClassCode();
    consecutive++;
    // The result of AppOpt.hide for the current number decides how Fmt.getCoord formats the point.
    boolean hide= AppOpt.hide(consecutive);
    Point3d p= new Point3d(x, y, z);
    messageList.addInfo(consecutive, "建物のポリゴンの内側の要素"+" 分類コード="+classCode
        +" 図形区分="+figureKind+" "+Fmt.getCoord(p, hide), p0, p);
  }

  // 「TIN上での標高値」のチェック
  private void process20(CheckInfo messageList) {
    LandReport report= appMediator.getLandReport();
    TriPointTile triPointTile= appMediator.getTriPointTile(0);
    if(triPointTile==null) {
      return;
    }
    // Must come before any processTo3DMulti call in process21, because the projected polylines are
    // delivered to addPolyline.
    triPointTile.set3DPolylineDestination(this);
    tolerance= dmHouseCheckDialog.getTolerance();
    dataList= new ArrayList(1000);
    // チェック対象分類コードを選別
    boolean[] selected= new boolean[10000];
    if(dmHouseCheckDialog.isUseCodeList()) {
      // 選択された分類コードだけを対象とする場合
      if(dmHouseCheckDialog.getSelectedCode(selected)<=0) {
        appMediator.showWarningDialog(MENU_NAME, "対象の分類コードが選択されていません");
        return;
      }
    } else {
      // 建物の分類コードを対象とする場合
      selected[3001]= true;
      selected[3002]= true;
      selected[3003]= true;
      selected[3004]= true;
    }

    // 測量数値のループ
    ArrayList dmMediatorList= appMediator.getDmMediatorListForCheck();
    if(dmMediatorList==null) {
      return;
    }
    for(int k= 0, l= dmMediatorList.size(); k<l; k++) {
      DMMediator dmMediator= (DMMediator)dmMediatorList.get(k);
      DMData dmData= dmMediator.getDmData();
      // 要素のループ
      process21(dmData, triPointTile, selected);
    }

    // 標高差の降順にソート
    int size= dataList.size();
    if(size>0) {
      Object[] dataArray= dataList.toArray();
      // The sort uses DataSetDiff.compareTo, which puts larger differences first; for example,
      // differences 0.5, 2.0 and 1.2 come out as 2.0, 1.2, 0.5.
      Arrays.sort(dataArray);
      for(int h= 0; h<size; h++) {
        DataSetDiff dataSet= (DataSetDiff)dataArray[h];
        boolean hide= AppOpt.hide(h);
        // When hide is true, the element, point and projected polyline are passed as null and only
        // the text is kept.
        messageList.addInfo(h+1, "TIN上での標高差 " +
            (dataSet.elevDiff>=0? "+":"")+Fmt.fmt(dataSet.elevDiff, ELEV_PLACE)+"m"
            +" 最低 "+Fmt.fmt(dataSet.elevMin, ELEV_PLACE)
            +" 最高 "+Fmt.fmt(dataSet.elevMax, ELEV_PLACE)
            +" "+DMInfo.getCodeName(dataSet.dmPolyline)
            +"  "+Fmt.getCoord(dataSet.point3d, hide),
            hide? null: dataSet.dmPolyline,
            hide? null: dataSet.point3d,
            hide? null: dataSet.polyline3d
            );
      }
    }
    triPointTile.set3DPolylineDestination(null);

    // messageList also holds any process10 results, so the GOODNEWS line appears only when nothing
    // at all has been listed so far.
    if(messageList.size()==0) {
      report.report(Reportable.GOODNEWS, "指定された標高差以上の要素はありません");
    }
  }

  // 「TIN上での標高値」のチェック
  private void process21(DMData dmData, TriPointTile triPointTile, boolean[] selected) {
    ArrayList al= dmData.getPolylineList();
    if(al.size()<=0) {
      return;
    }
    Point3d point3d= new Point3d();
    Object[] polyArray= al.toArray();
    int size= polyArray.length;
    // 要素のループ
    for(int i= 0; i<size; i++) {
      DMPolyline dmPolyline= (DMPolyline)polyArray[i];
      // 分類コードをチェック
      int classCode= dmPolyline.getClassCode();
      // The class code indexes the 10000-entry array directly, so it must lie between 0 and 9999.
      if(!selected[classCode]) {
        continue;
      }
      // 頂点数をチェック
      int count= dmPolyline.getCount();
      if(count<2) {
        continue;
      }
      // Must be set before the projection call, because addPolyline reads this field to know which
      // element the result belongs to.
      this.dmPolyline= dmPolyline;
      // TIN上へ投影した結果は addPolyline で受け取る
      triPointTile.processTo3DMulti(count, dmPolyline.getX(), dmPolyline.getY(), null);
    }
  }

  /**
   * Scans the projected z values for the minimum and the maximum and keeps the element when max
   * minus min meets the tolerance. When the tolerance is zero or less, any nonzero difference is
   * kept. The stored point is the lowest vertex. Example: z values of 10.2, 10.5 and 12.0 with a
   * tolerance of 1.0 give a difference of 1.8, which is kept, located at vertex 0.
   */
  public void addPolyline(Polyline3d polyline3d, Object o) {
    // A null dmPolyline means the callback came outside a process21 loop; it is logged through
    // Chk.wrt and ignored.
    if(dmPolyline==null) {
      Chk.wrt("DMHouseCheckAction::addPolyline null currentPolyline");
      return;
    }
    int count= polyline3d.size();
    if(count<2) {
      return;
    }
    int indexMax;
    int indexMin= -1;
    double elevMax;
    double elevMin;
    {
      double[] zarray= polyline3d.getZ();
      // Starting at the infinities lets the first finite z set both the minimum and the maximum;
      // indexMin stays -1 only if no z compares below positive infinity.
      elevMin= Double.POSITIVE_INFINITY;
      elevMax= Double.NEGATIVE_INFINITY;
      for(int i= 0; i<count; i++) {
        if(zarray[i]<elevMin) {
          elevMin= zarray[i];
          indexMin= i;
        }
        if(zarray[i]>elevMax) {
          elevMax= zarray[i];
          indexMax= i;
        }
      }
    }
    if(indexMin==-1) {
      Chk.wrt("DMHouseCheckAction::addPolyline undef indexMin");
      return;
    }
    double elevDiff;
    if(tolerance<=0) {
      elevDiff= elevMax-elevMin;
      if(elevDiff==0) {
        return; // 念のため
      }
    } else {
      elevDiff= elevMax-elevMin;
      if(elevDiff<tolerance) {
        return;
      }
    }

    double x[]= polyline3d.getX();
    double y[]= polyline3d.getY();
    double z[]= polyline3d.getZ();
    // The point placed in the message and the sort entry is the vertex with the lowest projected
    // elevation.
    DataSetDiff dataSet= new DataSetDiff(dmPolyline, new Point3d(x[indexMin], y[indexMin], z[indexMin]), polyline3d, elevDiff, elevMin, elevMax);
    dataList.add(dataSet);
  }

  /**
   * Adds each DM data's per-code counts into the arrays given; nothing is cleared here, so callers
   * pass newly allocated arrays.
   */
  private void countClassCode(int[] codePoint, int[] codeLine, int[] codePolygon) {
    ArrayList dmMediatorList= appMediator.getDmMediatorListForCheck();
    if(dmMediatorList==null) {
      return;
    }    
    for(int i= 0, l= dmMediatorList.size(); i<l; i++) {
      DMMediator dmMediator= (DMMediator)dmMediatorList.get(i);
      DMData dmData= dmMediator.getDmData();
      dmData.getClassCodeCountPolyline(codePoint, codeLine, codePolygon);
    }
  }

  /**
   * Holds one TIN result; compareTo returns -1 when this difference is larger, so an ascending
   * sort lists the largest differences first, and equal differences compare as 0.
   */
  private class DataSetDiff implements Comparable {
    DMPolyline dmPolyline;
    Point3d point3d;
    Polyline3d polyline3d;
    double elevMin;
    double elevMax;
    double elevDiff;

    DataSetDiff(DMPolyline dmPolyline, Point3d point3d, Polyline3d polyline3d,
        double elevDiff, double elevMin, double elevMax) {
      this.dmPolyline= dmPolyline;
      this.point3d= point3d;
      this.polyline3d= polyline3d;
      this.elevDiff= elevDiff;
      this.elevMin= elevMin;
      this.elevMax= elevMax;
    }

    public int compareTo(Object object) {
      DataSetDiff obj= (DataSetDiff)object;
      if(elevDiff==obj.elevDiff) {
        return 0;
      } else {
        if(elevDiff>obj.elevDiff) {
          return -1;
        } else {
          return 1;
        }
      }
    }
  }

  // 「頂点上の角度」のチェック
  private void process30(CheckInfo messageList) {
    LandReport report= appMediator.getLandReport();
    DMData[] dmDataArray= appMediator.getDmDataArrayForCheck();
    if(dmDataArray==null) {
      return;
    }

    double angleMin= dmHouseCheckDialog.getAngleMin();
    double angleMax= dmHouseCheckDialog.getAngleMax();
    report.report(Reportable.REPORT, "角度による角のリストアップ");
    report.report(Reportable.REPORT, " 最小角度="+angleMin);
    report.report(Reportable.REPORT, " 最大角度="+angleMax);
    ArrayList anglist= new ArrayList(1000);

    // 角度の分布
    int[] degree= new int[181];

    process31(angleMin, angleMax, 3001, dmDataArray, degree, anglist, messageList);
    process31(angleMin, angleMax, 3002, dmDataArray, degree, anglist, messageList);
    process31(angleMin, angleMax, 3003, dmDataArray, degree, anglist, messageList);
    process31(angleMin, angleMax, 3004, dmDataArray, degree, anglist, messageList);
    // Sorting merges the matches of all four classes and all files into a single ordering by
    // angle.
    if(!anglist.isEmpty()) {
      Object[] dataArray= anglist.toArray();
      Arrays.sort(dataArray); // 角度の小さい順にソート
      int count= 0;
      for(int i= 0; i<dataArray.length; i++) {
        DataSetAngle dataSet= (DataSetAngle)dataArray[i];
        DMPolyline dmPolyline= dataSet.dmPolyline;
        Point3d point3d= dataSet.point3d;
        double angle= dataSet.degree;
        count++;
        boolean hide= AppOpt.hide(count);
        // Each message shows the element's file name, class code, folded angle to three decimals
        // and whether the raw angle was acute or obtuse.
        messageList.addInfo(count, dmPolyline.getFileName()+" "+"分類コード="+dmPolyline.getClassCode()+"　角度="+Fmt.fmt(angle, 3)+" "+dataSet.comment,
            hide? null: dmPolyline, hide? null: point3d);
      }
    }
  }

  // 角度のリストアップ
  private void process31(double angleMin, double angleMax, int code, DMData[] dmDataArray, int[] degree, ArrayList anglist, CheckInfo messageList) {
    // 測量数値データループ
    for(int i= 0; i<dmDataArray.length; i++) {
      process32(angleMin, angleMax, code, dmDataArray[i], degree, anglist, messageList);
    }
  }

  // 角度のリストアップ
  private void process32(double angleMin, double angleMax, int code, DMData dmData, int[] degreeCount, ArrayList anglist, CheckInfo messageList) {
    LandReport report= appMediator.getLandReport();
    DMPolyline[] dmPolylineArray= dmData.getDmPolylineArray();
    if(dmPolylineArray==null) {
      return;
    }

    consecutive= 0;
    // 図形データループ
    for(int i= 0; i<dmPolylineArray.length; i++) {
      // 対象コードのみ
      if(dmPolylineArray[i].getClassCode()!=code) {
        continue;
      }
      // 摘要欄削除データ以外
      if(dmPolylineArray[i].isDeleted()) {
        continue;
      }
      process33(angleMin, angleMax, dmPolylineArray[i], degreeCount, anglist, messageList);
    }
    report.report(Reportable.REPORT, " 分類コード="+code+" ファイル名="+dmData.getFileName()+" リストアップ数="+consecutive);
  }

  // 角度のリストアップ
  private void process33(double angleMin, double angleMax, DMPolyline dmPolyline, int[] degreeCount, ArrayList anglist, CheckInfo messageList) {
    // 頂点数
    int count1= dmPolyline.getCount();
    // At least three vertices are needed to form an angle.
    if(count1<3) {
      return;
    }
    // 頂点座標
    double[] xa= dmPolyline.getX();
    double[] ya= dmPolyline.getY();
    double[] za= dmPolyline.getZ();
    int n0= 0;
    int n1= 1;
    int n2= 2;
    // 閉じているときは末尾を含める
    int count;
    if(dmPolyline.isClosed2D()) {
      count= count1+1;
    } else {
      count= count1;
    }
    for(int i= n1; i<count-1; i++) {
      if(i==count1-1) {// 閉じている場合は2番目の頂点へ戻る
        n2= 1;
      }
      // A zero-length segment on either side of n1 gives no angle; all three indices advance and
      // the vertex is skipped without being counted.
      if(xa[n0]==xa[n1] && ya[n0]==ya[n1]) {// 重複点があれば
        n0++;
        n1++;
        n2++;
        continue;
      }
      if(xa[n1]==xa[n2] && ya[n1]==ya[n2]) {// 重複点があれば
        n0++;
        n1++;
        n2++;
        continue;
      }
      // 頂点n1での角度
      double rad= Geom2d.getAngle(xa[n0], ya[n0], xa[n1], ya[n1], xa[n2], ya[n2]);
      // Values of π or more are folded to 2π minus the value, so for example 3π/2 becomes π/2,
      // which is 90 degrees.
      if(rad>=Math.PI) {// πを超えていた場合、2πから引く
        rad= 2*Math.PI-rad;
      }
      double degree= Math.toDegrees(rad); // 角度算出
      // The angle is folded to its distance from a straight or right turn measure up to 90: for
      // example, 120 degrees becomes 60 and is tagged obtuse, while 30 stays 30 and is tagged
      // acute; the range test uses this folded value.
      double degree1= (degree<=90)? degree: 180-degree;// 90°を超える場合、180°から引く
      // 設定範囲内
      if(angleMin<=degree1 && degree1<=angleMax) {
        String comment= (degree<=90? "鋭角": "鈍角");
        Point3d p= new Point3d(xa[n1], ya[n1], za[n1]);
        DataSetAngle dataSet= new DataSetAngle(dmPolyline, p, degree1, comment);
        anglist.add(dataSet);
      }
      // 角度の分布 0度から180度で集計
      int degree3= (int)degree; // 角度を整数値に
      if(degree3>=0 && degree3<degreeCount.length) {
        degreeCount[degree3]++; // 角度ごとの頻度
      } else {
        Chk.wrt("DMHouseCheckAction::process33 degree3="+degree3+" degree1="+degree);
      }
      n0++;
      n1++;
      n2++;
    }
  }

  /**
   * Holds one angle match; compareTo orders by the folded degree, smallest first, with equal
   * angles comparing as 0.
   */
  private class DataSetAngle implements Comparable {
    DMPolyline dmPolyline;
    Point3d point3d;
    double degree;
    String comment;

    DataSetAngle(DMPolyline dmPolyline, Point3d point3d, double degree, String comment) {
      this.dmPolyline= dmPolyline;
      this.point3d= point3d;
      this.degree= degree;
      this.comment= comment;
    }

    public int compareTo(Object object) {
      DataSetAngle obj= (DataSetAngle)object;
      if(degree<obj.degree) {
        return -1;
      } else {
        if(degree>obj.degree) {
          return 1;
        } else {
          return 0;
        }
      }
    }
  }

}
