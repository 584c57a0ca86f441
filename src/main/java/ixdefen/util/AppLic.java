/*
 * Reads a nine-line license.txt, checks it against this computer and the running application type,
 * and on success enables the application and stores its option bits. It can also write such a file
 * for a given application type and version. initialize runs a fixed sequence in
 * initialize_private: a status check by ValidLic, a marker-file check, readLicenseFile, a list of
 * withdrawn hosts, a license-key recomputation and an option-key range check. The sequence stops
 * at the first failure. readLicenseFile fills the static license fields that the later steps read,
 * so it must run before them. The marker file lastFolderTmp.txt, made by makeInvalidFile and
 * deleted by removeInvalidFile, keeps later runs disabled.
 */
package ixdefen.util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintStream;

import jp.co.welratro.util.MACAddress;

/**
 * アプリケーションのライセンス管理を行う
 */
public class AppLic {
	/** ライセンスファイル名 */
	private static final String FILE_NAME = "license.txt";
	/** 照合を省略するライセンスキー */
	private static final String TMP_LICENSE_KEY = "200411150822745198";

	// ライセンスファイル内の識別文字
	private static final String ID_NAME_CSV_T = "WelraTro3D_CSV_T";
	/**
	 * Each identifier is tied to one application type code in both readLicenseFile and
	 * saveLicenseFile_private; this one, for example, belongs to type 7. An identifier is written
	 * as the first and the ninth line of a license file, and each of those two lines must map to
	 * the running application type.
	 */
	private static final String ID_NAME_DEM_V = "WelraTro3D_DEM_V";
	private static final String ID_NAME_DM_P = "WelraTro3D_DM_P";
	private static final String ID_NAME_DM_E = "WelraTro3D_DM_E";
	private static final String ID_NAME_DM_W = "WelraTro3D_DM_W";
	private static final String ID_NAME_DXF_S = "WelraTro3D_DXF_S";
	private static final String ID_NAME_DXF_T = "WelraTro3D_DXF_T";
	private static final String ID_NAME_FGD_C = "WelraTro3D_FGD_C";
	private static final String ID_NAME_GC3D_PRO = "WelraTro3D_GC3D_PRO";
	private static final String ID_NAME_GC3D_TIN = "WelraTro3D_GC3D_TIN";
	private static final String ID_NAME_GML_T = "WelraTro3D_GML_T";
	private static final String ID_NAME_IMG_W = "WelraTro3D_IMG_W";
	private static final String ID_NAME_LEM_T = "WelraTro3D_LEM_T";
	private static final String ID_NAME_JPGIS_C = "WelraTro3D_JPGIS_C"; 
	private static final String ID_NAME_JPGIS_M = "WelraTro3D_JPGIS_M";
	private static final String ID_NAME_JPGIS_S = "WelraTro3D_JPGIS_S";
	private static final String ID_NAME_JPGIS_T = "WelraTro3D_JPGIS_T";
	private static final String ID_NAME_LF2_P = "WelraTro3D_LF2_P";
	private static final String ID_NAME_LF2_O = "WelraTro3D_LF2_O";
	private static final String ID_NAME_LSR_S = "WelraTro3D_LSR_S";
	private static final String ID_NAME_NTS_R = "WelraTro3D_NTS_R";
	private static final String ID_NAME_SE_0 = "WelraTro3D_SE_0";
	private static final String ID_NAME_SHP_C = "WelraTro3D_SHP_C";
	private static final String ID_NAME_SHP_D = "WelraTro3D_SHP_D";
	private static final String ID_NAME_SHP_E = "WelraTro3D_SHP_E";
	private static final String ID_NAME_SHP_T = "WelraTro3D_SHP_T";
	/**
	 * This identifier maps to application type 48. readLicenseFile and saveLicenseFile_private
	 * accept that type, but the option-key switches in initialize_private have no case for it. For
	 * type 48, AppOpt.setOK therefore runs with no range check and no OptOpt.setOptions call.
	 */
	private static final String ID_NAME_SIMA_LF2 = "WelraTro3D_SIMA_LF2";

	// ライセンスファイルのバージョン番号
		/** バージョン１ */
	public static final int LICENSE_FILE_VERSION_1 = 1;
		/** バージョン２ */
	public static final int LICENSE_FILE_VERSION_2 = 2;
		/** バージョン３ */
	public static final int LICENSE_FILE_VERSION_3 = 3;

	// 状態ファイル
	private static final String FILE_INVALID = "lastFolderTmp.txt";

	// 初期化済みフラグ
	private static boolean initDone = false;

	/** ライセンスファイル・バージョン番号 */
	private static int versionNumber;
	/** ライセンスファイル・オプションキー */
	private static int optionKey;
	/** ライセンスファイル・ライセンスキー */
	private static String licenseKey;
	/** ライセンスファイル・ハードウェアプロファイル */
	private static String hardwareProfile;
	/** ライセンスファイル・コンピュータ名 */
	private static String computerName;
	/** ライセンスファイル・会社名 */
	private static String companyName;
	/** ライセンスファイル・発行日 */
	private static String issueDate;

	/*-----------------------------------------------------------------------------------*/

	/**
	 * 初期化をする。
	 * @see #initialize_private(int, int, Reportable)
	 */
	public static final void initialize(int applicationType, int alertOnFirstTime, Reportable reportable) {
		// Only delegates; every check and the once-only guard live in initialize_private.
		initialize_private(applicationType, alertOnFirstTime, reportable);
	}

