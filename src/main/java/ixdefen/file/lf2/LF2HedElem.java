/*
 * Holds the header of an LF2 file: city code and name, coordinate system, numeric conversion
 * setting, creator, creation date, region name, land area function, coordinate kind and a version
 * code. Fields are public, but setCoordSystem, setTransInfo, setCoordKind and setVertionCode log
 * any value outside their allowed range and keep the old value. For undo, storeState saves a clone
 * keyed by this header and restoreState copies it back, as in the ownership record. writeToFile
 * writes one comma-separated line of ten values, and writeToSYLK writes them into row 0 of a SYLK
 * sheet.
 */
package ixdefen.file.lf2;

import java.io.PrintWriter;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import ixdefen.file.slk.SLKWriteUtil;
import ixdefen.geometry.GeoStorable;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * ヘッダ要素
 */
public class LF2HedElem implements Cloneable, StateEditable, GeoStorable {

	//バージョン(ﾊﾞｰｼﾞｮﾝ1.0ファイル)全角
	public static final String VERSION_STRING_10 =  "Ｖｅｒ．１．０";
	//バージョン(ﾊﾞｰｼﾞｮﾝ1.1ファイル)全角
	public static final String VERSION_STRING_11 =  "Ｖｅｒ．１．１";
	//バージョンコード
	public static final int VERSION_CODE_10 = 0;//ﾊﾞｰｼﾞｮﾝ1.0ファイル
	/**
	 * Codes 0 and 1 are the only values that setVertionCode accepts and that the constructor does
	 * not log, and writeToFile maps each of them to one of the two version strings.
	 */
	public static final int VERSION_CODE_11 = 1;//ﾊﾞｰｼﾞｮﾝ1.1ファイル

	public int cityCode;	//市町村コード
	public String cityName;	//市町村名
	/**
	 * -1 means unset; the no-argument constructor leaves it there, and both writers print an empty
	 * value for it.
	 */
	public int coordSystem = -1;	//座標系
	public int transInfo;	//数値変換指定
	public String creatorName;//作成者名
	public String createDate;//作成日
	public String regionName;//登記地域名
	public String landArea;	//地積関数
	public int coordKind;	//座標種別
	//バージョンコード
	private int versionCode = VERSION_CODE_10;

	/**
	 * ヘッダ要素の生成 座標系は無効値
	 */
	public LF2HedElem() {}

	LF2HedElem(int cityCode, String cityName, int coordSystem, int transInfo,
			String creatorName, String createDate, String regionName, String landArea, int coordKind, int versionCode) {
		this.cityCode = cityCode;
		this.cityName = cityName;
		this.coordSystem = coordSystem;
		this.transInfo = transInfo;
		this.creatorName = creatorName;
		this.createDate = createDate;
		this.regionName = regionName;
		this.landArea = landArea;
		this.coordKind = coordKind;
		this.versionCode = versionCode;

		// The check runs after the value has already been assigned, so an unknown code such as 5
		// is logged but kept, whereas setVertionCode leaves the field unchanged.
		switch(this.versionCode) {
		case VERSION_CODE_10:
		case VERSION_CODE_11:
			break;
		default://未知のバージョンコード
			ErrorLog.println("LF2HedElem::LF2HedElem versionCode="+this.versionCode);
			break;
		}
	}

	/**
	 * コピー
	 */
	@Override
	public Object clone() {
		try {
			// Every field is either a primitive or a String reference, so the copy shares its
			// strings with this header.
			LF2HedElem copy = (LF2HedElem)super.clone();
			copy.cityCode = this.cityCode;
			copy.cityName = this.cityName;
			copy.coordSystem = this.coordSystem;
			copy.transInfo = this.transInfo;
			copy.creatorName = this.creatorName;
			copy.createDate = this.createDate;
			copy.regionName = this.regionName;
			copy.landArea = this.landArea;
			copy.coordKind = this.coordKind;
			copy.versionCode = this.versionCode;
			return copy;
		}
		catch(CloneNotSupportedException e) {
			throw new InternalError(); // should not happen
		}
	}

