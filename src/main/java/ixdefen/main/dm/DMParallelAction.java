/*
 * Runs a proximity check between DM polylines. A dialog collects target and reference class codes
 * and options. Reference polylines are added to a HoriChecker built over the combined extent of
 * all DM data sets. Each segment of every target polyline is then passed to
 * HoriChecker.listupParallel. For each hit, the target segment's midpoint is projected onto the
 * nearest candidate segment, and the distance, partner and connecting line are kept as DataSet
 * records. The records are optionally sorted, numbered into a CheckInfo and handed to the
 * AppMediator along with a status list built from the dialog's CSV.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;

import ixdefen.check.HoriChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3p;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * DM近接線チェック.
 */
public class DMParallelAction extends AbstractAction {
  /**
  * serialVersionUID.
  */
  private static final long serialVersionUID = 1L;

  /** DM近接線チェック. メニュー名.
  */
  public static final String MENU_NAME = "近接線チェック";

  /**
   * Supplies the DM data sets, the frame, the report and the status bar; it is set once in the
   * constructor.
   */
  private AppMediator appMediator;

  /**
   * Created on first use by initializeDialog or actionPerformed and reused afterwards, so process1
   * reads whatever this dialog instance holds from its last display.
   */
  private DMParallelDialog dmParallelDialog;
  
  /** DM近接線チェック.
   * @param appMediator アプリケーションMediator
  */
  public DMParallelAction( AppMediator appMediator) {
    // Only the action's display name gets the trailing ellipsis; getMenuName returns the bare
    // name.
    super( MENU_NAME + "...");
    this.appMediator = appMediator;
  }

  /** DM近接線チェック.
   * 起動メニュー名を返す.
  * @return String 起動メニュー名
  */
  String getMenuName() {
    return MENU_NAME;
  }

  /**
   * Prepares the dialog for an action file without showing it. On the first call it builds and
   * centers the dialog with that file; later calls refresh the class-code counts and call
   * updateIni with the file. Nothing happens when the mediator has no DM list.
   */
  void initializeDialog( File actionFile, Reportable reportable) {
    ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
    if ( dmMediatorList == null) {return;}
    
    // The arrays are indexed directly by class code, so every class code met must lie between 0
    // and 9999. Fresh zeroed arrays mean the counts reflect only the data loaded now.
    int[] checkCount = new int[10000];
    int[] checkCountOther = new int[10000];
    countClassCode( checkCount, checkCountOther);
    
    boolean extendDmCode = appMediator.isExtendDm();
    
    if ( dmParallelDialog == null) {
      // ダイアログ未生成
      LandFrame landFrame = appMediator.getLandFrame();
      dmParallelDialog = new DMParallelDialog( MENU_NAME, checkCount, checkCountOther, extendDmCode, actionFile, landFrame, appMediator);
      dmParallelDialog.initialize( checkCount, checkCountOther, extendDmCode);
      dmParallelDialog.pack();
      dmParallelDialog.setLocationToCenter( landFrame);
    } else {
      dmParallelDialog.initialize( checkCount, checkCountOther, extendDmCode);
      dmParallelDialog.updateIni( true, actionFile);
    }
  }

