/*
 * Holds everything for one DM file: raw index records, sheet records wrapped in DMSheetMain,
 * level-1 DMGroup objects owning the elements, and derived state such as map level, frame, unit
 * ratios and the data box. Most queries flatten the groups through getElementList and then filter
 * by type, dimension or class code, so results follow group order and leave out deleted elements.
 * The building constructors fill 84-byte records field by field with DMWriter and then call
 * setSheetFrame, which may rewrite the second sheet record. The send methods feed chosen elements
 * to processors such as TIN creation.
 */
package ixdefen.file.dm;

import java.awt.Graphics;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.nif.NIFData;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.Tky2JgdPar;
import ixdefen.geometry.TriPoint;
import ixdefen.j3d.loader.DMScene;
import ixdefen.tin.TINCreator;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.RoundNumber;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * DMファイル（数値地形図データファイル）一つ分のデータ。
 * インデックスレコード、図郭レコード（DMSheetMain）、グループ（DMGroup）と要素（DMElem）を保持する。
 * DMReader が読み込み、DMWriter が書き出す。
 */
public class DMData implements PointProcessable, Cloneable {

	/** 分類コードの数 */
	private static final int CLASS_CODE_COUNT = 10000;
	/** ランダムポイントの分類コード */
	private static final int CLASS_CODE_RANDOM_POINT = 7511;
	/** 標高値を表す注記の分類コード */
	private static final int CLASS_CODE_ELEVATION_ANNOTATION = 8173;
	/** 作業用の分類コード */
	private static final int CLASS_CODE_WORK = 9999;
	/** 標高未定義 */
	private static final double UNDEF_Z = -999.0;

	private String fullName;
	private String fileName;
	/**
	 * Set only by the file constructor; with isFromExtendDm it decides isJisCode, and when true
	 * getVersionInt gives the SIMA version without reading sheet records.
	 */
	private boolean isJspSimaDm;
	private boolean isFromExtendDm;
	private boolean isDmFileUTF8;

	// インデックスレコード(byte[] または String)
	private ArrayList indexRecordList = new ArrayList(10);
	// 図郭レコード
	private DMSheetMain dmSheetMain = new DMSheetMain(this);
	// 階層レベル1のグループ
	private ArrayList groupList = new ArrayList(50);

	/**
	 * Zero or less counts as unset, and getMapLevel then reads the level from the sheet records.
	 */
	private int mapLevel;
	/**
	 * Null until a constructor sets a frame or setDataRect3d derives one from the elements; while
	 * it is null the frame tests answer false or return early.
	 */
	private Rect2d sheetRect;
	// 座標値の単位からメートルへの換算比率
	private double coordRatioXY = 1.0;
	/**
	 * setSheetFrame sets it equal to the XY ratio; it decides the height decimals in
	 * createRoundNumber and is passed to TIN creation.
	 */
	private double coordRatioZ = 1.0;
	// 要素の範囲
	private Rect3d dataRect3d = new Rect3d();

	// 書き出しの形式
	private boolean contourIs3DRecord = true;
	/**
	 * Output-format flags kept for the writer; createForTin copies all four.
	 */
	private boolean pointHasCoordRecord = false;
	private boolean attributeValueSpace = true;
	private boolean typicalPointZero = true;

	// ベクトルマッピングでTIN上に置いた要素
	private ArrayList polyline1dList = new ArrayList(10);
	/**
	 * The getters hand out these lists themselves, so callers read and add to the live data; clone
	 * and clear1dData leave them empty.
	 */
	private ArrayList point1dList = new ArrayList(10);
	private ArrayList direction1dList = new ArrayList(10);
	private ArrayList annotation1dList = new ArrayList(10);

	/**
	 * Shared by reference with clones and TIN copies; draw2D hands it to each group.
	 */
	private DMColorTable dmColorTable;
	private DMScene dmScene;
	// チェック対象外か
	private boolean isNotCheckSubject = false;
	// 編集回数
	private int editCount = 0;
	// 2次元表示で図形（注記以外）と注記を描くか
	private boolean isShowFigure = true;
	/**
	 * draw2D also hides annotations when resolution is 1, whatever this flag says.
	 */
	private boolean isShowAnnotation = true;

	/**
	 * DMファイルから読み込むときのコンストラクタ
	 */
	public DMData(String fullName, String fileName, boolean isJspSimaDm, boolean isExtendDm, boolean isDmFileUTF8) {
		this.fullName = fullName;
		this.fileName = fileName;
		this.isJspSimaDm = isJspSimaDm;
		this.isFromExtendDm = isExtendDm;
		this.isDmFileUTF8 = isDmFileUTF8;
		// Extended DM data starts with contourIs3DRecord false; all other data starts with it
		// true.
		this.contourIs3DRecord = !isExtendDm;
	}

	/**
	 * 新しいDMを作成するときのコンストラクタ。図郭レコード(a)～(f)を作成する。
	 * @param isExtendDm 拡張DMか
	 * @param isMapLevel2500milli 地図情報レベル2500で座標値の単位をmmにするか
	 * @param isRecordLTRB 図郭座標の左上・右下を記録するか
	 * @param isRecordFraction 図郭座標の端数を記録するか
	 * @param courseCount 撮影コース数
	 */
	public DMData(boolean isExtendDm, String fullName, String fileName, String sheetNumber,
		String sheetName, int mapLevel, boolean isMapLevel2500milli, String titleName,
		Rect2d sheetRect, boolean isRecordLTRB, boolean isRecordFraction, String createDate,
		String surveyDate, int courseCount, String inputDevice, String publicNumber,
		int resultRecog, int sheetRecog, int transRecog, String workOrganization) {
		// The SIMA and UTF-8 flags are false, so full-width text is written in JIS exactly when
		// the data is not extended DM.
		this(fullName, fileName, false, isExtendDm, false);
		// Unit code from the level; for example level 2500 without the millimetre option gives 10,
		// and level 1000 gives 1.
		int coordUnit = getStandardCoordUnit(mapLevel, isMapLevel2500milli);
		boolean isJis = isJisCode();

		byte[] a = createSpaceRecord('M');
		// Record a: sheet number padded to 8 half-width columns at offset 2, sheet name in 20
		// bytes at 10, level in 5 digits at 30, and title in 30 bytes at 35.
		DMWriter.updateLineHalf(a, 2, 8, StringUtil.appendSpaceHalf(nullToEmpty(sheetNumber), 8));
		DMWriter.updateLineFull(a, 10, 20, nullToEmpty(sheetName), isJis);
		DMWriter.updateLineInt(a, 30, 5, mapLevel);
		DMWriter.updateLineFull(a, 35, 30, nullToEmpty(titleName), isJis);
		DMWriter.updateLineInt(a, 65, 2, 0);
		// Only extended DM gets the two single digits at columns 67 and 68.
		if (isExtendDm) {
			DMWriter.updateLineInt(a, 67, 1, 1);
			DMWriter.updateLineInt(a, 68, 1, 0);
		}

		byte[] b = createSpaceRecord(' ');
		// Record b holds the unit at offset 44; setSheetFrame later writes the frame coordinates
		// into this same record at index 1, so it must be added second.
		DMWriter.updateLineInt(b, 44, 3, coordUnit);

		byte[] c = createSpaceRecord(' ');

		// One extra record per started group of three courses, with negatives counted as zero: 4
		// courses give (4+2)/3 = 2 records, and 0 courses give none.
		int courseRecordCount = (Math.max(courseCount, 0) + 2) / 3;
		byte[] d = createSpaceRecord(' ');
		DMWriter.updateLineHalf(d, 0, 4, StringUtil.appendSpaceHalf(nullToEmpty(createDate), 4));
		DMWriter.updateLineHalf(d, 4, 4, StringUtil.appendSpaceHalf(nullToEmpty(surveyDate), 4));
		DMWriter.updateLineInt(d, 8, 1, Math.max(courseCount, 0));
		DMWriter.updateLineInt(d, 9, 1, courseRecordCount);
		DMWriter.updateLineFull(d, 10, 30, nullToEmpty(inputDevice), isJis);
		DMWriter.updateLineFull(d, 40, 30, nullToEmpty(publicNumber), isJis);
		DMWriter.updateLineInt(d, 70, 1, resultRecog);
		DMWriter.updateLineInt(d, 71, 1, sheetRecog);
		DMWriter.updateLineInt(d, 72, 1, transRecog);

		byte[] e = createSpaceRecord(' ');
		DMWriter.updateLineFull(e, 0, 40, nullToEmpty(workOrganization), isJis);

		// Records go in a fixed order, a, b, c, d and e, followed by the blank course records
		// counted above.
		dmSheetMain.addRecord(a, false);
		dmSheetMain.addRecord(b, false);
		dmSheetMain.addRecord(c, false);
		dmSheetMain.addRecord(d, false);
		dmSheetMain.addRecord(e, false);
		for (int i = 0; i < courseRecordCount; i++) {
			dmSheetMain.addRecord(createSpaceRecord(' '), false);
		}

		// Runs last because it needs record b in place when fractions are not recorded.
		setSheetFrame(sheetRect, mapLevel, coordUnit, isRecordFraction);
		if (isRecordLTRB) {
			dmSheetMain.changeCoord2(true);
		}
	}

	/**
	 * チェックリストなどをDMとして保存するときのコンストラクタ。
	 * インデックスレコードに平面直角座標系と使用分類コードを記録する。
	 * @param system 平面直角座標系
	 * @param scale 地図情報レベル
	 * @param code 分類コード
	 * @param description 計画機関名とタイトル名に記録する文字列
	 * @param sheetRect 図郭
	 */
	public DMData(int system, int scale, int code, String description, Rect2d sheetRect) {
		// All file flags are false, so this data counts as old DM and getVersionInt reads the
		// sheet records built below.
		this(null, null, false, false, false);
		String text = nullToEmpty(description);
		byte[] index = createSpaceRecord('I');
		// Index record: coordinate system in 2 digits at offset 2, description in 30 full-width
		// bytes at 4, then the fixed values 0, 0 and 1.
		DMWriter.updateLineInt(index, 2, 2, system);
		DMWriter.updateLineFull(index, 4, 30, text, true);
		DMWriter.updateLineInt(index, 34, 3, 0);
		DMWriter.updateLineInt(index, 37, 2, 0);
		DMWriter.updateLineInt(index, 39, 4, 1);
		indexRecordList.add(index);
		byte[] codeRecord = createSpaceRecord(' ');
		// The same class code fills both 4-digit fields, at offsets 0 and 4.
		DMWriter.updateLineInt(codeRecord, 0, 4, code);
		DMWriter.updateLineInt(codeRecord, 4, 4, code);
		// Bytes 8 to 16 become '0' first, so the '1' written next at byte 12 is the only one set
		// among them.
		for (int i = 8; i < 17; i++) {
			codeRecord[i] = '0';
		}
		// 使用データタイプは点
		codeRecord[12] = '1';
		codeRecord[18] = '3';
		indexRecordList.add(codeRecord);

		// Unit from the level without the millimetre option; for example scale 500 gives 1 and
		// scale 10000 gives 999.
		int coordUnit = getStandardCoordUnit(scale, false);
		byte[] a = createSpaceRecord('M');
		DMWriter.updateLineHalf(a, 2, 8, StringUtil.appendSpaceHalf("", 8));
		DMWriter.updateLineFull(a, 10, 20, "", true);
		DMWriter.updateLineInt(a, 30, 5, scale);
		DMWriter.updateLineFull(a, 35, 30, text, true);
		DMWriter.updateLineInt(a, 65, 2, 0);
		byte[] b = createSpaceRecord(' ');
		DMWriter.updateLineInt(b, 44, 3, coordUnit);
		byte[] d = createSpaceRecord(' ');
		DMWriter.updateLineInt(d, 8, 1, 0);
		DMWriter.updateLineInt(d, 9, 1, 0);
		dmSheetMain.addRecord(a, false);
		dmSheetMain.addRecord(b, false);
		dmSheetMain.addRecord(createSpaceRecord(' '), false);
		dmSheetMain.addRecord(d, false);
		dmSheetMain.addRecord(createSpaceRecord(' '), false);
		// A null or invalid frame becomes an all-zero rectangle, because setSheetFrame clones and
		// records whatever it gets.
		Rect2d rect = (sheetRect != null && sheetRect.isValid()) ? sheetRect : new Rect2d(0.0, 0.0, 0.0, 0.0);
		// Passing true sends the frame through DMSheetMain.changeSheetRect instead of the integer
		// columns of record b.
		setSheetFrame(rect, scale, coordUnit, true);
	}

