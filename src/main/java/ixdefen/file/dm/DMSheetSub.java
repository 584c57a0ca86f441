/*
 * Holds the 84-byte records of one sheet sub-record in a list and reads and writes their
 * fixed-position fields in place. Element 0 carries dates, course and record counts, device and
 * survey text, ranks and correction codes. Element 1 carries the work organization and eight
 * neighbouring sheet codes, and later elements hold course data three courses per record. Records
 * arrive through addRecord, and appendCourse and deleteCourse keep the counts at bytes 8 and 9 in
 * step with the course records. storeState and restoreState snapshot and restore the byte arrays
 * for undo and redo, and they adjust the edit count on the shared DMData.
 */
package ixdefen.file.dm;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import ixdefen.geometry.GeoStorable;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoUndoManager;
import ixdefen.util.Chk;
import ixdefen.util.EncodingSet;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * 図葉サブレコード。
 * 基本情報(c)、標準引用図郭情報(e)、その後にコース情報のレコードを持つ。
 */
public class DMSheetSub
		implements Cloneable, StateEditable, GeoStorable
{
	private static final int INDEX_D = 0;
	private static final int INDEX_E = 1;
	private static final int INDEX_F = 2; // 未使用だな

	/**
	 * Raw 84-byte records in file order: element 0 (read through INDEX_D), element 1 (INDEX_E),
	 * then the course records, then any records accepted through the japanToWorldF path of
	 * addRecord.
	 */
	private ArrayList arrayListByte = new ArrayList(3);
	/**
	 * Owning data set, shared with clones, that supplies isJisCode for the full-width fields and
	 * keeps the edit count that undo and redo adjust.
	 */
	private DMData dmData;

	public DMSheetSub(final DMData dmDataI)
	{
		this.dmData = dmDataI;
	}

	@Override
	public Object clone()
	{
		try
		{
			// super.clone copies the list reference, so a new list with copied byte arrays is
			// built; otherwise the snapshot and the live object would edit the same bytes.
			final DMSheetSub sheetSub1D = (DMSheetSub) super.clone();

			final int size = this.arrayListByte.size();
			sheetSub1D.arrayListByte = new ArrayList(size);
			for (int i = 0; i < size; i++)
			{
				final byte[] byte1D = (byte[]) this.arrayListByte.get(i);
				final int len = byte1D.length;
				final byte[] bByte1D = new byte[len];
				System.arraycopy(byte1D, 0, bByte1D, 0, len);
				sheetSub1D.arrayListByte.add(bByte1D);
			}

			sheetSub1D.dmData = this.dmData;

			return sheetSub1D;
		}
		catch (final CloneNotSupportedException cnse)
		{
			throw new InternalError(); // should not happen
		}
	}

	@Override
	public void storeState(final Hashtable h)
	{
		// Only the first snapshot per table is kept, so several storeState calls during one edit
		// keep the state from before the edit.
		if (!h.containsKey(this))
		{
			final DMSheetSub copy = (DMSheetSub) this.clone();
			h.put(this, copy);

			// The edit count is raised only while an edit is in progress, not when a snapshot is
			// taken for other reasons.
			if (GeoStateEdit.isProcessEdit())
			{
				this.dmData.incrementEditCount();
			}
		}
	}
	@Override
	public void restoreState(final Hashtable h)
	{
		final Object copy = h.get(this);
		if (copy == null)
		{
			ErrorLog.println("DMSheetSub::restoreState null this object");
			return;
		}

		if (!(copy instanceof DMSheetSub))
		{
			ErrorLog.println("DMSheetSub::restoreState not DMSheetSub");
			return;
		}

		// Both table and object forms check the type, log and return on mismatch, and then use the
		// typed overload.
		this.restoreState((DMSheetSub) copy);
	}
	@Override
	public void restoreState(final Object obj)
	{
		if (obj == null)
		{
			ErrorLog.println("DMSheetSub::restoreState null this object");
			return;
		}

		if (!(obj instanceof DMSheetSub))
		{
			ErrorLog.println("DMSheetSub::restoreState not DMSheetSub");
			return;
		}

		final DMSheetSub newV = (DMSheetSub) obj;
		this.restoreState(newV);
	}

	/**
	 * Restore or Cancel Undo.
	 *
	 * @param newV  copy of old value
	 */
	public void restoreState(final DMSheetSub newV)
	{
		// The bytes are copied again rather than the list adopted, so the snapshot stays unchanged
		// and can serve a later redo.
		final int size = newV.arrayListByte.size();
		this.arrayListByte = new ArrayList(size);
		for (int i = 0; i < size; i++)
		{
			final byte[] byte1D = (byte[]) newV.arrayListByte.get(i);
			final int len = byte1D.length;
			final byte[] bByte1D = new byte[len];
			System.arraycopy(byte1D, 0, bByte1D, 0, len);
			this.arrayListByte.add(bByte1D);
		}

		this.dmData = newV.dmData;

		// Undoing lowers the edit count; a redo or cancelled undo raises it, so the count tracks
		// net changes.
		if (GeoUndoManager.isProcessUndo())
		{
			this.dmData.decrementEditCount();
		}
		else
		{
			this.dmData.incrementEditCount();
		}
	}

	void setDmData(final DMData dmDataI)
	{
		this.dmData = dmDataI;
	}

	/**
	 * @return true if record added
	 */
	boolean addRecord(final byte[] byte84, final boolean japanToWorldF)
	{
		if (byte84 == null)
		{
			ErrorLog.println("DMSheetSub::addRecord null byte84");
			return false;
		}
		if (byte84.length != 84)
		{
			ErrorLog.println("DMSheetSub::addRecord length="+byte84.length);
			return false;
		}

		// デフォルト処理
		final int size = this.arrayListByte.size();
		// The first two records are always accepted. After that, up to getRecordSize() course
		// records are taken, as read from byte 9 of element 0; with a record count of 3, the list
		// accepts at most 5 records.
		if (size < 2)
		{
			this.arrayListByte.add(byte84);
			final String str = new String(byte84, 0, byte84.length);
			return true;
		}
		else if (size < 2 + this.getRecordSize())
		{
			this.arrayListByte.add(byte84);
			final String str = new String(byte84, 0, byte84.length);
			return true;
		}

		// 日本世界座標系処理
		if (japanToWorldF)
		{
			// Records beyond the declared count are kept only when japanToWorldF is set; otherwise
			// false tells the caller the record was refused.
			this.arrayListByte.add(byte84);
			final String str = new String(byte84, 0, byte84.length);
			Chk.wrt("DMSheetSub::addRecord isJapanToWorldF "+byte84+" ["+str+"]");
			return true;
		}

		// Error
		return false;
	}

	/**
	 * @return Object[]
	 */
	Object[] getRecords()
	{
		return this.arrayListByte.toArray();
	}

	/**
	 * ワークシート作成年
	 */
	public String getCreateDate()
	{
		// With no records, getters return blanks or a marker value and setters do nothing.
		if (this.arrayListByte.size() <= 0)
		{
			return StringUtil.getSpaceStringHalf(4);
		}

		final byte[] byte1D = (byte[]) this.arrayListByte.get(INDEX_D);
		return new String(byte1D, 0, 4);
	}

	/**
	 * ワークシート作成年
	 */
	public void setCreateDate(final String str)
	{
		if (this.arrayListByte.size() <= 0)
		{
			return;
		}
		final byte[] byte1D = (byte[]) this.arrayListByte.get(INDEX_D);
		// The year occupies bytes 0–3 of element 0 as half-width text.
		DMWriter.updateLineHalf(byte1D, 0, 4, str);
	}

	/**
	 * 調査年(和暦)
	 */
	public String getSurveyDate()
	{
		if (this.arrayListByte.size() <= 0)
		{
			return StringUtil.getSpaceStringHalf(4);
		}

		final byte[] byte1D = (byte[]) this.arrayListByte.get(INDEX_D);
		return new String(byte1D, 4, 4);
	}

	/**
	 * 調査年(和暦)
	 */
	public void setSurveyDate(final String str)
	{
		if (this.arrayListByte.size() <= 0)
		{
			return;
		}

		final byte[] byte1D = (byte[]) this.arrayListByte.get(INDEX_D);
		DMWriter.updateLineHalf(byte1D, 4, 4, str);
	}

	/**
	 * コース数
	 */
	public int getCourseSize()
	{
		if (this.arrayListByte.size() <= 0)
		{
			return 0;
		}

		final byte[] byte1D = (byte[]) this.arrayListByte.get(INDEX_D);
		// Course count: the one-byte field at offset 8, kept in step by appendCourse and
		// deleteCourse.
		return DMReader.byte2int(byte1D, 8, 1);
	}

	public int getRecordSize()
	{
		if (this.arrayListByte.size() <= 0)
		{
			return 0;
		}
		final byte[] byte1D = (byte[]) this.arrayListByte.get(INDEX_D);
		// Number of course records that follow element 1, at offset 9; addRecord uses it to decide
		// how many records to accept.
		return DMReader.byte2int(byte1D, 9, 1);
	}

	/**
	 * 入力機器
	 */
	public String getInputDevice()
	{
		if (this.arrayListByte.size() <= 0)
		{
			return StringUtil.getSpaceStringFull(15);
		}

		final byte[] byte1D = (byte[]) this.arrayListByte.get(INDEX_D);
		// 30 bytes of full-width text, 15 characters, decoded according to the data set's JIS
		// flag.
		return DMReadUtil.byte2FullString(byte1D, 10, 30, this.dmData.isJisCode());
	}

	/**
	 * 入力機器
	 */
	public void setInputDevice(final String str)
	{
		if (this.arrayListByte.size() <= 0)
		{
			return;
		}

		final byte[] byte1D = (byte[]) this.arrayListByte.get(INDEX_D);
		DMWriter.updateLineFull(byte1D, 10, 30, str, this.dmData.isJisCode());
	}

	public String getPublicSurvey()
	{
		if (this.arrayListByte.size() <= 0)
		{
			return StringUtil.getSpaceStringFull(15);
		}

		final byte[] byte1D = (byte[]) this.arrayListByte.get(INDEX_D);
		return DMReadUtil.byte2FullString(byte1D, 40, 30, this.dmData.isJisCode());
	}

	public void setPublicSurvey(final String str)
	{
		if (this.arrayListByte.size() <= 0)
		{
			return;
		}

		final byte[] byte1D = (byte[]) this.arrayListByte.get(INDEX_D);
		DMWriter.updateLineFull(byte1D, 40, 30, str, this.dmData.isJisCode());
	}

	/**
	 * 認識精度(認識ランク)
	 */
	public int getResultRecog() // -1 is none
	{
		if (this.arrayListByte.size() <= 0)
		{
			return -1;
		}

		final byte[] byte1D = (byte[]) this.arrayListByte.get(INDEX_D);
		// A blank byte means the rank is unset and gives -1 rather than a parsed value.
		if (byte1D[70] == ' ')
		{
			return -1;
		}
		return DMReader.byte2int(byte1D, 70, 1);
	}

	/**
	 * 認識精度(認識ランク)
	 */
	public void setResultRecog(final String str)
	{
		if (this.arrayListByte.size() <= 0)
		{
			return;
		}
		final byte[] byte1D = (byte[]) this.arrayListByte.get(INDEX_D);
		DMWriter.updateLineHalf(byte1D, 70, 1, str);
	}

	/**
	 * 図葉認識順位
	 */
	public int getSheetRecog() // -1 is none
	{
		if (this.arrayListByte.size() <= 0)
		{
			return -1;
		}

		final byte[] byte1D = (byte[]) this.arrayListByte.get(INDEX_D);
		if (byte1D[71] == ' ')
		{
			return -1;
		}

		return DMReader.byte2int(byte1D, 71, 1);
	}

	/**
	 * Set IxdeFen Rank(Sheet Recog).
	 */
	public void setSheetRecog(final String str)
	{
		if (this.arrayListByte.size() <= 0)
		{
			return;
		}
		final byte[] byte1D = (byte[]) this.arrayListByte.get(INDEX_D);
		DMWriter.updateLineHalf(byte1D, 71, 1, str);
	}

	/**
	 * 座標変換順位
	 */
	public int getTransRecog() // -1 is none
	{
		if (this.arrayListByte.size() <= 0)
		{
			return -1;
		}

		final byte[] byte1D = (byte[]) this.arrayListByte.get(INDEX_D);
		if (byte1D[72] == ' ')
		{
			return -1;
		}
		return DMReader.byte2int(byte1D, 72, 1);
	}

	public void setTransRecog(final String str)
	{
		if (this.arrayListByte.size() <= 0)
		{
			return;
		}
		final byte[] byte1D = (byte[]) this.arrayListByte.get(INDEX_D);
		DMWriter.updateLineHalf(byte1D, 72, 1, str);
	}

	/**
	 * 同定補助情報数(同定補助数)
	 * 0-5
	 */
	public int getCorrectCount() // 0 is none
	{
		if (this.arrayListByte.size() <= 0)
		{
			// With no record this returns -1, while a blank byte at offset 73 gives 0.
			return -1;
		}

		final byte[] byte1D = (byte[]) this.arrayListByte.get(INDEX_D);
		if (byte1D[73] == ' ')
		{
			return 0;
		}
		return DMReader.byte2int(byte1D, 73, 1);
	}
	public void setCorrectCount(final int count)
	{
		Chk.wrt("DMSheetSub::setCorrectCount count="+count);

		if (this.arrayListByte.size() <= 0)
		{
			return;
		}

		String strWrite;
		// Only 0–5 are written; 0 becomes a blank, which getCorrectCount reads back as 0. Other
		// values are logged and nothing changes.
		switch (count)
		{
		case 0:
			strWrite = " ";
			break;
		case 1:
			strWrite = "1";
			break;
		case 2:
			strWrite = "2";
			break;
		case 3:
			strWrite = "3";
			break;
		case 4:
			strWrite = "4";
			break;
		case 5:
			strWrite = "5";
			break;
		default:
			ErrorLog.println("DMSheetSub::setCorrectCount count="+count);
			return;
		}
		final byte[] byte1D = (byte[]) this.arrayListByte.get(INDEX_D);
		DMWriter.updateLineHalf(byte1D, 73, 1, strWrite);
	}

	/**
	 * 同定補助情報
	 * 同定補助情報数[73, 1byte]に対して、
	 * 同定補助[74:2] [76:2] [78:2] [80:2] [82:2]が対応する
	 * 返値は strArray[5]となる。
	 */
	public String[] getCorrectString()
	{
		if (this.arrayListByte.size() <= 0)
		{
			return null;
		}

		// Five 2-byte correction codes at offsets 74, 76, 78, 80 and 82 are always returned,
		// whatever the count at offset 73 says.
		final String[] strArray = new String[5];
		final byte[] byte1D = (byte[]) this.arrayListByte.get(INDEX_D);
		strArray[0] = DMReader.byte2String(byte1D, 74, 2);
		strArray[1] = DMReader.byte2String(byte1D, 76, 2);
		strArray[2] = DMReader.byte2String(byte1D, 78, 2);
		strArray[3] = DMReader.byte2String(byte1D, 80, 2);
		strArray[4] = DMReader.byte2String(byte1D, 82, 2);
		return strArray;
	}
	public void setCorrectString(final String[] strArray)
	{
		if (strArray == null)
		{
			ErrorLog.println("DMSheetSub::setCorrectString null string");
			return;
		}
		if (strArray.length != 5)
		{
			ErrorLog.println("DMSheetSub::setCorrectString string length="+strArray.length);
			return;
		}

		for (int i = 0; i < 5; i++)
		{
			Chk.wrt("DMSheetSub::setCorrectString string["+i+"]=("+strArray[i]+"]");
		}

		// Each entry is written into its 2-byte slot at offsets 74–83 in the same order as
		// getCorrectString reads them.
		final byte[] byte1D = (byte[]) this.arrayListByte.get(INDEX_D);
		DMWriter.updateLineHalf(byte1D, 74, 2, strArray[0]);
		DMWriter.updateLineHalf(byte1D, 76, 2, strArray[1]);
		DMWriter.updateLineHalf(byte1D, 78, 2, strArray[2]);
		DMWriter.updateLineHalf(byte1D, 80, 2, strArray[3]);
		DMWriter.updateLineHalf(byte1D, 82, 2, strArray[4]);
	}

	/**
	 * 作業実施機関(調査機関)
	 */
	public String getWorkOrganization()
	{
		// These fields are in element 1, so at least two records are needed.
		if (this.arrayListByte.size() <= 1)
		{
			return StringUtil.getSpaceStringFull(20);
		}

		final byte[] byte1D = (byte[]) this.arrayListByte.get(INDEX_E);
		return DMReadUtil.byte2FullString(byte1D, 0, 40, this.dmData.isJisCode());
	}
	public void setWorkOrganization(final String str)
	{
		if (this.arrayListByte.size() <= 1)
		{
			return;
		}

		final byte[] byte1D = (byte[]) this.arrayListByte.get(INDEX_E);
		DMWriter.updateLineFull(byte1D, 0, 40, str, this.dmData.isJisCode());
	}

	/**
	 * 隣接図葉
	 */
	public String getSheetFraction(final int index)
	{
		if (this.arrayListByte.size() <= 1)
		{
			return null;
		}
		// There are eight neighbour slots, 0–7, each 4 bytes long, starting at offset 40.
		if (index < 0 || 7 < index)
		{
			ErrorLog.println("DMSheetSub::getSheetFraction index="+index);
			return null;
		}

		final byte[] byte1D = (byte[]) this.arrayListByte.get(INDEX_E);
		// For example, index 3 reads bytes 52–55.
		return new String(byte1D, 40+4*index, 4);
	}

	/**
	 * 隣接図葉をクリアする
	 */
	public void clearSheetFraction()
	{
		if (this.arrayListByte.size() <= 1)
		{
			return;
		}

		final byte[] byte1D = (byte[]) this.arrayListByte.get(INDEX_E);
		// Blanks the neighbour area from offset 40 through 72 in place.
		for (int i = 40; i <= 72; i++)
		{
			byte1D[i] = ' ';
		}
	}

	/**
	 * 図板
	 */
	public String getCourseNumber(final int index)
	{
		return this.getCourseInfo(index, 0, 4);
	}
	public String getCourseDate(final int index)
	{
		return this.getCourseInfo(index, 4, 4);
	}
	public String getCourseScale(final int index)
	{
		return this.getCourseInfo(index, 8, 5);
	}
	public String getCourseCount(final int index)
	{
		return this.getCourseInfo(index, 13, 1);
	}
	public String getCourseInit(final int index)
	{
		return this.getCourseInfo(index, 14, 4);
	}
	public String getCourseTerm(final int index)
	{
		return this.getCourseInfo(index, 18, 4);
	}
	String getCourseInfo(final int index, final int pos, final int len)
	{
		// Course index i lives in list element 2 + i/3 at byte offset (i % 3) * 22 + pos; index 4
		// with pos 8 reads element 3 at bytes 30–34. A course whose record is missing gives
		// blanks.
		final int col = 2 + index/3;
		if (this.arrayListByte.size() <= col)
		{
			return StringUtil.getSpaceStringHalf(len);
		}

		final int row = index % 3 * 22 + pos;
		final byte[] byte1D = (byte[]) this.arrayListByte.get(col);
		return new String(byte1D, row, len);
	}

	public boolean setCourseNumber(final int index, final String str)
	{
		return this.setCourseInfo(index, 0, 4, str);
	}
	public boolean setCourseDate(final int index, final String str)
	{
		return this.setCourseInfo(index, 4, 4, str);
	}
	public boolean setCourseScale(final int index, final String str)
	{
		return this.setCourseInfo(index, 8, 5, str);
	}
	public boolean setCourseCount(final int index, final String str)
	{
		return this.setCourseInfo(index, 13, 1, str);
	}
	public boolean setCourseInit(final int index, final String str)
	{
		return this.setCourseInfo(index, 14, 4, str);
	}
	public boolean setCourseTerm(final int index, final String str)
	{
		return this.setCourseInfo(index, 18, 4, str);
	}
	/**
	 * @return false if error
	 */
	boolean setCourseInfo(final int index, final int pos, final int len, final String str)
	{
		final int col = 2 + index/3;
		if (this.arrayListByte.size() <= col)
		{
			return false;
		}

		String strReal;
		// Null or empty input writes blanks. Otherwise the text is converted to half-width and
		// must be printable ASCII, or false is returned with nothing written.
		if (str == null || str.length() == 0)
		{
			strReal = StringUtil.getSpaceStringHalf(len);
		}
		else
		{
			strReal = StringUtil.getHalfString(str);
			if (!StringUtil.isPrintableAscii(strReal, true))
			{
				return false;
			}

			// The value is fitted to the field width: "12" in a 4-byte field becomes "12  ", and
			// "123456" in a 5-byte field becomes "12345".
			final int strLen = strReal.length();
			if (strLen > len)
			{
				strReal = strReal.substring(0, len);
			}
			else if (strLen < len)
			{
				final int diff = len-strLen;
				for (int i = 0; i < diff; i++)
				{
					strReal += " ";
				}
			}
		}
		final int row = index % 3 * 22 + pos;
		DMWriter.updateLineHalf((byte[]) this.arrayListByte.get(col), row, len, strReal);
		return true;
	}

	public boolean appendCourse()
	{
		if (this.arrayListByte.size() < 2)
		{
			return false;
		}

		// Nine courses is the limit, three records of three slots each.
		final int size0 = this.getCourseSize();
		if (size0 >= 9)
		{
			return false; //  already full
		}

		// Case1. simple case, need not insert new record
		final byte[] byte1D = (byte[]) this.arrayListByte.get(INDEX_D);
		DMWriter.updateLineInt(byte1D, 8, 1, size0+1);
		// When the count was not a multiple of 3, the last course record still has a free slot;
		// for example, going from 4 to 5 courses uses slot 1 of element 3.
		if (size0 % 3 != 0)
		{
			return true; //  done
		}

		// Case2. need insert new record
		final int size1 = size0/3 + 1;
		DMWriter.updateLineInt(byte1D, 9, 1, size1);

		final byte[] byte1D2 = new byte[84];
		for (int i = 0; i < 84; i++)
		{
			byte1D2[i] = ' ';
		}
		// Inserting at size1+1 rather than appending keeps course records ahead of any extra
		// records that follow them in the list.
		this.arrayListByte.add(size1+1, byte1D2);
		return true;
	}
	public boolean deleteCourse()
	{
		if (this.arrayListByte.size() < 2)
		{
			return false;
		}

		// With no course, or fewer than two records, nothing changes and false is returned.
		final int size0 = this.getCourseSize();
		if (size0 <= 0)
		{
			return false; //  already no course
		}

		// Case1. need not delete record
		final byte[] byte1D = (byte[]) this.arrayListByte.get(INDEX_D);
		DMWriter.updateLineInt(byte1D, 8, 1, size0-1);

		// Case2. need delete record
		final int sub = this.getRecordFromCourse(size0);
		final byte[] byte1D2 = (byte[]) this.arrayListByte.get(1+sub);
		switch (size0 % 3)
		{
		// A count that is a multiple of 3 means the last course sits in slot 2 (bytes 44–65),
		// which is blanked.
		case 0: // clear
			for (int i = 44; i < 66; i++)
			{
				byte1D2[i] = ' ';
			}
			break;
		// The last course is alone in its record, so that record is removed and the record count
		// drops; for 4 courses, element 3 goes and byte 9 becomes 1.
		case 1: // delete
			this.arrayListByte.remove(byte1D2);
			DMWriter.updateLineInt(byte1D, 9, 1, sub-1);
			break;
		case 2: // clear
			for (int i = 22; i < 44; i++)
			{
				byte1D2[i] = ' ';
			}
			break;
		}
		return true;
	}
	/**
	 * Number of course records needed for a course count, rounded up in threes; counts beyond 9
	 * are logged and give 3.
	 */
	private int getRecordFromCourse(final int size)
	{
		switch (size)
		{
		case 0:	return 0;
		case 1:	return 1;
		case 2:	return 1;
		case 3:	return 1;
		case 4:	return 2;
		case 5:	return 2;
		case 6:	return 2;
		case 7:	return 3;
		case 8:	return 3;
		case 9:	return 3;
		default:
			ErrorLog.println("DMSheetSub::getRecordFromCourse courseCount="+size);
			return 3;
		}
	}

	/**
	 * Returns the live array, so changes by the caller alter this record directly.
	 */
	byte[] referRecordE()
	{
		if (this.arrayListByte.size() <= 1)
		{
			return null;
		}
		return (byte[]) this.arrayListByte.get(INDEX_E);
	}

	/**
	 * 全角文字列フィールドを UTF-8 から Shift_JIS に書き換える。
	 */
	void processFromUTF8ToShiftJIS()
	{
		Chk.wrt("DMRecordSub::processFromUTF8ToShiftJIS called");

		String strShiftJIS;
		byte[] byte84;

		// (c)
		if (this.arrayListByte.size() > 0)
		{
			byte84 = (byte[]) this.arrayListByte.get(0);
			// (c)10
			try
			{
				// Each full-width field is decoded from its bytes as UTF-8 and written back
				// through updateLineSJIS at the same offset and length. A decoding failure is
				// logged and leaves that field unchanged.
				strShiftJIS = new String(byte84, 10, 30, EncodingSet.ENCODING_UTF8);
				Chk.wrt("DMRecordSub::processFromUTF8ToShiftJIS (c)10 stringShiftJIS = ["+strShiftJIS+"]");
				DMWriter.updateLineSJIS(byte84, 10, 30, strShiftJIS);
			}
			catch (final UnsupportedEncodingException uee)
			{
				ErrorLog.println("DMRecordSub::processFromUTF8ToShiftJIS fail");
				uee.printStackTrace();
			}
			// (c)40
			try
			{
				strShiftJIS = new String(byte84, 40, 30, EncodingSet.ENCODING_UTF8);
				Chk.wrt("DMRecordSub::processFromUTF8ToShiftJIS (c)40- stringShiftJIS = ["+strShiftJIS+"]");
				DMWriter.updateLineSJIS(byte84, 40, 30, strShiftJIS);
			}
			catch (final UnsupportedEncodingException uee)
			{
				ErrorLog.println("DMRecordSub::processFromUTF8ToShiftJIS fail");
				uee.printStackTrace();
			}
		}

		// (e)
		if (this.arrayListByte.size() > 1)
		{
			byte84 = (byte[]) this.arrayListByte.get(1);
			// (e)0
			try
			{
				strShiftJIS = new String(byte84, 0, 40, EncodingSet.ENCODING_UTF8);
				Chk.wrt("DMRecordSub::processFromUTF8ToShiftJIS (e)0 stringShiftJIS = ["+strShiftJIS+"]");
				DMWriter.updateLineSJIS(byte84, 0, 40, strShiftJIS);
			}
			catch (final UnsupportedEncodingException uee)
			{
				ErrorLog.println("DMRecordSub::processFromUTF8ToShiftJIS fail");
				uee.printStackTrace();
			}
		}
	}
}
