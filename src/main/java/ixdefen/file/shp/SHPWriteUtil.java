/*
 * Turns in-memory shape records (an SHPData and its DBFData attributes) into SHP and DBF files
 * through SHPWriter. Each full writeShpPoly, writeShpPoint and writeShpMultiPoint2D method runs
 * the same steps. It checks the shape type code and fetches the live records, builds a bounding
 * box from their non-deleted elements, and maps DBF field type letters to the writer's numeric
 * codes. It then sizes an SHPWriter with that box and the record count, feeds it one shape per
 * record with an optional running sequence number, and finally asks the writer to produce the
 * files. writeShpFile dispatches to these by shape type, while the vertical-line, tile, triangle,
 * point and polyline builders first assemble a one-field SHPData from plain geometry and then take
 * the same path. The shorter overloads only fill in null for the file type or the description.
 */
package ixdefen.file.shp;

import java.io.File;

import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Rect4d;
import ixdefen.geometry.TriPoint;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

//-----------------------------------
// ＳＨＰファイルの書き込み
//-----------------------------------
public class SHPWriteUtil {
  /** 長さゼロのパートをポリラインに追加しないかどうか */
  private static final boolean SKIP_ZERO_LENGTH_PART = false;

  /**
   * Forwards with a null description; fileShare is handed on unchanged as the writer option.
   */
  public static final boolean writeShpPoly(String shpPathName, SHPData shpData,
      int fileShare, int seqFldPos, boolean iFlagToNum, Reportable reportable, boolean binPnt) {
    return writeShpPoly(shpPathName, shpData, fileShare, seqFldPos, iFlagToNum,
        reportable, null, binPnt);
  }

  /**
   * Forwards with a null fileType.
   */
  public static final boolean writeShpPoly(String shpPathName, SHPData shpData,
      int fileShare, int seqFldPos, boolean iFlagToNum, Reportable reportable, String desc, boolean binPnt) {
    return writeShpPoly(shpPathName, shpData, fileShare, seqFldPos, iFlagToNum, null,
       reportable, desc, binPnt);
  }

  /** ポリゴンまたはポリラインのデータをＳＨＰファイルとＤＢＦファイルに保存する
   *
   * @param shpPathName ＳＨＰファイルのパス
   * @param shpData データクラス
   * @param option SHPWriterに渡すオプション
   * @param seqFldPos 連番を書き込むフィールドの位置 (負の場合は書き込まない)
   * @param iFlagToNum IFLAG列を数値型にする場合はtrue
   * @param reportable メッセージの出力先 (nullの場合は出力しない)
   * @return 保存に成功した場合はtrue
   */
  public static final boolean writeShpPoly(String shpPathName, SHPData shpData,
      int option, int seqFldPos, boolean iFlagToNum, String fileType, Reportable reportable, String desc, boolean binPnt) {

    // The shape type is classified by two separate switches. This one picks line or ring output
    // for the writer: 3, 13 and 23 are written as polylines, and 5, 15 and 25 as polygons. Any
    // other code is logged and rejected before any file is touched.
    boolean polyline = false;
    switch (shpData.getShapeType()) {
    case 3: // ポリライン
    case 13:
    case 23:
      polyline = true;
      break;
    case 5: // ポリゴン
    case 15:
    case 25:
      polyline = false;
      break;
    default:
      ErrorLog.println("SHPWriteUtil::writeShpPoly shapeType=" + shpData.getShapeType());
      return false;
    }
    boolean zCoord = false;
    // Only 13 and 15 carry Z here, so 23 and 25 take the 2D box and the 2D polyline path. A type
    // that passed the first switch can never reach this default.
    switch (shpData.getShapeType()) {
    case 3:
    case 5:
      zCoord = false;
      break;
    case 13: // Z座標付き
    case 15:
      zCoord = true;
      break;
    case 23:
    case 25:
      zCoord = false;
      break;
    default:
      ErrorLog.println("SHPWriteUtil::writeShpPoly shapeType=" + shpData.getShapeType());
      return false;
    }
    // The code allows a null result: every later use is guarded, so a null array still produces
    // files, with a zero box and no shapes.
    SHPRecord[] shpRecord = shpData.getRecordArrayAlive(); // 削除フラグが0のデータだけ取得
    DBFData dbfData = shpData.getDbfData();
    // Attributes are required. Without a DBFData the method warns (when reportable is set) and
    // returns false before any writer is created.
    if (dbfData == null) {
      if (reportable != null) {
        reportable.report(Reportable.WARNING, "属性データがありません");
      }
      return false;
    }

    // 外接矩形をデータから取得
    Rect2d rect2d = null;
    Rect3d rect3d = null;
    if (shpRecord != null) {
      if (zCoord) {
        // 外接矩形をデータから取得
        rect3d = getBoundingBox3d(shpRecord);
        // Only the XY extent has to be valid for the Z box, so a box whose Z range was never
        // widened is still kept. An invalid box falls back to the zero box further down.
        if (rect3d != null && rect3d.isValidXY() == false) {
          rect3d = null;
        }
      } else {
        // 外接矩形をデータから取得
        rect2d = getBoundingBox2d(shpRecord);
        // A null box, returned when an element is neither a polyline nor a point, is handled the
        // same way as an invalid one.
        if (rect2d != null && rect2d.isValid() == false) {
          rect2d = null;
        }
      }
    }
    // DBFWriterで保存するための準備
    int[] fieldType = getFieldType(dbfData); // 字段类型
    // A null result means getFieldType met a letter other than C, N, F, D or L. Nothing has been
    // written yet at this point.
    if (fieldType == null) {
      if (reportable != null) {
        reportable.report(Reportable.WARNING, "まだ対応していないタイプの属性がありました");
      }
      return false;
    }
    // These arrays go to SHPWriter unchanged. fieldName must be at least as long as fieldType,
    // because the IFLAG loop below reads both with the same index.
    String[] fieldName = dbfData.getFieldNames();
    int[] fieldLen = dbfData.getFieldLength();
    int[] decCnt = dbfData.getDecimalLength();
    int[] wrkAreaID = dbfData.getWorkAreaID();
    int[] mdxField = dbfData.getMdxField();

    // IFLAGを数値にする場合
    if (iFlagToNum) {
      // Builds a copy instead of editing in place, so the array from getFieldType stays as it was.
      // Every field named exactly IFLAG (case-sensitive compareTo) whose type is not 1 becomes 1,
      // with one REPORT message per changed field. Example: types [0, 0] for names [NAME, IFLAG]
      // become [0, 1].
      int[] newType = new int[fieldType.length];
      for (int idx = 0; idx < fieldType.length; ++idx) {
        newType[idx] = fieldType[idx];
        if (fieldName[idx].compareTo("IFLAG") == 0) {
          if (fieldType[idx] != 1) { // 数値型でない場合
            newType[idx] = 1;
            if (reportable != null) {
              reportable.report(Reportable.REPORT, "IFLAGの型を数値に変更しました");
            }
          }
        }
      }
      fieldType = newType;
    }

    // SHPWriterクラスのインスタンスを作成
    SHPWriter newShp = null;
    if (zCoord) {
      if (rect3d != null && shpRecord != null) {
        // The Z writer gets -1E64 for both M bounds, the same dummy M value that getBoundingBox4d
        // uses for polylines. The last argument is the live record count, which can exceed the
        // number of shapes actually added, because records without live elements are skipped.
        newShp = new SHPWriter(rect3d.minX, rect3d.minY,
            rect3d.minZ, -1E64,
            rect3d.maxX, rect3d.maxY, rect3d.maxZ, -1E64,
            fieldType, fieldName, fieldLen, decCnt, wrkAreaID, mdxField, option,
            shpRecord.length);
      } else {
        // Fallback when there are no records or no valid box: a zero Z box, dummy-free zero bounds
        // and an expected count of 0.
        newShp = new SHPWriter(0.0, 0.0, 0.0, 0.0,
            fieldType, fieldName, fieldLen, decCnt, wrkAreaID, mdxField, option,
            0);
      }
    } else {
      if (rect2d != null && shpRecord != null) {
        // The 2D writer is sized by the XY box and the live record count.
        newShp = new SHPWriter(rect2d.minX,
            rect2d.minY, rect2d.maxX, rect2d.maxY, fieldType, fieldName, fieldLen, decCnt,
            wrkAreaID, mdxField, option, shpRecord.length);
      } else {
        newShp = new SHPWriter(0, 0, 0, 0, fieldType,
            fieldName, fieldLen, decCnt, wrkAreaID, mdxField, option, 0);
      }
    }
    // Shapes are added only when records exist, but the writer is still asked to write, so empty
    // SHP and DBF files are produced.
    if (shpRecord != null) {
      // 形状データをＳＨＰライターに登録
      addPolyToWriter(shpRecord, fieldType, shpData, dbfData,
          seqFldPos, zCoord, newShp, reportable, binPnt);
    }
    // 形状ライターからＳＨＰファイルにエクスポートして形状とＤＢＦファイルを保存
    if (newShp.writeShpPoly(polyline, shpPathName, fileType, reportable, desc) == false) {
      return false;
    }
    return true;
  }

