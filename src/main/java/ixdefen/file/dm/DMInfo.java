/*
 * Supplies the message text for a picked DM map element, along with static helpers over DM class
 * codes (分類コード) and figure kinds (図形区分). A DMInfo instance wraps one DMElem and the pick position.
 * It turns the element's class code, hidden kind, figure kind, source file and line, dimension,
 * vertical shift and annotation fields into a one-line message. Class-code names resolve in
 * layers: names registered through setIndexName, then names read from DMCodeName.csv, then a
 * built-in switch; figure names likewise prefer DMFigureKind.csv over built-in tables. The CSV
 * tables sit in static arrays shared by every instance and stay null until initialize (or
 * initCode2Name and initFigure2Name) loads them, while other static methods classify codes and
 * scale point symbols by map level.
 */
package ixdefen.file.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dxf.SymbolDxfReader;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.PickInfo;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.StringUtil;

/**
 * Every code accessor delegates to the held DMElem, so one object can be reused for a new pick
 * through update instead of being rebuilt.
 */
public class DMInfo extends PickInfo {
	private static final long serialVersionUID = 1L;

	//============================================================
	//定数
	//============================================================
	public static final String FILE_CODE_NAME = "DMCodeName.csv";
	/**
	 * Both setting files are found through RunEnvironment.getSettingFile; in each, column 0 of a
	 * data row holds the integer code and column 1 the name, and the first row is skipped as a
	 * header.
	 */
	public static final String FILE_FIGURE_KIND = "DMFigureKind.csv";
    // 座標値の範囲
    public static final double COORD_MIN_X = -160000.;
    public static final double COORD_MIN_Y = -300000.;
    public static final double COORD_MAX_X = 160000.;
    public static final double COORD_MAX_Y = 300000.;
	
	//--------------------------------------------------
	// インデックス情報 hiddenKind, numberOfData,,,
    //バージョン番号
    public static final int DM_VERSIN_NUMBER_YET = -1;
    public static final int DM_VERSIN_NUMBER_0 = 0;
    public static final int DM_VERSIN_NUMBER_1 = 1;
    public static final int DM_VERSIN_NUMBER_2 = 2;
    public static final int DM_VERSIN_NUMBER_SIMA = 9;
    //階層区分
    public static final int LAYER_LEVEL_1 = 1;
	public static final int LAYER_LEVEL_2 = 2;
	public static final int LAYER_LEVEL_3 = 3;

	//--------------------------------------------------
	//図形区分
	public static final int FIGURE_KIND_00 = 0;
	public static final int FIGURE_KIND_11 = 11;
	public static final int FIGURE_KIND_12 = 12;

	public static final int FIGURE_KIND_31 = 31;
	public static final int FIGURE_KIND_32 = 32;
	public static final int FIGURE_KIND_33 = 33;
	public static final int FIGURE_KIND_34 = 34;
	public static final int FIGURE_KIND_35 = 35;

	public static final int FIGURE_KIND_99 = 99;
	// 属性値(図形区分)の種類＋１
	public static final int FIGURE_KIND_SIZE_100 = 100;

	//以下は、属性名確認用
	public static final String FIGURE_NAME_00 = "非区分";

	public static final String FIGURE_NAME_11 = "射影部の上端";
	public static final String FIGURE_NAME_12 = "射影部の下端";

	public static final String FIGURE_NAME_21 = "高欄";
	public static final String FIGURE_NAME_22 = "橋脚";
	public static final String FIGURE_NAME_23 = "親柱";
	public static final String FIGURE_NAME_26 = "ガードレール";
	public static final String FIGURE_NAME_27 = "ガードパイプ";

	public static final String FIGURE_NAME_31 = "中庭線";
	public static final String FIGURE_NAME_32 = "棟割線";
	public static final String FIGURE_NAME_33 = "階層線";
	public static final String FIGURE_NAME_34 = "外付階段";
	public static final String FIGURE_NAME_35 = "ポーチ・ひさし";

	public static final String FIGURE_NAME_41 = "構造物外周";
	public static final String FIGURE_NAME_42 = "橋脚";

	public static final String FIGURE_NAME_46 = "両側敷地の塀";
	public static final String FIGURE_NAME_47 = "輸送管(空間)";

	public static final String FIGURE_NAME_51 = "表層面";
	public static final String FIGURE_NAME_52 = "海水面";

	public static final String FIGURE_NAME_61 = "直線";
	public static final String FIGURE_NAME_62 = "円弧";
	public static final String FIGURE_NAME_63 = "クロソイド";
	public static final String FIGURE_NAME_64 = "その他の緩和曲線";

	public static final String FIGURE_NAME_71 = "石杭";
	public static final String FIGURE_NAME_72 = "コンクリート";
	public static final String FIGURE_NAME_73 = "合成樹脂杭";
	public static final String FIGURE_NAME_74 = "不銹鋼杭";
	public static final String FIGURE_NAME_75 = "その他の境界標";
	public static final String FIGURE_NAME_76 = "境界計算点";

	public static final String FIGURE_NAME_77 = "底辺";
	public static final String FIGURE_NAME_78 = "高さ";

	public static final String FIGURE_NAME_83 = "高さ";
	public static final String FIGURE_NAME_84 = "移動後の三斜符号";
	//	data属性和訳	オリジナルデータ
	public static final String FIGURE_NAME_81 = "オリジナルデータ";
	//	data属性和訳	グラウンドデータ
	public static final String FIGURE_NAME_82 = "グラウンドデータ";
	//	data属性和訳	表現補助データ
	public static final String FIGURE_NAME_99 = "表現補助データ";

	//------------------------------------------------
	// データの実体の種類
	/** undefined, */
	public static final int REAL_DATA_KIND_0 = 0;
	/** vector, */
	public static final int REAL_DATA_KIND_1 = 1;
	/** point, */
	public static final int REAL_DATA_KIND_2 = 2;
	/** TIN, */
	public static final int REAL_DATA_KIND_3 = 3;
	/** multiPoint, */
	public static final int REAL_DATA_KIND_4 = 4;
	/** breakLine, */
	public static final int REAL_DATA_KIND_5 = 5;
	/** annotation, */
	public static final int REAL_DATA_KIND_6 = 6;
	/**
	 * One more than the largest kind above, so it can size an array indexed by kinds 0 to 6.
	 */
	public static final int REAL_DATA_KIND_SIZE_7 = 7;

	//------------------------------------------------
	//hiddenKind = 間断区分
	public static final int HIDDEN_KIND_0 = 0;
	public static final int HIDDEN_KIND_1 = 1;
	public static final int HIDDEN_KIND_2 = 2;
	public static final int HIDDEN_KIND_9 = 9;

	//------------------------------------------------
	//階層構造（図層名）に含まれるオブジェクトの数
	public static final int NUMBER_OF_DATA_MAX_9999 = 9999;

	//------------------------------------------------
	// DMEntity.classCode 属性区分 の数
	public static final int CLASS_CODE_COUNT = 10000;
	public static final int FIGURE_CODE_COUNT = 100;

	// 大区分コード
	public static final int CODE_9999 = 9999; // その他
	public static final int HEADER_9900 = 9900; // 図郭のＤＭヘッダー

	//============================================================
	//変数
	private static String[] indexName;

	/**
	 * Replaced by update, so getMessage and every accessor read whichever element was set last.
	 */
	protected DMElem dmElem;
	//----------------------------------------------------------
	private static String[] code2name;
	/**
	 * Like indexName, both tables are static and shared by all instances. code2name has
	 * CLASS_CODE_COUNT slots and figure2name has FIGURE_KIND_SIZE_100 slots, and each stays null
	 * until its CSV loader accepts at least one row.
	 */
	private static String[] figure2name;

	//============================================================
	//メソッド
	public DMInfo(double xWorld, double yWorld, double zWorld, DMElem dmElem) {
		// The element goes to PickInfo and is also stored here, so both levels see the same object
		// until the next update.
		super(xWorld, yWorld, zWorld, dmElem, false);

		this.dmElem = dmElem;
	}
	//----------------------------------------------------------
	@Override
	public String getMessage(double xWorld, double yWorld, double zWorld) {
		// The text is built in a fixed order: class code and name, hidden kind, figure kind, file
		// name and line, dimension tag, vertical shift, then annotation fields, ending with a
		// full-width space.
		StringBuffer sb = new StringBuffer();

		//--------------------------------------------------
		//分類コード
		sb.append("分類コード：" + getClassCode());
		// The second argument false and the element's isExtendDm flag are passed positionally to
		// the three-argument lookup.
		String codeName = getCodeName(getClassCode(), false, dmElem.isExtendDm());
		// For codes 7101 to 7108 the inherited z value of the pick is shown, formatted by Fmt.fmt
		// with two decimals, inside the same parentheses as the name; for other codes only the
		// name is added.
		if (isContour(getClassCode())) {
			sb.append("(" + codeName + ":標高値=" + Fmt.fmt(z, 2)
					+ ")");
		} else {
			if (codeName != null)
				sb.append("(" + codeName + ")");
		}

		//---------------------------------------------
		//hiddenKind:間断区分
		int kandan = getKandan(); //hiddenKind
		// Zero means no hidden-kind value and is left out; any other value, for example 1, prints
		// as (間断区分=1).
		if (kandan != 0)
			sb.append("(間断区分=" + kandan + ")");

		//---------------------------------------------
		//figureKind:図形区分
		int figure = getFigure(); //figureKind
		// Figure kind 0 is omitted even though getFigureName has a name for it; a non-zero kind
		// shows the number followed by its name, which is empty for an unknown kind.
		if (figure != 0)
			sb.append("(図形区分=" + figure + ":"
					+ getFigureName(figure)
					+ ")");

		//---------------------------------------------
		sb.append(" " + dmElem.getFileName());
		// Only positive line numbers are printed, so an element reporting 0 or less shows just the
		// file name.
		int lineNumber = dmElem.getLineNumber();
		if (lineNumber > 0)
			sb.append("(" + lineNumber + "行)");

		//---------------------------------------------
		if (isVectorMapped())
			sb.append(" [ベクトルマッピング表示]");
		else if (is3D())
			sb.append(" [３次元要素]");
		else
			sb.append(" [２次元要素]");

		//---------------------------------------------
		double zShift = dmElem.getUpShift();
		// The shift is printed only when it differs from exactly zero, in metres with two decimals
		// via Fmt.fmt.
		if (zShift != 0.)
			sb.append(" 垂直シフト表示="
					+ Fmt.fmt(zShift, 2) + "m");

		//---------------------------------------------
		if (dmElem instanceof DMAnnotation dm) {
			if (dm.isTategaki())
				sb.append(" 縦横区分=縦書き");
			else
				sb.append(" 縦横区分=横書き");
			sb.append(" 字大=" + dm.getTextHeight());
			sb.append(" 字隔=" + dm.getTextSpace());
			sb.append(" 線号=" + dm.getLineSize());
			sb.append(" 注記=" + dm.getAnnotation());
		}

		// The trailing full-width space is part of the returned text, here and in the static
		// builder.
		sb.append("　");

		return sb.toString();
	}
	//----------------------------------------------------------
	public static String getMessage(DMElem dmElem) {
		// Same as the two-argument form with fileName false: the file name is dropped, but a
		// positive line number is still shown.
		return getMessage(dmElem, false);
	}

	/**
	 * Unlike the instance message, this reads everything from the element, adds the file name only
	 * on request, never adds the elevation for contour codes, and for annotations also prints the
	 * direction angle with four decimals.
	 */
	public static String getMessage(DMElem dmElem, boolean fileName) {
		StringBuffer sb = new StringBuffer();

		//--------------------------------------------------
		//分類コード
		sb.append("分類コード：" + dmElem.getClassCode());
		String codeName = getCodeName(dmElem.getClassCode(), false, dmElem.isExtendDm());
		if (codeName != null)
			sb.append("(" + codeName + ")");

		//---------------------------------------------
		//hiddenKind:間断区分
		int kandan = dmElem.getHiddenKind(); //hiddenKind
		if (kandan != 0)
			sb.append("(間断区分=" + kandan + ")");

		//---------------------------------------------
		//figureKind:図形区分
		int figure = dmElem.getFigureKind(); //figureKind
		if (figure != 0)
			sb.append("(図形区分=" + figure + ":"
					+ getFigureName(figure)
					+ ")");

		//---------------------------------------------
		if (fileName)
			sb.append(" " + dmElem.getFileName());

		//---------------------------------------------
		int lineNumber = dmElem.getLineNumber();
		// With fileName false the line number follows the figure part directly, e.g. "(12行)".
		if (lineNumber > 0)
			sb.append("(" + lineNumber + "行)");

		//---------------------------------------------
		if (dmElem.isVectorMapped())
			sb.append(" [ベクトルマッピング表示]");
		else if (dmElem.is3D())
			sb.append(" [３次元要素]");
		else
			sb.append(" [２次元要素]");

		//---------------------------------------------
		double zShift = dmElem.getUpShift();
		if (zShift != 0.)
			sb.append(" 垂直シフト表示="
					+ Fmt.fmt(zShift, 2) + "m");

		//---------------------------------------------
		if (dmElem instanceof DMAnnotation dm) {
			if (dm.isTategaki())
				sb.append(" 縦書き");
			else
				sb.append(" 横書き");
			// The direction angle appears only in this static form.
			sb.append(" 角度=" + Fmt.fmt(dm.getDirectionDegree(), 4));
			sb.append(" 字大=" + dm.getTextHeight());
			sb.append(" 字隔=" + dm.getTextSpace());
			sb.append(" 線号=" + dm.getLineSize());
			sb.append(" 注記=" + dm.getAnnotation());
		}

		sb.append("　");

		return sb.toString();
	}
	//----------------------------------------------------------
	public final int getClassCode() {
		// Declared final, so subclasses cannot change it; it always reports the current element's
		// code.
		return dmElem.getClassCode();
	}

