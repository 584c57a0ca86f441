/*
 * Starts the TIF tool. main prepares the run environment, the native libraries, option key type
 * 64, the look and feel and the -dev and -E flags, and then builds the window. The constructor
 * shows the frame, runs the frame's initialize step, and then initializes licensing with key type
 * 64 and the frame's report. The key type given in main and in the constructor must match.
 */
package welratro.application;

import javax.swing.UIManager;

import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.util.AppLic;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.Lang;
import ixdefen.util.Native;
import ixdefen.util.RunEnvironment;

/**
 * <p>タイトル: TIFツールクラス</p>
 *
 */
public class WelraTro3D_TIF_T {

	private static final String APP_NAME = "TIFツール";
	private static final String APP_VERSION = "8.0.0α 2015/02/01";
	private static final int RELEASE_DATE = 20150201;

	private static final boolean PACK_FRAME = false;

	//・・・・・・・・・・・・・・・・・・・・・・・・・・コンストラクタ

	public WelraTro3D_TIF_T(boolean isDevelop) {

		LandFrame frame = new LandFrame(isDevelop);
		AppMediator app = frame.getAppmediator();

		frame.setTitle(APP_NAME + " " + APP_VERSION);
		frame.validate();
		frame.setVisible(true);

		// Frame initialization runs after the frame is visible and before licensing, which reports
		// into the frame's report.
		frame.initialize();
		AppLic.initialize(64, RELEASE_DATE, app.getLandReport());

		// The title is set again after licensing, with the same text as before.
		frame.setTitle(APP_NAME + " " + APP_VERSION);
	}

	//・・・・・・・・・・・・・・・・・・・・・・・・・・アプリ起動

	static public void main(String args[]) {

		// Errors share standard output with normal messages.
		System.setErr(System.out);

		// 実行環境（ファイルパスなど）初期化
		RunEnvironment.initailize(APP_NAME, APP_VERSION, args);

		// ネイティブライブラリ初期化
		Native.initialize();

		AppOpt.setOptKeyType(64);

		// 見た目はWINDOWS標準
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch(Exception exception) {
			exception.printStackTrace();
		}

		boolean isDevelop = false;
		for (int i=0; i<args.length; i++) {
			// Flags are matched exactly and in any order; -E switches the language before the
			// frame is built, and any other argument is ignored.
			if (args[i].compareTo("-dev") == 0) {
				Chk.wrt("WelraTro3D_TIF_T::main isDevelop set true");
				isDevelop = true;
			}
			else if (args[i].compareTo("-E") == 0) {
				Lang.setEnglish();
			}
		}

		if (isDevelop) {
			Chk.setDestination(System.out);
		}

		WelraTro3D_TIF_T aplFrame = null;
		try {
			// A constructor failure is printed and main returns.
			aplFrame = new WelraTro3D_TIF_T(isDevelop);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
