/*
 * Starts a desktop tool. main sets up the run environment, the option key type, the look and feel
 * and optional developer logging. It then sets a global map tolerance and the TIN slope type
 * before creating the window, so those settings are already in place while the frame is built. The
 * constructor sets the title from the application name and version, then validates and shows the
 * frame.
 */
package welratro.application;

import javax.swing.UIManager;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.TriPointStatic;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.RunEnvironment;

/** 疑似オルソ変換
 * WelraTro3D_SE_1
 * <p>
 * Title: 疑似オルソ変換ツール
 * </p>
 */
public class WelraTro3D_SE_1 {
  // アプリケーション情報
  private static final String application = "疑似オルソ変換ツール";
  private static final String version     = "version 2.0.7 (2026/02/24)";
  private static final int releaseDate    = 20260224;
  private static final boolean FACK_FRAME  = false;

  /**コンストラクタ
   *
   */
  public WelraTro3D_SE_1(boolean isDevelop) {
    LandFrame frame = new LandFrame(isDevelop);

    String title = application + " " + version;
    frame.setTitle(title);

    //Validate frames that have preset sizes
    //Pack frames that have useful preferred size info, e.g. from their layout
    if (FACK_FRAME) {
      frame.pack();
    }
    else {
      frame.validate();
    }
    frame.setVisible(true);
    frame.getAppmediator().getLandReport();
  }

  /** mainメソッド
   *
   * @param args String[]
   */
  public static void main(String[] args) {
      System.setErr(System.out);
    boolean isDevelop = false;
    RunEnvironment.initailize(application,version,args);
    try{
      // An Error from option setup is printed, and startup continues instead of ending main.
      AppOpt.setOptKeyType(45);
    } catch(Error er) {er.printStackTrace();}
    //Set look & feel.
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch (Exception e) {
        e.printStackTrace();
    }

    for (int i = 0; i < args.length; ++i) {
        if (args[i].compareTo("-dev") == 0) {
            Chk.wrt("WelraTro3D_SE_1::main isDevelop set true");
            isDevelop = true;
        }
    }
    // Chk output goes to standard output only in developer mode; the later Chk.wrt calls follow
    // whatever destination is in effect.
    if (isDevelop) {
        Chk.setDestination(System.out);
    }
    Chk.wrt("WelraTro3D_SE_1::main set map tolerance 0.001");
    // These static settings are applied before the constructor runs, so the window and anything it
    // creates see them.
    Geom2d.setMapTolerance(0.001,0.001);
    Chk.wrt("WelraTro3D_SE_1::main set TriPoint.TIN_SLOPE_TYPE_9");
    TriPointStatic.setTinSlopeType(9); // TinSlope
    //Display the window.
    try {
        new WelraTro3D_SE_1(isDevelop);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
