/*
 * Starts a Swing viewer for a cadastral data format whose title and report panel reflect two
 * customer option flags. main redirects error output, initializes the run environment and option
 * key type, sets the system look and feel, checks for "-dev", and constructs the class. The
 * constructor opens a LandFrame and checks the two OptOpt flags in order. Each one that is set
 * appends a conversion label to the title and writes a report line and separator. The title is set
 * once at the end with a fixed suffix.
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
 * 地籍フォーマット2000ビューＦ メインクラス
 */
public class WelraTro3D_LF2_F {
	private static final String APP_NAME = "地籍フォーマット2000ビューF";
	private static final String APP_VERSION = "version 8.1.0";
	private static final int releaseDate = 28;
	private static final boolean packFrame = false;

	/**
	 * コンストラクター
	 * 引数：
	 *   boolean isDevelop・・開発モードを指定します
	 *   isDevelop = true・・・開発モード
	 *       <br>（コンソール出力）
	 * 戻り値
	 *   なし
	 */

	public WelraTro3D_LF2_F(boolean isDevelop) {
		final LandFrame frame = new LandFrame(isDevelop);
		frame.validate();
		frame.setVisible(true);
		final AppMediator appmediator = frame.getAppmediator();
		final LandReport landReport = appmediator.getLandReport();

		String s = APP_NAME + " " + APP_VERSION;
		// Both checks are independent, so when both options are enabled both labels appear in the
		// title in this order.
		if(OptOpt.optionSurveyCoJp()){
			s += " + 地籍フォーマット2000からNIF2へ変換[株式会社イプシロン様オプション]";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT,
					"地籍フォーマット2000からNIF2へ変換[株式会社イプシロン様オプション]");

			landReport.report(Reportable.SEPARATOR, "");
		}
		if(OptOpt.option_xbgty367_ybb_ne_jp()){
			s += " + 地籍フォーマット2000からSIMA共通フォーマットファイルへ変換[山田太郎様オプション]";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT,
					"地籍フォーマット2000からSIMA共通フォーマットファイルへ変換[山田太郎様オプション]");

			landReport.report(Reportable.SEPARATOR, "");
		}
		s += " 有限会社エグザンプル工房";
		frame.setTitle(s);
	}

	//Main method
	/**
	 * Main method
	 */
	public static void main(String[] args) {
		System.setErr(System.out);	// エラー出力を標準出力へ

		RunEnvironment.initailize(APP_NAME, APP_VERSION, args);

		// キーオプション指定
		AppOpt.setOptKeyType(34);

		// java l&fを指定する
		try{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch(Exception e) {
			e.printStackTrace();
		}

		boolean isDevelop = false;
		// Any argument exactly equal to "-dev" enables development mode.
		for(int i = 0; i < args.length; i++){
			if(args[i].compareTo("-dev") == 0){
				Chk.wrt("WelraTro3D_LF2_F::main isDevelop set true");
				isDevelop = true;
			}
		}

		// ログをコンソールに出力
		if(isDevelop){
			Chk.setDestination(System.out);
		}
		try{
			// メインフレームの作成
			new WelraTro3D_LF2_F(isDevelop);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
