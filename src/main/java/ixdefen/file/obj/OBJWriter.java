/*
 * Collects triangles and quadrilaterals and writes them out as a Wavefront OBJ file, plus an
 * optional MTL material file. Each add call passes its corner points through addVertex and
 * addTexture2f. These look for an equal point already stored in a Tiles2d spatial index and create
 * a new 1-based numbered entry only when none matches, so faces share vertex objects. Faces go
 * either into the ungrouped face list or into an OBJGroup found by name in hashMapGroup.
 * writeObjFile then emits mtllib, all v lines, all vt lines, ungrouped faces and grouped faces, in
 * that order. It advances the inherited measure counters line by line and stops when
 * measureCanceled is set.
 */
package ixdefen.file.obj;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Tiles2d;
import ixdefen.geometry.TriPoint;
import ixdefen.swing.MeasurableAdapter;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.TraverseFilter;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * TriPoint データーをObjファイルに書き出します。
 *
 */
public class OBJWriter extends MeasurableAdapter {

  /* 小数点以下保存する桁数 */
  private static final int DECIMAL_PLACE = 3;

  /* Tiles2d OBJVertex について、タイルあたりの要素数の目安 */
  private static final int VERTEX_PER_TILE = 30;

  /* マテリアル一覧とグループ一覧の初期容量 */
  private static final int HASHMAP_CAPACITY = 256;

  /* 重複頂点を削除している */
  private Tiles2d tiles2dVertex;

  /* Objファイルの頂点配列 */
  private ArrayList arrayListVertex;

  /* 重複頂点チェックフィルター */
  private FilterSearchVertex filterSearchVertex = new FilterSearchVertex();

  /* 重複テクスチャ座標を削除している */
  private Tiles2d tiles2dTexture2f;

  /* テクスチャ座標配列 */
  private ArrayList arrayListTexture2f;

  /* テクスチャ座標重複チェックフィルター */
  private FilterSearchTexture2f filterSearchTexture2f = new FilterSearchTexture2f();

  /* Objファイルの面配列 */
  private ArrayList arrayListFace;

  /* ３次元グループ列挙 */
  private HashMap hashMapGroup;

  /* マテリアル一覧 */
  private ArrayList arrayListMaterial;


  /**
   * objファイルを新規作成します。
   * 
   * @param _rect 領域サイズ
   * @param _elementCount 点、面、マテリアル、グループの合計数の目安
   */
  public OBJWriter(Rect2d _rect, int _elementCount) {
    super();
    // The vertex index spans the caller's rectangle so lookups stay cheap; _elementCount also
    // sizes the vertex, texture and face lists below.
    tiles2dVertex = new Tiles2d(_rect, _elementCount, VERTEX_PER_TILE);
    arrayListVertex = new ArrayList(_elementCount);
    
    // Texture coordinates are expected in 0..1, so their index covers the unit square rather than
    // the terrain rectangle.
    Rect2d _rectTexture = new Rect2d(0.0d, 0.0d, 1.0d, 1.0d);
    tiles2dTexture2f = new Tiles2d(_rectTexture, _elementCount, VERTEX_PER_TILE);
    arrayListTexture2f = new ArrayList(_elementCount);
    
    // Holds only faces added without a group name; they are written before any g line and so
    // belong to no group.
    arrayListFace = new ArrayList(_elementCount);
  }

  /**
   * マテリアルを登録します。(複数)
   * 
   * @param _materialName マテリアル名 英数半角
   * @param _color 単色指定
   * @param _Ns 鏡面指数
   */
  public void addMaterial(String _materialName, Color _color, double _Ns) {
    OBJMaterial material = new OBJMaterial(_materialName, _color, _Ns);
    // The material list is created on first use, so writeMtlFile and writeObjFile treat a null
    // list the same as an empty one.
    if (arrayListMaterial == null) arrayListMaterial = new ArrayList(HASHMAP_CAPACITY);
    arrayListMaterial.add(material);
  }
  
  /**
   * マテリアルを登録します。(複数)
   * 
   * @param _materialName マテリアル名 英数半角
   * @param _red 赤(0-1)
   * @param _green 緑(0-1)
   * @param _blue 青(0-1)
   */
  public void addMaterial(String _materialName, double _red, double _green, double _blue) {
    if (arrayListMaterial == null) arrayListMaterial = new ArrayList(HASHMAP_CAPACITY);
    arrayListMaterial.add(new OBJMaterial(_materialName, _red, _green, _blue));
  }
  
