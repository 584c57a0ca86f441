/*
 * Starts a Swing 3D and photo system that requires a license. main initializes AppInfo, the run
 * environment and the native layer, logs and sets the option key type, and initializes the license
 * against a SimpleReport. It then sets the look and feel and the "-dev" flag and constructs the
 * class. The constructor opens a LandFrame, initializes the license again against the frame's
 * report, and warns when no license is present. The title then gets a fixed suffix.
 */
package welratro.application;

import javax.swing.UIManager;

import ixdefen.main.LandFrame;
import ixdefen.util.AppInfo;
import ixdefen.util.AppLic;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.Native;
import ixdefen.util.RunEnvironment;
import ixdefen.util.SimpleReport;

/**
 * 桜島３Ｄ・写真システム メインクラス
 */
public class WelraTro3D_LSR_S {
	private static final String APP_NAME = "桜島３Ｄ・写真システム";
	private static final String APP_VERSION = "version 8.1.0";
	private static final int RELEASE_DATE = 20130210;
	private static final boolean PACK_FRAME = false;

	//Construct the application
	/**
	 * コンストラクター
	 */
	public WelraTro3D_LSR_S(boolean isDevelop) {
		final LandFrame frame = new LandFrame(isDevelop);
		frame.setTitle(AppInfo.getApplicationName() + " " + APP_VERSION);
		frame.validate();
		frame.setVisible(true);
		// This second license initialization uses the same key type as main but reports into the
		// frame's LandReport.
		AppLic.initialize(39, RELEASE_DATE, frame.getAppmediator().getLandReport());

		String s = AppInfo.getApplicationName() + " " + APP_VERSION;
		// The warning is shown only when there is no license; it points the user to the license
		// menu for entering a key. The title is built the same way in both cases.
		if(!AppOpt.isLicenseOK()){
			frame.showWarningDialog("桜島３Ｄ・写真システム", "【ライセンスについて】\n" +
				"ライセンスキーが設定されるまで以下のような制限があります。\n" +
				"\t(1) メニューが起動しない\n" +
				"[ヘルプ]-[ライセンス]メニューでライセンスキーを設定してください。"
			);

		}
		frame.setTitle(s + " 株式会社ベータ調査");
	}

	//Main method
	/**
	 * Main method
	 */
	public static void main(String[] args) {
		System.setErr(System.out);
		AppInfo.initialize(APP_NAME, args);
		RunEnvironment.initailize(AppInfo.getFolderName(), AppInfo.getApplicationName(), args);
		Native.initialize();
		// キー種別のログ出力
		Chk.wrt("WelraTro3D_LSR_S::main Util.OPT_KEY_LSR_S=" +
				39);
		// キーオプション指定
		AppOpt.setOptKeyType(39);

		AppLic.initialize(39, RELEASE_DATE, new SimpleReport());


		try{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		boolean isDevelop = false;
		for(int i = 0; i < args.length; i++){
			if(args[i].compareTo("-dev") == 0){
				Chk.wrt("WelraTro3D_LSR_S::main isDevelop set true");
				isDevelop = true;
			}
		}

		// ログをコンソールに出力
		if(isDevelop){
			Chk.setDestination(System.out);
		}
		try{
			new WelraTro3D_LSR_S(isDevelop);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
