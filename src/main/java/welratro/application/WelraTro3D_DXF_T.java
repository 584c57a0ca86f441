/*
 * Starts the DXF tool with key type 16. main redirects error output and initialises the run
 * environment and native support. It sets the key type and a first license state reporting to a
 * SimpleReport, then applies the system look and feel and reads -dev. The constructor shows the
 * frame and repeats the license initialisation with the frame's LandReport. It then appends a
 * standard or trial edition label to the title, warning in a dialog on trial. Licensed copies also
 * list any update messages in the report panel. The code 16 recurs in four calls, so keep them in
 * step when changing it.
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
 * DXFツール製品版
 */
public class WelraTro3D_DXF_T {
	private static final String APP_NAME="DXFツール";
	private static final String APP_VERSION="8.2.9";
	private static final int RELEASE_DATE= 20260215;  // yyyyMMdd以外を指定しないこと

    private static final boolean PACK_FRAME = false;

    //コンストラクタ
    public WelraTro3D_DXF_T( boolean isDevelop) {

        // The frame is created and shown before licensing is re-initialised, so that step can
        // report to the frame's LandReport.
        LandFrame lf= new LandFrame(isDevelop);
        // LandFrameを生成して、基本的なタイトル表示をする
        String theTitle=APP_NAME +" "+ APP_VERSION;
        lf.setTitle( theTitle);
        lf.validate();
        lf.setVisible(true); // 生成済みのLandFrameを表示
        // アプリごとのライセンス初期化
        AppLic.initialize(16, RELEASE_DATE,lf.getAppmediator().getLandReport());

        String subTitle=" ";
        if (AppOpt.isLicenseOK())
            subTitle=" (標準版";
        else {
            subTitle=" (試用版";
            lf.showWarningDialog("DXFツール","【ライセンスについて】\nライセンスキーが設定されるまでいくつかの制限があります");
        }
        // For example, a licensed run gives the name, a space, 8.2.9, then " (標準版） ".
        theTitle = theTitle + subTitle + "） ";
        lf.setTitle(theTitle);

        // メッセージ画面の表示
        AppMediator appmediator=lf.getAppmediator();  // LandFrameからAppMediatorを得てLandReportを取得する
        LandReport landReport=appmediator.getLandReport();
        // Update messages are shown only when a license is valid and canMessageUpdate accepts
        // RELEASE_DATE.
        if ( AppOpt.isLicenseOK() && ValidLic.canMessageUpdate(RELEASE_DATE)){ // 製品版でかつアップデートメッセージが必要な場合
            ArrayList al=VersionInfo.getUpdateMessage(16,RELEASE_DATE);
            // A null or empty list writes nothing; otherwise the panel is opened and the entries
            // are framed by separators.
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
            AppOpt.setOptKeyType(16 );
        }
        catch(Error err){
            err.printStackTrace();
        }
        // This runs before any frame exists, hence the SimpleReport.
        AppLic.initialize(16, RELEASE_DATE,new SimpleReport());  // LandFrame生成前なのでSimpleReport
        try {  // LookAndFeel の変更（ここから）
            UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName());// システム依存のL&F
        } catch (Exception exception) {
            exception.printStackTrace();
        }   // LookAndFeel の変更（ここまで）

        boolean isDevelop=false;
        for ( int i=0; i<args.length; i++ ){
            // Only an exact "-dev" argument matches, and a repeated flag has no further effect.
            if ( args[i].compareTo("-dev")==0){
                Chk.wrt("WelraTro3D_DXF_T::main isDevelop set true");
                isDevelop=true;
            }
        }
        // Debug output is redirected only after the scan, so the flag message above is written
        // before the redirect.
        if (isDevelop ) {
            Chk.setDestination( System.out );
        }

        try {
            WelraTro3D_DXF_T gc3d = new WelraTro3D_DXF_T( isDevelop);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }




}
