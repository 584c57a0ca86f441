/*
 * Prints a console report on whether the running Java and Java3D installations match the versions
 * this class recommends, headed by a product label that one command-line option selects. main
 * stores that label in the static DISP_APP_NAME and prints a header, then calls checkJavaEnv and
 * then checkJava3D. Both checks put the label into their messages, so it must be set before they
 * run. Each check compares system properties or package metadata against string constants and
 * reports through printError, whose code argument picks the output form. The run ends by waiting
 * on one read from standard input.
 */
package ixdefen.util;

/**
 * 利用可能なオプション<br>
 * -P : Print DM-P<br>
 * -S : Print DM-S<br>
 * -F : Print DM-F<br>
 * -DM-P : Print DM-P<br>
 * -DM-E : Print DM-E<br>
 * -DM-S : Print DM-S<br>
 * -DM-F : Print DM-F<br>
 * -DM-W : Print DM-W<br>
 * -DXF-F : Print DXF-F<br>
 * -FGD-C : Print FGD-C<br>
 * -JPGIS-F : Print JPGIS-F<br>
 * -JPGIS-T : Print JPGIS-T<br>
 * -SIMA-F : Print SIMA-F<br>
 * -SIMA-06 : Print SIMA-06<br>
 * -SIMA-S : Print SIMA-S<br>
 * -SIMA-T : Print SIMA-T<br>
 * -LF2-F : Print LF2-F<br>
 * -LF2-T : Print LF2-T<br>
 * -LF2-P : Print LF2-P<br>
 * -LSR-D : Print LSR-D<br>
 * -NIF-F : Print NIF-F<br>
 * -NIF-LF2 : Print NIF-LF2<br>
 * -SIMA-LF2 : Print SIMA-LF2<br>
 * -S57-F : Print S57-3D-Free<br>
 * -SHP-A : Print SHP-A<br>
 * -SHP-C : Print SHP-C<br>
 * -SHP-F : Print SHP-F<br>
 * -SHP-P : Print SHP-P<br>
 * -SHP-W : Print SHP-W<br>
 * -DEM-C : Print DEM-C<br>
 * -DEM-F : Print DEM-F<br>
 * -DEM-I : Print DEM-I
 * Languages<br>
 * -LF2-O-J : Print LF2-O-J<br>
 * -LF2-O-E : Print LF2-O-E (English)<br>
 */
public class CheckEnv {

	/**
	 * Printed only in the generic header of main, not for the three labels that get their own
	 * fixed header.
	 */
	private static final String THIS_VERSION = "2.19 (2008/06/27)";

