/*
 * Reads the running Java 3D version from the VirtualUniverse properties and maps it by string
 * prefix to one of the JAVA3D_VERSION_ constants.
 */
package ixdefen.j3d;

import java.util.Map;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

import org.jogamp.java3d.VirtualUniverse;

/**
 * ヘルパー
 */
public class Java3dUtil {
	/** Java3dバージョン 非対応 */
	public static final int JAVA3D_VERSION_NON = 0;
	/** Java3dバージョン 1.4 */
	public static final int JAVA3D_VERSION_1_4 = 4;
	/** Java3dバージョン 1.5 */
	public static final int JAVA3D_VERSION_1_5 = 5;
	/** Java3dバージョン 1.6 */
	public static final int JAVA3D_VERSION_1_6 = 6;
	/** Java3dバージョン 1.7 */
	public static final int JAVA3D_VERSION_1_7 = 7;
	/**
	 * Java3dバージョンを取得する(文字列)
	 * @return Java3dバージョン
	 */
	public static String getJava3dVersionString() {
		String version = null;
		try {
			// Any exception while reading the properties, including a failed cast of the value to
			// String, yields null.
			Map properties = VirtualUniverse.getProperties();
			version = (String) properties.get("j3d.version");
		} catch (Exception e) {
			return null;
		}
		return version;
	}
	/**
	 * Java3dバージョンを取得する(int値)
	 * @return Java3dバージョン
	 */
	public static int getJava3dVersionInt() {
		String versionString = getJava3dVersionString();
		if (versionString == null) {
			Chk.wrt("Java3dUtil::getJava3dVersionInt return JAVA3D_VERSION_NON");
			return JAVA3D_VERSION_NON;
		}
		// indexOf(...) == 0 means the string starts with that prefix, e.g. "1.6.2" gives
		// JAVA3D_VERSION_1_6; unrecognised versions are logged and also give JAVA3D_VERSION_NON.
		if (versionString.indexOf("1.7") == 0) {
			return JAVA3D_VERSION_1_7;
		} else if (versionString.indexOf("1.6") == 0) {
			return JAVA3D_VERSION_1_6;
		} else if (versionString.indexOf("1.5") == 0) {
			return JAVA3D_VERSION_1_5;
		} else if (versionString.indexOf("1.4") == 0) {
			return JAVA3D_VERSION_1_4;
		} else {
			ErrorLog.println("Java3dUtil::getJava3dVersionInt string = " + versionString);
		}
		return JAVA3D_VERSION_NON;
	}
}
