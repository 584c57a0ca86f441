/*
 * Starts a Swing desktop application with option key type 10 and no licence check. main sets up
 * the runtime, key type, look and feel and -dev flag. The constructor shows a LandFrame, then
 * rebuilds its title to insert one optional converter notice.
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

public class WelraTro3D_DM_F {

    static private final String APP_NAME = "DM三次元ビューF";
    static private final String APP_VERSION = "8.2.4";
    /**
     * packFrame is false, so the constructor always takes the validate branch instead of packing.
     */
    private final int releaseDate = 20251225;
    private final boolean packFrame = false;

    public WelraTro3D_DM_F(boolean isDevelop) {
        LandFrame frame = new LandFrame(isDevelop);

        String title = APP_NAME + " " + APP_VERSION;
        title += " サンプル開発元";
        frame.setTitle(title);

        if (packFrame) {
            frame.pack();
        } else {
            frame.validate();
        }
        frame.setVisible(true);

        AppMediator appmediator = frame.getAppmediator();
        LandReport report = appmediator.getLandReport();
        // The title is rebuilt from scratch so the option text can sit before the trailing suffix,
        // which is appended again below.
        title = APP_NAME + " " + APP_VERSION;

        // When the option is on, the report panel is raised and the notice is written with a
        // separator after it.
        if (OptOpt.option_nais21_co_jp()) {
            title += " + DM->DXFコンバーター[サンプル企業D様オプション]";
            appmediator.popReportPanel();
            report.report(Reportable.REPORT, "DM->DXFコンバーター[サンプル企業D様オプション]");
            report.report(Reportable.SEPARATOR, "");
        }
        title += " サンプル開発元";
        frame.setTitle(title);
    }

    public static void main(String[] args) {
        System.setErr(System.out);

        RunEnvironment.initailize(APP_NAME, APP_VERSION, args);
        // A java.lang.Error from setting the key type is only printed, and startup continues.
        try {
            // 10 is the option key type of this application
            AppOpt.setOptKeyType(10);
        } catch (java.lang.Error err) {
            err.printStackTrace();
        }

        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        boolean isDevelop = false;

        for (int i = 0; i < args.length; i++) {
            if (args[i].compareTo("-dev") == 0) {
                Chk.wrt("WelraTro3D_DM_F::main " + "isDevelop set true");
                isDevelop = true;
            }
        }
        if (isDevelop) {
            Chk.setDestination(System.out);
        }

        try {
            new WelraTro3D_DM_F(isDevelop);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
