/*
 * Decides whether the running JVM reports a version past the 1.x line by prefix-matching the
 * java.version system property, and returns true for 9 and later. The raw property string is
 * logged through Chk.wrt both before and after the check. The flag starts as true, so any string
 * that matches none of the prefixes also yields true.
 */
package ixdefen.util;

/** java言語 についての実行環境に関するユーティリティメソッド */
public class RunEnvironmentJava {
	public static boolean isJavaVersionMoreThan008() {
		boolean flag = true;
		// System.getProperty returns null when the property is unset, which is why the string is
		// copied into versionText before any test.
		String javaVersion = System.getProperty( "java.version" );
		Chk.wrt( "RunEnvironment::isJavaVersionMoreThan008 string = " + javaVersion );
		// バージョンが取得できない場合はどの接頭辞にも一致しない値で判定する
		String versionText = "-1";
		if ( javaVersion != null ) {
			versionText = javaVersion;
		}
		// indexOf(...) == 0 is a prefix test, so "1.8.0_292" matches "1.8" and gives false.
		if ( versionText.indexOf( "1.0" ) == 0 ) {
			flag = false;
		}
		else if ( versionText.indexOf( "1.1" ) == 0 ) {
			flag = false;
		}
		else if ( versionText.indexOf( "1.2" ) == 0 ) {
			flag = false;
		}
		else if ( versionText.indexOf( "1.3" ) == 0 ) {
			flag = false;
		}
		else if ( versionText.indexOf( "1.4" ) == 0 ) {
			flag = false;
		}
		else if ( versionText.indexOf( "1.5" ) == 0 ) {
			flag = false;
		}
		else if ( versionText.indexOf( "1.6" ) == 0 ) {
			flag = false;
		}
		else if ( versionText.indexOf( "1.7" ) == 0 ) {
			flag = false;
		}
		else if ( versionText.indexOf( "1.8" ) == 0 ) {
			flag = false;
		}
		else if ( versionText.indexOf( "9" ) == 0 ) {
			flag = true;
		}
		else if ( versionText.indexOf( "10." ) == 0 ) {
			flag = true;
		}
		else if ( versionText.indexOf( "11." ) == 0 ) {
			flag = true;
		}
		else if ( versionText.indexOf( "12." ) == 0 ) {
			flag = true;
		}
		else if ( versionText.indexOf( "13." ) == 0 ) {
			flag = true;
		}
		else if ( versionText.indexOf( "14." ) == 0 ) {
			flag = true;
		}
		else if ( versionText.indexOf( "15." ) == 0 ) {
			flag = true;
		}
		else if ( versionText.indexOf( "16." ) == 0 ) {
			flag = true;
		}
		else if ( versionText.indexOf( "17." ) == 0 ) {
			flag = true;
		}
		else if ( versionText.indexOf( "18." ) == 0 ) {
			flag = true;
		}
		else if ( versionText.indexOf( "19." ) == 0 ) {
			flag = true;
		}
		else if ( versionText.indexOf( "20." ) == 0 ) {
			flag = true;
		}
		else if ( versionText.indexOf( "21." ) == 0 ) {
			flag = true;
		}
		else if ( versionText.indexOf( "22." ) == 0 ) {
			flag = true;
		}
		else if ( versionText.indexOf( "23." ) == 0 ) {
			flag = true;
		}
		else if ( versionText.indexOf( "24." ) == 0 ) {
			flag = true;
		}
		else if ( versionText.indexOf( "25." ) == 0 ) {
			flag = true;
		}
		else if ( versionText.indexOf( "26." ) == 0 ) {
			flag = true;
		}
		else if ( versionText.indexOf( "27." ) == 0 ) {
			flag = true;
		}
		else if ( versionText.indexOf( "28." ) == 0 ) {
			flag = true;
		}
		else if ( versionText.indexOf( "29." ) == 0 ) {
			flag = true;
		}
		Chk.wrt( "RunEnvironment::isJavaVersionMoreThan008 string = " + javaVersion );
		// A string matching no branch, such as "-1" from a missing property or "30.0.1", keeps the
		// initial true.
		return flag;
	}
}
