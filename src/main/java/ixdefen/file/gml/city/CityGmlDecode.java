/*
 * Turns DOM elements of CityGML geometry (MultiPoint, MultiCurve, MultiSurface, Solid, Polygon and
 * TIN Triangle) into the program's point, polyline, polygon and triangle objects. Coordinates are
 * read by processPoint, processPosList or the TIN readers, which split whitespace-separated text
 * and take the second value as x and the first as y. When isXY is true, each pair is converted
 * with BL2XY.calcXYDegree and the result is read from that class's static fields. Polygon builders
 * pair the first usable exterior ring with its interior rings and attach gml:id values through a
 * CityGmlDataSet temporary. When a pathTri list is given, they also append the triangles built by
 * PolygonOutsideUtil.createVerticalTriPoint. Problems are reported through ErrorLog or Chk, and
 * methods return null rather than an empty array when nothing usable is found.
 */
package ixdefen.file.gml.city;

import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.PolygonInside;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Polyline3sUtil;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.w3c.dom.Element;

/**
 * Description: GML 関連の decode 処理.
 * 座標値を必要に応じて XY 平面直角座標系に変換してオブジェクトを生成する。
 */
public class CityGmlDecode {


  /**
   * 多地点(MultiPoint)形状
   * @param parent  親要素
   * @param isXY  値の格納形式 true:X Y false:B L
   * @param blCoord  BL2XY.calcXYDegree に渡す座標系
   * @return
   */
  public static Point3s[] processMultiPoint(Element parent, boolean isXY, int blCoord) {
    // Collects points from every Point under every MultiPoint found below parent. Points that
    // processPoint rejects are skipped, so one bad Point does not discard the rest, and the result
    // is null when none survive.
    Element[] elementMultiPoint = XMLUtil.getElementByLocalName(parent, "MultiPoint");
    if (elementMultiPoint == null) {
      return null;
    }
    ArrayList<Point3s> arrayListPoint3s = new ArrayList<Point3s>();
    for (int ii = 0; ii < elementMultiPoint.length; ii++) {
      Element[] elementPoint = XMLUtil.getElementByLocalName(elementMultiPoint[ii], "Point");
      if (elementPoint == null) {
        continue;
      }
      for (int jj = 0; jj < elementPoint.length; jj++) {
        Point3s point3s = processPoint(elementPoint[jj], isXY, blCoord);
        if (point3s == null) {
          continue;
        }
        arrayListPoint3s.add(point3s);
      }
    }
    if (arrayListPoint3s.isEmpty()) {
      return null;
    }
    return Point3sUtil.systemArraycopy(arrayListPoint3s);
  }//processMultiPoint()


  /**
   * Point計測点の取得
   * @param parent  親要素
   * @param isXY  値の格納形式 true:X Y false:B L
   * @param blCoord  BL2XY.calcXYDegree に渡す座標系
   * @return
   */
  public static Point3s processPoint(Element parent, boolean isXY, int blCoord) {
    String id = parent.getAttribute("gml:id");
    // DOM getAttribute returns an empty string for a missing attribute, so an empty id is turned
    // into null to mean the point carries no gml:id.
    if (id != null && id.length() == 0) {
        id = null;
    }
    Element[] elementPos = XMLUtil.getElementByLocalName(parent, "pos");
    if (elementPos == null) {
      return null;
    }
    // Only the first pos element is read; a count other than one is logged and the extra elements
    // are ignored.
    if (elementPos.length != 1) {
      ErrorLog.println("CityGmlDecode::processPoint elementPos.length = " + elementPos.length);
    }
    //2次元で数地は 経度、緯度、標高(改行)
    String[] string1 = StringUtil.parseSpaceToStrinng(XMLUtil.getTextString(elementPos[0]));
    if (string1 == null) {
      ErrorLog.println("CityGmlDecode::processPoint string1 is null");
      return null;
    }
    // An srsDimension other than 2 or 3 is logged and treated as 3. A two-value pos with a bad
    // srsDimension therefore fails the length check below and gives null.
    int dimension = 3;  //次元数(2 or 3)
    //2次元点の時は srsDimension="2" あり。次元数が書かれてない時は3次元である。
    String dimensionString = XMLUtil.getAttributeStringByName(elementPos[0], "srsDimension");
    if (dimensionString != null) {
      dimension = StringUtil.parseInt(dimensionString);
      switch (dimension) {
      case 2:
      case 3:
        break;
      default:
        ErrorLog.println("CityGmlDecode::processPoint dimension = " + dimension);
        dimension = 3;
        break;
      }
    }
    // A pos with fewer values than the dimension gives no point.
    if (string1.length < dimension) {
      ErrorLog.println("CityGmlDecode::processPoint string1.length = " + string1.length);
      return null;
    }
    //coord
    //L=経度(東経)=Y
    //B=緯度(北緯)=X   左辺をXYで呼ぶ
    double y = StringUtil.parseDouble(string1[0]); //L
    // The first value is stored as y and the second as x. For example, text "139.7 35.6 40.0"
    // gives y=139.7, x=35.6 and z=40.0. Values past the dimension are ignored.
    double x = StringUtil.parseDouble(string1[1]); //B
    double z;
    if (dimension == 3) {
      z = StringUtil.parseDouble(string1[2]); //Z
    } else {
      // A 2D pos has no height value, so z is set to -999.0 instead of a parsed number.
      z = -999.0;
    }
    Point3s point3s;
    if (isXY) {
      // calcXYDegree is passed x, the second value, first. On true the converted pair is read from
      // BL2XY's static fields coordinateX and coordinateY, so they must be read right after this
      // call and before any other conversion. On false the point is dropped.
      if (BL2XY.calcXYDegree(x, y, blCoord)) {
        double xx = BL2XY.coordinateX;
        double yy = BL2XY.coordinateY;
        point3s = new Point3s(xx, yy, z, id);
      } else {
        ErrorLog.println("CityGmlDecode::processPoint fail get XY");
        return null;
      }
    } else {
      // Without conversion the values are kept as parsed, with x still being the second value of
      // the pos text.
      point3s = new Point3s(x, y, z, id);
    }
    return point3s;
  }//processPoint()