	//以下バージョンナンバー以外の表記のこと
	private static final String APP_NAME_DM_P = "【WelraTro3D(バージョン 2.**)】";
	private static final String APP_NAME_DM_E = "【拡張DMエディタ(バージョン 2.**)】";
	private static final String APP_NAME_DM_S = "【DM三次元チェックS(バージョン 2.**)】";
	private static final String APP_NAME_DM_F = "【DM三次元ビューF(バージョン 2.**)】";
	private static final String APP_NAME_DM_W = "【浸水想定区域XY】";
	private static final String APP_NAME_DXF_F = "【DXF三次元ビューF(バージョン 1.**)】";
	private static final String APP_NAME_FGD_C = "【基盤地図情報作成検査ツール(バージョン 1.**)】";
	private static final String APP_NAME_JPGIS_F = "【JPGIS-XMLビューF(バージョン 1.**)】";
	private static final String APP_NAME_JPGIS_T = "【JPGIS-XMLツール(バージョン 1.**)】";
	private static final String APP_NAME_SIMA_F = "【SIMA三次元ビューF(バージョン 2.**)】";
	private static final String APP_NAME_SIMA_06 = "【SIMA三次元ビュー06(バージョン 1.**)】";
	private static final String APP_NAME_SIMA_S = "【SIMA三次元チェックS(バージョン 2.**)】";
	private static final String APP_NAME_SIMA_T = "【SIMA地番テキスト配置(バージョン 2.**)】";
	private static final String APP_NAME_LF2_F = "【地籍フォーマット2000ビューF(バージョン 2.**)】";
	private static final String APP_NAME_LF2_T = "【地籍フォーマット2000テキスト配置(バージョン 2.**)】";
	private static final String APP_NAME_LF2_P = "【地籍フォーマット2000エディタ(バージョン 2.**)】";
	private static final String APP_NAME_LSR_D = "【航空レーザ測量データ処理】";
	private static final String APP_NAME_NIF_F = "【NIF2三次元ビューF(バージョン 2.**)】";
	private static final String APP_NAME_NIF_LF2 = "【NIF2-地籍フォーマット2000コンバーター(バージョン 2.**)】";
	private static final String APP_NAME_SIMA_LF2 = "【SIMA-地籍フォーマット2000コンバーター(バージョン 2.**)】";
	private static final String APP_NAME_S57_F = "【S57-3D-Free(バージョン 0.**)】";
	/**
	 * main compares DISP_APP_NAME by content against this label, APP_NAME_DEM_C and APP_NAME_DEM_I
	 * to give those three products a shorter header, so changing one of these strings also changes
	 * which header it gets.
	 */
	private static final String APP_NAME_SHP_A = "【砂防整備堆砂量算定】";
	private static final String APP_NAME_SHP_C = "【共有空間シェープエディタ】";
	private static final String APP_NAME_SHP_F = "【シェープ三次元ビューF】";
	private static final String APP_NAME_SHP_P = "【シェープポリゴン分割】";
	private static final String APP_NAME_SHP_W = "【浸水想定区域BL】";
	private static final String APP_NAME_DEM_C = "【DEM作成】";
	private static final String APP_NAME_DEM_F = "【DEM三次元ビューF】";
	private static final String APP_NAME_DEM_I = "【伊豆縦貫自動車道衛星写真３Ｄビューア】";
	private static final String APP_NAME_LF2_O_J = "【公図標定Ｐ】";
	private static final String APP_NAME_LF2_O_E = "【CF2Trans】";

	//JAVA Ver 情報等
	private static final String OK_JAVA2_SPEC_1_3 = "1.3";
	private static final String OK_JAVA2_SPEC_1_4 = "1.4";
	private static final String OK_JAVA2_SPEC_1_5 = "1.5";
	private static final String OK_JAVA2_VERSION_1_3 = "1.3.1_02";
	/**
	 * The one exact java.version counted as recommended. Other 1.4 versions are ranked against it
	 * with String.compareTo, which compares character by character: "1.4.2_16" ranks above it and
	 * "1.4.2_08" below it.
	 */
	private static final String OK_JAVA2_VERSION_1_4 = "1.4.2_15";
	/**
	 * Both Java3D constants are matched by exact string equality only; any other value counts as
	 * different, with no ordering.
	 */
	private static final String OK_JAVA3D_SPEC = "1.3";
	private static final String OK_JAVA3D_VERSION = "1.3.1";

	/**
	 * State shared by main and both checks. It holds the label text itself, not the option, and
	 * main assigns it before any output.
	 */
	private static String DISP_APP_NAME;