  /** DM近接線チェック
  * @param ae ActionEvent
  */
  public void actionPerformed( ActionEvent ae) {
    ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
    // An empty list is handled like a missing one: a help dialog says there is no DM data and
    // nothing else runs.
    if ( dmMediatorList == null || dmMediatorList.size() <= 0) {
      String errMsg = "DMデータがありません";
      OkHelpDialog.showDialog( MENU_NAME, errMsg, "DMParallelDialog", appMediator.getLandFrame());
      return;
    }
    
    appMediator.popReportPanel(); // レポートタブを上に

    int[] checkCount = new int[10000];
    int[] checkCountOther = new int[10000];
    // Counts are recomputed on each invocation because the loaded DM data may have changed since
    // the dialog was last built.
    countClassCode( checkCount, checkCountOther);
    
    boolean extendDmCode = appMediator.isExtendDm();
    
    // ダイアログ表示
    LandFrame landFrame = appMediator.getLandFrame();
    if ( dmParallelDialog == null) {
      // ダイアログ未生成
      dmParallelDialog = new DMParallelDialog( MENU_NAME, checkCount, checkCountOther, extendDmCode, null, landFrame, appMediator);
      dmParallelDialog.initialize( checkCount, checkCountOther, extendDmCode);
      dmParallelDialog.pack();
      dmParallelDialog.setLocationToCenter( landFrame);
    } else {
      dmParallelDialog.initialize( checkCount, checkCountOther, extendDmCode);
    }
    
    dmParallelDialog.setVisible( true);
    // isOK is read right after setVisible returns; a cancel stops before the status bar is cleared
    // or any check runs.
    if ( !dmParallelDialog.isOK()) {
      return;
    }
    
    appMediator.messageToStatusbar( null);
    
    // 処理開始
    Cursor cursor = landFrame.getCursor();
    // The previous cursor is saved so the finally block restores it whether process0 completes or
    // runs out of memory.
    landFrame.setCursor( new Cursor( Cursor.WAIT_CURSOR));
    try {
      process0();
    } catch ( OutOfMemoryError e) {
      System.gc();
      LandReport landReport = appMediator.getLandReport();
      landReport.report( Reportable.WARNING, "メモリ不足のため近接線チェックが実行できませんでした");
      landReport.report( Reportable.SEPARATOR, null);
      appMediator.showWarningDialog( "メモリ不足で処理を中断しました");
    } finally {
      landFrame.setCursor( cursor);
    }
  }

  /**
   * Runs the check and publishes the results. process1 fills checkInfo1 with numbered hits, and
   * appendStatusOK builds checkInfo2 from checkInfo1 and the dialog's OK-list CSV. Both are then
   * handed to the mediator. checkInfo1 is written to the report only when the dialog's report
   * option is on.
   */
  void process0() {
    LandReport landReport = appMediator.getLandReport();
    landReport.report( Reportable.REPORT, "近接線チェック開始...");
    appMediator.messageToStatusbar( "近接線チェック開始...");

    CheckInfo checkInfo1 = new CheckInfo( 1000);
    
    process1( checkInfo1);

    // CSVチェック
    CheckInfo checkInfo2 = new CheckInfo( 1000);
    CheckedReadAction.appendStatusOK( checkInfo1, dmParallelDialog.getOkListCsv(), checkInfo2, appMediator);
    
    // 結果出力
    if ( dmParallelDialog.isReport()) {
      checkInfo1.report( landReport);
    }
 
    landReport.report( Reportable.REPORT, "近接線チェック終了");
    landReport.report( Reportable.SEPARATOR, null);
    appMediator.messageToStatusbar( "近接線チェック終了");
    appMediator.setCheckInfoChecked2( checkInfo2);
    appMediator.setCheckInfoChecked1( checkInfo1, "近接線チェック");
    // 元座標
    if ( checkInfo1.size() > 0) {
      // The checked coordinate list panel is brought forward only when at least one hit was found.
      appMediator.popCoordListPanelChecked1();
    }
    appMediator.showReportLastRow();
  }

