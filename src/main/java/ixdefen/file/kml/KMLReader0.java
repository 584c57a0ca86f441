/*
 * Reads a .kml or .kmz file through the micromata KML API and turns each root Feature into a
 * KMLData of KMLPlacemark objects holding points, line strings and outer polygon rings.
 * readKmlFile unmarshals the file and passes each Kml to processKml. processKml walks Document and
 * Folder features recursively down to processPlacemark, which picks a name, looks up a color
 * through the Document's style selectors, and dispatches on the geometry type. Coordinates are
 * either kept as degrees or projected through the static BL2XY results, depending on
 * coordSystemNumber. The isZipFile field is set by readKmlFile before any placemark is processed
 * and decides which name variant processPlacemark keeps.
 */
package ixdefen.file.kml;

import de.micromata.opengis.kml.v_2_2_0.AltitudeMode;
import de.micromata.opengis.kml.v_2_2_0.Boundary;
import de.micromata.opengis.kml.v_2_2_0.Coordinate;
import de.micromata.opengis.kml.v_2_2_0.Document;
import de.micromata.opengis.kml.v_2_2_0.Feature;
import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Geometry;
import de.micromata.opengis.kml.v_2_2_0.IconStyle;
import de.micromata.opengis.kml.v_2_2_0.Kml;
import de.micromata.opengis.kml.v_2_2_0.LineString;
import de.micromata.opengis.kml.v_2_2_0.LineStyle;
import de.micromata.opengis.kml.v_2_2_0.LinearRing;
import de.micromata.opengis.kml.v_2_2_0.MultiGeometry;
import de.micromata.opengis.kml.v_2_2_0.Pair;
import de.micromata.opengis.kml.v_2_2_0.Placemark;
import de.micromata.opengis.kml.v_2_2_0.Point;
import de.micromata.opengis.kml.v_2_2_0.PolyStyle;
import de.micromata.opengis.kml.v_2_2_0.Polygon;
import de.micromata.opengis.kml.v_2_2_0.Style;
import de.micromata.opengis.kml.v_2_2_0.StyleMap;
import de.micromata.opengis.kml.v_2_2_0.StyleSelector;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import ixdefen.geometry.BL2XY;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * KmlJavaApiのライブラリを使用して日本語対応
 *
 **/
public class KMLReader0 {

    /**
     * Selects the output coordinates: 0 keeps longitude and latitude in degrees, and any other
     * value is passed to BL2XY.calcXYDegree as the target system.
     */
    private int coordSystemNumber;
    /**
     * Overwritten on every readKmlFile call (false for .kml, true for .kmz) and read later in
     * processPlacemark to choose between the raw and the re-encoded placemark name, so it is
     * per-call state kept on the instance.
     */
    private boolean isZipFile = true;
    
    public KMLReader0(int coordSystemNumber){
        this.coordSystemNumber = coordSystemNumber;
    }
    /**
     * 読み込み
     * 複数のKMLファイルが指定される場合もある。
     */    
    public KMLData[] readKmlFile(final File fileOpenKml, final Reportable report) {

        // Returns one KMLData per Kml that yields a root Feature. A .kml gives at most one, while
        // a .kmz may give several because unmarshalFromKmz returns an array. Any other extension
        // is reported as a warning, and that case, like a file with no usable root, returns null
        // rather than an empty array.
        final ArrayList<KMLData> kmlDataList = new ArrayList<KMLData>(1000);
        
        final String extKml = StringUtil.getExtension(fileOpenKml.getName());

        // The extension test ignores case, so a name ending in ".KMZ" takes the kmz branch.
        if (extKml.compareToIgnoreCase("kml") == 0) {
            // Must be set before processKml runs, because processPlacemark reads it while building
            // names.
            isZipFile = false;
            final Kml kml = Kml.unmarshal(fileOpenKml);
            if (kml != null) {
                final KMLData kmlData = processKml(fileOpenKml, kml);
                if (kmlData != null) {
                    kmlDataList.add(kmlData);
                }
            } else {
                ErrorLog.println("KMLReader0::readKmlFile kml is null");
            }
        } else if (extKml.compareToIgnoreCase("kmz") == 0) {
            isZipFile = true;
            try {
                final Kml[] kmls = Kml.unmarshalFromKmz(fileOpenKml);
                if (kmls != null) {
                    for (int ii=0; ii<kmls.length; ii++) {
                        final KMLData kmlData = processKml(fileOpenKml, kmls[ii]);
                        if (kmlData != null) {
                            kmlDataList.add(kmlData);
                        }
                    }
                } else {
                    ErrorLog.println("KMLReader0::readKmlFile kml is null");
                }
            } catch (IOException e) {
                // An I/O failure while reading the archive leaves the list empty, so the method
                // goes on to return null.
                e.printStackTrace();
            }
        } else {
            report.report(Reportable.WARNING, fileOpenKml.getAbsolutePath() + "は.kml,.kmzではありません");
        }

        if (kmlDataList.isEmpty()) {
            return null;
        }

        // toArray gives an Object[], so the elements are copied into a typed KMLData[] of the same
        // length.
        final Object[] obj = kmlDataList.toArray();
        final KMLData[] kmlDataArray = new KMLData[obj.length];
        System.arraycopy(obj, 0, kmlDataArray, 0, obj.length);

        return kmlDataArray;
    }

