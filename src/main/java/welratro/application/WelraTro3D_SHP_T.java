/*
 * Starts the SHP tool. main prepares the run environment, the native libraries, the option key
 * type, licensing and the system look and feel, reads the -dev flag, sets the map tolerance, and
 * then builds the window through the constructor. The constructor shows the frame first, because
 * the report it writes to comes from the frame's mediator. It then runs license setup again
 * against that report, tags the title by license state and, for licensed users, prints any update
 * messages. Key type 62 and RELEASE_DATE go to every licensing and version call in this file and
 * must stay in step.
 */
package welratro.application;

import java.util.ArrayList;

import javax.swing.UIManager;

import ixdefen.geometry.Geom2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppLic;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.Native;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.SimpleReport;
import ixdefen.util.ValidLic;
import ixdefen.util.VersionInfo;

/**
 * <p>タイトル: SHPツールクラス</p>
 *
 */
public class WelraTro3D_SHP_T {

	private static final String APP_NAME = "SHPツール";
	private static final String APP_VERSION = "8.2.21";
	private static final int RELEASE_DATE = 20260215;

	private static final boolean PACK_FRAME = false;

	//・・・・・・・・・・・・・・・・・・・・・・・・・・コンストラクタ

	public WelraTro3D_SHP_T(boolean isDevelop) {

		LandFrame frame = new LandFrame(isDevelop);
		frame.setTitle(APP_NAME + " " + APP_VERSION);
		frame.validate();
		frame.setVisible(true);
		AppMediator app = frame.getAppmediator();
		LandReport rpt = app.getLandReport();

		// ライセンス認証
		AppLic.initialize(62, RELEASE_DATE, rpt);

		// The title is rebuilt from scratch: a trial suffix and a warning dialog when the license
		// is not OK, a standard suffix otherwise, and both are closed by the same tail.
		String title = APP_NAME + " " + APP_VERSION;
		if (AppOpt.isLicenseOK() == false) {
			title += " (試用版";
			String msg = "【ライセンスについて】\n"
					+ "ライセンスキーが設定されるまでいくつかの制限があります。\n"
					+ "\t(1)ファイル保存で一部のデータしか保存しません\n"
					+ "\t(2)チェック・データ処理などで一部しか表示・処理しません\n";
			frame.showWarningDialog(APP_NAME, msg);
		}
		else {
			title += " (標準版";
		}
		title += "） ";
		frame.setTitle(title);

		// バージョンアップ情報
		if (AppOpt.isLicenseOK() && ValidLic.canMessageUpdate(RELEASE_DATE)) {
			// Update messages appear only for licensed users whose license allows update notices
			// for this release; a null or empty list leaves the report panel untouched.
			ArrayList msg = VersionInfo.getUpdateMessage(62, RELEASE_DATE);
			if (msg != null && msg.size() > 0) {
				// The report panel is brought forward before writing so the lines are visible, and
				// the messages are framed by separator lines.
				app.popReportPanel();
				rpt.report(Reportable.SEPARATOR, "");
				for (int i=0; i<msg.size(); i++) {
					// Elements come from a raw list and are cast to String, so a non-String
					// element throws ClassCastException here.
					rpt.report(Reportable.REPORT, (String)msg.get(i));
				}
				rpt.report(Reportable.SEPARATOR, "");
			}
		}

		// Redraws the 3D canvas once setup and any report output are finished.
		app.repaintCanvas3d1();
	}

	//・・・・・・・・・・・・・・・・・・・・・・・・・・アプリ起動

	static public void main(String args[]) {

		// Standard error is pointed at standard output so the stack traces printed below share one
		// stream with normal output.
		System.setErr(System.out);

		// 実行環境（ファイルパスなど）初期化
		RunEnvironment.initailize(APP_NAME, APP_VERSION, args);

		// ネイティブライブラリ初期化
		Native.initialize();
		
		// An Error raised while setting the key type is printed, and startup continues instead of
		// aborting.
		try {
			AppOpt.setOptKeyType(62);
		}
		catch(Error err) {
			err.printStackTrace();
		}
		// Licensing is initialized here with a standalone report before any window exists, and
		// again in the constructor with the window's report.
		AppLic.initialize(62, RELEASE_DATE, new SimpleReport());

		// 見た目はWINDOWS標準
		try {
			// A look-and-feel failure is printed, and the current look is kept.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch(Exception exception) {
			exception.printStackTrace();
		}

		boolean isDevelop = false;

		// 現状引数は1つのみ で、開発環境オプションしかない
		// -dev オプションをチェック
		for (int i=0; i<args.length; i++) {
			// compareTo == 0 is an exact, case-sensitive match; repeating -dev has no further
			// effect, and other arguments are ignored.
			if (args[i].compareTo("-dev") == 0) {
				Chk.wrt("WelraTro3D_SHP_T::main isDevelop set true");
				isDevelop = true;
			}
		}

		// In develop mode Chk output goes to standard output; the message above is written before
		// this redirection.
		if (isDevelop) {
			Chk.setDestination(System.out);
		}

		Chk.wrt("WelraTro3D_SHP_T::main set map tolerance 0.001");
		// Both map tolerance values are set to 0.001 before the constructor runs.
		Geom2d.setMapTolerance(0.001, 0.001);
		WelraTro3D_SHP_T aplFrame = null;
		try {
			// A failure while building the window is printed and main returns; there is no retry.
			aplFrame = new WelraTro3D_SHP_T(isDevelop);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}


	//・・・・・・・・・・・・・・・・・・・・・・・・・・・・テスト

	private void processTest00() {
		// Rounds four values lying just above and just below half of the 0.001 place (0.0005), in
		// both signs, and logs each input with its result to show how roundMapPlace treats values
		// near the midpoint and around zero.
		double value0 = -0.0006;
		double value1 = Geom2d.roundMapPlace(value0, 0.001);

		Chk.wrt("WelraTro3D_SHP_T::processTest00 value0 = " + value0);
		Chk.wrt("WelraTro3D_SHP_T::processTest00 value1 = " + value1);

		double value2 = 0.0006;
		double value3 = Geom2d.roundMapPlace(value2, 0.001);

		Chk.wrt("WelraTro3D_SHP_T::processTest00 value0 = " + value2);
		Chk.wrt("WelraTro3D_SHP_T::processTest00 value1 = " + value3);

		double value4 = -0.0004;
		double value5 = Geom2d.roundMapPlace(value4, 0.001);

		Chk.wrt("WelraTro3D_SHP_T::processTest00 value0 = " + value4);
		Chk.wrt("WelraTro3D_SHP_T::processTest00 value1 = " + value5);

		double value6 = 0.0004;
		double value7 = Geom2d.roundMapPlace(value6, 0.001);

		Chk.wrt("WelraTro3D_SHP_T::processTest00 value0 = " + value6);
		Chk.wrt("WelraTro3D_SHP_T::processTest00 value1 = " + value7);



	}

}
