/*
 * Starts the DEM 3D viewer V. main initialises AppInfo first, because RunEnvironment takes its
 * folder and application name from AppInfo. It then prints the host name and hardware profile,
 * sets option key type 7 and provisionally initialises the licence with a SimpleReport. The
 * constructor builds the frame, adds three sketch nodes and re-initialises the licence against the
 * frame's report. It then rebuilds the title from the licensed options, shows any update messages
 * and finally reads LOD files from the working directory.
 */
package welratro.application;

import java.util.ArrayList;

import javax.swing.UIManager;

import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.lod.LODReadLodAction;
import ixdefen.main.shp.SHPNewAction;
import ixdefen.util.AppInfo;
import ixdefen.util.AppLic;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.Native;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.SimpleReport;
import ixdefen.util.Util;
import ixdefen.util.ValidLic;
import ixdefen.util.VersionInfo;

public class WelraTro3D_DEM_V {
	
	/**
	 * Given to AppInfo.initialize; the title is read back through AppInfo.getApplicationName().
	 */
	private final static String APP_NAME = "DEM3Dビュー";
	private final static String APP_VERSION = "version 8.1.0";
	/**
	 * Used in both AppLic.initialize calls and in the update-message check and lookup.
	 */
	private static final int RELEASE_DATE = 20161202;
	
	private static final boolean PACK_FRAME = false;
	
	//Construct the application
	public WelraTro3D_DEM_V(boolean develop) {
		
		LandFrame frame = new LandFrame(develop);
		// Provisional title, replaced once the licence state is known.
		frame.setTitle(AppInfo.getApplicationName() + " " + APP_VERSION);
		frame.validate();
		frame.setVisible(true);

		AppMediator appmediator = frame.getAppmediator();

		// Three sketch nodes are added to the mediator before licence initialisation and before
		// any LOD file is read.
		SHPNewAction.createSketchNode(11, appmediator);
		SHPNewAction.createSketchNode(13, appmediator);
		SHPNewAction.createSketchNode(15, appmediator);

		LandReport landReport = appmediator.getLandReport();
		
		// Replaces the SimpleReport set in main, so licence messages now go to the frame's report.
		AppLic.initialize(7, RELEASE_DATE, landReport);
		
		String title = AppInfo.getApplicationName() + " " + APP_VERSION;
		String titleP1 = "";
		if (AppOpt.isLicenseOK()) {
			
			// With a valid licence, each granted option value (4, 8, 16 under key type 7) appends
			// its label inside parentheses. For example, 4 and 16 give "(+LODデータ作成+ファイル3次元化)", and
			// none gives "()".
			titleP1 += title + " (";
			
			if (OptOpt.hasOption(7, 4)) {
				titleP1 += "+LODデータ作成";
			}
			if (OptOpt.hasOption(7, 8)) {
				titleP1 += "+LODデータ解析";
			}
			if (OptOpt.hasOption(7, 16)) {
				titleP1 += "+ファイル3次元化";
			}
			titleP1 += ")";
		} else {
			
			titleP1 += "" + title;
		}
		
		title = titleP1 + " " + AppInfo.getCompanyName();
		frame.setTitle(title + " ");
		
		// Messages appear only with a valid licence and canMessageUpdate true. A null or empty
		// list leaves the report panel unopened.
		if (AppOpt.isLicenseOK() && ValidLic.canMessageUpdate(RELEASE_DATE)) {
			ArrayList<String> messageList = VersionInfo.getUpdateMessage(7, RELEASE_DATE);
			if (messageList != null && messageList.size() > 0) {
				appmediator.popReportPanel();
				for (int i = 0; i < messageList.size(); i++) {
					String message = messageList.get(i);
					landReport.report(Reportable.REPORT, message);
				}
				landReport.report(Reportable.SEPARATOR, "");
			}
		}
		
		// 作業ディレクトリのLODファイルを読み込む。
		LODReadLodAction.readFileInWorkingDirectory(appmediator);
	}
	
	//Main method
	public static void main(String[] args) {
		
		// 標準エラーの出力先標準出力に変更
		System.setErr(System.out);
		
		// アプリケーション名の設定。
		AppInfo.initialize(APP_NAME, args);
		
		// Must run after AppInfo.initialize, which supplies both names.
		RunEnvironment.initailize(AppInfo.getFolderName(), AppInfo.getApplicationName(), args);

		// ネイティブライブラリの初期化。
		Native.initialize();
		
		String hostName = Util.getHostName();
		System.out.println("コンピュータ名=[" + hostName + "]");

		// Read after Native.initialize.
		String hardWareProfile = Native.getHardWareProfile();
		System.out.println("ハードウェアプロフィール=[" + hardWareProfile + "]");
		
		//----------------------------------------------------------------
		// オプションキーのタイプを決定します。
		int optKeyType = 7;
		// The same key type is passed to the provisional AppLic.initialize below.
		AppOpt.setOptKeyType(optKeyType);
		//----------------------------------------------------------------
		
		// 仮に初期化しておく。
		AppLic.initialize(optKeyType, RELEASE_DATE, new SimpleReport());
		
		try {
			javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		boolean develop = false;
		for (int i = 0; i < args.length; i++) {
			// This launcher takes "-develop", not "-dev"; only an exact match counts.
			if (args[i].compareTo("-develop") == 0) {
				String message = "WelraTro3D_DEM_V::main isDevelop set true";
				Chk.wrt(message);
				develop = true;
			}
		}
		if (develop) {
			Chk.setDestination(System.out);
		}
		
		try {
			new WelraTro3D_DEM_V(develop);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