	/**
	 * 復帰用コピー作成
	 */
	@Override
	public void storeState(Hashtable hashtable) {
		// Only the first snapshot is kept, so a restore returns to the state from before the first
		// store of an edit.
		if(hashtable.containsKey(this)) return;
		hashtable.put(this, clone());
	}
	/**
	 * 復帰
	 */
	@Override
	public void restoreState(Hashtable hashtable) {
		// A missing snapshot or one of another type is logged and the header stays as it is.
		Object state = hashtable.get(this);
		if(state == null) {
			ErrorLog.println("LF2HedElem::restoreState null this object");
			return;
		}
		if(state instanceof LF2HedElem == false) {
			ErrorLog.println("LF2HedElem::restoreState not LF2HedElem");
			return;
		}
		restoreState(state);
	}
	@Override
	public void restoreState(Object state) {
		if(state == null) {
			ErrorLog.println("LF2HedElem::restoreState null this object");
			return;
		}
		if(state instanceof LF2HedElem == false) {
			ErrorLog.println("LF2HedElem::restoreState not LF2HedElem");
			return;
		}
		// All ten fields are copied back, including versionCode.
		LF2HedElem head = (LF2HedElem) state;
		this.cityCode = head.cityCode;
		this.cityName = head.cityName;
		this.coordSystem = head.coordSystem;
		this.transInfo = head.transInfo;
		this.creatorName = head.creatorName;
		this.createDate = head.createDate;
		this.regionName = head.regionName;
		this.landArea = head.landArea;
		this.coordKind = head.coordKind;
		this.versionCode = head.versionCode;
	}

	/**
	 * Sets nine fields without the range checks of the single setters; versionCode is not touched.
	 */
	public void setMisc(int cityCode, String cityName, int coordSystem, int transInfo,
			String creatorName, String createDate, String regionName, String landArea, int coordKind) {
		this.cityCode = cityCode;
		this.cityName = cityName;
		this.coordSystem = coordSystem;
		this.transInfo = transInfo;
		this.creatorName = creatorName;
		this.createDate = createDate;
		this.regionName = regionName;
		this.landArea = landArea;
		this.coordKind = coordKind;
	}

	/** 市町村コードを取得 */
	public final int getCityCode() { return cityCode; }
	/** 市町村名を取得 */
	public final String getCityName() { return cityName; }
	/** 座標系を取得 */
	public final int getCoordSystem() { return coordSystem; }
	/** 数値変換フラグを取得 */
	public final int getTransInfo() { return transInfo; }
	/** 作成者情報を取得 */
	public final String getCreatorName() { return creatorName; }
	/** 作成日を取得 */
	public final String getCreateDate() { return createDate; }
	/** 地域名を取得 */
	public final String getRegionName() { return regionName; }
	/** 地積関数を取得 */
	public final String getLandArea() { return landArea; }
	/** 座標形別を取得 */
	public final int getCoordKind() { return coordKind; }
	/** バージョンコードを取得 */
	public final int getVersion() { return versionCode; }

	/** 市町村コードを設定 */
	public final void setCityCode(int cityCode) { this.cityCode = cityCode; }
	/** 市町村名を設定 */
	public final void setCityName(String cityName) { this.cityName = cityName; }
	/** 座標系を設定 */
	public final void setCoordSystem(int coordSystem) {
		// 1から17まで
		if(1 <= coordSystem && coordSystem <= 17) this.coordSystem = coordSystem;
		else {
			// A value outside 1 to 17, such as 18, is only logged, and coordSystem keeps its
			// earlier value, which is -1 if it was never set.
			ErrorLog.println("LF2HedElem::setCoordSystem value="+coordSystem);
		}
	}
	/** 数値変換フラグを設定 */
	public final void setTransInfo(int transInfo) {
		// Only 1 and 2 are accepted; any other value is logged and transInfo is unchanged.
		if(transInfo == 1 || transInfo == 2) this.transInfo = transInfo;
		else ErrorLog.println("LF2HedElem::setTransInfo value="+transInfo);
	}
	/** 作成者情報を設定 */
	public final void setCreatorName(String creatorName) { this.creatorName = creatorName; }
	/** 作成日を設定 */
	public final void setCreateDate(String createDate) { this.createDate = createDate; }
	/** 地域名を設定 */
	public final void setRegionName(String regionName) { this.regionName = regionName; }
	/** 地積関数を設定 */
	public final void setLandArea(String landArea) { this.landArea = landArea; }
	/** 座標形別を設定 */
	public final void setCoordKind(int coordKind) {
		// Only 1 and 2 are accepted; any other value is logged and coordKind is unchanged.
		if(coordKind == 1 || coordKind == 2) this.coordKind = coordKind;
		else ErrorLog.println("LF2HedElem::setCoordKind value="+coordKind);
	}
	/** バージョンコードを設定 */
	public final void setVertionCode(int versionCode) {
		// Unlike the constructor, an unknown code is not stored.
		switch(versionCode) {
		case VERSION_CODE_10:
		case VERSION_CODE_11:
			this.versionCode = versionCode;
			break;
		default:
			ErrorLog.println("LF2HedElem::setVertionCode value="+versionCode);
			break;
		}
	}