	/**
	 * 初期化をする。
	 * ライセンスファイルの存在＆妥当性の検証、オプションの初期化を行う。
	 *
	 * @param alertOnFirstTime ValidLic.isValid に渡す値
	 */
	private static final void initialize_private(int applicationType, int alertOnFirstTime, Reportable reportable) {
		// initDone becomes true only at the very end, after every check has passed. A failed or
		// skipped run leaves it false, so a later call repeats all the steps, while a successful
		// run makes every further call return at once.
		if ( initDone )	// ２度は呼ばれない
			return;

		// プログラム実行ディレクトリに 、ファイル license.txt が存在しない時は何もしない
		File workDir = Util.getCurrentDirector();
		// The existence test uses the directory from Util.getCurrentDirector, but readLicenseFile
		// opens the bare file name relative to the process working directory. When the file is
		// absent, nothing is reported and AppOpt.setOK is never reached.
		if ( ! (new File(workDir, FILE_NAME)).exists() ) {
			return;
		}

		// 1.ライセンスの状態を確認する
		switch ( ValidLic.isValid(applicationType, alertOnFirstTime, reportable) ) {
			// Status 0 lets the remaining checks run. Status 1 also writes the marker, so later
			// runs stop at step 2. Status 2 stops without writing a marker.
			case 0 :
				break;
			case 1 :	// 無効
				makeInvalidFile();
				return;
			case 2 :
				return;
			// An unrecognised status is only logged through Chk.wrt, and the checks then continue
			// as if it were 0.
			default :
				Chk.wrt("AppLic::initailize unknown status code");
				break;
		}

		// 2.すでに「無効」になった事があるか？
		if ( hasInvalidFile(reportable) ) {
			makeInvalidFile();
			return;
		}

		// 3.ライセンスファイルの中身をチェック
		if ( !readLicenseFile(applicationType, reportable) )
			return;

		// 4.特定のコンピュータではライセンスを解除する
		switch (applicationType) {
			// computerName and hardwareProfile are set by readLicenseFile, so this switch must
			// follow that call; when reading fails, readLicenseFile has already reported why.
			case 11:	// WelraTro3D
				// When the file's computer name and hardware profile together equal one of the
				// listed pairs, the license is withdrawn: a warning is reported, the marker is
				// written and the method returns without enabling anything. Both values of a pair
				// must match, so a listed name with a different profile passes on.
				if ( (computerName.compareTo("devhost1.example")==0) && (hardwareProfile.compareTo("ed86440-26a0-11d6-abed-806d6172696f")==0)
					|| (computerName.compareTo("devhost2.example")==0) && (hardwareProfile.compareTo("4af1ac0-6542-11d5-8e6d-806d6172696f")==0)
					|| (computerName.compareTo("devhost3.example")==0) && (hardwareProfile.compareTo("1739c40-3a6c-11d7-bfe5-806d6172696f")==0)
					|| (computerName.compareTo("devhost4.example")==0) && (hardwareProfile.compareTo("f6d0fc0-7164-11d8-aeb6-806d6172696f")==0)
					|| (computerName.compareTo("devhost5.example")==0) && (hardwareProfile.compareTo("7d9bdc0-a566-11d8-bcee-806d6172696f")==0)
					|| (computerName.compareTo("devhost6.example")==0) && (hardwareProfile.compareTo("49fc240-ec29-11d8-8736-806d6172696f")==0)
					|| (computerName.compareTo("devhost7.example")==0) && (hardwareProfile.compareTo("c1c32c0-7a46-11d8-b60c-806d6172696f")==0)
					  ) {
					reportable.report(Reportable.WARNING,"ライセンス解除["+computerName+"]");
					makeInvalidFile();
					return;
				}
				break;
		}

		// 5.「ライセンスキー」の確認
		if (licenseKey.compareTo(TMP_LICENSE_KEY) != 0){
			// ライセンスキーの生成＆確認
			String newLicenseKey;
			// A license key equal to TMP_LICENSE_KEY skips this whole block. Otherwise, version 1
			// files derive the key from the hardware profile alone, while versions 2 and 3 use the
			// computer name followed by the profile; for name "PC01" and profile "abc" the input
			// is "PC01abc". For version 3, hardwareProfile holds the MAC string from the fifth
			// line.
			if (versionNumber == LICENSE_FILE_VERSION_1)
				newLicenseKey = Util.getKey(applicationType, optionKey, false, hardwareProfile);
			else
				newLicenseKey = Util.getKey(applicationType, optionKey, false, computerName+hardwareProfile);

			// A null or empty key from Util.getKey stops initialisation with a warning. No marker
			// is written, so the next run tries again.
			if ((newLicenseKey == null) || newLicenseKey.length() == 0) {
				reportable.report(Reportable.WARNING,"ライセンスキーの計算に失敗しました");
				return;
			}

			// On a mismatch, both the stored and the computed key are written to the Chk log
			// before the user sees the warning; again, no marker is made.
			if (licenseKey.compareTo(newLicenseKey) != 0) {
				{
					Chk.wrt("AppLic::initialize_private not match key "+licenseKey);
					Chk.wrt("AppLic::initialize_private not match key "+newLicenseKey);
				}
				reportable.report(Reportable.WARNING,"ライセンスファイルのライセンスキーと計算結果が異なります");
				return;

			}
		}

		// 6.オプションキーの検証
		switch (applicationType) {
		// Each case bounds optionKey by a power of two, and only that upper bound is tested; here
		// only values below 8, that is bits 0 to 2, pass. OptOpt.isInvalid can still reject the
		// pair of application and key. Application types without a case skip both tests.
		case 3:	// CSVツール
			if (optionKey >= 8) {
				reportable.report(Reportable.WARNING,"CSVツールのライセンスファイルのオプションキーに問題があります");
				return;
			}

			if ( OptOpt.isInvalid(3, optionKey) ) {
				reportable.report(Reportable.WARNING,"このコンピュータ["+computerName+"]のライセンスは無効になっています");
				return;
			}
			break;
		// For type 7 the limit is 32, which allows five option bits, and the warning names the
		// running application through AppInfo.getApplicationName.
		case 7:
			if (optionKey >= 32) {
				reportable.report(Reportable.WARNING,AppInfo.getApplicationName()+"のライセンスファイルのオプションキーに問題があります");
				return;
			}
			if ( OptOpt.isInvalid(7, optionKey) ) {
				reportable.report(Reportable.WARNING,"このコンピュータ["+computerName+"]のライセンスは無効になっています");
				return;
			}
			break;
		case 9:
			// 1048576 is 2 to the 20th, so twenty option bits are allowed.
			if (optionKey >= 1048576) {
				reportable.report(Reportable.WARNING,"拡張DMエディタのライセンスファイルのオプションキーに問題があります");
				return;
			}
			if ( OptOpt.isInvalid(9, optionKey) ) {
				reportable.report(Reportable.WARNING,"このコンピュータ["+computerName+"]のライセンスは無効になっています");
				return;
			}
			break;
		case 11:
			if (optionKey >= 1048576) {
				reportable.report(Reportable.WARNING,"WelraTro3Dのライセンスファイルのオプションキーに問題があります");
				return;
			}
			if ( OptOpt.isInvalid(11, optionKey) ) {
				reportable.report(Reportable.WARNING,"このコンピュータ["+computerName+"]のライセンスは無効になっています");
				return;
			}
			break;
		case 13:
			if (optionKey >= 4) {
				reportable.report(Reportable.WARNING,"浸水想定区域XYのライセンスファイルのオプションキーに問題があります");
				return;
			}
			if ( OptOpt.isInvalid(13, optionKey) ) {
				reportable.report(Reportable.WARNING,"このコンピュータ["+computerName+"]のライセンスは無効になっています");
				return;
			}
			break;
		case 15:
			if (optionKey >= 4) {
				reportable.report(Reportable.WARNING,"縦横断ツールのライセンスファイルのオプションキーに問題があります");
				return;
			}
			if ( OptOpt.isInvalid(15, optionKey) ) {
				reportable.report(Reportable.WARNING,"このコンピュータ["+computerName+"]のライセンスは無効になっています");
				return;
			}
			break;
		case 16:
			if (optionKey >= 8) {
				reportable.report(Reportable.WARNING,"DXFツールのライセンスファイルのオプションキーに問題があります");
				return;
			}
			if ( OptOpt.isInvalid(16, optionKey) ) {
				reportable.report(Reportable.WARNING,"このコンピュータ["+computerName+"]のライセンスは無効になっています");
				return;
			}
			break;
		case 17:
			if (optionKey >= 8) {
				reportable.report(Reportable.WARNING,"基盤地図情報作成検査ツールのライセンスファイルのオプションキーに問題があります");
				return;
			}
			if ( OptOpt.isInvalid(17, optionKey) ) {
				reportable.report(Reportable.WARNING,"このコンピュータ["+computerName+"]のライセンスは無効になっています");
				return;
			}
			break;
		case 19:
			// 512 allows nine option bits.
			if (optionKey >= 512) {
				reportable.report(Reportable.WARNING,"GC3D-PROのライセンスファイルのオプションキーに問題があります");
				return;
			}
			if ( OptOpt.isInvalid(19, optionKey) ) {
				reportable.report(Reportable.WARNING,"このコンピュータ["+computerName+"]のライセンスは無効になっています");
				return;
			}
			break;
		case 20:
			if (optionKey >= 4) {
				reportable.report(Reportable.WARNING,"GC3D-TINのライセンスファイルのオプションキーに問題があります");
				return;
			}
			if ( OptOpt.isInvalid(20, optionKey) ) {
				reportable.report(Reportable.WARNING,"このコンピュータ["+computerName+"]のライセンスは無効になっています");
				return;
			}
			break;
		case 21:
			if (optionKey >= 4) {
				reportable.report(Reportable.WARNING,"JPGIS-XML変換のライセンスファイルのオプションキーに問題があります");
				return;
			}
			if ( OptOpt.isInvalid(21, optionKey) ) {
				reportable.report(Reportable.WARNING,"このコンピュータ["+computerName+"]のライセンスは無効になっています");
				return;
			}
			break;
		case 25:
			if (optionKey >= 4) {
				reportable.report(Reportable.WARNING,"「航空２Ｄ・写真システム」のライセンスファイルのオプションキーに問題があります");
				return;
			}
			if ( OptOpt.isInvalid(25, optionKey) ) {
				reportable.report(Reportable.WARNING,"このコンピュータ["+computerName+"]のライセンスは無効になっています");
				return;
			}
			break;
		case 33:
			if (optionKey >= 8) {
				reportable.report(Reportable.WARNING,"LEMツールのライセンスファイルのオプションキーに問題があります");
				return;
			}
			if ( OptOpt.isInvalid(33, optionKey) ) {
				reportable.report(Reportable.WARNING,"このコンピュータ["+computerName+"]のライセンスは無効になっています");
				return;
			}
			break;
		case 35:
			if (optionKey >= 4) {
				reportable.report(Reportable.WARNING,"公図標定Ｐのライセンスファイルのオプションキーに問題があります");
				return;
			}
			if ( OptOpt.isInvalid(35, optionKey) ) {
				reportable.report(Reportable.WARNING,"このコンピュータ["+computerName+"]のライセンスは無効になっています");
				return;
			}
			break;
		case 36:
			if (optionKey >= 8) {
				reportable.report(Reportable.WARNING,"地籍フォーマット2000エディタのライセンスファイルのオプションキーに問題があります");
				return;
			}
			if ( OptOpt.isInvalid(36, optionKey) ) {
				reportable.report(Reportable.WARNING,"このコンピュータ["+computerName+"]のライセンスは無効になっています");
				return;
			}
			break;
		// Type 26 reuses the application name shown in the warning for type 21.
		case 26:
			if (optionKey >= 4) {
				reportable.report(Reportable.WARNING,"JPGIS-XML変換のライセンスファイルのオプションキーに問題があります");
				return;
			}
			if ( OptOpt.isInvalid(26, optionKey) ) {
				reportable.report(Reportable.WARNING,"このコンピュータ["+computerName+"]のライセンスは無効になっています");
				return;
			}
			break;
		case 39:
			if (optionKey >= 4) {
				reportable.report(Reportable.WARNING,AppInfo.getApplicationName()+"のライセンスファイルのオプションキーに問題があります");
				return;
			}
			if ( OptOpt.isInvalid(39, optionKey) ) {
				reportable.report(Reportable.WARNING,"このコンピュータ["+computerName+"]のライセンスは無効になっています");
				return;
			}
			break;
		case 42:
			if (optionKey >= 4) {
				reportable.report(Reportable.WARNING,AppInfo.getApplicationName()+"のライセンスファイルのオプションキーに問題があります");
				return;
			}
			if ( OptOpt.isInvalid(42, optionKey) ) {
				reportable.report(Reportable.WARNING,"このコンピュータ["+computerName+"]のライセンスは無効になっています");
				return;
			}
			break;
		case 44:
			// 256 allows eight option bits.
			if (optionKey >= 256) {
				reportable.report(Reportable.WARNING,"WelraTroSEのライセンスファイルのオプションキーに問題があります");
				return;
			}
			if ( OptOpt.isInvalid(44, optionKey) ) {
				reportable.report(Reportable.WARNING,"このコンピュータ["+computerName+"]のライセンスは無効になっています");
				return;
			}
			break;
		case 53:
			if (optionKey >= 32) {
				reportable.report(Reportable.WARNING,"共有空間シェープエディタのライセンスファイルのオプションキーに問題があります");
				return;
			}
			if ( OptOpt.isInvalid(53, optionKey) ) {
				reportable.report(Reportable.WARNING,"このコンピュータ["+computerName+"]のライセンスは無効になっています");
				return;
			}
			break;
		case 62:
			if (optionKey >= 8) {
				reportable.report(Reportable.WARNING,"SHPツールのライセンスファイルのオプションキーに問題があります");
				return;
			}
			if ( OptOpt.isInvalid(62, optionKey) ) {
				reportable.report(Reportable.WARNING,"このコンピュータ["+computerName+"]のライセンスは無効になっています");
				return;
			}
			break;
		case 54:
			// 2048 allows eleven option bits.
			if (optionKey >= 2048) {
				reportable.report(Reportable.WARNING,"林小班図作成のライセンスファイルのオプションキーに問題があります");
				return;
			}
			if ( OptOpt.isInvalid(54, optionKey) ) {
				reportable.report(Reportable.WARNING,"このコンピュータ["+computerName+"]のライセンスは無効になっています");
				return;
			}
			break;
		case 55:
			if (optionKey >= 8) {
				reportable.report(Reportable.WARNING,"シェープファイルチェッカーのライセンスファイルのオプションキーに問題があります");
				return;
			}
			if ( OptOpt.isInvalid(55, optionKey) ) {
				reportable.report(Reportable.WARNING,"このコンピュータ["+computerName+"]のライセンスは無効になっています");
				return;
			}
			break;
		case 28:
			if (optionKey >= 4) {
				reportable.report(Reportable.WARNING,"三重県XML作成のライセンスファイルのオプションキーに問題があります");
				return;
			}
			if ( OptOpt.isInvalid(28, optionKey) ) {
				reportable.report(Reportable.WARNING,"このコンピュータ["+computerName+"]のライセンスは無効になっています");
				return;
			}
			break;
		case 29:
			if (optionKey >= 4) {
				reportable.report(Reportable.WARNING,"砂防指定地XML作成のライセンスファイルのオプションキーに問題があります");
				return;
			}
			if ( OptOpt.isInvalid(29, optionKey) ) {
				reportable.report(Reportable.WARNING,"このコンピュータ["+computerName+"]のライセンスは無効になっています");
				return;
			}
			break;
		case 30:	// JPGIS-XMLツール
			if (optionKey >= 8) {
				reportable.report(Reportable.WARNING,"JPGIS-XMLツールのライセンスファイルのオプションキーに問題があります");
				return;
			}
			if ( OptOpt.isInvalid(30, optionKey) ) {
				reportable.report(Reportable.WARNING,"このコンピュータ["+computerName+"]のライセンスは無効になっています");
				return;
			}
			break;

		}

		// This point is reached only when every earlier check has passed. AppOpt.setOK runs before
		// the option bits are stored, for every application type, including those without a case
		// below.
		AppOpt.setOK();
		// オプションキーの設定
		switch (applicationType) {
			case 3:	// CSVツール
				OptOpt.setOptions(3, optionKey);
				break;
			case 7:
				OptOpt.setOptions(7, optionKey);
				break;
			case 9:	// 拡張DMエディタ
				OptOpt.setOptions(9, optionKey);
				break;
			case 11:	// WelraTro3D
				OptOpt.setOptions(11, optionKey);
				break;
			case 13:	// 浸水想定区域XY
				OptOpt.setOptions(13, optionKey);
				break;
			case 15:	// 縦横断
				OptOpt.setOptions(15, optionKey);
				break;
			case 16:	// DXFツール
				OptOpt.setOptions(16, optionKey);
				break;
			case 17:	// 基盤地図情報作成検査ツール
				OptOpt.setOptions(17, optionKey);
				break;
			case 19:	// GC3D-PRO
				OptOpt.setOptions(19, optionKey);
				break;
			case 20 :
				OptOpt.setOptions(20, optionKey);
				break;
			case 21:	// JPGIS-XML変換
				OptOpt.setOptions(21, optionKey);
				break;
			case 25:	// 航空２Ｄ・写真システム
				OptOpt.setOptions(25, optionKey);
				break;
			case 33:	// Lemツール
				OptOpt.setOptions(33, optionKey);
				break;
			case 36:	// 地籍フォーマット2000エディタ
				OptOpt.setOptions(36, optionKey);
				break;
			case 35:	// 公図標定
				OptOpt.setOptions(35, optionKey);
				break;
			case 39:
				OptOpt.setOptions(39, optionKey);
				break;
			case 42:
				OptOpt.setOptions(42, optionKey);
				break;
			case 44:	// WelraTroSE
				OptOpt.setOptions(44, optionKey);
				break;
			case 53:	// 共有空間データ
				OptOpt.setOptions(53, optionKey);
				break;
			case 54:	// 林小班図作成
				OptOpt.setOptions(54, optionKey);
				break;
			case 55:	// シェープファイルチェッカー
				OptOpt.setOptions(55, optionKey);
				break;
			case 62:	// SHPツール
				OptOpt.setOptions(62, optionKey);
				break;
			case 26:	// JPGIS-XML変換
				OptOpt.setOptions(26, optionKey);
				break;
			case 28:
				OptOpt.setOptions(28, optionKey);
				break;
			case 29:	// 砂防
				OptOpt.setOptions(29, optionKey);
				break;
			case 30:	// JPGISツール
				OptOpt.setOptions(30, optionKey);
				break;
		}

		// Set last, so that only a fully successful run blocks later calls.
		initDone = true;
	}

