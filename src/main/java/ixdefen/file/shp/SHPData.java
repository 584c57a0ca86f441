/*
 * Keeps one shapefile layer in memory: a list of SHPRecord objects that hold SHPElem geometry, a
 * DBFData attribute table for the same layer, a 3D bounding box and an optional 2D file extent.
 * Records enter through addRecord, which widens the box and notes whether 3D points or lines are
 * present; coordinate transforms and translate rebuild the box and extent from the records
 * afterwards. Most queries switch on shapeType into a point branch or a polyline/polygon branch
 * and skip elements marked deleted. Many of them return null rather than an empty array when
 * nothing qualifies. A flags byte gates drawing and picking, and shiftDisplay plus each element's
 * up-shift move Y or Z during picking so that hits match what is displayed.
 */
package ixdefen.file.shp;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import jp.co.welratro.file.geojson.GeojsonWriteUtil;

import ixdefen.check.CheckSegmentTile;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.j3d.loader.SHPScene;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileColor;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SortDouble;
import ixdefen.util.SortString;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
 * SHPData
 * Shapefileデータ
 *
 */
public class SHPData implements Comparable {
  
  // システム関連
  private static final double BOUNDING_BOX_OFFSET = 10.0;

  /**
   * Each mask is a distinct bit of the flags byte, so the five settings are independent: a setter
   * ORs its bit in or ANDs it out, and a getter tests only its own bit.
   */
  private static final byte FLAGS_IS_DRAWABLE  = (byte)0x01;   // 描画可能
  private static final byte FLAGS_IS_PICKABLE  = (byte)0x02;    // 選択可能
  private static final byte FLAGS_IS_FILL      = (byte)0x04;    //  充填
  private static final byte FLAGS_IS_ONECOLOR  = (byte)0x08;    //  単色
  private static final byte FLAGS_IS_SHOW_3D   = (byte)0x10;    //  3D表示ON

  // ShapeTypes
  public static final int SHAPE_TYPE_UNKNOWN = -1;   // 不明

  /**
   * Shape-type codes accepted by the constructor and by setShapeType; any other value is logged
   * and not stored, so SHAPE_TYPE_UNKNOWN itself can never be set through those paths.
   */
  public static final int SHAPE_TYPE_POINT_0 = 1;                     // Point
  public static final int SHAPE_TYPE_POLYLINE_0 = 3;                  // Polyline
  public static final int SHAPE_TYPE_POLYGON_0  = 5;                  // Polygon
  public static final int SHAPE_TYPE_MULTI_POINT_0 = 8;               // MultiPoint

  /**
   * The Z codes are the only ones is3DShapeFile answers true for, and changeTypeTo3D maps each
   * plain code to its Z partner here.
   */
  public static final int SHAPE_TYPE_POINT_Z = 11;                    // PointZ
  public static final int SHAPE_TYPE_POLYLINE_Z = 13;                 // PolylineZ
  public static final int SHAPE_TYPE_POLYGON_Z = 15;                  // PolygonZ
  public static final int SHAPE_TYPE_MULTI_POINT_Z = 18;              // MultiPointZ

  /**
   * M codes go through the same point or polyline/polygon branches as the plain codes everywhere
   * in the class, but changeTypeTo3D refuses them and is3DShapeFile reports false for them.
   */
  public static final int SHAPE_TYPE_POLYLINE_M = 23;                 // PolylineM
  public static final int SHAPE_TYPE_POLYGON_M  = 25;                 // PolygonM
  public static final int SHAPE_TYPE_MULTI_POINT_M = 28;              // MultiPointM

  /**
   * MultiPatch is grouped with the polygon codes in isPolygon, isPoly, the send methods and the
   * interior test of searchNearestPoint.
   */
  public static final int SHAPE_TYPE_MULTI_PATCH = 31;                // MultiPatch

  // データ
  private int shapeType = SHAPE_TYPE_UNKNOWN;
  /**
   * May be null, for example when the copy constructor is given no name and the base has none;
   * getFileName then returns an empty string.
   */
  private String fileName;                              // ファイル名（パス無し）
  /**
   * initColor prefers this name when it is non-null and non-empty, and falls back to fileName
   * otherwise.
   */
  private String fullName;                              // フルパス名

  // BoundingBox
  private Rect3d boundingBox = new Rect3d();            // BoungingBox
  /**
   * Stays null until setFileRect, expandBoundingBox with a valid rectangle, or one of the
   * transform methods creates it; draw2D and getCandidateElem return early while it is null.
   */
  private Rect2d fileRect;                              // ファイル範囲

  /**
   * Raw list of SHPRecord, created on the first addRecord with room for 10000 entries; null and
   * empty are both treated as a layer with no records, and the attribute sorts replace it with a
   * new list object.
   */
  private ArrayList recordList;                         // レコードリスト
  /**
   * Built by the second and third constructors, or set later through setDbfData; the first
   * constructor leaves it null.
   */
  private DBFData dbfData;

  /**
   * Both flags are only ever set to true, from the first element of each record passed to
   * addRecord; nothing in the class resets them.
   */
  private boolean has3DPoint;
  private boolean has3DLine;
  /**
   * Primary key of compareTo, ahead of the file name.
   */
  private int featureTypeCode;                          // シンボルコード

  // DrawShape参照
  private double shiftDisplay;                          // クライアント参照用のY座標量

  // SHPInfo用
  private int searchNearestIndex = 0;

  // 色
  private Color drawColor0 = Color.gray;          //  DrawColor(単色)
  /**
   * Always the complement of drawColor0, recomputed whenever setColor2D changes the main colour;
   * draw2D uses it for the outline pass when fill mode is on.
   */
  private Color drawColor1 = FileColor.getComplementary(drawColor0);  //  DrawColor(補色)

  // 点の描画半径
  private int pointRadius = 0;

  // 編集回数
  private int editCount = 0;

  // 機能フラグ
  private byte flags;


  //***************************************************/
  //  SHPData
  //***************************************************/
  /**
   * コンストラクター
   */
  public SHPData(String fullName, String fileName) {

    // This constructor creates no DBFData and leaves shapeType at SHAPE_TYPE_UNKNOWN, so
    // setDbfData and setShapeType supply them later.
    this.fullName = fullName;
    this.fileName = fileName;

    // 機能フラグ
    setDrawable(true);
    // flags starts at zero, so after construction only the drawable and pickable bits are on;
    // fill, one-colour and 3D display start off.
    setPickable(true);
  }


  /**
   * コンストラクター
   * @param shapeType
   * @param shpFileName
   * @param fullName
   * @param fieldNames
   * @param fieldTypes
   * @param lengths
   * @param decimals
   * @param columns
   * @param fields
   * @param reportable
   */
  public SHPData(int shapeType,
                 String shpFileName,
                 String fullName,
                 String[] fieldNames,
                 char[] fieldTypes,
                 int[] lengths,
                 int[] decimals,
                 int[] columns,
                 int[] fields,
                 Reportable reportable) {

    // An unsupported code is only logged; construction continues and shapeType stays
    // SHAPE_TYPE_UNKNOWN, which makes the type-switching query methods fall through and return
    // null, zero or false.
    switch (shapeType) {
    case SHAPE_TYPE_POINT_0:
    case SHAPE_TYPE_POLYLINE_0:
    case SHAPE_TYPE_POLYGON_0:

    case SHAPE_TYPE_MULTI_POINT_0:
    case SHAPE_TYPE_POINT_Z:
    case SHAPE_TYPE_POLYLINE_Z:
    case SHAPE_TYPE_POLYGON_Z:

    case SHAPE_TYPE_MULTI_POINT_Z:
    case SHAPE_TYPE_POLYLINE_M:
    case SHAPE_TYPE_POLYGON_M:

    case SHAPE_TYPE_MULTI_POINT_M:
    case SHAPE_TYPE_MULTI_PATCH:
      this.shapeType = shapeType;
      break;
    default:
      ErrorLog.println("SHPData::SHPData shapeType=" + shapeType);
    }

    this.fileName = shpFileName;
    this.fullName = fullName;

    // データベース作成
    String dbfFileName = (shpFileName != null)
                       ? StringUtil.getChangedExtension(shpFileName, "dbf")
                       : null;

    // The new table receives this layer as its owner; its name comes from getChangedExtension with
    // "dbf" applied to the shp name, or is null when no shp name was given. The literal 0 fills
    // the initial encoding-index argument.
    dbfData = new DBFData(dbfFileName,
                          fieldNames,
                          fieldTypes,
                          lengths,
                          decimals,
                          columns,
                          fields,
                 0,                 //initialEncordgIndex
                 this,
                 reportable);

    // 機能フラグ
    setDrawable(true);
    setPickable(true);
  }


  /**
   * コンストラクター
   * @param base belong to other layer when SHPRecord
   */
  public SHPData(SHPData base, String shpFileName, String fullName, Reportable reportable) {
    // Only the shape type is copied from base; the record list is not, so the new layer starts
    // with no records while its DBFData is built from the base's table.
    shapeType = base.shapeType;

    // A null argument falls back to the base's name, so a copy can keep the base's names while
    // still getting a fresh table.
    this.fileName = (shpFileName != null)
                  ? shpFileName
                  : base.fileName;

    this.fullName = (fullName != null)
                  ? fullName
                  : base.fullName;

    // データベース作成
    String dbfName = (shpFileName != null)
                   ? StringUtil.getChangedExtension(shpFileName, "dbf")
                   : null;

    // dbfName is null whenever shpFileName is null, even though fileName fell back to the base's
    // name above, so the new table is then built without a name of its own.
    dbfData = new DBFData(base.dbfData,
                          dbfName,
                          this,
                          reportable);

    // 機能フラグ
    setDrawable(true);
    setPickable(true);
  }

  /**
   * 破棄
   */
  public void delete() {

    // The list is cleared and then dropped, so any later call sees a layer with no records; the
    // table is released next.
    if (recordList != null) {
      recordList.clear();
      recordList = null;
    }

    // データベース
    dbfData.delete();
  }

  /**
   * 削除
   * 指定列の情報を削除する
   * @param int column 列
   */
  public void deleteAttrbute(int column) {

    // データベース
    if (dbfData != null) dbfData.deleteAttrbute(column);

    // 点リスト
    if (recordList != null) {
      // The same column index is removed from the table header and from every record, deleted or
      // not, so attribute positions in records keep matching the header.
      Object[] record = recordList.toArray();
      for (int ii=0; ii<record.length; ii++) {
        ((SHPRecord)record[ii]).deleteAttrbute(column);
      }
    }
  }

  /**
   * Shapeタイプ設定
   * @param shapeType
   */
  public void setShapeType(int shapeType) {
    // Same validation as the constructor, but an unsupported code leaves the current type in place
    // instead of UNKNOWN.
    switch (shapeType) {
    case SHAPE_TYPE_POINT_0:
    case SHAPE_TYPE_POLYLINE_0:
    case SHAPE_TYPE_POLYGON_0:

    case SHAPE_TYPE_MULTI_POINT_0:
    case SHAPE_TYPE_POINT_Z:
    case SHAPE_TYPE_POLYLINE_Z:
    case SHAPE_TYPE_POLYGON_Z:

    case SHAPE_TYPE_MULTI_POINT_Z:
    case SHAPE_TYPE_POLYLINE_M:
    case SHAPE_TYPE_POLYGON_M:

    case SHAPE_TYPE_MULTI_POINT_M:
    case SHAPE_TYPE_MULTI_PATCH:
      this.shapeType = shapeType;
      break;
    default:
      ErrorLog.println("SHPData::setShapeType value=" + shapeType);
    }
  }

  /**
   * Shapeタイプ取得
   * @return int shapeType
   */
  public int getShapeType() {
    return shapeType;
  }


  /**
   * レコード追加
   * @param record
   */
  public void addRecord(SHPRecord record) {
    // Defaults freeze to false, which is passed on to the record's expandBox.
    addRecord(record, false);
  }

  /**
   * レコード追加
   * @param record
   * @param freeze
   */
  public void addRecord(SHPRecord record, boolean freeze) {

    // リスト
    if (recordList == null) {
      // Created lazily on first use; the capacity of 10000 is only an initial size hint.
      recordList = new ArrayList(10000);
    }
    recordList.add(record);

    // BoundingBox
    record.expandBox(boundingBox, freeze);
    // fileRect is only widened here, never created, so a layer built purely through addRecord
    // keeps a null extent until setFileRect or expandBoundingBox supplies one.
    if (fileRect != null) fileRect.expand(boundingBox);

    // 3D
    SHPElem[] shpElem = record.getShpElems();
    // Only the first element of the record decides the 3D flags, and a polyline is tested before a
    // point; a record whose elements array is null changes neither flag.
    if (shpElem != null) {
      if (shpElem[0] instanceof SHPPolyline
      && shpElem[0].is3D()) {
        has3DLine = true;
      } else if (shpElem[0] instanceof SHPPoint
      && shpElem[0].is3D()) {
        has3DPoint = true;
      }
    }
  }

  /**
   * ファイル名取得
   * @return String
   */
  public final String getFullName() {
    // Never returns null, so callers can concatenate or compare the result without a check.
    return (fullName != null) ? fullName : "";
  }

  /**
   * ファイル名（拡張子無し）取得
   * @return String
   */
  public final String getFileName() {
    return (fileName != null) ? fileName : "";
  }

  /**
   * ファイル範囲設定
   * @param minX
   * @param minY
   * @param maxX
   * @param maxY
   */
  void setFileRect(double minX, double minY, double maxX, double maxY) {
    // Replaces any existing extent outright rather than widening it.
    fileRect = new Rect2d(minX, minY, maxX, maxY);
  }


  /**
   * ファイル範囲取得
   * @return Rect2d
   */
  public Rect2d getFileRect() {
    // Returns the stored object itself, so changes made by the caller affect this layer's extent.
    return fileRect;
  }

  /**
   * 範囲取得
   * @return Rect2d 範囲
   */
  public Rect2d getRect2d() {
    // Same object as getFileRect returns.
    return fileRect;
  }


  /**
   * ファイル範囲取得
   * @param shpData[]
   * @return Rect2d
   */
  public static Rect2d getFileRect(SHPData shpData[]) {

    // A null or empty array gives null; otherwise the result is the union of every layer's
    // fileRect, built up from a fresh Rect2d.
    if (shpData == null || shpData.length == 0) return null;

    Rect2d bounding = new Rect2d();

    for (int ii=0; ii<shpData.length; ii++) {
      bounding.expand(shpData[ii].fileRect);
    }
    return bounding;
  }


  /**
   * Boundingbox取得
   * @return Rect3d
   */
  public Rect3d getBoundingBox() {
    // Returns the live box that addRecord, expandBoundingBox and the transforms keep changing.
    return boundingBox;
  }

  /**
   * DBFデータ設定
   * @param dbfData DBFData
   */
  void setDbfData(DBFData dbfData) {
    this.dbfData = dbfData;
  }

  /**
   * DBFDataを取得
   * @return DBFData dbfData
   */
  public DBFData getDbfData() {
    return dbfData;
  }

  /**
   * レコードリスト取得
   * @return ArrayList recordList
   */
  public ArrayList getRecordList() {
    // Returns the internal list itself, not a copy; a later sortByAttribute swaps in a new list,
    // so a reference taken earlier keeps the old order.
    return recordList;
  }


  /**
   * レコード数
   * @return int
   */
  public int getRecordSize() {
    // Counts every record, including those whose elements are all deleted.
    return (recordList != null) ? recordList.size() : 0;
  }

