/*
 * Represents one feature read from JPGIS XML: its element and Japanese names, id and uuid,
 * attributes collected from child elements, an array of geometry parts, a cached 2D bounding box,
 * drawing colours and an optional label. Parts are only ever appended by addGeom; a part is hidden
 * by its own isDeleted flag, so most queries skip deleted parts while a few walk every part.
 * resetBoundingBox rebuilds the box from the live parts and widens the owning JPGISData's box, and
 * that box gates the hit tests, drawing and candidate collection. Parts should be added before
 * setElementInfo, which can fall back to annotation parts for the name, and setJpgisAttribute0
 * should run before initColor and getAttrInfo, which read the attributes. Undo support stores a
 * deep copy of the parts and box through storeState and restoreState, and moves the data's edit
 * count up or down.
 */
package ixdefen.file.jpgis;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.GeoStorable;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.swing.DrawUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoUndoManager;
import ixdefen.util.AttrInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Util;

import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * JPGISデータ内の地物
 */
public class JPGISFeature implements Cloneable, Comparable, StateEditable,
      GeoStorable, PolylineProcessable {

   // フラグ
   protected static final byte FLAGS_IS_PROCESS_DONE = 0x01; // 処理済み

   /** 属性 */
   private JPGISAttribute jpgisAttribute_private[];

   /** 要素名 */
   private String localName;
   /** 地物名 */
   private String japanName;

   /** 要素のID */
   private String stringID;
   /** 要素のUUID */
   private String stringUUID;

   /** ジオメトリ オブジェクト */
   private JPGISGeom jpgisGeoms[];

   /** 境界ボックス */
   private Rect2d boundingBox;

   /** JPGIS データ */
   private JPGISData jpgisData;

   /** メッセージ表示名（属性「名称」「点名」を優先する名称） */
   private String representName;
   /** 属性値メッセージ（要素の日本語名とID） */
   private String attributeMessage;

   /** 描画色（カラー）*/
   private Color colorDraw;

   /** 描画色（カラー、３次元判定用） */
   private Color3f color3fDraw;

   /** 描画文字列 */
   private String drawString;

   /** 描画する文字列の座標 */
   private Point2d drawPoint;

   /** 一時データ　（当ファイル封じ込め） */
   private Object temporary;

   /** フラグ */
   protected byte flags;

   /**
    * コンストラクタ
    * @param localName　　要素名
    * @param japanName    地物名
    * @param stringID     要素のID
    * @param stringUUID   要素のUUID
    * @param jpgisData    JPGIS データ
    */
   public JPGISFeature(String localName, String japanName,
         String stringID, String stringUUID, JPGISData jpgisData) {
      // 要素名
      this.localName = localName;
      // 地物名
      this.japanName = japanName;
      // 要素のID
      this.stringID = stringID;
      // 要素のUUID
      this.stringUUID = stringUUID;
      // JPGIS データ
      this.jpgisData = jpgisData;
   }

   /**
    * 複製を作る
    * @return 複製されたオブジェクト
    */
   public Object clone() {
      // Object.clone gives a shallow field copy, so the name strings, attribute array, colours,
      // label, temporary value and representName stay shared with this feature; only the box and
      // the part array are copied below. The part array must be non-null here.
      try {
         JPGISFeature cloneObject = (JPGISFeature) super.clone();
         // 地物境界ボックス
         if (this.boundingBox != null) {
            cloneObject.boundingBox = (Rect2d) this.boundingBox.clone();
         } else {
            cloneObject.boundingBox = null;
         }
         // ジオメトリ オブジェクト　要素
         cloneObject.jpgisGeoms = new JPGISGeom[this.jpgisGeoms.length];
         // Each part is cloned and then re-linked with setJpgisFeature, so every cloned part
         // reports the copy, not this feature, as its owner.
         for (int i = 0; i < this.jpgisGeoms.length; i++) {
            cloneObject.jpgisGeoms[i] = (JPGISGeom) jpgisGeoms[i].clone();
            cloneObject.jpgisGeoms[i].setJpgisFeature(cloneObject);
         }
         // JPGIS データ
         cloneObject.jpgisData = this.jpgisData;
         // フラグ
         cloneObject.flags = this.flags;
         return cloneObject;
      } catch (CloneNotSupportedException e) {
         // The class implements Cloneable, so super.clone cannot throw here; InternalError marks
         // that impossible state.
         throw new InternalError();
      }
   }

   //
   // interface StateEditable の実装
   //

   /**
    * 状態情報をUndoManagerに退避する。
    */
   public void storeState(Hashtable hashtable) {
      // Only the first snapshot per feature is kept in the edit's table, so storing again during
      // the same edit keeps the pre-edit state and raises the edit count at most once.
      if (!hashtable.containsKey(this)) {
         hashtable.put(this, this.clone());
         // The data's edit count rises only while GeoStateEdit reports that an edit is in
         // progress; a snapshot taken at other times leaves the count alone.
         if (GeoStateEdit.isProcessEdit()) {
            this.jpgisData.incrementEditCount();
         }
      }
   }

   /**
    * 保存されていた状態に戻す。
    */
   public void restoreState(Hashtable hashtable) {
      // Looks up the snapshot keyed by this feature; a missing key gives null from Hashtable.get,
      // which the overload reports and ignores.
      this.restoreState(hashtable.get(this));
   }

   /**
    * UndoManagerから状態情報を読込む。
    */
   public void restoreState(Object state) {
      // A null or foreign state is reported through ErrorLog and ignored, leaving the feature and
      // the edit count unchanged.
      if (state == null) {
         ErrorLog.println("JPGISFeature::restoreState null this object");
         return;
      }
      if (!(state instanceof JPGISFeature)) {
         ErrorLog.println("JPGISFeature::restoreState not JPGISFeature");
         return;
      }
      JPGISFeature jpgisFeature = (JPGISFeature) state;

      // 地物境界ボックス
      if (jpgisFeature.boundingBox != null) {
         // Only the box, the parts, the data link and the flags are restored; names, attributes,
         // colours and the label keep their current values.
         this.boundingBox = (Rect2d) jpgisFeature.boundingBox.clone();
      } else {
         this.boundingBox = null;
      }
      // ジオメトリ オブジェクト　要素
      this.jpgisGeoms = new JPGISGeom[jpgisFeature.jpgisGeoms.length];
      for (int i = 0; i < jpgisFeature.jpgisGeoms.length; i++) {
         // The snapshot's parts are cloned again rather than adopted, so the stored snapshot never
         // shares parts with the live feature, and each restored part is linked back to this
         // feature.
         this.jpgisGeoms[i] = (JPGISGeom) jpgisFeature.jpgisGeoms[i].clone();
         this.jpgisGeoms[i].setJpgisFeature(this);
      }
      // JPGIS データ
      this.jpgisData = jpgisFeature.jpgisData;
      // フラグ
      this.flags = jpgisFeature.flags;
      // データの変更数を調整する
      if (GeoUndoManager.isProcessUndo()) {
         // Undo lowers the data's edit count and any other restore raises it, balancing the
         // increment made in storeState.
         this.jpgisData.decrementEditCount();
      } else {
         this.jpgisData.incrementEditCount();
      }
   }

   //
   // JPGISFeature独自の関数
   //

   /**
    * 削除
    */
   void delete() {
      // After this both the part array and the box are null: the null-checking queries then report
      // no parts, and isIntersect and draw2D treat the feature as absent.
      this.jpgisGeoms = null;
      this.boundingBox = null;
   }

   /**
    *  属性を取り出す
    *  @return    取り出された属性
    */
   public JPGISAttribute[] getAttribute() {
      // Returns the internal array itself, which stays null when setJpgisAttribute0 found no
      // attributes.
      return this.jpgisAttribute_private;
   }

   /**
    * 要素名により、属性を取り出す
    * @param  localName   取り出したい属性の要素名
    * @return 取り出された属性
    */
   public JPGISAttribute getAttributeByLocalName(String localName) {
      // Matching is exact and case-sensitive; when several attributes share the name the earliest
      // wins. localName must not be null, since it is the receiver of compareTo.
      if (this.jpgisAttribute_private == null) {
         return null;
      }
      for (int i = 0; i < this.jpgisAttribute_private.length; i++) {
         if (localName.compareTo(this.jpgisAttribute_private[i]
               .getLocalName()) == 0) {
            return this.jpgisAttribute_private[i];
         }
      }
      return null;
   }

   /**
    * 要素名により、ばらばらの属性を取り出す
    * @param  localName   取り出したい属性の要素名の配列
    * @return 取り出された最初の属性
    */
   public JPGISAttribute getAttributeByLocalName(String localName[]) {
      // The outer loop walks the attributes, so attribute order beats name order. Example: names
      // {"b","a"} against attributes [a, b] return a, because attribute a is checked against both
      // names before attribute b is reached.
      if (this.jpgisAttribute_private == null) {
         return null;
      }
      for (int i = 0; i < this.jpgisAttribute_private.length; i++) {
         for (int j = 0; j < localName.length; j++) {
            if (localName[j].compareTo(this.jpgisAttribute_private[i]
                  .getLocalName()) == 0) {
               return this.jpgisAttribute_private[i];
            }
         }
      }
      return null;
   }

   /**
    * 日本語の名称により、属性を取り出す
    * @param  japanName  取り出したい属性の日本語の名称
    * @return 取り出された属性
    */
   public JPGISAttribute getAttributeByJapanName(String japanName) {
      // Attributes without a Japanese name are skipped, so they can never match; japanName itself
      // must not be null.
      if (this.jpgisAttribute_private == null) {
         return null;
      }
      for (int i = 0; i < this.jpgisAttribute_private.length; i++) {
         String correct = this.jpgisAttribute_private[i].getJapanName();
         if (correct != null && japanName.compareTo(correct) == 0) {
            return this.jpgisAttribute_private[i];
         }
      }
      return null;
   }

   /**
    * 処理済みか否か
    * @return true 処理済み
    */
   public final boolean isProcessDone() {
      // Tests only bit 0x01 of flags; setProcessDone sets or clears that bit without touching the
      // others.
      return (this.flags & JPGISFeature.FLAGS_IS_PROCESS_DONE) != 0;
   }

   /**
    * 処理済みを設定する
    * @param sw     true 処理済みにする
    */
   public void setProcessDone(boolean sw) {
      if (sw)
         this.flags |= JPGISFeature.FLAGS_IS_PROCESS_DONE;
      else
         this.flags &= ~JPGISFeature.FLAGS_IS_PROCESS_DONE;
   }

   /**
    * ジオメトリ オブジェクトを追加する。
    * @param jpgisGeom  ジオメトリ オブジェクト
    */
   public void addGeom(JPGISGeom jpgisGeom) {
      // The array grows by exactly one slot per call, keeping the order of addition, which is the
      // order getPartIndex and getPolygonTree later see; adding n parts copies O(n²) references in
      // total.
      if (this.jpgisGeoms != null) {
         // 地物の部品を全部コピーする
         int size = this.jpgisGeoms.length;
         JPGISGeom anotherArray[] = new JPGISGeom[size + 1];
         for (int i = 0; i < size; i++) {
            anotherArray[i] = this.jpgisGeoms[i];
         }
         anotherArray[size] = jpgisGeom;
         this.jpgisGeoms = anotherArray;
      } else {
         this.jpgisGeoms = new JPGISGeom[1];
         this.jpgisGeoms[0] = jpgisGeom;
      }
      // The new part is linked to this feature and the box is rebuilt at once, so the owning
      // data's box also widens with every part added.
      jpgisGeom.setJpgisFeature(this);
      this.resetBoundingBox();
   }

   //
   // PolylineProcessable Interfaceの実装
   //

   /**
    * 一筆書きのPolyline3dを追加する
    * 
    * @param polyline  ポリライン
    * @param type      図形種類
    */
   public void addPolyline(Polyline3d polyline, Object type) {
      // Wraps the single polyline as a new JPGISCurve part and appends it through addGeom, which
      // links it and refreshes the box.
      Polyline3d[] polylines = new Polyline3d[1];
      polylines[0] = polyline;

      this.addGeom(new JPGISCurve(true, polylines, false, true, this));
   }

   /**
    * ジオメトリ オブジェクトを取り出す。
    * @return  ジオメトリ オブジェクト
    */
   public JPGISGeom[] getJpgisGeoms() {
      // The returned array includes deleted parts and is the internal one, so callers must check
      // isDeleted themselves.
      return this.jpgisGeoms;
   }

   /**
    * 有効なジオメトリ オブジェクトの個数を取り出す。
    * @return  有効な（削除されていない）ジオメトリ オブジェクトの個数
    */
   public int getJpgisGeomsSizeAlive() {
      // Counts parts whose isDeleted is false; a feature with no part array counts 0.
      if (this.jpgisGeoms == null) {
         return 0;
      }
      int count = 0;
      for (int i = 0; i < this.jpgisGeoms.length; i++) {
         if (!this.jpgisGeoms[i].isDeleted()) {
            count++;
         }
      }
      return count;
   }

   /**
    * 有効なジオメトリ オブジェクトを配列に入れて取り出す。
    * @return  ジオメトリ オブジェクトの配列
    */
   public JPGISGeom[] getJpgisGeomsAlive() {
      // Two passes, count then copy, so the result is exactly sized; null rather than an empty
      // array is returned when the array is missing or every part is deleted.
      if (this.jpgisGeoms == null) {
         return null;
      }
      int count = 0;
      for (int i = 0; i < this.jpgisGeoms.length; i++) {
         if (!this.jpgisGeoms[i].isDeleted()) {
            count++;
         }
      }
      if (count == 0) {
         return null;
      }
      JPGISGeom jpgisGeomsAlive[] = new JPGISGeom[count];
      int index = 0;
      for (int i = 0; i < this.jpgisGeoms.length; i++) {
         if (!this.jpgisGeoms[i].isDeleted()) {
            jpgisGeomsAlive[index++] = this.jpgisGeoms[i];
         }
      }
      return jpgisGeomsAlive;
   }

   /**
    * 有効なジオメトリ オブジェクトを配列に入れて取り出す。
    * @return  JPGIS曲線の配列
    */
   public JPGISCurve[] getJpgisCurveAlive() {
      // Keeps only live JPGISCurve parts, skipping points, grids and other kinds; null when none
      // qualify, otherwise JPGISCurveUtil.systemArraycopy turns the list into the result array.
      if (this.jpgisGeoms == null) {
         return null;
      }
      ArrayList alive = new ArrayList(this.jpgisGeoms.length);
      for (int i = 0; i < this.jpgisGeoms.length; i++) {
         if (!this.jpgisGeoms[i].isDeleted()) {
      	    if (this.jpgisGeoms[i] instanceof JPGISCurve) {
               alive.add(this.jpgisGeoms[i]);
      	    }
         }
      }
      if (alive.isEmpty()) {
         return null;
      }
      return JPGISCurveUtil.systemArraycopy(alive);
   }

   /**
    * ポリラインを処理する。
    * 
    * @param processor   ポリライン処理クラス
    */
   public final void sendPolylineToProcessor(PolylineProcessable processor) {
      // The kind of the first part decides: when it is a curve, every live part is treated as a
      // JPGISCurve, so this path expects curve-only features; when it is not, nothing is sent. The
      // part array must hold at least one part.
      if (this.jpgisGeoms[0] instanceof JPGISCurve) {
         for (int i = 0; i < this.jpgisGeoms.length; i++) {
            if (!this.jpgisGeoms[i].isDeleted()) {
               ((JPGISCurve) this.jpgisGeoms[i])
                     .sendPolylineToProcessor(processor);
            }
         }
      }
   }

   /**
    * ルートを作るポリラインを処理する。
    * 
    * @param processor   ポリライン処理クラス
    */
   public final void sendRoutePolylineToProcessor(PolylineProcessable
         processor) {
      // Same dispatch as sendPolylineToProcessor, but each live curve forwards through its own
      // sendRoutePolylineToProcessor.
      if (this.jpgisGeoms[0] instanceof JPGISCurve) {
         for (int i = 0; i < this.jpgisGeoms.length; i++) {
            if (!this.jpgisGeoms[i].isDeleted()) {
               ((JPGISCurve) this.jpgisGeoms[i]).sendRoutePolylineToProcessor(
                     processor);
            }
         }
      }
   }

   /**
    * テキスト情報のダンプ
    * @param  printStream   出力ストリーム
    * @param  indentCount   字下げ（インデント）のレベル
    */
   public final void dump(PrintStream printStream, int indentCount) {
      Util.printIndent(printStream, indentCount);
   }

   /**
    * 地物の矩形を求める
    * @param  rectangle   作成された矩形
    */
   public void getRectangle(Rect2d rectangle) {
      // ライン上
      if (this.jpgisGeoms[0] instanceof JPGISCurve) {
         ((JPGISCurve) this.jpgisGeoms[0]).getRectangle(rectangle);
         // For curve features the first part fills the rectangle through its own getRectangle, and
         // every later part, deleted or not, only widens it by its vertices.
         for (int i = 1; i < this.jpgisGeoms.length; i++) {
            JPGISCurve display = (JPGISCurve) this.jpgisGeoms[i];
            rectangle.expand(display.size(),
                  display.getX(), display.getY());
         }
         return;
      }
      // 点上
      if (this.jpgisGeoms[0] instanceof JPGISPoint) {
         // Point features start from a zero-size rectangle at the first point. Example: points
         // (1,2) then (4,0) give min (1,0) and max (4,2).
         JPGISPoint display = (JPGISPoint) this.jpgisGeoms[0];
         rectangle.minX = display.getCoordX();
         rectangle.minY = display.getCoordY();
         rectangle.maxX = display.getCoordX();
         rectangle.maxY = display.getCoordY();
         for (int i = 1; i < this.jpgisGeoms.length; i++) {
            JPGISPoint anotherPoint = (JPGISPoint) this.jpgisGeoms[i];
            rectangle.expand(anotherPoint.getCoordX()
                  , anotherPoint.getCoordY());
         }
         return;
      }
   }

   /**
    * 地物の境界ボックスを広げる
    * @param rect3d    広げる境界ボックス
    * @param withAlt   座標値が有効か否か
    */
   public void expandBox(Rect3d rect3d, boolean withAlt) {
      // Widens a caller-owned 3D box instead of the cached one, visits deleted parts too, and
      // passes withAlt through to Rect3d.expand; part kinds not listed contribute nothing.
      if (this.jpgisGeoms == null) {
         return;
      }
      for (int i = 0; i < this.jpgisGeoms.length; i++) {
         if (this.jpgisGeoms[i] instanceof JPGISCurve) {
            JPGISCurve jpgisCurve = (JPGISCurve) this.jpgisGeoms[i];
            rect3d.expand(jpgisCurve.size(), jpgisCurve.getX(),
                  jpgisCurve.getY(), jpgisCurve.getZ(), withAlt);
         } else if (this.jpgisGeoms[i] instanceof JPGISPoint) {
            JPGISPoint jpgisPoint = (JPGISPoint) this.jpgisGeoms[i];
            rect3d.expand(jpgisPoint.getCoordX(), jpgisPoint.getCoordY(),
               jpgisPoint.getCoordZ(), withAlt);
         } else if (this.jpgisGeoms[i] instanceof JPGISDem) {
        	 // DEM and grid parts contribute their whole 3D boxes rather than individual
        	 // coordinates.
        	 JPGISDem demSurface = (JPGISDem) this.jpgisGeoms[i];
        	 rect3d.expand(demSurface.getBoundingBox());
         } else if (this.jpgisGeoms[i] instanceof JPGISRectifiedGrid) {
        	 JPGISRectifiedGrid gridCoverage = (JPGISRectifiedGrid) this.jpgisGeoms[i];
        	 rect3d.expand(gridCoverage.getBoundingBox());
         } else if (this.jpgisGeoms[i] instanceof JPGISAnnotation) {
        	 JPGISAnnotation jpgisAnnotation = (JPGISAnnotation) this.jpgisGeoms[i];
        	 rect3d.expand(jpgisAnnotation.getCoordX(),
             jpgisAnnotation.getCoordY(), jpgisAnnotation.getCoordZ(), withAlt);
         }
      }
   }

   /**
    * 地物の矩形と交差しているか否か
    * @param  minX       矩形の最小Ｘ座標値
    * @param  minY       矩形の最小Ｙ座標値
    * @param  maxX       矩形の最大Ｘ座標値
    * @param  maxY       矩形の最大Ｙ座標値
    */
   public final boolean isIntersect(double minX, double minY,
         double maxX, double maxY) {
      // Uses only the cached 2D box, so a feature whose box was never built or was cleared by
      // delete never intersects.
      if (this.boundingBox != null) {
         return this.boundingBox.isIntersect(
               minX, minY, maxX, maxY);
      }
      return false;
   }

   /**
    * 地物の矩形と交差しているか否か（持ち上げ単位数を考慮する）
    * @param  minX       矩形の最小Ｘ座標値
    * @param  minY       矩形の最小Ｙ座標値
    * @param  maxX       矩形の最大Ｘ座標値
    * @param  maxY       矩形の最大Ｙ座標値
    */
   public final boolean isIntersectShift(double minX, double minY,
         double maxX, double maxY) {
      if (this.boundingBox == null) {
         return false;
      }
      // When no part carries a nonzero up-shift, the plain box test is enough.
      boolean setShift = false;
      for (int i = 0; i < this.jpgisGeoms.length; i++) {
         if (this.jpgisGeoms[i].getUpShift() != 0.0) {
            setShift = true;
            break;
         }
      }
      if (!setShift) {
         return this.boundingBox.isIntersect(
               minX, minY, maxX, maxY);
      }

      // 持ち上げ単位数を考慮して、重なっているか否かを調べる
      double shiftMinY = this.boundingBox.minY;
      double shiftMaxY = this.boundingBox.maxY;
      for (int j = 0; j < this.jpgisGeoms.length; j++) {
         // 現在の地物の持ち上げ単位数
         double upShift = this.jpgisGeoms[j].getUpShift();
         if (upShift > 0.0) {
            // 上向きに持ち上げる
            double edge = this.boundingBox.maxY + upShift;
            if (edge > shiftMaxY) {
               shiftMaxY = edge;
            }
         } else if (upShift < 0.0) {
            // 下に持ち上げる
            double edge = this.boundingBox.minY + upShift;
            if (edge < shiftMinY) {
               shiftMinY = edge;
            }
         }
      }
      return Rect2d.isIntersect(this.boundingBox.minX, shiftMinY,
            this.boundingBox.maxX, shiftMaxY, minX, minY, maxX, maxY);
   }

   /**
    * ジェイピージス データを取り出す。
    * @return  ジェイピージス データ
    */
   public final JPGISData getJpgisData() {
      return this.jpgisData;
   }

   /**
    * ジェイピージス データを設定する。
    * @param jpgisData  ジェイピージス データ
    */
   public final void setJpgisData(JPGISData jpgisData) {
      this.jpgisData = jpgisData;
   }

   /**
    * 編集可能を設定する。
    * @param sw   true 編集可能
    */
   public void setEditable(boolean sw) {
      // Applies to every part, deleted ones included; the part array must be non-null.
      for (int i = 0; i < this.jpgisGeoms.length; i++) {
         this.jpgisGeoms[i].setEditable(sw);
      }
   }

   /**
    * 要素の名前を取り出す。
    * @return   要素の名前
    */
   public String getLocalName() {
      return this.localName;
   }

   /**
    * 部品番号を求める
    * @param jpgisGeom  部品
    * @return   部品番号（0からの連番）
    */
   final int getPartIndex(JPGISGeom jpgisGeom) {
      // The index counts only live parts before the target, so it equals the target's position in
      // getJpgisGeomsAlive. Example: parts [a, b deleted, c] give c index 1. Matching is by
      // identity, not equals.
      int count = 0;
      for (int i = 0; i < this.jpgisGeoms.length; i++) {
         if (this.jpgisGeoms[i] == jpgisGeom) {
            return count;
         }
         if (!this.jpgisGeoms[i].isDeleted()) {
            count++;
         }
      }
      // When the part is not in this feature, the case is reported through Chk.wrt and 0 is
      // returned.
      Chk.wrt("JPGISFeature::getPartNumber not match");
      return 0;
   }

   /**
    * 部品の数
    * @return   部品の数
    */
   final int getPartCount() {
      // Same count as getJpgisGeomsSizeAlive, but this one expects a non-null part array.
      int count = 0;
      for (int i = 0; i < this.jpgisGeoms.length; i++) {
         if (!this.jpgisGeoms[i].isDeleted()) {
            count++;
         }
      }
      return count;
   }

   /**
    * 持ち上げる単位数をクリアする
    */
   void clearUpShift() {
      // Clears every part's shift, deleted ones included; isIntersectShift reads these per-part
      // values.
      for (int i = 0; i < this.jpgisGeoms.length; i++) {
         this.jpgisGeoms[i].clearUpShift();
      }
   }

   /**
    * 持ち上げる単位数
    */
   void setUpShift(double upShift) {
      // Gives every part the same shift, deleted ones included.
      for (int i = 0; i < this.jpgisGeoms.length; i++) {
         this.jpgisGeoms[i].setUpShift(upShift);
      }
   }

   /**
    * 属性値メッセージの取り出し
    * @return 属性値メッセージ（要素の日本語名とID）
    */
   public String getAttributeMessage() {
      return this.attributeMessage;
   }

   /**
    * 地物が含まれるJPGISファイル名の取り出し
    * @return 地物が含まれるJPGISファイル名
    */
   public final String getFileName() {
      // Never returns null: a missing data object or a missing file name both give the empty
      // string.
      JPGISData jpgisData = this.getJpgisData();
      if (jpgisData == null) {
         return "";
      }
      String fileName = jpgisData.getFileName();
      if (fileName == null) {
         fileName = "";
      }
      return fileName;
   }

   /**
    * 削除されていない最初のジオメトリ オブジェクトを求める
    * @return JPGISGeom 削除されていない最初のジオメトリ オブジェクト
    */
   public JPGISGeom getFirstAliveGeom() {
      // Returns the earliest part whose isDeleted is false, whatever its kind; null when none is
      // live.
      if (this.jpgisGeoms == null) {
         return null;
      }
      for (int i = 0; i < this.jpgisGeoms.length; i++) {
         if (!this.jpgisGeoms[i].isDeleted()) {
            return this.jpgisGeoms[i];
         }
      }
      return null;
   }

   /**
    * 削除されていない最初の点 オブジェクトを求める
    * @return JPGISPoint 削除されていない最初の点 オブジェクト
    */
   public JPGISPoint getFirstAlivePoint() {
      if (this.jpgisGeoms == null) {
         return null;
      }
      // Skips live curves and other kinds, returning the earliest live JPGISPoint; null when there
      // is none.
      for (int i = 0; i < this.jpgisGeoms.length; i++) {
         if (!this.jpgisGeoms[i].isDeleted()) {
            if (this.jpgisGeoms[i] instanceof JPGISPoint) {
               return (JPGISPoint) this.jpgisGeoms[i];
            }
         }
      }
      return null;
   }

   /**
    * 唯一のジオメトリ オブジェクトを求める
    * @return JPGISGeom 削除されていない唯一のジオメトリ オブジェクト
    */
   public JPGISGeom getOnlyAliveGeom() {
      if (this.jpgisGeoms == null) {
         return null;
      }
      JPGISGeom onlyGeom = null;
      // Returns the single live part; null when no part is live, and also null, after a Chk.wrt
      // report, as soon as a second live part is found.
      for (int i = 0; i < this.jpgisGeoms.length; i++) {
         if (!this.jpgisGeoms[i].isDeleted()) {
            if (onlyGeom != null) {
               Chk.wrt("JPGISFeature::getOnlyAliveGeom not only");
               return null;
            }
            onlyGeom = this.jpgisGeoms[i];
         }
      }
      return onlyGeom;
   }

   /**
    * 複数部品があるか否か
    * @return  true  複数部品あり
    */
   public boolean hasMultiPart() {
      if (this.jpgisGeoms == null) {
         return false;
      }
      boolean exist = false;
      // Stops as soon as a second live part is seen, so true means at least two live parts.
      for (int i = 0; i < this.jpgisGeoms.length; i++) {
         if (!this.jpgisGeoms[i].isDeleted()) {
            if (exist) {
               return true;
            }
            exist = true;
         }
      }
      return false;
   }

   /**
    * 有効な部品があるか否か
    * @return  true  有効な部品あり
    */
   public boolean hasAliveGeom() {
      if (this.jpgisGeoms == null) {
         return false;
      }
      // True at the first live part of any kind.
      for (int i = 0; i < this.jpgisGeoms.length; i++) {
         if (!this.jpgisGeoms[i].isDeleted()) {
            return true;
         }
      }
      return false;
   }

   /**
    * 面があるか否か
    * @return  true  面があるか否か
    */
   public boolean hasSurface() {
      if (this.jpgisGeoms == null) {
         return false;
      }
      // Only live curves are asked; point, DEM, grid and annotation parts never count as surfaces.
      for (int i = 0; i < this.jpgisGeoms.length; i++) {
         // 点データは無視する
         if (!this.jpgisGeoms[i].isDeleted() &&
               this.jpgisGeoms[i] instanceof JPGISCurve) {
            if (((JPGISCurve) this.jpgisGeoms[i]).isSurface()) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * 曲線があるか否か
    * @return  true  曲線があるか否か
    */
   public boolean hasCurve() {
      if (this.jpgisGeoms == null) {
         return false;
      }
      // Like hasSurface, but asks each live curve isCurve instead of isSurface.
      for (int i = 0; i < this.jpgisGeoms.length; i++) {
         // 点データは無視する
         if (!this.jpgisGeoms[i].isDeleted() &&
               this.jpgisGeoms[i] instanceof JPGISCurve) {
            if (((JPGISCurve) this.jpgisGeoms[i]).isCurve()) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * JPGIS曲線があるか否か
    * @return  true  JPGIS曲線があるか否か
    */
   public boolean hasJpgisCurve() {
      if (this.jpgisGeoms == null) {
         return false;
      }
      // True for any live JPGISCurve part, without asking isSurface or isCurve.
      for (int i = 0; i < this.jpgisGeoms.length; i++) {
         // 点データは無視する
         if (!this.jpgisGeoms[i].isDeleted() &&
               this.jpgisGeoms[i] instanceof JPGISCurve) {
      	 	return true;
         }
      }
      return false;
   }

   /**
    * JPGIS点があるか否か
    * @return  true  JPGIS点があるか否か
    */
   public boolean hasJpgisPoint() {
      if (this.jpgisGeoms == null) {
         return false;
      }
      for (int i = 0; i < this.jpgisGeoms.length; i++) {
         if (!this.jpgisGeoms[i].isDeleted() &&
               this.jpgisGeoms[i] instanceof JPGISPoint) {
            return true;
         }
      }
      return false;
   }

   /**
    * 境界ボックスを再設定する
    */
   public void resetBoundingBox() {
      // With no parts at all the existing box, or null, is left as it is.
      if ((this.jpgisGeoms == null) || (this.jpgisGeoms.length == 0)) {
         return;
      }
      // The box is cleared or created only when the first live part is met, so when every part is
      // deleted the previous box stays unchanged.
      boolean exist = false;
      for (int i = 0; i < this.jpgisGeoms.length; i++) {
         if (!this.jpgisGeoms[i].isDeleted()) {
            if (exist == false) {
               exist = true;
               if (this.boundingBox != null) {
                  this.boundingBox.clear();
               } else {
                  this.boundingBox = new Rect2d();
               }
            }
            if (this.jpgisGeoms[i] instanceof JPGISCurve) {
               JPGISCurve jpgisCurve = (JPGISCurve) this.jpgisGeoms[i];
               // A curve contributes the vertices of every polyline it holds, not only those of
               // its first polyline.
               int count = jpgisCurve.getNumberOfPolyline();
               for (int pn = 0; pn < count; pn++) {
                  Polyline3d polylineXYZ = jpgisCurve.getPolyline3d(pn);
                  this.boundingBox.expand(polylineXYZ.size(),
                        polylineXYZ.getX(), polylineXYZ.getY());
               }
            } else if (this.jpgisGeoms[i] instanceof JPGISPoint) {
               JPGISPoint jpgisPoint = (JPGISPoint) this.jpgisGeoms[i];
               this.boundingBox.expand(jpgisPoint.getCoordX(),
                     jpgisPoint.getCoordY());
            } else if (this.jpgisGeoms[i] instanceof JPGISDem) {
               JPGISDem demSurface = (JPGISDem) this.jpgisGeoms[i];
               // DEM and grid parts may not have a box yet; a null box is skipped and the part
               // adds nothing.
               Rect3d rect = demSurface.getBoundingBox();
               if (rect != null) {
                  this.boundingBox.expand(rect);
               }
            } else if (this.jpgisGeoms[i] instanceof JPGISRectifiedGrid) {
               JPGISRectifiedGrid gridCoverage =
                  (JPGISRectifiedGrid) this.jpgisGeoms[i];
               Rect3d rect = gridCoverage.getBoundingBox();
               if (rect != null) {
                  this.boundingBox.expand(rect);
               }
            } else if (this.jpgisGeoms[i] instanceof JPGISAnnotation) {
               JPGISAnnotation jpgisAnnotation =
            	   (JPGISAnnotation) this.jpgisGeoms[i];
               this.boundingBox.expand(jpgisAnnotation.getCoordX(),
             	   jpgisAnnotation.getCoordY());
            } else {
               // Unknown part kinds are reported through ErrorLog and add nothing to the box.
               ErrorLog.println(
                  "JPGISFeature::resetBoundingBox unknown elem");
            }
         }
      }
      // Only a valid box is passed to the owning data, which widens its overall box with it.
      if (this.boundingBox.isValid() && (this.jpgisData != null)) {
         this.jpgisData.expandBoundingBox(this.boundingBox);
      }
      return;
   }

   /**
    * 座標値が地物の中にあるか否か
    * 地物は面ＪＰＧＩＳ曲線であること
    * 座標値が多角形の頂点上でも中にあるとみなす
    * 但し、座標値が地物の境界にある場合、不定値になる
    *
    * @param  xList   座標値配列Ｘ
    * @param  yList   座標値配列Ｙ
    * @param  onZ     境界判定に基準点Ｚ座標値を有効にする
    * @return true は地物の中にある
    */
   public boolean isInsideAngle(int count, double xList[], double yList[],
      boolean onZ) {
      // All of the first count points must be inside; the first point outside ends the test with
      // false, and a count of 0 returns true.
      for (int i = 0; i < count; i++) {
         if (!this.isInsideAngle(xList[i], yList[i], onZ)) {
            return false;
         }
      }
      return true;
   }

   /**
    * 座標値が地物の中にあるか否か
    * 地物は面ＪＰＧＩＳ曲線であること
    * 座標値が多角形の頂点上でも中にあるとみなす
    * 但し、座標値が地物の境界にある場合、不定値になる
    *
    * @param  x       座標値X
    * @param  y       座標値Y
    * @param  onZ     境界判定に基準点Ｚ座標値を有効にする
    * @return true は地物の中にある
    */
   public boolean isInsideAngle(double x, double y, boolean onZ) {
      // Cheap rejections come first: no box, a point outside the box, or no parts at all all give
      // false.
      if (this.boundingBox == null) {
         return false;
      }
      if (this.boundingBox.isOutside(x, y)) {
         return false;
      }
      if ((this.jpgisGeoms == null) || (this.jpgisGeoms.length == 0)) {
         return false;
      }
      // 座標値が地物の中にあるか否か
      boolean positive = false;
      boolean negative = false;
      // Each live curve's polylines are tested; only those with at least four vertices that
      // isClosed2D accepts are used, and other live part kinds are reported through Chk.wrt and
      // skipped.
      for (int i = 0; i < this.jpgisGeoms.length; i++) {
         if (!this.jpgisGeoms[i].isDeleted()) {
            if (this.jpgisGeoms[i] instanceof JPGISCurve) {
               JPGISCurve jpgisCurve = (JPGISCurve) this.jpgisGeoms[i];
               int count = jpgisCurve.getNumberOfPolyline();
               for (int pn = 0; pn < count; pn++) {
                  Polyline3d polylineXYZ = jpgisCurve.getPolyline3d(pn);
                  if (polylineXYZ.size() >= 4) {
                     if (polylineXYZ.isClosed2D()) {
                        if (polylineXYZ.isInsideAngle(
                              x, y, false, onZ)) {
                           // The sign of a hit ring's 2D area decides its role: a positive area
                           // marks the point as inside, a negative area marks it as inside a hole,
                           // and a zero-area ring counts for neither.
                           double area = polylineXYZ.getArea2D();
                           if (area > 0) {
                              positive = true;
                           } else if (area < 0) {
                              negative = true;
                           }
                        }
                     }
                  }
               }
            } else {
               Chk.wrt("JPGISFeature::isInsideAngle not JPGISCurve");
            }
         }
      }
      // 負の面積のポリゴンの中にあれば地物の外と判断する
      if (negative) {
         return false;
      }
      if (positive) {
         return true;
      }
      return false;
   }

   /**
    * 座標値が地物の中にあるか否か（線分の中点を判定する）
    * 地物は面ＪＰＧＩＳ曲線であること
    * 座標値が多角形の頂点上でも中にあるとみなす
    * 但し、座標値が地物の境界にある場合、不定値になる
    *
    * @param  xList   座標値配列Ｘ
    * @param  yList   座標値配列Ｙ
    * @param  onZ     境界判定に基準点Ｚ座標値を有効にする
    * @return true は地物の中にある
    */
   public boolean isInsideAngleMiddle(int count, double xList[],
      double yList[], boolean onZ) {
      // A count of zero or less gives false; a single point is tested directly, since there is no
      // segment to take a midpoint from.
      if (count <= 0) return false;
      if (count == 1) {
         return this.isInsideAngle(xList[0], yList[0], onZ);  // 単点
      }
      // Tests the midpoint of each consecutive pair of points; offset always equals i - 1.
      // Example: points (0,0), (2,0), (2,2) test (1,0) and then (2,1); the vertices themselves are
      // not tested.
      int offset = 0;
      for (int i = 1; i< count; i++) {
         double x = (xList[offset] + xList[i]) / 2;
         double y = (yList[offset] + yList[i]) / 2;
         if (!this.isInsideAngle(x, y, onZ)) {
            return false;
         }
         offset++;
      }
      return true;
   }

   /**
    * 座標値が線状にあるか否か
    * 地物は線状JPGIS曲線であること
    *
    * @param  x       座標値X
    * @param  y       座標値Y
    * @param  onZ     境界判定に基準点Ｚ座標値を有効にする
    * @return true は線状境界にある
    */
   public boolean isOnPolyline(double x, double y, boolean onZ) {
      // Same early rejections as isInsideAngle: no box, a point outside the box, or no parts give
      // false.
      if (this.boundingBox == null) {
         return false;
      }
      if (this.boundingBox.isOutside(x, y)) {
         return false;
      }
      if ((this.jpgisGeoms == null) || (this.jpgisGeoms.length == 0)) {
         return false;
      }
      // 座標値が地物線上にあるか否か
      for (int i = 0; i < this.jpgisGeoms.length; i++) {
         if (!this.jpgisGeoms[i].isDeleted()) {
            if (this.jpgisGeoms[i] instanceof JPGISCurve) {
               JPGISCurve jpgisCurve = (JPGISCurve) this.jpgisGeoms[i];
               if (jpgisCurve.isOnPolyline(x, y, onZ)) {
                  return true;
               }
            } else if (this.jpgisGeoms[i] instanceof JPGISPoint) {
               JPGISPoint jpgisPoint = (JPGISPoint) this.jpgisGeoms[i];
               if (Geom2d.isSame(x, y, jpgisPoint.getCoordX(),
                  jpgisPoint.getCoordY(), onZ)) {
                  return true;
               }
            } else {
               Chk.wrt(
                  "JPGISFeature::isOnPolyline unknown");
               return false;
            }
         }
      }
      return false;
   }

   /**
    * 座標値が線上にあるか否か
    * 地物は線状境界JPGIS曲線であること
    *
    * @param  xList   座標値配列Ｘ
    * @param  yList   座標値配列Ｙ
    * @param  onZ     境界判定に基準点Ｚ座標値を有効にする
    * @param  shift   単位を考慮して基準点を調べる
    * @return true は地物の線上にある
    */
   public boolean isOnPolyline(int count, double xList[],
      double yList[], boolean onZ, boolean shift) {
      if (this.boundingBox == null) {
         return false;
      }
      // Every one of the count points must lie inside the box, otherwise the answer is false
      // before any part is examined.
      for (int i = 0; i < count; i++) {
         if (this.boundingBox.isOutside(xList[i], yList[i])) {
            return false;
         }
      }
      if ((this.jpgisGeoms == null) || (this.jpgisGeoms.length == 0)) {
         return false;
      }
      // 座標値が地物線上にあるか否か
      for (int i = 0; i < this.jpgisGeoms.length; i++) {
         if (!this.jpgisGeoms[i].isDeleted()) {
            if (this.jpgisGeoms[i] instanceof JPGISCurve) {
               JPGISCurve jpgisCurve = (JPGISCurve) this.jpgisGeoms[i];
               if (jpgisCurve.isOnPolyline(
                     count, xList, yList, onZ, shift)) {
                  return true;
               }
            } else if (this.jpgisGeoms[i] instanceof JPGISPoint) {
               Chk.wrt(
                  "JPGISFeature::isOnPolyline jpgisPoint");
               return false;
            } else {
               Chk.wrt(
                  "JPGISFeature::isOnPolyline unknown");
               return false;
            }
         }
      }
      return false;
   }

   /**
    * 表示上下移動量を設定する
    */
   final void setShiftDisplay(double shiftDisplay) {
      // Only live parts get the new value; deleted parts keep their previous shift.
      for (int i = 0; i < this.jpgisGeoms.length; i++) {
         if (!this.jpgisGeoms[i].isDeleted()) {
            this.jpgisGeoms[i].setShiftDiplay(shiftDisplay);
         }
      }
   }

   /**
    * 表示上下移動量を取り出す
    */
   final double getShiftDisplay() {
      // The display shift is read from the owning data, not from the parts; without data it is 0.
      if (this.jpgisData != null) {
         return this.jpgisData.getShiftDisplay();
      }
      return 0;
   }

   /**
    * 二次元で描画する
    * @param displayRect  画面に表示される領域（モデル座標系）
    * @param visualEx     拡大モデルを描く
    * @param shiftOn      基準高から上下移動する
    * @param matrix       変換行列
    * @param g            Graphicsオブジェクト
    */
   void draw2D(Rect2d displayRect, boolean visualEx, boolean shiftOn,
         double matrix[][], Graphics2D g) {
      // Features with no box, or whose box misses the visible rectangle, are not drawn at all.
      if (this.boundingBox == null) {
         return;
      }
      if (!displayRect.isIntersect(this.boundingBox)) {
         return;
      }
      Color saveColor = null;
      // The graphics colour is switched only when the feature has its own colour and it differs by
      // reference, and the old colour is kept so it can be put back at the end.
      if (this.colorDraw != null) {
         if (g.getColor() != this.colorDraw) {
            saveColor = g.getColor();
            g.setColor(this.colorDraw);
         }
      }
      // With shiftOn and at least two live parts, the parts are filled as one polygon set instead
      // of being drawn one by one: each live part is cast to JPGISCurve, copied into a Polyline2d
      // and reversed before DrawUtil.fillPolygon.
      if (shiftOn) {
         int count = 0;
         for (int i = 0; i < this.jpgisGeoms.length; i++) {
            if (!this.jpgisGeoms[i].isDeleted()) {
               count++;
            }
         }
         if (count >= 2) {
            Polyline2d dst[] = new Polyline2d[count];
            // 各部品を逆順にして塗りつぶす
            int index = 0;
            for (int i = 0; i < this.jpgisGeoms.length; i++) {
               if (!this.jpgisGeoms[i].isDeleted()) {
                  JPGISCurve srcCurve = (JPGISCurve) this.jpgisGeoms[i];
                  dst[index] = new Polyline2d(srcCurve.size(),
                        srcCurve.getX(), srcCurve.getY());
                  dst[index].reverse();
                  index++;
               }
            }
            DrawUtil.fillPolygon(dst, 0.0, matrix, g);
            return;
         }
      }
      // Otherwise each live part draws itself with the same rectangle, flags, matrix and graphics.
      for (int i = 0; i < this.jpgisGeoms.length; i++) {
         // 有効な部品を描画する
         if (!this.jpgisGeoms[i].isDeleted()) {
            this.jpgisGeoms[i].draw2D(displayRect, visualEx, shiftOn, matrix, g);
         }
      }
      // The label is drawn only when both text and anchor were set by setDrawString and the anchor
      // lies inside the visible rectangle.
      if (this.drawString != null && this.drawPoint != null) {
         if (displayRect.isInside(this.drawPoint.x, this.drawPoint.y)) {
            // 文字列を描画する
            DrawUtil.drawString(
               this.drawString, this.drawPoint.x,
               this.drawPoint.y, 3, matrix, g);
         }
      }
      if (saveColor != null) {
         g.setColor(saveColor);
      }
   }

   /**
    *  描画する候補のジオメトリ オブジェクトを作成する。
    *  @param  displayRect  画面に表示される領域（モデル座標系）
    *  @param  candidate   作成されたジオメトリ オブジェクト
    */
   void getCandidateGeom(Rect2d displayRect, ArrayList candidate) {
      // Appends the live parts of a visible feature to the caller's list; nothing is cleared
      // first, so calls for several features accumulate in one list.
      if (this.boundingBox == null) {
         return;
      }
      if (!displayRect.isIntersect(this.boundingBox)) {
         return;
      }
      // 有効な部品を候補に加える
      for (int i = 0; i < this.jpgisGeoms.length; i++) {
         if (!this.jpgisGeoms[i].isDeleted()) {
            candidate.add(this.jpgisGeoms[i]);
         }
      }
   }

   /**
    * 地物の矩形を取り出す。
    * @return   地物の矩形　nullは無効
    */
   public Rect2d getBoundingBox() {
      // Returns the cached box object itself, so a caller that changes it changes this feature's
      // box too; null means no box has been built.
      return this.boundingBox;
   }

   /**
    * 一時データを設定する。
    * @param obj  一時データ
    */
   public void setTemporary(Object obj) {
      this.temporary = obj;
   }

   /**
    * 一時データを取り出す。
    * @return 一時データ
    */
   public Object getTemporary() {
      return this.temporary;
   }

   /**
    * 一時データをクリアする。
    */
   void clearTemporary() {
      // Clears this feature's scratch value and every part's, deleted ones included;
      // getPolygonTree keeps its child lists in the parts' temporary slots.
      this.temporary = null;
      if (this.jpgisGeoms != null) {
         for (int i = 0; i < this.jpgisGeoms.length; i++) {
            this.jpgisGeoms[i].setTemporary(null);
         }
      }
   }

   /**
    * ポリゴンツリーを作成する。
    * @return  作成されたポリゴン ツリー
    */
   public ArrayList getPolygonTree() {
      // Builds a containment forest of the live parts: the returned list holds the top-level
      // parts, and each container part's temporary value holds the list of parts found directly
      // inside it.
      JPGISGeom jpgisGeoms[] = this.getJpgisGeomsAlive();
      if (jpgisGeoms == null) {
         return null;
      }
      int size = jpgisGeoms.length;
      ArrayList depthList = new ArrayList(size);
      // A single live part is its own root with no child list.
      if (jpgisGeoms.length == 1) {
         jpgisGeoms[0].setTemporary(null);
         // 一つしかない
         depthList.add(jpgisGeoms[0]);
         return depthList;
      }
      // ソートの準備を作る
      JPGISCurve curves[] = new JPGISCurve[size];
      double areas[] = new double[size];
      for (int i = 0; i < size; i++) {
         curves[i] = (JPGISCurve) jpgisGeoms[i];
         areas[i] = Math.abs(curves[i].getArea2D());   // 面積を絶対値にする
         curves[i].setTemporary(null);                 // 一時データの初期化
      }
      // 面積でソートする
      Geom1d.sortByDouble(areas, curves);

      // Each part looks for a container only among the parts after it in the sorted order, taking
      // the first that Geom2d.isInsideAngle accepts. Example: with sorted order A, B, C where A
      // lies in B and B in C, A is added to B's list, B to C's list, and the result is [C].
      for (int i = 0; i < (size - 1); i++) {
         boolean identify = false;
         // 自分がすっぽり入る相手を探す
         for (int i2 = i + 1; i2 < size; i2++) {
            if (Geom2d.isInsideAngle(curves[i].size(),
                  curves[i].getX(), curves[i].getY(),
                  curves[i2].size(), curves[i2].getX(), curves[i2].getY(),
                  true, true)) {
               ArrayList list = (ArrayList) curves[i2].getTemporary();
               if (list == null) {
                  // 初めからArrayListを作らない
                  list = new ArrayList(1);
                  curves[i2].setTemporary(list);
               }
               list.add(curves[i]);
               identify = true;
               break;
            }
         }
         if (!identify) {   // 自分を入れる相手はいない
            depthList.add(curves[i]);
         }
      }
      // The last sorted part has no later part to test against, so it is always a top-level entry.
      depthList.add(curves[size - 1]);
      return depthList;
   }

   /**
    * ジオメトリ オブジェクト（地物）の頂点の数を取り出す。
    * @return  頂点の数
    */
   public int getVertexCount() {
      if (this.jpgisGeoms == null) {
         return 0;
      }
      int count = 0;
      // The first part's kind decides: for curves the vertex counts of the live curves are summed,
      // for points each live point counts one, and any other kind gives 0.
      if (this.jpgisGeoms[0] instanceof JPGISCurve) {
         for (int i = 0; i < this.jpgisGeoms.length; i++) {
            if (!this.jpgisGeoms[i].isDeleted()) {
               count += ((JPGISCurve) this.jpgisGeoms[i]).size();
            }
         }
         return count;
      }
      if (this.jpgisGeoms[0] instanceof JPGISPoint) {
         for (int i = 0; i < this.jpgisGeoms.length; i++) {
            if (!this.jpgisGeoms[i].isDeleted()) {
               count++;
            }
         }
         return count;
      }
      return count;
   }

   /**
    * ジオメトリ オブジェクト（地物）のすべての一時データをクリアする。
    */
   public void rsetGeomTemporary() {
      // Same part loop as clearTemporary, but the feature's own temporary value is kept.
      if (this.jpgisGeoms != null) {
         for (int i = 0; i < this.jpgisGeoms.length; i++) {
            this.jpgisGeoms[i].setTemporary(null);
         }
      }
   }

   /**
    * 地物を構成する全ての面積を求める
    * @return double  面積
    */
   public final double getArea2D() {
      // Sums the signed areas of the live curves, so negative-area rings subtract. Example: rings
      // of area 100 and -20 give 80. A feature whose first part is not a curve gives 0.
      if (this.jpgisGeoms[0] instanceof JPGISCurve) {
         double area = 0.0;
         for (int i = 0; i < this.jpgisGeoms.length; i++) {
            if (!this.jpgisGeoms[i].isDeleted()) {
               area += ((JPGISCurve) this.jpgisGeoms[i]).getArea2D();
            }
         }
         return area;
      }
      return 0.0;
   }

   /**
    * 外周ポリゴンの取り出し
    * @return JPGISCurve 外周ポリゴンの配列
    */
   public JPGISCurve[] getOuterPolygon() {
      if (this.jpgisGeoms == null) {
         return null;
      }
      // The first part decides the kind. Parts with signed area above zero are selected and
      // zero-area parts never are; the result is null when none qualify.
      if (!(this.jpgisGeoms[0] instanceof JPGISCurve)) {
         return null;
      }
      // Positive-area live parts are gathered into a scratch array sized for all parts, then
      // copied into an array of exactly n entries.
      JPGISCurve curves[] = new JPGISCurve[this.jpgisGeoms.length];
      int n = 0;
      for (int i = 0; i < this.jpgisGeoms.length; i++) {
         if (!this.jpgisGeoms[i].isDeleted()) {
            JPGISCurve candidate
;
            candidate = (JPGISCurve) this.jpgisGeoms[i];
             if (candidate.getArea2D() > 0.0) {
               curves[n++] = candidate;
            }
         }
      }
      if (n == 0) {
         return null;
      }
      JPGISCurve outerCurves[] = new JPGISCurve[n];
      for (int i = 0; i < n; i++) {
         outerCurves[i] = curves[i];
      }
      return outerCurves;
   }

   /**
    * 比較する
    * @param o　比較するオブジェクト
    * @return 1 より大きい, 0 等しい, -1 より小さい
    */
   public int compareTo(Object o) {
      // Features are ordered by representName; a null or non-feature argument compares as equal.
      // Both features need representName set through setElementInfo before sorting.
      if (o == null) {
         return 0;
      }
      if (!(o instanceof JPGISFeature)) {
         return 0;
      }
      JPGISFeature target = (JPGISFeature) o;
      return this.getRepresentName().compareTo(target.getRepresentName());
   }

   /**
    * 地物構成面の総長さを求める
    * @return 総長さ
    */
   public double getLength2D() {
      // Sums the 2D lengths of the live curves when the first part is a curve; any other feature,
      // or one without parts, gives 0.
      if (this.jpgisGeoms == null) {
         return 0.0;
      }
      double length = 0;
      if (this.jpgisGeoms[0] instanceof JPGISCurve) {
         for (int i = 0; i < this.jpgisGeoms.length; i++) {
            if (!this.jpgisGeoms[i].isDeleted()) {
               length += ((JPGISCurve) this.jpgisGeoms[i]).getLength2D();
            }
         }
         return length;
      }
      return length;
   }

   /**
    * 表示名称を取り出す。
    * @return   表示名称
    */
   public String getRepresentName() {
      return this.representName;
   }

   /**
    * 代表点として推奨するジオメトリ オブジェクトの取り出し
    * @return JPGISGeom 代表点として推奨するジオメトリ オブジェクト
    */
   public JPGISGeom getRepresentGeom() {
      if (this.jpgisGeoms == null) {
         return null;
      }
      if (this.jpgisGeoms.length == 0) {
         return null;
      }
      // The earliest point part is preferred, whether deleted or not; otherwise the first part is
      // returned.
      for (int i = 0; i < this.jpgisGeoms.length; i++) {
         if (this.jpgisGeoms[i] instanceof JPGISPoint) {
            // １点
            return this.jpgisGeoms[i];
         }
      }
      return this.jpgisGeoms[0];
   }

   /**
    * 代表点の取得
    * @return Point3d 代表点。構成座標点が無い場合nullになる
    */
   public Point3d createReferPoint() {
      if (this.jpgisGeoms == null) {
         return null;
      }
      if (this.jpgisGeoms.length == 0) {
         return null;
      }
      // Picks the part the same way as getRepresentGeom and asks it for its own reference point.
      for (int i = 0; i < this.jpgisGeoms.length; i++) {
         if (this.jpgisGeoms[i] instanceof JPGISPoint) {
            // １点
            return this.jpgisGeoms[i].createReferPoint();
         }
      }
      return this.jpgisGeoms[0].createReferPoint();
   }

   /**
    * 要素情報を設定する。
    * @param  element      要素ノード
    * @param  jxsData         ＪＸＳスキーマ データ
    * @param  parsedMap       解析済みを検索するMap
    *                         キーはURI＋要素名 値はjxsElement
    * @param  jpgisSchema     ＪＰＧＩＳスキーマ データ
    * @param  layer           地物レイヤ要素か否か
    */
   public void setElementInfo(Element element, JXSData jxsData,
         HashMap parsedMap, JPGISSchema jpgisSchema, boolean layer) {
      // Sets both display strings from the element; the parts should already be added, since
      // setRepresentName can fall back to annotation parts.
      this.setRepresentName(element, jxsData, parsedMap);
      this.setAttributeMessage(element, parsedMap);
   }

   /**
    * 表示名称を設定する。
    * @param  element      要素ノード
    * @param  jxsData         ＪＸＳスキーマ データ
    * @param  parsedMap       解析済みを検索するMap
    *                         キーはURI＋要素名 値はjxsElement
    */
   private void setRepresentName(Element element, JXSData jxsData,
         HashMap parsedMap) {
      // The name is sought in this order: a child element whose local name is exactly a name tag,
      // then one whose local name contains such a tag, then the element's id attribute, then the
      // first annotation part with text. For a matching child, its first non-empty text node is
      // used.
      String name = null;

      // 地物をすべて捜査して、要素名が "name" または "名称" または "点名" の要素を捜す
      NodeList nodeList = element.getChildNodes();
      int nodeCount = nodeList.getLength();
      for (int j = 0; j < nodeCount; j++) {
         // 子要素の処理
         Node node = nodeList.item(j);
         if (node.getNodeType() == Node.ELEMENT_NODE) {
            Element childElement = (Element) node;
            String localName = XMLUtil.getLocalName(childElement);
            // 地物名称取り出し
            if (localName.compareToIgnoreCase("name") == 0 ||
                  localName.compareToIgnoreCase("Name") == 0 ||
                  localName.compareToIgnoreCase("NAME") == 0 ||
                  localName.compareTo("名称") == 0 ||
                  localName.compareTo("点名") == 0) {
               String stringWork = null; // 名称の文字列
               NodeList tempNodeList = childElement.getChildNodes();
               for (int tnIndex = 0; tnIndex < tempNodeList.getLength(); tnIndex++) {
                  Node tnNode = tempNodeList.item(tnIndex);
                  if (tnNode.getNodeType() == Node.TEXT_NODE) {
                     Text wkText = (Text) tnNode;
                     String wText = wkText.getNodeValue();
                     if (wText != null && wText.length() > 0) {
                        stringWork = wText;
                        break;
                     }
                  }
               }
               // A matching child whose text is empty or missing does not stop the search; later
               // children are still tried.
               if (stringWork != null) {
                  name = stringWork;
                  break;
               }
            }
         }
      }

      // 名称要素はなかった（要素名が "name" または "名称" または "点名" の要素）
      if (name == null) {
         // The looser pass matches by substring, so for example a child named "placeName" or
         // "地点名称" qualifies.
         for (int j = 0; j < nodeCount; j++) {
            // 子要素の処理
            Node node = nodeList.item(j);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
               Element childElement = (Element) node;
               String localName = XMLUtil.getLocalName(childElement);
               // 地物名称取り出し（要素名に含まれるもの）
               if (localName.indexOf("name") >= 0 ||
                  localName.indexOf("Name") >= 0 ||
                  localName.indexOf("NAME") >= 0 ||
                  localName.indexOf("名称") >= 0 ||
                  localName.indexOf("点名") >= 0) {
                  String stringWork = null; // 名称の文字列
                  NodeList tempNodeList = childElement.getChildNodes();
                  for (int tnIndex = 0; tnIndex < tempNodeList.getLength();
                        tnIndex++) {
                     Node tnNode = tempNodeList.item(tnIndex);
                     if (tnNode.getNodeType() == Node.TEXT_NODE) {
                        Text wkText = (Text) tnNode;
                        String wText = wkText.getNodeValue();
                        if (wText != null && wText.length() > 0) {
                           stringWork = wText;
                           break;
                        }
                     }
                  }
                  if (stringWork != null) {
                     name = stringWork;
                     break;
                  }
               }
            }
         }
      }

      // 名称要素もなかった（要素名にname, Name, NAMEがつく要素）
      if (name == null) {
         // Only a non-empty id attribute is used; an absent or empty one leaves name null for the
         // next fallback.
         String attributeID = element.getAttribute("id");
         if (attributeID != null && attributeID.length() > 0) {
            name = attributeID;
         }
      }

      // id 属性もない
      if (name == null && this.jpgisGeoms != null) {
         for (int i = 0; i < this.jpgisGeoms.length; i++) {
            if (this.jpgisGeoms[i] instanceof JPGISAnnotation) {
               JPGISAnnotation jpgisAnnotation = (JPGISAnnotation) this.jpgisGeoms[i];
               String anoLocalName = jpgisAnnotation.getAnnotationLocalName();
               String anoString = jpgisAnnotation.getAnnotationString();
               String anoID = jpgisAnnotation.getAnnotationID();
               // Annotation parts need both a local name and text. Example: local name "A", text
               // "B" and ID "7" give "(A BID=7)", with no space before ID=; without an ID the
               // result is "(A B)".
               if (anoLocalName != null && anoLocalName.length() > 0 &&
                  anoString != null && anoString.length() > 0) {
                  name = "(" + anoLocalName + " " + anoString +
                     ((anoID != null && anoID.length() > 0) ? "ID=" + anoID : "") + ")";
                  break;
               }
            }
         }
      }

      // Feature::japanName(地物の名前）を一つのエレメントに
      // class固有のjapanName、およびname、および
      // id=xxxの属性をセットする
      if (name != null) {  // name, Name, NAMEがついた要素
         // The found name follows the feature's Japanese name after one space; with no name found,
         // the Japanese name alone is used.
         this.representName = this.japanName + " " + name;
      } else {
         this.representName = this.japanName;
      }
      // ログで記録を残すのみで、例外を投げない
      if (this.representName == null) {
         Chk.wrt("JPGISFeature::setRepresentName representName is null");
      } else if (this.representName.length() == 0) {
         Chk.wrt(
            "JPGISFeature::setRepresentName representName is empty");
      }
      return;
   }

   /**
    * 属性値メッセージを設定する。
    * @param  element      要素ノード
    * @param  parsedMap       解析済みを検索するMap
    *                         キーはURI＋要素名 値はjxsElement
    */
   private void setAttributeMessage(Element element, HashMap parsedMap) {
      // With id "a1" the message is the Japanese name from JPGISUtil followed by " ID=a1"; without
      // an id it is the Japanese name alone.
      String attributeID = element.getAttribute("id");
      if (attributeID != null && attributeID.length() > 0) {
         this.attributeMessage =
            JPGISUtil.getJapaneseName(element, parsedMap) + " ID=" + attributeID;
      } else {
         this.attributeMessage = JPGISUtil.getJapaneseName(element, parsedMap);
      }
   }

   /**
    * 属性情報を作成する
    * @return AttrInfo  属性情報
    */
   public AttrInfo getAttrInfo() {
      int length = 0;
      if (this.jpgisAttribute_private != null) {
         length = this.jpgisAttribute_private.length;
      }
      AttrInfo attrInfo = new AttrInfo(20 + length);
      // 地物
      if (this.japanName != null &&
            this.japanName.compareTo(this.localName) != 0) {
         // Both rows use the label "地物名"; the Japanese name row is added only when it differs from
         // the element name, so equal names give a single row.
         attrInfo.addAttribute("地物名", this.japanName, "要素名に対応する名称", true, false);
      }
      attrInfo.addAttribute("地物名", this.localName, "要素名", true, false);
      // 要素ＩＤ
      if (this.stringID != null && this.stringID.length() > 0) {
         attrInfo.addAttribute("id", this.stringID, "要素の属性", true, false);
      }
      // 要素UUID
      if (this.stringUUID != null && this.stringUUID.length() > 0) {
         attrInfo.addAttribute("uuid", this.stringUUID, "要素の属性", true, false);
      }
      // 属性
      if (this.jpgisAttribute_private != null) {
         Chk.wrt(
            "JPGISFeature::getAttrInfo jpgisAttribute_private.length = " +
             Fmt.insertComma(this.jpgisAttribute_private.length));

         // Attribute rows are produced only when the data has a code table; without one the result
         // holds just the name, id and uuid rows.
         JPGISCodeTable jpgisCodeTable = this.jpgisData.getCodeTable();

         // コード表がある場合のみ属性を加える
         if (jpgisCodeTable != null) {
            for (int i = 0; i < this.jpgisAttribute_private.length; i++) {
               // 要素名
               String localName = this.jpgisAttribute_private[i].getLocalName();
               // 属性名はできるだけ日本語にする
               String attrName = this.jpgisAttribute_private[i].getJapanName();
               if (attrName == null || attrName.length() == 0) {
                  // An attribute without a Japanese name is listed under its element name.
                  attrName = localName;
               }
               // 属性値
               String attrValue = this.jpgisAttribute_private[i].getTextString();
               // コード名
               String codeName = null;
               if (jpgisCodeTable != null) {
                  // getCodeLabel receives this attribute's name and value plus the whole attribute
                  // array; when it finds no label for an attribute the code table calls a code
                  // type, "?" is shown instead.
                  codeName = jpgisCodeTable.getCodeLabel(localName, attrValue,
                        this.jpgisAttribute_private);
                  // コードID属性が見つからなかったら、"?"にする
                  if ((codeName == null) && jpgisCodeTable.isCodeType(localName)) {
                     codeName = "?";
                  }
               }
               // 備考
               String notes = codeName;
               // Notes are chosen in this order: code label, then the attribute's type string,
               // then an idref note when value and notes are both missing, then a fixed label from
               // getAttrInfo_note.
               if (notes == null) {
                  notes = this.jpgisAttribute_private[i].getTypeString();
               }
               if (attrValue == null && notes == null) {
                  String idRef = this.jpgisAttribute_private[i].getIdref();
                  if (idRef != null && idRef.length() > 0) {
                     // Example: an idref of x1 gives the note idref="x1", quotes included.
                     notes = "idref=\"" + idRef + "\"";
                  }
               }
               if (notes == null) {
                 notes = this.getAttrInfo_note(attrName);  // 固定の漢字文字列
               }
               attrInfo.addAttribute(attrName, attrValue, notes, true, false);
            }
         }
      }
      return attrInfo;
   }

   /**
    * 属性名の文字列より、漢字文字列を作る
    * @param attrName　属性名
    * @return 漢字文字列
    */
   private String getAttrInfo_note(String attrName) {
      // A null name or one shorter than three characters gives null.
      if (attrName == null) {
         return null;
      }
      int length = attrName.length();
      if (length < 3) {
         return null;
      }
      // 最後のスラッシュから右側を取り出す
      int slash = attrName.lastIndexOf('/');
      // The last slash must sit after index 1 and leave at least two characters after it; the text
      // after it is matched case-insensitively against a fixed table. Example: "dmAttr/dmCode"
      // gives "分類コード", while "a/b" and "ab/" give null.
      if (slash > 1 && slash < (length - 2)) {
         // スラッシュは終わりでない
         String str = attrName.substring(slash + 1, length);
         if (str.compareToIgnoreCase("annotationType") == 0) {
            return "注記区分";
         } else if (str.compareToIgnoreCase("attributeType") == 0) {
            return "属性区分";
         } else if (str.compareToIgnoreCase("attributeValue") == 0) {
            return "属性数値";
         } else if (str.compareToIgnoreCase("attributeValueType") == 0) {
            return "属性データの書式";
         } else if (str.compareToIgnoreCase("breakType") == 0) {
            return "間断区分";
         } else if (str.compareToIgnoreCase("creationDate") == 0) {
            return "取得年月";
         } else if (str.compareToIgnoreCase("dataType") == 0) {
            return "実データ区分";
         } else if (str.compareToIgnoreCase("dislocationType") == 0) {
            return "転位区分";
         } else if (str.compareToIgnoreCase("dmCode") == 0) {
            return "分類コード";
         } else if (str.compareToIgnoreCase("elementKey") == 0) {
            return "要素識別番号";
         } else if (str.compareToIgnoreCase("freeSpace") == 0) {
            return "空き領域";
         } else if (str.compareToIgnoreCase("geometryType") == 0) {
            return "レコードタイプ";
         } else if (str.compareToIgnoreCase("hierarchyLevel") == 0) {
            return "階層レベル";
         } else if (str.compareToIgnoreCase("infoType") == 0) {
            return "情報分類";
         } else if (str.compareToIgnoreCase("locationType") == 0) {
            return "地域分類";
         } else if (str.compareToIgnoreCase("mapLevel") == 0) {
            return "地図情報レベル";
         } else if (str.compareToIgnoreCase("meshCode") == 0) {
            return "図郭";
         } else if (str.compareToIgnoreCase("precisionType") == 0) {
            return "精度区分";
         } else if (str.compareToIgnoreCase("shapeType") == 0) {
            return "図形区分";
         } else if (str.compareToIgnoreCase("terminationDate") == 0) {
            return "削除年月";
         } else if (str.compareToIgnoreCase("updateDate") == 0) {
            return "更新の取得年月";
         }
         // Keys outside the table are reported through Chk.wrt and give null.
         Chk.wrt(
            "JPGISFeature::getAttrInfo_note string = [" + str + "]");
      }
      return null;
   }

   /**
    * 要素のIDを取り出す。
    * @return  要素のID
    */
   public String getStringID() {
      return this.stringID;
   }

   /**
    * 要素のUUIDを取り出す。
    * @return  要素のUUID
    */
   public String getStringUUID() {
      return this.stringUUID;
   }

   /**
    * 座標値を緯度経度から直角座標値に変換する
    * @param toX  変換の指定
    * @param number  平面直角座標系番号
    */
   void transformBL2XY(boolean toX, int number) {
      // Converts every part, deleted ones included, then rebuilds the box in the new coordinates,
      // which also widens the owning data's box with them.
      if (this.jpgisGeoms != null) {
         for (int i = 0; i < this.jpgisGeoms.length; i++) {
            this.jpgisGeoms[i].transformBL2XY(toX, number);
         }
         resetBoundingBox();
      }
   }

   /**
    * 描画色を初期化する
    */
   void initColor() {
      // Attribute names and texts are passed as parallel arrays, so the colour lookup sees every
      // attribute; without attributes both lookups get nulls and depend only on the element name.
      // This reads the attributes, so it belongs after setJpgisAttribute0.
      if (this.jpgisAttribute_private != null) {
         // 地物種別（地物の要素名）
         // 複数の属性が地物種別を決定するための考慮をする
         String typeLocalName[] = new String[this.jpgisAttribute_private.length];
         // 属性値
         String typeAttrText[] = new String[this.jpgisAttribute_private.length];
         for (int i = 0; i < this.jpgisAttribute_private.length; i++) {
         	typeLocalName[i] = this.jpgisAttribute_private[i].getLocalName();
         	typeAttrText[i] = this.jpgisAttribute_private[i].getTextString();
         }
         this.colorDraw = JPGISColor.getColor2D(this.localName,
            typeLocalName, typeAttrText);
         this.color3fDraw = JPGISColor.getColor3f(this.localName,
            typeLocalName, typeAttrText);
      } else {
         this.colorDraw = JPGISColor.getColor2D(this.localName, null, null);
         this.color3fDraw = JPGISColor.getColor3f(this.localName, null, null);
      }
   }

   /**
    * 描画色の取り出し
    * @return 描画色
    */
   final Color getColorDraw() {
      return this.colorDraw;
   }

   /**
    * 描画色の取り出し（カラー、３次元判定用）
    * @return  描画色（カラー、３次元判定用）
    */
   public final Color3f getColor3fDraw() {
      return this.color3fDraw;
   }

   /**
    * 属性を構成する。
    * @param  xmlElement      ＸＭＬ要素
    * @param  jxsData         ＪＸＳスキーマ データ
    * @param  parsedMap       解析済みを検索するMap
    *                         キーはURI＋要素名 値はjxsElement
    * @param  basic           基本スキーマの属性を取り込むか否か
    */
   public void setJpgisAttribute0(Element xmlElement, JXSData jxsData,
         HashMap parsedMap, boolean basic) {
      // Attributes are collected into a list first and copied into a typed array only when at
      // least one was found.
      ArrayList jpgisAttributeList = new ArrayList(100);
      // 子要素から属性を集める
      setJpgisAttribute1(xmlElement, jxsData, parsedMap, basic, jpgisAttributeList);
      int listCount = jpgisAttributeList.size();
      // With no attribute found, jpgisAttribute_private is left untouched, so an array from an
      // earlier call survives.
      if (listCount > 0) {
         // 該当属性を取り出す
         Object objs[] = jpgisAttributeList.toArray();
         this.jpgisAttribute_private = new JPGISAttribute[listCount];
         for (int i = 0; i < listCount; i++) {
            this.jpgisAttribute_private[i] =
               (JPGISAttribute) objs[i];
         }
      }
   }

   /**
    * 属性を構成する。
    * @param  xmlElement      ＸＭＬ要素
    * @param  jxsData         ＪＸＳスキーマ データ
    * @param  parsedMap       解析済みを検索するMap
    *                         キーはURI＋要素名 値はjxsElement
    * @param  basic           基本スキーマの属性を取り込むか否か
    * @param  jpgisAttributeList  属性を加えるリスト
    */
   public static void setJpgisAttribute1(Element xmlElement, JXSData jxsData,
         HashMap parsedMap, boolean basic, ArrayList jpgisAttributeList) {
      // 現在の地物を取得する
      String localNameFeature = XMLUtil.getLocalName(xmlElement);
      // 子要素を検索しながら属性を捜す
      NodeList nodeList = xmlElement.getChildNodes();
      int nodeListLength = nodeList.getLength();
      for (int j = 0; j < nodeListLength; j++) {
         // 子要素の処理
         Node node = nodeList.item(j);
         // Only element children are examined; text and comment nodes between them are skipped.
         if (node.getNodeType() == Node.ELEMENT_NODE) {
            Element childElement = (Element) node;
            String localNameAttribute = XMLUtil.getLocalName(childElement);
            // basicか否か
            if (basic) {
               // 列
               if (jxsData != null) {
                  // 幾何型の列は属性にしない
                  switch (jxsData.getTypeCode(localNameFeature, localNameAttribute)) {
                  // Children whose schema type is a point, curve, surface, polyhedral surface or
                  // discrete grid point coverage hold geometry and are not listed as attributes.
                  case JPGISInfo.TYPE_GM_POINT:
                  case JPGISInfo.TYPE_GM_CURVE:
                  case JPGISInfo.TYPE_GM_SURFACE:
                  case JPGISInfo.TYPE_GM_POLYHEDRAL_SURFACE:
                  case JPGISInfo.TYPE_CV_DISCRETE_GRID_POINT_COVERAGE:
                     continue;
                  default:
                     break;
                  }
               } else {
                  // 座標値関連はリストしない（地点,場所,範囲）
                  if (localNameAttribute.compareTo("地点") == 0 ||
                      localNameAttribute.compareTo("場所") == 0 ||
                      localNameAttribute.compareTo("範囲") == 0 ||
                      localNameAttribute.compareTo("pos") == 0 ||
                      localNameAttribute.compareTo("loc") == 0 ||
                      localNameAttribute.compareTo("area") == 0  ||
                      localNameAttribute.compareTo("boundaryLine") == 0 ||
                      localNameAttribute.compareTo("coverage") == 0) {
                     continue;
                  }
               }
            } else {
               // 座標値関連はリストしない（pos, loc）
               if (localNameAttribute.compareTo("pos") == 0 ||
                     localNameAttribute.compareTo("loc") == 0) {
                  continue;
               }
            }
            // 該当データ列を確定する
            String typeString = null;
            if (jxsData != null) {
               typeString = jxsData.getTypeString(localNameFeature, localNameAttribute);
            }
            // A child with its own text becomes one attribute carrying the schema type string, or
            // null when there is no schema data.
            String stringAttribute = XMLUtil.getTextString(childElement);
            if (stringAttribute != null) {
               jpgisAttributeList.add(new JPGISAttribute(childElement, typeString,
                     parsedMap));
            } else {
               // 下位要素を持つものを判定する
               boolean setData = false;
               // A child without text has each element grandchild expanded recursively with the
               // child's name plus "/" as prefix. Example: child "A" holding element "B" with text
               // yields an attribute built from B with prefix "A/".
               NodeList nodeList2 = childElement.getChildNodes();
               int nodeListLength2 = nodeList2.getLength();
               for (int j2 = 0; j2 < nodeListLength2; j2++) {
                  // 子要素（孫）の処理
                  Node node2 = nodeList2.item(j2);
                  if (node2.getNodeType() == Node.ELEMENT_NODE) {
                     Element childElement2 = (Element) node2;
                     int setCount =
                        setJpgisAttribute2(localNameAttribute + "/",
                              childElement2, parsedMap, jpgisAttributeList);
                     if (setCount > 0) {
                        // 子要素を属性と認める
                        setData = true;
                     }
                  }
               }
               // 下位要素が属性として捉えられなかった
               if (!setData) {
                  // When no grandchild produced an attribute, the child itself is kept as one
                  // attribute, so it still appears in the list.
                  JPGISAttribute jpgisAttribute =
                     new JPGISAttribute(childElement, typeString, parsedMap);
                  jpgisAttributeList.add(jpgisAttribute);
               }
            }
         }
      }
   }

   /**
    * 属性を構成する。
    * 再帰呼び出し
    * @return int     属性として設定された数
    * @param  prefix          プリフィックス
    * @param  xmlElement      ＸＭＬ要素
    * @param  parsedMap       解析済みを検索するMap
    *                         キーはURI＋要素名 値はjxsElement
    * @param  jpgisAttributeList  属性を加えるリスト
    */
   private static int setJpgisAttribute2(String prefix, Element xmlElement,
         HashMap parsedMap, ArrayList jpgisAttributeList) {
      // 文字列を持つ要素を属性にする
      String stringAttribute = XMLUtil.getTextString(xmlElement);
      // An element with text ends the recursion as one attribute carrying the accumulated prefix
      // and no type string, and counts as 1.
      if (stringAttribute != null) {
         jpgisAttributeList.add(
            new JPGISAttribute(prefix, xmlElement,
            null, parsedMap));
         return 1;
      }
      int setCount = 0;
      String localName = XMLUtil.getLocalName(xmlElement);
      // 子要素を検索しながら属性を捜す
      NodeList nodeList = xmlElement.getChildNodes();
      int nodeListLength = nodeList.getLength();
      for (int j = 0; j < nodeListLength; j++) {
         // 子要素（孫）の処理
         Node node = nodeList.item(j);
         if (node.getNodeType() == Node.ELEMENT_NODE) {
            Element childElement = (Element) node;
            // The prefix grows by one segment per level. Example: under child A, an element B
            // holding an element C with text gives prefix "A/B/" for C. Returns the number of
            // attributes added; an empty element without element children is added with empty text.
            setCount += setJpgisAttribute2(prefix + localName + "/",
                  childElement, parsedMap, jpgisAttributeList);
         }
      }
      return setCount;
   }

   /**
    * 描画文字列を設定する
    * @param drawString    描画文字列
    * @param coordX        描画文字列のＸ座標値
    * @param coordY        描画文字列のＹ座標値
    */
   public void setDrawString(String drawString, double coordX, double coordY) {
      // A null string also clears the anchor point, so draw2D skips the label; otherwise a new
      // anchor point is stored.
      this.drawString = drawString;
      if (this.drawString != null) {
         this.drawPoint = new Point2d(coordX, coordY);
      } else {
         this.drawPoint = null;
      }
   }

   /**
    * 外周最大の表面を取り出す
    * @return JPGISCurve 外周最大の面
    */
   public JPGISCurve getOuterSurfaceMax() {
      if (jpgisGeoms == null) {
         return null;
      }
      JPGISCurve jpgisCurveMax = null;
      // Starting below any area lets the first qualifying surface win; only live surfaces with
      // positive signed area compete, and on a tie the earlier part is kept. Example: surfaces
      // with areas 5, -30 and 12 return the one with 12.
      double polygonAreaMax = Double.NEGATIVE_INFINITY;
      for (int i = 0; i < jpgisGeoms.length; i++) {
         if (!this.jpgisGeoms[i].isDeleted() &&
             (this.jpgisGeoms[i] instanceof JPGISCurve)) {
            JPGISCurve jpgisCurve = (JPGISCurve) jpgisGeoms[i];
            if (jpgisCurve.isSurface()) {
               // 外周は二次元面積が正
               double polygonArea = jpgisCurve.getArea2D();
               if (polygonArea > 0.0 && polygonArea > polygonAreaMax) {
                  jpgisCurveMax = jpgisCurve;
                  polygonAreaMax = polygonArea;
               }
            }
         }
      }
      return jpgisCurveMax;
   }

   /**
    * 非連続ポリラインの連続状態を構成する
    * @return PolygonOutside[] 連続状態表
    */
   public PolygonOutside[] createPolygonOutside() {
      if (jpgisGeoms == null) {
         return null;
      }
      // Live surfaces with nonzero area of either sign are gathered, so negative-area rings are
      // included alongside positive ones; zero-area surfaces are left out.
      JPGISCurve outerSurfaces[] = new JPGISCurve[jpgisGeoms.length];
      int n = 0;
      for (int i = 0; i < jpgisGeoms.length; i++) {
         if (!this.jpgisGeoms[i].isDeleted() &&
             (this.jpgisGeoms[i] instanceof JPGISCurve)) {
            JPGISCurve jpgisCurve = (JPGISCurve) jpgisGeoms[i];
            if (jpgisCurve.isSurface()) {
               if (jpgisCurve.getArea2D() != 0) {
                  outerSurfaces[n++] = jpgisCurve;
               }
            }
         }
      }
      if (n == 0) {
         return null;
      }
      // Each gathered surface is copied into a new Polyline3d from its vertex arrays before
      // PolygonCheckerUtil builds the result; null is returned when no surface qualified.
      Polyline3d polylineXYZs[] = new Polyline3d[n];
      for (int i = 0; i < n; i++) {
         polylineXYZs[i] = new Polyline3d(outerSurfaces[i].size(),
            outerSurfaces[i].getX(), outerSurfaces[i].getY(),
            outerSurfaces[i].getZ());
      }
      return PolygonCheckerUtil.createPolylgonOutside(polylineXYZs);
   }

   /**
    * ２次元的に外郭線の近くにあるか否かを調べる
    * @param  positionX         Ｘ座標値
    * @param  positionY         Ｙ座標値
    * @param  gradation         許容値
    * @return   true  外郭線の近くにある
    */
   public boolean isOnOutskirts(double positionX, double positionY,
         double gradation) {
      if (this.jpgisGeoms == null) {
         // 無効な要素
         return false;
      }
      // Only live surfaces are tested: when Geom2d.getNearestPoint returns true for the position,
      // the static Geom2d.distance2 is compared with gradation, and the first surface within it
      // gives true.
      for (int i = 0; i < this.jpgisGeoms.length; i++) {
         if (!this.jpgisGeoms[i].isDeleted() &&
             (this.jpgisGeoms[i] instanceof JPGISCurve)) {
            JPGISCurve jpgisCurve = (JPGISCurve) this.jpgisGeoms[i];
            if (jpgisCurve.isSurface()) {
               if (Geom2d.getNearestPoint(positionX, positionY,
                     jpgisCurve.size(), jpgisCurve.getX(), jpgisCurve.getY())) {
                  // 許容値以下か否か
                  if (Geom2d.distance2 <= gradation) {
                     return true;
                  }
               }
            }
         }
      }
      return false;
   }

   /**
    * ある要素名配列の属性は、目的とする値か否かを調べる
    * @param typeBreakNameAttrs   チェックする要素名配列
    * @param typeBreakText        判定する値
    * @return 判定条件が満たされたら true
    */
   public boolean hasTagNameValue(String typeBreakNameAttrs[],
         String typeBreakText) {
      if (jpgisAttribute_private == null) {
         return false;
      }
      // True when any attribute whose local name is in the list has text exactly equal to
      // typeBreakText; empty or missing text never matches, even if typeBreakText is empty.
      for (int i = 0; i < jpgisAttribute_private.length; i++) {
      for (int j = 0; j < typeBreakNameAttrs.length; j++) {
         if (typeBreakNameAttrs[j].compareTo(
               jpgisAttribute_private[i].getLocalName()) == 0) {
            // 目的の要素名が発見された
            String textString = jpgisAttribute_private[i].getTextString();
            if (textString != null && textString.length() > 0 &&
               textString.compareTo(typeBreakText) == 0) {
               return true;
            }
         }
      }
      }
      return false;
   }

   /**
    * 地物の表示・非表示属性（可視フラグ）を取り出す
    * 属性がない時は表示される状態としている.
    * @return  true 表示される（可視状態）
    */
   public boolean isVisible() {
      // 要素名の"可視フラグ"の要素を検索する
      JPGISAttribute jpgisAttribute = getAttributeByLocalName("可視フラグ");
      if (jpgisAttribute == null) {
         // 属性がない = 可視状態
         return true;
      }
      String textString = jpgisAttribute.getTextString();
      if (textString == null) {
         // 属性がない = 可視状態
         return true;
      }
      // Only "0", or "false" in any letter case, hides the feature; any other text, such as "1" or
      // an empty string, keeps it visible.
      if (textString.compareTo("0") == 0 ||
            textString.compareToIgnoreCase("false") == 0) {
          // 非表示
          return false;
      }
      return true;
   }

}
