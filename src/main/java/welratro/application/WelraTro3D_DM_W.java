/*
 * Starts a Swing desktop application with option key type 13. main prepares the runtime and native
 * support, sets the key type, checks the licence and reads -dev. It also sets the map tolerance
 * before the constructor shows a LandFrame titled with the licence edition.
 */
package welratro.application;

import javax.swing.UIManager;

import ixdefen.geometry.Geom2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppLic;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.Native;
import ixdefen.util.RunEnvironment;
import ixdefen.util.SimpleReport;

public class WelraTro3D_DM_W {

	static private final String APP_NAME = "浸水想定区域XY";
	static private final String APP_VERSION = "version 0.13";
	static private final int RELEASE_DATE = 20091104;

	public WelraTro3D_DM_W(boolean isDevelop) {
		LandFrame frame = new LandFrame(isDevelop);

		String title = APP_NAME + " " + APP_VERSION;
		frame.setTitle(title);

		// No pack option exists here; the frame is always validated before being shown.
		frame.validate();
		frame.setVisible(true);

		AppMediator appmediator = frame.getAppmediator();
		LandReport report = appmediator.getLandReport();
		// 13 is the option key type of this application
		AppLic.initialize(13, RELEASE_DATE, report);
		// An unlicensed run gets the trial label and a warning dialog listing two limits.
		if (AppOpt.isLicenseOK()) {
			title += " (標準版";
		} else {
			title += " (試用版";
			frame.showWarningDialog(APP_NAME, "【ライセンスについて】\n"
					+ "ライセンスキーが設定されるまで以下のような制限があります。\n"
					+ " (1) ファイル保存で約80%の要素を保存します\n"
					+ " (2) チェックリストの項目について情報の一部を表示しません\n"
					+ "[ヘルプ]-[ライセンス]メニューでライセンスキーを設定してください。");
		}
		title += "） ";
		frame.setTitle(title);
	}

	public static void main(String[] args) {
		System.setErr(System.out);
		// Only the name and arguments are passed; APP_VERSION is not given to the run environment.
		RunEnvironment.initailize(APP_NAME, args);
		Native.initialize();
		// A java.lang.Error here is printed and the licence check still runs.
		try {
			AppOpt.setOptKeyType(13);
		} catch (java.lang.Error err) {
			err.printStackTrace();
		}
		AppLic.initialize(13, RELEASE_DATE, new SimpleReport());

		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		boolean isDevelop = false;

		for (int i = 0; i < args.length; i++) {
			if (args[i].compareTo("-dev") == 0) {
				Chk.wrt("WelraTro3D_DM_W::main " + "isDevelop set true");
				isDevelop = true;
			}
		}
		if (isDevelop) {
			Chk.setDestination(System.out);
		}
		Chk.wrt("WelraTro3D_DM_W::main set map tolerance 0.001");
		// Set before the frame is built, so the tolerance is in effect when the window opens.
		Geom2d.setMapTolerance(0.001, 0.001);

		try {
			new WelraTro3D_DM_W(isDevelop);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