	/**
	 * Returns the element's hidden kind unchanged; the message builders treat 0 as no value.
	 */
	public int getKandan() {
		return dmElem.getHiddenKind();
	}

	/**
	 * Returns the element's figure kind unchanged; names exist only for kinds 0 to 99.
	 */
	public int getFigure() {
		return dmElem.getFigureKind();
	}

	//----------------------------------------------------------
	public final boolean isVectorMapped() {
		return dmElem.isVectorMapped();
	}
	//----------------------------------------------------------
	public final void update(double xWorld, double yWorld, double zWorld,
			DMElem dmElem) {
		// PickInfo gets the new position and element, and the field is reassigned as well;
		// skipping the assignment would leave getMessage and the accessors describing the previous
		// element.
		super.update(xWorld, yWorld, zWorld, (dmElem), false);

		this.dmElem = dmElem;
	}

	@Override
	public boolean is3D() {
		// Overrides the superclass with the element's own flag, which the message builders use to
		// choose between the 3D and 2D tags when vector mapping is off.
		return dmElem.is3D();
	}

	//============================================================
	/**
	 * 等高線・凹地の分類コードかどうか
	 * @param classCode
	 * @return
	 */
	public final static boolean isContour(int classCode) {
		// Accepts only the eight codes 7101 to 7108; every other code, including 7100 and 7199,
		// gives false.
		switch (classCode) {
		case 7101:
		case 7102:
		case 7103:
		case 7104:
		case 7105:
		case 7106:
		case 7107:
		case 7108:
			return true;
		}
		return false;
	}
	/**
	 * Accepts the codes that getCodeName names 計曲線 and 主曲線, for contours (7101, 7102) and for
	 * depressions (7105, 7106).
	 */
	public final static boolean isCalcContour(int classCode) {
		switch (classCode) {
		case 7101:
		case 7102:
		case 7105:
		case 7106:
			return true;
		}
		return false;
	}
	/**
	 * Accepts the 補助曲線 and 特殊補助曲線 codes 7103, 7104, 7107 and 7108; together with isCalcContour
	 * this splits the isContour set into two disjoint halves.
	 */
	public final static boolean isAuxiliaryContour(int classCode) {
		switch (classCode) {
		case 7103:
		case 7104:
		case 7107:
		case 7108:
			return true;
		}
		return false;
	}
	/**
	 * Accepts 7105 to 7108 only, the same range getContourCode keeps as depressions.
	 */
	public static boolean isDepression(int classCode) {
		switch (classCode) {
		case 7105:
		case 7106:
		case 7107:
		case 7108:
			return true;
		}
		return false;
	}

	// 標高値から等高線(凹地)の分類コードを決める
	public final static int getContourCode(int classCode, double height,
			int stepMain, int stepSub) {
		// Turns the elevation into a whole-millimetre value z, then picks the contour class by
		// divisibility: a multiple of stepMain, of stepSub, or of half stepSub (補助曲線). Heights
		// are rounded to the nearest millimetre, so a value stored just off a contour still lands
		// on it: 9.999996 gives 10000, 9.7 gives 9700 and -4.99995 gives -5000. stepMain and
		// stepSub must not be 0, or the modulo throws ArithmeticException. A negative z leaves a
		// negative remainder, but the tests only compare with 0, so the sign does not change the
		// result.
		int z = 0;
		if (height >= 0.)
			z = (int)(height * 1000. + 0.5);
		else
			z = (int)(height * 1000. - 0.5);

		// Depression input codes 7105..7108 always come out as depression codes. Every other input
		// code, contour or not, comes out as a contour code. With stepMain 10 and stepSub 2, a
		// height of 20 gives 7101, 14 gives 7102, 13 gives 7103, and 13.5, which none of the three
		// divides, gives 7104 (7105 to 7108 for a depression).
		switch (classCode) {
		case 7105:
		case 7106:
		case 7107:
		case 7108:
			// The tests run from the widest interval down. When stepMain is a multiple of stepSub,
			// any height divisible by stepMain is also divisible by stepSub, so testing stepSub
			// first would turn every 7105 into 7106. stepSub * 500 is half the sub interval in
			// millimetres: with stepSub 2 it tests for whole metres.
			if (z % (stepMain * 1000) == 0)
				classCode = 7105;
			else if (z % (stepSub * 1000) == 0)
				classCode = 7106;
			else if (z % (stepSub * 500) == 0)
				classCode = 7107;
			else
				classCode = 7108;
			break;
		default:
			// The same cascade yields contour codes. Any input that is not a depression, even one
			// outside 7101 to 7108 such as 2101, is rewritten to a contour code.
			if (z % (stepMain * 1000) == 0)
				classCode = 7101;
			else if (z % (stepSub * 1000) == 0)
				classCode = 7102;
			else if (z % (stepSub * 500) == 0)
				classCode = 7103;
			else
				classCode = 7104;
			break;
		}
		return classCode;
	}
	/**
	 * Checks the class code against one of two fixed code lists. With second true, the first list
	 * applies and some entries are further qualified by figure kind, map level or hidden kind.
	 * With second false, only a flat list is checked and the other three arguments are ignored.
	 */
	public final static boolean isSameTerm(
			boolean second,
			int cl1mapLevel,
			int cl2hiddenKind,
			int classCode, int figure) {
		// In this branch every code not named below gives false, whatever the other arguments are.
		if (second) { //cl2hiddenKindが有効
			switch (classCode) {
			case 2203:
				// 2203 counts only with figure kind 21: (true, 500, 0, 2203, 21) is true, but
				// (true, 500, 0, 2203, 0) is false.
				if (figure == 21)
					return true;
				else
					return false;
			case 2215:
				// 2215 counts for every figure kind except FIGURE_KIND_99.
				if (figure == FIGURE_KIND_99)
					return false;
				else
					return true;
			case 2226:
				// 2226 depends only on the map level: 500 and 1000 give true, 2500 gives false. In
				// the first-use branch 2226 is always true.
				if (cl1mapLevel == 500 || cl1mapLevel == 1000)
					return true;
				else
					return false;
			case 2219:
			case 2419:
			case 4219:
			case 5219:
				// Only hidden kind 1 qualifies these four codes; kinds 0, 2 and 9 do not.
				if (cl2hiddenKind == 1)
					return true;
				else
					return false;
			case 2261:
			case 2421:
			case 3401:
			case 4101:
			case 4111:
			case 4121:
			case 4131:
			case 4141:
			case 4151:
			case 4161:
			case 4201:
			case 4202:
			case 4203:
			case 4204:
			case 4205:
			case 4208:
				// Hidden kinds 1 and 2 qualify these codes; 0 and 9 do not.
				if (cl2hiddenKind == 1 || cl2hiddenKind == 2)
					return true;
				else
					return false;
			case 3001:
			case 3002:
			case 3003:
			case 3004:
				// For the four building codes, figure kinds 32 to 35 and 99 exclude the element.
				// All other kinds, including 0, 31 and unknown values, include it.
				switch (figure) {
				case	FIGURE_KIND_32: //	棟割線
				case	FIGURE_KIND_33: //	階層線
				case	FIGURE_KIND_34: //	外付階段
				case	FIGURE_KIND_35: //	ポーチ・ひさし
				case	FIGURE_KIND_99: //	表現補助データ
					return false;
				default:
					return true;
				}
			case 2211:
			case 2212:
			case 2222:
			case 2228:
			case 2235:
			case 2236:
			case 2411:
			case 2412:
			case 2424:
			case 2425:
			case 2426:
			case 2428:
			case 3403:
			case 3404:
			case 4206:
			case 4217:
			case 4223:
			case 4224:
			case 4225:
			case 4226:
			case 4227:
			case 4228:
			case 4231:
			case 4232:
			case 4233:
			case 4234:
			case 4235:
			case 4236:
			case 4241:
			case 4242:
			case 4243:
			case 4245:
			case 4251:
			case 4252:
			case 4253:
			case 4254:
			case 4255:
			case 4256:
			case 4261:
			case 4262:
			case 5222:
			case 5228:
			case 5232:
			case 5233:
			case 5235:
			case 5236:
			case 5237:
			case 5238:
			case 5239:
			case 6121:
			case 6122:
			case 6123:
			case 6541:
			case 6552:
			case 7609:
			case 7813:
			case 7901:
			case 7902:
			case 7903:
			case 7905:
			case 7907:
				// These codes count whatever the map level, hidden kind and figure kind are.
				return true;
			default:
				return false;
			}
		} else { //	used first
			// This list overlaps the second-use list but differs from it: for example, 4207
			// appears only here and 2411 only in the second list.
			switch (classCode) {
				case 2211:
				case 2212:
				case 2222:
				case 2226:
				case 2228:
				case 2235:
				case 2236:
				case 2424:
				case 2425:
				case 2426:
				case 2428:
				case 3001:
				case 3002:
				case 3003:
				case 3004:
				case 3401:
				case 3403:
				case 3404:
				case 4201:
				case 4202:
				case 4203:
				case 4204:
				case 4205:
				case 4207:
				case 4217:
				case 4223:
				case 4224:
				case 4225:
				case 4226:
				case 4227:
				case 4228:
				case 4232:
				case 4233:
				case 4234:
				case 4235:
				case 4236:
				case 4241:
				case 4242:
				case 4245:
				case 4251:
				case 4252:
				case 4253:
				case 4254:
				case 4255:
				case 4256:
				case 4261:
				case 4262:
				case 5222:
				case 5228:
				case 5232:
				case 5233:
				case 5235:
				case 5236:
				case 5237:
				case 5238:
				case 5239:
					return true;
			}
			// Codes outside the list, including every contour code, give false.
			return false;
		}
	}
	/**
	 * With first true only five codes count. Otherwise a longer list applies that contains those
	 * five, so 7206, for example, is true only when first is false.
	 */
	public final static boolean isDirection(int classCode, boolean first) {
		if (first) {
			switch (classCode) {
			case 2246: //信号灯
			case 2247: //信号灯(専用ポールのないもの)
			case 4206: //狛犬
			case 5221: //渡船発着所
			case 5241: //流水方向
				return true;
			default:
				return false;
			}
		}
		//
		switch (classCode) {
		case 2219:
		case 2246:
		case 2247:
		case 2419:
		case 4101:
		case 4111:
		case 4119:
		case 4121:
		case 4131:
		case 4132:
		case 4141:
		case 4142:
		case 4151:
		case 4161:
		case 4206:
		case 4207:
		case 4219:
		case 5219:
		case 5221:
		case 5226:
		case 5227:
		case 5228:
		case 5241:
		case 7206:
			return true;

		default:
		}
		// Codes missing from the second list pass through the empty default and end here as false.
		return false;
	}

	//------------------------------------------------
	public static final int getContourStepCalc(int mapLevel) {
		// Maps a map level to an interval: levels 250, 500, 1000, 2500, 5000, 10000 and 25000 give
		// 5, 5, 5, 10, 25, 50 and 50. Any other level is logged through Chk.wrt and treated as 5,
		// so the result is never zero.
		switch (mapLevel) {
		case 250:
			return 5;
		case 500:
			return 5;
		case 1000:
			return 5;
		case 2500:
			return 10;
		case 5000:
			return 25;
		case 10000:
			return 50;
		case 25000:
			return 50;
		default:
			Chk.wrt("DMInfo::getContourStepMain mapLevel=" + mapLevel);
			return 5;
		}
	}

	//------------------------------------------------
	public static final int getContourStepMain(int mapLevel) {
		// Uses the same level keys with smaller values: 1, 1, 1, 2, 5, 10 and 10. An unknown level
		// is logged and gives 1, so level 2500 yields 10 from the previous method and 2 from this
		// one.
		switch (mapLevel) {
		case 250:
			return 1;
		case 500:
			return 1;
		case 1000:
			return 1;
		case 2500:
			return 2;
		case 5000:
			return 5;
		case 10000:
			return 10;
		case 25000:
			return 10;
		default:
			Chk.wrt("DMInfo::getContourStepSub mapLevel=" + mapLevel);
			return 1;
		}
	}

