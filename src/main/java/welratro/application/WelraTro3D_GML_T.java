/*
 * Launches a desktop application whose license can come from a site option or from a key check.
 * main redirects errors, prepares the runtime and native settings, and sets option key type 21 and
 * licensing. It then sets the look and feel and a 0.001 map tolerance before it constructs the
 * instance. The constructor opens the LandFrame and resolves the license. It then sets a standard
 * or trial title and shows update messages for licensed runs.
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
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.SimpleReport;
import ixdefen.util.ValidLic;
import ixdefen.util.VersionInfo;

public class WelraTro3D_GML_T
{
	private static final String APP_NAME = "サンプル市共用空間GML作成";
	private static final String APP_VERSION = "7.1.0";
	private static final int RELEASE_DATE  = 20131024;
 	private static final boolean PACK_FRAME = false;
	public WelraTro3D_GML_T(boolean isDev)
	{
		//main frame
		LandFrame frame = new LandFrame(isDev);
  	frame.setTitle(APP_NAME + " " + APP_VERSION  );
  	frame.validate();
  	frame.setVisible(true);
  	AppMediator	appmediator = frame.getAppmediator();
		LandReport	landReport = appmediator.getLandReport();
		// The site-license branch calls AppOpt.setOK() in place of the AppLic check. The other
		// branch repeats main's check, but reports into the frame instead of a SimpleReport.
		if (OptOpt.optionKkcCoJp()) {
			//サイトライセンスではライセンスチェックを省略
			AppOpt.setOK();
		}else{
			//ライセンスチェック
			AppLic.initialize(21,20131024,landReport);
		}
		String title = "サンプル市共用空間GML作成 7.1.0";
		if ( AppOpt.isLicenseOK() ) title += " (標準版";
		else{ title += " (試用版"; 
			frame.showWarningDialog("サンプル市共用空間GML作成" , "" +
				"【ライセンスについて】\n" +
				"ライセンスキーが設定されるまでいくつかの制限があります。\n" +
				"\t(1)ファイル保存で一部のデータしか保存しません\n" +
				"\t(2)検査結果のリストアップで一部のデータしか表示しません\n" +
				"[ヘルプ]-[ライセンス]メニューでライセンスキーを設定してください。");}
		title += "）";
		frame.setTitle(title);
		// Both conditions must hold. An unlicensed run, or a release that ValidLic rejects, skips
		// the update lookup entirely.
		if ( AppOpt.isLicenseOK() && ValidLic.canMessageUpdate(RELEASE_DATE) ){
			//更新メッセージを取得
			ArrayList messages = VersionInfo.getUpdateMessage(21,RELEASE_DATE);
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
			// Only Error is caught here, and it is just printed, so startup goes on even if
			// setting the key type fails.
			AppOpt.setOptKeyType(21);
		}catch(Error e){e.printStackTrace();}
		AppLic.initialize(21,20131024,new SimpleReport());

		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}catch(Exception e) {e.printStackTrace();}

		boolean isDev = false;
		for (int i = 0; i < args.length; i++){
			if ( args[i].compareTo("-dev")==0 ){
				Chk.wrt("WelraTro3D_GML_T::main isDevelop set true");
				isDev = true;
			}
		}
	  if (isDev) Chk.setDestination(System.out);
	  //両者は同じ値にすべし
	  Chk.wrt("WelraTro3D_GML_T::main set map tolerance 0.001");
	  // Both tolerances are 0.001 and are set before the constructor runs, so the frame is built
	  // with them already in place.
	  Geom2d.setMapTolerance(0.001,0.001);
		try {
			@SuppressWarnings("unused")
			WelraTro3D_GML_T appMain1 = new WelraTro3D_GML_T(isDev);
		}catch(Exception e) {e.printStackTrace();}
	}
}
