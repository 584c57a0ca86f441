/*
 * Holds one standard record of a DM index file: the coordinate system number, three fixed-width
 * text fields, the format version, sheet numbers, per-class-code data-type flags,
 * coordinate-dimension counts and standard-code mappings, and the raw record read from the file.
 * The per-class arrays are indexed directly by class code in 10000 slots. Text values are padded
 * or cut on every set, so they always have their fixed length. Out-of-range input is logged
 * through ErrorLog and either ignored or answered with 0, false or the input code. The static
 * getStandardCode resolves a used class code through a record passed in, and setSingleton stores
 * an instance in a static field.
 */
package ixdefen.file.dm;

import java.util.ArrayList;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 *	DMインデックスファイル・スタンダードレコードのクラス<br>
 */
public class DMIndexRec {
    /**
     * 空の値で生成する。
     */
    public DMIndexRec() {
		// An empty record has system 0 and blank padded text fields. The version keeps its initial
		// -1 and readRecord stays null.
		coordSystem = 0;
		planOrganization = stringToFull15(null);
		westYear = stringToHalf4(null);
		workRule = stringToFull15(null);
    }
    /**
     *  １レコードのデータからの生成<br>
     * @param coordSystem 「座標系」の値(int型)
     * @param planOrganization 「測量計画機関」の値
     * @param westYear 「西暦年度」の値
     * @param workRule 「作業規程」の値
     * @param dmVersionNumber DMファイル形式のバージョン番号
     * @param readRecord 読み込んだレコードのデータ
     */
    public DMIndexRec(int coordSystem
    		, String planOrganization, String westYear, String workRule
    		, int dmVersionNumber, ArrayList readRecord) {
    	// System numbers outside 1–17 are stored as 0; for example, 18 becomes 0.
    	if (1 <= coordSystem && coordSystem <= 17) {
    		this.coordSystem = coordSystem;
    	} else {
    		this.coordSystem = 0;
    	}
		this.planOrganization = stringToFull15(planOrganization);
		this.westYear = stringToHalf4(westYear);
		this.workRule = stringToFull15(workRule);
		this.dmVersionNumber = dmVersionNumber;
		// The list is stored as given, and hasReadRecord reports true whenever it is non-null,
		// even if it is empty.
		this.readRecord = readRecord;
    }
    /**
     * 外部から値をセットするときに利用する。
     * @param coordSystem
     * @param planOrganization
     * @param westYear
     * @param workRule
     */
    public void setMisc(int coordSystem
    		, String planOrganization, String westYear, String workRule) {
    	// setMisc applies the same normalization as the constructor and leaves the version, flags,
    	// counts and read record untouched.
    	if (1 <= coordSystem && coordSystem <= 17) {
    		this.coordSystem = coordSystem;
    	} else {
    		this.coordSystem = 0;
    	}
		this.planOrganization = stringToFull15(planOrganization);
		this.westYear = stringToHalf4(westYear);
		this.workRule = stringToFull15(workRule);
    }
    /**
     * DMファイル形式のバージョン番号のセット
     * @param dmVersionNumber DMファイル形式のバージョン番号
     */
    public void setDmVersionNumber(int dmVersionNumber) {
   		// The old value is logged first; it is -1 if the version was never set.
   		Chk.wrt("DMIndexRec::setDmVersionNumber " + this.dmVersionNumber + " -> " + dmVersionNumber);
    	this.dmVersionNumber = dmVersionNumber;
    }
    /**
     * フィールドの「DMファイル形式のバージョン番号」の情報を得る<br>
     * @return 「DMファイル形式のバージョン番号」の値
     * @see #dmVersionNumber
     */
    int getDmVersionNumber() { return dmVersionNumber; }
    /**
     * フィールド「座標系」の情報を得る<br>
     * @return 「座標系」の値
     * @see #coordSystem
     */
    public final int getCoordSystem() { return coordSystem; }
    /**
     * フィールド「測量計画機関」の情報を得る<br>
     * @return 「測量計画機関」の値
     * @see #planOrganization
     */
    public final String getPlanOrganization() { return planOrganization; }
    /**
     * フィールド「西暦年度」の情報を得る<br>
     * @return 「西暦年度」の値
     * @see #westYear
     */
    public final String getWestYear() { return westYear; }
    /**
     * フィールド「作業規程」の情報を得る<br>
     * @return 「作業規程」の値
     * @see #workRule
     */
    public final String getWorkRule() { return workRule; }