	//==============================================
	// メイン処理
	//==============================================
	public static void main(String[] args) {
		// Default label, kept when there are no arguments, more than one argument, or an option
		// that matches no branch below.
		DISP_APP_NAME = APP_NAME_DM_P;
		// Only a single argument is examined; with two or more, all are ignored and the default
		// stays.
		if(args != null && args.length == 1) {
			// compareTo(...) == 0 is an exact, case-sensitive match, so "-p" selects nothing. "-P"
			// and "-DM-P" both give the same label as the default.
			if (args[0].compareTo("-P") == 0) {
				DISP_APP_NAME = APP_NAME_DM_P;
			} else if (args[0].compareTo("-S") == 0) {
				DISP_APP_NAME = APP_NAME_DM_S;
			} else if (args[0].compareTo("-F") == 0) {
				DISP_APP_NAME = APP_NAME_DM_F;
			} else if (args[0].compareTo("-DM-P") == 0) {
				DISP_APP_NAME = APP_NAME_DM_P;
			} else if (args[0].compareTo("-DM-E") == 0) {
				DISP_APP_NAME = APP_NAME_DM_E;
			} else if (args[0].compareTo("-DM-S") == 0) {
				DISP_APP_NAME = APP_NAME_DM_S;
			} else if (args[0].compareTo("-DM-F") == 0) {
				DISP_APP_NAME = APP_NAME_DM_F;
			} else if (args[0].compareTo("-DM-W") == 0) {
				DISP_APP_NAME = APP_NAME_DM_W;
			} else if (args[0].compareTo("-DXF-F") == 0) {
				DISP_APP_NAME = APP_NAME_DXF_F;
			} else if (args[0].compareTo("-FGD-C") == 0) {
				DISP_APP_NAME = APP_NAME_FGD_C;
			} else if (args[0].compareTo("-JPGIS-F") == 0) {
				DISP_APP_NAME = APP_NAME_JPGIS_F;
			} else if (args[0].compareTo("-JPGIS-T") == 0) {
				DISP_APP_NAME = APP_NAME_JPGIS_T;
			} else if (args[0].compareTo("-SIMA-F") == 0) {
				DISP_APP_NAME = APP_NAME_SIMA_F;
			} else if (args[0].compareTo("-SIMA-06") == 0) {
				DISP_APP_NAME = APP_NAME_SIMA_06;
			} else if (args[0].compareTo("-SIMA-S") == 0) {
				DISP_APP_NAME = APP_NAME_SIMA_S;
			} else if (args[0].compareTo("-SIMA-T") == 0) {
				DISP_APP_NAME = APP_NAME_SIMA_T;
			} else if (args[0].compareTo("-LF2-F") == 0) {
				DISP_APP_NAME = APP_NAME_LF2_F;
			} else if (args[0].compareTo("-LF2-T") == 0) {
				DISP_APP_NAME = APP_NAME_LF2_T;
			} else if (args[0].compareTo("-LF2-P") == 0) {
				DISP_APP_NAME = APP_NAME_LF2_P;
			} else if (args[0].compareTo("-LSR-D") == 0) {
				DISP_APP_NAME = APP_NAME_LSR_D;
			} else if (args[0].compareTo("-NIF-F") == 0) {
				DISP_APP_NAME = APP_NAME_NIF_F;
			} else if (args[0].compareTo("-NIF-LF2") == 0) {
				DISP_APP_NAME = APP_NAME_NIF_LF2;
			} else if (args[0].compareTo("-SIMA-LF2") == 0) {
				DISP_APP_NAME = APP_NAME_SIMA_LF2;
			} else if (args[0].compareTo("-S57-F") == 0) {
				DISP_APP_NAME = APP_NAME_S57_F;
			} else if (args[0].compareTo("-SHP-A") == 0) {
				DISP_APP_NAME = APP_NAME_SHP_A;
			} else if (args[0].compareTo("-SHP-C") == 0) {
				DISP_APP_NAME = APP_NAME_SHP_C;
			} else if (args[0].compareTo("-SHP-F") == 0) {
				DISP_APP_NAME = APP_NAME_SHP_F;
			} else if (args[0].compareTo("-SHP-P") == 0) {
				DISP_APP_NAME = APP_NAME_SHP_P;
			} else if (args[0].compareTo("-SHP-W") == 0) {
				DISP_APP_NAME = APP_NAME_SHP_W;
			} else if (args[0].compareTo("-DEM-C") == 0) {
				DISP_APP_NAME = APP_NAME_DEM_C;
			} else if (args[0].compareTo("-DEM-F") == 0) {
				DISP_APP_NAME = APP_NAME_DEM_F;
			} else if (args[0].compareTo("-DEM-I") == 0) {
				DISP_APP_NAME = APP_NAME_DEM_I;
			}else if (args[0].compareTo("-LF2-O-J") == 0) {
				DISP_APP_NAME = APP_NAME_LF2_O_J;
			} else if (args[0].compareTo("-LF2-O-E") == 0) {
				DISP_APP_NAME = APP_NAME_LF2_O_E;
				// This is the only option that calls Lang.setEnglish, and it does so before
				// anything is printed, so every later Lang.select call in the run is made after
				// it.
				Lang.setEnglish();
			}
		}

		printSeparator();
		// These three labels print a fixed Japanese heading that does not go through Lang.select
		// and has no version or label line. Every other label gets the versioned heading plus an
		// application-name line.
		if (DISP_APP_NAME.compareTo(APP_NAME_SHP_A) == 0) {
			System.out.println("【砂防整備堆砂量算定】の動作環境確認");
		} else if (DISP_APP_NAME.compareTo(APP_NAME_DEM_C) == 0) {
			System.out.println("【DEM作成】の動作環境確認");
		} else if (DISP_APP_NAME.compareTo(APP_NAME_DEM_I) == 0) {
			System.out.println("【伊豆縦貫自動車道衛星写真３Ｄビューア】の動作環境確認");
		} else {
			System.out.println(Lang.select("WelraTro3Dシリーズの動作環境確認 バージョン ", "WelraTro3D series : check Java environment - version ") + THIS_VERSION);
			// The extra separator only appears in the generic branch, between the version line and
			// the label line.
			printSeparator();
			System.out.println(Lang.select("アプリケーション名 : ", "Application Name : ") + DISP_APP_NAME);
		}
		printSeparator();

		// The Java runtime is reported before Java3D, and neither check stops the other, so both
		// sections always print.
		checkJavaEnv();
		printSeparator();
		checkJava3D();
		printSeparator();

		System.out.print(Lang.select("任意キー入力で終了します >> ", "push any key to finish >> "));
		try {
			// Reads a single byte so the console window stays open until the user responds. An
			// IOException is ignored, so the closing message still prints.
			System.in.read();
		} catch (java.io.IOException err) {
		}
		// print, not println, so no line break follows the final message.
		System.out.print(Lang.select("終了しました。", "finished"));
	}