  /**
   * マテリアルを登録します。(複数)
   * 
   * @param _materialName マテリアル名 英数半角
   * @param _color 単色指定
   * @param _mapKdFile Kd用テクスチャイメージファイル名
   */
  public void addMaterial(String _materialName, Color _color, String _mapKdFile) {
    OBJMaterial material = new OBJMaterial(_materialName, _color, 1.0d);
    material.set_map_Kd(_mapKdFile);
    if (arrayListMaterial == null) arrayListMaterial = new ArrayList(HASHMAP_CAPACITY);
    arrayListMaterial.add(material);
  }

  /**
   * グループを登録します。(複数)
   * 
   * @param _groupName グループ名 英数半角
   * @param _mapMtlName マテリアル名 英数半角 (null可)
   */
  public void addGroup(String _groupName, String _mapMtlName) {
    if (hashMapGroup == null) hashMapGroup = new HashMap(HASHMAP_CAPACITY);
    // An existing group is left untouched, so a second call with a different material name does
    // not change the group's material.
    OBJGroup group = (OBJGroup) hashMapGroup.get(_groupName);
    if (group == null) {
      group = new OBJGroup(_groupName, _mapMtlName);
      hashMapGroup.put(_groupName, group);
    }
  }
  
  /**
   * グループ検索
   * 
   * @param _groupName グループ名
   * @return  該当グループ、ない場合追加
   */
  private OBJGroup searchGroup(String _groupName) {
    // Faces can arrive for a group never registered through addGroup; such a group is created with
    // no material, and a later addGroup for that name will not give it one.
    if (hashMapGroup == null) hashMapGroup = new HashMap(HASHMAP_CAPACITY);
    OBJGroup group = (OBJGroup) hashMapGroup.get(_groupName);
    if (group == null) {
      group = new OBJGroup(_groupName, null);
      hashMapGroup.put(_groupName, group);
    }
    return group;
  }

  /**
   * 地形の３点座標を保存します。(単数)
   * 
   * @param _triPoint ３点データ
   */
  public void addTriPoint(TriPoint _triPoint) {
    /* 頂点番号を取得する */
    OBJVertex v0 = addVertex(_triPoint.apex0);
    OBJVertex v1 = addVertex(_triPoint.apex1);
    OBJVertex v2 = addVertex(_triPoint.apex2);
    /* 面を保存する */
    OBJFace tri = new OBJFace(v0, v1, v2);
    // Vertices were already deduplicated, so two triangles sharing a corner store the same
    // OBJVertex and print the same index.
    arrayListFace.add(tri);
  }

  /**
   * 地形の３点座標を保存します。(複数)
   * 
   * @param _arrayListTriPoint ３点データArrayList
   */
  public void addTriPoint(ArrayList _arrayListTriPoint) {
    if (_arrayListTriPoint == null || _arrayListTriPoint.isEmpty()) return;
    // Each element is cast to TriPoint; the loop runs over a snapshot array of the list.
    Object[] arrayTriPoint = _arrayListTriPoint.toArray();
    for (int i = 0; i < arrayTriPoint.length; i++) {
      TriPoint tp = (TriPoint) arrayTriPoint[i];
      addTriPoint(tp);
    }
  }
  
  /**
   * 地形の３点座標を保存します。(複数)
   * マテリアルやグループが決まっているので 一括登録する。
   * 
   * @param _groupName  グループ名
   * @param _arrayTriPoint ３点データ
   * @param _useTI 座標テクスチャ利用
   */
  public void addTriPoint(String _groupName, TriPoint[] _arrayTriPoint,  boolean _useTI) {
    // A null array adds nothing, but a null element inside it reaches the single-triangle
    // overload.
    if (_arrayTriPoint == null) return;
    for (int i = 0; i < _arrayTriPoint.length; i++) {
      addTriPoint(_groupName, _arrayTriPoint[i],  _useTI);
    }
  }

