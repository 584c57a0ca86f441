/*
 * Starts a Swing desktop application. main prepares the runtime, native support, option key type 9
 * and the licence. The constructor then shows a LandFrame, checks the licence again against the
 * frame's report panel, and builds the window title from the licence state and each enabled
 * option. Option notices and update messages are posted to that panel.
 */
package welratro.application;

import java.util.ArrayList;

import javax.swing.UIManager;

import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppLic;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.Native;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.SimpleReport;
import ixdefen.util.ValidLic;
import ixdefen.util.VersionInfo;

public class WelraTro3D_DM_E {

	static private final String APP_NAME = "拡張DMエディタ";
	static private final String APP_VERSION = "version 8.2.100";
	static private final int RELEASE_DATE = 20260507;
	static private final boolean PACK_FRAME = false;

	public WelraTro3D_DM_E(boolean isDevelop) {
		LandFrame frame = new LandFrame(isDevelop);

		String title = APP_NAME + " " + APP_VERSION;
		frame.setTitle(title);

		if (PACK_FRAME) {
			frame.pack();
		} else {
			frame.validate();
		}
		frame.setVisible(true);

		AppMediator appmediator = frame.getAppmediator();
		LandReport report = appmediator.getLandReport();
		// 9 is the option key type of this application
		AppLic.initialize(9, RELEASE_DATE, report);
		// An unlicensed run gets the trial label plus a warning dialog listing the trial limits; a
		// licensed run gets the standard label.
		if (AppOpt.isLicenseOK()) {
			title += " (標準版";
		} else {
			title += " (試用版";
			frame.showWarningDialog(APP_NAME, "【ライセンスについて】\n" + "ライセンスキーが設定されるまで以下のような制限があります。\n"
					+ "    (1) 拡張DMファイル保存で約80%の要素を保存します\n"
					+ "    (2) TINファイル保存で約80%の三角ポリゴンを保存します\n"
					+ "    (3) チェックリスト保存(DXF,NIF2)で約80%の項目を保存します\n"
					+ "    (4) チェックリストの項目について情報の一部を表示しません\n" + "    (5) インデックスファイルの保存ができません\n"
					+ "    (6) レコードタイプチェック用ファイルが保存できません\n" + "[ヘルプ]-[ライセンス]メニューでライセンスキーを設定してください。");
		}
		// The option checks are independent, so several may apply; each appends to the title,
		// raises the report panel and writes its notice followed by a separator.
		if (OptOpt.optionTaiseik()) {
			title += " + レイヤ別TIN保存";
			appmediator.popReportPanel();
			report.report(Reportable.REPORT, "サンプル企業A オプション\n" + "　[ファイル]-[レイヤ別TIN保存]\n"
					+ "　[ファイル]-[レイヤ別TIN表示]\n");
			report.report(Reportable.SEPARATOR, "");
		}
		if (OptOpt.optionAym()) {
			title += " + 等高線補間";
			appmediator.popReportPanel();
			report.report(Reportable.REPORT, "サンプル企業B オプション\n" + "　[ツール]-[等高線補間\n");
			report.report(Reportable.SEPARATOR, "");
		}
		if (OptOpt.option_kyowakogyo()) {
			title += " + 等高線補間";
			appmediator.popReportPanel();
			report.report(Reportable.REPORT, "サンプル企業C オプション\n" + "　[ツール]-[等高線補間]");
			report.report(Reportable.SEPARATOR, "");
		}
		// Closes the label opened above; for example a licensed run with no option becomes name,
		// version, standard label and closing bracket.
		title += "） ";
		frame.setTitle(title);

		// Update messages appear only for a licensed run that ValidLic allows for this release; a
		// null or empty list leaves the panel untouched.
		if (AppOpt.isLicenseOK() && ValidLic.canMessageUpdate(RELEASE_DATE)) {
			ArrayList<String> mm = VersionInfo.getUpdateMessage(9, RELEASE_DATE);
			if (mm != null && mm.size() > 0) {
				appmediator.popReportPanel();
				for (int i = 0; i < mm.size(); i++) {
					report.report(Reportable.REPORT, mm.get(i));
				}
				report.report(Reportable.SEPARATOR, "");
			}
		}
	}

	public static void main(String[] args) {
		// Sends standard error to standard output, so the stack traces printed below land there.
		System.setErr(System.out);
		RunEnvironment.initailize(APP_NAME, APP_VERSION, args);
		Native.initialize();
		AppOpt.setOptKeyType(9);
		// No frame exists yet, so the licence is first checked with a SimpleReport; the
		// constructor repeats it with the frame's report.
		AppLic.initialize(9, RELEASE_DATE, new SimpleReport());

		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		boolean isDevelop = false;

		for (int i = 0; i < args.length; i++) {
			if (args[i].compareTo("-dev") == 0) {
				Chk.wrt("WelraTro3D_DM_E::main " + "isDevelop set true");
				isDevelop = true;
			}
		}
		if (isDevelop) {
			Chk.setDestination(System.out);
		}

		try {
			new WelraTro3D_DM_E(isDevelop);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
