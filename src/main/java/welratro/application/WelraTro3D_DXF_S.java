/*
 * Starts a licensed tool. main redirects error output, initialises the run environment and native
 * support, and sets key type 15. It records a first license state through a SimpleReport, applies
 * the system look and feel, and reads -dev. The constructor shows the frame and initialises the
 * license again against the frame's LandReport. It then marks the title as product or trial,
 * showing a warning dialog on trial, and for a licensed copy lists any update messages. The value
 * 15 appears in setOptKeyType, both AppLic.initialize calls and getUpdateMessage, so keep all four
 * in step when changing it.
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
 *
 * 縦横断ツール製品版
 */
public class WelraTro3D_DXF_S {
	private static final String APP_NAME="縦横断ツール";
	private static final String APP_VERSION="8.1.9";
	private static final int RELEASE_DATE= 20171011;  // yyyyMMdd以外を指定しないこと

    private static final boolean PACK_FRAME = false;

       //コンストラクタ

    public WelraTro3D_DXF_S( boolean isDevelop) {


        LandFrame lf= new LandFrame(isDevelop); // LandFrameを生成して、基本的なタイトル表示をする
        String theTitle=APP_NAME +" "+ APP_VERSION;
        lf.setTitle( theTitle);
        lf.validate();
        lf.setVisible(true); // 生成済みのLandFrameを表示
        // アプリごとのライセンス初期化
        AppLic.initialize(15, RELEASE_DATE,lf.getAppmediator().getLandReport());

        String postTitle=" ";
        // isLicenseOK is read after the frame-bound AppLic.initialize call above, so the edition
        // shown follows that call.
        if (AppOpt.isLicenseOK())
            postTitle=" (製品版";
        else {
            postTitle=" (試用版";
            lf.showWarningDialog("縦横断ツール","【ライセンスについて】\nライセンスキーが設定されるまでいくつかの制限があります");
        }
        // An unlicensed run shows the name, a space, 8.1.9, then " (試用版） ".
        lf.setTitle(theTitle + postTitle+"） ");
        // メッセージ画面の表示
        AppMediator appmediator=lf.getAppmediator();  // LandFrameからAppMediatorを得てLandReportを取得する
        LandReport landReport=appmediator.getLandReport();
        // Both checks must pass. A null or empty list then leaves the report panel untouched;
        // otherwise each entry, cast to String, is written between two separators.
        if ( AppOpt.isLicenseOK() && ValidLic.canMessageUpdate(RELEASE_DATE)){ // 製品版でかつアップデートメッセージが必要な場合
            ArrayList al=VersionInfo.getUpdateMessage(15,RELEASE_DATE);
            if (al != null && al.size()>0){ // 内容があれば
                appmediator.popReportPanel();
                landReport.report(Reportable.SEPARATOR, "");
                for ( int i=0; i<al.size();i++){ // すべて表示する
                    landReport.report(Reportable.REPORT, (String)al.get(i));
                }
                landReport.report(Reportable.SEPARATOR, "");
            }
        }
    }

    //メイン関数。ここからアプリケーションが起動する。
    public static void main(String[] args) {
        System.setErr(System.out);
        RunEnvironment.initailize(APP_NAME, APP_VERSION, args);
        // 起動直後JNI設定
        Native.initialize();
        try{// キー種別を設定
            AppOpt.setOptKeyType(15 );
        }
        catch(Error err){
            err.printStackTrace();
        }
        // The license state is set before the frame exists; the constructor repeats this with the
        // frame's report as the output target.
        AppLic.initialize(15, RELEASE_DATE,new SimpleReport());  // LandFrame生成前なのでSimpleReport
        try {  // LookAndFeel の変更（ここから）
            UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName());// システム依存のL&F
        } catch (Exception exception) {
            exception.printStackTrace();
        }   // LookAndFeel の変更（ここまで）

        boolean isDevelop=false;
        for ( int i=0; i<args.length; i++ ){
            // Only an exact "-dev" match counts, and repeats have no further effect.
            if ( args[i].compareTo("-dev")==0){
                Chk.wrt("WelraTro3D_DXF_S::main isDevelop set true");
                isDevelop=true;
            }
        }
        if (isDevelop ) {
            Chk.setDestination( System.out );
        }

        try {
            WelraTro3D_DXF_S gc3d = new WelraTro3D_DXF_S( isDevelop);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }




}