  /**
   * 地形の３点座標を保存します。(単数)
   * 
   * @param _groupName  グループ名
   * @param _triPoint 頂点のデーター
   * @param _useTI 座標テクスチャ利用
   */
  public void addTriPoint(String _groupName, TriPoint _triPoint,  boolean _useTI) {
    /* 頂点番号を取得する */
    OBJVertex v0 = addVertex(_triPoint.apex0);
    OBJVertex v1 = addVertex(_triPoint.apex1);
    OBJVertex v2 = addVertex(_triPoint.apex2);
    // The array is read as three S,T pairs in apex order: fa[0],fa[1] for apex0, fa[2],fa[3] for
    // apex1, fa[4],fa[5] for apex2.
    float[] fa = _triPoint.getTexture();
    OBJFace f;
    // Texture indices are attached only when the caller asks for them and the triangle actually
    // carries coordinates; otherwise a plain vertex-only face is built.
    if (_useTI && fa != null) {
      /* 頂点テクスチャを取得する  */
      OBJTexture2f t0 = addTexture2f(fa[0], fa[1]);
      OBJTexture2f t1 = addTexture2f(fa[2], fa[3]);
      OBJTexture2f t2 = addTexture2f(fa[4], fa[5]);
      /* 面を保存する */
      f = new OBJFace(v0, v1, v2, t0, t1, t2);
    } else {
      f = new OBJFace(v0, v1, v2);
    }
    // searchGroup creates the group on demand, so any name, including one never registered,
    // collects faces.
    searchGroup(_groupName).addFace(f);
  }

  /**
   * ４点座標を保存します。(複数)
   * マテリアルやグループが決まっているので 一括登録する。
   * 
   * @param _groupName  グループ名
   * @param _x 配列
   * @param _y 配列
   * @param _z 配列
   */
  public void addQuadrilateral(String _groupName, double[] _x, double[] _y,  double[] _z) {
    /* 配列は要素数４以上必要 */
    if (_x.length < 4  || _y.length < 4 || _z.length < 4) {
      // Elements after index 3 are ignored, and the method returns without storing anything when
      // any array is shorter than four.
      ErrorLog.println("OBJWriter::addQuadrilateral few array");
      return;
    }
    /* 頂点番号を取得する */
    OBJVertex v0 = addVertex(_x[0], _y[0], _z[0]);
    OBJVertex v1 = addVertex(_x[1], _y[1], _z[1]);
    OBJVertex v2 = addVertex(_x[2], _y[2], _z[2]);
    OBJVertex v3 = addVertex(_x[3], _y[3], _z[3]);
    /* 面を保存する */
    OBJFace f = new OBJFace(v0, v1, v2, v3);
    // Quadrilaterals are only ever stored in a group, never in the ungrouped face list.
    searchGroup(_groupName).addFace(f);
  }

  /**
   * 頂点フィルタークラス。
   *
   */
  class FilterSearchVertex implements TraverseFilter {
    /**
     * State for a single lookup; the one instance is reused by every addVertex call, so initialize
     * must run before each traverse.
     */
    private double coordX;
    private double coordY;
    private double coordZ;
    private double minX;
    private double minY;
    private double maxX;
    private double maxY;

    /* 検索結果 見つかったら設定 遮断する */
    OBJVertex result;

    /**
     * 点追加を判定する下準備です。
     * 
     * @param _x 西へメートル
     * @param _y 北へメートル
     * @param _z 高さメートル
     */
    final void initialize(double _x, double _y, double _z) {
      coordX = _x;
      coordY = _y;
      coordZ = _z;
      // A box of ±0.00001 around the query point rejects far points with four comparisons before
      // the finer isSame tests. For example, a query at (10.0, 20.0) accepts only x and y within
      // 9.99999..10.00001 and 19.99999..20.00001.
      minX = _x - 0.00001d;
      minY = _y - 0.00001d;
      maxX = _x + 0.00001d;
      maxY = _y + 0.00001d;
      result = null;
    }
    
    /**
     * ぬけ判定を行う。
     */
    public final int acceptObject(Object _o) {
      // Returns 0 to reject an object and 2 once a match has been stored.
      OBJVertex d = (OBJVertex) _o;
      /* 西経が範囲外なら不一致 */
      if (d.x < minX) return 0;
      /* 北緯が範囲外なら不一致 */
      if (d.y < minY) return 0;
      /* 西経が範囲外なら不一致 */
      if (d.x > maxX) return 0;
      /* 北緯が範囲外なら不一致 */
      if (d.y > maxY) return 0;
      /* 緯度経度が一致しない場合 */
      if (!Geom2d.isSame(coordX, coordY, d.x, d.y)) return 0;
      /* 高さが一致しない場合 */
      if (!Geom3d.isSameZ(coordZ, d.z)) return 0;
      // The caller reads this field after traverse; it stays null when nothing matched.
      result = d;
      /* 一致したので探索を打ち切る */
      return 2;
    }
  }