	/**
	 * ライセンスファイルを読み込み、フィールド変数にセットする。
	 * @return 適合したか
	 */
	private static final boolean readLicenseFile(int applicationType, Reportable reportable) {
		try {
			// ライセンス
			File licenseFile = new File(FILE_NAME);
			// This check and the open below use a path relative to the working directory.
			// Returning here reports nothing to the user.
			if ( !licenseFile.exists() ) {
				return false;	// ライセンスファイルがまだセットされてない
			}

			// The reader decodes with the platform default character encoding.
			FileInputStream fis = new FileInputStream(FILE_NAME);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(isr);
			LineNumberReader  reader = new LineNumberReader(br);
			String strLine = "";

			for(int i=1; i<10; i++) {
				strLine = reader.readLine();	// １行読み込む
				if ( ( strLine==null ) || ( strLine.length() == 0 ) ) {
					reportable.report(Reportable.WARNING,"ファイルlicense.txtの"+i+"行目から抜け落ちています");
					return false;
				}

				// Fields are assigned as their lines are read. A failure part-way leaves the
				// earlier fields holding this file's values and the later ones holding whatever
				// they held before.
				switch (i) {
				case 9:
				case 1:
					// 識別文字と、対応するアプリケーションの種類を照合する
					if ( strLine.compareTo(ID_NAME_CSV_T) == 0 ) {
						if (applicationType != 3) {
							reportable.report(Reportable.WARNING,"ファイルlicense.txtが対応するアプリケーションが異なります");
							return false;
						}
					} else if ( strLine.compareTo(ID_NAME_DEM_V) == 0 ) {
						if (applicationType != 7) {
							reportable.report(Reportable.WARNING,"ファイルlicense.txtが対応するアプリケーションが異なります");
							return false;
						}
					} else if ( strLine.compareTo(ID_NAME_DM_P) == 0 ) {
						if (applicationType != 11) {
							reportable.report(Reportable.WARNING,"ファイルlicense.txtが対応するアプリケーションが異なります");
							return false;
						}
					} else if ( strLine.compareTo(ID_NAME_DM_E) == 0 ) {
						if (applicationType != 9) {
							reportable.report(Reportable.WARNING,"ファイルlicense.txtが対応するアプリケーションが異なります");
							return false;
						}
					} else if ( strLine.compareTo(ID_NAME_DM_W) == 0 ) {
						if (applicationType != 13) {
							reportable.report(Reportable.WARNING,"ファイルlicense.txtが対応するアプリケーションが異なります");
							return false;
						}
					} else if ( strLine.compareTo(ID_NAME_DXF_S) == 0 ) {
						if (applicationType != 15) {
							reportable.report(Reportable.WARNING,"ファイルlicense.txtが対応するアプリケーションが異なります");
							return false;
						}
					} else if ( strLine.compareTo(ID_NAME_DXF_T) == 0 ) {
						if (applicationType != 16) {
							reportable.report(Reportable.WARNING,"ファイルlicense.txtが対応するアプリケーションが異なります");
							return false;
						}
					} else if ( strLine.compareTo(ID_NAME_GC3D_PRO) == 0 ) {
						if (applicationType != 19) {
							reportable.report(Reportable.WARNING,"ファイルlicense.txtが対応するアプリケーションが異なります");
							return false;
						}
					} else if ( strLine.compareTo(ID_NAME_GC3D_TIN) == 0 ) {
						if (applicationType != 20) {
							reportable.report(Reportable.WARNING,"ファイルlicense.txtが対応するアプリケーションが異なります");
							return false;
						}
					} else if ( strLine.compareTo(ID_NAME_GML_T) == 0 ) {
						if (applicationType != 21) {
							reportable.report(Reportable.WARNING,"ファイルlicense.txtが対応するアプリケーションが異なります");
							return false;
						}
					} else if ( strLine.compareTo(ID_NAME_IMG_W) == 0 ) {
						if (applicationType != 25) {
							reportable.report(Reportable.WARNING,"ファイルlicense.txtが対応するアプリケーションが異なります");
							return false;
						}
					} else if ( strLine.compareTo(ID_NAME_LEM_T) == 0 ) {
						if (applicationType != 33) {
							reportable.report(Reportable.WARNING,"ファイルlicense.txtが対応するアプリケーションが異なります");
							return false;
						}
					} else if ( strLine.compareTo(ID_NAME_LF2_P) == 0 ) {
						if (applicationType != 36) {
							reportable.report(Reportable.WARNING,"ファイルlicense.txtが対応するアプリケーションが異なります");
							return false;
						}
					} else if ( strLine.compareTo(ID_NAME_LF2_O) == 0 ) {
						if (applicationType != 35) {
							reportable.report(Reportable.WARNING,"ファイルlicense.txtが対応するアプリケーションが異なります");
							return false;
						}
					} else if ( strLine.compareTo(ID_NAME_LSR_S) == 0 ) {
						if (applicationType != 39) {
							reportable.report(Reportable.WARNING,"ファイルlicense.txtが対応するアプリケーションが異なります");
							return false;
						}
					} else if ( strLine.compareTo(ID_NAME_NTS_R) == 0 ) {
						if (applicationType != 42) {
							reportable.report(Reportable.WARNING,"ファイルlicense.txtが対応するアプリケーションが異なります");
							return false;
						}
					} else if ( strLine.compareTo(ID_NAME_SE_0) == 0 ) {
						if (applicationType != 44) {
							reportable.report(Reportable.WARNING,"ファイルlicense.txtが対応するアプリケーションが異なります");
							return false;
						}
					} else if ( strLine.compareTo(ID_NAME_SIMA_LF2) == 0 ) {
						if (applicationType != 48) {
							reportable.report(Reportable.WARNING,"ファイルlicense.txtが対応するアプリケーションが異なります");
							return false;
						}
					} else if ( strLine.compareTo(ID_NAME_SHP_C) == 0 ) {
						if (applicationType != 53) {
							reportable.report(Reportable.WARNING,"ファイルlicense.txtが対応するアプリケーションが異なります");
							return false;
						}
					}  else if ( strLine.compareTo(ID_NAME_SHP_D) == 0 ) {
						if (applicationType != 54) {
							reportable.report(Reportable.WARNING,"ファイルlicense.txtが対応するアプリケーションが異なります");
							return false;
						}
					}  else if ( strLine.compareTo(ID_NAME_SHP_E) == 0 ) {
						if (applicationType != 55) {
							reportable.report(Reportable.WARNING,"ファイルlicense.txtが対応するアプリケーションが異なります");
							return false;
						}
					}  else if ( strLine.compareTo(ID_NAME_SHP_T) == 0 ) {
						if (applicationType != 62) {
							reportable.report(Reportable.WARNING,"ファイルlicense.txtが対応するアプリケーションが異なります");
							return false;
						}
					}	else if ( strLine.compareTo(ID_NAME_JPGIS_C) == 0 ) {
						if (applicationType != 26) {
							reportable.report(Reportable.WARNING,"ファイルlicense.txtが対応するアプリケーションが異なります");
							return false;
						}
					} else if ( strLine.compareTo(ID_NAME_JPGIS_M) == 0 ) {
						if (applicationType != 28) {
							reportable.report(Reportable.WARNING,"ファイルlicense.txtが対応するアプリケーションが異なります");
							return false;
						}
					} else if ( strLine.compareTo(ID_NAME_JPGIS_S) == 0 ) {
						if (applicationType != 29) {
							reportable.report(Reportable.WARNING,"ファイルlicense.txtが対応するアプリケーションが異なります");
							return false;
						}
					} else if ( strLine.compareTo(ID_NAME_JPGIS_T) == 0 ) {
						if (applicationType != 30) {
							reportable.report(Reportable.WARNING,"ファイルlicense.txtが対応するアプリケーションが異なります");
							return false;
						}
					}  else if ( strLine.compareTo(ID_NAME_FGD_C) == 0 ) {
						if (applicationType != 17) {
							reportable.report(Reportable.WARNING,"ファイルlicense.txtが対応するアプリケーションが異なります");
							return false;
						}
					} else {
						reportable.report(Reportable.WARNING,"ファイルlicense.txtの"+i+"行目 : 識別文字が異なります");
						return false;
					}

					break;

				case 2:
					versionNumber = StringUtil.parseInt(strLine);
					switch (versionNumber) {
					case 1:
					case 2:
					case 3:
						break;
					default:
						reportable.report(Reportable.WARNING,"ファイルlicense.txtの"+i+"行目 : バージョン"+versionNumber+"はサポートしていません");
						return false;
					}
					break;
				case 3:
					// The option key is stored without a range check; initialize_private tests it
					// for each application.
					optionKey = StringUtil.parseInt(strLine);
					break;

				case 4:
					// Kept as text; it is compared with the recomputed key only in
					// initialize_private.
					licenseKey = strLine;
					break;
				case 5:
					{
					// The fifth line is kept in hardwareProfile for every version. For version 3,
					// that field therefore holds the MAC address string, which is later used in
					// the key computation.
					hardwareProfile = strLine;

					switch (versionNumber) {
						case LICENSE_FILE_VERSION_1: // ハードウェア プロファイル
						case LICENSE_FILE_VERSION_2: // ハードウェア プロファイル
						{
						// Versions 1 and 2 need an exact match with the profile returned by
						// Native.getHardWareProfile. A null or empty profile from the system fails
						// the check rather than counting as a match.
						String OsHardWareProfile = Native.getHardWareProfile();
						if ( OsHardWareProfile == null || OsHardWareProfile.length()==0 ) {
							reportable.report(Reportable.WARNING,"コンピューターのハードウェアプロファイルが取得できないので、ライセンス認証ができません");
							return false;
						}
						if ( OsHardWareProfile.compareTo(hardwareProfile) != 0 ) {
							reportable.report(Reportable.WARNING,"ファイルlicense.txtのハードウェアプロファイル\n ["+hardwareProfile+"]\nと、このコンピューターのハードウェアプロファイル\n ["+OsHardWareProfile+"]\nとが異なっています。\nハードウェアの構成が変わった場合、ライセンスキーの再発行を申し込んでください（保守契約されているユーザー様のみ）");
							return false;
						}
						}
						break;
						case LICENSE_FILE_VERSION_3: {	// MACアドレス
							// Version 3 asks MACAddress.isMatchForLicense whether the stored
							// string matches this machine. On failure, the warning shows the
							// stored string next to the address from getMacAddressForLicense.
							String macAddressFile = strLine;
							Chk.wrt("AppLic::readLicenseFile macAddressFile=["+macAddressFile+"]");
							if ( !MACAddress.isMatchForLicense( macAddressFile ) ) {
								String macAddressForLicense = MACAddress.getMacAddressForLicense();
								reportable.report(Reportable.WARNING,"ファイルlicense.txtのMACアドレス\n ["+hardwareProfile+"]\nと、このコンピューターのMACアドレス\n ["
								+macAddressForLicense+"]\nとが異なっています。\nハードウェアの構成が変わった場合、ライセンスキーの再発行を申し込んでください（保守契約されているユーザー様のみ）");
								return false;
							}
						}
						break;
						// The second line has already limited the version to 1, 2 or 3, so no file
						// that passed that check reaches this branch.
						default: {
							ErrorLog.println("AppLic::readLicenseFile not yet versionNumber="+versionNumber);
							return false;
						}
					}	// switch (versionNumber) {
					}
					break;

				case 6:
					{
					computerName = strLine; // コンピュータ名
					// The comparison runs only when Util.getHostName returns a non-null name; when
					// it returns null, any computer name in the file is accepted.
					String OsComputerName = Util.getHostName();
					if (  ( OsComputerName != null ) && ( computerName != null ) && ( computerName.compareTo(OsComputerName) != 0 ) ) {
						reportable.report(Reportable.WARNING,"ファイルlicense.txtのコンピュータ名\n ["+computerName+"]\nと、このコンピューターのコンピュータ名\n ["+OsComputerName+"]\nとが異なっています。\nコンピューター名が変わった場合、ライセンスキーの再発行を申し込んでください（保守契約されているユーザー様のみ）");
						return false;
					}
					}
					break;
				case 7:
					// Company name and issue date are only stored; no check uses them.
					companyName = strLine; // 企業名
					break;
				case 8:
					issueDate = strLine; // 発行日
					break;

				}	// switch (i) {

			}	// for(i=1; i<10; i++) {

			// Closing the LineNumberReader also closes the readers it wraps and the underlying
			// file stream.
			reader.close();
		} catch (FileNotFoundException e) {	// ライセンスファイルなし
			// A failure to open the file and a failure while reading it give different warnings,
			// and both return false.
			reportable.report(Reportable.WARNING,"ファイルlicense.txtが見つかりません");
			return false;
		} catch (IOException e) {	// 読み込みエラー
			reportable.report(Reportable.WARNING,"ファイルlicense.txtのリードで何らかの問題が発生しました");
			return false;
		}

		return true;
	}

