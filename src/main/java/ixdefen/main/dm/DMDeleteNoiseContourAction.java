/*
 * Lists or deletes noise contours in the open DM data, using the options chosen in a dialog.
 * processDialog creates and shows the dialog, and process00 then passes through a chain of
 * delegates to process03. process03 picks one mode from the dialog's state: small closed figures
 * (process10) or odd-elevation contours (process20). process10 collects closed figures from single
 * polylines whose ends meet and from closed paths that a NetWork joins out of open polylines,
 * sorts them by area, and then lists or deletes them. Each deletion stores the polyline's prior
 * state into the edit before flagging it, so it can be undone.
 */
package ixdefen.main.dm;

import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

public class DMDeleteNoiseContourAction extends WelraTroAction {

  private static final long serialVersionUID = 1L;

  /** メニュー名 */
  private static final String MENU_NAME = "等高線(レーザー)対応";

  /**
   * Created on the first processDialog call and reused afterwards; process03 and process10 read
   * their options from it, so processDialog must have run before process00.
   */
  private DMDeleteNoiseContourDialog dmDeleteNoiseContourDialog;

  /** コンストラクタ
   *  @param  appMediator
   */
  public DMDeleteNoiseContourAction(AppMediator appMediator) {
    super(MENU_NAME, appMediator);
  }

  /** ダイアログ処理
   *  @return 実行するか否か
   */
  @Override
  public boolean processDialog() {
    // With no DM data open, an explanatory dialog is shown and returning false stops the action
    // before any processing.
    DMData[] dmDataArray = appMediator.getDmDataArray();
    if (dmDataArray == null) {
      String mess =  "開いて表示されているDMデータがありません";
      OkHelpDialog.showDialog(menuName, mess, "DMDeleteNoiseContourDialog", appMediator.getLandFrame());
      return false;
    }

    LandFrame landFrame = appMediator.getLandFrame();
    // The dialog is built, packed and centred only once; later calls just reinitialize it, so it
    // is not re-centred.
    if (dmDeleteNoiseContourDialog == null) {
      dmDeleteNoiseContourDialog = new DMDeleteNoiseContourDialog(MENU_NAME, appMediator);
      dmDeleteNoiseContourDialog.initialize();
      dmDeleteNoiseContourDialog.pack();
      dmDeleteNoiseContourDialog.setLocationToCenter(landFrame);
    } else {
      dmDeleteNoiseContourDialog.initialize();
    }
    dmDeleteNoiseContourDialog.setVisible(true);

    // The OK result is read after setVisible returns; anything but OK yields false and nothing is
    // processed.
    boolean bb = dmDeleteNoiseContourDialog.isOK();
    if (!bb)
      return false;

    return true;
  }

  /** 処理するクラス
   *  @param  listInfo    定形図の情報リストを生成するクラス
   *  @param  deleteInfo  削除する情報クラス
   *  @param  edit     元に戻す・やり直し用の情報格納クラス
   *  @return 常に true
   */
  @Override
  public boolean process00(CheckInfo listInfo, CheckInfo deleteInfo, GeoStateEdit edit) {

    // Always reports success; whether anything was found or changed shows only through the two
    // info lists and the report.
    process01(listInfo, deleteInfo, edit);

    return true;
  }


  private void process01(CheckInfo listInfo, CheckInfo deleteInfo, GeoStateEdit edit) {

    process02(listInfo, deleteInfo, edit);

  }

  private void process02(CheckInfo listInfo, CheckInfo deleteInfo, GeoStateEdit edit) {

    process03(listInfo, deleteInfo, edit);

  }

  private void process03(CheckInfo listInfo, CheckInfo deleteInfo, GeoStateEdit edit) {

    // If both small-area options are set, process10 lists and does not delete; the odd-elevation
    // mode runs only when neither small-area option is set.
    boolean bb01 = dmDeleteNoiseContourDialog.isListupSmallArea();
    boolean bb02 = dmDeleteNoiseContourDialog.isDeleteSmallArea();
    boolean bb03 = dmDeleteNoiseContourDialog.isDeleteOddNumber();
    if (bb01 || bb02) {
      process10(listInfo, deleteInfo, edit);
    } else if (bb03) {
      process20(listInfo, deleteInfo, edit);
    } else {
      ErrorLog.println("DMDeleteNoiseContourAction::process03 unknown process");
    }
  }


  /**
   * One closed figure: the polylines that make it up and its absolute 2D area, ordered by area so
   * that Arrays.sort puts the smallest first.
   */
  private class DataSet implements Comparable {
    DMPolyline[] dmPolyline;
    private double area;

