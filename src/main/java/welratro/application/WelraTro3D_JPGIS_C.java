/*
 * Launches a desktop application that can run under a site license. main redirects errors,
 * prepares the runtime and native settings, and sets option key type 26 and licensing. It then
 * sets the look and feel and a 0.001 map tolerance before it constructs the instance. The
 * constructor opens the LandFrame and resolves the license. It builds a standard or trial title,
 * adds a site-license label when that option holds, and for licensed runs shows update messages.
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

public class WelraTro3D_JPGIS_C
{
	private static final String APP_NAME = "JPGIS-XML変換";
	private static final String APP_VERSION = "8.0.0";
	private static final int RELEASE_DATE  = 20140902;
 	private static final boolean PACK_FRAME = false;
	public WelraTro3D_JPGIS_C(boolean isDev)
	{
		//main frame
		LandFrame frame = new LandFrame(isDev);
  	frame.setTitle(APP_NAME + " " + APP_VERSION  );
  	frame.validate();
  	frame.setVisible(true);
  	AppMediator	appmediator = frame.getAppmediator();
		LandReport	landReport = appmediator.getLandReport();
		// When the site option holds, AppOpt.setOK() replaces the AppLic check. Otherwise the
		// check is repeated with key 26, reporting into the frame.
		if (OptOpt.optionKkcCoJp()) {
			//サイトライセンスではライセンスチェックを省略
			AppOpt.setOK();
		}else{
			//ライセンスチェック
			AppLic.initialize(26,20140902,landReport);
		}
		String title = "JPGIS-XML変換 8.0.0";
		if ( AppOpt.isLicenseOK() ) title += " (標準版";
		else{ title += " (試用版"; 
			frame.showWarningDialog("JPGIS-XML変換" , "" +
				"【ライセンスについて】\n" +
				"ライセンスキーが設定されるまでいくつかの制限があります。\n" +
				"\t(1)ファイル保存で一部のデータしか保存しません\n" +
				"\t(2)検査結果のリストアップで一部のデータしか表示しません\n" +
				"[ヘルプ]-[ライセンス]メニューでライセンスキーを設定してください。");}
		title += "）";
		// The option is tested again after the edition text. A site-licensed title therefore ends
		// with the site-license label, and the report gets that label and a separator before any
		// update messages.
		if (OptOpt.optionKkcCoJp()) {
			title += " サンプル測量社サイトライセンス";
			landReport.report(Reportable.REPORT,"サンプル測量社サイトライセンス");
			landReport.report(Reportable.SEPARATOR,"");
		}
		frame.setTitle(title);
		if ( AppOpt.isLicenseOK() && ValidLic.canMessageUpdate(RELEASE_DATE) ){
			//更新メッセージを取得
			ArrayList messages = VersionInfo.getUpdateMessage(26,RELEASE_DATE);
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
			// A thrown Error is only printed, so licensing and the UI still start.
			AppOpt.setOptKeyType(26);
		}catch(Error e){e.printStackTrace();}
		AppLic.initialize(26,20140902,new SimpleReport());

		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}catch(Exception e) {e.printStackTrace();}

		boolean isDev = false;
		for (int i = 0; i < args.length; i++){
			if ( args[i].compareTo("-dev")==0 ){
				Chk.wrt("WelraTro3D_JPGIS_C::main isDevelop set true");
				isDev = true;
			}
		}
	  if (isDev) Chk.setDestination(System.out);
	  //両者は同じ値にすべし
	  Chk.wrt("WelraTro3D_JPGIS_C::main set map tolerance 0.001");
	  // Both values are 0.001 and must match. They are set before the frame is constructed.
	  Geom2d.setMapTolerance(0.001,0.001);
		try {
			@SuppressWarnings("unused")
			WelraTro3D_JPGIS_C appMain1 = new WelraTro3D_JPGIS_C(isDev);
		}catch(Exception e) {e.printStackTrace();}
	}
}
