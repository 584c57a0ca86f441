/*
 * Starts a desktop application that makes no AppLic or Native calls. main redirects errors, sets
 * option key type 23, applies the look and feel and reads the "-dev" flag. It sets a 0.001 map
 * tolerance and then builds the instance. The constructor opens and titles the LandFrame and logs
 * one slope angle through Chk.
 */
package welratro.application;

import javax.swing.UIManager;

import ixdefen.geometry.Geom2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;

public class WelraTro3D_IMG_T
{
	private static final String APP_NAME = "トンネル画像処理";
	private static final String APP_VERSION = "version 8.1.4";
	private static final int releaseDate  = 20230128;
 	private static final boolean FACK_FRAME = false;
	public WelraTro3D_IMG_T(boolean isDev)
	{
		//main frame
		LandFrame frame = new LandFrame(isDev);
		String message = "";
  	frame.setTitle(APP_NAME + " " + APP_VERSION  );
  	frame.validate();
  	frame.setVisible(true);
  	AppMediator	appmediator = frame.getAppmediator();
		LandReport	landReport = appmediator.getLandReport();

		if ( message.length()>0 ){
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT,message);
		}
		//勾配8/296の角度をログ出力
		double rad = Math.atan2(8.f, 296.f);
		Chk.wrt("WelraTro3D_IMG_T::WelraTro3D_IMG_T radian=" + rad + " degree=" + Math.toDegrees(rad));
	}
	public static void main(String[] args)
	{
		//オプションライセンスはDLLの読み込みより前に確定
		//エラー出力も標準出力へ送る
		System.setErr(System.out);
		RunEnvironment.initailize(APP_NAME,APP_VERSION,args);
		try {
			// A thrown Error is printed and startup goes on with the look and feel setup.
			AppOpt.setOptKeyType(23);
		}catch(Error e){e.printStackTrace();}

		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}catch(Exception e) {e.printStackTrace();}

		boolean isDev = false;
		for (int i = 0; i < args.length; i++){
			if ( args[i].compareTo("-dev")==0 ){
				Chk.wrt("WelraTro3D_IMG_T::main isDevelop set true");
				isDev = true;
			}
		}
	  // With "-dev", Chk output goes to standard output from here on.
	  if (isDev) Chk.setDestination(System.out);
	  //両者は同じ値にすべし
	  Chk.wrt("WelraTro3D_IMG_T::main set map tolerance 0.001");
	  Geom2d.setMapTolerance(0.001,0.001);
		try {
			@SuppressWarnings("unused")
			WelraTro3D_IMG_T appMain1 = new WelraTro3D_IMG_T(isDev);
		}catch(Exception e) {e.printStackTrace();}
	}
}
