/*
 * Holds every record read from one LF2 file and answers lookups, counts, consistency checks,
 * drawing, DXF export, nearest-element picking and Helmert transformation over them. Each record
 * kind lives in its own ArrayList, and the add methods also keep name-keyed hash maps and a
 * growing 3D bounding box up to date. Deleted records stay in the lists and most readers skip
 * entries whose isDeleted() is true, so an "index" in the getXxxRec(int) methods counts
 * non-deleted entries only. The exist bit set records which record kinds were seen, and flags
 * holds the drawable switch. transform saves the pre-change state of this object and of each
 * element into a GeoStateEdit table, and restoreState reads helmertDimension back from it.
 */
package ixdefen.file.lf2;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import ixdefen.check.TextPlacing;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFPlaceInfo;
import ixdefen.file.dxf.DXFText;
import ixdefen.geometry.GeoStorable;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.swing.DrawUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

public class LF2Data implements StateEditable, GeoStorable {
	/**
	 * Each EXIST_ value is a different power of two, so several can be OR'd into exist by setExist
	 * and tested one by one with isExist; for example setExist(EXIST_PNT) then setExist(EXIST_TCP)
	 * leaves exist at 4|256 = 260, and isExist(EXIST_POL) gives 260 & 8 = 0, so false.
	 */
	public static final short EXIST_HED = 1;//HEDレコードが存在した
	public static final short EXIST_MAP = 2;//MAPレコードが存在した
	public static final short EXIST_PNT = 4;//PNTレコードが存在した
	public static final short EXIST_POL = 8;//POLレコードが存在した
	public static final short EXIST_ATR = 16;//ATRレコードが存在した
	public static final short EXIST_COS = 32;//COSレコードが存在した
	public static final short EXIST_UND = 64;//UNDレコードが存在した
	public static final short EXIST_LIN = 128;//LINレコードが存在した
	public static final short EXIST_TCP = 256;//TCPレコードが存在した
	public static final short EXIST_TXT = 512;//TXTレコードが存在した

	/**
	 * Bit of flags read by isDrawable and written by setDrawable; both constructors switch it on,
	 * and while it is off draw2D draws nothing and searchNearestPoint returns null.
	 */
	private static final byte FLAGS_IS_DRAWABLE = 1;
	/**
	 * Point marker radius passed to DrawUtil.drawPoint for both PNT and TCP points in draw2D.
	 */
	private static final int DRAW_RADIUS = 2;
	/**
	 * Gap factor used by sendToDxfData: the area text is moved down by (1 + 0.1) text heights
	 * below the place name, and point labels are lifted 0.1 text heights above their circles.
	 */
	private static final double TEXT_HEIGHT_RATIO = 0.1;

	/**
	 * Stays null until setHedElem is called; getCityName, getCoordKind and getVersion then fall
	 * back to null, 2 and 0.
	 */
	private LF2HedElem lf2HedElem;//HEDレコード

	/**
	 * The sizes given here are only initial capacities; the lists grow as records are added.
	 */
	private ArrayList mapRecList = new ArrayList(100);
	private ArrayList pntRecList = new ArrayList(10000);
	/**
	 * Point name to PNT record, filled by addPntRec; when two records share a name the later one
	 * replaces the earlier in the map while both stay in pntRecList, and searchPntRec reads this
	 * map without checking the deleted state.
	 */
	private HashMap hashMapPnt = new HashMap(10000);//点名の格納
	/**
	 * Point name to TCP record, kept by addTcpRec in the same way as hashMapPnt.
	 */
	private HashMap hashMapTcp = new HashMap(10000);//TCPレコードの点名
	private ArrayList tcpRecList = new ArrayList(1000);//TCPレコードの格納

	/**
	 * Read in the same order by the count, check, draw, export and transform methods; big and
	 * small fields are kept apart in bigList and smallList.
	 */
	private ArrayList fieldList = new ArrayList(10000);//型０か１か２の筆・長狭物・図形をすべて格納

	/**
	 * Each value is either a single LF2Field or, once a second field with the same place name
	 * arrives, an ArrayList of all of them; the searchPol methods test for both shapes.
	 */
	private HashMap hashMapPol = new HashMap(10000);//有効な地番の格納

	//小字・大字のリスト
	private ArrayList smallList = new ArrayList(100);//小字
	/**
	 * Filled only through addBig and addSmall and emptied together by clearBigSmall; they are
	 * counted in getCountCanPlacing, exported to DXF and searched by searchNearestPoint, but not
	 * drawn or transformed here.
	 */
	private ArrayList bigList = new ArrayList(100);//大字

	/**
	 * Also read by getBigName and getSmallName, which go through every entry including deleted
	 * ones.
	 */
	private ArrayList atrRecList = new ArrayList(1000);
	private ArrayList undRecList = new ArrayList(100);//UNDレコードの格納
	private ArrayList linRecList = new ArrayList(100);//LINレコードの格納
	private ArrayList txtRecList = new ArrayList(100);//TXTレコードの格納

	//バウンディングボックス
	private Rect3d boundingBox = new Rect3d();//PNTレコードとTCPレコードの領域

	private String fileName; // ファイル名
	private String fullName; //フルパス

	//互いの距離チェックの時のインデクス
	private int searchNearestIndex = -1;

	//ヘルマート変換の履歴の次元数
	private int helmertDimension = 0;

	/**
	 * Bit set built from the EXIST_ constants.
	 */
	private short exist;			//存在するレコードの種類

	/**
	 * Only the FLAGS_IS_DRAWABLE bit is used.
	 */
	private byte flags; //boolean型をビットスイッチで

	//////////////////////////////////////////////////////////////////////////////////////
	public LF2Data() {
		// New data starts drawable so that it shows and can be picked without further calls.
		setDrawable(true);
	}

	/**
	 * ＬＦ２ファイル名を指定してのコンストラクタ
	 */
	public LF2Data(String fileName, String fullName) {
		this.fileName = fileName;
		this.fullName = fullName;
		// The names are only stored here and returned by getFileName and getFullName.
		setDrawable(true);
	}

////////////////////////////////////////////////////////////////////////////////件名
	public String getCityName() {
		if(lf2HedElem != null) {
			// Without a HED record there is no city name, so callers must handle null.
			return lf2HedElem.getCityName();
		}
		return null;
	}
	public int getCoordKind() {
		if(lf2HedElem != null) {
			// Falls back to coordinate kind 2 when no HED record has been set.
			return lf2HedElem.getCoordKind();
		}
		return 2;
	}

	//レコードの追加
	public void addMapRec(LF2MapRec rec) {
		mapRecList.add(rec);
	}
	//レコードの追加
	public void addPntRec(LF2PntRec rec) {
		// The record is appended, indexed by its point name and added to the bounding box; the map
		// and the box are only kept current when points come in through this method.
		pntRecList.add(rec);
		hashMapPnt.put(rec.getPointName(), rec);
		boundingBox.expand(rec.getCoordX(), rec.getCoordY(), rec.getCoordZ(), false);
	}
	//レコードの追加
	public void addTcpRec(LF2TcpRec rec) {
		tcpRecList.add(rec);
		// TCP points share the bounding box with PNT points, so the box covers both kinds.
		hashMapTcp.put(rec.getPointName(), rec);
		boundingBox.expand(rec.getCoordX(), rec.getCoordY(), rec.getCoordZ(), false);
	}

	/**
	 * 筆リストに筆を登録
	 * @param field 筆
	 */
	public void addField(LF2Field field) {
		// Every field is kept in fieldList, but only those with a non-empty place name go into
		// hashMapPol; the first field for a name is stored alone, the second turns the entry into
		// a two-element ArrayList holding both, and a third or later one is appended to that list.
		fieldList.add(field);
		String placeName = field.getPlaceName();
		if (placeName == null || placeName.length() <= 0) {
			return;
		}
		Object obj = hashMapPol.get(placeName);
		if (obj == null) {
			hashMapPol.put(placeName, field);
			return;
		}
		if (obj instanceof LF2Field) {//一つの存在
			ArrayList arrayList = new ArrayList(2);
			arrayList.add(obj);
			arrayList.add(field);
			hashMapPol.put(placeName, arrayList);
			return;
		}
		ArrayList arrayList = (ArrayList) obj;
		arrayList.add(field);
	}

	//大字の筆を追加
	public void addBig(LF2Field field) {
		bigList.add(field);
	}
	//小字の筆を追加
	public void addSmall(LF2Field field) {
		smallList.add(field);
	}
	//大字と小字を消去
	public void clearBigSmall() {
		// Only the two lists are emptied; fieldList, hashMapPol and the fields themselves are left
		// as they are.
		bigList.clear();
		smallList.clear();
	}

	//レコードの追加
	public void addAtrRec(LF2AtrRec rec) {
		atrRecList.add(rec);
	}
	//レコードの追加
	public void addUndRec(LF2UndRec rec) {
		undRecList.add(rec);
	}
	//レコードの追加
	public void addLinRec(LF2LinRec rec) {
		linRecList.add(rec);
	}
	//レコードの追加
	public void addTxtRec(LF2TxtRec rec) {
		txtRecList.add(rec);
	}
	//バウンディングボックス
	public Rect3d getBoundingBox() {
		return boundingBox;
	}
	//ファイル名
	public String getFileName() {
		return fileName;
	}
	//フルパスのファイル名
	public String getFullName() {
		return fullName;
	}
	//点名の点レコードの検索
	public final LF2PntRec searchPntRec(String pointName) {
		// Hash lookup keyed by point name; unlike getPntRec(String), which scans the list, skips
		// deleted records and returns the first match, this returns whatever record was put last
		// under that name, deleted or not.
		return (LF2PntRec)hashMapPnt.get(pointName);
	}

	public final LF2Point searchTcpRec(String pointName) {
		// Same lookup over the TCP map, returned through the LF2Point type.
		return (LF2Point)hashMapTcp.get(pointName);
	}