  /**
   * テクスチャ座標フィルタークラス。
   *
   */
  class FilterSearchTexture2f implements TraverseFilter {
    /**
     * Same scheme as the vertex filter, but for two-dimensional S,T coordinates with no height
     * test.
     */
    private double coordS;
    private double coordT;
    private double minS;
    private double minT;
    private double maxS;
    private double maxT;

    /* 検索結果 見つかったら設定 遮断する */
    OBJTexture2f objTexture2fResult;

    /**
     * 点追加を判定する下準備です。
     * 
     * @param _x テクスチャ座標S
     * @param _y テクスチャ座標T
     */
    final void initialize(double _x, double _y) {
      coordS = _x;
      coordT = _y;
      // Uses the same ±0.00001 window as vertices, applied in texture units.
      minS = _x - 0.00001d;
      minT = _y - 0.00001d;
      maxS = _x + 0.00001d;
      maxT = _y + 0.00001d;
      objTexture2fResult = null;
    }
    
    /**
     * ぬけ判定を行う。
     */
    public final int acceptObject(Object _o) {
      // Objects in the texture index are always OBJTexture2f, because addTexture2f is the only
      // place that adds to it.
      OBJTexture2f d = (OBJTexture2f) _o;
      /* S座標が範囲外なら不一致 */
      if (d.x < minS) return 0;
      /* T座標が範囲外なら不一致 */
      if (d.y < minT) return 0;
      /* S座標が範囲外なら不一致 */
      if (d.x > maxS) return 0;
      /* T座標が範囲外なら不一致 */
      if (d.y > maxT) return 0;
      /* 座標が一致しない場合 */
      if (!Geom2d.isSame(coordS, coordT, d.x, d.y)) return 0;
      // Stored for addTexture2f, which reads it right after traverse returns.
      objTexture2fResult = d;
      /* 一致したので探索を打ち切る */
      return 2;
    }
  }

  /**
   * マテリアルファイルを出力します。
   * 
   * @param _objFileName .mtlファイル名 XXXXX.mtl
   * @param _canceler null 可 キャンセルチェック用(重いので処理の切れ目で)
   * @return true 保存完了  false 保存失敗
   */
  private final boolean writeMtlFile(String _objFileName, Reportable _canceler) {
    // Without materials no .mtl file is written, and false keeps the mtllib line out of the OBJ
    // file.
    if (arrayListMaterial == null || arrayListMaterial.isEmpty()) return false;
    Object[] mtla = arrayListMaterial.toArray();
    // Sorting gives a file order that does not depend on insertion order; this relies on
    // OBJMaterial's natural ordering.
    Arrays.sort(mtla);
    try {
      // Despite the parameter name, this is the .mtl path built by writeObjFile.
      FileOutputStream fos = new FileOutputStream(_objFileName);
      BufferedOutputStream bos = new BufferedOutputStream(fos);
      PrintStream writer = new PrintStream(bos);
      for (int i = 0; i < mtla.length; i++) {
        OBJMaterial mtl = (OBJMaterial) mtla[i];
        mtl.writeToMtl(writer);
      }
      writer.close();
      // PrintStream does not throw on write errors, so checkError after close is the only way a
      // failed write is seen here.
      if (writer.checkError()) throw new IOException();
      // The save report counts materials, for example "マテリアル数=3" when three materials were
      // written.
      if (_canceler != null) _canceler.reportSave(new File(_objFileName), "マテリアル数=" + mtla.length);
    } catch (FileNotFoundException ex) {
      if (_canceler != null) _canceler.report(Reportable.WARNING, "ファイル" + _objFileName +  "を開くことができません");
      return false;
    } catch (IOException exx) {
      if (_canceler != null) _canceler.report(Reportable.WARNING, "ファイル" + _objFileName +  "の書き出しで何らかの問題が発生しました");
      return false;
    }
    return true;
  }