    /**
     * KMLのルート要素（DocumentまたはFolder）を処理
     */
    private KMLData processKml(
            final File fileKml, 
            final Kml kml
            ) {
        
        // A root Feature that is neither Document nor Folder still returns this KMLData, but with
        // no placemarks; only a missing root Feature gives null.
        KMLData kmlData = new KMLData(fileKml);
       
        final Feature feature = kml.getFeature();
        if (feature != null) {
            if (feature instanceof Document) {
                final Document document = (Document) feature;
                processDocument(fileKml, document, kmlData);
            } else if (feature instanceof Folder) {
                final Folder folder = (Folder) feature;
                // A root Folder has no Document, so null is passed down. getColor_Placemark then
                // returns null, and every placemark under that folder gets no color.
                processFolder(fileKml, null, folder, kmlData);
            }

            return kmlData;
        }

        Chk.wrt("KMLReader0::processKml return null");

        return null;
    }

    /**
     * Document内のPlacemarkとFolderを処理
     */
    private void processDocument(
            final File fileKml,
            final Document document,
            final KMLData kmlData) {
        
        // Only direct children are handled here: Placemarks are processed, Folders are descended
        // into, and any other feature type is just written to the trace.
        final List<Feature> list = document.getFeature();
        if (list == null) {
            return;
        }
        final Object[] array = list.toArray();
        if (array == null) {
            return;
        }
        for (int ii = 0; ii < array.length; ii++) {
            if (array[ii] instanceof Placemark) {
                processPlacemark(fileKml, document, (Placemark) array[ii], kmlData);
            } else if (array[ii] instanceof Folder) {
                processFolder(fileKml, document, (Folder) array[ii], kmlData);
            } else {
                Chk.wrt("KMLReader0::processDocument unknown " + array[ii]);
            }
        }
        return;
    }

    /**
     * Folder内のPlacemarkとFolderを再帰的に処理
     */
    private void processFolder(
            final File fileKml,
            final Document document,
            final Folder folder,
            final KMLData kmlData) {
        
        // Nested Folders are processed recursively with the same Document, so style lookups at any
        // depth still search the root Document's style selectors. A null or empty feature list
        // ends the call.
        final List<Feature> list = folder.getFeature();
        if (list == null || list.isEmpty()) {
            return;
        }
        final Object[] array = list.toArray();

        for (int ii = 0; ii < array.length; ii++) {
            if (array[ii] instanceof Folder) {
                final Folder fold = (Folder) array[ii];
                processFolder(fileKml, document, fold,kmlData);
            }
            if (array[ii] instanceof Placemark) {
                final Placemark placemark = (Placemark) array[ii];
                processPlacemark(fileKml, document, placemark, kmlData);
            } else {
                Chk.wrt("KMLReader0::processFolder unknown " + array[ii]);
            }

        }
        return;
    }