	//点の数を返す
	public int getPointCount() {
		// Counts deleted records too; getPntCount counts only the ones not deleted.
		return pntRecList.size();
	}
	/**
	 * 　配置に必要な筆・長狭物の数を返す
	 * @return
	 */
	public int getCountCanPlacing() {
		//筆・長狭物
		int count = 0;
		// Sums over fieldList, smallList and bigList, counting each non-null, non-deleted field
		// whose canPlacing() is true.
		int size = fieldList.size();
		for (int i = 0; i < size; i++) {
			LF2Field field = (LF2Field)fieldList.get(i);
			if(field == null || field.isDeleted()) {
				continue;
			}
			if(field.canPlacing()) {
				++count;
			}
		}
		//小字
		size = smallList.size();
		for (int i = 0; i < size; i++) {
			LF2Field field = (LF2Field)smallList.get(i);
			if(field == null || field.isDeleted()) {
				continue;
			}
			if(field.canPlacing()) {
				++count;
			}
		}
		//大字
		size = bigList.size();
		for (int i = 0; i < size; i++) {
			LF2Field field = (LF2Field)bigList.get(i);
			if(field == null || field.isDeleted()) {
				continue;
			}
			if(field.canPlacing()) {
				++count;
			}
		}
		return count;
	}
	public boolean hasPlaced() {//地番の配置済みのデータがあるかを返す
		// Looks only at fieldList: true as soon as one non-deleted field has a TextPlacing with
		// isDone() true.
		int size = fieldList.size();
		for (int i = 0; i < size; i++) {
			LF2Field field = (LF2Field)fieldList.get(i);
			if(field == null || field.isDeleted()) {
				continue;
			}
			TextPlacing textPlacing = field.getTextPlacing();
			if(textPlacing != null && textPlacing.isDone() == true) {
				return true;
			}
		}
		return false;
	}
	public boolean hasField(boolean only3d) {//筆があるかを返す
		// With only3d false any non-deleted field is enough; with only3d true the field must also
		// report is3D().
		int size = fieldList.size();
		for (int i = 0; i < size; i++) {
			LF2Field field = (LF2Field)fieldList.get(i);
			if (field == null || field.isDeleted()) {
				continue;
			}
			if (only3d == false) {
				return true;
			}
			if (field.is3D() == true) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 単独点があるかを返す
	 * @param only3d
	 * @return
	 */
	public boolean hasStandalonePoint(boolean only3d) {//単独点があるかを返す
		// Same rule as hasField, applied to the PNT records.
		int size = pntRecList.size();
		for (int i = 0; i < size; i++) {
			LF2PntRec pntRec = (LF2PntRec)pntRecList.get(i);
			if (pntRec == null || pntRec.isDeleted()) {
				continue;
			}
			if (only3d == false || pntRec.is3D()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 地図のリストの返却
	 * @return
	 */
	public ArrayList getMapList() {
		return mapRecList;
	}
	/**
	 * 地図の配列
	 * @return
	 */
	public LF2MapRec[] getMapArray() {
		// Two passes: the first counts non-deleted maps to size the array, the second fills it in
		// list order; null comes back both for an empty list and for a list where every entry is
		// deleted, so callers never get a zero-length array.
		int size = mapRecList.size();
		if (size == 0) {
			return null;
		}
		int mapRecListSize = 0;
		for (int i = 0; i < size; i++) {
			LF2MapRec mapRec = (LF2MapRec)mapRecList.get(i);
			if (mapRec.isDeleted()) {
				continue;
			}
			mapRecListSize++;
		}
		if (mapRecListSize == 0) {
			return null;
		}
		LF2MapRec[] mapRecArray = new LF2MapRec[mapRecListSize];
		int index = 0;
		for (int i = 0; i < size; i++) {
			LF2MapRec mapRec = (LF2MapRec)mapRecList.get(i);
			if (mapRec.isDeleted()) {
				continue;
			}
			mapRecArray[index++] = mapRec;
		}
		return mapRecArray;
	}

	/**
	 * 全体の面積
	 * @return
	 */
	public double getArea() {
		// Adds field.getArea() for every non-deleted entry of fieldList; big and small fields are
		// not included, and an empty list gives 0.0.
		int size = fieldList.size();
		if (size == 0) {
			return 0.0;
		}
		double area = 0.0;
		for (int i = 0; i < size; i++) {
			LF2Field field = (LF2Field)fieldList.get(i);
			if (field.isDeleted()) {
				continue;
			}
			area += field.getArea();
		}
		return area;
	}

	/**
	 * 　筆型のリストを返す
	 * @return
	 */
	public ArrayList getFieldList() {
		return fieldList;
	}
	/**
	 * 筆型の配列
	 * @return
	 */
	public LF2Field[] getFieldArray() {
		// Same count-then-fill pattern as getMapArray, over fieldList.
		int size = fieldList.size();
		if (size == 0) {
			return null;
		}
		int fieldListSize = 0;
		for (int i = 0; i < size; i++) {
			LF2Field field = (LF2Field)fieldList.get(i);
			if (field.isDeleted()) {
				continue;
			}
			fieldListSize++;
		}
		if (fieldListSize == 0) {
			return null;
		}
		LF2Field[] fieldArray = new LF2Field[fieldListSize];
		int index = 0;
		for (int i = 0; i < size; i++) {
			LF2Field field = (LF2Field)fieldList.get(i);
			if (field.isDeleted()) {
				continue;
			}
			fieldArray[index++] = field;
		}
		return fieldArray;
	}
	/**
	 * 小字型のリストを返す
	 * @return
	 */
	public ArrayList getSmallList() {
		return smallList;
	}
	/**
	 * 大字型のリストを返す
	 * @return
	 */
	public ArrayList getBigList() {
		return bigList;
	}

	public ArrayList getPntList() {
		return pntRecList;
	}

	public int getPntCount() {//特定の点の数(TCPレコードは含まない)
		// Counts non-deleted PNT records; TCP records sit in their own list and are not included.
		int size = pntRecList.size();
		if (size == 0) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < size; i++) {
			LF2PntRec pntRec = (LF2PntRec)pntRecList.get(i);
			if (pntRec.isDeleted()) {
				continue;
			}
			++count;
		}
		return count;
	}
	/**
	 * 点の配列
	 * @return
	 */
	public LF2PntRec[] getPntArray() {
		// Same count-then-fill pattern as getMapArray, over the PNT records.
		int size = pntRecList.size();
		if (size == 0) {
			return null;
		}
		int pntRecListSize = 0;
		for (int i = 0; i < size; i++) {
			LF2PntRec pntRec = (LF2PntRec)pntRecList.get(i);
			if (pntRec.isDeleted()) {
				continue;
			}
			pntRecListSize++;
		}
		if (pntRecListSize == 0) {
			return null;
		}
		LF2PntRec[] pntRecArray = new LF2PntRec[pntRecListSize];
		int index = 0;
		for (int i = 0; i < size; i++) {
			LF2PntRec pntRec = (LF2PntRec)pntRecList.get(i);
			if (pntRec.isDeleted()) {
				continue;
			}
			pntRecArray[index++] = pntRec;
		}
		return pntRecArray;
	}

	/**
	 * 点の取得
	 * @param indexOfNotDeleted
	 * @return
	 */
	public LF2PntRec getPntRec(int indexOfNotDeleted) {
		// The index counts non-deleted records only; with records A, B (deleted) and C, index 1
		// yields C. An index past the end logs the raw list size and returns null.
		int size = pntRecList.size();
		int count = 0;
		for (int i = 0; i < size; i++) {
			LF2PntRec pntRec = (LF2PntRec)pntRecList.get(i);
			if (pntRec.isDeleted()) {
				continue;
			}
			if (count == indexOfNotDeleted) {
				return pntRec;
			}
			++count;
		}
		ErrorLog.println("LF2Data::getPntRec index=" + indexOfNotDeleted + " size=" + size);
		return null;
	}

	public LF2PntRec getPntRec(String pointName) {
		// Linear scan using the name's exact string order; records with an empty or null name are
		// skipped and the first non-deleted match wins.
		if (pointName == null || pointName.length() == 0) {
			return null;
		}
		int size = pntRecList.size();
		for (int i = 0; i < size; i++) {
			LF2PntRec pntRec = (LF2PntRec)pntRecList.get(i);
			if (pntRec.isDeleted() == true) {
				continue;
			}
			String foundPointName = pntRec.getPointName();
			if (foundPointName == null || foundPointName.length() == 0) {
				continue;
			}
			if (pointName.compareTo(foundPointName) == 0) {
				return pntRec;
			}
		}
		return null;
	}

	public ArrayList getTcpList() {
		return tcpRecList;
	}

	public int getTcpCount() {//TCPレコードの数
		// Non-deleted TCP records only.
		int size = tcpRecList.size();
		if (size == 0) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < size; i++) {
			LF2TcpRec tcpRec = (LF2TcpRec)tcpRecList.get(i);
			if (tcpRec.isDeleted()) {
				continue;
			}
			++count;
		}
		return count;
	}
	/**
	 * 座標上の点の配列
	 * @return
	 */
	public LF2TcpRec[] getTcpArray() {
		// Same count-then-fill pattern as getMapArray, over the TCP records.
		int size = tcpRecList.size();
		if (size == 0) {
			return null;
		}
		int tcpRecListSize = 0;
		for (int i = 0; i < size; i++) {
			LF2TcpRec tcpRec = (LF2TcpRec)tcpRecList.get(i);
			if (tcpRec.isDeleted()) {
				continue;
			}
			tcpRecListSize++;
		}
		if (tcpRecListSize == 0) {
			return null;
		}
		LF2TcpRec[] tcpRecArray = new LF2TcpRec[tcpRecListSize];
		int index = 0;
		for (int i = 0; i < size; i++) {
			LF2TcpRec tcpRec = (LF2TcpRec)tcpRecList.get(i);
			if (tcpRec.isDeleted()) {
				continue;
			}
			tcpRecArray[index++] = tcpRec;
		}
		return tcpRecArray;
	}
	/**
	 * 座標上の点の取得
	 * @param indexOfNotDeleted
	 * @return
	 */
	public LF2TcpRec getTcpRec(int indexOfNotDeleted) {
		// Same non-deleted indexing as getPntRec(int), over the TCP list.
		int size = tcpRecList.size();
		int count = 0;
		for (int i = 0; i < size; i++) {
			LF2TcpRec tcpRec = (LF2TcpRec)tcpRecList.get(i);
			if (tcpRec.isDeleted()) {
				continue;
			}
			if (count == indexOfNotDeleted) {
				return tcpRec;
			}
			++count;
		}
		ErrorLog.println("LF2Data::getTcpRec index=" + indexOfNotDeleted + " size=" + size);
		return null;
	}
	/**
	 * 座標上の点の取得
	 * @param pointName
	 * @return
	 */
	public LF2TcpRec getTcpRec(String pointName) {
		// Same first-match scan as getPntRec(String), over the TCP list.
		if (pointName == null || pointName.length() == 0) {
			return null;
		}
		int size = tcpRecList.size();
		for (int i = 0; i < size; i++) {
			LF2TcpRec tcpRec = (LF2TcpRec)tcpRecList.get(i);
			if (tcpRec.isDeleted() == true) {
				continue;
			}
			String foundPointName = tcpRec.getPointName();
			if (foundPointName == null || foundPointName.length() == 0) {
				continue;
			}
			if (pointName.compareTo(foundPointName) == 0) {
				return tcpRec;
			}
		}
		return null;
	}

	public ArrayList getAtrList(){
		return atrRecList;
	}
	public LF2AtrRec[] getAtrArray() {
		// Same count-then-fill pattern as getMapArray, over the ATR records.
		int size = atrRecList.size();
		if (size == 0) {
			return null;
		}
		int atrRecListSize = 0;
		for (int i = 0; i < size; i++) {
			LF2AtrRec atrRec = (LF2AtrRec)atrRecList.get(i);
			if (atrRec.isDeleted()) {
				continue;
			}
			atrRecListSize++;
		}
		if (atrRecListSize == 0) {
			return null;
		}
		LF2AtrRec[] atrRecArray = new LF2AtrRec[atrRecListSize];
		int index = 0;
		for (int i = 0; i < size; i++) {
			LF2AtrRec atrRec = (LF2AtrRec)atrRecList.get(i);
			if (atrRec.isDeleted()) {
				continue;
			}
			atrRecArray[index++] = atrRec;
		}
		return atrRecArray;
	}

////////////////////////////////////////////////////////////////////////////////////////UND
	public ArrayList getUndList(){
		return undRecList;
	}
	//UNDレコードの配列
	public LF2UndRec[] getUndArray() {
		// Same count-then-fill pattern as getMapArray, over the UND records.
		int size = undRecList.size();
		if (size == 0) {
			return null;
		}
		int undRecListSize = 0;
		for (int i = 0; i < size; i++) {
			LF2UndRec undRec = (LF2UndRec)undRecList.get(i);
			if (undRec.isDeleted()) {
				continue;
			}
			undRecListSize++;
		}
		if (undRecListSize == 0) {
			return null;
		}
		LF2UndRec[] undRecArray = new LF2UndRec[undRecListSize];
		int index = 0;
		for (int i = 0; i < size; i++) {
			LF2UndRec undRec = (LF2UndRec)undRecList.get(i);
			if (undRec.isDeleted()) {
				continue;
			}
			undRecArray[index++] = undRec;
		}
		return undRecArray;
	}
	//UNDレコードの取得
	public LF2UndRec getUndRec(int indexOfNotDeleted) {
		// Same non-deleted indexing as getPntRec(int).
		int size = undRecList.size();
		int count = 0;
		for (int i = 0; i < size; i++) {
			LF2UndRec undRec = (LF2UndRec)undRecList.get(i);
			if (undRec.isDeleted()) {
				continue;
			}
			if (count == indexOfNotDeleted) {
				return undRec;
			}
			++count;
		}
		ErrorLog.println("LF2Data::getUndRec index=" + indexOfNotDeleted + " size=" + size);
		return null;
	}
	/**
	 * UNDレコードのインデクス
	 * @param undRec
	 * @return
	 */
	public int getUndIndex(LF2UndRec undRec) {//削除を考慮したレコードインデクス
		// Inverse of getUndRec(int): the record is found by identity, not equality, and its
		// position among non-deleted records is returned; for a deleted or unknown record the
		// count never matches, so -1 is returned and a message logged.
		int size = undRecList.size();
		int count = 0;
		for (int i = 0; i < size; i++) {
			LF2UndRec curRec = (LF2UndRec)undRecList.get(i);
			if (curRec.isDeleted()) {
				continue;
			}
			if (curRec == undRec) {
				return count;
			}
			++count;
		}
		ErrorLog.println("LF2Data::getUndIndex fail");
		return -1;
	}
	/**
	 * UNDレコードの数
	 * @return
	 */
	public int getUndCount() {//削除を考慮したレコード数
		// The count matches the highest index getUndRec(int) accepts plus one.
		int size = undRecList.size();
		if (size == 0) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < size; i++) {
			LF2UndRec undRec = (LF2UndRec)undRecList.get(i);
			if (undRec.isDeleted()) {
				continue;
			}
			++count;
		}
		return count;
	}


////////////////////////////////////////////////////////////////////////////////////////LIN
	public ArrayList getLinList(){
		return linRecList;
	}
	//LINレコードの配列
	public LF2LinRec[] getLinArray() {
		// Same count-then-fill pattern as getMapArray, over the LIN records.
		int size = linRecList.size();
		if (size == 0) {
			return null;
		}
		int linRecListSize = 0;
		for (int i = 0; i < size; i++) {
			LF2LinRec linRec = (LF2LinRec)linRecList.get(i);
			if (linRec.isDeleted()) {
				continue;
			}
			linRecListSize++;
		}
		if (linRecListSize == 0) {
			return null;
		}
		LF2LinRec[] linRecArray = new LF2LinRec[linRecListSize];
		int index = 0;
		for (int i = 0; i < size; i++) {
			LF2LinRec linRec = (LF2LinRec)linRecList.get(i);
			if (linRec.isDeleted()) {
				continue;
			}
			linRecArray[index++] = linRec;
		}
		return linRecArray;
	}
	//LINレコードの取得
	public LF2LinRec getLinRec(int indexOfNotDeleted) {
		// Same non-deleted indexing as getPntRec(int).
		int size = linRecList.size();
		int count = 0;
		for (int i = 0; i < size; i++) {
			LF2LinRec linRec = (LF2LinRec)linRecList.get(i);
			if (linRec.isDeleted()) {
				continue;
			}
			if (count == indexOfNotDeleted) {
				return linRec;
			}
			++count;
		}
		ErrorLog.println("LF2Data::getLinRec index=" + indexOfNotDeleted + " size=" + size);
		return null;
	}
	/**
	 * LINレコードの数
	 * @return
	 */
	public int getLinCount() {//削除を考慮したレコード数
		int size = linRecList.size();
		if (size == 0) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < size; i++) {
			LF2LinRec linRec = (LF2LinRec)linRecList.get(i);
			if (linRec.isDeleted()) {
				continue;
			}
			++count;
		}
		return count;
	}

////////////////////////////////////////////////////////////////////////////////////////TXT
	public ArrayList getTxtList(){
		return txtRecList;
	}
	/////////////////////////////////
	public int getTxtCount() {//TXTレコードの数を返す
		// Non-deleted TXT records only.
		int size = txtRecList.size();
		if (size == 0) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < size; i++) {
			LF2TxtRec txtRec = (LF2TxtRec)txtRecList.get(i);
			if (txtRec.isDeleted()) {
				continue;
			}
			++count;
		}
		return count;
	}
	//TXTレコードの配列を返す
	public LF2TxtRec[] getTxtArray() {
		// Same count-then-fill pattern as getMapArray, over the TXT records.
		int size = txtRecList.size();
		if (size == 0) {
			return null;
		}
		int txtRecListSize = 0;
		for (int i = 0; i < size; i++) {
			LF2TxtRec txtRec = (LF2TxtRec)txtRecList.get(i);
			if (txtRec.isDeleted()) {
				continue;
			}
			txtRecListSize++;
		}
		if (txtRecListSize == 0) {
			return null;
		}
		LF2TxtRec[] txtRecArray = new LF2TxtRec[txtRecListSize];
		int index = 0;
		for (int i = 0; i < size; i++) {
			LF2TxtRec txtRec = (LF2TxtRec)txtRecList.get(i);
			if (txtRec.isDeleted()) {
				continue;
			}
			txtRecArray[index++] = txtRec;
		}
		return txtRecArray;
	}

/////////////////////////////////////////////////////////////////////
	/**
	 * 削除されていない点のリストを返す。ない場合はnull
	 * @return
	 */
	public ArrayList getStandalonePointList() {
		// Builds a new list of the non-null, non-deleted PNT records in list order; null rather
		// than an empty list when there are none.
		int size = pntRecList.size();
		ArrayList pointList = new ArrayList(size);
		for (int i = 0; i < size; i++) {
			LF2PntRec pntRec = (LF2PntRec)pntRecList.get(i);
			if (pntRec == null || pntRec.isDeleted()) {
				continue;
			}
			pointList.add(pntRec);
		}
		if (pointList.size() == 0) {
			return null;
		}
		return pointList;
	}