  /**
   * 有効なレコード配列を取得する
   * @return SHPRecord[] array
   */
  public SHPRecord[] getRecordArrayAlive() {

    // A record counts as alive when hasAliveElem is true; the method returns null both for no
    // records and for no alive records, never an empty array.
    if (recordList == null || recordList.size()==0) return null;

    int saveRecSize = recordList.size();
    // The list is copied to an array first and then walked by index over that snapshot.
    Object[] tmpRec = recordList.toArray();
    ArrayList array = new ArrayList(saveRecSize);

    for (int recPos=0; recPos<saveRecSize; recPos++) {

      SHPRecord shpRecord = (SHPRecord)tmpRec[recPos];
      if (shpRecord.hasAliveElem()) {
        array.add(shpRecord);
      }
    }

    // 返却
    int count = array.size();
    if (count == 0) return null;

    // arraycopy moves the collected Objects into a typed SHPRecord array of exactly count entries.
    Object[] object = array.toArray();
    SHPRecord[] shpRecord2 = new SHPRecord[count];
    System.arraycopy(object, 0, shpRecord2, 0, count);

    return shpRecord2;
  }


  /**
   * 有効で選択属性のレコード配列を取得する
   * @param selectField String 属性値
   * @param selectValue String 数値
   * @return SHPRecord[] array
   */
  public SHPRecord[] getRecordArray(String selectField, String selectValue) {

    // Returns null when there is no table or the field name is not found, so callers cannot tell
    // "no such field" from "no match".
    if (dbfData == null) return null;

    int column = dbfData.getColumnIndex(selectField);
    if (column < 0) return null;

    // 有効なレコードを取得
    SHPRecord[] shpRecord0 = getRecordArrayAlive();
    if (shpRecord0 == null || shpRecord0.length == 0) return null;

    ArrayList rec_list = new ArrayList(shpRecord0.length);

    // An empty or null selectValue selects records whose attribute is null or empty; otherwise
    // compareTo demands an exact, case-sensitive match, so "A" matches "A" but not "a" or "A ".
    if (selectValue == null || selectValue.length() == 0) {

      for (int ii=0; ii<shpRecord0.length; ii++) {
        String attrib = shpRecord0[ii].getAttributeString(column);
        if (attrib == null || attrib.length() == 0) {
          rec_list.add(shpRecord0[ii]);
        }
      }

    } else {

      for (int ii=0; ii<shpRecord0.length; ii++) {
        String attrib = shpRecord0[ii].getAttributeString(column);
        if (attrib != null
        && attrib.compareTo(selectValue) == 0) {
          rec_list.add(shpRecord0[ii]);
        }
      }
    }

    // 返却
    if (rec_list.isEmpty()) return null;

    // The result holds only alive records, in list order, or is null when none matched.
    Object[] object = rec_list.toArray();
    SHPRecord[] shpRecord1 = new SHPRecord[object.length];
    System.arraycopy(object, 0, shpRecord1, 0, object.length);

    return shpRecord1;
  }

  /**
   * 有効なレコード配列を取得する
   * @param SHPData shpData[]
   * @return SHPRecord[] array
   */
  public static SHPRecord[] getRecordArrayAlive(SHPData[] shpData) {

    // Gathers alive records from several layers into one array, keeping layer order and then
    // record order within each layer.
    if (shpData == null || shpData.length == 0) return null;

    // Capacity is a size hint only; the list grows as needed.
    ArrayList array = new ArrayList(100000);

    for (int ff=0; ff<shpData.length; ff++) {

      // Layers with a null or empty record list are skipped.
      if (shpData[ff].recordList == null || shpData[ff].recordList.size()==0) continue;

      int saveRecSize = shpData[ff].recordList.size();
      Object[] tmpRec = shpData[ff].recordList.toArray();

      for (int recPos=0; recPos<saveRecSize; recPos++) {

        SHPRecord shpRecord = (SHPRecord)tmpRec[recPos];
        if (shpRecord.hasAliveElem()) {
          array.add(shpRecord);
        }
      }
    }

    // 返却
    int count = array.size();
    if (count == 0) return null;

    Object[] object = array.toArray();
    SHPRecord[] shpRecord2 = new SHPRecord[count];
    System.arraycopy(object, 0, shpRecord2, 0, count);

    return shpRecord2;
  }

  /**
   * 有効なレコード数の数を取得する
   * @return int
   */
  public int getRecordCountAlive() {

    // Counts records with at least one alive element; 0 for a null or empty list.
    if (recordList == null || recordList.size()==0) return 0;

    Object[] object = recordList.toArray();

    int count = 0;
    for (int ii=0; ii<object.length; ii++) {

      SHPRecord record = (SHPRecord)object[ii];
      if (record.hasAliveElem()) count++;
    }

    return count;
  }

  /**
   * 有効な最初のレコード取得する
   * @return SHPRecord
   */
  public SHPRecord getFirstAliveRecord() {

    // Walks the list directly and returns the first record in list order with an alive element, or
    // null.
    if (recordList == null || recordList.size()==0) return null;

    int count = recordList.size();
    for (int record_i=0; record_i<count; record_i++) {

      SHPRecord record = (SHPRecord)recordList.get(record_i);
      if (record.hasAliveElem()) return record;
    }
    return null;
  }

  /**
   * ダンプ
   * @param PrintStream cout
   */
  public void dump(PrintStream cout) {
    // Writes only the record count, and writes nothing at all when the list is null.
    if (recordList != null) {
      cout.println("SHPData::dump record size=" + recordList.size());
    }
  }

  /**
   * 最近点検索
   * @param pickX
   * @param pickY
   * @param pickZ
   * @param minX
   * @param minY
   * @param minZ
   * @param maxX
   * @param maxY
   * @param maxZ
   * @param pickSegment 線分上の点も検索する
   * @param hasGrid 3次元距離で判定する
   * @param except 除外要素
   * @param hasElev シフト量をZ方向に加える
   * @param hasArea 面内を検索する
   * @return SHPInfo
   */
  public SHPInfo searchNearestPoint(double pickX, double pickY, double pickZ,
                                    double minX, double minY, double minZ,
                                    double maxX, double maxY, double maxZ,
                                    boolean pickSegment,
                                    boolean hasGrid,
                                    Object except,
                                    boolean hasElev,
                                    boolean hasArea) {

    // 表示無視
    if (!isDrawable()) return null;
    // 選択無視
    if (!isPickable()) return null;
    // 範囲外
    if (!boundingBox.isIntersect2D(minX-BOUNDING_BOX_OFFSET,
                                     minY-BOUNDING_BOX_OFFSET,
                                     maxX+BOUNDING_BOX_OFFSET,
                                     maxY+BOUNDING_BOX_OFFSET)) {
      // The box test pads the query window by BOUNDING_BOX_OFFSET (10.0) on every side, so a
      // window of 0..5 is tested as -10..15 and a layer just outside the window is still searched.
      return null;
    }

    // An empty or missing list yields null before any arrays are built.
    int count = (recordList != null) ? recordList.size() : 0;
    if (count == 0) return null;

    // 最小位置
    SHPInfo info = null;
    // disMin holds the best squared distance so far; min2D holds the absolute Z gap of that best
    // hit in planar mode and breaks ties between equally near candidates.
    double disMin = Double.POSITIVE_INFINITY;
    double min2D   = Double.POSITIVE_INFINITY;
    // The scan starts one record past the previous winner and wraps with modulo: with count 5 and
    // searchNearestIndex 3, recPos runs 4..8 and visits records 4, 0, 1, 2, 3. Because later
    // candidates must be strictly nearer (apart from the Z tie-break in planar mode), the first
    // record in this rotated order wins ties, so repeating a pick at the same spot can move on to
    // a coincident item. searchNearestIndex persists in the object between calls.
    int proceeding = searchNearestIndex+1;
    int endPos = proceeding+count-1;

    // 最小点
    Point4d minPoint = new Point4d();

    // 配列
    Object[] object = recordList.toArray();

    // 面内で選択されたか
    boolean insidePick = false;

    // Point layers compare single coordinates; line and polygon layers also test vertices,
    // optional segment feet and, for polygons, interior points.
    switch (shapeType) {
    case SHAPE_TYPE_POINT_0:
    case SHAPE_TYPE_MULTI_POINT_0:

    case SHAPE_TYPE_POINT_Z:
    case SHAPE_TYPE_MULTI_POINT_Z:
    case SHAPE_TYPE_MULTI_POINT_M:

      for (int recPos=proceeding; recPos<=endPos; recPos++) {

        // Maps the rotated counter back into the record array.
        int orderPos = recPos % count;

        SHPRecord record = (SHPRecord)object[orderPos];

        SHPElem[] shpElem = record.getShpElems();

        for (int elemPos=0; elemPos<shpElem.length; elemPos++) {

          // Deleted elements and the element identical to except (compared by reference) are
          // skipped.
          if (shpElem[elemPos].isDeleted()) continue;
          if (shpElem[elemPos] == except) continue;
          // The cast expects every element of a point-type layer to be an SHPPoint.
          SHPPoint shpPoint = (SHPPoint)shpElem[elemPos];

          double shiftY = shpPoint.getUpShift();
          double px = shpPoint.getCoordX();
          double py = shpPoint.getCoordY();
          double pz = shpPoint.getCoordZ();

          // Points are window-tested on their stored coordinates with no shift applied, unlike the
          // polyline branch below, which adds the shift to Y.
          if (px < minX
          || py < minY
          || px > maxX
          || py > maxY)  {
            continue;
          }

          double dis = Double.POSITIVE_INFINITY;

          // dis is the squared 3D distance in hasGrid mode and the squared planar distance
          // otherwise. Points whose stored Z lies outside minZ..maxZ are dropped here before any
          // distance is taken.
          if (hasGrid) {

            if (pz > maxZ
            || pz < minZ) {
              continue;
            }

            double dx = px - pickX;
            double dy = py - pickY;
            // Without hasElev, the element's up-shift plus shiftDisplay is added to dy; with
            // hasElev it goes to dz instead. For py 100, pickY 110, up-shift 3 and shiftDisplay 5,
            // dy becomes -10 + 8 = -2, the gap to the point as displayed at Y 108.
            if (!hasElev) {dy += shiftY + shiftDisplay;}
            double dz = pz - pickZ;
            if (hasElev) {dz += shiftY + shiftDisplay;}
            dis = dx*dx+dy*dy+dz*dz;

          } else {

            double dx = px - pickX;
            double dy = py - pickY;
            dis = dx*dx+dy*dy;
          }

          // 最小判定
          if (info == null) {

            // The first point that passes the filters is always taken whatever its distance, so
            // info is non-null from here on.
            info = new SHPInfo(px, py, pz, 
                               shpPoint,
                               false);
            // The returned info keeps the stored coordinates, while shiftY and shiftZ carry the
            // displayed position: the shift goes onto Y unless hasElev, in which case it goes onto
            // Z.
            info.setShiftY(py + (hasElev ? 0.0 : shiftY + shiftDisplay));
            info.setShiftZ(pz + (hasElev ? shiftY + shiftDisplay : 0.0));
            disMin = dis;
            // Records which record won, so the next call starts its rotation just after it.
            searchNearestIndex = orderPos;

          } else if (dis < disMin) {

            info.update(px, py, pz, 
                        shpPoint,
                        false);
            info.setShiftY(py + (hasElev ? 0.0 : shiftY + shiftDisplay));
            info.setShiftZ(pz + (hasElev ? shiftY + shiftDisplay : 0.0));
            disMin = dis;
            searchNearestIndex = orderPos;
          }
        }
      }
      break;



    case SHAPE_TYPE_POLYLINE_0:
    case SHAPE_TYPE_POLYLINE_Z:
    case SHAPE_TYPE_POLYLINE_M:

    case SHAPE_TYPE_POLYGON_0:
    case SHAPE_TYPE_POLYGON_Z:
    case SHAPE_TYPE_POLYGON_M:
    case SHAPE_TYPE_MULTI_PATCH:

      // Same rotated record order as the point branch.
      for (int recPos=proceeding; recPos<=endPos; recPos++) {

        int orderPos = recPos % count;

        SHPRecord record = (SHPRecord)object[orderPos];

        // Reset for each record; it gates the interior test further down.
        boolean isPolygonInside = false;

        // Whole records are rejected first with the record's shifted intersection test, before any
        // vertex is examined.
        if (!record.isIntersectShift(minX, minY, maxX, maxY)) continue;

        if (hasArea
        && isPolygon()) {

          // The record-level inside test runs only for polygon layers and only when hasArea is
          // set.
          isPolygonInside = record.pickInsidePolygon(pickX, pickY);
        }

        SHPElem[] shpElem = record.getShpElems();

        for (int elemPos=0; elemPos<shpElem.length; elemPos++) {

          if (shpElem[elemPos].isDeleted()) continue;
          if (shpElem[elemPos] == except) continue;

          // The cast expects every element of a line or polygon layer to be an SHPPolyline.
          SHPPolyline shpLine = (SHPPolyline)shpElem[elemPos];

          double shiftY = shpLine.getUpShift();
          int count2 = shpLine.getCount();
          double[] xx = shpLine.getX();
          double[] yy = shpLine.getY();
          double[] zz = shpLine.getZ();

          // 頂点
          for (int pp=0; pp<count2; pp++) {

            // Vertex Y is window-tested at its displayed height unless hasElev: a vertex at y 95
            // with a total shift of 8 is tested as 103, so it passes a minY of 100.
            if (xx[pp] < minX || yy[pp] + (hasElev ? 0.0 : shiftY + shiftDisplay) < minY
            || xx[pp] > maxX || yy[pp] + (hasElev ? 0.0 : shiftY + shiftDisplay) > maxY) continue;

            // 3D
            double dis = 0.0;
            // In grid mode distance is true 3D and no Z-range check is made on vertices, unlike
            // the point branch; disMin starts at infinity, so the first vertex reached always
            // wins.
            if (hasGrid) {

              double dx = xx[pp] - pickX;
              double dy = yy[pp] - pickY;
              if (!hasElev) {dy += shiftY + shiftDisplay;}
              double dz = zz[pp] - pickZ;
              if (hasElev) {dz += shiftY + shiftDisplay;}
              dis = dx*dx+dy*dy+dz*dz;

              // 最小判定
              if (dis < disMin) {

                // disMin is updated before info is created or refilled, so the segment and
                // interior tests below compare against this vertex.
                disMin = dis;

                if (info == null) {
                  info = new SHPInfo(xx[pp], yy[pp], zz[pp], 
                                     shpLine,
                                     false);
                } else {
                  // The existing info object is refilled by the element rather than replaced.
                  shpLine.updateShpInfo(xx[pp], yy[pp], zz[pp], 
                                        info,
                                        false);
                }

                info.setShiftY(yy[pp] + (hasElev ? 0.0 : shiftY + shiftDisplay));
                info.setShiftZ(zz[pp] + (hasElev ? shiftY + shiftDisplay : 0.0));

                searchNearestIndex = orderPos;
              }

            } else {

              double dx = xx[pp] - pickX;
              double dy = yy[pp] - pickY;
              if (!hasElev) {dy += shiftY + shiftDisplay;}
              double dz = zz[pp] - pickZ;
              if (hasElev) {dz += shiftY + shiftDisplay;}
              // In planar mode only dx and dy count. dz is kept only to break ties: among vertices
              // equally near in plan, the one with the smallest |dz| wins. For example, two
              // vertices both at dis 4.0 with dz 5 and -2 leave the one with dz -2.
              dis = dx*dx+dy*dy;

              // 最小判定
              if (dis < disMin
              || (dis == disMin && Math.abs(dz) < min2D)) {

                // min2D is saved together with disMin so that the next equal-distance candidate is
                // judged against this hit's Z gap.
                min2D  = Math.abs(dz);
                disMin = dis;

                if (info == null) {
                  info = new SHPInfo(xx[pp], yy[pp], zz[pp], 
                                     shpLine,
                                     false);
                } else {
                  shpLine.updateShpInfo(xx[pp], yy[pp], zz[pp], 
                                        info,
                                        false);
                }
                info.setShiftY(yy[pp] + (hasElev ? 0.0 : shiftY + shiftDisplay));
                info.setShiftZ(zz[pp] + (hasElev ? shiftY + shiftDisplay : 0.0));

                searchNearestIndex = orderPos;
              }
            }
          }


          //*********************************/
          //  線分
          //*********************************/
          // 線分上の最近点
          if (pickSegment) {

            // pp1 trails pp2 by one, so each pass handles the segment between consecutive
            // vertices; a polyline with fewer than two vertices has no segments.
            int pp1 = 0;
            for (int pp2=1; pp2<count2; pp2++, pp1++) {

              // A segment is dropped only when both ends lie beyond the same side of the window,
              // so ends at x 2 and 8 with minX 5 still go on to the foot test.
              if (xx[pp1] < minX && xx[pp2] < minX) continue;
              if (yy[pp1] + (hasElev ? 0.0 : shiftY + shiftDisplay) < minY && yy[pp2] + (hasElev ? 0.0 : shiftY + shiftDisplay) < minY) continue;
              if (xx[pp1] > maxX && xx[pp2] > maxX) continue;
              if (yy[pp1] + (hasElev ? 0.0 : shiftY + shiftDisplay) > maxY && yy[pp2] + (hasElev ? 0.0 : shiftY + shiftDisplay) > maxY) continue;

              double dis;
              if (hasGrid) {

                // Rather than shifting the segment, the pick point is moved back into stored
                // coordinates by subtracting the shift from Y, or from Z when hasElev; the foot is
                // used only when the call returns true.
                if (Geom3d.getFootSegment(pickX,
                                          pickY - (hasElev ? 0.0 : shiftY + shiftDisplay),
                                          pickZ - (hasElev ? shiftY + shiftDisplay : 0.0),
                                          xx[pp1], yy[pp1], zz[pp1],
                                          xx[pp2], yy[pp2], zz[pp2])) {

                  // Results come back through static fields and are read at once, before another
                  // Geom3d call can overwrite them.
                  double xf = Geom3d.intersectionX;
                  double yf = Geom3d.intersectionY;
                  double zf = Geom3d.intersectionZ;

                  double dx = xf - pickX;
                  double dy = yf - pickY;
                  if (!hasElev) {dy += shiftY + shiftDisplay;}
                  double dz = zf - pickZ;
                  if (hasElev) {dz += shiftY + shiftDisplay;}
                  // The shift is added back so the distance is measured between the pick and the
                  // foot as displayed.
                  dis = dx*dx+dy*dy+dz*dz;

                  // 最小判定
                  if (dis < disMin) {

                    disMin = dis;

                    if (info == null) {
                      info = new SHPInfo(xf, yf, zf,
                                         shpLine,
                                         false);
                    } else {
                      shpLine.updateShpInfo(xf, yf, zf,
                                            info,
                                            false);
                    }
                    info.setShiftY(yf + (hasElev ? 0.0 : shiftY + shiftDisplay));
                    info.setShiftZ(zf + (hasElev ? shiftY + shiftDisplay : 0.0));

                    // A foot that beats every vertex moves the winner onto this record as well.
                    searchNearestIndex = orderPos;
                  }
                }

              } else {
                
                // 2D
                if (Geom2d.getFootSegment(pickX,
                                          pickY - (hasElev ? 0.0 : shiftY + shiftDisplay),
                                          xx[pp1], yy[pp1],
                                          xx[pp2], yy[pp2])) {

                  // The 2D foot yields a parameter s along the segment, and Z at the foot comes
                  // from calcElevation with the two end Zs and s.
                  double xf = Geom2d.intersectionX;
                  double yf = Geom2d.intersectionY;
                  double s = Geom2d.parameterS;
                  double zf = Geom3d.calcElevation(zz[pp1], zz[pp2], s);

                  double dx = xf - pickX;
                  double dy = yf - pickY;
                  if (!hasElev) {dy += shiftY + shiftDisplay;}
                  double dz = zf - pickZ;
                  if (hasElev) {dz += shiftY + shiftDisplay;}
                  // Planar distance, with the same |dz| tie-break that the vertex test uses.
                  dis = dx*dx+dy*dy;

                  // 最小判定
                  if (dis < disMin
                  || (dis == disMin && Math.abs(dz) < min2D)) {

                    // Saving the Z gap keeps later equal-distance ties consistent with vertex
                    // hits.
                    min2D = Math.abs(dz);
                    disMin = dis;

                    if (info == null) {
                      info = new SHPInfo(xf, yf, zf,
                                         shpLine,
                                         false);
                    } else {
                      shpLine.updateShpInfo(xf, yf, zf,
                                            info,
                                            false);
                    }
                    info.setShiftY(yf + (hasElev ? 0.0 : shiftY + shiftDisplay));
                    info.setShiftZ(zf + (hasElev ? shiftY + shiftDisplay : 0.0));

                    searchNearestIndex = orderPos;
                  }
                }
              }
            }
          }

          //*********************************/
          //  面内は最優先
          //*********************************/

          if (isPolygonInside
          && hasArea
          && isPolygon()) {

            // The interior test runs only when the record-level inside test succeeded; each ring
            // of the record is then checked on its own with isInsideAngle.
            boolean insideAngle = Geom2d.isInsideAngle(pickX,
                                                   pickY,
                                                   count2,
                                                   xx,
                                                   yy,
                                                   false,
                                                   false);

            if (insideAngle) {

              // getNearestPoint works from the pick and this ring's coordinates and returns its
              // result in Geom3d's static intersection fields when it succeeds.
              boolean getNearest = Geom3d.getNearestPoint(pickX,
                                                          pickY,
                                                          count2,
                                                          xx,
                                                          yy,
                                                          zz);

              if (getNearest) {

                double xi = Geom3d.intersectionX;
                double yi = Geom3d.intersectionY;
                double zi = Geom3d.intersectionZ;

                double dx = xi - pickX;
                double dy = yi - pickY;
                if (!hasElev) {dy += shiftY + shiftDisplay;}
                double dz = zi - pickZ;
                if (hasElev) {dz += shiftY + shiftDisplay;}
                // Only the planar distance is compared for interior hits; dz is kept to seed
                // min2D.
                double d2D = dx*dx+dy*dy;

                // 最小判定
                if (d2D <= disMin) {

                  // The comparison above uses <=, so an interior hit also replaces a vertex or
                  // foot hit at exactly the same planar distance.
                  min2D = Math.abs(dz);
                  disMin = d2D;

                  if (info == null) {
                    info = new SHPInfo(xi, yi, zi, 
                                       shpLine,
                                       true);
                  } else {
                    // The final true argument marks the hit as an interior pick, where the vertex
                    // and segment hits passed false.
                    shpLine.updateShpInfo(xi, yi, zi, 
                                          info,
                                          true);
                  }
                  info.setShiftY(yi + (hasElev ? 0.0 : shiftY + shiftDisplay));
                  info.setShiftZ(zi + (hasElev ? shiftY + shiftDisplay : 0.0));

                  searchNearestIndex = orderPos;
                  // insidePick lets the result skip the 2D window check below.
                  insidePick = true;
                }
              }
            }
          }
        }
      }
    }

    // 範囲外
    if (info != null) {

      // With hasElev the stored coordinates of the winner, Z included, must lie in the full 3D
      // window; otherwise only X and Y are checked, and not at all when an interior pick won.
      if (hasElev) {
        if (info.getCoordX() < minX || maxX < info.getCoordX()
        ||  info.getCoordY() < minY || maxY < info.getCoordY()
        ||  info.getCoordZ() < minZ || maxZ < info.getCoordZ()) {

          return null;
        }

      } else if (!insidePick) {

        if (info.getCoordX() < minX || maxX < info.getCoordX()
        ||  info.getCoordY() < minY || maxY < info.getCoordY()) {

          return null;
        }
      }
    }
    // Null when no candidate passed every filter.
    return info;
  }


