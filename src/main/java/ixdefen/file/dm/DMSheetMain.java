/*
 * Holds the header of one sheet of a map data file as raw 84-byte records and reads and writes
 * their fixed-column fields in place. addRecord puts the first three records into arrayListAbc as
 * record A (sheet number, name, scale, title, modify count, version), record B (corner
 * coordinates, counts, coordinate unit) and record C (eight neighbour sheet names). Every later
 * record goes to the DMSheetSub groups in arrayListSub, and the indexed accessors pick a group
 * through getDmSheetSub. For undo, storeState saves a deep clone keyed by this object, the
 * restoreState overloads copy such a snapshot back, and both adjust the edit count held by the
 * shared DMData. getRecords returns A, B and C first, then each group's records in group order.
 */
package ixdefen.file.dm;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import ixdefen.geometry.GeoStorable;
import ixdefen.geometry.Rect2d;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoUndoManager;
import ixdefen.util.Chk;
import ixdefen.util.EncodingSet;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * 地図情報データファイルの図郭を保持するクラス
 * 
 */
public class DMSheetMain implements Cloneable, StateEditable, GeoStorable {

    /** index A レコード付帯レコード */
    private static final int INDEX_A = 0;

    /** index B 図郭座標レコード */
    private static final int INDEX_B = 1;

    /** index C 作業規程レコード */
    private static final int INDEX_C = 2;

    /** 座標単位コード 1 */
    public static final int COORD_UNIT_001 = 1;

    /** 座標単位コード 10 */
    public static final int COORD_UNIT_010 = 10;

    /** 座標単位コード 999 */
    public static final int COORD_UNIT_999 = 999;

    // ////////////////////////////////////////////////////////////////////////
    // 変数
    // ////////////////////////////////////////////////////////////////////////
    /**
     * 図郭のバイト列
     * 
     */
    private ArrayList arrayListAbc = new ArrayList(3);

    /**
     * 分割修正群のバイト列
     * 
     */
    private ArrayList arrayListSub = new ArrayList(1);

    /** 参照先 */
    private DMData dmData;
    // ////////////////////////////////////////////////////////////////////////
    // メソッド
    // ////////////////////////////////////////////////////////////////////////

    /**
     * コンストラクタ。
     * 
     * @param dmData 親への参照
     */
    public DMSheetMain(DMData dmData) {
        // The reference is shared, never copied: clone and restoreState pass it on unchanged, and
        // the name and title accessors, storeState and restoreState all call it, so it must be
        // non-null before any of those run.
        this.dmData = dmData;
    }

    /**
     * オブジェクト複製。
     * 
     * @return 複製されたDMSheetMainを返す。<br>
     *         複製に失敗した場合はInternalErrorを投げる。
     */
    public Object clone() {
        try {
            // super.clone gives a shallow copy whose two lists are still the original's; both are
            // replaced below so that changing the clone's bytes cannot change this object, which
            // an undo snapshot depends on.
            DMSheetMain clone = (DMSheetMain) super.clone();

            // arrayListAbc バイト列を複製する
            int size = this.arrayListAbc.size();
            // Each record array is copied into a new array of the same length, so the clone owns
            // its own records in the same order A, B, C.
            clone.arrayListAbc = new ArrayList(size);
            // size is read once before the loop, so the copy has exactly as many records as the
            // original had when cloning began.
            for (int i = 0; i < size; i++) {
                byte[] record = (byte[]) this.arrayListAbc.get(i);
                int length = record.length;
                byte[] newRecord = new byte[length];
                System.arraycopy(record, 0, newRecord, 0, length);
                clone.arrayListAbc.add(newRecord);
            }
            // arrayListSub DMSheetSubを複製する
            size = this.arrayListSub.size();
            // Groups are copied through DMSheetSub.clone rather than shared, because every record
            // after the first three is held by a group.
            clone.arrayListSub = new ArrayList(size);
            for (int i = 0; i < size; i++) {
                DMSheetSub src = (DMSheetSub) this.arrayListSub.get(i);
                clone.arrayListSub.add(src.clone());
            }

            // dmData
            // 参照を設定する。複製は行わない。
            clone.dmData = this.dmData;

            return clone;
        }
        catch (CloneNotSupportedException use) {
            // Cannot happen here because the class implements Cloneable; the checked exception is
            // turned into an error so clone needs no throws clause.
            throw new InternalError();
        }
    }

    /**
     * 状態を保存する。 Undo のための機能。
     * 
     * @param table （入力）状態を保持するテーブル。キーはこのオブジェクト
     */
    public void storeState(Hashtable table) {
        // Only the first call for a given table saves a snapshot, so the table keeps the state
        // from before the first change of an edit even if storeState is called again; the edit
        // count is likewise raised at most once per table.
        if (!table.containsKey(this)) {
            table.put(this, clone());

            // 編集モードならば編集数インクリメント
            if (GeoStateEdit.isProcessEdit()) {
                // The count is raised only while GeoStateEdit reports an edit in progress; a store
                // made at any other time leaves it alone.
                this.dmData.incrementEditCount();
            }
        }
    }

    /**
     * 状態を復元する。 Undo のための機能。
     * 
     * @param table （入力）状態を保持するテーブル。キーはこのオブジェクト
     */
    public void restoreState(Hashtable table) {
        // The snapshot is looked up with this object as key, the same key storeState used; a
        // missing or foreign entry is logged and the current state is left unchanged.
        Object that = table.get(this);
        if (that == null) {
            ErrorLog.println("DMSheetMain::restoreState null this object");
            return;
        }
        if (!(that instanceof DMSheetMain)) {
            ErrorLog.println("DMSheetMain::restoreState not DMSheetMain");
            return;
        }
        DMSheetMain dmSheetMain = (DMSheetMain) that;
        // The static type DMSheetMain selects the restoreState(DMSheetMain) overload, not
        // restoreState(Object), so this call does not recurse.
        restoreState(dmSheetMain);
    }

    /**
     * 状態を復元する。 Undo のための機能。
     * 
     * @param sheetMain 図郭オブジェクト
     */
    public void restoreState(Object sheetMain) {
        // Same checks as the Hashtable form, for a snapshot handed in directly; null and other
        // types are logged and ignored.
        if (sheetMain == null) {
            ErrorLog.println("DMSheetMain::restoreState null this object");
            return;
        }
        if (!(sheetMain instanceof DMSheetMain)) {
            ErrorLog.println("DMSheetMain::restoreState not DMSheetMain");
            return;
        }
        DMSheetMain dmSheetMain = (DMSheetMain) sheetMain;
        // Also resolves to restoreState(DMSheetMain), which records the change in the edit count.
        restoreState(dmSheetMain);
    }

    /**
     * 状態を復元する。 Undo のための機能。
     * 
     * @param sheetMain 保持した状態
     */
    public void restoreState(DMSheetMain sheetMain) {
        // Always records the change in the edit count; the two-argument form with false restores
        // without touching it.
        this.restoreState(sheetMain, true);
    }

    /**
     * 状態を復元する。 Undo のための機能。
     * 
     * @param sheetMain 保持した状態
     * @param recordEdit 編集カウントを変更する場合は true
     */
    public void restoreState(DMSheetMain sheetMain, boolean recordEdit) {
        // arrayListAbc
        int size = sheetMain.arrayListAbc.size();
        // sheetMain must not be null here. Its records are copied into fresh arrays, so the
        // snapshot stays intact and can be restored again later.
        this.arrayListAbc = new ArrayList(size);
        // Every earlier record of this object is dropped with the old list, so after the loop the
        // record count equals the snapshot's.
        for (int i = 0; i < size; i++) {
            byte[] record = (byte[]) sheetMain.arrayListAbc.get(i);
            int length = record.length;
            byte[] newRecord = new byte[length];
            System.arraycopy(record, 0, newRecord, 0, length);
            this.arrayListAbc.add(newRecord);
        }
        // arrayListSub
        size = sheetMain.arrayListSub.size();
        // Groups are cloned from the snapshot for the same reason, replacing the previous group
        // list entirely.
        this.arrayListSub = new ArrayList(size);
        for (int i = 0; i < size; i++) {
            DMSheetSub src = (DMSheetSub) sheetMain.arrayListSub.get(i);
            this.arrayListSub.add(src.clone());
        }
        // dmData
        // 参照を設定する。復元は行わない。
        this.dmData = sheetMain.dmData;

        // Undo中ならば編集数をデクリメント、それ以外はインクリメントする
        if (recordEdit) {
            // During undo the restore reverses an earlier counted edit, so the count goes down;
            // any other restore counts as a new edit and raises it. Example: an edit raised the
            // count from 0 to 1, undoing it brings it back to 0.
            if (GeoUndoManager.isProcessUndo()) {
                this.dmData.decrementEditCount();
            }
            else {
                this.dmData.incrementEditCount();
            }
        }
    }

