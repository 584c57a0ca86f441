/*
 * Holds one survey point both as numbers (coordX, coordY, coordZ) and as text (strX, strY, strZ).
 * It also carries a name, classification codes, a survey date and method, an option object and a
 * byte of flag bits. The constructor fills a blank strX or strY from the numbers, and transform
 * rewrites both forms together so they match. Subclasses copy these fields through clone and
 * restoreState(LF2Point), and natural ordering is by point name. The kind setters log codes
 * outside their lists with Chk.wrt but store them anyway.
 */
package ixdefen.file.lf2;

import ixdefen.util.AttrInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Lang;
import ixdefen.util.StringUtil;

/**
 * LF2 における地形・地物などの点データの基底クラス
 */

public class LF2Point implements Cloneable, Comparable {

	/**
	 * Bit masks within flags: 1 marks a deleted point and 2 a referenced one; each setter changes
	 * only its own bit.
	 */
	protected static final byte FLAGS_IS_DELETED=1;
	protected static final byte FLAGS_IS_REFERED=2;

	/**
	 * 平面上のX座標(クライアント, Double, 10進単位まで)。
	 */
	protected double coordX;

	/**
	 * 平面上のY座標(クライアント, Double, 10進単位まで)。
	 */
	protected double coordY;

	/**
	 * Z=標高値(クライアント, Double, 10進単位まで)。
	 */
	protected double coordZ;

	/**
	 * 筆界点名称
	 */
	protected String pointName;

	/** 平面上のX座標 */
	protected String strX;

	/** 平面上のY座標 */
	protected String strY;

	/** 標高値(10進単位まで)。 */
	protected String strZ;

	/** 定義点種別フィールド */
	protected int pointKind;

	/** 定着物区分フィールド */
	protected int markerKind;

	/** 定着マテリアルフィールド(.POLで使用)。 */
	protected int materialKind;

	/** 測量日フィールド */
	protected String surveyDate;

	/** 測量方法フィールド */
	protected int surveyMethod;

	/** オプションデータ */
	protected Object optionObject;

	/** フラグ */
	protected byte flags;

	public LF2Point(
			double coordX,
			double coordY,
			double coordZ,
			String pointName,
			String strX,
			String strY,
			String strZ,
			int pointKind,
			int markerKind,
			int materialKind,
			String surveyDate,
			int surveyMethod) {
		this.coordX = coordX;
		this.coordY = coordY;
		this.coordZ = coordZ;

		this.pointName = pointName;
		this.strX = strX;
		this.strY = strY;
		this.strZ = strZ;

		this.pointKind = pointKind;
		this.markerKind = markerKind;
		this.materialKind = materialKind;
		this.surveyDate = surveyDate;
		this.surveyMethod = surveyMethod;

		/**
		 * strX, strY が null または空の場合は座標値から作成し、
		 * strZ が空の場合は null にします。
		 */
		if((this.strX == null)||(this.strX.length() == 0)) {
			// A null or empty strX is logged and rebuilt from coordX by Fmt.fmt with 3 as the
			// digit argument; strY below follows the same rule.
			Chk.wrt("LF2Point::LF2Point strX=["+this.strX+"]");
			this.strX = Fmt.fmt(coordX, 3);
		}
		if((this.strY == null)||(this.strY.length() == 0)) {
			Chk.wrt("LF2Point::LF2Point strY=["+this.strY+"]");
			this.strY = Fmt.fmt(coordY, 3);
		}
		if((this.strZ != null)&&(this.strZ.length() == 0)) {
			Chk.wrt("LF2Point::LF2Point strZ=["+this.strZ+"]");
			// An empty strZ becomes null, since the writers and getAttrInfo test strZ only against
			// null; a null strZ stays null.
			this.strZ = null;
		}
	}

	public Object clone() {
		try {
			// Object.clone returns an object of the runtime class, which lets LF2PntRec cast its
			// copy; optionObject is copied as a reference, so both points share it.
			LF2Point o = (LF2Point) super.clone();

			o.coordX = this.coordX;
			o.coordY = this.coordY;
			o.coordZ = this.coordZ;
			o.pointName = this.pointName;
			o.strX = this.strX;
			o.strY = this.strY;
			o.strZ = this.strZ;
			o.pointKind = this.pointKind;
			o.markerKind = this.markerKind;
			o.materialKind = this.materialKind;
			o.surveyDate = this.surveyDate;
			o.surveyMethod = this.surveyMethod;
			o.optionObject = this.optionObject;
			o.flags = this.flags;

			return o;
		} catch (CloneNotSupportedException ex) {
			throw new InternalError();
		}
	}

	/**
	 * 筆界点名称を返します。
	 * この筆界点を識別するために必要です。
	 *
	 * @return  String  点名称
	 */
	public final String getPointName() {
		return this.pointName;
	}

	/**
	 * 平面直角座標系X値を返します。
	 *
	 * @return  String  平面直角座標系X値(文字列)
	 */
	public String getStrX() {
		return this.strX;
	}