	//HEDレコードのバージョン
	public int getVersion() {
		// Without a HED record the version is reported as 0 and the missing record is logged.
		if (lf2HedElem != null) {
			return lf2HedElem.getVersion();
		}
		ErrorLog.println("LF2Data::getVersion null lf2HedElem");
		return 0;
	}

	public void report(boolean add, Reportable reportable) {
		// Nothing is reported when add is false; the totals written here are raw list sizes, so
		// deleted records are included.
		StringBuffer reportBuffer = new StringBuffer();
		if (add) {
			reportBuffer.append("筆界点の数=" + pntRecList.size() + "\n");
			reportBuffer.append("筆・長狭物図形の数=" + fieldList.size());
			if (atrRecList.size() > 0) {
				reportBuffer.append("\n筆属性の数=" + atrRecList.size());
			}
			if (tcpRecList.size() > 0) {
				reportBuffer.append("\n図根点の数=" + tcpRecList.size());
			}
		}
		if (reportBuffer.length() > 0) {
			reportable.report(Reportable.REPORT, reportBuffer.toString());
		}

		if (add == true) {
//筆をカウントしてレポート
			if (atrRecList.size() > 0) {
				int count = 0;
				int size = fieldList.size();
				for (int i = 0; i < size; i++) {
					LF2Field field = (LF2Field)fieldList.get(i);
					if (field.getAtrRec() == null//筆属性の設定はない
						&& field.isDeleted() == false
						&& field.isNormalPlaceName() == true//通常の地番
						) {
						++count;
					}
				}
				if (count != 0) {
					reportable.report(Reportable.WARNING, "該当する筆属性情報がない筆・長狭物図形図形の数=" + count);
				}
			}
		}
	}