	/** 空白で埋めた84バイトのレコードを作る */
	private static byte[] createSpaceRecord(char first) {
		// 84 space bytes with the record marker in byte 0; the char is narrowed to its low 8 bits.
		byte[] record = new byte[84];
		for (int i = 0; i < record.length; i++) {
			record[i] = ' ';
		}
		record[0] = (byte) first;
		return record;
	}

	private static String nullToEmpty(String string) {
		return string == null ? "" : string;
	}

	/** 地図情報レベルの標準の座標値の単位(1:mm, 10:cm, 999:m) */
	private static int getStandardCoordUnit(int mapLevel, boolean isMapLevel2500milli) {
		// Thresholds are inclusive: level 500 or 1000 gives 1, 2500 gives 1 or 10, 5000 gives 10,
		// and anything above 5000 gives 999.
		if (mapLevel <= 1000) {
			return 1;
		}
		if (mapLevel <= 2500) {
			return isMapLevel2500milli ? 1 : 10;
		}
		if (mapLevel <= 5000) {
			return 10;
		}
		return 999;
	}

	/** 座標値の単位からメートルへの換算比率 */
	private static double getCoordRatio(int coordUnit) {
		// Any code other than 1 or 10, 999 included, counts as metres.
		switch (coordUnit) {
		case 1:
			return 0.001;
		case 10:
			return 0.01;
		default:
			return 1.0;
		}
	}

	/** 図郭、地図情報レベル、座標値の単位を設定し図郭レコードに記録する */
	private void setSheetFrame(Rect2d rect, int level, int coordUnit, boolean isRecordFraction) {
		this.mapLevel = level;
		this.coordRatioXY = getCoordRatio(coordUnit);
		this.coordRatioZ = this.coordRatioXY;
		this.sheetRect = (Rect2d) rect.clone();
		// Fraction mode is left to DMSheetMain. Otherwise the frame goes into record index 1
		// truncated toward zero, in the order minY, minX, maxY, maxX at offsets 0, 7, 14 and 21,
		// so 1234.9 is written as 1234.
		if (isRecordFraction) {
			dmSheetMain.changeSheetRect(this.sheetRect, level);
		} else {
			// Needs at least two sheet records; both building constructors add them before calling
			// this.
			byte[] b = (byte[]) dmSheetMain.getRecords()[1];
			DMWriter.updateLineInt(b, 0, 7, (int) rect.minY);
			DMWriter.updateLineInt(b, 7, 7, (int) rect.minX);
			DMWriter.updateLineInt(b, 14, 7, (int) rect.maxY);
			DMWriter.updateLineInt(b, 21, 7, (int) rect.maxX);
		}
	}

	/**
	 * 複製する。グループと要素は複製され、複製したデータを参照する。
	 */
	@Override
	public Object clone() {
		try {
			// super.clone copies fields shallowly; every mutable part the copy must own is
			// replaced below, while dmColorTable and strings stay shared.
			DMData copy = (DMData) super.clone();
			copy.indexRecordList = new ArrayList(indexRecordList.size());
			for (int i = 0; i < indexRecordList.size(); i++) {
				Object record = indexRecordList.get(i);
				// Byte records are copied so that edits to one data set's index records do not
				// show in the other; String records are immutable and stay shared.
				copy.indexRecordList.add(record instanceof byte[] ? ((byte[]) record).clone() : record);
			}
			copy.dmSheetMain = (DMSheetMain) dmSheetMain.clone();
			// The cloned sheet main and groups are pointed at the copy, so they report to it
			// rather than to this object.
			copy.dmSheetMain.setDmData(copy);
			copy.groupList = new ArrayList(groupList.size());
			for (int i = 0; i < groupList.size(); i++) {
				DMGroup group = (DMGroup) ((DMGroup) groupList.get(i)).clone();
				group.setDmData(copy);
				copy.groupList.add(group);
			}
			copy.sheetRect = sheetRect == null ? null : (Rect2d) sheetRect.clone();
			copy.dataRect3d = (Rect3d) dataRect3d.clone();
			copy.polyline1dList = new ArrayList(10);
			copy.point1dList = new ArrayList(10);
			copy.direction1dList = new ArrayList(10);
			copy.annotation1dList = new ArrayList(10);
			// The copy has no scene, empty TIN lists and an edit count of 0.
			copy.dmScene = null;
			copy.editCount = 0;
			return copy;
		} catch (CloneNotSupportedException e) {
			// Not reachable, since the class implements Cloneable.
			throw new InternalError();
		}
	}

	/**
	 * 保持しているデータを解放する
	 */
	public void delete() {
		// Groups release their own contents before the list is cleared; sheet records and frame
		// settings remain.
		for (int i = 0; i < groupList.size(); i++) {
			((DMGroup) groupList.get(i)).delete();
		}
		groupList.clear();
		indexRecordList.clear();
		clear1dData();
		dmScene = null;
	}

	//============================================================
	// ファイルとDMの種類
	//============================================================

	public final String getFullName() {
		return fullName;
	}

	public final String getFileName() {
		return fileName;
	}

	public final boolean isJspSimaDm() {
		return isJspSimaDm;
	}

	public final boolean isFromExtendDm() {
		return isFromExtendDm;
	}

	public final boolean isDmFileUTF8() {
		return isDmFileUTF8;
	}

	/**
	 * 全角の文字列をJISコードで記録するか（旧DM）。JSP・SIMA-DMと拡張DMはシフトJIS。
	 */
	public final boolean isJisCode() {
		return !isJspSimaDm && !isFromExtendDm;
	}

	/**
	 * DMのバージョン。JSP・SIMA-DMは9、図郭レコードが無ければ -1
	 */
	public int getVersionInt() {
		if (isJspSimaDm) {
			return DMInfo.DM_VERSIN_NUMBER_SIMA;
		}
		return dmSheetMain.getVersionInt();
	}

	//============================================================
	// インデックスレコードと図郭レコード
	//============================================================

	void addIndexRecord(byte[] record) {
		indexRecordList.add(record);
	}

	/** インデックスレコード。無ければ null */
	Object[] getIndexRecord() {
		// Gives null rather than an empty array when no index record exists.
		if (indexRecordList.isEmpty()) {
			return null;
		}
		return indexRecordList.toArray();
	}

	/**
	 * 図郭レコードを追加する
	 * @param isJapanToWorld 世界測地系変換についての図郭レコードの続きか
	 */
	void addSheetRecord(byte[] record, boolean isJapanToWorld) {
		dmSheetMain.addRecord(record, isJapanToWorld);
	}

	/** 図郭レコード(各要素は84バイトの配列) */
	Object[] getSheetRecord() {
		return dmSheetMain.getRecords();
	}

	public DMSheetMain getDmSheetMain() {
		return dmSheetMain;
	}

	public String getSheetNumber() {
		return dmSheetMain.getSheetNumber();
	}

	public void setSheetNumber(String sheetNumber) {
		dmSheetMain.setSheetNumber(sheetNumber);
	}

	public void setSheetName(String sheetName) {
		dmSheetMain.setSheetName(sheetName);
	}

	/** 隣接図郭識別番号(番目は1から8) */
	public String getNextSheet(int column) {
		return dmSheetMain.getNextSheet(column);
	}

	public void setNextSheet(int column, String sheetNumber) {
		dmSheetMain.setNextSheet(column, sheetNumber);
	}

	public int getMapLevel() {
		// Falls back to the sheet record only when no positive level is set and sheet records
		// exist; otherwise the field is returned, even if it is 0.
		if (mapLevel <= 0 && dmSheetMain.getRecords().length > 0) {
			return dmSheetMain.getMapLevel();
		}
		return mapLevel;
	}

	/**
	 * 地図情報レベルを設定する。図郭レコードの値と異なれば図郭レコードも書き換える。
	 */
	public void setMapLevel(int mapLevel) {
		this.mapLevel = mapLevel;
		// The record is changed only for a positive level that differs from it, so setting 0
		// clears the field and leaves the record alone.
		if (mapLevel > 0 && dmSheetMain.getRecords().length > 0 && dmSheetMain.getMapLevel() != mapLevel) {
			dmSheetMain.setMapLevel(mapLevel);
		}
	}

	/** 地図情報レベルを変更する */
	public void changeMapLevel(int mapLevel) {
		setMapLevel(mapLevel);
	}

	/** 主曲線の間隔 */
	public int getContourStepMain() {
		return DMInfo.getContourStepMain(getMapLevel());
	}

	public Rect2d getSheetRect() {
		return sheetRect;
	}

	public void setSheetRect(Rect2d rect) {
		sheetRect = rect == null ? null : (Rect2d) rect.clone();
	}

	/** 図郭を変更し、図郭レコードの図郭座標を書き換える */
	public void changeSheetRect(Rect2d rect) {
		sheetRect = (Rect2d) rect.clone();
		// The frame coordinates live in the second sheet record, so with fewer records only the
		// field changes.
		if (dmSheetMain.getRecords().length >= 2) {
			dmSheetMain.changeSheetRect(sheetRect, getMapLevel());
		}
	}

	/**
	 * 図郭を変更し、図郭レコードの図郭座標を書き換える
	 * @param geometryClass 1から4なら図郭識別番号の末尾にその数字を付ける
	 */
	public void changeSheetRect(Rect2d rect, int geometryClass) {
		sheetRect = (Rect2d) rect.clone();
		if (dmSheetMain.getRecords().length >= 2) {
			dmSheetMain.changeSheetRect(sheetRect, getMapLevel(), geometryClass);
		}
	}

	public double getCoordRatioXY() {
		return coordRatioXY;
	}

	public void setCoordRatioXY(double coordRatioXY) {
		this.coordRatioXY = coordRatioXY;
	}

	public double getCoordRatioZ() {
		return coordRatioZ;
	}

	public void setCoordRatioZ(double coordRatioZ) {
		this.coordRatioZ = coordRatioZ;
	}

	/** 座標値の単位(1:mm, 10:cm, 999:m)。図郭レコードが無ければ換算比率から求める */
	public int getCoordUnit() {
		// The record's unit wins when positive; otherwise it is derived from the ratio, so 0.001
		// gives 1, 0.01 gives 10 and 0.5 gives 999.
		int coordUnit = dmSheetMain.getCoordUnit();
		if (coordUnit > 0) {
			return coordUnit;
		}
		if (coordRatioXY <= 0.001) {
			return 1;
		}
		return coordRatioXY <= 0.01 ? 10 : 999;
	}

	public void setCoordUnit(int coordUnit) {
		dmSheetMain.setCoordUnit(coordUnit);
	}

	/** 座標値の単位[m] */
	public double getCoordUnitMeter() {
		switch (dmSheetMain.getCoordUnit()) {
		case 1:
			return 0.001;
		case 10:
			return 0.01;
		case 999:
			return 1.0;
		default:
			// Unknown or missing unit codes fall back to the stored XY ratio.
			return coordRatioXY;
		}
	}

	/** 座標の端数処理の単位[m] */
	public double getDecimalPlace() {
		return getCoordUnitMeter();
	}

	/** 座標値の単位に合わせて丸める小数点以下の桁数 */
	public RoundNumber createRoundNumber() {
		int placeXy = decimalPlaceOf(getCoordUnitMeter());
		int placeZ = decimalPlaceOf(coordRatioZ);
		// XY digits follow the unit in the sheet record and Z digits the height ratio; a cm unit
		// with a Z ratio of 0.01 gives 2, 2 and 2.
		return new RoundNumber(placeXy, placeXy, placeZ);
	}

	private static int decimalPlaceOf(double unit) {
		if (unit <= 0) {
			return 3;
		}
		// The negative base-10 logarithm of the unit, rounded and never below 0: 0.001 gives 3,
		// 0.01 gives 2, 1 and 10 give 0, and a unit of 0 or less gives 3.
		return Math.max(0, (int) Math.round(-Math.log10(unit)));
	}