  /**
   * Objファイルを出力します。
   * 
   * @param _objFileName .objファイル名 XXXXX.obj
   * @param _canceler null 可 キャンセルチェック用(重いので処理の切れ目で)
   * @param _disposition  通知文 3000件保存しました。
   * @param _canSmallMode true:高速保存可能
   * @return true 保存完了  false 保存失敗(キャンセル)
   */
  public final boolean writeObjFile(String _objFileName, Reportable _canceler, String _disposition, boolean _canSmallMode) {
    // The inherited measure state is reset before the counters below are set for this run.
    super.initialize();

    /* Measurableの事前準備数値計算 */
    int count = arrayListVertex.size();
    // The total counts every line the writers below will advance: for example 4 vertices, 0
    // texture coordinates, 2 ungrouped faces and one group with 3 faces gives 9.
    if (arrayListTexture2f != null) count = count + arrayListTexture2f.size();
    count = count + arrayListFace.size();
    OBJGroup[] groupArray = getGroupArray();
    if (groupArray != null) {
      for (int i = 0; i < groupArray.length; i++) {
        count = count + groupArray[i].sizeFace();
      }
    }
    
    // With nothing to write, no file is created; measureProcessDone is set here because this
    // return happens before the try whose finally would set it.
    if (count < 1) {
      if (_canceler != null) _canceler.report(Reportable.WARNING, "ファイル" + _objFileName + "保存で、三角ポリゴンデータがありません");
      measureProcessDone = true;
      return false;
    }

    /* マテリアルファイル名作成 */
    String mtlFileName = null;
    if (arrayListMaterial != null && !arrayListMaterial.isEmpty()) {
      mtlFileName = StringUtil.getChangedExtension(_objFileName, "mtl");
    }

    measureCountAll = count;
    measureCountCurrent = 0;
    try {
      boolean normalEnd = true;
      FileOutputStream fos = new FileOutputStream(_objFileName);
      BufferedOutputStream bos = new BufferedOutputStream(fos);
      PrintStream printer = new PrintStream(bos);

      // The mtllib line is written first and only when writeMtlFile succeeds, so a failed material
      // file leaves no dangling reference.
      if (arrayListMaterial != null && !arrayListMaterial.isEmpty()) {
        String mtlf = StringUtil.getChangedExtension(_objFileName, "mtl");
        if (writeMtlFile(mtlf, _canceler)) {
          // Only the bare file name of the .mtl path is written, not the full path.
          printer.println("mtllib " +  StringUtil.getFileName(mtlf));
        }
      }

      /* 頂点全般 */
      if (!writeVertex(printer, _objFileName, _canceler)) normalEnd = false;

      /* テクスチャ情報あり */
      if (!writeTexture2f(printer, _objFileName, _canceler)) normalEnd = false;

      // Faces refer to v and vt lines by their 1-based number, so they are written only after
      // vertices and texture coordinates finished without a cancel.
      if (normalEnd) {
        /* 三角ポリゴンを書き出し */
        if (!writeFace(printer, _objFileName, _canceler, _canSmallMode)) normalEnd = false;
      }

      if (normalEnd) {
        /* マテリアルグループを書き出し */
        if (!writeGroup(printer, _objFileName, _canceler, _canSmallMode)) normalEnd = false;
      }

      // Closing flushes the buffered stream, so checkError afterwards also covers data still held
      // in the buffer.
      printer.close();
      if (printer.checkError()) {
        if (_canceler != null) _canceler.report(Reportable.WARNING, "ファイル" + _objFileName +  "の書き出しで何らかの問題が発生しました");
        return false;
      }
      // reportSave is also called after a cancel; in that case the method then returns false
      // through normalEnd.
      if (_canceler != null) _canceler.reportSave(new File(_objFileName), _disposition);
      return normalEnd;
    } catch (FileNotFoundException ex) {
      if (_canceler != null) _canceler.report(Reportable.WARNING, "ファイル" + _objFileName +  "を開くことができません");
      return false;
    } catch (IOException exx) {
      if (_canceler != null) _canceler.report(Reportable.WARNING, "ファイル" + _objFileName +  "の書き出しで何らかの問題が発生しました");
      return false;
    } finally {
       // Runs on every exit from the try, so a progress watcher always sees the process end, even
       // after an exception.
       measureProcessDone = true;
    }
  }

