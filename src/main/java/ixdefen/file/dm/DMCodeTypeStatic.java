/*
 * Holds the match result codes, the table sizes and one shared DMCodeTypeMain built from two
 * setting files. The getter builds that instance on first use if initialize has not run, and a
 * later initialize replaces it only when at least one file is found.
 */
package ixdefen.file.dm;

import java.io.File;

import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;

/**
 * 地図_第6項目定義ファイルメンバのSingleton
 */

public class DMCodeTypeStatic {

	/**
	 * 未定
	 */
	public static final int MATCH_UNDEF = 0;
	/**
	 * ×
	 */
	public static final int MATCH_FAIL = 1;
	/**
	 * ○
	 */
	public static final int MATCH_OK = 2;

	public static final String FILE_CODE_TYPE_0 = "DMCodeType0.csv";
	public static final String FILE_CODE_TYPE_1 = "DMCodeType1.csv";
	/**
	 * Class codes run 0..9999 and figure kinds 0..99; these sizes bound the arrays and the range
	 * checks in DMCodeTypeMain.
	 */
	static final int COUNT_CLASS_CODE = 10000;
	static final int COUNT_FIGURE_KIND = 100;
	private static DMCodeTypeMain dmCodeTypeMainSingleton = null;

	public static void initialize(Reportable reportable){
		final File file0 = RunEnvironment.getSettingFile(FILE_CODE_TYPE_0,reportable);
		final File file1 = RunEnvironment.getSettingFile(FILE_CODE_TYPE_1,reportable);
		// If neither file is found, the previous instance, possibly null, is kept.
		if(file0!=null || file1!=null){
			final DMCodeTypeMain dmCodeTypeMain = new DMCodeTypeMain();
			dmCodeTypeMain.initialize0(file0,file1,reportable);
			dmCodeTypeMainSingleton = dmCodeTypeMain;
			if(file0!=null){
				Chk.wrt("DMCodeTypeStatic::initialize set dmCodeTypeSingleton "+file0.getAbsolutePath());
			}
			if(file1!=null){
				Chk.wrt("DMCodeTypeStatic::initialize set dmCodeTypeSingleton "+file1.getAbsolutePath());
			}
		}
	}
	public static DMCodeTypeMain getDmCodeTypeMainSingleton(){
		// This fallback passes no reportable, so read warnings are not reported; if both files are
		// still missing it returns null, and the next call tries again.
		if(dmCodeTypeMainSingleton==null){
			Chk.wrt("DMCodeTyhpe::getDmCodeTypeSingleton null dmCodeTypeSingleton");
			initialize(null);
		}
		return dmCodeTypeMainSingleton;
	}

}