  /**
   * 生きた図形を有しているか
   * @reutrn boolean
   */
  public boolean hasAliveShape() {

    // True as soon as any record has an alive element; records are read by index from the list.
    if (recordList == null) return false;

    int count = recordList.size();
    if (count == 0) return false;

    for (int ii=0; ii<count; ii++) {

      SHPRecord shpRecord = (SHPRecord)recordList.get(ii);
      if (shpRecord.hasAliveElem()) return true;
    }
    return false;
  }


  /**
   * データを有しているか
   * @reutrn boolean
   */
  public boolean hasData() {

    // Counts records regardless of deletion; hasAliveShape is the deletion-aware test.
    if (recordList != null
    && recordList.size() > 0) {
      return true;
    } else {
      return false;
    }
  }


  /**
   * 点の有無
   * @return boolean
   */
  public boolean hasPoint() {

    // True only for point-type layers with at least one record, deleted or not.
    switch (shapeType) {
    case SHAPE_TYPE_POINT_0:
    case SHAPE_TYPE_MULTI_POINT_0:

    case SHAPE_TYPE_POINT_Z:
    case SHAPE_TYPE_MULTI_POINT_Z:

    case SHAPE_TYPE_MULTI_POINT_M:
      if (recordList != null
      && recordList.size() > 0) {
        return true;
      }
    }
    return false;
  }


  /**
   * 線の有無
   * @return boolean
   */
  public boolean hasLine() {

    // Polygon and MultiPatch layers count as lines here as well.
    switch (shapeType) {
    case SHAPE_TYPE_POLYLINE_0: 
    case SHAPE_TYPE_POLYGON_0:

    case SHAPE_TYPE_POLYLINE_Z:
    case SHAPE_TYPE_POLYGON_Z:

    case SHAPE_TYPE_POLYLINE_M:
    case SHAPE_TYPE_POLYGON_M:
    case SHAPE_TYPE_MULTI_PATCH:
      if (recordList != null
      && recordList.size() > 0) {
        return true;
      }
    }
    return false;
  }


  /**
   * 点(3D)の有無
   * @return boolean
   */
  public boolean has3DPoint() {

    // Reflects only what addRecord has seen.
    return has3DPoint;
  }

  /**
   * 線(3D)の有無
   * @return boolean
   */
  public boolean has3DLine() {

    return has3DLine;
  }

  /**
   * 3D要素の有無
   * @return boolean
   */
  public boolean has3DElem() {

    // True when either 3D flag was set by addRecord.
    return (has3DLine || has3DPoint) ? true : false;
  }

  /**
   * 線タイプ取得
   * @return boolean
   */
  public boolean isPoly() {

    // True for every supported non-point type, including polygons and MultiPatch.
    switch (shapeType) {
    case SHAPE_TYPE_POLYLINE_0: 
    case SHAPE_TYPE_POLYGON_0:

    case SHAPE_TYPE_POLYLINE_Z:
    case SHAPE_TYPE_POLYGON_Z:

    case SHAPE_TYPE_POLYLINE_M:
    case SHAPE_TYPE_POLYGON_M:
    case SHAPE_TYPE_MULTI_PATCH:
      return true;
    }
    return false;
  }

  /**
   * 面タイプ取得
   * @return boolean
   */
  public boolean isPolygon() {

    // MultiPatch counts as a polygon here, so the area, interior-pick and inner-ring methods
    // handle it too.
    switch (shapeType) {
    case SHAPE_TYPE_POLYGON_0:
    case SHAPE_TYPE_POLYGON_Z:
    case SHAPE_TYPE_POLYGON_M:
    case SHAPE_TYPE_MULTI_PATCH:
      return true;
    }
    return false;
  }

  /**
   * 折レ線タイプ取得
   * @return boolean
   */
  public boolean isPolyline() {

    // Plain polylines only; polygons are excluded.
    switch (shapeType) {
    case SHAPE_TYPE_POLYLINE_0: 
    case SHAPE_TYPE_POLYLINE_Z:
    case SHAPE_TYPE_POLYLINE_M:
      return true;
    }
    return false;
  }

  /**
   * 点タイプ取得
   * @return boolean
   */
  public boolean isPoint() {

    // Single and multi point codes alike; there is no plain Point M entry in the constant list.
    switch (shapeType) {
    case SHAPE_TYPE_POINT_0:
    case SHAPE_TYPE_MULTI_POINT_0:

    case SHAPE_TYPE_POINT_Z:
    case SHAPE_TYPE_MULTI_POINT_Z:
    case SHAPE_TYPE_MULTI_POINT_M:
      return true;
    }
    return false;
  }


  /**
   * 頂点数取得
   * @return int
   */
  public int getVertexCount() {

    // Polyline records add getCount of each non-deleted element; point records add their whole
    // element count when their first element is not deleted.
    int count = 0;

    if (recordList == null || recordList.size()==0) return count;

    Object[] object = recordList.toArray();

    for (int ii=0; ii<object.length; ii++) {

      SHPElem[] shpElems = ((SHPRecord)object[ii]).getShpElems();

      // The record's first element decides which counting rule applies.
      if (shpElems[0] instanceof SHPPolyline) {

        for (int jj=0; jj<shpElems.length; jj++) {

          if (!shpElems[jj].isDeleted()) {
            count += ((SHPPolyline)shpElems[jj]).getCount();
          }
        }


      } else if (shpElems[0] instanceof SHPPoint) {
        if (!shpElems[0].isDeleted()) {
         count += shpElems.length;
        }
      }
    }
    return count;
  }

  /**
   * 3D点送信
   * @param processer
   */
  public void send3DPointToProcessor(PointProcessable processer) {

    // Only non-deleted 3D point elements are sent, each as a new Point3d along with the element
    // itself; other shape types send nothing.
    switch (shapeType) {
    case SHAPE_TYPE_POINT_0:
    case SHAPE_TYPE_MULTI_POINT_0:

    case SHAPE_TYPE_POINT_Z:
    case SHAPE_TYPE_MULTI_POINT_Z:

    case SHAPE_TYPE_MULTI_POINT_M:

      if (recordList == null) return;

      int count = recordList.size();
      if (count==0) return;

      Object[] object = recordList.toArray();

      for (int recPos=0; recPos<count; recPos++) {

        SHPRecord record = (SHPRecord)object[recPos];

        SHPElem[] shpElems = record.getShpElems();

        for (int jj=0; jj<shpElems.length; jj++) {

          if (shpElems[jj].isDeleted()) continue;

          // 2D points in the same layer are left out.
          if (shpElems[jj].is3D()) {

            SHPPoint shpPoint = (SHPPoint)shpElems[jj];
            Point3d point = new Point3d(shpPoint.getCoordX(),
                                        shpPoint.getCoordY(),
                                        shpPoint.getCoordZ());
            processer.addPoint(point, shpPoint);
          }
        }
      }
    }
  }