    /**
     * DMDataへの参照を設定する。
     * 
     * @param dmData DMDataへの参照
     */
    void setDmData(DMData dmData) {
        // The groups received their own reference when addRecord created them, so each one is
        // updated too; otherwise this sheet and its groups would point at different DMData
        // objects.
        this.dmData = dmData;

        // 修正群も同じにする。
        int size = this.arrayListSub.size();
        for (int i = 0; i < size; i++) {
            DMSheetSub dmSheetSub = (DMSheetSub) this.arrayListSub.get(i);
            dmSheetSub.setDmData(dmData);
        }
    }

    /**
     * レコードを追加する。
     * 
     * @param record A,B,E,C0
     * @param jisCode JISコードの場合は true, シフトJISの場合は false
     */
    public void addRecord(byte[] record, boolean jisCode) {
        // Records must be exactly 84 bytes; null or any other length is logged and dropped, and
        // the caller gets no return value to detect it.
        if (null == record) {
            ErrorLog.println("DMSheetMain::addRecord null byte84");
            return;
        }
        if (record.length != 84) {
            ErrorLog.println("DMSheetMain::addRecord length=" + record.length);
            return;
        }
        // The first three accepted records become A, B and C in the order they arrive, so call
        // order fixes their meaning; because the array is stored as given, later changes made by
        // the caller show up here.
        if (this.arrayListAbc.size() < 3) {
            // この場合、所有権の受け渡しを行う。recordはコピーされない。
            this.arrayListAbc.add(record);
        }
        else {
            // 最終のDMSheetSubを得る。
            int numberSub = this.arrayListSub.size();
            // The first record after C opens the first group; jisCode is passed through unchanged.
            if (numberSub == 0) {
                // 一つも無いならば、DMSheetSubを生成する。
                DMSheetSub sheetSub = new DMSheetSub(this.dmData);
                // The group is added to the list before it receives the record, so it is already
                // the last group for the next call.
                this.arrayListSub.add(sheetSub);
                // recordを追加する。
                sheetSub.addRecord(record, jisCode);
            }
            else {
                // addRecordに失敗した場合はこの変数はfalseとなる。
                boolean success = true;
                // 何かあるなら、最終のDMSheetSubに追加する。
                success = ((DMSheetSub) this.arrayListSub.get(numberSub - 1))
                        .addRecord(record, jisCode);
                // A false return from the last group opens a new group that starts with this
                // record, so DMSheetSub.addRecord decides where one group ends and the next
                // begins.
                if (!success) {
                    DMSheetSub sheetSub = new DMSheetSub(this.dmData);
                    this.arrayListSub.add(sheetSub);
                    // recordを追加する。
                    sheetSub.addRecord(record, jisCode);
                }
            }
        }
    }

    /**
     * レコードの配列を返す。
     * 
     * @return レコードA,B,E,C0の配列を返す。各要素は、byte84
     */
    public Object[] getRecords() {
        // The A, B and C entries in the result are the stored arrays themselves, so writing into
        // them changes this sheet.
        ArrayList list = new ArrayList(10);

        // A,B,Cレコードを追加する。
        list.addAll(this.arrayListAbc);

        // 分割修正群のレコードを追加する。
        int number = this.arrayListSub.size();
        // Groups are visited from first to last, so their records follow A, B and C in group
        // order.
        for (int i = 0; i < number; i++) {
            DMSheetSub sheetSub = (DMSheetSub) this.arrayListSub.get(i);
            Object[] arraySub = sheetSub.getRecords();
            // A group that returns null adds nothing to the result.
            if (arraySub != null) {
                for (int m = 0; m < arraySub.length; m++) {
                    list.add(arraySub[m]);
                }
            }
        }
        // 配列に変換して返す。
        return list.toArray();
    }

    // ////////////////////////////////////////////////////////////////////////
    // 付帯レコードAの項目
    // ////////////////////////////////////////////////////////////////////////
    /**
     * 図郭名設定文字を返す。 サイズは8バイト（半角英数）
     * 
     * @return 図郭名設定文字を返す。サイズは8バイト（半角英数）
     */
    public String getSheetNumber() {
        // With no record A stored, StringUtil.getSpaceStringHalf(8) is returned, a blank of the
        // field's width.
        if (this.arrayListAbc.size() <= 0) {
            return StringUtil.getSpaceStringHalf(8);
        }
        // 付帯レコード(首レコード)から得る。
        byte[] record = (byte[]) this.arrayListAbc.get(0);
        // Offset 2, length 8: bytes 2 through 9 of record A, decoded with the platform default
        // charset because no encoding is named.
        return new String(record, 2, 8);
    }

    /**
     * 図郭名設定文字を設定する。 サイズは8バイト（半角英数）
     * 
     * @param sheetNumber 図郭名設定文字 サイズは8バイト（半角英数）
     */
    public void setSheetNumber(String sheetNumber) {
        // A null value is logged and ignored before any length check.
        if (sheetNumber == null) {
            ErrorLog.println("Data::DMSheetMain null string");
            return;
        }
        // getBytes uses the platform default charset, so the length is checked in encoded bytes:
        // "AB12    " (eight ASCII characters) passes, while "AB12" must be padded to 8 first.
        if (sheetNumber.getBytes().length != 8) {
            ErrorLog.println("DMSheetMain::setSheetNumber not 8 bytes " 
                    + "string=[" + sheetNumber + "]");
            return;
        }
        // 付帯レコード(首レコード)から得る。
        if (this.arrayListAbc.size() <= 0) {
            // With no record A the value is dropped without logging, after passing the checks
            // above.
            return;
        }

        // 第1レコードを更新する。
        byte[] record = (byte[]) this.arrayListAbc.get(0);
        // Writes into the stored array in place, so the change is visible through getRecords at
        // once.
        DMWriter.updateLineHalf(record, 2, 8, sheetNumber);
    }

    /** 名称を返す* */
    public String getSheetName() {
        // Ten full-width spaces match the 20-byte name field, one full-width character per two
        // bytes in JIS or Shift_JIS.
        if (this.arrayListAbc.size() <= 0) {
            return StringUtil.getSpaceStringFull(10);
        }

        // 付帯レコード(首レコード)から得る。
        byte[] record = (byte[]) this.arrayListAbc.get(0);
        // Bytes 10 to 29 hold the name; dmData.isJisCode chooses how they are decoded, so dmData
        // must be set.
        return DMReadUtil.byte2FullString(record, 10, 20, this.dmData
                .isJisCode());
    }

    /** 名称を設定する* */
    public void setSheetName(String sheetName) {
        // sheetName goes to DMWriter.updateLineFull without its own checks; only a missing record
        // A stops the write.
        if (this.arrayListAbc.size() <= 0) {
            return;
        }

        // 第1レコードを更新する。
        byte[] record = (byte[]) this.arrayListAbc.get(0);
        // Same span as the getter, bytes 10 to 29, with the encoding flag taken from
        // dmData.isJisCode.
        DMWriter
                .updateLineFull(record, 10, 20, sheetName, this.dmData
                        .isJisCode());
    }

    /**
     * 図面縮尺を返す * 
     * 
     * @return 図面縮尺を返す
     */
    public int getMapLevel() {
        // Without record A the scale is reported as 2500; otherwise bytes 30 to 34 are read as a
        // five-digit number, so 1/2500 is held as 2500.
        if (this.arrayListAbc.size() <= 0) {
            return 2500;
        }

        // 付帯レコード(首レコード)から得る
        byte[] record = (byte[]) this.arrayListAbc.get(0);
        return DMReader.byte2int(record, 30, 5);
    }