    /**
     * Placemarkの名前、色、ジオメトリを処理
     */
    private void processPlacemark(
        final File fileKml,
        final Document document,
        final Placemark placemark,
        final KMLData kmlData) {

        // The name is derived in two forms: placeMarkName_0 is the string as unmarshalled, and
        // placeMarkName_1 is that string encoded as windows-31j bytes and decoded again as UTF-8.
        final String placeMarkName_0 = placemark.getName();

        String placeMarkName_1 = null;

        //
        // 日本語名の文字コード変換
        //
        if (placeMarkName_0 != null && placeMarkName_0.length() > 0) {
            // If either charset is unsupported, the whole placemark is abandoned, and nothing is
            // added to kmlData for it.
            try {
                final byte[] bytes = placeMarkName_0.getBytes("UTF-8");
                final byte[] bytes31j = placeMarkName_0.getBytes("windows-31j");

                final String placeMarkName_2 = new String(bytes, "Shift-JIS");
                placeMarkName_1 = new String(bytes31j, "UTF-8");

            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                return;
            }
        }
        
        //PlaceMark名は、ZIPファイルの場合はplaceMarkName_0、zipでない場合はplaceMarkName_1を使用
        final String placeMarkName;
        // For a null or empty name, placeMarkName_1 stays null. A .kml placemark without a name
        // therefore gets a null name, while a .kmz one keeps the original string.
        if (isZipFile) {
            placeMarkName = placeMarkName_0;
        } else {
            placeMarkName = placeMarkName_1;
        }
        
        // Placemark　に<styleUrl>が収納されている
        final List<StyleSelector> list = placemark.getStyleSelector();
        if ((list != null) && (!list.isEmpty())) {
            for (int ii = 0; ii < list.size(); ii++) {
                Chk.wrt("KMLReader0::processPlacemark list ii=" + ii + " " + list.get(ii).toString());
            }
        }
        final String styleUrl = placemark.getStyleUrl();
        
        if (styleUrl != null) {
            Chk.wrt("KMLReader0::processPlacemark styleUrl=[" + styleUrl + "]");
        }
        
        // Styleの収納は　以下のとおり
        //      document -> styleselector -> list<Style><Style>
        //                                -> styleMap
        
        final KMLPlacemark kmlPlacemark = new KMLPlacemark(placeMarkName);

        final Geometry geometry = placemark.getGeometry();
        
        // The color is computed once before dispatch and passed to points, line strings and
        // multi-geometries; polygons do not receive it.
        final Color color = getColor_Placemark(document, geometry, placemark);
        
        //処理分岐
        if (geometry instanceof Point) {
            final Point point = (Point) geometry;
            processPoint(kmlPlacemark, point, color);
        } else if (geometry instanceof LineString) {
            final LineString lineString = (LineString) geometry;
            processLineString(kmlPlacemark, lineString, color);
        } else if (geometry instanceof Polygon) {
            final Polygon polygon = (Polygon) geometry;
            processPolygon(kmlPlacemark, polygon);
        } else if (geometry instanceof MultiGeometry) {
            final MultiGeometry multiGeometry = (MultiGeometry) geometry;
            processMultiGeometry(kmlPlacemark, multiGeometry, color);
        } else {
            Chk.wrt("KMLReader0::processPlacemark geometry " + geometry);
        }

        kmlData.addPlacemark(kmlPlacemark);

        return;
    }

    //////////////////////////////////////////////////////////////////
    /**
     * 点
     * @param kmlPlacemark
     * @param point
     * @param color
     */
    private void processPoint(
        final KMLPlacemark kmlPlacemark,
        final Point point,
        final Color color) {

        // Altitude is kept only when altitudeMode is "absolute", compared without regard to case;
        // in every other case, including a missing mode, Z is set to -999.0.
        boolean isAbsolute = false;
        
        final AltitudeMode altitudeMode  = point.getAltitudeMode();
        if (altitudeMode != null) {
            final String str = altitudeMode.value();
            if (str != null) {
                if (str.compareToIgnoreCase("absolute") == 0) {
                    isAbsolute = true;
                }
            }  
        }
        
        final List<Coordinate> coord = point.getCoordinates();
        if (coord == null) {
            return;
        }
        
        // Each coordinate becomes its own KMLPoint, so a Point carrying several coordinates adds
        // several points to the placemark.
        for (final Coordinate c: coord) {
            
            // X = longtitude 経度
            // Y = latitude 緯度
            // Z = altitude 高度
            
            double coordX, coordY, coordZ;
            
            final double longtitude = c.getLongitude();
            final double latitude   = c.getLatitude();
            final double altitude   = c.getAltitude();           
            
            if (coordSystemNumber == 0) {
                coordX = longtitude;
                coordY = latitude;
            }else{
                // calcXYDegree leaves its result in the static fields BL2XY.coordinateX and
                // coordinateY, so they are read right after a successful call and before any other
                // projection. On failure the method returns, and points already added for earlier
                // coordinates stay in the placemark.
                final boolean ret = BL2XY.calcXYDegree(longtitude, latitude, coordSystemNumber);
                if (ret == false) {
                    ErrorLog.println("KMLReader0::processPoint fail calc xy");
                    return;
                }
                coordX = BL2XY.coordinateX;
                coordY = BL2XY.coordinateY;
            }
            
            if (isAbsolute == true) {
                coordZ = altitude;
            }else{
                coordZ = -999.0;
            }

            final KMLPoint kmlPoint = new KMLPoint(coordX, coordY, coordZ, color);

            kmlPlacemark.addPoint(kmlPoint);

        }
        return;
    }
    