	/**
	 * Java実行環境のチェック
	 */
	private static void checkJavaEnv() {
		System.out.println(Lang.select("Java実行環境の確認...", "Java runtime environment..."));
		String environment_version = System.getProperty("java.version");
		// Reports code 100 when the java.version property is absent.
		if (environment_version == null) {
			printError(Lang.select("Javaのバージョンがわかりません。", "cannot get java version"), 100);
		}
		// An exact match with the recommended version is reported with code 0, which adds the
		// no-problem line, and the method returns.
		if (environment_version.compareTo(OK_JAVA2_VERSION_1_4) == 0) {
			printIndent();
			printError(Lang.select("Javaの実行環境は推奨しているバージョン(" + environment_version + ")です。",
			                       "Java runtime environment is recommended " +
			                       environment_version), 0);
			return;
		}
		// From here on the verdict depends on java.specification.version. The checks are tried in
		// order and each branch returns, so only one verdict prints.
		String environment_spec = System.getProperty("java.specification.version");
		// Same 1.4 specification and a version that sorts after the recommended one, e.g.
		// "1.4.2_16", is also reported with code 0.
		if (environment_spec.compareTo(OK_JAVA2_SPEC_1_4) == 0 &&
		    environment_version.compareTo(OK_JAVA2_VERSION_1_4) > 0) {
			printIndent();
			printError(Lang.select("Javaの実行環境(" + environment_version + ")は推奨しているバージョン(" +
			                       OK_JAVA2_VERSION_1_4 + ")の上位です。",
			                       "Java runtime environment " +
			                       environment_version + "is upper than recommended " + OK_JAVA2_VERSION_1_4),
			           0);
			return;
		}
		// A 1.3 specification gets code 101 plus a continuation line (-1) saying the product may
		// not run.
		if (environment_spec.compareTo(OK_JAVA2_SPEC_1_3) == 0) {
			printIndent();
			printError(Lang.select("Javaの実行環境は推奨しているバージョン(" + OK_JAVA2_SPEC_1_4 +
			                       ")とは異なる下位の(" + environment_version + ")です。",
			                       "Java runtime environment " +
			                       environment_version + " is different from recomended version " +
			                       OK_JAVA2_SPEC_1_4), 101);
			printIndent();
			printError(DISP_APP_NAME + Lang.select("は動作しない恐れがあります。", " maybe work incorrect"), - 1);
			return;
		}
		// Reached by 1.4 versions that sort below the recommended one, e.g. "1.4.2_08", since
		// higher ones were handled above. Reports code 101 with a softer continuation.
		if (environment_spec.compareTo(OK_JAVA2_SPEC_1_4) == 0) {
			printIndent();
			printError(Lang.select("Javaの実行環境は推奨しているバージョン(" + OK_JAVA2_VERSION_1_4 +
			                       ")とは異なる(" + environment_version + ")です。",
			                       "Java runtime environment " +
			                       environment_version + " is different from recomended " +
			                       OK_JAVA2_VERSION_1_4), 101);
			printIndent();
			printError(Lang.select("しかし、仕様は同じ(" + OK_JAVA2_SPEC_1_4 + ")なので、" + DISP_APP_NAME +
			                       "は動作しますが、何らかの問題が発生するかも知れません。",
			                       DISP_APP_NAME + "may work in same specification " +
			                       OK_JAVA2_SPEC_1_4 + ", but some problem may occur ..."), - 1);
			return;
		}
		// A 1.5 specification is treated as a newer runtime: code 101, then a line saying it
		// should work but problems may occur.
		if (environment_spec.compareTo(OK_JAVA2_SPEC_1_5) == 0) {
			printIndent();
			printError(Lang.select("Javaの実行環境は推奨しているバージョン(" + OK_JAVA2_VERSION_1_4 +
			                       ")とは異なる上位の(" + environment_version + ")です。" + "",
			                       "Java runtime environment " +
			                       environment_version + " is upper than recomended " +
			                       OK_JAVA2_VERSION_1_4), 101);
			printIndent();
			printError(Lang.select("しかし、上位のバージョンなので、" + DISP_APP_NAME +
			                       "は動作しますが、何らかの問題が発生するかも知れません。",
			                       DISP_APP_NAME + " may work, but some problem may occur"),
			           - 1);
			return;
		}
		// Any other specification, e.g. "1.6" or "1.2", ends here with code 102. Unlike the
		// branches above, no indent is printed before this first line.
		printError(Lang.select("Javaの実行環境は推奨しているバージョン(" + OK_JAVA2_VERSION_1_4 +
		                       ")とは異なる(" + environment_version + ")です。",
		                       "java runtime environment " +
		                       environment_version + " is different from recomended " +
		                       OK_JAVA2_VERSION_1_4), 102);
		printIndent();
		printError(Lang.select("しかも、仕様も(" + OK_JAVA2_SPEC_1_4 + ")とは異なる(" + environment_spec +
		                       ")なので、" + DISP_APP_NAME + "は動作に問題が出るかもしれません。",
		                       DISP_APP_NAME + " may work incorrect"), - 1);
	}

