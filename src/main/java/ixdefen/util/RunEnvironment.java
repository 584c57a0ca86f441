/*
 * Holds process-wide runtime settings in static fields: the per-user data folders, whether the JVM
 * is 64-bit, a tablet flag, and the application name and version. initailize must run first. It
 * picks a user folder from the launch arguments or from user.name, builds the folder tree under
 * it, detects a 64-bit JVM and reads the tablet environment variable. Until it has run, the
 * getters return null or false, and getSettingFile falls back to paths relative to the working
 * directory. The Java version checks read java.version on each call and keep no state.
 */
package ixdefen.util;

import java.io.File;
import java.util.Map;

/*
 * プログラム実行環境(起動引数、Javaバージョンなど)です
 */
public class RunEnvironment
{
	public static final int JAVA_VERSION_UNKNOWN = -1; // Java
	public static final int JAVA_VERSION_3 = 3; // Java
	public static final int JAVA_VERSION_4 = 4; // Java
	public static final int JAVA_VERSION_5 = 5; // Java
	public static final int JAVA_VERSION_6 = 6; // Java
	public static final int JAVA_VERSION_7 = 7; // Java
	public static final int JAVA_VERSION_8 = 8; // Java
	public static final int JAVA_VERSION_11 = 11; // Java
	public static final int JAVA_VERSION_25 = 25; // Java
	
	/**
	 * This is the default first-level folder under the user's data path, used by the two shorter
	 * initailize overloads.
	 */
	private static final String FOLDER_NAME = "WelraTroSystems";
	
	// 64bitで起動しているか調べるためのkey
	private static final String KEY_SUN_ARCH_DATA_MODEL = "sun.arch.data.model";
	/**
	 * initJava64 reports a 64-bit JVM when sun.arch.data.model equals this value or os.arch equals
	 * amd64.
	 */
	private static final String VALUE_SUN_ARCH_DATA_MODEL = "64";
	
	// 64bitで起動しているか調べるためのkey
	private static final String KEY_OS_ARCH = "os.arch";
	
	// 64bitで起動しているか調べるための値
	private static final String VALUE_OS_ARCH = "amd64";
	
	private static final String JAVA_SPEC_1_3 = "1.3";
	private static final String JAVA_SPEC_1_4 = "1.4";
	private static final String JAVA_SPEC_1_5 = "1.5";
	private static final String JAVA_SPEC_1_6 = "1.6";
	
	// フォルダー名
	private static final String FOLDER_INI = "ini";
	private static final String FOLDER_TXT = "txt";
	private static final String FOLDER_DEF = "def";
	private static final String FOLDER_SETTING_FILE = "setting_file";
	
	// 各フォルダー
	private static File appDataFolderApp = null;
	/**
	 * These stay null until initAppDataFolder succeeds, and all three are set together.
	 */
	private static File appDataFolderIni = null;
	private static File appDataFolderTxt = null;
	
	private static boolean javaIs64 = false; // 64bit版Javaか判定
	
	/**
	 * Only initailize changes this, from the tablet environment variable; otherwise it stays
	 * false.
	 */
	private static boolean isTablet = false;
	
	private static String applicationName = null;
	
	private static String applicationVersion = null;
	
	public static void initailize(
		final String applName,
		final String[] args)
	{
		// This overload passes an empty version, so getApplicationVersion afterwards returns the
		// empty string rather than null.
		initailize(FOLDER_NAME, applName, "", args);
		
		return;
	}
	
	public static void initailize(
		final String applName,
		final String applVersion,
		final String[] args)
	{
		initailize(FOLDER_NAME, applName, applVersion, args);
		
		return;
	}
	
