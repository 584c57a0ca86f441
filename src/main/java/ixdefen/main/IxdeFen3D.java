/*
 * Starts the desktop application. main sets up output, the run environment and the look and feel,
 * and scans the arguments for "-dev". It then builds an instance, whose constructor creates and
 * shows the LandFrame. AppOpt is then initialized with the frame's report. If AppOpt reports no
 * valid license, a warning dialog lists the limits that apply until a key is set.
 */
package ixdefen.main;

import javax.swing.UIManager;

import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.RunEnvironment;
import ixdefen.util.Util;

public class IxdeFen3D {
    private static boolean packFrame = false;
    private static final String APP_NAME="DM三次元チェックS";
    public IxdeFen3D(boolean isDevelop) {
        LandFrame frame=new LandFrame(isDevelop);
        //Validate frames that have preset sizes
        //Pack frames that have useful preferred size info,e.g.from their layout
        if(packFrame) frame.pack();
        else frame.validate();
        frame.setVisible(true);
        // AppOpt is initialized only after the frame exists, because it needs the report object
        // reached through the frame's mediator; isLicenseOK is asked only after that.
        AppOpt.initialize(frame.getAppmediator().getLandReport(),null);
        if(!AppOpt.isLicenseOK()) frame.showWarningDialog(APP_NAME,
            "【ライセンスについて】\n"+APP_NAME+"はシェアウェアです。\n"+
            "ライセンスキーが設定されるまで以下のような制限があります\n"+
            "    (1) 参照できるDMファイルはひとつです\n"+
            "    (2) [ツール]-[TIN作成]メニューでは、地図データ全体の８０％程度の領域でTINを作成します\n"+
            "    (2) [ツール]-[地形チェック]メニューもTIN作成と同じ領域をチェックします\n"+
            "[ヘルプ]-[ライセンス]メニューでライセンスを設定してください");
    }
    //Main method
    public static void main(String[] args) {
        // Error output is sent to standard output, so stack traces such as the one printed below
        // appear in the same stream as the normal log lines.
        System.setErr(System.out);
        Chk.setDestination(System.out);
        RunEnvironment.initailize(APP_NAME,args);
        AppOpt.setOptKeyType(12);
        try {
            // The look and feel must be set before any frame is built for the frame to use it; if
            // setting it fails, the trace is printed and start-up goes on with the default.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }catch(Exception ignore) {
          ignore.printStackTrace();
        }
        Util.getLK(12,false,Util.getAK(12,false,Util.getHostName()));

        boolean isDevelop=false;
        for(int i=0;i<args.length;i++) {
            // Only an exact "-dev" argument turns on develop mode, and it may appear anywhere in
            // the argument list.
            if(args[i].compareTo("-dev")==0) {
                System.out.println("IxdeFen3D::main isDevelop set true");
                isDevelop=true;
            }
        }
        new IxdeFen3D(isDevelop);
    }

    private static void printSystem() {
      System.out.println("IxdeFen3D::printSystem java.version=("+
          System.getProperty("java.version")+")");
      System.out.println("IxdeFen3D::printSystem java.specification.version=("+
          System.getProperty("java.specification.version")+")");
      System.out.println("IxdeFen3D::printSystem java.vm.version=("+
          System.getProperty("java.vm.version")+")");
      // Package.getPackage returns null when no class loader has defined that package yet, and
      // that case prints "null j3d".
      Package jPack=Package.getPackage("javax.media.j3d");
      if(jPack!=null) {
        System.out.println("IxdeFen3D::printSystem j3d spec version=("+
                           jPack.getSpecificationVersion()+")");
      }else {
        System.out.println("IxdeFen3D::printSystem null j3d");
      }
    }
}
