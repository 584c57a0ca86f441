/*
 * Parses a .kml file with DOM and builds a single KMLData from the Placemark elements it finds,
 * keeping point and line-string coordinates. readKmlFile checks the extension and XML form, takes
 * one document-wide color from the first non-empty color element, then hands each Placemark to
 * processPlacemark. processPlacemark collects Point and LineString elements and turns their
 * coordinates text into projected values through BL2XY. Only line strings carry the common color,
 * and a placemark is kept only if it produced geometry.
 */
package ixdefen.file.kml;

import java.awt.Color;
import java.io.File;

import ixdefen.file.xml.XMLFileUtil;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * DOMによるKMLパーサ
 *
 */
public class KMLReader1 {

    /**
     * Passed to BL2XY.calcXYDegree for every coordinate; unlike KMLReader0, there is no branch
     * that keeps raw degrees for 0.
     */
    private int coordSystemNumber;

    public KMLReader1(final int coordSystemNumber){
        this.coordSystemNumber = coordSystemNumber;
    }

    public KMLData[] readKmlFile(
            final File fileOpenKml, final Reportable report) {

        Chk.wrt("KMLReader1::readKmlFile fileOpenKml = " + fileOpenKml.getAbsolutePath());

        // Only the .kml extension is accepted; a .kmz or a file that fails the XML check returns
        // null before any DOM parsing.
        if (!StringUtil.isSameExtension(fileOpenKml.getName(), "kml")) {
            Chk.wrt("KMLReader1::readKmlFile extension is not .kml for fileOpenKml = " + fileOpenKml.getAbsolutePath());
            return null;
        }

        if (!XMLFileUtil.isXmlFile(fileOpenKml)) {
            Chk.wrt("KMLReader1::readKmlFile not xml file for fileOpenKml = " + fileOpenKml.getAbsolutePath());
            return null;
        }

        final Document doc = XMLUtil.readXmlFile(fileOpenKml, report);
        if (doc == null) {
            Chk.wrt("KMLReader1::readKmlFile document is null for fileOpenKml = " + fileOpenKml.getAbsolutePath());
            return null;
        }

        final Element elementDocument = doc.getDocumentElement();

        // 共通色の取得
        Color color = null;
        // The first color element with text becomes the color for every line string in the file,
        // whichever style that element belonged to.
        final Element[] elColor = XMLUtil.getElementByLocalName(elementDocument, "color", 43);
        if (elColor !=null) {
            for (int ii=0; ii<elColor.length; ii++) {
                final Element el = elColor[ii];
                final String color8strings = XMLUtil.getTextString(el);
                if (color8strings != null && color8strings.length() > 0) {
                    color = ColorUtil.decideColor8(color8strings);
                    break;
                }
            }
        }

        final Element[] elementPlacemark = XMLUtil.getElementByLocalName(elementDocument, "Placemark");
        if (elementPlacemark == null) {
            Chk.wrt("KMLReader1::readKmlFile elemtntPlacemark is null for fileOpenKml = " + fileOpenKml.getAbsolutePath());
            return null;
        }

        // All placemarks go into this one KMLData; if none ends up with geometry, the method
        // returns null rather than an empty result.
        final KMLData[] kmlDatas = new KMLData[1];
        kmlDatas[0] = new KMLData(fileOpenKml);

        for (int ii=0; ii<elementPlacemark.length; ii++) {
            processPlacemark( fileOpenKml, color, elementPlacemark[ii], kmlDatas[0], report);
        }

        if (kmlDatas[0].hasPlacemark()) {
            return kmlDatas;
        }

        return null;
    }

    private void processPlacemark(
            final File fileOpenKml,
            final Color common_color,
            final Element elementPlacemark,
            final KMLData kmlData,
            final Reportable report
            ) {

        String placemarkName = null;

        // nameの取得
        final Element[] el_name = XMLUtil.getElementByLocalName(elementPlacemark, "name", 1);
        if (el_name !=null) {
            for (int ii=0; ii<el_name.length; ii++) {
                final String str = XMLUtil.getTextString(el_name[ii]);
                if (str != null && str.length() > 0) {
                    placemarkName = str;
                    break;
                }
            }
        }

        // A missing or empty name is only logged; the placemark is still built, with a null name.
        if (placemarkName == null || placemarkName.length() == 0) {
            ErrorLog.println("KMLReader1::processPlacemark placemarkName is null");
        }

        final KMLPlacemark kmlPlacemark = new KMLPlacemark(placemarkName);


        // Every Point element found is processed first and every LineString element second, so
        // both kinds can end up in the same KMLPlacemark.
        final Element[] el_Point = XMLUtil.getElementByLocalName(elementPlacemark, "Point");
        if (el_Point !=null) {
            for (int ii=0; ii<el_Point.length; ii++) {
                processPoint(fileOpenKml, el_Point[ii], kmlPlacemark, report);
            }
        }

        final Element[] el_LineString = XMLUtil.getElementByLocalName(elementPlacemark, "LineString");
        if (el_LineString !=null) {
            for (int ii=0; ii<el_LineString.length; ii++) {
                processLineString(fileOpenKml, common_color, el_LineString[ii], kmlPlacemark, report);
            }
        }
        // Placemarks that produced no point or line string, such as polygon-only ones, are
        // dropped.
        if (kmlPlacemark.hasGeometry()) {
            kmlData.addPlacemark(kmlPlacemark);
        }

        return;
    }