    /**
     * 線
     * @param kmlPlacemark
     * @param lineString
     * @param color
     */
    private void processLineString(
        final KMLPlacemark kmlPlacemark,
        final LineString lineString,
        final Color color) {

        // Same altitude rule as processPoint: absolute mode keeps each altitude, and anything else
        // stores -999.0.
        boolean ABSOLUTE = false;
        
        final AltitudeMode altitudeMode  = lineString.getAltitudeMode();
        if (altitudeMode != null) {
            final String str = altitudeMode.value();
            if (str != null) {
                if (str.compareToIgnoreCase("absolute") == 0) {
                    ABSOLUTE = true;
                }
            }  
        }

        final List<Coordinate> coord = lineString.getCoordinates();
        if (coord == null) {
            return;
        }

        // The arrays are sized to the coordinate count and filled in list order through ii. For
        // example, three coordinates give arrays of length 3 and one KMLLineString of size 3.
        final int size = coord.size();
        
        final double[] coordX = new double[size];
        final double[] coordY = new double[size];
        final double[] coordZ = new double[size];
        
        int ii = 0;
        
        for (final Coordinate c: coord) {
            
            final double longtitude = c.getLongitude();
            final double latitude   = c.getLatitude();
            final double altitude   = c.getAltitude();
            
            if (coordSystemNumber == 0) {
                coordX[ii] = longtitude;
                coordY[ii] = latitude;
            }else{
                final boolean ret = BL2XY.calcXYDegree(longtitude, latitude, coordSystemNumber);
                if (ret == false) {
                    ErrorLog.println("KMLReader0::processLineString fail calc xy");
                    // Because the KMLLineString is built only after the loop, a projection failure
                    // for any vertex means nothing is added for this line.
                    return;
                }
                coordX[ii] = BL2XY.coordinateX;
                coordY[ii] = BL2XY.coordinateY;
            }
            
            if (ABSOLUTE == true) {
                coordZ[ii] = altitude;
            }else{
                coordZ[ii] = -999.0;
            }

            ii++;
        }
        
        final KMLLineString kmlLineString = new KMLLineString(size, coordX, coordY, coordZ, color);
        kmlPlacemark.addLineString(kmlLineString);

        return;
    }

    /**
     * ポリゴン
     * @param kmlPlacemark
     * @param polygon
     */
    private void processPolygon(
            final KMLPlacemark kmlPlacemark,
            final Polygon polygon) {

        boolean ABSOLUTE = false;
        
        final AltitudeMode altitudeMode  = polygon.getAltitudeMode();
        if (altitudeMode != null) {
            final String str = altitudeMode.value();
            if (str != null) {
                if (str.compareToIgnoreCase("absolute") == 0) {
                    ABSOLUTE = true;
                }
            }  
        }
        
        // Only the outer boundary's LinearRing is read; inner boundaries are not looked at. A
        // missing boundary, ring or coordinate list adds nothing.
        final Boundary boundary = polygon.getOuterBoundaryIs();
        if (boundary == null) {
            return;
        }
        
        final LinearRing linearRing = boundary.getLinearRing();
        if (linearRing == null) {
            return;
        }
        
        final List<Coordinate> coord = linearRing.getCoordinates();
        if (coord == null) {
            return;
        }
        
        final int size = coord.size();
        
        final double[] coordX = new double[size];
        final double[] coordY = new double[size];
        final double[] coordZ = new double[size];
        
        int ii = 0;
        
        for (final Coordinate c: coord) {
            
            final double longtitude = c.getLongitude();
            final double latitude   = c.getLatitude();
            final double altitude   = c.getAltitude();
            
            if (coordSystemNumber == 0) {
                coordX[ii] = longtitude;
                coordY[ii] = latitude;
            }else{
                final boolean ret = BL2XY.calcXYDegree(longtitude, latitude, coordSystemNumber);
                if (ret == false) {
                    ErrorLog.println("KMLReader0::processPolygon fail calc xy");
                    return;
                }
                coordX[ii] = BL2XY.coordinateX;
                coordY[ii] = BL2XY.coordinateY;
            }
            
            if (ABSOLUTE == true) {
                coordZ[ii] = altitude;
            }else{
                coordZ[ii] = -999.0;
            }
            
            ii++;
        }
        
        // The ring is stored with all of its listed coordinates and without a color, so KMLPolygon
        // has only the vertex arrays and their count.
        final KMLPolygon kmlPolygonContour = new KMLPolygon(size, coordX, coordY, coordZ);
        kmlPlacemark.addPolygon(kmlPolygonContour);

        return;
    }

