/*
 * Starts a desktop viewer. main sets up the run environment, the option key type, the system look
 * and feel and optional developer logging, then builds the window in the constructor. The
 * constructor shows a LandFrame, then checks two OptOpt options. For each enabled option it
 * appends a label to the title and writes the same label, followed by a separator, to the report
 * panel of the frame's mediator. The title is set only after both checks, so it lists every
 * enabled option in check order.
 */
package welratro.application;

import javax.swing.UIManager;

import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;

/**
 * WelraTro3D_NIF_F
 * <p>
 * Title: NIF2三次元ビューF
 * </p>
 */
public class WelraTro3D_NIF_F {
  // アプリケーション情報
  private static final String application = "NIF2三次元ビューF";
  private static final String version     = "8.1.0";
  private static final int releaseDate    = 20160311;
  /**
   * false selects validate() over pack(), so the frame keeps its preset size instead of being
   * resized to its layout's preferred size.
   */
  private static final boolean packFrame  = false;

  /**コンストラクタ
   *
   */
  public WelraTro3D_NIF_F(boolean isDevelop) {
    LandFrame frame = new LandFrame(isDevelop);
    //Validate frames that have preset sizes
    //Pack frames that have useful preferred size info, e.g. from their layout
    if (packFrame) {
      frame.pack();
    }
    else {
      frame.validate();
    }
    frame.setVisible(true);

    // The title is built after the frame is shown, so the window briefly appears before its final
    // title is set.
    String title = "NIF2三次元ビューF " + this.version;
    AppMediator appmediator = frame.getAppmediator();
    LandReport landReport = appmediator.getLandReport();
    // 有効なオプションをタイトルとレポートに表示する
    if(OptOpt.optionNKWorks()){
      title += " + DXFからNIF2へ変換[架空商会アルファ様オプション]";
      appmediator.popReportPanel();
      landReport.report(Reportable.REPORT,
        "DXFからNIF2へ変換[架空商会アルファ様オプション]");
      landReport.report(Reportable.SEPARATOR,"");
    }
    if(OptOpt.optionTgeCoJp()){
      title += " + NIF2からSHP,CSV,NIF2作成[架空商会ベータオプション]";
      appmediator.popReportPanel();
      landReport.report(Reportable.REPORT,
        "NIF2からSHP,CSV,NIF2作成[架空商会ベータオプション]");
      landReport.report(Reportable.SEPARATOR,"");
    }

    title += " 架空開発工房";
    frame.setTitle(title);
  }

  /** mainメソッド
   *
   * @param args String[]
   */
  public static void main(String[] args) {
      // Sends standard error to standard output, so the stack traces printed below appear in the
      // same stream as normal output.
      System.setErr(System.out);
    boolean isDevelop = false;
    RunEnvironment.initailize(application,version,args);
    AppOpt.setOptKeyType(40);    // オプションコード初期設定
    //Set look & feel.
    try {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch (Exception e) {
        e.printStackTrace();
    }
    // Only an argument exactly equal to "-dev" enables developer mode; repeating it has the same
    // effect as giving it once.
    for(int i = 0; i < args.length; ++i){
      if(args[i].compareTo("-dev") == 0){
        Chk.wrt("WelraTro3D_NIF_F::main isDevelop set true");
        isDevelop = true;
      }
    }
    if(isDevelop){
      Chk.setDestination(System.out);// Chkの出力先を標準出力にする
    }
    //Display the window.
    try {
        // An exception while building the window is printed, and main then returns without a
        // window.
        new WelraTro3D_NIF_F(isDevelop);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
