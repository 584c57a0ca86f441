/*
 * Builds a JPGISDem from one GML discreteGridPointCoverage element. It reads the bounding-box
 * corners, the grid index range, an optional start offset and the tuple list, then places each
 * elevation tuple at the centre of its grid cell. Cells are filled row by row, starting from the
 * row with the largest y index. Any cell without data, or dropped as no data, stays null in the
 * point array. Missing structure or a non-numeric elevation makes the method return null, with
 * messages sent to ErrorLog, Chk or the optional Reportable.
 */
package ixdefen.file.gml;

import ixdefen.file.jpgis.JPGISDem;
import ixdefen.file.jpgis.JPGISInfo;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Point3s;
import ixdefen.util.Chk;
import ixdefen.util.CounterString;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.SetStringInt;
import ixdefen.util.StringUtil;

import org.w3c.dom.Element;

/**
 * XMLファイルを読み込んで各種の内部データに変換するユーティリティ．
 * 標高点データからDEMを取得する．
 */

public class GMLReader {

    /**
     * discreteGridPointCoverage要素から，対応するDEMを取得する．
     * boundedByの座標は（縦方向 横方向）の順番で記載されているものとして扱う．
     * @param elementCoverage 取り込もうとする測量成果のcoverage要素
     * @param useJpgis 作成要領を元にしている場合はtrue
     * @param keepNODATE trueの時には「データなし」の点も含める
     * @param chkRep 内容について報告する
     * @return 対応するDEM．
     */