    /**
     * マルチジオメトリ
     * @param kmlPlacemark
     * @param multiGeometry
     * @param color
     */
    private void processMultiGeometry(
            final KMLPlacemark kmlPlacemark,
            final MultiGeometry multiGeometry,
            final Color color) {

        // Each Point, LineString or Polygon member goes into the same KMLPlacemark, and members of
        // other types are passed over. The color was looked up with the MultiGeometry itself, and
        // getColor_Style matches none of its branches for that class, so color is null whenever
        // this path is taken.
        Chk.wrt("KMLReader0::processMultiGeometry multiGeometry " + multiGeometry);

        final List<Geometry> list = multiGeometry.getGeometry();
        if (list != null) {
            final int size = list.size();
            Chk.wrt("KMLReader0::processMultiGeometry list size = " + size);
            for (int ii = 0; ii<size; ii++) {
                final Geometry geometry = list.get(ii);
                Chk.wrt("KMLReader0::processMultiGeometry ii=" + ii + " geometry = " + geometry.toString());
                if (geometry instanceof Point) {
                    final Point point = (Point) geometry;
                    processPoint(kmlPlacemark, point, color);
                }else if (geometry instanceof LineString) {
                    final LineString ls = (LineString) geometry;
                    processLineString(kmlPlacemark, ls, color);
                }else if (geometry instanceof Polygon) {
                    final Polygon polygon = (Polygon) geometry;
                    processPolygon(kmlPlacemark, polygon);
                }
            }
        }

        return;
    }
    
    /////////////////////////////////////////////////////////////////////////////
    private Color getColor_Placemark(
            final Document document,
            final Geometry geometry,
            final Placemark placemark) {

        // 色の取得

        if (document == null) {
            // Styles are resolved only through the Document's own style selectors; with no
            // Document, as under a root Folder, there is nothing to search.
            return null;
        }
        
        final String styleUrl = placemark.getStyleUrl();
        String strid = null;
        
        // The first character of the styleUrl is dropped to get the id, so "#sm1" becomes "sm1". A
        // null or empty styleUrl gives no color.
        if (styleUrl == null || styleUrl.length() == 0) {
            return null;
        }else{
            // 先頭の'#'を除く
            strid = styleUrl.substring(1, styleUrl.length());
        }
        
        final List<StyleSelector> list = document.getStyleSelector();
        
        final int size = list.size();
        for (int ii=0; ii<size; ii++) {
            final StyleSelector styleSelector = list.get(ii);
            
            // Only a StyleMap whose id matches is followed. A plain Style referenced directly by
            // the placemark yields no color at this level, and the first match that produces a
            // color wins.
            if (styleSelector.getId().compareTo(strid) == 0) {
            
                if (styleSelector instanceof StyleMap) {
                    final StyleMap styleMap = (StyleMap) styleSelector;
                    final Color color = getColor_StyleMap(document, geometry, styleMap);
                    if (color != null) {
                        return color;
                    }
                }
            }
        }
 
        return null;
    }
    
    private Color getColor_StyleMap(
            final Document document,
            final Geometry geometry,
            final StyleMap styleMap) {
        
        // Each Pair is tried in list order, and the first one whose referenced Style gives a color
        // decides. Each pair's styleUrl has its first character dropped the same way.
        final List<Pair>  pair = styleMap.getPair();
        
        final int size = pair.size();
        for (int ii=0; ii<size; ii++) {
            final Pair pp = pair.get(ii);
            final String styleUrl = pp.getStyleUrl();
            final String strid = styleUrl.substring(1, styleUrl.length());
            
            final Color color = getColor_stringUrl(document, geometry, strid);
            if (color != null) {
                return color;
            }
        }
        
        return null;
    }

