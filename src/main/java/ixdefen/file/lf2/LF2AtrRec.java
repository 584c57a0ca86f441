/*
 * Holds one parcel attribute record as parsed columns plus a list of map numbers, and writes it
 * back either as a comma-separated line followed by one map number per line, or as SYLK cells.
 * Both writers share getColumns, which turns unset kinds (-1) and null strings into empty columns
 * and appends the map-number count. Records sort by big code, small code and place name, and
 * deletion is a bit in flags rather than removal. For undo, storeState keeps a clone from the
 * first call only, and restoreState copies every field back from it, including the owning LF2Field
 * reference.
 */
package ixdefen.file.lf2;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import ixdefen.file.slk.SLKWriteUtil;
import ixdefen.geometry.GeoStorable;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * LF2の筆属性レコード。筆属性情報ファイルの1行と、それに続く地図番号の行を持つ
 */
public class LF2AtrRec implements Cloneable, Comparable, StateEditable, GeoStorable {

	/** 削除フラグ */
	private static final byte FLAGS_IS_DELETED = 1;

	/** 大字コード */
	private int bigCode;
	/** 小字コード */
	private int smallCode;
	/** 大字名 */
	private String bigName;
	/** 小字名 */
	private String smallName;
	/** 地番 */
	private String placeName;
	/** 座標精度区分 */
	private int preciseKind;
	/** 測量精度区分 */
	private int surveyKind;
	/** 所在状態 */
	private int placeStatus;
	/** 調査年月日 */
	private String investDate;
	/** 測量年月日 */
	private String surveyDate;
	/** 地目(-1は未設定) */
	private int landKind;
	/** 地積 */
	private String landArea;
	/** 所有者コード */
	private String ownerCode;
	/** 所有者カナ */
	private String ownerKana;
	/** 所有者名 */
	private String ownerName;
	/** 郵便番号 */
	private String postalCode;
	/** 住所 */
	private String ownerAddress;
	/** 共有者情報の有無(-1は未設定) */
	private int coOwner;
	/** 土地利用種目 */
	private int useKind;
	/** 土地所有形態 */
	private int haveKind;
	/** 行番号 */
	private int lineNumber;
	/** 原典区分(-1は未設定) */
	private int orgKind;
	/** 地図番号 */
	private ArrayList mapNumberList = new ArrayList(2);
	/** 対応する筆・長狭物図形 */
	private LF2Field field;
	/** フラグ */
	private byte flags;

	/**
	 * 筆属性情報ファイルの列の順の引数で生成する
	 */
	public LF2AtrRec(int bigCode, int smallCode, String bigName, String smallName, String placeName,
			int preciseKind, int surveyKind, int placeStatus, String investDate, String surveyDate,
			int landKind, String landArea, String ownerCode, String ownerKana, String ownerName,
			String postalCode, String ownerAddress, int coOwner, int useKind, int haveKind,
			int lineNumber, int orgKind, LF2Field field) {
		// Values are stored as given with no checks; postalCode here bypasses the length rule of
		// setPostalCode, and mapNumberList starts empty, so map numbers must be added afterwards
		// with addMapNumber.
		this.bigCode = bigCode;
		this.smallCode = smallCode;
		this.bigName = bigName;
		this.smallName = smallName;
		this.placeName = placeName;
		this.preciseKind = preciseKind;
		this.surveyKind = surveyKind;
		this.placeStatus = placeStatus;
		this.investDate = investDate;
		this.surveyDate = surveyDate;
		this.landKind = landKind;
		this.landArea = landArea;
		this.ownerCode = ownerCode;
		this.ownerKana = ownerKana;
		this.ownerName = ownerName;
		this.postalCode = postalCode;
		this.ownerAddress = ownerAddress;
		this.coOwner = coOwner;
		this.useKind = useKind;
		this.haveKind = haveKind;
		this.lineNumber = lineNumber;
		this.orgKind = orgKind;
		this.field = field;
	}

	/**
	 * 筆に新しく付ける筆属性。区分は0、地目・共有者情報の有無・原典区分は未設定(-1)
	 */
	public LF2AtrRec(int bigCode, int smallCode, String bigName, String smallName, String placeName, LF2Field field) {
		// Dates, area, owner fields and postal code start null and so are written as empty
		// columns; landKind, coOwner and orgKind are -1, which getColumns also writes as empty,
		// while the other kinds, useKind, haveKind and lineNumber are 0.
		this(bigCode, smallCode, bigName, smallName, placeName, 0, 0, 0, null, null, -1, null, null, null, null, null, null,
				-1, 0, 0, 0, -1, field);
	}