  /**
   * 3D点送信(CreateTinから使用)
   * 近接点がある3D点は送信しない
   * @param processer
   * @param checkSegmentTile
   * @param range
   * @param minDistance2D
   * @param minDistanceZ
   */
  public void send3DPointToTinCreator(PointProcessable processer, CheckSegmentTile checkSegmentTile, double range,
        double minDistance2D, double minDistanceZ) {

    // Like send3DPointToProcessor, but a point with a close neighbour found by checkSegmentTile is
    // not sent; a null tile sends every 3D point.
    switch (shapeType) {
    case SHAPE_TYPE_POINT_0:
    case SHAPE_TYPE_MULTI_POINT_0:

    case SHAPE_TYPE_POINT_Z:
    case SHAPE_TYPE_MULTI_POINT_Z:
    case SHAPE_TYPE_MULTI_POINT_M:

      if (recordList == null) return;

      int count = recordList.size();
      if (count==0) return;

      Object[] object = recordList.toArray();
      // One Point3d is reused as the output buffer for every pickNearest call.
      Point3d nearPoint = new Point3d();

      for (int recPos=0; recPos<count; recPos++) {

        SHPRecord record = (SHPRecord)object[recPos];

        SHPElem[] shpElems = record.getShpElems();

        for (int jj=0; jj<shpElems.length; jj++) {

          if (shpElems[jj].isDeleted()) continue;

          if (shpElems[jj].is3D()) {

            SHPPoint shpPoint = (SHPPoint)shpElems[jj];

            double px = shpPoint.getCoordX();
            double py = shpPoint.getCoordY();
            double pz = shpPoint.getCoordZ();

            // 3D点が近接していないか確認
            if (checkSegmentTile != null) {

              // A square window of half-width range centred on the point limits the neighbour
              // search.
              double minX = px - range;
              double minY = py - range;
              double maxX = px + range;
              double maxY = py + range;
              // A non-null return means a neighbour was found; its position is then read from
              // nearPoint.
              if (checkSegmentTile.pickNearest(minX, minY, maxX, maxY, nearPoint) != null) {
                double dx = nearPoint.x - px;
                double dy = nearPoint.y - py;
                double d2D = dx*dx + dy*dy;

                // 近接点あり
                if (d2D < minDistance2D
                && Math.abs(pz - nearPoint.z) < minDistanceZ) {
                  // A point is skipped only when both tests hold. d2D is a squared distance, so
                  // minDistance2D acts as a squared threshold: a neighbour 0.3 away gives 0.09,
                  // which is below 0.25, and with a Z gap of 0.1 under minDistanceZ 0.2 the point
                  // is dropped.
                  continue;
                }
              }
            }
            Point3d point = new Point3d(px, py, pz);
            processer.addPoint(point, shpPoint);
          }
        }
      }
    }
  }


  /**
   * ルート線送信
   * @param processable
   */
  public void sendRouteToProcessor(PolylineProcessable processable) {

    // Each record decides what it sends; unlike the 2D and 3D variants below, deletion is not
    // checked at this level.
    switch (shapeType) {
    case SHAPE_TYPE_POLYLINE_0: 
    case SHAPE_TYPE_POLYGON_0:

    case SHAPE_TYPE_POLYLINE_Z:
    case SHAPE_TYPE_POLYGON_Z:

    case SHAPE_TYPE_POLYLINE_M:
    case SHAPE_TYPE_POLYGON_M:
    case SHAPE_TYPE_MULTI_PATCH:

      if (recordList == null) return;

      int recordSize = recordList.size();
      if (recordSize==0) return;

      Object[] object = recordList.toArray();

      for (int recPos=0; recPos<recordSize; recPos++) {

        SHPRecord shpRecord = (SHPRecord)object[recPos];
        shpRecord.sendRoutePolylineToProcessor(processable);
      }
    }
  }

  /**
   * ２次元道送信
   * @param processable
   */
  public void send2DPolylineToProcessor(PolylineProcessable processable) {

    // Sends only non-deleted elements that are not 3D, and skips records whose first element is
    // not an SHPPolyline.
    switch (shapeType) {
    case SHAPE_TYPE_POLYLINE_0: 
    case SHAPE_TYPE_POLYGON_0:

    case SHAPE_TYPE_POLYLINE_Z:
    case SHAPE_TYPE_POLYGON_Z:

    case SHAPE_TYPE_POLYLINE_M:
    case SHAPE_TYPE_POLYGON_M:
    case SHAPE_TYPE_MULTI_PATCH:

      if (recordList == null) return;

      int recordSize = recordList.size();
      if (recordSize==0) return;

      Object[] object = recordList.toArray();

      for (int recPos=0; recPos<recordSize; recPos++) {

        SHPRecord shpRecord = (SHPRecord)object[recPos];

        SHPElem[] shpElems = shpRecord.getShpElems();
        if (shpElems[0] instanceof SHPPolyline) {

          for (int ii=0; ii<shpElems.length; ii++) {

            if (shpElems[ii].isDeleted()) continue;

            SHPPolyline shpPolyline = (SHPPolyline)shpElems[ii];
            if(!shpPolyline.is3D()) {
              Polyline3d routePolyline = shpPolyline.getPolyline3d();
              processable.addPolyline(routePolyline, shpPolyline);
            }
          }
        }
      }
    }
  }

  /**
   * ３次元道送信
   * @param processable
   */
  public void send3DPolylineToProcessor(PolylineProcessable processable) {

    // Mirror of send2DPolylineToProcessor that keeps only 3D elements, so together the two split a
    // layer's live polylines between them.
    switch (shapeType) {
    case SHAPE_TYPE_POLYLINE_0: 
    case SHAPE_TYPE_POLYGON_0:

    case SHAPE_TYPE_POLYLINE_Z:
    case SHAPE_TYPE_POLYGON_Z:

    case SHAPE_TYPE_POLYLINE_M:
    case SHAPE_TYPE_POLYGON_M:
    case SHAPE_TYPE_MULTI_PATCH:

      if (recordList == null) return;

      int recordSize = recordList.size();
      if (recordSize==0) return;

      Object[] object = recordList.toArray();

      for (int recPos=0; recPos<recordSize; recPos++) {

        SHPRecord shpRecord = (SHPRecord)object[recPos];

        SHPElem[] shpElems = shpRecord.getShpElems();
        if (shpElems[0] instanceof SHPPolyline) {

          for (int ii=0; ii<shpElems.length; ii++) {

            if (shpElems[ii].isDeleted()) continue;

            SHPPolyline shpPolyline = (SHPPolyline)shpElems[ii];
            if (shpPolyline.is3D()) {
              Polyline3d routePolyline = shpPolyline.getPolyline3d();
              processable.addPolyline(routePolyline, shpPolyline);
            }
          }
        }
      }
    }
  }


  /**
   * ２次元折れ線送信
   * @param LineProcessor
   */
  public void sendPolylineToProcessor(PolylineProcessable processor) {

    // Sends every non-deleted element with no visibility filtering.
    sendPolylineToProcessor(processor, false);
  }

  /**
   * ２次元折れ線送信
   * @param LineProcessor
   * @param useFlag 可視フラグが0の要素は送信しない
   */
  public void sendPolylineToProcessor(PolylineProcessable processor, boolean useFlag) {

    switch (shapeType) {
    case SHAPE_TYPE_POLYLINE_0: 
    case SHAPE_TYPE_POLYGON_0:

    case SHAPE_TYPE_POLYLINE_Z:
    case SHAPE_TYPE_POLYGON_Z:

    case SHAPE_TYPE_POLYLINE_M:
    case SHAPE_TYPE_POLYGON_M:
    case SHAPE_TYPE_MULTI_PATCH:

      if (recordList == null) return;

      int recordSize = recordList.size();
      if (recordSize==0) return;

      // -1 disables filtering; otherwise it holds the column of the visibility-flag field.
      int PC2D_USEL_FLAG_tno = -1;

      // Filtering applies only when the caller asks for it and the table has that field.
      if (useFlag
      && dbfData.hasFieldName("可視フラグ")) {
        PC2D_USEL_FLAG_tno = dbfData.getColumnIndex("可視フラグ");
      }

      Object[] object = recordList.toArray();

      for (int ii=0; ii<recordSize; ii++) {

        SHPRecord shpRecord = (SHPRecord)object[ii];

        SHPElem[] shpElems = shpRecord.getShpElems();

        for (int jj=0; jj<shpElems.length; jj++) {

          if (shpElems[jj].isDeleted()) continue;

          if (PC2D_USEL_FLAG_tno >= 0) {
            // Elements whose visibility value reads as integer 0 are not sent.
            if (shpElems[jj].getAttributeInt(PC2D_USEL_FLAG_tno) == 0) {
              continue;
            }
          }

          // No first-element type check is made here, so the cast expects polyline elements
          // throughout.
          SHPPolyline shpPolyline = (SHPPolyline)shpElems[jj];

          Polyline3d polyline3D = shpPolyline.getPolyline3d();

          processor.addPolyline(polyline3D, shpPolyline);
        }
      }
    }
  }

  /**
   * 3角形配列取得
   * 4点の3Dポリゴン（閉じた三角形）を三角形データとして取得する
   * @return TriPoint
   */
  public Object[] getTriangleArray() {

    // Only non-deleted 3D elements with exactly four vertices (a closed triangle whose fourth
    // vertex repeats the first) become TriPoints, and vertices 0, 2, 1 are used in that order:
    // ring A, B, C, A yields TriPoint(A, C, B).
    switch (shapeType) {
    case SHAPE_TYPE_POLYGON_0:
    case SHAPE_TYPE_POLYGON_Z:
    case SHAPE_TYPE_POLYGON_M:
    case SHAPE_TYPE_MULTI_PATCH:

      if (recordList == null) return null;

      int recordSize = recordList.size();
      if (recordSize==0) return null;

      ArrayList tri_array = new ArrayList(recordSize);
      Object[] object = recordList.toArray();

      for (int recPos=0; recPos<recordSize; recPos++) {

        SHPRecord shpRecord = (SHPRecord)object[recPos];

        SHPElem[] shpElems = shpRecord.getShpElems();

        for (int elemPos=0; elemPos<shpElems.length; elemPos++) {

          if (shpElems[elemPos].isDeleted()) continue;

          SHPPolyline shpPolyline = (SHPPolyline)shpElems[elemPos];

          if (shpPolyline.is3D()) {

            Polyline3d polyline3D = shpPolyline.getPolyline3d();
            if (polyline3D.size() == 4) {

              double[] xx = polyline3D.getX();
              double[] yy = polyline3D.getY();
              double[] zz = polyline3D.getZ();

              TriPoint triPoint = new TriPoint(new Point3d(xx[0], yy[0], zz[0]),
                                         new Point3d(xx[2], yy[2], zz[2]),
                                         new Point3d(xx[1], yy[1], zz[1]));
              tri_array.add(triPoint);
            }
          }
        }
      }

      // Null rather than an empty array when no element qualifies.
      if (tri_array.size() == 0) {
        return null;
      } else {
        return tri_array.toArray();
      }
    }
    return null;
  }


  /**
   * ソート済の属性値を取得
   * @param column
   * @return SHPRecord
   */
  public SHPRecord[] getSortedAttribute(int column) {

    // Needs a table and at least one record.
    if (dbfData == null) return null;
    if (recordList == null || recordList.size()==0) return null;

    int recordSize = recordList.size();
    if (recordSize==0) return null;

    Object[] object = recordList.toArray();

    // A negative column returns every record, dead ones included, in list order and unsorted.
    if (column < 0) {

      SHPRecord[] shpRecord = new SHPRecord[recordSize];
      System.arraycopy(object, 0, shpRecord, 0, recordSize);
      return shpRecord;
    }


    // 文字列、実数、整数を確認
    boolean isInteger = dbfData.isNumberField(column);
    // isInteger is true for any field that isNumberField reports as numeric, so each value goes
    // through parseDouble and is sorted numerically.
    ArrayList array = new ArrayList(recordSize);

    for (int ii=0; ii<object.length; ii++) {

      SHPRecord shpRecord = (SHPRecord)object[ii];
      int recNo = shpRecord.getRecordNumber();
      String instance = shpRecord.getAttributeString(column);
      // Records with an empty value are left out, so the result can be shorter than the record
      // count; dead records are not filtered.
      if (instance == null || instance.length()==0) continue;

      if (isInteger) {
        // Numeric values are wrapped in SortDouble and text in SortString, and their compareTo
        // decides the order.
        double value = StringUtil.parseDouble(instance);
        array.add(new SortDouble(value, shpRecord));

      } else {
        array.add(new SortString(instance, shpRecord));
      }

    }

    int arraySize = array.size();
    if (arraySize == 0) return null;

    Object[] sorted = array.toArray();
    // Arrays.sort on Object[] is stable, so records with equal keys keep their list order.
    Arrays.sort(sorted);

    SHPRecord[] shpRecord = new SHPRecord[arraySize];

    if (isInteger) {
      for (int ii=0; ii<arraySize; ii++) {
        shpRecord[ii] = (SHPRecord)((SortDouble)sorted[ii]).getObject();
      }
    } else {
      for (int ii=0; ii<arraySize; ii++) {
        shpRecord[ii] = (SHPRecord)((SortString)sorted[ii]).getObject();
      }
    }

    return shpRecord;
  }

  /**
   * 属性リストアップ
   * @param selectField
   * @param ident
   * @param shpElemArray
   * @return int
   */
  public int listupElem(String selectField, String ident, ArrayList shpElemArray) {

    // Returns 0 without touching the caller's list when there is no table or the field is unknown.
    if (dbfData == null) return 0;

    int column = dbfData.getColumnIndex(selectField);
    if (column < 0) return 0;

    SHPElem[] shpElems = getElemArray();
    if (shpElems == null) return 0;

    int selectCount = 0;

    for (int ii=0; ii<shpElems.length; ii++) {

      // The attribute is read from the element, not from the record.
      String attribute = shpElems[ii].getAttributeString(column);
      if (attribute == null || attribute.length()==0) continue;

      // Matching ignores case, so ident "abc" selects elements whose value is "ABC"; matches are
      // appended to the caller's list and counted.
      if (ident.compareToIgnoreCase(attribute) == 0) {

        shpElemArray.add(shpElems[ii]);
        selectCount++;
      }
    }

    return selectCount;
  }

  /**
   * 要素配列取得
   * 削除は無視する
   * @return ShpElems[]
   */
  SHPElem[] getElemArray() {

    // Two passes, count and then fill, give an array of exactly the number of non-deleted
    // elements; null is returned only for no records, and an empty array when every element is
    // deleted.
    if (recordList == null || recordList.size()==0) return null;

    Object[] object = recordList.toArray();

    int size = 0;
    for (int ii=0; ii<object.length; ii++) {
      SHPElem[] shpElems = ((SHPRecord)object[ii]).getShpElems();

      for (int jj=0; jj<shpElems.length; jj++) {

        if (!shpElems[jj].isDeleted()) size++;
      }
    }

    // Sized from the first pass, so the second pass fills every slot.
    SHPElem[] array = new SHPElem[size];

    int index = 0;
    for (int ii=0; ii<object.length; ii++) {
      SHPElem[] shpElems = ((SHPRecord)object[ii]).getShpElems();

      for (int jj=0; jj<shpElems.length; jj++) {

        if (!shpElems[jj].isDeleted()) {
          array[index] = shpElems[jj];
          index++;
        }
      }
    }

    return array;
  }

  /**
   * 点配列取得
   * @return SHPPoint
   */
  public SHPPoint[] getPointArray() {

    // Collects non-deleted elements across all records; other shape types return null.
    switch (shapeType) {
    case SHAPE_TYPE_POINT_0:
    case SHAPE_TYPE_MULTI_POINT_0:

    case SHAPE_TYPE_POINT_Z:
    case SHAPE_TYPE_MULTI_POINT_Z:
    case SHAPE_TYPE_MULTI_POINT_M:

      if (recordList == null) return null;
      if (recordList.size()==0) return null;

      Object[] object = recordList.toArray();

      ArrayList calcArray = new ArrayList(object.length*2);
      for (int ii=0; ii<object.length; ii++) {
        SHPElem[] shpElems = ((SHPRecord)object[ii]).getShpElems();

        for (int jj=0; jj<shpElems.length; jj++) {

          // Elements are checked as SHPPoint only when arraycopy stores them into the typed array
          // below.
          if (!shpElems[jj].isDeleted()) calcArray.add(shpElems[jj]);
        }
      }

      int size = calcArray.size();
      if (size == 0) return null;

      Object[] calcObject = calcArray.toArray();
      SHPPoint[] shpPoints = new SHPPoint[size];
      // arraycopy checks each element's type as it stores it into the SHPPoint array.
      System.arraycopy(calcObject, 0, shpPoints, 0, size);

      return shpPoints;
    }
    return null;
  }

