/*
 * Starts a shape editor that checks its license. main sets up the run environment, native support
 * and option key type 53. It initializes the license with a SimpleReport, then sets the look and
 * feel, developer logging and map tolerance before constructing the window. The constructor shows
 * the frame and runs license setup again, this time reporting into the frame's LandReport. It then
 * labels the title as trial or standard; the trial label also shows a warning dialog listing the
 * trial limits. Licensed copies for which ValidLic allows update messages get each VersionInfo
 * line written between separators in the report panel.
 */
package welratro.application;

import java.util.ArrayList;

import javax.swing.UIManager;

import ixdefen.geometry.Geom2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppLic;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.Native;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.SimpleReport;
import ixdefen.util.ValidLic;
import ixdefen.util.VersionInfo;

/** WelraTro3D_SHP_C
 * <p>
 * Title: 共有空間シェープエディタ
 * </p>
 */
public class WelraTro3D_SHP_C {
  // アプリケーション情報
  private static final String APP_NAME    = "共有空間シェープエディタ";
  private static final String APP_VERSION = "8.2.0";
  private static final int RELEASE_DATE   = 20200213;
  private static final boolean PACK_FRAME = false;

  /**コンストラクタ
   *
   */
  public WelraTro3D_SHP_C(boolean isDevelop) {
    LandFrame frame = new LandFrame(isDevelop);
    String title = "共有空間シェープエディタ " + APP_VERSION;
    frame.setTitle(title);

    //Validate frames that have preset sizes
    //Pack frames that have useful preferred size info, e.g. from their layout
    if (PACK_FRAME) {
      frame.pack();
    }
    else {
      frame.validate();
    }
    frame.setVisible(true);
    AppMediator appmediator = frame.getAppmediator();
    LandReport landReport = appmediator.getLandReport();
    // Repeats the license setup from main, now reporting into the window's report panel instead of
    // the SimpleReport.
    AppLic.initialize(53, RELEASE_DATE, landReport);
    // The title is rebuilt from the base text so that the edition label is appended only once.
    title = "共有空間シェープエディタ " + APP_VERSION;
     // ライセンス設定
    if (!AppOpt.isLicenseOK()) {
        //　試用版
        title += " (試用版";
        frame.showWarningDialog("共有空間シェープエディタ",
                                "【ライセンスについて】\n" +
                                "ライセンスキーが設定されるまで以下のような制限があります。\n" +
                                "\t(1) シェープファイル保存で約80%のレコードを保存します\n" +
                                "\t(2) 検査結果の項目について情報の一部を表示しません\n" +
                                "[ヘルプ]-[ライセンス]メニューでライセンスキーを設定してください。");
    } else {
        //　ライセンス設定済み
        title += " (標準版";
    }
    // Closes the edition label; for example, a licensed copy ends up titled "共有空間シェープエディタ 8.2.0
    // (標準版） ".
    title += "） ";
    frame.setTitle(title);

    // アップデートメッセージの表示
    if (AppOpt.isLicenseOK() && ValidLic.canMessageUpdate(RELEASE_DATE)) {
      ArrayList updateMessage = VersionInfo.getUpdateMessage(53, RELEASE_DATE);
      // A null or empty list skips the panel entirely, so no empty separator block is written.
      if (updateMessage != null && updateMessage.size() > 0) {
        appmediator.popReportPanel();
        landReport.report(Reportable.SEPARATOR, "");
        // Only the report call is inside the loop; the separator below runs once and closes the
        // block of messages.
        for (int i = 0; i < updateMessage.size(); i++)
            landReport.report(Reportable.REPORT, (String)updateMessage.get(i));
          landReport.report(Reportable.SEPARATOR, "");
      }
    }
  }

  /** mainメソッド
   *
   * @param args String[]
   */
  public static void main(String[] args) {
      System.setErr(System.out);
      RunEnvironment.initailize(APP_NAME,APP_VERSION,args );
      Native.initialize();
      try{
        AppOpt.setOptKeyType(53);  // オプション設定
      } catch(Error er) {er.printStackTrace();}
      // The license state is set before the window exists, and the constructor initializes it
      // again once the report panel is available.
      AppLic.initialize(53, RELEASE_DATE, new SimpleReport());
      //Set look & feel.
      try {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      boolean isDevelop = false;
      for(int i = 0; i < args.length; ++i){
        if(args[i].compareTo("-dev") == 0){
          Chk.wrt("WelraTro3D_SHP_C::main isDevelop set true");
          isDevelop = true;
        }
      }
      if(isDevelop){
        Chk.setDestination(System.out);
      }
      Chk.wrt("WelraTro3D_SHP_C::main set map tolerance 0.001");
      Geom2d.setMapTolerance(0.001,0.001);
      //Display the window.
      try {
          new WelraTro3D_SHP_C(isDevelop);
      } catch (Exception e) {
        e.printStackTrace();
      }
  }
}