    /**
     * フィールド「使用シート番号」の情報を得る<br>
     * @return 「使用シート番号」の値
     * @see #sheetNumber
     */
    public final String[] getSheetNumber() { return sheetNumber; }
    /**
     * フィールド「使用シート番号」にセットする。
     * @param sheetNumber 「使用シート番号」の配列
     * @see #sheetNumber
     */
    public final void setSheetNumber(String[] sheetNumber) { this.sheetNumber = sheetNumber; }
    /**
     * フィールド・シート番号が存在しているかチェックする
     * @param s シート番号
     * @return true : 存在する, false: 存在しない
     */
    public final boolean hasSheetNumber(String s) {
    	// A null or empty query never matches, even if the sheet list holds empty entries.
    	if (s == null || s.length() == 0) {
    		return false;
    	}
    	if (sheetNumber == null) {
    		return false;
    	}
    	for (int i = 0; i < sheetNumber.length; i++) {
    		// Null and empty entries are skipped, and compareTo equal to 0 requires an exact
    		// string match.
    		if (sheetNumber[i] != null
    				&& sheetNumber[i].length() != 0
    				&& s.compareTo(sheetNumber[i]) == 0) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * フィールド「使用するデータタイプフラグ」の情報を得る<br>
     * @return 「使用するデータタイプフラグ」の値
     * @see #useDataTypeFlag
     */
    public final boolean[][] getUseDataTypeFlag() { return useDataTypeFlag; }
    /**
     * 「使用するデータタイプフラグ」の該当部分にtrueをセットする
     * @param bangou	分類コード（1000～9999）
     * @param typeCode	データタイプ（1～10）
     */
    public final void setUseDataTypeFlag(int bangou, int typeCode) {
    	// Only class codes 1000–9999 are accepted here, although the array also has slots 0–999.
    	if (bangou < 1000 || bangou > 9999) {
    		ErrorLog.println("DMIndexRec::setUseDataTypeFlag classCode=" + bangou);
    		return;
    	}
    	// Valid types are 1–10. The row has 11 slots, so index 0 is never set.
    	if (typeCode < 1 || typeCode >= 11) {
    		ErrorLog.println("DMIndexRec::setUseDataTypeFlag type=" + typeCode);
    		return;
    	}
    	// Rows are created lazily on the first flag for a class code; for example,
    	// setUseDataTypeFlag(3001, 2) creates an 11-slot row for 3001 and sets slot 2.
    	if (useDataTypeFlag[bangou] == null) {
    		useDataTypeFlag[bangou] = new boolean[11];
    	}
    	useDataTypeFlag[bangou][typeCode] = true;
    }
    /**
     * 「使用するデータタイプフラグ」の該当部分がtrueであるか調べる。<br>
     * 以下の場合にはfalseを戻す。<br>
     * ・bangouが1000～9999以外（ERROR）<br>
     * ・typeCodeが1～10以外（ERROR）<br>
     * ・フラグがnull<br>
     * ・フラグの該当部分がfalse
     * @param bangou	分類コード（1000～9999）
     * @param typeCode	データタイプ（1～10）
     */
    public final boolean hasUseDataTypeFlag(int bangou, int typeCode) {
    	if (bangou < 1000 || bangou > 9999) {
    		ErrorLog.println("DMIndexRec::hasUseDataTypeFlag classCode=" + bangou);
    		return false;
    	}
    	if (typeCode < 1 || typeCode >= 11) {
    		ErrorLog.println("DMIndexRec::hasUseDataTypeFlag type=" + typeCode);
    		return false;
    	}
    	// Class codes that never received a flag have a null row and report false.
    	if (useDataTypeFlag[bangou] != null) {
    		return useDataTypeFlag[bangou][typeCode];
    	} else {
    		return false;
    	}
    }
    /**
     * 「地番参照設定データ」の有無のセットを行う
     * @param hasShift true=「地番参照設定データ」有り、false=「地番参照設定データ」無し
     */
    public final void setHasShift(boolean hasShift) { this.hasShift = hasShift; }
    /**
     * 「地番参照設定データ」の有無の情報を得る<br>
     * @return 「地番参照設定データ」の有無
     */
    public final boolean getHasShift() {return hasShift;}
    /**
     * 「非表示レベルの設定」の有無のセットを行う
     * @param hasHidden true=ある、false=ない
     */
    public final void setHasHidden(boolean hasHidden) { this.hasHidden = hasHidden; }
    /**
     * 「非表示レベルの設定」の有無の情報を得る<br>
     * @return 「非表示レベルの設定」の有無
     */
    public final boolean getHasHidden() {return hasHidden;}
    /**
     * フィールド「使用するデータタイプフラグ」のすべてをクリア（falseが設定される）する。
     * @see #useDataTypeFlag
     */
    public void initUseDataTypeFlag() {
    	// Replacing the outer array drops every row, so all lookups return false until flags are
    	// set again.
    	useDataTypeFlag = new boolean[10000][];
    }
    /**
     * 2次元・3次元の座標次元の件数をすべて0にクリアする。<br>
     */
    public void initCoordDimensionKind() {
    	// One loop clears both count arrays, which relies on them having the same length. The
    	// index-file kinds in coordDimensionKindDmi are not cleared.
    	int length = this.coordDimensionKind2D.length;
    	for (int i = 0; i < length; i++) {
        	coordDimensionKind2D[i] = 0;
        	coordDimensionKind3D[i] = 0;
    	}
    }

    /**
     * 「標準の分類コード」の値をセットする。
     * @param codeUse	使用分類コード
     * @param codeStandard	標準分類コード
     */
    void setStandardCode(int codeUse, int codeStandard) {
    	// The mapping is stored only when both codes are 1–9999. Otherwise the existing entry
    	// stays, but the difference is still logged below.
    	if (codeUse > 0 && codeUse < standardCode.length) {
    		if (codeStandard > 0 && codeStandard < standardCode.length) {
    			standardCode[codeUse] = codeStandard;
    		}
    	}
    	if (codeUse != codeStandard) {
    		Chk.wrt("DMIndexRec::setStandardCode codeUse=" + codeUse + " codeStandard=" + codeStandard);
    	}
    }
    /**
     * 分類コード別の座標次元の件数を加算する。
     * @param classCode	分類コード
     * @param kind	座標種別コード 2 = 2次元の座標コード、3 = 3次元の座標コード
     */
    public final void setCoordDimensionKind(int classCode, int kind) {
    	// Class codes 0–9999 are accepted here, a wider range than for the data-type flags.
    	if (classCode < 0 || classCode >= 10000) {
    		ErrorLog.println("DMIndexRec::setCoordDimensionKind classCode=" + classCode);
    		return;
    	}
    	switch (kind) {
    	case 2:
    		// These are counts, not flags; getCoordDimensionKind later derives a single kind from
    		// them.
    		coordDimensionKind2D[classCode]++;
    		break;
    	case 3:
    		coordDimensionKind3D[classCode]++;
    		break;
    	default:
    		// Any kind other than 2 or 3 is logged and not counted.
    		ErrorLog.println("DMIndexRec::setCoordDimensionKind kind=" + kind);
    		return;
    	}
    }
    /**
     * クラス・コード別の座標次元種別フラグをDMインデックスファイルから読み込んだ元のフラグをセットする<br>
     * @param classCode	分類コード
     * @param kind	座標種別コード 0、2 = 2次元の座標コードのみ、3 = 3次元の座標コードのみ
     */
    final void setCoordDimensionKindDmDmi(int classCode, int kind) {
    	if (classCode < 0 || classCode >= 10000) {
    		ErrorLog.println("DMIndexRec::setCoordDimensionKindDmi classCode=" + classCode);
    		return;
    	}
    	switch (kind) {
    	// 0 is accepted and stored like 2 and 3.
    	case 0:
    	case 2:
    	case 3:
    		coordDimensionKindDmi[classCode] = kind;
    		break;
    	default:
    		ErrorLog.println("DMIndexRec::setCoordDimensionKindDmi kind=" + kind);
    		return;
    	}
    }
    /**
     * 分類コード別の座標次元種別を得る。<br>
     * @param classCode	分類コード
     * @return 座標種別コード 0 = ERRORまたは混在、2 = 2次元の座標コードのみ、3 = 3次元の座標コードのみ
     */
    public final int getCoordDimensionKind(int classCode) {
    	if (classCode < 0 || classCode >= 10000) {
    		ErrorLog.println("DMIndexRec::getCoordDimensionKind classCode=" + classCode);
    		return 0;
    	}
    	// Mixed dimensions give 0; for example, 5 two-dimensional and 1 three-dimensional count
    	// give 0, and a code with no counts also gives 0.
    	if (coordDimensionKind2D[classCode] > 0 && coordDimensionKind3D[classCode] > 0) {
    		return 0;
    	}
    	if (coordDimensionKind2D[classCode] > 0) {
    		return 2;
    	}
    	if (coordDimensionKind3D[classCode] > 0) {
    		return 3;
    	}
    	return 0;
    }
    /**
     * 分類コード別の座標次元種別（DMインデックスファイルから読み込んだ元のフラグ）を得る。<br>
     * @param classCode	分類コード
     * @return 座標種別コード 0 = ERROR、2 = 2次元の座標コードのみ、3 = 3次元の座標コードのみ
     */
    public final int getCoordDimensionKindDmi(int classCode) {
    	if (classCode < 0 || classCode >= 10000) {
    		ErrorLog.println("DMIndexRec::getCoordDimensionKindDmi classCode=" + classCode);
    		return 0;
    	}
    	// Codes never set return 0, the default value of an int array.
    	return coordDimensionKindDmi[classCode];
    }
    /**
     * フィールド「DMファイルを読み込んだデータ」の情報を得る<br>
     * @return  「DMファイルを読み込んだデータ」のArrayList
     */
    ArrayList getReadRecord() { return readRecord; }
    /**
     * 「DMファイルを読み込んだデータ」があるか調べる。<br>
     * @return  「DMファイルを読み込んだデータ」がある : true、ない : false
     */
    public final boolean hasReadRecord() { return readRecord != null; }

    /**
     * 文字列を全角15文字に正規化する（不足分は全角空白で埋め、超過分は切り捨てる）。<br>
     * @param planOrganization 元の文字列
     * @return 正規化された文字列
     */
    private String stringToFull15(String planOrganization) {
    	// Null becomes 15 full-width spaces, so the field always has 15 characters.
    	if (planOrganization == null) {
    		StringBuffer buff = new StringBuffer(15);
    		for (int i = 0; i < 15; i++) {
    			buff.append("　");
    		}
    		return buff.toString();
    	}
    	// Length is counted in chars after StringUtil.getFullString; for example, 10 chars get 5
    	// full-width spaces appended, and 20 chars keep only the first 15.
    	String fullString = StringUtil.getFullString(planOrganization, false);
    	int length = fullString.length();
    	if (length == 15) {
    		return fullString;
    	} else if (length > 15) {
    		return fullString.substring(0, 15);
    	}
    	StringBuffer buff = new StringBuffer(fullString);
		for (int i = length; i < 15; i++) {
			buff.append("　");
		}
    	return buff.toString();
    }
    /**
     * 文字列を半角4文字に正規化する（不足分は半角空白で埋め、超過分は切り捨てる）。<br>
     * @param westYear 元の文字列 
     * @return 正規化された文字列
     */
    private String stringToHalf4(String westYear) {
    	// Null becomes 4 half-width spaces.
    	if (westYear == null) {
    		StringBuffer buff = new StringBuffer(4);
    		for (int i = 0; i < 4; i++) {
    			buff.append(" ");
    		}
    		return buff.toString();
    	}
    	// After StringUtil.getHalfString, "12345" is cut to "1234" and "12" is padded to "12"
    	// followed by two spaces.
    	String halfString = StringUtil.getHalfString(westYear);
    	int length = halfString.length();
    	if (length == 4) {
    		return halfString;
    	} else if (length > 4) {
    		return halfString.substring(0, 4);
    	}
    	StringBuffer buff = new StringBuffer(halfString);
		for (int i = length; i < 4; i++) {
			buff.append(" ");
		}
    	return buff.toString();
    }
    /*
     * フィールド
     */
    /** 「使用するデータタイプフラグ」のサイズ */
    private static final int USE_DATA_TYPE_FLAG_SIZE = 9;
    /** 
     * 「座標系」（平面直角座標系の系番号 1～17、それ以外は0）
     */
	private int coordSystem = 0;
	/** 「測量計画機関」 */
	private String planOrganization;
	/** 「使用するデータタイプフラグ」 */
    private boolean[][] useDataTypeFlag = new boolean[10000][];
    /** 「地番参照設定データ」の有無 */
    private boolean hasShift = false;
    /** 「非表示レベルの設定」の有無 */
    private boolean hasHidden = false;
    /** 「作業規程」 */
    private String workRule;
    /** 「DMファイル形式のバージョン番号」 */
    private int dmVersionNumber = -1;
    /** 「使用シート番号」 */
    private String[] sheetNumber = null;
    /** 「西暦年度」 */
	private String westYear;
	/** 分類コード別の2次元の座標コードの件数 */
	private int[] coordDimensionKind2D = new int[10000];
	/** 分類コード別の3次元の座標コードの件数 */
	private int[] coordDimensionKind3D = new int[10000];
	/** DMインデックスファイルから読み込んだ座標次元種別 */
	private int[] coordDimensionKindDmi = new int[10000];
	/** 標準の分類コード */
	private int[] standardCode = new int[10000];
	/** DMファイル読み込み時にDMインデックスのレコードに付加する。 */
	private ArrayList readRecord = null;

	/** セットされたインスタンス */
	private static DMIndexRec singleton = null;
	
    /**
     * Stores the instance in a static field shared by the whole process; passing null clears it.
     */
    public static final void setSingleton(DMIndexRec in) {
    	singleton = in;
    }
	/**
	 * 使用分類コードに対する標準の分類コードを得る。未定義の場合は使用分類コードを返す。
	 * @param codeUse	使用分類コード
	 * @param in	DMインデックスのレコード（nullの場合は使用分類コードを返す）
	 * @param repo	未定義の場合の報告先（nullの場合はデバッグ出力）
	 * @return	標準の分類コード
	 */
	public static final int getStandardCode(int codeUse, DMIndexRec in, Reportable repo) {
		// Without a record there is no mapping, so the used code is returned unchanged.
		if (in == null) {					// NULL
			return codeUse;
		}
    	// Negative codes and codes past the array are logged and returned unchanged.
    	if (codeUse < 0 || in.standardCode.length <= codeUse) {
    		// ERROR
    		ErrorLog.println("DMIndexRec::getStandardCode codeUse=" + codeUse);
    		return codeUse;
    	}
    	int codeStandard = in.standardCode[codeUse];
    	// A slot of 0 means setStandardCode never stored a mapping; for example, an unmapped 3001
    	// produces a warning or a debug line, and 3001 is returned.
    	if (codeStandard <= 0 || codeStandard >= in.standardCode.length) {
    		// 標準の分類コードが未定義
    		if (repo != null) {
    			repo.report(Reportable.WARNING, "インデックスファイルに「使用分類コード」=" + codeUse + 
    					"の「標準の分類コード」が定義されていません");
    		} else {
    			Chk.wrt("DMIndexRec::getStandardCode codeUse=" + codeUse
    					+ " codeStandard=" + codeStandard);
    		}
    		return codeUse;
    	}
    	return codeStandard;
	}
}