    /**
     * 図面縮尺を設定する 1/500、1/1000、1/2500、1/5000、1/10000、1/25000
     * 
     * @param mapLevel
     *            1/500、1/1000、1/2500、1/5000、1/10000、1/25000の設定値
     */
    void setMapLevel(int mapLevel) {
        // Package-private, so only code in this package can change the scale; a missing record A
        // is logged before the value is checked.
        if (this.arrayListAbc.size() <= 0) {
            ErrorLog.println("DMSheetMain::setMapLevel no sheet");
            return;
        }

        // 第1レコードを更新する。
        byte[] record = (byte[]) this.arrayListAbc.get(0);

        // 値のチェックを行う。
        switch (mapLevel) {
        case 500:
        case 1000:
        case 2500:
        case 5000:
        case 10000:
        case 25000:
            break;
        // Any other value, for example 2000, is logged and not written, so the field keeps its
        // previous scale.
        default:
            ErrorLog.println("DMSheetMain::setMapLevel mapLevel=" + mapLevel);
            return;
        }
        // Written only after both checks pass, into the five columns 30 to 34.
        DMWriter.updateLineInt(record, 30, 5, mapLevel);
    }

    /**
     * 注記を返す
     * 
     */
    public String getTitleName() {
        // Fifteen full-width spaces match the 30-byte title field at bytes 35 to 64.
        if (this.arrayListAbc.size() <= 0) {
            return StringUtil.getSpaceStringFull(15);
        }

        // 付帯レコード(首レコード)から得る
        byte[] record = (byte[]) this.arrayListAbc.get(0);
        // Decoded with the same JIS flag as the name.
        return DMReadUtil.byte2FullString(record, 35, 30,
                this.dmData.isJisCode());
    }

    /**
     * 注記を設定する
     * 
     * @param titleName
     *            注記
     */
    public void setTitleName(String titleName) {
        // Ignored without logging when record A is missing.
        if (this.arrayListAbc.size() <= 0) {
            return;
        }

        // 第1レコードを更新する
        byte[] record = (byte[]) this.arrayListAbc.get(0);
        DMWriter.updateLineFull(record, 35, 30, titleName, this.dmData
                .isJisCode());
    }

    /**
     * 修正回数を返す
     * 
     * @return 修正回数
     */
    public int getModifyCount() {
        // Bytes 65 and 66, a two-digit field, so it holds 0 to 99; 0 when record A is missing.
        if (this.arrayListAbc.size() <= 0) {
            return 0;
        }

        // 付帯レコード(首レコード)から得る
        byte[] record = (byte[]) this.arrayListAbc.get(0);
        return DMReader.byte2int(record, 65, 2);
    }

    /**
     * 修正回数を設定する。
     * 
     * @param modifyCount
     *            修正回数
     */
    public void setModifyCount(int modifyCount) {
        // appendDmSheetSub and deleteDmSheetSub call this to keep the value at one less than the
        // number of groups.
        if (this.arrayListAbc.size() <= 0) {
            return;
        }

        // 第1レコードを更新する
        byte[] record = (byte[]) this.arrayListAbc.get(0);
        DMWriter.updateLineInt(record, 65, 2, modifyCount);
    }

    /**
     * バージョン文字を返す。* 
     * 
     * @return バージョン文字 " 0 1 2"
     */
    public String getVersionString() {
        // Unlike the other record A getters, a missing record gives null here, which getVersionInt
        // turns into -1.
        if (this.arrayListAbc.size() <= 0) {
            ErrorLog.println("DMSheetMain::getVersionString no sheet");
            return null;
        }

        // 付帯レコード(首レコード)から得る
        byte[] record = (byte[]) this.arrayListAbc.get(0);
        // Byte 67, a single character.
        return DMReader.byte2String(record, 67, 1);
    }

    /**
     * バージョンIDコードに対応する整数を返す* 
     * 
     * @return 0, 1, 2 不明な場合は -1
     */
    public int getVersionInt() {
        String version = this.getVersionString();
        // A null or empty string is logged and mapped to -1.
        if (version == null || version.length() == 0) {
            ErrorLog.println("DMSheetMain::getVersionString string is null");
            return -1;
        }
        // A blank byte and "0" both mean version 0, so a record that leaves column 67 empty reads
        // as version 0.
        if (version.compareTo(" ") == 0) {
            return 0;
        }
        else if (version.compareTo("0") == 0) {
            return 0;
        }
        else if (version.compareTo("1") == 0) {
            return 1;
        }
        else if (version.compareTo("2") == 0) {
            return 2;
        }
        // Anything else, for example "3", is logged and mapped to -1.
        ErrorLog.println("DMSheetMain::getVersionString unknown string = ["
                + version + "]");
        return -1;
    }

    /**
     * 植生記号処理を返す* 
     * 
     * @return 0 塗分けない 1 塗分ける
     */
    public int getEmptyFieldDivision() {
        // 0 when record A is missing; otherwise byte 68 read as a one-digit number.
        if (this.arrayListAbc.size() <= 0) {
            return 0;
        }

        // 付帯レコード(首レコード)から得る
        byte[] record = (byte[]) this.arrayListAbc.get(0);
        return DMReader.byte2int(record, 68, 1);
    }

    /**
     * 植生記号処理を設定する 0 塗分けない 1 塗分ける
     * 
     * @param emptyFieldDivision
     *            0 塗分けない 1 塗分ける
     */
    public void setEmptyFieldDivision(int emptyFieldDivision) {
        if (this.arrayListAbc.size() <= 0) {
            return;
        }

        // 第1レコードを更新する
        byte[] record = (byte[]) this.arrayListAbc.get(0);
        // No range check here: any value goes to DMWriter for the one-column field at byte 68.
        DMWriter.updateLineInt(record, 68, 1, emptyFieldDivision);
    }

    // ////////////////////////////////////////////////////////////////////////
    // 図郭座標レコードBの項目
    // ////////////////////////////////////////////////////////////////////////
    /**
     * X座標の最小値を返す。（単位は1m）
     * 
     * @return X座標の最小値を返す。（単位は1m）
     */
    public int getCoordMinX() {
        // Record B is the second stored record, so these getters need at least two records and
        // return 0 with fewer.
        if (this.arrayListAbc.size() <= 1) {
            return 0;
        }
        // 図郭座標レコードから得る
        byte[] record = (byte[]) this.arrayListAbc.get(1);
        // Bytes 0 to 6, seven digits.
        return DMReader.byte2int(record, 0, 7);
    }

    /**
     * Y座標の最小値を返す。（単位は1m）
     * 
     * @return Y座標の最小値を返す。（単位は1m）
     */
    public int getCoordMinY() {
        if (this.arrayListAbc.size() <= 1) {
            return 0;
        }
        // 図郭座標レコードから得る
        byte[] record = (byte[]) this.arrayListAbc.get(1);
        // Bytes 7 to 13.
        return DMReader.byte2int(record, 7, 7);
    }

    /**
     * X座標の最大値を返す。（単位は1m）
     * 
     * @return X座標の最大値を返す。（単位は1m）
     */
    public int getCoordMaxX() {
        if (this.arrayListAbc.size() <= 1) {
            return 0;
        }
        // 図郭座標レコードから得る
        byte[] record = (byte[]) this.arrayListAbc.get(1);
        // Bytes 14 to 20.
        return DMReader.byte2int(record, 14, 7);
    }

    /**
     * Y座標の最大値を返す。（単位は1m）
     * 
     * @return Y座標の最大値を返す。（単位は1m）
     */
    public int getCoordMaxY() {
        if (this.arrayListAbc.size() <= 1) {
            return 0;
        }
        // 図郭座標レコードから得る
        byte[] record = (byte[]) this.arrayListAbc.get(1);
        // Bytes 21 to 27, the last field of the first coordinate set.
        return DMReader.byte2int(record, 21, 7);
    }

    /**
     * 基準点1の座標を文字列として返す。
     * 
     * @param useRaster true の場合は先頭の座標、false の場合は47桁目以降の座標
     * @return 7文字の座標文字列。レコードが無い場合は null
     */
    public String getCoordB0(boolean useRaster) {
        // Record B holds two sets of four 7-byte coordinates, one starting at byte 0 and one at
        // byte 47; null when record B is missing.
        if (this.arrayListAbc.size() <= 1) {
            return null;
        }
        // 図郭座標レコードから得る
        byte[] record = (byte[]) this.arrayListAbc.get(1);
        // Example: useRaster false selects the set at 47, so this returns bytes 47 to 53 as text
        // in the platform default charset.
        int index = (useRaster) ? 0 : 47;
        return new String(record, index, 7);
    }