  /**
   * Target polylines are filtered by class code, deleted state, hidden state and figure kind 99.
   * Every segment of nonzero XY length is passed to listupParallel, and processCheck2 turns any
   * hits into DataSet records. If no HoriChecker can be built, the method returns with checkInfo1
   * unchanged.
   */
  private void process1( CheckInfo checkInfo1) {
    LandReport landReport = appMediator.getLandReport();
    
    // 1. 要素分類別のポリゴン,ポリラインの数を作成
    int[] checkCount = new int[10000];
    int[] checkCountOther = new int[10000];
    countClassCode( checkCount, checkCountOther);

    // 2. 検査対象の選択（true:する）
    boolean[] targetClassCode = new boolean[10000];
    if ( dmParallelDialog.isTargetAll()) {
      // 全ての要素分類コード
      for ( int i=0; i < 10000; i++) {
        // In "all" mode a code is selected only if some polygon or polyline carries it, so unused
        // codes never become targets.
        if ( checkCount[i] > 0 || checkCountOther[i] > 0) {
          targetClassCode[i] = true;
        }
      }
    } else {
      dmParallelDialog.getTargetCode( targetClassCode);
    }
    
    // 3. 参照データの選択（true:する）
    boolean[] referClassCode = new boolean[10000];
    if ( dmParallelDialog.isReferAll()) {
      // 全ての要素分類コード
      for ( int i=0; i < 10000; i++) {
        if ( checkCount[i] > 0 || checkCountOther[i] > 0) {
          referClassCode[i] = true;
        }
      }
    } else {
      dmParallelDialog.getReferCode( referClassCode);
    }
    
    // 4. 分類コードの矩形集合の作成
    HoriChecker horiChecker = createHoriChecker( referClassCode);
    if ( horiChecker == null) {return;}
     
    ArrayList parallelList = new ArrayList( 10);

    // 5.「非表示ポリゴン・ポリライン」を除外
    boolean excHideObj = dmParallelDialog.isHiddenTarget();
        
    // 6.「自動分類分」を除外
    boolean excAutoClass = dmParallelDialog.is99Target();
    
    // 7. 「隣接判定の間隔」を指定する(ｍ)
    double parallelSpaceMax = dmParallelDialog.getSpaceMax();
    landReport.report( Reportable.REPORT, "線分と線分の隙間 = " + parallelSpaceMax);

    // 8. 「対象の位置」を指定する
    boolean excSideBoth = dmParallelDialog.isSideBoth();
    boolean excSideLeft = dmParallelDialog.isSideLeft();
    boolean excSideRight = dmParallelDialog.isSideRight();
    landReport.report( Reportable.REPORT, "対象の両側 = " + excSideBoth);
    landReport.report( Reportable.REPORT, "対象の左側のみ = " + excSideLeft);
    landReport.report( Reportable.REPORT, "対象の右側 のみ= " + excSideRight);
    
    // Side selector passed to listupParallel: -1 by default, 1 for left only, 2 for right only. If
    // both the left and right flags are set, right wins because it is checked last.
    int inOrOut = -1;
    if ( excSideLeft) {
      inOrOut = 1;
    }
    if ( excSideRight) {
      inOrOut = 2;
    }

    // 10.「線分の方向が、ほぼ逆向きの場合を除外」する
    boolean excDirection = dmParallelDialog.isOppositDirectionOk();
    landReport.report( Reportable.REPORT, "線分の方向が、ほぼ逆向きの場合は対象外 = " + excDirection);

    // 11.「重複する線分を除外」する
    boolean checkCollinear = dmParallelDialog.isSkipSame();
    boolean checkOverlap = false;
    // The overlap option is read only when duplicate exclusion is on, and checkBetMax stays 0
    // unless overlap is also on. So listupParallel receives 0 whenever either option is off.
    if ( checkCollinear) {
      checkOverlap = dmParallelDialog.isOverMin();
    }
    double checkBetMax = 0; // 重複線の間隔の最大値(m)
    if ( checkOverlap) {
      checkBetMax = dmParallelDialog.getSpaceMin();
    }
    landReport.report( Reportable.REPORT, "重複する線分は対象外 = " + checkCollinear);
    if ( checkCollinear) {
      landReport.report( Reportable.REPORT, "隙間の最小値を指定する = " + checkOverlap);
      
      if ( checkOverlap) {
        landReport.report( Reportable.REPORT, "線分と線分の隙間 = " + checkBetMax);
      }
    }
    
    // 対象集合
    ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
    if ( dmMediatorList == null) {return;}
    int count1 = dmMediatorList.size();
    int count2 = 0; // 近接線の数

    ArrayList dataSetList = new ArrayList( 1000);
    for ( int i=0; i < count1; i++) {
      DMMediator dmMediator = (DMMediator)dmMediatorList.get( i);
      DMData dmData = dmMediator.getDmData();
      ArrayList polylineList = dmData.getPolylineList();
      int size = polylineList.size();
      Object[] polylineArray = polylineList.toArray();
      // Reset for each DM data set. processCheck2 increments it once per record it adds, so after
      // the inner loop it holds this data set's hit count. It is also the argument passed to
      // AppOpt.hide.
      consecutiveNumber = 0;

      DMPolyline oneself = null;
      for ( int sub=0; sub < size; sub++) {
        oneself = (DMPolyline)polylineArray[ sub];
        if ( oneself.isDeleted()) {continue;} // 削除
        
        // 対象の分類コード
        if ( !targetClassCode[ oneself.getClassCode()]) {continue;}
        
        // 非表示ポリゴン・ポリライン
        if ( excHideObj && oneself.getHiddenKind() != 0) {continue;}
        
        // 自動分類
        if ( excAutoClass && oneself.getFigureKind() == 99) {continue;}
        
        int count = oneself.getCount();
        // At least two vertices are needed to form a segment.
        if ( count < 2) {continue;}
        
        double[] x = oneself.getX();
        double[] y = oneself.getY();
        double[] z = oneself.getZ();

        // 各線分
        int fm = 0;
        // fm always trails to by one, including on the skip path, so each consecutive vertex pair
        // is visited once. Example with count 3 and vertices 0 and 1 at the same XY: pair (0,1) is
        // skipped, then pair (1,2) is checked. Only X and Y are compared, so a purely vertical
        // step also counts as zero length.
        for ( int to=1; to < count; to++) {
          if ( x[ fm] == x[ to] && y[ fm] == y[ to]) {
            // 線分の距離 0
            fm++; continue;
          }
          
          // processCheck2 reads the segments that listupParallel leaves in the shared
          // parallelList, so the two calls must stay paired for each segment.
          int parallelCount = horiChecker.listupParallel( 
              x[fm], y[fm], x[to], y[to], 
              parallelSpaceMax, 
              checkCollinear, checkOverlap, checkBetMax,
              inOrOut,
              excDirection,
              oneself,
              parallelList);
          if ( parallelCount != 0) {
            processCheck2( 
              x[fm], y[fm], z[fm], 
              x[to], y[to], z[to], 
              parallelList, oneself, dataSetList);
          }
          fm++;
        }
      }

      count2 += consecutiveNumber;
    }

    int count3 = dataSetList.size();

    if ( dataSetList.size() > 0) {
      Object[] objList = dataSetList.toArray();
      
      // Without sorting, records keep discovery order: data sets in mediator order, polylines in
      // list order, segments from the first vertex to the last.
      if ( dmParallelDialog.isSort()) {
        // ソート
        Arrays.sort( objList);
      }
      
      for ( int i=0; i < objList.length; i++) {
        DataSet data = (DataSet)objList[ i];
        // Entries are numbered 1..n in the final order. For hidden records the polyline, point and
        // line are passed as null, so only the text is kept; Fmt.getCoord also receives the hidden
        // flag.
        checkInfo1.addInfo(
          i+1, data.oneself.getFileName() + " 近接線 水平距離="
            + Fmt.fmt( data.distance, 4)
            + " "  + DMInfo.getCodeName( data.oneself)
            + " : " + DMInfo.getCodeName( data.partner)
            + " " + Fmt.getCoord( data.point3d, data.hideOne),
            
          data.hideOne ? null : data.oneself,
          data.hideOne ? null : data.point3d,
          data.hideOne ? null : data.polyline3d);
      }
    }
    
    // count3 is the total number of records across all data sets.
    if ( count3 == 0) {
      landReport.report( Reportable.GOODNEWS, "指定された要素間での近接線はありません");
    } else {
      landReport.report( Reportable.WARNING, "指定された要素間での近接線が" + count3 + "個あります");
    }
}  

