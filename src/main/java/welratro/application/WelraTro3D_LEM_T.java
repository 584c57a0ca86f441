/*
 * Starts the Swing LEM tool, showing its license state in the title. main initializes the run
 * environment, the native layer, the option key type and the license, sets the look and feel and
 * the "-dev" flag, and sets the Geom2d map tolerance before building the frame. The constructor
 * opens a LandFrame and initializes the license again against the frame's report. It marks the
 * title as standard or trial and warns when there is no license. When licensed and allowed, it
 * lists update messages between two separators.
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
 * ＬＥＭツール メインクラス
 */
public class WelraTro3D_LEM_T{
	private static final String APP_NAME = "LEMツール";
	private static final String APP_VERSION = "8.2.44";
	private static final int RELEASE_DATE = 20260403;
	private static final boolean PACK_FRAME = false;


	//Construct the application
	/**
	 * コンストラクター
	 */
	public WelraTro3D_LEM_T(boolean isDevelop) {
		final LandFrame frame = new LandFrame(isDevelop);
		frame.setTitle(APP_NAME + " " + APP_VERSION);
		frame.validate();
		frame.setVisible(true);
		final AppMediator appmediator = frame.getAppmediator();
		final LandReport landReport = appmediator.getLandReport();

		// The license is initialized a second time with the same key type as main, this time
		// reporting into the frame's LandReport instead of a SimpleReport.
		AppLic.initialize(33, RELEASE_DATE, landReport);

		String s = APP_NAME + " " + APP_VERSION;
		// The license check decides the title marker; without a license a warning dialog also
		// tells the user that some features are restricted until a key is set.
		if(AppOpt.isLicenseOK()){
			s = s + " (標準版";
		} else {
			s = s + " (試用版";
			frame.showWarningDialog("LEMツール", "【ライセンスについて】\n" + "ライセンスキーが設定されるまでいくつかの制限があります");

		}
		frame.setTitle(s + "） ");
		if(AppOpt.isLicenseOK() && ValidLic.canMessageUpdate(RELEASE_DATE)){
			ArrayList arraylist = VersionInfo.getUpdateMessage(33, RELEASE_DATE);
			if(arraylist != null && arraylist.size() > 0){
				appmediator.popReportPanel();
				// Here the update lines sit between two separators, one before and one after; a
				// null or empty list skips the block.
				landReport.report(Reportable.SEPARATOR, "");
				for(int i = 0; i < arraylist.size(); i++){
					landReport.report(Reportable.REPORT, (String)arraylist.get(i));
				}
				landReport.report(Reportable.SEPARATOR, "");
				return;
			}
		}
	}

	//Main method
	/**
	 * Main method
	 */
	public static void main(String[] args) {

		System.setErr(System.out);
		RunEnvironment.initailize(APP_NAME, APP_VERSION, args);

		Native.initialize();

		boolean isDevelop = false;
		try{
			// An Error from setOptKeyType is caught and printed, so the license initialization
			// below still runs.
			AppOpt.setOptKeyType(33);
		}catch(Error e){
			e.printStackTrace();
		}
		
		AppLic.initialize(33, RELEASE_DATE, new SimpleReport());


		// java l&fを指定する
		try{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch(Exception e) {
			e.printStackTrace();
		}
		for(int i = 0; i < args.length; i++){
			if(args[i].compareTo("-dev") == 0){
				Chk.wrt("WelraTro3D_LEM_T::main isDevelop set true");
				isDevelop = true;
			}
		}

		// ログをコンソールに出力
		if(isDevelop){
			Chk.setDestination(System.out);
		}

		Chk.wrt("WelraTro3D_LEM_T::main set map tolerance 0.001");
		// The tolerance is set to 0.001 for both arguments before the frame is built, so it is
		// already in place when the frame starts its work.
		Geom2d.setMapTolerance(0.001, 0.001);
		
		try{
			// メインフレームの作成
			new WelraTro3D_LEM_T(isDevelop);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