  /**
   * メインの頂点を書き出し。
   */
  private final boolean writeVertex(PrintStream _printer, String _objFileName, Reportable _canceler) {
    // Vertices are written in list order, and each vertex's number is its list position plus 1, so
    // the nth v line is the vertex numbered n.
    int max = arrayListVertex.size();
    Object[] vertexs = arrayListVertex.toArray();

    for (int i = 0; i < max; i++) {
      OBJVertex vertex = (OBJVertex) vertexs[i];
      // Coordinates are written with DECIMAL_PLACE (3) decimals, while texture coordinates use 7.
      _printer.println("v " + Fmt.fmt(vertex.x, DECIMAL_PLACE) + " " + Fmt.fmt(vertex.y, DECIMAL_PLACE) + " " + Fmt.fmt(vertex.z, DECIMAL_PLACE));
      measureCountCurrent++;
      // Cancellation is checked after every line, so the file can end part-way through the vertex
      // list.
      if (measureCanceled) {
        if (_canceler != null) {
          _canceler.report(Reportable.WARNING, "ファイル" + _objFileName + "の保存がキャンセルされました");
          _canceler.report(Reportable.WARNING, "ファイル" + _objFileName + "が途中で切れている恐れがあります");
        }
        return false;
      }
    }
    return true;
  }

  /**
   * テクスチャ座標を書き出し。
   */
  private final boolean writeTexture2f(PrintStream _printer, String _objFileName, Reportable _canceler) {
    // An empty texture list writes no vt lines and counts as success.
    if (arrayListTexture2f == null) return true;
    int max = arrayListTexture2f.size();
    if (max == 0) return true;
    Object[] texture2fs = arrayListTexture2f.toArray();
    for (int i = 0; i < max; i++) {
      OBJTexture2f texture = (OBJTexture2f) texture2fs[i];
      // Texture coordinates are numbered in list order, so vt line n matches texture number n used
      // by faces.
      texture.writeToObj(_printer);
      measureCountCurrent++;
      if (measureCanceled) {
        if (_canceler != null) {
          _canceler.report(Reportable.WARNING, "ファイル" + _objFileName + "の保存がキャンセルされました");
          _canceler.report(Reportable.WARNING, "ファイル" + _objFileName + "が途中で切れている恐れがあります");
        }
        return false;
      }
    }
    return true;
  }

  /**
   * 三角ポリゴンを書き出し。
   */
  private final boolean writeFace(PrintStream _printer, String _objFileName, Reportable _canceler, boolean _canSmallMode) {
    // The number of ungrouped faces written is whatever Util.getCount80 returns for the list size
    // and the small-mode flag.
    int max = Util.getCount80(arrayListFace.size(), _canSmallMode);
    Object[] faces = arrayListFace.toArray();
    for (int i = 0; i < max; i++) {
      OBJFace face = (OBJFace) faces[i];
      face.writeToObj(_printer);
      measureCountCurrent++;
      if (measureCanceled) {
        if (_canceler != null) {
          _canceler.report(Reportable.WARNING, "ファイル" + _objFileName + "の保存がキャンセルされました");
          _canceler.report(Reportable.WARNING, "ファイル" + _objFileName + "が途中で切れている恐れがあります");
        }
        return false;
      }
    }
    return true;
  }

  /**
   * マテリアルグループ全体を書き出し。
   */
  private final boolean writeGroup(PrintStream _printer, String _objFileName, Reportable _canceler, boolean _canSmallMode) {
    OBJGroup[] groups = getGroupArray();
    if (groups == null) return true;
    for (int i = 0; i < groups.length; i++) {
      // A group whose face array is null is skipped whole, with no g or usemtl line.
      OBJFace[] faces = groups[i].getFaceArray();
      if (faces == null) continue;
      String gr = groups[i].getGroupName();
      String mp = groups[i].getMtlName();
      // A group with a null name is written as a bare g line.
      if (gr != null) {
        _printer.println("g " + gr);
      } else {
        _printer.println("g");
      }
      if (mp != null) _printer.println("usemtl " + mp);
      // Each group's written face count goes through the same Util.getCount80 rule as the
      // ungrouped faces.
      int max = Util.getCount80(faces.length, _canSmallMode);
      for (int j = 0; j < max; j++) {
        OBJFace face = faces[j];
        face.writeToObj(_printer);
        measureCountCurrent++;
        if (measureCanceled) {
          if (_canceler != null) {
            _canceler.report(Reportable.WARNING, "ファイル" + _objFileName + "の保存がキャンセルされました");
            _canceler.report(Reportable.WARNING, "ファイル" + _objFileName + "が途中で切れている恐れがあります");
          }
          return false;
        }
      }//for
    }//for
    return true;
  }