  /**
   * Reads every LineString under every MultiCurve below parent and decodes each one through
   * processPosList. The LineString itself is passed, so its gml:id becomes the polyline's id.
   * Curves that fail to decode are skipped, and null is returned when none remain.
   */
  public static Polyline3s[] processMultiCurve(Element parent, boolean isXY, int blCoord) {
    Element[] elementMulti = XMLUtil.getElementByLocalName(parent, "MultiCurve");
    if (elementMulti == null) {
      return null;
    }
    ArrayList<Polyline3s> arrayList = new ArrayList<Polyline3s>();
    for (int ii = 0; ii < elementMulti.length; ii++) {
      Element[] elementCurve = XMLUtil.getElementByLocalName(elementMulti[ii], "LineString");
      if (elementCurve == null) {
        continue;
      }
      for (int jj = 0; jj < elementCurve.length; jj++) {
        Polyline3s polyline3s = processPosList(elementCurve[jj], isXY, blCoord);
        if (polyline3s == null) {
          continue;
        }
        arrayList.add(polyline3s);
      }
    }
    if (arrayList.isEmpty()) {
      return null;
    }
    return Polyline3sUtil.systemArraycopy(arrayList);
  }//processMultiCurve()


  /**
   * 線(LineString)計測点の取得（地物、道路中心線等）
   * @param parent  親要素
   * @param isXY  値の格納形式 true:X Y false:B L
   * @param blCoord  BL2XY.calcXYDegree に渡す座標系
   * @return
   */
 static Polyline3s processLineString(Element parent, boolean isXY, int blCoord) {
    // Only the first LineString below parent is decoded, and a count other than one is just
    // logged. Its coordinates and gml:id come from processPosList on that element.
    Element[] elementLineString = XMLUtil.getElementByLocalName(parent, "LineString");
    if (elementLineString == null) {
      ErrorLog.println("CityGmlDecode::processLineString null elementLineString");
      return null;
    }
    if (elementLineString.length != 1) {
      ErrorLog.println("CityGmlDecode::elementLineString elementLinearRing.length = " + elementLineString.length);
    }
    return processPosList(elementLineString[0], isXY, blCoord);
  }