  //---------------------------------
  // ＳＨＰファイルの保存(ポイント)
  //---------------------------------
  /** ポイントデータをＳＨＰファイルとＤＢＦファイルに保存する
   *
   * @param shpPathName ＳＨＰファイルのパス
   * @param shpData データクラス
   * @param option SHPWriterに渡すオプション
   * @param seqFldPos 連番を書き込むフィールドの位置 (負の場合は書き込まない)
   * @param iFlagToNum IFLAG列を数値型にする場合はtrue
   * @param reportable メッセージの出力先 (nullの場合は出力しない)
   * @return 保存に成功した場合はtrue
   */
  public static final boolean writeShpPoint(String shpPathName, SHPData shpData,
      int option, int seqFldPos, boolean iFlagToNum, Reportable reportable, boolean binPnt) {
    // Forwards with a null description.
    return writeShpPoint(shpPathName, shpData, option, seqFldPos, iFlagToNum,
        reportable, null, binPnt);
  }

  public static final boolean writeShpPoint(String shpPathName, SHPData shpData,
      int option, int seqFldPos, boolean iFlagToNum, Reportable reportable, String desc, boolean binPnt) {
    // Forwards with a null fileType.
    return writeShpPoint(shpPathName, shpData, option, seqFldPos, iFlagToNum, null,
        reportable, desc, binPnt);
  }