    DataSet(DMPolyline[] dmPolyline, double area) {
      this.dmPolyline = dmPolyline;
      this.area = area;
    }

    /** 面積で比較した結果を返す
     *  @param o 比較対象
     *  @return 0:等しい -1:自身が小さい 1:自身が大きい
     */
    @Override
    public int compareTo(Object o) {

      // Equal areas return 0, and Arrays.sort on objects is stable, so equal-area groups keep
      // their insertion order.
      DataSet obj = (DataSet)o;

      if (this.area < obj.area)
        return -1;  //自身が小さい

      if (this.area > obj.area)
        return 1; //自身が大きい

      return 0; //等しい
    }
  }


  private void process10(CheckInfo listInfo, CheckInfo deleteInfo, GeoStateEdit edit) {
    DMData[] dmDataArray = appMediator.getDmDataArray();
    if (dmDataArray == null)
      return;

    boolean bb01 = dmDeleteNoiseContourDialog.isListupSmallArea();
    boolean bb02 = dmDeleteNoiseContourDialog.isDeleteSmallArea();

    double areaLimit = 0;

    // The threshold comes from the listing field when listing is chosen, otherwise from the delete
    // field.
    if (bb01) {
      areaLimit  = dmDeleteNoiseContourDialog.getListupSmallArea();
    } else {
      areaLimit  = dmDeleteNoiseContourDialog.getDeleteSmallArea();
    }

    // Lookup table marking class codes 7101 to 7108 as targets; a class code outside 0 to 9999
    // would throw here and in the second pass.
    boolean[] targetClassCode = new boolean[10000];
    targetClassCode[7101] = true;
    targetClassCode[7102] = true;
    targetClassCode[7103] = true;
    targetClassCode[7104] = true;
    targetClassCode[7105] = true;
    targetClassCode[7106] = true;
    targetClassCode[7107] = true;
    targetClassCode[7108] = true;

    // First pass: unions the sheet rectangles and totals the points of every undeleted target
    // polyline to size the NetWork; e.g. polylines of 10, 20 and 5 points give 35. With a total of
    // 0 no network is built and nothing is found.
    Rect2d rectAll = new Rect2d();
    int maxKousiNum = 0;
    for (int ii=0; ii<dmDataArray.length; ii++) {
      DMPolyline[] dmPolyArray = dmDataArray[ii].getDmPolylineArray();
      if (dmPolyArray == null)
        continue;

      Rect2d rect = dmDataArray[ii].getSheetRect();
      rectAll.expand(rect);

      for (int j=0; j< dmPolyArray.length; j++) {

        if (dmPolyArray[j].isDeleted())
          continue;

        int classCode = dmPolyArray[j].getClassCode();
        if (!targetClassCode[classCode])
          continue;

        maxKousiNum += dmPolyArray[j].getCount();
      }
    }

    // 等高線リスト用バッファ
    ArrayList<DataSet> listContour = new ArrayList<>(10000); 

    int countCloseSelf = 0;
    NetWork netWork = null;

    if (maxKousiNum > 0) {
      netWork = new NetWork(rectAll, maxKousiNum);

      for (int ii=0; ii<dmDataArray.length; ii++) {
        DMPolyline[] dmPolyArray = dmDataArray[ii].getDmPolylineArray();
        if (dmPolyArray == null)
          continue;

        // 閉じた図形のリスト作成
        for (int j=0; j< dmPolyArray.length; j++) {
          if (dmPolyArray[j].isDeleted())
            continue;

          int classCode = dmPolyArray[j].getClassCode();
          if (!targetClassCode[classCode])
            continue;

          // 自分で閉じている
          boolean bb03 = dmPolyArray[j].isSameInitTerm3D();
          if (bb03) {
            double area = Math.abs(dmPolyArray[j].getArea2D());

            // 面積が閾値以上なら、リストアップに加えない
            boolean bb04 = area >= areaLimit;
            if (bb04) {
              // 何もしない
            } else {
              DMPolyline[] dmPolyArray2 = new DMPolyline[1];
              dmPolyArray2[0] = dmPolyArray[j];
              DataSet data = new DataSet(dmPolyArray2, area);
              listContour.add(data);
              countCloseSelf++;
            }
          } else {
            // The polyline is passed as the link source so it can be recovered from a closed path
            // later.
            netWork.addLink(dmPolyArray[j].getCount(),
                dmPolyArray[j].getX(),
                dmPolyArray[j].getY(),
                dmPolyArray[j].getZ(),
                dmPolyArray[j]);
          }
        }
      }
    }

    // 閉じたネットワークから検索
    int countCloseNetwork = 0;
    if (netWork != null) {
      NetPath[] netPathArray = netWork.getNetPath();
      Chk.wrt("DMDeleteNoiseContourAction::process10 netPath.length = " + netPathArray.length);

      for (int ii=0; ii<netPathArray.length; ii++) {
        boolean closed = netPathArray[ii].isClosed();
        if (closed) {
          // The joined path is rebuilt as one polyline to measure its enclosed area against the
          // same threshold as self-closed lines.
          Polyline3d polyline = netPathArray[ii].createPolyline3d();
          double area = Math.abs(polyline.getArea2D());

          // 面積が閾値以上なら、リストアップに加えない
          boolean bb04 = area >= areaLimit;
          if (bb04) {
            // 何もしない
          } else {
            // DMPolylineが同一線上であるか否か
            Object[] objectTemp = netPathArray[ii].getLinkSourceAll();
            DMPolyline[] dmPolyArray = new DMPolyline[objectTemp.length];
            System.arraycopy(objectTemp, 0, dmPolyArray, 0, objectTemp.length);

            ArrayList<DMPolyline> arrayList = new ArrayList<>(dmPolyArray.length);

            for (int jj=0; jj< dmPolyArray.length; jj++) {
              boolean bb03 = Geom2d.isOnPolyline(
                  dmPolyArray[jj].getCount(),
                  dmPolyArray[jj].getX(),
                  dmPolyArray[jj].getY(),
                  polyline.size(),
                  polyline.getX(),
                  polyline.getY(),
                  false,
                  true,
                  false);
              if (bb03) {
                arrayList.add(dmPolyArray[jj]);
                Chk.wrt("DMDeleteNoiseContourAction::process10 ii="+ii+" jj="+jj+" just on "+dmPolyArray[jj].getCount());
              } else {
                Chk.wrt("DMDeleteNoiseContourAction::process10 ii="+ii+" jj="+jj+" part off "+dmPolyArray[jj].getCount());
              }
            }

            if (!arrayList.isEmpty()) {
              Object[] objectArray = arrayList.toArray();
              DMPolyline[] dmPolyArray2 = new DMPolyline[objectArray.length];
              System.arraycopy(objectArray, 0, dmPolyArray2, 0, objectArray.length);
              DataSet data = new DataSet(dmPolyArray2, area);
              listContour.add(data);
              // Counts polylines, not paths, so one closed path made of three polylines adds 3.
              countCloseNetwork += dmPolyArray2.length;
            }
          }
        }
      }
    }

    Chk.wrt("DMDeleteNoiseContourAction::process20 countCloseSelf = " + Fmt.insertComma(countCloseSelf));
    Chk.wrt("DMDeleteNoiseContourAction::process20 countCloseNetwork = " + Fmt.insertComma(countCloseNetwork));

    // With nothing below the threshold, a good-news report is given and nothing is listed or
    // deleted.
    if (listContour.isEmpty()) {
      landReport.report(Reportable.GOODNEWS, "面積が" + areaLimit + "未満の閉じた等高線はありません");
      return;
    }
    
    // Copied into a typed array and sorted ascending by DataSet.compareTo, so the entry numbers
    // ii+1 rise with area.
    Object[] objectArray = listContour.toArray();
    DataSet[] dataSetArray = new DataSet[objectArray.length];
    System.arraycopy(objectArray, 0, dataSetArray, 0, objectArray.length);

    // ソート実行
    Arrays.sort(dataSetArray);

    // 小さい閉じた等高線リストアップの場合
    if (bb01) {
      for (int ii=0; ii<dataSetArray.length; ii++) {
        // 同じ群を構成するDMPolylineが複数ある
        for (int jj=0; jj<dataSetArray[ii].dmPolyline.length; jj++) {
          DMPolyline polyline = dataSetArray[ii].dmPolyline[jj];
          Polyline3d polyline3d = polyline.createPolyline3d();

          Point3d pp = polyline3d.getFirstPoint();
          double area = dataSetArray[ii].area;
          String str = "";
          str += " " + (jj+1) + "/" + dataSetArray[ii].dmPolyline.length;
          str += " 短い閉じた等高線";
          str += " 分類コード=" + polyline.getClassCode();
          str += " 間断区分=" + polyline.getHiddenKind();
          str += " 面積=" + Fmt.fmt(area, 6) + "平方メートル";

          // Each polyline of a group gets its own entry under the group's number; e.g. group 3
          // made of two polylines yields two entries numbered 3, labelled 1/2 and 2/2.
          listInfo.addInfo(
              ii + 1,
              str,
              polyline,
              pp,
              polyline3d);
        }
      }
      // Returning here keeps the delete branch from running when both options are set.
      return;
    }

    // 消す場合
    if (bb02) {      
      for (int ii=0; ii<dataSetArray.length; ii++) {
        // 同じ群を構成するDMPolylineが複数ある
        for (int jj=0; jj<dataSetArray[ii].dmPolyline.length; jj++) {
          DMPolyline polyline = dataSetArray[ii].dmPolyline[jj];
          Polyline3d polyline3d = polyline.createPolyline3d();

          Point3d pp = polyline3d.getFirstPoint();
          double area = dataSetArray[ii].area;
          String str = "";
          str += " " + (jj+1) + "/" + dataSetArray[ii].dmPolyline.length;
          str += " 削除";
          str += " 短い閉じた等高線";
          str += " 分類コード=" + polyline.getClassCode();
          str += " 間断区分=" + polyline.getHiddenKind();
          str += " 面積=" + Fmt.fmt(area, 6) + "平方メートル";

          // 変形範囲表示
          deleteInfo.addInfo(
              ii + 1,
              str,
              polyline3d,
              pp,
              polyline3d);

          // 元に戻す・やり直し
          polyline.storeState(edit.getPreState());
          // The state goes into the edit's pre-state before the deleted flag is set, so undo
          // restores the polyline as it was; swapping the two steps would record the
          // already-deleted state.
          polyline.setDeleted(true);
        }
      }
      return;
    }
  }