  /**
   * Shared by process1 and processCheck2; it is meaningful only during a run, since process1
   * resets it for each data set.
   */
  private int consecutiveNumber; // 作業用（連番）

  /** 近接線のline3dを作る.
  */
  private void processCheck2(
      double x1, double y1, double z1,
      double x2, double y2, double z2,
      ArrayList parallelList,
      DMPolyline oneself,
      ArrayList dataSetList) {
    // Distance is measured from the midpoint of the target segment, not its ends. For each
    // candidate, the foot of the perpendicular is found in XY. Geom2d reports the result through
    // static fields, which must be read right after getFootSegment. The elevation at the foot is
    // interpolated along the candidate using parameter s.
    Point3d middle = new Point3d( ( x1+x2)/2, (y1+y2)/2, (z1+z2)/2);
    Point3d foot = new Point3d();
    // Squared distances avoid a square root per candidate, and starting at infinity lets the first
    // candidate with a foot win. Example: midpoint (0,0) and foot (3,4) give 25, stored as
    // distance 5 after Math.sqrt.
    double dist2 = Double.POSITIVE_INFINITY; // 基準線から相手線の足の2乗の距離
    DMPolyline partner = null;
    
    int size = parallelList.size();
    for ( int i=0; i < size; i++) {
      Segment3p hitSeg = (Segment3p)parallelList.get( i);
      Point3d init = hitSeg.getInit();
      Point3d term = hitSeg.getTerm();
      // Candidates whose perpendicular does not fall on the segment are logged and skipped.
      if ( !Geom2d.getFootSegment( middle.x, middle.y, init.x, init.y, term.x, term.y)) {
        // 足なし
        ErrorLog.println( "DMParalellAction::process1 no foot");
        continue;
      }
      
      double s = Geom2d.parameterS;
      double x = Geom2d.intersectionX;
      double y = Geom2d.intersectionY;
      double z = Geom3d.calcElevation( init.z, term.z, s);
      double dx = x - middle.x;
      double dy = y - middle.y;
      double ll = dx * dx + dy * dy;
      
      // Strict less-than keeps the earlier candidate on ties.
      if ( ll < dist2) {
        dist2 = ll;
        foot.x = x;
        foot.y = y;
        foot.z = z;
        partner = (DMPolyline)hitSeg.getSource();
      }
    }
    
    // ここで見つかっていないのはおかしい
    if ( partner == null) {
      // Reached when no candidate had a foot. Nothing is recorded and consecutiveNumber is not
      // advanced.
      ErrorLog.println( "DMParalellAction::process1 no partner");
      return;
    }
    
    // This two-point line from the midpoint to the foot is the geometry shown for the hit.
    Polyline3d polyline3d = new Polyline3d( 2);
    polyline3d.add( middle.x, middle.y, middle.z);
    polyline3d.add( foot.x, foot.y, foot.z);

    // Post-increment: the first record of each data set passes 0, the next passes 1, and so on.
    boolean hide = AppOpt.hide( consecutiveNumber++);

    DataSet data = new DataSet( oneself, partner, polyline3d,
      middle,
      Math.sqrt( dist2), hide);
    dataSetList.add( data);
  }