  /** ポイントデータ(Z座標付きを含む)をＳＨＰファイルとＤＢＦファイルに保存する
   *
   * @param shpPathName ＳＨＰファイルのパス
   * @param shpData データクラス
   * @param option SHPWriterに渡すオプション
   * @param seqFldPos 連番を書き込むフィールドの位置 (負の場合は書き込まない)
   * @param iFlagToNum IFLAG列を数値型にする場合はtrue
   * @param reportable メッセージの出力先 (nullの場合は出力しない)
   * @return 保存に成功した場合はtrue
   */
  public static final boolean writeShpPoint(String shpPathName, SHPData shpData,
      int option, int seqFldPos, boolean iFlagToNum, String fileType, Reportable reportable, String desc,  boolean binPnt) {
    // Only plain points (1) and Z points (11) are accepted here. pointM is true for the 11 case,
    // which writes X, Y, Z and M.
    boolean pointM = false;
    switch (shpData.getShapeType()) {
    case 1: // ポイント
      pointM = false;
      break;
    case 11: // Z座標付きポイント
      pointM = true;
      break;
    default:
      ErrorLog.println("SHPWriteUtil::writeShpPoint shapeType=" + shpData.getShapeType());
      return false;
    }
    // As in writeShpPoly, a null array is tolerated and leads to empty output files.
    SHPRecord[] shpRecord = shpData.getRecordArrayAlive(); // 削除フラグが0のデータだけ取得
    DBFData dbfData = shpData.getDbfData();
    if (dbfData == null) {
      if (reportable != null) {
        reportable.report(Reportable.WARNING, "属性データがありません");
      }
      return false;
    }
    // 外接矩形をデータから取得
    Rect2d rect2d = null;
    Rect4d rect4d = null;
    if (shpRecord != null) {
      if (pointM) {
        // PointZ needs the X, Y and M ranges; Z may be all missing. A failed check is logged
        // through Chk and then treated like a missing box.
        rect4d = getBoundingBox4d(shpRecord);
        if (rect4d != null && rect4d.isValid() == false) {
          Chk.wrt("SHPWriteUtil::writeShpPoint rect4d is not valid");
          rect4d = null;
        }
      } else {
        // Plain points only need the XY box.
        rect2d = getBoundingBox2d(shpRecord);
        if (rect2d != null && rect2d.isValid() == false) {
          rect2d = null;
        }
      }
    }

    // DBFWriterで保存するための準備
    int[] fieldType = getFieldType(dbfData); // 字段类型
    if (fieldType == null) {
      if (reportable != null) {
        reportable.report(Reportable.WARNING, "まだ対応していないタイプの属性がありました");
      }
      return false;
    }
    String[] fieldName = dbfData.getFieldNames(); // 字段名称
    int[] fieldLen = dbfData.getFieldLength(); // 字段长度
    int[] decCnt = dbfData.getDecimalLength();
    int[] wrkAreaID = dbfData.getWorkAreaID();
    int[] mdxField = dbfData.getMdxField();

    // IFLAGを数値にする場合
    if (iFlagToNum) {
      // Same IFLAG retyping as in writeShpPoly and writeShpMultiPoint2D.
      int[] newType = new int[fieldType.length];
      for (int idx = 0; idx < fieldType.length; ++idx) {
        newType[idx] = fieldType[idx];
        if (fieldName[idx].compareTo("IFLAG") == 0) {
          if (fieldType[idx] != 1) { // 数値型でない場合
            newType[idx] = 1;
            if (reportable != null) {
              reportable.report(Reportable.REPORT, "IFLAGの型を数値に変更しました");
            }
          }
        }
      }
      fieldType = newType;
    }

    // SHPWriterクラスのインスタンスを作成
    SHPWriter newShp = null;
    if (pointM) {
      if (rect4d != null && shpRecord != null) {
        // A full XYZM box from getBoundingBox4d, whose M range comes from the points' own M
        // values.
        newShp = new SHPWriter(rect4d.minX, rect4d.minY, rect4d.minZ, rect4d.minM,
            rect4d.maxX, rect4d.maxY, rect4d.maxZ, rect4d.maxM, fieldType,
            fieldName, fieldLen, decCnt, wrkAreaID, mdxField, option, shpRecord.length);
      } else {
        // The fallback keeps the dummy -1E64 M bounds while X, Y and Z are zero.
        newShp = new SHPWriter(0.0, 0.0, 0.0, -1E64,
            0.0, 0.0, 0.0, -1E64, fieldType,
            fieldName, fieldLen, decCnt, wrkAreaID, mdxField, option, 0);
      }
    } else {
      if (rect2d != null && shpRecord != null) {
        newShp = new SHPWriter(rect2d.minX, rect2d.minY, rect2d.maxX,
            rect2d.maxY, fieldType, fieldName, fieldLen, decCnt, wrkAreaID, mdxField, option, shpRecord.length);
      } else {
        newShp = new SHPWriter(0, 0, 0, 0, fieldType, fieldName, fieldLen, decCnt, wrkAreaID, mdxField, option, 0);
      }
    }
    if (shpRecord != null) {
      // データを形状ライターに登録
      addPointToWriter(shpRecord, fieldType, dbfData, seqFldPos, pointM, newShp, reportable, binPnt);
    }
    // SHPWriterから形状をＳＨＰファイルにエクスポートして形状とＤＢＦファイル生成する
    if (newShp.writeShpPoint(shpPathName, fileType, reportable, desc) == false) {
      return false;
    }
    return true;
  }

  //---------------------------------
  // ＳＨＰファイルの保存(2次元)
  //---------------------------------
  /** マルチポイントデータを2次元でＳＨＰファイルとＤＢＦファイルに保存する
   *
   * @param shpPathName ＳＨＰファイルのパス
   * @param shpData データクラス
   * @param option SHPWriterに渡すオプション
   * @param seqFldPos 連番を書き込むフィールドの位置 (負の場合は書き込まない)
   * @param iFlagToNum IFLAG列を数値型にする場合はtrue
   * @param reportable メッセージの出力先 (nullの場合は出力しない)
   * @return 保存に成功した場合はtrue
   */
  public static final boolean writeShpMultiPoint2D(String shpPathName, SHPData shpData,
      int option, int seqFldPos, boolean iFlagToNum, Reportable reportable, boolean binPnt) {
      // Accepts the plain, Z and M multipoint codes, but the whole path is 2D: only X and Y of
      // each point reach the box and the writer.
      switch (shpData.getShapeType()) {
        case 8: // MULTI_POINT
        case 18: // MULTI_POINT_Z
        case 28: // MULTI_POINT_M
          break;
        default:
          ErrorLog.println("SHPWriteUtil::writeShpMultiPoint2D shapeType=" + shpData.getShapeType());
          return false;
      }
      SHPRecord[] shpRecord = shpData.getRecordArrayAlive(); // 削除フラグが0のデータだけ取得
      DBFData dbfData = shpData.getDbfData();
      if (dbfData == null) {
        if (reportable != null) {
          reportable.report(Reportable.WARNING, "属性データがありません");
        }
        return false;
      }
      // 外接矩形をデータから取得
      Rect2d rect2d = null;
      if (shpRecord != null) {
        // 外接矩形をデータから取得
        rect2d = getBoundingBox2d(shpRecord);
        // The box covers only XY, even for types 18 and 28.
        if (rect2d != null && rect2d.isValid() == false) {
          rect2d = null;
        }
      }
      // DBFWriterで保存するための準備
      int[] fieldType = getFieldType(dbfData); // 字段类型
      if (fieldType == null) {
        if (reportable != null) {
          reportable.report(Reportable.WARNING, "まだ対応していないタイプの属性がありました");
        }
        return false;
      }
      String[] fieldName = dbfData.getFieldNames();
      int[] fieldLen = dbfData.getFieldLength();
      int[] decCnt = dbfData.getDecimalLength();
      int[] wrkAreaID = dbfData.getWorkAreaID();
      int[] mdxField = dbfData.getMdxField();

      // IFLAGを数値にする場合
      if (iFlagToNum) {
        int[] newType = new int[fieldType.length];
        for (int idx = 0; idx < fieldType.length; ++idx) {
          newType[idx] = fieldType[idx];
          if (fieldName[idx].compareTo("IFLAG") == 0) {
            if (fieldType[idx] != 1) { // 数値型でない場合
              newType[idx] = 1;
              if (reportable != null) {
                reportable.report(Reportable.REPORT, "IFLAGの型を数値に変更しました");
              }
            }
          }
        }
        fieldType = newType;
      }

      // SHPWriterクラスのインスタンスを作成
      SHPWriter newShp = null;
      if (rect2d != null && shpRecord != null) {
        newShp = new SHPWriter(rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY,
           fieldType, fieldName, fieldLen, decCnt, wrkAreaID, mdxField, option, shpRecord.length);
      } else {
        newShp = new SHPWriter(0.0, 0.0, 0.0, 0.0, fieldType, fieldName, fieldLen,
            decCnt, wrkAreaID, mdxField, option, 0);
      }
      if (shpRecord != null) {
        // 形状データをＳＨＰライターに登録
        addMultiPointToWriter2D(shpRecord, fieldType, dbfData, seqFldPos, newShp, reportable, binPnt);
      }
      // 形状ライターからＳＨＰファイルにエクスポート
      if (newShp.writeShpMultiPoint(shpPathName, null, reportable) == false) {
        return false;
      }
      return true;
    }

