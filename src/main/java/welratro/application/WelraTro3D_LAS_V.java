/*
 * Starts a Swing 3D viewer in two stages. main sets up AppInfo, the run environment and the native
 * layer, prints the host name and hardware profile, sets the option key type, and initializes the
 * license against a SimpleReport. It then picks the system look and feel, checks the arguments for
 * "-dev", and constructs the class. The constructor opens a LandFrame, initializes the license
 * again, rebuilds the title from the license state, and may push update messages to the frame's
 * report panel.
 */
package welratro.application;

import java.util.ArrayList;

import javax.swing.UIManager;

import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppInfo;
import ixdefen.util.AppLic;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.Native;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.SimpleReport;
import ixdefen.util.Util;
import ixdefen.util.ValidLic;
import ixdefen.util.VersionInfo;

/**
 * ＬＡＳ三次元ビュー メインクラス
 */
public class WelraTro3D_LAS_V {
	private static final String APP_NAME = "Las3DView";
	private static final String APP_VERSION = "version 7.1.0";
	private static final int RELEASE_DATE = 20131007;
	private static final boolean PACK_FRAME = false;

	//Construct the application
	/**
	 * コンストラクター
	 */
	public WelraTro3D_LAS_V(boolean isDevelop) {
		final LandFrame frame = new LandFrame(isDevelop);
		frame.setTitle(AppInfo.getApplicationName() + " " + APP_VERSION);
		frame.validate();
		frame.setVisible(true);
		final AppMediator appmediator = frame.getAppmediator();
		final LandReport landReport = appmediator.getLandReport();
		// The license is initialized again with the frame's LandReport as target, so its messages
		// now reach the visible report panel; main already ran it with a SimpleReport and the same
		// key type.
		AppLic.initialize(31, RELEASE_DATE, landReport);

		String s = AppInfo.getApplicationName() + " " + APP_VERSION;
		if(AppOpt.isLicenseOK()){
			String s1 = s + " (";
			s = s1 + ")";
		} else {
			s = s + "";
		}
		frame.setTitle(s + " " + AppInfo.getCompanyName() + " ");
		// Update lines are shown only when the license is valid and ValidLic allows messages for
		// this release date. A null or empty list leaves the report panel alone; otherwise the
		// panel is raised first and the lines are followed by one separator.
		if(AppOpt.isLicenseOK() && ValidLic.canMessageUpdate(RELEASE_DATE)){
			ArrayList arraylist = VersionInfo.getUpdateMessage(31, RELEASE_DATE);
			if(arraylist != null && arraylist.size() > 0){
				appmediator.popReportPanel();
				for(int i = 0; i < arraylist.size(); i++){
					landReport.report(Reportable.REPORT, (String)arraylist.get(i));
				}
				landReport.report(Reportable.SEPARATOR, "");
				return;
			}
		} 
	}

	//Main method
	public static void main(String[] args) {
		// Standard error is sent to standard output, so the printStackTrace calls below write to
		// the console stream.
		System.setErr(System.out);
		
		// AppInfo is initialized first because the next call reads its folder name and application
		// name.
		AppInfo.initialize(APP_NAME, args);
		RunEnvironment.initailize(AppInfo.getFolderName(), AppInfo.getApplicationName(), args);
		Native.initialize();
		String s = Util.getHostName();
		System.out.println("コンピュータ名=[" + s + "]");
		s = Native.getHardWareProfile();
		System.out.println("ハードウェアプロフィール=[" + s + "]");
		
		// キーオプション
		AppOpt.setOptKeyType(31);
		
		AppLic.initialize(31, RELEASE_DATE, new SimpleReport());
		
		try{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		boolean isDevelop = false;
		// Any argument exactly equal to "-dev" turns on development mode; its position and any
		// repeats make no difference.
		for(int i = 0; i < args.length; i++){
			if(args[i].compareTo("-dev") == 0){
				Chk.wrt("WelraTro3D_LAS_V::main isDevelop set true");
				isDevelop = true;
			}
		}
		// ログをコンソールに出力
		if(isDevelop){
			Chk.setDestination(System.out);
		}
		try{
			// メインフレームの作成
			new WelraTro3D_LAS_V(isDevelop);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