  /**
   * [2次元用]指定Z値の点配列取得
   * @return SHPPoint
   */
  public SHPPoint[] getPointArray(boolean is3D) {

    // Keeps non-deleted elements whose is3D matches the argument, so true gives only 3D points and
    // false only 2D points.
    switch (shapeType) {
    case SHAPE_TYPE_POINT_0:
    case SHAPE_TYPE_MULTI_POINT_0:

    case SHAPE_TYPE_POINT_Z:
    case SHAPE_TYPE_MULTI_POINT_Z:
    case SHAPE_TYPE_MULTI_POINT_M:

      if (recordList == null) return null;
      if (recordList.size()==0) return null;

      Object[] object = recordList.toArray();

      ArrayList calcArray = new ArrayList(object.length*2);
      for (int ii=0; ii<object.length; ii++) {
        SHPElem[] shpElems = ((SHPRecord)object[ii]).getShpElems();

        for (int jj=0; jj<shpElems.length; jj++) {

          if (!shpElems[jj].isDeleted()) {
            if (is3D) {
              if (shpElems[jj].is3D()) calcArray.add(shpElems[jj]);
            } else {
              if (!shpElems[jj].is3D()) calcArray.add(shpElems[jj]);
            }
          }
        }
      }

      int size = calcArray.size();
      if (size == 0) return null;

      Object[] calcObject = calcArray.toArray();
      SHPPoint[] shpPoints = new SHPPoint[size];
      System.arraycopy(calcObject, 0, shpPoints, 0, size);

      return shpPoints;
    }
    return null;
  }

  /**
   * 折れ線配列取得
   * @return ShpLines[]
   */
  public SHPPolyline[] getPolylineArray() {

    // Collects every non-deleted element of a line, polygon or MultiPatch layer, or returns null.
    switch (shapeType) {
      case SHAPE_TYPE_POLYLINE_0: 
      case SHAPE_TYPE_POLYGON_0:

      case SHAPE_TYPE_POLYLINE_Z:
      case SHAPE_TYPE_POLYGON_Z:

      case SHAPE_TYPE_POLYLINE_M:
      case SHAPE_TYPE_POLYGON_M:
      case SHAPE_TYPE_MULTI_PATCH:
        if (recordList == null) return null;
        if (recordList.size()==0) return null;

        Object[] object = recordList.toArray();
        ArrayList arrayList = new ArrayList(object.length*2);
        for (int ii=0; ii<object.length; ii++) {
          SHPElem[] shpElems = ((SHPRecord)object[ii]).getShpElems();

          for (int jj=0; jj<shpElems.length; jj++) {

            if (!shpElems[jj].isDeleted()) arrayList.add(shpElems[jj]);
          }
        }
        int arraySize = arrayList.size();
        if (arraySize==0) return null;

        Object[] array = arrayList.toArray();
        SHPPolyline[] shpPolylines = new SHPPolyline[arraySize];

        System.arraycopy(array, 0, shpPolylines, 0, arraySize);
        return shpPolylines;

    }
    return null;
  }

  /**
   * 折れ線リスト取得
   * @return SHPPolyline
   */
  public ArrayList getPolylineList() {

    // Same contents as getPolylineArray, returned as a new list, or null when empty.
    switch (shapeType) {
    case SHAPE_TYPE_POLYLINE_0: 
    case SHAPE_TYPE_POLYGON_0:

    case SHAPE_TYPE_POLYLINE_Z:
    case SHAPE_TYPE_POLYGON_Z:

    case SHAPE_TYPE_POLYLINE_M:
    case SHAPE_TYPE_POLYGON_M:
    case SHAPE_TYPE_MULTI_PATCH:
      if (recordList == null) return null;
      if (recordList.size()==0) return null;

      Object[] object = recordList.toArray();
      ArrayList arrayList = new ArrayList(object.length*2);
      for (int recPos=0; recPos<object.length; recPos++) {
        SHPElem[] shpElems = ((SHPRecord)object[recPos]).getShpElems();

        for (int jj=0; jj<shpElems.length; jj++) {

          if (!shpElems[jj].isDeleted()) {
            arrayList.add(shpElems[jj]);
          }
        }
      }

      if (arrayList.size() == 0) {
        return null;
      } else {
        return arrayList;
      }
    }
    return null;
  }

  /**
   * 折れ線リスト取得
   * @param  ArrayList arrayList
   * @return int(count)
   */
  int getPolylineList(ArrayList arrayList) {

    // Appends to the caller's list without clearing it and returns how many elements were added, 0
    // for other types.
    switch (shapeType) {
    case SHAPE_TYPE_POLYLINE_0: 
    case SHAPE_TYPE_POLYGON_0:

    case SHAPE_TYPE_POLYLINE_Z:
    case SHAPE_TYPE_POLYGON_Z:

    case SHAPE_TYPE_POLYLINE_M:
    case SHAPE_TYPE_POLYGON_M:
    case SHAPE_TYPE_MULTI_PATCH:
      if (recordList == null) return 0;
      if (recordList.size()==0) return 0;

      Object[] object = recordList.toArray();
      int id = 0;
      for (int recPos=0; recPos<object.length; recPos++) {
        SHPElem[] shpElems = ((SHPRecord)object[recPos]).getShpElems();

        for (int jj=0; jj<shpElems.length; jj++) {

          if (!shpElems[jj].isDeleted()) {
            arrayList.add(shpElems[jj]);
            id++;
          }
        }
      }
      return id;
    }
    return 0;
  }


  /**
   * 折れ線リスト取得
   * @return Polyline3d
   */
  public ArrayList getPolyline3dList() {

    // The list holds the non-deleted 3D elements themselves; 2D elements are left out.
    switch (shapeType) {
    case SHAPE_TYPE_POLYLINE_0: 
    case SHAPE_TYPE_POLYGON_0:

    case SHAPE_TYPE_POLYLINE_Z:
    case SHAPE_TYPE_POLYGON_Z:

    case SHAPE_TYPE_POLYLINE_M:
    case SHAPE_TYPE_POLYGON_M:
    case SHAPE_TYPE_MULTI_PATCH:
      if (recordList == null) return null;
      if (recordList.size()==0) return null;

      Object[] object = recordList.toArray();
      ArrayList arrayList = new ArrayList(object.length*2);
      for (int recPos=0; recPos<object.length; recPos++) {
        SHPElem[] shpElems = ((SHPRecord)object[recPos]).getShpElems();

        for (int jj=0; jj<shpElems.length; jj++) {

          if (!shpElems[jj].isDeleted()
          && shpElems[jj].is3D()) {
            arrayList.add(shpElems[jj]);
          }
        }
      }

      if (arrayList.size() == 0) {
        return null;
      } else {
        return arrayList;
      }
    }
    return null;
  }


  /**
   * 編集可能設定
   */
  public void setEditable() {

    // Applies to every record, deleted ones included.
    if (recordList == null) return;

    int recordSize = recordList.size();
    for (int recPos=0; recPos<recordSize; recPos++) {
      ((SHPRecord)recordList.get(recPos)).setEditable(true);
    }
  }


  /**
   * マップ丸めシリーズ
   * @param place
   */
  public final void roundMapPlace(double place) {

    // Each record rounds its own coordinates; the box and extent are not recomputed here.
    if (recordList == null) return;

    int size = recordList.size();
    for (int ii=0; ii<size; ii++) {
      ((SHPRecord)recordList.get(ii)).roundDecimalPlace(place);
    }
  }


  /**
   * ShapeTypeName取得
   * @param isJapanese 日本語
   * @return String shapeTypeName
   */
  public String getShapeTypeName(boolean isJapanese) {

    // Japanese names come from this switch; English names come from SHPInfo.
    String shapeTypeName = null;

    if (isJapanese) {

      switch (shapeType) {
        case SHAPE_TYPE_POINT_0 :         shapeTypeName = "ポイント"; break;
        case SHAPE_TYPE_POLYLINE_0 :      shapeTypeName = "ポリライン"; break;
        case SHAPE_TYPE_POLYGON_0 :       shapeTypeName = "ポリゴン"; break;

        case SHAPE_TYPE_MULTI_POINT_0 :    shapeTypeName = "マルチポイント"; break;

        case SHAPE_TYPE_POINT_Z:           shapeTypeName = "ポイントZ"; break;
        case SHAPE_TYPE_POLYLINE_Z:        shapeTypeName = "ポリラインZ"; break;
        case SHAPE_TYPE_POLYGON_Z:         shapeTypeName = "ポリゴンZ"; break;

        case SHAPE_TYPE_MULTI_POINT_Z:     shapeTypeName = "マルチポイントZ"; break;

        case SHAPE_TYPE_POLYLINE_M:       shapeTypeName = "ポリラインM"; break;
        case SHAPE_TYPE_POLYGON_M:        shapeTypeName = "ポリゴンM"; break;

        case SHAPE_TYPE_MULTI_POINT_M:     shapeTypeName = "マルチポイントM"; break;
        case SHAPE_TYPE_MULTI_PATCH:        shapeTypeName = "マルチパッチ"; break;

        // An unknown code is logged and then falls back to the SHPInfo name.
        default                       :
           ErrorLog.println("SHPData::getShpTypeName japanese shapeType=" + shapeType);
           shapeTypeName = SHPInfo.getShapeTypeName(shapeType);
      }

    } else {

      shapeTypeName = SHPInfo.getShapeTypeName(shapeType);
    }

    return shapeTypeName;
  }

  /**
   * 高さクリア
   */
  public void clearUpShift() {

    // Delegates to each record; shiftDisplay is untouched.
    if (recordList == null || recordList.size()==0) return;

    Object[] object = recordList.toArray();

    for (int ii=0; ii<object.length; ii++) {
      SHPRecord shpRecord = (SHPRecord)object[ii];
      shpRecord.clearUpShift();
    }
  }

  /**
   * 一時変数クリア
   */
  public void clearTemporary() {

    // Delegates to each record.
    if (recordList == null || recordList.size()==0) return;

    Object[] object = recordList.toArray();

    for (int ii=0; ii<object.length; ii++) {
      SHPRecord shpRecord = (SHPRecord)object[ii];
      shpRecord.clearTemporary();
    }
  }


  /**
   * 属性値ソート
   */
  public void sortByAttribute() {

    // Sorts records by their own compareTo; Arrays.sort on Object[] requires every element to be
    // Comparable and keeps equal records in their old order.
    if (recordList == null) return;

    int size = recordList.size();
    if (size <= 1) return;

    // ソート
    Object[] object = recordList.toArray();
    Arrays.sort(object);

    // 結果
    ArrayList array = new ArrayList(size);

    for (int ii=0; ii<object.length; ii++) {

      array.add(object[ii]);
    }

    // A new list replaces the old one; references obtained earlier from getRecordList keep the old
    // order.
    recordList = array;
  }

  /**
   * 属性値ソート
   * @param column ソート列
   */
  public void sortByAttribute(int column) {

    // Lists with fewer than two records are already in order and are returned from untouched.
    if (recordList == null) return;

    int size = recordList.size();
    if (size <= 1) return;

    int[] fieldLength = dbfData.getFieldLength();
    // A column outside the field-length array is logged and nothing is sorted.
    if (column < 0 || fieldLength.length <= column) {
      ErrorLog.println("SHPData::sortByAttribute column=" + column);
      return;
    }

    Object[] substance = recordList.toArray();
    SHPRecord[] shpRecord = new SHPRecord[size];
    System.arraycopy(substance, 0, shpRecord, 0, size);

    ArrayList array = new ArrayList(size);

    for (int ii=0; ii<shpRecord.length; ii++) {

      String[] element = shpRecord[ii].getFieldValues();

      String instance;
      if (element[column] == null
      || element[column].length() == 0) {
        // Null or empty values get a single space as their key.
        instance = " ";

      } else if (dbfData.isNumberField(column)
      && StringUtil.isIntegerNumberWithSpace(element[column])) {
        // Integer text in a numeric field is trimmed and parsed; non-negative values are rewritten
        // by Fmt.fmtZero at the field's length, while negative values and non-integers keep their
        // raw text.
        int iValue = StringUtil.parseInt(StringUtil.removeFirstSpace(StringUtil.removeLastSpace(element[column])));
        if (iValue >= 0) {
          instance = Fmt.fmtZero(iValue, fieldLength[column]);
        } else {
          instance = element[column];
        }
      } else {
        instance = element[column];
      }

      // SortString pairs each key with its record so the record can be recovered after sorting.
      array.add(new SortString(instance, shpRecord[ii]));
    }

    // ソート
    Object[] object = array.toArray();
    // Stable sort, so records with equal keys keep their previous relative order.
    Arrays.sort(object);

    // 結果
    array = new ArrayList(size);

    for (int ii=0; ii<object.length; ii++) {

      array.add(((SortString)object[ii]).getObject());
    }

    // Dead records stay in the list and are sorted with the rest.
    recordList = array;
  }

  /**
   * 属性値ソート後のレコード配列を取得
   * @param columnIndex ソート列
   * @return SHPRecord array
   */
  public SHPRecord[] getSortedRecord(int columnIndex) {

    // Builds the same keys as sortByAttribute(int), but skips dead records and returns a new
    // array, leaving recordList in its current order.
    if (recordList == null) return null;
    int size = recordList.size();
    // A layer with a single record returns null, not a one-element array.
    if (size <= 1) return null;

    int[] fieldLength = dbfData.getFieldLength();
    if (columnIndex < 0 || fieldLength.length <= columnIndex) {
      ErrorLog.println("SHPData::sortByAttribute column=" + columnIndex);
      return null;
    }

    // ソート元
    Object[] substance = recordList.toArray();
    SHPRecord[] shpRecord = new SHPRecord[size];
    System.arraycopy(substance, 0, shpRecord, 0, size);

    ArrayList array = new ArrayList(size);

    for (int ii=0; ii<shpRecord.length; ii++) {

      // Records whose elements are all deleted are left out of the result.
      if (!shpRecord[ii].hasAliveElem()) continue;

      String[] element = shpRecord[ii].getFieldValues();

      String instance;
      if (element[columnIndex] == null || element[columnIndex].length() == 0) {
        instance = " ";

      } else if (dbfData.isNumberField(columnIndex)
      && StringUtil.isIntegerNumberWithSpace(element[columnIndex])) {

        int iValue = StringUtil.parseInt(StringUtil.removeFirstSpace(StringUtil.removeLastSpace(element[columnIndex])));

        if (iValue >= 0) {
          instance = Fmt.fmtZero(iValue, fieldLength[columnIndex]);
        } else {
          instance = element[columnIndex];
        }
      } else {
        instance = element[columnIndex];
      }

      // リスト
      array.add(new SortString(instance, shpRecord[ii]));
    }

    // ソート
    int count = array.size();
    // Null when every record was dead.
    if (count == 0) return null;

    Object[] object = array.toArray();
    Arrays.sort(object);

    // 結果
    SHPRecord[] shpRecord2 = new SHPRecord[count];

    for (int ii=0; ii<count; ii++) {
      shpRecord2[ii] = (SHPRecord)((SortString)object[ii]).getObject();
    }

    return shpRecord2;
  }


  /**
   * 属性フィールド名の有無
   * @param fieldName
   * @return boolean
   */
  public final boolean hasFieldName(String fieldName) {

    // False when there is no table.
    if (dbfData != null) {
      return dbfData.hasFieldName(fieldName);
    } else {
      return false;
    }
  }


  /**
   * シンボル番号設定
   * @param featureTypeCode
   */
  public void setFeatureTypeCode(int featureTypeCode) {
    // Changes this layer's place in the compareTo order.
    this.featureTypeCode = featureTypeCode;
  }