  /**
   * The combined bounding box of all data sets gives the XY extent, and the total vertex count is
   * passed to the HoriChecker constructor. Every reference polyline that passes the class-code,
   * deleted, hidden and figure-kind-99 filters is then added. Returns null silently when there is
   * no data list, and with a report warning when the vertex total is below 1.
   */
  private HoriChecker createHoriChecker( boolean[] referCode) {
    // 対象集合
    ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
    if ( dmMediatorList == null) {return null;}
    
    int size = dmMediatorList.size();
    // 矩形集合の数の目安
    Rect3d rect = new Rect3d();
    int pointCount = 0;
    for ( int i=0; i < size; i++) {
      DMMediator dmMediator = (DMMediator)dmMediatorList.get( i);
      DMData dmData = dmMediator.getDmData();
      Rect3d box = dmData.getBoundingBox();
      rect.union( box);
      int count2 = dmData.getVertexCount( false); // 文字を除く
      pointCount += count2;
    }
    if ( pointCount < 1) {
      LandReport landReport = appMediator.getLandReport();
      
      landReport.report( Reportable.WARNING, 
        "要素の点数が"+ pointCount + "なので、チェックすることができません");
      landReport.report( Reportable.SEPARATOR, null);
      return null;
    }
    
    // ダイアログの設定
    boolean referHideObj =  dmParallelDialog.isHiddenRefer();
    boolean referAutoClass =  dmParallelDialog.is99Refer();

    // Z is dropped; only the XY extent of the union goes to HoriChecker.
    Rect2d rect2d = new Rect2d( rect.minX, rect.minY, rect.maxX, rect.maxY);

    HoriChecker horiChecker = new HoriChecker( rect2d, pointCount, true);
    for ( int i=0; i < size; i++) {
      DMMediator dmMediator = (DMMediator)dmMediatorList.get( i);
      DMData dmData = dmMediator.getDmData();
      ArrayList polylineList = dmData.getPolylineList();
      int size2 = polylineList.size();
      Object[] polylineArray = polylineList.toArray();
      DMPolyline polyline = null;
      for ( int sub=0; sub < size2; sub++) {
        polyline = (DMPolyline)polylineArray[ sub];
        if ( polyline.isDeleted()) {continue;}
        
        // 要素コード
        int classCode = polyline.getClassCode();
        // Reference filtering uses the dialog's refer settings, separate from the target settings,
        // so one polyline can be both a target and a reference.
        if ( !referCode[classCode]) {continue;}
        
        // 非表示ポリゴン・ポリライン
        if ( referHideObj && polyline.getHiddenKind() != 0) {continue;}
       
        // 自動分類分
        if ( referAutoClass && polyline.getFigureKind() == 99) {continue;}

        int count2 = polyline.getCount();
        double[] xx = polyline.getX();
        double[] yy = polyline.getY();
        double[] zz = polyline.getZ();
        horiChecker.addPolyline( count2, xx, yy, zz, polyline);
      }
    }
    
    return horiChecker;
  }