  //--------------------------------------------
  // 内部処理
  //--------------------------------------------
  /**
   * ＤＢＦの属性タイプ文字をＤＢＦライターのタイプ数値に変換
   */
  private static int[] getFieldType(DBFData shpData) {
    // Maps each DBF type letter to the writer's numeric code: C to 0, N to 1, F to 2, D to 3 and L
    // to 4. The first unsupported letter is logged and null is returned for the whole array, so a
    // single bad field rejects the file. Example: letters C, N, D give [0, 1, 3].
    char[] fieldType = shpData.getFieldType();

    int[] dbfType = new int[fieldType.length];
    for (int fld = 0; fld < fieldType.length; ++fld) {
      switch (fieldType[fld]) {
      case 'C': // 文字列
        dbfType[fld] = 0;
        break;
      case 'N': // 数値
        dbfType[fld] = 1;
        break;
      case 'F': // 浮点数
        dbfType[fld] = 2;
        break;
      case 'D': // 日付
        dbfType[fld] = 3;
        break;
      case 'L': // 論理値
        dbfType[fld] = 4;
        break;
      default:
        ErrorLog.println("SHPWriteUtil::getFieldType not yet " + fieldType[fld]);
        return null;
      }
    }
    return dbfType;
  }

  /** 要素の外接矩形を取得し返す */
  private static final Rect2d getBoundingBox2d(SHPRecord[] shpRecord) {
    // Grows one box over every vertex of every non-deleted polyline and every non-deleted point in
    // all records given; Z and M are ignored. A record whose elements are all deleted adds
    // nothing. If nothing is added, the box stays as Rect2d starts, and callers check that state
    // with isValid.
    Rect2d rect = new Rect2d();
    for (int r = 0; r < shpRecord.length; ++r) {
      SHPElem[] elem = shpRecord[r].getShpElems();
      for (int el = 0; el < elem.length; ++el) {
        if (elem[el].isDeleted() == false) {
          if (elem[el] instanceof SHPPolyline) {
            SHPPolyline poly = (SHPPolyline) elem[el];
            Polyline3d pline = poly.getPolyline3d();
            rect.expand(pline.size(), pline.getX(), pline.getY());
          } else if (elem[el] instanceof SHPPoint) {
            SHPPoint polyp = (SHPPoint) elem[el];
            rect.expand(polyp.getCoordX(), polyp.getCoordY());
          } else {
            // Any other element subclass abandons the whole box, and callers then write with the
            // zero box.
            ErrorLog.println("SHPWriteUtil::getBoundingBox2d unknown object");
            return null;
          }
        }
      }
    }
    return rect;
  }

  /**
   * Same traversal as getBoundingBox2d, but the box also widens in Z; the trailing true is passed
   * to Rect3d.expand as given.
   */
  private static final Rect3d getBoundingBox3d(SHPRecord[] shpRecord) {
    Rect3d rect3d = new Rect3d();
    for (int r = 0; r < shpRecord.length; ++r) {
      SHPElem[] elem = shpRecord[r].getShpElems();
      for (int el = 0; el < elem.length; ++el) {
        if (elem[el].isDeleted() == false) {
          if (elem[el] instanceof SHPPolyline) {
            SHPPolyline poly = (SHPPolyline) elem[el];
            Polyline3d pline = poly.getPolyline3d();
            rect3d.expand(pline.size(), pline.getX(), pline.getY(), pline.getZ(), true);
          } else if (elem[el] instanceof SHPPoint) {
            SHPPoint polyp = (SHPPoint) elem[el];
            rect3d.expand(polyp.getCoordX(), polyp.getCoordY(), polyp.getCoordZ(), true);
          } else {
            ErrorLog.println("SHPWriteUtil::getBoundingBox3d unknown object");
            return null;
          }
        }
      }
    }
    return rect3d;
  }

  /** 要素の外接矩形を取得し返す */
  private static final Rect4d getBoundingBox4d(SHPRecord[] shpRecord) {
    // Widens X, Y, Z and M over the same elements. Points add their own M. After each polyline,
    // however, the M bounds are overwritten with the dummy -1E64, so M ranges widened by points
    // before a polyline do not survive it.
    Rect4d rect4d = new Rect4d();
    for (int r = 0; r < shpRecord.length; ++r) {
      SHPElem[] elem = shpRecord[r].getShpElems();
      for (int el = 0; el < elem.length; ++el) {
        if (elem[el].isDeleted() == false) {
          if (elem[el] instanceof SHPPolyline) {
            SHPPolyline poly = (SHPPolyline) elem[el];
            Polyline3d pline = poly.getPolyline3d();
            rect4d.expand(pline.size(), pline.getX(), pline.getY(), pline.getZ(), true);
            // ポリラインのＭ値はダミー値
            rect4d.minM = -1E64;
            rect4d.maxM = -1E64;
          } else if (elem[el] instanceof SHPPoint) {
            SHPPoint polyp = (SHPPoint) elem[el];
            rect4d.expand(polyp.getCoordX(), polyp.getCoordY(), polyp
                .getCoordZ(), polyp.getCoordM(), true);
          } else {
            ErrorLog.println("SHPWriteUtil::getBoundingBox4d unknown object");
            return null;
          }
        }
      }
    }
    return rect4d;
  }

