/*
 * Starts the licensed 3D tool with key type 19, following the same launch order as the other
 * launchers. Error output is redirected and the environment and native support are set up first.
 * Then come the key type, an initial license pass and the look and feel, followed by the -dev
 * check. The constructor shows the frame, re-initialises the license with the frame's LandReport,
 * labels the title as product or trial, and warns on trial. For licensed copies it then lists any
 * update messages between separators. The code 19 appears in four calls that should change
 * together.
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

/**
 * GC3D製品版
 */
public class WelraTro3D_GC3D_PRO {
    private static final String APP_NAME="GC3D-Pro";
    private static final String APP_VERSION="8.2.132";
    private static final int RELEASE_DATE= 20250906;  // yyyyMMdd以外を指定しないこと

    private static final boolean PACK_FRAME = false;

       //コンストラクタ

    public WelraTro3D_GC3D_PRO( boolean isDevelop) {

        // The frame must exist before the second license pass, because that pass reports to the
        // frame's LandReport.
        LandFrame lf= new LandFrame(isDevelop); // LandFrameを生成して、アプリの基本的なタイトル表示をする
        String theTitle=APP_NAME +" "+ APP_VERSION;
        lf.setTitle( theTitle);
        lf.validate();
        lf.setVisible(true); // 生成済みのLandFrameを表示
        // アプリごとのライセンス初期化
        AppLic.initialize(19, RELEASE_DATE,lf.getAppmediator().getLandReport());

        // subTitle is assigned on both branches, so it needs no initial value.
        String subTitle; // 製品版か試用版か
        if (AppOpt.isLicenseOK())
            subTitle=" (製品版";
        else {
            subTitle=" (試用版";
            lf.showWarningDialog("GC3D-Pro","【ライセンスについて】\nライセンスキーが設定されるまでいくつかの制限があります");
        }
        // A licensed run shows the name, a space, 8.2.132, then " (製品版） ".
        lf.setTitle(theTitle + subTitle+"） ");

        // メッセージ画面の表示
        AppMediator appmediator=lf.getAppmediator();  // LandFrameからAppMediatorを得てLandReportを取得する
        LandReport landReport=appmediator.getLandReport();
        // Both conditions are required; canMessageUpdate is consulted only when the license check
        // passes.
        if ( AppOpt.isLicenseOK() && ValidLic.canMessageUpdate(RELEASE_DATE)){ // 製品版でかつアップデートメッセージが必要な場合
            ArrayList al=VersionInfo.getUpdateMessage(19,RELEASE_DATE);
            if (al != null && al.size()>0){ // 内容があれば表示する
                appmediator.popReportPanel();
                landReport.report(Reportable.SEPARATOR, "");
                // Each entry is cast to String before it is reported.
                for ( int i=0; i<al.size();i++){ // すべて表示する
                    landReport.report(Reportable.REPORT, (String)al.get(i));
                }
                landReport.report(Reportable.SEPARATOR, "");
            }
        }
    }

    //メイン関数。ここからアプリケーションが起動する。
    public static void main(String[] args) {
        // 標準エラーを標準出力に向ける
        System.setErr(System.out);

        // This is called before any other setup, with the name and version used for the title.
        RunEnvironment.initailize(WelraTro3D_GC3D_PRO.APP_NAME, WelraTro3D_GC3D_PRO.APP_VERSION, args);

        Native.initialize();  // 起動直後JNI設定
        try{
            // キー種別を設定
            AppOpt.setOptKeyType(19);
        }
        catch(Error err){
            err.printStackTrace();
        }

        // This runs before the frame exists, so output goes to a SimpleReport; the constructor
        // repeats it once the frame is shown.
        AppLic.initialize(19, RELEASE_DATE,new SimpleReport()); // LandFrame生成前なのでSimpleReport

        try {  // LookAndFeel の変更（ここから）
            UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName());// システム依存のL&F
        } catch (Exception exception) {
            exception.printStackTrace();
        }   // LookAndFeel の変更（ここまで）

        boolean isDevelop=false;
        for ( int i=0; i<args.length; i++ ){
            // Only an exact "-dev" match turns on develop mode.
            if ( args[i].compareTo("-dev")==0){
                Chk.wrt("WelraTro3D_GC3D_PRO::main isDevelop set true");
                isDevelop=true;
            }
        }
        if (isDevelop ) {
            Chk.setDestination( System.out );
        }

        try {
            WelraTro3D_GC3D_PRO gc3d = new WelraTro3D_GC3D_PRO( isDevelop);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