	public static void initailize(
		final String folderName,
		final String applName,
		final String applVersion,
		final String[] args)
	{
		applicationName = applName;
		
		applicationVersion = applVersion;
		
		boolean success = false;
		
		// args must be non-null because its length is read. Only an argument starting with
		// C:\Users is tried, and the first one whose folders can be set up stops the scan; e.g.
		// with args {"-x", "C:\Users\a\AppData\Roaming"}, -x is skipped and the second argument is
		// tried.
		for(int ii=0; ii<args.length; ++ii)
		{
			Chk.wrt("RunEnvironment::initaize args[ii]=["+args[ii]+"]");
			
			if(args[ii].indexOf("C:\\Users") == 0)
			{
				// ユーザーフォルダーの親フォルダー
				final boolean exist = initAppDataFolder(args[ii], folderName, applName);
				if(exist)
				{
					success = true;
					break;
				}
			}
		}
		
		// When no argument worked, this builds C:\Users\<user.name>\AppData\Roaming and tries it.
		// A failure here is only logged, so the folder getters stay null and initialization
		// carries on.
		if(success == false)
		{
			final String userName = System.getProperty("user.name");
			Chk.wrt("RunEnvironment::createFolder userName = "+userName);
			if(userName != null && userName.length() > 0)
			{
				// ユーザーフォルダーの親フォルダー
				final String userPath =
					"C:\\Users\\"+userName;
				// アプリのフォルダーを作成
				final boolean exist = initAppDataFolder(userPath+"\\AppData\\Roaming", folderName, applName);
				if(exist == false)
				{
					ErrorLog.println("DialogInit::initailize fail initAppDataFolder");
				}
			}else
			{
				ErrorLog.println("DialogInit::initailize userName is null");
			}
		}
		
		System.getProperty("java.specification.version");
		
		// 64bit版Javaか判定
		javaIs64 = initJava64();
		
		// The value is compared case-insensitively, so TRUE and False are both accepted. Any other
		// non-empty value prints a hint and leaves isTablet as it was, and an unset or empty
		// variable changes nothing.
		final String welratro_tablet = System.getenv("WELRATRO_TABLET");
		if(welratro_tablet != null && welratro_tablet.length() > 0)
		{
			if(welratro_tablet.compareToIgnoreCase("true") == 0)
			{
				System.out.println("環境変数「WELRATRO_TABLET」は「true」です");
				isTablet = true;
			}else
			if(welratro_tablet.compareToIgnoreCase("false") == 0)
			{
				System.out.println("環境変数「WELRATRO_TABLET」は「false」です");
				isTablet = false;
			}else
			{
				System.out.println("環境変数「WELRATRO_TABLET」は「true」か「false」にしてください");
			}
		}
		
		return;
	}
	
	/**
	 * フォルダーがないときは作成します
	 * @param possibilityUserPath ユーザーフォルダーの候補
	 * @param folderName フォルダー名
	 * @param applName アプリケーション名
	 * @return true=作成できた, false=作成できていない
	 */
	private static boolean initAppDataFolder(
		final String possibilityUserPath,
		final String folderName,
		final String applName)
	{
		// Builds <candidate>/<folderName>/<applName> with ini and txt subfolders, creating any
		// level that is missing. It returns false, with a log line, when the candidate path does
		// not exist or a mkdir throws.
		File userFolder = null;
		
		// ユーザーフォルダーのありかを探す
		
		{
			userFolder = new File(possibilityUserPath);
			if(userFolder.exists() == false)
			{
				ErrorLog.println("RunEnvironment::makeDirectory not exist ["+possibilityUserPath+"]");
				return false;
			}
		}
		
		// アプリ用のフォルダーが存在するか確認
		
		File applFolder = new File(userFolder, folderName);
		// Each level is made with mkdir, which needs its parent to exist; handling the outer
		// folder first is what makes that hold.
		if(applFolder.exists() == false)
		{
			try
			{
				applFolder.mkdir();
				
			}catch(SecurityException ee)
			{
				ErrorLog.println("RunEnvironment::makeDirectory SecurityException ["+applFolder.getAbsolutePath()+"]");
				return false;
				
			}catch(Exception ee)
			{
				ErrorLog.println("RunEnvironment::makeDirectory Exception ["+applFolder.getAbsolutePath()+"]");
				return false;
			}
		}
		
		// アプリケーション名のフォルダーを作成
		
		File iniFolder = new File(applFolder, applName);
		if(iniFolder.exists() == false)
		{
			try
			{
				iniFolder.mkdir();
				
			}catch(SecurityException ee)
			{
				ErrorLog.println("RunEnvironment::makeDirectory SecurityException ["+iniFolder.getAbsolutePath()+"]");
				return false;
				
			}catch(Exception ee)
			{
				ErrorLog.println("RunEnvironment::makeDirectory Exception ["+iniFolder.getAbsolutePath()+"]");
				return false;
			}
		}
		
		// アプリ用のiniフォルダーを作成
		
		File iniFile = new File(iniFolder, FOLDER_INI);
		if(iniFile.exists() == false)
		{
			try
			{
				iniFile.mkdir();
				
			}catch(SecurityException ee)
			{
				ErrorLog.println("RunEnvironment::makeDirectory SecurityException ["+iniFile.getAbsolutePath()+"]");
				return false;
				
			}catch(Exception ee)
			{
				ErrorLog.println("RunEnvironment::makeDirectory Exception ["+iniFile.getAbsolutePath()+"]");
				return false;
			}
		}
		
		// アプリ用のtxtフォルダーを作成
		
		File txtFile = new File(iniFolder, FOLDER_TXT);
		if(txtFile.exists() == false)
		{
			try
			{
				txtFile.mkdir();
				
			}catch(SecurityException ee)
			{
				ErrorLog.println("RunEnvironment::makeDirectory SecurityException ["+txtFile.getAbsolutePath()+"]");
				return false;
				
			}catch(Exception ee)
			{
				ErrorLog.println("RunEnvironment::makeDirectory Exception ["+txtFile.getAbsolutePath()+"]");
				return false;
			}
		}
		
		// The three folders are assigned only after every level has been handled, so a false
		// return leaves any earlier values in place.
		appDataFolderApp = iniFolder;
		appDataFolderIni = iniFile;
		appDataFolderTxt = txtFile;
		
		return true;
	}
	