	/**
	 * Java3D実行環境のチェック
	 */
	private static void checkJava3D() {
		System.out.println(Lang.select("Java3D実行環境の確認...", "Java3D environment ..."));

		/* check java3d jar */
		try {
			// Loads a core Java3D class through the system class loader to test whether Java3D is
			// on the class path at all. If it is missing, the method reports code 200 and returns.
			ClassLoader.getSystemClassLoader().loadClass("javax.media.j3d.Canvas3D");
		} catch (ClassNotFoundException err) {
			printIndent();
			printError(Lang.select("Java3Dの環境を認識できません。", "cannot get Java3d information"), 200);
			printIndent();
			printError(Lang.select("Java3Dがインストールされていない可能性があります",
			                       "maybe Java3d not yet installed"), - 1);
			return;
		}

		// Package.getPackage only finds a package that a class loader has already defined, so
		// loading Canvas3D first gives this lookup something to find. If it still returns null,
		// the method reports 201 and stops.
		Package pack = Package.getPackage("javax.media.j3d");
		if (pack == null) {
			printIndent();
			printError(Lang.select("Java3Dの情報が取得できませんでした。", "cannot get Java3d information"), 201);
			return;
		}
		/* check Spec */
		String spec = pack.getSpecificationVersion();
		// The specification version comes from the package's manifest data. If it is absent, the
		// method reports 202 and returns without checking the implementation.
		if (spec == null) {
			printIndent();
			printError(Lang.select("Java3Dの仕様情報が取得できませんでした。", "cannot get Java3D specification"), 202);
			return;
		}
		// A mismatch here does not return, so the implementation version below is still checked
		// and reported.
		if (spec.compareTo(OK_JAVA3D_SPEC) == 0) {
			printIndent();
			printError(Lang.select("Java3Dの仕様は推奨しているバージョン(" + OK_JAVA3D_SPEC +
			                       ")です。",
			                       "Java3D specification version is recommended " +
			                       OK_JAVA3D_SPEC), 0);
		} else {
			printIndent();
			printError("Java3Dの仕様バージョン(" + spec + ")は推奨している(" + OK_JAVA3D_SPEC +
			           ")と異なります。", 203);
			printIndent();
			printError(DISP_APP_NAME + Lang.select("は動作しない恐れがあります。", " may work incorrect"), - 1);
			printIndent();
			printError(Lang.select("推奨しているJava3Dをインストールしてください",
			                       "please install recomended version"), - 1);
		}
		/* check Impl */
		String impl = pack.getImplementationVersion();
		// A missing implementation version is reported with code 203, the same code used for both
		// version mismatches.
		if (impl == null) {
			printIndent();
			printError(Lang.select("Java3Dの実装情報が取得できませんでした。",
			                       "cannot get Java3D implementaion information"), 203);
			return;
		}
		// Exact match with "1.3.1" gives code 0. Any other string, older or newer, gets a 203 line
		// and two continuation lines.
		if (impl.compareTo(OK_JAVA3D_VERSION) == 0) {
			printIndent();
			printError(Lang.select("Java3Dの実装は推奨しているバージョン(" + OK_JAVA3D_VERSION +
			                       ")です。",
			                       "Java3D implementaion version is recommended " +
			                       OK_JAVA3D_VERSION), 0);
		} else {
			printIndent();
			printError("Java3Dの実装バージョン(" + impl + ")は推奨している(" + OK_JAVA3D_VERSION +
			           ")と異なります。", 203);
			printIndent();
			printError(DISP_APP_NAME + Lang.select("は動作に問題がでるかも知れません。", " may some problem occur ..."),
			           - 1);
			printIndent();
			printError(Lang.select("推奨しているJava3Dをインストールしてください",
			                       "please install recomended version"), - 1);
		}
	}

