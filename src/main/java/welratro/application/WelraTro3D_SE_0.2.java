package welratro.application;

import javax.swing.UIManager;

import ixdefen.geometry.Geom2d;
import ixdefen.util.AppLic;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.Native;
import ixdefen.util.RunEnvironment;
import ixdefen.util.SimpleReport;

public class WelraTro3D_SE_0 {

    /**
     * <pre>
     -------------------------------------------------------------- main
     응용 program의 entry point
     -------------------------------------------------------------- main
     </pre>
     */
    public static void main(String[] args) {
        // Routes stderr to stdout so stack traces and normal output share one console stream.
        System.setErr(System.out);
        switch (RunEnvironment.getJavaVersion()) {
            case 25: {
                // Banner is printed before initialization, and only on Java 25.
                processCommandPromputWindow25();
                String apiInfo = "GeoCoachSE25";
                String version = "25.0.1";
                RunEnvironment.initailize(apiInfo, version, args);
                break;
            }
            // Default has no break and falls into case 8, so every Java version other than 25 gets
            // the 8.x settings.
            default:
            case 8: {
                String apiInfo = "WelraTroSE";
                String version = "8.2.36";
                RunEnvironment.initailize(apiInfo, version, args);
            }
        }
        Native.initialize();
/*
		license 처리
*/
        try {
            AppOpt.setOptKeyType(44);
        } catch (Error error) {
            error.printStackTrace();
        }

        int maxDay = 20260911;
        AppLic.initialize(44, maxDay, new SimpleReport());

        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception error) {
            error.printStackTrace();
        }
        boolean develop = false;
        boolean envFlag = false;
        for (int ii = 0; ii < args.length; ii++) {
/*
			 * command option '-dev'에 대한 처리
			 */
            if (args[ii].compareTo("-dev") == 0) {
                Chk.wrt("WelraTro3D_SE_0::main isDevelop set true");
                develop = true;
            }
        }
        if (!envFlag) {
            // Counts only when the variable equals "true" ignoring case; unset or empty leaves it
            // false.
            String value = System.getenv("GEOCOACHSYSTEMS20041022");
            if ((value != null) && (value.length() > 0)
                    && (value.compareToIgnoreCase("true") == 0)) {
                envFlag = true;
            }
        }
        // Chk output is sent to stdout only in development mode.
        if (develop) {
            Chk.setDestination(System.out);
        }
        Chk.wrt("WelraTro3D_SE_0::main set map tolerance 0.001");
        // Set before construction so geometry built afterwards uses this tolerance.
        Geom2d.setMapTolerance(0.001, 0.001);
        try {
            new WelraTro3D_SE_0(develop, envFlag);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    private static void process0() {
        double[] arrayXD = {-2.5, -1.5, -0.5, 0.5, 1.5, 2.5};
        for (int ii = 0; ii < arrayXD.length; ii++) {
            // The cast truncates toward zero: -2.5 gives -2 and 2.5 gives 2.
            int valueI = (int) arrayXD[ii];
            Chk.wrt("WelraTro3D_SE_0::process0 ii=" + ii + " valD=" + arrayXD[ii]
                    + " valI=" + valueI);
        }
    }

    /**
     console window에 제품 정보를 출력한다.
     */
    private static void processCommandPromputWindow25() {
        String[] array0 = {
                "---------*---------*---------*---------*---------*---------*---------*---------",
                " *", //
                " * WelraTroSE25 version 25.0.1 (2026/10/01)",
                " *", //
                " * 有限会社サンプル・ソフト", //
                " * http://www.sample-soft.example/", //
                " * info@sample-soft.example",
                " *", //
                "---------*---------*---------*---------*---------*---------*---------*---------", //
        };
        for (int ii = 0; ii < array0.length; ii++) {
            System.out.println(array0[ii]);
        }
    }
}
