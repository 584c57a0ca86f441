/*
 * Starts the DEM 3D viewer F: main sends standard error to standard output, initialises the run
 * environment, sets option key type 5, applies the system look and feel and reads the "-dev" flag
 * before building the window. The constructor opens a LandFrame and then checks each OptOpt option
 * in a fixed order. Each enabled option adds its label to the window title and writes the label to
 * the frame's report panel. The finished title is set only once, after every option has been
 * checked.
 */
package welratro.application;

import javax.swing.UIManager;

import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;

// WelraTro3D_DEM_Fのメインクラスです。
public class WelraTro3D_DEM_F {
	
	/**
	 * Passed with APP_VERSION to RunEnvironment.initailize in main.
	 */
	private final static String APP_NAME = "DEM三次元ビューF";
	private final static String APP_VERSION = "version 8.1.0";
	private static final int releaseDate = 20160312;
	
	private static final boolean packFrame = false;
	
	//Construct the application
	public WelraTro3D_DEM_F(boolean develop) {
		
		// The frame is shown before the options are checked, so popReportPanel acts on a window
		// that is already visible.
		LandFrame frame = new LandFrame(develop);
		frame.validate();
		frame.setVisible(true);
		
		AppMediator appmediator = frame.getAppmediator();
		LandReport landReport = appmediator.getLandReport();
		
		// The title starts as name and version and grows by " + label" for each enabled option.
		String title = "DEM三次元ビューF" + " " + "version 8.1.0";
		
		// オプション付加動作
		if (OptOpt.optionToaCt()) {
			String message = "グラウンドからグリッド作成[サンプル顧客A様オプション]";
			title = title + " + " + message;
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, message);			
			landReport.report(Reportable.SEPARATOR, "");
		}
				
		if (OptOpt.optionHokkaiJp()) {
			String message = "グラウンドからグリッド作成[サンプル顧客B様オプション]";
			title = title + " + " + message;
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, message);			
			landReport.report(Reportable.SEPARATOR, "");
		}
		
		if (OptOpt.optionDaiichiKogyo()) {
			String message = "グラウンドからグリッド作成[サンプル顧客C様オプション]";
			title = title + " + " + message;
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, message);			
			landReport.report(Reportable.SEPARATOR, "");
		}
		
		if (OptOpt.optionAjikoCoJp()) {
			String message = "LEMから標高傾斜図作成[サンプル顧客D様オプション]";
			title = title + " + " + message;
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, message);			
			landReport.report(Reportable.SEPARATOR, "");
		}
		
		if (OptOpt.optionKkAtecJp()) {
			String message = "グラウンドからグリッド作成[サンプル顧客E様オプション]";
			title = title + " + " + message;
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, message);			
			landReport.report(Reportable.SEPARATOR, "");
		}
		
		if (OptOpt.optionCic21Jp()) {
			String message = "グラウンドからグリッド作成[サンプル顧客F様オプション]";
			title = title + " + " + message;
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, message);			
			landReport.report(Reportable.SEPARATOR, "");			
		}
		
		if (OptOpt.optionGsiGoJp()) {
			String message = "グラウンドからグリッド作成、LEMから標高傾斜図作成[サンプル顧客G様オプション]";
			title = title + " + " + message;
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, message);			
			landReport.report(Reportable.SEPARATOR, "");
		}
		
		if (OptOpt.optionSairsCoJp()) {
			String message = "LEMから標高傾斜図作成[サンプル顧客H様オプション]";
			title = title + " + " + message;
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, message);			
			landReport.report(Reportable.SEPARATOR, "");
		}
		
		if (OptOpt.optionFukkenCoJp()) {
			String message = "津波伝搬シミュレーション用データ変換[サンプル顧客I様オプション]";
			title = title + " + " + message;
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, message);			
			landReport.report(Reportable.SEPARATOR, "");	
		}
		
		if (OptOpt.optionCecnetCoJp()) {
			String message = "写真Exifから位置CSV作成[サンプル顧客J様オプション]";
			title = title + " + " + message;
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, message);			
			landReport.report(Reportable.SEPARATOR, "");
		}
		
		if (OptOpt.option_nais21_co_jp()) {
			String message = "DLD-DEM-XML作成[サンプル顧客K様オプション]";
			title = title + " + " + message;
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, message);			
			landReport.report(Reportable.SEPARATOR, "");	
		}
		
		if (OptOpt.option_tanakaconsul_co_jp()) {
			String message = "グラウンドからグリッド作成[サンプル顧客L様オプション]";
			title = title + " + " + message;
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, message);			
			landReport.report(Reportable.SEPARATOR, "");	
		}
		
		// This suffix is appended whether or not any option was enabled.
		title = title + " サンプル開発元";
		
		frame.setTitle(title);		
	}
	
	//Main method
	public static void main(String[] args) {
		
		// 標準エラーの出力先標準出力に変更
		System.setErr(System.out);

		RunEnvironment.initailize(APP_NAME, APP_VERSION, args);
		
		//----------------------------------------------------------------
		// オプションキーのタイプを決定します。
		int optKeyType = 5;
		// Error is caught here, not Exception. A failure while setting the key type is printed and
		// startup continues.
		try {		
			AppOpt.setOptKeyType(optKeyType);
		} catch (Error e) {
			e.printStackTrace();
		}
		//----------------------------------------------------------------
		
		try {
			// If the system look and feel cannot be applied, the trace is printed and Swing keeps
			// its default.
			javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		boolean develop = false;
		// Only an exact "-dev" argument counts, in any position. A repeated flag only logs again.
		for (int i = 0; i < args.length; i++) {
			if (args[i].compareTo("-dev") == 0) {
				Chk.wrt("WelraTro3D_DEM_F::main isDevelop set true");
				develop = true;
			}
		}
		if (develop) {
			// In development mode, Chk output is sent to standard output.
			Chk.setDestination(System.out);
		}
		
		try {
			// An exception from the constructor is printed and main then returns.
			new WelraTro3D_DEM_F(develop);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