    /**
     * 基準点2の座標を文字列として返す。
     * 
     * @param useRaster true の場合は先頭の座標、false の場合は47桁目以降の座標
     * @return 7文字の座標文字列。レコードが無い場合は null
     */
    public String getCoordB1(boolean useRaster) {
        if (this.arrayListAbc.size() <= 1) {
            return null;
        }
        // 図郭座標レコードから得る
        byte[] record = (byte[]) this.arrayListAbc.get(1);
        int index = (useRaster) ? 0 : 47;
        // Offset is 7 plus index: 7 for useRaster true, 54 for false.
        return new String(record, 7 + index, 7);
    }

    /**
     * 基準点3の座標を文字列として返す。
     * 
     * @param useRaster true の場合は先頭の座標、false の場合は47桁目以降の座標
     * @return 7文字の座標文字列。レコードが無い場合は null
     */
    public String getCoordB2(boolean useRaster) {
        if (this.arrayListAbc.size() <= 1) {
            return null;
        }
        // 図郭座標レコードから得る
        byte[] record = (byte[]) this.arrayListAbc.get(1);
        int index = (useRaster) ? 0 : 47;
        // Offset 14 for useRaster true, 61 for false.
        return new String(record, 14 + index, 7);
    }

    /**
     * 基準点4の座標を文字列として返す。
     * 
     * @param useRaster true の場合は先頭の座標、false の場合は47桁目以降の座標
     * @return 7文字の座標文字列。レコードが無い場合は null
     */
    public String getCoordB3(boolean useRaster) {
        if (this.arrayListAbc.size() <= 1) {
            return null;
        }
        // 図郭座標レコードから得る
        byte[] record = (byte[]) this.arrayListAbc.get(1);
        int index = (useRaster) ? 0 : 47;
        // Offset 21 for useRaster true, 68 for false; the second set ends at byte 74.
        return new String(record, 21 + index, 7);
    }

    /**
     * 要素数を返す。
     * 
     * @return 要素数
     */
    public int getElementCount() {
        if (this.arrayListAbc.size() <= 1) {
            return 0;
        }
        // 図郭座標レコードから得る
        byte[] record = (byte[]) this.arrayListAbc.get(1);
        // Bytes 31 to 36, six digits.
        return DMReader.byte2int(record, 31, 6);
    }

    /**
     * 総レコード数を返す。
     * 
     * @return 総レコード数
     */
    public int getRecordCount() {
        if (this.arrayListAbc.size() <= 1) {
            return 0;
        }
        // 図郭座標レコードから得る
        byte[] record = (byte[]) this.arrayListAbc.get(1);
        // Bytes 37 to 43, seven digits.
        return DMReader.byte2int(record, 37, 7);
    }

    /**
     * 座標単位を返す。レコードが無い場合は0
     * 
     * @return 座標単位
     */
    public int getCoordUnit() {
        if (this.arrayListAbc.size() <= 1) {
            return 0;
        }
        byte[] record = (byte[]) this.arrayListAbc.get(1);
        // Bytes 44 to 46; the values 1, 10 and 999 each select their own fraction factor in
        // changeSheetRect.
        return DMReader.byte2int(record, 44, 3);
    }

    /**
     * 座標単位を設定する。
     * 
     * @param coordUnit 座標単位
     */
    public void setCoordUnit(int coordUnit) {
        if (this.arrayListAbc.size() <= 1) {
            return;
        }
        byte[] record = (byte[]) this.arrayListAbc.get(1);
        // No range check; changeSheetRect reads this back through getCoordUnit, and any value
        // other than 1, 10 or 999 makes it choose the factor from the scale instead.
        DMWriter.updateLineInt(record, 44, 3, coordUnit);
    }

    /**
     * 隣接図郭名（半角英数 サイズ8バイト）を取得する。番目は1から8。
     * 
     * @param column 番目
     * @return 隣図郭
     */
    public String getNextSheet(int column) {
        // column must be 1 to 8 and record C must exist; otherwise the problem is written through
        // Chk.wrt and eight half-width spaces come back.
        if (column < 1 || 8 < column || this.arrayListAbc.size() <= 2) {
            Chk.wrt("DMSheetMain::getNextSheet check number=" + column);
            return StringUtil.getSpaceStringHalf(8);
        }
        byte[] record = (byte[]) this.arrayListAbc.get(2); // 作業規程
        StringBuffer buffer = new StringBuffer(8);
        // Each neighbour takes 8 bytes of record C: column 3 gives start 16 and end 24, so bytes
        // 16 to 23; column 8 ends at byte 63.
        int start = (column - 1) * 8;
        int end = start + 8;
        for (int i = start; i < end; i++) {
            // Each byte becomes one char directly without a charset, so only bytes below 0x80 map
            // to their matching character.
            buffer.append((char) record[i]);
        }
        return buffer.toString();
    }

    /**
     * 隣接図郭名を設定する。番目は1から8。
     * 
     * @param column 番目
     * @param sheetName 隣図郭
     */
    public void setNextSheet(int column, String sheetName) {
        // Out-of-range columns or a missing record C are ignored without logging.
        if (column < 1 || 8 < column || this.arrayListAbc.size() <= 2) {
            return;
        }
        byte[] record = (byte[]) this.arrayListAbc.get(2); // 作業規程
        int start = (column - 1) * 8;
        // Same layout as getNextSheet: start at (column - 1) * 8, width 8.
        DMWriter.updateLineHalf(record, start, 8, sheetName);
    }

    // ////////////////////////////////////////////////////////////////////////
    // 分割修正群の項目
    // ////////////////////////////////////////////////////////////////////////
    /**
     * 作成年月日を返す。
     * 
     * @param index no more than getDmSheetSubSize()
     */
    public String getCreateDate(int index) {
        // 分割修正群を得る。
        DMSheetSub sub = getDmSheetSub(index);
        // Every indexed accessor below goes through getDmSheetSub, which logs and returns null for
        // an index at or past the group count; getters then return a blank or a marker value, and
        // setters do nothing.
        if (sub == null) {
            return StringUtil.getSpaceStringHalf(4);
        }
        // The group's own value is returned as is.
        return sub.getCreateDate();
    }

    /**
     * 作成年月日を設定する。
     * 
     * @param index no more than getDmSheetSubSize()
     * @param createDate 作成年月日
     */
    public void setCreateDate(int index, String createDate) {
        // 分割修正群を得る
        DMSheetSub sub = getDmSheetSub(index);
        if (sub == null) {
            return;
        }
        sub.setCreateDate(createDate);
    }

    /**
     * 測量年月日を返す。
     * 
     * @param index no more than getDmSheetSubSize()
     */
    public String getSurveyDate(int index) {
        // 分割修正群を得る。
        DMSheetSub sub = getDmSheetSub(index);
        if (sub == null) {
            return StringUtil.getSpaceStringHalf(4);
        }
        return sub.getSurveyDate();
    }

    /**
     * 測量年月日を設定する。
     * 
     * @param index no more than getDmSheetSubSize()
     * @param surveyDate 測量年月日
     */
    public void setSurveyDate(int index, String surveyDate) {
        // 分割修正群を得る
        DMSheetSub sub = getDmSheetSub(index);
        if (sub == null) {
            return;
        }
        sub.setSurveyDate(surveyDate);
    }

    /**
     * コース数を返す
     * 
     * @param index no more than getDmSheetSubSize()
     */
    public int getCourseSize(int index) {
        // 分割修正群を得る。
        DMSheetSub sub = getDmSheetSub(index);
        if (sub == null) {
            // A missing group reports 0 courses.
            return 0;
        }
        return sub.getCourseSize();
    }

    /**
     * 入力装置名を返す。
     * 
     * @param index no more than getDmSheetSubSize()
     */
    public String getInputDevice(int index) {
        // 分割修正群を得る。
        DMSheetSub sub = getDmSheetSub(index);
        if (sub == null) {
            // Fifteen full-width spaces when the group is missing.
            return StringUtil.getSpaceStringFull(15);
        }
        return sub.getInputDevice();
    }