	/**
	 *　Invalide ファイルを作成する。
	 */
	private static final void makeInvalidFile() {
		// The marker is a copy of lastFolder.txt. When lastFolder.txt does not exist, no marker is
		// made and hasInvalidFile stays false.
		final String invalidFile = "lastFolderTmp.txt";
		
	    if ( (new File("lastFolder.txt")).exists() )
			Util.copyFileStream("lastFolder.txt", invalidFile);
	}

	/*
	*　Check Invalide File
	*/
	private static final boolean hasInvalidFile(Reportable reportable) {
		final String invalidFile = "lastFolderTmp.txt";
		
	    // Only the marker's existence counts; its content is never read. The warning shows the
	    // current system profile, not the one in license.txt.
	    if ( (new File(invalidFile)).exists() ) {
			reportable.report(Reportable.WARNING,"ハードウェアプロファイル["+Native.getHardWareProfile()+"]のライセンスは無効になっています");
	    	return true;
	    }
	    return false;
	}

	/**
	 *　Invalide ファイルを削除する。
	 */
	static final void removeInvalidFile() {
		final String invalidFile = "lastFolderTmp.txt";
		
	    // The boolean result of delete is ignored and a SecurityException is swallowed, so a
	    // marker that stays in place keeps hasInvalidFile returning true.
	    File f = new File(invalidFile);
	    if (f.exists()) {
	    	try {
	    		f.delete();
	    	} catch(SecurityException se){
	    		// 削除できなくても無視する
	    	}
	    }
	}

