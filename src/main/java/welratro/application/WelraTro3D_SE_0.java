/*
 * Starts the desktop application. main prepares the runtime, licence and option key setup, the
 * look and feel and the geometry tolerance, then constructs this class, whose constructor builds
 * and shows the main LandFrame. The Java version that RunEnvironment reports picks one of two name
 * and version pairs: main uses them to initialise RunEnvironment, and the constructor uses them
 * for the window title. Once the frame is visible, the constructor walks a fixed sequence of
 * OptOpt checks. Each enabled option appends its label to a locally built title and writes a
 * heading, any tool lines and a separator to the frame's LandReport, after which the finished
 * title is applied once and any VersionInfo update messages are reported.
 */
package welratro.application;

import java.util.ArrayList;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppLic;
import ixdefen.util.AppOpt;
import ixdefen.util.OptOpt;
import ixdefen.util.RunEnvironment;
import ixdefen.util.VersionInfo;
import javax.swing.UIManager;
import ixdefen.geometry.Geom2d;
import ixdefen.util.Chk;
import ixdefen.util.Native;
import ixdefen.util.Reportable;
import ixdefen.util.SimpleReport;

/**
 * Holds no instance state, because every field and helper is static. main discards the instance it
 * creates, so constructing it matters only for what the constructor does to the frame and its
 * report.
 */
public class WelraTro3D_SE_0 {

	/**
	 * Used only when the Java version is not 25. Paired with APP_VERSION_00, it gives the base
	 * title "WelraTroSE 8.2.36".
	 */
	private static final String APP_NAME_00 = "WelraTroSE";
    /**
     * Used only when the Java version is exactly 25. Paired with APP_VERSION_25, it gives
     * "WelraTroSE25 25.0.1".
     */
    private static final String APP_NAME_25 = "GeoCoachSE25";

    /**
     * Version text placed after APP_NAME_00 and one space in the title on every Java version
     * except 25. main passes its own literal with the same text to RunEnvironment, so editing this
     * constant does not change that call.
     */
    private static final String APP_VERSION_00 = "8.2.36";
    /**
     * Version text used in the title only when the Java version is exactly 25. main passes a
     * separate literal with equal text to RunEnvironment, so the two are not linked by the
     * compiler.
     */
    private static final String APP_VERSION_25 = "25.0.1";

    /**
     * Passed unchanged to AppLic.initialize and VersionInfo.getUpdateMessage in the constructor,
     * each time together with the value 44. main gives AppLic a local literal of the same value
     * rather than this constant.
     */
    private static final int RELEASE_DATE = 20260911;
	
	private static final boolean PACK_FRAME = false;