	/**
	 * val picks the output form. 0 prints str and then a second, indented no-problem line. -1
	 * prints str alone as a continuation line. Any other value appends the code, e.g. 101 gives
	 * "<str> (code=101)" in English. Callers print the indent for the first line themselves.
	 */
	private static void printError(String str, int val) {
		switch (val) {
			case 0:
				System.out.println(str);
				printIndent();
				System.out.println(Lang.select("問題ありません。", "no problem"));
				break;
			case - 1:
				System.out.println(str);
				break;
			default:
				System.out.println(str + Lang.select(" (コード=", " (code=") + val + ")");
				break;
		}
	}

	private static void printIndent() {
		// Uses print, not println, so the message printed next appears on the same line after the
		// marker.
		System.out.print(">> ");
	}

	private static void printSeparator() {
		// Used between the header, each check section and the closing prompt.
		System.out.println("------------------------------");
	}

	private static void printSystem() {
		System.out.println("CheckEnv::printSystem java.version=(" +
		                   System.getProperty("java.version") + ")");
		System.out.println("CheckEnv::printSystem java.specification.version=(" +
		                   System.getProperty("java.specification.version") + ")");
		System.out.println("CheckEnv::printSystem java.vm.version=(" +
		                   System.getProperty("java.vm.version") + ")");

		Package pack = Package.getPackage("javax.media.j3d");
		if (pack != null) {
			System.out.println("CheckEnv::printSystem j3d spec version=(" + pack.getSpecificationVersion() + ")");
		} else {
			System.out.println("CheckEnv::printSystem null j3d");
		}
	}

}
