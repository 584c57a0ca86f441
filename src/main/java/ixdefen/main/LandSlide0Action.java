/*
 * Lets the user review 3D points with class code 7312 against the first TIN and flag those whose
 * height above it falls in a chosen range, so that they are marked deleted. actionPerformed checks
 * for data and a TIN, shows LandSlide0Dialog for the settings, and runs checkData under a wait
 * cursor. checkData wraps deletePoints in one GeoStateEdit, then hands both result lists to the
 * mediator. deletePoints measures each point against the TIN, sorts by that height (highest
 * first), and sorts each point into the deleted list or the warning list. The helpers
 * getBreaklines and isOnBreakline keep points that lie on breaklines.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;

import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class LandSlide0Action extends AbstractAction
{
  /**
   Uftで使用する性質コードの最大値
   */
  private final static int CLASS_CODE_COUNT = 10000;

  // メニュー名称
  public static final String     menuName =
      "砂防基盤地図：３次元ＤＭ化(２)";

  /**
   * Shared source of DM data, the TIN, report, dialogs and undo handling; it is fixed in the
   * constructor and used by every method.
   */
  private AppMediator            appMediator = null;
  private boolean                useMapTolerance = true;
  // 完了ダイアログ
  private LandSlide0Dialog         landSlide0Dialog = null;

  /**
   コンストラクタ
   */
  public LandSlide0Action( AppMediator appMediator )
  {
    // メニュー名称を渡す
    super( menuName + "..." );
    this.appMediator = appMediator;
  }
  /**
   アクション
   @param e ActionEvent
   */
  public void actionPerformed( ActionEvent e )
  {
    // ＤＭデータを取得する
    ArrayList list = appMediator.getDmMediatorList();
    // ＤＭデータ数を取得する
    int listSize = list.size();
    // Only option key types 4 and 9 to 13 run the check; any other type just writes to the error
    // log.
    switch( AppOpt.getOptKeyType() )
    {
      case 4:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
        {
          // The TIN must exist before the dialog opens, because deletePoints measures every point
          // against getTriPointTile(0).
          if ( listSize > 0 )
          {
            // ＴＩＮデータの取得
            if ( appMediator.getTriPointTile(0) == null )
            {
              appMediator.showWarningDialog( menuName,
                                             "TINデータがありません\n点要素チェックはTIN上を参照します");
              return;
            }
          }
          else
          {
            // データがない
            appMediator.showWarningDialog( menuName,
                                          "データがありません");
            return;
          }
          // リポートの表示
          appMediator.popReportPanel();
          // 親フレームを取得
          LandFrame landFrame = appMediator.getLandFrame();
          // The dialog is built, packed and centred only on first use; later runs reuse it and
          // call initialize again so it picks up the current frame and mediator.
          if ( landSlide0Dialog == null )
          {
            landSlide0Dialog = new LandSlide0Dialog( menuName );
            // 完了ダイアログ
            landSlide0Dialog.initialize( landFrame, appMediator );
            landSlide0Dialog.pack();
            landSlide0Dialog.setLocationToCenter( landFrame );
          }
          else
          {
            landSlide0Dialog.initialize( landFrame, appMediator );
          }
          // 完了ダイアログを表示
          landSlide0Dialog.show();
          // OKか調べる
          if ( !landSlide0Dialog.isOK() )
          {
            // isOK is read as soon as show returns; if it is false, the run ends without changing
            // the cursor or the data.
            return;
          }

          appMediator.messageToStatusbar( null );
          Cursor cursor     = landFrame.getCursor();
          Cursor cursorWait = new Cursor( Cursor.WAIT_CURSOR );
          landFrame.setCursor( cursorWait );
          try
          {
            // Points marked deleted before an OutOfMemoryError stay deleted, since edit.end and
            // addUndoableEdit in checkData are never reached.
            checkData();
          }
          catch ( OutOfMemoryError ex )
          {
            System.gc();
            LandReport report = appMediator.getLandReport();
            String msg = "メモリ不足のため" + menuName + "が実行できませんでした";
            report.report( Reportable.WARNING, msg );
            report.report( Reportable.SEPARATOR, null );
            msg = "メモリ不足で処理を中断しました";
            appMediator.showWarningDialog( msg );
            return;
          }
          finally
          {
            // Runs on every exit, including the early return in the catch block, so the frame
            // never keeps the wait cursor.
            landFrame.setCursor( cursor );
          }

          return;
        }
      default:
        ErrorLog.println( "LandSlide0Action::actionPerformed unknown option" );
    }
  }
  // データのチェック
  private void checkData()
  {
    LandReport report = appMediator.getLandReport();
    String msg = menuName + "開始...";
    report.report( Reportable.REPORT, msg );
    appMediator.messageToStatusbar( msg );

    Vector3d translate = appMediator.getOffsetVector();
    // The edit is built with the current offset vector, so stored states match the displayed
    // coordinates.
    GeoStateInfo stateInfo = new GeoStateInfo( translate );
    GeoStateEdit edit
      = new GeoStateEdit( stateInfo, menuName );

    // confirmInfo collects the points that get deleted and checkedInfo collects points that are
    // only warned about; both are filled by deletePoints.
    CheckInfo checkedInfo = new CheckInfo(1000);
    CheckInfo confirmInfo = new CheckInfo(1000);
    deletePoints( checkedInfo,
                  confirmInfo,
                  edit,
                  report
                );
    msg = menuName + "終了";
    report.report( Reportable.REPORT, msg );
    report.report( Reportable.SEPARATOR, null );
    appMediator.messageToStatusbar( msg );
    // 削除点を表示する
    appMediator.setCheckInfoConfirm( confirmInfo );
    // 警告点を表示する
    appMediator.setCheckInfoChecked( checkedInfo, menuName );

    // When both lists have entries, the deleted-point list is the one brought forward.
    if ( confirmInfo.size() > 0 )
    {
      appMediator.popCoordListPanelConfirm();
    }
    else if ( checkedInfo.size() > 0 )
    {
      appMediator.popCoordListPanelChecked();
    }
    appMediator.updateDraw();

    // An undo step is registered only if deletePoints stored at least one point state; edit.end
    // must run before the edit is handed to addUndoableEdit.
    if ( !edit.isEmpty() )
    {
      edit.end();
      appMediator.addUndoableEdit( edit, false );
      appMediator.getSelectManager().updateInfo();
    }
    appMediator.showReportLastRow();

  }
  // 点要素の削除
  private void deletePoints
  (
    CheckInfo  checkedInfo,
    CheckInfo  confirmInfo,
    GeoStateEdit     edit,
    LandReport       report
    )
  {
    // Re-checked here because deletePoints reads the TIN again rather than taking it from
    // actionPerformed.
    TriPointTile tin = appMediator.getTriPointTile(0);
    if ( tin == null )
      return;

    // ブレークライン
    DMPolyline[] breaklines = null;
    // ブレークラインを省略するか
    if ( landSlide0Dialog.isSkipBreakline() )
    {
      // Breaklines are gathered only when isSkipBreakline() returns true; otherwise breaklines
      // stays null and isOnBreakline reports false for every point.
      breaklines = getBreaklines();
    }
    ArrayList dataList = new ArrayList(1000);
    // ＴＩＮの範囲外
    ArrayList outsideList = new ArrayList(10);
    // One Point3d is reused for every TIN lookup. When getElevationOnTin returns true, coord.z is
    // read as the TIN elevation under the point's x and y.
    Point3d   coord    = new Point3d();
    // ＤＭメディエータを取得する
    ArrayList listDM = appMediator.getDmMediatorList();
    // ＤＭメディエータ数を取得する
    int listSize = listDM.size();
    // 点数ゼロ用
    int pointTotal = 0;
    for ( int index = 0; index < listSize; index++ )
    {
      // ＤＭメディエータを取得する
      DMMediator  dmMediator = (DMMediator)listDM.get(index);
      // 点一覧を取得する
      ArrayList pointList  = dmMediator.getDmData().getPointList();
      // 点数を取得する
      int pointCount = pointList.size();
      // Iterates over an array taken from the list, so the loop count is fixed even if the list
      // changes.
      Object[] pointObjArray = pointList.toArray();
      for ( int pointIndex = 0; pointIndex < pointCount; pointIndex++ )
      {
        // 点要素を取得する
        DMPoint point = (DMPoint)pointObjArray[pointIndex];
        // 3次元点か調べる
        if ( point.getClassCode() != 7312 )
        {
          continue;
        }
        if ( !point.is3D() )
        {
          continue;
        }
        // 削除状態を調べる
        if ( point.isDeleted() )
        {
          continue;
        }
        // 高さが取得されていないか調べる
        if ( point.getCoordZ() <= -999.0 )
        {
          continue;
        }
        coord.x = point.getCoordX();
        coord.y = point.getCoordY();
        if ( tin.getElevationOnTin(coord) )
        {
          // TIN内
          // TINの単調領域か
          boolean isOnFlatTin = tin.isInFlat( coord.x, coord.y );
          // ブレークラインの上か調べる
          boolean isOnBreaklines = isOnBreakline( point, breaklines );
          // height is the point's own Z minus the TIN elevation, e.g. Z 105.2 over a TIN at 103.0
          // gives +2.2, a point above the surface.
          dataList.add( new DataSet( point,
                                     point.getCoordZ() - coord.z,
                                     isOnFlatTin,
                                     isOnBreaklines ) );
        }
        else
        {
          // TIN外
          // ＴＩＮの範囲外
          outsideList.add( point );
        }
        // Counts points inside and outside the TIN alike, so the "no target points" message
        // appears only when no point passed the filters above.
        pointTotal++;
      }
    }
    // 点要素数ゼロ
    if ( pointTotal == 0 )
    {
      String msg = "処理の対象となる標高点はありませんでした";
      report.report( Reportable.REPORT, msg );
      return;
    }
    // 高さ範囲を取得
    double setRegionLow = landSlide0Dialog.getRegionLow();
    double setRegionHigh = landSlide0Dialog.getRegionHigh();
    // 単調領域内を除去するか
    boolean isSkipFlatTin = landSlide0Dialog.isSkipFlatTin();
    int listDataCount = dataList.size();
    if ( listDataCount > 0 )
    {
      // ＴＩＮからの高さでソートする
      Object[] sortAry = dataList.toArray();
      // DataSet.compareTo orders by height in descending order, so heights 2.5, -1.0 and 0.3 are
      // handled as 2.5, 0.3, -1.0; both lists receive entries in that order.
      Arrays.sort( sortAry );
      // ソートされた順に処理する
      for ( int index = 0; index < listDataCount; index++ )
      {
        // ＤＴＭデータ
        DataSet dataDtm  = (DataSet)sortAry[index];
        // 点要素を取得する
        DMPoint point    = dataDtm.dmPoint;
        // 削除点
        boolean isDeleteCode = false;
        // A point is deleted only if its height lies in the closed range [low, high], it is not on
        // a breakline, and it is not on a flat TIN area when flat areas are excluded. With a range
        // of -1 to 1, heights 0.4 and -1.0 are deleted, but 1.5 goes to the warning list.
        if ( setRegionLow <= dataDtm.height &&
             dataDtm.height <= setRegionHigh &&
             ( !isSkipFlatTin || !dataDtm.onFlatTin ) &&
             !dataDtm.onBreakline )
        {
          // 削除対象
          isDeleteCode = true;
        }
        if ( isDeleteCode )
        {
          // 削除対象として記録する
          boolean hide = AppOpt.hide( confirmInfo.size() );
          String elevationText = "削除した図化機測定による標高点　TINからの高さ ";
          // Positive heights get an explicit "+"; zero and negative values are printed as Fmt.fmt
          // formats them.
          if ( dataDtm.height > 0 )
          {
            elevationText = elevationText +
                            " +" + Fmt.fmt( dataDtm.height, false );
          }
          else
          {
            elevationText = elevationText +
                            " " + Fmt.fmt( dataDtm.height, false );
          }
          // Entries are numbered from 1 in the order added. The location given is the point's Z
          // minus height, which is the TIN elevation found earlier.
          confirmInfo.addInfo(
            confirmInfo.size() + 1,
            elevationText +
            " " + Fmt.getCoord( point.getCoordX(),
                                point.getCoordY(),
                                point.getCoordZ(), hide ),
            hide ? null : point,
            hide ? null :
              new Point3d( point.getCoordX(),
                           point.getCoordY(),
                           point.getCoordZ() -  dataDtm.height )
          );
          // 状態保存
          point.storeState( edit.getPreState() );
          // 削除フラグをオンにする
          point.setDeleted( true );
        }
        else
        {
          boolean hide = AppOpt.hide( checkedInfo.size() );
          String elevationText = "図化機測定による標高点　TINからの高さ ";
          if ( dataDtm.height > 0 )
          {
            elevationText = elevationText +
                            " +" + Fmt.fmt( dataDtm.height, false );
          }
          else
          {
            elevationText = elevationText +
                            " " + Fmt.fmt( dataDtm.height, false );
          }
          elevationText = elevationText +
                          " " + Fmt.getCoord( point.getCoordX(),
                                              point.getCoordY(),
                                              point.getCoordZ(), hide );
          // Only one reason is added: the flat-TIN note wins when flat areas are excluded, and the
          // breakline note applies otherwise. Points that are only outside the height range get
          // neither note.
          if ( isSkipFlatTin && dataDtm.onFlatTin )
          {
            elevationText = elevationText + "　水平なTIN上";
          }
          else if ( dataDtm.onBreakline )
          {
            elevationText = elevationText + "　ブレークライン上";
          }
          checkedInfo.addInfo(
            checkedInfo.size() + 1,
            elevationText,
            hide ? null : point,
            hide ? null :
              new Point3d( point.getCoordX(),
                           point.getCoordY(),
                           point.getCoordZ() -  dataDtm.height )
          );
        }
      }
    }
    int outSize = outsideList.size();
    if ( outSize  > 0 )
    {
      // TIN外のメッセージを表示する
      for ( int outIndex = 0; outIndex < outSize ; outIndex++ )
      {
        // Points outside the TIN have no TIN height, so they are listed with their code name and
        // their own coordinates only.
        DMPoint point = (DMPoint)outsideList.get(outIndex);
        String outText = "TINの範囲外で処理できません"
                         + " " + DMInfo.getCodeName( point );
        // Outside points are added after all sorted points and are numbered from 1 by their index
        // in outsideList.
        checkedInfo.addInfo(
          outIndex + 1,
          outText +
          " " + Fmt.getCoord( point.getCoordX(),
                              point.getCoordY(),
                              point.getCoordZ(), false ),
          point,
          new Point3d( point.getCoordX(),
                       point.getCoordY(),
                       point.getCoordZ() )
        );
      }
    }
  }
  // 点要素がブレークライン上か調べる　トポロジーチェック
  private boolean isOnBreakline( DMPoint point,
                                 DMPolyline[] breaklines )
  {
    // ブレークラインの数を調べる
    if ( breaklines == null )
    {
      // ブレークラインはない
      return( false );
    }
    // Only x and y are tested, so breakline heights play no part.
    double pointX = point.getCoordX();
    double pointY = point.getCoordY();
    int breaklineCount = breaklines.length;
    // ブレークライン毎に調べる
    for ( int breaklineIndex = 0;
          breaklineIndex < breaklineCount;
          breaklineIndex++ )
    {
      // 線要素を取り出す
      int    vcount  = breaklines[breaklineIndex].getCount();
      double[] xAry = breaklines[breaklineIndex].getX();
      double[] yAry = breaklines[breaklineIndex].getY();
      // vertexIndex stays one behind vIndex, so segments (0,1), (1,2) and so on are tested in
      // turn. A polyline with fewer than two vertices has no segment and is skipped.
      int vertexIndex = 0;
      for ( int vIndex = vertexIndex + 1; vIndex < vcount; vIndex++ )
      {
        // The first segment that getParameterOnSegment accepts for the point ends the search with
        // true.
        boolean isSegment =
          Geom2d.getParameterOnSegment( xAry[vertexIndex], yAry[vertexIndex],
                                        xAry[vIndex], yAry[vIndex],
                                        pointX, pointY, true, true );
        // 線分上にあるか
        if ( isSegment )
        {
          return( true );
        }
        vertexIndex++;
      }
    }
    return( false );
  }
  // 3次元ブレークラインを集める
  private DMPolyline[] getBreaklines()
  {
    // Gathers polylines with class code 7521 that are 3D and not deleted, from every DM mediator.
    ArrayList list = new ArrayList(100);
    // ＤＭメディエータを取得する
    ArrayList listDM = appMediator.getDmMediatorList();
    // ＤＭメディエータ数を取得する
    int listSize = listDM.size();
    // ＤＭ数分ループする
    for ( int index = 0; index < listSize; index++ )
    {
      // ＤＭメディエータを取得する
      DMMediator  dmMediator = (DMMediator)listDM.get(index);
      // 線一覧を取得する
      ArrayList lineList  = dmMediator.getDmData().getPolylineList();
      // 線数を取得する
      int lineCount = lineList.size();
      Object[] lineObjArray = lineList.toArray();
      for ( int lineIndex = 0; lineIndex < lineCount; lineIndex++ )
      {
        // 線要素を取得する
        DMPolyline line = (DMPolyline)lineObjArray[lineIndex];
        // 3次元ブレークラインか調べる
        if ( line.getClassCode() != 7521 )
        {
          continue;
        }
        if ( !line.is3D() )
        {
          continue;
        }
        // 削除状態を調べる
        if ( line.isDeleted() )
        {
          continue;
        }
        list.add( line );
      }
    }
    int lineTotal = list.size();
    // Returns null instead of an empty array; isOnBreakline treats null as "no breaklines".
    if ( lineTotal == 0 )
    {
      return( null );
    }
    DMPolyline[] breaklines = new DMPolyline[lineTotal];
    for ( int index = 0; index < lineTotal; index++ )
    {
      breaklines[index] = (DMPolyline)list.get(index);
    }

    return( breaklines );
  }
  // ＴＩＮからの高さの降順で並ぶ点データ
  private class DataSet implements Comparable
  {
    // ＤＭ要素
    DMPoint dmPoint;
    // データＤＴＭから点要素までの高さ
    double height;
    // データＤＴＭの単調領域上か
    boolean onFlatTin;
    // ブレークライン上か
    boolean onBreakline;

    DataSet( DMPoint dmPoint, double height, boolean onFlatTin, boolean onBreakline )
    {
      this.dmPoint    = dmPoint;
      this.height     = height;
      this.onFlatTin  = onFlatTin;
      this.onBreakline = onBreakline;
    }
    /**
     * Returns -1 when this height is greater, so Arrays.sort puts larger heights first; equal
     * heights compare as 0 and their order among themselves is not set here.
     */
    public int compareTo( Object o )
    {
      DataSet dataDtm = (DataSet)o;
      if ( this.height == dataDtm.height )
      {
        return 0;
      }
      else if ( this.height > dataDtm.height )
      {
        return -1;
      }
      else
      {
        return 1;
      }
    }

  }

}