	public void send3DPointToProcessor(PointProcessable pointProcessor) {
		// Only non-deleted PNT records with is3D() true are handed on, each as a new Point3d
		// together with the record itself.
		int size = pntRecList.size();
		for (int i = 0; i < size; i++) {
			LF2PntRec pntRec = (LF2PntRec)pntRecList.get(i);
			if (pntRec == null || pntRec.isDeleted() == true) {
				continue;
			}
			if (pntRec.is3D() == false) {
				continue;
			}
			pointProcessor.addPoint(new Point3d(pntRec.getCoordX(), pntRec.getCoordY(), pntRec.getCoordZ()), pntRec);
		}
	}

	public void send3DFieldToProcessor(PolylineProcessable polylineProcessor) {
		// Only non-deleted fields with is3D() true are handed on, with the field passed beside its
		// polyline; big and small fields are not sent.
		int size = fieldList.size();
		for (int i = 0; i < size; i++) {
			LF2Field field = (LF2Field)fieldList.get(i);
			if (field == null || field.isDeleted() == true) {
				continue;
			}
			if (field.is3D() == false) {
				continue;
			}
			polylineProcessor.addPolyline(field.getPolyline3d(), field);
		}
	}

	public void sendToDxfData(DXFPlaceInfo dxfPlaceInfo, DXFData dxfData) {
		// Each output kind is written only when its layer name in dxfPlaceInfo is non-null; fields
		// come first, then small and big fields, then PNT circles and labels, then TCP circles and
		// labels.
		int size = fieldList.size();
		for (int i = 0; i < size; i++) {
			LF2Field field = (LF2Field)fieldList.get(i);
			if (field == null || field.isDeleted() == true) {
				continue;
			}

			if (dxfPlaceInfo.layerFieldPolyline != null) {
				dxfData.addPolyline(field.getPolyline3d(), dxfPlaceInfo.layerFieldPolyline);
			}

			if (dxfPlaceInfo.layerFieldRect != null) {
				dxfData.addPolyline(field.getTextline(), dxfPlaceInfo.layerFieldRect);
			}

			if (dxfPlaceInfo.layerFieldText != null) {
				TextPlacing textPlacing = field.getTextPlacing();
				// Text goes out only for fields whose text placing has finished, at the placed
				// result position and with the real width and height from dxfPlaceInfo.
				if (textPlacing != null && textPlacing.isDone() == true) {
					String placeName = field.getPlaceName();
					double textX = textPlacing.getResultX();
					double textY = textPlacing.getResultY();
					double textZ = textPlacing.getResultZ();
					DXFText dxfText = new DXFText(placeName, null, textX, textY, textZ, dxfPlaceInfo.realWidth, dxfPlaceInfo.realHeight, 0.0, false, 256);
					dxfData.addText(dxfText, dxfPlaceInfo.layerFieldText, null);
//面積を配置
					if (dxfPlaceInfo.layerFieldArea != null) {
						// The area is formatted with Fmt.fmt to 4 and shifted by half the
						// difference in character counts so it sits centred under the place name;
						// a 3-character name with the area "123.4567" (8 characters) and realWidth
						// 1.0 moves x by (3 - 8) * 1.0 / 2 = -2.5, and y drops by realHeight *
						// 1.1.
						String str = Fmt.fmt(textPlacing.getLoopArea(), 4);
						textX += (placeName.length() - str.length()) * dxfPlaceInfo.realWidth / 2.0;
						textY -= dxfPlaceInfo.realHeight * (1.0 + TEXT_HEIGHT_RATIO);
						dxfText = new DXFText(str, null, textX, textY, textZ, dxfPlaceInfo.realWidth, dxfPlaceInfo.realHeight, 0.0, false, 256);
						dxfData.addText(dxfText, dxfPlaceInfo.layerFieldArea, null);
					}
				}
			}
		}

		size = smallList.size();
		for (int i = 0; i < size; i++) {
			LF2Field field = (LF2Field)smallList.get(i);
			if (field == null || field.isDeleted() == true) {
				continue;
			}

			if (dxfPlaceInfo.layerSmallPolyline != null) {
				dxfData.addPolyline(field.getPolyline3d(), dxfPlaceInfo.layerSmallPolyline);
			}

			if (dxfPlaceInfo.layerSmallText != null) {
				TextPlacing textPlacing = field.getTextPlacing();
				if (textPlacing != null && textPlacing.isDone() == true) {
					String placeName = field.getSmallName();
					double textX = textPlacing.getResultX();
					double textY = textPlacing.getResultY();
					double textZ = textPlacing.getResultZ();
					DXFText dxfText = new DXFText(placeName, null, textX, textY, textZ, dxfPlaceInfo.realWidth, dxfPlaceInfo.realHeight, 0.0, false, 256);
					dxfData.addText(dxfText, dxfPlaceInfo.layerSmallText, null);
				}

				// For small fields the text frame is only written when the small text layer is
				// also set, since this check is nested inside it.
				if (dxfPlaceInfo.layerFieldRect != null) {
					dxfData.addPolyline(field.getTextline(), dxfPlaceInfo.layerFieldRect);
				}
			}
		}

		size = bigList.size();
		for (int i = 0; i < size; i++) {
			LF2Field field = (LF2Field)bigList.get(i);
			if (field == null || field.isDeleted() == true) {
				continue;
			}

			if (dxfPlaceInfo.layerBigPolyline != null) {
				dxfData.addPolyline(field.getPolyline3d(), dxfPlaceInfo.layerBigPolyline);
			}

			if (dxfPlaceInfo.layerBigText != null) {
				TextPlacing textPlacing = field.getTextPlacing();
				if (textPlacing != null && textPlacing.isDone() == true) {
					String placeName = field.getBigName();
					double textX = textPlacing.getResultX();
					double textY = textPlacing.getResultY();
					double textZ = textPlacing.getResultZ();
					DXFText dxfText = new DXFText(placeName, null, textX, textY, textZ, dxfPlaceInfo.realWidth, dxfPlaceInfo.realHeight, 0.0, false, 256);
					dxfData.addText(dxfText, dxfPlaceInfo.layerBigText, null);
				}

				// Same nesting as for small fields: the big field's text frame needs layerBigText
				// as well as layerFieldRect.
				if (dxfPlaceInfo.layerFieldRect != null) {
					dxfData.addPolyline(field.getTextline(), dxfPlaceInfo.layerFieldRect);
				}
			}
		}

		if (dxfPlaceInfo.layerSurveyCircle != null) {
			// Every non-deleted PNT record gets a circle of realSurveyRadius, whether or not it
			// has a name.
			size = pntRecList.size();
			for (int i = 0; i < size; i++) {
				LF2PntRec pntRec = (LF2PntRec)pntRecList.get(i);
				if (pntRec == null || pntRec.isDeleted() == true) {
					continue;
				}

				dxfData.addCircle(pntRec.getCoordX(), pntRec.getCoordY(), pntRec.getCoordZ(), dxfPlaceInfo.realSurveyRadius, dxfPlaceInfo.layerSurveyCircle, 256, null);

				if (dxfPlaceInfo.layerSurveyText != null) {
					String placeName = pntRec.getPointName();
					if (placeName != null && placeName.length() > 0) {
						// The label is centred on x by taking off half of name length times
						// realWidth and is placed above the circle; with radius 0.5 and realHeight
						// 2.0, y becomes the point's y plus 0.5 + 0.2 = 0.7.
						double textX = pntRec.getCoordX() - dxfPlaceInfo.realWidth * placeName.length() / 2.0;
						double textY = pntRec.getCoordY() + dxfPlaceInfo.realSurveyRadius + dxfPlaceInfo.realHeight * TEXT_HEIGHT_RATIO;
						double textZ = pntRec.getCoordZ();
						DXFText dxfText = new DXFText(placeName, null, textX, textY, textZ, dxfPlaceInfo.realWidth, dxfPlaceInfo.realHeight, 0.0, false, 256);
						dxfData.addText(dxfText, dxfPlaceInfo.layerSurveyText, null);
					}
				}
			}
		}
		if (dxfPlaceInfo.layerBaseCircle != null) {
			// TCP records are exported like PNT records but with realBaseRadius and the base-point
			// layers.
			size = tcpRecList.size();
			for (int i = 0; i < size; i++) {
				LF2TcpRec tcpRec = (LF2TcpRec)tcpRecList.get(i);
				if (tcpRec == null || tcpRec.isDeleted() == true) {
					continue;
				}

				dxfData.addCircle(tcpRec.getCoordX(), tcpRec.getCoordY(), tcpRec.getCoordZ(), dxfPlaceInfo.realBaseRadius, dxfPlaceInfo.layerBaseCircle, 256, null);

				if (dxfPlaceInfo.layerBaseText != null) {
					String placeName = tcpRec.getPointName();
					if (placeName != null && placeName.length() > 0) {
						double textX = tcpRec.getCoordX() - dxfPlaceInfo.realWidth * placeName.length() / 2.0;
						double textY = tcpRec.getCoordY() + dxfPlaceInfo.realBaseRadius + dxfPlaceInfo.realHeight * TEXT_HEIGHT_RATIO;
						double textZ = tcpRec.getCoordZ();
						DXFText dxfText = new DXFText(placeName, null, textX, textY, textZ, dxfPlaceInfo.realWidth, dxfPlaceInfo.realHeight, 0.0, false, 256);
						dxfData.addText(dxfText, dxfPlaceInfo.layerBaseText, null);
					}
				}
			}
		}
	}