  /** 全ての奇数の標高値等高線を削除する
   *  @param  listInfo 定形図の情報リストを生成するクラス
   *  @param  deleteInfo 削除する情報クラス
   *  @param  edit 元に戻す・やり直し用の情報格納クラス
   */
  private void process20(CheckInfo listInfo, CheckInfo deleteInfo, GeoStateEdit edit) {

    DMData[] dmDataArray = appMediator.getDmDataArray();
    if (dmDataArray == null)
      return;

    for (int ii=0; ii<dmDataArray.length; ii++) {
      // consecutiveConfirm is reset per file, so deletion entry numbers restart at 1 for each DM
      // data.
      consecutiveConfirm = 0;
      process21(dmDataArray[ii], listInfo, deleteInfo, edit);
    }
  }


  /** 処理するクラス
   *  @param  dmData      DMデータ
   *  @param  listInfo    定形図の情報リストを生成するクラス
   *  @param  deleteInfo  削除する情報クラス
   *  @param  edit     元に戻す・やり直し用の情報格納クラス
   */
  private void process21(DMData dmData, CheckInfo listInfo, CheckInfo deleteInfo, GeoStateEdit edit) {
    DMPolyline[] dmPolyArray = dmData.getDmPolylineArray();
    if (dmPolyArray == null)
      return;

    int countDelete = 0;
    for (int j=0; j< dmPolyArray.length; j++) {
      DMPolyline poly = dmPolyArray[j];

      int classCode = poly.getClassCode();
      boolean bb01 = DMInfo.isContour(classCode);
      if (!bb01)
        continue;

      // 等高線を消す
      double elevation0 = poly.getFirstZ();
      // Only whole-number elevations are judged; the cast truncates toward zero, so 124.5 leaves a
      // nonzero remainder and is only logged, and values beyond int range also fail this check.
      int intTemp = (int)elevation0;
      if (elevation0 - intTemp != 0.0) {
        Chk.wrt("DMDeleteNoiseContourAction::process21 " + dmData.getFileName() + " classCode = " + classCode + " elevation0 = " + elevation0);
      } else if (intTemp % 2 != 0) {
        Polyline3d polyline3d = poly.createPolyline3d();
        Point3d pp = polyline3d.getFirstPoint();
        String str = "";
        str += dmData.getFileName() + " 等高線を削除";
        str += " 標高値=" + elevation0;

        // 変形範囲表示
        consecutiveConfirm++;
        deleteInfo.addInfo(consecutiveConfirm, str, polyline3d, pp, polyline3d);

        // 元に戻す・やり直し
        poly.storeState(edit.getPreState());
        poly.setDeleted(true);
        countDelete++;
      }
    }
    // Reported once per DM data, even when the count is zero.
    landReport.report(Reportable.REPORT, dmData.getFileName() + "削除した等高線の数=" + Fmt.insertComma(countDelete));
  }
}