    private void processPoint(
            final File fileOpenKml,
            final Element elementPoint,
            final KMLPlacemark kmlPlacemark,
            final Reportable report
            ) {

        final Element[] elements = XMLUtil.getElementByLocalName(elementPoint, "coordinates");
        if (elements !=null) {
            for (int ii=0; ii<elements.length; ii++) {
                final Point3d point3d = processCoordinatesToPoint(elements[ii]);
                if (point3d != null) {
                    // Points are stored with a null color, unlike line strings, which receive the
                    // common color.
                    final KMLPoint kmlPoint = new KMLPoint(point3d.x, point3d.y, point3d.z, null);
                    kmlPlacemark.addPoint(kmlPoint);
                }
            }
        }

        return;
    }

    private void processLineString(
            final File fileOpenKml,
            final Color common_color,
            final Element elementLineString,
            final KMLPlacemark kmlPlacemark,
            final Reportable report
            ) {

        final Element[] elements = XMLUtil.getElementByLocalName(elementLineString, "coordinates");
        if (elements !=null) {
            for (int ii=0; ii<elements.length; ii++) {
                final Polyline3d polyline = processCoordinatesToPolyline(elements[ii]);
                if (polyline != null) {
                    final KMLLineString kmlLineString
                        = new KMLLineString(polyline.size(), polyline.getX(), polyline.getY(), polyline.getZ(), common_color);
                    kmlPlacemark.addLineString(kmlLineString);
                }
            }
        }

        return;
    }

    /**
     * Accepts only a single "lon,lat,alt" triple; a two-field coordinate or text holding several
     * tuples fails the length check and returns null after a trace line.
     */
    private Point3d processCoordinatesToPoint(final Element element) {

        // x0,y0,z0
        String string0;
        String string1[];

        string0 = XMLUtil.getTextString(element);
        if (string0 == null) {
            return null;
        }

        string1 = StringUtil.parseCommaToString(string0);
        if (string1 != null && string1.length == 3) {

            final double coordLongtitude    = StringUtil.parseDouble(string1[0]);
            final double coordLatitude      = StringUtil.parseDouble(string1[1]);
            final double coordAltitude      = StringUtil.parseDouble(string1[2]);

            // The results are read from BL2XY's static fields right after the call, and the
            // altitude is kept unchanged whatever altitudeMode the file gives.
            final boolean ret = BL2XY.calcXYDegree(coordLongtitude, coordLatitude, coordSystemNumber);
            if (ret == false) {
                ErrorLog.println("KMLReader1::processCoordinatesToPoint fail calcXYDegree");
                return null;
            }

            final double _coordX = BL2XY.coordinateX;
            final double _coordY = BL2XY.coordinateY;
            final double _coordZ = coordAltitude;
            return (new Point3d(_coordX, _coordY, _coordZ));
        }

        Chk.wrt("KMLReader1::processCoordinatesToPoint string0 = [" + string0 + "]");

        return null;
    }

    private Polyline3d processCoordinatesToPolyline(final Element element) {

        // 0     1    2    ...   i
        // x0,y0,z0
        // x1,y1,z1
        // x2,y2,z2
        String string0;
        String string1[];
        String strs[];

        string0 = XMLUtil.getTextString(element);
        if (string0 == null) {
            return null;
        }

        // The text is split on spaces first, then each tuple on commas. For "135,35,0 0,0,0
        // 136,35,10" the arrays get length 3, the all-zero middle tuple is skipped, and nn ends at
        // 2, giving a two-vertex Polyline3d.
        strs = StringUtil.parseSpaceToStrinng(string0);

        final double[] x_coordinate = new double[strs.length];
        final double[] y_coordinate = new double[strs.length];
        final double[] z_coordinate = new double[strs.length];
        int nn = 0;
        for (int ii=0; ii<strs.length; ii++) {
            string1 = StringUtil.parseCommaToString(strs[ii]);
            if (string1 != null && string1.length == 3) {

                final double coordLongtitude    = StringUtil.parseDouble(string1[0]);
                final double coordLatitude      = StringUtil.parseDouble(string1[1]);
                final double coordAltitude      = StringUtil.parseDouble(string1[2]);

                // 全成分が0の座標は読み飛ばす
                if (coordLongtitude != 0.0 || coordLatitude != 0.0 || coordAltitude != 0.0) {

                    final boolean ret = BL2XY.calcXYDegree(coordLongtitude, coordLatitude, coordSystemNumber);
                    if (ret == false) {
                        ErrorLog.println("KMLReader1::processCoordinatesToPolyline fail calcXYDegree");
                        // A single projection failure drops the whole polyline, not just that
                        // vertex.
                        return null;
                    }

                    x_coordinate[nn] = BL2XY.coordinateX;
                    y_coordinate[nn] = BL2XY.coordinateY;
                    z_coordinate[nn] = coordAltitude;
                    nn++;
                }
            }else{
                // A tuple without exactly three fields is logged and skipped, and the remaining
                // tuples are still read.
                ErrorLog.println("KMLReader1::processCoordinatesToPolyline ii=" + ii + " [" + strs[ii] + "]");
                continue;
            }
        }

        // Fewer than two kept vertices cannot form a line, so null is returned. Otherwise nn is
        // passed as the count, because the arrays may have unused slots at the end.
        if (nn < 2) {
            return null;
        }

        return new Polyline3d(nn, x_coordinate, y_coordinate, z_coordinate);
    }

}