  /**
   * 面(MultiSurface)の取得
   * 最初の外周(exterior)をPolygonOutside、それ以外をPolygonInside
   * @param parent  親要素
   * @param isXY    値の格納形式 true:X Y false:B L
   * @param blCoord BL2XY.calcXYDegree に渡す座標系
   * @param pathTri 三角基準線リスト格納 null可
   * @return
   */
  public static PolygonOutside[] processMultiSurface(Element parent, boolean isXY, int blCoord, ArrayList<TriPoint> pathTri) {
    // For each Polygon under each MultiSurface, the exterior loop runs before the interior loop,
    // because interiors can only be attached to the exterior kept there.
    Element[] elementMultiSurface = XMLUtil.getElementByLocalName(parent, "MultiSurface");
    if (elementMultiSurface == null) {
      return null;
    }
    ArrayList<PolygonOutside> polygonOutsideList = new ArrayList<PolygonOutside>();
    for (int ii = 0; ii < elementMultiSurface.length; ii++) {
      Element[] elementPolygon = XMLUtil.getElementByLocalName(elementMultiSurface[ii], "Polygon");
      if (elementPolygon != null) {
        for (int jj = 0; jj < elementPolygon.length; jj++) {
          PolygonOutside polygonOutside0 = null;
          Element[] elementExterior = XMLUtil.getElementByLocalName(elementPolygon[jj], "exterior");
          if (elementExterior != null) {
            for (int kk = 0; kk < elementExterior.length; kk++) {
              Polyline3s polyline3s = processLinearRing(elementExterior[kk], isXY, blCoord);
              if (polyline3s == null) {
                continue;
              }
              // A ring that decodes becomes the candidate exterior. Only the first one is kept;
              // any further exterior on the same Polygon is logged and dropped.
              PolygonOutside polygonOutside = new PolygonOutside(
                  polyline3s.size(), polyline3s.getX(), polyline3s.getY(), polyline3s.getZ(), true);
              if (polygonOutside != null) {
                // The ring's gml:id, which processPosList gives the Polyline3s constructor as its
                // last argument, is read back through getSource and kept in a new CityGmlDataSet
                // on the polygon. Unlike processPolygon, the Polygon element's own gml:id is not
                // recorded here.
                String gmlID_LineRing = (String)polyline3s.getSource();
                if (gmlID_LineRing != null) {
                  CityGmlDataSet cityGmlDataSet = new CityGmlDataSet();
                    cityGmlDataSet.set_gml_id_LineRing(gmlID_LineRing);
                    polygonOutside.setTemporary(cityGmlDataSet);
                }
                if (polygonOutside0 == null) {
                  polygonOutside0 = polygonOutside;
                } else {
                  ErrorLog.println("CityGmlDecode::processMultiSurface already polygonOutside0 exist");
                }
              }
            }
          }
          Element[] elementInterior = XMLUtil.getElementByLocalName(elementPolygon[jj], "interior");
          if (elementInterior != null) {
            for (int kk = 0; kk < elementInterior.length; kk++) {
              Polyline3s polyline3s = processLinearRing(elementInterior[kk], isXY, blCoord);
              if (polyline3s == null) {
                continue;
              }
              // Interior rings are attached to the exterior kept above. When the Polygon has no
              // usable exterior, they are logged and discarded.
              if (polygonOutside0 != null) {
                PolygonInside polygonInside = polygonOutside0.addInside(
                    polyline3s.size(), polyline3s.getX(), polyline3s.getY(), polyline3s.getZ(), true);
                String gmlID_LineRing = (String)polyline3s.getSource();
                if (gmlID_LineRing != null) {
                  CityGmlDataSet cityGmlDataSet = new CityGmlDataSet();
                    cityGmlDataSet.set_gml_id_LineRing(gmlID_LineRing);
                    polygonInside.setTemporary(cityGmlDataSet);
                }
              } else {
                ErrorLog.println("CityGmlDecode::processMultiSurface no exterior for interior");
              }
            }
          }
          // Only polygons with an exterior are returned. Triangles are added to pathTri after the
          // interiors are attached. processVerticalTriPoint stores them on the polygon only when a
          // CityGmlDataSet was set above, that is, when the exterior ring had a gml:id.
          if (polygonOutside0 != null) {
            polygonOutsideList.add(polygonOutside0);
            if (pathTri != null) {
              processVerticalTriPoint(polygonOutside0, pathTri);
            }
          }
        }
      }
    }
    if (polygonOutsideList.isEmpty()) {
      Chk.wrt("CityGmlDecode::processMultiSurface return null");
      return null;
    }
    return PolygonOutsideUtil.systemArraycopy(polygonOutsideList);
  }//processMultiSurface()


  /**
   * 線(LinerRing)計測点の取得（地物、道路中心線等）
   * @param parent  親要素
   * @param isXY  値の格納形式 true:X Y false:B L
   * @param blCoord  BL2XY.calcXYDegree に渡す座標系
   * @return
   */
  static Polyline3s processLinearRing(Element parent, boolean isXY, int blCoord) {
    // Decodes only the first LinearRing below parent, logging a count other than one. The ring's
    // gml:id and coordinates come from processPosList on that element.
    Element[] elementLinearRing = XMLUtil.getElementByLocalName(parent, "LinearRing");
    if (elementLinearRing == null) {
      ErrorLog.println("CityGmlDecode::processLinearRing null elementLinearRing");
      return null;
    }
    if (elementLinearRing.length != 1) {
      ErrorLog.println("CityGmlDecode::processLinearRing elementLinearRing.length = " + elementLinearRing.length);
    }
    return processPosList(elementLinearRing[0], isXY, blCoord);
  }