    /**
     * 入力装置名を設定する。
     * 
     * @param index no more than getDmSheetSubSize()
     * @param inputDevice
     *            入力装置名
     */
    public void setInputDevice(int index, String inputDevice) {
        // 分割修正群を得る
        DMSheetSub sub = getDmSheetSub(index);
        if (sub == null) {
            return;
        }
        sub.setInputDevice(inputDevice);
    }

    /**
     * 公共測量法区分を返す。
     * 
     * @param index no more than getDmSheetSubSize()
     */
    public String getPublicSurvey(int index) {
        // 分割修正群を得る。
        DMSheetSub sub = getDmSheetSub(index);
        if (sub == null) {
            // Fifteen full-width spaces when the group is missing, the same width as the input
            // device field.
            return StringUtil.getSpaceStringFull(15);
        }
        return sub.getPublicSurvey();
    }

    /**
     * 公共測量法区分を設定する。
     * 
     * @param index no more than getDmSheetSubSize()
     * @param publicSurvey
     *            公共測量法区分
     */
    public void setPublicSurvey(int index, String publicSurvey) {
        // 分割修正群を得る
        DMSheetSub sub = getDmSheetSub(index);
        if (sub == null) {
            return;
        }
        sub.setPublicSurvey(publicSurvey);
    }

    /**
     * 描画結果の記号認識情報何個描画するかを返す。
     * 
     * @param index no more than getDmSheetSubSize()
     */
    public int getResultRecog(int index) {
        // 分割修正群を得る。
        DMSheetSub sub = getDmSheetSub(index);
        if (sub == null) {
            // A missing group gives -1 here, whereas getCourseSize gives 0.
            return -1;
        }
        return sub.getResultRecog();
    }

    /**
     * 描画結果の記号認識情報何個描画するかを設定する。
     * 
     * @param index no more than getDmSheetSubSize()
     * @param countString
     *            描画結果の記号認識情報何個描画するか。 6桁半角数字
     */
    public void setResultRecog(int index, String countString) {
        // 分割修正群を得る
        DMSheetSub sub = getDmSheetSub(index);
        if (sub == null) {
            return;
        }
        // countString is passed on unchanged; any check of its six digits is left to the group.
        sub.setResultRecog(countString);
    }

    /**
     * 図郭の接合結果の記号認識情報何個描画するかを返す。
     * 
     * @param index no more than getDmSheetSubSize()
     */
    public int getSheetRecog(int index) {
        // 分割修正群を得る。
        DMSheetSub sub = getDmSheetSub(index);
        if (sub == null) {
            return -1;
        }
        return sub.getSheetRecog();
    }

    /**
     * 図郭の接合結果の記号認識情報何個描画するかを設定する。
     * 
     * @param index no more than getDmSheetSubSize()
     * @param countString
     *            図郭の接合結果の記号認識情報何個描画するか。 6桁半角数字
     */
    public void setSheetRecog(int index, String countString) {
        // 分割修正群を得る
        DMSheetSub sub = getDmSheetSub(index);
        if (sub == null) {
            return;
        }
        sub.setSheetRecog(countString);
    }

    /**
     * 変形版経緯線の位置情報何個描画するかを返す。 分割修正群が無い場合は-1が返る。
     * 
     * @param index no more than getDmSheetSubSize()
     */
    public int getTransRecog(int index) {
        // 分割修正群を得る。
        DMSheetSub sub = getDmSheetSub(index);
        if (sub == null) {
            return -1;
        }
        return sub.getTransRecog();
    }

    /**
     * 変形版経緯線の位置情報何個描画するかを設定する。
     * 
     * @param index no more than getDmSheetSubSize()
     * @param countString
     *            変形版経緯線の位置情報何個描画するか。 6桁半角数字
     */
    public void setTransRecog(int index, String countString) {
        // 分割修正群を得る
        DMSheetSub sub = getDmSheetSub(index);
        if (sub == null) {
            return;
        }
        sub.setTransRecog(countString);
    }

    /**
     * 折れ点補正の個数を返す。分割修正群が無い場合は-1が返る。
     * 
     * @param index no more than getDmSheetSubSize()
     */
    public int getCorrectCount(int index) {
        // 分割修正群を得る。
        DMSheetSub sub = getDmSheetSub(index);
        if (sub == null) {
            return -1;
        }
        return sub.getCorrectCount();
    }

    /**
     * 折れ点補正の個数を設定する。
     * 
     * @param index no more than getDmSheetSubSize()
     * @param correctCount
     *            折れ点補正の個数
     */
    public void setCorrectCount(int index, int correctCount) {
        // 分割修正群を得る
        DMSheetSub sub = getDmSheetSub(index);
        if (sub == null) {
            return;
        }
        sub.setCorrectCount(correctCount);
    }

    /**
     * 折れ点補正の情報を返す。
     */
    public String[] getCorrectString(int index) {
        // 分割修正群を得る。
        DMSheetSub sub = getDmSheetSub(index);
        if (sub == null) {
            // null, not an empty array, when the group is missing.
            return null;
        }
        return sub.getCorrectString();
    }

    /**
     * 折れ点補正の情報を設定する。
     */
    public void setCorrectString(int index, String[] information) {
        // 分割修正群を得る
        DMSheetSub sub = getDmSheetSub(index);
        if (sub == null) {
            return;
        }
        // The array is handed to the group as given.
        sub.setCorrectString(information);
    }

    /**
     * 作業機関を返す。
     * 
     * @param index no more than getDmSheetSubSize()
     */
    public String getWorkOrganization(int index) {
        // 分割修正群を得る。
        DMSheetSub sub = getDmSheetSub(index);
        if (sub == null) {
            // Twenty full-width spaces when the group is missing.
            return StringUtil.getSpaceStringFull(20);
        }
        return sub.getWorkOrganization();
    }

    /**
     * 作業機関を設定する。
     * 
     * @param index no more than getDmSheetSubSize()
     * @param organization
     *            作業機関
     */
    public void setWorkOrganization(int index, String organization) {
        // 分割修正群を得る
        DMSheetSub sub = getDmSheetSub(index);
        if (sub == null) {
            return;
        }
        sub.setWorkOrganization(organization);
    }

    /**
     * コース情報コースNo を返す。
     * 
     * @param index no more than getDmSheetSubSize()
     * @param course no more than getCoursesize(index)
     */
    public String getCourseNumber(int index, int course) {
        // Each course entry is read by column and length: number at 0 (4), date at 4 (4), scale at
        // 8 (5), photo count at 13 (1), start at 14 (4) and end at 18 (4), 22 columns in all.
        return this.getCourseInfo(index, course, 0, 4);
    }

    /**
     * コース情報撮影年月日を返す。
     * 
     * @param index no more than getDmSheetSubSize()
     * @param course no more than getCoursesize(index)
     */
    public String getCourseDate(int index, int course) {
        return this.getCourseInfo(index, course, 4, 4);
    }

    /**
     * コース情報 縮尺を返す。
     * 
     * @param index no more than getDmSheetSubSize()
     * @param course no more than getCoursesize(index)
     */
    public String getCourseScale(int index, int course) {
        return this.getCourseInfo(index, course, 8, 5);
    }

    /**
     * コース情報 撮影枚数を返す。
     * 
     * @param index no more than getDmSheetSubSize()
     * @param course no more than getCoursesize(index)
     */
    public String getCourseCount(int index, int course) {
        return this.getCourseInfo(index, course, 13, 1);
    }

    /**
     * コース情報 コース多角形の始点デジタイズ番号を返す。
     * 
     * @param index no more than getDmSheetSubSize()
     * @param course no more than getCoursesize(index)
     */
    public String getCourseInit(int index, int course) {
        return this.getCourseInfo(index, course, 14, 4);
    }

    /**
     * コース情報  コース多角形の終点デジタイズ番号を返す。
     * 
     * @param index no more than getDmSheetSubSize()
     * @param course no more than getCoursesize(index)
     */
    public String getCourseTerm(int index, int course) {
        return this.getCourseInfo(index, course, 18, 4);
    }