	//------------------------------------------------
	public final static String getCodeName(DMElem dmElem) {
		// Passes false and the element's isExtendDm flag as the second and third arguments of the
		// int lookup.
		return getCodeName(dmElem.getClassCode(), false,
				dmElem.isExtendDm());
	}
	/**
	 * Reads the same two values through the wrapped element of a DMInfo and forwards them in the
	 * same positions as the DMElem overload.
	 */
	public final static String getCodeName(DMInfo dmInfo) {
		return getCodeName(dmInfo.dmElem.getClassCode(), false,
				dmInfo.dmElem.isExtendDm());
	}
	/**
	 * Forwards the element's isExtendDm flag and the caller's detailName flag to the int lookup.
	 */
	public final static String getCodeName(DMElem dmElem, boolean detailName) {
		return getCodeName(dmElem.getClassCode(), dmElem.isExtendDm(), detailName);
	}
	/**
	 * A non-empty name registered through setIndexName wins, then a name from DMCodeName.csv, then
	 * the built-in switch. The switch default turns the code into text (1234 gives "1234"), so
	 * this method never returns null.
	 */
	public final static String getCodeName(int classCode, boolean isExtendDm,
					boolean detailName) {
		// The range check keeps negative or oversized codes away from the array. Such codes skip
		// both tables and end in the switch default, so -5 gives "-5".
		if (indexName != null && classCode >= 0
						&& classCode < indexName.length) {
			String name = indexName[classCode];
			// An empty registered name counts as unset, so setIndexName(code, "") falls back to
			// the CSV or built-in name.
			if (name != null && name.length() > 0)
				return name;
		}
		// DMCodeName.csv からの名前
		if (code2name != null && classCode >= 0
						&& classCode < code2name.length) {
			if (code2name[classCode] != null)
				return code2name[classCode];
		}
		//--------------------------------------
		String str;
		// detailName switches several codes to longer names and decides, for group codes such as
		// 1100, between a descriptive name and an empty string. isExtendDm only affects 8173.
		switch (classCode) {
		case 1000:
			str = "境界等";
			break;
		// Without detailName this returns "", which the message builders print as "()" and
		// printCodeName skips.
		case 1100:
			if (detailName)
				str = "行政界の未分類";
			else
				str = "";
			break;
		case 1101:
			str = "都府県界";
			break;
		case 1102:
			str = "北海道の支庁界";
			break;
		case 1103:
			str = "郡市・東京都の区界";
			break;
		case 1104:
			str = "町村・指定都市の区界";
			break;
		case 1106:
			str = "大字・町・丁目界";
			break;
		case 1107:
			str = "小字界";
			break;
		case 1110:
			str = "所属界";
			break;
		case 1111:
			str = "行政区の代表点";
			break;
		case 2000:
			str = "交通施設";
			break;
		case 2100:
			if (detailName)
				str = "道路の未分類";
			else
				str = "";
			break;
		case 2101:
			str = "真幅道路(街区線)";
			break;
		case 2102:
			str = "軽車道";
			break;
		case 2103:
			str = "徒歩道";
			break;
		case 2106:
			str = "庭園路等";
			break;
		case 2107:
			str = "トンネル内の道路";
			break;
		case 2109:
			str = "建設中の道路";
			break;
		case 2200:
			if (detailName)
				str = "道路施設の未分類";
			else
				str = "";
			break;
		case 2203:
			if (detailName)
				str = "道路橋(高架部)";
			else
				str = "道路橋";
			break;
		case 2204:
			str = "木橋";
			break;
		case 2205:
			str = "徒橋";
			break;
		case 2206:
			str = "桟道橋";
			break;
		case 2211:
			str = "横断歩道橋";
			break;
		case 2212:
			str = "地下横断歩道";
			break;
		case 2213:
			str = "歩道";
			break;
		case 2214:
			str = "石段";
			break;
		case 2215:
			str = "地下街・地下鉄等出入口";
			break;
		case 2219:
			str = "道路のトンネル";
			break;
		case 2221:
			str = "バス停";
			break;
		case 2222:
			str = "安全地帯";
			break;
		case 2226:
			str = "分離帯";
			break;
		case 2227:
			str = "駒止";
			break;
		case 2228:
			str = "道路の雪覆い等";
			break;
		case 2231:
			str = "側溝 Ｕ字溝無蓋";
			break;
		case 2232:
			str = "側溝 Ｕ字溝有蓋";
			break;
		case 2233:
			str = "側溝 Ｌ字溝";
			break;
		case 2234:
			str = "側溝地下部";
			break;
		case 2235:
			str = "雨水桝";
			break;
		case 2236:
			str = "並木桝";
			break;
		case 2237:
			str = "側溝 管渠型";
			break;
		case 2238:
			str = "並木";
			break;
		case 2239:
			str = "植樹";
			break;
		case 2241:
			str = "道路情報板";
			break;
		case 2242:
			str = "道路標識 案内";
			break;
		case 2243:
			str = "道路標識 警戒";
			break;
		case 2244:
			str = "道路標識 規制";
			break;
		case 2246:
			str = "信号灯";
			break;
		case 2247:
			str = "信号灯(専用ポールのないもの)";
			break;
		case 2251:
			str = "交通量観測所";
			break;
		case 2252:
			str = "スノーポール";
			break;
		case 2253:
			str = "カーブミラー";
			break;
		case 2255:
			str = "距離標(km)";
			break;
		case 2256:
			str = "距離標(m)";
			break;
		case 2261:
			str = "電話ボックス";
			break;
		case 2262:
			str = "郵便ポスト";
			break;
		case 2263:
			str = "火災報知器";
			break;
		case 2300:
			if (detailName)
				str = "鉄道の未分類";
			else
				str = "";
			break;
		case 2301:
			str = "普通鉄道";
			break;
		case 2302:
			str = "地下鉄地上部";
			break;
		case 2303:
			str = "路面電車";
			break;
		case 2304:
			str = "モノレール";
			break;
		case 2305:
			str = "特殊鉄道";
			break;
		case 2306:
			str = "索道";
			break;
		case 2309:
			str = "建設中の鉄道";
			break;
		case 2311:
			if (detailName)
				str = "トンネル内の鉄道・普通鉄道";
			else
				str = "トンネル 普通鉄道";
			break;
		case 2312:
			if (detailName)
				str = "地下鉄地下部";
			else
				str = "トンネル 地下鉄地下部";
			break;
		case 2313:
			if (detailName)
				str = "トンネル内の鉄道・路面電車";
			else
				str = "トンネル 路面電車";
			break;
		case 2314:
			if (detailName)
				str = "トンネル内の鉄道・モノレール";
			else
				str = "トンネル モノレール";
			break;
		case 2315:
			if (detailName)
				str = "トンネル内の鉄道・特殊鉄道";
			else
				str = "トンネル 特殊鉄道";
			break;
		case 2400:
			if (detailName)
				str = "鉄道施設の未分類";
			else
				str = "";
			break;
		case 2401:
			str = "鉄道橋(高架部)";
			break;
		case 2411:
			str = "跨線橋";
			break;
		case 2412:
			str = "地下通路";
			break;
		case 2419:
			str = "鉄道のトンネル";
			break;
		case 2421:
			str = "停留所";
			break;
		case 2424:
			str = "プラットフォーム";
			break;
		case 2425:
			str = "プラットフォーム上屋";
			break;
		case 2426:
			str = "モノレール橋脚";
			break;
		case 2428:
			str = "鉄道の雪覆い等";
			break;
		case 2500:
			if (detailName)
				str = "線形の未分類";
			else
				str = "";
			break;
		case 2501:
			str = "IP(IP杭)";
			break;
		case 2502:
			str = "IP方向線";
			break;
		case 2503:
			str = "主要点(役杭)";
			break;
		case 2504:
			str = "主要点(中心杭)";
			break;
		case 2505:
			str = "中心線";
			break;
		case 2506:
			str = "その他の路線結線";
			break;
		case 2507:
			str = "役杭引出線";
			break;
		case 2511:
			str = "多角点(記号)";
			break;
		case 2512:
			str = "引照(線)";
			break;
		case 2601:
			str = "道路縁[不明瞭]";
			break;
		case 2606:
			str = "庭園路等[不明瞭]";
			break;
		case 2703:
			str = "道路橋（高架部）[崩落部]";
			break;
		case 2713:
			str = "歩道[不明瞭]";
			break;
		case 2801:
			str = "普通鉄道[休止部]";
			break;
		case 2901:
			str = "鉄道橋（高架部）[崩落部]";
			break;
		case 3000:
			str = "建物等";
			break;
		case 3001:
			str = "普通建物";
			break;
		case 3002:
			str = "堅ろう建物";
			break;
		case 3003:
			str = "普通無壁舎";
			break;
		case 3004:
			str = "堅ろう無壁舎";
			break;
		case 3400:
			if (detailName)
				str = "建物の付属物の未分類";
			else
				str = "";
			break;
		case 3401:
			str = "門";
			break;
		case 3402:
			str = "屋門";
			break;
		case 3403:
			str = "たたき";
			break;
		case 3404:
			str = "プール";
			break;
		case 3500:
			if (detailName)
				str = "建物記号の未分類";
			else
				str = "";
			break;
		case 3503:
			str = "官公署";
			break;
		case 3504:
			str = "裁判所";
			break;
		case 3505:
			str = "検察庁";
			break;
		case 3507:
			str = "税務署";
			break;
		case 3508:
			str = "税関";
			break;
		case 3509:
			str = "郵便局";
			break;
		case 3510:
			str = "森林管理署";
			break;
		case 3511:
			str = "測候所";
			break;
		case 3512:
			str = "地方整備局事務所";
			break;
		case 3513:
			str = "出張所";
			break;
		case 3514:
			str = "警察署";
			break;
		case 3515:
			if (detailName)
				str = "交番";
			else
				str = "交番・駐在所";
			break;
		case 3516:
			str = "消防署";
			break;
		case 3517:
			if (detailName)
				str = "職業安定所(ハローワーク)";
			else
				str = "職業安定所";
			break;
		case 3518:
			str = "土木事務所";
			break;
		case 3519:
			str = "役場支所及び出張所";
			break;
		case 3521:
			str = "神社";
			break;
		case 3522:
			str = "寺院";
			break;
		case 3523:
			str = "キリスト教会";
			break;
		case 3524:
			str = "学校";
			break;
		case 3525:
			str = "幼稚園・保育園";
			break;
		case 3526:
			str = "公会堂・公民館";
			break;
		case 3527:
			str = "博物館";
			break;
		case 3528:
			str = "図書館";
			break;
		case 3529:
			str = "美術館";
			break;
		case 3530:
			str = "老人ホーム";
			break;
		case 3531:
			str = "保健所";
			break;
		case 3532:
			str = "病院";
			break;
		case 3534:
			str = "銀行";
			break;
		case 3536:
			str = "協同組合";
			break;
		case 3539:
			str = "デパート";
			break;
		case 3545:
			str = "倉庫";
			break;
		case 3546:
			str = "火薬庫";
			break;
		case 3548:
			str = "工場";
			break;
		case 3549:
			str = "発電所";
			break;
		case 3550:
			str = "変電所";
			break;
		case 3552:
			str = "浄水場";
			break;
		case 3553:
			str = "揚水機場";
			break;
		case 3556:
			str = "揚・排水機場";
			break;
		case 3557:
			str = "排水機場";
			break;
		case 3559:
			str = "公衆便所";
			break;
		case 3560:
			str = "ガソリンスタンド";
			break;
		case 3601:
			str = "普通建物[流失または倒壊]";
			break;
		case 3602:
			str = "堅ろう建物[流失または倒壊]";
			break;
		case 3603:
			str = "普通無壁舎[流失または倒壊]";
			break;
		case 3604:
			str = "堅ろう無壁舎[流失または倒壊]";
			break;
		case 3611:
			str = "普通建物[津波被災]";
			break;
		case 3612:
			str = "堅ろう建物[津波被災]";
			break;
		case 3613:
			str = "普通無壁舎[津波被災]";
			break;
		case 3614:
			str = "堅ろう無壁舎[津波被災]";
			break;
		case 3701:
			str = "門[流失または倒壊]";
			break;
		case 3702:
			str = "屋門[流失または倒壊]";
			break;
		case 3803:
			str = "官公署[休止中]";
			break;
		case 3804:
			str = "裁判所[休止中]";
			break;
		case 3805:
			str = "検察庁[休止中]";
			break;
		case 3807:
			str = "税務署[休止中]";
			break;
		case 3809:
			str = "郵便局[休止中]";
			break;
		case 3810:
			str = "森林管理署[休止中]";
			break;
		case 3815:
			str = "交番[休止中]";
			break;
		case 3816:
			str = "消防署[休止中]";
			break;
		case 3817:
			str = "職業安定所(ハローワーク)[休止中]";
			break;
		case 3819:
			str = "役場支所及び出張所[休止中]";
			break;
		case 3821:
			str = "神社[流失または倒壊]";
			break;
		case 3822:
			str = "寺院[流失または倒壊]";
			break;
		case 3823:
			str = "キリスト教会[流失または倒壊]";
			break;
		case 3824:
			str = "学校[休止中]";
			break;
		case 3825:
			str = "幼稚園・保育園[休止中]";
			break;
		case 3826:
			str = "公会堂・公民館[休止中]";
			break;
		case 3830:
			str = "老人ホーム[休止中]";
			break;
		case 3831:
			str = "保健所[休止中]";
			break;
		case 3832:
			str = "病院[休止中]";
			break;
		case 3834:
			str = "銀行[休止中]";
			break;
		case 3836:
			str = "協同組合[休止中]";
			break;
		case 3845:
			str = "倉庫[流失、倒壊、津波被災]";
			break;
		case 3846:
			str = "火薬庫[流失、倒壊、津波被災]";
			break;
		case 3848:
			str = "工場[流失、倒壊、津波被災]";
			break;
		case 3850:
			str = "変電所[流失、倒壊、津波被災]";
			break;
		case 3856:
			str = "揚・排水機場[流失、倒壊、津波被災]";
			break;
		case 3860:
			str = "ガソリンスタンド[流失、倒壊、津波被災]";
			break;
		case 4000:
			str = "小物体";
			break;
		case 4100:
			if (detailName)
				str = "公共施設の未分類";
			else
				str = "";
			break;
		case 4101:
			str = "マンホール(未分類)";
			break;
		case 4111:
			str = "マンホール(共同溝)";
			break;
		case 4119:
			str = "有線柱";
			break;
		case 4121:
			str = "マンホール(ガス)";
			break;
		case 4131:
			str = "マンホール(電話)";
			break;
		case 4132:
			str = "電話柱";
			break;
		case 4141:
			str = "マンホール(電気)";
			break;
		case 4142:
			str = "電力柱";
			break;
		case 4151:
			str = "マンホール(下水)";
			break;
		case 4161:
			str = "マンホール(水道)";
			break;
		case 4200:
			if (detailName)
				str = "その他の小物体の未分類";
			else
				str = "";
			break;
		case 4201:
			str = "墓碑";
			break;
		case 4202:
			str = "記念碑";
			break;
		case 4203:
			str = "立像";
			break;
		case 4204:
			str = "路傍祠";
			break;
		case 4205:
			str = "灯ろう";
			break;
		case 4206:
			str = "狛犬";
			break;
		case 4207:
			str = "鳥居";
			break;
		case 4208:
			str = "自然災害伝承碑";
			break;
		case 4211:
			str = "官民境界杭";
			break;
		case 4215:
			str = "消火栓";
			break;
		case 4216:
			str = "消火栓 立型";
			break;
		case 4217:
			str = "地下換気口";
			break;
		case 4219:
			str = "坑口";
			break;
		case 4221:
			str = "独立樹(広葉樹)";
			break;
		case 4222:
			str = "独立樹(針葉樹)";
			break;
		case 4223:
			str = "噴水";
			break;
		case 4224:
			str = "井戸";
			break;
		case 4225:
			str = "油井・ガス井";
			break;
		case 4226:
			str = "貯水槽";
			break;
		case 4227:
			str = "肥料槽";
			break;
		case 4228:
			str = "起重機";
			break;
		case 4231:
			str = "タンク";
			break;
		case 4232:
			str = "給水塔";
			break;
		case 4233:
			str = "火の見";
			break;
		case 4234:
			str = "煙突";
			break;
		case 4235:
			str = "高塔";
			break;
		case 4236:
			str = "電波塔";
			break;
		case 4237:
			str = "照明灯";
			break;
		case 4238:
			str = "防犯灯";
			break;
		case 4239:
			str = "風車";
			break;
		case 4241:
			str = "灯台";
			break;
		case 4242:
			str = "航空灯台";
			break;
		case 4243:
			str = "灯標";
			break;
		case 4245:
			str = "ヘリポート";
			break;
		case 4251:
			str = "水位観測所";
			break;
		case 4252:
			str = "流量観測所";
			break;
		case 4253:
			str = "雨量観測所";
			break;
		case 4254:
			str = "水質観測所";
			break;
		case 4255:
			str = "波浪観測所";
			break;
		case 4256:
			str = "風向・風速観測所";
			break;
		case 4261:
			str = "輸送管(地上)";
			break;
		case 4262:
			str = "輸送管(空間)";
			break;
		case 4265:
			str = "送電線";
			break;
		case 4701:
			str = "墓碑[流失または倒壊]";
			break;
		case 4702:
			str = "記念碑[流失または倒壊]";
			break;
		case 4703:
			str = "立像[流失または倒壊]";
			break;
		case 4704:
			str = "路傍祠[流失または倒壊]";
			break;
		case 4705:
			str = "灯ろう[流失または倒壊]";
			break;
		case 4707:
			str = "鳥居[流失または倒壊]";
			break;
		case 4728:
			str = "起重機[流失または倒壊]";
			break;
		case 4731:
			str = "タンク[流失または倒壊]";
			break;
		case 4734:
			str = "煙突[流失または倒壊]";
			break;
		case 4735:
			str = "高塔[流失または倒壊]";
			break;
		case 4736:
			str = "電波塔[流失または倒壊]";
			break;
		case 4739:
			str = "風車[流失または倒壊]";
			break;
		case 4741:
			str = "灯台[流失または倒壊]";
			break;
		case 4743:
			str = "灯標[流失または倒壊]";
			break;
		case 4751:
			str = "水位観測所[流失または倒壊]";
			break;
		case 4761:
			str = "輸送管(地上)[流失または倒壊]";
			break;
		case 4762:
			str = "輸送管(空間)[流失または倒壊]";
			break;
		case 5000:
			str = "水部等";
			break;
		case 5100:
			if (detailName)
				str = "水涯線の未分類";
			else
				str = "";
			break;
		case 5101:
			if (detailName)
				str = "河川・水がい線";
			else
				str = "河川";
			break;
		case 5102:
			if (detailName)
				str = "細流・一条河川";
			else
				str = "細流";
			break;
		case 5103:
			str = "かれ川";
			break;
		case 5104:
			str = "用水路";
			break;
		case 5105:
			str = "湖沼";
			break;
		case 5106:
			str = "海岸線";
			break;
		case 5107:
			str = "水路 地下部";
			break;
		case 5111:
			str = "低位水がい線(千潟線)";
			break;
		case 5200:
			if (detailName)
				str = "水に関する構造物の未分類";
			else
				str = "";
			break;
		case 5202:
			str = "桟橋(鉄、コンクリート)";
			break;
		case 5203:
			if (detailName)
				str = "桟橋(木製・浮桟橋)";
			else
				str = "桟橋(木)";
			break;
		case 5204:
			str = "桟橋(浮き)";
			break;
		case 5211:
			str = "防波堤";
			break;
		case 5212:
			str = "護岸 被覆";
			break;
		case 5213:
			if (detailName)
				str = "護岸 杭(消波ブロック)";
			else
				str = "護岸 杭";
			break;
		case 5214:
			str = "護岸 捨石";
			break;
		case 5219:
			str = "坑口 トンネル";
			break;
		case 5221:
			str = "渡船発着所";
			break;
		case 5222:
			str = "船揚場";
			break;
		case 5225:
			str = "砂防ダム";
			break;
		case 5226:
			str = "滝";
			break;
		case 5227:
			str = "せき";
			break;
		case 5228:
			str = "水門";
			break;
		case 5231:
			str = "不透過水制";
			break;
		case 5232:
			str = "透過水制";
			break;
		case 5233:
			str = "水制水面下";
			break;
		case 5235:
			str = "根固";
			break;
		case 5236:
			str = "床固 陸部";
			break;
		case 5237:
			str = "床固 水面下";
			break;
		case 5238:
			str = "蛇籠";
			break;
		case 5239:
			str = "敷石斜坂";
			break;
		case 5241:
			str = "流水方向";
			break;
		case 5255:
			str = "距離標";
			break;
		case 5256:
			str = "量水標";
			break;
		case 5601:
			str = "新たに生じた水涯線";
			break;
		case 5602:
			str = "一条河川[不明瞭]";
			break;
		case 5721:
			str = "渡船発着所[休止中]";
			break;
		case 6000:
			str = "土地利用等";
			break;
		case 6100:
			if (detailName)
				str = "構囲・被覆の未分類";
			else
				str = "";
			break;
		case 6101:
			str = "人工斜面";
			break;
		case 6102:
			str = "土堤";
			break;
		case 6103:
			str = "河川堤防の表法肩の法線";
			break;
		case 6110:
			str = "被覆";
			break;
		case 6111:
			str = "コンクリート被覆";
			break;
		case 6112:
			str = "ブロック被覆";
			break;
		case 6113:
			str = "石積被覆";
			break;
		case 6114:
			str = "砂防ダム";
			break;
		case 6120:
			str = "未分類 法面保護";
			break;
		case 6121:
			str = "法面保護(網)";
			break;
		case 6122:
			str = "法面保護(モルタル)";
			break;
		case 6123:
			str = "法面保護(コンクリート桝)";
			break;
		case 6130:
			if (detailName)
				str = "柵(未分類)・垣";
			else
				str = "さく(未分類)";
			break;
		case 6131:
			str = "落下防止柵";
			break;
		case 6132:
			str = "防護柵";
			break;
		case 6133:
			str = "遮光柵";
			break;
		case 6134:
			str = "鉄柵";
			break;
		case 6136:
			str = "生垣";
			break;
		case 6137:
			str = "土囲";
			break;
		case 6140:
			str = "塀(未分類)";
			break;
		case 6141:
			str = "堅ろう塀";
			break;
		case 6142:
			str = "簡易塀";
			break;
		case 6200:
			if (detailName)
				str = "諸地・場地の未分類";
			else
				str = "";
			break;
		case 6201:
			str = "区域界";
			break;
		case 6211:
			str = "空地";
			break;
		case 6212:
			str = "駐車場";
			break;
		case 6213:
			str = "花壇";
			break;
		case 6214:
			str = "園庭";
			break;
		case 6215:
			str = "墓地";
			break;
		case 6216:
			str = "材料置場";
			break;
		case 6217:
			str = "太陽光発電設備";
			break;
		case 6221:
			str = "噴火口・噴気口";
			break;
		case 6222:
			str = "温泉・鉱泉";
			break;
		case 6223:
			str = "陵墓";
			break;
		case 6224:
			str = "古墳";
			break;
		case 6225:
			str = "城・城跡";
			break;
		case 6226:
			str = "史跡・名勝・天然記念物";
			break;
		case 6231:
			str = "採石場";
			break;
		case 6232:
			str = "土取場";
			break;
		case 6233:
			str = "採鉱地";
			break;
		case 6300:
			if (detailName)
				str = "植生の未分類";
			else
				str = "";
			break;
		case 6301:
			str = "植生界";
			break;
		case 6302:
			str = "耕地界";
			break;
		case 6303:
			str = "仮耕地界";
			break;
		case 6311:
			str = "田";
			break;
		case 6312:
			str = "はす田";
			break;
		case 6313:
			str = "畑";
			break;
		case 6314:
			str = "さとうきび畑";
			break;
		case 6315:
			str = "パイナップル畑";
			break;
		case 6316:
			str = "わさび畑";
			break;
		case 6317:
			str = "桑畑";
			break;
		case 6318:
			str = "茶畑";
			break;
		case 6319:
			str = "果樹園";
			break;
		case 6321:
			str = "その他の樹木畑";
			break;
		case 6322:
			str = "牧草地";
			break;
		case 6323:
			str = "芝地";
			break;
		case 6331:
			str = "広葉樹林";
			break;
		case 6332:
			str = "針葉樹林";
			break;
		case 6333:
			str = "竹林";
			break;
		case 6334:
			str = "荒地";
			break;
		case 6335:
			str = "はい松地";
			break;
		case 6336:
			str = "しの地(笹地)";
			break;
		case 6337:
			str = "やし科樹林";
			break;
		case 6338:
			str = "湿地";
			break;
		case 6340:
			str = "砂れき地(未分類)";
			break;
		case 6341:
			str = "砂地";
			break;
		case 6342:
			str = "れき地";
			break;
		case 6345:
			str = "干潟";
			break;
		case 6500:
			if (detailName)
				str = "用地の未分類";
			else
				str = "";
			break;
		case 6501:
			str = "中心杭";
			break;
		case 6502:
			str = "用地杭";
			break;
		case 6511:
			str = "起業地の境界";
			break;
		case 6512:
			str = "用地取得予定線";
			break;
		case 6513:
			str = "大字の境界";
			break;
		case 6514:
			str = "字の境界";
			break;
		case 6515:
			str = "土地の境界";
			break;
		case 6516:
			str = "一筆地内の異なる地目の境界";
			break;
		case 6517:
			str = "一筆地内の異なる権利の境界";
			break;
		case 6518:
			str = "一筆地内の異なる占有者の境界";
			break;
		case 6519:
			str = "同一所有者記号";
			break;
		case 6521:
			str = "境界標";
			break;
		case 6522:
			str = "公共施設の境界線(道路区域界)";
			break;
		case 6523:
			str = "公共施設の境界線(河川区域界)";
			break;
		case 6531:
			str = "三斜線";
			break;
		case 6532:
			str = "三斜寸法";
			break;
		case 6541:
			str = "拡大参照枠";
			break;
		case 6542:
			str = "引き出し線";
			break;
		case 6551:
			str = "配電線路";
			break;
		case 6552:
			str = "送電線路";
			break;
		case 6553:
			str = "通信線路";
			break;
		case 6554:
			str = "鉄道・軌道";
			break;
		case 6555:
			str = "その他の路線";
			break;
		case 6712:
			str = "駐車場[津波被災]";
			break;
		case 6716:
			str = "材料置場[休止中]";
			break;
		case 6811:
			str = "田[津波被災]";
			break;
		case 6813:
			str = "畑[津波被災]";
			break;
		case 6814:
			str = "さとうきび畑[津波被災]";
			break;
		case 6815:
			str = "パイナップル畑[津波被災]";
			break;
		case 6817:
			str = "桑畑[津波被災]";
			break;
		case 6818:
			str = "茶畑[津波被災]";
			break;
		case 6819:
			str = "果樹園[津波被災]";
			break;
		case 6821:
			str = "その他の樹木畑[津波被災]";
			break;
		case 6823:
			str = "芝地[津波被災]";
			break;
		case 6831:
			str = "広葉樹林[津波被災]";
			break;
		case 6832:
			str = "針葉樹林[津波被災]";
			break;
		case 6833:
			str = "竹林[津波被災]";
			break;
		case 6834:
			str = "荒地[津波被災]";
			break;
		case 6835:
			str = "はい松地[津波被災]";
			break;
		case 6836:
			str = "しの地(笹地)[津波被災]";
			break;
		case 6837:
			str = "やし科樹林[津波被災]";
			break;
		case 6850:
			str = "テイ地[津波被災]";
			break;
		case 7000:
			str = "地形等";
			break;
		case 7100:
			if (detailName)
				str = "等高線の未分類";
			else
				str = "";
			break;
		case 7101:
			str = "等高線(計曲線)";
			break;
		case 7102:
			str = "等高線(主曲線)";
			break;
		case 7103:
			str = "等高線(補助曲線)";
			break;
		case 7104:
			str = "等高線(特殊補助曲線)";
			break;
		case 7105:
			str = "凹地(計曲線)";
			break;
		case 7106:
			str = "凹地(主曲線)";
			break;
		case 7107:
			str = "凹地(補助曲線)";
			break;
		case 7108:
			str = "凹地(特殊補助曲線)";
			break;
		case 7199:
			str = "凹地(矢印)";
			break;
		case 7200:
			if (detailName)
				str = "変形地の未分類";
			else
				str = "";
			break;
		case 7201:
			str = "土がけ(崩土)";
			break;
		case 7202:
			str = "雨裂";
			break;
		case 7203:
			str = "急斜面";
			break;
		case 7206:
			str = "洞口";
			break;
		case 7210:
			if (detailName)
				str = "未分類 岩";
			else
				str = "";
			break;
		case 7211:
			str = "岩がけ";
			break;
		case 7212:
			str = "露岩";
			break;
		case 7213:
			str = "散岩";
			break;
		case 7214:
			str = "さんご礁";
			break;
		case 7300:
			if (detailName)
				str = "基準点の未分類";
			else
				str = "";
			break;
		case 7301:
			str = "三角点";
			break;
		case 7302:
			str = "水準点";
			break;
		case 7303:
			str = "多角点等";
			break;
		case 7304:
			str = "公共基準点(三角点)";
			break;
		case 7305:
			str = "公共基準点(水準点)";
			break;
		case 7306:
			str = "公共基準点(多角点等)";
			break;
		case 7307:
			str = "その他の基準点";
			break;
		case 7308:
			str = "電子基準点";
			break;
		case 7309:
			str = "公共電子基準点";
			break;
		case 7311:
			str = "標石を有しない標高点";
			break;
		case 7312:
			str = "図化機測定による標高点";
			break;
		case 7400:
			if (detailName)
				str = "その他の基準点の未分類";
			else
				str = "";
			break;
		case 7401:
			str = "津波による崩落部";
			break;
		case 7500:
			if (detailName)
				str = "数値地形モデルの未分類";
			else
				str = "";
			break;
		case 7501:
			str = "グリッドデータ";
			break;
		case 7511:
			str = "ランダムポイント";
			break;
		case 7521:
			str = "ブレークライン";
			break;
		case 7531:
			str = "不整三角網(TIN)";
			break;
		case 7600:
			if (detailName)
				str = "基準点網の未分類";
			else
				str = "";
			break;
		case 7601:
			str = "与点記号";
			break;
		case 7602:
			str = "新点記号";
			break;
		case 7603:
			str = "節点記号";
			break;
		case 7604:
			str = "偏心点・方位点";
			break;
		case 7605:
			str = "点間結線";
			break;
		case 7606:
			str = "与点後視方向線";
			break;
		case 7607:
			str = "観測方向(矢印)";
			break;
		case 7608:
			str = "観測方向(線)";
			break;
		case 7609:
			str = "セッション";
			break;
		case 7611:
			str = "与点記号(電子基準点)";
			break;
		case 7615:
			str = "点間結線(偏心与点間)";
			break;
		case 7700:
			if (detailName)
				str = "水準点網の未分類";
			else
				str = "";
			break;
		case 7701:
			str = "与点記号";
			break;
		case 7702:
			str = "新点記号";
			break;
		case 7703:
			str = "固定点記号";
			break;
		case 7704:
			str = "水準路線";
			break;
		case 7705:
			str = "観測路線方向線";
			break;
		case 7800:
			if (detailName)
				str = "空中写真資料の未分類";
			else
				str = "";
			break;
		case 7801:
			str = "標定点";
			break;
		case 7802:
			str = "対空標識";
			break;
		case 7803:
			str = "刺針点";
			break;
		case 7804:
			str = "主点";
			break;
		case 7805:
			str = "タイポイント";
			break;
		case 7806:
			str = "連結";
			break;
		case 7811:
			str = "撮影コース";
			break;
		case 7812:
			str = "撮影主点";
			break;
		case 7813:
			str = "写真枠";
			break;
		case 7814:
			str = "撮影区域";
			break;
		case 7821:
			str = "作成範囲";
			break;
		case 7900:
			if (detailName)
				str = "応用測量整飾の未分類";
			else
				str = "";
			break;
		case 7901:
			str = "図枠(外側)";
			break;
		case 7902:
			str = "図枠(内側)";
			break;
		case 7903:
			str = "タイトル(外枠)";
			break;
		case 7904:
			str = "タイトル(罫線)";
			break;
		case 7905:
			str = "凡例(外枠)";
			break;
		case 7906:
			str = "凡例(罫線)";
			break;
		case 7907:
			str = "作表(外枠)";
			break;
		case 7908:
			str = "作表(罫線)";
			break;
		case 7911:
			str = "方眼線";
			break;
		case 7912:
			str = "方眼点";
			break;
		case 7913:
			str = "方位";
			break;
		case 7914:
			str = "方眼紙(5cm)";
			break;
		case 7915:
			str = "方眼紙(1cm)";
			break;
		case 7916:
			str = "方眼紙(1mm)";
			break;
		case 8000:
			str = "注記";
			break;
		case 8100:
			if (detailName)
				str = "注記の未分類";
			else
				str = "";
			break;
		case 8110:
			str = "市・東京都の区";
			break;
		case 8111:
			str = "町・村・指定都市の区";
			break;
		case 8112:
			str = "市町村の飛地";
			break;
		case 8113:
			str = "大区域";
			break;
		case 8114:
			str = "大字・町・丁目";
			break;
		case 8115:
			str = "小字・丁目";
			break;
		case 8116:
			str = "通り";
			break;
		case 8117:
			str = "その他の地名(大)";
			break;
		case 8118:
			str = "その他の地名(中)";
			break;
		case 8119:
			str = "その他の地名(小)";
			break;
		case 8121:
			str = "道路の路線名";
			break;
		case 8122:
			str = "道路施設、坂、峠、インターチェンジ等";
			break;
		case 8123:
			str = "鉄道の路線名";
			break;
		case 8124:
			str = "鉄道施設、駅、操車場、信号所";
			break;
		case 8125:
			str = "橋";
			break;
		case 8126:
			str = "トンネル";
			break;
		case 8131:
			str = "建物の名称";
			break;
		case 8134:
			str = "建物の付属物";
			break;
		case 8140:
			str = "マンホール";
			break;
		case 8141:
			str = "電柱";
			break;
		case 8142:
			str = "その他の小物体";
			break;
		case 8151:
			if (detailName)
				str = "水部";
			else
				str = "河川、内湾、港、岬、崎、鼻、岩礁、河岸、河原、洲、滝、浜、磯、山、島";
			break;
		case 8152:
			if (detailName)
				str = "水部施設";
			else
				str = "水部施設、ダム";
			break;
		case 8153:
			str = "地下水部";
			break;
		case 8161:
			str = "法面、構囲";
			break;
		case 8162:
			if (detailName)
				str = "諸地、場地";
			else
				str = "諸地、場地、公園、牧場、飛行場、運動場、ゴルフ場等";
			break;
		case 8163:
			str = "植生";
			break;
		case 8171:
			if (detailName)
				str = "山地";
			else
				str = "山、尖峰、丘、塚、谷、沢";
			break;
		// The only case that reads isExtendDm: detailName takes precedence, then the extension
		// flag picks the shorter name.
		case 8173:
			if (detailName)
				str = "標高注記";
			else if (isExtendDm)
				str = "図化機測定標高点";
			else
				str = "基準点等、図化機測定標高点、等高線数値";
			break;
		case 8181:
			str = "説明注記";
			break;
		case 8199:
			str = "指示点";
			break;
		case 8200:
			if (detailName)
				str = "測量記録等の未分類";
			else
				str = "";
			break;
		case 8201:
			str = "図面タイトル";
			break;
		case 8202:
			str = "図面縮尺";
			break;
		case 8203:
			str = "地区名";
			break;
		case 8204:
			str = "計画機関名";
			break;
		case 8205:
			str = "作業機関名";
			break;
		case 8206:
			str = "作成年月日";
			break;
		case 8207:
			str = "タイトル(文字)";
			break;
		case 8208:
			str = "凡例(文字)";
			break;
		case 8209:
			str = "作表(文字)";
			break;
		case 8211:
			str = "方眼座標値";
			break;
		case 8212:
			str = "方位";
			break;
		case 8221:
			str = "測点名称";
			break;
		case 8222:
			str = "電算番号";
			break;
		case 8223:
			str = "セッション名";
			break;
		case 8231:
			str = "測点名称";
			break;
		case 8232:
			str = "観測路線番号";
			break;
		case 8241:
			str = "写真番号";
			break;
		case 8242:
			str = "使用カメラ";
			break;
		case 8243:
			str = "画面距離";
			break;
		case 8244:
			str = "撮影高度";
			break;
		case 8261:
			str = "点間の距離";
			break;
		case 8262:
			str = "地番";
			break;
		case 8263:
			str = "地目";
			break;
		case 8264:
			str = "所有者等の氏名";
			break;
		case 8631:
			str = "建物の名称[休止中]";
			break;
		case 8642:
			str = "その他の小物体[流失または倒壊]";
			break;
		case 8662:
			str = "諸地、場地[休止中]";
			break;
		case 8699:
			str = "指示点[流失、倒壊、津波被災]";
			break;
		// These codes return their own number as text, the same form the default branch produces.
		case 9000:
			str = "9000";
			break;
		case 9990:
			str = "9990";
			break;
		case 9991:
			str = "9991";
			break;
		case 9998:
			str = "9998";
			break;
		case CODE_9999:
			str = "9999";
			break;
		// Codes not listed above fall back to their decimal text.
		default:
			str = "" + classCode;
		}
		return str;
	}
	//------------------------------------------------
	public final static String getHalfName(int classCode) {
		// Returns the romanised name for codes that have one and "" for the other listed codes.
		// Only codes missing from the list are logged through Chk.wrt, and they also get "". Some
		// names are shared, for example by 4261 and 4262.
		switch (classCode) {
		case 1101:
			return "";//都府県界
		case 1102:
			return "";//北海道の支庁界
		case 1103:
			return "";//郡市・東京都の区界
		case 1104:
			return "";//町村・指定都市の区界
		case 1106:
			return "";//大字・町・丁目界
		case 1107:
			return "";//小字界
		case 1110:
			return "";//所属界
		case 1111:
			return "";//行政区の代表点
		case 2101:
			return "shinpukudouro";//真幅道路(街区線)
		case 2102:
			return "keisyadou";//軽車道
		case 2103:
			return "tohodou";//徒歩道
		case 2106:
			return "";//庭園路等
		case 2107:
			return "";//トンネル内の道路
		case 2109:
			return "";//建設中の道路
		case 2203:
			return "dourobashi";//道路橋(高架部)
		case 2204:
			return "mokudou";//木橋
		case 2205:
			return "";//徒橋
		case 2206:
			return "";//桟道橋
		case 2211:
			return "";//横断歩道橋
		case 2212:
			return "";//地下横断歩道
		case 2213:
			return "";//歩道
		case 2214:
			return "";//石段
		case 2215:
			return "";//地下街・地下鉄等出入口
		case 2219:
			return "";//道路のトンネル
		case 2221:
			return "";//バス停
		case 2222:
			return "";//安全地帯
		case 2226:
			return "";//分離帯
		case 2227:
			return "";//駒止
		case 2228:
			return "";//道路の雪覆い等
		case 2231:
			return "";//側溝 Ｕ字溝無蓋
		case 2232:
			return "";//側溝 Ｕ字溝有蓋
		case 2233:
			return "";//側溝 Ｌ字溝
		case 2234:
			return "";//側溝地下部
		case 2235:
			return "";//雨水桝
		case 2236:
			return "";//並木桝
		case 2237:
			return "";//側溝 管渠型
		case 2238:
			return "";//並木
		case 2239:
			return "";//植樹
		case 2241:
			return "";//道路情報板
		case 2242:
			return "";//道路標識 案内
		case 2243:
			return "";//道路標識 警戒
		case 2244:
			return "";//道路標識 規制
		case 2246:
			return "";//信号灯
		case 2247:
			return "";//信号灯(専用ポールのないもの)
		case 2251:
			return "";//交通量観測所
		case 2252:
			return "";//スノーポール
		case 2253:
			return "";//カーブミラー
		case 2255:
			return "";//距離標(km)
		case 2256:
			return "";//距離標(m)
		case 2261:
			return "";//電話ボックス
		case 2262:
			return "";//郵便ポスト
		case 2263:
			return "";//火災報知器
		case 2301:
			return "futsuu_tetsudou";//普通鉄道
		case 2302:
			return "";//地下鉄地上部
		case 2303:
			return "";//路面電車
		case 2304:
			return "";//モノレール
		case 2305:
			return "";//特殊鉄道
		case 2306:
			return "sakudou";//索道
		case 2309:
			return "";//建設中の鉄道
		case 2311:
			return "";//トンネル内の鉄道・普通鉄道
		case 2312:
			return "";//トンネル内の鉄道・地下鉄地下部
		case 2313:
			return "";//トンネル内の鉄道・路面電車
		case 2314:
			return "";//トンネル内の鉄道・モノレール
		case 2315:
			return "";//トンネル内の鉄道・特殊鉄道
		case 2401:
			return "";//鉄道橋(高架部)
		case 2411:
			return "";//跨線橋
		case 2412:
			return "";//地下通路
		case 2419:
			return "";//鉄道のトンネル
		case 2421:
			return "";//停留所
		case 2424:
			return "";//プラットフォーム
		case 2425:
			return "";//プラットフォーム上屋
		case 2426:
			return "";//モノレール橋脚
		case 2428:
			return "";//鉄道の雪覆い等
		case 3001:
			return "futsuu_tatemono";//普通建物
		case 3002:
			return "kenrou_tatemono";//堅ろう建物
		case 3003:
			return "futsuu_muhekisya";//普通無壁舎
		case 3004:
			return "kenrou_muhekisya";//堅ろう無壁舎
		case 3401:
			return "";//門
		case 3402:
			return "";//屋門
		case 3403:
			return "";//たたき
		case 3404:
			return "";//プール
		case 3503:
			return "";//官公署
		case 3504:
			return "";//裁判所
		case 3505:
			return "";//検察庁
		case 3507:
			return "";//税務署
		case 3508:
			return "";//税関
		case 3509:
			return "";//郵便局
		case 3510:
			return "";//森林管理署
		case 3511:
			return "";//測候所
		case 3512:
			return "";//地方整備局事務所
		case 3513:
			return "";//出張所
		case 3514:
			return "";//警察署
		case 3515:
			return "";//交番
		case 3516:
			return "";//消防署
		case 3517:
			return "";//職業安定所
		case 3518:
			return "";//土木事務所
		case 3519:
			return "";//役場支所及び出張所
		case 3521:
			return "";//神社
		case 3522:
			return "";//寺院
		case 3523:
			return "";//キリスト教会
		case 3524:
			return "";//学校
		case 3525:
			return "";//幼稚園・保育園
		case 3526:
			return "";//公会堂・公民館
		case 3527:
			return "";//博物館
		case 3528:
			return "";//図書館
		case 3529:
			return "";//美術館
		case 3530:
			return "";//老人ホーム
		case 3531:
			return "";//保健所
		case 3532:
			return "";//病院
		case 3534:
			return "";//銀行
		case 3536:
			return "";//協同組合
		case 3539:
			return "";//デパート
		case 3545:
			return "";//倉庫
		case 3546:
			return "";//火薬庫
		case 3548:
			return "";//工場
		case 3549:
			return "";//発電所
		case 3550:
			return "";//変電所
		case 3552:
			return "";//浄水場
		case 3553:
			return "";//揚水機場
		case 3556:
			return "";//揚・排水機場
		case 3557:
			return "";//排水機場
		case 3559:
			return "";//公衆便所
		case 3560:
			return "";//ガソリンスタンド
		case 4101:
			return "";//マンホール(未分類)
		case 4111:
			return "";//マンホール(共同溝)
		case 4119:
			return "";//有線柱
		case 4121:
			return "";//マンホール(ガス)
		case 4131:
			return "";//マンホール(電話)
		case 4132:
			return "";//電話柱
		case 4141:
			return "";//マンホール(電気)
		case 4142:
			return "";//電力柱
		case 4151:
			return "";//マンホール(下水)
		case 4161:
			return "";//マンホール(水道)
		case 4201:
			return "";//墓碑
		case 4202:
			return "";//記念碑
		case 4203:
			return "";//立像
		case 4204:
			return "";//路傍祠
		case 4205:
			return "";//灯ろう
		case 4206:
			return "";//狛犬
		case 4207:
			return "";//鳥居
		case 4208:
			return "";//自然災害伝承碑
		case 4211:
			return "";//官民境界杭
		case 4215:
			return "";//消火栓
		case 4216:
			return "";//消火栓 立型
		case 4217:
			return "";//地下換気口
		case 4219:
			return "";//坑口
		case 4221:
			return "";//独立樹(広葉樹)
		case 4222:
			return "";//独立樹(針葉樹)
		case 4223:
			return "";//噴水
		case 4224:
			return "";//井戸
		case 4225:
			return "";//油井・ガス井
		case 4226:
			return "";//貯水槽
		case 4227:
			return "";//肥料槽
		case 4228:
			return "";//起重機
		case 4231:
			return "";//タンク
		case 4232:
			return "";//給水塔
		case 4233:
			return "";//火の見
		case 4234:
			return "";//煙突
		case 4235:
			return "";//高塔
		case 4236:
			return "";//電波塔
		case 4237:
			return "";//照明灯
		case 4238:
			return "";//防犯灯
		case 4239:
			return "";//風車
		case 4241:
			return "";//灯台
		case 4242:
			return "";//航空灯台
		case 4243:
			return "";//灯標
		case 4245:
			return "";//ヘリポート
		case 4251:
			return "";//水位観測所
		case 4252:
			return "";//流量観測所
		case 4253:
			return "";//雨量観測所
		case 4254:
			return "";//水質観測所
		case 4255:
			return "";//波浪観測所
		case 4256:
			return "";//風向・風速観測所
		case 4261:
			return "yusoukan";//輸送管(地上)
		case 4262:
			return "yusoukan";//輸送管(空間)
		case 4265:
			return "soudensen";//送電線
		case 5101:
			return "kasen";//河川
		case 5102:
			return "ichijou_kasen";//細流
		case 5103:
			return "karegawa";//かれ川
		case 5104:
			return "yousuiro";//用水路
		case 5105:
			return "kosyou";//湖沼
		case 5106:
			return "gogansen";//海岸線
		case 5107:
			return "";//水路 地下部
		case 5111:
			return "";//低位水がい線(千潟線)
		case 5202:
			return "";//桟橋(鉄、コンクリート)
		case 5203:
			return "";//桟橋(木製・浮桟橋)
		case 5204:
			return "";//桟橋(浮き)
		case 5211:
			return "bouhatei";//防波堤
		case 5212:
			return "gogan_hifuku";//護岸 被覆
		case 5213:
			return "";//護岸 杭(消波ブロック)
		case 5214:
			return "";//護岸 捨石
		case 5219:
			return "";//坑口 トンネル
		case 5221:
			return "";//渡船発着所
		case 5222:
			return "";//船揚場
		case 5225:
			return "saboudamu";//砂防ダム
		case 5226:
			return "taki";//滝
		case 5227:
			return "seki";//せき
		case 5228:
			return "suimon";//水門
		case 5231:
			return "";//不透過水制
		case 5232:
			return "";//透過水制
		case 5233:
			return "";//水制水面下
		case 5235:
			return "";//根固
		case 5236:
			return "";//床固 陸部
		case 5237:
			return "";//床固 水面下
		case 5238:
			return "";//蛇籠
		case 5239:
			return "";//敷石斜坂
		case 5241:
			return "";//流水方向
		case 5255:
			return "";//距離標
		case 5256:
			return "";//量水標
		case 6101:
			return "jinkou_syamen";//人工斜面
		case 6102:
			return "dotei";//土堤
		case 6110:
			return "hifuku";//被覆
		case 6111:
			return "konkuriito_hifuku";//コンクリート被覆
		case 6112:
			return "burokku_hifuku";//ブロック被覆
		case 6113:
			return "ishizumi_hifuku";//石積被覆
		case 6114:
			return "saboudamu";//砂防ダム
		// The three codes 6121 to 6123 share one name, just as 6114 shares its name with 5225.
		case 6121:
			return "norimen_hogo";
		case 6122:
			return "norimen_hogo";
		case 6123:
			return "norimen_hogo";
		case 6130:
			return "saku";//さく(未分類)
		case 6131:
			return "rakkabousi_saku";
		case 6132:
			return "bougo_saku";//防護柵
		case 6133:
			return "syakou_saku";//遮光柵
		case 6134:
			return "tetsu_saku";//鉄柵
		case 6136:
			return "kkegaki";//生垣
		case 6137:
			return "";//土囲
		case 6140:
			return "hei";//塀(未分類)
		case 6141:
			return "kenrou_hei";//堅ろう塀
		case 6142:
			return "kanni_hei";//簡易塀
		case 6201:
			return "kuikikai";//区域界
		case 6211:
			return "akichi";//空地
		case 6212:
			return "tyuushajou";//駐車場
		case 6213:
			return "kadan";//花壇
		case 6214:
			return "entei";//園庭
		case 6215:
			return "";//墓地
		case 6216:
			return "";//材料置場
		case 6217:
			return "";//太陽光発電設備
		case 6221:
			return "";//噴火口・噴気口
		case 6222:
			return "";//温泉・鉱泉
		case 6223:
			return "";//陵墓
		case 6224:
			return "";//古墳
		case 6225:
			return "";//城・城跡
		case 6226:
			return "";//史跡・名勝・天然記念物
		case 6231:
			return "";//採石場
		case 6232:
			return "";//土取場
		case 6233:
			return "";//採鉱地
		case 6301:
			return "syokuseikai";//植生界
		case 6302:
			return "kouchikai";//耕地界
		case 6303:
			return "kari_kouchikai";//仮耕地界
		case 6311:
			return "ta";//田
		case 6312:
			return "hasu_ta";//はす田
		case 6313:
			return "hatake";//畑
		case 6314:
			return "";//さとうきび畑
		case 6315:
			return "";//パイナップル畑
		case 6316:
			return "";//わさび畑
		case 6317:
			return "";//桑畑
		case 6318:
			return "";//茶畑
		case 6319:
			return "";//果樹園
		case 6321:
			return "";//その他の樹木畑
		case 6322:
			return "";//牧草地
		case 6323:
			return "";//芝地
		case 6331:
			return "";//広葉樹林
		case 6332:
			return "";//針葉樹林
		case 6333:
			return "";//竹林
		case 6334:
			return "";//荒地
		case 6335:
			return "";//はい松地
		case 6336:
			return "";//しの地(笹地)
		case 6337:
			return "";//やし科樹林
		case 6338:
			return "";//湿地
		case 6340:
			return "";//砂れき地(未分類)
		case 6341:
			return "";//砂地
		case 6342:
			return "";//れき地
		case 6345:
			return "";//干潟
		case 7101:
			return "toukousen_keikyokusen";//等高線(計曲線)
		case 7102:
			return "toukousen_syukyokusen";//等高線(主曲線)
		case 7103:
			return "toukousen_hojokyokusen";//等高線(補助曲線)
		case 7104:
			return "toukousen_tokusyu";//等高線(特殊補助曲線)
		case 7105:
			return "outi_keikyokusen";//凹地(計曲線)
		case 7106:
			return "outi_syukyokusen";//凹地(主曲線)
		case 7107:
			return "outi_hojokyokusen";//凹地(補助曲線)
		case 7108:
			return "outi_tokusyu";//凹地(特殊補助曲線)
		case 7201:
			return "tsuchigake";//土がけ(崩土)
		case 7202:
			return "uretsu";//雨裂
		case 7203:
			return "kyuushamen";//急斜面
		case 7206:
			return "horaguchi";//洞口
		case 7211:
			return "iwagake";//岩がけ
		case 7212:
			return "rogan";//露岩
		case 7213:
			return "sangan";//散岩
		case 7214:
			return "sangosyou";//さんご礁
		case 7301:
			return "";//三角点
		case 7302:
			return "";//水準点
		case 7303:
			return "";//多角点等
		case 7304:
			return "";//公共基準点(三角点)
		case 7305:
			return "";//公共基準点(水準点)
		case 7306:
			return "";//公共基準点(多角点等)
		case 7307:
			return "";//その他の基準点
		case 7311:
			return "";//標石を有しない標高点
		case 7312:
			return "";//図化機測定による標高点
		case 7501:
			return "";//グリッドデータ
		case 7511:
			return "";//ランダムポイント
		case 7521:
			return "bureeku_rain";//ブレークライン
		case 8110:
			return "";//市・東京都の区
		case 8111:
			return "";//町・村・指定都市の区
		case 8112:
			return "";//市町村の飛地
		case 8113:
			return "";//大区域
		case 8114:
			return "";//大字・町・丁目
		case 8115:
			return "";//小字・丁目
		case 8116:
			return "";//通り
		case 8117:
			return "";//その他の地名(大)
		case 8118:
			return "";//その他の地名(中)
		case 8119:
			return "";//その他の地名(小)
		case 8121:
			return "";//道路の路線名
		case 8122:
			return "";//道路施設、坂、峠、インターチェンジ等
		case 8123:
			return "";//鉄道の路線名
		case 8124:
			return "";//鉄道施設、駅、操車場、信号所
		case 8125:
			return "";//橋
		case 8126:
			return "";//トンネル
		case 8131:
			return "";//建物の名称
		case 8134:
			return "";//建物の付属物
		case 8140:
			return "";//マンホール
		case 8141:
			return "";//電柱
		case 8142:
			return "";//その他の小物体
		case 8151:
			return "";//水部
		case 8152:
			return "";//水部施設
		case 8153:
			return "";//地下水部
		case 8161:
			return "";//法面、構囲
		case 8162:
			return "";//諸地、場地
		case 8163:
			return "";//植生
		case 8171:
			return "";//山地
		case 8173:
			return "";//標高注記
		case 8181:
			return "";//説明注記
		case 8199:
			return "";//指示点
		case CODE_9999:
			return "";//その他
		default:
			// Group codes such as 2100, and codes such as 6120, are not listed, so they are logged
			// here before "" is returned.
			Chk.wrt("DMInfo::getHalfName classCode=" + classCode);
		}
		return "";
	}
	//------------------------------------------------
	public final static String getBigName(int classCode, boolean surveyed) {
		// Bands by thousands: anything below 1000, negative codes included, is 未分類, and codes of
		// 10000 or more fall through to "". surveyed switches five bands to alternative labels, so
		// 3215 gives 建物 with surveyed and 建物等 without.
		if (classCode < 1000)
			return "未分類";
		else if (classCode < 2000) {
			if (surveyed)
				return "行政界";
			else
				return "境界線";
		} else if (classCode < 3000)
			return "交通施設";
		else if (classCode < 4000) {
			if (surveyed)
				return "建物";
			else
				return "建物等";
		} else if (classCode < 5000)
			return "小物体";
		else if (classCode < 6000) {
			if (surveyed)
				return "水";
			else
				return "水部等";
		} else if (classCode < 7000) {
			if (surveyed)
				return "その他の土地利用";
			else
				return "土地利用等";
		} else if (classCode < 8000) {
			if (surveyed)
				return "地形";
			else
				return "地形等";
		} else if (classCode < 9000)
			return "注記";
		else if (classCode < 10000)
			return "その他";

		// Reached only for codes of 10000 or more.
		return "";
	}
	//------------------------------------------------
	public final static String getSmallName(int classCode, boolean surveyed) {
		// Bands by hundreds, with finer splits inside 6100 to 6299. Bands that are not listed,
		// such as 2500 to 2999, 3600 to 3999 or 9200 and above, give "", so 2601 gives "" while
		// 6125 gives 法面, or 構囲・被覆 when surveyed.
		if (classCode < 1000)
			return "未分類";
		else if (1000 <= classCode && classCode < 1100)
			return "未分類";
		else if (1100 <= classCode && classCode < 1200) {
			if (surveyed)
				return "行政界";
			else
				return "境界";
		} else if (2000 <= classCode && classCode < 2100)
			return "未分類";
		else if (2100 <= classCode && classCode < 2200)
			return "道路";
		else if (2200 <= classCode && classCode < 2300)
			return "道路施設";
		else if (2300 <= classCode && classCode < 2400)
			return "鉄道";
		else if (2400 <= classCode && classCode < 2500)
			return "鉄道施設";
		else if (3000 <= classCode && classCode < 3100) {
			if (surveyed)
				return "分類しない建物";
			else
				return "建物";
		} else if (3100 <= classCode && classCode < 3200)
			return "1・2階建物";
		else if (3200 <= classCode && classCode < 3300)
			return "中高層建物";
		else if (3300 <= classCode && classCode < 3400)
			return "無壁建物";
		else if (3400 <= classCode && classCode < 3500) {
			if (surveyed)
				return "建物の付属物";
			else
				return "付属物";
		} else if (3500 <= classCode && classCode < 3600) {
			if (surveyed)
				return "建物用途";
			else
				return "建物記号";
		} else if (4000 <= classCode && classCode < 4100)
			return "未分類";
		else if (4100 <= classCode && classCode < 4200)
			return "公共施設";
		else if (4200 <= classCode && classCode < 4300)
			return "その他の小物体";
		else if (5000 <= classCode && classCode < 5100)
			return "未分類";
		else if (5100 <= classCode && classCode < 5200) {
			if (surveyed)
				return "水涯線";
			else
				return "水部";
		} else if (5200 <= classCode && classCode < 5300)
			return "水部に関する構造物";
		else if (6000 <= classCode && classCode < 6100)
			return "未分類";
		else if (6100 <= classCode && classCode < 6130) {
			// The ranges 6100 to 6129 and 6130 to 6199 share the surveyed label 構囲・被覆 but differ
			// without it.
			if (surveyed)
				return "構囲・被覆";
			else
				return "法面";
		} else if (6130 <= classCode && classCode < 6200) {
			if (surveyed)
				return "構囲・被覆";
			else
				return "構囲";
		} else if (6200 <= classCode && classCode < 6220) {
			if (surveyed)
				return "諸地・場地";
			else
				return "諸地";
		} else if (6220 <= classCode && classCode < 6300) {
			if (surveyed)
				return "諸地・場地";
			else
				return "場地";
		} else if (6300 <= classCode && classCode < 6400)
			return "植生";
		else if (6500 <= classCode && classCode < 6600)
			return "用地";
		else if (7000 <= classCode && classCode < 7100)
			return "未分類";
		else if (7100 <= classCode && classCode < 7200)
			return "等高線";
		else if (7200 <= classCode && classCode < 7300)
			return "変形地";
		else if (7300 <= classCode && classCode < 7400)
			return "基準点";
		else if (7400 <= classCode && classCode < 7500)
			return "その他の基準点";
		else if (7500 <= classCode && classCode < 7600) {
			if (surveyed)
				return "DTM";
			else
				return "数値地形モデル";
		} else if (7600 <= classCode && classCode < 7700)
			return "基準点網図";
		else if (7700 <= classCode && classCode < 7800)
			return "水準点網図";
		else if (8000 <= classCode && classCode < 8100)
			return "未分類";
		else if (8100 <= classCode && classCode < 9000)
			return "注記";
		else if (9000 <= classCode && classCode < 9100)
			return "未分類";
		else if (9100 <= classCode && classCode < 9200)
			return "線号";

		// Codes in unlisted bands end here with an empty string.
		return "";
	}
	//------------------------------------------------
	public final static String getFigureName(int figure) {
		// DMFigureKind.csv からの名前
		if (figure2name != null && figure >= 0
				&& figure < figure2name.length) {
			// A CSV name overrides the built-in one for figure kinds 0 to 99; other values skip
			// this table.
			if (figure2name[figure] != null)
				return figure2name[figure];
		}
		// The option key type selects the built-in table: type 11 knows only the kinds in its
		// branch, so kind 46 has a name under the default table but gives "" under type 11.
		switch (AppOpt.getOptKeyType()) {
		// This reduced table has no entries for kinds 23, 26, 27 or 46 to 84, which therefore
		// return "" here.
		case 11:
			switch (figure) {
			case FIGURE_KIND_00:
				return FIGURE_NAME_00;
			case FIGURE_KIND_11:
				return FIGURE_NAME_11;
			case FIGURE_KIND_12:
				return FIGURE_NAME_12;

			case 21:
				return FIGURE_NAME_21;
			case 22:
				return FIGURE_NAME_22;

			case FIGURE_KIND_31:
				return FIGURE_NAME_31;
			case FIGURE_KIND_32:
				return FIGURE_NAME_32;
			case FIGURE_KIND_33:
				return FIGURE_NAME_33;
			case FIGURE_KIND_34:
				return FIGURE_NAME_34;
			case FIGURE_KIND_35:
				return FIGURE_NAME_35;

			case 41:
				return FIGURE_NAME_41;
			case 42:
				return FIGURE_NAME_42;

			case FIGURE_KIND_99:
				return FIGURE_NAME_99;
			default:
				return "";
			}

		// The full table; kinds not listed, such as 13 or 100, drop out of the switch to the final
		// empty string.
		default:
			switch (figure) {
			case FIGURE_KIND_00:
				return FIGURE_NAME_00;
			case FIGURE_KIND_11:
				return FIGURE_NAME_11;
			case FIGURE_KIND_12:
				return FIGURE_NAME_12;

			case 21:
				return FIGURE_NAME_21;
			case 22:
				return FIGURE_NAME_22;
			case 23:
				return FIGURE_NAME_23;
			case 26:
				return FIGURE_NAME_26;
			case 27:
				return FIGURE_NAME_27;

			case FIGURE_KIND_31:
				return FIGURE_NAME_31;
			case FIGURE_KIND_32:
				return FIGURE_NAME_32;
			case FIGURE_KIND_33:
				return FIGURE_NAME_33;
			case FIGURE_KIND_34:
				return FIGURE_NAME_34;
			case FIGURE_KIND_35:
				return FIGURE_NAME_35;

			case 41:
				return FIGURE_NAME_41;
			case 42:
				return FIGURE_NAME_42;

			case 46:
				return FIGURE_NAME_46;
			case 47:
				return FIGURE_NAME_47;

			case 51:
				return FIGURE_NAME_51;
			case 52:
				return FIGURE_NAME_52;

			case 61:
				return FIGURE_NAME_61;
			case 62:
				return FIGURE_NAME_62;
			case 63:
				return FIGURE_NAME_63;
			case 64:
				return FIGURE_NAME_64;

			case 71:
				return FIGURE_NAME_71;
			case 72:
				return FIGURE_NAME_72;
			case 73:
				return FIGURE_NAME_73;
			case 74:
				return FIGURE_NAME_74;
			case 75:
				return FIGURE_NAME_75;
			case 76:
				return FIGURE_NAME_76;

			case 77:
				return FIGURE_NAME_77;
			case 78:
				return FIGURE_NAME_78;

			case 83:
				return FIGURE_NAME_83;
			case 84:
				return FIGURE_NAME_84;

			case 81:
				return FIGURE_NAME_81;
			case 82:
				return FIGURE_NAME_82;
			case FIGURE_KIND_99:
				return FIGURE_NAME_99;
			}
		}
		return "";
	}