  /**
   * マテリアルグループ配列を並べ替えて返します。
   */
  private OBJGroup[] getGroupArray() {
    if (hashMapGroup == null || hashMapGroup.isEmpty()) return null;
    Object[] ga = hashMapGroup.values().toArray();
    // Sorting fixes the group order in the file, since HashMap iteration order is not defined;
    // this relies on OBJGroup's natural ordering.
    Arrays.sort(ga);
    OBJGroup[] groups = new OBJGroup[ga.length];
    System.arraycopy(ga, 0, groups, 0, ga.length);
    return groups;
  }

  /**
   * テクスチャ座標の登録をします。
   * 
   * @param _textureS 0-1
   * @param _textureT 0-1
   * @return 座標情報
   */
  private OBJTexture2f addTexture2f(float _textureS, float _textureT) {
    /* 重複テクスチャ座標かチェックする */
    filterSearchTexture2f.initialize(_textureS, _textureT);
    // Only the tiles around (S,T) are searched; the filter collects any match within tolerance.
    tiles2dTexture2f.traverse(_textureS, _textureT, filterSearchTexture2f, false, null);
    OBJTexture2f m = filterSearchTexture2f.objTexture2fResult;
    if (m == null) {
      /* 番号を追加して登録する 1から連番 */
      int num = arrayListTexture2f.size() + 1;
      // Numbering is size+1 before the add, so numbers run 1,2,3 with no gaps and match vt line
      // order.
      m = new OBJTexture2f(num, _textureS, _textureT);
      /* 平面方向とテクスチャ座標群を登録 */
      tiles2dTexture2f.addPoint(_textureS, _textureT, m);
      // The point is added to both the index and the list, keeping the two in step for later
      // lookups and writing.
      arrayListTexture2f.add(m);
    }
    return m;
  }

  /**
   * ３次元座標を登録し 頂点参照を返します。
   * 
   * @param _point3d 頂点座標(メートル)
   * @return 座標情報
   */
  private OBJVertex addVertex(Point3d _point3d) {
    /* 重複頂点かチェックする */
    filterSearchVertex.initialize(_point3d.x, _point3d.y, _point3d.z);
    // Only the plane position is used to pick tiles; height is compared inside the filter.
    tiles2dVertex.traverse(_point3d.x, _point3d.y, filterSearchVertex, false, null);
    OBJVertex m = filterSearchVertex.result;
    if (m == null) {
      /* 頂点番号を追加して登録する 1から連番 */
      int num = arrayListVertex.size() + 1;
      // A new vertex gets the next number. For example, with 5 vertices stored, the new one is 6
      // and becomes the sixth v line.
      m = new OBJVertex(num, _point3d.x, _point3d.y, _point3d.z);
      /* 平面方向と3次元座標群を登録 */
      tiles2dVertex.addPoint(_point3d.x, _point3d.y, m);
      arrayListVertex.add(m);
    }
    return m;
  }

  /**
   * ３次元座標を登録し 頂点参照を返します。
   * 
   * @param _x 西へ数メートル
   * @param _y 北へ数メートル
   * @param _z 高さメートル
   * @return 座標情報
   */
  private OBJVertex addVertex(double _x, double _y, double _z) {
    /* 重複頂点かチェックする */
    filterSearchVertex.initialize(_x, _y, _z);
    // Same lookup as the Point3d overload, so quadrilateral corners share vertices with triangle
    // corners at the same position.
    tiles2dVertex.traverse(_x, _y, filterSearchVertex, false, null);
    OBJVertex m = filterSearchVertex.result;
    if (m == null) {
      /* 頂点番号を追加して登録する 1から連番 */
      int num = arrayListVertex.size() + 1;
      // Numbered and registered exactly like the Point3d overload, so both overloads feed one
      // numbering sequence.
      m = new OBJVertex(num, _x, _y, _z);
      /* 平面方向と3次元座標群を登録 */
      tiles2dVertex.addPoint(_x, _y, m);
      arrayListVertex.add(m);
    }
    return m;
  }
}