  /** 各レコードの削除されていないポリラインをパーツとしてＳＨＰライターに追加する<br>
   * 長さゼロの縮退したパートがある場合は報告する
   * @param shpData 形状タイプの取得元
   * @param writer 追加先のＳＨＰファイルライター
   */
  private static final void addPolyToWriter(SHPRecord[] shpRecord, int[] fieldType, SHPData shpData,
      DBFData dbfData, int seqFldPos, boolean zCoord, SHPWriter writer,
      Reportable reportable, boolean binPnt) {

    // maxCount comes from Util.getCount80 with the record count and binPnt. It must not exceed
    // shpRecord.length, because records are indexed directly up to it.
    int maxCount = Util.getCount80(shpRecord.length, binPnt);
    // Only records that are actually added are counted, so the written numbers stay contiguous.
    // Example: live element counts [2, 0, 1] give sequence 1 to record 0 and 2 to record 2.
    int seqNo = 0;
    for (int rec = 0; rec < maxCount; ++rec) {
      SHPElem[] elem = shpRecord[rec].getShpElems();
      int lineCount = 0;
      for (int ln = 0; ln < elem.length; ++ln) {
        if (elem[ln].isDeleted() == false) {
          // The first pass counts live elements to size the part array. For every type except 13
          // it also reports parts whose points are all identical, giving the point count and the
          // first point, but those parts are still kept.
          switch (shpData.getShapeType()) {
          case 13: // 3d polyline
            lineCount++;
            break;
          default: // polygon/polyline
            // The cast requires every live element to be an SHPPolyline; a point element here
            // would throw ClassCastException.
            SHPPolyline poly = (SHPPolyline) elem[ln];
            if (poly.isSameXYZ()) {
              Point3d point3d = poly.getFirstPoint();
              if (reportable != null) {
                reportable.report(Reportable.ATTENTION, "長さゼロの縮退したパートがあります 点数=" + poly.getCount() + " " + Fmt.getCoord(point3d, false));
              }
            }
            lineCount++;
            break;
          }
        }
      }
      // Records without live elements produce no shape, no attribute row and no sequence number.
      if (lineCount == 0) {
        continue;
      }
      if (zCoord) { // 3D座標
        // Z parts are copied from each element's own count and X/Y/Z arrays. Both switch branches
        // do the same thing, so the shape type does not change the result.
        Polyline3d[] pline3 = new Polyline3d[lineCount];
        int polyCount = 0;
        for (int ln = 0; ln < elem.length; ++ln) {
          if (elem[ln].isDeleted() == false) {
            SHPPolyline poly = (SHPPolyline) elem[ln];
            switch (shpData.getShapeType()) {
            case 13: // 3d polyline
              pline3[polyCount] = new Polyline3d(poly.getCount(), poly.getX(), poly.getY(), poly.getZ());
              ++polyCount;
              break;
            default: // polygon/polyline
              pline3[polyCount] = new Polyline3d(poly.getCount(), poly.getX(), poly.getY(), poly.getZ());
              ++polyCount;
              break;
            }
          }
        }
        // The sequence number is written into the array returned by getFieldValues before that
        // array goes to the writer. When seqFldPos is non-negative, it must be a valid field
        // index.
        String[] fieldVal = shpRecord[rec].getFieldValues();
        ++seqNo;
        if (seqFldPos >= 0) {
          fieldVal[seqFldPos] = Integer.toString(seqNo);
        }
        // One call per record carries all of its live parts, so a multi-part record stays a single
        // shape.
        writer.addPoly(pline3, fieldVal); // 形状を配列で登録
      } else { // 2D座標
        // 2D output takes X and Y from getPolyline3d and drops Z; this is how types 3, 5, 23 and
        // 25 are written.
        Polyline2d[] pline2 = new Polyline2d[lineCount];
        int polyCount = 0;
        for (int ln = 0; ln < elem.length; ++ln) {
          if (elem[ln].isDeleted() == false) {
            SHPPolyline poly = (SHPPolyline) elem[ln];
            switch (shpData.getShapeType()) {
            case 13: // 3d polyline
              Polyline3d pline3d = poly.getPolyline3d();
              pline2[polyCount] = new Polyline2d(pline3d.size(), pline3d.getX(), pline3d.getY());
              ++polyCount;
              break;
            default: // polygon/polyline
              pline3d = poly.getPolyline3d();
              pline2[polyCount] = new Polyline2d(pline3d.size(), pline3d.getX(), pline3d.getY());
              ++polyCount;
              break;
            }
          }
        }
        String[] fieldVal = shpRecord[rec].getFieldValues();
        ++seqNo;
        if (seqFldPos >= 0) {
          fieldVal[seqFldPos] = Integer.toString(seqNo);
        }
        writer.addPoly(pline2, fieldVal); // 形状を配列で登録
      }
    }
  }

  /** 各レコードの先頭の削除されていない点要素をＳＨＰライターに追加する<br>
   * @param writer 追加先のＳＨＰファイルライター
   */
  private static final void addPointToWriter(SHPRecord[] shpRecord, int[] fieldType, DBFData dbfData,
      int seqFldPos, boolean pointM, SHPWriter writer,
      Reportable reportable, boolean binPnt) {
    // SHP Data -> Writer
    int maxCount = Util.getCount80(shpRecord.length, binPnt);
    // These are declared once, outside the loop. Every record that reaches the writer overwrites
    // all four from its first live point, since elemCount > 0 guarantees that such a point exists.
    double coordX = 0.0;
    double coordY = 0.0;
    double coordZ = 0.0;
    double coordM = -1E64;
    int seqNo = 0;
    for (int rec = 0; rec < maxCount; ++rec) {
      SHPElem[] elem = shpRecord[rec].getShpElems();

      // 削除されていない点の数を数える
      int elemCount = 0;
      for (int el = 0; el < elem.length; ++el) {
        if (elem[el].isDeleted() == false) {
          ++elemCount;
        }
      }
      if (elemCount == 0) {
        continue; // すべての点が削除フラグがあるのなら処理を次のレコードに移す
      }
      // Only the first non-deleted element of a record is written, and it must be an SHPPoint;
      // later live points in the same record are ignored.
      for (int el = 0; el < elem.length; ++el) { // 先頭の生きている点を取り出す
        if (elem[el].isDeleted() == false) {
          SHPPoint polyp = (SHPPoint) elem[el];
          coordX = polyp.getCoordX();
          coordY = polyp.getCoordY();
          coordZ = polyp.getCoordZ();
          coordM = polyp.getCoordM();
          break;
        }
      }
      String[] fieldVal = shpRecord[rec].getFieldValues();
      ++seqNo;
      if (seqFldPos >= 0) {
        fieldVal[seqFldPos] = Integer.toString(seqNo);
      }
      // Z points send X, Y, Z and M; plain points send only X and Y.
      if (pointM) {
        writer.addPoint(coordX, coordY, coordZ, coordM, fieldVal);
      } else {
        writer.addPoint(coordX, coordY, fieldVal);
      }
    }
  }