	//------------------------------------------------
	public final static void setIndexName(int index, String name) {
		// The array is created on first use with CLASS_CODE_COUNT slots and reused afterwards;
		// registering an index again replaces the earlier name.
		if (indexName == null)
			indexName = new String[CLASS_CODE_COUNT];
		// Indices below 0 or at 10000 and above are logged and not stored. A null or empty name is
		// stored, but getCodeName ignores it.
		if (index >= 0 && indexName.length > index)
			indexName[index] = name;
		else
			ErrorLog.println("DMInfo::setIndexName code=" + index);
	}
	//------------------------------------------------
	public final static Polyline2d[] getPointSymbol(int classCode, int figure,
			int mapLevel,
			ArrayList[][] listListSymbol) {
		// Returns null when no symbol table is given, when the class code has no row, or when no
		// list exists for the code and figure kind; only the last case is logged.
		Polyline2d[] polyline2ds = null;
		if (listListSymbol == null)
			return polyline2ds;
		// classCode indexes the outer array directly, so it must lie within the array bounds or an
		// ArrayIndexOutOfBoundsException is thrown.
		if (listListSymbol[classCode] == null)
			return polyline2ds;

		// Symbol coordinates are scaled by map level over 1000. At level 500 the point (2.0, 4.0)
		// becomes (1.0, 2.0); at level 2500 it becomes (5.0, 10.0).
		double ratio = mapLevel / 1000.0;

		// The list for this class code and figure kind is looked up through
		// SymbolDxfReader.getArrayList.
		ArrayList listSymbol = SymbolDxfReader.getArrayList(listListSymbol,
				classCode, figure);
		if (listSymbol == null) {
			Chk.wrt("DMInfo::getPointsSymbol" + " classCode=" + classCode
					+ " figureKind=" + figure);
			return null;
		}
		int size = listSymbol.size();
		polyline2ds = new Polyline2d[size];
		for (int ii = 0; ii < size; ii++) {
			// The raw list must hold Polyline3d objects, or the cast throws ClassCastException;
			// the z coordinates are not carried over.
			Polyline3d polyline3d = (Polyline3d) listSymbol.get(ii);
			int np = polyline3d.npoints;
			double[] xs = polyline3d.xpoints;
			double[] ys = polyline3d.ypoints;
			// The scaled points go into new arrays, so the stored symbol coordinates are left
			// unchanged.
			double[] xp = new double[np];
			double[] yp = new double[np];

			for (int point = 0; point < np; point++) {
				xp[point] = xs[point] * ratio;
				yp[point] = ys[point] * ratio;
			}
			// Produces one 2D polyline per source polyline, in the same order and with the same
			// point count.
			polyline2ds[ii] = new Polyline2d(np, xp, yp);
		}
		return polyline2ds;
	}
	//------------------------------------------------
	public final static int getGroupCode(int classCode) {
		// Integer division clears the last two digits, so 2215 gives 2200 and 7108 gives 7100.
		// Java division truncates toward zero, so -150 gives -100.
		return (classCode / 100) * 100;
	}
	//------------------------------------------------
	public final static void printCodeName() {
		//class code name
		for (int ii = 0; ii < CLASS_CODE_COUNT; ii++) {
			// Walks every code from 0 to 9999 with both flags true and prints "code,name" lines to
			// standard output.
			String cdName = getCodeName(ii, true, true);
			if (cdName == null)
				continue;
			if (cdName.length() == 0)
				continue;
			// Names of exactly four characters that StringUtil.isIntegerNumber accepts are
			// skipped, such as the "9990" that the code's own number produces. Shorter all-digit
			// names are not filtered by this test.
			if (cdName.length() == 4) {
				if (StringUtil.isIntegerNumber(cdName))
					continue;
			}
			System.out.println(ii + "," + cdName);
		}
	}
	//------------------------------------------------
	public final static void initialize(Reportable report) {
		// Loads class-code names before figure names; each loader returns at once if its table is
		// already set.
		initCode2Name(report);
		initFigure2Name(report);
	}
	//------------------------------------------------
	public final static void initCode2Name(Reportable report) {
		// The table is assigned only after a load that accepted rows, so a missing or empty file
		// leaves it null and the next call tries again.
		if (code2name != null)
			return;
		// A null file ends the load, and the built-in names stay in use.
		File dicFile = RunEnvironment.getSettingFile(DMInfo.FILE_CODE_NAME,
				report);
		if (dicFile == null)
			return;
		CSVData csvdata = new CSVData();
		// Parsing is delegated to CSVData; a false status ends the load without touching the
		// current table.
		boolean status = csvdata.readCsvFile(dicFile.getAbsolutePath(),
				dicFile.getName(), report);
		if (!status)
			return;

		int nrow = csvdata.getRowCount();
		// Row 0 is a header, so at least two rows are needed before any code can be read.
		if (nrow <= 1)
			return;

		// Rows are collected into a new array that is published only at the end, so a file with no
		// valid rows never replaces the lookup with an empty table.
		String[] newCode2name = new String[CLASS_CODE_COUNT];

		// scan
		boolean contain = false;
		int rowcnt = 0;
		// Rows with fewer than two columns, or with an empty or non-integer first cell, are
		// skipped silently. Out-of-range codes and empty names are logged before being skipped.
		for (int ii = 1; ii < nrow; ii++) {
			if (csvdata.getColumnCount(ii) >= 2) {
				String str0 = csvdata.getString(ii, 0);
				if (str0 == null || str0.length() == 0)
					continue;
				if (!StringUtil.isIntegerNumber(str0))
					continue;
				int code = StringUtil.parseInt(str0);
				// Only codes 0 to 9999 fit the table, so a row such as "12345,x" is logged and
				// ignored.
				if (code < 0 || CLASS_CODE_COUNT <= code) {
					Chk.wrt("DMInfo.initCode2Name ii=" + ii + " code=" + code
							+ " ii=" + ii);
					continue;
				}
				String str1 = csvdata.getString(ii, 1);
				if (str1 == null || str1.length() == 0) {
					Chk.wrt("DMInfo.initCode2Name ii=" + ii
							+ " empty string1");
					continue;
				}
				// When a code appears in several rows, the last row's name wins, while rowcnt
				// counts every accepted row, duplicates included.
				newCode2name[code] = str1;
				contain = true;
				rowcnt++;
			}
		}
		// Reported even when no row was accepted, with a count of 0; report must therefore be
		// non-null whenever the file is found.
		report.reportOpen(dicFile, "行数=" + rowcnt);

		// The table is published with a single assignment after the whole scan.
		if (contain) {
			code2name = newCode2name;
			Chk.wrt("DMInfo.initCode2Name read "
					+ dicFile.getAbsolutePath());
		}
		return;
	}
	//------------------------------------------------
	public final static void initFigure2Name(Reportable report) {
		// The same load-once rule as initCode2Name applies: a loaded table is never reread, and a
		// failed load is retried on the next call.
		if (figure2name != null)
			return;

		File csvFile = RunEnvironment
				.getSettingFile(DMInfo.FILE_FIGURE_KIND, report);
		if (csvFile == null)
			return;
		CSVData csvdata = new CSVData();
		boolean status = csvdata.readCsvFile(csvFile.getAbsolutePath(),
				csvFile.getName(), report);
		if (!status)
			return;
		int nrow = csvdata.getRowCount();
		if (nrow <= 1)
			return;

		// Sized to FIGURE_KIND_SIZE_100, so only figure kinds 0 to 99 can be named.
		String[] newFigure2name = new String[FIGURE_KIND_SIZE_100];

		// scan
		boolean containName = false;
		int rowcnt = 0;
		for (int ii = 1; ii < nrow; ii++) {
			if (csvdata.getColumnCount(ii) < 2)
				continue;
			// Unlike initCode2Name, this loader logs an empty first cell; a non-integer cell is
			// still skipped silently.
			String str0 = csvdata.getString(ii, 0);
			if (str0 == null || str0.length() == 0) {
				Chk.wrt("DMInfo.initFigure2Name"
						+ " ii=" + ii + " empty string0");
				continue;
			}
			if (!StringUtil.isIntegerNumber(str0))
				continue;
			int code = StringUtil.parseInt(str0);
			if (code < 0 || FIGURE_KIND_SIZE_100 <= code) {
				Chk.wrt("DMInfo.initFigure2Name ii=" + ii + " code=" + code
						+ " ii=" + ii);
				continue;
			}
			String str1 = csvdata.getString(ii, 1);
			if (str1 == null || str1.length() == 0) {
				Chk.wrt("DMInfo.initFigure2Name ii=" + ii
						+ " empty string1");
				continue;
			}
			// A later row for the same kind replaces the earlier name, so rows "21,A" and "21,B"
			// leave "B".
			newFigure2name[code] = str1;
			// 有効行数
			containName = true;
			rowcnt++;
		} // for ii
		// The count includes duplicate rows and is reported even when it is zero.
		report.reportOpen(csvFile, "行数=" + rowcnt);

		if (containName) {
			figure2name = newFigure2name;
			Chk.wrt("DMInfo.initFigure2Name read "
					+ csvFile.getAbsolutePath());
		}
		return;
	}
	//------------------------------------------------
	final public static int getMaxByteForClassName() {
		// Takes the largest result of the four flag combinations, covering every form the lookup
		// can return for codes 0 to 9999.
		int maxlen = getMaxByteForClassName(true, true);
		int maxlen2 = getMaxByteForClassName(true, false);
		if (maxlen2 > maxlen)
			maxlen = maxlen2;
		maxlen2 = getMaxByteForClassName(false, true);
		if (maxlen2 > maxlen)
			maxlen = maxlen2;
		maxlen2 = getMaxByteForClassName(false, false);
		if (maxlen2 > maxlen)
			maxlen = maxlen2;
		return maxlen;
	}
	//------------------------------------------------
	public final static int getMaxByteForClassName(boolean smallName,
			boolean surveyed) {
		// Starting at 1 keeps the result positive even if every name is empty; the two flags are
		// passed as the second and third arguments of getCodeName.
		int maxlen = 1;
		for (int ii = 0; ii < CLASS_CODE_COUNT; ii++) {
			String str = getCodeName(ii, smallName, surveyed);
			if (str == null)
				continue;
			if (str.length() <= 0)
				continue;
			// getBytes uses the platform default charset, so the same Japanese name has a
			// different byte length under different defaults, for example three bytes per
			// full-width character in UTF-8 and two in Shift_JIS.
			byte[] bbs = str.getBytes();
			if (bbs.length > maxlen) {
				maxlen = bbs.length;
			}
		}
		return maxlen;
	}

