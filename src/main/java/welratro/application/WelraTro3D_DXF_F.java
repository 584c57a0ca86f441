/*
 * Starts a desktop viewer. main sends error output to standard output, sets up the run environment
 * and the key type, switches to the system look and feel, and reads a -dev flag. It then builds
 * the object whose constructor titles and shows the main frame. For each option that OptOpt
 * reports as enabled, the constructor extends the frame title and writes a short notice to the
 * report panel. No license or native setup is called on this path.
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

/**
 *
 * DXF三次元ビューF製品版
 */
public class WelraTro3D_DXF_F {
	private static final String APP_NAME="DXF三次元ビューF";
	private static final String APP_VERSION="8.1.0";
	private static final int releaseDate= 20160317;  // yyyyMMdd以外を指定しないこと


    private static final boolean FACK_FRAME = false;

    //コンストラクタ
    public WelraTro3D_DXF_F( boolean isDevelop) {


        LandFrame lf= new LandFrame(isDevelop); // LandFrameを生成して、基本的なタイトル表示をする
        // The title starts as the name, a space, the version and a fixed suffix, and the option
        // blocks below append to this string.
        String theTitle=APP_NAME +" "+APP_VERSION + " エグザンプル社";
        lf.setTitle( theTitle);

        lf.validate();

        lf.setVisible(true); // 生成済みのLandFrameを表示
        AppMediator appmediator=lf.getAppmediator();  // LandFrameからAppMediatorを得てLandReportを取得する
        LandReport landReport=appmediator.getLandReport();

        // 商品ごとの追加情報表示
        if (OptOpt.optionSindoboku()){
            theTitle=  theTitle + " + サンプル工業(DXF⇒NIFコンバータオプション)";
            lf.setTitle(theTitle);
            // Each option block opens the report panel before writing its notice lines and ends
            // its notice with a separator entry.
            appmediator.popReportPanel();
            landReport.report(Reportable.REPORT, "サンプル工業(DXF⇒NIFコンバータオプション)");
            landReport.report(Reportable.SEPARATOR, "");
        }

        if (OptOpt.optionFukkenCoJp()){
            // This is built from theTitle, so when both options are on, the frame shows both
            // suffixes; theTitle itself is left unchanged here.
            String theTitle2=  theTitle + " + テスト企画オプション";
            lf.setTitle(theTitle2);
            appmediator.popReportPanel();
            landReport.report(Reportable.REPORT, "テスト企画オプション");
            landReport.report(Reportable.REPORT, "　「ファイル」「DXFから浸食・堆積CSV」");
            landReport.report(Reportable.REPORT, "　「ファイル」「図郭線等のDXFを作成」");
            landReport.report(Reportable.SEPARATOR, "");
        }

    }

    /** アプリケーション を呼び出すためのメイン 処理  */
    public static void main(String[] args) {
        // From here on, every stack trace printed below goes to standard output.
        System.setErr(System.out);
        RunEnvironment.initailize(WelraTro3D_DXF_F.APP_NAME, WelraTro3D_DXF_F.APP_VERSION, args);
        try{
            AppOpt.setOptKeyType(14 ); // キー種別を設定
        }
        catch(Error err){
            err.printStackTrace();
        }

        try {  // ＜GUI利用のソース＞ LookAndFeel の変更（ここから）
            UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName());// システム依存のL&F
        } catch (Exception exception) {
            exception.printStackTrace();
        }   // LookAndFeel の変更（ここまで）

        boolean isDevelop=false;
        for ( int i=0; i<args.length; i++ ){
            // Only an exact "-dev" argument turns on develop mode, and a repeated flag has no
            // further effect.
            if ( args[i].compareTo("-dev")==0){
                Chk.wrt("WelraTro3D_DXF_F::main isDevelop set true");
                isDevelop=true;
            }
        }
        if (isDevelop ) {
            Chk.setDestination( System.out );
        }

        try {
            WelraTro3D_DXF_F gc3df = new WelraTro3D_DXF_F( isDevelop);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