  /** 点要素を サイズＮのMultiPointとしてＳＨＰライターに追加する<br>
   * @param writer 追加先のＳＨＰファイルライター
   */
  private static final void addMultiPointToWriter2D(SHPRecord[] shpRecord, int[] fieldType, DBFData dbfData,
      int seqFldPos, SHPWriter writer, Reportable reportable, boolean binPnt) {

    // maxCount and seqNo behave as in addPolyToWriter, including the bound on maxCount and the
    // gap-free numbering.
    int maxCount = Util.getCount80(shpRecord.length, binPnt);
    int seqNo = 0;
    for (int rec = 0; rec < maxCount; ++rec) {
      SHPElem[] elem = shpRecord[rec].getShpElems();

      // 削除されていない点の数を数える
      int elemCount = 0;
      for (int el = 0; el < elem.length; ++el) {
        if (elem[el].isDeleted() == false) {
          ++elemCount;
        }
      }
      if (elemCount == 0) {
        continue; // すべての点が削除フラグがあるのなら処理を次のレコードに移す
      }
      // Sized to the live point count and then filled with X and Y only. Z and M are not carried,
      // even for the multipoint Z and M types.
      Polyline2d pline2d = new Polyline2d(elemCount);
      for (int el = 0; el < elem.length; ++el) {
        if (elem[el].isDeleted() == false) { // 削除されていない点のみMultiPoint構成点に加える
          SHPPoint polyp = (SHPPoint) elem[el];
          pline2d.add(polyp.getCoordX(), polyp.getCoordY());
        }
      }
      String[] fieldVal = shpRecord[rec].getFieldValues();
      ++seqNo;
      if (seqFldPos >= 0) {
        fieldVal[seqFldPos] = Integer.toString(seqNo);
      }
      // One multipoint shape per record, together with its attribute row.
      writer.addMultiPoint(pline2d, fieldVal);
    }
  }

  //================================================
  // 垂直線の作成
  //================================================
  /**
   * 垂直な線の集合をＳＨＰファイル(Z座標付きポリライン)に保存します<br>
   * 各線は点(x, y, z)から(x, y, z + w)までの2点からなり、
   * 属性DIFFにw値を書き込みます
   *
   * @param file 保存先ファイル (*.SHP)。
   * @param vertLinePoint4d 垂直な線情報の集合
   * @return 保存した場合は true 、点がない場合は false
   **/
  public static final boolean writeShpVertical(File file, Point4d[] vertLinePoint4d){
      // Null or empty input is logged and returns false before any SHPData is built.
      if(vertLinePoint4d == null || vertLinePoint4d.length == 0){
          ErrorLog.println("SHPWriteUtil::writeShpVertical null point4d");
          return false;
      }
      final int decimalLength = 3; //小数点以下の有効桁数
      // フィールド定義
      String[] fieldNames = new String[1];
      // The parallel arrays describe a single field. Decimal lengths, work area IDs and MDX flags
      // stay at Java's default of 0.
      char[] fieldTypes = new char[1];
      int[] fieldLengths = new int[1];
      int[] fieldDecimalLengths = new int[1];
      int[] fieldWorkAreaIDs = new int[1];
      int[] fieldMdxFields = new int[1];
      //フィールド数は１
      int fldIdx = 0;
      fieldNames[fldIdx] = "DIFF";
      // 属性フィールドのタイプ字段类型 (数値)
      fieldTypes[fldIdx] = 'N';
      // 属性フィールドの長さ
      fieldLengths[fldIdx] = 9;
      // With no reporter, the data builder and the writer run without messages.
      Reportable debugReport = null;
      // Type 13 sends the data down the Z polyline path of writeShpPoly. The file name and
      // absolute path both come from the File.
      SHPData shpData = new SHPData(13, file.getName(),
              file.getAbsolutePath(), fieldNames, fieldTypes, fieldLengths,
              fieldDecimalLengths, fieldWorkAreaIDs, fieldMdxFields, debugReport);
      //すべてのデータを追加
      for(int idx = 0; idx < vertLinePoint4d.length; ++idx){
          Polyline3d pline = new Polyline3d(2);
          // Example: (x, y, z, w) = (10, 20, 5, 2.5) becomes a two-vertex line from (10, 20, 5) to
          // (10, 20, 7.5), and w is written to DIFF with 3 decimals.
          pline.add(vertLinePoint4d[idx].x, vertLinePoint4d[idx].y, vertLinePoint4d[idx].z);
          pline.add(vertLinePoint4d[idx].x, vertLinePoint4d[idx].y, vertLinePoint4d[idx].z + vertLinePoint4d[idx].w);
          SHPRecord shpRec = shpData.createNewRecord();
          shpRec.setAttributeString(0, Fmt.fmt(vertLinePoint4d[idx].w, decimalLength));
          // The two true flags are passed to SHPPolyline as given; the element is attached to its
          // record, and the record is then added to the data set.
          SHPElem shpElem = new SHPPolyline(pline, true, true, shpRec);
          shpRec.addElement(shpElem);
          shpData.addRecord(shpRec);
      }
      // Sequence position -1 leaves the DIFF values as set. The write result is not inspected, so
      // the method returns true once the records have been handed over.
      writeShpPoly(shpData.getFullName(), shpData, 0, -1, false, debugReport, false);
      return true;
  }