  /**
   * シンボル番号取得
   * @return int featureTypeCode
   */
  public int getFeatureTypeCode() {

    return featureTypeCode;
  }


  /**
   * 表示時のシフト量を設定
   * @param shiftDisplay
   */
  public void setShiftDisplay(double shiftDisplay) {

    // DrawShape参照
    this.shiftDisplay = shiftDisplay;

    // The value is stored before the emptiness check, so searchNearestPoint uses it even while the
    // layer has no records.
    if (recordList == null || recordList.size()==0) return;

    Object[] object = recordList.toArray();

    // Each record also gets the value.
    for (int ii=0; ii<object.length; ii++) {

      ((SHPRecord)object[ii]).setShiftDisplay(shiftDisplay);
    }
  }

  /**
   * 単色描画用表示時のシフト量を取得
   * @return double shiftDisplay
   */
  double getShiftDisplay() {

    // Same value that searchNearestPoint adds to Y or Z.
    return shiftDisplay;
  }

  /**
   * 比較
   * @param obj
   * @return int
   */
  @Override
  public int compareTo(Object obj) {

    // Orders by featureTypeCode, then by fileName; the cast throws ClassCastException for anything
    // that is not an SHPData.
    SHPData object = (SHPData)obj;

    if (this.featureTypeCode != object.featureTypeCode) return this.featureTypeCode - object.featureTypeCode;
    // If either name is null, the two layers compare as equal.
    if (this.fileName != null && object.fileName != null) return this.fileName.compareTo(object.fileName);
    return 0;
  }


  /**
   * 2次元描画
   * @param windowRect 描画範囲(画素)
   * @param hasGrid 3D
   * @param coord[][] 変換係数
   * @param g2d Graphics2D
   */
  public void draw2D(Rect2d windowRect, boolean hasGrid, double[][] coord, Graphics2D g2d) {

    // 表示無視
    if (!isDrawable()) return;
    // Layers without an extent are never drawn, even when they hold records.
    if (fileRect == null) return;
    // Drawing is skipped when the window misses the extent.
    if (!windowRect.isIntersect(fileRect)) return;

    if (recordList == null || recordList.size()==0) return;
    // drawColor0 is set once before any record draws.
    g2d.setColor(drawColor0);

    Object[] object = recordList.toArray();

    boolean isFill = isFill();
    boolean isOneColor = isOneColor();

    // Fill mode draws all records twice: first with drawColor0 and true in the third boolean
    // argument, then with the complementary drawColor1 and true in the fifth, so every second-pass
    // stroke lands on top of every first-pass shape.
    if (isFill) {

      for (int ii=0; ii<object.length; ii++) {

        ((SHPRecord)object[ii]).draw2D(windowRect, hasGrid, true, isOneColor, false, pointRadius, coord, g2d);
      }

      // The complementary colour applies to the whole second pass.
      g2d.setColor(drawColor1);

      for (int ii=0; ii<object.length; ii++) {

        ((SHPRecord)object[ii]).draw2D(windowRect, hasGrid, false, isOneColor, true, pointRadius, coord, g2d);
      }

    } else {

      // Without fill, one pass in drawColor0 with both of those arguments false.
      for (int ii=0; ii<object.length; ii++) {

        ((SHPRecord)object[ii]).draw2D(windowRect, hasGrid, false, isOneColor, false, pointRadius, coord, g2d);
      }
    }
  }

  /**
   * 色設定
   * @param Color color
   */
  public void setColor2D(Color color) {
    drawColor0 = color;
    // The complement is refreshed so the fill outlines keep matching the new colour.
    drawColor1 = FileColor.getComplementary(drawColor0);
  }

  /**
   * 色取得
   * @return Color drawColor0
   */
  public Color getColor2D() {
    return drawColor0;
  }


  /**
   * 機能フラグ（表示）を取得
   * @return boolean
   */
  public final boolean isDrawable() {

    // Tests only the drawable bit.
    return ((flags & FLAGS_IS_DRAWABLE) != 0) ? true : false;
  }
  
  /**
   * 機能フラグ（表示）を設定
   * @param boolean on
   */
  public void setDrawable(boolean on) {

    if (on) {
      flags |= FLAGS_IS_DRAWABLE;
    } else {
      // ANDing with the inverted mask clears this bit alone: flags 0x03 becomes 0x03 & ~0x02 =
      // 0x01 when picking is turned off.
      flags &= ~FLAGS_IS_DRAWABLE;
    }
  }


  /**
   * 機能フラグ（選択）を取得
   * @return boolean
   */
  public final boolean isPickable() {

    // Tests only the pickable bit.
    return ((flags & FLAGS_IS_PICKABLE) != 0) ? true : false;
  }
  
  /**
   * 機能フラグ（選択）を設定
   * @param boolean on
   */
  public void setPickable(boolean on) {

    if (on) {
      flags |= FLAGS_IS_PICKABLE;
    } else {
      flags &= ~FLAGS_IS_PICKABLE;
    }
  }


  /**
   * 機能フラグ（充填）を取得
   * @return boolean
   */
  public final boolean isFill() {

    // Tests only the fill bit.
    return ((flags & FLAGS_IS_FILL) != 0) ? true : false;
  }

  /**
   * 機能フラグ（充填）を設定
   * @param boolean on
   */
  public void setFill(boolean on) {

    if (on) {
      flags |= FLAGS_IS_FILL;
    } else {
      flags &= ~FLAGS_IS_FILL;
    }
  }

  /**
   * 機能フラグ（単色）を取得
   * @return boolean
   */
  public final boolean isOneColor() {

    // Tests only the one-colour bit.
    return ((flags & FLAGS_IS_ONECOLOR) != 0) ? true : false;
  }

  /**
   * 機能フラグ（単色）を設定
   * @param boolean on
   */
  public void setOneColor(boolean on) {

    if (on) {
      flags |= FLAGS_IS_ONECOLOR;
    } else {
      flags &= ~FLAGS_IS_ONECOLOR;
    }
  }

  /**
   * 機能フラグ（3D)を取得
   * @return boolean
   */
  public final boolean isShow3D() {

    // Tests only the 3D-display bit.
    return ((flags & FLAGS_IS_SHOW_3D) != 0) ? true : false;
  }
  
  /**
   * 機能フラグ（3D)を設定
   * @param boolean on
   */
  public void setShow3D(boolean on) {

    if (on) {
      flags |= FLAGS_IS_SHOW_3D;
    } else {
      flags &= ~FLAGS_IS_SHOW_3D;
    }
  }

  /**
   * 候補要素取得
   * @param windowRect
   * @param array
   */
  public final void getCandidateElem(Rect2d windowRect, ArrayList array) {

    // Unlike draw2D, the drawable flag is not checked, so hidden layers still contribute
    // candidates.
    if (fileRect == null) return;

    if (!windowRect.isIntersect(fileRect)) return;

    // Candidates are appended to the caller's list by each record.
    if (recordList == null || recordList.size()==0) return;

    Object[] records = recordList.toArray();

    for (int recPos=0; recPos<records.length; recPos++) {

      ((SHPRecord)records[recPos]).getCandidateElem(windowRect, array);
    }
  }


  /**
   * 属性別のポリゴンリスト数取得
   * @param fieldName String
   * @return ArrayList[0] = String
   */
  public String[] countClassValue (String fieldName) {

    // フィールド位置
    int column = getDbfData().getColumnIndex(fieldName);
    // An unknown field name gives null.
    if (column < 0) return null;

    // 編集済みリスト
    SHPRecord[] shpRecord = getRecordArrayAlive();
    // Only alive records take part.
    if (shpRecord == null) return null;

    // 集計
    HashSet set = new HashSet();

    for (int pp=0; pp<shpRecord.length; pp++) {

      String value = shpRecord[pp].getAttributeString(column);
      if (value == null) continue;

      if (!set.contains(value)) set.add(value);
    }

    // Empty strings are kept as a value of their own here; only nulls are skipped.
    if (set.isEmpty()) return null;

    Object[] object = set.toArray();
    // The set holds Strings, so Arrays.sort orders them by String.compareTo.
    Arrays.sort(object);

    // 返却
    int obpos = 0;
    String[] className = new String[object.length];

    for (int pp=0; pp<object.length; pp++) {

      className[obpos++] = (String)object[pp];
    }

    return className;
  }


  /**
   * 最大属性整数値取得
   * @param fieldName 属性名
   * @return int 最大値（最小は1）
   */
  public final int getMaxInteger (String fieldName) {

    // 編集済みリスト
    SHPRecord[] shpRecord = getRecordArrayAlive();
    // 0 when no alive record exists; otherwise the result starts at 1, so values -3 and 0 give 1.
    if (shpRecord == null) return 0;

    int fieldPos = dbfData.getColumnIndex(fieldName);
    int maxValue = 1;

    for (int i=0; i<shpRecord.length; i++) {
      // The attribute is read as an integer from the column found by name.
      int value = shpRecord[i].getAttributeInt(fieldPos);
      if (value > maxValue) maxValue = value;
    }
    return maxValue;
  }


  /**
   * 編集回数を加算する
   */
  public void incrementEditCount() {

    // editCount is a plain counter with no bounds.
    editCount++;
  }

  /**
   * 編集回数を減算する
   */
  void decrementEditCount() {

    // No floor at zero.
    editCount--;
  }

  /**
   * 編集回数をリセットする
   */
  public void resetEditCount() {

    editCount = 0;
  }

  /**
   * 編集回数を取得する
   */
  public int getEditCount() {

    return editCount;
  }


  /**
   * 境界ボックス追加
   */
  void expandBoundingBox(Rect2d rect2d) {

    // シェイプファイル範囲
    if (fileRect != null)        fileRect.expand(rect2d);
    else if (rect2d.isValid())   fileRect = (Rect2d)rect2d.clone();

    // The first valid rectangle is cloned rather than kept, so the extent does not share the
    // caller's object; an invalid rectangle leaves fileRect null but is still passed to
    // boundingBox.expand.
    boundingBox.expand(rect2d);
  }

  /**
   * 空レコード作成（追加用）
   * @return SHPRecord
   */
  public SHPRecord createNewRecord() {

    // Logs and returns null when there is no table.
    if (dbfData == null) {
      ErrorLog.println("SHPData::createNewRecord null dbfData");
      return null;
    }
    String fields[] = new String[dbfData.getFieldCount()];
    // The field array holds one null slot per table field; the new record is not added to the list
    // here.
    return new SHPRecord(fields, this);
  }

  /**
   * 長方形内の全点、全線を選択する（選択図形作成用）
   * @param minX
   * @param minY
   * @param maxX
   * @param maxY
   * @param array
   * @return int 選択数
   */
  public int selectInRectangle(double minX, double minY, double maxX, double maxY, ArrayList array) {


    // 表示無視
    if (!isDrawable()) return 0;
    // 選択無視
    if (!isPickable()) return 0;
    // 範囲外
    if (!boundingBox.isIntersect2D(minX-BOUNDING_BOX_OFFSET,
                                   minY-BOUNDING_BOX_OFFSET,
                                   maxX+BOUNDING_BOX_OFFSET,
                                   maxY+BOUNDING_BOX_OFFSET)) {
      // Same padded box test as searchNearestPoint.
      return 0;
    }

    int count = (recordList != null) ? recordList.size() : 0;
    if (count == 0) return 0;

    // 配列
    Object[] object = recordList.toArray();

    int getCount = 0;

    switch (shapeType) {
    case SHAPE_TYPE_POINT_0:
    case SHAPE_TYPE_MULTI_POINT_0:

    case SHAPE_TYPE_POINT_Z:
    case SHAPE_TYPE_MULTI_POINT_Z:
    case SHAPE_TYPE_MULTI_POINT_M:

      // Points on or inside the window edges are selected, with no shift and no excluded element.
      for (int recPos=0; recPos<count; recPos++) {

        SHPRecord record = (SHPRecord)object[recPos];

        SHPElem[] shpElem = record.getShpElems();

        for (int elemPos=0; elemPos<shpElem.length; elemPos++) {

          if (shpElem[elemPos].isDeleted()) continue;
          SHPPoint shpPoint = (SHPPoint)shpElem[elemPos];

          double px = shpPoint.getCoordX();
          double py = shpPoint.getCoordY();

          if (px < minX
          || py < minY
          || px > maxX
          || py > maxY)  {
            continue;
          }

          array.add(shpPoint);
          getCount++;
        }
      }
      break;

    case SHAPE_TYPE_POLYLINE_0:
    case SHAPE_TYPE_POLYLINE_Z:
    case SHAPE_TYPE_POLYLINE_M:

    case SHAPE_TYPE_POLYGON_0:
    case SHAPE_TYPE_POLYGON_Z:
    case SHAPE_TYPE_POLYGON_M:
    case SHAPE_TYPE_MULTI_PATCH:

      for (int recPos=0; recPos<count; recPos++) {

        SHPRecord record = (SHPRecord)object[recPos];

        // Unlike the search, the unshifted record intersection test is used.
        if (!record.isIntersect(minX, minY, maxX, maxY)) continue;

        SHPElem[] shpElem = record.getShpElems();

        for (int elemPos=0; elemPos<shpElem.length; elemPos++) {

          if (shpElem[elemPos].isDeleted()) continue;

          SHPPolyline shpLine = (SHPPolyline)shpElem[elemPos];

          int count2 = shpLine.getCount();
          double[] xx = shpLine.getX();
          double[] yy = shpLine.getY();
          double[] zz = shpLine.getZ();

          // A polyline is selected only when every vertex lies inside the window, edges included;
          // with window 0..10, vertices (1,1) and (11,5) fail on the second vertex.
          boolean has4 = true;

          // 全頂点が範囲内か
          for (int pp=0; pp<count2; pp++) {

            if (xx[pp] < minX || yy[pp] < minY
            ||  xx[pp] > maxX || yy[pp] > maxY) {
              has4 = false;
              break;
            }
          }
          // has4 stays true for an element with no vertices, so such an element is selected.
          if (has4) {
            array.add(shpLine);
            getCount++;
          }
        }
      }
      break;
    }

    return getCount;
  }


