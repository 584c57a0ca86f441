/*
 * Adds four boundary-point fields, readMethod, asBase, groundHeight and setupKind, to the shared
 * LF2Point data. It also adds undo snapshots and two export formats. clone and restoreState handle
 * the inherited fields through LF2Point first and then these four. writeToFile prints one
 * comma-separated line and writeToSYLK prints one sheet row, both in the same field order, and
 * version 1 appends groundHeight and setupKind to either.
 */
package ixdefen.file.lf2;

import java.io.PrintWriter;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import ixdefen.file.slk.SLKWriteUtil;
import ixdefen.geometry.GeoStorable;
import ixdefen.util.AttrInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Lang;
import ixdefen.util.StringUtil;

/**
 * 筆界点のレコード
 */

public class LF2PntRec extends LF2Point
		implements Cloneable, Comparable, StateEditable, GeoStorable {

	/** 成果区分フィールド */
	private int readMethod;

	/** 座標値の基準種別フィールド */
	private String asBase;

	/** 標高の表現フィールド */
	private String groundHeight;

	/** 設置状態区分フィールド */
	private int setupKind=-1;

	/**
	 * LF2Point fills a blank strX or strY from the coordinates and turns an empty strZ into null
	 * before the four fields here are stored as given.
	 */
	public LF2PntRec(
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
			int surveyMethod,
			int readMethod,
			String asBase,
			String groundHeight,
			int setupKind
			) {
		super(
				coordX,
				coordY,
				coordZ,
				pointName,
				strX,
				strY,
				strZ,
				pointKind,
				markerKind,
				materialKind,
				surveyDate,
				surveyMethod);

		this.readMethod   = readMethod;
		this.asBase       = asBase;
		this.groundHeight = groundHeight;
		this.setupKind    = setupKind;
	}

	public Object clone() {
		// super.clone() ends in Object.clone, so the copy is already an LF2PntRec and this cast
		// holds.
		LF2PntRec o=(LF2PntRec)(super.clone());
		o.readMethod   = this.readMethod;
		o.asBase       = this.asBase;
		o.groundHeight = this.groundHeight;
		o.setupKind    = this.setupKind;
		return o;
	}

	public final int getReadMethod() {
		return  this.readMethod;
	}

	public void setAsBase(String s) {
		this.asBase = s;
	}

	public void setReadMethod(int i) {
		this.readMethod = i;
	}

	public final String getAsBase() {
		return  this.asBase;
	}

	public String getGroundHeight() {
		// Unlike getAsBase, a null value comes back as an empty string.
		return  (groundHeight != null) ? groundHeight : "";
	}

	public void setGroundHeight(String s) {
		this.groundHeight = s;
	}

	public int getSetupKind() {
		return  this.setupKind;
	}

	public void setSetupKind(int i) {
		this.setupKind = i;
	}

	public void updateMisc(
			String pointName,
			int pointKind,
			int markerKind,
			int materialKind,
			String surveyDate,
			int surveyMethod,
			int readMethod,
			String asBase
			) {

		// Assigns directly rather than through the kind setters, so unlisted codes are not logged
		// by Chk.wrt; coordinates, groundHeight and setupKind stay as they were.
		this.pointName   = pointName;
		this.pointKind   = pointKind;
		this.markerKind  = markerKind;
		this.materialKind = materialKind;
		this.surveyDate   = surveyDate;
		this.surveyMethod = surveyMethod;
		this.readMethod   = readMethod;
		this.asBase       = asBase;
	}

	/**
	 * このオブジェクトを文字列にして返します。
	 */
	public String toString() {

		StringBuffer s=new StringBuffer();
		s.append("【筆界点名称("+this.pointName+"),");
		// strY comes before strX, the same order both writers use, and a null strZ leaves just the
		// two values in the brackets.
		s.append("座標("+this.strY+", "+this.strX);

		if(this.strZ != null) {
			s.append(", "+this.strZ);
		}
		s.append(")");
		s.append("】");
		return  s.toString();
	}

	/**
	 * LF2PntRecを比較して、大小を返します。
	 */
	public int compareTo(Object obj) {

		return  super.compareTo(obj);
	}

	/**
	 *  オブジェクトの状態を保存します。
	 */
	public void storeState(Hashtable hash) {

		// Only the first snapshot per point is kept, so repeated calls during one edit keep the
		// state from before it; neither class overrides equals or hashCode, so only this same
		// instance matches the key.
		if(hash.containsKey(this)) {
			return;
		}
		else {
			hash.put(this, clone());
		}
	}
	/**
	 *  オブジェクトの状態を回復します。
	 */
	public void restoreState(Hashtable hash) {

		Object obj=hash.get(this);

		if(obj == null) {
			ErrorLog.println("LF2PntRec::restoreState null this object");
			return;
		}

		if(!(obj instanceof LF2PntRec)) {
			ErrorLog.println("LF2PntRec::restoreState not LF2PntRec");
			return;
		}

		restoreState(obj);
	}

	/**
	* オブジェクトの状態を回復します。
	*/
	public void restoreState(Object object) {

		if(object == null) {
			ErrorLog.println("LF2PntRec::restoreState null this object");
			return;
		}

		if(!(object instanceof LF2PntRec)) {
			ErrorLog.println("LF2PntRec::restoreState not LF2PntRec");
			return;
		}

		LF2PntRec pnt=(LF2PntRec)object;

		// Inherited fields, flags and optionObject included, go back first, then the four fields
		// of this class.
		super.restoreState(pnt);

		this.readMethod   = pnt.readMethod;
		this.asBase       = pnt.asBase;
		this.groundHeight = pnt.groundHeight;
		this.setupKind    = pnt.setupKind;
	}

	/**
	 *  文字列を、指定のPrintWriterにして出力します。
	 */
	void writeToFile(int version, boolean fullWidth, PrintWriter pw)
	{
		StringBuffer line=new StringBuffer();

		/**
		 * GeoCoachレベル２(.pol)として
		 * 出力します。
		 */
		line.append(
				(fullWidth)? StringUtil.getFullString(this.pointName) : this.pointName
		);

		// Each kind of -1 becomes an empty field so the columns stay in place: markerKind -1 with
		// materialKind 3 gives ",,3," after pointKind.
		line.append(
				","
						+StringUtil.getHalfString(this.strY)
						+","
						+StringUtil.getHalfString(this.strX)
						+","
						+((this.strZ != null)?  StringUtil.getHalfString(this.strZ) : "")
						+","
						+this.pointKind
						+","
						+((this.markerKind != -1)?  (this.markerKind+",") : ",")
						+((this.materialKind != -1)?  (this.materialKind+",") : ","));

		if((this.surveyDate != null)&&(this.surveyDate.length() > 0)) {
			line.append(StringUtil.getFullString(this.surveyDate)+",");
		}
		else {
			line.append(",");
		}

		line.append(
				((this.surveyMethod != -1)?  (this.surveyMethod+",") : ",")
						+((this.readMethod != -1)?  (this.readMethod+",") : ","));


		// asBase ends a version 0 line with no trailing comma, giving 11 fields; version 1 adds
		// two more for 13.
		if(this.asBase != null) {
			line.append(StringUtil.getFullString(this.asBase));
		}

		/**
		 *  バージョン 1 では、標高の表現と設置状態区分を
		 * 追加で出力します。
		 */
		switch(version) {
		case 0:
			break;
		case 1:
			// A null groundHeight and a setupKind of -1 both print as empty, so a point with
			// neither still gains two fields.
			line.append(","+ ((groundHeight != null)? groundHeight : ""));
			line.append(","+ ((setupKind    != -1)  ? Integer.toString(setupKind) : ""));
			break;
		default:
			// Unknown versions are logged and the line is still printed with the version 0 fields.
			ErrorLog.println("LF2PntRec::writeToFile version="+version);
			break;
		}
		pw.println(line);
	}

	/**
	 * SYLK で出力します。
	 */
	void writeToSYLK(boolean useSYLKQuote, int row, int version, PrintWriter pw) {

		// Every cell, written or skipped, moves column on by one, so version 1 fills columns 0 to
		// 12.
		int column=0;

		// The name is always full width here, while writeToFile follows its fullWidth flag.
		SLKWriteUtil.writeCell(pw, row, column++, StringUtil.getFullString(this.pointName));
		if(useSYLKQuote) {
			SLKWriteUtil.writeCell(pw, row, column++, StringUtil.getHalfString(this.strY));
			SLKWriteUtil.writeCell(pw, row, column++, StringUtil.getHalfString(this.strX));
			if(this.strZ != null) {
				SLKWriteUtil.writeCell(pw, row, column++, StringUtil.getHalfString(this.strZ));
			}
			else {
				// A missing height still uses column 3, keeping pointKind in column 4 on every
				// row.
				column++;
			}
		}
		else {
			SLKWriteUtil.writeNumber(pw, row, column++, StringUtil.getHalfString(this.strY));
			SLKWriteUtil.writeNumber(pw, row, column++, StringUtil.getHalfString(this.strX));
			if(this.strZ != null) {
				SLKWriteUtil.writeNumber(pw, row, column++, StringUtil.getHalfString(this.strZ));
			}
			else {
				column++;
			}
		}

		SLKWriteUtil.writeCell(pw, row, column++, this.pointKind);
		SLKWriteUtil.writeNumber(pw, row, column++, (this.markerKind != -1)?  Integer.toString(this.markerKind) : "");
		SLKWriteUtil.writeNumber(pw, row, column++, (this.materialKind != -1)?  Integer.toString(this.materialKind) : "");

		if((this.surveyDate != null)&&(this.surveyDate.length() > 0)) {
			SLKWriteUtil.writeCell(pw, row, column++, StringUtil.getFullString(this.surveyDate));
		}
		else {
			SLKWriteUtil.writeCell(pw, row, column++, "");
		}

		SLKWriteUtil.writeNumber(pw, row, column++, (this.surveyMethod != -1)?  Integer.toString(this.surveyMethod) : "");
		SLKWriteUtil.writeNumber(pw, row, column++, (this.readMethod != -1)?  Integer.toString(this.readMethod) : "");

		if(this.asBase != null) {
			SLKWriteUtil.writeCell(pw, row, column++, StringUtil.getFullString(this.asBase));
		}
		else {
			SLKWriteUtil.writeCell(pw, row, column++, "");
		}
		/**
		 * バージョン毎に出力するフィールドが異なります。
		 */
		switch(version) {
		case 0:
			break;
		case 1:
			SLKWriteUtil.writeCell(pw, row, column++, (groundHeight != null)? groundHeight : "");

			/**
			 *  設置状態区分が未設定の場合は空で出力します。
			 */
			SLKWriteUtil.writeNumber(pw, row, column++, (setupKind != -1)  ? Integer.toString(setupKind) : "");
			break;
		default:
			ErrorLog.println("LF2PntRec::writeToSYLK version="+version);
			break;
		}
	}

	/**
	 * AttrInfo を返します。
	 */
	public AttrInfo getAttrInfo() {
		String s=null;
		AttrInfo ai=super.getAttrInfo();

		// Appends one entry after the inherited name and coordinate entries, with a null first
		// argument and the label from Lang.select.
		ai.addAttribute(null, Lang.select("筆界点","PNT point"), s, false, false);

		return  ai;
	}
}