  //================================================
  // 正方形タイルの作成
  //================================================
  /** 各点を中心とする一辺dxの正方形(5頂点)をＳＨＰファイル(Z座標付きポリゴン)に保存します<br>
  * 属性ALTITUDEに点のz値を書き込みます
  * @param file 保存先ファイル (*.SHP)
  * @param ptArray 正方形の中心点の集合(３次元）
  * @param dx 正方形の一辺の長さ
  * @return 保存した場合は true 、点がない場合は false
  */
  public static final boolean writeShpTile(File file, Point3d[] ptArray, double dx){
      // Null or empty input is logged and returns false before any SHPData is built.
      if(ptArray == null || ptArray.length == 0){
          ErrorLog.println("SHPWriteUtil::writeShpTile null point3d");
          return false;
      }

      // The same half-side is used on both axes, so every tile is square. Example: dx = 2 centred
      // at (10, 20, 5) gives corners (9, 19), (9, 21), (11, 21), (11, 19) and back to (9, 19), all
      // at z 5.
      final double mPx2 = dx / 2;    // X方向の一辺の半分
      final double mPy2 = mPx2;  // Y方向の一辺の半分

      // フィールド定義
      String[] fieldNames = new String[1];
      char[] fieldTypes = new char[1];
      int[] fieldLengths = new int[1];
      int[] fieldDecimalLengths = new int[1];
      int[] fieldWorkAreaIDs = new int[1];
      int[] fieldMdxFields = new int[1];
      //フィールド数は１
      int fldIdx = 0;
      String tileFldName = "ALTITUDE";
      fieldNames[fldIdx] = tileFldName;
      // 属性フィールドのタイプ字段类型 (数値)
      fieldTypes[fldIdx] = 'N';
      // 属性フィールドの長さ
      fieldLengths[fldIdx] = 10;
      Reportable debugReport = null;
      // Type 15 sends the squares down the Z polygon path of writeShpPoly.
      SHPData shpData = new SHPData(15, file.getName(),
              file.getAbsolutePath(), fieldNames, fieldTypes, fieldLengths,
              fieldDecimalLengths, fieldWorkAreaIDs, fieldMdxFields, debugReport);
      //すべてのデータを追加
      for(int cnt = 0; cnt < ptArray.length; ++cnt){

          // 正方形の頂点 (最初の点で閉じる)
          Polyline3d oneM = new Polyline3d(5);
          // The ring runs clockwise when y points up, and the fifth vertex repeats the first to
          // close it.
          oneM.add(ptArray[cnt].x - mPx2, ptArray[cnt].y - mPy2, ptArray[cnt].z);     //0
          oneM.add(ptArray[cnt].x - mPx2, ptArray[cnt].y + mPy2, ptArray[cnt].z);     //1
          oneM.add(ptArray[cnt].x + mPx2, ptArray[cnt].y + mPy2, ptArray[cnt].z);     //2
          oneM.add(ptArray[cnt].x + mPx2, ptArray[cnt].y - mPy2, ptArray[cnt].z);     //3
          oneM.add(ptArray[cnt].x - mPx2, ptArray[cnt].y - mPy2, ptArray[cnt].z);
          SHPRecord shpRec = shpData.createNewRecord();
          // ALTITUDE receives the centre's z with 3 decimals, in a numeric field 10 wide.
          shpRec.setAttributeString(0, Fmt.fmt(ptArray[cnt].z, 3));
          SHPElem shpElem = new SHPPolyline(oneM, true, true, shpRec);
          shpRec.addElement(shpElem);
          shpData.addRecord(shpRec);
      }
      // As in writeShpVertical, the write result is not inspected before returning true.
      writeShpPoly(shpData.getFullName(), shpData, 0, -1, false, debugReport, false);
      return true;
  }


  /**
   * TriPointのリストをＳＨＰファイル(Z座標付きポリゴン)に保存します。
   * <br>
   * 各三角形の頂点を逆順にしたポリゴンを作成し、属性ALTITUDEに中心点のz値を書き込みます
   *
   * @param file 保存先ファイル (*.SHP)。
   * @param ptArray 三角形要素のリスト
   * @return 保存した場合は true 、要素がない場合は false
   **/
  public static final boolean writeShpTriPoint(File file, TriPoint[] ptArray){
      // Null or empty input is logged and returns false before any SHPData is built.
      if(ptArray == null || ptArray.length == 0){
          ErrorLog.println("SHPWriteUtil::writeShpTriPoint null triPoint");
          return false;
      }

      // フィールド定義
      String[] fieldNames = new String[1];
      char[] fieldTypes = new char[1];
      int[] fieldLengths = new int[1];
      int[] fieldDecimalLengths = new int[1];
      int[] fieldWorkAreaIDs = new int[1];
      int[] fieldMdxFields = new int[1];
      //フィールド数は１
      int fldIdx = 0;
      String tileFldName = "ALTITUDE";
      fieldNames[fldIdx] = tileFldName;
      // 属性フィールドのタイプ字段类型 (数値)
      fieldTypes[fldIdx] = 'N';
      // 属性フィールドの長さ
      fieldLengths[fldIdx] = 10;
      Reportable debugReport = null;
      SHPData shpData = new SHPData(15, file.getName(),
              file.getAbsolutePath(), fieldNames, fieldTypes, fieldLengths,
              fieldDecimalLengths, fieldWorkAreaIDs, fieldMdxFields, debugReport);
      //すべてのデータを追加
      Point3d tempCenter = new Point3d();
      for(int cnt = 0; cnt < ptArray.length; ++cnt){
          SHPRecord shpRec = shpData.createNewRecord();
          ptArray[cnt].getCenter(tempCenter);
          // ALTITUDE gets the z of the triangle's centre with 3 decimals.
          shpRec.setAttributeString(0, Fmt.fmt(tempCenter.z, 3));
          Polyline3d oneM = ptArray[cnt].createPolyline3d();
          // The vertex order from createPolyline3d is reversed before it becomes the polygon ring.
          oneM.reverse();
          SHPElem shpElem = new SHPPolyline(oneM, true, true, shpRec);
          shpRec.addElement(shpElem);
          shpData.addRecord(shpRec);
      }
      // The data set is written as type 15 Z polygons; the write result is not inspected.
      writeShpPoly(shpData.getFullName(), shpData, 0, -1, false, debugReport, false);
      return true;
  }



  /**
   * Point3dのリストをＳＨＰファイルに保存します。
   * <br>
   * 属性フィールドには1から始まる連番を書き込みます
   *
   * @param file 保存先ファイル (*.SHP)。
   * @param vertLinePoint3d 点の集合
   * @param fldName 属性フィールド名
   * @param addM Z座標付きポイントとして保存する場合はtrue
   * @param bin 出力件数の算出 (Util.getCount80) に渡すフラグ
   * @param report ログ出力先
   * @return 保存した場合は true 、点がない場合は false
   **/
  public static final boolean writeShpPoint3d(File file, Point3d[] vertLinePoint3d, String fldName, boolean addM, boolean bin, Reportable report){
      // Null or empty input is logged and returns false before any SHPData is built.
      if(vertLinePoint3d == null || vertLinePoint3d.length == 0){
          ErrorLog.println("SHPWriteUtil::writeShpPoint3d null point3d");
          return false;
      }

      // 本関数独自のフィールド定義
      String[] fieldNames = new String[1];
      char[] fieldTypes = new char[1];
      int[] fieldLengths = new int[1];
      int[] fieldDecimalLengths = new int[1];
      int[] fieldWorkAreaIDs = new int[1];
      int[] fieldMdxFields = new int[1];
      //フィールド数は１
      int fldIdx = 0;
      fieldNames[fldIdx] = fldName;
      // 属性フィールドのタイプ (数値)
      fieldTypes[fldIdx] = 'N';
      // 属性フィールドの長さ
      fieldLengths[fldIdx] = 9;

      // addM selects type 11 (Z point) over type 1. Unlike the other builders here, this one
      // passes the caller's reporter into SHPData.
      SHPData shpData = new SHPData((addM) ? 11 : 1,
              file.getName(), file.getAbsolutePath(), fieldNames, fieldTypes, fieldLengths,
              fieldDecimalLengths, fieldWorkAreaIDs, fieldMdxFields, report);

      //すべてのデータを追加
      for(int idx = 0; idx < vertLinePoint3d.length; ++idx){

          //点のデータを設定し、shp用データとして 追加していく
          SHPRecord shpRec = shpData.createNewRecord();

          // The field is set by name with a 1-based index, so the third point gets 3.
          shpRec.setAttributeInt(fldName, idx + 1);
          // SHPRecordUtil.addPoint3d attaches the point's coordinates to the record.
          SHPRecordUtil.addPoint3d(shpRec, vertLinePoint3d[idx]);

          shpData.addRecord(shpRec);
      }
      // bin goes on to Util.getCount80 through the writer path; the returned result is not
      // checked.
      writeShpPoint(shpData.getFullName(), shpData, 0, -1, false, report, bin);
      // Whenever a reporter is given, the saved-file report is sent with the point count formatted
      // by Fmt.insertComma.
      if(report != null){
          String count = "ポイント数=" + Fmt.insertComma(vertLinePoint3d.length);
          report.reportSave(file, count);
      }
      return true;
  }

