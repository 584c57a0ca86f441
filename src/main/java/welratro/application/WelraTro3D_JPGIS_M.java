/*
 * Starts a desktop application whose constructor does not re-run the license check. main redirects
 * errors, prepares the runtime and native settings, and sets option key type 28. It then
 * initializes AppLic with a SimpleReport, sets the look and feel and a 0.001 map tolerance, and
 * builds the instance. The constructor opens the LandFrame and titles it from the license state
 * that main left behind. For licensed runs it lists update messages.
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

public class WelraTro3D_JPGIS_M
{
	private static final String APP_NAME = "サンプル県XML作成";
	private static final String APP_VERSION = "8.2.2";
	private static final int RELEASE_DATE  = 20190616;
 	private static final boolean PACK_FRAME = false;
	public WelraTro3D_JPGIS_M(boolean isDev)
	{
		//main frame
		LandFrame frame = new LandFrame(isDev);
  	frame.setTitle(APP_NAME + " " + APP_VERSION  );
  	frame.validate();
  	frame.setVisible(true);
  	AppMediator	appmediator = frame.getAppmediator();
		LandReport	landReport = appmediator.getLandReport();
		String title = "サンプル県XML作成 8.2.2";
		// The result depends only on main's AppLic.initialize call. Nothing in the constructor
		// changes the license state before this test.
		if ( AppOpt.isLicenseOK() ) title += " (標準版";
		else{ title += " (試用版"; 
			frame.showWarningDialog("サンプル県XML作成" , "" +
				"【ライセンスについて】\n" +
				"ライセンスキーが設定されるまでいくつかの制限があります。\n" +
				"\t(1)ファイル保存で一部のデータしか保存しません\n" +
				"\t(2)検査結果のリストアップで一部のデータしか表示しません\n" +
				"[ヘルプ]-[ライセンス]メニューでライセンスキーを設定してください。");}
		title += "）";
		frame.setTitle(title);
		if ( AppOpt.isLicenseOK() && ValidLic.canMessageUpdate(RELEASE_DATE) ){
			//更新メッセージを取得
			ArrayList messages = VersionInfo.getUpdateMessage(28,RELEASE_DATE);
			// A null or empty result adds nothing. Otherwise the panel pops up and the messages,
			// each cast to String, are framed by separators.
			if ( messages!=null && messages.size()>0 ){
				appmediator.popReportPanel();
				landReport.report(Reportable.SEPARATOR,"");
				for (int i = 0; i < messages.size(); i++){
					landReport.report(Reportable.REPORT,(String)messages.get(i));
				}
				landReport.report(Reportable.SEPARATOR,"");
			}
		}
	}
	public static void main(String[] args)
	{
		//オプションライセンスはDLLの読み込みより前に確定
		//エラー出力も標準出力へ送る
		System.setErr(System.out);
		RunEnvironment.initailize(APP_NAME,APP_VERSION,args);
		//ネイティブライブラリ設定ファイルの読み込みは最初に実施
		Native.initialize();
		try {
			AppOpt.setOptKeyType(28);
		}catch(Error e){e.printStackTrace();}
		// Licensing must be settled here, before the frame exists, because the constructor only
		// reads it.
		AppLic.initialize(28,20190616,new SimpleReport());

		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}catch(Exception e) {e.printStackTrace();}

		boolean isDev = false;
		for (int i = 0; i < args.length; i++){
			// Only the exact argument "-dev" turns on development mode. Any number of repeats give
			// the same result.
			if ( args[i].compareTo("-dev")==0 ){
				Chk.wrt("WelraTro3D_JPGIS_M::main isDevelop set true");
				isDev = true;
			}
		}
	  if (isDev) Chk.setDestination(System.out);
	  //両者は同じ値にすべし
	  Chk.wrt("WelraTro3D_JPGIS_M::main set map tolerance 0.001");
	  // Both tolerances are 0.001 and are set before the constructor runs.
	  Geom2d.setMapTolerance(0.001,0.001);
		try {
			@SuppressWarnings("unused")
			WelraTro3D_JPGIS_M appMain1 = new WelraTro3D_JPGIS_M(isDev);
		}catch(Exception e) {e.printStackTrace();}
	}
}
