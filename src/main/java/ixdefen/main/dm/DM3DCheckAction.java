/*
 * Runs a 3D elevation check over the DM data the mediator supplies for checking, driven from a
 * Swing menu action. actionPerformed confirms data exists, counts classification codes, builds or
 * re-initializes the single dialog held in dm3DCheckDialog, shows it and, on OK, calls process0.
 * process0 wraps process1 with a wait cursor and out-of-memory handling. process1 turns the dialog
 * options into a code selection, reports the settings, feeds each dataset's 3D points and
 * polylines into a VertChecker and hands the results to the mediator's report and coordinate
 * lists.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.check.VertCheckInfo;
import ixdefen.check.VertChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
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
import org.jogamp.vecmath.Vector3d;

public class DM3DCheckAction extends AbstractAction
{
  private static final long serialVersionUID = 1L;
  //----------------------------------------------------------------------------
  // インスタンス変数
  //----------------------------------------------------------------------------
  private AppMediator         appMediator;
  /**
   * Created on first use by initializeDialog or actionPerformed and reused afterwards, so its
   * settings persist between runs; process1 and reportInfo read options from it.
   */
  private DM3DCheckDialog     dm3DCheckDialog;
  //----------------------------------------------------------------------------
  // 定数
  //----------------------------------------------------------------------------
  public static final String MENU_NAME = "3Dチェック";
  /**
   * Also used for the 80° figure in the no-result message, so the threshold and the angles print
   * with the same precision.
   */
  private static final int ANGLE_PLACE = 1;  // 角度の小数点以下桁数
  
  //----------------------------------------------------------------------------
  // コンストラクタ
  //----------------------------------------------------------------------------
  public DM3DCheckAction(AppMediator appMediator)
  {
    // The action text gets an ellipsis, e.g. "3Dチェック...", while getMenuName returns the bare name.
    super(MENU_NAME + "...");
    this.appMediator = appMediator;
  }
  //----------------------------------------------------------------------------
  // メニュー名の取得
  //----------------------------------------------------------------------------
  String getMenuName()
  {
    return MENU_NAME;
  }
  //----------------------------------------------------------------------------
  // ダイアログの初期化
  //----------------------------------------------------------------------------
  void initializeDialog(File appIniFile, Reportable reportZ)
  {
    // With no data list the dialog is left untouched, possibly still null, so actionPerformed will
    // later build it with a null ini file.
    if (appMediator.getDmMediatorListForCheck() == null) return;

    // ダイアログがなければ作る
    
    // 分類コードの有無チェック
    int[] codeCountArray = new int[10000];
    // Arrays are indexed directly by classification code, so codes must lie in 0..9999.
    countClassCode(codeCountArray);

    boolean ifDogo = false;
    // Code 2203 is the one reportInfo labels as road bridge; the flag is set as soon as one such
    // element exists.
    if (codeCountArray[2203] > 0) ifDogo = true;
    boolean ifExtendDm = appMediator.isExtendDm();

    if (dm3DCheckDialog == null)
    {
      LandFrame landFrame = appMediator.getLandFrame();
      LandReport landReport = appMediator.getLandReport();
      dm3DCheckDialog = new DM3DCheckDialog(MENU_NAME, codeCountArray,
        ifExtendDm, appIniFile, landFrame, landReport);
      dm3DCheckDialog.initialize(ifDogo, codeCountArray, ifExtendDm);
      dm3DCheckDialog.pack();
      dm3DCheckDialog.setLocationToCenter(landFrame);
    }
    else
    {
      dm3DCheckDialog.initialize(ifDogo, codeCountArray, ifExtendDm);
      // Only this path reloads the ini file into an existing dialog; actionPerformed
      // re-initializes without touching the ini.
      dm3DCheckDialog.updateIni(true, appIniFile);
    }

  }
  //----------------------------------------------------------------------------
  // 動作処理
  //----------------------------------------------------------------------------
  @Override
  public void actionPerformed(ActionEvent e)
  {
    LandReport landReport = appMediator.getLandReport();
    // DMデータがないとチェックできない
    ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
    // An empty list is treated like a missing one: a message is shown and neither the report panel
    // nor the dialog opens.
    if ((dmMediatorList == null) || (dmMediatorList.size() <= 0))
    {
      OkHelpDialog.showDialog(
          MENU_NAME, "DMデータがありません", "DM3DCheckDialog", appMediator.getLandFrame());
      return;
    }
    int polylineCount = dmMediatorList.size();
    // レポートパネルを表示
    appMediator.popReportPanel();

    // 分類コードの有無チェック
    int[] codeCountArray = new int[10000];
    // Counts are taken again on each invocation so the dialog reflects the data loaded now, not
    // when it was first built.
    countClassCode(codeCountArray);

    boolean ifDogo = false;
    if (codeCountArray[2203] > 0) ifDogo = true;

    LandFrame landFrame = appMediator.getLandFrame();
    boolean ifExtendDm = appMediator.isExtendDm();
    if (dm3DCheckDialog == null)
    {
      dm3DCheckDialog = new DM3DCheckDialog(
        MENU_NAME, codeCountArray, ifExtendDm, null, landFrame, landReport);
      dm3DCheckDialog.initialize(ifDogo, codeCountArray, ifExtendDm);
      dm3DCheckDialog.pack();
      dm3DCheckDialog.setLocationToCenter(landFrame);
    }
    else
    {
      dm3DCheckDialog.initialize(ifDogo, codeCountArray, ifExtendDm);
    }
    // DM3Dチェックダイアログの表示
    dm3DCheckDialog.setVisible(true);
    // OKでないときは何もしない
    if (!dm3DCheckDialog.isOK()) return;

    // isOK is read after setVisible returns; cancelling leaves the report and status bar
    // untouched.
    appMediator.messageToStatusbar(null);
    // 3Dチェックの開始
    process0();
  }
  //----------------------------------------------------------------------------
  // 実処理の前段階　マウスカーソルを制御する
  //----------------------------------------------------------------------------
  void process0()
  {
    LandReport landReport = appMediator.getLandReport();
    // マウスカーソルを変える
    LandFrame landFrame = appMediator.getLandFrame();
    // Restored in the finally block, so the cursor comes back after a normal run, an early return
    // inside process1, or a caught OutOfMemoryError; other errors still propagate but the cursor
    // is reset first.
    Cursor savedCursor = landFrame.getCursor();
    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    try
    {
      process1();
    }
    catch (OutOfMemoryError e)
    {
      // Only OutOfMemoryError is handled here; the user gets both a report warning and a dialog.
      System.gc();  // 余分なメモリを回収
      landReport.report(Reportable.WARNING, "メモリ不足のため3Dチェックが実行できませんでした");
      landReport.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
    }
    finally
    {
      landFrame.setCursor(savedCursor);
    }

  }
  //----------------------------------------------------------------------------
  // 実際の処理
  //----------------------------------------------------------------------------
  private void process1()
  {
    LandReport landReport = appMediator.getLandReport();
    // 情報レポート
    landReport.report(Reportable.REPORT, MENU_NAME + "...");
    VertCheckInfo vertCheckInfo = new VertCheckInfo();
    // ダイアログの設定値取得
    dm3DCheckDialog.getOptions(vertCheckInfo);

    // 分類コードの有無配列を取得
    int[] codeCountArray = new int[10000];
    // これは集計用
    countClassCode(codeCountArray);
    
    // チェック対象分類コードの取得
    boolean[] classCodeSW = new boolean[10000];
    // Flag 512 (select by code) takes precedence over 256 (exclude road bridges); with neither set
    // every code is checked.
    boolean ifClassCodeSpecify = vertCheckInfo.getOption(512);
    boolean ifNoDoukoSW = vertCheckInfo.getOption(256);
    if (ifClassCodeSpecify)
    {
      // 分類コードでの指定 分類コードの指定が正しいか
      if (dm3DCheckDialog.getSelectedCode(classCodeSW) <= 0)
      {
        // A selection of zero codes aborts before anything is reported beyond the start line.
        appMediator.showWarningDialog(
          MENU_NAME, 
          "[要素]-[分類コードで指定]で"
          + "ひとつ以上の要素を選択してください");
        return;
      }
    }
    else if (ifNoDoukoSW)
    {
      // 道路橋を除くにチェックが入っていたら
      for (int i = 0; i < classCodeSW.length; i++)
      {
        classCodeSW[i] = true;
      }
      // Example: all 10000 entries true except index 2203, so only road bridge elements are
      // skipped.
      classCodeSW[2203] = false;
    }
    else
    {
      // すべての分類コードを対象とする
      for (int i = 0; i < classCodeSW.length; i++)
      {
        classCodeSW[i] = true;
      }
    }
    
    // 許容値など指定値を報告
    reportInfo(vertCheckInfo, classCodeSW, codeCountArray);
    
    // 各DMデータのバウンディングボックスを集める
    ArrayList boundingBoxList = new ArrayList(10);
    Rect3d boundingBox;
    // Starts empty and grows by union with each dataset's box, giving the extent of all data.
    Rect3d rect3d = new Rect3d();
    int entityCount = 0;
    ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
    // The list is fetched again here; a null list ends the run silently after the settings have
    // already been reported.
    if (dmMediatorList == null) return;
    int polylineCount = dmMediatorList.size();
    for (int i = 0; i < polylineCount; i++)
    {
      DMMediator dmMediator = (DMMediator)dmMediatorList.get(i);
      DMData dmData = dmMediator.getDmData();
      // Example: two datasets with 120 and 0 3D vertices give entityCount 120; only when every
      // dataset has none does the check stop below.
      boundingBox = dmData.getBoundingBox();
      boundingBoxList.add(boundingBox);
      // 全体ボックスに格納
      rect3d.union(boundingBox);
      // 3次元の頂点数を求めておく
      entityCount += dmData.getVertexCount(true);
    }
    
    // 点数がゼロのときはチェックできない
    if (entityCount < 1)
    {
      landReport.report(Reportable.WARNING, 
        "3次元の点の数が" + entityCount + "なので、チェックすることができません");
      landReport.report(Reportable.SEPARATOR, null);
      return;
    }
    
    // チェック範囲は二次元で指定する
    Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
    
    // This option flag goes to VertChecker together with the two elevation tolerances from the
    // dialog.
    boolean ifTorelance = vertCheckInfo.getOption(32);
    VertChecker vertChecker
      = new VertChecker(rect2d, entityCount, ifTorelance, true, 
          vertCheckInfo.getTorelancePoint(), vertCheckInfo.getTorelanceSegment());
    // バウンディングボックスの追加
    int boundingBoxCount = boundingBoxList.size();
    for (int i = 0; i < boundingBoxCount; i++)
    {
      // Each dataset's own box is added in addition to the overall area passed to the constructor.
      vertChecker.addBoundaryBox((Rect3d)boundingBoxList.get(i));
    }
    
    // 全ての３次元要素に
    for (int i = 0; i < dmMediatorList.size(); i++)
    {
      DMMediator dmMediator = (DMMediator)dmMediatorList.get(i);
      DMData dmData = dmMediator.getDmData();
      // 点を送る
      dmData.send3DPointToProcessor(vertChecker, classCodeSW);
      // 折れ線を送る
      dmData.send3DPolylineToVertChecker(
        vertChecker, classCodeSW, dm3DCheckDialog.isIgnoreHiddenContour());
    }
    
    // 情報レポート
    landReport.report(Reportable.REPORT, "単独点数: " + vertChecker.getSinglePointCount());
    // These counts reflect what the checker accepted after filtering, not the raw data size.
    landReport.report(Reportable.REPORT, "線分数: " + vertChecker.getSegmentCount());
    landReport.report(Reportable.REPORT, "線分点数: " + vertChecker.getTermPointCount());
    
    //*************************************************************************
    // main処理
    // 検出結果
    CheckInfo checkInfo = new CheckInfo(1000);
    // Findings are collected into checkInfo; landReport is also passed so the checker can write
    // progress directly.
    vertChecker.doCheck(
        vertCheckInfo, checkInfo, landReport);
    
    // OKリストCSVとの照合
    CheckInfo checkedInfo = new CheckInfo(1000);
    // checkInfo and the dialog's OK-list CSV go to appendStatusOK, which fills checkedInfo;
    // checkedInfo becomes the second checked list below.
    CheckedReadAction.appendStatusOK(
        checkInfo, dm3DCheckDialog.getOkListCsv(), 
        checkedInfo, appMediator);
    
    // 自動報告の場合
    if (dm3DCheckDialog != null)
    {
      // Findings are copied into the text report only when the dialog's report option is on; the
      // coordinate lists are set either way.
      if (dm3DCheckDialog.isReport()) checkInfo.report(landReport);
    }
    landReport.report(Reportable.REPORT, MENU_NAME + "終了");
    landReport.report(Reportable.SEPARATOR, null);
    appMediator.messageToStatusbar(MENU_NAME + "終了");
    // OK座標リストの出力
    appMediator.setCheckInfoChecked2(checkedInfo);
    // 位置チェック座標リストを出力する
    appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
    // The coordinate panel is brought forward only when at least one finding exists.
    if (checkInfo.size() > 0) appMediator.popCoordListPanelChecked1();

    // レポートパネルにキャレットを合わせる
    appMediator.showReportLastRow();
  }
  //----------------------------------------------------------------------------
  // 取得した各種チェックの指定値　タイアログの仕様の表示
  //----------------------------------------------------------------------------
  private void reportInfo(
    VertCheckInfo vertCheckInfo, 
    boolean[] classCodeSW, int[] codeCountArray)
  {
    // Without a dialog no option values exist to describe, so nothing is reported.
    if (dm3DCheckDialog == null) return;
    LandReport landReport = appMediator.getLandReport();
    
    landReport.report(Reportable.REPORT, "ダイアログでの設定...");
    
    // ３次元要素のチェック設定
    landReport.report(Reportable.REPORT, 
      (vertCheckInfo.getOption(128)? "■" : "□") 
      + " すべての３次元要素");
    landReport.report(Reportable.REPORT, 
      (vertCheckInfo.getOption(256)? "■" : "□") 
      + " 道路橋(2203)以外の３次元要素");
    landReport.report(Reportable.REPORT, 
      (vertCheckInfo.getOption(512)? "■" : "□") 
      + " 分類コードで指定");
    
    // チェック対象分類コードの報告
    landReport.report(Reportable.REPORT, "チェック対象分類コード");
    StringBuilder builder;
    for (int i = 0; i < classCodeSW.length; i++)
    {
      // Only codes both selected and present in the data are listed, one per line; e.g. all codes
      // selected with data holding 2101 and 2203 gives two lines.
      if (classCodeSW[i]) 
      {
        // チェック対象でデータ自体に存在しているものだけ表示
        if (codeCountArray[i] > 0) 
        {
          builder = new StringBuilder(10);
          builder.append(" ");
          builder.append(i);
          landReport.report(Reportable.REPORT, builder.toString());
        }
      }
    }
    // 等高線の陰線(間断区分=1)の扱い
    landReport.report(Reportable.REPORT, 
      (dm3DCheckDialog.isIgnoreHiddenContour()? "■": "□") + " 等高線の陰線(間断区分=1)は対象外");
    
    // チェック設定
    // ★点要素のチェック
    landReport.report(Reportable.REPORT, 
      (vertCheckInfo.getOption(1)? "■" : "□")
      + "点要素(E5)と点要素(E5)");
    landReport.report(Reportable.REPORT, 
      (vertCheckInfo.getOption(4)? "■" : "□")
      + "点要素(E5)と面・線要素");
    // ★線分のチェック
    landReport.report(Reportable.REPORT, 
      (vertCheckInfo.getOption(2)? "■" : "□")
      + "線要素(E2)の端点と端点");
    landReport.report(Reportable.REPORT, 
      (vertCheckInfo.getOption(8)? "■" : "□")
      + "面・線要素の線分と線分");
    landReport.report(Reportable.REPORT, 
      (vertCheckInfo.getOption(16)? "■" : "□")
      + "交差部にノードがある");
    // ★垂直な壁のチェック
    landReport.report(Reportable.REPORT, 
      (vertCheckInfo.getOption(32)? "■" : "□")
      + "垂直な面がある");
    
    // 許容値の表示
    landReport.report(Reportable.REPORT, 
      "標高差の許容値 点と点・線分 " + vertCheckInfo.getTorelancePoint() + " m");
    landReport.report(Reportable.REPORT, 
      "標高差の許容値 線分と線分　 " + vertCheckInfo.getTorelanceSegment() + " m");
  }
  //----------------------------------------------------------------------------
  // 垂直に折れているかの判定のコア処理
  //----------------------------------------------------------------------------
  private void checkVerticalAngle(boolean[] classCodeSW, CheckInfo checkInfo)
  {
    // Logs and returns rather than failing, because the dialog must exist before any check can
    // run.
    if (dm3DCheckDialog == null)
    {
      ErrorLog.println("DM3DCheckAction::checkVerticalAngle null dialog");
      return;
    }

    Vector3d vector3d1 = new Vector3d();
    Vector3d vector3d2 = new Vector3d();

    int checkCount = 0;
    ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
    if (dmMediatorList == null) return;
    int polylineCount = dmMediatorList.size();
    for (int i = 0; i < polylineCount; i++)
    {
      DMMediator dmMediator = (DMMediator)dmMediatorList.get(i);
      DMData dmData = dmMediator.getDmData();
      ArrayList polylineList = dmData.getPolyline3dList();
      
      int size = polylineList.size();
      Object[] polyline2Array = polylineList.toArray();
      for (int j = 0; j < size; j++)
      {
        DMPolyline polyline2 = (DMPolyline)polyline2Array[j];
        // 対象のポリラインか
        if (!classCodeSW[polyline2.getClassCode()]) continue;

        int count = polyline2.getCount();
        // An angle needs a middle vertex with neighbours on both sides, so polylines under three
        // points are skipped.
        if (count < 3) continue;
        double[] x = polyline2.getX();
        double[] y = polyline2.getY();
        double[] z = polyline2.getZ();
        // 隣り合う3点 k, l, m　同一座標の点は飛ばす
        for (int k = 0, l = 1, m = 2; m < count; k++, l++, m++)
        {
          // A neighbour identical to l would give a zero-length vector and an undefined angle, so
          // that triple is skipped.
          if (x[k] == x[l] && y[k] == y[l] && z[k] == z[l]) continue;
          if (x[m] == x[l] && y[m] == y[l] && z[m] == z[l]) continue;
          
          // 線分の長さ
          double dx1 = x[k] - x[l];
          double dy1 = y[k] - y[l];
          // Horizontal distances unroll the polyline into a vertical section: the previous point
          // goes to negative x, the next to positive x, with height differences as z.
          double length1 = Math.sqrt(dx1 * dx1 + dy1 * dy1);
          double dx2 = x[m] - x[l];
          double dy2 = y[m] - y[l];
          double length2 = Math.sqrt(dx2 * dx2 + dy2 * dy2);
          
          vector3d1.x = -length1;
          vector3d1.y = 0;
          vector3d1.z = z[k] - z[l];
          vector3d2.x = length2;
          vector3d2.y = 0;
          vector3d2.z = z[m] - z[l];
          // 縦断面上で l を頂点とする2つのベクトルのなす角
          double angle = vector3d1.angle(vector3d2);
          // 80度(ラジアン)より大きい角度は対象外
          if (angle > 1.3962634015954636) continue;
          
          checkCount++;
          // 0スタートのチェックカウンタから不可視データかを判定
          boolean ifHideRecord = AppOpt.hide(checkCount - 1);
          checkInfo.addInfo(
            checkCount, 
            "角度 " + Fmt.fmt(angle * 180 / Math.PI, ANGLE_PLACE) + "° "
              + DMInfo.getCodeName(polyline2) + " "
              + Fmt.getCoord(x[l], y[l], z[l], ifHideRecord),
            (ifHideRecord? null: polyline2),
            (ifHideRecord? null: new Point3d(x[l], y[l], z[l])));
        }
      }
    }

    // 該当する折れが無いときの報告
    if (checkCount == 0)
    {
      LandReport landReport = appMediator.getLandReport();
      landReport.report(Reportable.GOODNEWS, 
        "指定された角度" + Fmt.fmt(80.0, ANGLE_PLACE) + "°より"
        + "小さい折れはありません");
    }
  }
  //----------------------------------------------------------------------------
  // 分類コードの有無チェック
  //----------------------------------------------------------------------------
  private void countClassCode(int[] codeCountArray)
  {
    ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
    // A null list leaves the caller's array all zero, which also clears the road bridge flag.
    if (dmMediatorList == null) return;
    int mediatorCount = dmMediatorList.size();
    for (int i = 0; i < mediatorCount; i++)
    {
      DMMediator dmMediator = (DMMediator)dmMediatorList.get(i);
      // Every dataset receives the same array, so the counts cover all loaded data.
      dmMediator.getDmData().getClassCodeCount3D(codeCountArray, true, false);
    }
  }

}
