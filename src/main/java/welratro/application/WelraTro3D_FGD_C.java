/*
 * Starts a map data creation and checking tool with key type 17. main redirects error output,
 * initialises the run environment and native support, and sets the key type and an initial license
 * state. It applies the system look and feel, reads -dev, and sets a map tolerance of 0.001 on
 * both axes before the frame is built. The constructor shows the frame and re-initialises the
 * license against the frame's LandReport. It then builds a title suffix from the edition and any
 * enabled options, posting an option notice to the report panel. Licensed copies finally list any
 * update messages.
 */
package welratro.application;

import java.util.ArrayList;

import javax.swing.UIManager;

import ixdefen.geometry.Geom2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppLic;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.Native;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.SimpleReport;
import ixdefen.util.ValidLic;
import ixdefen.util.VersionInfo;

/**
 *
 * 基盤地図情報作成検査ツール製品版
 */
public class WelraTro3D_FGD_C {
	private static final String APP_NAME = "基盤地図情報作成検査ツール";
	private static final String APP_VERSION = "8.0.0";
	private static final int RELEASE_DATE = 20140910;  // yyyyMMdd以外を指定しないこと

    private static final boolean PACK_FRAME = false;

       //コンストラクタ

    public WelraTro3D_FGD_C( boolean isDevelop) {


        LandFrame lf= new LandFrame(isDevelop); // LandFrameを生成して、基本的なタイトル表示をする
        String theTitle=APP_NAME +" "+ APP_VERSION;
        lf.setTitle( theTitle);
        lf.validate();
        lf.setVisible(true); // 生成済みのLandFrameを表示
        // アプリごとのライセンス初期化
        AppLic.initialize(17, RELEASE_DATE,lf.getAppmediator().getLandReport());

        // postTitle collects the edition label and then every option suffix; the closing bracket
        // is added only once, when the title is set.
        String postTitle=" ";
        if (AppOpt.isLicenseOK()){
            postTitle=" (標準版";
        }
        else {
            postTitle=" (試用版";
            // The trial warning spells out the limits and points the user to the help menu for
            // entering a key.
            lf.showWarningDialog(APP_NAME, "【ライセンスについて】\nライセンスキーが設定されるまでいくつかの制限があります。\n"
                    + "\t(1)ファイル保存で一部のデータしか保存しません\n"
                    + "\t(2)検査結果のリストアップで一部のデータしか表示しません\n"
                    + "[ヘルプ]-[ライセンス]メニューでライセンスキーを設定してください。");
        }
        // Option 4 under key type 17 only lengthens the title and writes no report entry.
        if (OptOpt.hasOption(17, 4)){ // 電子国土地図情報とシェープファイルとの変換オプション
            postTitle = postTitle + " + 電子国土地図情報(NTI)とシェープファイルとの変換オプション";
        }

        // This option both extends the title and writes the menu entry it enables to the report
        // panel; appmediator and landReport here are local to this block.
        if (OptOpt.optionMakigusa()){
            postTitle = postTitle + " + シェープ論理一貫性検査";
            AppMediator appmediator=lf.getAppmediator();  // LandFrameからAppMediatorを得てLandReportを取得する
            LandReport landReport=appmediator.getLandReport();
            appmediator.popReportPanel();

            landReport.report(Reportable.REPORT, "デモ技研オプション"+"\n"
                    +"  (1) [チェック]-[シェープ論理一貫性検査]");
            landReport.report(Reportable.SEPARATOR, "");
        }
        // With a license and both options, the title reads the name, a space, 8.0.0, then " (標準版",
        // both option suffixes, "）" and a space.
        lf.setTitle(theTitle + postTitle + "）" + " ");


        AppMediator appmediator=lf.getAppmediator();  // 通常のメッセージの基本表示先はAppMediator経由でLandReport
        LandReport landReport=appmediator.getLandReport();
        // Update messages require a valid license and canMessageUpdate's approval for
        // RELEASE_DATE; a null or empty list is skipped.
        if ( AppOpt.isLicenseOK()
                && ValidLic.canMessageUpdate(RELEASE_DATE)
        ){ // 製品版でかつアップデートメッセージが必要な場合
            ArrayList al=VersionInfo.getUpdateMessage(17,RELEASE_DATE);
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
        // 標準エラーを標準出力に向ける
        System.setErr(System.out);
        RunEnvironment.initailize(APP_NAME, APP_VERSION, args);
        // 起動直後JNI設定
        Native.initialize();
        try{// キー種別を設定
            AppOpt.setOptKeyType(17 );
        }
        catch(Error err){
            err.printStackTrace();
        }
        // The first license pass reports to a SimpleReport because no frame exists yet.
        AppLic.initialize(17, RELEASE_DATE,new SimpleReport());  // LandFrame生成前なのでSimpleReport
        try {  // LookAndFeel の変更（ここから）
            UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName());// システム依存のL&F
        } catch (Exception exception) {
            exception.printStackTrace();
        }   // LookAndFeel の変更（ここまで）

        boolean isDevelop=false;
        for ( int i=0; i<args.length; i++ ){
            // Only an exact "-dev" argument matches.
            if ( args[i].compareTo("-dev")==0){
                Chk.wrt("WelraTro3D_FGD_C::main isDevelop set true");
                isDevelop=true;
            }
        }
        if (isDevelop ) {
            Chk.setDestination( System.out );
        }

         Chk.wrt("WelraTro3D_FGD_C::main set map tolerance 0.001");
        // The tolerance is set before the frame is constructed, so it is in place for everything
        // the frame does.
        Geom2d.setMapTolerance(0.001,0.001);


        try {
            WelraTro3D_FGD_C gc3d = new WelraTro3D_FGD_C( isDevelop);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