	/**
	 * 
	 * @param point 検索する点
	 * @param doPoint 点の検索するか
	 * @param doType0 型０の検索をするか
	 * @param doType1 型１の検索
	 * @param doType2 型２の検索
	 * @param doMap 地図
	 * @param doLin 構造物
	 * @param three3 3次元で検索するか
	 * @return
	 */
	public LF2Info searchNearestPoint(Point3d point, boolean doPoint, boolean doType0, boolean doType1,
								   boolean doType2, boolean doMap, boolean doLin, boolean three3) {
		// A hidden data set takes no part in picking.
		if (this.isDrawable() == false) {
			return null;
		}
		//全部の配列
		Object[] elementArray = this.createElementArray();
		if (elementArray == null) {
			return null;
		}
		int length = elementArray.length;
		if (length <= 0) {
			return null;
		}
		// An index left over from an earlier, longer element array is reset so that the rotation
		// below starts from the beginning.
		if (this.searchNearestIndex >= length) {
			this.searchNearestIndex = -1;
		}
		//前回見つかった要素の次から検索する
		Object[] newElementArray = new Object[length];
		int indexNewElement = 0;
		for (int i = this.searchNearestIndex + 1; i < length; i++) {
			newElementArray[indexNewElement++] = elementArray[i];
		}
		for (int i = 0; i <= this.searchNearestIndex; i++) {
			newElementArray[indexNewElement++] = elementArray[i];
		}

		Object foundElement = null;
		LF2Info geoInfo = null;
		// All distances below are squared, so they are compared without square roots.
		double minDistance = Double.POSITIVE_INFINITY;//入力点に最も近い点の距離
		//空間について
		for (int i = 0; i < length; i++) {
			// Both ordinary fields and the big and small fields match here, since all three lists
			// hold LF2Field; point records match none of these branches and are handled in the
			// second pass.
			if (newElementArray[i] instanceof LF2Field) {
				LF2Field field = (LF2Field)newElementArray[i];
				if (field.isDeleted()) {
					continue;
				}
				// Field types 0, 1 and 2 are filtered by their own flags; any other type is logged
				// and still searched.
				switch (field.getFieldType()) {
				case 0:
					if (doType0 == false) {
						continue;
					}
					break;
				case 1:
					if (doType1 == false) {
						continue;
					}
					break;
				case 2:
					if (doType2 == false) {
						continue;
					}
					break;
				default:
					Chk.wrt("LF2Data::searchNearestPoint yet type");
					break;
				}
				Polyline3d poly3d = field.getPolyline3d();
				int size = poly3d.size();
				double[] x = poly3d.getX();
				double[] y = poly3d.getY();
				double[] z = poly3d.getZ();
				// i1 always trails i2 by one because it is incremented on both the skip and the
				// match path, so each test covers the consecutive segment (i1, i2).
				int i1 = 0;
				for (int i2 = 1; i2 < size; i2++) {
					// A false result skips the segment; on true the foot point is read from the
					// static Geom3d.intersectionX/Y/Z, so it has to be copied before the next
					// Geom3d call overwrites it.
					if (Geom3d.getFootSegment(point.x, point.y, point.z, x[i1], y[i1], z[i1], x[i2], y[i2], z[i2]) == false) {
						++i1;
						continue;
					}
					double footX = Geom3d.intersectionX;
					double footY = Geom3d.intersectionY;
					double footZ = Geom3d.intersectionZ;
					double dx = footX - point.x;
					double dy = footY - point.y;
					double dz = footZ - point.z;
					double distance = Double.POSITIVE_INFINITY;
					// With three3 false the height difference is ignored and only the plan
					// distance counts.
					if (three3) {
						distance = dx * dx + dy * dy + dz * dz;
					} else {
						distance = dx * dx + dy * dy;
					}
					// Segment distances get Geom2d.mapTolerance099 added, while the text-frame
					// vertex and point distances below do not, so the two kinds are compared with
					// that offset between them.
					distance += Geom2d.mapTolerance099;
					if (distance < minDistance) {
						minDistance = distance;
						// One LF2Info is created on the first hit and then updated in place for
						// every nearer one.
						if (geoInfo == null) {
							geoInfo = new LF2Info(footX, footY, footZ, field);
						} else {
							geoInfo.update(footX, footY, footZ, field, false);
						}
						foundElement = newElementArray[i];
					}
					++i1;
				}
				// The text frame of a field is searched too, first at its vertices and then along
				// its edges, and a hit there is reported against the same field.
				Polyline3d textLine = field.getTextline();
				if (textLine != null) {
					int size2 = textLine.size();
					double textX[] = textLine.getX();
					double textY[] = textLine.getY();
					double textZ[] = textLine.getZ();
					//文字枠の頂点
					for (int j = 0; j < size2; j++) {
						double dx = textX[j] - point.x;
						double dy = textY[j] - point.y;
						double dz = textZ[j] - point.z;
						double distance = Double.POSITIVE_INFINITY;
						if (three3) {
							distance = dx * dx + dy * dy + dz * dz;
						} else {
							distance = dx * dx + dy * dy;
						}
						if (distance < minDistance) {
							minDistance = distance;
							if (geoInfo == null) {
								geoInfo = new LF2Info(textX[j], textY[j], textZ[j], field);
							} else {
								geoInfo.update(textX[j], textY[j], textZ[j], field, false);
							}
							foundElement = newElementArray[i];
						}
					}
					//文字枠の辺
					for (int j = 0; j < size2 - 1; j++) {
						int j2 = j + 1;
						if (Geom3d.getFootSegment(point.x, point.y, point.z, textX[j], textY[j], textZ[j], textX[j2], textY[j2], textZ[j2]) == false) {
							continue;
						}
						double footX = Geom3d.intersectionX;
						double footY = Geom3d.intersectionY;
						double footZ = Geom3d.intersectionZ;
						double dx = footX - point.x;
						double dy = footY - point.y;
						double dz = footZ - point.z;
						double distance = Double.POSITIVE_INFINITY;
						if (three3) {
							distance = dx * dx + dy * dy + dz * dz;
						} else {
							distance = dx * dx + dy * dy;
						}
						distance += Geom2d.mapTolerance099;
						if (distance < minDistance) {
							minDistance = distance;
							if (geoInfo == null) {
								geoInfo = new LF2Info(footX, footY, footZ, field);
							} else {
								geoInfo.update(footX, footY, footZ, field, false);
							}
							foundElement = newElementArray[i];
						}
					}
				}
			} else if (newElementArray[i] instanceof LF2MapRec) {
				// The type flag is checked before the cast so that skipped maps cost nothing more.
				if (doMap == false) {
					continue;
				}
				LF2MapRec map = (LF2MapRec)newElementArray[i];
				if (map.isDeleted() == true) {
					continue;
				}
				Polyline3d mapPolyline = map.getPolyline3d();
				int size2 = mapPolyline.size();
				double polyX[] = mapPolyline.getX();
				double polyY[] = mapPolyline.getY();
				double polyZ[] = mapPolyline.getZ();
				int j1 = 0;
				for (int j2 = 1; j2 < size2; j2++) {
					if (Geom3d.getFootSegment(point.x, point.y, point.z, polyX[j1], polyY[j1], polyZ[j1], polyX[j2], polyY[j2], polyZ[j2]) == false) {
						++j1;
						continue;
					}
					double footX = Geom3d.intersectionX;
					double footY = Geom3d.intersectionY;
					double footZ = Geom3d.intersectionZ;
					double dx = footX - point.x;
					double dy = footY - point.y;
					double dz = footZ - point.z;
					double distance = Double.POSITIVE_INFINITY;
					if (three3) {
						distance = dx * dx + dy * dy + dz * dz;
					} else {
						distance = dx * dx + dy * dy;
					}
					distance += Geom2d.mapTolerance099;
					if (distance < minDistance) {
						minDistance = distance;
						if (geoInfo == null) {
							geoInfo = new LF2Info(footX, footY, footZ, map);
						} else {
							geoInfo.update(footX, footY, footZ, map, false);
						}
						foundElement = newElementArray[i];
					}
					++j1;
				}
			} else if (newElementArray[i] instanceof LF2LinRec) {
				// LIN records are searched along their polylines in the same way as maps.
				if (doLin == false) {
					continue;
				}
				LF2LinRec linRec = (LF2LinRec)newElementArray[i];
				if (linRec.isDeleted()) {
					continue;
				}
				Polyline3d lin = linRec.getPolyline3d();
				int size2 = lin.size();
				double polyX[] = lin.getX();
				double polyY[] = lin.getY();
				double polyZ[] = lin.getZ();
				int j1 = 0;
				for (int j2 = 1; j2 < size2; j2++) {
					if (Geom3d.getFootSegment(point.x, point.y, point.z, polyX[j1], polyY[j1], polyZ[j1], polyX[j2], polyY[j2], polyZ[j2]) == false) {
						++j1;
						continue;
					}
					double footX = Geom3d.intersectionX;
					double footY = Geom3d.intersectionY;
					double footZ = Geom3d.intersectionZ;
					double dx = footX - point.x;
					double dy = footY - point.y;
					double dz = footZ - point.z;
					double distance = Double.POSITIVE_INFINITY;
					if (three3) {
						distance = dx * dx + dy * dy + dz * dz;
					} else {
						distance = dx * dx + dy * dy;
					}
					distance += Geom2d.mapTolerance099;
					if (distance < minDistance) {
						minDistance = distance;
						if (geoInfo == null) {
							geoInfo = new LF2Info(footX, footY, footZ, linRec);
						} else {
							geoInfo.update(footX, footY, footZ, linRec, false);
						}
						foundElement = newElementArray[i];
					}
					++j1;
				}
			}
		}

		//点について
		if (doPoint == true) {
			// Points are checked only after all geometry and against the same minDistance, so a
			// point is chosen only when it is strictly nearer than the best segment or vertex
			// found so far; PNT and TCP records both pass the LF2Point test.
			for (int i = 0; i < length; i++) {
				if (newElementArray[i] instanceof LF2Point == false) {
					continue;
				}
				LF2Point lf2Point = (LF2Point)newElementArray[i];
				if (lf2Point.isDeleted()) {
					continue;
				}
				double dx = lf2Point.getCoordX() - point.x;
				double dy = lf2Point.getCoordY() - point.y;
				double dz = lf2Point.getCoordZ() - point.z;
				double distance = Double.POSITIVE_INFINITY;
				if (three3) {
					distance = dx * dx + dy * dy + dz * dz;
				} else {
					distance = dx * dx + dy * dy;
				}
				if (distance < minDistance) {
					minDistance = distance;
					if (geoInfo == null) {
						geoInfo = new LF2Info(lf2Point.getCoordX(), lf2Point.getCoordY(), lf2Point.getCoordZ(), lf2Point);
					} else {
						geoInfo.update(lf2Point.getCoordX(), lf2Point.getCoordY(), lf2Point.getCoordZ(), lf2Point, false);
					}
					foundElement = newElementArray[i];
				}
			}
		}
		//見つかった要素の元の配列でのインデクスを保存
		if (foundElement != null) {
			// The hit is looked up by identity in the unrotated array, so the saved index follows
			// createElementArray order and not the rotated order.
			for (int i = 0; i < length; i++) {
				if (foundElement == elementArray[i]) {
					searchNearestIndex = i;
					break;
				}
			}
		}

		return geoInfo;
	}