  /**
   * 長方形と交差する要素を取得する
   * @param minX
   * @param minY
   * @param maxX
   * @param maxY
   * @param except 除外要素
   * @param shpElemArray リスト
   * @return int 取得数
   */
  public int pickWithRectangle(double minX, double minY, double maxX, double maxY, Object except, ArrayList shpElemArray) {


    // 表示無視
    if (!isDrawable()) return 0;
    // 選択無視
    if (!isPickable()) return 0;
    // 範囲外
    if (!boundingBox.isIntersect2D(minX-BOUNDING_BOX_OFFSET,
                                   minY-BOUNDING_BOX_OFFSET,
                                   maxX+BOUNDING_BOX_OFFSET,
                                   maxY+BOUNDING_BOX_OFFSET)) {
      // Same padded box test as the search and selectInRectangle.
      return 0;
    }

    int count = (recordList != null) ? recordList.size() : 0;
    if (count == 0) return 0;

    // 配列
    Object[] object = recordList.toArray();

    int getCount = 0;

    switch (shapeType) {
    case SHAPE_TYPE_POINT_0:
    case SHAPE_TYPE_MULTI_POINT_0:

    case SHAPE_TYPE_POINT_Z:
    case SHAPE_TYPE_MULTI_POINT_Z:
    case SHAPE_TYPE_MULTI_POINT_M:

      for (int recPos=0; recPos<count; recPos++) {

        SHPRecord record = (SHPRecord)object[recPos];
        // except is compared by reference with both records and elements, so either kind can be
        // excluded.
        if (record == except) continue;

        SHPElem[] shpElem = record.getShpElems();

        for (int elemPos=0; elemPos<shpElem.length; elemPos++) {

          if (shpElem[elemPos] == except) continue;

          if (shpElem[elemPos].isDeleted()) continue;
          SHPPoint shpPoint = (SHPPoint)shpElem[elemPos];

          double px = shpPoint.getCoordX();
          double py = shpPoint.getCoordY();

          if (px < minX
          || py < minY
          || px > maxX
          || py > maxY)  {
            continue;
          }

          // Points on or inside the window edges are picked.
          shpElemArray.add(shpPoint);
          getCount++;
        }
      }
      break;

    case SHAPE_TYPE_POLYLINE_0:
    case SHAPE_TYPE_POLYLINE_Z:
    case SHAPE_TYPE_POLYLINE_M:

    case SHAPE_TYPE_POLYGON_0:
    case SHAPE_TYPE_POLYGON_Z:
    case SHAPE_TYPE_POLYGON_M:
    case SHAPE_TYPE_MULTI_PATCH:

      for (int recPos=0; recPos<count; recPos++) {

        SHPRecord record = (SHPRecord)object[recPos];
        if (record == except) continue;

        if (!record.isIntersect(minX, minY, maxX, maxY)) continue;

        SHPElem[] shpElem = record.getShpElems();

        for (int elemPos=0; elemPos<shpElem.length; elemPos++) {

          if (shpElem[elemPos] == except) continue;

          if (shpElem[elemPos].isDeleted()) continue;

          SHPPolyline shpLine = (SHPPolyline)shpElem[elemPos];

          int count2 = shpLine.getCount();
          double[] xx = shpLine.getX();
          double[] yy = shpLine.getY();
          double[] zz = shpLine.getZ();

          boolean cross = false;

          // 線分と長方形の交差判定
          int pp1 = 0;
          // A polyline is picked as soon as one segment meets the rectangle according to
          // Geom2d.pickSegment; a single-vertex polyline has no segment and is never picked.
          for (int pp2=1; pp2<count2; pp2++) {

            if (Geom2d.pickSegment(minX, minY, maxX, maxY,
                                  xx[pp1], yy[pp1],
                                  xx[pp2], yy[pp2])) {

              cross = true;
              break;
            }

            // pp1 is advanced at the end of each pass so it always trails pp2 by one.
            pp1++;
          }

          if (cross) {
            shpElemArray.add(shpLine);
            getCount++;
          }
        }
      }
      break;
    }
    return getCount;
  }


  /**
   * [U]1レコード1パート
   * @return boolean
   */
  public boolean isOneRecordOnePart() {

    // An empty layer counts as one record one part.
    if (recordList == null || recordList.size()==0) return true;

    Object[] object = recordList.toArray();

    for (int ii=0; ii<object.length; ii++) {

      // Any record with more than one alive element makes the answer false.
      int alieveSize = ((SHPRecord)object[ii]).getShpElemsSizeAlive();
      if (alieveSize > 1) return false;
    }

    return true;
  }


  /**
   * 2次元距離算出
   * @return double length2D
   */
  public double getLength2D() {

    // Sums each record's own 2D length; 0.0 for an empty layer.
    if (recordList == null || recordList.size()==0) return 0.0;

    Object[] object = recordList.toArray();

    double length2D = 0.0;
    for (int ii=0; ii<object.length; ii++) {

      length2D += (((SHPRecord)object[ii]).getLength2D());
    }

    return length2D;
  }


  /**
   * 色を設定する
   */
  public void initColor() {

    // fullName is preferred when present, otherwise fileName is passed to each record together
    // with the table's field names.
    if (recordList == null || recordList.size()==0) return;

    String name = (fullName != null && fullName.length()>0) ? fullName : fileName;
    String[] fields = dbfData.getFieldNames();

    Object[] object = recordList.toArray();

    for (int ii=0; ii<object.length; ii++) {

      ((SHPRecord)object[ii]).initColor(name, fields, dbfData);
    }
  }


  /**
   * COLORフィールドから色を設定する
   */
  public void initializeColorByColor() {

    // Nothing happens unless the table has a COLOR field.
    if (!dbfData.hasFieldName("COLOR")) return;
    Chk.wrt("SHPData::initializeColorByColor has field [COLOR]");

    int column = dbfData.getColumnIndex("COLOR");
    // The list is checked only after the field lookup, so an empty layer with a COLOR field still
    // logs.
    if (recordList == null) return;
    Object[] object = recordList.toArray();

    for (int ii=0; ii<object.length; ii++) {

      ((SHPRecord)object[ii]).initializeColorByColor(column, dbfData);
    }
  }

  /**
   * 属性追加
   * @param  attribName 新しい属性(フィールド)名
   * @param  attribType 新しい属性のタイプ
   * @param  attribLen  新しい属性の長さ（全長）
   * @param  attribDig  新しい属性の小数点以下のけた数
   * @param  originalFieldName コピー元の属性名
   */
  public void appendAttribute(String attribName, char attribType, int attribLen, int attribDig, String originalFieldName) {

    // ヘッダー部追加
    dbfData.appendAttribute(attribName,
                            attribType,
                            attribLen,
                            attribDig,
                            originalFieldName);

    // レコード別の追加
    if (recordList != null && recordList.size()>0) {

      // The header is extended first, then each record receives originalFieldName so record values
      // are extended to match the header.
      Object[] object = recordList.toArray();

      for (int ii=0; ii<object.length; ii++) {
        ((SHPRecord)object[ii]).appendAttribute(originalFieldName);
      }
    }
  }

  /**
   * ポイントを変換する
   * @param isB2X  true=緯度経度 -> 座標値
   * @param afterZone 変換ゾーン
   */
  public void transformBL2XY(boolean isB2X, int afterZone) {

    // Every record is transformed first, then the box is rebuilt from scratch and the extent reset
    // to match it, because coordinates have changed and the old bounds no longer apply.
    if (recordList == null || recordList.size()==0) return;

    Object[] object = recordList.toArray();
    boolean isLine = isFill();

    for (int ii=0; ii<object.length; ii++) {

      ((SHPRecord)object[ii]).transformBL2XY(isB2X, afterZone);
    }

    // 範囲再設定
    boundingBox.clear();
    // Uses freeze false, as addRecord does by default.
    for (int ii=0; ii<object.length; ii++) {

      ((SHPRecord)object[ii]).expandBox(boundingBox, false);
    }

    // ファイル範囲設定
    if (fileRect == null)  fileRect = new Rect2d();
    else                   fileRect.clear();

    // The extent is created if missing and then equals the rebuilt box in X and Y.
    fileRect.expand(boundingBox);
  }

  /**
   * 座標値を緯度経度(Deg単位)に変換する
   * @param  zoneBasis 座標変換に使用する基準ゾーン
   * @param  comment   メッセージ
   * @return boolean true = 正常
   */
  public boolean transformXY2BL(int zoneBasis, Reportable comment) {

    // An empty layer counts as success.
    if (recordList == null || recordList.size()==0) return true;

    Object[] object = recordList.toArray();
    boolean isLine = isFill();

    for (int ii=0; ii<object.length; ii++) {

      // The first failing record stops the loop; records before it are already transformed, and
      // the box and extent are not rebuilt on that path.
      if (!((SHPRecord)object[ii]).transformXY2BL(zoneBasis, comment)) {
        return false;
      }
    }

    // 範囲再設定
    boundingBox.clear();
    // Rebuilt only after every record succeeded.
    for (int ii=0; ii<object.length; ii++) {

      ((SHPRecord)object[ii]).expandBox(boundingBox, false);
    }

    // ファイル範囲設定
    if (fileRect == null)  fileRect = new Rect2d();
    else                   fileRect.clear();

    fileRect.expand(boundingBox);
    // Logs the new X and Y ranges and their sizes.
    Chk.wrt("SHPData::transformXY2BL X " + fileRect.minX + " - " + fileRect.maxX + " size=" + (fileRect.maxX-fileRect.minX));
    Chk.wrt("SHPData::transformXY2BL Y " + fileRect.minY + " - " + fileRect.maxY + " size=" + (fileRect.maxY-fileRect.minY));

    return true;
  }


  /**
   * 座標値を平行移動する
   * @param  layerOffsetX レイヤ座標値X
   * @param  layerOffsetY レイヤ座標値Y
   */
  public void translate(double layerOffsetX, double layerOffsetY) {

    // Shifts every record, then rebuilds the box and extent the same way the transforms do.
    if (recordList == null || recordList.size()==0) return;

    Object[] object = recordList.toArray();
    boolean isLine = isFill();

    for (int ii=0; ii<object.length; ii++) {

      ((SHPRecord)object[ii]).translate(layerOffsetX, layerOffsetY);
    }

    // 範囲再設定
    boundingBox.clear();
    for (int ii=0; ii<object.length; ii++) {

      ((SHPRecord)object[ii]).expandBox(boundingBox, false);
    }

    // ファイル範囲設定
    if (fileRect == null)  fileRect = new Rect2d();
    else                   fileRect.clear();

    fileRect.expand(boundingBox);
    // Logs the resulting ranges and sizes.
    Chk.wrt("SHPData::translate X " + fileRect.minX + " - " + fileRect.maxX + " size=" + (fileRect.maxX-fileRect.minX));
    Chk.wrt("SHPData::translate Y " + fileRect.minY + " - " + fileRect.maxY + " size=" + (fileRect.maxY-fileRect.minY));
  }


  /**
   * 自分の所有物か
   * @return boolean
   */
  public boolean isOwner(SHPElem shpElem) {

    // True when any record reports owning the element, deleted records included.
    if (recordList == null || recordList.size()==0) return false;

    Object[] object = recordList.toArray();

    for (int ii=0; ii<object.length; ii++) {
      if (((SHPRecord)object[ii]).isOwner(shpElem)) return true;
    }
    return false;
  }

  /**
   * リスト数
   * @return int size
   */
  public int size() {
    // Counts every record in the list, dead or alive.
    if (recordList == null) return 0;
    return recordList.size();
  }

  /**
   * 座標選択(2次元)領域内のポリゴン図形を選択する
   * @param px X座標
   * @param py Y座標
   * @param excptRecord 除外レコード
   * @param list 選択結果
   * @return int
   */
  public int pickPolygonInside(double px, double py, SHPRecord excptRecord, ArrayList list) {

    // The caller's list is cleared first, so it is empty on every early return.
    list.clear();

    // 表示無視
    if (!isDrawable()) return 0;
    // 選択無視
    if (!isPickable()) return 0;


    // Only polygon and MultiPatch layers can hold an enclosing record; other types return 0.
    switch (shapeType) {

      case SHAPE_TYPE_POLYGON_0:
      case SHAPE_TYPE_POLYGON_Z:

      case SHAPE_TYPE_POLYGON_M:
      case SHAPE_TYPE_MULTI_PATCH:

        // 範囲外
        if (!boundingBox.isInside(px, py)) {
          // The point must fall inside the unpadded bounding box.
          return 0;
        }

        int count = (recordList != null) ? recordList.size() : 0;
        if (count == 0) return 0;

        Object[] object = recordList.toArray();

        int getCount = 0;
        for (int recPos=0; recPos<count; recPos++) {

          SHPRecord record = (SHPRecord)object[recPos];
          // The excluded record is compared by reference.
          if (record == excptRecord) continue;

          // Each record runs its own inside test; every record that contains the point is added,
          // not just the first.
          boolean isInside = record.isInsideAngle(px,
                                          py,
                                          false);
          // 内側位置なら格納
          if (isInside) {

            list.add(record);
            getCount++;
          }
        }
        return getCount;
    }

    return 0;
  }

  // Root取得
	public SHPScene getShpScene() {

		// Taken from the first record; null when there are no records.
		if (recordList == null || recordList.isEmpty()) return null;
    return ((SHPRecord)recordList.get(0)).getShpScene();
	}

  /**
   * ポリラインをポリゴンに変換する
   * @return boolean
   */
  public boolean changePolylineToPolygon() {

    // Only the three polyline codes can be converted; anything else is logged and returns false
    // before any record changes.
    int newShapeType;

    switch(shapeType) {
    case SHAPE_TYPE_POLYLINE_0:
      newShapeType = SHAPE_TYPE_POLYGON_0;
      break;

    case SHAPE_TYPE_POLYLINE_Z:
      newShapeType = SHAPE_TYPE_POLYGON_Z;
      break;

    case SHAPE_TYPE_POLYLINE_M:
      newShapeType = SHAPE_TYPE_POLYGON_M;
      break;

    default:
      ErrorLog.println("SHPData::changePolylineToPolygon shapeType=" + shapeType);
      return false;
    }

    // すべて閉じた線文字列かチェックする
    SHPPolyline[] shpPolyline = getPolylineArray();
    // A layer with no live polylines cannot be converted.
    if (shpPolyline == null) {
      ErrorLog.println("SHPData::changePolylineToPolygon null shpPolyline");
      return false;
    }

    for (int ii=0; ii<shpPolyline.length; ii++) {
      // Every live element must be closed; the check finishes before any element is changed, so a
      // failure leaves the layer as it was.
      if (!shpPolyline[ii].isClosed()) {
        ErrorLog.println("SHPData::changePolylineToPolygon shpPolyline not closed");
        return false;
      }
    }

    // 同一座標を削除し、面積が正なら向きを反転する
    for (int ii=0; ii<shpPolyline.length; ii++) {
      // Repeated points are removed first, then area is taken; a ring with area +12.5 is reversed,
      // while 0.0 or negative rings are left as they are.
      shpPolyline[ii].removeSamePoint();
      double area = shpPolyline[ii].getArea2D();
      if (area > 0.0) shpPolyline[ii].reversePolyline();
    }

    // The type code changes only after every ring has been processed.
    shapeType = newShapeType;
    return true;
  }

  /**
   * 3D化する
   * @return boolean
   */
  public boolean changeTypeTo3D() {

    // Changes only the type code; record coordinates are not touched here (setTo3D works on the
    // records).
    int newShapeType = shapeType;

    switch(shapeType) {
    case SHAPE_TYPE_POINT_0:
      newShapeType = SHAPE_TYPE_POINT_Z;
      break;

    case SHAPE_TYPE_POLYLINE_0:
      newShapeType = SHAPE_TYPE_POLYLINE_Z;
      break;

    case SHAPE_TYPE_POLYGON_0:
      newShapeType = SHAPE_TYPE_POLYGON_Z;
      break;

    case SHAPE_TYPE_MULTI_POINT_0:
      newShapeType = SHAPE_TYPE_MULTI_POINT_Z;
      break;

    // 変換済み
    case SHAPE_TYPE_POINT_Z:
    case SHAPE_TYPE_POLYLINE_Z:
    case SHAPE_TYPE_POLYGON_Z:
    case SHAPE_TYPE_MULTI_POINT_Z:
      // Types that are already Z return true with no change.
      break;

    // 未対応
    case SHAPE_TYPE_POLYLINE_M:
    case SHAPE_TYPE_POLYGON_M:
    case SHAPE_TYPE_MULTI_POINT_M:
    case SHAPE_TYPE_MULTI_PATCH:
      // M types and MultiPatch are logged and refused.
      ErrorLog.println("SHPData::changeTypeTo3D not support shapeType=" + shapeType);
      return false;

    default:
      ErrorLog.println("SHPData::changeTypeTo3D shapeType=" + shapeType);
      return false;
    }

    shapeType = newShapeType;
    return true;
  }

  /**
   * 点の描画半径を設定
   */
  public void setPointSize(float pointSize) {
    // The radius is half the size truncated, with a floor of 1 for any positive size: 1.5 gives 0
    // and then 1, 5 gives 2, and zero or negative gives 0.
    if (pointSize > 0.0f) {
      int radius = (int)(pointSize/2.0);
      pointRadius = (radius > 0) ? radius : 1;
    } else {
      pointRadius = 0;
    }
  }