    private Color getColor_stringUrl(
            final Document document,
            final Geometry geometry,
            final String strid) {
        
        // Second lookup level: the id from a StyleMap pair is matched against Style entries only,
        // so a pair that points to another StyleMap gives no color.
        final List<StyleSelector> list = document.getStyleSelector();
        
        final int size = list.size();
        for (int ii=0; ii<size; ii++) {
            final StyleSelector styleSelector = list.get(ii);

            if (styleSelector.getId().compareTo(strid) == 0) {
            
                if (styleSelector instanceof Style) {
                    final Style style = (Style) styleSelector;
                    final Color color = getColor_Style(geometry, style);
                    if (color != null) {
                        return color;
                    }
                }
            }
        }
 
        return null;
    }   
    
    
    /**
     * The sub-style consulted depends on the geometry class: IconStyle for Point, LineStyle for
     * LineString and PolyStyle for Polygon. Any other geometry, a missing sub-style, or a color
     * string whose length is not eight gives null.
     */
    private Color getColor_Style(
            final Geometry geometry,
            final Style style) {
        
        // Geometryの種類に合わせて参照するスタイルが分岐
        
        if (geometry instanceof Point) {
            final IconStyle iconStyle = style.getIconStyle();
            if (iconStyle != null) {
                final String iconColor = iconStyle.getColor();
                if (iconColor != null && iconColor.length() == 8) {
                    final Color color = decodeColor(iconColor);
                    if (color != null) {
                        return color;
                    }
                }
            }
        }
        
        if (geometry instanceof LineString) {
            final LineStyle lineStyle = style.getLineStyle();
            if (lineStyle != null) {
                final String lineColor = lineStyle.getColor();
                if (lineColor != null && lineColor.length() == 8) {
                    final Color color = decodeColor(lineColor);
                    if (color != null) {
                        return color;
                    }
                }
            }
        }
        
        if (geometry instanceof Polygon) {
            final PolyStyle polyStyle = style.getPolyStyle();
            if (polyStyle != null) {
                final String polyColor = polyStyle.getColor();
                if (polyColor != null && polyColor.length() == 8) {
                    final Color color = decodeColor(polyColor);
                    if (color != null) {
                        return color;
                    }
                }
            }
        }
        
        return null;
    }
    
    /**
     * Parses KML's aabbggrr hex order into a java.awt.Color. For "7f00ff00" the fields are alpha
     * 0x7f=127, blue 0, green 0xff=255 and red 0, giving half-transparent green.
     */
    private Color decodeColor(final String str) {

        Chk.wrt("KMLReader0::decodeColor string=[" + str + "]");

        // 31         23         15          7         0
        // 0000 0000  0000 0000  0000 0000   0000 0000
        // aaaa aaaa  bbbb bbbb  gggg gggg   rrrr rrrr
        // aa     透明度
        // bb     青
        // gg     緑
        // rr     赤

        if (str == null) {
            ErrorLog.println("KMLReader0::decodeColor string is null");
            return null;
        }

        if (str.length() != 8) {
            ErrorLog.println("KMLReader0::decodeColor string=[" + str + "]");
            return null;
        }
        
        // ////////////////16進数8桁の色指定 aabbggrr  ///////////////////////
        final String strA = str.substring(0, 2);
        final String strB = str.substring(2, 4);
        final String strG = str.substring(4, 6);
        final String strR = str.substring(6, 8);
        // Integer.parseInt throws NumberFormatException for characters that are not hex digits,
        // and nothing in this class catches it, so it propagates up through the color lookup.
        final int colorR = Integer.parseInt(strR, 16);
        final int colorG = Integer.parseInt(strG, 16);
        final int colorB = Integer.parseInt(strB, 16);
        final int colorA = Integer.parseInt(strA, 16);
        
        // Color's constructor takes red, green, blue, alpha, so the channels are reordered here
        // from the string's alpha-blue-green-red layout.
        final Color color = new Color(colorR, colorG, colorB, colorA);
        
        Chk.wrt("KMLReader0::decodeColor color " + color.toString());
        
        return color;
    }

}