 /**
   * 座標(posList,pos)
   * @param parent  親要素
   * @param isXY  値の格納形式 true:X Y false:B L
   * @param blCoord  BL2XY.calcXYDegree に渡す座標系
   * @return
   */
  static Polyline3s processPosList(Element parent, boolean isXY, int blCoord) {
    //親要素からgml:idが属性にあるかチェックする。なければnullとする。
    String id = parent.getAttribute("gml:id");
    // This uses the same empty-to-null handling as processPoint, since DOM getAttribute gives an
    // empty string for a missing gml:id.
    if (id != null && id.length() == 0) {
        id = null;
    }
    Element[] elementPosList = XMLUtil.getElementByLocalName(parent, "posList");
    // A posList is preferred; the pos branch runs only when parent has no posList. Of several
    // posLists only the first is read, and the count is logged.
    if (elementPosList != null) {
      if (elementPosList.length != 1) {
        ErrorLog.println("CityGmlDecode::processPosList elementPosList.length = " + elementPosList.length);
      }
      //2次元で数地は 経度、緯度、標高(改行)
      String[] string1 = StringUtil.parseSpaceToStrinng(XMLUtil.getTextString(elementPosList[0]));
      if (string1 == null) {
        ErrorLog.println("CityGmlDecode::processPosList string1 is null");
        return null;
      }
      // As in processPoint, srsDimension is only accepted as 2 or 3. Any other value is logged and
      // the text is read as triples.
      int dimension = 3;  //次元数(2 or 3)
      //2次元点の時は srsDimension="2" あり。次元数が書かれてない時は3次元である。
      String dimensionString = XMLUtil.getAttributeStringByName(elementPosList[0], "srsDimension");
      if (dimensionString != null) {
        dimension = StringUtil.parseInt(dimensionString);
        switch (dimension) {
        case 2:
        case 3:
          break;
        default:
          ErrorLog.println("CityGmlDecode::processPosList dimension = " + dimension);
          dimension = 3;
          break;
        }
      }
      // Integer division drops leftover values: 10 values with dimension 3 give coordN = 3, and
      // the tenth value is ignored. This also keeps index ii below from running past string1.
      // Fewer values than one coordinate give coordN = 0 and a null result.
      int coordN = string1.length / dimension;
      if (coordN < 1) {
        ErrorLog.println("CityGmlDecode::processPosList coordN=" + coordN + " for string1.lenght=" + string1.length);
        return null;
      }
      //格納メモリの用意
      double[] y = new double[coordN]; //L
      double[] x = new double[coordN]; //B
      double[] z = new double[coordN];
      //注意左辺をXYで呼ぶ
      //L=経度(東経)=Y
      //B=緯度(北緯)=X
      int ii = 0; //string1 index
      // ii walks string1 in steps of the dimension. For 2D text "a b c d", point 0 gets y=a, x=b
      // and point 1 gets y=c, x=d, with z = -999.0 for both.
      for (int jj = 0; jj < coordN; jj++) {
        y[jj] = StringUtil.parseDouble(string1[ii]);
        ii++;
        x[jj] = StringUtil.parseDouble(string1[ii]);
        ii++;
        if (dimension == 3) {
          z[jj] = StringUtil.parseDouble(string1[ii]);
          ii++;
        } else {
          z[jj] = -999.0;
        }
      }
      // Conversion is all-or-nothing: one point that calcXYDegree rejects makes the whole polyline
      // null. Heights are passed on unconverted in the same z array.
      if (isXY) {
        double[] xx = new double[coordN];
        double[] yy = new double[coordN];
        for (int jj = 0; jj < coordN; jj++) {
          if (BL2XY.calcXYDegree(x[jj], y[jj], blCoord)) {
            xx[jj] = BL2XY.coordinateX;
            yy[jj] = BL2XY.coordinateY;
          } else {
            ErrorLog.println("CityGmlDecode::processPosList fail get XY");
            return null;
          }
        }
        return new Polyline3s(coordN, xx, yy, z, id);
      } else {
        return new Polyline3s(coordN, x, y, z, id);
      }
    } else {
      // Each pos element gives one point and is read as three values; srsDimension is not
      // consulted on this path. A pos with fewer than three values rejects the ring, as a short
      // posList does.
      Element[] elementPos = XMLUtil.getElementByLocalName(parent, "pos");
      if (elementPos == null) {
        ErrorLog.println("CityGmlDecode::processPosList elementPos is null");
        return null;
      }
      // Each pos element holds one point, so the point count is the number of pos elements found
      // below parent.
      int pointN = elementPos.length;
      //格納メモリの用意
      double[] y = new double[pointN];
      double[] x = new double[pointN];
      double[] z = new double[pointN];
      for (int ii = 0; ii < pointN; ii++) {
        String[] string1 = StringUtil.parseSpaceToStrinng(XMLUtil.getTextString(elementPos[ii]));
        if (string1.length < 3) {
          ErrorLog.println("CityGmlDecode::processPosList pos ii=" + ii + " has fewer than 3 values");
          return null;
        }
        // Values after the third in a pos are ignored. The same order as the posList branch
        // applies: the first value is y and the second is x.
        y[ii] = StringUtil.parseDouble(string1[0]); //Y
        x[ii] = StringUtil.parseDouble(string1[1]); //X
        z[ii] = StringUtil.parseDouble(string1[2]); //Z
      }
      if (isXY) {
        double[] xx = new double[pointN];
        double[] yy = new double[pointN];
        for (int ii = 0; ii < pointN; ii++) {
          if (BL2XY.calcXYDegree(x[ii], y[ii], blCoord)) {
            xx[ii] = BL2XY.coordinateX;
            yy[ii] = BL2XY.coordinateY;
          } else {
            ErrorLog.println("CityGmlDecode::processPosList fail get XY");
            return null;
          }
        }
        return new Polyline3s(pointN, xx, yy, z, id);
      } else {
        return new Polyline3s(pointN, x, y, z, id);
      }
    }
  }//processPosList()


