/*
 * Starts a Swing application for airborne laser survey data. main initializes the run environment
 * and option key type, sets the look and feel and the "-dev" flag, then sets two static geometry
 * settings before constructing the class. The constructor only opens a LandFrame with the name and
 * version as its title. It does no license or option handling.
 */
package welratro.application;

import javax.swing.UIManager;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.TriPointStatic;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.RunEnvironment;

/**
 * 航空レーザ測量データ処理 メインクラス
 */
public class WelraTro3D_LSR_D {
	private static final String APP_NAME = "航空レーザ測量データ処理";
	private static final String APP_VERSION = "version 8.2.61";
	private static final int releaseDate = 20260804;
	private static final boolean FACK_FRAME = false;
	
	public WelraTro3D_LSR_D(boolean isDevelop) {
		final LandFrame frame = new LandFrame(isDevelop);
		frame.setTitle(APP_NAME + " " + APP_VERSION);
		frame.validate();
		frame.setVisible(true);
		frame.getAppmediator().getLandReport();
		
	}
	
	public static void main(String[] args) {
		System.setErr(System.out);
		RunEnvironment.initailize(APP_NAME, APP_VERSION, args);
		try{
			// An Error from setOptKeyType is caught and printed so that startup continues.
			AppOpt.setOptKeyType(38);
		}catch(Error e){
			e.printStackTrace();
		}
		try{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch(Exception e) {
			e.printStackTrace();
		}
		boolean isDevelop = false;
		for(int i = 0; i < args.length; i++){
			if(args[i].compareTo("-dev") == 0){
				Chk.wrt("WelraTro3D_LSR_D::main isDevelop set true");
				isDevelop = true;
			}
		}
		if(isDevelop){
			Chk.setDestination(System.out);
		}
		Chk.wrt("WelraTro3D_LSR_D::main set map tolerance 0.001");
		// Both static settings are applied before the frame is created, so the frame's geometry
		// code sees them from the start; each one is logged through Chk first.
		Geom2d.setMapTolerance(0.001, 0.001);
		
		Chk.wrt("WelraTro3D_LSR_D::main set TriPoint.TIN_SLOPE_TYPE_9");
		TriPointStatic.setTinSlopeType(9);
		try{
			new WelraTro3D_LSR_D(isDevelop);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