	public boolean getContourIs3DRecord() {
		return contourIs3DRecord;
	}

	void setContourIs3DRecord(boolean contourIs3DRecord) {
		this.contourIs3DRecord = contourIs3DRecord;
	}

	public boolean getPointHasCoordRecord() {
		return pointHasCoordRecord;
	}

	void setPointHasCoordRecord(boolean pointHasCoordRecord) {
		this.pointHasCoordRecord = pointHasCoordRecord;
	}

	public boolean getAttributeValueSpace() {
		return attributeValueSpace;
	}

	void setAttributeValueSpace(boolean attributeValueSpace) {
		this.attributeValueSpace = attributeValueSpace;
	}

	public boolean getTypicalPointZero() {
		return typicalPointZero;
	}

	void setTypicalPointZero(boolean typicalPointZero) {
		this.typicalPointZero = typicalPointZero;
	}

	public DMColorTable getDmColorTable() {
		return dmColorTable;
	}

	public void setDmColorTable(DMColorTable dmColorTable) {
		this.dmColorTable = dmColorTable;
	}

	public DMScene getDmScene() {
		return dmScene;
	}

	public void setDmScene(DMScene dmScene) {
		this.dmScene = dmScene;
	}

	public boolean isNotCheckSubject() {
		return isNotCheckSubject;
	}

	public void setNotCheckSubject(boolean isNotCheckSubject) {
		this.isNotCheckSubject = isNotCheckSubject;
	}

	//============================================================
	// 編集回数
	//============================================================

	public void incrementEditCount() {
		editCount++;
	}

	void decrementEditCount() {
		// There is no lower bound, so more decrements than increments leave a negative count.
		editCount--;
	}

	public void resetEditCount() {
		editCount = 0;
	}

	public int getEditCount() {
		return editCount;
	}

	//============================================================
	// グループ
	//============================================================

	public void addGroup1(DMGroup group) {
		groupList.add(group);
	}

	final Object[] getGroupArrayShallow() {
		return groupList.toArray();
	}

	/** 階層レベル1のグループ。無ければ null */
	public DMGroup[] getDmGroupArrayShallow() {
		// Gives null rather than an empty array when there are no groups.
		if (groupList.isEmpty()) {
			return null;
		}
		DMGroup[] array = new DMGroup[groupList.size()];
		return (DMGroup[]) groupList.toArray(array);
	}

	/** すべてのグループを list に追加する */
	public void getGroupListDeep(ArrayList list) {
		for (int i = 0; i < groupList.size(); i++) {
			((DMGroup) groupList.get(i)).getGroupListDeep(list);
		}
	}

	/** 最初のグループの数値地形情報区分。グループが無ければ 0 */
	public int getFirstDigitalKind() {
		if (groupList.isEmpty()) {
			return 0;
		}
		String kind = ((DMGroup) groupList.get(0)).getDigitalKindString();
		// Only the first level-1 group is consulted; text that StringUtil rejects as an integer
		// gives 0, the same as having no group.
		if (!StringUtil.isIntegerNumberWithSpace(kind)) {
			return 0;
		}
		return StringUtil.parseInt(kind);
	}

	/** 要素を直接保持しているグループ。無ければ null */
	public DMGroup searchGroup2FromElement(DMElem dmElem) {
		ArrayList list = new ArrayList(groupList.size() * 2);
		getGroupListDeep(list);
		// Scans the flattened groups from the end, so when several report the element, the one
		// listed last is returned.
		for (int i = list.size() - 1; i >= 0; i--) {
			DMGroup group = (DMGroup) list.get(i);
			if (group.hasElement(dmElem)) {
				return group;
			}
		}
		return null;
	}

	/** 要素を保持している階層レベル1のグループ。無ければ null */
	public DMGroup searchDmGroupByElem(DMElem dmElem) {
		// Returns the level-1 group whose subtree holds the element, rebuilding that subtree list
		// for each group.
		for (int i = 0; i < groupList.size(); i++) {
			DMGroup group = (DMGroup) groupList.get(i);
			ArrayList list = new ArrayList(10);
			group.getGroupListDeep(list);
			for (int j = 0; j < list.size(); j++) {
				if (((DMGroup) list.get(j)).hasElement(dmElem)) {
					return group;
				}
			}
		}
		return null;
	}

	/**
	 * 要素を分類コードに合うグループに追加する。グループが無ければ作る。
	 * @param dateGet 新しく作るグループのデータ取得年月
	 * @param digitalKind 新しく作るグループの数値地形情報区分
	 */
	public boolean addElement(DMElem dmElem, String dateGet, int digitalKind) {
		// The element goes to the first level-1 group whose class code equals the group code
		// DMInfo derives from the element's class code; the method always returns true.
		int groupCode = DMInfo.getGroupCode(dmElem.getClassCode());
		for (int i = 0; i < groupList.size(); i++) {
			DMGroup group = (DMGroup) groupList.get(i);
			if (group.getClassCode() == groupCode) {
				group.addElement(dmElem);
				return true;
			}
		}
		// A new group is appended at the end, so group order follows first use until
		// sortByGroupCode is called.
		DMGroup group = new DMGroup(groupCode, 1, dateGet, digitalKind, this);
		group.addElement(dmElem);
		groupList.add(group);
		return true;
	}

	/**
	 * addAfterElement を保持しているグループに要素を追加する
	 * @return 追加できれば true
	 */
	public boolean addElement(DMElem dmElem, DMElem addAfterElement) {
		for (int i = 0; i < groupList.size(); i++) {
			// The first group that accepts the element wins; false means no group holds
			// addAfterElement.
			if (((DMGroup) groupList.get(i)).addElement(dmElem, addAfterElement)) {
				return true;
			}
		}
		return false;
	}

	/** ランダムポイント(7511)の点として追加する */
	@Override
	public void addPoint(Point3d point, Object source) {
		// A height above -999 makes a 3D point, while -999 or lower gives a 2D point storing -999;
		// the digital kind is taken from the first group.
		boolean is3D = point.z > UNDEF_Z;
		DMPoint dmPoint = new DMPoint(CLASS_CODE_RANDOM_POINT, point.x, point.y, is3D ? point.z : UNDEF_Z, is3D, this);
		addElement(dmPoint, null, getFirstDigitalKind());
	}

	/** 面(E1)・線(E2)を追加する */
	public DMPolyline addPolyline(boolean isPolygon, int classCode, int figureKind, int preciseKind0,
		int preciseKind1, int hiddenKind, String dateGet, int count, double[] x, double[] y, double[] z,
		boolean is3D) {
		double[] zz = new double[count];
		for (int i = 0; i < count; i++) {
			// Heights always go into a new array. A 2D line or a null z gives all -999, and is3D
			// with a null z gives a 3D element whose heights are all -999.
			zz[i] = (is3D && z != null) ? z[i] : UNDEF_Z;
		}
		// The representative point is the first vertex, or the origin when count is 0.
		double typicalX = count > 0 ? x[0] : 0.0;
		double typicalY = count > 0 ? y[0] : 0.0;
		DMPolyline dmPolyline = new DMPolyline(isPolygon, classCode, figureKind, preciseKind0, preciseKind1,
			hiddenKind, dateGet, count, x, y, zz, typicalX, typicalY, is3D, this);
		addElement(dmPolyline, dateGet, getFirstDigitalKind());
		return dmPolyline;
	}

	/** 点(E5)を追加する */
	public DMPoint addPoint(int classCode, int figureKind, int preciseKind0, int preciseKind1, String dateGet,
		double x, double y, double z, boolean is3D, ixdefen.geometry.Polyline2d[] symbol) {
		DMPoint dmPoint = new DMPoint(classCode, figureKind, preciseKind0, preciseKind1, dateGet, x, y,
			is3D ? z : UNDEF_Z, is3D, symbol, this);
		addElement(dmPoint, dateGet, getFirstDigitalKind());
		return dmPoint;
	}

	/** 方向(E6)を追加する */
	public DMDirection addDirection(int classCode, int figureKind, int preciseKind0, int preciseKind1,
		int hiddenKind, String dateGet, double x1, double y1, double z1, double x2, double y2, double z2,
		boolean is3D, ixdefen.geometry.Polyline2d[] symbol) {
		DMDirection dmDirection = new DMDirection(classCode, figureKind, preciseKind0, preciseKind1, hiddenKind,
			dateGet, x1, y1, is3D ? z1 : UNDEF_Z, x2, y2, is3D ? z2 : UNDEF_Z, is3D, symbol, this);
		addElement(dmDirection, dateGet, getFirstDigitalKind());
		return dmDirection;
	}

	/** 円(E3)を追加する */
	public DMArc addCircle(int classCode, int figureKind, int preciseKind0, int preciseKind1, int hiddenKind,
		String dateGet, double x, double y, double z, double radius) {
		// Circles take z as given and use zero start and end angles.
		DMArc dmArc = new DMArc(true, classCode, figureKind, preciseKind0, preciseKind1, hiddenKind, dateGet,
			x, y, z, radius, 0.0, 0.0, this);
		addElement(dmArc, dateGet, getFirstDigitalKind());
		return dmArc;
	}

	/**
	 * 円弧(E4)を追加する
	 * @param startAngle 始角[rad]
	 * @param endAngle 終角[rad]
	 */
	public DMArc addArc(int classCode, int figureKind, int preciseKind0, int preciseKind1, int hiddenKind,
		String dateGet, double x, double y, double z, double radius, double startAngle, double endAngle) {
		DMArc dmArc = new DMArc(false, classCode, figureKind, preciseKind0, preciseKind1, hiddenKind, dateGet,
			x, y, z, radius, startAngle, endAngle, this);
		addElement(dmArc, dateGet, getFirstDigitalKind());
		return dmArc;
	}

	/**
	 * 注記(E7)を追加する
	 * @param isSjis 注記文字列をシフトJISで記録するか(拡張DM)
	 * @param realHeight 図面長[m]
	 */
	public DMAnnotation addAnnotation(boolean isSjis, int classCode, int preciseKind0, int preciseKind1,
		String dateGet, double x, double y, double z, int angleDegree, int textHeight, int textSpace,
		int lineSize, double realHeight, String text, boolean isVertical, boolean is3D) {
		DMAnnotation dmAnnotation = new DMAnnotation(isSjis, classCode, preciseKind0, preciseKind1, dateGet,
			x, y, is3D ? z : UNDEF_Z, angleDegree, textHeight, textSpace, lineSize, realHeight, text,
			isVertical, is3D, this);
		addElement(dmAnnotation, dateGet, getFirstDigitalKind());
		return dmAnnotation;
	}

	/** 別のDMの要素をすべてこのデータへ移す */
	public void moveAllElement(DMData from) {
		// A null source or this same object is ignored, since moving into itself would empty its
		// own groups.
		if (from == null || from == this) {
			return;
		}
		for (int i = 0; i < from.groupList.size(); i++) {
			DMGroup group = (DMGroup) from.groupList.get(i);
			ArrayList list = new ArrayList(100);
			group.getElements(list);
			int digitalKind = group.getDigitalKindInt();
			for (int j = 0; j < list.size(); j++) {
				DMElem dmElem = (DMElem) list.get(j);
				// Each element is pointed at this data before it is added; the source group's date
				// and digital kind are used if a matching group must be created here. The source
				// group is emptied afterwards.
				dmElem.setDmData(this);
				addElement(dmElem, group.getDateGet(), digitalKind);
			}
			group.clearAllElement();
		}
	}

	/** グループの分類コードに合わない要素を合うグループへ移す */
	public void moveToProperGroup() {
		// Works on a snapshot, so groups appended to groupList while moving are not visited in
		// this pass.
		Object[] groups = groupList.toArray();
		for (int i = 0; i < groups.length; i++) {
			((DMGroup) groups[i]).moveToProperGroupShallow(this);
		}
	}

	/** 各グループの要素を分類コード順に並べる */
	public void sortByClassCode() {
		for (int i = 0; i < groupList.size(); i++) {
			((DMGroup) groupList.get(i)).sortByClassCode();
		}
	}

	/** グループをグループコード順に並べる */
	public void sortByGroupCode() {
		DMGroup.sortByGroupCode(groupList);
	}