  /**
   * 3D体(Solid)
   * @param parent      親要素
   * @param nestTag     ancestorを調べる親要素名 null 可
   * @param pathTri     三角形の底線格納配列
   * @param isXY        値の格納形式 true:X Y false:B L
   * @param blCoord     BL2XY.calcXYDegree に渡す座標系
   * @param gmlIDMap    Map<String, Element>
   * @return
   */
  static PolygonOutside[] processSolid(Element parent, String nestTag, boolean isXY, int blCoord,
      HashMap<String, Element> gmlIDMap, ArrayList<TriPoint> pathTri) {

    // Gathers polygons from every CompositeSurface under every Solid below parent, in the order
    // found. nestTag, gmlIDMap and pathTri are passed through unchanged to processCompositSurface.
    Element[] elementSolid = XMLUtil.getElementByLocalName(parent, "Solid");
    if (elementSolid == null) {
      return null;
    }
    ArrayList<PolygonOutside> outsideList = new ArrayList<PolygonOutside>();
    for (int ii = 0; ii < elementSolid.length; ii++) {
      //gml:CompositeSurface があるgml:CompositeSurface を処理する
      Element[] elementCompositeSurface = XMLUtil.getElementByLocalName(elementSolid[ii], "CompositeSurface");
      if (elementCompositeSurface != null) {
        //SurfaceArry[]
        for (int jj = 0; jj < elementCompositeSurface.length; jj++) {
          // A CompositeSurface that yields nothing returns null and is skipped, so the Solid still
          // returns the polygons of its other surfaces.
          PolygonOutside[] tempN = processCompositSurface(elementCompositeSurface[jj], nestTag, isXY, blCoord, gmlIDMap, pathTri);
          if (tempN == null) {
            continue;
          }
          for (int kk = 0; kk < tempN.length; kk++) {
            outsideList.add(tempN[kk]);
          }
        }
      }
    }
    // An empty result is written to Chk and returned as null, so callers test for null rather than
    // for an empty array.
    if (outsideList.isEmpty()) {
        Chk.wrt("CityGmlDecode::processSolid return null");
      return null;
    }
    //多角形点列(PolygonOutside)配列に変換する
    return PolygonOutsideUtil.systemArraycopy(outsideList);
  }


  /**
   * 複合面
   * @param parent    親要素
   * @param nestTag   ancestorを調べる親要素名 null 可
   * @param pathTri
   * @param isXY      値の格納形式 true:X Y false:B L
   * @param blCoord   BL2XY.calcXYDegree に渡す座標系
   * @param gmlIDMap    Map<String, Element>
   * @return
   */
  private static PolygonOutside[] processCompositSurface(Element parent, String nestTag, boolean isXY, int blCoord,
      HashMap<String, Element> gmlIDMap, ArrayList<TriPoint> pathTri) {
    // Two sources are merged into one list. The first is Polygon elements found below parent,
    // decoded in place. The second is surfaceMember elements that point to a Polygon elsewhere
    // through xlink:href. Only the referenced Polygons go through the nestTag filter.
    ArrayList<PolygonOutside> outsideList = new ArrayList<PolygonOutside>();
    Element[] elementSurfaceArry = null;
    //gml:surfackMember にgml:Polygon が含まれる場合を処理する
    elementSurfaceArry = XMLUtil.getElementByLocalName(parent, "Polygon");
    if (elementSurfaceArry != null) {
      for (int ii = 0; ii < elementSurfaceArry.length; ii++) {
        //gml:LinearRing を処理する
        PolygonOutside polygonOutside = processPolygon(elementSurfaceArry[ii], isXY, blCoord);
        if (polygonOutside != null) {
          outsideList.add(polygonOutside);
          if (pathTri != null) {
                processVerticalTriPoint(polygonOutside, pathTri);
          }
        }
      }
    }
    elementSurfaceArry = XMLUtil.getElementByLocalName(parent, "surfaceMember");
    if (elementSurfaceArry != null) {
      //xlink:href による接続を辿る
      for (int ii = 0; ii < elementSurfaceArry.length; ii++) {
        // DOM getAttribute gives an empty string when xlink:href is absent, so members without a
        // reference are skipped by this loop.
        String attribute = elementSurfaceArry[ii].getAttribute("xlink:href");
        if (attribute == null || attribute.length() <= 0) {
          continue;
        }
        // The first character of the reference is dropped before lookup, so "#wall1" gives key
        // "wall1", which must match a key of gmlIDMap. A null gmlIDMap or an unknown key skips the
        // member.
        String keyString = attribute.substring(1, attribute.length());
        if (gmlIDMap != null) {
          Object object = gmlIDMap.get(keyString);
          if (object == null) {
            continue;
          }
          if (object instanceof Element) {
            Element element = (Element)object;
            String name = element.getNodeName();
            // The match is on the qualified node name, so the target must be written with the gml
            // prefix exactly. Other elements stored under the key are ignored.
            if (name.compareTo("gml:Polygon") == 0) {
              //フィルタリングを行う
              boolean isCopy = true;
              // With a nestTag, the referenced Polygon is decoded only when
              // XMLUtil.getElementAncestor finds an ancestor of that name. With null, every
              // referenced Polygon is taken.
              if (nestTag != null) {
                isCopy = false;
                Element nestElement = XMLUtil.getElementAncestor(element, nestTag);
                if (nestElement != null) {
                  isCopy = true;
                }
              }
              if (isCopy) {
                PolygonOutside polygonOutside = processPolygon(element, isXY, blCoord);
                if (polygonOutside != null) {
                  outsideList.add(polygonOutside);
                  // pathTri, and the triangles kept on each polygon's CityGmlDataSet, are filled
                  // as each polygon is added, in the same order as outsideList.
                  if (pathTri != null) {
                      processVerticalTriPoint(polygonOutside, pathTri);
                  }
                }
              }
            }
          }
        }
      }
    }
    if (outsideList.isEmpty()) {
        Chk.wrt("CityGmlDecode::processCompositSurface return null");
      return null;
    }
    return PolygonOutsideUtil.systemArraycopy(outsideList);
  }//processCompositSurface