	// 建物(3001～3004)かどうか
	public final static boolean isBuilding(int classCode) {
		// Accepts exactly the codes 3001 to 3004, both ends included.
		if (3001 <= classCode && classCode <= 3004) {
			return true;
		}
		return false;
	}

	public final static boolean isSurroundingArea(int classCode) {
		// Inclusive range 6130 to 6149: it covers the fence and wall codes 6130 to 6142 named in
		// getCodeName, plus the unnamed codes up to 6149.
		if (6130 <= classCode && classCode <= 6149) {
			return true;
		}
		return false;
	}

	
	public static boolean isRealDataKindTerrainSurfade(int realDataKind) {
		// Kinds 0, 2 and 3 give true and kinds 1, 4, 5 and 6 give false; unknown kinds are logged
		// and give false.
		switch (realDataKind) {
		case DMInfo.REAL_DATA_KIND_0:
			return true;
		case DMInfo.REAL_DATA_KIND_1:
			return false;
		case DMInfo.REAL_DATA_KIND_2:
			return true;
		case DMInfo.REAL_DATA_KIND_3:
			return true;
		case DMInfo.REAL_DATA_KIND_4:
			return false;
		case DMInfo.REAL_DATA_KIND_5:
			return false;
		case DMInfo.REAL_DATA_KIND_6:
			return false;
		default:
			Chk.wrt("DMInfo::isRealDataKindTerrainSurfade unknown realDataKind = " + realDataKind);
			return false;
		}
	}

	public static boolean isRealDataKindOtherThanTerrainSurfade(int realDataKind) {
		// Not the negation of the previous method: only kinds 1 and 6 give true, so kinds 4 and 5
		// are false in both, and unknown kinds are logged and false in both.
		switch (realDataKind) {
		case DMInfo.REAL_DATA_KIND_0:
			return false;
		case DMInfo.REAL_DATA_KIND_1:
			return true;
		case DMInfo.REAL_DATA_KIND_2:
			return false;
		case DMInfo.REAL_DATA_KIND_3:
			return false;
		case DMInfo.REAL_DATA_KIND_4:
			return false;
		case DMInfo.REAL_DATA_KIND_5:
			return false;
		case DMInfo.REAL_DATA_KIND_6:
			return true;
		default:
			Chk.wrt("DMInfo::isRealDataKindOtherThanTerrainSurfade unknown realDataKind = " + realDataKind);
			return false;
		}
	}

}