	/**
	 * 検索のための全体の配列
	 * @return
	 */
	private Object[] createElementArray() {
		// Element order is TCP, PNT, fields, big, small, maps, LIN; searchNearestIndex depends on
		// this order staying the same between calls. null comes back when every list is empty.
		int tcpSize = tcpRecList.size();
		int pntSize = pntRecList.size();
		int fieldSize = fieldList.size();
		int bigSize = bigList.size();
		int smallSize = smallList.size();
		int mapSize = mapRecList.size();
		int linSize = linRecList.size();
		int size = tcpSize + pntSize + fieldSize + bigSize + smallSize + mapSize + linSize;
		if (size == 0) {
			return null;
		}
		Object[] array = new Object[size];
		Object[] tcpArray = tcpRecList.toArray();
		Object[] pntArray = pntRecList.toArray();
		Object[] fieldArray = fieldList.toArray();
		Object[] bigArray = bigList.toArray();
		Object[] smallArray = smallList.toArray();
		Object[] mapArray = mapRecList.toArray();
		Object[] linArray = linRecList.toArray();
		int index = 0;
		if (tcpSize > 0) {
			System.arraycopy(tcpArray, 0, array, index, tcpSize);
			index += tcpSize;
		}
		if (pntSize > 0) {
			System.arraycopy(pntArray, 0, array, index, pntSize);
			index += pntSize;
		}
		if (fieldSize > 0) {
			System.arraycopy(fieldArray, 0, array, index, fieldSize);
			index += fieldSize;
		}
		if (bigSize > 0) {
			System.arraycopy(bigArray, 0, array, index, bigSize);
			index += bigSize;
		}
		if (smallSize > 0) {
			System.arraycopy(smallArray, 0, array, index, smallSize);
			index += smallSize;
		}
		if (mapSize > 0) {
			System.arraycopy(mapArray, 0, array, index, mapSize);
			index += mapSize;
		}
		if (linSize > 0) {
			System.arraycopy(linArray, 0, array, index, linSize);
			index += linSize;
		}

		return array;
	}

	/**
	 * ＬＦ２座標の点レコードを調べて３次元か２次元かを判断する
	 */
	public void validElevation() {// 標高0.0と-999.0以下は不測値として処理する
		// Z values of 0.0 or -999.0 and below count as unmeasured; if any non-deleted point has a
		// measured Z nothing changes, otherwise every point, deleted ones included, gets -999.0
		// and so does the box's Z range. With Z values 0.0, -999.0 and a deleted 12.3, all three
		// become -999.0.
		int size = pntRecList.size();
		if (size == 0) {
			return;
		}
		Object[] pointArray = pntRecList.toArray();
		for (int i = 0; i < size; i++) {
			LF2PntRec lf2Point = (LF2PntRec)pointArray[i];
			if (lf2Point.isDeleted()) {
				continue;
			}
			if (lf2Point.getCoordZ() != 0.0 && lf2Point.getCoordZ() > -999.0) {
				return;// 有効な標高のある点が一つでもある場合、調査中止
			}
		}
		for (int i = 0; i < size; i++) {
			LF2PntRec lf2Point = (LF2PntRec)pointArray[i];
			lf2Point.setZ(-999.0);//すべての点の標高を-999.0にする
		}
		boundingBox.minZ = -999.0;
		boundingBox.maxZ = -999.0;
	}
	/**
	 * 位置が一致する基準点を取得
	 * @param x
	 * @param y
	 * @param tolerance
	 * @return
	 */
	public LF2Point searchBasePoint(double x, double y, double tolerance) {
		int size = tcpRecList.size();
		// A tolerance of zero or less asks for exact coordinate equality; otherwise both axes must
		// differ by strictly less than the tolerance, a square window, so with tolerance 0.01 a
		// TCP at (100.005, 200.0) matches (100.0, 200.0). The first match in list order is
		// returned.
		if (tolerance <= 0.0) {
			for (int i = 0; i < size; i++) {
				LF2TcpRec tcpRec = (LF2TcpRec)tcpRecList.get(i);
				if (tcpRec.isDeleted()) {
					continue;
				}
				if (tcpRec.getCoordX() == x && tcpRec.getCoordY() == y) {
					return tcpRec;
				}
			}
		} else {
			for (int i = 0; i < size; i++) {
				LF2TcpRec tcpRec = (LF2TcpRec)tcpRecList.get(i);
				if (tcpRec.isDeleted()) {
					continue;
				}
				if (Math.abs(tcpRec.getCoordX() - x) < tolerance && Math.abs(tcpRec.getCoordY() - y) < tolerance) {
					return tcpRec;
				}
			}
		}
		return null;
	}
	/**
	 * 基準点の設定
	 */
	public void matchAsBase() {
		// For each non-deleted PNT record the first non-deleted, named TCP record at the same plan
		// position by Geom2d.isSame gives its name to setAsBase; the search stops at that first
		// match. With no PNT or no TCP records only a log line is written.
		int size1 = pntRecList.size();//境界点
		if (size1 == 0) {
			Chk.wrt("LF2Data::matchAsBase no boundary point");
			return;
		}
		int size2 = tcpRecList.size();//基準点
		if (size2 == 0) {
			Chk.wrt("LF2Data::matchAsBase no base point");
			return;
		}
		for (int i = 0; i < size1; i++) {
			LF2PntRec pntRec = (LF2PntRec)pntRecList.get(i);
			if (pntRec.isDeleted()) {
				continue;
			}
			double testX = pntRec.getCoordX();
			double testY = pntRec.getCoordY();
			for (int j = 0; j < size2; j++) {
				LF2TcpRec tcpRec = (LF2TcpRec)tcpRecList.get(j);
				if (tcpRec.isDeleted()) {
					continue;
				}
				String basePoint = tcpRec.getPointName();
				if (basePoint == null || basePoint.length() == 0) {
					continue;
				}
				double coordX = tcpRec.getCoordX();
				double coordY = tcpRec.getCoordY();
				if (Geom2d.isSame(coordX, coordY, testX, testY)) {
					Chk.wrt("LF2Data::matchAsBase set " + basePoint);
					pntRec.setAsBase(basePoint);
					break;
				}
			}
		}
	}

	/**
	 * 属性のために地番をもつ筆・長狭物を検索
	 * @param bigCode
	 * @param smallCode
	 * @param placeName
	 * @return
	 */
	LF2Field searchPolForAtrMatch(int bigCode, int smallCode, String placeName) {
		// Fields that already hold an ATR record are passed over, so once a caller attaches an ATR
		// record to the returned field, a later call with the same name and codes moves on to the
		// next candidate. A single field whose codes differ gives null.
		if (placeName == null || placeName.length() == 0) {
			return null;
		}
		Object object = hashMapPol.get(placeName);
		if (object == null) {
			return null;
		}
		if (object instanceof LF2Field) {//一つの存在
			LF2Field field = (LF2Field)object;
			if (field.getAtrRec() != null) {//AtrRecが既に登録済みの場合
				return null;
			}
			if (bigCode == field.getBigCode() && smallCode == field.getSmallCode()) {
				return field;
			}
		} else {
			ArrayList arrayList = (ArrayList)object;
			int size = arrayList.size();
			for (int i = 0; i < size; i++) {
				LF2Field field = (LF2Field)arrayList.get(i);
				if (field.getAtrRec() != null) {//AtrRecが既に登録済みの場合
					continue;
				}
				if (bigCode == field.getBigCode() && smallCode == field.getSmallCode()) {
					return field;
				}
			}
			// Logged only when several fields share the name and none fits.
			Chk.wrt("LF2Data::searchPolForAtrMatch placeName=[" + placeName + "] size=" + size);
		}
		return null;
	}

	/**
	 * 大字・小字のために地番をもつ筆・長狭物を検索
	 * @param bigCode
	 * @param smallCode
	 * @param placeName
	 * @return
	 */
	public LF2Field searchPolForMiscMatch(int bigCode, int smallCode, String placeName) {
		// A single field for the name is returned without comparing codes; only when several share
		// the name must both the big and small codes match.
		if (placeName == null || placeName.length() == 0) {
			return null;
		}
		Object object = hashMapPol.get(placeName);
		if (object == null) {
			return null;
		}
		if (object instanceof LF2Field) {//一つの存在
			return (LF2Field)object;
		}

		ArrayList arrayList = (ArrayList)object;
		int size = arrayList.size();
		for (int i = 0; i < size; i++) {
			LF2Field field = (LF2Field)arrayList.get(i);
			if (bigCode == field.getBigCode() && smallCode == field.getSmallCode()) {
				return field;
			}
		}
		Chk.wrt("LF2Data::searchPolForCosMatch placeName=[" + placeName + "] size=" + size);
		return null;
	}

	/**
	 * 地番・大字・小字をもつ筆・長狭物を検索
	 * TXTレコードに使う
	 * @param placeName
	 * @param placeString
	 * @return
	 */
	public LF2Field searchPolForTxtMatch(String placeName, String placeString) {
		// A single field is returned as is; among several fields with the name, the first whose
		// big and small names both occur in placeString wins, so with bigName "A", smallName "B"
		// and a placeString containing both it is chosen. If placeString is empty or nothing fits,
		// the first field in the list is returned, so this never gives null once the name is
		// known.
		if (placeName == null || placeName.length() == 0) {
			return null;
		}
		Object object = hashMapPol.get(placeName);
		if (object == null) {
			return null;
		}
		if (object instanceof LF2Field) {//一つの存在
			return (LF2Field)object;
		}

		ArrayList arrayList = (ArrayList)object;
		int size = arrayList.size();
		Chk.wrt("LF2Data::searchPolForTxtMatch placeName=[" + placeName + "] size=" + size);
		if (placeString == null || placeString.length() == 0) {
			return (LF2Field)arrayList.get(0);
		}
		for (int i = 0; i < size; i++) {
			LF2Field field = (LF2Field)arrayList.get(i);
			String bigName = field.getBigName();
			String smallName = field.getSmallName();
			if (bigName == null || smallName == null) {
				continue;
			}
			if (bigName.length() <= 0 || smallName.length() <= 0) {
				continue;
			}
			if (placeString.indexOf(bigName) >= 0) {
				if (placeString.indexOf(smallName) >= 0) {
					return field;
				}
			}
		}
		return (LF2Field)arrayList.get(0);
	}