  /**
   * (Polygon)の取得
   * 最初の外周(exterior)をPolygonOutside、それ以外をPolygonInside
   * @param parent      親要素
   * @param isXY        値の格納形式 true:X Y false:B L
   * @param blCoord     BL2XY.calcXYDegree に渡す座標系
   * @return
   */
  public static PolygonOutside processPolygon(Element parent, boolean isXY, int blCoord) {
    // Works like the per-Polygon body of processMultiSurface. The first exterior ring that decodes
    // becomes the result, and later exteriors are logged and dropped.
    PolygonOutside polygonOutside0 = null;
    Element[] elementExterior = XMLUtil.getElementByLocalName(parent, "exterior");
    if (elementExterior != null) {
      for (int kk = 0; kk < elementExterior.length; kk++) {
        Polyline3s polyline3s = processLinearRing(elementExterior[kk], isXY, blCoord);
        if (polyline3s == null) {
          continue;
        }
        PolygonOutside polygonOutside = new PolygonOutside(
            polyline3s.size(), polyline3s.getX(), polyline3s.getY(), polyline3s.getZ(), true);
        if (polygonOutside != null) {
          String gmlID_LineRing = (String)polyline3s.getSource();
          if (gmlID_LineRing != null) {
            CityGmlDataSet cityGmlDataSet = new CityGmlDataSet();
              cityGmlDataSet.set_gml_id_LineRing(gmlID_LineRing);
              polygonOutside.setTemporary(cityGmlDataSet);
          }
          if (polygonOutside0 == null) {
            polygonOutside0 = polygonOutside;
          } else {
            ErrorLog.println("CityGmlDecode::processPolygon already polygonOutside0 exist");
          }
        }
      }
    }
    // Interiors are read after the exterior loop so they can be attached to polygonOutside0. With
    // no exterior they are logged and lost, and the method returns null.
    Element[] elementInterior = XMLUtil.getElementByLocalName(parent, "interior");
    if (elementInterior != null) {
      for (int kk = 0; kk < elementInterior.length; kk++) {
        Polyline3s polyline3s = processLinearRing(elementInterior[kk], isXY, blCoord);
        if (polyline3s == null) {
          continue;
        }
        if (polygonOutside0 != null) {
          PolygonInside polygonInside = polygonOutside0.addInside(
              polyline3s.size(), polyline3s.getX(), polyline3s.getY(), polyline3s.getZ(), true);
          String gmlID_LineRing = (String)polyline3s.getSource();
          if (gmlID_LineRing != null) {
            CityGmlDataSet cityGmlDataSet = new CityGmlDataSet();
            cityGmlDataSet.set_gml_id_LineRing(gmlID_LineRing);
            polygonInside.setTemporary(cityGmlDataSet);
          }
        } else {
          ErrorLog.println("CityGmlDecode::processPolygon no exterior for interior");
        }
      }
    }
    // The Polygon's own gml:id is added to the CityGmlDataSet that may already hold the exterior
    // ring's id; a new one is created only when the ring had none. This way callers find both ids
    // on one object. It happens before callers run processVerticalTriPoint, which stores triangles
    // only when a CityGmlDataSet is present.
    if (polygonOutside0 != null) {
      String gmlID_Polygon = parent.getAttribute("gml:id");
      if (gmlID_Polygon != null && gmlID_Polygon.length() > 0) {
        CityGmlDataSet cityGmlDataSet = (CityGmlDataSet)polygonOutside0.getTemporary();
        if (cityGmlDataSet == null) {
          cityGmlDataSet = new CityGmlDataSet();
          polygonOutside0.setTemporary(cityGmlDataSet);
        }
        cityGmlDataSet.set_gml_id_Polygon(gmlID_Polygon);
      }
    }
    return polygonOutside0;
  }//processPolygon()


  /* TIN */

