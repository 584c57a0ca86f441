/*
 * Starts a shape viewer that can carry extra options. main sets up the run environment, option key
 * type 56, the look and feel and optional developer logging, then constructs the window. The
 * constructor shows a LandFrame and checks five OptOpt options in a fixed order. For each enabled
 * option it appends a label to the title, opens the report panel and writes the same label
 * followed by a separator. The title is set once, after all checks, with a fixed suffix.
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
 * WelraTro3D_SHP_F
 * <p>
 * Title: シェープ三次元ビューF
 * </p>
 */

public class WelraTro3D_SHP_F {
  // アプリケーション情報
  private static final String application = "シェープ三次元ビューF";
  private static final String version     = "8.1.0";
  private static final int releaseDate    = 20160221;
  /**
   * false makes the constructor call validate() rather than pack(), so the frame keeps its preset
   * size.
   */
  private static final boolean packFrame  = false;

  /**コンストラクタ
   *
   */
  public WelraTro3D_SHP_F(boolean isDevelop) {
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

    // The title is built after setVisible, so the frame first appears with the default title of
    // LandFrame.
    String title = "シェープ三次元ビューF " + this.version;
    AppMediator appmediator = frame.getAppmediator();
    LandReport landReport = appmediator.getLandReport();
    // 有効なオプションをタイトルとレポートに表示する
    if(OptOpt.optionTouSokuCoJp()){
      title += " + ポイントとポリゴンからDEMファイル作成[架空商会ガンマ様オプション]";
      // The panel is opened for each enabled option before its lines are written; with no options
      // enabled, it is never opened.
      appmediator.popReportPanel();
      landReport.report(Reportable.REPORT,
        "ポイントとポリゴンからDEMファイル作成[架空商会ガンマ様オプション]");
      landReport.report(Reportable.SEPARATOR,"");
    }
    if(OptOpt.optionAerotech()){
      title += " + 地物のシェープファイルからCSV作成[架空商会デルタ様オプション]";
      appmediator.popReportPanel();
      landReport.report(Reportable.REPORT,
        "地物のシェープファイルからCSV作成[架空商会デルタ様オプション]");
      landReport.report(Reportable.SEPARATOR,"");
    }
    if(OptOpt.optionTaiseisk()){
      title += " + TINからDEMと急勾配シェープ作成[架空商会イプシロン様オプション]";
      appmediator.popReportPanel();
      landReport.report(Reportable.REPORT,
        "TINからDEMと急勾配シェープ作成[架空商会イプシロン様オプション]");
      landReport.report(Reportable.SEPARATOR,"");
    }
    if(OptOpt.option_ritsumei_20140918()){
      title += " + ポイントファイルからDEMファイルへの変換[架空学園ゼータ様オプション]";
      appmediator.popReportPanel();
      landReport.report(Reportable.REPORT,
        "ポイントファイルからDEMファイルへの変換[架空学園ゼータ様オプション]");
      landReport.report(Reportable.SEPARATOR,"");
    }
    if(OptOpt.option_fukken_co_jp_20150910()){
      title += " + 基礎調査箇所抽出（架空商会イータ専用オプション）";
      appmediator.popReportPanel();
      landReport.report(Reportable.REPORT,
        "基礎調査箇所抽出（架空商会イータ専用オプション）");
      landReport.report(Reportable.SEPARATOR,"");
    }
    // With only the first and third options enabled, the title is the base text, then those two
    // labels in that order, then this suffix.
    title += " 架空開発工房";
    frame.setTitle(title);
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
      // An Error from option setup is printed, and startup continues with the look and feel and
      // the window.
      AppOpt.setOptKeyType(56);  // オプション設定
    } catch(Error er) {er.printStackTrace();}
    //Set look & feel.
    try {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch (Exception e) {
        e.printStackTrace();
    }
    for(int i = 0; i < args.length; ++i){
      if(args[i].compareTo("-dev") == 0){
        Chk.wrt("WelraTro3D_SHP_F::main isDevelop set true");
        isDevelop = true;
      }
    }
    if(isDevelop){
      Chk.setDestination(System.out);// Chkの出力先を標準出力にする
    }
    //Display the window.
    try {
        // An exception while building the window is printed, and main returns.
        new WelraTro3D_SHP_F(isDevelop);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