  /**
   * Has each data set fill the caller's arrays, indexed by class code. Does nothing when there is
   * no DM list.
   */
  private void countClassCode( int[] countPolygon, int[] countPolyline) {
    ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
    if ( dmMediatorList == null) {return;}
    
    int size = dmMediatorList.size();
    for ( int i=0; i < size; i++) {
      DMMediator dmMediator = (DMMediator)dmMediatorList.get( i);
      DMData dmData = dmMediator.getDmData();
      dmData.getClassCodeCountPolyline( countPolygon, countPolyline, true, true); // ポリゴン・ライン
    }
  }
  
  /**
   * チェックデータ.
   */
  private class DataSet implements Comparable {
    /**
     * Target polyline whose segment was measured.
     */
    DMPolyline oneself;
    /**
     * Source polyline of the nearest candidate segment.
     */
    DMPolyline partner;
    Polyline3d polyline3d;
    /**
     * Midpoint of the target segment, used as the reported coordinate.
     */
    Point3d point3d;
    /**
     * Horizontal distance from the midpoint to the foot, already square-rooted.
     */
    double distance;
    /**
     * Result of AppOpt.hide; when true, the geometry is withheld from checkInfo1.
     */
    boolean hideOne;

    DataSet( DMPolyline oneself, DMPolyline partner, Polyline3d polyline3d, Point3d point3d, double distance, boolean hideOne) {
      this.oneself = oneself;
      this.partner = partner;
      this.polyline3d = polyline3d;
      this.point3d = point3d;
      this.distance = distance;
      this.hideOne = hideOne;
    }

    /**
     * Orders by distance, descending, so Arrays.sort puts the farthest hits first: distances 0.3,
     * 1.2, 0.8 sort to 1.2, 0.8, 0.3. Equal distances compare as 0.
     */
    public int compareTo( Object obj) {
      DataSet right = (DataSet)obj;
      if ( this.distance > right.distance) {
        return -1; // 降順
      }
      if ( this.distance < right.distance) {
        return 1; // 降順
      }
      
      return 0;
    }
  }
}
