/*
 * Starts the SIMA 3D view F application. main sets up the run environment, option key type 47 and
 * the system look and feel, reads -dev, and then builds the window through the constructor. The
 * constructor shows the frame and checks four independent OptOpt options. Each option that is on
 * appends its label to the title and writes the same label and a separator to the report panel.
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
 * <p>タイトル: SIMA3次元ビューFクラス</p>
 */
public class WelraTro3D_SIMA_F {

	private static final String APP_NAME = "SIMA三次元ビューF";
	private static final String APP_VERSION = "8.1.0";
	private static final int releaseDate = 20160108;	// 2016年 01/08

	/**
	 * When true, the frame is packed to its contents instead of only validated; it is false here
	 * and is not reassigned anywhere in the class.
	 */
	private static boolean packFrame = false;

	//・・・・・・・・・・・・・・・・・・・・・・・・・・コンストラクタ
	public WelraTro3D_SIMA_F(boolean isDevelop) {
		LandFrame frame = new LandFrame(isDevelop);
		frame.setTitle(APP_NAME + " " + APP_VERSION);

		if (packFrame) {
			frame.pack();
		}
		else {
			frame.validate();
		}
		frame.setVisible(true);
		AppMediator app = frame.getAppmediator();
		LandReport rpt = app.getLandReport();

		// The title is rebuilt from the base name. Options are checked in a fixed order, so with
		// two enabled their labels appear in that order, and the fixed trailer is added even when
		// none is enabled.
		String title = APP_NAME + " " + APP_VERSION;
		if (OptOpt.optionTakasaki()) {
			title += " + TINテキストファイル保存[架空計画様オプション]";
			// The report panel is brought forward before each option line so the notice is
			// visible.
			app.popReportPanel();
			rpt.report(Reportable.REPORT, "TINテキストファイル保存[架空計画様オプション]");
			rpt.report(Reportable.SEPARATOR, "");
		}
		if (OptOpt.optionKSO()) {
			title += " + DEMファイル(CSV)保存[見本測量様オプション]";
			app.popReportPanel();
			rpt.report(Reportable.REPORT, "DEMファイル(CSV)保存[見本測量様オプション]");
			rpt.report(Reportable.SEPARATOR, "");
		}
		if (OptOpt.optionAkiken()) {
			title += " + DEMファイル(CSV)保存[仮名設計様オプション]";
			app.popReportPanel();
			rpt.report(Reportable.REPORT, "DEMファイル(CSV)保存[仮名設計様オプション]");
			rpt.report(Reportable.SEPARATOR, "");
		}
		if (OptOpt.optionSetouchi()) {
			title += " + DEMファイル(CSV)保存[例示技研様オプション]";
			app.popReportPanel();
			rpt.report(Reportable.REPORT, "DEMファイル(CSV)保存[例示技研様オプション]");
			rpt.report(Reportable.SEPARATOR, "");
		}
		title += " サンプルソフト工房";

		frame.setTitle(title);

	}
	//・・・・・・・・・・・・・・・・・・・・・・・・・・アプリ起動
	static public void main(String args[]) {

		System.setErr(System.out);

		// 実行環境（ファイルパスなど）初期化
		RunEnvironment.initailize(APP_NAME, APP_VERSION, args);
		// The option key type is set before the window is built.
		AppOpt.setOptKeyType(47);

		// 見た目はWINDOWS標準
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch(Exception exception) {
			exception.printStackTrace();
		}

		boolean isDevelop = false;
		for (int i=0; i<args.length; i++) {
			// Exact, case-sensitive match; this message is logged before Chk is redirected below.
			if (args[i].compareTo("-dev") == 0) {
				Chk.wrt("WelraTro3D_SIMA_F::main isDevelop set true");
				isDevelop = true;
			}
		}

		if (isDevelop) {
			Chk.setDestination(System.out);
		}

		WelraTro3D_SIMA_F aplFrame = null;
		try {
			// A constructor failure is printed and main returns.
			aplFrame = new WelraTro3D_SIMA_F(isDevelop);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
