/*
 * Holds one ownership record of an LF2 file: the owner's code, kana, name, postal code and
 * address, a share given as numerator over denominator, a note, a deleted flag and a link to the
 * LF2Field it belongs to. For undo, storeState puts a clone into a Hashtable keyed by the record,
 * and restoreState later copies every field back from that snapshot. writeToFile turns the eight
 * data values into one comma-separated line, and writeToSYLK writes the same values into columns 0
 * to 7 of a given row. In both outputs a null string becomes empty text, and other strings pass
 * through StringUtil.getFullString.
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
 * LF2の所有権レコード
 *
 */
public class LF2CosRec implements Cloneable, Comparable, StateEditable, GeoStorable {

	// 所有者コード
	private String ownerCode;
	// 所有者カナ
	private String ownerKana;
	// 所有者名
	private String ownerName;
	// 郵便番号
	private String postalCode;
	// 住所
	private String ownerAddress;
	// 権利者持分分子
	private int ownNumerator;
	// 権利者持分分母
	private int ownDenominator;
	// 所有権メモ
	private String ownNote;
	// フラグ(削除済みか？)
	private byte flags;
	// この所有権レコードと接続された土地の要素面積
	private LF2Field lf2Field;

	// 削除済みフラグ
	private static final byte FLAGS_IS_DELETED = 1;

	/**
	 * 所有権レコードの生成
	 * @param ownerCode　　　　所有者コード
	 * @param ownerKana　　　　所有者カナ
	 * @param ownerName　　　　所有者名
	 * @param postalCode　　　　郵便番号
	 * @param ownerAddress　　住所
	 * @param ownNumerator　　持分分子
	 * @param ownDenominator　持分分母
	 * @param ownNote　　　　　メモ
	 * @param lf2Field　　　　所属され要素面積
	 */
	public LF2CosRec(
			String ownerCode,
			String ownerKana,
			String ownerName,
			String postalCode,
			String ownerAddress,
			int ownNumerator,
			int ownDenominator,
			String ownNote,
			LF2Field lf2Field) {
		// Values are stored exactly as passed, without the checks of setOwnerName, setOwnerAddress
		// or setPostalCode, so an empty name or a postal code of any length is kept; flags starts
		// at 0, so a new record is not deleted.
		this.ownerCode = ownerCode;
		this.ownerKana = ownerKana;
		this.ownerName = ownerName;
		this.postalCode = postalCode;
		this.ownerAddress = ownerAddress;
		this.ownDenominator = ownDenominator;
		this.ownNumerator = ownNumerator;
		this.ownNote = ownNote;
		this.lf2Field = lf2Field;
	}

	/**
	 * 複製を生成して返す．
	 */
	@Override
	public Object clone() {
		try {
			// Object.clone already copies every field, and the assignments below repeat that, so
			// the copy shares the same String objects and the same LF2Field instance as this
			// record.
			LF2CosRec copy = (LF2CosRec)super.clone();
			copy.ownerCode = this.ownerCode;
			copy.ownerKana = this.ownerKana;
			copy.ownerName = this.ownerName;
			copy.postalCode = this.postalCode;
			copy.ownerAddress = this.ownerAddress;
			copy.ownDenominator = this.ownDenominator;
			copy.ownNumerator = this.ownNumerator;
			copy.ownNote = this.ownNote;
			copy.flags = this.flags;
			copy.lf2Field = this.lf2Field;
			return copy;
		}
		catch(CloneNotSupportedException e) {
			throw new InternalError(); // should not happen
		}
	}
	/**
	 * すべての変数を上書きする．
	 *
	 * @param ownerCode　　　　所有者コード
	 * @param ownerKana　　　　所有者カナ
	 * @param ownerName　　　　所有者名
	 * @param postalCode　　　　郵便番号
	 * @param ownerAddress　　住所
	 * @param ownNumerator　　持分分子
	 * @param ownDenominator　持分分母
	 * @param ownNote　　　　　メモ
	 */
	public void updateMisc(String ownerCode, String ownerKana,
			String ownerName, String postalCode, String ownerAddress, int ownNumerator, int ownDenominator, String ownNote) {
		// Assigns the eight data fields directly, skipping the empty-to-null and length checks of
		// the single setters; flags and lf2Field are left as they are.
		this.ownerCode = ownerCode;
		this.ownerKana = ownerKana;
		this.ownerName = ownerName;
		this.postalCode = postalCode;
		this.ownerAddress = ownerAddress;
		this.ownNumerator = ownNumerator;
		this.ownDenominator = ownDenominator;
		this.ownNote = ownNote;
	}