	/**
	 * 64bit版Javaか判定します
	 * @return true=64bit版のJava(x64), false=32bit版のJava(x86)
	 */
	private static boolean initJava64()
	{
		// 64bit版か32bit版か判定します。
		Object[] entries = System.getProperties().entrySet().toArray();
		{
			// All system properties are scanned rather than looked up by key. The first key that
			// matches with the 64-bit value returns true, while a key with another value keeps the
			// scan going, so either property can decide.
			for(int ii=0; ii<entries.length; ++ii)
			{
				Map.Entry entry = (Map.Entry)entries[ii];
				
				String key = (String)entry.getKey();
				if(key.compareTo(KEY_SUN_ARCH_DATA_MODEL) == 0)
				{
					String value = (String)entry.getValue();
					if(value.compareTo(VALUE_SUN_ARCH_DATA_MODEL) == 0)
					{
						return true;
					}
				}else
				if(key.compareTo(KEY_OS_ARCH) == 0)
				{
					String value = (String)entry.getValue();
					if(value.compareTo(VALUE_OS_ARCH) == 0)
					{
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the <folderName>/<applName> folder, or null before a successful initailize;
	 * getFolderIni and getFolderTxt return its ini and txt children in the same way.
	 */
	public static final File getFolderApp()
	{
		return appDataFolderApp;
	}
	
	public static final File getFolderIni()
	{
		return appDataFolderIni;
	}
	
	public static final File getFolderTxt()
	{
		return appDataFolderTxt;
	}
	
	public static final File getSettingFile(
		final String fileName,
		final Reportable report)
	{
		Chk.wrt("RunEnvironment::getSettingFile fileName = "+fileName);
		
		// 優先度１
		// アプリのフォルダーに存在するか判定
		File setting_file = null;
		// Priority 1: before initialization the candidate is def/<fileName> relative to the
		// working directory; after it, the candidate is <app folder>/<fileName>.
		if(appDataFolderApp == null)
		{
			setting_file = new File(FOLDER_DEF+File.separator+fileName);
			
		}else
		{
			setting_file = new File(appDataFolderApp, fileName);
		}
		
		// 優先度２
		// 子フォルダーに存在するか判定
		if(setting_file == null || setting_file.exists() == false)
		{
			// Priority 2: <user.dir>/setting_file/<fileName> replaces the candidate only if it
			// exists, so a miss leaves the priority-1 path to be tested again below.
			final String currentDirPath = System.getProperty("user.dir");
			final File currentDir = new File(currentDirPath);
			final File folder =
				new File(currentDir, FOLDER_SETTING_FILE);
			if(folder.exists())
			{
				final File temp_file = new File(folder, fileName);
				if(temp_file.exists())
				{
					setting_file = temp_file;
					Chk.wrt("RunEnvironment::getSettingFile exist file = "+setting_file.getAbsolutePath());
				}
			}
		}
		
		// 優先度３
		// カレントディレクトリ中に存在するか判定
		if(setting_file == null || setting_file.exists() == false)
		{
			// Priority 3 is the bare name relative to the working directory. If that is missing
			// too, a WARNING goes to report when one is given, and null is returned. E.g. before
			// initialization, a.ini is looked for as def/a.ini, then
			// <user.dir>/setting_file/a.ini, then a.ini.
			setting_file = new File(fileName);
			if(setting_file.exists() == false)
			{
				if(report != null)
				{
					report.report(Reportable.WARNING, fileName+"が見つかりません");
				}
				
				setting_file = null;
			}
			
		}
		
		return setting_file;
	}
	
	/**
	 * Java64かを判定する
	 * @return true=Java64である, false=Java64でない
	 */
	public static final boolean isJava64()
	{
		return javaIs64;
	}
	
	/**
	 * タブレットかを判定する
	 * @return true=タブレットである, false=タブレットでない
	 */
	public static final boolean isTablet()
	{
		return isTablet;
	}
	
	public static final String getApplicationName()
	{
		return applicationName;
	}
	
	/**
	 * Only the exact, case-sensitive name "WelraTroSE25" returns true.
	 */
	public static final boolean isApplicationNameWelraTroSE25()
	{
		// A null or empty name means initailize has not stored one. Only an exact, case-sensitive
		// match with the first literal returns true; the second literal and every other name
		// return false, and any other name is also logged.
		if(applicationName == null || applicationName.length() == 0)
		{
			Chk.wrt("RunEnvironment::isApplicationNameWelraTroSE25 applicationName is null");
			
			return false;
			
		}else
		if(applicationName.compareTo("GeoCoachSE25") == 0)
		{
			return true;
			
		}else
		if(applicationName.compareTo("WelraTroSE") == 0)
		{
			return false;
			
		}else
		{
			Chk.wrt("RunEnvironment::isApplicationNameWelraTroSE25 applicationName = "+applicationName);
			
			return false;
		}
	}
	
	public static final String getApplicationVersion()
	{
		return applicationVersion;
	}
	
	/**
	 * Javaのバージョンを判定する
	 */
	public static int getJavaVersion()
	{
		String str = System.getProperty("java.version");
		Chk.wrt("RunEnvironment::getJavaVersion string=["+str+"]");
		
		if(str != null)
		{
			// Matching is by prefix only, so only the listed families are known: 25.0.1 gives 25
			// and 1.8.0_301 gives 8, while 17.0.2 matches nothing, prints the unknown line and
			// returns -1.
			if(str.indexOf("25.") == 0)
			{
				return JAVA_VERSION_25;
				
			}else
			if(str.indexOf("11.") == 0)
			{
				return JAVA_VERSION_11;
				
			}else
			if(str.indexOf("1.8") == 0)
			{
				return JAVA_VERSION_8;
				
			}else
			if(str.indexOf("1.7") == 0)
			{
				return JAVA_VERSION_7;
				
			}else
			if(str.indexOf("1.6") == 0)
			{
				return JAVA_VERSION_6;
				
			}else
			if(str.indexOf("1.5") == 0)
			{
				return JAVA_VERSION_5;
				
			}else
			if(str.indexOf("1.4") == 0)
			{
				return JAVA_VERSION_4;
				
			}else
			if(str.indexOf("1.3") == 0)
			{
				return JAVA_VERSION_3;
			}
		}
		
		System.out.println("RunEnvironment::getJavaVersion unknown");
		
		return JAVA_VERSION_UNKNOWN;
	}
	
	public static boolean isJavaVersionOver8()
	{
		String str = System.getProperty("java.version");
		Chk.wrt("RunEnvironment::isJavaVersionOver8 string=["+str+"]");
		
		if(str != null)
		{
			// The prefixes 1.8, 1.9 and 11. answer at once. Any other value, including null, is
			// left to RunEnvironmentJava.isJavaVersionMoreThan008; e.g. 17.0.2 and 25.0.1 both
			// reach that call.
			if(str.indexOf("1.8") == 0)
			{
				return true;
				
			}else
			if(str.indexOf("1.9") == 0)
			{
				return true;
				
			}else
			if(str.indexOf("11.") == 0)
			{
				return true;
			}
		}
		
		if(RunEnvironmentJava.isJavaVersionMoreThan008())
		{
			return true;
		}
		
		return false;
	}
}