    /**
     * コース情報の指定桁位置の文字列を返す。
     * 
     * @param index no more than getDmSheetSubSize()
     * @param course no more than getCoursesize(index)
     * @param column 桁位置
     * @param length 文字列長
     */
    private String getCourseInfo(int index, int course, int column, int length) {
        // 分割修正群を得る。
        DMSheetSub sub = getDmSheetSub(index);
        if (sub == null) {
            // The blank has the requested length, for example five half-width spaces for the
            // scale; the course index is checked only by DMSheetSub.getCourseInfo.
            return StringUtil.getSpaceStringHalf(length);
        }
        return sub.getCourseInfo(course, column, length);
    }

    /**
     * コース情報コースNo を設定する。
     * 
     * @param index no more than getDmSheetSubSize()
     * @param course no more than getCoursesize(index)
     * @param courseNumber コースNo
     */
    public boolean setCourseNumber(int index, int course, String courseNumber) {
        // Uses the same column table as the getters; the group's boolean result is returned as is.
        return this.setCourseInfo(index, course, 0, 4, courseNumber);
    }

    /**
     * コース情報 撮影年月日を設定する。
     * 
     * @param index no more than getDmSheetSubSize()
     * @param course no more than getCoursesize(index)
     * @param courseDate 撮影年月日
     */
    public boolean setCourseDate(int index, int course, String courseDate) {
        return this.setCourseInfo(index, course, 4, 4, courseDate);
    }

    /**
     * コース情報 縮尺を設定する。
     * 
     * @param index no more than getDmSheetSubSize()
     * @param course no more than getCoursesize(index)
     * @param courseScale 縮尺
     */
    public boolean setCourseScale(int index, int course, String courseScale) {
        return this.setCourseInfo(index, course, 8, 5, courseScale);
    }

    /**
     * コース情報 撮影枚数を設定する。
     * 
     * @param index no more than getDmSheetSubSize()
     * @param course no more than getCoursesize(index)
     * @param courseCount 撮影枚数
     */
    public boolean setCourseCount(int index, int course, String courseCount) {
        return this.setCourseInfo(index, course, 13, 1, courseCount);
    }

    /**
     * コース情報 コース多角形の始点デジタイズ番号を設定する。
     * 
     * @param index no more than getDmSheetSubSize()
     * @param course no more than getCoursesize(index)
     * @param courseInit コース多角形の始点デジタイズ番号
     */
    public boolean setCourseInit(int index, int course, String courseInit) {
        return this.setCourseInfo(index, course, 14, 4, courseInit);
    }

    /**
     * コース情報 コース多角形の終点デジタイズ番号を設定する。
     * 
     * @param index no more than getDmSheetSubSize()
     * @param course no more than getCoursesize(index)
     * @param courseTerm コース多角形の終点デジタイズ番号
     */
    public boolean setCourseTerm(int index, int course, String courseTerm) {
        return this.setCourseInfo(index, course, 18, 4, courseTerm);
    }

    /**
     * コース情報の指定桁位置に文字列を設定する。
     * 
     * @param index no more than getDmSheetSubSize()
     * @param course no more than getCoursesize(index)
     * @param column 桁位置
     * @param length 文字列長
     * @param information 文字列情報
     */
    private boolean setCourseInfo(int index, int course, int column,
            int length, String information) {
        // 分割修正群を得る
        DMSheetSub sub = getDmSheetSub(index);
        if (sub == null) {
            // false for a missing group, so the caller can tell that nothing was written.
            return false;
        }
        return sub.setCourseInfo(course, column, length, information);
    }

    /**
     * コースを追加する。
     * 
     * @param index no more than getDmSheetSubSize()
     * @return 問題があれば、false
     */
    public boolean appendCourse(int index) {
        DMSheetSub sub = getDmSheetSub(index);
        if (sub == null) {
            return false;
        }
        // Whether the append works is decided by the group, and its result is passed back.
        return sub.appendCourse();
    }

    /**
     * コースを削除する。
     * 
     * @param index no more than getDmSheetSubSize()
     * @return 問題があれば、false
     */
    public boolean deleteCourse(int index) {
        DMSheetSub sub = getDmSheetSub(index);
        if (sub == null) {
            return false;
        }
        // Same as appendCourse: the chosen group decides, and a missing group gives false.
        return sub.deleteCourse();
    }

    // ////////////////////////////////////////////////////////////////////////
    // 図郭座標の変更
    // ////////////////////////////////////////////////////////////////////////
    /**
     * 図郭座標レコードBなどの図郭座標を変更する。
     *
     * @param rect 図郭座標
     * @param level 図紙縮尺分母 
     */
    void changeSheetRect(Rect2d rect, int level) {
        byte[] record;
        // No size check: arrayListAbc must hold records A and B, because get throws for an index
        // that does not exist; the null checks only catch null entries.
        record = (byte[]) this.arrayListAbc.get(0);
        if (record == null) {
            return;
        }
        record = (byte[]) this.arrayListAbc.get(INDEX_B);
        if (record == null) {
            return;
        }

        // 四隅の座標を更新する。
        DMWriter.updateLineInt(record, 0, 7, (int) rect.minY); // 左下y
        DMWriter.updateLineInt(record, 7, 7, (int) rect.minX); // 左下x
        DMWriter.updateLineInt(record, 14, 7, (int) rect.maxY); // 右上y
        DMWriter.updateLineInt(record, 21, 7, (int) rect.maxX); // 右上x
        // The second set at bytes 47 to 74 is rewritten only when bytes 47 to 53 are not all
        // spaces (0x20), so a set blanked by changeCoord2(false) stays blank.
        if (record[47] != 0x20 || 
            record[48] != 0x20 || 
            record[49] != 0x20 || 
            record[50] != 0x20 || 
            record[51] != 0x20 || 
            record[52] != 0x20 || 
            record[53] != 0x20) {
            // The second set runs in the order maxY, minX, minY, maxX, the same order
            // changeCoord2(true) copies it in.
            DMWriter.updateLineInt(record, 47, 7, (int) rect.maxY); // 左上y
            DMWriter.updateLineInt(record, 54, 7, (int) rect.minX); // 左上x
            DMWriter.updateLineInt(record, 61, 7, (int) rect.minY); // 右下y
            DMWriter.updateLineInt(record, 68, 7, (int) rect.maxX); // 右下x
        }

        // 座標原点を更新する。
        // レコードEを後ろから走査して、最初に見つかったレコードEのみ更新する。
        int coordUnit = this.getCoordUnit();
        // Groups are scanned from last to first and only the last group that has a record E is
        // changed; earlier groups keep their old values.
        for (int index = this.arrayListSub.size() - 1; index >= 0; index--) {
            DMSheetSub sub = (DMSheetSub) this.arrayListSub.get(index);
            // Groups without a record E are skipped, so with none at all the loop ends without any
            // change.
            record = sub.referRecordE();
            if (record == null) {
                continue;
            }
            // factor turns metres into the unit's sub-metre steps: unit 1 uses 1000, unit 10 uses
            // 100, unit 999 uses 1, and any other unit uses 1000 for scales up to 1000 and 100
            // above that.
            int factor = 0;
            if (coordUnit == COORD_UNIT_001) {
                factor = 1000;
            }
            else if (coordUnit == COORD_UNIT_010) {
                factor = 100;
            }
            else if (coordUnit == COORD_UNIT_999) {
                factor = 1;
            }
            else {
                // Example: unit 0 with level 500 gives factor 1000, with level 2500 gives 100.
                if (level <= 1000) {
                    factor = 1000;
                }
                else {
                    factor = 100;
                }
            }

            // 座標の値（1m単位、絶対値）からこの単位への小数点以下の座標を分離する。
            int minx = (int) Math.abs(rect.minX * factor);
            int miny = (int) Math.abs(rect.minY * factor);
            int maxx = (int) Math.abs(rect.maxX * factor);
            int maxy = (int) Math.abs(rect.maxY * factor);
            // The remainder lies in 0 to factor - 1; with factor 1 it is always 0, so unit 999
            // writes zeros into every field.
            minx = minx % factor;
            miny = miny % factor;
            maxx = maxx % factor;
            maxy = maxy % factor;

            // 座標を更新する。足切りは行わない。
            // ※座標は負の値となる場合がある。
            DMWriter.updateLineInt(record, 40, 4, (rect.minY >= 0) ? miny
                    : -miny); // 左下y
            // With the minY write above, these fill eight 4-byte fields from 40 to 71 of record E:
            // minY's fraction at 40 and 64, minX's at 44 and 60, maxY's at 48 and 56, maxX's at 52
            // and 68.
            DMWriter.updateLineInt(record, 44, 4, (rect.minX >= 0) ? minx
                    : -minx); // 左下x
            DMWriter.updateLineInt(record, 48, 4, (rect.maxY >= 0) ? maxy
                    : -maxy); // 左上y
            DMWriter.updateLineInt(record, 52, 4, (rect.maxX >= 0) ? maxx
                    : -maxx); // 左上x
            DMWriter.updateLineInt(record, 56, 4, (rect.maxY >= 0) ? maxy
                    : -maxy); // 右上y
            DMWriter.updateLineInt(record, 60, 4, (rect.minX >= 0) ? minx
                    : -minx); // 右上x
            DMWriter.updateLineInt(record, 64, 4, (rect.minY >= 0) ? miny
                    : -miny); // 右下y
            DMWriter.updateLineInt(record, 68, 4, (rect.maxX >= 0) ? maxx
                    : -maxx); // 右下x

            // 一つでもあればそれで良いので、ループを抜ける
            break;
        }
    }