	/** 削除フラグの立った要素を取り除く */
	public void removeDeleted() {
		for (int i = 0; i < groupList.size(); i++) {
			((DMGroup) groupList.get(i)).removeDeleted();
		}
	}

	/** すべての要素の削除フラグを設定する */
	public void setDeleted(boolean isDeleted) {
		for (int i = 0; i < groupList.size(); i++) {
			((DMGroup) groupList.get(i)).setDeleted(isDeleted);
		}
	}

	/** 注記と属性を2次元にする */
	void setAnnotation2D() {
		for (int i = 0; i < groupList.size(); i++) {
			((DMGroup) groupList.get(i)).setAnnotation2D();
		}
	}

	//============================================================
	// 要素の取得
	//============================================================

	/** 削除されていない要素を list に追加する */
	public void getElements(ArrayList list) {
		for (int i = 0; i < groupList.size(); i++) {
			((DMGroup) groupList.get(i)).getElements(list);
		}
	}

	private ArrayList getElementList() {
		// Builds a fresh list on every call, so each query below walks all the groups again.
		ArrayList list = new ArrayList(1000);
		getElements(list);
		return list;
	}

	public boolean hasElement() {
		for (int i = 0; i < groupList.size(); i++) {
			if (((DMGroup) groupList.get(i)).hasElement()) {
				return true;
			}
		}
		return false;
	}

	public boolean hasElement(int classCode) {
		for (int i = 0; i < groupList.size(); i++) {
			if (((DMGroup) groupList.get(i)).hasElement(classCode)) {
				return true;
			}
		}
		return false;
	}

	/** 削除されていない要素の数 */
	public int getElementCount() {
		int count = 0;
		for (int i = 0; i < groupList.size(); i++) {
			count += ((DMGroup) groupList.get(i)).getElementCount();
		}
		return count;
	}

	/** 削除されていない要素の配列(要素が無ければ長さ0) */
	public Object[] getElementArray() {
		return getElementList().toArray();
	}

	/** 削除されていない要素の配列。無ければ null */
	public DMElem[] getDmElemArray() {
		return (DMElem[]) toTypedArray(getElementList(), DMElem.class);
	}

	/** 要素のオブジェクトそのものの配列。無ければ null */
	public DMElem[] getDmElemArrayShallow() {
		return getDmElemArray();
	}

	/** 分類コードが classCode の要素の配列。無ければ null */
	public DMElem[] getDmElemArray(int classCode) {
		ArrayList list = new ArrayList(100);
		for (int i = 0; i < groupList.size(); i++) {
			((DMGroup) groupList.get(i)).getElements(classCode, list);
		}
		return (DMElem[]) toTypedArray(list, DMElem.class);
	}

	/** 最初の要素。無ければ null */
	public DMElem getDmElemFirst() {
		ArrayList list = getElementList();
		return list.isEmpty() ? null : (DMElem) list.get(0);
	}

	/**
	 * 型が type の要素のリスト
	 * @param dimension 0:すべて 2:2次元のみ 3:3次元のみ
	 */
	private ArrayList getList(Class type, int dimension) {
		ArrayList all = getElementList();
		ArrayList list = new ArrayList(all.size());
		for (int i = 0; i < all.size(); i++) {
			DMElem dmElem = (DMElem) all.get(i);
			// Dimension 2 drops 3D elements and 3 drops 2D ones; any other value, not only 0,
			// keeps all of them.
			if (!type.isInstance(dmElem)) {
				continue;
			}
			if ((dimension == 2 && dmElem.is3D()) || (dimension == 3 && !dmElem.is3D())) {
				continue;
			}
			list.add(dmElem);
		}
		return list;
	}

	private static Object[] toTypedArray(ArrayList list, Class type) {
		if (list.isEmpty()) {
			return null;
		}
		// Reflection builds an array of the requested element type, so a caller's cast such as to
		// DMPolyline[] succeeds; an empty list gives null.
		Object[] array = (Object[]) java.lang.reflect.Array.newInstance(type, list.size());
		return list.toArray(array);
	}

	public ArrayList getPolylineList() {
		return getList(DMPolyline.class, 0);
	}

	public ArrayList getPolyline2dList() {
		return getList(DMPolyline.class, 2);
	}

	public ArrayList getPolyline3dList() {
		return getList(DMPolyline.class, 3);
	}

	/**
	 * Unlike the typed variants, this returns an empty array, not null, when there is nothing.
	 */
	public Object[] getPolylineArray() {
		return getPolylineList().toArray();
	}

	public DMPolyline[] getDmPolylineArray() {
		return (DMPolyline[]) toTypedArray(getPolylineList(), DMPolyline.class);
	}

	/** @param only3D 3次元の面・線だけか */
	public DMPolyline[] getDmPolylineArray(boolean only3D) {
		return (DMPolyline[]) toTypedArray(getList(DMPolyline.class, only3D ? 3 : 0), DMPolyline.class);
	}

	public DMPolyline[] getDmPolylineArray(int classCode) {
		return getDmPolylineArray(classCode, false);
	}

	public DMPolyline[] getDmPolylineArray(int classCode, boolean only3D) {
		ArrayList list = getList(DMPolyline.class, only3D ? 3 : 0);
		ArrayList result = new ArrayList(list.size());
		for (int i = 0; i < list.size(); i++) {
			if (((DMElem) list.get(i)).getClassCode() == classCode) {
				result.add(list.get(i));
			}
		}
		return (DMPolyline[]) toTypedArray(result, DMPolyline.class);
	}

	public ArrayList getPointList() {
		return getList(DMPoint.class, 0);
	}

	public ArrayList getPoint2dList() {
		return getList(DMPoint.class, 2);
	}

	public ArrayList getPoint3dList() {
		return getList(DMPoint.class, 3);
	}

	public Object[] getPointArray() {
		return getPointList().toArray();
	}

	public DMPoint[] getDmPointArray() {
		return (DMPoint[]) toTypedArray(getPointList(), DMPoint.class);
	}

	public DMPoint[] getDmPointArray(int classCode) {
		ArrayList list = getPointList();
		ArrayList result = new ArrayList(list.size());
		for (int i = 0; i < list.size(); i++) {
			if (((DMElem) list.get(i)).getClassCode() == classCode) {
				result.add(list.get(i));
			}
		}
		return (DMPoint[]) toTypedArray(result, DMPoint.class);
	}

	/** 点(E5)と方向(E6)の配列。無ければ null */
	public Object[] getPointAndDirectionArray() {
		ArrayList list = getPointList();
		// Points come first, then directions; when both are empty the result is null.
		list.addAll(getDirectionList());
		return list.isEmpty() ? null : list.toArray();
	}

	public ArrayList getDirectionList() {
		return getList(DMDirection.class, 0);
	}

	public ArrayList getDirection3dList() {
		return getList(DMDirection.class, 3);
	}

	public DMDirection[] getDmDirectionArray() {
		return (DMDirection[]) toTypedArray(getDirectionList(), DMDirection.class);
	}

	public ArrayList getAnnotation2dList() {
		return getList(DMAnnotation.class, 2);
	}

	/** 注記の配列(注記が無ければ長さ0) */
	public Object[] getAnnotationArray() {
		return getList(DMAnnotation.class, 0).toArray();
	}

	public DMAnnotation[] getDmAnnotationArray() {
		return (DMAnnotation[]) toTypedArray(getList(DMAnnotation.class, 0), DMAnnotation.class);
	}

	public ArrayList getArcList() {
		return getList(DMArc.class, 0);
	}

	/** 点・方向・注記・属性・円・円弧の配列(無ければ長さ0) */
	public Object[] getTupleArray() {
		return getList(DMTuple.class, 0).toArray();
	}

	public DMTuple[] getDmTupleArray() {
		return (DMTuple[]) toTypedArray(getList(DMTuple.class, 0), DMTuple.class);
	}

	public DMGridElem[] getDmGridElemArray() {
		return (DMGridElem[]) toTypedArray(getList(DMGridElem.class, 0), DMGridElem.class);
	}

	/** 分類コードが classCode の最後の点。classCode が 0 なら分類コードを問わない */
	public DMPoint referLastPoint(int classCode) {
		return (DMPoint) referLast(getPointList(), classCode);
	}

	/** 分類コードが classCode の最後の面・線。classCode が 0 なら分類コードを問わない */
	public DMPolyline referLastPolyline(int classCode) {
		return (DMPolyline) referLast(getPolylineList(), classCode);
	}

	private static Object referLast(ArrayList list, int classCode) {
		// Searches from the end, so the element listed last wins; class code 0 matches any
		// element.
		for (int i = list.size() - 1; i >= 0; i--) {
			DMElem dmElem = (DMElem) list.get(i);
			if (classCode == 0 || dmElem.getClassCode() == classCode) {
				return dmElem;
			}
		}
		return null;
	}

	/** 分類コード9999・間断区分9の要素だけか */
	public boolean is_9999_9() {
		ArrayList list = getElementList();
		// An empty data set answers false rather than true.
		if (list.isEmpty()) {
			return false;
		}
		for (int i = 0; i < list.size(); i++) {
			DMElem dmElem = (DMElem) list.get(i);
			if (dmElem.getClassCode() != CLASS_CODE_WORK || dmElem.getHiddenKind() != 9) {
				return false;
			}
		}
		return true;
	}

	//============================================================
	// TIN上の要素(ベクトルマッピング)
	//============================================================

	public void addPolylineOnTin(DMPolyline dmPolyline) {
		polyline1dList.add(dmPolyline);
	}

	public void addPointOnTin(DMPoint dmPoint) {
		point1dList.add(dmPoint);
	}

	public void addDirectionOnTin(DMDirection dmDirection) {
		direction1dList.add(dmDirection);
	}

	public void addAnnotationOnTin(DMAnnotation dmAnnotation) {
		annotation1dList.add(dmAnnotation);
	}

	public ArrayList getPolyline1dList() {
		return polyline1dList;
	}

	public ArrayList getPoint1dList() {
		return point1dList;
	}

	public ArrayList getDirection1dList() {
		return direction1dList;
	}

	public ArrayList getAnnotation1dList() {
		return annotation1dList;
	}

	/** TIN上に置いた要素を捨てる */
	public void clear1dData() {
		polyline1dList.clear();
		point1dList.clear();
		direction1dList.clear();
		annotation1dList.clear();
	}

	//============================================================
	// 分類コードごとの要素数(配列の添字が分類コード)
	//============================================================

	private static void count(int[] count, int classCode) {
		// Ignores a null array and any code outside it, so callers can pass null for tallies they
		// do not need; with an array of 10000 entries, code 10000 is skipped.
		if (count != null && classCode >= 0 && classCode < count.length) {
			count[classCode]++;
		}
	}

	/** 要素を 2次元・3次元(標高未定義)・3次元(標高あり) に分けて数える */
	private static void count3(DMElem dmElem, int[] count2D, int[] count3DUndef, int[] count3DValid) {
		int classCode = dmElem.getClassCode();
		// 2D elements go to the first tally, and 3D ones are split by whether their elevation is
		// undefined.
		if (!dmElem.is3D()) {
			count(count2D, classCode);
		} else if (isUndefElevation(dmElem)) {
			count(count3DUndef, classCode);
		} else {
			count(count3DValid, classCode);
		}
	}

	private static boolean isUndefElevation(DMElem dmElem) {
		if (dmElem instanceof DMPolyline) {
			return ((DMPolyline) dmElem).isUndefElevation();
		}
		if (dmElem instanceof DMTuple) {
			return ((DMTuple) dmElem).isUndefElevation();
		}
		// Element types other than polylines and tuples count as having a defined elevation.
		return false;
	}

	/** 削除された要素も含めた要素のリスト */
	private ArrayList getElementListWithDeleted() {
		ArrayList list = new ArrayList(1000);
		for (int i = 0; i < groupList.size(); i++) {
			// Unlike getElementList, this reads every group of each subtree directly through
			// getAllElementArray, so deleted elements are included.
			DMGroup[] groups = getGroupsDeep((DMGroup) groupList.get(i));
			for (int j = 0; j < groups.length; j++) {
				Object[] array = groups[j].getAllElementArray();
				for (int k = 0; k < array.length; k++) {
					list.add(array[k]);
				}
			}
		}
		return list;
	}