	/**
	 * This record is the source for getCityName, getCoordKind and getVersion.
	 */
	public void setHedElem(LF2HedElem lf2HedElem) {
		this.lf2HedElem = lf2HedElem;
	}

	public LF2HedElem getHedElem() {
		return this.lf2HedElem;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 同一地番、同一大字、小字をチェックする
	 */
	public void checkSameNameAtrRec(Reportable reporter) {
		// The key is place, small and big name joined; the first record with a key is kept and
		// every later one with the same key is reported against it with a running number. The size
		// check uses the raw list, so deleted records count toward the two needed.
		int size = atrRecList.size();
		if (size < 2) {
			return;
		}
		HashMap map = new HashMap(size);
		int count = 0;
		
		for (int i = 0; i < size; i++) {
			LF2AtrRec atrRec = (LF2AtrRec)atrRecList.get(i);
			if (atrRec.isDeleted()) {
				continue;
			}
			String placeName = atrRec.getPlaceName();
			if (placeName == null || placeName.length() == 0) {
				continue;
			}
			String bigName = atrRec.getBigName();
			String smallName = atrRec.getSmallName();
			String key = placeName + smallName + bigName ;
			Object object = map.get(key);
			if (object == null) {
				map.put(key, atrRec);
				continue;
			}
			LF2AtrRec twinAtrRec = (LF2AtrRec)object;
			++count;
			String line1 = "" + twinAtrRec.getLineNumber();
			String line2 = "" + atrRec.getLineNumber();
			reporter.report(Reportable.WARNING, "(" + count + ") 同一大字、小字、地番の筆属性 [" + bigName + "] [" + smallName  + "] [" + placeName + "] " + line1 + "行と" + line2 + "行");
		}
	}

	//同一地番、同一大字、小字をもつ筆・長狭物図形をチェックする
	public void checkSameNameField(CheckInfo checkInfo, Reportable reporter) {
		// Duplicates are keyed like checkSameNameAtrRec; both members of a pair go to checkInfo
		// under the same number, the earlier field first, and either output can be left out by
		// passing null.
		int size = fieldList.size();
		if (size < 2) {
			return;
		}
		HashMap map = new HashMap(size);
		int count = 0;
		
		for (int i = 0; i < size; i++) {
			LF2Field field = (LF2Field)fieldList.get(i);
			if (field.isDeleted()) {
				continue;
			}
			String placeName = field.getPlaceName();
			if (placeName == null || placeName.length() == 0) {
				continue;
			}
			String bigName = field.getBigName();
			String smallName = field.getSmallName();
			String key = placeName + smallName + bigName ;
			Object object = map.get(key);
			if (object == null) {
				map.put(key, field);
				continue;
			}
			LF2Field twinField = (LF2Field)object;
			++count;
			String subject1 = "同一大字、小字、地番の筆・長狭物図形 [" + bigName + "] [" + smallName  + "] [" + placeName + "]";
			String subject2 = "同一大字、小字、地番の筆・長狭物図形 [" + twinField.getBigName() + "] [" + twinField.getSmallName()  + "] [" + placeName + "]";
			if (checkInfo != null) {
				checkInfo.addInfo(count, subject2, twinField, twinField.getReferPoint(true));
				checkInfo.addInfo(count, subject1, field, field.getReferPoint(true));
			}
			if (reporter != null) {
				String line1 = "" + twinField.getLineNumber();
				String line2 = "" + field.getLineNumber();
				reporter.report(Reportable.WARNING, subject1 + " " + line1 + "行と" + line2 + "行");
			}
		}
	}
/////////////////////////////////////////////////////////////////////////////
	public boolean hasSameRectMapNumber(double rectA[], double rectB[]) {
		// True when any non-deleted map reports isSameRect for the two arrays.
		int size = mapRecList.size();
		for (int i = 0; i < size; i++) {
			LF2MapRec mapRec = (LF2MapRec)mapRecList.get(i);
			if (mapRec.isDeleted()) {
				continue;
			}
			if (mapRec.isSameRect(rectA, rectB)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 同一範囲の地図番号をチェックする
	 * @param checkInfo
	 */
	public void checkSameRectMapNumber(CheckInfo checkInfo) {
		// Every pair i < j is compared, so a map that shares its extent with two others is listed
		// in two numbered pairs; three identical maps give three pairs.
		int size = mapRecList.size();
		if (size < 2) {
			return;
		}
		int count = 0;
		for (int i = 0; i < size - 1; i++) {
			LF2MapRec mapRec1 = (LF2MapRec)mapRecList.get(i);
			if (mapRec1.isDeleted()) {
				continue;
			}
			for (int j = i + 1; j < size; j++) {
				LF2MapRec mapRec2 = (LF2MapRec)mapRecList.get(j);
				if (mapRec2.isDeleted()) {
					continue;
				}
				if (mapRec1.isSameRect(mapRec2, false)) {
					++count;
					checkInfo.addInfo(count, "同一範囲の地図番号" + " [" + mapRec1.getMapNumber() + "]", mapRec1, mapRec1.getRefPoint());
					checkInfo.addInfo(count, "同一範囲の地図番号" + " [" + mapRec2.getMapNumber() + "]", mapRec2, mapRec2.getRefPoint());
				}
			}
		}
	}

	/**
	 * 同一名称の地図番号をチェックする
	 * @param checkInfo
	 */
	public void checkSameNameMapNumber(CheckInfo checkInfo) {
		// Same pairwise walk as checkSameRectMapNumber, matching exact map numbers; maps without a
		// number are skipped.
		int size = mapRecList.size();
		if (size < 2) {
			return;
		}
		int count = 0;
		for (int i = 0; i < size - 1; i++) {
			LF2MapRec mapRec1 = (LF2MapRec)mapRecList.get(i);
			if (mapRec1.isDeleted()) {
				continue;
			}
			String name1 = mapRec1.getMapNumber();
			if (name1 == null || name1.length() == 0) {
				continue;
			}
			for (int j = i + 1; j < size; j++) {
				LF2MapRec mapRec2 = (LF2MapRec)mapRecList.get(j);
				if (mapRec2.isDeleted()) {
					continue;
				}
				String name2 = mapRec2.getMapNumber();
				if (name2 == null || name2.length() == 0) {
					continue;
				}
				if (name1.compareTo(name2) == 0) {
					++count;
					checkInfo.addInfo(count, "同一名称の地図番号" + " [" + mapRec1.getMapNumber() + "]", mapRec1, mapRec1.getRefPoint());
					checkInfo.addInfo(count, "同一名称の地図番号" + " [" + mapRec2.getMapNumber() + "]", mapRec2, mapRec2.getRefPoint());
				}
			}
		}
	}

	public void checkCoOwner(CheckInfo checkInfo) {
		// Three cases are reported: COS data without an ATR record, COS data with the ATR co-owner
		// flag 0, and the ATR co-owner flag 1 without COS data; other flag values raise nothing.
		int size = fieldList.size();
		if (size == 0) {
			return;
		}
		int count =0;
		for (int i = 0; i < size; i++) {
			LF2Field field = (LF2Field)fieldList.get(i);
			if (field.isDeleted()) {
				continue;
			}
			LF2AtrRec atrRec = field.getAtrRec();
			String message = null;
			if (field.hasCosRec()) {
				if (atrRec == null) {
					message = "共有者情報があるのに筆属性情報がない";
				} else if (atrRec.getCoOwner() == 0) {
					message = "共有者情報があるのに筆属性情報の「共有者情報の有無」が０(無)";
				}
			} else {
				if (atrRec != null && atrRec.getCoOwner() == 1) {
					message = "筆属性情報の「共有者情報の有無」が１(有り)なのに共有者情報がない";
				}
			}
			if (message != null) {
				++count;
				checkInfo.addInfo(count, message + " [" + field.getBigName() + "] [" + field.getSmallName() + "] [" + field.getPlaceName() + "]"
									, field, field.getReferPoint(true));
			}
		}
	}

	//1つ以上の共有者情報がある
	public final boolean hasCosRec() {
		// Stops at the first non-deleted field with COS data.
		int size = fieldList.size();
		if (size == 0) {
			return false;
		}
		for (int i = 0; i < size; i++) {
			LF2Field field = (LF2Field)fieldList.get(i);
			if (field.isDeleted()) {
				continue;
			}
			if (field.hasCosRec()) {
				return true;
			}
		}
		return false;
	}

	public final int getCosCount() {
		// Total of getCosCount() over non-deleted fields, read from an array snapshot of
		// fieldList.
		int size = fieldList.size();
		if (size == 0) {
			return 0;
		}
		Object[] fields = fieldList.toArray();
		int count = 0;
		for (int i = 0; i < size; i++) {
			LF2Field field = (LF2Field)fields[i];
			if (field.isDeleted()) {
				continue;
			}
			count += field.getCosCount();
		}
		return count;
	}

	/**
	 * 基準点を参照している点レコードか構造物を返す
	 * @param tcpRec
	 * @return
	 */
	public Object isTcpRefered(LF2TcpRec tcpRec) {
		// Returns the first non-deleted PNT record whose base name equals the TCP name, otherwise
		// the first non-deleted LIN record that refers to the point; an empty TCP name skips only
		// the PNT check.
		String tcpName = tcpRec.getPointName();
		//点レコード
		if (tcpName != null && tcpName.length() > 0) {
			int size = pntRecList.size();
			for (int i = 0; i < size; i++) {
				LF2PntRec pntRec = (LF2PntRec)pntRecList.get(i);
				if (pntRec.isDeleted() == true) {
					continue;
				}
				String strRef = pntRec.getAsBase();
				if (strRef == null) {
					continue;
				}
				if (strRef.compareTo(tcpName) == 0) {
					return pntRec;//ひとつでもあればあるとして返す
				}
			}
		}
		//座標を持つ構造物
		int size = linRecList.size();
		for (int i = 0; i < size; i++) {
			LF2LinRec linRec = (LF2LinRec)linRecList.get(i);
			if (linRec.isDeleted()) {
				continue;
			}
			if (linRec.isPointRefered(tcpRec)) {
				return linRec;
			}
		}
		return null;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	public void draw2D(Rect2d r, boolean isPlacing, double[][] matrix, Graphics2D g2) {
		// The colour follows helmertDimension: 1 to 3 cyan, 4 green, anything else blue; it is set
		// once before maps, fields, PNT points and TCP points are drawn in that order.
		if (isDrawable() == false) {
			return;
		}
		switch (helmertDimension) {
		case 1:
		case 2:
		case 3:
			g2.setColor(Color.cyan);
			break;
		case 4:
			g2.setColor(Color.green);
			break;
		default:
			g2.setColor(Color.blue);
			break;
		}
//地図
		Object[] objectArray = mapRecList.toArray();
		if (objectArray != null) {
			for (int i = 0; i < objectArray.length; i++) {
				LF2MapRec mapRec = (LF2MapRec)objectArray[i];
				if (mapRec.isDeleted()) {
					continue;
				}
				mapRec.draw2D(r, matrix, g2);
			}
		}

		objectArray = fieldList.toArray();
		if (objectArray != null) {
			for (int i = 0; i < objectArray.length; i++) {
				LF2Field lf2Field = (LF2Field)objectArray[i];
				if (lf2Field.isDeleted()) {
					continue;
				}
				lf2Field.draw2D(r, false, isPlacing, matrix, g2);
			}
		}
		objectArray = pntRecList.toArray();
		if (objectArray != null) {
			for (int i = 0; i < objectArray.length; i++) {
				LF2Point lf2Point = (LF2Point)objectArray[i];
				if (lf2Point.isDeleted()) {
					continue;
				}
				// Points are drawn only inside r, edges included, and always at height 0.
				if (r.minX <= lf2Point.getCoordX() && lf2Point.getCoordX() <= r.maxX
					&& r.minY <= lf2Point.getCoordY() && lf2Point.getCoordY() <= r.maxY) {
					DrawUtil.drawPoint(lf2Point.getCoordX(), lf2Point.getCoordY(), 0, DRAW_RADIUS, matrix, g2);
				}
			}
		}
		objectArray = tcpRecList.toArray();
		if (objectArray != null) {
			for (int i = 0; i < objectArray.length; i++) {
				LF2Point lf2Point = (LF2Point)objectArray[i];
				if (lf2Point.isDeleted()) {
					continue;
				}
				if (r.minX <= lf2Point.getCoordX() && lf2Point.getCoordX() <= r.maxX
					&& r.minY <= lf2Point.getCoordY() && lf2Point.getCoordY() <= r.maxY) {
					DrawUtil.drawPoint(lf2Point.getCoordX(), lf2Point.getCoordY(), 0, DRAW_RADIUS, matrix, g2);
				}
			}
		}
	}

	/**
	 * ヘルマート変換を行う。地図、点、筆、構造物の変換前の状態を保存する
	 * @param matrix 変換行列
	 * @param dim 点の変換の次元
	 * @param helmertDimension ヘルマート変換の履歴の次元数
	 * @param edit 状態の保存のための引数
	 */
	public void transform(double[][] matrix, int dim, int helmertDimension, GeoStateEdit edit) {
		// The data set's own state is stored before helmertDimension changes, and storeState keeps
		// only the first save per table, so an undo returns to the dimension from before this edit
		// began.
		this.storeState(edit.getPreState());
		////////////////////////////////////////////////////////////////////////////////
		switch (helmertDimension) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			this.helmertDimension = helmertDimension;
			break;
		default:
			// A value outside 0 to 4 is logged and leaves helmertDimension as it was, but the
			// geometry below is still transformed.
			ErrorLog.println("LF2Data::transform helmertDimension=" + helmertDimension);
			break;
		}
		//地図
		Object[] objectArray = mapRecList.toArray();
		int size = 0;
		if (objectArray != null) {
			size = objectArray.length;
		}
		// Each element stores its own state right before it is changed; deleted elements are
		// transformed as well, so they stay in step if they are brought back.
		for (int i = 0; i < size; i++){
			LF2MapRec mapRec = (LF2MapRec)objectArray[i];
			mapRec.storeState(edit.getPreState());//地図毎に状態を保存
			mapRec.transform(matrix);
		}
		//点
		objectArray = pntRecList.toArray();
		if (objectArray != null) {
			size = objectArray.length;
			for(int i = 0;i < size;i++){
				LF2PntRec pntRec = (LF2PntRec)objectArray[i];
				pntRec.storeState(edit.getPreState());
				pntRec.transform(matrix, dim);
			}
		}
		//TCP点
		objectArray = tcpRecList.toArray();
		if (objectArray != null) {
			size = objectArray.length;
			for(int i = 0; i < size; i++){
				LF2TcpRec tcpPntRec = (LF2TcpRec)objectArray[i];
				tcpPntRec.storeState(edit.getPreState());
				tcpPntRec.transform(matrix, dim);
			}
		}
		//筆
		objectArray = fieldList.toArray();
		if (objectArray != null) {
			size = objectArray.length;
			for (int i = 0; i < size; i++){
				LF2Field field = (LF2Field)objectArray[i];
				field.storeState(edit.getPreState());
				field.transform(matrix);
			}
		}
		//構造物
		objectArray = linRecList.toArray();
		if (objectArray != null) {
			size = objectArray.length;
			for (int i = 0; i < size; i++) {
				LF2LinRec linRec = (LF2LinRec)objectArray[i];
				linRec.storeState(edit.getPreState());
				// LIN records are transformed without the matrix being passed in.
				linRec.transform();
			}
		}
	}

	// 変換次元を返す
	public int getHelmertDimension() {
		return helmertDimension;
	}

	public final boolean isExist(short module) {
		// True when any bit of module is set, so a combined mask such as EXIST_PNT | EXIST_TCP
		// tests for either kind.
		return (exist & module) != 0;
	}
	public void setExist(short module) {
		// Bits are only added; no method here clears one.
		exist |= module;
	}
	public void copyExist(LF2Data copy){
		// Takes over the whole bit set, replacing what this object had.
		exist = copy.exist;
	}

	@Override
	public void storeState(Hashtable hash) {
		// The first save for this object in a table wins and later calls are ignored, so the saved
		// dimension is the one from before the first change in that edit.
		if (hash.containsKey(this) == true) {//一つの帳票に一度の状態保存
			return;
		}
		Integer dimension = new Integer(helmertDimension);
		hash.put(this, dimension);
	}

	@Override
	public void restoreState(Hashtable hash) {
		// A missing or non-Integer entry is logged and leaves the dimension unchanged.
		Object obj = hash.get(this);
		if (obj == null) {
			ErrorLog.println("LF2Data::restoreState null this object");
			return;
		}
		if (obj instanceof Integer == false) {
			ErrorLog.println("LF2Data::restoreState not Integer");
			return;
		}
		Integer dimension = (Integer)obj;
		helmertDimension = dimension.intValue();
	}
	@Override
	public void restoreState(Object obj) {
		// Takes the saved value directly rather than looking it up in a table; the same checks and
		// logging apply.
		if (obj == null) {
			ErrorLog.println("LF2Data::restoreState null this object");
			return;
		}
		if (obj instanceof Integer == false) {
			ErrorLog.println("LF2Data::restoreState not Integer");
			return;
		}
		Integer dimension = (Integer)obj;
		helmertDimension = dimension.intValue();
	}

	public final boolean isDrawable() {
		// True only while the FLAGS_IS_DRAWABLE bit is set in flags.
		return (this.flags & FLAGS_IS_DRAWABLE) != 0;
	}
	public void setDrawable(boolean on) {
		// Only the drawable bit changes; the other bits of flags are kept.
		if (on == true) {
			this.flags |= FLAGS_IS_DRAWABLE;
		} else {
			this.flags &= ~FLAGS_IS_DRAWABLE;
		}
	}

	/**
	 * 同じ大字コードをもつ大字名
	 */
	public String getBigName(int bigCode) {
		//属性の大字名
			Object[] objectArray = atrRecList.toArray();
			// ATR records are searched first, deleted ones included, and the first non-empty big
			// name with the code is returned; fields are only searched after that, and null means
			// neither list has a name for the code.
			if (objectArray != null) {
				for (int i = 0; i < objectArray.length; i++) {
					LF2AtrRec atrRec = (LF2AtrRec)objectArray[i];
					if (atrRec.getBigCode() == bigCode) {
						String bigName = atrRec.getBigName();
						if (bigName != null && bigName.length() > 0) {
							return bigName;//同じ大字コードをもつ大字名
						}
					}
				}
			}
		//筆の大字名
			objectArray = fieldList.toArray();
			if (objectArray != null) {
				for (int i = 0; i < objectArray.length; i++) {
					LF2Field field = (LF2Field)objectArray[i];
					if (field.getBigCode() == bigCode) {
						String bigName = field.getBigName();
						if (bigName != null && bigName.length() > 0) {
							return bigName;//同じ大字コードをもつ大字名
						}
					}
				}
			} else {
				return null;
			}
		//この帳票ファイルにない
			return null;
	}

	/**
	 * 同じ大字コード、小字コードをもつ小字名
	 * @param bigCode
	 * @param smallCode
	 * @return
	 */
	public String getSmallName(int bigCode, int smallCode) {
		//属性の小字名
			Object[] objectArray = atrRecList.toArray();
			// Same search order as getBigName, but both the big and the small code must match.
			if (objectArray != null) {
				for (int i = 0; i < objectArray.length; i++) {
					LF2AtrRec atrRec = (LF2AtrRec)objectArray[i];
					if (atrRec.getBigCode() == bigCode && atrRec.getSmallCode() == smallCode) {
						String smallName = atrRec.getSmallName();
						if (smallName != null && smallName.length() > 0) {
							return smallName;//同じ大字コード、小字コードをもつ小字名
						}
					}
				}
			}
		//筆の小字名
			objectArray = fieldList.toArray();
			if (objectArray != null) {
				for (int i = 0; i < objectArray.length; i++) {
					LF2Field field = (LF2Field)objectArray[i];
					if (field.getBigCode() == bigCode && field.getSmallCode() == smallCode) {
						String smallName = field.getSmallName();
						if (smallName != null && smallName.length() > 0) {
							return smallName;//同じ大字コード、小字コードをもつ小字名
						}
					}
				}
			} else {
				return null;
			}
		//この帳票ファイルにない
			return null;
	}
}
