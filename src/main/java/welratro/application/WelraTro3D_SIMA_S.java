/*
 * Starts SIMA 3D check S. main prepares the run environment, option key type 49, the look and feel
 * and the -dev flag, and then the constructor builds and shows the frame. Once the frame is
 * visible, AppOpt is initialized with the frame's report. If the license is not OK, a warning
 * dialog lists the restriction that applies until a key is entered.
 */
package welratro.application;

import javax.swing.UIManager;

import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.RunEnvironment;

/**
 * <p>タイトル: SIMA3次元チェックS・メインクラス</p>
 * <p>説明: SIMA3次元チェックS</p>
 *
 */
public class WelraTro3D_SIMA_S {

	private static final String APP_NAME = "SIMA三次元チェックS [WelraTro3D(SIMA-S)]";
	private static final String APP_VERSION = "version 1.01";
	private static final int releaseDate = 20030414;	// 2003年04月14日

	private static final boolean packFrame = false;	// フレームチェック


	//・・・・・・・・・・・・・・・・・・・・・・・・・・コンストラクタ
	public WelraTro3D_SIMA_S(boolean isDevelop) {

		LandFrame frame = new LandFrame(isDevelop);
		frame.setTitle(APP_NAME + " " + APP_VERSION);

		// packFrame is a constant false, so only the validate branch runs.
		if (packFrame) {
			frame.pack();
		}
		else {
			frame.validate();
		}
		frame.setVisible(true);

		// This runs after the frame is shown because the report it receives comes from the frame's
		// mediator.
		AppOpt.initialize(frame.getAppmediator().getLandReport(), null);
		if (AppOpt.isLicenseOK() == false) {
			String msg = "【ライセンスについて】\nSIMA三次元チェックSはシェアウェアです。\n"
			+  "継続してご利用になる場合は必ず作者に送金していただく必要があります。\n"
			+  "シェアウェアに対するご理解よろしくお願い致します。\n"
			+  "また、ライセンスキーが設定されるまで以下のような制限があります。\n"
			+  "\t(1) チェックリストのそれぞれの項目について、一個だけ座標を表示しません\n"
			+  "[ヘルプ]-[ライセンス]メニューでライセンスキーを設定してください。";
			frame.showWarningDialog(APP_NAME, msg);
		}
	}

	//・・・・・・・・・・・・・・・・・・・・・・・・・・アプリ起動
	static public void main(String args[]) {

		System.setErr(System.out);

		// 実行環境（ファイルパスなど）初期化
		RunEnvironment.initailize(APP_NAME, APP_VERSION, args);
		AppOpt.setOptKeyType(49);

		// 見た目はWINDOWS標準
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch(Exception exception) {
			exception.printStackTrace();
		}

		boolean isDevelop = false;
		for (int i=0; i<args.length; i++) {
			// Exact, case-sensitive match; repeats have no extra effect.
			if (args[i].compareTo("-dev") == 0) {
				isDevelop = true;
			}
		}

		// Chk is redirected before the message is written, so in develop mode the message appears
		// on standard output.
		if (isDevelop) {
			Chk.setDestination(System.out);
			Chk.wrt("WelraTro3D_SIMA_S::main isDevelop set true");
		}

		WelraTro3D_SIMA_S aplFrame = null;
		try {
			// A constructor failure is printed and main returns.
			aplFrame = new WelraTro3D_SIMA_S(isDevelop);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