	/**
	 * 複製を返す。地図番号のリストは別に持つ
	 */
	@Override
	public Object clone() {
		try {
			// super.clone copies every field shallowly, so the copy shares the strings and the
			// same LF2Field; only the map-number list is replaced, so that adding or changing map
			// numbers on one record leaves the other alone.
			LF2AtrRec copy = (LF2AtrRec)super.clone();
			copy.mapNumberList = new ArrayList(mapNumberList);
			return copy;
		} catch (CloneNotSupportedException e) {
			// Cannot happen because the class implements Cloneable; the checked exception is
			// turned into an error rather than declared.
			throw new InternalError();
		}
	}

	//////////////////////////////////////////////////////////////// 取得

	public int getBigCode() { return bigCode; }
	public int getSmallCode() { return smallCode; }
	public String getBigName() { return bigName; }
	public String getSmallName() { return smallName; }
	public String getPlaceName() { return placeName; }
	public int getPreciseKind() { return preciseKind; }
	public int getSurveyKind() { return surveyKind; }
	public int getPlaceStatus() { return placeStatus; }
	public String getInvestDate() { return investDate; }
	public String getSurveyDate() { return surveyDate; }
	public int getLandKind() { return landKind; }
	public String getLandArea() { return landArea; }
	public String getOwnerCode() { return ownerCode; }
	public String getOwnerKana() { return ownerKana; }
	public String getOwnerName() { return ownerName; }
	public String getPostalCode() { return postalCode; }
	public String getOwnerAddress() { return ownerAddress; }
	public int getCoOwner() { return coOwner; }
	public int getUseKind() { return useKind; }
	public int getHaveKind() { return haveKind; }
	public int getLineNumber() { return lineNumber; }
	public LF2Field getField() { return field; }

	//////////////////////////////////////////////////////////////// 設定

	public void setBigName(String bigName) { this.bigName = bigName; }
	public void setSmallName(String smallName) { this.smallName = smallName; }
	public void setPreciseKind(int preciseKind) { this.preciseKind = preciseKind; }
	public void setSurveyKind(int surveyKind) { this.surveyKind = surveyKind; }
	public void setInvestDate(String investDate) { this.investDate = investDate; }
	public void setSurveyDate(String surveyDate) { this.surveyDate = surveyDate; }
	public void setLandKind(int landKind) { this.landKind = landKind; }
	public void setLandArea(String landArea) { this.landArea = landArea; }
	public void setOwnerCode(String ownerCode) { this.ownerCode = ownerCode; }
	public void setOwnerKana(String ownerKana) { this.ownerKana = ownerKana; }
	public void setOwnerName(String ownerName) { this.ownerName = ownerName; }
	public void setOwnerAddress(String ownerAddress) { this.ownerAddress = ownerAddress; }
	public void setCoOwner(int coOwner) { this.coOwner = coOwner; }
	public void setUseKind(int useKind) { this.useKind = useKind; }
	public void setHaveKind(int haveKind) { this.haveKind = haveKind; }
	public void setOrgKind(int orgKind) { this.orgKind = orgKind; }
	public void setField(LF2Field field) { this.field = field; }

	/**
	 * 郵便番号を設定する。8字以外はnull
	 */
	public void setPostalCode(String postalCode) {
		// A null, or any string whose length is not 8, is logged and stored as null, which
		// getColumns then writes as an empty column; a 7-character value, for example, is dropped
		// rather than kept.
		if (postalCode == null || postalCode.length() != 8) {
			ErrorLog.println("LF2AtrRec::setPostalCode arg=[" + postalCode + "]");
			this.postalCode = null;
		} else {
			this.postalCode = postalCode;
		}
	}

	//////////////////////////////////////////////////////////////// 地図番号

	public int getMapNumberSize() {
		return mapNumberList.size();
	}

	public String getMapNumber(int index) {
		// Out-of-range indexes are logged and answered with null, so a null result can mean either
		// a bad index or a null entry stored by addMapNumber.
		if (index < 0 || mapNumberList.size() <= index) {
			ErrorLog.println("LF2AtrRec::getMapNumber index=" + index);
			return null;
		}
		return (String)mapNumberList.get(index);
	}

	public void addMapNumber(String mapNumber) {
		// No check for null or duplicates; a null entry is later written as an empty line by
		// writeToFile.
		mapNumberList.add(mapNumber);
	}