  //================================================
  // ＳＨＰファイルの保存 (作り済のSHPDataを保存)
  //================================================
  /** 作り済の SHPData を SHP ファイル (および DBF ファイル)に保存します。<br>
   * 形状タイプに応じて writeShpPoint, writeShpPoly, writeShpMultiPoint2D を呼び出します
   *
   * @param shpData 格納する SHP データ
   * @param file 格納先ファイル
   * @param report セーブ中のメッセージ書き出し用のレポート
   * @return 保存に成功した場合は true
   **/
  public static boolean writeShpFile(SHPData shpData, File file,
          Reportable report, String fileType, boolean bin){
      // Forwards with a null description.
      return writeShpFile(shpData, file, null, report, fileType, bin);
  }

  /**
   * SHP(DBF)ファイルを書き出します。
   * @param shpData 格納する SHP データ
   * @param file SHP出力先ファイル "*.SHP"
   * @param report　ログ出力先
   * @return 保存に成功した場合は true 、対応していない形状タイプまたは失敗の場合は false
   */
  public static boolean writeShpFile(SHPData shpData, File file,
      String description, Reportable report, String fileType, boolean bin) {
    // Shape codes are grouped into points (1, 11), polylines and polygons (3, 5, 13, 15, 23, 25)
    // and multipoints (8, 18, 28). All groups use writer option 3 and no sequence field.
    boolean result = false;
    String fName = file.getAbsolutePath();
    int shapeType = shpData.getShapeType();
    switch (shapeType) {
    case 1:
    case 11:
      result = SHPWriteUtil.writeShpPoint(fName, shpData, 3, -1, false, fileType, report, description, bin);
      break;
    case 3:
    case 5:
    case 13:
    case 15:
    case 23:
    case 25:
      result = SHPWriteUtil.writeShpPoly(fName, shpData, 3, -1, false, fileType, report, description, bin);
      break;
    case 8:
    case 18:
    case 28:
      // The multipoint path receives neither fileType nor description.
      result = SHPWriteUtil.writeShpMultiPoint2D(fName, shpData, 3, -1, false, report, bin);
      break;
    default:
      // Unknown codes are logged and return false without touching any file.
      ErrorLog.println("SHPWriteUtil::writeShpFile shapeType=" + shapeType);
      result = false;
      break;    // 予期しない形状タイプ
    }
    return result;
  }

  /**
   * 3D座標のpolyline集合をSHPファイルとして保存します<br>
   * @param zCoord ポリラインの要素の座標値にz値があるか
   * @param projectionType 正の場合はその値で投影情報ファイルも書き出す
   */
  public static final boolean writeShpPolyline(File file,
      Polyline3d[] pline, boolean zCoord, int projectionType,
      Reportable reportable, boolean binPnt) {

    // Null or empty input is logged and returns false before any SHPData is built.
    if (pline == null || pline.length == 0) {
      ErrorLog.println("SHPWriteUtil::writeShpPolyline null point3d");
      return false;
    }
    // フィールド定義
    String[] fieldNames = new String[1];
    char[] fieldTypes = new char[1];
    int[] fieldLengths = new int[1];
    int[] fieldDecimalLengths = new int[1];
    int[] fieldWorkAreaIDs = new int[1];
    int[] fieldMdxFields = new int[1];
    //フィールド数は１
    int fldIdx = 0;
    // Each polyline gets an ID from 1 upward in this single numeric field.
    fieldNames[fldIdx] = "ID";
    // 属性フィールドのタイプ字段类型 (数値)
    fieldTypes[fldIdx] = 'N';
    // 属性フィールドの長さ
    fieldLengths[fldIdx] = 9;

    // zCoord selects type 13 over type 3 and is also passed to each SHPPolyline.
    SHPData shpData = new SHPData((zCoord) ? 13
        : 3, file.getName(), file.getAbsolutePath(), fieldNames, fieldTypes, fieldLengths,
        fieldDecimalLengths, fieldWorkAreaIDs, fieldMdxFields, reportable);

    //すべてのデータを追加
    for (int idx = 0; idx < pline.length; ++idx) {
      //ポリラインのデータを設定し、shp用データとして 追加していく
      SHPRecord shpRec = shpData.createNewRecord();
      shpRec.setAttributeInt(0, idx + 1);
      SHPElem shpElem = new SHPPolyline(pline[idx], zCoord, true, shpRec);
      shpRec.addElement(shpElem);
      shpData.addRecord(shpRec);
    }
    // SHP, DBFファイルの書き出し
    String comment = "ポリライン数=" + pline.length;
    // The data set goes through writeShpFile, which routes types 3 and 13 to writeShpPoly.
    boolean result = writeShpFile(shpData, file, reportable, comment, binPnt);
    // A projection file is written beside the SHP only after a successful write, and only when
    // projectionType is positive.
    if (result) {    // 投影情報ファイルの書き出し
      if (projectionType > 0) {
        PRJWriter.writePrjFile(shpData.getFullName(), projectionType,  reportable);
      }
    }
    return true;
  }

}