	/** ライセンスファイルをセーブする、ver2版 */
	public static final boolean saveLicenseFile2(String path,
			int applicationType, int optionKey, String licenseKey, String hardwareProfile,
			String computerName, String comName, String issuedDate, Reportable reportable) {
		// Always writes a version 2 file, whose key is checked against the computer name followed
		// by the hardware profile.
		return saveLicenseFile_private(path, applicationType, 2, optionKey, licenseKey, hardwareProfile,
		computerName, comName, issuedDate, reportable);
	}

	/** ライセンスファイルをセーブする、ver3版
	 * @see #saveLicenseFile_private
	 */
	public static final boolean saveLicenseFile3(String path,
			int applicationType, int version, int optionKey, String licenseKey, String hardwareProfile,
			String computerName, String comName, String issuedDate, Reportable reportable) {
		Chk.wrt("AppLic::saveLicenseFile3 version="+version);
		// Only versions 2 and 3 are written. Version 1, or any other value, is logged and returns
		// false without touching the file.
		switch (version) {
			case LICENSE_FILE_VERSION_2:
			case LICENSE_FILE_VERSION_3:	// MACアドレス版
			return saveLicenseFile_private(path, applicationType, version, optionKey, licenseKey, hardwareProfile,
			computerName, comName, issuedDate, reportable);
			default:
				ErrorLog.println("AppLic::saveLicenseFile3 error version = "+version);
				return false;
		}
	}