	public void changeMapNumber(int index, String mapNumber) {
		// Out-of-range indexes are logged and ignored, so this never grows the list; addMapNumber
		// is the only way to append.
		if (index < 0 || mapNumberList.size() <= index) {
			ErrorLog.println("LF2AtrRec::changeMapNumber index=" + index);
			return;
		}
		mapNumberList.set(index, mapNumber);
	}

	public void clearMapNumber() {
		mapNumberList.clear();
	}

	//////////////////////////////////////////////////////////////// 比較

	/**
	 * 地番が同じか(どちらもnullなら同じ)
	 */
	public boolean isSamePlaceName(String name) {
		// Two nulls count as equal and a null against a non-null string as different; otherwise
		// String.compareTo decides, which means an exact character match.
		if (placeName == null || name == null) {
			return placeName == name;
		}
		return placeName.compareTo(name) == 0;
	}

	/**
	 * 大字名、小字名、地番が同じか
	 */
	public boolean isSameName(LF2AtrRec atrRec) {
		// Codes are not compared here, only the three names, each with the same null rule as
		// isSamePlaceName.
		return isSame(bigName, atrRec.bigName) && isSame(smallName, atrRec.smallName) && isSamePlaceName(atrRec.placeName);
	}

	private static boolean isSame(String s0, String s1) {
		if (s0 == null || s1 == null) {
			return s0 == s1;
		}
		return s0.compareTo(s1) == 0;
	}

	/**
	 * 大字コード、小字コード、地番の順に並べる
	 */
	@Override
	public int compareTo(Object object) {
		LF2AtrRec atrRec = (LF2AtrRec)object;
		// Codes are compared with < rather than by subtraction, so codes far apart cannot overflow
		// the result.
		if (bigCode != atrRec.bigCode) {
			return bigCode < atrRec.bigCode ? -1 : 1;
		}
		if (smallCode != atrRec.smallCode) {
			return smallCode < atrRec.smallCode ? -1 : 1;
		}
		// A null place name sorts before any non-null one and two nulls are equal; with equal
		// codes the order is null, then "1", then "2".
		if (placeName == null || atrRec.placeName == null) {
			if (placeName == atrRec.placeName) {
				return 0;
			}
			return placeName == null ? -1 : 1;
		}
		return placeName.compareTo(atrRec.placeName);
	}

	public final boolean isDeleted() {
		// Bit 1 of flags marks the record deleted; the record stays where it is and readers must
		// test this.
		return (flags & FLAGS_IS_DELETED) != 0;
	}

	public void setDeleted(boolean isDeleted) {
		if (isDeleted) {
			flags |= FLAGS_IS_DELETED;
		} else {
			flags &= ~FLAGS_IS_DELETED;
		}
	}

	//////////////////////////////////////////////////////////////// Undo

	@Override
	public void storeState(Hashtable hashtable) {
		// 最初の状態だけを保存する
		if (hashtable.containsKey(this) == false) {
			hashtable.put(this, clone());
		}
	}

	@Override
	public void restoreState(Hashtable hashtable) {
		// A missing key gives null, which the next overload logs and ignores.
		restoreState(hashtable.get(this));
	}

	@Override
	public void restoreState(Object state) {
		if (state instanceof LF2AtrRec == false) {
			ErrorLog.println("LF2AtrRec::restoreState not LF2AtrRec");
			return;
		}
		LF2AtrRec a = (LF2AtrRec)state;
		bigCode = a.bigCode;
		smallCode = a.smallCode;
		bigName = a.bigName;
		smallName = a.smallName;
		placeName = a.placeName;
		preciseKind = a.preciseKind;
		surveyKind = a.surveyKind;
		placeStatus = a.placeStatus;
		investDate = a.investDate;
		surveyDate = a.surveyDate;
		landKind = a.landKind;
		landArea = a.landArea;
		ownerCode = a.ownerCode;
		ownerKana = a.ownerKana;
		ownerName = a.ownerName;
		postalCode = a.postalCode;
		ownerAddress = a.ownerAddress;
		coOwner = a.coOwner;
		useKind = a.useKind;
		haveKind = a.haveKind;
		lineNumber = a.lineNumber;
		orgKind = a.orgKind;
		// The list is copied again so the stored snapshot stays unchanged and can be restored more
		// than once.
		mapNumberList = new ArrayList(a.mapNumberList);
		field = a.field;
		flags = a.flags;
	}

	//////////////////////////////////////////////////////////////// 書き出し