	/**
	 * 平面直角座標系Y値を返します。
	 *
	 * @return  String  平面直角座標系Y値(文字列)
	 */
	public String getStrY() {
		return this.strY;
	}

	/**
	 * 標高値を返します。
	 * 省略可能なので、その場合は null になります。
	 *
	 * @return  String  標高値(文字列)
	 */
	public String getStrZ() {
		return this.strZ;
	}

	/**
	 * 筆界点定義種別を返します。
	 *
	 * @return  int  筆界点定義種別
	 */
	public final int getPointKind() {
		return this.pointKind;
	}

	/**
	 * 定着物区分を返します。
	 * 値で、
	 *  "空白","0(なし)","1(金属標)","2(金属鋲)","3(ｺﾝｸﾘｰﾄ杭)","4(杭(木、ﾌﾟﾗｽﾁｯｸ))"の
	 * いずれかを、数字で返します。
	 *
	 * @return  int  定着物区分
	 */
	public final int getMarkerKind() {
		return this.markerKind;
	}

	/**
	 * 定着マテリアルを返します。
	 * 値で、
	 *   "空白"，"0(なし)","1(金属標)","2(金属鋲)","3(ｺﾝｸﾘｰﾄ杭)","4(杭)",
	 *   "5(ﾌﾟﾗｽﾁｯｸ標識等)","6(木杭等)","7(ｺﾝｸﾘｰﾄ標識等)","8(金属鋲)","9(ﾌﾟﾗｯｸ杭)",
	 *   "10(ﾋﾟﾝ杭等)","11(岩)","12(その他)"
	 * のいずれかを、数字で返します。
	 *
	 * @return  int  定着材質区分
	 */
	public final int getMaterialKind() {
		return this.materialKind;
	}

	/**
	 * 測量年月日を返します。
	 * "YYYYMMDD"という8文字の形式ですが、場合によっては省略することができます。
	 *
	 * @return  String  測量年月日
	 */
	public final String getSurveyDate() {
		return this.surveyDate;
	}

	/**
	 * 測量方法を返します。
	 *
	 * @return  int  測量方法
	 */
	public final int getSurveyMethod() {
		return this.surveyMethod;
	}

	/**
	 * このオブジェクトが3Dであるか否かを返します。
	 * つまりZ値があれば true を返します。
	 */
	public boolean is3D() {
		// Any coordZ above -999.0 counts as having a height; -999.0 and below count as none,
		// whatever strZ holds.
		if(this.coordZ > -999.0) {
			return true;
		}
		return false;
	}

	/**
	 * 平面直角のX座標を返します。
	 */
	public double getCoordX() {
		return this.coordX;
	}

	/**
	 * 平面直角のY座標を返します。
	 */
	public double getCoordY() {
		return this.coordY;
	}

	/**
	 * 標高のZ座標を返します。
	 */
	public double getCoordZ() {
		return this.coordZ;
	}

	/**
	 * 標高(Z)をセットします。
	 */
	void setZ(double Z) {
		this.coordZ = Z;
	}

	/**
	 * 点名称を新しい値に修正します。
	 */
	public void setPointName(String s) {
		this.pointName = s;
	}

	/**
	 * 日付を新しい値に修正します。
	 */
	public void setSurveyDate(String surveyDate) {
		this.surveyDate = surveyDate;
	}

	/**
	 * 測量方法を新しい値に修正します。
	 */
	public void setSurveyMethod(int i) {
		this.surveyMethod = i;
	}

