package ixdefen.util;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * アプリケーションのオプションキー種別とライセンスの状態
 * <PRE>
 * 各プログラムが main で setOptKeyType(N) を呼ぶ。
 * ライセンスは AppLic の照合に通ったとき(と、プログラムが確かめたサイトライセンスのとき)だけ
 * setOK() で有効になる。有効でなければ試用版として hide() で一部の項目を伏せる。
 * </PRE>
 */
public class AppOpt {
	/** オプションキー種別 */
	private static int optKeyType = 0;
	/** ライセンスが有効か */
	private static boolean licenseOK = false;

	/**
	 * オプションキー種別を設定する
	 */
	public static void setOptKeyType(int type) {
		optKeyType = type;
	}

	/**
	 * オプションキー種別を返す
	 */
	public static int getOptKeyType() {
		return optKeyType;
	}

	/**
	 * ライセンスを有効にする。AppLic の照合に通ったとき、
	 * またはプログラムがサイトライセンスを確かめたときにだけ呼ぶ
	 */
	public static void setOK() {
		licenseOK = true;
	}

	/**
	 * ライセンスが有効か
	 */
	public static boolean isLicenseOK() {
		return licenseOK;
	}

	/**
	 * チェック版のライセンスか。
	 * DMエディタ(9)・DM用途変換(11)で、ライセンスに保存DM出力オプションがないもの
	 */
	public static boolean isOptCheck() {
		if (!licenseOK) {
			return false;
		}
		switch (optKeyType) {
		case 9:
			return !OptOpt.hasOption(9, OptOpt.OPT_DM_E_SAVE_DM);
		case 11:
			return !OptOpt.hasOption(11, OptOpt.OPT_DM_P_SAVE_DM);
		default:
			return false;
		}
	}

	/**
	 * 現在のオプションキー種別でライセンスの照合(AppLic)を行う。照合の日付は今日
	 * @param reportable 照合結果の報告先
	 * @param parent 呼び出し元のウインドウ(null可、報告は reportable へ出す)
	 */
	public static void initialize(Reportable reportable, Component parent) {
		int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
		AppLic.initialize(optKeyType, today, reportable);
	}

	/**
	 * 試用版の制限で、この番号の項目の情報を伏せるか。ライセンスが有効なら伏せない
	 * @param number 項目の番号
	 * @return 伏せるなら true
	 */
	public static boolean hide(int number) {
		return hide(number, licenseOK);
	}

	/**
	 * 試用版の制限で、この番号の項目の情報を伏せるか(約20%の項目を伏せる)
	 * @param number 項目の番号
	 * @param hasLicense 呼び出し元が判定したライセンスの有無
	 * @return 伏せるなら true
	 */
	public static boolean hide(int number, boolean hasLicense) {
		return !Util.isLicense80Output(number, !hasLicense);
	}
}