  /**
   * TIN(三角網: TriPoint)
   * @param parent    親要素
   * @param isXY      値の格納形式 true:X Y false:B L
   * @param blCoord   BL2XY.calcXYDegree に渡す座標系
   * @return
   */
  static TriPoint[] processTriangulatedSurfaceTri(Element parent, boolean isXY, int blCoord) {
    // Each Triangle under parent is read from its first posList only when that posList holds
    // exactly 12 values: four points of three values each. Others are skipped without a log.
    Element[] elementMemberArry = XMLUtil.getElementByLocalName(parent, "Triangle");
    if (elementMemberArry == null) {
      return null;
    }
        Chk.wrt("CityGmlDecode::processTriangulatedSurfaceTri elementTriangle.length = " + Fmt.insertComma(elementMemberArry.length));
    ArrayList<TriPoint> triPointList = new ArrayList<TriPoint>(elementMemberArry.length);
    for (int ii = 0; ii < elementMemberArry.length; ii++) {
      Element elementPostList = XMLUtil.searchFirstElementNest(elementMemberArry[ii], "posList");
      if (elementPostList != null) {
        String[] string1 = StringUtil.parseSpaceToStrinng(XMLUtil.getTextString(elementPostList));
        //閉じた三角形(4点×3値)のみ処理する
        if (string1.length != 12) {
          continue;
        }
        // The closure and repeated-vertex check only writes to Chk, so a triangle that fails it is
        // still built.
        processTriangulatedSurfaceCheck(string1);
        Point3d postN0 = null;
        Point3d postN1 = null;
        Point3d postN2 = null;
        // Only the first three points are parsed; the fourth, closing point is never read.
        int jj = 0;
        //3 point
        for (int kk = 0; kk < 3; kk++) {
          //B
          double x = StringUtil.parseDouble(string1[jj]);
          jj++;
          //L
          double y = StringUtil.parseDouble(string1[jj]);
          jj++;
          //Z
          double z = StringUtil.parseDouble(string1[jj]);
          jj++;
          if (isXY) {
            // Here the first value is named x and the second y, and calcXYDegree gets y first. The
            // argument order therefore matches processPosList, where the second value is also
            // passed first.
            if (BL2XY.calcXYDegree(y, x, blCoord)) {
              double xx = BL2XY.coordinateX;
              double yy = BL2XY.coordinateY;
              if (kk == 0) {
                postN0 = new Point3d(xx, yy, z);
              } else if (kk == 1) {
                postN1 = new Point3d(xx, yy, z);
              } else {
                postN2 = new Point3d(xx, yy, z);
              }
            } else {
              // One failed conversion abandons the whole surface and returns null, discarding
              // triangles already built.
              ErrorLog.println("CityGmlDecode::processTriangulatedSurfaceTri fail get XY");
              return null;
            }
          } else {
             // Without conversion each point is (second value, first value, z), the same order
             // processPosList gives.
             if (kk == 0) {
                postN0 = new Point3d(y, x, z);
              } else if (kk == 1) {
                postN1 = new Point3d(y, x, z);
              } else {
                postN2 = new Point3d(y, x, z);
              }
          }
        }//for
        triPointList.add(new TriPoint(postN0, postN1, postN2));
      }//if
    }//for
    if (triPointList.isEmpty()) {
      return null;
    }
    TriPoint[] triPoint = TriPointUtil.systemArraycopy(triPointList);
    Chk.wrt("CityGmlDecode::processTriangulatedSurfaceTri triPoint.length = " + Fmt.insertComma(triPoint.length));
    return triPoint;
  }//processTriangulatedSurfaceTri()


  /**
   * TIN(三角網: polygon)
   * @param parent     親要素
   * @param isXY       値の格納形式 true:X Y false:B L
   * @param blCoord    BL2XY.calcXYDegree に渡す座標系
   * @return
   */
  static Polyline3d[] processTriangulatedSurfacePoly(Element parent, boolean isXY, int blCoord) {
    Element[] elementMemberArry = XMLUtil.getElementByLocalName(parent, "Triangle");
    if (elementMemberArry == null) {
      return null;
    }
        Chk.wrt("CityGmlDecode::processTriangulatedSurfacePoly elementTriangle.length = " + Fmt.insertComma(elementMemberArry.length));
    ArrayList<Polyline3d> polyline3dList = new ArrayList<Polyline3d>(elementMemberArry.length);
    for (int ii = 0; ii < elementMemberArry.length; ii++) {
      Element elementPostList = XMLUtil.searchFirstElementNest(elementMemberArry[ii], "posList");
      if (elementPostList == null) {
        continue;
      }
      String[] string1 = StringUtil.parseSpaceToStrinng(XMLUtil.getTextString(elementPostList));
      // The posList must split into whole triples. A count such as 10 values is logged and that
      // Triangle is skipped.
      if (string1.length % 3 != 0) {
        Chk.wrt("CityGmlDecode::processTriangulatedSurfacePoly string1.length = " + Fmt.insertComma(string1.length));
        continue;
      }
      int coordN = string1.length / 3;
      // A count other than four points is only logged. The polyline is still built with all coordN
      // points, closing point included.
      if (coordN != 4) {
        Chk.wrt("CityGmlDecode::processTriangulatedSurfacePoly coordN = " + Fmt.insertComma(coordN));
      }
      double[] x = new double[coordN]; //L
      double[] y = new double[coordN]; //B
      double[] z = new double[coordN];
      int jj = 0;
      for (int kk = 0; kk < coordN; kk++) {
        //B
        double b = StringUtil.parseDouble(string1[jj]);
        jj++;
        //L
        double l = StringUtil.parseDouble(string1[jj]);
        jj++;
        //Z
        z[kk] = StringUtil.parseDouble(string1[jj]);
        jj++;
        if (isXY) {
          // calcXYDegree gets the second value first, as in the other readers. A failure returns
          // null for the whole surface.
          if (BL2XY.calcXYDegree(l, b, blCoord)) {
            x[kk] = BL2XY.coordinateX;
            y[kk] = BL2XY.coordinateY;
          } else {
            ErrorLog.println("CityGmlDecode::processTriangulatedSurfacePoly fail get XY");
            return null;
          }
        } else {
          // Without conversion, y holds the first value and x the second, matching
          // processTriangulatedSurfaceTri.
          y[kk] = b;
          x[kk] = l;
        }
      }//kk
      polyline3dList.add(new Polyline3d(coordN, x, y, z));
    }//for(ii)
    if (polyline3dList.isEmpty()) {
      return null;
    }
    Polyline3d[] polyline3d = Polyline3dUtil.systemArraycopy(polyline3dList);
        Chk.wrt("CityGmlDecode::processTriangulatedSurfacePoly polyline3d.length = " + Fmt.insertComma(polyline3d.length));
    return polyline3d;
  }//processTriangulatedSurfacePoly()