	public void setPointKind(int i) {

		// Only the last two decimal digits are checked. For example, 105 gives 5 and passes, 123
		// gives 23 and is logged, and -1 stays -1 under Java's remainder and is logged. The value
		// is stored in every case.
		switch (i % 100) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
			break;
		default:
			Chk.wrt("LF2Point::setPointKind value=" + i);
			break;
		}
		this.pointKind = i;
	}

	public void setMarkerKind(int i) {

		// -1 stands for a blank field, which the LF2PntRec writers print as empty; values outside
		// -1 to 4 are logged but still stored.
		switch (i) {
		case /* 空白 */ -1:
		case /* なし */ 0:
		case /* 金属標 */ 1:
		case /* 金属鋲 */ 2:
		case /* 杭(コンクリート杭) */ 3:
		case /* 杭(木、プラスチックetc) */ 4:
			break;
		default:
			Chk.wrt("LF2Point::setMarkerKind value=" + i);
			break;
		}
		this.markerKind = i;
	}

	public void setMaterialKind(int i) {

		// Accepts -1 (blank) through 12; anything else is logged and stored unchanged.
		switch (i) {
		case /* 空白 */ -1:
		case /* なし */ 0:
		case /* 金属標 */ 1:
		case /* 金属鋲 */ 2:
		case /* コンクリート杭 */ 3:
		case /* 杭 */ 4:
		case /* プラスチック標識等 */ 5:
		case /* 木杭等 */ 6:
		case /* コンクリート標識等 */ 7:
		case /* 金属鋲 */ 8:
		case /* プラスチック杭 */ 9:
		case /* ピン杭等 */ 10:
		case /* 岩 */ 11:
		case /* その他 */ 12:
			break;
		default:
			Chk.wrt("LF2Point::setMaterialKind value=" + i);
			break;
		}
		this.materialKind = i;
	}

	/**
	 * このオブジェクトが LF2Point であるか否かを返します。
	 */
	public static final boolean isLf2Point(Object obj) {
		if (obj == null) {
			return false;
		} else if (obj instanceof LF2Point) {
			return true;
		}
		return false;
	}

	/**
	 * このオブジェクトが削除済として設定されているか否かを返します。
	 */
	public final boolean isDeleted() {
		return (flags & FLAGS_IS_DELETED) != 0;
	}

	/**
	 * このオブジェクトに削除済を設定します。
	 */
	public void setDeleted(boolean b) {
		if (b) {
			flags |= FLAGS_IS_DELETED;
		} else {
			// FLAGS_IS_DELETED ^ 0xff is 0xFE, so the AND clears bit 0 and keeps the referenced
			// bit; the same pattern with 0xFD is used below.
			flags &= (FLAGS_IS_DELETED ^ 0xff);
		}
	}

	/**
	 * このオブジェクトが参照可能か否かを返します。
	 */
	public final boolean isRefered() {
		return (flags & FLAGS_IS_REFERED) != 0;
	}

	/**
	 * このオブジェクトに参照可能を設定します。
	 */
	public void setRefered(boolean b) {
		if (b) {
			flags |= FLAGS_IS_REFERED;
		} else {
			flags &= (FLAGS_IS_REFERED ^ 0xff);
		}
	}

	/**
	 * オプションのデータをセットします。
	 */
	public void setOptionObject(Object obj) {
		this.optionObject = obj;
	}

	/**
	 * オプションのデータを返します。
	 */
	public Object getOptionObject() {
		return this.optionObject;
	}

	/**
	 * 点名称の大小を返します。名称が null のものは小さいとみなします。
	 */
	public int compareTo(Object obj) {

		// A non-LF2Point argument throws ClassCastException here. Null names sort before all
		// others, then names compare with String.compareTo, so two points with the same name
		// compare equal.
		LF2Point p = (LF2Point) obj;

		if (this.pointName == null && p.pointName == null)
			return 0;
		if (this.pointName == null)
			return -1;
		if (p.pointName == null)
			return 1;

		return this.pointName.compareTo(p.pointName);
	}

	/**
	 * オブジェクトの状態を回復します。
	 */
	public void restoreState(LF2Point obj) {
		// Copies every field, flags included, so a restore also brings back the deleted and
		// referenced bits.
		this.coordX = obj.coordX;
		this.coordY = obj.coordY;
		this.coordZ = obj.coordZ;
		this.pointName = obj.pointName;
		this.strX = obj.strX;
		this.strY = obj.strY;
		this.strZ = obj.strZ;
		this.pointKind = obj.pointKind;
		this.markerKind = obj.markerKind;
		this.materialKind = obj.materialKind;
		this.surveyDate = obj.surveyDate;
		this.surveyMethod = obj.surveyMethod;
		this.optionObject = obj.optionObject;
		this.flags = obj.flags;
	}

	/**
	 * このオブジェクトの座標値を指定の変換行列を使って変換します。
	 *
	 * @param   matrix   mtx[i][j] (i is X/Y, j is coefficient0/1/2)
	 */
	void transform(double[][] matrix, int geoDigit) {
		// Reads the text forms, so the input is what was last formatted, not coordX or coordY. Row
		// 0 of matrix gives the new X and row 1 the new Y as an affine map. For example, rows
		// {1,0,10} and {0,1,-5} turn X=100, Y=200 into 110, 195.
		double X = StringUtil.parseDouble(this.strX);
		double Y = StringUtil.parseDouble(this.strY);
		double newX = matrix[0][0] * X + matrix[0][1] * Y + matrix[0][2];
		double newY = matrix[1][0] * X + matrix[1][1] * Y + matrix[1][2];
		// The result is formatted to geoDigit, then parsed back so coordX and coordY equal exactly
		// what strX and strY show.
		this.strX = Fmt.fmt(newX, geoDigit);
		this.strY = Fmt.fmt(newY, geoDigit);
		this.coordX = StringUtil.parseDouble(this.strX);
		this.coordY = StringUtil.parseDouble(this.strY);
	}

	/**
	 * AttrInfo を返します。
	 */
	public AttrInfo getAttrInfo() {
		String s = null;
		AttrInfo ai = new AttrInfo(10);
		// Entries go in as the name, strY under the X label, strX under the Y label, then the
		// height only when strZ is not null.
		ai.addAttribute(
				Lang.select("点名称", "point name"), this.pointName, s, false, false);
		ai.addAttribute(
				Lang.select("X座標", "X coord"), this.strY, s, false, false);
		ai.addAttribute(
				Lang.select("Y座標", "Y coord"), this.strX, s, false, false);
		if (this.strZ != null) {
			ai.addAttribute(
					Lang.select("Z座標", "Z coord"), this.strZ, s, false, false);
		}
		return ai;
	}
}