    /**
     * 図郭座標レコードBなどの図郭座標を変更する。
     *
     * @param rect 図郭座標
     * @param level 図紙縮尺分母(変更されていれば、変更後の値)
     * @param geometryClass 1から4の場合は図郭名設定文字の末尾にその数字を付加する。
     * それ以外の場合は変更しない。
     */
    void changeSheetRect(Rect2d rect, int level, int geometryClass) {
        byte[] record;
        // Record A must exist by index, as get is called without a size check; the rename below
        // reads and writes it.
        record = (byte[]) this.arrayListAbc.get(0); // 付帯レコード
        if (record == null) {
            return;
        }
        // Only geometry classes 1 to 4 rename the sheet; any other value has no branch and goes
        // straight to the coordinate update.
        switch (geometryClass) {
            case 1:
            case 2:
            case 3:
            case 4: {
                // 図面名を変更する。
                // 図面番号を取得する
                String sheetNumber = this.getSheetNumber(); // 8文字
                if (sheetNumber != null && sheetNumber.length() > 0) { 
                    // 末尾の空白をすべて削除する。
                    String withoutSpace = StringUtil.removeLastSpace(
                            sheetNumber);
                    if (withoutSpace != null && withoutSpace.length() > 0) {
                        // 図面番号の長さをチェックする
                        int length = withoutSpace.length();
                        // A number that already fills all 8 characters is left alone, since one
                        // more digit would not fit. Example: "AB12    " trims to "AB12", length 4,
                        // and class 2 makes "AB122", padded to "AB122   ".
                        if (length > 0 && length < 8) {
                            // 末尾に'1'から'4'の文字を追加する。
                            String sheetTita = withoutSpace + geometryClass;
                            // 8文字にして設定する。
                            String withSpace = StringUtil.appendSpaceHalf(
                                    sheetTita, 8);
                            // setSheetNumber checks the 8-byte length again before writing.
                            this.setSheetNumber(withSpace);
                            // 図面名を取得する
                            String sheetName = this.getSheetName(); // 20文字
                            Chk.wrt("DMSheetMain::changeSheetRect sheetName0=[" + sheetName + "]");

                            // The name is changed only when it equals the number written in
                            // full-width characters; any other name stays as it is.
                            if (sheetName != null && sheetName.length() > 0) {
                                // 末尾の空白をすべて削除する。
                                String nameWithoutSpace = StringUtil
                                        .removeLastFullSpace(sheetName);
                                Chk.wrt("DMSheetMain::changeSheetRect sheetName1=[" + nameWithoutSpace + "]");

                                // 図面名が図面番号の全角表記と一致するか判断する。
                                // 全角に変換する。
                                String sheetFull = StringUtil.getFullString(withoutSpace);
                                Chk.wrt("DMSheetMain::changeSheetRect sheetNumber1b=[" + sheetFull + "]");

                                // Example: number "AB12" and a name of full-width AB12 followed by
                                // full-width spaces match, so the name becomes full-width AB122
                                // padded to 10 full-width characters, the 20-byte field.
                                if (nameWithoutSpace.compareTo(sheetFull) == 0) {
                                    sheetFull = StringUtil.getFullString(sheetTita);
                                    // 20文字'　'にして設定する
                                    sheetFull = StringUtil.appendSpaceFull(sheetFull, 10);
                                    Chk.wrt("DMSheetMain::changeSheetRect sheetName3=[" + sheetFull + "]");

                                    this.setSheetName(sheetFull);
                                }
                            }
                        }
                    }
                }
                break;
            }
        }
        // The corner update below runs for every geometryClass, whether or not a rename happened.
        record = (byte[]) this.arrayListAbc.get(INDEX_B);
        if (record == null) {
            return;
        }

        // 四隅の座標を更新する。
        DMWriter.updateLineInt(record, 0, 7, (int) rect.minY); // 左下y
        DMWriter.updateLineInt(record, 7, 7, (int) rect.minX); // 左下x
        DMWriter.updateLineInt(record, 14, 7, (int) rect.maxY); // 右上y
        DMWriter.updateLineInt(record, 21, 7, (int) rect.maxX); // 右上x
        // Same rule as the two-argument form: the second set is refreshed only if bytes 47 to 53
        // are not all spaces.
        if (record[47] != 0x20 || 
            record[48] != 0x20 || 
            record[49] != 0x20 || 
            record[50] != 0x20 || 
            record[51] != 0x20 || 
            record[52] != 0x20 || 
            record[53] != 0x20) {
            DMWriter.updateLineInt(record, 47, 7, (int) rect.maxY); // 左上y
            DMWriter.updateLineInt(record, 54, 7, (int) rect.minX); // 左上x
            DMWriter.updateLineInt(record, 61, 7, (int) rect.minY); // 右下y
            DMWriter.updateLineInt(record, 68, 7, (int) rect.maxX); // 右下x
        }

        // 座標原点を更新する。
        // レコードEを持つすべての分割修正群について、0でない値のみ更新する。
        // 桁数を取得する。
        int coordUnit = this.getCoordUnit();
        // Unlike the two-argument form, every group with a record E is updated, first to last, not
        // just the last one.
        int number = this.arrayListSub.size();
        for (int i = 0; i < number; i++) {
            DMSheetSub sub = (DMSheetSub) this.arrayListSub.get(i);
            record = sub.referRecordE();
            if (record == null) {
                continue;
            }
            int factor = 0;
            if (coordUnit == COORD_UNIT_001) {
                factor = 1000;
            }
            else if (coordUnit == COORD_UNIT_010) {
                factor = 100;
            }
            else if (coordUnit == COORD_UNIT_999) {
                factor = 1;
            }
            else {
                // Same factor rule as the two-argument form; level here is the scale after any
                // change, so a scale change can switch the factor for units other than 1, 10 and
                // 999.
                if (level <= 1000) {
                    factor = 1000;
                }
                else {
                    factor = 100;
                }
            }

            // 座標の値（1m単位、絶対値）からこの単位への小数点以下の座標を分離する。
            int minx = (int) Math.abs(rect.minX * factor);
            int miny = (int) Math.abs(rect.minY * factor);
            int maxx = (int) Math.abs(rect.maxX * factor);
            int maxy = (int) Math.abs(rect.maxY * factor);
            minx = minx % factor;
            miny = miny % factor;
            maxx = maxx % factor;
            maxy = maxy % factor;

            // 座標を更新する。足切りは行わない。
            // ※座標は負の値となる場合がある。
            if (miny != 0) {
                // A zero fraction is not written, so a field keeps its previous value when the
                // corner lies on a whole unit, and with unit 999 no field of record E changes.
                // Example: minY = 200.0 leaves bytes 40 and 64 as they were, while minY = 200.25
                // with factor 1000 writes 250.
                DMWriter.updateLineInt(record, 40, 4, (rect.minY >= 0) ? miny
                        : -miny); // 左下y
            }
            if (minx != 0) {
                DMWriter.updateLineInt(record, 44, 4, (rect.minX >= 0) ? minx
                        : -minx); // 左下x
            }
            if (maxy != 0) {
                DMWriter.updateLineInt(record, 48, 4, (rect.maxY >= 0) ? maxy
                        : -maxy); // 左上y
            }
            if (maxx != 0) {
                DMWriter.updateLineInt(record, 52, 4, (rect.maxX >= 0) ? maxx
                        : -maxx); // 左上x
            }
            if (maxy != 0) {
                DMWriter.updateLineInt(record, 56, 4, (rect.maxY >= 0) ? maxy
                        : -maxy); // 右上y
            }
            if (minx != 0) {
                DMWriter.updateLineInt(record, 60, 4, (rect.minX >= 0) ? minx
                        : -minx); // 右上x
            }
            if (miny != 0) {
                DMWriter.updateLineInt(record, 64, 4, (rect.minY >= 0) ? miny
                        : -miny); // 右下y
            }
            if (maxx != 0) {
                DMWriter.updateLineInt(record, 68, 4, (rect.maxX >= 0) ? maxx
                        : -maxx); // 右下x
            }
        }
    }