	/**
	 * 所有者コードの設定
	 * @param ownerCode
	 */
	public void setOwnerCode(String ownerCode) {
		this.ownerCode = ownerCode;
	}

	/**
	 * 所有者のカナを設定する
	 * @param ownerKana
	 */
	public void setOwnerKana(String ownerKana) {
		this.ownerKana = ownerKana;
	}

	/**
	 * 所有者の名前を設定する
	 * @param ownerName
	 */
	public void setOwnerName(String ownerName) {
		// An empty name is stored as null, so the getter's null means unset and writeToFile prints
		// an empty column for it.
		if(ownerName==null||ownerName.length()==0) this.ownerName = null;
		else this.ownerName = ownerName;
	}

	/**
	 * 所有者の住所の設定
	 * @param ownerAddress
	 */
	public void setOwnerAddress(String ownerAddress) {
		if(ownerAddress==null||ownerAddress.length()==0) this.ownerAddress = null;
		else this.ownerAddress = ownerAddress;
	}

	/**
	 * 所有者の郵便番号を設定する．
	 * @param postalCode　8字以外はnull
	 */
	public void setPostalCode(String postalCode) {
		// Only a string of exactly 8 characters is kept, for example "123-4567"; "1234567" has 7,
		// so it is logged and the field becomes null.
		if(postalCode == null || postalCode.length() != 8) {
			ErrorLog.println("LF2CosRec::setPostalCode arg=["+postalCode+"]");
			this.postalCode = null;
		}
		else {
			this.postalCode = postalCode;
		}
	}

	/**
	 * 所有者コードの取得
	 * @return 所有者コード
	 */
	public String getOwnerCode() {
		return this.ownerCode;
	}

	/**
	 * カナの取得
	 * @return　所有者カナ
	 */
	public String getOwnerKana() {
		return this.ownerKana;
	}

	/**
	 * 所有者名の取得
	 * @return　所有者名　nullなら未設定
	 */
	public final String getOwnerName() {
		return this.ownerName;
	}

	/**
	 * 所有者の郵便番号を取得する．
	 * @return　所有者の郵便番号 nullなら未設定
	 */
	public final String getPostalCode() {
		return this.postalCode;
	}

	/**
	 * 所有者の住所を取得する．
	 * @return　所有者の住所　nullなら未設定
	 */
	public final String getOwnerAddress() {
		return this.ownerAddress;
	}

	/**
	 * 所有権の持分分子を取得する
	 * @return　持分分子
	 */
	public int getOwnNumerator() {
		return this.ownNumerator;
	}

	/**
	 * 所有権の持分分母を取得する．
	 *
	 * @return　持分分母
	 */
	public int getOwnDenominator() {
		return this.ownDenominator;
	}

	/**
	 * 所有権メモを取得する
	 * @return　所有権メモ
	 */
	public String getOwnNote() {
		return this.ownNote;
	}

	/**
	 * 所有権レコードが削除されているか判定する．
	 *
	 * @return　trueなら削除済 falseなら未削除
 	 */
	public final boolean isDeleted() {
		// Only bit 0 of flags is read, since FLAGS_IS_DELETED is 1.
		return (this.flags & FLAGS_IS_DELETED) != 0;
	}

	/**
	 * レコードを削除済か否か設定する
	 * @param isDeleted
	 */
	public void setDeleted(boolean isDeleted) {
		// Sets or clears bit 0 alone, leaving any other bits of flags unchanged.
		if(isDeleted) this.flags |= FLAGS_IS_DELETED;
		else this.flags &= ~FLAGS_IS_DELETED;
	}

