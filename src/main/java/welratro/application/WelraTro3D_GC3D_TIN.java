/*
 * Starts a desktop application and shows its license state in the title. main sends error output
 * to standard output, prepares the runtime and native settings, and sets option key type 20 and
 * licensing. It then applies the system look and feel and reads the "-dev" flag before it builds
 * the instance. The constructor opens the LandFrame, checks the license again against the frame's
 * report, and sets the edition title. For licensed runs it lists any update messages.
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
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.SimpleReport;
import ixdefen.util.ValidLic;
import ixdefen.util.VersionInfo;

public class WelraTro3D_GC3D_TIN
{
	private static final String APP_NAME = "GC3D-TIN";
	private static final String APP_VERSION = "8.1.0";
	private static final int RELEASE_DATE  = 20171115;
 	private static final boolean PACK_FRAME = false;
	public WelraTro3D_GC3D_TIN(boolean isDev)
	{
		//main frame
		LandFrame frame = new LandFrame(isDev);
  	frame.setTitle(APP_NAME + " " + APP_VERSION  );
  	frame.validate();
  	frame.setVisible(true);
  	AppMediator	appmediator = frame.getAppmediator();
		LandReport	landReport = appmediator.getLandReport();
		//ライセンスチェック
		AppLic.initialize(20,20171115,landReport);
		String title = "GC3D-TIN 8.1.0";
		// The provisional title is replaced here. A licensed run gets the fixed name and version
		// plus " (製品版） ". Otherwise the title gets " (試用版） " and a warning dialog is shown.
		if ( AppOpt.isLicenseOK() ) title += " (製品版";
		else {title += " (試用版";
			frame.showWarningDialog("GC3D-TIN" , "" +
				"【ライセンスについて】\n" +
				"ライセンスキーが設定されるまでいくつかの制限があります");
		}
		title += "） ";
		frame.setTitle(title);
		if ( AppOpt.isLicenseOK() && ValidLic.canMessageUpdate(RELEASE_DATE) ){
			//更新メッセージを取得
			ArrayList messages = VersionInfo.getUpdateMessage(20,RELEASE_DATE);
			// A null or empty list reports nothing. Otherwise the report panel is brought up, and
			// each message, cast to String, is printed between two separator lines.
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
		//エラー出力も標準出力へ送る
		System.setErr(System.out);
		RunEnvironment.initailize(APP_NAME,APP_VERSION,args);
		//ネイティブライブラリ設定ファイルの読み込みは最初に実施
		Native.initialize();
		//オプションライセンスはDLLの読み込みより前に確定
		try {
			AppOpt.setOptKeyType(20);
		}catch(Error e){e.printStackTrace();}
		AppLic.initialize(20,20171115,new SimpleReport());

		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}catch(Exception e) {e.printStackTrace();}

		boolean isDev = false;
		for (int i = 0; i < args.length; i++){
			// Only an exact "-dev" matches, so "-DEV" or "--dev" leave development mode off.
			if ( args[i].compareTo("-dev")==0 ){
				Chk.wrt("WelraTro3D_GC3D_TIN::main isDevelop set true");
				isDev = true;
			}
		}
	  if (isDev) Chk.setDestination(System.out);
		try {
			@SuppressWarnings("unused")
			WelraTro3D_GC3D_TIN appMain1 = new WelraTro3D_GC3D_TIN(isDev);
		}catch(Exception e) {e.printStackTrace();}
	}
}