	void writeToFile(int versionWrite, PrintWriter writer) {
		//市町村コード, 市町村名, 座標系, 数値変換指定, 作成者名, 作成日, 地域名, 地積関数, 座標形別, バージョン
		String strV;
		// The version written depends on versionWrite, not on the stored versionCode, and an
		// unknown value falls back to the 1.0 string after being logged.
		switch(versionWrite) {
		case VERSION_CODE_10:
			strV = VERSION_STRING_10;
			break;
		case VERSION_CODE_11:
			strV = VERSION_STRING_11;
			break;
		default:
			ErrorLog.println("LF2HedElem::writeToFile versionWrite="+versionWrite);
			strV = VERSION_STRING_10;
			break;
		}

		StringBuffer buffer = new StringBuffer();
			// createDate is turned to full width and landArea to half width, while the name fields
			// are written as stored; with zero numbers, null strings, coordSystem -1 and version
			// 0, the line is "0,,,0,,,,,0,Ｖｅｒ．１．０".
			buffer.append(cityCode).append(",").append( cityName != null ? cityName : "").append(",").append( this.coordSystem != -1 ? Integer.toString(this.coordSystem) : "").append(",").append( this.transInfo).append(",")
				.append( this.creatorName != null ? this.creatorName: "").append(",")
				.append( this.createDate != null ? StringUtil.getFullString(this.createDate) : "").append(",")
				.append( this.regionName != null ? this.regionName: "").append(",")
				.append( this.landArea != null ? StringUtil.getHalfString(this.landArea) : "").append(",")
				.append( this. coordKind).append(",").append(strV);
		writer.println(buffer.toString());
	}

	void writeToSYLK(boolean isLandAreaString, PrintWriter writer) {
		// The header always goes into row 0, and its cells run from column 0 up to 9.
		int row = 0;
		int col = 0;
		SLKWriteUtil.writeCell(writer, row, col++, cityCode);
		SLKWriteUtil.writeCell(writer, row, col++, this.cityName != null ? this.cityName : "");
		// The coordinate system goes through writeNumber as a string, so the unset value -1 gives
		// an empty cell rather than a number.
		SLKWriteUtil.writeNumber(writer, row, col++, this.coordSystem != -1 ? Integer.toString(this.coordSystem) : "");
		SLKWriteUtil.writeCell(writer, row, col++, this.transInfo);
		SLKWriteUtil.writeCell(writer, row, col++, this.creatorName != null ? this.creatorName: "");
		SLKWriteUtil.writeCell(writer, row, col++, this.createDate != null ? StringUtil.getFullString(this.createDate) : "");
		SLKWriteUtil.writeCell(writer, row, col++, this.regionName != null ? this.regionName: "");
		// isLandAreaString decides whether the half-width land area is written as a text cell or
		// through writeNumber.
		if(isLandAreaString) {// 文字列として出力
			SLKWriteUtil.writeCell(writer, row, col++, this.landArea != null ? StringUtil.getHalfString(this.landArea): "");
		}
		else {	// 数値として出力
			SLKWriteUtil.writeNumber(writer, row, col++, this.landArea != null ? StringUtil.getHalfString(this.landArea) : "");
		}
		SLKWriteUtil.writeCell(writer, row, col++, this.coordKind);
		// The last cell is always the 1.0 version string, whatever versionCode holds.
		SLKWriteUtil.writeCell(writer, row, col++, VERSION_STRING_10);
	}
}