	private static DMGroup[] getGroupsDeep(DMGroup group) {
		ArrayList list = new ArrayList(10);
		group.getGroupListDeep(list);
		return (DMGroup[]) list.toArray(new DMGroup[list.size()]);
	}

	private ArrayList getCountList(boolean notDeleted) {
		return notDeleted ? getElementList() : getElementListWithDeleted();
	}

	/** 面(E1)・線(E2)の数 */
	public void getClassCodeCountPolyline(int[] count) {
		ArrayList list = getPolylineList();
		for (int i = 0; i < list.size(); i++) {
			count(count, ((DMElem) list.get(i)).getClassCode());
		}
	}

	/**
	 * 面・線の数を2次元と3次元に分けて数える
	 * @param notDeleted 削除された要素を数えないか
	 * @param with9999 分類コード9999も数えるか
	 */
	public void getClassCodeCountPolyline(int[] count2D, int[] count3D, boolean notDeleted, boolean with9999) {
		ArrayList list = getCountList(notDeleted);
		for (int i = 0; i < list.size(); i++) {
			DMElem dmElem = (DMElem) list.get(i);
			if (!(dmElem instanceof DMPolyline)) {
				continue;
			}
			// Elements with class code 9999 are skipped unless with9999 is set.
			if (!with9999 && dmElem.getClassCode() == CLASS_CODE_WORK) {
				continue;
			}
			count(dmElem.is3D() ? count3D : count2D, dmElem.getClassCode());
		}
	}

	/** 面・線の数を 2次元・3次元(標高未定義)・3次元(標高あり) に分けて数える */
	public void getClassCodeCountPolyline(int[] count2D, int[] count3DUndef, int[] count3DValid) {
		ArrayList list = getPolylineList();
		for (int i = 0; i < list.size(); i++) {
			count3((DMElem) list.get(i), count2D, count3DUndef, count3DValid);
		}
	}

	/** 面・線の数と、そのうち間断区分が0でないものの数 */
	public void getClassCodeCountPolylineHidden(int[] count, int[] countHidden) {
		ArrayList list = getPolylineList();
		for (int i = 0; i < list.size(); i++) {
			DMElem dmElem = (DMElem) list.get(i);
			count(count, dmElem.getClassCode());
			if (dmElem.getHiddenKind() != 0) {
				count(countHidden, dmElem.getClassCode());
			}
		}
	}

	/**
	 * 3次元の面・線・点・方向の数
	 * @param notDeleted 削除された要素を数えないか
	 * @param with2D 2次元の面・線・点・方向も数えるか
	 */
	public void getClassCodeCount3D(int[] count, boolean notDeleted, boolean with2D) {
		ArrayList list = getCountList(notDeleted);
		for (int i = 0; i < list.size(); i++) {
			DMElem dmElem = (DMElem) list.get(i);
			if ((dmElem instanceof DMPolyline || dmElem instanceof DMPoint || dmElem instanceof DMDirection)
				&& (with2D || dmElem.is3D())) {
				count(count, dmElem.getClassCode());
			}
		}
	}

	/** 標高値として使える分類コード8173の注記の数 */
	public int getClassCodeCount8173() {
		int count = 0;
		ArrayList list = getList(DMAnnotation.class, 0);
		// One Point3d is reused because only the boolean from getCoord3D is needed.
		Point3d point = new Point3d();
		for (int i = 0; i < list.size(); i++) {
			DMAnnotation dmAnnotation = (DMAnnotation) list.get(i);
			if (dmAnnotation.getClassCode() == CLASS_CODE_ELEVATION_ANNOTATION && dmAnnotation.getCoord3D(point)) {
				count++;
			}
		}
		return count;
	}

	/** 面(E1)の数 */
	public void getClassCodeCountPolygon(int[] count) {
		countRecordType(count, DMElem.RECORD_TYPE_POLYGON);
	}

	/** 線(E2)の数 */
	public void getClassCodeCountE2(int[] count) {
		countRecordType(count, DMElem.RECORD_TYPE_POLYLINE);
	}

	private void countRecordType(int[] count, int recordType) {
		ArrayList list = getElementList();
		for (int i = 0; i < list.size(); i++) {
			DMElem dmElem = (DMElem) list.get(i);
			if (dmElem.getRecordType() == recordType) {
				count(count, dmElem.getClassCode());
			}
		}
	}

	/** 図形区分が11か12の面・線の数 */
	public void getClassCodeCountFigureKind1112(int[] count) {
		ArrayList list = getPolylineList();
		for (int i = 0; i < list.size(); i++) {
			DMElem dmElem = (DMElem) list.get(i);
			int figureKind = dmElem.getFigureKind();
			if (figureKind == DMInfo.FIGURE_KIND_11 || figureKind == DMInfo.FIGURE_KIND_12) {
				count(count, dmElem.getClassCode());
			}
		}
	}

	/** 点(E5)の数 */
	public void getClassCodeCountPoint(int[] count) {
		ArrayList list = getPointList();
		for (int i = 0; i < list.size(); i++) {
			count(count, ((DMElem) list.get(i)).getClassCode());
		}
	}

	/**
	 * 点(E5)の数を2次元と3次元に分けて数える
	 * @param notDeleted 削除された要素を数えないか
	 */
	public void getClassCodeCountPoint(int[] count2D, int[] count3D, boolean notDeleted) {
		countType2D3D(DMPoint.class, count2D, count3D, notDeleted);
	}

	/** 点(E5)の数を 2次元・3次元(標高未定義)・3次元(標高あり) に分けて数える。配列は null でもよい */
	public void getClassCodeCountPoint(int[] count2D, int[] count3DUndef, int[] count3DValid) {
		ArrayList list = getPointList();
		for (int i = 0; i < list.size(); i++) {
			count3((DMElem) list.get(i), count2D, count3DUndef, count3DValid);
		}
	}

	private void countType2D3D(Class type, int[] count2D, int[] count3D, boolean notDeleted) {
		ArrayList list = getCountList(notDeleted);
		for (int i = 0; i < list.size(); i++) {
			DMElem dmElem = (DMElem) list.get(i);
			if (type.isInstance(dmElem)) {
				count(dmElem.is3D() ? count3D : count2D, dmElem.getClassCode());
			}
		}
	}

	/** 方向(E6)の数を2次元と3次元に分けて数える */
	public void getClassCodeCountDirection(int[] count2D, int[] count3D) {
		countType2D3D(DMDirection.class, count2D, count3D, true);
	}

	/** 円(E3)・円弧(E4)の数を2次元と3次元に分けて数える */
	public void getClassCodeCountArc(int[] count2D, int[] count3D, boolean notDeleted) {
		countType2D3D(DMArc.class, count2D, count3D, notDeleted);
	}

	/** 注記(E7)の数 */
	public void getClassCodeCountAnnotation(int[] count) {
		// The same array serves both dimensions, so 2D and 3D are tallied together.
		countType2D3D(DMAnnotation.class, count, count, true);
	}

	/** 注記(E7)の数を2次元と3次元に分けて数える */
	public void getClassCodeCountAnnotation(int[] count2D, int[] count3D) {
		countType2D3D(DMAnnotation.class, count2D, count3D, true);
	}

	/** 要素の数 */
	public void getClassCodeCountElem(int[] count) {
		countType2D3D(DMElem.class, count, count, true);
	}

	/** 要素の数を2次元と3次元に分けて数える */
	public void getClassCodeCountElem(int[] count2D, int[] count3D) {
		countType2D3D(DMElem.class, count2D, count3D, true);
	}

	/** 要素の数を 2次元・3次元(標高未定義)・3次元(標高あり) に分けて数える */
	public void getClassCodeCountElem(int[] count2D, int[] count3DUndef, int[] count3DValid) {
		ArrayList list = getElementList();
		for (int i = 0; i < list.size(); i++) {
			count3((DMElem) list.get(i), count2D, count3DUndef, count3DValid);
		}
	}

	/**
	 * 精度管理表用の数
	 * @param count 要素の数
	 * @param countAnnotation 注記の数
	 */
	public void getClassCodeCountForTable(int[] count, int[] countAnnotation) {
		ArrayList list = getElementList();
		for (int i = 0; i < list.size(); i++) {
			DMElem dmElem = (DMElem) list.get(i);
			count(count, dmElem.getClassCode());
			if (dmElem instanceof DMAnnotation) {
				count(countAnnotation, dmElem.getClassCode());
			}
		}
	}