	/**
	 * Construct the application
	 */
	public WelraTro3D_SE_0(boolean isAppSE, boolean isexit) {
		
		// The frame is built before any title is known. Its first two arguments are exactly the
		// develop and environment flags computed in main, and nothing else in this constructor
		// reads them again.
		LandFrame landFrame = new LandFrame(isAppSE, isexit, false);
		// Declared outside the switch so the base text chosen there can seed the title that the
		// option checks extend further down.
		String landFrameTitle = null;
		// Only a version of exactly 25 takes the first branch. Every other value falls to the
		// default pair, including versions above 25.
		switch(RunEnvironment.getJavaVersion()) {
            case 25: {
                // Sets a provisional title so the frame has one before it becomes visible. The
                // full title with edition and option labels is applied only after all option
                // checks have run.
                landFrameTitle = APP_NAME_25 + " " + APP_VERSION_25;
                landFrame.setTitle(landFrameTitle);
                break;
            }
            default: {
                // Example: on Java 8 or 21 this gives APP_NAME_00, a single space and
                // APP_VERSION_00, and that text stays on the frame until the final setTitle.
                landFrameTitle = APP_NAME_00 + " " + APP_VERSION_00;
                landFrame.setTitle(landFrameTitle);
                break;
            }

        }
		
		//-----ソフトウェアの作成/初期化
		landFrame.validate();

		//-----ソフトウェアの作成/画面に表示する
		landFrame.setVisible(true);

		//-----各種オプション対応
		AppMediator appmediator = landFrame.getAppmediator();
		// Both objects are reached through the frame, so they exist only after the LandFrame has
		// been constructed. Every report call below writes through this one LandReport, and every
		// popReportPanel goes through this one mediator, on a frame that setVisible(true) has
		// already shown.
		LandReport  landReport  = appmediator.getLandReport();

		//ライセンス確認(バージョン)
		AppLic.initialize(
			44,
			RELEASE_DATE,
			landReport);

		//画面タイトルの版を設定する
		String title = landFrameTitle;
		// Read after both AppLic.initialize calls: the one in main with a SimpleReport and the one
		// just above with the frame's LandReport. A true result appends the first edition label
		// and false the second, so exactly one of them follows the base title.
		if(AppOpt.isLicenseOK()) {
			// Opens the bracket that stays open through every option label and is closed only by
			// the suffix in the final setTitle call, so option text always lands inside it. For
			// example, on Java 25 with a licence it starts "WelraTroSE25 25.0.1 (製品版 + ...".
			title = title + " (製品版";
		}else {
			// Taken when the licence check is false. The option checks below still run because
			// they consult OptOpt, not AppOpt, so option labels can follow this edition label as
			// well.
			title = title + " (ビューア";
		}

		//オプション(採用)の表示を生成する
		if (OptOpt.optionNikkoct()) {
			// Worked example: with a licence, a Java version other than 25, and this option and
			// the optionAerotech option both enabled, title becomes base name, version, the
			// licensed edition label, " + " and this label, then " + " and the later label. The
			// closing suffix is added only at the final setTitle.
			title = title + " + XMLからシェープファイルへ変換[アルファ社]";
			// Runs once for each enabled option, before that option's lines. With three options
			// enabled it runs three times, and with none enabled the option section never calls
			// it.
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "XMLからシェープファイルへ変換[アルファ社]");
			// The SEPARATOR entry carries an empty string and closes this option's group, so the
			// next enabled option's REPORT lines start after a separator instead of running
			// straight on from these.
			landReport.report(Reportable.SEPARATOR, "");
		}
		// Same pattern as above. The report heading is the title label without the leading " + ",
		// so the window title and the report name this option with the same text.
		if (OptOpt.option_iwate_nss_kk()) {
			title = title + " + XMLからシェープファイルへ変換[ベータ社岩手復興事務所]";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "XMLからシェープファイルへ変換[ベータ社岩手復興事務所]");
			landReport.report(Reportable.SEPARATOR, "");
		}
		// Several blocks name the same conversion for different holders. Each appends its own
		// label, so enabling two of them lists the conversion twice in the title, once per label.
		if (OptOpt.option_aozora_chousashi()) {
			title = title + " + 法務局の地図XMLをシェープファイルに変換[ガンマ社]";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "法務局の地図XMLをシェープファイルに変換[ガンマ社]");
			landReport.report(Reportable.SEPARATOR, "");
		}
		if (OptOpt.option_techno_tohoku_co_jp()) {
			title = title + " + 法務局の地図XMLをシェープファイルに変換[デルタ社]";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "法務局の地図XMLをシェープファイルに変換[デルタ社]");
			landReport.report(Reportable.SEPARATOR, "");
		}
		if (OptOpt.option_ai_line_co_jp()) {
			title = title + " + 法務局の地図XMLをシェープファイルに変換[イプシロン社]";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "法務局の地図XMLをシェープファイルに変換[イプシロン社]");
			landReport.report(Reportable.SEPARATOR, "");
		}
		if (OptOpt.option_nss_kk_fukushima()) {
			title = title + " + 法務局の地図XMLをシェープファイルに変換[ベータ社福島支店]";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "法務局の地図XMLをシェープファイルに変換[ベータ社福島支店]");
			landReport.report(Reportable.SEPARATOR, "");
		}
		if (OptOpt.optionSurveyCoJp()) {
			title = title + " + 法務局の地図XMLをシェープファイルに変換[ゼータ社]";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "法務局の地図XMLをシェープファイルに変換[ゼータ社]");
			landReport.report(Reportable.SEPARATOR, "");
		}
		if (OptOpt.option_shinrin_pref_shimane_lg_jp()) {
			title = title + " + 法務局の地図XMLをシェープファイルに変換[甲県農林水産部森林整備課]";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "法務局の地図XMLをシェープファイルに変換[甲県農林水産部森林整備課]");
			landReport.report(Reportable.SEPARATOR, "");
		}
		// Long labels are appended in full. Nothing here shortens or wraps the title, so each
		// enabled option adds the whole length of its label to it.
		if (OptOpt.option_pasco_20140627()) {
			title = title + " + 法務局の地図XMLをシェープファイルに変換[エータ社 中央事業部 技術センター 防災技術部 森林情報課 専用オプション]";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "法務局の地図XMLをシェープファイルに変換[エータ社 中央事業部 技術センター 防災技術部 森林情報課 専用オプション]");
			landReport.report(Reportable.SEPARATOR, "");
		}
		if (OptOpt.option_kk_grp_20140821()) {
			title = title + " + 法務局の地図XMLをシェープファイルに変換[シータ社 東日本事業本部 空間情報基盤技術部 基盤情報グループ 専用オプション]";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "法務局の地図XMLをシェープファイルに変換[シータ社 東日本事業本部 空間情報基盤技術部 基盤情報グループ 専用オプション]");
			landReport.report(Reportable.SEPARATOR, "");
		}
		if (OptOpt.option_sanyu_con_20140901()) {
			title = title + " + 法務局の地図XMLをシェープファイルに変換[イオタ社 東京支社 技術部 技術課 専用オプション]";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "法務局の地図XMLをシェープファイルに変換[イオタ社 東京支社 技術部 技術課 専用オプション]");
			landReport.report(Reportable.SEPARATOR, "");
		}
		if (OptOpt.option_hiroki_hatsuo_20140916()) {
			title = title + " + 法務局の地図XMLをシェープファイルに変換[土地家屋調査士 甲野太郎様 専用オプション]";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "法務局の地図XMLをシェープファイルに変換[土地家屋調査士 甲野太郎様 専用オプション]");
			landReport.report(Reportable.SEPARATOR, "");
		}
		// The checks run in the order written, not in any order derived from the OptOpt method
		// names, so a label's place in the title comes only from where its block sits in this
		// constructor.
		if (OptOpt.option_kochi_prefecture_20150306()) {
			title = title + " + 法務局の地図XMLをシェープファイルに変換[乙県林業振興・環境部 森づくり推進課 専用オプション]";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "法務局の地図XMLをシェープファイルに変換[乙県林業振興・環境部 森づくり推進課 専用オプション]");
			landReport.report(Reportable.SEPARATOR, "");
		}
		if (OptOpt.option_hiroshima_prefecture_20150525()) {
			title = title + " + 法務局の地図XMLをシェープファイルに変換[丙県農林水産局 林業課 専用オプション]";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "法務局の地図XMLをシェープファイルに変換[丙県農林水産局 林業課 専用オプション]");
			landReport.report(Reportable.SEPARATOR, "");
		}
		if (OptOpt.option_hokkaido_prefecture_20150828()) {
			title = title + " + 法務局の地図XMLをシェープファイルに変換[丁県水産林務部林務局森林計画課 専用オプション]";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "法務局の地図XMLをシェープファイルに変換[丁県水産林務部林務局森林計画課 専用オプション]");
			landReport.report(Reportable.SEPARATOR, "");
		}
		// The full-width parentheses inside this label are ordinary characters of the string. They
		// are separate from the half-width bracket opened by the edition label and from the suffix
		// that closes it at the end.
		if (OptOpt.option_dokairen_okinawa_20150919()) {
			title = title + " + 法務局の地図XMLをシェープファイルに変換（戊県土地改良事業団体連合会総務部会員支援課水土里情報企画班専用オプション）";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "法務局の地図XMLをシェープファイルに変換（戊県土地改良事業団体連合会総務部会員支援課水土里情報企画班専用オプション）");
			landReport.report(Reportable.SEPARATOR, "");
		}
		if (OptOpt.option_asahi_con_20160114()) {
			title = title + " + 法務局の地図XMLをシェープファイルに変換（カッパ社専用オプション）";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "法務局の地図XMLをシェープファイルに変換（カッパ社専用オプション）");
			landReport.report(Reportable.SEPARATOR, "");
		}
		if (OptOpt.option_nagano_prefecture_20151013()) {
			title = title + " + 法務局の地図XMLをシェープファイルに変換（己県林務部森林政策課森林計画係専用オプション）";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "法務局の地図XMLをシェープファイルに変換（己県林務部森林政策課森林計画係専用オプション）");
			landReport.report(Reportable.SEPARATOR, "");
		}


		// The blank lines around this check have no effect. Its position alone fixes where its
		// label falls in the title relative to the checks before and after it.
		if (OptOpt.optionAerotech()) {
			title = title + " + 航空レーザからのデータ処理(差分)[ラムダ社専用オプション]";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "航空レーザからのデータ処理(差分)[ラムダ社専用オプション]");
			landReport.report(Reportable.SEPARATOR, "");
		}

		
		// From here on, most blocks write a heading followed by several tool lines. Each line is
		// its own REPORT call, so the report receives them as separate entries in call order,
		// still followed by a single SEPARATOR.
		if (OptOpt.option_fukken_co_jp_20160723()) {
			title = title + " + ミュー社　本社事業部　空間情報部　情報技術課　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "ミュー社　本社事業部　空間情報部　情報技術課　専用オプション");
			landReport.report(Reportable.REPORT, "　DXFの等高線を間引く http://www.vendor.example/help/DXFCullContour0Dialog.pdf");
			// The dashed text is sent as a REPORT entry, not a SEPARATOR, so it divides tool lines
			// inside this option's group while the SEPARATOR at the end still marks the group
			// boundary.
			landReport.report(Reportable.REPORT, "　-----");
			landReport.report(Reportable.REPORT, "　CSVからTIN作成 http://www.vendor.example/help/CSVToTinTxt0Dialog.pdf");
			landReport.report(Reportable.REPORT, "　簡易フィルタリング(TIN参照) http://www.vendor.example/help/CSVToFilteringCsv1Dialog.pdf");
			landReport.report(Reportable.REPORT, "　LASをCSVに変換(RGB等も) http://www.vendor.example/help/LASConvertToCsvAttr0Dialog.pdf");
			landReport.report(Reportable.REPORT, "　-----");
			landReport.report(Reportable.REPORT, "　TIN(.txt)からTIFF(標高)　http://www.vendor.example/help/TINTxtToTifElev0Dialog.pdf");
			landReport.report(Reportable.REPORT, "　グリッドからTIFF(標高)へ変換　http://www.vendor.example/help/CSVGridToTifElev0Dialog.pdf");
			landReport.report(Reportable.REPORT, "　TIFF(標高)から盛土の範囲と高さ http://www.vendor.example/help/TIFFElevToEmbankment0Dialog.pdf");
			landReport.report(Reportable.REPORT, "　-----");
			landReport.report(Reportable.REPORT, "　DXFの等高線を三次元化(標高点を参照)　https://www.vendor.example/help/DXFTo3DContour0Dialog.pdf");
			landReport.report(Reportable.REPORT, "　DXFの等高線をレイヤ分け　https://www.vendor.example/help/DXFLayeringContour0Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		// Checks whose names share a prefix but differ in suffix are separate options in OptOpt,
		// each with its own block. Enabling both appends both labels and writes both groups.
		if (OptOpt.option_fukken_co_jp_20161212()) {
			title = title + " + ミュー社　砂防基礎調査プロジェクト室　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "ミュー社　河川砂防部　砂防技術課　専用オプション");
			landReport.report(Reportable.REPORT, "　TIN(.txt)から等高線作成　http://www.vendor.example/help/LaserTinToContourDialog.pdf");
			landReport.report(Reportable.REPORT, "　TIN(.txt)から傾斜別輪郭線作成　http://www.vendor.example/help/TINTxtToShp2Dialog.pdf");
			landReport.report(Reportable.REPORT, "　DXFからTIN作成(レイヤ指定)　http://www.vendor.example/help/DXFCreateTinLayerDialog.pdf");
			landReport.report(Reportable.REPORT, "　CSVとCSVをマージ　http://www.vendor.example/help/CSVCsvToCsv2Dialog.pdf");
			landReport.report(Reportable.REPORT, "　CSVから図郭別TIN作成　http://www.vendor.example/help/CSVToSheetTin0Dialog.pdf");
			landReport.report(Reportable.REPORT, "　数値標高モデルからTIN作成　http://www.vendor.example/help/FGDDem2XyTinDialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_fukken_co_jp_20190201()) {
			title = title + " + ミュー社　空間情報部　情報補償課　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "ミュー社　空間情報部　情報補償課　専用オプション");
			landReport.report(Reportable.REPORT, "〇  シェープにフィールドを追加(表層地盤)　http://www.vendor.example/help/SHPAddField00Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  シェープのポリゴンとポリゴンの重なり2　http://www.vendor.example/help/SHPBoolIntersection2Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  CSVをポイントのシェープに変換(浸水)　http://www.vendor.example/help/CSVCsvToPointShp2Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  ...");
			landReport.report(Reportable.SEPARATOR, "");
		}

		// The title label here names one conversion while the report lists two tool entries under
		// the heading. Title text and report text are independent literals, so they need not
		// match.
		if (OptOpt.option_ibaraki_prefecture_20151013()) {
			title = title + " + NIF2(.dat)をシェープに変換（庚県農林水産部林政課計画グループ専用オプション）";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "庚県農林水産部林政課計画グループ専用オプション");
			landReport.report(Reportable.REPORT, "〇  法務局の地図XMLをシェープファイルに変換");
			landReport.report(Reportable.REPORT, "〇  NIF2(.dat)をシェープに変換");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_kanko_cityis_co_jp_20161026()) {
			title = title + " + 地形のLandXML作成（ニュー社　技術本部　基盤情報技術部　評価用ライセンス）";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "地形のLandXML作成（ニュー社　技術本部　基盤情報技術部　評価用ライセンス）");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_nakano_gijyutsu_co_jp_20161116()) {
			title = title + " + クサイ社　空間技術部　地理空間情報課　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "クサイ社　空間技術部　地理空間情報課　専用オプション");
			landReport.report(Reportable.REPORT, "〇  TIN(.txt)からグリッド(.txt)　http://www.vendor.example/help/TINTxtToGridTxt0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  CSVから図郭別TIN作成　http://www.vendor.example/help/CSVToSheetTin0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  TIN(.txt)から等高線作成　http://www.vendor.example/help/LaserTinToContourDialog.pdf");
			landReport.report(Reportable.REPORT, "〇  グリッドからTIFF(標高)へ変換　http://www.vendor.example/help/CSVGridToTifElev0Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}
		
		// Example: with only this option enabled and no licence, the final title is base name,
		// version, the second edition label, " + " and this label, then the closing suffix.
		if (OptOpt.optionAym()) {
			title = title + " + オミクロン社　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "オミクロン社　専用オプション");
			landReport.report(Reportable.REPORT, "　重複したエンティティを削除　http://www.vendor.example/help/DXFDeleteOverlapEntityDialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		
		//-----オプション関連
		if (OptOpt.option_saitama_pref_20170208a()) {
			title = title + " + 辛県農林部森づくり課　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "辛県農林部森づくり課　専用オプション");
			landReport.report(Reportable.REPORT, "〇  法務局の地図XMLをシェープファイルに変換　http://www.vendor.example/help/JPGISConvertXml2ShpDialog.pdf");
			landReport.report(Reportable.REPORT, "〇  法務局の地図XMLから筆界未定構成筆CSV　http://www.vendor.example/help/JPGISMinjiXmlToCsvDialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_saitama_pref_20170208b()) {
			title = title + " + 辛県東部農林振興センター林業部　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "辛県東部農林振興センター林業部　専用オプション");
			landReport.report(Reportable.REPORT, "〇  法務局の地図XMLをシェープファイルに変換　http://www.vendor.example/help/JPGISConvertXml2ShpDialog.pdf");
			landReport.report(Reportable.REPORT, "〇  法務局の地図XMLから筆界未定構成筆CSV　http://www.vendor.example/help/JPGISMinjiXmlToCsvDialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_saitama_pref_20170208c()) {
			title = title + " + 辛県西部農林振興センター林業部　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "辛県西部農林振興センター林業部　専用オプション");
			landReport.report(Reportable.REPORT, "〇  法務局の地図XMLをシェープファイルに変換　http://www.vendor.example/help/JPGISConvertXml2ShpDialog.pdf");
			landReport.report(Reportable.REPORT, "〇  法務局の地図XMLから筆界未定構成筆CSV　http://www.vendor.example/help/JPGISMinjiXmlToCsvDialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_saitama_pref_20170208d()) {
			title = title + " + 辛県北部林業事務所　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "辛県北部林業事務所　専用オプション");
			landReport.report(Reportable.REPORT, "〇  法務局の地図XMLをシェープファイルに変換　http://www.vendor.example/help/JPGISConvertXml2ShpDialog.pdf");
			landReport.report(Reportable.REPORT, "〇  法務局の地図XMLから筆界未定構成筆CSV　http://www.vendor.example/help/JPGISMinjiXmlToCsvDialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_visual_systems_20170209()) {
			title = title + " + パイ社　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "パイ社　専用オプション");
			landReport.report(Reportable.REPORT, "〇  グラウンドからグリッド作成　https://www.vendor.example/help/DEMGroundToGridDialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		// This check sits right after the earlier one with a similar name, so with both enabled
		// their labels appear next to each other in the title. Placement in the source, not the
		// name, sets that order.
		if (OptOpt.option_visual_systems_jp_20260319()) {
			title = title + " + パイ社 本社 空間情報グループ　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "パイ社 本社 空間情報グループ　専用オプション");
			landReport.report(Reportable.REPORT, "〇  DLD-DEM-XML作成　https://www.vendor.example/help/FGDDem2DldXmlDialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}


		if (OptOpt.option_akiyama_20170222()) {
			title = title + " + ロー社　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "ロー社　専用オプション");
			landReport.report(Reportable.REPORT, "〇  TIN(.txt)から表層崩壊予測用のCSV作成　http://www.vendor.example/help/TINTxtToSurfaceFailureCsvDialog.pdf");
			landReport.report(Reportable.REPORT, "〇  TIN(.txt)から表層崩壊予測用のCSV参照　http://www.vendor.example/help/TINTxtToSurfaceFailureCsv2Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}


		if (OptOpt.option_kk_grp_jp_20170228()) {
			title = title + " + シータ社　 技術本部 地理空間基盤技術部　デジタルセンシンググループ　公共センシングチーム　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "シータ社　 技術本部 地理空間基盤技術部　デジタルセンシンググループ　公共センシングチーム　専用オプション");
			landReport.report(Reportable.REPORT, "〇  DLD-DEM-XML作成　http://www.vendor.example/help/FGDDem2DldXmlDialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		// The date-like prefixes in these tool lines are plain text. Whether the block runs
		// depends only on the OptOpt result.
		if (OptOpt.option_tgt_co_jp_20170501()) {
			title = title + " + シグマ社　本社　空間情報部　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "シグマ社　本社　空間情報部　専用オプション");
			landReport.report(Reportable.REPORT, "〇  2017/05/01 LASをCSVに変換　http://www.vendor.example/help/LASConvertToCsvDialog.pdf");
			landReport.report(Reportable.REPORT, "〇  2017/05/01 グリッドからTIN作成　http://www.vendor.example/help/CSVGridToTinTxt0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  2017/05/01 TIN(.txt)から貯水量　http://www.vendor.example/help/TINTxtToWaterVolume0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  2017/06/06 TIN(.txt)から等高線作成(標高値指定)　http://www.vendor.example/help/TINTxtToContour1Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  2023/03/15 LASからポリゴン内の点を取り出す http://www.vendor.example/help/LASInsidePolygon0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  2023/03/15 LASを図郭別に分割 http://www.vendor.example/help/LASToSheetLas0Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_kanal_co_jp_20170510()) {
			title = title + " + タウ社　岐阜支店　技術部　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "タウ社　岐阜支店　技術部　専用オプション");
			landReport.report(Reportable.REPORT, "〇  法務局の地図XMLをシェープファイルに変換　http://www.vendor.example/help/JPGISConvertXml2ShpDialog.pdf");
			landReport.report(Reportable.REPORT, "〇  法務局の地図XMLから筆界未定構成筆CSV　http://www.vendor.example/help/JPGISMinjiXmlToCsvDialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_ace_1_jp_20170723()) {
			title = title + " + ウプシロン社　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "ウプシロン社　専用オプション");
			landReport.report(Reportable.REPORT, "〇  CSVのXY座標をBLへ変換　http://www.vendor.example/help/CSVTransformToBl0Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_c_survey_co_jp_20170809()) {
			title = title + " + ファイ社　計測技術部　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "ファイ社　計測技術部　専用オプション");
			landReport.report(Reportable.REPORT, "〇  等高線３次元化　http://www.vendor.example/help/DMContourTo3DDialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_geo_labo_jp_20170831()) {
			title = title + " + カイ社　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "カイ社　専用オプション");
			landReport.report(Reportable.REPORT, "〇  法務局の地図XMLをシェープファイルに変換　http://www.vendor.example/help/JPGISConvertXml2ShpDialog.pdf");
			landReport.report(Reportable.REPORT, "〇  法務局の地図XMLから筆界未定構成筆CSV　http://www.vendor.example/help/JPGISMinjiXmlToCsvDialog.pdf");
			landReport.report(Reportable.REPORT, "〇  法務局の地図XMLへ筆のシェープから変換　http://www.vendor.example/help/JPGISMinjiXmlFromShp0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  XML妥当性検査　http://www.vendor.example/help/JPGISCheckValidity0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  テキストファイルを比較　http://www.vendor.example/help/TXTCompareToTxtDialog.pdf");
			landReport.report(Reportable.REPORT, "〇  LASからポリゴン内の点を取り出す　http://www.vendor.example/help/LASInsidePolygon0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  LASをDXFに変換　http://www.vendor.example/help/LASConvertToDxf0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  シェープからTINファイル作成　http://www.vendor.example/help/SHPShpToTinDialog.pdf");
			landReport.report(Reportable.REPORT, "〇  シェープからTINファイル作成1　http://www.vendor.example/help/SHPShpToTin1Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  TIN(.txt)の三角形を分割　http://www.vendor.example/help/TINTxtDivideInto0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  TINをフォーマット変換　http://www.vendor.example/help/TINFormatConversion0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  CityGMLのBuildingをOBJに変換　http://www.vendor.example/help/CityGmlToObjBuilding0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  CityGMLのBuildingをOBJに変換(テクスチャ)　http://www.vendor.example/help/CityGmlToObjBuilding1Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_ogura_20171119()) {
			title = title + " + 乙川次郎様　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "乙川次郎様　専用オプション");
			landReport.report(Reportable.REPORT, "〇  複数のDXFを1ファイルへ　http://www.vendor.example/help/DXFUnifyOneFile0Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_teikoku_eng_co_jp_20180219()) {
			title = title + " + プサイ社　空間計測部　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "プサイ社　空間計測部　専用オプション");
			landReport.report(Reportable.REPORT, "〇  差分DMファイル作成　http://www.vendor.example/help/DMDifference0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  TIN(.txt)からグリッド(.txt)　http://www.vendor.example/help/TINTxtToGridTxt0Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}
		
		if (OptOpt.option_teikoku_eng_co_jp_20250516()) {
			title = title + " + プサイ社 本社 ジオスペースセンター 空間計測部　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "プサイ社 本社 ジオスペースセンター 空間計測部　専用オプション");
			landReport.report(Reportable.REPORT, "〇  CSVから図郭別TIN作成　https://www.vendor.example/help/CSVToSheetTin0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  TIN(.txt)から等高線作成　https://www.vendor.example/help/LaserTinToContourDialog.pdf");
			landReport.report(Reportable.REPORT, "〇  グリッドからTIFF(標高)へ変換　https://www.vendor.example/help/CSVGridToTifElev0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  LASからLAS(標高補正)　https://www.vendor.example/help/LASPatchJgdTransform1Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  CSVからCSV(標高補正)　https://www.vendor.example/help/CSVPatchJgdTransform1Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  シェープのフィールドをセット(ID)　https://www.vendor.example/help/SHPSetField00Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_socken_jp_20180511()) {
			title = title + " + オメガ社　あがつま事業所　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "オメガ社　あがつま事業所　専用オプション");
			landReport.report(Reportable.REPORT, "〇  TIN(.txt)からLandXML(TIN)　http://www.vendor.example/help/TINTxtToLandXml0Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_aratani_co_jp_20180520()) {
			title = title + " + アカシア社　計測情報システム部　測量課　専用ライセンス";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "アカシア社　計測情報システム部　測量課　専用オプション");
			landReport.report(Reportable.REPORT, "〇  PLYのXYZ座標を補正 http://www.vendor.example/help/PLYCorrectCoord0Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_aratani_co_jp_20230601()) {
			title = title + " + アカシア社　岡山支社　技術部　測量課　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "アカシア社　岡山支社　技術部　測量課　専用オプション");
			landReport.report(Reportable.REPORT, "〇  DLD-DEM-XML作成 http://www.vendor.example/help/FGDDem2DldXmlDialog.pdf");
			landReport.report(Reportable.REPORT, "〇  LEMとLASからE-DEM作成 http://www.vendor.example/help/EDEMConvertFromLem0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  E-DEMをJPGIS(GML)へ変換 http://www.vendor.example/help/EDEMConvertToXml0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  グラウンドからグリッド作成 http://www.vendor.example/help/DEMGroundToGridDialog.pdf");
			landReport.report(Reportable.REPORT, "〇  グラウンドからグリッド(.txt)1 http://www.vendor.example/help/DEMGroundToGridTxt1Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  グリッドから等高線作成(図郭別) http://www.vendor.example/help/CSVGridToContour1Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_aratani_co_jp_20231106()) {
			title = title + " + アカシア社　本社事業部　計測情報部　測量課　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "アカシア社　本社事業部　計測情報部　測量課　専用オプション");
			landReport.report(Reportable.REPORT, "〇  グリッドからTIFF(標高)へ変換 http://www.vendor.example/help/CSVGridToTifElev0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  TIFF(標高)を図郭別に統合 http://www.vendor.example/help/TIFFElevIntegrateToSheet0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  ファイルをコピー(図郭名参照)2 http://www.vendor.example/help/CopyFileSheet2Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  TIFF(標高)から盛土の範囲と高さ http://www.vendor.example/help/TIFFElevToEmbankment0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  LASを点のReturnNumberで分割(重複なし) http://www.vendor.example/help/LASDivideByReturnNumber1Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  TIFF(画像)からポリゴン作成(ALOS)2 http://www.vendor.example/help/ImageGeoTiffToPolygon2Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  TIFF(標高)とTIFF(標高)の標高差(DTMとDSM) http://www.vendor.example/help/TIFFElevAltitudeDifference1Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  TIFF(標高)から横断と比高5m範囲 http://www.vendor.example/help/TIFFElevToSection3Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  TTINとポリラインから任意勾配地点を抽出2 https://www.vendor.example/help/SHPSlopePointFromTin2Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  TIFF(標高)から最深河床(shp指定) https://www.vendor.example/help/SHPSlopePointFromTin2Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  TIFF(標高)から横断と比高5m範囲2 https://www.vendor.example/help/SHPSlopePointFromTin2Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  CSVからポリゴン内の点を取り出す https://www.vendor.example/help/CSVCsvToPartCsv2Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  CSVからTIFF(標高)(ファイル別) https://www.vendor.example/help/CSVConvertToTiffElev0Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_janus_co_jp_20180529()) {
			title = title + " + ブナ社　福島復興支援ユニット　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "ブナ社　福島復興支援ユニット　専用オプション");
			landReport.report(Reportable.REPORT, "〇  法務局の地図XMLをシェープファイルに変換　http://www.vendor.example/help/JPGISConvertXml2ShpDialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_kkc_co_jp_20180723()) {
			title = title + " + シータ社　技術サービス本部　地理空間基盤技術部　基盤情報グループ　西日本基盤情報担当　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "シータ社　技術サービス本部　地理空間基盤技術部　基盤情報グループ　西日本基盤情報担当　専用オプション");
			landReport.report(Reportable.REPORT, "〇  DLD-DEM-XML作成　http://www.vendor.example/help/FGDDem2DldXmlDialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_kk_grp_jp_20230127()) {
			title = title + " + シータ社　西日本地理空間情報部　基盤情報グループ　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "シータ社　西日本地理空間情報部　基盤情報グループ　専用オプション");
			landReport.report(Reportable.REPORT, "〇  DLD-DEM-XML作成　http://www.vendor.example/help/FGDDem2DldXmlDialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_toa_ct_co_jp_20180922()) {
			title = title + " + モミ社　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "モミ社　専用オプション");
			landReport.report(Reportable.REPORT, "〇  2020/02/07 LASからTIFF(標高)(ファイル別) http://www.vendor.example/help/LASConvertToTiffElev0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  2020/02/07 TIN(.txt)からLandXML(TIN) http://www.vendor.example/help/TINTxtToLandXml0Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_toa_ct_co_jp_20220215()) {
			title = title + " + モミ社 技術部 計測調査グループ　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "モミ社 技術部 計測調査グループ　専用オプション");
			landReport.report(Reportable.REPORT, "〇  2022/02/15 DLD-DEM-XML 作成 http://www.vendor.example/help/FGDDem2DldXmlDialog.pdf");
			landReport.report(Reportable.REPORT, "〇  2022/10/17 TIFF(標高)の勾配で落水線を分割 http://www.vendor.example/help/TIFFElevFallingWaterLine0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  2023/03/03 グリッドからTIFF(標高)へ変換 http://www.vendor.example/help/CSVGridToTifElev0Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		// Tool lines in this group carry only a label and no help reference. The REPORT call takes
		// the text as given, so groups with and without references can be mixed freely.
		if (OptOpt.option_wakuni_com_20181111()) {
			title = title + " + カエデ社　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "カエデ社　専用オプション");
			landReport.report(Reportable.REPORT, "〇  CSVから図郭別TIN作成");
			landReport.report(Reportable.REPORT, "〇  TIN(.txt)の輪郭線作成");
			landReport.report(Reportable.REPORT, "〇  グラウンドからグリッド作成");
			landReport.report(Reportable.REPORT, "〇  TINをフォーマット変換(wrlへ)");
			landReport.report(Reportable.SEPARATOR, "");
		}

		// Ten tool lines follow the heading, so enabling this option adds twelve report entries in
		// all, counting the heading and the closing separator.
		if (OptOpt.option_hokkai_jp_20181222()) {
			title = title + " + ケヤキ社　空間計測部　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "ケヤキ社　空間計測部　専用オプション");
			landReport.report(Reportable.REPORT, "〇  レーザ欠測率算出");
			landReport.report(Reportable.REPORT, "〇  グラウンドからグリッド作成");
			landReport.report(Reportable.REPORT, "〇  LEMから標高傾斜図作成");
			landReport.report(Reportable.REPORT, "〇  DLD-DEM-XML作成");
			landReport.report(Reportable.REPORT, "〇  CSVから図郭別TIN作成");
			landReport.report(Reportable.REPORT, "〇  TIN(.txt)からTIN(.txt)(図郭別)");
			landReport.report(Reportable.REPORT, "〇  画像ファイルを平面直角座標系から緯度経度へ");
			landReport.report(Reportable.REPORT, "〇  グラウンドからグリッド(.txt)1");
			landReport.report(Reportable.REPORT, "〇  グリッドのTXTからLEM作成");
			landReport.report(Reportable.REPORT, "〇  シェープを図郭別に分割");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_wesco_co_jp_20190520()) {
			title = title + " + サクラ社　地理情報事業部　空間情報課　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "サクラ社　地理情報事業部　空間情報課　専用オプション");
			landReport.report(Reportable.REPORT, "〇  数値標高モデルからTIN作成");
			landReport.report(Reportable.REPORT, "〇  TIN(.txt)の輪郭線作成");
			landReport.report(Reportable.REPORT, "〇  デジタル航空カメラ撮影コース別精度管理表");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_wesco_co_jp_20230721()) {
			title = title + " + サクラ社　空間情報事業部　空間情報部　航空測量課　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "サクラ社　空間情報事業部　空間情報部　航空測量課　専用オプション");
			landReport.report(Reportable.REPORT, "〇  DMからシェープファイルへ変換(PLATEAU) http://www.vendor.example/help/DMToShpPlateau0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  シェープにフィールドを追加(PLATEAU) http://www.vendor.example/help/SHPAddFieldPlateau0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  DLD-DEM-XML作成 http://www.vendor.example/help/FGDDem2DldXmlDialog.pdf");
			landReport.report(Reportable.REPORT, "〇  LEMとLASからE-DEM作成 http://www.vendor.example/help/EDEMConvertFromLem0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  E-DEMをJPGIS(GML)へ変換 http://www.vendor.example/help/EDEMConvertToXml0Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_tamaas_20190710()) {
			title = title + " + スギ社　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "スギ社　専用オプション");
			landReport.report(Reportable.REPORT, "〇  CSVから図郭別TIN作成");
			landReport.report(Reportable.REPORT, "〇  TIN(.txt)からDXF(傾斜区分)");
			landReport.report(Reportable.REPORT, "〇  TIN(.txt)から等高線作成");
			landReport.report(Reportable.REPORT, "〇  グリッドから等高線作成(図郭別)");
			landReport.report(Reportable.REPORT, "〇  CSVからポリゴン内の点を取り出す");
			landReport.report(Reportable.REPORT, "〇  CSVをDXFに変換");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_kamiinashinrin_or_jp_20191017()) {
			title = title + " + ツバキ組合　中部支所　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "ツバキ組合　中部支所　専用オプション");
			landReport.report(Reportable.REPORT, "〇  LEMからTIFF(標高)へ変換");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_hfcnet_co_jp_20191125()) {
			title = title + " + ナラ社　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "ナラ社　専用オプション");
			landReport.report(Reportable.REPORT, "〇  数値標高モデルをTIFF(標高)へ変換");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_kk_atec_jp_20191210()) {
			title = title + " + ニレ社 西日本支社 空間情報調査部　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "ニレ社 西日本支社 空間情報調査部　専用オプション");
			landReport.report(Reportable.REPORT, "〇  レーザ欠測率算出　https://www.vendor.example/help/DEMCalcLackDialog.pdf");
			landReport.report(Reportable.REPORT, "〇  グラウンドからグリッド作成　http://www.vendor.example/help/DEMGroundToGridDialog.pdf");
			landReport.report(Reportable.REPORT, "〇  TIN(.txt)のXY座標を補正　https://www.vendor.example/help/DMCorrectTinVertex0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  LASの範囲と密度　https://www.vendor.example/help/LASToDensityShpDialog.pdf");
			landReport.report(Reportable.REPORT, "〇  LASの属性を変更(ポリゴン内)　https://www.vendor.example/help/LASChangePointRecord0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  DMからシェープファイルへ変換1　https://www.vendor.example/help/DMToShp1Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  オルソ画像を塗る(ポリゴン内外)　https://www.vendor.example/help/ImageOrthoAndPolygon0Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_kantey_com_20200205()) {
			title = title + " + ハギ社　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "ハギ社　専用オプション");
			landReport.report(Reportable.REPORT, "〇  法務局の地図XMLをシェープファイルに変換　http://www.vendor.example/help/JPGISConvertXml2ShpDialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_nais21_co_jp_20200206()) {
			title = title + " + ヒノキ社　情報技術部　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "ヒノキ社　情報技術部　専用オプション");
			landReport.report(Reportable.REPORT, "〇  DMからシェープファイルへ変換(レイヤとタイプ別)　http://www.vendor.example/help/DMToShp5Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  グリッドから粗いグリッド作成　http://www.vendor.example/help/CSVCsvToRoughCsv0Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_nais21_co_jp_20241219()) {
			title = title + " + ヒノキ社 本社 第一技術部 航測課　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "ヒノキ社 本社 第一技術部 航測課　専用オプション");
			landReport.report(Reportable.REPORT, "〇  LASから三次メッシュ別LAS　https://www.vendor.example/help/LASToThirdMesh0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  TXT(ID,X,Y,Z,A)とLASからE-DEM作成　https://www.vendor.example/help/EDEMConvertFromTxt0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  XMLをCSVファイル(XY)へ変換　https://www.vendor.example/help/FGDDem2XyCsvDialog.pdf");
			landReport.report(Reportable.REPORT, "〇  XMLをシェープファイル(XY)へ変換　https://www.vendor.example/help/FGDDem2XyShpDialog.pdf");
			landReport.report(Reportable.REPORT, "〇  DLD-DEM-XML作成　https://www.vendor.example/help/FGDDem2DldXmlDialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_ajiko_co_jp_20200318()) {
			title = title + " + マツ社　広島支店　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "マツ社　広島支店　専用オプション");
			landReport.report(Reportable.REPORT, "〇  DXFからLandXML(Contour)　http://www.vendor.example/help/LandXmlContourFromDxf0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  TIN(.txt)からLandXML(TIN)　http://www.vendor.example/help/TINTxtToLandXml0Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_ajiko_co_jp_20210421()) {
			title = title + " + マツ社　西日本空間情報部　西日本空間情報課　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "マツ社　西日本空間情報部　西日本空間情報課　専用オプション");
			landReport.report(Reportable.REPORT, "〇  TIN(.txt)からLandXML(TIN)　http://www.vendor.example/help/TINTxtToLandXml0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  DXFからLandXML(Contour)　http://www.vendor.example/help/LandXmlContourFromDxf0Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}
		
		if (OptOpt.option_ajiko_co_jp_20251203()) {
			title = title + " + マツ社　九州国土保全コンサルタント技術部　国土技術課　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "マツ社　九州国土保全コンサルタント技術部　国土技術課　専用オプション");
			landReport.report(Reportable.REPORT, "〇  XMLをCSVファイル(XY)へ変換　https://www.vendor.example/help/FGDDem2XyCsvDialog.pdfdf");
			landReport.report(Reportable.SEPARATOR, "");
		}
		
		if (OptOpt.option_takasaki_co_jp_20200430()) {
			title = title + " + ヤナギ社　地理空間情報部　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "ヤナギ社　地理空間情報部　専用オプション");
			landReport.report(Reportable.REPORT, "〇  SIMAの横断から水位別断面積CSV　http://www.vendor.example/help/CSVFromSimCross0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  SIMA共通フォーマットからTIN作成　http://www.vendor.example/help/SIMToTin0Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_freescale_biz_20200623()) {
			title = title + " + ユズ社　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "ユズ社　専用オプション");
			landReport.report(Reportable.REPORT, "〇  送電線からの離隔(点と点の距離)　http://www.vendor.example/help/LASIsolationFromPowerLine3Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  送電線からの離隔(点からの距離)　http://www.vendor.example/help/LASIsolationFromPowerLine4Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		// The label appended here is character for character the same as the one at the previous
		// check. With both options enabled the title carries that label twice, and the two report
		// groups differ only in their tool lines.
		if (OptOpt.option_freescale_biz_20240118()) {
			title = title + " + ユズ社　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "ユズ社　専用オプション");
			landReport.report(Reportable.REPORT, "〇  TIN(.txt)からLandXML(TIN)　http://www.vendor.example/help/TINTxtToLandXml0Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_angelsv_20200713()) {
			title = title + " + ライム社　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "ライム社　専用オプション");
			landReport.report(Reportable.REPORT, "〇  数値標高モデルをTIFF(標高)へ変換 http://www.vendor.example/help/FGDDem2BlTiffElevDialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_shinei2170_co_jp_20200828()) {
			title = title + " + リンゴ社　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "リンゴ社　専用オプション");
			landReport.report(Reportable.REPORT, "〇  DMからTIN作成(道路編) http://www.vendor.example/help/DMFromFolderToTin1Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_kk_grp_jp_20201018()) {
			title = title + " + シータ社　東京事業所　公共コンサルタント事業部　空間基盤技術部　基盤情報グループ　専用ライセンス";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "シータ社　東京事業所　公共コンサルタント事業部　空間基盤技術部　基盤情報グループ　専用ライセンス");
			landReport.report(Reportable.REPORT, "〇  XML妥当性検査1 http://www.vendor.example/help/JPGISCheckValidity1Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  CityGMLの空間範囲チェック http://www.vendor.example/help/CityGmlCheckBoundedBy0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  CityGMLのBuildingチェック(2D) http://www.vendor.example/help/CityGmlCheckBuilding0Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		// The checks ending in _1, _2 and _3 write the same tool line under different headings.
		// With all three enabled, that tool entry appears three times, once in each group.
		if (OptOpt.option_pasco_20201109_1()) {
			title = title + " + エータ社　東日本事業部　技術センター　空間情報部　地理情報一課　専用ライセンス";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "エータ社　東日本事業部　技術センター　空間情報部　地理情報一課　専用ライセンス");
			landReport.report(Reportable.REPORT, "〇  TIN(.txt)からLandXML(TIN)　http://www.vendor.example/help/TINTxtToLandXml0Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_pasco_20201109_2()) {
			title = title + " + エータ社　東日本事業部　技術センター　空間情報部　地理情報二課　専用ライセンス";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "エータ社　東日本事業部　技術センター　空間情報部　地理情報二課　専用ライセンス");
			landReport.report(Reportable.REPORT, "〇  TIN(.txt)からLandXML(TIN)　http://www.vendor.example/help/TINTxtToLandXml0Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_pasco_20201109_3()) {
			title = title + " + エータ社　東日本事業部　技術センター　空間情報部　地理情報三課　専用ライセンス";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "エータ社　東日本事業部　技術センター　空間情報部　地理情報三課　専用ライセンス");
			landReport.report(Reportable.REPORT, "〇  TIN(.txt)からLandXML(TIN)　http://www.vendor.example/help/TINTxtToLandXml0Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_pasco_20240813()) {
			title = title + " + エータ社　東日本事業部　技術センター　国土情報部　地理情報三課　専用ライセンス";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "エータ社　東日本事業部　技術センター　国土情報部　地理情報三課　専用ライセンス");
			landReport.report(Reportable.REPORT, "〇  TIN(.txt)からグリッド(.txt)　https://www.vendor.example/help/TINTxtToGridTxt0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  グリッドからTIFF(標高)へ変換　https://www.vendor.example/help/CSVGridToTifElev0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  グリッドから等高線作成(図郭別)　https://www.vendor.example/help/CSVGridToContour1Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}
		
		if (OptOpt.option_pasco_co_jp_20210917()) {
			title = title + " + エータ社　中四国事業部　技術センター　国土情報部　地理情報課　専用ライセンス";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "エータ社　中四国事業部　技術センター　国土情報部　地理情報課　専用ライセンス");
			landReport.report(Reportable.REPORT, "〇  TIN(.txt)からLandXML(TIN)　http://www.vendor.example/help/TINTxtToLandXml0Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}
		
		
		if (OptOpt.option_nansei_kankyo_co_jp_20211116()) {
			title = title + " + レモン社　自然環境室　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "レモン社　自然環境室　専用オプション");
			landReport.report(Reportable.REPORT, "〇  数値標高モデルをTIFF(標高)へ変換 http://www.vendor.example/help/FGDDem2BlTiffElevDialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		
		if (OptOpt.option_c_aas_co_jp_20220211()) {
			title = title + " + ミカン社　本社技術部　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "ミカン社　本社技術部　専用オプション");
			landReport.report(Reportable.REPORT, "〇  TIN(.txt)からLandXML(TIN)　http://www.vendor.example/help/TINTxtToLandXml0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  DMからシェープファイルへ変換(LXTtatemono))　http://www.vendor.example/help/DMToShpLXTtatemono0Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_nobelsgroup_com_20220324()) {
			title = title + " + モモ社　情報システム部　ITサポート課　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "モモ社　情報システム部　ITサポート課　専用オプション");
			landReport.report(Reportable.REPORT, "〇  LASをCSVに変換(RGB等も)　http://www.vendor.example/help/LASConvertToCsvAttr0Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		
		if (OptOpt.option_sairs_co_jp_20220519()) {
			title = title + " + ナシ社　都市情報部　空間情報課　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "ナシ社　都市情報部　空間情報課　専用オプション");
			landReport.report(Reportable.REPORT, "〇  TIN(.txt)からLandXML(TIN)　http://www.vendor.example/help/TINTxtToLandXml0Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_sairs_co_jp_20250709()) {
			title = title + " + ナシ社　都市情報部　空間データセンター　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "ナシ社　都市情報部　空間データセンター");
			landReport.report(Reportable.REPORT, "〇  凹地の分類コードに変更　https://www.vendor.example/help/DMFromFolderToFolder28Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  TIN(.txt)の輪郭線作成　https://www.vendor.example/help/TINTxtToPolygonDialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_nikken_gcon_co_jp_20221122()) {
			title = title + " + ブドウ社　東大阪支社　空間情報技術部　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "ブドウ社　東大阪支社　空間情報技術部　専用オプション");
			landReport.report(Reportable.REPORT, "〇  CSVをLASに変換　http://www.vendor.example/help/LASConvertFromCsv0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  CSVをLASに変換(XYZRGB) http://www.vendor.example/help/LASConvertFromCsv1Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  LASをCSVに変換 http://www.vendor.example/help/LASConvertToCsvDialog.pdf ");
			landReport.report(Reportable.REPORT, "〇  LASをCSVに変換(RGB等も)1 http://www.vendor.example/help/LASConvertToCsvAttr1Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  LASをTXTに変換(ID,X,Y,Z,パルス番号) http://www.vendor.example/help/LASConvertToTxtIdXyzPlus0Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		// From here on, several checks write the same two tool lines under different headings.
		// Each check is evaluated by itself, so the pair is repeated for every one of them that is
		// enabled.
		if (OptOpt.option_survey_5gru_20230216()) {
			title = title + " + クリ社　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "クリ社　専用オプション");
			landReport.report(Reportable.REPORT, "〇  地図XMLの筆からSIMA共通フォーマット(選択)　http://www.vendor.example/help/SIMFromMinjiXml0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  法務局の地図XMLからSIMA共通フォーマット http://www.vendor.example/help/JPGISMinjiXmlToSimDialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}


		if (OptOpt.option_ituro_sa_email_ne_jp_20230226()) {
			title = title + " + 土地家屋調査士　行政書士　丙村三郎事務所　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "土地家屋調査士　行政書士　丙村三郎事務所　専用オプション");
			landReport.report(Reportable.REPORT, "〇  地図XMLの筆からSIMA共通フォーマット(選択)　http://www.vendor.example/help/SIMFromMinjiXml0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  法務局の地図XMLからSIMA共通フォーマット http://www.vendor.example/help/JPGISMinjiXmlToSimDialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_oki_k_yoronchosashi_com_20230301()) {
			title = title + " + 土地家屋調査士　丁田四郎事務所　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "土地家屋調査士　丁田四郎事務所　専用オプション");
			landReport.report(Reportable.REPORT, "〇  地図XMLの筆からSIMA共通フォーマット(選択)　http://www.vendor.example/help/SIMFromMinjiXml0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  法務局の地図XMLからSIMA共通フォーマット http://www.vendor.example/help/JPGISMinjiXmlToSimDialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_hamada_chosashi_com_20230308()) {
			title = title + " + スモモ社　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "スモモ社　専用オプション");
			landReport.report(Reportable.REPORT, "〇  地図XMLの筆からSIMA共通フォーマット(選択)　http://www.vendor.example/help/SIMFromMinjiXml0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  法務局の地図XMLからSIMA共通フォーマット http://www.vendor.example/help/JPGISMinjiXmlToSimDialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_sunsun_mtd_biglobe_ne_jp_20230320()) {
			title = title + " + 土地家屋調査士　戊山五郎様　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "土地家屋調査士　戊山五郎様　専用オプション");
			landReport.report(Reportable.REPORT, "〇  地図XMLの筆からSIMA共通フォーマット(選択)　http://www.vendor.example/help/SIMFromMinjiXml0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  法務局の地図XMLからSIMA共通フォーマット http://www.vendor.example/help/JPGISMinjiXmlToSimDialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_t_k_c_minami_clock_ocn_ne_jp_20230331()) {
			title = title + " + アンズ社　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "アンズ社　専用オプション");
			landReport.report(Reportable.REPORT, "〇  地図XMLの筆からSIMA共通フォーマット(選択)　http://www.vendor.example/help/SIMFromMinjiXml0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  法務局の地図XMLからSIMA共通フォーマット http://www.vendor.example/help/JPGISMinjiXmlToSimDialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_daifuku_consultant_co_jp_20230612()) {
			title = title + " + イチゴ社　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "イチゴ社　専用オプション");
			landReport.report(Reportable.REPORT, "〇  LASを点の属性値で分割　http://www.vendor.example/help/LASDivideByRecord0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  様式8 コース間検証制度管理票 http://www.vendor.example/help/LASGetAltitudeDifference2Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_aec_inc_jp_20231006()) {
			title = title + " + ビワ社　横浜本社　コンサルタント事業本部　技術二部　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "ビワ社　横浜本社　コンサルタント事業本部　技術二部　専用オプション");
			landReport.report(Reportable.REPORT, "〇  数値標高モデルからTIN作成　http://www.vendor.example/help/FGDDem2XyTinDialog.pdf");
			landReport.report(Reportable.REPORT, "〇  数値標高モデルからTIN作成2 http://www.vendor.example/help/FGDDem2XyTin2Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}

		if (OptOpt.option_kikuchi_con_co_jp_20231222()) {
			title = title + " + カキ社　本社　測量調査部　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "カキ社　本社　測量調査部　専用オプション");
			landReport.report(Reportable.REPORT, "〇  数値標高モデルからTIN作成　http://www.vendor.example/help/FGDDem2XyTinDialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}
		
		if (OptOpt.option_stellargreen_co_jp_20240528()) {
			title = title + " + キウイ社 運営推進部 専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "キウイ社 運営推進部 専用オプション");
			landReport.report(Reportable.REPORT, "〇  LEMからTIFF(標高)へ変換 https://www.vendor.example/help/LEMConvertToTifElev0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  TIFF(標高)からLASへ変換 https://www.vendor.example/help/TIFFElevToLas0Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}
		
		if (OptOpt.option_t_upc_com_20240604()) {
			title = title + " + メロン社　業務部　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "メロン社　業務部　専用オプション");
			landReport.report(Reportable.REPORT, "〇  筆・長狭物図形情報ファイル等作成(SIMA共通フォーマットから)");
			landReport.report(Reportable.SEPARATOR, "");
		}
		
		if (OptOpt.option_dme_co_jp_20240718()) {
			title = title + " + スイカ社　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "スイカ社　専用オプション");
			landReport.report(Reportable.REPORT, "〇  LASから図郭別TIN作成 https://www.vendor.example/help/LASToSheetTin0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  CSVから図郭別TIN作成 https://www.vendor.example/help/CSVToSheetTin0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  グリッドからTIFF(標高)へ変換 http://www.vendor.example/help/CSVGridToTifElev0Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}
		
		if (OptOpt.option_tac_e_co_jp_20241223()) {
			title = title + " + ザクロ社　技術部　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "ザクロ社　技術部　専用オプション");
			landReport.report(Reportable.REPORT, "〇  SIMA共通フォーマットからTIN作成 https://www.vendor.example/help/SIMToTin0Dialog.pdf");
			landReport.report(Reportable.REPORT, "〇  DXFを三次元化(TIN参照) https://www.vendor.example/help/DXFTo3DFile0Dialog.pdff");
			landReport.report(Reportable.REPORT, "〇  DXFからTIN作成(レイヤ指 https://www.vendor.example/help/DXFCreateTinLayerDialog.pdff");
			landReport.report(Reportable.REPORT, "〇  TIN(.txt)からLandXML(TIN) https://www.vendor.example/help/TINTxtToLandXml0Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}
		
		if (OptOpt.option_deepforest_tech_co_jp_20250129()) {
			title = title + " + ライチ社 専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "ライチ社 専用オプション");
			landReport.report(Reportable.REPORT, "〇  グリッドのTXTからLEM作成 https://www.vendor.example/help/LEMGridTxtToLem2Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}
		
		if (OptOpt.option_insiek_co_jp_20250228()) {
			title = title + " + マンゴー社 大阪本社 空間情報部 専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "マンゴー社 大阪本社 空間情報部 専用オプション");
			landReport.report(Reportable.REPORT, "〇  CSVから図郭別TIN作成 https://www.vendor.example/help/CSVToSheetTin0Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}
		
		// This is the last option check, so when it is enabled its label is the last one before
		// the closing suffix. For example, with this option and the first option check both
		// enabled, the first check's label comes before this one.
		if (OptOpt.option_kyoutou_co_jp_20260219()) {
			title = title + " + パパイヤ社　専用オプション";
			appmediator.popReportPanel();
			landReport.report(Reportable.REPORT, "パパイヤ社　専用オプション");
			landReport.report(Reportable.REPORT, "〇  LandXML(TIN)からTIN(.txt)　https://www.vendor.example/help/TINTxtFromLandXml0Dialog.pdf");
			landReport.report(Reportable.SEPARATOR, "");
		}
		
		// This is the only place the finished title reaches the frame. Until here the frame shows
		// only the bare name and version set in the switch. The suffix closes the bracket that the
		// edition text opened. For example, with no option enabled, no licence and any Java
		// version but 25, the result is "WelraTroSE 8.2.36 (ビューア） ". Because the title is a local
		// variable, any label appended after this line would never be shown.
		landFrame.setTitle(title + "） ");
		// Called after the final title is set and before update messages are reported. Its
		// argument is the constant false, so this constructor never passes true here.
		landFrame.setEnableLf2Tab(false);

		//起動時の改版メッセージの表示
		ArrayList<String> modeStrings  = null;
		// The result is cast to ArrayList<String>, so a non-null result must be an ArrayList at
		// run time or the cast throws ClassCastException. A null result passes the cast and is
		// handled just below. The call receives the same 44 and RELEASE_DATE pair as the AppLic
		// call above.
		modeStrings = (ArrayList<String>)VersionInfo.getUpdateMessage(
			44,
			RELEASE_DATE);
		// A null result and an empty list both skip this section, so the report panel is not
		// popped for update messages. With two messages the report receives a separator, the two
		// lines in order, then another separator: four entries in all.
		if(modeStrings != null && modeStrings.size() > 0) {
			appmediator.popReportPanel();
			landReport.report(Reportable.SEPARATOR, "");
			// Messages are reported in list order, one REPORT entry each, with no trimming or
			// filtering.
			for(int i = 0; i < modeStrings.size(); i++) {
				landReport.report(Reportable.REPORT, modeStrings.get(i));
			}
			landReport.report(Reportable.SEPARATOR, "");
		}
	}

    /**
     * <pre>
     -------------------------------------------------------------- main
     응용 program의 entry point
     -------------------------------------------------------------- main
     </pre>
     */
    public static void main(String[] args) {
        // Runs before anything else, so the printStackTrace calls below, and any later writes to
        // System.err, land in the same stream as the console banner printed with
        // System.out.println.
        System.setErr(System.out);
        // Same version test as in the constructor: exactly 25 takes the first branch. Any other
        // value reaches the default label, which sits directly above case 8 with no break between
        // them, so it runs case 8's body.
        switch (RunEnvironment.getJavaVersion()) {
            case 25: {
                // The console banner is printed on this branch only, and it comes before
                // RunEnvironment is initialised.
                processCommandPromputWindow25();
                String apiInfo = "GeoCoachSE25";
                String version = "25.0.1";
                // These literals equal APP_NAME_25 and APP_VERSION_25 but are separate strings.
                // RunEnvironment also receives the raw command-line arguments, which main scans
                // again for -dev further down.
                RunEnvironment.initailize(apiInfo, version, args);
                break;
            }
            default:
            case 8: {
                String apiInfo = "WelraTroSE";
                String version = "8.2.36";
                // This is the last statement of the switch, so no break is needed. The literals
                // equal APP_NAME_00 and APP_VERSION_00.
                RunEnvironment.initailize(apiInfo, version, args);
            }
        }
        // Runs after RunEnvironment has been initialised on either branch, and before any option
        // key or licence setup.
        Native.initialize();
/*
		license 처리
*/
        try {
            // Only Error is caught, so an Error thrown here is printed and startup continues to
            // the licence step. A RuntimeException is not caught by this handler and would end
            // main.
            AppOpt.setOptKeyType(44);
        } catch (Error error) {
            error.printStackTrace();
        }

        int maxDay = 20260911;
        // Licence state is first set up here with a SimpleReport because no frame exists yet. The
        // constructor calls AppLic.initialize again with the same 44 and with RELEASE_DATE, whose
        // value equals maxDay, this time passing the frame's LandReport.
        AppLic.initialize(44, maxDay, new SimpleReport());

        try {
            // Setting the platform look and feel before the frame is created lets Swing build the
            // frame's components with it. If the class cannot be loaded or applied, the trace is
            // printed and the default look and feel stays in place.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception error) {
            error.printStackTrace();
        }
        // develop becomes the constructor's first argument and envFlag its second. Both start
        // false.
        boolean develop = false;
        boolean envFlag = false;
        // Every argument is checked, so -dev anywhere in the list sets develop, and repeating it
        // changes nothing. The match is exact and case-sensitive, so -DEV or --dev leaves develop
        // false.
        for (int ii = 0; ii < args.length; ii++) {
/*
			 * command option '-dev'에 대한 처리
			 */
            if (args[ii].compareTo("-dev") == 0) {
                Chk.wrt("WelraTro3D_SE_0::main isDevelop set true");
                develop = true;
            }
        }
        // envFlag is still false when this is reached, so the environment variable is always read.
        // It sets envFlag only when its value is "true" in any letter case: "TRUE" counts, but "
        // true" with a leading space or "yes" does not.
        if (!envFlag) {
            String value = System.getenv("GEOCOACHSYSTEMS20041022");
            if ((value != null) && (value.length() > 0)
                    && (value.compareToIgnoreCase("true") == 0)) {
                envFlag = true;
            }
        }
        // With -dev, Chk output is pointed at standard output before the next Chk.wrt call, so the
        // tolerance message below goes there. The -dev message inside the loop was written before
        // this redirection.
        if (develop) {
            Chk.setDestination(System.out);
        }
        Chk.wrt("WelraTro3D_SE_0::main set map tolerance 0.001");
        // Both arguments are 0.001, and they are set before the frame is constructed.
        Geom2d.setMapTolerance(0.001, 0.001);
        try {
            // The new instance is not kept. Only Exception is caught, so a failure inside the
            // constructor is printed and main returns, and nothing in main closes a frame that was
            // already made visible.
            new WelraTro3D_SE_0(develop, envFlag);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Prints how a cast from double to int truncates toward zero for six half-way values: -2.5
     * gives -2, -1.5 gives -1, -0.5 and 0.5 both give 0, 1.5 gives 1 and 2.5 gives 2. It takes no
     * input and returns nothing.
     */
    private static void process0() {
        double[] arrayXD = {-2.5, -1.5, -0.5, 0.5, 1.5, 2.5};
        for (int ii = 0; ii < arrayXD.length; ii++) {
            int valueI = (int) arrayXD[ii];
            Chk.wrt("WelraTro3D_SE_0::process0 ii=" + ii + " valD=" + arrayXD[ii]
                    + " valI=" + valueI);
        }
    }

    /**
     console window에 제품 정보를 출력한다.
     */
    private static void processCommandPromputWindow25() {
        // Nine fixed lines: a ruler with a star every tenth character, seven lines that each start
        // with " *", and the same ruler again. They are printed exactly as written.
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
        // Prints one line per entry in array order, straight to System.out. main has also made
        // System.out the target of System.err, so this banner and any error traces share one
        // stream.
        for (int ii = 0; ii < array0.length; ii++) {
            System.out.println(array0[ii]);
        }
    }
}