    public static JPGISDem parseDiscreteGridPointCoverage(
            Element elementCoverage,
            boolean useJpgis, boolean keepNODATE, Reportable chkRep) {

        // With useJpgis false the namespace is null, so every element lookup below is made without
        // a namespace URI.
        String ns = (useJpgis) ? JPGISInfo.getUriJpgis() : null;

        // coverage 要素を構成する要素

        Element elementBoundedBy = XMLUtil.searchFirstElement(
                elementCoverage, ns, "boundedBy");

        // Only the boundedBy form of extent is handled; without it the coverage is rejected with a
        // warning through chkRep rather than an ErrorLog line.
        if (elementBoundedBy == null) {
            if (chkRep != null) {
                chkRep.report(Reportable.WARNING, "coverageでboundedBy以外は未サポートです");
            }
            return null;
        }

        Element elementLowerCorner = XMLUtil.searchFirstElement(
                elementBoundedBy, ns, "lowerCorner");

        Element elementUpperCorner = XMLUtil.searchFirstElement(
                elementBoundedBy, ns, "upperCorner");

        if ((elementLowerCorner == null) || (elementUpperCorner == null)){
            ErrorLog.println("GMLReader::parseDiscreteGridPointCoverage error EX_GeographicBoundingBox");
            return null;
        }

        String strictLowerCorner = XMLUtil.getTextString(elementLowerCorner);
        String strictUpperCorner = XMLUtil.getTextString(elementUpperCorner);

        // Corners are split on spaces and each needs at least two values, so empty text or a
        // one-value corner is rejected below.
        String[] spCorner1 = StringUtil.parseAnyToString(strictLowerCorner, " ");
        String[] spCorner2 = StringUtil.parseAnyToString(strictUpperCorner, " ");

        if ((spCorner1 == null) || (spCorner2 == null) ||
                (spCorner1.length < 2) || (spCorner2.length < 2)) {
            ErrorLog.println("GMLReader::parseDiscreteGridPointCoverage error lowerCorner upperCorner");
            return null;
        }

        // Index 0 is the vertical coordinate and index 1 the horizontal one, so a lowerCorner of
        // "35.0 139.0" gives nw1 = 35.0 and xm1 = 139.0.
        double nw1 = StringUtil.parseDouble(spCorner1[0]);
        double xm1 = StringUtil.parseDouble(spCorner1[1]);
        double nw2 = StringUtil.parseDouble(spCorner2[0]);
        double xm2 = StringUtil.parseDouble(spCorner2[1]);

        // グリッドの範囲

        Element elementGridDomain = XMLUtil.searchFirstElement(
                elementCoverage, ns, "gridDomain");

        if (elementGridDomain == null) {
            if (chkRep != null) {
                chkRep.report(Reportable.WARNING, "coverageでgridDomain以外は未サポートです");
            }
            return null;
        }

        Element elementLow = XMLUtil.searchFirstElement(
                elementGridDomain, ns, "low");

        Element elementHigh = XMLUtil.searchFirstElement(
                elementGridDomain, ns, "high");

        if ((elementLow == null) || (elementHigh == null)) {
            ErrorLog.println("GMLReader::parseDiscreteGridPointCoverage null low high");
            return null;
        }

        int[] below1 = XMLUtil.parseInt(elementLow);
        int[] above1 = XMLUtil.parseInt(elementHigh);

        if ((below1 == null) || (above1 == null) ||
                (below1.length < 2) || (above1.length < 2)) {
            ErrorLog.println("GMLReader::parseDiscreteGridPointCoverage invalid low high");
            return null;
        }

        // Counts are inclusive and computed in long so extreme indices cannot wrap; low "0 0" and
        // high "224 149" give 225 columns and 150 rows.
        long numXl = (long) above1[0] - (long) below1[0] + 1L;
        long numYl = (long) above1[1] - (long) below1[1] + 1L;

        // Dividing instead of multiplying keeps this check itself free of overflow and guarantees
        // that numX * numY below fits in an int (33750 in the example above).
        if ((numXl <= 0L) || (numYl <= 0L) ||
                (numXl > Integer.MAX_VALUE / numYl)) {
            ErrorLog.println("GMLReader::parseDiscreteGridPointCoverage invalid grid size");
            return null;
        }

        int numX = (int) numXl;
        int numY = (int) numYl;
        int ndem = numX * numY;

        // 開始位置のインデクスの抽出

        int shift = 0;

        Element elementStartPoint = XMLUtil.searchFirstElement(
                elementCoverage, ns, "startPoint");

        if (elementStartPoint != null) {
            int[] start0 = XMLUtil.parseInt(elementStartPoint);

            if (start0 != null){
                // startPoint is read as column and row and turned into a negative cell offset; for
                // "3 1" with 225 columns shift is -228, so the first 228 cells are passed over
                // without consuming tuples.
                if (start0.length == 2)
                    shift = -(start0[0] + start0[1] * numX);
            }
        }

        // グリッドの間隔（点はセルの中央に置く）

        double dx = (xm2 - xm1) / numX;
        // Spacing divides the extent by the cell count, not count minus one, because each point
        // sits in a cell centre; a width of 0.1 over 225 columns gives dx of about 0.000444.
        double dy = (nw2 - nw1) / numY;

        // Half a cell moves the first point from the lower corner to the middle of the first cell.
        double dx1 = dx / 2.0;
        double dy1 = dy / 2.0;

        // One slot per cell; slots skipped by the start offset, dropped as no data, or never
        // reached stay null.
        Point3s[] dem = new Point3s[ndem];
        int iDem = 0;

        CounterString plt = new CounterString();

        double x, y;

        // tupleListをパースして順番に返す

        Element elementTupleList = XMLUtil.searchFirstElement(
                elementCoverage, ns, "tupleList");

        if (elementTupleList == null) {
            ErrorLog.println("GMLReader::parseDiscreteGridPointCoverage null elementTupleList");
            return null;
        }

        String strictTupleList = XMLUtil.getTextString(elementTupleList);
        // Splitting on spaces, commas and line breaks turns each tuple into two consecutive
        // tokens, a label and an elevation.
        String[] spl = StringUtil.parseAnyToString(strictTupleList, " ,\r\n");

        int iSpl = 0;
        int nGet = 0;

        // Rows run from the highest y index down, so the first tuples land on the row at nw1 + dy1
        // + dy * (numY - 1), while columns run left to right.
        for (int iy = numY - 1; iy >= 0; iy--) {
            y = nw1 + dy1 + dy * iy;

            for (int ix = 0; ix < numX; ix++) {
                x = xm1 + dx1 + dx * ix;

                // 点を抽出する

                if ((shift >= 0) && (iSpl + 1 < spl.length)) {
                    String numP_Label = spl[iSpl++]; // 標高点番号の要素のパース
                    String strictElevation = spl[iSpl++]; // 標高の要素のパース

                    // 標高が数値でない場合は処理を中断する

                    if (!StringUtil.isNumber(strictElevation)) {
                        // A single non-numeric elevation aborts the whole read and returns null,
                        // so no partial DEM is produced.
                        Chk.wrt("GMLReader::parseDiscreteGridPointCoverage indexS=" + iSpl + " elevation=[" + strictElevation + "]");
                        if (chkRep != null) {
                            chkRep.report(Reportable.WARNING,
                                    "XMLのリードで処理できないケース「" + strictElevation + "」があり、処理を中断しました");
                        }
                        return null;
                    }

                    // Labels are counted before the no-data filter, so the report also counts
                    // points that are dropped.
                    plt.increment(numP_Label);

                    // 「データなし」の点はkeepNODATEの時だけ含める

                    if ((numP_Label == null) ||
                            (keepNODATE) || (numP_Label.compareTo("データなし") != 0)) {

                        dem[iDem] =
                                new Point3s(x, y,
                                StringUtil.parseDouble(strictElevation), numP_Label);
                    }

                    // nGet counts consumed tuples even when the point is dropped, so reading stops
                    // once ndem tuples have been taken.
                    nGet++;
                }

                // shift and iDem advance for every cell, so a skipped cell keeps its null slot and
                // the next tuple goes into the following cell.
                shift++;
                iDem++;

                // Stop when tokens run out or enough tuples are read; the outer loop repeats the
                // test to leave both loops.
                if ((iSpl >= spl.length) || (nGet >= ndem))
                    break;
            }

            if ((iSpl >= spl.length) || (nGet >= ndem))
                break;
        }

        // 種別ごとの点数を報告する

        if (chkRep != null) {
            // One REPORT line is written per distinct label with its count, and a null label is
            // shown as (なし).
            SetStringInt[] ssi = plt.getStringInt();

            if (ssi != null) {
                for (int iSSI = 0; iSSI < ssi.length; iSSI++){
                    String testcode = ssi[iSSI].getString();
                    int    count = ssi[iSSI].getInt();
                    if (testcode == null){
                        chkRep.report(Reportable.REPORT,
                            "type=(なし)のDEM点数=" + count);
                    }else{
                        chkRep.report(Reportable.REPORT,
                            "type=[" + testcode + "]のDEM点数=" + count);
                    }
                }
            }
        }

        return new JPGISDem(dem);
    }
}