	/**
	 * 頂点の数。面・線は頂点数、円・円弧は近似ポリラインの頂点数、ほかは1と数える。
	 * @param only3D 3次元の要素だけか
	 */
	public int getVertexCount(boolean only3D) {
		// A circle or arc counts as many vertices as its approximating polyline; points,
		// directions and annotations count one each.
		ArrayList list = getElementList();
		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			DMElem dmElem = (DMElem) list.get(i);
			if (only3D && !dmElem.is3D()) {
				continue;
			}
			if (dmElem instanceof DMPolyline) {
				count += ((DMPolyline) dmElem).getCount();
			} else if (dmElem instanceof DMArc) {
				count += ((DMArc) dmElem).getApproxPolyline().size();
			} else {
				count++;
			}
		}
		return count;
	}

	/** 要素数を出力する(確認用) */
	public void dumpCount(PrintStream out) {
		int[] count = new int[DMElem.RECORD_TYPE_COUNT];
		ArrayList list = getElementList();
		for (int i = 0; i < list.size(); i++) {
			int recordType = ((DMElem) list.get(i)).getRecordType();
			// Record types outside the tally are ignored, and index 0 is never printed.
			if (recordType >= 0 && recordType < count.length) {
				count[recordType]++;
			}
		}
		out.println("DMData " + fileName + " 要素数=" + list.size());
		for (int i = 1; i < count.length; i++) {
			out.println(" " + DMElem.getRecordTypeName(i) + "=" + count[i]);
		}
	}

	//============================================================
	// 範囲
	//============================================================

	/** 要素の範囲 */
	public Rect3d getBoundingBox() {
		return dataRect3d;
	}

	/** 要素の範囲を計算しなおす。図郭が無ければ要素の範囲を図郭とする */
	public void setDataRect3d() {
		// Builds a fresh box and replaces the old one, so the box can shrink after deletions.
		Rect3d rect = new Rect3d();
		ArrayList list = getElementList();
		Rect2d arcRect = new Rect2d();
		for (int i = 0; i < list.size(); i++) {
			DMElem dmElem = (DMElem) list.get(i);
			if (dmElem instanceof DMPolyline) {
				DMPolyline dmPolyline = (DMPolyline) dmElem;
				rect.expand(dmPolyline.getCount(), dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ(), true);
			} else if (dmElem instanceof DMArc) {
				((DMArc) dmElem).getRectangle(arcRect);
				rect.expand(arcRect);
				// Arcs add their plan rectangle, plus their height placed at the rectangle's
				// lower-left corner.
				rect.expand(arcRect.minX, arcRect.minY, ((DMArc) dmElem).getCoordZ(), true);
			} else if (dmElem instanceof DMTuple) {
				DMTuple dmTuple = (DMTuple) dmElem;
				rect.expand(dmTuple.getCoordX(), dmTuple.getCoordY(), dmTuple.getCoordZ(), true);
			}
		}
		// An existing frame is never replaced; only a missing one is filled from the element box.
		if (sheetRect == null) {
			if (rect.isValidXY()) {
				sheetRect = new Rect2d(rect.minX, rect.minY, rect.maxX, rect.maxY);
			}
		}
		dataRect3d = rect;
	}

	/** 要素の範囲を点(x,y)まで広げる */
	public void expandDataRect3d(double x, double y) {
		dataRect3d.expand(x, y);
	}

	/** 要素の平面の範囲(面・線・円・円弧・点など) */
	public Rect2d getBounding2D() {
		Rect2d rect = new Rect2d();
		for (int i = 0; i < groupList.size(); i++) {
			((DMGroup) groupList.get(i)).getBounding2D(rect);
		}
		return rect;
	}

	/** 面・線・点・方向の平面の範囲 */
	public Rect2d getBoundingE1E2E5E6() {
		Rect2d rect = new Rect2d();
		for (int i = 0; i < groupList.size(); i++) {
			((DMGroup) groupList.get(i)).getBoundingE1E2E5E6(rect);
		}
		return rect;
	}

	//============================================================
	// 図郭線
	//============================================================

	/** 点(x,y)が図郭線上にあるか */
	private boolean isOnFrame(double x, double y) {
		if (sheetRect == null) {
			return false;
		}
		// A point is on the frame when one coordinate equals a frame side and the other lies
		// within the frame widened by the map tolerance; with frame 0..100, (100,50) is on it and
		// (100,150) is not.
		boolean onX = Geom2d.isSame(x, sheetRect.minX) || Geom2d.isSame(x, sheetRect.maxX);
		boolean onY = Geom2d.isSame(y, sheetRect.minY) || Geom2d.isSame(y, sheetRect.maxY);
		boolean insideX = sheetRect.minX - Geom2d.getMapTolerance099() <= x && x <= sheetRect.maxX + Geom2d.getMapTolerance099();
		boolean insideY = sheetRect.minY - Geom2d.getMapTolerance099() <= y && y <= sheetRect.maxY + Geom2d.getMapTolerance099();
		return (onX && insideY) || (onY && insideX);
	}

	/** 始点と終点が図郭線上にある、閉じていない面・線か */
	public boolean isOnSheetRect(DMPolyline dmPolyline) {
		int n = dmPolyline.getCount();
		// Fewer than two vertices, or a closed shape, never counts.
		if (n < 2 || dmPolyline.isClosed2D()) {
			return false;
		}
		double[] x = dmPolyline.getX();
		double[] y = dmPolyline.getY();
		return isOnFrame(x[0], y[0]) && isOnFrame(x[n - 1], y[n - 1]);
	}

	/** 始点と終点が図郭線上にある円弧か */
	public boolean isOnSheetRect(DMArc dmArc) {
		double[] x = dmArc.getPointX();
		double[] y = dmArc.getPointY();
		// Uses the first and third of the arc's points.
		return isOnFrame(x[0], y[0]) && isOnFrame(x[2], y[2]);
	}

	/** 図郭線を反時計回りにたどった、左下隅からの長さ */
	private double getFramePosition(double x, double y) {
		double w = sheetRect.maxX - sheetRect.minX;
		double h = sheetRect.maxY - sheetRect.minY;
		// The bottom edge is tested first, so a corner gets the smaller position. With a 100 by 50
		// frame from the origin, (30,0) gives 30, (100,20) 120, (40,50) 210 and (0,10) 290, of a
		// 300 perimeter.
		if (Geom2d.isSame(y, sheetRect.minY)) {
			return x - sheetRect.minX;
		}
		if (Geom2d.isSame(x, sheetRect.maxX)) {
			return w + (y - sheetRect.minY);
		}
		if (Geom2d.isSame(y, sheetRect.maxY)) {
			return w + h + (sheetRect.maxX - x);
		}
		return w + h + w + (sheetRect.maxY - y);
	}

	/**
	 * 図郭線で切れている面を、図郭線をたどって閉じたポリゴン。
	 * 図郭線を時計回りと反時計回りにたどるうち、面積の小さい方を返す。閉じられなければ null
	 */
	public Polyline3d getPolygonOnSheet(DMPolyline dmPolyline) {
		if (!isOnSheetRect(dmPolyline)) {
			return null;
		}
		Polyline3d ccw = closeAlongFrame(dmPolyline, true);
		Polyline3d cw = closeAlongFrame(dmPolyline, false);
		// Both directions are built, and a tie goes to the counterclockwise one.
		return Math.abs(ccw.getArea2D()) <= Math.abs(cw.getArea2D()) ? ccw : cw;
	}

	private Polyline3d closeAlongFrame(DMPolyline dmPolyline, boolean counterClockwise) {
		int n = dmPolyline.getCount();
		double[] x = dmPolyline.getX();
		double[] y = dmPolyline.getY();
		double[] z = dmPolyline.getZ();
		Polyline3d polygon = new Polyline3d(n + 6);
		for (int i = 0; i < n; i++) {
			polygon.add(x[i], y[i], z[i]);
		}
		double w = sheetRect.maxX - sheetRect.minX;
		double h = sheetRect.maxY - sheetRect.minY;
		double perimeter = 2 * (w + h);
		double[] cornerX = {sheetRect.minX, sheetRect.maxX, sheetRect.maxX, sheetRect.minX};
		double[] cornerY = {sheetRect.minY, sheetRect.minY, sheetRect.maxY, sheetRect.maxY};
		double[] cornerT = {0.0, w, w + h, w + h + w};
		double tEnd = getFramePosition(x[n - 1], y[n - 1]);
		double tStart = getFramePosition(x[0], y[0]);
		// 終点から始点まで図郭線をたどり、途中の隅を加える
		double length = counterClockwise ? tStart - tEnd : tEnd - tStart;
		// length, the way from the end vertex back to the start along the frame, is wrapped into
		// the perimeter when negative.
		if (length < 0) {
			length += perimeter;
		}
		for (int k = 0; k < 4; k++) {
			int corner = counterClockwise ? k : 3 - k;
			// A corner is added when it lies strictly before the start on the way; a distance of 0
			// wraps to the full perimeter, so a corner exactly at the end vertex is left out.
			// Example on the frame above, going counterclockwise from end 120 to start 30: length
			// is 210, so corners at 150, 250 and 0 (30, 130 and 180 away) are added, and the one
			// at 100 (280 away) is not.
			double d = counterClockwise ? cornerT[corner] - tEnd : tEnd - cornerT[corner];
			if (d <= 0) {
				d += perimeter;
			}
			if (d < length) {
				// Corners take the end vertex's height.
				polygon.add(cornerX[corner], cornerY[corner], z[n - 1]);
			}
		}
		// Corners were added in index order rather than in order along the way, so they are sorted
		// before the start vertex closes the ring.
		sortCornersAlongFrame(polygon, n, tEnd, counterClockwise, perimeter);
		polygon.add(x[0], y[0], z[0]);
		return polygon;
	}

	/** 加えた隅を終点からの距離の順に並べる */
	private void sortCornersAlongFrame(Polyline3d polygon, int start, double tEnd, boolean counterClockwise,
		double perimeter) {
		int size = polygon.size();
		// Exchange sort over the appended corners only, from index start on, so the original
		// vertices keep their order; distances are recomputed for each comparison, which is cheap
		// for at most four corners.
		for (int i = start; i < size; i++) {
			for (int j = i + 1; j < size; j++) {
				double di = distanceAlongFrame(polygon.getX(i), polygon.getY(i), tEnd, counterClockwise, perimeter);
				double dj = distanceAlongFrame(polygon.getX(j), polygon.getY(j), tEnd, counterClockwise, perimeter);
				if (dj < di) {
					double xi = polygon.getX(i);
					double yi = polygon.getY(i);
					double zi = polygon.getZ(i);
					polygon.setXYZ(i, polygon.getX(j), polygon.getY(j), polygon.getZ(j));
					polygon.setXYZ(j, xi, yi, zi);
				}
			}
		}
	}

	private double distanceAlongFrame(double x, double y, double tEnd, boolean counterClockwise, double perimeter) {
		double t = getFramePosition(x, y);
		double d = counterClockwise ? t - tEnd : tEnd - t;
		// Same wrap as in closeAlongFrame, so a distance of 0 counts as a full perimeter.
		return d <= 0 ? d + perimeter : d;
	}

	/**
	 * 図郭線(角度 0:東 90:北 180:西 270:南)からの距離。外側が正。
	 */
	private double getDistanceFromEdge(int angle, double x, double y) {
		switch (angle) {
		case 0:
			// Positive outside: with maxX 100, x 103 gives 3 and x 97 gives -3.
			return x - sheetRect.maxX;
		case 90:
			return y - sheetRect.maxY;
		case 180:
			return sheetRect.minX - x;
		case 270:
			return sheetRect.minY - y;
		default:
			// An unknown angle is logged and answers infinity, so the callers' distance tests
			// reject every point.
			ErrorLog.println("DMData::getDistanceFromEdge angle=" + angle);
			return Double.POSITIVE_INFINITY;
		}
	}

	/** 点(x,y)が図郭線に沿う範囲にあるか */
	private boolean isAlongEdge(int angle, double x, double y, double margin) {
		if (angle == 0 || angle == 180) {
			return sheetRect.minY - margin <= y && y <= sheetRect.maxY + margin;
		}
		return sheetRect.minX - margin <= x && x <= sheetRect.maxX + margin;
	}

	/**
	 * 図郭線上にある面・線の頂点を集める。頂点と面・線を同じ順で points と polylines に加える。
	 * @param angle 図郭線(0:東 90:北 180:西 270:南)
	 * @param classCodes 対象の分類コード。null ならすべて
	 */
	public void getOnSheetPoint(int angle, boolean[] classCodes, ArrayList points, ArrayList polylines) {
		if (sheetRect == null) {
			return;
		}
		double tolerance = Geom2d.getMapTolerance099();
		ArrayList list = getPolylineList();
		for (int i = 0; i < list.size(); i++) {
			DMPolyline dmPolyline = (DMPolyline) list.get(i);
			if (!isSelected(classCodes, dmPolyline.getClassCode())) {
				continue;
			}
			int n = dmPolyline.getCount();
			// A closed line drops its repeated last vertex, so its start is not reported twice.
			if (n > 1 && dmPolyline.isClosed2D()) {
				n--;
			}
			double[] x = dmPolyline.getX();
			double[] y = dmPolyline.getY();
			double[] z = dmPolyline.getZ();
			for (int j = 0; j < n; j++) {
				if (Math.abs(getDistanceFromEdge(angle, x[j], y[j])) <= tolerance
					&& isAlongEdge(angle, x[j], y[j], tolerance)) {
					// Each matching vertex adds one pair, so one polyline can appear several times
					// in polylines, index-aligned with points.
					points.add(new Point3d(x[j], y[j], z[j]));
					polylines.add(dmPolyline);
				}
			}
		}
	}

	/**
	 * 図郭線の近くにある面・線の端点を集める。端点と面・線を同じ順で points と polylines に加える。
	 * @param includeOn 図郭線上の端点も含めるか
	 * @param angle 図郭線(0:東 90:北 180:西 270:南)
	 * @param distance 図郭線からの距離の上限
	 */
	public void getNearSheetPoint(boolean includeOn, int angle, boolean[] classCodes, double distance,
		ArrayList points, ArrayList polylines) {
		if (sheetRect == null) {
			return;
		}
		double tolerance = Geom2d.getMapTolerance099();
		ArrayList list = getPolylineList();
		for (int i = 0; i < list.size(); i++) {
			DMPolyline dmPolyline = (DMPolyline) list.get(i);
			if (!isSelected(classCodes, dmPolyline.getClassCode()) || dmPolyline.isClosed2D()) {
				continue;
			}
			int n = dmPolyline.getCount();
			double[] x = dmPolyline.getX();
			double[] y = dmPolyline.getY();
			double[] z = dmPolyline.getZ();
			// Only the two ends of open lines are tested; with a single vertex, both passes use
			// index 0 and add it twice.
			for (int end = 0; end < 2 && n > 0; end++) {
				int j = end == 0 ? 0 : n - 1;
				double d = Math.abs(getDistanceFromEdge(angle, x[j], y[j]));
				if (d > distance || !isAlongEdge(angle, x[j], y[j], distance)) {
					continue;
				}
				// Ends within tolerance count as on the frame and are dropped unless includeOn is
				// set.
				if (!includeOn && d <= tolerance) {
					continue;
				}
				points.add(new Point3d(x[j], y[j], z[j]));
				polylines.add(dmPolyline);
			}
		}
	}

	private static boolean isSelected(boolean[] classCodes, int classCode) {
		if (classCodes == null) {
			return true;
		}
		// Null selects everything, and codes outside the array are never selected.
		return classCode >= 0 && classCode < classCodes.length && classCodes[classCode];
	}

	//============================================================
	// 処理クラスへの送信
	//============================================================

	/**
	 * 2次元の面・線を送る
	 * @param ignore99 図形区分99を送らないか
	 * @param ignoreHidden 間断区分が0でないものを送らないか
	 */
	public void send2DPolylineToProcessor(PolylineProcessable processor, boolean[] classCodes, boolean ignore99,
		boolean ignoreHidden) {
		ArrayList list = getPolyline2dList();
		for (int i = 0; i < list.size(); i++) {
			DMPolyline dmPolyline = (DMPolyline) list.get(i);
			if (isSendTarget(dmPolyline, classCodes, ignore99, ignoreHidden)) {
				dmPolyline.sendPolylineToProcessor(processor);
			}
		}
	}

	private static boolean isSendTarget(DMElem dmElem, boolean[] classCodes, boolean ignore99, boolean ignoreHidden) {
		if (!isSelected(classCodes, dmElem.getClassCode())) {
			return false;
		}
		if (ignore99 && dmElem.getFigureKind() == DMInfo.FIGURE_KIND_99) {
			return false;
		}
		// A hidden kind other than 0 excludes the element only when ignoreHidden is set.
		return !(ignoreHidden && dmElem.getHiddenKind() != 0);
	}

	/** 3次元の面・線を送る */
	public void send3DPolylineToProcessor(PolylineProcessable processor) {
		ArrayList list = getPolyline3dList();
		for (int i = 0; i < list.size(); i++) {
			((DMPolyline) list.get(i)).sendPolylineToProcessor(processor);
		}
	}

	/**
	 * 3次元の面・線を送る
	 * @param onlyContour 等高線だけを送るか
	 */
	public void send3DPolylineToProcessor(PolylineProcessable processor, boolean onlyContour) {
		ArrayList list = getPolyline3dList();
		for (int i = 0; i < list.size(); i++) {
			DMPolyline dmPolyline = (DMPolyline) list.get(i);
			if (!onlyContour || dmPolyline.isContour()) {
				dmPolyline.sendPolylineToProcessor(processor);
			}
		}
	}

	/**
	 * 3次元の面・線を送る
	 * @param withOnFrame 図郭線に沿う面・線(すべての頂点が図郭線上)も送るか
	 * @param ignore99 図形区分99を送らないか
	 * @param ignoreHidden 間断区分が0でないものを送らないか
	 * @param region この範囲と交差するものだけを送る。null ならすべて
	 */
	public void send3DPolylineToProcessor(PolylineProcessable processor, boolean[] classCodes,
		boolean withOnFrame, boolean ignore99, boolean ignoreHidden, Rect2d region) {
		ArrayList list = getPolyline3dList();
		// One rectangle is reused for every line's extent.
		Rect2d rect = new Rect2d();
		for (int i = 0; i < list.size(); i++) {
			DMPolyline dmPolyline = (DMPolyline) list.get(i);
			if (!isSendTarget(dmPolyline, classCodes, ignore99, ignoreHidden)) {
				continue;
			}
			if (!withOnFrame && isAlongFrame(dmPolyline)) {
				continue;
			}
			if (region != null) {
				dmPolyline.getRectangle(rect);
				if (!region.isIntersect(rect)) {
					continue;
				}
			}
			dmPolyline.sendPolylineToProcessor(processor);
		}
	}

	/** すべての頂点が図郭線上にあるか */
	private boolean isAlongFrame(DMPolyline dmPolyline) {
		int n = dmPolyline.getCount();
		double[] x = dmPolyline.getX();
		double[] y = dmPolyline.getY();
		for (int i = 0; i < n; i++) {
			if (!isOnFrame(x[i], y[i])) {
				return false;
			}
		}
		// An empty line is never along the frame; with no frame, isOnFrame is false, so no line
		// is.
		return n > 0;
	}

	/**
	 * 鉛直チェックに3次元の面・線を送る
	 * @param ignoreHiddenContour 間断区分が0でない等高線を送らないか
	 */
	public void send3DPolylineToVertChecker(PolylineProcessable vertChecker, boolean[] classCodes,
		boolean ignoreHiddenContour) {
		ArrayList list = getPolyline3dList();
		for (int i = 0; i < list.size(); i++) {
			DMPolyline dmPolyline = (DMPolyline) list.get(i);
			if (!isSelected(classCodes, dmPolyline.getClassCode())) {
				continue;
			}
			if (ignoreHiddenContour && dmPolyline.isContour() && dmPolyline.getHiddenKind() != 0) {
				continue;
			}
			dmPolyline.sendPolylineToProcessor(vertChecker);
		}
	}

	/** 面・線を送る(2次元・3次元とも) */
	public void sendPolylineToProcessor(PolylineProcessable processor, boolean[] classCodes) {
		ArrayList list = getPolylineList();
		for (int i = 0; i < list.size(); i++) {
			DMPolyline dmPolyline = (DMPolyline) list.get(i);
			if (isSelected(classCodes, dmPolyline.getClassCode())) {
				dmPolyline.sendPolylineToProcessor(processor);
			}
		}
	}

	/** 頂点の標高がすべて同じ3次元の面・線を送る */
	public void sendFlatPolylineToProcessor(PolylineProcessable processor) {
		ArrayList list = getPolyline3dList();
		for (int i = 0; i < list.size(); i++) {
			DMPolyline dmPolyline = (DMPolyline) list.get(i);
			// Needs at least two vertices, a defined elevation and one shared height.
			if (dmPolyline.getCount() >= 2 && !dmPolyline.isUndefElevation() && dmPolyline.isSameZ()) {
				dmPolyline.sendPolylineToProcessor(processor);
			}
		}
	}

	/**
	 * 道路などの経路線を送る。標高未定義の頂点は -998 として送る。
	 * @param isAllInOne 一本の線として送るか。false なら線分ごとに送る
	 * @param skip3D 標高が定義された3次元の線を送らないか
	 */
	public void sendRouteToProcessor(PolylineProcessable processor, boolean[] classCodes, boolean isAllInOne,
		boolean skip3D) {
		ArrayList list = getPolylineList();
		for (int i = 0; i < list.size(); i++) {
			DMPolyline dmPolyline = (DMPolyline) list.get(i);
			if (!isSelected(classCodes, dmPolyline.getClassCode())) {
				continue;
			}
			// With skip3D, 3D lines that have a defined elevation are left out; 3D lines with an
			// undefined elevation are still sent.
			if (skip3D && dmPolyline.is3D() && !dmPolyline.isUndefElevation()) {
				continue;
			}
			if (isAllInOne) {
				dmPolyline.sendRoutePolylineToProcessor(processor);
				continue;
			}
			double[] x = dmPolyline.getX();
			double[] y = dmPolyline.getY();
			double[] z = dmPolyline.getZ();
			for (int j = 1; j < dmPolyline.getCount(); j++) {
				// Per-segment mode sends two-point lines and replaces heights of -999 or lower
				// with -998; each one keeps the whole DMPolyline as its source.
				double z0 = z[j - 1] > UNDEF_Z ? z[j - 1] : -998;
				double z1 = z[j] > UNDEF_Z ? z[j] : -998;
				processor.addPolyline(new Polyline3d(new Point3d(x[j - 1], y[j - 1], z0),
					new Point3d(x[j], y[j], z1)), dmPolyline);
			}
		}
	}

	/**
	 * 外周線でない面・線をセグメントタイルに送る
	 * @param only3D 3次元の面・線だけを送るか
	 * @param isBou217 海岸線(5101)・湖岸線(5106)も外周線とするか
	 */
	public void sendNotOutskirtsPolylineToProcessor(CheckSegmentTile tile, boolean only3D, boolean isBou217) {
		ArrayList list = getList(DMPolyline.class, only3D ? 3 : 0);
		for (int i = 0; i < list.size(); i++) {
			DMPolyline dmPolyline = (DMPolyline) list.get(i);
			if (!dmPolyline.isOutskirts(isBou217)) {
				dmPolyline.sendPolylineToProcessor(tile);
			}
		}
	}

	/**
	 * TIN作成に3次元の面・線を優先度の高い順に送る
	 * @param ignoreHiddenContour 間断区分が0でない等高線を送らないか
	 * @param isBou217 海岸線・湖岸線も外周線とするか
	 * @param tinPriority 分類コードごとの優先度。null なら登録順
	 * @param shortSegmentLine この長さより長い線分を分割して送る。0以下なら分割しない
	 * @param tile 外周線の内側の判定に使うセグメントタイル
	 */
	public void sendPolylineToTinCreator(boolean[] classCodes, boolean ignoreHiddenContour, boolean isBou217,
		DMTinPriorityCsv tinPriority, double shortSegmentLine, CheckSegmentTile tile, TINCreator tinCreator) {
		ArrayList list = getPolyline3dList();
		ArrayList targets = new ArrayList(list.size());
		for (int i = 0; i < list.size(); i++) {
			DMPolyline dmPolyline = (DMPolyline) list.get(i);
			// Lines with an undefined elevation are never sent to TIN creation.
			if (!isSelected(classCodes, dmPolyline.getClassCode()) || dmPolyline.isUndefElevation()) {
				continue;
			}
			if (ignoreHiddenContour && dmPolyline.isContour() && dmPolyline.getHiddenKind() != 0) {
				continue;
			}
			targets.add(dmPolyline);
		}
		if (tinPriority != null) {
			final DMTinPriorityCsv priority = tinPriority;
			// Collections.sort is stable and this comparator orders by descending priority, so
			// higher-priority class codes are sent first and equal ones keep their group order.
			java.util.Collections.sort(targets, new java.util.Comparator() {
				public int compare(Object o0, Object o1) {
					return priority.getPriority(((DMElem) o1).getClassCode())
						- priority.getPriority(((DMElem) o0).getClassCode());
				}
			});
		}
		double unit = getCoordUnitMeter();
		for (int i = 0; i < targets.size(); i++) {
			DMPolyline dmPolyline = (DMPolyline) targets.get(i);
			// Outskirts lines go through the tile for TIN creation; the others may be split, using
			// the segment length, the coordinate unit in metres and the height ratio.
			if (dmPolyline.isOutskirts(isBou217)) {
				dmPolyline.sendOutskirtsToTinCreator(tile, tinCreator);
			} else {
				dmPolyline.sendPolylineToProcessor(tinCreator, shortSegmentLine, unit, coordRatioZ);
			}
		}
	}

	/** 標高が定義された点(E5)・方向(E6)を送る */
	public void send3DPointToProcessor(PointProcessable processor) {
		send3DPointToProcessor(processor, null);
	}

	/** 標高が定義された点(E5)・方向(E6)を送る */
	public void send3DPointToProcessor(PointProcessable processor, boolean[] classCodes) {
		Object[] array = getPointAndDirectionArray();
		if (array == null) {
			return;
		}
		for (int i = 0; i < array.length; i++) {
			DMTuple dmTuple = (DMTuple) array[i];
			// Only 3D points and directions whose height is above -999 are sent, filtered by class
			// code.
			if (dmTuple.is3D() && dmTuple.getCoordZ() > UNDEF_Z && isSelected(classCodes, dmTuple.getClassCode())) {
				processor.addPoint(new Point3d(dmTuple.getCoordX(), dmTuple.getCoordY(), dmTuple.getCoordZ()), dmTuple);
			}
		}
	}

	/** TIN作成に標高が定義された点(E5)・方向(E6)を送る */
	public void sendPointToTinCreator(boolean[] classCodes, TINCreator tinCreator) {
		send3DPointToProcessor(tinCreator, classCodes);
	}

	/** 分類コード8173で数値の注記を、注記の位置と数値の標高の点として送る */
	public void sendAnnotationToProcessor(PointProcessable processor) {
		ArrayList list = getList(DMAnnotation.class, 0);
		for (int i = 0; i < list.size(); i++) {
			DMAnnotation dmAnnotation = (DMAnnotation) list.get(i);
			// A new Point3d is made per annotation, so each point handed to addPoint is a separate
			// object.
			Point3d point = new Point3d();
			if (dmAnnotation.getClassCode() == CLASS_CODE_ELEVATION_ANNOTATION && dmAnnotation.getCoord3D(point)) {
				processor.addPoint(point, dmAnnotation);
			}
		}
	}

	/**
	 * グリッドの点をTIN作成に送る
	 * @param rect この範囲の点だけを送る。null ならすべて
	 * @param tinCreator null なら数えるだけ
	 * @return 送った(数えた)点の数
	 */
	public int sendGridToTinCreator(boolean[] classCodes, Rect2d rect, TINCreator tinCreator) {
		ArrayList list = getList(DMGridElem.class, 0);
		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			DMGridElem gridElem = (DMGridElem) list.get(i);
			if (!isSelected(classCodes, gridElem.getClassCode())) {
				continue;
			}
			ArrayList points = new ArrayList(1000);
			if (rect != null) {
				gridElem.getGridPoint3d(true, rect, points);
			} else {
				gridElem.getGridPoint3d(true, points);
			}
			for (int j = 0; j < points.size(); j++) {
				Point3d point = (Point3d) points.get(j);
				// Points at -999 or below are neither sent nor counted; with a null creator the
				// return value is only the count.
				if (point.z <= UNDEF_Z) {
					continue;
				}
				if (tinCreator != null) {
					tinCreator.addPoint(point, gridElem);
				}
				count++;
			}
		}
		return count;
	}

	//============================================================
	// グリッドと不整三角網
	//============================================================

	/** グリッドの点を list に加える。加えた数を返す */
	public int getGridPoint3d(boolean usePreciseZ, ArrayList list) {
		int count = 0;
		for (int i = 0; i < groupList.size(); i++) {
			count += ((DMGroup) groupList.get(i)).getGridPoint3d(usePreciseZ, list);
		}
		return count;
	}

	public int getGridRecordCount() {
		int count = 0;
		for (int i = 0; i < groupList.size(); i++) {
			count += ((DMGroup) groupList.get(i)).getGridRecordCount();
		}
		return count;
	}

	/** グリッドの間隔[m] (東西, 南北)。グリッドが無ければ null */
	public double[] getGridSize() {
		for (int i = 0; i < groupList.size(); i++) {
			// The first group that reports a grid size wins, converted with the XY ratio.
			double[] size = ((DMGroup) groupList.get(i)).getGridSize(coordRatioXY);
			if (size != null) {
				return size;
			}
		}
		return null;
	}

	/** 不整三角網の三角形(長さ0の配列もありうる) */
	public Object[] getTriPointObject() {
		ArrayList list = new ArrayList(1000);
		for (int i = 0; i < groupList.size(); i++) {
			((DMGroup) groupList.get(i)).getTriPointList(list);
		}
		return list.toArray();
	}

	/** 不整三角網の三角形。無ければ null */
	public TriPoint[] getTriPointArray() {
		Object[] array = getTriPointObject();
		if (array.length == 0) {
			return null;
		}
		TriPoint[] triPoint = new TriPoint[array.length];
		System.arraycopy(array, 0, triPoint, 0, array.length);
		return triPoint;
	}

	/** TIN用の新しいDM。図郭レコードとインデックスレコードを複製し、要素は持たない */
	public DMData createForTin() {
		DMData data = new DMData(fullName, fileName, isJspSimaDm, isFromExtendDm, isDmFileUTF8);
		// Index records are shared here, not copied as in clone, while the sheet main is cloned
		// and pointed at the new data. Groups are not carried over, and the check and display
		// flags start at their defaults.
		data.indexRecordList = new ArrayList(indexRecordList);
		data.dmSheetMain = (DMSheetMain) dmSheetMain.clone();
		data.dmSheetMain.setDmData(data);
		data.mapLevel = mapLevel;
		data.sheetRect = sheetRect == null ? null : (Rect2d) sheetRect.clone();
		data.coordRatioXY = coordRatioXY;
		data.coordRatioZ = coordRatioZ;
		data.contourIs3DRecord = contourIs3DRecord;
		data.pointHasCoordRecord = pointHasCoordRecord;
		data.attributeValueSpace = attributeValueSpace;
		data.typicalPointZero = typicalPointZero;
		data.dmColorTable = dmColorTable;
		return data;
	}

	//============================================================
	// 座標の変換と丸め
	//============================================================

	/** 要素を NIFData に加える */
	public void convertToNif(NIFData nifData, Reportable reportable) {
		for (int i = 0; i < groupList.size(); i++) {
			((DMGroup) groupList.get(i)).convertToNif(nifData, reportable);
		}
	}

	/** Tky2Jgd で座標を変換し、要素の範囲を計算しなおす */
	public void transformByTky2Jgd(Tky2JgdPar tky2JgdPar, boolean isOldToNew, int coordSystem, Reportable reportable) {
		for (int i = 0; i < groupList.size(); i++) {
			((DMGroup) groupList.get(i)).transformByTky2Jgd(tky2JgdPar, isOldToNew, coordSystem, reportable);
		}
		// The box is rebuilt after the coordinates move; a frame that already exists stays as it
		// was.
		setDataRect3d();
	}

	/** パッチJGDで水平成分を変換する。すべて変換できれば true */
	public boolean transoformByPatchJGD_xy(RectGridXY grid, boolean forward) {
		boolean result = true;
		// All groups are converted even after one fails; the result is false if any group failed.
		for (int i = 0; i < groupList.size(); i++) {
			if (!((DMGroup) groupList.get(i)).transoformByPatchJGD_xy(grid, forward)) {
				result = false;
			}
		}
		setDataRect3d();
		return result;
	}

	/** パッチJGDで標高成分を変換する。すべて変換できれば true */
	public boolean transoformByPatchJGD_z(int coordSystem, RectGridBL grid, boolean forward) {
		boolean result = true;
		for (int i = 0; i < groupList.size(); i++) {
			if (!((DMGroup) groupList.get(i)).transoformByPatchJGD_z(coordSystem, grid, forward)) {
				result = false;
			}
		}
		setDataRect3d();
		return result;
	}

	/** 座標を座標値の単位に丸める */
	public void roundMapPlace(boolean isRedraw) {
		ArrayList list = getElementList();
		for (int i = 0; i < list.size(); i++) {
			Object dmElem = list.get(i);
			// Polylines and tuples, which include circles and arcs, are rounded; other element
			// types are left as they are.
			if (dmElem instanceof DMPolyline) {
				((DMPolyline) dmElem).roundMapPlace(isRedraw);
			} else if (dmElem instanceof DMTuple) {
				((DMTuple) dmElem).roundMapPlace(isRedraw);
			}
		}
	}

	/** 表示の持ち上げを元に戻す */
	public void clearUpShift() {
		ArrayList list = getElementList();
		for (int i = 0; i < list.size(); i++) {
			((DMElem) list.get(i)).clearUpShift();
		}
	}

	//============================================================
	// 描画と選択
	//============================================================

	/**
	 * 2次元描画
	 * @param isSmallView 拡大表示か(精度区分などを描く)
	 * @param resolution 1なら注記を描かない
	 */
	public void draw2D(Rect2d rect, boolean isSmallView, int resolution, double[][] matrix, Graphics g) {
		if (dataRect3d.isValidXY() && !rect.isIntersect(dataRect3d.minX, dataRect3d.minY, dataRect3d.maxX, dataRect3d.maxY)) {
			return;
		}
		for (int i = 0; i < groupList.size(); i++) {
			((DMGroup) groupList.get(i)).draw2D(rect, dmColorTable, isSmallView, isShowFigure, isShowAnnotation && resolution != 1, matrix, g);
		}
	}

	/** 2次元表示で図形（注記以外）を描くか */
	public void setShowFigure(boolean isShowFigure) {
		this.isShowFigure = isShowFigure;
	}

	/** 2次元表示で注記を描くか */
	public void setShowAnnotation(boolean isShowAnnotation) {
		this.isShowAnnotation = isShowAnnotation;
	}

	/**
	 * 矩形の内側にある要素を list に加える
	 * @return 加えた数
	 */
	public int selectInRectangle(double x0, double y0, double x1, double y1, ArrayList list) {
		double minX = Math.min(x0, x1);
		double minY = Math.min(y0, y1);
		double maxX = Math.max(x0, x1);
		double maxY = Math.max(y0, y1);
		ArrayList elements = getElementList();
		int count = 0;
		for (int i = 0; i < elements.size(); i++) {
			DMElem dmElem = (DMElem) elements.get(i);
			if (dmElem.isInsideRectangle(minX, minY, maxX, maxY, true)) {
				list.add(dmElem);
				count++;
			}
		}
		return count;
	}

	/**
	 * 指定点に最も近い要素の頂点を探す
	 * @param pickSegment 線分上の点も探すか
	 * @param do3DPick 3次元の距離で探すか
	 * @param upZ 表示の持ち上げを Z に加えるか(false なら Y に加える)
	 * @return 見つからなければ null
	 */
	public DMInfo searchNearestPoint(Point3d pick, boolean pickSegment, boolean do3DPick, double minX, double minY,
		double maxX, double maxY, boolean upZ) {
		// The search is skipped only when the data box is valid and misses the window.
		if (dataRect3d.isValidXY() && !new Rect2d(minX, minY, maxX, maxY).isIntersect(
			dataRect3d.minX, dataRect3d.minY, dataRect3d.maxX, dataRect3d.maxY)) {
			return null;
		}
		ArrayList elements = getElementList();
		DMInfo result = null;
		double minDistance = Double.POSITIVE_INFINITY;
		for (int i = 0; i < elements.size(); i++) {
			DMElem dmElem = (DMElem) elements.get(i);
			double shift = dmElem.getUpShift();
			double[] x;
			double[] y;
			double[] z;
			int n;
			if (dmElem instanceof DMPolyline) {
				DMPolyline dmPolyline = (DMPolyline) dmElem;
				n = dmPolyline.getCount();
				x = dmPolyline.getX();
				y = dmPolyline.getY();
				z = dmPolyline.getZ();
			} else if (dmElem instanceof DMArc) {
				Polyline3d polyline = ((DMArc) dmElem).getApproxPolyline();
				n = polyline.size();
				x = polyline.getX();
				y = polyline.getY();
				z = polyline.getZ();
			} else if (dmElem instanceof DMTuple) {
				DMTuple dmTuple = (DMTuple) dmElem;
				n = 1;
				x = new double[] {dmTuple.getCoordX()};
				y = new double[] {dmTuple.getCoordY()};
				z = new double[] {dmTuple.getCoordZ()};
			} else {
				continue;
			}
			for (int j = 0; j < n; j++) {
				double px = x[j];
				double py = y[j];
				double pz = z[j];
				// When the pick's perpendicular foot falls strictly inside segment j-1 to j, it
				// replaces vertex j as the candidate, with its height interpolated; it is that
				// segment's nearest point in plan. Example: segment (0,0)-(10,0) and pick (4,3)
				// give t 0.4 and candidate (4,0).
				if (pickSegment && j > 0) {
					// 線分上で指定点に最も近い点
					double dx = x[j] - x[j - 1];
					double dy = y[j] - y[j - 1];
					double len2 = dx * dx + dy * dy;
					if (len2 > 0) {
						double t = ((pick.x - x[j - 1]) * dx + (pick.y - y[j - 1]) * dy) / len2;
						if (t > 0 && t < 1) {
							px = x[j - 1] + t * dx;
							py = y[j - 1] + t * dy;
							pz = z[j - 1] + t * (z[j] - z[j - 1]);
						}
					}
				}
				// Candidates outside the window are ignored even if nearest, and the test uses the
				// unshifted position.
				if (px < minX || py < minY || px > maxX || py > maxY) {
					continue;
				}
				// The element's display shift is added to Y, or to Z when upZ is set, before
				// measuring; distances stay squared.
				double shiftY = py + (upZ ? 0.0 : shift);
				double shiftZ = pz + (upZ ? shift : 0.0);
				double ddx = px - pick.x;
				double ddy = shiftY - pick.y;
				double distance = ddx * ddx + ddy * ddy;
				if (do3DPick) {
					double ddz = shiftZ - pick.z;
					distance += ddz * ddz;
				}
				if (distance < minDistance) {
					minDistance = distance;
					// One DMInfo is created and then updated in place, so the result always
					// describes the nearest candidate so far.
					if (result == null) {
						result = new DMInfo(px, py, pz, dmElem);
					} else {
						result.update(px, py, pz, dmElem, false);
					}
					result.setShiftY(shiftY);
					result.setShiftZ(shiftZ);
				}
			}
		}
		if (result != null) {
			Chk.wrt("DMData::searchNearestPoint " + fileName + " distance=" + Math.sqrt(minDistance));
		}
		return result;
	}
}
