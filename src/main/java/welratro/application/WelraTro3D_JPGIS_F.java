/*
 * Starts the JPGIS XML viewer. main sets up the run environment, the option key type, the system
 * look and feel, developer logging and the map tolerance, then builds an instance whose
 * constructor creates and shows the frame. The constructor builds the title-bar text from the app
 * name and version. For each option flag that OptOpt reports as on, it appends a label to the
 * title and writes a matching heading and a separator to the report obtained through the frame's
 * mediator. The LandFrame must be created first, because the mediator and report are fetched from
 * it.
 */
package welratro.application;

import javax.swing.UIManager;

import ixdefen.geometry.Geom2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;

/**
* XMLビューア<br>
* JPGIS XML Viewer<br>
*/
public class WelraTro3D_JPGIS_F{

  /**
  * アプリ名<br>
  * Application Program Name<br>
  */
	private static final String APP_NAME = "JPGIS-XMLビューF";

	/**
	* アプリバージョン<br>
	* Application Program Version<br>
	*/
	private static final String APP_VERSION = "8.2.1";

	/**
	* リリース年月日<br>
	* Application Program Release date<br>
	*/
	private static final int releaseDate = 20201001;

	private static final boolean FACK_FRAME = false;

  /*
   * コンストラクタ<br>
   */
  public WelraTro3D_JPGIS_F(boolean develop){

		/* まずLandFrameを生成する*/
		LandFrame frame = new LandFrame(develop);

		// Stays empty unless optionHdn is true; the length check near the end uses this to decide
		// whether to write the notes to the report.
		String hiddenNotes = "";
		// Starts as name plus version, e.g. "JPGIS-XMLビューF 8.2.1". Each enabled option below
		// appends a " + ..." label, and since several flags can be on at once, the labels add up
		// in the order they are checked.
		String strTitleBar = APP_NAME + " " + APP_VERSION;
		if (OptOpt.optionHdn()){
			strTitleBar +=	" + 顧客サンプルA:シェープファイル属性追加";
			hiddenNotes += "顧客サンプルAオプション";
			hiddenNotes +=	"\n ・シェープファイル属性追加";
	    Chk.wrt("WelraTro3D_JPGIS_F::main optionHdn set license OK for check");
			hiddenNotes +=	"\n ・品質検査の制限解除";
			// Called only on the hidden-option path. The notes built just above list lifting the
			// quality-check limit among this option's effects.
			AppOpt.setOK();
		}
		// The frame is shown before the options are processed, so its title lacks the option
		// labels until setTitle runs after all the checks.
		frame.validate();
		frame.setVisible(true);

		// The mediator and its LandReport come from the frame. Each option block below uses them
		// to bring up the report panel and write its heading.
		AppMediator appmediator = frame.getAppmediator();
		LandReport landReport = appmediator.getLandReport();

		/*XMLからシェープファイルへ変換オプションの時*/
		if (OptOpt.optionNikkoct()){
			strTitleBar +=	" + XMLからシェープファイルへ変換[顧客サンプルB]";
			// An enabled option brings up the report panel and writes its label, matching the
			// title suffix, followed by a separator entry with empty text. The blocks below repeat
			// this pattern for their own flags.
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT,
			"XMLからシェープファイルへ変換[顧客サンプルB]");
			landReport.report(Reportable.SEPARATOR,	"");
		}