    /**
     * 図郭座標レコードBの47桁目以降の座標を設定または消去する。
     * @param create 設定する場合は true、空白で消去する場合は false
     */
    public void changeCoord2(boolean create) {
        // Record B must exist by index, since get is called without a size check.
        byte[] record = (byte[]) this.arrayListAbc.get(INDEX_B);
        if (record == null) {
            return;
        }
        // create true copies the first set into the second in swapped order: maxY from 14 to 47,
        // minX from 7 to 54, minY from 0 to 61 and maxX from 21 to 68, matching the order
        // changeSheetRect writes.
        if (!create) {
            // Blanks bytes 47 through 75 with spaces (0x20); afterwards changeSheetRect sees bytes
            // 47 to 53 as spaces and leaves the second set blank.
            for (int index = 47; index <= 75; index++) {
                record[index] = (byte) 0x20;
            }
        }
        else {
            // 左上y
            System.arraycopy(record, 14, record, 47, 7);
            // 左上x
            System.arraycopy(record, 7, record, 54, 7);
            // 右下y
            System.arraycopy(record, 0, record, 61, 7);
            // 右下x
            System.arraycopy(record, 21, record, 68, 7);
        }
    }

    /**
     * 分割修正群を取得する。
     * 
     * @param rivise
     *            分割修正群の添字
     * @return DMSheetSubを返す。範囲外の場合は null
     */
    public DMSheetSub getDmSheetSub(int rivise) {
        // 修正群個数。
        int sizeSub = this.arrayListSub.size();
        // Only the upper bound is checked; a negative index reaches ArrayList.get and throws
        // IndexOutOfBoundsException, while an index at or past the size is logged and gives null.
        if (rivise < sizeSub) {
            return (DMSheetSub) this.arrayListSub.get(rivise);
        }

        ErrorLog.println("DMSheetMain::getDmSheetSub indexRivise=" + rivise +
                " sizeSub=" + sizeSub);
        return null;
    }

    /**
     * 修正群個数を返す。
     * 
     * @return 個数を返す。
     */
    public int getDmSheetSubSize() {
        // Also the exclusive upper bound for every index argument taken by the group accessors.
        return this.arrayListSub.size();
    }

    /**
     * 修正群の情報を表す配列を返す。
     * 
     * @return 修正群の情報を表す配列を返す。
     */
    public String[] getSubListInfo() {
        // 修正群個数。
        int sizeSub = this.arrayListSub.size();
        // null, not an empty array, when there are no groups.
        if (sizeSub == 0) {
            return null;
        }

        // 作成年月日,測量年月日,入力装置名,公測区分
        // の形式の文字列を格納する。

        String[] array = new String[sizeSub];
        for (int i = 0; i < sizeSub; i++) {
            DMSheetSub sub = (DMSheetSub) this.arrayListSub.get(i);
            // Each entry reads create date, survey date, input device and public survey separated
            // by ", "; a null field becomes an empty string so the separators stay in place, for
            // example "a, , c, d".
            array[i] = ((sub.getCreateDate() == null) ? "" : sub
                    .getCreateDate())
                    + ", "
                    + ((sub.getSurveyDate() == null) ? "" : sub.getSurveyDate())
                    + ", "
                    + ((sub.getInputDevice() == null) ? "" : sub
                            .getInputDevice())
                    + ", "
                    + ((sub.getPublicSurvey() == null) ? "" : sub
                            .getPublicSurvey());
        }
        return array;
    }

    /**
     * 修正群を追加する。 最終の修正群の複製を追加する。
     */
    public void appendDmSheetSub() {
        // 修正群個数。
        int sizeSub = this.arrayListSub.size();
        // At least one group is needed to copy from; with none nothing happens.
        if (sizeSub == 0) {
            return;
        }
        // 最終の修正群を参照して、クローンを挿入する。
        DMSheetSub sub = (DMSheetSub) this.arrayListSub.get(sizeSub - 1);
        // The new group starts from a clone of the last one. The modify count then becomes the old
        // group count: 2 groups grow to 3 and the count is set to 2.
        this.arrayListSub.add(sub.clone());

        // 修正回数を再設定する。
        this.setModifyCount(sizeSub);
    }

    /**
     * 修正群を削除する。
     * 最後の修正群のみを削除する。
     */
    public void deleteDmSheetSub() {
        // 修正群個数。1つは残さなければならない
        int sizeSub = this.arrayListSub.size();
        // This method never removes the last remaining group; with one or none it does nothing.
        if (sizeSub <= 1) {
            return;
        }
        // Only the last group is removed, then the modify count is set to the new count minus one:
        // 3 groups become 2 and the count becomes 1.
        this.arrayListSub.remove(sizeSub - 1);

        // 修正回数を再設定する。
        this.setModifyCount(sizeSub - 2);
    }

    /**
     * UTF-8の文字列をシフトJISに変換する。
     */
    void processFromUTF8ToShiftJIS() {
        Chk.wrt("DMRecordMain::processFromUTF8ToShiftJIS called");

        // Only the two text fields of record A are converted, the name at bytes 10 to 29 and the
        // title at 35 to 64; the numeric fields are left alone.
        if (this.arrayListAbc.size() > 0) {
            // 付帯レコード(首レコード)から得る。
            byte[] record = (byte[]) this.arrayListAbc.get(0);
            try {
                // The 20 bytes are decoded as UTF-8 and the text is handed to
                // DMWriter.updateLineSJIS for the same span, so the field is rewritten in place.
                String stringShiftJIS = new String(record, 10, 20, 
                        EncodingSet.ENCODING_UTF8);
                Chk.wrt("DMRecordMain::processFromUTF8ToShiftJIS (a)10" +
                        "- stringShiftJIS = [" + stringShiftJIS + "]");
                DMWriter.updateLineSJIS(record, 10, 20, stringShiftJIS);
            }
            catch (UnsupportedEncodingException ux) {
                ErrorLog.println("DMRecordMain::processFromUTF8ToShiftJIS" +
                                 " fail");
                // The failure is only logged, so the name keeps its old bytes and the method goes
                // on with the title.
                ux.printStackTrace();
            }
            // A separate try block, so a failure on the name does not skip the title.
            try {
                String stringShiftJIS = new String(record, 35, 30,
                        EncodingSet.ENCODING_UTF8);
                Chk.wrt("DMRecordMain::processFromUTF8ToShiftJIS (a)35" +
                       " stringShiftJIS = [" + stringShiftJIS + "]");
                DMWriter.updateLineSJIS(record, 35, 30, stringShiftJIS);
            }
            catch (UnsupportedEncodingException ux) {
                ErrorLog.println("DMRecordMain::processFromUTF8ToShiftJIS fail");
                ux.printStackTrace();
            }
        }
        int sizeSub = this.arrayListSub.size();
        // Each group converts its own records, whether or not record A exists.
        for (int i = 0; i < sizeSub; i++) {
            DMSheetSub sub = (DMSheetSub) this.arrayListSub.get(i);
            sub.processFromUTF8ToShiftJIS();
        }
    }
}
