/*
 * Starts the SIMA text placement tool. main prepares the run environment, option key type 50, the
 * look and feel and the -dev flag, and then the constructor shows the frame and initializes AppOpt
 * with the frame's report. When unlicensed, a warning dialog says that DXF saving keeps only part
 * of the entities until a key is set.
 */
package welratro.application;

import javax.swing.UIManager;

import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.RunEnvironment;
import ixdefen.util.Util;

/**
 * <p>タイトル: SIMA地番テキスト配置クラス</p>
 *
 */
public class WelraTro3D_SIMA_T {

	private static final String APP_NAME = "SIMA地番テキスト配置";
	private static final String APP_VERSION = "7.0.0";
	private static final int releaseDate = 20130224;	// 2013年 02/24

	private static final boolean packFrame = false;	// フレームチェック

	//・・・・・・・・・・・・・・・・・・・・・・・・・・コンストラクタ
	public WelraTro3D_SIMA_T(boolean isDevelop) {

		LandFrame frame = new LandFrame(isDevelop);
		frame.setTitle(APP_NAME + " " + APP_VERSION);
		frame.validate();
		frame.setVisible(true);

		// AppOpt needs the frame's report, so it is initialized only after the frame is built and
		// shown.
		AppOpt.initialize(frame.getAppmediator().getLandReport(), null);
		if (AppOpt.isLicenseOK() == false) {
			String msg = "【ライセンスについて】\n"
					+ "SIMA地番テキスト配置はシェアウェアです。\n"
					+ "継続してご利用になる場合は必ず作者に送金していただく必要があります。\n"
					+ "シェアウェアに対するご理解よろしくお願い致します。\n"
					+ "また、ライセンスキーが設定されるまで以下のような制限があります。\n"
					+ "\t(1) DXFファイル保存で約80%のエンティティを保存します\n"
					+ "[ヘルプ]-[ライセンス]メニューでライセンスキーを設定してください。";
			frame.showWarningDialog(APP_NAME, msg);
		}
	}
	//・・・・・・・・・・・・・・・・・・・・・・・・・・アプリ起動
	static public void main(String args[]) {

		System.setErr(System.out);

		// 実行環境（ファイルパスなど）初期化
		RunEnvironment.initailize(APP_NAME, APP_VERSION, args);
		AppOpt.setOptKeyType(50);

		// 見た目はWINDOWS標準
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch(Exception exception) {
			exception.printStackTrace();
		}

		boolean isDevelop = false;

		// 現状引数は1つのみ で、開発環境オプションしかない
		// -dev オプションをチェック
		for (int i=0; i<args.length; i++) {
			// Exact, case-sensitive match; this message is logged before Chk is redirected to
			// standard output below.
			if (args[i].compareTo("-dev") == 0) {
				Chk.wrt("WelraTro3D_SIMA_T::main isDevelop set true");
				isDevelop = true;
			}
		}

		// In develop mode Chk output goes to standard output, followed by a diagnostic line for
		// key type 50.
		if (isDevelop) {
			Chk.setDestination(System.out);
			Chk.wrt("WelraTro3D_SIMA_T::main fix key = ["
					+ Util.getFK(50) + "]");
		}

		WelraTro3D_SIMA_T aplFrame = null;
		try {
			// A constructor failure is printed and main returns.
			aplFrame = new WelraTro3D_SIMA_T(isDevelop);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
