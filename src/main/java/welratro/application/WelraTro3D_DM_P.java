/*
 * Starts a Swing desktop application with option key type 11, passing the -dev and -demo flags
 * into LandFrame. main prepares the runtime, native support and key type, and makes a first
 * licence check. The constructor shows the frame and rechecks the licence against its report
 * panel. It then builds the title from the licence edition and each enabled option, may enable
 * extra option bits, and finally posts any update messages.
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

public class WelraTro3D_DM_P {

	static private final String APP_NAME = "WelraTro3D";
	static private final String APP_VERSION = "version 8.2.101";
	static private final int RELEASE_DATE = 20260524;
	static private final boolean PACK_FRAME = false;

	public WelraTro3D_DM_P(boolean isDevelop, boolean isDemonstration) {
		// The second argument is always false here; isDemonstration is passed through unchanged.
		LandFrame frame = new LandFrame(isDevelop, false, isDemonstration);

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
		// 11 is the option key type of this application
		AppLic.initialize(11, RELEASE_DATE, report);
		// A licensed run is labelled as the check or standard edition according to
		// AppOpt.isOptCheck; an unlicensed run gets the trial label and a warning dialog of
		// limits.
		if (AppOpt.isLicenseOK()) {
			if (AppOpt.isOptCheck()) {
				title += " (チェック版";
			} else {
				title += " (標準版";
			}
		} else {
			title += " (試用版";
			frame.showWarningDialog(APP_NAME, "【ライセンスについて】\n"
					+ "ライセンスキーが設定されるまで以下のような制限があります。\n"
					+ "\t(1) DMファイル保存で約80%の要素を保存します\n"
					+ "\t(2) TINファイル保存で約80%の三角ポリゴンを保存します\n"
					+ "\t(3) チェックリスト保存(NIF2, JSP・SIMA-DM)で約80%の項目を保存します\n"
					+ "\t(4) チェックリストの項目について情報の一部を表示しません\n"
					+ "\t(5) インデックスファイルの保存ができません\n"
					+ "\t(6) レコードタイプチェック用ファイルが保存できません\n"
					+ "[ヘルプ]-[ライセンス]メニューでライセンスキーを設定してください。");
		}
		// The five option blocks are independent, so several can append title text and notices in
		// order; four of them append identical title text.
		if (OptOpt.optionMind()) {
			title += " + 等高線補間";
			appmediator.popReportPanel();
			report.report(Reportable.REPORT, "サンプル企業E オプション\n" + "　[ツール]-[等高線補間]");
			report.report(Reportable.SEPARATOR, "");
		}
		if (OptOpt.optionNikkoct()) {
			title += " + 等高線補間";
			appmediator.popReportPanel();
			report.report(Reportable.REPORT, "サンプル企業F オプション\n"
					+ "　[ツール]-[等高線補間]");
			report.report(Reportable.SEPARATOR, "");
		}
		if (OptOpt.optionCTIE()) {
			// enable the DM => DXF converter option
			OptOpt.setOptions(11, 32);
			title += " + DM⇒DXFコンバータ";
			appmediator.popReportPanel();
			report.report(Reportable.REPORT, "サンプル企業G コンバーターオプション\n" +
					" (1) DM ⇒ DXF\n (2) 砂防基盤地図TINファイル ⇒ DXF");
			report.report(Reportable.SEPARATOR, "");
		}
		if (OptOpt.optionTaiseik()) {
			title += " + 等高線補間";
			appmediator.popReportPanel();
			report.report(Reportable.REPORT, "サンプル企業A オプション\n" + "　[ツール]-[等高線補間]");
			report.report(Reportable.SEPARATOR, "");
		}
		if (OptOpt.option_kyowakogyo()) {
			title += " + 等高線補間";
			appmediator.popReportPanel();
			report.report(Reportable.REPORT, "サンプル企業C オプション\n" + "　[ツール]-[等高線補間]");
			report.report(Reportable.SEPARATOR, "");
		}

		// Closes the edition label; for example a licensed non-check run with one contour option
		// yields name, version, standard label, contour text and closing bracket.
		title += "） ";
		frame.setTitle(title);
		
		// This option bit is added after the title is set, so it never shows in the title.
		if (isDevelop) {
			// enable the DM => NIF option while developing
			OptOpt.setOptions(11, 4096);
			Chk.wrt("WelraTro3D_DM_P::WelraTro3D_DM_P develop OPT_DM_P_DM2NIF");
		}

		if (AppOpt.isLicenseOK() && ValidLic.canMessageUpdate(RELEASE_DATE)) {
			ArrayList<String> mm = VersionInfo.getUpdateMessage(11, RELEASE_DATE);
			// Null or empty update lists are skipped without raising the panel.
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
		System.setErr(System.out);
		RunEnvironment.initailize(APP_NAME, APP_VERSION, args);
		Native.initialize();
		AppOpt.setOptKeyType(11);
		// The frame does not exist yet, so this first check reports through a SimpleReport.
		AppLic.initialize(11, RELEASE_DATE, new SimpleReport());

		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		boolean isDevelop = false;
		boolean isDemonstration = false;

		// -dev and -demo are matched exactly and in any order; any other argument is ignored here.
		for (int i = 0; i < args.length; i++) {
			if (args[i].compareTo("-dev") == 0) {
				Chk.wrt("WelraTro3D_DM_P::main " + "isDevelop set true");
				isDevelop = true;
			} else if (args[i].compareTo("-demo") == 0) {
				Chk.wrt("WelraTro3D_DM_P::main " + "isDemonstration set true");
				isDemonstration = true;
			}
		}
		if (isDevelop) {
			Chk.setDestination(System.out);
		}

		try {
			new WelraTro3D_DM_P(isDevelop, isDemonstration);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
