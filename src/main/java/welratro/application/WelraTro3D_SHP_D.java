/*
 * Starts a desktop tool whose title shows its license edition. main sets up the run environment,
 * native support, option key type 54, the license (reporting to a SimpleReport), the look and
 * feel, developer logging and map tolerance, in that order, then constructs the window. The
 * constructor shows the frame, then re-initializes the license against the frame's LandReport. For
 * a licensed copy it chooses the edition label from option flags 8 and 16. An unlicensed copy gets
 * the trial label and a warning dialog describing the trial limits.
 */
package welratro.application;

import javax.swing.UIManager;

import ixdefen.geometry.Geom2d;
import ixdefen.main.LandFrame;
import ixdefen.util.AppLic;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.Native;
import ixdefen.util.OptOpt;
import ixdefen.util.RunEnvironment;
import ixdefen.util.SimpleReport;

/** WelraTro3D_SHP_D
 * <p>
 * Title: 林小班図作成
 * </p>
 */
public class WelraTro3D_SHP_D {
  // アプリケーション情報
  private static final String APP_NAME    = "林小班図作成";
  private static final String APP_VERSION = "8.2.0";
  private static final int RELEASE_DATE   = 20200203;
  private static final boolean PACK_FRAME = false;

  /**コンストラクタ
   *
   */
  public WelraTro3D_SHP_D(boolean isDevelop) {
    LandFrame frame = new LandFrame(isDevelop);
    String title = APP_NAME + " " + APP_VERSION;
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
    // Runs license setup again after the frame is visible, so its reports go into the window's
    // report panel.
    AppLic.initialize(54, RELEASE_DATE, frame.getAppmediator().getLandReport());
    title = APP_NAME + " " + APP_VERSION;
    if(AppOpt.isLicenseOK()){
      // Flag 8 is tested before flag 16, so a key with both shows the 編集版 label; a key with
      // neither shows 標準版.
      if(OptOpt.hasOption(54, 8)){
        title += " (編集版";
      }
      else if(OptOpt.hasOption(54, 16)){
        title += " (デモ版";
      }
      else{
        title += " (標準版";
      }
    } else{
      //　試用版
      title += " (試用版";
      // The warning dialog opens only after the frame is visible, on top of the window.
      frame.showWarningDialog(APP_NAME,
                              "【ライセンスについて】\n" +
                              "ライセンスキーが設定されるまで以下のような制限があります。\n" +
                              "    (1) シェープファイル保存で約80%のレコードを保存します\n" +
                              "    (2) 検査結果の項目について情報の一部を表示しません\n" +
                              "[ヘルプ]-[ライセンス]メニューでライセンスキーを設定してください。");
    }
    // Closes the label opened above, giving for example "林小班図作成 8.2.0 (試用版） " for an unlicensed
    // copy.
    title += "） ";
    frame.setTitle(title);

  }

  /** mainメソッド
   *
   * @param args String[]
   */
  public static void main(String[] args) {
      System.setErr(System.out);
      RunEnvironment.initailize(APP_NAME, APP_VERSION, args);
      Native.initialize();
      try{
         AppOpt.setOptKeyType(54);  // オプション設定
      } catch(Error er) {er.printStackTrace();}
      // The license state is initialized here with a SimpleReport, since no window exists yet; the
      // constructor repeats this once the report panel is available.
      AppLic.initialize(54, RELEASE_DATE, new SimpleReport());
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
          Chk.wrt("WelraTro3D_SHP_D::main isDevelop set true");
          isDevelop = true;
        }
      }
      if(isDevelop){
        Chk.setDestination(System.out);
      }
      Chk.wrt("WelraTro3D_SHP_D::main set map tolerance 0.001");
      Geom2d.setMapTolerance(0.001,0.001);
      //Display the window.
      try {
          new WelraTro3D_SHP_D(isDevelop);
      } catch (Exception e) {
        e.printStackTrace();
      }
  }
}