	/**
	 * StateEditableインターフェースのメソッド
	 */
	@Override
	public void storeState(Hashtable hashtable) {
		// Only the first snapshot of a record is kept, so several calls during one edit still
		// restore the state from before the first call; the class has no equals or hashCode of its
		// own, so each record is a distinct key.
		if(hashtable.containsKey(this)) return;
		hashtable.put(this, clone());
	}
	/**
	 * StateEditableインターフェースのメソッド
	 */
	@Override
	public void restoreState(Hashtable hashtable) {
		// A missing snapshot or one of another type is logged and leaves this record unchanged.
		Object state = hashtable.get(this);
		if(state == null) {
			ErrorLog.println("LF2CosRec::restoreState null this object");
			return;
		}
		if(state instanceof LF2CosRec == false) {
			ErrorLog.println("LF2CosRec::restoreState not LF2CosRec");
			return;
		}
		// Hands over to the Object overload, which checks null and type again before copying.
		restoreState(state);
	}
	/**
	 * GeoStorableインターフェースのメソッド
	 */
	@Override
	public void restoreState(Object state){
		if(state == null) {
			ErrorLog.println("LF2CosRec::restoreState null this object");
			return;
		}
		if( state instanceof LF2CosRec == false ) {
			ErrorLog.println("LF2CosRec::restoreState not LF2CosRec");
			return;
		}
		// Every field is copied back, including flags and lf2Field, so a restore also reverts a
		// deletion or a change of linked field.
		LF2CosRec cos = (LF2CosRec) state;
		this.ownerCode = cos.ownerCode;
		this.ownerKana = cos.ownerKana;
		this.ownerName = cos.ownerName;
		this.postalCode = cos.postalCode;
		this.ownerAddress = cos.ownerAddress;
		this.ownDenominator = cos.ownDenominator;
		this.ownNumerator = cos.ownNumerator;
		this.ownNote = cos.ownNote;
		this.flags = cos.flags;
		this.lf2Field = cos.lf2Field;
	}

	public void setField(LF2Field field) {
		this.lf2Field = field;
	}

	/**
	 * Comparableのメソッド
	 */
	@Override
	public int compareTo(Object object) {
		// Any argument that is not an LF2CosRec throws ClassCastException here.
		LF2CosRec cosRec = (LF2CosRec)object;

		// The LF2Field order is used only when both records are linked; if either one is not, the
		// records are compared by note instead.
		if(this.lf2Field != null && cosRec.lf2Field != null) {
			return this.lf2Field.compareTo(cosRec.lf2Field);
		}

		// Notes are ordered with null first: two null notes are equal, and a null note sorts
		// before any non-null note.
		if(this.ownNote == null && cosRec.ownNote == null) return 0;
		if(this.ownNote == null) return -1;
		if(cosRec.ownNote == null) return 1;

		return this.ownNote.compareTo(cosRec.ownNote);
	}

	/**
	 * The columns appear in the order of the list below; with every string null and a share of 1
	 * over 2, the line is ",,,,,1,2,".
	 */
	void writeToFile(PrintWriter writer) {
		//所有者コード
		//カナ
		//名前
		//郵便番号
		//住所
		//持分分子
		//持分分母
		//メモ
		writer.println(
				( this.ownerCode != null ? StringUtil.getFullString(this.ownerCode) : "" ) + "," +
				( this.ownerKana != null ? StringUtil.getFullString(this.ownerKana) : "" ) + "," +
				( this.ownerName != null ? StringUtil.getFullString(this.ownerName) : "" ) + "," +
				( this.postalCode != null ? StringUtil.getFullString(this.postalCode) : "" ) + "," +
				( this.ownerAddress != null ? StringUtil.getFullString(this.ownerAddress) : "" ) + "," +
				this.ownNumerator + "," +
				this.ownDenominator + "," +
				( this.ownNote != null ? StringUtil.getFullString(this.ownNote) : "" )
				);
	}

	void writeToSYLK(int row, PrintWriter writer) {
		// col is increased after each write, so the eight cells land in columns 0 to 7 in the same
		// order as writeToFile, with the two share values written through the int form of
		// writeCell.
		int col = 0;
		SLKWriteUtil.writeCell(writer, row, col++, this.ownerCode != null ? StringUtil.getFullString(this.ownerCode) : "");
		SLKWriteUtil.writeCell(writer, row, col++, this.ownerKana != null ? StringUtil.getFullString(this.ownerKana) : "");
		SLKWriteUtil.writeCell(writer, row, col++, this.ownerName != null ? StringUtil.getFullString(this.ownerName) : "");
		SLKWriteUtil.writeCell(writer, row, col++, this.postalCode != null ? StringUtil.getFullString(this.postalCode) : "");
		SLKWriteUtil.writeCell(writer, row, col++, this.ownerAddress != null ? StringUtil.getFullString(this.ownerAddress) : "");
		SLKWriteUtil.writeCell(writer, row, col++, this.ownNumerator);
		SLKWriteUtil.writeCell(writer, row, col++, this.ownDenominator);
		SLKWriteUtil.writeCell(writer, row, col++, this.ownNote != null ? StringUtil.getFullString(this.ownNote) : "");
	}
}