	/** ライセンスファイルをセーブする */
	private static final boolean saveLicenseFile_private(String path,
			int applicationType, int version, int optionKey, String licenseKey, String hardwareProfile,
			String computerName, String comName, String issuedDate, Reportable reportable) {
		String licenseHeader;
		// The application type chooses the identifier that readLicenseFile will later match. A
		// type without a case is logged and nothing is written.
		switch (applicationType) {
		case 3:
			licenseHeader = ID_NAME_CSV_T;
			break;
		case 7:
			licenseHeader = ID_NAME_DEM_V;
			break;
		case 11:
			licenseHeader = ID_NAME_DM_P;
			break;
		case 9:	// DMエディタ
			licenseHeader = ID_NAME_DM_E;
			break;
		case 13:	// 浸水想定区域
			licenseHeader = ID_NAME_DM_W;
			break;
		case 15:	// 縦横断
			licenseHeader = ID_NAME_DXF_S;
			break;
		case 16:	// DXFツール
			licenseHeader = ID_NAME_DXF_T;
			break;
		case 17:	// 基盤
			licenseHeader = ID_NAME_FGD_C;
			break;
		case 19:	// GC3D-PRO
			licenseHeader = ID_NAME_GC3D_PRO;
			break;
		case 20:	// GC3D-TIN
			licenseHeader = ID_NAME_GC3D_TIN;
			break;
		case 21:
			licenseHeader = ID_NAME_GML_T;
			break;
		case 25:
			licenseHeader = ID_NAME_IMG_W;
			break;
		case 33:
			licenseHeader = ID_NAME_LEM_T;
			break;
		case 36:	// 地籍
			licenseHeader = ID_NAME_LF2_P;
			break;
		case 35:	// 公図標定
			licenseHeader = ID_NAME_LF2_O;
			break;
		case 26:
			licenseHeader = ID_NAME_JPGIS_C;
			break;
		case 28:
			licenseHeader = ID_NAME_JPGIS_M;
			break;
		case 29:
			licenseHeader = ID_NAME_JPGIS_S;
			break;
		case 30:
			licenseHeader = ID_NAME_JPGIS_T;
			break;
		case 39:
			licenseHeader = ID_NAME_LSR_S;
			break;
		case 42:
			licenseHeader = ID_NAME_NTS_R;
			break;
		case 44:	// WelraTroSE
			licenseHeader = ID_NAME_SE_0;
			break;
		case 53:	// 共有空間
			licenseHeader = ID_NAME_SHP_C;
			break;
		case 55:	// シェープファイルチェッカー
			licenseHeader = ID_NAME_SHP_E;
			break;
		case 62:	// シェープ・ツール
			licenseHeader = ID_NAME_SHP_T;
			break;
		case 54:	// 林小班図作成
			licenseHeader = ID_NAME_SHP_D;
			break;
		case 48:
			licenseHeader = ID_NAME_SIMA_LF2;
			break;

		default:
			ErrorLog.println("AppLic::saveLicenseFile_private applicationType="+applicationType);
			return false;
		}

		// ライセンスファイルをセーブする
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		PrintStream ps = null;
		try {
			// Opening the stream creates the file at path, or overwrites it if it exists.
			fos = new FileOutputStream(path);
			bos = new BufferedOutputStream(fos);
			ps = new PrintStream(bos);

			// The nine printed lines follow the order in which readLicenseFile reads them:
			// identifier, version, option key, license key, hardware profile or MAC string,
			// computer name, company name, issue date and the identifier again. No value is
			// validated here, and a null string is printed as "null".
			ps.println(licenseHeader); // 識別文字

			ps.println(version); // バージョン番号
			ps.println(optionKey); // オプションキー

			ps.println(licenseKey); // ライセンスキー
			ps.println(hardwareProfile); // ライセンスキーを算出に使用しているハードウェアプロファイル

			ps.println(computerName); // コンピュータ名

			ps.println(comName); // 企業名
			ps.println(issuedDate); // 発行日
			ps.println(licenseHeader); // 識別文字

		} catch (FileNotFoundException e) { // ファイルを開けない
			reportable.report(Reportable.WARNING,"ファイル"+path+"を開くことができません");
			return false;
		} catch (IOException e) { // 書き出しエラー
			reportable.report(Reportable.WARNING,"ファイル"+path+"の書き出しで何らかの問題が発生しました");
			return false;
		} finally {
			// Closing the PrintStream flushes the buffered lines and closes the underlying
			// streams; this runs on every path once the stream exists.
			if (ps != null) {ps.close();}
		}
		return true;
	}

}