	/**
	 * 筆属性情報ファイルに書き出す。20列目は地図番号の数で、Ver.1.1では21列目に原典区分が続く。
	 * そのあとに地図番号を1行に1つずつ書く
	 */
	void writeToFile(int version, PrintWriter writer) {
		// The version decides whether the trailing orgKind column is present.
		String[] columns = getColumns(version);
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				buffer.append(",");
			}
			buffer.append(columns[i]);
		}
		// All columns go on one line; its map-number count column tells a reader how many
		// following lines belong to this record.
		writer.println(buffer.toString());
		for (int i = 0; i < mapNumberList.size(); i++) {
			String mapNumber = (String)mapNumberList.get(i);
			// Null entries become empty lines so the number of lines still matches the count
			// column.
			writer.println(mapNumber != null ? mapNumber : "");
		}
	}

	/**
	 * SYLKファイルに書き出す。列はVer.1.1のwriteToFileと同じ
	 * @param isLandAreaString 地積を文字列で書くか
	 * @return 使った行数
	 */
	int writeToSYLK(boolean isLandAreaString, int row, PrintWriter writer) {
		// Uses the column set selected by the version value 1 regardless of the file's own
		// version, so every record in a sheet has the same layout.
		String[] columns = getColumns(1);
		for (int col = 0; col < columns.length; col++) {
			// 文字列の列と数値の列
			switch (col) {
			// Columns 2 to 4 are the three names, 8 and 9 the dates, and 12 to 16 the owner code,
			// kana, name, postal code and address; these go out as text cells, everything else,
			// including codes, kinds and the map-number count, as numbers.
			case 2: case 3: case 4: case 8: case 9: case 12: case 13: case 14: case 15: case 16:
				SLKWriteUtil.writeCell(writer, row, col, columns[col]);
				break;
			case 11:
				// Land area is the one column whose cell type the caller chooses.
				if (isLandAreaString) {
					SLKWriteUtil.writeCell(writer, row, col, columns[col]);
				} else {
					SLKWriteUtil.writeNumber(writer, row, col, columns[col]);
				}
				break;
			default:
				SLKWriteUtil.writeNumber(writer, row, col, columns[col]);
				break;
			}
		}
		for (int i = 0; i < mapNumberList.size(); i++) {
			// Each map number takes its own row under the record, always in column 0.
			SLKWriteUtil.writeCell(writer, row + 1 + i, 0, (String)mapNumberList.get(i));
		}
		// Lets the caller advance its row: a record with two map numbers written at row 10 uses
		// rows 10, 11 and 12 and returns 3.
		return 1 + mapNumberList.size();
	}

	/**
	 * 筆属性情報ファイルの1行の列。-1の区分とnullの文字列は空の列
	 */
	private String[] getColumns(int version) {
		// 22 is the size with the version-dependent orgKind column; without it the list holds 21
		// entries.
		ArrayList list = new ArrayList(22);
		list.add(Integer.toString(bigCode));
		list.add(Integer.toString(smallCode));
		list.add(full(bigName));
		list.add(full(smallName));
		list.add(full(placeName));
		list.add(Integer.toString(preciseKind));
		list.add(Integer.toString(surveyKind));
		list.add(Integer.toString(placeStatus));
		list.add(full(investDate));
		list.add(full(surveyDate));
		// Only -1 means unset and becomes an empty column; any other value, including 0, is
		// written as a number.
		list.add(landKind == -1 ? "" : Integer.toString(landKind));
		// Land area alone goes through StringUtil.getHalfString, while the other text columns go
		// through full().
		list.add(landArea != null ? StringUtil.getHalfString(landArea) : "");
		list.add(full(ownerCode));
		list.add(full(ownerKana));
		list.add(full(ownerName));
		list.add(full(postalCode));
		list.add(full(ownerAddress));
		list.add(coOwner == -1 ? "" : Integer.toString(coOwner));
		list.add(Integer.toString(useKind));
		list.add(Integer.toString(haveKind));
		// Counts every entry, null ones included, so it always matches the lines writeToFile emits
		// after the record.
		list.add(Integer.toString(mapNumberList.size()));
		if (version == LF2HedElem.VERSION_CODE_11) {
			list.add(orgKind == -1 ? "" : Integer.toString(orgKind));
		}
		return (String[])list.toArray(new String[list.size()]);
	}

	private static String full(String s) {
		// null becomes an empty column; any other string passes through StringUtil.getFullString.
		return s != null ? StringUtil.getFullString(s) : "";
	}
}