  /**
   * フィールドごとの最大バイト数を取得
   * @return int[]
   */
  public int[] getMaxBytes() {

    // The table's field count sizes the result; null when there are no records.
    if (recordList == null || recordList.size()==0) return null;

    // フィールド数
    int fieldLen = dbfData.getFieldNames().length;

    // Starts at zero, so a column that is empty in every alive record reports 0.
    int intArray[] = new int[fieldLen];
    Object[] object = recordList.toArray();

    for (int ii=0; ii<object.length; ii++) {

      SHPRecord shpRecord = (SHPRecord)object[ii];
      if (!shpRecord.hasAliveElem()) continue;

      for (int column=0; column<fieldLen; column++) {

        String attribute = shpRecord.getAttributeString(column);
        if (attribute == null || attribute.length() <= 0) continue;

        // getBytes uses the platform's default charset, so the byte count depends on it; for
        // example a single Japanese character is 3 bytes in UTF-8.
        byte[] byteData = attribute.getBytes();
        if (byteData.length>intArray[column]) intArray[column] = byteData.length;
      }
    }
    return intArray;
  }

  /**
   * フィールドごとの最大小数点桁数を取得
   * @return int[]
   */
  public int[] getMaxDecimal() {

    // Same walk as getMaxBytes, but measures decimal places of numeric values.
    if (recordList == null || recordList.size()==0) return null;

    // フィールド数
    int fieldLen = dbfData.getFieldNames().length;

    int intArray[] = new int[fieldLen];
    Object[] object = recordList.toArray();

    for (int ii=0; ii<object.length; ii++) {

      SHPRecord shpRecord = (SHPRecord)object[ii];
      if (!shpRecord.hasAliveElem()) continue;

      for (int column=0; column<fieldLen; column++) {

        String attribute = shpRecord.getAttributeString(column);
        if (attribute == null || attribute.length() <= 0) continue;

        // Non-numeric values do not count towards the maximum.
        if (!StringUtil.isNumber(attribute)) continue;       // 数字でなければ無視

        // StringUtil.getNumberDigit supplies the digit count kept per column.
        int place = StringUtil.getNumberDigit(attribute);
        if (place>intArray[column]) intArray[column] = place;
      }
    }
    return intArray;
  }


  /**
   * 指定フィールドの属性値を取得する
   * @param  fieldName 指定フィールド名
   * @return String
   */
  public String[] getFieldString(String fieldName) {

    // ヘッダー無し
    if (!hasFieldName(fieldName)) {
      // An unknown field is logged and gives null.
      ErrorLog.println("SHPData::getFieldString not has field name [" + fieldName + "]");
      return null;
    }

    // 有効なレコードを取得
    SHPRecord[] shpRecord = getRecordArrayAlive();
    if (shpRecord == null) return null;

    // 集計
    HashSet set = new HashSet();
    for (int pp=0; pp<shpRecord.length; pp++) {

      // The value is looked up by field name rather than by column.
      String value = shpRecord[pp].getAttributeString(fieldName);
      if (value != null && value.length()>0) {
        if (!set.contains(value)) set.add(value);
      }
    }

    if (set.isEmpty()) return null;

    // 返却
    String[] stringArray = (String[])set.toArray(new String[set.size()]);
    // Distinct non-empty values in ascending String order; empty strings are excluded here, unlike
    // countClassValue.
    Arrays.sort(stringArray);
    return stringArray;
  }


  /**
   * 全面積を取得する
   * @return double area
   */
  public final double getArea2D() {

    // 種類検索
    if (!isPolygon()) {
      // Non-polygon layers have no area.
      return 0.0;
    }

    // 編集済みリスト
    SHPRecord[] shpRecord = getRecordArrayAlive();
    if (shpRecord == null) return 0.0;

    double area = 0.0;
    for (int ii=0; ii<shpRecord.length; ii++) {

      // Only alive records contribute.
      area += shpRecord[ii].getArea2D();
    }
    return area;
  }


  // Z値を設定する
  public void setZ(String compValue) {

    // 編集済みリスト
    SHPRecord[] shpRecord = getRecordArrayAlive();
    // Every alive record receives the same string value.
    if (shpRecord == null) return;

    for (int ii=0; ii<shpRecord.length; ii++) {

      shpRecord[ii].setZ(compValue);
    }
  }

  // Z値を指定値で設定する
  public void setZ(double dValue) {

    // 編集済みリスト
    SHPRecord[] shpRecord = getRecordArrayAlive();
    // Every alive record receives the same numeric value.
    if (shpRecord == null) return;

    for (int ii=0; ii<shpRecord.length; ii++) {

      shpRecord[ii].setZ(dValue);
    }
  }

  // 各レコードを3D化する
  public void setTo3D() {

    // 編集済みリスト
    SHPRecord[] shpRecord = getRecordArrayAlive();
    // Only alive records are converted; the layer's type code is changed separately by
    // changeTypeTo3D.
    if (shpRecord == null) return;

    for (int ii=0; ii<shpRecord.length; ii++) {

      shpRecord[ii].setTo3D();
    }
  }


  /**
   * 3Dシェイプファイルか
   * @return boolean
   */
  public boolean is3DShapeFile() {

    // M types and MultiPatch are not counted as 3D here.
    switch (shapeType) {
    case SHAPE_TYPE_POINT_Z:
    case SHAPE_TYPE_POLYLINE_Z:
    case SHAPE_TYPE_POLYGON_Z:
    case SHAPE_TYPE_MULTI_POINT_Z:
      return true;
    }
    return false;
  }


  /**
   * 内周ポリゴンの内線を削除する
   * @return int 削除数
   */
  public int deleteInnnerCircumference() {

    // Applies only to polygon layers; returns the total number removed across alive records.
    if (!isPolygon()) return 0;

    SHPRecord[] shpRecord = getRecordArrayAlive();
    if (shpRecord == null) return 0;

    int count = 0;
    for (int ii=0; ii<shpRecord.length; ii++) {

      count += shpRecord[ii].deleteInnnerCircumference();
    }

    Chk.wrt("SHPData::deleteInnnerCircumference count = " + Fmt.insertComma(count));
    return count;
  }

  /**
   * 探索エラーの設定
   * @param errorMessage エラー理由
   * @param checkInfo 探索エラーレイヤ
   */
  public void processCheckInfo(String errorMessage, CheckInfo checkInfo) {

    SHPRecord[] shpRecord = getRecordArrayAlive();
    if (shpRecord == null) return;

    for (int ii=0; ii<shpRecord.length; ii++) {

      // The number passed is the 1-based position in the alive-record array, not a record number
      // from the file.
      shpRecord[ii].processCheckInfo(ii+1, errorMessage, checkInfo);
    }
  }


  /**
   * 条件に合うレコードを削除する
   * @param fieldName フィールド名
   * @param fieldValue フィールド値
   * @param stateEdit 編集状態
   * @return int 削除数
   */
  public int deleteRecord (String fieldName, String fieldValue, GeoStateEdit stateEdit) {

    // 指定フィールドが無ければ無視
    if (!dbfData.hasFieldName(fieldName)) {
      // An unknown field deletes nothing.
      return 0;
    }

    int fieldCol = dbfData.getColumnIndex(fieldName);
    SHPRecord[] shpRecord = getRecordArrayAlive();
    if (shpRecord == null) return 0;

    int delCount = 0;

    // An empty or null fieldValue targets records whose value is empty; otherwise the value must
    // match exactly and case-sensitively. Each match is marked deleted through stateEdit.
    if (fieldValue == null
    || fieldValue.length() == 0) {

      for (int ii=0; ii<shpRecord.length; ii++) {
        String value = shpRecord[ii].getAttributeString(fieldCol);
        if (value == null
        || value.length() == 0) {

          shpRecord[ii].setDeleted(stateEdit);
          delCount++;
        }
      }
    } else {
      for (int ii=0; ii<shpRecord.length; ii++) {
        String value = shpRecord[ii].getAttributeString(fieldCol);
        if (value != null
        && value.length() > 0
        && value.compareTo(fieldValue) == 0) {

          shpRecord[ii].setDeleted(stateEdit);
          delCount++;
        }
      }
    }
    Chk.wrt("SHPData::deleteRecord fieldName=[" + fieldName + "] fieldValue=[" + fieldValue + "] count=" + Fmt.insertComma(delCount));
    return delCount;
  }

  /**
   * 緯度経度の範囲にあるか（Deg単位）
   * ファイルBox単位で判断
   * @return boolean
   */
  public boolean mayBeBl () {

    // Judged on the bounding box, not on fileRect.
    return DecimalLatitudeAndLongitude.mayBeBl(boundingBox.minX, boundingBox.minY, boundingBox.maxX, boundingBox.maxY);
  }


  /**
   * GeoJson出力
   * @param outFile 出力先
   * @param stateAction 状態更新
   * @param comment コメント
   * @return int 出力数
   */
  public int writeGeojson0(String layerName, int planeNum, File outFile, MeasurableAction stateAction, Reportable comment, boolean appliLc) {

    // ピックアップ
    PrintStream cout = null;
    // Returns the number of features written, or -1 when the file cannot be opened or writing
    // fails.
    int outCount = 0;

    try {
      FileOutputStream fos = new FileOutputStream(outFile);
      BufferedOutputStream bos = new BufferedOutputStream(fos);
      // The PrintStream flushes automatically and encodes as UTF-8; an unsupported-encoding error
      // is an IOException and is caught below.
      cout = new PrintStream(bos, true, "UTF-8");

      outCount = writeGeojson1(layerName, planeNum, cout, stateAction, comment, appliLc);

      // Saving is reported only when at least one feature was written.
      if (outCount > 0) comment.reportSave(outFile, "Featureの数="+Fmt.insertComma(outCount));

    } catch (FileNotFoundException e) {
      if (comment != null) comment.report(Reportable.WARNING, "ファイル" + outFile.getAbsolutePath() + "を開くことができません");
      // Only a file that cannot be opened is reported to the user; other I/O errors are just
      // logged.
      return -1;

    } catch (IOException e) {
      ErrorLog.println("SHPDataUtil::writeGeojson0 IOException");
      return -1;

    } finally {
      // Closing the PrintStream also closes the buffered and file streams beneath it.
      if (cout != null) cout.close();
    }

    Chk.wrt("SHPDataUtil::writeGeojson0 count = " + Fmt.insertComma(outCount));
    return outCount;
  }


  /**
   * GeoJson出力
   * @param cout 出力先
   * @param stateAction 状態更新
   * @param comment コメント
   * @return int 出力数
   */
  private int writeGeojson1(String layerName, int planeNum, PrintStream cout, MeasurableAction stateAction, Reportable comment, boolean appliLc) {

    // シェイプ
    SHPRecord[] shpRecord0 = getRecordArrayAlive();
    // A layer with no alive records writes nothing and fails.
    if (shpRecord0 == null) {
      ErrorLog.println("SHPData::writeGeojson1 shpRecord0 is null");
      return -1;
    }

    // 間引き（ライセンス用）
    SHPRecord[] shpRecord = SHPRecordUtil.thinOutForLicense(shpRecord0, appliLc);
    // Records are passed through thinOutForLicense with appliLc before output, and a null result
    // also fails.
    if (shpRecord == null) {
      ErrorLog.println("SHPData::writeGeojson1 shpRecord1 is null");
      return -1;
    }

    // ヘッダ
    String[] names = null;
    char[] types = null;
    String[] values = null;

    // Names and types are read once; the values array is reused and overwritten for every feature.
    int fieldCount = dbfData.getFieldCount();
    if (fieldCount > 0 ) {
      names = new String[fieldCount];
      types = new char[fieldCount];
      values = new String[fieldCount];
      for (int col=0; col<fieldCount; col++) {
        names[col] = dbfData.getFieldName(col);
        types[col] = dbfData.getFieldType(col);
      }
    }

    // 出力
    int indentLevel = 0;
    // Output shape: an object with type FeatureCollection, an optional name, crs, and then the
    // features array.
    GeojsonWriteUtil.writeBraceLeft(indentLevel, cout);

    GeojsonWriteUtil.writeKeyAndValue(indentLevel+1, "type", "FeatureCollection", true, cout);
    if (layerName != null && layerName.length() > 0) GeojsonWriteUtil.writeKeyAndValue(indentLevel+1, "name", layerName, true, cout);

    // 座標参照系
    if (planeNum == 0) {
      // planeNum 0 writes the base code; any other plane adds planeNum to that base, so planeNum 9
      // writes 6677.
      GeojsonWriteUtil.writeString(indentLevel+1, "\"crs\": { \"type\": \"name\", \"properties\": { \"name\": \"urn:ogc:def:crs:EPSG::6668\" } },", cout);
    } else {
      GeojsonWriteUtil.writeString(indentLevel+1, "\"crs\": { \"type\": \"name\", \"properties\": { \"name\": \"urn:ogc:def:crs:EPSG::" + (6668 + planeNum) + "\" } },", cout);
    }

    // フィーチャー
    int featCount = 0;
    GeojsonWriteUtil.writeString(indentLevel+1, "\"features\": [", cout);

    // wgs84 is passed to every record and is true only when planeNum is 0.
    boolean wgs84 = (planeNum == 0) ? true : false;

    // Progress fields are set before each feature: the total once, then the current index and a
    // 1-based label such as "3 / 10".
    if (stateAction != null) stateAction.measureCountAll = shpRecord.length;

    for (int col=0; col<shpRecord.length; col++) {

      // 転記
      if (stateAction != null) {
        stateAction.measureCountCurrent = col;
        stateAction.measureString1 = (col+1) + " / " + shpRecord.length;
      }

      if (names != null) {
        for (int ccol=0; ccol<names.length; ccol++) {
          values[ccol] = shpRecord[col].getAttributeString(ccol);
        }
      }

      boolean outOne = shpRecord[col].writeGeojson(    wgs84,
                                                        names,
                                                        types,
                                                        values,
                                                        indentLevel+2,
                                                        cout,
                                                        comment);
      // A record that fails stops the export at once with -1, without writing the closing
      // brackets.
      if (!outOne) {
        ErrorLog.println("SHPData::writeGeojson1 return false at ii=" + col);
        return -1;
      }

      // カンマ
      if (col < shpRecord.length-1) GeojsonWriteUtil.writeString(indentLevel+2, ",", cout);
      // Commas go between features only, so on success featCount equals the number of thinned
      // records.
      featCount++;
    }

    // 閉じ括弧
    GeojsonWriteUtil.writeString(indentLevel+1, "]", cout);
    // Closes the features array and the outer object.
    GeojsonWriteUtil.writeBraceRight(indentLevel, cout);

    return featCount;
  }


  /**
   * 3Dポリラインの作成
   * 線・面以外の場合はnullを返す
   * @return Polyline3d[]
   */
  public Polyline3d[] createPolyline3dAlive() {

    // Point layers return null.
    if (!isPoly()) return null;

    // レコード
    SHPRecord[] shpRecord = getRecordArrayAlive();
    if (shpRecord == null) return null;

    ArrayList poly3dArray = new ArrayList(shpRecord.length);
    for (int ii=0; ii<shpRecord.length; ii++) {

      // Each alive record's polylines are flattened into one list in record order.
      Polyline3d[] poly3d = shpRecord[ii].createPolyline3dAlive();
      if (poly3d != null) {
        for (int jj=0; jj<poly3d.length; jj++) {
          poly3dArray.add(poly3d[jj]);
        }
      }
    }

    if (poly3dArray.isEmpty()) return null;

    // Null when no record produced any polyline; otherwise the list is copied into a Polyline3d
    // array.
    return Polyline3dUtil.systemArraycopy(poly3dArray);
  }
}