		/*XMLからシェープファイルへ変換オプションの時*/
		if (OptOpt.option_iwate_nss_kk()){
			strTitleBar +=	" + XMLからシェープファイルへ変換[顧客サンプルC]";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT,
			"XMLからシェープファイルへ変換[顧客サンプルC]");
			landReport.report(Reportable.SEPARATOR,	"");
		}

		/*法務局の地図XMLをシェープファイルに変換オプションの時*/
		if (OptOpt.option_aozora_chousashi()){
			strTitleBar +=	" + 法務局の地図XMLをシェープファイルに変換[顧客サンプルD]";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT,
			"法務局の地図XMLをシェープファイルに変換[顧客サンプルD]");
			landReport.report(Reportable.SEPARATOR,	"");
		}

		/*法務局の地図XMLをシェープファイルに変換オプションの時*/
		if (OptOpt.option_techno_tohoku_co_jp()){
			strTitleBar +=	" + 法務局の地図XMLをシェープファイルに変換[顧客サンプルE]";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT,
			"法務局の地図XMLをシェープファイルに変換[顧客サンプルE]");
			landReport.report(Reportable.SEPARATOR,	"");
		}

		/*法務局の地図XMLをシェープファイルに変換オプションの時*/
		if (OptOpt.option_ai_line_co_jp()){
			strTitleBar +=	" + 法務局の地図XMLをシェープファイルに変換[顧客サンプルF]";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT,
			"法務局の地図XMLをシェープファイルに変換[顧客サンプルF]");
			landReport.report(Reportable.SEPARATOR,	"");
		}

		/*法務局の地図XMLをシェープファイルに変換オプションの時*/
		if (OptOpt.option_nss_kk_fukushima()){
			strTitleBar +=	" + 法務局の地図XMLをシェープファイルに変換[顧客サンプルG]";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT,
			"法務局の地図XMLをシェープファイルに変換[顧客サンプルG]");
			landReport.report(Reportable.SEPARATOR,	"");
		}

		/*法務局の地図XMLをシェープファイルに変換オプションの時*/
		if (OptOpt.optionSurveyCoJp()){
			strTitleBar +=	" + 法務局の地図XMLをシェープファイルに変換[顧客サンプルH]";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT,
			"法務局の地図XMLをシェープファイルに変換[顧客サンプルH]");
			landReport.report(Reportable.SEPARATOR,	"");
		}

		/*法務局の地図XMLをシェープファイルに変換オプションの時*/
		if (OptOpt.option_shinrin_pref_shimane_lg_jp()){
			strTitleBar +=	" + 法務局の地図XMLをシェープファイルに変換[顧客サンプルI]";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT,
			"法務局の地図XMLをシェープファイルに変換[顧客サンプルI]");
			landReport.report(Reportable.SEPARATOR,	"");
		}

		/*法務局の地図XMLをシェープファイルに変換オプションの時*/
		if (OptOpt.option_pasco_20140627()){
			strTitleBar +=	" + 法務局の地図XMLをシェープファイルに変換[顧客サンプルJ 専用オプション]";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT,
			"法務局の地図XMLをシェープファイルに変換[顧客サンプルJ 専用オプション]");
			landReport.report(Reportable.SEPARATOR,	"");
		}

		/*法務局の地図XMLをシェープファイルに変換オプションの時*/
		if (OptOpt.option_kk_grp_20140821()){
			strTitleBar +=	" + 法務局の地図XMLをシェープファイルに変換[顧客サンプルK 専用オプション]";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT,
			"法務局の地図XMLをシェープファイルに変換[顧客サンプルK 専用オプション]");
			landReport.report(Reportable.SEPARATOR,	"");
		}

		/*法務局の地図XMLをシェープファイルに変換オプションの時*/
		if (OptOpt.option_sanyu_con_20140901()){
			strTitleBar +=	" + 法務局の地図XMLをシェープファイルに変換[顧客サンプルL 専用オプション]";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT,
			"法務局の地図XMLをシェープファイルに変換[顧客サンプルL 専用オプション]");
			landReport.report(Reportable.SEPARATOR,	"");
		}

		/*法務局の地図XMLをシェープファイルに変換オプションの時*/
		if (OptOpt.option_hiroki_hatsuo_20140916()){
			strTitleBar +=	" + 法務局の地図XMLをシェープファイルに変換[顧客サンプルM 専用オプション]";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT,
			"法務局の地図XMLをシェープファイルに変換[顧客サンプルM 専用オプション]");
			landReport.report(Reportable.SEPARATOR,	"");
		}

		/*法務局の地図XMLをシェープファイルに変換オプションの時*/
		if (OptOpt.option_kochi_prefecture_20150306()){
			strTitleBar +=	" + 法務局の地図XMLをシェープファイルに変換[顧客サンプルN 専用オプション]";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT,
			"法務局の地図XMLをシェープファイルに変換[顧客サンプルN 専用オプション]");
			landReport.report(Reportable.SEPARATOR,	"");
		}

		/*法務局の地図XMLをシェープファイルに変換オプションの時*/
		if (OptOpt.option_hiroshima_prefecture_20150525()){
			strTitleBar +=	" + 法務局の地図XMLをシェープファイルに変換[顧客サンプルO 専用オプション]";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT,
			"法務局の地図XMLをシェープファイルに変換[顧客サンプルO 専用オプション]");
			landReport.report(Reportable.SEPARATOR,	"");
		}

		/*法務局の地図XMLをシェープファイルに変換オプションの時*/
		if (OptOpt.option_takasaki_20150706()){
			strTitleBar +=	" + 法務局の地図XMLをシェープファイルに変換[顧客サンプルP 専用オプション]";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT,
			"法務局の地図XMLをシェープファイルに変換[顧客サンプルP 専用オプション]");
			landReport.report(Reportable.SEPARATOR,	"");
		}

		/*法務局の地図XMLをシェープファイルに変換オプションの時*/
		if (OptOpt.option_hokkaido_prefecture_20150828()){
			strTitleBar +=	" + 法務局の地図XMLをシェープファイルに変換[顧客サンプルQ 専用オプション]";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT,
			"法務局の地図XMLをシェープファイルに変換[顧客サンプルQ 専用オプション]");
			landReport.report(Reportable.SEPARATOR,	"");
		}

		/*法務局の地図XMLをシェープファイルに変換オプションの時*/
		if (OptOpt.option_dokairen_okinawa_20150919()){
			strTitleBar +=	" + 法務局の地図XMLをシェープファイルに変換（顧客サンプルR専用オプション）";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT,
			"法務局の地図XMLをシェープファイルに変換（顧客サンプルR専用オプション）");
			landReport.report(Reportable.SEPARATOR,	"");
		}

		/*法務局の地図XMLをシェープファイルに変換オプションの時*/
		if (OptOpt.option_ibaraki_prefecture_20151013()){
			strTitleBar +=	" + 法務局の地図XMLをシェープファイルに変換（顧客サンプルS専用オプション）";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT,
			"法務局の地図XMLをシェープファイルに変換（顧客サンプルS専用オプション）");
			landReport.report(Reportable.SEPARATOR,	"");
		}

		/*法務局の地図XMLをシェープファイルに変換オプションの時*/
		if (OptOpt.option_asahi_con_20160114()){
			strTitleBar +=	" + 法務局の地図XMLをシェープファイルに変換（顧客サンプルT専用オプション）";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT,
			"法務局の地図XMLをシェープファイルに変換（顧客サンプルT専用オプション）");
			landReport.report(Reportable.SEPARATOR,	"");
		}

		/*法務局の地図XMLをシェープファイルに変換オプションの時*/
		if (OptOpt.option_nagano_prefecture_20151013()){
			strTitleBar +=	" + 法務局の地図XMLをシェープファイルに変換（顧客サンプルU専用オプション）";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT,
			"法務局の地図XMLをシェープファイルに変換（顧客サンプルU専用オプション）");
			landReport.report(Reportable.SEPARATOR,	"");
		}
		// The title is set once, after every flag has been checked, and always ends with a fixed
		// suffix. With no options on, it is just the name, version and that suffix.
		frame.setTitle(strTitleBar +" 開発元サンプル");
		// The hidden notes are written after all option headings, so they appear last in the
		// report. The newlines inside them split the listed items onto separate lines.
		if ( hiddenNotes.length()>0 ){
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT,	hiddenNotes);
		}
	}


  /*
	* アプリケーションプログラムメイン
	*/
	public static void main(String[] args){
		// Standard error is redirected to standard output, so the stack traces printed below go to
		// the same stream as normal output.
		System.setErr(System.out);
		// RunEnvironment receives the name, version and raw arguments before any other setup step
		// runs.
		RunEnvironment.initailize(APP_NAME, APP_VERSION, args);

		try {
			// If this throws an Error, it is caught and printed so that startup continues.
			AppOpt.setOptKeyType(27);

		}
		catch(Error e) {
			e.printStackTrace();
		}
		try {
			// If the system look and feel cannot be applied, the failure is only printed and Swing
			// keeps its default look.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		/*Validate Option String*/
		boolean isDevelop = false;
		// Only an argument exactly equal to "-dev" turns on develop mode, because compareTo
		// returns 0 only for equal strings. Other arguments are ignored here, and repeating "-dev"
		// has the same effect as giving it once.
		for(int i=0;i<args.length;i++){
			if (args[i].compareTo("-dev")==0) {
				Chk.wrt("WelraTro3D_JPGIS_F::main isDevelop set true");
				isDevelop = true;
			}
		}
		// Chk output is routed to System.out only in develop mode. The message logged inside the
		// loop is written before this redirect takes effect.
		if (isDevelop) Chk.setDestination(System.out);


		/*Geom2d TOLERANCE 0.001*/
    Chk.wrt("WelraTro3D_JPGIS_F::main set map tolerance 0.001");
    // The tolerance is set before the frame is built, so anything computed during construction
    // already uses 0.001 for both values.
    Geom2d.setMapTolerance(0.001, 0.001);

	  try {
		  // The instance is not kept; the frame it shows carries on running the UI. If
		  // construction throws an Exception, it is printed and main returns.
		  new WelraTro3D_JPGIS_F(isDevelop);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