  /**
   * Triangle の posList を 4点×3値 の配列に変換する
   * @param parent    親要素
   * @return
   */
  static double[][] processTriangleToDouble(Element parent) {
    Element elementPostList = XMLUtil.searchFirstElementNest(parent, "posList");
    if (elementPostList != null) {
      String[] string1 = StringUtil.parseSpaceToStrinng(XMLUtil.getTextString(elementPostList));
      // Exactly 12 values, four closed points, are required. Otherwise, or when there is no
      // posList, null is returned.
      if (string1.length != 12) {
        Chk.wrt("CityGmlDecode::processTriangleToDouble not closed L");
        return null;
      }
      // The values are returned raw and in text order, with triangle[i] = {first, second, third
      // value of point i}. No coordinate conversion, swap or closure check is applied.
      double[][] triangle = new double[4][];
      int jj = 0;
      //4 point (閉じた三角形)
      for (int ii = 0; ii < 4; ii++) {
        triangle[ii] = new double[3];  //B L Z
        for (int kk = 0; kk < 3; kk++) {
          //B or L or Z
          triangle[ii][kk] = StringUtil.parseDouble(string1[jj]);
          jj++;
        }
      }//for
      return triangle;
    }
    return null;
  }


 /**
  * @param string    4点分の座標文字列配列 string.length = 12
  */
  private static void processTriangulatedSurfaceCheck(String[] string) {
    // Strings are compared as text, so "1.0" and "1.00" count as different. These three tests
    // check that point 3 repeats point 0.
    if (string[0].compareTo(string[9]) != 0) {
        Chk.wrt("CityGmlDecode::processTriangulatedSurfaceCheck not closed B");
    }
    if (string[1].compareTo(string[10]) != 0) {
        Chk.wrt("CityGmlDecode::processTriangulatedSurfaceCheck not closed L");
    }
    if (string[2].compareTo(string[11]) != 0) {
        Chk.wrt("CityGmlDecode::processTriangulatedSurfaceCheck not closed Z");
    }
    // jj wraps to 0 after 2, so the pairs compared are (0,1), (1,2) and (2,0). ix and jx are the
    // offsets of those points in the 12-value array. Any finding is only written to Chk.
    for (int ii = 0, jj = 1; ii < 3; ii++, jj++) {
      if (jj > 2) {
        jj = 0;
      }
      int ix = ii * 3;
      int jx = jj * 3;
      if (string[ix + 0].compareTo(string[jx + 0]) == 0 &&
          string[ix + 1].compareTo(string[jx + 1]) == 0 &&
          string[ix + 2].compareTo(string[jx + 2]) == 0) {
          Chk.wrt("CityGmlDecode::processTriangulatedSurfaceCheck same vertex ii=" + ii + " jj=" + jj);
      }
    }
  }//processTriangulatedSurfaceCheck


  /**
   * 三角網の底辺(歪み面基準線)を作成する
   * @param polyside  対象の多角形
   * @param pathTri   作成した三角形の格納先
   */
  private static void processVerticalTriPoint(PolygonOutside polyside, ArrayList<TriPoint> pathTri) {
    // Triangles are first built into a local list by PolygonOutsideUtil.createVerticalTriPoint, so
    // nothing reaches pathTri or the polygon when the list stays empty.
    ArrayList<TriPoint> triPointList = new ArrayList<TriPoint>();
    PolygonOutsideUtil.createVerticalTriPoint(polyside, triPointList);
    if (triPointList.isEmpty()) {
      return;
    }
    // The same TriPoint objects go both into the caller's pathTri list and, as an array, onto the
    // polygon.
    TriPoint[] triPointA = TriPointUtil.systemArraycopy(triPointList);
    for (int ii = 0; ii < triPointA.length; ii++) {
      pathTri.add(triPointA[ii]);
    }
    //作成した三角形を格納しておく
    CityGmlDataSet cityGmlDataSet = (CityGmlDataSet)polyside.getTemporary();
    // The triangles are kept on the polygon only when it already carries a CityGmlDataSet. A
    // polygon with no gml:id on its ring or Polygon gets none here, though pathTri still receives
    // them.
    if (cityGmlDataSet != null) {
      cityGmlDataSet.setTriPoint(triPointA);
    }

  }//processVerticalTriPoint


}//class
